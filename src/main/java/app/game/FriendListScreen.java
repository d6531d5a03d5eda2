/*
 * Shows a three-tab roster dialog: tab 0 lists friend entries of type SortKey, tab 1 enemy entries
 * of type RosterEntry, and tab 2 the current unit followed by the client's player list.
 * refreshSlots and updateSlotData copy the client's entries into friends and enemies, optionally
 * filter and then sort them, and rebuild the scrolling panel, per-row checkboxes and per-row click
 * frames for their tab. selectList then points currentList at the vector of the selected tab, and
 * rowName, paint and the menus read the rows from there. Clicks arrive as region codes: 1001 for
 * the tab bar, 1003 for the panel, 1004 and 1005 for the buttons, and 8000 and up for row
 * checkboxes. Context-menu choices come back as event ids 2000, 2001 and 2005, actions reach the
 * server as packets carrying a row name, and the handlers, createItems and paint do their list
 * work only while items.count is zero.
 */
package app.game;

import java.util.Collections;
import java.util.Vector;

/**
 * Every list-related member is indexed by the tab index from choiceList.getCurrentIndex(): 0 for
 * friends, 1 for enemies, 2 for players. The checkbox and frame arrays only have slots 0 and 1.
 */
public final class FriendListScreen extends MenuScreen4 {

  /**
   * Friend entries copied from the client's friendEntries by refreshSlots, limited to pinned ones
   * when friendToggle is checked, and sorted with SortKey.ORDER.
   */
  public Vector friends = new Vector();
  /**
   * Enemy entries copied from the client's enemyEntries by updateSlotData, limited to favorite
   * ones when enemyToggle is checked, and sorted with RosterEntry.COMPARATOR.
   */
  public Vector enemies = new Vector();
  /**
   * Filled once in the constructor with the current unit at index 0, followed by the client's
   * playerList. Event 100 does not rebuild it.
   */
  public Vector players = new Vector();
  /**
   * Static, so the chosen tab carries over to later instances of this screen. The tab-bar click
   * writes it and selectItem restores the choice list to it.
   */
  private static int lastSelected2;
  private ChoiceList choiceList;
  private ToggleButton friendToggle;
  private ToggleButton enemyToggle;
  /**
   * One checkbox per row, indexed [tab][row] for tabs 0 and 1. actOnCheckedRows reads their
   * checked flags, and region codes 8000 and up flip them.
   */
  private ToggleButton[][] friendRows;
  /**
   * Click frames paired one to one with friendRows. createItems moves each one to its row's
   * on-screen position and turns it into a region with code 8000 plus the row index.
   */
  private Slider[][] friendFrames;
  /**
   * One scrolling panel per tab. Slot 2 is built once in the constructor, while slots 0 and 1 are
   * replaced every time their list is rebuilt.
   */
  private Slider[] friendPanels;
  private String[] choiceTitles = Strings.TAB_TITLES;
  /**
   * Alias of friends, enemies or players, set by selectList. It stays null until the first
   * selectList call, so paint and the friend and enemy branches of rowName depend on selectItem
   * having run.
   */
  private Vector currentList;
  /**
   * When false, createItems drops the first superclass item and paint draws its own dialog instead
   * of calling super.paint.
   */
  private boolean useStandardFrame = true;

  /**
   * Row pitch in pixels for the friend and enemy panels, set to 21 on each rebuild. Six rows fill
   * the 126-pixel panel height.
   */
  private int rowHeight;

