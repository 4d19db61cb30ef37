/*
 * Runs MenuXlet through MenuFixture on the disc that disc() writes, one behaviour per test, and
 * checks what a user would see: the locators the player prints and the pixels of the window, plus
 * private fields where a value cannot be seen. The fixture sets each playlist to end after 1000
 * ms, so waits poll plays() for new starts rather than sleeping a fixed time. Each test keeps its
 * fixture in menu so that the @After method unloads the xlet. The last test drives PlaylistPlayer
 * and PlaylistQueue with no menu at all.
 */
package com.zenvomex.bluray;

import static com.zenvomex.bluray.MenuFixture.BLACK;
import static com.zenvomex.bluray.MenuFixture.OUTPUT;
import static com.zenvomex.bluray.MenuFixture.RED;
import static com.zenvomex.bluray.MenuFixture.WHITE;
import static com.zenvomex.bluray.MenuFixture.YELLOW;
import static com.zenvomex.bluray.MenuFixture.plays;
import static com.zenvomex.bluray.MenuFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.havi.ui.HSceneFactory;
import org.junit.After;
import org.junit.Test;

/**
 * One test for each thing that the menu does, run the way the player runs it.
 */
public class MenuXletTest
{
    /**
     * Page 0 plays 00001: outlines 4 and 5, fill 7 and image 8, at screen pixels 182-384, 758-960
     * and 1344-1536 across, 108-216 down (the image at 768,324). Page 1 plays 00002 and starts at
     * outline 1, whose left edge is at 763,600.
     */
    static String disc(String head, int defaultId)
    {
        // The head text goes in before selection-properties, and defaultId fills the first page's
        // defaultSelection. Coordinates are thousandths of 1920x1080: outline 5's left of 400
        // gives 400 * 1920 / 1000 = 768, and with thickness 10 its band begins at 758, so 763,160
        // lies on it.
        return "<?xml version=\"1.0\"?>\n<menu>\n" + head + """
              <selection-properties highlightColor="#ff0000" activeColor="#ffff00" thickness="10"/>
              <page stream="00001">
                <defaultSelection id="%d"/>
                <selection type="rectangle-outline" id="4" left="100" top="100" right="200" bottom="200"
                  target="page:1" navigateRight="5"/>
                <selection type="rectangle-outline" id="5" left="400" top="100" right="500" bottom="200"
                  target="stream:00010,00011" navigateLeft="4" navigateRight="7" navigateUp="9" navigateDown="-1"/>
                <selection type="rectangle-fill" id="7" left="700" top="100" right="800" bottom="200"
                  target="stream:00012,00013,00014,00015" navigateLeft="5"/>
                <selection type="image" id="8" left="400" top="300" right="600" bottom="400" file="image.png"/>
              </page>
              <page stream="00002">
                <defaultSelection id="1"/>
                <selection type="rectangle-fill" id="0" left="100" top="500" right="200" bottom="600" target="page:0"/>
                <selection type="rectangle-outline" id="1" left="400" top="500" right="500" bottom="600" target="page:0"/>
              </page>
            </menu>
            """.formatted(defaultId);
    }

    MenuFixture menu;

    MenuFixture start(String head, int defaultId) throws Exception
    {
        menu = new MenuFixture(disc(head, defaultId));
        return menu;
    }

    @After
    public void stop()
    {
        if (menu != null)
            menu.stop();
    }

    /** The order in which the named playlists were first started. */
    static boolean playedInOrder(String first, String second)
    {
        // indexOf finds each name's first start. If the second name was never printed, indexOf
        // gives -1 and the check fails.
        String all = MenuFixture.printed();
        return all.contains(first) && all.indexOf(first) < all.indexOf(second);
    }

    @Test
    public void startShowsTheMenuPauseHidesItAndDestroyUnmountsTheDisc() throws Exception
    {
        // Default 5 puts the red highlight on outline 5's band.
        start("", 5).waitForColour(RED, 763, 160);
        // The xlet mounts the folder that the fixture names in bdj.disc.
        assertEquals(new File(System.getProperty("bdj.disc")), MenuXlet.serviceDomain.getMountPoint());
        Container container = (Container) MenuFixture.field(menu.xlet, "container");
        menu.xlet.pauseXlet();
        assertFalse(container.isVisible());
        menu.xlet.startXlet();
        assertTrue(container.isVisible());

        menu.stop();
        // The xlet is already unloaded, so clearing menu keeps the @After method from unloading it
        // a second time.
        menu = null;
        // After unloading, the test expects the container gone from the shared HScene and the
        // static serviceDomain cleared.
        assertEquals(0, HSceneFactory.getInstance().getDefaultHScene().getComponentCount());
        assertNull(MenuXlet.serviceDomain);
    }

