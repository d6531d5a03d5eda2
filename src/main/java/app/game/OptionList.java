package app.game;

import java.util.Vector;

public abstract class OptionList extends ActorBase {
	protected Vector[] rowItems;
	public ListData items;
	public boolean[] marked;
	public boolean[] hidden;
	private Slider scroller;
	public int margin = 5;

	public OptionList(ScreenManager sceneHost) {
		this.parentScreen = sceneHost;
		setSize(Game.getInstance().width - 20, Game.getInstance().height - 20);
	}

	/* Paints a single row entry, optionally with highlight */
	private void drawItem(Graphics g, int yPos, int rowH, int iconId, String label, boolean highlight, int colorMod) {
		GfxUtil.drawScaledFrame(g, iconId, 0, yPos, 3, rowH - margin, 19);

		// label is centered within the entry
		if (highlight) {
			TextRenderer.drawTextAt(TextRenderer.labelFont, g, label, yPos + (rowH - margin) / 2 + 1, 12, 2, colorMod, 0);
		} else {
			TextRenderer.drawTextAt(TextRenderer.labelFont, g, label, yPos + (rowH - margin) / 2, 11, 2, colorMod, 0);
		}
	}

	@Override
	public void handleEvent(ClickRegion event, int x, int y) {
		super.handleEvent(event, x, y);

		try {
			if (event.code != OptionList.Internal_ScrollEvent) {
				return;
			}

			// translate tap into a row index using the regions index
			int targetIndex = event.anchor.selected;
			// items.count holds the selected index, so a negative index or a tap on the already
			// selected row does nothing.
			if (targetIndex < 0 || items.count == targetIndex) return;

			// make the tapped row the active selection
			selectItem(targetIndex);
		} catch (Exception e) {
		}
	}

	@Override
	public Vector createItems() {
		Vector nodes = new Vector();
		nodes.addElement(scroller.createNodeAt(Internal_ScrollEvent, this));
		super.sortByPriority(nodes);
		return nodes;
	}

	private static int Internal_ScrollEvent = -9997;

	@Override
	public void paint(Graphics g) {
		int itemcount = getItemCount();
		drawDialog(g, x, y, width, height, itemcount > 0 ? "" : items.labels[0], (byte) (itemcount > 0 ? 20 : 2), hasFooter);

		if (getItemCount() <= 0) return;
		drawChild(g, scroller);

		for (int i = 0; i < items.labels.length; i++) {
			if (hidden[i]) continue;

			if (i == items.count) {
				drawItem(g, scroller.itemSize * i, scroller.itemSize, 78, items.labels[i], i == scroller.pending, -1);
			} else {
				drawItem(g, scroller.itemSize * i, scroller.itemSize, 76, items.labels[i], i == scroller.pending, -8158590);
			}

			if (marked[i]) {
				Icons.drawIcon(g, 713, 0, scroller.itemSize * (i + 1) - margin - 4, 2, 0);
			}
		}

		paintOverlay(g);
	}

	@Override
	public void tick() {scroller.updateLayout();
	}

	/*Layout API*/

	/* Adds a node to the vector for a given row */
	public final void addRowEntry(Widget node, int rowIndex) {
		rowItems[rowIndex].addElement(node);
	}

	// addRowEntry under the names callers use: the widget shows while its row is selected.
	public final void addWidget(Widget node, int rowIndex) {
		addRowEntry(node, rowIndex);
	}

	// The row list's own step, for the rows whose tick does not update a grid of their own.
	public final void tickOtherTab() {
		scroller.updateLayout();
	}

	public final void tickOtherTabs() {
		scroller.updateLayout();
	}

	public final void updateOtherTabs() {
		scroller.updateLayout();
	}

	public final void updateInactive() {
		scroller.updateLayout();
	}

	public final void tickInactive() {
		scroller.updateLayout();
	}

	/* Initializes the list with its label array and display metrics */
	public final void setItems(ListData data, int w, int h, int visibleRows) {
		// Row height shrinks by 2 until all rows plus margins fit in width minus 24; width 300, 10
		// labels, margin 5 and h 30 end at h 22, as 27*10 = 270 <= 276.
		while ((h + margin) * data.labels.length > (width - 12) - 12)
			h -= 2;

		visibleRows = visibleRows > data.labels.length ? data.labels.length : visibleRows;

		this.items = data;

		// Newlines become spaces so each label draws on one row.
		for (int i = 0; i < data.labels.length; i++)
			data.labels[i] = data.labels[i].replaceAll("\n", " ");

		scroller = new Slider((byte) 0, 15, 5, h * visibleRows, 23, h, data.labels.length);
		scroller.action = -2;

		// addRowEntry and paint index these arrays, so setItems must run first.
		rowItems = new Vector[data.labels.length];
		marked = new boolean[data.labels.length];
		hidden = new boolean[data.labels.length];

		for (int i = 0; i < rowItems.length; i++) {
			rowItems[i] = new Vector();
		}

	}

	/* selects the row at 'index' and swaps in its child nodes */
	public void selectItem(int index) {
		items.count = index;
		// Every row's nodes leave widgets before the selected row's are added, so only one row's
		// nodes are present at a time.
		for (int i = 0; i < rowItems.length; i++)
			for (int j = 0; j < rowItems[i].size(); j++)
				widgets.removeElement(rowItems[i].elementAt(j));

		for (int i = 0; i < rowItems[items.count].size(); i++)
			widgets.addElement(rowItems[items.count].elementAt(i));

		for (int i = 0; i < widgets.size(); i++) {
			if (widgets.get(i) instanceof MapLayer) {
				widgets.remove(i);
				break;
			}
		}

	}

	public final int getItemCount() {
		// The first label is not counted; with only one label, paint shows it as the dialog title
		// and draws no rows.
		return items.labels.length - 1;
	}

	public final int getSelectedIndex() {
		return items.count;
	}
}
