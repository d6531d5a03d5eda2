package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Shows one item: its slot and name, with the item's info panel beside it. The panel is an
 * ItemActionPanel whose parent is this screen, so it lists the item's lines without action
 * buttons; kind picks the power-line format it uses. OK (1000) closes the screen.
 */
public final class ItemDetailScreen extends ActorBase {
   public final byte kind;
   private final Item item;

   public ItemDetailScreen(ScreenManager manager, Item item, byte kind) {
      this.parentScreen = manager;
      this.item = item;
      this.kind = kind;
      this.setSize(200, 120);
      this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight / 2 - this.height / 2);
      this.createCenteredText(NameTranslations.okLabel, 1000);
      this.focusWidget = UiPainter.placeWindow(this, 52, 40, 32, item);
   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      super.handleEvent(region, x, y);
      if (region.code == 1000) {
         this.close();
      }
   }

   @Override
   public final Vector createItems() {
      Vector items = super.createItems();
      items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, null, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawFrame(g);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, this.item.name, 10, 20, 0, -1, -16777216);
      UiPainter.drawItem(g, 20, 40, this.item, false);
   }

   @Override
   public final void tick() {
   }
}
