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
			case 72:
				// The wheel's result: the ring index the run ends on.
				if (screen().current instanceof ShopDialog) {
					((ShopDialog) screen().current).startSpin(packet.readByte());
				}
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
		case -35:
			// The lottery's result: the item drawn.
			if (screen.current instanceof SlotMachineScreen) {
				((SlotMachineScreen) screen.current).drawnItem = new Item().readFrom(packet);
			}
			break;
		default:
			Util.logInfo("Unhandled reply -123/" + kind);
		}
	}

	/** The answer to a panel or list asked for by number (op 20), under the same number. */
	private void onTargetReply(Packet packet, byte n) {
		switch (n) {
		case 72:
			// The map: the player's line, then the window with its tabs and the NPC list.
			GameScreen2.getInstance().level = packet.readByte();
			this.open(new MapPanel(GameScreen2.getInstance()));
			break;
		case 86:
			this.open(new ShopDialog(GameScreen2.getInstance()));
			break;
		case 56:
			// The chat channels, the first time; the chat screen opens on them.
			String[] channels = new String[packet.readByte()];
			for (int i = 0; i < channels.length; ++i) {
				channels[i] = packet.readString();
			}
			ChatScene.channelNames = new String[][] { channels };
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
	}

	/** A chat line: the channel, the speaker's name and the text. */
	private void showChat(Packet packet) {
		byte channel = packet.readByte();
		String name = packet.readString();
		String text = packet.readString();
		MessageBox2.getInstance().addMessage(name + ": " + text, TextRenderer.titleFont, -1);
		ChatScene.addEntry(channel, name + ": " + text);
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
