/*
 * Pairs a label with an array of ServerEntry records.
 */
package app.game;

public final class ItemGroup {

    public String label;
    public ServerEntry[] items;

}