  /**
   * Builds the controls in a required order. Both toggles must exist and hold their stored state
   * before refreshSlots and updateSlotData read and save them. The panel, row and frame arrays
   * must also be allocated before those two methods fill slots 0 and 1.
   */
  public FriendListScreen(ScreenManager parent, int popupId) {
    super(parent, 4, new String[] {Strings.TITLE});
    parentScreen = parent;
    hasFooter = false;

    // With a width of 300, the choice list below is 300 - 8 - 12 = 280 pixels wide.
    setSize(300, 220);
    this.choiceList = new ChoiceList(
        new ListData(1001, this.choiceTitles),
        10,
        6 + getItemHeight(),
        (this.width - 8) - 12,
        23,
        33,
        this);
    this.choiceList.columnWidth = getBottomY() - 12;
    
    // The 100 passed here matches the event id that handleEvent answers by rebuilding both lists.
    this.friendToggle = this.createToggle(
        34,
        getItemHeight() + getBottomY() - 20,
        Strings.SHOW_ONLY,
        100);
    // Code 1004 matches the click case that runs actOnCheckedRows. The button is added under
    // choice-list indices 0 and 1, the friend and enemy tabs.
    Button checkedActionBtn =
        this.newLabel(
            this.width - 68, getItemHeight() + getBottomY() - 23, Strings.CHECKED_ACTION, this,
        1004,
        7);
    checkedActionBtn.setSize(60, 20);
    this.choiceList.addItemAt(checkedActionBtn, 0);
    this.choiceList.addItemAt(checkedActionBtn, 1);

    // Code 1005 matches the click case that runs actOnPendingRows. This button is added only under
    // index 0, the friend tab.
    Button pendingActionBtn =
        this.newLabel(
            this.width - 132, getItemHeight() + getBottomY() - 23, Strings.PENDING_ACTION, this,
        1005,
        7);
    pendingActionBtn.setSize(60, 20);
    this.choiceList.addItemAt(pendingActionBtn, 0);

    // Restores the per-user show-only setting stored under "friend" plus the user id. refreshSlots
    // writes it back on every rebuild.
    this.friendToggle.checked = Storage.getBoolean("friend" + Unit.current().userId);
    this.choiceList.addItemAt(this.friendToggle, 0);
    this.enemyToggle =
        this.createToggle(
            9,
            getItemHeight() + getBottomY() - 20,
            Strings.SHOW_ONLY,
            100);
    // Restores the enemy show-only setting from the "enermy" key. updateSlotData saves it under
    // the same key.
    this.enemyToggle.checked = Storage.getBoolean("enermy" + Unit.current().userId);

    this.choiceList.addItemAt(this.enemyToggle, 1);
    this.choiceList.addItemAt(
        this.newLabel(
            9,
            getItemHeight() + getBottomY() - 22,
            "",
            this,
            1002,
            65),
        0);

    // Two row and frame slots serve the friend and enemy tabs, and three panels cover the player
    // tab as well.
    this.friendRows = new ToggleButton[2][];
    this.friendFrames = new Slider[2][];
    this.friendPanels = new Slider[3];
    this.refreshSlots();
    this.updateSlotData();
    // The current unit goes first, so row 0 of the player tab is the viewer. The context menu and
    // paint both treat that row differently.
    this.players.clear();
    this.players.add(Unit.current());
    this.players.addAll(Client.getInstance().playerList);
    // Player rows are 42 pixels apart in a 126-pixel-high panel, so three show at once. paint
    // draws each one as a 40-pixel box.
    this.friendPanels[2] =
        new Slider((byte) 1, 8, 6 + getItemHeight() + 24 , this.width - 8 - 8, 126, 42,
            this.players.size());
    this.choiceList.collectItems(this.rowItems[0]);

    // Runs the overridden selectItem. Now that choiceList exists, it restores lastSelected2 and
    // sets currentList.
    this.selectItem(0);
  }

  /**
   * Sends the current tab's action for one row, carrying the name from rowName: packet id 76 on
   * the friend tab, -18 on the enemy tab, and nothing on the player tab. Any exception is logged
   * and the row is skipped.
   */
  private void applyOption(int slotIndex) {
    try {
      switch (this.choiceList.getCurrentIndex()) {
        case 0:
          {
            Packet checkedAction = new Packet((byte)76);
            checkedAction.writeString(this.rowName(slotIndex));
            checkedAction.send();
          }
          break;
        case 1:
          {
            Packet packet = new Packet((byte)-18);
            packet.writeString(this.rowName(slotIndex));
            packet.send();
          }
          break;
        case 2:
          break;
      }
    } catch (Exception e) {
      Util.logException(e);
    }
  }

