/*
 * Displays the labels of a ListData model as rows, and keeps a separate group of widgets for each
 * row. selectItem swaps only the chosen row's group into the owning panel's widget list. The
 * constructor splits each label into display lines and sizes a Slider and a SpriteSequence to the
 * label count. Widgets are registered per row through addItem or addItems; they reach the panel
 * only through selectItem, and clearItems takes them out again.
 */
package app.game;

import java.util.Vector;

public final class ListBox extends UiPainter {
    public Scene panel;
    public ListData model;
    public Slider scrollBar;
    public SpriteSequence pager;
    private Vector[] items;
    public String[][] cellText;
    public boolean[] selectable;
    public boolean[] disabled;
    private int rowHeight;
    public boolean enabled3;

    public ListBox(final ListData model, final int rowHeight, final int n, final int y, final int n2, final int height, final int n3, final Scene panel) {
        // The x position and width are fixed at 1 and 87; only the y position and height come from
        // the arguments.
        this.setPosition(1, y);
        this.setSize(87, height);
        this.rowHeight = rowHeight;
        this.panel = panel;
        this.model = model;
        final int length = model.labels.length;
        // Visible rows are (height - 20) / 31, capped at the label count. For example, height 200
        // gives 180 / 31 = 5 rows, and with 3 labels, 3 rows.
        final int n4 = height - 20;
        final int n5 = 31;
        int n6;
        if (length > n4 / n5) {
            n6 = n4 / n5;
        }
        else {
            n6 = model.labels.length;
        }
        (this.scrollBar = new Slider((byte)1, panel.width - 4, 10, 47, n6 * n5, n5, model.labels.length)).action = -1;
        this.pager = new SpriteSequence(0, 0, 0, 16, (byte)0, model.labels.length);
        this.items = new Vector[model.labels.length];
        this.cellText = new String[model.labels.length][];
        this.selectable = new boolean[model.labels.length];
        this.disabled = new boolean[model.labels.length];
        // Labels with fewer than three space-separated words, or containing a newline, are wrapped
        // to 77 px. Longer labels get two lines: the first two words, then the rest for four or
        // more words. With exactly three, the first word goes on line one and the other two on
        // line two.
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new Vector();
            final String[] split = model.labels[i].trim().split(" ");
            if (split.length < 3 || model.labels[i].contains("\n")) {
                this.cellText[i] = TextRenderer.wrapTextToArray(TextRenderer.dialogFont, model.labels[i], 77);
            }
            else {
                this.cellText[i] = new String[2];
                if (split.length >= 4) {
                    // For example, "Iron Sword Plus Two" becomes "Iron Sword" and "Plus Two",
                    // while "Red Health Potion" becomes "Red" and "Health Potion".
                    this.cellText[i][0] = split[0] + " " + split[1];
                    this.cellText[i][1] = "";
                    for (int j = 2; j < split.length; ++j) {
                        final String[] array = this.cellText[i];
                        array[1] = array[1] + split[j] + " ";
                    }
                    final String[] array2 = this.cellText[i];
                    array2[1] = array2[1].trim();
                }
                else {
                    this.cellText[i][0] = split[0];
                    this.cellText[i][1] = "";
                    for (int k = 1; k < split.length; ++k) {
                        final String[] array3 = this.cellText[i];
                        array3[1] = array3[1] + split[k] + " ";
                    }
                    final String[] array4 = this.cellText[i];
                    array4[1] = array4[1].trim();
                }
            }
        }
    }

    public final void relayout() {
        this.scrollBar.updateLayout();
        this.pager.step();
    }

    /**
     * A disabled index is ignored. Otherwise, every row's widgets are removed from the panel and
     * only the chosen row's are added back. An index outside the label range throws when disabled
     * is read.
     */
    public final void selectItem(final int count) {
        if (!this.disabled[count]) {
            this.model.count = count;
            for (int i = 0; i < this.items.length; ++i) {
                for (int j = 0; j < this.items[i].size(); ++j) {
                    this.panel.widgets.removeElement(this.items[i].elementAt(j));
                }
            }
            for (int k = 0; k < this.items[this.model.count].size(); ++k) {
                this.panel.widgets.addElement(this.items[this.model.count].elementAt(k));
            }
            // Drops only the first MapLayer found in the panel, such as an open ContextMenu.
            for (int l = 0; l < this.panel.widgets.size(); ++l) {
                if (this.panel.widgets.get(l) instanceof MapLayer) {
                    this.panel.widgets.remove(l);
                    break;
                }
            }
        }
    }

    /**
     * Widgets stay off the panel until their row is selected.
     */
    public final void addItem(final Widget widget, final int index) {
        this.items[index].addElement(widget);
    }

    public final void addItems(final Vector vector, final int index) {
        for (int i = 0; i < vector.size(); ++i) {
            this.items[index].addElement((Widget)vector.elementAt(i));
        }
    }

    /**
     * The per-row lists are kept, so a later selectItem can add the same widgets back.
     */
    public final void clearItems() {
        for (int i = 0; i < this.items.length; ++i) {
            for (int j = 0; j < this.items[i].size(); ++j) {
                this.panel.widgets.removeElement(this.items[i].elementAt(j));
            }
        }
    }
}
