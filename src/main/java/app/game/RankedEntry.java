/*
 * Holds a rectangle, a label and an id. byX is a shared comparator that orders entries by
 * ascending x.
 */
package app.game;

import java.util.Comparator;

public final class RankedEntry
{
    public static Comparator byX;
    public int x, y;
    public int width, height;
    public String label;
	public int id;
    
    static
    {
        RankedEntry.byX = new Comparator() {
            @Override
            public final int compare(final Object o, final Object o2) {
                return ((RankedEntry)o).x - ((RankedEntry)o2).x;
            }
        };
    }
}
