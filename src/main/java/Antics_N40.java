/*
 * A MIDlet climbing game: the player steers an ant up a scrolling stalk, collects berries, bounces
 * on birds and survives earthquakes, fire-breathing ravens and a pest that carries the ant away.
 * It also has menus, a local top-five table, and online score upload and download. After startApp,
 * a java.util.Timer task fires every 40 ms and reads the static screenState to repaint the game
 * canvas, repaint the menu canvas, or tick the submit or score-board form. GameCanvas.paint both
 * advances the game by one frame and draws it, reading and writing the outer-class fields that
 * hold the world, the ant and each enemy. MenuCanvas draws every other full-screen state, moves
 * between states by setting screenState, and calls loadImages before it shows the game. Scores are
 * kept as one delimited string through ScoreStore: parseSettings reads it at start, and
 * NameEntryForm sorts and rewrites it before SubmitScoreForm can upload a score.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Holds all shared state as fields of the MIDlet. The inner canvases and forms read and write
 * these fields directly, and the counters declared static are seen alike by both canvases and the
 * timer task.
 */
public class Antics_N40 extends MIDlet {

    Display display;
    MenuCanvas menuCanvas;
    GameCanvas gameCanvas;
    SubmitScoreForm submitForm;
    ScoreBoardForm scoreForm;
    Image introImage;
    /**
     * Index of the first story line on screen; keyPressed keeps it between 0 and storyLines.length
     * - 1, and selectItem sets it back to 0 when the screen is left.
     */
    public int storyScroll = 0;
    public int howToScroll = 0;
    /**
     * Game pause flag. The right soft key toggles it, and GameCanvas.refresh sets it when the host
     * has paused the app and the game canvas is hidden. While it is set, a game paint only draws
     * the PAUSED banner and runs no game logic.
     */
    public boolean paused = false;
    /**
     * True when the player answered Yes to the submit prompt; NameEntryForm then opens
     * SubmitScoreForm instead of going back to the menu.
     */
    public boolean fromGameOver;
    public boolean started;
    /**
     * Checked before each pickup or fire effect is played; the menu's SOUND item flips it together
     * with its label. The intro tune is started without looking at it.
     */
    public boolean soundOn = true;
    /**
     * Per-paint counter for the splash and intro screens. It is a byte, but the splash stops it at
     * 21 and the intro at 11, far below the byte limit.
     */
    public static byte frameCounter;
    /**
     * Host pause marker: pauseApp sets it to 2, and opening the continue menu or saving a name
     * sets it back to 0.
     */
    public static byte pauseState;
    /**
     * continueFlag and gameOverFlag choose the first menu label and whether starting from the menu
     * resets the game. Every live game frame sets them to 1 and 0, and askSubmitScore sets them to
     * 0 and 1.
     */
    public static byte continueFlag;
    public static byte gameOverFlag;
    /**
     * Current screen code, read by the timer task and both canvases: 0 splash, 1 intro, 2 main
     * menu, 3 story, 4 how-to, 6 top scores, 7 hall-of-fame notice, 8 about, 9 more games, 11
     * submit form, 12 score board, 13 submit prompt, 15 continue menu, 20 game.
     */
    public static int screenState;
    /**
     * Screen size taken from MenuCanvas when it is built and reused by GameCanvas; many game
     * checks use a literal 128 as the bottom edge rather than these fields.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Shared score. Climbing past a segment adds 10, a bird bounce 10 to 40, shooting a raven 20,
     * and being carried across to the other side 40. A fall past a segment, a raven burn or a
     * quake takes 5, but only while the score is at least 5, so it cannot go below zero.
     */
    public static int score;
    /**
     * Selected main-menu index; LEFT and RIGHT wrap it around menuItems.
     */
    public static int menuSelection;
    /**
     * Selected continue-menu index, wrapped the same way over continueItems.
     */
    public static int continueSelection;
    /**
     * Main menu labels. The index decides the action: 0 starts or resumes, 3 toggles sound, the
     * last exits, and any other index i opens screenState i + 2, so the order must stay in step
     * with the screen codes. Slots 0 and 3 are rewritten at run time.
     */
    public String[] menuItems = {
        "START2PLAY", "GAME2PLAY", "HOW2PLAY", "SOUND(ON)", "TOP SCORE", "HALL OF FAME", "ABOUT", "MORE GAMES", "EXIT"
    };
    /**
     * Continue-menu labels; selectItem acts on the index: 0 resume, 1 new game, 2 main menu, 3
     * exit.
     */
    public String[] continueItems = {
        "CONTINUE2PLAY", "NEW GAME", "MAIN MENU", "EXIT"
    };
    /**
     * Story text for screen 3, drawn ten pixels per line inside a seven-line window and scrolled
     * one line per key press.
     */
    public String[] storyLines = {
        "Antic the Ant is on", "a mission to scale ", "the worlds tallest ", "beanstalk! This big",
        "hearted insect isn\u2019t", "afraid on anything ", "- leaves with ", "poisonous undersides,",
        "killer bees, fire ", "ants or earthquakes ", "that rock his world!", "Jump on magic ",
        "mushrooms and take ", "him through the clouds.", "Rack up points for", "distance traveled! ",
        "Collect Red Berries", "to get Parachutes", "and Golden Ones for", "Speed and Fire Power!",
        "This is one ant ", "that\u2019s High on Life!"
    };
    /**
     * How-to text for screen 4, scrolled in the same way as the story.
     */
    public String[] howToLines = {
        "Press UP to", "climb up the ", "beanstalk.", "Press FIRE", "to jump /", "hold onto the", "stalk when the ", "earth shakes!", "Press LEFT ", "to move left ", "Press RIGHT", "to move right ", "Press 7 to pop ", "your parachute", "/ fast forward ", "to the bottom", "Press 0 to shoot", "fire"
    };
    public String[] aboutLines = {
        "Copyright \u00a9 Pocketplay", "Ltd. For any enquiries,", "send an email to", "support@pocketplay.example.", "Visit us at", "www.pocketplay.example"
    };
    /**
     * Shared read buffer for loadSound. Each call reads at most 200 bytes into it and copies them
     * into a new array before building its Sound, so the three loads can reuse it one after
     * another.
     */
    byte[] soundBuffer = new byte[200];
    /**
     * Field initializers run before the constructor body, so the three sounds are loaded before
     * either canvas exists; loadSound gives null for a resource it cannot read.
     */
    Sound introSound = loadSound(this, "/intro.ott", soundBuffer);
    Sound collectSound = loadSound(this, "/collect.ott", soundBuffer);
    Sound fireSound = loadSound(this, "/fire.ott", soundBuffer);
    /**
     * The score table in stored form,
     * name@value/name*value~name^value(name)value!name#value%name&value, read by parseSettings and
     * rebuilt by NameEntryForm.
     */
    String settingsString;
    /**
     * Base address for the score requests made by both online forms.
     */
    String scoreServer;
    /**
     * tempName, tempScore and swapped are scratch fields used only by sortScores.
     */
    String tempName;
    String playerName;
    /**
     * Six-slot score table kept in descending order by sortScores. Only slots 0 to 4 are shown.
     * Slot 5 holds the new score before sorting and the lowest entry after it.
     */
    String[] scoreNames = {"A", "B", "C", "D", "E", "F"};
    int[] scoreValues = {0, 0, 0, 0, 0, 0};
    public int tempScore;
    public int swapped;
    /**
     * Replaced by a new form each time a name is asked for; each construction also replaces
     * nameField.
     */
    public NameEntryForm nameForm = new NameEntryForm();
    /**
     * Assigned in NameEntryForm's constructor, so it holds the field of the form built last.
     */
    public TextField nameField;
    /**
     * Game sprites. loadImages fills them before play, and the continue screen and the submit
     * prompt set them to null to free memory before the menu image is loaded again.
     */
    Image mountain2Image;
    Image whiteMountainImage;
    Image smallDistantImage;
    Image leaf1Image;
    Image leaf2Image;
    Image leaf3Image;
    Image mountainImage;
    Image platformImage;
    Image stoneImage;
    Image cloudImage;
    Image skyImage;
    Image antImage1;
    Image antImage2;
    Image antImage3;
    Image antImage4;
    Image antImage5;
    Image chakkarImage;
    Image birdImage1;
    Image birdImage2;
    Image birdImage3;
    Image birdImage4;
    Image birdImage5;
    Image birdImage6;
    Image ravenImage;
    Image ravenFireImage;
    Image ravenImage2;
    Image ravenFireImage2;
    Image flameImage1;
    Image flameImage2;
    Image flameImage3;
    Image flameImage4;
    Image berryImage;
    Image berryBonusImage;
    /**
     * Pest and parachute sprites, loaded by GameCanvas.paint only after altitude passes 350, and
     * dropped again each time a game is started from the menus.
     */
    Image pestImage1;
    Image pestImage2;
    Image pestImage3;
    Image pestImage4;
    Image pestImage5;
    Image pestImage6;
    /**
     * Menu arrows, loaded once by the MenuCanvas initializer and kept for the whole run.
     */
    Image leftArrowImage;
    Image rightArrowImage;
    Image parachuteDropImage;
    /**
     * Vertical world offset: each scenery y is drawn at y + altitude, so raising it scrolls the
     * world down as the ant climbs. 0 is ground level, and one scenery segment is 421 units tall.
     */
    public int altitude = 0;
    /**
     * Horizontal camera offset added to every x, the ant's included. The code treats cameraX <= 60
     * and cameraX >= 60 as the two sides of play, and these decide the ant's facing and where
     * ravens and the pest appear.
     */
    public int cameraX = 0;
    /**
     * Three sky tiles stacked 64 pixels apart. Paint moves them with the scroll and moves a tile
     * that has left the 128-pixel screen to the far end.
     */
    public int skyY1 = -64;
    public int skyY2 = 0;
    public int skyY3 = 64;
    /**
     * antX is a world x, drawn at antX + cameraX; antY is a screen y. Climbing lowers antY only
     * down to 64, after which altitude scrolls instead.
     */
    public int antX = 100;
    public int antY = 100;
    /**
     * Ant pose: 1 climbing up, 3 moving right, 4 moving left, set by the arrow keys.
     */
    public int antMode = 1;
    /**
     * 1 while the ant is off the stalk, falling and tumbling. A frame in which the ant touches no
     * stalk piece sets it, and touching the stalk clears it unless a hurt period is running.
     */
    public int antStunned = 0;
    /**
     * Two-step walk animation index, toggling between 0 and 1 on each frame the ant moves.
     */
    public int animStep = 0;
    /**
     * Tumble animation counter, 0 to 15.
     */
    public int tumbleFrame = 0;
    /**
     * Set once the rising pest reaches y 60 and turns to its landed, catching phase; it stays set
     * until the pest resets.
     */
    public int landedFlag = 0;
    /**
     * 1 after an upward scroll and 2 after a downward one; it chooses which recycle test runs.
     */
    public int scrollDir = 1;
    /**
     * Carry movement used while the pest holds the ant: 0 to 3, drawn again at random every four
     * frames.
     */
    public int bombType = 0;
    /**
     * Frames the ant has been carried; at 60 the pest lets go.
     */
    public int bombTimer = 0;
    /**
     * Set when a carry ends; the pest then flies up and off and all its fields are reset.
     */
    public int bombDone = 0;
    /**
     * Side the carry started on: 1 when cameraX <= 60, 2 otherwise, and 0 when no carry is
     * running.
     */
    public int bombSide = 0;
    /**
     * quakeActive runs a 60-frame earthquake and quakeFrame counts it. quakeHold, once set, keeps
     * the ant on the stalk for the rest of that quake.
     */
    public int quakeActive = 0;
    public int quakeFrame = 0;
    public int quakeHold = 0;
    /**
     * Width of the clip that reveals the selected menu label; it grows 7 pixels per paint and
     * restarts at 0 on each change of selection.
     */
    public int textReveal = 0;
    /**
     * Side-pass raven heading: 1 moving left, 2 moving right.
     */
    public int ravenDir = 1;
    /**
     * Set on every third climbed segment to place a golden berry, and cleared when that berry is
     * collected.
     */
    public int berryBonusActive = 0;
    /**
     * Set for 200 frames by the golden berry: the ant climbs twice as fast and key 0 shoots.
     */
    public int powerUpActive = 0;
    /**
     * Red berries collected since the last parachute was earned; 15 give one parachute.
     */
    public int berryCount = 0;
    public int parachuteCount = 0;
    /**
     * 1 while a parachute is open: the fall is half as fast and LEFT and RIGHT nudge the ant.
     */
    public int parachuteOpen = 0;
    /**
     * Quake chance divisor: roughly one frame in spawnRate starts a quake. The recycle code keeps
     * it between 50 and 200.
     */
    public int spawnRate = 200;
    /**
     * Set by FIRE once energy is 0; the next paint hands over to the submit prompt.
     */
    public int gameOverPending = 0;
    /**
     * Side the current raven was placed on: 1 for cameraX <= 60, 2 otherwise, 0 when there is
     * none.
     */
    public int ravenSide = 0;
    /**
     * 1 while a direction key is held, or while a jump has reached the scroll line; keyReleased
     * and the end of a jump clear it.
     */
    public int antMoving = 0;
    /**
     * Steering flags held during a jump, each moving the ant 5 pixels per frame.
     */
    public int moveRightHeld = 0;
    public int moveLeftHeld = 0;
    /**
     * jumpTime counts the 25 frames of a jump, which FIRE starts on a platform.
     */
    public int jumpTime = 0;
    public int jumping = 0;
    /**
     * birdActive 1 or 2 both mean the birds are shown; birdType 0 to 2 picks the bird images and
     * how many points a bounce gives.
     */
    public int birdActive = 0;
    public int birdType = 0;
    public int birdDir = 1;
    /**
     * Random number drawn on each frame while no raven is up. 0 launches a raven that flies down
     * from the top, and 30 launches one that patrols sideways. It is set to -1 when a raven
     * leaves.
     */
    public int ravenDelay = 0;
    public int ravenType = 0;
    /**
     * Eight-frame raven cycle: frames 0 to 3 plain, 4 to 7 breathing fire.
     */
    public int animFrame = 0;
    /**
     * hurtFlag marks a hit that keeps the ant falling for 40 frames, counted by hurtTimer.
     */
    public int hurtTimer = 0;
    public int hurtFlag = 0;
    /**
     * 1 while the top-down raven is on screen.
     */
    public int ravenFlying = 0;
    /**
     * 1 from the moment the pest is triggered until it catches the ant or leaves.
     */
    public int bombPending = 0;
    /**
     * Four-frame pest animation counter, shared by every pest phase.
     */
    public int bombFrame = 0;
    /**
     * Random draw of 0 to 99 while the pest may appear; 0 triggers it, and -1 means idle.
     */
    public int bombCountdown = -1;
    /**
     * Counts the wobbles of the landed pest up to 5; at 5 the pest starts to rise and leave.
     */
    public int bombShake = 0;
    /**
     * Recycle decision for this frame: 1 or 2 move a segment up while climbing, 3 or 4 move one
     * down while falling, and 0 means none.
     */
    public int shiftType = 0;
    /**
     * 1 while the pest is carrying the ant.
     */
    public int caught = 0;
    /**
     * Alternates the quake shake between plus and minus, so each pair of frames returns the scene
     * to where it was.
     */
    public int stepDir = 1;
    /**
     * Set when a segment is climbed past, or by a key-7 drop from above 421. The next landing at
     * ground level then costs 30 energy and clears it, and an open parachute clears it as well.
     */
    public int climbed = 0;
    /**
     * Energy from 0 to 60, drawn as a bar one pixel per unit; the game ends when it reaches 0.
     */
    public int energy = 60;
    public int climbSpeed = 6;
    /**
     * 1 while the sideways-patrolling raven is up.
     */
    public int ravenRight = 0;
    /**
     * Count of climbed segments, starting at 1; each multiple of 3 places a golden berry.
     */
    public int treeCounter = 1;
    /**
     * World position of the golden berry, set 20 pixels above the top of the screen when it is
     * placed.
     */
    public int berryBonusX = 0;
    public int berryBonusY = 0;
    /**
     * Key 0 during a power-up sets shootRequested; shootFrame counts the four flame frames.
     */
    public int shootRequested = 0;
    public int shootFrame = 0;
    /**
     * 1 after the raven is hit by the ant's fire: it then drops 12 pixels per frame, and the
     * patrolling raven can no longer burn the ant.
     */
    public int ravenDiving = 0;
    /**
     * Frames since the power-up started; at 200 the power-up ends.
     */
    public int bonusTimer = 0;
    /**
     * Range of the ravenDelay draws; smaller values launch ravens more often. The recycle code
     * keeps it between 32 and 60.
     */
    public int ravenRange = 60;
    /**
     * Stays set after the first parachute opening until resetGame clears it.
     */
    public int deployArmed = 0;
    public Random random;
    /**
     * True when the ant's box touches any stalk piece this frame. It decides whether the ant
     * climbs or falls; a carry forces it true and a hurt period forces it false.
     */
    public boolean hitThisFrame = false;
    /**
     * Scenery layout. Each X/Y array has an Alt twin that holds the same items one segment (421)
     * away, so two segments are in place, and each item is also drawn 170 pixels to the left for
     * the second side. The twins start equal and separate at the first recycle.
     */
    int[] mountainX = {17, 25, 66, 15, 32, 42, 55, 87, 72, 80, 58};
    int[] mountainY = {113, 106, 113, 120, 115, 121, 120, -204, -200, -209, -111};
    int[] mountainXAlt = {17, 25, 66, 15, 32, 42, 55, 87, 72, 80, 58};
    int[] mountainYAlt = {113, 106, 113, 120, 115, 121, 120, -204, -200, -209, -111};
    /**
     * Hills 0 to 3 and mountains 0 to 6 sit at ground level: recycling skips them, and their
     * second copies are drawn 100 pixels to the left instead of 170.
     */
    int[] hillX = {52, 80, 84, 104, 86, 98, 84, 95};
    int[] hillY = {109, 107, 117, 110, 41, 46, -87, -293};
    int[] hillXAlt = {52, 80, 84, 104, 86, 98, 84, 95};
    int[] hillYAlt = {109, 107, 117, 110, 41, 46, -87, -293};
    int[] leaf1X = {101, 86, 83};
    int[] leaf1Y = {-4, -219, -381};
    int[] leaf1XAlt = {101, 86, 83};
    int[] leaf1YAlt = {-4, -219, -381};
    int[] leaf2X = {42, 36, 51};
    int[] leaf2Y = {-57, -339, -419};
    int[] leaf2XAlt = {42, 36, 51};
    int[] leaf2YAlt = {-57, -339, -419};
    int[] leaf3X = {101, 39, 110};
    int[] leaf3Y = {-61, -141, -308};
    int[] leaf3XAlt = {101, 39, 110};
    int[] leaf3YAlt = {-61, -141, -308};
    int[] platformX = {40, 94, 45};
    int[] platformY = {-52, -147, -260};
    int[] platformXAlt = {40, 94, 45};
    int[] platformYAlt = {-52, -147, -260};
    int[] summitX = {97};
    int[] summitY = {-36};
    int[] summitXAlt = {97};
    int[] summitYAlt = {-36};
    /**
     * Stones form the stalk itself, and the ant climbs while it touches them. Stone 6 and stone 1
     * are the ones tested to decide when a segment has left the screen.
     */
    int[] stoneX = {64, 61, 61, 63, 63, 68, 63, 60};
    int[] stoneY = {-421, -367, -311, -278, -226, -177, -129, -80};
    int[] stoneXAlt = {64, 61, 61, 63, 63, 68, 63, 60};
    int[] stoneYAlt = {-421, -367, -311, -278, -226, -177, -129, -80};
    int[] cloudX = {65, 59, 101, 91, 48};
    int[] cloudY = {-13, -95, -188, -271, -377};
    int[] cloudXAlt = {65, 59, 101, 91, 48};
    int[] cloudYAlt = {-13, -95, -188, -271, -377};
    /**
     * Two birds, one for each segment twin; each recycle sets one bird's y 421 away from the
     * other's.
     */
    int bird1X;
    int bird2X;
    int bird1Y = -122;
    int bird2Y = 300;
    int ravenX;
    int ravenY;
    int bombX;
    int bombY;
    /**
     * Berries: entries 5 to 9 are entries 0 to 4 moved 170 to the left, for the second side. The
     * Alt twins start at y -3000, out of reach, until the first recycle places them.
     */
    int[] berryX;
    int[] berryY;
    int[] berryXAlt;
    int[] berryYAlt;
    /**
     * 1 while the berry at that index can still be picked; recycling a twin sets all of its flags
     * back to 1.
     */
    int[] berryActive;
    int[] berryAltActive;

