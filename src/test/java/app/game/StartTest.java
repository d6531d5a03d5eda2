/*
 * Walks the client's start: loading the data and the loading bar, the first screen with and
 * without a platform account, choosing a server, choosing and creating a character, remembered
 * logins, a reset record, a dropped connection and clearing saved data. Tests drive screens
 * through handleEvent codes and the tick helper inside onApp, where one tick steps every scene on
 * the manager's stack, and then check the packets sent or the values left in Game, Storage and the
 * screens. Shared statics such as Game.loadingDone, LoginScreen2.lastEntry and the chosen server
 * are set or cleared first, before the screens that use them are built.
 */
package app.game;

import static app.game.Wire.region;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The start, jobs.md section 1. */
class StartTest {

	/** One frame, as MainScreen.update steps the scenes. */
	private static void tick() {
		// The stack size is read again on each pass, so a scene pushed during an update is stepped
		// in the same frame; frameCount then rises by one.
		ScreenManager manager = Game.getInstance().screenManager;
		for (int i = 0; i < manager.screenStack.size(); i++) {
			Scene scene = (Scene) manager.screenStack.elementAt(i);
			scene.updateAll();
			scene.lateUpdateAll();
		}
		Game.getInstance().frameCount++;
	}

	/** The server's list of two characters, first and second. */
	private static void listCharacters(Wire wire) throws Exception {
		// Two characters, ids 11 and 12, named first and second at 100, 100, then waits until the
		// character select screen is the manager.
		Packet list = new Packet((byte) -123);
		list.writeByte(-127);
		list.writeByte(2);
		list.writeInt(11);
		Wire.writeUnit(list, "first", 100, 100);
		list.writeInt(12);
		Wire.writeUnit(list, "second", 100, 100);
		wire.reply(list);
		Wire.await(() -> Game.getInstance().screenManager instanceof ItemListScreen);
	}

	@Test
	void theStartReadsTheDataShowsTheLoadingBarAndThenTheFirstScreen() throws Exception {
		try (Wire wire = Wire.open()) {
			// loadingDone starts false so that the loop below can see the loading bar set it.
			Game.loadingDone = false;
			wire.onApp(() -> {
				// what MainScreen.create does (it needs GL)
				new ReloadTask(Game.getInstance(), false).run();
				BlankScreen loading = new BlankScreen();
				LoadingScreen bar = new LoadingScreen(loading);
				loading.addWidget(bar);
				bar.abort(true);
				Game.getInstance().screenManager = loading;
			});
			// The reload has already filled the sprite data, so the type name of sprite 699 is
			// checked before any tick.
			assertEquals("Slash", Game.getInstance().sprites[699].getType().name);
			// missing art is a blank placeholder
			new PreloadTask().run();
			assertEquals(0, ((Bitmap) Analytics.images.get(3)).width);

			// Steps at most 40 frames, stopping as soon as the game reports ready.
			for (int i = 0; i < 40 && !Game.isReady(); i++)
				wire.onApp(StartTest::tick);
			assertTrue(Game.isReady(), "the loading bar ends and marks loading done");
			assertInstanceOf(LevelScreen.class, Game.getInstance().screenManager);
		}
	}

	@Test
	void theFirstScreenIsTheLoginWithoutAPlatformAccountAndTheMenuWithOne() throws Exception {
		try (Wire wire = Wire.open()) {
			wire.onApp(() -> {
				// After a logout there is no platform account, so the first newScreen call must
				// give the login screen.
				Session.logout();
				assertInstanceOf(LoginScreen2.class, LoginScreen2.newScreen());
				// a level screen signs the platform player in
				assertInstanceOf(MenuScreen6.class, LoginScreen2.newScreen());
			});
		}
	}

	@Test
	void aChosenServerIsKeptForTheNextStart() throws Exception {
		try (Wire wire = Wire.open()) {
			ServerEntry server = new ServerEntry();
			server.host = "127.0.0.1";
			server.port = 7444;
			server.id = 3;
			wire.onApp(() -> new MenuScreen6().handleEvent(1005, server, null));
			assertEquals("127.0.0.1", Game.getInstance().serverHost);
			assertEquals(7444, Game.getInstance().serverPort);
			assertEquals("127.0.0.1:7444", Storage.getString("arr_server"));
		}
	}

