/*
 * These tests drive the world screen end to end. Each test calls enter(), which builds a new
 * MainScreen and InputHandler, reloads the game on the app thread, clears static world state,
 * answers with a -127 world packet and waits until the world screen is the current screen. A test
 * then sends server packets with wire.reply and runs frames or UI actions on the app thread
 * through wire.onApp. It checks the ops the client sends back with wire.expect and wire.silent.
 * Tests that change ConfigStore or the screen size put the old values back in finally.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import org.junit.jupiter.api.Test;

/** The world screen, jobs.md 2.1 and 2.4. */
class WorldJobsTest {
	/**
	 * Replaced on each enter(), so every test starts with its own screen and key state.
	 */
	private MainScreen main;
	private InputHandler keys;

	/** The server's -127: the player "walker" at 100, 100 and a slime at 60, 150. */
	private Wire enter() throws Exception {
		Wire wire = Wire.open();
		// what the start does
		main = new MainScreen();
		keys = new InputHandler(main, 0, 0);
		wire.onApp(() -> new ReloadTask(Game.getInstance(), false).run());
		// Static fields are cleared so that an earlier test's world, debug flag, ping time and
		// last synced position don't leak into this one.
		GameScreen2.instance = null;
		GameScreen2.debugMode = false;
		GameScreen2.lastPingTime = 0;
		PositionSync.lastX = 0;
		PositionSync.lastY = 0;
		Packet world = Wire.enterWorld(100, 100);
		// One monster follows, laid out as StandInServer.writeMonster writes one: type 2, speed 0,
		// not flipped, no owner, type 2 again, at 60,150, level 1, sprite 0, state 2, 30 of 30 hp,
		// kind 3 and no effects.
		world.writeByte(1);
		world.writeShort(2);
		world.writeShort(0);
		world.writeBoolean(false);
		world.writeString("");
		world.writeShort(2);
		world.writeShort(60);
		world.writeShort(150);
		world.writeShort(1);
		world.writeByte(0);
		world.writeByte(2);
		world.writeInt(30);
		world.writeInt(30);
		world.writeByte(3);
		world.writeByte(0);
		wire.reply(world);
		// The packet is handled on another thread, so the test polls until the screen manager has
		// switched.
		Wire.await(() -> Game.getInstance().screenManager == GameScreen2.getInstance());
		return wire;
	}

	private void frame(Wire wire) throws InterruptedException {
		// One frame is one main.update run on the app thread.
		wire.onApp(main::update);
	}

	@Test
	void heldArrowKeysWalkThePlayerAndTheWorldSendsEachStep() throws Exception {
		try (Wire wire = enter()) {
			GameScreen2 world = GameScreen2.getInstance();
			frame(wire);
			// from the back to the front
			assertEquals("walker", ((Unit) world.entries.get(0)).name);
			assertTrue(world.entries.get(1) instanceof Monster3);

			// Each of the three frames with UP held must send op 6 with a step of -6, so y goes
			// 100 → 82. One frame with RIGHT held then sends op 3 with 6, so x goes 100 → 106.
			keys.keyDown(Input.Keys.UP);
			for (int i = 0; i < 3; i++) {
				frame(wire);
				assertEquals(-6, wire.expect(6).readByte());
			}
			keys.keyUp(Input.Keys.UP);
			keys.keyDown(Input.Keys.RIGHT);
			frame(wire);
			keys.keyUp(Input.Keys.RIGHT);
			frame(wire);
			assertEquals(6, wire.expect(3).readByte());
			assertEquals(106, Unit.current().x);
			assertEquals(82, Unit.current().y);
			// Once RIGHT is released, no further op 3 may follow.
			assertTrue(wire.silent(3));
		}
	}

	@Test
	void aKeyReleasedUnderAnotherScreenDoesNotWalkThePlayerOn() throws Exception {
		try (Wire wire = enter()) {
			GameScreen2 world = GameScreen2.getInstance();
			frame(wire);
			keys.keyDown(Input.Keys.LEFT);
			// LEFT is pressed, event 1001 puts another screen in front, and the key is released
			// there. After notifyAction(-1), two more frames must leave world.current on the world
			// and x at 100.
			wire.onApp(() -> world.handleEvent(1001, null, null));
			frame(wire);
			keys.keyUp(Input.Keys.LEFT);
			wire.onApp(() -> world.notifyAction(-1, null, null));
			frame(wire);
			frame(wire);
			assertEquals(world, world.current);
			assertEquals(100, Unit.current().x);
		}
	}

	@Test
	void theWorldsMinimapAsksForTheMapImageOfTheLevel() throws Exception {
		// The mapsHidden byte is read before the test and written back in finally, so later tests
		// see it unchanged.
		byte mapsHidden = ConfigStore.getInstance().getByte(19);
		ConfigStore.getInstance().setByte(19, 0);
		try (Wire wire = enter()) {
			wire.onApp(() -> main.drawOverlay(new Graphics(null)));
			// Drawing the overlay once must make the client send op -112; its first int must be 0.
			assertEquals(0, wire.expect(-112, 18).readInt());
		} finally {
			ConfigStore.getInstance().setByte(19, mapsHidden);
		}
	}
	@Test
	void anotherPlayerOfTheWorldTakesATapThatOpensThePlayerMenu() throws Exception {
		try (Wire wire = enter()) {
			GameScreen2 world = GameScreen2.getInstance();
			Packet players = new Packet((byte) 64);
			// A count of 1, then id 8 and the unit Bert at 200,120, in the order writeHeroes uses.
			players.writeByte(1);
			players.writeInt(8);
			Wire.writeUnit(players, "Bert", 200, 120);
			wire.reply(players);
			Wire.await(() -> world.playerList.size() == 1);
			wire.onApp(() -> {
				world.refreshChildren();
				// The press and release at 200,100 open the player form. Three lateUpdateAll
				// passes after the pick must be enough for the form to send op 79 with Bert's
				// name.
				world.handleMousePress(200, 100);
				world.handleMouseRelease(200, 100);
				// the player form's Profile row
				Wire.pick(world.current, 1001, 4);
				for (int i = 0; i < 3; i++)
					world.current.lateUpdateAll();
			});
			assertEquals("Bert", wire.expect(79).readString());
		}
	}

