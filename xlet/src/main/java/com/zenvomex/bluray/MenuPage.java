/*
 * Data holder for one menu page; arrays start null, default selection -1.
 */
package com.zenvomex.bluray;

public final class MenuPage
{
    public String name = "";
    public MenuItem[] items = null;
    public int defaultSelectionID = -1;
    public MenuSelection[] menuSelection = null;
}
