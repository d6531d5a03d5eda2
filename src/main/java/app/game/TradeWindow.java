/*
 * Window for a two-slot exchange: the first grid slot shows the partner item and the second a
 * preview that paint rebuilds from a copy of it, while refreshLists fills two lists with recipes
 * found for the partner item. Clicks send requests 0x0d and 0x0e, built from the partner's
 * container and slot and both lists' selected levels, or send the empty request 0xe8 after a
 * cancel confirmation. The client's lastSeq, compared with the current time, chooses the timing
 * text in paint and the visible label in tick.
 */
package app.game;

import java.util.Vector;

public final class TradeWindow extends ActorBase {

  private Button cancelButton;
  public GridSelector[] buttons3;
  public ScrollList myOfferList;
  public Item offerInventory;
  public boolean waiting;
  public Item[] partners;
  public ScrollList partnerOfferList;
  private String lastName;
  public Emitter emitter;
  private int timeoutSeconds;
  public int countdown;
  private Button acceptButton;
  private int pendingAction;

  public TradeWindow(ScreenManager screen, Item partner) {
    countdown = 0;
    lastName = "";
    timeoutSeconds = 60;
    super.parentScreen = screen;
    phase = 2;
    setSize(240, 180);
    partners = new Item[1];
    partners[0] = partner;
    buttons3 = new GridSelector[2];
    buttons3[0] = new GridSelector((byte) 1, 14, getBottomY() - 5, 30, 30, 30, 1, 1);
    buttons3[1] = new GridSelector((byte) 1, 104, getBottomY() - 5, 30, 30, 30, 1, 1);
    // Accept and cancel labels share one position; tick keeps exactly one of them visible.
    acceptButton = newLabel(width - 70, height - 29, Strings.acceptLabel, this, 300, -8);
    cancelButton = newLabel(width - 70, height - 29, Strings.cancelLabel, this, 301, -8);
    // A one-entry placeholder model with action 1003 fills both lists until refreshLists, called
    // last here, replaces it.
    ListData model = new ListData(1003, new String[] {""});
    myOfferList = newList(44, getBottomY() + 35, 180, model.labels.length, model, this, 0);
    myOfferList.setEnabled(true);
    myOfferList.setSelected(0);
    partnerOfferList = newList(44, getBottomY() + 57, 180, model.labels.length, model, this, 0);
    partnerOfferList.setEnabled(true);
    partnerOfferList.setSelected(0);
    refreshLists();
  }

  /**
   * mode is read before the loop clears every selector, so passing the clicked selector's own
   * value keeps it while the other selector is cleared.
   */
  private void selectExclusive(Slider button, int mode) {
    for (int i = 0; i < buttons3.length; i++)
      buttons3[i].selected = -1;

    button.selected = mode;
  }

  private void submitTrade(boolean flag) {
    try {
      // While waiting, a submit only restarts the 50-tick blink of the waiting text that paint
      // shows and tick counts down; no request is sent.
      if (waiting)
        countdown = 50;
      else
      if (offerInventory == null) {
        Game.getInstance().session.sendChatMessage(Strings.noItemMessage, 0xffff0000);
      } else {
        // Request 0x0e carries the partner item's container and slot and the selected levels of
        // both lists; a missing preview is reported in red instead.
        Packet packet = Packet.createMovePacket((byte) 0x0e);
        packet.writeByte(partners[0].container);
        packet.writeInt(partners[0].slot);
        packet.writeInt(myOfferList.getSelectedLevel());
        packet.writeInt(partnerOfferList.getSelectedLevel());
        packet.send();
      }
    } catch (Exception exception) {
      Util.logException(exception);
    }
  }

  @Override
  public final void handleEvent(int action, Object widget, Callback callback) {
    // Both list models use action 1003; clearing the preview makes the next paint rebuild it from
    // the new selection.
    if (action == 1003)
      offerInventory = null;
  }

