package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Hands each packet from the game server to the code that reads it, by opcode. A reply comes
 * under the opcode of the request it answers; the -123 requests' replies start with the same
 * sub-byte. Connection runs these callbacks on the application's thread.
 */
public final class PacketDispatcher implements Listener {

	@Override
	public void onPacket(Packet packet) {
		try {
			switch (packet.opcode) {
			case -123:
				this.onAccountReply(packet, packet.readByte());
				break;
			case -127:
				this.enterWorld(packet);
				break;
			case -122:
				this.showServerMessage(packet);
				break;
			case -7:
				this.open(new RosterScreen(screen(), packet));
				break;
			case 88:
				this.readMail(packet);
				break;
			case 86:
				this.showChat(packet);
				break;
			case 75:
				this.readFriends(packet);
				break;
			case 65:
				this.readItems(packet);
				break;
			case 66:
				this.readPurse(packet);
				break;
			case 43:
				this.readParty(packet);
				break;
			case 45:
				this.readTeams(packet);
				break;
			case -18:
				this.readEnemies(packet);
				break;
			case 20:
				this.onTargetReply(packet, packet.readByte());
				break;
			case 21:
				this.onListReply(packet, packet.readInt());
				break;
			case 7:
				this.closeProgress();
				break;
			case 53:
				this.openNpcMenu(packet);
				break;
			case 60:
				this.openScreen(packet, packet.readByte());
				break;
			case -22:
			case -53:
				this.readRecords(packet);
				break;
			case -10:
				this.readWheel(packet);
				break;
			case 101:
			case 100:
			case 99:
				this.readMarket(packet);
				break;
			case 67:
				this.readTrade(packet);
				break;
			case 63:
				this.readNpcs(packet);
				break;
			case 64:
				this.readPlayers(packet);
				break;
			case 68:
				this.readAbilities(packet, packet.readByte());
				break;
			case 72:
				// The wheel's run: the ring index it ends on, then its result.
				GameScreen2.getInstance().colorSettings.id = packet.readByte();
				if (screen().current instanceof ShopDialog) {
					((ShopDialog) screen().current).startSpin(GameScreen2.getInstance().colorSettings.id);
				}
				// fall through
			case 74:
				// The wheel's result (kind, row of its table, -1 for none), shown once the run ends.
				GameScreen2.getInstance().colorSettings.container = packet.readByte();
				GameScreen2.getInstance().colorSettings.slot = packet.readByte();
				break;
			case -111: {
				// The answer to -111/4: the fuse screen's price of the items placed, or the reward grid's tokens left after a buy.
				InventoryScreen3 fuse = find(InventoryScreen3.class);
				GridScene grid = find(GridScene.class);
				if (packet.readByte() != 4) {
					break;
				}
				if (fuse != null) {
					fuse.price = packet.readInt();
				} else if (grid != null) {
					grid.tokens = packet.readInt();
				}
				break;
			}
			case -52: {
				// The answer to the transform screen's preview request (-52): b n, n × Item.readFrom.
				CraftPanel craft = find(CraftPanel.class);
				Item[] preview = new Item[packet.readByte()];
				for (int i = 0; i < preview.length; ++i) {
					preview[i] = new Item().readFrom(packet);
				}
				if (craft != null) {
					craft.savedItems = preview;
				}
				break;
			}
			case 121:
				// The answer to a shop purchase: an offer, kept for the shop's offer button.
				ShopScreen3.pendingDialog = new ShopScreen(screen(), packet);
				break;
			default:
				Util.logInfo("Unhandled packet " + packet.opcode);
			}
		} catch (Exception e) {
			Util.logError(e);
		} finally {
			packet.close();
		}
	}

