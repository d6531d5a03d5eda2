package app.game;

/**
 * One row of a PlayerList. Lookups match on name.
 */
public final class RosterEntry {

    public String name;
    public byte rank;
    public byte slot;
    public short score;
    public byte status;
    public int count;
    public int amount;
    public boolean online;
    public boolean muted;

    /**
     * slot is a signed byte used as an index, so values above 127 come out negative.
     */
    public final int getSlotLevel() {
        return Game.getState().slots[slot].level;
    }
}
