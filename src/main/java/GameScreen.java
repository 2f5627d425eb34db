/*
 * Runs the game as a state machine on one canvas: a thread calls step and repaint about every 60
 * ms, step moves the current state on, and paint draws whatever that state shows. Key events set
 * bits in keys, which play hands to the player each frame, and they act directly on the title,
 * level-choice and play screens. step, the key handlers and paint all lock the canvas, so a
 * frame's update, a key press and a redraw never interleave. Clearing a stage saves progress and
 * raises maxLevelTier, and Continue reads that tier back through highestUnlocked.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen canvas and its loop: splash, title menu, level choice, play, stage clear
 * and game over. Each frame runs one step unless the model is paused.
 */
public final class GameScreen extends Canvas implements Runnable {

    /**
     * The level being played. It is static, so it outlives the canvas, and GameHarness sets it
     * back before each start.
     */
    public static int currentLevel = 1;
    // 1, 11 or 21: the levels that saved progress unlocks (GameModel's constructor and loadStage)
    public static int maxLevelTier = 1;
    // The new-game flag: GameModel.saveRecord clears it and stores level 1 on the next save.
    public static boolean resetProgress;
    /**
     * True from clearStage until step's CLEAR case loads the next level or a new game starts.
     */
    public static boolean levelDone;
    public static boolean isWaitingRetry;

    /**
     * These are the values of state. Moves into CLEAR and GAME_OVER set timer back to 0, because
     * their waits count frames from it.
     */
    public static final int SPLASH = 0;
    public static final int TITLE = 1;
    public static final int CHOOSE = 2;
    public static final int PLAY = 3;
    public static final int CLEAR = 4;
    public static final int GAME_OVER = 5;

    public static final int LAST_LEVEL = 21;
    /**
     * At 60 ms a frame, the waits below last 1.8 s (30 frames) and 3 s (50 frames).
     */
    public static final int FRAME_MS = 60;
    public static final int SPLASH_FRAMES = 30;
    public static final int CLEAR_FRAMES = 50;
    public static final int GAME_OVER_FRAMES = 50;
    /**
     * Title menu lines in order. chooseMenu acts on the index, so 0 is New game, 1 is Continue and
     * anything else is Exit.
     */
    public static final String[] MENU = {"New game", "Continue", "Exit"};

    public AirStrike3 midlet;
    public GameModel model;
    public int state = SPLASH;
    /**
     * Frames counted by step in the current state.
     */
    public int timer;
    public int menuIndex;
    public int chosenLevel = 1;
    /**
     * Bits of Player.UP, DOWN, LEFT, RIGHT and FIRE for the keys now held: set on press, cleared
     * on release.
     */
    public int keys;
    /**
     * Cleared by Exit or by GameHarness.stop; run ends after the frame in progress.
     */
    public boolean running = true;

