/*
 * Opens NPC menus and the screens the server sends for them, and checks the packet each screen
 * sends back. guide serves the "Guide" menu, and viaGuide picks its row 1, checks the 53 request
 * and serves the given screen packet. The result is returned as the shown Scene. Fields take
 * copies of Game's tables and the bag when the test instance is built, and restore puts them back
 * after each test. Some tests also call restore between two screens to clear the world's animators
 * and dialog. Most screens are built from Wire.screen packets written field by field, and each
 * test ends by reading the reply packet with wire.expect.
 */
package app.game;

import static app.game.Wire.pick;
import static app.game.Wire.tap;
import static app.game.Wire.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The world's NPCs and the screens their menus open. */
class NpcJobsTest {
	/**
	 * Set by open() and again by restore, which reads Wire.world() each time.
	 */
	private GameScreen2 world;
	/**
	 * The fields below hold the table references as they are when this test instance is built, so
	 * restore can put back whatever a test replaced.
	 */
	private final Game game = Game.getInstance();
	private final MapInfo[] maps = game.mapInfos;
	private final MapInfo[] worlds = game.worldMaps;
	private final Ability[] skills = game.sprites;
	private final Vector animations = game.animationSets;
	private final LevelData[] monsters = game.monsterData;
	private final Item[] items = Unit.current().items;

