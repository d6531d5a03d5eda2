/*
 * Dialog that shows a fixed player name, a 1% rate and a numeric amount field, and sends the name
 * and the amount to the server on submit. The submit button uses code 100. A region covering the
 * whole dialog is added after the base items.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class RenameDialog extends ActorBase {
   private String playerName;
   private TextField nameField;

   public RenameDialog(ScreenManager display, String name) {
      this.playerName = name;
      // Sets the ActorBase fields directly and sizes the dialog to 220 by 125 px with no footer.
      this.phase = 2;
      this.parentScreen = display;
      this.hasFooter = false;
      this.resize(220, 125);
      this.nameField =
         new TextField(
            85, 50, 100, "", this, 0, 2, 0
         );
      // Input is limited to 12 characters and is read back as a short on submit.
      nameField.maxLength = 12;
      add(nameField);
      this.addActionButton(NameTranslations.submitLabel, 100);
   }

   public final void handleEvent(ClickRegion click, int screenX, int screenY) {
      super.handleEvent(click, screenX, screenY);

      try {
         if (click.code == 100) {
            try {
               // Payload is the stored name as a string, then the field's value as a short. A send
               // failure shows a message, and the outer catch silences errors from the base
               // handler.
               Packet packet = Packet.createMovePacket((byte)-98);
               packet.writeString(this.playerName);
               packet.writeShort(this.nameField.getShortValue());
               packet.sendIfConnected();
            } catch (Exception e) {
               Game.getInstance().hud.showMessage(NameTranslations.sendFailedText, -1);
            }
         }
      } catch (Exception e) {
      }
   }

   public final void handleEvent(int b, Object data, Callback callback) {
   }

   public final Vector createItems() {
      Vector items = super.createItems();
      // Region spans the dialog from (0, 0) at its full width and height.
      items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
      return items;
   }

   public final void paint(Graphics g) {
      this.drawFrame(g);
      TextRenderer.drawTextWithFont(
         TextRenderer.titleFont,
         g,
         NameTranslations.nameLabel,
         80,
         20,
         1, -1, -16777216);
      TextRenderer.drawTextWithFont(
         TextRenderer.titleFont, g, this.playerName, 85, 20, 0, -1, -16777216);
      TextRenderer.drawTextWithFont(
         TextRenderer.titleFont,
         g,
         NameTranslations.rateLabel,
         80,
         38,
         1, -1, -16777216);
      // Labels sit at x 80 and values at x 85, on rows y 20, 38 and 56. The amount row's value is
      // the text field at y 50.
      TextRenderer.drawTextWithFont(
         TextRenderer.titleFont, g, "1%", 85, 38, 0, -3089954, -16777216);
      UiPainter.drawIconForType(g, 85, 38, "1%", (byte)0);
      TextRenderer.drawTextWithFont(
         TextRenderer.titleFont,
         g,
         NameTranslations.amountLabel,
         80,
         56,
         1, -1, -16777216);
   }

   public final void tick() {
   }
}
