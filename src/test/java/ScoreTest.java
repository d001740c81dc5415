/*
 * Runs the game against a local ScoreServer to test the local top-five table saved in the record
 * store, the online Hall of Fame list, and submitting a score after game over. Each test gets its
 * own server on a free port. One test also stops the server to show the connection-failure paths,
 * then restarts it on the same port to try again. The last tests call sortScores and parseSettings
 * directly on a started game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 6, 7 and 12: the local top five, the online Hall of Fame and the score submit. */
public class ScoreTest {

    private ScoreServer server;
    private Antics_N40 game;

    /**
     * This runs once, before any emulator starts, so any file record store goes into a new
     * temporary directory.
     */
    @BeforeClass
    public static void keepRecordStoresApart() throws Exception {
        // MicroEmulator's file record store lives under user.home, read once in this JVM.
        System.setProperty("user.home", Files.createTempDirectory("antics-home").toString());
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports. A new server for
        // each test keeps scores from carrying over.
        server = new ScoreServer(0);
    }

    @After
    public void end() {
        if (MIDletBridge.getCurrentMIDlet() == game) {
            game.notifyDestroyed();
        }
        server.stop();
    }

    private String showScores() throws Exception {
        // Only three rows are asked for. The \A delimiter makes next return the whole body at
        // once.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/wapsite/ShowScore.asp?game=Antics_N40&series=40&top=3");
        try (InputStream in = url.openStream(); Scanner text = new Scanner(in, "UTF-8")) {
            return text.useDelimiter("\\A").next();
        }
    }

    /**
     * Names go into the URL as they are, so the callers use plain letters.
     */
    private void submit(String name, int score) throws Exception {
        new URL("http://127.0.0.1:" + server.port() + "/wapsite/SubmitScore.asp?game=Antics_N40&name=" + name + "&score=" + score + "&series=40")
                .openStream().close();
    }

    /** From the main menu, plays until the energy runs out with these points. */
    private void gameOverWith(int points) throws Exception {
        // Item 0 starts the game. The score and the zero energy are set together on the event
        // thread, and FIRE then ends the game at the compete prompt.
        Emulator.pick(0);
        Emulator.onEventThread(() -> {
            Antics_N40.score = points;
            game.energy = 0;
        });
        Emulator.tap(Emulator.FIRE);
        Emulator.waitFor("the compete prompt", () -> Antics_N40.screenState == 13);
    }

    private void enterName(String name) throws Exception {
        Emulator.waitForScreen(game, game.nameForm);
        // The text is set on the event thread, and then the ok command is given the way its soft
        // key would give it.
        Emulator.onEventThread(() -> game.nameField.setString(name));
        Emulator.command(game.nameForm, "ok");
    }

