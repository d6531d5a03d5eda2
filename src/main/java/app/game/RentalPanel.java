/*
 * Rents an item out again. The player puts an item into the single input slot, tick builds a copy
 * of it whose expiry is one week later as the result, paint shows a price by item category, and
 * the rent button sends the input item's location to the server. The panel's own widgets are
 * active only while items.count is 0; other tabs are left to the base screen. While
 * pendingPurchase is set, the result stays in place and a repeat press restarts a blink of the
 * pending text. selectItem clears the flag.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Rental panel: an input slot and a result slot. The result is a copy of the
 * input item whose expiry time is pushed one week ahead.
 */
public final class RentalPanel extends BlessScreen {
   /**
    * [0] is the input slot with region code 1001, and [1] is the result slot with code 1002.
    */
   private GridSelector[] slotWidgets;
   private Button closeButton;
   /**
    * Drawn centred on the result slot until isFinished, after which tick drops it.
    */
   public Emitter effectOverlay;
   // The item to rent out again; [0] is the only slot.
   public Item[] inputItems;
   public Item selectedItem;
   public boolean pendingPurchase;
   /**
    * Ticks left in the pending-text blink. A repeat rent press sets it to 50, and tick lowers it
    * by one each tick.
    */
   public int cooldown = 0;

   public RentalPanel(ScreenManager display) {
      super(display, new String[]{NameTranslations.rentalTabTitle, NameTranslations.secondTabTitle});
      // One array is shared under three names, so an item the base screen puts into inputSlots or
      // pendingCells is the input item here.
      this.inputItems = this.inputSlots = this.pendingCells = new Item[1];
      this.slotWidgets = new GridSelector[2];
      this.slotWidgets[0] = new GridSelector((byte)1, 14, this.contentTop() + 20, 30, 30, 30, 1, 1);
      this.slotWidgets[1] = new GridSelector((byte)1, 104, this.contentTop() + 20, 30, 30, 30, 1, 1);
      this.closeButton = this.createButton(this.width - 70, this.height - 33, NameTranslations.rentButtonLabel, this, 300, -8);
      this.addRowEntry(this.closeButton, 0);
   }

   /**
    * Clears both slot selections so only the tapped slot is highlighted.
    */
   private void selectCell(Slider cell, int index) {
      for(int i = 0; i < this.slotWidgets.length; ++i) {
         this.slotWidgets[i].selected = -1;
      }

      cell.selected = index;
   }

