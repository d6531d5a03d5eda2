/*
 * Lets the player buy a chosen quantity of one item. The constructor picks which currency the item
 * costs, builds a quantity field limited to 1 through 999 and starting at 1, and adds decrease,
 * increase, OK and Cancel controls. Every tick recomputes the total as quantity times unit price,
 * compares it with the matching balance, and records the result in affordable and balanceText for
 * paint. OK sends a purchase packet only when the total is positive and affordable. Otherwise it
 * starts a 50-tick cooldown that makes the warning line blink.
 */
package app.game;

import java.util.Vector;

public final class TradeDialog extends ActorBase {
   private Item item;
   private int totalCost;
   private boolean affordable;
   private GridSelector layout;
   public boolean confirmed;
   private TextField quantitySpinner;
   private String balanceText;
   /**
    * Chosen once in the constructor and passed to every currency icon draw.
    */
   private byte iconType;
   private int cooldownTicks;
   public byte category;

   public TradeDialog(ScreenManager screen, Item item, byte category) {
      this.affordable = true;
      this.balanceText = "";
      this.cooldownTicks = 0;
      this.category = category;
      this.phase = 2;
      this.parentScreen = screen;
      this.item = item;
      this.hasFooter = false;
      // The first positive cost in this order wins, so an item with both costGold and costAp gets
      // 3. An item with no positive cost keeps 0.
      if (item.costGoldLeft > 0) {
         this.iconType = 2;
      } else if (item.costGold > 0) {
         this.iconType = 3;
      } else if (item.costAp > 0) {
         this.iconType = 0;
      } else if (item.costMp > 0) {
         this.iconType = 1;
      } else if (item.costBag > 0) {
         this.iconType = 4;
      }

      this.setSize(220, 155);
      this.quantitySpinner = this.newInputField(54, 43, 60, "", this, 2);
      this.quantitySpinner.maxLength = 4;
      this.quantitySpinner.minValue = 1;
      this.quantitySpinner.maxValue = 999;
      this.quantitySpinner.setText("1");
      this.addWidget(this.quantitySpinner);
      Widget decreaseButton = this.newLabel(119, 46, "", this, 1001, 58);
      Widget increaseButton = this.newLabel(140, 46, "", this, 1002, 57);
      Button button = this.createLeftAlignedText(Strings.current.OkLabel, 1003);
      button.setOffset(-8);
      button.setPosition(button.x - 26, button.y);
      button = this.createRightAlignedText(Strings.current.CancelLabel, -7);
      button.setOffset(-8);
      button.setPosition(button.x + 40, button.y);
      this.layout = new GridSelector((byte) 1, 9, 9, 30, 30, 30, 1, 1);
      // Only category 40 items with ids 196 to 200 and a positive maxStack have their upper limit
      // lowered to maxStack. Otherwise, in the listed categories or for item 826, the step buttons
      // are enabled and the field is focused.
      if ((category == 40) && (item.maxStack > 0) && ((item.id >= 196) && (item.id <= 200))) {
         this.quantitySpinner.maxValue = item.maxStack;
      } else {
         if ((category == 40) || (category == 38) || (category == 18) || (category == 36) || (category == 32) || (category == 33) || (category == 34) || (item.id == 826)) {
            decreaseButton.setEnabled(true);
            increaseButton.setEnabled(true);
            this.quantitySpinner.setFocused(true);
         }

      }
   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
   }

   @Override
   public final int getItemHeight() {
      return 5;
   }

   @Override
   public final void handleEvent(ClickRegion region, int pointerX, int pointerY) {
      super.handleEvent(region, pointerX, pointerY);
      // Every click clears confirmed; only a click on the item cell (code 1000) sets it, and paint
      // passes it to the item drawing.
      this.confirmed = false;
      switch (region.code) {
         case 1000: {
            this.confirmed = true;
            this.focusWidget = CellRenderer.placeNearItemOffset2(this, region, this.item);
            break;
         }
         case 1001: {
            // The decrement can go below the minimum before being clamped: from 1 it becomes 0,
            // then it is set back to 1.
            this.quantitySpinner.setNumber(this.quantitySpinner.getIntValue() - 1);
            int value = this.quantitySpinner.getIntValue();
            TextField field = this.quantitySpinner;
            int minValue = field.minValue;
            if (value < minValue) {
               this.quantitySpinner.setNumber(field.minValue);
            }
            break;
         }
         case 1002: {
            // No clamp is applied here.
            this.quantitySpinner.setNumber(this.quantitySpinner.getIntValue() + 1);
            break;
         }
         case 1003: {
            // A zero or negative total ends the click without sending, which includes the tick
            // after an overflow has reset the quantity.
            if (this.totalCost <= 0) {
               return;
            }

            if (!this.affordable) {
               // An unaffordable total starts the cooldown that paint uses to blink the warning.
               this.cooldownTicks = 50;
               return;
            }

            try {
               // The purchase packet carries the item id and then the quantity.
               Packet packet = new Packet((byte) 121);
               packet.writeInt(this.item.id);
               packet.writeInt(this.quantitySpinner.getIntValue());
               packet.sendIfConnected();
            } catch (Exception e) {
               Util.logError(e);
            }
         }
      }

   }

