/*
 * Runs the main play screen of a MIDP game as a Runnable canvas. run shows a startup choice, may
 * set the sound volume, then loops at about 70 ms per frame while the game is active, drawing the
 * stage, the HUD and the hit effects through drawFrame. Key and pointer handlers change the ball's
 * angle and start height, switch the camera mode, and launch or cancel shots. Static fields such
 * as playing, currentLevel, totalScore, levelAdvancePending, offsetX, w and h are shared with
 * other classes: pause and resume toggle the playing flag that the loop waits on, and a true
 * levelAdvancePending is consumed by drawFrame, which advances currentLevel and calls loadLevel.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.jarbull.jbf.ExtendedCanvas;
import com.jarbull.jbf.ResourceManager;

/**
 * Game screen class to manage the main game screen objects.
 * <p><i>Game screen nesnelerini yöneten ana ekran sınıfı.</i>
 */
public final class GameScreen extends ExtendedCanvas implements Runnable {

    /**
     * Gate for the frame loop in run. run clears it at start, pause and resume toggle it,
     * loadLevel clears it before showing a loading screen, and level 21 sets it.
     */
    static boolean playing;
    /**
     * Canvas width and height, read in the constructor after full screen mode is set; used for HUD
     * layout and pointer hit zones.
     */
    static int w;
    static int h;
    static int currentLevel;
    /**
     * Consumed by drawFrame, which advances currentLevel and then clears the flag.
     */
    static boolean levelAdvancePending;
    /**
     * Flipped once per drawFrame, so the free camera label shows on every other frame.
     */
    private boolean blink;
    /**
     * Graphics used when key and pointer handlers redraw outside the frame loop; set in run and
     * refreshed in keyPressed.
     */
    private Graphics canvasGraphics;
    /**
     * Remainder of the 70 ms frame budget computed in run; paint sets it back to 0.
     */
    private long sleepTime = 0L;
    /**
     * Double-tap state: time of the first tap, and whether the next tap starts a new sequence.
     */
    private long firstTapTime;
    private boolean firstTap = true;
    /**
     * Pointer position from the last press or accepted drag; pointerDragged compares against it to
     * find the drag direction.
     */
    private int lastX;
    private int lastY;
    /**
     * Copied from the scoreboard on every frame and drawn digit by digit.
     */
    static int score = 0;
    /**
     * Index i holds the rendered glyph for digit i, so a score character can be used directly as
     * an index.
     */
    private final Image[] digitImages;
    /**
     * Adds each level's score in loadLevel and 100 per level advance unless the score is locked;
     * cancelling a shot takes 25 off while it is at least 1000.
     */
    static int totalScore = 0;
    /**
     * Horizontal shift that centres the fixed-width stage on wider screens.
     */
    static int offsetX;
    private static GameMidlet midlet;
    private Image levelLabel;
    private Image hitIcon;
    private Image topBar;
    /**
     * Last values turned into HUD images. They start empty, and an empty string never equals
     * Integer.toString output, so the first frame always renders every number.
     */
    private String scoreText = "";
    private String levelText = "";
    private String hitText = "";
    private String iceText = "";
    private String mineText = "";
    private Image levelNumber;
    private Image hitCountImage;
    private Image iceCountImage;
    private Image mineCountImage;
    private Image freeCameraLabel;
    private Image cameraIcon;
    private Image sideIcon;
    private Image menuIcon;
    private Image menuLabel;
    private Image clockIcon;
    private Image iceIcon;
    private Image mineIcon;
    /**
     * rotatedSprite starts as the unrotated sprite and is replaced by rotateSprite whenever the
     * angle input is handled.
     */
    private Image sprite;
    private Image rotatedSprite;
    private long newTime;
    /**
     * Cycles through 1..100; drawFrame sets it back to 0 when it reaches 100, just before
     * incrementing.
     */
    private int frameCounter = 0;
    /**
     * Set when a trap effect has fired; advanceAnimation reads it to keep traps hidden and clears
     * it at each 100-tick boundary.
     */
    private boolean trapTriggered = false;

