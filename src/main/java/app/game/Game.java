package app.game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The application's state: screen size and scale, the current screen manager, the server choice,
 * the game's tables, counters and flags. There is one object, reached as Game.getInstance(),
 * get(), getGame(), instance(), getState(), screen(), getScreen() and current(), and as Game2.
 */
public class Game {
	private static Game2 instance;

	/** Platform and build. */
	public static boolean isMobileBuild;
	public static boolean testMode;
	public static boolean limitedMode;
	public static boolean liteMode;
	public static boolean hideNpcNames;
	public static boolean paused;
	public static boolean loadingDone;
	public static int autoConnect;
	public static int idleTicks;
	/** Above 0 during an automatic re-login: the login is resent, then the character of that name chosen. */
	public static int retryTimer;
	public static int resourceState;
	private static boolean stopped;
	private static boolean rightToLeft;
	private static boolean hiddenMode;
	/** Folder of each downloadable file by name; a file not listed lies in the first folder. */
	private static final Hashtable fileFolders = new Hashtable();

	/** Screen size in pixels, drawing scale and frame counters. */
	public int screenWidth;
	public int screenHeight;
	public int width;
	public int height;
	public int worldWidth;
	public int worldHeight;
	public int scale = 1;
	public int baseScale = 1;
	public int uiScale = 1;
	public int zoom = 1;
	public int rowHeight = 1;
	public int tickCount;
	public int frameCounter;
	public int frameCount;
	public int frame;
	public int tick;
	public int ticks;
	public int animTick;
	public int mouseX;
	public int mouseY;
	public Point camera = new Point();

	/** The screen manager that MainScreen draws and sends input to. */
	public ScreenManager screenManager;
	/** Messages, confirms and prompts shown on the current screen manager. */
	public Session2 session = new Session2();
	public final Session2 hud = session;
	public final Session2 messageBox = session;
	public final Session2 messageBar = session;
	public final Session2 dialog = session;
	public final Session2 display = session;
	public final Session2 playerList = session;
	public SaveScreen saveScreen;
	public PreloadTask assetLoader = new PreloadTask();

	/** The tutorial pointer, one tracker under every name the screens use. */
	public ViewportTracker pointer;
	public ViewportTracker viewTracker;
	public ViewportTracker viewport;
	public ViewportTracker viewportTracker;
	public ViewportTracker selectionTracker;
	public ViewportTracker tracker;
	public ViewportTracker hint;
	public ViewportTracker hintArrow;
	public ViewportTracker tutorialPointer;
	public ViewportTracker tutorialArrow;
	public ViewportTracker panelController;

	/** Client identity sent at login. */
	public int version = 1;
	public int versionMajor = 1;
	public int versionMinor = 0;
	public int appVersion = 1;
	public int protocolVersion = 1;
	public int clientVersion = 1;
	public int clientSubtype;
	public int clientType;
	public boolean legacyClient;
	public int languageId;
	public int mode;
	public int variant;
	public int titleId;

	/** Server choice. */
	public ItemGroup[] serverGroups = new ItemGroup[0];
	public ServerEntry currentServer;
	public ServerEntry defaultServer;
	public ServerEntry specialServer;
	public ServerEntry lastServer;
	public ServerEntry currentAccount;
	public String serverHost;
	public int serverPort;
	public int serverId;
	public String loginHost;
	public int loginPort;

	/** Where resources come from and go. */
	public String resourcePath = "";
	public String baseDir = "";
	public String dataDir = "";
	public String baseUrl = "";
	public String cdnUrl = "";
	public String cdnPath = "";
	public String imagePath = "";
	public Vector pendingFiles = new Vector();

	/** Session state flags. */
	public boolean busy;
	public boolean syncing;
	public boolean downloading;
	public boolean reconnecting;
	public boolean reconnectPending;
	public boolean disconnectRequested;
	public boolean autoLoginBlocked;
	public boolean autoConnectCancelled;
	public boolean switchingServer;
	public boolean autoTargeting;
	public boolean needsRedraw;
	public boolean needsRefresh;
	public boolean redrawPending;
	public boolean refreshFlag;

