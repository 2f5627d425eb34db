/*
 * Draws the model's more icon centred in a box set by configure. It draws nothing until configure
 * has given it a model that holds the icon.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key button in the strip below the play area: the model's "more" icon, centred in the
 * box that configure gives, around the point (x + width / 2, y).
 */
public final class SoftKeys {

    public int x;
    public int y;
    public int width;
    public int height;
    public GameModel model;

    /**
     * mode 0, the only one the model uses, is the plain button.
     */
    public final void configure(int x, int y, int width, int height, int mode, GameModel model) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.model = model;
    }

    public final void render(Graphics g) {
        if (model != null && model.moreIcon != null) {
            // The clip box is centred vertically on y and stays set afterwards, which is why
            // GameScreen resets its clip after this call.
            g.setClip(x, y - height / 2, width, height);
            g.drawImage(model.moreIcon, x + width / 2, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
