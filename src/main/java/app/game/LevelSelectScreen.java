package app.game;

import java.util.Vector;

/**
 * Slide-in side menu. A chosen entry's action runs only after the slide-out animation ends.
 */
public final class LevelSelectScreen extends ActorBase {

   private Slider list;
   private ListData menuEvent;
   private Bitmap background;
   private String playerName;
   private int selectedIndex;
   private boolean closed;
   private int pendingAction = -1;

   public LevelSelectScreen(ScreenManager var1, ListData var2, int var3) {
      this.parentScreen = var1;
      this.menuEvent = var2;
      this.selectedIndex = 0;
      // Height is the screen height minus 120, but never below 147. Short screens also slide in at
      // y 30 instead of 55.
      if (Game2.getInstance().screenHeight - 120 < 147) {
         this.resize(170, 147);
         this.slideIn(2, Game2.getInstance().screenWidth - this.width, 30, 20);
      } else {
         this.resize(170, Game2.getInstance().screenHeight - 120);
         this.slideIn(2, Game2.getInstance().screenWidth - this.width, 55, 20);
      }

      // At most 10 rows are shown and a list row is 32 px tall.
      int var4 = var2.labels.length;
      if (var4 > 10) {
         var4 = 10;
      }

      // var10 is the number of rows that fit, taken before any shrink.
      int var10 = this.height / 32;
      if (var4 < var10) {
         // With fewer labels than fit, the panel shrinks to 32 per row plus 20. Example: 3 labels
         // gives 116.
         short var5 = (short)(32 * var4 + 20);
         if (this.height > var5) {
            this.height = var5;
            this.resize(this.width, this.height);
         }
      }

      this.list = new Slider((byte)1, this.width / 2 - 68, 10, 130, this.height / 32 * 32, 32, var4);
      this.phase = 2;
      this.playerName = Analytics.getInstance().getAccountId();

      try {
         this.background = FileStore.decodeImage(Util.loadResource("4.png"));
         // The background is scaled by scale/4. If loading fails, background stays null.
         this.background = DrawUtil.scaleImage(this.background, this.background.width * Game2.getInstance().scale / 4, this.background.height * Game2.getInstance().scale / 4);
      } catch (Exception var9) {
      }

   }

   /**
    * Returns false for an unknown icon code or when the action throws. Codes 0 and 2 open the same
    * screen.
    */
   private boolean runMenuAction(int index) {
      boolean var2 = true;

      try {
         switch(this.menuEvent.icons[index]) {
         case 0:
            var2 = true;
            ScreenManager var3 = this.parentScreen;
            var3.pushScreen(new SubMenuScreen(var3));
            break;
         case 1:
            var2 = true;
            // Confirm dialogs report back through handleEvent with codes 2001..2003.
            this.parentScreen.showConfirmDialog(Resources.NameTranslations.clearDataPrompt, 2001, this);
            break;
         case 2:
            var2 = true;
            ScreenManager var5 = this.parentScreen;
            var5.pushScreen(new SubMenuScreen(var5));
            break;
         case 3:
            var2 = true;

            try {
               Packet.createMovePacket((byte)-121).sendIfConnected();
            } catch (Exception var8) {
               Util.logError(var8);
            }
            break;
         case 4:
            var2 = true;

            try {
               Packet.createMovePacket((byte)-71).sendIfConnected();
            } catch (Exception var7) {
               Util.logError(var7);
            }
            break;
         case 5:
            var2 = true;
            this.parentScreen.showConfirmDialog(Resources.NameTranslations.logoutPrompt, 2003, this);
            break;
         case 6:
            var2 = true;
            this.parentScreen.showConfirmDialog(Resources.NameTranslations.quitPrompt, 2002, this);
            break;
         case 7:
            var2 = true;
            Client.getInstance();
            Client.sendSetTarget(72);
            break;
         case 8:
            var2 = true;
            this.parentScreen.pushScreen(new FriendListScreen(Client.getInstance(), 0));
            break;
         case 9:
            var2 = true;
            this.parentScreen.pushScreen(new BattleScreen(Client.getInstance()));
            break;
         case 10:
            var2 = true;
            Client.getInstance();
            Client.sendSetTarget(54);
            break;
         case 11:
            var2 = true;
            ScreenManager var6 = this.parentScreen;
            var6.pushScreen(new TextPromptDialog(var6));
            break;
         case 12:
            var2 = true;
            OptionsScreen3 var4 = OptionsScreen3.getInstance();
            var4.loadSettings();
            var4.selectedIndex = 0;
            var4.setDimensions(var4.width, var4.height);
            this.parentScreen.pushScreen(var4);
            Client.getInstance().activeJobs.clear();
            break;
         case 13:
            var2 = true;
            // The chat screen's logs, one a channel, are emptied.
            for (int var11 = 0; var11 < InventoryPanel.logs.length; ++var11) {
               InventoryPanel.logs[var11].clear();
            }
            SaveScreen.needsRefresh = true;
            Session.getInstance().delay = 50;
            break;
         case 14:
            var2 = true;
            ScreenManager var10 = this.parentScreen;
            var10.pushScreen(new NamePanel(var10));
            break;
         default:
            var2 = false;
         }
      } catch (Exception var9) {
         var2 = false;
      }

      return var2;
   }

