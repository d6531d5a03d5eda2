package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The in-game hub and its menus and dialogs: the screens as the user drives them, and what they send. */
class HubJobsTest {
	private GameScreen2 world;

	/** Connects the client to a test peer, with the world screen as the current screen manager. */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = GameScreen2.getInstance();
		Game.getInstance().screenManager = world;
		Game.getInstance().screenWidth = 480;
		Game.getInstance().screenHeight = 320;
		world.current = null;
		world.screenStack.clear();
		world.screenStack.addElement(world);
		world.current = world;
		return wire;
	}

	/** Taps the screen's region with that code (a widget's first, then the screen's own); it must be offered. */
	private static void tap(Scene screen, int code) {
		tapAt(screen, code, 1, 1);
	}

	/** Taps the row of the list region with that code, pressing and releasing on the row as a finger does. */
	private static void tap(Scene screen, int code, int row) {
		tapAt(screen, code, 1, row * region(screen, code).anchor.itemSize + 1);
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

	@Test
	void sideMenuCodePromptSendsTheCode() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.openMainMenu();
				LevelSelectScreen menu = (LevelSelectScreen) world.current;
				settle(menu);
				tap(menu, 1100, 4);
				settle(menu);
				menu.lateUpdateAll();
				TextPromptDialog prompt = (TextPromptDialog) world.current;
				type(prompt, "GIFT2024");
				tap(prompt, 1001);
			});
			assertEquals("GIFT2024", wire.expect(-123, -110).readString());
		}
	}

	@Test
	void sideMenuEntryRunsAfterTheSlide() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.openMainMenu();
				LevelSelectScreen menu = (LevelSelectScreen) world.current;
				settle(menu);
				tap(menu, 1100);
				settle(menu);
				menu.lateUpdateAll();
			});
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
	void channelPickerSendsTheChosenLine() throws Exception {
		try (Wire wire = open()) {
			world.level = 0;
			wire.onApp(() -> {
				InventoryPanel4 picker = new InventoryPanel4(world);
				world.pushScreen(picker);
				tapAt(picker, 5001, 32 + 1, 32 + 1);
			});
			assertEquals(4, wire.expect(-7).readByte());
			assertTrue(GameScreen2.debugMode);
		}
	}

	@Test
	void shortcutBarAsksForItsPanels() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				MenuScreen popup = new MenuScreen(world);
				world.pushScreen(popup);
				popup.layoutAndPlace(250);
				tap(popup, 5651);
			});
			assertEquals(86, wire.expect(20).readByte());
		}
	}

	@Test
	void bottomBarAsksForTheRankingAndOpensTheBag() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				MenuScreen3 bar = new MenuScreen3(world);
				world.pushScreen(bar);
				tap(bar, 508);
				tap(bar, 1033);
			});
			assertEquals(72, wire.expect(20).readByte());
			assertTrue(world.current instanceof InventoryPanel3);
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

	@Test
	void ownerDialogFromTheServerSendsTheConfirmedChoice() throws Exception {
		try (Wire wire = open()) {
			Packet owner = new Packet((byte) -123);
			owner.writeByte(-49);
			owner.writeBoolean(true);
			owner.writeBoolean(false);
			owner.writeInt(90);
			wire.reply(owner);
			Wire.await(() -> world.current instanceof OptionsScreen);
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
	void sideMenuNamePromptSendsTheName() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.openMainMenu();
				LevelSelectScreen menu = (LevelSelectScreen) world.current;
				settle(menu);
				tap(menu, 1100, 7);
				settle(menu);
				menu.lateUpdateAll();
				NamePanel prompt = (NamePanel) world.current;
				type(prompt, "Bert");
				tap(prompt, 1001);
			});
			assertEquals("Bert", wire.expect(-123, -110).readString());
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
			});
			Packet p = wire.expect(-33);
			assertEquals("Sword", p.readString());
			assertEquals(6, p.readInt());
			assertEquals(7, wire.expect(-92).readShort());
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
}
