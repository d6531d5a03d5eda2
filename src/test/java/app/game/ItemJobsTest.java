/*
 * Drives the bag's item actions through the game screen and checks the packet each one puts on the
 * wire. Every test gets its Wire from open(), which reuses WorkJobsTest.open() and keeps the
 * shared GameScreen2 in world. Items are seeded with give, type and the Unit's arrays, and screen
 * work runs on the app thread through wire.onApp. wire.expect then reads the sent packet's opcode
 * and its fields in the order they were written. The last two tests reach their screens through
 * WorkJobsTest.smith rather than the bag.
 */
package app.game;

import static app.game.Wire.bag;
import static app.game.Wire.cell;
import static app.game.Wire.click;
import static app.game.Wire.confirm;
import static app.game.Wire.give;
import static app.game.Wire.press;
import static app.game.Wire.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The bag's item jobs. */
class ItemJobsTest {
	/**
	 * Filled by open() and used by every test, so open() must run before any test touches world.
	 */
	private GameScreen2 world;

	/**
	 * Takes the connection from WorkJobsTest.open() and then reads Wire.world(), so world is the
	 * screen that connection opened.
	 */
	private Wire open() throws Exception {
		Wire wire = WorkJobsTest.open();
		world = Wire.world();
		return wire;
	}

	@Test
	void openingAnItemScreenReportsTheNameLengths() throws Exception {
		try (Wire wire = open()) {
			// give puts an item in a bag slot and returns it, so its name can be set here; the
			// first three lines seed two named items and one with an empty name.
			give(0, 1).name = "Axe";
			give(3, 2).name = "Bow";
			Unit.current().bag[0] = new Item(3);
			Unit.current().bag[0].name = "";
			// Event 1034 is raised on the world screen, as the other tests here do, to open the
			// item screen.
			wire.onApp(() -> world.handleEvent(1034, null, world));
			assertTrue(world.current instanceof InventoryPanel3);
			// For these names the first int of the -56 packet is 9.
			assertEquals(9, wire.expect(-56).readInt());
		}
	}

