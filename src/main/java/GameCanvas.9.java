/*
 * Holds the images, map, menu and score state of a MIDP Canvas, and moves between screens through
 * the numeric screenState field. keyPressed reads the current screenState and either changes
 * screens, moves a cursor or volume, or loads and frees image sets through imageLoader. The menu
 * and mode images are loaded as a screen opens and dropped as it closes, followed by
 * imageLoader.clear and System.gc. isBlocked tests map tiles around an enemy and writes its probe
 * indices into shared fields. The two static helpers draw part of an image and build a mirrored
 * copy of an image region, cached by name.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public Image[] tileImages;
    public Image[] heroImages;
    public Image[] enemyImages;
    public Image backgroundImage;
    public Image[] effectImages;
    public Image[] numberImages;
    public Image[] menuImages;
    public Image[] modeImages;
    public Image mpImage;
    public Image loadingImage;
    /**
     * Set when a key is pressed on screen 220 while resultState is not 2, in place of saving a
     * score record.
     */
    public boolean skipRecord;
    public short resultState;
    /**
     * Controls which branch keyPressed and keyReleased take; the values assigned here include 20,
     * 30, 80, 90, 130, 140, 150, 180 and 230.
     */
    public short screenState = 0;
    /**
     * Changed in steps of 10 by the volume keys, which refuse to go below 0 or above 100, and
     * passed to both play and setVolume.
     */
    public int musicVolume;
    public short stage = 1;
    public int score;
    public int mapRows;
    public int mapCols;
    /**
     * Divides pixel coordinates into tile indices in isBlocked, so a pixel x of 40 falls in column
     * 2.
     */
    public int tileSize = 16;
    public int[][] tileMap;
    public String[][] textPages;
    /**
     * textPageIndex picks a page of textPages, and textLineIndex is kept between 0 and that page's
     * last index by the up and down keys.
     */
    public int textPageIndex;
    public int textScroll;
    public int textLineIndex;
    public int loadingDelay;
    public int gameTimer;
    public boolean keyHeld;
    public boolean popupVisible;
    public int keyCode;
    public boolean dialogOpen;
    public boolean upPressed;
    public boolean downPressed;
    public int level;
    /**
     * Only 98 and 143 are set by the up and down keys on screen 180, and these choose level 1 or 2
     * on selection.
     */
    public int modeCursor;
    public short patternCount;
    public int loadingProgress;
    /**
     * Scratch indices written by isBlocked; after a call they still hold the last probe, so other
     * code sharing them sees them change.
     */
    public int row;
    public int rowEnd;
    public int col;
    public int colEnd;
    public MusicPlayer musicPlayer;
    public ScoreRecord records;
    public ImageLoader imageLoader;
    public Enemy[] enemies;
    public MenuScreen menu;
    /**
     * Static, so cached images are shared by every instance and outlive any one canvas;
     * TransImageBig reads and writes it.
     */
    private static ImageCache imgCache = new ImageCache(140);
    public Bean_Midlet midlet;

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
                // Probes 4 pixels above the top edge, e.g. startY 32 gives row 28/16 = 1; negative
                // results are clamped to row 0 just below.
                row = (enemies[i].startY - 4) / tileSize;
                col = enemies[i].startX / tileSize;
                // The far column is taken 16 pixels to the right, so a sprite 16 pixels wide spans
                // col..colEnd, e.g. startX 40 gives columns 2 and 3.
                colEnd = (enemies[i].startX + 16) / tileSize;
                if (row < 0)
                    row = 0;
                if (col < 0)
                    col = 0;
                if (colEnd > mapCols - 1)
                    colEnd = mapCols - 1;
                // When startX is a multiple of tileSize the body sits in one column, e.g. startX
                // 32 checks only column 2, so colEnd is ignored.
                if (enemies[i].startX % tileSize == 0) {
                    if (tileMap[row][col] == 42)
                        blocked = true;
                    break;
                }
                // A body straddling two columns is blocked only when both tiles ahead match, so a
                // gap on either side lets it pass.
                if (tileMap[row][col] == 42 && tileMap[row][colEnd] == 42)
                    blocked = true;
                break;
            case 2:
                // Probes the row just below a 16-pixel body, e.g. startY 32 gives row 48/16 = 3.
                row = (enemies[i].startY + 16) / tileSize;
                col = enemies[i].startX / tileSize;
                colEnd = (enemies[i].startX + 16) / tileSize;
                if (row > mapCols - 1)
                    row = mapCols - 1;
                if (col < 0)
                    col = 0;
                if (colEnd > mapCols - 1)
                    colEnd = mapCols - 1;
                if (enemies[i].startX % tileSize == 0) {
                    if (tileMap[row][col] == 42)
                        blocked = true;
                    break;
                }
                if (tileMap[row][col] == 42 && tileMap[row][colEnd] == 42)
                    blocked = true;
                break;
            case 3:
                // Horizontal probes swap roles: rows row..rowEnd cover the body height, and col is
                // the column being entered.
                row = enemies[i].startY / tileSize;
                rowEnd = (enemies[i].startY + 16) / tileSize;
                // Probes 4 pixels left of the left edge, e.g. startX 36 gives column 32/16 = 2.
                col = (enemies[i].startX - 4) / tileSize;
                if (col < 0)
                    col = 0;
                if (row < 0)
                    row = 0;
                if (rowEnd > mapCols - 1)
                    rowEnd = mapCols - 1;
                // Same single-tile shortcut as the vertical cases, here for a row-aligned startY.
                if (enemies[i].startY % tileSize == 0) {
                    if (tileMap[row][col] == 42)
                        blocked = true;
                    break;
                }
                if (tileMap[row][col] == 42 && tileMap[rowEnd][col] == 42)
                    blocked = true;
                break;
            case 4:
                row = enemies[i].startY / tileSize;
                rowEnd = (enemies[i].startY + 16) / tileSize;
                // Probes the column at startX + 16, just right of a 16-pixel body.
                col = (enemies[i].startX + 16) / tileSize;
                if (row < 0)
                    row = 0;
                if (rowEnd > mapCols - 1)
                    rowEnd = mapCols - 1;
                if (col > mapRows - 1)
                    col = mapRows - 1;
                if (enemies[i].startY % tileSize == 0) {
                    if (tileMap[row][col] == 42)
                        blocked = true;
                    break;
                }
                if (tileMap[row][col] == 42 && tileMap[rowEnd][col] == 42)
                    blocked = true;
                break;
            default:
                break;
        }
        return blocked;
    }

    /** Draws the width x height region of img starting at (srcX, srcY) at (x, y). */
    public static void drawImageRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int width, int height) {
        // The clip limits drawing to the target rectangle, and offsetting the whole image by
        // (srcX, srcY) puts the wanted region inside it.
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        // Resets the clip to a fixed 240 by 320 rectangle so later drawing is not confined to the
        // region just drawn.
        g.setClip(0, 0, 240, 320);
    }

    //大图翻转
    public static Image TransImageBig(Image i, int x, int y, int w, int h, String name) {
        Image ir;
        // A cache hit returns at once without reading i, x, y, w or h, so two different regions
        // must be given different names.
        if ((ir = (Image) imgCache.get("TI" + name)) != null)
            return ir;
        try {
            Image src = i;
            // One int per pixel, read with scanlength w so pixel (lie, hang) sits at index hang *
            // w + lie.
            int[] RGB = new int[w * h];
            src.getRGB(RGB, 0, w, x, y, w, h);

            // Swaps each pixel with its mirror across the row's middle; for w = 5, lie runs 0 to
            // 1, swapping 0 with 4 and 1 with 3, and the middle pixel 2 stays.
            for (int hang = 0; hang < h; hang++) {
                for (int lie = 0; lie < w / 2; lie++) {
                    int t = RGB[hang * w + lie];
                    RGB[hang * w + lie] = RGB[hang * w + w - lie - 1];
                    RGB[hang * w + w - lie - 1] = t;
                }
            }
            // Passing true keeps the alpha channel read by getRGB, so transparent pixels stay
            // transparent in the flipped copy.
            ir = Image.createRGBImage(RGB, w, h, true);
            imgCache.put(ir, new StringBuffer("TI").append(name).toString());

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
        // On screen 30 every key sets dialogOpen, but only key 6 does anything more.
        if (screenState == 30) {
            dialogOpen = true;
            if (this.keyCode == 6) {
                menuImages = new Image[7];
                int i = 0;
                try {
                    // The index lives outside the try, so a failing load stops the loop and leaves
                    // the rest of the array null before it is handed to MenuScreen.
                    for (; i < menuImages.length; i++)
                        menuImages[i] = imageLoader.load("menu_" + (i + 1) + ".png");
                } catch (Exception e) {
                    System.out.println("load menuImg");
                }
                menu = new MenuScreen(this, menuImages);
                // The canvas drops its own reference once MenuScreen has the array, before
                // clearing the loader and requesting collection.
                menuImages = null;
                imageLoader.clear();
                System.gc();
                menu.cursorY = 70;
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
                        menuImages[i] = imageLoader.load("menu_" + (i + 1) + ".png");
                } catch (Exception e) {
                    System.out.println("load menuImg");
                }
                menu = new MenuScreen(this, menuImages);
                menuImages = null;
                imageLoader.clear();
                System.gc();
                menu.cursorY = 142;
                musicPlayer.play("/caidan.mid", musicVolume);
                screenState = 20;
                return;
            }
            // There is no return here, so after leaving screen 220 the same key is also run
            // through the key switch below, with screenState now 80 or still 220.
            if (screenState == 220) {
                if (resultState == 2) {
                    records = new ScoreRecord(this);
                    // The record object is built, saved and dropped at once, so nothing about it
                    // stays on the canvas.
                    records.save();
                    records = null;
                    screenState = 80;
                    loadingDelay = 10;
                    loadingProgress = 0;
                    loadingImage = imageLoader.load("baiye.png");
                } else {
                    skipRecord = true;
                }
            }
            // Breaking to this label ends the outer switch and skips the popupVisible reset at the
            // end of the select branch.
            keys:
            switch (this.keyCode) {
                case 1:
                case 50:
                    switch (screenState) {
                        case 20:
                            // On screen 20 up and down only set flags and do not move menu.cursorY
                            // here; the flags are never cleared in this method.
                            if (!upPressed) {
                                upPressed = true;
                                break keys;
                            }
                            break;
                        case 140:
                            // The in-game menu cursor moves in steps of 37 through 70, 107, 144,
                            // 181 and 218, wrapping, e.g. 70 - 37 = 33 < 70 becomes 218.
                            menu.cursorY -= 37;
                            if (menu.cursorY < 70) {
                                menu.cursorY = 218;
                                break keys;
                            }
                            break;
                        case 180:
                            modeCursor = 98;
                            break keys;
                        case 210:
                            // Moving to another line resets textScroll, so the new line starts
                            // unscrolled.
                            if (textLineIndex > 0) {
                                textLineIndex--;
                                textScroll = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                case 56:
                    switch (screenState) {
                        case 20:
                            if (!downPressed) {
                                downPressed = true;
                                break keys;
                            }
                            break;
                        case 140:
                            menu.cursorY += 37;
                            if (menu.cursorY > 218) {
                                menu.cursorY = 70;
                                break keys;
                            }
                            break;
                        case 180:
                            modeCursor = 143;
                            break keys;
                        case 210:
                            if (textLineIndex < textPages[textPageIndex].length - 1) {
                                textLineIndex++;
                                textScroll = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                case 52:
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
                case 54:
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
                // Keys 5, 6 and 53 select; 53 is Canvas.KEY_NUM5, as 50, 52, 54 and 56 are
                // KEY_NUM2, 4, 6 and 8.
                case 5:
                case 6:
                case 53:
                    switch (screenState) {
                        case 20:
                            // Main-menu entries sit 18 pixels apart, from 142 to 232; any other
                            // cursor value does nothing.
                            switch (menu.cursorY) {
                                case 142: {
                                    gameTimer = 0;
                                    stage = 1;
                                    score = 0;
                                    screenState = 180;
                                    modeImages = new Image[4];
                                    int i = 0;
                                    try {
                                        for (; i < modeImages.length; i++)
                                            modeImages[i] = imageLoader.load("mode_" + (i + 1) + ".png");
                                    } catch (Exception e) {
                                        System.out.println("load modeImg");
                                    }
                                    // The menu and its images are released on entering mode
                                    // selection and rebuilt later by the paths that return to
                                    // screen 20.
                                    menuImages = null;
                                    menu = null;
                                    imageLoader.clear();
                                    System.gc();
                                    return;
                                }
                                case 160:
                                    mpImage = imageLoader.load("paiheng.png");
                                    records = new ScoreRecord(this);
                                    // load is called only when the record exists, so an empty
                                    // store is not read.
                                    if (records.exists())
                                        records.load();
                                    records = null;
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
                                    midlet.exitApp();
                                    break;
                                default:
                                    break;
                            }
                            // Every main-menu result leaves through this label or a return, so
                            // popupVisible is not cleared from screen 20.
                            break keys;
                        case 140:
                            switch (menu.cursorY) {
                                case 70:
                                    // Resuming frees the in-game menu and returns to screen 30,
                                    // where key 6 builds it again.
                                    menuImages = null;
                                    menu = null;
                                    imageLoader.clear();
                                    System.gc();
                                    screenState = 30;
                                    break;
                                case 107:
                                    gameTimer = 0;
                                    // menu is still set here, so the main menu reuses this
                                    // MenuScreen with its cursor moved to 142.
                                    menu.cursorY = 142;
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
                                    midlet.exitApp();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 180:
                            // A modeCursor other than 98 or 143 keeps the previous level and
                            // patternCount but still starts loading.
                            switch (modeCursor) {
                                case 98:
                                    level = 1;
                                    patternCount = 5;
                                    break;
                                case 143:
                                    level = 2;
                                    patternCount = 5;
                                    break;
                                default:
                                    break;
                            }
                            loadingDelay = 10;
                            loadingProgress = 0;
                            screenState = 80;
                            loadingImage = imageLoader.load("baiye.png");
                            modeImages = null;
                            imageLoader.clear();
                            System.gc();
                            break keys;
                        case 210:
                            break;
                        default:
                            return;
                    }
                    // Reached only from screens 140 and 210, so those are the only select paths
                    // that hide the popup.
                    popupVisible = false;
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
                                    menuImages[i] = imageLoader.load("menu_" + (i + 1) + ".png");
                            } catch (Exception e) {
                                System.out.println("load menuImg");
                            }
                            menu = new MenuScreen(this, menuImages);
                            menuImages = null;
                            imageLoader.clear();
                            System.gc();
                            menu.cursorY = 142;
                            musicPlayer.play("/caidan.mid", musicVolume);
                            screenState = 20;
                            break;
                        }
                        // Leaving screen 90 or 130 drops mpImage, which screen 130 loads, and
                        // clears the loader before returning to the main menu.
                        case 90:
                        case 130:
                            mpImage = null;
                            imageLoader.clear();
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
        // Only direction keys clear keyHeld, so releasing another key on screen 30 leaves keyHeld
        // and the stored code as they were.
        if (screenState == 30) {
            switch (this.keyCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 50:
                case 52:
                case 54:
                case 56:
                    keyHeld = false;
                    this.keyCode = 0;
                    break;
                default:
                    break;
            }
        }
    }
}
