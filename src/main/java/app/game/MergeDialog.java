/*
 * Runs a two-slot item merge screen: the player puts a base item in the left cell and a donor in
 * the right, and while no attempt is pending tick rebuilds a preview in the middle cell by merging
 * the donor's properties into a copy of the base. A click with code 0 goes through tryCommit to a
 * confirmation dialog, and that dialog's reply code 2001 re-enters tryCommit to send the move
 * packet. The two choice buttons share targetSelector, whose focused index decides which slot is
 * base and which is donor, both in the preview and in the packet order. Closing puts the slot
 * items back into the current unit's inventory arrays.
 */
package app.game;

import java.util.Vector;

public final class MergeDialog extends ItemTabPanel  {
	/**
	 * Index 0 is the left slot's item; index 1 is the merge preview, a duplicate built by
	 * mergeItems that is never written back to an inventory.
	 */
	public Item[] srcItems = new Item[2];
	/**
	 * Holds the right slot's item; onClosed returns it through initBoard.
	 */
	public Item[] destItems = new Item[1];
	// The two slots under the names ItemActionPanel's Put in / Remove (166, 167) fill.
	public Item[] mainSlots = srcItems, subSlots = destItems;
	/**
	 * Positive while an attempt result is showing: tick stops rebuilding the preview and shows the
	 * waiting label, and the next commit click only resets it to zero.
	 */
	public int attemptTick;
	/**
	 * Records which of the three cells was clicked last, 1 to 3.
	 */
	public int flashCode;
	private GridSelector[] cells = new GridSelector[3];
	/**
	 * Blink countdowns that tryCommit sets to 50: index 0 for a short balance, index 1 for a
	 * missing preview; tick lowers them to zero and paint hides the matching line on some frames.
	 */
	public int[] errorTicks = {0,0};
	private OptionButton[] balanceButtons = new OptionButton[2];
	private ItemList targetSelector;
	public Emitter particleMove;
	private Button descriptionLabel;
	/**
	 * Number of item 829 the player must hold to commit; it is also shown on the cost line.
	 */
	private int transferCost = 150;
	/**
	 * Only displayed; no check uses it.
	 */
	private int sourceCost = 20;

	public int stage;
	
	
	public MergeDialog(final ScreenManager cr) {
    	super(cr, new String[]{Strings.MergeTitle, Strings.secondTabTitle});
    	
    	cells[0] = new GridSelector((byte) 1, 64, 20+getTop(), 30, 30, 30, 1, 1);
    	cells[1] = new GridSelector((byte) 1, 134, 20+getTop(), 30, 30, 30, 1, 1);
    	cells[2] = new GridSelector((byte) 1, 204, 20+getTop(), 32, 32, 32, 1, 1);
        descriptionLabel = newLabel(this.width - 70,  this.height - 33, Strings.MergeTitle, this, 0, -8);
        addRowEntry(descriptionLabel, 0);
        targetSelector = new ItemList(200,0);
        
        balanceButtons[0] = newChoice(104, 70+getTop(), Strings.MergeButton, this, targetSelector);
        balanceButtons[1] = newChoice(104, 90+getTop(),  Strings.GemSlotFullNote, MergeDialog.this, targetSelector);
        addRowEntry(balanceButtons[0], 0);
        addRowEntry(balanceButtons[1], 0);
    }
	
	/**
	 * Clears the selection of all three cells, then sets idx on the clicked selector; the caller
	 * reads idx before the clearing, so passing the selector's own selected value keeps it.
	 */
	private void selectCell(final Slider should_can_play_finale, final int idx) {
		for (int i = 0; i < cells.length; i++) {
			cells[i].selected = -1;
		}
		
		should_can_play_finale.selected = idx;
	}
	
	/**
	 * Writes each right-slot item back to its container array, at its slot, in the current unit's
	 * inventory and then empties the slot.
	 */
	private void initBoard() {
		for (int i = 0; i < destItems.length; i++) {
			if (destItems[i] != null) {
				Unit.current().findItemArray(destItems[i].container)[destItems[i].slot] = destItems[i];
				destItems[i] = null;
			}
		}
	}
	
