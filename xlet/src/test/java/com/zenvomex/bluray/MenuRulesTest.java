/*
 * Checks the rules the menu rests on, each on its own disc: a parse cut short by a bad number,
 * navigate ids that lead nowhere, and a sound setting other than 1. Results are read from the
 * menu's private fields, the printed lines and the window's pixels.
 */
package com.zenvomex.bluray;

import static com.zenvomex.bluray.MenuFixture.RED;
import static com.zenvomex.bluray.MenuFixture.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Test;

/**
 * The rules that the menu rests on: the parse, navigation and the sound setting.
 */
public class MenuRulesTest
{
    MenuFixture menu;

    @After
    public void stop()
    {
        // A fixture whose constructor threw is never assigned, so menu stays null and there is
        // nothing to unload.
        if (menu != null)
            menu.stop();
    }

    @Test
    public void aBadNumberStopsTheParseAndWhatWasReadStays() throws Exception
    {
        // The second selection's left is not a number. The test expects the parse to stop there,
        // with everything read before the bad number kept.
        menu = new MenuFixture("""
            <menu>
              <selection-properties highlightColor="#00ff00"/>
              <page stream="00001">
                <selection type="rectangle-fill" id="1" left="100" top="100" right="200" bottom="200"/>
                <selection type="rectangle-outline" id="2" left="x"/>
                <selection type="rectangle-fill" id="3"/>
              </page>
            </menu>
            """);
        assertTrue(MenuFixture.printed().contains("exception loading main.md"));
        assertEquals(new Color(0, 255, 0), menu.menu("selectionHighlightColor"));
        MenuSelection[] read = ((MenuPage[]) menu.menu("menuPage"))[0].menuSelection;
        assertEquals(200, read[0].bottom);
        assertEquals(2, read[1].id);
        // The bad left leaves the field at 0, its default, while the id read before it stays.
        assertEquals(0, read[1].left);
        // The third selection is in the array but was never read, so its id keeps its default of
        // -1.
        assertEquals(-1, read[2].id);
    }

    @Test
    public void aNavigateIdThatIsNegativeOrMatchesNoSelectionKeepsTheHighlight() throws Exception
    {
        // Selection 5 is the default; its navigateUp is 9, which no selection has, and its
        // navigateDown is -1.
        menu = new MenuFixture(MenuXletTest.disc("", 5));
        menu.waitForColour(RED, 763, 160);
        menu.click(KeyEvent.VK_UP);
        menu.click(KeyEvent.VK_DOWN);
        // Index 1 is selection 5 in the page's order 4, 5, 7, 8.
        assertEquals(1, menu.menu("currentSelectionIndex"));
        assertEquals(RED, menu.at(763, 160));
        assertEquals(0, plays("SOUND"));
    }

    @Test
    public void soundEffectsOtherThanOneStayOff() throws Exception
    {
        // The test expects any enabled value other than 1 to leave the sounds off, so neither the
        // move nor the ENTER press may start a SOUND locator.
        menu = new MenuFixture(MenuXletTest.disc("<menu-sound-effects enabled=\"2\"/>", 5));
        menu.waitForColour(RED, 763, 160);
        menu.click(KeyEvent.VK_RIGHT);
        menu.key(KeyEvent.VK_ENTER, true);
        assertEquals(0, plays("SOUND"));
    }
}
