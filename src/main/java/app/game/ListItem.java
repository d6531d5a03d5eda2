package app.game;

import java.util.Comparator;

/**
 * One row of a list: position, size, caption and a string array of
 * wrapped text lines.
 */
public final class ListItem {
    public int     xPos, yPos, width;
    public String  text;
    public String[] lines;
    /**
     * -1 means no row is selected.
     */
    public int     selectedIndex;
    public int     rowHeight;

    /**
     * Constructor. The last two arguments are not used.
     */
    public ListItem(int x, String caption, int y, int widthHint, int unused4, int font) {
        xPos = x;
        yPos = y;
        width = widthHint;
        text = caption;
        selectedIndex = -1;
        // Every item built this way starts with a fixed 32-pixel row.
        rowHeight = 32;
    }

    public ListItem() {}

    /**
     * Range check of yPos and width.
     */
    public final boolean contains() {
        // Only yPos and width are checked; xPos plays no part.
        return Util.inRange(yPos, width);
    }

    /**
     * Comparator that sorts items by yPos.
     */
    public static Comparator byY = new Comparator() {
        public final int compare(Object a, Object b) {
            ListItem ga = (ListItem) a;
            ListItem gb = (ListItem) b;
            // Ascending by yPos; items with equal yPos compare equal.
            return ga.yPos - gb.yPos;
        }
    };


}
