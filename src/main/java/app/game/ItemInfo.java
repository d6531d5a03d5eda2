package app.game;

public final class ItemInfo
{
    public short id;
    public short iconId;
    public String name;
    public String description;
    public short value;
    public short spriteId;
    public byte level;
    public byte flags;
    public byte category;
    /** An item type's flags: bit 1 tradeable, bit 2 usable. */
    public static final int TRADEABLE = 1;
    public static final int USABLE = 2;
    public byte kind;
    public byte typeCode;
    public byte group;
    public byte side;
    public byte tier;
    public short requiredLevel;
    public int goldCost;
    public int cost;
    public short faction;
    public short weight;
    public boolean stackable;
    /** Skill types (Ability.getType): how many uses, and the bar slot. */
    public short count;
    public byte slot;

    /**
     * Only id is set here; every other field keeps its Java default.
     */
    public ItemInfo(int i)
    {
        id = (short)i;
    }
}
