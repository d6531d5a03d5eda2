/*
 * Sort record whose ORDER comparator puts higher priority first, then pinned keys, then labels in
 * descending string order; byte priorities keep the subtraction from overflowing.
 */
package app.game;

import java.util.Comparator;

public final class SortKey {
    public static final Comparator ORDER = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            SortKey left = (SortKey)first;
            SortKey right = (SortKey)second;
            return right.priority == left.priority ? (right.pinned == left.pinned ? right.label.compareTo(left.label) : (right.pinned ? 1 : -1)) : right.priority - left.priority;
        }
    };
    public byte priority;
    public boolean pinned;
    public String label;
}
