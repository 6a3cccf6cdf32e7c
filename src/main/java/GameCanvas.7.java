/*
 * Advances one frame of a scrolling tile-map game. It moves the player a 4-pixel step in the held
 * direction, or scrolls the map instead while the player is near the screen middle, and turns
 * marked cells into points. It then moves the player's projectile and tests the player, enemy
 * shots and the projectile against each active enemy. Last it resolves item pickups, some of which
 * change screenState and load images through bankC. All of this works on the public fields, so
 * tileMap, markMap, enemies, items and the offsets must be set before updateGame runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * updateGame sets this to 160 or 170 when a type 1 or type 2 item is taken, and to 200 when a
     * type 9 item clears the main slot.
     */
    public short screenState = 0;
    public Image[] bulletImages;
    /**
     * On stage 9 every collected mark also adds one to bonus; the stage is also passed to
     * Pickup.randomizeType when an item is rerolled.
     */
    public short stage = 1;
    public int score = 0;
    public int bonus;
    /**
     * Used as the map's horizontal size in tiles: it caps the right lookahead column and sets the
     * right scroll limit 240 - mapRows * tileSize.
     */
    public int mapRows;
    /**
     * Used as the map's vertical size in tiles: it caps row indexes and sets the bottom scroll
     * limit 320 - mapCols * tileSize. Vertical moves also clamp the second straddled column
     * against it.
     */
    public int mapCols;
    /**
     * Horizontal scroll in pixels, added to map coordinates to get screen ones. It only moves in
     * steps of 4, from 0 down to 240 - mapRows * tileSize; for example, 20 columns of 16 give a
     * range of -80 to 0.
     */
    public int offsetX;
    /**
     * Vertical scroll in pixels, from 0 down to 320 - mapCols * tileSize, changed in steps of 4
     * like offsetX.
     */
    public int offsetY;
    /**
     * The cell divisor for every map lookup. The player's 16-pixel extent is written as a literal
     * 16 in the lookahead math, so both must agree.
     */
    public int tileSize = 16;
    /**
     * Indexed [row][column]. Cells holding 0 or 40 can be walked on, and 42 stops the projectile.
     */
    public int[][] tileMap;
    /**
     * Same shape as tileMap. A cell holding 5 is a collectible mark, and it is reset to 0 once the
     * player steps on it.
     */
    public int[][] markMap;
    /**
     * Counts down by one per collected mark and never goes below zero.
     */
    public int mapWidth;
    /**
     * Set to 60 when a type 1 or type 2 power is picked up.
     */
    public int barWidth;
    /**
     * Only enemies[0..enemyCount-1] are scanned, so the array may be longer than the live count.
     */
    public int enemyCount;
    public int itemCount;
    /**
     * Advanced once per updateGame call, but only while animating is true.
     */
    public short frameCounter;
    public boolean animating;
    /**
     * Filled with cg1_N.png images: 8 for a type 1 pickup, 3 for a type 2 pickup.
     */
    public Image[] bossImages2;
    /**
     * Set when the player is hit without a main power. While this or flagM is set, no hit lowers
     * player.speed again.
     */
    public boolean flagL;
    /**
     * Set when the player is hit while holding main power 1 or 2. Like flagL, it blocks further
     * hits while set.
     */
    public boolean flagM;
    /**
     * Set to 5 each frame the projectile overlaps a kind 7 enemy.
     */
    public short cooldown;
    /**
     * Becomes true once a kind 7 enemy's timer drops to zero or below.
     */
    public boolean bossDefeated;
    /**
     * Reset to 0 whenever a hit sets flagL or flagM.
     */
    public short actionCounter;
    /**
     * Holds cg2_N.png images loaded for a type 2 pickup.
     */
    public Image[] cgImagesB;
    /**
     * Mode 1 scores 1 point per mark; any other value scores 2.
     */
    public int gameMode;
    /**
     * Receives player.speed in the snapshot taken at a power pickup or a type 9 pickup.
     */
    public short hudY;
    /**
     * savedX and savedY take the player's screen position in the same snapshot.
     */
    public int savedX;
    public int savedY;
    /**
     * Index 0 and 1 take player.trailX[0] and trailX[1] when the snapshot is taken.
     */
    public int[] keyRepeat;
    /**
     * The last movement direction (1 up, 2 down, 3 left, 4 right), copied into player.facing when
     * a projectile launches.
     */
    public short attackMode;
    /**
     * Takes player.trailY[0] and trailY[1] at a power pickup, and zeros at a type 9 pickup.
     */
    public int[] savedFlags;
    /**
     * cellRow, cellRowEnd, cellCol and cellColEnd are scratch tile indexes rewritten by each
     * movement case and by the projectile step. They carry no meaning between frames.
     */
    public int cellRow;
    public int cellRowEnd;
    public int cellCol;
    public int cellColEnd;
    /**
     * Two cgover1_N.png images loaded when a type 9 item clears the main slot.
     */
    public Image[] gameOverImages;
    /**
     * Image source used by every pickup that loads cg images.
     */
    public ResourceLoader bankC;
    public Enemy[] enemies;
    public Actor player;
    /**
     * An item takes part only while its flipped flag is true, and only the first itemCount entries
     * are scanned.
     */
    public Pickup[] items;

    /**
     * One frame of logic, run in a fixed order: player move, projectile step, enemy contacts, item
     * pickups, frame counter. Enemy checks read the player position after this frame's step, and
     * item checks see any slot changes made earlier in the same call.
     */
    private void updateGame() {

        // player.state picks the direction: 1 up, 2 down, 3 left, 4 right. Any other value skips
        // movement and leaves attackMode unchanged.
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
                if (this.cellColEnd > this.mapCols - 1) {
                    this.cellColEnd = this.mapCols - 1;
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
                            // posY >= 4 keeps the player on screen. While trailX[1] is 7, a step
                            // happens only off the 4-pixel grid, so a grid-aligned player or map
                            // stays put.
                            if (this.player.posY >= 4 && (this.player.trailX[1] != 7 || this.player.posY % 4 != 0)) {
                                this.player.posY -= 4;
                            }
                        } else if (this.player.trailX[1] != 7 || this.offsetY % 4 != 0) {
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
                            // mapWidth stops at zero, and the stage 9 bonus grows only while marks
                            // are still being counted down.
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRow][this.cellColEnd] == 0) || this.tileMap[this.cellRow][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellColEnd] == 40) {
                    // Straddling case: the step goes ahead when both covered cells are 0, or when
                    // either of them is 40.
                    if (this.offsetY >= 0 | this.player.posY > 160) {
                        if (this.player.posY >= 4 && (this.player.trailX[1] != 7 || this.player.posY % 4 != 0)) {
                            this.player.posY -= 4;
                        }
                    } else if (this.player.trailX[1] != 7 || this.offsetY % 4 != 0) {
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
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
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
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                }
                // Remembering the direction lets a projectile fired later go the way the player
                // last moved.
                this.attackMode = this.player.state;
                break;
            case 2: // down
                // The lookahead row is the one just below the player's 16-pixel body. For example,
                // posY 144 and offsetY 0 give (144 + 16) / 16 = 10.
                this.cellRow = (this.player.posY - this.offsetY + 16) / this.tileSize;
                this.cellCol = (this.player.posX - this.offsetX) / this.tileSize;
                this.cellColEnd = (this.player.posX + 16 - this.offsetX) / this.tileSize;
                // Clamps to the last row so that stepping at the bottom edge never indexes past
                // the map.
                if (this.cellRow > this.mapCols - 1) {
                    this.cellRow = this.mapCols - 1;
                }
                if (this.cellCol < 0) {
                    this.cellCol = 0;
                }
                if (this.cellColEnd > this.mapCols - 1) {
                    this.cellColEnd = this.mapCols - 1;
                }
                if ((this.player.posX - this.offsetX) % this.tileSize == 0) {
                    if (this.tileMap[this.cellRow][this.cellCol] == 0 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                        // Scrolling stops at offsetY = 320 - mapCols * tileSize, where the map's
                        // bottom reaches the screen bottom. For example, 30 rows give a limit of
                        // -160, and below that the player itself moves.
                        if (this.offsetY <= 320 - this.mapCols * this.tileSize | this.player.posY < 160) {
                            // 316 - tileSize (300 with 16-pixel tiles) is the last y from which a
                            // 4-pixel step still keeps the whole body inside a 320-pixel screen.
                            if (this.player.posY <= 316 - this.tileSize && (this.player.trailX[1] != 7 || this.player.posY % 4 != 0)) {
                                this.player.posY += 4;
                            }
                        } else if (this.player.trailX[1] != 7 || this.offsetY % 4 != 0) {
                            this.offsetY -= 4;
                        }
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRow][this.cellColEnd] == 0) || this.tileMap[this.cellRow][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellColEnd] == 40) {
                    // Same straddling rule as moving up, but it scrolls by lowering offsetY.
                    if (this.offsetY <= 320 - this.mapCols * this.tileSize | this.player.posY < 160) {
                        if (this.player.posY <= 316 - this.tileSize && (this.player.trailX[1] != 7 || this.player.posY % 4 != 0)) {
                            this.player.posY += 4;
                        }
                    } else if (this.player.trailX[1] != 7 || this.offsetY % 4 != 0) {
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
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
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
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                }
                this.attackMode = this.player.state;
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
                if (this.cellRowEnd > this.mapCols - 1) {
                    this.cellRowEnd = this.mapCols - 1;
                }
                // The alignment test is on y here, because a sideways move straddles rows rather
                // than columns.
                if ((this.player.posY - this.offsetY) % this.tileSize == 0) {
                    if (this.tileMap[this.cellRow][this.cellCol] == 0 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                        // Same scroll rule as vertical moves: the screen midline is x = 120, and
                        // offsetX >= 0 means the map's left edge is showing.
                        if (this.offsetX >= 0 | this.player.posX > 120) {
                            if (this.player.posX >= 4 && (this.player.trailX[1] != 7 || this.player.posX % 4 != 0)) {
                                this.player.posX -= 4;
                            }
                        } else if (this.player.trailX[1] != 7 || this.offsetX % 4 != 0) {
                            this.offsetX += 4;
                        }
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRowEnd][this.cellCol] == 0) || this.tileMap[this.cellRowEnd][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                    if (this.offsetX >= 0 | this.player.posX > 120) {
                        if (this.player.posX >= 4 && (this.player.trailX[1] != 7 || this.player.posX % 4 != 0)) {
                            this.player.posX -= 4;
                        }
                    } else if (this.player.trailX[1] != 7 || this.offsetX % 4 != 0) {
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
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                }
                // The facing used by the next projectile launch.
                this.attackMode = this.player.state;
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
                if (this.cellRowEnd > this.mapCols - 1) {
                    this.cellRowEnd = this.mapCols - 1;
                }
                // The column is clamped against mapRows, the horizontal size used by the right
                // scroll limit.
                if (this.cellCol > this.mapRows - 1) {
                    this.cellCol = this.mapRows - 1;
                }
                if ((this.player.posY - this.offsetY) % this.tileSize == 0) {
                    if (this.tileMap[this.cellRow][this.cellCol] == 0 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                        // Scrolling stops at offsetX = 240 - mapRows * tileSize. After that the
                        // player walks toward the right edge, capped at x = 236 - tileSize.
                        if (this.offsetX <= 240 - this.mapRows * this.tileSize | this.player.posX < 120) {
                            if (this.player.posX <= 236 - this.tileSize && (this.player.trailX[1] != 7 || this.player.posX % 4 != 0)) {
                                this.player.posX += 4;
                            }
                        } else if (this.player.trailX[1] != 7 || this.offsetX % 4 != 0) {
                            this.offsetX -= 4;
                        }
                        if (this.markMap[this.cellRow][this.cellCol] == 5) {
                            this.markMap[this.cellRow][this.cellCol] = 0;
                            if (this.gameMode == 1) {
                                this.score += 1;
                            } else {
                                this.score += 2;
                            }
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                } else if ((this.tileMap[this.cellRow][this.cellCol] == 0 && this.tileMap[this.cellRowEnd][this.cellCol] == 0) || this.tileMap[this.cellRowEnd][this.cellCol] == 40 || this.tileMap[this.cellRow][this.cellCol] == 40) {
                    if (this.offsetX <= 240 - this.mapRows * this.tileSize | this.player.posX < 120) {
                        if (this.player.posX <= 236 - this.tileSize && (this.player.trailX[1] != 7 || this.player.posX % 4 != 0)) {
                            this.player.posX += 4;
                        }
                    } else if (this.player.trailX[1] != 7 || this.offsetX % 4 != 0) {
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
                            if (this.mapWidth > 0) {
                                this.mapWidth -= 1;
                                if (this.stage == 9) {
                                    this.bonus += 1;
                                }
                            }
                        }
                    }
                }
                this.attackMode = this.player.state;
                break;
        }
        // fired projectile
        if (this.player.trailX[0] == 2) {
            // This whole block runs only while main slot trailX[0] holds power 2. player.active
            // true means no shot is in flight and one may start this frame.
            if (this.player.active) {
                // Launching anchors the shot at the player's screen position plus 4 in hitRight
                // and hitBottom. timer and delay then hold the shot's x and y travel from that
                // anchor.
                this.player.active = false;
                this.player.hitRight = this.player.posX + 4;
                this.player.hitBottom = this.player.posY + 4;
                this.player.facing = this.attackMode;
                this.player.timer = 0;
                this.player.delay = 0;
            } else {
                // In flight, the shot moves 8 pixels per frame along the facing saved at launch,
                // and the cell it enters is looked up.
                switch (this.player.facing) {
                    // Facing 0 means no direction was recorded before launch, so the shot ends at
                    // once and a new launch can happen next frame.
                    case 0:
                        this.player.timer = 0;
                        this.player.delay = 0;
                        this.player.active = true;
                        break;
                    case 1: // up
                        this.player.delay -= 8;
                        // The map position is folded with Math.abs before dividing, so a slightly
                        // negative position maps to a small positive row instead of a negative
                        // index.
                        this.cellRow = Math.abs(this.player.hitBottom + this.player.delay - 4 - this.offsetY) / this.tileSize;
                        this.cellCol = Math.abs(this.player.hitRight + this.player.timer - 4 - this.offsetX) / this.tileSize;
                        break;
                    case 2: // down
                        this.player.delay += 8;
                        this.cellRow = Math.abs(this.player.hitBottom + this.player.delay + 4 - this.offsetY) / this.tileSize;
                        this.cellCol = Math.abs(this.player.hitRight + this.player.timer - 4 - this.offsetX) / this.tileSize;
                        break;
                    case 3: // left
                        this.player.timer -= 8;
                        this.cellRow = Math.abs(this.player.hitBottom + this.player.delay - 4 - this.offsetY) / this.tileSize;
                        this.cellCol = Math.abs(this.player.hitRight + this.player.timer - 4 - this.offsetX) / this.tileSize;
                        break;
                    case 4: // right
                        this.player.timer += 8;
                        this.cellRow = Math.abs(this.player.hitBottom + this.player.delay - 4 - this.offsetY) / this.tileSize;
                        // Right shots look at x + 8, the leading edge of the shot, so they stop
                        // before entering a 42 tile.
                        this.cellCol = Math.abs(this.player.hitRight + this.player.timer + 8 - this.offsetX) / this.tileSize;
                        break;
                }
                // Clamps both indexes into the tileMap bounds before the wall test below reads the
                // array.
                if (this.cellRow < 0) {
                    this.cellRow = 0;
                } else if (this.cellRow > this.mapCols - 1) {
                    this.cellRow = this.mapCols - 1;
                }
                if (this.cellCol > this.mapRows - 1) {
                    this.cellCol = this.mapRows - 1;
                } else if (this.cellCol < 0) {
                    this.cellCol = 0;
                }
                // out of range or hit a wall tile
                if (this.player.delay < -this.player.jumpHeight || this.player.delay > this.player.jumpHeight || this.player.timer < -this.player.jumpHeight || this.player.timer > this.player.jumpHeight || this.tileMap[this.cellRow][this.cellCol] == 42) {
                    // The shot ends once its travel passes jumpHeight in any direction or its cell
                    // is a 42 tile. For example, with jumpHeight 40 it ends on the sixth frame,
                    // when travel reaches 48.
                    this.player.active = true;
                }
            }
        }
        // enemy collisions
        for (int idx = 0; idx < this.enemyCount; idx++) {
            // Inactive enemies are skipped entirely, including their shots.
            if (this.enemies[idx].active) {
                // Kinds 6 and 7 are larger bodies with their own hit sizes. All other kinds use a
                // 16-pixel box anchored at startX, startY in map coordinates.
                if (this.enemies[idx].kind != 6 && this.enemies[idx].kind != 7) {
                    // ax and ay are the distances between centres in map space, with the player's
                    // screen position converted by subtracting the offsets. For example, player
                    // map x 40 and enemy startX 50 give |48 - 58| = 10, which is less than 16, so
                    // the boxes overlap on that axis.
                    int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].startX + this.tileSize / 2)));
                    int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].startY + this.tileSize / 2)));
                    if (ax < this.tileSize && ay < this.tileSize) {
                        // With no main power, touching any of these enemies hurts the player.
                        if (this.player.trailX[0] != 1 && this.player.trailX[0] != 2) {
                            // The hit applies only when neither flagL nor flagM is set, so one
                            // contact that lasts many frames costs a single point of player.speed.
                            if (!this.flagL && !this.flagM) {
                                if (this.player.speed > 0) {
                                    this.player.speed--;
                                }
                                if (!this.flagL) {
                                    this.actionCounter = 0;
                                }
                                this.flagL = true;
                            }
                        } else if (this.player.trailX[0] == 1) {
                            // Power 1 protects against every kind except 2, 4 and 5. Those still
                            // hurt, and they set flagM instead of flagL.
                            if (this.enemies[idx].kind == 2 || this.enemies[idx].kind == 4 || this.enemies[idx].kind == 5) {
                                if (!this.flagL && !this.flagM) {
                                    if (this.player.speed > 0) {
                                        this.player.speed--;
                                    }
                                    if (!this.flagM) {
                                        this.actionCounter = 0;
                                    }
                                    this.flagM = true;
                                }
                            } else {
                                // Defeat: the enemy is deactivated, marked tracking, its phase is
                                // loaded from its own cooldown, and its moveSpeed is added to
                                // score.
                                this.enemies[idx].active = false;
                                this.enemies[idx].tracking = true;
                                this.enemies[idx].phase = this.enemies[idx].cooldown;
                                this.score += this.enemies[idx].moveSpeed;
                            }
                        } else if (this.player.trailX[0] == 2) {
                            // Power 2 defeats any of these kinds on body contact.
                            this.enemies[idx].active = false;
                            this.enemies[idx].tracking = true;
                            this.enemies[idx].phase = this.enemies[idx].cooldown;
                            this.score += this.enemies[idx].moveSpeed;
                        }
                    }
                    // Kinds 3 and 5 own a single shot at targetX + originX, targetY + originY. It
                    // is tested with a 10-pixel reach around the shot point plus 4.
                    if (this.enemies[idx].kind == 3 || this.enemies[idx].kind == 5) {
                        // Holding secondary item 5 makes the player immune to these shots.
                        if (this.player.trailX[1] != 5) {
                            ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].targetX + this.enemies[idx].originX + 4)));
                            ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].targetY + this.enemies[idx].originY + 4)));
                            if (ax < 10 && ay < 10) {
                                if (!this.flagL && !this.flagM) {
                                    if (this.player.speed > 0) {
                                        this.player.speed--;
                                    }
                                    if (!this.flagM) {
                                        this.actionCounter = 0;
                                    }
                                    if (this.player.trailX[0] != 1 && this.player.trailX[0] != 2) {
                                        this.flagL = true;
                                    } else {
                                        this.flagM = true;
                                    }
                                    // A hit sets tracking on the shooting enemy. Hits while flagL
                                    // or flagM is already set change nothing.
                                    this.enemies[idx].tracking = true;
                                }
                            }
                        }
                    }
                    // The player's projectile, while in flight, defeats a regular enemy whose
                    // centre is within 10 pixels of the shot point.
                    if (this.player.trailX[0] == 2) {
                        if (!this.player.active) {
                            ax = Math.abs((Math.abs(this.enemies[idx].startX + this.tileSize / 2) - Math.abs(this.player.hitRight + this.player.timer - this.offsetX + 4)));
                            ay = Math.abs((Math.abs(this.enemies[idx].startY + this.tileSize / 2) - Math.abs(this.player.hitBottom + this.player.delay - this.offsetY + 4)));
                            if (ax < 10 && ay < 10) {
                                this.enemies[idx].active = false;
                                this.enemies[idx].tracking = true;
                                this.enemies[idx].phase = this.enemies[idx].cooldown;
                                this.score += this.enemies[idx].moveSpeed;
                            }
                        }
                    }
                } else {
                    // Kind 6 is a 32-pixel body centred at start + 16. Contact closer than 24
                    // pixels on both axes always deactivates it, whether or not the player takes
                    // damage.
                    if (this.enemies[idx].kind == 6) {
                        int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].startX + 16)));
                        int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].startY + 16)));
                        if (ax < 24 && ay < 24) {
                            this.enemies[idx].active = false;
                            this.enemies[idx].phase = this.enemies[idx].cooldown;
                            // The non-short-circuit & gives the same result as && here, because
                            // both operands are plain field reads.
                            if (!this.flagL & !this.flagM) {
                                if (this.player.speed > 0) {
                                    this.player.speed--;
                                }
                                if (!this.flagM) {
                                    this.actionCounter = 0;
                                }
                                if (this.player.trailX[0] != 1 && this.player.trailX[0] != 2) {
                                    this.flagL = true;
                                } else {
                                    this.flagM = true;
                                }
                            }
                        }
                    } else {
                        // Kind 7 is a 48-pixel body centred at start + 24. Contact within 32
                        // pixels damages the player, and the body itself is never deactivated by
                        // touch.
                        if (this.enemies[idx].kind == 7) {
                            int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].startX + 24)));
                            int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].startY + 24)));
                            if (ax < 32 && ay < 32) {
                                if (!this.flagL && !this.flagM) {
                                    if (this.player.speed > 0) {
                                        this.player.speed--;
                                    }
                                    if (!this.flagM) {
                                        this.actionCounter = 0;
                                    }
                                    if (this.player.trailX[0] != 1 && this.player.trailX[0] != 2) {
                                        this.flagL = true;
                                    } else {
                                        this.flagM = true;
                                    }
                                }
                            }
                            // Kind 7 has six shots. Their x and y are stored interleaved in velArr
                            // and posArr at even and odd indexes, so s steps by 2 and s / 2 picks
                            // the matching shotActive flag.
                            for (int s = 0; s < 12; s += 2) {
                                if (this.enemies[idx].shotActive[s / 2] && this.player.trailX[1] != 5) {
                                    ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.enemies[idx].velArr[s] + this.enemies[idx].posArr[s] + 4)));
                                    ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.enemies[idx].velArr[s + 1] + this.enemies[idx].posArr[s + 1] + 4)));
                                    // Each live shot hits the player within 12 pixels of its point
                                    // plus 4, and secondary item 5 again makes the player immune.
                                    if (ax < 12 && ay < 12) {
                                        if (!this.flagL && !this.flagM) {
                                            if (this.player.speed > 0) {
                                                this.player.speed--;
                                            }
                                            if (!this.flagM) {
                                                this.actionCounter = 0;
                                            }
                                            if (this.player.trailX[0] != 1 && this.player.trailX[0] != 2) {
                                                this.flagL = true;
                                            } else {
                                                this.flagM = true;
                                            }
                                            this.enemies[idx].tracking = true;
                                        }
                                    }
                                }
                            }
                            // Only the projectile can hurt kind 7. It is not removed on contact,
                            // so every frame of overlap within 28 pixels subtracts another 5 from
                            // the enemy's timer.
                            if (this.player.trailX[0] == 2) {
                                if (!this.player.active) {
                                    ax = Math.abs((Math.abs(this.enemies[idx].startX + 24) - Math.abs(this.player.hitRight + this.player.timer - this.offsetX + 4)));
                                    ay = Math.abs((Math.abs(this.enemies[idx].startY + 24) - Math.abs(this.player.hitBottom + this.player.delay - this.offsetY + 4)));
                                    if (ax < 28 && ay < 28) {
                                        this.enemies[idx].timer -= 5;
                                        this.cooldown = 5;
                                        // Once enough hits bring the timer to zero or below,
                                        // bossDefeated is raised; updateGame never clears it.
                                        if (this.enemies[idx].timer <= 0) {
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
            // An item takes part only while flipped is true. Picking it up clears the flag, so it
            // is not taken twice.
            if (this.items[idx].flipped) {
                int ax = Math.abs((Math.abs(this.player.posX - this.offsetX + this.tileSize / 2) - Math.abs(this.items[idx].x + this.tileSize / 2)));
                int ay = Math.abs((Math.abs(this.player.posY - this.offsetY + this.tileSize / 2) - Math.abs(this.items[idx].y + this.tileSize / 2)));
                // Near-overlap on both axes, within one tile, is needed before any item logic
                // runs, including the cooldown reset and reroll at the end.
                if (ax < this.tileSize && ay < this.tileSize) {
                    // Types other than 6 and 9 are taken only when the player stands exactly on
                    // the item's cell.
                    if (this.items[idx].type != 6 && this.items[idx].type != 9) {
                        if (this.player.posX - this.offsetX == this.items[idx].x && this.player.posY - this.offsetY == this.items[idx].y) {
                            // Types 1 and 2 go into the main slot trailX[0], with the item's
                            // spawnDelay copied into trailY[0].
                            if (this.items[idx].type == 1 || this.items[idx].type == 2) {
                                this.player.trailX[0] = this.items[idx].type;
                                this.items[idx].flipped = false;
                                this.player.trailY[0] = this.items[idx].spawnDelay;
                                if (this.items[idx].type == 1) {
                                    // A type 1 pickup moves to screen state 160 and loads eight
                                    // cg1 images.
                                    this.screenState = 160;
                                    this.bossImages2 = new Image[8];
                                    for (int i1 = 0; i1 < this.bossImages2.length; i1++) {
                                        this.bossImages2[i1] = this.bankC.loadImage("cg1_" + (i1 + 1) + ".png");
                                    }
                                } else if (this.items[idx].type == 2) {
                                    // A type 2 pickup moves to screen state 170 and loads three
                                    // cg1 and three cg2 images.
                                    this.screenState = 170;
                                    this.cgImagesB = new Image[3];
                                    this.bossImages2 = new Image[3];
                                    for (int i1 = 0; i1 < 3; i1++) {
                                        this.bossImages2[i1] = this.bankC.loadImage("cg1_" + (i1 + 1) + ".png");
                                        this.cgImagesB[i1] = this.bankC.loadImage("cg2_" + (i1 + 1) + ".png");
                                    }
                                }
                                // Snapshots position, both slots, both trailY values and
                                // player.speed into the saved fields after the slot change, so the
                                // snapshot already includes the new power.
                                this.savedX = this.player.posX;
                                this.savedY = this.player.posY;
                                this.keyRepeat[0] = this.player.trailX[0];
                                this.keyRepeat[1] = this.player.trailX[1];
                                this.savedFlags[0] = this.player.trailY[0];
                                this.savedFlags[1] = this.player.trailY[1];
                                this.hudY = this.player.speed;
                                this.barWidth = 60;
                            } else {
                                // Every other type in this branch replaces the secondary slot
                                // trailX[1] and its trailY[1].
                                this.player.trailX[1] = this.items[idx].type;
                                this.items[idx].flipped = false;
                                this.player.trailY[1] = this.items[idx].spawnDelay;
                            }
                        }
                    } else {
                        // Reached only for types 6 and 9. With power 1 held, either is put in the
                        // secondary slot on near-overlap alone, without exact alignment.
                        if (this.player.trailX[0] == 1 && this.items[idx].type != 1 && this.items[idx].type != 2) {
                            this.player.trailX[1] = this.items[idx].type;
                            this.items[idx].flipped = false;
                            this.player.trailY[1] = this.items[idx].spawnDelay;
                        } else {
                            // Without power 1, type 6 needs exact alignment and then fills the
                            // secondary slot.
                            if (this.items[idx].type == 6) {
                                if (this.player.posX - this.offsetX == this.items[idx].x && this.player.posY - this.offsetY == this.items[idx].y) {
                                    this.player.trailX[1] = this.items[idx].type;
                                    this.items[idx].flipped = false;
                                    this.player.trailY[1] = this.items[idx].spawnDelay;
                                }
                            } else {
                                if (this.items[idx].type == 9) {
                                    if (this.player.posX - this.offsetX == this.items[idx].x && this.player.posY - this.offsetY == this.items[idx].y) {
                                        // Type 9 acts only if the player holds power 1 or 2, or
                                        // secondary item 3 or 5. Otherwise the item stays and is
                                        // rerolled below.
                                        if (this.player.trailX[0] == 1 | this.player.trailX[0] == 2 | this.player.trailX[1] == 3 | this.player.trailX[1] == 5) {
                                            // When a main power is held, both slots are emptied
                                            // and the screen switches to state 200, after the two
                                            // cgover images load.
                                            if (this.player.trailX[0] != 0) {
                                                this.player.trailX[0] = 0;
                                                this.player.trailX[1] = 0;
                                                this.screenState = 200;
                                                this.gameOverImages = new Image[2];
                                                try {
                                                    for (int i1 = 0; i1 < this.gameOverImages.length; i1++) {
                                                        this.gameOverImages[i1] = this.bankC.loadImage("cgover1_" + (i1 + 1) + ".png");
                                                    }
                                                } catch (Exception e) {
                                                    System.out.println("load cgvoer");
                                                }
                                                this.savedX = this.player.posX;
                                                this.savedY = this.player.posY;
                                                // Both slots were zeroed just above, so keyRepeat
                                                // receives zeros here, and savedFlags is zeroed to
                                                // match.
                                                this.keyRepeat[0] = this.player.trailX[0];
                                                this.keyRepeat[1] = this.player.trailX[1];
                                                this.savedFlags[0] = 0;
                                                this.savedFlags[1] = 0;
                                                this.hudY = this.player.speed;
                                            }
                                            // Whichever case applied, the secondary slot is
                                            // emptied and the type 9 item is used up.
                                            this.player.trailX[1] = 0;
                                            this.items[idx].flipped = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // clears all regular enemies
                    if (this.player.trailX[1] == 4) {
                        // Secondary item 4 acts as soon as it is held: every active enemy except
                        // kind 6 is defeated and scored, including kind 7. The slot is then
                        // emptied so this happens once.
                        for (int k = 0; k < this.enemyCount; k++) {
                            if (this.enemies[k].active && this.enemies[k].kind != 6) {
                                this.enemies[k].active = false;
                                this.enemies[k].tracking = true;
                                this.enemies[k].phase = this.enemies[k].cooldown;
                                this.score += this.enemies[k].moveSpeed;
                            }
                        }
                        this.player.trailX[1] = 0;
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
        // frameCounter is a short, so a long run of animating frames wraps it around to negative
        // values.
        if (this.animating) {
            this.frameCounter++;
        }
    }
}
