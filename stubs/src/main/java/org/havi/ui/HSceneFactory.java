// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.havi.ui;

public class HSceneFactory
{
    private static final HSceneFactory INSTANCE = new HSceneFactory();
    private HScene scene = null;

    public static HSceneFactory getInstance()
    {
        return INSTANCE;
    }

    public synchronized HScene getDefaultHScene()
    {
        if (scene == null)
            scene = new HScene();
        return scene;
    }
}