	/** The game's tables, filled from the data the server sends. */
	public ItemDef[] itemDefs = new ItemDef[0];
	public ItemDef[] itemDefinitions = new ItemDef[0];
	public ItemInfo[] itemInfos = new ItemInfo[0];
	public ItemInfo[] propertyTypes = new ItemInfo[0];
	public ItemInfo[] itemTypes = new ItemInfo[0];
	public ItemInfo[] catalog = new ItemInfo[0];
	public ItemInfo[] effects = new ItemInfo[0];
	public ItemInfo[] factions = new ItemInfo[0];
	public ItemInfo[] statTypes = new ItemInfo[0];
	public ItemInfo[] skillInfos = new ItemInfo[0];
	public ItemInfo[] records = new ItemInfo[0];
	public ItemData2[] classDefs = new ItemData2[0];
	public ItemData2[] effectInfos = new ItemData2[0];
	public Node[] effectDefs = new Node[0];
	public ItemGroup3[] objectDefs = new ItemGroup3[0];
	public MapData[] spriteTable = new MapData[0];
	public MapData[] mapDataTable = new MapData[0];
	public LevelData[] monsterData = new LevelData[0];
	public FontGlyph[] glyphs = new FontGlyph[0];
	public Ability[] sprites = new Ability[0];
	public ObjectState[] objectStates = new ObjectState[0];
	public FrameData[] frameDataTable = new FrameData[0];
	public Vector animationSets = new Vector();
	public Hashtable placements = new Hashtable();
	public Hashtable clientPlacements = new Hashtable();
	public int[] xpTable = new int[0];
	public long[] levelCosts = new long[0];
	public long[] levelPrices = new long[0];
	public int[] weaponCost = new int[0];
	public int[] weaponPrice = new int[0];
	public int[] armorCost = new int[0];
	public int[] armorPrice = new int[0];
	public int[] shieldCost = new int[0];
	public int[] shieldPrice = new int[0];
	public long[] materialCounts = new long[0];
	public int[] skillExp = new int[0];
	public int[] itemValues = new int[0];
	public int[] primarySkillLevels = new int[0];
	public int[] secondarySkillLevels = new int[0];
	public int[] tertiarySkillLevels = new int[0];
	public int[] primaryRequiredValues = new int[0];
	public int[] secondaryRequiredValues = new int[0];
	public int[] tertiaryRequiredValues = new int[0];
	public int[][] stats = new int[5][0];
	public String[][] shopTabNames = { { "All", "Weapons", "Armour", "Jewels", "Potions", "Materials", "Other" } };
	public int shopTabIndex;
	public ItemRecipe[] recipes = new ItemRecipe[0];
	public Setting[] settings = new Setting[0];
	public MapInfo[] mapInfos = new MapInfo[0];
	public MapInfo[] worldMaps = new MapInfo[0];
	public EffectType[] effectTypes = new EffectType[0];
	public TextDef[] texts = new TextDef[0];
	/** The labels of the map's text signs, indexed by a SpeechBubble's style. */
	public ItemGroup2[] items = new ItemGroup2[0];
	/** Skill definitions, indexed by skill id. */
	public Skill[] skills = new Skill[0];
	/** Sets of body parts a unit can take on, indexed by set. */
	public SkillList[] partSets = new SkillList[0];
	public InputState inputState;

	/** A named setting of the game's data, such as a layout "left,top,width,height,slot". */
	public static final class Setting {
		public String key;
		public String value;
	}

	/** A property effect: its text, and the property type and group it belongs to. */
	public static final class EffectType {
		public int ownerId;
		public int group;
		public String name;
	}

	/** A skill: its id, kind, name, and the ability each use of it starts from. */
	public static final class Skill {
		public int id;
		public int type;
		/** The skill an attack of a type-1 skill with this id is done with. */
		public int templateIndex;
		public String name;
		public Ability ability;

