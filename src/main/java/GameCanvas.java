/*
 * Sets up a full-screen MIDP canvas that owns nearly all game state as public fields: image sets,
 * tile maps, score and ammo counters, and sprite and animation objects that other classes read and
 * write directly. The constructor plays a menu tune, reads any saved score records, and sets
 * screenState to 10. It then starts a thread that runs this canvas as its Runnable. Everything
 * after construction happens on that thread, starting from state 10.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private Image[] backImages = null;
    private Image backImage = null;
    public Image[] tileImages;
    public Image[] bulletImages;
    public Image[] bossImages;
    public Image[] bulletImages2;
    public Image[] itemImages;
    public Image[] bannerFrames;
    public Image titleImage;
    public Image logoImage;
    public Image[] bossImages2;
    public Image[] cgImagesB;
    public Image[] gameOverImages;
    public Image[] doorFrames;
    public Image[] buttonImages;
    public Image[] backgroundFrames;
    public Image[] digitImages;
    public Image[] countdownImages;
    public Image[] beetleImages;
    public Image gameOverImage;
    public Image[] doorImages;
    public Image[] fontImages;
    public Image[] menuImages;
    public Image[] arrowImages;
    public Image bannerImage;
    public Image bannerAltImage;
    public Image[] gameOverImages2;
    public Image[] bulletFrames;
    public Image[] cachedImages;
    public Image rankImage;
    public Image backgroundImage;
    public boolean checkPending;
    public short checkCount;
    public CodeChecker gameState = null;
    public short screenState = 0;
    public long lastTickTime;
    public int elapsedTime;
    public int musicVolume = 50;
    public long lastSecondTime;
    public int coins;
    public int frameLimit;
    public int[] coinDigits;
    public short stage = 1;
    public int score = 0;
    public int counter = 0;
    public int spawnTimer;
    public int[] scoreDigits = new int[5];
    public int scoreThreshold = 2000;
    public int[] ammoCounts = new int[5];
    public int[] lives = new int[2];
    public int mapRows;
    public int mapCols;
    public int offsetX;
    public int offsetY;
    public int tileSize = 16;
    public int minRow;
    public int maxRow;
    public int dirX;
    public int dirY;
    public int[][] mapTiles;
    public int[][] tileMap;
    public int[][] markMap;
    public int mapWidth;
    /**
     * Fixed table of eight integers; the final modifier fixes the array reference, but the
     * elements can still be changed.
     */
    public final int[] menuPositions = new int[] { 0, 96, 151, 168, 91, 96, 103, 118 };
    /**
     * Seventeen evenly spaced values from 0 to 320 in steps of 20, so entry i equals i * 20.
     */
    public int[] stripeY = new int[] { 0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260, 280, 300, 320 };
    public int[] introOffsets;
    public final int[] defaultValues =
            new int[] { 0, 56, 0, 248, 0, 160, 0, 72, 208, 216, -144, 106, 208, 161, -144, 82, 2, 211, 208, 127 };
    public final int[] colorTable = new int[] { -77, 73, 208, 161 };
    public int[] outroOffsets;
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
     * ids; for example enemyWaves[0][8] is 2 and enemyWaves[11][8] is 8.
     */
    public int[][] enemyWaves =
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
    public int enemyCount2;
    public int scrollOffset;
    public int bossHp;
    public int bossMaxHp;
    public int heroX;
    public int heroY;
    public int bossX;
    public int bossY;
    public int bulletCount;
    public int barWidth;
    public int enemyCount;
    public int itemCount;
    public int animTimer;
    public short frameCounter;
    public boolean paused;
    public boolean flagG;
    public short bannerTimer;
    public boolean running;
    public boolean animating;
    public boolean bossActive;
    public boolean flagL;
    public boolean flagM;
    public boolean actionBusy;
    public short cooldown;
    public boolean bossDefeated;
    public int bossTimer;
    public boolean flagR;
    public int[] rainPositions;
    public short actionCounter;
    public int keyCode;
    public boolean dialogOpen;
    public int dialogIndex;
    public boolean keyLocked;
    public boolean fireHeld;
    public int gameMode;
    public int fontHeight = 98;
    public int screenWidth;
    public int screenHeight;
    public short hudX;
    public short hudY;
    public short iconSize;
    public int savedX;
    public int savedY;
    public int[] keyRepeat = new int[2];
    public short attackMode;
    public int[] savedFlags = new int[2];
    public int backgroundType = 1;
    public int arcExtent;
    public int cellRow;
    public int cellRowEnd;
    public int cellCol;
    public int cellColEnd;
    /**
     * Requests the proportional face, bold style and small size using the standard MIDP Font
     * constants.
     */
    public Font font = Font.getFont(64, 1, 8);
    public Random random;
    public Thread gameThread;
    public MusicPlayer musicPlayer;
    public ScoreStore menuScreen;
    /**
     * The six loaders are built with the letters 'f' down to 'a' and the same 30. Instance field
     * initializers run before the constructor body, so imageLoader already exists when the
     * constructor first loads the logo.
     */
    public ResourceLoader aniLoader = new ResourceLoader('f', 30);
    public ResourceLoader bankE = new ResourceLoader('e', 30);
    public ResourceLoader bankD = new ResourceLoader('d', 30);
    public ResourceLoader bankC = new ResourceLoader('c', 30);
    public ResourceLoader heroLoader = new ResourceLoader('b', 30);
    public ResourceLoader imageLoader = new ResourceLoader('a', 30);
    public Animator bulletSprite;
    public Animator beetleSprites;
    public Animator[] bulletSprites;
    public Animator heroSprite;
    public AniData bulletAni;
    public AniData emitSprite;
    public AniData[] enemySprites;
    public AniData aniData;
    public Enemy[] enemies;
    public Actor player;
    public Pickup[] items;
    public Backdrop menu;
    /**
     * Static, so every GameCanvas instance shares one table, constructed with 140.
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
        // Three slots, matching the three coinDigits entries that code can fill from coins.
        this.coinDigits = new int[3];
        this.random = new Random();
        this.musicPlayer = new MusicPlayer();
        // Passes musicVolume, which is still its initial value of 50 at this point.
        this.musicPlayer.play("/caidan.mid", this.musicVolume);
        // Creates only the array here; all ten slots stay null until images are assigned.
        this.digitImages = new Image[10];
        this.setFullScreenMode(true);
        // A ScoreStore is built only to read saved records, and load runs only when records
        // already exist. On a first launch nothing is loaded and the defaults stay in place.
        this.menuScreen = new ScoreStore(this);
        if (this.menuScreen.hasRecords()) {
            this.menuScreen.load();
        }

        // Drops the reference once loading is done, so later code that needs the store must build
        // a new one.
        this.menuScreen = null;
        // Set before the thread starts, because Thread.start guarantees the new thread sees writes
        // made before it. The loop's first pass therefore always finds state 10.
        this.screenState = 10;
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

}
