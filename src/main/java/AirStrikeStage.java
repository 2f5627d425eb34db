/*
 * Holds the state of one stage of a scrolling shooter, along with the loading and saving around
 * it. The constructor fills the object pools, reads two rectangle tables from resources, loads the
 * menu images, and reads saved progress to set GameScreen.unlockedStage. loadBackground must run
 * before a stage is played. It chooses the background images, rebuilds the pools at smaller sizes,
 * and reads the per-level trace, bullet and position files, in that order, before creating enemies
 * from them. Game objects leave the pools through the poll and fire methods and come back through
 * the recycle methods. collectVisible rebuilds the per-tick lists of objects whose start time has
 * come.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Every field is public, and `this` is passed to each enemy, missile and laser in their init or
 * start call, so those classes can reach the pools and tables below.
 */
public final class AirStrikeStage {
    /**
     * loadBackground clears and fills only slots 0 and 1; slot 1 stays null for levels that use a
     * single background.
     */
    public Image[] bgImages;
    public Image moreButtonImage;
    public TextStyle textStyle;
    public int level;
    public boolean flagE;
    /**
     * Overwritten with loadStage's result whenever saveStage runs outside a new game, so after a
     * save it holds the record as it was before that save.
     */
    public int[] stageInfo;
    public Image iconImage;
    /**
     * loadBackground starts scrollPos at this value minus 208, which is 1292 with the default
     * 1500.
     */
    public int scrollLimit;
    /**
     * Static, so it is shared by all stage objects; loadBackground sets it to true once a level's
     * data has been read.
     */
    public static boolean started = false;
    public Image[] portraitImages;
    // sine and cosine over 32 steps, scaled by 1024
    public static final int[] sinTable = new int[]{0, 212, 416, 616, 724, 817, 935, 1002, 1024, 1002, 935, 817, 724, 616, 416, 212, 0, -212, -416, -616, -724, -817, -935, -1002, -1024, -1002, -935, -817, -724, -616, -416, -212};
    public static final int[] cosTable = new int[]{1024, 1001, 935, 817, 724, 616, 416, 212, 0, -212, -416, -616, -724, -817, -935, -1001, -1024, -1001, -935, -817, -724, -616, -416, -212, 0, 212, 416, 616, 724, 817, 935, 1001};
    public short[][] stageMap; // rectangles read from /0.sid
    public short[][] bossMap; // rectangles read from /3.sid
    public static final byte[] levelCodes = new byte[]{1, 1, 31, 1, 1, 1, 1, 10};
    public static final byte[][] levelPatterns = new byte[][]{
        {62, 26},
        {2, 57},
        {12, 57},
        {23, 57},
        {35, 57},
        {47, 57},
        {58, 57},
        {70, 57},
        {81, 57},
        {51, 26}
    };
    /**
     * Compared against each Enemy2's appearTime and each Enemy's spawnTime in collectVisible;
     * loadBackground resets it to 0.
     */
    public int tick;
    public int scrollPos;
    public boolean flagS;
    public boolean flagT;
    public boolean flagU;
    public boolean flagV;
    public Vector listW;
    public Vector listX;
    public Vector listY;
    public Vector listZ;
    public Random random;
    /**
     * The owner passed to the constructor; it is stored but not read again by any method here.
     */
    public AirStrike3 game;
    /**
     * One row per enemy with 8 ints: [0] is passed as init's third argument, [1] and [2] are a
     * position in a 176 by 208 space, [3] and [4] are 1-based indexes into enemyTraceData, and [5]
     * to [7] are passed on to init. The single-row default stays in place if the level's position
     * file cannot be read.
     */
    public int[][] enemyPosData;
    /**
     * Indexed [type][trace]; each entry is an array built by readTrace. readEnemyTraces replaces
     * the whole array, so its outer sizes come from the file, not from the constructor.
     */
    public int[][][] enemyTraceData;
    /**
     * Indexed [type][record], where each record comes from readBulletRecord; readBullets replaces
     * the whole array.
     */
    public int[][][] bulletData;
    public int stageScore;
    public int stageLives;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    public int lastIndex;
    public int phase;
    public int countN;
    public int countO;
    public int countP;
    public int spawnCount;
    /**
     * Copied from GameScreen.stageId in loadBackground and passed to saveStage as the candidate
     * for the stored best value.
     */
    public int currentStage;
    /**
     * The first int written to the save record: 1 on a new game, otherwise the larger of the
     * stored value and the stage id passed to saveStage.
     */
    public int bestScore;
    public int countT;
    /**
     * Opened and closed within each saveStage or loadStage call; the field only holds the handle
     * between those two steps.
     */
    public RecordStore recordStore;
    public Image[] splashImages;
    public Image[] titleImages;
    public Image[] labelImages;
    public Image[] boomImages;
    public Image uiImage;
    public Image buttonImage;
    public Image fontImage;
    public long startTime;
    public long endTime;
    public boolean loaded;
    /**
     * Holds the Enemy2 objects added by spawnEnemies; collectVisible copies the ones whose time
     * has come into visibleBullets.
     */
    public Vector enemyPool;
    /**
     * Holds Enemy objects from loadEnemies and addEnemy; collectVisible reports the stage cleared
     * only when none of them is alive.
     */
    public Vector enemies;
    /**
     * The four pools are free lists. Taking an object removes index 0, and recycling appends at
     * the end, so objects are reused in first-in, first-out order. An empty pool gives null from
     * the poll methods and makes the fire methods do nothing.
     */
    public Vector particlePool;
    public Vector bulletPool;
    public Vector missilePool;
    public Vector laserPool;
    /**
     * Rebuilt on every collectVisible call; despite the element type it holds, it contains Enemy2
     * objects from enemyPool.
     */
    public Vector visibleBullets;
    /**
     * Rebuilt on every collectVisible call with the living Enemy objects whose spawnTime has come;
     * updateEnemies moves these.
     */
    public Vector visibleEnemies;
    public Vector activeFx;
    public Vector activeParticles;
    public Vector activeMissiles;
    public Vector activeLasers;
    /**
     * Passed as the second int of every saveStage call made from this class.
     */
    public int maxLevel;
    public Menu menu;
    public SpriteSet spriteZhuji;
    public SpriteSet spriteBullet;
    public SpriteSet spriteLiu;
    public SpriteSet spriteBomb;
    public SpriteSet spriteXiaoguo;
    public SpriteSet spriteBoss;
    public SpriteSet[] spritePlanes;
    public long lastSpawnTime;
    public int shake;
    public int pauseFrames;
    public static final int[][] rectTable = new int[][]{ // x, y, width, height
        {5, 60, 118, 30},
        {5, 95, 118, 30}
    };
    public Font font;

