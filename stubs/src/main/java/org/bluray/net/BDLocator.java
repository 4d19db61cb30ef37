// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.bluray.net;

/**
 * A locator on the disc, such as "bd://0.PLAYLIST:00001.MARK:00000" or "bd://SOUND:00".
 */
public class BDLocator
{
    private final String text;

    public BDLocator(String text)
    {
        this.text = text;
    }

    public String toExternalForm()
    {
        return text;
    }
}