    /**
     * The midlet's model must already exist, and it is pointed back at this canvas.
     */
    public GameScreen(AirStrike3 midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        model = midlet.model;
        model.screen = this;
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // The lock is held only around step, so code that takes the same lock waits for the
            // frame in progress to finish and then sees paused.
            synchronized (this) {
                if (!model.paused) {
                    step();
                }
            }
            // repaint only queues a paint, and paint takes the canvas lock itself.
            repaint();
            // Example: a frame that took 15 ms sleeps 45 ms, and one that took 70 ms sleeps 1 ms,
            // because Thread.sleep rejects a negative time.
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Synchronized so that key handlers and paint see a whole frame. run also holds this lock, and
     * Java lets the same thread take it again.
     */
    public final synchronized void step() {
        timer++;
        switch (state) {
            case SPLASH:
                if (timer >= SPLASH_FRAMES) {
                    showTitle();
                }
                break;
            case PLAY:
                updatePlay();
                // levelOver is checked first, so a stage cleared in the frame the last life is
                // lost still counts as a clear.
                if (model.levelOver) {
                    clearStage();
                } else if (model.lives == 0 && model.player.actionTimer >= Player.DYING_FRAMES) {
                    // With no lives left, Player stays in state 0 and its actionTimer keeps
                    // rising, so this happens in the frame where it reaches DYING_FRAMES.
                    state = GAME_OVER;
                    timer = 0;
                }
                break;
            case CLEAR:
                // The field keeps moving during the clear; clearStage has made the player
                // invincible for it.
                updatePlay();
                if (timer >= CLEAR_FRAMES) {
                    // After the last level the game goes back to the title instead of loading
                    // another.
                    if (currentLevel >= LAST_LEVEL) {
                        showTitle();
                    } else {
                        // This path resets neither lives nor score, unlike startGame.
                        currentLevel++;
                        levelDone = false;
                        model.player.invincible = false;
                        model.loadStage(currentLevel);
                        // timer is not reset here because PLAY does not read it.
                        state = PLAY;
                    }
                }
                break;
            // The field is frozen here, since updatePlay is not called, but paint still draws it
            // under the banner.
            case GAME_OVER:
                if (timer >= GAME_OVER_FRAMES) {
                    showTitle();
                }
                break;
        }
    }

    /**
     * Putting menuIndex back to 0 sets the cursor on New game each time the title shows.
     */
    public final void showTitle() {
        state = TITLE;
        menuIndex = 0;
        timer = 0;
    }

    /**
     * Starts a game at the given level with full lives and no score.
     */
    public final void startGame(int level) {
        // Called from the title and the level choice. Player.init runs after the stage loads: it
        // clears weaponLevel and invincibility and respawns the plane with fresh protection.
        currentLevel = level;
        levelDone = false;
        model.lives = 3;
        model.score = 0;
        model.killCount = 0;
        model.loadStage(level);
        model.player.init(model);
        state = PLAY;
        timer = 0;
    }

    /**
     * The highest level that Continue offers: loadStage takes level 2 on only from tier 11 and
     * level 11 on only from tier 21.
     */
    public final int highestUnlocked() {
        // Tier 1 gives 1, tier 11 gives 10 and tier 21 gives 21.
        return maxLevelTier == 11 ? 10 : maxLevelTier;
    }

    /**
     * The last boss is down: the clear shows while the field plays on, and progress is saved so
     * that the next level is unlocked.
     */
    public final void clearStage() {
        levelDone = true;
        model.player.invincible = true;
        state = CLEAR;
        timer = 0;
        // Clearing the last level saves nothing, since no level follows it.
        if (currentLevel < LAST_LEVEL) {
            model.saveRecord(currentLevel + 1, model.saveValue);
            // Example: clearing level 1 saves 2 and, as 2 is below 11, raises the tier to 11;
            // clearing level 10 saves 11 and raises it to 21. Math.max keeps a replayed early
            // level from lowering the tier.
            maxLevelTier = Math.max(maxLevelTier, currentLevel + 1 >= 11 ? 21 : 11);
        }
    }

    /**
     * One frame of play: scroll, bring in what the scroll reaches, move everything, and put what
     * is finished back in its pool.
     */
    public final void updatePlay() {
        // scrollY climbs one pixel a frame until scrollLimit, and then the view stays put.
        if (model.scrollY < model.scrollLimit) {
            model.scrollY++;
        }
        // Runs before the updates, so anything brought in this frame also moves this frame.
        model.collectVisible();
        for (int i = 0; i < model.visibleRain.size(); i++) {
            ((RainSprite) model.visibleRain.elementAt(i)).update();
        }
        // Each list is walked from the end, so removeElementAt(i) shifts only elements already
        // visited; walking forward would skip the element after each removal.
        for (int i = model.activeEnemies.size() - 1; i >= 0; i--) {
            Enemy enemy = (Enemy) model.activeEnemies.elementAt(i);
            enemy.update();
            if (!enemy.alive) {
                model.activeEnemies.removeElementAt(i);
                // A dead enemy also leaves model.enemies, the level's full list, not only the
                // active one.
                model.enemies.removeElement(enemy);
            }
        }
        for (int i = model.enemyBullets.size() - 1; i >= 0; i--) {
            Actor bullet = (Actor) model.enemyBullets.elementAt(i);
            bullet.move();
            if (!bullet.active) {
                model.enemyBullets.removeElementAt(i);
                // Spent bullets go back to their pools for reuse instead of being dropped.
                model.returnEnemyBullet(bullet);
            }
        }
        for (int i = model.playerBullets.size() - 1; i >= 0; i--) {
            Actor bullet = (Actor) model.playerBullets.elementAt(i);
            bullet.moveAndHit();
            if (!bullet.active) {
                model.playerBullets.removeElementAt(i);
                model.returnPlayerBullet(bullet);
            }
        }
        for (int i = model.activeShots.size() - 1; i >= 0; i--) {
            Shot shot = (Shot) model.activeShots.elementAt(i);
            shot.update();
            if (!shot.alive) {
                model.activeShots.removeElementAt(i);
                model.returnShot(shot);
            }
        }
        for (int i = model.activeEffects.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) model.activeEffects.elementAt(i);
            effect.update();
            if (!effect.alive) {
                model.activeEffects.removeElementAt(i);
                model.returnEffect(effect);
            }
        }
        // The player moves last, after the enemy bullets, using the keys held at this moment.
        model.player.update(keys);
    }

