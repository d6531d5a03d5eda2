/*
 * Lets the player move inventory items into a 16-slot storage grid and submit them to the server.
 * storeItem moves an item from Unit.current().items into the first free slot, and onClosed writes
 * every stored item back to its inventory slot. The submit button (5002) sends packet 10 with the
 * stored items' inventory slots. The auto-fill button (2002) stores each inventory item whose id
 * the current dialog requests, or the selected item definition when the dialog has no entries.
 * paint lists required quantities beside the grid, and tick moves the viewport pointer for listed
 * itemCount and currentLevel pairs.
 */
package app.game;

import java.util.Vector;

public final class StorageScreen extends CityScreen {
	/**
	 * Stored items keep their inventory slot index, which onClosed and the submit packet rely on.
	 */
	public Item[] storageSlots;
	private GridSelector slotGrid;
	private Button backButton;
	private Button sortButton;

	/**
	 * Fills the first empty storage slot and then clears the item's inventory cell; with no empty
	 * slot the item stays in the inventory. The item keeps its slot so onClosed and the submit
	 * packet can find that cell.
	 */
	private void storeItem(Item item) {
		try {

			for (int i = 0; i < storageSlots.length; i++) {
				if (storageSlots[i] == null) {
					storageSlots[i] = item;
					Unit.current().items[item.slot] = null;
					break;
				}
			}
		} catch (Exception error) {
			Util.logError(error);
		}
	}

	/**
	 * Points the viewport at one of three places. If items.count is 0, it points at the bottom
	 * centre when storage already holds some of the target id, else at (x + 35, y + height - 40).
	 * Otherwise it points at (x + 70, y + 10). Every case activates the viewport.
	 */
	private void showHint(int targetItemId) {
		if (this.items.count == 0) {
			int count = countItemsOfType(targetItemId);
			if (count > 0) {
				Game.getInstance().viewport.trackPosition(
						this.x + this.width / 2, this.y
								+ this.height - 20);
			} else {
				Game.getInstance().viewport.trackPosition(this.x + 35, this.y
						+ this.height - 40);
			}
		} else {
			Game.getInstance().viewport.trackPosition(this.x + 70, this.y
					+ 10);
		}
		Game.getInstance().viewport.active = true;
	}

	/**
	 * Sums getQuantity() over the storage slots holding itemId. It returns 0 when none match,
	 * which showHint treats as not yet stored.
	 */
	private int countItemsOfType(int itemId) {
		int total = 0;
		for (int i = 0; i < storageSlots.length; i++) {
			if (storageSlots[i] != null && storageSlots[i].id == itemId) {
				total += storageSlots[i].getQuantity();
			}
		}
		return total;
	}

