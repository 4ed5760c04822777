/*
 * Ordered by name so that the advance test runs before the end test. The first test hits level 1's
 * only target and follows the game into level 2. The second forces the step from level 20 to the
 * end screen.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Hitting the level's last target, the next level, and the end after level 20. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    @BeforeClass
    public static void startWithoutSound() {
        Game.start(2);
    }

    @Test
    public void advancesOnceTheLastTargetIsHit() {
        // level1.txt: its one target at grid 20 10, straight ahead of a ball at 100
        Game.aim(100, 0);
        // Key '5' is KEY_NUM5, which KeyMapper maps to 205.
        Game.press('5');
        Game.waitUntil(() -> Ball.getInstance().targetHit);
        assertEquals(50, Ball.getInstance().getLevelScore());
        assertEquals(1, Ball.getInstance().getMineCount());
        // The target's explosion must show before the level changes.
        Game.waitUntil(() -> SpriteSet.explosionSprites[0].isVisible());

        Game.waitUntil(() -> GameMidlet.display.getCurrent() instanceof LoadingScreen);
        assertEquals(2, GameScreen.getCurrentLevel());
        assertEquals(150, GameScreen.totalScore);
        Game.waitUntil(() -> GameScreen.playing && GameMidlet.display.getCurrent() == Game.screen);
        assertEquals(0, Ball.getInstance().getLevelScore());
        assertEquals(150, GameMidlet.scoreBoard.getScore());
        assertTrue(SpriteSet.getInstance().loaded);
        // level2.txt holds one target at grid 15 3; level 2 shows the second background
        assertEquals(1, Stage.getInstance().targetCount);
        // Grid x 15 becomes pixel 150, since a grid unit is 10 pixels.
        assertEquals(150, SpriteSet.wildPlantSprites[0].getX());
        Game.frames(3);
        // This colour at the bottom of the screen belongs to the second background.
        assertEquals(0x1e3c64, Game.pixel(60, 300));
    }

    @Test
    public void endsWithTheTotalAfterLevelTwenty() {
        GameScreen.setCurrentLevel(20);
        GameScreen.totalScore = 1234;
        // Raising the flag by hand makes the game leave level 20 without a shot.
        GameScreen.levelAdvancePending = true;
        Game.waitUntil(() -> GameMidlet.display.getCurrent() instanceof LoadingScreen);
        // With gameActive false, the tick timer cancels itself on its next run.
        assertFalse(GameMidlet.gameActive);
        assertTrue(((LoadingScreen) GameMidlet.display.getCurrent()).text().endsWith(" 1334"));
    }
}
