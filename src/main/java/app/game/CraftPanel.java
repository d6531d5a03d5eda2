/*
 * Shows a crafting dialog with an input cell, a second small cell and a larger grid of result
 * items, and talks to the server by the input's container and slot. When the input changes, tick
 * asks the server for a preview with opcode -52. Every tick it rebuilds gridItems from savedItems
 * if set, or else from the input and its kind-14 properties. The confirm button opens a confirm
 * box tagged 2001, whose answer returns through handleEvent and sends opcode -51. Closing puts
 * input items back into their inventory arrays, and the panel's own drawing, ticking and clicks
 * run only while items.count is 0.
 */
package app.game;

import java.util.Vector;

public final class CraftPanel extends PetFeedScreen {
  /**
   * One array is stored both here and in the superclass's inputSlots, so both see the same input
   * item in slot 0.
   */
  public Item[] inputSlots = super.inputSlots = new Item[1];
  public Item[] gridItems = new Item[20];
  /**
   * Index 0 is the input cell, index 1 a second cell beside it, index 2 the result grid.
   */
  private GridSelector[] buttons9 = new GridSelector[3];
  private Button closeButton;
  /**
   * While true, tick leaves the grid empty and paint blinks the active hint; selectItem clears it
   * together with the input.
   */
  public boolean active;
  /**
   * Set to 1 when the input cell is clicked and to 0 when another cell is.
   */
  public int mode15;
  /**
   * When non-null and the panel is not active, tick copies it into gridItems; it is reset to null
   * when the input changes or is removed.
   */
  public Item[] savedItems;
  // The input the preview (savedItems) was last asked for.
  private Item previewed;
  /**
   * Painted at the input cell's centre and dropped once isHeld returns true.
   */
  public Emitter effect;

  public CraftPanel(final ScreenManager screen) {
    super(screen, new String[] { NameTranslations.titleTexts[7], NameTranslations.tabTitleText });
    this.buttons9[0] = new GridSelector((byte) 1, 202, this.contentTop() + 20, 30, 30, 30, 1, 1);
    this.buttons9[1] = new GridSelector((byte) 1, 242, this.contentTop() + 20, 30, 30, 30, 1, 1);
    this.buttons9[2] = new GridSelector((byte) 0, 14, this.contentTop() + 20, 128, 128, 32, 4, 4);
    this.closeButton = this.createButton(this.width - 70, this.height - 33, NameTranslations.confirmLabel, this, 0, -8);
    this.addRowEntry(this.closeButton, 0);
  }

  /**
   * Clears the selection in every selector first, so at most one cell across all three is
   * highlighted.
   */
  private final void selectCell(final Slider q, final int n) {
    for (int i = 0; i < this.buttons9.length; i++) {
      this.buttons9[i].selected = -1;
    }
    q.selected = n;
  }

  /**
   * With confirm true it only asks; the box reports code 2001, which calls this again with false
   * to send opcode -51 with the container byte and slot int. A missing or zero-quantity input
   * shows a message instead.
   */
  private void sendCraft(final boolean confirm) {
    try {
      if (this.inputSlots[0] != null && this.inputSlots[0].quantity > 0) {
        if (confirm) {
          Game2.getInstance().messageBox.showConfirm(NameTranslations.craftConfirmText, 2001, this);
        } else {
          final Packet packet = new Packet((byte) -51);
          packet.writeByte(this.inputSlots[0].container);
          packet.writeInt(this.inputSlots[0].slot);
          packet.sendIfConnected();
        }
      } else {
        Game2.getInstance().messageBox.showMessage(NameTranslations.craftTitleText, -65536);
      }
    } catch (final Exception _ex) {
      Util.logError(_ex);
    }
  }