   /**
    * Three outcomes: with a request pending it only restarts the blink; with no result it shows
    * the prompt in red; otherwise it sends the packet.
    */
   private void purchaseItem(boolean confirm) {
      try {
         if (this.pendingPurchase) {
            this.cooldown = 50;
         } else if (this.selectedItem == null) {
            Game.getInstance().hud.showMessage(NameTranslations.rentPrompt, -65536);
         } else {
            // The payload order is the input item's container as a byte, then its slot as an int.
            Packet packet = Packet.createMovePacket((byte)-40);
            packet.writeByte(this.inputItems[0].container);
            packet.writeInt(this.inputItems[0].slot);
            packet.sendIfConnected();
         }
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   public final void setCells(Item[] items) {
       // the bag tab lists the player's items, as the base screen does
       super.setCells(items);
   }

   public final void handleEvent(int b, Object data, Callback callback) {
      try {
         super.handleEvent(b, data, callback);
         // Code 200 drops the result, so the next tick builds a fresh copy from the current input.
         if (b == 200) {
            this.selectedItem = null;
         }
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   public final void handleEvent(ClickRegion click, int screenX, int screenY) {
      // The back button (code 0) leaves only when items.count equals getItemCount. This check runs
      // before the base class handles the click.
      if (this.items.count == this.getItemCount() && click.code == 0) {
         this.goBack();
      }

      super.handleEvent(click, screenX, screenY);
      if (this.items.count == 0) {
         switch(click.code) {
         // Both the rent button (300) and code 2001 go through purchaseItem.
         case 300:
            this.purchaseItem(false);
            break;
         case 1001:
            this.mode2 = 1;
            this.selectCell(click.anchor, click.anchor.selected);
            this.focusWidget = UiPainter.placeInGridCell(click, this, this.inputItems[0]);
            // With an empty input slot, the panel switches to tab 2 through selectItem and shows
            // the prompt in white.
            if (this.inputItems[0] == null) {
               this.selectItem(2);
               Game.getInstance().hud.showMessage(NameTranslations.rentPrompt, -1);
            }
            break;
         case 1002:
            this.mode2 = 10;
            this.selectCell(click.anchor, click.anchor.selected);
            this.focusWidget = UiPainter.placeInGridCell(click, this, this.selectedItem);
            break;
         case 2001:
            this.purchaseItem(false);
         }
      }
   }

   public final Vector createItems() {
      Vector items = super.createItems();
      if (this.items.count != 0) {
         return items;
      } else {
         for (int i = 0; i < this.slotWidgets.length; ++i) {
            items.addElement(this.slotWidgets[i].createRegion(i + 1001, this));
         }

         return items;
      }
   }

   public final void paint(Graphics g) {
      // With no item count, the panel draws only the framed rental dialog instead of the base
      // tabs.
      if (this.getItemCount() <= 0) {
         this.drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.rentalDialogTitle, (byte)2, this.hasFooter);
      } else {
         super.paint(g);
      }

      if (this.items.count == 0) {
         TextRenderer.drawTextWithFont(
            TextRenderer.titleFont, g, NameTranslations.rentPrompt, 14, this.contentTop() + 11, 0, -10831436, -16777216);
         if (!this.pendingPurchase) {
            if (this.selectedItem != null) {
               // The price line depends on the template category: 14 shows the special price with
               // 10, 0 shows 20000 and 2 shows 10000. Other categories get no price line, but the
               // note below is still drawn.
               if (this.selectedItem.getTemplate().category == 14) {
                  TextRenderer.drawTextWithFont(
                     TextRenderer.titleFont,
                     g,
                     Util.format(NameTranslations.specialPriceFormat, Util.formatNumber(10)),
                     this.slotWidgets[0].x,
                     this.slotWidgets[0].y + 60,
                     0, -30976, -16777216);
               } else if (this.selectedItem.getTemplate().category == 0) {
                  TextRenderer.drawTextWithFont(
                     TextRenderer.titleFont,
                     g,
                     Util.format(NameTranslations.priceFormat, Util.formatNumber(20000)),
                     this.slotWidgets[0].x,
                     this.slotWidgets[0].y + 60,
                     0, -30976, -16777216);
               } else if (this.selectedItem.getTemplate().category == 2) {
                  TextRenderer.drawTextWithFont(
                     TextRenderer.titleFont,
                     g,
                     Util.format(NameTranslations.priceFormat, Util.formatNumber(10000)),
                     this.slotWidgets[0].x,
                     this.slotWidgets[0].y + 60,
                     0, -30976, -16777216);
               }

               TextRenderer.drawTextWithFont(
                  TextRenderer.titleFont,
                  g,
                  NameTranslations.rentNote,
                  this.slotWidgets[0].x,
                  this.slotWidgets[0].y + 75,
                  0, -1, -16777216);
            }
         } else if ((this.cooldown > 0 && Game.getInstance().frameCount % 12 > 6) || this.cooldown == 0) {
            TextRenderer.drawTextWithFont(
               TextRenderer.titleFont, g, NameTranslations.pendingText, this.slotWidgets[0].x, this.slotWidgets[0].y + 50, 0, -2560, -16777216);
         }

         // The arrow's x steps through 65, 64 and 63, changing every 3 frames.
         Images.drawImage(
            g, 95, 0, 65 - Game.getInstance().frameCount / 3 % 3, this.contentTop() + 25, 20);

         GridSelector slotRegion = this.slotWidgets[0];
         UiPainter.drawItemLabeled(
            g, slotRegion.x, slotRegion.y, this.inputItems[0], slotRegion.selected >= 0, NameTranslations.inputSlotLabel);

         slotRegion = this.slotWidgets[1];
         UiPainter.drawItemLabeled(
            g, slotRegion.x, slotRegion.y, this.selectedItem, slotRegion.selected >= 0, NameTranslations.resultSlotLabel);
         if (this.effectOverlay != null) {
            slotRegion = this.slotWidgets[1];
            // The effect is centred on the result slot by adding half the itemSize.
            this.effectOverlay.paintChildrenAt(g, slotRegion.x + slotRegion.itemSize / 2, slotRegion.y + slotRegion.itemSize / 2);
         }
      }
   }

   public final void tick() {
      super.tick();
      if (this.items.count == 0) {
         // The result is built only while selectedItem is null, so the expiry is advanced once
         // until something clears it.
         if (this.inputItems[0] != null) {
            if (this.selectedItem == null) {
               this.selectedItem = this.inputItems[0].copy();
               if (this.selectedItem.isExpired()) {
                  // An expired item counts its week from the current time.
                  this.selectedItem.expiry = Util.currentTime();
               }

               // One week in milliseconds.
               Item item = this.selectedItem;
               // An expired input gives a result ending 7 days from now. An input expiring in 2
               // days gives 9 days.
               item.expiry = item.expiry + 604800000L;
            }
         } else if (!this.pendingPurchase) {
            this.selectedItem = null;
         }

         for(int i = 0; i < this.slotWidgets.length; ++i) {
            this.slotWidgets[i].update();
         }
      } else {
         this.tickOtherTabs();
      }

      if (this.effectOverlay != null) {
         this.effectOverlay.update();
         if (this.effectOverlay.isFinished()) {
            this.effectOverlay = null;
         }
      }

      if (this.cooldown > 0) {
         --this.cooldown;
      }
   }

   /**
    * Switching tabs while a request is pending drops the flag and the result, so the next tick
    * rebuilds the result from whatever input is present.
    */
   public final void selectItem(int index) {
      super.selectItem(index);
      if (this.pendingPurchase) {
         this.pendingPurchase = false;
         this.selectedItem = null;
      }
   }
}