		/** A fresh copy of the skill's ability. */
		public Ability createTemplate() {
			return ability == null ? null : ability.copy();
		}
	}

	/** A text of the game's data. */
	public static final class TextDef {
		public String text;
	}

	Game() {
	}

	public static Game getInstance() {
		if (instance == null) {
			instance = new Game2();
			instance.createTrackers();
		}
		return instance;
	}

	public static Game get() {
		return getInstance();
	}

	public static Game getGame() {
		return getInstance();
	}

	public static Game instance() {
		return getInstance();
	}

	public static Game getState() {
		return getInstance();
	}

	public static Game screen() {
		return getInstance();
	}

	public static Game getScreen() {
		return getInstance();
	}

	public static Game current() {
		return getInstance();
	}

	public static Game2 getViewport() {
		return Game2.getInstance();
	}

	public static boolean isPaused() {
		return paused;
	}

	/** Touch platforms: Android and iOS. */
	public static boolean isTouch() {
		ApplicationType t = Gdx.app.getType();
		return t == ApplicationType.Android || t == ApplicationType.iOS;
	}

	public static boolean isTouchScreen() {
		return isTouch();
	}

	public static boolean isReady() {
		return loadingDone;
	}

	public static boolean isBusy() {
		return getInstance().busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public static boolean isLoading() {
		return getInstance().downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public static boolean isStopped() {
		return stopped;
	}

	public static boolean isLiteMode() {
		return liteMode;
	}

	/** The lite build draws less. */
	public static boolean isLowDetail() {
		return liteMode;
	}

	/** The lite build shows the whole map without markers. */
	public static boolean useFullMap() {
		return liteMode;
	}

	public static boolean isRightToLeft() {
		return rightToLeft;
	}

	/** The hidden mode also turns off the tutorial hints. */
	public boolean hintsDisabled() {
		return hiddenMode;
	}

	public void enableHiddenMode() {
		hiddenMode = true;
	}

	public static int getBaseScale() {
		return getInstance().baseScale;
	}

	/** The download folder of a file: 0 for the first. */
	public static int findIndex(String fileName) {
		Integer index = (Integer) fileFolders.get(fileName);
		return index == null ? 0 : index;
	}

	public static int getFolderIndex(String fileName) {
		return findIndex(fileName);
	}

	public static int versionOf(String fileName) {
		return findIndex(fileName);
	}

	public String formatMaximum(int value) {
		return Util.formatNumber(value);
	}

	public String formatRank(short level) {
		return Util.formatNumber(level);
	}

	public ItemRecipe findRecipe(String name) {
		for (int i = 0; i < recipes.length; i++)
			if (recipes[i].name.equalsIgnoreCase(name))
				return recipes[i];
		return null;
	}

	/** Chooses the server to play on and saves it as "host:port" for the next start. */
	public void selectServer(ServerEntry server) {
		if (server == null)
			return;
		currentServer = server;
		serverHost = server.host;
		serverPort = server.port;
		serverId = server.id;
		Storage.putString("arr_server", server.host + ":" + server.port);
	}

	/** Loads the server list and chooses the saved or default server. */
	public void prepareMenu() {
		new ServerListLoader(Analytics.getInstance()).run();
	}

	public void connect() {
		Connection.getInstance().connect(serverHost, serverPort);
	}

	/** Downloads the missing resource files again, or all of them when forced, then reads the data. */
	public void reload(boolean forced) {
		if (forced || !Storage.getBoolean("arr_full"))
			new SyncTask().run();
		readData(Storage.loadText("arr_data_game", 0));
	}

	/**
	 * Fills the tables from the game's data file: one element a line, "table index field=value
	 * ...", where table is the name of a table above, index the element's place in it and each
	 * field one of the element's, a list as "1,2,3" and a list of lists as "1,2;3"; a number
	 * table's element is "value=n"; a line starting with # is a comment.
	 */
	void readData(String text) {
		if (text == null)
			return;
		for (String line : text.split("\r?\n")) {
			try {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] parts = line.split("\\s+(?=\\w+=)");
				String[] head = parts[0].split("\\s+");
				java.lang.reflect.Field table = Game.class.getField(head[0]);
				int index = Integer.parseInt(head[1]);
				Object array = table.get(this);
				if (array instanceof Vector) {
					// A list table names its element's class after the index.
					Vector list = (Vector) array;
					if (index >= list.size())
						list.setSize(index + 1);
					if (list.get(index) == null)
						list.set(index, Class.forName("app.game." + head[2]).getDeclaredConstructor().newInstance());
					setFields(list.get(index), parts);
					continue;
				}
				Class type = array.getClass().getComponentType();
				if (index >= java.lang.reflect.Array.getLength(array)) {
					Object grown = java.lang.reflect.Array.newInstance(type, index + 1);
					System.arraycopy(array, 0, grown, 0, java.lang.reflect.Array.getLength(array));
					table.set(this, array = grown);
				}
				if (type.isPrimitive() || type.isArray()) {
					// A number table's element is its one value: "table index value=n" (a list "value=1,2,3").
					java.lang.reflect.Array.set(array, index, parseValue(type, parts[1].substring(parts[1].indexOf('=') + 1).trim()));
					continue;
				}
				Object element = java.lang.reflect.Array.get(array, index);
				if (element == null) {
					try {
						element = type.getDeclaredConstructor(int.class).newInstance(index);
					} catch (NoSuchMethodException e) {
						element = type.getDeclaredConstructor().newInstance();
					}
					java.lang.reflect.Array.set(array, index, element);
				}
				setFields(element, parts);
			} catch (Exception e) {
				Util.logError(e, line);
			}
		}
	}

	private static void setFields(Object element, String[] parts) throws Exception {
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			java.lang.reflect.Field field = element.getClass().getField(parts[i].substring(0, eq));
			field.set(element, parseValue(field.getType(), parts[i].substring(eq + 1).trim()));
		}
	}

