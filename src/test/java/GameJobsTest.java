/*
 * Plays Bean_Midlet end to end through Play, which starts it headless, sends emulator key codes
 * and polls GameCanvas fields until a screen state or flag shows the job done. Most tests begin on
 * the main menu, whose cursor sits at y 142, 160, 178, 196, 214 and 232 for new game, high scores,
 * volume, help, about and exit. Slow play is shortened by writing fields directly, such as putting
 * a pickup or enemy on the player or setting lives to 0.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test a job, played through Bean_Midlet as MicroEmulator runs it. */
public class GameJobsTest {

    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        Bean_Midlet midlet = Play.start();
        assertSame(midlet.canvas, midlet.display.getCurrent());
        // logoImage is null once the menu shows, and the cursor starts on the first entry, 142.
        assertNull(midlet.canvas.logoImage);
        assertEquals(142, midlet.canvas.menu.buttonY);
        GameCanvas game = midlet.canvas;
        // Pausing and starting again keeps the same canvas on screen instead of building a new
        // one.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(game, midlet.canvas);
        assertSame(game, midlet.display.getCurrent());
    }

    @Test
    public void mainMenuMovesAndWraps() {
        GameCanvas game = Play.start().canvas;
        Play.press(game, Play.DOWN);
        // A step finishes when downPressed or upPressed clears, so the next press waits for that.
        Play.waitFor(() -> !game.downPressed, "menu step");
        assertEquals(160, game.menu.buttonY);
        // Up from 160 reaches 142, and a second up wraps to the last entry, 232; entry 160 then
        // opens state 130.
        Play.press(game, Play.UP);
        Play.waitFor(() -> !game.upPressed, "menu step");
        Play.press(game, Play.UP);
        Play.waitFor(() -> !game.upPressed, "menu step");
        assertEquals(232, game.menu.buttonY);
        Play.menuTo(game, 160);
        Play.press(game, Play.SELECT);
        assertEquals(130, game.screenState);
    }

    @Test
    public void newGameReachesPlayInBothModes() {
        GameCanvas game = Play.start().canvas;
        // Mode 1 begins at stage 1 with no hint dialog and the map unscrolled.
        Play.newGame(game, 1);
        assertEquals(1, game.gameMode);
        assertEquals(1, game.stage);
        assertFalse(game.hintShown);
        assertEquals(0, game.offsetX);
        // The second entry of the in-game menu leaves to the main menu, state 20.
        Play.press(game, Play.LEFT_SOFT);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.SELECT);
        assertEquals(20, game.screenState);
        Play.newGame(game, 2);
        assertEquals(2, game.gameMode);
        assertEquals(30, game.screenState);
    }

    @Test
    public void moveCleansDustAndScoresExtraLifeAt2000() {
        GameCanvas game = Play.start().canvas;
        Play.newGame(game, 1);
        int x = game.player.posX, y = game.player.posY, score = game.score;
        // Map cell of the player, one column to the right, marked with 5 so the step onto it has
        // something to clean.
        int row = (y - game.offsetY) / 16, col = (x - game.offsetX) / 16 + 1;
        game.markMap[row][col] = 5;
        Play.hold(game, Play.RIGHT);
        // The step may scroll the map instead of moving the player, so either change counts; after
        // release it ends when moving clears.
        Play.waitFor(() -> game.player.posX != x || game.offsetX != 0, "a step");
        Play.release(game, Play.RIGHT);
        Play.waitFor(() -> !game.moving, "the step to end");
        // Measured against the map, the player moved one 16-pixel cell, the mark is cleared and
        // the score rose.
        assertEquals(16, game.player.posX - game.offsetX - x);
        assertEquals(0, game.markMap[row][col]);
        assertTrue(game.score > score);
        int lives = game.player.lives;
        // At 2000 points one life is added and the next threshold becomes 4000.
        game.score = 2000;
        Play.waitFor(() -> game.scoreThreshold == 4000, "extra life");
        assertEquals(lives + 1, game.player.lives);
    }

    @Test
    public void enemiesWalkSpreadDustAndHitCostsALife() {
        GameCanvas game = Play.start().canvas;
        Play.newGame(game, 1);
        Enemy enemy = game.enemies[0];
        int x = enemy.x, y = enemy.y;
        Play.waitFor(() -> enemy.x != x || enemy.y != y, "an enemy step");
        Play.waitFor(() -> game.marksLeft > 0, "dust");
        int lives = game.player.lives;
        // Enemy coordinates are map-relative, so the player's screen position minus the offset
        // puts the enemy on the player.
        enemy.x = game.player.posX - game.offsetX;
        enemy.y = game.player.posY - game.offsetY;
        Play.waitFor(() -> game.hitEffect, "a hit");
        assertEquals(lives - 1, game.player.lives);
    }

    @Test
    public void boxAndPowerPickups() {
        GameCanvas game = Play.start().canvas;
        Play.newGame(game, 1);
        Pickup power = game.items[0];
        // Putting items[0] on the player runs the power scene, state 160, and play resumes with
        // the hero animation loaded from zhujue02.png.
        power.x = game.player.posX - game.offsetX;
        power.y = game.player.posY - game.offsetY;
        Play.waitFor(() -> game.screenState == 160, "the power scene");
        assertEquals(1, game.player.powers[0]);
        Play.waitFor(() -> game.screenState == 30, "play after the scene");
        assertEquals("zhujue02.png", game.heroAni.names[0]);
        assertEquals(1, game.player.powers[0]);

        // Stage 5 holds a type-3 box in items[2]; taking it hides it and sets powers[1] to 3 with
        // a timer of 15.
        Play.advanceTo(game, 5);
        Pickup box = game.items[2];
        assertEquals(3, box.type);
        box.x = game.player.posX - game.offsetX;
        box.y = game.player.posY - game.offsetY;
        Play.waitFor(() -> !box.visible, "the box to be taken");
        assertEquals(3, game.player.powers[1]);
        assertEquals(15, game.player.powerTimers[1]);
    }

    @Test
    public void stageClearLoadsNextAndLastLifeEndsGame() {
        GameCanvas game = Play.start().canvas;
        Play.newGame(game, 1);
        Play.clearStage(game);
        assertEquals(2, game.stage);
        // Stage 2 is loaded: its map is 17 cells wide and the cleared flag is reset.
        Play.play(game);
        assertEquals(17, game.mapWidth);
        assertFalse(game.stageCleared);

        // With no lives left the game over picture shows and the stage resets to 1; the right soft
        // key returns to the menu.
        game.player.lives = 0;
        Play.waitFor(() -> game.screenState == 40, "game over picture");
        assertEquals(1, game.stage);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(20, game.screenState);
    }

    @Test
    public void inGameMenuResumesSetsVolumeAndLeaves() {
        GameCanvas game = Play.start().canvas;
        Play.newGame(game, 1);
        // The left soft key opens the in-game menu, state 140, whose first entry resumes play.
        Play.press(game, Play.LEFT_SOFT);
        assertEquals(140, game.screenState);
        Play.press(game, Play.SELECT);
        assertEquals(30, game.screenState);

        Play.press(game, Play.LEFT_SOFT);
        // The third entry opens volume, state 150, where right sets musicVolume to 60 and the
        // right soft key goes back to the in-game menu.
        Play.press(game, Play.DOWN);
        Play.press(game, Play.DOWN);
        Play.press(game, Play.SELECT);
        assertEquals(150, game.screenState);
        Play.press(game, Play.RIGHT);
        assertEquals(60, game.musicVolume);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(140, game.screenState);

        // Up moves to the second entry, which leaves to the main menu with the cursor back on 142.
        Play.press(game, Play.UP);
        Play.press(game, Play.SELECT);
        assertEquals(20, game.screenState);
        assertEquals(142, game.menu.buttonY);
    }

    @Test
    public void volumeStopsAt0And100() {
        GameCanvas game = Play.start().canvas;
        // Entry 178 opens volume, state 90; six presses left and eleven right push past each end,
        // where the value stops at 0 and 100.
        Play.menuTo(game, 178);
        Play.press(game, Play.SELECT);
        assertEquals(90, game.screenState);
        for (int i = 0; i < 6; i++)
            Play.press(game, Play.LEFT);
        assertEquals(0, game.musicVolume);
        for (int i = 0; i < 11; i++)
            Play.press(game, Play.RIGHT);
        assertEquals(100, game.musicVolume);
        Play.press(game, Play.RIGHT_SOFT);
        assertEquals(20, game.screenState);
    }

    @Test
    public void highScoresAreSavedAndShownSortedAfterRestart() throws Exception {
        Bean_Midlet midlet = Play.start();
        GameCanvas game = midlet.canvas;
        // Each game ends by losing its last life, and the right soft key returns to the menu
        // before the next one.
        for (int score : new int[] {30, 20}) {
            Play.newGame(game, 1);
            game.score = score;
            game.player.lives = 0;
            Play.waitFor(() -> game.screenState == 40, "game over");
            Play.press(game, Play.RIGHT_SOFT);
        }
        // The new canvas reads the saved record, so its list holds both scores in ascending order.
        GameCanvas again = Play.restart(midlet);
        assertNotSame(game, again);
        Play.menuTo(again, 160);
        Play.press(again, Play.SELECT);
        assertEquals(130, again.screenState);
        assertArrayEquals(new int[] {0, 0, 0, 20, 30}, again.highScores);
    }

    @Test
    public void helpAndAboutFormsGoBack() {
        Bean_Midlet midlet = Play.start();
        GameCanvas game = midlet.canvas;
        for (int entry : new int[] {196, 214}) {
            // Entries 196 and 214 show the Help and About forms; the back command returns to the
            // game and drops infoForm.
            Play.menuTo(game, entry);
            Play.press(game, Play.SELECT);
            assertTrue(midlet.display.getCurrent() instanceof Form);
            assertEquals(entry == 196 ? "Help" : "About", ((Form) midlet.display.getCurrent()).getTitle());
            midlet.commandAction(midlet.backCommand, midlet.infoForm);
            Play.waitFor(() -> midlet.display.getCurrent() == game, "the game screen");
            assertNull(midlet.infoForm);
        }
    }

    @Test
    public void unpaidChargeEndsInFailureAndMenu() {
        GameCanvas game = Play.start().canvas;
        Play.newGame(game, 1);
        // Clearing stage 9 stops on the charge notice, state 220; CodeChecker.verify answers
        // false, so select shows the failure screen with checkCount still 0, and select again
        // returns to the menu at stage 1.
        game.stage = 9;
        Play.clearStage(game);
        Play.waitFor(() -> game.screenState == 220, "the charge notice");
        assertEquals(10, game.stage);
        Play.press(game, Play.SELECT);
        Play.waitFor(() -> game.screenState == 230, "payment failed");
        assertEquals(0, game.checkCount);
        Play.press(game, Play.SELECT);
        assertEquals(20, game.screenState);
        assertEquals(1, game.stage);
    }

    /** A game started on a record of a player who paid both charges. */
    private static GameCanvas paidGame() throws Exception {
        Bean_Midlet midlet = Play.start();
        // Byte 15 of the 16-byte record is checkCount, here 2, added to the "temp" store before
        // the restart so the new canvas loads it.
        byte[] paid = new byte[16];
        paid[15] = 2;
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("temp", true);
        store.addRecord(paid, 0, paid.length);
        store.closeRecordStore();
        return Play.restart(midlet);
    }

    @Test
    public void paidRecordLoadsStage10() throws Exception {
        GameCanvas game = paidGame();
        assertEquals(2, game.checkCount);
        Play.newGame(game, 1);
        // With two charges paid, skipping ahead reaches stage 10, whose map is 30 cells wide.
        Play.advanceTo(game, 5, 8, 9, 10);
        assertEquals(10, game.stage);
        assertEquals(30, game.mapWidth);
    }

    @Test
    public void clearingStage20ShowsTheEndingThenTheMenu() throws Exception {
        GameCanvas game = paidGame();
        Play.newGame(game, 1);
        // After stage 20 the ending, state 60, shows with stage 21, and the main menu follows by
        // itself.
        Play.advanceTo(game, 5, 8, 9, 10, 11, 14, 17, 20);
        Play.clearStage(game);
        Play.waitFor(() -> game.screenState == 60, "the ending");
        assertEquals(21, game.stage);
        Play.waitFor(() -> game.screenState == 20, "main menu after the ending");
    }

    @Test
    public void exitEndsTheMidlet() {
        Bean_Midlet midlet = Play.start();
        Play.menuTo(midlet.canvas, 232);
        // Holding select on the exit entry ends the MIDlet, so it is no longer the current one.
        Play.hold(midlet.canvas, Play.SELECT);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
