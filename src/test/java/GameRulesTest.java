/*
 * Checks the game's rules against one shared model: startGame starts the MIDlet through
 * GameHarness and begins a new game before taking midlet.model, so every test sees level 1 as
 * loaded. The tests feed hand-built byte streams to the file readers, drive the record store, and
 * step enemies, bullets, pickups and effects by calling update or move directly. Several tests
 * overwrite shared fields such as bulletPatterns, random, weaponLevel and score, and those changes
 * carry into later tests unless a test restores them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on, on a model that a started MIDlet built and a loaded level 1.
 */
public class GameRulesTest {

    /**
     * Static, so one started game serves every test and changes made by one test remain for the
     * next.
     */
    private static AirStrike3 midlet;
    private static GameModel model;

    @BeforeClass
    public static void startGame() {
        midlet = GameHarness.start();
        GameHarness.newGame(midlet);
        model = midlet.model;
    }

    @AfterClass
    public static void stopGame() {
        GameHarness.stop(midlet);
    }

    /**
     * Each int is narrowed to a byte, so 0xFF or 0xEC can be written unsigned and still land as
     * one raw byte.
     */
    private static DataInputStream data(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    @Test
    public void readersFollowTheFileLayouts() throws Exception {
        // The leading 1, 0 pair is followed by three little-endian shorts, four bytes and a signed
        // byte: 0x2C,0x01 is 300, 0xEC,0xFF is -20, and the last 0xFF reads as -1.
        int[][] pos = model.readEnemyPos(data(1, 0, 0x2C, 0x01, 10, 0, 0xEC, 0xFF, 1, 2, 28, 28, 0xFF));
        assertArrayEquals(new int[] {300, 10, -20, 1, 2, 28, 28, -1}, pos[0]);

        // After the two leading 1s, the twelve bytes become one entry read as signed bytes, so
        // 0xF8 comes back as -8.
        model.readBullets(data(1, 1, 4, 2, 3, 1, 2, 25, 4, 1, 8, 1, 0xF8, 3));
        assertArrayEquals(new int[] {4, 2, 3, 1, 2, 25, 4, 1, 8, 1, -8, 3}, model.bulletPatterns[0][0]);

        // The entry holds its row count, 2, then seven values per row, giving 1 + 2 * 7 = 15 ints.
        model.readTraces(data(1, 1, 2, 40, 8, 3, 1, 1, 0, 2, 60, 24, 3, 50, 2, 1, 2));
        assertArrayEquals(new int[] {2, 40, 8, 3, 1, 1, 0, 2, 60, 24, 3, 50, 2, 1, 2}, model.traces[0][0]);

        // Low byte first: 0xFE,0xFF reads as -2, while 0x00,0x80 is pinned to 32768.
        assertEquals(-2, model.readSignedShort(data(0xFE, 0xFF)));
        assertEquals(32768, model.readSignedShort(data(0x00, 0x80)));
        // readShortLe takes the low byte first and sign-extends: 0x1234 is 4660, 0xFF80 is -128,
        // and a one-byte stream raises EOFException.
        assertEquals(4660, GameModel.readShortLe(data(0x34, 0x12)));
        assertEquals(-128, GameModel.readShortLe(data(0x80, 0xFF)));
        try {
            GameModel.readShortLe(data(0x34));
            fail();
        } catch (EOFException expected) {
        }

        // loadBoxes is private and is reached by reflection; for 9 it returns null instead of
        // throwing.
        Method loadBoxes = GameModel.class.getDeclaredMethod("loadBoxes", int.class);
        loadBoxes.setAccessible(true);
        assertNull(loadBoxes.invoke(model, 9));
    }

    @Test
    public void savedLevelNeverFallsExceptOnNewGame() {
        // the model's constructor and the new game saved twice, so record 1 is the one read
        model.saveRecord(6, 2);
        assertArrayEquals(new int[] {6, 2}, model.loadRecord());
        // Saving a lower level keeps the stored 6.
        model.saveRecord(3, 0);
        assertArrayEquals(new int[] {6, 3}, model.loadRecord());
        // With the reset flag set, the save stores level 1 although 9 is passed, and it clears the
        // flag.
        GameScreen.resetProgress = true;
        model.saveRecord(9, 4);
        assertFalse(GameScreen.resetProgress);
        assertArrayEquals(new int[] {1, 3}, model.loadRecord());
    }

    @Test
    public void fewerThanTwoRecordsReadAsTheDefaults() throws Exception {
        javax.microedition.rms.RecordStore.deleteRecordStore("stage");
        assertArrayEquals(new int[] {1, 0}, model.loadRecord());
        model.saveRecord(5, 3);
        // One save after deleting the store still reads as the defaults; only the second save is
        // read back.
        assertArrayEquals(new int[] {1, 0}, model.loadRecord());
        model.saveRecord(5, 3);
        assertArrayEquals(new int[] {5, 3}, model.loadRecord());
    }

    @Test
    public void bossSevensOuterThirdsAreHitAboveTheirSteps() {
        Enemy boss = new Enemy();
        boss.init(0, 100, 0, new int[] {1, 10, 8, 0, 0, 0, 0, 4}, 0, 0, 7, model);
        assertTrue(bulletAt(80, 60).collidesWith(boss));
        assertFalse(bulletAt(80, 30).collidesWith(boss));
        // left third, column 1: 50 px above the boss's bottom edge
        assertTrue(bulletAt(10, 40).collidesWith(boss));
        assertFalse(bulletAt(10, 60).collidesWith(boss));
        // right third, one column past two thirds: 30 px
        assertTrue(bulletAt(130, 60).collidesWith(boss));
        assertFalse(bulletAt(130, 80).collidesWith(boss));
        // Once totalShots is 1, the left-third point that hit before misses.
        boss.totalShots = 1;
        assertFalse(bulletAt(10, 40).collidesWith(boss));
    }

    private static Actor bulletAt(int x, int y) {
        Actor bullet = new Actor();
        bullet.init(x, y, 0, 24, 10, 0, 0, 0, 6, 12, 0, model);
        return bullet;
    }

    @Test
    public void aSplittingBulletSplitsOnceAtItsDelay() {
        // Replaces the shared table for the rest of the run.
        model.bulletPatterns = new int[][][] {{{0, 3, 2, 1, 0, 0, 0, 0, 0, 10, 8, 10, 16, 10}}};
        Actor bullet = model.takeEnemyBullet();
        // The same pooled Actor is initialised twice, so each init must re-arm the split.
        for (int use = 0; use < 2; use++) {
            bullet.init(80, 50, 0, 8, 1, 3, 1, 1, 16, 16, 3, model);
            int bullets = model.enemyBullets.size();
            // Two moves add nothing; the third ends the bullet and adds exactly three pieces.
            bullet.move();
            bullet.move();
            assertEquals(bullets, model.enemyBullets.size());
            bullet.move();
            assertFalse(bullet.active);
            assertEquals(bullets + 3, model.enemyBullets.size());
            Actor piece = (Actor) model.enemyBullets.lastElement();
            assertEquals(16, piece.direction);
            assertEquals(0, piece.spawnTime);
        }
    }

    @Test
    public void enemiesStayOnTheirLastRowAndBossSevenLoopsFromRowThree() {
        Enemy enemy = new Enemy();
        // With one row there is no next row, so pathIndex stays 0 while posY, compared in units of
        // 1024, moves from 50 to 53.
        enemy.init(80, 50, 0, new int[] {1, 2, 8, 1, 0, 0, 0, 2}, 28, 28, 4, model);
        for (int i = 0; i < 5; i++) {
            enemy.update();
        }
        assertEquals(0, enemy.pathIndex);
        assertEquals(53 * 1024, enemy.posY);

        // A row count of 5, then five rows of seven values, 36 ints; only each row's first value
        // is set, to 2.
        int[] trace = new int[1 + 5 * 7];
        trace[0] = 5;
        for (int row = 0; row < 5; row++) {
            trace[1 + row * 7] = 2;
        }
        enemy.init(0, 100, 0, trace, 0, 0, 7, model);
        for (int i = 0; i < 10; i++) {
            enemy.update();
        }
        // After ten updates boss 7 is on row 3, not its last row 4.
        assertEquals(3, enemy.pathIndex);
    }

    @Test
    public void pickupsBounceElevenTimesAndPayOnContact() {
        model.random = new java.util.Random(0); // its first nextInt() % 32 is 0: no pickup starts
        int free = model.freeShots.size();
        model.spawnShot(80, 100, 0);
        assertEquals(free, model.freeShots.size());

        Shot shot = new Shot();
        // At x 0 one update turns direction 20 into 28; with iBounce at 11 the same start keeps
        // 20.
        shot.init(0, 100, 20, 0, model);
        shot.update();
        assertEquals(28, shot.direction);
        shot.init(0, 100, 20, 0, model);
        shot.iBounce = 11;
        shot.update();
        assertEquals(20, shot.direction);

        Player player = model.player;
        player.weaponLevel = 1;
        long score = model.score;
        // At this offset the pickup touches the player on its first update: kind 0 raises
        // weaponLevel from 1 to 2 without scoring.
        shot.init(player.x + 4, player.y - 20, 8, 0, model);
        shot.update();
        assertFalse(shot.alive);
        assertEquals(2, player.weaponLevel);
        assertEquals(score, model.score);
        shot.init(player.x + 4, player.y - 20, 8, 0, model);
        shot.update();
        // These two kind 0 pickups together reach weaponLevel 3 and add 400; a kind 1 pickup then
        // adds 100.
        shot.init(player.x + 4, player.y - 20, 8, 0, model);
        shot.update();
        assertEquals(3, player.weaponLevel);
        assertEquals(score + 400, model.score);
        shot.init(player.x + 4, player.y - 20, 8, 1, model);
        shot.update();
        assertEquals(score + 500, model.score);
    }

    @Test
    public void effectsEndAfterTheirFrames() {
        // An off-screen 176 by 220 image supplies a Graphics for render.
        Graphics g = Image.createImage(176, 220).getGraphics();
        Effect effect = new Effect();
        effect.init(10, 10, 1, model);
        updates(effect, g, 3, false);
        assertTrue(effect.alive);
        effect.update();
        assertFalse(effect.alive);

        effect.init(10, 10, 4, model);
        updates(effect, g, 2, true);
        assertFalse(effect.alive);

        // Driven with render before each update, kind 2 lasts five frames and ends on the sixth.
        effect.init(10, 10, 2, model);
        updates(effect, g, 5, true);
        assertTrue(effect.alive);
        updates(effect, g, 1, true);
        assertFalse(effect.alive);

        effect.init(10, 10, 3, model);
        assertTrue(model.player.flashActive);
        // levelDone is static, so it is cleared right after the update to keep it from reaching
        // other tests.
        GameScreen.levelDone = true;
        effect.update();
        GameScreen.levelDone = false;
        assertFalse(effect.alive);
        assertFalse(model.player.flashActive);
    }

    private static void updates(Effect effect, Graphics g, int count, boolean render) {
        for (int i = 0; i < count; i++) {
            if (render) {
                effect.render(g);
            }
            effect.update();
        }
    }

    @Test
    public void anEmptyPoolDropsOrDefersShots() {
        java.util.Vector pool = model.freeEnemyBullets;
        // The emptied pool is swapped back in the finally block, so a failed assertion cannot
        // leave the shared model without its enemy bullets.
        model.freeEnemyBullets = new java.util.Vector();
        try {
            assertNull(model.takeEnemyBullet());
            Enemy enemy = new Enemy();
            enemy.init(80, 100, 0, new int[] {1, 10, 8, 0, 0, 0, 0, 2}, 28, 28, 1, model);
            int bullets = model.enemyBullets.size();
            // Untimed, with no free bullet, the shot is dropped.
            enemy.spawnProjectiles(false, new int[] {0, 2, 3, 1, 0, 0, 0, 0, 8, 1, 10, 1});
            assertEquals(bullets, model.enemyBullets.size());

            int[] timed = {2, 2, 3, 1, 0, 0, 0, 0, 8, 1, 10, 1};
            // Timed with an empty pool, shotIndex stays 0 and the shot waits; once one Actor is
            // free, the next call fires it and adds one bullet.
            enemy.shotTimer = 1;
            enemy.spawnProjectiles(true, timed);
            assertEquals(0, enemy.shotIndex);
            model.freeEnemyBullets.addElement(new Actor());
            enemy.spawnProjectiles(true, timed);
            assertEquals(1, enemy.shotIndex);
            assertEquals(bullets + 1, model.enemyBullets.size());
        } finally {
            model.freeEnemyBullets = pool;
        }
    }
}
