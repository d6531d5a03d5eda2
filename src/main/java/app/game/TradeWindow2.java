/*
 * A two-tab window where one source item sits in a single cell and up to six items sit in a second
 * grid, and the confirm button sends packet 106 naming a chosen stat of the source and the slots
 * of the grid items. Held items live in sourceSlots and inventorySlots: the fill button moves
 * matching items out of Inventory.items into the grid, and onClosed writes every held item back to
 * its slot. tick sums getValue over the grid to preview the chosen stat. When items.count is not
 * zero, this class only runs its CityScreen behaviour and updateOtherTabs.
 */
package app.game;

import java.util.Vector;

public final class TradeWindow2 extends CityScreen {

   /**
    * Set to 1 by a click on the source cell and 2 by a click on the grid.
    */
   public int actionMode;
   /**
    * Optional effect drawn centred on the source cell; tick drops it once isHeld returns true.
    */
   public Emitter overlay7;
   /**
    * Only index 0 is used; onClosed writes it back to getContainer(container)[slot].
    */
   public Item sourceSlots[] = new Item[2];
   /**
    * One entry per cell of the second grid; each item keeps its own slot so onClosed can return it
    * to Inventory.items.
    */
   public Item inventorySlots[] = new Item[6];
   private GridSelector[] panels = new GridSelector[2];
   private OptionButton[] sliders = new OptionButton[2];
   /**
    * Counts down once per tick; while positive, paint blinks a notice.
    */
   public int tickCounter = 0;
   private Button okButton;
   private Button cancelButton;
   public ScrollList countField;
   private ItemList selection;

   public TradeWindow2(ScreenManager display) {
      super(display, new String[]{Strings.NameTranslations.firstTabTitle, Strings.NameTranslations.secondTabTitle});
      // The first panel is a single cell and the second holds the six grid cells; createItems
      // gives them region codes 1001 and 1002.
      panels[0] = new GridSelector((byte) 1, 124, contentTop() + 20, 30, 30, 30, 1, 1);
      panels[1] = new GridSelector((byte) 1, 14, contentTop() + 20, 64, 96, 32, 3, 2);
      // Code 0 sends the request and code 2002 runs the fill.
      okButton = createButton(width - 70, height - 33, Strings.NameTranslations.confirmLabel, this, 0, -8);
      addRowEntry(okButton, 0);
      cancelButton = createButton(139, height - 33, Strings.NameTranslations.fillLabel, this, 2002, -8);
      addRowEntry(cancelButton, 0);
      ListData menu = new ListData(2000, Strings.NameTranslations.filterOptions);
      countField = createScrollList(14, height - 32, 120, menu.labels.length, menu, this, 1);
      countField.setSelected(0);
      addRowEntry(countField, 0);
      selection = new ItemList(0);
      // Both option buttons share one ItemList. Its value (0 or 1) picks the source
      // property sent in the code-0 request.
      sliders[0] = newChoice(89, contentTop() + 77, "", this, selection);
      sliders[1] = newChoice(89, contentTop() + 97, "", this, selection);
      sliders[0].enabled2 = sliders[1].enabled2 = true;
      addRowEntry(sliders[0], 0);
      addRowEntry(sliders[1], 0);
   }

   // selectCell
   private void selectCell(Slider list, int index) {
      // Clears the selection in both panels first, so at most one cell across the two grids is
      // highlighted.
      for (int i = 0; i < panels.length; ++i) {
         panels[i].selected = -1;
      }
      list.selected = index;
   }

