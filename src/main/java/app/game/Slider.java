/*
 * Keeps the scroll state of a list along one axis, vertical when orientation is 1 and horizontal
 * when 0, and draws its scrollbar. configure or setLayout derive the pixel bounds minOffset and
 * maxOffset from item size, count and viewport. A gesture runs beginDrag on press, scrollBy as the
 * pointer moves, then handleRelease and endDrag on release, turning drag distance into a
 * whole-item position. updateLayout, called each frame, eases scrollOffset toward that position,
 * and render shifts drawing by scrollOffset. A press and release on the same item without
 * scrolling sets selected and plays the sound chosen by action.
 */
package app.game;

public class Slider extends UiPainter {
    /**
     * Index of the item the list scrolls to; updateLayout sets target to this times itemSize.
     */
    public int position;
    public int minOffset;
    public int maxOffset;
    /**
     * Current pixel scroll along the axis, eased toward target by updateLayout.
     */
    public int scrollOffset;
    public int delta;
    /**
     * The position when the current drag began, or -1 when no drag is active; scrollBy measures
     * from it.
     */
    public int savedPosition = -1;
    /**
     * Item index under the pointer at press time, or -1.
     */
    public int pending = -1;
    /**
     * Item chosen by the last tap, or -1.
     */
    public int selected = -1;
    public byte orientation;
    public int itemSize;
    public int itemCount;
    /**
     * Extra items of scroll margin past each end, added by configure and setLayout when the
     * content overflows.
     */
    public int direction;
    /**
     * Carry of sixteenths of a pixel between easing steps, 0 to 15 after each updateLayout step.
     */
    public int remainder;
    public int target;
    public int color = 1343692834;
    public boolean dirty;
    public boolean scrolling;
    private int offsetX;
    private int offsetY;
    private long startTime;
    /**
     * Length in pixels of the drawn track and the range the thumb moves in.
     */
    public int trackWidth;
    /**
     * labelX and labelY are set by drawChildBar to the track's top-left corner, whether or not the
     * track is drawn.
     */
    public int labelX;
    public int labelY;
    /**
     * Picks the sound dispatchAction plays: -2, -1 or 1; any other value plays none.
     */
    public int action = 1;

    public Slider(byte orientation, int x, int y, int w, int h, int itemSize, int itemCount) {
        this.orientation = orientation;
        setLocation(x, y);
        setSize(w, h);
        configure(1, itemSize, itemCount);
        // Leaves 10 pixels of padding at each end, the same as getTopPadding gives when compact is
        // false.
        trackWidth = h - 20;
    }

    /**
     * The region has the slider's size, is shifted by dx, dy from its position, and sends clicks
     * to callback.
     */
    public final ClickRegion createNode(int id, int dx, int dy, Callback callback) {
        return new ClickRegion(id, this.x+dx, this.y+dy, this.x+dx + width, this.y + dy + height, this, callback);
    }
    
    public final ClickRegion createNode(int id, Callback callback) {
        return createNodeAt(id, callback);
    }

    public final ClickRegion createNodeAt(int id, Callback eventCListener) {
        return new ClickRegion(id, this.x, this.y, this.x + width, this.y + height, this, eventCListener);
    }
    
    /**
     * Same bounds as createNodeAt, carrying obj with the region.
     */
    public final ClickRegion createNodeWithData(int id, Callback eventCListener, Object obj) {
        return new ClickRegion(id, this.x, this.y, this.x + width, this.y + height, this, eventCListener, obj);
    }
    
