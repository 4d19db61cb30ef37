// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.dvb.dsmcc;

import java.io.File;
import java.io.FileNotFoundException;

import org.bluray.net.BDLocator;

/**
 * Mounts the disc: the folder that the setting bdj.disc names (default "disc").
 */
public class ServiceDomain
{
    private File mountPoint = null;

    public void attach(BDLocator locator) throws FileNotFoundException
    {
        // Ignores the locator, unlike the DVB class.
        File disc = new File(System.getProperty("bdj.disc", "disc"));
        if (!disc.isDirectory())
            throw new FileNotFoundException("no disc folder " + disc.getAbsolutePath());
        mountPoint = disc;
    }

    public void detach()
    {
        mountPoint = null;
    }

    public File getMountPoint()
    {
        return mountPoint;
    }
}
