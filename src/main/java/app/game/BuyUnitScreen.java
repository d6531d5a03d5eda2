/*
 * Shows a purchase dialog for one item: the player sets a quantity, sees the unit price, the total
 * and their balance in the item's currency, and confirms to send a buy request. tick recomputes
 * totalCost and canAfford from the quantity field every frame, paint draws from those fields, and
 * handleEvent acts on them, so a click uses the values from the last tick. The currency is the
 * first positive price in the order gold, gem, token, mana, food, bag, and that same order picks
 * the icon and the balance check. An unaffordable confirm starts a countdown that makes a warning
 * blink.
 */
package app.game;

import java.util.Vector;

public final class BuyUnitScreen extends ActorBase {
   /**
    * Quantity times unit price, recomputed each tick; confirm does nothing while it is zero or
    * less.
    */
   private int totalCost;
   /**
    * False when the balance for the item's currency is below totalCost; reset to true at the start
    * of every tick.
    */
   private boolean canAfford = true;
   /**
    * Formatted balance of the item's currency, drawn on the balance row with the currency icon.
    */
   private String costText = "";
   /**
    * Set to 50 by a refused confirm and lowered by one per tick; while above zero the not-enough
    * warning blinks.
    */
   private int retryTimer = 0;
   private GridScene player;
   public byte mode8 = 0;
   private Item item;
   /**
    * Icon index passed to drawIconForType; it stays 0 when no price is positive, the same value a
    * token price gives.
    */
   private byte iconType;
   private TextField quantity;
   /**
    * A 30x30 cell at (9,9) where the item is drawn; its click node carries code 1000.
    */
   private GridSelector confirmButton;

   public BuyUnitScreen(ScreenManager manager, Item item, byte type, GridScene player) {
      this.player = player;
      this.phase = 2;
      this.parentScreen = manager;
      this.item = item;
      this.active = false;
      if (item.goldPrice > 0) {
         this.iconType = 2;
      } else if (item.gemPrice > 0) {
         this.iconType = 3;
      } else if (item.tokenPrice > 0) {
         this.iconType = 0;
      } else if (item.manaPrice > 0) {
         this.iconType = 1;
      } else if (item.foodPrice > 0) {
         this.iconType = 7;
      } else if (item.bagPrice > 0) {
         this.iconType = 4;
      }

      this.setSize(220, 168);
      // The quantity starts at 1, is bounded to 1..999 and takes at most four characters; the
      // minus handler clamps to minValue.
      this.quantity = this.newInputField(54, 43, 60, "", this, 2);
      this.quantity.maxLength = 4;
      this.quantity.minValue = 1;
      this.quantity.maxValue = 999;
      this.quantity.setText("1");
      Widget minusButton = this.newLabel(119, 46, "", this, 1001, 58);
      Widget plusButton = this.newLabel(140, 46, "", this, 1002, 57);
      Button buyButton = this.newButton(NameTranslations.current.confirmLabel, 1003);
      buyButton.setOffset(-8);
      buyButton.setPosition(buyButton.x - 26, buyButton.y);
      Button cancelButton = this.newButton(NameTranslations.current.cancelLabel, -7);
      cancelButton.setOffset(-8);
      cancelButton.setPosition(cancelButton.x + 40, cancelButton.y);
      this.confirmButton = new GridSelector((byte)1, 9, 9, 30, 30, 30, 1, 1);
      // Only item id 820 enables the minus and plus labels and puts focus into the quantity field
      // when the dialog opens.
      if (item.id == 820) {
         minusButton.setEnabled(true);
         plusButton.setEnabled(true);
         this.quantity.setFocused(true);
      }

   }

   @Override
   public final void handleEvent(int id, Object data, Callback source) {
   }

   @Override
   public final int getItemHeight() {
      return 5;
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      super.handleEvent(region, x, y);
      int value;
      // Codes 1000 to 1003 come from the item cell and the three widgets built in the constructor;
      // other codes, including the full-panel region 0, are left to the superclass call above.
      switch(region.code) {
      case 1000:
         this.focusWidget = UiPainter.placeNearItemOffset2(this, region, this.item);
         break;
      case 1001:
         // Minus decrements and then clamps, so 1 becomes 0 and is reset to minValue 1.
         TextField field = this.quantity;
         field.setNumber(field.getIntValue() - 1);
         value = this.quantity.getIntValue();
         TextField quantityField = this.quantity;
         int min = quantityField.minValue;
         if (value < min) {
            quantityField.setNumber(min);
            return;
         }
         break;
      case 1002:
         field = this.quantity;
         field.setNumber(field.getIntValue() + 1);
         return;
      case 1003:
         // totalCost and canAfford are those computed by the last tick, not recomputed from the
         // field text at click time.
         if (this.totalCost <= 0) {
            return;
         }

         if (this.canAfford) {
            try {
               // The request carries the item id and the requested quantity; the cost itself is
               // not sent.
               Packet packet = Packet.createRequestPacket((byte)-34);
               packet.writeInt(this.item.id);
               packet.writeInt(this.quantity.getIntValue());
               packet.sendIfConnected();
               return;
            } catch (Exception e) {
               Util.logError(e);
            }
         } else {
            // Starts 50 ticks of blinking warning in paint.
            this.retryTimer = 50;
         }
      }

   }