    public void updateLayout() {
        try {
            // Guards the divisions below; a zero itemSize is replaced by 1 for good.
            if (itemSize == 0) {
                itemSize = 1;
            }
            // Keeps position within the item range the offsets allow; minOffset -30 and maxOffset
            // 90 with itemSize 30 give positions -1 to 3.
            if (position < minOffset / itemSize) {
                position = minOffset / itemSize;
            }
            if (position > maxOffset / itemSize) {
                position = maxOffset / itemSize;
            }
            target = position * itemSize;
            if (target < minOffset) {
                target = minOffset;
            }
            if (target > maxOffset) {
                target = maxOffset;
            }
            if (scrollOffset != target) {
                // Each call moves a quarter of the gap. The gap times 4 is added to remainder in
                // sixteenths, the whole pixels (remainder >> 4) are applied and the low 4 bits are
                // kept. From 0 toward 90, remainder 360 moves 22 pixels and keeps 8; next the gap
                // of 68 gives 280, moving 17 more to 39. The arithmetic shift and mask stay
                // consistent for negative gaps.
                delta = target - scrollOffset << 2;
                remainder += delta;
                scrollOffset += remainder >> 4;
                remainder &= 15;
                // Restarts the scrollbar fade on every step of motion.
                startTime = System.currentTimeMillis();
            }
        } catch (final Exception exception) {
            Util.logException(exception);
        }
    }
    
    /**
     * Sets the target item and clamps it with clampPosition; updateLayout then animates toward it.
     */
    public final void setPosition(final int newPosition) {
        try {
            position = newPosition;
            clampPosition();
        } catch (final Exception exception) {
            Util.logException(exception);
        }
    }
    
    public Slider(byte orientation, int x, int y, int w, int h, int itemSize, int itemCount, boolean compact) {
        this.orientation = orientation;
        setLocation(x, y);
        setSize(w, h);
        configure(1, itemSize, itemCount);
        this.compact = compact;
        // Uses getTopPadding at each end, so a compact slider gets h - 6 and the other h - 20.
        trackWidth = h - 2 * getTopPadding();
    }
    
    /**
     * dir becomes direction, the item margin. The vertical layout is computed here, and the
     * horizontal one goes to setLayout, which follows the same rules against width.
     */
    public void configure(int dir, final int size, final int count) {
        direction = dir;
        if (orientation == 1) {
            itemSize = size;
            itemCount = count;
            // With height 100, size 30, count 5 and dir 1, the 150 pixels of content overflow.
            // minOffset is -30, and maxOffset starts at 50, rounds up to a whole item, 60, then
            // adds 30 to make 90.
            if (height < count * size) {
                minOffset = -(size * dir);
                maxOffset = count * size - height;
                if (maxOffset % size != 0) {
                    maxOffset = maxOffset / size * size + size;
                }
                maxOffset += size * dir;
            }
            else {
                // The content fits, so there is no margin, and the negative difference is clamped
                // to 0 below.
                minOffset = 0;
                maxOffset = count * size - height;
            }
            if (maxOffset < 0) {
                maxOffset = 0;
            }
        }
        else if (orientation == 0) {
            setLayout(size, count);
        }
    }
    
    public final void drawTrack(final Graphics graphics) {
        // Draws only when the vertical content is taller than the viewport.
        if (orientation == 1 && itemCount * itemSize > height) {
            float min;
            // The thumb fraction is scrollOffset over maxOffset - itemSize, capped so that a thumb
            // of length itemSize ends inside the track. With trackWidth 80, itemSize 30, maxOffset
            // 90 and scrollOffset 30, 0.5 is below the 0.625 cap, which gives thumbOffset 40.
            if ((min = scrollOffset / (float)(maxOffset - itemSize)) < 0.0f) {
                min = 0.0f;
            }
            if (min > 1.0f - itemSize / (float)trackWidth) {
                min = 1.0f - itemSize / (float)trackWidth;
            }
            int thumbOffset;
            if ((thumbOffset = (int)(min * trackWidth)) < 0) {
                thumbOffset = 0;
            }
            // fades out over one second after the last scroll, down to a floor of 30
            int alpha = (int)(100.0f - (System.currentTimeMillis() - startTime) / 1000.0f * 100.0f);
            if (alpha < 30) {
                alpha = 30;
            }
            graphics.setAlpha(alpha);
            graphics.setColor(color);
            // The track sits 10 pixels right of the area and 20 below its top, shifted by the
            // offsets given to drawAt.
            graphics.fillRect(this.x + width + 10 + offsetX, this.y + 20 + this.offsetY, 2, trackWidth);
            // Only the track fades; full opacity is restored so the thumb is drawn solid.
            graphics.alpha = 1.0f;
            graphics.setColor(16418833);
            graphics.fillRect(this.x + width + 10 + offsetX, this.y + thumbOffset + 20 + this.offsetY, 2, itemSize);
        }
    }
    
