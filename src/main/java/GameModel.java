/*
 * Holds the shooter's shared state and resources: images, object pools, per-stage data tables and
 * the saved progress record. The constructor fills the pools, loads images and two box tables,
 * then saves and reloads progress to set GameScreen.maxLevelTier. loadStage prepares a stage: it
 * rebuilds the pools, reads the trace, bullet and enemy-position files in that order, loads sprite
 * sheets and spawns enemies and rain. During play, collectVisible picks the rain and enemies whose
 * scroll position has been reached, while the take, return and spawn methods move pooled objects
 * between free and active vectors. Progress lives in the record store "stage" as two ints.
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
 * 游戏模型类 - 管理游戏核心逻辑和数据
 * 包含游戏状态、资源加载、精灵管理等
 */
public final class GameModel {

    // ======================== 图像资源 ========================
    // 背景图像数组
    public Image[] backgrounds = new Image[4];

    // ======================== 游戏状态字段 ========================
    public TextStyle textStyle = new TextStyle(Font.getDefaultFont().getHeight(), 0);
    public int mode = 1;
    public boolean active = true;
    /**
     * Overwritten by saveRecord with loadRecord's result: [0] is the stored highest level and [1]
     * the second stored value.
     */
    public int[] savedData = new int[2];

    // ======================== 图像资源 ========================
    // 图标、背景屏底坐标、静态标志、更多按钮图标
    public Image icon;
    /**
     * loadStage derives scrollLimit from this: 1500 - 208 = 1292.
     */
    public int screenBottom = 1500;
    /**
     * Static, so every GameModel shares it; loadStage sets it to true near its end.
     */
    public static boolean started = false;
    public Image moreIcon;

    // ======================== 正弦余弦表 ========================
    // 正弦/余弦值预计算表（32个角度，放大1024倍）
    public static final int sinTable[] = new int[32];
    public static final int cosTable[] = new int[32];
    static {
        // Both tables repeat every 32 indices. sinTable peaks at 1024 at index 8, is 0 at 16 and
        // -1024 at 24, while cosTable starts at 1024 and reaches -1024 at 16. At each multiple of
        // 8 one of the two is 0, which is why spawnShot skips those indices.
        sinTable[0] = 0;
        sinTable[1] = 212; sinTable[2] = 416; sinTable[3] = 616; sinTable[4] = 724;
        sinTable[5] = 817; sinTable[6] = 935; sinTable[7] = 1002; sinTable[8] = 1024;
        sinTable[9] = 1002; sinTable[10] = 935; sinTable[11] = 817; sinTable[12] = 724;
        sinTable[13] = 616; sinTable[14] = 416; sinTable[15] = 212; sinTable[16] = 0;
        sinTable[17] = -212; sinTable[18] = -416; sinTable[19] = -616; sinTable[20] = -724;
        sinTable[21] = -817; sinTable[22] = -935; sinTable[23] = -1002; sinTable[24] = -1024;
        sinTable[25] = -1002; sinTable[26] = -935; sinTable[27] = -817; sinTable[28] = -724;
        sinTable[29] = -616; sinTable[30] = -416; sinTable[31] = -212;
        cosTable[0] = 1024;
        cosTable[1] = 1001; cosTable[2] = 935; cosTable[3] = 817; cosTable[4] = 724;
        cosTable[5] = 616; cosTable[6] = 416; cosTable[7] = 212; cosTable[8] = 0;
        cosTable[9] = -212; cosTable[10] = -416; cosTable[11] = -616; cosTable[12] = -724;
        cosTable[13] = -817; cosTable[14] = -935; cosTable[15] = -1001; cosTable[16] = -1024;
        cosTable[17] = -1001; cosTable[18] = -935; cosTable[19] = -817; cosTable[20] = -724;
        cosTable[21] = -616; cosTable[22] = -416; cosTable[23] = -212; cosTable[24] = 0;
        cosTable[25] = 212; cosTable[26] = 416; cosTable[27] = 616; cosTable[28] = 724;
        cosTable[29] = 817; cosTable[30] = 935; cosTable[31] = 1001;
    }

    // ======================== 精灵数据 ========================
    public short boxesA[][];       // /0.sid 中的矩形数据
    public short boxesB[][];       // /3.sid 中的矩形数据

