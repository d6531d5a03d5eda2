/*
 * Covers the market, the item shop, the records lists, a player trade, the fortune wheel and a
 * two-choice dialog. Each test replies with server packets and checks what the client sends. The
 * open helper starts from WorkJobsTest.open and then sets the shared world, the player's name, 500
 * gold and shop mode 0. The listings and records helpers build the row packets that the market and
 * records tests reply with.
 */
package app.game;

import static app.game.Wire.bar;
import static app.game.Wire.choose;
import static app.game.Wire.confirm;
import static app.game.Wire.pick;
import static app.game.Wire.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The market, item shop, records, trade and the clerk's games. */
class TradeJobsTest {
	private GameScreen2 world;

	private Wire open() throws Exception {
		Wire wire = WorkJobsTest.open();
		world = Wire.world();
		Wire.plainTypes(0);
		Unit.current().name = "Me";
		Unit.current().gold = 500;
		world.shopMode = 0;
		return wire;
	}

	/** Op 101 has a page, 100 and 99 not. */
	private static Packet listings(int op, long stamp, int price) throws Exception {
		// Each packet carries one row: item 5, seller Ann, the price, the stamp that buy and
		// cancel send back, and an expiry in seconds an hour ahead, computed as now/1000 + 3600.
		Packet p = new Packet((byte) op);
		if (op == 101) {
			p.writeInt(0);
		}
		p.writeShort(1);
		Wire.writeItem(p, 5, 0, 3, 1, 0);
		p.writeString("Ann");
		p.writeInt(price);
		p.writeLong(stamp);
		p.writeInt((int) (System.currentTimeMillis() / 1000) + 3600);
		return p;
	}

	private ShopScreen3 shop(Wire wire) throws Exception {
		// The array carries the shop out of the lambda.
		ShopScreen3[] shop = new ShopScreen3[1];
		wire.onApp(() -> shop[0] = (ShopScreen3) bar(1035));
		return shop[0];
	}

	@Test
	void marketListingIsFoundAndBought() throws Exception {
		try (Wire wire = open()) {
			ShopScreen3 shop = shop(wire);
			// Opening the shop asks for listings under 101, and after tap 7000 and confirm 2000
			// the reply's stamp 42 must come back under op 98.
			wire.expect(101);
			wire.reply(listings(101, 42L, 300));
			Wire.await(() -> world.bagItems.length == 1);
			assertEquals("Ann", shop.records[0].name);
			wire.onApp(() -> {
				tap(shop, 7000);
				confirm(2000);
			});
			assertEquals(42L, wire.expect(98).readLong());
		}
	}

	@Test
	void marketPostsTheHeldItemAndCancelsAListing() throws Exception {
		try (Wire wire = open()) {
			ShopScreen3 shop = shop(wire);
			Item held = new Item(5);
			held.slot = 3;
			wire.onApp(() -> {
				// Picking row 1 of 1001 and holding an item from slot 3 with amount 250 makes 1010
				// send op 100, then op 99 with slot 3, a zero byte and 250.
				pick(shop, 1001, 1);
				shop.heldItem = held;
				shop.amountInput.setText("250");
				tap(shop, 1010);
			});
			wire.expect(100);
			Packet post = wire.expect(99);
			assertEquals(3, post.readInt());
			assertEquals(0, post.readByte());
			assertEquals(250, post.readShort());
			// The reply must fill shelfItems and clear heldItem, after which cancelling the row
			// sends its stamp 77 under -19.
			wire.reply(listings(99, 77L, 250));
			Wire.await(() -> world.shelfItems.length == 1);
			assertNull(shop.heldItem);
			wire.onApp(() -> {
				tap(shop, 7000);
				confirm(2010);
			});
			assertEquals(77L, wire.expect(-19).readLong());
		}
	}

	@Test
	void itemShopSectionFillsAndACellIsBought() throws Exception {
		try (Wire wire = open()) {
			// In mode 2 the shop must ask for section 6; of the two items, priced 50 and 70, cell
			// 3001 must buy id 9 with a count of 1.
			world.shopMode = 2;
			ShopScreen3 shop = shop(wire);
			assertEquals(6, wire.expect(20).readByte());
			Packet section = Wire.answer(6);
			section.writeShort(2);
			Wire.writeItem(section, 8, 0, 3, 1, 50);
			Wire.writeItem(section, 9, 0, 3, 1, 70);
			wire.reply(section);
			Wire.await(() -> shop.itemsByTab[0] != null);
			wire.onApp(() -> {
				tap(shop, 3001);
				TradeDialog dialog = (TradeDialog) world.current;
				dialog.tick();
				tap(dialog, 1003);
			});
			Packet buy = wire.expect(121);
			assertEquals(9, buy.readInt());
			assertEquals(1, buy.readInt());
		}
	}

	private static Packet records(int op, int status) throws Exception {
		// One row: count 1, the name Bob as a length 3 and raw bytes, the ints 4, 100 and 240000,
		// a status, then Bob again; 240000 is read back as 240000000 ms, times 1000.
		Packet rows = new Packet((byte) op);
		rows.writeShort(1);
		rows.writeShort(3);
		for (char c : "Bob".toCharArray()) {
			rows.writeByte(c);
		}
		rows.writeInt(4);
		rows.writeInt(100);
		rows.writeInt(240000);
		rows.writeInt(status);
		rows.writeString("Bob");
		return rows;
	}

