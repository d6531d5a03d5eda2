/*
 * Draws and drives a three-tab map window. Tab 0 shows the current level with markers for npcs,
 * flagged monsters, doors, roster members, attackable players and the player. Tab 1 shows a world
 * map of clickable nodes, and tab 2 shows a home map whose labels pick a world map. selectItem
 * records a tab change in pendingPhase. The next paint loads that tab's image, creates its
 * ScrollPanel once, then draws the visible window of the image and the tab's markers. createItems
 * turns visible nodes into click regions coded 4000 plus the node index, which handleEvent turns
 * into moves, travel or confirm dialogs. tick counts moveDelay down to close the window or switch
 * tabs; mapImage and lastPhase are static, so every instance shares them.
 */
package app.game;

import java.util.Collections;
import java.util.Vector;

/**
 * Map window with three tabs, chosen by items.count: 0 is the current level's map, 1 the world
 * map at mapIndex, 2 the home map at homeMapIndex. layers holds one scroll panel per tab. Each is
 * created on first use and kept for the life of the panel.
 */
public final class MapPanel extends MapScene
{
  /**
   * Click marker created at the clicked map point, painted over the map on every tab, and dropped
   * by tick once isHeld reports true.
   */
  public Emitter overlay9;
  /**
   * Tab chosen most recently by any instance; the constructor reopens on it.
   */
  private static int lastPhase = 0;
  /**
   * Image for the shown tab, shared by all instances. It is locked when loaded, unlocked before
   * the next tab's image is loaded, and released in onClosed.
   */
  private static Bitmap mapImage;
  /**
   * Home map names, indexed by home node in drawHomeLabels and createItems, and by mapIndex for
   * the tab 1 title and the guide check in tick.
   */
  private String[] labels;
  /**
   * World node clicked on tab 1, or -1 for none; its label is drawn one pixel down and right while
   * moveDelay is positive.
   */
  private int selectedNode = -1;
  /**
   * Home label highlighted while moveDelay counts down; when the count ends on tab 2, tick copies
   * it into mapIndex.
   */
  private int selectedLabel = -1;
  /**
   * Tab whose image the next paint must load, or -1 once it is handled.
   */
  private int pendingPhase = -1;
  /**
   * Index into worldMaps of the world map shown on tab 1; it also indexes labels for that tab's
   * title.
   */
  private int mapIndex = 0;
  /**
   * Index into worldMaps of the home map, also used directly in the home image name.
   */
  private int homeMapIndex = 6;
  /**
   * Level name kept whole when it has 13 characters or fewer, otherwise split into two lines.
   */
  private String[] titleLines;
  private ScrollPanel[] layers;
  /**
   * Nine counters; their count sets the grid's rows at three per row.
   */
  private Tally[] slots;
  private GridSelector panel;
  private Vector menuItems;
  private ScrollList menu;
  /**
   * Compared with the value of a 5001 click, so a packet is sent only when the choice changes.
   */
  private int selectedIndex;
  /**
   * Frames left before a click takes effect: set to 10 by a map or node click, and -1 cancels.
   * While it is positive, tick does not recentre tab 0.
   */
  private int moveDelay;
  /**
   * Cleared to -1 on each tab 0 draw.
   */
  private int hoveredIndex;
  /**
   * Map position of the guide target label, recorded while itemCount is 10 and read by tick to
   * place the pointer.
   */
  private int cursorX;
  private int cursorY;

  /**
   * Draws tab 0. World coordinates are divided by lastCommandType to get map pixels: with
   * lastCommandType 4, an npc at x 480 is drawn at 120. The layers are drawn in order: title,
   * coordinate readout, the scroll panel, npc icons and labels, flagged monsters, doors, roster
   * members, attackable players, the blinking player icon, and last the click marker and overlays,
   * so later layers cover earlier ones.
   */
  private void drawMap(Graphics graphics, int left, int top, int right, int bottom)
  {
    TextRenderer font;
    String title;
    int titleX;
    int titleY;
    int anchor;
    // On touch screens the title starts 90 pixels right of the menu with anchor 0. Otherwise it
    // ends at the panel's right edge with anchor 1.
    if (Game.isTouchScreen())
    {
      font = TextRenderer.titleFont;
      title = Game.getInstance().mapInfos[Client.getInstance().levelId].name + NameTranslations.current.levelSeparator + (int)Client.getInstance().level;
      titleX = menu.x + 90;
      titleY = layers[this.items.count].y - 12;
      anchor = 0;
    }
    else
    {
      font = TextRenderer.titleFont;
      title = Game.getInstance().mapInfos[Client.getInstance().levelId].name + NameTranslations.current.levelSeparator + (int)Client.getInstance().level;
      titleX = layers[this.items.count].x + layers[this.items.count].width;
      titleY = layers[this.items.count].y - 12;
      anchor = 1;
    }
    TextRenderer.drawTextWithFont(font, graphics, title, titleX, titleY, anchor, -1118703, -10275328);

    // The offset moves the coordinate readout below the tabs. setOrigin then puts the origin back
    // on the window before the panel and markers are drawn.
    graphics.offset(3, getItemHeight() + 30);
    TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, "XY: " + (int)Unit.current().x + ", " + (int)Unit.current().y, 10, getBottomY() - 40, 0, -6488, -10275328);
    setOrigin(graphics, getX(), getY());

    drawChild(graphics, layers[this.items.count]);

    hoveredIndex = -1;
    int iconX;
    int iconY;

    for (int n = 0; n < Client.getInstance().animators.size(); n++) {
      // Each npc gets an icon, and those with typeId 48 use their own colour.
      graphics.setColor((((Npc) Client.getInstance().animators.elementAt(n)).typeId == 48) ? -350348 : -2560);
      Npc npc = (Npc)Client.getInstance().animators.elementAt(n);
      iconX = npc.x / Client.getInstance().lastCommandType;
      iconY = npc.y / Client.getInstance().lastCommandType;
      Icons.drawIcon(graphics, 37, 0, iconX, iconY, 3);
    }

