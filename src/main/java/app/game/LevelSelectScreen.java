/*
 * A slide-in pop-up menu whose rows come from a ListData: labels give each row's text and icons
 * give the action code it runs. Taps are ignored while the panel slides. Picking a row stores its
 * index and slides the panel up off screen. tick detaches the screen and only then runs the stored
 * action through runMenuAction, so the menu is gone before any sub-screen or dialog appears. The
 * confirm dialogs opened here use codes 2001 to 2003, which handleEvent(ClickRegion) also handles
 * to clear data, quit or log out. paint draws the framed panel, a footer card with an image and
 * the account id, the rows, and tutorial pointer hints.
 */
package app.game;

import java.util.Vector;

public final class LevelSelectScreen extends ActorBase {

   /**
    * Scrolling list of menu rows; its selected index picks the action on a tap and its pending
    * index marks the highlighted row.
    */
   private Slider list;
   /**
    * Row data: labels[i] is drawn for row i and icons[i] is the action code runMenuAction switches
    * on for the same row.
    */
   private ListData menuEvent;
   private Bitmap background;
   private String playerName;
   private int selectedIndex;
   /**
    * Set when the panel starts leaving; tick waits for the slide to end before it detaches the
    * screen.
    */
   private boolean closed;
   /**
    * Row index chosen on a list tap, kept until the panel is gone; -1 means no action is waiting.
    */
   private int pendingAction = -1;

   public LevelSelectScreen(ScreenManager parent, ListData entries, int var3) {
      this.parentScreen = parent;
      this.menuEvent = entries;
      this.selectedIndex = 0;
      // Panel height is the screen height minus 120 px, but never below 147; short screens also
      // place it higher (y 30 instead of 55). For a 480 px screen the height is 360 px.
      if (Game2.getInstance().screenHeight - 120 < 147) {
         this.resize(170, 147);
         // The x target, screen width minus panel width, puts the panel flush with the right
         // screen edge.
         this.slideIn(2, Game2.getInstance().screenWidth - this.width, 30, 20);
      } else {
         this.resize(170, Game2.getInstance().screenHeight - 120);
         this.slideIn(2, Game2.getInstance().screenWidth - this.width, 55, 20);
      }

      // The slider is given at most ten rows.
      int rows = entries.labels.length;
      if (rows > 10) {
         rows = 10;
      }

      // fitRows is the number of rows that fit, taken before any shrink.
      int fitRows = this.height / 32;
      // With fewer rows than fit, the panel shrinks to 32 px per row plus 20. For example, 360 px
      // fits 11 rows, so 4 rows give 148 px.
      if (rows < fitRows) {
         short shrunkHeight = (short)(32 * rows + 20);
         if (this.height > shrunkHeight) {
            this.height = shrunkHeight;
            this.resize(this.width, this.height);
         }
      }

      // The viewport height is the panel height rounded down to whole 32 px rows, so 148 gives
      // 128, exactly four rows.
      this.list = new Slider((byte)1, this.width / 2 - 68, 10, 130, this.height / 32 * 32, 32, rows);
      this.phase = 2;
      // Account id shown on the footer card.
      this.playerName = Analytics.getInstance().getAccountId();

      try {
         // The footer image is scaled by the game scale divided by 4. Any failure is swallowed,
         // and onClosed checks for null before releasing the image.
         this.background = FileStore.decodeImage(Util.loadResource("4.png"));
         this.background = DrawUtil.scaleImage(this.background, this.background.width * Game2.getInstance().scale / 4, this.background.height * Game2.getInstance().scale / 4);
      } catch (Exception e) {
      }

   }

