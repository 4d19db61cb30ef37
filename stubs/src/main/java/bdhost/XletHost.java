// The host example, standing in for the BD-J player (no player runs here): it sets the platform up,
// then loads the xlet named on its command line and runs it in the player's window.
package bdhost;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Vector;

import javax.media.PackageManager;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.event.EventManager;
import org.havi.ui.HSceneFactory;

import bdhost.media.content.bd.Handler;

public class XletHost
{
    private static boolean platformReady = false;

    /**
     * Registers the bd:// player with JMF, the way JMF takes plug-ins, and the bd: URL scheme.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void setUpPlatform()
    {
        if (platformReady)
            return;
        Vector<String> protocols = PackageManager.getProtocolPrefixList();
        protocols.addElement("bdhost");
        PackageManager.setProtocolPrefixList(protocols);
        Vector<String> contents = PackageManager.getContentPrefixList();
        contents.addElement("bdhost");
        PackageManager.setContentPrefixList(contents);
        URL.setURLStreamHandlerFactory(protocol -> !"bd".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException
            {
                throw new IOException("bd: is played through JMF, not read as a stream");
            }
        });
        platformReady = true;
    }

    /**
     * What the player does after destroyXlet: the xlet's players and key listeners are released.
     */
    public static void unload(Xlet xlet)
    {
        xlet.destroyXlet(true);
        Handler.closeAll();
        EventManager.getInstance().removeAllListeners();
    }

    public static void main(String[] args) throws Exception
    {
        setUpPlatform();
        final Xlet xlet = (Xlet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        HSceneFactory.getInstance().getDefaultHScene().addWindowListener(new WindowAdapter() {
            public void windowIconified(WindowEvent e)
            {
                xlet.pauseXlet();
            }

            public void windowDeiconified(WindowEvent e)
            {
                xlet.startXlet();
            }

            public void windowClosing(WindowEvent e)
            {
                xlet.destroyXlet(true);
                System.exit(0);
            }
        });
        xlet.initXlet(new XletContext() {});
        xlet.startXlet();
    }
}
