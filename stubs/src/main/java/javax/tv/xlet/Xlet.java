// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package javax.tv.xlet;

public interface Xlet
{
    /**
     * Declares no XletStateChangeException, unlike javax.tv.xlet.Xlet.
     */
    void initXlet(XletContext context);

    void startXlet();

    void pauseXlet();

    void destroyXlet(boolean unconditional);
}
