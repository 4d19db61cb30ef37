// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * The key codes that a listener asks for.
 */
public class UserEventRepository
{
    private final Set<Integer> codes = new HashSet<>();

    public UserEventRepository(String name)
    {
    }

    public void addKey(int code)
    {
        codes.add(code);
    }

    public void addAllArrowKeys()
    {
        addKey(KeyEvent.VK_LEFT);
        addKey(KeyEvent.VK_UP);
        addKey(KeyEvent.VK_RIGHT);
        addKey(KeyEvent.VK_DOWN);
    }

    public void addAllNumericKeys()
    {
        for (int code = KeyEvent.VK_0; code <= KeyEvent.VK_9; code++)
            addKey(code);
    }

    boolean contains(int code)
    {
        return codes.contains(code);
    }
}
