/*
 * Tests each item-work screen opened through a server menu row. `open` resets the world and gives
 * the player empty containers. `smith` sends the menu, picks row 0, checks the client's reply and
 * then sends the packet that opens the screen. Each test fills the screen by pressing popup
 * actions on its cells, then submits on the application thread. It reads the outgoing frame field
 * by field and, in many tests, checks that items are back in their slots once the header label
 * closes the screen.
 */
package app.game;

import static app.game.Wire.cell;
import static app.game.Wire.click;
import static app.game.Wire.confirm;
import static app.game.Wire.give;
import static app.game.Wire.press;
import static app.game.Wire.tap;
import static app.game.Wire.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The item-work jobs, reached through the Smith's menu. */
class WorkJobsTest {
	/** The world with no screen open, an empty bag, storage and put-up items, and plain item types. */
	static Wire open() throws Exception {
		// `Wire.open()` comes first, so game data is loaded before `plainTypes(2)` swaps in 1000
		// plain types, all with side 2.
		Wire wire = Wire.open();
		Wire.plainTypes(2);
		wire.onApp(() -> GameScreen2.getInstance().closeAllLayers());
		Wire.world();
		Unit player = Unit.current();
		// Fresh arrays replace whatever an earlier test left behind. Each test places its own
		// items with `give`.
		player.items = new Item[54];
		player.slots = new Item[15];
		player.storage = new Item[48];
		player.bag = new Item[48];
		player.buffer = new Item[24];
		player.equipped = new Item[36];
		return wire;
	}

	/** The Smith's menu row, then the screen that the server's op 60 of that kind opens. */
	static <T> T smith(Wire wire, int kind, Class<T> type) throws Exception {
		return smith(wire, Wire.screen(kind), type);
	}

	static <T> T smith(Wire wire, Packet answer, Class<T> type) throws Exception {
		// The menu carries code 2 and the single row "Work".
		wire.reply(Wire.menu("Smith", 2, "Work"));
		MenuScreen2 menu = Wire.shown(MenuScreen2.class);
		wire.onApp(() -> Wire.pick(menu, 0));
		// The client answers op 53 with the menu's code as an int, then the chosen row as a byte.
		Packet row = wire.expect(53);
		assertEquals(2, row.readInt());
		assertEquals(0, row.readByte());
		wire.reply(answer);
		return Wire.shown(type);
	}

	/** A bag cell put in through its popup's action, so many times; then the screen's first page. */
	private static void putIn(CityScreen screen, int cell, int times, int action) {
		for (int i = 0; i < times; ++i) {
			// Cells are rebuilt before every press, so each popup reflects the items already put
			// in.
			screen.rebuildCells();
			press(cell(screen, cell), action);
		}
		screen.selectItem(0);
	}

	private static void choose(CityScreen screen, int index) {
		// The button is taken by index from the first row of the screen. Its first region is
		// dispatched as a press.
		OptionButton button = (OptionButton) screen.rowItems[0].get(index);
		button.handleEvent((ClickRegion) button.createItems().get(0), 0, 0);
	}