    /**
     * Builds the screen and loads the first requested level. Full screen mode is set before
     * reading the size, so w and h describe the full screen area.
     */
    public GameScreen(GameMidlet gameMidlet, int level) {
        this.newTime = System.currentTimeMillis();
        KeyMapper.getInstance().setCanvas(this);
        setFullScreenMode(true);
        w = getWidth();
        h = getHeight();

        // For example, a 320-pixel canvas with a 240-pixel stage gives offsetX 40. A canvas
        // narrower than the stage is clamped to 0 instead of getting a negative shift.
        offsetX = (w - Stage.WIDTH)/2;
        if (w < Stage.WIDTH)
            offsetX = 0;

        midlet = gameMidlet;
       
        // An IOException stops the remaining loads in this block and leaves those image fields
        // null; the trace is only printed.
        try {
            this.topBar = Image.createImage("/levels/topbar.png");
            this.cameraIcon = Image.createImage("/icons/cam.png");
            this.menuIcon = Image.createImage("/icons/menu.png");
            this.clockIcon = Image.createImage("/icons/saat.png");
            this.hitIcon = Image.createImage("/icons/bar-icon-hit.png");
            this.sideIcon = Image.createImage("/icons/bar-icon-b.png");
            this.iceIcon = Image.createImage("/icons/bar-icon-buz.png");
            this.mineIcon = Image.createImage("/icons/bar-icon-mine.png");
            this.sprite = Image.createImage("/sprites/penisimiz.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.rotatedSprite = this.sprite;
        
        this.digitImages = new Image[10];

        // All ten digit glyphs are pre-rendered so the score never needs a new text image per
        // frame.
        for (int i = 9; i >= 0; --i)
            this.digitImages[i] = ResourceManager.getInstance().createTextImage(Integer.toString(i), "font-oyun");

        this.levelLabel = ResourceManager.getInstance().createTextImage("Level ", "font-oyun");
        this.freeCameraLabel = ResourceManager.getInstance().createTextImage("Free Camera ", "font-oyun");
        this.menuLabel = ResourceManager.getInstance().createTextImage("Menu", "font-oyun");
        
        // The flag is cleared and the ball set idle before loadLevel, which may switch the display
        // to a loading screen for levels other than 1.
        levelAdvancePending = false;
        Ball.setIdle(true);
        
        currentLevel = level;
        loadLevel(level);
    }
    
    public static void resume() {
        // The frame loop in run only draws while playing is true.
        playing = true;
        if (SpriteSet.getInstance().loaded)
            Settings.spritesReady = true;
    }
    
    public static void pause() {
        // The frame loop in run idles in 70 ms sleeps while playing is false. The ball is also
        // reset and returned to idle.
        playing = false;
        Ball.reset();
        Ball.setIdle(true);
    }

    /**
     * Clears to the background colour and gives the camera a viewport 22 pixels shorter than the
     * canvas, which leaves room for the top and bottom bars. It then resets sleepTime and lets the
     * superclass paint.
     */
    public final void paint(Graphics g) {
        g.setColor(108, 0, 62); // background color
        g.fillRect(0, 0, w, h);
        Camera.getInstance().setViewport(w, h-22);
        this.sleepTime = 0L;
        super.paint(g);
    }

    /**
     * Draws one full frame and advances game state. The steps are the background and sprite
     * layers, the tiled bars, the HUD icons and numbers, the hit effect animation, level
     * advancing, the aim sprite and a level-21 hand-off. Later draws overlay earlier ones, so the
     * HUD is drawn after the play field.
     */
    private void drawFrame(Graphics graphics, double x, double y, int level) {
        Stage.getInstance().backgroundLayer.paint(graphics);
        // Score digits start 2 pixels right of the clock icon.
        int digitX = offsetX + this.clockIcon.getWidth() + 2;

        if(this.frameCounter == 100) {
            this.frameCounter = 0;
        }

        ++this.frameCounter;
        // number images are only re-rendered when their value changes
        if(!this.levelText.equals(Integer.toString(level))) {
            this.levelNumber = ResourceManager.getInstance().createTextImage(Integer.toString(level), "font-oyun");
            this.levelText = Integer.toString(level);
        }

        if(!this.hitText.equals(Integer.toString(Ball.getInstance().getHitCount()))) {
            this.hitCountImage = ResourceManager.getInstance().createTextImage(Integer.toString(Ball.getInstance().getHitCount()), "font-oyun");
            this.hitText = Integer.toString(Ball.getInstance().getHitCount());
        }

        if(!this.iceText.equals(Integer.toString(Ball.getInstance().getIceCount()))) {
            this.iceCountImage = ResourceManager.getInstance().createTextImage(Integer.toString(Ball.getInstance().getIceCount()), "font-oyun");
            this.iceText = Integer.toString(Ball.getInstance().getIceCount());
        }

        if(!this.mineText.equals(Integer.toString(Ball.getInstance().getMineCount()))) {
            this.mineCountImage = ResourceManager.getInstance().createTextImage(Integer.toString(Ball.getInstance().getMineCount()), "font-oyun");
            this.mineText = Integer.toString(Ball.getInstance().getMineCount());
        }

        // The picked background is drawn at y 11 and the sprite layer at y 14, both shifted by
        // offsetX. The ball is positioned and the camera updated before the layer is painted, so
        // the ball appears at this frame's position.
        graphics.drawImage(SpriteSet.getInstance().pickBackground(), offsetX, 11, 0);
        Ball.getInstance().sprite.setPosition(((int)x), ((int)y));
        Camera.getInstance().update();
        Stage.getInstance().spriteLayer.paint(graphics, offsetX, 14);
        
        // Fifteen tiles at 16-pixel steps (i << 4) cover the 240-pixel play width.
        for (int i = 0; i < 15; i++) {
            graphics.drawImage(this.topBar, offsetX + (i << 4), -5, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.topBar, offsetX + (i << 4), h - 16, Graphics.TOP | Graphics.LEFT);
        }
      
        graphics.drawImage(this.clockIcon, offsetX, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.levelLabel, w - 7 - offsetX, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(this.hitIcon, offsetX, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.iceIcon, offsetX + 30, h, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.mineIcon, offsetX + 60, h, Graphics.BOTTOM | Graphics.LEFT);
        
        // Each character of the score indexes digitImages, so every character must be a digit from
        // 0 to 9. For a score of 305, glyphs 3, 0 and 5 are drawn, and digitX advances by each
        // glyph's width.
        score = GameMidlet.scoreBoard.getScore();
        this.scoreText = Integer.toString(score);
        for (int j = 0; j < this.scoreText.length(); j++) {
            int digit = Integer.parseInt(this.scoreText.substring(j, j + 1));
            graphics.drawImage(this.digitImages[digit], digitX, 0, Graphics.TOP | Graphics.LEFT);
            digitX += this.digitImages[digit].getWidth();
        }
        
        graphics.drawImage(this.levelNumber, w - 1 - offsetX, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(this.hitCountImage, offsetX + this.hitIcon.getWidth() + 2, h, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.iceCountImage, offsetX + this.iceIcon.getWidth() + 32, h, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.mineCountImage, offsetX + this.mineIcon.getWidth() + 62, h, Graphics.BOTTOM | Graphics.LEFT);
        // Right-anchored at the centre minus half its width, so the camera icon ends half its
        // width left of the screen centre.
        graphics.drawImage(this.cameraIcon, offsetX + w / 2 - this.cameraIcon.getWidth() / 2, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(this.sideIcon, offsetX + w / 2 + 10, 2, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(this.menuIcon, w - 27 - offsetX, h, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(this.menuLabel, w - offsetX, h, Graphics.BOTTOM | Graphics.RIGHT);
        
        // effectFrame counts frames of a hit effect. In the target branch, even frames below 13
        // pick explosion frames 0 to 6 (effectFrame/2). In the trap branch, every even frame picks
        // a trap-hit frame, up to frame 9 at effectFrame 18.
        if(Ball.getInstance().effectFrame < 20) {
            // The ball is hidden while the effect plays. For a target, the wild plant at hitIndex
            // is swapped for its explosion sprite.
            if(Ball.getInstance().targetHit && Stage.getInstance().targetCount != 0) {
                Ball.getInstance().sprite.setVisible(false);
                SpriteSet.explosionSprites[Ball.getInstance().hitIndex].setVisible(true);
                SpriteSet.wildPlantSprites[Ball.getInstance().hitIndex].setVisible(false);
                if(Ball.getInstance().effectFrame % 2 == 0 && Ball.getInstance().effectFrame < 13) {
                    SpriteSet.explosionSprites[Ball.getInstance().hitIndex].setFrame(Ball.getInstance().effectFrame / 2);
                }

                Ball.getInstance().effectFrame += 1;
            }
            else if (Ball.getInstance().trapHit && Stage.getInstance().trapCount != 0 && Ball.getInstance().effectFrame < 20)
            {
                Ball.getInstance().sprite.setVisible(false);
                SpriteSet.trapSprites[Ball.getInstance().hitIndex].setVisible(false);
                SpriteSet.trapHitSprites[Ball.getInstance().hitIndex].setVisible(true);
                if(Ball.getInstance().effectFrame % 2 == 0) {
                    SpriteSet.trapSprites[Ball.getInstance().hitIndex].setVisible(false);
                    SpriteSet.trapHitSprites[Ball.getInstance().hitIndex].setFrame(Ball.getInstance().effectFrame / 2);
                }

                Ball.getInstance().effectFrame += 1;
            }
        }
        else {
            if(Ball.getInstance().effectFrame >= 13) {
                if (Ball.getInstance().targetHit) {
                    Ball.getInstance().sprite.setVisible(true);
                    Ball.getInstance().targetHit = false;
                    SpriteSet.explosionSprites[Ball.getInstance().hitIndex].setVisible(false);
                    Ball.getInstance().effectFrame = 0;
                    SpriteSet.wildPlantSprites[Ball.getInstance().hitIndex].setVisible(true);
                }
                else if (Ball.getInstance().trapHit)
                {
                    if (Ball.getInstance().effectFrame >= 20)
                    {
                        this.trapTriggered = true;
                        Ball.getInstance().trapHit = false;
                        SpriteSet.trapHitSprites[Ball.getInstance().hitIndex].setVisible(false);
                    }
                }
                
                Ball.getInstance().effectFrame = 0;
                Ball.getInstance().sprite.setVisible(true);
           }
        }
        
        // the free camera label blinks every other frame
        if (Camera.getInstance().getMode() == 1 && this.blink)
            graphics.drawImage(this.freeCameraLabel, w, h - 20, Graphics.BOTTOM | Graphics.RIGHT);
        this.blink = !this.blink;
        
        // On a pending advance, currentLevel goes up and 100 is added unless the score is locked.
        // The next level is loaded only below 20, and the ball is re-aimed and put back at x 0 and
        // the stored start Y before the flag is cleared.
        if (level <= 20) {
            if (GameScreen.levelAdvancePending) {
                currentLevel++;
            
                if (!GameMidlet.scoreLocked)
                    GameScreen.totalScore += 100;
            
                if (level < 20)
                    GameScreen.loadLevel(currentLevel);
            
                Ball.getInstance().applyAngle(Ball.getAngle());
                Ball.getInstance().setX(0d);
                Ball.getInstance().setY(GameMidlet.getStartY());
                GameScreen.levelAdvancePending = false;
            }
            // Before launch, the rotated aim sprite is drawn 18 pixels left of the camera-adjusted
            // stage origin, 4 pixels above the ball's reference Y. For example, a reference Y of
            // 100 with camera y 30 gives aimY 66.
            if (Ball.aimEnabled) {
                if (!Ball.isLaunched()) {
                    int aimY = Ball.getInstance().sprite.getRefPixelY() - 20 + 16 - Camera.getInstance().y;
                    graphics.drawImage(this.rotatedSprite, offsetX - Camera.getInstance().x - 18, aimY, 0);
                }
            }
        }
        // Level 21 is past the last level. Clearing gameActive ends the loop in run, and setting
        // playing keeps the loop from idling before it exits. The stage is then released and a
        // LoadingScreen with mode 2 is shown.
        if (level == 21) {
            playing = true;
            GameMidlet.gameActive = false;
            Stage.getInstance().release();
            GameMidlet.display.setCurrent(new LoadingScreen(midlet, 2));
        }
        this.flushGraphics();
    }

    /**
     * Drives the trap blink cycle and the looping sprites from a tick number. Within each 100
     * ticks, ticks 0 to 49 show and animate the traps and ticks 50 to 99 hide them and reset them
     * to frame 0. Reflector and wild plant sprites advance one frame on every call.
     */
    public final void advanceAnimation(int tickId) {
        // A multiple of 100 starts a new cycle: tickId becomes 0 and the triggered state is
        // forgotten.
        if (tickId % 100 == 0) {
            tickId = 0;
            this.trapTriggered = false;
        }

        if (tickId % 100 < 50) {
            Stage.getInstance().trapMarker.setVisible(true);
            for (int i = Stage.getInstance().trapCount - 1; i >= 0; i--) {
                // On the first tick of a cycle, each trap is reset to frame 0. It is shown only if
                // its hit sprite is hidden and the ball has no trap hit; otherwise it stays hidden
                // and marks the cycle as triggered.
                if (tickId == 0) {
                    if (!SpriteSet.trapHitSprites[i].isVisible() && !Ball.getInstance().trapHit) {
                        SpriteSet.trapSprites[i].setVisible(true);
                        SpriteSet.trapSprites[i].setFrame(0);
                    } else {
                        SpriteSet.trapSprites[i].setFrame(0);
                        this.trapTriggered = true;
                        SpriteSet.trapSprites[i].setVisible(false);
                    }
                } else if (!SpriteSet.trapHitSprites[i].isVisible() && !Ball.getInstance().trapHit && !this.trapTriggered) {
                    SpriteSet.trapSprites[i].setVisible(true);
                    SpriteSet.trapSprites[i].nextFrame();
                } else {
                    this.trapTriggered = true;
                    Stage.getInstance().trapMarker.setVisible(false);
                    SpriteSet.trapSprites[i].setFrame(0);
                    SpriteSet.trapSprites[i].setVisible(false);
                }
            }
        } else {
            Stage.getInstance().trapMarker.setVisible(false);
            for (int i = Stage.getInstance().trapCount - 1; i >= 0; i--) {
                SpriteSet.trapSprites[i].setVisible(false);
                SpriteSet.trapSprites[i].setFrame(0);
            }
        }

        for (int i = Stage.getInstance().animatedCount - 1; i >= 0; i--)
            SpriteSet.getInstance().reflecterSprites[i].nextFrame();

        for (int i = Stage.getInstance().targetCount - 1; i >= 0; i--)
            SpriteSet.wildPlantSprites[i].nextFrame();
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static void setCurrentLevel(int currentLevel) {
        GameScreen.currentLevel = currentLevel;
    }

    /**
     * Adds the ball's level score to totalScore unless it is locked, then takes one of three
     * paths. A level other than 1 without directLoad stops play, sleeps for the loading screen's
     * delay plus 30 ms on the calling thread and shows that screen, without loading the stage
     * here. Level 1, or any level with directLoad set, loads the stage at once and clears
     * directLoad. When called from drawFrame, the sleep blocks the frame loop.
     */
    public static void loadLevel(int level) {
        if (!GameMidlet.scoreLocked)
            GameScreen.totalScore += Ball.getInstance().getLevelScore();
        if (level != 1 && !GameScreen.midlet.directLoad) {
            playing = false;
            LoadingScreen loadingScreen = new LoadingScreen(midlet, 1); // loads the next level...
            try {
                Thread.sleep(loadingScreen.delay + 30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            GameMidlet.display.setCurrent(loadingScreen);
            return;
        } else if (level == 1 && !GameScreen.midlet.directLoad) {
            try {
                Stage.getInstance().loadLevel(level);
            } catch (IOException e) {
                e.printStackTrace();
            }
            GameScreen.midlet.directLoad = false;
            return;
        } else if (GameScreen.midlet.directLoad) {
            try {
                Stage.getInstance().loadLevel(level);
            } catch (IOException e) {
                e.printStackTrace();
            }
            GameScreen.midlet.directLoad = false;
        }
    }

    /**
     * Rebuilds rotatedSprite by turning the sprite 7 degrees per angle step, so angles -10 to 10
     * give -70 to 70 degrees. It uses nearest-neighbour sampling in 8.8 fixed point. Sample points
     * outside the source are clamped to the nearest edge pixel, so corners repeat border colours
     * instead of becoming transparent.
     */
    public final void rotateSprite() {
       // gets the sprite image
        Image imgSrc = this.sprite;
       // sets the rotation degree
        float degrees = 7 * Ball.getAngle();

       // gets the source image's width and height
        int imageWidth = imgSrc.getWidth();
        int imageHeight = imgSrc.getHeight();

       // array to store the source image data
        int[] rgbSrc = new int[imageWidth * imageHeight];

       // obtains the source image data
        imgSrc.getRGB(rgbSrc, 0, imageWidth, 0, 0, imageWidth, imageHeight);

       // array to store the destination image data
        int[] rgbDst = new int[imageWidth * imageHeight];

       // converts degrees to radians
        double radians = degrees * Math.PI / 180.0;
        float seno = (float) Math.sin(radians);
        float coseno = (float) Math.cos(radians);

       // sine and cosine as 8-bit fixed point values
        int senoFixed = (int) (256.0F * seno);
        int cosenoFixed = (int) (256.0F * coseno);

       // translation to center of the image to rotate
        int matrizy = -(imageHeight >> 1);

       // start the rotation process
        for (int i = 0; i < imageHeight; i++) {
            int dst = i * imageWidth;
           // precalculates some values
            int x = matrizy * senoFixed - (imageWidth >> 1) * cosenoFixed + (imageWidth >> 1 << 8);
            int y = matrizy * cosenoFixed + (imageWidth >> 1) * senoFixed + (imageHeight >> 1 << 8);

            for (int l = 0; l < imageWidth; l++) {
               // gets the integer part of the coordinate on the source image
                int posx = x >> 8;
                int posy = y >> 8;

               // adjusts some values so it doesn't exceeds the limits
                if (posx < 0) {
                    posx = 0;
                } else if (posx > imageWidth - 1) {
                    posx = imageWidth - 1;
                }
                if (posy < 0) {
                    posy = 0;
                } else if (posy > imageHeight - 1) {
                    posy = imageHeight - 1;
                }

               // sets the source pixel color to the destination image
                rgbDst[dst++] = rgbSrc[posx + posy * imageWidth];
                // Moving one pixel right in the destination moves the source point by (cos, -sin).
                x += cosenoFixed;
                y -= senoFixed;
            }
            matrizy++;
        }

       // creates the rotated image based on a temporary array recently processed
        this.rotatedSprite = Image.createRGBImage(rgbDst, imageWidth, imageHeight,
                true);
    }

    /**
     * Swaps the camera-side icon for "B" or "F"; any other string is ignored. If the image load
     * fails, the previous icon is kept, because the exception comes before the assignment.
     */
    private void setSideIcon(String s){
        if (s.equals("B")) {
            try {
                this.sideIcon = Image.createImage("/icons/bar-icon-b.png");
            } catch (IOException e) {
                e.printStackTrace();
            }	
        } else if (s.equals("F")) {	
            try {
                this.sideIcon = Image.createImage("/icons/bar-icon-f.png");
            } catch (IOException e) {
                e.printStackTrace();
            }	
        }
    }

    /**
     * Handles mapped key codes. All keys are ignored while the ball is locked or invisible, as
     * during a hit effect. Before launch, a key can fire, switch the camera between modes 0 and 1
     * when aiming is enabled, or open the pause menu. After launch, the fire keys cancel the shot.
     */
    protected final void keyPressed(int keyCode) {
        if (Ball.getInstance().locked)
            return;

        int gameAction = KeyMapper.getInstance().mapKey(keyCode);
        this.canvasGraphics = getGraphics();
        
        if (!Ball.isLaunched() && Ball.getInstance().sprite.isVisible()) {
            switch (gameAction) {
            case 205: // launch
            case 225:
                // The ball sprite is added to the sprite layer only at launch, and the cancel
                // branch removes it again.
                Stage.getInstance().spriteLayer.append(Ball.getInstance().sprite);
                Ball.getInstance().applyAngle(Ball.getAngle());
                Ball.launch();
                Ball.setIdle(false);
                return;
            case 203:
                if (Camera.getInstance().getMode() == 0 && Ball.aimEnabled) { //cam position
                    Camera.getInstance().setMode(1);
                    setSideIcon("F");
                }
                return;
            case 201:
                if (Camera.getInstance().getMode() == 1 && Ball.aimEnabled) {
                    Camera.getInstance().setMode(0);
                    setSideIcon("B");
                }
                return;
            case -202: // pause menu
            case 209:
                GameScreen.midlet.openPauseMenu();
                return;
            default:
                return;
            }
        }
        else if (Ball.isLaunched() && Ball.getInstance().sprite.isVisible()) {
            switch (gameAction) {
            case 205: // cancel the shot and put the ball back
            case 225:
                // Cancelling costs 25 points, but only while totalScore is at least 1000. The ball
                // then returns to x 0 and the stored start Y and goes idle.
                Stage.getInstance().spriteLayer.remove(Ball.getInstance().sprite);
                Ball.getInstance().platformIndex = 0;
                if (GameScreen.totalScore >= 1000)
                    GameScreen.totalScore -= 25;
                Ball.reset();
                Runtime.getRuntime().gc();
                Ball.getInstance().setX(0d);
                Ball.getInstance().setY(GameMidlet.getStartY());
                Ball.getInstance().sprite.setPosition((int)Ball.getX(), (int)Ball.getY());
                Ball.setIdle(true);
                return;
            case -202: // pause menu
            case 209:
                GameScreen.midlet.openPauseMenu();
                return;
            default:
                return;
            }
        }
  
    }

    /**
     * Drags in the left 80-pixel strip aim the ball, but only in camera mode 0, away from the top
     * and bottom 10 pixels and while the ball is unlocked. Vertical movement wins over horizontal.
     * Drags outside this zone do not update lastX and lastY.
     */
    public final void pointerDragged(int x, int y) {
        if (x < 80) // if we are aiming
           if (y > 10 && y < GameScreen.h - 10 && Camera.getInstance().getMode() == 0 && !Ball.getInstance().locked) {
               if (this.lastY != y) {	// dragging up-down
               	
                   // The ball moves 2 pixels per event: down while its Y plus heightOffset stays
                   // under rows*10-6, and up while Y is above 2. The new Y is stored as the start
                   // position and redrawn at once.
                   if (y > this.lastY && Ball.getY() + Ball.getInstance().heightOffset < Stage.getInstance().rows * 10 - 6) {
                       Ball.getInstance().setY(Ball.getY() + 2.0);
                       GameMidlet.setStartY(Ball.getY());	
                       drawFrame(canvasGraphics, Ball.getX(), Ball.getY(), currentLevel);
                   }
                   else if (y < this.lastY && Ball.getY() > 2.0) {
                       Ball.getInstance().setY(Ball.getY() - 2.0);
                       GameMidlet.setStartY(Ball.getY());
                       drawFrame(canvasGraphics, Ball.getX(), Ball.getY(), currentLevel);
                   }
               }
               else if (this.lastX != x) 
               {	// dragging left-right
               	
                   // Because x differs from lastX here, the first test means moving left and the
                   // second moving right. The bounds keep the angle within -10 to 10, and the
                   // sprite is re-rotated even when the angle did not change.
                   if (x < this.lastX + 1 && Ball.getAngle() >= -9 && Ball.getAngle() <= 10) {
                       Ball.setAngle(Ball.getAngle() - 1);
                   }
                   else if (x > this.lastX - 1 && Ball.getAngle() >= -10 && Ball.getAngle() <= 9) {
                       Ball.setAngle(Ball.getAngle() + 1);
                   }
                   rotateSprite();
               }
               this.lastX = x;
               this.lastY = y;
           }
    }
   
    /**
     * Records the press position for drag tracking. A tap right of x 80 and between y 20 and h-10
     * feeds the double-tap launch. A tap in the top 15 pixels toggles the camera mode when aiming
     * is enabled.
     */
    public final void pointerPressed(int x, int y) {
        if (Ball.getInstance().locked)
            return;

        this.lastX = x;
        this.lastY = y;

        if (y > 20 && y < GameScreen.h - 10 && x > 80) { // if clicked on canvas
            // a second tap between 10 and 1200 ms after the first one launches the ball
            long tapTime;
            if (this.firstTap)
            {
                this.firstTapTime = System.currentTimeMillis();
                tapTime = 0;
            }
            else
                tapTime = System.currentTimeMillis();
            
            this.firstTap = false;
            // A first tap sets tapTime to 0, so the difference is negative and the method returns to
            // wait for a second tap. A second tap under 10 ms after the first is ignored but keeps
            // firstTapTime. A tap after 1200 ms restarts the sequence only while the ball is not
            // launched.
            if (tapTime - this.firstTapTime < 10 || tapTime - this.firstTapTime > 1200) {
                if (tapTime - this.firstTapTime > 1200 && !Ball.isLaunched())
                    this.firstTap = true;
                return;
            }

               // A valid second tap launches the ball the same way as the fire key, also forces
               // camera mode 0 and re-arms firstTap for the next double tap. For example, taps 400
               // ms apart launch, while taps 2000 ms apart only restart the sequence.
               Stage.getInstance().spriteLayer.append(Ball.getInstance().sprite);
               Ball.getInstance().applyAngle(Ball.getAngle());
               Ball.launch();
               Ball.setIdle(false);
               Camera.getInstance().setMode(0);
               this.firstTap = true;
               return;
         }
         else if (x > 0 && x < w && y > 0 && y < 15) { // If clicked on camera icon
               if (Camera.getInstance().getMode() == 1 && Ball.aimEnabled) {
                   Camera.getInstance().setMode(0);
                   setSideIcon("B");
               }
               else if (Camera.getInstance().getMode() == 0 && Ball.aimEnabled) {
                   Camera.getInstance().setMode(1);
                   setSideIcon("F");
               }
          }
    }
    
    /**
     * Shows the startup screen and waits for a choice. Choice 1 maps the "M2-volume" setting HIGH,
     * MEDIUM and LOW to 100, 66 and 33, keeps the volume for any other value, and starts the
     * music. A mode-0 loading screen then follows, and the frame loop runs until running or
     * gameActive becomes false.
     */
    public final void run() {
        playing = false;
        canvasGraphics = this.getGraphics();

        // start our game
        StartupScreen startupScreen = new StartupScreen(midlet);
        startupScreen.show();
        startupScreen.waitForChoice();

        // after starting our game
        if (startupScreen.getChoice() == 1) {
            if (ResourceManager.getInstance().settings.get("M2-volume").equals("HIGH"))
                SoundManager.getInstance().setVolume(100);
            else if (ResourceManager.getInstance().settings.get("M2-volume").equals("MEDIUM"))
                SoundManager.getInstance().setVolume(66);
            else if (ResourceManager.getInstance().settings.get("M2-volume").equals("LOW"))
                SoundManager.getInstance().setVolume(33);
            SoundManager.getInstance().prepare();
            SoundManager.getInstance().play();
        }
        GameMidlet.display.setCurrent(new LoadingScreen(midlet, 0));
        if (SpriteSet.getInstance().loaded)
            Settings.spritesReady = true;
        
        while (this.running && GameMidlet.gameActive) {
            // The loop idles in 70 ms steps until playing becomes true or the game ends.
            while (!GameScreen.playing && GameMidlet.gameActive) {
                try {Thread.sleep(70);} catch (Exception e) {}
            }
            this.newTime = System.currentTimeMillis();
            // Drawing & logic function
            if (!Ball.isLaunched()) {	
            	
                // Held keys are polled as a bitmask only before launch, so aiming and camera
                // panning stop while the ball is in flight.
                int keyStates = this.getKeyStates();
                if (keyStates != 0)
                    this.keyPressed(keyStates, this);
            }
            drawFrame(canvasGraphics, Ball.getInstance().sprite.getX(), Ball.getInstance().sprite.getY(), currentLevel);
            // wait for the rest of the 70 ms frame
            try {
                // For example, a frame that took 25 ms sleeps 45 ms, and one that took 90 ms gives
                // -20, which becomes a sleep of 0.
                this.sleepTime = 70 - System.currentTimeMillis() + this.newTime;
                Thread.sleep(this.sleepTime < 0 ? 0 : this.sleepTime);
            } catch (InterruptedException e) {}
        }
    }
    
    /**
     * Applies a polled key bitmask; run calls it with this screen. In camera mode 0, left and
     * right change the angle by 1 within -10 to 10 and re-rotate the sprite, and up and down move
     * the ball 4 pixels within the same limits as dragging. In mode 1, the arrows pan the camera
     * by 10 pixels within fixed bounds. It always ends with a redraw, and run draws again right
     * after.
     */
    private void keyPressed(int i, GameScreen gameScreen) {
        if (Ball.getInstance().locked)
            return;
        
        if ((i & GameCanvas.LEFT_PRESSED) != 0 && Camera.getInstance().getMode() == 0) {	// sol
            if (Ball.getAngle() >= -9 && Ball.getAngle() <= 10)
                Ball.setAngle(Ball.getAngle() - 1);
            this.rotateSprite();
        }
        else if ((i & GameCanvas.RIGHT_PRESSED) != 0 && Camera.getInstance().getMode() == 0) { // sağ
            if (Ball.getAngle() >= -10 && Ball.getAngle() <= 9)
                Ball.setAngle(Ball.getAngle() + 1);
            this.rotateSprite();
        }
        if ((i & GameCanvas.UP_PRESSED) != 0 && Camera.getInstance().getMode() == 0) { // yukarı
            if (Ball.getY() > 2.0 && Camera.getInstance().getMode() == 0) {
                Ball.getInstance().setY(Ball.getY() - 4.0);
                GameMidlet.setStartY(Ball.getY());
                gameScreen.drawFrame(gameScreen.canvasGraphics, Ball.getX(), Ball.getY(), GameScreen.currentLevel);
            }
        }
        else if ((i & GameCanvas.DOWN_PRESSED) != 0 && Camera.getInstance().getMode() == 0) { // aşağı
            if (Ball.getY() + Ball.getInstance().heightOffset < Stage.getInstance().rows * 10 - 6 && Camera.getInstance().getMode() == 0) {
                Ball.getInstance().setY(Ball.getY() + 4.0);
                GameMidlet.setStartY(Ball.getY());
                gameScreen.drawFrame(gameScreen.canvasGraphics, Ball.getX(), Ball.getY(), GameScreen.currentLevel);
            }
        }

        if ((i & GameCanvas.LEFT_PRESSED) != 0 && Camera.getInstance().getMode() == 1 && Camera.getInstance().x != 0) 
            Camera.getInstance().setPosition(Camera.getInstance().x - 10, Camera.getInstance().y);
        else if ((i & GameCanvas.RIGHT_PRESSED) != 0 && Camera.getInstance().getMode() == 1 && Camera.getInstance().x + gameScreen.getWidth() <= 230)
            Camera.getInstance().setPosition(Camera.getInstance().x + 10, Camera.getInstance().y);
        
        if ((i & GameCanvas.UP_PRESSED) != 0 && Camera.getInstance().getMode() == 1 && Camera.getInstance().y >= 6)
            Camera.getInstance().setPosition(Camera.getInstance().x, Camera.getInstance().y - 10);
        else if ((i & GameCanvas.DOWN_PRESSED) != 0 && Camera.getInstance().getMode() == 1 && Camera.getInstance().y + gameScreen.getHeight() <= 324)
            Camera.getInstance().setPosition(Camera.getInstance().x, Camera.getInstance().y + 10);
        gameScreen.drawFrame(gameScreen.canvasGraphics, Ball.getX(), Ball.getY(), GameScreen.currentLevel);
    }
}