   @Override
   public final Vector createItems() {
      // The background width is zeroed before the superclass builds its regions, so those regions
      // see width 0.
      if (this.panelBackground != null) {
         this.panelBackground.width = 0;
      }

      Vector items = super.createItems();
      // The item cell is added with code 1000, then a region over the whole panel with code 0.
      items.addElement(this.confirmButton.createNodeAt(1000, this));
      items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawFrame(g);
      UiPainter.drawItem(g, this.confirmButton.x, this.confirmButton.y, this.item, false);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, this.item.getProperties().name, 44, 15, 0, -1, -16777216);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.unitPriceLabel, 44, 30, 0, -10831436, -16777216);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(this.item.unitPrice()), 64, 30, 0, -1, -16777216);
      UiPainter.drawIconForType(g, 64, 30, Util.formatNumber(this.item.unitPrice()), this.iconType);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.quantityLabel, 9, 55, 0, -10831436, -16777216);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.totalCostLabel, 9, 75, 0, -10831436, -16777216);
      UiPainter.drawIconForType(g, 54, 75, Util.formatNumber(this.totalCost), this.iconType);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.balanceLabel, 9, 95, 0, -10831436, -16777216);
      if (this.item.tokenPrice > 0) {
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.tokenPriceNote, 9, 110, 0, -6488, -16777216);
      } else if (this.item.foodPrice > 0) {
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.foodPriceNote, 9, 110, 0, -6488, -16777216);
      }

      TextRenderer font;
      String text;
      int color;
      // Gold and gem prices use one colour for the total and balance text, every other currency
      // another.
      if (this.item.goldPrice <= 0 && this.item.gemPrice <= 0) {
         font = TextRenderer.titleFont;
         text = Util.formatNumber(this.totalCost);
         color = -3089954;
      } else {
         font = TextRenderer.titleFont;
         text = Util.formatNumber(this.totalCost);
         color = -2560;
      }

      TextRenderer.drawTextWithFont(font, g, text, 54, 75, 0, color, -16777216);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatText(this.costText), 54, 95, 0, color, -16777216);
      UiPainter.drawIconForType(g, 54, 95, this.costText, this.iconType);
      // blinking warning while the retry timer runs
      if (!this.canAfford && (this.retryTimer == 0 || this.retryTimer % 10 > 5)) {
         // With retryTimer counting down from 50, the warning shows when the timer mod 10 is 6 to
         // 9, four ticks in ten, and stays on once the timer reaches 0 while canAfford is still
         // false.
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.notEnoughLabel + " " + this.item.stackCount(), 9, 123, 0, -65536, -16777216);
      }

   }

   @Override
   public final void tick() {
      this.canAfford = true;
      // The product is an int; a negative result, for example from overflow, resets the field to 0
      // and skips the balance checks and the timer for this tick.
      this.totalCost = this.quantity.getIntValue() * this.item.unitPrice();
      if (this.totalCost < 0) {
         this.quantity.setNumber(0);
      } else {
         // Each currency reads its own balance: a gold price against goldLeft, a gem price against
         // gold, tokens from the GridScene, mana against mp, and food and bag counts from
         // GameScreen2.
         if (this.item.goldPrice > 0) {
            this.costText = Util.formatNumber(Unit.current().goldLeft);
            if (Unit.current().goldLeft < this.totalCost) {
               this.canAfford = false;
            }
         } else if (this.item.gemPrice > 0) {
            this.costText = Util.formatNumber(Unit.current().gold);
            if (Unit.current().gold < this.totalCost) {
               this.canAfford = false;
            }
         } else if (this.item.tokenPrice > 0) {
            this.costText = Util.formatNumber(this.player.tokens);
            if (this.player.tokens < this.totalCost) {
               this.canAfford = false;
            }
         } else if (this.item.manaPrice > 0) {
            this.costText = Util.formatNumber(Unit.current().mp);
            if (Unit.current().mp < this.totalCost) {
               this.canAfford = false;
            }
         } else if (this.item.foodPrice > 0) {
            this.costText = GameScreen2.getInstance().foodCount + "";
            if (GameScreen2.getInstance().foodCount < this.totalCost) {
               this.canAfford = false;
            }
         } else if (this.item.bagPrice > 0) {
            this.costText = GameScreen2.getInstance().bagCount + "";
            if (GameScreen2.getInstance().bagCount < this.totalCost) {
               this.canAfford = false;
            }
         }

         if (this.retryTimer > 0) {
            --this.retryTimer;
         }

         // When the screen is not busy and GameScreen2 reports itemCount 3 at currentLevel 0, the
         // viewport is pointed at (x+150, y+48) while the total is under 3, otherwise at (x+75,
         // y+140), and then activated.
         if (!Game.screen().isBusy() && GameScreen2.getInstance().itemCount == 3 && GameScreen2.getInstance().currentLevel == 0) {
            if (this.totalCost < 3) {
               Game.screen().viewport.trackPosition(this.x + 150, this.y + 48);
            } else {
               Game.screen().viewport.trackPosition(this.x + 75, this.y + 140);
            }

            Game.screen().viewport.active = true;
         }

      }
   }

   @Override
   public final void notifyEvent(int id, Object data) {
   }
}