    protected final synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        // The bit is recorded in every state, so a direction held on a menu is still held when
        // play begins.
        keys |= bit;
        switch (state) {
            case TITLE:
                if (bit == Player.UP) {
                    // Adding MENU.length before the modulo keeps the result non-negative: Up from
                    // 0 gives (0 + 3 - 1) % 3 = 2, which is Exit.
                    menuIndex = (menuIndex + MENU.length - 1) % MENU.length;
                } else if (bit == Player.DOWN) {
                    menuIndex = (menuIndex + 1) % MENU.length;
                } else if (bit == Player.FIRE) {
                    chooseMenu();
                }
                break;
            case CHOOSE:
                // Levels run from 1 to highestUnlocked, and presses past either end do nothing.
                if (bit == Player.LEFT && chosenLevel > 1) {
                    chosenLevel--;
                } else if (bit == Player.RIGHT && chosenLevel < highestUnlocked()) {
                    chosenLevel++;
                } else if (bit == Player.FIRE) {
                    startGame(chosenLevel);
                }
                break;
            case PLAY:
                // The bomb is matched on the raw key code, not on a key bit.
                if (keyCode == KEY_NUM0) {
                    model.detonateBomb();
                }
                break;
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        // Clearing only this key's bit leaves other held keys held; a key with no bit clears
        // nothing.
        keys &= ~keyBit(keyCode);
    }

    public final void chooseMenu() {
        // New game drops the tier to 1, so Continue offers only level 1 until a stage is cleared.
        if (menuIndex == 0) {
            resetProgress = true;
            maxLevelTier = 1;
            startGame(1);
        } else if (menuIndex == 1) {
            // Continue starts the choice at the highest unlocked level.
            chosenLevel = highestUnlocked();
            state = CHOOSE;
        } else {
            // The loop flag is cleared before the midlet is destroyed, so run exits at its next
            // check instead of stepping again.
            running = false;
            midlet.destroyApp(true);
        }
    }

    /**
     * Arrows or 2/4/6/8 move, FIRE or 5 shoots and selects.
     */
    public final int keyBit(int keyCode) {
        // Number keys are matched first, by code; any other key is looked up as a game action.
        switch (keyCode) {
            case KEY_NUM2:
                return Player.UP;
            case KEY_NUM8:
                return Player.DOWN;
            case KEY_NUM4:
                return Player.LEFT;
            case KEY_NUM6:
                return Player.RIGHT;
            case KEY_NUM5:
                return Player.FIRE;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, so
        // such a key keeps action 0 and maps to no bit.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case UP:
                return Player.UP;
            case DOWN:
                return Player.DOWN;
            case LEFT:
                return Player.LEFT;
            case RIGHT:
                return Player.RIGHT;
            case FIRE:
                return Player.FIRE;
        }
        return 0;
    }