	/**
	 * Builds the preview in srcItems[1] from a copy of info: its typeCode 18 stacks go to
	 * merge_stats, all others to vector, and its type 370 stack gains one level. Then info2's
	 * stacks feed merge_stats: a type 370 level adds to the blend counter, typeCode 18 stacks
	 * merge directly, and typeCode 17 stacks become the typeCode 18 item type with the same name.
	 */
	private void mergeItems(final Item info, final Item info2) {
		srcItems[1] = info.duplicate();
		Vector vector = new Vector();
		final Vector merge_stats = new Vector();
		ItemStack blend_props = null;
		final ItemStack[] stats = srcItems[1].getStats();
		int i = 0;
		for (i = 0; i < stats.length; i++) {
			// A type 370 stack at level 2 gets setLevel(3) here; blend_props keeps the reference
			// for the donor's additions.
			if (stats[i].values[0] == 370) {
				blend_props = stats[i];
				stats[i].setLevel(1 + blend_props.values[1]);
			}
			if (stats[i].getItemInfo().typeCode == 18) {
				merge_stats.add(stats[i]);
			} else {
				vector.add(stats[i]);
			}
		}
		// With no typeCode 18 property or no type 370 stack on info, a fresh type 370 stack at
		// level 1 is seeded, so the blend counter always has a stack to add into.
		if (merge_stats.size() == 0 || blend_props == null) {
			blend_props = new ItemStack("370,1,-1");
			merge_stats.add(blend_props);
		}
		final ItemStack[] stats2 = info2.getStats();
		final Vector items = new Vector();
		// Every item type with typeCode 18 goes into this lookup list for the name matching below.
		for (i = 0; i < Game.getState().itemTypes.length; i++) {
			if (Game.getState().itemTypes[i].typeCode == 18) {
				items.add(Game.getState().itemTypes[i]);
			}
		}

		for (i = 0; i < stats2.length; i++) {
			if (stats2[i].values[0] == 370) {
				// For example, blend level 3 plus a donor type 370 stack at level 2 gives
				// setLevel(5).
				blend_props.setLevel(blend_props.values[1] + stats2[i].values[1]);
			}
			if (stats2[i].getItemInfo().typeCode == 17) {
				for (int j = 0; j < items.size(); j++) {
					final ItemInfo ef = (ItemInfo) items.get(j);
					if (ef.name.equals(stats2[i].getItemInfo().name)) {
						// Builds a stack string from the matched type's id, the donor level and
						// -1, so id 42 at level 3 gives "42,3,-1"; a donor stack whose name
						// matches no typeCode 18 type adds nothing.
						addOrMergeStep(merge_stats, new ItemStack(new StringBuilder().append((int) ef.id).append(",").append(stats2[i].values[1]).append(",-1").toString()));
						break;
					}
				}

			} else if (stats2[i].getItemInfo().typeCode == 18) {
				addOrMergeStep(merge_stats, stats2[i]);
			}
		}

		// The merged stacks follow the base's other stacks in the rebuilt properties string.
		vector.addAll(merge_stats);
		srcItems[1].properties = Item.buildDescription(vector);
	}

	/**
	 * Adds es.values[1] as levels to the first stack whose values[0] equals that of es, or appends
	 * es when none matches; merging a level 4 stack into an existing level 1 stack of the same
	 * type calls addLevel(4) on it and leaves the list size unchanged.
	 */
	private static void addOrMergeStep(final Vector vector, final ItemStack es) {
		boolean should_merge = false;
		for (int i = 0; i < vector.size(); i++) {
			if (((ItemStack) vector.get(i)).values[0] == es.values[0]) {
				((ItemStack) vector.get(i)).addLevel(es.values[1]);
				should_merge = true;
				break;
			}
		}
		if (!should_merge) {
			vector.add(es);
		}
	}
	
