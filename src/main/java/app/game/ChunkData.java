/*
 * Mutable holder pairing a count with an array of FrameInfo entries.
 */
package app.game;

public final class ChunkData {
    public int count;
    public FrameInfo[] entries;
}