	@Override
    public final void handleEvent(ClickRegion region, int x, int y) {
		// A code 0 click while items.count equals getItemCount() returns stored items to the
		// inventory before the superclass handles it.
		if (this.items.count == this.getItemCount() && region.code == 0) {
			this.onClosed();
		}
		super.handleEvent(region, x, y);
		if (this.items.count == 0) {
			final DialogData dialogData;
			Vector<Integer> requestedIds;
			Item[] items;
			switch (region.code) {
			case 2002:
				// moves every inventory item the dialog asks for into storage
				requestedIds = new Vector<Integer>();
				dialogData = GameScreen2.getInstance().getDialogData();
				// Only tradable entries are requested; without entries, the selected definition is
				// the single request.
				if (dialogData.hasEntries()) {
					for (int j = 0; j < dialogData.entries.size(); j++) {
						ItemDef itemDef = (ItemDef) dialogData.entries.elementAt(j);
						if (itemDef.isTradable()) {
							requestedIds.add(itemDef.getNumericValue());
						}
					}
				} else {
					ItemDef itemDef = GameScreen2.getInstance()
							.getSelectedItemDef();
					if (itemDef != null) {
						requestedIds.add(itemDef.getNumericValue());
					}
				}
				// contains boxes the int id and compares by value. Items are stored in inventory
				// order until the 16 slots are full, and later matches stay in the inventory.
				for (int itemIndex = 0; itemIndex < Unit.current().items.length; itemIndex++) {
					if (Unit.current().items[itemIndex] != null
							&& requestedIds
									.contains(Unit.current().items[itemIndex].id)) {
						this.storeItem(Unit.current().items[itemIndex]);
					}
				}
				// Next, the stored quantity of each requested id is summed and compared with its
				// rarity field, the same amount paint lists as required.
				if (dialogData.hasEntries()) {
					for (int i = 0; i < dialogData.entries.size(); i++) {
						ItemDef itemDef = (ItemDef) dialogData.entries.elementAt(i);
						if (!itemDef.isTradable()) {
							continue;
						}
						int itemId = 0;
						for (int j = 0; j < storageSlots.length; j++) {
							if (storageSlots[j] != null
									&& storageSlots[j].id == itemDef
											.getNumericValue()) {
								itemId += storageSlots[j].getQuantity();
							}
						}
						if (itemId < itemDef.rarity)
							return;
					}
				} else {
					ItemDef itemDef = GameScreen2.getInstance()
							.getSelectedItemDef();
					if (itemDef != null) {
						int quantity = 0;
						for (int j = 0; j < storageSlots.length; j++) {
							if (storageSlots[j] != null
									&& storageSlots[j].id == itemDef
											.getNumericValue()) {
								quantity += storageSlots[j].getQuantity();
								// This branch stops at the first slot where the running sum
								// reaches rarity. For example, stacks of 3 and 4 against a rarity
								// of 5 stop at the second slot with a sum of 7.
								if (quantity >= itemDef.rarity) {
									return;
								}
							}
						}
					}
				}
				break;
			case 5001:
				items = this.storageSlots;
				int itemIndex = region.anchor.selected;
				// The clicked index can point at an empty slot, so the item passed may be null.
				this.focusWidget = UiPainter.placeInGridCell(region, this,
						items[itemIndex]);
				break;
			case 5002:
				try {
					Packet packet = new Packet((byte) 10);
					// The count is written first as one byte, so the counting loop and the writing
					// loop must use the same non-null test. Each stored item then adds its
					// inventory slot as an int.
					int count = 0;
					for (int i = 0; i < storageSlots.length; i++) {
						if (storageSlots[i] != null) {
							count++;
						}
					}
					packet.writeByte(count);
					for (int i = 0; i < storageSlots.length; i++) {
						if (storageSlots[i] != null) {
							packet.writeInt(storageSlots[i].slot);
						}
					}
					packet.sendIfConnected();
				} catch (Exception error) {
					Util.logError(error);
				}
			}

		}
	}

	@Override
    public final Vector createItems() {
		Vector items = super.createItems();
		if (this.items.count == 0) {
			items.addElement(this.slotGrid.createNodeAt(5001, this));
		}

		return items;
	}

	@Override
    public final void onClosed() {
		super.onClosed();

		// Every stored item goes back to Unit.current().items at its own slot, and the storage
		// slot is cleared.
		for (int i = 0; i < storageSlots.length; i++) {
			if (storageSlots[i] != null) {
				Unit.current().items[storageSlots[i].slot] = storageSlots[i];
				storageSlots[i] = null;
			}
		}

	}

