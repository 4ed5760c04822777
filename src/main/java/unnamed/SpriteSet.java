/*
 * Loads the game's background and sprite images once into one eagerly created shared instance,
 * then builds Sprite objects from them on demand. Each place or spawn method turns grid
 * coordinates into pixels by multiplying by 10. It stores the new sprite in the array slot the
 * caller's index selects and appends it to Stage's sprite layer. Other code reaches the instance
 * through getInstance and can find the sprites later by the same index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSet
{
	//Only stores the initially necessary sprites and is a singleton class to prevent duplicates of sprites and needless memory usage.
	private static SpriteSet instance = new SpriteSet();
	Image backgroundOne;
	private Image backgroundTwo;
	private Image backgroundThree;
	Effect[] effects = new Effect[10];
	/**
	 * These arrays are static and so shared by all code. An index at or past the array size (15 or
	 * 10) throws ArrayIndexOutOfBoundsException when placing.
	 */
	static Sprite[] explosionSprites = new Sprite[15], wildPlantSprites = new Sprite[15], trapHitSprites = new Sprite[10], trapSprites = new Sprite[10];
	private int[] vineGroundFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, explosionFrames = {0, 1, 2, 3, 4, 5, 6}, vineFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	Sprite[] reflecterSprites = new Sprite[5];
	private Image explosionImage, reflecterImage, wildPlantImage, vineGroundImage, vineImage;
	boolean effectSpawned;
	boolean loaded;
	
	private SpriteSet() //Only one SpriteSet class to store all the initialized sprites which are known to be used in the game
	{
		try {
			backgroundOne = Image.createImage("/backgrounds240x320/yenioyunbg.png");
			backgroundTwo = Image.createImage("/backgrounds240x320/yenioyunbg1.png");
			backgroundThree = Image.createImage("/backgrounds240x320/yenioyunbg2.png");
			vineImage = Image.createImage("/sprites/sarmasik.png");
			vineGroundImage = Image.createImage("/sprites/sarmasikyer.png");
			explosionImage = Image.createImage("/sprites/patlama.png");
			wildPlantImage = Image.createImage("/sprites/wildplant.png");
			reflecterImage = Image.createImage("/sprites/randomreflecter.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		effectSpawned = false;
	}
	public final Image pickBackground()
	{
		// Cycles every three levels: level 4 gives 4 % 3 = 1 and backgroundThree, level 5 gives
		// backgroundTwo, and level 6 gives backgroundOne.
		if(GameScreen.getCurrentLevel() % 3 == 1) return backgroundThree;
		else if(GameScreen.getCurrentLevel() % 3 == 2) return backgroundTwo;
		return backgroundOne;
	}
	public final void placeExplosion(int x, int y, int index) //Places a wild plant and a hidden explosion onto the given positions with given sprite index
	{
		explosionSprites[index] = new Sprite(explosionImage, 20, 20);
		wildPlantSprites[index] = new Sprite(wildPlantImage, 20, 20);
		Stage.getInstance().spriteLayer.append(explosionSprites[index]);
		Stage.getInstance().spriteLayer.append(wildPlantSprites[index]);
		// Grid to pixels: x = 3, y = 2 places the 20x20 sprite at (30, 20).
		explosionSprites[index].setPosition(x * 10, y * 10);
		wildPlantSprites[index].setPosition(x * 10, y * 10);
		// Only the wild plant shows at first, until other code makes the explosion visible.
		explosionSprites[index].setVisible(false);
		explosionSprites[index].setFrameSequence(explosionFrames);
	}
	public final void placeVine(int x, int y, int index)
	{
		trapHitSprites[index] = new Sprite(vineGroundImage, 20, 20);
		trapSprites[index] = new Sprite(vineImage, 20, 20);
		Stage.getInstance().spriteLayer.append(trapHitSprites[index]);
		Stage.getInstance().spriteLayer.append(trapSprites[index]);
		trapHitSprites[index].setPosition(x * 10, y * 10);
		trapSprites[index].setPosition(x * 10, y * 10);
		// The ground part of the vine starts hidden while the vine itself is drawn.
		trapHitSprites[index].setVisible(false);
		trapSprites[index].setFrameSequence(vineFrames);
		trapHitSprites[index].setFrameSequence(vineGroundFrames);
	}
	public final void placeReflecter(int x, int y, int index)
	{
		reflecterSprites[index] = new Sprite(reflecterImage, 20, 20);
		Stage.getInstance().spriteLayer.append(reflecterSprites[index]);
		reflecterSprites[index].setPosition(x * 10, y * 10);
	}
	public final void spawnEffect(int x, int y, int index, int randDeg)
	{
		effectSpawned = true;
		// The index must be 0 to 9, because effects holds 10 slots.
		effects[index] = new Effect(randDeg, x * 10, y * 10, 2);
		Stage.getInstance().spriteLayer.append(effects[index].sprite);
		Settings.effectsEnabled = true;
	}
	public static SpriteSet getInstance()
	{
		return instance;
	}
}
