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

    /**
     * Only id is set here; every other field keeps its Java default.
     */
    public ItemInfo(int i)
    {
        id = (short)i;
    }
}
