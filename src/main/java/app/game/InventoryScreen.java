/*
 * A city sub-screen where the player puts items into four single-cell slots and a 2x2 grid, then
 * confirms to send the chosen items' slot numbers to the server. The slot and grid controls are
 * active only while `items.count` is zero. In that state createItems adds click regions 1001 to
 * 1005, one for each GridSelector, handleEvent routes those codes to cell selection or submission,
 * and paint and tick draw and animate the slots. `selectedIndex` and `selectedItem` track the item
 * picked for a slot, and the optional popup is drawn over that slot until it finishes.
 */
package app.game;

import java.util.Vector;

public final class InventoryScreen extends CityScreen {
   private GridSelector[] slots;
   public Emitter popup;
   public int selectedIndex = -1;
   public Item selectedItem;
   private Button actionButton;

   public InventoryScreen(ScreenManager manager) {
      super(manager, new String[]{Lang.strings.screenTitles[8]});
      // `inputSlots` and `pendingCells` point to the same 4-element array, so a write through
      // either field shows in both.
      this.inputSlots = this.pendingCells = new Item[4];
      this.pendingAlt = new Item[4];
      this.slots = new GridSelector[5];
      // The four single-cell slots sit 42 px apart (x 114, 156, 198, 240) on one row. Index 4 is
      // the larger grid at x 14.
      this.slots[0] = new GridSelector((byte)1, 114, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
      this.slots[1] = new GridSelector((byte)1, 156, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
      this.slots[2] = new GridSelector((byte)1, 198, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
      this.slots[3] = new GridSelector((byte)1, 240, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
      this.slots[4] = new GridSelector((byte)0, 14, this.getItemHeight() + 20, 64, 64, 32, 2, 2);
      this.actionButton = this.newLabel(width - 70, height - 33, Lang.strings.confirmLabel, this, 0, -8);
      addRowEntry(this.actionButton, 0);
   }

   /**
    * Clears the selection on all five selectors first, so only the one just clicked keeps a
    * highlighted cell.
    */
   private void selectCell(Slider selector, int index) {
      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i].selected = -1;
      }

      selector.selected = index;
   }

   /**
    * Sends only the non-null cells, as a byte count followed by each item's slot as an int. For
    * example, cells [A, null, B, null] send 2, A.slot, B.slot. With no items, a hint is shown
    * instead and nothing is sent.
    */
   private void submitItems(boolean flag) {
      try {
         Vector items = new Vector();

         for(int i = 0; i < this.pendingCells.length; ++i) {
            Item item = this.pendingCells[i];
            if (item != null) {
               items.add(item);
            }
         }

         if (items.size() == 0) {
            Game.getInstance().screenManager.showMessage(Lang.strings.placeItemsHint, -65536);
            return;
         }

         Packet packet = Packet.createMovePacket((byte)-45);
         packet.writeByte(items.size());

         for(int i = 0; i < items.size(); ++i) {
            packet.writeInt(((Item)items.get(i)).slot);
         }

         packet.sendIfConnected();
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      // This check happens before super.handleEvent, so onClosed runs while the count still equals
      // getItemCount().
      if (this.items.count == this.getItemCount() && region.code == 0) {
         this.onClosed();
      }

      super.handleEvent(region, x, y);
      if (this.items.count == 0) {
         Slider anchor;
         switch(region.code) {
         case 0:
         case 2001:
            this.submitItems(false);
            break;
         case 1001:
         case 1002:
         case 1003:
         case 1004:
            anchor = region.anchor;
            this.selectCell(anchor, anchor.selected);
            // Region codes map to slot indices: for example, 1003 gives slot 2 and sets mode2 to
            // 12.
            int slotIndex = region.code - 1001;
            this.mode2 = slotIndex + 10;
            Item item;
            // If the clicked slot is not the one holding the selection, or no item is selected,
            // the slot's hint text is placed 32 px below the slot instead of an item widget.
            if (this.selectedIndex != slotIndex || (item = this.selectedItem) == null) {
               String hint = Lang.strings.slotHints[slotIndex];
               Point slot = this.slots[slotIndex];
               this.focusWidget = UiPainter.placeTextWidget(hint, this, slot.x, slot.y + 32, 250);
               break;
            }

            this.focusWidget = UiPainter.placeInGridCell(region, this, item);
            break;
         case 1005:
            try {
               this.mode2 = 1;
               anchor = region.anchor;
               this.selectCell(anchor, anchor.selected);
               // The selected cell index is split by 5 into a row and a column. Any exception here
               // only ends the case, with no widget placed.
               int cell = region.anchor.selected;
               int row = cell / 5;
               int column = cell % 5;
               Item cellItem = this.pendingCells[row * 4 + column];
               this.focusWidget = UiPainter.placeInventoryItem(region, this, cellItem);
            } catch (Exception e) {
               break;
            }
            break;
         default:
            break;
         }
      }

   }

   @Override
   public final Vector createItems() {
      Vector items = super.createItems();
      if (this.items.count == 0) {
         for(int i = 0; i < this.slots.length; ++i) {
            // Region codes are 1001 plus the selector index, which matches the cases in
            // handleEvent.
            items.addElement(this.slots[i].createNodeAt(1001 + i, this));
         }
      }

      return items;
   }

   @Override
   public final void paint(Graphics graphics) {
      if (this.getItemCount() > 0) {
         super.paint(graphics);
      } else {
         drawFrame(graphics, this.x, this.y, width, height, Lang.strings.frameTitle, (byte)2, hasFooter);
      }

      if (this.items.count == 0) {
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.strings.placeItemsHint, 14, this.getItemHeight() + 11, 0, -10831436, -16777216);
         // The icon's x cycles through 87, 86 and 85, moving one step every 3 frames.
         UiRenderer.drawIcon(graphics, 95, 0, 87 - Game.getInstance().frameCount / 3 % 3, this.getItemHeight() + 25, 20);
         if (this.selectedIndex >= 0) {
            // The selection text blinks: it is drawn on 7 of every 20 frames, when the frame count
            // mod 20 is 13 to 19.
            if (Game.getInstance().frameCount % 20 > 12) {
               if (this.selectedIndex == 0) {
                  TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.strings.slotReadyText, this.slots[0].x, this.getItemHeight() + 90, 0, -6488, -16777216);
               } else {
                  TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.strings.selectedPrefix + " " + this.selectedItem.getInfo().name, this.slots[0].x, this.getItemHeight() + 90, 0, -2560, -16777216);
               }
            }
         } else {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Util.formatText(Lang.strings.costText, Util.formatNumber(100000)), this.slots[0].x, this.getItemHeight() + 60, 0, -1, -16777216);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.strings.infoText, this.slots[0].x, this.getItemHeight() + 75, 0, -1, -16777216);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Lang.strings.instructionText, this.slots[0].x, this.getItemHeight() + 90, 0, -16742145, -16777216);
         }

         // Only the slot whose index equals selectedIndex shows selectedItem; the other slots draw
         // empty, each with its own column label.
         for(int i = 0; i < this.pendingCells.length; ++i) {
            if (this.selectedIndex == i) {
               GridSelector slot = this.slots[i];
               UiPainter.drawItemLabeled(graphics, slot.x, slot.y, this.selectedItem, slot.selected >= 0, Lang.strings.bagColumnLabels[i]);
            } else {
               GridSelector slot = this.slots[i];
               UiPainter.drawItemLabeled(graphics, slot.x, slot.y, (Item)null, slot.selected >= 0, Lang.strings.bagColumnLabels[i]);
            }
         }

         this.drawChild(graphics, this.slots[4]);

         for(int row = 0; row < this.slots[4].itemCount; ++row) {
            for(int column = 0; column < this.slots[4].cellHeight; ++column) {
               // Each grid cell reads pendingCells at row * cellHeight + column and is drawn at a
               // multiple of itemSize.
               UiPainter.drawItemWithLabel(graphics, column * this.slots[4].itemSize, row * this.slots[4].itemSize, this.pendingCells[row * this.slots[4].cellHeight + column], this.slots[4].itemCount * row + column == this.slots[4].selected, "");
            }
         }

         this.paintOverlay(graphics);
         if (this.popup != null && this.selectedIndex >= 0) {
            GridSelector slot = this.slots[this.selectedIndex];
            // The popup is anchored at the centre of the selected slot, half an itemSize in from
            // its corner.
            this.popup.paintChildrenAt(graphics, slot.x + this.slots[this.selectedIndex].itemSize / 2, slot.y + this.slots[this.selectedIndex].itemSize / 2);
         }
      }

   }

   @Override
   public final void tick() {
      super.tick();
      int i;
      if (this.items.count == 0) {
         for(i = 0; i < this.slots.length; ++i) {
            this.slots[i].update();
         }
      } else {
         // When other items are listed, the cells are rebuilt every tick instead of animating the
         // slot selectors.
         this.rebuildCells();
      }

      if (this.popup != null) {
         this.popup.tickRemove();
         if (this.popup.isFinished()) {
            // The popup is dropped once it finishes, and this also stops paint from drawing it.
            this.popup = null;
         }
      }

   }

   @Override
   public final void selectItem(int index) {
      super.selectItem(index);
      // The base selection runs first. The slot selection is then cleared, so the paint code falls
      // back to the cost and instruction text.
      this.selectedIndex = -1;
   }

   @Override
   public final void setCells(Item[] items) {
      for(int i = 0; i < items.length; ++i) {
         Item item = items[i];
         // Only items with id 683 are kept and others are ignored. cellList is not cleared first,
         // so repeated calls append to it.
         if (item != null && item.id == 683) {
            this.cellList.add(item);
         }
      }

   }
}
