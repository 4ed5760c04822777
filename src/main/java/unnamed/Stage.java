/*
 * loadLevel clears the layers and counts through release, makes a background sprite and reads the
 * level file as whitespace-separated words. It hands each thing to SpriteSet by kind with a
 * running index, so the three counts end up as the number of things of each kind. It then pins the
 * trap marker at the top right, starts the ball's level with the target count and sets SpriteSet's
 * loaded flag. contains is the bounds test that Ball and Effect use on every tick.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The level being played: its layers, its size and how many targets, traps and reflecters it
 * holds. Levels are read from /levels/levelN.txt: the row count, then one line a thing with its
 * kind (target, trap or reflecter) and its grid x and y.
 */
public final class Stage {

    /** The stage's width in pixels. */
    static final int WIDTH = 240;
    private static Stage instance = new Stage();
    LayerManager spriteLayer = new LayerManager();
    Layer backgroundLayer;
    Sprite trapMarker;
    /** The stage's height in rows of 10 pixels. */
    int rows;
    int targetCount;
    int trapCount;
    int animatedCount;

    private Stage() {
        try {
            trapMarker = new Sprite(Image.createImage("/icons/bar-icon-buz.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Stage getInstance() {
        return instance;
    }

    /**
     * Level 2, for example, reads /levels/level2.txt.
     */
    public void loadLevel(int level) throws IOException {
        release();
        backgroundLayer = new Sprite(SpriteSet.getInstance().pickBackground());
        backgroundLayer.setPosition(GameScreen.offsetX, 11);
        String[] words = readWords("/levels/level" + level + ".txt");
        // The first word must be an integer row count; otherwise parseInt throws
        // NumberFormatException out of loadLevel.
        rows = Integer.parseInt(words[0]);
        // Reads the rest as triples of kind, x and y, for example "target 20 10"; a trailing
        // incomplete triple is dropped, and an unknown kind is skipped once its numbers are
        // parsed.
        for (int i = 1; i + 2 < words.length; i += 3) {
            int x = Integer.parseInt(words[i + 1]);
            int y = Integer.parseInt(words[i + 2]);
            if (words[i].equals("target"))
                SpriteSet.getInstance().placeExplosion(x, y, targetCount++);
            else if (words[i].equals("trap"))
                SpriteSet.getInstance().placeVine(x, y, trapCount++);
            else if (words[i].equals("reflecter"))
                SpriteSet.getInstance().placeReflecter(x, y, animatedCount++);
        }
        // Puts the marker's right edge flush with the stage's right edge.
        trapMarker.setPosition(WIDTH - trapMarker.getWidth(), 0);
        // Index 0 places the marker in front of every other layer.
        spriteLayer.insert(trapMarker, 0);
        // Runs after the loop so that targetCount is final.
        Ball.getInstance().startLevel(targetCount);
        SpriteSet.getInstance().loaded = true;
    }

    /** Empties the layers and the counts. */
    public void release() {
        // Always removes index 0 until the manager is empty, so removals never skip a layer.
        while (spriteLayer.getSize() > 0)
            spriteLayer.remove(spriteLayer.getLayerAt(0));
        targetCount = 0;
        trapCount = 0;
        animatedCount = 0;
        SpriteSet.getInstance().loaded = false;
        // The tick stops animating until other code sets spritesReady again.
        Settings.spritesReady = false;
        Settings.effectsEnabled = false;
    }

    /** Whether the point lies on the stage. */
    boolean contains(double x, double y) {
        // Half-open bounds: x from 0 to 239, y from 0 to rows·10 − 1; with rows = 32, y must be
        // below 320.
        return x >= 0 && y >= 0 && x < WIDTH && y < rows * 10;
    }

    private String[] readWords(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null)
            throw new IOException("no " + name);
        StringBuffer text = new StringBuffer();
        for (int c = in.read(); c != -1; c = in.read())
            text.append((char) c);
        in.close();
        Vector words = new Vector();
        int start = -1;
        // i runs up to length inclusive, and that position counts as blank, so a final word with
        // no trailing whitespace is still added.
        for (int i = 0; i <= text.length(); i++) {
            // Any character up to and including the space, such as tab, CR or LF, separates words.
            boolean blank = i == text.length() || text.charAt(i) <= ' ';
            if (!blank && start < 0)
                start = i;
            else if (blank && start >= 0) {
                words.addElement(text.toString().substring(start, i));
                start = -1;
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }
}
