package com.zenvomex.bluray;

public final class MenuItem
{
    public int type = -1;
    /**
     * Only bottom is explicitly set to 0; left, top and right rely on the int default of 0.
     */
    public int left, top, right, bottom = 0;
    public String target = "", file = "";
}