    public final void drawAt(final Graphics graphics, final int x, final int y, final int color) {
        offsetX = x;
        offsetY = y;
        this.color = color;
        drawTrack(graphics);
    }
    
    /**
     * Places the origin at the slider plus x, y and clips to the viewport before translating. It
     * then shifts by -scrollOffset along the axis, so content drawn at its own coordinates appears
     * scrolled.
     */
    public void render(final Graphics graphics, final int x, final int y, final int clipWidth, final int clipHeight) {
        setOrigin(graphics, this.x + x, this.y + y);
        graphics.setClip(0, 0, clipWidth, clipHeight);
        if (orientation == 1) {
            graphics.translate(0, -scrollOffset);
        }
        else if (orientation == 0) {
            graphics.translate(-scrollOffset, 0);
        }
    }
    
    public final void drawChild(final Graphics graphics, final UiPainter child, final int shift) {
        drawChildBar(graphics, child, shift, true);
    }
    
    /**
     * Draws the bar beside child in absolute coordinates: it saves the graphics origin, zeroes it,
     * and restores it at the end.
     */
    public final void drawChildBar(final Graphics graphics, final UiPainter child, final int shift, final boolean showTrack) {
        // When the child's parent is an ActorBase, the parent's position becomes the offset, which
        // drawTrack also uses later.
        if (child instanceof Widget) {
            final Point parent = ((Widget)child).parent;
            if (parent instanceof ActorBase) {
                final int parentX = parent.x;
                final int parentY = parent.y;
                offsetX = parentX;
                offsetY = parentY;
            }
        }
        if (orientation == 1 && itemCount * itemSize > height) {
            final int localOriginX = graphics.originX;
            final int localOriginY = graphics.originY;
            final int childX = child.x;
            final int childY = child.y;
            child.setOrigin(graphics, 0, 0);
            float min;
            if ((min = scrollOffset / (float)(maxOffset - itemSize)) < 0.0f) {
                min = 0.0f;
            }
            if (min > 1.0f - itemSize / (float)trackWidth) {
                min = 1.0f - itemSize / (float)trackWidth;
            }
            int thumbOffset;
            if ((thumbOffset = (int)(min * trackWidth)) < 0) {
                thumbOffset = 0;
            }
            int alpha = (int)(100.0f - (System.currentTimeMillis() - startTime) / 1000.0f * 100.0f);
            if (alpha < 30) {
                alpha = 30;
            }
            // Recorded even when showTrack is false.
            labelX = this.x + width - 5 + shift + offsetX;
            labelY = this.y + this.getTopPadding() + offsetY;
            // The thumb is drawn either way; showTrack only controls the faded track.
            if (showTrack) {
                graphics.setAlpha(alpha);
                graphics.setColor(this.color);
                graphics.fillRect(this.x + childX + width - 5 + shift + offsetX, this.y + childY + this.getTopPadding() + offsetY, 2, trackWidth);
                graphics.alpha = 1.0f;
            }
            graphics.setColor(16418833);
            graphics.fillRect(childX + this.x + width - 5 + shift + offsetX, childY + this.y + thumbOffset + this.getTopPadding() + offsetY, 2, itemSize);
            setOrigin(graphics, localOriginX, localOriginY);
        }
    }
    
    /**
     * Highlights the selected row, inset 7 pixels on each side of the menu at its scrolled y, then
     * draws the scrollbar and restores the origin.
     */
    public final void drawItem(final Graphics graphics, final PopupMenu popupMenu) {
        final int localOriginX = graphics.originX;
        final int localOriginY = graphics.originY;
        final int menuX = popupMenu.x;
        final int menuY = popupMenu.y;
        popupMenu.setOrigin(graphics, 0, 0);
        if (selected >= 0) {
            Icons.drawIcon(graphics, menuX + 7, menuY + selected * itemSize + this.y - scrollOffset, popupMenu.width - 14, itemSize);
        }
        drawThumb(graphics, popupMenu);
        setOrigin(graphics, localOriginX, localOriginY);
    }
    
