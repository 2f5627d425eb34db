/*
 * Draws and moves one particle of a screen-wide effect whose mode comes from
 * GameScreen.currentLevel: coloured bars when the level is a multiple of 3, small dot clusters on
 * other even levels, and an image otherwise. setup stores per-instance fields, while owner and the
 * lazily loaded image are shared by every instance. update and render branch on the same level
 * test, so both use the same mode. In dot mode, tick and speedStep are shared as well, so every
 * particle drifts sideways by the same step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RainSprite {

    /**
     * In bar mode colorIndex 0 to 3 picks the fill colour.
     */
    public int x, y, width, height, colorIndex;
    public int cycle;
    /**
     * Shared; each setup call overwrites it, so the last caller's model is used by all.
     */
    public static GameModel owner;

    /**
     * Incremented by every dot-mode update from every instance.
     */
    public static int tick = 0;
    /**
     * Sideways drift in pixels per update, kept within -6..6.
     */
    public static int speedStep = 3;
    public static boolean enabled = true;

    public static Image image;

    public final void setup(int xPos, int yPos, int startCycle, int barWidth, int barHeight, int color, GameModel parent) {
        x = xPos;
        y = yPos;
        cycle = startCycle;
        width = barWidth;
        height = barHeight;
        colorIndex = color;
        owner = parent;

        // Loaded once for all instances. If creation throws, image stays null and the next setup
        // tries again.
        if (image == null)
        {
            try
            {
                image = Image.createImage("/rain.png");
            }
            catch (Exception e) {
            }
        }
    }

    public final void update() {
        // Tested before the even case, so level 6 uses bars.
        if (((GameScreen.currentLevel) % 3) == 0)
        {
            y += 2;
            if (y >= 207) {
                // advances the generator before picking the new column
                owner.random.nextInt();
                y = 0;
                // x = 20 + 6 * k with k in 0..24, giving 20 to 164 in 6-pixel steps; k of 10 gives
                // 80.
                x = 20 + 6 * Math.abs(owner.random.nextInt() % 25);
                cycle = owner.cycleLength;

            }
            return;
        }
        if (((GameScreen.currentLevel) % 2) == 0)
        {
            tick++;
            // Counts calls from all instances together, so with ten particles the drift changes
            // about every 40 frames.
            if (tick > 400)
            {
                tick = 0;
                // nextInt() % 2 is -1, 0 or 1, so the drift moves by at most one step each time.
                speedStep += owner.random.nextInt() % 2;
                if (speedStep > 6)
                {
                    speedStep = 6;
                }
                if (speedStep < -6)
                {
                    speedStep = -6;
                }
            }
            // Falls 0 to 4 pixels, then shifts -1 to 1 pixels plus the shared drift.
            y += Math.abs(owner.random.nextInt() % 5);
            x += owner.random.nextInt() % 2;
            x += speedStep;
            if (y > 213)
            {
                y = 0;
            }
            // Wraps to the opposite edge so drifting particles re-enter the screen.
            if (x < -5)
            {
                x = 176;
            }
            if (x > 181)
            {
                x = 0;
            }
            return;
        }
        // Moves 10 down and 2 left each update. Past 228 it restarts in rows 0..19, and past the
        // left edge in columns 0..175.
        y += 10;
        x += -2;
        if (y > 228)
        {
            y = Math.abs(owner.random.nextInt() % 20);
        }
        if (x < 0)
        {
            x = Math.abs(owner.random.nextInt() % 176);
        }
    }

    public final void render(Graphics g) {
        if (((GameScreen.currentLevel) % 3) == 0)
        {
            g.setClip(0, 0, 176, 208);
            // A colorIndex other than 0 to 3 keeps whatever colour the Graphics last had.
            if (colorIndex == 0)
            {
                g.setColor(541266);
            }
            else if (colorIndex == 1)
            {
                g.setColor(1593955);
            }
            else if (colorIndex == 2)
            {
                g.setColor(11392751);
            }
            else if (colorIndex == 3)
            {
                g.setColor(4881300);
            }
            g.fillRect(x, y, width, height);
            return;
        }
        if (((GameScreen.currentLevel) % 2) == 0)
        {
            g.setClip(0, 0, 176, 208);
            g.setColor(10066363);
            // A 3 by 3 centre with six 2 by 2 dots spaced around it.
            g.fillRect(x - 1, y - 1, 3, 3);
            g.setColor(255, 255, 255);
            g.fillRect(x - 3, y - 4, 2, 2);
            g.fillRect(x - 3, y + 4, 2, 2);
            g.fillRect(x - 5, y, 2, 2);
            g.fillRect(x + 5, y, 2, 2);
            g.fillRect(x + 3, y - 4, 2, 2);
            g.fillRect(x + 3, y + 4, 2, 2);
            return;
        }
        g.setClip(0, 0, 176, 208);

        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);

    }
}
