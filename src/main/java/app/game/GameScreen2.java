package app.game;

import app.text.NameTranslations;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The in-world screen manager: the player, the world's units and the HUD, the packets the world
 * sends, and the opening of the in-game screens. Client is the same class under its other name.
 */
public class GameScreen2 extends ScreenManager {
	static Client instance;

	// Set while a channel change or a travel is pending, so that PositionSync holds the position.
	public static boolean debugMode;
	public static long lastPingTime;
	// Name of the one who killed the player, shown on the death notice.
	public static String pendingMessage = "";
	public static byte[] mapData;
	// Page of the auto-play settings, kept between openings.
	public static int frameTicks;
	public static int augmentFlags;

	// The map
	public byte level;
	public short levelId;
	public int worldWidth;
	public int mapHeight;
	// Pixels of the world per pixel of the map panel.
	public int lastCommandType = 1;
	public Tile[] tileShapes;
	/** The map's obstacles; a map with no obstacle data has none. */
	public ObstacleMap collisionMap = new ObstacleMap(new Polygon[0]);
	public Vector edges = new Vector();
	public Vector barriers = new Vector();
	public Vector doors = new Vector();
	public int waveLevel;
	public byte team;
	public int facing;
	public long expireTime;
	public boolean busy;
	public boolean blocked;
	public ItemPanel2 travelTarget;
	public ItemPanel2 savedTravelTarget;
	public int direction;
	public int targetIndex;
	public int walkCounter;

	// The world's units and effects
	public Vector playerList = new Vector();
	public Vector animators = new Vector();
	public Vector entityList = new Vector();
	public Vector deadSprites = new Vector();
	public Vector entities = new Vector();
	public Vector entries = new Vector();
	public Vector listeners = new Vector();
	public Vector actionQueue = new Vector();
	public Vector effectList = new Vector();
	public Vector effects = new Vector();
	public Vector pendingEffects = new Vector();
	public Vector activeJobs = new Vector();
	public Vector cooldowns = new Vector();
	public Vector actions = new Vector();
	public Ability[] bars = new Ability[0];
	public short[] skillSlots = new short[6];
	/** The hotbar's buttons, one for each of actions. */
	public Button[] hotbar = new Button[0];
	public short[] skillIds = new short[0];
	public Entity selectedTarget;
	public Entity previousTarget;
	public MapObject selectedObject;
	public ItemInfo2 cursorFrame;
	public int priorityTypeId = -1;
	public int energy;
	public long lastUpdate;
	public int frameCount;
	public int frameIndex;

	// The HUD
	public MapLayer mapLayer;
	public boolean hideHud;
	public Scene activeMenu;
	public MenuScreen4 mapView;
	public AttackOrder activeSlot2;
	public Emitter leftButton;
	public Button barSlot;
	public Button primaryButton;
	public Button secondaryButton;
	public Button[] dialogueButtons = new Button[0];
	// The HUD (map title, bars, target panel, timers, chat line, dialogue buttons) and the effect
	// icons: grouped panels, which the world draws and updates itself.
	public LayoutPanel hud;
	public LayoutPanel effectIcons;
	public Vector blockedTargets = new Vector();
	public TextField compassButton;
	public ToggleItem background;
	public ToggleItem centerButton;
	public ToggleItem cursorLeft;
	public ToggleItem guardStatus;
	public ToggleButton effectsE;
	public String statusText;
	public long elapsedTicks;
	public long lastSelectedIndex;
	public boolean hasSkillMark;
	public boolean hasNotice;
	public boolean hasPendingTooltip;
	public int borderWidth;
	public int regionCount;
	public int goldGain;
	public int entitySel;
	public int selectedSlot;
	public int screenId;
	public int screenState;
	public int subPhase;
	public Slider listView;
	public ListData listData;
	public Scene worldView;

	// Tutorial and the current dialogue
	public int itemCount;
	public int currentLevel;
	public int tutorialStage;
	public int tutorialStep;
	/** The tutorial's goal tile on the current map; null when it has none. */
	public MapTarget targetTile;
	/** The item id on the quick-use shortcut; 0 when none. */
	public int quickItemId = readQuickItem();
	public ItemDef pendingOrder;
	public ItemDef target;
	public DialogData dialog;
	public SelectedItem selectedItem;
	public boolean ready;