   // eventHandler
   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      // With code 0 and items.count equal to getItemCount, held items are returned through
      // onClosed before the base class handles the event.
      if (items.count == getItemCount() && region.code == 0) {
         onClosed();
      }
      super.handleEvent(region, x, y);
      if (items.count != 0)
         return;
      int code = region.code;
      boolean isPlusItem2 = true;
      int counter2;
      switch (code) {
         case 0:
            // counter is the number of filled grid cells; counter2 walks the grid again while
            // writing slots.
            int counter = counter2 = 0;
            try {
               for (int i = 0; i < inventorySlots.length; ++i) {
                  if (inventorySlots[i] != null)
                     ++counter;
               }
               if (sourceSlots[0] == null || counter == 0) {
                  Game.current().screenManager.showMessage(Strings.NameTranslations.missingItemsMessage, -65536);
               } else {
                  // The option buttons pick which stat of the source is checked and sent.
                  ItemStack property = sourceSlots[0].getStats()[selection.selected];
                  // A stat whose values[1] has reached getMax shows a message and sends nothing.
                  if ((property.values[1]) >= property.getMax()) {
                     Game.current().screenManager.showMessage(Strings.NameTranslations.limitReachedMessage, -2560);
                  } else {
                     // Payload is the stat index, the source container and slot, the grid item
                     // count, then each item's slot in grid order; items in cells 0 and 3 give a
                     // count of 2 and those two slots.
                     Packet packet = new Packet((byte) 106);
                     packet.write(selection.selected);
                     packet.write(sourceSlots[0].container);
                     packet.writeIndex(sourceSlots[0].slot);
                     packet.write(counter);
                     while (counter2 < inventorySlots.length) {
                        Item item = inventorySlots[counter2];
                        if (item != null)
                           packet.writeIndex(item.slot);
                        ++counter2;
                     }
                     packet.send();
                  }
               }
            } catch (Exception ex) {
               Util.logError(ex);
            }
            break;
         case 1001:
            actionMode = 1;
            selectCell(region.anchor, region.anchor.selected);
            focusWidget = CellRenderer.placeInGridCell(region, this, sourceSlots[0]);
            // An empty source cell moves selection with selectItem(2) and prompts for a source
            // item.
            if (sourceSlots[0] == null) {
               selectItem(2);
               Game.current().screenManager.showMessage(Strings.NameTranslations.missingSourceMessage, -1);
            }
            break;
         case 1002:
            try {
               actionMode = 2;
               Slider list = region.anchor;
               selectCell(list, list.selected);
               // If this lookup throws, e.g. for a selected index of -1, the case just ends;
               // actionMode and the selection are already updated.
               focusWidget = CellRenderer.placeInGridCell(region, this, inventorySlots[list.selected]);
            } catch (Exception ex) {
               break;
            }
            break;
         case 2002:
            // moves the inventory's type 160 items matching the list filter into free slots
            if (countField.model.count != 0)
               isPlusItem2 = false;
            // Each match goes into the first empty grid cell and its Inventory.items entry is
            // cleared; once all six cells are full, later matches stay in the inventory.
            for (int i = 0; i < Inventory.get().items.length; ++i) {
               if (Inventory.get().items[i] == null || Inventory.get().items[i].id != 160 || Inventory.get().items[i].bound != isPlusItem2)
                  continue;
               for (int position = 0; position < inventorySlots.length; ++position) {
                  if (inventorySlots[position] != null)
                     continue;
                  inventorySlots[position] = Inventory.get().items[i];
                  Inventory.get().items[i] = null;
                  break;
               }
            }
            break;
      }
   }

   @Override
   public final Vector createItems() {
      Vector command = super.createItems();
      if (items.count != 0)
         return command;
      // Grid regions are added only when items.count is zero, matching the early returns in
      // handleEvent and paint.
      for (int i = 0; i < panels.length; ++i) {
         command.addElement(panels[i].createRegion(i + 1001, this));
      }
      return command;
   }

   // onClosed
   @Override
   public final void onClosed() {
      super.onClosed();
      // The source goes back into its container and the grid items back into Inventory.items, each
      // at its own slot, and every cell is emptied.
      if (sourceSlots[0] != null) {
         Item slots[] = Inventory.get().getContainer(sourceSlots[0].container);
         slots[sourceSlots[0].slot] = sourceSlots[0];
         sourceSlots[0] = null;
      }
      for (int i = 0; i < inventorySlots.length; ++i) {
         if (inventorySlots[i] != null) {
            Inventory.get().items[inventorySlots[i].slot] = inventorySlots[i];
            inventorySlots[i] = null;
         }
      }
   }

   // renderScene
   @Override
   public final void paint(Graphics g) {
      if (getItemCount() <= 0)
         drawFrame(g, this.x, this.y, width, height, Strings.NameTranslations.frameTitle, (byte) 2, hasFooter);
      else
         super.paint(g);
      if (items.count != 0)
         return;
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.NameTranslations.sourceHeader, 14, contentTop() + 11, 0, -10831436, -16777216);
      if (sourceSlots[0] != null)
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.NameTranslations.statsHeader, 89, contentTop() + 65, 0, -10831436, -16777216);
      GridSelector panel = panels[0];
      CellRenderer.drawItemLabeled(g, panel.x, panel.y, sourceSlots[0], panel.selected >= 0, Strings.NameTranslations.sourceCellLabel);
      // The icon's x cycles 92, 91, 90 and repeats, changing every 3 frames, e.g. frames 3 to 5
      // give 91.
      int value = 92 - Game.current().frameCount / 3 % 3;
      Icons.drawIcon(g, 95, 0, value, contentTop() + 25, 20);
      // Visible for 11 of every 14 ticks, hidden when the remainder is 0 to 2.
      if (tickCounter > 0 && tickCounter % 14 > 2)
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.NameTranslations.blinkingNotice, 89, contentTop() + 125, 0, -2560, -16777216);
      drawChild(g, panels[1]);
      int i = 0;
      // Coordinates are relative to the grid inside drawChild; cell index colIndex * cellHeight +
      // slotIndex equals the running count i, which marks the selected cell.
      for (int colIndex = 0; colIndex < panels[1].itemCount; ++colIndex) {
         for (int slotIndex = 0; slotIndex < panels[1].cellHeight; ++slotIndex) {
            CellRenderer.drawItemWithLabel(g, slotIndex * panels[1].itemSize, colIndex * panels[1].itemSize, inventorySlots[colIndex * panels[1].cellHeight + slotIndex], i == panels[1].selected, "");
            ++i;
         }
      }
      endChild(g);
      if (overlay7 != null)
         overlay7.draw(g, panels[0].x + panels[0].itemSize / 2, panels[0].y + panels[0].itemSize / 2);
   }

   @Override
   public final void tick() {
      super.tick();
      if (items.count != 0) {
         updateOtherTabs();
      } else {
         // count is the summed getValue of the grid items, the amount previewed for the chosen
         // stat.
         int count = 0;
         for (int i = 0; i < inventorySlots.length; ++i) {
            if (inventorySlots[i] != null)
               count += inventorySlots[i].getValue();
         }
         if (sourceSlots[0] != null) {
            ItemStack[] properties = sourceSlots[0].getStats();
            // With a source present both buttons get enabled2 false; the selected one shows
            // describeCap(count) and the other describeCap(0). getStats must return at least two
            // entries.
            for (int i = 0; i < sliders.length; ++i) {
               sliders[i].enabled2 = false;
               sliders[i].setText(sliders[i].selected ? properties[i].describeCap(count) : properties[i].describeCap(0));
            }
         } else {
            for (int i = 0; i < sliders.length; ++i) {
               sliders[i].enabled2 = true;
            }
         }
         for (int i = 0; i < panels.length; ++i) {
            panels[i].update();
         }
      }
      if (overlay7 != null) {
         overlay7.tickRemove();
         if (overlay7.isHeld())
            overlay7 = null;
      }
      // The countdown stops at zero.
      if (tickCounter > 0)
         --tickCounter;
   }

   // collectItems
   @Override
   public final void setCells(Item[] cells) {
      // Appends non-null listable cells to cellList without clearing it first.
      for (int i = 0; i < cells.length; ++i)
         if (cells[i] != null && cells[i].isListable())
            cellList.add(cells[i]);
   }
}
