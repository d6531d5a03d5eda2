package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Attack-order dialog. mode is shared by every instance and set by the opener; selectItem picks
 * the highlighted entry; refresh re-reads the control layout setting (config byte 12) after the
 * settings change it. Close (1000) closes the dialog.
 */
public final class AttackOrder extends ActorBase {
   public static int mode;
   private int selected;
   private int layout;

   public AttackOrder(ScreenManager manager) {
      this.parentScreen = manager;
      this.setSize(220, 140);
      this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight / 2 - this.height / 2);
      this.createCenteredText(NameTranslations.closeLabel, 1000);
      this.refresh();
   }

   public final void selectItem(int index) {
      this.selected = index;
   }

   public final void refresh() {
      this.layout = ConfigStore.getInstance().getByte(12);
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
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.AutoAttackLabel, 10, 20, 0, -1, -16777216);
      // One row per layout choice; the stored one and the selected one are highlighted.
      for (int i = 0; i < NameTranslations.difficultyChoices.length; ++i) {
         int color = i == this.layout ? -2560 : (i == this.selected ? -16711681 : -1);
         TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.difficultyChoices[i], 20, 45 + i * 18, 0, color);
      }
   }

   @Override
   public final void tick() {
   }
}
