/*
 * Drives the real MIDlet in the headless emulator. start boots it and answers the sound question.
 * press, tap and drag post input through the emulator's display access, then wait for the event
 * queue to drain. aim places the idle ball directly, and pixel and row paint the game screen into
 * an offscreen image to read colours. waitUntil polls every 10 ms and fails the test after 15 s.
 * All tests in one class share the same running game through the static screen.
 */
package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the game in the headless emulator, as its start command does, and plays it. */
final class Game {

    static GameScreen screen;

    /** Starts the MIDlet, answers the sound question and waits for level 1's frames. */
    static void start(int soundChoice) {
        // The 240 by 320 device matches Stage.WIDTH, so the stage spans the screen's width.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "unnamed.GameMidlet"});
        waitUntil(() -> GameMidlet.display != null && GameMidlet.display.getCurrent() instanceof StartupScreen);
        StartupScreen question = (StartupScreen) GameMidlet.display.getCurrent();
        // Choice 1 selects index 0, Sound on; choice 2 selects Sound off.
        question.setSelectedIndex(soundChoice - 1, true);
        command(List.SELECT_COMMAND, question);
        waitUntil(() -> GameScreen.playing && GameMidlet.display.getCurrent() instanceof GameScreen);
        screen = (GameScreen) GameMidlet.display.getCurrent();
        // Lets a few ticks run so the level has been drawn before a test reads pixels.
        frames(3);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void command(javax.microedition.lcdui.Command c, Displayable d) {
        display().commandAction(c, d);
    }

    /** A key pressed and let go as a player would; returns once the game has handled it. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        // Press and release are both posted before handled waits, so key handling on either event
        // has finished on return.
        display().keyReleased(keyCode);
        handled();
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        handled();
    }

    static void drag(int x, int y) {
        display().pointerDragged(x, y);
        handled();
    }

    /** Waits until the emulator's event queue has handled what was put in it so far. */
    static void handled() {
        boolean[] done = new boolean[1];
        // callSerially runs after the events already queued, so once the flag is set the earlier
        // input has been handled; the one-element array lets the lambda write to it.
        GameMidlet.display.callSerially(() -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    /** Puts the idle ball at a start height with an aim angle, as the aiming keys leave it. */
    static void aim(double y, int angle) {
        // Waits for any flight and hit effect to end; otherwise reset would cut off a shot in
        // progress.
        waitUntil(() -> !Ball.isLaunched() && !Ball.getInstance().locked);
        GameMidlet.setStartY(y);
        Ball.setAngle(angle);
        // Must follow setStartY, since reset copies the start height into the ball's y and puts x
        // at 0.
        Ball.reset();
    }

    static void pressAction(int gameAction) {
        press(screen.getKeyCode(gameAction));
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the given number of frames of the game loop. */
    static void frames(int n) {
        try {
            // 70 ms matches the timer period, but this is a plain sleep that is not synchronized
            // with the ticks, so the count is approximate.
            Thread.sleep(70L * n);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The colour the screen shows at x, y. */
    static int pixel(int x, int y) {
        return row(y)[x];
    }

    /** The colours of one row of the screen. */
    static int[] row(int y) {
        Image image = Image.createImage(240, 320);
        // Paints into a fresh image rather than reading the emulator's screen, so the colours come
        // straight from the game's paint.
        screen.paint(image.getGraphics());
        int[] rgb = new int[240];
        image.getRGB(rgb, 0, 240, 0, y, 240, 1);
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }
}