	@Test
	void recordsListsFromTheClerkShowTheirRows() throws Exception {
		try (Wire wire = open()) {
			wire.reply(Wire.screen(90));
			ListScreen2 records = Wire.shown(ListScreen2.class);
			assertEquals(0, wire.expect(-22).readByte());
			wire.reply(records(-22, 6));
			Wire.await(() -> records.items.length == 1);
			assertEquals("Bob", records.items[0].title);
			assertEquals(240000000L, records.items[0].startMillis);
			wire.reply(Wire.screen(91));
			ItemListScreen3 matches = Wire.shown(ItemListScreen3.class);
			wire.expect(-53);
			// Status 7 must come back as the score of the match row.
			wire.reply(records(-53, 7));
			Wire.await(() -> matches.visibleItems.length == 1);
			assertEquals(7, matches.visibleItems[0].score);
		}
	}

	@Test
	void tradeFromARecordsRowCompletes() throws Exception {
		try (Wire wire = open()) {
			wire.reply(Wire.screen(90));
			ListScreen2 records = Wire.shown(ListScreen2.class);
			TimeRecord row = new TimeRecord();
			row.title = "Bob";
			wire.onApp(() -> {
				// The row is set by hand and the list rebuilt, so that the name menu can open on
				// row 0.
				records.items = new TimeRecord[] {row};
				records.rebuildList();
				pick(records, 1003, 0);
				// the name's menu: add friend, then trade
				choose(records, 1);
			});
			assertEquals("Bob", wire.expect(80).readString());
			Packet accepted = Wire.screen(94);
			accepted.writeString("Bob");
			wire.reply(accepted);
			FormationPanel trade = Wire.shown(FormationPanel.class);
			wire.onApp(() -> tap(trade, 1001));
			assertEquals(0, wire.expect(82).readShort());
			// Offer 67 with byte 1 brings 30 gold and one item, id 7, and the panel must count one
			// star for the other side.
			Packet offer = new Packet((byte) 67);
			offer.writeByte(1);
			offer.writeShort(30);
			offer.writeByte(1);
			Wire.writeItem(offer, 7, 0, 3, 1, 0);
			wire.reply(offer);
			Wire.await(() -> trade.secondStars == 1);
			assertEquals(30, trade.secondPendingGold);
			assertEquals(7, trade.secondSlots[0].id);
			// Waits up to 8000 ms for the deadline to come within 999 ms of now, before accepting
			// with 1001.
			Wire.await(() -> trade.deadline < Util.currentTime() + 999, 8000);
			wire.onApp(() -> tap(trade, 1001));
			wire.expect(81);
			Packet done = new Packet((byte) 67);
			done.writeByte(3);
			wire.reply(done);
			Wire.await(() -> !(world.current instanceof FormationPanel));
		}
	}

	@Test
	void fortuneWheelStopsInTheDrawnSector() throws Exception {
		try (Wire wire = open()) {
			wire.reply(Wire.screen(92));
			WheelScreen wheel = Wire.shown(WheelScreen.class);
			wire.expect(-10);
			wire.onApp(() -> Wire.click(wheel, 1001));
			assertEquals(1, wire.expect(-10).readByte());
			Packet draw = new Packet((byte) -10);
			// The draw picks sector 2 with a count of 3; the wheel is ticked at most 400 times
			// until its speed is 0, and must stop with an angle of at most 216 and at least 145
			// past stopAngle.
			draw.writeByte(2);
			draw.writeInt(1);
			draw.writeByte(0);
			draw.writeByte(3);
			draw.writeByte(0);
			wire.reply(draw);
			Wire.await(() -> wheel.selected == 2);
			wire.onApp(() -> {
				for (int i = 0; i < 400 && wheel.speed > 0; ++i) {
					wheel.tick();
				}
			});
			assertEquals(3, wheel.count);
			assertFalse(wheel.angle - wheel.stopAngle < 145 || wheel.angle > 216);
		}
	}

	@Test
	void aSecondTapWhileTheWheelTurnsSendsNoSecondDraw() throws Exception {
		try (Wire wire = open()) {
			wire.reply(Wire.screen(92));
			WheelScreen wheel = Wire.shown(WheelScreen.class);
			wire.expect(-10);
			wire.onApp(() -> {
				// Two clicks in one app step must send one -10 with byte 1 and no second one.
				Wire.click(wheel, 1001);
				Wire.click(wheel, 1001);
			});
			assertEquals(1, wire.expect(-10).readByte());
			assertTrue(wire.silent(-10));
		}
	}

	@Test
	void twoChoiceDialogFromTheClerkSendsTheChoice() throws Exception {
		try (Wire wire = open()) {
			Packet open = Wire.screen(93);
			// Screen 93 with byte 1 opens the dialog, and 1006 must send -58 with 1 and leave the
			// world as current.
			open.writeByte(1);
			wire.reply(open);
			Wire.shown(TradeDialog2.class);
			wire.onApp(() -> tap(world.current, 1006));
			assertEquals(1, wire.expect(-123, -58).readByte());
			assertSame(world, world.current);
		}
	}
}