    @Test
    public void readsEveryAttributeOfMainMd() throws Exception
    {
        // Every element and attribute that main.md can hold, each with a distinct value, so a
        // field read from the wrong attribute shows up.
        menu = new MenuFixture("""
            <?xml version="1.0"?>
            <menu>
              <introduction stream="00098"/>
              <menu-sound-effects enabled="0"/>
              <no-menu-playlist target="stream:00097"/>
              <selection-properties highlightColor="#00ff00" activeColor="#0000ff" thickness="6"/>
              <page stream="00001">
                <defaultSelection id="3"/>
                <selection type="image" id="3" left="1" top="2" right="3" bottom="4" target="page:1" file="a.png"
                  navigateLeft="5" navigateUp="6" navigateRight="7" navigateDown="8"/>
              </page>
              <page stream="00002"><selection type="rectangle-fill"/><selection type="odd"/></page>
            </menu>
            """);
        assertEquals("00098", menu.menu("introductionStream"));
        assertEquals(false, menu.menu("playMenuSoundEffects"));
        assertEquals("stream:00097", menu.menu("noMenuPlaylist"));
        assertEquals(new Color(0, 255, 0), menu.menu("selectionHighlightColor"));
        assertEquals(new Color(0, 0, 255), menu.menu("selectionActiveColor"));
        assertEquals(6, menu.menu("selectionThickness"));

        MenuPage[] pages = (MenuPage[]) menu.menu("menuPage");
        assertEquals(2, pages.length);
        assertEquals("00001", pages[0].name);
        assertEquals(3, pages[0].defaultSelectionID);
        assertEquals(1, pages[0].menuSelection.length);
        MenuSelection s = pages[0].menuSelection[0];
        // Order: type, id, the four edges, then navigate left, up, right and down. The image
        // selection reads as type 1.
        assertArrayEquals(new int[] { 1, 3, 1, 2, 3, 4, 5, 6, 7, 8 }, new int[] { s.type, s.id, s.left, s.top,
            s.right, s.bottom, s.navigateLeft, s.navigateUp, s.navigateRight, s.navigateDown });
        assertEquals("page:1", s.target);
        assertEquals("a.png", s.file);
        assertEquals("00002", pages[1].name);
        assertEquals(2, pages[1].menuSelection.length);
        // A rectangle-fill reads as type 2, and an unknown type such as "odd" keeps -1.
        assertEquals(2, pages[1].menuSelection[0].type);
        assertEquals(-1, pages[1].menuSelection[1].type);
    }

    @Test
    public void theIntroductionPlaysFirstAndThenTheMenuShows() throws Exception
    {
        start("<introduction stream=\"00099\"/>", 5);
        // The introduction plays for 1000 ms first; the page's playlist must start after it.
        waitFor("the menu's playlist", () -> plays("PLAYLIST:00001") > 0);
        assertTrue(playedInOrder("PLAYLIST:00099", "PLAYLIST:00001"));
        menu.waitForColour(RED, 763, 160);
    }

    @Test
    public void aPageLoopsItsPlaylistAndDrawsItsDefaultSelection() throws Exception
    {
        // Default 8 is the image: 900,370 lies inside its 768-1152 by 324-432 box, where the white
        // 384x108 image.png is drawn.
        start("", 8).waitForColour(WHITE, 900, 370);
        // With the highlight elsewhere, the test expects both outline 5 and fill 7 to show
        // nothing.
        assertEquals(BLACK, menu.at(763, 160));
        assertEquals(BLACK, menu.at(1440, 160));
        // Each 1000 ms run of 00001 ends and starts again, so a second start comes well within the
        // 10 second wait.
        waitFor("the page playlist to loop", () -> plays("PLAYLIST:00001") >= 2);
    }

    @Test
    public void anArrowKeyMovesTheHighlightToItsNavigateId() throws Exception
    {
        // Selection 5's navigateRight is 7, whose fill covers 1440,160.
        start("", 5).waitForColour(RED, 763, 160);
        menu.click(KeyEvent.VK_RIGHT);
        menu.waitForColour(RED, 1440, 160);
        assertEquals(BLACK, menu.at(763, 160));
    }

    @Test
    public void enterOnAStreamTargetPlaysItsPlaylistsAndTheMenuComesBack() throws Exception
    {
        // Pressing ENTER turns the outline to the active colour, yellow; the target runs only on
        // the release.
        start("", 5).waitForColour(RED, 763, 160);
        menu.key(KeyEvent.VK_ENTER, true);
        menu.waitForColour(YELLOW, 763, 160);
        // Taking the count before the release lets the later wait tell a new start of the page's
        // playlist from the ones before.
        int pagePlays = plays("PLAYLIST:00001");
        menu.key(KeyEvent.VK_ENTER, false);
        waitFor("the second playlist", () -> plays("PLAYLIST:00011") == 1);
        assertTrue(playedInOrder("PLAYLIST:00010", "PLAYLIST:00011"));
        waitFor("the menu to come back", () -> plays("PLAYLIST:00001") > pagePlays);
        menu.waitForColour(RED, 763, 160);
    }