  @Override
  public final void handleEvent(final ClickRegion r, final int n, final int n2) {
    // The confirm code closes the panel and restores the input when items.count equals
    // getItemCount, before the superclass sees the event.
    if (items.count == this.getItemCount() && r.code == 0) {
      this.onClosed();
    }
    super.handleEvent(r, n, n2);
    // The panel's own codes are handled only while items.count is 0.
    if (items.count != 0) {
      return;
    }
    switch (r.code) {
    default:
      return;
    case 2001:
      this.sendCraft(false);
      return;
    case 0:
      this.sendCraft(true);
      return;
    case 1003:
      try {
        this.mode15 = 0;
        this.selectCell(r.anchor, r.anchor.selected);
        // Row and column in a 4-wide grid; selected 6 gives row 1, column 2, index 6. A selection
        // of -1 gives index -1, which throws and is swallowed by the catch.
        final int n3 = r.anchor.selected / 4;
        final int n4 = r.anchor.selected % 4;
        this.focusWidget = UiPainter.placeInInventoryItem(r, this, this.gridItems[n3 * 4 + n4]);
        return;
      } catch (final Exception _ex) {
        return;
      }
    case 1002:
      this.mode15 = 0;
      this.selectCell(r.anchor, r.anchor.selected);
      this.focusWidget = UiPainter.placeInGridCell(r, this, this.inputSlots[1]);
      return;
    case 1001:
      // Clicking the input cell with no input switches to item 2 and shows a hint instead of
      // focusing a widget.
      if (this.inputSlots[0] == null) {
        this.selectItem(2);
        Game2.getInstance().messageBox.showMessage(NameTranslations.noItemText, -1);
        return;
      }
      this.mode15 = 1;
      this.selectCell(r.anchor, r.anchor.selected);
      this.focusWidget = UiPainter.placeInGridCell(r, this, this.inputSlots[0]);
      return;
    }
  }

  @Override
  public final Vector createItems() {
    final Vector v = super.createItems();
    if (items.count == 0) {
      // The second grid gets no click region.
      for (int n = 0; n < this.buttons9.length; n++) {
        if (n != 1) {
          // The region code is the selector index plus 1001, so 1001 is the input cell and 1003
          // the grid.
          v.addElement(this.buttons9[n].createRegion((n + 1001), this));
        }
      }
    }
    return v;
  }

  @Override
  public final void onClosed() {
    super.onClosed();
    // Put items taken from the inventory back into their slots.
    for (int i = 0; i < this.inputSlots.length; i++) {
      // Only items with a slot of 0 or more go back; the entry is then nulled so a second call
      // does not restore it again.
      if (this.inputSlots[i] != null && this.inputSlots[i].slot >= 0) {
        final Item[] itemArray = Unit.current().findItemArray(this.inputSlots[i].container);
        final int slot = this.inputSlots[i].slot;
        final Item item = this.inputSlots[i];
        itemArray[slot] = item;
        this.inputSlots[i] = null;
      }
    }
  }

