/*
 * A modal popup that shows centred text lines above a single labelled button and turns clicks on
 * its regions into actions: closing, sending login or chat packets, resubmitting a login or
 * connect screen, or disconnecting. Clicks with codes from 2000 to 3000 close the popup and go to
 * the caller's listener. The button label can also run a countdown: startCountdown sets a
 * deadline, and tick rewrites the label every frame until time runs out.
 */
package app.game;

import java.util.Vector;

public final class CountdownDialog extends PopupMenu {
   public String caption;
   private String[] lines;
   private Button label;
   public Callback listener;
   public byte packetType;
   private byte mode3;
   /**
    * Absolute wall-clock time in milliseconds; zero or less means no countdown is running.
    */
   private long deadline;

   public CountdownDialog(String[] lines, ScreenManager manager, int unused, int textStyle) {
      this.caption = Lang.strings.defaultCaption;
      // Focus widgets are removed from the manager and its current screen before the popup shows,
      // so the focus no longer lies behind it.
      manager.removeWidget(manager.focusWidget);
      if (manager.current != null) {
         manager.current.removeWidget(manager.current.focusWidget);
      }

      this.phase = 4;
      this.parentScreen = manager;
      this.lines = lines;
      this.mode3 = 0;
      this.showAt(200, 140);
      // The button starts as the OK label; setMessage and the countdown later overwrite its text.
      this.label = this.createCenteredText(Lang.strings.okLabel, textStyle);
      this.removeHeader();
   }

   /**
    * Reads the first TextField among the widgets and clears it, then sends its text in a login
    * packet of the given type; if there is no field, an empty string is sent. Failures are logged,
    * not thrown.
    */
   private void sendText(byte type) {
      try {
         TextField field = this.findTextField();
         String text = "";
         if (field != null) {
            text = field.getText();
            field.setText("");
         }

         Packet packet = Packet.createLoginPacket(type);
         packet.writeString(text);
         packet.sendIfConnected();
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   private TextField findTextField() {
      TextField field = null;

      for(int i = 0; i < this.widgets.size(); ++i) {
         if (this.widgets.get(i) instanceof TextField) {
            field = (TextField)this.widgets.get(i);
            break;
         }
      }

      return field;
   }

   @Override
   public final void handleEvent(int code, Object data, Callback source) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      super.handleEvent(region, x, y);
      // Both bounds are inclusive. The listener is called without a check here, so it must be set
      // before such a region can be clicked.
      if (region.code >= 2000 && region.code <= 3000) {
         this.close();
         this.listener.handleEvent(region, x, y);
      } else {
         switch(region.code) {
         case 10000:
            this.close();
            break;
         case 10001:
            this.close();
            break;
         default:
            break;
         case 10002:
            try {
               Packet packet = Packet.createChatPacket(this.packetType);
               packet.sendIfConnected();
            } catch (Exception e) {
               Util.logError(e);
            }

            this.close();
            break;
         case 10003:
            this.close();
            ScreenManager parent;
            // The click goes on to the parent's current screen only when that screen is an
            // ActorBase, after this popup has already closed.
            if ((parent = this.parentScreen).current instanceof ActorBase) {
               ((ActorBase)parent.current).handleEvent(region, x, y);
               return;
            }
            break;
         case 10004:
            this.sendText((byte)-128);
            break;
         case 10005:
            this.sendText((byte)-127);
            break;
         case 10006:
            try {
               Packet packet = Packet.createChatPacket((byte)-122);
               packet.sendIfConnected();
               // The chat packet is sent first, and the login screen is submitted only if the
               // game's active manager is a LoginScreen2.
               if (Game.getInstance().screenManager instanceof LoginScreen2) {
                  ((LoginScreen2)Game.getInstance().screenManager).submit();
               }
            } catch (Exception e) {
               Util.logError(e);
            }

            this.close();
            break;
         case 10007:
            ScreenManager screen;
            if ((screen = this.parentScreen) instanceof LoginScreen2) {
               ((LoginScreen2)screen).submit();
            } else if (screen instanceof MenuScreen6) {
               ((MenuScreen6)screen).connect();
            }

            this.close();
            break;
         case 10008:
            this.close();
            if (Connection.getInstance().isConnected()) {
               // The flag is set before disconnecting, so code that reacts to the disconnect can
               // tell it was requested.
               Game.getInstance().disconnectRequested = true;
               Connection.getInstance().disconnect();
            }
         }
      }

   }

   @Override
   public final Vector createItems() {
      return super.createItems();
   }

   @Override
   public final void paint(Graphics graphics) {
      graphics.setColor(-11184811);
      graphics.fillRect(2, 19, width - 3, height - 29);
      graphics.setColor(-10275328);
      graphics.drawRect(6, 23, width - 12, height - 38);
      this.setOrigin(graphics, this.x + 4, this.y + this.getItemHeight());

      for(int i = 0; i < this.lines.length; ++i) {
         // The lines are 12 px apart and centred on half of getBottomY(); for example, with 3
         // lines and getBottomY() 100, they land at y 32, 44 and 56.
         TextRenderer.drawPlainText(graphics, this.lines[i], width / 2, this.getBottomY() / 2 + i * 12 - this.lines.length * 6, 2, -1);
      }

   }

   @Override
   public final void tick() {
      if (this.deadline > 0L) {
         try {
            // Casting to int is enough because the deadline is at most 3500 ms ahead.
            int remaining = (int)(this.deadline - System.currentTimeMillis());
            if (remaining < 0) {
               // When time runs out, the labelled button fires its own click
               if (this.label.actionId == 2112) {
                  this.close();
                  this.listener.handleEvent((ClickRegion)this.label.createItems().get(0), this.x, this.y);
                  return;
               }

               remaining = 0;
            }

            // Whole seconds round down: 3499 ms shows (3) and 999 ms shows (0).
            this.label.text = Lang.strings.countdownLabel + " (" + remaining / 1000 + ")";
         } catch (Exception e) {
         }
      }

   }

   public final void setMessage(String message) {
      this.label.text = message;
   }

   public final void startCountdown() {
      // The countdown runs 3.5 s, so the label first shows (3) and then counts down to (0).
      this.deadline = System.currentTimeMillis() + 3500L;
   }
}
