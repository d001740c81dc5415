import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode, as the host does, and watches it. */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Emulator() {
    }

    /** A fresh game whose score server is http://127.0.0.1:port, waiting on the intro screen's menu. */
    static Antics_N40 start(int port) throws Exception {
        // The game keeps its state in static fields, which outlive one MIDlet in this JVM.
        Antics_N40.screenState = 0;
        Antics_N40.frameCounter = 0;
        Antics_N40.menuSelection = 0;
        Antics_N40.continueSelection = 0;
        Antics_N40.continueFlag = 0;
        Antics_N40.gameOverFlag = 0;
        Antics_N40.pauseState = 0;
        Antics_N40.score = 0;
        File jad = File.createTempFile("antics", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Antics_N40,,Antics_N40\nMIDlet-Name: Antics_N40\nMIDlet-Vendor: Pocketplay\n"
                + "MIDlet-Version: 1.0\nScore-Server: http://127.0.0.1:" + port + "\n");
        out.close();
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(), "Antics_N40"});
        return (Antics_N40) MIDletBridge.getCurrentMIDlet();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Lets the 40 ms timer run the given number of frames. */
    static void frames(int count) throws InterruptedException {
        Thread.sleep(40L * count + 20);
    }

    /** The strings that one paint of the canvas draws; everything else it draws is let go. */
    static List<String> textOf(Antics_N40.MenuCanvas canvas) {
        final List<String> text = new ArrayList<String>();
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
