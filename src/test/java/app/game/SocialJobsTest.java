/*
 * Drives the game's social, shop, mail, chat, lottery, trade and challenge screens from end to end
 * over a Wire session. Each test feeds server packets in through reply, acts on the shown screen
 * with taps and picks inside onApp, then checks the packets the client sends back through expect,
 * or their absence through silent. The open helper must run first in every test, because it fills
 * the shared world field and resets the player's name, item arrays and gold, the world's bag list
 * and the shop mode that later steps read. The roster, challenges, writeMail, line and chat
 * helpers build the packets and screens that several tests share, so a change to a packet layout
 * there reaches each test using it.
 */
package app.game;

import static app.game.Wire.bar;
import static app.game.Wire.choose;
import static app.game.Wire.click;
import static app.game.Wire.confirm;
import static app.game.Wire.find;
import static app.game.Wire.pick;
import static app.game.Wire.tap;
import static app.game.Wire.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The social, trade, shop, mail and game jobs. */
class SocialJobsTest {
	/**
	 * Set by open and read by each test and helper to reach the world's current screen and its
	 * lists.
	 */
	private GameScreen2 world;

	/**
	 * Puts the player into a known state before any gold or bag check: fresh arrays of 54 items,
	 * 15 slots and 48 bag entries, 0 gold, an empty bag list and shop mode 0.
	 */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		Wire.plainTypes(0);
		Unit player = Unit.current();
		player.name = "Me";
		player.items = new Item[54];
		player.slots = new Item[15];
		player.bag = new Item[48];
		player.gold = 0;
		world.bagItems = new ItemRecord[0];
		world.shopMode = 0;
		return wire;
	}

	/**
	 * After the count of names, each row carries the name, a second string made by prefixing "x"
	 * to it, and a byte 1, so roster("Ann", "Bob") carries two rows.
	 */
	private static Packet roster(String... names) throws Exception {
		Packet roster = new Packet((byte) -7);
		roster.writeInt(60);
		roster.writeString("Team");
		roster.writeByte(names.length);
		for (String name : names) {
			roster.writeString(name);
			roster.writeString("x" + name);
			roster.writeByte(1);
		}
		return roster;
	}

	/**
	 * Opens the challenge list from bar 511, checks that the request carried byte 54, then answers
	 * with one row per name and returns the shown list screen.
	 */
	private ChallengeListScreen challenges(Wire wire, String... names) throws Exception {
		wire.onApp(() -> bar(511));
		assertEquals(54, wire.expect(20).readByte());
		Packet list = new Packet((byte) -123);
		list.writeByte(-92);
		list.writeShort(names.length);
		for (String name : names) {
			// The title goes out as a short length followed by one byte per character rather than
			// through writeString, and 5 is the character count of "Title", which the challenge
			// test reads back as each row's title.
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
		return Wire.shown(ChallengeListScreen.class);
	}

	@Test
	void wagerBoardFromTheServerOffersAndBets() throws Exception {
		try (Wire wire = open()) {
			// The board lists Red and Blue, each as raw UTF-8 bytes followed by the ints 250, 100
			// and 0.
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
			ItemListScreen2 list = Wire.shown(ItemListScreen2.class);
			// Row 3001 opens a quantity dialog, and two taps on 1002 followed by 1003 must yield
			// an offer for Blue with a count of 2.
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
				// The popup is closed and the list is made current again so that the bet panel
				// opens from the list.
				world.closeCurrentIfPopup();
				world.current = list;
				tap(list, 100);
				WagerPanel panel = (WagerPanel) world.current;
				// The bet must carry the typed amount 25 and the drop-down index 3 as two shorts,
				// in that order.
				widgets(panel, TextField.class).get(0).setText("25");
				Wire.dropDown(widgets(panel, ScrollList.class).get(0), 3);
				tap(panel, 100);
			});
			Packet bet = wire.expect(-123, -89);
			assertEquals(25, bet.readShort());
			assertEquals(3, bet.readShort());
			// Only the op of the packet sent by tap 102 is checked, not its contents.
			wire.onApp(() -> tap(list, 102));
			wire.expect(-123, -87);
		}
	}

	@Test
	void rosterFromTheServerAsksForALine() throws Exception {
		try (Wire wire = open()) {
			// the map showed line 1 last; the world is entered on line 0
			world.level = 1;
			Packet back = Wire.enterWorld(100, 100);
			back.writeByte(0);
			wire.reply(back);
			wire.reply(roster("Ann", "Bob"));
			RosterScreen screen = Wire.shown(RosterScreen.class);
			assertEquals(2, screen.rows.size());
			wire.onApp(() -> {
				// Menu choice 3 on Bob's row must send op -7 with byte 1, while choice 1 sends
				// Bob's name under op 75.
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
	void challengeListFromTheBarChallengesARow() throws Exception {
		try (Wire wire = open()) {
			ChallengeListScreen screen = challenges(wire, "Ann", "Bob");
			assertEquals("Title", screen.records[1].title);
			wire.onApp(() -> {
				screen.updateAll();
				// The press and the release land on the top-left corner of the row's region,
				// offset by the screen's position, so Bob's row, the second, must send his name.
				ClickRegion row = Wire.region(screen, 3001);
				world.handleMousePress(screen.x + row.left, screen.y + row.top);
				// a frame passes while the row's button is held
				screen.lateUpdateAll();
				world.handleMouseRelease(screen.x + row.left, screen.y + row.top);
			});
			assertEquals("Bob", wire.expect(-123, -92).readString());
		}
	}

	@Test
	void marketRefusesWhatTheGoldDoesNotCover() throws Exception {
		try (Wire wire = open()) {
			// A listing count of 300 against 299 gold is one short, so tapping 7000 must leave the
			// shop current and send nothing under op 98.
			ItemRecord listing = new ItemRecord();
			listing.entry = new Item(5);
			listing.count = 300;
			Unit.current().gold = 299;
			wire.onApp(() -> {
				ShopScreen3 shop = (ShopScreen3) bar(1035);
				world.bagItems = new ItemRecord[] {listing};
				shop.buildBagPanel();
				tap(shop, 7000);
			});
			assertSame(ShopScreen3.class, world.current.getClass());
			assertTrue(wire.silent(98));
		}
	}

	/**
	 * One mail row is a slot short, a false flag, three strings, four zero ints, a zero long and a
	 * zero int, then item 7, whose fifth writeItem argument is the attachment value given.
	 */
	private static void writeMail(Packet p, int slot, int attachment) throws Exception {
		p.writeShort(slot);
		p.writeBoolean(false);
		p.writeString("Ann");
		p.writeString("Hi");
		p.writeString("Body");
		for (int i = 0; i < 4; ++i) {
			p.writeInt(0);
		}
		p.writeLong(0L);
		p.writeInt(0);
		Wire.writeItem(p, 7, 0, 9, attachment, 0);
	}

	@Test
	void mailOpensTakesAndDeletes() throws Exception {
		try (Wire wire = open()) {
			Packet mail = new Packet((byte) 88);
			mail.writeShort(2);
			// The first mail sits in slot 4 with attachment 1, the second in slot 9 with
			// attachment -1.
			writeMail(mail, 4, 1);
			writeMail(mail, 9, -1);
			wire.reply(mail);
			// The mails land in the world's crewList, so a size of 2 marks the packet as handled
			// before the mailbox opens.
			Wire.await(() -> world.crewList.size() == 2);
			wire.onApp(() -> {
				MailboxScreen box = (MailboxScreen) bar(1032);
				// Tapping 1003 on row 0 must send op 96 and then op 95, both carrying slot 4.
				pick(box, 1005, 0);
				tap(box, 1003);
			});
			assertEquals(4, wire.expect(96).readInt());
			assertEquals(4, wire.expect(95).readInt());
			wire.onApp(() -> {
				MailboxScreen box = (MailboxScreen) world.current;
				// On row 1, tapping 1002 and confirming 2002 must send 96 for slot 9, then a
				// delete under 88 with a count of 1 followed by that slot.
				pick(box, 1005, 1);
				tap(box, 1002);
				confirm(2002);
			});
			assertEquals(9, wire.expect(96).readInt());
			Packet delete = wire.expect(88);
			assertEquals(1, delete.readInt());
			assertEquals(9, delete.readInt());
		}
	}

	@Test
	void rewardsCentreFromTheBarClaimsAndPicksASlot() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> bar(1033));
			assertEquals(88, wire.expect(20).readByte());
			// The state holds fixed leading fields, four false flags and four -1 longs, then one
			// reward row with id 17, title Daily, a zero short, one item and a trailing byte 1.
			Packet state = new Packet((byte) -123);
			state.writeByte(-70);
			state.writeInt(0);
			state.writeByte(1);
			state.writeInt(0);
			state.writeInt(0);
			state.writeLong(0L);
			state.writeShort(0);
			state.writeShort(0);
			state.writeShort(0);
			state.writeInt(0);
			state.writeBoolean(false);
			state.writeByte(0);
			for (int i = 0; i < 4; ++i) {
				state.writeBoolean(false);
			}
			for (int i = 0; i < 4; ++i) {
				state.writeLong(-1L);
			}
			state.writeShort(1);
			state.writeShort(17);
			state.writeString("Daily");
			state.writeShort(0);
			Wire.writeItem(state, 3, 0, 9, 1, 0);
			state.writeByte(1);
			wire.reply(state);
			GameMenuScreen screen = Wire.shown(GameMenuScreen.class);
			// Tapping 2000 must claim the reward by sending the row id 17.
			wire.onApp(() -> tap(screen, 2000));
			assertEquals(17, wire.expect(-123, -70).readInt());
			wire.onApp(() -> {
				// Slot 2 is chosen both through selectItem and by picking row 2 of list 1001, and
				// tapping 1202 must then send 2.
				screen.selectItem(2);
				pick(screen, 1001, 2);
				tap(screen, 1202);
			});
			assertEquals(2, wire.expect(-123, -63).readByte());
		}
	}

	@Test
	void privateChatFromTheRosterSendsTheWhisper() throws Exception {
		try (Wire wire = open()) {
			wire.reply(roster("Bob"));
			RosterScreen screen = Wire.shown(RosterScreen.class);
			wire.onApp(() -> {
				// Menu choice 2 on Bob's row opens the chat as a MenuScreen5 held in mapView, and
				// after row 1 of 5005 and the status label's -1001 item, the text "hi" must go out
				// as "/Bob: hi".
				pick(screen, 1003, 0);
				choose(screen, 2);
				MenuScreen4 chat = world.mapView;
				assertSame(MenuScreen5.class, chat.getClass());
				pick(chat, 5005, 1);
				chat.statusLabel.handleEvent(find(chat.statusLabel.createItems(), -1001), 0, 0);
				chat.statusLabel.setText(chat.statusLabel.getText() + "hi");
				tap(chat, 5002);
			});
			Packet line = wire.expect(86);
			// The leading byte of the chat packet is skipped, and only the text is checked.
			line.readByte();
			assertEquals("/Bob: hi", line.readString());
		}
	}

	@Test
	void lotteryTabOpensTheRingAndSpinsOnlyWithFortyTokens() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> bar(1067));
			assertEquals(86, wire.expect(20).readByte());
			// Answering the bar's request with op 86 shows the shop dialog, and selecting item 1
			// makes the client ask for the ring.
			wire.reply(Wire.answer(86));
			Wire.shown(ShopDialog.class);
			wire.onApp(() -> ((ShopDialog) world.current).selectItem(1));
			wire.expect(-123, -21);
			Packet ring = new Packet((byte) -123);
			ring.writeByte(-21);
			// The ring lists 20 items, with ids 100 to 119.
			ring.writeShort(20);
			for (int i = 0; i < 20; ++i) {
				Wire.writeItem(ring, 100 + i, 0, 9, 1, 0);
			}
			wire.reply(ring);
			SlotMachineScreen slots = Wire.shown(SlotMachineScreen.class);
			wire.onApp(() -> tap(slots, 100));
			wire.expect(-123, -35);
			Packet draw = new Packet((byte) -123);
			draw.writeByte(-35);
			Wire.writeItem(draw, 107, 0, 9, 1, 0);
			wire.reply(draw);
			// The drawn item 107 must be on the slot screen before the player's items are changed.
			Wire.await(() -> slots.drawnItem != null && slots.drawnItem.id == 107);
			// Forty of item 160, with an empty name, are put into the first item slot before the
			// second tap, which must send no -123 packet.
			Item tokens = new Item(160);
			tokens.quantity = 40;
			tokens.name = "";
			Unit.current().items[0] = tokens;
			wire.onApp(() -> tap(slots, 100));
			assertTrue(wire.silent(-123));
		}
	}

	@Test
	void tradeGoldGoesBackWhereItCameFrom() throws Exception {
		try (Wire wire = open()) {
			// With a start of 100 gold and 0 ap, 101 is refused and keeps the gold screen current,
			// 40 is entered, and the trade then ends with the gold back at 100 and the ap still 0.
			Unit.current().gold = 100;
			Unit.current().ap = 0;
			Packet accepted = Wire.screen(94);
			accepted.writeString("Bob");
			wire.reply(accepted);
			Wire.shown(FormationPanel.class);
			wire.onApp(() -> {
				FormationPanel trade = (FormationPanel) world.current;
				// The index passed is one past the last item, as getItemCount counts them.
				trade.selectItem(trade.getItemCount());
				tap(trade, 1002);
				PurchaseScreen gold = (PurchaseScreen) world.current;
				widgets(gold, StatusLabel.class).get(0).setText("101");
				tap(gold, 1001);
				assertSame(gold, world.current);
				widgets(gold, StatusLabel.class).get(0).setText("40");
				tap(gold, 1001);
				trade.selectItem(0);
				tap(trade, 1002);
			});
			assertEquals(100, Unit.current().gold);
			assertEquals(0, Unit.current().ap);
		}
	}

	/**
	 * Makes an item whose price and gold cost are both the given value.
	 */
	private static Item ware(int id, int price) {
		Item item = new Item(id);
		item.price = price;
		item.costGold = price;
		return item;
	}

	@Test
	void shopBuyRefusesWhatTheGoldDoesNotCover() throws Exception {
		try (Wire wire = open()) {
			// 99 gold pays for one ware at 50 but not for two, and after 1002, a tick and 1003 no
			// op 121 may be sent.
			Unit.current().gold = 99;
			wire.onApp(() -> {
				ShopScreen3 shop = (ShopScreen3) bar(1035);
				shop.setMode(2);
				// The tab is filled by hand and marked not empty, so the 3000 click finds the ware
				// without any reply in this test.
				shop.itemsByTab[0] = new Item[] {ware(8, 50)};
				shop.sectionEmpty[0] = false;
				click(shop, 3000);
				TradeDialog dialog = (TradeDialog) world.current;
				tap(dialog, 1002);
				dialog.tick();
				tap(dialog, 1003);
			});
			assertTrue(wire.silent(121));
		}
	}

	@Test
	void promoOfferFromTheServerOpensFromTheShop() throws Exception {
		try (Wire wire = open()) {
			Packet offer = new Packet((byte) 121);
			Wire.writeItem(offer, 21, 0, 9, 1, 0);
			Wire.writeItem(offer, 22, 0, 9, 1, 0);
			wire.reply(offer);
			// The offer sets the static pendingDialog before any shop exists, then clicking 1005
			// in mode 2 must show that same dialog, and tapping 300 must give it a focus widget.
			Wire.await(() -> ShopScreen3.pendingDialog != null);
			wire.onApp(() -> {
				ShopScreen3 shop = (ShopScreen3) bar(1035);
				shop.setMode(2);
				click(shop, 1005);
			});
			assertSame(ShopScreen3.pendingDialog, world.current);
			wire.onApp(() -> tap(ShopScreen3.pendingDialog, 300));
			assertNotNull(ShopScreen3.pendingDialog.focusWidget);
		}
	}

	/**
	 * Opens the chat from bar 1063, answers the request with op 111 and returns the shown chat
	 * screen; calling it again after a close gives a new screen.
	 */
	private MenuScreen4 chat(Wire wire) throws Exception {
		wire.onApp(() -> bar(1063));
		wire.expect(20);
		wire.reply(Wire.answer(111));
		return Wire.shown(MenuScreen4.class);
	}

	/**
	 * A chat line from Ann with a mode byte: the asserts show mode 0 landing in tab 0, mode 5 in
	 * tab 1 and mode 3 in tab 2, each shown as "Ann: text".
	 */
	private static Packet line(int mode, String text) {
		Packet p = new Packet((byte) 86);
		p.writeByte(mode);
		p.writeString("Ann");
		p.writeString(text);
		return p;
	}

	/**
	 * Joins each entry's name in list order with a trailing semicolon, so a tab whose last row is
	 * Ann's private line ends with "Ann: psst;", which endsWith checks.
	 */
	private static String rows(MenuScreen4 chat, int tab) {
		String rows = "";
		for (Object row : chat.slotButtons[tab].entries) {
			rows += ((NamedEntry) row).name + ";";
		}
		return rows;
	}

	@Test
	void chatLinesStayInTheirTabsLogForTheRun() throws Exception {
		try (Wire wire = open()) {
			// before the chat first opens: private (5), then party (3)
			wire.reply(line(5, "psst"));
			wire.reply(line(3, "party line"));
			// Waits until the later-sent party line is the latest entry, with no chat screen open
			// yet.
			Wire.await(() -> ChatScene.getLatestEntry() != null && "Ann: party line".equals(ChatScene.getLatestEntry().text));
			MenuScreen4 chat = chat(wire);
			assertTrue(rows(chat, 1).endsWith("Ann: psst;"));
			assertTrue(rows(chat, 2).endsWith("Ann: party line;"));
			// After the close, a newly opened chat must still show the private line, so the log
			// lasts beyond one chat screen.
			wire.onApp(() -> chat.closeNow());
			assertTrue(rows(chat(wire), 1).endsWith("Ann: psst;"));
		}
	}

	@Test
	void aChannelTurnedOffInTheChatSettingsShowsNoLines() throws Exception {
		try (Wire wire = open()) {
			MenuScreen4 chat = chat(wire);
			wire.onApp(() -> {
				tap(chat, 5004);
				// the Party toggle
				tap(world.current, 2);
			});
			// The hidden party line goes out before the shown line, so once tab 0 ends with the
			// shown line, tab 2 is checked for the hidden one.
			wire.reply(line(3, "hidden"));
			wire.reply(line(0, "shown"));
			Wire.await(() -> rows(chat, 0).endsWith("Ann: shown;"));
			assertFalse(rows(chat, 2).contains("hidden"));
			wire.onApp(() -> tap(world.current, 2001));
		}
	}

	@Test
	void challengeRowsMenuActsOnItsPlayer() throws Exception {
		try (Wire wire = open()) {
			ChallengeListScreen screen = challenges(wire, "Bob");
			wire.onApp(() -> {
				pick(screen, 1003, 0);
				// the name's menu: add friend
				choose(world.current, 0);
			});
			// Choice 0 in Bob's name menu must send his name under op 75, as the roster menu's
			// choice 1 does.
			assertEquals("Bob", wire.expect(75).readString());
		}
	}
}
