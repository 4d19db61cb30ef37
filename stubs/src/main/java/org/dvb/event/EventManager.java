// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.dvb.event;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delivers the keys typed into the player's window as remote keys. The keyboard key that the
 * setting bdj.popupKey names (a key code, default Escape) stands for the popup button, code 461.
 */
public class EventManager
{
    private static final int POPUP_KEY = Integer.getInteger("bdj.popupKey", KeyEvent.VK_ESCAPE);
    private static EventManager instance = null;
    private final Map<UserEventListener, UserEventRepository> listeners = new LinkedHashMap<>();

    public static synchronized EventManager getInstance()
    {
        if (instance == null) {
            instance = new EventManager();
            Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
                KeyEvent key = (KeyEvent) event;
                if (key.getID() == KeyEvent.KEY_PRESSED || key.getID() == KeyEvent.KEY_RELEASED)
                    instance.deliver(key.getID(), key.getKeyCode() == POPUP_KEY ? 461 : key.getKeyCode());
            }, AWTEvent.KEY_EVENT_MASK);
        }
        return instance;
    }

    public synchronized void addUserEventListener(UserEventListener listener, UserEventRepository repository)
    {
        listeners.put(listener, repository);
    }

    /**
     * What the player does when the xlet is gone: its listeners get no more keys.
     */
    public synchronized void removeAllListeners()
    {
        listeners.clear();
    }

    /**
     * Hands a remote key to each listener whose repository holds its code, as the player does.
     */
    public void deliver(int type, int code)
    {
        UserEventListener[] all;
        synchronized (this) {
            all = listeners.keySet().stream().filter(l -> listeners.get(l).contains(code)).toArray(UserEventListener[]::new);
        }
        for (UserEventListener listener : all)
            listener.userEventReceived(new UserEvent(type, code));
    }
}