	private void onAccountReply(Packet packet, byte kind) throws Exception {
		ScreenManager screen = screen();
		switch (kind) {
		case -127:
		case -76: {
			// The character list, after a login or a character's creation.
			ItemListScreen select = new ItemListScreen();
			select.readSlots(packet);
			Game.getInstance().screenManager = select;
			break;
		}
		case -70:
		case -63:
			if (screen.current instanceof GameMenuScreen) {
				((GameMenuScreen) screen.current).readState(packet);
			} else {
				this.open(new GameMenuScreen(screen, packet));
			}
			break;
		case -87:
		case -88:
		case -89:
			if (screen.current instanceof ItemListScreen2) {
				((ItemListScreen2) screen.current).loadEntries(packet);
			} else {
				this.open(new ItemListScreen2(screen, packet));
			}
			break;
		case -92:
			this.open(new ChallengeListScreen(screen, packet));
			break;
		case -49:
			this.open(new OptionsScreen(screen, packet));
			break;
		case -83:
			this.open(new MessageScreen(screen, packet));
			break;
		case -85:
			this.open(new InventoryPanel2(screen, packet));
			break;
		case -21:
			this.open(new SlotMachineScreen(screen, packet));
			break;
		case 14:
		case -24:
			// A transmute accepted or cancelled: the time (seconds) it runs until, 0 when none runs.
			Client.getInstance().lastSeq = packet.readInt();
			break;
		case -35:
			// The lottery's result: the item drawn.
			if (screen.current instanceof SlotMachineScreen) {
				((SlotMachineScreen) screen.current).showDraw(new Item().readFrom(packet));
			}
			break;
		default:
			Util.logInfo("Unhandled reply -123/" + kind);
		}
	}

	/** The answer to a panel or list asked for by number (op 20), under the same number. */
	private void onTargetReply(Packet packet, byte n) {
		switch (n) {
		case 6:
		case 7:
		case 39:
		case 40: {
			// an item-shop section: 6 and 7 are sections 0 and 1, 39 and 40 sections 2 and 3
			ShopScreen3 shop = find(ShopScreen3.class);
			if (shop != null) {
				shop.readSection(packet, n < 39 ? n - 6 : n - 37);
			}
			break;
		}
		case 72:
			// The map: the player's line, then the window with its tabs and the NPC list.
			GameScreen2.getInstance().level = packet.readByte();
			this.open(new MapPanel(GameScreen2.getInstance()));
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			this.openCatalogue(packet, n, n % 2);
			break;
		case 18:
		case 37:
			this.openCatalogue(packet, n, 0);
			break;
		case 38:
			this.openCatalogue(packet, n, 1);
			break;
		case 19:
			this.openCatalogue(packet, n, 2);
			break;
		case 30:
			this.openCatalogue(packet, n, 3);
			break;
		case 35:
			this.openCatalogue(packet, n, 4);
			break;
		case 86:
			this.open(new ShopDialog(GameScreen2.getInstance()));
			break;
		case 56:
			// The chat channels, the first time; the chat screen opens on them.
			ChatScene.channelNames = new String[][] { readStrings(packet) };
			// fall through
		case 111:
			this.open(new MenuScreen4(GameScreen2.getInstance(), 0, new String[0]));
			break;
		default:
			Util.logInfo("Unhandled reply 20/" + n);
		}
	}

	/** The answer to page requests of list a (op 21), under the same list number. */
	private void onListReply(Packet packet, int a) {
		switch (a) {
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29: {
			// The page asked for is the tab of five counting from 1 (the menu asks by the player's
			// intellect); page 0 opens the first tab, with other labels for kinds 8 and 20.
			int tab = Math.min(packet.readInt() - 1, 4);
			this.openCatalogue(packet, (byte) a, a == 8 || a == 20 ? tab : Math.max(tab, 0));
			break;
		}
		default:
			Util.logInfo("Unhandled reply 21/" + a);
		}
	}

	/**
	 * An item list of a kind ItemPanel asks for: its title and items go to GameScreen2.entries,
	 * where the panel takes them from, and the panel opens again on the tab that shows that kind.
	 */
	private void openCatalogue(Packet packet, byte kind, int tab) {
		ScreenManager screen = screen();
		String title = packet.readString();
		GameScreen2 world = GameScreen2.getInstance();
		world.entries.clear();
		for (int n = packet.readShort(), i = 0; i < n; ++i) {
			world.entries.addElement(new Item().readFrom(packet));
		}
		if (screen.current instanceof ItemPanel) {
			((ItemPanel) screen.current).close();
		}
		this.open(new ItemPanel(screen, kind, title, tab));
		// The panel keeps its items; entries is also the list of the world's objects that it paints.
		world.entries.clear();
	}

