/*
 * Runs each feature through a live MIDlet. GameHarness starts it and pauses the frame loop, and
 * the test then steps the canvas, presses keys or sets model fields before checking the model, the
 * canvas state and the saved record. Static GameScreen fields carry over between tests in one JVM,
 * so the harness resets them and tests set maxLevelTier themselves where it matters. The @After
 * method stops whichever MIDlet the field holds last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * One test a job, each through the MIDlet as MicroEmulator starts it.
 */
public class GameJobsTest {

    private AirStrike3 midlet;

    @After
    public void stopGame() {
        GameHarness.stop(midlet);
    }

    @Test
    public void startShowsTheTitleAndNeedsPNum() throws Exception {
        midlet = GameHarness.start();
        // Waits up to 2 s, in 100 sleeps of 20 ms, for the canvas to become current.
        for (int i = 0; Display.getDisplay(midlet).getCurrent() == null && i < 100; i++) {
            Thread.sleep(20);
        }
        assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
        assertSame(midlet.canvas, midlet.model.screen);
        GameHarness.toTitle(midlet.canvas);
        assertEquals(GameScreen.TITLE, midlet.canvas.state);
        GameHarness.stop(midlet);

        File jad = File.createTempFile("nopnum", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(new File(GameHarness.JAD).toPath()), "UTF-8");
        // Drops the pNum line from a copy of the JAD; without it the MIDlet builds neither a model
        // nor a canvas.
        Files.write(jad.toPath(), text.replaceAll("(?m)^pNum:.*$", "").getBytes("UTF-8"));
        // The field now holds the second MIDlet, so @After stops that one, and GameHarness.stop
        // accepts its null canvas.
        midlet = GameHarness.start(jad.getPath());
        assertNull(midlet.model);
        assertNull(midlet.canvas);
    }

    @Test
    public void newGameStartsLevelOneAndResetsProgress() {
        midlet = GameHarness.start();
        GameModel model = midlet.model;
        model.saveRecord(5, 3);
        model.saveRecord(5, 3);
        assertEquals(5, model.loadRecord()[0]);
        GameHarness.newGame(midlet);
        assertEquals(GameScreen.PLAY, midlet.canvas.state);
        assertEquals(1, GameScreen.currentLevel);
        // By the time play starts, the stored level is back to 1 and resetProgress has been used
        // up.
        assertEquals(1, model.loadRecord()[0]);
        assertFalse(GameScreen.resetProgress);
        // Every enemy position of level 1 is in the level's enemy list at the start.
        assertEquals(model.enemyPos.length, model.enemies.size());
        assertEquals(3, model.lives);
    }

    @Test
    public void continueOffersTheLevelsOfTheTier() {
        midlet = GameHarness.start();
        GameScreen canvas = midlet.canvas;
        GameHarness.toTitle(canvas);
        // Down then FIRE picks Continue, and at tier 1 Right cannot go past level 1.
        GameHarness.press(canvas, Canvas.KEY_NUM8);
        GameHarness.press(canvas, Canvas.KEY_NUM5);
        assertEquals(GameScreen.CHOOSE, canvas.state);
        GameHarness.press(canvas, Canvas.KEY_NUM6);
        assertEquals(1, canvas.chosenLevel);

        GameScreen.maxLevelTier = 11;
        // showTitle puts the cursor back on New game, so the same Down and FIRE reach Continue
        // again.
        canvas.showTitle();
        GameHarness.press(canvas, Canvas.KEY_NUM8);
        GameHarness.press(canvas, Canvas.KEY_NUM5);
        GameHarness.press(canvas, Canvas.KEY_NUM6);
        // Tier 11 starts the choice at 10 and Right stays there; Left then FIRE starts level 9.
        assertEquals(10, canvas.chosenLevel);
        GameHarness.press(canvas, Canvas.KEY_NUM4);
        GameHarness.press(canvas, Canvas.KEY_NUM5);
        assertEquals(GameScreen.PLAY, canvas.state);
        assertEquals(9, GameScreen.currentLevel);
        assertEquals(9, midlet.model.levelIndex);
    }

    /** A new game with a player that bullets pass through, stepped until the first wave shows. */
    private GameModel playUntilAnEnemyShows() {
        midlet = GameHarness.start();
        GameHarness.newGame(midlet);
        midlet.model.player.invincible = true;
        GameHarness.firstActiveEnemy(midlet);
        return midlet.model;
    }