   private void close2() {
      this.closed = true;
      this.slideTo(2, this.x, -this.height - 60);
      UiManager.getInstance().onMenuClosed();
   }

   @Override
   public final void handleEvent(int var1, Object var2, Callback var3) {
   }

   @Override
   public final void handleEvent(ClickRegion var1, int var2, int var3) {
      super.handleEvent(var1, var2, var3);
      // Input is ignored while the panel is moving.
      if (this.scrollAnim == null) {
         switch(var1.code) {
         case 1100:
            // The selection is stored and acted on in tick after the slide-out, not here.
            this.pendingAction = this.list.selected;
            this.close2();
            break;
         case 1102:
            this.close2();
            break;
         case 1103:
            // Sets closed without starting a slide, so tick detaches on the next frame if no
            // motion is running.
            this.closed = true;
            this.moveTo(-this.width, 0);
            Client.getInstance().pushScreen(new HomeScreen(Client.getInstance(), PlayerData.getInstance(), Client.getInstance().worldView));
            UiManager.getInstance().onMenuSwitched();
            break;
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
            LevelScreen var4 = LoginScreen2.openScreen();
            var4.startAnimation(1000);
            Game2.getInstance().screenManager = var4;
         }
      }

   }

   @Override
   public final Vector createItems() {
      Vector var1 = new Vector();
      var1.add(this.list.createNodeAt(1100, this));
      // Code 1101 covers the panel and the footer box and has no case in handleEvent.
      var1.add(new ClickRegion(1101, 0, 0, this.width, this.height, (Slider)null, this));
      var1.add(new ClickRegion(1101, 30, this.height + 5, this.width, this.height + 5 + 53, (Slider)null, this));
      // A region twice the screen size on each side around the origin, so a tap outside the panel
      // closes it.
      var1.add(new ClickRegion(1102, -Game2.getInstance().screenWidth * 2, -Game2.getInstance().screenHeight * 2, Game2.getInstance().screenWidth * 2, Game2.getInstance().screenHeight * 2, (Slider)null, this));
      return var1;
   }

   @Override
   public final void onClosed() {
      // Frees the scaled background image before the base close runs.
      if (this.background != null) {
         this.background.release();
      }

      super.onClosed();
   }

