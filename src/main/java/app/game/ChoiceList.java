/*
 * Draws a horizontal strip of labelled choices, one per entry of a ListData, and swaps a set of
 * widgets in the owning scene to match the chosen entry. Each entry keeps its own widget list.
 * select puts only the chosen entry's widgets into the owner's widget vector, and the chosen index
 * lives in the shared ListData count. Entries can be hidden or checked through boolean arrays that
 * run parallel to the labels. Once openSubMenu has built a sub-list of the visible entries,
 * painting, hit testing and selection go through that sub-list, and setSelected maps its choice
 * back to an index here by label text.
 */
package app.game;

import java.util.Vector;

public final class ChoiceList extends UiPainter
{
    /**
     * One widget list per label, indexed like items.labels. addItemAt fills them, and select swaps
     * them into the owner.
     */
    private Vector[] itemLists;
    public ListData items;
    public Slider grid;
    public ChoiceList subMenu;
    private SpriteSequence scrollBar;
    private Scene owner;
    private short padding;
    /**
     * Parallel to items.labels; a checked entry gets a mark drawn under its label, and copyChecked
     * passes the visible flags to the sub-list.
     */
    public boolean[] checked;
    /**
     * Parallel to items.labels; a hidden entry is neither drawn nor selectable and is left out of
     * the sub-list.
     */
    public boolean[] hidden;
    private ActorBase parent;
    public boolean disabled;
    public int columnWidth;

    /**
     * Uses a fixed height of 23 whatever height is passed, and leaves parent unset, so openSubMenu
     * needs a list built by the ActorBase constructor.
     */
    public ChoiceList(final ListData list, final int x, final int y, final int width, final int height, final int spacing, final Scene scene)
    {
        this.padding = 21;
        this.setup(list, x, y, width, 23, spacing, scene, false);
    }

    private void setup(final ListData items, final int x, final int y, final int width, final int height, final int spacing, final Scene owner, final boolean flag)
    {
        // Each entry gets an equal share of the width, rounded down: width 180 with 3 labels gives
        // 60 each. Any remainder goes to the last entry's highlight in paint. An empty label array
        // divides by zero and throws ArithmeticException.
        final int itemSize = width / items.labels.length;
        this.setPosition(x, y);
        this.setSize(width, height);
        this.owner = owner;
        this.items = items;
        (this.grid = new Slider((byte) 0, 0, 2, width, height - 3, itemSize, items.labels.length)).action = -1;
        this.scrollBar = new SpriteSequence(0, 0, 0, 2, (byte) 7, items.labels.length);
        this.itemLists = new Vector[items.labels.length];
        for (int i = 0; i < this.itemLists.length; ++i)
        {
            this.itemLists[i] = new Vector();
        }
        this.checked = new boolean[items.labels.length];
        this.hidden = new boolean[items.labels.length];
    }

    /**
     * A hidden in-range index is ignored and leaves the selection as it was; any other index
     * becomes the new count. The widgets of every entry are removed from the owner first, so only
     * the chosen entry's set remains. After that, the first MapLayer in the owner's widgets, if
     * there is one, is dropped.
     */
    private void select(int count)
    {
        if (count < 0 || count >= this.hidden.length || !this.hidden[count])
        {
            this.items.count = count;
            for (int i = 0; i < this.itemLists.length; ++i)
            {
                for (int j = 0; j < this.itemLists[i].size(); ++j)
                {
                    this.owner.widgets.removeElement(this.itemLists[i].elementAt(j));
                }
            }
            // count must index itemLists, so an index outside the label range throws here.
            for (int n = 0; n < this.itemLists[this.items.count].size(); ++n)
            {
                this.owner.widgets.addElement(this.itemLists[this.items.count].elementAt(n));
            }
            for (int k = 0; k < this.owner.widgets.size(); ++k)
            {
                if (this.owner.widgets.get(k) instanceof MapLayer)
                {
                    this.owner.widgets.remove(k);
                    break;
                }
            }
        }
    }

    /**
     * Builds a sub-list of the visible labels in order and selects in it the position the current
     * entry takes there. With labels A, B, C, D, B hidden and C current, the sub-list is A, C, D
     * and its selection is 1. The sub-list is placed through the parent constructor, so parent
     * must be set.
     */
    public final void openSubMenu()
    {
        final int currentIndex = this.getCurrentIndex();
        final Vector<String> vector = new Vector<String>();
        int subIndex = 0;
        for (int i = 0; i < this.hidden.length; ++i)
        {
            if (!this.hidden[i])
            {
                if (i == currentIndex)
                {
                    subIndex = vector.size();
                }
                vector.add(this.items.labels[i]);
            }
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < array.length; ++j)
        {
            array[j] = vector.get(j);
        }
        (this.subMenu = new ChoiceList(new ListData(this.items.type, array), this.parent)).setSelected(subIndex);
    }

