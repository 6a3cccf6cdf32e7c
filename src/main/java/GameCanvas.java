/*
 * Sets up a full-screen MIDP canvas that owns nearly all game state as public fields: image sets,
 * tile maps, score and time counters, and sprite and animation objects that other classes read and
 * write directly. The constructor plays a menu tune, reads any saved score records, and sets
 * screenState to 10. It then starts a thread that runs this canvas as its Runnable. Everything
 * after construction happens on that thread, starting from state 10.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas that also serves as a Runnable. It holds every image set, animation,
 * enemy, pickup and counter for the current stage as fields, so a stage loaded by initStage stays
 * in memory until a later stage replaces or nulls it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen state codes. The other states (20, 40, 160, 170, 200, 220) appear in run() only as
     * raw numbers.
     */
    private static final int SPLASH = 10;
    private static final int PLAYING = 30;
    private static final int ENDING = 60;
    private static final int STAGE_LOADING = 80;
    private static final int MAP_PREVIEW = 210;
    private static final int VICTORY = 230;
    /**
     * Grid step for the tile-alignment test and the per-second bar width. It is kept apart from
     * the tileSize field, which sets the map scroll limits.
     */
    private static final int PIXELS_IN_TILE = 16;
    // 资源图片
    /**
     * Set to null together with tileSheet at stage 1 step 2 and stage 10 step 0, so the garbage
     * collector can reclaim them before that stage's assets are loaded.
     * Tile images indexed by map value minus one, so map value n draws tileImages[n - 1] and value
     * 0 draws nothing.
     */
    private Image[] tileImages = null;
    private Image tileSheet = null;
    /**
     * Filled at stage 1 step 5 from the frame names in npc01.ani and reused for enemy slot 0 (and
     * slot 1 in stages 1 and 5) up to stage 17. Stage 21 refills it from the frames of npc09.ani.
     */
    public Image[] npc1Images;
    /**
     * Each of these arrays is loaded once, in the stage that first needs it: npc2Images at stage
     * 5, npc3Images at stage 8, npc4Images at stage 11, npc5Images at stage 14 and npc6Images at
     * stage 17. Later stages reuse them without reloading.
     */
    public Image[] npc2Images;
    public Image[] npc3Images;
    public Image[] npc4Images;
    public Image[] npc5Images;
    public Image[] npc6Images;
    /**
     * Strip loaded from fairy03.png at stage 1 step 2. Step 8 slices it into digitImages, so step
     * 2 must have run before step 8.
     */
    public Image digitStrip;
    public Image logoImage;
    /**
     * Filled with cg1_N.png images: 8 for a type 1 pickup, 3 for a type 2 pickup.
     */
    public Image[] cg1Images;
    /**
     * Holds cg2_N.png images loaded for a type 2 pickup.
     */
    public Image[] cg2Images;
    /**
     * Two cgover1_N.png images loaded when a type 9 item clears the main slot.
     */
    public Image[] cgOverImages;
    /**
     * Allocated with six slots at stage 1 step 2 and filled at step 5. Once it is non-null, every
     * later step 0 clears commonLoader first.
     */
    public Image[] stateImages;
    /**
     * Replaced on every step 0. The three branches choose one of three hero animation files by
     * bonusMarks, and an Animator is built over this array.
     */
    public Image[] heroImages;
    /**
     * Two entries, loaded at stage 1 step 8 from "fairy01.png" and "fairy02.png". A load failure
     * leaves the remaining slots null.
     */
    public Image[] panelImages;
    /**
     * initStage writes ten glyphs into this array without allocating it, so it must already hold
     * at least ten slots before stage 1 step 8 runs.
     */
    public Image[] digitImages;
    public Image[] countdownImages;
    /**
     * Sized from explosionAni.count at stage 1 step 2 and filled at step 5, so its length always
     * matches the frame count of the loaded explosion animation.
     */
    public Image[] explosionImages;
    public Image gameOverImage;
    /**
     * Four entries, "fairy_1.png" to "fairy_4.png", loaded at stage 1 step 8 inside a try. A
     * failed load prints a message and leaves the remaining slots null.
     */
    public Image[] cornerImages;
    /**
     * Three prop images used as pickup graphics. They are first loaded at stage 1 step 8, then
     * dropped and reloaded at stage 10 step 0 and step 2.
     */
    public Image[] propImages;
    public Image[] menuImages;
    public Image[] modeImages;
    public Image clearBanner;
    public Image timeUpBanner;
    public Image[] lookmapCells;
    /**
     * Sized from bulletAni.count at stage 1 step 2 and filled from the animation's frame names at
     * step 5.
     */
    public Image[] bulletImages;
    public Image[] endingImages;
    public Image rankImage;
    public Image loadingImage;
    /**
     * Requests one CodeChecker.verify call in state 220 and is cleared after that call whatever
     * the result.
     * Set when a key is pressed on screen 220 while checkCount is not 2, in place of saving a
     * score record.
     */
    public boolean checkPending;
    public short checkCount;
    public CodeChecker gameState = null;
    /**
     * Screen code; drawScore hides the time counter when it is 210.
     * Selects the paint branch. Values 30, 140 and 210 share the level drawing, and only 30 draws
     * the hero normally.
     * updateGame sets this to 160 or 170 when a type 1 or type 2 item is taken, and to 200 when a
     * type 9 item clears the main slot.
     * Controls which branch keyPressed and keyReleased take; the values assigned here include 20,
     * 30, 80, 90, 130, 140, 150, 180 and 230.
     */
    public short screenState = 0;
    public long lastTickTime;
    public int panPhase;
    /**
     * Volume passed with the stage tune when step 10 starts playback.
     * Changed in steps of 10 by the volume keys, which refuse to go below 0 or above 100, and
     * passed to both play and setVolume.
     */
    public int musicVolume = 50;
    public long lastSecondTime;
    /**
     * Set equal to timeLimit at step 2 of every stage except stage 1, which sets it at step 0.
     * Decremented by the per-second tick during PLAYING. Compared with timeLimit - 10 to gate the
     * stage-end checks, and a value of 0 ends a timed stage.
     */
    public int timeLeft;
    /**
     * Grows with the stage: 60 for stages 1 to 4, 90 for 5 and 6, 120 for 7 and 8, 150 for 9 and
     * 10, 180 for 11 and 12, 210 for 13 and 14, 240 for 15 and 16, then 270, 300, 330 and 360 for
     * 17 to 20, and 500 for stage 21.
     */
    public int timeLimit;
    /**
     * Time digits, least significant first; updateScoreDigits writes up to three entries, so the
     * array needs at least length 3.
     */
    public int[] timeDigits;
    /**
     * Picks the branch of initStage. Values outside 1 to 21 still get the common step 0 reset and
     * the step 10 finish, but no stage-specific loading.
     * On stage 9 every collected mark also adds one to bonusMarks; the stage is also passed to
     * Pickup.randomizeType when an item is rerolled.
     */
    public short stage = 1;
    /**
     * Restored from savedScore at every step 0. Stage 1 step 0 then sets both to 0, so starting
     * stage 1 always begins from zero.
     */
    public int score = 0;
    /**
     * Score recorded when a stage ends. It is copied back into score when a timed stage runs out,
     * so points earned in the failed attempt are dropped.
     */
    public int savedScore = 0;
    /**
     * Chooses the hero's form at step 0: above 169 gives form 2, above 136 gives form 1, otherwise
     * form 0.
     */
    public int bonusMarks;
    /**
     * Five values shown on the rank screen; index 4 is drawn highest, at y 120, and index 0
     * lowest, at y 200.
     */
    public int[] highScores = new int[5];
    /**
     * Next score at which player.lives is raised; it moves 2000, 4000, 7000, 15000.
     */
    public int scoreThreshold = 2000;
    /**
     * Holds the score digits, least significant first, written by updateScoreDigits and read by
     * drawScore.
     */
    public int[] scoreDigits = new int[5];
    /**
     * Holds the stage number's digits: index 0 is ones and index 1 is tens, read by drawCountdown.
     */
    public int[] stageDigits = new int[2];
    /**
     * mapWidth * tileSize and mapHeight * tileSize give the map's pixel extent, which MAP_PREVIEW
     * compares against a 240 by 320 view.
     * canMove divides pixel offsets by tileSize to get cell indices, and its fixed +16 probe
     * offsets match this default of 16.
     * Used as the map's horizontal size in tiles: it caps the right lookahead column and sets the
     * right scroll limit 240 - mapWidth * tileSize.
     */
    public int mapWidth;
    /**
     * Used as the map's vertical size in tiles: it caps row indexes and sets the bottom scroll
     * limit 320 - mapHeight * tileSize.
     */
    public int mapHeight;
    /**
     * Camera offset added to world coordinates of tiles, items and enemies to get screen
     * positions; player coordinates are drawn without it.
     * Horizontal scroll in pixels, added to map coordinates to get screen ones. It only moves in
     * steps of 4, from 0 down to 240 - mapWidth * tileSize; for example, 20 columns of 16 give a
     * range of -80 to 0.
     * offsetX and offsetY are subtracted from the player's position to bring it into the enemies'
     * coordinate space for kind 6.
     */
    public int offsetX;
    /**
     * Vertical scroll in pixels, from 0 down to 320 - mapHeight * tileSize, changed in steps of 4
     * like offsetX.
     */
    public int offsetY;
    /**
     * Used only by updateViewBounds; loadMap always cuts 16-pixel tiles whatever this holds.
     * The cell divisor for every map lookup. The player's 16-pixel extent is written as a literal
     * 16 in the lookahead math, so both must agree.
     * Pixel size of one cell; positions divided by it give cell indices. The probes also add a
     * fixed 16 for an enemy's far edge, so both assume a 16-pixel tile and sprite.
     * Divides pixel coordinates into tile indices in isBlocked, so a pixel x of 40 falls in column
     * 2.
     */
    public int tileSize = 16;  // 瓦片大小
    /**
     * Rows minRow up to maxRow - 1 are drawn; minCol and maxCol serve the same way as the column
     * range.
     */
    public int minRow;
    public int maxRow;
    public int minCol;
    public int maxCol;
    /**
     * All three grids index the row (below mapHeight) first and the column (below mapWidth) second, in the order the map
     * file stores them.
     */
    public int[][] mapTiles;  // [mapHeight][mapWidth]
    /**
     * Indexed as tileMap[row][col].
     * Indexed [row][column]. Cells holding 0 or 40 can be walked on, and 42 stops the projectile.
     * Indexed [row][col]. Values 0 and 40 let a walking enemy step in, and value 42 ends a shot.
     */
    public int[][] tileMap;  // [mapHeight][mapWidth]
    /**
     * Copy of tileMap in which loadMap may replace cells with 5; marksLeft counts those
     * replacements.
     * A cell value of 5 marks a cell drawn with panelImages[1] over the tile layer.
     * Same shape as tileMap. A cell holding 5 is a collectible mark, and it is reset to 0 once the
     * player steps on it.
     * Same indexing as tileMap. Cells an enemy walks out of are set to 5 here, and a cell is only
     * written while it still holds 0.
     */
    public int[][] markMap;
    /**
     * Counts down by one per collected mark and never goes below zero.
     * Counts cells newly set to 5 in markMap; only zero cells are marked, so each cell adds one at
     * most once.
     */
    public int marksLeft;
    /**
     * Fixed table of eight integers; the final modifier fixes the array reference, but the
     * elements can still be changed.
     * Pairs of x, y for endingImages in state 60, so entry i uses elements 2i and 2i + 1.
     */
    public final int[] endingPositions = new int[] { 0, 96, 151, 168, 91, 96, 103, 118 };
    /**
     * Seventeen evenly spaced values from 0 to 320 in steps of 20, so entry i equals i * 20.
     */
    public int[] stripeY = new int[] { 0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260, 280, 300, 320 };
    /**
     * Sixteen entries allocated at stage 1 step 2 and refilled at step 5 from cg1StartOffsets, one
     * index at a time.
     * Moved by state 160 and then restored index by index from cg1StartOffsets, so cg1StartOffsets
     * must be at least as long.
     */
    public int[] cg1Offsets;
    /**
     * Copied into cg1Offsets over cg1Offsets.length (16) indexes, so it must have at least 16 entries.
     */
    public final int[] cg1StartOffsets =
            new int[] { 0, 56, 0, 248, 0, 160, 0, 72, 208, 216, -144, 106, 208, 161, -144, 82, 2, 211, 208, 127 };
    /**
     * Template for cg2Offsets. Stage 10 step 2 sizes cg2Offsets to its length and copies it in, so
     * the two arrays always have the same length after that step.
     */
    public final int[] cg2StartOffsets = new int[] { -77, 73, 208, 161 };
    /**
     * Moved by state 170 and then restored index by index from cg2StartOffsets, so cg2StartOffsets must be
     * at least as long.
     */
    public int[] cg2Offsets;
    /**
     * Hint strings grouped in rows; rows hold one or two lines, so code indexing a second line
     * must check that row's length first.
     */
    public String[][] hintText =
            new String[][] {
                new String[] {
                    "1energy,plaer get 1,you can kill bottom bugbear 30se",
                    "Dust is blamed:Spread dust,be changed into the body wiping out the dust monster"
                },
                new String[] {
                    "black beetle attack plear you get 2 ,you can kill it",
                    "Precious box: The random produces various prop , details asks watch game helping"
                },
                new String[] {"emit bugbear,put dust,take emit,plear get 3,you can kill it"},
                new String[] {"If you past it you can get something"},
                new String[] {"2energy,,you get it you can take 2,you can kill more bugbear 30 se"},
                new String[] {"Expert dust bugbear you must get 2 ,you can kill it"},
                new String[] {"Expert emit bugbear, you must get 2,you can kill it"},
                new String[] {"Floatings bugbear you can\u2019t kill it but it a few time it is go"}
            };
    /**
     * Twelve rows of nine ids. Rows 1 to 10 are identical, while row 0 and row 11 use their own
     * ids; for example dialogGrid[0][8] is 2 and dialogGrid[11][8] is 8.
     */
    public int[][] dialogGrid =
            new int[][] {
                new int[] {0, 1, 1, 1, 1, 1, 1, 1, 2},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {3, 4, 4, 4, 4, 4, 4, 4, 5},
                new int[] {6, 7, 7, 7, 7, 7, 7, 7, 8}
            };
    /**
     * hintPage picks a page of hintText, and hintLine is kept between 0 and that page's
     * last index by the up and down keys.
     */
    public int hintPage;
    public int hintScroll;
    /**
     * drawDialogText overwrites this with the number of characters per text line.
     */
    public int lineLength;
    public int hintLine;
    public int heroX;
    public int heroY;
    public int bossX;
    public int bossY;
    /**
     * Count-up used by the STAGE_LOADING transition, from 10 to 20, alongside arcExtent.
     * Used by drawBackground as the height of every stripe.
     */
    public int stripeHeight;
    /**
     * Set to 60 when a type 1 or type 2 power is picked up.
     */
    public int barWidth;
    /**
     * Upper bound for the enemy loops in drawItemEffects; entries below it must be non-null.
     * Only enemies[0..enemyCount-1] are scanned, so the array may be longer than the live count.
     * Only enemies[0] to enemies[enemyCount - 1] are updated.
     */
    public int enemyCount;
    public int itemCount;
    /**
     * Chooses which piece of the stage initStage loads. Only 0, 2, 5, 8 and 10 do work; every
     * other value reaches the default branches and changes nothing.
     */
    public int animTimer;
    /**
     * Advanced once per updateGame call, but only while moving is true.
     */
    public short moveFrames;
    public boolean stageCleared;
    public boolean timeUp;
    public short bannerTimer;
    public boolean countdownShown;
    public boolean moving;
    public boolean inputEnabled;
    /**
     * Set when the player is hit without a main power. While this or poweredHitEffect is set, no hit lowers
     * player.lives again.
     */
    public boolean hitEffect;
    /**
     * Set when the player is hit while holding main power 1 or 2. Like hitEffect, it blocks further
     * hits while set.
     */
    public boolean poweredHitEffect;
    /**
     * Set to true at step 0 of stages 1, 5, 8, 9, 10, 11, 14, 17 and 21. initStage itself never
     * sets it back to false.
     */
    public boolean hintShown;
    /**
     * Reset to 0 only at stage 21 step 0.
     * In the level view, enemies of kind 7 are drawn only while this is even, which makes them
     * blink.
     * Set to 5 each frame the projectile overlaps a kind 7 enemy.
     * Counts down by one per call and stops at zero.
     */
    public short bossBlink;
    /**
     * Becomes true once a kind 7 enemy's hp drops to zero or below.
     */
    public boolean bossDefeated;
    /**
     * On stage 21 this must exceed 30 before the win check can pass.
     */
    public int bossTimer;
    public boolean raining;
    /**
     * Null except from stage 20 onward. Stage 20 step 2 allocates 240 ints, and stage 1 step 0
     * drops them again.
     * Two ints per 2-pixel rain column: element i is the streak's top y and element i + 1 its
     * height, and the highest index used is 239.
     */
    public int[] rainPositions;
    /**
     * Counts painted frames while a hit effect runs; it resets to 0 after passing 30.
     * While hitEffect or poweredHitEffect is set, the value 15 triggers the player reset, and game updates resume
     * only once it passes 15.
     * Reset to 0 whenever a hit sets hitEffect or poweredHitEffect.
     */
    public short hitFrames;
    public int keyCode;
    public boolean keyPending;
    /**
     * moveDirection carries the direction code from handleTurn to canMove: 1 probes above the
     * player, 2 below, 3 to the left and 4 to the right.
     */
    public int moveDirection;
    public boolean upPressed;
    public boolean downPressed;
    /**
     * With 1, a stage ends only when marksLeft reaches 0. With any other value, marksLeft 0 also
     * ends it, and with 2 a timeLeft value of 0 costs one life.
     * Mode 1 scores 1 point per mark; any other value scores 2.
     */
    public int gameMode;
    /**
     * Only 98 and 143 are set by the up and down keys on screen 180, and these choose mode 1 or 2
     * on selection.
     */
    public int modeCursorY = 98;
    public int playerStartX;
    public int playerStartY;
    /**
     * Copied from player.lives at the end of step 10, after every stage branch has run.
     */
    public short startLives;
    /**
     * savedLives, savedX, savedY, savedPowers and savedPowerTimers are scratch storage that rebuildHero uses to
     * carry player fields across the rebuild.
     * Receives player.lives in the snapshot taken at a power pickup or a type 9 pickup.
     */
    public short savedLives;
    /**
     * Copied into the new player at every step 0, so lives carry over from one stage to the next
     * through this field.
     */
    public short stageLives;
    /**
     * Snapshot of the player taken before state 200: position here, lives in savedLives, powers in
     * savedPowers, powerTimers in savedPowerTimers. Each rebuilt Actor is filled from it.
     * savedX and savedY take the player's screen position in the same snapshot.
     */
    public int savedX;
    public int savedY;
    /**
     * Index 0 and 1 take player.powers[0] and powers[1] when the snapshot is taken.
     */
    public int[] savedPowers = new int[2];
    /**
     * Set to 2 only in the bonusMarks-above-169 branch of step 0. The other branches leave whatever
     * value it already held.
     * Passed to the new player's updateState by rebuildHero before its state is reset to 0.
     * Chooses the explosion pattern, 1 to 4, drawn during the first frames of a hit effect.
     * The last movement direction (1 up, 2 down, 3 left, 4 right), copied into player.shotDirection when
     * a projectile launches.
     */
    public short lastDirection;
    /**
     * Takes player.powerTimers[0] and powerTimers[1] at a power pickup, and zeros at a type 9 pickup.
     */
    public int[] savedPowerTimers = new int[2];
    /**
     * Set to 1 or 2 at random when the STAGE_LOADING transition finishes.
     */
    public int backgroundType = 1;
    public int arcExtent;
    /**
     * cellRow, cellRowEnd, cellCol and cellColEnd are scratch tile indexes rewritten by each
     * movement case and by the projectile step. They carry no meaning between frames.
     * These four cell indices are shared scratch: every branch overwrites them, so after the call
     * they hold the last probe made.
     * Scratch indices written by isBlocked; after a call they still hold the last probe, so other
     * code sharing them sees them change.
     */
    public int cellRow;
    public int cellRowEnd;
    public int cellCol;
    public int cellColEnd;
    /**
     * Requests the proportional face, bold style and small size using the standard MIDP Font
     * constants.
     */
    public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public Random random;
    public Thread gameThread;
    public MusicPlayer musicPlayer;
    public ScoreStore scoreStore;
    /**
     * The six loaders are built with the letters 'f' down to 'a' and the same 30. Instance field
     * initializers run before the constructor body, so imageLoader already exists when the
     * constructor first loads the logo.
     * Source of every .ani file read by initStage; it is never cleared there. The image loaders
     * are cleared in these places: commonLoader at step 0, tileSheetLoader at stage 1 step 2,
     * heroLoader at every step 0, and npcLoader at stage 21 step 0.
     * Opens both the map files and the hero animation file; tileSheetLoader supplies the tile sheet and
     * heroLoader the hero frames.
     */
    public ResourceLoader dataLoader = new ResourceLoader('f', 30);
    public ResourceLoader tileSheetLoader = new ResourceLoader('e', 30);
    public ResourceLoader npcLoader = new ResourceLoader('d', 30);
    /**
     * Image source used by every pickup that loads cg images.
     */
    public ResourceLoader commonLoader = new ResourceLoader('c', 30);
    public ResourceLoader heroLoader = new ResourceLoader('b', 30);
    public ResourceLoader imageLoader = new ResourceLoader('a', 30);
    /**
     * Animators are rebuilt at step 10 of stage 1 and of each stage that reallocates enemies. In
     * between, the same objects are reused across stages.
     */
    public Animator bulletSprite;
    public Animator explosionSprite;
    public Animator[] enemySprites;
    public Animator heroSprite;
    /**
     * Animation data parsed from .ani files. The count and names of each one drive the size and
     * file names of its image array.
     */
    public AniData bulletAni;
    public AniData explosionAni;
    public AniData[] enemyAnis;
    public AniData heroAni;
    // 对象引用
    /**
     * Array length equals enemyCount. Stages that only reposition enemies reuse the objects
     * created by the last rebuilding stage (1, 5, 8, 11, 14, 17 or 21).
     */
    public Enemy[] enemies;
    public Actor player;
    /**
     * Array length equals itemCount. It is rebuilt at stages 1, 5, 10 and 17; other stages only
     * reset amounts, visibility and positions.
     * An item takes part only while its visible flag is true, and only the first itemCount entries
     * are scanned.
     */
    public Pickup[] items;
    public Backdrop menu;
    /**
     * Static, so every GameCanvas instance shares one table, constructed with 140.
     * Static, so cached images are shared by every instance and outlive any one canvas;
     * mirrorImage reads and writes it.
     */
    private static LookupTable imageCache = new LookupTable(140);
    public Bean_Midlet midlet;

    /**
     * Keeps the midlet reference so the canvas can reach its owning MIDlet.
     */
    public GameCanvas(Bean_Midlet midlet) {
        // Runs before any other setup, so the logo image is available as soon as anything draws.
        this.logoImage = this.imageLoader.loadImage("log.png");
        this.midlet = midlet;
        // Three slots, matching the three timeDigits entries that code can fill from timeLeft.
        this.timeDigits = new int[3];
        this.random = new Random();
        this.musicPlayer = new MusicPlayer();
        // Passes musicVolume, which is still its initial value of 50 at this point.
        this.musicPlayer.play("/caidan.mid", this.musicVolume);
        // Creates only the array here; all ten slots stay null until images are assigned.
        this.digitImages = new Image[10];
        this.setFullScreenMode(true);
        // A ScoreStore is built only to read saved records, and load runs only when records
        // already exist. On a first launch nothing is loaded and the defaults stay in place.
        this.scoreStore = new ScoreStore(this);
        if (this.scoreStore.hasRecords()) {
            this.scoreStore.load();
        }

        // Drops the reference once loading is done, so later code that needs the store must build
        // a new one.
        this.scoreStore = null;
        // Set before the thread starts, because Thread.start guarantees the new thread sees writes
        // made before it. The loop's first pass therefore always finds state 10.
        this.screenState = SPLASH;
        this.startThread();
    }

    /**
     * Wraps this canvas in a new Thread and starts it, so run executes apart from the caller and
     * the constructor returns at once.
     */
    private void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /*
     * Loads one game stage in pieces, one piece per call, so that images, animation data, enemies and
     * pickups are not all loaded at once. Step 0 clears the per-stage counters and flags and rebuilds
     * the player and hero animation from bonusMarks. The stage switch then does that stage's own
     * work for steps 0, 2, 5, 8 and 10. Step 10 starts the music, recomputes the view bounds and
     * records the player's starting lives. The public fields are state shared with the rest of the
     * canvas. Most stages reuse arrays and objects that an earlier stage built, so a stage can only be
     * loaded after the stage that last rebuilt them.
     */
    /**
     * Loads the current stage a piece at a time; animTimer selects which piece
     * is loaded on this call, and step 10 finishes the stage.
     */
    private void initStage() {
        // Common per-stage reset, done before the stage switch so that stage-specific step 0 code
        // below can override any value set here.
        if (animTimer == 0) {
            // stateImages is only non-null after a stage 1 load, so the first load skips this
            // clear. The gc call lets dropped images be reclaimed before new ones load.
            if (stateImages != null) {
                commonLoader.clearCache();
                System.gc();
            }
            // Shot, kill and tip counters and the end-of-stage flags start fresh for every stage,
            // including replays of the same stage.
            hintLine = 0;
            hintScroll = 0;
            bannerTimer = 0;
            stageCleared = false;
            timeUp = false;
            hitEffect = false;
            poweredHitEffect = false;
            hitFrames = 0;
            countdownShown = true;
            marksLeft = 0;
            // Every stage starts with barWidth at 60. The two higher bonusMarks branches below set
            // it to 60 again.
            barWidth = 60;
            offsetX = 0;
            offsetY = 0;
            inputEnabled = true;
            moving = false;
            moveFrames = 0;
            keyCode = 0;
            updateStageDigits();
            // A fresh Actor at (80, 128) is created each load. Each stage's later steps move it to
            // its real start point.
            heroAni = new AniData();
            player = new Actor(this, 80, 128);
            // the hero's look depends on the marks collected on stage 9
            if (bonusMarks > 169) {
                // The old hero frames are released and their loader is cleared before the new
                // frames load, so two hero sets are never held at once.
                heroImages = null;
                heroLoader.clearCache();
                System.gc();
                // The animation data must be parsed first, because its count sizes the image array
                // and its names give the file for each frame.
                heroAni.load(dataLoader.readFile("zhujue03.ani"));
                heroImages = new Image[heroAni.count];
                for (int i = 0; i < heroAni.count; i++) {
                    heroImages[i] = heroLoader.loadImage(heroAni.names[i]);
                }
                // powers[0] carries the form index 2 for this branch, 1 for the middle branch and 0
                // otherwise. powerTimers[0] is also set to 30 in the two higher branches.
                player.powers[0] = 2;
                player.powers[1] = 0;
                player.powerTimers[0] = 30;
                barWidth = 60;
                lastDirection = 2;
            } else if (bonusMarks > 136) {
                heroImages = null;
                heroLoader.clearCache();
                System.gc();
                heroAni.load(dataLoader.readFile("zhujue02.ani"));
                heroImages = new Image[heroAni.count];
                for (int i = 0; i < heroAni.count; i++) {
                    heroImages[i] = heroLoader.loadImage(heroAni.names[i]);
                }
                player.powers[0] = 1;
                player.powers[1] = 0;
                player.powerTimers[0] = 30;
                barWidth = 60;
            } else {
                heroImages = null;
                heroLoader.clearCache();
                System.gc();
                heroAni.load(dataLoader.readFile("zhujue01.ani"));
                heroImages = new Image[heroAni.count];
                for (int i = 0; i < heroAni.count; i++) {
                    heroImages[i] = heroLoader.loadImage(heroAni.names[i]);
                }
                player.powers[0] = 0;
                player.powers[1] = 0;
            }
            // Built after the branch so that it wraps whichever animation and image set was just
            // loaded.
            heroSprite = new Animator(heroAni, heroImages, 0);
            // lives come from stageLives. The start point recorded here is the constructor position,
            // and most stages overwrite it at step 8 or 10.
            player.lives = stageLives;
            playerStartX = player.posX;
            playerStartY = player.posY;
            // Runs one update of the player with state 2, then sets state back to 0 so the stage
            // begins in state 0.
            player.state = 2;
            player.updateState();
            player.state = 0;
            // Restores the score banked at the start of the stage.
            score = savedScore;
        }
        // Stages 1, 5, 8, 11, 14, 17 and 21 reallocate enemy arrays and load new animation data.
        // Stage 10 rebuilds only the pickups and props. The others only reset amounts, timers and
        // positions of objects built earlier, so those objects must already exist.
        switch (stage) {
            case 1:
                switch (animTimer) {
                    case 0:
                        // Stage 1 resets everything the later stages assume, including the boss
                        // fields and the particle array left over from stage 20 or 21.
                        rainPositions = null;
                        raining = false;
                        bossTimer = 0;
                        bossDefeated = false;
                        hintShown = true;
                        enemyCount = 2;
                        itemCount = 2;
                        // Sized by enemyCount, which equals itemCount (2) at this point.
                        items = new Pickup[enemyCount];
                        enemies = new Enemy[enemyCount];
                        enemySprites = new Animator[enemyCount];
                        enemyAnis = new AniData[1];
                        explosionAni = new AniData();
                        bulletAni = new AniData();
                        timeLimit = 60;
                        timeLeft = timeLimit;
                        // Overrides the score restored in the common block, so stage 1 always
                        // starts at zero.
                        savedScore = 0;
                        score = 0;
                        break;
                    case 2:
                        // Menu images are released and gc runs before the first batch of game
                        // assets is allocated.
                        tileSheet = null;
                        tileImages = null;
                        tileSheetLoader.clearCache();
                        System.gc();
                        // Only array shells are created in this step. Their contents are loaded at
                        // steps 5 and 8, so this step must run first.
                        cg1Offsets = new int[16];
                        stateImages = new Image[6];
                        enemyAnis[0] = new AniData();
                        // Parsing the three .ani files here gives the counts that size npc1Images,
                        // explosionImages and bulletImages.
                        digitStrip = commonLoader.loadImage("fairy03.png");
                        enemyAnis[0].load(dataLoader.readFile("npc01.ani"));
                        npc1Images = new Image[enemyAnis[0].count];
                        explosionAni.load(dataLoader.readFile("baozha.ani"));
                        explosionImages = new Image[explosionAni.count];
                        bulletAni.load(dataLoader.readFile("zidan.ani"));
                        bulletImages = new Image[bulletAni.count];
                        panelImages = new Image[2];
                        cornerImages = new Image[4];
                        propImages = new Image[3];
                        break;
                    case 5:
                        // Loads the frames named by each animation into the arrays sized at step
                        // 2. If an array and its animation data disagree, the loops index past the
                        // array's end.
                        for (int i = 0; i < bulletAni.count; i++) {
                            bulletImages[i] = commonLoader.loadImage(bulletAni.names[i]);
                        }
                        gameOverImage = imageLoader.loadImage("over.png");
                        // Copies the defaults index by index, so the cg1Offsets array allocated at
                        // step 2 keeps its identity.
                        for (int i = 0; i < cg1Offsets.length; i++) {
                            cg1Offsets[i] = cg1StartOffsets[i];
                        }
                        for (int i = 0; i < enemyAnis[0].count; i++) {
                            npc1Images[i] = npcLoader.loadImage(enemyAnis[0].names[i]);
                        }
                        for (int i = 0; i < stateImages.length; i++) {
                            // The file name is built from the slot index plus one, so slot 0 loads
                            // "state_1.png" and slot 5 loads "state_6.png".
                            stateImages[i] = commonLoader.loadImage(new StringBuffer("state_").append(i + 1).append(".png").toString());
                        }
                        for (int i = 0; i < explosionAni.count; i++) {
                            explosionImages[i] = commonLoader.loadImage(explosionAni.names[i]);
                        }
                        clearBanner = commonLoader.loadImage("win.png");
                        // Win and lose images come from commonLoader, while gameOverImage above comes
                        // from imageLoader.
                        timeUpBanner = commonLoader.loadImage("voer.png");
                        break;
                    case 8:
                        // cut the digit strip into ten 4x7 glyphs
                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = Image.createImage(digitStrip, i * 4, 0, 4, 7, 0);
                        }
                        // Each optional image group has its own try, so a failure in one group
                        // still lets the next group load. Slots after the failing file stay null.
                        try {
                            for (int i = 0; i < 4; i++) {
                                cornerImages[i] = commonLoader.loadImage(new StringBuffer("fairy_").append(i + 1).append(".png").toString());
                            }
                        } catch (Exception ex) {
                            System.out.println("load fairy");
                        }
                        try {
                            for (int i = 0; i < 3; i++) {
                                propImages[i] = commonLoader.loadImage(new StringBuffer("prop_").append(i + 1).append(".png").toString());
                            }
                        } catch (Exception ex) {
                            System.out.println("load prop");
                        }
                        try {
                            for (int i = 0; i < 2; i++) {
                                // The index plus one is appended to "fairy0", giving "fairy01.png"
                                // and "fairy02.png".
                                panelImages[i] = commonLoader.loadImage(new StringBuffer("fairy0").append(i + 1).append(".png").toString());
                            }
                            // Both the normal path and the catch path end in a break, so step 8
                            // never continues into step 10's code.
                            break;
                        } catch (Exception ex) {
                            System.out.println("load panel");
                            break;
                        }
                    case 10:
                        // Slots 0 and 1 share the same animation data and frames, but each gets
                        // its own Animator.
                        enemySprites[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemySprites[1] = new Animator(enemyAnis[0], npc1Images, 0);
                        explosionSprite = new Animator(explosionAni, explosionImages, 0);
                        bulletSprite = new Animator(bulletAni, bulletImages, 0);
                        // Both pickups use prop image 0. The coordinates passed here are the stage
                        // 1 positions; stages 2 to 4 overwrite them at step 8.
                        items[0] = new Pickup(this, propImages[0], 1, true, 64, 64);
                        items[1] = new Pickup(this, propImages[0], 1, true, 240, 320);
                        // The last argument equals the enemy's slot index, and each enemy is
                        // matched with the animator in the same slot.
                        enemies[0] = new Enemy(this, 1, 80, 272, 0);
                        enemies[1] = new Enemy(this, 1, 224, 64, 1);
                        // Stages 1 to 9 pass (0, stage, 1), stages 10 to 19 pass (1, stage minus
                        // 10, 2), and stages 20 and 21 pass (2, stage minus 20, 2). For example,
                        // stage 13 calls loadMap(1, 3, 2).
                        loadMap(0, 1, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 2 reuses everything built by stage 1 and only resets pickup amounts, the
            // timer, and enemy, player and pickup positions.
            case 2:
                switch (animTimer) {
                    case 0:
                        // Each pickup's amount is restored from its own default, so pickups taken
                        // in the previous stage are usable again.
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 60;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        // Every enemy is made active again, including any left inactive in the
                        // previous stage, and then moved to the stage 2 spawn points.
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                        }
                        enemies[0].x = 32;
                        enemies[0].y = 240;
                        enemies[1].x = 192;
                        enemies[1].y = 192;
                        break;
                    case 8:
                        // The player is moved and the start point recorded again, replacing the
                        // constructor position stored at step 0.
                        player.posX = 32;
                        player.posY = 96;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        // Setting powers[0] to 0 here replaces the bonusMarks-based form chosen at step
                        // 0.
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        for (int i = 0; i < itemCount; i++) {
                            // Every pickup is made visible again before being moved to its stage
                            // position.
                            items[i].visible = true;
                        }
                        items[0].x = 16;
                        items[0].y = 48;
                        items[1].x = 240;
                        items[1].y = 320;
                        break;
                    case 10:
                        // Loaded last, after all actors are placed, just before the step 10
                        // finish.
                        loadMap(0, 2, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Same sequence as stage 2, with stage 3's coordinates and map.
            case 3:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 60;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                        }
                        enemies[0].x = 96;
                        enemies[0].y = 240;
                        enemies[1].x = 240;
                        enemies[1].y = 240;
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 96;
                        items[0].y = 80;
                        items[1].x = 368;
                        items[1].y = 288;
                        break;
                    case 10:
                        loadMap(0, 3, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Same sequence as stage 2, with stage 4's coordinates and map.
            case 4:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 60;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                        }
                        enemies[0].x = 288;
                        enemies[0].y = 80;
                        enemies[1].x = 80;
                        enemies[1].y = 240;
                        break;
                    case 8:
                        player.posX = 112;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 16;
                        items[0].y = 128;
                        items[1].x = 368;
                        items[1].y = 288;
                        break;
                    case 10:
                        loadMap(0, 4, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 5 adds a third enemy and pickup, so the existing arrays are dropped and
            // rebuilt rather than reused.
            case 5:
                switch (animTimer) {
                    case 0:
                        hintShown = true;
                        // npc1Images is kept, because enemy slots 0 and 1 reuse it at step 10.
                        // Only the npc2 frames are released.
                        enemies = null;
                        items = null;
                        enemySprites = null;
                        enemyAnis = null;
                        npc2Images = null;
                        System.gc();
                        break;
                    case 2:
                        // Both counts are set before the arrays are allocated with them, so both
                        // arrays have three slots.
                        enemyCount = 3;
                        itemCount = 3;
                        items = new Pickup[itemCount];
                        enemies = new Enemy[enemyCount];
                        enemySprites = new Animator[enemyCount];
                        enemyAnis = new AniData[2];
                        player.state = 0;
                        timeLimit = 90;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        // npc01.ani is parsed again because enemyAnis was nulled at step 0. Its
                        // frames are not reloaded, since npc1Images survived.
                        enemyAnis[0].load(dataLoader.readFile("npc01.ani"));
                        enemyAnis[1].load(dataLoader.readFile("npc02.ani"));
                        break;
                    case 8:
                        // Only the new enemy's frames are loaded here; the array is sized from the
                        // count parsed at step 5.
                        npc2Images = new Image[enemyAnis[1].count];
                        for (int i = 0; i < enemyAnis[1].count; i++) {
                            npc2Images[i] = npcLoader.loadImage(enemyAnis[1].names[i]);
                        }
                        break;
                    case 10:
                        // Slots 0 and 1 share the npc01 animation and frames; slot 2 uses npc02.
                        enemySprites[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemySprites[1] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemySprites[2] = new Animator(enemyAnis[1], npc2Images, 0);
                        items[0] = new Pickup(this, propImages[0], 1, true, 80, 48);
                        items[1] = new Pickup(this, propImages[0], 1, true, 176, 256);
                        // The third pickup uses prop image 2 with 3 as its third argument, where
                        // the first two pickups use image 0 with 1.
                        items[2] = new Pickup(this, propImages[2], 3, true, 320, 288);
                        enemies[0] = new Enemy(this, 1, 240, 48, 0);
                        enemies[1] = new Enemy(this, 1, 128, 240, 1);
                        enemies[2] = new Enemy(this, 2, 240, 240, 2);
                        // Stage 5 places the player at step 10, unlike stages 2 to 4, which do it
                        // at step 8.
                        player.posX = 64;
                        player.posY = 80;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        loadMap(0, 5, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Same sequence as stages 2 to 4, now with three enemies and three pickups built by
            // stage 5.
            case 6:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 90;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        // enemyCount and itemCount are still 3 from stage 5, so these loops
                        // cover all three slots.
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                        }
                        enemies[0].x = 320;
                        enemies[0].y = 160;
                        enemies[1].x = 128;
                        enemies[1].y = 240;
                        enemies[2].x = 256;
                        enemies[2].y = 320;
                        break;
                    case 8:
                        player.posX = 64;
                        player.posY = 96;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 16;
                        items[0].y = 48;
                        items[1].x = 16;
                        items[1].y = 208;
                        items[2].x = 288;
                        items[2].y = 336;
                        break;
                    case 10:
                        loadMap(0, 6, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Same sequence as stage 6, with a 120-unit time limit and stage 7's positions.
            case 7:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 120;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                        }
                        enemies[0].x = 240;
                        enemies[0].y = 288;
                        enemies[1].x = 16;
                        enemies[1].y = 240;
                        enemies[2].x = 240;
                        enemies[2].y = 416;
                        break;
                    case 8:
                        player.posX = 112;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 288;
                        items[0].y = 48;
                        items[1].x = 16;
                        items[1].y = 192;
                        items[2].x = 256;
                        items[2].y = 432;
                        break;
                    case 10:
                        loadMap(0, 7, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 8 rebuilds enemies for a third enemy kind but keeps the three pickups from
            // stage 5.
            case 8:
                switch (animTimer) {
                    case 0:
                        hintShown = true;
                        // items is not nulled, because step 2 resets its amounts and step 10
                        // repositions the same objects.
                        enemies = null;
                        enemySprites = null;
                        enemyAnis = null;
                        System.gc();
                        break;
                    case 2:
                        // Amounts are reset at step 2 here, because step 0 of this stage only
                        // releases enemy data.
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        enemyCount = 3;
                        enemies = new Enemy[enemyCount];
                        enemySprites = new Animator[enemyCount];
                        enemyAnis = new AniData[3];
                        player.state = 0;
                        timeLimit = 120;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[2] = new AniData();
                        enemyAnis[0].load(dataLoader.readFile("npc01.ani"));
                        enemyAnis[1].load(dataLoader.readFile("npc02.ani"));
                        enemyAnis[2].load(dataLoader.readFile("npc03.ani"));
                        break;
                    case 8:
                        // npc1Images and npc2Images were kept from earlier stages, so only npc03's
                        // frames are loaded.
                        npc3Images = new Image[enemyAnis[2].count];
                        for (int i = 0; i < enemyAnis[2].count; i++) {
                            npc3Images[i] = npcLoader.loadImage(enemyAnis[2].names[i]);
                        }
                        break;
                    case 10:
                        // Each enemy slot now has its own animation: slot 0 uses npc01, slot 1
                        // npc02 and slot 2 npc03.
                        enemySprites[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemySprites[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemySprites[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemies[0] = new Enemy(this, 1, 208, 208, 0);
                        enemies[1] = new Enemy(this, 2, 80, 320, 1);
                        enemies[2] = new Enemy(this, 3, 224, 384, 2);
                        player.posX = 32;
                        player.posY = 96;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 80;
                        items[0].y = 48;
                        items[1].x = 16;
                        items[1].y = 288;
                        items[2].x = 256;
                        items[2].y = 400;
                        loadMap(0, 8, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 9 keeps the stage 8 enemies and pickups, but parks every one of them at (50,
            // 50) and deactivates or hides it.
            case 9:
                switch (animTimer) {
                    case 0:
                        hintShown = true;
                        break;
                    case 2:
                        timeLimit = 150;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        for (int i = 0; i < enemyCount; i++) {
                            // All enemies share one point and are set inactive. Unlike the other
                            // reuse stages, this loop does not reactivate them.
                            enemies[i].x = 50;
                            enemies[i].y = 50;
                            enemies[i].active = false;
                            // Enemies of type 3 or 5 also get their shot reset. For
                            // example, an enemy at (50, 50) gets shot point (54, 54), a shotDirection equal
                            // to its state and zero offsets, so it does not resume a shot from the
                            // previous stage.
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 128;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        player.powers[0] = 0;
                        player.powers[1] = 0;
                        // Pickups are hidden and parked. Their amounts are not reset in this
                        // stage.
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = false;
                            items[i].x = 50;
                            items[i].y = 50;
                        }
                        break;
                    case 10:
                        loadMap(0, 9, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 10 keeps the three stage 8 enemies and rebuilds the pickups as five, reloading
            // the prop images for them.
            case 10:
                switch (animTimer) {
                    case 0:
                        tileSheet = null;
                        tileImages = null;
                        hintShown = true;
                        // The back images, the pickups and the prop image array are all dropped
                        // before gc, so step 2 reloads props into a new array.
                        items = null;
                        propImages = null;
                        System.gc();
                        break;
                    case 2:
                        // cg2Offsets gets a new array the length of cg2StartOffsets and is filled
                        // from it below.
                        cg2Offsets = new int[cg2StartOffsets.length];
                        itemCount = 5;
                        items = new Pickup[itemCount];
                        propImages = new Image[3];
                        timeLimit = 150;
                        timeLeft = timeLimit;
                        // The same three prop files as stage 1 step 8 are loaded, but outside any
                        // try, so a missing file here is not caught in this method.
                        for (int i = 0; i < 3; i++) {
                            propImages[i] = commonLoader.loadImage(new StringBuffer("prop_").append(i + 1).append(".png").toString());
                        }
                        for (int i = 0; i < cg2StartOffsets.length; i++) {
                            cg2Offsets[i] = cg2StartOffsets[i];
                        }
                        break;
                    case 5:
                        // enemyCount is still 3 from stage 8, so only slots 0 to 2 exist and are
                        // positioned here.
                        enemies[0].x = 160;
                        enemies[0].y = 160;
                        enemies[1].x = 240;
                        enemies[1].y = 240;
                        enemies[2].x = 368;
                        enemies[2].y = 112;
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            // Same type 3 and 5 reset as in stage 9. For example, enemy 0 at (160,
                            // 160) gets target (164, 164).
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        // Props are paired as image 0 with 1, image 1 with 2 and image 2 with 3
                        // across the five pickups.
                        items[0] = new Pickup(this, propImages[0], 1, true, 32, 96);
                        items[1] = new Pickup(this, propImages[0], 1, true, 416, 336);
                        items[2] = new Pickup(this, propImages[1], 2, true, 176, 240);
                        items[3] = new Pickup(this, propImages[1], 2, true, 448, 48);
                        items[4] = new Pickup(this, propImages[2], 3, true, 256, 112);
                        // First stage to use the second map set, with 2 as the third argument.
                        loadMap(1, 0, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 11 adds a fourth enemy kind and keeps the five pickups from stage 10.
            case 11:
                switch (animTimer) {
                    case 0:
                        hintShown = true;
                        enemies = null;
                        enemySprites = null;
                        enemyAnis = null;
                        System.gc();
                        break;
                    case 2:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        // Amounts are reset here, in the same step that reallocates the enemy
                        // arrays.
                        enemyCount = 4;
                        enemies = new Enemy[enemyCount];
                        enemySprites = new Animator[enemyCount];
                        enemyAnis = new AniData[4];
                        player.state = 0;
                        timeLimit = 180;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[2] = new AniData();
                        enemyAnis[3] = new AniData();
                        enemyAnis[0].load(dataLoader.readFile("npc01.ani"));
                        enemyAnis[1].load(dataLoader.readFile("npc02.ani"));
                        enemyAnis[2].load(dataLoader.readFile("npc03.ani"));
                        enemyAnis[3].load(dataLoader.readFile("npc04.ani"));
                        break;
                    case 8:
                        // Only npc04's frames are new; npc1 to npc3 frames stay loaded from
                        // earlier stages.
                        npc4Images = new Image[enemyAnis[3].count];
                        for (int i = 0; i < enemyAnis[3].count; i++) {
                            npc4Images[i] = npcLoader.loadImage(enemyAnis[3].names[i]);
                        }
                        break;
                    case 10:
                        enemySprites[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemySprites[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemySprites[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemySprites[3] = new Animator(enemyAnis[3], npc4Images, 0);
                        // One enemy per slot, each with its own animation, from npc01 in slot 0 to
                        // npc04 in slot 3.
                        enemies[0] = new Enemy(this, 1, 176, 176, 0);
                        enemies[1] = new Enemy(this, 2, 240, 240, 1);
                        enemies[2] = new Enemy(this, 3, 368, 112, 2);
                        enemies[3] = new Enemy(this, 4, 400, 320, 3);
                        player.posX = 48;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        // itemCount is 5 from stage 10, so all five pickups are shown and moved.
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 64;
                        items[0].y = 128;
                        items[1].x = 448;
                        items[1].y = 304;
                        items[2].x = 176;
                        items[2].y = 304;
                        items[3].x = 384;
                        items[3].y = 112;
                        items[4].x = 192;
                        items[4].y = 160;
                        loadMap(1, 1, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence as stage 10's steps 5 to 10, with four enemies and the stage 12
            // positions.
            case 12:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 180;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemies[0].x = 176;
                        enemies[0].y = 176;
                        enemies[1].x = 240;
                        enemies[1].y = 240;
                        enemies[2].x = 432;
                        enemies[2].y = 128;
                        enemies[3].x = 240;
                        enemies[3].y = 400;
                        // Every enemy is reactivated, and types 3 and 5 get their shot
                        // reset.
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 32;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        // In stages 12 to 20, pickups are shown and moved at step 10, just before
                        // loadMap, rather than at step 8.
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 160;
                        items[0].y = 32;
                        items[1].x = 448;
                        items[1].y = 416;
                        items[2].x = 80;
                        items[2].y = 176;
                        items[3].x = 432;
                        items[3].y = 112;
                        items[4].x = 224;
                        items[4].y = 304;
                        loadMap(1, 2, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same as stage 12, with a 210-unit timer and stage 13's positions.
            case 13:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 210;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemies[0].x = 160;
                        enemies[0].y = 160;
                        enemies[1].x = 256;
                        enemies[1].y = 224;
                        enemies[2].x = 16;
                        enemies[2].y = 320;
                        enemies[3].x = 432;
                        enemies[3].y = 432;
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 112;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 160;
                        items[0].y = 128;
                        items[1].x = 400;
                        items[1].y = 320;
                        items[2].x = 448;
                        items[2].y = 80;
                        items[3].x = 80;
                        items[3].y = 448;
                        items[4].x = 320;
                        items[4].y = 240;
                        loadMap(1, 3, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 14 adds a fifth enemy kind and keeps the five pickups.
            case 14:
                switch (animTimer) {
                    case 0:
                        hintShown = true;
                        enemies = null;
                        enemySprites = null;
                        enemyAnis = null;
                        System.gc();
                        break;
                    case 2:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        enemyCount = 5;
                        enemies = new Enemy[enemyCount];
                        enemySprites = new Animator[enemyCount];
                        enemyAnis = new AniData[5];
                        player.state = 0;
                        timeLimit = 210;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[2] = new AniData();
                        enemyAnis[3] = new AniData();
                        enemyAnis[4] = new AniData();
                        enemyAnis[0].load(dataLoader.readFile("npc01.ani"));
                        enemyAnis[1].load(dataLoader.readFile("npc02.ani"));
                        enemyAnis[2].load(dataLoader.readFile("npc03.ani"));
                        enemyAnis[3].load(dataLoader.readFile("npc04.ani"));
                        enemyAnis[4].load(dataLoader.readFile("npc05.ani"));
                        break;
                    case 8:
                        // Only npc05's frames are loaded; the other four sets are still held from
                        // earlier stages.
                        npc5Images = new Image[enemyAnis[4].count];
                        for (int i = 0; i < enemyAnis[4].count; i++) {
                            npc5Images[i] = npcLoader.loadImage(enemyAnis[4].names[i]);
                        }
                        break;
                    case 10:
                        enemySprites[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemySprites[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemySprites[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemySprites[3] = new Animator(enemyAnis[3], npc4Images, 0);
                        enemySprites[4] = new Animator(enemyAnis[4], npc5Images, 0);
                        // Enemy slots 0 to 4 each use their own animation, npc01 to npc05.
                        enemies[0] = new Enemy(this, 1, 176, 176, 0);
                        enemies[1] = new Enemy(this, 2, 256, 256, 1);
                        enemies[2] = new Enemy(this, 3, 320, 160, 2);
                        enemies[3] = new Enemy(this, 4, 240, 400, 3);
                        enemies[4] = new Enemy(this, 5, 160, 480, 4);
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 64;
                        items[0].y = 128;
                        items[1].x = 320;
                        items[1].y = 480;
                        items[2].x = 368;
                        items[2].y = 256;
                        items[3].x = 48;
                        items[3].y = 512;
                        items[4].x = 192;
                        items[4].y = 352;
                        loadMap(1, 4, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence for five enemies, with a 240-unit timer. Some coordinates here
            // reach 608, which is larger than in earlier stages.
            case 15:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 240;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemies[0].x = 160;
                        enemies[0].y = 160;
                        enemies[1].x = 240;
                        enemies[1].y = 256;
                        enemies[2].x = 320;
                        enemies[2].y = 160;
                        enemies[3].x = 480;
                        enemies[3].y = 320;
                        enemies[4].x = 480;
                        enemies[4].y = 96;
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 64;
                        items[0].y = 128;
                        items[1].x = 608;
                        items[1].y = 272;
                        items[2].x = 288;
                        items[2].y = 288;
                        items[3].x = 480;
                        items[3].y = 48;
                        items[4].x = 480;
                        items[4].y = 288;
                        loadMap(1, 5, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same as stage 15, differing only in some enemy and pickup coordinates and the map
            // index.
            case 16:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 240;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemies[0].x = 160;
                        enemies[0].y = 160;
                        enemies[1].x = 240;
                        enemies[1].y = 256;
                        enemies[2].x = 320;
                        enemies[2].y = 160;
                        enemies[3].x = 480;
                        enemies[3].y = 320;
                        enemies[4].x = 480;
                        enemies[4].y = 128;
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 80;
                        items[0].y = 128;
                        items[1].x = 592;
                        items[1].y = 256;
                        items[2].x = 304;
                        items[2].y = 288;
                        items[3].x = 480;
                        items[3].y = 48;
                        items[4].x = 192;
                        items[4].y = 336;
                        loadMap(1, 6, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 17 raises both enemies and pickups to six, so both arrays are rebuilt.
            case 17:
                switch (animTimer) {
                    case 0:
                        hintShown = true;
                        enemies = null;
                        enemySprites = null;
                        enemyAnis = null;
                        // items is nulled as well as the enemy arrays, because six pickups are
                        // created at step 10.
                        items = null;
                        System.gc();
                        break;
                    case 2:
                        enemyCount = 6;
                        itemCount = 6;
                        enemies = new Enemy[enemyCount];
                        enemySprites = new Animator[enemyCount];
                        enemyAnis = new AniData[6];
                        items = new Pickup[itemCount];
                        player.state = 0;
                        timeLimit = 270;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[2] = new AniData();
                        enemyAnis[3] = new AniData();
                        enemyAnis[4] = new AniData();
                        enemyAnis[5] = new AniData();
                        enemyAnis[0].load(dataLoader.readFile("npc01.ani"));
                        enemyAnis[1].load(dataLoader.readFile("npc02.ani"));
                        enemyAnis[2].load(dataLoader.readFile("npc03.ani"));
                        enemyAnis[3].load(dataLoader.readFile("npc04.ani"));
                        enemyAnis[4].load(dataLoader.readFile("npc05.ani"));
                        enemyAnis[5].load(dataLoader.readFile("npc06.ani"));
                        break;
                    case 8:
                        // Only npc06's frames are new. Its count was parsed at step 5, so step 5
                        // must have run before this step.
                        npc6Images = new Image[enemyAnis[5].count];
                        for (int i = 0; i < enemyAnis[5].count; i++) {
                            npc6Images[i] = npcLoader.loadImage(enemyAnis[5].names[i]);
                        }
                        break;
                    case 10:
                        enemySprites[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemySprites[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemySprites[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemySprites[3] = new Animator(enemyAnis[3], npc4Images, 0);
                        enemySprites[4] = new Animator(enemyAnis[4], npc5Images, 0);
                        enemySprites[5] = new Animator(enemyAnis[5], npc6Images, 0);
                        enemies[0] = new Enemy(this, 1, 160, 144, 0);
                        enemies[1] = new Enemy(this, 2, 240, 256, 1);
                        enemies[2] = new Enemy(this, 3, 160, 480, 2);
                        enemies[3] = new Enemy(this, 4, 480, 304, 3);
                        enemies[4] = new Enemy(this, 5, 480, 96, 4);
                        enemies[5] = new Enemy(this, 6, 96, 400, 5);
                        // The last two pickups use prop image 2 with 4 and 5 as their third
                        // argument, where stage 5's third pickup used 3.
                        items[0] = new Pickup(this, propImages[0], 1, true, 112, 112);
                        items[1] = new Pickup(this, propImages[0], 1, true, 400, 400);
                        items[2] = new Pickup(this, propImages[1], 2, true, 160, 400);
                        items[3] = new Pickup(this, propImages[1], 2, true, 480, 48);
                        items[4] = new Pickup(this, propImages[2], 4, true, 192, 272);
                        items[5] = new Pickup(this, propImages[2], 5, true, 304, 416);
                        player.posX = 48;
                        player.posY = 80;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        loadMap(1, 7, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence with six enemies and six pickups and a 300-unit timer.
            case 18:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 300;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemies[5].active = false;
                        enemies[0].x = 160;
                        enemies[0].y = 144;
                        enemies[1].x = 240;
                        enemies[1].y = 256;
                        enemies[2].x = 320;
                        enemies[2].y = 320;
                        enemies[3].x = 80;
                        enemies[3].y = 480;
                        enemies[4].x = 400;
                        // y values of 624 and 688 are the largest so far in these stage positions.
                        enemies[4].y = 624;
                        enemies[5].x = 80;
                        enemies[5].y = 688;
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 96;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 112;
                        items[0].y = 112;
                        items[1].x = 400;
                        items[1].y = 416;
                        items[2].x = 160;
                        items[2].y = 320;
                        items[3].x = 48;
                        items[3].y = 560;
                        items[4].x = 320;
                        items[4].y = 96;
                        items[5].x = 272;
                        items[5].y = 560;
                        loadMap(1, 8, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence as stage 18, with a 330-unit timer and wider x positions up to
            // 720.
            case 19:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 330;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemies[0].x = 160;
                        enemies[0].y = 160;
                        enemies[1].x = 80;
                        enemies[1].y = 240;
                        enemies[2].x = 320;
                        enemies[2].y = 320;
                        enemies[3].x = 160;
                        enemies[3].y = 416;
                        enemies[4].x = 640;
                        enemies[4].y = 320;
                        enemies[5].x = 720;
                        enemies[5].y = 80;
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 112;
                        items[0].y = 112;
                        items[1].x = 400;
                        items[1].y = 400;
                        items[2].x = 160;
                        items[2].y = 400;
                        items[3].x = 640;
                        items[3].y = 64;
                        items[4].x = 320;
                        items[4].y = 160;
                        items[5].x = 560;
                        items[5].y = 160;
                        loadMap(1, 9, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence, plus the particle array that only stage 20 allocates.
            case 20:
                switch (animTimer) {
                    case 0:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        break;
                    case 2:
                        timeLimit = 360;
                        timeLeft = timeLimit;
                        // 240 ints form 120 slots. Even slots keep Java's default 0 and odd slots
                        // start at 320, so slot 0 reads 0 and slot 1 reads 320.
                        rainPositions = new int[240];
                        // every odd slot starts at 320
                        for (int i = 1; i < 240; i += 2) {
                            rainPositions[i] = 320;
                        }
                        break;
                    case 5:
                        enemies[0].x = 160;
                        enemies[0].y = 160;
                        enemies[1].x = 480;
                        enemies[1].y = 160;
                        enemies[2].x = 320;
                        enemies[2].y = 320;
                        enemies[3].x = 80;
                        enemies[3].y = 304;
                        enemies[4].x = 480;
                        enemies[4].y = 480;
                        enemies[5].x = 320;
                        enemies[5].y = 400;
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].kind == 3 || enemies[i].kind == 5) {
                                enemies[i].shotReady = false;
                                enemies[i].shotX = enemies[i].x + 4;
                                enemies[i].shotY = enemies[i].y + 4;
                                enemies[i].shotDirection = enemies[i].state;
                                enemies[i].shotDX = 0;
                                enemies[i].shotDY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        break;
                    case 10:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 256;
                        items[0].y = 64;
                        items[1].x = 160;
                        items[1].y = 400;
                        items[2].x = 48;
                        items[2].y = 560;
                        items[3].x = 480;
                        items[3].y = 240;
                        items[4].x = 272;
                        items[4].y = 528;
                        items[5].x = 496;
                        items[5].y = 528;
                        loadMap(2, 0, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 21 keeps the six pickups from stage 17 and rebuilds six enemies, five from one
            // shared animation and one from a new file.
            case 21:
                switch (animTimer) {
                    case 0:
                        // bossBlink starts at 0. In initStage it is reset only here.
                        bossBlink = 0;
                        hintShown = true;
                        enemies = null;
                        enemySprites = null;
                        enemyAnis = null;
                        // npc3Images is not released here, because the five shared enemies below
                        // animate with it.
                        npc1Images = null;
                        npc2Images = null;
                        npc4Images = null;
                        npc5Images = null;
                        npc6Images = null;
                        npcLoader.clearCache();
                        System.gc();
                        break;
                    case 2:
                        for (int i = 0; i < itemCount; i++) {
                            items[i].cooldown = items[i].maxCooldown;
                        }
                        enemyCount = 6;
                        enemies = new Enemy[enemyCount];
                        enemySprites = new Animator[enemyCount];
                        // Only two animation entries are needed: slot 0 holds npc03.ani, shared by
                        // five enemies, and slot 1 holds npc09.ani.
                        enemyAnis = new AniData[2];
                        player.state = 0;
                        timeLimit = 500;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[0].load(dataLoader.readFile("npc03.ani"));
                        enemyAnis[1].load(dataLoader.readFile("npc09.ani"));
                        break;
                    case 8:
                        // npc1Images is reused to hold npc09's frames, sized from
                        // enemyAnis[1].count rather than from npc01.
                        npc1Images = new Image[enemyAnis[1].count];
                        for (int i = 0; i < enemyAnis[1].count; i++) {
                            npc1Images[i] = npcLoader.loadImage(enemyAnis[1].names[i]);
                        }
                        break;
                    case 10:
                        // The five Animator objects share one animation and frame set, but each
                        // keeps its own state.
                        enemySprites[0] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemySprites[1] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemySprites[2] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemySprites[3] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemySprites[4] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemySprites[5] = new Animator(enemyAnis[1], npc1Images, 0);
                        enemies[0] = new Enemy(this, 3, 160, 160, 0);
                        enemies[1] = new Enemy(this, 3, 480, 160, 1);
                        enemies[2] = new Enemy(this, 3, 320, 320, 2);
                        enemies[3] = new Enemy(this, 3, 80, 320, 3);
                        enemies[4] = new Enemy(this, 3, 480, 460, 4);
                        // The sixth enemy is created with 7 as its second argument and is animated
                        // by the npc09 frames in slot 5.
                        enemies[5] = new Enemy(this, 7, 320, 208, 5);
                        player.posX = 32;
                        player.posY = 64;
                        playerStartX = player.posX;
                        playerStartY = player.posY;
                        // itemCount is still 6 from stage 17. Positions repeat stage 20's pickup
                        // layout.
                        for (int i = 0; i < itemCount; i++) {
                            items[i].visible = true;
                        }
                        items[0].x = 256;
                        items[0].y = 64;
                        items[1].x = 160;
                        items[1].y = 400;
                        items[2].x = 48;
                        items[2].y = 560;
                        items[3].x = 480;
                        items[3].y = 240;
                        items[4].x = 272;
                        items[4].y = 528;
                        items[5].x = 496;
                        items[5].y = 528;
                        loadMap(2, 1, 2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The finish runs after the stage switch, so the map, the player's final position and the
        // player's lives are all in place.
        if (animTimer == 10) {
            // The same tune is started for every stage at the shared musicVolume.
            musicPlayer.play("/cj.mid", musicVolume);
            // Called after loadMap and after the player is placed, so the bounds it computes can
            // reflect this stage's map.
            updateViewBounds();
            // Taken after every branch has run, so it holds the lives the player actually starts the
            // stage with.
            startLives = player.lives;
        }
    }

    /*
     * Holds the shared state of a 240x320 MIDP canvas game: image sets, three parallel tile grids,
     * score, time and stage counters, the player and an enemy array. loadMap reads a level file into
     * the grids and cuts the tile sheet into 16-pixel images the first time only. updateViewBounds
     * turns the scroll offsets into a clamped window of tile indices. The digit update methods split
     * score, timeLeft and stage into per-digit arrays that the draw methods index into image arrays, so
     * an update must run after each change and before drawing. Enemy direction codes 1 to 4 are picked
     * by the two move methods, which test each candidate with isBlocked.
     */
    /**
     * Paints the whole screen black, then sets the clip back to the full 240x320 so later drawing
     * is not cut by an earlier clip.
     */
    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * 加载地图瓦片数据并创建瓦片图片
     */
    private void loadMap(int world, int stage, int tileSetId) {
        DataInputStream stream = null;
        try {
            // Builds "map_" + world + "_" + stage + ".m", so world 1, stage 3 opens map_1_3.m.
            String fileName = new StringBuffer("map_").append(world).append("_").append(stage).append(".m").toString();
            stream = dataLoader.readFile(fileName);
            // The file's first byte goes to mapWidth and the second to mapHeight; the grids are then
            // read column by column.
            this.mapWidth = stream.readByte();
            mapHeight = stream.readByte();
            System.out.println(new StringBuffer("w").append(this.mapWidth).append(",h").append(mapHeight).toString());
            this.mapTiles = new int[mapHeight][this.mapWidth];
            for (int x = 0; x < mapHeight; x++) {
                for (int y = 0; y < this.mapWidth; y++) {
                    // Masking with 255 makes each tile byte an unsigned index 0 to 255.
                    this.mapTiles[x][y] = 255 & stream.readByte();
                }
            }
            this.tileMap = new int[mapHeight][this.mapWidth];
            this.markMap = new int[mapHeight][this.mapWidth];
            for (int x = 0; x < mapHeight; x++) {
                for (int y = 0; y < this.mapWidth; y++) {
                    this.tileMap[x][y] = 255 & stream.readByte();
                    this.markMap[x][y] = this.tileMap[x][y];
                    // Only in world 0, stage 9, every empty cell on an even second index is marked
                    // 5 and counted in marksLeft; every other map copies tileMap unchanged.
                    if (world == 0 && stage == 9 && this.markMap[x][y] == 0 && y % 2 == 0) {
                        this.markMap[x][y] = 5;
                        marksLeft++;
                    }
                }
            }
            // The sheet and its cut tiles are cached once: later calls with another tileSetId
            // still reuse the first set.
            if (tileSheet == null) {
                tileSheet = tileSheetLoader.loadImage((new StringBuffer("map").append(tileSetId).append(".png").toString()));
            }
            if (tileImages == null) {
                int tileCount;
                if (tileSetId == 1) {
                    // Set 1 is a 16-tile-wide sheet with 13 rows (208 tiles). Other sets are 32
                    // tiles wide with 8 rows (256 tiles).
                    tileCount = 208;
                } else {
                    tileCount = 256;
                }
                if (tileSetId == 1) {
                    this.tileImages = new Image[tileCount];
                    for (int k = 0; k < tileCount; k++) {
                        // Tile k sits at column k % 16 and row k / 16; for example, k = 17 is cut
                        // from x 16, y 16.
                        this.tileImages[k] = Image.createImage(tileSheet, k % 16 * 16, k / 16 * 16,
                                16, 16, 0);
                    }
                } else {
                    this.tileImages = new Image[tileCount];
                    for (int k = 0; k < tileCount; k++) {
                        // With 32 tiles per row, k = 33 is also cut from x 16, y 16.
                        this.tileImages[k] = Image.createImage(tileSheet, k % 32 * 16, k / 32 * 16,
                                16, 16, 0);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("Load Map");
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Computes the index window worth drawing from the scroll offsets: 21 entries on the mapHeight
     * axis and 16 on the mapWidth axis.
     */
    private void updateViewBounds() {
        // With offsetY = -160 and 16-pixel tiles: 480 / 16 + 1 = 31, so minRow becomes 10; both
        // ends are then clamped to the grid.
        maxRow = (320 - offsetY) / tileSize + 1;
        minRow = maxRow - 21;
        if (maxRow > mapHeight) {
            maxRow = mapHeight;
        }

        if (minRow < 0) {
            minRow = 0;
        }

        // Same rule horizontally: offsetX = -80 gives maxCol = 21 and minCol = 5 before clamping to
        // mapWidth and 0.
        maxCol = (240 - offsetX) / tileSize + 1;
        minCol = maxCol - 16;
        if (maxCol > mapWidth) {
            maxCol = mapWidth;
        }

        if (minCol < 0) {
            minCol = 0;
        }

    }

    /**
     * Splits stage into two digits, so stage 12 stores 1 in stageDigits[1] and 2 in stageDigits[0]; stages
     * above 99 do not fit.
     */
    private void updateStageDigits() {
        this.stageDigits[1] = stage / 10;
        stageDigits[0] = stage % 10;
    }

    /**
     * Writes only as many digits as the value has, least significant first; higher entries keep
     * old values, but drawScore picks its digit count from the same thresholds, so stale entries
     * are never drawn.
     */
    private void updateScoreDigits() {
        if (score > 9999) {
            // For 12345: 1 goes to index 4, then (12345 - 10000) / 1000 = 2, then 3, 4 and 12345 %
            // 10 = 5.
            scoreDigits[4] = score / 10000;
            scoreDigits[3] = (score - scoreDigits[4] * 10000) / 1000;
            scoreDigits[2] = (score - scoreDigits[4] * 10000 - scoreDigits[3] * 1000) / 100;
            scoreDigits[1] = (score - scoreDigits[4] * 10000 - scoreDigits[3] * 1000 - scoreDigits[2] * 100) / 10;
            scoreDigits[0] = score % 10;
        } else if (score > 999) {
            scoreDigits[3] = score / 1000;
            scoreDigits[2] = (score - scoreDigits[3] * 1000) / 100;
            scoreDigits[1] = (score - scoreDigits[3] * 1000 - scoreDigits[2] * 100) / 10;
            scoreDigits[0] = score % 10;
        } else if (score > 99) {
            scoreDigits[2] = score / 100;
            scoreDigits[1] = (score - scoreDigits[2] * 100) / 10;
            scoreDigits[0] = score % 10;
        } else {
            scoreDigits[1] = score / 10;
            scoreDigits[0] = score % 10;
        }
        // A timeLeft of 250 gives timeDigits {0, 5, 2}.
        if (timeLeft > 99) {
            timeDigits[2] = timeLeft / 100;
            timeDigits[1] = (timeLeft - timeDigits[2] * 100) / 10;
            timeDigits[0] = timeLeft % 10;
        } else {
            timeDigits[1] = timeLeft / 10;
            timeDigits[0] = timeLeft % 10;
        }
    }

    /**
     * Rebuilds the hero animation and player object while keeping the old player's position, lives
     * and both power pairs. player must be non-null on entry.
     */
    private void rebuildHero() {
        savedX = player.posX;
        savedY = player.posY;
        savedLives = player.lives;
        savedPowers[0] = player.powers[0];
        savedPowers[1] = player.powers[1];
        savedPowerTimers[0] = player.powerTimers[0];
        savedPowerTimers[1] = player.powerTimers[1];
        // Frames are loaded before the old objects are dropped; nulling them and calling gc lets
        // the old animator and player be freed before the new ones are built.
        heroAni.load(dataLoader.readFile("zhujue01.ani"));
        heroImages = new Image[heroAni.count];
        for (int i = 0; i < heroAni.count; i++) {
            heroImages[i] = heroLoader.loadImage((heroAni.names[i]));
        }

        player = null;
        heroSprite = null;
        System.gc();
        heroSprite = new Animator(heroAni, heroImages, 0);
        player = new Actor(this, savedX, savedY);
        player.lives = savedLives;
        player.powers[0] = savedPowers[0];
        player.powers[1] = savedPowers[1];
        player.powerTimers[0] = savedPowerTimers[0];
        player.powerTimers[1] = savedPowerTimers[1];
        // The new player runs updateState once with lastDirection as its state, then starts in state
        // 0.
        player.state = lastDirection;
        player.updateState();
        player.state = 0;
    }

    public final int randomPercent() {
        // The remainder lies in -100..100, so the result is 0 to 100 inclusive.
        return Math.abs(random.nextInt() % 101);
    }

    /**
     * 为敌人随机选择一个与当前方向垂直的方向，两个都受阻时改为反方向
     */
    private void turnEnemy(int current, int enemyIndex) {
        // nextInt() % 2 is -1, 0 or 1, so choice is 0, 1 or 2; with 0 no inner case matches and
        // the state stays unchanged.
        int choice = Math.abs(random.nextInt() % 2 + 1);
        // Codes 1 and 2 are one opposite pair and 3 and 4 the other: from either code in a pair,
        // the two codes of the other pair are tried in random order. The fallback to the reverse
        // code is set without a blocking test, and a current code outside 1 to 4 changes nothing.
        switch (current) {
            case 1:
                switch (choice) {
                    case 1:
                        enemies[enemyIndex].state = 3;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 4;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 2;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = 4;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 3;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 2;
                            }
                        }
                        break;
                }
                break;

            case 2:
                switch (choice) {
                    case 1:
                        enemies[enemyIndex].state = 3;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 4;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 1;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = 4;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 3;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 1;
                            }
                        }
                        break;
                }
                break;

            case 3:
                switch (choice) {
                    case 1:
                        enemies[enemyIndex].state = 1;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 2;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 4;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = 2;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 1;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 4;
                            }
                        }
                        break;
                }
                break;

            case 4:
                switch (choice) {
                    case 1:
                        enemies[enemyIndex].state = 2;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 1;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 3;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = 1;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = 2;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 3;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Scans codes 1 to 4 and returns at the first blocked code. Only if all four are free does it
     * pick a new direction.
     */
    private void turnEnemyRandomly(int enemyIndex) {
        short i = 1;
        while (i < 5) {
            if (!isBlocked(i, enemyIndex)) {
                // 四个方向都检查过仍未受阻时，随机改变方向
                if (i == 4) {
                    // nextInt() % 3 + 1 is -1..3 before abs, so j is 0 to 3; j = 0 leaves the
                    // state as it is.
                    int j = Math.abs(random.nextInt() % 3 + 1);
                    // Each mapping keeps the current code or turns to one of the other pair, and
                    // never picks the reverse code of the pair.
                    switch (enemies[enemyIndex].state) {
                        case 1:
                            switch (j) {
                                case 1:
                                    enemies[enemyIndex].state = 1;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = 3;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = 4;
                                    break;
                            }
                            break;

                        case 2:
                            switch (j) {
                                case 1:
                                    enemies[enemyIndex].state = 2;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = 3;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = 4;
                                    break;
                            }
                            break;

                        case 3:
                            switch (j) {
                                case 1:
                                    enemies[enemyIndex].state = 1;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = 2;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = 3;
                                    break;
                            }
                            break;

                        case 4:
                            switch (j) {
                                case 1:
                                    enemies[enemyIndex].state = 1;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = 2;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = 4;
                                    break;
                            }
                            break;
                    }
                }
            } else {
                return;
            }
            i++;
            continue;
        }
    }

    /**
     * 绘制对话框及其文本
     */
    private void drawDialogText(Graphics graphics) {
        graphics.setColor(0xffffff);
        for (int i = 0; i < dialogGrid.length; i++) {
            for (int j = 0; j < dialogGrid[i].length; j++) {
                // Each cell value indexes lookmapCells; a 3-row by 5-column grid starts at x 120 -
                // 50 = 70, y 160 - 30 = 130.
                graphics.drawImage(lookmapCells[dialogGrid[i][j]],
                        (j * 20 + 120) - (20 * dialogGrid[i].length) / 2,
                        (i * 20 + 160) - (20 * dialogGrid.length) / 2, 0);
            }
        }

        graphics.setColor(0);
        // Characters per line comes from the width of 'o'; at 8 pixels this gives 240 / 8 - 13 =
        // 17.
        lineLength = 240 / font.charWidth('o') - 13;
        int row = 0;
        // The string is picked by hintPage and hintLine, and drawing starts at hintScroll.
        // Column is i % lineLength and a new row starts at each nonzero multiple of lineLength.
        for (int i = hintScroll; i < hintText[hintPage][hintLine].length(); i++) {
            if (i % lineLength == 0 && i != 0) {
                row++;
            }
            // Drawing one character at a time places every glyph in a fixed cell of the width of
            // 'o', offset 10 right and 20 down from the grid's top-left.
            graphics.drawString(
                    (new StringBuffer()).append(hintText[hintPage][hintLine].charAt(i)).toString(),
                    (i % lineLength * font.charWidth('o') + 120)
                            - (20 * dialogGrid[0].length) / 2 + 10,
                    (row * font.getHeight() + 160)
                            - (20 * dialogGrid.length) / 2 + 20, 0);
        }
    }

    /**
     * 按背景类型绘制条纹或扇形背景
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(0xf8c986);
        // Type 1 draws full-width horizontal stripes. Type 2 draws a pinwheel of four sectors. Any
        // other type draws nothing.
        switch (backgroundType) {
            case 1:
                for (int i = 0; i < stripeY.length; i++) {
                    graphics.fillRect(0, stripeY[i], 240, stripeHeight);
                }
                return;

            case 2:
                // A 400x400 circle at (-80, -40) is centred on (120, 160), the screen centre; each
                // sector spans arcExtent degrees from 0, 90, 180 and 270.
                graphics.fillArc(-80, -40, 400, 400, 0, arcExtent);
                graphics.fillArc(-80, -40, 400, 400, 90, arcExtent);
                graphics.fillArc(-80, -40, 400, 400, 180, arcExtent);
                graphics.fillArc(-80, -40, 400, 400, 270, arcExtent);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a bar barWidth pixels long from x 61 with a light top row at y 2, a mid-tone body at y
     * 3 to 5 and a dark bottom row at y 6.
     */
    private void drawProgressBar(Graphics graphics) {
        graphics.setColor(0xd73c23);
        graphics.fillRect(61, 3, barWidth, 3);
        graphics.setColor(0xfd9e8f);
        graphics.fillRect(61, 2, barWidth, 1);
        graphics.setColor(0xa12d1b);
        graphics.fillRect(61, 6, barWidth, 1);
    }

    /**
     * Picks the player frame from powers[1] (3, 5, 6, 7 and 8 map to frames 0, 1, 2, 3 and 4; any
     * other value keeps frame 0), then may mark enemies. stateImages needs at least six entries.
     */
    private void drawItemEffects(Graphics graphics) {
        byte index = 0;
        switch (player.powers[1]) {
            case 3:
                index = 0;
                break;

            case 7:
                index = 3;
                break;

            case 6:
                index = 2;
                break;

            case 5:
                index = 1;
                break;

            case 8:
                index = 4;
                break;
        }
        // The player position is drawn as is, shifted by its hit size, while enemy positions below
        // are shifted by the map offsets.
        graphics.drawImage(stateImages[index], player.posX + player.hitWidth,
                          player.posY + player.hitHeight, 0);

        // When powers[1] is 3, frame 3 is drawn 16 pixels above each active enemy whose kind is
        // not 6 or 7; when it is 6 or 7, frame 5 is used instead.
        if (player.powers[1] == 3) {
            for (int i = 0; i < enemyCount; i++) {
                if (enemies[i].active && enemies[i].kind != 6 && enemies[i].kind != 7) {
                    graphics.drawImage(stateImages[3], enemies[i].x + offsetX + 2,
                                       enemies[i].y + offsetY - 16, 0);
                }
            }

            return;
        }
        if (player.powers[1] == 6 || player.powers[1] == 7) {
            for (int i = 0; i < enemyCount; i++) {
                if (enemies[i].active && enemies[i].kind != 6 && enemies[i].kind != 7) {
                    graphics.drawImage(stateImages[5], enemies[i].x + offsetX + 2,
                                       enemies[i].y + offsetY - 16, 0);
                }
            }

            return;
        }
    }

    private void drawLives(Graphics graphics) {
        // player.lives indexes digitImages directly, so it must stay within that array.
        graphics.drawImage(digitImages[player.lives], 69, 10, 0);
    }

    private void drawCountdown(Graphics graphics) {
        // Entry 0 is drawn centred on the screen; digit d uses entry d + 1, tens at x 123 and ones
        // at x 132.
        graphics.drawImage(countdownImages[0], 120 - countdownImages[0].getWidth() / 2,
                          160 - countdownImages[0].getHeight() / 2, 0);
        graphics.drawImage(countdownImages[stageDigits[1] + 1], 123, 154, 0);
        graphics.drawImage(countdownImages[stageDigits[0] + 1], 132, 154, 0);
    }

    /**
     * Right-aligns digits with the ones at x 185 and each higher digit 5 pixels further left, so
     * 345 is drawn at 185, 180 and 175. The digit arrays must have been refreshed by
     * updateScoreDigits.
     */
    private void drawScore(Graphics graphics) {
        if (score > 9999) {
            for (int i = 0; i < 5; i++) {
                graphics.drawImage(digitImages[scoreDigits[i]], 185 - i * 5, 12, 0);
            }
        } else if (score > 999) {
            for (int i = 0; i < 4; i++) {
                graphics.drawImage(digitImages[scoreDigits[i]], 185 - i * 5, 12, 0);
            }
        } else if (score > 99) {
            for (int i = 0; i < 3; i++) {
                graphics.drawImage(digitImages[scoreDigits[i]], 185 - i * 5, 12, 0);
            }
        } else if (score > 9) {
            for (int i = 0; i < 2; i++) {
                graphics.drawImage(digitImages[scoreDigits[i]], 185 - i * 5, 12, 0);
            }
        } else {
            graphics.drawImage(digitImages[scoreDigits[0]], 185, 12, 0);
        }
        // The time counter appears one row above the score (y 4 against y 12) only in mode 2 or
        // stage 9, and never while screenState is 210.
        if ((gameMode == 2 || stage == 9) && screenState != MAP_PREVIEW) {
            if (timeLeft > 99) {
                for (int i = 0; i < 3; i++) {
                    graphics.drawImage(digitImages[timeDigits[i]], 185 - i * 5, 4, 0);
                }
            } else if (timeLeft > 9) {
                for (int i = 0; i < 2; i++) {
                    graphics.drawImage(digitImages[timeDigits[i]], 185 - i * 5, 4, 0);
                }
            } else {
                graphics.drawImage(digitImages[timeDigits[0]], 185, 4, 0);
            }
        }
    }

    /*
     * Draws one frame of a 240x320 game screen, and screenState picks what is shown: a logo, the menu,
     * the scrolling level, game-over and rank pictures, cutscenes, a volume bar or charge messages.
     * All game state sits in public fields that other code sets, and paint reads them each frame. Some
     * branches also advance counters such as hitFrames, bannerTimer and bossTimer, so the number
     * of painted frames sets the timing of effects. A level frame is drawn in layers, from back to
     * front: map tiles, marks, items, hero and hit effects, enemies and their shots, the player
     * overlay, the HUD, banners, the boss explosion and dialog text.
     */
    /**
     * Example: with tileSize 16, col 3 and offsetX -20, the tile is drawn at x 3 * 16 - 20 = 28.
     * Every cell in the row and column range is visited, including cells that end up off screen.
     */
    private void drawTileMap(final Graphics graphics) {
        for (int row = this.minRow; row < this.maxRow; ++row) {
            for (int col = this.minCol; col < this.maxCol; ++col) {
                if (this.mapTiles[row][col] != 0) {
                    graphics.drawImage(this.tileImages[this.mapTiles[row][col] - 1], col * this.tileSize + this.offsetX, row * this.tileSize + this.offsetY, 0);
                }
            }
        }
    }
    
    /**
     * A marked cell is drawn when the absolute value of its screen x is at most 240 and of its y
     * at most 320. So a cell at x -8 (col 2, offsetX -40) still passes and is drawn partly off the
     * left edge.
     */
    private void drawMarks(final Graphics graphics) {
        for (int row = this.minRow; row < this.maxRow; ++row) {
            for (int col = this.minCol; col < this.maxCol; ++col) {
                if (this.markMap[row][col] == 5 && Math.abs(col * this.tileSize + this.offsetX) >= 0 && Math.abs(col * this.tileSize + this.offsetX) <= 240 && Math.abs(row * this.tileSize + this.offsetY) >= 0 && Math.abs(row * this.tileSize + this.offsetY) <= 320) {
                    graphics.drawImage(this.panelImages[1], col * this.tileSize + this.offsetX, row * this.tileSize + this.offsetY, 0);
                }
            }
        }
    }
    
    // Blacks out everything except a small window around the player
    private void drawVisibilityCone(final Graphics graphics) {
        // Resets the clip to the full screen before the black fills. The four rectangles leave
        // open only the square from posX - 32 to posX + 48 and from posY - 32 to posY + 48, which
        // is 80 pixels around the player.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(this.player.posX - 240, this.player.posY - 320, 480, 288);
        graphics.fillRect(this.player.posX - 240, this.player.posY + 48, 480, 320);
        graphics.fillRect(this.player.posX - 240, this.player.posY - 32, 208, 320);
        graphics.fillRect(this.player.posX + 48, this.player.posY - 32, 208, 320);
        // Corner images are placed at the four corners of that opening to shape the edge of the
        // visible window.
        graphics.drawImage(this.cornerImages[0], this.player.posX - 32, this.player.posY - 32, 0);
        graphics.drawImage(this.cornerImages[1], this.player.posX - 32, this.player.posY + 16, 0);
        graphics.drawImage(this.cornerImages[2], this.player.posX + 16, this.player.posY + 16, 0);
        graphics.drawImage(this.cornerImages[3], this.player.posX + 16, this.player.posY - 32, 0);
    }
    
    /**
     * clearScreen runs first so no earlier frame shows through, then the font is set once for
     * every drawString below.
     */
    public final void paint(final Graphics graphics) {
        clearScreen(graphics);
        graphics.setFont(this.font);
        switch (this.screenState) {
            case SPLASH: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 320);
                // Centers the logo on a white screen: x is (240 - width) / 2 and y is 160 minus
                // half the height.
                graphics.drawImage(this.logoImage, (240 - this.logoImage.getWidth()) / 2, 160 - this.logoImage.getHeight() / 2, 0);
                break;
            }
            case 20: {
                this.menu.drawScene(graphics);
                break;
            }
            case PLAYING:
            case 140:
            case MAP_PREVIEW: {
                this.drawTileMap(graphics);
                this.drawMarks(graphics);
                // Only items whose visible flag is set and whose screen position passes the bounds
                // test are drawn.
                for (int i = 0; i < this.itemCount; ++i) {
                    if (this.items[i].visible && Math.abs(this.items[i].x + this.offsetX) >= 0 && Math.abs(this.items[i].x + this.offsetX) <= 240 && Math.abs(this.items[i].y + this.offsetY) >= 0 && Math.abs(this.items[i].y + this.offsetY) <= 320) {
                        this.items[i].draw(graphics);
                    }
                }
                if (!this.hitEffect && !this.poweredHitEffect) {
                    if (this.screenState == PLAYING) {
                        // When powers[0] is 2, bulletSprite is also drawn at shotX + shotDX,
                        // shotY + shotDY. The hero is drawn 4 pixels above its position plus
                        // hit offset.
                        if (this.player.powers[0] == 2) {
                            this.bulletSprite.draw(graphics, this.player.shotX + this.player.shotDX, this.player.shotY + this.player.shotDY);
                        }
                        this.heroSprite.draw(graphics, this.player.posX + this.player.hitOffsetX, this.player.posY + this.player.hitOffsetY - 4);
                    }
                }
                else {
                    // While either hit flag is set, the counter gains one per frame. Frames 1 to
                    // 14 show the hero with explosions, and frame 15 shows nothing. Frames 16 to 29
                    // show the hero only on multiples of 3 (18, 21, 24, 27), frame 30 shows
                    // nothing, and frame 31 clears both flags and resets the counter.
                    ++this.hitFrames;
                    if (this.hitFrames > 30) {
                        this.hitEffect = false;
                        this.poweredHitEffect = false;
                        this.hitFrames = 0;
                    }
                    else if (this.hitFrames > 15 && this.hitFrames < 30) {
                        // Blink the hero while the effect fades out
                        if (this.hitFrames % 3 == 0) {
                            this.heroSprite.draw(graphics, this.player.posX + this.player.hitOffsetX, this.player.posY + this.player.hitOffsetY - 4);
                        }
                    }
                    else if (this.hitFrames < 15) {
                        this.heroSprite.draw(graphics, this.player.posX + this.player.hitOffsetX, this.player.posY + this.player.hitOffsetY - 4);
                        // Direction 1 draws two explosions 5 pixels above and below the player. Direction 2
                        // draws one on the player and one 16 pixels above. Directions 3 and 4 step
                        // through four spots every 4 frames, toward the right for direction 3 and
                        // toward the left for direction 4.
                        switch (this.lastDirection) {
                            case 1: {
                                this.explosionSprite.draw(graphics, this.player.posX, this.player.posY - 5);
                                this.explosionSprite.draw(graphics, this.player.posX, this.player.posY + 5);
                                break;
                            }
                            case 2: {
                                this.explosionSprite.draw(graphics, this.player.posX, this.player.posY);
                                this.explosionSprite.draw(graphics, this.player.posX, this.player.posY - 16);
                                break;
                            }
                            case 3: {
                                if (this.hitFrames < 4) {
                                    this.explosionSprite.draw(graphics, this.player.posX, this.player.posY);
                                    break;
                                }
                                if (this.hitFrames < 8) {
                                    this.explosionSprite.draw(graphics, this.player.posX, this.player.posY - 16);
                                    break;
                                }
                                if (this.hitFrames < 12) {
                                    this.explosionSprite.draw(graphics, this.player.posX + 16, this.player.posY);
                                    break;
                                }
                                if (this.hitFrames < 15) {
                                    this.explosionSprite.draw(graphics, this.player.posX + 16, this.player.posY - 16);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (this.hitFrames < 4) {
                                    this.explosionSprite.draw(graphics, this.player.posX, this.player.posY);
                                    break;
                                }
                                if (this.hitFrames < 8) {
                                    this.explosionSprite.draw(graphics, this.player.posX, this.player.posY - 16);
                                    break;
                                }
                                if (this.hitFrames < 12) {
                                    this.explosionSprite.draw(graphics, this.player.posX - 16, this.player.posY);
                                    break;
                                }
                                if (this.hitFrames < 15) {
                                    this.explosionSprite.draw(graphics, this.player.posX - 16, this.player.posY - 16);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                // Only active enemies whose screen position passes the bounds test are drawn,
                // together with their shots.
                for (int i = 0; i < this.enemyCount; ++i) {
                    if (this.enemies[i].active && Math.abs(this.enemies[i].x + this.offsetX) >= 0 && Math.abs(this.enemies[i].x + this.offsetX) <= 240 && Math.abs(this.enemies[i].y + this.offsetY) >= 0 && Math.abs(this.enemies[i].y + this.offsetY) <= 320) {
                        switch (this.enemies[i].kind) {
                            case 3:
                            case 5: {
                                // Kinds 3 and 5 have one shot at target plus origin, shifted by
                                // the camera, and it is drawn only if that point also passes the
                                // bounds test.
                                if (Math.abs(this.enemies[i].shotX + this.offsetX + this.enemies[i].shotDX) >= 0 && Math.abs(this.enemies[i].shotX + this.offsetX + this.enemies[i].shotDX) <= 240 && Math.abs(this.enemies[i].shotY + this.offsetY + this.enemies[i].shotDY) >= 0 && Math.abs(this.enemies[i].shotY + this.offsetY + this.enemies[i].shotDY) <= 320) {
                                    this.bulletSprite.draw(graphics, this.enemies[i].shotX + this.offsetX + this.enemies[i].shotDX, this.enemies[i].shotY + this.offsetY + this.enemies[i].shotDY);
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                // Kind 7 has six shots: shot n/2 takes its base from shotOrigins and
                                // its offset from shotOffsets at n and n + 1, and is drawn only when
                                // shotFlying[n / 2] is set.
                                for (int n = 0; n < 12; n += 2) {
                                    // Prints each shot's offsets and flag to standard output on
                                    // every painted frame.
                                    System.out.println(" X   " + this.enemies[i].shotOffsets[n]);
                                    System.out.println(" Y   " + this.enemies[i].shotOffsets[n + 1]);
                                    System.out.println(" s  " + this.enemies[i].shotFlying[n / 2]);
                                    if (this.enemies[i].shotFlying[n / 2] && Math.abs(this.enemies[i].shotOrigins[n] + this.offsetX + this.enemies[i].shotOffsets[n]) >= 0 && Math.abs(this.enemies[i].shotOrigins[n] + this.offsetX + this.enemies[i].shotOffsets[n]) <= 240 && Math.abs(this.enemies[i].shotOrigins[n + 1] + this.offsetY + this.enemies[i].shotOffsets[n + 1]) >= 0 && Math.abs(this.enemies[i].shotOrigins[n + 1] + this.offsetY + this.enemies[i].shotOffsets[n + 1]) <= 320) {
                                        this.bulletSprite.draw(graphics, this.enemies[i].shotOrigins[n] + this.offsetX + this.enemies[i].shotOffsets[n], this.enemies[i].shotOrigins[n + 1] + this.offsetY + this.enemies[i].shotOffsets[n + 1]);
                                    }
                                }
                                break;
                            }
                        }
                        // enemySprites is indexed by enemy slot, so it must hold at least
                        // enemyCount sprites. Kind 7 bodies appear only on even bossBlink values,
                        // and all other kinds appear every frame.
                        if (this.bossBlink % 2 == 0 && this.enemies[i].kind == 7) {
                            this.enemySprites[i].draw(graphics, this.enemies[i].x + this.offsetX, this.enemies[i].y + this.offsetY - 4);
                        }
                        else if (this.enemies[i].kind != 7) {
                            this.enemySprites[i].draw(graphics, this.enemies[i].x + this.offsetX, this.enemies[i].y + this.offsetY - 4);
                        }
                    }
                }
                // Player overlay states 3, 5, 6, 7 and 8 call drawItemEffects, and state 8 then darkens
                // all but the window around the player.
                if (this.player.powers[1] == 3 || this.player.powers[1] == 5 || this.player.powers[1] == 6 || this.player.powers[1] == 7 || this.player.powers[1] == 8) {
                    this.drawItemEffects(graphics);
                    if (this.player.powers[1] == 8) {
                        this.drawVisibilityCone(graphics);
                    }
                }
                // The HUD frame goes on after the world, so it covers anything drawn beneath it.
                graphics.drawImage(this.panelImages[0], 0, 0, 0);
                if (this.player.powers[0] == 1 || this.player.powers[0] == 2) {
                    this.drawProgressBar(graphics);
                }
                this.drawScore(graphics);
                this.drawLives(graphics);
                // Only one banner shows: the countdown wins over the stage clear banner, which wins
                // over the alternate banner. bannerTimer counts the frames a banner is visible.
                if (this.countdownShown) {
                    this.drawCountdown(graphics);
                }
                else if (this.stageCleared) {
                    graphics.drawImage(this.clearBanner, 120 - this.clearBanner.getWidth() / 2, 160 - this.clearBanner.getHeight() / 2, 0);
                    ++this.bannerTimer;
                }
                else if (this.timeUp) {
                    graphics.drawImage(this.timeUpBanner, 120 - this.timeUpBanner.getWidth() / 2, 160 - this.timeUpBanner.getHeight() / 2, 0);
                    ++this.bannerTimer;
                }
                // The explosion uses enemies[5], so the enemy array must have at least six entries
                // in this state.
                if (this.bossDefeated) {
                    // Flashing explosion on the boss, then a full white frame
                    graphics.setColor(16777215);
                    // On counts 0, 4, 8 and 12, a 24-pixel circle is drawn 12 pixels into the
                    // 48-pixel area, which centers it. On 1, 5, 9 and 13 the full 48-pixel circle
                    // is drawn, and other counts draw nothing, which gives the flashing. On count
                    // 15 the whole screen is white and the boss is deactivated; after that, counts
                    // match no case, so nothing more is drawn.
                    switch (this.bossTimer) {
                        case 0:
                        case 4:
                        case 8:
                        case 12: {
                            graphics.fillArc(this.enemies[5].x + 12 + this.offsetX, this.enemies[5].y + 12 + this.offsetY, 24, 24, 0, 360);
                            break;
                        }
                        case 1:
                        case 5:
                        case 9:
                        case 13: {
                            graphics.fillArc(this.enemies[5].x + this.offsetX, this.enemies[5].y + this.offsetY, 48, 48, 0, 360);
                            break;
                        }
                        case 15: {
                            graphics.fillRect(0, 0, 240, 320);
                            this.enemies[5].active = false;
                            break;
                        }
                    }
                    ++this.bossTimer;
                }
                // Maps the current stage to hintPage before drawDialogText runs. A stage not
                // listed leaves the previous value in place.
                if (this.hintShown) {
                    switch (this.stage) {
                        case 1: {
                            this.hintPage = 0;
                            break;
                        }
                        case 5: {
                            this.hintPage = 1;
                            break;
                        }
                        case 8: {
                            this.hintPage = 2;
                            break;
                        }
                        case 9: {
                            this.hintPage = 3;
                            break;
                        }
                        case 10: {
                            this.hintPage = 4;
                            break;
                        }
                        case 11: {
                            this.hintPage = 5;
                            break;
                        }
                        case 14: {
                            this.hintPage = 6;
                            break;
                        }
                        case 17: {
                            this.hintPage = 7;
                            break;
                        }
                    }
                    this.drawDialogText(graphics);
                }
                // State 140 draws the menu overlay over the finished level frame and returns at
                // once.
                if (this.screenState == 140) {
                    this.menu.drawOverlay(graphics);
                    return;
                }
                break;
            }
            case 40: {
                graphics.drawImage(this.gameOverImage, 0, 0, 0);
                break;
            }
            case ENDING: {
                graphics.setColor(16777215);
                // Images appear one after another as animTimer grows. Up to 29 only image 0 shows,
                // from 30 to 35 images 0 and 1, from 36 to 45 images 0 to 2, and after 45 all
                // four. For example, at 40 images 0, 1 and 2 are drawn.
                for (int i = 0; i < 4; ++i) {
                    if (this.animTimer <= 29 && i == 0) {
                        graphics.drawImage(this.endingImages[i], this.endingPositions[i * 2], this.endingPositions[i * 2 + 1], 0);
                    }
                    else if (this.animTimer > 29 && this.animTimer <= 35 && i < 2) {
                        graphics.drawImage(this.endingImages[i], this.endingPositions[i * 2], this.endingPositions[i * 2 + 1], 0);
                    }
                    else if (this.animTimer > 35 && this.animTimer <= 45 && i < 3) {
                        graphics.drawImage(this.endingImages[i], this.endingPositions[i * 2], this.endingPositions[i * 2 + 1], 0);
                    }
                    else if (this.animTimer > 45) {
                        graphics.drawImage(this.endingImages[i], this.endingPositions[i * 2], this.endingPositions[i * 2 + 1], 0);
                    }
                }
                // cgOverImages[1] flashes only on animTimer 6 and 8, and the hero appears from
                // animTimer 3 on.
                if (this.animTimer > 4 && this.animTimer < 9 && this.animTimer % 2 == 0) {
                    graphics.drawImage(this.cgOverImages[1], 15, 112, 0);
                }
                if (this.animTimer > 2) {
                    this.heroSprite.draw(graphics, this.heroX, this.heroY);
                }
                if (this.raining) {
                    // The flag is cleared, then set again if any streak's top is still above y
                    // 320, so rain stops on the first frame when every column has fallen past the
                    // screen.
                    this.raining = false;
                    for (int i = 0; i < 240; i += 2) {
                        // nextInt() % 4 is in -3..3, so adding 1 and taking the absolute value
                        // gives a step of 0 to 4. The streak's top moves down by that step and its
                        // height shrinks by the same amount, so its bottom edge stays where it is.
                        final int abs = Math.abs(this.random.nextInt() % 4 + 1);
                        // Both compound assignments store back into rainPositions before fillRect
                        // uses the new top and height, in white, as the color set for this state.
                        graphics.fillRect(0 + i, this.rainPositions[i] += abs, 2, this.rainPositions[i + 1] -= abs);
                        if (this.rainPositions[i] < 320 && !this.raining) {
                            this.raining = true;
                        }
                    }
                    break;
                }
                break;
            }
            case STAGE_LOADING: {
                graphics.drawImage(this.loadingImage, 0, 0, 0);
                // The full-screen background is drawn first, and drawBackground then paints over
                // it.
                this.drawBackground(graphics);
                break;
            }
            case 90:
            case 150: {
                graphics.setColor(16777215);
                // Centers the text as ten characters each as wide as "o".
                graphics.drawString("ordination", (240 - this.font.stringWidth("o") * 10) / 2, 130, 0);
                graphics.setColor(16711680);
                // musicVolume is used directly as the red bar's width in pixels, starting at x 70.
                graphics.fillRect(70, 150, this.musicVolume, 20);
                break;
            }
            case 130: {
                graphics.drawImage(this.rankImage, 0, 0, 0);
                graphics.setColor(0);
                for (int i = 4; i >= 0; --i) {
                    // Each entry is turned into its decimal text and drawn at x 120, in black on
                    // the rank picture.
                    graphics.drawString(new StringBuffer().append(this.highScores[i]).toString(), 120, 200 - i * 20, 0);
                }
                break;
            }
            case 160: {
                // cg1Offsets must hold two entries, x then y, for every cg1 image.
                for (int i = 0; i < this.cg1Images.length; ++i) {
                    graphics.drawImage(this.cg1Images[i], this.cg1Offsets[i * 2], this.cg1Offsets[i * 2 + 1], 0);
                }
                break;
            }
            case 170: {
                for (int i = 0; i < 3; ++i) {
                    graphics.drawImage(this.cg1Images[i], this.cg1Offsets[i * 2], this.cg1Offsets[i * 2 + 1], 0);
                }
                // Shows the first three cg1 images, then a cg2 frame that switches from
                // image 0 to image 1 once animTimer reaches 7, plus a third cg2 image at its
                // own offset.
                if (this.animTimer < 7) {
                    graphics.drawImage(this.cg2Images[0], this.cg2Offsets[0], this.cg2Offsets[1], 0);
                }
                else {
                    graphics.drawImage(this.cg2Images[1], this.cg2Offsets[0], this.cg2Offsets[1], 0);
                }
                graphics.drawImage(this.cg2Images[2], this.cg2Offsets[2], this.cg2Offsets[3], 0);
                break;
            }
            case 180: {
                graphics.drawImage(this.modeImages[0], 0, 0, 0);
                for (int i = 1; i < 3; ++i) {
                    // Two option images sit at x 93, at y 109 and y 157. modeImages[3] is drawn
                    // at x 49 with modeCursorY used as its y.
                    graphics.drawImage(this.modeImages[i], 93, 109 + (i - 1) * 48, 0);
                }
                graphics.drawImage(this.modeImages[3], 49, this.modeCursorY, 0);
                break;
            }
            case 200: {
                // The cutscene picture is centered vertically. From animTimer 3 on, the hero is
                // drawn 20 pixels left of heroX and enemySprites[0] 20 pixels right of bossX.
                graphics.drawImage(this.cgOverImages[0], 0, 160 - this.cgOverImages[0].getHeight() / 2, 0);
                if (this.animTimer >= 6 && this.animTimer < 9 && this.animTimer % 2 == 0) {
                    graphics.drawImage(this.cgOverImages[1], 108, 127, 0);
                }
                if (this.animTimer > 2) {
                    this.heroSprite.draw(graphics, this.heroX - 20, this.heroY);
                    this.enemySprites[0].draw(graphics, this.bossX + 20, this.bossY);
                    break;
                }
                break;
            }
            case 220: {
                graphics.setColor(16777215);
                // Each line is centered by multiplying one wide character's width by the line's
                // character count; for example, an 8-character line takes 8 widths. When
                // checkCount is not 2, the charge notice is shown. A count of 0 prints a fixed
                // remaining text, and any other value prints checkCount inside the template.
                if (this.checkCount != 2) {
                    graphics.drawString("本游戏收费为4元", (240 - this.font.charWidth('神') * 8) / 2, 130, 0);
                    graphics.drawString("每次收2元", (240 - this.font.charWidth('神') * 5) / 2, 150, 0);
                    if (this.checkCount == 0) {
                        graphics.drawString("还有2次", (240 - this.font.charWidth('神') * 4) / 2, 170, 0);
                    }
                    else {
                        graphics.drawString(new StringBuffer("还有").append(this.checkCount).append("次").toString(), (240 - this.font.charWidth('神') * 4) / 2, 170, 0);
                    }
                    graphics.drawString("按任意键继续", (240 - this.font.charWidth('神') * 6) / 2, 190, 0);
                    break;
                }
                // checkCount of 2 shows the message that payment succeeded, with a prompt to press
                // any key and keep playing.
                graphics.drawString("您好，您此次交费", (240 - this.font.charWidth('神') * 8) / 2, 130, 0);
                graphics.drawString("成功", (240 - this.font.charWidth('神') * 2) / 2, 150, 0);
                graphics.drawString("按任意键继续游戏", (240 - this.font.charWidth('神') * 8) / 2, 170, 0);
                graphics.drawString("祝您游戏愉快", (240 - this.font.charWidth('神') * 6) / 2, 190, 0);
                break;
            }
            case 230: {
                graphics.setColor(16777215);
                // Shows the message that payment failed and a prompt to press any key to go back
                // to the menu.
                graphics.drawString("您缴费失败", (240 - this.font.charWidth('神') * 5) / 2, 150, 0);
                graphics.drawString("按任意键返回菜单", (240 - this.font.charWidth('神') * 8) / 2, 170, 0);
                break;
            }
        }
    }

    /*
     * Runs a tile-based game from one thread: run() loops forever, advances whichever integer
     * screenState is current, requests a repaint, sleeps 50 ms, and then applies once-a-second
     * countdowns while play is live. States hand control to each other only by assigning screenState.
     * Scripted sequences step on animTimer, one case per pass. Before the hero sprite is rebuilt from
     * a different .ani file, the player is snapshotted into savedX, savedY, savedLives, savedPowers and
     * savedPowerTimers, and these values are copied into the new Actor. Image arrays are loaded when a state
     * is entered and nulled, with cache clears, when it is left.
     */
    // Main loop: advances the current screen state, repaints, then ticks the per-second timers.
    public final void run() {
        while (true) {
            lastTickTime = System.currentTimeMillis();

            switch (screenState) {
                case SPLASH:
                    // After 31 passes of at least 50 ms each, the splash ends. The seven menu
                    // images are loaded and passed to Backdrop, and the field reference is dropped
                    // before the cache is cleared.
                    if (++animTimer > 30) {
                        logoImage = null;
                        menuImages = new Image[7];
                        int index = 0;
                        // A failed load stops the loop and leaves the later slots null, so
                        // Backdrop receives a partial array.
                        try {
                            while (index < menuImages.length) {
                                menuImages[index] = imageLoader.loadImage("menu_" + (index + 1) + ".png");
                                index++;
                            }
                        } catch (Exception exception) {
                            System.out.println("load menuImg");
                        }
                        menu = new Backdrop(this, menuImages);
                        menuImages = null;
                        imageLoader.clearCache();
                        System.gc();

                        animTimer = 0;
                        this.screenState = 20;
                    }

                    break;

                case 20:
                    // Cycles animTimer through 0 to 5 for the menu animation.
                    animTimer++;
                    if (animTimer > 5) {
                        animTimer = 0;
                    }
                    break;

                case PLAYING:
                    // inputEnabled is set once, on a pass where moveFrames is a multiple of 4.
                    // That pass also resets the player state and the dialog index.
                    if (!inputEnabled) {
                        if (moveFrames % 4 == 0) {
                            inputEnabled = true;
                            moving = false;
                            player.state = 0;
                            moveDirection = 0;
                        }
                    }

                    if (keyPending) {
                        this.handleTurn();
                    }
                    // Core updates run only when no stop flag (bossDefeated, timeUp, stageCleared) is
                    // set. While hitEffect or poweredHitEffect is set, they also wait until hitFrames is past
                    // 15.
                    if (!bossDefeated && !timeUp && !stageCleared && (!this.hitEffect && !this.poweredHitEffect || this.hitFrames > 15)) {
                        this.updateGame();
                        this.updateEnemies();
                        player.updateState();
                    }

                    // Example: score 2100 against threshold 2000 adds one life and moves the
                    // threshold to 4000. Once score reaches 7050, no further raises happen.
                    if (score < 7050 && score >= scoreThreshold) {
                        player.lives++;
                        if (score >= 7000) {
                            scoreThreshold = 15000;
                        } else if (score >= 4000) {
                            scoreThreshold = 7000;
                        } else if (score >= 2000) {
                            scoreThreshold = 4000;
                        }
                    }

                    // bulletSprite is shared, so it is advanced once for every enemy of kind 3 or
                    // 5; two such enemies advance it twice per pass.
                    for (int k = 0; k < enemyCount; k++) {
                        if (!bossDefeated) {
                            enemies[k].syncAnimation();
                            enemySprites[k].advance();
                            if (enemies[k].kind == 3 || enemies[k].kind == 5) {
                                bulletSprite.advance();
                            }
                        }
                    }
                    if (hitEffect || poweredHitEffect) {
                        explosionSprite.advance();

                        // At exactly 15 the player is placed at playerStartX, playerStartY, the
                        // scroll is reset and both power kinds are cleared. poweredHitEffect additionally
                        // restarts the level on that same pass.
                        if (hitFrames == 15) {
                            player.shotReady = true;
                            player.posX = playerStartX;
                            player.posY = playerStartY;
                            offsetX = 0;
                            offsetY = 0;
                            player.powers[0] = 0;
                            player.powers[1] = 0;
                            player.state = 0;
                        }
                        if (poweredHitEffect) {
                            if (hitFrames == 15) {
                                rebuildHero();
                            }
                        }
                    }
                    updateViewBounds();

                    heroSprite.advance();
                    updateScoreDigits();

                    // Stage-end checks run only once timeLeft has fallen more than 10 below
                    // timeLimit; for example, timeLimit 120 needs timeLeft of 109 or less.
                    if (timeLeft < timeLimit - 10) {
                        if (gameMode == 1) {
                            if (marksLeft == 0) {
                                // Setting stageCleared stops core updates through the gate above. The
                                // stage advances only on a pass where bannerTimer is 10, which is
                                // set elsewhere.
                                stageCleared = true;
                                if (stageCleared && bannerTimer == 10) {
                                    animTimer = 0;
                                    savedScore = score;
                                    stageLives = player.lives;
                                    stage++;

                                    // stage has already been incremented here, so clearing stage
                                    // 20 reaches 21. That saves the score and enters ENDING
                                    // with the win and cg images.
                                    if (stage >= 21) {
                                        scoreStore = new ScoreStore(this);
                                        scoreStore.save();
                                        scoreStore = null;
                                        screenState = ENDING;
                                        endingImages = new Image[4];
                                        for (int l = 0; l < 4; l++) {
                                            endingImages[l] = commonLoader.loadImage("win_" + (l + 1) + ".png");
                                        }

                                        cgOverImages = new Image[2];
                                        try {
                                            for (int l = 0; l < cgOverImages.length; l++) {
                                                cgOverImages[l] = commonLoader.loadImage("cgover1_" + (l + 1) + ".png");
                                            }
                                        } catch (Exception exception) {
                                            System.out.println("load cgvoer");
                                        }
                                        this.raining = true;
                                    } else {
                                        // Between stages the STAGE_LOADING state is used as the
                                        // transition. It starts the stripeHeight and arcExtent
                                        // count-up at 10 and 0, with baiye.png as its backdrop.
                                        stripeHeight = 10;
                                        arcExtent = 0;
                                        screenState = STAGE_LOADING;
                                        loadingImage = imageLoader.loadImage("baiye.png");
                                    }
                                }
                            }
                        } else if (marksLeft == 0 && stage < 21) {
                            stageCleared = true;
                            if (stageCleared && bannerTimer == 10) {
                                animTimer = 0;
                                savedScore = score;
                                stageLives = player.lives;
                                stage++;
                                stripeHeight = 10;
                                arcExtent = 0;
                                screenState = STAGE_LOADING;
                                loadingImage = imageLoader.loadImage("baiye.png");
                            }
                        } else if (stage == 21 && bossTimer > 30 && enemies[5].kind == 7) {
                            scoreStore = new ScoreStore(this);
                            scoreStore.save();
                            scoreStore = null;
                            screenState = ENDING;
                            endingImages = new Image[4];
                            for (int l = 0; l < 4; l++) {
                                endingImages[l] = commonLoader.loadImage("win_" + (l + 1) + ".png");
                            }

                            cgOverImages = new Image[2];
                            try {
                                for (int l = 0; l < cgOverImages.length; l++) {
                                    cgOverImages[l] = commonLoader.loadImage("cgover1_" + (l + 1) + ".png");
                                }
                            } catch (Exception exception) {
                                System.out.println("load cgvoer");
                            }
                            this.raining = true;

                        }
                    }
                    // No lives left ends the run: the score is saved, the progress fields are
                    // reset, and the screen moves to state 40.
                    if (player.lives == 0) {
                        scoreStore = new ScoreStore(this);
                        scoreStore.save();
                        scoreStore = null;
                        score = 0;
                        savedScore = 0;
                        stage = 1;
                        screenState = 40;
                    } else if (player.lives != 0 && timeLeft == 0 && (gameMode == 2 || stage == 9)) {
                        if (stage == 9) {
                            savedScore = score;
                            animTimer = 0;
                            stage++;
                            stageLives = player.lives;
                            stripeHeight = 10;
                            arcExtent = 0;
                            screenState = STAGE_LOADING;
                            loadingImage = imageLoader.loadImage("baiye.png");
                        } else {
                            // timeUp stops core updates and the per-second tick until the
                            // transition runs.
                            timeUp = true;
                            if (timeUp && bannerTimer == 10) {
                                score = savedScore;
                                animTimer = 0;
                                player.lives--;
                                stageLives = player.lives;
                                stripeHeight = 10;
                                arcExtent = 0;
                                screenState = STAGE_LOADING;
                                loadingImage = imageLoader.loadImage("baiye.png");
                            }
                        }
                    }

                    // A slot-0 timer that reached 0 while its kind is 1 or 2 ends only when the
                    // player sits on a 16-pixel grid point relative to the scroll offset. For
                    // example, posX 48 with offsetX 0 qualifies, and posX 50 does not.
                    if (player.powerTimers[0] == 0 && (player.powers[0] == 1 || player.powers[0] == 2) && Math.abs(player.posX - offsetX) % PIXELS_IN_TILE == 0 && Math.abs(player.posY - offsetY) % PIXELS_IN_TILE == 0) {
                        player.shotReady = true;
                        player.powers[0] = 0;

                        screenState = 200;
                        cgOverImages = new Image[2];
                        try {
                            for (int l = 0; l < cgOverImages.length; l++) {
                                cgOverImages[l] = commonLoader.loadImage("cgover1_" + (l + 1) + ".png");
                            }
                        } catch (Exception exception) {
                            System.out.println("load cgvoer");
                        }
                        // The player is saved before state 200 discards and rebuilds the Actor.
                        savedX = player.posX;
                        savedY = player.posY;
                        savedLives = player.lives;
                        savedPowers[0] = player.powers[0];
                        savedPowers[1] = player.powers[1];

                        savedPowerTimers[0] = player.powerTimers[0];
                        savedPowerTimers[1] = player.powerTimers[1];
                    } else if (player.powerTimers[1] == 0 && player.powers[1] != 0) {
                        player.powers[1] = 0;
                    }

                    // After 11 passes, lastSecondTime is stamped, and that anchors the per-second
                    // tick below; the countdown images are then released.
                    if (this.countdownShown) {
                        animTimer++;
                        if (animTimer > 10) {
                            animTimer = 0;
                            this.lastSecondTime = System.currentTimeMillis();
                            this.countdownShown = false;
                            countdownImages = null;
                            this.imageLoader.clearCache();
                            System.gc();
                        }
                    }
                    break;

                case ENDING:
                    // When raining is false, a walk-on script runs, one case per pass. Passes that
                    // match no case only advance animTimer.
                    if (!raining) {
                        switch (animTimer) {
                            case 0:
                                // Passes 0 and 1 rebuild the hero from zhujue01.ani. Between them
                                // the old Actor and sprite are dropped so that both sets of images
                                // are not held at once.
                                heroAni.load(dataLoader.readFile("zhujue01.ani"));
                                heroImages = new Image[heroAni.count];
                                for (int l = 0; l < heroAni.count; l++) {
                                    heroImages[l] = heroLoader.loadImage(heroAni.names[l]);
                                }
                                player = null;
                                heroSprite = null;
                                System.gc();
                                break;
                            case 1:
                                heroSprite = new Animator(heroAni, heroImages, 0);
                                player = new Actor(this, savedX, savedY);
                                player.lives = savedLives;
                                player.powers[0] = savedPowers[0];
                                player.powers[1] = savedPowers[1];
                                player.powerTimers[0] = savedPowerTimers[0];
                                player.powerTimers[1] = savedPowerTimers[1];
                                break;
                            case 2:
                                // Traced heroX: -32, then +18 twice to 4, then +14 on the ten odd
                                // passes 9 to 27 to 144, then +6 to 150. heroY goes 193, then 200,
                                // then 184.
                                heroX = -32;
                                heroY = 193;
                                player.state = 4;
                                break;
                            case 3:
                                heroX += 18;
                                break;
                            case 4:
                                heroX += 18;
                                break;
                            case 9:
                            case 11:
                            case 13:
                            case 15:
                            case 17:
                            case 19:
                            case 21:
                            case 23:
                            case 25:
                            case 27:
                                heroX += 14;
                                break;
                            case 28:
                                heroX += 6;
                                heroY += 7;
                                player.state = 1;
                                break;
                            case 29:
                                heroY -= 16;
                                break;
                        }
                        animTimer++;
                    }


                    // The player and sprite exist again from pass 1, so they are animated only
                    // from pass 2 on.
                    if (animTimer > 1) {
                        player.updateState();
                        heroSprite.advance();
                    }

                    // After 61 passes the menu is reloaded as in SPLASH, the end images are
                    // released, and control returns to state 20 with the menu button at y 142.
                    if (animTimer > 60) {
                        menuImages = new Image[7];
                        int index = 0;
                        try {
                            while (index < menuImages.length) {
                                menuImages[index] = imageLoader.loadImage("menu_" + (index + 1) + ".png");
                                index++;
                            }
                        } catch (Exception exception) {
                            System.out.println("load menuImg");
                        }
                        menu = new Backdrop(this, menuImages);
                        menuImages = null;
                        cgOverImages = null;
                        imageLoader.clearCache();
                        commonLoader.clearCache();
                        System.gc();
                        menu.buttonY = 142;
                        this.screenState = 20;
                    }

                    break;

                case STAGE_LOADING:
                    // Stage 10 on is charged: until two checks are paid, the charge notice comes first.
                    if (stage == 10 && checkCount != 2) { screenState = 220; break; }
                    // initStage is called on every pass of this state, not just once.
                    initStage();
                    animTimer++;
                    // Ten passes take stripeHeight from 10 to 20 and arcExtent from 0 to 100. After
                    // that the next stage's assets are loaded.
                    if (stripeHeight < 20) {
                        stripeHeight++;
                        arcExtent += 10;

                    } else {
                        backgroundType = Math.abs(random.nextInt() % 2) + 1;
                        lookmapCells = new Image[9];
                        try {
                            for (int l = 0; l < 9; l++) {
                                // lookmap.png is cut into a 3 by 3 grid of 20-pixel cells; for
                                // example, l = 4 gives the cell at 20, 20.
                                lookmapCells[l] = Image.createImage(imageLoader.loadImage("lookmap.png"), l % 3 * 20, l / 3 * 20, 20, 20, 0);
                            }
                        } catch (Exception exception) {
                            System.out.println("load lookmapImg");
                        }
                        countdownImages = new Image[11];
                        try {
                            countdownImages[0] = imageLoader.loadImage("tollgate_1.png");
                            for (int l = 1; l < 11; l++) {
                                // tollgate_2.png is read as a row of ten 10 by 15 digits; l from 1
                                // to 10 gives x = 0 to 90 and y = 0.
                                countdownImages[l] = Image.createImage(imageLoader.loadImage("tollgate_2.png"), (l - 1) % 10 * 10, (l - 1) / 10 * 15, 10, 15, 0);
                            }
                        } catch (Exception exception) {
                            System.out.println("load tollgateImg");
                        }
                        loadingImage = null;
                        imageLoader.clearCache();
                        System.gc();
                        // MAP_PREVIEW then pans over the map before play resumes, unless no life
                        // is left, in which case the run ends in state 40.
                        screenState = MAP_PREVIEW;
                        stripeHeight = 10;
                        arcExtent = 0;
                        animTimer = 0;
                        updateScoreDigits();
                        if (player.lives == 0) {
                            scoreStore = new ScoreStore(this);
                            scoreStore.save();
                            scoreStore = null;
                            score = 0;
                            stage = 1;
                            screenState = 40;
                        }
                    }
                    break;

                case 160:
					// Over passes 0 to 10, cg1Offsets[8] drops by 9 * 34 + 35 + 45 = 386, [10]
					// rises by 386, [12] drops by 5 * 11 + 6 * 12 = 127, and [14] rises by 11 * 22
					// = 242.
					switch(animTimer){
                        case 0:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 11;
							cg1Offsets[14] += 22;
							break;
                        case 1:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 11;
							cg1Offsets[14] += 22;
							break;
                        case 2:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 11;
							cg1Offsets[14] += 22;
							break;
                        case 3:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 11;
							cg1Offsets[14] += 22;
							break;
                        case 4:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 11;
							cg1Offsets[14] += 22;
							break;
                        case 5:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 12;
							cg1Offsets[14] += 22;
							break;
                        case 6:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 12;
							cg1Offsets[14] += 22;
							break;
                        case 7:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 12;
							cg1Offsets[14] += 22;
							break;
                        case 8:
							cg1Offsets[8] -= 34;
							cg1Offsets[10] += 34;
							cg1Offsets[12] -= 12;
							cg1Offsets[14] += 22;
							break;
                        case 9:
							cg1Offsets[8] -= 35;
							cg1Offsets[10] += 35;
							cg1Offsets[12] -= 12;
							cg1Offsets[14] += 22;
							break;
                        case 10:
							cg1Offsets[8] -= 45;
							cg1Offsets[10] += 45;
							cg1Offsets[12] -= 12;
							cg1Offsets[14] += 22;
							break;
                        case 11:
							// Passes 11 to 15 rebuild the hero from zhujue02.ani in separate
							// steps: read the file, load the images, drop the old objects, build
							// the new ones, restore the snapshot.
							heroAni.load(dataLoader.readFile("zhujue02.ani"));
							heroImages = new Image[heroAni.count];
							break;
                        case 12:
							for (int l = 0; l < heroAni.count; l++) {
								heroImages[l] = heroLoader.loadImage(heroAni.names[l]);
							}
							break;
                        case 13:
							player = null;
							heroSprite = null;
							System.gc();
							break;
                        case 14:
							heroSprite = new Animator(heroAni, heroImages,0);
							player = new Actor(this, savedX, savedY);
							break;
                        case 15:
							// The restored attack state is applied through one updateState call
							// and then cleared back to 0.
							player.lives = startLives;
							player.powers[0] = savedPowers[0];
							player.powers[1] = savedPowers[1];
							player.powerTimers[0] = savedPowerTimers[0];
							player.powerTimers[1] = savedPowerTimers[1];
							player.lives = savedLives;
							player.state = lastDirection;
							player.updateState();
							player.state = 0;
							break;
					}
					animTimer++;
					// After 21 passes the offsets are restored from cg1StartOffsets, play resumes,
					// and any cg1 images are released.
					if (animTimer > 20) {
						animTimer = 0;

						for (int l = 0; l < cg1Offsets.length; l++) {
							cg1Offsets[l] = cg1StartOffsets[l];
						}
						screenState = PLAYING;
						if (cg1Images != null) {
							cg1Images = null;
							commonLoader.clearCache();
							System.gc();
						}
					}
					break;
				case 170:
					// Over passes 0 to 5, cg2Offsets[0] rises by 5 * 30 + 28 = 178 and [2] drops
					// by 6 * 25 = 150. Pass 7 raises [1] by 15, and passes 11 to 15 rebuild the
					// hero from zhujue03.ani.
					switch(animTimer){
                        case 0:
							cg2Offsets[0] += 30;
							cg2Offsets[2] -= 25 ;
							break;
                        case 1:
							cg2Offsets[0] += 30;
							cg2Offsets[2] -= 25;
							break;
                        case 2:
							cg2Offsets[0] += 30;
							cg2Offsets[2] -= 25;
							break;
                        case 3:
							cg2Offsets[0] += 30;
							cg2Offsets[2] -= 25;
							break;
                        case 4:
							cg2Offsets[0] += 30;
							cg2Offsets[2] -= 25;
							break;
                        case 5:
							cg2Offsets[0] += 28;
							cg2Offsets[2] -= 25;
							break;
                        case 7:
							cg2Offsets[1] += 15;
							break;
                        case 11:
							heroAni.load(dataLoader.readFile("zhujue03.ani"));
							heroImages = new Image[heroAni.count];
							break;
                        case 12:
							for (int l = 0; l < heroAni.count; l++) {
								heroImages[l] = heroLoader.loadImage(heroAni.names[l]);
							}
							break;
                        case 13:
							player = null; heroSprite = null;
							System.gc();
							break;
                        case 14:
							heroSprite = new Animator(heroAni,
									heroImages,0);
							player = new Actor(this, savedX, savedY);
							break;
                        case 15:
							player.lives = startLives;
							player.powers[0] = savedPowers[0];
							player.powers[1] = savedPowers[1];
							player.powerTimers[0] = savedPowerTimers[0];
							player.powerTimers[1] = savedPowerTimers[1];
							player.lives = savedLives;
							player.state = lastDirection;
							player.updateState();
							player.state = 0;
							break;
					}
					animTimer++;
					// After 21 passes the offsets are restored from cg2StartOffsets, and the cg and
					// cg1 images are released if either is held.
					if (animTimer > 20) {
						animTimer = 0;

						for (int l = 0; l < cg2Offsets.length; l++) {
							cg2Offsets[l] = cg2StartOffsets[l];
						}
						screenState = PLAYING;
						if (cg2Images != null || cg1Images != null) {
							cg2Images = null;
							cg1Images = null;
							commonLoader.clearCache();
							System.gc();
						}
					}
					break;
				case 200:
					// Same two-pass rebuild from zhujue01.ani as in ENDING, which drops the
					// sprite and Actor in between.
					switch(animTimer){
                        case 0:
							heroAni.load(dataLoader.readFile("zhujue01.ani"));
							heroImages = new Image[heroAni.count];
							for (int l = 0; l < heroAni.count; l++) {
								heroImages[l] = heroLoader.loadImage(heroAni.names[l]);
							}
							player =null; heroSprite = null;
							System.gc();
							break;
                        case 1:
							heroSprite = new  Animator(heroAni, heroImages,0);
							player = new Actor(this, savedX, savedY);
							player.lives = savedLives;
							player.powers[0] = savedPowers[0];
							player.powers[1] = savedPowers[1];
							player.powerTimers[0] = savedPowerTimers[0];
							player.powerTimers[1] = savedPowerTimers[1];
							break;
                        case 2:
							// Traced: heroX goes 208, 192, 176, 160, 144 over passes 3 to 6, then
							// gains 3 * 16 + 3 * 18 to reach 246. bossX starts at 16 with tileSize
							// 16, reaches 64, then gains 18 + 20 + 22 + 3 * 24 to reach 196.
							heroX = 208; heroY = 144;
							bossX = -tileSize+32;bossY = 154;
							player.state = 3;
							enemies[0].state = 4;
							break;
                        case 3:
							heroX -= 16;
							bossX += 16;
							break;
                        case 4:
							heroX -= 16;
							bossX += 16;
							break;
                        case 5:
							heroX -= 16;
							bossX += 16;
							break;
                        case 6:
							heroX -= 16;
							break;
                        case 9:
							player.state = 4;
							heroX += 16; bossX += 18;
							break;
                        case 10:
							heroX += 16; bossX += 20;
							break;
                        case 11:
							heroX += 16; bossX += 22;
							break;
                        case 12:
							heroX += 18; bossX += 24;
							break;
                        case 13:
							heroX += 18; bossX += 24;
							break;
                        case 14:
							heroX += 18; bossX += 24;
							break;
					}
					animTimer++;
					// enemies[0] and enemySprites[0] are animated along with the hero, so at
					// least one enemy must exist.
					if (animTimer > 1) {
						player.updateState();
						enemies[0].syncAnimation();
						enemySprites[0].advance();
						heroSprite.advance();
					}
					// After 16 passes the saved lastDirection is applied once, play resumes, and the
					// cg images are released.
					if (animTimer >15) {
						animTimer = 0;

						player.state = lastDirection;
						player.updateState();
						player.state = 0;
						screenState = PLAYING;
						if (cgOverImages != null) {
							cgOverImages = null;
							commonLoader.clearCache();
							System.gc();
						}
					}
					break;



				case MAP_PREVIEW:
					// panPhase is used here as a phase from 0 to 3: pan left, pan up, pan back
					// right, pan back down, 4 pixels per pass. The pan holds while hintShown is
					// set.
					if (!hintShown) {
						switch (panPhase) {
						case 0:
							// Example: mapWidth 20 with tileSize 16 gives a limit of 240 - 320 =
							// -80, which is reached after 20 steps of 4. An exact == match needs
							// the distance to be a multiple of 4.
							if (offsetX >= 240 - (mapWidth * tileSize)) {
								offsetX -= 4;
							}
							if (offsetX == 240 - (mapWidth * tileSize)) {
								panPhase = 1;
							}
							break;

						case 1:
							// The vertical limit uses the 320-pixel view height: for example,
							// mapHeight 25 gives 320 - 400 = -80.
							if (offsetY >= 320 - (mapHeight * tileSize)) {
								offsetY -= 4;
							}
							if (offsetY == 320 - (mapHeight * tileSize)) {
								panPhase = 2;
							}
							break;

						case 2:
							if (offsetX <= 0) {
								offsetX += 4;
							}
							if (offsetX == 0) {
								panPhase = 3;
							}
							break;

						case 3:
							if (offsetY <= 0) {
								offsetY += 4;
							}
							// Back at the origin, the phase and keyCode are reset, play resumes,
							// and the lookmap tiles are released.
							if (offsetY == 0) {
								panPhase = 0;
								keyCode = 0;
								screenState = PLAYING;
								lookmapCells = null;
								imageLoader.clearCache();
								System.gc();
							}
							break;
						}
					}

					updateViewBounds();
					break;

				case 220:
                    // One check per request. A true result counts in checkCount and stays in state
                    // 220, and a false result moves to VICTORY.
                    if (checkPending) {
                        if (CodeChecker.verify("SERVICE_NUMBER", "BILLING_CODE")) {
                            checkCount++;
                            checkPending = false;
                            break;
                        }
                        checkPending = false;
                        screenState = VICTORY;
                    }
                    break;
                default:
                    break;
            }
            // A repaint is requested after every pass, whatever the state, and the pass then
            // sleeps 50 ms.
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (screenState == PLAYING && !this.timeUp && !this.stageCleared) {
                // A tick fires on the first pass after each whole second since lastSecondTime,
                // which then moves on by the whole seconds passed. For example, 2030 ms fires once
                // and moves it on by 2000, so the seconds of a pause give a single tick.
                long elapsed = System.currentTimeMillis() - this.lastSecondTime;
                if (elapsed >= 1000) {
                    this.lastSecondTime += elapsed - elapsed % 1000;
                    this.timeLeft--;
                    // A slot counts down only while both its kind and its timer are nonzero.
                    // Reaching 0 arms the alignment check in the PLAYING state.
                    for (int i = 0; i < 2; i++) {
                        if (player.powers[i] != 0 && player.powerTimers[i] != 0) {
                            if (player.powers[i] == 1) {
                                // 16 * 3 + 12 = 60, so the width is powerTimers * 2; for example, 15
                                // remaining gives 30. Both kinds use the same formula, and the
                                // last active slot wins.
                                this.barWidth = player.powerTimers[i] * (PIXELS_IN_TILE * 3 + 12) / 30;
                            } else if (player.powers[i] == 2) {
                                this.barWidth = player.powerTimers[i] * (PIXELS_IN_TILE * 3 + 12) / 30;
                            }
                            player.powerTimers[i]--;
                        }
                    }
                    // Items and timed enemies are frozen on stage 9.
                    if (this.stage != 9) {
                        for (int j = 0; j < this.itemCount; j++) {
                            // visible toggles when cooldown hits 0, and cooldown is reloaded
                            // before the decrement. With maxCooldown 5 it goes 0, flip, 4, 3, 2,
                            // 1, 0, flip, so it toggles every 5 ticks.
                            if (items[j].cooldown == 0) {
                                if (items[j].visible) {
                                    items[j].visible = false;
                                    items[j].cooldown = items[j].maxCooldown;
                                } else if (!items[j].visible) {
                                    items[j].visible = true;
                                    items[j].cooldown = items[j].maxCooldown;
                                }
                            }
                            items[j].cooldown--;
                        }
                        for (int j = 0; j < this.enemyCount; j++) {
                            // Kind 6 cycles on its own: active from phase 0, inactive again at -30
                            // with phase reset to cooldown. So it stays on for 30 ticks and off
                            // for cooldown ticks.
                            if (enemies[j].kind == 6) {
                                enemies[j].phase--;
                                if (enemies[j].phase == 0) {
                                    enemies[j].active = true;
                                } else if (enemies[j].phase == -30) {
                                    enemies[j].active = false;
                                    enemies[j].phase = enemies[j].cooldown;
                                }
                            } else {
                                // Other kinds count down only while inactive and stay active once
                                // phase reaches 0.
                                if (!enemies[j].active) {
                                    enemies[j].phase--;
                                    if (enemies[j].phase == 0) {
                                        enemies[j].active = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * Starts a player move on a tile grid, but only while inputEnabled is set and on frames where
     * moveFrames is a multiple of 4. handleTurn maps the pressed key to a direction code from 1 to
     * 4, stores it in moveDirection, and asks canMove whether the tiles ahead are open. canMove reads
     * moveDirection and the player's pixel position, and leaves the probed cells in the cellRow,
     * cellRowEnd, cellCol and cellColEnd fields. An accepted move sets moving, restarts
     * moveFrames at 0 and copies the direction into player.state.
     */
    // Handles a pending move input every fourth frame.
    private void handleTurn() {
        // moveFrames is reset to 0 on each accepted move, so the next accepted input falls on a
        // multiple of 4 counted from that reset.
        if (inputEnabled && moveFrames % 4 == 0) {
            switch (keyCode) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    // When player.powers[1] equals 6, the else branches swap the directions: the
                    // key that normally asks for code 1 asks for 2, and 3 swaps with 4.
                    if (player.powers[1] != 6) {
                        moveDirection = 1;
                        // moveDirection must be set before this call, because canMove reads it to
                        // choose which edge of the player to probe; a refused move still leaves
                        // the direction stored.
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 1;
                        }
                    } else {
                        moveDirection = 2;
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 2;
                        }
                    }
                    break;
                case 2:
                case Canvas.KEY_NUM8:
                    if (player.powers[1] != 6) {
                        moveDirection = 2;
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 2;
                        }
                    } else {
                        moveDirection = 1;
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 1;
                        }
                    }
                    break;
                case 3:
                case Canvas.KEY_NUM4:
                    if (player.powers[1] != 6) {
                        moveDirection = 3;
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 3;
                        }
                    } else {
                        moveDirection = 4;
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 4;
                        }
                    }
                    break;
                case 4:
                case Canvas.KEY_NUM6:
                    if (player.powers[1] != 6) {
                        moveDirection = 4;
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 4;
                        }
                    } else {
                        moveDirection = 3;
                        if (canMove()) {
                            moving = true;
                            moveFrames = 0;
                            player.state = 3;
                        }
                    }
                    break;
                // Other keys change no state here but still reach the line below that clears
                // keyPending.
                default:
                    break;
            }
            // Runs on every gated frame, whether or not a move was accepted.
            keyPending = false;
        }
    }

    // Tiles 0 and 40 can be walked over; any other tile blocks the move.
    private boolean canMove() {
        // Starts as open and turns false only when the probe finds a blocking tile, so a
        // moveDirection outside 1 to 4 returns true.
        boolean flag = true;
        switch (moveDirection) {
            case 1:
                // Probes 4 pixels above the top edge; with tileSize 16 and both offsets 0, posY 40
                // gives cellRow (40 - 4) / 16 = 2.
                cellRow = (player.posY - offsetY - 4) / tileSize;
                cellCol = (player.posX - offsetX) / tileSize;
                // cellColEnd is the column under the right edge; with posX 36 it is 52 / 16 = 3,
                // while cellCol is 36 / 16 = 2.
                cellColEnd = (player.posX + 16 - offsetX) / tileSize;
                if (cellRow < 0)
                    cellRow = 0;
                if (cellCol < 0)
                    cellCol = 0;
                if (cellColEnd > mapWidth - 1)
                    cellColEnd = mapWidth - 1;
                // Aligned to a column boundary, the sprite covers one cell, so only cellCol is
                // checked; posX 32 gives cellCol 2 and cellColEnd 3, but only column 2 is read.
                if ((player.posX - offsetX) % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] != 0 && tileMap[cellRow][cellCol] != 40)
                        flag = false;
                    break;
                }
                // Unaligned, the sprite straddles cellCol and cellColEnd, so both cells are read.
                if (tileMap[cellRow][cellCol] != 0 || tileMap[cellRow][cellColEnd] != 0)
                    if (tileMap[cellRow][cellCol] != 40 && tileMap[cellRow][cellColEnd] != 40)
                        flag = false;
                break;

            case 2:
                // Probes the row just below the bottom edge, at posY + 16.
                cellRow = (player.posY - offsetY + 16) / tileSize;
                cellCol = (player.posX - offsetX) / tileSize;
                cellColEnd = (player.posX + 16 - offsetX) / tileSize;
                if (cellRow > mapHeight - 1)
                    cellRow = mapHeight - 1;
                if (cellCol < 0)
                    cellCol = 0;
                if (cellColEnd > mapWidth - 1)
                    cellColEnd = mapWidth - 1;
                if ((player.posX - offsetX) % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] != 0 && tileMap[cellRow][cellCol] != 40)
                        flag = false;
                    break;
                }
                if (tileMap[cellRow][cellCol] != 0 || tileMap[cellRow][cellColEnd] != 0)
                    if (tileMap[cellRow][cellCol] != 40 && tileMap[cellRow][cellColEnd] != 40)
                        flag = false;
                break;

            case 3:
                // cellRow and cellRowEnd are the rows under the top and bottom edges, and the
                // probe column lies 4 pixels left of posX.
                cellRow = (player.posY - offsetY) / tileSize;
                cellRowEnd = (player.posY + 16 - offsetY) / tileSize;
                cellCol = (player.posX - 4 - offsetX) / tileSize;
                if (cellCol < 0)
                    cellCol = 0;
                if (cellRow < 0)
                    cellRow = 0;
                if (cellRowEnd > mapHeight - 1)
                    cellRowEnd = mapHeight - 1;
                // For sideways moves, vertical alignment decides whether one row or two are
                // checked.
                if ((player.posY - offsetY) % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] != 0 && tileMap[cellRow][cellCol] != 40)
                        flag = false;
                    break;
                }
                if (tileMap[cellRow][cellCol] != 0 || tileMap[cellRowEnd][cellCol] != 0)
                    if (tileMap[cellRowEnd][cellCol] != 40 && tileMap[cellRow][cellCol] != 40)
                        flag = false;
                break;

            case 4:
                cellRow = (player.posY - offsetY) / tileSize;
                cellRowEnd = (player.posY + 16 - offsetY) / tileSize;
                // Probes the column at posX + 16, just past the right edge.
                cellCol = (player.posX + 16 - offsetX) / tileSize;
                if (cellRow < 0)
                    cellRow = 0;
                if (cellRowEnd > mapHeight - 1)
                    cellRowEnd = mapHeight - 1;
                if (cellCol > mapWidth - 1)
                    cellCol = mapWidth - 1;
                if ((player.posY - offsetY) % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] != 0 && tileMap[cellRow][cellCol] != 40)
                        flag = false;
                    break;
                }
                if (tileMap[cellRow][cellCol] != 0 || tileMap[cellRowEnd][cellCol] != 0)
                    if (tileMap[cellRowEnd][cellCol] != 40 && tileMap[cellRow][cellCol] != 40)
                        flag = false;
                break;
        }
        // The cell fields keep this probe's values after the method returns.
        return flag;
    }

    /*
     * Advances one frame of a scrolling tile-map game. It moves the player a 4-pixel step in the held
     * direction, or scrolls the map instead while the player is near the screen middle, and turns
     * marked cells into points. It then moves the player's projectile and tests the player, enemy
     * shots and the projectile against each active enemy. Last it resolves item pickups, some of which
     * change screenState and load images through commonLoader. All of this works on the public fields, so
     * tileMap, markMap, enemies, items and the offsets must be set before updateGame runs.
     */
    /**
     * One frame of logic, run in a fixed order: player move, projectile step, enemy contacts, item
     * pickups, frame counter. Enemy checks read the player position after this frame's step, and
     * item checks see any slot changes made earlier in the same call.
     */
    private void updateGame() {

        // player.state picks the direction: 1 up, 2 down, 3 left, 4 right. Any other value skips
        // movement and leaves lastDirection unchanged.
        switch (this.player.state) {

            case 1: // up
                // Looks 4 pixels above the player's map position. For example, posY 100 and
                // offsetY -32 give (100 + 32 - 4) / 16 = 8, the row the next step would enter.
                this.cellRow = (this.player.posY - this.offsetY - 4) / this.tileSize;
                this.cellCol = (this.player.posX - this.offsetX ) / this.tileSize;
                this.cellColEnd = (this.player.posX + 16 - this.offsetX) / this.tileSize;
                // Clamping keeps the lookups inside the arrays when the player is at the map's top
                // edge.
                if (this.cellRow < 0) {
                    this.cellRow = 0;
                }
                if (this.cellCol < 0) {
                    this.cellCol = 0;
                }
                if (this.cellColEnd > this.mapWidth - 1) {
                    this.cellColEnd = this.mapWidth - 1;
                }
                // When the player's map x is a multiple of tileSize, the player fills exactly one
                // column, so only cellCol is tested. Otherwise the player straddles two columns,
                // and the else branch tests both.
                if ((this.player.posX - this.offsetX) % this.tileSize == 0) {
                    if (this.tileMap[this.cellRow][this.cellCol] == 0 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                        // Moves the player while the map's top is already showing (offsetY >= 0)
                        // or the player is below the screen middle (posY > 160). Otherwise it
                        // scrolls the map down by raising offsetY, which keeps the player near the
                        // centre.
                        if (this.offsetY >= 0 | this.player.posY > 160) {
                            // posY >= 4 keeps the player on screen. While powers[1] is 7, a step
                            // happens only off the 4-pixel grid, so a grid-aligned player or map
                            // stays put.
                            if (this.player.posY >= 4 && (this.player.powers[1] != 7 || this.player.posY % 4 != 0)) {
                                this.player.posY -= 4;
                            }
                        } else if (this.player.powers[1] != 7 || this.offsetY % 4 != 0) {
                            this.offsetY += 4;
                        }
                        // Stepping onto a mark clears it so it scores only once.
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            // marksLeft stops at zero, and the stage 9 bonusMarks grows only while marks
                            // are still being counted down.
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRow][this.cellColEnd] == 0) || this.tileMap[this.cellRow][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellColEnd] == 40) {
                    // Straddling case: the step goes ahead when both covered cells are 0, or when
                    // either of them is 40.
                    if (this.offsetY >= 0 | this.player.posY > 160) {
                        if (this.player.posY >= 4 && (this.player.powers[1] != 7 || this.player.posY % 4 != 0)) {
                            this.player.posY -= 4;
                        }
                    } else if (this.player.powers[1] != 7 || this.offsetY % 4 != 0) {
                        this.offsetY += 4;
                    }
                    // Each of the two covered cells is collected on its own, so a step can clear
                    // and score two marks at once.
                    if (this.markMap[this.cellRow][this.cellCol] == 5 || this.markMap[this.cellRow][this.cellColEnd] == 5) {
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                        if (this.markMap[this.cellRow][this.cellColEnd] == 5) {
                            this.markMap[this.cellRow][this.cellColEnd] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                }
                // Remembering the direction lets a projectile fired later go the way the player
                // last moved.
                this.lastDirection = this.player.state;
                break;
            case 2: // down
                // The lookahead row is the one just below the player's 16-pixel body. For example,
                // posY 144 and offsetY 0 give (144 + 16) / 16 = 10.
                this.cellRow = (this.player.posY - this.offsetY + 16) / this.tileSize;
                this.cellCol = (this.player.posX - this.offsetX) / this.tileSize;
                this.cellColEnd = (this.player.posX + 16 - this.offsetX) / this.tileSize;
                // Clamps to the last row so that stepping at the bottom edge never indexes past
                // the map.
                if (this.cellRow > this.mapHeight - 1) {
                    this.cellRow = this.mapHeight - 1;
                }
                if (this.cellCol < 0) {
                    this.cellCol = 0;
                }
                if (this.cellColEnd > this.mapWidth - 1) {
                    this.cellColEnd = this.mapWidth - 1;
                }
                if ((this.player.posX - this.offsetX) % this.tileSize == 0) {
                    if (this.tileMap[this.cellRow][this.cellCol] == 0 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                        // Scrolling stops at offsetY = 320 - mapHeight * tileSize, where the map's
                        // bottom reaches the screen bottom. For example, 30 rows give a limit of
                        // -160, and below that the player itself moves.
                        if (this.offsetY <= 320 - this.mapHeight * this.tileSize | this.player.posY < 160) {
                            // 316 - tileSize (300 with 16-pixel tiles) is the last y from which a
                            // 4-pixel step still keeps the whole body inside a 320-pixel screen.
                            if (this.player.posY <= 316 - this.tileSize && (this.player.powers[1] != 7 || this.player.posY % 4 != 0)) {
                                this.player.posY += 4;
                            }
                        } else if (this.player.powers[1] != 7 || this.offsetY % 4 != 0) {
                            this.offsetY -= 4;
                        }
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRow][this.cellColEnd] == 0) || this.tileMap[this.cellRow][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellColEnd] == 40) {
                    // Same straddling rule as moving up, but it scrolls by lowering offsetY.
                    if (this.offsetY <= 320 - this.mapHeight * this.tileSize | this.player.posY < 160) {
                        if (this.player.posY <= 316 - this.tileSize && (this.player.powers[1] != 7 || this.player.posY % 4 != 0)) {
                            this.player.posY += 4;
                        }
                    } else if (this.player.powers[1] != 7 || this.offsetY % 4 != 0) {
                        this.offsetY -= 4;
                    }
                    if (this.markMap[this.cellRow][this.cellCol] == 5 || this.markMap[this.cellRow][this.cellColEnd] == 5) {
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                        if (this.markMap[this.cellRow][this.cellColEnd] == 5) {
                            this.markMap[this.cellRow][this.cellColEnd] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                }
                this.lastDirection = this.player.state;
                break;
            case 3: // left
                // Horizontal moves use rows: cellRow is the top row and cellRowEnd the row under
                // the body's bottom edge, and cellCol looks 4 pixels to the left.
                this.cellRow = (this.player.posY - this.offsetY) / this.tileSize;
                this.cellRowEnd = (this.player.posY + 16 - this.offsetY) / this.tileSize;
                this.cellCol = (this.player.posX - 4 - this.offsetX) / this.tileSize;
                if (this.cellCol < 0) {
                    this.cellCol = 0;
                }
                if (this.cellRow < 0) {
                    this.cellRow = 0;
                }
                if (this.cellRowEnd > this.mapHeight - 1) {
                    this.cellRowEnd = this.mapHeight - 1;
                }
                // The alignment test is on y here, because a sideways move straddles rows rather
                // than columns.
                if ((this.player.posY - this.offsetY) % this.tileSize == 0) {
                    if (this.tileMap[this.cellRow][this.cellCol] == 0 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                        // Same scroll rule as vertical moves: the screen midline is x = 120, and
                        // offsetX >= 0 means the map's left edge is showing.
                        if (this.offsetX >= 0 | this.player.posX > 120) {
                            if (this.player.posX >= 4 && (this.player.powers[1] != 7 || this.player.posX % 4 != 0)) {
                                this.player.posX -= 4;
                            }
                        } else if (this.player.powers[1] != 7 || this.offsetX % 4 != 0) {
                            this.offsetX += 4;
                        }
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRowEnd][this.cellCol] == 0) || this.tileMap[this.cellRowEnd][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                    if (this.offsetX >= 0 | this.player.posX > 120) {
                        if (this.player.posX >= 4 && (this.player.powers[1] != 7 || this.player.posX % 4 != 0)) {
                            this.player.posX -= 4;
                        }
                    } else if (this.player.powers[1] != 7 || this.offsetX % 4 != 0) {
                        this.offsetX += 4;
                    }
                    // Enters when either covered cell holds a mark, but only the mark in
                    // cellRowEnd is cleared and scored here.
                    if (this.markMap[this.cellRow][this.cellCol] == 5 || this.markMap[this.cellRowEnd][this.cellCol] == 5) {
                        if (this.markMap[this.cellRowEnd][this.cellCol] == 5) {
                            this.markMap[this.cellRowEnd][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                }
                // The facing used by the next projectile launch.
                this.lastDirection = this.player.state;
                break;
            case 4: // right
                this.cellRow = (this.player.posY - this.offsetY) / this.tileSize;
                this.cellRowEnd = (this.player.posY + 16 - this.offsetY) / this.tileSize;
                // The lookahead column is the one just right of the body. For example, posX 96 and
                // offsetX -16 give (96 + 16 + 16) / 16 = 8.
                this.cellCol = (this.player.posX + 16 - this.offsetX) / this.tileSize;
                if (this.cellRow < 0) {
                    this.cellRow = 0;
                }
                if (this.cellRowEnd > this.mapHeight - 1) {
                    this.cellRowEnd = this.mapHeight - 1;
                }
                // The column is clamped against mapWidth, the horizontal size used by the right
                // scroll limit.
                if (this.cellCol > this.mapWidth - 1) {
                    this.cellCol = this.mapWidth - 1;
                }
                if ((this.player.posY - this.offsetY) % this.tileSize == 0) {
                    if (this.tileMap[this.cellRow][this.cellCol] == 0 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                        // Scrolling stops at offsetX = 240 - mapWidth * tileSize. After that the
                        // player walks toward the right edge, capped at x = 236 - tileSize.
                        if (this.offsetX <= 240 - this.mapWidth * this.tileSize | this.player.posX < 120) {
                            if (this.player.posX <= 236 - this.tileSize && (this.player.powers[1] != 7 || this.player.posX % 4 != 0)) {
                                this.player.posX += 4;
                            }
                        } else if (this.player.powers[1] != 7 || this.offsetX % 4 != 0) {
                            this.offsetX -= 4;
                        }
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRowEnd][this.cellCol] == 0) || this.tileMap[this.cellRowEnd][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                    if (this.offsetX <= 240 - this.mapWidth * this.tileSize | this.player.posX < 120) {
                        if (this.player.posX <= 236 - this.tileSize && (this.player.powers[1] != 7 || this.player.posX % 4 != 0)) {
                            this.player.posX += 4;
                        }
                    } else if (this.player.powers[1] != 7 || this.offsetX % 4 != 0) {
                        this.offsetX -= 4;
                    }
                    if (this.markMap[this.cellRow][this.cellCol] == 5 || this.markMap[this.cellRowEnd][this.cellCol] == 5) {
                        if (this.markMap[this.cellRowEnd][this.cellCol] == 5) {
                            this.markMap[this.cellRowEnd][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.marksLeft > 0) {
                                this.marksLeft -= 1;
                                if (this.stage == 9) {
                                    this.bonusMarks += 1;
                                }
                            }
                        }
                    }
                }
                this.lastDirection = this.player.state;
                break;
        }
        // fired projectile
        if (this.player.powers[0] == 2) {
            // This whole block runs only while main slot powers[0] holds power 2. player.shotReady
            // true means no shot is in flight and one may start this frame.
            if (this.player.shotReady) {
                // Launching anchors the shot at the player's screen position plus 4 in shotX
                // and shotY. shotDX and shotDY then hold the shot's x and y travel from that
                // anchor.
                this.player.shotReady = false;
                this.player.shotX = this.player.posX + 4;
                this.player.shotY = this.player.posY + 4;
                this.player.shotDirection = this.lastDirection;
                this.player.shotDX = 0;
                this.player.shotDY = 0;
            } else {
                // In flight, the shot moves 8 pixels per frame along the facing saved at launch,
                // and the cell it enters is looked up.
                switch (this.player.shotDirection) {
                    // Facing 0 means no direction was recorded before launch, so the shot ends at
                    // once and a new launch can happen next frame.
                    case 0:
                        this.player.shotDX = 0;
                        this.player.shotDY = 0;
                        this.player.shotReady = true;
                        break;
                    case 1: // up
                        this.player.shotDY -= 8;
                        // The map position is folded with Math.abs before dividing, so a slightly
                        // negative position maps to a small positive row instead of a negative
                        // index.
                        this.cellRow = Math.abs(this.player.shotY + this.player.shotDY - 4 - this.offsetY) / this.tileSize;
                        this.cellCol = Math.abs(this.player.shotX + this.player.shotDX - 4 - this.offsetX) / this.tileSize;
                        break;
                    case 2: // down
                        this.player.shotDY += 8;
                        this.cellRow = Math.abs(this.player.shotY + this.player.shotDY + 4 - this.offsetY) / this.tileSize;
                        this.cellCol = Math.abs(this.player.shotX + this.player.shotDX - 4 - this.offsetX) / this.tileSize;
                        break;
                    case 3: // left
                        this.player.shotDX -= 8;
                        this.cellRow = Math.abs(this.player.shotY + this.player.shotDY - 4 - this.offsetY) / this.tileSize;
                        this.cellCol = Math.abs(this.player.shotX + this.player.shotDX - 4 - this.offsetX) / this.tileSize;
                        break;
                    case 4: // right
                        this.player.shotDX += 8;
                        this.cellRow = Math.abs(this.player.shotY + this.player.shotDY - 4 - this.offsetY) / this.tileSize;
                        // Right shots look at x + 8, the leading edge of the shot, so they stop
                        // before entering a 42 tile.
                        this.cellCol = Math.abs(this.player.shotX + this.player.shotDX + 8 - this.offsetX) / this.tileSize;
                        break;
                }
                // Clamps both indexes into the tileMap bounds before the wall test below reads the
                // array.
                if (this.cellRow < 0) {
                    this.cellRow = 0;
                } else if (this.cellRow > this.mapHeight - 1) {
                    this.cellRow = this.mapHeight - 1;
                }
                if (this.cellCol > this.mapWidth - 1) {
                    this.cellCol = this.mapWidth - 1;
                } else if (this.cellCol < 0) {
                    this.cellCol = 0;
                }
                // out of range or hit a wall tile
                if (this.player.shotDY < -this.player.shotRange || this.player.shotDY > this.player.shotRange || this.player.shotDX < -this.player.shotRange || this.player.shotDX > this.player.shotRange || this.tileMap[this.cellRow][this.cellCol] == 42) {
                    // The shot ends once its travel passes shotRange in any direction or its cell
                    // is a 42 tile. For example, with shotRange 40 it ends on the sixth frame,
                    // when travel reaches 48.
                    this.player.shotReady = true;
                }
            }
        }
        // enemy collisions
        for (int idx = 0; idx < this.enemyCount; idx++) {
            // Inactive enemies are skipped entirely, including their shots.
            if (this.enemies[idx].active) {
                // Kinds 6 and 7 are larger bodies with their own hit sizes. All other kinds use a
                // 16-pixel box anchored at x, y in map coordinates.
                if (this.enemies[idx].kind != 6 && this.enemies[idx].kind != 7) {
                    // ax and ay are the distances between centres in map space, with the player's
                    // screen position converted by subtracting the offsets. For example, player
                    // map x 40 and enemy x 50 give |48 - 58| = 10, which is less than 16, so
                    // the boxes overlap on that axis.
                    int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].x + this.tileSize / 2)));
                    int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].y + this.tileSize / 2)));
                    if (ax < this.tileSize && ay < this.tileSize) {
                        // With no main power, touching any of these enemies hurts the player.
                        if (this.player.powers[0] != 1 && this.player.powers[0] != 2) {
                            // The hit applies only when neither hitEffect nor poweredHitEffect is set, so one
                            // contact that lasts many frames costs a single life.
                            if (!this.hitEffect && !this.poweredHitEffect) {
                                if (this.player.lives > 0) {
                                    this.player.lives--;
                                }
                                if (!this.hitEffect) {
                                    this.hitFrames = 0;
                                }
                                this.hitEffect = true;
                            }
                        } else if (this.player.powers[0] == 1) {
                            // Power 1 protects against every kind except 2, 4 and 5. Those still
                            // hurt, and they set poweredHitEffect instead of hitEffect.
                            if (this.enemies[idx].kind == 2 || this.enemies[idx].kind == 4 || this.enemies[idx].kind == 5) {
                                if (!this.hitEffect && !this.poweredHitEffect) {
                                    if (this.player.lives > 0) {
                                        this.player.lives--;
                                    }
                                    if (!this.poweredHitEffect) {
                                        this.hitFrames = 0;
                                    }
                                    this.poweredHitEffect = true;
                                }
                            } else {
                                // Defeat: the enemy is deactivated, marked shotReady, its phase is
                                // loaded from its own cooldown, and its points are added to
                                // score.
                                this.enemies[idx].active = false;
                                this.enemies[idx].shotReady = true;
                                this.enemies[idx].phase = this.enemies[idx].cooldown;
                                this.score += this.enemies[idx].points;
                            }
                        } else if (this.player.powers[0] == 2) {
                            // Power 2 defeats any of these kinds on body contact.
                            this.enemies[idx].active = false;
                            this.enemies[idx].shotReady = true;
                            this.enemies[idx].phase = this.enemies[idx].cooldown;
                            this.score += this.enemies[idx].points;
                        }
                    }
                    // Kinds 3 and 5 own a single shot at shotX + shotDX, shotY + shotDY. It
                    // is tested with a 10-pixel reach around the shot point plus 4.
                    if (this.enemies[idx].kind == 3 || this.enemies[idx].kind == 5) {
                        // Holding secondary item 5 makes the player immune to these shots.
                        if (this.player.powers[1] != 5) {
                            ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].shotX + this.enemies[idx].shotDX + 4)));
                            ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].shotY + this.enemies[idx].shotDY + 4)));
                            if (ax < 10 && ay < 10) {
                                if (!this.hitEffect && !this.poweredHitEffect) {
                                    if (this.player.lives > 0) {
                                        this.player.lives--;
                                    }
                                    if (!this.poweredHitEffect) {
                                        this.hitFrames = 0;
                                    }
                                    if (this.player.powers[0] != 1 && this.player.powers[0] != 2) {
                                        this.hitEffect = true;
                                    } else {
                                        this.poweredHitEffect = true;
                                    }
                                    // A hit sets shotReady on the shooting enemy. Hits while hitEffect
                                    // or poweredHitEffect is already set change nothing.
                                    this.enemies[idx].shotReady = true;
                                }
                            }
                        }
                    }
                    // The player's projectile, while in flight, defeats a regular enemy whose
                    // centre is within 10 pixels of the shot point.
                    if (this.player.powers[0] == 2) {
                        if (!this.player.shotReady) {
                            ax = Math.abs((Math.abs(this.enemies[idx].x + this.tileSize / 2) - Math.abs(this.player.shotX + this.player.shotDX - this.offsetX + 4)));
                            ay = Math.abs((Math.abs(this.enemies[idx].y + this.tileSize / 2) - Math.abs(this.player.shotY + this.player.shotDY - this.offsetY + 4)));
                            if (ax < 10 && ay < 10) {
                                this.enemies[idx].active = false;
                                this.enemies[idx].shotReady = true;
                                this.enemies[idx].phase = this.enemies[idx].cooldown;
                                this.score += this.enemies[idx].points;
                            }
                        }
                    }
                } else {
                    // Kind 6 is a 32-pixel body centred at start + 16. Contact closer than 24
                    // pixels on both axes always deactivates it, whether or not the player takes
                    // damage.
                    if (this.enemies[idx].kind == 6) {
                        int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].x + 16)));
                        int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].y + 16)));
                        if (ax < 24 && ay < 24) {
                            this.enemies[idx].active = false;
                            this.enemies[idx].phase = this.enemies[idx].cooldown;
                            // The non-short-circuit & gives the same result as && here, because
                            // both operands are plain field reads.
                            if (!this.hitEffect & !this.poweredHitEffect) {
                                if (this.player.lives > 0) {
                                    this.player.lives--;
                                }
                                if (!this.poweredHitEffect) {
                                    this.hitFrames = 0;
                                }
                                if (this.player.powers[0] != 1 && this.player.powers[0] != 2) {
                                    this.hitEffect = true;
                                } else {
                                    this.poweredHitEffect = true;
                                }
                            }
                        }
                    } else {
                        // Kind 7 is a 48-pixel body centred at start + 24. Contact within 32
                        // pixels damages the player, and the body itself is never deactivated by
                        // touch.
                        if (this.enemies[idx].kind == 7) {
                            int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].x + 24)));
                            int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].y + 24)));
                            if (ax < 32 && ay < 32) {
                                if (!this.hitEffect && !this.poweredHitEffect) {
                                    if (this.player.lives > 0) {
                                        this.player.lives--;
                                    }
                                    if (!this.poweredHitEffect) {
                                        this.hitFrames = 0;
                                    }
                                    if (this.player.powers[0] != 1 && this.player.powers[0] != 2) {
                                        this.hitEffect = true;
                                    } else {
                                        this.poweredHitEffect = true;
                                    }
                                }
                            }
                            // Kind 7 has six shots. Their x and y are stored interleaved in shotOffsets
                            // and shotOrigins at even and odd indexes, so s steps by 2 and s / 2 picks
                            // the matching shotFlying flag.
                            for (int s = 0; s < 12; s += 2) {
                                if (this.enemies[idx].shotFlying[s / 2] && this.player.powers[1] != 5) {
                                    ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].shotOffsets[s] + this.enemies[idx].shotOrigins[s] + 4)));
                                    ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].shotOffsets[s + 1] + this.enemies[idx].shotOrigins[s + 1] + 4)));
                                    // Each live shot hits the player within 12 pixels of its point
                                    // plus 4, and secondary item 5 again makes the player immune.
                                    if (ax < 12 && ay < 12) {
                                        if (!this.hitEffect && !this.poweredHitEffect) {
                                            if (this.player.lives > 0) {
                                                this.player.lives--;
                                            }
                                            if (!this.poweredHitEffect) {
                                                this.hitFrames = 0;
                                            }
                                            if (this.player.powers[0] != 1 && this.player.powers[0] != 2) {
                                                this.hitEffect = true;
                                            } else {
                                                this.poweredHitEffect = true;
                                            }
                                            this.enemies[idx].shotReady = true;
                                        }
                                    }
                                }
                            }
                            // Only the projectile can hurt kind 7. It is not removed on contact,
                            // so every frame of overlap within 28 pixels subtracts another 5 from
                            // the enemy's hp.
                            if (this.player.powers[0] == 2) {
                                if (!this.player.shotReady) {
                                    ax = Math.abs((Math.abs(this.enemies[idx].x + 24) - Math.abs(this.player.shotX + this.player.shotDX - this.offsetX + 4)));
                                    ay = Math.abs((Math.abs(this.enemies[idx].y + 24) - Math.abs(this.player.shotY + this.player.shotDY - this.offsetY + 4)));
                                    if (ax < 28 && ay < 28) {
                                        this.enemies[idx].hp -= 5;
                                        this.bossBlink = 5;
                                        // Once enough hits bring the hp to zero or below,
                                        // bossDefeated is raised; updateGame never clears it.
                                        if (this.enemies[idx].hp <= 0) {
                                            this.bossDefeated = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // item pickups
        for (int idx = 0; idx < this.itemCount; idx++) {
            // An item takes part only while visible is true. Picking it up clears the flag, so it
            // is not taken twice.
            if (this.items[idx].visible) {
                int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.items[idx].x + this.tileSize / 2)));
                int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.items[idx].y + this.tileSize / 2)));
                // Near-overlap on both axes, within one tile, is needed before any item logic
                // runs, including the cooldown reset and reroll at the end.
                if (ax < this.tileSize && ay < this.tileSize) {
                    // Types other than 6 and 9 are taken only when the player stands exactly on
                    // the item's cell.
                    if (this.items[idx].type != 6 && this.items[idx].type != 9) {
                        if (this.player.posX - this.offsetX == this.items[idx].x && this.player.posY - this.offsetY == this.items[idx].y) {
                            // Types 1 and 2 go into the main slot powers[0], with the item's
                            // spawnDelay copied into powerTimers[0].
                            if (this.items[idx].type == 1 || this.items[idx].type == 2) {
                                this.player.powers[0] = this.items[idx].type;
                                this.items[idx].visible = false;
                                this.player.powerTimers[0] = this.items[idx].spawnDelay;
                                if (this.items[idx].type == 1) {
                                    // A type 1 pickup moves to screen state 160 and loads eight
                                    // cg1 images.
                                    this.screenState = 160;
                                    this.cg1Images = new Image[8];
                                    for (int i1 = 0; i1 < this.cg1Images.length; i1++) {
                                        this.cg1Images[i1] = this.commonLoader.loadImage("cg1_" + (i1 + 1) + ".png");
                                    }
                                } else if (this.items[idx].type == 2) {
                                    // A type 2 pickup moves to screen state 170 and loads three
                                    // cg1 and three cg2 images.
                                    this.screenState = 170;
                                    this.cg2Images = new Image[3];
                                    this.cg1Images = new Image[3];
                                    for (int i1 = 0; i1 < 3; i1++) {
                                        this.cg1Images[i1] = this.commonLoader.loadImage("cg1_" + (i1 + 1) + ".png");
                                        this.cg2Images[i1] = this.commonLoader.loadImage("cg2_" + (i1 + 1) + ".png");
                                    }
                                }
                                // Snapshots position, both slots, both powerTimers values and
                                // player.lives into the saved fields after the slot change, so the
                                // snapshot already includes the new power.
                                this.savedX = this.player.posX;
                                this.savedY = this.player.posY;
                                this.savedPowers[0] = this.player.powers[0];
                                this.savedPowers[1] = this.player.powers[1];
                                this.savedPowerTimers[0] = this.player.powerTimers[0];
                                this.savedPowerTimers[1] = this.player.powerTimers[1];
                                this.savedLives = this.player.lives;
                                this.barWidth = 60;
                            } else {
                                // Every other type in this branch replaces the secondary slot
                                // powers[1] and its powerTimers[1].
                                this.player.powers[1] = this.items[idx].type;
                                this.items[idx].visible = false;
                                this.player.powerTimers[1] = this.items[idx].spawnDelay;
                            }
                        }
                    } else {
                        // Reached only for types 6 and 9. With power 1 held, either is put in the
                        // secondary slot on near-overlap alone, without exact alignment.
                        if (this.player.powers[0] == 1 && this.items[idx].type != 1 && this.items[idx].type != 2) {
                            this.player.powers[1] = this.items[idx].type;
                            this.items[idx].visible = false;
                            this.player.powerTimers[1] = this.items[idx].spawnDelay;
                        } else {
                            // Without power 1, type 6 needs exact alignment and then fills the
                            // secondary slot.
                            if (this.items[idx].type == 6) {
                                if (this.player.posX - this.offsetX == this.items[idx].x && this.player.posY - this.offsetY == this.items[idx].y) {
                                    this.player.powers[1] = this.items[idx].type;
                                    this.items[idx].visible = false;
                                    this.player.powerTimers[1] = this.items[idx].spawnDelay;
                                }
                            } else {
                                if (this.items[idx].type == 9) {
                                    if (this.player.posX - this.offsetX == this.items[idx].x && this.player.posY - this.offsetY == this.items[idx].y) {
                                        // Type 9 acts only if the player holds power 1 or 2, or
                                        // secondary item 3 or 5. Otherwise the item stays and is
                                        // rerolled below.
                                        if (this.player.powers[0] == 1 | this.player.powers[0] == 2 | this.player.powers[1] == 3 | this.player.powers[1] == 5) {
                                            // When a main power is held, both slots are emptied
                                            // and the screen switches to state 200, after the two
                                            // cgover images load.
                                            if (this.player.powers[0] != 0) {
                                                this.player.powers[0] = 0;
                                                this.player.powers[1] = 0;
                                                this.screenState = 200;
                                                this.cgOverImages = new Image[2];
                                                try {
                                                    for (int i1 = 0; i1 < this.cgOverImages.length; i1++) {
                                                        this.cgOverImages[i1] = this.commonLoader.loadImage("cgover1_" + (i1 + 1) + ".png");
                                                    }
                                                } catch (Exception e) {
                                                    System.out.println("load cgvoer");
                                                }
                                                this.savedX = this.player.posX;
                                                this.savedY = this.player.posY;
                                                // Both slots were zeroed just above, so savedPowers
                                                // receives zeros here, and savedPowerTimers is zeroed to
                                                // match.
                                                this.savedPowers[0] = this.player.powers[0];
                                                this.savedPowers[1] = this.player.powers[1];
                                                this.savedPowerTimers[0] = 0;
                                                this.savedPowerTimers[1] = 0;
                                                this.savedLives = this.player.lives;
                                            }
                                            // Whichever case applied, the secondary slot is
                                            // emptied and the type 9 item is used up.
                                            this.player.powers[1] = 0;
                                            this.items[idx].visible = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // clears all regular enemies
                    if (this.player.powers[1] == 4) {
                        // Secondary item 4 acts as soon as it is held: every active enemy except
                        // kind 6 is defeated and scored, including kind 7. The slot is then
                        // emptied so this happens once.
                        for (int k = 0; k < this.enemyCount; k++) {
                            if (this.enemies[k].active && this.enemies[k].kind != 6) {
                                this.enemies[k].active = false;
                                this.enemies[k].shotReady = true;
                                this.enemies[k].phase = this.enemies[k].cooldown;
                                this.score += this.enemies[k].points;
                            }
                        }
                        this.player.powers[1] = 0;
                    }
                    // Runs on every frame of overlap, whether or not the item was taken.
                    this.items[idx].cooldown = this.items[idx].maxCooldown;
                    // Types above 2 are rerolled on each overlap frame, so standing near one can
                    // change what it offers.
                    if (this.items[idx].type > 2) {
                        this.items[idx].randomizeType(this.stage);
                    }
                }
            }
        }
        // moveFrames is a short, so a long run of moving frames wraps it around to negative
        // values.
        if (this.moving) {
            this.moveFrames++;
        }
    }

    /*
     * Moves every enemy one step per frame and drives their shots, reading the tile grid and writing
     * into a marker grid. updateEnemies walks the first enemyCount enemies. Most kinds step 2 pixels
     * in their state direction when the tiles they would enter allow it, and turnEnemyRandomly or
     * turnEnemy picks their next direction. Kind 6 steps towards the player, and kind 7 patrols while
     * cycling ten shots in two volleys of five. The cellRow, cellCol, cellRowEnd and cellColEnd fields
     * are scratch values, overwritten for each enemy and shot.
     */
    // Per-frame enemy updates.
    // Directions: 1 = up, 2 = down, 3 = left, 4 = right.
    /**
     * Must be called once per frame. It holds all per-frame enemy logic: grid-checked walking for
     * ordinary kinds, chasing for kind 6, patrolling and shot volleys for kind 7.
     */
    private void updateEnemies() {
        // The zero check keeps bossBlink from going negative.
        if (bossBlink != 0) {
            bossBlink--;
        }

        for (int ei = 0; ei < enemyCount; ei++) {
            // Every kind except 6 and 7 walks by tile collision and may carry the single-shot
            // logic below.
            if (enemies[ei].kind != 6 && enemies[ei].kind != 7) {
                // Set when the probed cell or cells ahead are not enterable; the position is then
                // left unchanged, and turnEnemy is called after the switch.
                boolean colliding = false;

                // Pick a new direction whenever the enemy sits exactly on a tile.
                if (enemies[ei].x % tileSize == 0 && enemies[ei].y % tileSize == 0) {
                    // The call comes before the step, so the switch below moves in whatever
                    // direction turnEnemyRandomly leaves in state.
                    turnEnemyRandomly(ei);
                }

                // While player.powers[1] equals 3, these enemies do not walk or mark cells, but
                // their shots still advance below.
                if (player.powers[1] != 3) {
                    switch (enemies[ei].state) {
                        case 1:
                            // Up probe: the row two pixels above the top edge, plus the columns
                            // under the left edge and 16 pixels to the right. Example: x=40,
                            // y=32 gives cellRow=30/16=1, cellCol=2, cellColEnd=56/16=3.
                            cellRow = (enemies[ei].y - 2) / tileSize;
                            cellCol = (enemies[ei].x) / tileSize;
                            cellColEnd = (enemies[ei].x + 16) / tileSize;

                            // Java integer division truncates toward zero, so the raw index is
                            // only negative when y is below -14; these checks keep it inside
                            // the array.
                            if (cellRow < 0) {
                                cellRow = 0;
                            }
                            if (cellCol < 0) {
                                cellCol = 0;
                            }
                            if (cellColEnd > mapWidth - 1) {
                                cellColEnd = mapWidth - 1;
                            }

                            // When x is a multiple of 16 the enemy covers one column only;
                            // x+16 would name the next column, so only cellCol is tested.
                            if (enemies[ei].x % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    enemies[ei].y -= 2;
                                    // Only active enemies of kinds 1, 3, 4 and 5 leave marks, and
                                    // nothing is marked on stage 21.
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellRow + 1 is the row the enemy occupies before this
                                        // step. For y=32 the probe row is 1 and the marked
                                        // row is 2.
                                        if (markMap[cellRow + 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow + 1][cellCol] = 5;
                                            marksLeft++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // Spanning two columns, the step goes ahead when both cells are 0,
                                // or when either cell is 40 whatever the other holds.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRow][cellColEnd] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRow][cellColEnd] == 40) {
                                    enemies[ei].y -= 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // Both columns the enemy spans get marked, and each newly
                                        // marked cell adds one to marksLeft.
                                        if (markMap[cellRow + 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow + 1][cellCol] = 5;
                                            marksLeft++;
                                        }
                                        if (markMap[cellRow + 1][cellColEnd] == 0 && stage != 21) {
                                            markMap[cellRow + 1][cellColEnd] = 5;
                                            marksLeft++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            }
                            break;

                        case 2:
                            // Down probe: y+16 is the row just below the bottom edge. For
                            // y=32 that is 48/16=3, while the enemy sits in row 2.
                            cellRow = (enemies[ei].y + 16) / tileSize;
                            cellCol = (enemies[ei].x) / tileSize;
                            cellColEnd = (enemies[ei].x + 16) / tileSize;

                            if (cellRow > mapHeight - 1) {
                                cellRow = mapHeight - 1;
                            }
                            if (cellCol < 0) {
                                cellCol = 0;
                            }
                            if (cellColEnd > mapWidth - 1) {
                                cellColEnd = mapWidth - 1;
                            }

                            // As in the up case, an x-aligned enemy is tested against one column
                            // only.
                            if (enemies[ei].x % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    enemies[ei].y += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellRow - 1 is the row directly above the probe, the one
                                        // the enemy occupies before the step.
                                        if (markMap[cellRow - 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow - 1][cellCol] = 5;
                                            marksLeft++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // The same passability rule as upward: both cells 0, or either one
                                // 40.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRow][cellColEnd] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRow][cellColEnd] == 40) {
                                    enemies[ei].y += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        if (markMap[cellRow - 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow - 1][cellCol] = 5;
                                            marksLeft++;
                                        }
                                        if (markMap[cellRow - 1][cellColEnd] == 0 && stage != 21) {
                                            markMap[cellRow - 1][cellColEnd] = 5;
                                            marksLeft++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            }
                            break;

                        case 3:
                            // Left probe: the rows under the top edge and 16 pixels below, and the
                            // column two pixels left of the left edge.
                            cellRow = enemies[ei].y / tileSize;
                            cellRowEnd = (enemies[ei].y + 16) / tileSize;
                            cellCol = (enemies[ei].x - 2) / tileSize;

                            if (cellCol < 0) {
                                cellCol = 0;
                            }
                            if (cellRow < 0) {
                                cellRow = 0;
                            }
                            if (cellRowEnd > mapHeight - 1) {
                                cellRowEnd = mapHeight - 1;
                            }

                            // A y-aligned enemy covers one row, so only cellRow is tested.
                            if (enemies[ei].y % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    // Here the mark is written before the x step, but both use
                                    // indices computed before moving, so the order does not change
                                    // the result.
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellCol + 1 is the column the enemy occupies before
                                        // stepping left.
                                        if (markMap[cellRow][cellCol + 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol + 1] = 5;
                                            marksLeft++;
                                        }
                                    }
                                    enemies[ei].x -= 2;
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // Spanning two rows: both cells 0, or either one 40, lets the step
                                // happen.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRowEnd][cellCol] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRowEnd][cellCol] == 40) {
                                    enemies[ei].x -= 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        if (markMap[cellRow][cellCol + 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol + 1] = 5;
                                            marksLeft++;
                                        }
                                        if (markMap[cellRowEnd][cellCol + 1] == 0 && stage != 21) {
                                            markMap[cellRowEnd][cellCol + 1] = 5;
                                            marksLeft++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            }
                            break;

                        case 4:
                            cellRow = enemies[ei].y / tileSize;
                            cellRowEnd = (enemies[ei].y + 16) / tileSize;
                            // Right probe: the column 16 pixels right of the left edge, the first
                            // column past the enemy's right edge.
                            cellCol = (enemies[ei].x + 16) / tileSize;

                            if (cellRow < 0) {
                                cellRow = 0;
                            }
                            if (cellRowEnd > mapHeight - 1) {
                                cellRowEnd = mapHeight - 1;
                            }
                            if (cellCol > mapWidth - 1) {
                                cellCol = mapWidth - 1;
                            }

                            if (enemies[ei].y % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    enemies[ei].x += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellCol - 1 is the column the enemy occupies before
                                        // stepping right.
                                        if (markMap[cellRow][cellCol - 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol - 1] = 5;
                                            marksLeft++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // The same two-cell rule as the other directions.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRowEnd][cellCol] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRowEnd][cellCol] == 40) {
                                    enemies[ei].x += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        if (markMap[cellRow][cellCol - 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol - 1] = 5;
                                            marksLeft++;
                                        }
                                        if (markMap[cellRowEnd][cellCol - 1] == 0 && stage != 21) {
                                            markMap[cellRowEnd][cellCol - 1] = 5;
                                            marksLeft++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }

                // A blocked step hands the current direction and the enemy's index to turnEnemy.
                if (colliding && enemies[ei].kind != 6) {
                    turnEnemy(enemies[ei].state, ei);
                }

                // Kinds 3 and 5 fire a shot that flies until it leaves its range or hits a wall.
                if ((enemies[ei].kind == 3 || enemies[ei].kind == 5) && enemies[ei].active) {
                    // shotReady true means no shot is in flight. The shot launches 4 pixels in from
                    // the enemy's corner and stores the facing in shotDirection, so it keeps its course
                    // even if the enemy turns. shotDX and shotDY then hold its offset from the
                    // launch point.
                    if (enemies[ei].shotReady) {
                        enemies[ei].shotReady = false;
                        enemies[ei].shotX = enemies[ei].x + 4;
                        enemies[ei].shotY = enemies[ei].y + 4;
                        enemies[ei].shotDirection = enemies[ei].state;
                        enemies[ei].shotDX = 0;
                        enemies[ei].shotDY = 0;
                    } else {
                        // The shot moves 8 pixels per frame along shotDirection. Its probe cell is the
                        // launch point plus the offset, shifted by 4 or 8 pixels depending on
                        // direction. Example: shotY=36, one upward move makes shotDY=-8, so
                        // cellRow=|36-8-4|/16=1.
                        switch (enemies[ei].shotDirection) {
                            case 1:
                                enemies[ei].shotDY -= 8;
                                cellRow = Math.abs(enemies[ei].shotY + enemies[ei].shotDY - 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].shotX + enemies[ei].shotDX - 4) / tileSize;
                                break;
                            case 2:
                                enemies[ei].shotDY += 8;
                                cellRow = Math.abs(enemies[ei].shotY + enemies[ei].shotDY + 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].shotX + enemies[ei].shotDX - 4) / tileSize;
                                break;
                            case 3:
                                enemies[ei].shotDX -= 8;
                                cellRow = Math.abs(enemies[ei].shotY + enemies[ei].shotDY - 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].shotX + enemies[ei].shotDX - 4) / tileSize;
                                break;
                            case 4:
                                enemies[ei].shotDX += 8;
                                cellRow = Math.abs(enemies[ei].shotY + enemies[ei].shotDY - 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].shotX + enemies[ei].shotDX + 8) / tileSize;
                                break;
                            default:
                                break;
                        }

                        // Keeps the probe inside tileMap before it is read.
                        if (cellRow < 0) {
                            cellRow = 0;
                        } else if (cellRow > mapHeight - 1) {
                            cellRow = mapHeight - 1;
                        }
                        if (cellCol > mapWidth - 1) {
                            cellCol = mapWidth - 1;
                        } else if (cellCol < 0) {
                            cellCol = 0;
                        }

                        // range bounds the offset on both axes. With range 64 an upward shot stops
                        // once shotDY reaches -72, on its ninth move, unless a 42 tile stops it
                        // first. Setting shotReady relaunches it from the enemy's current position
                        // on the next frame.
                        if (enemies[ei].shotDY < -enemies[ei].range || enemies[ei].shotDY > enemies[ei].range
                                || enemies[ei].shotDX < -enemies[ei].range || enemies[ei].shotDX > enemies[ei].range
                                || tileMap[cellRow][cellCol] == 42) {
                            enemies[ei].shotReady = true;
                        }
                    }
                }
            } else if (enemies[ei].kind == 6 && enemies[ei].active) {
                // Chase the player.
                enemies[ei].chaseX = player.posX - offsetX;
                enemies[ei].chaseY = player.posY - offsetY;

                // Vertical distance is closed first, then horizontal. When both already match,
                // state is kept and the enemy keeps moving that way; tileMap is never consulted
                // for this kind.
                if (enemies[ei].y > enemies[ei].chaseY) {
                    enemies[ei].state = 1;
                } else if (enemies[ei].y < enemies[ei].chaseY) {
                    enemies[ei].state = 2;
                } else if (enemies[ei].x > enemies[ei].chaseX) {
                    enemies[ei].state = 3;
                } else if (enemies[ei].x < enemies[ei].chaseX) {
                    enemies[ei].state = 4;
                }

                switch (enemies[ei].state) {
                    case 1:
                        enemies[ei].y -= 2;
                        break;
                    case 2:
                        enemies[ei].y += 2;
                        break;
                    case 3:
                        enemies[ei].x -= 2;
                        break;
                    case 4:
                        enemies[ei].x += 2;
                        break;
                    default:
                        break;
                }
            } else if (enemies[ei].kind == 7) {
                // Patrol left and right between fixed bounds.
                if (enemies[ei].x <= 112) {
                    // Below x=112 it turns right and above x=496 it turns left; in between the
                    // state is kept, and a state other than 3 or 4 leaves the enemy standing.
                    enemies[ei].state = 4;
                } else if (enemies[ei].x >= 496) {
                    enemies[ei].state = 3;
                }

                switch (enemies[ei].state) {
                    case 3:
                        enemies[ei].x -= 2;
                        break;
                    case 4:
                        enemies[ei].x += 2;
                        break;
                    default:
                        break;
                }

                // Ten shots, each stored as an x/y pair.
                for (int j = 0; j < 20; j += 2) {
                    // For shot k=j/2, shotOrigins[j] and shotOrigins[j+1] hold its x and y, and shotOffsets holds
                    // its total displacement from there, not a per-frame speed. shotWaiting[k]
                    // means waiting: the shot is placed 16 pixels below the enemy's top, at
                    // x+4 when facing left and x+40 otherwise, with its displacement
                    // zeroed.
                    if (enemies[ei].shotWaiting[j / 2]) {
                        enemies[ei].shotWaiting[j / 2] = false;
                        if (3 == enemies[ei].state) {
                            enemies[ei].shotOrigins[j] = enemies[ei].x + 4;
                        } else {
                            enemies[ei].shotOrigins[j] = enemies[ei].x + 40;
                        }
                        enemies[ei].shotOrigins[j + 1] = enemies[ei].y + 16;
                        enemies[ei].shotOffsets[j] = 0;
                        enemies[ei].shotOffsets[j + 1] = 0;
                    } else if (enemies[ei].shotFlying[j / 2]) {
                        System.out.println("ssssssssssssssss");
                        // Each slot has a fixed heading at 4 pixels per frame: shots 0 and 5 go
                        // left and down, 1 and 6 down, 2 and 7 right and down, 3 and 8 left, 4 and
                        // 9 right.
                        switch (j) {
                            default:
                                break;
                            case 8:
                            case 18:
                                enemies[ei].shotOffsets[j] += 4;
                                break;
                            case 6:
                            case 16:
                                enemies[ei].shotOffsets[j] -= 4;
                                break;
                            case 4:
                            case 14:
                                enemies[ei].shotOffsets[j] += 4;
                                enemies[ei].shotOffsets[j + 1] += 4;
                                break;
                            case 2:
                            case 12:
                                enemies[ei].shotOffsets[j + 1] += 4;
                                break;
                            case 0:
                            case 10:
                                enemies[ei].shotOffsets[j] -= 4;
                                enemies[ei].shotOffsets[j + 1] += 4;
                                break;
                        }

                        // Extra probe cells: shots moving left look 4 pixels to the left, shots
                        // moving right look 8 pixels to the right, and diagonal shots also get a
                        // second row.
                        switch (j) {
                            case 6:
                            case 16:
                                cellColEnd = Math.abs(enemies[ei].shotOrigins[j] + enemies[ei].shotOffsets[j] - 4) / tileSize;
                                break;
                            case 8:
                            case 18:
                                cellColEnd = Math.abs(enemies[ei].shotOrigins[j] + enemies[ei].shotOffsets[j] + 8) / tileSize;
                                break;
                            case 4:
                            case 14:
                                cellRowEnd = Math.abs(enemies[ei].shotOrigins[j + 1] + enemies[ei].shotOffsets[j + 1] - 4) / tileSize;
                                cellColEnd = Math.abs(enemies[ei].shotOrigins[j] + enemies[ei].shotOffsets[j] + 8) / tileSize;
                                break;
                            case 0:
                            case 10:
                                cellRowEnd = Math.abs(enemies[ei].shotOrigins[j + 1] + enemies[ei].shotOffsets[j + 1] - 4) / tileSize;
                                cellColEnd = Math.abs(enemies[ei].shotOrigins[j] + enemies[ei].shotOffsets[j] - 4) / tileSize;
                                break;
                            default:
                                break;
                        }

                        // This cell pair is computed for every shot and is used by the
                        // straight-down and diagonal tests below.
                        cellRow = Math.abs(enemies[ei].shotOrigins[j + 1] + enemies[ei].shotOffsets[j + 1] + 4) / tileSize;
                        cellCol = Math.abs(enemies[ei].shotOrigins[j] + enemies[ei].shotOffsets[j] - 4) / tileSize;

                        // Per heading, the end test is as follows. Down shots stop when their y
                        // displacement exceeds range. Horizontal shots stop when the x
                        // displacement leaves -range to range. Diagonal shots stop once the y
                        // displacement reaches range. Any shot also stops on a 42 tile at its
                        // probe cells. Stopping sets shotWaiting so the next frame respawns the
                        // shot at the enemy.
                        switch (j) {
                            case 2:
                            case 12:
                                if (cellRow < 0) {
                                    cellRow = 0;
                                } else if (cellRow > mapHeight - 1) {
                                    cellRow = mapHeight - 1;
                                }
                                if (cellCol > mapWidth - 1) {
                                    cellCol = mapWidth - 1;
                                } else if (cellCol < 0) {
                                    cellCol = 0;
                                }
                                if (enemies[ei].shotOffsets[j + 1] > enemies[ei].range || tileMap[cellRow][cellCol] == 42) {
                                    enemies[ei].shotWaiting[j / 2] = true;
                                    enemies[ei].shotFlying[j / 2] = false;
                                }
                                break;
                            case 6:
                            case 16:
                            case 8:
                            case 18:
                                if (cellRow < 0) {
                                    cellRow = 0;
                                } else if (cellRow > mapHeight - 1) {
                                    cellRow = mapHeight - 1;
                                }
                                if (cellColEnd > mapWidth - 1) {
                                    cellColEnd = mapWidth - 1;
                                } else if (cellColEnd < 0) {
                                    cellColEnd = 0;
                                }
                                if (enemies[ei].shotOffsets[j] > enemies[ei].range
                                        || enemies[ei].shotOffsets[j] < -enemies[ei].range || tileMap[cellRow][cellColEnd] == 42) {
                                    enemies[ei].shotWaiting[j / 2] = true;
                                    enemies[ei].shotFlying[j / 2] = false;
                                }
                                break;
                            default:
                                if (cellRow < 0) {
                                    cellRow = 0;
                                } else if (cellRow > mapHeight - 1) {
                                    cellRow = mapHeight - 1;
                                }
                                if (cellCol > mapWidth - 1) {
                                    cellCol = mapWidth - 1;
                                } else if (cellCol < 0) {
                                    cellCol = 0;
                                }
                                if (cellRowEnd < 0) {
                                    cellRowEnd = 0;
                                } else if (cellRowEnd > mapHeight - 1) {
                                    cellRowEnd = mapHeight - 1;
                                }
                                if (cellColEnd < 0) {
                                    cellColEnd = 0;
                                } else if (cellColEnd > mapWidth - 1) {
                                    cellColEnd = mapWidth - 1;
                                }
                                if (enemies[ei].shotOffsets[j + 1] >= enemies[ei].range || tileMap[cellRow][cellCol] == 42 || tileMap[cellRowEnd][cellColEnd] == 42) {
                                    enemies[ei].shotWaiting[j / 2] = true;
                                    enemies[ei].shotFlying[j / 2] = false;
                                }
                                break;
                        }

                        // Once one volley has travelled far enough, launch the other one.
                        if (enemies[ei].shotOffsets[1] == 40 || enemies[ei].shotOffsets[3] == 40 || enemies[ei].shotOffsets[5] == 40) {
                            enemies[ei].shotFlying[5] = true;
                            enemies[ei].shotFlying[6] = true;
                            enemies[ei].shotFlying[7] = true;
                            enemies[ei].shotFlying[8] = true;
                            enemies[ei].shotFlying[9] = true;
                        } else if (enemies[ei].shotOffsets[11] == 40 || enemies[ei].shotOffsets[13] == 40 || enemies[ei].shotOffsets[15] == 40) {
                            enemies[ei].shotFlying[0] = true;
                            enemies[ei].shotFlying[1] = true;
                            enemies[ei].shotFlying[2] = true;
                            enemies[ei].shotFlying[3] = true;
                            enemies[ei].shotFlying[4] = true;
                        }
                    }
                }
            }
        }
    }

    /*
     * Holds the images, map, menu and score state of a MIDP Canvas, and moves between screens through
     * the numeric screenState field. keyPressed reads the current screenState and either changes
     * screens, moves a cursor or volume, or loads and frees image sets through imageLoader. The menu
     * and mode images are loaded as a screen opens and dropped as it closes, followed by
     * imageLoader.clearCache and System.gc. isBlocked tests map tiles around an enemy and writes its probe
     * indices into shared fields. The two static helpers draw part of an image and build a mirrored
     * copy of an image region, cached by name.
     */
    /**
     * Checks the tiles next to enemy i in the given direction
     * (1 up, 2 down, 3 left, 4 right); true when they are of type 42.
     */
    private boolean isBlocked(int direction, int i) {
        // Stays false for any direction other than 1 to 4 and whenever the probed tiles do not all
        // match.
        boolean blocked = false;

        switch (direction) {
            case 1:
                // Probes 4 pixels above the top edge, e.g. y 32 gives row 28/16 = 1; negative
                // results are clamped to row 0 just below.
                cellRow = (enemies[i].y - 4) / tileSize;
                cellCol = enemies[i].x / tileSize;
                // The far column is taken 16 pixels to the right, so a sprite 16 pixels wide spans
                // col..cellColEnd, e.g. x 40 gives columns 2 and 3.
                cellColEnd = (enemies[i].x + 16) / tileSize;
                if (cellRow < 0)
                    cellRow = 0;
                if (cellCol < 0)
                    cellCol = 0;
                if (cellColEnd > mapWidth - 1)
                    cellColEnd = mapWidth - 1;
                // When x is a multiple of tileSize the body sits in one column, e.g. x
                // 32 checks only column 2, so cellColEnd is ignored.
                if (enemies[i].x % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] == 42)
                        blocked = true;
                    break;
                }
                // A body straddling two columns is blocked only when both tiles ahead match, so a
                // gap on either side lets it pass.
                if (tileMap[cellRow][cellCol] == 42 && tileMap[cellRow][cellColEnd] == 42)
                    blocked = true;
                break;
            case 2:
                // Probes the row just below a 16-pixel body, e.g. y 32 gives row 48/16 = 3.
                cellRow = (enemies[i].y + 16) / tileSize;
                cellCol = enemies[i].x / tileSize;
                cellColEnd = (enemies[i].x + 16) / tileSize;
                if (cellRow > mapHeight - 1)
                    cellRow = mapHeight - 1;
                if (cellCol < 0)
                    cellCol = 0;
                if (cellColEnd > mapWidth - 1)
                    cellColEnd = mapWidth - 1;
                if (enemies[i].x % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] == 42)
                        blocked = true;
                    break;
                }
                if (tileMap[cellRow][cellCol] == 42 && tileMap[cellRow][cellColEnd] == 42)
                    blocked = true;
                break;
            case 3:
                // Horizontal probes swap roles: rows row..cellRowEnd cover the body height, and col is
                // the column being entered.
                cellRow = enemies[i].y / tileSize;
                cellRowEnd = (enemies[i].y + 16) / tileSize;
                // Probes 4 pixels left of the left edge, e.g. x 36 gives column 32/16 = 2.
                cellCol = (enemies[i].x - 4) / tileSize;
                if (cellCol < 0)
                    cellCol = 0;
                if (cellRow < 0)
                    cellRow = 0;
                if (cellRowEnd > mapHeight - 1)
                    cellRowEnd = mapHeight - 1;
                // Same single-tile shortcut as the vertical cases, here for a row-aligned y.
                if (enemies[i].y % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] == 42)
                        blocked = true;
                    break;
                }
                if (tileMap[cellRow][cellCol] == 42 && tileMap[cellRowEnd][cellCol] == 42)
                    blocked = true;
                break;
            case 4:
                cellRow = enemies[i].y / tileSize;
                cellRowEnd = (enemies[i].y + 16) / tileSize;
                // Probes the column at x + 16, just right of a 16-pixel body.
                cellCol = (enemies[i].x + 16) / tileSize;
                if (cellRow < 0)
                    cellRow = 0;
                if (cellRowEnd > mapHeight - 1)
                    cellRowEnd = mapHeight - 1;
                if (cellCol > mapWidth - 1)
                    cellCol = mapWidth - 1;
                if (enemies[i].y % tileSize == 0) {
                    if (tileMap[cellRow][cellCol] == 42)
                        blocked = true;
                    break;
                }
                if (tileMap[cellRow][cellCol] == 42 && tileMap[cellRowEnd][cellCol] == 42)
                    blocked = true;
                break;
            default:
                break;
        }
        return blocked;
    }

    /** Draws the width x height region of img starting at (srcX, srcY) at (x, y). */
    public static void drawClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int width, int height) {
        // The clip limits drawing to the target rectangle, and offsetting the whole image by
        // (srcX, srcY) puts the wanted region inside it.
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        // Resets the clip to a fixed 240 by 320 rectangle so later drawing is not confined to the
        // region just drawn.
        g.setClip(0, 0, 240, 320);
    }

    //大图翻转
    public static Image mirrorImage(Image i, int x, int y, int w, int h, String name) {
        Image ir;
        // A cache hit returns at once without reading i, x, y, w or h, so two different regions
        // must be given different names.
        if ((ir = (Image) imageCache.get("TI" + name)) != null)
            return ir;
        try {
            // One int per pixel, read with scanlength w so pixel (col, row) sits at index row *
            // w + col.
            int[] RGB = new int[w * h];
            i.getRGB(RGB, 0, w, x, y, w, h);

            // Swaps each pixel with its mirror across the row's middle; for w = 5, col runs 0 to
            // 1, swapping 0 with 4 and 1 with 3, and the middle pixel 2 stays.
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w / 2; col++) {
                    int t = RGB[row * w + col];
                    RGB[row * w + col] = RGB[row * w + w - col - 1];
                    RGB[row * w + w - col - 1] = t;
                }
            }
            // Passing true keeps the alpha channel read by getRGB, so transparent pixels stay
            // transparent in the flipped copy.
            ir = Image.createRGBImage(RGB, w, h, true);
            imageCache.put(ir, new StringBuffer("TI").append(name).toString());

            return ir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void keyPressed(int keyCode) {
        // Negative device codes are folded to positive, so the cases below compare absolute values
        // only.
        this.keyCode = Math.abs(keyCode);
        // On screen 30 every key sets keyPending, but only key 6 does anything more.
        if (screenState == PLAYING) {
            keyPending = true;
            if (this.keyCode == 6) {
                menuImages = new Image[7];
                int i = 0;
                try {
                    // The index lives outside the try, so a failing load stops the loop and leaves
                    // the rest of the array null before it is handed to Backdrop.
                    for (; i < menuImages.length; i++)
                        menuImages[i] = imageLoader.loadImage("menu_" + (i + 1) + ".png");
                } catch (Exception e) {
                    System.out.println("load menuImg");
                }
                menu = new Backdrop(this, menuImages);
                // The canvas drops its own reference once Backdrop has the array, before
                // clearing the loader and requesting collection.
                menuImages = null;
                imageLoader.clearCache();
                System.gc();
                menu.buttonY = 70;
                screenState = 140;
                return;
            }
        } else {
            // Any key on screen 230 resets stage to 1, rebuilds the main menu with cursor 142, and
            // restarts the menu music.
            if (screenState == 230) {
                stage = 1;
                menuImages = new Image[7];
                int i = 0;
                try {
                    for (; i < menuImages.length; i++)
                        menuImages[i] = imageLoader.loadImage("menu_" + (i + 1) + ".png");
                } catch (Exception e) {
                    System.out.println("load menuImg");
                }
                menu = new Backdrop(this, menuImages);
                menuImages = null;
                imageLoader.clearCache();
                System.gc();
                menu.buttonY = 142;
                musicPlayer.play("/caidan.mid", musicVolume);
                screenState = 20;
                return;
            }
            // There is no return here, so after leaving screen 220 the same key is also run
            // through the key switch below, with screenState now 80 or still 220.
            if (screenState == 220) {
                if (checkCount == 2) {
                    scoreStore = new ScoreStore(this);
                    // The record object is built, saved and dropped at once, so nothing about it
                    // stays on the canvas.
                    scoreStore.save();
                    scoreStore = null;
                    screenState = 80;
                    stripeHeight = 10;
                    arcExtent = 0;
                    loadingImage = imageLoader.loadImage("baiye.png");
                } else {
                    checkPending = true;
                }
            }
            // Breaking to this label ends the outer switch and skips the hintShown reset at the
            // end of the select branch.
            keys:
            switch (this.keyCode) {
                case 1:
                case Canvas.KEY_NUM2:
                    switch (screenState) {
                        case 20:
                            // On screen 20 up and down only set flags and do not move menu.buttonY
                            // here; the flags are never cleared in this method.
                            if (!upPressed) {
                                upPressed = true;
                                break keys;
                            }
                            break;
                        case 140:
                            // The in-game menu cursor moves in steps of 37 through 70, 107, 144,
                            // 181 and 218, wrapping, e.g. 70 - 37 = 33 < 70 becomes 218.
                            menu.buttonY -= 37;
                            if (menu.buttonY < 70) {
                                menu.buttonY = 218;
                                break keys;
                            }
                            break;
                        case 180:
                            modeCursorY = 98;
                            break keys;
                        case MAP_PREVIEW:
                            // Moving to another line resets hintScroll, so the new line starts
                            // unscrolled.
                            if (hintLine > 0) {
                                hintLine--;
                                hintScroll = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                case Canvas.KEY_NUM8:
                    switch (screenState) {
                        case 20:
                            if (!downPressed) {
                                downPressed = true;
                                break keys;
                            }
                            break;
                        case 140:
                            menu.buttonY += 37;
                            if (menu.buttonY > 218) {
                                menu.buttonY = 70;
                                break keys;
                            }
                            break;
                        case 180:
                            modeCursorY = 143;
                            break keys;
                        case MAP_PREVIEW:
                            if (hintLine < hintText[hintPage].length - 1) {
                                hintLine++;
                                hintScroll = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                case Canvas.KEY_NUM4:
                    switch (screenState) {
                        case 90:
                        case 150:
                            // Volume changes only on screens 90 and 150; on other screens the left
                            // and right keys do nothing.
                            if (musicVolume > 0) {
                                musicVolume -= 10;
                                musicPlayer.setVolume(musicVolume);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                case Canvas.KEY_NUM6:
                    switch (screenState) {
                        case 90:
                        case 150:
                            if (musicVolume < 100) {
                                musicVolume += 10;
                                musicPlayer.setVolume(musicVolume);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                // Keys 5, 6 and KEY_NUM5 select.
                case 5:
                case 6:
                case Canvas.KEY_NUM5:
                    switch (screenState) {
                        case 20:
                            // Main-menu entries sit 18 pixels apart, from 142 to 232; any other
                            // cursor value does nothing.
                            switch (menu.buttonY) {
                                case 142: {
                                    animTimer = 0;
                                    stage = 1;
                                    score = 0;
                                    screenState = 180;
                                    modeImages = new Image[4];
                                    int i = 0;
                                    try {
                                        for (; i < modeImages.length; i++)
                                            modeImages[i] = imageLoader.loadImage("mode_" + (i + 1) + ".png");
                                    } catch (Exception e) {
                                        System.out.println("load modeImg");
                                    }
                                    // The menu and its images are released on entering mode
                                    // selection and rebuilt later by the paths that return to
                                    // screen 20.
                                    menuImages = null;
                                    menu = null;
                                    imageLoader.clearCache();
                                    System.gc();
                                    return;
                                }
                                case 160:
                                    rankImage = imageLoader.loadImage("paiheng.png");
                                    scoreStore = new ScoreStore(this);
                                    // load is called only when the record exists, so an empty
                                    // store is not read.
                                    if (scoreStore.hasRecords())
                                        scoreStore.load();
                                    scoreStore = null;
                                    screenState = 130;
                                    return;
                                case 178:
                                    screenState = 90;
                                    return;
                                case 196:
                                    midlet.showHelp();
                                    musicPlayer.play("/caidan.mid", musicVolume);
                                    return;
                                case 214:
                                    midlet.showAbout();
                                    musicPlayer.play("/caidan.mid", musicVolume);
                                    return;
                                case 232:
                                    musicPlayer.stop();
                                    midlet.quitApp();
                                    break;
                                default:
                                    break;
                            }
                            // Every main-menu result leaves through this label or a return, so
                            // hintShown is not cleared from screen 20.
                            break keys;
                        case 140:
                            switch (menu.buttonY) {
                                case 70:
                                    // Resuming frees the in-game menu and returns to screen 30,
                                    // where key 6 builds it again.
                                    menuImages = null;
                                    menu = null;
                                    imageLoader.clearCache();
                                    System.gc();
                                    screenState = PLAYING;
                                    break;
                                case 107:
                                    animTimer = 0;
                                    // menu is still set here, so the main menu reuses this
                                    // Backdrop with its cursor moved to 142.
                                    menu.buttonY = 142;
                                    screenState = 20;
                                    musicPlayer.play("/caidan.mid", musicVolume);
                                    break;
                                case 144:
                                    screenState = 150;
                                    break;
                                case 181:
                                    midlet.showHelp();
                                    musicPlayer.play("/cj.mid", musicVolume);
                                    break;
                                case 218:
                                    musicPlayer.stop();
                                    midlet.quitApp();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 180:
                            // A modeCursorY other than 98 or 143 keeps the previous gameMode and
                            // stageLives but still starts loading.
                            switch (modeCursorY) {
                                case 98:
                                    gameMode = 1;
                                    stageLives = 5;
                                    break;
                                case 143:
                                    gameMode = 2;
                                    stageLives = 5;
                                    break;
                                default:
                                    break;
                            }
                            stripeHeight = 10;
                            arcExtent = 0;
                            screenState = STAGE_LOADING;
                            loadingImage = imageLoader.loadImage("baiye.png");
                            modeImages = null;
                            imageLoader.clearCache();
                            System.gc();
                            break keys;
                        case MAP_PREVIEW:
                            break;
                        default:
                            return;
                    }
                    // Reached only from screens 140 and 210, so those are the only select paths
                    // that hide the popup.
                    hintShown = false;
                    return;
                case 7:
                    switch (screenState) {
                        // Key 7 on screen 40 rebuilds the main menu the same way as screen 230
                        // does.
                        case 40: {
                            stage = 1;
                            menuImages = new Image[7];
                            int i = 0;
                            try {
                                for (; i < menuImages.length; i++)
                                    menuImages[i] = imageLoader.loadImage("menu_" + (i + 1) + ".png");
                            } catch (Exception e) {
                                System.out.println("load menuImg");
                            }
                            menu = new Backdrop(this, menuImages);
                            menuImages = null;
                            imageLoader.clearCache();
                            System.gc();
                            menu.buttonY = 142;
                            musicPlayer.play("/caidan.mid", musicVolume);
                            screenState = 20;
                            break;
                        }
                        // Leaving screen 90 or 130 drops rankImage, which screen 130 loads, and
                        // clears the loader before returning to the main menu.
                        case 90:
                        case 130:
                            rankImage = null;
                            imageLoader.clearCache();
                            System.gc();
                            screenState = 20;
                            return;
                        case 150:
                            screenState = 140;
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // keyCode is overwritten on every release, but it is reset to 0 only on screen 30.
        this.keyCode = Math.abs(keyCode);
        // Only direction keys clear inputEnabled, so releasing another key on screen 30 leaves inputEnabled
        // and the stored code as they were.
        if (screenState == PLAYING) {
            switch (this.keyCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM8:
                    inputEnabled = false;
                    this.keyCode = 0;
                    break;
                default:
                    break;
            }
        }
    }
}
