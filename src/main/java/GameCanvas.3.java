/*
 * Holds the shared state of a 240x320 MIDP canvas game: image sets, three parallel tile grids,
 * score, coin and stage counters, the player and an enemy array. loadMap reads a level file into
 * the grids and cuts the tile sheet into 16-pixel images the first time only. updateViewBounds
 * turns the scroll offsets into a clamped window of tile indices. The digit update methods split
 * score, coins and stage into per-digit arrays that the draw methods index into image arrays, so
 * an update must run after each change and before drawing. Enemy direction codes 1 to 4 are picked
 * by the two move methods, which test each candidate with isBlocked.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // 资源图片
    private Image[] backImages = null;
    private Image backImage = null;
    public Image[] bossImages;
    public Image[] bulletImages;
    public Image[] bulletImages2;
    public Image[] itemImages;
    public Image[] bannerFrames;
    public Image[] itemCountdownImages;
    public Image titleImage;
    public Image[] doorFrames;
    public Image[] buttonImages;
    public Image[] digitImages;
    public Image[] countdownImages;
    public Image[] gameOverImages;
    public Image[] doorImages;

    /**
     * Screen code; drawScore hides the coin counter when it is 210.
     */
    public short screenState = 0;
    public int coins;
    /**
     * Coin digits, least significant first; updateScoreDigits writes up to three entries, so the
     * array needs at least length 3.
     */
    public int[] coinDigits;  // 硬币数位
    public short stage = 1;
    public int score = 0;
    /**
     * Holds the score digits, least significant first, written by updateScoreDigits and read by
     * drawScore, not ammo totals.
     */
    public int[] ammoCounts = new int[5];
    /**
     * Holds the stage number's digits: index 0 is ones and index 1 is tens, read by drawCountdown.
     */
    public int[] lives = new int[2];

    public int mapRows;
    public int mapCols;
    public int offsetX;
    public int offsetY;

    /**
     * Used only by updateViewBounds; loadMap always cuts 16-pixel tiles whatever this holds.
     */
    public int tileSize = 16;     // 瓦片大小
    public int minRow;
    public int maxRow;
    public int dirX;
    public int dirY;

    /**
     * All three grids index column-like mapCols first and mapRows second, in the order the map
     * file stores them.
     */
    public int[][] mapTiles;   // [mapCols][mapRows]
    public int[][] tileMap;      // [mapCols][mapRows]
    /**
     * Copy of tileMap in which loadMap may replace cells with 5; mapWidth counts those
     * replacements.
     */
    public int[][] markMap;

    public int mapWidth;
    public int[] stripeY;
    public String[][] hintText;
    public int[][] enemyWaves;
    public int enemyCount2;
    public int scrollOffset;

    /**
     * drawDialogText overwrites this with the number of characters per text line.
     */
    public int bossHp;
    public int bossMaxHp;
    /**
     * Used by drawBackground as the height of every stripe.
     */
    public int bulletCount;
    public int barWidth;

    /**
     * Upper bound for the enemy loops in drawPlayer; entries below it must be non-null.
     */
    public int enemyCount;
    public int gameMode;
    /**
     * hudY, savedX, savedY, keyRepeat and savedFlags are scratch storage that startLevel uses to
     * carry player fields across the rebuild.
     */
    public short hudY;
    public int savedX;
    public int savedY;
    public int[] keyRepeat;

    /**
     * Passed to the new player's updateState by startLevel before its state is reset to 0.
     */
    public short attackMode;
    public int[] savedFlags;
    public int backgroundType;

    public int arcExtent;

    public Font font;
    public Random random;
    /**
     * Opens both the map files and the hero animation file; bankE supplies the tile sheet and
     * heroLoader the hero frames.
     */
    public ResourceLoader aniLoader;
    public ResourceLoader bankE;
    public ResourceLoader heroLoader;
    public Animator heroSprite;
    public AniData aniData;

    // 对象引用
    public Enemy[] enemies;
    public Actor player;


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
        Object doorImages2 = null;
        try {
            // Builds "map_" + world + "_" + stage + ".m", so world 1, stage 3 opens map_1_3.m.
            String fileName = new StringBuffer(String.valueOf(String.valueOf(
                    (new StringBuffer("map_")).append(world).append("_").append(stage).toString())))
                    .append(".m").toString();
            DataInputStream stream = aniLoader.openStream(fileName);
            // The file's first byte goes to mapRows and the second to mapCols; the grids are then
            // read column by column.
            this.mapRows = stream.readByte();
            mapCols = stream.readByte();
            System.out.println(new StringBuffer("w").append(this.mapRows).append(",h").append(mapCols).toString());
            this.mapTiles = new int[mapCols][this.mapRows];
            for (int x = 0; x < mapCols; x++) {
                for (int y = 0; y < this.mapRows; y++) {
                    // Masking with 255 makes each tile byte an unsigned index 0 to 255.
                    this.mapTiles[x][y] = 255 & stream.readByte();
                }
            }
            this.tileMap = new int[mapCols][this.mapRows];
            this.markMap = new int[mapCols][this.mapRows];
            for (int x = 0; x < mapCols; x++) {
                for (int y = 0; y < this.mapRows; y++) {
                    this.tileMap[x][y] = 255 & stream.readByte();
                    this.markMap[x][y] = this.tileMap[x][y];
                    // Only in world 0, stage 9, every empty cell on an even second index is marked
                    // 5 and counted in mapWidth; every other map copies tileMap unchanged.
                    if (world == 0 && stage == 9 && this.markMap[x][y] == 0 && y % 2 == 0) {
                        this.markMap[x][y] = 5;
                        mapWidth++;
                    }
                }
            }
            // The sheet and its cut tiles are cached once: later calls with another tileSetId
            // still reuse the first set.
            if (backImage == null) {
                backImage = bankE.loadImage((new StringBuffer("map").append(tileSetId).append(".png").toString()));
            }
            if (backImages == null) {
                int tileCount;
                if (tileSetId == 1) {
                    // Set 1 is a 16-tile-wide sheet with 13 rows (208 tiles). Other sets are 32
                    // tiles wide with 8 rows (256 tiles).
                    tileCount = 208;
                } else {
                    tileCount = 256;
                }
                if (tileSetId == 1) {
                    this.backImages = new Image[tileCount];
                    for (int k = 0; k < tileCount; k++) {
                        // Tile k sits at column k % 16 and row k / 16; for example, k = 17 is cut
                        // from x 16, y 16.
                        this.backImages[k] = Image.createImage(backImage, k % 16 * 16, k / 16 * 16,
                                16, 16, 0);
                    }
                } else {
                    this.backImages = new Image[tileCount];
                    for (int k = 0; k < tileCount; k++) {
                        // With 32 tiles per row, k = 33 is also cut from x 16, y 16.
                        this.backImages[k] = Image.createImage(backImage, k % 32 * 16, k / 32 * 16,
                                16, 16, 0);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("Load Map");
        }
    }


    /**
     * Computes the index window worth drawing from the scroll offsets: 21 entries on the mapCols
     * axis and 16 on the mapRows axis.
     */
    private void updateViewBounds() {
        // With offsetY = -160 and 16-pixel tiles: 480 / 16 + 1 = 31, so minRow becomes 10; both
        // ends are then clamped to the grid.
        maxRow = (320 - offsetY) / tileSize + 1;
        minRow = maxRow - 21;
        if (maxRow > mapCols) {
            maxRow = mapCols;
        }

        if (minRow < 0) {
            minRow = 0;
        }

        // Same rule horizontally: offsetX = -80 gives dirY = 21 and dirX = 5 before clamping to
        // mapRows and 0.
        dirY = (240 - offsetX) / tileSize + 1;
        dirX = dirY - 16;
        if (dirY > mapRows) {
            dirY = mapRows;
        }

        if (dirX < 0) {
            dirX = 0;
        }

    }

    /**
     * Splits stage into two digits, so stage 12 stores 1 in lives[1] and 2 in lives[0]; stages
     * above 99 do not fit.
     */
    private void updateStageDigits() {
        this.lives[1] = stage / 10;
        lives[0] = stage % 10;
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
            ammoCounts[4] = score / 10000;
            ammoCounts[3] = (score - ammoCounts[4] * 10000) / 1000;
            ammoCounts[2] = (score - ammoCounts[4] * 10000 - ammoCounts[3] * 1000) / 100;
            ammoCounts[1] = (score - ammoCounts[4] * 10000 - ammoCounts[3] * 1000 - ammoCounts[2] * 100) / 10;
            ammoCounts[0] = score % 10;
        } else if (score > 999) {
            ammoCounts[3] = score / 1000;
            ammoCounts[2] = (score - ammoCounts[3] * 1000) / 100;
            ammoCounts[1] = (score - ammoCounts[3] * 1000 - ammoCounts[2] * 100) / 10;
            ammoCounts[0] = score % 10;
        } else if (score > 99) {
            ammoCounts[2] = score / 100;
            ammoCounts[1] = (score - ammoCounts[2] * 100) / 10;
            ammoCounts[0] = score % 10;
        } else {
            ammoCounts[1] = score / 10;
            ammoCounts[0] = score % 10;
        }
        // Coins 250 give coinDigits {0, 5, 2}.
        if (coins > 99) {
            coinDigits[2] = coins / 100;
            coinDigits[1] = (coins - coinDigits[2] * 100) / 10;
            coinDigits[0] = coins % 10;
        } else {
            coinDigits[1] = coins / 10;
            coinDigits[0] = coins % 10;
        }
    }

    /**
     * Rebuilds the hero animation and player object while keeping the old player's position, speed
     * and both trail pairs. player must be non-null on entry.
     */
    private void startLevel() {
        savedX = player.posX;
        savedY = player.posY;
        hudY = player.speed;
        keyRepeat[0] = player.trailX[0];
        keyRepeat[1] = player.trailX[1];
        savedFlags[0] = player.trailY[0];
        savedFlags[1] = player.trailY[1];
        // Frames are loaded before the old objects are dropped; nulling them and calling gc lets
        // the old animator and player be freed before the new ones are built.
        aniData.load(aniLoader.openStream("zhujue01.ani"));
        buttonImages = new Image[aniData.count];
        for (int i = 0; i < aniData.count; i++) {
            buttonImages[i] = heroLoader.loadImage((aniData.frames[i]));
        }

        player = null;
        heroSprite = null;
        System.gc();
        heroSprite = new Animator(aniData, buttonImages, 0);
        player = new Actor(this, savedX, savedY);
        player.speed = hudY;
        player.trailX[0] = keyRepeat[0];
        player.trailX[1] = keyRepeat[1];
        player.trailY[0] = savedFlags[0];
        player.trailY[1] = savedFlags[1];
        // The new player runs updateState once with attackMode as its state, then starts in state
        // 0.
        player.state = attackMode;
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
    private void moveEnemy(int current, int enemyIndex) {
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
                        enemies[enemyIndex].state = (short) 3;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 4;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 2;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = (short) 4;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 3;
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
                        enemies[enemyIndex].state = (short) 3;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 4;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 1;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = (short) 4;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 3;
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
                        enemies[enemyIndex].state = (short) 1;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 2;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 4;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = (short) 2;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 1;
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
                        enemies[enemyIndex].state = (short) 2;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 1;
                            if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                                enemies[enemyIndex].state = 3;
                            }
                        }
                        break;

                    case 2:
                        enemies[enemyIndex].state = (short) 1;
                        if (isBlocked(enemies[enemyIndex].state, enemyIndex)) {
                            enemies[enemyIndex].state = (short) 2;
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
    private void moveEnemyRandomly(int enemyIndex) {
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
                                    enemies[enemyIndex].state = (short) 1;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = (short) 3;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = (short) 4;
                                    break;
                            }
                            break;

                        case 2:
                            switch (j) {
                                case 1:
                                    enemies[enemyIndex].state = (short) 2;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = (short) 3;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = (short) 4;
                                    break;
                            }
                            break;

                        case 3:
                            switch (j) {
                                case 1:
                                    enemies[enemyIndex].state = (short) 1;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = (short) 2;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = (short) 3;
                                    break;
                            }
                            break;

                        case 4:
                            switch (j) {
                                case 1:
                                    enemies[enemyIndex].state = (short) 1;
                                    break;

                                case 2:
                                    enemies[enemyIndex].state = (short) 2;
                                    break;

                                case 3:
                                    enemies[enemyIndex].state = (short) 4;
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
        for (int i = 0; i < enemyWaves.length; i++) {
            for (int j = 0; j < enemyWaves[i].length; j++) {
                // Each cell value indexes doorImages; a 3-row by 5-column grid starts at x 120 -
                // 50 = 70, y 160 - 30 = 130.
                graphics.drawImage(doorImages[enemyWaves[i][j]],
                        (j * 20 + 120) - (20 * enemyWaves[i].length) / 2,
                        (i * 20 + 160) - (20 * enemyWaves.length) / 2, 0);
            }
        }

        graphics.setColor(0);
        // Characters per line comes from the width of 'o'; at 8 pixels this gives 240 / 8 - 13 =
        // 17.
        bossHp = 240 / font.charWidth('o') - 13;
        int row = 0;
        // The string is picked by enemyCount2 and bossMaxHp, and drawing starts at scrollOffset.
        // Column is i % bossHp and a new row starts at each nonzero multiple of bossHp.
        for (int i = scrollOffset; i < hintText[enemyCount2][bossMaxHp].length(); i++) {
            if (i % bossHp == 0 && i != 0) {
                row++;
            }
            // Drawing one character at a time places every glyph in a fixed cell of the width of
            // 'o', offset 10 right and 20 down from the grid's top-left.
            graphics.drawString(
                    (new StringBuffer()).append(hintText[enemyCount2][bossMaxHp].charAt(i)).toString(),
                    (i % bossHp * font.charWidth('o') + 120)
                            - (20 * enemyWaves[0].length) / 2 + 10,
                    (row * font.getHeight() + 160)
                            - (20 * enemyWaves.length) / 2 + 20, 0);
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
                    graphics.fillRect(0, stripeY[i], 240, bulletCount);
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
     * Picks the player frame from trailX[1] (3, 5, 6, 7 and 8 map to frames 0, 1, 2, 3 and 4; any
     * other value keeps frame 0), then may mark enemies. doorFrames needs at least six entries.
     */
    private void drawPlayer(Graphics graphics) {
        byte index = 0;
        switch (player.trailX[1]) {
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
        graphics.drawImage(doorFrames[index], player.posX + player.hitWidth,
                          player.posY + player.hitHeight, 0);

        // When trailX[1] is 3, frame 3 is drawn 16 pixels above each active enemy whose kind is
        // not 6 or 7; when it is 6 or 7, frame 5 is used instead.
        if (player.trailX[1] == 3) {
            for (int i = 0; i < enemyCount; i++) {
                if (enemies[i].active && enemies[i].kind != 6 && enemies[i].kind != 7) {
                    graphics.drawImage(doorFrames[3], enemies[i].startX + offsetX + 2,
                                       enemies[i].startY + offsetY - 16, 0);
                }
            }

            return;
        }
        if (player.trailX[1] == 6 || player.trailX[1] == 7) {
            for (int i = 0; i < enemyCount; i++) {
                if (enemies[i].active && enemies[i].kind != 6 && enemies[i].kind != 7) {
                    graphics.drawImage(doorFrames[5], enemies[i].startX + offsetX + 2,
                                       enemies[i].startY + offsetY - 16, 0);
                }
            }

            return;
        }
    }

    private void drawItemIcon(Graphics graphics) {
        // player.speed indexes digitImages directly, so it must stay within that array.
        graphics.drawImage(digitImages[player.speed], 69, 10, 0);
    }

    private void drawCountdown(Graphics graphics) {
        // Entry 0 is drawn centred on the screen; digit d uses entry d + 1, tens at x 123 and ones
        // at x 132.
        graphics.drawImage(countdownImages[0], 120 - countdownImages[0].getWidth() / 2,
                          160 - countdownImages[0].getHeight() / 2, 0);
        graphics.drawImage(countdownImages[lives[1] + 1], 123, 154, 0);
        graphics.drawImage(countdownImages[lives[0] + 1], 132, 154, 0);
    }

    /**
     * Right-aligns digits with the ones at x 185 and each higher digit 5 pixels further left, so
     * 345 is drawn at 185, 180 and 175. The digit arrays must have been refreshed by
     * updateScoreDigits.
     */
    private void drawScore(Graphics graphics) {
        if (score > 9999) {
            for (int i = 0; i < 5; i++) {
                graphics.drawImage(digitImages[ammoCounts[i]], 185 - i * 5, 12, 0);
            }
        } else if (score > 999) {
            for (int i = 0; i < 4; i++) {
                graphics.drawImage(digitImages[ammoCounts[i]], 185 - i * 5, 12, 0);
            }
        } else if (score > 99) {
            for (int i = 0; i < 3; i++) {
                graphics.drawImage(digitImages[ammoCounts[i]], 185 - i * 5, 12, 0);
            }
        } else if (score > 9) {
            for (int i = 0; i < 2; i++) {
                graphics.drawImage(digitImages[ammoCounts[i]], 185 - i * 5, 12, 0);
            }
        } else {
            graphics.drawImage(digitImages[ammoCounts[0]], 185, 12, 0);
        }
        // The coin counter appears one row above the score (y 4 against y 12) only in mode 2 or
        // stage 9, and never while screenState is 210.
        if ((gameMode == 2 || stage == 9) && screenState != 210) {
            if (coins > 99) {
                for (int i = 0; i < 3; i++) {
                    graphics.drawImage(digitImages[coinDigits[i]], 185 - i * 5, 4, 0);
                }
            } else if (coins > 9) {
                for (int i = 0; i < 2; i++) {
                    graphics.drawImage(digitImages[coinDigits[i]], 185 - i * 5, 4, 0);
                }
            } else {
                graphics.drawImage(digitImages[coinDigits[0]], 185, 4, 0);
            }
        }
    }
}
