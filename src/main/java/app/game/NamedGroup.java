/*
 * Holds a name, an array of items and an enabled flag, all set by the constructor.
 */
package app.game;

public final class NamedGroup {
    public String name;
    public boolean enabled;
    public Item[] items;
    
    public NamedGroup(final String name, final Item[] items, final boolean enabled) {
        this.name = name;
        this.items = items;
        this.enabled = enabled;
    }
}