    // ======================== 预计算表 ========================
    public static final byte weights[] = {1, 1, 31, 1, 1, 1, 1, 10};
    public static final byte positions[][] = {
        {62, 26}, {2, 57}, {12, 57}, {23, 57}, {35, 57},
        {47, 57}, {58, 57}, {70, 57}, {81, 57}, {51, 26}};
    /**
     * loadStage resets this to 0, and collectVisible compares it with each rain drop's cycle and
     * each enemy's appearScrollY.
     */
    public int scrollY;
    public int scrollLimit;            // 滚动上限
    public boolean hasStage;            // 关卡已加载
    public boolean levelOver;          // 关卡完成状态
    public boolean bossSpawned;        // Boss是否已生成
    public boolean alarm;
    public Vector listV;
    public Vector listW;
    public Vector listX;
    public Vector listY;
    /**
     * Shared by spawnRain for drop positions and spawnShot for start angles.
     */
    public Random random;
    public AirStrike3 airStrike;

    // ======================== 敌人配置 ========================
    public int enemyPos[][];       // 敌人位置配置数组
    public int traces[][][];       // 敌人轨迹数据
    public int bulletPatterns[][][]; // 子弹弹幕配置数组
    public int xOffset;
    public int yOffset;

    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;

    public int lastEvent;
    public int lastState;
    public int countM;
    public int countN;
    public int countO;

    // ======================== 游戏进度计数器 ========================
    public int lives;
    /**
     * Stays 0 until loadStage copies GameScreen.currentLevel into it, so the constructor's save
     * runs with 0.
     */
    public int levelIndex;              // 当前关卡索引
    /**
     * Holds the level value that saveRecord last wrote.
     */
    public int maxLevel;                   // 最高解锁关卡
    public int countS;

    // ======================== 存档 ========================
    public RecordStore store;

    // ======================== 图像资源 ========================
    public Image[] sideImages;
    public Image[] titleImages;          // 标题图像
    public Image[] textImages; // 文本资源
    public Image[] boomImages;          // 爆炸特效图像
    public Image uiImage;                  // UI图像
    public Image targetImage;              // 命中图像
    public Image textImage;                // 游戏内文本资源
    public Image[] characterImages;        // 角色图像
    public long ticksA;
    public long ticksB;
    /**
     * Set at the end of the constructor even when some images failed to load, because those
     * failures are swallowed.
     */
    public boolean initialized;            // 初始化完成标志
    public Vector rainSprites;        // 背景精灵列表
    public Vector enemies;           // 敌人列表
    /**
     * The four free pools start with 100, 200, 100 and 100 objects in the constructor; loadStage
     * replaces them with 30, 150, 30 and 30 new ones.
     */
    public Vector freePlayerBullets;       // 玩家子弹池
    public Vector freeEnemyBullets;       // 敌人子弹池
    public Vector freeEffects;       // 可用效果精灵池
    public Vector freeShots;         // 可用射击精灵池
    public Vector visibleRain;             // 已到达滚动位置的背景精灵
    public Vector activeEnemies;     // 已到达滚动位置的敌人
    /**
     * loadStage empties the in-flight lists and refills the free pools with new objects, so
     * nothing from an earlier stage carries over.
     */
    public Vector playerBullets;       // 飞行中的玩家子弹
    public Vector enemyBullets;       // 飞行中的敌人子弹
    public Vector activeEffects;       // 当前活跃效果精灵
    public Vector activeShots;       // 当前活跃射击精灵

    /**
     * Passed as the second int of every saveRecord call made here; starts at 3.
     */
    public int saveValue;
    public SoftKeys softKeys;

    // ======================== 精灵片 ========================
    public SpriteSheet   playerSheet;             // 玩家飞机精灵片
    public SpriteSheet   bulletSheet;             // 子弹精灵片
    public SpriteSheet   pickupSheet;
    public SpriteSheet   bombSheet;               // 爆炸特效精灵片
    public SpriteSheet   effectSheet;             // 效果精灵片
    public SpriteSheet   bossSheet;             // Boss精灵片
    public SpriteSheet[] enemySheets ;       // 敌人精灵片数组（不同类型）

    // ======================== 计时器 ========================
    public long timeMark;
    public int stageStep ;
    public int idleCount;

    public boolean loadingDone;
    public int counterA;
    public int counterB;

    // ======================== 预计算数据表 ========================
    public static final int[][] buttonRects = {
        {10, 50, 150, 40},
        {10, 160, 150, 40}
    };

