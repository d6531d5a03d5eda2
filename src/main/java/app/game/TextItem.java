/*
 * Pairs a text string with its font, a maximum length and a wrap width that starts at 50.
 */
package app.game;

public final class TextItem {
    public TextRenderer font;
    public String text;
    public int maxLength;
    public int wrapWidth;

    public TextItem(String text, TextRenderer font, int maxLength) {
        this.font = font;
        this.text = text;
        this.maxLength = maxLength;
        this.wrapWidth = 50;
    }
}
