package com.zenvomex.bluray;

/**
 * One selectable item of a menu page, as read from main.md.
 * Coordinates are in thousandths of the screen; a negative navigate id means no neighbour.
 */
public final class MenuSelection
{
    public int type = -1;
    public int id = -1;
    /**
     * As in MenuItem, only bottom is set; left, top and right rely on the int default of 0.
     */
    public int left, top, right, bottom = 0;
    public String target = "", file = "";
    public int navigateLeft = -1, navigateUp = -1, navigateRight = -1, navigateDown = -1;
}
