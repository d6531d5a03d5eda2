/*
 * Mutable holder for a rectangle's four edges and a visibility flag.
 */
package app.game;

public final class BoxInfo {
    public short left;
    public short top;
    public short right;
    public short bottom;
    public boolean visible;
}