	/**
	 * The checks run in order and the first that applies wins: a showing result is dismissed, a
	 * missing preview blinks the hint, and a short balance blinks the cost line. With has_target
	 * true the method only asks for confirmation; the reply comes back with has_target false and
	 * sends the packet. Exceptions are logged, not thrown.
	 */
	private void tryCommit(final boolean has_target) {
		try {
		
			if (attemptTick > 0) {
				attemptTick = 0;
			} else if (srcItems[1] == null) {
				errorTicks[1] = 50;
			} else if (Unit.current().countItem(829) < transferCost) {
				errorTicks[0] = 50;
			} else if (!has_target) {
				
				// Each slot goes out as a container byte followed by a slot int; focus index 0
				// sends the left slot first and any other focus sends the right slot first,
				// matching the base and donor order that tick uses.
				final Packet packet = Packet.createMovePacket((byte) -25);
				int i = -1;
				int sq = -1;
				if (targetSelector.findFocusedIndex() == 0) {
					i = srcItems[0].container;
					packet.writeByte(i);
					sq = srcItems[0].slot;
					packet.writeInt(sq);
					i = destItems[0].container;
					packet.writeByte(i);
					sq = destItems[0].slot;
					packet.writeInt(sq);
				} else {
					i = destItems[0].container;
					packet.writeByte(i);
					sq = destItems[0].slot;
					packet.writeInt(sq);
					i = srcItems[0].container;
					packet.writeByte(i);
					sq = srcItems[0].slot;
					packet.writeInt(sq);
				}

				packet.sendIfConnected();
			} else {
				Item item = null;
				if (targetSelector.findFocusedIndex() == 0) {
					item = destItems[0];
				} else {
					item = srcItems[0];
				}

				final ItemStack[] e3 = item.getStats();
				boolean has_pack = false;
				for (int j = 0; j < e3.length; j++) {
					if (e3[j].values[0] == 298 || e3[j].values[0] == 350) {
						if (e3[j].values[1] > 0) {
							has_pack = true;
							break;
						}
					}

				}

				// Passing code 2001 with this dialog as the callback routes the reply to
				// handleEvent, which calls tryCommit(false).
				Game.getState().session.showConfirmDialog(Util.formatPair(Strings.CommunityLabel, Util.formatInt(transferCost)), 2001, this);
				
			}
		} catch (final Exception e4) {
			Util.logError(e4);
		}
	}

	@Override
	public final void handleEvent(final ClickRegion cr, final int xPosition, final int yPosition) {
		// When items.count equals the item count and code 0 arrives, the slots are emptied back
		// into inventory before the base class handles the event.
		if (items.count == getItemCount() && cr.code == 0) {
			onClosed();
		}
		super.handleEvent(cr, xPosition, yPosition);
		// Cell and commit codes are handled only while items.count is 0, the same condition
		// createItems uses to add the cell regions.
		if (items.count == 0) {
			switch (cr.code) {
			case 1001: {
				flashCode = 1;
				selectCell(cr.anchor, cr.anchor.selected);
				
				// If the left slot is empty, selection switches to item 2 and a chat note is shown
				// instead.
				focusWidget = UiPainter.placeInGridCell(cr, this, this.srcItems[0]);
				if (srcItems[0] == null) {
					selectItem(2);
					Game.getState().session.sendChatMessage(Strings.InventoryFullNote, -1);
				}
				
				break;
			}
			
			case 1002: {
				flashCode = 2;
				selectCell(cr.anchor, cr.anchor.selected);
				focusWidget = UiPainter.placeInGridCell(cr, this, srcItems[1]);
				break;
			}
			case 1003: {
				try {
					flashCode = 3;
					selectCell(cr.anchor, cr.anchor.selected);
					// An empty slot leads to the note; an index outside destItems throws and is
					// dropped silently by the catch below.
					final Item itemInfo2 = destItems[cr.anchor.selected];
					
					if (itemInfo2 != null) {
						focusWidget = UiPainter.placeInGridCell(cr, this, itemInfo2);
					} else {
						selectItem(2);
						Game.getState().session.sendChatMessage(Strings.InventoryFullNote, -1);
					}
				} catch (final Exception e0) {
				}
				break;
			}
			case 0: {
				// Code 0 only asks for confirmation; code 2001 is that confirmation's reply.
				tryCommit(true);
				break;
			}
			case 2001: {
				tryCommit(false);
				break;
			}
			}
		}
	}

	@Override
	public final Vector createItems() {
		final Vector regions = super.createItems();

		if (items.count == 0) {
			for (int i = 0; i < cells.length; i++) {
				// Region codes 1001 to 1003 map to cells 0 to 2 and select the matching
				// handleEvent case.
				regions.addElement(this.cells[i].createRegion(1001 + i, this));
			}
		}
		return regions;
	}

