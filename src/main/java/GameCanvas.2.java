/*
 * Loads one game stage in pieces, one piece per call, so that images, animation data, enemies and
 * pickups are not all loaded at once. Step 0 clears the per-stage counters and flags and rebuilds
 * the player and hero animation from the level value. The stage switch then does that stage's own
 * work for steps 0, 2, 5, 8 and 10. Step 10 starts the music, recomputes the view bounds and
 * records the player's starting hp. The public fields are state shared with the rest of the
 * canvas. Most stages reuse arrays and objects that an earlier stage built, so a stage can only be
 * loaded after the stage that last rebuilt them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas that also serves as a Runnable. It holds every image set, animation,
 * enemy, pickup and counter for the current stage as fields, so a stage loaded by initStage stays
 * in memory until a later stage replaces or nulls it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set to null together with backImage at stage 1 step 2 and stage 10 step 0, so the garbage
     * collector can reclaim them before that stage's assets are loaded.
     */
    private Image[] backImages = null;
    private Image backImage = null;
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
    public Image digitSheet;
    public Image[] effectImages;
    public Image[] iconImages;
    public Image[] tileImages;
    /**
     * Allocated with six slots at stage 1 step 2 and filled at step 5. Once it is non-null, every
     * later step 0 clears commonLoader first.
     */
    public Image[] stateImages;
    /**
     * Replaced on every step 0. The three branches choose one of three hero animation files by
     * level, and an Animator is built over this array.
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
    public Image[] spriteImages;
    /**
     * Sized from explosionAni.count at stage 1 step 2 and filled at step 5, so its length always
     * matches the frame count of the loaded explosion animation.
     */
    public Image[] explosionImages;
    public Image overImage;
    /**
     * Four entries, "fairy_1.png" to "fairy_4.png", loaded at stage 1 step 8 inside a try. A
     * failed load prints a message and leaves the remaining slots null.
     */
    public Image[] fairyImages;
    /**
     * Three prop images used as pickup graphics. They are first loaded at stage 1 step 8, then
     * dropped and reloaded at stage 10 step 0 and step 2.
     */
    public Image[] propImages;
    public Image winImage;
    public Image loseImage;
    /**
     * Sized from bulletAni.count at stage 1 step 2 and filled from the animation's frame names at
     * step 5.
     */
    public Image[] bulletImages;
    public Image[] stageImages;
    /**
     * Volume passed with the stage tune when step 10 starts playback.
     */
    public int musicVolume;
    /**
     * Set equal to timeLimit at step 2 of every stage except stage 1, which sets it at step 0.
     */
    public int timeLeft;
    /**
     * Grows with the stage: 60 for stages 1 to 4, 90 for 5 and 6, 120 for 7 and 8, 150 for 9 and
     * 10, 180 for 11 and 12, 210 for 13 and 14, 240 for 15 and 16, then 270, 300, 330 and 360 for
     * 17 to 20, and 500 for stage 21.
     */
    public int timeLimit;
    /**
     * Picks the branch of initStage. Values outside 1 to 21 still get the common step 0 reset and
     * the step 10 finish, but no stage-specific loading.
     */
    public short stage = 1;
    /**
     * Restored from savedScore at every step 0. Stage 1 step 0 then sets both to 0, so starting
     * stage 1 always begins from zero.
     */
    public int score = 0;
    public int savedScore = 0;
    /**
     * Chooses the hero's form at step 0: above 169 gives form 2, above 136 gives form 1, otherwise
     * form 0.
     */
    public int level;
    public int offsetX;
    public int offsetY;
    public int frameTimer;
    /**
     * Sixteen entries allocated at stage 1 step 2 and refilled at step 5 from regionDefaults, one
     * index at a time.
     */
    public int[] regions;
    /**
     * Copied into regions over regions.length (16) indexes, so it must have at least 16 entries.
     */
    public final int[] regionDefaults;
    /**
     * Template for propValues. Stage 10 step 2 sizes propValues to its length and copies it in, so
     * the two arrays always have the same length after that step.
     */
    public final int[] propDefaults;
    public int[] propValues;
    public int shotCount;
    public int killCount;
    public int recoverTimer;
    public int enemyCount;
    public int pickupCount;
    /**
     * Chooses which piece of the stage initStage loads. Only 0, 2, 5, 8 and 10 do work; every
     * other value reaches the default branches and changes nothing.
     */
    public int loadStep;
    public short menuIndex;
    public boolean stageCleared;
    public boolean gameOver;
    public short tipIndex;
    public boolean showBanner;
    public boolean bannerDone;
    public boolean inputEnabled;
    public boolean effectShown;
    public boolean hintShown;
    /**
     * Set to true at step 0 of stages 1, 5, 8, 9, 10, 11, 14, 17 and 21. initStage itself never
     * sets it back to false.
     */
    public boolean stageLoading;
    /**
     * Reset to 0 only at stage 21 step 0.
     */
    public short bossPhase;
    public boolean bossDefeated;
    public int bossTimer;
    public boolean bossActive;
    /**
     * Null except from stage 20 onward. Stage 20 step 2 allocates 240 ints, and stage 1 step 0
     * drops them again.
     */
    public int[] particlePositions;
    public short stateIndex;
    public int bonusScore;
    public int playerStartX;
    public int playerStartY;
    /**
     * Copied from player.hp at the end of step 10, after every stage branch has run.
     */
    public short playerStartHp;
    /**
     * Copied into the new player at every step 0, so hp carries over from one stage to the next
     * through this field.
     */
    public short playerHp;
    /**
     * Set to 2 only in the level-above-169 branch of step 0. The other branches leave whatever
     * value it already held.
     */
    public short heroLevel;
    public MusicPlayer musicPlayer;
    /**
     * Source of every .ani file read by initStage; it is never cleared there. The image loaders
     * are cleared in these places: commonLoader at step 0, menuLoader at stage 1 step 2,
     * heroLoader at every step 0, and npcLoader at stage 21 step 0.
     */
    public ResourceLoader dataLoader;
    public ResourceLoader menuLoader;
    public ResourceLoader npcLoader;
    public ResourceLoader commonLoader;
    public ResourceLoader heroLoader;
    public ResourceLoader endLoader;
    /**
     * Animators are rebuilt at step 10 of stage 1 and of each stage that reallocates enemies. In
     * between, the same objects are reused across stages.
     */
    public Animator bulletAnimator;
    public Animator explosionAnimator;
    public Animator[] enemyAnimators;
    public Animator heroAnimator;
    /**
     * Animation data parsed from .ani files. The count and names of each one drive the size and
     * file names of its image array.
     */
    public AniData bulletAni;
    public AniData explosionAni;
    public AniData[] enemyAnis;
    public AniData heroAni;
    /**
     * Array length equals enemyCount. Stages that only reposition enemies reuse the objects
     * created by the last rebuilding stage (1, 5, 8, 11, 14, 17 or 21).
     */
    public Enemy[] enemies;
    public Actor player;
    /**
     * Array length equals pickupCount. It is rebuilt at stages 1, 5, 10 and 17; other stages only
     * reset amounts, visibility and positions.
     */
    public Pickup[] pickups;

    /**
     * Loads the current stage a piece at a time; loadStep selects which piece
     * is loaded on this call, and step 10 finishes the stage.
     */
    private void initStage() {
        // Common per-stage reset, done before the stage switch so that stage-specific step 0 code
        // below can override any value set here.
        if (loadStep == 0) {
            // stateImages is only non-null after a stage 1 load, so the first load skips this
            // clear. The gc call lets dropped images be reclaimed before new ones load.
            if (stageImages != null) {
                commonLoader.clear();
                System.gc();
            }
            // Shot, kill and tip counters and the end-of-stage flags start fresh for every stage,
            // including replays of the same stage.
            killCount = 0;
            shotCount = 0;
            tipIndex = 0;
            stageCleared = false;
            gameOver = false;
            effectShown = false;
            hintShown = false;
            stateIndex = 0;
            showBanner = true;
            frameTimer = 0;
            // Every stage starts with recoverTimer at 60. The two higher-level branches below set
            // it to 60 again.
            recoverTimer = 60;
            offsetX = 0;
            offsetY = 0;
            inputEnabled = true;
            bannerDone = false;
            menuIndex = 0;
            bonusScore = 0;
            resetState();
            // A fresh Actor at (80, 128) is created each load. Each stage's later steps move it to
            // its real start point.
            heroAni = new AniData();
            player = new Actor(this, 80, 128);
            // the hero's look depends on the level reached
            if (level > 169) {
                // The old hero frames are released and their loader is cleared before the new
                // frames load, so two hero sets are never held at once.
                heroImages = null;
                heroLoader.clear();
                System.gc();
                // The animation data must be parsed first, because its count sizes the image array
                // and its names give the file for each frame.
                heroAni.load(dataLoader.loadData("zhujue03.ani"));
                heroImages = new Image[heroAni.count];
                for (int i = 0; i < heroAni.count; i++) {
                    heroImages[i] = heroLoader.loadImage(heroAni.names[i]);
                }
                // form[0] carries the form index 2 for this branch, 1 for the middle branch and 0
                // otherwise. timers[0] is also set to 30 in the two higher branches.
                player.form[0] = 2;
                player.form[1] = 0;
                player.timers[0] = 30;
                recoverTimer = 60;
                heroLevel = 2;
            } else if (level > 136) {
                heroImages = null;
                heroLoader.clear();
                System.gc();
                heroAni.load(dataLoader.loadData("zhujue02.ani"));
                heroImages = new Image[heroAni.count];
                for (int i = 0; i < heroAni.count; i++) {
                    heroImages[i] = heroLoader.loadImage(heroAni.names[i]);
                }
                player.form[0] = 1;
                player.form[1] = 0;
                player.timers[0] = 30;
                recoverTimer = 60;
            } else {
                heroImages = null;
                heroLoader.clear();
                System.gc();
                heroAni.load(dataLoader.loadData("zhujue01.ani"));
                heroImages = new Image[heroAni.count];
                for (int i = 0; i < heroAni.count; i++) {
                    heroImages[i] = heroLoader.loadImage(heroAni.names[i]);
                }
                player.form[0] = 0;
                player.form[1] = 0;
            }
            // Built after the branch so that it wraps whichever animation and image set was just
            // loaded.
            heroAnimator = new Animator(heroAni, heroImages, 0);
            // hp comes from playerHp. The start point recorded here is the constructor position,
            // and most stages overwrite it at step 8 or 10.
            player.hp = playerHp;
            playerStartX = player.x;
            playerStartY = player.y;
            // Runs one update of the player with mode 2, then sets mode back to 0 so the stage
            // begins in mode 0.
            player.mode = 2;
            player.update();
            player.mode = 0;
            // Restores the score banked at the start of the stage.
            score = savedScore;
        }
        // Stages 1, 5, 8, 11, 14, 17 and 21 reallocate enemy arrays and load new animation data.
        // Stage 10 rebuilds only the pickups and props. The others only reset amounts, timers and
        // positions of objects built earlier, so those objects must already exist.
        switch (stage) {
            case 1:
                switch (loadStep) {
                    case 0:
                        // Stage 1 resets everything the later stages assume, including the boss
                        // fields and the particle array left over from stage 20 or 21.
                        particlePositions = null;
                        bossActive = false;
                        bossTimer = 0;
                        bossDefeated = false;
                        stageLoading = true;
                        enemyCount = 2;
                        pickupCount = 2;
                        // Sized by enemyCount, which equals pickupCount (2) at this point.
                        pickups = new Pickup[enemyCount];
                        enemies = new Enemy[enemyCount];
                        enemyAnimators = new Animator[enemyCount];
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
                        backImage = null;
                        backImages = null;
                        menuLoader.clear();
                        System.gc();
                        // Only array shells are created in this step. Their contents are loaded at
                        // steps 5 and 8, so this step must run first.
                        regions = new int[16];
                        stateImages = new Image[6];
                        enemyAnis[0] = new AniData();
                        // Parsing the three .ani files here gives the counts that size npc1Images,
                        // explosionImages and bulletImages.
                        digitSheet = commonLoader.loadImage("fairy03.png");
                        enemyAnis[0].load(dataLoader.loadData("npc01.ani"));
                        npc1Images = new Image[enemyAnis[0].count];
                        explosionAni.load(dataLoader.loadData("baozha.ani"));
                        explosionImages = new Image[explosionAni.count];
                        bulletAni.load(dataLoader.loadData("zidan.ani"));
                        bulletImages = new Image[bulletAni.count];
                        panelImages = new Image[2];
                        fairyImages = new Image[4];
                        propImages = new Image[3];
                        break;
                    case 5:
                        // Loads the frames named by each animation into the arrays sized at step
                        // 2. If an array and its animation data disagree, the loops index past the
                        // array's end.
                        for (int i = 0; i < bulletAni.count; i++) {
                            bulletImages[i] = commonLoader.loadImage(bulletAni.names[i]);
                        }
                        overImage = endLoader.loadImage("over.png");
                        // Copies the defaults index by index, so the regions array allocated at
                        // step 2 keeps its identity.
                        for (int i = 0; i < regions.length; i++) {
                            regions[i] = regionDefaults[i];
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
                        winImage = commonLoader.loadImage("win.png");
                        // Win and lose images come from commonLoader, while overImage above comes
                        // from endLoader.
                        loseImage = commonLoader.loadImage("voer.png");
                        break;
                    case 8:
                        // cut the digit strip into ten 4x7 glyphs
                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = Image.createImage(digitSheet, i * 4, 0, 4, 7, 0);
                        }
                        // Each optional image group has its own try, so a failure in one group
                        // still lets the next group load. Slots after the failing file stay null.
                        try {
                            for (int i = 0; i < 4; i++) {
                                fairyImages[i] = commonLoader.loadImage(new StringBuffer("fairy_").append(i + 1).append(".png").toString());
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
                        enemyAnimators[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemyAnimators[1] = new Animator(enemyAnis[0], npc1Images, 0);
                        explosionAnimator = new Animator(explosionAni, explosionImages, 0);
                        bulletAnimator = new Animator(bulletAni, bulletImages, 0);
                        // Both pickups use prop image 0. The coordinates passed here are the stage
                        // 1 positions; stages 2 to 4 overwrite them at step 8.
                        pickups[0] = new Pickup(this, propImages[0], 1, true, 64, 64);
                        pickups[1] = new Pickup(this, propImages[0], 1, true, 240, 320);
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
                switch (loadStep) {
                    case 0:
                        // Each pickup's amount is restored from its own default, so pickups taken
                        // in the previous stage are usable again.
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                        player.x = 32;
                        player.y = 96;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        // Setting form[0] to 0 here replaces the level-based form chosen at step
                        // 0.
                        player.form[0] = 0;
                        player.form[1] = 0;
                        for (int i = 0; i < pickupCount; i++) {
                            // Every pickup is made visible again before being moved to its stage
                            // position.
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 16;
                        pickups[0].y = 48;
                        pickups[1].x = 240;
                        pickups[1].y = 320;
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
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        player.form[0] = 0;
                        player.form[1] = 0;
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 96;
                        pickups[0].y = 80;
                        pickups[1].x = 368;
                        pickups[1].y = 288;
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
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                        player.x = 112;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        player.form[0] = 0;
                        player.form[1] = 0;
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 16;
                        pickups[0].y = 128;
                        pickups[1].x = 368;
                        pickups[1].y = 288;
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
                switch (loadStep) {
                    case 0:
                        stageLoading = true;
                        // npc1Images is kept, because enemy slots 0 and 1 reuse it at step 10.
                        // Only the npc2 frames are released.
                        enemies = null;
                        pickups = null;
                        enemyAnimators = null;
                        enemyAnis = null;
                        npc2Images = null;
                        System.gc();
                        break;
                    case 2:
                        // Both counts are set before the arrays are allocated with them, so both
                        // arrays have three slots.
                        enemyCount = 3;
                        pickupCount = 3;
                        pickups = new Pickup[pickupCount];
                        enemies = new Enemy[enemyCount];
                        enemyAnimators = new Animator[enemyCount];
                        enemyAnis = new AniData[2];
                        player.mode = 0;
                        timeLimit = 90;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        // npc01.ani is parsed again because enemyAnis was nulled at step 0. Its
                        // frames are not reloaded, since npc1Images survived.
                        enemyAnis[0].load(dataLoader.loadData("npc01.ani"));
                        enemyAnis[1].load(dataLoader.loadData("npc02.ani"));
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
                        enemyAnimators[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemyAnimators[1] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemyAnimators[2] = new Animator(enemyAnis[1], npc2Images, 0);
                        pickups[0] = new Pickup(this, propImages[0], 1, true, 80, 48);
                        pickups[1] = new Pickup(this, propImages[0], 1, true, 176, 256);
                        // The third pickup uses prop image 2 with 3 as its third argument, where
                        // the first two pickups use image 0 with 1.
                        pickups[2] = new Pickup(this, propImages[2], 3, true, 320, 288);
                        enemies[0] = new Enemy(this, 1, 240, 48, 0);
                        enemies[1] = new Enemy(this, 1, 128, 240, 1);
                        enemies[2] = new Enemy(this, 2, 240, 240, 2);
                        // Stage 5 places the player at step 10, unlike stages 2 to 4, which do it
                        // at step 8.
                        player.x = 64;
                        player.y = 80;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        player.form[0] = 0;
                        player.form[1] = 0;
                        loadMap(0, 5, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Same sequence as stages 2 to 4, now with three enemies and three pickups built by
            // stage 5.
            case 6:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
                        }
                        break;
                    case 2:
                        timeLimit = 90;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        // enemyCount and pickupCount are still 3 from stage 5, so these loops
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
                        player.x = 64;
                        player.y = 96;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        player.form[0] = 0;
                        player.form[1] = 0;
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 16;
                        pickups[0].y = 48;
                        pickups[1].x = 16;
                        pickups[1].y = 208;
                        pickups[2].x = 288;
                        pickups[2].y = 336;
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
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                        player.x = 112;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        player.form[0] = 0;
                        player.form[1] = 0;
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 288;
                        pickups[0].y = 48;
                        pickups[1].x = 16;
                        pickups[1].y = 192;
                        pickups[2].x = 256;
                        pickups[2].y = 432;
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
                switch (loadStep) {
                    case 0:
                        stageLoading = true;
                        // pickups is not nulled, because step 2 resets its amounts and step 10
                        // repositions the same objects.
                        enemies = null;
                        enemyAnimators = null;
                        enemyAnis = null;
                        System.gc();
                        break;
                    case 2:
                        // Amounts are reset at step 2 here, because step 0 of this stage only
                        // releases enemy data.
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
                        }
                        enemyCount = 3;
                        enemies = new Enemy[enemyCount];
                        enemyAnimators = new Animator[enemyCount];
                        enemyAnis = new AniData[3];
                        player.mode = 0;
                        timeLimit = 120;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[2] = new AniData();
                        enemyAnis[0].load(dataLoader.loadData("npc01.ani"));
                        enemyAnis[1].load(dataLoader.loadData("npc02.ani"));
                        enemyAnis[2].load(dataLoader.loadData("npc03.ani"));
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
                        enemyAnimators[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemyAnimators[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemyAnimators[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemies[0] = new Enemy(this, 1, 208, 208, 0);
                        enemies[1] = new Enemy(this, 2, 80, 320, 1);
                        enemies[2] = new Enemy(this, 3, 224, 384, 2);
                        player.x = 32;
                        player.y = 96;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        player.form[0] = 0;
                        player.form[1] = 0;
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 80;
                        pickups[0].y = 48;
                        pickups[1].x = 16;
                        pickups[1].y = 288;
                        pickups[2].x = 256;
                        pickups[2].y = 400;
                        loadMap(0, 8, 1);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 9 keeps the stage 8 enemies and pickups, but parks every one of them at (50,
            // 50) and deactivates or hides it.
            case 9:
                switch (loadStep) {
                    case 0:
                        stageLoading = true;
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
                            // Enemies of type 3 or 5 also get their movement state reset. For
                            // example, an enemy at (50, 50) gets target (54, 54), a speed equal to
                            // its baseSpeed and zero steps, so it does not resume a chase from the
                            // previous stage.
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 128;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        player.form[0] = 0;
                        player.form[1] = 0;
                        // Pickups are hidden and parked. Their amounts are not reset in this
                        // stage.
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = false;
                            pickups[i].x = 50;
                            pickups[i].y = 50;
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
                switch (loadStep) {
                    case 0:
                        backImage = null;
                        backImages = null;
                        stageLoading = true;
                        // The back images, the pickups and the prop image array are all dropped
                        // before gc, so step 2 reloads props into a new array.
                        pickups = null;
                        propImages = null;
                        System.gc();
                        break;
                    case 2:
                        // propValues gets a new array the length of propDefaults and is filled
                        // from it below.
                        propValues = new int[propDefaults.length];
                        pickupCount = 5;
                        pickups = new Pickup[pickupCount];
                        propImages = new Image[3];
                        timeLimit = 150;
                        timeLeft = timeLimit;
                        // The same three prop files as stage 1 step 8 are loaded, but outside any
                        // try, so a missing file here is not caught in this method.
                        for (int i = 0; i < 3; i++) {
                            propImages[i] = commonLoader.loadImage(new StringBuffer("prop_").append(i + 1).append(".png").toString());
                        }
                        for (int i = 0; i < propDefaults.length; i++) {
                            propValues[i] = propDefaults[i];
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
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        // Props are paired as image 0 with 1, image 1 with 2 and image 2 with 3
                        // across the five pickups.
                        pickups[0] = new Pickup(this, propImages[0], 1, true, 32, 96);
                        pickups[1] = new Pickup(this, propImages[0], 1, true, 416, 336);
                        pickups[2] = new Pickup(this, propImages[1], 2, true, 176, 240);
                        pickups[3] = new Pickup(this, propImages[1], 2, true, 448, 48);
                        pickups[4] = new Pickup(this, propImages[2], 3, true, 256, 112);
                        // First stage to use the second map set, with 2 as the third argument.
                        loadMap(1, 0, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 11 adds a fourth enemy kind and keeps the five pickups from stage 10.
            case 11:
                switch (loadStep) {
                    case 0:
                        stageLoading = true;
                        enemies = null;
                        enemyAnimators = null;
                        enemyAnis = null;
                        System.gc();
                        break;
                    case 2:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
                        }
                        // Amounts are reset here, in the same step that reallocates the enemy
                        // arrays.
                        enemyCount = 4;
                        enemies = new Enemy[enemyCount];
                        enemyAnimators = new Animator[enemyCount];
                        enemyAnis = new AniData[4];
                        player.mode = 0;
                        timeLimit = 180;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[2] = new AniData();
                        enemyAnis[3] = new AniData();
                        enemyAnis[0].load(dataLoader.loadData("npc01.ani"));
                        enemyAnis[1].load(dataLoader.loadData("npc02.ani"));
                        enemyAnis[2].load(dataLoader.loadData("npc03.ani"));
                        enemyAnis[3].load(dataLoader.loadData("npc04.ani"));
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
                        enemyAnimators[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemyAnimators[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemyAnimators[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemyAnimators[3] = new Animator(enemyAnis[3], npc4Images, 0);
                        // One enemy per slot, each with its own animation, from npc01 in slot 0 to
                        // npc04 in slot 3.
                        enemies[0] = new Enemy(this, 1, 176, 176, 0);
                        enemies[1] = new Enemy(this, 2, 240, 240, 1);
                        enemies[2] = new Enemy(this, 3, 368, 112, 2);
                        enemies[3] = new Enemy(this, 4, 400, 320, 3);
                        player.x = 48;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        // pickupCount is 5 from stage 10, so all five pickups are shown and moved.
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 64;
                        pickups[0].y = 128;
                        pickups[1].x = 448;
                        pickups[1].y = 304;
                        pickups[2].x = 176;
                        pickups[2].y = 304;
                        pickups[3].x = 384;
                        pickups[3].y = 112;
                        pickups[4].x = 192;
                        pickups[4].y = 160;
                        loadMap(1, 1, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence as stage 10's steps 5 to 10, with four enemies and the stage 12
            // positions.
            case 12:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                        // Every enemy is reactivated, and types 3 and 5 get the target and speed
                        // reset.
                        for (int i = 0; i < enemyCount; i++) {
                            enemies[i].active = true;
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 32;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        // In stages 12 to 20, pickups are shown and moved at step 10, just before
                        // loadMap, rather than at step 8.
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 160;
                        pickups[0].y = 32;
                        pickups[1].x = 448;
                        pickups[1].y = 416;
                        pickups[2].x = 80;
                        pickups[2].y = 176;
                        pickups[3].x = 432;
                        pickups[3].y = 112;
                        pickups[4].x = 224;
                        pickups[4].y = 304;
                        loadMap(1, 2, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same as stage 12, with a 210-unit timer and stage 13's positions.
            case 13:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 112;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 160;
                        pickups[0].y = 128;
                        pickups[1].x = 400;
                        pickups[1].y = 320;
                        pickups[2].x = 448;
                        pickups[2].y = 80;
                        pickups[3].x = 80;
                        pickups[3].y = 448;
                        pickups[4].x = 320;
                        pickups[4].y = 240;
                        loadMap(1, 3, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 14 adds a fifth enemy kind and keeps the five pickups.
            case 14:
                switch (loadStep) {
                    case 0:
                        stageLoading = true;
                        enemies = null;
                        enemyAnimators = null;
                        enemyAnis = null;
                        System.gc();
                        break;
                    case 2:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
                        }
                        enemyCount = 5;
                        enemies = new Enemy[enemyCount];
                        enemyAnimators = new Animator[enemyCount];
                        enemyAnis = new AniData[5];
                        player.mode = 0;
                        timeLimit = 210;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[2] = new AniData();
                        enemyAnis[3] = new AniData();
                        enemyAnis[4] = new AniData();
                        enemyAnis[0].load(dataLoader.loadData("npc01.ani"));
                        enemyAnis[1].load(dataLoader.loadData("npc02.ani"));
                        enemyAnis[2].load(dataLoader.loadData("npc03.ani"));
                        enemyAnis[3].load(dataLoader.loadData("npc04.ani"));
                        enemyAnis[4].load(dataLoader.loadData("npc05.ani"));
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
                        enemyAnimators[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemyAnimators[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemyAnimators[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemyAnimators[3] = new Animator(enemyAnis[3], npc4Images, 0);
                        enemyAnimators[4] = new Animator(enemyAnis[4], npc5Images, 0);
                        // Enemy slots 0 to 4 each use their own animation, npc01 to npc05.
                        enemies[0] = new Enemy(this, 1, 176, 176, 0);
                        enemies[1] = new Enemy(this, 2, 256, 256, 1);
                        enemies[2] = new Enemy(this, 3, 320, 160, 2);
                        enemies[3] = new Enemy(this, 4, 240, 400, 3);
                        enemies[4] = new Enemy(this, 5, 160, 480, 4);
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 64;
                        pickups[0].y = 128;
                        pickups[1].x = 320;
                        pickups[1].y = 480;
                        pickups[2].x = 368;
                        pickups[2].y = 256;
                        pickups[3].x = 48;
                        pickups[3].y = 512;
                        pickups[4].x = 192;
                        pickups[4].y = 352;
                        loadMap(1, 4, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence for five enemies, with a 240-unit timer. Some coordinates here
            // reach 608, which is larger than in earlier stages.
            case 15:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 64;
                        pickups[0].y = 128;
                        pickups[1].x = 608;
                        pickups[1].y = 272;
                        pickups[2].x = 288;
                        pickups[2].y = 288;
                        pickups[3].x = 480;
                        pickups[3].y = 48;
                        pickups[4].x = 480;
                        pickups[4].y = 288;
                        loadMap(1, 5, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same as stage 15, differing only in some enemy and pickup coordinates and the map
            // index.
            case 16:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 80;
                        pickups[0].y = 128;
                        pickups[1].x = 592;
                        pickups[1].y = 256;
                        pickups[2].x = 304;
                        pickups[2].y = 288;
                        pickups[3].x = 480;
                        pickups[3].y = 48;
                        pickups[4].x = 192;
                        pickups[4].y = 336;
                        loadMap(1, 6, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 17 raises both enemies and pickups to six, so both arrays are rebuilt.
            case 17:
                switch (loadStep) {
                    case 0:
                        stageLoading = true;
                        enemies = null;
                        enemyAnimators = null;
                        enemyAnis = null;
                        // pickups is nulled as well as the enemy arrays, because six pickups are
                        // created at step 10.
                        pickups = null;
                        System.gc();
                        break;
                    case 2:
                        enemyCount = 6;
                        pickupCount = 6;
                        enemies = new Enemy[enemyCount];
                        enemyAnimators = new Animator[enemyCount];
                        enemyAnis = new AniData[6];
                        pickups = new Pickup[pickupCount];
                        player.mode = 0;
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
                        enemyAnis[0].load(dataLoader.loadData("npc01.ani"));
                        enemyAnis[1].load(dataLoader.loadData("npc02.ani"));
                        enemyAnis[2].load(dataLoader.loadData("npc03.ani"));
                        enemyAnis[3].load(dataLoader.loadData("npc04.ani"));
                        enemyAnis[4].load(dataLoader.loadData("npc05.ani"));
                        enemyAnis[5].load(dataLoader.loadData("npc06.ani"));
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
                        enemyAnimators[0] = new Animator(enemyAnis[0], npc1Images, 0);
                        enemyAnimators[1] = new Animator(enemyAnis[1], npc2Images, 0);
                        enemyAnimators[2] = new Animator(enemyAnis[2], npc3Images, 0);
                        enemyAnimators[3] = new Animator(enemyAnis[3], npc4Images, 0);
                        enemyAnimators[4] = new Animator(enemyAnis[4], npc5Images, 0);
                        enemyAnimators[5] = new Animator(enemyAnis[5], npc6Images, 0);
                        enemies[0] = new Enemy(this, 1, 160, 144, 0);
                        enemies[1] = new Enemy(this, 2, 240, 256, 1);
                        enemies[2] = new Enemy(this, 3, 160, 480, 2);
                        enemies[3] = new Enemy(this, 4, 480, 304, 3);
                        enemies[4] = new Enemy(this, 5, 480, 96, 4);
                        enemies[5] = new Enemy(this, 6, 96, 400, 5);
                        // The last two pickups use prop image 2 with 4 and 5 as their third
                        // argument, where stage 5's third pickup used 3.
                        pickups[0] = new Pickup(this, propImages[0], 1, true, 112, 112);
                        pickups[1] = new Pickup(this, propImages[0], 1, true, 400, 400);
                        pickups[2] = new Pickup(this, propImages[1], 2, true, 160, 400);
                        pickups[3] = new Pickup(this, propImages[1], 2, true, 480, 48);
                        pickups[4] = new Pickup(this, propImages[2], 4, true, 192, 272);
                        pickups[5] = new Pickup(this, propImages[2], 5, true, 304, 416);
                        player.x = 48;
                        player.y = 80;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        loadMap(1, 7, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence with six enemies and six pickups and a 300-unit timer.
            case 18:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 96;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 112;
                        pickups[0].y = 112;
                        pickups[1].x = 400;
                        pickups[1].y = 416;
                        pickups[2].x = 160;
                        pickups[2].y = 320;
                        pickups[3].x = 48;
                        pickups[3].y = 560;
                        pickups[4].x = 320;
                        pickups[4].y = 96;
                        pickups[5].x = 272;
                        pickups[5].y = 560;
                        loadMap(1, 8, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence as stage 18, with a 330-unit timer and wider x positions up to
            // 720.
            case 19:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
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
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 112;
                        pickups[0].y = 112;
                        pickups[1].x = 400;
                        pickups[1].y = 400;
                        pickups[2].x = 160;
                        pickups[2].y = 400;
                        pickups[3].x = 640;
                        pickups[3].y = 64;
                        pickups[4].x = 320;
                        pickups[4].y = 160;
                        pickups[5].x = 560;
                        pickups[5].y = 160;
                        loadMap(1, 9, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Same reuse sequence, plus the particle array that only stage 20 allocates.
            case 20:
                switch (loadStep) {
                    case 0:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
                        }
                        break;
                    case 2:
                        timeLimit = 360;
                        timeLeft = timeLimit;
                        // 240 ints form 120 slots. Even slots keep Java's default 0 and odd slots
                        // start at 320, so slot 0 reads 0 and slot 1 reads 320.
                        particlePositions = new int[240];
                        // every odd slot starts at 320
                        for (int i = 1; i < 240; i += 2) {
                            particlePositions[i] = 320;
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
                            if (enemies[i].type == 3 || enemies[i].type == 5) {
                                enemies[i].chasing = false;
                                enemies[i].targetX = enemies[i].x + 4;
                                enemies[i].targetY = enemies[i].y + 4;
                                enemies[i].speed = enemies[i].baseSpeed;
                                enemies[i].stepX = 0;
                                enemies[i].stepY = 0;
                            }
                        }
                        break;
                    case 8:
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        break;
                    case 10:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 256;
                        pickups[0].y = 64;
                        pickups[1].x = 160;
                        pickups[1].y = 400;
                        pickups[2].x = 48;
                        pickups[2].y = 560;
                        pickups[3].x = 480;
                        pickups[3].y = 240;
                        pickups[4].x = 272;
                        pickups[4].y = 528;
                        pickups[5].x = 496;
                        pickups[5].y = 528;
                        loadMap(2, 0, 2);
                        break;
                    default:
                        break;
                }
                break;
            // Stage 21 keeps the six pickups from stage 17 and rebuilds six enemies, five from one
            // shared animation and one from a new file.
            case 21:
                switch (loadStep) {
                    case 0:
                        // bossPhase starts at 0. In initStage it is reset only here.
                        bossPhase = 0;
                        stageLoading = true;
                        enemies = null;
                        enemyAnimators = null;
                        enemyAnis = null;
                        // npc3Images is not released here, because the five shared enemies below
                        // animate with it.
                        npc1Images = null;
                        npc2Images = null;
                        npc4Images = null;
                        npc5Images = null;
                        npc6Images = null;
                        npcLoader.clear();
                        System.gc();
                        break;
                    case 2:
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].amount = pickups[i].defaultAmount;
                        }
                        enemyCount = 6;
                        enemies = new Enemy[enemyCount];
                        enemyAnimators = new Animator[enemyCount];
                        // Only two animation entries are needed: slot 0 holds npc03.ani, shared by
                        // five enemies, and slot 1 holds npc09.ani.
                        enemyAnis = new AniData[2];
                        player.mode = 0;
                        timeLimit = 500;
                        timeLeft = timeLimit;
                        break;
                    case 5:
                        enemyAnis[0] = new AniData();
                        enemyAnis[1] = new AniData();
                        enemyAnis[0].load(dataLoader.loadData("npc03.ani"));
                        enemyAnis[1].load(dataLoader.loadData("npc09.ani"));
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
                        enemyAnimators[0] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemyAnimators[1] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemyAnimators[2] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemyAnimators[3] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemyAnimators[4] = new Animator(enemyAnis[0], npc3Images, 0);
                        enemyAnimators[5] = new Animator(enemyAnis[1], npc1Images, 0);
                        enemies[0] = new Enemy(this, 3, 160, 160, 0);
                        enemies[1] = new Enemy(this, 3, 480, 160, 1);
                        enemies[2] = new Enemy(this, 3, 320, 320, 2);
                        enemies[3] = new Enemy(this, 3, 80, 320, 3);
                        enemies[4] = new Enemy(this, 3, 480, 460, 4);
                        // The sixth enemy is created with 7 as its second argument and is animated
                        // by the npc09 frames in slot 5.
                        enemies[5] = new Enemy(this, 7, 320, 208, 5);
                        player.x = 32;
                        player.y = 64;
                        playerStartX = player.x;
                        playerStartY = player.y;
                        // pickupCount is still 6 from stage 17. Positions repeat stage 20's pickup
                        // layout.
                        for (int i = 0; i < pickupCount; i++) {
                            pickups[i].visible = true;
                        }
                        pickups[0].x = 256;
                        pickups[0].y = 64;
                        pickups[1].x = 160;
                        pickups[1].y = 400;
                        pickups[2].x = 48;
                        pickups[2].y = 560;
                        pickups[3].x = 480;
                        pickups[3].y = 240;
                        pickups[4].x = 272;
                        pickups[4].y = 528;
                        pickups[5].x = 496;
                        pickups[5].y = 528;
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
        // player's hp are all in place.
        if (loadStep == 10) {
            // The same tune is started for every stage at the shared musicVolume.
            musicPlayer.play("/cj.mid", musicVolume);
            // Called after loadMap and after the player is placed, so the bounds it computes can
            // reflect this stage's map.
            updateViewBounds();
            // Taken after every branch has run, so it holds the hp the player actually starts the
            // stage with.
            playerStartHp = player.hp;
        }
    }
}
