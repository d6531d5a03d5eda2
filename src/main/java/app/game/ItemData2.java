/*
 * Plain record of an item's label, name, level range, cost and type. Only type is set when it is
 * built.
 */
package app.game;

public final class ItemData2
{
    public String label;
    public String name;
    public short minLevel;
    public short maxLevel;
    public short cost;
    public short type;

    public ItemData2(final int type) {
        this.type = (short)type;
    }
}
