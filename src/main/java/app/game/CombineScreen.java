/*
 * Lets the player fill three item slots (two materials and a third item) and checks the
 * combination before asking for confirmation. The slot array is the superclass's mainSlots array
 * itself, so items placed there show up here, and onClosed returns them to their inventory arrays.
 * Click codes from createItems (1001 to 1003) select a slot and show its item or a hint. Code 0
 * runs checkRecipe, which either posts a chat message or opens a confirm dialog that reports back
 * as code 2001. While busy is set, tick counts resultCooldown down and paint blinks the busy text.
 */
package app.game;

import java.util.Vector;

public final class CombineScreen extends EnchantScreen {
	/**
	 * 1-based number (1 to 3) of the slot last clicked, set in handleEvent.
	 */
	public int activeSlot;
	public Item[] slotItems;
	public boolean busy;
	/**
	 * Three one-cell grids; index i matches slotItems[i] and click code 1001 + i.
	 */
	private GridSelector[] slotButtons;
	private Button closeButton;
	/**
	 * Ticks left of blinking busy text. checkRecipe sets it to 50 while busy, and tick counts it
	 * down to 0.
	 */
	private int resultCooldown;

	public Emitter effectPanel;

	/**
	 * Clears the highlight on all three slot buttons, then marks the clicked one. Callers pass
	 * region.anchor.selected, which Java evaluates before the call, so the index survives the loop
	 * resetting that same slider to -1.
	 */
	private void selectCell(Slider slider, int index) {
		for (int i = 0; i < slotButtons.length; i++) {
			slotButtons[i].selected = -1;
		}
		slider.selected = index;
	}

	/**
	 * Checks run in order, and the first failure posts its message to chat: all three slots
	 * filled, equal weight of the first two definitions, then tier rules on the first item's
	 * upgradeLevel. The stricter rule comes first: above 14 needs id 158 in the third slot, while
	 * 11 to 14 accepts 157 or 158. So level 12 with 157 passes, and level 15 with 157 stops at the
	 * first tier check. With allowGoldCost false, a passing recipe just returns.
	 */
	private void checkRecipe(boolean allowGoldCost) {
		try {
			if (busy) {
				// While busy, no check runs; resetting the cooldown restarts the blinking busy
				// text in paint for 50 ticks.
				resultCooldown = 50;
			} else {
				ScreenManager manager;
				String infoText;
				if (slotItems[0] != null && slotItems[1] != null && slotItems[2] != null) {
					if (slotItems[0].getDef().weight != slotItems[1].getDef().weight) {
						manager = Game.getInstance().screenManager;
						infoText = Strings.current.mismatchMessage;
					} else if (slotItems[0].upgradeLevel > 14
							&& slotItems[2].id != 158) {
						manager = Game.getInstance().screenManager;
						infoText = Strings.current.tierLimitMessage;
					} else if (slotItems[0].upgradeLevel > 10
							&& slotItems[2].id != 158
							&& slotItems[2].id != 157) {
						manager = Game.getInstance().screenManager;
						infoText = Strings.current.tierCatalystMessage;
					} else {
						if (allowGoldCost) {
							// The dialog reports back through this screen with code 2001, which
							// handleEvent routes to checkRecipe(false), so the slots are validated
							// again.
							Game.getInstance().screenManager.showConfirmDialog(Strings.current.materialLabel + " "
									+ Util.format(Strings.current.confirmFormat, Strings.current.combineLabel.toLowerCase()),
										2001, this);
						}
						return;

					}
				} else {
					manager = Game.getInstance().screenManager;
					infoText = Strings.current.slotsHint;
				}
				// Every failure branch ends here with its chosen manager and message.
				manager.sendChatMessage(infoText, -65536);
			}
		} catch (Exception error) {
			Util.logError(error);
		}
	}