    @Test
    public void enterOnAPageTargetSwitchesToThatPageAtItsDefaultSelection() throws Exception
    {
        // Selection 5's navigateLeft is 4, whose target is page:1. That page plays 00002 and draws
        // its default, outline 1, at 763,600.
        start("", 5).waitForColour(RED, 763, 160);
        menu.click(KeyEvent.VK_LEFT);
        menu.click(KeyEvent.VK_ENTER);
        waitFor("page 1's playlist", () -> plays("PLAYLIST:00002") == 1);
        menu.waitForColour(RED, 763, 600);
    }

    @Test
    public void thePopupKeyBringsTheMenuBackDuringPlaybackAndOtherKeysDoNothing() throws Exception
    {
        // Default 7 targets four playlists of 1000 ms each.
        start("", 7).waitForColour(RED, 1440, 160);
        menu.click(KeyEvent.VK_ENTER);
        waitFor("the selection's playlist", () -> plays("PLAYLIST:00012") == 1);
        // While the selection's playlists play, the menu is hidden.
        menu.waitForColour(BLACK, 1440, 160);
        menu.click(KeyEvent.VK_LEFT);
        // Index 2 is selection 7, so the arrow key during playback moved nothing.
        assertEquals(2, menu.menu("currentSelectionIndex"));

        // Both the press and the release bring the menu back, each with its own fade.
        menu.key(461, true);
        menu.waitForColour(RED, 1440, 160);
        menu.key(461, false);
        menu.waitForColour(RED, 1440, 160);
        // The popup key ended the queue before its fourth entry started.
        assertEquals(0, plays("PLAYLIST:00015"));
    }

    @Test
    public void aNoMenuPlaylistPlaysOnceInsteadOfTheMenuAndIgnoresThePopupKey() throws Exception
    {
        // With a no-menu playlist, 00050 plays instead of page 0, whose default 5 is never drawn.
        start("<no-menu-playlist target=\"stream:00050\"/>", 5);
        waitFor("the no-menu playlist", () -> plays("PLAYLIST:00050") == 1);
        // 1500 ms is longer than the 1000 ms playback, so the playlist has ended before the popup
        // key comes.
        Thread.sleep(1500);
        menu.click(461);
        Thread.sleep(1500);
        // One start means the no-menu playlist did not loop, and the popup key did not bring up
        // the menu.
        assertEquals(1, plays("PLAYLIST:00050"));
        assertEquals(0, plays("PLAYLIST:00001"));
        assertEquals(BLACK, menu.at(763, 160));
    }

    @Test
    public void enabledSoundEffectsPlayOnAMoveAndOnEnter() throws Exception
    {
        // Only enabled="1" turns the sounds on: a move plays SOUND:01, and an ENTER press plays
        // SOUND:00.
        start("<menu-sound-effects enabled=\"1\"/>", 5).waitForColour(RED, 763, 160);
        menu.click(KeyEvent.VK_RIGHT);
        assertEquals(1, plays("SOUND:01"));
        menu.key(KeyEvent.VK_ENTER, true);
        assertEquals(1, plays("SOUND:00"));

        // A click sound that could not be loaded leaves ENTER silent, in both twins.
        MenuFixture.clear(MenuFixture.field(menu.xlet, "navigator"), "soundClick");
        menu.key(KeyEvent.VK_ENTER, true);
        // A second menu built on the same canvas. The test waits until it has drawn its red
        // highlight on outline 4's band at 187,160 before clearing its selectSound.
        BluRayMenu older = new BluRayMenu((GraphicsBuffer) MenuFixture.field(menu.xlet, "canvas"));
        menu.waitForColour(RED, 187, 160);
        MenuFixture.clear(older, "selectSound");
        older.handleKey(KeyEvent.VK_ENTER, true);
        // The count stays at the one sound from the first ENTER: neither menu played a sound once
        // its click sound was cleared.
        assertEquals(1, plays("SOUND:00"));
    }

    @Test
    public void aPlaylistQueuePlaysInOrderLoopsAndReportsStartAndEnd() throws Exception
    {
        // Touching OUTPUT loads MenuFixture, which sets the 1000 ms playback, captures printed
        // lines and registers the bd player, though no menu starts here.
        OUTPUT.clear();
        List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
        PlaylistPlayer player = new PlaylistPlayer(events::add);
        player.startQueue(new PlaylistQueue("stream:00031,00032"));
        waitFor("the end of the queue", () -> events.size() == 3);
        // The test expects a 0 at each playlist's start and a 1 once the last entry ends: two
        // entries give 0, 0, 1.
        assertEquals(Arrays.asList(0, 0, 1), events);
        assertTrue(playedInOrder("PLAYLIST:00031", "PLAYLIST:00032"));

        // The loop entry sends the queue back to its first entry, so 00041 starts a second time
        // while 00042 has started only once.
        player.startQueue(new PlaylistQueue("stream:00041,00042,loop"));
        waitFor("the loop back to the first entry", () -> plays("PLAYLIST:00041") == 2);
        assertEquals(1, plays("PLAYLIST:00042"));
        // Stops the looping queue so that it prints nothing into later tests.
        player.stopPlayer();
    }
}
