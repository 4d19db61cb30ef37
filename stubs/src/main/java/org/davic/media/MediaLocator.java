// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.davic.media;

import org.bluray.net.BDLocator;

public class MediaLocator extends javax.media.MediaLocator
{
    public MediaLocator(BDLocator locator)
    {
        super(locator.toExternalForm());
    }
}