    protected final synchronized void paint(Graphics g) {
        // The whole screen is cleared to black before each state draws over it.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
            case SPLASH:
                drawImage(g, model.sideImages[0]);
                break;
            case TITLE:
                drawImage(g, model.titleImages[0]);
                for (int i = 0; i < MENU.length; i++) {
                    // Example: with a lineHeight of 16 the three lines sit at y 120, 136 and 152,
                    // and the selected line starts with the arrow marker.
                    drawText(g, (i == menuIndex ? "> " : "") + MENU[i], 120 + i * model.textStyle.lineHeight);
                }
                break;
            case CHOOSE:
                drawImage(g, model.titleImages[0]);
                drawText(g, "Level  < " + chosenLevel + " >", 120);
                break;
            default:
                // PLAY, CLEAR and GAME_OVER all draw the field, and the last two add their banner
                // on top.
                drawPlay(g);
                if (state == CLEAR) {
                    drawBanner(g, "STAGE " + currentLevel + " CLEAR");
                } else if (state == GAME_OVER) {
                    drawBanner(g, "GAME OVER");
                }
        }
    }

    public final void drawImage(Graphics g, Image image) {
        // A null image is skipped rather than drawn.
        if (image != null) {
            g.drawImage(image, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void drawBanner(Graphics g, String text) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        // A white bar from y 88, lineHeight + 4 tall, holds text drawn at y 90, which leaves 2
        // pixels above and below it.
        g.fillRect(0, 88, getWidth(), model.textStyle.lineHeight + 4);
        drawText(g, text, 90);
    }

    public final void drawText(Graphics g, String text, int y) {
        // The clip is reset because sprite frames and the soft key leave their own clips set.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(model.textStyle.color);
        g.setFont(Font.getDefaultFont());
        g.drawString(text, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The 176x208 play area, then the strip below it with the soft key and a line of score, lives
     * and weapon level.
     */
    public final void drawPlay(Graphics g) {
        // The play area is fixed at 176 by 208 pixels whatever the screen size, and the strip
        // below takes the rest of the height.
        g.setClip(0, 0, 176, 208);
        for (int i = 0; i < 2; i++) {
            if (model.backgrounds[i] != null) {
                // Drawn at y = scrollY - scrollLimit. With a scrollLimit of 1000, scrollY 0 puts
                // the image top at -1000, so rows 1000 to 1207 show; each frame of scroll moves
                // the image down one pixel until its top reaches 0.
                g.drawImage(model.backgrounds[i], 0, model.scrollY - model.scrollLimit, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Layers are drawn back to front: rain, enemies, bullets, shots and effects, with the
        // player on top.
        for (int i = 0; i < model.visibleRain.size(); i++) {
            ((RainSprite) model.visibleRain.elementAt(i)).render(g);
        }
        for (int i = 0; i < model.activeEnemies.size(); i++) {
            ((Enemy) model.activeEnemies.elementAt(i)).render(g);
        }
        drawActors(g, model.enemyBullets);
        drawActors(g, model.playerBullets);
        for (int i = 0; i < model.activeShots.size(); i++) {
            ((Shot) model.activeShots.elementAt(i)).render(g);
        }
        for (int i = 0; i < model.activeEffects.size(); i++) {
            ((Effect) model.activeEffects.elementAt(i)).render(g);
        }
        model.player.render(g);
        // Below y 208 come a grey strip, the soft key, and then the score on the left and lives
        // and weapon on the right, e.g. "x3 W2" for three lives at weapon level 2.
        g.setClip(0, 208, getWidth(), getHeight() - 208);
        g.setColor(0xC0C0C0);
        g.fillRect(0, 208, getWidth(), getHeight() - 208);
        model.softKeys.render(g);
        // The clip is set again because SoftKeys.render leaves its own box as the clip.
        g.setClip(0, 208, getWidth(), getHeight() - 208);
        g.setColor(model.textStyle.color);
        g.setFont(model.smallFont);
        g.drawString("" + model.score, 2, 208, Graphics.TOP | Graphics.LEFT);
        g.drawString("x" + model.lives + " W" + model.player.weaponLevel, getWidth() - 2, 208, Graphics.TOP | Graphics.RIGHT);
    }

    public final void drawActors(Graphics g, Vector actors) {
        for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).draw(g);
        }
    }
}
