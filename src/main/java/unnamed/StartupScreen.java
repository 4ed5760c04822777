/*
 * The caller shows the list and then blocks in waitForChoice. On the event thread, commandAction
 * stores the selected index plus one and wakes the waiting thread. A choice of 0 means the
 * question is not yet answered.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** The sound question asked before the game: choice 1 is sound on, 2 is sound off. */
public final class StartupScreen extends List implements CommandListener {

    private int choice;

    public StartupScreen(GameMidlet midlet) {
        super("Sound?", List.IMPLICIT, new String[] {"Sound on", "Sound off"}, null);
        setCommandListener(this);
    }

    public void show() {
        GameMidlet.display.setCurrent(this);
    }

    /**
     * The loop covers spurious wakeups; on an interrupt the method returns with choice still 0.
     */
    public synchronized void waitForChoice() {
        while (choice == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public int getChoice() {
        return choice;
    }

    /**
     * Synchronized because notifyAll needs the monitor that waitForChoice waits on.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        choice = getSelectedIndex() + 1;
        notifyAll();
    }
}