    // ======================== 字体 ========================
    public Font smallFont;                 // 小字体（SMALL级别）

    // ======================== 玩家与得分 ========================
    public Player player = new Player();
    public long score;
    public int killCount;
    public boolean paused;                 // set by AirStrike3.pauseApp, cleared by startApp
    public GameScreen screen;
    // The cycle a restarted rain drop takes; collectVisible shows a drop once cycle <= scrollY,
    // so 0 keeps it showing.
    public int cycleLength = 0;

    /**
     * Builds the default tables, full pools and images, then writes the save record and reads it
     * back. traces and bulletPatterns start as arrays of null rows until loadStage reads real
     * data. enemyPos starts as one row that points at trace group 7, entry 1.
     */
    public GameModel(AirStrike3 as) {
    	random = new Random();
    	enemyPos = new int[][] {
    		{30, 0, 0, 7, 1, 10, 10, 7}
        };
    	traces = new int[8][10][];
        bulletPatterns = new int[20][20][];
        flagG = true;
        flagH = true;
        flagI = true;
        flagJ = true;
        lastEvent = -1;
        lastState = 0;
        lives = 3;
        sideImages = new Image[4];
        titleImages   = new Image[2];
        textImages = new Image[1];
        boomImages = new Image[2];
        characterImages = new Image[2];
        saveValue = 3;
        enemySheets = new SpriteSheet[6];
        idleCount = 0;
        counterA = 0;
        counterB = 0;
        airStrike = as;
        // If a read fails, the field is null, or partly filled if the failure came after the count
        // was read.
        boxesA = loadBoxes(0);
        boxesB = loadBoxes(3);
        rainSprites = new Vector();
        enemies = new Vector();

        // Each pool is filled up front, so the take methods hand out existing objects until the
        // pool runs dry.
        freePlayerBullets = new Vector(100);
        for(int i = 0; i < 100; i++)
            freePlayerBullets.addElement(new Actor());

        freeEnemyBullets = new Vector(200);
        for(int i = 0; i < 200; i++)
            freeEnemyBullets.addElement(new Actor());

        freeEffects = new Vector(100);
        for(int i = 0; i < 100; i++)
            freeEffects.addElement(new Effect());

        freeShots = new Vector(100);
        for(int i = 0; i < 100; i++)
            freeShots.addElement(new Shot());

        visibleRain = new Vector();
        activeEnemies = new Vector();
        enemyBullets= new Vector();
        playerBullets = new Vector();
        activeEffects   = new Vector();
        activeShots = new Vector();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // All image loads share one try block, so the first missing file stops the rest and leaves
        // those fields null, with no error reported.
        try {
            sideImages[0] = Image.createImage("/gts_60.png");
            titleImages[0] = Image.createImage("/biaoti.png");
            textImages[0] = Image.createImage("/ziti2.png");
            boomImages[0] = Image.createImage("/boom1.png");
            uiImage = Image.createImage("/ui1.png");
            Image.createImage("/zimu.png");
            targetImage = Image.createImage("/jizhong.png");
            textImage = Image.createImage("/ziti.png");
            characterImages[0] = Image.createImage("/sir.png");
            characterImages[1] = Image.createImage("/girl.png");
            icon = Image.createImage("/icon_60.png");
            moreIcon = Image.createImage("/gengduo.png");
        }
        catch(Exception exception) { }
        flagG = true;
        flagH = true;
        softKeys = new SoftKeys();
        initialized = true;
        xOffset = 0;
        yOffset = 0;

        // levelIndex is still 0 here. Unless GameScreen.resetProgress is set, this writes back the
        // stored level unchanged (the larger of it and 0) together with saveValue 3.
        saveRecord(levelIndex, saveValue);
		int record[];
		// Unlocks level tiers from the stored level: 2 to 10 gives maxLevelTier 11, and 11 or more
		// gives 21. For example, a stored 12 passes both checks and ends at 21. Below 2 the tier
		// is left as it was.
		if ( (record = loadRecord())[0] >= 2) {
			GameScreen.maxLevelTier = 11;
		}
		if (record[0] >= 11) {
			GameScreen.maxLevelTier = 21;
		}
    }

