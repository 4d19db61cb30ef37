package com.zenvomex.bluray;

/**
 * Listener interface for receiving information about the state of the system
 * Fires menu video playback events back to the listener
 */

public interface MenuVideoListener {
    /**
     * eventType carries one of the constants below, PLAYBACK_STARTED or PLAYBACK_STOPPED.
     */
    public void menuVideoEvent(int eventType);
    public static final int PLAYBACK_STARTED = 0;
    public static final int PLAYBACK_STOPPED = 1;
}
