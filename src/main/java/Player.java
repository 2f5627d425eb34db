/*
 * Moves the player's plane, fires its bullets and takes its lives. GameScreen.updatePlay drives it
 * once a frame with the bits of the held keys. health 0 marks a hit: update then switches to state
 * 0, takes a life on the first dying frame, and respawns the plane after DYING_FRAMES if any lives
 * remain. Bullets come from the model's pool and join its playerBullets list, and drawing uses row
 * 4 of the model's player sheet.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The player's plane. x is the left edge and y the bottom edge, in whole pixels. state 0 is a
 * plane that has been hit: it loses a life, explodes, and after DYING_FRAMES updates comes back
 * if a life is left, protected by hurtTimer.
 */
public final class Player {

    // bits of the keys held, as GameScreen passes them to update
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int FIRE = 16;

    public static final int DYING_FRAMES = 20;
    public static final int HURT_FRAMES = 50;
    /**
     * Pixels per frame along each held direction; a diagonal moves on both axes.
     */
    public static final int SPEED = 4;

    public int x;
    public int y;
    public int width;
    public int height;
    public int hitInset;           // the hit span runs from x + hitInset to x + 2 * hitInset
    public int weaponLevel;        // 0 to 3, raised by pickups
    public int power;              // taken from an enemy's hitPoints per hit
    public int state;              // 1 flying, 0 hit
    public boolean flashActive;    // set while the respawn flash (Effect type 3) plays
    public boolean invincible;     // set while a stage clear is shown
    public int hurtTimer;
    public int actionTimer;        // updates since the hit
    public int frame;
    public int health;             // 0 after touching an enemy
    public int energy;
    public GameModel game;

    public final void init(GameModel game) {
        this.game = game;
        width = 24;
        height = 24;
        hitInset = 8;
        weaponLevel = 0;
        power = 10;
        invincible = false;
        respawn();
    }

    public final void respawn() {
        // Centred across the 176-pixel play area, so with width 24 x is 76. A y of 200 puts the
        // bottom edge 8 pixels above the strip at 208.
        x = (176 - width) / 2;
        y = 200;
        state = 1;
        health = 1;
        actionTimer = 0;
        frame = 0;
        // hurtTimer counts down once per flying update, so the protection lasts 50 frames, or 3 s.
        hurtTimer = HURT_FRAMES;
        game.spawnEffect(x + width / 2, y - height / 2, 3);
    }

    public final void update(int keys) {
        if (health == 0 && state != 0) {
            state = 0;
            actionTimer = 0;
            frame = 0;
        }
        if (state == 0) {
            // This runs only on the first dying update, so one hit costs exactly one life.
            if (actionTimer == 0) {
                game.lives--;
                game.spawnEffect(x, y - height, 2);
            }
            actionTimer++;
            // With no lives left the plane never respawns; actionTimer keeps rising, and
            // GameScreen ends the game once it reaches DYING_FRAMES.
            if (actionTimer >= DYING_FRAMES && game.lives > 0) {
                respawn();
            }
            return;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        if ((keys & LEFT) != 0) {
            // The clamps hold x in 0 to 152 and y in height to 208, so a 24 by 24 plane stays
            // wholly inside the 176 by 208 play area.
            x = Math.max(0, x - SPEED);
        }
        if ((keys & RIGHT) != 0) {
            x = Math.min(176 - width, x + SPEED);
        }
        if ((keys & UP) != 0) {
            y = Math.max(height, y - SPEED);
        }
        if ((keys & DOWN) != 0) {
            y = Math.min(208, y + SPEED);
        }
        frame++;
        // frame rises before this test, so holding FIRE shoots on frames 3, 6, 9 and so on: every
        // 180 ms.
        if ((keys & FIRE) != 0 && frame % 3 == 0) {
            fire();
        }
    }

    /**
     * weaponLevel + 1 bullets side by side, of type 0, 12, 13 or 14, straight up (direction 24).
     */
    public final void fire() {
        // Level 0 uses type 0, and levels 1 to 3 use types 12 to 14.
        int type = weaponLevel == 0 ? 0 : 11 + weaponLevel;
        for (int i = 0; i <= weaponLevel; i++) {
            Actor bullet = game.takePlayerBullet();
            // An empty pool stops the volley early, and the bullets already added still fly.
            if (bullet == null) {
                return;
            }
            // Bullets spread 8 pixels apart about the centre: at weaponLevel 2 the offsets are -8,
            // 0 and 8.
            bullet.init(x + width / 2 - 3 + (2 * i - weaponLevel) * 4, y - height - 12, 0, 24, 10, 0, 0, 0, 6, 12, type, game);
            game.playerBullets.addElement(bullet);
        }
    }

    /**
     * Blinks while the respawn protection lasts.
     */
    public final void render(Graphics g) {
        // && binds tighter than ||, so a hit plane is never drawn and a protected plane skips odd
        // frames.
        if (state == 0 || (hurtTimer > 0 || flashActive) && frame % 2 == 1) {
            return;
        }
        game.playerSheet.draw(4, frame % 2, x, y, g);
    }
}
