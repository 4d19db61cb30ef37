// Stand-in for the BD-J player's media engine (no player runs here): the JMF DataSource for bd://
// locators, found through PackageManager's protocol prefix list. It reads nothing; the player plays.
package bdhost.media.protocol.bd;

import javax.media.Time;

public class DataSource extends javax.media.protocol.DataSource
{
    public String getContentType()
    {
        return "bd";
    }

    public void connect()
    {
    }

    public void disconnect()
    {
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    public Object getControl(String type)
    {
        return null;
    }

    public Object[] getControls()
    {
        return new Object[0];
    }

    public Time getDuration()
    {
        return DURATION_UNKNOWN;
    }
}