  @Override
  public final void handleEvent(ClickRegion cr, int mx, int my) {
    super.handleEvent(cr, mx, my);
    switch (cr.code) {
      default:
        break;

      // Region 1001 is the first grid slot, since createItems numbers the nodes 1001 + i.
      case 1001:
        pendingAction = 1;
        Slider button = cr.anchor;
        selectExclusive(button, button.selected);
        focusWidget = UiPainter.placeInGridCell(cr, this, partners[0]);
        // With no partner item, any waiting state and preview are dropped and a notice is posted.
        if (partners[0] == null) {
          if (waiting) {
            waiting = false;
            offerInventory = null;
          }
          Game.getInstance().session.sendChatMessage(Strings.noItemMessage, -1);
        }
        break;

      case 1002:
        pendingAction = 10;
        Slider button1 = cr.anchor;
        selectExclusive(button1, button1.selected);
        try {
          // Same fields as request 0x0e; failures, including a missing partner item, are silently
          // ignored.
          Packet packet = Packet.createMovePacket((byte) 0x0d);
          packet.writeByte(partners[0].container);
          packet.writeInt(partners[0].slot);
          packet.writeInt(myOfferList.getSelectedLevel());
          packet.writeInt(partnerOfferList.getSelectedLevel());
          packet.send();
        } catch (Exception ignored) {
        }
        break;

      case 2001:
        submitTrade(false);
        break;

      // 2002 is the code given to the cancel confirmation in case 301, so confirming sends the
      // empty request 0xe8.
      case 2002:
        try {
          Packet packet1 = Packet.createMovePacket((byte) 0xe8);
          packet1.send();
        } catch (Exception ignored) {
        }
        break;

      case 300:
        submitTrade(false);
        break;

      case 301:
        Game.getInstance().session.showConfirmDialog(Util.formatMessage(Strings.cancelConfirmFormat,
                "" + timeoutSeconds), 2002, this);
        break;
    }
  }

  @Override
  public final Vector createItems() {
    Vector vector = super.createItems();
    for (int i = 0; i < buttons3.length; i++)
      vector.addElement(buttons3[i].createNode(1001 + i, this));

    // A code-0 region covering the whole window, which handleEvent routes to its default branch.
    vector.addElement(new ClickRegion(0, 0, 0, width, height, panelBackground, this));
    return vector;
  }

