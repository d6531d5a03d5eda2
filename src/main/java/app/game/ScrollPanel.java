/*
 * A Slider that adds vertical scrolling in steps of itemHeight on top of the base class's
 * horizontal item handling. layout derives the scroll range [minScroll, maxScroll] from
 * visibleCount rows of itemHeight against the panel height. updateLayout clamps firstIndex, turns
 * it into targetPos and eases scrollPos towards it. A touch follows beginDrag, any number of
 * scrollBy calls, then endDrag or handleRelease. The press-time position and firstIndex saved in
 * beginDrag decide whether the gesture was a drag or a tap.
 */
package app.game;

public final class ScrollPanel extends Slider {
    public int hoverIndex;
    public int clickIndex;
    public int lastFirstIndex;
    public int itemHeight;
    public int visibleCount;
    public int firstIndex;
    
    private int scrollStep;
    private int scrollRemainder;
    public int targetPos;
    private int minScroll;
    
    /**
     * maxScroll is kept at or above 0 and, when the content overflows, is a multiple of itemHeight
     * plus itemHeight times direction.
     */
    private int maxScroll;
    public int scrollPos;
    
    public ScrollPanel(final byte orientation, final int x, final int y, final int w, final int h, final int columns, final int rows) {
        super(orientation, x, y, w, h, columns, rows);
        this.hoverIndex = -1;
        this.clickIndex = -1;
        this.lastFirstIndex = -1;
        this.configure(0, columns, rows);
    }
    
    private void layout(final int itemHeight, final int visibleCount) {
        this.itemHeight = itemHeight;
        this.visibleCount = visibleCount;
        final short height = this.height;
        final int total = visibleCount * itemHeight;
        if (height < total) {
            // When the content is taller than the panel, the excess is rounded up to whole rows.
            // With itemHeight 20, 10 rows and height 150, the excess 50 becomes 60. Both ends are
            // then widened by one row times direction.
            this.minScroll = -(itemHeight * this.direction);
            this.maxScroll = total - height;
            if (this.maxScroll % itemHeight != 0) {
                this.maxScroll = this.maxScroll / itemHeight * itemHeight + itemHeight;
            }
            this.maxScroll += itemHeight * this.direction;
        }
        else {
            this.minScroll = 0;
            // When the content fits, maxScroll is zero or negative here and is clamped to 0 below.
            this.maxScroll = total - height;
        }
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }
    