    @Test
    public void enemiesFlyTheirTracesFireAndFallToPlayerBullets() {
        GameModel model = playUntilAnEnemyShows();
        Enemy enemy = (Enemy) model.activeEnemies.elementAt(0);
        int x = enemy.posX;
        int y = enemy.posY;
        midlet.canvas.step();
        int[] row = enemy.path[0];
        // One step moves the enemy by row[2] times the cosine and sine table entries at index
        // row[1], taken from the first row of its path.
        assertEquals(x + row[2] * GameModel.cosTable[row[1]], enemy.posX);
        assertEquals(y + row[2] * GameModel.sinTable[row[1]], enemy.posY);

        GameHarness.stepUntilEnemiesFire(midlet);
        assertFalse(model.enemyBullets.isEmpty());

        // Set directly rather than pressed, so FIRE stays held across the steps.
        midlet.canvas.keys = Player.FIRE;
        for (int i = 0; model.killCount == 0 && i < 100; i++) {
            // Keeps the player centred under the enemy each frame; enemy positions are in 1024ths
            // of a pixel and player x is in pixels.
            model.player.x = enemy.posX / 1024 + enemy.enemyWidth / 2 - model.player.width / 2;
            midlet.canvas.step();
        }
        assertTrue(model.killCount > 0);
        // killCount rises in the frame of the hit, and the enemy is checked dead only after one
        // more step.
        midlet.canvas.step();
        assertFalse(enemy.alive);
        assertTrue(model.score >= enemy.reward);
    }

    @Test
    public void bombHurtsEnemiesAndClearsTheirBullets() {
        GameModel model = playUntilAnEnemyShows();
        Enemy enemy = (Enemy) model.activeEnemies.elementAt(0);
        GameHarness.stepUntilEnemiesFire(midlet);
        Object bullet = model.enemyBullets.elementAt(0);
        int hitPoints = enemy.hitPoints;
        // The bomb acts inside keyPressed, so the enemy has lost 10 hit points before any step.
        GameHarness.press(midlet.canvas, Canvas.KEY_NUM0);
        assertEquals(hitPoints - 10, enemy.hitPoints);
        // The next step's updatePlay returns the cleared bullet to the free pool.
        midlet.canvas.step();
        assertFalse(model.enemyBullets.contains(bullet));
        assertTrue(model.freeEnemyBullets.contains(bullet));
    }

    @Test
    public void aHitCostsALifeAndTheLastOneEndsTheGame() {
        midlet = GameHarness.start();
        GameHarness.newGame(midlet);
        GameModel model = midlet.model;
        Player player = model.player;
        // A single step both moves the bullet into the player and runs the player's first dying
        // frame, because enemy bullets move before player.update.
        hitPlayer(model);
        midlet.canvas.step();
        assertEquals(0, player.state);
        assertEquals(2, model.lives);
        // actionTimer reaches DYING_FRAMES within these steps, and with 2 lives left the player
        // respawns with a fresh hurtTimer.
        GameHarness.steps(midlet.canvas, Player.DYING_FRAMES);
        assertEquals(1, player.state);
        assertTrue(player.hurtTimer > 0);

        model.lives = 1;
        hitPlayer(model);
        // With the last life spent, actionTimer reaches 20 on the twentieth step and step moves to
        // GAME_OVER; the extra step only adds margin.
        GameHarness.steps(midlet.canvas, Player.DYING_FRAMES + 1);
        assertEquals(GameScreen.GAME_OVER, midlet.canvas.state);
        // timer starts at 0 on GAME_OVER, and the 50th step returns to the title.
        GameHarness.steps(midlet.canvas, GameScreen.GAME_OVER_FRAMES);
        assertEquals(GameScreen.TITLE, midlet.canvas.state);
    }

    /** An enemy bullet straddling the player's bottom edge, as Actor.hitsPlayer tests it. */
    private static void hitPlayer(GameModel model) {
        Player player = model.player;
        // respawn left HURT_FRAMES of protection, which is zeroed here so the bullet counts.
        player.hurtTimer = 0;
        Actor bullet = model.takeEnemyBullet();
        bullet.init(player.x + player.hitInset, player.y + 1, 0, 8, 0, 0, 0, 0, 10, 10, 1, model);
        model.enemyBullets.addElement(bullet);
    }