   @Override
   public final Vector createItems() {
      // The width is zeroed before the base class builds its items from the panel.
      if (this.panelBackground != null) {
         this.panelBackground.width = 0;
      }

      Vector items = super.createItems();
      // The item cell gets code 1000, and a whole-panel region with code 0 falls through every
      // case in handleEvent.
      items.addElement(this.layout.createNodeAt(1000, this));
      items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawFrame(g);
      CellRenderer.drawItem(g, this.layout.x, this.layout.y, this.item, this.confirmed);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, this.item.getInfo().name, 44, 15, 0, -1, -16777216);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.PriceLabel, 44, 30, 0, -10831436, -16777216);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(this.item.getUnitPrice()), 64, 30, 0, -1, -16777216);
      CellRenderer.drawIconForType(g, 64, 30, Util.formatNumber(this.item.getUnitPrice()), this.iconType);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.UnitPriceLabel, 9, 55, 0, -10831436, -16777216);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.TotalLabel, 9, 75, 0, -10831436, -16777216);
      CellRenderer.drawIconForType(g, 54, 75, Util.formatNumber(this.totalCost), this.iconType);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.BalanceLabel, 9, 95, 0, -10831436, -16777216);
      // Gold-priced items draw the total and balance in one colour and all other currencies in
      // another.
      if ((this.item.costGoldLeft > 0) || (this.item.costGold > 0)) {
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(this.totalCost), 54, 75, 0, -2560, -16777216);
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatString(this.balanceText), 54, 95, 0, -2560, -16777216);
         CellRenderer.drawIconForType(g, 54, 95, Util.formatString(this.balanceText), this.iconType);
      } else {
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(this.totalCost), 54, 75, 0, -3089954, -16777216);
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatString(this.balanceText), 54, 95, 0, -3089954, -16777216);
         CellRenderer.drawIconForType(g, 54, 95, Util.formatString(this.balanceText), this.iconType);
      }

      // Blink the warning while the cooldown runs
      if (!this.affordable && ((this.cooldownTicks == 0) || (this.cooldownTicks % 10 > 5))) {
         // With the cooldown at 50, values 49 to 46 show the line and 45 to 40 hide it, giving 4
         // ticks on and 6 off until it reaches 0 and stays shown.
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.OwnedLabel + " " + this.item.getCount(), 9, 113, 0, -65536, -16777216);
      }

   }

   @Override
   public final void tick() {
      // Reset every tick, so affordable reflects only the current quantity and balance.
      this.affordable = true;
      // The product is computed as a long: 999 * 3,000,000 = 2,997,000,000 exceeds 2,147,483,647,
      // so such a total is stored as negative. A negative total resets the quantity and skips the
      // balance check and cooldown for that tick.
      long product = (long) this.quantitySpinner.getIntValue() * this.item.getUnitPrice();
      this.totalCost = product > Integer.MAX_VALUE ? -1 : (int) product;
      if (this.totalCost < 0) {
         // Setting the quantity to 0 makes the next tick's total 0, which blocks OK.
         this.quantitySpinner.setNumber(0);
      } else {
         // Only the currency chosen for iconType is compared; balanceText keeps its previous value
         // if no cost is positive.
         if (this.item.costGoldLeft > 0) {
            this.balanceText = Util.formatNumber(Unit.current().goldLeft);
            if (Unit.current().goldLeft < this.totalCost) {
               this.affordable = false;
            }
         } else if (this.item.costGold > 0) {
            this.balanceText = Util.formatNumber(Unit.current().gold);
            if (Unit.current().gold < this.totalCost) {
               this.affordable = false;
            }
         } else if (this.item.costAp > 0) {
            this.balanceText = Util.formatNumber(Unit.current().ap);
            if (Unit.current().ap < this.totalCost) {
               this.affordable = false;
            }
         } else if (this.item.costMp > 0) {
            this.balanceText = Util.formatNumber(Unit.current().mp);
            if (Unit.current().mp < this.totalCost) {
               this.affordable = false;
            }
         } else if (this.item.costBag > 0) {
            // The bag count is shown as a plain number, without the number formatting used for the
            // other balances.
            this.balanceText = "" + Client.getInstance().bagCount;
            if (Client.getInstance().bagCount < this.totalCost) {
               this.affordable = false;
            }
         }

         // The cooldown counts down only in this branch, so it pauses while the total is negative.
         if (this.cooldownTicks > 0) {
            --this.cooldownTicks;
         }

         Game.getScreen();
         // Move the viewport marker next to the dialog's controls
         if (!Game.isPaused() && (Client.getInstance().itemCount == 3) && (Client.getInstance().currentLevel == 0)) {
            int markerX;
            int markerY;
            // With the dialog at (10, 20) and a total of 5, the marker goes to (85, 160); with a
            // total below 3 it goes to (160, 68).
            if (this.totalCost >= 3) {
               markerX = this.x + 75;
               markerY = this.y + 140;
            } else {
               markerX = this.x + 150;
               markerY = this.y + 48;
            }

            Game.getScreen().viewport.trackPosition(markerX, markerY);
            Game.getScreen().viewport.active = true;
         }

      }
   }

   @Override
   public final void notifyEvent(int id, Object data) {
   }
}
