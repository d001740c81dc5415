/*
 * Plays the real game from START2PLAY, with keys sent through the host's queue and frames run by
 * the 40 ms timer, or with fields set and paints called directly on the event thread. The tests
 * cover climbing and scoring, the in-game menu, game over, the pause, a host pause, jumping,
 * parachutes, drops, and catching by a pest, and they end with GameCanvas's two collides
 * overloads. Steps that set fields and call paint or keyPressed run together inside one
 * onEventThread call. That way no timer frame can run between them and change the state being
 * checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 10, 11 and the way into 12: playing, the in-game menu and game over. */
public class PlayTest {

    private Antics_N40 game;

    @Before
    public void startPlaying() throws Exception {
        // The FIRE on START2PLAY sets state 20 at once, but the switch to the game canvas happens
        // later on the event thread, so the test waits for it.
        game = Emulator.startToMenu(1);
        Emulator.tap(Emulator.FIRE); // START2PLAY
        assertEquals(20, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.gameCanvas);
    }

    @After
    public void end() {
        if (MIDletBridge.getCurrentMIDlet() == game) {
            game.notifyDestroyed();
        }
    }

    private void climbOneSegment() throws InterruptedException {
        // The key is only pressed here, so UP stays held through as many frames as the first 10
        // points take.
        Emulator.press(Emulator.UP);
        Emulator.waitFor("the first segment", () -> Antics_N40.score == 10);
        Emulator.release(Emulator.UP);
    }

    @Test
    public void holdingUpClimbsAndTheFirstSegmentScoresTen() throws Exception {
        climbOneSegment();
        // After the release, five frames must leave the altitude where it was, so the ant holds
        // its place on the stalk.
        int altitude = game.altitude;
        assertTrue(altitude > 250);
        Emulator.frames(5);
        assertEquals(altitude, game.altitude);
        assertEquals(10, Antics_N40.score);
    }