  /**
   * Rebuilds the friend tab: copies and filters the entries, saves the toggle, sorts, then
   * replaces panel 0 and builds a fresh checkbox and frame per client entry. Because the old
   * ToggleButtons are dropped, any checked state is lost.
   */
  private void refreshSlots() {
    this.friends.clear();
    if (this.friendToggle.checked) {
      for (int i = 0; i < Client.getInstance().friendEntries.size(); i++) {
        SortKey key = (SortKey) Client.getInstance().friendEntries.elementAt(i);
        if (key.pinned) {
          this.friends.add(key);
        }
      }
    } else {
      this.friends.addAll(Client.getInstance().friendEntries);
    }
    Storage.save("friend" + Unit.current().userId, this.friendToggle.checked);
    // Row indices used by paint, rowName and the context menu refer to this sorted order.
    Collections.sort(this.friends, SortKey.ORDER);
    this.rowHeight = 21;
    // Visible height is 21 * 6 = 126 pixels with 21-pixel items, so six friends show before
    // scrolling starts.
    this.friendPanels[0] =
        new Slider((byte) 1, 
            8,
            6 + getItemHeight() + 24,
            this.width - 8 - 8,
            this.rowHeight * 6,
            this.rowHeight,
            this.friends.size());

    this.friendRows[0] = new ToggleButton[Client.getInstance().friendEntries.size()];
    this.friendFrames[0] = new Slider[Client.getInstance().friendEntries.size()];

    for (int i = 0; i < Client.getInstance().friendEntries.size(); i++) {
      // Checkbox y is relative to the panel content, itemSize * i + 2, so row 3 sits at 21 * 3 + 2
      // = 65. createItems and paint add the panel origin and the scroll offset.
      this.friendRows[0][i] =
          new ToggleButton(
              2, this.friendPanels[0].itemSize * i + 2, "", this, 0);

      // The frame copies the checkbox's width and height, so the click region made from it covers
      // that checkbox.
      this.friendFrames[0][i] =
          new ListItemView((byte) 1, 
              0,
              0, 
              this.friendRows[0][i].width,
              this.friendRows[0][i].height,
              this.friendRows[0][i].height,
              1,
              this.friendPanels[0]);
    }
  }

  /**
   * Performs the same rebuild as refreshSlots for the enemy tab. It keeps only favorite entries
   * when enemyToggle is checked and fills panel 1.
   */
  private void updateSlotData() {
    this.enemies.clear();
    if (this.enemyToggle.checked) {
      for (int i = 0; i < Client.getInstance().enemyEntries.size(); i++) {
        RosterEntry entry = (RosterEntry) Client.getInstance().enemyEntries.elementAt(i);
        if (entry.favorite) {
          this.enemies.add(entry);
        }
      }
    } else {
      this.enemies.addAll(Client.getInstance().enemyEntries);
    }
    // Saved under the same "enermy" key that the constructor reads back.
    Storage.save("enermy" + Unit.current().userId, this.enemyToggle.checked);
    Collections.sort(this.enemies, RosterEntry.COMPARATOR);
    this.rowHeight = 21;
    this.friendPanels[1] =
        new Slider((byte) 1, 
            8,
            6 + getItemHeight() + 24 ,
            this.width - 8 - 8,
            this.rowHeight * 6,
            this.rowHeight,
            this.enemies.size());
    this.friendRows[1] = new ToggleButton[Client.getInstance().enemyEntries.size()];
    this.friendFrames[1] = new Slider[Client.getInstance().enemyEntries.size()];

    for (int i = 0; i < Client.getInstance().enemyEntries.size(); i++) {
      this.friendRows[1][i] =
          new ToggleButton(
              2, this.friendPanels[1].itemSize * i + 2, "", this, 0);

      this.friendFrames[1][i] =
          new ListItemView((byte) 1, 
              0,
              0, 
              this.friendRows[1][i].width,
              this.friendRows[1][i].height,
              this.friendRows[1][i].height,
              1,
              this.friendPanels[1]);
    }
  }

  /**
   * Returns the display name of a row on the current tab: the SortKey label, the RosterEntry name,
   * or the name of the Unit taken straight from players. An out-of-range index, a failed cast or
   * any other exception is logged and yields an empty string. A tab index above 2 also yields an
   * empty string.
   */
  private String rowName(int index) {
    try {
      if (this.choiceList.getCurrentIndex() == 0) {
        return ((SortKey) this.currentList.elementAt(index)).label;
      } else if (this.choiceList.getCurrentIndex() == 1) {
        return ((RosterEntry) this.currentList.elementAt(index)).name;
      } else if (this.choiceList.getCurrentIndex() == 2) {
        return ((Unit) this.players.elementAt(index)).name;
      } else {
        return "";
      }
    } catch (Exception exception) {
      Util.logException(exception);
      return "";
    }
  }

