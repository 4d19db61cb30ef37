package com.zenvomex.bluray;

import java.awt.event.KeyEvent;

import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

/**
 * Adds a listener which will pass user input information over to the Menu
 * which is responsible for translating remote control inputs into appropriate
 * response.
 */
public final class RemoteKeyListener implements UserEventListener
{
    private UserEventRepository repository;
    private Menu navigator;

    RemoteKeyListener(Menu navigator)
    {
        this.navigator = navigator;
        repository = new UserEventRepository("Example Blu-Ray Menu");
        // add all of the arrows and numbers
        repository.addAllArrowKeys();
        repository.addAllNumericKeys();
        repository.addKey(KeyEvent.VK_ENTER); // addAllArrowKeys doesn't add ENTER
        // Key code 461 is added as the remote's popup menu button.
        repository.addKey(461); // popup menu

        // listen for key input
        EventManager.getInstance().addUserEventListener(this, repository);
    }

    /* UserEventListener methods */
    public final void userEventReceived(UserEvent e) 
    {
        // Other event types, such as key typed, are ignored so each press reaches the menu as
        // exactly one press and one release.
        if(e.getType() == KeyEvent.KEY_PRESSED || e.getType() == KeyEvent.KEY_RELEASED) {
            boolean pressed = e.getType() == KeyEvent.KEY_PRESSED;
            int keyCode = e.getCode();
            
            navigator.handleKey(keyCode, pressed);
        }
    }
}
