/*
 * Titled list panel centered over a scene, whose rows are filled in by a TextLinesLoader started
 * on its own thread. The constructor builds a close button, a list slider and a one-row slider
 * laid over the close button. The static accessors let other code in the package read the entries
 * and close button and swap either slider. Each tick refreshes both sliders and highlights the
 * close button while the overlay slider has a selection. A click on region 1001 removes the dialog
 * from its parent scene.
 */
package app.game;

import java.util.Vector;

public final class ListDialog extends MapLayer {
   private Slider listBox;
   private Slider confirmButton;
   private Vector entries;
   private Button closeButton;
   private String title;

   public ListDialog(int left, int top, Scene scene, String source, String title) {
      this.title = title;
      this.setSize(240, 155);
      // Centers the dialog on screen, then subtracts the scene offset so the position is
      // scene-relative. For a 480-wide screen: 240 - 120 - scene.x.
      this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2 - scene.x, Game.getInstance().screenHeight / 2 - this.height / 2 - scene.y);
      this.parent = scene;
      this.closeButton = new Button(this.width - 19, 5, 0, 0, "", scene, 1001, 52);
      this.entries = new Vector();
      // Entries was just created, so the slider starts with zero items and a row height of 12.
      this.listBox = new Slider((byte)1, 5, 30, this.width - 10, 120, 12, this.entries.size());
      this.confirmButton = new Slider((byte)1, this.closeButton.x, this.closeButton.y, this.closeButton.width, this.closeButton.height, this.closeButton.height, 1);
      // The loader receives this dialog, so it starts only after every field is set.
      TextLinesLoader loader = new TextLinesLoader(this, source);
      (new Thread(loader)).start();
   }

   static Slider setListBox(ListDialog dialog, Slider slider) {
      dialog.listBox = slider;
      return slider;
   }

   static Vector getEntries(ListDialog dialog) {
      return dialog.entries;
   }

   static Button getCloseButton(ListDialog dialog) {
      return dialog.closeButton;
   }

   static Slider setConfirmButton(ListDialog dialog, Slider slider) {
      dialog.confirmButton = slider;
      return slider;
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      if (region.code == 1001) {
         this.parent.removeWidget(this);
      }
   }

   @Override
   public final Vector createItems() {
      Vector regions = new Vector();
      regions.addElement(new ClickRegion(1000, this.listBox.x, this.listBox.y, this.listBox.x + this.listBox.width, this.listBox.y + this.listBox.height, this.listBox, this));
      regions.addElement(new ClickRegion(1001, this.confirmButton.x, this.confirmButton.y, this.confirmButton.x + this.confirmButton.width, this.confirmButton.y + this.confirmButton.height, this.confirmButton, this));
      // Catch-all region over the whole dialog with code 1000 and no target, which handleEvent
      // ignores.
      regions.addElement(new ClickRegion(1000, 0, 0, this.width, this.height, null, this));
      return regions;
   }

   @Override
   public final void paint(Graphics graphics) {
      int savedX = graphics.translateX;
      int savedY = graphics.translateY;
      this.drawFrame(graphics);
      graphics.setColor(16577687);
      graphics.fillRect(3, 25, this.width - 3, 1);
      TextRenderer.drawTextWithFont(TextRenderer.labelFont, graphics, this.title, this.width / 2, 13, 2, -2560, -16777216);
      this.drawChild(graphics, this.listBox);

      // Only rows the slider reports as near its position are drawn. Each row sits 12 pixels below
      // the last, matching the slider's row height.
      for(int row = 0; row < this.entries.size(); ++row) {
         if (this.listBox.isNearPosition(row)) {
            TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, this.entries.elementAt(row).toString(), 5, row * 12 + 6, 0, -1);
         }
      }

      // The close button is drawn after the clip and origin are restored, so it is positioned by
      // its own offset rather than the list's.
      this.restoreClip(graphics);
      this.setOrigin(graphics, savedX, savedY);
      graphics.translate(this.closeButton.x, this.closeButton.y);
      this.closeButton.paint(graphics);
      this.setOrigin(graphics, savedX, savedY);
   }

   @Override
   public final void tick() {
      this.listBox.updateLayout();
      this.confirmButton.updateLayout();
      // Highlighted exactly when the overlay slider reports a selection other than -1.
      this.closeButton.highlighted = this.confirmButton.selected != -1;
   }
}
