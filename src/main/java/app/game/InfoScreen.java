package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Help dialog of the start screens: the sign-in help text, wrapped and scrolled in a list, and an
 * OK button (1000) that closes it.
 */
public final class InfoScreen extends ActorBase {
   private final String[] lines;
   private final Slider list;

   public InfoScreen(ScreenManager manager) {
      this.parentScreen = manager;
      this.setSize(280, 160);
      this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight / 2 - this.height / 2);
      this.createCenteredText(NameTranslations.okLabel, 1000);
      this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, NameTranslations.accountHelpText, this.width - 35);
      // Five rows of 14 px; the list scrolls when the text wraps to more lines.
      this.list = new Slider((byte)1, 15, 35, this.width - 35, 5 * 14, 14, this.lines.length);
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
      items.addElement(this.list.createNodeAt(1010, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawFrame(g);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.accountHelpTitle, 10, 20, 0, -1, -16777216);
      this.beginClip(g, this.list);
      for (int i = 0; i < this.lines.length; ++i) {
         if (this.list.isNearPosition(i)) {
            TextRenderer.drawTextTop(TextRenderer.titleFont, g, this.lines[i], 0, i * 14 + 5, 0, -1);
         }
      }
      this.endClip(g);
   }

   @Override
   public final void tick() {
      this.list.updateLayout();
   }
}
