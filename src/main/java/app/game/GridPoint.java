/*
 * Holds a mutable column and row position together with the SlotMachineScreen it belongs to.
 */
package app.game;

final class GridPoint
{
    final SlotMachineScreen grid;
    public int column;
    public int row;

    public GridPoint(final SlotMachineScreen grid, final int column, final int row) {
        this.grid = grid;
        this.column = column;
        this.row = row;
    }
}