  /**
   * Applies the tab's action to each row whose checkbox is checked, and posts the NO_ROWS message
   * when none is.
   */
  private void actOnCheckedRows() {
    int applied = 0;
    for (int i = 0; i < this.friendRows[this.choiceList.getCurrentIndex()].length; i++) {
      if (this.friendRows[this.choiceList.getCurrentIndex()][i].checked) {
        this.applyOption(i);
        applied++;
      }
    }
    if (applied == 0) {
      Game.getInstance().session.addMessage(Strings.NO_ROWS, 0xFFFF0000);
    }
  }

  /**
   * Walks friends and applies the current tab's action to each entry with priority 2. That is the
   * same priority that gets the accept option in the context menu and LEVEL_SUFFIX in paint. The
   * count is formatted into PENDING_COUNT and posted even when it is zero.
   */
  private void actOnPendingRows() {
    int added = 0;
    for (int i = 0; i < this.friends.size(); i++) {
      if (((SortKey) this.friends.get(i)).priority == 2) {
        this.applyOption(i);
        added++;
      }
    }
    Game.getInstance()
        .session
        .addMessage(Util.format(Strings.PENDING_COUNT, String.valueOf(added)), 0xFFFFFFFF);
  }

  /**
   * The null check lets this run from selectItem before the constructor has created choiceList. An
   * index outside 0 to 2 leaves currentList unchanged.
   */
  private void selectList() {
    if (this.choiceList != null) {
      switch (this.choiceList.getCurrentIndex()) {
        case 0:
          this.currentList = this.friends;
          break;
        case 1:
          this.currentList = this.enemies;
          break;
        case 2:
          this.currentList = this.players;
          break;
      }
    }
  }

  /**
   * Handles toggle and menu events. Nothing beyond the superclass handling and handleCommand runs
   * unless items.count is zero.
   */
  @Override
  public final void handleEvent(int eventId, Object eventData, Callback source) {
    super.handleEvent(eventId, eventData, source);
    if (this.items.count == 0) {
      this.handleCommand(eventId, eventData);
      switch (eventId) {
        // Event 100 rebuilds both lists so each follows its toggle's current state. This also
        // replaces both panels and every row checkbox.
        case 100:
          this.refreshSlots();
          this.updateSlotData();
          break;
        case 2000:
          // Accepts the pending friend request of the row.
          Client.acceptFriend(this.rowName(((ListData) eventData).type));
          break;
        // Runs the same per-row action as applyOption for the row number carried in the type field
        // of the chosen menu option's ListData.
        case 2001:
          {
            ListData listData = (ListData) eventData;
            try {
              switch (this.choiceList.getCurrentIndex()) {
                case 0:
                  {
                    Packet action = new Packet((byte)76);
                    action.writeString(this.rowName(listData.type));
                    action.send();
                  }
                  break;
                case 1:
                  {
                    Packet action = new Packet((byte)-18);
                    action.writeString(this.rowName(listData.type));
                    action.send();
                  }
                  break;
                case 2:
                  break;
              }
            } catch (Exception exception) {
              Util.logException(exception);
            }
            break;
          }
        // Passes the row's name to Client.sendChatMessage2, and logs any failure.
        case 2005:
          {
            ListData listData = (ListData) eventData;
            try {
              Client.getInstance();
              Client.sendChatMessage2(this.rowName(listData.type));
            } catch (Exception exception) {
              Util.logException(exception);
            }
            break;
          }
        case 2008:
          {
            ListData listData = (ListData) eventData;
            Client.getInstance();
            this.rowName(listData.type);
          }
          break;
      }
    }
  }

