package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Home dialog pushed on the world screen from the side menu, over its world view: the player's
 * name and level. Close (1000) closes it.
 */
public final class HomeScreen extends ActorBase {
   private final Unit player;

   public HomeScreen(ScreenManager manager, Unit player, Scene worldView) {
      this.parentScreen = manager;
      this.player = player;
      this.setSize(220, 140);
      this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight / 2 - this.height / 2);
      this.createCenteredText(NameTranslations.closeLabel, 1000);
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
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.homeMapNames[0], 10, 20, 0, -1, -16777216);
      TextRenderer.drawTextTop(TextRenderer.titleFont, g, this.player.name, 20, 50, 0, -1);
      TextRenderer.drawTextTop(TextRenderer.titleFont, g, Util.formatInt(NameTranslations.levelFormat, this.player.level), 20, 70, 0, -1);
   }

   @Override
   public final void tick() {
   }
}
