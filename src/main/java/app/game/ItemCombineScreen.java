/*
 * Lets the player place a base item and up to two add-on items into slots, previews the combined
 * result, and sends a combine request to the server. Each tick, tick() rebuilds the preview in
 * baseItems[1], and selectionCounts and availableCount as well, from baseItems[0] and addonItems.
 * handleEvent() reads that preview to accept or refuse the confirm click, and paint() draws the
 * slots, the blinking warnings and the preview text from the same fields. Items taken into the
 * slots are removed from the unit's inventory arrays and written back by initBoard() and
 * onClosed(). While GameScreen2 reports itemCount 5, tick() also moves the selection tracker
 * through a guided sequence for levels 11 and 12.
 */
package app.game;

import java.util.Collections;
import java.util.Vector;

public final class ItemCombineScreen extends CityScreen {
	/**
	 * Index 0 holds the item being worked on. Index 1 holds the preview result, which tick()
	 * rebuilds from a copy of index 0 every frame and sets to null when no valid result exists.
	 */
	public Item[] baseItems;
	/**
	 * Items moved out of Unit.current().items. Each keeps its own slot field, which initBoard()
	 * uses to write it back to the same inventory position.
	 */
	public Item[] addonItems;
	/**
	 * Index 0 is the base slot, index 1 the preview slot and index 2 the add-on row. createItems()
	 * gives selector i the event code 1001 + i.
	 */
	private GridSelector[] slots3;
	/**
	 * Frame counters that handlers set to 50 and tick() lowers by one per frame. While one is
	 * nonzero, paint() blinks the related text, showing it only when value % 12 > 5.
	 */
	public int[] cooldowns;
	private boolean showWarning;
	/**
	 * Result of computeSlots(), or null. paint() reads index 0 as an index into itemDefs, compares
	 * indices 1 and 2 with each other and with fixed limits, and shows index 3 against
	 * availableCount.
	 */
	private int[] selectionCounts;
	/**
	 * Sum of getWeight() over the add-ons. It is reset to 0 every tick before being summed again.
	 */
	private int availableCount;
	/**
	 * Read only by event 2002, at the position session.model.count. The recipe's weight field is
	 * matched against inventory item ids.
	 */
	private Vector itemRecipes;
	public ScrollList session;
	private Button confirmButton;
	public Emitter overlay3;

	public ItemCombineScreen(final ScreenManager manager) {
		super(manager, new String[] { Resources.NameTranslations.ho[4], Resources.NameTranslations.P });
		this.baseItems = new Item[2];
		this.addonItems = new Item[2];
		this.slots3 = new GridSelector[3];
		this.cooldowns = new int[3];
		this.availableCount = 0;
		// The two 30-pixel slots sit side by side 20 pixels below the content top. The add-on
		// selector sits 40 pixels lower.
		this.slots3[0] = new GridSelector((byte) 1, 94, this.contentTop() + 20, 30, 30, 30, 1, 1);
		this.slots3[1] = new GridSelector((byte) 1, 174, this.contentTop() + 20, 30, 30, 30, 1, 1);
		this.slots3[2] = new GridSelector((byte) 1, 118, this.contentTop() + 60, 64, 32, 32, 1, 2);
		this.confirmButton = this.newLabel(this.width - 70, this.height - 33, Resources.NameTranslations.c4, this, 0, -8);
		this.addRowEntry(this.confirmButton, 0);
	}

	/**
	 * Clears the selection on all three selectors first, so that only the clicked one stays
	 * highlighted.
	 */
	private void selectCell(final Slider slider, final int index) {
		for (int i = 0; i < this.slots3.length; ++i) {
			this.slots3[i].selected = -1;
		}
		slider.selected = index;
	}

	/**
	 * Returns each non-null add-on to the current unit's inventory at its recorded slot and
	 * empties the add-on entry. Null entries are skipped.
	 */
	private void initBoard() {
		for (int i = 0; i < this.addonItems.length; ++i) {
			if (this.addonItems[i] != null) {
				Unit.current().items[this.addonItems[i].slot] = this.addonItems[i];
				this.addonItems[i] = null;
			}
		}
	}