	@Test
	void craftSendsTheThreeIngredients() throws Exception {
		try (Wire wire = open()) {
			// Types 10 and 11 share type code 1 and are usable. Slots 0 to 2 hold quantities 2, 3
			// and 4.
			type(10).typeCode = 1;
			type(10).flags = ItemInfo.USABLE;
			type(10).cost = 50;
			type(11).typeCode = 1;
			type(11).flags = ItemInfo.USABLE;
			give(0, 10).quantity = 2;
			give(1, 10).quantity = 3;
			give(2, 11).quantity = 4;
			Packet open = Wire.screen(43);
			// One extra byte follows the kind in the opening packet.
			open.writeByte(61);
			CraftScreen craft = smith(wire, open, CraftScreen.class);
			wire.onApp(() -> {
				putIn(craft, 0, 3, 135);
				click(craft, 0);
				confirm(2001);
			});
			Packet p = wire.expect(-123, -43);
			assertEquals(10, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(10, p.readByte());
			assertEquals(3, p.readInt());
			assertEquals(4, p.readInt());
		}
	}

	@Test
	void craftPanelSendsTheInputItemAndGivesItBackOnClose() throws Exception {
		try (Wire wire = open()) {
			// The same `Item` object must come back to slot 4 after the header label closes the
			// panel.
			Item input = give(4, 12);
			CraftPanel panel = smith(wire, 47, CraftPanel.class);
			wire.onApp(() -> {
				putIn(panel, 0, 1, 163);
				panel.tick();
				click(panel, 0);
				confirm(2001);
				tap(panel.headerLabel);
			});
			// `expect` throws away frames with other opcodes, so -52 must come before -51. A -51
			// arriving first would be lost and the second `expect` would fail.
			Packet ask = wire.expect(-52);
			assertEquals(0, ask.readByte());
			assertEquals(4, ask.readInt());
			Packet p = wire.expect(-51);
			assertEquals(0, p.readByte());
			assertEquals(4, p.readInt());
			assertSame(input, Unit.current().items[4]);
			// An op -52 reply with 1 and an item of id 13 has to show up as the panel's first
			// saved item.
			Packet preview = new Packet((byte) -52);
			preview.writeByte(1);
			Wire.writeItem(preview, 13, 0, 0, 1, 0);
			wire.reply(preview);
			Wire.await(() -> panel.savedItems != null && panel.savedItems[0].id == 13);
		}
	}

	@Test
	void forgeSendsTheItemAndItsMaterials() throws Exception {
		try (Wire wire = open()) {
			// Only the first item has an owner id set.
			give(0, 20).ownerId = 9L;
			give(1, 21);
			give(2, 22);
			ForgeScreen forge = smith(wire, 50, ForgeScreen.class);
			wire.onApp(() -> {
				putIn(forge, 0, 3, 159);
				click(forge, 0);
			});
			Packet p = wire.expect(-123, -44);
			assertEquals(0, p.readByte());
			assertEquals(0, p.readInt());
			// The two ints after the count byte equal the slots given to the other two items.
			assertEquals(2, p.readByte());
			assertEquals(1, p.readInt());
			assertEquals(2, p.readInt());
		}
	}

	@Test
	void brewingRaisesTheSourceWithItsMaterials() throws Exception {
		try (Wire wire = open()) {
			// The data lines set values for item 26 and skill level 14, and required values for 1
			// and 14.
			Game.getInstance().readData("itemValues 26 value=60\nprimarySkillLevels 14 value=0\n"
					+ "primaryRequiredValues 1 value=100\nprimaryRequiredValues 14 value=0");
			type(25).kind = 1;
			type(26).typeCode = 25;
			give(0, 25).ownerId = 9L;
			give(1, 26);
			give(2, 26);
			BrewingPanel brewing = smith(wire, 41, BrewingPanel.class);
			wire.onApp(() -> {
				putIn(brewing, 0, 3, 112);
				brewing.tick();
				click(brewing, 0);
				tap(brewing.headerLabel);
			});
			Packet p = wire.expect(107);
			assertEquals(0, p.readByte());
			assertEquals(0, p.readInt());
			assertEquals(-1, p.readInt());
			assertEquals(2, p.readByte());
			assertEquals(1, p.readInt());
			assertEquals(2, p.readInt());
			assertNotNull(Unit.current().items[2]);
		}
	}

	@Test
	void batchFillKeepsTheMaterialsWhenStorageIsFull() throws Exception {
		try (Wire wire = open()) {
			type(26).typeCode = 25;
			// The material goes into the bag rather than `items`. Storage is then filled
			// completely, so event 2002 finds no room, and the same object must still sit in
			// `bag[0]`.
			Item material = new Item(26);
			material.slot = 0;
			material.name = "";
			Unit.current().bag[0] = material;
			BrewingPanel brewing = smith(wire, 41, BrewingPanel.class);
			wire.onApp(() -> {
				for (int i = 0; i < brewing.storage.length; ++i) {
					brewing.storage[i] = new Item(26);
				}
				click(brewing, 2002);
			});
			assertSame(material, Unit.current().bag[0]);
		}
	}

	@Test
	void dismantleSendsTheItem() throws Exception {
		try (Wire wire = open()) {
			type(50).flags = ItemInfo.USABLE;
			give(5, 50);
			InventoryScreen5 screen = smith(wire, 42, InventoryScreen5.class);
			wire.onApp(() -> {
				putIn(screen, 0, 1, 153);
				click(screen, 0);
				confirm(2001);
			});
			Packet p = wire.expect(105);
			assertEquals(0, p.readByte());
			assertEquals(5, p.readInt());
		}
	}

	@Test
	void enhanceSendsTheItemAndTheAddedOnes() throws Exception {
		try (Wire wire = open()) {
			type(51).flags = ItemInfo.TRADEABLE;
			type(567).flags = ItemInfo.TRADEABLE;
			give(2, 51).ownerId = 9L;
			give(3, 567);
			ItemScreen screen = smith(wire, 55, ItemScreen.class);
			wire.onApp(() -> {
				putIn(screen, 0, 2, 143);
				click(screen, 0);
				tap(screen.headerLabel);
			});
			Packet p = wire.expect(-35);
			assertEquals(0, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(1, p.readByte());
			assertEquals(3, p.readInt());
			assertNotNull(Unit.current().items[3]);
		}
	}

	@Test
	void extendSendsSourceAndOwner() throws Exception {
		try (Wire wire = open()) {
			type(52).typeCode = 12;
			Item timed = give(2, 52);
			timed.ownerId = 77L;
			// The expiry is one minute ahead. The int sent is the owner id 77, not the slot.
			timed.expiry = System.currentTimeMillis() + 60000L;
			ItemShopPanel screen = smith(wire, 56, ItemShopPanel.class);
			wire.onApp(() -> {
				putIn(screen, 0, 1, 163);
				screen.tick();
				click(screen, 300);
			});
			Packet p = wire.expect(-123, -41);
			assertEquals(0, p.readByte());
			assertEquals(77, p.readInt());
		}
	}

	@Test
	void renewSendsTheRentedItem() throws Exception {
		try (Wire wire = open()) {
			type(53).typeCode = 12;
			give(8, 53).expiry = System.currentTimeMillis() + 60000L;
			RentalPanel screen = smith(wire, 57, RentalPanel.class);
			wire.onApp(() -> {
				// Cell 8 is pressed here instead of cell 0.
				putIn(screen, 8, 1, 163);
				screen.tick();
				click(screen, 300);
				tap(screen.headerLabel);
			});
			Packet p = wire.expect(-123, -40);
			assertEquals(0, p.readByte());
			assertEquals(8, p.readInt());
			assertNotNull(Unit.current().items[8]);
		}
	}

	@Test
	void keysGoInThroughThePopupAndAreSubmitted() throws Exception {
		try (Wire wire = open()) {
			give(1, 683);
			give(4, 683);
			InventoryScreen screen = smith(wire, 48, InventoryScreen.class);
			wire.onApp(() -> {
				putIn(screen, 0, 2, 163);
				click(screen, 0);
			});
			Packet p = wire.expect(-123, -45);
			assertEquals(2, p.readByte());
			assertEquals(1, p.readInt());
			assertEquals(4, p.readInt());
		}
	}

	@Test
	void ticketsGoInThroughThePopupAndAreSubmitted() throws Exception {
		try (Wire wire = open()) {
			give(9, 310);
			InventoryScreen2 screen = smith(wire, 58, InventoryScreen2.class);
			wire.onApp(() -> {
				putIn(screen, 0, 1, 163);
				click(screen, 0);
			});
			Packet p = wire.expect(-123, -86);
			assertEquals(1, p.readByte());
			assertEquals(9, p.readInt());
		}
	}

	@Test
	void specialBagSendsTheFilledSlots() throws Exception {
		try (Wire wire = open()) {
			give(3, 171);
			give(7, 355);
			ItemBagScreen screen = smith(wire, 59, ItemBagScreen.class);
			wire.onApp(() -> {
				putIn(screen, 0, 2, 150);
				click(screen, 5002);
			});
			Packet p = wire.expect(-123, -53);
			assertEquals(2, p.readByte());
			assertEquals(3, p.readInt());
			assertEquals(7, p.readInt());
		}
	}

	@Test
	void offerAndExchangeSendTheirOwnOpcodes() throws Exception {
		try (Wire wire = open()) {
			Unit.current().spin = 1;
			// Slot 6 is refilled on every round, so each of the two screens starts with the item
			// there.
			for (int kind : new int[] {78, 79}) {
				give(6, 60);
				ShopScreen2 screen = smith(wire, kind, ShopScreen2.class);
				wire.onApp(() -> {
					putIn(screen, 6, 1, 129);
					click(screen, 5002);
				});
				// Kind 78 must send opcode -20 and kind 79 opcode -34. Both frames have the same
				// fields.
				Packet p = wire.expect(kind == 78 ? -20 : -34);
				assertEquals(1, p.readByte());
				assertEquals(0, p.readByte());
				assertEquals(6, p.readInt());
			}
		}
	}

	@Test
	void transmutePreviewAcceptAndCancel() throws Exception {
		try (Wire wire = open()) {
			// A recipe named like type 70 gives the item in the opening packet a recipe. The
			// packet places it at container 2, slot 11.
			ItemRecipe recipe = new ItemRecipe();
			recipe.name = type(70).name;
			Game.getInstance().recipes = new ItemRecipe[] {recipe};
			Packet open = Wire.screen(54);
			Wire.writeItem(open, 70, 2, 11, 1, 0);
			TradeWindow screen = smith(wire, open, TradeWindow.class);
			wire.onApp(() -> {
				// Event 1002 is anchored on the second button of `buttons3`.
				screen.handleEvent(new ClickRegion(1002, 0, 0, 1, 1, screen.buttons3[1], screen), 0, 0);
				// none running: Accept only; while one runs: Cancel only
				screen.tick();
				screen.paint(new Graphics(null));
				assertThrows(AssertionError.class, () -> Wire.region(screen, 301));
				Wire.tap(screen, 300);
			});
			// Subcodes 13 and then 14 are expected, in that order.
			Packet p = wire.expect(-123, 13);
			assertEquals(2, p.readByte());
			assertEquals(11, p.readInt());
			wire.expect(-123, 14);
			Packet running = new Packet((byte) -123);
			running.writeByte(14);
			// The server's 14 reports a job running until 60 seconds from now. `lastSeq` becoming
			// positive shows the client took it in.
			running.writeInt(Util.getTime() + 60);
			wire.reply(running);
			Wire.await(() -> GameScreen2.getInstance().lastSeq > 0);
			wire.onApp(() -> {
				screen.tick();
				screen.paint(new Graphics(null));
				assertThrows(AssertionError.class, () -> Wire.region(screen, 300));
				Wire.tap(screen, 301);
				confirm(2002);
			});
			wire.expect(-123, -24);
		} finally {
			// `GameScreen2` is a singleton shared by all tests, so its `lastSeq` is reset even
			// when the test fails.
			GameScreen2.getInstance().lastSeq = 0;
		}
	}

	@Test
	void transmuteOpensWhenAStackOfTheItemHasNoRecipe() throws Exception {
		try (Wire wire = open()) {
			ItemRecipe recipe = new ItemRecipe();
			recipe.name = type(70).name;
			Game.getInstance().recipes = new ItemRecipe[] {recipe};
			type(150).category = 14;
			Packet open = Wire.screen(54);
			// The second text sets the item's properties to "150,1,1", and type 150 was given
			// category 14.
			Wire.writeItem(open, 70, 2, 11, 1, 0, "", "150,1,1");
			TradeWindow screen = smith(wire, open, TradeWindow.class);
			wire.onApp(() -> screen.handleEvent(new ClickRegion(1002, 0, 0, 1, 1, screen.buttons3[1], screen), 0, 0));
			Packet p = wire.expect(-123, 13);
			assertEquals(2, p.readByte());
			assertEquals(11, p.readInt());
		}
	}

	@Test
	void raisePropertySendsSourceAndMaterials() throws Exception {
		try (Wire wire = open()) {
			Item source = give(0, 71);
			// The source's properties are "10,1,5", and it must be the object held in
			// `sourceSlots[0]`.
			source.properties = "10,1,5";
			source.ownerId = 9L;
			type(71).flags = ItemInfo.TRADEABLE;
			give(3, 160);
			type(160).flags = ItemInfo.TRADEABLE;
			TradeWindow2 screen = smith(wire, 53, TradeWindow2.class);
			wire.onApp(() -> {
				putIn(screen, 0, 2, 155);
				assertSame(source, screen.sourceSlots[0]);
				click(screen, 0);
			});
			Packet p = wire.expect(106);
			assertEquals(0, p.readByte());
			assertEquals(0, p.readByte());
			assertEquals(0, p.readInt());
			assertEquals(1, p.readByte());
			assertEquals(3, p.readInt());
		}
	}

	@Test
	void fuseAsksThePriceThenSendsTheMatchingItemsFirst() throws Exception {
		try (Wire wire = open()) {
			Unit.current().ap = 500;
			type(80).flags = ItemInfo.TRADEABLE;
			type(81).flags = ItemInfo.TRADEABLE;
			give(0, 80).ownerId = 9L;
			give(1, 81);
			give(2, 80);
			InventoryScreen3 screen = smith(wire, 46, InventoryScreen3.class);
			wire.onApp(() -> {
				putIn(screen, 0, 3, 157);
				screen.tick();
			});
			// After three items are put in, a tick asks for the price with -111, subcode 4 and a
			// count of 2. The reply of 100 must reach `screen.price` before submitting.
			Packet ask = wire.expect(-111, 4);
			assertEquals(2, ask.readByte());
			Packet price = new Packet((byte) -111);
			price.writeByte(4);
			price.writeInt(100);
			wire.reply(price);
			Wire.await(() -> screen.price == 100);
			wire.onApp(() -> {
				click(screen, 0);
				tap(screen.headerLabel);
			});
			// Slot 2 holds type 80, like the source, and goes before slot 1 (type 81) even though
			// it was put in later.
			Packet p = wire.expect(-50);
			assertEquals(2, p.readByte());
			assertEquals(0, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(0, p.readByte());
			assertEquals(1, p.readInt());
			assertNotNull(Unit.current().items[0]);
		}
	}

	@Test
	void socketingPutsAGemIntoTheItem() throws Exception {
		try (Wire wire = open()) {
			type(90).typeCode = 0;
			type(91).typeCode = 35;
			give(0, 90).properties = "349,1,5";
			give(1, 91).properties = "100,1,1";
			ItemCombineScreen screen = smith(wire, 44, ItemCombineScreen.class);
			wire.onApp(() -> {
				putIn(screen, 0, 2, 145);
				screen.tick();
				click(screen, 0);
				tap(screen.headerLabel);
			});
			Packet p = wire.expect(-46);
			assertEquals(0, p.readByte());
			assertEquals(0, p.readInt());
			assertEquals(1, p.readInt());
			assertNotNull(Unit.current().items[0]);
		}
	}

	@Test
	void combineChecksTheWeightsBeforeAsking() throws Exception {
		try (Wire wire = open()) {
			// Weights 5 and 6 differ, so the first submit must leave the screen current without a
			// dialog.
			type(100).weight = 5;
			type(101).weight = 6;
			type(157).typeCode = 25;
			give(0, 100).upgradeLevel = 12;
			give(1, 101);
			give(2, 157);
			give(3, 100);
			CombineScreen screen = smith(wire, 49, CombineScreen.class);
			wire.onApp(() -> {
				putIn(screen, 0, 3, 116);
				click(screen, 0);
				assertSame(screen, GameScreen2.getInstance().current, "weights differ");
				// the first item put in, taken out
				screen.selectItem(0);
				// Row 0 of list 1002 opens the popup, and action 117 takes the first item out
				// again. Cell 1 is then put in, and the next submit brings up a `MessageDialog`.
				tap(screen, 1002, 0);
				press(((ContextMenu) screen.focusWidget).owner, 117);
				putIn(screen, 1, 1, 116);
				click(screen, 0);
				assertTrue(GameScreen2.getInstance().current instanceof MessageDialog);
				tap(screen.headerLabel);
			});
			assertNotNull(Unit.current().items[0]);
		}
	}

	@Test
	void newStatLineSendsTheItemAndTheChosenModeOnceItIsPaid() throws Exception {
		try (Wire wire = open()) {
			Item piece = give(2, 120);
			piece.properties = "350,3,3";
			// With mp at 0 the first click on 300 is refused. After mp is raised, the second click
			// sends.
			Unit.current().mp = 0;
			UnitMenuScreen screen = smith(wire, 51, UnitMenuScreen.class);
			wire.onApp(() -> {
				putIn(screen, 0, 1, 114);
				choose(screen, 2);
				screen.tick();
				click(screen, 300);
				Unit.current().mp = 100000;
				click(screen, 300);
				tap(screen.headerLabel);
			});
			Packet p = wire.expect(-123, -42);
			assertEquals(0, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(1, p.readByte());
			// After `expect` has used up the one -42 frame, `silent` checks that no other -123
			// frame follows.
			assertTrue(wire.silent(-123));
			assertSame(piece, Unit.current().items[2]);
		}
	}

	@Test
	void aNewDefenceLineGoesAfterTheAttackLineAndBeforeTheTail() throws Exception {
		try (Wire wire = open()) {
			type(148).category = 17;
			Item piece = give(2, 120);
			// Type 148 has category 17. Choosing mode 2 inserts "350,0,1" between "349,1,1" and
			// "148,1,1".
			piece.properties = "349,1,1;148,1,1";
			UnitMenuScreen screen = smith(wire, 51, UnitMenuScreen.class);
			wire.onApp(() -> {
				putIn(screen, 0, 1, 114);
				choose(screen, 2);
				screen.tick();
				assertEquals("349,1,1;350,0,1;148,1,1", screen.selectedItem.properties);
			});
		}
	}

	@Test
	void mergeTakesBothItemsThroughThePopupSendsThemInTheChosenOrderAndGivesThemBack() throws Exception {
		try (Wire wire = open()) {
			type(140).flags = ItemInfo.TRADEABLE;
			type(140).requiredLevel = 14;
			for (int slot : new int[] {1, 4}) {
				Item piece = give(slot, 140);
				piece.upgradeLevel = 14;
				piece.properties = "370,1,-1";
			}
			// Slot 6 holds 150 of type 829, next to the two pieces at level 14.
			give(6, 829).quantity = 150;
			MergeDialog screen = smith(wire, 52, MergeDialog.class);
			wire.onApp(() -> {
				putIn(screen, 0, 2, 166);
				screen.tick();
				choose(screen, 2);
				click(screen, 0);
				confirm(2001);
				tap(screen.headerLabel);
			});
			Packet p = wire.expect(-123, -25);
			// The order sent is slot 4 and then slot 1, the reverse of the slots' order.
			assertEquals(0, p.readByte());
			assertEquals(4, p.readInt());
			assertEquals(0, p.readByte());
			assertEquals(1, p.readInt());
			assertNotNull(Unit.current().items[1]);
			assertNotNull(Unit.current().items[4]);
		}
	}

	@Test
	void mergePreviewTakesTheSecondBlendCountWhenTheFirstItemHasNone() throws Exception {
		try (Wire wire = open()) {
			type(140).flags = ItemInfo.TRADEABLE;
			type(140).requiredLevel = 14;
			type(300).typeCode = 18;
			give(1, 140).properties = "300,1,-1";
			give(4, 140).properties = "370,1,-1";
			Unit.current().items[1].upgradeLevel = 14;
			Unit.current().items[4].upgradeLevel = 14;
			MergeDialog screen = smith(wire, 52, MergeDialog.class);
			wire.onApp(() -> {
				putIn(screen, 0, 2, 166);
				screen.tick();
			});
			assertNotNull(screen.srcItems[1]);
			assertTrue(screen.srcItems[1].properties.contains("370,2,-1"));
		}
	}

	@Test
	void extractListsTheStatsOfThePutInItemSendsTheChosenOneAndTakesItOut() throws Exception {
		try (Wire wire = open()) {
			// The property types are the same array as the item types, so type 200 gets category
			// 17 here.
			Game.getInstance().propertyTypes[200].category = 17;
			Game.getInstance().itemDefs = new ItemDef[1000];
			Game.getInstance().itemDefs[791] = new ItemDef();
			Game.getInstance().itemDefs[791].name = "Rune";
			Item piece = give(5, 150);
			piece.properties = "349,2,4;200,5,5";
			Unit.current().goldLeft = 10;
			InventoryScreen4 screen = smith(wire, 45, InventoryScreen4.class);
			wire.onApp(() -> {
				putIn(screen, 0, 1, 163);
				// Putting the piece in empties slot 5. It must come back as the same object after
				// action 164.
				assertNull(Unit.current().items[5]);
				assertEquals("Rune", screen.selector.model.labels[1]);
				Wire.dropDown(screen.selector, 1);
				screen.tick();
				click(screen, 0);
				confirm(2001);
				// A one-row grid with row 0 selected is sent as event 1001 to open the popup for
				// the item put in.
				GridSelector input = new GridSelector((byte) 1, 14, 0, 30, 30, 30, 1, 1);
				input.selected = 0;
				screen.handleEvent(new ClickRegion(1001, 0, 0, 1, 1, input, screen), 0, 0);
				press(((ContextMenu) screen.focusWidget).owner, 164);
			});
			Packet p = wire.expect(-47);
			assertEquals(0, p.readByte());
			assertEquals(5, p.readInt());
			assertEquals(1, p.readByte());
			assertSame(piece, Unit.current().items[5]);
		}
	}

	@Test
	void salvageFillsTheBoardByModeAndAsksWhenTheModeNoLongerMatches() throws Exception {
		try (Wire wire = open()) {
			// `levelCosts` is replaced with three levels.
			Game.getInstance().levelCosts = new long[] {1, 10, 100};
			give(3, 160).defensive = true;
			give(4, 161);
			give(5, 162).defensive = true;
			PlayScreen2 screen = smith(wire, 40, PlayScreen2.class);
			wire.onApp(() -> {
				// Fill event 2002 moves the defensive items at slots 3 and 5 and leaves the one at
				// slot 4.
				click(screen, 2002);
				assertNull(Unit.current().items[3]);
				assertNotNull(Unit.current().items[4]);
				// the next level's price in the mode that filled the board
				assertTrue(HubJobsTest.drawn(screen).contains("Cost: 3.000\n"));
				choose(screen, 3);
				click(screen, 0);
				confirm(2001);
				tap(screen.headerLabel);
			});
			Packet p = wire.expect(108);
			// The frame holds a false boolean, a count of 2, and slots 3 and 5.
			assertFalse(p.readBoolean());
			assertEquals(2, p.readByte());
			assertEquals(3, p.readInt());
			assertEquals(5, p.readInt());
			assertNotNull(Unit.current().items[3]);
			assertNotNull(Unit.current().items[5]);
		}
	}

	@Test
	void aSecondFillOfAFullBoardLeavesTheItemsThatFoundNoSlotInTheBag() throws Exception {
		try (Wire wire = open()) {
			// Twenty-one defensive items are placed, in slots 0 to 20.
			for (int slot = 0; slot < 21; slot++)
				give(slot, 160).defensive = true;
			PlayScreen2 screen = smith(wire, 40, PlayScreen2.class);
			wire.onApp(() -> {
				click(screen, 2002);
				click(screen, 2002);
			});
			// After the second fill, the item at slot 20 must still be in `items`.
			assertNotNull(Unit.current().items[20]);
		}
	}
}
