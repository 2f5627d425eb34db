/*
 * Loads sprite sheet data. Images are cached in the order they are loaded, and each frame in a
 * .sfb file points into that cache by index. A caller resets, caches each image in the order the
 * sheet files expect, loads the sheets, and then flushes. A sheet loaded after flush finds an
 * empty cache, fails and comes back null.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Builds sprite sheets: reset() empties the cache, cacheImage adds images in order, and loadSheet
 * reads a .sfb file whose frames name those images by their place in the cache.
 * <p>
 * .sfb layout, DataInputStream order: a row count byte; per row a frame count byte; per frame the
 * image's cache index byte, then six shorts: source x, y, width, height, and the offset x, y of the
 * frame's top-left corner from the point that SpriteSheet.draw is given.
 */
public final class ImageLoader {

    /**
     * Shared by all callers. The order of the addElement calls is the index space that .sfb files
     * use.
     */
    public static Vector cache = new Vector();

    public static final void reset() {
        cache.removeAllElements();
    }

    /**
     * A missing image keeps its place in the cache as null, so later indices stay right.
     */
    public static final void cacheImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (Exception e) {
            System.out.println("missing image " + name);
        }
        cache.addElement(image);
    }

    /**
     * Returns null when the file is missing or short.
     */
    public static final SpriteSheet loadSheet(String name) {
        try {
            DataInputStream dis = new DataInputStream(ImageLoader.class.getResourceAsStream(name));
            SpriteSheet sheet = new SpriteSheet();
            int rows = dis.readByte();
            sheet.images = new Image[rows][];
            sheet.frames = new int[rows][][];
            for (int r = 0; r < rows; r++) {
                int count = dis.readByte();
                sheet.images[r] = new Image[count];
                sheet.frames[r] = new int[count][6];
                for (int f = 0; f < count; f++) {
                    // An index past the end of the cache throws inside the try, so the whole sheet
                    // comes back null rather than a part of it.
                    sheet.images[r][f] = (Image) cache.elementAt(dis.readByte());
                    for (int k = 0; k < 6; k++) {
                        sheet.frames[r][f][k] = dis.readShort();
                    }
                }
            }
            dis.close();
            return sheet;
        } catch (Exception e) {
            System.out.println("missing sheet " + name);
            return null;
        }
    }

    /**
     * The sheets keep the images they use; the cache lets go of them.
     */
    public static final void flush() {
        reset();
    }
}
