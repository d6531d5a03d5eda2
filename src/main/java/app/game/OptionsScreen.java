/*
 * Shows a fixed-size dialog whose buttons depend on two flags read from a packet, and sends the
 * player's choice along with the text typed into its input field. The constructor reads the flags
 * and a remaining time, then builds the field and three buttons. Two of the buttons open a
 * confirmation dialog whose confirm code (2012, 2013 or 2015) comes back through handleEvent and
 * becomes choice 0, 1 or 3. The side button sends choice 2 at once. paint shows the remaining time
 * only while it is positive.
 */
package app.game;

import java.util.Vector;

public final class OptionsScreen extends ActorBase {
  private boolean isOwner;
  private boolean isDefault;
  private TextField quantitySpinner;
  private int timeLeft;

  public OptionsScreen(ScreenManager screen, Packet packet) {

    // The packet reads come before any setup, so an exception from a read skips all widget
    // creation.
    try {
      this.isOwner = packet.readBoolean();
      this.isDefault = packet.readBoolean();
      this.timeLeft = packet.readInt();
      this.phase = 2;
      this.parentScreen = screen;
      this.setSize(240, 160);
      this.quantitySpinner = this.createInputField(62, 80, 150, "", this, 1);
      Button button;
      // Owners get the button coded 1002 and everyone else gets 1003. Both lead to a confirmation,
      // and an owner whose default flag is set also has this button focused.
      if (this.isOwner) {
        button = this.createCenteredButton(Strings.current.JoinLabel, 1002);
        if (this.isDefault) {
          button.setFocused(true);
        }
      } else {
        button = this.createCenteredButton(Strings.current.BuyLabel, 1003);
      }

      button.setPosition(this.width / 2 - button.width / 2, button.y);
      // The side button is focused for non-owners. When both flags are set it is relabelled and
      // focused too.
      button = this.createSideButton(Strings.current.AutoAttackLabel, 1004);
      button.setPosition(button.x - 30, button.y);
      button.setFocused(!this.isOwner);

      if (this.isDefault && this.isOwner) {
        button.text = Strings.current.ChangeTitleLabel;
        button.setFocused(true);
      }
      button = this.createCenteredButton(Strings.current.MessageLabel, 1005);
      button.setPosition(button.x + 30, button.y);
      // The third button is focused only for non-owners.
      button.setFocused(this.isOwner ? false : true);

    } catch (Exception ignored) {
    }
  }


  /**
   * The packet carries the choice byte followed by the field text; any failure is silently
   * dropped.
   */
  private void sendChoice(int choice) {
    try {
      Packet packet = Packet.createMovePacket((byte) -49);
      packet.writeByte(choice);
      packet.writeString(quantitySpinner.getText());
      packet.sendIfConnected();
    } catch (Exception ignored) {
    }
  }

  @Override
  public final void handleEvent(int id, Object data, Callback callback) {}

  @Override
  public final int getItemHeight() {
    return 5;
  }

  @Override
  public final void handleEvent(ClickRegion region, int pointerX, int pointerY) {
    super.handleEvent(region, pointerX, pointerY);
    // Codes 1002, 1003 and 1005 only open a confirmation; the matching 2012, 2013 or 2015 code
    // sends the choice once it is confirmed.
    switch (region.code) {
      case 2012: {
        sendChoice(0);
        break;
      }
      case 2013: {
        sendChoice(1);
        break;
      }
      case 2015: {
        sendChoice(3);
        break;
      }
      case 1002: {
        Game.getScreen().playerList.showConfirmDialog(Strings.current.JoinConfirmText, 2012, this);
        break;
      }
      case 1003: {
        Game.getScreen().playerList.showConfirmDialog(Strings.current.KickLabel, 2013, this);
        break;
      }
      case 1004: {
        sendChoice(2);
        break;
      }
      case 1005: {
        Game.getScreen().playerList.showConfirmDialog(Strings.current.LeaveLabel, 2015, this);
        break;
      }
      default:
        break;
    }
  }

  @Override
  public final Vector createItems() {
    Vector items = super.createItems();
    // A region covering the whole panel with code 0, which handleEvent passes to the default case.
    items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
    return items;
  }

  @Override
  public final void paint(Graphics g) {
    this.drawFrame(g);
    if (this.timeLeft > 0) {
      // Seconds are scaled to milliseconds as a long, so 90 becomes 90000 without int overflow.
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.EnhanceLabel + Util.formatDuration(this.timeLeft * 1000L), 12, 21, 20, -2560, -10275328);
    }

    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.ShareLabel, 12, 37, 20, -1, -10275328);
    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.DetailLine1, 12, 53, 20, -1, -10275328);
    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.DetailLine2, 12, 69, 20, -1, -10275328);
    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.InputLabel, 12, 91, 20, -1, -10275328);
  }

  @Override
  public final void tick() {
  }

  @Override
  public final void notifyEvent(int id, Object data) {
  }
}