	// Chat
	public byte chatMode;
	public String chatPrefix = "";
	public boolean inTransit;
	public long cooldownEnd;
	public long lastActivity;
	public int retryCount;

	// Friends, enemies, party and mail
	public Vector friendEntries = new Vector();
	public Vector enemyEntries = new Vector();
	public Vector friendList = new Vector();
	public Vector enemyList = new Vector();
	public Vector nearbyPlayers = new Vector();
	public PlayerList inventory = new PlayerList();
	public boolean autoJoin;
	public Vector crewList = new Vector();
	public Vector mailNames = new Vector();

	// Shops and trade
	public ItemRecord[] bagItems = new ItemRecord[0];
	public ItemRecord[] shelfItems = new ItemRecord[0];
	public int shopCategory;
	public int shopMode;
	public int shopTab;
	public Item colorSettings = new Item();
	public int bagCount;
	public int foodCount;
	public int lastSeq;
	public int selectedIndex;
	public long connectStartTime;

	/**
	 * The HUD: a menu button at the bottom right opens the bottom bar; the bars and the target at
	 * the top, the minimap at the top right, the party panel with its toggle at the left.
	 */
	public GameScreen2() {
		// The HUD's buttons for the equipment slots and the inventory, left of the menu button.
		newLabel(width - 158, height - 52, NameTranslations.TabNames[0], this, 1068, -1);
		newLabel(width - 78, height - 52, NameTranslations.inventoryTitle, this, 1034, -1);
		// The widgets built here reach the world through getInstance.
		instance = (Client) this;
		// The wheel's prize: none until the server sends one.
		colorSettings.slot = -1;
		newLabel(width - 78, height - 26, NameTranslations.menuTexts[0], this, 1001, -1);
		hud = new LayoutPanel(this, (byte) 0, 4);
		effectIcons = new LayoutPanel(this, (byte) 0, 6);
		dialogueButtons = new Button[4];
		for (int i = 0; i < dialogueButtons.length; i++) {
			dialogueButtons[i] = new Button(width - 62, 90 + i * 16, 57, 14, "", this, 0, 7);
		}
		// Nothing fills the dialogue buttons yet: the panel that shows them starts closed.
		hud.setShown(false);
		effectsE = new ToggleButton(0, 0, NameTranslations.menuLabels[7], this, 4001);
		addWidget(effectsE);
		addWidget(new QuestPanel(0, 36, 90, 32, this));
		MinimapView minimap = new MinimapView(width - 86, 16, 84, 50, this);
		minimap.initViewport(levelId);
		addWidget(minimap);
	}

	public static GameScreen2 getInstance() {
		if (instance == null) {
			instance = new Client();
		}
		return instance;
	}

	// Packets of the world

