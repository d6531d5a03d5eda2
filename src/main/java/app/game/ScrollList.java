/*
 * Drop-down selector. Collapsed, it is a 20-pixel header showing the current label and an arrow; a
 * click expands a Slider list placed by layoutMode. createItems publishes click regions for the
 * current state, and handleEvent reacts to their codes. tick finishes a pick after a countdown: it
 * copies the Slider's selection into model.count, collapses the list and may notify the parent
 * scene. model.count is the current index shared by paint, tick and the getters.
 */
package app.game;

import java.util.Vector;

public class ScrollList extends Widget {
    public int rowHeight = 20;
    /**
     * Used as the x position of the header arrow.
     */
    private short padding = 12;
    public int selected = -1;
    public int maxWidth;
    /**
     * Widest label width plus 30, never below maxWidth after setModel. It is the first size
     * argument when expanded.
     */
    public int contentHeight;
    /**
     * Expanded size: one row per visible item, plus the header row, plus 1.
     */
    public int totalHeight;
    public int visibleCount;
    public boolean numbered;
    public boolean scrolling;
    public Slider cursor;
    public ListData model;
    /**
     * Display copies of the model labels, truncated to fit maxWidth.
     */
    public String[] labels;
    private boolean notifyOnSelect;
    public int layoutMode;
    /**
     * Ticks left before a clicked row is committed; while this is positive, clicks are ignored.
     */
    public int pendingTicks;

    public ScrollList(int x, int y, int maxWidth, int visibleCount, ListData model,
                      Scene ownerScene, int layoutMode, boolean notifyOnSelect) {
        // maxWidth is assigned before setModel, which uses it to truncate labels and to set the
        // minimum contentHeight.
        this.moveTo(x, y);
        this.parent = ownerScene;
        this.maxWidth = maxWidth;
        this.notifyOnSelect = notifyOnSelect;
        this.layoutMode = layoutMode;
        this.setModel(model, visibleCount);
    }

