package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The in-game hub and its menus and dialogs: the screens as the user drives them, and what they send. */
class HubJobsTest {
	private GameScreen2 world;
	private final Game game = Game.getInstance();
	private final MapInfo[] maps = game.mapInfos;
	private final MapInfo[] worlds = game.worldMaps;
	private final int width = game.screenWidth;
	private final int height = game.screenHeight;
	private final Item[] items = Unit.current().items;
	// The saved settings the screens read: flag 19 hides the map images, byte 29 places popups.
	private byte mapsHidden;
	private byte placement = -1;

	/** Puts back the game's data and the world state the tests change. */
	@AfterEach
	void restore() {
		if (placement >= 0) {
			ConfigStore.getInstance().setByte(19, mapsHidden);
			ConfigStore.getInstance().setByte(29, placement);
		}
		game.mapInfos = maps;
		game.worldMaps = worlds;
		game.screenWidth = width;
		game.screenHeight = height;
		Unit.current().items = items;
		Unit.current().spin = 0;
		GameScreen2.debugMode = false;
		world = GameScreen2.getInstance();
		world.screenStack.clear();
		world.screenStack.addElement(world);
		world.current = world;
		world.itemCount = 0;
		world.level = 0;
		world.levelId = 0;
		world.dialog = null;
		world.actionQueue.clear();
		world.effectList.clear();
	}

