/*
 * Runs a combining tab inside a two-tab FuseScreen: the player places inventory items into a
 * 20-entry array shared with the superclass, a preview result is built from their merged stats,
 * and the server is asked for a price. tick watches the placed container:slot pairs and, on any
 * change, rebuilds the preview with setSelectedItem before initBoard sends the price request, so
 * items matching the preview's id are listed first. Submitting goes through sendInventory, which
 * checks AP against price and needs at least two placed items. Closing hands every placed item
 * back to its container, and two cooldowns make hint texts blink after refused submits.
 */
package app.game;

import java.util.Vector;

public final class InventoryScreen3 extends FuseScreen {
   public int selectedIndex;
   public Emitter effect;
   /**
    * Preview of the combined result, a split copy of slotItems[0] carrying merged stats; null when
    * nothing is placed.
    */
   public Item selectedItem;
   /**
    * While true the price line shows the processing text and sendInventory refuses; selectItem
    * clears it together with the preview.
    */
   public boolean confirming;
   /**
    * Cost compared with Unit.current().ap; zeroed whenever the preview is cleared and not
    * otherwise set in this class.
    */
   public int price;
   /**
    * Chained assignment: slotItems, pendingCells and mainSlots refer to one array, so slot 0
    * written here is seen by the superclass.
    */
   public Item[] slotItems = pendingCells = mainSlots;
   /**
    * items2 and subSlots share one 20-entry array of placed items.
    */
   public Item[] items2 = subSlots = new Item[20];
   /**
    * Index 0 is the result cell, 1 a cell that gets no click region, 2 the 4x4 grid of 32-pixel
    * cells; click codes are index plus 1001.
    */
   private GridSelector[] buttons2 = new GridSelector[3];
   /**
    * Entry 0 starts on a submit refused for AP or while confirming, entry 1 when there is no
    * source item or no price; each runs 50 ticks.
    */
   public int[] cooldowns = new int[2];
   private Button closeButton;
   // The placed items (container:slot) the preview and the price were last asked for.
   private String placedKey = "";

