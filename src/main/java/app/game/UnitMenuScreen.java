/*
 * A two-tab upgrade screen built on SocketingScreen. Tab 0 (items.count 0) holds an input slot, a
 * preview slot, three mode choices and an action button; the other tab lists upgradable items.
 * Each tick on tab 0 rebuilds the preview whenever the input's properties change: it raises one
 * property chosen by the mode by a level and sets a food or gold cost. The action button sends an
 * upgrade request with the input's location and mode; while awaitingReply is set, it instead moves
 * the preview into the input slot. Blink timers in cooldowns flash hints in paint, and tick also
 * steers the tutorial pointer.
 */
package app.game;

import java.util.Vector;

public final class UnitMenuScreen extends SocketingScreen {
   // The input slot of tab 0; the preview is selectedItem.
   public Item[] slotItems;
   /**
    * Input (0) and preview (1) slot grids of one 30 px cell each; createItems registers them as
    * codes 1001 and 1002.
    */
   private GridSelector[] slots2;
   /**
    * Mode choices sharing the menuMode group, whose selected index decides which property is
    * upgraded.
    */
   private OptionButton[] actionButtons2;
   /**
    * Action button, code 300; tick switches its label to the retrieve text while awaitingReply is
    * set.
    */
   private Button backButton;
   /**
    * Effect drawn centred on the preview slot; tick drops it once it has finished.
    */
   public Emitter cursor;
   private ItemList menuMode;
   /**
    * Blink timers counted down each tick: [0] flashes the level and cost when the upgrade is
    * refused, [1] flashes the select hint when there is no preview, [2] blinks the result text.
    */
   public int[] cooldowns = new int[3];
   /**
    * Property of the preview that will be raised; null when that property is already at its mode's
    * maximum.
    */
   private ItemStack pendingUnit;
   private int requiredFood;
   private int requiredGold;
   /**
    * Properties string of the input when the preview was last built; a change triggers a rebuild
    * in tick.
    */
   private String lastItemHash;
   /**
    * Copy of the input carrying the upgraded property list.
    */
   public Item selectedItem;
   public boolean awaitingReply;
   public boolean isDirty;

   public UnitMenuScreen(ScreenManager screen) {
      super(screen, new String[]{Resources.NameTranslations.mainTabTitle, Resources.NameTranslations.itemsTabTitle});
      this.lastItemHash = "";
      this.actionButtons2 = new OptionButton[3];
      // One array serves as slotItems, pendingCells and mainSlots, so an item the base class puts
      // into its cells appears here as the input.
      this.slotItems = this.pendingCells = this.mainSlots;
      this.slots2 = new GridSelector[2];
      this.slots2[0] = new GridSelector((byte)1, 14, this.contentTop() + 20, 30, 30, 30, 1, 1);
      this.slots2[1] = new GridSelector((byte)1, 104, this.contentTop() + 20, 30, 30, 30, 1, 1);
      this.backButton = createButton(this.width - 70, this.height - 33, Resources.NameTranslations.actionLabel, this, 300, -8);
      this.addRowEntry(this.backButton, 0);
      this.menuMode = new ItemList(200, 0);
      // Mode rows sit 18 px apart and share menuMode, so only one is selected at a time; all three
      // are registered on tab 0.
      this.actionButtons2[0] = newChoice(14, this.contentTop() + 94, Resources.NameTranslations.firstModeLabel, this, this.menuMode);
      this.actionButtons2[1] = newChoice(14, this.contentTop() + 112, Resources.NameTranslations.secondModeLabel, this, this.menuMode);
      this.actionButtons2[2] = newChoice(14, this.contentTop() + 130, Resources.NameTranslations.thirdModeLabel, this, this.menuMode);
      this.addRowEntry(this.actionButtons2[0], 0);
      this.addRowEntry(this.actionButtons2[1], 0);
      this.addRowEntry(this.actionButtons2[2], 0);
   }

