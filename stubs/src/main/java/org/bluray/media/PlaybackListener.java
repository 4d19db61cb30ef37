// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.bluray.media;

public interface PlaybackListener
{
    void markReached(PlaybackMarkEvent e);

    void playItemReached(PlaybackPlayItemEvent e);
}
