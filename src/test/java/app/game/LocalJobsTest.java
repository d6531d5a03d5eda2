/*
 * Checks the settings kept only on this device, each by setting it through its screen and then
 * reading it again from a new ConfigStore or from Storage, as a later start would. open() marks
 * save slot 7, and options() deletes the "arr_auto7" record before it builds an OptionsScreen3 as
 * a desktop app. choose and toggle find a list or a check box on a scene by its type or code and
 * fail the test when there is none. The keyboard tests open a KeyboardPanel over a text field and
 * press its keys by code. The last test runs ChatInputListener as an Android app and checks both
 * the merged text and the chat packet.
 */
package app.game;

import static app.game.Wire.click;
import static app.game.Wire.pick;
import static app.game.Wire.region;
import static app.game.Wire.sideMenu;
import static app.game.Wire.tap;
import static app.game.Wire.widgets;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The local-only jobs (jobs.md section 5): settings set, and read back as the next start reads them. */
class LocalJobsTest {
	/**
	 * Filled by open() and read by settings, type and field, which look at world.current after
	 * each tap.
	 */
	private GameScreen2 world;

	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		// Save slot 7 matches the "arr_auto7" record that options() deletes and the skill-filter
		// test reads.
		Unit.current().saveSlot = 7;
		return wire;
	}

	private static OptionsScreen3 options() {
		// Deleting the record first makes the screen start from defaults, so saved values from an
		// earlier test are not read back as new ones.
		Storage.delete("arr_auto7");
		return Wire.on(ApplicationType.Desktop, OptionsScreen3::new);
	}

	/**
	 * Drops down the first ScrollList whose model type equals type and picks row; it stops at the
	 * first match.
	 */
	private static void choose(Scene scene, int type, int row) {
		for (Object widget : scene.widgets) {
			if (widget instanceof ScrollList list && list.model.type == type) {
				Wire.dropDown(list, row);
				return;
			}
		}
		// Reached only when no list on the scene has that type.
		throw new AssertionError("no list " + type);
	}

	private SettingsScreen settings(MenuScreen4 chat) {
		tap(chat, 5004);
		return (SettingsScreen) world.current;
	}

	/**
	 * A ToggleButton is matched by the code of the ClickRegion that its first created item holds;
	 * buttons that create no items are skipped.
	 */
	private static ToggleButton toggle(Scene scene, int code) {
		for (Object widget : scene.widgets) {
			if (widget instanceof ToggleButton box && !box.createItems().isEmpty() && ((ClickRegion) box.createItems().get(0)).code == code) {
				return box;
			}
		}
		throw new AssertionError("no check box " + code);
	}

	@Test
	void hpAndMpThresholdsArePickedFromTheirListsAndReadBackAsPercent() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				OptionsScreen3 settings = options();
				tap(settings.rowButtons[0][0]);
				choose(settings, 400, 3);
				tap(settings.rowButtons[0][1]);
				choose(settings, 401, 9);
				// loadSettings reads the stored values back, so the values below come from storage
				// and not from the lists; row 3 of list 400 reads as 20 and row 9 of list 401 as
				// 50.
				settings.loadSettings();
				assertEquals(20, settings.getSoundValue());
				assertEquals(50, settings.getMusicValue());
			});
		}
	}

	@Test
	void skillFiltersAndTheSoundSwitchesOfPageOneAreSaved() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				// The real tables are saved here and put back in the finally block, since
				// Game.getInstance() is shared with every other test.
				ItemInfo[] types = Game.getInstance().itemInfos;
				ItemInfo fire = new ItemInfo(12);
				fire.name = "Fire";
				fire.count = 20;
				// The array has 13 entries so that index 12 holds the skill's type.
				Game.getInstance().itemInfos = new ItemInfo[13];
				Game.getInstance().itemInfos[12] = fire;
				Ability skill = new Ability();
				skill.typeIndex = 12;
				skill.stack = 1;
				world.bars = new Ability[] {skill};
				try {
					OptionsScreen3 settings = options();
					settings.setPage(1);
					// count 20: row 20 / 5 = 4, checked by default
					ToggleButton row = settings.rowButtons[1][4];
					// enabled2 is false for the row of a skill that is on the bars.
					assertFalse(row.enabled2, "shown for the skill");
					tap(row);
					// The first tap stores -1 at index 24 of the slot's record, and the second
					// puts back the row number 4.
					assertEquals(-1, Storage.load("arr_auto7")[24]);
					tap(row);
					assertEquals(4, Storage.load("arr_auto7")[24]);
					// The two flags are read before the taps, so the assertions only need each one
					// to be flipped.
					boolean sfx = ConfigStore.getInstance().isFlagSet(35);
					boolean music = ConfigStore.getInstance().isFlagSet(31);
					tap(toggle(settings, 1007));
					tap(toggle(settings, 1006));
					// A new ConfigStore reads from storage, so matching flags prove the change was
					// saved and not only held in memory.
					ConfigStore next = new ConfigStore();
					assertEquals(!sfx, next.isFlagSet(35));
					assertEquals(!music, next.isFlagSet(31));
				} finally {
					Game.getInstance().itemInfos = types;
					world.bars = new Ability[0];
				}
			});
		}
	}

	@Test
	void systemOptionsAreKeptInTheSettingsStore() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				OptionsScreen3 settings = options();
				settings.setPage(2);
				choose(settings, 1000, 0);
				choose(settings, 600, 2);
				choose(settings, 700, 1);
				choose(settings, 1005, 2);
				choose(settings, 1009, 3);
				choose(settings, 1010, 2);
				boolean info = ConfigStore.getInstance().isFlagSet(10);
				boolean d = ConfigStore.getInstance().isFlagSet(11);
				tap(toggle(settings, 1003));
				tap(toggle(settings, 1004));
				tap(toggle(settings, 1001));
				ConfigStore next = new ConfigStore();
				// Each list's chosen row is stored as a byte at its own index: row 0 of 1000 at 9,
				// row 2 of 600 at 25, row 1 of 700 at 21, row 2 of 1005 at 12, row 3 of 1009 at 30
				// and row 2 of 1010 at 27.
				assertEquals(0, next.getByte(9));
				assertEquals(2, next.getByte(25));
				assertEquals(1, next.getByte(21));
				assertTrue(next.isFlagSet(19), "quality above 0");
				assertEquals(2, next.getByte(12));
				assertEquals(3, next.getByte(30));
				assertEquals(2, next.getByte(27));
				assertEquals(!info, next.isFlagSet(10));
				assertEquals(!d, next.isFlagSet(11));
				// Flag 1 must read the same in a fresh store as in the live one after the tap on
				// 1001.
				assertEquals(ConfigStore.getInstance().isFlagSet(1), next.isFlagSet(1));
			});
		}
	}

	@Test
	void aKeyRowIsReboundOnTheKeyboardAndDefaultsAreRestored() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				// Without "arr_keys" the stored key codes must equal the defaults below.
				Storage.delete("arr_keys");
				OptionsScreen3 settings = options();
				ClickRegion pages = region(settings, 2000);
				// Selecting page 3 of the 2000 selector and raising its event moves the screen to
				// the key rows.
				pages.anchor.selected = 3;
				settings.handleEvent(pages, 0, 0);
				short[] defaults = {19, 20, 21, 22, 53, 48, 46, 33, 51, 45, 29, 47, 32, 34};
				assertArrayEquals(defaults, Storage.readKeyCodes());
				Slider rows = region(settings, 1002).anchor;
				// The slider is moved to position 13 and laid out repeatedly before the regions of
				// rows 4013 and 4012 are looked up.
				rows.setPosition(13);
				for (int i = 0; i < 60; i++) {
					rows.updateLayout();
				}
				settings.handleEvent(region(settings, 4013), 0, 0);
				KeyboardPanel keyboard = assertInstanceOf(KeyboardPanel.class, world.current);
				// Key 1025, a tick, then 1045 to finish; row 13 is bound to Keys.G.
				click(keyboard, 1025);
				keyboard.tick();
				click(keyboard, 1045);
				assertEquals(Keys.G, Storage.readKeyCodes()[13]);
				settings.handleEvent(region(settings, 4012), 0, 0);
				keyboard = (KeyboardPanel) world.current;
				// The same key sequence on row 12 binds Keys.D there.
				click(keyboard, 1025);
				keyboard.tick();
				click(keyboard, 1045);
				assertEquals(Keys.D, Storage.readKeyCodes()[12]);
				// 5000 puts every key back, so the codes equal the defaults again.
				click(settings, 5000);
				assertArrayEquals(defaults, Storage.readKeyCodes());
			});
		}
	}

	/** The keyboard choice, as a server menu's row with code 905 opens it. */
	private Vector<OptionButton> keyboards(Wire wire) throws Exception {
		// Screen type 1 with an empty title and one row, "Keyboard", with code 905; picking row 0
		// opens the choice, whose OptionButtons are returned.
		Packet menu = Wire.screen(1);
		menu.writeString("");
		menu.writeByte(1);
		menu.writeString("Keyboard");
		menu.writeInt(905);
		wire.reply(menu);
		Wire.shown(MenuScreen2.class);
		wire.onApp(() -> pick((MenuScreen2) world.current, 0));
		return widgets(world.current, OptionButton.class);
	}

	@Test
	void theKeyboardChoiceIsStoredAndShownAgain() throws Exception {
		try (Wire wire = open()) {
			// Each keyboards call serves the menu again, so the selection seen on the second and
			// third calls is the one read from storage.
			Vector<OptionButton> choice = keyboards(wire);
			wire.onApp(() -> tap(choice.get(0)));
			// Byte 9 of the store holds the chosen option's index: 0 for the first button and 1
			// for the second.
			assertEquals(0, new ConfigStore().getByte(9), "the on-screen keyboard");
			Vector<OptionButton> again = keyboards(wire);
			assertTrue(again.get(0).selected);
			wire.onApp(() -> tap(again.get(1)));
			assertEquals(1, new ConfigStore().getByte(9), "the system's text input");
			assertTrue(keyboards(wire).get(1).selected);
		}
	}

	@Test
	void chatSettingsKeepTheChannelsAndFlagsAndDefaultsRestoreThem() throws Exception {
		try (Wire wire = open()) {
			// Clearing the channel names makes the bar action ask for them; the request is opcode
			// 20 with the byte 56.
			ChatScene.channelNames = null;
			wire.onApp(() -> Wire.bar(1063));
			assertEquals(56, wire.expect(20).readByte());
			Packet channels = Wire.answer(56);
			// The answer lists zero channels, and MenuScreen4 opens after it.
			channels.writeByte(0);
			wire.reply(channels);
			MenuScreen4 screen = Wire.shown(MenuScreen4.class);
			wire.onApp(() -> {
				// Deleting "chanels" lets the expected arrays start from the default channels.
				Storage.delete("chanels");
				SettingsScreen chat = settings(screen);
				tap(toggle(chat, 3));
				tap(toggle(chat, 1));
				boolean alerts = ConfigStore.getInstance().isFlagSet(8);
				tap(toggle(chat, 8));
				tap(toggle(chat, 10));
				// Closing and reopening the settings shows that the check boxes are rebuilt from
				// the saved state.
				chat.close();
				SettingsScreen next = settings(screen);
				// Each channel keeps its own index and an empty entry is -1: switching 3 on fills
				// index 3 and switching 1 off empties index 1, starting from {0, 1, 2, -1, …}.
				assertArrayEquals(new byte[] {0, -1, 2, 3, -1, -1, -1, -1}, InventoryPanel.channels);
				assertTrue(toggle(next, 3).checked);
				assertFalse(toggle(next, 1).checked);
				assertEquals(!alerts, new ConfigStore().isFlagSet(8));
				// Flag 24 is set by the tap on 10, and the defaults button 2001 clears it again.
				assertTrue(new ConfigStore().isFlagSet(24));
				click(next, 2001);
				// After the defaults, channels 0 to 2 are on, flag 8 is set and flag 24 is
				// cleared, whatever the taps before left.
				assertArrayEquals(new byte[] {0, 1, 2, -1, -1, -1, -1, -1}, Storage.load("chanels"));
				assertTrue(new ConfigStore().isFlagSet(8));
				assertFalse(new ConfigStore().isFlagSet(24));
			});
		}
	}

	/**
	 * Opens the on-screen keyboard over the field, clicks each key with a tick after it, finishes
	 * with 1045 and returns the field's text.
	 */
	private String type(TextField field, int... keys) {
		GfxUtil.showDialog(field, "", "", 0, 40);
		KeyboardPanel keyboard = (KeyboardPanel) world.current;
		for (int key : keys) {
			click(keyboard, key);
			keyboard.tick();
		}
		click(keyboard, 1045);
		return field.getText();
	}

	private TextField field() {
		// Side menu 4 holds a TextField; its limit is set to 40, the same limit passed to
		// showDialog in type.
		sideMenu(4);
		TextField field = widgets(world.current, TextField.class).get(0);
		field.maxLength = 40;
		return field;
	}

	@Test
	void theOnScreenKeyboardTypesLettersTonesDigitsAndShift() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				// t o a, acute (on o), n (the tone moves to a), space, ?123, 1, ABC, shift, h
				assertEquals("toán 1H", type(field(), 1014, 1018, 1021, 1005, 1037, 1042, 1040, 1000, 1040, 1031, 1026));
				// n g u' o' i, grave: the second of three vowels
				assertEquals("người", type(field(), 1037, 1025, 1020, 1030, 1017, 1004));
				// t u y e^ n, acute: the third of three when one is y
				assertEquals("tuyến", type(field(), 1014, 1016, 1015, 1002, 1037, 1005));
				// h a, then the period key stays a period while the dot key marks the vowel
				assertEquals("ha.", type(field(), 1026, 1021, 1044));
				// With the dot key, 1008, instead of the period key, 1044, the mark goes onto the
				// vowel: "hạ" rather than "ha.".
				assertEquals("hạ", type(field(), 1026, 1021, 1008));
			});
		}
	}

	@Test
	void theSystemTextInputMergesToneMarksAndSendsTheChatLine() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				TextField field = field();
				Wire.on(ApplicationType.Android, () -> {
					// The combining acute and grave after o and e are merged into one letter each,
					// giving "tói vè".
					new ChatInputListener(field).input("to\u0301i ve\u0300");
					return null;
				});
				assertEquals("tói vè", field.getText());
				// With the cursor shown, the next input is sent as a chat line and the field is
				// emptied, which the empty text below shows.
				field.cursorVisible = true;
				Wire.on(ApplicationType.Android, () -> {
					new ChatInputListener(field).input("ca\u0323");
					return null;
				});
				assertEquals("", field.getText());
			});
			Packet packet = wire.expect(86);
			// Opcode 86 carries the world's current chat mode as a byte, then the merged line
			// "cạ".
			assertEquals(world.chatMode, packet.readByte());
			assertEquals("cạ", packet.readString());
		}
	}
}