    {
        // Start positions: the birds off the left edge, the raven parked off screen, and the pest
        // below the screen at y 150, the same value it gets after each run.
        bird1X = -10;
        bird2X = -10;
        ravenX = -300;
        ravenY = -20;
        bombX = 40;
        bombY = 150;
        berryX = new int[]{90, 25, 98, 38, 102, -80, -145, -72, -132, -68};
        berryY = new int[]{-64, -125, -181, -322, -416, -64, -125, -181, -322, -416};
        berryXAlt = new int[]{90, 25, 98, 38, 102, -80, -145, -72, -132, -68};
        berryYAlt = new int[]{-3000, -3000, -3000, -3000, -3000, -3000, -3000, -3000, -3000, -3000};
        berryActive = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        berryAltActive = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    }

    /**
     * Builds both canvases and takes the Display; the timer that drives them is started later, in
     * startApp.
     */
    public Antics_N40() {
        TimerTask timerTask = new TimerTask() {

            public final void run() {
                if (screenState == 20) {
                    gameCanvas.refresh();
                } else if (screenState == 11) {
                    submitForm.tick();
                } else if (screenState == 12) {
                    scoreForm.tick();
                } else {
                    menuCanvas.refresh();
                }

            }
        };
        Timer timer = new Timer();
        System.out.println(soundOn);
        // MenuCanvas is built first, and its initializer stores the screen size that GameCanvas
        // uses when it paints.
        menuCanvas = new MenuCanvas();
        gameCanvas = new GameCanvas();
        display = Display.getDisplay(this);
    }

    /**
     * Full-screen canvas for every non-game state. paint draws the screen for the current
     * screenState, keyPressed moves selections and scroll positions, and selectItem changes
     * screen. The timer repaints it every 40 ms while it is current.
     */
    final class MenuCanvas extends FullCanvas {

        /**
         * Outer instance, set in the initializer at the end of this class.
         */
        private final Antics_N40 game;

        /**
         * Redrawn on every tick, so counters such as frameCounter and textReveal move on once per
         * paint. Anchor 17 is TOP|HCENTER, 20 is TOP|LEFT and 24 is TOP|RIGHT.
         */
        public final void paint(Graphics graphics) {
            DirectGraphics directgraphics = DirectUtils.getDirectGraphics(graphics);
            switch (screenState) {
                case 0:
                    // Splash: the bar is frameCounter * 5 pixels wide, so after 21 paints it is
                    // 105 pixels and fills the 105-pixel outline; the intro screen and its tune
                    // then start.
                    frameCounter++;
                    graphics.setColor(255, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(12, 118, frameCounter * 5, 5);
                    graphics.setColor(255, 180, 0);
                    graphics.drawRect(12, 118, 105, 5);
                    graphics.setColor(0xffffff);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("Brought to you by", screenWidth / 2, 30, 17);
                    graphics.drawString("Pocketplay", screenWidth / 2, 45, 17);
                    if (frameCounter > 20) {
                        screenState = 1;
                        frameCounter = 0;
                        introSound.play(1);
                    }
                    break;

                case 1:
                    frameCounter++;
                    graphics.drawImage(game.introImage, 0, 0, 20);
                    // Blink: the prompt is hidden when the counter is a multiple of 5. The counter
                    // runs 1 to 11 and restarts at 0 after it is drawn, so the prompt is hidden on
                    // the 5th and 10th of every 11 frames.
                    if (frameCounter % 5 != 0) {
                        graphics.setColor(0xffffff);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.drawString("Press 5", screenWidth / 2, screenHeight - 15, 17);
                    }
                    if (frameCounter > 10) {
                        frameCounter = 0;
                    }
                    break;

                case 2:
                    graphics.drawImage(game.introImage, 0, 0, 20);
                    graphics.setColor(0xffffff);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    // Relabels the first item from the game flags: CONTINUE2PLAY while a game is
                    // live, PLAY AGAIN after a game over.
                    if (continueFlag == 1 && gameOverFlag == 0) {
                        menuItems[0] = "CONTINUE2PLAY";
                    }
                    if (gameOverFlag == 1 && continueFlag == 0) {
                        menuItems[0] = "PLAY AGAIN";
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, screenHeight - 15, screenWidth, 15);
                    // Only the selected item is drawn, between the two arrows in the bar at the
                    // bottom.
                    for (int i = 0; i < menuItems.length; i++) {
                        if (i == menuSelection) {

                            graphics.setColor(255, 0, 0);
                            graphics.drawImage(game.leftArrowImage, 10, screenHeight - 12, 17);
                            graphics.drawImage(game.rightArrowImage, screenWidth - 10, screenHeight - 12, 17);
                            // The clip starts 10 pixels in and is textReveal wide, so the label
                            // appears from left to right.
                            graphics.setClip(10, screenHeight - 12, textReveal, 10);
                            graphics.drawString(menuItems[menuSelection], screenWidth / 2, screenHeight - 12, 17);
                            // On a 128-pixel-wide screen the width steps 0, 7, 14 and so on to
                            // 119, and stops once it is 118 or more, after 17 paints.
                            if (textReveal < screenWidth - 10) {
                                textReveal += 7;
                            }
                        }
                    }

                    break;

                case 3:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xffffff);
                    // The red up and down markers appear only when there is more text in that
                    // direction; fillTriangle takes an ARGB colour.
                    if (storyScroll != 0) {
                        directgraphics.fillTriangle((screenWidth / 2) - 2, 28, (screenWidth / 2) + 2, 28, (screenWidth / 2), 22, 0xffff0000);
                    }
                    if (storyScroll != storyLines.length - 1) {
                        directgraphics.fillTriangle((screenWidth / 2) - 2, screenHeight - 16, (screenWidth / 2) + 2, screenHeight - 16, (screenWidth / 2), screenHeight - 10, 0xffff0000);
                    }
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    graphics.drawString("Game2play", screenWidth / 2, 5, 17);
                    // A 70-pixel window from y 35 holds seven 10-pixel lines; later lines are
                    // drawn but clipped. The clip is then restored for the rest of the paint.
                    graphics.setClip(0, 35, screenWidth, 70);
                    for (int i = storyScroll; i < storyLines.length; i++) {
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        graphics.drawString(storyLines[i], 2, 35 + (i - storyScroll) * 10, 20);
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    break;

                case 4:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xffffff);
                    if (howToScroll != 0) {
                        directgraphics.fillTriangle((screenWidth / 2) - 2, 28, (screenWidth / 2) + 2, 28, (screenWidth / 2), 22, 0xffff0000);
                    }
                    if (howToScroll != howToLines.length - 1) {
                        directgraphics.fillTriangle((screenWidth / 2) - 2, screenHeight - 16, (screenWidth / 2) + 2, screenHeight - 16, (screenWidth / 2), screenHeight - 10, 0xffff0000);
                    }
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    graphics.drawString("How2play", screenWidth / 2, 5, 17);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setClip(0, 35, screenWidth, 70);
                    for (int i = howToScroll; i < howToLines.length; i++) {
                        graphics.drawString(howToLines[i], 2, 35 + (i - howToScroll) * 10, 20);
                    }

                    break;

                case 6:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xffffff);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    graphics.drawString("Top Score", screenWidth / 2, 5, 17);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // Stops at length - 1, so the five ranked slots are listed and slot 5 is not.
                    for (int i = 0; i < scoreValues.length - 1; i++) {
                        graphics.drawString(scoreNames[i], 12, i * 10 + 40, 20);
                        graphics.drawString(String.valueOf(scoreValues[i]), 80, i * 10 + 40, 20);
                    }

                    break;

                // Notice shown before the online table: the left soft key or FIRE opens the table,
                // and the right soft key goes back.
                case 7:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xffffff);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    graphics.drawString("Hall of Fame", getWidth() / 2, 4, 17);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.drawString("Top 10 Scores", screenWidth / 2, 19, 17);
                    graphics.drawString("Downloading data may", screenWidth / 2, 31, 17);
                    graphics.drawString("take some time.", screenWidth / 2, 43, 17);
                    graphics.drawString("Note: This ", screenWidth / 2, 55, 17);
                    graphics.drawString("function is ", screenWidth / 2, 67, 17);
                    graphics.drawString("available only with ", screenWidth / 2, 79, 17);
                    graphics.drawString("compatible handsets ", screenWidth / 2, 91, 17);
                    graphics.drawString("& operator networks", screenWidth / 2, 103, 17);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    // Anchor 24 right-aligns Back at the right edge, and Continue is left-aligned
                    // at the left edge.
                    graphics.drawString("Back", getWidth() - 2, getHeight() - 12, 24);
                    graphics.drawString("Continue", 2, getHeight() - 12, 20);

                    break;

                case 8:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xffffff);
                    graphics.drawString("About", screenWidth / 2, 5, 17);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    for (int i = 0; i < aboutLines.length; i++) {
                        graphics.drawString(aboutLines[i], 2, 30 + i * 10, 20);
                    }

                    break;