    private static List<String> lines(Form form) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < form.size(); i++) {
            // Every item on these forms is read as a StringItem.
            lines.add(((StringItem) form.get(i)).getText());
        }
        return lines;
    }


    @Test
    public void topScoreShowsTheSavedTableAfterARestart() throws Exception {
        // With the file record store, the table outlives this MIDlet. After the restart, ANT with
        // 120 heads it and the list stops at D.
        game = Emulator.startToMenu(server.port(), "file");
        gameOverWith(120);
        Emulator.tap(Emulator.LEFT_SOFT); // Yes
        enterName("ANT");
        // Cancel skips the online submit and goes back to the menu, while the local table has
        // already been saved.
        Emulator.command(game.submitForm, "cancel");
        assertEquals(2, Antics_N40.screenState);
        game.notifyDestroyed();

        game = Emulator.startToMenu(server.port(), "file");
        Emulator.pick(4);
        assertEquals(Arrays.asList("Top Score", "ANT", "120", "A", "0", "B", "0", "C", "0", "D", "0"), Emulator.textOf(game.menuCanvas));
    }

    @Test
    public void hallOfFameListsTheServersScoresBestFirstAndBackReturns() throws Exception {
        // The server keeps its scores best first whatever order they arrive in.
        submit("BEE", 200);
        submit("ANT", 300);
        game = Emulator.startToMenu(server.port());
        Emulator.pick(5);
        assertEquals(7, Antics_N40.screenState);
        Emulator.tap(Emulator.FIRE); // Continue
        Emulator.waitForScreen(game, game.scoreForm);
        // The server sends two rows of the ten asked for: the list shows them and gets its Back.
        Emulator.waitFor("the scores and Back", () -> game.scoreForm.state == 0);
        assertEquals(Arrays.asList("Top 10 scores\n", "1. ANT - 300\n", "2. BEE - 200\n"), lines(game.scoreForm));
        Emulator.command(game.scoreForm, "back");
        assertEquals(2, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.menuCanvas);
    }

    @Test
    public void yesByFireSubmitsTheScoreAndTheMenuDrawsAgain() throws Exception {
        game = Emulator.startToMenu(server.port());
        gameOverWith(150);
        // FIRE answers Yes just as LEFT_SOFT does. After the name comes screen 11, the submit
        // form.
        Emulator.tap(Emulator.FIRE); // Yes
        enterName("ANT");
        assertEquals(11, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.submitForm);
        Emulator.command(game.submitForm, "ok");
        Emulator.waitFor("the submit", () -> Antics_N40.screenState == 2);
        assertEquals("ANT~~150~~", showScores());
        Emulator.waitForScreen(game, game.menuCanvas);
        // Painting the menu on the event thread checks that it draws again after the submit.
        Emulator.onEventThread(() -> game.menuCanvas.paint(Image.createImage(128, 128).getGraphics()));
    }

    @Test
    public void noSavesOnlyAScoreThatBeatsTheTopFive() throws Exception {
        game = Emulator.startToMenu(server.port());
        // A score of 0 with No goes straight back to the menu. A score of 40 beats the zeros, so
        // No still asks for a name.
        gameOverWith(0);
        Emulator.tap(Emulator.RIGHT_SOFT); // No
        assertEquals(2, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.menuCanvas);

        gameOverWith(40);
        Emulator.tap(Emulator.RIGHT_SOFT);
        enterName(""); // an empty name keeps the form open
        assertEquals(13, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.nameForm);
        enterName("BEE");
        assertEquals(2, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.menuCanvas);
        // The saved table holds six entries, BEE and then A to E, and Top Score shows the first
        // five of them.
        assertEquals("BEE@40/A*0~B^0(C)0!D#0%E&0", ScoreStore.load());
    }

    @Test
    public void withNoServerHallOfFameAlertsAndASubmitCanBeTriedAgain() throws Exception {
        int port = server.port();
        // The port is kept so the server can be started again on it, giving the same JAD a second
        // chance.
        server.stop();
        game = Emulator.startToMenu(port);
        Emulator.pick(5);
        Emulator.tap(Emulator.LEFT_SOFT); // Continue
        Emulator.waitFor("the alert", () -> game.display.getCurrent() instanceof Alert);
        assertEquals("Connection Error", game.display.getCurrent().getTitle());
        assertEquals(2, Antics_N40.screenState);
        Emulator.waitForScreen(game, game.menuCanvas);

        gameOverWith(70);
        Emulator.tap(Emulator.FIRE);
        enterName("ANT");
        Emulator.command(game.submitForm, "ok");
        // The failure stays on the submit form at screen 11, so tryAgain can resend once the
        // server is back.
        Emulator.waitFor("the failure", () -> lines(game.submitForm).contains("Connection Failed\n"));
        assertEquals(11, Antics_N40.screenState);

        server = new ScoreServer(port);
        Emulator.command(game.submitForm, "tryAgain");
        Emulator.waitFor("the submit", () -> Antics_N40.screenState == 2);
        assertEquals("ANT~~70~~", showScores());
    }

    @Test
    public void sortScoresOrdersTheTableBestFirstWithItsNames() throws Exception {
        game = Emulator.start(server.port());
        game.scoreNames = new String[]{"A", "B", "C", "D", "E", "F"};
        game.scoreValues = new int[]{30, 50, 10, 50, 0, 40};
        game.sortScores();
        // The order is descending, and of the two tied 50s, B stays ahead of D.
        assertEquals(Arrays.asList(50, 50, 40, 30, 10, 0), asList(game.scoreValues));
        assertEquals(Arrays.asList("B", "D", "F", "A", "C", "E"), Arrays.asList(game.scoreNames));
    }

    @Test
    public void parseSettingsKeepsWhatItReadBeforeAMalformedPart() throws Exception {
        game = Emulator.start(server.port());
        // The malformed value x leaves 0 in BEE's place, while ANT's 120, read before it, stays.
        game.parseSettings("ANT@120/BEE*x~C^0(D)0!E#0%F&0");
        assertEquals(Arrays.asList("ANT", "BEE", "C", "D", "E", "F"), Arrays.asList(game.scoreNames));
        assertEquals(Arrays.asList(120, 0, 0, 0, 0, 0), asList(game.scoreValues));
        // A string without the table's separators changes no name.
        game.parseSettings("no table");
        assertEquals("ANT", game.scoreNames[0]);
    }

    private static List<Integer> asList(int[] values) {
        List<Integer> list = new ArrayList<Integer>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }
}
