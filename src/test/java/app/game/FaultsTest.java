package app.game;

import static app.game.Wire.bag;
import static app.game.Wire.region;
import static app.game.Wire.sideMenu;
import static app.game.Wire.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** Faults seen in use: ending the program, closing the code prompt on a desktop, a refused key binding, text-field keys. */
class FaultsTest {
	private GameScreen2 world;

	/** The world as the current screen manager, connected to a test peer. */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = GameScreen2.getInstance();
		Game.getInstance().screenManager = world;
		world.screenStack.clear();
		world.screenStack.addElement(world);
		world.current = world;
		return wire;
	}

	/** The server's item list (op 65) with one item: type, container, slot, quantity. */
	private static void item(Wire wire, int type, int container, int slot, int quantity) throws Exception {
		Packet p = new Packet((byte) 65);
		p.writeShort(1);
		p.writeShort(type);
		p.writeByte(container);
		p.writeShort(slot);
		p.writeInt(quantity);
		p.writeByte(0);
		p.writeByte(1);
		p.writeByte(0);
		p.writeBoolean(false);
		p.writeBoolean(false);
		p.writeLong(-1L);
		p.writeLong(-1L);
		p.writeInt(0);
		for (int i = 0; i < 4; ++i) {
			p.writeString("");
		}
		wire.reply(p);
		Wire.await(() -> Unit.current().findItemArray(container)[slot] != null);
	}

	/**
	 * A frame of the world, then the first screen's Exit, confirmed (2003), on a running application:
	 * the child program of the exit test.
	 */
	public static void main(String[] args) {
		new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void create() {
				GameScreen2.getInstance().tick();
				MenuScreen6 first = new MenuScreen6();
				first.handleEvent(new ClickRegion(2003, 0, 0, 1, 1, null, first), 0, 0);
			}
		});
	}

	@Test
	void exitEndsTheProgram() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process program = new ProcessBuilder(java, "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				FaultsTest.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program still runs after Exit");
		} finally {
			program.destroyForcibly();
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
				Application real = Gdx.app;
				Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
						(proxy, method, args) -> method.getName().equals("getType") ? ApplicationType.Desktop : method.invoke(real, args));
				try {
					new OptionsScreen3();
				} finally {
					Gdx.app = real;
				}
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
			item(wire, 40, 0, 6, 5);
			wire.onApp(() -> {
				ItemActionPanel popup = ((ContextMenu) bag(1068, 6).focusWidget).owner;
				popup.handleEvent(new ClickRegion(104, 0, 0, 1, 1, null, popup), 0, 0);
				Scene dialog = assertInstanceOf(QuantityDialog2.class, world.current);
				TextField field = null;
				for (Object widget : dialog.widgets) {
					field = widget instanceof TextField ? (TextField) widget : field;
				}
				// The desktop's own keyboard (ConfigStore's desktop default), not the on-screen one; a tap on the "1" raises the field and puts the caret in front of it.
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
			item(wire, 41, 0, 4, 12);
			wire.onApp(() -> {
				ItemActionPanel popup = ((ContextMenu) bag(1034, 4).focusWidget).owner;
				assertTrue(java.util.Arrays.stream(popup.buttons).anyMatch(b -> b.actionId == 108), "no Move");
				popup.handleEvent(new ClickRegion(108, 0, 0, 1, 1, null, popup), 0, 0);
			});
			assertEquals(4, wire.expect(112).readByte());
			// the server's answer: the item list with it in the Items screen's inventory, which its first tab shows
			item(wire, 41, 5, 0, 12);
			assertEquals(41, Unit.current().equipped[0].id);
			assertEquals(null, Unit.current().items[4]);
		}
	}
}