    @Test
    public void inGameMenuContinuesStartsOverReturnsToTheMenuAndExits() throws Exception {
        climbOneSegment();
        // LEFT_SOFT opens the in-game menu, which is screen 15 and is drawn on the menu canvas.
        // Its first item, CONTINUE2PLAY, goes back to play and keeps the score.
        Emulator.tap(Emulator.LEFT_SOFT);
        assertEquals(15, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.menuCanvas);
        Emulator.tap(Emulator.FIRE); // CONTINUE2PLAY
        assertEquals(20, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.gameCanvas);
        assertEquals(10, Antics_N40.score);

        // The in-game menu's selection is kept between openings, so each single RIGHT steps one
        // item further: NEW GAME, then MAIN MENU, and at the end EXIT.
        Emulator.tap(Emulator.LEFT_SOFT);
        Emulator.tap(Emulator.RIGHT);
        Emulator.tap(Emulator.FIRE); // NEW GAME
        assertEquals(20, Antics_N40.screenState);
        // NEW GAME resets both the score and the altitude to 0.
        assertEquals(0, Antics_N40.score);
        assertEquals(0, game.altitude);

        Emulator.tap(Emulator.LEFT_SOFT);
        Emulator.tap(Emulator.RIGHT);
        Emulator.tap(Emulator.FIRE); // MAIN MENU
        assertEquals(2, Antics_N40.screenState);
        // After a game has been left, the main menu's first item becomes CONTINUE2PLAY, and the
        // test waits for that label to change.
        Emulator.waitFor("the menu to offer CONTINUE2PLAY", () -> "CONTINUE2PLAY".equals(game.menuItems[0]));

        Emulator.tap(Emulator.FIRE); // CONTINUE2PLAY
        assertEquals(20, Antics_N40.screenState);
        Emulator.tap(Emulator.LEFT_SOFT);
        Emulator.tap(Emulator.RIGHT);
        Emulator.tap(Emulator.FIRE); // EXIT
        Emulator.waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void noEnergyThenFireAsksToCompeteAndTheMenuOffersPlayAgain() throws Exception {
        // The energy is set on the event thread, between two frames. With no energy left, FIRE
        // leads to the compete prompt, screen 13.
        Emulator.onEventThread(() -> game.energy = 0);
        Emulator.tap(Emulator.FIRE);
        Emulator.waitFor("the compete prompt", () -> Antics_N40.screenState == 13);
        Emulator.waitForScreen(game, game.menuCanvas);
        assertTrue(Emulator.textOf(game.menuCanvas).contains("Wanna compete with "));
        Emulator.tap(Emulator.RIGHT_SOFT); // No: a score of 0 beats none of the top five
        assertEquals(2, Antics_N40.screenState);
        Emulator.waitFor("the menu to offer PLAY AGAIN", () -> "PLAY AGAIN".equals(game.menuItems[0]));
        Emulator.tap(Emulator.FIRE);
        assertEquals(20, Antics_N40.screenState);
        // PLAY AGAIN starts with the full energy of 60.
        assertEquals(60, game.energy);
    }

    @Test
    public void thePauseKeyFreezesAndResumesTheGame() throws Exception {
        // UP stays held through the whole test, so once the pause ends the climb goes on without
        // another press.
        Emulator.press(Emulator.UP);
        Emulator.waitFor("a climb", () -> game.altitude > 30);
        Emulator.tap(Emulator.RIGHT_SOFT);
        assertTrue(game.paused);
        int altitude = game.altitude;
        Emulator.frames(5);
        assertEquals(altitude, game.altitude);
        Emulator.tap(Emulator.RIGHT_SOFT);
        assertFalse(game.paused);
        Emulator.waitFor("the climb to go on", () -> game.altitude > altitude);
    }

    @Test
    public void aResumeAfterTheHostPausedTheAppKeepsTheGameOnScreen() throws Exception {
        // These are the calls the host makes. The empty step lets any screen change they queue run
        // before the asserts.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        MIDletBridge.getMIDletAccess(game).startApp();
        Emulator.onEventThread(() -> { });
        assertEquals(20, Antics_N40.screenState);
        assertEquals(game.gameCanvas, game.display.getCurrent());
    }

    @Test
    public void fireJumpsFromAPlatformOnly() throws Exception {
        Emulator.onEventThread(() -> {
            // FIRE on the ground does not start a jump. At altitude 195 with antY 64 the ant
            // stands on a platform, and FIRE starts a jump: one frame takes it from 195 to 201.
            game.gameCanvas.keyPressed(Emulator.FIRE); // on the ground, by the stalk
            assertEquals(0, game.jumping);
            game.altitude = 195; // the second platform under the ant
            game.antY = 64;
            game.gameCanvas.keyPressed(Emulator.FIRE);
            assertEquals(1, game.jumping);
            Emulator.frame(game.gameCanvas);
            assertEquals(201, game.altitude); // a jump climbs 6 a frame
        });
        // The jump then goes on under the timer and ends above altitude 300.
        Emulator.waitFor("the jump to end", () -> game.jumping == 0);
        assertTrue(game.altitude > 300);
    }

    /** The ant falls beside the stalk, where there is nothing to hold on to. */
    private void fallBesideTheStalk(int altitude, int parachutes) {
        game.altitude = altitude;
        game.antX = 50;
        game.antY = 64;
        game.cameraX = 0;
        game.antStunned = 1;
        game.hurtFlag = 0;
        game.climbed = 0;
        game.energy = 60;
        game.parachuteOpen = 0;
        game.parachuteCount = parachutes;
    }

    @Test
    public void key7OpensAParachuteWhenOneIsHeldAndElseDropsToTheGround() throws Exception {
        Emulator.onEventThread(() -> {
            // A free fall from 300 drops 6 to 294. Below 350, KEY_7 opens no parachute even when
            // one is held.
            fallBesideTheStalk(300, 1);
            Emulator.frame(game.gameCanvas);
            assertEquals(294, game.altitude); // a free fall drops 6 a frame
            game.gameCanvas.keyPressed(Emulator.KEY_7);
            assertEquals(0, game.parachuteOpen); // not armed below altitude 350

            // From 400 with one parachute held, KEY_7 opens it, and the next frame drops 3, from
            // 400 to 397.
            fallBesideTheStalk(400, 1);
            game.gameCanvas.keyPressed(Emulator.KEY_7);
            assertEquals(1, game.parachuteOpen);
            Emulator.frame(game.gameCanvas);
            assertEquals(397, game.altitude); // the parachute slows it to 3

            // From 400 with no parachute left, KEY_7 drops the ant straight to altitude 0 and puts
            // it at x 100, y 100.
            fallBesideTheStalk(400, 0);
            game.gameCanvas.keyPressed(Emulator.KEY_7);
            assertEquals(0, game.altitude);
            assertEquals(100, game.antX);
            assertEquals(100, game.antY);
        });
    }

    @Test
    public void aDropFromHighUpCostsTheEnergyOfAFallFromAClimb() throws Exception {
        Emulator.onEventThread(() -> {
            // The frame after the drop charges the fall. From 400 it costs nothing and the energy
            // stays 60, but from 600 it costs 30.
            fallBesideTheStalk(400, 0);
            game.gameCanvas.keyPressed(Emulator.KEY_7);
            Emulator.frame(game.gameCanvas);
            assertEquals(60, game.energy);

            fallBesideTheStalk(600, 0);
            game.gameCanvas.keyPressed(Emulator.KEY_7);
            Emulator.frame(game.gameCanvas);
            assertEquals(30, game.energy);
        });
    }

    /** A pest landed on the right lane, drawn centred at screen x 64; the ant dx from there. */
    private void pestOnTheRightLane(int dx) {
        game.altitude = 400;
        game.cameraX = 100;
        game.bombPending = 1;
        game.landedFlag = 1;
        game.bombX = 46;
        game.bombY = 64;
        game.caught = 0;
        // The ant's screen x is antX minus cameraX. With a dx of -15 that gives antX -51 and
        // screen x 49, and with a dx of 25 it gives antX -11 and screen x 89.
        game.antX = 64 + dx - 100;
        game.antY = 64;
    }

    @Test
    public void thePestCatchesOnTheRightLaneWhereItIsDrawn() throws Exception {
        Emulator.onEventThread(() -> {
            pestOnTheRightLane(-15);
            Emulator.frame(game.gameCanvas);
            // At 15 to the left of the pest's centre, one frame catches the ant.
            assertEquals(1, game.caught);

            // What the first catch set is cleared, so the second case starts from the same state.
            game.caught = 0;
            game.bombSide = 0;
            pestOnTheRightLane(25);
            Emulator.frame(game.gameCanvas);
            // At 25 to the right, the ant is missed.
            assertEquals(0, game.caught);
        });
    }

    @Test
    public void collidesCountsCornersAndTheCentreButNotTouchingEdges() {
        // Both overloads must agree. Overlap is strict: boxes that only share an edge or a corner
        // do not collide. A box that covers the whole first box does collide, even though none of
        // the first box's corners lies strictly inside it.
        Antics_N40.GameCanvas canvas = game.gameCanvas;
        int[][] inside = {
            {5, 5, 10, 10},    // top-left corner
            {-5, 5, 10, 10},   // top-right corner
            {-5, -5, 10, 10},  // bottom-right corner
            {5, -5, 10, 10},   // bottom-left corner
            {-5, -5, 20, 20},  // only the centre
        };
        int[][] outside = {
            {10, 0, 10, 10},   // touching the right edge
            {0, 10, 10, 10},   // touching the bottom edge
            {-10, -10, 10, 10}, // touching a corner
            {30, 30, 5, 5},
        };
        for (int[] b : inside) {
            assertTrue(canvas.collides(0, 0, 10, 10, b[0], b[1], b[2], b[3]));
            assertTrue(canvas.collides(null, 0, 0, 10, 10, b[0], b[1], b[2], b[3]));
        }
        for (int[] b : outside) {
            assertFalse(canvas.collides(0, 0, 10, 10, b[0], b[1], b[2], b[3]));
            assertFalse(canvas.collides(null, 0, 0, 10, 10, b[0], b[1], b[2], b[3]));
        }
    }
}
