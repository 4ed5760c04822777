/*
 * In modes 0 and 1, showNotify starts a thread; in mode 1 it first loads the current level into
 * the stage. The thread then sleeps for delay ms, switches the display back to the game screen and
 * resumes play. Mode 2 starts no thread and stays up until its Exit command reaches the MIDlet's
 * commandAction, which ends the MIDlet. The level shown and loaded is read from
 * GameScreen.getCurrentLevel, so it must be set before this screen appears.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The screen between the game's parts. Mode 0 shows the game after the start, mode 1 loads the
 * next level first, mode 2 is the end of the game with the total score.
 */
public final class LoadingScreen extends Canvas implements Runnable {

    /** The ms this screen stays up before the game comes back. */
    final int delay = 1000;
    private final GameMidlet midlet;
    private final int mode;

    public LoadingScreen(GameMidlet midlet, int mode) {
        this.midlet = midlet;
        this.mode = mode;
        // Only mode 2 leaves full-screen mode, so that its Exit command can be shown.
        setFullScreenMode(mode != 2);
        if (mode == 2) {
            addCommand(new Command("Exit", Command.EXIT, 1));
            setCommandListener(midlet);
        }
    }

    protected void showNotify() {
        // showNotify runs each time the screen becomes visible, and each time starts a new thread.
        if (mode != 2)
            new Thread(this).start();
    }

    public void run() {
        if (mode == 1) {
            try {
                // If the load fails, the stack trace is printed and the game screen still comes
                // back after the delay.
                Stage.getInstance().loadLevel(GameScreen.getCurrentLevel());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
        GameMidlet.display.setCurrent(midlet.gameScreen);
        GameScreen.resume();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        // The TOP anchor puts the top of the text at half the screen height.
        g.drawString(text(), getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /** What the screen says: the level being loaded, or at the end the total score. */
    String text() {
        if (mode == 2)
            return "Game over - total " + GameMidlet.scoreBoard.getScore();
        return mode == 0 ? "Loading..." : "Level " + GameScreen.getCurrentLevel();
    }
}