	/** The world's NPCs, sent on entering it: each one's type, name, title and place. */
	private void readNpcs(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		world.animators.clear();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			Npc npc = new Npc();
			npc.typeId = packet.readShort();
			npc.name = packet.readString();
			npc.title = packet.readString();
			npc.setPosition(packet.readShort(), packet.readShort());
			world.animators.addElement(npc);
		}
	}

	/** The other players in the world (op 64): b n, n × {i id, the state}, as the character list reads them. */
	private void readPlayers(Packet packet) {
		Vector players = GameScreen2.getInstance().playerList;
		players.clear();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			Unit unit = new Unit(packet.readInt());
			unit.readState(packet);
			players.addElement(unit);
		}
	}

	/** The timed action was stopped (the answer to op 7): its progress bar closes. */
	private void closeProgress() {
		ScreenManager screen = screen();
		for (int i = screen.screenStack.size() - 1; i >= 0; --i) {
			if (screen.screenStack.elementAt(i) instanceof ProgressScreen) {
				screen.screenStack.removeElementAt(i);
			}
		}
		screen.updateCurrentScreen();
	}

	/** An NPC's menu: its title, its rows, and the code that a chosen row goes back with (op 53). */
	private void openNpcMenu(Packet packet) {
		String title = packet.readString();
		this.open(new MenuScreen2(screen(), title, readStrings(packet), packet.readInt()));
	}

	/** A screen the server opens (op 60): its kind, then that screen's data. */
	private void openScreen(Packet packet, byte kind) {
		ScreenManager screen = screen();
		switch (kind) {
		case 90:
			this.open(new ListScreen2(screen));
			break;
		case 91:
			this.open(new ItemListScreen3(screen));
			break;
		case 92:
			this.open(new WheelScreen(screen));
			break;
		case 93:
			this.open(new TradeDialog2(screen, packet.readByte()));
			break;
		case 94:
			// a trade both players agreed to: the other player's name
			this.open(new FormationPanel(screen, packet.readString()));
			break;
		case 1: {
			// a menu of the client's own codes: its title, then each row's label and code
			String title = packet.readString();
			String[] rows = new String[packet.readByte()];
			int[] codes = new int[rows.length];
			for (int i = 0; i < rows.length; ++i) {
				rows[i] = packet.readString();
				codes[i] = packet.readInt();
			}
			this.open(new MenuScreen2(screen, title, rows, codes));
			break;
		}
		case 2: {
			// an NPC's talk: the speaker, its pages, the items a hand-in asks for, and how its last page ends (-1 decline and skip, -2 accept)
			String speaker = packet.readString();
			Vector pages = new Vector();
			for (int n = packet.readByte(), i = 0; i < n; ++i) {
				pages.addElement(new TextBlock((Vector) null, packet.readString(), (byte) 0, speaker));
			}
			readQuest(packet);
			this.open(new SelectionScreen(screen, pages, packet.readByte()));
			break;
		}
		case 3: {
			String title = packet.readString();
			this.open(new SelectionScreen2(screen, readStrings(packet), title));
			break;
		}
		case 4:
			// the player fell: the name of who felled it
			GameScreen2.pendingMessage = packet.readString();
			this.open(new MainMenuScreen(screen));
			break;
		case 5:
			this.open(new ProgressScreen(screen, packet.readInt(), packet.readString(), -1));
			break;
		case 6: {
			MessageDialog3 prompt = new MessageDialog3(screen, packet.readString(), packet.readByte(), packet.readInt());
			prompt.index = packet.readInt();
			this.open(prompt);
			break;
		}
		case 7:
			this.open(new MenuScreen(screen));
			break;
		case 8:
			this.open(new TextInputScreen(screen));
			break;
		case 9:
			this.open(new TransferDialog(screen, packet.readInt()));
			break;
		case 10:
			this.open(new RenameDialog(screen, packet.readString()));
			break;
		case 11:
		case 18: {
			// a notice whose button answers -122 with the action byte; kind 18 counts down first
			CountdownDialog notice = new CountdownDialog(readStrings(packet), screen, 0, 10002);
			notice.packetType = packet.readByte();
			if (kind == 18) {
				notice.startCountdown();
			}
			this.open(notice);
			break;
		}
		case 17: {
			// a notice with one of the message dialog's buttons: its text, the button's code and the action byte
			MessageDialog notice = screen.showTextDialog(packet.readString());
			notice.widgets.clear();
			notice.addButton(NameTranslations.okLabel, packet.readShort());
			notice.action = packet.readByte();
			break;
		}
		case 12:
			screen.showPromptDialog(null);
			break;
		case 13:
			screen.showInputDialog(packet.readString(), null, packet.readByte());
			break;
		case 14:
			// the hand-in: the quest's step, at its item count once every item is asked for, and the items
			GameScreen2.getInstance().currentLevel = packet.readByte();
			readQuest(packet);
			this.open(new StorageScreen(screen));
			break;
		case 15:
			// a skill's preview over the world: the skill by its index in Game.sprites
			UiPainter.placeButton(Game.getInstance().sprites[packet.readShort()].copy(), GameScreen2.getInstance(), 0, 0, 0, 0, Unit.current());
			break;
		case 16:
			// the reward grid: its rewards, tokens, time, state and stage
			this.open(new GridScene(screen, packet));
			break;
		// 40-79: the item-work screens (40 + the index of a work screen's title where it has one)
		case 40:
			this.open(new PlayScreen2(screen));
			break;
		case 41:
			this.open(new BrewingPanel(screen));
			break;
		case 42:
			this.open(new InventoryScreen5(screen));
			break;
		case 43: {
			// the craft screen for the recipe that the server names
			CraftScreen craft = new CraftScreen(screen);
			craft.recipe = packet.readByte();
			this.open(craft);
			break;
		}
		case 44:
			this.open(new ItemCombineScreen(screen));
			break;
		case 45:
			this.open(new InventoryScreen4(screen));
			break;
		case 46:
			this.open(new InventoryScreen3(screen));
			break;
		case 47:
			this.open(new CraftPanel(screen));
			break;
		case 48:
			this.open(new InventoryScreen(screen));
			break;
		case 49:
			this.open(new CombineScreen(screen));
			break;
		case 50:
			this.open(new ForgeScreen(screen));
			break;
		case 51:
			this.open(new UnitMenuScreen(screen));
			break;
		case 52:
			this.open(new MergeDialog(screen));
			break;
		case 53:
			this.open(new TradeWindow2(screen));
			break;
		case 54:
			// the item to transmute
			this.open(new TradeWindow(screen, new Item().readFrom(packet)));
			break;
		case 55:
			this.open(new ItemScreen(screen));
			break;
		case 56:
			this.open(new ItemShopPanel(screen));
			break;
		case 57:
			this.open(new RentalPanel(screen));
			break;
		case 58:
			this.open(new InventoryScreen2(screen));
			break;
		case 59:
			this.open(new ItemBagScreen(screen));
			break;
		case 78:
			// the offer screen keeps the menu's tier gate (MenuScreen2.openShop)
			if (MenuScreen2.hasEnough(1)) {
				this.open(new ShopScreen2(screen, new String[] {NameTranslations.shopTitle}, (byte) 78));
			}
			break;
		case 79:
			this.open(new ShopScreen2(screen, new String[] {NameTranslations.specialShopTitle}, (byte) 106));
			break;
		case 120: {
			// the line picker: each line's state (0 open, 1 busy, 2 full)
			InventoryPanel4 picker = new InventoryPanel4(screen);
			for (int i = 0; i < picker.slots.length; ++i) {
				picker.slots[i].value = packet.readByte();
			}
			this.open(picker);
			break;
		}
		case (byte) 130:
			// the focus screen: the player's storage and bag
			this.open(new StorageFocusScreen(screen));
			break;
		case (byte) 131:
			// the exchange: the items put up, then the bag
			this.open(new ExchangeScreen(screen, new String[] {NameTranslations.tradeTitle}));
			break;
		default:
			Util.logInfo("Unhandled screen " + kind);
		}
	}

	/** The items a quest asks for (b n, n × {s item, b count}): the current dialog's entries. */
	private static void readQuest(Packet packet) {
		GameScreen2.getInstance().dialog = new DialogData();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			ItemDef asked = new ItemDef();
			asked.type = 1;
			asked.value = packet.readShort();
			asked.rarity = packet.readByte();
			GameScreen2.getInstance().dialog.entries.addElement(asked);
		}
	}

	/** The chosen character: the player's id and state, its tutorial stage, the line entered, the map it is on, then the monsters around it. */
	private void enterWorld(Packet packet) {
		Unit player = Unit.current();
		player.playerId = packet.readInt();
		player.readState(packet);
		GameScreen2 world = GameScreen2.getInstance();
		world.itemCount = packet.readByte();
		world.level = packet.readByte();
		world.levelId = packet.readShort();
		world.worldWidth = world.getMapInfo().width;
		world.mapHeight = world.getMapInfo().height;
		world.entityList.clear();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			Monster3 monster = new Monster3(packet.readShort());
			monster.readState(packet);
			world.entityList.addElement(monster);
		}
		// Entered again (revived, another character, another line): the world's screens close, and
		// positions are sent again, counted from the place entered.
		world.closeAllLayers();
		GameScreen2.debugMode = false;
		PositionSync.lastX = player.x;
		PositionSync.lastY = player.y;
		Game.getInstance().screenManager = world;
	}

	/**
	 * The character's abilities (kind 0: b n, n × s its skill in the data), which fill the hotbar in
	 * their order, or its timed effects (kind 1: b n, n × s type, i count, l start, i duration).
	 */
	private void readAbilities(Packet packet, byte kind) {
		GameScreen2 world = GameScreen2.getInstance();
		Unit player = Unit.current();
		if (kind == 0) {
			world.bars = new Ability[packet.readByte()];
			world.actions.clear();
			world.skillSlots = new short[6];
			for (int i = 0; i < world.bars.length; ++i) {
				world.actions.addElement(world.bars[i] = Game.getInstance().sprites[packet.readShort()].copy());
				if (i < world.skillSlots.length) {
					world.skillSlots[i] = world.bars[i].typeIndex;
				}
			}
			world.refreshSkillSlots();
			return;
		}
		player.effects.clear();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			player.effects.addElement(new WorldObject(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), player));
		}
	}

	/** A text from the server; a nonzero action byte gives it a button that answers -122/action. */
	private void showServerMessage(Packet packet) {
		String text = packet.readString();
		byte action = packet.readByte();
		ScreenManager screen = screen();
		screen.closeCurrentIfPopup();
		MessageDialog dialog = screen.showTextDialog(text);
		if (action != 0) {
			dialog.action = action;
			dialog.widgets.clear();
			dialog.addButton(NameTranslations.okLabel, 10002);
		}
	}

	private void readMail(Packet packet) {
		GameScreen2.getInstance().crewList.clear();
		for (int n = packet.readShort(), i = 0; i < n; ++i) {
			PlayerRecord record = new PlayerRecord();
			record.readFrom(packet);
			GameScreen2.getInstance().crewList.addElement(record);
		}
		if (screen().current instanceof MailboxScreen) {
			((MailboxScreen) screen().current).createWidgets();
		}
	}

	/** A chat line: the chat mode, the speaker's name and the text; not shown where the settings turned its channel off. */
	private void showChat(Packet packet) {
		byte channel = packet.readByte();
		String name = packet.readString();
		String text = packet.readString();
		if (ChatScene.addEntry(channel, name + ": " + text)) {
			MessageBox2.getInstance().addMessage(name + ": " + text, TextRenderer.titleFont, -1);
		}
	}

	/** The friend list, as the answer to adding, accepting or removing a friend: the party screen's rows, the friends tab's and the friends screen's. */
	private void readFriends(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		readRoster(packet, world.friendList, world.friendEntries);
		BattleScreen party = find(BattleScreen.class);
		if (party != null) {
			party.refreshSlots();
		}
		// the friends screen rebuilds its lists as its filter toggles have it do
		FriendListScreen friends = find(FriendListScreen.class);
		if (friends != null) {
			friends.handleEvent(100, null, friends);
		}
	}

	/** The enemy list, as the answer to removing an enemy. */
	private void readEnemies(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		readRoster(packet, world.enemyList, null);
		world.enemyEntries.clear();
		world.enemyEntries.addAll(world.enemyList);
		BattleScreen party = find(BattleScreen.class);
		if (party != null) {
			party.updateSlotData();
		}
	}

	/** s n; n × {str name, bool online, i level, b status (2: a pending friend request)} into RosterEntry rows and, if keys is given, SortKey rows (pinned = online, priority = status). */
	private static void readRoster(Packet packet, java.util.Vector entries, java.util.Vector keys) {
		entries.clear();
		if (keys != null) {
			keys.clear();
		}
		for (int n = packet.readShort(), i = 0; i < n; ++i) {
			RosterEntry entry = new RosterEntry();
			entry.name = packet.readString();
			entry.online = packet.readBoolean();
			entry.level = packet.readInt();
			entry.status = packet.readByte();
			entries.addElement(entry);
			if (keys != null) {
				SortKey key = new SortKey();
				key.label = entry.name;
				key.pinned = entry.online;
				key.priority = entry.status;
				keys.addElement(key);
			}
		}
	}

	/** A records list (the answer to -22 or -53): its rows in ChallengeListScreen's order, the time (in seconds) shown as the start. */
	private void readRecords(Packet packet) {
		TimeRecord[] rows = new TimeRecord[packet.readShort()];
		for (int i = 0; i < rows.length; ++i) {
			rows[i] = new TimeRecord();
			rows[i].id = i + 1;
			rows[i].title = packet.reader.readText();
			rows[i].level = packet.readInt();
			rows[i].date = packet.readInt() + "%";
			rows[i].timeMillis = rows[i].startMillis = packet.readInt() * 1000L;
			rows[i].score = packet.readInt();
			rows[i].playerName = packet.readString();
		}
		ListScreen2 list = find(ListScreen2.class);
		ItemListScreen3 modes = find(ItemListScreen3.class);
		if (packet.opcode == -22 && list != null) {
			list.items = rows;
			list.rebuildList();
		} else if (packet.opcode == -53 && modes != null) {
			modes.allItems = rows;
			modes.refreshVisibleItems();
		}
	}

	/**
	 * The fortune wheel's state (the answer to -10): the drawn sector, where the turning wheel stops
	 * (-1 when nothing was drawn), the spins so far, then its next state.
	 */
	private void readWheel(Packet packet) {
		WheelScreen wheel = find(WheelScreen.class);
		if (wheel != null) {
			wheel.selected = packet.readByte();
			wheel.rank = packet.readInt();
			wheel.nextTab = packet.readByte();
			wheel.nextCount = packet.readByte();
			wheel.nextMode = packet.readByte();
		}
	}

	/**
	 * Market listings: a page of them (op 101) or the player's own (op 100, and op 99 after a post, whose
	 * held item is listed now), each an item, its seller, price, id and end.
	 */
	private void readMarket(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		int page = packet.opcode == 101 ? packet.readInt() : 0;
		ItemRecord[] records = new ItemRecord[packet.readShort()];
		for (int i = 0; i < records.length; ++i) {
			records[i] = new ItemRecord();
			records[i].entry = new Item().readFrom(packet);
			records[i].name = packet.readString();
			records[i].count = packet.readInt();
			records[i].timestamp = packet.readLong();
			records[i].level = packet.readInt();
		}
		ShopScreen3 shop = find(ShopScreen3.class);
		if (packet.opcode == 101) {
			world.bagItems = records;
		} else {
			world.shelfItems = records;
		}
		if (shop != null && packet.opcode == 101) {
			shop.quantity = page;
			shop.buildBagPanel();
		} else if (shop != null) {
			if (packet.opcode == 99) {
				shop.heldItem = null;
			}
			shop.buildShelfPanel();
		}
	}

	/**
	 * The other side of a trade (op 67): its stage (1 submitted, 2 confirmed; 3 the trade is done, -1 it
	 * was called off), its gold and its items.
	 */
	private void readTrade(Packet packet) {
		FormationPanel trade = find(FormationPanel.class);
		if (trade == null) {
			return;
		}
		int stage = packet.readByte();
		if (stage == 3) {
			// what was offered is the other player's now
			java.util.Arrays.fill(trade.firstSlots, null);
		}
		if (stage < 0 || stage == 3) {
			trade.closeNow();
			return;
		}
		if (trade.secondStars == 0 && stage == 1 && trade.firstStars == 1) {
			trade.deadline = Util.currentTime() + 5999;
		}
		trade.secondStars = stage;
		trade.secondPendingGold = packet.readShort();
		java.util.Arrays.fill(trade.secondSlots, null);
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			trade.secondSlots[i] = new Item().readFrom(packet);
		}
	}

	/** b n, n × str. */
	private static String[] readStrings(Packet packet) {
		String[] texts = new String[packet.readByte()];
		for (int i = 0; i < texts.length; ++i) {
			texts[i] = packet.readString();
		}
		return texts;
	}

	/** The topmost screen of that type on the screen stack, or null. */
	private static <T> T find(Class<T> type) {
		java.util.Vector stack = screen().screenStack;
		for (int i = stack.size() - 1; i >= 0; --i) {
			if (type.isInstance(stack.elementAt(i))) {
				return type.cast(stack.elementAt(i));
			}
		}
		return null;
	}

	/** The player's items (op 65): s n, n × Item.readFrom, each put into its container at its slot. */
	private void readItems(Packet packet) {
		Unit player = Unit.current();
		for (int c = 0; player.findItemArray(c) != null; ++c) {
			java.util.Arrays.fill(player.findItemArray(c), null);
		}
		for (int n = packet.readShort(), i = 0; i < n; ++i) {
			Item item = new Item().readFrom(packet);
			player.findItemArray(item.container)[item.slot] = item;
		}
	}

	/** The player's currencies (op 66): i ap, i gold, i goldLeft. */
	private void readPurse(Packet packet) {
		Unit player = Unit.current();
		player.ap = packet.readInt();
		player.gold = packet.readInt();
		player.goldLeft = packet.readInt();
	}

	/**
	 * The party (op 43): bool locked, b n, n × a member, then b m, m × a nearby player (str name,
	 * b class, i level); a member is str name, b class, i level, bool online.
	 */
	private void readParty(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		readTeam(packet, world.inventory);
		world.nearbyPlayers.clear();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			Unit unit = new Unit();
			unit.name = packet.readString();
			unit.tileIndex = packet.readByte();
			unit.level = packet.readInt();
			world.nearbyPlayers.addElement(unit);
		}
		BattleScreen party = find(BattleScreen.class);
		if (party != null) {
			party.buildPanels();
		}
	}

	/** The teams (op 45): b n, n × a team as the party is read. */
	private void readTeams(Packet packet) {
		BattleScreen screen = find(BattleScreen.class);
		if (screen != null) {
			screen.teamEntries.clear();
			for (int n = packet.readByte(), i = 0; i < n; ++i) {
				PlayerList team = new PlayerList();
				readTeam(packet, team);
				screen.teamEntries.addElement(team);
			}
			screen.buildPanels();
		}
	}

	private static void readTeam(Packet packet, PlayerList team) {
		team.locked = packet.readBoolean();
		team.entries.clear();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			RosterEntry entry = new RosterEntry();
			entry.name = packet.readString();
			entry.slot = packet.readByte();
			entry.level = packet.readInt();
			entry.online = packet.readBoolean();
			team.entries.addElement(entry);
		}
		team.size = team.entries.size();
	}

	private void open(Scene scene) {
		ScreenManager screen = screen();
		screen.closeCurrentIfPopup();
		screen.pushScreen(scene);
	}

	private static ScreenManager screen() {
		return Game.getInstance().screenManager;
	}

	/** Nothing to show: the request that opened the connection brings its own reply. */
	@Override
	public void onConnect() {
	}

	/**
	 * A disconnect the client asked for (a server switch, a reconnect, a logout) passes quietly, one
	 * a server's dialog asked for opens the first screen; a drop shows the relogin-or-quit dialog.
	 */
	@Override
	public void onDisconnect() {
		Game game = Game.getInstance();
		if (game.switchingServer || game.reconnecting) {
			game.switchingServer = false;
			game.reconnecting = false;
			return;
		}
		if (game.reconnectPending || game.disconnectRequested) {
			game.reconnectPending = false;
			game.disconnectRequested = false;
			game.screenManager = LoginScreen2.openScreen();
			return;
		}
		if (Connection.getInstance().dropped) {
			MessageDialog2 dialog = new MessageDialog2();
			dialog.show(NameTranslations.noConnectionMessage, screen());
			screen().pushScreen(dialog);
		}
	}

	/** The connection could not be opened. */
	@Override
	public void onError() {
		ScreenManager screen = screen();
		screen.closeCurrentIfPopup();
		screen.showTextDialog(NameTranslations.noConnectionMessage);
	}
}