	@Override
    public final void paint(Graphics g) {
		super.paint(g);
		if (items.count == 0) {
			this.drawChild(g, this.slotGrid);

			// The storage index is row * cellHeight + column. If cellHeight is 4 and itemSize is
			// 32, row 2 column 1 is slot 9, drawn at (32, 64).
			for (int cellRow = 0; cellRow < slotGrid.itemCount; cellRow++) {
				for (int cellColumn = 0; cellColumn < slotGrid.cellHeight; cellColumn++) {
					if ((slotGrid.isNearPosition(cellRow))) {
						int cellX = cellColumn * slotGrid.itemSize;
						int cellY = cellRow * slotGrid.itemSize;
						int itemIndex = cellRow * slotGrid.cellHeight + cellColumn;
						UiPainter.drawItemCell(g, cellX, cellY, storageSlots[itemIndex],
								itemIndex == slotGrid.selected);
					}
				}
			}

			this.paintOverlay(g);
			// The origin moves to the content area, so the requirement text sits right of the grid
			// at slotGrid.width + 10.
			this.setOrigin(g, this.x + 4, this.y + this.getContentTop());
			int textX = slotGrid.width + 10;
			final int textY = 25;
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
					Strings.current.requirementsHeader, textX, textY, 0, -1, -16777216);
			final DialogData dialogData = GameScreen2.getInstance()
					.getDialogData();
			// With currentLevel at least the number of dialog entries, each tradable entry is
			// listed 15 px apart, the first at y 40 because y is raised before drawing. Otherwise
			// only the selected definition is listed, at y 40.
			if (GameScreen2.getInstance().currentLevel >= dialogData.entries.size()) {
				int y = 25;

				for (int i = 0; i < dialogData.entries.size(); i++) {
					final ItemDef itemDef = (ItemDef) dialogData.entries.elementAt(i);
					if (!itemDef.isTradable()) {
						continue;
					}
					final int itemIndex = itemDef.getNumericValue();
					String quantityText = "- " + itemDef.rarity + " "
							+ Game.getInstance().itemDefs[itemIndex].name;
					int textLength = slotGrid.width + 15;
					y += 15;
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
							quantityText, textLength, y, 0, -1, -16777216);
				}
			} else {
				final ItemDef selectedDef = GameScreen2.getInstance()
						.getSelectedItemDef();
				if (selectedDef != null) {
					final int itemIndex = selectedDef.getNumericValue();
					String itemText = "- " + selectedDef.rarity + " "
							+ Game.getInstance().itemDefs[itemIndex].name;
					int textLength = slotGrid.width + 15;
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
							itemText, textLength, 40, 0, -1, -16777216);
				}
			}
		}
	}

	@Override
    public final void tick() {
		super.tick();
		if (this.items.count == 0) {
			this.slotGrid.updateLayout();
		}

		// Pointer hints run only when the game is not paused and this screen is on top of the
		// parent's screen stack.
		if (!Game.getInstance().isPaused()
				&& this.parentScreen.screenStack.lastElement().equals(this)) {
			// Each listed (itemCount, currentLevel) pair picks a target item id for showHint; any
			// other pair returns without moving the pointer.
			int targetItemId = 0;
			if (GameScreen2.getInstance().itemCount == 1
					&& GameScreen2.getInstance().currentLevel == 1) {
				targetItemId = 378;
			} else if (GameScreen2.getInstance().itemCount == 2
					&& GameScreen2.getInstance().currentLevel == 1) {
				targetItemId = 194;
			} else if (GameScreen2.getInstance().itemCount == 3
					&& GameScreen2.getInstance().currentLevel == 1) {
				targetItemId = 379;
			} else if (GameScreen2.getInstance().itemCount == 13
					&& GameScreen2.getInstance().currentLevel == 2) {
				targetItemId = 194;
				
				// This pair repeats showHint's logic inline and returns before the shared call.
				if (this.items.count != 0) {
					Game.getInstance().viewport.trackPosition(
							this.x + 70, this.y
									+ 10);
					Game.getInstance().viewport.active = true;
					return;
				}
				
				int count = countItemsOfType(targetItemId);
				if (count > 0) {
					Game.getInstance().viewport.trackPosition(
							this.x + this.width / 2, this.y
									+ this.height - 20);
				} else {
					Game.getInstance().viewport.trackPosition(this.x + 35, this.y
							+ this.height - 40);
				}
				Game.getInstance().viewport.active = true;
				return;
			} else if (GameScreen2.getInstance().itemCount == 15
					&& GameScreen2.getInstance().currentLevel == 1) {
				targetItemId = 382;
			} else if (GameScreen2.getInstance().itemCount == 16
					&& GameScreen2.getInstance().currentLevel == 1) {
				targetItemId = 195;
			} else if (GameScreen2.getInstance().itemCount == 19
					&& GameScreen2.getInstance().currentLevel == 1) {
				targetItemId = 383;
			} else {
				if (GameScreen2.getInstance().itemCount != 19
						|| GameScreen2.getInstance().currentLevel != 4) {
					return;
				}
				targetItemId = 384;
			}
			showHint(targetItemId);
		}
	}

	public StorageScreen(ScreenManager screenManager) {
		super(screenManager, Strings.current.storageTitle);
		// The array must exist before slotGrid is built, since the grid's size comes from
		// storageSlots.length and 4.
		this.storageSlots = new Item[16];
		// Code 5002 sends the submit packet, and the button below with code 2002 runs the
		// auto-fill.
		this.sortButton = newLabel(this.width / 2 - 35, this.height - 33,
				Strings.current.submitLabel, this, 5002, -8);
		this.addRowEntry(this.sortButton, 0);
		this.backButton = newLabel(6, this.height - 50, Strings.current.autoFillLabel, this, 2002,
				-8);
		this.addRowEntry(this.backButton, 0);
		this.slotGrid = new GridSelector((byte) 1, 7,
				this.getContentTop() + 3, 128, 128, 32, Util.divide(
						storageSlots.length, 4), 4);
	}
}
