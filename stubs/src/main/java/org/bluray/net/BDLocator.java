// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.bluray.net;

/**
 * A locator on the disc, such as "bd://0.PLAYLIST:00001.MARK:00000" or "bd://SOUND:00".
 */
public class BDLocator
{
    private final String text;

    /**
     * Refuses, as the player does, a locator with a value after a ':' that is not a number, such as
     * "bd://0.PLAYLIST:null.MARK:00000".
     */
    public BDLocator(String text)
    {
        for (String part : text.substring(text.indexOf("://") + 3).split("\\.")) {
            int colon = part.indexOf(':');
            // Unlike BD-J, throws IllegalArgumentException, not InvalidLocatorException.
            if (colon >= 0 && !part.substring(colon + 1).matches("[0-9]+"))
                throw new IllegalArgumentException("not a number in " + text);
        }
        this.text = text;
    }

    public String toExternalForm()
    {
        return text;
    }
}