                case 9:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0xffffff);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.drawString("Download more games at", screenWidth / 2, 20, 17);
                    graphics.drawString("http://games.", screenWidth / 2, 32, 17);
                    graphics.drawString("pocketplay.example", screenWidth / 2, 44, 17);
                    graphics.drawString("or ", screenWidth / 2, 56, 17);
                    graphics.drawString("go to http://wap.", screenWidth / 2, 68, 17);
                    graphics.drawString("pocketplay.example on", screenWidth / 2, 80, 17);
                    graphics.drawString("your phone browser", screenWidth / 2, 92, 17);
                    graphics.drawString("to download games ", screenWidth / 2, 104, 17);
                    graphics.drawString("immediately", screenWidth / 2, 116, 17);

                    break;

                // Game-over prompt. The left soft key (Yes) or FIRE leads to name entry and
                // upload; the right soft key (No) only records a local high score.
                case 13:
                    graphics.setColor(96, 155, 243);
                    graphics.fillRect(0, 0, getWidth(), getHeight());
                    graphics.setColor(0, 0, 128);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.drawString("Wanna compete with ", screenWidth / 2, 12, 17);
                    graphics.drawString("other gamers? Submit ", screenWidth / 2, 24, 17);
                    graphics.drawString("your score now...", screenWidth / 2, 36, 17);
                    graphics.drawString("This functionality is", screenWidth / 2, 48, 17);
                    graphics.drawString("available  only with", screenWidth / 2, 60, 17);
                    graphics.drawString("compatible handsets &", screenWidth / 2, 72, 17);
                    graphics.drawString("operator networks.", screenWidth / 2, 84, 17);
                    graphics.drawString("Yes", 5, getHeight() - 10, 20);
                    graphics.drawString("No", getWidth() - 15, getHeight() - 10, 20);

                    break;
                case 15:   // Continue Screen
                    // Reached from the game with its sprites loaded. They are set to null before
                    // the intro image is created, and the intro image is only loaded when it is
                    // missing.
                    if (game.introImage == null) {
                        try {
                            game.mountain2Image = null;
                            game.mountainImage = null;
                            game.whiteMountainImage = null;
                            game.smallDistantImage = null;
                            game.stoneImage = null;
                            game.leaf1Image = null;
                            game.leaf2Image = null;
                            game.leaf3Image = null;
                            game.platformImage = null;
                            game.cloudImage = null;
                            game.skyImage = null;
                            game.antImage1 = null;
                            game.antImage2 = null;
                            game.antImage3 = null;
                            game.antImage4 = null;
                            game.antImage5 = null;
                            game.chakkarImage = null;
                            game.birdImage1 = null;
                            game.birdImage2 = null;
                            game.birdImage3 = null;
                            game.birdImage4 = null;
                            game.birdImage5 = null;
                            game.birdImage6 = null;
                            game.ravenImage = null;
                            game.ravenFireImage = null;
                            game.ravenImage2 = null;
                            game.ravenFireImage2 = null;
                            game.flameImage1 = null;
                            game.flameImage2 = null;
                            game.flameImage3 = null;
                            game.flameImage4 = null;
                            game.berryImage = null;
                            game.berryBonusImage = null;
                            game.introImage = Image.createImage("/intro.png");
                        } catch (Exception exception) {
                            System.out.println("caught in main");
                        }
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(game.introImage, 0, 0, 20);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, screenHeight - 15, screenWidth, 15);
                    graphics.setColor(255, 0, 0);
                    graphics.drawImage(game.leftArrowImage, 10, screenHeight - 12, 17);
                    graphics.drawImage(game.rightArrowImage, screenWidth - 10, screenHeight - 12, 17);
                    for (int i = 0; i < continueItems.length; i++) {
                        if (i == continueSelection) {
                            graphics.setColor(255, 0, 0);
                            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            graphics.setClip(10, screenHeight - 12, textReveal, 10);
                            graphics.drawString(continueItems[i], screenWidth / 2, screenHeight - 12, 17);
                            if (textReveal < screenWidth - 10) {
                                textReveal += 7;
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Called by the timer task; repaint only asks for a paint, which runs later.
         */
        public final void refresh() {
            repaint();
        }

        /**
         * Arrow keys and FIRE are read through getGameAction. The soft keys are matched by their
         * raw codes in the default branch: -6 for the left one and -7 for the right one, in line
         * with the labels drawn on screens 7 and 13.
         */
        public final void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                case UP:
                    // UP and DOWN scroll the story or how-to text one line at a time, clamped to
                    // the first and last line.
                    if (screenState == 3) {
                        if (storyScroll > 0) {
                            storyScroll--;
                        }
                    } else if (screenState == 4 && howToScroll > 0) {
                        howToScroll--;
                    }
                    break;
                case LEFT:
                    // LEFT and RIGHT step the selection with wrap-around and restart the label
                    // reveal.
                    if (screenState == 2) {
                        textReveal = 0;
                        menuSelection--;
                        if (menuSelection < 0) {
                            menuSelection = menuItems.length - 1;
                        }
                    } else if (screenState == 15) {
                        textReveal = 0;
                        continueSelection--;
                        if (continueSelection < 0) {
                            continueSelection = continueItems.length - 1;
                        }
                    }
                    break;
                case RIGHT:
                    if (screenState == 2) {
                        textReveal = 0;
                        menuSelection++;
                        if (menuSelection > menuItems.length - 1) {
                            menuSelection = 0;
                        }
                    } else if (screenState == 15) {
                        textReveal = 0;
                        continueSelection++;
                        if (continueSelection > continueItems.length - 1) {
                            continueSelection = 0;
                        }
                    }
                    break;
                case DOWN:
                    if (screenState == 3) {
                        if (storyScroll < storyLines.length - 1) {
                            storyScroll++;
                        }
                    } else if (screenState == 4 && howToScroll < howToLines.length - 1) {
                        howToScroll++;
                    }
                    break;
                case FIRE:
                    // FIRE on screen 7 opens the online table. The form's state 1 makes its tick
                    // show a wait message and start the fetch a few ticks later.
                    if (screenState == 7 || screenState == 13) {
                        if (screenState == 7) {
                            scoreForm = new ScoreBoardForm();
                            screenState = 12;
                            scoreForm.state = 1;
                            display.setCurrent(scoreForm);
                        } else if (screenState == 13) {
                            // Yes by FIRE goes the left soft key's way, which brings back the intro image.
                            keyPressed(-6);
                        }
                    } else {
                        selectItem();
                    }
                    break;

                default:
                    // -6 is the left soft key: Continue on screen 7, Yes on screen 13, and on
                    // other screens the same action as FIRE.
                    if (keyCode == -6) {
                        if (screenState == 7 || screenState == 13) {
                            if (screenState == 7) {
                                scoreForm = new ScoreBoardForm();
                                screenState = 12;
                                scoreForm.state = 1;
                                display.setCurrent(scoreForm);
                            } else if (screenState == 13) {
                                // Yes: the game sprites are swapped for the intro image, then a
                                // name is asked for. fromGameOver makes the name form go on to the
                                // upload form.
                                try {
                                    game.mountain2Image = null;
                                    game.mountainImage = null;
                                    game.whiteMountainImage = null;
                                    game.smallDistantImage = null;
                                    game.stoneImage = null;
                                    game.leaf1Image = null;
                                    game.leaf2Image = null;
                                    game.leaf3Image = null;
                                    game.platformImage = null;
                                    game.cloudImage = null;
                                    game.skyImage = null;
                                    game.antImage1 = null;
                                    game.antImage2 = null;
                                    game.antImage3 = null;
                                    game.antImage4 = null;
                                    game.antImage5 = null;
                                    game.chakkarImage = null;
                                    game.birdImage1 = null;
                                    game.birdImage2 = null;
                                    game.birdImage3 = null;
                                    game.birdImage4 = null;
                                    game.birdImage5 = null;
                                    game.birdImage6 = null;
                                    game.ravenImage = null;
                                    game.ravenFireImage = null;
                                    game.ravenImage2 = null;
                                    game.ravenFireImage2 = null;
                                    game.flameImage1 = null;
                                    game.flameImage2 = null;
                                    game.flameImage3 = null;
                                    game.flameImage4 = null;
                                    game.berryImage = null;
                                    game.berryBonusImage = null;

                                    game.introImage = Image.createImage("/intro.png");
                                } catch (Exception exception) {
                                    System.out.println("caught in main");
                                }
                                fromGameOver = true;
                                nameForm = new NameEntryForm();
                                display.setCurrent(nameForm);
                            }
                        } else {
                            selectItem();
                        }
                    } else if (keyCode == -7) {
                        if (screenState == 7) {
                            screenState = 2;
                        } else if (screenState == 13) {
                            try {
                                game.mountain2Image = null;
                                game.mountainImage = null;
                                game.whiteMountainImage = null;
                                game.smallDistantImage = null;
                                game.stoneImage = null;
                                game.leaf1Image = null;
                                game.leaf2Image = null;
                                game.leaf3Image = null;
                                game.platformImage = null;
                                game.cloudImage = null;
                                game.skyImage = null;
                                game.antImage1 = null;
                                game.antImage2 = null;
                                game.antImage3 = null;
                                game.antImage4 = null;
                                game.antImage5 = null;
                                game.chakkarImage = null;
                                game.birdImage1 = null;
                                game.birdImage2 = null;
                                game.birdImage3 = null;
                                game.birdImage4 = null;
                                game.birdImage5 = null;
                                game.birdImage6 = null;
                                game.ravenImage = null;
                                game.ravenFireImage = null;
                                game.ravenImage2 = null;
                                game.ravenFireImage2 = null;
                                game.flameImage1 = null;
                                game.flameImage2 = null;
                                game.flameImage3 = null;
                                game.flameImage4 = null;
                                game.berryImage = null;
                                game.berryBonusImage = null;

                                game.introImage = Image.createImage("/intro.png");
                            } catch (Exception exception) {
                                System.out.println("caught in main");
                            }
                            // No: the score goes into slot 5, and the name form opens only if the
                            // score beats one of the five ranked scores; an equal score does not
                            // count. Example: with 50, 40, 30, 20, 10 ranked, a score of 15 beats
                            // 10 and asks for a name, while a score of 10 goes straight to the
                            // menu.
                            fromGameOver = false;
                            scoreValues[5] = score;
                            if (scoreValues[5] > scoreValues[0] || scoreValues[5] > scoreValues[1] || scoreValues[5] > scoreValues[2] || scoreValues[5] > scoreValues[3] || scoreValues[5] > scoreValues[4]) {
                                nameForm = new NameEntryForm();
                                display.setCurrent(nameForm);
                            } else {
                                screenState = 2;
                            }
                        }
                    }
                    break;
            }

        }

        /**
         * Acts on FIRE or the left soft key for the current screen: it leaves the intro, carries
         * out a main or continue menu choice, or closes a text screen.
         */
        public final void selectItem() {
            if (screenState == 1) {
                screenState = 2;
            } else if (screenState == 2) {
                // Start or resume. The intro tune is stopped and the menu image and the pest and
                // parachute sprites are dropped; the game reloads the pest and parachute sprites
                // above altitude 350. The game is reset only after a game over, and the game
                // sprites are loaded before the canvas is shown.
                if (menuSelection == 0) {

                    introSound.stop();

                    introImage = null;
                    pestImage1 = null;
                    pestImage2 = null;
                    pestImage3 = null;
                    pestImage4 = null;
                    pestImage5 = null;
                    pestImage6 = null;
                    parachuteDropImage = null;

                    screenState = 20;

                    // On the first start gameOverFlag is 0, so the field defaults are the starting
                    // state.
                    if (gameOverFlag == 1) {
                        resetGame();
                        gameOverFlag = 0;
                    }
                    loadImages();
                    display.setCurrent(gameCanvas);

                } else if (menuSelection == 3) {
                    // The labels are string literals, which Java interns, so this reference test
                    // matches when the ON literal is stored in the slot.
                    menuItems[3] = menuItems[3] == "SOUND(ON)" ? "SOUND(OFF)" : "SOUND(ON)";
                    soundOn = !soundOn;
                    screenState = 2;
                } else if (menuSelection == menuItems.length - 1) {
                    // The last item ends the app through notifyDestroyed, which does not call
                    // destroyApp.
                    notifyDestroyed();
                } else {
                    // The other items map to their screens: 1 to 3, 2 to 4, 4 to 6, 5 to 7, 6 to 8
                    // and 7 to 9.
                    screenState = menuSelection + 2;
                }
            } else if (screenState == 15) {
                // Resume: reloads the game sprites that the continue screen dropped. Game state
                // was kept, so play goes on where it stopped.
                if (continueSelection == 0) {
                    try {
                        introImage = null;
                        mountain2Image = Image.createImage("/ym2.png");
                        mountainImage = Image.createImage("/ym.png");
                        whiteMountainImage = Image.createImage("/wm.png");
                        // The distant ground image is needed only low down; once the pest sprites
                        // are loaded it stays null, as the game drops it above 350.
                        if (altitude < 350) {
                            if (pestImage1 == null) {
                                smallDistantImage = Image.createImage("/sd.png");
                            }
                        }
                        stoneImage = Image.createImage("/s.png");
                        leaf1Image = Image.createImage("/l1.png");
                        leaf2Image = Image.createImage("/l2.png");
                        leaf3Image = Image.createImage("/l3.png");
                        platformImage = Image.createImage("/rm.png");
                        cloudImage = Image.createImage("/1.png");
                        skyImage = Image.createImage("/sky.png");
                        antImage1 = Image.createImage("/ba5.png");
                        antImage2 = Image.createImage("/ba8.png");
                        antImage3 = Image.createImage("/ba6.png");
                        antImage4 = Image.createImage("/ba9.png");
                        antImage5 = Image.createImage("/ba3.png");
                        chakkarImage = Image.createImage("/chakkar.png");
                        birdImage1 = Image.createImage("/c1.png");
                        birdImage2 = Image.createImage("/c11.png");
                        birdImage3 = Image.createImage("/c2.png");
                        birdImage4 = Image.createImage("/c22.png");
                        birdImage5 = Image.createImage("/c3.png");
                        birdImage6 = Image.createImage("/c33.png");
                        ravenImage = Image.createImage("/ra1.png");
                        ravenFireImage = Image.createImage("/rafire.png");
                        ravenImage2 = Image.createImage("/ra11.png");
                        ravenFireImage2 = Image.createImage("/rafire1.png");
                        flameImage1 = Image.createImage("/fire1.png");
                        flameImage2 = Image.createImage("/fire2.png");
                        flameImage3 = Image.createImage("/fire11.png");
                        flameImage4 = Image.createImage("/fire22.png");
                        berryImage = Image.createImage("/berry.png");
                        berryBonusImage = Image.createImage("/berry1.png");
                    } catch (Exception exception) {
                        System.out.println("caught in main");
                    }
                    screenState = 20;
                    display.setCurrent(gameCanvas);
                } else if (continueSelection == 1) {
                    // New game: the game is reset and marked live, and the sprites are reloaded as
                    // on a fresh start; resetGame also sets screenState to 20.
                    resetGame();
                    gameOverFlag = 0;
                    continueFlag = 1;
                    introImage = null;
                    pestImage1 = null;
                    pestImage2 = null;
                    pestImage3 = null;
                    pestImage4 = null;
                    pestImage5 = null;
                    pestImage6 = null;
                    parachuteDropImage = null;
                    loadImages();

                    display.setCurrent(gameCanvas);
                } else if (continueSelection == 2) {
                    screenState = 2;
                } else if (continueSelection == 3) {
                    notifyDestroyed();
                }
            } else if (screenState == 3 || screenState == 4 || screenState == 6 || screenState == 8 || screenState == 9) {
                screenState = 2;
                storyScroll = 0;
                howToScroll = 0;
            }
        }

        /**
         * Restores the player, camera, sky, score, energy, parachute and berry counts and the
         * difficulty values to their starting values. Scenery positions, berry flags, enemy state
         * and treeCounter keep the values they had.
         */
        public final void resetGame() {
            deployArmed = 0;
            climbed = 0;
            score = 0;
            energy = 60;
            altitude = 0;
            cameraX = 0;
            skyY1 = -64;
            skyY2 = 0;
            skyY3 = 64;
            antX = 100;
            antY = 100;
            antMode = 1;
            powerUpActive = 0;
            antMoving = 0;
            ravenRange = 60;
            spawnRate = 200;
            score = 0;
            parachuteCount = 0;
            berryCount = 0;
            gameOverPending = 0;
            screenState = 20;
            pauseState = 0;
            paused = false;
        }

        {
            game = Antics_N40.this;
            try {
                introImage = Image.createImage("/intro.png");
                Image.createImage("/aup.png");
                Image.createImage("/adown.png");
                leftArrowImage = Image.createImage("/aleft.png");
                rightArrowImage = Image.createImage("/aright.png");
            } catch (Exception exception) {
                System.out.println("exception caught");
            }
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
    }

    /**
     * Game screen. Each paint advances the game by one frame and draws it, in this order: scenery
     * recycling, drawing, stalk contact, berries, birds, quakes, ravens, the pest, the power-up
     * and parachute, then scrolling and the HUD. The keys mostly set flags that the next paint
     * acts on.
     */
    final class GameCanvas extends FullCanvas {

        {
            // One Random serves every chance in the game. nextInt can be negative, so each draw is
            // taken modulo n and passed through Math.abs, giving 0 to n - 1.
            random = new Random();
        }

        public void paint(Graphics g) {
            if (!paused) {
                // With no energy left, only the HUD and the GAME OVER text are drawn, and the
                // world stops updating.
                if (energy > 0) {
                    // Each live frame marks the game as one that can be continued from the menu.
                    continueFlag = 1;
                    gameOverFlag = 0;

                    DirectGraphics graphics = DirectUtils.getDirectGraphics(g);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    // Runs once per climb past 350, since the null test stops it from repeating;
                    // it frees the distant image before loading the pest and parachute sprites.
                    // Load failures are ignored and leave those fields null, and the parachute is
                    // not drawn while its image is null.
                    if (altitude > 350 && smallDistantImage != null) {
                        smallDistantImage = null;
                        try {
                            pestImage1 = Image.createImage("/b1.png");
                            pestImage2 = Image.createImage("/b11.png");
                            pestImage3 = Image.createImage("/b2.png");
                            pestImage4 = Image.createImage("/b22.png");
                            pestImage5 = Image.createImage("/b3.png");
                            pestImage6 = Image.createImage("/b33.png");
                            parachuteDropImage = Image.createImage("/parachute.png");
                        } catch (Exception exception) {
                        }
                    }

                    // Cleared on each frame and set again by the contact tests below.
                    hitThisFrame = false;
                    // Recycle test. When climbing and both copies of stone 6 are below the
                    // 128-pixel screen, the higher copy stays and the other moves above it. When
                    // falling and both copies of stone 1 are above the top, the lower copy stays
                    // and the other moves below it. Example: both copies start at y -129; at
                    // altitude 258 they are drawn at y 129, so shiftType becomes 1.
                    if (scrollDir == 1) {
                        if (stoneY[6] + altitude > 128 && stoneYAlt[6] + altitude > 128 && stoneY[6] <= stoneYAlt[6]) {
                            shiftType = 1;
                        } else if (stoneY[6] + altitude > 128 && stoneYAlt[6] + altitude > 128 && stoneYAlt[6] <= stoneY[6]) {
                            shiftType = 2;
                        }
                    } else if (scrollDir == 2) {
                        if (stoneY[1] + altitude < 0 && stoneYAlt[1] + altitude < 0 && stoneY[1] >= stoneYAlt[1]) {
                            shiftType = 3;
                        } else if (stoneY[1] + altitude < 0 && stoneYAlt[1] + altitude < 0 && stoneY[1] <= stoneYAlt[1]) {
                            shiftType = 4;
                        }
                    }
                    // move the scenery segment that left the screen to the other end of the stalk
                    if (scrollDir == 1) {

                        // Type 1 rebuilds the Alt twin 421 above the main set, and type 2 rebuilds
                        // the main set 421 above the Alt twin. Ground items stay where they are,
                        // and the moved berries can be picked again.
                        if (shiftType == 1) {
                            for (int i = 0; i < stoneX.length; i++) {
                                stoneXAlt[i] = stoneX[i];
                                stoneYAlt[i] = stoneY[i] - 421;
                            }
                            for (int i = 0; i < cloudX.length; i++) {
                                cloudYAlt[i] = cloudY[i] - 421;
                            }
                            for (int i = 0; i < hillX.length; i++) {
                                if (i > 3) {
                                    hillYAlt[i] = hillY[i] - 421;
                                }
                            }
                            for (int i = 0; i < mountainX.length; i++) {
                                if (i > 6) {
                                    mountainYAlt[i] = mountainY[i] - 421;
                                }
                            }
                            for (int i = 0; i < platformX.length; i++) {
                                platformYAlt[i] = platformY[i] - 421;
                            }
                            for (int i = 0; i < leaf1X.length; i++) {
                                leaf1YAlt[i] = leaf1Y[i] - 421;
                            }
                            for (int i = 0; i < leaf2X.length; i++) {
                                leaf2YAlt[i] = leaf2Y[i] - 421;
                            }
                            for (int i = 0; i < leaf3X.length; i++) {
                                leaf3YAlt[i] = leaf3Y[i] - 421;
                            }
                            for (int i = 0; i < summitX.length; i++) {
                                summitYAlt[i] = summitY[i] - 421;
                            }
                            for (int i = 0; i < berryX.length; i++) {
                                berryYAlt[i] = berryY[i] - 421;
                                berryAltActive[i] = 1;
                            }
                            // The second bird moves with its segment, 421 above the first.
                            bird2Y = bird1Y - 421;
                            shiftType = 0;
                            // Climbing past a segment scores 10 and sets climbed, so the next
                            // landing at ground level costs energy.
                            score += 10;
                            System.out.println("fall:false, tog=1");
                            System.out.println("PANU" + altitude);
                            climbed = 1;
                            treeCounter++;
                            // On every third segment the golden berry is placed so that
                            // berryBonusY + altitude = -20: it starts 20 pixels above the screen
                            // and scrolls into view as the ant climbs.
                            if (treeCounter % 3 == 0) {
                                berryBonusY = -20 - altitude;
                                berryBonusX = 66;
                                berryBonusActive = 1;
                            }
                            System.out.println("tree1" + treeCounter);
                            // Difficulty rises per segment. spawnRate is floored at 50 and
                            // ravenRange at 32, which still lets a side pass (30) be drawn. Falling
                            // back reverses both, up to their caps of 200 and 60.
                            if (spawnRate > 50) {
                                spawnRate -= 5;
                            }
                            if (ravenRange > 32) {
                                ravenRange -= 2;
                            }
                        } else if (shiftType == 2) {
                            for (int i = 0; i < stoneXAlt.length; i++) {
                                stoneX[i] = stoneXAlt[i];
                                stoneY[i] = stoneYAlt[i] - 421;
                            }
                            for (int i = 0; i < cloudX.length; i++) {
                                cloudY[i] = cloudYAlt[i] - 421;
                            }
                            for (int i = 0; i < hillX.length; i++) {
                                if (i > 3) {
                                    hillY[i] = hillYAlt[i] - 421;
                                }
                            }
                            for (int i = 0; i < mountainX.length; i++) {
                                if (i > 6) {
                                    mountainY[i] = mountainYAlt[i] - 421;
                                }
                            }
                            for (int i = 0; i < platformX.length; i++) {
                                platformY[i] = platformYAlt[i] - 421;
                            }
                            for (int i = 0; i < leaf1X.length; i++) {
                                leaf1Y[i] = leaf1YAlt[i] - 421;
                            }
                            for (int i = 0; i < leaf2X.length; i++) {
                                leaf2Y[i] = leaf2YAlt[i] - 421;
                            }
                            for (int i = 0; i < leaf3X.length; i++) {
                                leaf3Y[i] = leaf3YAlt[i] - 421;
                            }
                            for (int i = 0; i < summitX.length; i++) {
                                summitY[i] = summitYAlt[i] - 421;
                            }
                            for (int i = 0; i < berryX.length; i++) {
                                berryY[i] = berryYAlt[i] - 421;
                                berryActive[i] = 1;
                            }
                            bird1Y = bird2Y - 421;
                            shiftType = 0;
                            score += 10;
                            System.out.println("fall:false, tog=2");
                            System.out.println("PANU" + altitude);
                            climbed = 1;
                            treeCounter++;
                            if (treeCounter == 5000) {
                                treeCounter = 1;
                            }
                            if (treeCounter % 3 == 0) {
                                berryBonusY = -20 - altitude;
                                // -104 is 66 - 170: the same spot, on the second side.
                                berryBonusX = -104;
                                berryBonusActive = 1;
                            }
                            System.out.println("tree2" + treeCounter);
                        }
                    } else if (scrollDir == 2) {

                        // Falling: types 3 and 4 mirror types 1 and 2 and place the rebuilt twin
                        // 421 below. Each segment fallen takes 5 points when the score allows, and
                        // type 3 also eases spawnRate and ravenRange.
                        if (shiftType == 3) {
                            for (int i = 0; i < stoneX.length; i++) {
                                stoneXAlt[i] = stoneX[i];
                                stoneYAlt[i] = stoneY[i] + 421;
                            }
                            for (int i = 0; i < cloudX.length; i++) {
                                cloudYAlt[i] = cloudY[i] + 421;
                            }
                            for (int i = 0; i < hillX.length; i++) {
                                if (i > 3) {
                                    hillYAlt[i] = hillY[i] + 421;
                                }
                            }
                            for (int i = 0; i < mountainX.length; i++) {
                                if (i > 6) {
                                    mountainYAlt[i] = mountainY[i] + 421;
                                }
                            }
                            for (int i = 0; i < platformX.length; i++) {
                                platformYAlt[i] = platformY[i] + 421;
                            }
                            for (int i = 0; i < leaf1X.length; i++) {
                                leaf1YAlt[i] = leaf1Y[i] + 421;
                            }
                            for (int i = 0; i < leaf2X.length; i++) {
                                leaf2YAlt[i] = leaf2Y[i] + 421;
                            }
                            for (int i = 0; i < leaf3X.length; i++) {
                                leaf3YAlt[i] = leaf3Y[i] + 421;
                            }
                            for (int i = 0; i < summitX.length; i++) {
                                summitYAlt[i] = summitY[i] + 421;
                            }
                            for (int i = 0; i < berryX.length; i++) {
                                berryYAlt[i] = berryY[i] + 421;
                                berryAltActive[i] = 1;
                            }
                            bird2Y = bird1Y + 421;
                            shiftType = 0;
                            if (score >= 5) {
                                score -= 5;
                            }
                            System.out.println("fall:true, tog=2");
                            System.out.println("PANU" + altitude);
                            if (spawnRate < 200) {
                                spawnRate += 5;
                            }
                            if (ravenRange < 60) {
                                ravenRange += 2;
                            }
                        } else if (shiftType == 4) {
                            for (int i = 0; i < stoneXAlt.length; i++) {
                                stoneX[i] = stoneXAlt[i];
                                stoneY[i] = stoneYAlt[i] + 421;
                            }
                            for (int i = 0; i < cloudX.length; i++) {
                                cloudY[i] = cloudYAlt[i] + 421;
                            }
                            for (int i = 0; i < hillX.length; i++) {
                                if (i > 3) {
                                    hillY[i] = hillYAlt[i] + 421;
                                }
                            }
                            for (int i = 0; i < mountainX.length; i++) {
                                if (i > 6) {
                                    mountainY[i] = mountainYAlt[i] + 421;
                                }
                            }
                            for (int i = 0; i < platformX.length; i++) {
                                platformY[i] = platformYAlt[i] + 421;
                            }
                            for (int i = 0; i < leaf1X.length; i++) {
                                leaf1Y[i] = leaf1YAlt[i] + 421;
                            }
                            for (int i = 0; i < leaf2X.length; i++) {
                                leaf2Y[i] = leaf2YAlt[i] + 421;
                            }
                            for (int i = 0; i < leaf3X.length; i++) {
                                leaf3Y[i] = leaf3YAlt[i] + 421;
                            }
                            for (int i = 0; i < summitX.length; i++) {
                                summitY[i] = summitYAlt[i] + 421;
                            }
                            for (int i = 0; i < berryX.length; i++) {
                                berryY[i] = berryYAlt[i] + 421;
                                berryActive[i] = 1;
                            }
                            bird1Y = bird2Y + 421;
                            shiftType = 0;
                            if (score >= 5) {
                                score -= 5;
                            }
                            System.out.println("fall:true, tog=1");
                            System.out.println("PANU" + altitude);
                        }
                    }

                    // The drawing order sets the layering: sky, stalk, distant ground, clouds,
                    // hills, mountains, platforms, then leaves when the ant is carried, berries
                    // and the ant. Each item is drawn four times: the main set and the Alt twin,
                    // each again 170 to the left.
                    g.drawImage(skyImage, 0, skyY1, 20);
                    g.drawImage(skyImage, 0, skyY2, 20);
                    g.drawImage(skyImage, 0, skyY3, 20);
                    for (int i = 0; i < stoneX.length; i++) {
                        g.drawImage(stoneImage, stoneX[i] + cameraX, stoneY[i] + altitude, 20);
                        g.drawImage(stoneImage, stoneXAlt[i] + cameraX, stoneYAlt[i] + altitude, 20);
                        g.drawImage(stoneImage, stoneX[i] - 170 + cameraX, stoneY[i] + altitude, 20);
                        g.drawImage(stoneImage, stoneXAlt[i] - 170 + cameraX, stoneYAlt[i] + altitude, 20);
                    }
                    if (smallDistantImage != null) {
                        g.drawImage(smallDistantImage, -7 + cameraX, -38 + altitude, 20);
                        g.drawImage(smallDistantImage, -177 + cameraX, -38 + altitude, 20);
                    }
                    for (int i = 0; i < cloudX.length; i++) {
                        if (i == 2 || i == 3) {
                            // Clouds 2 and 3 are drawn mirrored through DirectGraphics.
                            graphics.drawImage(cloudImage, cloudX[i] + cameraX, cloudY[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            graphics.drawImage(cloudImage, cloudXAlt[i] + cameraX, cloudYAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            graphics.drawImage(cloudImage, cloudX[i] - 170 + cameraX, cloudY[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            graphics.drawImage(cloudImage, cloudXAlt[i] - 170 + cameraX, cloudYAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                        } else {
                            g.drawImage(cloudImage, cloudX[i] + cameraX, cloudY[i] + altitude, 20);
                            g.drawImage(cloudImage, cloudXAlt[i] + cameraX, cloudYAlt[i] + altitude, 20);
                            g.drawImage(cloudImage, cloudX[i] - 170 + cameraX, cloudY[i] + altitude, 20);
                            g.drawImage(cloudImage, cloudXAlt[i] - 170 + cameraX, cloudYAlt[i] + altitude, 20);
                        }
                    }
                    for (int i = 0; i < hillX.length; i++) {
                        g.drawImage(whiteMountainImage, hillX[i] + cameraX, hillY[i] + altitude, 20);
                        g.drawImage(whiteMountainImage, hillXAlt[i] + cameraX, hillYAlt[i] + altitude, 20);
                        // Ground-level hills repeat 100 pixels to the left; stalk hills repeat 170
                        // to the left.
                        if (i <= 3) {
                            g.drawImage(whiteMountainImage, hillX[i] - 100 + cameraX, hillY[i] + altitude, 20);
                            g.drawImage(whiteMountainImage, hillXAlt[i] - 100 + cameraX, hillYAlt[i] + altitude, 20);
                        } else {
                            g.drawImage(whiteMountainImage, hillX[i] - 170 + cameraX, hillY[i] + altitude, 20);
                            g.drawImage(whiteMountainImage, hillXAlt[i] - 170 + cameraX, hillYAlt[i] + altitude, 20);
                        }
                    }
                    for (int i = 0; i < mountainX.length; i++) {
                        g.drawImage(mountain2Image, mountainX[i] + cameraX, mountainY[i] + altitude, 20);
                        g.drawImage(mountain2Image, mountainXAlt[i] + cameraX, mountainYAlt[i] + altitude, 20);
                        if (i <= 6) {
                            g.drawImage(mountain2Image, mountainX[i] - 100 + cameraX, mountainY[i] + altitude, 20);
                            g.drawImage(mountain2Image, mountainXAlt[i] - 100 + cameraX, mountainYAlt[i] + altitude, 20);

                        } else {
                            g.drawImage(mountain2Image, mountainX[i] - 170 + cameraX, mountainY[i] + altitude, 20);
                            g.drawImage(mountain2Image, mountainXAlt[i] - 170 + cameraX, mountainYAlt[i] + altitude, 20);
                        }

                    }

                    for (int i = 0; i < platformX.length; i++) {
                        if (i == 1) {
                            graphics.drawImage(platformImage, platformX[i] + cameraX, platformY[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            graphics.drawImage(platformImage, platformXAlt[i] + cameraX, platformYAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            graphics.drawImage(platformImage, platformX[i] - 170 + cameraX, platformY[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            graphics.drawImage(platformImage, platformXAlt[i] - 170 + cameraX, platformYAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                        } else {
                            g.drawImage(platformImage, platformX[i] + cameraX, platformY[i] + altitude, 20);
                            g.drawImage(platformImage, platformXAlt[i] + cameraX, platformYAlt[i] + altitude, 20);
                            g.drawImage(platformImage, platformX[i] - 170 + cameraX, platformY[i] + altitude, 20);
                            g.drawImage(platformImage, platformXAlt[i] - 170 + cameraX, platformYAlt[i] + altitude, 20);
                        }
                    }

                    // While the ant is carried, the leaves and the summit are drawn here, behind
                    // the ant and the pest; otherwise they are drawn later, in front of the ant.
                    if (caught == 1) {
                        for (int i = 0; i < leaf1X.length; i++) {
                            g.drawImage(leaf1Image, leaf1X[i] + cameraX, leaf1Y[i] + altitude, 20);
                            g.drawImage(leaf1Image, leaf1XAlt[i] + cameraX, leaf1YAlt[i] + altitude, 20);
                            g.drawImage(leaf1Image, leaf1X[i] - 170 + cameraX, leaf1Y[i] + altitude, 20);
                            g.drawImage(leaf1Image, leaf1XAlt[i] - 170 + cameraX, leaf1YAlt[i] + altitude, 20);
                        }
                        for (int i = 0; i < leaf2X.length; i++) {
                            g.drawImage(leaf2Image, leaf2X[i] + cameraX, leaf2Y[i] + altitude, 20);
                            g.drawImage(leaf2Image, leaf2XAlt[i] + cameraX, leaf2YAlt[i] + altitude, 20);
                            g.drawImage(leaf2Image, leaf2X[i] - 170 + cameraX, leaf2Y[i] + altitude, 20);
                            g.drawImage(leaf2Image, leaf2XAlt[i] - 170 + cameraX, leaf2YAlt[i] + altitude, 20);
                        }
                        for (int i = 0; i < leaf3X.length; i++) {
                            if (i == 0 || i == 2) {
                                g.drawImage(leaf3Image, leaf3X[i] + cameraX, leaf3Y[i] + altitude, 20);
                                g.drawImage(leaf3Image, leaf3XAlt[i] + cameraX, leaf3YAlt[i] + altitude, 20);
                                g.drawImage(leaf3Image, leaf3X[i] - 170 + cameraX, leaf3Y[i] + altitude, 20);
                                g.drawImage(leaf3Image, leaf3XAlt[i] - 170 + cameraX, leaf3YAlt[i] + altitude, 20);
                            } else {
                                graphics.drawImage(leaf3Image, leaf3X[i] + cameraX, leaf3Y[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                                graphics.drawImage(leaf3Image, leaf3XAlt[i] + cameraX, leaf3YAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                                graphics.drawImage(leaf3Image, leaf3X[i] - 170 + cameraX, leaf3Y[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                                graphics.drawImage(leaf3Image, leaf3XAlt[i] - 170 + cameraX, leaf3YAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        }
                        for (int i = 0; i < summitX.length; i++) {
                            g.drawImage(mountainImage, summitX[i] + cameraX, summitY[i] + altitude, 20);
                            g.drawImage(mountainImage, summitXAlt[i] + cameraX, summitYAlt[i] + altitude, 20);
                            g.drawImage(mountainImage, summitX[i] - 170 + cameraX, summitY[i] + altitude, 20);
                            g.drawImage(mountainImage, summitXAlt[i] - 170 + cameraX, summitYAlt[i] + altitude, 20);
                        }
                    }

                    // Only berries still flagged 1 are drawn; pickup is tested after the ant has
                    // been drawn.
                    for (int i = 0; i < berryX.length; i++) {
                        if (berryActive[i] == 1) {
                            g.drawImage(berryImage, berryX[i] + cameraX, berryY[i] + altitude, 20);
                        }
                        if (berryAltActive[i] == 1) {
                            g.drawImage(berryImage, berryXAlt[i] + cameraX, berryYAlt[i] + altitude, 20);
                        }
                    }

                    // The normal ant sprite is drawn only when no other state (stunned, jumping,
                    // caught, carried, quake hold, parachute) is drawing its own pose.
                    if (antStunned == 0 && jumping == 0 && caught == 0 && bombDone == 0 && quakeHold == 0 && parachuteOpen == 0) {
                        // Facing follows the side: up to cameraX 60 the sprite is drawn as it is,
                        // above 60 it is mirrored, and exactly 60 takes the first branch. Anchor 3
                        // centres the sprite on antX + cameraX, antY.
                        if (antMoving == 1 && antMode == 1 && cameraX <= 60) {
                            if (animStep < 1) {
                                g.drawImage(antImage1, antX + cameraX, antY, 3);
                            } else if (animStep < 2) {
                                g.drawImage(antImage2, antX + cameraX, antY, 3);
                            }
                            animStep++;
                            if (animStep == 2) {
                                animStep = 0;
                            }
                        } else if (antMoving == 1 && antMode == 1 && cameraX >= 60) {
                            if (animStep < 1) {
                                graphics.drawImage(antImage1, antX + cameraX, antY, 3, DirectGraphics.FLIP_HORIZONTAL);
                            } else if (animStep < 2) {
                                graphics.drawImage(antImage2, antX + cameraX, antY, 3, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            animStep++;
                            if (animStep == 2) {
                                animStep = 0;
                            }
                        } else if (antMoving == 1 && antMode == 3) {
                            if (animStep < 1) {
                                g.drawImage(antImage3, antX + cameraX, antY, 3);
                            } else if (animStep < 2) {
                                g.drawImage(antImage4, antX + cameraX, antY, 3);
                            }
                            animStep++;
                            if (animStep == 2) {
                                animStep = 0;
                            }
                        } else if (antMoving == 1 && antMode == 4) {
                            if (animStep < 1) {
                                graphics.drawImage(antImage3, antX + cameraX, antY, 3, DirectGraphics.FLIP_HORIZONTAL);
                            } else if (animStep < 2) {
                                graphics.drawImage(antImage4, antX + cameraX, antY, 3, DirectGraphics.FLIP_HORIZONTAL);
                            }
                            animStep++;
                            if (animStep == 2) {
                                animStep = 0;
                            }
                        } else if (antMode == 1) {
                            if (cameraX <= 60) {
                                g.drawImage(antImage1, antX + cameraX, antY, 3);
                            } else if (cameraX >= 60) {
                                graphics.drawImage(antImage1, antX + cameraX, antY, 3, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        } else if (antMode == 3) {
                            g.drawImage(antImage3, antX + cameraX, antY, 3);
                        } else if (antMode == 4) {
                            graphics.drawImage(antImage3, antX + cameraX, antY, 3, DirectGraphics.FLIP_HORIZONTAL);
                        }
                    }
                    // Stalk contact. The ant's box is 10 by 16, centred on its drawn point. Stones
                    // are 50 by 99, the two trunk bases 52 by 107, hills 33 by 21 and mountains 26
                    // by 26; touching any copy of any of them keeps the ant on the stalk this
                    // frame.
                    for (int i = 0; i < stoneX.length; i++) {
                        if (collides(g, stoneX[i] + cameraX + 5, stoneY[i] + altitude, 50, 99, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }
                        if (collides(g, stoneXAlt[i] + cameraX + 5, stoneYAlt[i] + altitude, 50, 99, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }
                        if (collides(g, stoneX[i] - 170 + cameraX + 5, stoneY[i] + altitude, 50, 99, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }
                        if (collides(g, stoneXAlt[i] - 170 + cameraX + 5, stoneYAlt[i] + altitude, 50, 99, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }
                    }

                    // Fixed trunk bases at ground level, 170 apart; they move only with altitude
                    // and the camera.
                    if (collides(g, 75 + cameraX, 4 + altitude, 52, 107, antX - 5 + cameraX, antY - 8, 10, 16)) {
                        hitThisFrame = true;
                    }
                    if (collides(g, -95 + cameraX, 4 + altitude, 52, 107, antX - 5 + cameraX, antY - 8, 10, 16)) {
                        hitThisFrame = true;
                    }
                    for (int i = 0; i < hillX.length; i++) {
                        if (collides(g, hillX[i] + cameraX, hillY[i] + altitude, 33, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }
                        if (collides(g, hillXAlt[i] + cameraX, hillYAlt[i] + altitude, 33, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }

                        if (i <= 3) {
                            if (collides(g, hillX[i] - 100 + cameraX, hillY[i] + altitude, 33, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                            if (collides(g, hillXAlt[i] - 100 + cameraX, hillYAlt[i] + altitude, 33, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                        } else {
                            if (collides(g, hillX[i] - 170 + cameraX, hillY[i] + altitude, 33, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                            if (collides(g, hillXAlt[i] - 170 + cameraX, hillYAlt[i] + altitude, 33, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                        }
                    }

                    for (int i = 0; i < mountainX.length; i++) {
                        if (collides(g, mountainX[i] + cameraX, mountainY[i] + altitude, 26, 26, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }
                        if (collides(g, mountainXAlt[i] + cameraX, mountainYAlt[i] + altitude, 26, 26, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            hitThisFrame = true;
                        }

                        if (i <= 6) {
                            if (collides(g, mountainX[i] - 100 + cameraX, mountainY[i] + altitude, 26, 26, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                            if (collides(g, mountainXAlt[i] - 100 + cameraX, mountainYAlt[i] + altitude, 26, 26, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                        } else {
                            if (collides(g, mountainX[i] - 170 + cameraX, mountainY[i] + altitude, 26, 26, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                            if (collides(g, mountainXAlt[i] - 170 + cameraX, mountainYAlt[i] + altitude, 26, 26, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                hitThisFrame = true;
                            }
                        }
                    }
                    // Each berry can be picked once per placement. Its flag drops to 0 on contact,
                    // energy gains 1 up to 60, and the pickup sound replaces any effect that is
                    // playing.
                    for (int i = 0; i < berryX.length; i++) {
                        if (collides(berryX[i] + cameraX, berryY[i] + altitude, 14, 15, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            if (berryActive[i] == 1) {
                                berryActive[i] = 0;
                                berryCount++;
                                if (energy < 60) {
                                    energy += 1;
                                }
                                stopSounds();
                                if (soundOn) {
                                    collectSound.play(1);
                                }
                            }
                        }
                        if (collides(berryXAlt[i] + cameraX, berryYAlt[i] + altitude, 14, 15, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            if (berryAltActive[i] == 1) {
                                berryAltActive[i] = 0;
                                berryCount++;
                                if (energy < 60) {
                                    energy += 1;
                                }
                                stopSounds();
                                if (soundOn) {
                                    collectSound.play(1);
                                }
                            }
                        }
                    }
                    // Example: the 15th berry makes berryCount 15, which gives a parachute and
                    // restarts the count at 0.
                    if (berryCount >= 15) {
                        parachuteCount++;
                        berryCount = 0;
                    }

                    // Birds are handled only once all six bird images have loaded.
                    if (birdImage1 != null && birdImage2 != null && birdImage3 != null && birdImage4 != null && birdImage5 != null && birdImage6 != null) {
                        // Birds are switched on when altitude is 50 or 51 past a multiple of 421,
                        // for example 471 or 472. Altitude moves in steps of at least 2, so a
                        // climb can step over both values and leave the birds as they were.
                        if (altitude == ((altitude / 421) * 421) + 50 || altitude == ((altitude / 421) * 421) + 51) {
                            birdActive = Math.abs(random.nextInt() % 2) + 1;
                            birdType = Math.abs(random.nextInt() % 3);
                        }
                        // Both birds share one heading, move 2 pixels per frame, and turn when
                        // either reaches 70 or 5 relative to cameraX.
                        if (birdActive == 2 || birdActive == 1) {
                            if (birdDir == 1) {
                                bird1X += 2;
                                bird2X += 2;
                                if (bird1X >= 70 + cameraX || bird2X >= 70 + cameraX) {
                                    birdDir = 2;
                                }
                            } else if (birdDir == 2) {
                                bird1X -= 2;
                                bird2X -= 2;
                                if (bird1X <= 5 + cameraX || bird2X <= 5 + cameraX) {
                                    birdDir = 1;
                                }
                            }
                            // Bird body layer. The top layer is drawn just below when the ant is
                            // carried, and after the ant otherwise.
                            if (birdType == 2) {
                                g.drawImage(birdImage2, bird1X + cameraX, bird1Y + altitude, 3);
                                g.drawImage(birdImage2, bird2X + cameraX, bird2Y + altitude, 3);
                            } else if (birdType == 1) {
                                g.drawImage(birdImage4, bird1X + cameraX, bird1Y + altitude, 3);
                                g.drawImage(birdImage4, bird2X + cameraX, bird2Y + altitude, 3);
                            } else if (birdType == 0) {
                                g.drawImage(birdImage6, bird1X + cameraX, bird1Y + altitude, 3);
                                g.drawImage(birdImage6, bird2X + cameraX, bird2Y + altitude, 3);
                            }
                        }
                        if ((birdActive == 2 || birdActive == 1) && caught == 1) {
                            if (birdType == 2) {
                                g.drawImage(birdImage1, bird1X + cameraX, bird1Y + altitude + 10, 3);
                                g.drawImage(birdImage1, bird2X + cameraX, bird2Y + altitude + 10, 3);
                            } else if (birdType == 1) {
                                g.drawImage(birdImage3, bird1X + cameraX, bird1Y + altitude + 6, 3);
                                g.drawImage(birdImage3, bird2X + cameraX, bird2Y + altitude + 6, 3);
                            } else if (birdType == 0) {
                                g.drawImage(birdImage5, bird1X + cameraX, bird1Y + altitude + 4, 3);
                                g.drawImage(birdImage5, bird2X + cameraX, bird2Y + altitude + 4, 3);
                            }
                        }
                    }
                    if (parachuteOpen == 0) {
                        // Quake chance: Math.abs(nextInt() % spawnRate) is 49 for two of its 2 *
                        // spawnRate - 1 possible remainders, about one frame in spawnRate. It
                        // needs the parachute closed, altitude above 500 and no pest pending.
                        if (Math.abs(random.nextInt() % spawnRate) == 49 && altitude > 500 && bombPending == 0) {
                            quakeActive = 1;
                        }
                        if (quakeActive == 1) {
                            if (quakeHold == 1) {
                                g.drawImage(antImage3, antX + cameraX, antY, 3);
                            }
                            // shake the scene with growing strength
                            if (quakeFrame < 20) {
                                // Each pair of frames moves the scene by +n and then -n, and each
                                // phase (20, 10 and 30 frames) has an even length, so the scene
                                // ends where it started.
                                if (stepDir == 1) {
                                    cameraX += 2;
                                    altitude += 2;
                                    stepDir = 2;
                                } else if (stepDir == 2) {
                                    cameraX -= 2;
                                    altitude -= 2;
                                    stepDir = 1;
                                }
                            } else if (quakeFrame < 30) {
                                if (stepDir == 1) {
                                    cameraX += 4;
                                    altitude += 4;
                                    stepDir = 2;
                                } else if (stepDir == 2) {
                                    cameraX -= 4;
                                    altitude -= 4;
                                    stepDir = 1;
                                }
                                // Pressing FIRE during the quake sets quakeHold, meaning the ant
                                // holds on. Without it, the ant is knocked loose from frame 20
                                // onward. The 5-point loss is taken only on frame 20.
                                if (quakeHold == 0 || caught == 1) {
                                    antStunned = 1;
                                    hurtFlag = 1;
                                    if (score >= 5 && quakeFrame == 20) {
                                        score -= 5;
                                    }
                                }
                            } else if (quakeFrame < 60) {
                                if (stepDir == 1) {
                                    cameraX += 6;
                                    altitude += 6;
                                    stepDir = 2;
                                } else if (stepDir == 2) {
                                    cameraX -= 6;
                                    altitude -= 6;
                                    stepDir = 1;
                                }
                                if (quakeHold == 0 || caught == 1) {
                                    antStunned = 1;
                                    hurtFlag = 1;
                                }
                            }
                            // After 60 frames the quake ends and the hold is released.
                            quakeFrame++;
                            if (quakeFrame == 60) {
                                quakeFrame = 0;
                                quakeActive = 0;
                                quakeHold = 0;
                            }
                        }
                    }
                    // Ravens come only while no pest is active. Above altitude 400, outside a
                    // quake and with no raven up, a new raven is set up on each frame until one
                    // launches.
                    if (caught == 0 && bombPending == 0 && bombDone == 0) {
                        if (ravenFlying == 0 && altitude > 400 && quakeActive == 0 && ravenRight == 0) {
                            // ravenDelay is 0 to ravenRange - 1. Only 0 and 30 launch a raven; any
                            // other value waits for the next frame's draw.
                            ravenDelay = Math.abs(random.nextInt() % ravenRange);
                            ravenType = Math.abs(random.nextInt() % 3);
                            // Start x for each raven type, with the second side's values 170
                            // lower: 76, 89 and 110 against -94, -81 and -60.
                            if (cameraX <= 60) {
                                ravenSide = 1;
                                if (ravenType == 0) {
                                    ravenX = 76;
                                } else if (ravenType == 1) {
                                    ravenX = 89;
                                } else if (ravenType == 2) {
                                    ravenX = 110;
                                }
                            } else if (cameraX >= 60) {
                                ravenSide = 2;
                                if (ravenType == 0) {
                                    ravenX = -94;
                                } else if (ravenType == 1) {
                                    ravenX = -81;
                                } else if (ravenType == 2) {
                                    ravenX = -60;
                                }
                            }
                        }
                        if (ravenDelay == 0) {
                            ravenFlying = 1;
                        } else if (ravenDelay == 30) {
                            ravenRight = 1;
                        }
                        // Top-down raven: drawn rotated 180 degrees; it breathes fire on frames 4
                        // to 7 of its cycle, and only those frames can burn the ant.
                        if (ravenFlying == 1) {
                            if (animFrame < 4) {
                                graphics.drawImage(ravenImage, ravenX + cameraX, ravenY, 3, DirectGraphics.ROTATE_180);
                            } else if (animFrame < 8) {
                                graphics.drawImage(ravenFireImage, ravenX + cameraX, ravenY, 3, DirectGraphics.ROTATE_180);
                                if (animFrame < 6) {
                                    g.drawImage(flameImage1, ravenX - 5 + cameraX, ravenY + 10, 3);
                                } else if (animFrame < 8) {
                                    g.drawImage(flameImage2, ravenX - 5 + cameraX, ravenY + 10, 3);
                                }
                                // A burn needs the ant's box to touch the flame while the ant is
                                // neither jumping nor already falling. It knocks the ant loose,
                                // takes 5 points when it can and 6 energy, floored at 0.
                                if (collides(g, ravenX - 8 + cameraX, ravenY + 10, 6, 9, antX - 5 + cameraX, antY - 8, 10, 16) && jumping == 0 && antStunned == 0) {
                                    antStunned = 1;
                                    hurtFlag = 1;
                                    if (score >= 5) {
                                        score -= 5;
                                    }
                                    if (energy >= 6) {
                                        energy -= 6;
                                    } else {
                                        energy = 0;
                                    }
                                    stopSounds();
                                    if (soundOn) {
                                        fireSound.play(1);
                                    }
                                }
                            }
                            animFrame++;
                            if (animFrame == 8) {
                                animFrame = 0;
                            }
                            // Vertical drift is relative to the scrolling world: 12 more down once
                            // shot, 3 up while the ant falls, 6 down while it moves, otherwise 3
                            // down. Past the screen bottom at 128 the raven is reset.
                            if (ravenDiving == 1) {
                                ravenY += 12;
                            }
                            if (antStunned == 1) {
                                ravenY -= 3;
                            } else if (antMoving == 1) {
                                ravenY += 6;
                            } else {
                                ravenY += 3;
                            }
                            if (ravenY > 128) {
                                ravenFlying = 0;
                                ravenY = -20;
                                ravenDelay = -1;
                                ravenDiving = 0;
                                ravenSide = 0;
                            }
                        } else if (ravenRight == 1) {
                            if (animFrame < 4) {
                                if (ravenDir == 1) {
                                    g.drawImage(ravenImage2, ravenX + cameraX, ravenY, 3);
                                } else if (ravenDir == 2) {
                                    graphics.drawImage(ravenImage2, ravenX + cameraX, ravenY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                }
                            } else if (animFrame < 8) {
                                if (ravenDir == 1) {
                                    g.drawImage(ravenFireImage2, ravenX + cameraX, ravenY, 3);
                                    if (animFrame < 6) {
                                        g.drawImage(flameImage3, ravenX - 20 + cameraX, ravenY + 10, 3);
                                    } else if (animFrame < 8) {
                                        g.drawImage(flameImage4, ravenX - 20 + cameraX, ravenY + 10, 3);
                                    }
                                    if (collides(g, antX - 5 + cameraX, antY - 8, 10, 16, ravenX - 30 + cameraX, ravenY + 5, 20, 10) && jumping == 0 && antStunned == 0 && ravenDiving == 0) {
                                        antStunned = 1;
                                        hurtFlag = 1;
                                        if (score >= 5) {
                                            score -= 5;
                                        }
                                        if (energy >= 6) {
                                            energy -= 6;
                                        } else {
                                            energy = 0;
                                        }
                                        stopSounds();
                                        if (soundOn) {
                                            fireSound.play(1);
                                        }
                                    }
                                } else if (ravenDir == 2) {
                                    graphics.drawImage(ravenFireImage2, ravenX + cameraX, ravenY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    if (animFrame < 6) {
                                        graphics.drawImage(flameImage3, ravenX + 20 + cameraX, ravenY + 10, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    } else if (animFrame < 8) {
                                        graphics.drawImage(flameImage4, ravenX + 20 + cameraX, ravenY + 10, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    }
                                    if (collides(g, antX - 5 + cameraX, antY - 8, 10, 16, ravenX + 10 + cameraX, ravenY + 5, 20, 10) && jumping == 0 && antStunned == 0 && ravenDiving == 0) {
                                        antStunned = 1;
                                        hurtFlag = 1;
                                        if (score >= 5) {
                                            score -= 5;
                                        }
                                        if (energy >= 6) {
                                            energy -= 6;
                                        } else {
                                            energy = 0;
                                        }
                                        stopSounds();
                                        if (soundOn) {
                                            fireSound.play(1);
                                        }
                                    }
                                }
                            }
                            // Patrol bounds: x 60 to 128 on side 1 and -110 to -42 on side 2, 170
                            // apart, at 2 pixels per frame. Once shot the raven stops patrolling
                            // and only drops.
                            if (ravenDiving == 0) {
                                if (ravenSide == 1) {
                                    if (ravenX < 60) {
                                        ravenDir = 2;
                                    } else if (ravenX > 128) {
                                        ravenDir = 1;
                                    }
                                } else if (ravenSide == 2) {
                                    if (ravenX < -110) {
                                        ravenDir = 2;
                                    } else if (ravenX > -42) {
                                        ravenDir = 1;
                                    }
                                }
                                if (ravenDir == 1) {
                                    ravenX -= 2;
                                } else if (ravenDir == 2) {
                                    ravenX += 2;
                                }
                                animFrame++;
                                if (animFrame == 8) {
                                    animFrame = 0;
                                }
                                // Drift: 6 up while the ant falls; 3 down while it climbs
                                // normally; 6 down while it jumps or climbs powered up; none while
                                // the ant is idle.
                                if (antStunned == 1) {
                                    ravenY -= 6;
                                } else if (jumping != 1 && (powerUpActive != 1 || antMoving != 1)) {
                                    if (antMoving == 1) {
                                        ravenY += 3;
                                    }
                                } else {
                                    ravenY += 6;
                                }
                            } else if (ravenDiving == 1) {
                                ravenY += 12;
                            }
                            if (ravenY > 128) {
                                ravenRight = 0;
                                ravenY = -20;
                                ravenDelay = -1;
                                ravenDiving = 0;
                                ravenSide = 0;
                            }
                        }
                    }

                    // Bird bounce while jumping: the ant's foot strip (10 by 2) is tested against
                    // a bird's 4-pixel top strip. Smaller birds score more: type 2 is 50 wide for
                    // 10 points, type 1 is 44 wide for 20, and type 0 is 30 wide for 40. Each
                    // bounce also gives 2 energy while energy is 58 or less, and it scores again
                    // on every frame the strips touch.
                    if (birdImage1 != null && birdImage2 != null && birdImage3 != null && birdImage4 != null && birdImage5 != null && birdImage6 != null
                            && jumping == 1 && (birdActive == 2 || birdActive == 1)) {
                        if (collides(g, bird1X - 25 + cameraX, bird1Y + altitude - 1, 50, 4, antX - 5 + cameraX, antY - 1, 10, 2) && birdType == 2) {
                            score += 10;
                            if (energy <= 58) {
                                energy += 2;
                            }
                        } else if (collides(g, bird1X - 22 + cameraX, bird1Y + altitude - 1, 44, 4, antX - 5 + cameraX, antY - 1, 10, 2) && birdType == 1) {
                            score += 20;
                            if (energy <= 58) {
                                energy += 2;
                            }
                        } else if (collides(g, bird1X - 15 + cameraX, bird1Y + altitude - 1, 30, 4, antX - 5 + cameraX, antY - 1, 10, 2) && birdType == 0) {
                            score += 40;
                            if (energy <= 58) {
                                energy += 2;
                            }
                        }
                        if (collides(g, bird2X - 25 + cameraX, bird2Y + altitude - 1, 50, 4, antX - 5 + cameraX, antY - 1, 10, 2) && birdType == 2) {
                            score += 10;
                            if (energy <= 58) {
                                energy += 2;
                            }
                        } else if (collides(g, bird2X - 22 + cameraX, bird2Y + altitude - 1, 44, 4, antX - 5 + cameraX, antY - 1, 10, 2) && birdType == 1) {
                            score += 20;
                            if (energy <= 58) {
                                energy += 2;
                            }
                        } else if (collides(g, bird2X - 15 + cameraX, bird2Y + altitude - 1, 30, 4, antX - 5 + cameraX, antY - 1, 10, 2) && birdType == 0) {
                            score += 40;
                            if (energy <= 58) {
                                energy += 2;
                            }
                        }
                    }
                    // Pest and ant movement, skipped while the parachute is open. The pest's exit
                    // after a carry is handled first, then the carry itself, with the jump and the
                    // fall sharing the same chain.
                    if (parachuteOpen == 0) {
                        if (bombDone == 1 && quakeHold == 0) {
                            // A pest leaving after a carry throws the ant into a jump.
                            if (bombPending == 1) {
                                jumping = 1;
                                bombPending = 0;
                            }
                            if (bombSide == 1) {
                                if (bombFrame < 2) {
                                    g.drawImage(pestImage1, bombX + cameraX, bombY, 3);
                                } else if (bombFrame < 4) {
                                    g.drawImage(pestImage2, bombX + cameraX, bombY, 3);
                                }
                                bombFrame++;
                            } else if (bombSide == 2) {
                                if (bombFrame < 2) {
                                    g.drawImage(pestImage1, bombX + cameraX - 82, bombY, 3);
                                } else if (bombFrame < 4) {
                                    g.drawImage(pestImage2, bombX + cameraX - 82, bombY, 3);
                                }
                                bombFrame++;
                            }
                            if (bombFrame == 4) {
                                bombFrame = 0;
                            }
                            // The pest flies up 6 per frame; above y -5 every pest field returns
                            // to idle.
                            bombY -= 6;
                            if (bombY < -5) {
                                caught = 0;
                                bombTimer = 0;
                                bombPending = 0;
                                bombY = 150;
                                bombCountdown = -1;
                                bombX = 40;
                                bombShake = 0;
                                bombFrame = 0;
                                landedFlag = 0;
                                bombDone = 0;
                                antMoving = 0;
                                // 40 points when the carry ended on the other side from where it
                                // began and the ant is not falling.
                                if (bombSide == 1 && cameraX >= 60 && antStunned == 0) {
                                    score += 40;
                                }
                                if (bombSide == 2 && cameraX <= 60 && antStunned == 0) {
                                    score += 40;
                                }
                                bombSide = 0;
                            }
                        }
                        // Carry: hitThisFrame is held true so the ant does not fall. On the first
                        // frame the side is chosen from cameraX and the ant is placed at the pest,
                        // 82 pixels further left on side 2.
                        if (caught == 1 && bombDone == 0 && quakeHold == 0) {
                            hitThisFrame = true;
                            if (cameraX <= 60 && bombSide == 0) {
                                bombSide = 1;
                                antX = bombX;
                                antY = bombY;
                            }
                            if (cameraX > 60 && bombSide == 0) {
                                bombSide = 2;
                                antX = bombX - 82;
                                antY = bombY;
                            }
                            // Each carry type pans the camera 4 per frame toward one side and
                            // moves the pest and the ant the other way, so they stay in place on
                            // screen; types 2 and 3 also lift the world 6 altitude per frame.
                            // Every fourth frame a new type is drawn at random.
                            if (bombType == 0) {
                                if (bombSide == 1) {
                                    if (cameraX < 60) {
                                        cameraX += 4;
                                        bombX -= 4;
                                        antX -= 4;
                                    }
                                    if (bombFrame < 2) {
                                        g.drawImage(pestImage3, bombX + cameraX, bombY, 3);
                                    } else if (bombFrame < 4) {
                                        g.drawImage(pestImage4, bombX + cameraX, bombY, 3);
                                    }
                                    graphics.drawImage(antImage3, antX + cameraX, antY - 5, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    bombFrame++;
                                } else if (bombSide == 2) {
                                    if (cameraX > 3) {
                                        cameraX -= 4;
                                        bombX += 4;
                                        antX += 4;
                                    }
                                    if (bombFrame < 2) {
                                        graphics.drawImage(pestImage3, bombX + cameraX - 82, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    } else if (bombFrame < 4) {
                                        graphics.drawImage(pestImage4, bombX + cameraX - 82, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    }
                                    g.drawImage(antImage3, antX + cameraX, antY - 5, 3);
                                    bombFrame++;
                                }
                                if (bombFrame == 4) {
                                    bombFrame = 0;
                                    bombType = Math.abs(random.nextInt() % 4);
                                }
                            } else if (bombType == 1) {
                                if (bombSide == 1) {
                                    if (cameraX > 3) {
                                        cameraX -= 4;
                                        bombX += 4;
                                        antX += 4;
                                    }
                                    if (bombFrame < 2) {
                                        graphics.drawImage(pestImage3, bombX + cameraX, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    } else if (bombFrame < 4) {
                                        graphics.drawImage(pestImage4, bombX + cameraX, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    }
                                    g.drawImage(antImage3, antX + cameraX, antY - 5, 3);
                                    bombFrame++;
                                } else if (bombSide == 2) {
                                    if (cameraX < 60) {
                                        cameraX += 4;
                                        bombX -= 4;
                                        antX -= 4;
                                    }
                                    if (bombFrame < 2) {
                                        g.drawImage(pestImage3, bombX + cameraX - 82, bombY, 3);
                                    } else if (bombFrame < 4) {
                                        g.drawImage(pestImage4, bombX + cameraX - 82, bombY, 3);
                                    }
                                    graphics.drawImage(antImage3, antX + cameraX, antY - 5, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    bombFrame++;
                                }
                                if (bombFrame == 4) {
                                    bombFrame = 0;
                                    bombType = Math.abs(random.nextInt() % 4);
                                }
                            } else if (bombType == 2) {
                                if (bombSide == 1) {
                                    if (cameraX < 60) {
                                        cameraX += 4;
                                        altitude += 6;
                                        climbSpeed += 2;
                                        bombX -= 4;
                                        antX -= 4;
                                    }
                                    if (bombFrame < 2) {
                                        g.drawImage(pestImage5, bombX + cameraX, bombY, 3);
                                    } else if (bombFrame < 4) {
                                        g.drawImage(pestImage6, bombX + cameraX, bombY, 3);
                                    }
                                    graphics.drawImage(antImage3, antX + cameraX, antY - 5, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    bombFrame++;
                                } else if (bombSide == 2) {
                                    if (cameraX > 3) {
                                        cameraX -= 4;
                                        altitude += 6;
                                        climbSpeed += 2;
                                        bombX += 4;
                                        antX += 4;
                                    }
                                    if (bombFrame < 2) {
                                        graphics.drawImage(pestImage5, bombX + cameraX - 82, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    } else if (bombFrame < 4) {
                                        graphics.drawImage(pestImage6, bombX + cameraX - 82, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    }
                                    g.drawImage(antImage3, antX + cameraX, antY - 5, 3);
                                    bombFrame++;
                                }
                                if (bombFrame == 4) {
                                    bombFrame = 0;
                                    bombType = Math.abs(random.nextInt() % 4);
                                }
                            } else if (bombType == 3) {
                                if (bombSide == 1) {
                                    if (cameraX > 3) {
                                        cameraX -= 4;
                                        altitude += 6;
                                        climbSpeed += 2;
                                        bombX += 4;
                                        antX += 4;
                                    }
                                    if (bombFrame < 2) {
                                        graphics.drawImage(pestImage5, bombX + cameraX, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    } else if (bombFrame < 4) {
                                        graphics.drawImage(pestImage6, bombX + cameraX, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    }
                                    g.drawImage(antImage3, antX + cameraX, antY - 5, 3);
                                    bombFrame++;
                                } else if (bombSide == 2) {
                                    if (cameraX < 60) {
                                        cameraX += 4;
                                        altitude += 6;
                                        climbSpeed += 2;
                                        bombX -= 4;
                                        antX -= 4;
                                    }
                                    if (bombFrame < 2) {
                                        g.drawImage(pestImage5, bombX + cameraX - 82, bombY, 3);
                                    } else if (bombFrame < 4) {
                                        g.drawImage(pestImage6, bombX + cameraX - 82, bombY, 3);
                                    }
                                    graphics.drawImage(antImage3, antX + cameraX, antY - 5, 3, DirectGraphics.FLIP_HORIZONTAL);
                                    bombFrame++;
                                }
                                if (bombFrame == 4) {
                                    bombFrame = 0;
                                    bombType = Math.abs(random.nextInt() % 4);
                                }
                            }
                            // After 60 carry frames the pest lets go; FIRE can end the carry
                            // sooner.
                            bombTimer++;
                            if (bombTimer == 60) {
                                caught = 0;
                                bombDone = 1;
                            }
                        } else if (jumping == 1 && quakeHold == 0) {
                            g.drawImage(antImage3, antX + cameraX, antY, 3);
                            if (antY > 64) {
                                antY -= 6;
                            } else {
                                antMoving = 1;
                            }
                            if (moveRightHeld == 1 && antX + cameraX <= 124) {
                                antX += 5;
                            } else if (moveLeftHeld == 1 && antX + cameraX >= 5) {
                                antX -= 5;
                            }
                            jumpTime++;
                            if (jumpTime == 25) {
                                jumping = 0;
                                jumpTime = 0;
                                antMoving = 0;
                            }
                        } else if (antStunned == 1 && quakeHold == 0) {
                            jumping = 0;
                            if (antY < 64) {
                                antY += 6;
                            }
                            if (altitude <= 0) {
                                if (antY < 128) {
                                    antY += 6;
                                }
                                if (climbed == 1 && antY >= 60 && antY <= 128) {
                                    if (energy >= 30) {
                                        energy -= 30;
                                    } else {
                                        energy = 0;
                                    }
                                    climbed = 0;
                                }
                            }
                            // The spinning sprite alternates mirror every 2 frames. The tumbling
                            // ant rotates a quarter turn every 4 frames, over a 16-frame cycle.
                            if (tumbleFrame % 4 != 0 && tumbleFrame % 4 != 1) {
                                if (tumbleFrame % 4 == 2 || tumbleFrame % 4 == 3) {
                                    graphics.drawImage(chakkarImage, antX + 5 + cameraX, antY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                }
                            } else {
                                g.drawImage(chakkarImage, antX + 5 + cameraX, antY, 3);
                            }
                            if (tumbleFrame < 4) {
                                g.drawImage(antImage5, antX + cameraX, antY - 10, 3);
                            } else if (tumbleFrame < 8) {
                                graphics.drawImage(antImage5, antX - 10 + cameraX, antY + 10, 3, DirectGraphics.ROTATE_90);
                            } else if (tumbleFrame < 12) {
                                graphics.drawImage(antImage5, antX + cameraX, antY + 10, 3, DirectGraphics.ROTATE_180);
                            } else if (tumbleFrame < 16) {
                                graphics.drawImage(antImage5, antX + 10 + cameraX, antY + 10, 3, DirectGraphics.ROTATE_270);
                            }
                            tumbleFrame++;
                            if (tumbleFrame == 16) {
                                tumbleFrame = 0;
                            }
                        }
                        // During a hurt period, stalk contact is ignored for 40 frames, so the ant
                        // cannot catch on; at ground level the hurt ends at once.
                        if (hurtFlag == 1 && altitude != 0) {
                            hitThisFrame = false;
                            hurtTimer++;
                            if (hurtTimer == 40) {
                                hurtTimer = 0;
                                hurtFlag = 0;
                                antStunned = 0;
                            }
                        } else if (hurtFlag == 1 && altitude == 0) {
                            hurtFlag = 0;
                            hurtTimer = 0;
                            antStunned = 0;
                        }
                        // Outside a jump, touching the stalk ends a fall and moves the ant 3
                        // pixels per frame in its pose: up until y 64, diagonally, or sideways
                        // within screen x 5 to 124. Not touching the stalk starts a fall.
                        if (jumping == 0) {
                            if (hitThisFrame && caught == 0) {
                                antStunned = 0;
                                if (antMode == 1 && antY > 64 && hitThisFrame && antMoving == 1) {
                                    antY -= 3;
                                } else if (antMode == 3 && hitThisFrame && antMoving == 1 && antY > 64 && antX + cameraX <= 124) {
                                    antX += 3;
                                    antY -= 3;
                                } else if (antMode == 4 && hitThisFrame && antMoving == 1 && antY > 64 && antX + cameraX >= 5) {
                                    antX -= 3;
                                    antY -= 3;
                                } else if (antMode == 3 && hitThisFrame && antMoving == 1 && antX + cameraX <= 124) {
                                    antX += 3;
                                } else if (antMode == 4 && hitThisFrame && antMoving == 1 && antX + cameraX >= 5) {
                                    antX -= 3;
                                }
                            } else if (!hitThisFrame) {
                                antStunned = 1;
                            }
                        }
                    }
                    // Top bird layer, drawn over the ant when it is not carried.
                    if (birdImage1 != null && birdImage2 != null && birdImage3 != null && birdImage4 != null && birdImage5 != null && birdImage6 != null
                            && (birdActive == 2 || birdActive == 1) && caught == 0) {
                        if (birdType == 2) {
                            g.drawImage(birdImage1, bird1X + cameraX, bird1Y + altitude + 10, 3);
                            g.drawImage(birdImage1, bird2X + cameraX, bird2Y + altitude + 10, 3);
                        } else if (birdType == 1) {
                            g.drawImage(birdImage3, bird1X + cameraX, bird1Y + altitude + 6, 3);
                            g.drawImage(birdImage3, bird2X + cameraX, bird2Y + altitude + 6, 3);
                        } else if (birdType == 0) {
                            g.drawImage(birdImage5, bird1X + cameraX, bird1Y + altitude + 4, 3);
                            g.drawImage(birdImage5, bird2X + cameraX, bird2Y + altitude + 4, 3);
                        }
                    }
                    // Foreground leaves and summit, drawn over the ant unless it is carried.
                    if (caught == 0) {
                        for (int i = 0; i < leaf1X.length; i++) {
                            g.drawImage(leaf1Image, leaf1X[i] + cameraX, leaf1Y[i] + altitude, 20);
                            g.drawImage(leaf1Image, leaf1XAlt[i] + cameraX, leaf1YAlt[i] + altitude, 20);
                            g.drawImage(leaf1Image, leaf1X[i] - 170 + cameraX, leaf1Y[i] + altitude, 20);
                            g.drawImage(leaf1Image, leaf1XAlt[i] - 170 + cameraX, leaf1YAlt[i] + altitude, 20);
                        }
                        for (int i = 0; i < leaf2X.length; i++) {
                            g.drawImage(leaf2Image, leaf2X[i] + cameraX, leaf2Y[i] + altitude, 20);
                            g.drawImage(leaf2Image, leaf2XAlt[i] + cameraX, leaf2YAlt[i] + altitude, 20);
                            g.drawImage(leaf2Image, leaf2X[i] - 170 + cameraX, leaf2Y[i] + altitude, 20);
                            g.drawImage(leaf2Image, leaf2XAlt[i] - 170 + cameraX, leaf2YAlt[i] + altitude, 20);
                        }
                        for (int i = 0; i < leaf3X.length; i++) {
                            if (i == 0 || i == 2) {
                                g.drawImage(leaf3Image, leaf3X[i] + cameraX, leaf3Y[i] + altitude, 20);
                                g.drawImage(leaf3Image, leaf3XAlt[i] + cameraX, leaf3YAlt[i] + altitude, 20);
                                g.drawImage(leaf3Image, leaf3X[i] - 170 + cameraX, leaf3Y[i] + altitude, 20);
                                g.drawImage(leaf3Image, leaf3XAlt[i] - 170 + cameraX, leaf3YAlt[i] + altitude, 20);
                            } else {
                                graphics.drawImage(leaf3Image, leaf3X[i] + cameraX, leaf3Y[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                                graphics.drawImage(leaf3Image, leaf3XAlt[i] + cameraX, leaf3YAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                                graphics.drawImage(leaf3Image, leaf3X[i] - 170 + cameraX, leaf3Y[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                                graphics.drawImage(leaf3Image, leaf3XAlt[i] - 170 + cameraX, leaf3YAlt[i] + altitude, 20, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        }
                        for (int i = 0; i < summitX.length; i++) {
                            g.drawImage(mountainImage, summitX[i] + cameraX, summitY[i] + altitude, 20);
                            g.drawImage(mountainImage, summitXAlt[i] + cameraX, summitYAlt[i] + altitude, 20);
                            g.drawImage(mountainImage, summitX[i] - 170 + cameraX, summitY[i] + altitude, 20);
                            g.drawImage(mountainImage, summitXAlt[i] - 170 + cameraX, summitYAlt[i] + altitude, 20);
                        }
                    }
                    // Golden berry: touching it starts the power-up and gives 5 energy while
                    // energy is 55 or less.
                    if (treeCounter % 3 == 0 && berryBonusActive == 1) {
                        g.drawImage(berryBonusImage, berryBonusX + cameraX, berryBonusY + altitude, 20);
                        if (collides(berryBonusX + cameraX, berryBonusY + altitude, 14, 15, antX - 5 + cameraX, antY - 8, 10, 16)) {
                            berryBonusActive = 0;
                            powerUpActive = 1;
                            if (energy <= 55) {
                                energy += 5;
                            }
                            stopSounds();
                            if (soundOn) {
                                collectSound.play(1);
                            }
                        }
                    }
                    // Power-up: key 0 fires a four-frame flame upward, offset 10 pixels right on
                    // side 1. A raven touching the flame is shot down for 20 points, counted on
                    // every frame of overlap. The power-up ends after 200 frames.
                    if (powerUpActive == 1) {
                        if (shootRequested == 1 && antStunned == 0 && antMode == 1) {
                            if (shootFrame < 4 && cameraX <= 60) {
                                if (shootFrame < 2) {
                                    graphics.drawImage(flameImage1, antX + cameraX + 10, antY - 12, 33, DirectGraphics.ROTATE_180);
                                } else if (shootFrame < 4) {
                                    graphics.drawImage(flameImage2, antX + cameraX + 10, antY - 12, 33, DirectGraphics.ROTATE_180);
                                }
                                if (collides(g, ravenX + cameraX - 14, ravenY - 12, 30, 23, antX - 6 + cameraX + 10, antY - 17 - 12, 12, 17)) {
                                    ravenDiving = 1;
                                    score += 20;
                                    stopSounds();
                                    if (soundOn) {
                                        fireSound.play(1);
                                    }
                                }
                            } else if (shootFrame < 4 && cameraX > 60) {
                                if (shootFrame < 2) {
                                    graphics.drawImage(flameImage1, antX + cameraX, antY - 12, 33, DirectGraphics.ROTATE_180);
                                } else if (shootFrame < 4) {
                                    graphics.drawImage(flameImage2, antX + cameraX, antY - 12, 33, DirectGraphics.ROTATE_180);
                                }
                                if (collides(g, ravenX + cameraX - 14, ravenY - 12, 30, 23, antX - 6 + cameraX, antY - 17 - 12, 12, 17)) {
                                    ravenDiving = 1;
                                    score += 20;
                                    stopSounds();
                                    if (soundOn) {
                                        fireSound.play(1);
                                    }
                                }
                            }
                            shootFrame++;
                            if (shootFrame == 4) {
                                shootFrame = 0;
                                shootRequested = 0;
                            }
                        }
                        bonusTimer++;
                        if (bonusTimer >= 200) {
                            bonusTimer = 0;
                            powerUpActive = 0;
                        }
                    }
                    // Open parachute while falling: it is drawn at the ant and clears climbed, so
                    // this landing costs no energy. It closes and uses up one parachute on landing
                    // at ground level between y 100 and 125, or on touching the stalk; && binds
                    // before ||, so stalk contact closes it at any height.
                    if (parachuteCount >= 1 && parachuteOpen == 1 && hurtFlag == 0 && antStunned == 1 && parachuteDropImage != null) {
                        g.drawImage(parachuteDropImage, antX + cameraX, antY, 33);
                        climbed = 0;
                        if (altitude == 0 && antY >= 100 && antY <= 125 || hitThisFrame) {
                            parachuteOpen = 0;
                            if (parachuteCount > 0) {
                                parachuteCount--;
                            }
                        }
                        // At ground level the ant sinks 3 per frame under the open parachute.
                        if (altitude == 0 && antY >= 64) {
                            antY += 3;
                        }
                    }
                    // Pest trigger: above altitude 400, while no quake, raven or pest is active, a
                    // number from 0 to 99 is drawn each frame, and 0 sets bombPending. While the
                    // pest is pending no new draw is made, so the 0 stays until the pest run sets
                    // it back to -1.
                    if (bombPending == 0 && altitude > 400 && caught == 0 && quakeActive == 0 && ravenFlying == 0 && ravenRight == 0) {
                        bombCountdown = Math.abs(random.nextInt() % 100);
                    }
                    if (bombCountdown == 0 && caught == 0 && bombDone == 0 && parachuteOpen == 0) {
                        bombPending = 1;
                    }
                    if (bombPending == 1 && caught == 0) {
                        // Approach: the pest rises from y 150 at 3 per frame, or 9 while the ant
                        // falls, and sinks 3 while the ant jumps. On side 1 it is drawn mirrored
                        // at bombX; on side 2 it is drawn unmirrored, 82 further left. Reaching y
                        // 60 starts the landed phase, which lasts until the pest resets.
                        if (bombY > 60 && landedFlag == 0) {
                            if (cameraX <= 60) {
                                if (bombFrame < 2) {
                                    graphics.drawImage(pestImage1, bombX + cameraX, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                } else if (bombFrame < 4) {
                                    graphics.drawImage(pestImage2, bombX + cameraX, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                }
                                bombFrame++;
                            } else if (cameraX >= 60) {
                                if (bombFrame < 2) {
                                    g.drawImage(pestImage1, bombX + cameraX - 82, bombY, 3);
                                } else if (bombFrame < 4) {
                                    g.drawImage(pestImage2, bombX + cameraX - 82, bombY, 3);
                                }
                                bombFrame++;
                            }
                            if (bombFrame == 4) {
                                bombFrame = 0;
                            }
                            if (antStunned == 1) {
                                bombY -= 9;
                            } else if (jumping == 1) {
                                bombY += 3;
                            } else {
                                bombY -= 3;
                            }
                        } else if (bombY <= 60 || landedFlag == 1) {
                            // Landed: a 40 by 40 box centred on the pest catches the ant, unless a
                            // parachute is open.
                            landedFlag = 1;
                            if (cameraX <= 60) {
                                if (bombFrame < 2) {
                                    g.drawImage(pestImage3, bombX + cameraX, bombY, 3);
                                } else if (bombFrame < 4) {
                                    g.drawImage(pestImage4, bombX + cameraX, bombY, 3);
                                }
                                bombFrame++;
                            } else if (cameraX >= 60) {
                                if (bombFrame < 2) {
                                    graphics.drawImage(pestImage3, bombX + cameraX - 82, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                } else if (bombFrame < 4) {
                                    graphics.drawImage(pestImage4, bombX + cameraX - 82, bombY, 3, DirectGraphics.FLIP_HORIZONTAL);
                                }
                                bombFrame++;
                            }
                            if (bombFrame == 4) {
                                bombFrame = 0;
                            }
                            // bombShake grows once per four-frame cycle, so it reaches 5 after 20
                            // frames. From then on the extra 5 upward each frame makes an idle
                            // pest drift up by 2 per frame (3 - 5), until it leaves above y -5
                            // without catching the ant.
                            if (bombFrame == 3 && bombShake < 5) {
                                bombShake++;
                            }
                            if (caught == 0 && cameraX <= 60 && parachuteOpen == 0 && collides(g, bombX - 20 + cameraX, bombY - 20, 40, 40, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                caught = 1;
                                bombTimer = 0;
                            }
                            // On the right lane the pest's catch box is offset by -82, where it is
                            // drawn.
                            if (caught == 0 && cameraX >= 60 && parachuteOpen == 0 && collides(g, bombX - 20 + cameraX - 82, bombY - 20, 40, 40, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                caught = 1;
                                bombTimer = 0;
                            }
                            if (jumping == 1) {
                                bombY += 9;
                            } else if (antStunned == 1) {
                                bombY -= 9;
                            } else {
                                bombY += 3;
                            }
                            if (bombShake == 5) {
                                bombY -= 5;
                            }
                            if (bombY < -5) {
                                caught = 0;
                                bombTimer = 0;
                                bombPending = 0;
                                bombY = 150;
                                bombCountdown = -1;
                                bombX = 40;
                                bombShake = 0;
                                bombFrame = 0;
                                landedFlag = 0;
                                antMoving = 0;
                            }
                        }
                    }
                    // Sky wrap: at most one tile per frame moves to the far end, which keeps three
                    // 64-pixel tiles across the screen.
                    if (scrollDir == 1) {
                        if (skyY1 > 128) {
                            skyY1 = -64;
                        } else if (skyY2 > 128) {
                            skyY2 = -64;
                        } else if (skyY3 > 128) {
                            skyY3 = -64;
                        }
                    } else if (scrollDir == 2) {
                        if (skyY1 <= -64) {
                            skyY1 = 128;
                        } else if (skyY2 <= -64) {
                            skyY2 = 128;
                        } else if (skyY3 <= -64) {
                            skyY3 = 128;
                        }
                    }
                    // While the pest flies off after a carry, the ant is held out of its falling
                    // state.
                    if (bombDone == 1) {
                        antStunned = 0;
                    }
                    // Scroll: with the ant on the stalk and at the y 64 line, climbing adds 3
                    // altitude, and a jump or a power-up adds 6. A parachute descent takes 3 and a
                    // fall 6. At ground level with no contact, altitude is clamped to 0 and the
                    // sky is laid out again.
                    if (antMoving == 1 && antY <= 64 && hitThisFrame && jumping == 0 && powerUpActive == 0 && antX + cameraX < 120
                            && antX + cameraX >= 5) {
                        altitude += 3;
                        scrollDir = 1;
                        skyY1++;
                        skyY2++;
                        skyY3++;
                        climbSpeed++;
                    } else if (antMoving == 1 && antY <= 64 && (jumping == 1 || powerUpActive == 1) && antX + cameraX < 120
                            && antX + cameraX >= 5 && antStunned == 0) {
                        altitude += 6;
                        scrollDir = 1;
                        skyY1 += 2;
                        skyY2 += 2;
                        skyY3 += 2;
                        climbSpeed += 2;
                    } else if (parachuteOpen == 1 && altitude > 0 && !hitThisFrame && antY >= 64) {
                        altitude -= 3;
                        scrollDir = 2;
                        skyY1--;
                        skyY2--;
                        skyY3--;
                        climbSpeed--;
                    } else if (antStunned == 1 && altitude > 0 && !hitThisFrame && antY >= 64) {
                        altitude -= 6;
                        scrollDir = 2;
                        skyY1 -= 2;
                        skyY2 -= 2;
                        skyY3 -= 2;
                        climbSpeed -= 2;
                    } else if (altitude <= 0 && !hitThisFrame) {
                        altitude = 0;
                        skyY1 = 64;
                        skyY2 = 0;
                        skyY3 = -64;
                    } else if (antMoving == 0) {
                        altitude += 0;
                    }
                    // Camera follow: steps of 5 keep the ant's screen x between 44 and 54; the
                    // camera moves right only while cameraX is below 110, left only while it is
                    // above 0, and not at all while the ant is carried. Example: antX 40 at
                    // cameraX 0 is drawn at x 40, so cameraX becomes 5 and the ant is drawn at 45.
                    if (antX + cameraX > 54 && cameraX > 0 && caught == 0) {
                        cameraX -= 5;
                    } else if (antX + cameraX <= 44 && cameraX < 110 && caught == 0) {
                        cameraX += 5;
                    }
                }
                // HUD, drawn even at zero energy: score, berries, parachutes and a 60-pixel energy
                // bar whose red part is energy pixels wide.
                g.setColor(0x000000);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("SCORE: " + score, 2, 2, 20);
                g.drawString("BERRY: " + berryCount, screenWidth - 2, 2, 24);
                g.drawString("PARACHUTE: " + parachuteCount, 2, 15, 20);
                g.setColor(0);
                g.drawRect(screenWidth / 2 - 31, screenHeight - 11, 61, 6);
                g.fillRect(screenWidth / 2 - 30, screenHeight - 10, 60, 5);
                g.setColor(0xff0000);
                g.fillRect(screenWidth / 2 - 30, screenHeight - 10, energy, 5);

                // GAME OVER is drawn over a one-pixel black shadow, and anchor 65 is
                // BASELINE|HCENTER. After FIRE sets gameOverPending, the submit prompt takes over.
                if (energy <= 0) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.setColor(0);
                    g.drawString("GAME OVER", (screenWidth / 2) + 1, (screenHeight / 2) + 1, 65);
                    g.setColor(0xff0000);
                    g.drawString("GAME OVER", screenWidth / 2, screenHeight / 2, 65);
                    if (gameOverPending == 1) {
                        askSubmitScore();
                        return;
                    }
                }
            } else {
                // Paused: only the banner is drawn, and no game state changes until the right soft
                // key unpauses.
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.setColor(0xffffff);
                g.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                g.setColor(0);
                g.drawString("PAUSED", screenWidth / 2, screenHeight / 2 - 5, 17);
            }
        }

        /**
         * Timer entry point. If the host paused the app and this canvas is not shown, the game
         * pauses itself instead of painting.
         */
        public final void refresh() {
            if (!gameCanvas.isShown() && pauseState == 2) {
                paused = true;
            } else {
                repaint();
            }
        }

        /**
         * Stops both effects before one is started; any exception, including one from a sound that
         * did not load, is ignored.
         */
        public final void stopSounds() {
            try {
                collectSound.stop();
                fireSound.stop();
            } catch (Exception e) {
            }
        }

        /**
         * Box test used for game collisions. It is true when the top-left, top-right, bottom-right
         * or bottom-left corner, or the centre, of box 1 (the last four arguments) lies strictly
         * inside box 2. Edges do not count, and a box 1 that wholly contains box 2, with no corner
         * or centre inside it, gives false. Example: box 2 (0,0,10,10) and box 1 (9,9,5,5) touch,
         * since corner (9,9) is inside.
         */
        public final boolean collides(Graphics g, int x2, int y2, int w2, int h2, int x1, int y1, int w1, int h1) {
            boolean temp = false;
            if (x1 > x2 && x1 < (x2 + w2) && y1 > y2 && y1 < (y2 + h2)) {
                temp = true;
            } else if ((x1 + w1) > (x2) && (x1 + w1) < (x2 + w2) && y1 > y2 && y1 < (y2 + h2)) {
                temp = true;
            } else if ((x1 + w1) > (x2) && (x1 + w1) < (x2 + w2) && (y1 + h1) > y2 && (y1 + h1) < (y2 + h2)) {
                temp = true;
            } else if (x1 > x2 && x1 < (x2 + w2) && (y1 + h1) > y2 && (y1 + h1) < (y2 + h2)) {
                temp = true;
            } else if ((x1 + w1 / 2) > (x2) && (x1 + w1 / 2) < (x2 + w2) && (y1 + h1 / 2) > y2 && (y1 + h1 / 2) < (y2 + h2)) {
                temp = true;
            }
            return temp;
        }

        /**
         * The same test without the Graphics argument, used for berries, the golden berry and
         * platforms.
         */
        public final boolean collides(int x2, int y2, int w2, int h2, int x1, int y1, int w1, int h1) {
            boolean temp = false;
            if (x1 > x2 && x1 < (x2 + w2) && y1 > y2 && y1 < (y2 + h2)) {
                temp = true;
            } else if ((x1 + w1) > (x2) && (x1 + w1) < (x2 + w2) && y1 > y2 && y1 < (y2 + h2)) {
                temp = true;
            } else if ((x1 + w1) > (x2) && (x1 + w1) < (x2 + w2) && (y1 + h1) > y2 && (y1 + h1) < (y2 + h2)) {
                temp = true;
            } else if (x1 > x2 && x1 < (x2 + w2) && (y1 + h1) > y2 && (y1 + h1) < (y2 + h2)) {
                temp = true;
            } else if ((x1 + w1 / 2) > (x2) && (x1 + w1 / 2) < (x2 + w2) && (y1 + h1 / 2) > y2 && (y1 + h1 / 2) < (y2 + h2)) {
                temp = true;
            }
            return temp;
        }

        /**
         * Game keys. The movement keys set antMoving and the pose only while the ant is on the
         * stalk, not carried and not holding on in a quake; the frame logic then does the moving.
         */
        public final void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                case UP:
                    if (!paused) {
                        if (energy > 0) {
                            if (antStunned == 0 && caught == 0 && quakeHold == 0) {
                                antMoving = 1;
                                antMode = 1;
                            }
                        }
                    }
                    break;

                case LEFT:
                    if (!paused) {
                        if (energy > 0) {
                            if (antStunned == 0 && caught == 0 && quakeHold == 0) {
                                antMoving = 1;
                                antMode = 4;
                            }
                            if (jumping == 1) {
                                moveLeftHeld = 1;
                            }
                        }
                    }
                    // With a parachute open, each press nudges the ant 5 pixels.
                    if (parachuteOpen == 1) {
                        antX = antX - 5;
                    }
                    break;

                case RIGHT:
                    if (!paused) {
                        if (energy > 0) {
                            if (antStunned == 0 && caught == 0 && quakeHold == 0) {
                                antMoving = 1;
                                antMode = 3;
                            }
                            if (jumping == 1) {
                                moveRightHeld = 1;
                            }
                            if (parachuteOpen == 1) {
                                antX = antX + 5;
                            }
                        }
                    }
                    break;

                case DOWN:
                    break;

                // FIRE jumps when the ant touches a platform box (48 by 21) in any copy and is
                // free to move. It also frees the ant from a carry, holds on during a quake, and
                // at zero energy moves on to the submit prompt.
                case FIRE:
                    if (!paused) {
                        if (energy > 0) {
                            for (int i = 0; i < platformX.length; i++) {
                                if (collides(platformX[i] + cameraX, platformY[i] + altitude, 48, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                    if (antStunned == 0 && quakeHold == 0) {
                                        jumping = 1;
                                    }
                                } else if (collides(platformXAlt[i] + cameraX, platformYAlt[i] + altitude, 48, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                    if (antStunned == 0 && quakeHold == 0) {
                                        jumping = 1;
                                    }
                                } else if (collides(platformX[i] + cameraX - 170, platformY[i] + altitude, 48, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                    if (antStunned == 0 && quakeHold == 0) {
                                        jumping = 1;
                                    }
                                } else if (collides(platformXAlt[i] + cameraX - 170, platformYAlt[i] + altitude, 48, 21, antX - 5 + cameraX, antY - 8, 10, 16)) {
                                    if (antStunned == 0 && quakeHold == 0) {
                                        jumping = 1;
                                    }
                                }
                            }
                            if (caught == 1) {
                                caught = 0;
                                bombDone = 1;
                            }
                            if (quakeActive == 1 && caught == 0) {
                                quakeHold = 1;
                            }
                        }
                        if (energy == 0) {
                            gameOverPending = 1;
                        }
                    }

                    break;

                // -6 (left soft key) opens the continue menu. -7 (right soft key) toggles pause
                // and repaints at once, so the banner shows.
                default:
                    if (keyCode == -6 && !paused) {
                        pauseState = 0;
                        screenState = 15;
                        display.setCurrent(menuCanvas);
                    }
                    if (keyCode == -7) {
                        paused = !paused;
                        repaint();
                    }
                    // Key 0 fires only while the power-up is active.
                    if (keyCode == KEY_NUM0 && !paused && powerUpActive == 1 && energy > 0) {
                        shootRequested = 1;
                    }
                    if (keyCode == KEY_NUM7 && !paused) {
                        if (energy > 0) {
                            // Key 7 deploys a parachute while falling, once above altitude 350 has
                            // armed it. With no parachutes left, it instead drops the ant straight
                            // to the ground, and a drop from above altitude 421 counts as a climb.
                            if (parachuteCount >= 1 && hurtFlag == 0 && antStunned == 1) {
                                if ((altitude > 350 || deployArmed == 1)) {
                                    deployArmed = 1;
                                    parachuteOpen = 1;
                                }
                            } else if (parachuteCount <= 0 && hurtFlag == 0 && antStunned == 1) {
                                if (altitude > 421) {
                                    climbed = 1;
                                }
                                altitude = 0;
                                antX = 100;
                                antY = 100;
                                climbSpeed = 0;
                                skyY1 = 64;
                                skyY2 = 0;
                                skyY3 = -64;
                            }
                        }
                    }
                    break;
            }
        }

        /**
         * Releasing a direction key stops movement, and for LEFT and RIGHT also the jump steering.
         */
        public final void keyReleased(int keyCode) {
            switch (getGameAction(keyCode)) {
                case UP:
                    if (!paused) {
                        antMoving = 0;
                    }
                    break;
                case LEFT:
                    if (!paused) {
                        antMoving = 0;
                        moveLeftHeld = 0;
                    }
                    break;
                case RIGHT:
                    if (!paused) {
                        antMoving = 0;
                        moveRightHeld = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Game-over hand-off: marks the game as finished for the menus and shows the submit prompt on
     * the menu canvas.
     */
    public final void askSubmitScore() {
        continueFlag = 0;
        gameOverFlag = 1;
        screenState = 13;
        display.setCurrent(menuCanvas);

    }

    /**
     * Loads every game sprite in order. An exception stops loading at the image that failed and is
     * only logged, so later fields keep the values they had.
     */
    public final void loadImages() {

        try {
            // The menu image is released first, before the game sprites are created.
            introImage = null;
            mountain2Image = Image.createImage("/ym2.png");
            mountainImage = Image.createImage("/ym.png");
            whiteMountainImage = Image.createImage("/wm.png");
            smallDistantImage = Image.createImage("/sd.png");
            stoneImage = Image.createImage("/s.png");
            leaf1Image = Image.createImage("/l1.png");
            leaf2Image = Image.createImage("/l2.png");
            leaf3Image = Image.createImage("/l3.png");
            platformImage = Image.createImage("/rm.png");
            cloudImage = Image.createImage("/1.png");
            skyImage = Image.createImage("/sky.png");
            antImage1 = Image.createImage("/ba5.png");
            antImage2 = Image.createImage("/ba8.png");
            antImage3 = Image.createImage("/ba6.png");
            antImage4 = Image.createImage("/ba9.png");
            antImage5 = Image.createImage("/ba3.png");
            chakkarImage = Image.createImage("/chakkar.png");
            birdImage1 = Image.createImage("/c1.png");
            birdImage2 = Image.createImage("/c11.png");
            birdImage3 = Image.createImage("/c2.png");
            birdImage4 = Image.createImage("/c22.png");
            birdImage5 = Image.createImage("/c3.png");
            birdImage6 = Image.createImage("/c33.png");
            ravenImage = Image.createImage("/ra1.png");
            ravenFireImage = Image.createImage("/rafire.png");
            ravenImage2 = Image.createImage("/ra11.png");
            ravenFireImage2 = Image.createImage("/rafire1.png");
            flameImage1 = Image.createImage("/fire1.png");
            flameImage2 = Image.createImage("/fire2.png");
            flameImage3 = Image.createImage("/fire11.png");
            flameImage4 = Image.createImage("/fire22.png");
            berryImage = Image.createImage("/berry.png");
            berryBonusImage = Image.createImage("/berry1.png");
        } catch (Exception exception) {
            System.out.println("caught in main");
        }
    }

    /**
     * Reads a sound file from the MIDlet's resources and wraps it in a Sound of type 1. One read
     * call fills at most buffer.length bytes. A missing or empty resource throws; the exception is
     * caught and null is returned.
     */
    public static final Sound loadSound(MIDlet parentMidlet, String fileName, byte buffer[]) {
        try {
            DataInputStream in = new DataInputStream(parentMidlet.getClass().getResourceAsStream(fileName));
            byte temp[] = new byte[in.read(buffer)];
            System.arraycopy(buffer, 0, temp, 0, temp.length);
            Sound sound = new Sound(temp, 1);
            in.close();
            return sound;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Bubble sort of the six slots into descending order, moving each name with its score. A pass
     * with no swaps ends the sort early, and equal scores keep their order. Example: 50, 40, 30,
     * 20, 10, 35 takes three swapping passes to become 50, 40, 35, 30, 20, 10, leaving 10 in slot
     * 5.
     */
    public final void sortScores() {
        for (int i = 0; i < scoreValues.length; i++) {
            swapped = 0;
            for (int j = 0; j < scoreValues.length - i - 1; j++) {
                if (scoreValues[j] < scoreValues[j + 1]) {
                    tempScore = scoreValues[j];
                    tempName = scoreNames[j];
                    scoreValues[j] = scoreValues[j + 1];
                    scoreNames[j] = scoreNames[j + 1];
                    scoreValues[j + 1] = tempScore;
                    scoreNames[j + 1] = tempName;
                    swapped++;
                }
            }
            if (swapped == 0) {
                return;
            }
        }
    }

    /**
     * Parses the stored table. Each field ends at the first occurrence of its separator, in the
     * order @ / * ~ ^ ( ) ! # % &. Example: A@50/B*40~C^30(D)20!E#10%F&0. Any exception stops
     * parsing and is logged: slots already read keep their new values and the rest keep their
     * defaults. A null string throws at once and leaves all defaults.
     */
    final void parseSettings(String settings) {

        try {
            scoreNames[0] = settings.substring(0, settings.indexOf('@'));
            scoreValues[0] = Integer.parseInt(settings.substring(settings.indexOf('@') + 1, settings.indexOf('/')));
            scoreNames[1] = settings.substring(settings.indexOf('/') + 1, settings.indexOf('*'));
            scoreValues[1] = Integer.parseInt(settings.substring(settings.indexOf('*') + 1, settings.indexOf('~')));
            scoreNames[2] = settings.substring(settings.indexOf('~') + 1, settings.indexOf('^'));
            scoreValues[2] = Integer.parseInt(settings.substring(settings.indexOf('^') + 1, settings.indexOf('(')));
            scoreNames[3] = settings.substring(settings.indexOf('(') + 1, settings.indexOf(')'));
            scoreValues[3] = Integer.parseInt(settings.substring(settings.indexOf(')') + 1, settings.indexOf('!')));
            scoreNames[4] = settings.substring(settings.indexOf('!') + 1, settings.indexOf('#'));
            scoreValues[4] = Integer.parseInt(settings.substring(settings.indexOf('#') + 1, settings.indexOf('%')));
            scoreNames[5] = settings.substring(settings.indexOf('%') + 1, settings.indexOf('&'));
            scoreValues[5] = Integer.parseInt(settings.substring(settings.indexOf('&') + 1, settings.length()));
        } catch (Exception e) {
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }

    public final void startApp() {
        // The host calls startApp again to resume the app after a pause: the game is set up and
        // its timer started on the first call only.
        if (started) {
            return;
        }
        started = true;
        // The score server comes from the Score-Server application property, with a built-in
        // default when the property is absent.
        scoreServer = getAppProperty("Score-Server");
        if (scoreServer == null) {
            scoreServer = "http://203.0.113.10";
        }
        // Loads the saved table before the menus can show it.
        settingsString = ScoreStore.load();
        parseSettings(settingsString);
        // Dispatches by screenState every 40 ms from the Timer's own thread: the game canvas, the
        // submit form, the score board, or the menu canvas for every other state.
        TimerTask timertask = new TimerTask() {

            public final void run() {
                if (screenState == 20) {
                    gameCanvas.refresh();
                } else if (screenState == 11) {
                    submitForm.tick();
                } else if (screenState == 12) {
                    scoreForm.tick();
                } else {
                    menuCanvas.refresh();
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(timertask, 0L, 40L);
        display.setCurrent(menuCanvas);
    }

    /**
     * Only records the pause; GameCanvas.refresh turns it into a game pause once the canvas is
     * hidden.
     */
    public final void pauseApp() {
        pauseState = 2;
    }

    public final void destroyApp(boolean unconditional) {
    }

    /**
     * Online hall-of-fame form. tick runs a countdown: state 1 shows a wait message, state 10
     * fetches with a blocking call on the timer thread, and showScores sets state 0 to stop the
     * count.
     */
    final class ScoreBoardForm extends Form implements CommandListener {

        private Command back;
        int state;

        public final void tick() {
            if (state == 10) {
                fetchScores();
            }

            if (state == 1) {
                append("Please wait while retrieving online scores...");
            }

            // Counting from 1, the fetch starts nine ticks after the message, about 360 ms at 40
            // ms per tick.
            if (state > 0) {
                state++;
            }
        }
        private String[][] scoreTable;

        /**
         * GET request for the top ten. The body is read in full, by its declared length when it is
         * known and to the end of the stream otherwise, one char per byte. On any failure the
         * alert shows for 3 seconds before the menu, and the form is emptied.
         */
        public final void fetchScores() {
            try {
                scoreTable = new String[11][2];
                responseText = "";
                String actionUrl = scoreServer + "/wapsite/ShowScore.asp?game=Antics_N40&series=40&top=10";

                HttpConnection c = (HttpConnection) Connector.open(actionUrl);
                InputStream iStrm = c.openInputStream();
                int length = (int) c.getLength();

                int responseCode = c.getResponseCode();
                if (length > 0) {
                    byte[] bytes = new byte[length];
                    new DataInputStream(iStrm).readFully(bytes);
                    for (int i = 0; i < bytes.length; i++) {
                        responseText += (char) bytes[i];
                    }
                } else {
                    int ch;
                    while ((ch = iStrm.read()) != -1) {
                        responseText += (char) ch;
                    }
                }
                iStrm.close();
                c.close();
                showScores();

            } catch (Exception e) {
                screenState = 2;
                display.setCurrent(errorAlert, menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                e.printStackTrace();
            }
        }
        private String responseText;
        private Alert errorAlert;

        /**
         * Back is added only after the scores have been shown.
         */
        ScoreBoardForm() {
            super("Hall of fame");
            back = new Command("Back", Command.BACK, 1);
            errorAlert = new Alert("Connection Error");
            errorAlert.setString("Couldn't retirve data from the server.");
            errorAlert.setType(AlertType.ERROR);
            errorAlert.setTimeout(3000);
            setCommandListener(this);
        }

        /**
         * Parses the reply into scoreTable and rebuilds the form; delete(0) removes the wait
         * message.
         */
        private final void showScores() {
            try {
                delete(0);
                int row = 0, column = 0;
                // Set to an empty string so that the first += does not begin with the text null.
                scoreTable[0][0] = "";
                // entries are separated by "~~", alternating name and score
                for (int i = 0; i < responseText.length(); i++) {
                    // Example: Ann~~120~~Bob~~95 gives row 0 = Ann, 120 and row 1 = Bob, 95. Each
                    // ~~ moves from a name to its score, or from a score to the next row's name.
                    if (responseText.charAt(i) == '~' && responseText.charAt(i + 1) == '~') {
                        if (column == 1) {
                            row++;
                            column = 0;
                        } else {
                            column++;
                        }

                        scoreTable[row][column] = "";
                        // Skips the second ~ of the pair.
                        i++;
                    } else {
                        scoreTable[row][column] += responseText.charAt(i);
                    }
                }
                try {
                    while (size() > 0) {
                        delete(size() - 1);
                    }
                } catch (Exception es) {
                }

                append("Top 10 scores\n");
                for (int i = 0; i < 10; i++) {
                    // Rows the server did not send stay null; empty and "null" names are skipped.
                    if (scoreTable[i][0] != null && scoreTable[i][0].length() != 0 && !scoreTable[i][0].equals("null")) {
                        append((i + 1) + ". " + scoreTable[i][0] + " - " + scoreTable[i][1] + "\n");
                    }
                }

                addCommand(back);
                state = 0;
            } catch (Exception e) {
            }
        }

        /**
         * Back returns to the menu and empties the form for its next use.
         */
        public final void commandAction(Command command, Displayable displayable) {
            if (command == back) {
                screenState = 2;
                display.setCurrent(menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(back);
            }
        }
    }

    /**
     * Upload form. setResult fills it, OK starts a ten-tick countdown so that the wait message
     * shows before the blocking request, and the result either returns to the menu or offers Try
     * Again.
     */
    final class SubmitScoreForm extends Form implements CommandListener {

        private int finalScore;
        private String playerName;
        /**
         * Counts presses of OK or Try Again, so only the first press starts a submit; it is reset
         * when a submit fails or the form is cancelled.
         */
        private int clickCount;
        private Command ok;
        private Command tryAgain;
        private Command cancel;
        public int submitState;

        SubmitScoreForm() {
            super("Submit Points");
            ok = new Command("OK", Command.SCREEN, 1);
            tryAgain = new Command("Try Again", Command.SCREEN, 1);
            cancel = new Command("Cancel", Command.CANCEL, 1);
            addCommand(cancel);
            setCommandListener(this);
        }

        /**
         * submitState counts up from 1 and calls submitScore when it reaches 10. It keeps counting
         * afterwards, so each click submits once.
         */
        public final void tick() {
            if (submitState > 0) {
                submitState++;
            }
            if (submitState == 10) {
                submitScore();
            }
        }

        public final void submitScore() {
            try {
                // The name is percent-encoded, so that all of it stays in the name parameter.
                byte[] nameBytes = playerName.replace(' ', '_').getBytes("UTF-8");
                StringBuffer name = new StringBuffer();
                for (int i = 0; i < nameBytes.length; i++) {
                    // Each UTF-8 byte is kept when it is a digit, an ASCII letter or an
                    // underscore, and written as %XX otherwise. 0x100 | ch with its first hex
                    // digit dropped gives exactly two digits, so '!' (0x21) becomes %21 and a byte
                    // 0x0A becomes %0A.
                    char ch = (char) (nameBytes[i] & 0xff);
                    if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '_') {
                        name.append(ch);
                    } else {
                        name.append('%').append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
                    }
                }
                // Reading the response code makes the request. After that the form is cleared and
                // the menu is shown.
                String actionUrl = scoreServer + "/wapsite/SubmitScore.asp?game=Antics_N40&name=" + name + "&score=" + finalScore + "&series=40";
                HttpConnection c = (HttpConnection) Connector.open(actionUrl);
                int responseCode = c.getResponseCode();
                c.close();

                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(ok);
                removeCommand(tryAgain);
                screenState = 2;
                display.setCurrent(menuCanvas);
            } catch (Exception e) {

                e.printStackTrace();
                removeCommand(ok);
                addCommand(tryAgain);

                while (size() >= 1) {
                    delete(size() - 1);
                }
                clickCount = 0;
                append("Connection Failed\n");

            }
        }

        public final void commandAction(Command command, Displayable displayable) {
            // Cancel leaves at any time without submitting.
            if (command == cancel) {
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(ok);
                removeCommand(tryAgain);
                screenState = 2;
                display.setCurrent(menuCanvas);
                clickCount = 0;
                return;
            }
            if (command == ok) {
                clickCount++;
                if (clickCount == 1) {
                    submitState = 1;
                    append("Submiting your score please wait...");
                    return;
                }
            } else if (command == tryAgain) {
                clickCount++;
                if (clickCount == 1) {
                    submitState = 1;
                    while (size() > 1) {
                        delete(size() - 1);
                    }
                    append("Submiting your score please wait...");
                    return;
                }
            }
        }

        /**
         * Stores the score and name for the request and adds the OK command; NameEntryForm calls
         * it once, right after building the form.
         */
        public final void setResult(int newScore, String name) {
            finalScore = newScore;
            submitState = 0;
            clickCount = 0;
            playerName = name;
            append("Name " + name + "\nScore " + newScore + "\n");
            addCommand(ok);
        }
    }

    /**
     * Asks for a name of up to 7 characters. It then puts the current score into the table, sorts
     * and saves the table, and moves on to the upload form or the menu.
     */
    final class NameEntryForm extends Form implements CommandListener {

        private Command ok;
        private Command cancel;

        NameEntryForm() {
            super("Enter Your Name");

            ok = new Command("OK", Command.SCREEN, 1);
            cancel = new Command("Cancel", Command.CANCEL, 1);
            nameField = new TextField("Your name:", "", 7, TextField.ANY);
            addCommand(ok);
            addCommand(cancel);
            append(nameField);
            setCommandListener(this);
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command == ok) {
                // An empty name leaves the form open.
                if (nameField.getString().length() != 0) {
                    playerName = nameField.getString();
                    // The score enters slot 5, and sortScores moves it to its rank, pushing the
                    // lowest entry into slot 5.
                    scoreValues[5] = score;
                    scoreNames[5] = playerName;
                    // The table's separators cannot stand in a saved name: each becomes '_'.
                    String separators = "@/*~^()!#%&";
                    for (int i = 0; i < separators.length(); i++) {
                        scoreNames[5] = scoreNames[5].replace(separators.charAt(i), '_');
                    }
                    sortScores();
                    // Rebuilt in the same separator order that parseSettings expects.
                    settingsString = scoreNames[0] + "@" + scoreValues[0] + "/" + scoreNames[1] + "*" + scoreValues[1] + "~" + scoreNames[2] + "^" + scoreValues[2] + "(" + scoreNames[3] + ")" + scoreValues[3] + "!" + scoreNames[4] + "#" + scoreValues[4] + "%" + scoreNames[5] + "&" + scoreValues[5];
                    ScoreStore.save(settingsString);
                    System.out.println("store " + settingsString);
                    pauseState = 0;
                    // After Yes at the prompt, the upload form follows; otherwise the menu is
                    // shown at once.
                    if (fromGameOver) {
                        screenState = 11;
                        submitForm = new SubmitScoreForm();
                        submitForm.setResult(score, playerName);
                        display.setCurrent(submitForm);
                    } else {
                        screenState = 2;
                        display.setCurrent(menuCanvas);
                    }
                }
            } else if (command == cancel) {
                screenState = 2;
                display.setCurrent(menuCanvas);
            }
        }
    }
}
