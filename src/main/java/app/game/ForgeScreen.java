/*
 * Builds the forge page: an item slot, a preview slot, a third slot and a 4x4 component grid, with
 * the cost text and the crafting request. tick derives the preview in recipe[1] from recipe[0] and
 * keeps it current when the item's properties string changes. createItems registers the four
 * GridSelectors under codes 1001 to 1004. handleEvent dispatches those codes to slot selection,
 * and codes 0 and 2001 to sendCraft. While items.count is nonzero, tick instead rebuilds the
 * inventory cells through rebuildCells.
 */
package app.game;

import java.util.Vector;

/**
 * Forge tab screen. On tab 0 it shows an item slot, a result preview slot and a 4x4 grid backed by
 * the 16 entries of subSlots. On the other tab it refreshes the inventory each tick.
 */
public final class ForgeScreen extends ItemTabPanel {

	private GridSelector[] slots4;

	public Emitter effect;
	// recipe[0] is the item to forge, recipe[1] its preview one level higher; subSlots is the 4x4
	// grid of components.
	public Item[] recipe;
	public Item[] subSlots;
	private Button backButton;
	/**
	 * Gold per level of the preview item; the shown cost is recipe[1].level times this.
	 */
	private int goldCap = 50000;
	/**
	 * properties string of the item the current preview was built from, so the preview is rebuilt
	 * only when it changes.
	 */
	private String lastKey = "";

	// 1 and 2 show a blinking status text instead of the cost details
	public int stage = 0;

	public ForgeScreen(ScreenManager screen) {
		super(screen, new String[]{Lang.current.forgeTitle, Lang.current.bagTitle});
		// Each array is also stored in a base-class field, so writes through either name refer to
		// the same array.
		subSlots = pendingCells = new Item[16];
		recipe = pendingAlt = new Item[2];
		slots4 = new GridSelector[4];

		// Index 0 is the item slot, 1 the preview, 2 a third slot and 3 the grid. createItems
		// turns index i into touch code 1001 + i.
		slots4[0] = new GridSelector((byte) 1, 162, contentTop() + 20, 30, 30, 30, 1, 1);
		slots4[1] = new GridSelector((byte) 1, 242, contentTop() + 20, 30, 30, 30, 1, 1);
		slots4[2] = new GridSelector((byte) 1, 202, contentTop() + 65, 30, 30, 30, 1, 1);
		slots4[3] = new GridSelector((byte) 1, 14, contentTop() + 20, 128, 128, 32, 4, 4);

		backButton = newLabel(width - 70, height - 33, Lang.current.confirmLabel, this, 0, -8);
		addRowEntry(backButton, 0);
	}

	/**
	 * Clears the selection of all four selectors, then marks cell i on w, so at most one highlight
	 * shows across the page.
	 */
	private void selectCell(final Slider w, int i) {
		for (int f = 0; f < slots4.length; f++) {
			slots4[f].selected = -1;
		}
		w.selected = i;
	}

	@Override
	public void onClosed() {
		super.onClosed();
	}

	@Override
	public void selectItem(int i) {
		super.selectItem(i);
		stage = 0;
	}

