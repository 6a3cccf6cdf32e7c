import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts Bean_Midlet in MicroEmulator without a window and plays it with the key codes the emulator sends. */
final class Play {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A fresh MIDlet with an empty in-memory record store, waited on until its main menu shows. */
    static Bean_Midlet start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Bean_Midlet"});
        Bean_Midlet midlet = (Bean_Midlet) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> midlet.canvas.screenState == 20, "main menu");
        return midlet;
    }

    /** Builds a new canvas on the same record store, as a new launch does; the old canvas is left idle. */
    static GameCanvas restart(Bean_Midlet midlet) {
        midlet.canvas.screenState = 0;
        midlet.init();
        midlet.showScreen(midlet.canvas);
        GameCanvas game = midlet.canvas;
        waitFor(() -> game.screenState == 20, "main menu");
        return game;
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Sends the key as the emulator does, on its event thread, and waits until it is handled. */
    static void press(GameCanvas game, int key) {
        hold(game, key);
        release(game, key);
    }

    static void hold(GameCanvas game, int key) {
        display().keyPressed(key);
        settle(game);
    }

    static void release(GameCanvas game, int key) {
        display().keyReleased(key);
        settle(game);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static void settle(GameCanvas game) {
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(game.midlet).callSerially(handled::countDown);
        try {
            handled.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Main menu cursor on the entry at y, moved by the up and down keys. */
    static void menuTo(GameCanvas game, int y) {
        while (game.menu.buttonY != y) {
            press(game, DOWN);
            waitFor(() -> !game.downPressed, "menu step");
        }
    }

    /** New game from the main menu in mode 1 or 2, through stage loading, pan and hint dialog, into play. */
    static void newGame(GameCanvas game, int mode) {
        menuTo(game, 142);
        press(game, SELECT);
        waitFor(() -> game.screenState == 180, "mode select");
        press(game, mode == 1 ? UP : DOWN);
        press(game, SELECT);
        play(game);
    }

    /** Waits out stage loading and the map pan, closing the hint dialog with select. */
    static void play(GameCanvas game) {
        waitFor(() -> game.screenState == 210, "map pan");
        if (game.hintShown)
            press(game, SELECT);
        waitFor(() -> game.screenState == 30, "play");
    }

    /** Clears the current stage once eleven seconds are used: no dust is left. */
    static void clearStage(GameCanvas game) {
        short stage = game.stage;
        game.timeLeft = game.timeLimit - 11;
        while (!game.stageCleared) {
            game.marksLeft = 0;
            Thread.yield();
        }
        waitFor(() -> game.stage != stage || game.screenState != 30, "stage end");
    }

    /** Clears stages until the given one is in play, skipping ahead by setting the stage number. */
    static void advanceTo(GameCanvas game, int... stages) {
        for (int next : stages) {
            game.stage = (short) (next - 1);
            clearStage(game);
            play(game);
        }
    }
}
