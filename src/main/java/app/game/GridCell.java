/*
 * Holds a column and row position together with the ShopDialog that owns it.
 */
package app.game;

final class GridCell {

    final ShopDialog parent;
    public int col;
    public int row;

    public GridCell(ShopDialog parent, int col, int row) {
        this.parent = parent;
        this.col = col;
        this.row = row;
    }
}
