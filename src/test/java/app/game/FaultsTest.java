package app.game;

import static app.game.Wire.bag;
import static app.game.Wire.region;
import static app.game.Wire.sideMenu;
import static app.game.Wire.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** Faults seen in use: ending the program, closing the code prompt on a desktop, a refused key binding, text-field keys. */
class FaultsTest {
	private GameScreen2 world;

	/** The world as the current screen manager, connected to a test peer. */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		return wire;
	}

	/** The exit tests' child program: the first screen's Exit, confirmed, or with an argument the connection-lost dialog's Quit. */
	public static void main(String[] args) {
		new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void create() {
				GameScreen2 world = GameScreen2.getInstance();
				world.tick();
				if (args.length > 0) {
					// The dialog over the world, as PacketDispatcher.onDisconnect shows it.
					world.screenStack.addElement(world);
					world.current = world;
					MessageDialog2 dropped = new MessageDialog2();
					dropped.show("No connection", world);
					world.pushScreen(dropped);
					tap(dropped, 1002, 0);
					return;
				}
				MenuScreen6 first = new MenuScreen6();
				first.handleEvent(new ClickRegion(2003, 0, 0, 1, 1, null, first), 0, 0);
			}
		});
	}

	private static void assertEnds(String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<>(List.of(java, "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				FaultsTest.class.getName()));
		command.addAll(List.of(args));
		Process program = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program still runs");
		} finally {
			program.destroyForcibly();
		}
	}

	@Test
	void exitEndsTheProgram() throws Exception {
		assertEnds();
	}

	@Test
	void quitOnTheConnectionLostDialogEndsTheProgram() throws Exception {
		assertEnds("quit");
	}

	@Test
	void theLineSwitchIsAnsweredByEnteringTheWorldThereWhichClosesThePickerAndSendsMovesFromThere() throws Exception {
		try (Wire wire = open()) {
			GameScreen2.debugMode = false;
			GameScreen2.lastPingTime = 0;
			// The line picker (op 60, kind 120), all lines open; line 3 starts its second row.
			Packet lines = new Packet((byte) 60);
			lines.writeByte(120);
			for (int i = 0; i < 9; i++) {
				lines.writeByte(0);
			}
			wire.reply(lines);
			Wire.shown(InventoryPanel4.class);
			wire.onApp(() -> tap(world.current, 5001, 1));
			assertEquals(3, wire.expect(-7).readByte());
			Packet there = Wire.enterWorld(300, 100);
			there.writeByte(0);
			wire.reply(there);
			Wire.await(() -> world.current == world && Unit.current().x == 300);
			wire.onApp(() -> {
				Unit.current().x += 6;
				world.tick();
			});
			assertEquals(6, wire.expect(3).readByte());
		}
	}

	@Test
	void toTownOnTheDeathScreenIsAnsweredByEnteringTheWorldWhichClosesIt() throws Exception {
		try (Wire wire = open()) {
			Packet fell = new Packet((byte) 60);
			fell.writeByte(4);
			fell.writeString("Guide");
			wire.reply(fell);
			Wire.shown(MainMenuScreen.class);
			wire.onApp(() -> {
				tap(world.current, 102, 0);
				tap(world.current, 2003, 0);
			});
			assertEquals("Guide", GameScreen2.pendingMessage);
			wire.expect(25);
			Packet town = Wire.enterWorld(100, 100);
			town.writeByte(0);
			wire.reply(town);
			Wire.await(() -> world.current == world);
		}
	}

	@Test
	void theCodePromptClosesByItsCloseBoxAndByEscape() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				InputHandler keys = new InputHandler(null, 0, 0);
				for (int way = 0; way < 2; way++) {
					// Row 4 of the side menu is the code prompt.
					sideMenu(4);
					TextPromptDialog prompt = assertInstanceOf(TextPromptDialog.class, world.current);
					if (way == 0) {
						tap(prompt, -7, 0);
					} else {
						assertTrue(keys.keyDown(Keys.ESCAPE));
					}
					assertEquals(world, world.current);
				}
			});
		}
	}

	@Test
	void aKeyInUseTypedOnTheKeyboardIsRefusedWithAMessageShownOverTheWorld() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				Storage.delete("arr_keys");
				// The settings as the desktop program builds them (the keys page is the desktop's).
				Wire.on(ApplicationType.Desktop, OptionsScreen3::new);
				world.createController();
				OptionsScreen3 settings = assertInstanceOf(OptionsScreen3.class, world.current);
				ClickRegion pages = region(settings, 2000);
				pages.anchor.selected = 3;
				settings.handleEvent(pages, 0, 0);
				MessageBox2.getInstance().clearMessages();
				// Move up's field, typed into on the desktop keyboard: Q is Action 1's key.
				settings.handleEvent(region(settings, 4000), 0, 0);
				KeyboardPanel field = assertInstanceOf(KeyboardPanel.class, world.current);
				field.tick();
				InputHandler keys = new InputHandler(new MainScreen(), 0, 0);
				keys.keyTyped('q');
				field.releaseAll();
				keys.keyDown(Keys.ENTER);
				assertEquals(settings, world.current);
				assertEquals(Keys.UP, Storage.readKeyCodes()[0]);
				ChatLine message = (ChatLine) MessageBox2.getInstance().lines.get(0);
				assertEquals("Key Q is already in use.", message.text);
				// MainScreen.drawOverlay draws the message strip over the world while the world can act.
				assertTrue(world.canAct());
			});
		}
	}

	@Test
	void endAndBackSpaceTypedOnTheDesktopKeyboardEditAQuantityField() throws Exception {
		try (Wire wire = open()) {
			Wire.plainTypes(0);
			Game.getInstance().itemTypes[40].flags = ItemInfo.USABLE;
			Game.getInstance().itemTypes[40].stackable = true;
			Wire.items(wire, new int[] {40, 0, 6, 5});
			wire.onApp(() -> {
				ItemActionPanel popup = Wire.cell(bag(), 6);
				Wire.click(popup, 104);
				Scene dialog = assertInstanceOf(QuantityDialog2.class, world.current);
				TextField field = Wire.widgets(dialog, TextField.class).get(0);
				// The desktop's own keyboard; a tap on the "1" puts the caret in front of it.
				ConfigStore.getInstance().setByte(9, 2);
				dialog.raiseWidget(field);
				field.handleEvent(new ClickRegion(-1001, 0, 0, 1, 1, field.scroller, field), 0, 0);
				InputHandler keys = new InputHandler(new MainScreen(), 0, 0);
				keys.keyDown(Keys.END);
				keys.keyUp(Keys.END);
				dialog.releaseAll();
				keys.keyTyped('\b');
				dialog.releaseAll();
				keys.keyTyped('3');
				dialog.releaseAll();
				assertEquals("3", field.getText());
			});
		}
	}

	@Test
	void theItemsScreensMoveTakesABagItemIntoItsInventory() throws Exception {
		try (Wire wire = open()) {
			Wire.plainTypes(0);
			Unit.current().equipped = new Item[36];
			Wire.items(wire, new int[] {41, 0, 4, 12});
			wire.onApp(() -> {
				world.handleEvent(1034, null, world);
				ItemActionPanel popup = Wire.cell((CityScreen) world.current, 4);
				Wire.press(popup, 108);
			});
			assertEquals(4, wire.expect(112).readByte());
			// the server's answer: the item in the Items screen's inventory
			Wire.items(wire, new int[] {41, 5, 0, 12});
			assertEquals(41, Unit.current().equipped[0].id);
			assertEquals(null, Unit.current().items[4]);
		}
	}

	@Test
	void clearChatOnTheSideMenuEmptiesTheChatLogs() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				ChatScene.addEntry(0, "Me: hi");
				sideMenu(6);
				assertTrue(InventoryPanel.logs[0].isEmpty());
				assertInstanceOf(MenuScreen3.class, world.current);
			});
		}
	}

	@Test
	void theNearbyTabDrawsEveryPlayersRow() throws Exception {
		try (Wire wire = open()) {
			Unit other = new Unit();
			other.name = "B";
			world.playerList.add(other);
			int[] highlights = new int[1];
			wire.onApp(() -> {
				sideMenu(1);
				FriendListScreen screen = (FriendListScreen) world.current;
				Wire.pick(screen, 1001, 2);
				Wire.pick(screen, 1003, 1);
				screen.paint(new Graphics(null) {
					@Override
					public void fillRect(int x, int y, int width, int height) {
						highlights[0] += height == 38 ? 1 : 0;
					}
				});
				Wire.pick(screen, 1001, 0);
			});
			world.playerList.clear();
			assertEquals(1, highlights[0]);
		}
	}

	@Test
	void theWheelsRunAnsweredWithTheWheelClosedReadsItsRingIndexFirst() throws Exception {
		try (Wire wire = open()) {
			Packet run = new Packet((byte) 72);
			run.writeByte(5);
			run.writeByte(1);
			run.writeByte(2);
			wire.reply(run);
			Wire.await(() -> world.colorSettings.slot == 2);
			assertEquals(1, world.colorSettings.container);
		}
	}
}
