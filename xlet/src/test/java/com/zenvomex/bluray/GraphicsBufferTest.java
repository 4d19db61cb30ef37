/*
 * Tests two image operations of GraphicsBuffer on tiny images built pixel by pixel: mirroring
 * along either axis and the blur. JUnit builds a new instance for each test, so each test gets its
 * own frame and buffer, and the frame is disposed after each test.
 */
package com.zenvomex.bluray;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

public class GraphicsBufferTest
{
    private final Frame frame = new Frame();
    private final GraphicsBuffer buffer;

    public GraphicsBufferTest()
    {
        // Gives the frame a native peer without showing it, before the buffer is built on it.
        frame.addNotify();
        buffer = new GraphicsBuffer(frame);
    }

    @After
    public void dispose()
    {
        frame.dispose();
    }

    /**
     * The rgb values are row-major, so the array must hold width * height entries. TYPE_INT_RGB
     * keeps no alpha, so getRGB reads every pixel back with 0xFF in the top byte.
     */
    static BufferedImage image(int width, int height, int... rgb)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, rgb, 0, width);
        return image;
    }

    @Test
    public void flipImageMirrorsEachAxisThatItIsAskedTo()
    {
        // Laid out as 11 22 over 33 44: mirroring x brings 22 to the top-left corner, mirroring y
        // brings 33, and mirroring both brings 44.
        BufferedImage source = image(2, 2, 0x110000, 0x220000, 0x330000, 0x440000);
        assertEquals(0xFF110000, buffer.flipImage(source, false, false).getRGB(0, 0));
        assertEquals(0xFF220000, buffer.flipImage(source, true, false).getRGB(0, 0));
        assertEquals(0xFF330000, buffer.flipImage(source, false, true).getRGB(0, 0));
        assertEquals(0xFF440000, buffer.flipImage(source, true, true).getRGB(0, 0));
    }

    @Test
    public void blurAveragesOnlyBlackPixelsInsideTheBorder()
    {
        int w = 0xFFFFFF;
        // The diagonal holds black, black and 1 on white, so only the centre is both exactly black
        // and off the edge.
        BufferedImage blurred = buffer.blur(image(3, 3, 0, w, w, w, 0, w, w, w, 1), 3);
        // Six white neighbours of nine: 6 * 255 / 9 = 170 (0xAA); the near-black corner is not black.
        assertEquals(0xFFAAAAAA, blurred.getRGB(1, 1));
        assertEquals(0xFF000000, blurred.getRGB(0, 0));
        assertEquals(0xFF000001, blurred.getRGB(2, 2));
    }
}