  @Override
  public final void paint(Graphics graphics) {
    drawFrame(graphics);
    if (waiting)
      if (countdown > 0 && Game.getInstance().frameCount % 12 > 6 || countdown == 0)
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Strings.waitingText, buttons3[0].x, myOfferList.y, 0, -2560, 0xff000000);
    if (partners[0] != null) {
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Strings.myOfferCaption, buttons3[0].x - 5, myOfferList.y + 9, 0, -10831436, 0xff000000);
      TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Strings.partnerOfferCaption, buttons3[0].x - 5, partnerOfferList.y + 9, 0, -10831436, 0xff000000);
      int i = Util.getTime();
      // A lastSeq later than now shows its end time, multiplied by 1000 as a long, plus a
      // remaining duration while selectedIndex is also in the future; otherwise the fixed timeout
      // is shown.
      if (Client.getInstance().lastSeq > i) {
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Strings.endTimePrefix + Util.formatTime(Client.getInstance().lastSeq * 1000L), myOfferList.x, myOfferList.y + 52, 0, -2560, 0xff000000);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Strings.activeNotice, myOfferList.x, myOfferList.y + 66, 0, -30976, 0xff000000);
        if (Client.getInstance().selectedIndex > i)
          TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Strings.remainingPrefix + Util.formatDuration(Client.getInstance().selectedIndex - i), myOfferList.x, myOfferList.y + 80, 0, -30976, 0xff000000);
      } else {
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Util.formatMessage(Strings.durationFormat, Util.formatSeconds(timeoutSeconds)), myOfferList.x, myOfferList.y + 52, 0, -30976, 0xff000000);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Strings.idleNotice, myOfferList.x, myOfferList.y + 66, 0, -30976, 0xff000000);
      }
      try {
        // Rebuild the preview item whenever the partner item changes.
        if (offerInventory == null || !lastName.equals(partners[0].properties)) {
          // lastName holds the partner properties that the preview was last built from.
          lastName = partners[0].properties;
          offerInventory = partners[0].copy();
          // s is the selected myOfferList label in lower case; stacks whose info name matches it,
          // ignoring case, are left out of the preview.
          String s = myOfferList.labels[myOfferList.model.count].toLowerCase();
          Vector vector = new Vector();
          ItemStack stacks[] = offerInventory.getStacks();
          for (int j = 0; j < stacks.length; j++)
            if (!stacks[j].getItemInfo().name.toLowerCase().equals(s))
              vector.add(stacks[j]);

          // Each effect named like the item, ignoring case, adds a stack built from its id
          // followed by ",0,0".
          for (int k = 0; k < Game.getInstance().effects.length; k++)
            if (Game.getInstance().effects[k].name.toLowerCase().equals(offerInventory.getInfo().name.toLowerCase()))
              vector.add(new ItemStack((int) Game.getInstance().effects[k].id + ",0,0"));

          // The first item info named s sets the preview's level from its weight.
          for (int l = 0; l < Game.getInstance().itemInfos.length; l++)
            if (Game.getInstance().itemInfos[l].name.toLowerCase().equals(s)) {
              offerInventory.level = Game.getInstance().itemInfos[l].weight;
              break;
            }

          offerInventory.properties = Item.combine(vector);
        }
      } catch (Exception exception) {
        Util.logException(exception);
      }
    } else if (!waiting)
      offerInventory = null;
    // The icon frame cycles through 65, 64 and 63, advancing every 3 frames: frameCount 0 to 2
    // gives 65, and 3 to 5 gives 64.
    Icons.drawIcon(graphics, 95, 0, 65 - Game.getInstance().frameCount / 3 % 3, getBottomY(), 20);
    UiPainter.drawItemLabeled(graphics, buttons3[0].x, buttons3[0].y, partners[0], buttons3[0].selected >= 0, Strings.itemSlotLabel);
    UiPainter.drawItemLabeled(graphics, buttons3[1].x, buttons3[1].y, offerInventory, buttons3[1].selected >= 0, Strings.resultSlotLabel);
    // The emitter is centered on the result slot by adding half the item size to its corner.
    if (emitter != null)
      emitter.paintChildrenAt(graphics, buttons3[1].x + buttons3[1].itemSize / 2, buttons3[1].y + buttons3[1].itemSize / 2);
  }

  @Override
  public final void tick() {
    int i = Util.getTime();
    // Accept is offered only once the current time passes lastSeq; cancel is shown until then.
    if (i > Client.getInstance().lastSeq) {
      acceptButton.setVisible(true);
      cancelButton.setVisible(false);
    } else {
      acceptButton.setVisible(false);
      cancelButton.setVisible(true);
    }
    if (partners[0] != null)
      myOfferList.setEnabled(false);
    else
      myOfferList.setEnabled(true);
    for (int j = 0; j < buttons3.length; j++)
      buttons3[j].updateLayout();

    if (emitter != null) {
      emitter.tickRemove();
      if (emitter.isHeld())
        emitter = null;
    }
    if (countdown > 0)
      countdown--;
  }

  /**
   * The first entry is the partner's own recipe when one is found, followed by the recipe found
   * for every stack whose info label is 14.
   */
  public final void refreshLists() {
    if (partners[0] != null) {
      ItemStack[] stacks = partners[0].getStacks();
      Vector vector = new Vector();
      ItemRecipe info = Game.getInstance().findRecipe(partners[0].getInfo().name);
      if (info != null)
        vector.add(info);
      for (int i = 0; i < stacks.length; i++)
        if (stacks[i].getItemInfo().category == 14) {
          ItemRecipe stackRecipe = Game.getInstance().findRecipe(stacks[i].getItemInfo().name);
          if (stackRecipe != null)
            vector.add(stackRecipe);
        }

      // Recipes with an empty hint also go into the partner list.
      Vector vector1 = new Vector();
      String[] labels = new String[vector.size()];
      short[] weights = new short[vector.size()];
      for (int j = 0; j < vector.size(); j++) {
        labels[j] = ((ItemRecipe) vector.get(j)).name;
        weights[j] = ((ItemRecipe) vector.get(j)).weight;
        // Each collected recipe is looked up again by name so that its hint can be read.
        ItemRecipe recipe = Game.getInstance().findRecipe(labels[j]);
        if (recipe != null && recipe.hint.trim().length() == 0)
          vector1.add(recipe);
      }

      // At most five rows show: seven labels give 5, three give 3.
      int k = labels.length <= 5 ? labels.length : 5;
      ListData model = new ListData(1003, weights, labels);
      myOfferList.numbered = true;
      myOfferList.setModel(model, k);
      myOfferList.setSelected(0);
      // The lists are disabled once filled; tick also keeps myOfferList disabled while a partner
      // item exists.
      myOfferList.setEnabled(false);
      if (vector1.size() != 0) {
        String[] partnerLabels = new String[vector1.size()];
        weights = new short[vector1.size()];
        for (int l = 0; l < vector1.size(); l++) {
          partnerLabels[l] = Strings.partnerEntryPrefix + ((ItemRecipe) vector1.get(l)).name;
          weights[l] = ((ItemRecipe) vector1.get(l)).weight;
        }

        k = partnerLabels.length <= 5 ? partnerLabels.length : 5;
        ListData model1 = new ListData(1003, weights, partnerLabels);
        partnerOfferList.numbered = true;
        partnerOfferList.setModel(model1, k);
        partnerOfferList.setSelected(0);
        partnerOfferList.setEnabled(false);
      } else
        partnerOfferList.setEnabled(true);
    } else {
      partnerOfferList.setEnabled(true);
      myOfferList.setEnabled(true);
    }
  }
}