    @Test
    public void bossSevenTurnsIntoBossEightWhoseFallClearsTheLevel() {
        midlet = GameHarness.start();
        GameHarness.newGame(midlet);
        GameModel model = midlet.model;
        GameScreen canvas = midlet.canvas;
        model.player.invincible = true;
        Enemy boss = null;
        // Keeps the last type 7 enemy and drops the rest, then scrolls straight to where it
        // appears.
        for (int i = 0; i < model.enemies.size(); i++) {
            Enemy e = (Enemy) model.enemies.elementAt(i);
            if (e.enemyType == 7) {
                boss = e;
            }
        }
        model.enemies.removeAllElements();
        model.enemies.addElement(boss);
        model.scrollY = boss.appearScrollY;
        GameHarness.steps(canvas, 60);
        // With hitPoints at 0, 22 steps are enough for boss 7 to become type 8 at x 45 pixels (45
        // * 1024 in fixed point), on the path that traces[7][0][1] names.
        boss.hitPoints = 0;
        GameHarness.steps(canvas, 22);
        assertEquals(8, boss.enemyType);
        assertEquals(45 * 1024, boss.posX);
        assertEquals(model.traces[7][0][1], boss.path[0][0]);

        boss.hitPoints = 0;
        // Boss 8's fall clears the level, and the record then holds level 2.
        GameHarness.steps(canvas, 32);
        assertTrue(GameScreen.levelDone);
        assertEquals(GameScreen.CLEAR, canvas.state);
        assertEquals(2, model.loadRecord()[0]);
        // After CLEAR_FRAMES the next level is in play, with its scroll back near the start.
        GameHarness.steps(canvas, GameScreen.CLEAR_FRAMES);
        assertEquals(GameScreen.PLAY, canvas.state);
        assertEquals(2, GameScreen.currentLevel);
        assertEquals(2, model.levelIndex);
        assertFalse(GameScreen.levelDone);
        assertTrue(model.scrollY < 5);
    }

    @Test
    public void pauseStopsPlayAndResumeGoesOn() throws Exception {
        midlet = GameHarness.start();
        GameHarness.newGame(midlet);
        GameModel model = midlet.model;
        // Relies on startApp letting the run thread step in real time and on pauseApp halting it.
        midlet.startApp();
        waitForScrollPast(model, 0);
        midlet.pauseApp();
        int scrollY;
        // Read under the canvas lock, so any frame in progress has finished first.
        synchronized (midlet.canvas) {
            scrollY = model.scrollY;
        }
        // 300 ms is five frames of 60 ms, during which scrollY must not move.
        Thread.sleep(300);
        assertEquals(scrollY, model.scrollY);
        midlet.startApp();
        waitForScrollPast(model, scrollY);
        assertTrue(model.scrollY > scrollY);
        // Resuming keeps the same model and stays in PLAY.
        assertSame(model, midlet.model);
        assertEquals(GameScreen.PLAY, midlet.canvas.state);
    }

    private static void waitForScrollPast(GameModel model, int scrollY) throws InterruptedException {
        // Polls for up to 5 s, in 250 sleeps of 20 ms.
        for (int i = 0; model.scrollY <= scrollY && i < 250; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        midlet = GameHarness.start();
        exitFromMenu(midlet);
        // Exit destroys the MIDlet, so the emulator no longer reports it as current, and its
        // thread must end within 2 s.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        midlet.thread.join(2000);
        assertFalse(midlet.thread.isAlive());
    }

    private static void exitFromMenu(AirStrike3 midlet) {
        GameHarness.toTitle(midlet.canvas);
        // Up from New game wraps round to Exit.
        GameHarness.press(midlet.canvas, Canvas.KEY_NUM2);
        GameHarness.press(midlet.canvas, Canvas.KEY_NUM5);
    }

    @Test
    public void progressOutlivesARestart() {
        midlet = GameHarness.start();
        GameHarness.newGame(midlet);
        midlet.model.saveRecord(4, 3);
        // Menu keys act only on the title, so the game is sent back there first.
        midlet.canvas.showTitle();
        exitFromMenu(midlet);

        // Reset so that the tier seen after the restart comes from the saved record. The memory
        // record store is expected to keep the save across initMIDlet.
        GameScreen.maxLevelTier = 1;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        AirStrike3 restarted = GameHarness.pause((AirStrike3) MIDletBridge.getCurrentMIDlet());
        assertNotSame(midlet, restarted);
        midlet = restarted;
        assertEquals(4, midlet.model.loadRecord()[0]);
        // Level 4 is below 11, so the restart gives tier 11, the same tier clearStage would set.
        assertEquals(11, GameScreen.maxLevelTier);
    }
}