   public InventoryScreen3(ScreenManager manager) {
      super(manager, new String[]{NameTranslations.current.menuTitles[6], NameTranslations.current.secondTabTitle});
      this.buttons2[0] = new GridSelector((byte)1, 202, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
      this.buttons2[1] = new GridSelector((byte)1, 242, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
      this.buttons2[2] = new GridSelector((byte)0, 14, this.getItemHeight() + 20, 128, 128, 32, 4, 4);
      Button button = this.newLabel(this.width - 70, this.height - 33, NameTranslations.current.submitLabel, this, 0, -8);
      this.closeButton = button;
      this.addRowEntry(button, 0);
   }

   /**
    * Clears the selection on all three selectors before marking the clicked cell, so only one cell
    * is highlighted at a time.
    */
   private void selectCell(Slider slider, int index) {
      for(int i = 0; i < this.buttons2.length; ++i) {
         this.buttons2[i].selected = -1;
      }

      slider.selected = index;
   }

   /**
    * Guards in order: confirming or too little AP starts cooldown 0; no slot 0 item or a zero
    * price starts cooldown 1; no preview or fewer than two placed items sends the hint to chat.
    * Only when all pass is the list sent, matching ids first, as a count followed by container and
    * slot pairs.
    */
   private void sendInventory(boolean ignored) {
      try {
         if (!this.confirming && Unit.current().ap >= this.price) {
            if (this.slotItems[0] != null && this.price > 0) {
               if (this.selectedItem != null) {
                  Vector list = new Vector();

                  // items matching the selected one go first
                  for(int i = 0; i < this.items2.length; ++i) {
                     Item entry;
                     if ((entry = this.items2[i]) != null) {
                        if (entry.id == this.selectedItem.id) {
                           list.insertElementAt(entry, 0);
                        } else {
                           list.add(entry);
                        }
                     }
                  }

                  if (list.size() >= 2) {
                     Packet packet = new Packet((byte)-50);
                     packet.writeByte(list.size());

                     for(int i = 0; i < list.size(); ++i) {
                        packet.writeByte(((Item)list.get(i)).container);
                        packet.writeInt(((Item)list.get(i)).slot);
                     }

                     packet.sendIfConnected();
                     return;
                  }

                  Game.screen().playerList.sendChatMessage(NameTranslations.current.selectItemHint, -65536);
               } else {
                  Game.screen().playerList.sendChatMessage(NameTranslations.current.selectItemHint, -65536);
               }

               return;
            }

            this.cooldowns[1] = 50;
            return;
         }

         this.cooldowns[0] = 50;
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      // Code 0 is the submit label; when items.count equals getItemCount it closes first,
      // returning placed items, before the superclass handles the click.
      if (this.items.count == this.getItemCount() && region.code == 0) {
         this.onClosed();
      }

      super.handleEvent(region, x, y);
      // Clicks are acted on here only while items.count is 0, the combining tab.
      if (this.items.count == 0) {
         switch(region.code) {
         case 0:
            this.sendInventory(false);
            return;
         case 1001:
            // Clicking the result cell without a source item calls selectItem(2) and prints the
            // hint instead of focusing the cell.
            if (this.slotItems[0] == null) {
               this.selectItem(2);
               Game.screen().playerList.sendChatMessage(NameTranslations.current.selectItemHint, -1);
               return;
            }

            this.selectedIndex = 1;
            Slider resultSlider = region.anchor;
            this.selectCell(resultSlider, resultSlider.selected);
            this.focusWidget = UiPainter.placeInGridCell(region, this, this.selectedItem);
            return;
         case 1002:
            this.selectedIndex = 0;
            Slider sourceSlider = region.anchor;
            this.selectCell(sourceSlider, sourceSlider.selected);
            this.focusWidget = UiPainter.placeInGridCell(region, this, this.slotItems[1]);
            return;
         case 1003:
            try {
               this.selectedIndex = 0;
               Slider gridSlider = region.anchor;
               this.selectCell(gridSlider, gridSlider.selected);
               // The index formula equals selected for values from 0 up, for example 6 gives
               // 1*4+2; -1 gives index -1, whose out-of-range access is caught and ignored.
               this.focusWidget = UiPainter.placeInventoryItem(region, this, this.items2[region.anchor.selected / 4 * 4 + region.anchor.selected % 4]);
               return;
            } catch (Exception e) {
               return;
            }
         case 2001:
            this.sendInventory(false);
            return;
         default:
            return;
         }
      }
   }

   @Override
   public final Vector createItems() {
      Vector items = super.createItems();
      if (this.items.count == 0) {
         for(int i = 0; i < this.buttons2.length; ++i) {
            // buttons2[1] gets no region, so only codes 1001 and 1003 are produced here.
            if (i != 1) {
               items.addElement(this.buttons2[i].createNodeAt(i + 1001, this));
            }
         }
      }

      return items;
   }

   @Override
   public final void onClosed() {
      super.onClosed();

      // return every placed item to its owner's inventory
      for(int i = 0; i < this.items2.length; ++i) {
         if (this.items2[i] != null) {
            // Each placed item keeps its container and slot, which index back into the unit's
            // matching item array; the grid entry is cleared after it is returned.
            Item[] owned = Unit.current().findItemArray(this.items2[i].container);
            owned[this.items2[i].slot] = this.items2[i];
            this.items2[i] = null;
         }
      }

   }

   @Override
   public final void paint(Graphics g) {
      if (this.getSelectedIndex() <= 0) {
         this.drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.current.menuTitles[6], (byte)2, this.active);
      } else {
         super.paint(g);
      }

      if (this.items.count == 0) {
         // The hint shows when cooldowns[1] mod 12 is above 5, six ticks in twelve, and stays on
         // once it reaches 0.
         if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5) {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.selectItemHint, 14, this.getItemHeight() + 11, 0, -10831436, -16777216);
         }

         // The frame counter divided by 3, mod 3, steps the icon's x through 164, 163 and 162.
         Icons.drawIcon(g, 95, 0, 164 - Game.screen().frameCounter / 3 % 3, this.getItemHeight() + 25, 20);
         if (this.confirming) {
            if (this.cooldowns[0] == 0 || this.cooldowns[0] % 12 > 5) {
               TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.processingText, 149, this.getItemHeight() + 108, 0, -2560, -16777216);
            }
         } else if (this.selectedItem != null && this.price > 0 && (this.cooldowns[0] == 0 || this.cooldowns[0] % 12 > 5)) {
            // The same price text is drawn in one colour when AP is short and in another
            // otherwise.
            if (Unit.current().ap < this.price) {
               TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(NameTranslations.current.priceFormat, Util.formatNumber(this.price)), 149, this.getItemHeight() + 108, 0, -65536, -16777216);
            } else {
               TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(NameTranslations.current.priceFormat, Util.formatNumber(this.price)), 149, this.getItemHeight() + 108, 0, -3089954, -16777216);
            }
         }

         TextRenderer.drawTextWithFont(TextRenderer.caption, g, NameTranslations.current.gridCaption, this.buttons2[2].x, this.getItemHeight() + 155, 0, -6488, -16777216);
         GridSelector slot = this.buttons2[0];
         UiPainter.drawItemLabeled(g, slot.x, slot.y, this.selectedItem, this.buttons2[0].selected >= 0, NameTranslations.current.resultLabel);
         this.drawChild(g, this.buttons2[2]);

         for(int row = 0; row < this.buttons2[2].itemCount; ++row) {
            for(int col = 0; col < this.buttons2[2].cellHeight; ++col) {
               // Each grid cell draws items2[row * cellHeight + col] and is highlighted when its
               // index matches the grid selection.
               UiPainter.drawItemSelected(g, col * this.buttons2[2].cellWidth, row * this.buttons2[2].cellWidth, this.items2[row * this.buttons2[2].cellHeight + col], this.buttons2[2].itemCount * row + col == this.buttons2[2].selected, "");
            }
         }

         this.drawOverlay(g);
         // The effect is drawn centred on the result cell.
         if (this.effect != null) {
            slot = this.buttons2[0];
            this.effect.paintChildrenAt(g, slot.x + this.buttons2[0].cellWidth / 2, slot.y + this.buttons2[0].cellWidth / 2);
         }
      }

   }

   @Override
   public final void tick() {
      super.tick();
      if (this.items.count == 0) {
         for(int i = 0; i < this.buttons2.length; ++i) {
            this.buttons2[i].updateLayout();
         }

         // A change of the placed items rebuilds the preview and asks for the price again.
         String key = this.slotItems[0] == null ? "" : this.slotItems[0].container + ":" + this.slotItems[0].slot;
         for(int i = 0; i < this.items2.length; ++i) {
            key = key + "," + (this.items2[i] == null ? "" : this.items2[i].container + ":" + this.items2[i].slot);
         }

         // Example: a slot 0 item in container 1 slot 4 and one placed item in container 2 slot 7
         // at grid 0 give 1:4,2:7 followed by 19 commas; moving, adding or removing any item
         // changes the key.
         if (!key.equals(this.placedKey)) {
            this.placedKey = key;
            // The preview must exist before initBoard, which orders the request by the preview's
            // id.
            this.setSelectedItem(this.slotItems[0]);
            this.initBoard();
         }
      } else {
         // Leaving tab 0 rebuilds the cells every tick.
         this.rebuildCells();
      }

      if (this.effect != null) {
         this.effect.tickRemove();
         // The effect is dropped once isHeld reports true after tickRemove.
         if (this.effect.isHeld()) {
            this.effect = null;
         }
      }

      for(int i = 0; i < this.cooldowns.length; ++i) {
         if (this.cooldowns[i] > 0) {
            int[] timers = this.cooldowns;
            timers[i] = timers[i] - 1;
         }
      }

   }

   @Override
   public final void selectItem(int index) {
      super.selectItem(index);
      if (this.confirming) {
         this.confirming = false;
         this.selectedItem = null;
      }

   }

   @Override
   public final void setCells(Item[] cells) {
      // Only non-null sellable entries join cellList; the passed array is not changed.
      for(int i = 0; i < cells.length; ++i) {
         if (cells[i] != null && cells[i].isSellable()) {
            this.cellList.add(cells[i]);
         }
      }

   }

   /**
    * Requests the price for the placed items, listed with those matching the preview's id first;
    * with nothing placed it clears preview and price without sending.
    */
   public final void initBoard() {
      try {
         Vector list = new Vector();

         for(int i = 0; i < this.items2.length; ++i) {
            Item entry;
            if ((entry = this.items2[i]) != null) {
               if (this.selectedItem != null && entry.id == this.selectedItem.id) {
                  list.insertElementAt(entry, 0);
               } else {
                  list.add(entry);
               }
            }
         }

         if (list.size() <= 0) {
            this.selectedItem = null;
            this.price = 0;
            return;
         }

         Packet packet = Packet.createRequestPacket((byte)-47);
         packet.writeByte(list.size());

         for(int i = 0; i < list.size(); ++i) {
            packet.writeByte(((Item)list.get(i)).container);
            packet.writeInt(((Item)list.get(i)).slot);
         }

         packet.sendIfConnected();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   public final void setSelectedItem(Item item) {
      // The shared slot 0 is written first, so a null item also empties it.
      this.slotItems[0] = item;
      if (item != null) {
         // The preview is a split copy with usage reset to 0.
         this.selectedItem = item.split();
         this.selectedItem.usage = 0;
         Vector stats = new Vector();
         Vector extraStats = new Vector();
         long maxSortKey = -1L;

         // combine the stats of all placed items into the preview item
         int i;
         for(i = 0; i < this.items2.length; ++i) {
            if (this.items2[i] != null) {
               // Keeps the largest sortKey among placed items, starting from -1, and stores it
               // narrowed to int at the end.
               if (this.items2[i].sortKey > maxSortKey) {
                  maxSortKey = this.items2[i].sortKey;
               }

               ItemStack[] itemStats;
               if ((itemStats = this.items2[i].getStats()) != null) {
                  // For each placed item other than slot 0, the first catalog entry whose trimmed,
                  // case-insensitive name matches adds a stat id,0,0, appended after the merged
                  // stats.
                  if (!this.items2[i].equals(this.slotItems[0])) {
                     for(int entry = 0; entry < Game.screen().catalog.length; ++entry) {
                        if (Game.screen().catalog[entry].name.trim().toLowerCase().equals(this.items2[i].getProperties().name.trim().toLowerCase())) {
                           extraStats.add(new ItemStack((int) Game.screen().catalog[entry].id + ",0,0"));
                           break;
                        }
                     }
                  }

                  for(int s = 0; s < itemStats.length; ++s) {
                     boolean isNew = true;

                     // Stats merge by values[0]; a repeat adds its values[1] to the first entry,
                     // so levels 3 and 4 of stat 5 become one entry at level 7.
                     for(int m = 0; m < stats.size(); ++m) {
                        if (((ItemStack)stats.get(m)).values[0] == itemStats[s].values[0]) {
                           ((ItemStack)stats.get(m)).setLevel(((ItemStack)stats.get(m)).values[1] + itemStats[s].values[1]);
                           isNew = false;
                           break;
                        }
                     }

                     if (isNew) {
                        stats.add(itemStats[s]);
                     }
                  }
               }
            }
         }

         for(i = 0; i < extraStats.size(); ++i) {
            stats.add(extraStats.get(i));
         }

         // The merged list becomes the preview's properties, and the preview is flagged stacked.
         this.selectedItem.properties = Item.merge(stats);
         this.selectedItem.stacked = true;
         this.selectedItem.sortKey = (int) maxSortKey;
      } else {
         this.selectedItem = null;
         this.price = 0;
      }

   }
}