	@Test
	void theChosenCharacterIsSentWhenStartIsPressed() throws Exception {
		try (Wire wire = Wire.open()) {
			Game.loadingDone = true;
			wire.onApp(() -> Game.getInstance().screenManager = new BlankScreen());
			listCharacters(wire);
			// With ids 11 and 12 listed, 2006, 2009 and one tick must send index 1, the second
			// character.
			wire.onApp(() -> {
				ItemListScreen select = (ItemListScreen) Game.getInstance().screenManager;
				select.handleEvent(2006, null, null);
				select.handleEvent(2009, null, null);
				tick();
			});
			assertEquals(1, wire.expect(-127).readByte());
		}
	}

	@Test
	void aNewCharacterIsSentWithItsClassAndItsNameTidied() throws Exception {
		try (Wire wire = Wire.open()) {
			wire.onApp(() -> {
				Game.getInstance().reload(false);
				ItemListScreen select = new ItemListScreen();
				Game.getInstance().screenManager = select;
				select.handleEvent(2008, null, null);
				for (int i = 0; i < 5; i++)
					tick();
				TextField name = Wire.widgets(select, TextField.class).get(0);
				// Two leading spaces, three inner spaces and one trailing space must come out as
				// "new hero", with a single inner space, on the first 2008 after the text is set.
				name.setText("  new   hero ");
				select.handleEvent(2008, null, null);
				assertEquals("new hero", name.getText());
				assertTrue(select.current != select, "a waiting notice");
				// the next class, wrapping after the last
				select.handleEvent(2006, null, null);
				select.handleEvent(2008, null, null);
			});
			Packet create = wire.expect(-128);
			// The class byte of the first create is kept, and after 2006 the second create must
			// carry the next class, wrapping modulo nameSetB's length: with three names, class 2
			// becomes 0.
			int shown = create.readByte();
			assertEquals("new hero", create.readString());
			assertEquals((shown + 1) % Strings.nameSetB.length, wire.expect(-128).readByte());
		}
	}

	/** The peer as the server, so the login's reachability check finds it. */
	private static void aimAtPeer() {
		// The port is the text after the last colon of the peer's address, so "host:5555" gives
		// 5555, and the host is set to 127.0.0.1.
		String peer = Connection.getInstance().connection.socket.getRemoteAddress();
		Game.getInstance().currentServer = new ServerEntry();
		Game.getInstance().serverHost = "127.0.0.1";
		Game.getInstance().serverPort = Integer.parseInt(peer.substring(peer.lastIndexOf(':') + 1));
	}

	private static LoginScreen2 logIn(Wire wire, String name, String password) throws Exception {
		// The one-element array carries the new screen out of the lambda, which can only capture
		// effectively final locals; the helper returns only after the login packet has been sent.
		LoginScreen2[] login = new LoginScreen2[1];
		aimAtPeer();
		wire.onApp(() -> {
			login[0] = new LoginScreen2();
			Game.getInstance().screenManager = login[0];
			login[0].nameField.setText(name);
			login[0].passwordField.setText(password);
			login[0].handleEvent(1001, null, null);
		});
		wire.expect(-123, -127);
		return login[0];
	}

	@Test
	void aLoginRemembersTheAccountWhichThePickerFillsInAndDeletes() throws Exception {
		try (Wire wire = Wire.open()) {
			// The saved accounts and the last entry are cleared, so only the two logins below are
			// remembered.
			Storage.delete("arr_acc");
			LoginScreen2.lastEntry = null;
			// " Bob " is remembered as "bob", as the picker result below shows.
			logIn(wire, " Bob ", "pw2");
			LoginScreen2 login = logIn(wire, "alice", "pw1");
			// the last login first
			LoginScreen2.lastEntry = null;
			// A new screen must fill in the last login: alice with pw1.
			wire.onApp(() -> {
				LoginScreen2 again = new LoginScreen2();
				assertEquals("alice", again.nameField.getText());
				assertEquals("pw1", again.passwordField.getText());
			});
			wire.onApp(() -> {
				// by name: alice, then bob
				login.handleEvent(1013, null, null);
				SearchListDialog picker = (SearchListDialog) login.current;
				// The picker lists the accounts by name, so row 1 followed by four frames must
				// fill in bob with pw2.
				ClickRegion row = region(picker, 1002);
				row.anchor.selected = 1;
				picker.handleEvent(row, 0, 0);
				for (int i = 0; i < 4; i++)
					tick();
				assertEquals("bob", login.nameField.getText());
				assertEquals("pw2", login.passwordField.getText());

				login.handleEvent(1013, null, null);
				picker = (SearchListDialog) login.current;
				// Region 3000 deletes an account, after which one account stays stored and a new
				// screen fills in bob.
				picker.handleEvent(region(picker, 3000), 0, 0);
			});
			LoginScreen2.lastEntry = null;
			wire.onApp(() -> assertEquals("bob", new LoginScreen2().nameField.getText()));
			assertEquals(1, Storage.open("arr_acc").input.readShort());
		}
	}

