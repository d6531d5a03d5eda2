package app.game;

/**
 * Plain mutable record with public fields and no validation.
 */
public final class MapData {
    public short width;
    public byte type;
    public byte flags;
    public byte layer;
    public byte subLayer;
    public boolean visible;
    public boolean solid;
    public int offsetX;
    public int offsetY;
    public int tileSize;
    public int tileCount;
    public short[][] primaryTiles;
    public short[][] secondaryTiles;
    /* degrees a flying sprite turns per tick, and whether it leaves a solid trail */
    public int spin;
    public boolean trailSolid;
}
