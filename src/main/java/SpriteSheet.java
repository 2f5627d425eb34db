/*
 * Draws one frame, picked by row and index, from a sheet that ImageLoader.loadSheet has filled.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from cached images, in rows. Each frame keeps its source rectangle and the offset of
 * its top-left corner from the point that draw is given.
 */
public final class SpriteSheet {

    public Image[][] images;     // [row][frame]
    public int[][][] frames;     // [row][frame] = {sourceX, sourceY, width, height, offsetX, offsetY}

    /**
     * Clips to the frame's rectangle on screen and draws its image shifted so that only the frame
     * shows.
     */
    public final void draw(int row, int frame, int x, int y, Graphics g) {
        int[] f = frames[row][frame];
        int left = x + f[4];
        int top = y + f[5];
        // Example: frame {10, 20, 16, 16, -8, -16} drawn at (50, 100) clips to 16 by 16 at (42,
        // 84) and places the image at (32, 64), so its pixel (10, 20) lands on (42, 84).
        g.setClip(left, top, f[2], f[3]);
        g.drawImage(images[row][frame], left - f[0], top - f[1], Graphics.TOP | Graphics.LEFT);
    }
}
