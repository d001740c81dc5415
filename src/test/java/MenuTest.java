/*
 * Drives the real MIDlet through Emulator, with a new game for each test, from the splash and the
 * intro into the main menu and each screen it opens. Each test checks the static screenState and
 * menuSelection, the menuItems labels, the scroll positions, and the strings the menu canvas
 * draws. The numbers the tests expect for screenState are 0 for the splash, 1 for the intro, 2 for
 * the main menu, 3 for the story, 4 for the controls, 6 for Top Score, 8 for About and 9 for more
 * games. Every test except the first calls openMenu before it presses any menu key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1-6, 8 and 9: the start, the main menu and its screens. */
public class MenuTest {

    private Antics_N40 game;
    private Antics_N40.MenuCanvas menu;

    @Before
    public void start() throws Exception {
        // The JAD's Score-Server is set to port 1, and none of these tests picks the Hall of Fame
        // or plays a game.
        game = Emulator.start(1);
        menu = game.menuCanvas;
    }

    @After
    public void end() {
        // exitEndsTheMidlet has already ended its game, so after that test another MIDlet, or
        // none, is the current one and nothing is destroyed twice.
        if (MIDletBridge.getCurrentMIDlet() == game) {
            game.notifyDestroyed();
        }
    }

    private void openMenu() throws InterruptedException {
        // tap returns only after the event thread has handled the key, so the assert that follows
        // sees FIRE's move from the intro (1) to the menu (2).
        Emulator.waitFor("the intro", () -> Antics_N40.screenState == 1);
        Emulator.tap(Emulator.FIRE);
        assertEquals(2, Antics_N40.screenState);
    }


    @Test
    public void startShowsSplashThenIntroAndFireOpensTheMenu() throws Exception {
        // The splash and the intro both paint on the menu canvas, and this test must catch the
        // canvas while screenState is still 0.
        Emulator.waitForScreen(game, menu);
        assertEquals(0, Antics_N40.screenState);
        assertTrue(Emulator.textOf(menu).containsAll(Arrays.asList("Brought to you by", "Pocketplay")));
        openMenu();
        // Two 40 ms frames let the menu repaint, and then only the selected item is drawn.
        Emulator.frames(2);
        assertEquals(Arrays.asList("START2PLAY"), Emulator.textOf(menu));
    }

    @Test
    public void leftAndRightWrapAroundTheNineItems() throws Exception {
        openMenu();
        // LEFT from item 0 wraps to 8, the last of the nine items, and RIGHT from 8 goes back to
        // 0.
        Emulator.tap(Emulator.LEFT);
        assertEquals(8, Antics_N40.menuSelection);
        assertEquals("EXIT", game.menuItems[Antics_N40.menuSelection]);
        Emulator.tap(Emulator.RIGHT);
        assertEquals(0, Antics_N40.menuSelection);
    }

    @Test
    public void storyAndControlsScrollWithinTheirEndsAndFireGoesBack() throws Exception {
        openMenu();
        Emulator.pick(1);
        assertEquals(3, Antics_N40.screenState);
        // UP at the top leaves the scroll at 0. Three more DOWN presses than there are lines show
        // that the scroll stops at the last line.
        Emulator.tap(Emulator.UP);
        assertEquals(0, game.storyScroll);
        for (int i = 0; i < game.storyLines.length + 3; i++) {
            Emulator.tap(Emulator.DOWN);
        }
        assertEquals(game.storyLines.length - 1, game.storyScroll);
        Emulator.tap(Emulator.UP);
        assertEquals(game.storyLines.length - 2, game.storyScroll);
        // Going back with FIRE resets storyScroll, so the story opens at its top next time.
        Emulator.tap(Emulator.FIRE);
        assertEquals(2, Antics_N40.screenState);
        assertEquals(0, game.storyScroll);

        Emulator.pick(2);
        assertEquals(4, Antics_N40.screenState);
        // The controls screen keeps the same bounds, and here both ends are pushed past.
        for (int i = 0; i < game.howToLines.length + 3; i++) {
            Emulator.tap(Emulator.DOWN);
        }
        assertEquals(game.howToLines.length - 1, game.howToScroll);
        for (int i = 0; i < game.howToLines.length + 3; i++) {
            Emulator.tap(Emulator.UP);
        }
        assertEquals(0, game.howToScroll);
        Emulator.tap(Emulator.FIRE);
        assertEquals(2, Antics_N40.screenState);
    }

    @Test
    public void soundFlipsItsLabelAndTheSoundBothWays() throws Exception {
        openMenu();
        // Sound toggles in place: the menu stays at screen 2 and the label shows the new state.
        // The selection stays on item 3, so a second FIRE toggles it back.
        Emulator.pick(3);
        assertEquals("SOUND(OFF)", game.menuItems[3]);
        assertFalse(game.soundOn);
        assertEquals(2, Antics_N40.screenState);
        Emulator.tap(Emulator.FIRE);
        assertEquals("SOUND(ON)", game.menuItems[3]);
        assertTrue(game.soundOn);
    }

    @Test
    public void topScoreListsTheFirstFiveEntriesAndFireGoesBack() throws Exception {
        openMenu();
        // With a new in-memory record store the default table is in use, and it draws the names A
        // to E, each with 0.
        Emulator.pick(4);
        assertEquals(6, Antics_N40.screenState);
        List<String> text = Emulator.textOf(menu);
        assertEquals(Arrays.asList("Top Score", "A", "0", "B", "0", "C", "0", "D", "0", "E", "0"), text);
        Emulator.tap(Emulator.FIRE);
        assertEquals(2, Antics_N40.screenState);
    }

    @Test
    public void aboutAndMoreGamesOpenAndGoBack() throws Exception {
        openMenu();
        // Items 6 and 7 open screens 8 and 9. Item 5, the Hall of Fame, is tested in ScoreTest.
        Emulator.pick(6);
        assertEquals(8, Antics_N40.screenState);
        assertTrue(Emulator.textOf(menu).contains("About"));
        Emulator.tap(Emulator.FIRE);
        assertEquals(2, Antics_N40.screenState);
        Emulator.pick(7);
        assertEquals(9, Antics_N40.screenState);
        assertTrue(Emulator.textOf(menu).contains("Download more games at"));
        Emulator.tap(Emulator.FIRE);
        assertEquals(2, Antics_N40.screenState);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        openMenu();
        // The release is skipped once the MIDlet has ended, and the current MIDlet changes later,
        // which is why the test waits.
        Emulator.pick(8);
        Emulator.waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
