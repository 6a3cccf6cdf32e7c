/*
 * Draws one frame of a 240x320 game screen, and screenState picks what is shown: a logo, the menu,
 * the scrolling level, game-over and rank pictures, cutscenes, a volume bar or charge messages.
 * All game state sits in public fields that other code sets, and paint reads them each frame. Some
 * branches also advance counters such as actionCounter, bannerTimer and bossTimer, so the number
 * of painted frames sets the timing of effects. A level frame is drawn in layers, from back to
 * front: map tiles, obstacles, items, hero and hit effects, enemies and their shots, the player
 * overlay, the HUD, banners, the boss explosion and dialog text.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Tile images indexed by map value minus one, so map value n draws backImages[n - 1] and value
     * 0 draws nothing.
     */
    private Image[] backImages = null;
    public Image[] imageSheet;
    public Image[] imageStrip;
    public Image[] imageSequence;
    public Image[] imageBatch;
    public Image[] imageSeries;
    public Image[] imageGroup;
    public Image extraImage;
    public Image logoImage;
    public Image[] introImages;
    public Image[] endingImages;
    public Image[] cutsceneImages;
    public Image[] imageLayer;
    public Image[] imageFrames;
    public Image[] hudImages;
    public Image[] imageTiles;
    public Image[] imageIcons;
    public Image[] imageParts;
    public Image gameOverImage;
    public Image[] shadeCornerImages;
    public Image[] imageSlices;
    public Image[] selectImages;
    public Image bannerImage;
    public Image bannerAltImage;
    public Image[] cachedImages;
    public Image rankImage;
    public Image backgroundImage;
    public short checkCount;
    /**
     * Selects the paint branch. Values 30, 140 and 210 share the level drawing, and only 30 draws
     * the hero normally.
     */
    public short screenState = 0;
    public int musicVolume;
    public short stage = 1;
    /**
     * Five values shown on the rank screen; index 4 is drawn highest, at y 120, and index 0
     * lowest, at y 200.
     */
    public int[] scoreDigits = new int[5];
    /**
     * Camera offset added to world coordinates of tiles, items and enemies to get screen
     * positions; player coordinates are drawn without it.
     */
    public int offsetX;
    public int offsetY;
    public int tileSize = 16;
    /**
     * Rows minRow up to maxRow - 1 are drawn; dirX and dirY serve the same way as the column
     * range.
     */
    public int minRow;
    public int maxRow;
    public int dirX;
    public int dirY;
    public int[][] mapTiles;
    /**
     * A cell value of 5 marks a cell drawn with hudImages[1] over the tile layer.
     */
    public int[][] markMap;
    /**
     * Pairs of x, y for cachedImages in state 60, so entry i uses elements 2i and 2i + 1.
     */
    public final int[] menuPositions;
    public int[] introOffsets;
    public int[] outroOffsets;
    public int enemyCount2;
    public int heroX;
    public int heroY;
    public int bossX;
    public int bossY;
    public int enemyCount;
    public int itemCount;
    public int animTimer;
    public boolean paused;
    public boolean altBannerShown;
    public short bannerTimer;
    public boolean running;
    public boolean hitEffect;
    public boolean hitEffectAlt;
    public boolean actionBusy;
    /**
     * In the level view, enemies of kind 7 are drawn only while this is even, which makes them
     * blink.
     */
    public short cooldown;
    public boolean bossDefeated;
    public int bossTimer;
    public boolean rainActive;
    /**
     * Two ints per 2-pixel rain column: element i is the streak's top y and element i + 1 its
     * height, and the highest index used is 239.
     */
    public int[] rainPositions;
    /**
     * Counts painted frames while a hit effect runs; it resets to 0 after passing 30.
     */
    public short actionCounter;
    public int fontHeight;
    /**
     * Chooses the beetle pattern, 1 to 4, drawn during the first frames of a hit effect.
     */
    public short attackMode;
    public Font font;
    public Random random;
    public Sprite bulletSprite;
    public Sprite beetleSprites;
    public Sprite[] bulletSprites;
    public Sprite heroSprite;
    public Enemy[] enemies;
    public Player player;
    public Item[] items;
    public Menu menu;

    /**
     * Example: with tileSize 16, col 3 and offsetX -20, the tile is drawn at x 3 * 16 - 20 = 28.
     * Every cell in the row and column range is visited, including cells that end up off screen.
     */
    private void drawTileMap(final Graphics graphics) {
        for (int row = this.minRow; row < this.maxRow; ++row) {
            for (int col = this.dirX; col < this.dirY; ++col) {
                if (this.mapTiles[row][col] != 0) {
                    graphics.drawImage(this.backImages[this.mapTiles[row][col] - 1], col * this.tileSize + this.offsetX, row * this.tileSize + this.offsetY, 0);
                }
            }
        }
    }
    
    /**
     * A marked cell is drawn when the absolute value of its screen x is at most 240 and of its y
     * at most 320. So a cell at x -8 (col 2, offsetX -40) still passes and is drawn partly off the
     * left edge.
     */
    private void drawObstacles(final Graphics graphics) {
        for (int row = this.minRow; row < this.maxRow; ++row) {
            for (int col = this.dirX; col < this.dirY; ++col) {
                if (this.markMap[row][col] == 5 && Math.abs(col * this.tileSize + this.offsetX) >= 0 && Math.abs(col * this.tileSize + this.offsetX) <= 240 && Math.abs(row * this.tileSize + this.offsetY) >= 0 && Math.abs(row * this.tileSize + this.offsetY) <= 320) {
                    graphics.drawImage(this.hudImages[1], col * this.tileSize + this.offsetX, row * this.tileSize + this.offsetY, 0);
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
        graphics.drawImage(this.shadeCornerImages[0], this.player.posX - 32, this.player.posY - 32, 0);
        graphics.drawImage(this.shadeCornerImages[1], this.player.posX - 32, this.player.posY + 16, 0);
        graphics.drawImage(this.shadeCornerImages[2], this.player.posX + 16, this.player.posY + 16, 0);
        graphics.drawImage(this.shadeCornerImages[3], this.player.posX + 16, this.player.posY - 32, 0);
    }
    
    /**
     * clearScreen runs first so no earlier frame shows through, then the font is set once for
     * every drawString below.
     */
    public final void paint(final Graphics graphics) {
        clearScreen(graphics);
        graphics.setFont(this.font);
        switch (this.screenState) {
            case 10: {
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
            case 30:
            case 140:
            case 210: {
                this.drawTileMap(graphics);
                this.drawObstacles(graphics);
                // Only items whose flipped flag is set and whose screen position passes the bounds
                // test are drawn.
                for (int i = 0; i < this.itemCount; ++i) {
                    if (this.items[i].flipped && Math.abs(this.items[i].x + this.offsetX) >= 0 && Math.abs(this.items[i].x + this.offsetX) <= 240 && Math.abs(this.items[i].y + this.offsetY) >= 0 && Math.abs(this.items[i].y + this.offsetY) <= 320) {
                        this.items[i].draw(graphics);
                    }
                }
                if (!this.hitEffect && !this.hitEffectAlt) {
                    if (this.screenState == 30) {
                        // When trailX[0] is 2, bulletSprite is also drawn at hitRight + timer,
                        // hitBottom + delay. The hero is drawn 4 pixels above its position plus
                        // hit offset.
                        if (this.player.trailX[0] == 2) {
                            this.bulletSprite.draw(graphics, this.player.hitRight + this.player.timer, this.player.hitBottom + this.player.delay);
                        }
                        this.heroSprite.draw(graphics, this.player.posX + this.player.hitOffsetX, this.player.posY + this.player.hitOffsetY - 4);
                    }
                }
                else {
                    // While either hit flag is set, the counter gains one per frame. Frames 1 to
                    // 14 show the hero with beetles, and frame 15 shows nothing. Frames 16 to 29
                    // show the hero only on multiples of 3 (18, 21, 24, 27), frame 30 shows
                    // nothing, and frame 31 clears both flags and resets the counter.
                    ++this.actionCounter;
                    if (this.actionCounter > 30) {
                        this.hitEffect = false;
                        this.hitEffectAlt = false;
                        this.actionCounter = 0;
                    }
                    else if (this.actionCounter > 15 && this.actionCounter < 30) {
                        // Blink the hero while the effect fades out
                        if (this.actionCounter % 3 == 0) {
                            this.heroSprite.draw(graphics, this.player.posX + this.player.hitOffsetX, this.player.posY + this.player.hitOffsetY - 4);
                        }
                    }
                    else if (this.actionCounter < 15) {
                        this.heroSprite.draw(graphics, this.player.posX + this.player.hitOffsetX, this.player.posY + this.player.hitOffsetY - 4);
                        // Mode 1 draws two beetles 5 pixels above and below the player. Mode 2
                        // draws one on the player and one 16 pixels above. Modes 3 and 4 step
                        // through four spots every 4 frames, toward the right for mode 3 and
                        // toward the left for mode 4.
                        switch (this.attackMode) {
                            case 1: {
                                this.beetleSprites.draw(graphics, this.player.posX, this.player.posY - 5);
                                this.beetleSprites.draw(graphics, this.player.posX, this.player.posY + 5);
                                break;
                            }
                            case 2: {
                                this.beetleSprites.draw(graphics, this.player.posX, this.player.posY);
                                this.beetleSprites.draw(graphics, this.player.posX, this.player.posY - 16);
                                break;
                            }
                            case 3: {
                                if (this.actionCounter < 4) {
                                    this.beetleSprites.draw(graphics, this.player.posX, this.player.posY);
                                    break;
                                }
                                if (this.actionCounter < 8) {
                                    this.beetleSprites.draw(graphics, this.player.posX, this.player.posY - 16);
                                    break;
                                }
                                if (this.actionCounter < 12) {
                                    this.beetleSprites.draw(graphics, this.player.posX + 16, this.player.posY);
                                    break;
                                }
                                if (this.actionCounter < 15) {
                                    this.beetleSprites.draw(graphics, this.player.posX + 16, this.player.posY - 16);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (this.actionCounter < 4) {
                                    this.beetleSprites.draw(graphics, this.player.posX, this.player.posY);
                                    break;
                                }
                                if (this.actionCounter < 8) {
                                    this.beetleSprites.draw(graphics, this.player.posX, this.player.posY - 16);
                                    break;
                                }
                                if (this.actionCounter < 12) {
                                    this.beetleSprites.draw(graphics, this.player.posX - 16, this.player.posY);
                                    break;
                                }
                                if (this.actionCounter < 15) {
                                    this.beetleSprites.draw(graphics, this.player.posX - 16, this.player.posY - 16);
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
                    if (this.enemies[i].active && Math.abs(this.enemies[i].posX + this.offsetX) >= 0 && Math.abs(this.enemies[i].posX + this.offsetX) <= 240 && Math.abs(this.enemies[i].posY + this.offsetY) >= 0 && Math.abs(this.enemies[i].posY + this.offsetY) <= 320) {
                        switch (this.enemies[i].kind) {
                            case 3:
                            case 5: {
                                // Kinds 3 and 5 have one shot at target plus origin, shifted by
                                // the camera, and it is drawn only if that point also passes the
                                // bounds test.
                                if (Math.abs(this.enemies[i].targetX + this.offsetX + this.enemies[i].originX) >= 0 && Math.abs(this.enemies[i].targetX + this.offsetX + this.enemies[i].originX) <= 240 && Math.abs(this.enemies[i].targetY + this.offsetY + this.enemies[i].originY) >= 0 && Math.abs(this.enemies[i].targetY + this.offsetY + this.enemies[i].originY) <= 320) {
                                    this.bulletSprite.draw(graphics, this.enemies[i].targetX + this.offsetX + this.enemies[i].originX, this.enemies[i].targetY + this.offsetY + this.enemies[i].originY);
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                // Kind 7 has six shots: shot n/2 takes its base from posArr and
                                // its offset from velArr at n and n + 1, and is drawn only when
                                // activeRight[n / 2] is set.
                                for (int n = 0; n < 12; n += 2) {
                                    // Prints each shot's offsets and flag to standard output on
                                    // every painted frame.
                                    System.out.println(" X   " + this.enemies[i].velArr[n]);
                                    System.out.println(" Y   " + this.enemies[i].velArr[n + 1]);
                                    System.out.println(" s  " + this.enemies[i].activeRight[n / 2]);
                                    if (this.enemies[i].activeRight[n / 2] && Math.abs(this.enemies[i].posArr[n] + this.offsetX + this.enemies[i].velArr[n]) >= 0 && Math.abs(this.enemies[i].posArr[n] + this.offsetX + this.enemies[i].velArr[n]) <= 240 && Math.abs(this.enemies[i].posArr[n + 1] + this.offsetY + this.enemies[i].velArr[n + 1]) >= 0 && Math.abs(this.enemies[i].posArr[n + 1] + this.offsetY + this.enemies[i].velArr[n + 1]) <= 320) {
                                        this.bulletSprite.draw(graphics, this.enemies[i].posArr[n] + this.offsetX + this.enemies[i].velArr[n], this.enemies[i].posArr[n + 1] + this.offsetY + this.enemies[i].velArr[n + 1]);
                                    }
                                }
                                break;
                            }
                        }
                        // bulletSprites is indexed by enemy slot, so it must hold at least
                        // enemyCount sprites. Kind 7 bodies appear only on even cooldown values,
                        // and all other kinds appear every frame.
                        if (this.cooldown % 2 == 0 && this.enemies[i].kind == 7) {
                            this.bulletSprites[i].draw(graphics, this.enemies[i].posX + this.offsetX, this.enemies[i].posY + this.offsetY - 4);
                        }
                        else if (this.enemies[i].kind != 7) {
                            this.bulletSprites[i].draw(graphics, this.enemies[i].posX + this.offsetX, this.enemies[i].posY + this.offsetY - 4);
                        }
                    }
                }
                // Player overlay states 3, 5, 6, 7 and 8 call drawPlayer, and state 8 then darkens
                // all but the window around the player.
                if (this.player.trailX[1] == 3 || this.player.trailX[1] == 5 || this.player.trailX[1] == 6 || this.player.trailX[1] == 7 || this.player.trailX[1] == 8) {
                    this.drawPlayer(graphics);
                    if (this.player.trailX[1] == 8) {
                        this.drawVisibilityCone(graphics);
                    }
                }
                // The HUD frame goes on after the world, so it covers anything drawn beneath it.
                graphics.drawImage(this.hudImages[0], 0, 0, 0);
                if (this.player.trailX[0] == 1 || this.player.trailX[0] == 2) {
                    this.drawProgressBar(graphics);
                }
                this.drawScore(graphics);
                this.drawItemIcon(graphics);
                // Only one banner shows: the countdown wins over the paused banner, which wins
                // over the alternate banner. bannerTimer counts the frames a banner is visible.
                if (this.running) {
                    this.drawCountdown(graphics);
                }
                else if (this.paused) {
                    graphics.drawImage(this.bannerImage, 120 - this.bannerImage.getWidth() / 2, 160 - this.bannerImage.getHeight() / 2, 0);
                    ++this.bannerTimer;
                }
                else if (this.altBannerShown) {
                    graphics.drawImage(this.bannerAltImage, 120 - this.bannerImage.getWidth() / 2, 160 - this.bannerImage.getHeight() / 2, 0);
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
                            graphics.fillArc(this.enemies[5].posX + 12 + this.offsetX, this.enemies[5].posY + 12 + this.offsetY, 24, 24, 0, 360);
                            break;
                        }
                        case 1:
                        case 5:
                        case 9:
                        case 13: {
                            graphics.fillArc(this.enemies[5].posX + this.offsetX, this.enemies[5].posY + this.offsetY, 48, 48, 0, 360);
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
                // Maps the current stage to enemyCount2 before drawDialogText runs. A stage not
                // listed leaves the previous value in place.
                if (this.actionBusy) {
                    switch (this.stage) {
                        case 1: {
                            this.enemyCount2 = 0;
                            break;
                        }
                        case 5: {
                            this.enemyCount2 = 1;
                            break;
                        }
                        case 8: {
                            this.enemyCount2 = 2;
                            break;
                        }
                        case 9: {
                            this.enemyCount2 = 3;
                            break;
                        }
                        case 10: {
                            this.enemyCount2 = 4;
                            break;
                        }
                        case 11: {
                            this.enemyCount2 = 5;
                            break;
                        }
                        case 14: {
                            this.enemyCount2 = 6;
                            break;
                        }
                        case 17: {
                            this.enemyCount2 = 7;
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
            case 60: {
                graphics.setColor(16777215);
                // Images appear one after another as animTimer grows. Up to 29 only image 0 shows,
                // from 30 to 35 images 0 and 1, from 36 to 45 images 0 to 2, and after 45 all
                // four. For example, at 40 images 0, 1 and 2 are drawn.
                for (int i = 0; i < 4; ++i) {
                    if (this.animTimer <= 29 && i == 0) {
                        graphics.drawImage(this.cachedImages[i], this.menuPositions[i * 2], this.menuPositions[i * 2 + 1], 0);
                    }
                    else if (this.animTimer > 29 && this.animTimer <= 35 && i < 2) {
                        graphics.drawImage(this.cachedImages[i], this.menuPositions[i * 2], this.menuPositions[i * 2 + 1], 0);
                    }
                    else if (this.animTimer > 35 && this.animTimer <= 45 && i < 3) {
                        graphics.drawImage(this.cachedImages[i], this.menuPositions[i * 2], this.menuPositions[i * 2 + 1], 0);
                    }
                    else if (this.animTimer > 45) {
                        graphics.drawImage(this.cachedImages[i], this.menuPositions[i * 2], this.menuPositions[i * 2 + 1], 0);
                    }
                }
                // cutsceneImages[1] flashes only on animTimer 6 and 8, and the hero appears from
                // animTimer 3 on.
                if (this.animTimer > 4 && this.animTimer < 9 && this.animTimer % 2 == 0) {
                    graphics.drawImage(this.cutsceneImages[1], 15, 112, 0);
                }
                if (this.animTimer > 2) {
                    this.heroSprite.draw(graphics, this.heroX, this.heroY);
                }
                if (this.rainActive) {
                    // The flag is cleared, then set again if any streak's top is still above y
                    // 320, so rain stops on the first frame when every column has fallen past the
                    // screen.
                    this.rainActive = false;
                    for (int i = 0; i < 240; i += 2) {
                        // nextInt() % 4 is in -3..3, so adding 1 and taking the absolute value
                        // gives a step of 0 to 4. The streak's top moves down by that step and its
                        // height shrinks by the same amount, so its bottom edge stays where it is.
                        final int abs = Math.abs(this.random.nextInt() % 4 + 1);
                        // Both compound assignments store back into rainPositions before fillRect
                        // uses the new top and height, in white, as the color set for this state.
                        graphics.fillRect(0 + i, this.rainPositions[i] += abs, 2, this.rainPositions[i + 1] -= abs);
                        if (this.rainPositions[i] < 320 && !this.rainActive) {
                            this.rainActive = true;
                        }
                    }
                    break;
                }
                break;
            }
            case 80: {
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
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
                    graphics.drawString(new StringBuffer().append(this.scoreDigits[i]).toString(), 120, 200 - i * 20, 0);
                }
                break;
            }
            case 160: {
                // introOffsets must hold two entries, x then y, for every intro image.
                for (int i = 0; i < this.introImages.length; ++i) {
                    graphics.drawImage(this.introImages[i], this.introOffsets[i * 2], this.introOffsets[i * 2 + 1], 0);
                }
                break;
            }
            case 170: {
                for (int i = 0; i < 3; ++i) {
                    graphics.drawImage(this.introImages[i], this.introOffsets[i * 2], this.introOffsets[i * 2 + 1], 0);
                }
                // Shows the first three intro images, then an ending frame that switches from
                // image 0 to image 1 once animTimer reaches 7, plus a third ending image at its
                // own offset.
                if (this.animTimer < 7) {
                    graphics.drawImage(this.endingImages[0], this.outroOffsets[0], this.outroOffsets[1], 0);
                }
                else {
                    graphics.drawImage(this.endingImages[1], this.outroOffsets[0], this.outroOffsets[1], 0);
                }
                graphics.drawImage(this.endingImages[2], this.outroOffsets[2], this.outroOffsets[3], 0);
                break;
            }
            case 180: {
                graphics.drawImage(this.selectImages[0], 0, 0, 0);
                for (int i = 1; i < 3; ++i) {
                    // Two option images sit at x 93, at y 109 and y 157. selectImages[3] is drawn
                    // at x 49 with fontHeight used as its y.
                    graphics.drawImage(this.selectImages[i], 93, 109 + (i - 1) * 48, 0);
                }
                graphics.drawImage(this.selectImages[3], 49, this.fontHeight, 0);
                break;
            }
            case 200: {
                // The cutscene picture is centered vertically. From animTimer 3 on, the hero is
                // drawn 20 pixels left of heroX and bulletSprites[0] 20 pixels right of bossX.
                graphics.drawImage(this.cutsceneImages[0], 0, 160 - this.cutsceneImages[0].getHeight() / 2, 0);
                if (this.animTimer >= 6 && this.animTimer < 9 && this.animTimer % 2 == 0) {
                    graphics.drawImage(this.cutsceneImages[1], 108, 127, 0);
                }
                if (this.animTimer > 2) {
                    this.heroSprite.draw(graphics, this.heroX - 20, this.heroY);
                    this.bulletSprites[0].draw(graphics, this.bossX + 20, this.bossY);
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
}