	/**
	 * Scans cells in order and turns the first index whose type code is 35 into a pixel offset on
	 * a 9-column grid of 32-pixel cells. For example, index 20 gives (20 % 9 * 32, 20 / 9 * 32) =
	 * (64, 64). Returns null when cells is empty or no cell matches.
	 */
	private int[] findType35Position() {
		if (this.cells.length == 0) {
			return null;
		}
		for (int i = 0; i < this.cells.length; ++i) {
			if (this.cells[i].getProperties().typeCode == 35) {
				return new int[] { i % 9 * 32, i / 9 * 32 };
			}
		}
		return null;
	}

	/**
	 * Same scan as findType35Position but for type code 36. tick() uses it for level 12 guidance.
	 */
	private int[] findType36Position() {
		if (this.cells.length == 0) {
			return null;
		}
		for (int i = 0; i < this.cells.length; ++i) {
			if (this.cells[i].getProperties().typeCode == 36) {
				return new int[] { i % 9 * 32, i / 9 * 32 };
			}
		}
		return null;
	}

	@Override
	public final void handleEvent(final ClickRegion event, final int x, final int y) {
		// When items.count equals getItemCount() and the event code is 0, the screen is closed
		// before the superclass handles the event.
		if (items.count == this.getItemCount() && event.code == 0) {
			this.onClosed();
		}
		super.handleEvent(event, x, y);
		// The slot and confirm events below are handled only when items.count is 0.
		if (items.count != 0) {
			return;
		}
		switch (event.code) {
			case 0: {
				try {
					final Item baseItem = this.baseItems[0];
					if (baseItem != null && this.addonItems[0] != null) {
						// Wide items allow one more level than others. The confirm is refused once
						// selectionCounts[1] reaches this limit or equals selectionCounts[2].
						final int maxLevel = baseItem.isWide() ? 17 : 16;
						// A null preview means tick() found no valid combination, so the click
						// only starts the cooldown-0 blink.
						if (this.baseItems[1] == null) {
							this.cooldowns[0] = 50;
							break;
						}
						if (this.selectionCounts != null && (this.selectionCounts[1] >= maxLevel || this.selectionCounts[1] == this.selectionCounts[2])) {
							this.cooldowns[0] = 50;
							break;
						}
						// Request layout: the base item's container byte, the base slot, the first
						// add-on slot, and the second add-on slot only when present. The request
						// therefore carries either three or four fields after the opcode.
						final Packet packet = new Packet((byte) -46);
						packet.writeByte(this.baseItems[0].container);
						packet.writeInt(this.baseItems[0].slot);
						packet.writeInt(this.addonItems[0].slot);
						if (this.addonItems[1] != null) {
							packet.writeInt(this.addonItems[1].slot);
						}
						packet.sendIfConnected();
						break;
					}
					else {
						// A missing base or first add-on blinks the title text through
						// cooldowns[1].
						this.cooldowns[1] = 50;
						break;
					}
				}
				catch (Exception exception) {
					Util.logError(exception);
					break;
				}
			}
			case 1001: {
				this.state = 1;
				// The selector passes its own selected cell as the index, so the highlight moves
				// to that selector.
				this.selectCell(event.anchor, event.anchor.selected);
				this.focusWidget = UiPainter.placeInGridCell(event, this, this.baseItems[0]);
				// An empty base slot switches to item list 2 and posts a chat hint.
				if (this.baseItems[0] == null) {
					super.selectItem(2);
					Game.getGame().screenManager.sendChatMessage(Resources.NameTranslations.Sd, -1);
					break;
				}
				break;
			}
			case 1002: {
				this.state = 2;
				this.selectCell(event.anchor, event.anchor.selected);
				this.focusWidget = UiPainter.placeInGridCell(event, this, this.baseItems[1]);
				break;
			}
			case 1003: {
				try {
					this.state = 3;
					this.selectCell(event.anchor, event.anchor.selected);
					// The add-on cell is the selected index of the add-on selector. An empty cell
					// shows a 100-pixel text widget 32 pixels to its right.
					final Item addonItem = this.addonItems[event.anchor.selected];
					if (addonItem != null) {
						this.focusWidget = UiPainter.placeInGridCell(event, this, addonItem);
						break;
					}
					final Slider anchor = event.anchor;
					this.focusWidget = UiPainter.placeTextWidget(Resources.NameTranslations.bj, this, anchor.x + 32, anchor.y, 100);
					break;
				}
				catch (Exception ex) {}
				break;
			}
			case 2001: {
				try {
					Packet.createMovePacket((byte) -69).sendIfConnected();
				}
				catch (Exception ex2) {}
				break;
			}
			case 2002: {
				// Returns the current add-ons to the inventory first, so that the search below
				// sees them. It then moves every inventory item whose id equals the recipe's
				// weight into the first free add-on slot. Once both add-on slots are filled,
				// further matches stay in the inventory.
				this.initBoard();
				final short weight = ((ItemRecipe)this.itemRecipes.get(this.session.model.count)).weight;
				for (int i = 0; i < Unit.current().items.length; ++i) {
					if (Unit.current().items[i] != null) {
						if (Unit.current().items[i].id == weight) {
							final Item item = Unit.current().items[i];
							try {
								for (int j = 0; j < this.addonItems.length; ++j) {
									if (this.addonItems[j] == null) {
										this.addonItems[j] = item;
										Unit.current().items[item.slot] = null;
										break;
									}
								}
							}
							catch (Exception exception2) {
								Util.logError(exception2);
							}
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public final Vector createItems() {
		final Vector vector = super.createItems();
		if (items.count != 0) {
			return vector;
		}
		for (int i = 0; i < this.slots3.length; ++i) {
			vector.addElement(this.slots3[i].createNodeAt(i + 1001, this));
		}
		return vector;
	}

	@Override
	public final void onClosed() {
		super.onClosed();
		// The base item goes back into the array for its own container, while initBoard() returns
		// the add-ons. baseItems[1] is only a copy, so it is dropped.
		if (this.baseItems[0] != null) {
			Unit.current().findItemArray(this.baseItems[0].container)[this.baseItems[0].slot] = this.baseItems[0];
			this.baseItems[0] = null;
		}
		this.initBoard();
	}

	@Override
	public final void paint(final Graphics graphics) {
		if (this.getItemCount() > 0) {
			super.paint(graphics);
		}
		else {
			drawDialog(graphics, this.x, this.y, this.width, this.height, Resources.NameTranslations.y, (byte)2, this.highlighted);
		}
		if (items.count != 0) {
			return;
		}
		// Blink example: a fresh cooldown of 50 gives 50 % 12 = 2, so the title is hidden. At 47,
		// 47 % 12 = 11 and it shows, giving alternating 6-frame halves.
		if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5) {
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Resources.NameTranslations.O2, this.width / 2, this.contentTop() + 11, 2, -10831436, -16777216);
		}
		UiPainter.drawItemLabeled(graphics, this.slots3[0].x, this.slots3[0].y, this.baseItems[0], this.slots3[0].selected >= 0, Resources.NameTranslations.D1);
		UiPainter.drawItemLabeled(graphics, this.slots3[1].x, this.slots3[1].y, this.baseItems[1], this.slots3[1].selected >= 0, Resources.NameTranslations.Q);
		// frameCounter / 3 % 3 cycles through 0, 1 and 2, moving the icon between x = 142, 141 and
		// 140 every three frames.
		Icons.drawIcon(graphics, 95, 0, 142 - Game.getGame().frameCounter / 3 % 3, this.contentTop() + 25, 20);
		int textY = this.contentTop() + 98;
		// The cooldowns[2] warning replaces all preview text and sets showWarning.
		if (this.cooldowns[2] > 0) {
			this.showWarning = true;
			if (this.cooldowns[2] % 12 > 5) {
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Resources.NameTranslations.zb, 92, textY, 0, -2560, -16777216);
			}
		}
		else if (this.baseItems[0] != null && this.addonItems[0] != null && (this.cooldowns[0] == 0 || this.cooldowns[0] % 12 > 5)) {
			// Type code 35 shows the max level of the base stat whose first value is 349. Without
			// such a stat, fallback text is shown.
			if (this.addonItems[0].getProperties().typeCode == 35) {
				ItemStack[] stats = this.baseItems[0].getStats();
				int itemLevel = 0;
				if (stats != null) {
					for (int i = 0; i < stats.length; ++i) {
						if (stats[i].values[0] == 349) {
							final ItemStack itemStack = stats[i];
							itemLevel = itemStack.getMaxLevel();
							break;
						}
					}
				}
				if (itemLevel > 0) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Util.format(Resources.NameTranslations.a8, "" + itemLevel), 92, textY, 0, -6488, -16777216);
				}
				else {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Resources.NameTranslations.qj, 92, textY, 0, -6488, -16777216);
				}
			}
			else if (this.addonItems[0].getProperties().typeCode == 36) {
				// Type code 36 shows the base item's sell value, or fallback text when it is 0 or
				// less.
				int sellValue = this.baseItems[0].getSellValue();
				if (sellValue > 0) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Util.format(Resources.NameTranslations.b8, "" + sellValue), 92, textY, 0, -6488, -16777216);
				}
				else {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Resources.NameTranslations.rj, 92, textY, 0, -6488, -16777216);
				}
			}
			else if (this.addonItems[0].getProperties().typeCode == 32) {
				// Without counts from tick(), the charges are shown as a full "n/n" pair.
				if (this.selectionCounts == null) {
					final int charges = this.baseItems[0].getCharges();
					if (charges > 0) {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Util.format(Resources.NameTranslations.vj, charges + "/" + charges), 92, textY, 0, -6488, -16777216);
					}
					else {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Resources.NameTranslations.C8, 92, textY, 0, -6488, -16777216);
					}
				}
				else {
					final int charges = this.baseItems[0].getCharges();
					if (charges > 0) {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Util.format(Resources.NameTranslations.c8, "" + charges), 92, textY, 0, -6488, -16777216);
					}
					else {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Resources.NameTranslations.C8, 92, textY, 0, -6488, -16777216);
					}
					// Each extra line is drawn 14 pixels lower, and textY is advanced so that the
					// line for selectionCounts[2] >= 17 lands below whatever branch ran. The
					// equal-counts branch shows the next level's entry from xpTable.
					if (this.selectionCounts[1] >= 16) {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Game.getGame().itemDefs[this.selectionCounts[0]].name + " " + Resources.NameTranslations.hd, 92, textY + 14, 0, -2560, -16777216);
						textY += 14;
					}
					else if (this.selectionCounts[1] == this.selectionCounts[2]) {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.c4 + " " + Game.getGame().itemDefs[this.selectionCounts[0]].name, 92, textY + 14, 0, -65536, -16777216);
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.w0 + this.selectionCounts[1] + Resources.NameTranslations.uj + (this.selectionCounts[1] + 1), 92, textY + 28, 0, -65536, -16777216);
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.id + " " + Util.formatNumber(Game.getGame().xpTable[this.selectionCounts[1] + 1]) + " " + Resources.NameTranslations.jd, 92, textY + 42, 0, -65536, -16777216);
						textY += 42;
					}
					else {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.c4 + " " + Game.getGame().itemDefs[this.selectionCounts[0]].name, 92, textY + 14, 0, -1, -16777216);
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.w0 + this.selectionCounts[1] + Resources.NameTranslations.uj + this.selectionCounts[2], 92, textY + 28, 0, -1, -16777216);
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.id + " " + Util.formatNumber(this.selectionCounts[3]) + " " + Resources.NameTranslations.jd, 92, textY + 42, 0, -1, -16777216);
						textY += 42;
						if (this.availableCount > this.selectionCounts[3]) {
							TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.kd, 92, textY + 14, 0, -30976, -16777216);
							textY += 14;
						}
					}
					if (this.selectionCounts[2] >= 17) {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "- " + Resources.NameTranslations.og, 92, textY + 14, 0, -2560, -16777216);
					}
				}
			}
		}
		this.drawChild(graphics, this.slots3[2]);
		// The row loop runs once, for row 0. Each cell reads addonItems[column], so cellHeight
		// must not exceed that array's length of 2. cellIndex matches the selector's selected
		// value to highlight one cell.
		for (int row = 0, cellIndex = 0; row <= 0; ++row) {
			for (int column = 0; column < this.slots3[2].cellHeight; ++column) {
				UiPainter.drawItemWithLabel(graphics, column * this.slots3[2].itemSize, row * this.slots3[2].itemSize, this.addonItems[row * this.slots3[2].cellHeight + column], cellIndex == this.slots3[2].selected, Resources.NameTranslations.aj);
				++cellIndex;
			}
		}
		this.drawWidgets(graphics);
		// The overlay is drawn centred on the base slot.
		if (this.overlay3 != null) {
			this.overlay3.paintChildrenAt(graphics, this.slots3[0].x + this.slots3[0].itemSize / 2, this.slots3[0].y + this.slots3[0].itemSize / 2);
		}
	}

	@Override
	public final void tick() {
		super.tick();
		// The preview is rebuilt from scratch each frame, so any change to the slots shows up on
		// the next tick.
		if (items.count == 0) {
			this.baseItems[1] = null;
			this.selectionCounts = null;
			this.availableCount = 0;
			if (this.baseItems[0] != null && this.addonItems[0] != null) {
				if (this.addonItems[0].getProperties().typeCode == 35) {
					// Type 35 works on a copy in state 0 and remembers the saved state. Each stat
					// with code 349 below its max level is raised one level, and the add-on's
					// first stat is inserted after it. For example, a stat at level 2 of max 3
					// becomes level 3. The state is restored only when something was upgraded;
					// otherwise the preview is null.
					this.baseItems[1] = this.baseItems[0].copy();
					final byte savedState = this.baseItems[1].savedState;
					this.baseItems[1].setState(0);
					final ItemStack[] stats = this.baseItems[1].getStats();
					if (stats != null && this.addonItems[0].properties.length() > 0) {
						final Vector<ItemStack> vector = new Vector<ItemStack>();
						boolean upgraded = false;
						for (int i = 0; i < stats.length; ++i) {
							vector.add(stats[i]);
							if (stats[i].values[0] == 349 && stats[i].values[1] < stats[i].getMaxLevel()) {
								stats[i].setLevel(stats[i].values[1] + 1);
								vector.add(this.addonItems[0].getStats()[0]);
								upgraded = true;
							}
						}
						if (upgraded) {
							this.baseItems[1].properties = Item.encodeStats(vector);
							this.baseItems[1].setState(savedState);
						}
						else {
							this.baseItems[1] = null;
						}
					}
					else {
						this.baseItems[1] = null;
					}
				}
				else if (this.addonItems[0].getProperties().typeCode == 36) {
					this.baseItems[1] = this.baseItems[0].copy();
					final ItemStack[] copiedStats = this.baseItems[1].getStats();
					int i = -1;
					if (copiedStats != null && this.addonItems[0].properties.length() > 0) {
						final Vector<ItemStack> plainStats = new Vector<ItemStack>();
						final Vector<ItemStack> equipmentStats = new Vector<ItemStack>();
						boolean sameCategory = false;
						// The loop stops at the first equipment stat sharing the add-on's
						// category. It keeps i as the last stat with code 350 that is still below
						// its max level.
						for (int j = 0; j < copiedStats.length; ++j) {
							if (copiedStats[j].isEquipment()) {
								if (copiedStats[j].getItemInfo().category == this.addonItems[0].getStats()[0].getItemInfo().category) {
									sameCategory = true;
									break;
								}
								equipmentStats.add(copiedStats[j]);
							}
							else {
								plainStats.add(copiedStats[j]);
							}
							if (copiedStats[j].values[0] == 350 && copiedStats[j].values[1] < copiedStats[j].getMaxLevel()) {
								i = j;
							}
						}
						// a stat of the addon's category already present blocks the result
						if (sameCategory || i < 0) {
							this.baseItems[1] = null;
						}
						else {
							// That stat gains one level. The add-on stat joins the equipment
							// stats, and they are sorted by ItemStack.sortOrder and inserted into
							// the plain list at i + 1.
							copiedStats[i].setLevel(copiedStats[i].values[1] + 1);
							equipmentStats.add(this.addonItems[0].getStats()[0]);
							Collections.sort(equipmentStats, ItemStack.sortOrder);
							for (int k = 0; k < equipmentStats.size(); ++k) {
								plainStats.insertElementAt(equipmentStats.get(k), i + 1);
							}
							this.baseItems[1].properties = Item.encodeStats(plainStats);
						}
					}
					else {
						this.baseItems[1] = null;
					}
				}
				else {
					int typeId = -1;
					boolean valid = true;
					// all addon items must share one type
					for (int l = 0; l < this.addonItems.length; ++l) {
						if (this.addonItems[l] != null) {
							if (typeId == -1) {
								typeId = this.addonItems[l].id;
							}
							else if (typeId != this.addonItems[l].id) {
								valid = false;
								break;
							}
							this.availableCount += this.addonItems[l].getWeight();
						}
					}
					this.baseItems[1] = this.baseItems[0].copy();
					final Vector<ItemStack> matchingStats = new Vector<ItemStack>();
					// findStat() fills matchingStats and returns an existing stat for typeId. If
					// that stat already meets its requirement, the result is refused.
					ItemStack foundStat = this.baseItems[1].findStat(matchingStats, typeId);
					if (foundStat != null) {
						if (foundStat.meetsRequirement(this.baseItems[1].isWide())) {
							valid = false;
						}
					}
					else {
						// Otherwise the stat with code 298 sets the limit. Without one the limit
						// stays 0, so the size check fails and the result is refused.
						final ItemStack[] baseStats = this.baseItems[1].getStats();
						final Vector<ItemStack> statList = new Vector<ItemStack>();
						ItemStack socketStat = null;
						int socketLimit = 0;
						if (baseStats != null) {
							for (int i = 0; i < baseStats.length; ++i) {
								statList.add(baseStats[i]);
								if (baseStats[i].values[0] == 298) {
									socketLimit = baseStats[i].getMaxLevel();
									socketStat = baseStats[i];
								}
							}
						}
						if (matchingStats.size() < socketLimit) {
							if (typeId >= 0) {
								// The new default stat goes right after the code-298 stat. That
								// stat's level is then set to the count of category-8 stats, new
								// one included.
								statList.insertElementAt(ItemStack.createDefault(typeId), statList.indexOf(socketStat) + 1);
								int socketCount = 0;
								for (int i = 0; i < statList.size(); ++i) {
									if (statList.get(i).getItemInfo().category == 8) {
										++socketCount;
									}
								}
								socketStat.setLevel(socketCount);
								this.baseItems[1].properties = Item.encodeStats(statList);
							}
						}
						else {
							valid = false;
						}
					}
					// Counts are computed only when the add-ons carry positive weight.
					if (this.availableCount > 0) {
						this.selectionCounts = this.baseItems[1].computeSlots(this.availableCount, typeId);
					}
					else {
						this.selectionCounts = null;
					}
					// The preview is dropped when the add-ons are invalid, when there are no
					// counts, or when selectionCounts[1] equals selectionCounts[2].
					if (valid) {
						if (this.selectionCounts == null) {
							this.baseItems[1] = null;
						}
						else if (this.selectionCounts[1] == this.selectionCounts[2]) {
							this.baseItems[1] = null;
						}
					}
					else {
						this.baseItems[1] = null;
					}
				}
			}
			for (int i = 0; i < this.slots3.length; ++i) {
				this.slots3[i].updateLayout();
			}
		}
		else {
			this.refreshBoard();
		}
		if (this.overlay3 != null) {
			this.overlay3.tickRemove();
			if (this.overlay3.isHeld()) {
				this.overlay3 = null;
			}
		}
		// Counters stop at 0, so a value of 50 lasts 50 ticks.
		for (int i = 0; i < this.cooldowns.length; ++i) {
			if (this.cooldowns[i] > 0) {
				--this.cooldowns[i];
			}
		}
		// Guidance runs only when the game is not paused and GameScreen2 reports itemCount 5.
		// Level 11 closes once the base item has an upgrade level, level 12 once it has
		// durability, and level 13 closes at once.
		if (Game.getGame().isPaused() || GameScreen2.getInstance().itemCount != 5) {
			return;
		}
		if (GameScreen2.getInstance().currentLevel == 11) {
			if (this.baseItems[0] != null && this.baseItems[0].getUpgradeLevel() > 0) {
				this.close();
				return;
			}
			if (this.baseItems[0] != null) {
				if (this.addonItems[0] == null) {
					if (items.count == 2) {
						if (this.focusWidget == null) {
							final int[] type35Position = this.findType35Position();
							if (type35Position != null) {
								// The tracker points at the matching cell's offset from
								// findType35Position(), shifted by 20 and 15 pixels inside a grid
								// that starts 50 pixels down.
								Game.getGame().selectionTracker.trackPosition(this.x + type35Position[0] + 20, this.y + 50 + type35Position[1] + 15);
								Game.getGame().selectionTracker.active = true;
							}
						}
					}
					else {
						Game.getGame().selectionTracker.trackPosition(this.x + 240, this.y + 14);
						Game.getGame().selectionTracker.active = true;
					}
				}
				else if (items.count == 0) {
					if (this.focusWidget == null) {
						final Button button = this.confirmButton;
						// The confirm button position is offset by the analytics session's value.
						Game.getGame().selectionTracker.trackPosition(this.x + button.x + 25 + Analytics.getSession().getOffset(), this.y + button.y + 14);
						Game.getGame().selectionTracker.active = true;
					}
				}
				else {
					Game.getGame().selectionTracker.trackPosition(this.x + 80, this.y + 14);
					Game.getGame().selectionTracker.active = true;
				}
			}
			else if (items.count == 1) {
				if (this.focusWidget == null) {
					// layoutMode() picks between two fixed pointer positions for the list.
					if (Session2.layoutMode() != 0) {
						Game.getGame().selectionTracker.trackPosition(this.x + 90, this.y + 47);
						Game.getGame().selectionTracker.active = true;
					}
					else {
						Game.getGame().selectionTracker.trackPosition(this.x + 65, this.y + 80);
						Game.getGame().selectionTracker.active = true;
					}
				}
			}
			else {
				Game.getGame().selectionTracker.trackPosition(this.x + 145, this.y + 14);
				Game.getGame().selectionTracker.active = true;
			}
		}
		else if (GameScreen2.getInstance().currentLevel == 12) {
			// Mirrors the level 11 steps, but with getDurability() and type 36 cells.
			if (this.baseItems[0] != null && this.baseItems[0].getDurability() > 0) {
				this.close();
				return;
			}
			if (this.baseItems[0] != null) {
				if (this.addonItems[0] == null) {
					if (items.count == 2) {
						if (this.focusWidget == null) {
							final int[] type36Position = this.findType36Position();
							if (type36Position != null) {
								Game.getGame().selectionTracker.trackPosition(this.x + type36Position[0] + 20, this.y + 50 + type36Position[1] + 15);
								Game.getGame().selectionTracker.active = true;
							}
						}
					}
					else {
						Game.getGame().selectionTracker.trackPosition(this.x + 240, this.y + 14);
						Game.getGame().selectionTracker.active = true;
					}
				}
				else if (items.count == 0) {
					if (this.focusWidget == null) {
						final Button button = this.confirmButton;
						Game.getGame().selectionTracker.trackPosition(this.x + button.x + 25 + Analytics.getSession().getOffset(), this.y + button.y + 14);
						Game.getGame().selectionTracker.active = true;
					}
				}
				else {
					Game.getGame().selectionTracker.trackPosition(this.x + 80, this.y + 14);
					Game.getGame().selectionTracker.active = true;
				}
			}
			else if (items.count == 1) {
				if (this.focusWidget == null) {
					if (Session2.layoutMode() != 0) {
						Game.getGame().selectionTracker.trackPosition(this.x + 90, this.y + 47);
						Game.getGame().selectionTracker.active = true;
					}
					else {
						Game.getGame().selectionTracker.trackPosition(this.x + 65, this.y + 80);
						Game.getGame().selectionTracker.active = true;
					}
				}
			}
			else {
				Game.getGame().selectionTracker.trackPosition(this.x + 145, this.y + 14);
				Game.getGame().selectionTracker.active = true;
			}
		}
		else if (GameScreen2.getInstance().currentLevel == 13) {
			this.close();
		}
	}

	@Override
	public final void selectItem(final int index) {
		super.selectItem(index);
	}

	@Override
	public final void setCells(final Item[] list) {
		for (int i = 0; i < list.length; ++i) {
			if (list[i] != null && list[i].isCombinable()) {
				this.cellList.add(list[i]);
			}
		}
	}
}