	/** A value of the data file as the field's type holds it. */
	private static Object parseValue(Class type, String text) {
		if (type.isArray()) {
			// A list of lists divides its lists by ";", a list its items by ",".
			boolean nested = type.getComponentType().isArray();
			String[] items = text.length() == 0 && !nested ? new String[0] : text.split(nested ? ";" : ",", -1);
			Object list = java.lang.reflect.Array.newInstance(type.getComponentType(), items.length);
			for (int i = 0; i < items.length; i++)
				java.lang.reflect.Array.set(list, i, parseValue(type.getComponentType(), items[i].trim()));
			return list;
		}
		if (type == String.class)
			return text;
		if (type == boolean.class)
			return Boolean.valueOf(text);
		if (type == MapInfo.MapNode.class) {
			// A world map's node is "map:x:y".
			String[] values = text.split(":");
			MapInfo.MapNode node = new MapInfo.MapNode();
			node.mapId = Integer.parseInt(values[0]);
			node.x = Integer.parseInt(values[1]);
			node.y = Integer.parseInt(values[2]);
			return node;
		}
		long value = Long.parseLong(text);
		if (type == byte.class)
			return (byte) value;
		if (type == short.class)
			return (short) value;
		if (type == int.class)
			return (int) value;
		return value;
	}

	public void onLoginScreenShown() {
		busy = false;
		reconnecting = false;
	}

	/** Goes back to the first screen. */
	public void leaveScreen() {
		screenManager = LoginScreen2.openScreen();
	}

	public void onTimeout() {
		exit();
	}

	public void shutdown() {
		exit();
	}

	/** Closes the connection and resources and ends the program. */
	public void exit() {
		stopped = true;
		Util.shutdown();
		Gdx.app.exit();
	}

	void createTrackers() {
		ViewportTracker t = new ViewportTracker();
		pointer = viewTracker = viewport = viewportTracker = selectionTracker = tracker = t;
		hint = hintArrow = tutorialPointer = tutorialArrow = panelController = t;
		inputState = InputState.getInstance();
	}
}