	@Override
	public final void onClosed() {
		super.onClosed();
		// The left item goes back to its container slot before initBoard returns the right one;
		// the preview in srcItems[1] is a copy and is not written back.
		if (srcItems[0] != null) {
			Unit.current().findItemArray(srcItems[0].container)[srcItems[0].slot] = srcItems[0];
			srcItems[0] = null;
		}
		initBoard();
	}

	@Override
	public final void paint(final Graphics gfx) {
		if (getItemCount() > 0) {
			super.paint(gfx);
		} else {
			drawDialog(gfx, this.x, this.y, this.width, this.height, Strings.DialogTitle, (byte) 2, hasFooter);
		}
		if (items.count == 0) {
			// As errorTicks[1] counts down from 50, values 50 to 48 leave remainders 2 to 0 and
			// hide the hint, while 47 to 42 leave 11 to 6 and show it, so the hint blinks in
			// six-tick phases until the counter reaches 0.
			if (errorTicks[1] == 0 || errorTicks[1] % 12 > 5) {
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, Strings.MergeHint, this.width/2, 11+getTop(), 2, -10831436, -16777216);
			}
			final GridSelector ca = cells[0];
			UiPainter.drawItemLabeled(gfx, ca.x, ca.y, srcItems[0], cells[0].selected >= 0, Strings.EquipmentLabel);
			final GridSelector gridSelector = cells[1];
			UiPainter.drawItemLabeled(gfx, gridSelector.x, gridSelector.y, srcItems[1], cells[1].selected >= 0, Strings.SecondLabel);
			final GridSelector ca3 = cells[2];
			UiPainter.drawItemWithLabel(gfx, ca3.x, ca3.y, destItems[0], cells[2].selected >= 0, Strings.EquipmentLabel);
			TextRenderer.drawTextWithFont(TextRenderer.shadowFont, gfx, Strings.LeftSlotLabel, cells[0].x+15, cells[0].y+37, 2, -1, -16777216);
			TextRenderer.drawTextWithFont(TextRenderer.shadowFont, gfx, Strings.RightSlotLabel, cells[2].x+15, cells[2].y+37, 2, -1, -16777216);


			if (particleMove != null) {
				particleMove.paintChildrenAt(gfx, this.cells[1].x + this.cells[1].itemSize / 2, this.cells[1].y + this.cells[1].itemSize / 2);
			}
			// animTick / 3 % 3 cycles through 0, 1 and 2 and moves the two icons in opposite
			// directions.
			IconPainter.drawIcon(gfx, 95, 0, 103 + Game.getState().animTick / 3 % 3, getTop()+25, 20);
			IconPainter.drawIcon(gfx, 95, -360, 174 - Game.getState().animTick / 3 % 3, getTop()+25, 20);

			int textY = getTop() + 98;
			if (errorTicks[0] == 0 || errorTicks[0] % 12 > 5) {
				final int chance = Unit.current().countItem(829);

				// The result text takes the place of the cost line while an attempt is showing:
				// value 1 shows the continue label in its own colour, and any other positive value
				// shows the item label.
				if (attemptTick > 0) {
					final TextRenderer largeFont = TextRenderer.titleFont;
					int textColor = -1;
					String text = "";
					
					switch (attemptTick) {
						case 1: {
							textColor = -2560;
							text = Strings.ContinueLabel;
							break;
						}
						default: {
							text = Strings.ItemLabel;
							break;
						}
					}
					TextRenderer.drawTextWithFont(largeFont, gfx, text, this.width/2, textY, 2, textColor, -16777216);
				} else if (srcItems[1] != null) {
					// The cost line changes colour when the held count is below transferCost, for
					// example 120 held against 150.
					if (transferCost > chance) {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, 
								Util.formatPair(Strings.CostLabel, Util.formatInt(transferCost)) + Util.formatPair(Strings.ChanceLabel, Util.formatInt(chance)), 
								balanceButtons[0].x-30, balanceButtons[1].y+26, 0, -65536, -16777216);
					} else {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, 
								Util.formatPair(Strings.CostLabel, Util.formatInt(transferCost)) + Util.formatPair(Strings.ChanceLabel, Util.formatInt(chance)), 
								balanceButtons[0].x-30, balanceButtons[1].y+26, 0, -6488, -16777216);
					}
				} else {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, 
							Util.formatPair(Strings.CostLabel, Util.formatInt(transferCost)) + Util.formatPair(Strings.ChanceLabel, Util.formatInt(chance)), 
							balanceButtons[0].x-30, balanceButtons[1].y+26, 0, -6488, -16777216);
				}
			}
			
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, Util.formatPair(Strings.FavoriteLabel, Util.formatInt(sourceCost)), balanceButtons[0].x-30, balanceButtons[1].y+40, 0, -6488, -16777216);
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, Strings.CapsuleLabel, balanceButtons[0].x-30, balanceButtons[1].y+54, 0, -6488, -16777216);
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, Strings.StatsLabel, balanceButtons[0].x-30, balanceButtons[1].y+68, 0, -6488, -16777216); // Stats
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, Strings.AccountLabel, balanceButtons[0].x-30, balanceButtons[1].y+82, 0, -6488, -16777216);
			
			// stage counts from zero, so stage 0 is shown as level 1.
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, gfx, 
					Util.formatWithValue(Strings.LevelFormat, this.stage+1), // Level
					balanceButtons[0].x-30, balanceButtons[1].y+96, 0, -6488, -16777216);
			
		}
	}

	@Override
	public final void tick() {
		super.tick();
		if (items.count == 0) {
			// The preview is rebuilt from scratch on each tick while no attempt is pending; an
			// empty slot or items of different kinds leave it null.
			if (attemptTick == 0) {
				srcItems[1] = null;
				if (srcItems[0] != null && destItems[0] != null && srcItems[0].getInfo().kind == destItems[0].getInfo().kind) {
					// enabled2 is cleared on both choice buttons while a preview exists and set
					// again otherwise.
					for (int i = 0; i < balanceButtons.length; i++) {
						balanceButtons[i].enabled2 = false;
					}
					Item info = null;
					Item info2 = null;
					// Focus index 0 makes the left item the base and the right item the donor; any
					// other index swaps them.
					if (targetSelector.findFocusedIndex() == 0) {
						info = srcItems[0];
						info2 = destItems[0];
					} else {
						info = destItems[0];
						info2 = srcItems[0];
					}
					mergeItems(info, info2);
				} else {
					for (int j = 0; j < balanceButtons.length; j++) {
						balanceButtons[j].enabled2 = true;
					}
				}

			}
			descriptionLabel.text = Strings.MergeTitle;
			if (attemptTick > 0) {
				descriptionLabel.text = Strings.WaitingLabel;
				for (int k = 0; k < balanceButtons.length; k++) {
					balanceButtons[k].enabled2 = true;
				}
			}
			for (int elm = 0; elm < cells.length; elm++) {
				cells[elm].update();
			}
		} else {
			this.rebuildCells();
		}
		// The emitter advances on each tick and is dropped once isHeld reports true, which stops
		// paint from drawing it.
		if (particleMove != null) {
			particleMove.tickRemove();
			if (particleMove.isHeld()) {
				particleMove = null;
			}
		}
		// Counters stop at zero, so a value of 50 lasts 50 ticks.
		for (int m = 0; m < errorTicks.length; m++) {
			if (errorTicks[m] > 0) {
				errorTicks[m]--;
			}
		}
	}

	@Override
	public final void selectItem(final int id) {
		super.selectItem(id);
		// Switching items clears any result that is showing, which lets tick rebuild the preview.
		attemptTick = 0;
	}

	@Override
	public final void setCells(final Item[] inv) {
		for (int i = 0; i < inv.length; i++) {
			// Only items that are unlocked, unbound and tradeable, with player level 14 or more
			// and a non-empty properties string, are offered, so a level 13 item is skipped;
			// matches are appended to cellList, which this method does not clear first.
			if (inv[i] != null && !inv[i].isLocked() && !inv[i].isBound() && inv[i].isTradeable()) {
				if (inv[i].getPlayerLevel() >= 14 && inv[i].properties.length() > 0) {
					this.cellList.add(inv[i]);
				}
			}
		}
	}

}
