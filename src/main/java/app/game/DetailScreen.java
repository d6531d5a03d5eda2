/*
 * Shows a 220 by 140 dialog centred on the screen, with its title over a frame and a Close button
 * with code 1000 that closes it. The public constructor uses the details title; subclasses pass
 * their own title through the protected one.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Details dialog of the function menu: its title and a Close button (1000). The summary, sub-menu,
 * home and attack-order dialogs are the same dialog under their own title.
 */
public class DetailScreen extends ActorBase {
   private final String title;

   public DetailScreen(ScreenManager manager) {
      this(manager, NameTranslations.detailsLabel);
   }

   protected DetailScreen(ScreenManager manager, String title) {
      this.title = title;
      this.parentScreen = manager;
      this.setSize(220, 140);
      // setSize must come first because centring uses width and height: on an 800-pixel screen, x
      // is 400 - 110 = 290.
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
      // Code 0 covers the whole dialog and matches no case in handleEvent, so a tap there only
      // reaches super.
      items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, null, this));
      return items;
   }

   @Override
   public void paint(Graphics g) {
      this.drawFrame(g);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, this.title, 10, 20, 0, -1, -16777216);
   }

   @Override
   public final void tick() {
   }
}