	/** Asks the server to open its panel or list number n. */
	public static void sendSetTarget(int n) {
		try {
			Packet packet = new Packet((byte) 20);
			packet.writeByte(n);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Asks for page b of list a (a rank list, a catalogue tab). */
	public static void sendIntPair(int a, int b) {
		try {
			Packet packet = new Packet((byte) 21);
			packet.writeInt(a);
			packet.writeInt(b);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public static void sendUseSkill(int mode) {
		try {
			Packet packet = new Packet((byte) 22);
			packet.writeByte(mode);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Keeps auto-play alive on the server; PositionSync waits 500 ms after it. */
	public final void sendPing() {
		lastPingTime = Util.now();
		new Packet((byte) 23).sendIfConnected();
	}

	/** Revives the dead player where he fell. */
	public final void sendPing2() {
		new Packet((byte) 24).sendIfConnected();
	}

	/** Revives the dead player in town; the server then sends the world again. */
	public final void requestSync() {
		new Packet((byte) 25).sendIfConnected();
	}

	/** Picks up the drop lying at the object. */
	public static void sendDropRequest(Monster4 drop) {
		try {
			Packet packet = new Packet((byte) 26);
			packet.writeShort(drop.x);
			packet.writeShort(drop.y);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Travels to another map with a teleport item. */
	public static void sendMove(ItemPanel2 destination) {
		try {
			debugMode = true;
			Packet packet = new Packet((byte) 27);
			packet.writeShort(destination.mapId);
			packet.writeShort(destination.x);
			packet.writeShort(destination.y);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Uses the travel item 168 with a mode (a map id, or 86 for the return). */
	public static void useItemWithMode(int mode) {
		for (int i = 0; i < Unit.current().items.length; i++) {
			Item item = Unit.current().items[i];
			if (item != null && item.id == 168) {
				try {
					Packet packet = new Packet((byte) 28);
					packet.writeInt(item.slot);
					packet.writeShort(mode);
					packet.sendIfConnected();
				} catch (Exception e) {
					Util.logError(e);
				}
				return;
			}
		}
	}

	private static int readQuickItem() {
		try {
			return Integer.parseInt(Storage.getString("quick_item").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Puts the item id on the quick-use shortcut; save keeps it for the next start. */
	public final void setQuickItem(int id, boolean save) {
		quickItemId = id;
		if (save) {
			Storage.putString("quick_item", String.valueOf(id));
		}
	}

	/**
	 * Sells the item, or with all every stack of the same item id, in the list form the sell
	 * screen sends (InventoryScreen3: b count, then b container and i slot of each).
	 */
	public static void sellItem(Item item, boolean all) {
		try {
			Vector list = new Vector();
			list.add(item);
			if (all) {
				Item[] items = Unit.current().items;
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null && items[i] != item && items[i].id == item.id) {
						list.add(items[i]);
					}
				}
			}
			Packet packet = Packet.createRequestPacket((byte) -47);
			packet.writeByte(list.size());
			for (int i = 0; i < list.size(); i++) {
				packet.writeByte(((Item) list.get(i)).container);
				packet.writeInt(((Item) list.get(i)).slot);
			}
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Uses one of the item. */
	public final void applyItem(Item item) {
		try {
			Packet packet = new Packet((byte) 30);
			packet.writeInt(item.slot);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Walks to the nearest NPC of the type. */
	public static void selectNpc(short typeId) {
		Npc nearest = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < getInstance().animators.size(); i++) {
			Npc npc = (Npc) getInstance().animators.get(i);
			if (npc.typeId == typeId && Util.distance(npc, Unit.current()) < best) {
				nearest = npc;
				best = Util.distance(npc, Unit.current());
			}
		}
		if (nearest != null) {
			Unit.current().requestMove(nearest.x, nearest.y);
		}
	}

	private static void sendName(int opcode, String name) {
		Packet packet = new Packet((byte) opcode);
		packet.writeString(name);
		packet.sendIfConnected();
	}

	/** Asks the player of that name to be a friend. */
	public static void sendCommand(String name) {
		sendName(75, name);
	}

	/** Uses the item (a ticket) once. */
	public static void sendCommand(Item item) {
		getInstance().applyItem(item);
	}

	public static void acceptFriend(String name) {
		sendName(77, name);
	}

	/** Asks the player of that name to trade. */
	public static void sendChatMessage(String name) {
		sendName(80, name);
	}

	/** Invites the player of that name to the party. */
	public static void sendChatMessage2(String name) {
		sendName(48, name);
	}

	/** Asks to join the team of the player of that name. */
	public static void sendTextPacket(String name) {
		sendName(49, name);
	}

	public final void sendPlayerRequest(String name) {
		sendName(78, name);
	}

	public final void sendAction(String name) {
		sendPlayerRequest(name);
	}

	public static void requestPlayerProfile(String name) {
		sendName(79, name);
	}

	public final void inspectPlayer(String name) {
		requestPlayerProfile(name);
	}

	public final void sendPlayerAction(String name) {
		sendName(84, name);
	}

	/** Asks where the player of that name is. */
	public final void sendNameRequest(String name) {
		sendName(85, name);
	}

	/** Sends a chat line on the current channel: the open chat screen's (its drop-down, set by its tab), else the chat mode kept. */
	public static void sendString(String text) {
		try {
			Packet packet = new Packet((byte) 86);
			packet.writeByte(getInstance().mapView != null ? getInstance().mapView.optionPanel.getSelected() : getInstance().chatMode);
			packet.writeString(getInstance().chatPrefix + text);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Sends the field's text as a chat line and empties the field. */
	public final void handleChatInput(TextField field) {
		String text = field.getText().trim();
		if (text.length() == 0) {
			return;
		}
		sendString(text);
		lastActivity = Util.elapsedTime();
		field.setText("");
	}

	public static void openWebsite() {
		Gdx.net.openURI("https://game.example/topup");
	}

	// Screens

	/** Opens the private chat with the player of that name. */
	public final void beginPrivateChat(String name, MenuScreen5 chat) {
		InventoryPanel.lastWhisper = InventoryPanel.chatTarget = name;
		pushScreen(chat);
	}

	public static void showPanel(String name, PopupMenu from) {
		from.close();
		getInstance().beginPrivateChat(name, new MenuScreen5(getInstance(), 5));
	}

	/** Opens the side menu of the world: its entries are the option values 7 to 14. */
	public final void openMainMenu() {
		short[] options = {7, 8, 9, 10, 11, 12, 13, 14};
		String[] labels = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			labels[i] = NameTranslations.optionLabels[options[i]];
		}
		pushScreen(new LevelSelectScreen(this, new ListData(0, options, labels), 0));
	}

	public final void createController() {
		pushScreen(OptionsScreen3.getInstance());
	}

	public final void reopenMap() {
		if (mapLayer != null && !widgets.contains(mapLayer)) {
			addWidget(mapLayer);
		}
	}

	public final void showMessage(String text, int color) {
		sendChatMessage(text, color);
	}

	// The world

	/** The player is in the world: its messages show over the screens opened on it. */
	public final boolean canAct() {
		return Unit.current() != null;
	}

	public final boolean canUseSkill() {
		return current == this && canAct() && !busy;
	}

	public final boolean isBusyState() {
		return busy || blocked;
	}

	public final boolean isHostileMode() {
		return getMapInfo().type == 6;
	}

	/** A player is an enemy on a team map when he is of the other team, elsewhere when listed as one. */
	public final boolean canAttack(Unit unit) {
		if (unit == null || unit.equals(Unit.current())) {
			return false;
		}
		if (inventory != null && inventory.hasMember(unit.name)) {
			return false;
		}
		if (isHostileMode()) {
			return unit.team != team;
		}
		for (int i = 0; i < enemyList.size(); i++) {
			if (((RosterEntry) enemyList.elementAt(i)).name.equals(unit.name)) {
				return true;
			}
		}
		return false;
	}

	public final boolean isNameInList(String name) {
		for (int i = 0; i < friendList.size(); i++) {
			if (((RosterEntry) friendList.elementAt(i)).name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public final Unit findPlayerByName(String name) {
		for (int i = 0; i < playerList.size(); i++) {
			Unit unit = (Unit) playerList.get(i);
			if (unit.name.equals(name)) {
				return unit;
			}
		}
		return null;
	}

	/** Where an NPC stands on the spot, so that a door's marker is drawn there. */
	public static Point findObjectAt(short x, short y) {
		for (int i = 0; i < getInstance().animators.size(); i++) {
			Npc npc = (Npc) getInstance().animators.get(i);
			if (Math.abs(npc.x - x) < 24 && Math.abs(npc.y - y) < 24) {
				return Point.of(npc.x, npc.y);
			}
		}
		return null;
	}

	/** Whether the line between the two points crosses a barrier: the route finder's test. */
	public final boolean canPlace(Point from, Point to) {
		for (int i = 0; i < barriers.size(); i++) {
			Point[] points = ((Polygon) barriers.get(i)).points;
			for (int j = 0; j < points.length - 1; j++) {
				if (Util.segmentIntersection(from, to, points[j], points[j + 1]) != null) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean hasNearbyObject() {
		for (int i = 0; i < animators.size(); i++) {
			if (Util.distance((Npc) animators.get(i), Unit.current()) < 48) {
				return true;
			}
		}
		return false;
	}

	public final Ability findMapObject(int index) {
		for (int i = 0; i < bars.length; i++) {
			if (bars[i] != null && bars[i].typeIndex == index) {
				return bars[i];
			}
		}
		return null;
	}

	/** Where the NPC of the type stands, for the tutorial's pointer. */
	public final Point findMarker(int typeId) {
		for (int i = 0; i < animators.size(); i++) {
			Npc npc = (Npc) animators.get(i);
			if (npc.typeId == typeId) {
				return Point.of(npc.x, npc.y);
			}
		}
		return null;
	}

	public final MapInfo getCurrentTemplate() {
		return Game.getInstance().mapInfos[levelId];
	}

	public final MapInfo getMapInfo() {
		return getCurrentTemplate();
	}

	public final short[] getSkillSlots() {
		return skillSlots;
	}

	/** Puts the hotbar's abilities in the order of skillSlots. */
	public final void refreshSkillSlots() {
		for (int slot = 0; slot < skillSlots.length; slot++) {
			for (int i = 0; i < actions.size(); i++) {
				if (((Ability) actions.elementAt(i)).typeIndex == skillSlots[slot] && i != slot && slot < actions.size()) {
					Collections.swap(actions, i, slot);
				}
			}
		}
		showHotbar();
	}

	/** The hotbar at the left, a row above the HUD's buttons: a button for each of actions in their order (1100 + index); a tap offers its slots. */
	public final void showHotbar() {
		for (int i = 0; i < hotbar.length; i++) {
			removeWidget(hotbar[i]);
		}
		hotbar = new Button[actions.size()];
		for (int i = 0; i < hotbar.length; i++) {
			addWidget(hotbar[i] = new Button(4 + i * 64, Game.getInstance().screenHeight - 78, 62, 22, ((Ability) actions.get(i)).getType().name, this, 1100 + i, -1));
		}
	}

	public final int getCurrentPlayerIndex() {
		return targetIndex;
	}

	public final ItemDef getTarget() {
		return target;
	}

	public final ItemDef getActiveItem() {
		return pendingOrder;
	}

	public final ItemDef pendingOrder() {
		return pendingOrder;
	}

	public final ItemDef currentItemDef() {
		return target;
	}

	public final ItemDef getSelectedItemDef() {
		return target;
	}

	public final DialogData currentDialog() {
		return dialog;
	}

	public final DialogData getDialogData() {
		return currentDialog();
	}

	public final SelectedItem getSelectedItem() {
		return selectedItem;
	}

	/** Registers an object for painting this frame. */
	public final void addEntry(Entity entry) {
		if (!entries.contains(entry)) {
			entries.addElement(entry);
		}
	}

	/** Paints the world from the back to the front. */
	public final void sortEntries() {
		Collections.sort(entries, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				return ((Entity) a).y - ((Entity) b).y;
			}
		});
	}

	/** Shakes the view for the given milliseconds. */
	public final void setLevel(int millis) {
		expireTime = Util.now() + millis;
	}

	public final void reset() {
		frameIndex = 0;
	}

	public final void resetState() {
		selectedTarget = null;
		travelTarget = null;
		savedTravelTarget = null;
	}

	/** Remembers where auto-play started, so that it returns there. */
	public final void saveOrigin() {
		savedTravelTarget = new ItemPanel2(levelId, Unit.current().x, Unit.current().y);
	}

	public final void rebuildWidgets() {
		widgets.clear();
		if (mapLayer != null) {
			addWidget(mapLayer);
		}
	}

	/** Draws the map's routes (its edges) onto the minimap image. */
	public final void drawRoutes(Bitmap image, int tileSize, boolean clear) {
		if (clear) {
			image.pixmap.setColor(0);
			image.pixmap.fill();
		}
		image.pixmap.setColor(0x8C8C8CFF);
		for (int i = 0; i < edges.size(); i++) {
			Point[] points = ((Polygon) edges.get(i)).points;
			for (int j = 0; j < points.length - 1; j++) {
				image.pixmap.drawLine(points[j].x / tileSize, points[j].y / tileSize, points[j + 1].x / tileSize, points[j + 1].y / tileSize);
			}
		}
	}

	/** Bit 1 and bit 2: which of the wheel's two extra options the server offers. */
	public static int canAugmentItem() {
		return augmentFlags;
	}

	// The map data that the background refresher cycles through.

	static void nextWalkCounter(Client client) {
		client.walkCounter++;
	}

	static int getWalkCounter(Client client) {
		return client.walkCounter;
	}

	static void resetWalkCounter(Client client, int value) {
		client.walkCounter = value;
	}

	public final void startBackgroundTask() {
		new Thread(new CacheRefresher((Client) this)).start();
	}

	// Drawing helpers

	/** Draws a frame of the widget's size, with cut corners, at x, y of a cached image. */
	public static void drawRoundedFrame(Pixmap canvas, UiPainter frame, int x, int y, int fillColor) {
		int scale = Game.getInstance().scale;
		int w = frame.width * scale;
		int h = frame.height * scale;
		canvas.setColor(fillColor);
		canvas.fillRectangle(x * scale + 1, y * scale + 1, w - 2, h - 2);
		canvas.setColor(0x5A3C1EFF);
		canvas.drawLine(x * scale + 1, y * scale, x * scale + w - 2, y * scale);
		canvas.drawLine(x * scale + 1, y * scale + h - 1, x * scale + w - 2, y * scale + h - 1);
		canvas.drawLine(x * scale, y * scale + 1, x * scale, y * scale + h - 2);
		canvas.drawLine(x * scale + w - 1, y * scale + 1, x * scale + w - 1, y * scale + h - 2);
	}

	public static void drawBackground(Graphics g) {
		g.setColor(0xFF000000);
		g.fillRect(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
	}

	/** The bottom bar's codes 1001 to 1099 come here: each opens its screen of the world. */
	@Override
	public void handleEvent(int action, Object data, Callback source) {
		switch (action) {
			case 1001:
				pushScreen(new MenuScreen3(this));
				break;
			// Each bar code does what the popups' shortcut with the same icon does (PopupMenu 5651-5657).
			case 1067:
				sendSetTarget(86);
				break;
			case 1033:
				sendSetTarget(88);
				break;
			case 1032:
				pushScreen(new MailboxScreen(this));
				break;
			case 1063:
				sendSetTarget(ChatScene.channelNames == null ? 56 : 111);
				break;
			case 1036:
				createController();
				break;
			case 1035:
				pushScreen(new ShopScreen3(this));
				break;
			case 1068:
				pushScreen(new ItemTabPanel(this, NameTranslations.TabNames));
				break;
			case 1034:
				pushScreen(new InventoryPanel3(this));
				break;
			default:
				if (action >= 1100 && action - 1100 < actions.size()) {
					pushScreen(new FormationScreen(this, null, Unit.current(), (Ability) actions.get(action - 1100)));
				}
		}
	}

	@Override
	public void handleSimpleEvent(int event, Object data) {
	}

	/** A tap on another player of the world opens the player menu on that player; one on the player's effect (5000 + index) its popup. */
	@Override
	public void handleEvent(ClickRegion region, int x, int y) {
		if (region.code >= 3000 && region.code - 3000 < playerList.size()) {
			openPlayerMenu((Unit) playerList.get(region.code - 3000));
		} else if (region.code >= 5000) {
			WorldObject effect = (WorldObject) Unit.current().effects.get(region.code - 5000);
			addWidget(new ListScreen(effect.x, effect.y + 18, this, effect));
		}
	}

	/** The player menu: the name menu's actions (4001 to 4004), then the player form's (codes 50 to 63). */
	public final void openPlayerMenu(Unit unit) {
		int[] codes = {4001, 4002, 4003, 4004, 50, 52, 54, 58, 60, 61, 63};
		String[] labels = new String[codes.length];
		labels[0] = NameTranslations.addFriend;
		labels[1] = NameTranslations.option2;
		labels[2] = NameTranslations.option3;
		labels[3] = NameTranslations.option4;
		System.arraycopy(NameTranslations.playerActions, 0, labels, 4, NameTranslations.playerActions.length);
		pushScreen(new MenuScreen2(this, unit.name, labels, codes, unit));
	}

	/** The player menu on the player of that name: the one in the world, else one known by the name only. */
	public final void openPlayerMenu(String name) {
		Unit unit = findPlayerByName(name);
		if (unit == null) {
			unit = new Unit();
			unit.name = name;
		}
		openPlayerMenu(unit);
	}

	/** The HUD panels slide and place their buttons. */
	@Override
	public void update() {
		hud.update();
		effectIcons.update();
	}

	/**
	 * Moves the player by the held keys, steps the world's objects and sends the player's position
	 * when it changed, and counts down the wait a sign out from a menu starts; at its end the
	 * world's screens (the "Signing out..." notice) close and the player signs out.
	 */
	@Override
	public void tick() {
		moveByKeys();
		Unit.current().walk();
		tickWorld();
		PositionSync.syncPosition(false);
		Session session = Session.get();
		if (session.delay > 0 && --session.delay == 0 && SaveScreen.resetPending) {
			SaveScreen.resetPending = false;
			closeAllLayers();
			Session.logout();
			Game.getInstance().screenManager = LoginScreen2.openScreen();
		}
	}

	/**
	 * The held arrow keys (up, down, left, right in KeyState's slots 2, 8, 4, 6) walk the player
	 * while the world is shown; under another screen, which gets the keys' releases, they are let go.
	 */
	private void moveByKeys() {
		Unit player = Unit.current();
		if (current != this || !canAct()) {
			clickState.reset();
			return;
		}
		if (clickState.held[2]) {
			player.y -= player.speed;
		}
		if (clickState.held[8]) {
			player.y += player.speed;
		}
		if (clickState.held[4]) {
			player.x -= player.speed;
			player.facingDir = 3;
		}
		if (clickState.held[6]) {
			player.x += player.speed;
			player.facingDir = 2;
		}
	}

	/**
	 * One step of the world's objects, as BattleScreen2.tick steps its preview, and this frame's
	 * entries: the objects that Emitters and WorldObjects registered, the player, the other players,
	 * the NPCs, the monsters and the effects, from the back to the front.
	 */
	private void tickWorld() {
		Unit player = Unit.current();
		entries.clear();
		if (player.action != null) {
			player.action.step(listeners, actionQueue);
		}
		for (int i = 0; i < entityList.size(); i++) {
			((Monster3) entityList.get(i)).update();
		}
		for (int i = listeners.size() - 1; i >= 0; i--) {
			SteeringUnit unit = (SteeringUnit) listeners.get(i);
			unit.move();
			if (unit.tickAndSpawn()) {
				listeners.remove(i);
			}
		}
		for (int i = actionQueue.size() - 1; i >= 0; i--) {
			Emitter emitter = (Emitter) actionQueue.get(i);
			emitter.tickSpawn();
			if (emitter.isHeld()) {
				actionQueue.remove(i);
			}
		}
		for (int i = effectList.size() - 1; i >= 0; i--) {
			MapObject sprite = (MapObject) effectList.get(i);
			sprite.advanceFrame();
			if (sprite.isFinished()) {
				effectList.remove(i);
			}
		}
		for (int i = effects.size() - 1; i >= 0; i--) {
			((MovingSprite) effects.get(i)).moveTowardTarget();
		}
		for (int i = entities.size() - 1; i >= 0; i--) {
			Mover mover = (Mover) entities.get(i);
			mover.update();
			if (mover.finished) {
				entities.remove(i);
			}
		}
		FloatingMessage.update();
		addEntry(player);
		Vector[] drawn = {playerList, animators, entityList, listeners, actionQueue, effectList, effects, entities};
		for (int list = 0; list < drawn.length; list++) {
			for (int i = 0; i < drawn[list].size(); i++) {
				addEntry((Entity) drawn[list].get(i));
			}
		}
		sortEntries();
	}

	/** Each other player of the world takes a tap (3000 + its index), on the box where it stands. */
	@Override
	public Vector createItems() {
		Vector regions = new Vector();
		for (int i = 0; i < playerList.size(); i++) {
			Unit unit = (Unit) playerList.get(i);
			regions.addElement(new ClickRegion(3000 + i, unit.x - 16, unit.y - 48, unit.x + 16, unit.y + 8, null, this));
		}
		// the effect icons where the HUD drew them
		for (int i = 0; i < Unit.current().effects.size(); i++) {
			WorldObject effect = (WorldObject) Unit.current().effects.get(i);
			regions.addElement(new ClickRegion(5000 + i, effect.x, effect.y, effect.x + 16, effect.y + 16, null, this));
		}
		return regions;
	}

	/** The world's objects, then their names and bars over them, the floating texts and the HUD. */
	@Override
	public void paint(Graphics g) {
		for (int i = 0; i < entries.size(); i++) {
			((Entity) entries.elementAt(i)).paintOverlay(g);
		}
		for (int i = 0; i < entries.size(); i++) {
			((Entity) entries.elementAt(i)).paintBase(g);
		}
		FloatingMessage.drawAll(g);
		effectIcons.draw(g);
		hud.draw(g);
	}

	@Override
	public void clearFinishedAnim() {
	}

	@Override
	public void initScreen() {
	}
}
