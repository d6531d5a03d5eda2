/*
 * Lists the records in GameScreen2's `crewList` as scrollable rows, each with a checkbox, title,
 * name, time left and a status icon. The player can send the checked records, send them all,
 * delete, or open one in an `ItemDialog`. The constructor builds the select-all box and three
 * buttons, then `createWidgets` sizes the per-row arrays to `crewList`'s size at that moment.
 * `createItems` turns fully visible rows into click regions from 8000 up plus the list region
 * 1005. Send and delete go through confirm dialogs answered as events 2001 and 2003, and every
 * send goes through `sendIds`.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class MailboxScreen extends MailNameScreen {
  /**
   * The list slider: its `selected` row is the one event 1005 opens, and its `pending` row is
   * drawn shifted by a pixel.
   */
  private Slider cursor;
  /**
   * One per row; `createItems` moves each onto its checkbox, and `tick` makes the checkbox
   * selectable only while its button has a pending press.
   */
  private Slider[] itemButtons;
  /**
   * Checkbox state per `crewList` index, fixed in length when `createWidgets` runs.
   */
  private ToggleButton[] selections;
  /**
   * When false, `createItems` drops the first region built by the superclass and `paint` draws a
   * plain dialog instead of `super.paint`; `replyTo` sets it back to true.
   */
  private boolean showingList = true;
  private ToggleButton selectAllBox;

  public MailboxScreen(final ScreenManager manager) {
    super(manager, new String[]{NameTranslations.MailboxLabel});
    this.parentScreen = manager;
    this.setScreenSize(320, 222);
    this.hasFooter = false;
    // Toggling this box raises event 1000, handled in `handleEvent(int, Object, Callback)`.
    this.selectAllBox = this.createToggle(12, this.getItemHeight() + 10, NameTranslations.SelectAll, 1000);
    this.addWidget(this.selectAllBox, 0);
    final Vector labels = new Vector<>();
    labels.add(this.newLabel(0, 0, NameTranslations.Delete, this, 1004, 7));
    labels.add(this.newLabel(0, 0, NameTranslations.Send, this, 1001, 7));
    labels.add(this.newLabel(0, 0, NameTranslations.SendAll, this, 1002, 7));
    // Buttons go right to left. `i` is incremented before positioning, so the first offset is
    // already 63, the 60-pixel width plus a 3-pixel gap. With width 320 the edge is 310, putting
    // Delete at 247, Send at 184 and Send All at 121.
    int i = 0;
    while (i < labels.size()) {
      ((Button) labels.get(i)).setSize(60, 20);
      Button button = (Button) labels.get(i);
      int buttonX = this.width - 8 - 2;
      i++;
      button.setPosition(buttonX - (((Button) labels.get(i - 1)).width + 3) * i, this.getItemHeight() + 7);
      this.addWidget((Widget) labels.get(i - 1), 0);
    }
    // Must follow the select-all box, because `createWidgets` places the list relative to it.
    this.createWidgets();
    this.selectItem(0);
  }

  /**
   * Checked records whose `isActive` is false are sent; checked active ones are only counted to
   * pick the warning. With none to send, the message is AcceptFriendRequest if any checked record
   * was active and NoSlotWarning otherwise. `confirm` true opens a dialog whose answer, event
   * 2001, calls back with false.
   */
  private void sendSelected(final boolean confirm) {
    final Vector idsToSend = new Vector<>();
    int activePlayers = 0;

    for (int i = 0; i < GameScreen2.getInstance().crewList.size(); ++i) {
      final PlayerRecord record = (PlayerRecord) GameScreen2.getInstance().crewList.elementAt(i);
      if (this.selections[i].checked) {
        if (!record.isActive()) {
          idsToSend.add(record);
        } else {
          ++activePlayers;
        }
      }
    }

    if (idsToSend.size() <= 0) {
      Game.getInstance().session.showMessage(activePlayers > 0 ? NameTranslations.AcceptFriendRequest : NameTranslations.NoSlotWarning, -65536);
    } else if (confirm) {
      Game.getInstance().session.showConfirmDialog(NameTranslations.ConfirmSend, 2001, this);
    } else {
      sendIds(idsToSend);
    }

  }

  /**
   * Packet 88 carries the count, then each record's slot, all as ints; e.g. slots 4 and 9 write 2,
   * 4, 9. Send errors are logged, not thrown.
   */
  public static void sendIds(final Vector idsToSend) {
    try {
      final Packet message = new Packet((byte) 88);
      message.writeInt(idsToSend.size());

      for (int i = 0; i < idsToSend.size(); ++i) {
        message.writeInt(((PlayerRecord) idsToSend.elementAt(i)).slot);
      }

      message.send();
    } catch (final Exception error) {
      Util.logError(error);
    }

  }

  @Override
  public final void handleEvent(final int eventType, final Object source, final Callback data) {
    if (this.items.count == 0) {
      switch (eventType) {
        case 1000:
          int checkedCount = 0;

          int i;
          for (i = 0; i < this.selections.length; ++i) {
            if (this.selections[i].checked) {
              ++checkedCount;
            }
          }

          // If any checkbox is unchecked, all become checked; only when every one is checked are
          // all cleared. E.g. 3 of 5 checked checks all 5, and 5 of 5 clears them. With no rows, 0
          // equals 0 and the box ends unchecked.
          boolean checkAll;
          label42:
          {
            if (checkedCount != this.selections.length) {
              checkAll = true;
              break label42;
            }

            checkAll = false;
          }

          this.selectAllBox.checked = checkAll;

          for (i = 0; i < this.selections.length; ++i) {
            this.selections[i].checked = checkAll;
          }
      }
    }

  }

  @Override
  public final void handleEvent(final ClickRegion region, final int screenX, final int screenY) {
    super.handleEvent(region, screenX, screenY);
    if (this.items.count == 0) {
      if (region.code >= 8000 && region.code < 9000) {
        // `region.code - 8000` is the row index; after flipping it, the select-all box is
        // re-synced to whether every row is now checked.
        this.selections[region.code - 8000].checked ^= true;
        int checkedCount = 0;

        int i;
        for (i = 0; i < this.selections.length; ++i) {
          if (this.selections[i].checked) {
            ++checkedCount;
          }
        }

        if (checkedCount == this.selections.length) {
          this.selectAllBox.checked = true;
        } else {
          this.selectAllBox.checked = false;
        }
      }

      switch (region.code) {
        case 1001:
          this.sendSelected(true);
          return;
        case 1002:
          // Checks every row and the box before the same confirmed send, so all non-active records
          // go out.
          this.selectAllBox.checked = true;

          for (int i = 0; i < this.selections.length; ++i) {
            this.selections[i].checked = true;
          }

          this.sendSelected(true);
          return;
        case 1003:
          this.replyTo(null);
          return;
        case 1004:
          // The confirm dialog comes from `parentScreen`; its answer returns here as event 2003.
          this.parentScreen.showConfirmDialog(NameTranslations.ConfirmDelete, 2003, this);
          return;
        case 1005:
          if (region.anchor.selected >= 0) {
            try {
              final PlayerRecord record = (PlayerRecord) GameScreen2.getInstance().crewList.elementAt(region.anchor.selected);
              // The dialog starts near the right edge and 100 pixels above the click, in
              // coordinates relative to this screen, then is clamped against the screen size minus
              // this screen's offset.
              final ItemDialog dialog = new ItemDialog(this.width - 8 - 100, screenY - 100, 0, this, record);
              // keep the dialog inside the screen, relative to this screen's origin
              if (dialog.x > Game.getInstance().screenWidth - dialog.width - this.x) {
                dialog.x = (short) (Game.getInstance().screenWidth - dialog.width - this.x);
              }

              if (dialog.x < -this.x) {
                dialog.x = (short) -this.x;
              }

              if (dialog.y > Game.getInstance().screenHeight - dialog.height - this.y) {
                dialog.y = (short) (Game.getInstance().screenHeight - dialog.height - this.y);
              }

              int i;
              // Walks backwards so removing a widget does not skip the next one, leaving at most
              // the new `ItemDialog` open.
              for (i = this.widgets.size() - 1; i >= 0; --i) {
                final Widget widget = (Widget) this.widgets.get(i);
                if (widget instanceof ItemDialog) {
                  this.removeWidget(widget);
                }
              }

              this.addWidget(dialog);
              this.focusWidget = dialog;
              // After adding, the position is clamped again against absolute screen bounds, and y
              // is kept at 0 or more.
              if (dialog.x + dialog.width > Game.getInstance().screenWidth) {
                this.focusWidget.x = (short) (Game.getInstance().screenWidth - this.focusWidget.width);
              }

              if (this.focusWidget.y + this.focusWidget.height > Game.getInstance().screenHeight) {
                this.focusWidget.y = (short) (Game.getInstance().screenHeight - this.focusWidget.height);
              }

              if (this.focusWidget.y < 0) {
                this.focusWidget.y = 0;
              }

              // The first open of a record flags it enabled and sends packet 96 with its slot, so
              // later opens send nothing. `enabled` also picks the row icon and makes the record
              // eligible for event 2002.
              if (!record.enabled) {
                record.enabled = true;
                final Packet packet = new Packet((byte) 96);
                packet.writeInt(record.slot);
                packet.send();
              }
            } catch (final Exception error) {
              Util.logError(error);
            }
          }
          break;
        case 2001:
          this.sendSelected(false);
          break;
        case 2002:
          // Sends every record that is enabled and not active, ignoring the checkboxes; with none,
          // the warning is shown instead.
          final Vector idsToSend = new Vector();
          int i = 0;

          while (true) {
            if (i >= GameScreen2.getInstance().crewList.size()) {
              if (idsToSend.size() > 0) {
                sendIds(idsToSend);
                return;
              }

              Game.getInstance().session.showMessage(NameTranslations.NoSlotWarning, -65536);
              break;
            }

            final PlayerRecord record = (PlayerRecord) GameScreen2.getInstance().crewList.elementAt(i);
            if (record.enabled && !record.isActive()) {
              idsToSend.add(record);
            }

            ++i;
          }
          break;
        // After a confirmed delete, a failed send is logged.
        case 2003:
          try {
            Packet.createMovePacket((byte) -50).send();
          } catch (final Exception error) {
            Util.logError(error);
          }
      }
    }

  }

  @Override
  public final Vector createItems() {
    final Vector items = super.createItems();

    try {
      if (!this.showingList) {
        items.removeElementAt(0);
      }

      if (this.items.count == 0) {
        for (int i = 0; i < this.itemButtons.length; ++i) {
          // Row position in screen terms: list origin plus the checkbox offset, minus the list's
          // scroll.
          final int itemX = this.cursor.x + this.selections[i].x;
          final int itemY = this.selections[i].y + this.cursor.y - this.cursor.scrollOffset;
          // only rows whose top-left and bottom-right corners lie inside the list get a click region
          if (Util.rectsOverlap(this.cursor.x, this.cursor.y, this.cursor.x + this.cursor.width, this.cursor.height + this.cursor.y, itemX, itemY)) {
            if (Util.rectsOverlap(this.cursor.x, this.cursor.y, this.cursor.width + this.cursor.x, this.cursor.y + this.cursor.height, this.selections[i].width + itemX, itemY + this.selections[i].height)) {
              this.itemButtons[i].x = (short) itemX;
              this.itemButtons[i].y = (short) itemY;
              items.addElement(this.itemButtons[i].createNodeAt(i + 8000, this));
            }
          }
        }

        // The whole-list region is added after the row checkbox regions.
        items.addElement(this.cursor.createNodeAt(1005, this));
      }
    } catch (final Exception error) {
      Util.logError(error);
    }

    return items;
  }

  @Override
  public final void onClosed() {
    super.onClosed();
  }

  @Override
  public final void paint(final Graphics graphics) {
    try {
      if (this.showingList) {
        super.paint(graphics);
      } else {
        drawDialog(graphics, this.x, this.y, this.width, this.height, NameTranslations.MailboxLabel, (byte) 2, this.hasFooter);
      }

      if (this.items.count == 0) {
        this.drawChild(graphics, this.cursor);

        for (int i = 0; i < this.selections.length; ++i) {
          try {
            final PlayerRecord record = (PlayerRecord) GameScreen2.getInstance().crewList.elementAt(i);
            // Only rows near the slider's visible position are drawn.
            if (this.cursor.isNearPosition(i)) {
              drawPanelStyled(graphics, 22, i * this.cursor.itemSize, this.cursor.width - 22, this.cursor.itemSize - 1, 46, 22, 23, 1, 1);
              if (i == this.cursor.selected) {
                Icons.drawSelectFrame(graphics, 23, i * this.cursor.itemSize + 1, this.cursor.width - 22 - 2, this.cursor.itemSize - 1 - 2);
                TextRenderer.drawTextAt(TextRenderer.titleFont, graphics, record.title, 55, this.cursor.itemSize * i + 7, 0, -1, -10275328);
              } else if (i == this.cursor.pending) {
                // The pending row's title is offset one pixel right and down from the normal
                // position.
                TextRenderer.drawTextAt(TextRenderer.titleFont, graphics, record.title, 56, this.cursor.itemSize * i + 8, 0, -1, -10275328);
              } else {
                TextRenderer.drawTextAt(TextRenderer.titleFont, graphics, record.title, 55, this.cursor.itemSize * i + 7, 0, -1, -10275328);
              }

              if (record.enabled) {
                Icons.drawIcon(graphics, 418, 0, 40, i * this.cursor.itemSize + this.cursor.itemSize / 2 - 1, 3);
              } else {
                Icons.drawIcon(graphics, 83, 0, 40, i * this.cursor.itemSize + this.cursor.itemSize / 2 - 1, 3);
              }

              TextRenderer.drawTextAt(TextRenderer.titleFont, graphics, record.name, 55, this.cursor.itemSize * i + 20, 0, -22360, -10275328);
              // Time left is `rank` minus `currentTime` divided by 1000; e.g. a rank 90 above that
              // value formats 90.
              TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics, NameTranslations.TimeLeft + Util.formatTime((int) (record.rank - Util.currentTime() / 1000L)), this.cursor.width - 6, this.cursor.itemSize * i + 20, 1, -6488, -10275328);
              if (record.isActive()) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, NameTranslations.Expired, this.cursor.width - 8, this.cursor.itemSize * i + 8, 1, -2560, -10275328);
              }

              // Saves the origin, shifts it to the checkbox offset to paint it, and restores it so
              // later rows draw from the list origin.
              final int dx = graphics.translateX;
              final int dy = graphics.translateY;
              setOrigin(graphics, dx + this.selections[i].x, dy + this.selections[i].y);
              this.selections[i].paint(graphics);
              setOrigin(graphics, dx, dy);
            }
          } catch (final Exception error) {
            // A row whose record lookup or drawing throws is skipped, e.g. when `crewList` holds
            // fewer records than there are checkboxes.
            continue;
          }
        }

        this.paintOverlay(graphics);
        TextRenderer.drawTextTop(TextRenderer.bannerFont, graphics, NameTranslations.CountLabel + GameScreen2.getInstance().crewList.size() + " " + NameTranslations.CountUnit, 12, this.height - 14, 0, -1);
        this.cursor.drawThumb(graphics, this);
      }
    } catch (final Exception error) {
      Util.logError(error);
    }

  }

  @Override
  public final void tick() {
    try {
      super.tick();
      if (this.items.count == 0) {
        this.cursor.updateLayout();

        for (int i = 0; i < this.selections.length; ++i) {
          this.selections[i].tick();
          this.itemButtons[i].updateLayout();
          if (this.itemButtons[i].pending != -1) {
            this.selections[i].selectable = true;
          } else {
            this.selections[i].selectable = false;
          }
        }
      } else if (this.items.count == this.getItemCount()) {
        this.refreshBoard();
      }
    } catch (final Exception error) {
      Util.logError(error);
    }

    // Sits outside the try, so the reset runs even if the tick above threw.
    if (GameScreen2.getInstance().phase == 5 && GameScreen2.getInstance().subPhase == 7) {
      this.resetState();
    }

  }

  @Override
  public final void setCells(final Item[] cells) {
    for (int i = 0; i < cells.length; ++i) {
      // Only non-null items that are not locked are offered as choices.
      if (cells[i] != null && !cells[i].locked) {
        this.cellList.add(cells[i]);
      }
    }

  }

  /**
   * Switches to the last tab for writing. The record's name fills the name field, and the title
   * gains a "Re: " prefix unless it already contains one; e.g. "Hello" becomes "Re: Hello", while
   * "Re: Hello" leaves the second field as it was.
   */
  public final void replyTo(final PlayerRecord record) {
    this.showingList = true;
    this.selectItem(this.getItemCount() - 1);
    if (record != null) {
      this.nameField.setText(record.name);
      if (!record.title.contains("Re: ")) {
        this.secondField.setText("Re: " + record.title);
      }
    }

  }

  public final void showMessage(final String text) {
    this.replyTo(null);
    this.nameField.setText(text);
  }

  public final void createWidgets() {
    // The list sits 20 pixels below the select-all box, 150 tall with 30-pixel rows, one per
    // record at this moment.
    this.cursor = new Slider((byte) 1, this.selectAllBox.x, this.selectAllBox.y + 20, this.width - 8 - this.selectAllBox.x - 5, 150, 30, GameScreen2.getInstance().crewList.size());
    this.selections = new ToggleButton[GameScreen2.getInstance().crewList.size()];
    this.itemButtons = new Slider[GameScreen2.getInstance().crewList.size()];

    for (int i = 0; i < GameScreen2.getInstance().crewList.size(); ++i) {
      // Checkbox y is `30 * i + 7` inside the list, e.g. row 2 at 67.
      this.selections[i] = new ToggleButton(0, this.cursor.itemSize * i + 7, "", this, 0);
      this.itemButtons[i] = new ListItemView((byte) 1, 0, 0, this.selections[i].width, this.selections[i].height, this.selections[i].height, 1, this.cursor);
    }

  }
}
