/*
 * Reads a value from row 0 of the frame table entry for id: the last element when preferLast is
 * set and the row has more than five elements, otherwise the element at the one-based index.
 */
package app.game;

public final class FrameData {
    public short[][] frames = new short[2][];

    public static short getFrame(int id, byte index, boolean preferLast) {
        short[] row = Game.getInstance().frameDataTable[id].frames[0];
        if (preferLast && row.length > 5) {
            return row[row.length - 1];
        }
        return row[index - 1];
    }
}
