/*
 * Shows a two-tab screen that takes one chosen item, `selection[0]`, and previews what using it
 * returns: a zero-count copy in a second cell, up to sixteen locked material items in a 4x4 grid,
 * and a gold amount. `tick` rebuilds that preview from the game's per-level cost and price tables
 * while `pendingReset` is false, and `paint` draws it. The click handler sends the use action
 * through a confirm dialog, whose answer comes back as event 2001, before `useSelected(false)`
 * sends packet 105 with the item's container and slot. `onClosed` writes the chosen item back into
 * its container array at its slot.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class InventoryScreen5 extends RepairScreen {
   /**
    * `selection` and `mainSlots` share one two-cell array: cell 0 holds the chosen item and cell 1
    * the zero-count preview copy that `tick` derives from it.
    */
   public Item[] selection = mainSlots = new Item[2];
   /**
    * Refund items are filled from index 0 by `tick`; sixteen cells match the 4x4 grid of
    * `slotButtons[2]`.
    */
   public Item[] inventorySlots = new Item[16];
   /**
    * Index 0 and 1 are single 30-pixel cells for the chosen item and its preview, and index 2 is
    * the 4x4 grid of 32-pixel cells; `createItems` gives them click codes 1001, 1002 and 1003 in
    * that order.
    */
   private GridSelector[] slotButtons = new GridSelector[3];
   private Button closeButton;
   /**
    * Drawn beside the cells while an item is chosen; `tick` sets it to a third of the summed level
    * costs.
    */
   private int gold;
   /**
    * While true, `tick` keeps the last preview instead of rebuilding it and `useSelected` refuses
    * to send; `selectItem` clears it.
    */
   public boolean pendingReset;
   /**
    * Ticked every frame and dropped once `isHeld` reports true; painted centred on the preview
    * cell.
    */
   public Emitter popup;
   /**
    * Set to 1 when the chosen-item cell is clicked and to 0 when either other cell is clicked.
    */
   public int mode16;

  public InventoryScreen5(final ScreenManager manager) {
    super(manager, new String[]{NameTranslations.Tabs[2], NameTranslations.secondTabTitle});
    this.slotButtons[0] = new GridSelector((byte) 1, 162, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
    this.slotButtons[1] = new GridSelector((byte) 1, 242, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
    this.slotButtons[2] = new GridSelector((byte) 1, 14, this.getItemHeight() + 20, 128, 128, 32, 4, 4);
    // Its click code is 0. `handleEvent` returns the item through `onClosed` when `items.count`
    // equals `getItemCount()`, and asks to confirm use when `items.count` is zero.
    this.closeButton = this.newLabel(this.width - 70, this.height - 33, NameTranslations.Split, this, 0, -8);
    this.addRowEntry(this.closeButton, 0);
  }

  /**
   * Clears the highlight of all three selectors first, so at most one cell across them stays
   * highlighted.
   */
  private void selectCell(final Slider selectedButton, final int index) {
    for (int i = 0; i < this.slotButtons.length; ++i) {
      this.slotButtons[i].selected = -1;
    }

    selectedButton.selected = index;
  }

  /**
   * Runs twice per use: once with `confirm` true to open the dialog, then with false from event
   * 2001 to send. The second call re-checks `pendingReset` and the chosen item, so a change made
   * while the dialog was open still blocks the send.
   */
  private void useSelected(final boolean confirm) {
    try {
      if (this.pendingReset) {
        Game.getInstance().session.showMessage(NameTranslations.ResetPending, -1);
      } else if (this.selection[0] == null) {
        Game.getInstance().session.showMessage(NameTranslations.NoItemToUse, -65536);
      } else if (confirm) {
        Game.getInstance().session.showConfirmDialog(NameTranslations.ConfirmUse, 2001, this);
      } else {
        // Container goes out as a byte and slot as an int; these are the same two keys `onClosed`
        // uses to put the item back.
        final Packet message = new Packet((byte) 105);
        message.writeByte(this.selection[0].container);
        message.writeInt(this.selection[0].slot);
        message.send();
      }
    } catch (final Exception error) {
      Util.logError(error);
    }

  }

  @Override
  public final void handleEvent(final ClickRegion region, final int screenX, final int screenY) {
    // Runs before `super.handleEvent`, so the item is returned before the base class handles the
    // same click.
    if (items.count == this.getItemCount() && region.code == 0) {
      this.onClosed();
    }

    super.handleEvent(region, screenX, screenY);
    if (items.count == 0) {
      Slider target;
      switch (region.code) {
        case 0:
          this.useSelected(true);
          return;
        case 1001:
          this.mode16 = 1;
          target = region.anchor;
          this.selectCell(target, target.selected);
          this.focusWidget = UiPainter.placeInGridCell(region, this, this.selection[0]);
          // An empty chosen cell calls `selectItem(2)` and shows a hint instead of leaving focus
          // on an empty cell.
          if (this.selection[0] == null) {
            this.selectItem(2);
            Game.getInstance().session.showMessage(NameTranslations.SelectItemHint, -1);
          }
          break;
        case 1002:
          this.mode16 = 0;
          target = region.anchor;
          this.selectCell(target, target.selected);
          this.focusWidget = UiPainter.placeInGridCell(region, this, this.selection[1]);
          return;
        case 1003:
          try {
            this.mode16 = 0;
            target = region.anchor;
            this.selectCell(target, target.selected);
            // The grid's selected index picks the `inventorySlots` entry; if that lookup throws,
            // the exception is swallowed and `focusWidget` keeps its earlier value.
            this.focusWidget = UiPainter.placeInGridCell(region, this, this.inventorySlots[region.anchor.selected]);
          } catch (final Exception ignored) {
          }
          break;
        case 2001:
          this.useSelected(false);
      }
    }

  }

  @Override
  public final Vector createItems() {
    final Vector items = super.createItems();
    if (this.items.count == 0) {
      for (int i = 0; i < this.slotButtons.length; ++i) {
        // `i + 1001` gives the codes 1001, 1002 and 1003 that the click handler switches on.
        items.addElement(this.slotButtons[i].createNodeAt(i + 1001, this));
      }
    }

    return items;
  }

  @Override
  public final void onClosed() {
    super.onClosed();
    if (this.selection[0] != null) {
      // `findItemArray` finds the array named by the item's container, and the item is stored back
      // at its slot. Clearing `selection[0]` afterwards stops a second close from writing it
      // again.
      final Item[] cells = Unit.current().findItemArray(this.selection[0].container);
      cells[this.selection[0].slot] = this.selection[0];
      this.selection[0] = null;
    }
  }

  @Override
  public final void paint(final Graphics graphics) {
    if (this.getItemCount() <= 0) {
      drawDialog(graphics, this.x, this.y, this.width, this.height, NameTranslations.Title, (byte) 2, this.hasFooter);
    } else {
      super.paint(graphics);
    }

    if (items.count == 0) {
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.InventoryLabel, 14, this.getItemHeight() + 11, 0, -10831436, -16777216);
      UiPainter.drawItemLabeled(graphics, this.slotButtons[0].x, this.slotButtons[0].y, this.selection[0], this.slotButtons[0].selected >= 0, NameTranslations.Bag);
      UiPainter.drawItemLabeled(graphics, this.slotButtons[1].x, this.slotButtons[1].y, this.selection[1], this.slotButtons[1].selected >= 0, NameTranslations.Stash);
      // The icon's x steps through 210, 209 and 208, changing every three ticks; for example
      // tickCount 7 gives 7/3 = 2, 2 % 3 = 2, so x is 208.
      Icons.drawIcon(graphics, 95, 0, 210 - Game.getInstance().tickCount / 3 % 3, this.getItemHeight() + 25, 20);
      if (this.selection[0] != null) {
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.CostumeLabel + " " + Util.formatNumber(this.gold), 149, this.getItemHeight() + 108, 0, -1, -16777216);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.Hints[0], 149, this.getItemHeight() + 124, 0, -10831436, -16777216);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.Hints[1], 149, this.getItemHeight() + 140, 0, -10831436, -16777216);
      }

      this.drawChild(graphics, this.slotButtons[2]);

      for (int row = 0; row < this.slotButtons[2].itemCount; ++row) {
        for (int col = 0; col < this.slotButtons[2].cellHeight; ++col) {
          UiPainter.drawItemWithLabel(graphics, col * this.slotButtons[2].cellWidth, row * this.slotButtons[2].cellWidth, this.inventorySlots[row * this.slotButtons[2].cellHeight + col], this.slotButtons[2].itemCount * row + col == this.slotButtons[2].selected, "");
        }
      }

      this.paintOverlay(graphics);
      if (this.popup != null) {
        this.popup.paintChildrenAt(graphics, this.slotButtons[1].x + this.slotButtons[1].cellWidth / 2, this.slotButtons[1].y + this.slotButtons[1].cellWidth / 2);
      }
    }

  }

  @Override
  public final void tick() {
    super.tick();
    if (items.count == 0) {
      // The preview is rebuilt from scratch each tick. All sixteen slots are cleared first so a
      // shorter refund list leaves no items from the previous one.
      if (!this.pendingReset) {
        for (int i = 0; i < this.inventorySlots.length; ++i) {
          this.inventorySlots[i] = null;
        }

        if (this.selection[0] == null) {
          this.selection[1] = null;
        } else {
          // Only the copy gets count 0, for display; `selection[0]` itself is untouched.
          this.selection[1] = this.selection[0].copy();
          this.selection[1].setCount(0);
          long priceTotal = 0L;
          int costTotal = 0;

          int i;
          // Sums table entries from the item's level down to 1, never index 0; e.g. a level 3
          // weapon adds `weaponCost[3]`, `[2]` and `[1]`. Items that are none of the three types
          // keep both totals at 0, so no refunds and 0 gold.
          if (this.selection[0].isWeapon()) {
            for (i = this.selection[0].level; i > 0; --i) {
              costTotal += Game.getInstance().weaponCost[i];
              priceTotal += Game.getInstance().weaponPrice[i];
            }
          } else if (this.selection[0].isArmor()) {
            for (i = this.selection[0].level; i > 0; --i) {
              costTotal += Game.getInstance().armorCost[i];
              priceTotal += Game.getInstance().armorPrice[i];
            }
          } else if (this.selection[0].isShield()) {
            for (i = this.selection[0].level; i > 0; --i) {
              costTotal += Game.getInstance().shieldCost[i];
              priceTotal += Game.getInstance().shieldPrice[i];
            }
          }

          // a third of the accumulated price is paid back as material items, largest first
          priceTotal /= 3L;
          final Vector refunds = new Vector();

          // Greedy fill: after each match `i` is reset to the array length, so the next pass
          // starts again at the top entry. With entries {10, 100, 250}, 300 yields one 250 then
          // five 10s, six items. A remainder below every entry is dropped, and the list stops at
          // 16.
          for (i = Game.getInstance().materialCounts.length - 1; i >= 0 && priceTotal > 0L; --i) {
            if (priceTotal >= Game.getInstance().materialCounts[i]) {
              priceTotal -= Game.getInstance().materialCounts[i];
              final Item refund = new Item();
              // A refund item's id is the material index it matched, with ownerId -1 and locked
              // set.
              refund.id = i;
              refund.ownerId = -1L;
              refund.locked = true;
              refunds.add(refund);
              i = Game.getInstance().materialCounts.length;
              if (refunds.size() >= 16) {
                break;
              }
            }
          }

          for (i = 0; i < refunds.size() && i < this.inventorySlots.length; ++i) {
            this.inventorySlots[i] = (Item) refunds.elementAt(i);
          }

          // Integer division, e.g. a cost total of 100 gives 33 gold.
          this.gold = costTotal / 3;
        }
      }

      // Layout is updated every tick, including while `pendingReset` holds the old preview.
      for (int i = 0; i < this.slotButtons.length; ++i) {
        this.slotButtons[i].updateLayout();
      }
    } else {
      this.refreshBoard();
    }

    if (this.popup != null) {
      this.popup.tick();
      if (this.popup.isHeld()) {
        this.popup = null;
      }
    }

  }

  @Override
  public final void selectItem(final int index) {
    super.selectItem(index);
    // Switching tabs ends a pending reset, which re-enables preview rebuilding and use, and
    // empties refund slot 1.
    if (this.pendingReset) {
      this.pendingReset = false;
      this.inventorySlots[1] = null;
    }

  }

  @Override
  public final void setCells(final Item[] cells) {
    for (int i = 0; i < cells.length; ++i) {
      // Only non-null items whose `isUsable` returns true are offered as choices.
      if (cells[i] != null && cells[i].isUsable()) {
        this.cellList.add(cells[i]);
      }
    }

  }
}
