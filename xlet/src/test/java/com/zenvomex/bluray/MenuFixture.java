package com.zenvomex.bluray;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.tv.xlet.XletContext;

import org.dvb.event.EventManager;
import org.havi.ui.HSceneFactory;

import bdhost.XletHost;

/**
 * Starts MenuXlet the way the host example does, on a disc folder that the test writes, and reads
 * what a user would see: the lines the stand-in player prints and the pixels of the window.
 */
final class MenuFixture
{
    static final Color RED = new Color(255, 0, 0);
    static final Color YELLOW = new Color(255, 255, 0);
    static final Color BLACK = new Color(0, 0, 0);
    static final Color WHITE = new Color(255, 255, 255);

    /** Lines printed since the last start. */
    static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<String>());

    static {
        System.setProperty("bdj.playback", "1000");
        // Only println(String) is hooked. Each such line is kept in OUTPUT and still echoed; other
        // print calls are not recorded.
        System.setOut(new PrintStream(System.out, true) {
            public void println(String line)
            {
                OUTPUT.add(line);
                super.println(line);
            }
        });
        XletHost.setUpPlatform();
    }

    final MenuXlet xlet = new MenuXlet();
    private final Robot robot;

    /** Writes main.md (and a white 384x108 image.png) to a new disc folder and starts the xlet on it. */
    MenuFixture(String mainMd) throws Exception
    {
        File disc = Files.createTempDirectory("disc").toFile();
        Files.write(new File(disc, "main.md").toPath(), mainMd.getBytes("UTF-8"));
        BufferedImage image = new BufferedImage(384, 108, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 384, 108);
        ImageIO.write(image, "png", new File(disc, "image.png"));
        // Set before initXlet so the disc mount sees this folder.
        System.setProperty("bdj.disc", disc.getPath());
        // OUTPUT is static and shared, so it is cleared here to let plays() and printed() count
        // only this start.
        OUTPUT.clear();
        robot = new Robot();
        xlet.initXlet(new XletContext() {});
        xlet.startXlet();
    }

    void stop()
    {
        XletHost.unload(xlet);
    }

    /** A remote key pressed, or released, as the player delivers it. */
    void key(int code, boolean pressed)
    {
        EventManager.getInstance().deliver(pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, code);
    }

    void click(int code)
    {
        key(code, true);
        key(code, false);
    }

    /** The colour of the screen pixel at x, y of the xlet's 1920x1080 container. */
    Color at(int x, int y)
    {
        // The container is the scene's first component, as added in initXlet.
        Component container = HSceneFactory.getInstance().getDefaultHScene().getComponent(0);
        Point origin = container.getLocationOnScreen();
        // Robot reads the real screen, so the window must be showing and uncovered.
        return robot.getPixelColor(origin.x + x, origin.y + y);
    }

    /** All lines printed since the last start, as one text. */
    static String printed()
    {
        return String.join("\n", OUTPUT.toArray(new String[0]));
    }

    /** How many times the player started the named playlist or sound. */
    static int plays(String name)
    {
        int count = 0;
        // Counts lines that start with "BD player plays" and contain name anywhere. For example,
        // "SOUND" matches every sound.
        for (String line : OUTPUT.toArray(new String[0]))
            if (line.startsWith("BD player plays") && line.contains(name))
                count++;
        return count;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 50 ms for up to 10 s, then checks once more, so a success at the deadline
        // still passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    void waitForColour(Color colour, int x, int y) throws InterruptedException
    {
        waitFor(colour + " at " + x + "," + y, () -> colour.equals(at(x, y)));
    }

    /** A private field of the running menu. */
    Object menu(String name) throws Exception
    {
        // Reads MenuXlet.navigator, then the named field of that Menu.
        return field(field(xlet, "navigator"), name);
    }

    static Object field(Object owner, String name) throws Exception
    {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Sets a private field to null, as when the player could not make what it holds. */
    static void clear(Object owner, String name) throws Exception
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }
}
