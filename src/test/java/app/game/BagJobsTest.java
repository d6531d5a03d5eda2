/*
 * Drives the game against a scripted server connection: each test queues server packets, performs
 * screen actions on the app thread, then checks the requests sent back and the player's state. The
 * tests cover item lists and currencies, bag actions (split, use, drop, quick item), mail,
 * friends, party and the market's sell tab. open() must run first in each test because it resets
 * the shared local player's containers.
 */
package app.game;

import static app.game.Wire.bag;
import static app.game.Wire.bar;
import static app.game.Wire.cell;
import static app.game.Wire.choose;
import static app.game.Wire.click;
import static app.game.Wire.items;
import static app.game.Wire.press;
import static app.game.Wire.sideMenu;
import static app.game.Wire.pick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The bag, mail, friends and party jobs, and the server's items and currencies. */
class BagJobsTest {
	private GameScreen2 world;

	/**
	 * The local player persists across tests, so its items and slots are replaced with a fresh
	 * unit's empty arrays, and quickItemId is zeroed so that a change shows. The name "Me" matches
	 * the first member of the party packet below.
	 */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		Wire.plainTypes(0);
		Unit.current().name = "Me";
		Unit fresh = new Unit();
		Unit.current().items = fresh.items;
		Unit.current().slots = fresh.slots;
		world.inventory = new PlayerList();
		world.quickItemId = 0;
		return wire;
	}

	/**
	 * Packet 66 carries three ints. The first lands in ap, which the await polls for; the first
	 * test reads the third (7) back as goldLeft.
	 */
	private static void purse(Wire wire, int ap) throws Exception {
		Packet p = new Packet((byte) 66);
		p.writeInt(ap);
		p.writeInt(5);
		p.writeInt(7);
		wire.reply(p);
		Wire.await(() -> Unit.current().ap == ap);
	}

	/** Ann in that state, or no one. */
	private static Packet friends(int state) throws Exception {
		// A short count of 0 or 1, then one entry per friend ending in its state byte; a negative
		// state gives the empty list that clears friendEntries.
		Packet friends = new Packet((byte) 75);
		friends.writeShort(state < 0 ? 0 : 1);
		if (state >= 0) {
			friends.writeString("Ann");
			friends.writeBoolean(true);
			friends.writeInt(3);
			friends.writeByte(state);
		}
		return friends;
	}

	@Test
	void theServersItemsAndCurrenciesFillTheBagAndTheWornSlots() throws Exception {
		try (Wire wire = open()) {
			// Each array is {type id, container, slot, quantity}: type 40 goes into items[1] with
			// 5, and type 41 into worn slot 14 (container 1 is slots).
			items(wire, new int[] {40, 0, 1, 5}, new int[] {41, 1, 14, 1});
			purse(wire, 940);
			wire.onApp(() -> {
				CityScreen screen = bag();
				screen.tick();
				// the board covers the whole items array
				assertSame(Unit.current().items, screen.cells);
				// items holds 54 cells, so the board's first row must count 6 for 6 × 9 to cover
				// it.
				assertEquals(Unit.current().items.length, screen.board[0].itemCount * 9);
			});
			assertEquals(5, Unit.current().items[1].quantity);
			assertEquals(41, Unit.current().slots[14].id);
			assertEquals(7, Unit.current().goldLeft);
			// the next list replaces the last
			items(wire, new int[] {41, 0, 2, 1});
			assertNull(Unit.current().items[1]);
			assertNull(Unit.current().slots[14]);
		}
	}

	@Test
	void aBagOfFortySlotsIsDrawnWithItsLastRowPartlyFilled() throws Exception {
		try (Wire wire = open()) {
			// 40 is not a multiple of the 9 columns, so the last row is only partly filled; the
			// one item at slot 39 should show as " 1/40".
			Unit.current().items = new Item[40];
			Unit.current().capacity = 40;
			items(wire, new int[] {41, 0, 39, 1});
			String[] drawn = new String[1];
			wire.onApp(() -> {
				CityScreen screen = bag();
				screen.tick();
				screen.selectItem(screen.getItemCount());
				drawn[0] = HubJobsTest.drawn(screen);
			});
			// the bag's count line, drawn after the grid
			assertTrue(drawn[0].contains(" 1/40\n"), drawn[0]);
		}
	}

	@Test
	void splitAStackOfTheBag() throws Exception {
		try (Wire wire = open()) {
			items(wire, new int[] {41, 0, 7, 5});
			wire.onApp(() -> {
				press(cell(bag(), 7), 102);
				ItemQuantityDialog dialog = (ItemQuantityDialog) world.current;
				click(dialog, 1003);
				click(dialog, 1004);
			});
			Packet p = wire.expect(118);
			assertEquals(7, p.readInt());
			// Request 118 carries the stack's slot (7) as an int, then a short of 4 from the stack
			// of 5.
			assertEquals(4, p.readShort());
		}
	}

	@Test
	void useAnItemOfTheBagThreeTimes() throws Exception {
		try (Wire wire = open()) {
			// Usable and stackable flags make the use action open a quantity dialog instead of
			// using the item at once.
			Game.getInstance().itemTypes[40].flags = ItemInfo.USABLE;
			Game.getInstance().itemTypes[40].stackable = true;
			items(wire, new int[] {40, 0, 6, 5});
			wire.onApp(() -> {
				press(cell(bag(), 6), 104);
				QuantityDialog2 dialog = (QuantityDialog2) world.current;
				click(dialog, 1002);
				click(dialog, 1002);
				click(dialog, 1004);
			});
			// Two 1002 clicks and then 1004 should yield exactly three use requests for slot 6,
			// and silent(30) confirms there is no fourth.
			for (int i = 0; i < 3; ++i) {
				assertEquals(6, wire.expect(30).readInt());
			}
			assertTrue(wire.silent(30));
		}
	}

	@Test
	void dropAnItemOfTheBagAfterTheYes() throws Exception {
		try (Wire wire = open()) {
			items(wire, new int[] {40, 0, 3, 1});
			wire.onApp(() -> {
				press(cell(bag(), 3), 109);
				click((MessageDialog) world.current, 2006);
			});
			// Nothing is sent until 2006 is clicked on the confirmation; request 111 then carries
			// slot 3.
			assertEquals(3, wire.expect(111).readInt());
		}
	}

	@Test
	void anItemOfTheBagBecomesTheQuickItem() throws Exception {
		try (Wire wire = open()) {
			Game.getInstance().itemTypes[42].flags = ItemInfo.USABLE;
			items(wire, new int[] {42, 0, 4, 1});
			wire.onApp(() -> press(cell(bag(), 4), 137));
			// open() zeroed quickItemId, so 42 can only come from the 137 action.
			assertEquals(42, world.quickItemId);
		}
	}

	@Test
	void mailTakesGoldAndAnItemPutInFromTheBagAndRefusesWithoutTheGold() throws Exception {
		try (Wire wire = open()) {
			items(wire, new int[] {41, 0, 9, 3});
			purse(wire, 14);
			MailboxScreen[] box = new MailboxScreen[1];
			wire.onApp(() -> {
				world.handleEvent(1032, null, world);
				box[0] = (MailboxScreen) world.current;
				press(cell(box[0], 0), 123);
				box[0].selectItem(1);
				box[0].nameField.setText("Title");
				box[0].secondField.setText("Bob");
				box[0].thirdField.setText("Hello");
				box[0].costLabel.setText("5");
				click(box[0], 1);
			});
			// Putting the slot-9 stack into the mail takes it off the bag at once, yet with ap 14
			// the send sends nothing.
			assertNull(Unit.current().items[9]);
			assertTrue(wire.silent(87));
			// With ap 15 the same click sends: recipient, title and body strings, the short 5,
			// then the item's slot 9.
			purse(wire, 15);
			wire.onApp(() -> click(box[0], 1));
			Packet p = wire.expect(87);
			assertEquals("Bob", p.readString());
			assertEquals("Title", p.readString());
			assertEquals("Hello", p.readString());
			assertEquals(5, p.readShort());
			assertEquals(9, p.readInt());
		}
	}

	@Test
	void aFriendAddedByNameShowsInTheFriendsTab() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				BattleScreen screen = (BattleScreen) bar(510);
				screen.selectItem(1);
				click(screen, 1002);
				Wire.type(world.current, "Ann");
				click(world.current, 1001);
			});
			assertEquals("Ann", wire.expect(75).readString());
			// Request 75 adds a friend; the reply of one entry in state 0 must reach friendEntries
			// before the friends tab is opened.
			wire.reply(friends(0));
			Wire.await(() -> world.friendEntries.size() == 1);
			wire.onApp(() -> {
				click(world.current, 1002);
				sideMenu(1);
				FriendListScreen screen = (FriendListScreen) world.current;
				pick(screen, 1003, 0);
				choose(screen, 0);
			});
			assertEquals("Ann", wire.expect(76).readString());
		}
	}

	@Test
	void aFriendsCheckboxKeepsItsClickAreaWhenTheAreasAreBuiltAgain() throws Exception {
		try (Wire wire = open()) {
			wire.reply(friends(0));
			Wire.await(() -> world.friendEntries.size() == 1);
			ClickRegion[] checkbox = new ClickRegion[2];
			wire.onApp(() -> {
				sideMenu(1);
				FriendListScreen screen = (FriendListScreen) world.current;
				checkbox[0] = Wire.region(screen, 8000);
				// built again, as after a scroll of the list
				checkbox[1] = Wire.region(screen, 8000);
			});
			assertEquals(checkbox[0].left, checkbox[1].left);
			assertEquals(checkbox[0].top, checkbox[1].top);
		}
	}

	@Test
	void aPartyIsCreatedAndListedWithTheTeamsAndThePlayersNearby() throws Exception {
		try (Wire wire = open()) {
			BattleScreen[] screen = new BattleScreen[1];
			wire.onApp(() -> {
				screen[0] = (BattleScreen) bar(510);
				screen[0].selectItem(0);
			});
			// Selecting tab 0 requests 43 at once, and button 101 requests 41.
			wire.expect(43);
			wire.onApp(() -> click(screen[0], 101));
			wire.expect(41);
			Packet party = new Packet((byte) 43);
			party.writeBoolean(false);
			party.writeByte(1);
			party.writeString("Me");
			party.writeByte(1);
			party.writeInt(4);
			party.writeBoolean(true);
			party.writeByte(1);
			party.writeString("Zed");
			party.writeByte(2);
			party.writeInt(9);
			wire.reply(party);
			// The reply lists "Me" and then "Zed": both appear in playerEntries, but only Zed is
			// counted in nearbyPlayers, and the leader flag is set.
			Wire.await(() -> world.nearbyPlayers.size() == 1);
			assertTrue(world.inventory.isLeader());
			assertEquals("Zed", ((Unit) world.nearbyPlayers.firstElement()).name);
			assertEquals(2, screen[0].playerEntries.size());
			// Picking row 1 of list 1001 requests 45, and the team reply's final true shows as
			// locked on its entry.
			wire.onApp(() -> pick(screen[0], 1001, 1));
			wire.expect(45);
			Packet teams = new Packet((byte) 45);
			teams.writeByte(1);
			teams.writeBoolean(true);
			teams.writeByte(1);
			teams.writeString("Zed");
			teams.writeByte(2);
			teams.writeInt(9);
			teams.writeBoolean(true);
			wire.reply(teams);
			Wire.await(() -> screen[0].teamEntries.size() == 1);
			assertTrue(((PlayerList) screen[0].teamEntries.firstElement()).locked);
		}
	}

	@Test
	void aFriendRequestIsAcceptedAndThePendingOnesDeclined() throws Exception {
		try (Wire wire = open()) {
			// pending: Ann asks to be a friend
			wire.reply(friends(2));
			Wire.await(() -> world.friendEntries.size() == 1);
			wire.onApp(() -> {
				sideMenu(1);
				FriendListScreen screen = (FriendListScreen) world.current;
				pick(screen, 1003, 0);
				// the request's menu: accept
				choose(screen, 0);
				click(screen, 1005);
			});
			// Accepting sends 77 and then 76 for the same name, in that order. The empty list that
			// follows must clear friendEntries.
			assertEquals("Ann", wire.expect(77).readString());
			assertEquals("Ann", wire.expect(76).readString());
			wire.reply(friends(-1));
			Wire.await(() -> world.friendEntries.isEmpty());
		}
	}

	@Test
	void aBagItemPutInOnTheMarketsSellTabIsPosted() throws Exception {
		try (Wire wire = open()) {
			// The item type needs the tradeable flag to be put in on the sell tab.
			Game.getInstance().itemTypes[40].flags = ItemInfo.USABLE | ItemInfo.TRADEABLE;
			Unit.current().gold = 10;
			items(wire, new int[] {40, 0, 5, 2});
			wire.onApp(() -> {
				ShopScreen3 shop = (ShopScreen3) bar(1035);
				press(cell(shop, 0), 120);
				shop.amountInput.setText("250");
				click(shop, 1010);
			});
			Packet post = wire.expect(99);
			// Post request 99 begins with the bag slot (5) of the item put in.
			assertEquals(5, post.readInt());
		}
	}
}
