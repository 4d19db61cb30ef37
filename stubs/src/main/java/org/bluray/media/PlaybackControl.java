// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.bluray.media;

import javax.media.Control;

public interface PlaybackControl extends Control
{
    void addPlaybackControlListener(PlaybackListener listener);
}