    /**
     * 加载关卡资源
     */
    public final void loadStage(int level) {
        // Clamps the chosen level to what the tier allows: level 2 falls back to 1 unless tier 11
        // or 21 is unlocked, and level 11 falls back to 10 unless tier 21 is. The level argument
        // itself is unchanged, so the resources below still use it.
        if (GameScreen.currentLevel == 2 && GameScreen.maxLevelTier != 11 && GameScreen.maxLevelTier != 21) {
			GameScreen.currentLevel = 1;
		}
		if (GameScreen.currentLevel == 11 && GameScreen.maxLevelTier != 21) {
			GameScreen.currentLevel = 10;
		}
        try {
            // Both slots are cleared first. A level with no case here, such as 6 or any level
            // above 21, gets no background, and one-image levels leave slot 1 null.
            backgrounds[0] = null;
            backgrounds[1] = null;
            switch (level) {
			case 2:
				backgrounds[0] = Image.createImage("/snow1.png");
				break;
			case 5:
			case 8:
				backgrounds[0] = Image.createImage("/snow1.png");
				break;
			case 3:
			case 15:
				backgrounds[0] = Image.createImage("/moon.png");
				break;
			case 1:
			case 4:
			case 9:
			case 13:
			case 18:
			case 21:
				backgrounds[0] = Image.createImage("/night.png");
				break;
			case 14:
			case 19:
				backgrounds[0] = Image.createImage("/snow1.png");
				break;
			case 12:
			case 16:
			case 17:
			case 20:
				backgrounds[0] = Image.createImage("/night.png");
				backgrounds[1] = Image.createImage("/moon.png");
				break;
			case 7:
				backgrounds[0] = Image.createImage("/night.png");
				backgrounds[1] = Image.createImage("/moon.png");
				break;
			case 10:
			case 11:
				backgrounds[0] = Image.createImage("/snow3.png");
				backgrounds[1] = Image.createImage("/snow1.png");
				break;
			}

        }
        catch(Exception exception) { }
        // The old pool vectors are emptied before being replaced, and enemies and rain are cleared
        // so spawnEnemies and spawnRain below start from empty lists.
        freePlayerBullets.removeAllElements();
        freeEnemyBullets.removeAllElements();
        freeEffects.removeAllElements();
        freeShots.removeAllElements();
        rainSprites.removeAllElements();
        enemies.removeAllElements();
        freePlayerBullets = new Vector(30);
        for(int i = 0; i < 30; i++)
            freePlayerBullets.addElement(new Actor());

        freeEnemyBullets = new Vector(150);
        for(int i = 0; i < 150; i++)
            freeEnemyBullets.addElement(new Actor());

        freeEffects = new Vector(30);
        for(int i = 0; i < 30; i++)
            freeEffects.addElement(new Effect());

        freeShots = new Vector(30);
        for(int i = 0; i < 30; i++)
            freeShots.addElement(new Shot());

        // Clearing the in-flight lists drops any bullets, effects and shots left from the previous
        // stage; they are not returned to the new pools.
        playerBullets.removeAllElements();
        enemyBullets.removeAllElements();
        activeEnemies.removeAllElements();
        activeEffects.removeAllElements();
        activeShots.removeAllElements();
        //Load data from file
        try
        {
            // Traces are read first because spawnEnemies indexes them by each enemy-position row.
            // Any failure ends the block, skipping the later files and the sprite loading, and
            // keeps whatever was read before it.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer("/enemyTrace").append(level).append(".bin").toString()));
            readTraces(dis);
            dis.close();
            dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer("/bullet").append(level).append(".bin").toString()));
            readBullets(dis);
            dis.close();
            dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer("/enemyPos").append(level).append(".bin").toString()));
            enemyPos = readEnemyPos(dis);
            ImageLoader.reset();
            loadSprites();
            dis.close();
        }
        catch(Exception exception) { }
        scrollLimit = screenBottom - 208;
        scrollY = 0;
        // Runs outside the try block. Each row's columns 3 and 4 must name an existing trace group
        // and entry, or this call throws.
        spawnEnemies(enemyPos);
        spawnRain();
        started = true;
        softKeys.configure(80, 215, 20, 20, 0, this);
        // levelIndex takes the clamped GameScreen.currentLevel, not the level argument, and that
        // value is what the save below records.
        levelIndex = GameScreen.currentLevel;
        stageStep = 0;
        hasStage = true;
        levelOver = false;         // 重置关卡完成标志
        bossSpawned = false;       // 重置Boss生成标志
        alarm = false;
        saveRecord(levelIndex, saveValue);
    }

    /**
     * 生成背景精灵
     */
    public final void spawnRain() {
    	// The rain layout depends on currentLevel % 3. Remainder 0 gives 25 drops at x 0..180 in
    	// steps of 10, remainder 1 gives 20 drops at x 20..115 in steps of 5, and remainder 2
    	// gives 15 drops at x 40..130 in steps of 10. A negative level gives a negative remainder
    	// and adds no rain.
    	if (GameScreen.currentLevel % 3 == 0) {
			for (int i = 0; i < 25; i++) {
				// nextInt() % 19 lies in -18..18, so Math.abs yields 0..18; the other branches
				// bound x the same way.
				final int x = Math.abs(random.nextInt() % 19);
				RainSprite sprite = new RainSprite();
				sprite.setup(x * 10, 0, i * 7, 1, 1, 2, this);
				rainSprites.addElement(sprite);
			}
		} else if (GameScreen.currentLevel % 3 == 1) {
			for (int i = 0; i < 20; i++) {
				final int x = Math.abs(random.nextInt() % 20);
				RainSprite sprite = new RainSprite();
				sprite.setup((x + 4) * 5, 0, i * 4, 1, 1, 3, this);
				rainSprites.addElement(sprite);
			}
		} else if (GameScreen.currentLevel % 3 == 2) {
			for (int i = 0; i < 15; i++) {
				final int x = Math.abs(random.nextInt() % 10);
				RainSprite sprite = new RainSprite();
				sprite.setup((x + 4) * 10, 0, i * 17, 1, 1, 1, this);
				rainSprites.addElement(sprite);
			}
		}
    }

    /**
     * 生成敌人对象
     */
    public final void spawnEnemies(int[][] positions) {
    	Enemy enemy = null;
		for (int i = 0; i < positions.length; i++) {
			// Columns 3 and 4 are 1-based indices into traces, so the row {30, 0, 0, 7, 1, 10, 10,
			// 7} uses traces[6][0]. Columns 1, 2 and 0 are passed first, in that order, then
			// columns 5 to 7.
			final int[] trace = traces[positions[i][3] - 1][positions[i][4] - 1];
			enemy = new Enemy();
			enemy.init(positions[i][1],
					positions[i][2], positions[i][0], trace, positions[i][5],
					positions[i][6], positions[i][7],this);
			// Appends to any enemies already listed; loadStage clears the list before calling
			// this.
			enemies.addElement(enemy);
		}
    }

    /**
     * 加载精灵图
     */
    public final void loadSprites() {
        // Every image is cached before any sheet is loaded, and ImageLoader.flush runs only after
        // the last sheet.
        ImageLoader.cacheImage("/zhuji.png");
        ImageLoader.cacheImage("/zhujiz.png");
        ImageLoader.cacheImage("/zhujj.png");
        ImageLoader.cacheImage("/zhujjz.png");
        ImageLoader.cacheImage("/diji_1.png");
        ImageLoader.cacheImage("/diji_1z.png");
        ImageLoader.cacheImage("/zong.png");
        ImageLoader.cacheImage("/zong_h.png");
        ImageLoader.cacheImage("/zong_hv.png");
        ImageLoader.cacheImage("/zong_v.png");
        ImageLoader.cacheImage("/boom1.png");
        ImageLoader.cacheImage("/boom2.png");
        ImageLoader.cacheImage("/boom2z.png");
        ImageLoader.cacheImage("/xiaoguo.png");
        ImageLoader.cacheImage("/xiaoguoz.png");
    	ImageLoader.cacheImage("/1.png");
    	ImageLoader.cacheImage("/1_h.png");
    	ImageLoader.cacheImage("/jizhong_1.png");
    	ImageLoader.cacheImage("/jizhong_1_h.png");
        playerSheet = ImageLoader.loadSheet("/zhuji.sfb");
        bulletSheet = ImageLoader.loadSheet("/zidan1.sfb");
        pickupSheet = ImageLoader.loadSheet("/liu.sfb");
        bombSheet = ImageLoader.loadSheet("/bomb2.sfb");
        effectSheet = ImageLoader.loadSheet("/xiaoguo.sfb");
        bossSheet = ImageLoader.loadSheet("/BOSS_all.sfb");
        for (int i = 0; i < 6; i++) {
			// The names run from "/feiji _1.sfb" to "/feiji _6.sfb", with the space kept, and fill
			// all six enemySheets slots.
			enemySheets[i] = ImageLoader.loadSheet("/feiji _" + (i + 1) + ".sfb");
		}
        ImageLoader.flush();
    }

    public final int[][] readEnemyPos(DataInputStream dis) throws IOException {
        // Each row holds 8 values: columns 0 to 2 as two-byte little-endian numbers and columns 3
        // to 7 as single signed bytes, so a row takes 11 bytes of the file.
        int count = readSignedShort(dis);
        int positions[][] = new int[count][8];
        for(int l = 0; l < positions.length; l++)
        {
            // positions[0].length is 8. With a count of 0 the outer loop never runs, so the [0]
            // access is never reached.
            for(int j2 = 0; j2 < positions[0].length; j2++)
                if(j2 <= 2)
                {
                    positions[l][j2] = readSignedShort(dis);
                } else
                {
                    positions[l][j2] = dis.readByte();
                }

        }

        return positions;
    }

    public final void readBullets(DataInputStream dis) throws IOException {
        // Both counts are single signed bytes, so a file holds at most 127 patterns of at most 127
        // entries each.
        int k = dis.readByte();
        bulletPatterns = new int[k][][];
        for (int i = 0; i < k; i++) {
			int m = dis.readByte();
			bulletPatterns[i] = new int[m][];
			for (int j = 0; j < m; j++) {
				bulletPatterns[i][j] = readBulletEntry(dis);
			}
		}
    }

    public final int[] readBulletEntry(DataInputStream dis)
        throws IOException
    {
        int i = dis.readByte();
        int j = dis.readByte();
        int header[] = new int[6];
        for(int l = 0; l < 6; l++)
        {
            header[l] = dis.readByte();
        }

        // 8个字节的头部，之后是 j 对坐标
        int entry[] = new int[2 * j + 8];
        // For j = 3 the layout is entry[0] = i, entry[1] = 3, entry[2..7] for the six header
        // bytes, then pairs at 8-9, 10-11 and 12-13, for 2 * 3 + 8 = 14 slots.
        entry[0] = i;
        entry[1] = j;
        for(int l = 0; l < 6; l++)
        {
            entry[2 + l] = header[l];
        }
        for(int k = 0; k < j; k++)
        {
            entry[8 + k * 2] = dis.readByte();
            entry[8 + k * 2 + 1] = dis.readByte();
        }

        return entry;
    }

    public final void readTraces(DataInputStream dis) throws IOException
    {
        // One signed byte gives the group count and another gives each group's entry count. The
        // new array replaces traces before any entry is read.
        int k = dis.readByte();
        traces = new int[k][][];
        for(int k1 = 0; k1 < k; k1++)
        {
            int l = dis.readByte();
            traces[k1] = new int[l][];
            for(int l1 = 0; l1 < l; l1++)
                traces[k1][l1] = readTraceEntry(dis);

        }

    }

    public final int[] readTraceEntry(DataInputStream dis)
        throws IOException
    {
        int i = dis.readByte();
        // 每段轨迹7个字节
        int trace[] = new int[7 * i + 1];
        // Segment n sits at 1 + 7n through 7 + 7n. With i = 2 the array has 15 slots, and the
        // second segment fills 8..14.
        trace[0] = i;
        for(int j = 0; j < i; j++)
        {
            trace[1 + j * 7] = dis.readByte();
            trace[1 + j * 7 + 1] = dis.readByte();
            trace[1 + j * 7 + 2] = dis.readByte();
            trace[1 + j * 7 + 3] = dis.readByte();
            trace[1 + j * 7 + 4] = dis.readByte();
            trace[1 + j * 7 + 5] = dis.readByte();
            trace[1 + j * 7 + 6] = dis.readByte();
        }

        return trace;
    }

    public final boolean collectVisible() {
    	boolean noneAlive = true;
        // Both output lists are rebuilt from scratch on every call, so objects that no longer
        // qualify drop out.
        visibleRain.removeAllElements();
        activeEnemies.removeAllElements();
        for(int i = 0; i < rainSprites.size(); i++)
        {
            RainSprite sprite = (RainSprite)rainSprites.elementAt(i);
            // RainSprite.enabled is static and hides every drop at once.
            if(sprite.cycle <= scrollY && RainSprite.enabled)
                visibleRain.addElement(sprite);
        }

        for(int j = 0; j < enemies.size(); j++)
        {
            Enemy enemy = (Enemy)enemies.elementAt(j);
            if(enemy.alive)
            {
                noneAlive = false;
                // An alive enemy joins activeEnemies once scrollY reaches its appearScrollY, but it
                // counts as alive even before that.
                if(enemy.appearScrollY <= scrollY)
                    activeEnemies.addElement(enemy);
            }
        }
        // True when no listed enemy is alive, and also for an empty list.
        return noneAlive;
    }

    /**
     * The bomb: reduces each active enemy's hitPoints by 10 and marks every enemy bullet inactive;
     * the bullets stay in enemyBullets here.
     */
    public final void detonateBomb() {
        // Only activeEnemies is touched, so enemies not yet reached by scrollY at the last
        // collectVisible keep their hitPoints. Nothing is removed here, and hitPoints can fall
        // below zero.
        for(int i = activeEnemies.size() - 1; i >= 0; i--)
        {
            Enemy enemy = (Enemy)activeEnemies.elementAt(i);
            enemy.hitPoints -= 10;
        }
        for(int j = enemyBullets.size() - 1; j >= 0; j--)
        {
            Actor actor = (Actor)enemyBullets.elementAt(j);
            actor.active = false;
        }
    }

    public final Actor takePlayerBullet() {
    	Actor actor = null;
        // Takes from the front of the pool and returns null when the pool is empty, so callers
        // must check the result.
        if(freePlayerBullets.size() > 0)
        {
            actor = (Actor)freePlayerBullets.elementAt(0);
            freePlayerBullets.removeElementAt(0);
        }
        return actor;
    }

    /**
     * Works like takePlayerBullet on the enemy pool, which holds 150 objects after loadStage.
     */
    public final Actor takeEnemyBullet() {
    	Actor actor = null;
        if(freeEnemyBullets.size() > 0)
        {
            actor = (Actor)freeEnemyBullets.elementAt(0);
            freeEnemyBullets.removeElementAt(0);
        }
        return actor;
    }

    public final void returnPlayerBullet(Actor actor) {
        // Appends to the end of the pool without checking whether the actor is already there, so
        // returning one twice lets two later takes hand out the same object; null is ignored.
        if(actor != null)
            freePlayerBullets.addElement(actor);
    }

    public final void returnEnemyBullet(Actor actor) {
        if(actor!= null)
            freeEnemyBullets.addElement(actor);
    }

    public final void addEnemy(Enemy enemy) {
        // The enemy joins activeEnemies at the next collectVisible once scrollY reaches its
        // appearScrollY.
        if(enemy!= null)
            enemies.addElement(enemy);
    }

    public final void returnEffect(Effect effect) {
        if(effect!= null)
            freeEffects.addElement(effect);
    }

    public final void returnShot(Shot shot) {
        if(shot!= null)
            freeShots.addElement(shot);
    }

    public final void spawnEffect(int x, int y, int type) {
        // When the effect pool is empty, the request is dropped silently.
        if(freeEffects.size() > 0)
        {
        	Effect effect = (Effect)freeEffects.elementAt(0);
        	freeEffects.removeElementAt(0);
            effect.init(x, y, type, this);
            activeEffects.addElement(effect);
        }
    }

    public final void spawnShot(int x, int y, int type) {
        if(freeShots.size() > 0)
        {
        	Shot shot = (Shot)freeShots.elementAt(0);
        	freeShots.removeElementAt(0);
        	int i = 0;
            // Math.abs of nextInt() % 32 gives 0..31, since the remainder keeps the dividend's
            // sign. The loop steps down past multiples of 8 (0, 8, 16, 24), where a sine or cosine
            // entry is 0, so a start of 16 ends at 15. A start of 0 ends at -1, which the range
            // check rejects, so no shot starts on that call and the shot goes back to the pool.
            for(i = Math.abs(random.nextInt() % 32); i % 8 == 0; i--);
            // Only the -1 from a start of 0 fails this check; every other result is in 1..31 and
            // is not a multiple of 8.
            if(i >= 0 && i <= 31)
            {
                shot.init(x, y, i, type, this);
                activeShots.addElement(shot);
            }
            else
                returnShot(shot);
        }
    }

    public final void saveRecord(int level,int k) {
        // When GameScreen.resetProgress is set, this call clears it and stores 1 as the highest
        // level, ignoring the saved value. Otherwise it keeps the larger of the saved level and the
        // level passed in, so the stored level never goes down.
        if(GameScreen.resetProgress)
        {
        	GameScreen.resetProgress= false;
        	maxLevel = 1;
        }
        else
        {
        	// loadRecord opens and closes the store itself before this method opens it again to
        	// write.
        	savedData = loadRecord();
        	maxLevel = savedData[0];
            maxLevel = maxLevel <= level ? level : maxLevel;
        }
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        try
        {
            byte data[] = null;
            store = RecordStore.openRecordStore("stage", true);
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            // The record is 8 bytes: maxLevel, then k, as big-endian ints, which is the order
            // loadRecord reads them back in.
            dataStream.writeInt(maxLevel);
            dataStream.writeInt(k);
            data = byteStream.toByteArray();
            // Record IDs start at 1. While the store holds 0 or 1 records, each save appends a new
            // record; once it holds two or more, only record 1 is overwritten, and loadRecord
            // reads record 1 only in that case as well.
            if(store.getNumRecords() <= 1)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            byteStream.close();
            dataStream.close();
        }
        catch(Exception e) {
            try
            {
            	store.closeRecordStore();
                try {
                    byteStream.close();
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                }
                try
                {
                    dataStream.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
            catch(RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            }
            catch(RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    /**
     * Opens and closes the "stage" store on each call and leaves the handle in the store field.
     */
    public final int[] loadRecord() {
    	int record[] = new int[2];
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;
        try
        {
        	store = RecordStore.openRecordStore("stage", true);
            // With fewer than two records it returns {1, 0} without reading anything.
            if(store.getNumRecords() <= 1)
            {
            	record[0] = 1;
            	record[1] = 0;
            	store.closeRecordStore();
            }
            else
            {
                byte data[] = store.getRecord(1);
                byteStream = new ByteArrayInputStream(data);
                dataStream = new DataInputStream(byteStream);
                record[0] = dataStream.readInt();
                record[1] = dataStream.readInt();
                // A stored level of 1 or a stored second value of 0 both turn the second value
                // into 3, so {1, 5} reads as {1, 3}.
                if(record[0] == 1)
                    record[1] = 3;
                if(record[1] == 0)
                    record[1] = 3;
                store.closeRecordStore();
                byteStream.close();
                dataStream.close();
            }
        }
        catch(Exception e) {
            try
            {
            	store.closeRecordStore();
                try {
                    byteStream.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
                try
                {
                    dataStream.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
            catch(RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            }
            catch(RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
        return record;
    }

    public final int readSignedShort(DataInputStream dis) throws IOException {
        // Reads little-endian, low byte first, with each byte masked to 0..255 after readByte's
        // sign extension. Only results of 0xFF00 or more become negative: bytes 0x10, 0x00 give
        // 16; 0x00, 0xFF give 65280 - 65536 = -256; 0xFF, 0xFE give 0xFEFF = 65279, which stays
        // positive.
        int i = dis.readByte() & 0xff;
        i |= dis.readByte() << 8 & 0xff00;
        if(i >= 65280)
            i -= 65536;
        return i;
    }

    private short[][] loadBoxes(int i)
    {
    	short box[][] = null;
        int j = 0;
        try
        {
            // "a".getClass() is String.class. The leading slash makes the path absolute, so which
            // class is used does not change the resource found. One signed byte gives the box
            // count, then each box is one skipped byte and four little-endian shorts, 9 bytes in
            // all.
            DataInputStream dis = new DataInputStream("a".getClass().getResourceAsStream("/" + i + ".sid"));
            j = dis.readByte();
            box = new short[j][4];
            for(int k = 0; k < j; k++)
            {
                dis.readByte();
                for(int m = 0; m < 4; m++)
                {
                    box[k][m] = readShortLe(dis);
                }

            }

            dis.close();
        }
        catch(Exception e) {
            // The method still returns box, which is null if the count was never read and partly
            // filled if the failure came later.
            System.out.println("create rectangle error.");
        }
        return box;
    }

    public static final short readShortLe(DataInputStream is) throws IOException
    {
        int byte1 = is.read();
        int byte2 = is.read();
        // read() returns -1 at end of stream, so OR-ing the two values is negative exactly when
        // either read hit the end.
        if ((byte1 | byte2) < 0)
            throw new EOFException();
        // Unlike readSignedShort, the cast keeps the full signed range: bytes 0xFF, 0xFE give
        // 0xFEFF, which becomes -257.
        return (short)((byte2 << 8) + (byte1 << 0));
    }

}
