/*
 * Starts a player move on a tile grid, but only while bossActive is set and on frames where
 * frameCounter is a multiple of 4. handleTurn maps the pressed key to a direction code from 1 to
 * 4, stores it in dialogIndex, and asks canMove whether the tiles ahead are open. canMove reads
 * dialogIndex and the player's pixel position, and leaves the probed cells in the cellRow,
 * cellRowEnd, cellCol and cellColEnd fields. An accepted move sets animating, restarts
 * frameCounter at 0 and copies the direction into player.state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public Image[] tileImages, bulletImages, bossImages2;
    /**
     * canMove divides pixel offsets by tileSize to get cell indices, and its fixed +16 probe
     * offsets match this default of 16.
     */
    public int mapRows, mapCols, offsetX, offsetY, tileSize = 16;
    /**
     * Indexed as tileMap[row][col].
     */
    public int[][] tileMap;
    public short frameCounter;
    public boolean animating;
    public boolean bossActive;
    /**
     * dialogIndex carries the direction code from handleTurn to canMove: 1 probes above the
     * player, 2 below, 3 to the left and 4 to the right.
     */
    public int keyCode, dialogIndex, cellRow, cellRowEnd, cellCol, cellColEnd;
    public boolean dialogOpen;
    public Actor player;

    // Handles a pending move input every fourth frame.
    private void handleTurn() {
        // frameCounter is reset to 0 on each accepted move, so the next accepted input falls on a
        // multiple of 4 counted from that reset.
        if (bossActive && frameCounter % 4 == 0) {
            switch (keyCode) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    // When player.trailX[1] equals 6, the else branches swap the directions: the
                    // key that normally asks for code 1 asks for 2, and 3 swaps with 4.
                    if (player.trailX[1] != 6) {
                        dialogIndex = 1;
                        // dialogIndex must be set before this call, because canMove reads it to
                        // choose which edge of the player to probe; a refused move still leaves
                        // the direction stored.
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 1;
                        }
                    } else {
                        dialogIndex = 2;
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 2;
                        }
                    }
                    break;
                case 2:
                case Canvas.KEY_NUM8:
                    if (player.trailX[1] != 6) {
                        dialogIndex = 2;
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 2;
                        }
                    } else {
                        dialogIndex = 1;
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 1;
                        }
                    }
                    break;
                case 3:
                case Canvas.KEY_NUM4:
                    if (player.trailX[1] != 6) {
                        dialogIndex = 3;
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 3;
                        }
                    } else {
                        dialogIndex = 4;
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 4;
                        }
                    }
                    break;
                case 4:
                case Canvas.KEY_NUM6:
                    if (player.trailX[1] != 6) {
                        dialogIndex = 4;
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 4;
                        }
                    } else {
                        dialogIndex = 3;
                        if (canMove()) {
                            animating = true;
                            frameCounter = 0;
                            player.state = 3;
                        }
                    }
                    break;
                // Other keys change no state here but still reach the line below that clears
                // dialogOpen.
                default:
                    break;
            }
            // Runs on every gated frame, whether or not a move was accepted.
            dialogOpen = false;
        }
    }

    // Tiles 0 and 40 can be walked over; any other tile blocks the move.
    private boolean canMove() {
        // Starts as open and turns false only when the probe finds a blocking tile, so a
        // dialogIndex outside 1 to 4 returns true.
        boolean flag = true;
        switch (dialogIndex) {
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
                if (cellColEnd > mapCols - 1)
                    cellColEnd = mapCols - 1;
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
                if (cellRow > mapCols - 1)
                    cellRow = mapCols - 1;
                if (cellCol < 0)
                    cellCol = 0;
                if (cellColEnd > mapCols - 1)
                    cellColEnd = mapCols - 1;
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
                if (cellRowEnd > mapCols - 1)
                    cellRowEnd = mapCols - 1;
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
                if (cellRowEnd > mapCols - 1)
                    cellRowEnd = mapCols - 1;
                if (cellCol > mapRows - 1)
                    cellCol = mapRows - 1;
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
}
