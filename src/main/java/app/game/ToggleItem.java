/*
 * Selectable item with a title, cost, icon and index; isActive is true only when state is 1, and
 * checked starts false.
 */
package app.game;

public final class ToggleItem extends SelectableItem {

    public String title;
    public int state;
    public int cost;
    public Item icon;
    public int index;
    public boolean checked;

    public ToggleItem() {
        super();
        this.checked = false;
    }

    public final boolean isActive() {
        return this.state == 1;
    }
}