  @Override
  public final void paint(final Graphics graphics) {
    // With no items a plain dialog frame is drawn; otherwise the superclass paints first.
    if (this.getItemCount() <= 0) {
      this.drawDialog(graphics, this.x, this.y, this.width, this.height, NameTranslations.dialogTitle, (byte) 2, this.hasFooter);
    } else {
      super.paint(graphics);
    }
    if (items.count != 0) {
      return;
    }
    TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.craftTitleText, 14, this.contentTop() + 11, 0, -10831436, -16777216);
    // The arrow shifts left by 0, 1 or 2 pixels, changing every 3 frames.
    Icons.draw(graphics, 95, -360, this.buttons9[0].x - 40 - Game2.getInstance().frameCount / 3 % 3, this.contentTop() + 25, 20);
    if (this.active) {
      // Visible in 7 of every 20 frames, on remainders 13 to 19.
      if (Game2.getInstance().frameCount % 20 > 12) {
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.activeHintText, 149, this.contentTop() + 108, 0, -2560, -16777216);
      }
    } else {
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.idleHintText, 149, this.contentTop() + 68, 0, -1, -16777216);
    }
    UiPainter.drawItemLabeled(graphics, this.buttons9[0].x, this.buttons9[0].y, this.inputSlots[0], this.buttons9[0].selected >= 0,
        NameTranslations.slotLabel);
    this.drawGrid(graphics, this.buttons9[2]);
    for (int i = 0; i < this.buttons9[2].itemCount; i++) {
      for (int j = 0; j < this.buttons9[2].cellHeight; j++) {
        final GridSelector itemGrid = this.buttons9[2];
        // Cell (i, j) is drawn at x itemSize*j and y itemSize*i from gridItems[cellHeight*i + j];
        // with both sizes 4, gridItems[6] is row 1, column 2.
        final int k = itemGrid.itemSize * j;
        final int m = itemGrid.itemSize * i;
        final Item item = this.gridItems[itemGrid.cellHeight * i + j];
        final int l = itemGrid.itemCount * i;
        final String label = "";
        final boolean b = l + j == itemGrid.selected;
        UiPainter.drawItemWithLabel(graphics, k, m, item, b, label);
      }
    }
    this.drawOverlays(graphics);
    if (this.effect != null) {
      this.effect.paintChildrenAt(graphics,
          this.buttons9[0].x + this.buttons9[0].itemSize / 2, this.buttons9[0].y + this.buttons9[0].itemSize / 2);
    }
  }

  @Override
  public final void tick() {
    super.tick();
    if (items.count == 0) {
      // A change of the input drops the preview and asks the server for it again.
      if (this.inputSlots[0] != this.previewed) {
        this.previewed = this.inputSlots[0];
        this.savedItems = null;
        this.initBoard();
      }
      // The grid is wiped every tick and rebuilt below, so anything placed in gridItems elsewhere
      // lasts only one tick.
      for (int n = 0; n < this.gridItems.length; n++) {
        this.gridItems[n] = null;
      }
      if (!this.active) {
        if (this.inputSlots[0] == null) {
          this.savedItems = null;
        } else if (this.savedItems != null) {
          for (int i = 0; i < this.savedItems.length; i++) {
            this.gridItems[i] = this.savedItems[i];
            this.gridItems[i].fixed = true;
          }
        } else {
          // With no saved preview, cell 0 shows a new item of the input's type.
          this.gridItems[0] = new Item(this.inputSlots[0].id);
          final ItemStack[] list = this.inputSlots[0].getStats();
          if (list != null) {
            // Each property of kind 14 names an item type to show in the next free cell.
            for (int j = 0; j < list.length; j++) {
              if (list[j].getItemInfo().kind == 14) {
                for (int k = 0; k < this.gridItems.length; k++) {
                  if (this.gridItems[k] == null) {
                    for (int l = 0; l < Game2.getInstance().itemTypes.length; l++) {
                      if (Game2.getInstance().itemTypes[l].name.trim().toLowerCase()
                          .equals(list[j].getItemInfo().name.trim().toLowerCase())) {
                        this.gridItems[k] = new Item(Game2.getInstance().itemTypes[l].id);
                        this.gridItems[k].fixed = true;
                        break;
                      }
                    }
                    // Only the first empty cell is tried, so a name with no match leaves that cell
                    // free for the next property.
                    break;
                  }
                }
              }
            }
          }
        }
      }
      for (int n2 = 0; n2 < this.buttons9.length; n2++) {
        this.buttons9[n2].update();
      }
    } else {
      this.tickInactive();
    }
    if (this.effect != null) {
      this.effect.tickRemove();
      if (this.effect.isHeld()) {
        this.effect = null;
      }
    }
  }

  @Override
  public final void selectItem(final int n) {
    super.selectItem(n);
    // Switching items while active drops the input without putting it back into the inventory.
    if (this.active) {
      this.active = false;
      this.inputSlots[0] = null;
    }
  }

  @Override
  public final void setCells(final Item[] array) {
    // Adds only non-null selectable items, in array order; cellList is not cleared here.
    for (int n = 0; n < array.length; n++) {
      if (array[n] != null && array[n].isSelectable()) {
        this.cellList.add(array[n]);
      }
    }
  }

  public final void initBoard() {
    try {
      // Asks for the preview of the input's container and slot; a null input throws on the field
      // read and the exception is ignored, so nothing is sent.
      final Packet packet = new Packet((byte) -52);
      packet.writeByte(this.inputSlots[0].container);
      packet.writeInt(this.inputSlots[0].slot);
      packet.sendIfConnected();
    } catch (final Exception _ex) {
    }
  }
}
