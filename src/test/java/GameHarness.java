/*
 * Test helpers that start the MIDlet inside MicroEmulator, take its frame loop out of play, and
 * then drive the canvas by calling step and the key handlers directly. Each helper steps only a
 * bounded number of frames, so a condition that never comes true ends in a failed assertion rather
 * than a hang.
 */
import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet under MicroEmulator's Headless (memory record store, the project's JAD),
 * then pauses its model so that a test steps the canvas itself.
 */
final class GameHarness {

    static final String JAD = "target/AirStrike3.jad";

    static AirStrike3 start(String jad) {
        // what a fresh VM holds before the MIDlet starts
        GameScreen.currentLevel = 1;
        GameScreen.maxLevelTier = 1;
        GameScreen.resetProgress = false;
        GameScreen.levelDone = false;
        // The system class loader gives the MIDlet the same classes as the test, so GameScreen's
        // static fields here are the ones the game uses.
        Headless.main(new String[] {"--rms", "memory", "--propertiesjad", jad, "--appclassloader", "system", "AirStrike3"});
        return pause((AirStrike3) MIDletBridge.getCurrentMIDlet());
    }

    static AirStrike3 start() {
        return start(JAD);
    }

    /** Once the canvas's lock has been held, its thread steps no more. */
    static AirStrike3 pause(AirStrike3 midlet) {
        // With no model, as when the JAD lacks pNum, there is nothing to pause.
        if (midlet.model != null) {
            midlet.model.paused = true;
            synchronized (midlet.canvas) {
                // keys is cleared as well, so no key held at startup carries into the test's
                // frames.
                midlet.canvas.keys = 0;
            }
        }
        return midlet;
    }

    static void stop(AirStrike3 midlet) {
        if (midlet != null && midlet.canvas != null) {
            midlet.canvas.running = false;
        }
    }

    static void press(GameScreen canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        // Releasing at once leaves keys empty; to hold a key, a test sets canvas.keys itself.
        canvas.keyReleased(keyCode);
    }

    static void toTitle(GameScreen canvas) {
        // Stops at once if the title is already showing, and gives up after SPLASH_FRAMES steps.
        for (int i = 0; canvas.state != GameScreen.TITLE && i < GameScreen.SPLASH_FRAMES; i++) {
            canvas.step();
        }
    }

    static void newGame(AirStrike3 midlet) {
        toTitle(midlet.canvas);
        // The title cursor starts on New game, so FIRE starts level 1.
        press(midlet.canvas, Canvas.KEY_NUM5);
    }

    static void steps(GameScreen canvas, int count) {
        for (int i = 0; i < count; i++) {
            canvas.step();
        }
    }

    /** Steps until an enemy of the level data is on screen, and returns it. */
    static Enemy firstActiveEnemy(AirStrike3 midlet) {
        for (int i = 0; midlet.model.activeEnemies.isEmpty() && i < 500; i++) {
            midlet.canvas.step();
        }
        // If no enemy came within 500 steps, elementAt throws and the test fails there.
        return (Enemy) midlet.model.activeEnemies.elementAt(0);
    }

    static void stepUntilEnemiesFire(AirStrike3 midlet) {
        for (int i = 0; midlet.model.enemyBullets.isEmpty() && i < 200; i++) {
            midlet.canvas.step();
        }
    }
}
