package app.game;

public final class ToggleItem {

    public String title;
    public int state;
    public int cost;
    public Item icon;
    public int index;

    /**
     * Only state 1 counts as active; every other value is inactive.
     */
    public final boolean isActive() {
        return this.state == 1;
    }
}
