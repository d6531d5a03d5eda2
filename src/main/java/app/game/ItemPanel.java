/*
 * Tabbed item grid in which each tab has a kind byte from kinds and its own lazily built items,
 * label buttons, slot views and three-column GridSelector, all indexed by tab. buildGrid fills a
 * tab from GameScreen2's entries. initBoard runs on each tab change: it marks a tab that has no
 * items array as empty and sends a request for that tab's kind. createItems turns visible cells
 * into click regions that handleEvent decodes: 2000 plus the cell opens a TradeDialog, 3000 plus
 * the cell focuses an item, and 1001 switches tabs. Painting, ticking and input stop while the
 * inherited items.count is nonzero.
 */
package app.game;

import java.util.Vector;

public final class ItemPanel extends CityScreen {
	/**
	 * One array per tab; a null entry means that tab has not been built yet.
	 */
	public Item[][] items4;
	private Button[][] itemLabels;
	private Slider[][] itemSlots;
	private int cellWidth;
	/**
	 * True while a tab waits to be built; its grid arrays are not read while it is set.
	 */
	private boolean[] emptyFlags;
	private int cellHeight;
	/**
	 * selectedIndex is the cell whose icon was tapped, and clickedIndex is the cell passed to a
	 * TradeDialog; each is -1 when nothing is chosen.
	 */
	private int selectedIndex;
	private int clickedIndex;
	public byte kind;
	private ChoiceList tabs;
	private GridSelector[] panels;
	private String[] labels;
	/**
	 * Maps a tab index to the kind that initBoard sends and that trades use.
	 */
	private byte[] kinds;

	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (items.count != 0)
			return;

		this.tabs.paint(graphics);
		// An empty tab shows only the tab strip.
		if (this.emptyFlags[this.tabs.getSelected()])
			return;

		// A built tab with no entries shows the centred empty label instead of a grid.
		if (this.items4[this.tabs.getSelected()].length == 0) {
			TextRenderer.drawTextWidth(TextRenderer.labelFont, graphics, Resources.NameTranslations.EmptyLabel, this.width / 2, this.height / 2 + 10, 2, -2560,
					2, 1);
			return;
		}

		this.drawChild(graphics, this.panels[this.tabs.getSelected()]);
		int cell = 0;

		// Rows come from the panel's itemCount and columns from its cellHeight field, and cell
		// counts in row-major order. With three columns, cell 4 is row 1, column 1, drawn at (102,
		// 50).
		for (int row = 0; row < this.panels[this.tabs.getSelected()].itemCount; ++row) {
			int cellY = row * this.cellHeight;

			for (int column = 0; column < this.panels[this.tabs.getSelected()].cellHeight; ++column) {
				int cellX = column * this.cellWidth;
				// Only rows the panel reports as near its view are drawn, but cell still advances
				// on skipped rows so indices stay aligned with the arrays.
				if (this.panels[this.tabs.getSelected()].isNearPosition(row)) {
					graphics.setTint(-2965602);
					this.drawRoundedRect(graphics, cellX, cellY, this.cellWidth - 2, 47, 61, 55, 56);
					graphics.clearTint();
					UiPainter.drawItemSelected(graphics, cellX + 5, cellY + 5, this.items4[this.tabs.getSelected()][cell], this.selectedIndex == cell);
					int originX = graphics.originX;
					int originY = graphics.originY;
					TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics, Util.truncate(this.items4[this.tabs.getSelected()][cell].getDef().name, 28), cellX + 5, cellY + 39, 0, -6488,
							-10275328);
					// The origin moves to the label's position so the price can be drawn 6 pixels
					// above it; it is restored before the next cell.
					this.setOrigin(graphics, this.itemLabels[this.tabs.getSelected()][cell].x + originX, originY + this.itemLabels[this.tabs.getSelected()][cell].y);
					TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics,
							Resources.NameTranslations.PriceLabel + " " + Util.formatNumber(this.items4[this.tabs.getSelected()][cell].getPrice()), 0, -6, 0, -1, -11184811);
					this.itemLabels[this.tabs.getSelected()][cell].paint(graphics);
					this.setOrigin(graphics, originX, originY);
				}