   /**
    * Clears the selection on both slot grids, then selects the given cell, so at most one slot is
    * highlighted.
    */
   private void selectCell(Slider grid, int cell) {
      for(int i = 0; i < this.slots2.length; ++i) {
         this.slots2[i].selected = -1;
      }

      grid.selected = cell;
   }

   /**
    * Handles the action. With no preview, the select hint flashes. While awaitingReply, the
    * preview is removed from its container slot in the player data and becomes the input.
    * Otherwise the request is sent only if a property can be raised and ap covers requiredFood and
    * mp covers requiredGold. If not, the level and cost text flashes for 50 ticks.
    */
   private void handleUseItem(boolean var1) {
      try {
         if (this.selectedItem == null) {
            this.cooldowns[1] = 50;
            return;
         }

         if (this.awaitingReply) {
            PlayerData.getInstance().findItemArray(this.selectedItem.container)[this.selectedItem.slot] = null;
            this.slotItems[0] = this.selectedItem;
            this.awaitingReply = false;
            this.selectedItem = null;
         } else {
            if (this.pendingUnit == null || PlayerData.getInstance().ap < this.requiredFood || PlayerData.getInstance().mp < this.requiredGold) {
               this.cooldowns[0] = 50;
               return;
            }

            if (this.selectedItem == null) {
               Game2.getInstance().screenManager.showMessage(Resources.NameTranslations.selectItemHint, -65536);
            } else {
               // Request body: the input's container as a byte, its slot as an int, and the
               // selected mode as a byte.
               Packet packet = Packet.createMovePacket((byte)-42);
               packet.writeByte(this.slotItems[0].container);
               packet.writeInt(this.slotItems[0].slot);
               packet.writeByte(this.menuMode.selected);
               packet.sendIfConnected();
            }
         }

      } catch (Exception e) {
         Util.logError(e);
      }
   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
      try {
         super.handleEvent(id, data, callback);
         // 200 is the id the mode group was created with. Dropping the preview makes tick rebuild
         // it for the new mode, and the cost flash is stopped.
         if (id == 200) {
            this.selectedItem = null;
            this.cooldowns[0] = 0;
         }

      } catch (Exception e) {
         Util.logError(e);
      }
   }

   @Override
   public final void paint(Graphics g) {
      if (this.getItemCount() <= 0) {
         this.drawTitledPanel(g, this.x, this.y, this.width, this.height, Resources.NameTranslations.panelTitle, (byte)2, this.hasFooter);
      } else {
         super.paint(g);
      }

      if (this.items.count == 0) {
         // Blink rule used throughout: text shows when the timer is 0 or its value mod 12 is above
         // 5, so a 50-tick flash hides and shows it every 6 ticks.
         if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5) {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.selectItemHint, 14, this.contentTop() + 11, 0, -10831436, -16777216);
         }

