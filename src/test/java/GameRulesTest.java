/*
 * Calls private GameCanvas methods by reflection on one game started for the whole class and left
 * idle on its main menu. Each test first overwrites the map, actors, score or random source it
 * reads with small hand-built values. ScoreStore and ResourceLoader are driven directly.
 */
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the jobs rest on, run on a started game left idle on its main menu. */
public class GameRulesTest {
    private static GameCanvas game;

    @BeforeClass
    public static void start() {
        game = Play.start().canvas;
    }

    /**
     * Takes the first declared method with that name, whatever its parameters, opens it past
     * private access and invokes it on the shared game; results come back boxed.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        throw new NoSuchMethodException(name);
    }

    /**
     * Height is the row count and width the first row's length; zero offsets make screen and map
     * coordinates equal.
     */
    private static void map(int[][] cells) {
        game.tileMap = cells;
        game.mapWidth = cells[0].length;
        game.mapHeight = cells.length;
        game.offsetX = 0;
        game.offsetY = 0;
    }

    @Test
    public void enemyWallProbeStopsOnlyAt42AndPassesAGap() throws Exception {
        // Tile 7 lets the probe pass and 42 stops it; at x=24, half a cell over, a 42 in column 1
        // alone no longer blocks but one in column 2 does.
        map(new int[4][4]);
        game.enemies = new Enemy[] {new Enemy(game, 1, 16, 16, 0)};
        game.tileMap[0][1] = 7;
        assertFalse((Boolean) call("isBlocked", 1, 0));
        game.tileMap[0][1] = 42;
        assertTrue((Boolean) call("isBlocked", 1, 0));
        game.enemies[0].x = 24;
        assertFalse((Boolean) call("isBlocked", 1, 0));
        game.tileMap[0][2] = 42;
        assertTrue((Boolean) call("isBlocked", 1, 0));
        assertFalse((Boolean) call("isBlocked", 2, 0));
        // At x=88, between columns 5 and 6, a 42 in both blocks.
        map(new int[2][8]);
        game.enemies[0].x = 88;
        game.tileMap[0][5] = 42;
        game.tileMap[0][6] = 42;
        assertTrue((Boolean) call("isBlocked", 1, 0));
    }

    @Test
    public void playerWalksOn0And40Only() throws Exception {
        // Tile 7 refuses the move and 40 allows it; at y=24 the answer follows row 2, refused
        // while it holds 0 and allowed at 40 with row 1 still 7.
        map(new int[4][4]);
        game.player = new Actor(game, 16, 16);
        game.moveDirection = 3;
        game.tileMap[1][0] = 7;
        assertFalse((Boolean) call("canMove"));
        game.tileMap[1][0] = 40;
        assertTrue((Boolean) call("canMove"));
        game.player.posY = 24;
        game.tileMap[1][0] = 7;
        assertFalse((Boolean) call("canMove"));
        game.tileMap[2][0] = 40;
        assertTrue((Boolean) call("canMove"));
    }

    @Test
    public void scoreAndTimeDigits() throws Exception {
        // Digits are kept lowest first: 12345 gives 5,4,3,2,1, time 250 gives 0,5,2, and shorter
        // values leave zeros in the higher places.
        game.score = 12345;
        game.timeLeft = 250;
        call("updateScoreDigits");
        assertArrayEquals(new int[] {5, 4, 3, 2, 1}, game.scoreDigits);
        assertArrayEquals(new int[] {0, 5, 2}, game.timeDigits);
        game.score = 1000;
        game.timeLeft = 7;
        call("updateScoreDigits");
        assertArrayEquals(new int[] {0, 0, 0, 1}, java.util.Arrays.copyOf(game.scoreDigits, 4));
        assertEquals(7, game.timeDigits[0]);
        assertEquals(0, game.timeDigits[1]);
    }

    /**
     * A Random whose nextInt() always returns the given value fixes the roll randomizeType sees
     * for a type-3 box.
     */
    private static int reroll(int stage, int percent) {
        game.random = new Random() {
            public int nextInt() {
                return percent;
            }
        };
        Pickup box = new Pickup(game, null, 3, true, 0, 0);
        box.randomizeType(stage);
        return box.type;
    }

    @Test
    public void boxRerollBands() {
        // Adjacent rolls pin band edges: at stage 15 between 15 and 16 and between 90 and 91, at
        // stage 10 between 20 and 21, at stage 4 between 50 and 51.
        assertEquals(6, reroll(15, 15));
        assertEquals(7, reroll(15, 16));
        assertEquals(9, reroll(15, 45));
        assertEquals(5, reroll(15, 90));
        assertEquals(4, reroll(15, 91));
        assertEquals(3, reroll(10, 20));
        assertEquals(5, reroll(10, 21));
        assertEquals(8, reroll(10, 100));
        assertEquals(3, reroll(4, 50));
        assertEquals(6, reroll(4, 51));
        assertEquals(3, reroll(3, 90));
    }

    @Test
    public void scoreRecordLayoutAndOrder() throws Exception {
        // Five scores of three bytes each, high byte first, then checkCount: saving 70000 drops a
        // 0, so bytes 9 to 11 hold 90, bytes 12 to 14 hold 70000 as 0x011170 and byte 15 holds 2.
        game.highScores = new int[] {0, 0, 0, 40, 90};
        game.score = 70000;
        game.checkCount = 2;
        new ScoreStore(game).save();
        RecordStore store = RecordStore.openRecordStore("temp", false);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        assertEquals(16, record.length);
        assertArrayEquals(new byte[] {0, 0, 90, 0x01, 0x11, 0x70, 2},
                new byte[] {record[9], record[10], record[11], record[12], record[13], record[14], record[15]});
        assertArrayEquals(new int[] {0, 0, 40, 90, 70000}, game.highScores);

        // Loading into cleared fields shows the sorted list and checkCount come back from the
        // record.
        game.score = 10;
        new ScoreStore(game).save();
        game.highScores = new int[5];
        game.checkCount = 0;
        new ScoreStore(game).load();
        assertArrayEquals(new int[] {0, 10, 40, 90, 70000}, game.highScores);
        assertEquals(2, game.checkCount);
    }

    @Test
    public void missingResourceFileIsAnUncheckedError() {
        // Missing files of both kinds throw; log.png is the same cached Image until clearCache.
        ResourceLoader bank = new ResourceLoader('a', 1);
        try {
            bank.loadImage("none.png");
            fail("no error for a missing image");
        } catch (RuntimeException expected) {
        }
        try {
            bank.readFile("none.m");
            fail("no error for a missing file");
        } catch (RuntimeException expected) {
        }
        assertSame(bank.loadImage("log.png"), bank.loadImage("log.png"));
        javax.microedition.lcdui.Image logo = bank.loadImage("log.png");
        bank.clearCache();
        assertNotSame(logo, bank.loadImage("log.png"));
    }
}
