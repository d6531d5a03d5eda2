/*
 * Holds one glyph's data in public fields; only codepoint is set at construction, narrowed to a
 * short, and title starts empty.
 */
package app.game;

public final class FontGlyph {
    public short[][] pixels;
    public EntryHolder[] tiles;
    public short advance;
    public short top;
    public short left;
    public short height;
    public short width;
    public short baseline;
    public String fontName;
    public String fileName;
    public int offsetX;
    public int offsetY;
    public short codepoint;
    public String title = "";
    public short g;
    public short h;

    public FontGlyph(int codepoint) {
        this.codepoint = (short)codepoint;
    }
}
