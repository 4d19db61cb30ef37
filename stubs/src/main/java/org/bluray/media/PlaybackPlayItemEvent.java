// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.bluray.media;

/**
 * A play item was reached; the stand-in player's playlists have one item, so it never sends one.
 */
public class PlaybackPlayItemEvent
{
}
