package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The item-work jobs: the screens as the user drives them, and the packets they send. */
class ItemJobsTest {
	private GameScreen2 world;

	/** Connects the client to a test peer; the player carries nothing, the item types are plain. */
	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = GameScreen2.getInstance();
		Wire.plainTypes(2);
		Game.getInstance().screenManager = world;
		// Dialogs an earlier test class left on the world screen (a dropped connection's notice) go.
		wire.onApp(() -> world.closeAllLayers());
		world.current = null;
		Unit player = Unit.current();
		player.items = new Item[54];
		player.slots = new Item[15];
		player.storage = new Item[48];
		player.bag = new Item[48];
		player.buffer = new Item[24];
		player.equipped = new Item[36];
		return wire;
	}

	/** An item of that type in the player's items at that slot. */
	private static Item give(int slot, int id) {
		Item item = new Item(id);
		item.slot = slot;
		item.name = "";
		Unit.current().items[slot] = item;
		return item;
	}

	private static ItemInfo type(int id) {
		return Game.getInstance().itemTypes[id];
	}

	private static void click(Callback screen, int code) {
		screen.handleEvent(new ClickRegion(code, 0, 0, 1, 1, null, screen), 0, 0);
	}

	/** Taps a cell of the bag grid on the screen's last tab and gives the item popup it opens. */
	private static ItemActionPanel tap(CityScreen screen, int cell) {
		screen.selectItem(screen.getItemCount());
		screen.board[0].selected = cell;
		screen.handleEvent(new ClickRegion(5001, 0, 0, 1, 1, screen.board[0], screen), 0, 0);
		return ((ContextMenu) screen.focusWidget).owner;
	}

	/** Opens the bag as the world's bottom bar does. */
	private CityScreen bag() {
		world.handleEvent(1067, null, world);
		return (CityScreen) world.current;
	}

	/** Presses the popup's button with that action; the popup must offer it. */
	private static void press(ItemActionPanel panel, int action) {
		boolean offered = false;
		for (Button button : panel.buttons) {
			offered |= button.actionId == action;
		}
		assertTrue(offered, "no button " + action);
		click(panel, action);
	}

	/** Presses the code on the confirm dialog the world screen shows. */
	private void confirm(int code) {
		MessageDialog dialog = (MessageDialog) world.current;
		click(dialog, code);
	}

	@Test
	void openingAnItemScreenReportsTheNameLengths() throws Exception {
		try (Wire wire = open()) {
			give(0, 1).name = "Axe";
			give(3, 2).name = "Bow";
			Unit.current().bag[0] = new Item(3);
			Unit.current().bag[0].name = "";
			wire.onApp(() -> world.handleEvent(1033, null, world));
			assertTrue(world.current instanceof InventoryPanel3);
			assertEquals(9, wire.expect(-56).readInt());
		}
	}

	@Test
	void bagContextActionSendsSlotOptionAndRow() throws Exception {
		try (Wire wire = open()) {
			give(4, 1).marked = true;
			wire.onApp(() -> {
				CityScreen screen = new InventoryPanel3(world);
				ListData entry = new ListData(4);
				entry.selection = 1;
				screen.handleEvent(30002, entry, screen);
			});
			Packet p = wire.expect(-25);
			assertEquals(4, p.readInt());
			assertEquals(2, p.readByte());
			assertEquals(1, p.readByte());
		}
	}

	@Test
	void prizeGridFromTheServerConfirms() throws Exception {
		try (Wire wire = open()) {
			Packet grid = new Packet((byte) -123);
			grid.writeByte(-85);
			grid.writeShort(2);
			for (int id = 5; id <= 6; ++id) {
				grid.writeShort(id);
				grid.writeByte(0);
				grid.writeShort(9);
				grid.writeInt(id * 10);
				grid.writeByte(3);
				grid.writeByte(1);
				grid.writeByte(0);
				grid.writeBoolean(false);
				grid.writeBoolean(true);
				grid.writeLong(-1L);
				grid.writeLong(-1L);
				grid.writeInt(0);
				grid.writeString("Prize");
				grid.writeString("");
				grid.writeString("");
				grid.writeString("");
			}
			wire.reply(grid);
			Wire.await(() -> world.current instanceof InventoryPanel2);
			InventoryPanel2 panel = (InventoryPanel2) world.current;
			assertEquals(2, panel.slots.length);
			assertEquals(6, panel.slots[1].id);
			assertEquals(60, panel.slots[1].quantity);
			assertEquals(3, panel.slots[1].upgradeLevel);
			assertEquals(1, panel.slots[1].slot);
			assertEquals("Prize", panel.slots[1].name);
			wire.onApp(() -> click(panel, 100));
			wire.expect(-123, -85);
		}
	}

	@Test
	void equipmentGridConfirmSends() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> {
				world.handleEvent(1033, null, world);
				click(world.current, 5007);
				confirm(2000);
			});
			wire.expect(-123, -82);
		}
	}

	@Test
	void skillGoesIntoTheChosenHotbarSlot() throws Exception {
		try (Wire wire = open()) {
			Ability fire = new Ability();
			fire.typeIndex = 7;
			world.actions.clear();
			for (int id : new int[] {1, 7, 3, 4}) {
				Ability a = id == 7 ? fire : new Ability();
				a.typeIndex = (short) id;
				world.actions.addElement(a);
			}
			wire.onApp(() -> {
				FormationScreen screen = new FormationScreen(world, null, Unit.current(), fire);
				Slider row = new Slider((byte) 0, 0, 0, 160, 28, 32, 5);
				row.selected = 3;
				screen.handleEvent(new ClickRegion(3000, 0, 0, 1, 1, row, screen), 0, 0);
				click(screen, 1002);
			});
			assertEquals(7, world.skillSlots[2]);
			assertSame(fire, world.actions.elementAt(2));
		}
	}

	@Test
	void craftSendsTheThreeIngredients() throws Exception {
		try (Wire wire = open()) {
			type(10).typeCode = 1;
			type(10).flags = ItemInfo.USABLE;
			type(10).cost = 50;
			type(11).typeCode = 1;
			type(11).flags = ItemInfo.USABLE;
			give(0, 10).quantity = 2;
			give(1, 10).quantity = 3;
			give(2, 11).quantity = 4;
			wire.onApp(() -> {
				CraftScreen craft = new CraftScreen(world);
				craft.recipe = 61;
				for (int i = 0; i < 3; ++i) {
					craft.rebuildCells();
					press(tap(craft, 0), 135);
				}
				craft.selectItem(0);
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
			Item input = give(4, 12);
			input.container = 0;
			wire.onApp(() -> {
				CraftPanel panel = new CraftPanel(world);
				panel.inputSlots[0] = input;
				Unit.current().items[4] = null;
				click(panel, 0);
				confirm(2001);
				panel.onClosed();
			});
			Packet p = wire.expect(-51);
			assertEquals(0, p.readByte());
			assertEquals(4, p.readInt());
			assertSame(input, Unit.current().items[4]);
		}
	}

	@Test
	void forgeSendsTheItemAndItsMaterials() throws Exception {
		try (Wire wire = open()) {
			give(0, 20).ownerId = 9L;
			give(1, 21);
			give(2, 22);
			wire.onApp(() -> {
				ForgeScreen forge = new ForgeScreen(world);
				for (int i = 0; i < 3; ++i) {
					forge.rebuildCells();
					press(tap(forge, 0), 159);
				}
				forge.selectItem(0);
				click(forge, 0);
			});
			Packet p = wire.expect(-123, -44);
			assertEquals(0, p.readByte());
			assertEquals(0, p.readInt());
			assertEquals(2, p.readByte());
			assertEquals(1, p.readInt());
			assertEquals(2, p.readInt());
		}
	}

	@Test
	void brewingRaisesTheSourceWithItsMaterials() throws Exception {
		try (Wire wire = open()) {
			Game game = Game.getInstance();
			game.itemValues = new int[1000];
			game.itemValues[26] = 60;
			game.primarySkillLevels = new int[15];
			game.primaryRequiredValues = new int[15];
			game.primaryRequiredValues[1] = 100;
			type(25).kind = 1;
			type(26).typeCode = 25;
			give(0, 25).ownerId = 9L;
			give(1, 26);
			give(2, 26);
			wire.onApp(() -> {
				BrewingPanel brewing = new BrewingPanel(world);
				for (int i = 0; i < 3; ++i) {
					brewing.rebuildCells();
					press(tap(brewing, 0), 112);
				}
				brewing.selectItem(0);
				brewing.tick();
				click(brewing, 0);
			});
			Packet p = wire.expect(107);
			assertEquals(0, p.readByte());
			assertEquals(0, p.readInt());
			assertEquals(-1, p.readInt());
			assertEquals(2, p.readByte());
			assertEquals(1, p.readInt());
			assertEquals(2, p.readInt());
		}
	}

	@Test
	void dismantleSendsTheItem() throws Exception {
		try (Wire wire = open()) {
			Item piece = give(5, 50);
			wire.onApp(() -> {
				InventoryScreen5 screen = new InventoryScreen5(world);
				screen.selection[0] = piece;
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
			Item piece = give(2, 51);
			wire.onApp(() -> {
				ItemScreen screen = new ItemScreen(world);
				screen.equippedItems[0] = piece;
				screen.bagItems[1] = give(3, 567);
				click(screen, 0);
			});
			Packet p = wire.expect(-35);
			assertEquals(0, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(1, p.readByte());
			assertEquals(3, p.readInt());
		}
	}

	@Test
	void extendSendsSourceAndOwner() throws Exception {
		try (Wire wire = open()) {
			Item timed = give(2, 52);
			timed.source = 2;
			timed.ownerId = 77L;
			wire.onApp(() -> {
				ItemShopPanel screen = new ItemShopPanel(world);
				screen.pendingCells[0] = timed;
				screen.tick();
				click(screen, 300);
			});
			Packet p = wire.expect(-123, -41);
			assertEquals(2, p.readByte());
			assertEquals(77, p.readInt());
		}
	}

	@Test
	void renewSendsTheRentedItem() throws Exception {
		try (Wire wire = open()) {
			Item rented = give(8, 53);
			rented.expiry = System.currentTimeMillis() + 60000L;
			wire.onApp(() -> {
				RentalPanel screen = new RentalPanel(world);
				screen.inputItems[0] = rented;
				screen.tick();
				click(screen, 300);
			});
			Packet p = wire.expect(-123, -40);
			assertEquals(0, p.readByte());
			assertEquals(8, p.readInt());
		}
	}

	@Test
	void keysGoInThroughThePopupAndAreSubmitted() throws Exception {
		try (Wire wire = open()) {
			give(1, 683);
			give(4, 683);
			wire.onApp(() -> {
				InventoryScreen screen = new InventoryScreen(world);
				for (int i = 0; i < 2; ++i) {
					screen.rebuildCells();
					press(tap(screen, 0), 163);
				}
				screen.selectItem(0);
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
			wire.onApp(() -> {
				InventoryScreen2 screen = new InventoryScreen2(world);
				screen.rebuildCells();
				press(tap(screen, 0), 163);
				screen.selectItem(0);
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
			wire.onApp(() -> {
				ItemBagScreen screen = new ItemBagScreen(world);
				screen.slots[0] = give(3, 171);
				screen.slots[5] = give(7, 355);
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
			wire.onApp(() -> {
				for (byte kind : new byte[] {78, 106}) {
					ShopScreen2 screen = new ShopScreen2(world, new String[] {"Offer"}, kind);
					screen.items3[2] = give(6, 60);
					click(screen, 5002);
				}
			});
			for (int op : new int[] {-20, -34}) {
				Packet p = wire.expect(op);
				assertEquals(1, p.readByte());
				assertEquals(0, p.readByte());
				assertEquals(6, p.readInt());
			}
		}
	}

	@Test
	void transmutePreviewThenCancel() throws Exception {
		try (Wire wire = open()) {
			Item partner = give(11, 70);
			partner.container = 2;
			ItemRecipe recipe = new ItemRecipe();
			recipe.name = type(70).name;
			Game.getInstance().recipes = new ItemRecipe[] {recipe};
			wire.onApp(() -> {
				TradeWindow screen = new TradeWindow(world, partner);
				screen.handleEvent(new ClickRegion(1002, 0, 0, 1, 1, screen.buttons3[1], screen), 0, 0);
				click(screen, 301);
				confirm(2002);
			});
			Packet p = wire.expect(-123, 13);
			assertEquals(2, p.readByte());
			assertEquals(11, p.readInt());
			wire.expect(-123, -24);
		}
	}

	@Test
	void raisePropertySendsSourceAndMaterials() throws Exception {
		try (Wire wire = open()) {
			Item source = give(0, 71);
			source.properties = "10,1,5";
			give(3, 160);
			type(160).flags = ItemInfo.TRADEABLE;
			wire.onApp(() -> {
				TradeWindow2 screen = new TradeWindow2(world);
				screen.sourceSlots[0] = source;
				screen.rebuildCells();
				press(tap(screen, 0), 155);
				screen.selectItem(0);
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
	void fuseSendsTheMatchingItemsFirst() throws Exception {
		try (Wire wire = open()) {
			Unit.current().ap = 500;
			wire.onApp(() -> {
				InventoryScreen3 screen = new InventoryScreen3(world);
				screen.price = 100;
				screen.slotItems[0] = give(0, 80);
				screen.selectedItem = screen.slotItems[0];
				screen.items2[0] = give(1, 81);
				screen.items2[1] = give(2, 80);
				click(screen, 0);
			});
			Packet p = wire.expect(-50);
			assertEquals(2, p.readByte());
			assertEquals(0, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(0, p.readByte());
			assertEquals(1, p.readInt());
		}
	}

	@Test
	void socketingPutsAGemIntoTheItem() throws Exception {
		try (Wire wire = open()) {
			type(90).typeCode = 0;
			type(91).typeCode = 35;
			give(0, 90).properties = "349,1,5";
			give(1, 91).properties = "100,1,1";
			wire.onApp(() -> {
				ItemCombineScreen screen = new ItemCombineScreen(world);
				for (int i = 0; i < 2; ++i) {
					screen.rebuildCells();
					press(tap(screen, 0), 145);
				}
				screen.selectItem(0);
				screen.tick();
				click(screen, 0);
			});
			Packet p = wire.expect(-46);
			assertEquals(0, p.readByte());
			assertEquals(0, p.readInt());
			assertEquals(1, p.readInt());
		}
	}

	@Test
	void combineChecksWeightAndCatalystBeforeAsking() throws Exception {
		try (Wire wire = open()) {
			type(100).weight = 5;
			type(101).weight = 6;
			wire.onApp(() -> {
				CombineScreen screen = new CombineScreen(world);
				Item high = give(0, 100);
				high.upgradeLevel = 12;
				screen.slotItems[0] = high;
				screen.slotItems[1] = give(1, 101);
				screen.slotItems[2] = give(2, 156);
				click(screen, 0);
				assertNull(world.current, "weights differ");
				screen.slotItems[1] = give(1, 100);
				click(screen, 0);
				assertNull(world.current, "above +10 needs catalyst 157 or 158");
				screen.slotItems[2] = give(2, 157);
				click(screen, 0);
				assertTrue(world.current instanceof MessageDialog);
			});
		}
	}

	@Test
	void sellIsRefusedForUpgradedEquipmentOnly() throws Exception {
		try (Wire wire = open()) {
			Item sword = give(0, 110);
			sword.upgradeLevel = 10;
			give(1, 111).upgradeLevel = 10;
			type(111).typeCode = 40;
			wire.onApp(() -> {
				CityScreen bag = bag();
				click(tap(bag, 0), 103);
				assertSame(bag, world.current);
				click(tap(bag, 1), 103);
				confirm(2000);
			});
			Packet p = wire.expect(-111, 4);
			assertEquals(1, p.readByte());
			assertEquals(0, p.readByte());
			assertEquals(1, p.readInt());
		}
	}

	/** Picks the option button at that place in the work tab's widgets, as a tap on it does. */
	private static void choose(CityScreen screen, int index) {
		OptionButton button = (OptionButton) screen.rowItems[0].get(index);
		button.handleEvent((ClickRegion) button.createItems().get(0), 0, 0);
	}

	@Test
	void newStatLineSendsTheItemAndTheChosenModeOnceItIsPaid() throws Exception {
		try (Wire wire = open()) {
			type(120).typeCode = 0;
			Item piece = give(2, 120);
			piece.properties = "350,3,3";
			wire.onApp(() -> {
				UnitMenuScreen screen = new UnitMenuScreen(world);
				choose(screen, 2);
				screen.slotItems[0] = piece;
				screen.tick();
				click(screen, 300);
				Unit.current().mp = 100000;
				click(screen, 300);
			});
			Packet p = wire.expect(-123, -42);
			assertEquals(0, p.readByte());
			assertEquals(2, p.readInt());
			assertEquals(1, p.readByte());
			assertTrue(wire.silent(-123));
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
			give(6, 829).quantity = 150;
			wire.onApp(() -> {
				MergeDialog screen = new MergeDialog(world);
				for (int i = 0; i < 2; ++i) {
					screen.rebuildCells();
					press(tap(screen, 0), 166);
				}
				screen.selectItem(0);
				screen.tick();
				choose(screen, 2);
				click(screen, 0);
				confirm(2001);
				screen.onClosed();
			});
			Packet p = wire.expect(-123, -25);
			assertEquals(0, p.readByte());
			assertEquals(4, p.readInt());
			assertEquals(0, p.readByte());
			assertEquals(1, p.readInt());
			assertNotNull(Unit.current().items[1]);
			assertNotNull(Unit.current().items[4]);
		}
	}

	@Test
	void extractListsTheStatsOfThePutInItemSendsTheChosenOneAndTakesItOut() throws Exception {
		try (Wire wire = open()) {
			Game.getInstance().propertyTypes[200].category = 17;
			Game.getInstance().itemDefs = new ItemDef[1000];
			Game.getInstance().itemDefs[791] = new ItemDef();
			Game.getInstance().itemDefs[791].name = "Rune";
			Item piece = give(5, 150);
			piece.properties = "349,2,4;200,5,5";
			Unit.current().goldLeft = 10;
			wire.onApp(() -> {
				InventoryScreen4 screen = new InventoryScreen4(world);
				screen.rebuildCells();
				press(tap(screen, 0), 163);
				assertNull(Unit.current().items[5]);
				assertEquals("Rune", screen.selector.model.labels[1]);
				ScrollList list = screen.selector;
				list.handleEvent(new ClickRegion(-1000, 0, 0, 1, 1, null, list), 0, 0);
				list.cursor.selected = 1;
				list.handleEvent(new ClickRegion(-1002, 0, 0, 1, 1, list.cursor, list), 0, 0);
				for (int i = 0; i < 4; ++i) {
					list.tick();
				}
				screen.selectItem(0);
				screen.tick();
				click(screen, 0);
				confirm(2001);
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
			Game.getInstance().levelCosts = new long[] {0, 10, 100};
			give(3, 160).defensive = true;
			give(4, 161);
			give(5, 162).defensive = true;
			wire.onApp(() -> {
				PlayScreen2 screen = new PlayScreen2(world);
				click(screen, 2002);
				assertNull(Unit.current().items[3]);
				assertNotNull(Unit.current().items[4]);
				choose(screen, 3);
				click(screen, 0);
				confirm(2001);
				screen.onClosed();
			});
			Packet p = wire.expect(108);
			assertFalse(p.readBoolean());
			assertEquals(2, p.readByte());
			assertEquals(3, p.readInt());
			assertEquals(5, p.readInt());
			assertNotNull(Unit.current().items[3]);
			assertNotNull(Unit.current().items[5]);
		}
	}
}