	@Test
	void aResetRecordLogsInAgainAndChoosesItsCharacter() throws Exception {
		try (Wire wire = Wire.open()) {
			// The record holds an encoded name, password and character, a plain host and port,
			// three ints and a zero short, saved under arr_reset.
			ByteWriter record = new ByteWriter();
			record.writeString(Util.encode("carol"));
			record.writeString(Util.encode("pw3"));
			record.writeString(Util.encode("Second"));
			record.writeString("127.0.0.1");
			record.writeShort(7555);
			record.writeInt(4);
			record.writeInt(30);
			record.writeInt(40);
			record.writeShort(0);
			record.saveTo("arr_reset");
			Game.loadingDone = true;
			aimAtPeer();
			try {
				wire.onApp(() -> {
					Game.getInstance().screenManager = new LoginScreen2();
					// One tick of a new login screen with the record present must send carol's
					// login with the reset flag set, and remove the record.
					tick();
				});
				Packet login = wire.expect(-123, -127);
				assertEquals("carol", login.readString());
				assertEquals("pw3", login.readString());
				login.readShort();
				login.readShort();
				assertTrue(login.readBoolean(), "marked as a login from a reset");
				assertFalse(Storage.exists("arr_reset"), "a record is used once");

				// Listing the characters and one tick must then choose index 1, the second
				// character.
				listCharacters(wire);
				wire.onApp(StartTest::tick);
				assertEquals(1, wire.expect(-127).readByte());
			} finally {
				// Reset in finally so that the retry timer and player name stay cleared even when
				// an assert fails.
				Game.retryTimer = 0;
				Unit.current().name = "";
			}
		}
	}

	@Test
	void aDroppedConnectionOffersReloginWhileASignOutStaysQuiet() throws Exception {
		try (Wire wire = Wire.open()) {
			// The first session drops the connection under a blank screen, and 1001 in the relogin
			// dialog must lead to a LevelScreen.
			BlankScreen game = new BlankScreen();
			wire.onApp(() -> Game.getInstance().screenManager = game);
			wire.drop();
			Wire.await(() -> game.current instanceof MessageDialog2);
			wire.onApp(() -> Wire.click(game.current, 1001));
			assertInstanceOf(LevelScreen.class, Game.getInstance().screenManager);
		}
		try (Wire wire = Wire.open()) {
			// The second session opens the login screen directly and must show no MessageDialog2.
			wire.onApp(() -> {
				LevelScreen first = LoginScreen2.openScreen();
				Game.getInstance().screenManager = first;
			});
			wire.onApp(() -> assertFalse(Game.getInstance().screenManager.current instanceof MessageDialog2));
		}
	}

	@Test
	void clearingDataAfterTheConfirmDeletesTheSavedFiles() throws Exception {
		try (Wire wire = Wire.open()) {
			// A saved server is written first; 1011 opens a confirm, 2001 accepts it, and the
			// arr_server entry must then be gone.
			Storage.putString("arr_server", "127.0.0.1:7333");
			wire.onApp(() -> {
				MenuScreen6 menu = new MenuScreen6();
				Game.getInstance().screenManager = menu;
				menu.handleEvent(1011, null, null);
				assertNotNull(menu.current);
				Wire.click(menu.current, 2001);
			});
			assertFalse(Storage.exists("arr_server"));
		}
	}
}
