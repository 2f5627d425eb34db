/**
 * How GameScreen writes its text: the line height and the colour.
 */
public final class TextStyle {

    /**
     * Also spaces the title menu lines and sets the banner height, which is lineHeight plus 4.
     */
    public int lineHeight;
    public int color;

    public TextStyle(int lineHeight, int color) {
        this.lineHeight = lineHeight;
        this.color = color;
    }
}
