import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, as the host does, presses its keys
 * through the host's event queue, where paints run too, and watches what it shows.
 */
final class Emulator {

    /**
     * Key codes as keyPressed receives them. The arrows, fire and soft keys are negative, and 55
     * is the character '7'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_7 = 55;

    private Emulator() {
    }

    /** A fresh game, with the JAD in stubs/ pointing it at the score server on this port. */
    static Antics_N40 start(int port) throws Exception {
        return start(port, "memory");
    }

    /** The same, with MicroEmulator's record store kept in memory or in files. */
    static Antics_N40 start(int port, String rms) throws Exception {
        // The game keeps its state in static fields, which outlive one MIDlet in this JVM.
        Antics_N40.screenState = 0;
        Antics_N40.frameCounter = 0;
        Antics_N40.menuSelection = 0;
        Antics_N40.continueSelection = 0;
        Antics_N40.continueFlag = 0;
        Antics_N40.gameOverFlag = 0;
        Antics_N40.pauseState = 0;
        Antics_N40.score = 0;
        String attributes = new String(Files.readAllBytes(Paths.get("stubs/Antics_N40.jad")), "UTF-8");
        Path jad = Files.createTempFile("antics", ".jad");
        jad.toFile().deleteOnExit();
        // Only the Score-Server line is rewritten, because .* stops at the line end. The copy is
        // deleted when the JVM exits.
        Files.write(jad, attributes.replaceAll("Score-Server: .*", "Score-Server: http://127.0.0.1:" + port).getBytes("UTF-8"));
        // The system class loader puts the game in the test's own Antics_N40 class, so the static
        // resets above and the cast below reach the class the game runs in.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", rms, "--propertiesjad", jad.toString(), "Antics_N40"});
        return (Antics_N40) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts a game and goes past the splash and the intro to the main menu. */
    static Antics_N40 startToMenu(int port) throws Exception {
        return startToMenu(port, "memory");
    }

    static Antics_N40 startToMenu(int port, String rms) throws Exception {
        Antics_N40 game = start(port, rms);
        // Both checks are needed: the state changes before the event thread shows the menu canvas.
        waitFor("the intro", () -> Antics_N40.screenState == 1 && game.display.getCurrent() == game.menuCanvas);
        tap(FIRE);
        return game;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) throws InterruptedException {
        send(key, true);
    }

    static void release(int key) throws InterruptedException {
        send(key, false);
    }

    /** Puts the key on the host's event queue, as its keyboard does, and waits until it is handled. */
    private static void send(int key, boolean pressed) throws InterruptedException {
        Object game = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = display();
        if (pressed) {
            display.keyPressed(key);
        } else {
            display.keyReleased(key);
        }
        // callSerially runs after the key event queued above, so when this empty step has run, the
        // key has been handled.
        onEventThread(game, display, () -> { });
    }

    /** Presses and releases the key, as long as the game that took the press still runs. */
    static void tap(int key) throws InterruptedException {
        Object game = MIDletBridge.getCurrentMIDlet();
        press(key);
        // A press that ended the game, such as EXIT, gets no release.
        if (MIDletBridge.getCurrentMIDlet() == game) {
            release(key);
        }
    }

    /** Picks the main menu's item, stepping right to it. */
    static void pick(int item) throws InterruptedException {
        // The menu wraps, so any of its nine items is reached in at most eight taps. An index
        // outside the menu never stops this loop.
        while (Antics_N40.menuSelection != item) {
            tap(RIGHT);
        }
        tap(FIRE);
    }

    /** Runs the step on the host's event thread, between two paints, and waits for it. */
    static void onEventThread(Runnable step) throws InterruptedException {
        onEventThread(MIDletBridge.getCurrentMIDlet(), display(), step);
    }

    private static void onEventThread(Object game, DisplayAccess display, Runnable step) throws InterruptedException {
        // The lambda can only write to a final local, so the failure is passed back in an array.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            // An ended game's event thread may never run the step, so stop waiting rather than
            // time out.
            if (MIDletBridge.getCurrentMIDlet() != game) {
                return; // the game has ended, and its event thread with it
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the event thread did not run the step");
            }
        }
        // Errors, such as a failed assert inside the step, are thrown as they are, so JUnit
        // reports them as failures. Anything else is wrapped.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    /** Gives the form's command, through the host's event thread, as its soft key does. */
    static void command(Object form, String name) throws Exception {
        // getDeclaredField finds only fields declared in the form's own class.
        Field field = form.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Command command = (Command) field.get(form);
        onEventThread(() -> ((CommandListener) form).commandAction(command, (Displayable) form));
    }

    /** Runs one frame of the canvas, as the 40 ms timer's repaint does; call it on the event thread. */
    static void frame(Antics_N40.GameCanvas canvas) {
        // A fresh 128 by 128 image each time, so nothing is drawn on the real screen.
        canvas.paint(Image.createImage(128, 128).getGraphics());
    }

    /** Waits until the game shows the screen: MicroEmulator changes screens on its event thread. */
    static void waitForScreen(Antics_N40 game, Object screen) throws InterruptedException {
        waitFor("the screen " + screen, () -> game.display.getCurrent() == screen);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms and gives up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Lets the 40 ms timer run about the given number of frames. */
    static void frames(int count) throws InterruptedException {
        // For 5 frames this waits 5 × 40 + 20 = 220 ms. The count is approximate because the
        // game's timer keeps its own time.
        Thread.sleep(40L * count + 20);
    }

    /** The strings that one paint of the menu canvas draws; everything else it draws is let go. */
    static List<String> textOf(Antics_N40.MenuCanvas canvas) {
        final List<String> text = new ArrayList<String>();
        // Colour, font, clip, shapes and images are ignored, so the list holds only the strings,
        // in the order they are drawn.
        Graphics recorder = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                text.add(s);
            }

            public void setColor(int rgb) {
            }

            public int getColor() {
                return 0;
            }

            public void setFont(Font font) {
            }

            public void setClip(int x, int y, int width, int height) {
            }

            public void drawRect(int x, int y, int width, int height) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }
        };
        canvas.paint(recorder);
        return text;
    }
}
