// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.bluray.media;

import javax.media.Control;

import org.bluray.net.BDLocator;

public interface PlayListChangeControl extends Control
{
    void selectPlayList(BDLocator playlist);
}
