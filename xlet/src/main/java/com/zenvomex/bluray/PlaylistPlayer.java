package com.zenvomex.bluray;

import javax.media.Clock;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.Player;
import javax.media.StartEvent;

import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.net.BDLocator;
import org.davic.media.MediaLocator;

/**
 * Playlist player creates and plays/stops playlists.  A single player
 * reference is created once and reused.
 */
 
 
public final class PlaylistPlayer implements ControllerListener, PlaybackListener
{
    private PlayListChangeControl playListControl = null;
    private PlaybackControl playbackControl = null;
    private Player player = null;
    private MenuVideoListener navigator = null;
    /**
     * Set while stopPlayer waits, so controllerUpdate and playNext ignore the stop's own events
     * instead of advancing the queue.
     */
    private boolean transitioning = false;
    private PlaylistQueue queue = null;
    
    PlaylistPlayer(MenuVideoListener navigator)
    {
        this.navigator = navigator;
    }
    
    /**
     * Stop any current player.
     */
    public final void stopPlayer() 
    {
        if(player == null)
            return;
        transitioning = true;
        // stop the current movie playing
        if( player.getState() == Controller.Started ) {
            player.stop();
            // wait for the movie to stop playing
            while( player.getState() == Controller.Started ) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    ;
                }
            }
        }
        transitioning = false;
    }
    
    
    /**
     * Pass in a queue of playlists to play in succession.  The queue will be
     * consumed.  Once playback has started and ends then next in line is
     * started until the queue has been exhausted.
     * 
     * @param queue
     *     Queue of playlists to play.
     */
    public final void startQueue(PlaylistQueue queue)
    {
        this.queue = queue;
        playNext();
    }
 
    
    /**
     * Play a playlist by name number.
     *
     * @param name
     *    The "name" of playlist such as "00000" for "00000.mpls".
     */
    private boolean playPlaylist(String name) 
    {
        BDLocator loc = null;

        // construct the locator
        try {
            loc = new BDLocator("bd://0.PLAYLIST:" + name + ".MARK:00000");
        } catch (Exception e) {
            MenuXlet.log(this, "exception in new BDLocator: " + e.getMessage());
            return false;
        }

        // create and start the player
        MediaLocator medialoc = null;
        // The first call creates the player and finds its controls; later calls switch playlists
        // on that same player.
        if( player == null ) {
            // get it in service locator format
            try {
                medialoc = new MediaLocator(loc);
            } catch (Exception e) {
                MenuXlet.log(this, "exception in mediaLocator: " + e.getMessage());
            }

            // create the new player
            try {
                player = javax.media.Manager.createPlayer(medialoc);
            } catch (Exception e) {
                MenuXlet.log(this, "exception in createPlayer: " + e.toString() + " " + e.getMessage());
                return false;
            }

            // get the controls
            Control controls[] = player.getControls();
            for(int i = 0; i < controls.length; i++) {
                // If PlayListChangeControl is not found, playListControl stays null and the next
                // playlist switch fails inside the try and returns false.
                if( controls[i] instanceof PlayListChangeControl )
                    playListControl = (PlayListChangeControl)controls[i];
                else if( controls[i] instanceof PlaybackControl )
                    playbackControl = (PlaybackControl)controls[i];
            }

            // register the listener for events
            if( player != null )
                player.addControllerListener(this);
            if( playbackControl != null )
                playbackControl.addPlaybackControlListener(this);
        } else {
            // use existing player
            try {
                // stop the current movie playing
                stopPlayer();
                
                // select the new playlist to play
                playListControl.selectPlayList(loc);
            } catch (Exception e) {
                MenuXlet.log(this, "exception in selectPlaylist: " + e.getMessage());
                return false;
            }
        }
        
        // start the player
        player.start();
        
        return true;
    }

    
    /**
     * Start playlist using next in queue.
     *
     * Will return true if playlist is started, all other conditions return false.
     *
     * Can return false if previous call to this method is in progress.  This is 
     * important for calling this method when end of media has reached.
     */
    private boolean playNext() 
    {
        // Requires startQueue to have set a queue, otherwise queue is null here.
        if(transitioning || queue.isExhausted())
            return false;
        // next() returns null once it steps past the last entry: the end of the queue.
        String name = queue.next();
        return name != null && playPlaylist(name);
    }
    

    /**
     * Playback notification from Blu-Ray API.
     */
    public final synchronized void controllerUpdate(ControllerEvent event) 
    {
        // Events raised while stopPlayer is stopping the player are dropped, so a stop is not
        // mistaken for the end of the media.
        if(transitioning)
            return;
        if( event instanceof StartEvent ) {
            if(navigator != null)
                navigator.menuVideoEvent(MenuVideoListener.PLAYBACK_STARTED);
        }
        if( event instanceof EndOfMediaEvent ) {
            // False also covers a playlist that failed to start, so the menu gets PLAYBACK_STOPPED
            // both when the queue is exhausted and on a start failure.
            boolean exhausted = !playNext();
            if(exhausted && navigator != null) {
                // no further playlist could be started
                navigator.menuVideoEvent(MenuVideoListener.PLAYBACK_STOPPED);
            }
        }
    }


    public final void markReached(PlaybackMarkEvent e) 
    {
    }

    public final void playItemReached(PlaybackPlayItemEvent e) 
    {
    }
}
