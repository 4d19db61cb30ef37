// Stand-in for the BD-J player's media engine (no player runs here): the JMF player for bd://
// locators, found through PackageManager's content prefix list. It shows no video: start() prints
// one line naming what it plays, and a playlist ends after the playback length, the setting
// bdj.playback in milliseconds (default 3000). Events are posted on a thread of their own.
package bdhost.media.content.bd;

import java.awt.Component;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;

import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.net.BDLocator;

public class Handler implements Player
{
    private static final long PLAYBACK = Long.getLong("bdj.playback", 3000);
    private static final Timer EVENTS = new Timer("bd-player-events", true);
    private static final List<Handler> ALL = new Vector<>();

    private final List<ControllerListener> listeners = new Vector<>();
    private volatile int state = Unrealized;
    private String locator = "";
    /** Counts starts and stops, so that a run that was stopped posts no end. */
    private int run = 0;
    private boolean closed = false;

    private final Control playListChange = new PlayListChangeControl() {
        public void selectPlayList(BDLocator playlist)
        {
            locator = playlist.toExternalForm();
        }

        public Component getControlComponent()
        {
            return null;
        }
    };

    private final Control playback = new PlaybackControl() {
        public void addPlaybackControlListener(PlaybackListener listener)
        {
            // The stand-in's playlists have no marks and one play item: nothing to report.
        }

        public Component getControlComponent()
        {
            return null;
        }
    };

    public Handler()
    {
        ALL.add(this);
    }

    /**
     * What the player does when the xlet is gone: its players stop and post nothing more.
     */
    public static void closeAll()
    {
        for (Handler handler : ALL.toArray(new Handler[0]))
            handler.close();
    }

    public void setSource(DataSource source)
    {
        locator = source.getLocator().toExternalForm();
    }

    /**
     * Unlike JMF, a start from Unrealized posts no realize or prefetch completion events, only a
     * StartEvent.
     */
    public synchronized void start()
    {
        final int thisRun = ++run;
        int previous = state;
        state = Started;
        System.out.println("BD player plays " + locator.substring("bd://".length()));
        final ControllerEvent started = new StartEvent(this, previous, Started, Started, getMediaTime(), getMediaTime());
        EVENTS.schedule(new TimerTask() {
            public void run()
            {
                deliver(started);
            }
        }, 0);
        EVENTS.schedule(new TimerTask() {
            public void run()
            {
                synchronized (Handler.this) {
                    if (thisRun != run)
                        return;
                    state = Prefetched;
                }
                deliver(new EndOfMediaEvent(Handler.this, Started, Prefetched, Prefetched, getMediaTime()));
            }
        }, PLAYBACK);
    }

    private void deliver(ControllerEvent event)
    {
        if (closed)
            return;
        for (ControllerListener listener : listeners.toArray(new ControllerListener[0])) {
            try {
                listener.controllerUpdate(event);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stop()
    {
        run++;
        if (state == Started)
            state = Prefetched;
    }

    public synchronized void close()
    {
        closed = true;
        stop();
        ALL.remove(this);
    }

    public int getState()
    {
        return state;
    }

    public Control[] getControls()
    {
        return new Control[] { playListChange, playback };
    }

    public void addControllerListener(ControllerListener listener)
    {
        listeners.add(listener);
    }

    public void removeControllerListener(ControllerListener listener)
    {
        listeners.remove(listener);
    }

    // The rest of JMF's Player, which the menu does not use.

    public int getTargetState()
    {
        return state;
    }

    /**
     * Does nothing here, so the state stays Unrealized; in JMF, realize moves to Realized and
     * posts a RealizeCompleteEvent.
     */
    public void realize()
    {
    }

    public void prefetch()
    {
    }

    public void deallocate()
    {
    }

    public Time getStartLatency()
    {
        return LATENCY_UNKNOWN;
    }

    public Control getControl(String type)
    {
        return null;
    }

    public Component getVisualComponent()
    {
        return null;
    }

    public GainControl getGainControl()
    {
        return null;
    }

    public Component getControlPanelComponent()
    {
        return null;
    }

    public void addController(Controller controller)
    {
    }

    public void removeController(Controller controller)
    {
    }

    public void setTimeBase(TimeBase master)
    {
    }

    public void syncStart(Time at)
    {
        start();
    }

    public void setStopTime(Time stopTime)
    {
    }

    public Time getStopTime()
    {
        return RESET;
    }

    public void setMediaTime(Time now)
    {
    }

    /**
     * Always zero here; in JMF, media time advances while the player is started.
     */
    public Time getMediaTime()
    {
        return new Time(0L);
    }

    public long getMediaNanoseconds()
    {
        return 0L;
    }

    public Time getSyncTime()
    {
        return getMediaTime();
    }

    public TimeBase getTimeBase()
    {
        return null;
    }

    public Time mapToTimeBase(Time t)
    {
        return t;
    }

    public float getRate()
    {
        return 1.0f;
    }

    public float setRate(float factor)
    {
        return 1.0f;
    }

    public Time getDuration()
    {
        return DURATION_UNKNOWN;
    }
}