	@AfterEach
	void restore() {
		game.mapInfos = maps;
		game.worldMaps = worlds;
		game.sprites = skills;
		game.animationSets = animations;
		game.monsterData = monsters;
		Unit.current().items = items;
		world = Wire.world();
		// The NPCs and the dialog are cleared as well, so a screen served next does not find the
		// last one still open.
		world.animators.clear();
		world.dialog = null;
	}

	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		return wire;
	}

	private MenuScreen2 guide(Wire wire) throws Exception {
		// A menu titled "Guide" with two rows, "Talk" and "Event"; the 1 is the value that the map
		// test reads back as actionCode.
		return (MenuScreen2) wire.served(Wire.menu("Guide", 1, "Talk", "Event"));
	}

	private Scene viaGuide(Wire wire, Packet answer) throws Exception {
		MenuScreen2 guide = guide(wire);
		wire.onApp(() -> pick(guide, 1));
		// Picking row 1 sends opcode 53 with the int 1 and the byte 1 before the answer is served.
		Packet p = wire.expect(53);
		assertEquals(1, p.readInt());
		assertEquals(1, p.readByte());
		return wire.served(answer);
	}

	@Test
	void mapListWalksToTheNpcWhoseMenuOpens() throws Exception {
		try (Wire wire = open()) {
			game.mapInfos = new MapInfo[] {new MapInfo()};
			game.mapInfos[0].name = "Town";
			world.levelId = 0;
			game.worldMaps = new MapInfo[] {new MapInfo()};
			game.worldMaps[0].nodes = new MapInfo.MapNode[] {new MapInfo.MapNode()};
			// Opcode 63 with one NPC: id 1, the name "Guide", an empty string, and the position
			// 160, 100.
			Packet npcs = new Packet((byte) 63);
			npcs.writeByte(1);
			npcs.writeShort(1);
			npcs.writeString("Guide");
			npcs.writeString("");
			npcs.writeShort(160);
			npcs.writeShort(100);
			wire.reply(npcs);
			Wire.await(() -> world.animators.size() == 1);
			Unit.current().setPosition(100, 100);
			// The player and the last sent position both start at 100, 100, 60 to the left of the
			// NPC.
			PositionSync.lastX = 100;
			PositionSync.lastY = 100;
			GameScreen2.debugMode = false;
			wire.onApp(world::tick);
			// A thread state of 1 is waited for before the map list is asked for.
			Wire.await(() -> PathManager.getThreadState() == 1);
			Packet answer = Wire.answer(72);
			answer.writeByte(0);
			MapPanel map = (MapPanel) wire.served(answer);
			wire.onApp(() -> {
				map.selectItem(0);
				tap(map, -1000);
				// After the list is chosen, the 4 lateUpdateAll passes let the panel act before a
				// queued path is waited for.
				tap(map, -1002, 1);
				for (int i = 0; i < 4; i++) {
					map.lateUpdateAll();
				}
			});
			Wire.await(PathManager::hasQueued);
			wire.onApp(() -> {
				for (int i = 0; i < 30; i++) {
					world.tick();
				}
			});
			// 30 ticks move the player the 60 units onto the NPC at 160, 100.
			assertEquals(160, Unit.current().x);
			assertEquals(100, Unit.current().y);
			// The walk ends with opcode 3, whose byte is 6, and the NPC's menu opens again with
			// actionCode 1.
			assertEquals(6, wire.expect(3).readByte());
			assertEquals(1, guide(wire).actionCode);
		}
	}

	@Test
	void localCodesOfTheMenuAskForTheirPanels() throws Exception {
		try (Wire wire = open()) {
			Packet local = Wire.screen(1);
			local.writeString("Services");
			local.writeByte(2);
			local.writeString("Ranking");
			// The two rows carry the local codes 1 and 2.
			local.writeInt(1);
			local.writeString("Lists");
			local.writeInt(2);
			MenuScreen2 menu = (MenuScreen2) viaGuide(wire, local);
			wire.onApp(() -> pick(menu, 0));
			// Code 1 sends opcode 20 with the byte 37; code 2 opens a second menu, and its row 1
			// sends 20 with 5.
			assertEquals(37, wire.expect(20).readByte());
			MenuScreen2 again = (MenuScreen2) viaGuide(wire, local);
			wire.onApp(() -> {
				pick(again, 1);
				pick((MenuScreen2) world.current, 1);
			});
			assertEquals(5, wire.expect(20).readByte());
		}
	}

	@Test
	void catalogueShowsTheServersListAndAsksForTheNextTab() throws Exception {
		try (Wire wire = open()) {
			Wire.plainTypes(0);
			Packet list = new Packet((byte) 21);
			// Opcode 21 with list 9, 1, the title and two items, 91 and 92.
			list.writeInt(9);
			list.writeInt(1);
			list.writeString("Collection");
			list.writeShort(2);
			for (int id : new int[] {91, 92}) {
				Wire.writeItem(list, id, 0, 0, 1, 0);
			}
			ItemPanel panel = (ItemPanel) viaGuide(wire, list);
			// The second item, 92, lands in row 0, column 1.
			assertEquals(92, panel.items4[0][1].id);
			wire.onApp(() -> tap(panel, 1001, 2));
			Packet p = wire.expect(21);
			assertEquals(9, p.readInt());
			// Tapping tab 2 asks again with list 9 and the int 3.
			assertEquals(3, p.readInt());
		}
	}

	/** The quest's hand-in, at step 1, asking for one item 40. */
	private StorageScreen handInOfOnePotion(Wire wire) throws Exception {
		// Screen 14 takes the bytes 1 and 1, then the item id 40 as a short, then the byte 1.
		Packet handIn = Wire.screen(14);
		handIn.writeByte(1);
		handIn.writeByte(1);
		handIn.writeShort(40);
		handIn.writeByte(1);
		return (StorageScreen) viaGuide(wire, handIn);
	}

	@Test
	void theHandInOfAQuestSendsTheAskedItemsFromTheBag() throws Exception {
		try (Wire wire = open()) {
			// A fresh bag of 48 slots, so only the items given here are in it.
			Unit.current().items = new Item[48];
			Wire.give(5, 40);
			StorageScreen hand = handInOfOnePotion(wire);
			wire.onApp(() -> {
				tap(hand, 2002);
				tap(hand, 5002);
			});
			// Opcode 10 with the byte 1 and then the slot, 5, that the potion was taken from.
			Packet p = wire.expect(10);
			assertEquals(1, p.readByte());
			assertEquals(5, p.readInt());
		}
	}

	@Test
	void autoFillLeavesInTheBagWhatNoStorageSlotTakes() throws Exception {
		try (Wire wire = open()) {
			Unit.current().items = new Item[48];
			// 17 potions in slots 0 to 16; after the fill, slot 16 still holds its item.
			for (int slot = 0; slot < 17; slot++)
				Wire.give(slot, 40);
			StorageScreen hand = handInOfOnePotion(wire);
			wire.onApp(() -> tap(hand, 2002));
			assertTrue(Unit.current().items[16] != null);
		}
	}

	@Test
	void tapDuringATimedActionCancelsIt() throws Exception {
		try (Wire wire = open()) {
			Packet dig = Wire.screen(5);
			// Screen 5 with 5000 and the label "Digging".
			dig.writeInt(5000);
			dig.writeString("Digging");
			ProgressScreen bar = (ProgressScreen) viaGuide(wire, dig);
			wire.onApp(() -> tap(bar, 1000));
			wire.expect(7);
			// The tap sends opcode 7, and the progress screen is only removed once the reply 7
			// comes back.
			wire.reply(new Packet((byte) 7));
			Wire.await(() -> !world.screenStack.contains(bar));
		}
	}

	@Test
	void prizeGridConfirmBringsTheServersNotice() throws Exception {
		try (Wire wire = open()) {
			Packet prizes = new Packet((byte) -123);
			// Opcode -123 with sub-code -85 and a short 0 opens the prize grid; the confirm sends
			// the same pair.
			prizes.writeByte(-85);
			prizes.writeShort(0);
			Scene grid = viaGuide(wire, prizes);
			wire.onApp(() -> tap(grid, 100));
			wire.expect(-123, -85);
			Packet notice = new Packet((byte) -123);
			notice.writeByte(-83);
			// The notice, -123 with -83, carries 2, which the MessageScreen shows as its result;
			// closing it sends -123/-83.
			notice.writeInt(2);
			MessageScreen shown = (MessageScreen) wire.served(notice);
			assertEquals(2, shown.result);
			wire.onApp(() -> tap(shown, 1000));
			wire.expect(-123, -83);
			assertFalse(world.screenStack.contains(shown));
		}
	}

	@Test
	void textLineSendsTheTypedText() throws Exception {
		try (Wire wire = open()) {
			Scene line = viaGuide(wire, Wire.screen(7));
			wire.onApp(() -> {
				type(line, "hello there");
				tap(line, 100);
			});
			assertEquals("hello there", wire.expect(-123, -93).readString());
		}
	}

	@Test
	void numberDialogsSendTheirAmounts() throws Exception {
		try (Wire wire = open()) {
			Scene points = viaGuide(wire, Wire.screen(8));
			wire.onApp(() -> {
				type(points, "12");
				tap(points, 100);
			});
			// The typed 12 is sent as a short under -123/-95, and the screen is closed after
			// sending.
			assertEquals(12, wire.expect(-123, -95).readShort());
			assertFalse(world.screenStack.contains(points));
			// restore clears the dialog before the next screen is served.
			wire.onApp(this::restore);
			Packet transfer = Wire.screen(9);
			// Screen 9 takes the int 40 before its amount is typed.
			transfer.writeInt(40);
			Scene amount = viaGuide(wire, transfer);
			wire.onApp(() -> {
				type(amount, "30");
				tap(amount, 100);
			});
			assertEquals(30, wire.expect(-123, -94).readShort());
			wire.onApp(this::restore);
			Packet send = Wire.screen(10);
			send.writeString("Anna");
			Scene gift = viaGuide(wire, send);
			wire.onApp(() -> {
				type(gift, "250");
				tap(gift, 100);
			});
			// The gift sends the name from the screen, "Anna", then the typed amount 250 as a
			// short.
			Packet p = wire.expect(-123, -98);
			assertEquals("Anna", p.readString());
			assertEquals(250, p.readShort());
		}
	}

	@Test
	void aTransferAmountTooLargeForAShortIsNotSent() throws Exception {
		try (Wire wire = open()) {
			Packet transfer = Wire.screen(9);
			transfer.writeInt(40);
			Scene amount = viaGuide(wire, transfer);
			wire.onApp(() -> {
				MessageBox2.getInstance().clearMessages();
				// 40000 is above 32767, the largest short, so no -123 packet goes out and the
				// failure note is shown.
				type(amount, "40000");
				tap(amount, 100);
			});
			assertTrue(wire.silent(-123));
			assertTrue(MessageBox2.getInstance().containsText(Strings.TransferFailedNote));
		}
	}

	@Test
	void codePromptsSendTheTypedCode() throws Exception {
		try (Wire wire = open()) {
			Scene code = viaGuide(wire, Wire.screen(12));
			wire.onApp(() -> {
				type(code, "AB12");
				// The code screen's button is 10004 and sends -125/-128; the named screen's is
				// 190.
				tap(code, 10004);
			});
			assertEquals("AB12", wire.expect(-125, -128).readString());
			wire.onApp(this::restore);
			Packet named = Wire.screen(13);
			named.writeString("Anna");
			// The byte 33 written here comes back as the reply's sub-code, -123/33.
			named.writeByte(33);
			Scene input = viaGuide(wire, named);
			wire.onApp(() -> {
				type(input, "XY34");
				tap(input, 190);
			});
			assertEquals("XY34", wire.expect(-123, 33).readString());
		}
	}

	/** Item 20, then 300 tokens, the time 7:35, state 5 and the stage. */
	private GridScene grid(Wire wire, int stage) throws Exception {
		// The grid is item 20, 300 tokens, the bytes 7 and 35, state 5 and the stage passed in.
		Wire.plainTypes(0);
		Packet grid = Wire.screen(16);
		grid.writeShort(1);
		Wire.writeItem(grid, 20, 0, 0, 1, 0);
		grid.writeInt(300);
		grid.writeByte(7);
		grid.writeByte(35);
		grid.writeByte(5);
		grid.writeByte(stage);
		return (GridScene) viaGuide(wire, grid);
	}

	/** An action of the item popup that a tap on a screen's first cell opens. */
	static void pressOnFirstCell(Scene screen, int action) {
		// Tapping cell 0 of region 5001 opens a ContextMenu as the focus widget; the action is
		// pressed on its owner.
		tap(screen, 5001, 0);
		Wire.press(((ContextMenu) screen.focusWidget).owner, action);
	}

	@Test
	void gridTimerSendsTheHourAndMinuteIndex() throws Exception {
		try (Wire wire = open()) {
			GridScene grid = grid(wire, 3);
			wire.onApp(() -> {
				tap(grid, 100);
				Scene timer = world.current;
				tap(timer, -1000);
				// Row 9 is chosen and the 4 lateUpdateAll passes let the timer take it before the
				// confirm.
				tap(timer, -1002, 9);
				for (int i = 0; i < 4; i++) {
					timer.lateUpdateAll();
				}
				tap(timer, 100);
			});
			Packet p = wire.expect(-123, -9);
			// -123/-9 carries the chosen row, 9, then 7, the first time byte written by grid.
			assertEquals(9, p.readByte());
			assertEquals(7, p.readByte());
		}
	}

	@Test
	void gridClaimSendsTheRewardsIndex() throws Exception {
		try (Wire wire = open()) {
			GridScene grid = grid(wire, 3);
			wire.onApp(() -> pressOnFirstCell(grid, 140));
			// Claiming the first cell sends opcode -90 with its index, 0.
			assertEquals(0, wire.expect(-90).readInt());
		}
	}

	@Test
	void gridOkBuysTheRewardWithTokens() throws Exception {
		try (Wire wire = open()) {
			// Stage 4 is used here and the reward's price is set to 10 before buying.
			GridScene grid = grid(wire, 4);
			((Item) grid.rewards.get(0)).price = 10;
			wire.onApp(() -> {
				pressOnFirstCell(grid, 141);
				world.current.tick();
				tap(world.current, 1003);
			});
			Packet p = wire.expect(-111, 4);
			// The purchase is -111/4 with the item id 20 and then 1.
			assertEquals(20, p.readInt());
			assertEquals(1, p.readInt());
			// the tokens left, then another kind's answer, which leaves them; a screen marks both read
			for (int kind : new int[] {4, 5}) {
				Packet left = new Packet((byte) -111);
				left.writeByte(kind);
				left.writeInt(kind == 4 ? 290 : 7);
				wire.reply(left);
			}
			// Serving a screen after the two replies makes sure both were handled before the grid
			// is drawn.
			wire.served(Wire.screen(7));
			// The tokens shown are 290, the kind 4 value; the kind 5 reply leaves them unchanged.
			assertTrue(HubJobsTest.drawn(grid).contains("Tokens\n290\n"));
		}
	}

	@Test
	void skillPreviewReplaysAndCloses() throws Exception {
		try (Wire wire = open()) {
			// the dummy the skill is shown on is 213
			game.sprites = new Ability[] {new Ability()};
			game.animationSets = new Vector();
			game.animationSets.add(new AnimationSet());
			((AnimationSet) game.animationSets.get(0)).frames = new Metrics[2][0];
			// 214 entries, so index 213 holds the dummy's data.
			game.monsterData = new LevelData[214];
			game.monsterData[213] = new LevelData(213);
			game.mapInfos = new MapInfo[] {new MapInfo()};
			world.levelId = 0;
			MenuScreen2 guide = guide(wire);
			wire.onApp(() -> pick(guide, 1));
			wire.expect(53);
			Packet skill = Wire.screen(15);
			skill.writeShort(0);
			// The instance is cleared before the reply so that the wait below sees the one this
			// screen creates.
			BattleScreen2.instance = null;
			wire.reply(skill);
			Wire.await(() -> BattleScreen2.instance != null);
			BattleScreen2 preview = BattleScreen2.instance;
			wire.onApp(() -> {
				tap(world, 2002);
				tap(world, 2001);
			});
			// After 2002 and then 2001 the preview is gone, both as the instance and from the
			// world's widgets.
			assertTrue(BattleScreen2.instance == null && !world.widgets.contains(preview));
		}
	}
}
