// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package javax.tv.xlet;

/**
 * What the host hands an xlet; the menu reads nothing from it.
 */
public interface XletContext
{
}