	@Test
	void theCharactersStagePastTheTutorialLetsATalkBeAccepted() throws Exception {
		try (Wire wire = enter()) {
			Packet talk = Wire.screen(2);
			talk.writeString("Guide");
			// One line of talk, then 0 quest items. The closing -2 is the value StandInServer
			// sends for a quest not yet taken.
			talk.writeByte(1);
			talk.writeString("Bring me a herb.");
			talk.writeByte(0);
			talk.writeByte(-2);
			wire.reply(talk);
			Wire.await(() -> GameScreen2.getInstance().current instanceof SelectionScreen);
			wire.onApp(() -> {
				Scene shown = GameScreen2.getInstance().current;
				// The 100 ticks come before tap 202, and accepting must send op 10.
				for (int i = 0; i < 100; i++) {
					shown.tick();
				}
				Wire.tap(shown, 202);
			});
			wire.expect(10);
		}
	}

	@Test
	void aTapOnTheLocalMapWalksThePlayerThere() throws Exception {
		int width = Game.getInstance().screenWidth;
		int height = Game.getInstance().screenHeight;
		try (Wire wire = enter()) {
			GameScreen2 world = GameScreen2.getInstance();
			// The map panel is laid out for a fixed 480×320 screen; the real size is restored in
			// finally.
			Game.getInstance().screenWidth = 480;
			Game.getInstance().screenHeight = 320;
			Packet map = Wire.answer(72);
			map.writeByte(0);
			wire.reply(map);
			MapPanel panel = Wire.shown(MapPanel.class);
			wire.onApp(world::tick);
			Wire.await(() -> PathManager.getThreadState() == 1);
			wire.onApp(() -> {
				panel.selectItem(0);
				panel.paint(new Graphics(null));
				panel.refreshChildren();
				// The press and release land at the centre of the panel's bounds.
				world.handleMousePress(panel.x + panel.width / 2, panel.y + panel.height / 2);
				world.handleMouseRelease(panel.x + panel.width / 2, panel.y + panel.height / 2);
			});
			Wire.await(() -> Unit.current().hasQueuedWork());
			// the walk is called off for the next test
			Wire.await(() -> PathManager.getThreadState() == 1);
			Unit.current().stopMoving();
		} finally {
			Game.getInstance().screenWidth = width;
			Game.getInstance().screenHeight = height;
		}
	}

	@Test
	void theCharactersAbilitiesFillTheHotbarAndASlotChosenForOneReordersIt() throws Exception {
		try (Wire wire = enter()) {
			GameScreen2 world = GameScreen2.getInstance();
			Packet skills = new Packet((byte) 68);
			skills.writeByte(0);
			skills.writeByte(6);
			// The six abilities of the first class, in the order SKILLS lists them.
			for (int id : new int[] {699, 713, 743, 744, 745, 746})
				skills.writeShort(id);
			wire.reply(skills);
			Wire.await(() -> world.hotbar.length == 6);
			wire.onApp(() -> {
				Wire.tap(world, 1101);
				// the list's first box is slot 5
				Wire.pick(world.current, 3000, 0);
				Wire.tap(world.current, 1002);
			});
			// After the slot is chosen, index 1 must read Cleave and index 5 Charge.
			assertEquals("Cleave", world.hotbar[1].text);
			assertEquals("Charge", world.hotbar[5].text);
		}
	}

	@Test
	void aTapOnTheEffectTheHudDrawsOpensItsPopup() throws Exception {
		try (Wire wire = enter()) {
			GameScreen2 world = GameScreen2.getInstance();
			Packet effects = new Packet((byte) 68);
			// Kind 1 with one effect: type 3, count 1, starting now, lasting 60000 ms. This is the
			// layout sendEffects writes.
			effects.writeByte(1);
			effects.writeByte(1);
			effects.writeShort(3);
			effects.writeInt(1);
			effects.writeLong(Util.now());
			effects.writeInt(60000);
			wire.reply(effects);
			Wire.await(() -> Unit.current().effects.size() == 1);
			wire.onApp(() -> {
				main.drawOverlay(new Graphics(null));
				world.refreshChildren();
				// The press at 125,5 comes after drawOverlay, so it hits where the HUD has just
				// drawn the effect.
				world.handleMousePress(125, 5);
				world.handleMouseRelease(125, 5);
			});
			assertEquals(1, Wire.widgets(world, ListScreen.class).size());
			// the hotbar built again as the abilities arrive leaves the popup open
			Packet skills = new Packet((byte) 68);
			skills.writeByte(0);
			skills.writeByte(1);
			skills.writeShort(699);
			wire.reply(skills);
			Wire.await(() -> world.hotbar.length == 1);
			// After the hotbar is rebuilt, exactly one ListScreen must still be open.
			assertEquals(1, Wire.widgets(world, ListScreen.class).size());
		}
	}
}
