/*
 * Holds a left, top, width and height plus a padding value, all shorts set by the constructor.
 */
package app.game;

public final class Placement {
    public short width;
    public short top;
    public short height;
    public short left;
    public short padding;

    public Placement(short left, short top, short width, short height, short padding) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
