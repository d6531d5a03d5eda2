/*
 * Holds a frame's origin, width and layer as plain fields.
 */
package app.game;

public final class FrameInfo
{
    public short originX;
    public short originY;
    public short width;
    public byte layer;
}
