package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The world's NPCs and the screens their menus open: what the server sends, what the user does, what goes back. */
class NpcJobsTest {
	private GameScreen2 world;
	private final Game game = Game.getInstance();
	private final MapInfo[] maps = game.mapInfos;
	private final MapInfo[] worlds = game.worldMaps;
	private final Item[] items = Unit.current().items;

	@AfterEach
	void restore() {
		game.mapInfos = maps;
		game.worldMaps = worlds;
		Unit.current().items = items;
		world = GameScreen2.getInstance();
		world.animators.clear();
		world.dialog = null;
		world.screenStack.clear();
		world.screenStack.addElement(world);
		world.current = world;
	}

	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = GameScreen2.getInstance();
		game.screenManager = world;
		world.screenStack.clear();
		world.screenStack.addElement(world);
		world.current = world;
		return wire;
	}

	/** Taps the region with that code on the screen or its widgets; a row of a list region when row >= 0. */
	private static void tap(Scene screen, int code, int row) {
		for (int i = -1; i < screen.widgets.size(); i++) {
			Callback owner = i < 0 ? screen : (Callback) screen.widgets.get(i);
			Vector regions = owner.createItems();
			for (int j = 0; regions != null && j < regions.size(); j++) {
				ClickRegion region = (ClickRegion) regions.get(j);
				if (region.code == code) {
					if (region.anchor != null) {
						int at = Math.max(row, 0) * region.anchor.itemSize + 1;
						region.anchor.beginDrag(region.anchor.orientation == 0 ? at : 1, region.anchor.orientation == 0 ? 1 : at);
						region.anchor.handleRelease(region.anchor.orientation == 0 ? at : 1, region.anchor.orientation == 0 ? 1 : at);
					}
					region.owner.handleEvent(region, 0, 0);
					return;
				}
			}
		}
		throw new AssertionError("no region " + code + " on " + screen.getClass().getSimpleName());
	}

	private static void tap(Scene screen, int code) {
		tap(screen, code, -1);
	}

	private static void type(Scene screen, String text) {
		for (Object widget : screen.widgets) {
			if (widget instanceof TextField) {
				((TextField) widget).setText(text);
				return;
			}
		}
		throw new AssertionError("no text field");
	}

	/** Picks the menu's row; the menu acts on it three frames later. */
	private static void pick(MenuScreen2 menu, int row) {
		tap(menu, 1001, row);
		for (int i = 0; i < 3; i++) {
			menu.lateUpdateAll();
		}
	}

	/** An item in Item.readFrom's order: only its id set. */
	private static void writeItem(Packet p, int id) throws Exception {
		p.writeShort(id);
		p.writeByte(0);
		p.writeShort(0);
		p.writeInt(1);
		p.writeByte(0);
		p.writeByte(0);
		p.writeByte(0);
		p.writeBoolean(false);
		p.writeBoolean(false);
		p.writeLong(-1L);
		p.writeLong(-1L);
		p.writeInt(0);
		for (int i = 0; i < 4; i++) {
			p.writeString("");
		}
	}

	private static Packet screen(int kind) {
		Packet packet = new Packet((byte) 60);
		packet.writeByte(kind);
		return packet;
	}

	/** Sends the packet to the client and waits until a screen other than the world is on top. */
	private Scene show(Wire wire, Packet packet) throws Exception {
		Scene before = world.current;
		wire.reply(packet);
		Wire.await(() -> world.current != before && world.current != world);
		return world.current;
	}

	/** The Guide's menu, as the server sends it when the player reaches the Guide. */
	private MenuScreen2 guide(Wire wire) throws Exception {
		Packet menu = new Packet((byte) 53);
		menu.writeString("Guide");
		menu.writeByte(2);
		menu.writeString("Talk");
		menu.writeString("Event");
		menu.writeInt(1);
		return (MenuScreen2) show(wire, menu);
	}

	/** The Guide's second row goes back as op 53 with the Guide's code; the server's answer opens the next screen. */
	private Scene viaGuide(Wire wire, Packet answer) throws Exception {
		MenuScreen2 guide = guide(wire);
		wire.onApp(() -> pick(guide, 1));
		Packet p = wire.expect(53);
		assertEquals(1, p.readInt());
		assertEquals(1, p.readByte());
		return show(wire, answer);
	}

	@Test
	void mapListWalksToTheNpcWhoseMenuOpens() throws Exception {
		try (Wire wire = open()) {
			game.mapInfos = new MapInfo[] {new MapInfo()};
			game.mapInfos[0].name = "Town";
			game.worldMaps = new MapInfo[] {new MapInfo()};
			game.worldMaps[0].nodes = new MapInfo.MapNode[] {new MapInfo.MapNode()};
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
			PositionSync.lastX = 100;
			PositionSync.lastY = 100;
			wire.onApp(world::tick);
			Wire.await(() -> PathManager.getThreadState() == 1);
			wire.onApp(() -> {
				MapPanel map = new MapPanel(world);
				world.pushScreen(map);
				tap(map, -1000);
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
			assertEquals(160, Unit.current().x);
			assertEquals(100, Unit.current().y);
			assertEquals(6, wire.expect(3).readByte());
			assertEquals(1, guide(wire).actionCode);
		}
	}

	@Test
	void localCodesOfTheMenuAskForTheirPanels() throws Exception {
		try (Wire wire = open()) {
			Packet local = screen(1);
			local.writeString("Services");
			local.writeByte(2);
			local.writeString("Ranking");
			local.writeInt(1);
			local.writeString("Lists");
			local.writeInt(2);
			MenuScreen2 menu = (MenuScreen2) viaGuide(wire, local);
			wire.onApp(() -> pick(menu, 0));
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
			list.writeInt(9);
			list.writeInt(1);
			list.writeString("Collection");
			list.writeShort(2);
			for (int id : new int[] {91, 92}) {
				writeItem(list, id);
			}
			ItemPanel panel = (ItemPanel) viaGuide(wire, list);
			assertEquals(92, panel.items4[0][1].id);
			wire.onApp(() -> tap(panel, 1001, 2));
			Packet p = wire.expect(21);
			assertEquals(9, p.readInt());
			assertEquals(3, p.readInt());
		}
	}
}