    @Override
    public final void updateLayout() {
        try {
            super.updateLayout();
            // firstIndex is clamped to the whole-row range of the scroll limits before it sets the
            // target.
            if (this.firstIndex < this.minScroll / this.itemHeight) {
                this.firstIndex = this.minScroll / this.itemHeight;
            }
            if (this.firstIndex > this.maxScroll / this.itemHeight) {
                this.firstIndex = this.maxScroll / this.itemHeight;
            }
            if ((this.targetPos = this.firstIndex * this.itemHeight) < this.minScroll) {
                this.targetPos = this.minScroll;
            }
            if (this.targetPos > this.maxScroll) {
                this.targetPos = this.maxScroll;
            }
            // ease the scroll position towards the target in 1/16 steps
            if (this.scrollPos != this.targetPos) {
                // The step is a quarter of the gap held in sixteenths, and the remainder carries
                // the fraction to the next call. From 0 towards 100, the first call adds 25. The
                // next turns the gap of 75 into 300, adds 18 and keeps 12 sixteenths.
                this.scrollStep = this.targetPos - this.scrollPos << 2;
                final int sum = this.scrollRemainder + this.scrollStep;
                this.scrollPos += sum >> 4;
                this.scrollRemainder = (sum & 0xF);
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    public final void configure(final int direction, final int columns, final int rows) {
        this.direction = direction;
        // Orientations 1 and 2 scroll vertically with itemHeight 1, so rows serves as the content
        // height in pixels. Orientation 0 gets itemHeight 0: the divisions in updateLayout and
        // clampPosition then throw, their catch blocks absorb it, and vertical scrolling stays
        // inert. Any other orientation leaves the layout unchanged.
        if (this.orientation == 1) {
            this.setLayout(0, 0);
        }
        else {
            if (this.orientation == 0) {
                this.setLayout(1, columns);
                this.layout(0, 0);
                return;
            }
            if (this.orientation != 2) {
                return;
            }
            this.setLayout(1, columns);
        }
        this.layout(1, rows);
    }
    
    @Override
    public final void render(final Graphics graphics, final int x, final int y, final int w, final int h) {
        super.render(graphics, x, y, w, h);
        if (this.orientation == 2) {
            // After the base render, later drawing is shifted by the horizontal and vertical
            // scroll offsets.
            graphics.translate(-this.scrollOffset, -this.scrollPos);
        }
    }
    
    @Override
    public final void beginDrag(final int touchX, final int touchY) {
        this.hoverIndex = -1;
        this.selected = -1;
        this.clampPosition();
        // The press-time position and firstIndex are the baseline for scrollBy and for telling a
        // tap from a drag.
        this.savedPosition = this.position;
        this.lastFirstIndex = this.firstIndex;
        if (this.itemSize != 0) {
            this.pending = (touchX + this.scrollOffset) / this.itemSize;
        }
        if (this.itemHeight != 0) {
            // The row under the touch in content coordinates: touchY 45, scrollPos 20 and
            // itemHeight 25 give row 2.
            this.clickIndex = (touchY + this.scrollPos) / this.itemHeight;
        }
    }
    
    @Override
    public final boolean endDrag() {
        // Every drag field is reset either way; the result is true only if the position or first
        // row changed.
        if (this.savedPosition == this.position && this.lastFirstIndex == this.firstIndex) {
            this.pending = -1;
            this.savedPosition = -1;
            this.clickIndex = -1;
            this.lastFirstIndex = -1;
            return false;
        }
        this.pending = -1;
        this.savedPosition = -1;
        this.clickIndex = -1;
        this.lastFirstIndex = -1;
        return true;
    }
    
    @Override
    public final void scrollBy(final int dx, final int dy) {
        if (this.itemSize != 0) {
            this.position = this.savedPosition - dx / this.itemSize;
        }
        if (this.itemHeight != 0) {
            // Drag distance becomes whole rows by truncating division, and dragging down shows
            // earlier rows. With itemHeight 30, dy 70 moves firstIndex back by 2 from its
            // press-time value.
            this.firstIndex = this.lastFirstIndex - dy / this.itemHeight;
        }
    }
    
    @Override
    public final void clampPosition() {
        try {
            super.clampPosition();
            // The lower bound here is 0, not minScroll divided by itemHeight as in updateLayout.
            if (this.firstIndex < 0) {
                this.firstIndex = 0;
            }
            if (this.firstIndex > this.maxScroll / this.itemHeight) {
                this.firstIndex = this.maxScroll / this.itemHeight;
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    public final void handleRelease(final int touchX, final int touchY) {
        this.clampPosition();
        // Releasing outside the panel cancels any selection.
        if (!GameUtil.containsPoint(0, 0, this.width, this.height, touchX, touchY)) {
            this.pending = -1;
            this.selected = -1;
            this.clickIndex = -1;
            this.hoverIndex = -1;
        }
        else if (this.savedPosition == this.position && this.lastFirstIndex == this.firstIndex) {
            // A tap selects only when the release lands on the same column or row as the press,
            // and that index is within the item or row count.
            if (this.itemSize != 0 && this.pending < this.itemCount && this.pending == (touchX + this.scrollOffset) / this.itemSize) {
                this.selected = this.pending;
                this.hoverIndex = this.clickIndex;
            }
            else if (this.itemHeight != 0 && this.clickIndex < this.visibleCount && this.clickIndex == (touchY + this.scrollPos) / this.itemHeight) {
                this.selected = this.pending;
                this.hoverIndex = this.clickIndex;
            }
        }
        else {
            // Any movement during the touch makes it a drag, so nothing is selected.
            this.hoverIndex = -1;
            this.selected = -1;
        }
        // The sound plays only when both a selected item and a row index came from this tap.
        if (this.selected >= 0 && this.hoverIndex >= 0) {
            UiManager.getInstance().playSound16();
        }
    }
}
