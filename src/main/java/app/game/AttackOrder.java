package app.game;

import app.text.NameTranslations;

/**
 * Attack-order dialog. mode is shared by every instance and set by the opener; selectItem picks
 * the highlighted entry; refresh re-reads the control layout setting (config byte 12) after the
 * settings change it. Close (1000) closes the dialog.
 */
public final class AttackOrder extends DetailScreen {
   public static int mode;
   private int selected;
   private int layout;

   public AttackOrder(ScreenManager manager) {
      super(manager, NameTranslations.AutoAttackLabel);
      this.refresh();
   }

   public final void selectItem(int index) {
      this.selected = index;
   }

   public final void refresh() {
      this.layout = ConfigStore.getInstance().getByte(12);
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      // One row per layout choice; the stored one and the selected one are highlighted.
      for (int i = 0; i < NameTranslations.difficultyChoices.length; ++i) {
         int color = i == this.layout ? -2560 : (i == this.selected ? -16711681 : -1);
         TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.difficultyChoices[i], 20, 45 + i * 18, 0, color);
      }
   }
}
