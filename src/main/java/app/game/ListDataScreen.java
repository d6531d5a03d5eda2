package app.game;

import java.util.Vector;

/**
 * Full list of a ListData's labels under its title, one 20 px row each. Tapping a row makes it
 * the list's choice (count) and, when the screen is closable, closes it; the manager opens it for
 * a list that asks for it (notifyAction -8).
 */
public final class ListDataScreen extends ActorBase {
   private final ListData list;
   private final Slider rows;
   private final boolean closable;

   public ListDataScreen(ListData list, ScreenManager manager, byte type, boolean closable) {
      this.parentScreen = manager;
      this.list = list;
      this.closable = closable;
      this.setSize(200, 200);
      this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight / 2 - this.height / 2);
      this.rows = new Slider((byte)1, 10, 30, this.width - 20, this.height - 70, 20, list.labels.length);
      this.createCenteredText(app.text.NameTranslations.closeLabel, 1000);
   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      super.handleEvent(region, x, y);
      if (region.code == 1000) {
         this.close();
      } else if (region.code == 1001 && this.rows.selected >= 0) {
         this.list.count = this.rows.selected;
         this.list.selection = this.rows.selected;
         if (this.closable) {
            this.close();
         }
      }
   }

   @Override
   public final Vector createItems() {
      Vector items = super.createItems();
      items.addElement(this.rows.createNodeAt(1001, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawFrame(g);
      if (this.list.title != null) {
         TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, this.list.title, 10, 20, 0, -1, -16777216);
      }
      this.beginClip(g, this.rows);
      for (int i = 0; i < this.list.labels.length; ++i) {
         if (this.rows.isNearPosition(i)) {
            TextRenderer.drawTextTop(TextRenderer.titleFont, g, this.list.labels[i], 5, i * 20 + 10, 0, i == this.list.count ? -2560 : -1);
         }
      }
      this.endClip(g);
   }

   @Override
   public final void tick() {
      this.rows.updateLayout();
   }
}