   /**
    * Runs a row's action by its icons code and reports whether the code was known. An unknown
    * code, or any exception such as an index past the icons array, yields false. The dialog cases
    * pass codes 2001 to 2003, which handleEvent(ClickRegion) also handles.
    */
   private boolean runMenuAction(int index) {
      boolean handled = true;

      try {
         switch(this.menuEvent.icons[index]) {
         case 0:
            handled = true;
            this.parentScreen.pushScreen(new SubMenuScreen(this.parentScreen));
            break;
         case 1:
            handled = true;
            this.parentScreen.showConfirmDialog(Resources.NameTranslations.clearDataPrompt, 2001, this);
            break;
         case 2:
            handled = true;
            this.parentScreen.pushScreen(new SubMenuScreen(this.parentScreen));
            break;
         case 3:
            handled = true;

            try {
               // Codes 3 and 4 only send a request packet; a send failure is logged and still
               // counts as handled.
               Packet.createMovePacket((byte)-121).sendIfConnected();
            } catch (Exception e) {
               Util.logError(e);
            }
            break;
         case 4:
            handled = true;

            try {
               Packet.createMovePacket((byte)-71).sendIfConnected();
            } catch (Exception e) {
               Util.logError(e);
            }
            break;
         case 5:
            handled = true;
            this.parentScreen.showConfirmDialog(Resources.NameTranslations.logoutPrompt, 2003, this);
            break;
         case 6:
            handled = true;
            this.parentScreen.showConfirmDialog(Resources.NameTranslations.quitPrompt, 2002, this);
            break;
         case 7:
            handled = true;
            Client.getInstance();
            Client.sendSetTarget(72);
            break;
         case 8:
            handled = true;
            this.parentScreen.pushScreen(new FriendListScreen(Client.getInstance(), 0));
            break;
         case 9:
            handled = true;
            this.parentScreen.pushScreen(new BattleScreen(Client.getInstance()));
            break;
         case 10:
            handled = true;
            Client.getInstance();
            Client.sendSetTarget(54);
            break;
         case 11:
            handled = true;
            this.parentScreen.pushScreen(new TextPromptDialog(this.parentScreen));
            break;
         case 12:
            handled = true;
            // The shared options screen is reloaded from settings and reset to its first entry
            // before it is pushed; the client's active jobs are then cleared.
            OptionsScreen3 options = OptionsScreen3.getInstance();
            options.loadSettings();
            options.selectedIndex = 0;
            options.setDimensions(options.width, options.height);
            this.parentScreen.pushScreen(options);
            Client.getInstance().activeJobs.clear();
            break;
         case 13:
            handled = true;
            // The chat screen's logs, one a channel, are emptied.
            for (int channel = 0; channel < InventoryPanel.logs.length; ++channel) {
               InventoryPanel.logs[channel].clear();
            }
            SaveScreen.needsRefresh = true;
            Session.getInstance().delay = 50;
            break;
         case 14:
            handled = true;
            this.parentScreen.pushScreen(new NamePanel(this.parentScreen));
            break;
         default:
            handled = false;
         }
      } catch (Exception e) {
         handled = false;
      }

      return handled;
   }

   /**
    * Starts closing: the panel slides up until it is 60 px above the top edge, and tick detaches
    * it once that slide ends.
    */
   private void close2() {
      this.closed = true;
      this.slideTo(2, this.x, -this.height - 60);
      UiManager.getInstance().onMenuClosed();
   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      super.handleEvent(region, x, y);
      // Taps act only when no slide animation is running.
      if (this.scrollAnim == null) {
         switch(region.code) {
         case 1100:
            // The selected row is remembered rather than run, so its action starts only after tick
            // has detached the closed menu.
            this.pendingAction = this.list.selected;
            this.close2();
            break;
         // Code 1102 is the screen-wide region from createItems, so a tap outside the panel closes
         // it with no action.
         case 1102:
            this.close2();
            break;
         case 1103:
            // Unlike the other close paths, this moves the panel off screen at once instead of
            // sliding it.
            this.closed = true;
            this.moveTo(-this.width, 0);
            Client.getInstance().pushScreen(new HomeScreen(Client.getInstance(), PlayerData.getInstance(), Client.getInstance().worldView));
            UiManager.getInstance().onMenuSwitched();
            break;
         // Codes 2001 to 2003 match the confirm dialogs that runMenuAction opens for clearing
         // data, quitting and logging out.
         case 2001:
            FileStore.clearData();
            break;
         case 2002:
            Session.getInstance();
            Session.quit();
            break;
         case 2003:
            Session.getInstance();
            Session.logout();
            // After logout the login screen is opened, its animation is started and it becomes the
            // game's active screen manager.
            LevelScreen loginScreen = LoginScreen2.openScreen();
            loginScreen.startAnimation(1000);
            Game2.getInstance().screenManager = loginScreen;
         }
      }

   }

   @Override
   public final Vector createItems() {
      // Regions are added list first, then two 1101 regions over the panel and footer card, then
      // 1102 spanning twice the screen size in every direction. 1101 has no case in handleEvent.
      Vector regions = new Vector();
      regions.add(this.list.createNodeAt(1100, this));
      regions.add(new ClickRegion(1101, 0, 0, this.width, this.height, (Slider)null, this));
      regions.add(new ClickRegion(1101, 30, this.height + 5, this.width, this.height + 5 + 53, (Slider)null, this));
      regions.add(new ClickRegion(1102, -Game2.getInstance().screenWidth * 2, -Game2.getInstance().screenHeight * 2, Game2.getInstance().screenWidth * 2, Game2.getInstance().screenHeight * 2, (Slider)null, this));
      return regions;
   }

