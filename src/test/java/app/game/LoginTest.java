package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Logs in through the login screen against the stand-in server (stubs/server) on loopback. */
class LoginTest {
	@RegisterExtension
	static final Wire.StandIn server = new Wire.StandIn();

	/** What the start does (MainScreen.create needs GL): the login screen becomes the shown manager. */
	private static LoginScreen2 openLogin() throws InterruptedException {
		// No platform player is signed in, as at a fresh start (every LevelScreen built signs one in).
		Session.logout();
		LoginScreen2 login = (LoginScreen2) LoginScreen2.openScreen();
		CountDownLatch reported = new CountDownLatch(1);
		// The game's data, which the start reads (the world's monsters are built from it).
		Gdx.app.postRunnable(() -> new ReloadTask(Game.getInstance(), false).run());
		Gdx.app.postRunnable(reported::countDown);
		assertTrue(reported.await(5, TimeUnit.SECONDS));
		Game.getInstance().screenManager = login;
		return login;
	}

	/** Chooses the stand-in in the server list and logs in with the login button's event. */
	private static void logIn(LoginScreen2 login, String name, String password) {
		ServerEntry local = new ServerEntry();
		local.host = "127.0.0.1";
		local.port = (short) server.port;
		login.handleEvent(1005, local, null);
		login.nameField.setText(name);
		login.passwordField.setText(password);
		login.handleEvent(1001, null, null);
	}

	@Test
	void loginWithNameAndPasswordReachesTheCharacterListAndThenTheWorld() throws Exception {
		logIn(openLogin(), "tester", "secret");
		Wire.await(() -> Game.getInstance().screenManager instanceof ItemListScreen, 15000);
		ItemListScreen empty = (ItemListScreen) Game.getInstance().screenManager;

		// A new character, in the form ItemListScreen.submitName sends it.
		Packet create = Packet.create((byte) -128);
		create.writeByte(0);
		create.writeString("knight");
		create.sendIfConnected();
		Wire.await(() -> Game.getInstance().screenManager != empty, 10000);

		// The start marks loading done (LoadingScreen); entering waits for it.
		Game.loadingDone = true;
		((ItemListScreen) Game.getInstance().screenManager).submitSlot(0);
		Wire.await(() -> Game.getInstance().screenManager == GameScreen2.getInstance(), 10000);
		assertEquals("knight", Unit.current().name);
	}

	@Test
	void aWrongPasswordKeepsTheLoginScreenAndShowsTheServersAnswer() throws Exception {
		logIn(openLogin(), "rival", "right");
		Wire.await(() -> Game.getInstance().screenManager instanceof ItemListScreen, 15000);

		LoginScreen2 login = openLogin();
		logIn(login, "rival", "wrong");
		Wire.await(() -> login.current instanceof MessageDialog, 15000);
		assertEquals(login, Game.getInstance().screenManager);
	}
}
