// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.bluray.media;

/**
 * A playlist mark was reached; the stand-in player's playlists have no marks, so it never sends one.
 */
public class PlaybackMarkEvent
{
}
