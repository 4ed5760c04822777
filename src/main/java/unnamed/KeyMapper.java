/*
 * Turns a raw key code into the action code the game reads, checking number keys and soft keys
 * before the canvas's own game-action mapping.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps key codes to the game's action codes: number keys give 200 plus the digit, FIRE gives
 * 225, the soft keys give -202 and any other key its game action.
 */
public final class KeyMapper {

    private static KeyMapper instance = new KeyMapper();
    private Canvas canvas;

    private KeyMapper() {
    }

    public static KeyMapper getInstance() {
        return instance;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public int mapKey(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            return 200 + keyCode - Canvas.KEY_NUM0;
        if (keyCode == -6 || keyCode == -7) // left and right soft keys
            return -202;
        // setCanvas must have been called before any non-number, non-soft key arrives.
        int action = canvas.getGameAction(keyCode);
        return action == Canvas.FIRE ? 225 : action;
    }
}