				++cell;
				if (cell >= this.itemLabels[this.tabs.getSelected()].length) {
					break;
				}
			}

			if (cell >= this.itemLabels[this.tabs.getSelected()].length) {
				break;
			}
		}

		this.drawInventory(graphics);
		this.panels[this.tabs.getSelected()].drawOverlay(graphics, this);
	}

	@Override
	public final void handleEvent(ClickRegion region, int pointerX, int pointerY) {
		try {
			// Any exception is swallowed, and the resets of both indices to -1 made before it stay
			// in effect.
			super.handleEvent(region, pointerX, pointerY);
			if (items.count == 0) {
				this.clickedIndex = -1;
				this.selectedIndex = -1;
				if (!this.emptyFlags[this.tabs.getSelected()]) {
					// 3000 codes are tested first because they also pass the 2000 test; code 3005
					// gives selectedIndex 5.
					if (region.code >= 3000) {
						this.selectedIndex = region.code - 3000;
						this.focusWidget = UiPainter.placeNearItemOffset4(this, region, this.items4[this.tabs.getSelected()][this.selectedIndex]);
					} else if (region.code >= 2000) {
						this.clickedIndex = region.code - 2000;
						this.parentScreen.open(new TradeDialog(this.parentScreen, this.items4[this.tabs.getSelected()][this.clickedIndex], this.kind));
					}
				}

				// Tab clicks are handled even on an empty tab; a negative anchor selection means
				// no tab was hit.
				if (region.code == 1001 && region.anchor.selected >= 0) {
					this.tabs.setSelected(region.anchor.selected);
					this.initBoard();
				}
			}

		} catch (Exception ignored) {
		}
	}

	/**
	 * Resets both selections and takes the current tab's kind. A tab that is already built is left
	 * alone, so revisiting it sends nothing.
	 */
	private void initBoard() {
		this.selectedIndex = -1;
		this.clickedIndex = -1;
		this.kind = this.kinds[this.tabs.getSelected()];
		if (this.items4[this.tabs.getSelected()] == null) {
			this.emptyFlags[this.tabs.getSelected()] = true;
			byte current = this.kind;
			GameScreen2.getInstance();
			switch (current) {
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					// These kinds also send the tab as a 1-based number, so tab 2 sends 3.
					GameScreen2.sendIntPair(this.kind, this.tabs.getSelected() + 1);
					break;
				default:
					// Every other kind sends the kind alone.
					GameScreen2.sendSetTarget(this.kind);
			}

		}
	}

	public ItemPanel(ScreenManager manager, byte kind, String title, int tabIndex) {
		super(manager, new String[]{title});
		this.cellWidth = 102;
		this.cellHeight = 50;
		this.selectedIndex = -1;
		this.clickedIndex = -1;
		this.setPanelHeight(323);
		this.kind = kind;
		// Paired kinds share a two-tab set. Kinds 8 and 20 with a negative tabIndex use
		// noItemLabels and open tab 0. The 19/30/35/37/38 group always orders its tabs 37, 38, 19,
		// 30, 35, whichever of them was passed.
		switch (this.kind) {
			case 0:
			case 1:
				this.labels = Resources.NameTranslations.tabLabels;
				this.kinds = new byte[]{0, 1};
				break;
			case 2:
			case 3:
				this.labels = Resources.NameTranslations.tabLabels;
				this.kinds = new byte[]{2, 3};
				break;
			case 4:
			case 5:
				this.labels = Resources.NameTranslations.tabLabels;
				this.kinds = new byte[]{4, 5};
				break;
			case 6:
			case 7:
			case 31:
			default:
				break;
			case 8:
			case 20:
				if (tabIndex < 0) {
					this.labels = Resources.NameTranslations.noItemLabels;
					tabIndex = 0;
				} else {
					this.labels = Resources.NameTranslations.itemLabels;
				}

				this.kinds = new byte[]{kind, kind, kind, kind, kind};
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				this.labels = Resources.NameTranslations.itemLabels;
				this.kinds = new byte[]{kind, kind, kind, kind, kind};
				break;
			case 18:
				this.labels = new String[]{Resources.NameTranslations.categoryLabel};
				this.kinds = new byte[]{kind};
				break;
			case 19:
			case 30:
			case 35:
			case 37:
			case 38:
				this.labels = Resources.NameTranslations.rowLabels;
				this.kinds = new byte[]{37, 38, 19, 30, 35};
				break;
			case 32:
				this.labels = new String[]{Resources.NameTranslations.lootLabel};
				this.kinds = new byte[]{kind};
				break;
			case 33:
				this.labels = new String[]{Resources.NameTranslations.nameLabel};
				this.kinds = new byte[]{kind};
				break;
			case 34:
				this.labels = new String[]{Resources.NameTranslations.titleLabel};
				this.kinds = new byte[]{kind};
				break;
			case 36:
				this.labels = new String[]{Resources.NameTranslations.sortLabel};
				this.kinds = new byte[]{kind};
		}

		this.parentScreen = manager;
		this.hasFooter = false;
		this.tabs = new ChoiceList(new ListData(1001, this.labels), this);
		// Every per-tab array is sized by the number of labels.
		this.emptyFlags = new boolean[this.labels.length];
		this.items4 = new Item[this.labels.length][];
		this.itemLabels = new Button[this.labels.length][];
		this.itemSlots = new Slider[this.labels.length][];
		this.panels = new GridSelector[this.labels.length];
		this.tabs.setSelected(tabIndex);
		// The opening tab is built before initBoard runs, so it is not flagged empty and no
		// request is sent for it.
		this.buildGrid(this.tabs.getSelected());
		this.initBoard();
	}

	@Override
	public final Vector createItems() {
		Vector regions = super.createItems();
		if (items.count != 0)
			return regions;

		if (!this.emptyFlags[this.tabs.getSelected()]) {
			for (int index = 0; index < this.itemLabels[this.tabs.getSelected()].length; ++index) {
				int left = this.panels[this.tabs.getSelected()].x + this.itemLabels[this.tabs.getSelected()][index].x;
				// Label positions are panel-local, so the panel origin is added and the scroll
				// offset subtracted to get screen coordinates.
				int top = this.panels[this.tabs.getSelected()].y + this.itemLabels[this.tabs.getSelected()][index].y - this.panels[this.tabs.getSelected()].scrollOffset;
				// A cell gets regions only when both its top-left and bottom-right corners lie
				// inside the panel, so partly scrolled-out cells cannot be clicked.
				if (Util.contains(this.panels[this.tabs.getSelected()].x, this.panels[this.tabs.getSelected()].y,
						this.panels[this.tabs.getSelected()].x + this.panels[this.tabs.getSelected()].width, (this.panels[this.tabs.getSelected()].y + this.panels[this.tabs.getSelected()].height), left, top)
						&& Util.contains(this.panels[this.tabs.getSelected()].x, this.panels[this.tabs.getSelected()].y, (this.panels[this.tabs.getSelected()].x + this.panels[this.tabs.getSelected()].width), (this.panels[this.tabs.getSelected()].y + this.panels[this.tabs.getSelected()].height), left + this.itemLabels[this.tabs.getSelected()][index].width, (top + this.itemLabels[this.tabs.getSelected()][index].height))) {
					// The slot view is moved to the label's screen position and serves as the 2000
					// region's bounds and anchor.
					this.itemSlots[this.tabs.getSelected()][index].x = (short) left;
					this.itemSlots[this.tabs.getSelected()][index].y = (short) top;
					regions.addElement(new ClickRegion(index + 2000, this.itemSlots[this.tabs.getSelected()][index].x, this.itemSlots[this.tabs.getSelected()][index].y,
							this.itemSlots[this.tabs.getSelected()][index].x + this.itemSlots[this.tabs.getSelected()][index].width,
							(this.itemSlots[this.tabs.getSelected()][index].y + this.itemSlots[this.tabs.getSelected()][index].height),
							this.itemSlots[this.tabs.getSelected()][index], this));
					// The 3000 region is a 28-pixel square 35 left of and 9 above the label. The
					// label sits at cellX + 40, cellY + 14, so the square lands on the icon drawn
					// at cellX + 5, cellY + 5.
					regions.addElement(new ClickRegion(index + 3000, left - 35, top - 9, left - 35 + 28, top - 9 + 28, this.panels[this.tabs.getSelected()], this));
				}
			}

			regions.addElement(this.tabs.getHitArea());
			// Code 1002 covers the whole panel and is added after the cell regions.
			regions.addElement(new ClickRegion(1002, this.panels[this.tabs.getSelected()].x, this.panels[this.tabs.getSelected()].y,
					(this.panels[this.tabs.getSelected()].x + this.panels[this.tabs.getSelected()].width),
					(this.panels[this.tabs.getSelected()].y + this.panels[this.tabs.getSelected()].height), this.panels[this.tabs.getSelected()], this));
		} else {
			regions.addElement(this.tabs.getHitArea());
		}

		return regions;
	}

	@Override
	public final void selectItem(int index) {
		super.selectItem(index);
		// Re-selecting the current tab and running initBoard clears both cell selections and
		// requests data if the tab is still unbuilt.
		if (this.tabs != null && items.count == 0) {
			this.tabs.setSelected(this.tabs.getSelected());
			this.initBoard();
		}

	}

	@Override
	public final void tick() {
		super.tick();
		if (items.count != 0)
			return;

		this.tabs.resetAll();
		if (this.emptyFlags[this.tabs.getSelected()])
			return;

		this.panels[this.tabs.getSelected()].update();

		for (int index = 0; index < this.itemLabels[this.tabs.getSelected()].length; ++index) {
			this.itemLabels[this.tabs.getSelected()][index].tick();
			this.itemSlots[this.tabs.getSelected()][index].update();
			// A label is highlighted while its slot's pending value is anything other than -1.
			if (this.itemSlots[this.tabs.getSelected()][index].pending != -1) {
				this.itemLabels[this.tabs.getSelected()][index].highlighted = true;
			} else {
				this.itemLabels[this.tabs.getSelected()][index].highlighted = false;
			}
		}

		// Hint pointer for kinds 4 and 5 when GameScreen2 reports three items: on level 0 it sits
		// near the panel's top-left, and on level 1 near its top-right corner.
		if (GameScreen2.getInstance().itemCount == 3 && (this.kind == 4 || this.kind == 5)) {
			if (GameScreen2.getInstance().currentLevel == 0) {
				Game.getInstance().hint.moveTo(this.x + 80, this.y + 80);
				Game.getInstance().hint.visible = true;
			} else if (GameScreen2.getInstance().currentLevel == 1) {
				Game.getInstance().hint.moveTo(this.x + this.width - 10, this.y + 10);
				Game.getInstance().hint.visible = true;
			}

		}
	}

	/**
	 * Does nothing for a tab that is already built. Otherwise it clears the empty flag and copies
	 * GameScreen2's entries in order. The panel shows 3 by 3 cells of 102 by 50, and the row count
	 * is rounded up, so 7 entries give 3 rows.
	 */
	public final void buildGrid(int tab) {
		if (this.items4[tab] == null) {
			this.emptyFlags[tab] = false;
			this.items4[tab] = new Item[GameScreen2.getInstance().entries.size()];
			this.panels[tab] = new GridSelector((byte) 1, 10, this.getItemHeight() + 15 + 22, this.cellWidth * 3, this.cellHeight * 3, this.cellHeight, Util.divideRoundUp(this.items4[tab].length, 3), 3);
			this.itemLabels[tab] = new Button[this.items4[tab].length];
			this.itemSlots[tab] = new Slider[this.items4[tab].length];
			int cell = 0;

			grid:
			for (int row = 0; row < this.panels[tab].itemCount; ++row) {
				int cellY = row * this.cellHeight;

				for (int column = 0; column < this.panels[tab].cellHeight; ++column) {
					int cellX = column * this.cellWidth;
					this.items4[tab][cell] = (Item) GameScreen2.getInstance().entries.elementAt(cell);
					// Each label sits 40 right and 14 down inside its cell and carries the item's
					// icon; its slot view takes the label's size and belongs to this tab's panel.
					this.itemLabels[tab][cell] = new Button(cellX + 40, cellY + 14, 0, 0, "", this, 1000, this.items4[tab][cell].getIcon());
					this.itemSlots[tab][cell] = new ListItemView((byte) 1, 0, 0, this.itemLabels[tab][cell].width,
							this.itemLabels[tab][cell].height, this.itemLabels[tab][cell].height, 1, this.panels[tab]);
					++cell;
					// Stops after the last entry, so the final row may be partly filled.
					if (cell >= this.itemLabels[tab].length) {
						break grid;
					}
				}
			}

		}
	}
}
