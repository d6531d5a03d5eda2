package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The social, trade, shop, mail and game jobs: the screens as the user drives them, and their packets. */
class SocialJobsTest {
	private GameScreen2 world;

	/** Connects the client to a test peer; the player carries nothing, the item types are plain. */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = GameScreen2.getInstance();
		ItemInfo[] types = new ItemInfo[1000];
		for (int i = 0; i < types.length; ++i) {
			types[i] = new ItemInfo(i);
			types[i].name = "Item" + i;
			types[i].description = "";
		}
		Game.getInstance().itemTypes = types;
		Game.getInstance().statTypes = types;
		Game.getInstance().propertyTypes = types;
		Game.getInstance().screenManager = world;
		world.current = null;
		Unit player = Unit.current();
		player.name = "Me";
		player.items = new Item[48];
		player.slots = new Item[12];
		player.bag = new Item[48];
		return wire;
	}

	/** Presses the region with that code as a tap does: a widget's own region goes to the widget. */
	private static void tap(Scene scene, int code) {
		for (Object o : scene.widgets) {
			Widget widget = (Widget) o;
			ClickRegion region = find(widget.createItems(), code);
			if (region != null) {
				widget.handleEvent(region, 0, 0);
				return;
			}
		}
		ClickRegion region = find(scene.createItems(), code);
		assertNotNull(region, "no region " + code);
		scene.handleEvent(region, 0, 0);
	}

	private static ClickRegion find(Vector regions, int code) {
		for (int i = 0; regions != null && i < regions.size(); ++i) {
			ClickRegion region = (ClickRegion) regions.elementAt(i);
			if (region.code == code) {
				return region;
			}
		}
		return null;
	}

	/** Taps row or tab `row` of the list whose region has that code. */
	private static void pick(Scene scene, int code, int row) {
		ClickRegion region = find(scene.createItems(), code);
		assertNotNull(region, "no list " + code);
		region.anchor.selected = row;
		scene.handleEvent(region, 100, 0);
	}

	/** Picks row `row` of the popup menu the scene shows, as a tap on it does. */
	private static void choose(Scene scene, int row) {
		ListPanel2 menu = (ListPanel2) scene.focusWidget;
		ClickRegion region = (ClickRegion) menu.createItems().firstElement();
		region.anchor.selected = row;
		menu.handleEvent(region, 0, 0);
	}

	/** Taps the widget on its own first region. */
	private static void press(Widget widget) {
		widget.handleEvent((ClickRegion) widget.createItems().firstElement(), 0, 0);
	}

	private static void writeItem(Packet p, int id, int quantity) throws Exception {
		p.writeShort(id);
		p.writeByte(0);
		p.writeShort(9);
		p.writeInt(quantity);
		p.writeByte(0);
		p.writeByte(0);
		p.writeByte(0);
		p.writeBoolean(false);
		p.writeBoolean(true);
		p.writeLong(-1L);
		p.writeLong(-1L);
		p.writeInt(0);
		p.writeString("Prize");
		p.writeString("");
		p.writeString("");
		p.writeString("");
	}

	@Test
	void twoChoiceDialogSendsChoicePlusToggle() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				TradeDialog2 dialog = new TradeDialog2(world, 0);
				world.pushScreen(dialog);
				press((Widget) dialog.widgets.elementAt(1));
				tap(dialog, 1005);
				tap(dialog, 1006);
			});
			assertEquals(3, wire.expect(-123, -58).readByte());
		}
	}

	@Test
	void wagerBoardFromTheServerOffersAndBets() throws Exception {
		try (Wire wire = open()) {
			Packet board = new Packet((byte) -123);
			board.writeByte(-89);
			board.writeBoolean(true);
			board.writeByte(2);
			for (String name : new String[] {"Red", "Blue"}) {
				board.writeBytes(name.getBytes("UTF-8"));
				board.writeInt(250);
				board.writeInt(100);
				board.writeInt(0);
			}
			wire.reply(board);
			Wire.await(() -> world.current instanceof ItemListScreen2);
			ItemListScreen2 list = (ItemListScreen2) world.current;
			wire.onApp(() -> {
				tap(list, 3001);
				QuantityDialog dialog = (QuantityDialog) world.current;
				tap(dialog, 1002);
				tap(dialog, 1002);
				tap(dialog, 1003);
			});
			Packet offer = wire.expect(-123, -88);
			assertEquals("Blue", offer.readString());
			assertEquals(2, offer.readShort());
			wire.onApp(() -> {
				world.closeCurrentIfPopup();
				world.current = list;
				tap(list, 100);
				WagerPanel panel = (WagerPanel) world.current;
				((TextField) panel.widgets.firstElement()).setText("25");
				pick(panel, 0, 3);
				tap(panel, 100);
			});
			Packet bet = wire.expect(-123, -89);
			assertEquals(25, bet.readShort());
			assertEquals(3, bet.readShort());
			wire.onApp(() -> tap(list, 102));
			wire.expect(-123, -87);
		}
	}

	@Test
	void rosterFromTheServerAsksForALine() throws Exception {
		try (Wire wire = open()) {
			Packet roster = new Packet((byte) -7);
			roster.writeInt(60);
			roster.writeString("Team");
			roster.writeByte(2);
			for (String name : new String[] {"Ann", "Bob"}) {
				roster.writeString(name);
				roster.writeString("x" + name);
				roster.writeByte(1);
			}
			wire.reply(roster);
			Wire.await(() -> world.current instanceof RosterScreen);
			RosterScreen screen = (RosterScreen) world.current;
			assertEquals(2, screen.rows.size());
			wire.onApp(() -> {
				pick(screen, 1003, 1);
				choose(screen, 3);
			});
			assertEquals(1, wire.expect(-7).readByte());
			wire.onApp(() -> {
				pick(screen, 1003, 1);
				choose(screen, 1);
			});
			assertEquals("Bob", wire.expect(75).readString());
		}
	}

	@Test
	void challengeListFromTheServerChallengesARow() throws Exception {
		try (Wire wire = open()) {
			Packet list = new Packet((byte) -123);
			list.writeByte(-92);
			list.writeShort(2);
			for (String name : new String[] {"Ann", "Bob"}) {
				list.writeShort(5);
				for (char c : "Title".toCharArray()) {
					list.writeByte(c);
				}
				list.writeInt(10);
				list.writeInt(20);
				list.writeInt(30);
				list.writeInt(40);
				list.writeString(name);
			}
			wire.reply(list);
			Wire.await(() -> world.current instanceof ChallengeListScreen);
			ChallengeListScreen screen = (ChallengeListScreen) world.current;
			assertEquals("Title", screen.records[1].title);
			wire.onApp(() -> tap(screen, 3001));
			assertEquals("Bob", wire.expect(-123, -92).readString());
		}
	}

	@Test
	void addFriendByNameFromTheFriendsPage() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				BattleScreen screen = new BattleScreen(world);
				world.pushScreen(screen);
				screen.selectItem(1);
				tap(screen, 1002);
				InputDialog dialog = (InputDialog) world.current;
				((TextField) dialog.widgets.firstElement()).setText("Zed");
				tap(dialog, 1001);
			});
			assertEquals("Zed", wire.expect(75).readString());
		}
	}

	@Test
	void recordListsAskForTheChosenCategory() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				ListScreen2 records = new ListScreen2(world);
				world.pushScreen(records);
				pick(records, 1001, 2);
			});
			Packet p = wire.expect(-22);
			assertEquals(2, p.readByte());
			assertEquals(0, p.readByte());
			wire.onApp(() -> {
				ItemListScreen3 records = new ItemListScreen3(world);
				world.pushScreen(records);
				pick(records, 1001, 1);
			});
			p = wire.expect(-53);
			assertEquals(1, p.readByte());
			assertEquals(0, p.readByte());
		}
	}
}