	@Override
	public void paint(final Graphics graphics) {
		try {
			if (getItemCount() <= 0) {
				drawDialog(graphics, x, y, width, height, Lang.current.emptyListText, (byte) 2, hasFooter);
			} else {
				super.paint(graphics);
			}
			if (items.count == 0) {

				TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.current.forgeHint, 14, contentTop() + 11, 0, 0xFF5AB9B4, 0xFF000000);

				GridSelector slot0 = slots4[0];
				UiPainter.drawItemLabeled(graphics, slot0.x, slot0.y, recipe[0], slot0.selected >= 0, Lang.current.itemSlotLabel);

				GridSelector slot1 = slots4[1];
				UiPainter.drawItemLabeled(graphics, slot1.x, slot1.y, recipe[1], slot1.selected >= 0, Lang.current.resultSlotLabel);

				// The x position steps through 210, 209 and 208, changing every 3 ticks, which
				// animates the arrow.
				Icons.drawIcon(graphics, 95, 0, 210 - ((Game.get().ticks / 3) % 3), contentTop() + 25, 20);

				if (recipe[1] != null)
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "(" + recipe[1].getName() + ")", 256, contentTop() + 60, 33, 0xFFFFFFFF, 0xFF000000);

				if (stage == 1) {
					// The status text shows only while ticks % 20 is 13 to 19, which is 7 ticks
					// out of every 20, so it blinks.
					if ((Game.get().ticks % 20) > 12) {
						TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, Lang.current.workingText, 149, contentTop() + 108, 0, 0xFFFFF600, 0xFF000000);
					}
				} else if (stage == 2) {
					if ((Game.get().ticks % 20) > 12) {
						TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, Lang.current.doneText, 149, contentTop() + 108, 0, 0xFFFFFFFF, 0xFF000000);
					}
				} else if (recipe[0] != null) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "(" + recipe[0].getName() + ")", 176, contentTop() + 60, 33, 0xFFFFFFFF, 0xFF000000);

					if (recipe[0].isUpgradable()) {

						// Example: a preview at level 3 shows a cost of 3 * 50000 = 150000.
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Util.format(Lang.current.costFormat, Util.formatNumber(recipe[1].level * goldCap)), 147, contentTop() + 95, 0, 0xFFFFFFFF, 0xFF000000);
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.current.costNote, 147, contentTop() + 110, 0, 0xFFFFFFFF, 0xFF000000);
						// The chance falls by 2 per current level; level 2 shows 60 and level 0
						// shows 64.
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Util.format(Lang.current.chanceFormat, "" + (64 - recipe[0].level * 2)), 147, contentTop() + 125, 0, 0xFFFFFFFF, 0xFF000000);
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.current.warningText, 147, contentTop() + 140, 0, 0xFFFFE6A8, 0xFF000000);

					} else {
						TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, Lang.current.notUpgradableText, 149, contentTop() + 108, 0, 0xFFFFF600, 0xFF000000);
					}
				}

				drawChild(graphics, slots4[3]);

				// Draws each grid cell relative to the clip origin set by drawChild. restoreClip
				// afterwards removes the clip before the effect is painted.
				for (int i = 0; i < slots4[3].itemCount; i++) {
					for (int j = 0; j < slots4[3].cellHeight; j++) {
						UiPainter.drawItemWithLabel(graphics,
								j * slots4[3].itemSize, i * slots4[3].itemSize,
								subSlots[i * slots4[3].cellHeight + j],
								i * slots4[3].itemCount + j == slots4[3].selected,
								"");
					}
				}
				restoreClip(graphics);

				if (this.effect != null)
					effect.paintChildrenAt(graphics, slots4[1].x + slots4[1].itemSize / 2, slots4[1].y + slots4[1].itemSize / 2);
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}


	/**
	 * Shows the forge hint in red and sends nothing if there is no item or no component. Otherwise
	 * it writes opcode -44, the item's container byte and slot int, the component count as a byte,
	 * and then each non-null component's slot in grid order.
	 */
	private void sendCraft(final boolean force) {
		try {
			int items_cnt = 0;
			for (int i = 0; i < subSlots.length; i++) {
				if (subSlots[i] != null) items_cnt++;
			}
			if (recipe[0] == null || items_cnt == 0) {
				Game.get().session.showMessage(Lang.current.forgeHint, 0xffff0000);
				return;
			}

			final Packet p = Packet.createMovePacket((byte) -44);
			p.writeByte(recipe[0].container);
			p.writeInt(recipe[0].slot);
			p.writeByte(items_cnt);
			for (int i = 0; i < subSlots.length; i++) {
				if (subSlots[i] != null) p.writeInt(subSlots[i].slot);
			}
			p.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public void handleEvent(final ClickRegion b, final int x, final int y) {
		// Code 0 while items.count equals getItemCount() also runs the base close handling before
		// normal dispatch.
		if (items.count == getItemCount() && b.code == 0) {
			super.onClosed();
		}

		super.handleEvent(b, x, y);

		if (items.count == 0) {
			switch (b.code) {
				case 0: {
					sendCraft(false);
					break;
				}
				case 2001: {
					sendCraft(false);
					break;
				}
				// Selecting the item slot with no item switches to tab 2 and shows a message.
				// Otherwise the item is placed in the touched cell as the overlay.
				case 1001: {
					state = 1;
					selectCell(b.anchor, b.anchor.selected);
					if (recipe[0] == null) {
						selectItem(2);
						Game.get().session.showMessage(Lang.current.noItemSelected, 0xFFFFFFFF);
					} else {
						overlay = UiPainter.placeInGridCell(b, this, recipe[0]);
					}
					break;
				}
				case 1002: {
					state = 10;
					selectCell(b.anchor, b.anchor.selected);
					overlay = UiPainter.placeInGridCell(b, this, recipe[1]);
					break;
				}
				case 1004: {
					try {
						state = 2;
						final Slider m = b.anchor;
						selectCell(m, m.selected);
						overlay = UiPainter.placeInGridCell(b, this, subSlots[b.anchor.selected]);
					} catch (Exception e) {
					}
					break;
				}
			}
		}
	}

	@Override
	public void tick() {
		try {
			super.tick();

			if (items.count == 0) {
				for (int i = 0; i < slots4.length; i++) {
					slots4[i].update();
				}
				// Only upgradable items get a preview. It is a copy flagged as preview, one level
				// higher, and the level is capped at 16.
				if (recipe[0] != null && recipe[0].isUpgradable()) {

					if (recipe[1] == null || lastKey.equals(recipe[0].properties) == false) {
						lastKey = recipe[0].properties;
						recipe[1] = recipe[0].copy();
						recipe[1].preview = true;

						// Example: level 5 gives 6, while level 16 stays 16.
						recipe[1].setLevel((recipe[1].level + 1) > 16 ? 16 : recipe[1].level + 1);
					}
				} else {
					// A non-upgradable or empty slot clears the preview, but only in stage 0, so
					// the preview survives while a status text is showing.
					if (stage == 0) {
						recipe[1] = null;
					}
				}
			} else {
				rebuildCells();
			}
			// The effect is advanced each tick and dropped once isHeld reports true.
			if (effect != null) {
				effect.tickRemove();
				if (effect.isHeld()) {
					effect = null;
				}
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public Vector createItems() {
		Vector items1 = super.createItems();

		// The slot regions exist only on the forge tab, so the grid cannot be touched while the
		// inventory shows.
		if (items.count == 0) {
			for (int i = 0; i < slots4.length; i++) {
				items1.addElement(slots4[i].createNodeAt(i + 1001, this));
			}
		}

		return items1;
	}

	@Override
	public void setCells(final Item[] s) {
		for (int i = 0; i < s.length; i++) {
			if (s[i] != null && s[i].isUpgradable()) {
				cellList.add(s[i]);
			}
		}
	}
}
