/*
 * Bounded log of text entries that sets dirty on every addition.
 */
package app.game;

import java.util.Vector;

public final class EventLog {

    public Vector entries;
    public boolean dirty;

    public EventLog() {
        this.entries = new Vector();
    }

    public final void addEntry(final TextEntry textEntry) {
        this.dirty = true;
        // Drops the oldest entry once more than 100 are held, so the list peaks at 101 after the
        // append.
        if (this.entries.size() > 100) {
            this.entries.remove(0);
        }
        this.entries.addElement(textEntry);
    }
}
