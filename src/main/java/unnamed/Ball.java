/*
 * Keeps the game's one ball: position, angle and launch state are static, while the per-level
 * counters and hit flags live on the single instance. The game tick calls step. For a launched
 * ball, step adds dx and dy, then checks visible targets, then visible traps, then reflecters. It
 * ends the shot on a target, on a trap or when the ball's centre leaves the stage. Each tick, step
 * copies the hit flags into locked. Once targetsLeft is 0 and nothing is locked, it raises the
 * level-advance flag a single time.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The ball the player aims and launches. The angle turns 7 degrees a step, positive downward, and
 * a launched ball moves a fixed distance on each tick of the game.
 */
public final class Ball {

    /**
     * Pixels moved per tick along the course; at angle 0 this gives dx = 6 and dy = 0.
     */
    private static final double SPEED = 6.0;
    private static Ball instance = new Ball();
    private static double x;
    /**
     * Read once when the class loads; a later GameMidlet.setStartY reaches y only through reset.
     */
    private static double y = GameMidlet.getStartY();
    private static int angle;
    private static boolean launched;
    /** Aiming is on while the ball is idle. */
    static boolean aimEnabled;
    Sprite sprite;
    /** The ball's height. */
    int heightOffset;
    /** True while a hit effect plays. */
    boolean locked;
    int effectFrame;
    int hitIndex;
    boolean targetHit;
    boolean trapHit;
    /** The reflecter the ball touches, counted from 1; 0 is none. */
    int platformIndex;
    /**
     * Until an angle is applied, the ball moves straight right by 6 pixels a tick.
     */
    double dx = SPEED;
    double dy;
    private int levelScore;
    private int hitCount;
    private int iceCount;
    private int mineCount;
    /**
     * One flag per target index; only the first hit on a target lowers targetsLeft, so the same
     * target hit twice still counts once.
     */
    private boolean[] targetsHit = new boolean[15];
    /**
     * Starts at the level's target count and drops by one per newly hit target; step sets it to -1
     * after raising the advance flag, so the flag is raised once per level.
     */
    private int targetsLeft;
    /**
     * Slot in SpriteSet's effects array for the next bounce; it wraps, so new effects take over
     * the oldest slots.
     */
    private int effectIndex;
    private final Random random = new Random();

