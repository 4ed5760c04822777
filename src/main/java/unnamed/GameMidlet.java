/*
 * Entry point. startApp gets the display, starts the game screen on its own thread and schedules a
 * 70 ms timer task. While GameScreen.playing and Settings.spritesReady are both set, the task
 * advances the animation, steps the ball and, when effects are on, steps every non-null effect.
 * The task cancels itself on its first run after gameActive turns false, which destroyApp and the
 * exit command both do. The start height and the score board are static state shared with Ball,
 * ScoreBoard and the screens.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the emulator starts: it builds the game screen, starts its frame loop and the game
 * tick, and runs the pause menu.
 */
public final class GameMidlet extends MIDlet implements CommandListener {

    static Display display;
    static boolean gameActive;
    static boolean scoreLocked;
    static ScoreBoard scoreBoard = new ScoreBoard();
    private static double startY = 100;
    boolean directLoad;
    GameScreen gameScreen;
    private List pauseMenu;

    protected void startApp() {
        // startApp can be called again after a pause; this guard stops a second screen thread and
        // a second timer from starting.
        if (gameScreen != null)
            return;
        display = Display.getDisplay(this);
        gameActive = true;
        gameScreen = new GameScreen(this, 1);
        new Thread(gameScreen).start();
        // The tick runs on the frame period and acts only while the frame loop draws.
        new Timer().schedule(new TimerTask() {
            // Passed to advanceAnimation and incremented only on ticks that act, so paused ticks
            // do not advance it.
            private int tickId;

            public void run() {
                if (!gameActive) {
                    cancel();
                    return;
                }
                if (!GameScreen.playing || !Settings.spritesReady)
                    return;
                gameScreen.advanceAnimation(tickId++);
                Ball.getInstance().step();
                if (Settings.effectsEnabled)
                    for (int i = 0; i < SpriteSet.getInstance().effects.length; i++)
                        if (SpriteSet.getInstance().effects[i] != null)
                            SpriteSet.getInstance().effects[i].step();
            }
        }, 70, 70);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        gameActive = false;
    }

    static double getStartY() {
        return startY;
    }

    static void setStartY(double y) {
        startY = y;
    }

    void openPauseMenu() {
        GameScreen.pause();
        // A new list each time; commandAction compares d against this latest list.
        pauseMenu = new List("Paused", List.IMPLICIT, new String[] {"Continue", "Exit"}, null);
        pauseMenu.setCommandListener(this);
        display.setCurrent(pauseMenu);
    }

    /** The pause menu's choice, or the end screen's exit command. */
    public void commandAction(Command c, Displayable d) {
        // Only Continue on the pause menu resumes; Exit on the menu, or any command from another
        // displayable such as the end screen's Exit, ends the MIDlet.
        if (d == pauseMenu && pauseMenu.getSelectedIndex() == 0) {
            display.setCurrent(gameScreen);
            GameScreen.resume();
        } else {
            gameActive = false;
            notifyDestroyed();
        }
    }
}