    /**
     * Plays a sound only when a tap selected an item.
     */
    protected final void dispatchAction() {
        if (selected >= 0) {
            if (action == -2) {
                SoundManager.getInstance().playSound0();
            }
            else if (action == -1) {
                SoundManager.getInstance().playSound19();
            }
            else if (action == 1) {
                SoundManager.getInstance().playSound16();
            }
        }
    }
    
    /**
     * Only moves the origin; unlike render, it sets no clip and no scroll translation.
     */
    public final void drawFrame(final Graphics graphics, final int x, final int y, final int clipWidth, final int clipHeight) {
        setOrigin(graphics, this.x + x, this.y + y);
    }
    
    /**
     * Uses the same thumb math as drawTrack, but the bar sits 5 pixels inside the menu's right
     * edge.
     */
    public final void drawThumb(final Graphics graphics, final PopupMenu menu) {
        final int localOriginX = graphics.originX;
        final int localOriginY = graphics.originY;
        if (orientation == 1 && itemCount * itemSize > height) {
            final int menuX = menu.x;
            final int menuY = menu.y;
            menu.setOrigin(graphics, 0, 0);
            float min;
            if ((min = scrollOffset / (float)(maxOffset - itemSize)) < 0.0f) {
                min = 0.0f;
            }
            if (min > 1.0f - itemSize / (float)trackWidth) {
                min = 1.0f - itemSize / (float)trackWidth;
            }
            int thumbOffset;
            if ((thumbOffset = (int)(min * trackWidth)) < 0) {
                thumbOffset = 0;
            }
            int alpha = (int)(100.0f - (System.currentTimeMillis() - startTime) / 1000.0f * 100.0f);
            if (alpha < 30) {
                alpha = 30;
            }
            graphics.setAlpha(alpha);
            graphics.setColor(color);
            graphics.fillRect(menu.width + menuX - 5, this.y + menuY + this.getTopPadding() + offsetY, 2, trackWidth);
            graphics.setColor(16418833);
            graphics.alpha = 1.0f;
            graphics.fillRect(menuX + menu.width - 5, menuY + this.y + thumbOffset + this.getTopPadding() + offsetY, 2, itemSize);
            setOrigin(graphics, localOriginX, localOriginY);
        }
    }
    
    /**
     * True for items from one before position to one past the last visible item. With height 100
     * and itemSize 30, three items fit, so position 2 accepts indexes 1 to 6. itemSize must be
     * nonzero here.
     */
    public final boolean isNearPosition(final int index) {
        final int visibleItems = ((orientation == 1) ? height : width) / itemSize;
        return position - 1 <= index && index <= position + 1 + visibleItems;
    }
    
    /**
     * Starts a gesture: clears the last tap and records savedPosition and the item under the
     * pointer. With scrollOffset 45, y 20 and itemSize 30, pending is 2.
     */
    public void beginDrag(int x, int y) {
        selected = -1;
        clampPosition();
        savedPosition = position;
        if (orientation == 1 && itemSize != 0) {
            pending = (scrollOffset + y) / itemSize;
        }
        else if (orientation == 0 && itemSize != 0) {
            pending = (scrollOffset + x) / itemSize;
        }
    }
    
    /**
     * Reports whether the drag changed position and clears savedPosition and pending, so it must
     * come after handleRelease, which reads them.
     */
    public boolean endDrag() {
        boolean b = false;
        if (savedPosition != position) {
            b = true;
        }
        pending = -1;
        savedPosition = -1;
        return b;
    }
    
    /**
     * With itemSize 30, scrollOffset 60 and height 100, offsets 30 to 190 pass.
     */
    public final boolean isInView(final int offset) {
        final int itemSize = this.itemSize;
        final int scrollOffset = this.scrollOffset;
        // Allows one item of slack beyond each edge. It measures against height when vertical and
        // width when horizontal.
        return scrollOffset - itemSize <= offset && offset <= scrollOffset + itemSize + ((orientation == 1) ? height : width);
    }
    
    /**
     * Clamps and drops any tap or pending press, leaving savedPosition as it is.
     */
    public final void reset() {
        clampPosition();
        selected = pending = -1;
    }
    
