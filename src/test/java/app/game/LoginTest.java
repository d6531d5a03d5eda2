package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Logs in against the stand-in server (stubs/server). */
class LoginTest {
	/**
	 * Static, so one server serves both tests; its port is read in logIn.
	 */
	@RegisterExtension
	static final Wire.StandIn server = new Wire.StandIn();

	/** What the start does (MainScreen.create needs GL). */
	private static LoginScreen2 openLogin() throws InterruptedException {
		// as at a fresh start
		Session.logout();
		// The screen is opened only after logout, so it starts from a state without a session.
		LoginScreen2 login = (LoginScreen2) LoginScreen2.openScreen();
		CountDownLatch reported = new CountDownLatch(1);
		// postRunnable runs in the order of posting, so when the latch's countdown runs, the
		// ReloadTask has finished; the wait fails after 5 seconds.
		Gdx.app.postRunnable(() -> new ReloadTask(Game.getInstance(), false).run());
		Gdx.app.postRunnable(reported::countDown);
		assertTrue(reported.await(5, TimeUnit.SECONDS));
		Game.getInstance().screenManager = login;
		return login;
	}

	private static void logIn(LoginScreen2 login, String name, String password) {
		ServerEntry local = new ServerEntry();
		local.host = "127.0.0.1";
		local.port = (short) server.port;
		// Event 1005 takes the server entry, and event 1001 submits the name and password.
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

		// as ItemListScreen.submitName sends it
		Packet create = Packet.create((byte) -128);
		// The create request: opcode -128, a zero byte, then the name, which the world test checks
		// below.
		create.writeByte(0);
		create.writeString("knight");
		create.sendIfConnected();
		// empty is kept so the wait ends on any screen other than the empty character list.
		Wire.await(() -> Game.getInstance().screenManager != empty, 10000);

		// as LoadingScreen does
		Game.loadingDone = true;
		((ItemListScreen) Game.getInstance().screenManager).submitSlot(0);
		// GameScreen2 becoming the screen manager after submitSlot(0) shows the world was entered.
		Wire.await(() -> Game.getInstance().screenManager == GameScreen2.getInstance(), 10000);
		assertEquals("knight", Unit.current().name);
	}

	@Test
	void aWrongPasswordKeepsTheLoginScreenAndShowsTheServersAnswer() throws Exception {
		// The first login, with "right", must reach the character list; only then is the wrong
		// password tried.
		logIn(openLogin(), "rival", "right");
		Wire.await(() -> Game.getInstance().screenManager instanceof ItemListScreen, 15000);

		// A fresh login screen, so the MessageDialog that is waited for belongs to the second
		// attempt.
		LoginScreen2 login = openLogin();
		logIn(login, "rival", "wrong");
		Wire.await(() -> login.current instanceof MessageDialog, 15000);
		// The login screen stays the screen manager after the refusal.
		assertEquals(login, Game.getInstance().screenManager);
	}
}
