/*
 * Holds one saved entry's stats. It splits the semicolon-separated item list into one ItemStack
 * per part and returns null when the list is null or empty.
 */
package app.game;

public final class SaveProfile {
    public int rank;
    public String title;
    public String author;
    public int size;
    public String itemList;
    public int score;
    public int count;
    public int durationSeconds;

    public final ItemStack[] parseItems() {
        if (itemList == null || itemList.length() <= 0) return null;

        String[] parts = Util.split(itemList, ";");
        ItemStack[] items = new ItemStack[parts.length];
        for (int i = 0; i < parts.length; i++) {
            items[i] = new ItemStack(parts[i]);
        }
        return items;
    }

    public final String formatDuration() {
        // Multiplying by 1000L widens to long before multiplying, so large second counts do not
        // overflow int.
        return Util.formatDuration(durationSeconds * 1000L);
    }
}