	@Test
	void aTapOnAStatBoxWithNoSelectionOpensAndResizesNoPopup() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.handleEvent(1034, null, world);
				CityScreen screen = (CityScreen) world.current;
				// With focusWidget cleared first, the assertion below shows that the pick on 5003
				// opens no popup at all.
				screen.focusWidget = null;
				Wire.pick(screen, 5003, -1);
				assertSame(null, screen.focusWidget);
				// the bag's first stat box leaves an item's open popup as it was
				give(0, 1);
				CityScreen bag = Wire.bag();
				cell(bag, 0);
				// The popup's width is taken after cell opens it, so an unchanged width after the
				// pick means the popup was not resized.
				int width = bag.focusWidget.width;
				Wire.pick(bag, 5003, -1);
				assertEquals(width, bag.focusWidget.width);
			});
		}
	}

	@Test
	void bagContextActionSendsSlotOptionAndRow() throws Exception {
		try (Wire wire = open()) {
			// Slot 4 is marked so the context action below has an item to act on.
			give(4, 1).marked = true;
			wire.onApp(() -> {
				world.handleEvent(1034, null, world);
				CityScreen screen = (CityScreen) world.current;
				// The ListData carries the slot, 4, and selection 1 is the row; both come back in
				// the -25 packet.
				ListData entry = new ListData(4);
				entry.selection = 1;
				screen.handleEvent(30002, entry, screen);
			});
			// The -25 packet holds the slot as an int, then 2, then the row 1, each of the last
			// two as a byte.
			Packet p = wire.expect(-25);
			assertEquals(4, p.readInt());
			assertEquals(2, p.readByte());
			assertEquals(1, p.readByte());
		}
	}

	@Test
	void equipmentGridConfirmSends() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.handleEvent(1034, null, world);
				click(world.current, 5007);
				confirm(2000);
			});
			// The confirm sends the -123 packet with sub-code -82, and expect checks both.
			wire.expect(-123, -82);
		}
	}

	@Test
	void activatingARingAsksThenSendsItsSlot() throws Exception {
		try (Wire wire = open()) {
			// Type 30 gets type code 3 and the item in slot 5 an owner id, before action 127 is
			// pressed on that slot.
			type(30).typeCode = 3;
			give(5, 30).ownerId = 9L;
			wire.onApp(() -> {
				press(cell(bag(), 5), 127);
				confirm(2002);
			});
			// After the 2002 confirm, opcode 36 carries the ring's slot, 5.
			assertEquals(5, wire.expect(36).readInt());
		}
	}

	@Test
	void aBlankScrollIsInscribed() throws Exception {
		try (Wire wire = open()) {
			// the game's data: the blank scroll (99) and its inscription's property
			Game.getInstance().itemTypes = Game.getInstance().propertyTypes = new ItemInfo[0];
			Game.getInstance().readData(Storage.loadText("arr_data_game", 0));
			Wire.items(wire, new int[] {99, 0, 6, 1});
			wire.onApp(() -> press(cell(bag(), 6), 131));
			// Action 131 on the scroll in slot 6 sends opcode -3 with that slot.
			assertEquals(6, wire.expect(-3).readInt());
			// back inscribed, as the stand-in sends it: the inscriber's level its first property
			Packet back = new Packet((byte) 65);
			back.writeShort(1);
			Wire.writeItem(back, 99, 0, 6, 1, 0, "", "99,1,-1", "Tester");
			wire.reply(back);
			// Wire.await polls until slot 6 holds an item whose inscription is not empty, so the
			// reply has been applied before the popup is drawn.
			Wire.await(() -> {
				Item scroll = Unit.current().items[6];
				return scroll != null && scroll.inscription.length() > 0;
			});
			// its popup draws it and offers Use
			wire.onApp(() -> {
				ItemActionPanel panel = cell(bag(), 6);
				// Painting into a Graphics with no target runs the popup's drawing code on the
				// inscribed scroll.
				panel.paint(new Graphics(null));
				press(panel, 104);
			});
			// Use sends opcode 30 with slot 6.
			assertEquals(6, wire.expect(30).readInt());
		}
	}

	@Test
	void lockedShardsAreConvertedByUse() throws Exception {
		try (Wire wire = open()) {
			Item shards = give(7, 910);
			// The shards are locked with a quantity of 150 before action 172 is pressed and
			// confirmed with 2001.
			shards.locked = true;
			shards.quantity = 150;
			wire.onApp(() -> {
				press(cell(bag(), 7), 172);
				confirm(2001);
			});
			// The conversion goes out as opcode 30 with slot 7.
			assertEquals(7, wire.expect(30).readInt());
		}
	}

	@Test
	void aSetPieceSwapsWithTheWornOne() throws Exception {
		try (Wire wire = open()) {
			// A worn piece in slots[2] is what the piece of type 923 swaps with.
			Unit.current().slots[2] = new Item(20);
			give(8, 923);
			wire.onApp(() -> {
				press(cell(bag(), 8), 173);
				confirm(2008);
			});
			// Opcode 104 carries the bag slot 8 of the piece being put on.
			assertEquals(8, wire.expect(104).readInt());
		}
	}

	@Test
	void sellIsRefusedForUpgradedEquipmentOnly() throws Exception {
		try (Wire wire = open()) {
			Item sword = give(0, 110);
			sword.upgradeLevel = 10;
			// Both items are upgraded to 10, but only type 111 gets type code 40.
			give(1, 111).upgradeLevel = 10;
			type(111).typeCode = 40;
			wire.onApp(() -> {
				CityScreen bag = bag();
				click(cell(bag, 0), 103);
				// Selling the first sword leaves the bag as the current screen, so no confirmation
				// opened and nothing was sent.
				assertSame(bag, world.current);
				click(cell(bag, 1), 103);
				confirm(2000);
			});
			// Only the second item's sale is sent, as -111 with sub-code 4, then the bytes 1 and 0
			// and the int 1.
			Packet p = wire.expect(-111, 4);
			assertEquals(1, p.readByte());
			assertEquals(0, p.readByte());
			assertEquals(1, p.readInt());
		}
	}

	@Test
	void theFocusScreenChoosesUpgradesAndResetsAPiece() throws Exception {
		try (Wire wire = open()) {
			type(189).typeCode = 10;
			// The piece sits in storage[0] with owner 9 and an empty name, with its type given
			// type code 10.
			Item piece = Unit.current().storage[0] = new Item(189);
			piece.ownerId = 9L;
			piece.name = "";
			// WorkJobsTest.smith opens the StorageFocusScreen for code 130.
			Scene focus = WorkJobsTest.smith(wire, 130, StorageFocusScreen.class);
			wire.onApp(() -> {
				// 5012 is tapped first, and then actions 105, 170 and 171 are pressed on the first
				// cell, with 170 confirmed by 2007.
				Wire.tap(focus, 5012);
				NpcJobsTest.pressOnFirstCell(focus, 105);
				NpcJobsTest.pressOnFirstCell(focus, 170);
				confirm(2007);
				NpcJobsTest.pressOnFirstCell(focus, 171);
			});
			// The packets must arrive in this order: 113 with the byte 10, then 11, then 12.
			assertEquals(10, wire.expect(113).readByte());
			wire.expect(11);
			wire.expect(12);
		}
	}

	@Test
	void theExchangePutsUpAnItemAndTakesItBack() throws Exception {
		try (Wire wire = open()) {
			give(3, 40);
			// The ExchangeScreen comes from WorkJobsTest.smith for code 131.
			ExchangeScreen exchange = WorkJobsTest.smith(wire, 131, ExchangeScreen.class);
			wire.onApp(() -> press(cell(exchange, 3), 106));
			// Putting up the item in cell 3 sends opcode 115 with that cell.
			assertEquals(3, wire.expect(115).readInt());
			// The reply fills the exchange with one item before the take-back is tried.
			Wire.items(wire, new int[] {40, 4, 23, 1});
			wire.onApp(() -> {
				exchange.selectItem(0);
				// the last of its 3 rows of 8 cells, bottom right
				ClickRegion grid = Wire.region(exchange, 5001);
				// A press and release at the same point, 250, 90, select the cell without
				// dragging.
				grid.anchor.beginDrag(250, 90);
				grid.anchor.handleRelease(250, 90);
				exchange.handleEvent(grid, 0, 0);
				press(((ContextMenu) exchange.focusWidget).owner, 107);
			});
			// 23 is the last index of 3 rows of 8 cells (3 × 8 − 1), and opcode 114 carries it.
			assertEquals(23, wire.expect(114).readInt());
		}
	}
}
