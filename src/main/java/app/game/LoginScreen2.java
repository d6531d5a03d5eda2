/*
 * Login screen that lays out name and password fields with buttons, restores saved accounts from
 * the "arr_acc" record, and routes widget events by numeric id through handleEvent. Submitting
 * checks both fields, records the account in savedAccounts, rewrites "arr_acc" and starts a
 * ConnectTask thread. A separate "arr_reset" record is read by the constructor, and again by tick
 * once a delay counts down. It drives an automatic re-login that refills the fields and resubmits
 * every five seconds. The static instance field lets verifyAccount reach the most recently built
 * screen.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class LoginScreen2 extends LevelScreen {

  /**
   * Set true in submit just before submitLogin and passed as the remember flag, so accounts are
   * stored only once a submit reaches the network step.
   */
  private boolean loginPending;
  /**
   * Any event but 1010 sets this to -1, and 1010 flips it between 1 and -1. paint draws the button
   * captions only when it is 2.
   */
  private int state = 0;
  private int centerX;
  private int centerY;
  private int fieldX;
  private int fieldY;
  private int yOffset;
  /**
   * Re-login data from "arr_reset". While non-null, tick refills the fields and resubmits every
   * five seconds.
   */
  private ResetData pendingReset;
  private int resetDelay; // ticks before the reset data is read again
  /**
   * Counts automatic resends. pendingReset is dropped once this passes 10, so the eleventh send is
   * the last.
   */
  private int retryCount;
  /**
   * Time in milliseconds of the last automatic submit. It spaces reset resends by 5 s and plain
   * retries by 15 s.
   */
  private long lastSendTime;
  /**
   * Set true when reset data is read and false on a manual login (event 1001). buildSaveRecord
   * writes it into the packet.
   */
  private boolean resetFlag;
  private static LoginScreen2 instance;
  public TextField nameField;
  public TextField passwordField;
  private Button loginButton;
  private Button siteButton;
  private Button registerButton;
  private Button button1;
  private Button button2;
  private Vector buttons;
  /**
   * Static, so the most recently saved pair outlives this screen and takes priority over the
   * stored list when a new screen fills its fields.
   */
  static String[] lastEntry;
  /**
   * Holds {account, password} pairs. saveAccount and fillFields move the used pair to the end, so
   * lastElement is the most recent one.
   */
  Vector savedAccounts;
  
  LoginScreen2() {
      instance = this;
      centerX = width / 2;
      centerY = height / 2;
      fieldX = centerX - 60;
      fieldY = centerY - 20;
      // Screens 240 px high or less shift the layout up 10 px. fieldY already includes the shift,
      // but the field rows below add yOffset themselves.
      if (Game.getInstance().screenHeight <= 240) {
          yOffset = -10;
      }
      fieldY += yOffset;
                // The name row sits at centerY - 2 + yOffset and the password row 25 px lower. For
                // example, a 480 px height gives centerY 240, name row 238 and password row 263.
                this.nameField = new TextField(this.fieldX, this.centerY - 27 + 25 + this.yOffset, 0x7a, NameTranslations.accountText[1],
                                               this, -11, 0);
                addWidget(this.nameField);
                this.nameField.maxLength = 50;
                this.passwordField = this.newInputField(this.fieldX, this.centerY - 27 + 50 + this.yOffset, 0x7a, NameTranslations.passwordText[1], this, 1);
                this.passwordField.maxLength = 50;
      savedAccounts = new Vector();
      DataReader reader = null;

      try {
          // Layout matches saveAccounts: a short count, then count pairs of encoded strings. A
          // read failure is logged and the pairs read so far are kept.
          reader = Storage.open("arr_acc");
          if (reader != null) {
              short count = reader.input.readShort();

              for(int i = 0; i < count; ++i) {
                  String[] entry = new String[]{Util.decodeString(reader.readString()), Util.decodeString(reader.readString())};
                  savedAccounts.add(entry);
              }
          }
      } catch (Exception e) {
          Util.logException(e);
      } finally {
          if (reader != null) {
              reader.close();
          }
      }

      TextField dropdown;
      // The dropdown label (event 1013) sits right of the name field only when there is a pair to
      // fill from. lastEntry wins over the list's newest pair.
      if (lastEntry != null) {
          dropdown = nameField;
          newLabel(dropdown.x + dropdown.width + 2, dropdown.y+3, "", this, 1013, 12);
          fillFields(lastEntry);
      } else if (savedAccounts.size() > 0) {
          dropdown = nameField;
          newLabel(dropdown.x + dropdown.width + 2, dropdown.y+3, "", this, 1013, 12);
          fillFields((String[])savedAccounts.lastElement());
      }

      // Credentials held by Analytics override the filled values and are then blanked, so they
      // apply only once.
      if (!Util.isBlank(Analytics.getInstance().savedUser) && !Util.isBlank(Analytics.getInstance().savedPassword)) {
          nameField.setText(Analytics.getInstance().savedUser);
          passwordField.setText(Analytics.getInstance().savedPassword);
          Analytics.getInstance().savedUser = "";
          Analytics.getInstance().savedPassword = "";
      }

      loginButton = newLabel(nameField.x + 10, centerY - 25 + 80 + yOffset, NameTranslations.loginText, this, 1001, 7);
      loginButton.setSize(90, loginButton.height);
      // The width is fixed at 90, then the button is recentred under the name field at nameField.x
      // + nameField.width / 2 - 45.
      loginButton.setPosition(nameField.x + nameField.width / 2 - loginButton.width / 2, loginButton.y);

      Button ctrlButton;
      // button1 and button2 both raise event 1004, the server list. tick rewrites button1's text
      // with the current server name.
      button1 = newLabel(this.fieldX, centerY - 25 - 2 + yOffset, "", this, 1004, -10);
      button1.setSize(button1.width + 20, button1.height);
      ctrlButton = button1;
      button2 = newLabel(ctrlButton.x + ctrlButton.width + 2, centerY - 25 + 1 + yOffset, "", this, 1004, 12);
      // Placed 25 px (0x19) below the login button, then sized to 90 and recentred in the same
      // way.
      registerButton = newLabel(nameField.x + 26, loginButton.y + 0x19, NameTranslations.registerText, this, 2002, -29);
      registerButton.setSize(90, registerButton.height);
      registerButton.setPosition(nameField.x + nameField.width / 2 - registerButton.width / 2, registerButton.y);
      // Two labels are anchored to the bottom-right corner, 30 and 60 scaled pixels up, and inset
      // by half of sideInset. They raise 1011 (clear-data confirm) and 1007 (info screen).
      newLabel(width - Util.scale((Analytics.getInstance().sideInset / 2) + (0x28)), height - Util.scale(30), NameTranslations.menuTexts[1], this, 1011, 681);
      newLabel(width - Util.scale((Analytics.getInstance().sideInset / 2) + (0x28)), height - Util.scale(60), NameTranslations.menuTexts[2], this, 1007, 680);
      siteButton = newLabel(loginButton.x, loginButton.y + 50, NameTranslations.altLoginText, this, 9001, -30);
      siteButton.setSize(90, siteButton.height);
      Game.getInstance().onLoginScreenShown();
      this.loadResetData();
  }
  
  static TextField getNameField(LoginScreen2 screen) {
     return screen.nameField;
  }

  /**
   * Drops any live connection before choosing the next screen.
   */
  public static LevelScreen openScreen() {
      if (Connection.getInstance().isConnected()) {
          Connection.getInstance().disconnect();
      }

      return newScreen();
  }

  public static LoginScreen2 getInstance() {
     return instance;
  }

  /**
   * Desktop always gets the menu. On other platforms the login screen appears only when Analytics
   * holds no account.
   */
  public static LevelScreen newScreen() {
      if(com.badlogic.gdx.Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Desktop){
         return Analytics.getInstance().getAccount() == null ? new LoginScreen2() : new MenuScreen6();
      }
      return new MenuScreen6();
  }

  @Override
  public void handleEvent(int eventId, Object eventData, Callback callback) {
      // Because this runs before the switch, event 1010 toggles state only when 1010 events follow
      // each other.
      if (eventId != 1010) {
          state = -1;
      }

      switch(eventId) {
      // A manual login clears resetFlag and unblocks auto-login, then checks the host before
      // submitting.
      case 1001:
          resetFlag = false;
          Game.getInstance().autoLoginBlocked = false;
          verifyAccount();
          submit();
          break;
      case 1002: {
          short[] fil;
          // Limited mode offers only server options 1 and 2 of serverOptionTexts.
          if (!Game.limitedMode) {
              fil = new short[]{1, 2, 3, 4};
          } else {
              fil = new short[]{1, 2};
          }
          String[] labels = new String[fil.length];

          for(int i = 0; i < labels.length; ++i) {
              labels[i] = NameTranslations.serverOptionTexts[fil[i]];
          }

          pushScreen(new LevelSelectScreen(this, new ListData(0, fil, labels), 0));
          break;
      }
      case 2002:
          com.badlogic.gdx.Gdx.net.openURI("https://accounts.example/oauth/request/index.php");
          break;
      case 9001:
          if (Util.hasNetwork()) {
              Analytics.getInstance().requestLogin();
              break;
          }
          postMessage(NameTranslations.noNetworkText, -1);
          break;
      default:
          break;
      case 1004:
          pushScreen(new ServerListScreen(Game.getInstance().currentServer, this, 1005));
          break;
      // The reply from ServerListScreen, opened with 1005 as its reply id, carries the chosen
      // ServerEntry. Any current connection is flagged as reconnecting and dropped first.
      case 1005:
          if (Connection.getInstance().isConnected()) {
              Game.getInstance().reconnecting = true;
              Connection.getInstance().disconnect();
          }

          Game.getInstance().selectServer((ServerEntry)eventData);
          break;
      case 1006:
          pushScreen(new LoginScreen(this));
          break;
      case 1007:
          pushScreen(new InfoScreen(this));
          break;
      case 1008:
          pushScreen(new BonusScreen(this));
          break;
      case 1009:
          try {
              Packet packet = Packet.createMovePacket((byte)-121);
              packet.send();
          } catch (Exception e) {
              Util.logException(e);
          }
          break;
      case 1010:
          if (state > 0) {
              state = -1;
          } else {
              state = 1;
          }
          break;
      case 1011:
            Game.getInstance().session.showConfirm(NameTranslations.clearDataConfirmText, 2001, this);
          break;
      case 1012:
          pushScreen(new OptionsScreen2(this));
          break;
      // Opens a search over savedAccounts using the current name as the query. The dialog replies
      // with 1014, which carries the chosen pair.
      case 1013:
          pushScreen(new SearchListDialog(savedAccounts, this, 1014, nameField.getText()));
          break;
      case 1014:
          fillFields((String[])eventData);
      }

  }

  /**
   * Region codes: 2000 is the full-screen region from createItems, 2001 confirms the clear-data
   * prompt from event 1011, and 2002 confirms the exit prompt from initScreen.
   */
  @Override
  public void handleEvent(ClickRegion region, int px, int py) {
      super.handleEvent(region, px, py);
      switch(region.code) {
      case 2000:
          state = -1;
          break;
      case 2001:
          Storage.clearAll();
          break;
      case 2002:
          Analytics.getInstance();
          Analytics.exitApp();
      }

  }

  @Override
  public void handleSimpleEvent(int eventId, Object eventData) {}

  @Override
  public void initScreen() { this.showConfirmDialog(NameTranslations.exitConfirmText, 2002, this); }

  @Override
  public void update() {
  }

  /**
   * Adds a full-screen region so a tap anywhere not taken by another item resets state to -1.
   */
  @Override
  public Vector createItems() {
      Vector v = super.createItems();
      v.add(new ClickRegion(2000, 0, 0, width, height, null, this));
      return v;
  }

  @Override
  public void clearFinishedAnim() {
  }

  @Override
  public void paint(Graphics g) {
      // The Analytics countdown falls by one each paint. When it reaches zero, onTimeout runs and
      // this frame draws nothing.
      if (Analytics.getInstance().countdown > 0) {
          --Analytics.getInstance().countdown;
          if (Analytics.getInstance().countdown == 0) {
              Game.getInstance().onTimeout();
              return;
          }
      }

      super.paint(g);
      g.translate(x, y);

      Bitmap bmp = (Bitmap) Analytics.images.get(8);

        if (bmp != null) {
            int srcW = bmp.width;
            int srcH = bmp.height;
            int bmpX = nameField.x + nameField.width / 2 - 2;
            int bmpY = yOffset / 2 + (centerY - 40);
            // The image is drawn at a quarter of its source size times uiScale. For example, a
            // 400x200 bitmap at uiScale 2 draws as 200x100.
            g.drawRegion(bmp, 0, 0, srcW, srcH, 0, bmpX, bmpY, Game.getInstance().uiScale * (srcW / 4), Game.getInstance().uiScale * (bmp.height / 4), 33);
        }

      // In limited mode with no account, the two server buttons are enabled. Otherwise a header
      // label is drawn on the fieldY row. The next two labels sit 25 and 50 px lower, matching the
      // field rows.
      if (Game.limitedMode && !Analytics.hasAccount()) {
          button1.setEnabled(true);
          button2.setEnabled(true);
      } else {
          TextRenderer.drawTextWithFont(TextRenderer.labelFont, g, NameTranslations.passwordText[2], nameField.x  - 10, fieldY +TextRenderer.getLineHeight(TextRenderer.labelFont) / 2 - 3, 1, -6488, -10275328);
          
      }
      TextRenderer.drawTextWithFont(TextRenderer.labelFont, g, NameTranslations.accountText[0], nameField.x  - 10, fieldY + TextRenderer.getLineHeight(TextRenderer.labelFont) / 2 - 3 + 25, 1, -6488, -10275328);
      TextRenderer.drawTextWithFont(TextRenderer.labelFont, g, NameTranslations.passwordText[0], nameField.x  - 10, fieldY + 25 + TextRenderer.getLineHeight(TextRenderer.labelFont) / 2 - 3 + 25, 1, -6488, -10275328);
      // The version is drawn near the top-right corner, 8 px in from the edge plus half of
      // sideInset.
      TextRenderer.drawPlainText(g, NameTranslations.versionText + Util.formatNumber(Game.getInstance().version), this.width - 8 - (Analytics.getInstance().sideInset / 2), 8, 1, -1);

      if(this.state == 2) {
         for(int i = 0; i < this.buttons.size(); ++i) {
            Button btn = (Button)this.buttons.elementAt(i);
            if(btn.isFocused()) {
               // A focused button's caption is drawn 1 px further right and down than an unfocused
               // one.
               TextRenderer.drawTextWithFont(TextRenderer.buttonFont, g, NameTranslations.buttonCaptions[i], btn.x - 4, btn.y + 9, 1, -6488, -10275328);
            } else {
               TextRenderer.drawTextWithFont(TextRenderer.buttonFont, g, NameTranslations.buttonCaptions[i], btn.x - 5, btn.y + 8, 1, -6488, -10275328);
            }
         }
      }

      UiManager.getInstance().setTrack(-1);
      // Shown while a download is in progress. SyncTask clears this flag when it finishes.
      if (UiPainter.threadStarted) {
          TextRenderer.drawTextEffect(TextRenderer.buttonFont, g, NameTranslations.downloadingText, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - Util.scale(45), 2, -2560, 2, 1);
      }

   }

  @Override
  public void tick() {
      super.tick();
      // When the countdown set by loadResetData reaches zero, the reset record is read again.
      if (resetDelay > 0) {
         --resetDelay;
         if (resetDelay == 0) {
            loadResetData();
         }
      }
      button1.text = Game.getInstance().currentServer.getName();
      long now = System.currentTimeMillis();
      // A blocked or busy game stops every automatic send below, but not the countdown or the
      // server label above.
      if (Game.getInstance().autoLoginBlocked || Game.getInstance().busy) {
          return;
      }
      // Each resend copies the character name, region and position into Unit and ClientSettings,
      // and sets retryTimer to 1. It then refills the fields, checks the host and submits.
      if (pendingReset != null) {
          if (now - lastSendTime > 5000L) {
              lastSendTime = now;
              Unit unit = Unit.getInstance();
              unit.name = pendingReset.characterName;
              Game.retryTimer = 1;
              ClientSettings.resetRegionId = pendingReset.regionId;
              ClientSettings.resetPosX = pendingReset.x;
              ClientSettings.resetPosY = pendingReset.y;
              nameField.setText(pendingReset.account);
              passwordField.setText(pendingReset.password);
              verifyAccount();
              submit();
              postMessage(NameTranslations.reloginText, -1);
              retryCount++;
              if (retryCount > 10) {
                  pendingReset = null;
              }
          }
      } else if (Game.retryTimer > 0) {
          if (now - lastSendTime > 15000L) {
              lastSendTime = now;
              submit();
          } else if (((now - lastSendTime) / 1000L + 2L) % 5L == 0L) {
              postMessage(Util.formatInt(NameTranslations.retryCountdownText, (int)(16L - (now - lastSendTime) / 1000L)), -1);
          }
      }
  }

  /**
   * Record layout: account, password and character name as encoded strings, then a raw host, a
   * short port, three ints (region, x, y) and a short delay flag, optionally followed by a short
   * and a server name.
   */
  private void loadResetData() {
      DataReader reader = null;

      try {
          if (Game.getInstance().autoLoginBlocked) {
              return;
          }

          reader = Storage.open("arr_reset");
          if (reader == null) {
             return;
          }

          ResetData data = new ResetData(this, null);
          data.account = Util.decodeString(reader.readString());
          data.password = Util.decodeString(reader.readString());
          data.characterName = Util.decodeString(reader.readString());
          data.serverHost = reader.readString();
          data.serverPort = reader.input.readShort();
          data.regionId = reader.input.readInt();
          data.x = reader.input.readInt();
          data.y = reader.input.readInt();
          short delayFlag = reader.input.readShort();
          resetFlag = true;
          // A non-zero flag leaves the record in place and rereads it 20 ticks later through tick.
          if (delayFlag != 0) {
             resetDelay = 20;
             return;
          }

          // The record is deleted before any re-login, so it drives at most one reset sequence.
          Storage.delete("arr_reset.bin");
          pendingReset = data;
          boolean selected = false;

          try {
              // A positive short selects a server named in the record. Reading past the end of a
              // record without one throws and is ignored.
              if (reader.input.readShort() > 0) {
                  ServerEntry entry = new ServerEntry();
                  entry.host = data.serverHost;
                  entry.port = data.serverPort;
                  entry.name = reader.readString();
                  Game.getInstance().selectServer(entry);
                  selected = true;
              }
          } catch (Exception ignored) {
          }

          // The host is matched without regard to case and the port exactly. If nothing matches,
          // the current server is kept.
          if (!selected) {
              // fall back to the known server with the same host and port
              search: {
                  try {
                     for(int i = 0; i < Game.getInstance().serverGroups.length; ++i) {
                        for(int j = 0; j < Game.getInstance().serverGroups[i].items.length; ++j) {
                           ServerEntry entry = Game.getInstance().serverGroups[i].items[j];
                           if (entry.host.toLowerCase().equals(data.serverHost.toLowerCase()) && entry.port == data.serverPort) {
                              Game.getInstance().selectServer(entry);
                              selected = true;
                              break search;
                           }
                        }
                     }
                  } catch (Exception ignored) {
                  }
              }
           }

           return;
       } catch (Exception e) {
           Util.logException(e);
           Storage.delete("arr_reset.bin");
       } finally {
           if (reader != null) {
              reader.close();
           }
       }

  }

  /**
   * A blank name or password raises that field and shows a message. When both are filled but the
   * device is offline, nothing is saved or sent.
   */
  public void submit() {
      Widget target;
      if (nameField.getText().trim().length() == 0) {
          target = nameField;
      } else {
          if (passwordField.getText().trim().length() != 0) {
              if (!Util.isOnline()) {
                  postMessage(NameTranslations.noNetworkText, -1);
                  return;
              }

              loginPending = true;
              this.submitLogin();
              Thread connectThread = new Thread(new ConnectTask(this));
              connectThread.start();
              return;
          }

          target = passwordField;
      }

      raiseWidget(target);
      Game.getInstance().session.showMessage(NameTranslations.emptyFieldText, -1);
  }

  /**
   * Writes a type -127 packet holding name, password, client type, version and resetFlag. On
   * failure it logs and returns what was built, null if the packet could not be created.
   */
  public Packet buildSaveRecord() {
      Packet p = null;

      try {
          p = Packet.createMovePacket((byte)-127);
          p.writeString(nameField.getText());
          p.writeString(passwordField.getText());
          p.writeShort(Game.getInstance().clientType);
          p.writeShort(Game.getInstance().version);
          p.writeBoolean(resetFlag);
      } catch (Exception e) {
          Util.logException(e);
      }

      return p;
  }

  public void submitLogin() {
      // The account is trimmed and lowercased, and the password only trimmed, so saved entries
      // match regardless of name case.
      saveAccount(nameField.getText().trim().toLowerCase(), passwordField.getText().trim(), loginPending);
  }

  /**
   * An existing account is moved to the end with its new password, and a new one is appended. The
   * file is rewritten whenever remember is true, even for blank input.
   */
  public void saveAccount(String account, String password, boolean remember) {
      if (remember) {
          try {
              if (account.length() > 0 && password.length() > 0) {
                  boolean found = false;

                  String[] entry;
                  for(int i = 0; i < savedAccounts.size(); ++i) {
                     entry = (String[])savedAccounts.elementAt(i);
                     if (entry[0].equals(account)) {
                        found = true;
                        savedAccounts.removeElementAt(i);
                        entry[0] = account;
                        entry[1] = password;
                        savedAccounts.addElement(entry);
                        lastEntry = entry;
                        break;
                     }
                  }

                  if (!found) {
                     entry = new String[]{account, password};
                     savedAccounts.addElement(entry);
                     lastEntry = entry;
                  }
               }
           } catch (Exception e) {
              Util.logException(e);
           }

           saveAccounts();
       }
   }

  private void fillFields(String[] entry) {
      if (entry == null) {
          nameField.setText("");
          passwordField.setText("");
      } else {
          // Vector.remove compares arrays by identity, so only a pair held in this list is moved
          // to the end. A lastEntry from an earlier screen is not appended.
          if (savedAccounts.remove(entry)) {
              savedAccounts.add(entry);
          }

          nameField.setText(entry[0]);
          passwordField.setText(entry[1]);
      }

  }

  /**
   * Rewrites "arr_acc" in the layout the constructor reads, from the current list order.
   */
  private void saveAccounts() {
      ByteWriter writer = null;

      try {
          writer = new ByteWriter();
          writer.writeShort(savedAccounts.size());

          for(int i = 0; i < savedAccounts.size(); ++i) {
              String[] ss = (String[])savedAccounts.elementAt(i);
              writer.writeString(Util.encode(ss[0]));
              writer.writeString(Util.encode(ss[1]));
          }

          writer.saveTo("arr_acc");
      } catch (Exception e) {
          Util.logException(e);
      } finally {
          if (writer != null) {
              writer.close();
          }

      }

  }

  public void setAccountName(String name) {
      nameField.setText(name);
      // Blocks the calling thread for one second between setting the name and clearing the
      // password.
      Util.sleep(1000L);
      passwordField.setText("");
  }

  /**
   * Sleeps only while a connection is up, for about one second at most, and returns if still
   * connected. It reads the static instance, so a screen must have been built.
   */
  public static void verifyAccount() {
      try {
          int i;
          for(i = 0; i < 10; ++i) {
              if (Connection.getInstance().isConnected()) {
                 Util.sleep(100L);
              }
          }

          if (Connection.getInstance().isConnected()) {
             return;
          }

          String s = instance.nameField.getText();
          // A name containing "@" leaves the host and port untouched. Only a name without one
          // copies them from the current server.
          if (s != null && s.contains("@")) {
             String[] parts = s.split("@");

              String charId = parts[0];
              // a name prefix matching this hash switches on the hidden mode
              if(charId != null && Util.hashString(charId).equals("112246a1a984f3f6a0d2239be249d085")){
                  Game.getInstance().enableHiddenMode();
              }
          } else {
              Game.getInstance().serverHost = Game.getInstance().currentServer.host;
              Game.getInstance().serverPort = Game.getInstance().currentServer.port;
          }
      } catch (Exception ignored) {
      }
  }

}