    // Name labels are collected for every npc except typeId 48, so those npcs show an icon without
    // a name.
    Vector entries = new Vector();
    for (int n = 0; n < Client.getInstance().animators.size(); n++)
    {
      Npc npc = (Npc)Client.getInstance().animators.elementAt(n);
      RankedEntry entry = new RankedEntry();
      entry.x = (npc.x / Client.getInstance().lastCommandType);
      entry.y = (npc.y / Client.getInstance().lastCommandType);
      entry.label = npc.getSpriteData().name;
      entry.id = npc.typeId;
      entry.width = TextRenderer.getTextWidth(TextRenderer.shadowFont, entry.label);
      entry.height = (TextRenderer.getLineHeight(TextRenderer.shadowFont) - 1);
      if (npc.typeId != 48)
        entries.add(entry);
    }
    // The overlap pass compares each entry with every one after it in this sorted order, and only
    // the later entry of a pair is moved.
    Collections.sort(entries, RankedEntry.byX);
    for (int first = 0; first < entries.size(); first++)
    {
      RankedEntry entry = (RankedEntry)entries.elementAt(first);
      for (int second = first + 1; second < entries.size(); second++)
      {
        RankedEntry other = (RankedEntry)entries.elementAt(second);
        // The boxes are centred on x and extend down from y by the line height. Example: entry
        // (100,50) width 40 and other (110,52) width 30 give 80<125, 120>95 and the heights meet,
        // so other.y becomes 44.
        if ((entry.x - entry.width / 2 < other.x + other.width / 2) && (entry.x + entry.width / 2 > other.x - other.width / 2) && (entry.y < other.y + other.height) && (entry.y + entry.height > other.y))
        {
          // overlapping labels: move the later one above
          other.y = entry.y - 6;
        }
      }
    }
    // Template 87 draws no npc name labels at all.
    if (Client.getInstance().getCurrentTemplate().id != 87)
      for (int n = 0; n < entries.size(); n++)
      {
        RankedEntry entry = (RankedEntry)entries.elementAt(n);
        int textWidth = TextRenderer.getTextWidth(TextRenderer.shadowFont, entry.label);
        // Keeps each label 3 pixels inside the map's width. Example: text width 40 at x 10 gives
        // 10-20<3, so x becomes 23.
        if (entry.x - textWidth / 2 < 3)
          entry.x = (3 + textWidth / 2);
        if (entry.x + textWidth / 2 + 3 > Client.getInstance().worldWidth / Client.getInstance().lastCommandType)
          entry.x = (Client.getInstance().worldWidth / Client.getInstance().lastCommandType - 3 - textWidth / 2);
        // Names are also hidden by the hideNpcNames setting and on templates of type 9. The text
        // sits 7 pixels above the icon.
        if ((!Game.hideNpcNames) && (Client.getInstance().getCurrentTemplate().type != 9))
          TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics, entry.label, entry.x, entry.y - 7, 2, -2560, -16777216);
      }

    graphics.setColor(-16647317);
    // Only flagged monsters are marked, at their spawn position rather than their current one.
    for (int n = 0; n < Client.getInstance().entityList.size(); n++) {
      Monster3 monster = (Monster3)Client.getInstance().entityList.elementAt(n);
      if (!monster.flipped)
        continue;
      iconX = monster.spawnX / Client.getInstance().lastCommandType;
      iconY = monster.spawnY / Client.getInstance().lastCommandType;
      Icons.drawIcon(graphics, 37, 0, iconX, iconY, 3);
      TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics, monster.getInfo().name, iconX, iconY - 7, 2, -16647317, -13553359);
    }

    graphics.setColor(-48128);
    // Door arrows and names are skipped while the client is busy and on templates of type 5, 6, 19
    // or 20.
    if ((!Client.getInstance().busy) && (Client.getInstance().getCurrentTemplate().type != 5) && (Client.getInstance().getCurrentTemplate().type != 6) && (Client.getInstance().getCurrentTemplate().type != 19) && (Client.getInstance().getCurrentTemplate().type != 20))
      for (int n = 0; n < Client.getInstance().doors.size(); n++) {
        SpeechBubble door = (SpeechBubble)Client.getInstance().doors.elementAt(n);
        short doorX = door.x;
        short doorY = door.y;
        // When findObjectAt returns a point, the arrow and name use that point instead of the
        // door's own position.
        Point target = Client.findObjectAt(doorX, doorY);
        if (target != null) {
          doorX = target.x;
          doorY = target.y;
        }
        // The arrow sits 24 world units above the door. Three cases follow: near the top edge
        // (below 10) the arrow is pinned at y 10; near the bottom it is drawn only on levels 56
        // and 48; otherwise it points by which half of the world the door is in.
        int arrowY = (doorY - 24) / Client.getInstance().lastCommandType;
        if (arrowY < 10)
        {
          DrawUtil.drawFrame(graphics, 95, -270, (doorX - 20) / Client.getInstance().lastCommandType, 10, 40);
        }
        else if (arrowY > (Client.getInstance().mapHeight - 20) / Client.getInstance().lastCommandType)
        {
          int lowestY = (Client.getInstance().mapHeight - 68) / Client.getInstance().lastCommandType;
          if ((Client.getInstance().levelId == 56) || (Client.getInstance().levelId == 48))
            DrawUtil.drawFrame(graphics, 95, -90, (doorX - 48) / Client.getInstance().lastCommandType, lowestY - 2, 40);
        }
        else
        {
          int rotation;
          int arrowX;
          // Doors right of the world's middle draw their arrow 40 units to the left; others draw
          // it 20 units to the left with a different rotation argument.
          if (doorX > Client.getInstance().worldWidth / 2)
          {
            rotation = 0;
            arrowX = doorX - 40;
          }
          else
          {
            rotation = -360;
            arrowX = doorX - 20;
          }
          DrawUtil.drawFrame(graphics, 95, rotation, arrowX / Client.getInstance().lastCommandType, arrowY, 40);
        }
        // The name goes 48 world units above the door, at most 5 pixels above the bottom edge, and
        // at least 5 pixels inside both sides. Example: a name 60 wide at x 10 moves to 35. A name
        // nearer than 12 to the top drops by 12.
        int labelX = doorX / Client.getInstance().lastCommandType;
        int labelY = (doorY - 48) / Client.getInstance().lastCommandType;
        if (labelY > Client.getInstance().mapHeight / Client.getInstance().lastCommandType - 5)
          labelY = Client.getInstance().mapHeight / Client.getInstance().lastCommandType - 5;
        // door.style indexes mapInfos to name the map the door leads to.
        String doorName = Game.getInstance().mapInfos[door.style].name;
        if (labelX - TextRenderer.getTextWidth(TextRenderer.titleFont, doorName) / 2 < 5)
          labelX = TextRenderer.getTextWidth(TextRenderer.titleFont, doorName) / 2 + 5;
        if (labelX > Client.getInstance().worldWidth / Client.getInstance().lastCommandType - TextRenderer.getTextWidth(TextRenderer.titleFont, doorName) / 2 - 5)
          labelX = Client.getInstance().worldWidth / Client.getInstance().lastCommandType - TextRenderer.getTextWidth(TextRenderer.titleFont, doorName) / 2 - 5;
        if (labelY < 12)
          labelY += 12;
        if ((Client.getInstance().levelId == 56) || (Client.getInstance().levelId == 48))
          labelX -= 4;
        TextRenderer.drawTextAt(TextRenderer.bannerFont, graphics, doorName, labelX, labelY, 2, -48128, -16777216);
      }

    graphics.setColor(-16711681);
    // Roster members are marked only when findPlayerByName finds them on this level, and the
    // player's own entry is skipped.
    if (Client.getInstance().inventory != null) {
      for (int n = 0; n < Client.getInstance().inventory.members.size(); n++) {
        RosterEntry friend = (RosterEntry)Client.getInstance().inventory.members.elementAt(n);
        Unit player = Client.getInstance().findPlayerByName(friend.name);
        if ((player == null) || (player.name.equals(Unit.current().name)))
          continue;
        iconX = player.x / Client.getInstance().lastCommandType;
        iconY = player.y / Client.getInstance().lastCommandType;
        Icons.drawIcon(graphics, 37, 0, iconX, iconY, 3);
        TextRenderer.drawTextWithFont(TextRenderer.shadowFont, graphics, player.name, iconX, iconY - 7, 2, -16711681, -13553359);
      }
    }

    graphics.setColor(-3407617);
    // Other players are marked only when canAttack allows attacking them.
    for (int n = 0; n < Client.getInstance().playerList.size(); n++) {
      Unit player = (Unit)Client.getInstance().playerList.get(n);
      if ((player == null) || (!Client.getInstance().canAttack(player)))
        continue;
      iconX = player.x / Client.getInstance().lastCommandType;
      iconY = player.y / Client.getInstance().lastCommandType;
      Icons.drawIcon(graphics, 37, 0, iconX, iconY, 3);
      TextRenderer.drawTextWithFont(TextRenderer.shadowFont, graphics, player.name, iconX, iconY - 7, 2, -3407617, -13553359);
    }
    int selfX = Unit.current().x / Client.getInstance().lastCommandType;
    int selfY = Unit.current().y / Client.getInstance().lastCommandType;
    // The player's icon blinks, using the first colour for 10 of every 30 frames.
    graphics.setColor((Game.getInstance().frame % 30 < 10) ? -1 : -14443265);
    Icons.drawIcon(graphics, 37, 0, selfX, selfY, 3);

    graphics.resetClip();
    graphics.setFillColor(-16742145);

    if (overlay9 != null)
      overlay9.paintOverlay(graphics);

    drawOverlays(graphics);
  }

  /**
   * Draws the labels of tab 1's nodes. Nodes with a mapId outside mapInfos are skipped, as are
   * nodes more than 50 pixels left or right, or 14 above or below, the visible window. Each label
   * box is at least 40 wide and clamped 2 pixels inside the panel. The current level's label is
   * drawn in the base colour and, in 15 of every 30 frames, drawn again in the highlight colour so
   * it blinks.
   */
  private void drawMapNodes(Graphics graphics, int left, int top, int right, int bottom)
  {
    for (int i = 0; i < Game.getInstance().worldMaps[this.mapIndex].nodes.length; i++)
    {
      if ((Game.getInstance().worldMaps[this.mapIndex].nodes[i].mapId < 0) || (Game.getInstance().worldMaps[this.mapIndex].nodes[i].mapId >= Game.getInstance().mapInfos.length) || (left - 50 > Game.getInstance().worldMaps[this.mapIndex].nodes[i].x) || (Game.getInstance().worldMaps[this.mapIndex].nodes[i].x > right + 50) || (top - 14 > Game.getInstance().worldMaps[this.mapIndex].nodes[i].y) || (Game.getInstance().worldMaps[this.mapIndex].nodes[i].y > bottom + 14))
        continue;
      int labelX = Game.getInstance().worldMaps[this.mapIndex].nodes[i].x;
      String name = Game.getInstance().mapInfos[Game.getInstance().worldMaps[this.mapIndex].nodes[i].mapId].name;

      int textWidth = TextRenderer.getTextWidth(TextRenderer.titleFont, name);
      if (textWidth < 40)
        textWidth = 40;
      int half;
      if (labelX < (half = textWidth / 2) + 2)
        labelX = half + 2;
      if (labelX > this.layers[this.items.count].width - half - 2)
        labelX = this.layers[this.items.count].width - half - 2;
      int labelY = Game.getInstance().worldMaps[this.mapIndex].nodes[i].y + 6;
      // The box is drawn at alpha 90 and alpha is then reset to 1.0F, so the text and later
      // drawing are opaque.
      graphics.setAlpha(90);
      drawPanelStyled(graphics, labelX - half - 1, labelY - 7, textWidth + 2, 13, -8492991, 22, 23, 1, 1);
      graphics.alpha = 1.0F;
      if ((this.moveDelay > 0) && (this.selectedNode == i))
      {
        labelX++;
        labelY++;
      }

      if (Game.getInstance().worldMaps[this.mapIndex].nodes[i].mapId == Client.getInstance().levelId)
      {
        TextRenderer.drawTextWithFont(TextRenderer.shadowFont, graphics, name, labelX, labelY - 1, 2, -6488, -10275328);
        if (Game.getInstance().frame % 30 < 15)
          TextRenderer.drawTextWithFont(TextRenderer.shadowFont, graphics, name, labelX, labelY - 1, 2, -48128, -10275328);
      }
      else
      {
        TextRenderer.drawTextWithFont(TextRenderer.shadowFont, graphics, name, labelX, labelY - 1, 2, -6488, -10275328);
      }
      // During the itemCount 10 guide, the node for map 87 records its label position for the
      // pointer in tick.
      if ((Client.getInstance().itemCount == 10) && (Game.getInstance().worldMaps[this.mapIndex].nodes[i].mapId == 87))
      {
        this.cursorX = labelX;
        this.cursorY = (labelY - 1);
      }
    }
  }

  /**
   * Draws one label per home node, with no culling. labels[i] names node i, so labels needs at
   * least as many entries as the home map has nodes. Each label sits 21 pixels below its node and
   * is clamped 2 pixels inside the panel. The label matching homeMapNames[0], ignoring case,
   * records the pointer position 8 pixels to its right.
   */
  private void drawHomeLabels(Graphics graphics, int left, int top, int right, int bottom)
  {
    for (int i = 0; i < Game.getInstance().worldMaps[this.homeMapIndex].nodes.length; i++)
    {
      int labelX = Game.getInstance().worldMaps[this.homeMapIndex].nodes[i].x;
      String label = this.labels[i];
      int textWidth = TextRenderer.getTextWidth(TextRenderer.titleFont, label);
      int half;
      if (labelX < (half = textWidth / 2) + 2)
        labelX = half + 2;
      if (labelX > this.layers[this.items.count].width - half - 2)
        labelX = this.layers[this.items.count].width - half - 2;
      int labelY = Game.getInstance().worldMaps[this.homeMapIndex].nodes[i].y - 1 + 22;
      drawPanelStyled(graphics, labelX - half - 1, labelY - 6, textWidth + 2, 13, -8492991, 22, 23, 1, 1);
      TextRenderer.drawTextWithFont(TextRenderer.shadowFont, graphics, label, labelX, labelY, 2, (this.moveDelay > 0) && (this.selectedLabel == i) ? -48128 : -6488, -10275328);

      if ((Client.getInstance().itemCount == 10) && (label.toLowerCase().equals(NameTranslations.current.homeMapNames[0].toLowerCase())))
      {
        labelX += 8;
        this.cursorX = labelX;
        this.cursorY = labelY;
      }
    }
  }

  /**
   * Finds which world map holds the current level. break leaves only the inner loop, so when
   * several world maps hold it the last one wins. Example: found in maps 2 and 5 gives 5; with
   * only 5 labels, 5 is out of range and 0 is returned. 0 is also returned when no map holds the
   * level.
   */
  private int findCurrentMapIndex()
  {
    int i = 0;
    for (int j = 0; j < Game.getInstance().worldMaps.length; j++)
      for (int k = 0; k < Game.getInstance().worldMaps[j].nodes.length; k++)
        if (Game.getInstance().worldMaps[j].nodes[k].mapId == Client.getInstance().levelId)
        {
          i = j;
          break;
        }
    return i < this.labels.length ? i : 0;
  }

  /**
   * Loads the world image for mapIndex by its id. If loading throws, the size stays at the window
   * width by height minus getBottomY. layers[1] is created only on the first call: centred on the
   * image, then, if a node of the current level exists, centred on that node. Later calls only
   * reload the image, and the panel keeps its first size and scroll.
   */
  private void loadMiniMap()
  {
    int imageWidth = this.width;
    int imageHeight = height - getBottomY();
    try
    {
      mapImage = Storage.loadImage("mapmini_" + Game.getInstance().worldMaps[this.mapIndex].id);
      Storage.lock(mapImage);

      imageWidth = Icons.widthOf(mapImage);
      imageHeight = Icons.heightOf(mapImage);
    }
    catch (Exception ignored)
    {
    }
    if (this.layers[1] == null)
    {
      this.layers[1] = new ScrollPanel((byte)2, 14, getItemHeight() + 33, this.width - 8 - 20, getBottomY() - 42, imageWidth, imageHeight);
      this.layers[1].position = (imageWidth / 2);
      this.layers[1].firstIndex = (imageHeight / 2);
      for (int k = 0; k < Game.getInstance().worldMaps[this.mapIndex].nodes.length; k++)
        if (Game.getInstance().worldMaps[this.mapIndex].nodes[k].mapId == Client.getInstance().levelId)
        {
          this.layers[1].position = (Game.getInstance().worldMaps[this.mapIndex].nodes[k].x - this.layers[1].width / 2);
          this.layers[1].firstIndex = (Game.getInstance().worldMaps[this.mapIndex].nodes[k].y - this.layers[1].height / 2);
          return;
        }
    }
  }

  /**
   * Handles a pick from the destination list, whose id is -2000. Row 0 is the no-destination
   * entry, so only rows above 0 act, and every acting row closes the window. A nonzero-level entry
   * walks to the first flagged monster of that type. A typeId 48 entry walks to the nearest npc of
   * that type, since it was listed only once. Any other entry selects the npc by the row's icon
   * id.
   */
  @Override
  public final void handleEvent(int code, Object data, Callback callback)
  {
    if (code == -2000) {
      int selection = this.menu.model.count;
      if (selection > 0) {
        ItemGroup2 entry = (ItemGroup2)this.menuItems.get(selection);
        if (entry.level != 0) {
          for (int j = 0; j < Client.getInstance().entityList.size(); j++) {
            Monster3 monster = (Monster3)Client.getInstance().entityList.elementAt(j);
            if ((!monster.flipped) || (monster.typeId != entry.id))
              continue;
            Unit.current().requestMove(monster.x, monster.y);
            break;
          }
        }
        else if (entry.id != 48) {
          Client.getInstance(); Client.selectNpc(this.menu.model.icons[this.menu.model.count]);
        } else {
          Object nearest = null;
          // Starting distance for the search; an npc 100000 or more away is never chosen.
          int bestDistance = 100000;
          for (int i1 = 0; i1 < Client.getInstance().animators.size(); i1++) {
            Npc npc = (Npc)Client.getInstance().animators.get(i1);
            if (npc.typeId == entry.id) {
              int distance = Util.distance(npc, Unit.current());
              if (distance >= bestDistance) continue; nearest = npc; bestDistance = distance;
            }
          }
          if (nearest != null) {
            Unit.current().requestMove(((Npc)nearest).x, ((Npc)nearest).y);
          }
        }
        close();
      }
    }
  }

  /**
   * Handles clicks on map regions. A click on a scroll panel becomes a map point by adding the
   * scroll offsets. Example: pointer 150, panel x 14 and offset 40 give mapX 176, and with
   * lastCommandType 4 tab 0 walks to world x 704. Codes from 4000 are nodes, and 5001, 2001 and
   * 2002 are handled below. Any exception ends the handler without effect.
   */
  @Override
  public final void handleEvent(ClickRegion region, int pointerX, int pointerY)
  {
    try
    {
      super.handleEvent(region, pointerX, pointerY);
      if ((region.anchor != null) && ((region.anchor instanceof ScrollPanel)))
      {
        ScrollPanel scrollPanel = (ScrollPanel)region.anchor;

        int mapX = pointerX - region.anchor.x + scrollPanel.scrollOffset;
        int mapY = pointerY - region.anchor.y + scrollPanel.scrollPos;
        overlay9 = new Emitter(146, mapX, mapY, 1);
        // Only tab 0 moves the player on a plain map click. Pending travel and the options screen
        // are cleared first, so the walk replaces them.
        if (this.items.count == 0)
        {
          this.moveDelay = 10;
          Client.getInstance().travelTarget = null;
          OptionsScreen3.getInstance().setActive(false);
          Unit.current().stopMoving();
          Unit.current().clearTarget();
          Unit.current().requestMove(mapX * Client.getInstance().lastCommandType, mapY * Client.getInstance().lastCommandType);
        }
      }
      if (region.code >= 4000)
      {
        int node = region.code - 4000;
        // On tab 2 the node index is the world map to show, and the click switches straight to tab
        // 1.
        if (this.items.count == 2)
        {
          overlay9 = null;
          this.selectedLabel = -1;
          this.mapIndex = node;
          selectItem(1);
          return;
        }
        if (Game.getInstance().worldMaps[this.mapIndex].nodes == null)
          return;
        // Clicks on the current level's own node, or on codes past the node count, do nothing.
        if ((region.code >= 4000) && (region.code < 4000 + Game.getInstance().worldMaps[this.mapIndex].nodes.length) && (Game.getInstance().worldMaps[this.mapIndex].nodes[node].mapId != Client.getInstance().levelId))
        {
          this.moveDelay = 10;
          this.selectedNode = node;
          Client.getInstance().travelTarget = null;
          OptionsScreen3.getInstance().setActive(false);

          Unit.current().stopMoving();
          ItemPanel2 destination = new ItemPanel2(Game.getInstance().worldMaps[this.mapIndex].nodes[this.selectedNode].mapId, 0, 0);
          Item travelItem = null;
          // The first teleport item found sends the move at once. Otherwise the last item with id
          // 168 is kept as the travel item.
          for (int m = 0; m < Unit.current().items.length; m++) {
            if (Unit.current().items[m] == null)
              continue;
            if ((Item.isTeleportItem(Unit.current().items[m].id))) {
              close();

              Client.getInstance(); Client.sendMove(destination);
              return;
            }
            if (Unit.current().items[m].id != 168)
              continue;
            travelItem = Unit.current().items[m];
          }
          // With the travel item, maps 86 and 67 are used directly, and so is map 56 once
          // itemCount is above 14.
          if ((travelItem != null) && (((destination.mapId == 86) || (destination.mapId == 67) || ((destination.mapId == 56) && (Client.getInstance().itemCount > 14)))))
          {
            close();

            Client.getInstance(); Client.useItemWithMode(destination.mapId);
            return;
          }

          // A destination counts as reachable when it is a node of the world map that holds the
          // current level.
          int currentMap = findCurrentMapIndex();

          boolean reachable = false;
          if (currentMap >= 0)
            for (int j1 = 0; j1 < Game.getInstance().worldMaps[currentMap].nodes.length; j1++) {
              if (Game.getInstance().worldMaps[currentMap].nodes[j1].mapId != destination.mapId)
                continue;
              reachable = true;
              break;
            }
          // An unreachable destination with no travel item shows a message and clears the
          // selection. With one, level 87 refuses, level 86 asks confirm 2002, and other levels
          // ask confirm 2001 naming the item.
          if (!reachable)
          {
            if (travelItem == null) {
              this.selectedNode = -1;
              this.moveDelay = -1;
              Client.getInstance().showMessage(NameTranslations.current.cannotTravel, -2560);
              return;
            }

            this.moveDelay = -1;
            if (Client.getInstance().levelId == 87) {
              close();
              Client.getInstance().showMessage(NameTranslations.current.cannotTravelHere, -1);
              return;
            }
            if (Client.getInstance().levelId == 86)
            {
              Game.getInstance().dialog.showConfirm(NameTranslations.current.returnConfirm, 2002, this);
            }
            else
            {
              Game.getInstance().dialog.showConfirm(travelItem.getTemplate().name + NameTranslations.current.itemTravelConfirm, 2001, this);
            }
            return;
          }

          // For a reachable destination, travelTarget is set. From level 67 it is also saved and
          // item mode 86 is used.
          close();
          Client.getInstance().travelTarget = destination;
          if (Client.getInstance().levelId == 67)
          {
            Client.getInstance().savedTravelTarget = Client.getInstance().travelTarget;
            Client.getInstance(); Client.useItemWithMode(86);
          }
        }
      }
      else {
        // A 5001 click sends the chosen value in a packet only when it differs from selectedIndex,
        // and a send error is only logged.
        if (region.code == 5001) {
          int value = region.anchor.selected;
          if (value >= 0)
            try
            {
              if (value != this.selectedIndex)
              {
                Client.debugMode = true;
                Packet packet = new Packet((byte)-7);
                packet.writeByte(value);
                packet.send();
              }
            }
            catch (Exception sendError)
            {
              Util.logError(sendError);
            }
        }
        // 2001 and 2002 are the ids passed to showConfirm above. Both set and save a travel target
        // of map 87 and use item mode 86.
        if (region.code == 2001) {
          close();
          Client.getInstance().travelTarget = new ItemPanel2(87, 0, 0);
          Client.getInstance().savedTravelTarget = Client.getInstance().travelTarget;

          Client.getInstance(); Client.useItemWithMode(86);
        }
        else if (region.code == 2002) {
          close();
          Client.getInstance().travelTarget = new ItemPanel2(87, 0, 0);
          Client.getInstance().savedTravelTarget = Client.getInstance().travelTarget;

          Client.getInstance(); Client.useItemWithMode(86);
        }
      }
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * On tabs 1 and 2, once the tab's panel exists, adds two regions per valid node, both coded 4000
   * plus the node index. The first is a square hit area, 22 pixels on the world map and 40 on the
   * home map. The second is the label's area. Both are clipped to the content box from x 4 to
   * width-4 and from getItemHeight to getItemHeight+getBottomY. A node whose square misses that
   * box gets no regions, and a region -1001 covering the whole panel is added last.
   */
  @Override
  public final Vector createItems()
  {
    Vector items = super.createItems();
    if (((this.items.count == 1) || (this.items.count == 2)) && (this.layers[this.items.count] != null))
    {
      int world = this.mapIndex;
      int size;
      if (this.items.count == 2) {
        world = this.homeMapIndex;
        size = 40;
      }
      else {
        size = 22;
      }
      // A home index beyond worldMaps falls back to world map 0.
      if (world >= Game.getInstance().worldMaps.length)
        world = 0;
      for (int node = 0; node < Game.getInstance().worldMaps[world].nodes.length; node++)
      {
        if ((Game.getInstance().worldMaps[world].nodes[node].mapId < 0) || (Game.getInstance().worldMaps[world].nodes[node].mapId >= Game.getInstance().mapInfos.length))
          continue;
        // Example: a world node at x 100 in a panel at x 14 gives a square from 103 to 125.
        int half = size / 2;
        int areaLeft = Game.getInstance().worldMaps[world].nodes[node].x + this.layers[this.items.count].x - half;
        int areaTop = Game.getInstance().worldMaps[world].nodes[node].y + this.layers[this.items.count].y - half;
        int areaRight = areaLeft + size;
        int areaBottom = areaTop + size;
        if (!Util.intersects(areaLeft, areaTop, areaRight, areaBottom, 4, getItemHeight(), this.width - 8 + 4, getItemHeight() + getBottomY()))
          continue;
        int clippedLeft = areaLeft < 4 ? 4 : areaLeft;
        int clippedTop = areaTop < getItemHeight() ? getItemHeight() : areaTop;
        if (areaRight > this.width - 8 + 4)
          areaRight = this.width - 8 + 4;
        if (areaBottom > getItemHeight() + getBottomY())
          areaBottom = getItemHeight() + getBottomY();
        items.addElement(new ClickRegion(node + 4000, clippedLeft, clippedTop, areaRight, areaBottom, this.layers[this.items.count], this));

        String label;
        int labelTop;
        if (this.items.count == 1)
        {
          label = Game.getInstance().mapInfos[Game.getInstance().worldMaps[world].nodes[node].mapId].name;
          labelTop = Game.getInstance().worldMaps[world].nodes[node].y + this.layers[this.items.count].y;
        }
        else {
          label = this.labels[node];
          labelTop = areaBottom - 4;
        }
        int textWidth = TextRenderer.getTextWidth(TextRenderer.titleFont, label);
        // World labels are at least 40 wide, as drawMapNodes draws them. Home label regions start
        // 4 above the square's clipped bottom.
        if ((textWidth < 40) && (this.items.count == 1)) {
          textWidth = 40;
        }
        int labelLeft = Game.getInstance().worldMaps[world].nodes[node].x + this.layers[this.items.count].x - textWidth / 2;
        int labelRight = textWidth + labelLeft;
        int labelBottom = labelTop + 11;
        if (labelLeft < 4)
          labelLeft = 4;
        if (labelTop < getItemHeight())
          labelTop = getItemHeight();
        if (labelRight > this.width - 8 + 4)
          labelRight = this.width - 8 + 4;
        if (labelBottom > getItemHeight() + getBottomY())
          labelBottom = getItemHeight() + getBottomY();
        items.addElement(new ClickRegion(node + 4000, labelLeft, labelTop, labelRight, labelBottom, this.layers[this.items.count], this));
      }
    }
    if (this.layers[this.items.count] != null)
      items.addElement(new ClickRegion(-1001, this.layers[this.items.count].x, this.layers[this.items.count].y, this.layers[this.items.count].x + this.layers[this.items.count].width, this.layers[this.items.count].y + this.layers[this.items.count].height, this.layers[this.items.count], this));
    return items;
  }

  /**
   * Releases the shared image, so the next window loads its own. UiManager is told of the close
   * unless the closing flag is set.
   */
  @Override
  public final void onClosed()
  {
    if (mapImage != null)
    {
      mapImage.release();
      mapImage = null;
    }
    if (!this.closing)
      UiManager.getInstance().onMapClosed();
  }

  /**
   * Loads the image for any pending tab once, then draws the panel's visible window of the image
   * and the tab's content. A missing image or panel still draws the tab's content, with a window
   * taken from the scroll position, or all zero.
   */
  @Override
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
    // Tab 0: unless config flag 19 is set, loads the level's image, whose size replaces the world
    // size divided by lastCommandType.
    if (this.pendingPhase == 0)
    {
      this.pendingPhase = -1;
      Storage.unlock(mapImage);
      mapImage = null;
      int imageWidth = Client.getInstance().worldWidth / Client.getInstance().lastCommandType;
      int imageHeight = Client.getInstance().mapHeight / Client.getInstance().lastCommandType;
      if (!ConfigStore.getInstance().isFlagSet(19)) {
        mapImage = Storage.loadImage("map_" + (int)Client.getInstance().levelId);
        Storage.lock(mapImage);
        // A level with no stored map image keeps the world's size.
        if (mapImage != null) {
          imageWidth = Icons.widthOf(mapImage);
          imageHeight = Icons.heightOf(mapImage);
        }
      }
      // The view is at most the image's size and is centred across the window. A shorter image
      // also centres it vertically. Example: width 320 gives a view of 292; a 200-wide image makes
      // it 200 at left 60. A view 180 high over a 150-high image moves down 15. The scroll starts
      // centred on the player.
      if (this.layers[0] == null)
      {
        int viewWidth = this.width - 8 - 20;
        int viewHeight = getBottomY() - 42;
        int viewTop = getItemHeight() + 33;
        if (viewWidth > imageWidth)
          viewWidth = imageWidth;
        if (viewHeight > imageHeight) {
          viewTop += (viewHeight - imageHeight) / 2;
          viewHeight = imageHeight;
        }
        int viewLeft = (this.width - viewWidth) / 2;
        this.layers[0] = new ScrollPanel((byte)2, viewLeft, viewTop, viewWidth, viewHeight, imageWidth, imageHeight);
        this.layers[0].position = (Unit.current().x / Client.getInstance().lastCommandType - this.layers[0].width / 2);
        this.layers[0].firstIndex = (Unit.current().y / Client.getInstance().lastCommandType - this.layers[0].height / 2);
      }
    }
    else if (this.pendingPhase == 1)
    {
      this.pendingPhase = -1;
      Storage.unlock(mapImage);
      loadMiniMap();
    }
    else if (this.pendingPhase == 2)
    {
      this.pendingPhase = -1;
      Storage.unlock(mapImage);
      int imageWidth = this.width;
      int imageHeight = height - getBottomY();
      try
      {
        // Tab 2 names its image by homeMapIndex itself, unlike tab 1, which uses the world map's
        // id.
        mapImage = Storage.loadImage("mapmini_" + this.homeMapIndex);
        Storage.lock(mapImage);

        imageWidth = Icons.widthOf(mapImage);
        imageHeight = Icons.heightOf(mapImage);
      }
      catch (Exception ignored)
      {
      }
      if (this.layers[2] == null)
      {
        this.layers[2] = new ScrollPanel((byte)2, 14, getItemHeight() + 10, this.width - 8 - 20, getBottomY() - 19, imageWidth, imageHeight);
      }
    }
    int left;
    int top;
    int right;
    int bottom;
    // Clamps the window to the image. Example: scroll 250 with a view 100 wide over a 300-wide
    // image gives right 350, clamped to 300, so left becomes 200. The window is then multiplied by
    // the game scale for the source size. If the scaled view is larger than the image, the whole
    // image is drawn from 0.
    if ((mapImage != null) && (this.layers[this.items.count] != null))
    {
      setOrigin(graphics, this.x + this.layers[this.items.count].x, this.y + this.layers[this.items.count].y);
      left = this.layers[this.items.count].scrollOffset;
      top = this.layers[this.items.count].scrollPos;
      if (left < 0)
        left = 0;
      if (top < 0)
        top = 0;
      right = this.layers[this.items.count].width + left;
      bottom = this.layers[this.items.count].height + top;
      if (right > Icons.widthOf(mapImage)) {
        right = Icons.widthOf(mapImage);
        left = right - this.layers[this.items.count].width;
      }
      if (bottom > Icons.heightOf(mapImage))
      {
        bottom = Icons.heightOf(mapImage);
        top = bottom - this.layers[this.items.count].height;
      }
      int sourceWidth = (right - left) * Game.getInstance().scale;
      int sourceHeight = (bottom - top) * Game.getInstance().scale;
      int scaledWidth = this.layers[this.items.count].width * Game.getInstance().scale;
      int scaledHeight = this.layers[this.items.count].height * Game.getInstance().scale;
      if (scaledWidth > mapImage.width) {
        scaledWidth = sourceWidth = mapImage.width;
        left = 0;
      }
      if (scaledHeight > mapImage.height) {
        scaledHeight = sourceHeight = mapImage.height;
        top = 0;
      }
      // On tab 0 with a template of type 15 and facing above 20, the map draws inside a fade of
      // facing/20*30 with integer division: facing 50 gives 60. Above 80, the first dead sprite
      // with typeId 328 is also drawn, scaled to the map.
      if ((this.items.count == 0) && (Client.getInstance().getCurrentTemplate().type == 15) && (Client.getInstance().facing > 20))
      {
        graphics.beginFade(Client.getInstance().facing / 20 * 30);
        graphics.drawRegion(mapImage, left, top, sourceWidth, sourceHeight, 0, 0, 0, 0);

        if (Client.getInstance().facing > 80)
          for (int i8 = 0; i8 < Client.getInstance().deadSprites.size(); i8++) {
            Monster sprite = (Monster)Client.getInstance().deadSprites.get(i8);
            if (sprite.typeId != 328)
              continue;
            Icons.drawIconScaled(graphics, sprite.typeId, 0, sprite.x / Client.getInstance().lastCommandType, sprite.y / Client.getInstance().lastCommandType, sprite.getSpec().width / Client.getInstance().lastCommandType, sprite.getSpec().height / Client.getInstance().lastCommandType, 33);

            break;
          }
        graphics.endFade();
      }
      else {
        graphics.drawRegion(mapImage, left, top, sourceWidth, sourceHeight, 0, 0, 0, 0);
      }
      setOrigin(graphics, this.x, this.y);
      drawPanelStyled(graphics, this.layers[this.items.count].x - 1, this.layers[this.items.count].y - 1, this.layers[this.items.count].width + 2, this.layers[this.items.count].height + 2, 0, 22, 23, 1, 1);
    }
    else if (this.layers[this.items.count] != null)
    {
      // Missing art is a blank placeholder as large as the view: the window is the view's.
      left = this.layers[this.items.count].scrollOffset;
      top = this.layers[this.items.count].scrollPos;
      right = left + this.layers[this.items.count].width;
      bottom = top + this.layers[this.items.count].height;
    }
    else {
      left = top = right = bottom = 0;
    }
    switch (this.items.count) {
    case 0:
      drawMap(graphics, left, top, right, bottom);
      break;
    case 1:
      // The tab 1 title is the home label at mapIndex, centred 12 pixels above the panel.
      TextRenderer.drawTextWithFont(TextRenderer.dialogFont, graphics, this.labels[this.mapIndex], this.width / 2, this.layers[this.items.count].y - 12, 2, -1118703, -10275328);
      drawChild(graphics, this.layers[this.items.count]);
      drawMapNodes(graphics, left, top, right, bottom);
      if (overlay9 != null) {
        overlay9.paintOverlay(graphics);
      }
      drawOverlays(graphics);

      break;
    case 2:
      drawChild(graphics, this.layers[this.items.count]);
      drawHomeLabels(graphics, left, top, right, bottom);
      if (overlay9 != null) {
        overlay9.paintOverlay(graphics);
      }
      drawOverlays(graphics);
    }
  }

  /**
   * Each frame: lays out the grid; during the guide (itemCount 10, currentLevel 1, not on level 87
   * or 57, no animation, no player target) points at a fixed spot or at the recorded label;
   * enables the menu only while canUseSkill allows; and on tab 0 recentres on the player while
   * work is queued, no click delay runs and no child is active. It then counts moveDelay down,
   * which at zero closes tabs 0 and 1 or moves tab 2 to tab 1, and ages the click marker.
   */
  @Override
  public final void tick()
  {
    super.tick();
    panel.updateLayout();
    if ((Client.getInstance().itemCount == 10) && (Client.getInstance().currentLevel == 1) && (Client.getInstance().levelId != 87) && (Client.getInstance().levelId != 57) && (!isAnimating()) && (!Unit.current().hasPlayerTarget()))
    {
      String currentLabel = this.labels[this.mapIndex];
      // When tab 1's title is the first home name, the pointer goes to the recorded label on tab
      // 1, and on other tabs to a point 185 pixels in from the right edge.
      if ((currentLabel != null) && (currentLabel.toLowerCase().equals(NameTranslations.current.homeMapNames[0].toLowerCase()))) {
        if (this.items.count == 1)
          Game.getInstance().pointer.trackPosition(this.x + 4 + this.cursorX + 5, this.y + getItemHeight() + this.cursorY + 30);
        else {
          Game.getInstance().pointer.trackPosition(this.x + this.width - 185, this.y + 13);
        }
      }
      else if (this.items.count == getItemCount())
        Game.getInstance().pointer.trackPosition(this.x + 4 + this.cursorX, this.y + getItemHeight() + this.cursorY);
      else {
        Game.getInstance().pointer.trackPosition(this.x + this.width - 85, this.y + 13);
      }
      Game.getInstance().pointer.visible = true;
    }
    if (this.menu != null) {
      this.menu.setEnabled(Client.getInstance().canUseSkill());
    }
    if (this.layers[this.items.count] != null) {
      if ((this.items.count == 0) && (Unit.current().hasQueuedWork()))
        if ((this.moveDelay <= 0) && ((this.children == null) || (this.children.activeIndex < 0))) {
          this.layers[0].position = (Unit.current().x / Client.getInstance().lastCommandType - this.layers[0].width / 2);
          this.layers[0].firstIndex = (Unit.current().y / Client.getInstance().lastCommandType - this.layers[0].height / 2);
        }
      // The menu is positioned from layers[0], so it is moved only once tab 0's panel exists.
      if (this.layers[0] != null)
        this.menu.moveTo(this.layers[0].x - 1, this.layers[0].y - 24);
      this.layers[this.items.count].updateLayout();
    }
    if (this.moveDelay > 0) {
      this.moveDelay -= 1;
      if (this.items.count == 0) {
        if (this.moveDelay == 0) {
          this.selectedNode = -1;
          close();
        }
      }
      else if (this.items.count == 1) {
        if (this.moveDelay == 0) {
          this.selectedNode = -1;
          close();
        }
      }
      else if ((this.items.count == 2) &&
              (this.moveDelay == 0)) {
        this.mapIndex = this.selectedLabel;
        this.selectedLabel = -1; selectItem(1);
      }
    }
    if (this.overlay9 != null) {
      this.overlay9.tickRemove();
      if (this.overlay9.isHeld()) {
        this.overlay9 = null;
      }
    }
  }

  /**
   * Only a real change of tab sets pendingPhase and the static lastPhase, so reselecting the shown
   * tab does not reload its image.
   */
  @Override
  public final void selectItem(int tab)
  {
    int previous = this.items.count;
    super.selectItem(tab);
    if (previous != tab) {
      lastPhase = this.pendingPhase = tab;
    }
  }

  /**
   * Builds the tabs, the nine-slot grid and the destination menu, then opens the tab used last.
   * The menu lists each npc named with its title when it has one, then flagged monsters with level
   * 1. Npcs are added with level 0, which handleEvent uses to tell the kinds apart.
   */
  public MapPanel(ScreenManager display)
  {
    super(display);
    labels = NameTranslations.current.homeMapNames;
    setWidth(320);
    hasFooter = false;
    if (Game.getInstance().mapInfos[Client.getInstance().levelId].name.length() <= 13)
      titleLines = new String[] { Game.getInstance().mapInfos[Client.getInstance().levelId].name };
    else {
      titleLines = TextRenderer.splitIntoTwoLines(Game.getInstance().mapInfos[Client.getInstance().levelId].name, 2);
    }
    this.layers = new ScrollPanel[3];
    ListData tabList = new ListData(-1000);
    tabList.labels = NameTranslations.current.mapTabs;
    setItems(tabList, 255, 88, 3);

    // Nine slots in three columns give divideRoundUp(9,3), that is 3 rows.
    this.slots = new Tally[9];
    for (int i = 0; i < this.slots.length; i++) {
      this.slots[i] = new Tally(0);
    }
    this.panel = new GridSelector((byte)1, 8, getItemHeight() + 60, 86, 86, 28, Util.divideRoundUp(this.slots.length, 3), 3);

    this.panel.setPosition(this.selectedIndex / 3);

    Vector entries = new Vector();
    int sharedAdded = 0;
    for (int j = 0; j < Client.getInstance().animators.size(); j++) {
      Npc npc = (Npc)Client.getInstance().animators.get(j);
      String str;
      if (npc.getSpriteData().title.length() > 0)
        str = npc.getSpriteData().name + " (" + npc.getSpriteData().title + ")";
      else {
        str = npc.getSpriteData().name;
      }
      // entries of type 48 are listed only once
      if (npc.typeId == 48) {
        if (sharedAdded == 0) {
          entries.add(new ItemGroup2(npc.typeId, str, 0));
          sharedAdded = 1;
        }
      }
      else {
        entries.add(new ItemGroup2(npc.typeId, str, 0));
      }
    }
    for (int i = 0; i < Client.getInstance().entityList.size(); i++) {
      Monster3 monster = (Monster3)Client.getInstance().entityList.elementAt(i);
      if (monster.flipped) {
        entries.add(new ItemGroup2(monster.typeId, monster.getInfo().name, 1));
      }
    }
    this.menuItems = entries;
    // The no-destination row goes first, so menu row n matches menuItems element n, and
    // handleEvent ignores row 0.
    this.menuItems.insertElementAt(new ItemGroup2(-1, NameTranslations.current.noDestination), 0);

    int k = this.menuItems.size();
    short[] ids = new short[k];
    String[] names = new String[this.menuItems.size()];
    for (int m = 0; m < this.menuItems.size(); m++) {
      ids[m] = (short)((ItemGroup2)this.menuItems.get(m)).id;
      names[m] = ((ItemGroup2)this.menuItems.get(m)).name;
    }
    // At most 7 rows are shown at once; the arrays still hold every entry.
    if (k > 7) {
      k = 7;
    }
    ListData menuList = new ListData(-2000, ids, names);
    this.menu = newList(this.panel.x + 1, this.panel.y - 10, this.panel.width - 4, k, menuList, this, 0);
    menuList.count = 0;
    addRowEntry(this.menu, 0);
    // Sets the tab selection to -1, which no tab uses. selectItem sets pendingPhase only when the
    // previous selection differs from the requested tab, so that first paint can load the tab's
    // image.
    tabList.count = -1;
    this.mapIndex = findCurrentMapIndex();
    selectItem(lastPhase);
    UiManager.getInstance().onMapOpened();
  }
}
