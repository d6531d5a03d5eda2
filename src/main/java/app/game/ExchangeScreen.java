package app.game;

import java.util.Vector;

/**
 * Exchange tab screen: page 0 shows the items put up (container 4), the other pages the bag.
 */
public class ExchangeScreen extends CityScreen {
	private GridSelector grid;

	public int getPage() {
		return getPhase();
	}

	public ExchangeScreen(ScreenManager ui, String[] names) {
		super(ui, names);
		// the 24 slots put up: 3 rows of 8 cells, a cell a slot
		grid = new GridSelector((byte) 1, 7, getItemHeight() + 24, 256, 96, 32, 3, 8);
	}

	@Override
	public void handleEvent(ClickRegion region, int x, int y) {
		super.handleEvent(region, x, y);
		if (getPage() == 0 && region.code == 5001 && region.anchor.selected >= 0) {
			focusWidget = UiPainter.placeInGridCell(region, this, Unit.current().buffer[region.anchor.selected]);
		}
	}

	@Override
	public Vector createItems() {
		Vector v = super.createItems();
		if (getPage() == 0) {
			v.addElement(grid.createNodeAt(5001, this));
		}
		return v;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (getPage() == 0) {
			beginClip(g, grid);
			for (int i = 0; i < Unit.current().buffer.length; ++i) {
				UiPainter.drawItem(g, i % 8 * 32, i / 8 * 32, Unit.current().buffer[i], i == grid.selected);
			}
			endClip(g);
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (getPage() == 0) {
			grid.update();
		}
	}
}
