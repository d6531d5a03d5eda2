/*
 * Plain mutable record pairing an item with level, name, timestamp and count.
 */
package app.game;

public final class ItemRecord {

    public Item entry;
    public int level;
    public String name;
    public long timestamp;
    public int count;
}