   @Override
   public final void paint(Graphics var1) {
      IconRenderer.drawIcon(var1, 374, 0, 50, 3, 33);
      IconRenderer.drawIcon(var1, 374, 0, this.width - 50, 3, 33);
      this.drawFrameBox(var1, -3, 0, this.width, this.height, -28, 371, 372, 373, 3, 3, 90);
      this.drawFrameBox(var1, 27, this.height + 5, this.width - 30, 53, -28, 371, 372, 373, 3, 3, 90);

      for(int var2 = 1; var2 < this.height / 20; ++var2) {
         IconRenderer.drawIcon(var1, 375, 0, 3, var2 * 20, 3);
         IconRenderer.drawIcon(var1, 375, 0, this.width - 8, var2 * 20, 3);
      }

      for(int var3 = 1; var3 < this.width / 20; ++var3) {
         IconRenderer.drawIcon(var1, 375, 0, var3 * 20, this.height - 3, 3);
      }

      for(int var5 = 1; var5 < 4; ++var5) {
         IconRenderer.drawIcon(var1, 375, 0, 33, this.height + 13 + var5 * 10, 3);
         IconRenderer.drawIcon(var1, 375, 0, this.width - 7, this.height + 13 + var5 * 10, 3);
      }

      var1.drawImage(this.background, 45, this.height + 15);
      TextRenderer.drawTextAt(TextRenderer.dialogFont, var1, Resources.NameTranslations.headerText, 85, this.height + 22, 0, -2560, -10275328);
      TextRenderer.drawTextAt(TextRenderer.dialogFont, var1, Resources.NameTranslations.playerLabel + this.playerName, 85, this.height + 37, 0, -2560, -10275328);
      this.beginList(var1, this.list);
      // originY is read after beginList so the guide pointer follows the list's scroll offset.
      int var8 = var1.originY;

      for(int var9 = 0; var9 < this.menuEvent.labels.length; ++var9) {
         IconRenderer.drawIcon(var1, 376, 0, 22, this.list.itemSize * var9 + 7, 24);
         // The pressed row gets a faint highlight and its label is shifted 1 px down and right.
         if (var9 == this.list.pending) {
            var1.setAlpha(30);
            IconRenderer.drawIcon(var1, 306, 0, 22, var9 * this.list.itemSize, 20);
            var1.resetAlpha();
            TextRenderer.drawTextAt(TextRenderer.labelFont, var1, this.menuEvent.labels[var9], this.width / 2 - 10 + 1, this.list.itemSize / 2 + this.list.itemSize * var9 - 3 + 1, 2, -6488, -10275328);
         } else {
            IconRenderer.drawIcon(var1, 306, 0, 22, var9 * this.list.itemSize, 20);
            TextRenderer.drawTextAt(TextRenderer.labelFont, var1, this.menuEvent.labels[var9], this.width / 2 - 10, this.list.itemSize / 2 + this.list.itemSize * var9 - 3, 2, -6488, -10275328);
         }

         if (var9 == 1 && this.selectedIndex == 1 && Client.getInstance().hasNotice) {
            IconRenderer.drawIcon(var1, 713, 0, this.width / 2 + 50, this.list.itemSize / 2 + this.list.itemSize * var9 - 2, 20);
         }

         // Guide pointer: icon 12 at step (0,1), or icon 10 at step (14,0), only while the panel
         // is still.
         if (this.menuEvent.icons[var9] == 12 && Client.getInstance().itemCount == 0 && Client.getInstance().currentLevel == 1 && !this.isMoving() || this.menuEvent.icons[var9] == 10 && Client.getInstance().itemCount == 14 && Client.getInstance().currentLevel == 0 && !this.isMoving()) {
            Game2.getInstance().pointer.trackPosition(this.width / 2 + 20, this.list.itemSize / 2 + var8 + this.list.itemSize * var9 + 1);
            Game2.getInstance().pointer.active = true;
         }
      }

      this.endList(var1);
      this.list.drawThumb(var1, this);
   }

   @Override
   public final void tick() {
      // Detach happens once the close slide has finished. The pending action then runs exactly
      // once, and -1 marks that none is pending.
      if (this.closed && this.scrollAnim == null) {
         this.detach();
         if (this.pendingAction >= 0) {
            this.runMenuAction(this.pendingAction);
            this.pendingAction = -1;
         }
      }

      this.list.updateLayout();
   }
}