	/** Connects the client to a test peer, with the world screen as the current screen manager. */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = GameScreen2.getInstance();
		Game.getInstance().screenManager = world;
		Game.getInstance().screenWidth = 480;
		Game.getInstance().screenHeight = 320;
		mapsHidden = ConfigStore.getInstance().getByte(19);
		placement = ConfigStore.getInstance().getByte(29);
		ConfigStore.getInstance().setByte(19, 0);
		ConfigStore.getInstance().setByte(29, 0);
		world.screenStack.clear();
		world.screenStack.addElement(world);
		world.current = world;
		return wire;
	}

	/** Taps the region with that code (the screen's own first, then its widgets'); it must be offered. */
	private static void tap(Scene screen, int code) {
		tapAt(screen, code, 1, 1);
	}

	/** Taps the row of the list region with that code, pressing and releasing on the row as a finger does. */
	private static void tap(Scene screen, int code, int row) {
		Slider list = region(screen, code).anchor;
		int at = row * list.itemSize + 1;
		tapAt(screen, code, list.orientation == 0 ? at : 1, list.orientation == 0 ? 1 : at);
	}

	/** Taps the region with that code at x, y (in a list or grid region, its content's pixels). */
	private static void tapAt(Scene screen, int code, int x, int y) {
		ClickRegion region = region(screen, code);
		if (region.anchor != null) {
			region.anchor.beginDrag(x, y);
			region.anchor.handleRelease(x, y);
		}
		region.owner.handleEvent(region, 0, 0);
	}

	private static ClickRegion region(Scene screen, int code) {
		for (int i = -1; i < screen.widgets.size(); i++) {
			Callback owner = i < 0 ? screen : (Callback) screen.widgets.get(i);
			Vector regions = owner.createItems();
			for (int j = 0; regions != null && j < regions.size(); j++) {
				if (((ClickRegion) regions.get(j)).code == code) {
					return (ClickRegion) regions.get(j);
				}
			}
		}
		throw new AssertionError("no region " + code + " on " + screen.getClass().getSimpleName());
	}

	private static boolean offers(Scene screen, int code) {
		try {
			region(screen, code);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** Types the text into the screen's first text field. */
	private static void type(Scene screen, String text) {
		for (int i = 0; i < screen.widgets.size(); i++) {
			if (screen.widgets.get(i) instanceof TextField) {
				((TextField) screen.widgets.get(i)).setText(text);
				return;
			}
		}
		throw new AssertionError("no text field");
	}

	/** Runs the screen's frames until its slide has ended. */
	private static void settle(Scene screen) {
		for (int i = 0; i < 400 && screen.scrollAnim != null; i++) {
			screen.lateUpdateAll();
		}
		assertTrue(screen.scrollAnim == null, "still sliding");
	}

	@Test
	void textLineSendsTheTypedText() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				MenuScreen screen = new MenuScreen(world);
				world.pushScreen(screen);
				type(screen, "hello there");
				tap(screen, 100);
			});
			assertEquals("hello there", wire.expect(-123, -93).readString());
		}
	}

	/** Opens the side menu from the bottom bar's Menu button and picks the row once it has slid out. */
	private void sideMenu(int row) {
		tap(world, 1001);
		tap(world.current, 513);
		LevelSelectScreen menu = (LevelSelectScreen) world.current;
		settle(menu);
		tap(menu, 1100, row);
		settle(menu);
		menu.lateUpdateAll();
	}

	@Test
	void sideMenuCodeAndNamePromptsSendTheirText() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				sideMenu(4);
				TextPromptDialog code = (TextPromptDialog) world.current;
				type(code, "GIFT2024");
				tap(code, 1001);
				sideMenu(7);
				NamePanel name = (NamePanel) world.current;
				type(name, "Bert");
				tap(name, 1001);
			});
			assertEquals("GIFT2024", wire.expect(-123, -110).readString());
			assertEquals("Bert", wire.expect(-123, -110).readString());
		}
	}

	@Test
	void sideMenuEntryRunsAfterTheSlide() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> sideMenu(0));
			assertEquals(72, wire.expect(20).readByte());
		}
	}

	@Test
	void positionSyncSendsAbsolutePositionThenSteps() throws Exception {
		try (Wire wire = open()) {
			Unit player = Unit.current();
			GameScreen2.debugMode = false;
			PositionSync.lastX = 100;
			PositionSync.lastY = 100;
			player.x = 120;
			player.y = 140;
			PositionSync.syncPosition(false);
			Packet p = wire.expect(1);
			assertEquals(120, p.readShort());
			assertEquals(140, p.readShort());
			player.x = 115;
			PositionSync.syncPosition(false);
			assertEquals(-5, wire.expect(3).readByte());
		}
	}

	@Test
	void linePickerFromTheServerSendsTheChosenLineButNotTheCurrentOne() throws Exception {
		try (Wire wire = open()) {
			Packet lines = new Packet((byte) 60);
			lines.writeByte(120);
			for (int i = 0; i < 9; i++) {
				lines.writeByte(i == 4 ? 2 : 0);
			}
			world.level = 4;
			wire.reply(lines);
			Wire.await(() -> world.current instanceof InventoryPanel4);
			InventoryPanel4 picker = (InventoryPanel4) world.current;
			assertEquals(2, picker.slots[4].value);
			wire.onApp(() -> tapAt(picker, 5001, 32 + 1, 32 + 1));
			assertTrue(wire.silent(-7));
			world.level = 0;
			wire.onApp(() -> tapAt(picker, 5001, 32 + 1, 32 + 1));
			assertEquals(4, wire.expect(-7).readByte());
			assertTrue(GameScreen2.debugMode);
		}
	}

	@Test
	void deathNoticeRevivesHereOrInTown() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				MainMenuScreen notice = new MainMenuScreen(world);
				world.pushScreen(notice);
				tap(notice, 102);
				tap(world.current, 2003);
			});
			wire.expect(25);
			wire.onApp(() -> {
				MainMenuScreen notice = new MainMenuScreen(world);
				world.pushScreen(notice);
				tap(notice, 101);
			});
			wire.expect(24);
		}
	}

	@Test
	void tapDuringATimedActionCancelsIt() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				ProgressScreen bar = new ProgressScreen(world, 5000, "Mining", 0);
				world.pushScreen(bar);
				tap(bar, 1000);
			});
			wire.expect(7);
		}
	}

	@Test
	void serverNoticeShowsItsNumberAndAcknowledges() throws Exception {
		try (Wire wire = open()) {
			Packet notice = new Packet((byte) -123);
			notice.writeByte(-83);
			notice.writeInt(1500);
			wire.reply(notice);
			Wire.await(() -> world.current instanceof MessageScreen);
			assertEquals(1500, ((MessageScreen) world.current).result);
			wire.onApp(() -> tap(world.current, 1000));
			wire.expect(-123, -83);
		}
	}

	/** The server's owner dialog, for the team's owner or a member; waits until it shows. */
	private void ownerDialog(Wire wire, boolean owner, int value) throws Exception {
		Scene before = world.current;
		Packet dialog = new Packet((byte) -123);
		dialog.writeByte(-49);
		dialog.writeBoolean(owner);
		dialog.writeBoolean(false);
		dialog.writeInt(value);
		wire.reply(dialog);
		Wire.await(() -> world.current instanceof OptionsScreen && world.current != before);
	}

	@Test
	void ownerDialogFromTheServerSendsTheConfirmedChoice() throws Exception {
		try (Wire wire = open()) {
			ownerDialog(wire, true, 90);
			wire.onApp(() -> {
				OptionsScreen dialog = (OptionsScreen) world.current;
				type(dialog, "Welcome");
				tap(dialog, 1002);
				tap(world.current, 2012);
			});
			Packet p = wire.expect(-123, -49);
			assertEquals(0, p.readByte());
			assertEquals("Welcome", p.readString());
		}
	}

	@Test
	void numberDialogsSendTheirAmounts() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				TextInputScreen points = new TextInputScreen(world);
				world.pushScreen(points);
				type(points, "12");
				tap(points, 100);
				TransferDialog transfer = new TransferDialog(world, 40);
				world.pushScreen(transfer);
				type(transfer, "30");
				tap(transfer, 100);
				RenameDialog gift = new RenameDialog(world, "Anna");
				world.pushScreen(gift);
				type(gift, "250");
				tap(gift, 100);
			});
			assertEquals(12, wire.expect(-123, -95).readShort());
			assertEquals(30, wire.expect(-123, -94).readShort());
			Packet p = wire.expect(-123, -98);
			assertEquals("Anna", p.readString());
			assertEquals(250, p.readShort());
		}
	}

	@Test
	void serverPromptSendsByItsOkCode() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				MessageDialog3 prompt = new MessageDialog3(world, "Bid?", 0, 300);
				prompt.index = 6;
				world.pushScreen(prompt);
				type(prompt, "Sword");
				tap(prompt, 300);
				MessageDialog3 number = new MessageDialog3(world, "How many?", 2, 101);
				world.pushScreen(number);
				type(number, "7");
				tap(number, 101);
				MessageDialog3 text = new MessageDialog3(world, "Note?", 0, 102);
				world.pushScreen(text);
				type(text, "Hi all");
				tap(text, 102);
			});
			Packet p = wire.expect(-33);
			assertEquals("Sword", p.readString());
			assertEquals(6, p.readInt());
			assertEquals(7, wire.expect(-92).readShort());
			assertEquals("Hi all", wire.expect(-123, -92).readString());
		}
	}

	@Test
	void serverMessageButtonAnswersWithItsAction() throws Exception {
		try (Wire wire = open()) {
			Packet message = new Packet((byte) -122);
			message.writeString("Join the event");
			message.writeByte(-60);
			wire.reply(message);
			Wire.await(() -> world.current instanceof MessageDialog);
			wire.onApp(() -> tap(world.current, 10002));
			wire.expect(-122, -60);
		}
	}

	@Test
	void codeDialogsSendTheTypedCode() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.showPromptDialog(null);
				type(world.current, "AB12");
				tap(world.current, 10004);
				world.showInputDialog("Anna", null, (byte) 33);
				type(world.current, "XY34");
				tap(world.current, 190);
			});
			assertEquals("AB12", wire.expect(-125, -128).readString());
			assertEquals("XY34", wire.expect(-123, 33).readString());
		}
	}

	/** Ninety maps, and world maps whose nodes place the given maps 30 px apart. */
	private static void maps(int[][] nodes) {
		Game.getInstance().mapInfos = new MapInfo[90];
		for (int i = 0; i < 90; i++) {
			Game.getInstance().mapInfos[i] = new MapInfo();
			Game.getInstance().mapInfos[i].id = i;
			Game.getInstance().mapInfos[i].name = "Map" + i;
		}
		Game.getInstance().worldMaps = new MapInfo[nodes.length];
		for (int w = 0; w < nodes.length; w++) {
			MapInfo map = Game.getInstance().worldMaps[w] = new MapInfo();
			map.id = w;
			map.nodes = new MapInfo.MapNode[nodes[w].length];
			for (int n = 0; n < nodes[w].length; n++) {
				map.nodes[n] = new MapInfo.MapNode();
				map.nodes[n].mapId = nodes[w][n];
				map.nodes[n].x = map.nodes[n].y = 40 + 30 * n;
			}
		}
	}

	/** Opens the world map, selects the node and presses travel. */
	private MapPanel travel(int node) {
		MapPanel map = new MapPanel(world);
		world.pushScreen(map);
		map.selectItem(node);
		map.paint(new Graphics(null));
		tap(map, 4001);
		return map;
	}

	@Test
	void barRankingEntryOpensTheMapOnTheServersAnswer() throws Exception {
		try (Wire wire = open()) {
			maps(new int[][] {{0, 1}});
			wire.onApp(() -> {
				tap(world, 1001);
				tap(world.current, 508);
			});
			assertEquals(72, wire.expect(20).readByte());
			Packet map = new Packet((byte) 20);
			map.writeByte(72);
			map.writeByte(3);
			wire.reply(map);
			Wire.await(() -> world.current instanceof MapPanel);
			assertEquals(3, world.level);
		}
	}

	@Test
	void worldMapTravelsWithATeleportItem() throws Exception {
		try (Wire wire = open()) {
			maps(new int[][] {{0, 1}});
			world.levelId = 0;
			Unit.current().items = new Item[48];
			Unit.current().items[3] = new Item(102);
			wire.onApp(() -> travel(1));
			Packet p = wire.expect(27);
			assertEquals(1, p.readShort());
		}
	}

	/** Picks the menu's row; the menu acts on it three frames later. */
	private static void pick(MenuScreen2 menu, int row) {
		tap(menu, 1001, row);
		for (int i = 0; i < 3; i++) {
			menu.lateUpdateAll();
		}
	}

	@Test
	void serverMenuSendsItsCodeWithTheRowAndSubmenuRow() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				MenuScreen2 menu = new MenuScreen2(world, "Hello", new String[] {"Buy", "Sell,Weapons,Armor"}, 7);
				world.pushScreen(menu);
				pick(menu, 0);
				menu = new MenuScreen2(world, "Hello", new String[] {"Buy", "Sell,Weapons,Armor"}, 7);
				world.pushScreen(menu);
				pick(menu, 1);
				pick((MenuScreen2) world.current, 1);
			});
			Packet p = wire.expect(53);
			assertEquals(7, p.readInt());
			assertEquals(0, p.readByte());
			p = wire.expect(53);
			assertEquals(7, p.readInt());
			assertEquals(1, p.readByte());
			assertEquals(1, p.readByte());
		}
	}

	@Test
	void localMenuCodeAsksForItsPanel() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				MenuScreen2 menu = new MenuScreen2(world, "", new String[] {"Ranking"}, new int[] {1});
				world.pushScreen(menu);
				pick(menu, 0);
			});
			assertEquals(37, wire.expect(20).readByte());
		}
	}

	@Test
	void menuTiersNeedEnoughSpin() throws Exception {
		try (Wire wire = open()) {
			int[][] gates = {{0, 3}, {3, 1}, {10, 5}, {206, 5}};
			for (int[] gate : gates) {
				for (int spin = gate[1] - 1; spin <= gate[1]; spin++) {
					Unit.current().spin = spin;
					boolean[] opened = new boolean[1];
					wire.onApp(() -> {
						MenuScreen2 menu = new MenuScreen2(world, "", new String[] {"Gate"}, new int[] {gate[0]});
						world.pushScreen(menu);
						pick(menu, 0);
						opened[0] = world.current instanceof MenuScreen2 && world.current != menu;
					});
					assertEquals(spin >= gate[1], opened[0], "code " + gate[0] + " at spin " + spin);
				}
			}
			Unit.current().spin = 0;
			wire.onApp(() -> {
				MenuScreen2 menu = new MenuScreen2(world, "", new String[] {"Settings", "Map"}, new int[] {12, 201});
				world.pushScreen(menu);
				pick(menu, 0);
				menu = new MenuScreen2(world, "", new String[] {"Settings", "Map"}, new int[] {12, 201});
				world.pushScreen(menu);
				pick(menu, 1);
			});
			assertTrue(wire.silent(20));
			Unit.current().spin = 4;
			wire.onApp(() -> {
				MenuScreen2 menu = new MenuScreen2(world, "", new String[] {"Settings", "Map"}, new int[] {12, 201});
				world.pushScreen(menu);
				pick(menu, 1);
			});
			assertEquals(50, wire.expect(20).readByte());
		}
	}

	@Test
	void playerActionsNameThePlayer() throws Exception {
		try (Wire wire = open()) {
			Unit anna = new Unit(9);
			anna.name = "Anna";
			wire.onApp(() -> {
				MenuScreen2 menu = new MenuScreen2(world, "", new String[] {"Profile", "Block"}, new int[] {52, 61}, anna);
				world.pushScreen(menu);
				pick(menu, 0);
				menu = new MenuScreen2(world, "", new String[] {"Profile", "Block"}, new int[] {52, 61}, anna);
				world.pushScreen(menu);
				pick(menu, 1);
				menu.handleCommand(4001, new ListData(0, null, null, "Bert"));
			});
			assertEquals("Anna", wire.expect(32).readString());
			assertEquals("Anna", wire.expect(-123, -105).readString());
			assertEquals("Bert", wire.expect(75).readString());
		}
	}

	@Test
	void dialogueAcceptsOrDeclinesTheQuest() throws Exception {
		try (Wire wire = open()) {
			world.itemCount = 20;
			Vector pages = new Vector();
			pages.add(new TextBlock((Vector) null, "Bring me five apples.", (byte) 0, "Farmer"));
			wire.onApp(() -> {
				SelectionScreen talk = new SelectionScreen(world, pages, -1);
				world.pushScreen(talk);
				tap(talk, 202);
				talk = new SelectionScreen(world, pages, -1);
				talk.hasOptions = true;
				talk.selectedOption = 3;
				talk.optionA = 1;
				talk.optionB = 2;
				world.pushScreen(talk);
				tap(talk, 201);
			});
			wire.expect(10);
			Packet p = wire.expect(53);
			assertEquals(3, p.readInt());
			assertEquals(1, p.readByte());
			assertEquals(2, p.readByte());
		}
	}

	/** Runs the event choice's frames until the condition holds. */
	private static void run(SelectionScreen2 choice, java.util.function.BooleanSupplier until) {
		for (int i = 0; i < 2000 && !until.getAsBoolean(); i++) {
			choice.lateUpdateAll();
		}
		assertTrue(until.getAsBoolean(), "the choice did not get there");
	}

	/** Opens an event choice, picks the second option and runs it to its end. */
	private void choose() {
		SelectionScreen2 choice = new SelectionScreen2(world, new String[] {"Left", "Right"}, "Which way?");
		world.pushScreen(choice);
		run(choice, () -> choice.widgets.size() > 0 && choice.scrollAnim == null);
		tap(choice, 101);
		run(choice, () -> !world.screenStack.contains(choice));
	}

	@Test
	void eventChoiceSendsTheOptionWhenTheRingHasFlown() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(this::choose);
			assertEquals(1, wire.expect(-123, 4).readByte());
		}
	}

	@Test
	void eventChoiceAnswersUnderTheActiveEffect() throws Exception {
		try (Wire wire = open()) {
			world.actionQueue.add(new Emitter(449, 0, 0));
			wire.onApp(this::choose);
			assertEquals(1, wire.expect(-123, 5).readByte());
			world.actionQueue.clear();
			world.effectList.add(new MapObject(592, 0, 0));
			wire.onApp(this::choose);
			assertEquals(1, wire.expect(-123, 10).readByte());
		}
	}

	@Test
	void questHandInFillsAndSendsTheAskedItems() throws Exception {
		try (Wire wire = open()) {
			Unit.current().items = new Item[48];
			for (int slot : new int[] {2, 5}) {
				Unit.current().items[slot] = new Item(40);
				Unit.current().items[slot].slot = slot;
			}
			ItemDef apples = new ItemDef();
			apples.type = 1;
			apples.value = 40;
			apples.rarity = 9;
			world.dialog = new DialogData();
			world.dialog.entries.add(apples);
			wire.onApp(() -> {
				StorageScreen hand = new StorageScreen(world);
				world.pushScreen(hand);
				tap(hand, 2002);
				tap(hand, 5002);
			});
			Packet p = wire.expect(10);
			assertEquals(2, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(5, p.readInt());
		}
	}

	@Test
	void catalogueAsksForEachTabsPage() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				ItemPanel catalogue = new ItemPanel(world, (byte) 9, "Ranking", 0);
				world.pushScreen(catalogue);
				tap(catalogue, 1001, 2);
			});
			Packet p = wire.expect(21);
			assertEquals(9, p.readInt());
			assertEquals(3, p.readInt());
		}
	}

	@Test
	void timerDialogSendsTheChosenHourAndMinute() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				GridScene grid = new GridScene() {
					@Override
					public void claim(Item item) {
					}

					@Override
					public void handleEvent(int action, Object data, Callback source) {
					}

					@Override
					public void paint(Graphics g) {
					}

					@Override
					public void tick() {
					}
				};
				grid.hour = 6;
				grid.minute = 30;
				world.pushScreen(grid);
				OptionsDialog timer = new OptionsDialog(world);
				world.pushScreen(timer);
				ScrollList hours = (ScrollList) region(timer, -1000).owner;
				tap(timer, -1000);
				tap(timer, -1002, 9);
				for (int i = 0; i < 4; i++) {
					hours.tick();
				}
				tap(timer, 100);
			});
			Packet p = wire.expect(-123, -9);
			assertEquals(9, p.readByte());
			assertEquals(6, p.readByte());
		}
	}

	@Test
	void minimapAsksForAMissingMapImage() throws Exception {
		try (Wire wire = open()) {
			world.levelId = 0;
			world.lastCommandType = 4;
			wire.onApp(() -> {
				MinimapView minimap = new MinimapView(0, 0, 80, 60, world);
				minimap.initViewport(0);
				minimap.paint(new Graphics(null));
			});
			assertEquals(0, wire.expect(-112, 18).readInt());
		}
	}

	@Test
	void positionSyncHoldsWhileBusyAndUsesTheAltFormsInMode2() throws Exception {
		try (Wire wire = open()) {
			Unit player = Unit.current();
			PositionSync.lastX = 100;
			PositionSync.lastY = 100;
			player.x = 110;
			player.y = 10;
			GameScreen2.debugMode = true;
			PositionSync.syncPosition(false);
			assertEquals(30, player.y);
			assertEquals(110, PositionSync.lastX);
			GameScreen2.debugMode = false;
			world.sendPing();
			player.x = 112;
			PositionSync.syncPosition(false);
			assertTrue(wire.silent(3));
			GameScreen2.lastPingTime = 0;
			player.mode7 = 2;
			PositionSync.syncPosition(false);
			assertEquals(2, wire.expect(4).readByte());
			player.y = 100;
			PositionSync.syncPosition(false);
			assertEquals(70, wire.expect(8).readByte());
			player.mode7 = 0;
		}
	}

	@Test
	void serverMenuModesKeepTheMenuOrNameTheItem() throws Exception {
		try (Wire wire = open()) {
			world.targetIndex = 5;
			Unit.current().items = new Item[48];
			MenuScreen2[] menus = new MenuScreen2[2];
			boolean[] kept = new boolean[1];
			wire.onApp(() -> {
				menus[0] = new MenuScreen2(world, "", new String[] {"Up", "Down"}, -2);
				world.pushScreen(menus[0]);
				pick(menus[0], 1);
				menus[1] = new MenuScreen2(world, "", new String[] {"Up", "Down"}, -3);
				world.pushScreen(menus[1]);
				pick(menus[1], 0);
				kept[0] = world.current == menus[1];
				MenuScreen2 items = new MenuScreen2(world, "", new String[] {"Use", "Drop"}, 30000);
				world.pushScreen(items);
				pick(items, 1);
			});
			assertEquals(1, wire.expect(5).readByte());
			Packet p = wire.expect(53);
			assertEquals(-3, p.readInt());
			assertEquals(0, p.readByte());
			p = wire.expect(-25);
			assertEquals(5, p.readInt());
			assertEquals(1, p.readByte());
			assertTrue(kept[0]);
		}
	}

	@Test
	void travelNeedsAReachableMapOrATravelItem() throws Exception {
		try (Wire wire = open()) {
			// World 0 holds the current map and map 86, world 1 map 7; world 6 is the home map whose
			// three nodes open worlds 0 to 2.
			maps(new int[][] {{0, 86}, {7}, {}, {}, {}, {}, {1, 2, 3}});
			world.levelId = 0;
			Unit.current().items = new Item[48];
			wire.onApp(() -> {
				MapPanel map = travel(2);
				map.paint(new Graphics(null));
				tap(map, 4000);
			});
			assertTrue(wire.silent(28));
			assertTrue(MessageBox2.getInstance().containsText(app.text.NameTranslations.cannotTravel));
			Unit.current().items[6] = new Item(168);
			Unit.current().items[6].slot = 6;
			wire.onApp(() -> travel(1));
			Packet p = wire.expect(28);
			assertEquals(6, p.readInt());
			assertEquals(86, p.readShort());
		}
	}

	@Test
	void ownerDialogChoicesWithAndWithoutConfirm() throws Exception {
		try (Wire wire = open()) {
			ownerDialog(wire, false, 0);
			boolean[] offered = new boolean[1];
			wire.onApp(() -> {
				OptionsScreen dialog = (OptionsScreen) world.current;
				offered[0] = offers(dialog, 1004) || offers(dialog, 1005);
				tap(dialog, 1003);
				tap(world.current, 2013);
			});
			assertFalse(offered[0]);
			assertEquals(1, wire.expect(-123, -49).readByte());
			ownerDialog(wire, true, 0);
			wire.onApp(() -> tap(world.current, 1004));
			assertEquals(2, wire.expect(-123, -49).readByte());
		}
	}

	@Test
	void dialogueEndingOnAnEntryOfType5Reports() throws Exception {
		try (Wire wire = open()) {
			world.itemCount = 20;
			ItemDef talk = new ItemDef();
			talk.type = 5;
			world.dialog = new DialogData();
			world.dialog.entries.add(talk);
			Vector pages = new Vector();
			pages.add(new TextBlock((Vector) null, "Thank you.", (byte) 0, "Farmer"));
			wire.onApp(() -> {
				SelectionScreen end = new SelectionScreen(world, pages, 0);
				world.pushScreen(end);
				tap(end, 202);
			});
			wire.expect(12);
		}
	}

	@Test
	void declinedCodeAndCountdownButtonAnswerTheServer() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.showPromptDialog(null);
				type(world.current, "ZZ99");
				tap(world.current, 10005);
				CountdownDialog notice = new CountdownDialog(new String[] {"Event starts"}, world, 0, 10002);
				notice.packetType = -70;
				world.pushScreen(notice);
				tap(notice, 10002);
			});
			assertEquals("ZZ99", wire.expect(-125, -127).readString());
			wire.expect(-122, -70);
		}
	}

	@Test
	void bottomBarSignOutLeavesTheWorldAfterTheWait() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				tap(world, 1001);
				tap(world.current, 514);
				tap(world.current, 2003);
				for (int i = 0; i < 50; i++) {
					assertTrue(Game.getInstance().screenManager == world);
					world.tick();
				}
			});
			assertTrue(Game.getInstance().screenManager instanceof LevelScreen);
			assertFalse(SaveScreen.resetPending);
		}
	}
}
