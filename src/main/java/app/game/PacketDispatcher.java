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
			case 53:
				this.openNpcMenu(packet);
				break;
			case 60:
				this.openScreen(packet, packet.readByte());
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
		if (screen().current instanceof MailboxScreen) {
			((MailboxScreen) screen().current).createWidgets();
		}
	}

	/** A chat line: the channel, the speaker's name and the text. */
	private void showChat(Packet packet) {
		packet.readByte();
		String name = packet.readString();
		String text = packet.readString();
		MessageBox2.getInstance().addMessage(name + ": " + text, TextRenderer.titleFont, -1);
	}

	/** The friend list, as the answer to adding, accepting or removing a friend: the party screen's rows and the friends tab's. */
	private void readFriends(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		readRoster(packet, world.friendList, world.friendEntries);
		if (battleScreen() != null) {
			battleScreen().refreshSlots();
		}
	}

	/** The enemy list, as the answer to removing an enemy. */
	private void readEnemies(Packet packet) {
		GameScreen2 world = GameScreen2.getInstance();
		readRoster(packet, world.enemyList, null);
		world.enemyEntries.clear();
		world.enemyEntries.addAll(world.enemyList);
		if (battleScreen() != null) {
			battleScreen().updateSlotData();
		}
	}

	/** s n; n × {str name, bool online, i level} into RosterEntry rows and, if keys is given, SortKey rows (pinned = online). */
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
			entries.addElement(entry);
			if (keys != null) {
				SortKey key = new SortKey();
				key.label = entry.name;
				key.pinned = entry.online;
				keys.addElement(key);
			}
		}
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
		if (battleScreen() != null) {
			battleScreen().buildPanels();
		}
	}

	/** The teams (op 45): b n, n × a team as the party is read. */
	private void readTeams(Packet packet) {
		BattleScreen screen = battleScreen();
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

	/** The party screen, if it is open under whatever dialog is on top of it. */
	private static BattleScreen battleScreen() {
		for (Object scene : screen().screenStack) {
			if (scene instanceof BattleScreen) {
				return (BattleScreen) scene;
			}
		}
		return null;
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