    @Override
    public void handleEvent(ClickRegion region, int mouseX, int mouseY) {
        // Clicks are dropped during a pending commit, so a second pick cannot replace the first
        // mid-countdown.
        if (this.focused || this.enabled2 || this.pendingTicks > 0) return;

        try {
            switch (region.code) {
                case -1002:
                    // Only a Slider holding a selection starts the 4-tick delay; tick performs the
                    // commit.
                    if (region.anchor.selected >= 0) {
                        this.pendingTicks = 4;
                    }
                    UiManager.getInstance().requestRepaint();
                    break;
                case -1001:
                    // The header back region collapses without changing model.count.
                    this.resetScroll();
                    break;
                case -1000:
                    this.scrolling = true;
                    this.setSize(this.contentHeight, this.totalHeight);
                    // The cursor is built on the first expand. Mode 0 puts it at y 21, below the
                    // header; mode 1 puts it at 21 minus the widget height, above the header. List
                    // height is the widget height less one row.
                    if (this.cursor == null) {
                        if (this.layoutMode == 0) {
                            this.cursor = new Slider((byte) 1, 0, 11 + 10, this.width, this.height - this.rowHeight, this.rowHeight,
                                    this.model.labels.length);
                        } else if (this.layoutMode == 1) {
                            this.cursor = new Slider((byte) 1, 0, 11 + 10 - this.height, this.width,
                                    this.height - this.rowHeight, this.rowHeight, this.model.labels.length);
                        }
                    }

                    Slider slider = this.cursor;
                    // The current scroll is kept if it lies within visibleCount / 2 + 1 rows of
                    // the selection; otherwise it jumps there. Example: visibleCount 5 and count
                    // 10 keep positions 7 to 13.
                    if (slider.position >= 0 && slider.position < this.model.labels.length) {
                        if (slider.position > this.model.count + this.visibleCount / 2 + 1
                                || slider.position < this.model.count - (this.visibleCount / 2 + 1)) {
                            slider.setPosition(this.model.count);
                        }
                    } else {
                        slider.setPosition(this.model.count);
                    }
                    this.cursor.selected = this.model.count;
                    UiManager.getInstance().requestRepaint();
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final Vector createItems() {
        if (this.focused || this.enabled2) return null;

        Vector items = new Vector();
        ClickRegion region;
        // Collapsed: a single -1000 region spans the header, with right edge getVisibleHeight()
        // and bottom 20. Expanded: a -1001 back region on that same rectangle comes first, then a
        // -1002 region over the cursor, anchored to the cursor, so its offsets are 0.
        if (!this.scrolling) {
            region = new ClickRegion(-1000, 0, 0, this.getVisibleHeight(), 20, null, this);
        } else {
            ClickRegion backButton = new ClickRegion(-1001, 0, 0, this.getVisibleHeight(), 20, null, this);
            items.addElement(backButton);
            region = new ClickRegion(-1002, this.cursor.x, this.cursor.y,
                    this.cursor.x + this.cursor.width, this.cursor.y + this.cursor.height,
                    this.cursor, this);
        }
        items.addElement(region);
        return items;
    }

    @Override
    public void paint(Graphics g) {
        if (this.enabled2) return;

        short frameX = this.padding;
        this.drawPanelStyled(g, 0, 0, this.getVisibleHeight() - 18, 20, 46, 22, 23, 1, 1);
        // Flag 0 dims the arrow to alpha 30 until resetAlpha.
        if (this.hasFlag(0)) {
            g.setAlpha(30);
        }

        // The arrow is drawn at angle 0 in mode 0 and 180 in mode 1, matching the side the list
        // opens on.
        if (this.layoutMode == 0) {
            Icons.drawArrow(g, frameX, 0, this.getVisibleHeight(), 2, 24);
        } else if (this.layoutMode == 1) {
            Icons.drawArrow(g, frameX, 180, this.getVisibleHeight(), 2, 24);
        }
        g.resetAlpha();

        int index = this.model.count;
        if (index >= 0 && index < this.model.labels.length) {
            // The header uses the truncated copy with ":-space" removed; numbering is 1-based, so
            // count 2 shows "3. ".
            String label = this.labels[index].trim().replaceAll(":-space", "");
            if (this.numbered) {
                label = (this.model.count + 1) + ". " + label;
            }

            TextRenderer font;
            int color;
            int shadowColor;
            if (this.focused) {
                font = TextRenderer.titleFont;
                color = -3089954;
                shadowColor = 0;
            } else {
                font = TextRenderer.titleFont;
                color = -1;
                shadowColor = -16777216;
            }

            TextRenderer.drawTextWidth(font, g, label, 5, 9, 0, color, shadowColor);
        }

        if (this.scrolling) {
            Icons.fillFrame(g, this.cursor.x, this.cursor.y, this.cursor.width,
                    this.cursor.height, -8492991, 22, 23, 1, 1, 90);

            // Decorative strips every 40 pixels alternate between angle 90 and -270: barY 0 gives
            // 90, 40 gives -270, 80 gives 90.
            for (int barY = 0; barY < this.cursor.width - 40; barY += 40) {
                if (this.layoutMode == 0) {
                    int angle = barY / 40 % 2 != 0 ? -270 : 90;
                    GfxUtil.drawScaledFrame(g, 46, angle, barY + 3, 24, 34, this.cursor.height - 6);
                } else if (this.layoutMode == 1) {
                    int angle = barY / 40 % 2 != 0 ? -270 : 90;
                    GfxUtil.drawScaledFrame(g, 46, angle, barY + 3, -this.cursor.height + 3, 34, this.cursor.height - 6);
                }
            }

            this.drawChild(g, this.cursor);
            // Only rows the cursor reports as near are drawn, using the full model labels. Row i
            // is centred at i * itemSize + itemSize / 2, and the pending row is shifted 1 pixel.
            for (int i = 0; i < this.model.labels.length; i++) {
                if (this.cursor.isNearPosition(i)) {
                    if (i == this.cursor.selected) {
                        Icons.fillSelection(g, 1, i * this.cursor.itemSize + 1, this.cursor.width - 2,
                                this.cursor.itemSize - 2);
                    }

                    String itemLabel = this.model.labels[i];
                    if (this.numbered) {
                        itemLabel = (i + 1) + ". " + itemLabel;
                    }

                    if (i == this.cursor.pending) {
                        TextRenderer.drawTextWidth(TextRenderer.titleFont, g, itemLabel, 6, 1 + i * this.cursor.itemSize
                                + this.cursor.itemSize / 2, 0, -1, -11184811);
                    } else {
                        TextRenderer.drawTextWidth(TextRenderer.titleFont, g, itemLabel, 5, i * this.cursor.itemSize
                                + this.cursor.itemSize / 2, 0, -1, -11184811);
                    }
                }
            }
            this.restoreClip(g);
            this.cursor.drawChild(g, this, 0);
        }
    }

    @Override
    public final void tick() {
        // Nothing advances while focused, so the countdown pauses.
        if (this.focused) return;

        if (this.scrolling) {
            this.cursor.updateLayout();
        }

        if (this.pendingTicks > 0) {
            this.pendingTicks--;
            // The commit happens on the tick that reaches 0, so setting 4 commits on the fourth
            // tick. model.count is updated before the collapse and the notification.
            if (this.pendingTicks == 0) {
                if (this.cursor.selected >= 0) {
                    this.model.count = this.cursor.selected;
                    this.resetScroll();
                    if (this.notifyOnSelect) {
                        this.parent.notifyAction(this.model.type, this.model, this);
                    }
                }
            }
        }
    }

    public final void setSelected(int index) {
        this.model.count = index;
    }

    public final void setModel(ListData model, int visibleCount) {
        this.visibleCount = visibleCount;
        // Example: rowHeight 20 and visibleCount 5 give 20 * 5 + 20 + 1 = 121.
        this.totalHeight = this.rowHeight * visibleCount + this.rowHeight + 1;
        this.model = model;
        this.labels = new String[model.labels.length];

        for (int i = 0; i < this.model.labels.length; i++) {
            int textWidth = TextRenderer.getTextWidthNoPad(TextRenderer.titleFont, this.model.labels[i]);
            int paddedWidth = textWidth + 30;
            // contentHeight only grows here, so a narrower model keeps the earlier width.
            if (paddedWidth > this.contentHeight) {
                this.contentHeight = paddedWidth;
            }
            // A label wider than maxWidth - 30 keeps only its first wrapped line at that width,
            // followed by "...".
            if (textWidth > this.maxWidth - 30) {
                this.labels[i] = TextRenderer.wrapTextToArray(TextRenderer.titleFont,
                        this.model.labels[i], this.maxWidth - 30)[0].toString() + "...";
            } else {
                this.labels[i] = this.model.labels[i];
            }
        }

        if (this.contentHeight < this.maxWidth) {
            this.contentHeight = this.maxWidth;
        }

        this.resetScroll();
        // Once the cursor exists, it is rebuilt for the new item count. The old selection carries
        // over and is reset to 0 when it is out of range for a non-empty list.
        if (this.cursor != null) {
            int oldSelected = this.cursor.selected;
            this.setSize(this.contentHeight, this.totalHeight);
            if (this.layoutMode == 0) {
                this.cursor = new Slider((byte) 1, 0, 11 + 10, this.width, this.height - this.rowHeight - 1,
                        this.rowHeight, model.labels.length);
            } else if (this.layoutMode == 1) {
                this.cursor = new Slider((byte) 1, 0, 11 + 10 - this.height, this.width,
                        this.height - this.rowHeight - 1, this.rowHeight, model.labels.length);
            }
            this.model.count = oldSelected;
            if (model.labels.length > 0 && (oldSelected >= model.labels.length || oldSelected < 0)) {
                model.count = 0;
            }
            this.cursor.setPosition(model.count);
            this.cursor.selected = this.model.count;
            this.resetScroll();
        }
    }

    public final short getSelectedLevel() {
        // model.count must be a valid index into model.icons.
        return this.model.icons[this.model.count];
    }

    public final String getSelectedLabel() {
        return this.model.labels[this.model.count];
    }

    public final void resetScroll() {
        this.scrolling = false;
        // Collapses to the header size of getVisibleHeight() by 20.
        this.setSize(this.getVisibleHeight(), 20);
    }

    public final int getVisibleHeight() {
        // Returns the smaller of contentHeight and maxWidth.
        return this.contentHeight > this.maxWidth ? this.maxWidth : this.contentHeight;
    }
}
