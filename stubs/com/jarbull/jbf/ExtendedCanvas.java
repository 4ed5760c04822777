/*
 * Stand-in for the JarBull framework's ExtendedCanvas (com.jarbull.jbf), which can't be had:
 * only the members the game calls, written from its callers.
 */
package com.jarbull.jbf;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class ExtendedCanvas extends GameCanvas {

    /** True while the canvas's game runs; GameScreen.run loops on it. */
    protected boolean running = true;

    protected ExtendedCanvas() {
        // key events stay on: keyPressed is called as well as the key states latched
        super(false);
    }
}
