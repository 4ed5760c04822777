/*
 * Holds the view window's top-left corner and its size. update, in follow mode 0, centres the
 * corner on the ball, clamps it between 0 and the stage's far edges, and always passes the window
 * to the stage's layer manager. In mode 1, x and y stay as setPosition or other code left them.
 * Until setViewport runs, the window has size 0.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/** The view window on the stage: mode 0 follows the ball, mode 1 is the free camera. */
public final class Camera {

    private static Camera instance = new Camera();
    int x;
    int y;
    private int mode;
    private int width;
    private int height;

    private Camera() {
    }

    public static Camera getInstance() {
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** In mode 0 centres the view on the ball within the stage, then sets the view window. */
    public void update() {
        Stage stage = Stage.getInstance();
        if (mode == 0) {
            Sprite ball = Ball.getInstance().sprite;
            // Ball x 200, width 8, view width 240: 200 + 4 − 120 = 84, and min with 240 − 240 = 0
            // gives 0, so a view as wide as the stage never scrolls sideways.
            x = Math.max(0, Math.min(ball.getX() + ball.getWidth() / 2 - width / 2, Stage.WIDTH - width));
            // When the stage is shorter than the view, the min is negative and the max makes it 0.
            y = Math.max(0, Math.min(ball.getY() + ball.getHeight() / 2 - height / 2, stage.rows * 10 - height));
        }
        stage.spriteLayer.setViewWindow(x, y, width, height);
    }
}
