/*
 * Holds eight public fields and no behaviour; callers read and write them directly.
 */
package app.game;

public final class FrameData2 {

    public short originX;
    public byte flags;
    public short sizeX;
    public short sizeY;
    public short effectId;
    public short offsetX;
    public short offsetY;
    public byte startFrame;
}
