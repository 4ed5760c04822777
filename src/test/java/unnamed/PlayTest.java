/*
 * Shares one game with sound off. Each test begins with aim, so the ball idles at a known height
 * and angle. The tests cover the angle cap, the start-height limits and drag control; launching
 * and the return after a miss; the timing of the trap's visibility; a reflecter bounce and its
 * effect; the cancel penalty; and the two camera modes. Checks read ball state, camera state and
 * painted pixels.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Aiming, launching, traps, reflecters, cancelling and the camera on level 1, through the game
 * screen's key and pointer handlers, with sound off. The shots keep clear of the level's target.
 */
public class PlayTest {

    @BeforeClass
    public static void startWithoutSound() {
        Game.start(2);
    }

    @Test
    public void soundChoiceTwoPlaysNothing() {
        assertNull(SoundManager.getInstance().player);
    }

    @Test
    public void aimingTurnsAndMovesWithinTheStage() {
        Game.aim(150, 1);
        Game.pressAction(Canvas.LEFT);
        Game.frames(2);
        // the aim indicator's bar lies level with the ball at angle 0
        assertEquals(0xffff00, Game.pixel(10, 150 - 4 + 17));
        // Twelve presses of RIGHT from angle 0 stop at 10, which shows that the angle is capped
        // there.
        for (int i = 0; i < 12; i++) {
            Game.pressAction(Canvas.RIGHT);
            Game.frames(2);
        }
        assertEquals(10, Ball.getAngle());
        assertTrue(Game.pixel(10, 150 - 4 + 17) != 0xffff00);
        Game.pressAction(Canvas.LEFT);
        Game.frames(2);
        assertEquals(9, Ball.getAngle());

        Game.aim(6, 0);
        for (int i = 0; i < 3; i++) {
            Game.pressAction(Canvas.UP);
            Game.frames(2);
        }
        assertEquals(2, Ball.getY(), 0);
        Game.aim(260, 0);
        for (int i = 0; i < 3; i++) {
            Game.pressAction(Canvas.DOWN);
            Game.frames(2);
        }
        assertEquals(264, Ball.getY(), 0);
        // The moves also change GameMidlet's start height, so later resets keep the new height.
        assertEquals(264, GameMidlet.getStartY(), 0);

        // drags left of x = 80, low on the screen: vertical moves 2 px, horizontal turns
        Game.aim(200, 0);
        Game.tap(40, 250);
        // A 10 px drag down, from 250 to 260, moves the ball 2 px, from 200 to 202.
        Game.drag(40, 260);
        assertEquals(202, Ball.getY(), 0);
        // A 10 px drag right turns the angle by one step.
        Game.drag(50, 260);
        assertEquals(1, Ball.getAngle());
    }

    @Test
    public void fireLaunchesAndAMissComesBack() {
        Game.aim(150, 0);
        Game.press('5');
        assertTrue(Ball.isLaunched());
        assertFalse(Ball.aimEnabled);
        Game.frames(6);
        // the flying ball is on the screen, right of the aim indicator
        int[] row = Game.row(14 + 155);
        // Scans from x 20, past the aim indicator, for the first white pixel, taken here as the
        // ball.
        int white = 20;
        while (white < row.length && row[white] != 0xffffff)
            white++;
        assertTrue(white < row.length);
        Game.waitUntil(() -> !Ball.isLaunched());
        // A miss puts the ball back at x 0 and the start height.
        assertEquals(0, Ball.getX(), 0);
        assertEquals(150, Ball.getY(), 0);
        assertTrue(Ball.aimEnabled);

        // a double tap on the field, low on the screen
        Game.tap(160, 280);
        Game.frames(2);
        Game.tap(160, 280);
        assertTrue(Ball.isLaunched());
        Game.waitUntil(() -> !Ball.isLaunched());
    }

