/*
 * Tests the in-game hub: side-menu prompts, server-sent screens and menus, the world map, position
 * sync, the owner dialog, sign-out and the lucky wheel. Each test calls open(), which connects,
 * forces a 480x320 screen, and saves then zeroes config bytes 19 and 29. restore() puts back those
 * bytes, the map tables, the screen size and the bag, and clears the world's level, dialog, queues
 * and debug mode. served and serverMenu build a server screen or menu packet, send it and return
 * the scene it opens. drawn collects every string a screen paints.
 */
package app.game;

import static app.game.Wire.pick;
import static app.game.Wire.region;
import static app.game.Wire.sideMenu;
import static app.game.Wire.tap;
import static app.game.Wire.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The in-game hub and its menus and dialogs. */
class HubJobsTest {
	private GameScreen2 world;
	private final Game game = Game.getInstance();
	private final MapInfo[] maps = game.mapInfos;
	private final MapInfo[] worlds = game.worldMaps;
	private final int width = game.screenWidth;
	private final int height = game.screenHeight;
	/**
	 * The array objects themselves are saved; tests assign new ones to Unit.current().items, and
	 * restore() puts the originals back.
	 */
	private final Item[] items = Unit.current().items;
	// flag 19 hides the map images, byte 29 places popups
	private byte mapsHidden;
	/**
	 * -1 means open() never ran, so restore() leaves the config bytes alone.
	 */
	private byte placement = -1;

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
		// world is fetched again because it stays null when open() fails before setting it.
		world = Wire.world();
		world.itemCount = 0;
		world.level = 0;
		world.levelId = 0;
		world.dialog = null;
		world.actionQueue.clear();
		world.effectList.clear();
	}

	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		Game.getInstance().screenWidth = 480;
		Game.getInstance().screenHeight = 320;
		mapsHidden = ConfigStore.getInstance().getByte(19);
		placement = ConfigStore.getInstance().getByte(29);
		ConfigStore.getInstance().setByte(19, 0);
		ConfigStore.getInstance().setByte(29, 0);
		return wire;
	}

	/**
	 * region fails with an AssertionError when no region has the code, and that error is turned
	 * into false.
	 */
	private static boolean offers(Scene screen, int code) {
		try {
			region(screen, code);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/**
	 * Each value is written by its boxed type: a String as a string, a Byte as a byte, anything
	 * else cast to Integer. Byte fields therefore need a cast such as (byte) 2, and any other type
	 * throws ClassCastException.
	 */
	private Scene served(Wire wire, int kind, Object... data) throws Exception {
		Packet packet = Wire.screen(kind);
		for (Object value : data) {
			if (value instanceof String) {
				packet.writeString((String) value);
			} else if (value instanceof Byte) {
				packet.writeByte((Byte) value);
			} else {
				packet.writeInt((Integer) value);
			}
		}
		return wire.served(packet);
	}

	private MenuScreen2 serverMenu(Wire wire, int code, String... rows) throws Exception {
		return (MenuScreen2) wire.served(Wire.menu("", code, rows));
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
	void linePickerFromTheServerSendsTheChosenLineButNotTheCurrentOne() throws Exception {
		try (Wire wire = open()) {
			Packet lines = Wire.screen(120);
			for (int i = 0; i < 9; i++) {
				lines.writeByte(i == 3 ? 2 : 0);
			}
			// While level is 3 the tap sends nothing on -7; once level is 0 the same tap sends 3.
			// The chosen line is refused only because it is the current one.
			world.level = 3;
			wire.reply(lines);
			InventoryPanel4 picker = Wire.shown(InventoryPanel4.class);
			assertEquals(2, picker.slots[3].value);
			wire.onApp(() -> tap(picker, 5001, 1));
			assertTrue(wire.silent(-7));
			world.level = 0;
			wire.onApp(() -> tap(picker, 5001, 1));
			assertEquals(3, wire.expect(-7).readByte());
			// Sending the switch also turns debugMode on, and restore() turns it off again.
			assertTrue(GameScreen2.debugMode);
		}
	}

	private void ownerDialog(Wire wire, boolean owner, int value) throws Exception {
		Scene before = world.current;
		// Packet -123 with sub-code -49, then the owner flag, a second false flag and an int
		// value.
		Packet dialog = new Packet((byte) -123);
		dialog.writeByte(-49);
		dialog.writeBoolean(owner);
		dialog.writeBoolean(false);
		dialog.writeInt(value);
		wire.reply(dialog);
		// The wait requires a new OptionsScreen, not the one already current, so a second call
		// does not pass on the first dialog.
		Wire.await(() -> world.current instanceof OptionsScreen && world.current != before);
	}

	@Test
	void serverPromptSendsANumberOrAWordByItsOkCode() throws Exception {
		try (Wire wire = open()) {
			// Kind 6 takes a text, a type byte, the OK code and 0. Type 2 sends the typed number
			// as a short on -92; type 0 sends the text as a string under -123/-92.
			Scene number = served(wire, 6, "How many?", (byte) 2, 101, 0);
			wire.onApp(() -> {
				type(number, "7");
				tap(number, 101);
			});
			assertEquals(7, wire.expect(-92).readShort());
			Scene text = served(wire, 6, "Note?", (byte) 0, 102, 0);
			wire.onApp(() -> {
				type(text, "Hi all");
				tap(text, 102);
			});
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
			Wire.shown(MessageDialog.class);
			wire.onApp(() -> tap(world.current, 10002));
			wire.expect(-122, -60);
		}
	}

	private static void maps(int[][] nodes) {
		// Builds 90 named maps whose ids equal their index, and one world per nodes row. Node n
		// sits at 40 + 30n on both axes, so node 0 is at 40 and node 1 at 70.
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

	/** The texts a screen draws, a line each: every font slot draws through the first font set. */
	static String drawn(Scene screen) {
		StringBuilder texts = new StringBuilder();
		// The first font set is swapped for one whose drawGlyphs only records the string, and it
		// is put back in finally even if paint throws.
		Assets fonts = TextRenderer.fontSets[0];
		TextRenderer.fontSets[0] = new Assets(0) {
			@Override
			public void drawGlyphs(BitmapFont font, int color, int shadow, Graphics g, String s, int x, int y, int anchor) {
				texts.append(s).append('\n');
			}
		};
		try {
			screen.paint(new Graphics(null));
		} finally {
			TextRenderer.fontSets[0] = fonts;
		}
		return texts.toString();
	}

	/** The world map (answer 72, line 3) on a tab: the texts it draws, then a tap on its second node. */
	private String travel(Wire wire, int tab) throws Exception {
		Packet answer = Wire.answer(72);
		answer.writeByte(3);
		MapPanel map = (MapPanel) wire.served(answer);
		// The array carries the texts out of the lambda, which runs on the app thread.
		String[] texts = new String[1];
		wire.onApp(() -> {
			map.selectItem(tab);
			texts[0] = drawn(map);
			tap(map, 4001);
		});
		return texts[0];
	}

	@Test
	void worldMapTravelsWithATeleportItem() throws Exception {
		try (Wire wire = open()) {
			// 48 empty bag slots, which the items packet below fills.
			Unit.current().items = new Item[48];
			Packet town = Wire.enterWorld(100, 100);
			town.writeByte(0);
			wire.reply(town);
			// the bag's teleport item, where the stand-in puts it
			Wire.items(wire, new int[] {102, 0, 25, 1});
			// the bar's Ranking entry
			wire.onApp(() -> Wire.bar(508));
			assertEquals(72, wire.expect(20).readByte());
			// Tab 1 draws Town and Meadow, and its node tap sends 27 with the short 1.
			String nodes = travel(wire, 1);
			assertEquals(3, world.level);
			assertTrue(nodes.contains("Town\n") && nodes.contains("Meadow\n"));
			assertEquals(1, wire.expect(27).readShort());
			// Entering Meadow: -127 with an int, a unit at 100,100, bytes 20 and 3, the short 1
			// and 0; the short matches the awaited levelId.
			Packet meadow = new Packet((byte) -127);
			meadow.writeInt(7);
			Wire.writeUnit(meadow, "walker", 100, 100);
			meadow.writeByte(20);
			meadow.writeByte(3);
			meadow.writeShort(1);
			meadow.writeByte(0);
			wire.reply(meadow);
			Wire.await(() -> world.levelId == 1);
		}
	}

	@Test
	void serverMenuRowWithASubmenuSendsBothRows() throws Exception {
		try (Wire wire = open()) {
			// "Sell,Weapons,Armor" is a row with a submenu; row 1, then row 1 of the submenu,
			// sends 53 with code 7 and both row indexes.
			MenuScreen2 menu = serverMenu(wire, 7, "Buy", "Sell,Weapons,Armor");
			wire.onApp(() -> {
				pick(menu, 1);
				pick((MenuScreen2) world.current, 1);
			});
			Packet p = wire.expect(53);
			assertEquals(7, p.readInt());
			assertEquals(1, p.readByte());
			assertEquals(1, p.readByte());
		}
	}

	@Test
	void menuTiersNeedEnoughSpin() throws Exception {
		try (Wire wire = open()) {
			// Each pair is {menu code, spin needed}. At one below the needed spin the row must not
			// open a submenu, and at the needed spin it must; for {206, 5}, spin 4 keeps the menu
			// and spin 5 opens it.
			int[][] gates = {{0, 3}, {3, 1}, {10, 5}, {206, 5}};
			for (int[] gate : gates) {
				for (int spin = gate[1] - 1; spin <= gate[1]; spin++) {
					Unit.current().spin = spin;
					boolean[] opened = new boolean[1];
					MenuScreen2 menu = (MenuScreen2) served(wire, 1, "", (byte) 1, "Gate", gate[0]);
					wire.onApp(() -> {
						pick(menu, 0);
						opened[0] = world.current instanceof MenuScreen2 && world.current != menu;
					});
					assertEquals(spin >= gate[1], opened[0], "code " + gate[0] + " at spin " + spin);
				}
			}
			Unit.current().spin = 0;
			// At spin 0, neither Settings (12) nor Map (201) sends 20; at spin 4, Map sends 20
			// with 50.
			for (int row = 0; row < 2; row++) {
				int chosen = row;
				MenuScreen2 menu = (MenuScreen2) served(wire, 1, "", (byte) 2, "Settings", 12, "Map", 201);
				wire.onApp(() -> pick(menu, chosen));
			}
			assertTrue(wire.silent(20));
			Unit.current().spin = 4;
			MenuScreen2 menu = (MenuScreen2) served(wire, 1, "", (byte) 2, "Settings", 12, "Map", 201);
			wire.onApp(() -> pick(menu, 1));
			assertEquals(50, wire.expect(20).readByte());
		}
	}

	@Test
	void dialogueWithOptionsDeclinesWithTheChosenOption() throws Exception {
		try (Wire wire = open()) {
			Packet there = Wire.enterWorld(100, 100);
			there.writeByte(0);
			wire.reply(there);
			SelectionScreen talk = (SelectionScreen) served(wire, 2, "Farmer", (byte) 1, "Bring me five apples.", (byte) 0, (byte) -1);
			wire.onApp(() -> {
				// The options are set directly, and tap 201 sends 53 with the selected option 3,
				// then optionA and optionB.
				talk.hasOptions = true;
				talk.selectedOption = 3;
				talk.optionA = 1;
				talk.optionB = 2;
				tap(talk, 201);
			});
			Packet p = wire.expect(53);
			assertEquals(3, p.readInt());
			assertEquals(1, p.readByte());
			assertEquals(2, p.readByte());
		}
	}

	/**
	 * Runs at most 2000 late updates until the condition holds, then fails if it still does not,
	 * so an animation cannot hang the test.
	 */
	private static void run(SelectionScreen2 choice, java.util.function.BooleanSupplier until) {
		for (int i = 0; i < 2000 && !until.getAsBoolean(); i++) {
			choice.lateUpdateAll();
		}
		assertTrue(until.getAsBoolean(), "the choice did not get there");
	}

	private void choose(Wire wire) throws Exception {
		SelectionScreen2 choice = (SelectionScreen2) served(wire, 3, "Which way?", (byte) 2, "Left", "Right");
		wire.onApp(() -> {
			// Waits for the widgets to appear and the scroll animation to finish before tapping,
			// then waits until the choice has left the screen stack.
			run(choice, () -> choice.widgets.size() > 0 && choice.scrollAnim == null);
			tap(choice, 101);
			run(choice, () -> !world.screenStack.contains(choice));
		});
	}

	@Test
	void eventChoiceAnswersUnderTheActiveEffect() throws Exception {
		try (Wire wire = open()) {
			// With Emitter 449 in the action queue the answer goes under 5; with MapObject 592 in
			// the effect list it goes under 10.
			world.actionQueue.add(new Emitter(449, 0, 0));
			choose(wire);
			assertEquals(1, wire.expect(-123, 5).readByte());
			world.actionQueue.clear();
			world.effectList.add(new MapObject(592, 0, 0));
			choose(wire);
			assertEquals(1, wire.expect(-123, 10).readByte());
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
			// In debug mode the move from 100,100 to 110,10 comes out with y raised to 30 and
			// lastX updated to 110.
			PositionSync.syncPosition(false);
			assertEquals(30, player.y);
			assertEquals(110, PositionSync.lastX);
			GameScreen2.debugMode = false;
			// Right after a ping the next move is held, so no 3 is sent.
			world.sendPing();
			player.x = 112;
			PositionSync.syncPosition(false);
			assertTrue(wire.silent(3));
			GameScreen2.lastPingTime = 0;
			player.mode7 = 2;
			// x went from 110 to 112, so with mode7 2 the move goes out as 4 carrying 2.
			PositionSync.syncPosition(false);
			assertEquals(2, wire.expect(4).readByte());
			player.y = 100;
			// y went from 30 to 100, so packet 8 carries 70.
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
			boolean[] kept = new boolean[1];
			// Code -2 sends 5 with row 1. Code -3 sends 53 with -3 and row 0 and keeps its menu.
			// Code 30000 sends -25 with targetIndex 5 and row 1.
			MenuScreen2 up = serverMenu(wire, -2, "Up", "Down");
			wire.onApp(() -> pick(up, 1));
			MenuScreen2 down = serverMenu(wire, -3, "Up", "Down");
			wire.onApp(() -> {
				pick(down, 0);
				kept[0] = world.current == down;
			});
			MenuScreen2 items = serverMenu(wire, 30000, "Use", "Drop");
			wire.onApp(() -> pick(items, 1));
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
			// the home map (6) opens worlds 0 to 2
			maps(new int[][] {{0, 86}, {7}, {}, {}, {}, {}, {1, 2, 3}});
			world.levelId = 0;
			Unit.current().items = new Item[48];
			travel(wire, 2);
			MapPanel map = (MapPanel) world.current;
			wire.onApp(() -> {
				map.paint(new Graphics(null));
				tap(map, 4000);
			});
			// With no travel item the node tap sends no 28 and shows the cannot-travel message.
			assertTrue(wire.silent(28));
			assertTrue(MessageBox2.getInstance().containsText(app.text.NameTranslations.cannotTravel));
			// Item 168 in bag cell 6 allows the trip; 28 then carries the cell, 6, and the map,
			// 86.
			Unit.current().items[6] = new Item(168);
			Unit.current().items[6].slot = 6;
			travel(wire, 1);
			Packet p = wire.expect(28);
			assertEquals(6, p.readInt());
			assertEquals(86, p.readShort());
		}
	}

	@Test
	void ownerDialogChoicesWithAndWithoutConfirm() throws Exception {
		try (Wire wire = open()) {
			// Without the owner flag, neither 1004 nor 1005 is offered, and 1003 needs the confirm
			// 2013 before it sends 1. With the flag, 1004 sends 2 with no confirm.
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
	void bottomBarSignOutLeavesTheWorldAfterTheWait() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				// 1001, 514 then 2003 sign out. The world must stay the screen manager for all 50
				// ticks, after which a LevelScreen has taken over.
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
			assertEquals(world, world.current);
		}
	}
	@Test
	void serverNoticeOffersTheMessageDialogsButtonItNames() throws Exception {
		try (Wire wire = open()) {
			// Kind 17 takes a message, the button code 10004 as a short, and 0; tapping that
			// button sends -125 with -128.
			Packet notice = Wire.screen(17);
			notice.writeString("Send the code?");
			notice.writeShort(10004);
			notice.writeByte(0);
			Scene dialog = wire.served(notice);
			wire.onApp(() -> tap(dialog, 10004));
			wire.expect(-125, -128);
		}
	}
	@Test
	void luckyWheelsResultFromTheServerOffersNextWhichAsksToRaiseIt() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> Wire.bar(1067));
			assertEquals(86, wire.expect(20).readByte());
			wire.reply(Wire.answer(86));
			ShopDialog wheel = Wire.shown(ShopDialog.class);
			// Answer 74 with 0 and 2 sets slot 2, which the wheel's row follows after ticking.
			// Next (1003) sends 74 with 1, and a reply with 3 moves the row to 3.
			Packet result = new Packet((byte) 74);
			result.writeByte(0);
			result.writeByte(2);
			wire.reply(result);
			Wire.await(() -> world.colorSettings.slot == 2);
			wire.onApp(() -> {
				wheel.selectItem(0);
				for (int i = 0; i < 4; i++) {
					wheel.tick();
				}
				tap(wheel, 1003);
			});
			assertEquals(2, wheel.selectedRow);
			wire.expect(74, 1);
			Packet raised = new Packet((byte) 74);
			raised.writeByte(0);
			raised.writeByte(3);
			wire.reply(raised);
			Wire.await(() -> world.colorSettings.slot == 3);
			wire.onApp(wheel::tick);
			assertEquals(3, wheel.selectedRow);
			// Reset so that later tests do not start with slot 3.
			world.colorSettings.slot = -1;
		}
	}
}
