// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.dvb.event;

/**
 * A remote key press or release: type is KeyEvent.KEY_PRESSED or KEY_RELEASED.
 */
public class UserEvent
{
    private final int type;
    private final int code;

    /**
     * No source object here, unlike DVB's UserEvent, an EventObject.
     */
    public UserEvent(int type, int code)
    {
        this.type = type;
        this.code = code;
    }

    public int getType()
    {
        return type;
    }

    public int getCode()
    {
        return code;
    }
}