    @Test
    public void showingTrapCatchesAndHiddenTrapLetsTheBallPass() {
        Sprite trap = SpriteSet.trapSprites[0];
        int caught = Ball.getInstance().getIceCount();
        // level1.txt: trap at grid 12 4
        Game.aim(44, 0);
        // Waiting for the trap to hide and then show means the shot leaves just after the trap
        // appears.
        Game.waitUntil(() -> !trap.isVisible());
        Game.waitUntil(() -> trap.isVisible());
        Game.press('5');
        Game.waitUntil(() -> !Ball.isLaunched());
        assertTrue(Ball.getInstance().trapHit);
        assertEquals(caught + 1, Ball.getInstance().getIceCount());
        Game.waitUntil(() -> SpriteSet.trapHitSprites[0].isVisible());
        Game.waitUntil(() -> !Ball.getInstance().trapHit);
        Game.frames(2);
        // The trap that caught the ball is hidden once the hit has played out.
        assertFalse(trap.isVisible());

        Game.aim(44, 0);
        Game.waitUntil(() -> trap.isVisible());
        // Waiting for the trap to show and then hide sends the shot while it is hidden, so the
        // ball passes through.
        Game.waitUntil(() -> !trap.isVisible());
        Game.press('5');
        Game.waitUntil(() -> !Ball.isLaunched());
        assertFalse(Ball.getInstance().trapHit);
        // The ice count is unchanged from the first shot, so the pass through a hidden trap was
        // not counted.
        assertEquals(caught + 1, Ball.getInstance().getIceCount());
    }

    @Test
    public void reflecterTurnsTheBallAndSpawnsAMovingEffect() {
        // level1.txt: reflecter at grid 10 18
        Game.aim(184, 0);
        Game.press('5');
        Game.waitUntil(() -> Ball.getInstance().platformIndex == 1);
        Effect effect = SpriteSet.getInstance().effects[0];
        // Pressing 5 while the ball flies cancels the shot.
        Game.press('5'); // cancel before the new course meets anything
        assertTrue(Settings.effectsEnabled);
        assertEquals(100, effect.sprite.getX(), 2);
        assertEquals(180, effect.sprite.getY(), 2);
        // the ball (speed 6) and the effect (speed 2) leave on the same random course
        assertEquals(Ball.getInstance().dx, 3 * effect.dx, 1e-9);
        assertEquals(Ball.getInstance().dy, 3 * effect.dy, 1e-9);
        int x = effect.sprite.getX();
        Game.frames(3);
        // A larger x a few ticks later shows the effect is moving right.
        assertTrue(effect.sprite.getX() > x);
    }

    @Test
    public void cancelPutsTheBallBackWithAPenaltyFromAThousand() {
        // From 1000 a cancel costs 25, giving 975; at 999 there is no penalty.
        int[] totals = {1000, 999};
        int[] expected = {975, 999};
        for (int i = 0; i < totals.length; i++) {
            Game.aim(150, 0);
            GameScreen.totalScore = totals[i];
            Game.pressAction(Canvas.FIRE);
            Game.frames(3);
            Game.pressAction(Canvas.FIRE);
            assertFalse(Ball.isLaunched());
            assertEquals(0, Ball.getX(), 0);
            assertEquals(150, Ball.getY(), 0);
            assertEquals(expected[i], GameScreen.totalScore);
        }
        // Set back to 0 so the forced totals do not carry into other tests.
        GameScreen.totalScore = 0;
    }

    @Test
    public void freeCameraPansAndFollowingComesBack() {
        Game.aim(100, 0);
        Game.press('3');
        assertEquals(1, Camera.getInstance().getMode());
        Game.pressAction(Canvas.DOWN);
        Game.frames(3);
        // In free mode, DOWN moves the view 10 px while the ball stays at 100.
        assertEquals(10, Camera.getInstance().y);
        assertEquals(100, Ball.getY(), 0);
        Game.press('1');
        assertEquals(0, Camera.getInstance().getMode());
        Game.frames(3);
        // Following the idle ball at height 100 brings the view's y back to the clamp's lower
        // bound of 0.
        assertEquals(0, Camera.getInstance().y);

        // a tap on the top strip turns it on and off
        Game.tap(120, 5);
        assertEquals(1, Camera.getInstance().getMode());
        Game.tap(120, 5);
        assertEquals(0, Camera.getInstance().getMode());
    }
}
