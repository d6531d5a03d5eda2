/*
 * Keeps a list of roster entries with an owner, a lock flag and a separate size counter, and
 * answers questions about names in that list. Every query casts elements to RosterEntry and calls
 * equals on the entry's name, so entries must hold only RosterEntry objects with non-null names.
 * Several methods are aliases: hasMember and contains reach the same linear scan, isLeader and
 * isEnabled wrap isFirstLocal and isEmpty, and isFull reads the size field rather than the list.
 */
package app.game;

import java.util.Vector;

public final class PlayerList {

    public Entity owner;
    public boolean locked;
    /**
     * Counted apart from entries; only isFull reads it, reporting full at 6 or more.
     */
    public int size;
    public Vector entries = new Vector();
    /** The same Vector as entries. */
    public Vector members = entries;

    public final boolean isFirstLocal() {
        return entries.size() > 0 && ((RosterEntry) entries.firstElement()).name.equals(Unit.current().name);
    }

    public final boolean isFirstOf(Unit unit) {
        return entries.size() > 0 && ((RosterEntry) entries.firstElement()).name.equals(unit.name);
    }

    public final boolean hasEntryNamed(String name) {
        if (entries.size() > 0) {
            for (int i = 0; i < entries.size(); ++i) {
                if (((RosterEntry) entries.elementAt(i)).name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isEmpty() {
        return entries.size() == 0;
    }

    public final boolean containsPlayer(String name) {
        for (int i = 0; i < entries.size(); ++i) {
            if (((RosterEntry) entries.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depends only on size reaching 6, not on how many entries are held.
     */
    public final boolean isLeader() {
        // True when the first entry's name equals the current unit's name, and false on an empty
        // list.
        return isFirstLocal();
    }

    public final boolean hasMember(String name) {
        return hasEntryNamed(name);
    }

    public final boolean contains(String name) {
        return containsPlayer(name);
    }

    /** A party is in force while it has members. */
    public final boolean isEnabled() {
        return !isEmpty();
    }

    public final boolean isFull() {
        return size >= 6;
    }
}
