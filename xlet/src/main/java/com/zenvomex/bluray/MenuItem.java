package com.zenvomex.bluray;

public final class MenuItem
{
    public int id = -1;
    /**
     * Only height is explicitly set to 0; x, y and width rely on the int default of 0.
     */
    public int x, y, width, height = 0;
    public String label = "", action = "";
}
