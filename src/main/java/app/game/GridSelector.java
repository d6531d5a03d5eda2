/*
 * A Slider that maps presses to grid cells and reports a selection only when the press and the
 * release hit the same cell. beginDrag stores the row or column under the press in pending and the
 * cell number in pressedCell. handleRelease recomputes the cell from the release point and keeps
 * pressedCell as selected only on a match; otherwise it clears both, and it then dispatches the
 * action. Orientation 1 numbers cells row by row with width/itemSize columns, and orientation 0
 * numbers them through itemCount per row.
 */
package app.game;

public final class GridSelector extends Slider
{
    public int pressedCell;
    public int cellHeight, cellWidth;
    
    public GridSelector(final byte orientation, final int x, final int y, final int width, final int height, final int itemSize, final int itemCount, final int cellHeight)
    {
        super(orientation, x, y, width, height, itemSize, itemCount);
        
        this.pressedCell = -1;
        this.cellWidth = itemSize;
        this.cellHeight = cellHeight;	
    }

    /**
     * The orientation argument and ignored are not used: the slider is always built with
     * orientation 1 and an itemCount of 1.
     */
    public GridSelector(final byte orientation, final int x, final int y, final int width, final int height, final int itemSize, final int cellWidth, final int ignored, final int cellHeight)
    {
        super((byte)1, x, y, width, height, itemSize, 1);
        
        this.pressedCell = -1;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public final void beginDrag(final int x, final int y)
    {
        this.selected = -1;
        this.clampPosition();
        this.savedPosition = this.position;
        if (this.orientation == 1 &&  this.itemSize != 0)
        {
            this.pending = (this.scrollOffset + y) / this.itemSize;
            // Cells are numbered row by row. With itemSize 20 and width 100 there are 5 columns,
            // so a press at x 45, y 30 with scrollOffset 40 is column 2, row 3 and cell 17.
            this.pressedCell = x / this.itemSize + (y + this.scrollOffset) / this.itemSize * (this.width / this.itemSize);
            return;
        }
        if (this.orientation == 0 && this.itemSize != 0)
        {
            this.pending = (this.scrollOffset + x) / this.itemSize;
            // In orientation 0 the row y/itemSize is multiplied by itemCount and the scrolled
            // column is added.
            this.pressedCell = y / this.itemSize * this.itemCount + this.pending;
        }
    }

    @Override
    public final void clampPosition()
    {
        try
        
        {
            // Caps position at maxOffset/itemSize - 1. An itemSize of 0 throws here and the
            // error is only logged.
            if (this.position > this.maxOffset / this.itemSize - 1)
                this.position = this.maxOffset / this.itemSize - 1;
            if (this.position < 0)
                this.position = 0;
            
            // A vertical grid with no positive cellHeight never scrolls.
            if (this.orientation == 1 && this.itemSize != 0 && this.cellHeight <= 0)
                this.position = 0;
        }
        catch (Exception ex)
        {
            Util.logError(ex);
        }
    }

    @Override
    public final void handleRelease(final int x, final int y)
    {
        this.clampPosition();
        if (!Util.isInside(0, 0, this.width, this.height, x, y))
        {
            this.selected = -1;
            this.pending = -1;
        }
        else if (this.savedPosition != this.position)
        {
            this.selected = -1;
        }
        else if (this.orientation == 1 && this.itemSize != 0 && 
         		this.pending < this.itemCount &&
                this.pending == (this.scrollOffset + y) / this.itemSize)
        {
            this.selected = this.pending;
        }
        else if (this.orientation == 0 && this.itemSize != 0 &&
         		this.pending < this.itemCount &&
                this.pending == (this.scrollOffset + x) / this.itemSize)
            this.selected = this.pending;
        
        // the release must hit the same cell as the press
        this.selected = this.pressedCell;
        // The release cell uses the same formulas as beginDrag. It is -1 when itemSize is 0, when
        // the scrolled coordinate is negative, or when the orientation is neither case. Any
        // mismatch with pressedCell clears both pressedCell and selected.
        if(
                (orientation == 1 && this.itemSize != 0 && this.scrollOffset + y >= 0 ? 
                (x / this.itemSize 
                + (y + this.scrollOffset) / this.itemSize * (this.width / this.itemSize)): 
                ((orientation == 0 && this.itemSize != 0 && this.scrollOffset + x >= 0 ? 
                (y / this.itemSize * this.itemCount 
                + (this.scrollOffset + x) / this.itemSize ): -1))) != this.selected)
        {
                this.pressedCell = -1;
                this.selected = -1;
        }
                
        // dispatchAction runs on every release, including releases that end with selected at -1.
        this.dispatchAction();
    }

    /** Scrolls so that the given row is the first one shown (clamped as setPosition does). */
    public final void scrollTo(final int row)
    {
        this.setPosition(row);
    }
}