    static {
        byte[][] formations = new byte[][]{
            {35, 0, 58, 16},
            {35, 17, 58, 16},
            {0, 34, 58, 16},
            {59, 34, 15, 16, 74, 34, 16, 16, 0, 51, 16, 16},
            {0, 102, 15, 16, 15, 102, 15, 16},
        };
    }

    /**
     * Builds the pools before anything else, and sets game before loadMap so that the rectangle
     * tables are ready. It loads the images, then writes the save record and reads it back.
     * currentStage is still 0 at this point, so saveStage keeps the stored best value unless
     * GameScreen.newGame resets it to 1.
     */
    public AirStrikeStage(AirStrike3 AirStrike) {
        this.bgImages = new Image[4];
        this.textStyle = new TextStyle(Font.getDefaultFont().getHeight(), 0);
        this.level = 1;
        this.flagE = true;
        this.stageInfo = new int[2];
        this.scrollLimit = 1500;
        this.portraitImages = new Image[2];
        this.random = new Random();
        // Fallback row: its trace indexes 7 and 1 select enemyTraceData[6][0], which stays null
        // until a trace file has been read.
        this.enemyPosData = new int[][]{{30, 0, 0, 7, 1, 10, 10, 7}};
        int[] unusedTable = new int[]{3, 20, 8, 6, 1, 1, 0, 4, 10, 24, 2, 2, 1, 0, 4, 10, 0, 0, 3, 1, 0, 4};
        this.enemyTraceData = new int[8][10][];
        this.bulletData = new int[20][20][];
        this.flagH = true;
        this.flagI = true;
        this.flagJ = true;
        this.flagK = true;
        this.lastIndex = -1;
        this.phase = 0;
        this.spawnCount = 3;
        this.splashImages = new Image[4];
        this.titleImages = new Image[2];
        this.labelImages = new Image[1];
        this.boomImages = new Image[2];
        new Vector();
        new Vector();
        this.maxLevel = 3;
        this.spritePlanes = new SpriteSet[6];
        new Vector();
        new Vector();
        this.pauseFrames = 0;
        this.game = AirStrike;
        this.stageMap = this.loadMap(0);
        this.bossMap = this.loadMap(3);
        this.enemyPool = new Vector();
        this.enemies = new Vector();
        // Construction-time pool sizes are 100 particles, 200 bullets, 100 missiles and 100
        // lasers; loadBackground later replaces these pools with smaller ones.
        this.particlePool = new Vector(100);
        for (int i = 0; i < 100; i++) {
            this.particlePool.addElement(new Particle());
        }
        this.bulletPool = new Vector(200);
        for (int i = 0; i < 200; i++) {
            this.bulletPool.addElement(new Particle());
        }
        this.missilePool = new Vector(100);
        for (int i = 0; i < 100; i++) {
            this.missilePool.addElement(new Missile());
        }
        this.laserPool = new Vector(100);
        for (int i = 0; i < 100; i++) {
            this.laserPool.addElement(new Explosion());
        }
        this.visibleBullets = new Vector();
        this.visibleEnemies = new Vector();
        this.activeParticles = new Vector();
        this.activeFx = new Vector();
        this.activeMissiles = new Vector();
        this.activeLasers = new Vector();

        this.font = Font.getFont(0, 0, 8);
        // If any createImage throws, the rest of the block is skipped, so that image and every
        // image after it stays null.
        try {
            this.splashImages[0] = Image.createImage("/gts_60.png");
            this.titleImages[0] = Image.createImage("/biaoti.png");
            this.labelImages[0] = Image.createImage("/ziti2.png");
            this.boomImages[0] = Image.createImage("/boom1.png");
            this.uiImage = Image.createImage("/ui1.png");
            Image.createImage("/zimu.png");
            this.buttonImage = Image.createImage("/jizhong.png");
            this.fontImage = Image.createImage("/ziti.png");
            this.portraitImages[0] = Image.createImage("/sir.png");
            this.portraitImages[1] = Image.createImage("/girl.png");
            this.iconImage = Image.createImage("/icon_60.png");
            this.moreButtonImage = Image.createImage("/gengduo.png");
        }
        catch (Exception exception) {
        }
        this.flagH = true;
        this.flagI = true;
        this.menu = new Menu();
        this.loaded = true;
        this.stageScore = 0;
        this.stageLives = 0;
        // The record is written before it is read back below, so the store exists and holds the
        // current best value when the unlock checks run.
        this.saveStage(this.currentStage, this.maxLevel);
        int[] arrn = this.loadStage();
        // Both checks run in order, so a larger saved value overrides a smaller one. For example,
        // a saved 5 unlocks 11, and a saved 12 passes both checks and ends at 21.
        if (arrn[0] >= 2) {
            GameScreen.unlockedStage = 11;
        }
        if (arrn[0] >= 11) {
            GameScreen.unlockedStage = 21;
        }
    }