    private Ball() {
        try {
            sprite = new Sprite(Image.createImage("/sprites/ball.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        heightOffset = sprite.getHeight();
        sprite.setPosition(0, (int) GameMidlet.getStartY());
    }

    public static Ball getInstance() {
        return instance;
    }

    public static double getX() {
        return x;
    }

    public static double getY() {
        return y;
    }

    public static void setX(double newX) {
        x = newX;
    }

    public static void setY(double newY) {
        y = newY;
    }

    public static int getAngle() {
        return angle;
    }

    public static void setAngle(int newAngle) {
        angle = newAngle;
    }

    /** Sets the flight direction to the angle's steps of 7 degrees. */
    public void applyAngle(int steps) {
        // For example, 2 steps gives 14 degrees, so dx = 6·cos 14° ≈ 5.82 and dy ≈ 1.45, a slight
        // downward course since y grows down the screen.
        setDirection(7 * steps);
    }

    private void setDirection(int degrees) {
        // Any angle keeps the speed at 6, because cos² + sin² = 1.
        double radians = degrees * Math.PI / 180.0;
        dx = SPEED * Math.cos(radians);
        dy = SPEED * Math.sin(radians);
    }

    public static void launch() {
        launched = true;
        // hitCount counts shots rather than hits: every launch adds one, and startLevel sets it
        // back to 0.
        instance.hitCount++;
    }

    public static boolean isLaunched() {
        return launched;
    }

    /** Ends the shot: the ball is back at its start, off the stage's layers, not launched. */
    public static void reset() {
        launched = false;
        x = 0;
        y = GameMidlet.getStartY();
        instance.platformIndex = 0;
        instance.sprite.setPosition(0, (int) y);
        // The sprite leaves the layer manager, so it is not drawn until something inserts it
        // again.
        Stage.getInstance().spriteLayer.remove(instance.sprite);
    }

    public static void setIdle(boolean idle) {
        aimEnabled = idle;
    }

    public int getLevelScore() {
        return levelScore;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getIceCount() {
        return iceCount;
    }

    public int getMineCount() {
        return mineCount;
    }

    /** Starts the counts and the score of a level with the given number of targets. */
    void startLevel(int targets) {
        levelScore = 0;
        hitCount = 0;
        iceCount = 0;
        mineCount = 0;
        // A new array, so hits from the previous level do not carry over.
        targetsHit = new boolean[15];
        targetsLeft = targets;
        targetHit = false;
        trapHit = false;
        effectFrame = 0;
        locked = false;
        sprite.setVisible(true);
    }

    /** One tick of the game: a launched ball moves and meets what stands in its way. */
    void step() {
        // locked tracks the hit flags on every tick, including idle ticks, so it clears as soon as
        // both flags do.
        locked = targetHit || trapHit;
        // the level advances once the last target's explosion has played
        if (targetsLeft == 0 && !locked) {
            targetsLeft = -1;
            GameScreen.levelAdvancePending = true;
        }
        // The check above runs even for an idle ball, which lets the level advance after the final
        // shot has ended.
        if (!launched)
            return;
        x += dx;
        y += dy;
        sprite.setPosition((int) x, (int) y);
        Stage stage = Stage.getInstance();
        // Targets are tested before traps and reflecters, so a ball overlapping a target and a
        // trap in the same tick scores the target.
        for (int i = 0; i < stage.targetCount; i++) {
            if (SpriteSet.wildPlantSprites[i].isVisible() && sprite.collidesWith(SpriteSet.wildPlantSprites[i], false)) {
                targetHit = true;
                hitIndex = i;
                // Every target hit adds 50 and one to mineCount, even on a target hit before.
                levelScore += 50;
                mineCount++;
                if (!targetsHit[i]) {
                    targetsHit[i] = true;
                    targetsLeft--;
                }
                endShot();
                return;
            }
        }
        for (int i = 0; i < stage.trapCount; i++) {
            if (SpriteSet.trapSprites[i].isVisible() && sprite.collidesWith(SpriteSet.trapSprites[i], false)) {
                trapHit = true;
                hitIndex = i;
                iceCount++;
                endShot();
                return;
            }
        }
        // Ends the loop holding the 1-based index of the last reflecter the ball overlaps, or 0
        // when it touches none.
        int touching = 0;
        for (int i = 0; i < stage.animatedCount; i++) {
            Sprite reflecter = SpriteSet.getInstance().reflecterSprites[i];
            if (sprite.collidesWith(reflecter, false)) {
                touching = i + 1;
                // Bounces only on entering a different reflecter; while the ball stays inside the
                // same one over several ticks, the course is not re-rolled.
                if (platformIndex != touching) {
                    // nextInt(141) gives 0 to 140, so the angle is from -70 to 70 degrees; a roll
                    // of 100 gives 30, down and to the right.
                    int degrees = random.nextInt(141) - 70;
                    setDirection(degrees);
                    SpriteSet.getInstance().spawnEffect(reflecter.getX() / 10, reflecter.getY() / 10, effectIndex, degrees);
                    // With an array length of 3, the slots cycle 0, 1, 2, 0.
                    effectIndex = (effectIndex + 1) % SpriteSet.getInstance().effects.length;
                }
            }
        }
        // Stored after the loop, so leaving every reflecter resets this to 0, and touching the
        // same reflecter again bounces again.
        platformIndex = touching;
        // Tests the ball's centre, shifted by half the sprite height on both axes, against the
        // stage bounds.
        if (!stage.contains(x + heightOffset / 2, y + heightOffset / 2))
            endShot();
    }

    private void endShot() {
        effectFrame = 0;
        // Set here as well as in step, so the hit is locked from the very tick it happens.
        locked = targetHit || trapHit;
        // reset clears launched and moves the ball back; setIdle then turns aiming on again.
        reset();
        setIdle(true);
    }
}
