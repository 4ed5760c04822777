/*
 * Starts one game with sound on, which all tests in the class share. The tests check level 1's
 * counts and painted colours, the volume taken from the MEDIUM setting, and that both the 9 key
 * and the left soft key open the pause menu, where Continue resumes play.
 */
package unnamed;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jarbull.jbf.ResourceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start, the sound question and the pause menu, with sound on at the MEDIUM setting. */
public class GameMidletTest {

    @BeforeClass
    public static void startWithSound() {
        // Put in place before start, so the sound setup that runs after the sound question reads
        // it.
        ResourceManager.getInstance().settings.put("M2-volume", "MEDIUM");
        Game.start(1);
    }

    @Test
    public void startReachesLevelOneWithItsThingsPainted() {
        assertEquals(1, GameScreen.getCurrentLevel());
        Stage stage = Stage.getInstance();
        assertEquals(1, stage.targetCount);
        assertEquals(1, stage.trapCount);
        assertEquals(1, stage.animatedCount);
        // level1.txt: target at grid 20 10, reflecter at 10 18; the stage is drawn 14 px down
        int target = Game.pixel(205, 14 + 105);
        assertTrue(Integer.toHexString(target), target == 0xc83232 || target == 0xe65050);
        int reflecter = Game.pixel(105, 14 + 185);
        assertTrue(Integer.toHexString(reflecter), reflecter == 0x4682b4 || reflecter == 0x87cefa);
    }

    @Test
    public void soundChoiceOnePlaysAtTheSettingsVolume() {
        // 66 is the level expected from MEDIUM; a non-null player shows that prepare ran.
        assertEquals(66, SoundManager.getInstance().volume);
        assertNotNull(SoundManager.getInstance().player);
    }

    @Test
    public void pauseMenuPausesAndContinueResumes() {
        // '9' is char code 57, which equals KEY_NUM9; -6 is the left soft key, which KeyMapper
        // turns into -202.
        int[] keys = {'9', -6};
        for (int i = 0; i < keys.length; i++) {
            Game.press(keys[i]);
            Game.waitUntil(() -> GameMidlet.display.getCurrent() instanceof List);
            assertFalse(GameScreen.playing);
            List menu = (List) GameMidlet.display.getCurrent();
            menu.setSelectedIndex(0, true);
            Game.command(List.SELECT_COMMAND, menu);
            // An identity check: the same game screen object must come back, not a new one.
            Game.waitUntil(() -> GameMidlet.display.getCurrent() == Game.screen);
            assertTrue(GameScreen.playing);
        }
    }
}
