/*
 * Plain holder of seven short values for edges, size and depth.
 */
package app.game;

public final class Metrics {
    public short left;
    public short bottom;
    public short right;
    public short width;
    public short depth;
    public short top;
    public short height;
}
