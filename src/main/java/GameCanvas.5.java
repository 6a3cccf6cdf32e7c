/*
 * Runs a tile-based game from one thread: run() loops forever, advances whichever integer
 * screenState is current, requests a repaint, sleeps 50 ms, and then applies once-a-second
 * countdowns while play is live. States hand control to each other only by assigning screenState.
 * Scripted sequences step on animTimer, one case per pass. Before the hero sprite is rebuilt from
 * a different .ani file, the player is snapshotted into savedX, savedY, hudY, keyRepeat and
 * savedFlags, and these values are copied into the new Actor. Image arrays are loaded when a state
 * is entered and nulled, with cache clears, when it is left.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen state codes. The other states (20, 40, 160, 170, 200, 220) appear in run() only as
     * raw numbers.
     */
    private static final int SPLASH = 10;
    private static final int PLAYING = 30;
    private static final int STAGE_CLEAR = 60;
    private static final int GAME_OVER = 80;
    private static final int BACKTRACKING = 210;
    private static final int VICTORY = 230;
    /**
     * Grid step for the tile-alignment test and the per-second bar width. It is kept apart from
     * the tileSize field, which sets the map scroll limits.
     */
    private static final int PIXELS_IN_TILE = 16;

    public Image[] groundTiles;
    public Image[] tileImages;
    public Image[] effectImages;
    public Image[] enemyImages;
    public Image[] bulletImages;
    public Image titleImage;
    public Image logoImage;
    public Image[] bossImages2;
    public Image[] cgImagesB;
    public Image[] gameOverImages;
    public Image[] buttonImages;
    public Image[] countdownImages;
    public Image[] menuImages;
    public Image[] gameOverImages2;
    public Image[] cachedImages;
    public Image backgroundImage;
    /**
     * Requests one CodeChecker.verify call in state 220 and is cleared after that call whatever
     * the result.
     */
    public boolean checkPending;
    public short checkCount;
    public short screenState = 0;
    public long lastTickTime;
    public int elapsedTime;
    public long lastSecondTime;
    /**
     * Decremented by the per-second tick during PLAYING. Compared with frameLimit - 10 to gate the
     * stage-end checks, and a value of 0 ends a timed stage.
     */
    public int coins;
    public int frameLimit;
    public short stage = 1;
    public int score = 0;
    /**
     * Score recorded when a stage ends. It is copied back into score when a timed stage runs out,
     * so points earned in the failed attempt are dropped.
     */
    public int counter = 0;
    /**
     * Next score at which player.speed is raised; it moves 2000, 4000, 7000, 15000.
     */
    public int scoreThreshold = 2000;
    /**
     * mapRows * tileSize and mapCols * tileSize give the map's pixel extent, which BACKTRACKING
     * compares against a 240 by 320 view.
     */
    public int mapRows;
    public int mapCols;
    public int offsetX;
    public int offsetY;
    public int tileSize = 16;
    public int mapWidth;
    /**
     * Moved by state 160 and then restored index by index from defaultValues, so defaultValues
     * must be at least as long.
     */
    public int[] introOffsets;
    public final int[] defaultValues;
    public final int[] colorTable;
    /**
     * Moved by state 170 and then restored index by index from colorTable, so colorTable must be
     * at least as long.
     */
    public int[] outroOffsets;
    public int heroX;
    public int heroY;
    public int bossX;
    /**
     * Count-up used by the GAME_OVER transition, from 10 to 20, alongside arcExtent.
     */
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
    public boolean bossDefeated;
    /**
     * On stage 21 this must exceed 30 before the win check can pass.
     */
    public int bossTimer;
    public boolean flagR;
    /**
     * While flagL or flagM is set, the value 15 triggers the player reset, and game updates resume
     * only once it passes 15.
     */
    public short actionCounter;
    public int keyCode;
    public boolean dialogOpen;
    public int dialogIndex;
    /**
     * With 1, a stage ends only when mapWidth reaches 0. With any other value, mapWidth 0 also
     * ends it, and with 2 a coins value of 0 costs one point of player.speed.
     */
    public int gameMode;
    public int screenWidth;
    public int screenHeight;
    public short hudX;
    public short hudY;
    public short iconSize;
    /**
     * Snapshot of the player taken before state 200: position here, speed in hudY, trailX in
     * keyRepeat, trailY in savedFlags. Each rebuilt Actor is filled from it.
     */
    public int savedX;
    public int savedY;
    public int[] keyRepeat;
    public short attackMode;
    public int[] savedFlags;
    /**
     * Set to 1 or 2 at random when the GAME_OVER transition finishes.
     */
    public int backgroundType;
    public int arcExtent;
    public Random random;
    public ScoreStore menuScreen;
    public ResourceLoader aniLoader;
    public ResourceLoader bankC;
    public ResourceLoader heroLoader;
    public ResourceLoader imageLoader;
    public Animator bulletSprite;
    public Animator beetleSprites;
    public Animator[] bulletSprites;
    public Animator heroSprite;
    public AniData aniData;
    public Enemy[] enemies;
    public Actor player;
    public Pickup[] items;
    public Backdrop menu;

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
                        int menuPadding = 0;
                        // A failed load stops the loop and leaves the later slots null, so
                        // Backdrop receives a partial array.
                        try {
                            while (menuPadding < menuImages.length) {
                                menuImages[menuPadding] = imageLoader.loadImage("menu_" + (menuPadding + 1) + ".png");
                                menuPadding++;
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

                case 30:
                    // bossActive is set once, on a pass where frameCounter is a multiple of 4.
                    // That pass also resets the player state and the dialog index.
                    if (!bossActive) {
                        if (frameCounter % 4 == 0) {
                            bossActive = true;
                            animating = false;
                            player.state = 0;
                            dialogIndex = 0;
                        }
                    }

                    if (dialogOpen) {
                        this.handleTurn();
                    }
                    // Core updates run only when no stop flag (bossDefeated, flagG, paused) is
                    // set. While flagL or flagM is set, they also wait until actionCounter is past
                    // 15.
                    if (!bossDefeated && !flagG && !paused && (!this.flagL && !this.flagM || this.actionCounter > 15)) {
                        this.updateGame();
                        this.updateSprites();
                        player.updateState();
                    }

                    // Example: score 2100 against threshold 2000 adds one to speed and moves the
                    // threshold to 4000. Once score reaches 7050, no further raises happen.
                    if (score < 7050 && score >= scoreThreshold) {
                        player.speed++;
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
                            bulletSprites[k].advance();
                            if (enemies[k].kind == 3 || enemies[k].kind == 5) {
                                bulletSprite.advance();
                            }
                        }
                    }
                    if (flagL || flagM) {
                        beetleSprites.advance();

                        // At exactly 15 the player is placed at screenWidth, screenHeight, the
                        // scroll is reset and both trail kinds are cleared. flagM additionally
                        // restarts the level on that same pass.
                        if (actionCounter == 15) {
                            player.active = true;
                            player.posX = screenWidth;
                            player.posY = screenHeight;
                            offsetX = 0;
                            offsetY = 0;
                            player.trailX[0] = 0;
                            player.trailX[1] = 0;
                            player.state = 0;
                        }
                        if (flagM) {
                            if (actionCounter == 15) {
                                startLevel();
                            }
                        }
                    }
                    updateViewBounds();

                    heroSprite.advance();
                    updateScoreDigits();

                    // Stage-end checks run only once coins has fallen more than 10 below
                    // frameLimit; for example, frameLimit 120 needs coins of 109 or less.
                    if (coins < frameLimit - 10) {
                        if (gameMode == 1) {
                            if (mapWidth == 0) {
                                // Setting paused stops core updates through the gate above. The
                                // stage advances only on a pass where bannerTimer is 10, which is
                                // set elsewhere.
                                paused = true;
                                if (paused && bannerTimer == 10) {
                                    animTimer = 0;
                                    counter = score;
                                    iconSize = player.speed;
                                    stage++;

                                    // stage has already been incremented here, so clearing stage
                                    // 20 reaches 21. That saves the score and enters STAGE_CLEAR
                                    // with the win and cg images.
                                    if (stage >= 21) {
                                        menuScreen = new ScoreStore(this);
                                        menuScreen.save();
                                        menuScreen = null;
                                        screenState = STAGE_CLEAR;
                                        cachedImages = new Image[4];
                                        for (int l = 0; l < 4; l++) {
                                            cachedImages[l] = bankC.loadImage("win_" + (l + 1) + ".png");
                                        }

                                        gameOverImages = new Image[2];
                                        try {
                                            for (int l = 0; l < gameOverImages.length; l++) {
                                                gameOverImages[l] = bankC.loadImage("cgover1_" + (l + 1) + ".png");
                                            }
                                        } catch (Exception exception) {
                                            System.out.println("load cgvoer");
                                        }
                                        this.flagR = true;
                                    } else {
                                        // Between stages the GAME_OVER state is used as the
                                        // transition. It starts the bulletCount and arcExtent
                                        // count-up at 10 and 0, with baiye.png as its backdrop.
                                        bulletCount = 10;
                                        arcExtent = 0;
                                        screenState = GAME_OVER;
                                        backgroundImage = imageLoader.loadImage("baiye.png");
                                    }
                                }
                            }
                        } else if (mapWidth == 0 && stage < 21) {
                            paused = true;
                            if (paused && bannerTimer == 10) {
                                animTimer = 0;
                                counter = score;
                                iconSize = player.speed;
                                stage++;
                                bulletCount = 10;
                                arcExtent = 0;
                                screenState = GAME_OVER;
                                backgroundImage = imageLoader.loadImage("baiye.png");
                            }
                        } else if (stage == 21 && bossTimer > 30 && enemies[5].kind == 7) {
                            menuScreen = new ScoreStore(this);
                            menuScreen.save();
                            menuScreen = null;
                            screenState = STAGE_CLEAR;
                            cachedImages = new Image[4];
                            for (int l = 0; l < 4; l++) {
                                cachedImages[l] = bankC.loadImage("win_" + (l + 1) + ".png");
                            }

                            gameOverImages = new Image[2];
                            try {
                                for (int l = 0; l < gameOverImages.length; l++) {
                                    gameOverImages[l] = bankC.loadImage("cgover1_" + (l + 1) + ".png");
                                }
                            } catch (Exception exception) {
                                System.out.println("load cgvoer");
                            }
                            this.flagR = true;

                        }
                    }
                    // A speed of 0 ends the run: the score is saved, the progress fields are
                    // reset, and the screen moves to state 40.
                    if (player.speed == 0) {
                        menuScreen = new ScoreStore(this);
                        menuScreen.save();
                        menuScreen = null;
                        score = 0;
                        counter = 0;
                        stage = 1;
                        screenState = 40;
                    } else if (player.speed != 0 && coins == 0 && (gameMode == 2 || stage == 9)) {
                        if (stage == 9) {
                            counter = score;
                            animTimer = 0;
                            stage++;
                            iconSize = player.speed;
                            bulletCount = 10;
                            arcExtent = 0;
                            screenState = GAME_OVER;
                            backgroundImage = imageLoader.loadImage("baiye.png");
                        } else {
                            // flagG stops core updates and the per-second tick until the
                            // transition runs.
                            flagG = true;
                            if (flagG && bannerTimer == 10) {
                                score = counter;
                                animTimer = 0;
                                player.speed--;
                                iconSize = player.speed;
                                bulletCount = 10;
                                arcExtent = 0;
                                screenState = GAME_OVER;
                                backgroundImage = imageLoader.loadImage("baiye.png");
                            }
                        }
                    }

                    // A slot-0 timer that reached 0 while its kind is 1 or 2 ends only when the
                    // player sits on a 16-pixel grid point relative to the scroll offset. For
                    // example, posX 48 with offsetX 0 qualifies, and posX 50 does not.
                    if (player.trailY[0] == 0 && (player.trailX[0] == 1 || player.trailX[0] == 2) && Math.abs(player.posX - offsetX) % PIXELS_IN_TILE == 0 && Math.abs(player.posY - offsetY) % PIXELS_IN_TILE == 0) {
                        player.active = true;
                        player.trailX[0] = 0;

                        screenState = 200;
                        gameOverImages = new Image[2];
                        try {
                            for (int l = 0; l < gameOverImages.length; l++) {
                                gameOverImages[l] = bankC.loadImage("cgover1_" + (l + 1) + ".png");
                            }
                        } catch (Exception exception) {
                            System.out.println("load cgvoer");
                        }
                        // The player is saved before state 200 discards and rebuilds the Actor.
                        savedX = player.posX;
                        savedY = player.posY;
                        hudY = player.speed;
                        keyRepeat[0] = player.trailX[0];
                        keyRepeat[1] = player.trailX[1];

                        savedFlags[0] = player.trailY[0];
                        savedFlags[1] = player.trailY[1];
                    } else if (player.trailY[1] == 0 && player.trailX[1] != 0) {
                        player.trailX[1] = 0;
                    }

                    // After 11 passes, lastSecondTime is stamped, and that anchors the per-second
                    // tick below; the countdown images are then released.
                    if (this.running) {
                        animTimer++;
                        if (animTimer > 10) {
                            animTimer = 0;
                            this.lastSecondTime = System.currentTimeMillis();
                            this.running = false;
                            countdownImages = null;
                            this.imageLoader.clearCache();
                            System.gc();
                        }
                    }
                    break;

                case STAGE_CLEAR:
                    // When flagR is false, a walk-on script runs, one case per pass. Passes that
                    // match no case only advance animTimer.
                    if (!flagR) {
                        switch (animTimer) {
                            case 0:
                                // Passes 0 and 1 rebuild the hero from zhujue01.ani. Between them
                                // the old Actor and sprite are dropped so that both sets of images
                                // are not held at once.
                                aniData.load(aniLoader.readFile("zhujue01.ani"));
                                buttonImages = new Image[aniData.count];
                                for (int l = 0; l < aniData.count; l++) {
                                    buttonImages[l] = heroLoader.loadImage(aniData.names[l]);
                                }
                                player = null;
                                heroSprite = null;
                                System.gc();
                                break;
                            case 1:
                                heroSprite = new Animator(aniData, buttonImages, 0);
                                player = new Actor(this, savedX, savedY);
                                player.speed = hudY;
                                player.trailX[0] = keyRepeat[0];
                                player.trailX[1] = keyRepeat[1];
                                player.trailY[0] = savedFlags[0];
                                player.trailY[1] = savedFlags[1];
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
                        int menuPadding = 0;
                        try {
                            while (menuPadding < menuImages.length) {
                                menuImages[menuPadding] = imageLoader.loadImage("menu_" + (menuPadding + 1) + ".png");
                                menuPadding++;
                            }
                        } catch (Exception exception) {
                            System.out.println("load menuImg");
                        }
                        menu = new Backdrop(this, menuImages);
                        menuImages = null;
                        gameOverImages = null;
                        imageLoader.clearCache();
                        bankC.clearCache();
                        System.gc();
                        menu.buttonY = 142;
                        this.screenState = 20;
                    }

                    break;

                case GAME_OVER:
                    // initStage is called on every pass of this state, not just once.
                    initStage();
                    animTimer++;
                    // Ten passes take bulletCount from 10 to 20 and arcExtent from 0 to 100. After
                    // that the next stage's assets are loaded.
                    if (bulletCount < 20) {
                        bulletCount++;
                        arcExtent += 10;

                    } else {
                        backgroundType = Math.abs(random.nextInt() % 2) + 1;
                        gameOverImages2 = new Image[9];
                        try {
                            for (int l = 0; l < 9; l++) {
                                // lookmap.png is cut into a 3 by 3 grid of 20-pixel cells; for
                                // example, l = 4 gives the cell at 20, 20.
                                gameOverImages2[l] = Image.createImage(imageLoader.loadImage("lookmap.png"), l % 3 * 20, l / 3 * 20, 20, 20, 0);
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
                        backgroundImage = null;
                        imageLoader.clearCache();
                        System.gc();
                        // BACKTRACKING then pans over the map before play resumes, unless no speed
                        // is left, in which case the run ends in state 40.
                        screenState = BACKTRACKING;
                        bulletCount = 10;
                        arcExtent = 0;
                        animTimer = 0;
                        updateScoreDigits();
                        if (player.speed == 0) {
                            menuScreen = new ScoreStore(this);
                            menuScreen.save();
                            menuScreen = null;
                            score = 0;
                            stage = 1;
                            screenState = 40;
                        }
                    }
                    break;

                case 160:
					// Over passes 0 to 10, introOffsets[8] drops by 9 * 34 + 35 + 45 = 386, [10]
					// rises by 386, [12] drops by 5 * 11 + 6 * 12 = 127, and [14] rises by 11 * 22
					// = 242.
					switch(animTimer){
                        case 0:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 11;
							introOffsets[14] += 22;
							break;
                        case 1:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 11;
							introOffsets[14] += 22;
							break;
                        case 2:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 11;
							introOffsets[14] += 22;
							break;
                        case 3:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 11;
							introOffsets[14] += 22;
							break;
                        case 4:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 11;
							introOffsets[14] += 22;
							break;
                        case 5:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 12;
							introOffsets[14] += 22;
							break;
                        case 6:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 12;
							introOffsets[14] += 22;
							break;
                        case 7:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 12;
							introOffsets[14] += 22;
							break;
                        case 8:
							introOffsets[8] -= 34;
							introOffsets[10] += 34;
							introOffsets[12] -= 12;
							introOffsets[14] += 22;
							break;
                        case 9:
							introOffsets[8] -= 35;
							introOffsets[10] += 35;
							introOffsets[12] -= 12;
							introOffsets[14] += 22;
							break;
                        case 10:
							introOffsets[8] -= 45;
							introOffsets[10] += 45;
							introOffsets[12] -= 12;
							introOffsets[14] += 22;
							break;
                        case 11:
							// Passes 11 to 15 rebuild the hero from zhujue02.ani in separate
							// steps: read the file, load the images, drop the old objects, build
							// the new ones, restore the snapshot.
							aniData.load(aniLoader.readFile("zhujue02.ani"));
							buttonImages = new Image[aniData.count];
							break;
                        case 12:
							for (int l = 0; l < aniData.count; l++) {
								buttonImages[l] = heroLoader.loadImage(aniData.names[l]);
							}
							break;
                        case 13:
							player = null;
							heroSprite = null;
							System.gc();
							break;
                        case 14:
							heroSprite = new Animator(aniData, buttonImages,0);
							player = new Actor(this, savedX, savedY);
							break;
                        case 15:
							// The restored attack state is applied through one updateState call
							// and then cleared back to 0.
							player.speed = hudX;
							player.trailX[0] = keyRepeat[0];
							player.trailX[1] = keyRepeat[1];
							player.trailY[0] = savedFlags[0];
							player.trailY[1] = savedFlags[1];
							player.speed = hudY;
							player.state = attackMode;
							player.updateState();
							player.state = 0;
							break;
					}
					animTimer++;
					// After 21 passes the offsets are restored from defaultValues, play resumes,
					// and any boss images are released.
					if (animTimer > 20) {
						animTimer = 0;

						for (int l = 0; l < introOffsets.length; l++) {
							introOffsets[l] = defaultValues[l];
						}
						screenState = PLAYING;
						if (bossImages2 != null) {
							bossImages2 = null;
							bankC.clearCache();
							System.gc();
						}
					}
					break;
				case 170:
					// Over passes 0 to 5, outroOffsets[0] rises by 5 * 30 + 28 = 178 and [2] drops
					// by 6 * 25 = 150. Pass 7 raises [1] by 15, and passes 11 to 15 rebuild the
					// hero from zhujue03.ani.
					switch(animTimer){
                        case 0:
							outroOffsets[0] += 30;
							outroOffsets[2] -= 25 ;
							break;
                        case 1:
							outroOffsets[0] += 30;
							outroOffsets[2] -= 25;
							break;
                        case 2:
							outroOffsets[0] += 30;
							outroOffsets[2] -= 25;
							break;
                        case 3:
							outroOffsets[0] += 30;
							outroOffsets[2] -= 25;
							break;
                        case 4:
							outroOffsets[0] += 30;
							outroOffsets[2] -= 25;
							break;
                        case 5:
							outroOffsets[0] += 28;
							outroOffsets[2] -= 25;
							break;
                        case 7:
							outroOffsets[1] += 15;
							break;
                        case 11:
							aniData.load(aniLoader.readFile("zhujue03.ani"));
							buttonImages = new Image[aniData.count];
							break;
                        case 12:
							for (int l = 0; l < aniData.count; l++) {
								buttonImages[l] = heroLoader.loadImage(aniData.names[l]);
							}
							break;
                        case 13:
							player = null; heroSprite = null;
							System.gc();
							break;
                        case 14:
							heroSprite = new Animator(aniData,
									buttonImages,0);
							player = new Actor(this, savedX, savedY);
							break;
                        case 15:
							player.speed = hudX;
							player.trailX[0] = keyRepeat[0];
							player.trailX[1] = keyRepeat[1];
							player.trailY[0] = savedFlags[0];
							player.trailY[1] = savedFlags[1];
							player.speed = hudY;
							player.state = attackMode;
							player.updateState();
							player.state = 0;
							break;
					}
					animTimer++;
					// After 21 passes the offsets are restored from colorTable, and the cg and
					// boss images are released if either is held.
					if (animTimer > 20) {
						animTimer = 0;

						for (int l = 0; l < outroOffsets.length; l++) {
							outroOffsets[l] = colorTable[l];
						}
						screenState = PLAYING;
						if (cgImagesB != null || bossImages2 != null) {
							cgImagesB = null;
							bossImages2 = null;
							bankC.clearCache();
							System.gc();
						}
					}
					break;
				case 200:
					// Same two-pass rebuild from zhujue01.ani as in STAGE_CLEAR, which drops the
					// sprite and Actor in between.
					switch(animTimer){
                        case 0:
							aniData.load(aniLoader.readFile("zhujue01.ani"));
							buttonImages = new Image[aniData.count];
							for (int l = 0; l < aniData.count; l++) {
								buttonImages[l] = heroLoader.loadImage(aniData.names[l]);
							}
							player =null; heroSprite = null;
							System.gc();
							break;
                        case 1:
							heroSprite = new  Animator(aniData, buttonImages,0);
							player = new Actor(this, savedX, savedY);
							player.speed = hudY;
							player.trailX[0] = keyRepeat[0];
							player.trailX[1] = keyRepeat[1];
							player.trailY[0] = savedFlags[0];
							player.trailY[1] = savedFlags[1];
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
					// enemies[0] and bulletSprites[0] are animated along with the hero, so at
					// least one enemy must exist.
					if (animTimer > 1) {
						player.updateState();
						enemies[0].syncAnimation();
						bulletSprites[0].advance();
						heroSprite.advance();
					}
					// After 16 passes the saved attackMode is applied once, play resumes, and the
					// cg images are released.
					if (animTimer >15) {
						animTimer = 0;

						player.state = attackMode;
						player.updateState();
						player.state = 0;
						screenState = PLAYING;
						if (gameOverImages != null) {
							gameOverImages = null;
							bankC.clearCache();
							System.gc();
						}
					}
					break;



				case BACKTRACKING:
					// elapsedTime is used here as a phase from 0 to 3: pan left, pan up, pan back
					// right, pan back down, 4 pixels per pass. The pan holds while actionBusy is
					// set.
					if (!actionBusy) {
						switch (elapsedTime) {
						case 0:
							// Example: mapRows 20 with tileSize 16 gives a limit of 240 - 320 =
							// -80, which is reached after 20 steps of 4. An exact == match needs
							// the distance to be a multiple of 4.
							if (offsetX >= 240 - (mapRows * tileSize)) {
								offsetX -= 4;
							}
							if (offsetX == 240 - (mapRows * tileSize)) {
								elapsedTime = 1;
							}
							break;

						case 1:
							// The vertical limit uses the 320-pixel view height: for example,
							// mapCols 25 gives 320 - 400 = -80.
							if (offsetY >= 320 - (mapCols * tileSize)) {
								offsetY -= 4;
							}
							if (offsetY == 320 - (mapCols * tileSize)) {
								elapsedTime = 2;
							}
							break;

						case 2:
							if (offsetX <= 0) {
								offsetX += 4;
							}
							if (offsetX == 0) {
								elapsedTime = 3;
							}
							break;

						case 3:
							if (offsetY <= 0) {
								offsetY += 4;
							}
							// Back at the origin, the phase and keyCode are reset, play resumes,
							// and the lookmap tiles are released.
							if (offsetY == 0) {
								elapsedTime = 0;
								keyCode = 0;
								screenState = PLAYING;
								gameOverImages2 = null;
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
                System.currentTimeMillis();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (screenState == 30 && !this.flagG && !this.paused) {
                // A tick fires when the time since lastSecondTime falls in the first 60 ms of a
                // second. For example, 2030 ms gives 30 and fires, and 2075 does not; how many
                // passes land in the window depends on loop timing.
                if ((System.currentTimeMillis() - this.lastSecondTime) % 1000 < 60) {
                    this.coins--;
                    // A slot counts down only while both its kind and its timer are nonzero.
                    // Reaching 0 arms the alignment check in the PLAYING state.
                    for (int i = 0; i < 2; i++) {
                        if (player.trailX[i] != 0 && player.trailY[i] != 0) {
                            if (player.trailX[i] == 1) {
                                // 16 * 3 + 12 = 60, so the width is trailY * 2; for example, 15
                                // remaining gives 30. Both kinds use the same formula, and the
                                // last active slot wins.
                                this.barWidth = player.trailY[i] * (PIXELS_IN_TILE * 3 + 12) / 30;
                            } else if (player.trailX[i] == 2) {
                                this.barWidth = player.trailY[i] * (PIXELS_IN_TILE * 3 + 12) / 30;
                            }
                            player.trailY[i]--;
                        }
                    }
                    // Items and timed enemies are frozen on stage 9.
                    if (this.stage != 9) {
                        for (int j = 0; j < this.itemCount; j++) {
                            // flipped toggles when cooldown hits 0, and cooldown is reloaded
                            // before the decrement. With maxCooldown 5 it goes 0, flip, 4, 3, 2,
                            // 1, 0, flip, so it toggles every 5 ticks.
                            if (items[j].cooldown == 0) {
                                if (items[j].flipped) {
                                    items[j].flipped = false;
                                    items[j].cooldown = items[j].maxCooldown;
                                } else if (!items[j].flipped) {
                                    items[j].flipped = true;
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

}
