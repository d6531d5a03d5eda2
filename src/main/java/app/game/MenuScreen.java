/*
 * Dialog with one text field, limited to 200 characters, and a send button. Clicking region 100
 * writes the field text into a packet created with type -93 and sends it if connected. If building
 * or sending throws, a send-failed message is shown in the message bar. The outer catch silently
 * absorbs anything else.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class MenuScreen extends ActorBase {
   private EditField inputField;

   public MenuScreen(ScreenManager manager) {
      this.phase = 2;
      this.parentScreen = manager;
      this.hasFooter = false;
      this.setDialogSize(220, 125);
      this.inputField = this.addEditField(10, 40, 170, "", this, 3);
      this.inputField.maxLength = 200;
      this.addButton(NameTranslations.sendLabel, 100);
   }

   @Override
   public final void paint(Graphics graphics) {
      this.drawWindow(graphics);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.inputPrompt, 10, 28, 0, -1, -16777216);
   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      // Base handling runs first, before the send check.
      super.handleEvent(region, x, y);

      try {
         if (region.code == 100) {
            try {
               Packet packet = Packet.createMovePacket((byte)-93);
               packet.writeString(this.inputField.getText());
               packet.sendIfConnected();
            } catch (Exception e) {
               Game.getInstance().messageBar.showMessage(NameTranslations.sendFailed, -1);
            }
         }
      } catch (Exception e) {
      }

   }

   @Override
   public final void tick() {
   }

   @Override
   public final Vector createItems() {
      Vector regions = super.createItems();
      // Appends a full-area region with code 0 on the panel background after the base regions.
      // handleEvent acts on nothing for code 0.
      regions.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
      return regions;
   }
}
