package app.game;

import app.text.NameTranslations;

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
			case 20:
				this.onTargetReply(packet, packet.readByte());
				break;
			case 21:
				this.onListReply(packet, packet.readInt());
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
				this.readMarket(packet);
				break;
			case 67:
				this.readTrade(packet);
				break;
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
		default:
			Util.logInfo("Unhandled reply 20/" + n);
		}
	}

	/** The answer to page requests of list a (op 21), under the same list number. */
	private void onListReply(Packet packet, int a) {
		switch (a) {
		default:
			Util.logInfo("Unhandled reply 21/" + a);
		}
	}

	/** An NPC's menu: its title, its rows, and the code that a chosen row goes back with (op 53). */
	private void openNpcMenu(Packet packet) {
		String title = packet.readString();
		String[] rows = new String[packet.readByte()];
		for (int i = 0; i < rows.length; ++i) {
			rows[i] = packet.readString();
		}
		this.open(new MenuScreen2(screen(), title, rows, packet.readInt()));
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
		default:
			Util.logInfo("Unhandled screen " + kind);
		}
	}

	/** The chosen character: the player's id and state, then the monsters around it. */
	private void enterWorld(Packet packet) {
		Unit player = Unit.current();
		player.playerId = packet.readInt();
		player.readState(packet);
		GameScreen2 world = GameScreen2.getInstance();
		world.entityList.clear();
		for (int n = packet.readByte(), i = 0; i < n; ++i) {
			Monster3 monster = new Monster3(packet.readShort());
			monster.readState(packet);
			world.entityList.addElement(monster);
		}
		Game.getInstance().screenManager = world;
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
	}

	/** A chat line: the channel, the speaker's name and the text. */
	private void showChat(Packet packet) {
		packet.readByte();
		String name = packet.readString();
		String text = packet.readString();
		MessageBox2.getInstance().addMessage(name + ": " + text, TextRenderer.titleFont, -1);
	}

	/** The friend list, as the answer to adding, accepting or removing a friend. */
	private void readFriends(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		world.friendList.clear();
		for (int n = packet.readShort(), i = 0; i < n; ++i) {
			RosterEntry entry = new RosterEntry();
			entry.name = packet.readString();
			entry.online = packet.readBoolean();
			entry.level = packet.readInt();
			world.friendList.addElement(entry);
		}
	}

	/** A records list (the answer to -22 or -53): its rows in ChallengeListScreen's order, the time shown as the start. */
	private void readRecords(Packet packet) {
		TimeRecord[] rows = new TimeRecord[packet.readShort()];
		for (int i = 0; i < rows.length; ++i) {
			rows[i] = new TimeRecord();
			rows[i].id = i + 1;
			rows[i].title = packet.reader.readText();
			rows[i].level = packet.readInt();
			rows[i].date = packet.readInt() + "%";
			rows[i].timeMillis = rows[i].startMillis = packet.readInt();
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

	/** The fortune wheel's draw (the answer to -10): the wheel turns and stops in the drawn sector; then its next state. */
	private void readWheel(Packet packet) {
		WheelScreen wheel = find(WheelScreen.class);
		if (wheel != null) {
			wheel.handleEvent(new ClickRegion(1001, 0, 0, 0, 0, null, wheel), 0, 0);
			wheel.selected = packet.readByte();
			wheel.rank = packet.readInt();
			wheel.nextTab = packet.readByte();
			wheel.nextCount = packet.readByte();
			wheel.nextMode = packet.readByte();
		}
	}

	/** Market listings: a page of them (op 101) or the player's own (op 100), each an item, its seller, price, id and end. */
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