    /**
     * With a sub-list, selected indexes the sub-list. Its label is looked up here and the first
     * entry with equal text is selected, so duplicate labels resolve to the first one and an
     * unmatched label changes nothing. Without a sub-list, the index is selected directly.
     */
    public final void setSelected(int selected)
    {
        if (this.subMenu != null)
        {
            this.subMenu.items.count = selected;
            final String s = this.subMenu.items.labels[this.subMenu.getCurrentIndex()];
            for (int i = 0; i < this.items.labels.length; ++i)
            {
                if (s.equals(this.items.labels[i]))
                {
                    this.select(i);
                    return;
                }
            }
            return;
        }
        this.select(selected);
    }

    public final void addItemAt(final Widget widget, final int index)
    {
        this.itemLists[index].addElement(widget);
    }

    public final void paint(final Graphics graphics)
    {
        if (this.subMenu != null)
        {
            this.subMenu.paint(graphics);
            return;
        }
        if (!this.disabled)
        {
            // The graphics origin is saved here and restored at the end, so the strip can draw in
            // its own coordinates.
            final int savedX = graphics.translateX;
            final int savedY = graphics.translateY;
            this.setOrigin(graphics, this.owner.x + this.x, this.owner.y + this.y);
            Icons.drawBar(graphics, 87, 88, 0, -1, this.width, 29);
            // The highlight under the current entry is a full, left-end, right-end or middle
            // piece, chosen by position. The right-end piece runs to the strip's edge, so with
            // width 182 and itemSize 60 the last entry's highlight is 182 - 120 = 62 wide.
            if (this.grid.itemCount < 2)
            {
                Icons.drawBar(graphics, 47, 48, 0, -1, this.width, 29);
            } else if (this.getCurrentIndex() == 0)
            {
                Icons.drawBarStart(graphics, 47, 48, this.getCurrentIndex() * this.grid.itemSize, -1, this.grid.itemSize, 29);
            } else if (this.getCurrentIndex() == this.grid.itemCount - 1)
            {
                Icons.drawBarEnd(graphics, 47, 48, this.grid.itemSize * this.getCurrentIndex(), -1, this.width - this.getCurrentIndex() * this.grid.itemSize, 29);
            } else
            {
                Icons.drawBarMiddle(graphics, 47, 48, this.getCurrentIndex() * this.grid.itemSize, -1, this.grid.itemSize, 29);
            }
            this.grid.drawFrame(graphics, this.owner.x + this.x, this.owner.y + this.y, this.grid.width, this.grid.height);
            for (int i = 0; i < this.grid.itemCount; ++i)
            {
                // Only entries that the grid reports near its position and that are not hidden get
                // a label.
                if (this.grid.isNearPosition(i) && (i < 0 || i >= this.hidden.length || !this.hidden[i]))
                {
                    final String s = this.items.labels[i];
                    // the first and last labels are nudged inwards
                    int shift = (i == 0) ? 2 : 0;
                    if (i == this.grid.itemCount - 1)
                    {
                        shift = -2;
                    }
                    int textX;
                    int textY;
                    int color;
                    TextRenderer dialogFont;
                    // The current entry differs only by color -2560. The pending entry sits one
                    // pixel right of and one pixel below the others.
                    if (i == this.getCurrentIndex())
                    {
                        dialogFont = TextRenderer.dialogFont;
                        textX = shift + i * this.grid.itemSize + this.grid.itemSize / 2 - 1;
                        textY = this.scrollBar.getItemY(i) + 11 - 2;
                        color = -2560;
                    } else
                    {
                        if (i == this.grid.pending)
                        {
                            dialogFont = TextRenderer.dialogFont;
                            textX = shift + i * this.grid.itemSize + this.grid.itemSize / 2;
                            textY = this.scrollBar.getItemY(i) + 12;
                        } else
                        {
                            dialogFont = TextRenderer.dialogFont;
                            textX = shift + i * this.grid.itemSize + this.grid.itemSize / 2 - 1;
                            textY = this.scrollBar.getItemY(i) + 11;
                        }
                        textY -= 2;
                        color = -1;
                    }
                    TextRenderer.drawTextWithFont(dialogFont, graphics, s, textX, textY, 2, color, -11184811);
                    if (this.checked[i])
                    {
                        Icons.drawSprite(graphics, 713, 0, shift + i * this.grid.itemSize + this.grid.itemSize / 2 - 2, this.scrollBar.getItemY(i) + 11 + 5, 0);
                    }
                    // This sprite goes at the right end of the label, that is its centre plus half
                    // the text width.
                    if (this.owner instanceof MenuScreen4 && this.items.icons != null && this.items.icons[i] > 0)
                    {
                        textX = shift + i * this.grid.itemSize + this.grid.itemSize / 2 - 2 + TextRenderer.getTextWidth(TextRenderer.dialogFont, s) / 2;
                        textY = this.scrollBar.getItemY(i) + 5 - 2;
                        Icons.drawSprite(graphics, 713, 0, textX, textY, 0);
                    }
                }
            }
            // When the strip is animating, or its entries are wider than the width less 4, the
            // clip is widened to the whole screen at origin 0,0 before the saved origin is
            // restored.
            if (this.scrollBar.running || this.items.labels.length * this.grid.itemSize > this.width - 4)
            {
                this.setOrigin(graphics, 0, 0);
                graphics.setClip(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
            }
            this.setOrigin(graphics, savedX, savedY);
        }
    }

    /**
     * Appends the widgets of every entry, in entry order, to the given vector.
     */
    public final void collectItems(final Vector vector)
    {
        for (int i = 0; i < this.itemLists.length; ++i)
        {
            for (int j = 0; j < this.itemLists[i].size(); ++j)
            {
                vector.addElement(this.itemLists[i].elementAt(j));
            }
        }
    }

    /**
     * Copies the checked flags of visible entries, in order, into the sub-list so they line up
     * with the labels openSubMenu gave it. Does nothing without a sub-list, and lines up only
     * while hidden is unchanged since openSubMenu ran.
     */
    public final void copyChecked()
    {
        if (this.subMenu != null)
        {
            final Vector<Boolean> vector = new Vector<Boolean>();
            for (int i = 0; i < this.hidden.length; ++i)
            {
                if (!this.hidden[i])
                {
                    vector.add(this.checked[i]);
                }
            }
            this.subMenu.checked = new boolean[vector.size()];
            for (int j = 0; j < this.subMenu.checked.length; ++j)
            {
                this.subMenu.checked[j] = vector.get(j);
            }
        }
    }

    /**
     * Takes the widgets of every entry out of the owner, the same removal select does before
     * adding the chosen set.
     */
    public final void removeItems()
    {
        for (int i = 0; i < this.itemLists.length; ++i)
        {
            for (int j = 0; j < this.itemLists[i].size(); ++j)
            {
                this.owner.widgets.removeElement(this.itemLists[i].elementAt(j));
            }
        }
    }

    public final void resetScrollBar()
    {
        this.scrollBar = new SpriteSequence(0, 0, 0, 0, (byte) 7, this.items.labels.length);
    }

    /**
     * Advances the layout and scroll bar of this list and, if present, of the sub-list.
     */
    public final void resetAll()
    {
        this.grid.updateLayout();
        this.scrollBar.step();
        if (this.subMenu != null)
        {
            this.subMenu.grid.updateLayout();
            this.subMenu.scrollBar.step();
        }
    }

    /**
     * A disabled list still returns a region, but placed at -10000,-10000, far from anything on
     * screen.
     */
    public final ClickRegion getHitArea()
    {
        if (this.subMenu != null)
        {
            return this.subMenu.getHitArea();
        }
        if (this.disabled)
        {
            return this.grid.createNode(this.items.type, -10000, -10000, this.owner);
        }
        return this.grid.createNode(this.items.type, this.x, this.y, this.owner);
    }

    /**
     * With a sub-list this returns the sub-list's index, which counts visible entries only, unlike
     * getCurrentIndex. For labels A, B, C, D with B hidden, choosing D gives 2 here while
     * setSelected selects entry 3.
     */
    public final int getSelectedIndex()
    {
        ListData items;
        if (this.subMenu != null)
        {
            items = this.subMenu.items;
        } else
        {
            items = this.items;
        }
        return items.count;
    }

    /**
     * Any exception while reading the count, such as a missing ListData, yields 0.
     */
    public final int getCurrentIndex()
    {
        try
        {
            return this.items.count;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /** Another spelling of getCurrentIndex. */
    public final int getSelected()
    {
        return this.getCurrentIndex();
    }

    public final int getBottom()
    {
        return this.y + this.height;
    }

    /**
     * Counts all labels, hidden ones included.
     */
    public final int getCount()
    {
        return this.items.labels.length;
    }

    /**
     * Fits the strip inside the parent: 10 in from its left edge, 6 below its item height and 20
     * narrower than it, with the parent as owner.
     */
    public ChoiceList(final ListData list, final ActorBase parent)
    {
        this.padding = 21;
        this.parent = parent;
        this.setup(list, 10, parent.getItemHeight() + 6, parent.width - 8 - 12, 23, 33, parent, false);
        this.columnWidth = parent.getBottomY() - 12;
    }
}
