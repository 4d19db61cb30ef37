// Stand-in for the BD-J player's API (no player runs here): only the members that the xlet calls.
package org.havi.ui;

import java.awt.Frame;

/**
 * The screen the xlet draws on: a 1920x1080 window.
 */
public class HScene extends Frame
{
    HScene()
    {
        super("BD-J player");
        setSize(1920, 1080);
    }
}
