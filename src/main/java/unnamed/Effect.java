/*
 * A sprite that moves in a straight line at a fixed speed from its start point. step adds dx and
 * dy each tick and hides the sprite once its top-left corner leaves the stage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A moving effect that a reflecter sends off: it moves along its angle until it leaves the stage. */
public final class Effect {

    Sprite sprite;
    private double x;
    private double y;
    final double dx;
    /**
     * Fixed at construction; the course never changes after the effect is spawned.
     */
    final double dy;

    public Effect(int angle, int x, int y, int speed) {
        try {
            sprite = new Sprite(Image.createImage("/sprites/effect.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.x = x;
        this.y = y;
        double radians = angle * Math.PI / 180.0;
        dx = speed * Math.cos(radians);
        dy = speed * Math.sin(radians);
        sprite.setPosition(x, y);
    }

    void step() {
        // Once hidden, the effect stays where it stopped and no longer moves.
        if (!sprite.isVisible())
            return;
        x += dx;
        y += dy;
        sprite.setPosition((int) x, (int) y);
        if (!Stage.getInstance().contains(x, y))
            sprite.setVisible(false);
    }
}
