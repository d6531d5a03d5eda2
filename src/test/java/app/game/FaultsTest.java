/*
 * Regression tests for faults, each driving the client over the wire and checking what it sends,
 * what it shows or what it stores. Two tests run this class's main in a child JVM and require that
 * it exits with code 0 within 60 seconds. One does so after the first screen's Exit region, the
 * other after Quit on the connection-lost dialog. The rest call open() to connect and keep the
 * world screen. Their UI steps run on the app thread through wire.onApp, while waits and packet
 * checks stay on the test thread.
 */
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import org.junit.jupiter.api.Test;

/** Faults seen in use. */
class FaultsTest {
	private GameScreen2 world;

	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		return wire;
	}

	/** The exit tests' child: the first screen's Exit, or with an argument the connection-lost dialog's Quit. */
	public static void main(String[] args) throws Exception {
		// The dialog appears only once the connection is lost, so drop() has to come before the
		// wait; 1002 is the code the test taps as Quit.
		if (args.length > 0) {
			Wire wire = Wire.open();
			GameScreen2 world = Wire.world();
			wire.drop();
			Wire.await(() -> world.current instanceof MessageDialog2);
			wire.onApp(() -> tap(world.current, 1002, 0));
			return;
		}
		// create() runs on the app thread, so the game screen is ticked once there before
		// MenuScreen6 is built and sent a click on region 2003.
		new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void create() {
				GameScreen2.getInstance().tick();
				MenuScreen6 first = new MenuScreen6();
				first.handleEvent(new ClickRegion(2003, 0, 0, 1, 1, null, first), 0, 0);
			}
		});
	}

	private static void assertEnds(String... args) throws Exception {
		// The child uses the same java binary, class path and user.home as this test, so it loads
		// the same classes and sees the same stored settings.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<>(List.of(java, "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				FaultsTest.class.getName()));
		command.addAll(List.of(args));
		// The output is merged and discarded, so a child that writes a lot cannot block on a full
		// pipe.
		Process program = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// A child that hangs fails here after 60 s; exitValue is read only after waitFor has
			// returned true.
			assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program still runs");
			assertEquals(0, program.exitValue());
		} finally {
			// The child is killed in finally so that a hung one does not outlive the test; on a
			// child that has already ended this has no effect.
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
			// as the picker's tap leaves it
			GameScreen2.debugMode = true;
			// A zero ping time keeps the move after entering from being held back.
			GameScreen2.lastPingTime = 0;
			Packet lines = Wire.screen(120);
			// Nine line bytes, one per line, all zero.
			lines.writeBytes(new byte[9]);
			wire.reply(lines);
			Wire.shown(InventoryPanel4.class);
			Packet there = Wire.enterWorld(300, 100);
			there.writeByte(0);
			wire.reply(there);
			// Entering at x=300 has to close the picker and also place the player there.
			Wire.await(() -> world.current == world && Unit.current().x == 300);
			wire.onApp(() -> {
				// The move goes from 300 to 306, so packet 3 must carry 6. That is the offset from
				// the entered position, not from any older one.
				Unit.current().x += 6;
				world.tick();
			});
			assertEquals(6, wire.expect(3).readByte());
		}
	}

	@Test
	void toTownOnTheDeathScreenIsAnsweredByEnteringTheWorldWhichClosesIt() throws Exception {
		try (Wire wire = open()) {
			Packet fell = Wire.screen(4);
			fell.writeString("Guide");
			wire.reply(fell);
			Wire.shown(MainMenuScreen.class);
			wire.onApp(() -> {
				// Taps 102 then 2003 on the death screen; the name the screen was sent is kept as
				// the pending message, and request 25 goes out.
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
				// One handler serves both rounds. Round 0 closes the prompt by its close box (-7)
				// and round 1 by Escape, and after each the world must be current again.
				InputHandler keys = new InputHandler(null, 0, 0);
				for (int way = 0; way < 2; way++) {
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
				// Deleting the stored keys starts from the default map, on which the later comment
				// about Q relies.
				Storage.delete("arr_keys");
				// the keys page is the desktop's
				Wire.on(ApplicationType.Desktop, OptionsScreen3::new);
				Wire.bar(1036);
				OptionsScreen3 settings = assertInstanceOf(OptionsScreen3.class, world.current);
				ClickRegion pages = region(settings, 2000);
				// Page 3 is selected on the pages region, and clicking that region opens the keys
				// page.
				pages.anchor.selected = 3;
				settings.handleEvent(pages, 0, 0);
				// Cleared so that the message read at index 0 is the one this test produces.
				MessageBox2.getInstance().clearMessages();
				// Move up's field: Q is Action 1's key
				settings.handleEvent(region(settings, 4000), 0, 0);
				KeyboardPanel field = assertInstanceOf(KeyboardPanel.class, world.current);
				field.tick();
				InputHandler keys = new InputHandler(new MainScreen(), 0, 0);
				keys.keyTyped('q');
				field.releaseAll();
				keys.keyDown(Keys.ENTER);
				assertEquals(settings, world.current);
				// The refused key leaves Move up on Keys.UP.
				assertEquals(Keys.UP, Storage.readKeyCodes()[0]);
				ChatLine message = (ChatLine) MessageBox2.getInstance().lines.get(0);
				assertEquals("Key Q is already in use.", message.text);
				// MainScreen.drawOverlay shows messages while the world can act
				assertTrue(world.canAct());
			});
		}
	}

	@Test
	void endAndBackSpaceTypedOnTheDesktopKeyboardEditAQuantityField() throws Exception {
		try (Wire wire = open()) {
			Wire.plainTypes(0);
			// Type 40 is made usable and stackable, so its popup offers the quantity action 104.
			Game.getInstance().itemTypes[40].flags = ItemInfo.USABLE;
			Game.getInstance().itemTypes[40].stackable = true;
			// The third value is the bag cell, matching the cell 6 that is opened below.
			Wire.items(wire, new int[] {40, 0, 6, 5});
			wire.onApp(() -> {
				ItemActionPanel popup = Wire.cell(bag(), 6);
				Wire.click(popup, 104);
				Scene dialog = assertInstanceOf(QuantityDialog2.class, world.current);
				TextField field = Wire.widgets(dialog, TextField.class).get(0);
				// the desktop's keyboard; the caret goes in front of the "1"
				ConfigStore.getInstance().setByte(9, 2);
				dialog.raiseWidget(field);
				field.handleEvent(new ClickRegion(-1001, 0, 0, 1, 1, field.scroller, field), 0, 0);
				InputHandler keys = new InputHandler(new MainScreen(), 0, 0);
				// End moves to the end of the "1" the field starts with, Backspace removes it, and
				// typing 3 leaves "3".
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
			// Gives 36 empty equipped slots for the moved item to arrive in.
			Unit.current().equipped = new Item[36];
			Wire.items(wire, new int[] {41, 0, 4, 12});
			wire.onApp(() -> {
				// Event 1034 on the world opens the items screen that the popup is taken from.
				world.handleEvent(1034, null, world);
				ItemActionPanel popup = Wire.cell((CityScreen) world.current, 4);
				Wire.press(popup, 108);
			});
			// The move request carries the bag cell, 4.
			assertEquals(4, wire.expect(112).readByte());
			// After the server lists the item in its new place, equipped[0] holds 41 and bag cell
			// 4 is empty.
			Wire.items(wire, new int[] {41, 5, 0, 12});
			assertEquals(41, Unit.current().equipped[0].id);
			assertEquals(null, Unit.current().items[4]);
		}
	}

	@Test
	void clearChatOnTheSideMenuEmptiesTheChatLogs() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				// An entry is added first, so an empty log shows that the clear worked.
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
			// With tileIndex 1 the row reads "Class: Class 2", which the assertion looks for.
			other.tileIndex = 1;
			world.playerList.add(other);
			String[] rows = new String[1];
			wire.onApp(() -> {
				sideMenu(1);
				FriendListScreen screen = (FriendListScreen) world.current;
				Wire.pick(screen, 1001, 2);
				rows[0] = HubJobsTest.drawn(screen);
				Wire.pick(screen, 1001, 0);
			});
			// the second row's class line
			assertTrue(rows[0].contains("Name: B\nLevel: 1\nClass: Class 2\n"));
		} finally {
			// The shared player list is cleared in finally, so B is gone for later tests even when
			// an assertion fails.
			GameScreen2.getInstance().playerList.clear();
		}
	}

	@Test
	void theWheelsRunAnsweredWithTheWheelClosedReadsItsRingIndexFirst() throws Exception {
		try (Wire wire = open()) {
			// With the wheel closed, the bytes after 5 go to container (1) and slot (2), so the
			// ring index is read before the slot.
			Packet run = new Packet((byte) 72);
			run.writeByte(5);
			run.writeByte(1);
			run.writeByte(2);
			wire.reply(run);
			Wire.await(() -> world.colorSettings.slot == 2);
			assertEquals(1, world.colorSettings.container);
		}
	}

	@Test
	void aTruncatedImageDoesNotStopTheImagesQueuedAfterIt() throws Exception {
		try (Wire wire = open()) {
			// 4096 deflated zero bytes; the first file gets half of the packed data and the second
			// gets all of it.
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
				out.write(new byte[4096]);
			}
			byte[] whole = packed.toByteArray();
			// as an incomplete download leaves it
			Storage.writeBytes("1/client30001", Arrays.copyOf(whole, whole.length / 2));
			Storage.writeBytes("1/client30002", whole);
			try {
				wire.onApp(() -> {
					Icons.getIcon(30001);
					Icons.getIcon(30002);
				});
				// The wait ends when the second image's output exists, which shows the broken
				// first image did not stop the queue.
				Wire.await(() -> Storage.exists(GfxUtil.buildBinPath("client/30002")));
			} finally {
				// Inputs and outputs are removed even on failure, so later runs start without
				// them.
				Storage.delete("1/client30001");
				Storage.delete("1/client30002");
				Storage.delete(GfxUtil.buildBinPath("client/30001"));
				Storage.delete(GfxUtil.buildBinPath("client/30002"));
			}
		}
	}
}
