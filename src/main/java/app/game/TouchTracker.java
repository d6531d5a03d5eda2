/*
 * Tracks one touch across an array of ClickRegion pointers, which must be set before use.
 * touchDown makes the first region containing the point active and starts a drag on its anchor
 * Slider. touchDragged scrolls that anchor once the finger has moved 5 or more from the down
 * point, or releases the anchor if the finger leaves the region. touchUp releases the anchor and
 * returns the region when the touch ends inside it. activeIndex is -1 when no touch is active.
 */
package app.game;

public final class TouchTracker
{
    public short activeIndex;
    private int dragThreshold;
    public ClickRegion[] pointers;
    public Point leftBounds, rightBounds;
    public int lastX, lastY;

    public TouchTracker()
    {
        this.activeIndex = -1;
        this.dragThreshold = 5;
    }

    public final short touchDown(int x, int y)
    {
        this.activeIndex = -1;
        this.lastX = x;
        this.lastY = y;
        for (int i = 0; i < this.pointers.length; ++i)
        {
            if (this.pointers[i] != null)
            {
                if (Util.isInside(this.pointers[i].left, this.pointers[i].top, this.pointers[i].right, this.pointers[i].bottom, x, y))
                {
                    this.activeIndex =(short)i;
                    this.pointers[i].timestamp = Util.currentTime();
                    if (this.pointers[i].anchor != null) {
                    	Slider anchor = this.pointers[i].anchor;
                        // When the region matches the anchor's size, local coordinates are
                        // relative to the region's corner. Otherwise the region's offsetX and
                        // offsetY are added back, so left 100, offsetX 20 and x 130 give 50, and
                        // dirty marks this case.
                        if (this.pointers[i].width() == anchor.width &&
                        	this.pointers[i].height() == anchor.height) {
                        
                            this.pointers[i].anchor.beginDrag(x - this.pointers[i].left, 
                                                         y - this.pointers[i].top);
                            
                            this.pointers[i].anchor.dirty = false;
                        }
                        else
                        {
                            this.pointers[i].anchor.beginDrag(x - (this.pointers[i].left - pointers[i].offsetX), 
                                                         y - (this.pointers[i].top - pointers[i].offsetY));
                            this.pointers[i].anchor.dirty = true;
                        }
                    }
                    return this.activeIndex;
                }
                else
                {
                    // Regions checked before the hit have their press timestamp cleared, while
                    // those after it keep theirs.
                    this.pointers[i].timestamp = 0L;
                }
            }
        }
        
        return this.activeIndex;
    }
    
    /**
     * lastX and lastY are set only by touchDown, so each scroll delta here and in touchDragged is
     * measured from the down point.
     */
    public final void dragTo(Slider target, int x, int y) {
    	try {
	        if (target != null)
	            target.scrollBy(x - lastX, y - lastY);
	        else
	        if (pointers[activeIndex] != null && pointers[activeIndex].anchor != null)
	            pointers[activeIndex].anchor.scrollBy(x - lastX, y - lastY);
    	} catch (Exception ex) { }
    }

    public final boolean isLongPressed(int n)
    {
        // Returns true once the active region has been held for at least 100 units of
        // Util.currentTime.
        return this.activeIndex == n && Util.currentTime() - this.pointers[n].timestamp >= 100L;
    }

    public final ClickRegion touchUp(int x, int y)
    {
        ClickRegion result = null;
        try
        {
            // With no active touch, index -1 makes this access throw, and the empty catch then
            // returns null.
            if (this.pointers[this.activeIndex] != null)
            {
                if (this.pointers[this.activeIndex].anchor != null)
                {
                	// The release point is converted the same way as touchDown's press point.
                	if(pointers[activeIndex].width() == pointers[activeIndex].anchor.width &&
	               	   pointers[activeIndex].height() == pointers[activeIndex].anchor.height)
                        this.pointers[this.activeIndex].anchor.handleRelease(
                            x - this.pointers[this.activeIndex].left, 
                            y - this.pointers[this.activeIndex].top);
	               else
                	    this.pointers[this.activeIndex].anchor.handleRelease(
	                            x - (this.pointers[this.activeIndex].left - pointers[activeIndex].offsetX), 
	                            y - (this.pointers[this.activeIndex].top - pointers[activeIndex].offsetY));
                }
                // The region is returned only when the touch ends inside it, which makes the touch
                // a click.
                if (Util.isInside(this.pointers[this.activeIndex].left, 
                           this.pointers[this.activeIndex].top, 
                           this.pointers[this.activeIndex].right, 
                           this.pointers[this.activeIndex].bottom, 
                           x, y))
                    result = this.pointers[this.activeIndex];
                this.pointers[this.activeIndex].timestamp = 0L;
            }
            this.activeIndex = -1;
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public final ClickRegion touchDragged(int x, int y)
    {
        ClickRegion result = null;
        try
        {
            if (this.pointers[this.activeIndex] != null)
            {
                if (Util.isInside(this.pointers[this.activeIndex].left, this.pointers[this.activeIndex].top, this.pointers[this.activeIndex].right, this.pointers[this.activeIndex].bottom, x, y))
                {
                    // Below the threshold nothing happens: a move from x 100 to x 104 with y
                    // unchanged returns null.
                    if (Util.abs(x - this.lastX) >= this.dragThreshold || 
                    		Util.abs(y - this.lastY) >= this.dragThreshold)
                    {
                        result = this.pointers[this.activeIndex];
                        if(	this.pointers[this.activeIndex].anchor != null)
                            this.pointers[this.activeIndex].anchor.scrollBy(x - this.lastX, y - this.lastY);
                    }
                }
                else
                {
                    // Leaving the region ends the touch as touchUp would, but no region is
                    // returned. activeIndex becomes -1, so a later touchUp returns null.
                    if (this.pointers[this.activeIndex].anchor != null)
                    {
                        if (pointers[activeIndex].width() == pointers[activeIndex].anchor.width &&
                            pointers[activeIndex].height() == pointers[activeIndex].anchor.height)
                            this.pointers[this.activeIndex].anchor.handleRelease(x - this.pointers[this.activeIndex].left, y - this.pointers[this.activeIndex].top);
                        else
                            this.pointers[this.activeIndex].anchor.handleRelease(
                                x - (this.pointers[this.activeIndex].left - pointers[activeIndex].offsetX),
                                y - (this.pointers[this.activeIndex].top - pointers[activeIndex].offsetY));
                    }
                    this.pointers[this.activeIndex].timestamp = 0L;
                    this.activeIndex = -1;
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }
}