    /**
     * dx and dy are the total pointer travel since beginDrag, because position is rebuilt from
     * savedPosition on each call; moving down or right lowers position. Position is not clamped
     * here.
     */
    public void scrollBy(int dx, int dy) {
        scrolling = true;
        final int itemSize = this.itemSize;
        // larger items scroll faster; the factor is capped at size 55
        if (itemSize > 30) {
            int scale = 55;
            if (itemSize <= 55) {
                scale = itemSize;
            }
            int divisor;
            // With itemSize 40, scale is 40 and divisor 25, so dy 50 becomes 80, which is two
            // items. The smallest divisor reached is 18, at scale 55.
            if ((divisor = 30 - (scale - 30) / 2) <= 0) {
                divisor = 1;
            }
            dx = dx * scale / divisor;
            dy = dy * scale / divisor;
        }
        if (orientation == 1 && itemSize != 0) {
            position = savedPosition - dy / itemSize;
        }
        else if (orientation == 0 && itemSize != 0) {
            position = savedPosition - dx / itemSize;
        }
    }
    
    /**
     * With maxOffset 90 and itemSize 30, position may range from 0 to 2.
     */
    public void clampPosition() {
        try {
            // The lower bound is applied last, so content that fits leaves position at 0. With
            // itemSize 0 the upper check throws ArithmeticException, which is logged.
            if (position > maxOffset / itemSize - 1) {
                position = maxOffset / itemSize - 1;
            }
            if (position < 0) {
                position = 0;
            }
        } catch (final Exception exception) {
            Util.logException(exception);
        }
    }
    
    /**
     * Ends scrolling. A changed position counts as a scroll, not a tap; otherwise the release must
     * land on the same item as the press, within itemCount and at a non-negative content offset,
     * for that item to become selected. dispatchAction then plays the sound if an item was
     * selected.
     */
    public void handleRelease(final int x, final int y) {
        scrolling = false;
        clampPosition();
        if (savedPosition != position) {
            selected = -1;
        }
        else if (orientation == 1 && itemSize != 0 && scrollOffset + y >= 0 && pending < itemCount && pending == (scrollOffset + y) / itemSize) {
            selected = pending;
        }
        else if (orientation == 0 && itemSize != 0 && scrollOffset + x >= 0 && pending < itemCount && pending == (scrollOffset + x) / itemSize) {
            selected = pending;
        }
        dispatchAction();
    }
    
    /**
     * Horizontal counterpart of configure's vertical branch, using width. It takes its margin from
     * the current direction, which it is not passed, so configure or an earlier setting must have
     * set direction.
     */
    public final void setLayout(final int itemSize, final int itemCount) {
        this.itemSize = itemSize;
        this.itemCount = itemCount;
        if (width < itemCount * itemSize) {
            minOffset = -(itemSize * direction);
            maxOffset = itemCount * itemSize - width;
            if (maxOffset % itemSize != 0) {
                maxOffset = maxOffset / itemSize * itemSize + itemSize;
            }
            maxOffset += itemSize * direction;
        }
        else {
            minOffset = 0;
            maxOffset = itemCount * itemSize - width;
        }
        if (maxOffset < 0) {
            maxOffset = 0;
        }
    }

    /**
     * Inset of the drawn track from the slider's top, 3 when compact and 10 otherwise.
     */
    private int getTopPadding() {
        return this.compact ? 3 : 10;
    }

    /** Per-frame step: the same as updateLayout. */
    public final void update() {
        updateLayout();
    }

    public final boolean isRowVisible(final int index) {
        return isNearPosition(index);
    }

    public final ClickRegion createRegion(int id, Callback callback) {
        return createNodeAt(id, callback);
    }

    public final void drawOverlay(final Graphics graphics, final PopupMenu menu) {
        drawThumb(graphics, menu);
    }

    /** Draws the scroll track and thumb at the offsets last given to drawAt. */
    public final void paint(final Graphics graphics) {
        drawTrack(graphics);
    }

    /** Sizes the list to the data's rows, keeping the item size and margin. */
    public final void setData(final ListData data) {
        configure(direction, itemSize, data.labels.length);
    }
}