    /**
     * Prepares level levelId and resets per-stage state; it runs after the constructor, because it
     * clears pools and lists the constructor creates.
     */
    public final void loadBackground(int levelId) {
        // Clamps the selected stage: 2 falls back to 1 unless unlockedStage is 11 or 21, and 11
        // falls back to 10 unless unlockedStage is 21.
        if (GameScreen.stageId == 2 && GameScreen.unlockedStage != 11 && GameScreen.unlockedStage != 21) {
            GameScreen.stageId = 1;
        }
        if (GameScreen.stageId == 11 && GameScreen.unlockedStage != 21) {
            GameScreen.stageId = 10;
        }
        try {
            this.bgImages[0] = null;
            this.bgImages[1] = null;
            // An id with no case, such as 6 or any value above 21, leaves both background slots
            // null. A failed load leaves the slot null and skips the rest of its case, but the
            // method still carries on.
            switch (levelId) {
                case 1: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    break;
                }
                case 2: {
                    this.bgImages[0] = Image.createImage("/snow1.png");
                    break;
                }
                case 3: {
                    this.bgImages[0] = Image.createImage("/moon.png");
                    break;
                }
                case 4: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    break;
                }
                case 5: {
                    this.bgImages[0] = Image.createImage("/snow1.png");
                    break;
                }
                case 7: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    this.bgImages[1] = Image.createImage("/moon.png");
                    break;
                }
                case 8: {
                    this.bgImages[0] = Image.createImage("/snow1.png");
                    break;
                }
                case 9: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    break;
                }
                case 10: {
                    this.bgImages[0] = Image.createImage("/snow3.png");
                    this.bgImages[1] = Image.createImage("/snow1.png");
                    break;
                }
                case 11: {
                    this.bgImages[0] = Image.createImage("/snow3.png");
                    this.bgImages[1] = Image.createImage("/snow1.png");
                    break;
                }
                case 12: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    this.bgImages[1] = Image.createImage("/moon.png");
                    break;
                }
                case 13: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    break;
                }
                case 14: {
                    this.bgImages[0] = Image.createImage("/snow1.png");
                    break;
                }
                case 15: {
                    this.bgImages[0] = Image.createImage("/moon.png");
                    break;
                }
                case 16: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    this.bgImages[1] = Image.createImage("/moon.png");
                    break;
                }
                case 17: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    this.bgImages[1] = Image.createImage("/moon.png");
                    break;
                }
                case 18: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    break;
                }
                case 19: {
                    this.bgImages[0] = Image.createImage("/snow1.png");
                    break;
                }
                case 20: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    this.bgImages[1] = Image.createImage("/moon.png");
                    break;
                }
                case 21: {
                    this.bgImages[0] = Image.createImage("/night.png");
                    break;
                }
            }
        }
        catch (Exception exception) {
        }
        // enemyPool and enemies are emptied but kept, so the spawnEnemies and loadEnemies calls
        // below fill empty lists. The four free lists are replaced with new vectors of 30, 150, 30
        // and 30 fresh objects. Objects still held in the active lists are dropped, not returned
        // to the pools.
        this.particlePool.removeAllElements();
        this.bulletPool.removeAllElements();
        this.missilePool.removeAllElements();
        this.laserPool.removeAllElements();
        this.enemyPool.removeAllElements();
        this.enemies.removeAllElements();
        this.particlePool = new Vector(30);
        for (int i = 0; i < 30; i++) {
            this.particlePool.addElement(new Particle());
        }
        this.bulletPool = new Vector(150);
        for (int i = 0; i < 150; i++) {
            this.bulletPool.addElement(new Particle());
        }
        this.missilePool = new Vector(30);
        for (int i = 0; i < 30; i++) {
            this.missilePool.addElement(new Missile());
        }
        this.laserPool = new Vector(30);
        for (int i = 0; i < 30; i++) {
            this.laserPool.addElement(new Explosion());
        }
        this.activeFx.removeAllElements();
        this.activeParticles.removeAllElements();
        this.visibleEnemies.removeAllElements();
        this.activeMissiles.removeAllElements();
        this.activeLasers.removeAllElements();
        // File names include the level id; level 4, for example, reads /enemyTrace4.bin,
        // /bullet4.bin and /enemyPos4.bin. If any read throws, the remaining steps in this block
        // are skipped, including loadResources, and enemyPosData keeps its previous rows.
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/enemyTrace").append(levelId).append(".bin").toString()));
            this.readEnemyTraces(dataInputStream);
            dataInputStream.close();
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/bullet").append(levelId).append(".bin").toString()));
            this.readBullets(dataInputStream);
            dataInputStream.close();
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/enemyPos").append(levelId).append(".bin").toString()));
            this.enemyPosData = this.readEnemyPos(dataInputStream);
            // beginLoading must come before loadResources, because loadResources finishes by
            // calling SoundPlayer.endLoading.
            SoundPlayer.beginLoading();
            this.loadResources();
            dataInputStream.close();
        }
        catch (Exception exception) {
        }
        // Starts the scroll 208 units below scrollLimit, giving 1292 with the default limit.
        this.scrollPos = this.scrollLimit - 208;
        this.tick = 0;
        // Must follow readEnemyTraces, because loadEnemies looks up each enemy's trace in
        // enemyTraceData.
        this.loadEnemies(this.enemyPosData);
        this.spawnEnemies();
        started = true;
        this.menu.init(60, 165, 20, 20, 0, this);
        this.currentStage = GameScreen.stageId;
        this.shake = 0;
        this.flagS = true;
        this.flagT = false;
        this.flagU = false;
        this.flagV = false;
        // Runs after currentStage is set, so the stored best value rises to this stage id when the
        // id is higher.
        this.saveStage(this.currentStage, this.maxLevel);
    }

    /**
     * The number and spacing of Enemy2 objects depend on GameScreen.stageId mod 3. Math.abs of
     * nextInt() % k gives a value from 0 to k-1. A negative stageId gives a negative remainder,
     * matches no branch, and adds nothing.
     */
    public final void spawnEnemies() {
        if (GameScreen.stageId % 3 == 0) {
            // Remainder 0 adds 25 objects with x = 10n for n from 0 to 18, so x runs from 0 to
            // 180, and the third init argument steps by 7, giving 0, 7, 14 and so on up to 168.
            for (int i = 0; i < 25; ++i) {
                int n = Math.abs(this.random.nextInt() % 19);
                Enemy2 Enemy2Unknown = new Enemy2();
                Enemy2Unknown.init(10 * n, 0, i * 7, 1, 1, 2, this);
                this.enemyPool.addElement(Enemy2Unknown);
            }
            return;
        }
        if (GameScreen.stageId % 3 == 1) {
            int n;
            // Remainder 1 adds 20 objects with x = 5(n+4) for n from 0 to 19, so x runs from 20 to
            // 115, with the third argument stepping by 4.
            for (int i = 0; i < 20; ++i) {
                n = Math.abs(this.random.nextInt() % 20);
                Enemy2 Enemy2Unknown = new Enemy2();
                Enemy2Unknown.init(5 * (n + 4), 0, i * 4, 1, 1, 3, this);
                this.enemyPool.addElement(Enemy2Unknown);
            }
            return;
        }
        if (GameScreen.stageId % 3 == 2) {
            int n;
            // Remainder 2 adds 15 objects with x = 10(n+4) for n from 0 to 9, so x runs from 40 to
            // 130, with the third argument stepping by 17.
            for (int i = 0; i < 15; ++i) {
                n = Math.abs(this.random.nextInt() % 10);
                Enemy2 Enemy2Unknown = new Enemy2();
                Enemy2Unknown.init(10 * (n + 4), 0, i * 17, 1, 1, 1, this);
                this.enemyPool.addElement(Enemy2Unknown);
            }

        }
    }

    /**
     * Creates one Enemy per row of enemyData. Positions are scaled from the 176 by 208 space to
     * 128 by 160 with truncating integer division, so x 88 becomes 64 and y 104 becomes 80.
     */
    public final void loadEnemies(int[][] enemyData) {
        Enemy monster = null;
        for (int i = 0; i < enemyData.length; i++) {
            monster = new Enemy();
            // The trace indexes in the file are 1-based. A 0 or out-of-range value throws
            // ArrayIndexOutOfBoundsException, which this method does not catch.
            int[] trace = this.enemyTraceData[enemyData[i][3] - 1][enemyData[i][4] - 1];
            monster.init(enemyData[i][1] * 128 / 176, enemyData[i][2] * 160 / 208, enemyData[i][0], trace, enemyData[i][5], enemyData[i][6], enemyData[i][7], this);
            this.enemies.addElement(monster);
        }
    }

    /**
     * Queues the stage images through SoundPlayer.loadImage, loads the sprite sets, and then calls
     * endLoading, so the caller must call beginLoading first.
     */
    public final void loadResources() {
        SoundPlayer.loadImage("/zhuji.png");
        SoundPlayer.loadImage("/zhujiz.png");
        SoundPlayer.loadImage("/zhujj.png");
        SoundPlayer.loadImage("/zhujjz.png");
        SoundPlayer.loadImage("/diji_1.png");
        SoundPlayer.loadImage("/diji_1z.png");
        SoundPlayer.loadImage("/zong.png");
        SoundPlayer.loadImage("/zong_h.png");
        SoundPlayer.loadImage("/zong_hv.png");
        SoundPlayer.loadImage("/zong_v.png");
        SoundPlayer.loadImage("/boom1.png");
        SoundPlayer.loadImage("/boom2.png");
        SoundPlayer.loadImage("/boom2z.png");
        SoundPlayer.loadImage("/xiaoguo.png");
        SoundPlayer.loadImage("/xiaoguoz.png");
        SoundPlayer.loadImage("/1.png");
        SoundPlayer.loadImage("/1_h.png");
        SoundPlayer.loadImage("/jizhong_1.png");
        SoundPlayer.loadImage("/jizhong_1_h.png");
        this.spriteZhuji = SoundPlayer.loadSprite("/zhuji.sfb");
        this.spriteBullet = SoundPlayer.loadSprite("/zidan1.sfb");
        this.spriteLiu = SoundPlayer.loadSprite("/liu.sfb");
        this.spriteBomb = SoundPlayer.loadSprite("/bomb2.sfb");
        this.spriteXiaoguo = SoundPlayer.loadSprite("/xiaoguo.sfb");
        this.spriteBoss = SoundPlayer.loadSprite("/BOSS_all.sfb");
        // Builds the names "/feiji _1.sfb" through "/feiji _6.sfb", one for each of the six
        // spritePlanes slots; the space is part of each resource name.
        for (int i = 0; i < 6; ++i) {
            this.spritePlanes[i] = SoundPlayer.loadSprite(new StringBuffer("/feiji _").append(i + 1).append(".sfb").toString());
        }
        SoundPlayer.endLoading();
    }

    /**
     * Layout: a 16-bit little-endian row count from readInt16, then per row three 16-bit values
     * and five signed bytes, 11 bytes in all. A count of 0 gives an empty array, and a negative
     * count throws NegativeArraySizeException.
     */
    public final int[][] readEnemyPos(DataInputStream dataInputStream) throws IOException {
        int[][] positionData = null;
        int count = this.readInt16(dataInputStream);
        positionData = new int[count][8];
        for (int i = 0; i < positionData.length; i++) {
            for (int j = 0; j < positionData[0].length; j++) {
                if (j <= 2) {
                    positionData[i][j] = this.readInt16(dataInputStream);
                    continue;
                }
                positionData[i][j] = dataInputStream.readByte();
            }
        }
        return positionData;
    }

    /**
     * Layout: a type count byte, then for each type a record count byte followed by that many
     * records. Counts are signed bytes, so a stored value above 127 reads as negative and the
     * array allocation throws.
     */
    public final void readBullets(DataInputStream dataInputStream) throws IOException {
        byte typeCount = dataInputStream.readByte();
        this.bulletData = new int[typeCount][][];
        for (byte type = 0; type < typeCount; type++) {
            byte bulletCount = dataInputStream.readByte();
            this.bulletData[type] = new int[bulletCount][];
            for (byte k = 0; k < bulletCount; k++) {
                this.bulletData[type][k] = this.readBulletRecord(dataInputStream);
            }
        }
    }

    /**
     * Reads eight header bytes; the second one, subType, gives the number of byte pairs that
     * follow. With subType 3, for example, the result has 14 ints, with the pairs at indexes 8 to
     * 13. A negative subType makes the allocation throw.
     */
    public final int[] readBulletRecord(DataInputStream dataInputStream) throws IOException {
        int[] intArr = null;
        byte type = dataInputStream.readByte();
        byte subType = dataInputStream.readByte();
        byte control1 = dataInputStream.readByte();
        byte control2 = dataInputStream.readByte();
        byte control3 = dataInputStream.readByte();
        byte control4 = dataInputStream.readByte();
        byte control5 = dataInputStream.readByte();
        byte control6 = dataInputStream.readByte();
        intArr = new int[8 + (2 * subType)];
        intArr[0] = type;
        intArr[1] = subType;
        intArr[2] = control1;
        intArr[3] = control2;
        intArr[4] = control3;
        intArr[5] = control4;
        intArr[6] = control5;
        intArr[7] = control6;
        for (int i = 0; i < subType; i++) {
            intArr[8 + (2 * i)] = dataInputStream.readByte();
            intArr[9 + (2 * i)] = dataInputStream.readByte();
        }
        return intArr;
    }

    /**
     * Uses the same nested layout as readBullets: a type count, then per type a trace count
     * followed by the traces themselves.
     */
    public final void readEnemyTraces(DataInputStream dataInputStream) throws IOException {
        byte typeCount = dataInputStream.readByte();
        this.enemyTraceData = new int[typeCount][][];
        for (byte type = 0; type < typeCount; type++) {
            byte traceCount = dataInputStream.readByte();
            this.enemyTraceData[type] = new int[traceCount][];
            for (byte j = 0; j < traceCount; j++) {
                this.enemyTraceData[type][j] = this.readTrace(dataInputStream);
            }
        }
    }

    /**
     * The first byte gives the point count; each point then takes 7 bytes, stored at indexes 1+7i
     * through 7+7i. Two points, for example, give an array of 15 ints, with the count at index 0.
     */
    public final int[] readTrace(DataInputStream dataInputStream) throws IOException {
        int[] trace = null;
        byte pointCount = dataInputStream.readByte();
        trace = new int[1 + (7 * pointCount)];
        trace[0] = pointCount;
        for (int i = 0; i < pointCount; i++) {
            trace[1 + (7 * i)] = dataInputStream.readByte();
            trace[2 + (7 * i)] = dataInputStream.readByte();
            trace[3 + (7 * i)] = dataInputStream.readByte();
            trace[4 + (7 * i)] = dataInputStream.readByte();
            trace[5 + (7 * i)] = dataInputStream.readByte();
            trace[6 + (7 * i)] = dataInputStream.readByte();
            trace[7 + (7 * i)] = dataInputStream.readByte();
        }
        return trace;
    }

    /**
     * Rebuilds both visible lists for the current tick and reports whether the stage is cleared.
     */
    public final boolean collectVisible() {
        boolean cleared = true; // True means no living enemies are left
        this.visibleBullets.removeAllElements();
        this.visibleEnemies.removeAllElements();
        Enemy2 Enemy2Unknown;
        for (int i = 0; i < this.enemyPool.size(); i++) {
            Enemy2Unknown = (Enemy2) this.enemyPool.elementAt(i);
            // appearTime is per object, but Enemy2.visible is read through the class, so that one
            // flag decides for every Enemy2 at once. The non-short-circuit & evaluates both sides.
            if (Enemy2Unknown.appearTime <= this.tick & Enemy2.visible) {
                this.visibleBullets.addElement(Enemy2Unknown);
            }
        }
        Enemy enemy = null;
        for (int i = 0; i < this.enemies.size(); i++) {
            enemy = (Enemy) this.enemies.elementAt(i);
            // A living enemy whose spawnTime is still ahead is not listed, yet it still keeps the
            // stage from counting as cleared.
            if (enemy.alive) {
                cleared = false; // Not cleared yet
                if (enemy.spawnTime <= this.tick) {
                    this.visibleEnemies.addElement(enemy);
                }
            }
        }
        return cleared;
    }

    /**
     * Moves each listed enemy 15 units toward smaller y on every call, so collectVisible should
     * run first to refresh the list, then clears the done flag on every active particle.
     */
    public final void updateEnemies() {
        for (int i = this.visibleEnemies.size() - 1; i >= 0; i--) {
            ((Enemy) this.visibleEnemies.elementAt(i)).y -= 15;
        }
        for (int i = this.activeParticles.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) this.activeParticles.elementAt(i);
            particle.done = false;
        }
    }

    /**
     * Removes and returns the head of the particle pool, or null when the pool is empty, so
     * callers must check the result before using it.
     */
    public final Particle pollParticle() {
        Particle particle = null;
        if (this.particlePool.size() > 0) {
            particle = (Particle) this.particlePool.elementAt(0);
            this.particlePool.removeElementAt(0);
        }
        return particle;
    }

    /**
     * Works like pollParticle, but on the bullet pool; bullets are also Particle objects.
     */
    public final Particle pollBullet() {
        Particle particle = null;
        if (this.bulletPool.size() > 0) {
            particle = (Particle) this.bulletPool.elementAt(0);
            this.bulletPool.removeElementAt(0);
        }
        return particle;
    }

    /**
     * Appends to the pool without checking for duplicates, so a particle recycled twice can later
     * be handed out twice. A null argument is ignored.
     */
    public final void recycleParticle(Particle particle) {
        if (particle != null) {
            this.particlePool.addElement(particle);
        }
    }

    /**
     * Returns a bullet to the tail of the bullet pool; a null argument is ignored.
     */
    public final void recycleBullet(Particle particle) {
        if (particle != null) {
            this.bulletPool.addElement(particle);
        }
    }

    /**
     * An enemy added here is counted by the next collectVisible call, both for the clear check and
     * for visibility.
     */
    public final void addEnemy(Enemy enemy) {
        if (enemy != null) {
            this.enemies.addElement(enemy);
        }
    }

    /**
     * Returns a missile to the tail of its pool, in the same way the other recycle methods do.
     */
    public final void recycleMissile(Missile missile) {
        if (missile != null) {
            this.missilePool.addElement(missile);
        }
    }

    public final void recycleLaser(Explosion laser) {
        if (laser != null) {
            this.laserPool.addElement(laser);
        }
    }

    /**
     * The missile is launched with this stage before it joins activeMissiles. When the pool is
     * empty, the shot is skipped without any signal.
     */
    public final void fireMissile(int x, int y, int count) {
        if (this.missilePool.size() > 0) {
            Missile missile = (Missile) this.missilePool.elementAt(0);
            this.missilePool.removeElementAt(0);
            missile.launch(x, y, count, this);
            this.activeMissiles.addElement(missile);
        }
    }

    /**
     * Does nothing when the laser pool is empty.
     */
    public final void fireLaser(int x, int y, int count) {
        if (this.laserPool.size() > 0) {
            Explosion laser = (Explosion) this.laserPool.elementAt(0);
            this.laserPool.removeElementAt(0);
            // angle indexes the 32-step tables. Multiples of 8 are where sine or cosine is 0 or
            // ±1024. Of these, 8, 16 and 24 become 7, 15 and 23, and 0 becomes -1, which the range
            // check keeps from reaching start: that laser goes back to the pool.
            int angle = Math.abs(this.random.nextInt() % 32);
            if (angle % 8 == 0) {
                angle--;
            }
            if (angle < 0 || angle > 31) {
                this.recycleLaser(laser);
                return;
            }
            // At this point angle lies between 1 and 31 and is never a multiple of 8.
            laser.start(x, y, angle, count, this);
            this.activeLasers.addElement(laser);
        }
    }

    /**
     * Writes two ints, bestScore and data. For example, with a stored best of 4, stageId 7 writes
     * 7 and stageId 2 keeps 4. On a new game, the flag is cleared and 1 is written whatever
     * stageId is.
     */
    public final void saveStage(int stageId, int data) {
        if (GameScreen.newGame) {
            GameScreen.newGame = false;
            this.bestScore = 1;
        } else {
            this.stageInfo = this.loadStage();
            this.bestScore = this.stageInfo[0];
            this.bestScore = this.bestScore > stageId ? this.bestScore : stageId;
        }
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        try {
            this.recordStore = RecordStore.openRecordStore("stage", true);
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(this.bestScore);
            dataOut.writeInt(data);
            byte[] data2 = byteOut.toByteArray();
            // A new record is added while the store holds zero or one record; after that, record 1
            // is overwritten. Because loadStage reads record 1 only once at least two records
            // exist, the first two saves both add records.
            if (this.recordStore.getNumRecords() <= 1) {
                this.recordStore.addRecord(data2, 0, data2.length);
            } else {
                this.recordStore.setRecord(1, data2, 0, data2.length);
            }
            this.recordStore.closeRecordStore();
            byteOut.close();
            dataOut.close();
        } catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
                try {
                    byteOut.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
                try {
                    dataOut.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            } catch (RecordStoreNotOpenException exc) {
                exc.printStackTrace();
            } catch (RecordStoreException exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns {1, 0} while the store holds fewer than two records. On an exception, the array
     * keeps whatever was filled before the failure, {0, 0} if nothing was read.
     */
    public final int[] loadStage() {
        int[] stageInfo = new int[2];
        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;
        try {
            this.recordStore = RecordStore.openRecordStore("stage", true);
            if (this.recordStore.getNumRecords() <= 1) {
                stageInfo[0] = 1;
                stageInfo[1] = 0;
                this.recordStore.closeRecordStore();
            } else {
                byteIn = new ByteArrayInputStream(this.recordStore.getRecord(1));
                dataIn = new DataInputStream(byteIn);
                stageInfo[0] = dataIn.readInt();
                stageInfo[1] = dataIn.readInt();
                // A stored second value of 0, or any record whose first value is 1, reads back
                // with 3 as its second value. For example, {1, 5} becomes {1, 3}, {4, 0} becomes
                // {4, 3}, and {4, 2} stays {4, 2}.
                if (stageInfo[0] == 1) {
                    stageInfo[1] = 3;
                }
                if (stageInfo[1] == 0) {
                    stageInfo[1] = 3;
                }
                this.recordStore.closeRecordStore();
                byteIn.close();
                dataIn.close();
            }
        } catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
                try {
                    byteIn.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
                try {
                    dataIn.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            } catch (RecordStoreNotOpenException exc) {
                exc.printStackTrace();
            } catch (RecordStoreException exc) {
                exc.printStackTrace();
            }
        }
        return stageInfo;
    }

    // little-endian 16-bit value; 0xFF00 and above are taken as negative
    public final int readInt16(DataInputStream dataIn) throws IOException {
        // The low byte is masked to 0 to 255, and the signed high byte is shifted and masked to
        // bits 8 to 15. Bytes 0x34 and 0x12 give 4660, and bytes 0x00 and 0xFF give 65280, which
        // becomes -256. Values from 0x8000 to 0xFEFF stay positive; bytes 0x00 and 0x80, for
        // example, give 32768.
        int num = (dataIn.readByte() & 255) | ((dataIn.readByte() << 8) & 65280);
        if (num >= 65280) {
            num -= 65536;
        }
        return num;
    }

    /**
     * Reads "/<id>.sid": a signed count byte, then for each rectangle one skipped byte and four
     * little-endian shorts. Any failure prints a message and returns null, or an array whose later
     * rows are zero if the failure comes after allocation.
     */
    private short[][] loadMap(int id) {
        short[][] result = null;
        try {
            // The resource path starts with a slash, so it is looked up from the classpath root no
            // matter which class is used to load it.
            DataInputStream dataIn = new DataInputStream("a".getClass().getResourceAsStream(new StringBuffer("/").append(new Integer(id).toString()).append(".sid").toString()));
            result = new short[dataIn.readByte()][4];
            for (int i = 0; i < result.length; i++) {
                dataIn.readByte();
                for (int j = 0; j < 4; j++) {
                    result[i][j] = readLittleShort(dataIn);
                }
            }
            dataIn.close();
        } catch (Exception e) {
            System.out.println("create rectangle error.");
        }
        return result;
    }

    /**
     * read() returns -1 at end of stream, which makes the OR negative and throws EOFException. The
     * cast keeps the full signed 16-bit range: bytes 0x10 and 0x00 give 16, and bytes 0xFF and
     * 0xFF give -1.
     */
    public static final short readLittleShort(DataInputStream dataIn) throws IOException {
        int ch1 = dataIn.read();
        int ch2 = dataIn.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        return (short) ((ch2 << 8) + (ch1 << 0));
    }

}
