/*
 * A mutable record for one roster member, with a shared comparator for sorting lists of entries.
 * getSlotLevel reads a level from the current unit at this entry's slot index.
 */
package app.game;

import java.util.Comparator;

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
    public int level;
    public boolean favorite;
    public int rate;
    public int extraValue;

    /** Favourites first, then online before offline, then by name. */
    public static final Comparator COMPARATOR = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            RosterEntry left = (RosterEntry)first;
            RosterEntry right = (RosterEntry)second;
            if (left.favorite != right.favorite) {
                return left.favorite ? -1 : 1;
            }
            if (left.online != right.online) {
                return left.online ? -1 : 1;
            }
            // Names compare case-sensitively by String.compareTo; a null name on either side
            // throws.
            return left.name.compareTo(right.name);
        }
    };

    /** The avatar frame: one per class slot. */
    public final int getAvatar() {
        return this.slot;
    }

    public final int getSlotLevel() {
        // slot must be a valid index into the current unit's slots array, or the lookup throws.
        return Unit.current().slots[slot].level;
    }
}
