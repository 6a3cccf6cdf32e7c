/*
 * Moves every enemy one step per frame and drives their shots, reading the tile grid and writing
 * into a marker grid. updateSprites walks the first enemyCount enemies. Most kinds step 2 pixels
 * in their state direction when the tiles they would enter allow it, and moveEnemyRandomly or
 * moveEnemy picks their next direction. Kind 6 steps towards the player, and kind 7 patrols while
 * cycling ten shots in two volleys of five. The cellRow, cellCol, cellRowEnd and cellColEnd fields
 * are scratch values, overwritten for each enemy and shot.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Per-frame enemy updates. Members used here but declared elsewhere in this class:
//   private void moveEnemyRandomly(int index)
//   private void moveEnemy(int direction, int index)
// Directions: 1 = up, 2 = down, 3 = left, 4 = right.
public final class GameCanvas extends Canvas implements Runnable {
    public Image[] images;
    public Image[] frames;
    public Image[] tiles;
    public Image[] icons;
    public short stage = 1;
    public int mapRows;
    public int mapCols;
    /**
     * offsetX and offsetY are subtracted from the player's position to bring it into the enemies'
     * coordinate space for kind 6.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Pixel size of one cell; positions divided by it give cell indices. The probes also add a
     * fixed 16 for an enemy's far edge, so both assume a 16-pixel tile and sprite.
     */
    public int tileSize = 16;
    /**
     * Indexed [row][col]. Values 0 and 40 let a walking enemy step in, and value 42 ends a shot.
     */
    public int[][] tileMap;
    /**
     * Same indexing as tileMap. Cells an enemy walks out of are set to 5 here, and a cell is only
     * written while it still holds 0.
     */
    public int[][] markMap;
    /**
     * Counts cells newly set to 5 in markMap; only zero cells are marked, so each cell adds one at
     * most once.
     */
    public int mapWidth;
    /**
     * Only enemies[0] to enemies[enemyCount - 1] are updated.
     */
    public int enemyCount;
    /**
     * Counts down by one per call and stops at zero.
     */
    public short cooldown;
    /**
     * These four cell indices are shared scratch: every branch overwrites them, so after the call
     * they hold the last probe made.
     */
    public int cellRow;
    public int cellRowEnd;
    public int cellCol;
    public int cellColEnd;
    public Enemy[] enemies;
    public Actor player;

    /**
     * Must be called once per frame. It holds all per-frame enemy logic: grid-checked walking for
     * ordinary kinds, chasing for kind 6, patrolling and shot volleys for kind 7.
     */
    private void updateSprites() {
        // The zero check keeps cooldown from going negative.
        if (cooldown != 0) {
            cooldown--;
        }

        for (int ei = 0; ei < enemyCount; ei++) {
            // Every kind except 6 and 7 walks by tile collision and may carry the single-shot
            // logic below.
            if (enemies[ei].kind != 6 && enemies[ei].kind != 7) {
                // Set when the probed cell or cells ahead are not enterable; the position is then
                // left unchanged, and moveEnemy is called after the switch.
                boolean colliding = false;

                // Pick a new direction whenever the enemy sits exactly on a tile.
                if (enemies[ei].startX % tileSize == 0 && enemies[ei].startY % tileSize == 0) {
                    // The call comes before the step, so the switch below moves in whatever
                    // direction moveEnemyRandomly leaves in state.
                    moveEnemyRandomly(ei);
                }

                // While player.trailX[1] equals 3, these enemies do not walk or mark cells, but
                // their shots still advance below.
                if (player.trailX[1] != 3) {
                    switch (enemies[ei].state) {
                        case 1:
                            // Up probe: the row two pixels above the top edge, plus the columns
                            // under the left edge and 16 pixels to the right. Example: startX=40,
                            // startY=32 gives cellRow=30/16=1, cellCol=2, cellColEnd=56/16=3.
                            cellRow = (enemies[ei].startY - 2) / tileSize;
                            cellCol = (enemies[ei].startX) / tileSize;
                            cellColEnd = (enemies[ei].startX + 16) / tileSize;

                            // Java integer division truncates toward zero, so the raw index is
                            // only negative when startY is below -14; these checks keep it inside
                            // the array.
                            if (cellRow < 0) {
                                cellRow = 0;
                            }
                            if (cellCol < 0) {
                                cellCol = 0;
                            }
                            if (cellColEnd > mapCols - 1) {
                                cellColEnd = mapCols - 1;
                            }

                            // When x is a multiple of 16 the enemy covers one column only;
                            // startX+16 would name the next column, so only cellCol is tested.
                            if (enemies[ei].startX % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    enemies[ei].startY -= 2;
                                    // Only active enemies of kinds 1, 3, 4 and 5 leave marks, and
                                    // nothing is marked on stage 21.
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellRow + 1 is the row the enemy occupies before this
                                        // step. For startY=32 the probe row is 1 and the marked
                                        // row is 2.
                                        if (markMap[cellRow + 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow + 1][cellCol] = 5;
                                            mapWidth++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // Spanning two columns, the step goes ahead when both cells are 0,
                                // or when either cell is 40 whatever the other holds.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRow][cellColEnd] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRow][cellColEnd] == 40) {
                                    enemies[ei].startY -= 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // Both columns the enemy spans get marked, and each newly
                                        // marked cell adds one to mapWidth.
                                        if (markMap[cellRow + 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow + 1][cellCol] = 5;
                                            mapWidth++;
                                        }
                                        if (markMap[cellRow + 1][cellColEnd] == 0 && stage != 21) {
                                            markMap[cellRow + 1][cellColEnd] = 5;
                                            mapWidth++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            }
                            break;

                        case 2:
                            // Down probe: startY+16 is the row just below the bottom edge. For
                            // startY=32 that is 48/16=3, while the enemy sits in row 2.
                            cellRow = (enemies[ei].startY + 16) / tileSize;
                            cellCol = (enemies[ei].startX) / tileSize;
                            cellColEnd = (enemies[ei].startX + 16) / tileSize;

                            if (cellRow > mapCols - 1) {
                                cellRow = mapCols - 1;
                            }
                            if (cellCol < 0) {
                                cellCol = 0;
                            }
                            if (cellColEnd > mapCols - 1) {
                                cellColEnd = mapCols - 1;
                            }

                            // As in the up case, an x-aligned enemy is tested against one column
                            // only.
                            if (enemies[ei].startX % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    enemies[ei].startY += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellRow - 1 is the row directly above the probe, the one
                                        // the enemy occupies before the step.
                                        if (markMap[cellRow - 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow - 1][cellCol] = 5;
                                            mapWidth++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // The same passability rule as upward: both cells 0, or either one
                                // 40.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRow][cellColEnd] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRow][cellColEnd] == 40) {
                                    enemies[ei].startY += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        if (markMap[cellRow - 1][cellCol] == 0 && stage != 21) {
                                            markMap[cellRow - 1][cellCol] = 5;
                                            mapWidth++;
                                        }
                                        if (markMap[cellRow - 1][cellColEnd] == 0 && stage != 21) {
                                            markMap[cellRow - 1][cellColEnd] = 5;
                                            mapWidth++;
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
                            cellRow = enemies[ei].startY / tileSize;
                            cellRowEnd = (enemies[ei].startY + 16) / tileSize;
                            cellCol = (enemies[ei].startX - 2) / tileSize;

                            if (cellCol < 0) {
                                cellCol = 0;
                            }
                            if (cellRow < 0) {
                                cellRow = 0;
                            }
                            if (cellRowEnd > mapCols - 1) {
                                cellRowEnd = mapCols - 1;
                            }

                            // A y-aligned enemy covers one row, so only cellRow is tested.
                            if (enemies[ei].startY % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    // Here the mark is written before the x step, but both use
                                    // indices computed before moving, so the order does not change
                                    // the result.
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellCol + 1 is the column the enemy occupies before
                                        // stepping left.
                                        if (markMap[cellRow][cellCol + 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol + 1] = 5;
                                            mapWidth++;
                                        }
                                    }
                                    enemies[ei].startX -= 2;
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // Spanning two rows: both cells 0, or either one 40, lets the step
                                // happen.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRowEnd][cellCol] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRowEnd][cellCol] == 40) {
                                    enemies[ei].startX -= 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        if (markMap[cellRow][cellCol + 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol + 1] = 5;
                                            mapWidth++;
                                        }
                                        if (markMap[cellRowEnd][cellCol + 1] == 0 && stage != 21) {
                                            markMap[cellRowEnd][cellCol + 1] = 5;
                                            mapWidth++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            }
                            break;

                        case 4:
                            cellRow = enemies[ei].startY / tileSize;
                            cellRowEnd = (enemies[ei].startY + 16) / tileSize;
                            // Right probe: the column 16 pixels right of the left edge, the first
                            // column past the enemy's right edge.
                            cellCol = (enemies[ei].startX + 16) / tileSize;

                            if (cellRow < 0) {
                                cellRow = 0;
                            }
                            if (cellRowEnd > mapCols - 1) {
                                cellRowEnd = mapCols - 1;
                            }
                            if (cellCol > mapRows - 1) {
                                cellCol = mapRows - 1;
                            }

                            if (enemies[ei].startY % tileSize == 0) {
                                if (tileMap[cellRow][cellCol] == 0 || tileMap[cellRow][cellCol] == 40) {
                                    enemies[ei].startX += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        // cellCol - 1 is the column the enemy occupies before
                                        // stepping right.
                                        if (markMap[cellRow][cellCol - 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol - 1] = 5;
                                            mapWidth++;
                                        }
                                    }
                                } else {
                                    colliding = true;
                                }
                            } else {
                                // The same two-cell rule as the other directions.
                                if ((tileMap[cellRow][cellCol] == 0 && tileMap[cellRowEnd][cellCol] == 0) || tileMap[cellRow][cellCol] == 40 || tileMap[cellRowEnd][cellCol] == 40) {
                                    enemies[ei].startX += 2;
                                    if (enemies[ei].active && (enemies[ei].kind == 1 || enemies[ei].kind == 3 || enemies[ei].kind == 4 || enemies[ei].kind == 5)) {
                                        if (markMap[cellRow][cellCol - 1] == 0 && stage != 21) {
                                            markMap[cellRow][cellCol - 1] = 5;
                                            mapWidth++;
                                        }
                                        if (markMap[cellRowEnd][cellCol - 1] == 0 && stage != 21) {
                                            markMap[cellRowEnd][cellCol - 1] = 5;
                                            mapWidth++;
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

                // A blocked step hands the current direction and the enemy's index to moveEnemy.
                if (colliding && enemies[ei].kind != 6) {
                    moveEnemy(enemies[ei].state, ei);
                }

                // Kinds 3 and 5 fire a shot that flies until it leaves its range or hits a wall.
                if ((enemies[ei].kind == 3 || enemies[ei].kind == 5) && enemies[ei].active) {
                    // tracking true means no shot is in flight. The shot launches 4 pixels in from
                    // the enemy's corner and stores the facing in lastKind, so it keeps its course
                    // even if the enemy turns. originX and originY then hold its offset from the
                    // launch point.
                    if (enemies[ei].tracking) {
                        enemies[ei].tracking = false;
                        enemies[ei].targetX = enemies[ei].startX + 4;
                        enemies[ei].targetY = enemies[ei].startY + 4;
                        enemies[ei].lastKind = enemies[ei].state;
                        enemies[ei].originX = 0;
                        enemies[ei].originY = 0;
                    } else {
                        // The shot moves 8 pixels per frame along lastKind. Its probe cell is the
                        // launch point plus the offset, shifted by 4 or 8 pixels depending on
                        // direction. Example: targetY=36, one upward move makes originY=-8, so
                        // cellRow=|36-8-4|/16=1.
                        switch (enemies[ei].lastKind) {
                            case 1:
                                enemies[ei].originY -= 8;
                                cellRow = Math.abs(enemies[ei].targetY + enemies[ei].originY - 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].targetX + enemies[ei].originX - 4) / tileSize;
                                break;
                            case 2:
                                enemies[ei].originY += 8;
                                cellRow = Math.abs(enemies[ei].targetY + enemies[ei].originY + 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].targetX + enemies[ei].originX - 4) / tileSize;
                                break;
                            case 3:
                                enemies[ei].originX -= 8;
                                cellRow = Math.abs(enemies[ei].targetY + enemies[ei].originY - 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].targetX + enemies[ei].originX - 4) / tileSize;
                                break;
                            case 4:
                                enemies[ei].originX += 8;
                                cellRow = Math.abs(enemies[ei].targetY + enemies[ei].originY - 4) / tileSize;
                                cellCol = Math.abs(enemies[ei].targetX + enemies[ei].originX + 8) / tileSize;
                                break;
                            default:
                                break;
                        }

                        // Keeps the probe inside tileMap before it is read.
                        if (cellRow < 0) {
                            cellRow = 0;
                        } else if (cellRow > mapCols - 1) {
                            cellRow = mapCols - 1;
                        }
                        if (cellCol > mapRows - 1) {
                            cellCol = mapRows - 1;
                        } else if (cellCol < 0) {
                            cellCol = 0;
                        }

                        // range bounds the offset on both axes. With range 64 an upward shot stops
                        // once originY reaches -72, on its ninth move, unless a 42 tile stops it
                        // first. Setting tracking relaunches it from the enemy's current position
                        // on the next frame.
                        if (enemies[ei].originY < -enemies[ei].range || enemies[ei].originY > enemies[ei].range
                                || enemies[ei].originX < -enemies[ei].range || enemies[ei].originX > enemies[ei].range
                                || tileMap[cellRow][cellCol] == 42) {
                            enemies[ei].tracking = true;
                        }
                    }
                }
            } else if (enemies[ei].kind == 6 && enemies[ei].active) {
                // Chase the player.
                enemies[ei].offsetX = player.posX - offsetX;
                enemies[ei].offsetY = player.posY - offsetY;

                // Vertical distance is closed first, then horizontal. When both already match,
                // state is kept and the enemy keeps moving that way; tileMap is never consulted
                // for this kind.
                if (enemies[ei].startY > enemies[ei].offsetY) {
                    enemies[ei].state = 1;
                } else if (enemies[ei].startY < enemies[ei].offsetY) {
                    enemies[ei].state = 2;
                } else if (enemies[ei].startX > enemies[ei].offsetX) {
                    enemies[ei].state = 3;
                } else if (enemies[ei].startX < enemies[ei].offsetX) {
                    enemies[ei].state = 4;
                }

                switch (enemies[ei].state) {
                    case 1:
                        enemies[ei].startY -= 2;
                        break;
                    case 2:
                        enemies[ei].startY += 2;
                        break;
                    case 3:
                        enemies[ei].startX -= 2;
                        break;
                    case 4:
                        enemies[ei].startX += 2;
                        break;
                    default:
                        break;
                }
            } else if (enemies[ei].kind == 7) {
                // Patrol left and right between fixed bounds.
                if (enemies[ei].startX <= 112) {
                    // Below x=112 it turns right and above x=496 it turns left; in between the
                    // state is kept, and a state other than 3 or 4 leaves the enemy standing.
                    enemies[ei].state = 4;
                } else if (enemies[ei].startX >= 496) {
                    enemies[ei].state = 3;
                }

                switch (enemies[ei].state) {
                    case 3:
                        enemies[ei].startX -= 2;
                        break;
                    case 4:
                        enemies[ei].startX += 2;
                        break;
                    default:
                        break;
                }

                // Ten shots, each stored as an x/y pair.
                for (int j = 0; j < 20; j += 2) {
                    // For shot k=j/2, posArr[j] and posArr[j+1] hold its x and y, and velArr holds
                    // its total displacement from there, not a per-frame speed. activeLeft[k]
                    // means waiting: the shot is placed 16 pixels below the enemy's top, at
                    // startX+4 when facing left and startX+40 otherwise, with its displacement
                    // zeroed.
                    if (enemies[ei].activeLeft[j / 2]) {
                        enemies[ei].activeLeft[j / 2] = false;
                        if (3 == enemies[ei].state) {
                            enemies[ei].posArr[j] = enemies[ei].startX + 4;
                        } else {
                            enemies[ei].posArr[j] = enemies[ei].startX + 40;
                        }
                        enemies[ei].posArr[j + 1] = enemies[ei].startY + 16;
                        enemies[ei].velArr[j] = 0;
                        enemies[ei].velArr[j + 1] = 0;
                    } else if (enemies[ei].activeRight[j / 2]) {
                        System.out.println("ssssssssssssssss");
                        // Each slot has a fixed heading at 4 pixels per frame: shots 0 and 5 go
                        // left and down, 1 and 6 down, 2 and 7 right and down, 3 and 8 left, 4 and
                        // 9 right.
                        switch (j) {
                            default:
                                break;
                            case 8:
                            case 18:
                                enemies[ei].velArr[j] += 4;
                                break;
                            case 6:
                            case 16:
                                enemies[ei].velArr[j] -= 4;
                                break;
                            case 4:
                            case 14:
                                enemies[ei].velArr[j] += 4;
                                enemies[ei].velArr[j + 1] += 4;
                                break;
                            case 2:
                            case 12:
                                enemies[ei].velArr[j + 1] += 4;
                                break;
                            case 0:
                            case 10:
                                enemies[ei].velArr[j] -= 4;
                                enemies[ei].velArr[j + 1] += 4;
                                break;
                        }

                        // Extra probe cells: shots moving left look 4 pixels to the left, shots
                        // moving right look 8 pixels to the right, and diagonal shots also get a
                        // second row.
                        switch (j) {
                            case 6:
                            case 16:
                                cellColEnd = Math.abs(enemies[ei].posArr[j] + enemies[ei].velArr[j] - 4) / tileSize;
                                break;
                            case 8:
                            case 18:
                                cellColEnd = Math.abs(enemies[ei].posArr[j] + enemies[ei].velArr[j] + 8) / tileSize;
                                break;
                            case 4:
                            case 14:
                                cellRowEnd = Math.abs(enemies[ei].posArr[j + 1] + enemies[ei].velArr[j + 1] - 4) / tileSize;
                                cellColEnd = Math.abs(enemies[ei].posArr[j] + enemies[ei].velArr[j] + 8) / tileSize;
                                break;
                            case 0:
                            case 10:
                                cellRowEnd = Math.abs(enemies[ei].posArr[j + 1] + enemies[ei].velArr[j + 1] - 4) / tileSize;
                                cellColEnd = Math.abs(enemies[ei].posArr[j] + enemies[ei].velArr[j] - 4) / tileSize;
                                break;
                            default:
                                break;
                        }

                        // This cell pair is computed for every shot and is used by the
                        // straight-down and diagonal tests below.
                        cellRow = Math.abs(enemies[ei].posArr[j + 1] + enemies[ei].velArr[j + 1] + 4) / tileSize;
                        cellCol = Math.abs(enemies[ei].posArr[j] + enemies[ei].velArr[j] - 4) / tileSize;

                        // Per heading, the end test is as follows. Down shots stop when their y
                        // displacement exceeds range. Horizontal shots stop when the x
                        // displacement leaves -range to range. Diagonal shots stop once the y
                        // displacement reaches range. Any shot also stops on a 42 tile at its
                        // probe cells. Stopping sets activeLeft so the next frame respawns the
                        // shot at the enemy.
                        switch (j) {
                            case 2:
                            case 12:
                                if (cellRow < 0) {
                                    cellRow = 0;
                                } else if (cellRow > mapCols - 1) {
                                    cellRow = mapCols - 1;
                                }
                                if (cellCol > mapRows - 1) {
                                    cellCol = mapRows - 1;
                                } else if (cellCol < 0) {
                                    cellCol = 0;
                                }
                                if (enemies[ei].velArr[j + 1] > enemies[ei].range || tileMap[cellRow][cellCol] == 42) {
                                    enemies[ei].activeLeft[j / 2] = true;
                                    enemies[ei].activeRight[j / 2] = false;
                                }
                                break;
                            case 6:
                            case 16:
                            case 8:
                            case 18:
                                if (cellRow < 0) {
                                    cellRow = 0;
                                } else if (cellRow > mapCols - 1) {
                                    cellRow = mapCols - 1;
                                }
                                if (cellColEnd > mapRows - 1) {
                                    cellColEnd = mapRows - 1;
                                } else if (cellColEnd < 0) {
                                    cellColEnd = 0;
                                }
                                if (enemies[ei].velArr[j] > enemies[ei].range
                                        || enemies[ei].velArr[j] < -enemies[ei].range || tileMap[cellRow][cellColEnd] == 42) {
                                    enemies[ei].activeLeft[j / 2] = true;
                                    enemies[ei].activeRight[j / 2] = false;
                                }
                                break;
                            default:
                                if (cellRow < 0) {
                                    cellRow = 0;
                                } else if (cellRow > mapCols - 1) {
                                    cellRow = mapCols - 1;
                                }
                                if (cellCol > mapRows - 1) {
                                    cellCol = mapRows - 1;
                                } else if (cellCol < 0) {
                                    cellCol = 0;
                                }
                                if (cellRowEnd < 0) {
                                    cellRowEnd = 0;
                                } else if (cellRowEnd > mapCols - 1) {
                                    cellRowEnd = mapCols - 1;
                                }
                                if (cellColEnd < 0) {
                                    cellColEnd = 0;
                                } else if (cellColEnd > mapRows - 1) {
                                    cellColEnd = mapRows - 1;
                                }
                                if (enemies[ei].velArr[j + 1] >= enemies[ei].range || tileMap[cellRow][cellCol] == 42 || tileMap[cellRowEnd][cellColEnd] == 42) {
                                    enemies[ei].activeLeft[j / 2] = true;
                                    enemies[ei].activeRight[j / 2] = false;
                                }
                                break;
                        }

                        // Once one volley has travelled far enough, launch the other one.
                        if (enemies[ei].velArr[1] == 40 || enemies[ei].velArr[3] == 40 || enemies[ei].velArr[5] == 40) {
                            enemies[ei].activeRight[5] = true;
                            enemies[ei].activeRight[6] = true;
                            enemies[ei].activeRight[7] = true;
                            enemies[ei].activeRight[8] = true;
                            enemies[ei].activeRight[9] = true;
                        } else if (enemies[ei].velArr[11] == 40 || enemies[ei].velArr[13] == 40 || enemies[ei].velArr[15] == 40) {
                            enemies[ei].activeRight[0] = true;
                            enemies[ei].activeRight[1] = true;
                            enemies[ei].activeRight[2] = true;
                            enemies[ei].activeRight[3] = true;
                            enemies[ei].activeRight[4] = true;
                        }
                    }
                }
            }
        }
    }
}