	@Override
	public final void handleEvent(ClickRegion region, int x, int y) {
		// When code 0 arrives and items.count equals getItemCount(), the slot items are put back
		// before the superclass sees the click.
		if (this.items.count == this.getItemCount() && region.code == 0) {
			this.onClosed();
		}

		super.handleEvent(region, x, y);
		// Slot clicks and recipe checks apply only while items.count is 0, the same condition
		// under which createItems adds the slot nodes and paint draws them.
		if (items.count == 0) {
			switch (region.code) {
			case 0:
				checkRecipe(true);
				return;
			case 1001:
				activeSlot = 1;
				selectCell(region.anchor, region.anchor.selected);
				// An empty slot gets a hint text 32 px right of its button; a filled slot shows
				// the item's widget in the cell.
				if ((this.slotItems[0]) == null) {
					focusWidget = UiPainter.placeTextWidget(Strings.current.emptySlot1Hint, this,
							region.anchor.x + 32, region.anchor.y, 100);
				} else {
					focusWidget = UiPainter.placeInGridCell(region, this,
							this.slotItems[0]);
				}
				break;
			case 1002:
				activeSlot = 2;
				selectCell(region.anchor, region.anchor.selected);
				if ((this.slotItems[1]) == null) {
					focusWidget = UiPainter.placeTextWidget(Strings.current.emptySlot2Hint, this,
							region.anchor.x + 32, region.anchor.y, 100);
				} else {
					focusWidget = UiPainter.placeInGridCell(region, this,
							this.slotItems[1]);
				}
				break;
			case 1003:
				activeSlot = 3;
				selectCell(region.anchor, region.anchor.selected);
				if ((this.slotItems[2]) == null) {
					focusWidget = UiPainter.placeTextWidget(Strings.current.emptySlot3Hint, this,
							region.anchor.x + 32, region.anchor.y, 100);
				} else {
					focusWidget = UiPainter.placeInGridCell(region, this,
							this.slotItems[2]);
				}
				break;
			case 2001:
				checkRecipe(false);
			}
		}
	}

	@Override
	public final Vector createItems() {
		Vector v = super.createItems();
		if (this.items.count == 0) {
			for (int i = 0; i < slotButtons.length; i++) {
				v.addElement(slotButtons[i].createNodeAt(1001 + i, this));
			}
		}

		return v;
	}

