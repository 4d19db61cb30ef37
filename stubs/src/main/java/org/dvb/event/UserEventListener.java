// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.dvb.event;

public interface UserEventListener
{
    void userEventReceived(UserEvent e);
}