   @Override
   public final void onClosed() {
      if (this.background != null) {
         this.background.release();
      }

      super.onClosed();
   }

   @Override
   public final void paint(Graphics g) {
      // Two end caps on the header, then the main frame, then the footer card 5 px below it.
      IconRenderer.drawIcon(g, 374, 0, 50, 3, 33);
      IconRenderer.drawIcon(g, 374, 0, this.width - 50, 3, 33);
      this.drawFrameBox(g, -3, 0, this.width, this.height, -28, 371, 372, 373, 3, 3, 90);
      this.drawFrameBox(g, 27, this.height + 5, this.width - 30, 53, -28, 371, 372, 373, 3, 3, 90);

      // Border studs every 20 px down both sides and along the bottom edge, then three down each
      // side of the footer card.
      for(int row = 1; row < this.height / 20; ++row) {
         IconRenderer.drawIcon(g, 375, 0, 3, row * 20, 3);
         IconRenderer.drawIcon(g, 375, 0, this.width - 8, row * 20, 3);
      }

      for(int column = 1; column < this.width / 20; ++column) {
         IconRenderer.drawIcon(g, 375, 0, column * 20, this.height - 3, 3);
      }

      for(int row = 1; row < 4; ++row) {
         IconRenderer.drawIcon(g, 375, 0, 33, this.height + 13 + row * 10, 3);
         IconRenderer.drawIcon(g, 375, 0, this.width - 7, this.height + 13 + row * 10, 3);
      }

      g.drawImage(this.background, 45, this.height + 15);
      TextRenderer.drawTextAt(TextRenderer.dialogFont, g, Resources.NameTranslations.headerText, 85, this.height + 22, 0, -2560, -10275328);
      TextRenderer.drawTextAt(TextRenderer.dialogFont, g, Resources.NameTranslations.playerLabel + this.playerName, 85, this.height + 37, 0, -2560, -10275328);
      this.beginList(g, this.list);
      // List origin after beginList; it is added to row offsets so the pointer positions below are
      // in screen terms rather than list-local.
      int listOriginY = g.originY;

      for(int index = 0; index < this.menuEvent.labels.length; ++index) {
         IconRenderer.drawIcon(g, 376, 0, 22, this.list.itemSize * index + 7, 24);
         // The pending row gets a faint highlight, and its label is shifted one pixel right and
         // down for a pressed look.
         if (index == this.list.pending) {
            g.setAlpha(30);
            IconRenderer.drawIcon(g, 306, 0, 22, index * this.list.itemSize, 20);
            g.resetAlpha();
            TextRenderer.drawTextAt(TextRenderer.labelFont, g, this.menuEvent.labels[index], this.width / 2 - 10 + 1, this.list.itemSize / 2 + this.list.itemSize * index - 3 + 1, 2, -6488, -10275328);
         } else {
            IconRenderer.drawIcon(g, 306, 0, 22, index * this.list.itemSize, 20);
            TextRenderer.drawTextAt(TextRenderer.labelFont, g, this.menuEvent.labels[index], this.width / 2 - 10, this.list.itemSize / 2 + this.list.itemSize * index - 3, 2, -6488, -10275328);
         }

         if (index == 1 && this.selectedIndex == 1 && Client.getInstance().hasNotice) {
            IconRenderer.drawIcon(g, 713, 0, this.width / 2 + 50, this.list.itemSize / 2 + this.list.itemSize * index - 2, 20);
         }

         // Tutorial hint: the guide pointer goes to a row with code 12 when itemCount is 0 and the
         // level is 1, or to a row with code 10 when itemCount is 14 and the level is 0. This
         // happens only once the panel has stopped moving.
         if (this.menuEvent.icons[index] == 12 && Client.getInstance().itemCount == 0 && Client.getInstance().currentLevel == 1 && !this.isMoving() || this.menuEvent.icons[index] == 10 && Client.getInstance().itemCount == 14 && Client.getInstance().currentLevel == 0 && !this.isMoving()) {
            Game2.getInstance().pointer.trackPosition(this.width / 2 + 20, this.list.itemSize / 2 + listOriginY + this.list.itemSize * index + 1);
            Game2.getInstance().pointer.active = true;
         }
      }

      this.endList(g);
      this.list.drawThumb(g, this);
   }

   @Override
   public final void tick() {
      // The pending action runs only after detach, and is reset to -1 so it runs once.
      if (this.closed && this.scrollAnim == null) {
         this.detach();
         if (this.pendingAction >= 0) {
            this.runMenuAction(this.pendingAction);
            this.pendingAction = -1;
         }
      }

      // Runs every frame, including while the panel is closing.
      this.list.updateLayout();
   }
}
