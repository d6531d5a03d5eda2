/*
 * Screen that gathers one base item and up to six bag items and sends them in a single request.
 * While items.count is 0 it shows three selectors (base slot, bag grid, result slot), whose codes
 * 1001 to 1003 move focus to a cell. Otherwise the inherited list is shown and its cells rebuilt.
 * Each tick refreshes the result slot with a preview copy of the base item. onClosed puts every
 * held item back into the game arrays.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class ItemScreen extends InfuseScreen
{
	private GridSelector[] slotButtons;
	public Item[] equippedItems;
	public Item[] bagItems;
	public int pendingAction;
	public Emitter activePopup;
	public boolean needsRefresh;
	public int flashTimer = 0;
	private Button closeButton;

	public ItemScreen(ScreenManager display)
	{
		super(display, new String[]
		{ NameTranslations.current.itemScreenTitle, NameTranslations.current.itemSlotLabel });
		// These arrays are also the superclass's mainSlots and subSlots, so a write through either
		// name is seen by both. Index 0 holds the base item and index 1 the preview.
		this.equippedItems = this.mainSlots = new Item[2];
		this.bagItems = this.subSlots = new Item[6];
		// Selector 0 is the base slot, 1 the bag grid and 2 the result slot; createItems gives
		// them codes 1001, 1002 and 1003.
		this.slotButtons = new GridSelector[3];
		this.slotButtons[0] = new GridSelector((byte) 1, 124, this.contentTop() + 20, 30, 30, 30, 1, 1);
		this.slotButtons[1] = new GridSelector((byte) 1, 14, this.contentTop() + 20, 64, 96, 32, 3, 2);
		this.slotButtons[2] = new GridSelector((byte) 1, 204, this.contentTop() + 20, 30, 30, 30, 1, 1);
		this.closeButton = this.newLabel(super.width - 70, super.height - 33, NameTranslations.current.closeButtonText, this, 0, -8);
		this.addRowEntry(this.closeButton, 0);
	}

	/**
	 * Clears every selector before marking cell i, so only one cell on the screen stays
	 * highlighted. Callers pass list.selected, which is read before the call, so the reset does
	 * not lose it.
	 */
	private void selectCell(Slider list, int i)
	{
		int index = 0;
		while (index < this.slotButtons.length) {
			this.slotButtons[index].selected = -1;
			++index;
		}

		list.selected = i;
	}

	@Override
	public final void handleEvent(ClickRegion widget, int trigger, int mouseY)
	{
		if (items.count == super.getItemCount() && widget.code == 0) {
			this.onClosed();
		}

		super.handleEvent(widget, trigger, mouseY);
		// Slot codes are handled only while items.count is 0, the only state in which createItems
		// adds the slot nodes.
		if (items.count == 0) {
			Item item;
			switch (widget.code) {
				case 1001:
					this.pendingAction = 1;
					Slider listA = widget.anchor;
					this.selectCell(listA, listA.selected);
					item = this.equippedItems[0];
					break;
				case 1002:
					this.pendingAction = 2;
					Slider listB = widget.anchor;
					this.selectCell(listB, listB.selected);
					// Code 1002 reads the bag cell by the grid's current selection.
					item = this.bagItems[widget.anchor.selected];
					break;
				case 1003:
					this.pendingAction = 3;
					Slider listC = widget.anchor;
					this.selectCell(listC, listC.selected);
					// The result slot only shows the preview, so focus is set here and the shared
					// tail below is skipped.
					this.focusWidget = CellRenderer.placeInGridCell(widget, this, this.equippedItems[1]);
					return;
				// Code 0 counts the filled bag cells first; with no base item or no bag item it
				// shows the required-item message and sends nothing.
				case 0:
					int index = 0;
					int filledCount = 0;

					try {
						while (true) {
							if (index >= this.bagItems.length) {
								if (this.equippedItems[0] == null ||
										filledCount == 0) {
									Game2.getInstance().session.showMessage(NameTranslations.current.requiredItemPrefix +
											Game2.getInstance().itemDefinitions[567].name, -65536);
									return;
								}

								// The layout is the base container byte, the base slot int, the
								// count byte, then one slot int per filled cell. The count matches
								// the ints that follow because both passes skip the same null
								// cells: with cells 1 and 4 filled it sends 2, then two slots.
								Packet pack = new Packet((byte) -35);
								pack.writeByte(this.equippedItems[0].container);
								pack.writeInt(this.equippedItems[0].slot);
								pack.writeByte(filledCount);

								for (int i = 0; i < this.bagItems.length; ++i) {
									if (this.bagItems[i] != null) {
										pack.writeInt(this.bagItems[i].slot);
									}
								}

								pack.sendIfConnected();
								return;
							}

							if (this.bagItems[index] != null) {
								++filledCount;
							}

							++index;
						}
					} catch (Exception e) {
						// An exception while counting or building the packet is only logged, and
						// the click has no further effect.
						Util.logError(e);
						return;
					}
				default:
					return;
			}

			this.focusWidget = CellRenderer.placeInGridCell(widget, this, item);
		}

	}

	@Override
	public final Vector createItems()
	{
		// The codes index + 1001 added here are the cases that handleEvent switches on.
		Vector items = super.createItems();
		if (this.items.count == 0) {
			int index = 0;

			while (index < this.slotButtons.length) {
				items.addElement(this.slotButtons[index].createNodeAt(index + 1001, this));
				++index;
			}
		}

		return items;
	}

	@Override
	public final void onClosed()
	{
		super.onClosed();
		// Items go back into the game arrays at their own slot and the slots are nulled, so a second
		// close writes nothing again. The equipped item uses the array for its type, and bag items
		// always use items.
		if (this.equippedItems[0] != null) {
			Unit.current().findItemArray(this.equippedItems[0].container)[this.equippedItems[0].slot] =
					this.equippedItems[0];
			this.equippedItems[0] = null;
		}

		int index = 0;

		while (true) {
			if (index >= this.bagItems.length) {
				return;
			}

			if (this.bagItems[index] != null) {
				Unit.current().items[this.bagItems[index].slot] = this.bagItems[index];
				this.bagItems[index] = null;
			}

			++index;
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		// The frame comes from the superclass when it has entries, or from an empty dialog
		// otherwise. The slot view below depends only on items.count.
		if (super.getItemCount() > 0) {
			super.paint(g);
		} else {
			this.drawDialog(g, this.x, this.y, super.width, super.height,
					NameTranslations.current.emptyTitle, (byte) 2, this.highlighted);
		}

		if (items.count == 0) {
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.requiredItemPrefix +
					Game2.getInstance().itemDefinitions[567].name, 14, this.contentTop() + 11, 0, -10831436, -16777216);
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.consumedItemPrefix +
					Game2.getInstance().itemDefinitions[567].name, 89, this.contentTop() + 65, 0, -10831436, -16777216);
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.costNote, 89,
					this.contentTop() + 80, 0, -10831436, -16777216);
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
					Util.format(NameTranslations.current.costFormat,
							Util.formatNumber(20000000)), 89, this.contentTop() + 95, 0, -10831436, -16777216);
			CellRenderer.drawItemLabeled(g, (this.slotButtons[0]).x, (this.slotButtons[0]).y,
					this.equippedItems[0], (this.slotButtons[0]).selected >= 0, NameTranslations.current.itemSlotLabel);
			CellRenderer.drawItemLabeled(g, (this.slotButtons[2]).x, (this.slotButtons[0]).y,
					this.equippedItems[1], (this.slotButtons[2]).selected >= 0, NameTranslations.current.resultSlotLabel);
			// The icon cycles through frames 170, 169 and 168, advancing every three frames:
			// frameCount 7 gives 7 / 3 = 2 and 2 % 3 = 2, so frame 168.
			IconRenderer.drawIcon(g, 95, 0, 170 - Game2.getInstance().frameCount / 3 % 3, this.contentTop() + 25, 20);
			// The line blinks while flashTimer counts down. It is hidden when flashTimer % 14 is 0
			// to 2, so 15 (remainder 1) hides it and 20 (remainder 6) shows it.
			if (this.flashTimer > 0 && this.flashTimer % 14 > 2) {
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
						NameTranslations.current.flashPrefix + Game2.getInstance().propertyTypes[164].name, 14, this.contentTop() + 125,
						0, -2560, -16777216);
			}

			this.drawChild(g, this.slotButtons[1]);
			// cellIndex advances in the same row-major order as column + row * cellHeight, so it
			// equals the bag index. itemCount times cellHeight must not exceed the six bag cells.
			int cellIndex = 0;

			int row;
			int column;
			for (row = 0; row < (this.slotButtons[1]).itemCount; ++row) {
				for (column = 0; column < (this.slotButtons[1]).cellHeight; ++column) {
					CellRenderer.drawItemWithLabel(g, column * (this.slotButtons[1]).itemSize, row *
							(this.slotButtons[1]).itemSize, this.bagItems[column +
							row * (this.slotButtons[1]).cellHeight], cellIndex ==
							(this.slotButtons[1]).selected, NameTranslations.current.bagColumnLabels[column]);
					++cellIndex;
				}
			}

			this.drawOverlays(g);
			if (this.activePopup != null) {
				this.activePopup.paintChildrenAt(g, (this.slotButtons[2]).x +
						(this.slotButtons[2]).itemSize / 2, (this.slotButtons[2]).y +
						(this.slotButtons[2]).itemSize / 2);
			}
		}

	}

	@Override
	public final void tick()
	{
		super.tick();
		if (items.count == 0) {
			// While needsRefresh is set the preview is left alone. Otherwise it is rebuilt from
			// scratch every tick, so changes to the base item show at once.
			if (!this.needsRefresh) {
				if (this.equippedItems[0] == null) {
					this.equippedItems[1] = null;
				}
				else {
					// Preview of the result: a copy of the equipped item with extra properties inserted
					this.equippedItems[1] = this.equippedItems[0].copy();
					// The bonus is taken off before the merge and put back with applyBonus(bonus)
					// once the new properties are set.
					byte bonus = this.equippedItems[1].bonus;
					this.equippedItems[1].applyBonus(0);
					this.equippedItems[1].dirty = true;
					ItemStack[] properties = this.equippedItems[0].getStats();
					Vector merged = new Vector();
					String firstLine;
					String[] extraLines;
					// Kinds 0, 4 and 3 differ only in the first extra entry. Any other kind gets
					// no extras, but id 148 is still dropped.
					if (this.equippedItems[1].getItemType().kind == 0) {
						firstLine = "256,4,-1";
						extraLines = new String[]
						{ firstLine, "173,20,-1", "253,1000,-1", "164,0,-1" };
					}
					else if (this.equippedItems[1].getItemType().kind == 4) {
						firstLine = "257,4,-1";
						extraLines = new String[]
						{ firstLine, "173,20,-1", "253,1000,-1", "164,0,-1" };
					}
					else if (this.equippedItems[1].getItemType().kind != 3) {
						extraLines = null;
					}
					else {
						firstLine = "258,25,-1";
						extraLines = new String[]
						{ firstLine, "173,20,-1", "253,1000,-1", "164,0,-1" };
					}

					boolean addedFirst = false;
					boolean addedSecond = false;

					// Properties with id 148 are dropped. The first two extra entries go just
					// before the first category-2 property and the third just after the first
					// category-7 property, each at most once. The fourth is always appended when
					// the item kind has extra entries.
					for (int index = 0; index < properties.length; ++index) {
						if (properties[index].values[0] != 148) {
							if (extraLines != null && properties[index].getItemInfo().category == 2 && !addedFirst) {
								merged.add(new ItemStack(extraLines[0]));
								merged.add(new ItemStack(extraLines[1]));
								addedFirst = true;
							}

							merged.add(properties[index]);
							if (extraLines != null && properties[index].getItemInfo().category == 7 && !addedSecond) {
								merged.add(new ItemStack(extraLines[2]));
								addedSecond = true;
							}
						}
					}

					if (extraLines != null) {
						merged.add(new ItemStack(extraLines[3]));
					}
					this.equippedItems[1].properties = Item.joinProperties(merged);
					this.equippedItems[1].applyBonus(bonus);
				}
			}

			for (int index = 0; index < this.slotButtons.length; ++index) {
				this.slotButtons[index].update();
			}
		}
		else {
			// Outside the slot view the inherited cells are rebuilt on each tick.
			this.rebuildCells();
		}

		if (this.activePopup != null) {
			this.activePopup.tickRemove();
			if (this.activePopup.isHeld()) {
				this.activePopup = null;
			}
		}

		if (this.flashTimer > 0) {
			--this.flashTimer;
		}

	}

	@Override
	public final void selectItem(int index)
	{
		super.selectItem(index);
		// Any selection other than index 0 clears needsRefresh, so tick rebuilds the preview
		// again.
		if (index != 0 && this.needsRefresh) {
			this.needsRefresh = false;
		}

	}

	@Override
	public final void setCells(Item[] cells)
	{
		// Only non-null tradeable items are appended, and entries already in cellList are kept.
		for (int index = 0; index < cells.length; ++index) {
			if (cells[index] != null && cells[index].isTradeable()) {
				super.cellList.add(cells[index]);
			}
		}

	}
}
