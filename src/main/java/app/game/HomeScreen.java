package app.game;

import app.text.NameTranslations;

/**
 * Home dialog pushed on the world screen from the side menu, over its world view: the player's
 * name and level. Close (1000) closes it.
 */
public final class HomeScreen extends DetailScreen {
   private final Unit player;

   public HomeScreen(ScreenManager manager, Unit player, Scene worldView) {
      super(manager, NameTranslations.homeMapNames[0]);
      this.player = player;
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      TextRenderer.drawTextTop(TextRenderer.titleFont, g, this.player.name, 20, 50, 0, -1);
      TextRenderer.drawTextTop(TextRenderer.titleFont, g, Util.formatInt(NameTranslations.levelFormat, this.player.level), 20, 70, 0, -1);
   }
}