  /**
   * Region codes come from createItems and the constructor. The checkbox toggle runs whatever
   * items.count is; every other code needs it to be zero.
   */
  @Override
  public final void handleEvent(ClickRegion region, int x, int y) {
    super.handleEvent(region, x, y);
    int buttonIndex = region.code;
    // codes 8000 and up toggle the checkbox of the row (code - 8000)
    if (buttonIndex >= 8000 && buttonIndex < 9000) {
      // Code 8003, for example, gives slotIndex 3, the fourth checkbox of the current tab.
      int slotIndex = buttonIndex - 8000;
      this.friendRows[this.choiceList.getCurrentIndex()][slotIndex].checked = !this.friendRows[this.choiceList.getCurrentIndex()][slotIndex]
          .checked;
    } else if (this.items.count == 0) {
      switch (buttonIndex) {
        case 1001:
          {
            // anchor.selected is the choice-list entry that was hit, and it is negative when none
            // was. The new tab is stored statically so later instances open on it.
            int index = region.anchor.selected;
            if (index >= 0) {
              lastSelected2 = index;
              this.choiceList.setSelected(lastSelected2);
              this.selectList();
            }
          }
          break;
        case 1003:
          {
            // Builds the row's context menu from event ids 2000, 2001 and 2005, with labels chosen
            // by tab and row state. The menu is then shown at the click point along with the row
            // index.
            int selection = region.anchor.selected;
            if (selection >= 0) {
              Vector menuItems = new Vector();
              RosterEntry slot = null;
              Unit unit = null;
              String title = "";
              // Friends with priority 2 get both 2000 and 2001. Lower priorities get only 2001
              // under another label, and priorities above 2 get neither.
              if (this.choiceList.getCurrentIndex() == 0) {
                SortKey key = (SortKey) this.friends.elementAt(selection);
                if (key.priority == 2) {
                  menuItems.addElement(new ItemGroup2(2000, Strings.MENU_OPT_A));
                  menuItems.addElement(new ItemGroup2(2001, Strings.MENU_OPT_B));
                }
                if (key.priority < 2) {
                  menuItems.addElement(new ItemGroup2(2001, Strings.MENU_OPT_C));
                }
                // Option 2005 appears with label F when the inventory is missing or empty, and
                // with label E when it is enabled and lacks this name. Otherwise it does not
                // appear.
                if (Client.getInstance().inventory == null || Client.getInstance().inventory.isEmpty()) {
                  menuItems.addElement(
                      new ItemGroup2(2005, Strings.MENU_OPT_F));
                } else if (Client.getInstance().inventory.isEnabled()
                    && !Client.getInstance().inventory.contains(key.label)) {
                  menuItems.addElement(
                      new ItemGroup2(2005, Strings.MENU_OPT_E));
                }
                title = key.label;
                // Scene.addOptions receives the menu and the title, and its return value becomes
                // the title shown.
                title = Scene.addOptions(menuItems, title);
              } else if (this.choiceList.getCurrentIndex() != 1) {
                if (this.choiceList.getCurrentIndex() == 2) {
                  unit = (Unit) this.currentList.elementAt(selection);
                  // The viewer's own unit gets no options and keeps an empty title, yet showMenu
                  // is still called for it.
                  if (!unit.equals(Unit.current())) {
                    if (Client.getInstance().inventory == null
                        || Client.getInstance().inventory.isEmpty()) {
                      menuItems.addElement(
                          new ItemGroup2(2005, Strings.MENU_OPT_G));
                    } else if (Client.getInstance().inventory.isEnabled()
                        && !Client.getInstance().inventory.contains(unit.name)) {
                      menuItems.addElement(
                          new ItemGroup2(2005, Strings.MENU_OPT_E));
                    }
                    title = unit.name;
                    title = Scene.addOptions(menuItems, title);
                  }
                }
              } else {
                // Enemy rows always get 2001 with label D, then follow the same 2005 rule as
                // friends.
                slot = (RosterEntry) this.currentList.elementAt(selection);
                menuItems.addElement(new ItemGroup2(2001, Strings.MENU_OPT_D));
                if (Client.getInstance().inventory == null
                    || Client.getInstance().inventory.isEmpty()) {
                  menuItems.addElement(
                      new ItemGroup2(2005, Strings.MENU_OPT_G));
                } else if (Client.getInstance().inventory.isEnabled()
                    && !Client.getInstance().inventory.contains(slot.name)) {
                  menuItems.addElement(
                      new ItemGroup2(2005, Strings.MENU_OPT_E));
                }
                title = slot.name;
                title = Scene.addOptions(menuItems, title);
              }
              this.showMenu(menuItems, title, selection, x, y);
              break;
            }
            break;
          }
        case 1004:
          this.actOnCheckedRows();
          break;
        case 1005:
          this.actOnPendingRows();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Builds this frame's click regions: the superclass items first. While items.count is zero it
   * adds one region per fully visible checkbox on tabs 0 and 1, then the tab bar's hit area, then
   * the panel region.
   */
  @Override
  public final Vector createItems() {
    Vector items = super.createItems();
    if (!this.useStandardFrame) {
      items.removeElementAt(0);
    }
    if (this.items.count == 0) {
      int index = this.choiceList.getCurrentIndex();
      if (index < 2) {
        for (int i = 0; i < this.friendFrames[this.choiceList.getCurrentIndex()].length; i++) {
          // Converts the row's panel-relative position to screen space by adding the panel origin
          // and subtracting the scroll offset.
          int absX = this.friendPanels[this.choiceList.getCurrentIndex()].x
              + this.friendRows[this.choiceList.getCurrentIndex()][i].x;
          int absY = this.friendPanels[this.choiceList.getCurrentIndex()].y
              + this.friendRows[this.choiceList.getCurrentIndex()][i].y
              - this.friendPanels[this.choiceList.getCurrentIndex()].scrollOffset;
          // only rows lying fully inside the visible panel get a click area
          if (Util.isInside(
              this.friendPanels[this.choiceList.getCurrentIndex()].x,
              this.friendPanels[this.choiceList.getCurrentIndex()].y,
              this.friendPanels[this.choiceList.getCurrentIndex()].x
                  + this.friendPanels[this.choiceList.getCurrentIndex()].width,
              this.friendPanels[this.choiceList.getCurrentIndex()].y
                  + this.friendPanels[this.choiceList.getCurrentIndex()].height,
              absX,
              absY)
              && Util.isInside(
                  this.friendPanels[this.choiceList.getCurrentIndex()].x,
                  this.friendPanels[this.choiceList.getCurrentIndex()].y,
                  this.friendPanels[this.choiceList.getCurrentIndex()].x
                      + this.friendPanels[this.choiceList.getCurrentIndex()].width,
                  this.friendPanels[this.choiceList.getCurrentIndex()].y
                      + this.friendPanels[this.choiceList.getCurrentIndex()].height,
                  absX + this.friendFrames[this.choiceList.getCurrentIndex()][i].width,
                  absY + this.friendFrames[this.choiceList.getCurrentIndex()][i].height)) {
            // Frames are repositioned on every call so their regions follow scrolling. Example:
            // row 7 starts 149 pixels into the content, below the 126-pixel panel. With scroll
            // offset s its top sits at 149 - s, so it gets a region only once s exceeds about 23
            // plus the frame height.
            this.friendFrames[this.choiceList.getCurrentIndex()][i].x = (short) absX;
            this.friendFrames[this.choiceList.getCurrentIndex()][i].y = (short) absY;
            // Code i + 8000 is what the click handler maps back to checkbox i.
            items.addElement(
                this.friendFrames[this.choiceList.getCurrentIndex()][i].createNodeAt(i + 8000, this));
          }
        }
      }
      items.addElement(this.choiceList.getHitArea());
      // Code 1003 is the panel click that opens the row context menu.
      items.addElement(
          this.friendPanels[this.choiceList.getCurrentIndex()].createNodeAt(1003, this));
    }
    return items;
  }

  @Override
  public final void onClosed() {
    super.onClosed();
  }

  /**
   * Draws the frame first. While items.count is zero it then draws the tab bar, the current tab's
   * rows near the visible area, and a footer with a count.
   */
  @Override
  public final void paint(Graphics g) {
    if (this.useStandardFrame) {
      super.paint(g);
    } else {
      this.drawDialog(
          g,
          this.x,
          this.y,
          this.width,
          this.height,
          Strings.TITLE,
          (byte) 2,
          this.hasFooter);
    }
    if (this.items.count == 0) {
      try {
        this.choiceList.paint(g);
        // Row coordinates below are relative to this origin at the top of the panel content, so
        // row r starts at itemSize * r.
        setOrigin(g, this.x + 4, this.y + this.getItemHeight() + 22);

        this.drawChild(g, this.friendPanels[this.choiceList.getCurrentIndex()]);
        for (int row = 0;
            row < this.friendPanels[this.choiceList.getCurrentIndex()].itemCount;
            row++) {
          // Only rows the panel reports as near its visible position are drawn.
          if (this.friendPanels[this
              .choiceList
              .getCurrentIndex()]
              .isNearPosition(row)) {
            // The player tab draws its own highlight inside each row box, so the generic highlight
            // is skipped there.
            if (row == this.friendPanels[this.choiceList.getCurrentIndex()].selected
                && this.choiceList.getCurrentIndex() != 2) {
              Icons.drawHighlight(
                  g,
                  0,
                  this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row,
                  this.friendPanels[this.choiceList.getCurrentIndex()].width,
                  this.friendPanels[this.choiceList.getCurrentIndex()].itemSize - 1);
            }
            switch (this.choiceList.getCurrentIndex()) {
              case 0:
                {
                  SortKey sortKey = (SortKey) this.currentList.elementAt(row);
                  try {
                    // Icon 302 marks pinned entries, 304 marks priority 1 and 303 covers the rest.
                    // Pinned takes precedence over priority.
                    int icon = 303;
                    if (sortKey.pinned) {
                      icon = 302;
                    } else if (sortKey.priority == 1) {
                      icon = 304;
                    }
                    Icons.drawIcon(
                        g,
                        icon,
                        0,
                        22,
                        this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 6,
                        20);
                    // The pending row's text is drawn one pixel right and one up, at (35, 21r +
                    // 10) instead of (34, 21r + 11).
                    if (row == this.friendPanels[this.choiceList.getCurrentIndex()].pending) {
                      TextRenderer.drawTextWithFont(
                          TextRenderer.titleFont,
                          g,
                          sortKey.label + (sortKey.priority == 2 ? Strings.LEVEL_SUFFIX : ""),
                          35,
                          this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 10,
                          0,
                          0xFFD0D9DE,
                          0xFF000000);
                    } else {
                      TextRenderer.drawTextWithFont(
                          TextRenderer.titleFont,
                          g,
                          sortKey.label + (sortKey.priority == 2 ? Strings.LEVEL_SUFFIX : ""),
                          34,
                          this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 11,
                          0,
                          0xFFD0D9DE,
                          0xFF000000);
                    }
                    // The checkbox paints at the graphics origin, so the origin is moved to the
                    // row's position and restored afterwards. Without the restore every later row
                    // would be offset.
                    int absOrgX = g.originX;
                    int absOrgY = g.originY;
                    setOrigin(
                        g,
                        this.friendRows[this.choiceList.getCurrentIndex()][row].x + absOrgX,
                        this.friendRows[this.choiceList.getCurrentIndex()][row].y + absOrgY);
                    this.friendRows[this.choiceList.getCurrentIndex()][row].paint(g);
                    setOrigin(g, absOrgX, absOrgY);
                  } catch (Exception e) {
                    // A failure in one friend row is logged, and the loop continues with the next
                    // row.
                    Util.logException(e);
                  }
                  break;
                }
              case 1:
                {
                  RosterEntry slot = (RosterEntry) this.currentList.elementAt(row);
                  // Favorite enemies share icon 302 with pinned friends, and the rest use 304.
                  int icon = slot.favorite ? 302 : 304;
                  Icons.drawIcon(
                      g,
                      icon,
                      0,
                      22,
                      this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 6,
                      20);
                  if (row == this.friendPanels[this.choiceList.getCurrentIndex()].pending) {
                    TextRenderer.drawTextWithFont(
                        TextRenderer.titleFont,
                        g,
                        slot.name,
                        35,
                        this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 10,
                        0,
                        0xFFFFFFFF,
                        0xFF000000);
                  } else {
                    TextRenderer.drawTextWithFont(
                        TextRenderer.titleFont,
                        g,
                        slot.name,
                        34,
                        this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 11,
                        0,
                        0xFFFFFFFF,
                        0xFF000000);
                  }
                  int absOrgX = g.originX;
                  int absOrgY = g.originY;
                  setOrigin(
                      g,
                      this.friendRows[this.choiceList.getCurrentIndex()][row].x + absOrgX,
                      this.friendRows[this.choiceList.getCurrentIndex()][row].y + absOrgY);
                  this.friendRows[this.choiceList.getCurrentIndex()][row].paint(g);
                  setOrigin(g, absOrgX, absOrgY);
                  break;
                }
              case 2:
                {
                  Unit unit = (Unit) this.currentList.elementAt(row);
                  boolean selected = row == this.friendPanels[this.choiceList.getCurrentIndex()].selected;
                  // Each player row is a 40-pixel box in a 42-pixel slot, leaving a two-pixel gap.
                  // Row 2, for example, starts at y 84.
                  this.drawPanelStyled(g,
                      0,
                      this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row,
                      this.friendPanels[this.choiceList.getCurrentIndex()].width,
                      40,
                      46,
                      22,
                      23,
                      1,
                      1);
                  if (selected) {
                    Icons.drawHighlight(
                        g,
                        1,
                        this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 1,
                        this.friendPanels[this.choiceList.getCurrentIndex()].width - 2,
                        38);
                  }
                  DrawUtil.drawFrame(
                      g,
                      unit.getDepth(),
                      0,
                      10,
                      this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 5,
                      83);
                  // The selected player row uses a different text color from the others.
                  int textColor = 0xFFFFFFFF;
                  if (row == this.friendPanels[this.choiceList.getCurrentIndex()].selected) {
                    textColor = 0xFFFFF600;
                  }
                  int textX = 46;
                  int textY = this.friendPanels[this.choiceList.getCurrentIndex()].itemSize * row + 10;
                  // The pending row's text shifts one pixel right and down, except when the row is
                  // the viewer's own unit.
                  if (row == this.friendPanels[this.choiceList.getCurrentIndex()].pending
                      && !unit.name.equals(Unit.current().name)) {
                    textY++;
                    textX++;
                  }
                  // Three lines at 10-pixel spacing show the name, the experience level and the
                  // class label from classDefs indexed by tileIndex. For row 2 they sit at y 94,
                  // 104 and 114.
                  TextRenderer.drawTextTop(
                      TextRenderer.titleFont,
                      g,
                      Strings.LABELS[3] + " " + unit.name,
                      textX,
                      textY,
                      0,
                      textColor);
                  TextRenderer.drawTextTop(
                      TextRenderer.titleFont,
                      g,
                      Strings.LABELS[5] + " " + unit.getExpLevel(),
                      textX,
                      textY + 10,
                      0,
                      textColor);
                  TextRenderer.drawTextTop(
                      TextRenderer.titleFont,
                      g,
                      Strings.LABELS[4]
                          + " "
                          + Game.getInstance().classDefs[unit.tileIndex].label,
                      textX,
                      textY + 20,
                      0,
                      textColor);
                  break;
                }
              default:
                break;
            }
          }
        }
      } catch (Exception exception) {
        // a failing row ends the list drawing; the footer below is still drawn
      }
      // The footer is still drawn after a row failure, with the origin reset to just below the
      // title bar for the count text.
      this.drawFooter(g);
      setOrigin(g, this.x + 4, this.y + this.getItemHeight());
      // Friend and enemy tabs show COUNT_LABEL with the filtered list's size and a scroll thumb.
      // The player tab shows PLAYER_COUNT and no thumb.
      switch (this.choiceList.getCurrentIndex()) {
        case 0:
          TextRenderer.drawTextTop(
              TextRenderer.titleFont,
              g,
              Strings.COUNT_LABEL + this.currentList.size(),
              112,
              this.getBottomY() - 13,
              0,
              0xFFFFFFFF);
          this.friendPanels[this.choiceList.getCurrentIndex()].drawThumb(g, this);
          break;

        case 1:
          TextRenderer.drawTextTop(
              TextRenderer.titleFont,
              g,
              Strings.COUNT_LABEL + this.currentList.size(),
              97,
              this.getBottomY() - 13,
              0,
              0xFFFFFFFF);
          this.friendPanels[this.choiceList.getCurrentIndex()].drawThumb(g, this);
          break;
        case 2:
          TextRenderer.drawTextTop(
              TextRenderer.titleFont,
              g,
              Strings.PLAYER_COUNT + this.players.size(),
              10,
              this.getBottomY() - 10,
              0,
              0xFFFFFFFF);
        break;
      }
    }
  }

  /**
   * While items.count is zero, resets the tab bar and updates the current tab's panel layout on
   * each tick.
   */
  @Override
  public final void tick() {
    super.tick();
    if (this.items.count == 0) {
      this.choiceList.resetAll();
      for (int i = 0; i < this.friendPanels.length; i++) {
        this.friendPanels[this.choiceList.getCurrentIndex()].updateLayout();
      }
    }
  }

  /**
   * Restores the static tab selection and currentList after the superclass selection. The null
   * check covers calls made before the constructor has created choiceList.
   */
  @Override
  public final void selectItem(int index) {
    super.selectItem(index);
    if (this.choiceList != null && this.items.count == 0) {
      this.choiceList.setSelected(lastSelected2);
      this.selectList();
    }
  }
}