         int timer;
         int color;
         if (this.awaitingReply) {
            timer = this.cooldowns[2];
            if (timer % 12 > 5 || timer == 0) {
               TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.resultReadyText, this.slots2[0].x, this.slots2[0].y + 50, 0, -2560, -16777216);
            }
         } else if (this.selectedItem != null) {
            timer = this.cooldowns[0];
            if (timer == 0 || timer % 12 > 5) {
               if (this.pendingUnit != null) {
                  TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.levelFormat, "" + this.pendingUnit.getMaxLevel()), this.slots2[0].x, this.slots2[0].y + 45, 0, -1, -16777216);
               } else {
                  switch(this.menuMode.selected) {
                  case 0:
                     TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.firstModeMaxText, this.slots2[0].x, this.slots2[0].y + 50, 0, -2560, -16777216);
                     break;
                  case 1:
                     TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.secondModeMaxText, this.slots2[0].x, this.slots2[0].y + 50, 0, -2560, -16777216);
                     break;
                  case 2:
                     TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.thirdModeMaxText, this.slots2[0].x, this.slots2[0].y + 50, 0, -2560, -16777216);
                  }
               }

               // Cost text is white (-1) when both ap and mp cover the costs and red (-65536)
               // otherwise. After a rebuild at most one of the two costs is non-zero.
               color = PlayerData.getInstance().ap >= this.requiredFood && PlayerData.getInstance().mp >= this.requiredGold ? -1 : -65536;
               if (this.requiredFood > 0) {
                  TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.foodCostFormat, Util.formatNumber(this.requiredFood)), this.slots2[0].x, this.slots2[0].y + 60, 0, color, -16777216);
               } else if (this.requiredGold > 0) {
                  TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.goldCostFormat, Util.formatNumber(this.requiredGold)), this.slots2[0].x, this.slots2[0].y + 60, 0, color, -16777216);
               }
            }
         }

         // The arrow between the slots steps left by 0 to 2 px every three frames; for example,
         // frameCount 7 gives 7 / 3 % 3 = 2, so x is 63.
         IconRenderer.drawIcon(g, 95, 0, 65 - Game2.getInstance().frameCount / 3 % 3, this.contentTop() + 25, 20);
         CellRenderer.drawItemLabeled(g, this.slots2[0].x, this.slots2[0].y, this.slotItems[0], this.slots2[0].selected >= 0, Resources.NameTranslations.inputSlotLabel);
         CellRenderer.drawItemLabeled(g, this.slots2[1].x, this.slots2[1].y, this.selectedItem, this.slots2[1].selected >= 0, Resources.NameTranslations.outputSlotLabel);
         if (this.cursor != null) {
            this.cursor.paintChildrenAt(g, this.slots2[1].x + this.slots2[1].itemSize / 2, this.slots2[1].y + this.slots2[1].itemSize / 2);
         }
      }
   }

   @Override
   public final void tick() {
      super.tick();
      String label;
      if (this.items.count == 0) {
         int i;
         for(i = 0; i < this.actionButtons2.length; ++i) {
            // Mode choices stay enabled only while the input slot is empty, so the mode can't
            // change under a filled input.
            this.actionButtons2[i].enabled2 = true;
         }

         if (this.slotItems[0] != null) {
            for(i = 0; i < this.actionButtons2.length; ++i) {
               this.actionButtons2[i].enabled2 = false;
            }

            // Rebuild when there is no preview yet or when the input's properties differ from
            // those of the last build.
            if (this.selectedItem == null || !this.lastItemHash.equals(this.slotItems[0].properties)) {
               this.lastItemHash = this.slotItems[0].properties;

               ItemStack[] properties;
               this.selectedItem = this.slotItems[0].copy();
               properties = this.selectedItem.getStats();
               this.pendingUnit = null;
               short upgradeId;
               byte foodFromLevel;
               byte maxLevel;
               // Per mode: upgradeId is the property id to upgrade, foodFromLevel is the level from
               // which the cost switches from gold to food, and maxLevel is the highest level allowed.
               switch(this.menuMode.selected) {
               case 1:
                  upgradeId = 350;
                  foodFromLevel = 6;
                  maxLevel = 7;
                  break;
               case 2:
                  upgradeId = 298;
                  foodFromLevel = 4;
                  maxLevel = 5;
                  break;
               default:
                  upgradeId = 349;
                  foodFromLevel = 3;
                  maxLevel = 4;
               }

               this.requiredFood = 0;
               this.requiredGold = 0;
               Vector rebuilt = new Vector();
               ItemStack tail = null;
               ItemStack anchor = null;
               // Walk the properties: id 349 becomes the anchor used by mode 1, and the id
               // matching the mode becomes pendingUnit. Of the ids held back for the end, tail
               // keeps only the last one seen.
               if (properties != null) {
                  for(int index = 0; index < properties.length; ++index) {
                     ItemStack property = properties[index];
                     int id = property.values[0];
                     if (id == 349) {
                        anchor = property;
                     }

                     if (id == upgradeId) {
                        this.pendingUnit = property;
                     }

                     // these properties are moved to the end of the list
                     switch(id) {
                     case 148:
                     case 159:
                     case 163:
                     case 164:
                     case 165:
                        tail = property;
                        break;
                     default:
                        rebuilt.add(property);
                     }
                  }
               }

               // A missing property is created new from upgradeId + ",0,1". Mode 0 inserts it at
               // the front and mode 2 at the end. Mode 1 places it after the anchor and any
               // category-17 entries from there on, or at the front if there is no anchor.
               if (this.pendingUnit == null) {
                  this.pendingUnit = new ItemStack(upgradeId + ",0,1");
                  switch(this.menuMode.selected) {
                  case 0:
                     rebuilt.insertElementAt(this.pendingUnit, 0);
                     break;
                  case 1:
                     if (anchor != null) {
                        int pos = rebuilt.indexOf(anchor);

                        int insertAfter = pos;
                        // For example, an anchor at index 2 with category-17 entries at 3 and 4
                        // puts the new property at index 5.
                        for(; pos < rebuilt.size(); ++pos) {
                           if (((ItemStack)rebuilt.elementAt(pos)).getItemInfo().category == 17) {
                              insertAfter = pos;
                           }
                        }

                        rebuilt.insertElementAt(this.pendingUnit, insertAfter + 1);
                     } else {
                        rebuilt.insertElementAt(this.pendingUnit, 0);
                     }
                     break;
                  case 2:
                     rebuilt.add(this.pendingUnit);
                  }
               } else if (this.pendingUnit.getMaxLevel() < maxLevel) {
                  this.pendingUnit.setMaxLevel(this.pendingUnit.getMaxLevel() + 1);
               } else {
                  this.pendingUnit = null;
               }

               if (this.pendingUnit != null) {
                  // Cost depends on the new level: below foodFromLevel it costs 100000 gold,
                  // otherwise 100000 food. For example, in mode 0 a level 2 property becomes 3,
                  // which meets foodFromLevel 3, so food is charged.
                  if (this.pendingUnit.getMaxLevel() < foodFromLevel) {
                     this.requiredGold = 100000;
                  } else {
                     this.requiredFood = 100000;
                  }
               }

               if (tail != null) {
                  rebuilt.add(tail);
               }

               // Only the preview's properties string is replaced; the input item is left as it
               // was.
               this.selectedItem.properties = Item.encodeProperties(rebuilt);
            }
         } else if (!this.awaitingReply) {
            this.selectedItem = null;
         }

         for(i = 0; i < this.slots2.length; ++i) {
            this.slots2[i].updateLayout();
         }
      } else {
         this.tickOtherTab();
      }

      if (this.cursor != null) {
         this.cursor.tickRemove();
         if (this.cursor.isFinished()) {
            this.cursor = null;
         }
      }

      // Timers stop at 0.
      for(int i = 0; i < this.cooldowns.length; ++i) {
         if (this.cooldowns[i] > 0) {
            --this.cooldowns[i];
         }
      }

      label = Resources.NameTranslations.actionLabel;
      if (this.awaitingReply) {
         label = Resources.NameTranslations.retrieveLabel;
      }

      this.backButton.text = label;
      // Tutorial pointer when itemCount is 5, at levels 9 and 10. With an empty input it points at
      // an item spot on the other tab, chosen by layoutMode, unless a widget has focus; on tab 0
      // it points at a header spot. With a filled input off tab 0 it points at another header
      // spot. On tab 0 it points at the first (level 9) or second (level 10) mode until that is
      // selected, then at the action button. At level 11 the state is reset.
      if (Client.getInstance().itemCount == 5) {
         if (Client.getInstance().currentLevel == 9) {
            if (this.slotItems[0] == null) {
               if (this.items.count == 1) {
                  if (this.focusWidget == null) {
                     if (Session2.layoutMode() != 0) {
                        Game2.getInstance().pointer.trackPosition(this.x + 90, this.y + 47);
                     } else {
                        Game2.getInstance().pointer.trackPosition(this.x + 65, this.y + 80);
                     }

                     Game2.getInstance().pointer.active = true;
                  }
               } else {
                  Game2.getInstance().pointer.trackPosition(this.x + 145, this.y + 14);
               }
            } else if (this.items.count != 0) {
               Game2.getInstance().pointer.trackPosition(this.x + 80, this.y + 14);
            } else if (!this.actionButtons2[0].selected) {
               Game2.getInstance().pointer.trackPosition(this.x + this.actionButtons2[0].x + 25 + Session.getInstance().offsetX(), this.y + this.actionButtons2[0].y + 9);
            } else {
               Game2.getInstance().pointer.trackPosition(this.x + this.backButton.x + 25 + Session.getInstance().offsetX(), this.y + this.backButton.y + 14);
            }

            Game2.getInstance().pointer.active = true;
         } else if (Client.getInstance().currentLevel == 10) {
            if (this.slotItems[0] == null) {
               if (this.items.count == 1) {
                  if (this.focusWidget == null) {
                     if (Session2.layoutMode() != 0) {
                        Game2.getInstance().pointer.trackPosition(this.x + 90, this.y + 47);
                     } else {
                        Game2.getInstance().pointer.trackPosition(this.x + 65, this.y + 80);
                     }

                     Game2.getInstance().pointer.active = true;
                  }
               } else {
                  Game2.getInstance().pointer.trackPosition(this.x + 145, this.y + 14);
               }
            } else if (this.items.count != 0) {
               Game2.getInstance().pointer.trackPosition(this.x + 80, this.y + 14);
            } else if (!this.actionButtons2[1].selected) {
               Game2.getInstance().pointer.trackPosition(this.x + this.actionButtons2[1].x + 25 + Session.getInstance().offsetX(), this.y + this.actionButtons2[1].y + 9);
            } else {
               Game2.getInstance().pointer.trackPosition(this.x + this.backButton.x + 25 + Session.getInstance().offsetX(), this.y + this.backButton.y + 14);
            }

            Game2.getInstance().pointer.active = true;
         } else if (Client.getInstance().currentLevel == 11) {
            this.resetState();
         }
      }

   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      // On the last tab, a region with code 0 calls onClosed before the base handler runs.
      if (this.items.count == this.getItemCount() && region.code == 0) {
         this.onClosed();
      }

      super.handleEvent(region, x, y);
      if (this.items.count == 0) {
         Slider grid;
         switch(region.code) {
         case 300:
            this.handleUseItem(true);
            break;
         case 1001:
            // Tapping the input slot sets mode2 to 1 and places the focus widget over the input.
            // If the slot is empty, tab 1 is selected and the select hint shown.
            this.mode2 = 1;
            grid = region.anchor;
            this.selectCell(grid, grid.selected);
            this.focusWidget = CellRenderer.placeInGridCell(region, this, this.slotItems[0]);
            if (this.slotItems[0] == null) {
               this.selectItem(1);
               Game2.getInstance().screenManager.showMessage(Resources.NameTranslations.selectItemHint, -1);
            }
            break;
         case 1002:
            // Tapping the preview slot sets mode2 to 10 and focuses the preview item.
            this.mode2 = 10;
            grid = region.anchor;
            this.selectCell(grid, grid.selected);
            this.focusWidget = CellRenderer.placeInGridCell(region, this, this.selectedItem);
            break;
         case 2001:
            // Runs the same action path as the button, with the flag false.
            this.handleUseItem(false);
         }
      }

   }

   @Override
   public final Vector createItems() {
      Vector regions = super.createItems();
      int i;
      // Slot grids are hit-tested only on tab 0, as codes 1001 and 1002.
      if (this.items.count == 0) {
         for(i = 0; i < this.slots2.length; ++i) {
            regions.addElement(this.slots2[i].createNodeAt(i + 1001, this));
         }
      }

      return regions;
   }

   @Override
   public final void selectItem(int index) {
      super.selectItem(index);
      // Any selectItem call while a reply is awaited clears the reply state and the preview.
      if (this.awaitingReply) {
         this.awaitingReply = false;
         this.selectedItem = null;
      }

   }

   @Override
   public final void setCells(Item[] list) {
      // Only non-null upgradable items are added to cellList; duplicates are not filtered here.
      for(int i = 0; i < list.length; ++i) {
         if (list[i] != null && list[i].isUpgradable()) {
            this.cellList.add(list[i]);
         }
      }

   }
}