	@Override
	public final void onClosed() {
		super.onClosed();

		// put every item back into its inventory array
		for (int i = 0; i < slotItems.length; i++) {
			if (slotItems[i] != null) {
				Item[] slotItems = Unit.current().findItemArray(
						this.slotItems[i].container);
				slotItems[this.slotItems[i].slot] = this.slotItems[i];
				this.slotItems[i] = null;
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			// With a non-empty item list the superclass paints its own view; otherwise only the
			// dialog frame is drawn under the slots.
			if (getItemCount() > 0) {
				super.paint(g);
			} else {
				this.drawDialog(g, this.x, this.y, this.width,
						this.height, Strings.current.dialogTitle, (byte) 2, this.hasFooter);
			}

			if (items.count == 0) {
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
						Strings.current.slotsHint, (width - 8) / 2 + 4, this.getContentTop() + 11,
						2, -10831436, 255 << 24);
				UiPainter.drawItemSlot(g, slotButtons[0].x, slotButtons[0].y,
						slotItems[0], slotButtons[0].selected >= 0, Strings.current.materialLabel);
				UiPainter.drawItemSlot(g, slotButtons[1].x, slotButtons[1].y,
						slotItems[1], slotButtons[1].selected >= 0, Strings.current.materialLabel);
				UiPainter.drawItemSlot(g, slotButtons[2].x, slotButtons[2].y,
						slotItems[2], slotButtons[2].selected >= 0, Strings.current.thirdSlotLabel);
				// The icon x steps through 142, 141, 140, changing every 3 ticks: at tickCount 7,
				// 7 / 3 = 2 and 2 % 3 = 2, so x is 140.
				Icons.drawIcon(g, 95, 0, 142 - Game.getInstance().tickCount / 3 % 3,
						getContentTop() + 25, 20);
				if (slotItems[0] != null) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
							"(" + slotItems[0].getDisplayName() + ")", 108,
							this.getContentTop() + 60, 33, 255 << 24
									| 255 << 16 | 255 << 8 | 255, 255 << 24);
				}
				if (slotItems[1] != null) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
							"(" + slotItems[1].getDisplayName() + ")", 188,
							this.getContentTop() + 60, 33, 255 << 24
									| 255 << 16 | 255 << 8 | 255, 255 << 24);
				}
				// While the cooldown runs, the text shows only when tickCount % 12 is 7 to 11, so
				// 5 of every 12 ticks; at cooldown 0 it stays on.
				if (busy
						&& (resultCooldown > 0
								&& Game.getInstance().tickCount % 12 > 6 || resultCooldown == 0)) {
					TextRenderer.drawTextWidth(TextRenderer.titleFont, g,
							Util.format(Strings.current.busyFormat, Strings.current.combineLabel.toLowerCase()),
							width / 2, this.getContentTop() + 108, 2,
							255 << 24 | 255 << 16 | 246 << 8 | 0, 0xff << 24);
				}
				if (effectPanel != null) {
					// The effect is centred on the second material slot's button.
					effectPanel.render(g, slotButtons[1].x
							+ slotButtons[1].itemSize / 2,
							slotButtons[1].y + slotButtons[1].itemSize
									/ 2);
				}
			}

		} catch (Exception error) {
			Util.logError(error);
		}
	}

	@Override
	public final void tick() {
		try {
			super.tick();
			if ((this.items.count == 0)) {
				for (int i = 0; i < slotButtons.length; i++) {
					slotButtons[i].updateLayout();
				}
			} else {
				// With a non-empty item list the slot buttons are not updated; the cells are
				// rebuilt instead.
				rebuildCells();
			}

			if (effectPanel != null) {
				effectPanel.tickRemove();
				// Once isHeld reports true, the emitter is dropped, so paint and tick stop using
				// it.
				if (effectPanel.isHeld()) {
					effectPanel = null;
				}
			}

			if (resultCooldown > 0) {
				resultCooldown--;
			}
		} catch (Exception error) {
			Util.logError(error);
		}
	}

	@Override
	public final void selectItem(int cellIndex) {
		super.selectItem(cellIndex);
		// Selecting a cell while busy ends the busy state and empties all three slots.
		if (this.busy) {
			this.busy = false;

			for (int i = 0; i < slotItems.length; i++) {
				slotItems[i] = null;
			}
		}
	}
	
	@Override
	public final void setCells(Item[] itemArray) {
		for (int i = 0; i < itemArray.length; i++) {
			if (itemArray[i] != null && itemArray[i].isSelectable()) {
				this.cellList.add(itemArray[i]);
			}
		}
	}

	public CombineScreen(ScreenManager screenManager) {
		super(screenManager, new String[] { Strings.current.combineLabel,
				Strings.current.materialLabel });
		// Same array object as mainSlots, so a write through either name is seen by both.
		this.slotItems = this.mainSlots;
		this.slotButtons = new GridSelector[3];
		// The materials sit side by side at x 94 and 174, 20 px under the content top; the third
		// slot sits between them at x 134, 45 px lower.
		this.slotButtons[0] = new GridSelector((byte) 1, 94,
				this.getContentTop() + 20, 30, 30, 30, 1, 1);
		this.slotButtons[1] = new GridSelector((byte) 1, 174,
				this.getContentTop() + 20, 30, 30, 30, 1, 1);
		this.slotButtons[2] = new GridSelector((byte) 1, 134,
				this.getContentTop() + 65, 30, 30, 30, 1, 1);
		// Click code 0 makes this the button that runs checkRecipe(true).
		this.closeButton = newLabel(this.width - 70, this.height - 33,
				Strings.current.combineLabel, this, 0, -8);
		this.addRowEntry(this.closeButton, 0);
	}
}
