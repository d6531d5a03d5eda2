/*
 * Stand-in for the game's server, which is not part of this project and is not rebuilt here.
 * A small loopback TCP server that lets the client run: it speaks the client's framing
 * (Packet.toBytes) and answers each request from what it has received: the identity and
 * client-info handshake, login by name and password, the character list, character creation,
 * entering the world, and the requests of the in-game screens that read a reply. State lives in
 * memory only.
 *
 * Run: java stubs/server/StandInServer.java <port> [<status port>, the port the server list probes; <port> + 1 if not given]
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class StandInServer {

	/** A client string as sent: table indexes, or 0 and writeUTF; sent back as is. */
	record Text(byte[] wire) {
		static Text read(DataInputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n = in.readUnsignedByte();
			out.write(n);
			if (n == 0) {
				int len = in.readUnsignedShort();
				out.write(len >> 8);
				out.write(len);
				out.write(in.readNBytes(len));
			} else {
				out.write(in.readNBytes(n));
			}
			return new Text(out.toByteArray());
		}

		static Text of(String s) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeByte(0);
				out.writeUTF(s);
				return new Text(bytes.toByteArray());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		void write(DataOutputStream out) throws IOException {
			out.write(this.wire);
		}

		boolean same(Text other) {
			return other != null && Arrays.equals(this.wire, other.wire);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Text && same((Text) o);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(this.wire);
		}
	}

	static final class Hero {
		final int id;
		final Text name;
		final byte team;
		short x = 100;
		short y = 100;
		byte line;
		// the map the hero is on (the data's mapInfos)
		short map;
		// the tutorial's stage: past the tutorial
		byte stage = 20;
		boolean questTaken;
		int level = 1;
		int hp = 100;
		final List<Text> friends = new ArrayList<>();
		/** Pending friend requests. */
		final List<Text> asking = new ArrayList<>();
		final List<Text> enemies = new ArrayList<>();
		/** Timed effects, as a used potion gives them. */
		final List<Effect> effects = new ArrayList<>();
		/** The gift and named codes taken. */
		final List<Text> codes = new ArrayList<>();
		// the currencies (op 66) and the starting bag (op 65)
		int ap = 200000;
		// the gold the work screens charge
		int mp = 50000000;
		int gold = 500;
		int goldLeft = 200;
		// the focus screen's piece (op 11 raises it, op 12 resets it)
		final Thing focus;
		final List<Thing> items = new ArrayList<>(List.of(new Thing(20, 1, 2, 1), new Thing(21, 1, 4, 1), new Thing(40, 0, 1, 5),
				new Thing(41, 0, 2, 12), new Thing(160, 0, 3, 50), new Thing(567, 0, 4, 5), new Thing(683, 0, 5, 4),
				new Thing(310, 0, 6, 16), new Thing(829, 0, 7, 200), new Thing(22, 0, 8, 2), new Thing(22, 0, 9, 3),
				new Thing(22, 0, 10, 4), new Thing(171, 0, 11, 1), new Thing(355, 0, 12, 1), new Thing(176, 0, 24, 100), new Thing(102, 0, 25, 1)));

		Hero(int id, Text name, byte team) {
			this.id = id;
			this.name = name;
			this.team = team;
			items.add(new Thing(20, 13, 3, -1L, id, "349,2,4;200,5,5"));
			items.add(new Thing(23, 14, 14, -1L, id, "370,1,-1"));
			items.add(new Thing(23, 15, 14, -1L, id, "370,2,-1"));
			items.add(new Thing(20, 16, 3, -1L, id, "349,3,3"));
			items.add(new Thing(24, 17, 0, System.currentTimeMillis() + 7 * 86400000L, id, ""));
			items.add(new Thing(36, 18, 0, -1L, -1L, "100,1,1"));
			// the work pieces, and an item for each action of the item popup
			items.add(new Thing(30, 19, 0, -1L, id, ""));
			items.add(new Thing(99, 0, 20, 1));
			Thing shards = new Thing(910, 0, 21, 150);
			shards.locked = true;
			items.add(shards);
			items.add(new Thing(923, 22, 0, -1L, id, ""));
			Thing bound = new Thing(160, 0, 23, 20);
			bound.bound = true;
			items.add(bound);
			// the focus screen's items: its piece and a stack in storage (container 2), a stack in the bag (3)
			this.focus = new Thing(189, 0, 3, -1L, id, "");
			this.focus.container = 2;
			items.add(this.focus);
			for (int c = 2; c <= 3; ++c) {
				Thing stack = new Thing(40, c, 1, 5);
				stack.owner = id;
				items.add(stack);
			}
		}

		Thing item(int container, int slot) {
			for (Thing t : items) {
				if (t.container == container && t.slot == slot) {
					return t;
				}
			}
			return null;
		}

		int freeSlot() {
			return freeSlot(0, 48);
		}

		/** The first empty slot of a container of that many slots, or -1. */
		int freeSlot(int container, int size) {
			for (int slot = 0; slot < size; ++slot) {
				if (item(container, slot) == null) {
					return slot;
				}
			}
			return -1;
		}
	}

	/** An item a hero holds, in Item.readFrom's order. */
	static final class Thing {
		final int id;
		int container;
		int slot;
		int quantity;
		int upgrade;
		long expiry = -1L;
		long owner = -1L;
		String properties = "";
		boolean locked;
		boolean bound;
		Text inscription = Text.of("");

		Thing(int id, int container, int slot, int quantity) {
			this.id = id;
			this.container = container;
			this.slot = slot;
			this.quantity = quantity;
		}

		Thing(int id, int slot, int upgrade, long expiry, long owner, String properties) {
			this(id, 0, slot, 1);
			this.upgrade = upgrade;
			this.expiry = expiry;
			this.owner = owner;
			this.properties = properties;
		}
	}

	static final class Party {
		final List<Hero> members = new ArrayList<>();
		boolean locked;
	}

	static final class Mail {
		Text sender;
		Text title;
		Text body;
		int gold;
		boolean read;
		int itemId = -1;
		int itemQuantity;
	}

	static final class Account {
		Text password = Text.of("");
		final List<Hero> heroes = new ArrayList<>();
		final List<Mail> mails = new ArrayList<>();
		// rewards centre
		final boolean[] slotFlags = new boolean[4];
		final byte[] rewardStates = { 1, 1, 0 };
		// owner/member dialog
		boolean owner;
		boolean defaultState = true;
		int coins = 1000;
		// the two-choice answer; the fortune wheel
		byte exchange;
		int spins;
		int wheelTier;
		// the lottery's draws
		int draws;
		// the lucky wheel's result: kind, row (-1 none)
		byte luckyKind;
		byte luckyRow = -1;
		// the reward grid: tokens, time (-1 unset)
		int tokens = 300;
		byte hour = -1;
		byte minute = -1;
	}

	static final class Wager {
		final Text name;
		int amount;

		Wager(Text name) {
			this.name = name;
		}
	}

	/** A market listing; its stamp (the post time) is its id. */
	record Listing(Hero seller, Thing item, int price, long stamp, long end) {
	}

	/** An item-shop ware; stock -1 is unlimited. */
	static final class Ware {
		final int section;
		final int itemId;
		final int price;
		final int[] contents;
		int stock;

		Ware(int section, int itemId, int price, int stock, int... contents) {
			this.section = section;
			this.itemId = itemId;
			this.price = price;
			this.stock = stock;
			this.contents = contents;
		}
	}

	private final Map<Text, Account> accounts = new HashMap<>();
	/** Chat channels, by op 86's mode. */
	static final String[] CHANNELS = { "World", "Party" };
	private final List<Listing> market = new ArrayList<>();
	private final List<Ware> wares = new ArrayList<>(List.of(new Ware(0, 40, 50, -1), new Ware(0, 41, 20, -1), new Ware(1, 20, 300, -1),
			new Ware(2, 160, 120, -1, 40, 41, 310), new Ware(3, 310, 40, 5), new Ware(3, 683, 60, 2)));
	/** The item types' buy prices (cost) in the game's data, which the client reads too. */
	static final Map<Integer, Integer> COSTS = new HashMap<>();
	static {
		Pattern cost = Pattern.compile("^itemTypes (\\d+) .* cost=(\\d+)");
		try {
			for (String line : Files.readAllLines(Path.of("src/main/resources/arr_data_game"))) {
				Matcher m = cost.matcher(line);
				if (m.find()) {
					COSTS.put(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
				}
			}
		} catch (IOException e) {
			System.out.println("No item prices: " + e.getMessage());
		}
	}

	/** An item's sell price, a quarter of its cost as the client shows it. */
	static int price(int id) {
		return COSTS.getOrDefault(id, 0) / 4;
	}

	/** The lottery's and rewards centre's item types. */
	static final int[] PRIZES = { 670, 671, 672, 673, 674, 675, 676, 677, 678, 679, 680, 681, 682, 177, 20, 21, 40, 41, 160, 310 };
	/** The reward grid: prize 14 + i, i + 1 units at 10 × (i + 1) tokens. */
	static final int GRID_REWARDS = 6;
	private final List<Wager> wagers = new ArrayList<>();
	/** The draws: the wheel's sector, a fight between equal levels. */
	static final Random RANDOM = new Random();
	/** The wager panel's units, by the index it sends. */
	static final int[] WAGER_UNITS = { 10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };
	private final List<Text> challenges = new ArrayList<>();
	private final List<Fight> fights = new ArrayList<>();

	/** An arena fight; the challenger wins over a lower level, and a fight of equal levels goes either way. */
	record Fight(Hero challenger, Hero opponent, int time, boolean team, boolean won) {
	}
	private final List<Session> sessions = new ArrayList<>();
	private final List<Party> parties = new ArrayList<>();
	private boolean wagersDescending;

	static final class Npc {
		final int id;
		final String name;
		final short x;
		final short y;
		final List<Row> rows = new ArrayList<>();

		Npc(int id, String name, int x, int y) {
			this.id = id;
			this.name = name;
			this.x = (short) x;
			this.y = (short) y;
		}
	}

	/** A timed effect of an effectInfos type, from start (ms) for duration ms. */
	record Effect(int type, int count, long start, int duration) {
	}

	/** Each class's abilities (the data's sprites), by class: the three it shows before it is chosen, then three more. */
	static final short[][] SKILLS = { { 699, 713, 743, 744, 745, 746 }, { 755, 771, 777, 778, 779, 780 }, { 811, 823, 844, 845, 846, 847 },
			{ 867, 879, 911, 912, 913, 914 } };

	/** A monster of a monsterData type. */
	record Monster(int type, int x, int y, int level, int hp, int maxHp, int kind) {
	}

	/** The world's monsters; kind 3 shows title and name. */
	private final List<Monster> monsters = List.of(new Monster(2, 60, 140, 1, 30, 30, 3), new Monster(3, 240, 230, 2, 45, 60, 3),
			new Monster(4, 320, 160, 3, 80, 80, 3));

	record Row(String label, Action action, List<Row> children) {
		Row(String label, Action action) {
			this(label, action, List.of());
		}

		/** A row with a submenu: the client reads "label,child,child". */
		static Row group(String label, Row... children) {
			StringBuilder text = new StringBuilder(label);
			for (Row child : children) {
				text.append(',').append(child.label());
			}
			return new Row(text.toString(), null, List.of(children));
		}
	}

	interface Action {
		void run(Session s) throws IOException;
	}

	private final List<Npc> npcs = List.of(guide(new Npc(1, "Guide", 250, 100)), smith(new Npc(2, "Smith", 150, 200)),
			clerk(new Npc(3, "Clerk", 50, 280)));

	Npc guide(Npc npc) {
		npc.rows.add(Row.group("Services", services("Codes 0-8", 0, 9), services("Codes 9-16", 9, 17),
				services("Codes 200-303", 200, 206, 301, 304), services("Codes 401-603", 401, 403, 501, 505, 601, 604),
				services("Codes 900-905", 900, 906)));
		npc.rows.add(Row.group("Quest",
				new Row("Talk", s -> s.openScreen(2, out -> {
					Text.of(npc.name).write(out);
					out.writeByte(2);
					Text.of("Welcome. The smith wants two things from the bag.").write(out);
					Text.of("Will you bring them?").write(out);
					quest(out);
					// a quest not yet taken ends on accept; a taken one on decline and skip
					out.writeByte(s.hero.questTaken ? -1 : -2);
				})),
				new Row("Hand in", s -> s.openScreen(14, out -> {
					// the step: every item is asked for once the quest is taken, none before
					out.writeByte(s.hero.questTaken ? QUEST.length / 2 : 0);
					quest(out);
				}))));
		npc.rows.add(Row.group("Events",
				new Row("Pick a way", s -> s.openScreen(3, out -> {
					Text.of("Which way?").write(out);
					out.writeByte(3);
					Text.of("North").write(out);
					Text.of("East").write(out);
					Text.of("South").write(out);
				})),
				new Row("Skill", s -> s.openScreen(15, out -> out.writeShort(699))),
				new Row("Fall", s -> s.openScreen(4, out -> Text.of(npc.name).write(out))),
				new Row("Dig", s -> s.openScreen(5, out -> {
					out.writeInt(10000);
					Text.of("Digging").write(out);
				})),
				new Row("Event", s -> s.openScreen(11, out -> {
					out.writeByte(2);
					Text.of("The event starts soon.").write(out);
					Text.of("Join it now?").write(out);
					out.writeByte(-60);
				})),
				new Row("Countdown", s -> s.openScreen(18, out -> {
					out.writeByte(1);
					Text.of("The event starts in a moment.").write(out);
					out.writeByte(-60);
				}))));
		npc.rows.add(Row.group("Notices", notice(10004, "OK sends a code."), notice(10005, "OK declines a code."),
				notice(10006, "OK answers the server."), notice(10007, "OK signs in again."), notice(10008, "OK reconnects."),
				notice(10009, "OK loads the images."), notice(10010, "OK resets the idle time."),
				notice(10011, "OK opens the attack orders.")));
		npc.rows.add(new Row("Prizes", s -> s.answer((byte) -85, out -> {
			out.writeShort(s.countPrizes());
			for (int i = 0; i < s.countPrizes(); ++i) {
				writeItem(out, s.hero.items.get(i % s.hero.items.size()).id, 1);
			}
		})));
		npc.rows.add(new Row("Team", s -> s.ownerDialog()));
		npc.rows.add(new Row("Roster", s -> s.sendRoster()));
		npc.rows.add(Row.group("Reward grid", new Row("Claim", s -> s.openGrid(3)), new Row("Buy", s -> s.openGrid(4))));
		npc.rows.add(Row.group("Ask",
				ask("Ask a word", "A word for the board?", 0, 102, 0),
				ask("Ask a number", "How many?", 2, 101, 0),
				ask("Bid", "Your bid for lot 3?", 0, 300, 3),
				new Row("Post a line", s -> s.openScreen(7, out -> {
				}))));
		npc.rows.add(Row.group("Amounts",
				new Row("Points", s -> s.openScreen(8, out -> {
				})),
				new Row("Transfer", s -> s.openScreen(9, out -> out.writeInt(s.hero.id))),
				new Row("Send gold", s -> s.openScreen(10, out -> s.hero.name.write(out)))));
		npc.rows.add(Row.group("Codes",
				new Row("Code", s -> s.openScreen(12, out -> {
				})),
				new Row("Named code", s -> s.openScreen(13, out -> {
					s.hero.name.write(out);
					out.writeByte(33);
				}))));
		return npc;
	}

	static final int[] QUEST = { 40, 2, 41, 3 };

	/** The quest's items: b n, n × {s item, b count}. */
	static void quest(DataOutputStream out) throws IOException {
		out.writeByte(QUEST.length / 2);
		for (int i = 0; i < QUEST.length; i += 2) {
			out.writeShort(QUEST[i]);
			out.writeByte(QUEST[i + 1]);
		}
	}

	/** A row that opens the prompt (op 60 kind 6). */
	static Row ask(String label, String question, int mode, int code, int lot) {
		return new Row(label, s -> s.openScreen(6, out -> {
			Text.of(question).write(out);
			out.writeByte(mode);
			out.writeInt(code);
			out.writeInt(lot);
		}));
	}

	/** A notice (op 60 kind 17) with that dialog code. */
	static Row notice(int code, String text) {
		return new Row("Notice " + code, s -> s.openScreen(17, out -> {
			Text.of("Notice " + code + ": " + text).write(out);
			out.writeShort(code);
			out.writeByte(0);
		}));
	}

	static Row services(String label, int... bounds) {
		return new Row(label, s -> s.openScreen(1, out -> localMenu(out, label, bounds)));
	}

	/** A menu of client codes (op 60 kind 1) in bound pairs. */
	static void localMenu(DataOutputStream out, String title, int... bounds) throws IOException {
		Text.of(title).write(out);
		int n = 0;
		for (int i = 0; i < bounds.length; i += 2) {
			n += bounds[i + 1] - bounds[i];
		}
		out.writeByte(n);
		for (int i = 0; i < bounds.length; i += 2) {
			for (int code = bounds[i]; code < bounds[i + 1]; ++code) {
				Text.of("Code " + code).write(out);
				out.writeInt(code);
			}
		}
	}

	/** The smith's rows: item work by screen kind (op 60). */
	Npc smith(Npc npc) {
		npc.rows.add(work("Forge", new String[] { "Forge", "Upgrade", "Socket", "New stat line", "Enhance" },
				50, 41, 44, 51, 55));
		npc.rows.add(work("Craft", new String[] { "Craft", "Transform", "Combine", "Fuse", "Merge" }, 43, 47, 49, 46, 52));
		npc.rows.add(work("Break down", new String[] { "Dismantle", "Extract", "Salvage", "Raise property", "Transmute" },
				42, 45, 40, 53, 54));
		npc.rows.add(work("Time", new String[] { "Extend", "Renew" }, 56, 57));
		npc.rows.add(work("Hand in", new String[] { "Keys", "Tickets", "Special bag", "Offer", "Exchange", "Prizes" },
				48, 58, 59, 78, 79, 0));
		npc.rows.add(new Row("Focus", s -> s.openScreen(130, out -> {
		})));
		npc.rows.add(new Row("Put up", s -> s.openScreen(131, out -> {
		})));
		return npc;
	}

	static Row work(String label, String[] jobs, int... kinds) {
		Row[] rows = new Row[jobs.length];
		for (int i = 0; i < jobs.length; ++i) {
			int kind = kinds[i];
			rows[i] = new Row(jobs[i], s -> s.openWork(kind));
		}
		return Row.group(label, rows);
	}

	Npc clerk(Npc npc) {
		npc.rows.add(new Row("Records", s -> s.openScreen(90, out -> {
		})));
		npc.rows.add(new Row("Match records", s -> s.openScreen(91, out -> {
		})));
		npc.rows.add(new Row("Wager board", s -> s.sendWagers((byte) -87)));
		npc.rows.add(new Row("Fortune wheel", s -> s.openScreen(92, out -> {
		})));
		npc.rows.add(new Row("Exchange", s -> s.openScreen(93, out -> out.writeByte(s.account == null ? 0 : s.account.exchange))));
		return npc;
	}

	Npc npc(int id) {
		for (Npc npc : npcs) {
			if (npc.id == id) {
				return npc;
			}
		}
		return null;
	}

	static void giveItem(Hero hero, Thing t) {
		int free = hero.freeSlot();
		if (free >= 0) {
			hero.items.add(new Thing(t.id, 0, free, t.quantity));
		}
	}

	Hero find(Text name) {
		for (Account acc : accounts.values()) {
			for (Hero h : acc.heroes) {
				if (h.name.same(name)) {
					return h;
				}
			}
		}
		return null;
	}

	Party party(Hero hero) {
		for (Party p : parties) {
			if (p.members.contains(hero)) {
				return p;
			}
		}
		return null;
	}

	void playersChanged() {
		for (Session s : sessions) {
			try {
				if (s.hero != null) {
					s.sendPlayers();
				}
			} catch (IOException e) {
				System.out.println("Players not sent: " + e.getMessage());
			}
		}
	}

	Session session(Hero hero) {
		for (Session s : sessions) {
			if (s.hero == hero && hero != null) {
				return s;
			}
		}
		return null;
	}

	boolean online(Hero hero) {
		return session(hero) != null;
	}

	List<Hero> onLine(int line) {
		List<Hero> here = new ArrayList<>();
		for (Session s : sessions) {
			if (s.hero != null && s.hero.line == line) {
				here.add(s.hero);
			}
		}
		return here;
	}

	/** b n, n × {i id, the unit}. */
	static void writeHeroes(DataOutputStream out, List<Hero> heroes) throws IOException {
		out.writeByte(heroes.size());
		for (Hero h : heroes) {
			out.writeInt(h.id);
			writeUnit(out, h);
		}
	}

	static String spelt(Text name) {
		return new String(decodeForBoard(name.wire()), StandardCharsets.UTF_8);
	}

	static void addOnce(List<Text> names, Text name) {
		if (!names.contains(name)) {
			names.add(name);
		}
	}
	private int nextHeroId = 1000;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7333;
		try {
			statusPort(new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : port + 1, 50, InetAddress.getLoopbackAddress()));
		} catch (IOException e) {
			System.out.println("No status port: " + e.getMessage());
		}
		new StandInServer().serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
	}

	/** The status port the server list probes. */
	static void statusPort(ServerSocket status) {
		new Thread(() -> {
			while (true) {
				try (Socket probe = status.accept()) {
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	void serve(ServerSocket server) throws IOException {
		System.out.println("Stand-in game server on " + server.getLocalSocketAddress());
		while (true) {
			Socket socket = server.accept();
			Session session = new Session(socket);
			synchronized (this) {
				this.sessions.add(session);
			}
			new Thread(session).start();
		}
	}

	final class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		Account account;
		Hero hero;
		// a trade: who asked, the partner, this side's stage and offer
		Session asking;
		Session partner;
		int stage;
		int offerGold;
		final List<Integer> offerSlots = new ArrayList<>();
		Npc at;
		/** Whether the fuse screen (op 60 kind 46) is open. */
		boolean fusing;
		/** Whether the focus screen (op 60 kind 130) is the last screen opened: ops 11 and 12 are its upgrade and reset. */
		boolean focusing;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try (Socket s = this.socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					int first = in.read();
					if (first < 0) {
						break;
					}
					byte op = (byte) first;
					byte[] data;
					// Client frames: [op][16-bit length] data, or [-80][op][16-bit length] deflated data.
					if (op == -80) {
						op = in.readByte();
						data = inflate(in.readNBytes(in.readUnsignedShort()));
					} else {
						data = in.readNBytes(in.readUnsignedShort());
					}
					synchronized (StandInServer.this) {
						handle(op, new DataInputStream(new java.io.ByteArrayInputStream(data)));
					}
				}
			} catch (IOException e) {
				System.out.println("Connection ended: " + e.getMessage());
			} finally {
				synchronized (StandInServer.this) {
					sessions.remove(this);
					playersChanged();
				}
			}
		}

		void handle(byte op, DataInputStream in) throws IOException {
			if (this.focusing && (op == 11 || op == 12)) {
				focus(op == 11);
				return;
			}
			switch (op) {
			case -114 -> Text.read(in); // the connection's identity: the -76 login goes by the account id
			case -113 -> {
				in.readByte(); // client version
				in.readByte(); // subtype
				in.readInt(); // screen width
				in.readInt(); // screen height
			}
			case -123 -> account(in.readByte(), in);
			case -128 -> {
				byte team = in.readByte();
				Text name = Text.read(in);
				if (this.account == null) {
					message("Log in first.");
				} else if (this.account.heroes.size() >= 3) {
					message("No free character slot.");
				} else if (Text.of("").same(name) || find(name) != null) {
					message("That name is empty or taken.");
				} else {
					this.account.heroes.add(new Hero(nextHeroId++, name, team));
					sendHeroes();
				}
			}
			case -127 -> enterWorld(in.readByte());
			case 1, 2, 3, 4, 6, 8 -> {
				// a place (1, 2), or a step along x (3, 4) or y (6, 8)
				if (this.hero != null) {
					if (op <= 2) {
						this.hero.x = in.readShort();
						this.hero.y = in.readShort();
					} else if (op <= 4) {
						this.hero.x += in.readByte();
					} else {
						this.hero.y += in.readByte();
					}
					moved();
				}
			}
			case 7 -> {
				reply((byte) 7, out -> {
				});
				message("The action was stopped.");
			}
			case 10 -> {
				// a quest taken (no data), or the bag's slots handed in, once it is taken
				if (in.available() == 0) {
					this.hero.questTaken = true;
					message("Quest taken.");
				} else if (!this.hero.questTaken) {
					message("No quest taken.");
				} else {
					// the quest's counts come from the stacks at the slots sent; the rest stays
					List<Thing> put = new ArrayList<>();
					for (int i = in.readByte(); i > 0; --i) {
						Thing t = held(in.readInt());
						if (t != null && !put.contains(t)) {
							put.add(t);
						}
					}
					for (int i = 0; i < QUEST.length; i += 2) {
						int id = QUEST[i];
						if (put.stream().filter(t -> t.id == id).mapToInt(t -> t.quantity).sum() < QUEST[i + 1]) {
							message("The items put in don't hold what the quest asks.");
							return;
						}
					}
					int n = 0;
					for (int i = 0; i < QUEST.length; i += 2) {
						int left = QUEST[i + 1];
						n += left;
						for (Thing t : put) {
							int take = t.id == QUEST[i] ? Math.min(t.quantity, left) : 0;
							t.quantity -= take;
							left -= take;
						}
					}
					put.removeIf(t -> t.quantity > 0);
					this.hero.items.removeAll(put);
					this.hero.questTaken = false;
					sendItems();
					message(n + " item(s) handed in. The quest is done.");
				}
			}
			case 11 -> {
				this.hero.questTaken = false;
				message("Quest declined.");
			}
			case 12 -> message("The talk is over.");
			case -92 -> message("Number " + in.readShort() + " noted.");
			case -93 -> message("Line of " + Text.read(in).wire().length + " bytes noted.");
			case -33 -> {
				Text.read(in);
				message("Bid on lot " + in.readInt() + " noted.");
			}
			case -125 -> {
				// a code confirmed (-128) is taken; a declined one is refused
				byte kind = in.readByte();
				Text code = Text.read(in);
				if (kind == -128) {
					takeCode(code);
				} else {
					message("Code refused.");
				}
			}
			case -112 -> {
				// a minimap: no map art to send
			}
			case 9, 13, 22, 23, 26 -> {
				// target, skill, keep-alive, pick-up: no answer
			}
			case 24, 25 -> {
				// revive where the player fell, or in town
				if (this.hero != null) {
					this.hero.hp = 100;
					if (op == 25) {
						this.hero.map = 0;
						this.hero.x = 100;
						this.hero.y = 100;
					}
					reenter();
				}
			}
			case 27 -> {
				// a teleport item's move: the map asked, at the place given or, with none (0, 0), at its entry
				short map = in.readShort();
				short x = in.readShort();
				short y = in.readShort();
				boolean entry = x == 0 && y == 0;
				if (this.hero != null) {
					this.hero.map = map;
					this.hero.x = entry ? 100 : x;
					this.hero.y = entry ? 100 : y;
					reenter();
				}
			}
			case 75, 76, 77 -> {
				// 75 asks (pending until 77 accepts); 76 declines or removes a friend
				Text name = Text.read(in);
				Hero other = find(name);
				if (this.hero != null) {
					boolean asked = op != 75 && this.hero.asking.remove(name);
					if (op == 76) {
						this.hero.friends.remove(name);
					} else if (op == 77 && asked && other != null) {
						addOnce(this.hero.friends, name);
						addOnce(other.friends, this.hero.name);
					} else if (op == 75 && other != null && other != this.hero && !this.hero.friends.contains(name)) {
						addOnce(other.asking, this.hero.name);
						message("Friend request sent.");
					}
					sendFriends();
					Session s = session(other);
					if (s != null && s != this) {
						s.sendFriends();
					}
				}
			}
			case 86 -> {
				byte mode = in.readByte();
				Text text = Text.read(in);
				if (this.hero != null) {
					// "/Name: ..." goes in mode 5 to that player and the sender only
					String line = new String(decodeForBoard(text.wire()), StandardCharsets.UTF_8);
					Session to = null;
					for (Session s : sessions) {
						if (s.hero != null && line.startsWith("/" + spelt(s.hero.name) + ": ")) {
							to = s;
						}
					}
					if ((line.startsWith("/") || mode == 5) && to == null) {
						message("No such player online.");
						return;
					}
					byte sent = to == null ? mode : 5;
					for (Session s : sessions) {
						if (s.hero != null && (to == null || s == to || s == this)) {
							s.reply((byte) 86, out -> {
								out.writeByte(sent);
								this.hero.name.write(out);
								text.write(out);
							});
						}
					}
				}
			}
			case -7 -> {
				if (this.hero != null) {
					this.hero.line = in.readByte();
					reenter();
				}
			}
			case 79 -> {
				// a player's profile: what is held of that player
				Hero other = find(Text.read(in));
				message(other == null ? "No player of that name." : spelt(other.name) + ": class " + (other.team + 1) + ", level "
						+ other.level + ", line " + (other.line + 1) + ".");
			}
			case 87 -> sendMail(in);
			case -56 -> {
				// the item screens' name lengths: no answer
				in.readInt();
			}
			case 30, 111 -> {
				// an item used once, or dropped
				Thing t = held(in.readInt());
				if (t != null && (op == 111 || --t.quantity <= 0)) {
					this.hero.items.remove(t);
				}
				sendItems();
				if (op == 30 && t != null && t.id == 40) {
					// a used potion: regeneration (effect 3) for five minutes
					this.hero.effects.removeIf(e -> e.type() == 3);
					this.hero.effects.add(new Effect(3, 1, System.currentTimeMillis(), 300000));
					sendEffects();
				}
			}
			case 118 -> {
				Thing t = held(in.readInt());
				int qty = in.readShort();
				int free = this.hero == null ? -1 : this.hero.freeSlot();
				if (t != null && qty > 0 && qty < t.quantity && free >= 0) {
					t.quantity -= qty;
					this.hero.items.add(new Thing(t.id, 0, free, qty));
				}
				sendItems();
			}
			case 36 -> {
				// put on: accessory cells first
				Thing t = held(in.readInt());
				for (int slot : new int[] { 0, 3, 7, 5, 9, 2, 4, 6, 8, 14 }) {
					if (t != null && this.hero.item(1, slot) == null) {
						t.container = 1;
						t.slot = slot;
						break;
					}
				}
				sendItems();
				message(t == null || t.container != 1 ? "Nothing put on." : "Item " + t.id + " put on.");
			}
			case -3 -> {
				Thing t = held(in.readInt());
				if (t != null) {
					t.inscription = this.hero.name;
					// the popup reads the inscribed scroll's first property: the inscriber's level
					t.properties = "99," + this.hero.level + ",-1";
				}
				sendItems();
				message(t == null ? "Nothing to inscribe." : "Item " + t.id + " inscribed.");
			}
			case 104 -> {
				// a set piece (923-926) swaps with the worn piece
				Thing t = held(in.readInt());
				Thing worn = t == null ? null : this.hero.item(1, 2 + 2 * (t.id - 923));
				if (worn != null) {
					worn.container = 0;
					worn.slot = t.slot;
					t.container = 1;
					t.slot = 2 + 2 * (t.id - 923);
				}
				sendItems();
				message(worn == null ? "Nothing to swap." : "Item " + t.id + " swapped with item " + worn.id + ".");
			}
			case 112 -> {
				// the Items screen's Move (container 5, 36 slots)
				Thing t = held(in.readByte());
				int free = this.hero.freeSlot(5, 36);
				if (t != null && free >= 0) {
					t.container = 5;
					t.slot = free;
				}
				sendItems();
			}
			case -18 -> {
				Text name = Text.read(in);
				if (this.hero != null) {
					this.hero.enemies.remove(name);
					sendNames((byte) -18, this.hero.enemies, List.of());
				}
			}
			case 41 -> {
				lead();
				sendParty();
			}
			case 42 -> {
				Party p = party(this.hero);
				if (p != null && p.members.get(0) == this.hero) {
					p.locked = !p.locked;
				}
				partyChanged(p);
			}
			case 43 -> sendParty();
			case 44 -> {
				for (Party p : parties) {
					if (this.hero != null && party(this.hero) == null && !p.locked && p.members.size() < 6) {
						p.members.add(this.hero);
					}
				}
				partyChanged(party(this.hero));
			}
			case 45 -> sendTeams();
			case 46, 47 -> {
				// the leader makes a member the leader, or sends one away
				Hero other = find(Text.read(in));
				Party p = party(this.hero);
				if (p != null && p.members.get(0) == this.hero && other != this.hero && p.members.remove(other)) {
					if (op == 46) {
						p.members.add(0, other);
					} else if (session(other) != null) {
						session(other).sendParty();
					}
				}
				partyChanged(p);
			}
			case 48, 49 -> {
				// invite into this party, or join another's
				Hero other = find(Text.read(in));
				if (op == 48) {
					lead();
				}
				Party p = party(op == 48 ? this.hero : other);
				Hero joining = op == 48 ? other : this.hero;
				if (p != null && joining != null && online(joining) && party(joining) == null && !p.locked && p.members.size() < 6) {
					p.members.add(joining);
				}
				partyChanged(p);
			}
			case 88 -> {
				int n = in.readInt();
				List<Mail> gone = new ArrayList<>();
				for (int i = 0; i < n; ++i) {
					int slot = in.readInt();
					if (this.account != null && slot >= 0 && slot < this.account.mails.size()) {
						gone.add(this.account.mails.get(slot));
					}
				}
				if (this.account != null) {
					this.account.mails.removeAll(gone);
				}
				sendMails();
			}
			case 95, 96 -> {
				int slot = in.readInt();
				if (this.account != null && slot >= 0 && slot < this.account.mails.size()) {
					Mail mail = this.account.mails.get(slot);
					mail.read = true;
					if (op == 95 && this.hero != null) {
						this.hero.ap += mail.gold;
						if (mail.itemId >= 0) {
							giveItem(this.hero, new Thing(mail.itemId, 0, 0, mail.itemQuantity));
						}
						mail.gold = 0;
						mail.itemId = -1;
						sendItems();
						sendPurse();
					}
				}
				sendMails();
			}
			case -22, -53 -> sendRecords(op, in.readByte(), in.readByte());
			case -10 -> spinWheel(in.available() > 0);
			case 101 -> {
				in.readByte(); // the category list's row
				in.readByte(); // the kind of item
				sendMarket(in.readInt());
			}
			case 100 -> sendShelf(op);
			case 99 -> post(in.readInt(), in.readByte(), in.readShort());
			case 98, -19 -> settle(op, in.readLong());
			case 80 -> askTrade(Text.read(in));
			case -122 -> serverAction(in.readByte());
			case 82 -> {
				this.offerGold = in.readShort();
				this.offerSlots.clear();
				for (int n = in.readByte(), i = 0; i < n; ++i) {
					this.offerSlots.add(in.readInt());
				}
				tradeStage(1);
			}
			case 81 -> tradeStage(2);
			case 83 -> endTrade();
			case 20 -> setTarget(in.readByte());
			case -90 -> {
				int index = in.readInt();
				if (index >= 0 && index < GRID_REWARDS) {
					giveItem(this.hero, new Thing(PRIZES[14 + index], 0, 0, index + 1));
					sendItems();
				}
				message(index >= 0 && index < GRID_REWARDS ? "Reward " + (index + 1) + " claimed: item " + PRIZES[14 + index] + " x" + (index + 1) + "." : "No reward " + index + ".");
			}
			case -111 -> request(in.readByte(), in);
			case -52 -> {
				// the transform's preview: the item put in
				Thing t = this.hero == null ? null : this.hero.item(in.readByte(), in.readInt());
				reply((byte) -52, out -> {
					out.writeByte(t == null ? 0 : 1);
					if (t != null) {
						writeItem(out, t, 0);
					}
				});
			}
			case 21 -> intPair(in.readInt(), in.readInt());
			case 53 -> {
				// an NPC's id, then a row and any submenu row
				int code = in.readInt();
				byte[] rows = in.readAllBytes();
				List<Row> choices = npc(code) == null ? List.of() : npc(code).rows;
				Row row = null;
				for (byte index : rows) {
					row = index >= 0 && index < choices.size() ? choices.get(index) : null;
					choices = row == null ? List.of() : row.children();
				}
				if (row != null && row.action() != null) {
					row.action().run(this);
				}
			}
			case -51, 107, -46, -47, 105, -50, 108, 106, -35, -20, -34 -> work(op, in);
			case 72 -> {
				// the bet is paid in wheel tokens (item 176)
				int bet = new int[] { 2, 10, 50, 100 }[Math.max(0, Math.min(3, in.readByte()))];
				Thing tokens = null;
				for (Thing t : this.hero == null ? List.<Thing>of() : this.hero.items) {
					tokens = t.id == 176 && t.container == 0 ? t : tokens;
				}
				if (this.account.luckyRow >= 0) {
					message("Taken: result " + this.account.luckyKind + " of row " + (this.account.luckyRow + 1) + ".");
					this.account.luckyRow = -1;
					luckyResult((byte) 74);
				} else if (tokens == null || tokens.quantity < bet) {
					message("Not enough tokens.");
				} else {
					int left = tokens.quantity -= bet;
					if (left == 0) {
						this.hero.items.remove(tokens);
					}
					sendItems();
					// the ring index comes from the tokens left
					int ring = Math.floorMod(left * 7, 22);
					this.account.luckyKind = (byte) (ring % 4);
					this.account.luckyRow = 0;
					reply((byte) 72, out -> {
						out.writeByte(ring);
						out.writeByte(this.account.luckyKind);
						out.writeByte(this.account.luckyRow);
					});
				}
			}
			case 74 -> {
				// the lucky wheel's result moves down (0) or up (1) its table
				if (in.available() > 0 && this.account.luckyRow >= 0) {
					int row = this.account.luckyRow + (in.readByte() == 1 ? 1 : -1);
					this.account.luckyRow = (byte) Math.max(0, Math.min(6, row));
				}
				luckyResult((byte) 74);
			}
			case 121 -> {
				int itemId = in.readInt();
				int qty = in.readInt();
				if (!buyWare(itemId, qty)) {
					return;
				}
				reply((byte) 121, out -> {
					writeItem(out, itemId, qty);
					writeItem(out, itemId, 1);
				});
			}
			case 113, 37 -> message("Type " + in.readByte() + " chosen" + (op == 37 ? " from the bag." : "."));
			case 115 -> {
				// an item of the bag put up (container 4, 24 slots)
				Thing t = held(in.readInt());
				int free = this.hero.freeSlot(4, 24);
				if (t != null && free >= 0) {
					t.container = 4;
					t.slot = free;
				}
				sendItems();
				message(t == null || t.container != 4 ? "Nothing put up." : "Item " + t.id + " put up.");
			}
			case 114 -> {
				// an item put up goes back to the bag
				Thing t = this.hero.item(4, in.readInt());
				int free = this.hero.freeSlot();
				if (t != null && free >= 0) {
					t.container = 0;
					t.slot = free;
				}
				sendItems();
				message(t == null || t.container != 0 ? "Nothing taken back." : "Item " + t.id + " back in the bag.");
			}
			default -> message("Request " + op + " received.");
			}
		}

		/** The focus piece raised one level for 150 gold (op 11), or reset to +0 (op 12). */
		void focus(boolean upgrade) throws IOException {
			Thing t = this.hero.focus;
			int was = t.upgrade;
			if (upgrade && this.hero.gold < 150) {
				message("150 gold needed; " + this.hero.gold + " held.");
				return;
			}
			if (upgrade) {
				this.hero.gold -= 150;
				++t.upgrade;
			} else {
				t.upgrade = 0;
			}
			sendItems();
			sendPurse();
			message("Item " + t.id + (upgrade ? " raised to +" + t.upgrade + " for 150 gold; " + this.hero.gold + " left."
					: " reset from +" + was + " to +0."));
		}

		void account(byte kind, DataInputStream in) throws IOException {
			switch (kind) {
			case -127 -> login(Text.read(in), Text.read(in));
			case -76 -> {
				// the platform's account id names the player, whatever the connection's identity
				this.account = accounts.computeIfAbsent(Text.read(in), id -> new Account());
				sendHeroes();
			}
			case -124 -> {
				Account acc = accounts.get(Text.read(in));
				Text old = Text.read(in);
				Text password = Text.read(in);
				if (acc != null && acc.password.same(old)) {
					acc.password = password;
					message("Password changed.");
				} else {
					message("Wrong account or password.");
				}
			}
			case -70 -> {
				int index = in.readInt();
				if (this.account != null && index >= 0 && index < this.account.rewardStates.length
						&& this.account.rewardStates[index] == 1) {
					this.account.rewardStates[index] = 2;
					this.account.coins += 100;
				}
				sendRewards(kind);
			}
			case -63 -> {
				int slot = in.readByte();
				if (this.account != null && slot >= 0 && slot < 4) {
					this.account.slotFlags[slot] = !this.account.slotFlags[slot];
				}
				sendRewards(kind);
			}
			case -89 -> {
				int amount = in.readShort();
				int unit = WAGER_UNITS[Math.max(0, Math.min(WAGER_UNITS.length - 1, in.readShort()))];
				if (amount <= 0) {
					message("Enter an amount.");
				} else if (this.hero != null && this.hero.ap < amount * unit) {
					message("Not enough gold.");
				} else if (this.hero != null) {
					this.hero.ap -= amount * unit;
					wager(this.hero.name).amount += amount * unit;
					sendPurse();
				}
				sendWagers(kind);
			}
			case -88 -> {
				wager(Text.read(in)).amount += in.readShort();
				sendWagers(kind);
			}
			case -87 -> {
				wagersDescending = !wagersDescending;
				sendWagers(kind);
			}
			case -92 -> {
				Text name = Text.read(in);
				challenges.add(name);
				Hero opponent = find(name);
				if (this.hero != null && opponent != null) {
					fights.add(new Fight(this.hero, opponent, (int) (System.currentTimeMillis() / 1000), party(this.hero) != null,
							this.hero.level > opponent.level || this.hero.level == opponent.level && RANDOM.nextBoolean()));
				}
				sendChallenges();
			}
			case -49 -> {
				byte choice = in.readByte();
				Text.read(in);
				if (this.account != null) {
					if (choice == 0 || choice == 3) {
						this.account.defaultState = choice == 3;
					} else {
						this.account.owner = !this.account.owner;
					}
				}
				ownerDialog();
			}
			case 4, 5, 10 -> message("Option " + (in.readByte() + 1) + " chosen.");
			case -9 -> {
				this.account.hour = in.readByte();
				this.account.minute = (byte) (in.readByte() * 5);
				message(String.format("Reward grid timer set to %d:%02d.", this.account.hour, this.account.minute));
			}
			case -95 -> message(in.readShort() + " points added.");
			case -93 -> message("Line of " + Text.read(in).wire().length + " bytes posted.");
			case -94 -> message(in.readShort() + " moved.");
			case -98 -> {
				Text.read(in);
				int amount = in.readShort();
				message(amount + " gold sent, fee " + amount / 100 + ".");
			}
			case -50 -> {
				// clear the box of read, emptied mails
				if (this.account != null) {
					this.account.mails.removeIf(m -> m.read && m.gold == 0 && m.itemId < 0);
				}
				sendMails();
			}
			case -110, 33 -> takeCode(Text.read(in));
			case -85 -> notice(countPrizes());
			case -21 -> answer((byte) -21, out -> {
				out.writeShort(20);
				for (int i = 0; i < 20; ++i) {
					writeItem(out, PRIZES[i], i + 1);
				}
			});
			case -35 -> {
				// a draw takes 40 tokens (item 160) for one of 20 items, by the tokens left and the draws made
				int left = -40;
				for (Thing t : this.hero == null ? List.<Thing>of() : this.hero.items) {
					left += t.id == 160 && t.container == 0 ? t.quantity : 0;
				}
				if (left < 0 || this.hero.freeSlot() < 0) {
					message("A draw needs 40 tokens and a free slot.");
					return;
				}
				int need = 40;
				for (Thing t : new ArrayList<>(this.hero.items)) {
					if (t.id == 160 && t.container == 0 && need > 0) {
						int taken = Math.min(need, t.quantity);
						need -= taken;
						if ((t.quantity -= taken) == 0) {
							this.hero.items.remove(t);
						}
					}
				}
				int prize = PRIZES[Math.floorMod(left + 7 * ++this.account.draws, 20)];
				giveItem(this.hero, new Thing(prize, 0, 0, 1));
				sendItems();
				answer((byte) -35, out -> writeItem(out, prize, 1));
			}
			case -83 -> {
				// the notice was read: nothing to answer
			}
			case -58 -> {
				byte choice = in.readByte();
				if (this.account != null) {
					this.account.exchange = choice;
				}
				message("Exchange set to option " + (choice % 2 + 1) + (choice > 1 ? ", shown." : "."));
			}
			case -43, -44, -69, -42, -25, 13, 14, -24, -41, -40, -45, -86, -53 -> work(kind, in);
			default -> message("Request -123/" + kind + " received.");
			}
		}

		/** A code is taken once per player; an empty one is refused. */
		void takeCode(Text code) throws IOException {
			boolean empty = code.wire()[0] == 0 && code.wire().length <= 3;
			if (empty || this.hero == null || this.hero.codes.contains(code)) {
				message(empty || this.hero == null ? "Code refused." : "Code refused: it was taken before.");
			} else {
				this.hero.codes.add(code);
				message("Code accepted.");
			}
		}

		/** The reward grid (op 60 kind 16) at that stage. */
		void openGrid(int stage) throws IOException {
			openScreen(16, out -> {
				out.writeShort(GRID_REWARDS);
				for (int i = 0; i < GRID_REWARDS; ++i) {
					writeItem(out, PRIZES[14 + i], 0, i, i + 1, 10 * (i + 1));
				}
				out.writeInt(this.account.tokens);
				out.writeByte(this.account.hour);
				out.writeByte(this.account.minute);
				out.writeByte(5);
				out.writeByte(stage);
			});
		}

		/** -111/4: buys grid rewards, prices the fuse, or sells. */
		void request(byte kind, DataInputStream in) throws IOException {
			if (kind == 4 && in.available() == 8) {
				int id = in.readInt();
				int qty = in.readInt();
				int index = 0;
				while (index < GRID_REWARDS && PRIZES[14 + index] != id) {
					++index;
				}
				int cost = 10 * (index + 1) * qty;
				if (index == GRID_REWARDS) {
					message("Item " + id + " is not on offer.");
				} else if (cost > this.account.tokens) {
					message(qty + " x item " + id + " cost " + cost + " tokens; " + this.account.tokens + " held.");
				} else {
					this.account.tokens -= cost;
					giveItem(this.hero, new Thing(id, 0, 0, qty));
					sendItems();
					reply((byte) -111, out -> {
						out.writeByte(4);
						out.writeInt(this.account.tokens);
					});
					message("Bought " + qty + " x item " + id + " for " + cost + " tokens; " + this.account.tokens + " left.");
				}
			} else if (kind == 4 && this.fusing) {
				// 1000 × (upgrade + 1) an item
				int price = 0;
				for (int n = in.readByte(), i = 0; i < n; ++i) {
					Thing t = this.hero.item(in.readByte(), in.readInt());
					price += t == null ? 0 : 1000 * (t.upgrade + 1);
				}
				int answer = price;
				reply((byte) -111, out -> {
					out.writeByte(4);
					out.writeInt(answer);
				});
			} else if (kind == 4) {
				// the sale pays the price sent with the items
				List<String> sold = new ArrayList<>();
				int paid = 0;
				for (int n = in.readByte(), i = 0; i < n; ++i) {
					Thing t = this.hero.item(in.readByte(), in.readInt());
					if (t != null) {
						this.hero.items.remove(t);
						paid += price(t.id) * t.quantity;
						sold.add("item " + t.id);
					}
				}
				this.hero.goldLeft += paid;
				sendItems();
				sendPurse();
				message("Sold: " + named(sold) + " for " + paid + " gold.");
			} else {
				message("Request -111/" + kind + " received.");
			}
		}

		/** The lucky wheel's result held (op 74). */
		void luckyResult(byte op) throws IOException {
			reply(op, out -> {
				out.writeByte(this.account.luckyKind);
				out.writeByte(this.account.luckyRow);
			});
		}

		/** The roster (op -7): each line's first two players. */
		void sendRoster() throws IOException {
			reply((byte) -7, out -> {
				out.writeInt(300);
				Text.of("Lines").write(out);
				out.writeByte(9);
				for (int line = 0; line < 9; ++line) {
					List<Hero> here = onLine(line);
					(here.isEmpty() ? Text.of("") : here.get(0).name).write(out);
					(here.size() < 2 ? Text.of("") : here.get(1).name).write(out);
					out.writeByte(here.isEmpty() ? 0 : here.get(0).team);
				}
			});
		}

		void ownerDialog() throws IOException {
			answer((byte) -49, out -> {
				out.writeBoolean(this.account != null && this.account.owner);
				out.writeBoolean(this.account == null || this.account.defaultState);
				out.writeInt(3600);
			});
		}

		void login(Text name, Text password) throws IOException {
			Account acc = accounts.get(name);
			if (acc == null) {
				acc = new Account();
				acc.password = password;
				accounts.put(name, acc);
			} else if (!acc.password.same(password)) {
				message("Wrong name or password.");
				return;
			}
			this.account = acc;
			sendHeroes();
		}

		void sendHeroes() throws IOException {
			answer((byte) -127, out -> {
				writeHeroes(out, this.account.heroes);
			});
		}

		void moved() throws IOException {
			System.out.println("Character " + this.hero.id + " at " + this.hero.x + "," + this.hero.y);
			playersChanged();
			arrive();
		}

		void enterWorld(int slot) throws IOException {
			if (this.account == null || slot < 0 || slot >= this.account.heroes.size()) {
				message("No such character.");
				return;
			}
			this.hero = this.account.heroes.get(slot);
			reply((byte) -127, out -> {
				out.writeInt(this.hero.id);
				writeUnit(out, this.hero);
				out.writeByte(this.hero.stage);
				out.writeByte(this.hero.line);
				out.writeShort(this.hero.map);
				out.writeByte(monsters.size());
				for (Monster m : monsters) {
					writeMonster(out, m);
				}
			});
			sendNpcs();
			sendItems();
			reply((byte) 68, out -> {
				out.writeByte(0);
				out.writeByte(SKILLS[this.hero.team].length);
				for (short skill : SKILLS[this.hero.team]) {
					out.writeShort(skill);
				}
			});
			sendEffects();
			sendPurse();
			sendMails();
			playersChanged();
		}

		void reenter() throws IOException {
			enterWorld(this.account.heroes.indexOf(this.hero));
		}

		/** The other players on this line (op 64). */
		void sendPlayers() throws IOException {
			List<Hero> others = onLine(this.hero.line);
			others.removeIf(h -> h == this.hero);
			reply((byte) 64, out -> writeHeroes(out, others));
		}

		/** The world's NPCs (op 63). */
		void sendNpcs() throws IOException {
			this.at = null;
			reply((byte) 63, out -> {
				out.writeByte(npcs.size());
				for (Npc npc : npcs) {
					out.writeShort(npc.id);
					Text.of(npc.name).write(out);
					Text.of("").write(out);
					out.writeShort(npc.x);
					out.writeShort(npc.y);
				}
			});
		}

		Thing held(int slot) {
			return this.hero == null ? null : this.hero.item(0, slot);
		}

		/** The hero's items (op 65). */
		void sendItems() throws IOException {
			List<Thing> items = this.hero == null ? List.of() : this.hero.items;
			reply((byte) 65, out -> {
				out.writeShort(items.size());
				for (Thing t : items) {
					writeItem(out, t, price(t.id));
				}
			});
		}

		/** The hero's timed effects (op 68 kind 1), those run out dropped. */
		void sendEffects() throws IOException {
			this.hero.effects.removeIf(e -> System.currentTimeMillis() - e.start() >= e.duration());
			reply((byte) 68, out -> {
				out.writeByte(1);
				out.writeByte(this.hero.effects.size());
				for (Effect e : this.hero.effects) {
					out.writeShort(e.type());
					out.writeInt(e.count());
					out.writeLong(e.start());
					out.writeInt(e.duration());
				}
			});
		}

		/** An NPC reached (within 40) sends its menu once. */
		void arrive() throws IOException {
			Npc near = null;
			for (Npc npc : npcs) {
				if (Math.abs(npc.x - this.hero.x) <= 40 && Math.abs(npc.y - this.hero.y) <= 40) {
					near = npc;
				}
			}
			if (near != null && near != this.at) {
				sendNpcMenu(near);
			}
			this.at = near;
		}

		/** The hero's currencies (op 66): i ap, i gold, i goldLeft. */
		void sendPurse() throws IOException {
			reply((byte) 66, out -> {
				out.writeInt(this.hero == null ? 0 : this.hero.ap);
				out.writeInt(this.hero == null ? 0 : this.hero.gold);
				out.writeInt(this.hero == null ? 0 : this.hero.goldLeft);
			});
		}

		/** The party (op 43) and the players on this line. */
		void sendParty() throws IOException {
			Party p = party(this.hero);
			List<Hero> near = this.hero == null ? new ArrayList<>() : onLine(this.hero.line);
			near.removeIf(h -> h == this.hero);
			reply((byte) 43, out -> {
				writeParty(out, p);
				out.writeByte(near.size());
				for (Hero h : near) {
					writeMember(out, h);
				}
			});
		}

		void lead() {
			if (this.hero != null && party(this.hero) == null) {
				Party p = new Party();
				p.members.add(this.hero);
				parties.add(p);
			}
		}

		void partyChanged(Party p) throws IOException {
			if (p != null) {
				p.members.removeIf(h -> session(h) == null);
				parties.removeIf(x -> x.members.isEmpty());
				for (Hero h : p.members) {
					if (session(h) != this) {
						session(h).sendParty();
					}
				}
			}
			sendParty();
		}

		/** Every party (op 45). */
		void sendTeams() throws IOException {
			reply((byte) 45, out -> {
				out.writeByte(parties.size());
				for (Party p : parties) {
					writeParty(out, p);
				}
			});
		}

		void writeParty(DataOutputStream out, Party p) throws IOException {
			out.writeBoolean(p != null && p.locked);
			out.writeByte(p == null ? 0 : p.members.size());
			for (Hero h : p == null ? List.<Hero>of() : p.members) {
				writeMember(out, h);
				out.writeBoolean(online(h));
			}
		}

		void writeMember(DataOutputStream out, Hero h) throws IOException {
			h.name.write(out);
			out.writeByte(h.team);
			out.writeInt(h.level);
		}

		void sendFriends() throws IOException {
			sendNames((byte) 75, this.hero.friends, this.hero.asking);
		}

		/** Names (friends op 75, enemies op -18); status 2 is pending. */
		void sendNames(byte op, List<Text> names, List<Text> asking) throws IOException {
			reply(op, out -> {
				out.writeShort(names.size() + asking.size());
				for (int i = 0; i < names.size() + asking.size(); ++i) {
					Text name = i < names.size() ? names.get(i) : asking.get(i - names.size());
					Hero friend = find(name);
					name.write(out);
					out.writeBoolean(online(friend));
					out.writeInt(friend == null ? 0 : friend.level);
					out.writeByte(i < names.size() ? 0 : 2);
				}
			});
		}

		void sendMail(DataInputStream in) throws IOException {
			Text to = Text.read(in);
			Mail mail = new Mail();
			mail.title = Text.read(in);
			mail.body = Text.read(in);
			mail.gold = in.readShort();
			Thing item = held(in.readInt());
			mail.sender = this.hero == null ? Text.of("?") : this.hero.name;
			for (Account acc : accounts.values()) {
				if (acc.heroes.contains(find(to))) {
					// the sender pays 10 for the postage
					if (item != null) {
						this.hero.items.remove(item);
						mail.itemId = item.id;
						mail.itemQuantity = item.quantity;
					}
					if (this.hero != null) {
						this.hero.ap -= mail.gold + 10;
						sendItems();
						sendPurse();
					}
					acc.mails.add(mail);
					for (Session s : sessions) {
						if (s.account == acc) {
							s.sendMails();
						}
					}
					message("Mail sent.");
					return;
				}
			}
			message("No player of that name.");
		}

		void sendMails() throws IOException {
			List<Mail> mails = this.account == null ? List.of() : this.account.mails;
			reply((byte) 88, out -> {
				out.writeShort(mails.size());
				for (int i = 0; i < mails.size(); ++i) {
					Mail m = mails.get(i);
					out.writeShort(i);
					out.writeBoolean(m.read);
					m.sender.write(out);
					m.title.write(out);
					m.body.write(out);
					out.writeInt(m.gold);
					out.writeInt(0);
					out.writeInt(0);
					out.writeInt(0);
					out.writeLong(0L); // timeLeft: none
					out.writeInt((int) (System.currentTimeMillis() / 1000 + 7 * 24 * 3600)); // expires, in seconds
					if (m.itemId >= 0) {
						writeItem(out, m.itemId, m.itemQuantity);
					} else {
						writeItem(out, 0, -1);
					}
				}
			});
		}

		void sendRewards(byte kind) throws IOException {
			Account acc = this.account;
			int n = acc == null ? 0 : acc.rewardStates.length;
			answer(kind, out -> {
				out.writeInt(3_600_000);
				out.writeByte(1);
				out.writeInt(0);
				out.writeInt(n);
				out.writeLong(86_400_000L);
				out.writeShort(0);
				out.writeShort(0);
				out.writeShort(0);
				out.writeInt(acc == null ? 0 : acc.coins);
				out.writeBoolean(false);
				out.writeByte(0);
				for (int i = 0; i < 4; ++i) {
					out.writeBoolean(acc != null && acc.slotFlags[i]);
				}
				for (int i = 0; i < 4; ++i) {
					out.writeLong(-1L);
				}
				out.writeShort(n);
				for (int i = 0; i < n; ++i) {
					out.writeShort(i);
					Text.of("Reward " + (i + 1)).write(out);
					out.writeShort(0);
					writeItem(out, PRIZES[i], 1);
					out.writeByte(acc.rewardStates[i]);
				}
			});
		}

		void sendWagers(byte kind) throws IOException {
			List<Wager> list = new ArrayList<>(wagers);
			list.sort((a, b) -> wagersDescending ? b.amount - a.amount : a.amount - b.amount);
			int total = list.stream().mapToInt(w -> w.amount).sum();
			answer(kind, out -> {
				out.writeBoolean(wagersDescending);
				out.writeByte(Math.min(list.size(), 127));
				for (Wager w : list.subList(0, Math.min(list.size(), 127))) {
					// the board's names are UTF-8 after a 32-bit length
					byte[] utf8 = decodeForBoard(w.name.wire);
					out.writeInt(utf8.length);
					out.write(utf8);
					out.writeInt(w.amount);
					out.writeInt(total == 0 ? 0 : w.amount * 100 / total);
					out.writeInt(total);
				}
			});
		}

		void sendChallenges() throws IOException {
			answer((byte) -92, out -> {
				out.writeShort(challenges.size());
				for (int i = 0; i < challenges.size(); ++i) {
					out.writeUTF("Challenge " + (i + 1));
					out.writeInt(this.hero == null ? 1 : 1 + this.hero.line);
					out.writeInt(100 * (i + 1) / challenges.size());
					out.writeInt((int) (System.currentTimeMillis() / 1000 % 86400));
					out.writeInt(i * 10);
					challenges.get(i).write(out);
				}
			});
		}

		int countPrizes() {
			return this.account == null ? 0 : this.account.heroes.size();
		}

		void notice(int result) throws IOException {
			answer((byte) -83, out -> {
				out.writeInt(result);
			});
		}

		Wager wager(Text name) {
			for (Wager w : wagers) {
				if (w.name.same(name)) {
					return w;
				}
			}
			Wager w = new Wager(name);
			wagers.add(w);
			return w;
		}

		/** The arena's records: -22 by category, -53 by mode and result. */
		void sendRecords(byte op, byte kind, byte result) throws IOException {
			List<Fight> rows = new ArrayList<>();
			for (Fight f : fights) {
				int outcome = op == -22 ? kind : result;
				if ((op == -22 || f.team() == (kind == 1)) && (outcome == 0 || f.won() == (outcome == 1))) {
					rows.add(0, f);
				}
			}
			reply(op, out -> {
				out.writeShort(rows.size());
				for (Fight f : rows) {
					out.writeUTF(spelt(f.challenger().name));
					out.writeInt(f.challenger().level);
					out.writeInt(f.challenger().hp);
					out.writeInt(f.time());
					out.writeInt(f.won() ? 6 : 7);
					f.opponent().name.write(out);
				}
			});
		}

		/** The fortune wheel: a draw (its sector), or the state (-1). */
		void spinWheel(boolean draw) throws IOException {
			int sector = draw ? RANDOM.nextInt(5) : -1;
			if (draw && this.account != null) {
				++this.account.spins;
				this.account.wheelTier = sector + 1;
			}
			int spins = this.account == null ? 0 : this.account.spins;
			int tier = this.account == null ? 0 : this.account.wheelTier;
			reply((byte) -10, out -> {
				out.writeByte(sector);
				out.writeInt(spins);
				out.writeByte(0);
				out.writeByte(tier);
				out.writeByte(0);
			});
		}

		void sendMarket(int page) throws IOException {
			market.removeIf(l -> l.end() < System.currentTimeMillis());
			int last = Math.max(0, (market.size() - 1) / 5);
			int shown = Math.max(0, Math.min(page, last));
			writeListings((byte) 101, shown, market.subList(shown * 5, Math.min(market.size(), shown * 5 + 5)));
		}

		/** The player's own listings (op 100, or 99 after a post). */
		void sendShelf(byte op) throws IOException {
			List<Listing> own = new ArrayList<>();
			for (Listing l : market) {
				if (l.seller() == this.hero) {
					own.add(l);
				}
			}
			writeListings(op, -1, own);
		}

		void writeListings(byte op, int page, List<Listing> listings) throws IOException {
			reply(op, out -> {
				if (page >= 0) {
					out.writeInt(page);
				}
				out.writeShort(listings.size());
				for (Listing l : listings) {
					writeItem(out, l.item().id, l.item().quantity);
					l.seller().name.write(out);
					out.writeInt(l.price());
					out.writeLong(l.stamp());
					out.writeInt((int) (l.end() / 1000));
				}
			});
		}

		void post(int slot, byte tier, short price) throws IOException {
			int fee = new int[] { 10, 20, 30, 60, 100 }[Math.max(0, Math.min(4, tier))];
			int days = new int[] { 1, 3, 7, 14, 30 }[Math.max(0, Math.min(4, tier))];
			Thing item = held(slot);
			if (item == null || this.hero.gold < fee) {
				message(item == null ? "No such item." : "Not enough gold for the fee.");
				return;
			}
			this.hero.items.remove(item);
			this.hero.gold -= fee;
			long now = System.currentTimeMillis();
			market.add(new Listing(this.hero, item, price, now, now + days * 86_400_000L));
			message("Listed for " + price + " gold.");
			sendItems();
			sendPurse();
			sendShelf((byte) 99);
		}

		/** Buys (98) or cancels (-19) the listing with that id. */
		void settle(byte op, long stamp) throws IOException {
			Listing listing = null;
			for (Listing l : market) {
				if (l.stamp() == stamp) {
					listing = l;
				}
			}
			if (listing == null || this.hero == null) {
				message("That listing is gone.");
			} else if (op == -19 && listing.seller() != this.hero || op == 98 && listing.seller() == this.hero) {
				message(op == 98 ? "That is your own listing." : "That is not your listing.");
			} else if (op == 98 && this.hero.gold < listing.price()) {
				message("Not enough gold.");
			} else if (this.hero.freeSlot() < 0) {
				message("The bag is full.");
			} else {
				market.remove(listing);
				if (op == 98) {
					this.hero.gold -= listing.price();
					listing.seller().gold += listing.price();
					Session seller = session(listing.seller());
					if (seller != null) {
						seller.sendPurse();
					}
				}
				giveItem(this.hero, listing.item());
				sendItems();
				sendPurse();
				message(op == 98 ? "Bought." : "Listing cancelled.");
				if (op == 98) {
					sendMarket(0);
				} else {
					sendShelf((byte) 100);
				}
			}
		}

		/** An item-shop section's wares (ShopScreen3.readSection). */
		void sendSection(byte n, int section) throws IOException {
			List<Ware> list = new ArrayList<>();
			for (Ware w : wares) {
				if (w.section == section) {
					list.add(w);
				}
			}
			reply((byte) 20, out -> {
				out.writeByte(n);
				if (section == 3) {
					out.writeLong(System.currentTimeMillis() - 3_600_000L);
					out.writeLong(System.currentTimeMillis() + 86_400_000L);
				}
				out.writeShort(list.size());
				for (Ware w : list) {
					writeItem(out, w.itemId, 0, 0, 1, w.price);
					if (section == 2) {
						Text.of("Bundle " + w.itemId).write(out);
						out.writeByte(w.contents.length);
						for (int id : w.contents) {
							writeItem(out, id, 1);
						}
					} else if (section == 3) {
						out.writeInt(w.stock);
					}
				}
			});
		}

		boolean buyWare(int itemId, int qty) throws IOException {
			Ware ware = null;
			for (Ware w : wares) {
				if (w.itemId == itemId) {
					ware = w;
				}
			}
			if (ware == null || this.hero == null || qty < 1) {
				message("Not for sale.");
			} else if (ware.stock >= 0 && ware.stock < qty) {
				message("Sold out.");
			} else if (this.hero.gold < ware.price * qty) {
				message("Not enough gold.");
			} else if (this.hero.freeSlot() < 0) {
				message("The bag is full.");
			} else {
				this.hero.gold -= ware.price * qty;
				if (ware.stock > 0) {
					ware.stock -= qty;
				}
				for (int id : ware.contents.length > 0 ? ware.contents : new int[] { itemId }) {
					giveItem(this.hero, new Thing(id, 0, 0, ware.contents.length > 0 ? 1 : qty));
				}
				sendItems();
				sendPurse();
				return true;
			}
			return false;
		}

		/** A trade request, with a button that accepts (-122/80). */
		void askTrade(Text name) throws IOException {
			Session other = session(find(name));
			if (other == null || other == this || this.hero == null) {
				message("No such player online.");
				return;
			}
			other.asking = this;
			other.reply((byte) -122, out -> {
				Text.of(spelt(this.hero.name) + " asks to trade.").write(out);
				out.writeByte(80);
			});
			message("Trade request sent.");
		}

		/** A server text's button: 80 accepts a trade, on both sides. */
		void serverAction(byte action) throws IOException {
			Session other = this.asking;
			this.asking = null;
			if (action != 80 || other == null || !sessions.contains(other) || other.partner != null) {
				message("Answer " + action + " to the notice taken.");
				return;
			}
			this.partner = other;
			other.partner = this;
			for (Session s : List.of(this, other)) {
				s.stage = 0;
				s.offerGold = 0;
				s.offerSlots.clear();
				s.openScreen(94, out -> s.partner.hero.name.write(out));
			}
		}

		/** Submit (1) or confirm (2), shown to the partner (op 67). */
		void tradeStage(int stage) throws IOException {
			Session other = this.partner;
			if (other == null) {
				return;
			}
			this.stage = stage;
			if (stage == 2 && other.stage == 2) {
				for (Session s : List.of(this, other)) {
					s.hero.gold -= s.offerGold;
					s.partner.hero.gold += s.offerGold;
					for (int slot : s.offerSlots) {
						Thing t = s.held(slot);
						if (t != null) {
							s.hero.items.remove(t);
							giveItem(s.partner.hero, t);
						}
					}
				}
				for (Session s : List.of(this, other)) {
					s.partner = null;
					s.reply((byte) 67, out -> out.writeByte(3));
					s.sendItems();
					s.sendPurse();
					s.message("Trade completed.");
				}
				return;
			}
			other.reply((byte) 67, out -> {
				out.writeByte(stage);
				out.writeShort(this.offerGold);
				out.writeByte(this.offerSlots.size());
				for (int slot : this.offerSlots) {
					Thing t = held(slot);
					writeItem(out, t == null ? 0 : t.id, t == null ? 0 : t.quantity);
				}
			});
		}

		void endTrade() throws IOException {
			Session other = this.partner;
			this.partner = null;
			if (other != null) {
				sendPurse();
				other.partner = null;
				other.reply((byte) 67, out -> out.writeByte(-1));
				other.sendPurse();
				other.message("Trade cancelled.");
			}
		}

		/** Op 20: a panel or list asked for by number. */
		void setTarget(byte n) throws IOException {
			this.fusing = false;
			switch (n) {
			case 6, 7, 39, 40 -> sendSection(n, n < 39 ? n - 6 : n - 37);
			case 72 -> reply((byte) 20, out -> {
				out.writeByte(72);
				out.writeByte(this.hero == null ? 0 : this.hero.line);
			});
			case 0, 1, 2, 3, 4, 5, 18, 19, 30, 35, 37, 38 -> reply((byte) 20, out -> {
				out.writeByte(n);
				itemList(out, n, 1);
			});
			case 86, 111 -> reply((byte) 20, out -> out.writeByte(n));
			case 56 -> reply((byte) 20, out -> {
				out.writeByte(56);
				out.writeByte(CHANNELS.length);
				for (String channel : CHANNELS) {
					Text.of(channel).write(out);
				}
			});
			case 50 -> openScreen(120, out -> {
				// each line: open (0), busy (1), full (2)
				for (int line = 0; line < 9; ++line) {
					int here = onLine(line).size();
					out.writeByte(here == 0 ? 0 : here < 3 ? 1 : 2);
				}
			});
			case 88 -> sendRewards((byte) -70);
			case 54 -> {
				// the arena lists the players in the world
				for (Session s : sessions) {
					if (s.hero != null) {
						addOnce(challenges, s.hero.name);
					}
				}
				sendChallenges();
			}
			default -> message("Request 20/" + n + " received.");
			}
		}

		/** Op 21: page b of list a. */
		void intPair(int a, int b) throws IOException {
			this.fusing = false;
			switch (a) {
			case 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 -> reply((byte) 21, out -> {
				out.writeInt(a);
				out.writeInt(b);
				itemList(out, a, b);
			});
			default -> message("Request 21/" + a + " received.");
			}
		}

		/** Opens an item-work screen; kind 0 is the prize grid (-123/-85). */
		void openWork(int kind) throws IOException {
			if (kind == 0) {
				answer((byte) -85, out -> {
					out.writeShort(countPrizes());
					for (Hero h : this.account.heroes) {
						writeItem(out, 160, h.level);
					}
				});
				return;
			}
			openScreen(kind, out -> {
				if (kind == 43) {
					out.writeByte(61);
				}
				if (kind == 54) {
					Thing t = this.hero.items.get(0);
					writeItem(out, t, 0);
				}
			});
		}

		void itemList(DataOutputStream out, int kind, int page) throws IOException {
			Text.of("List " + kind + ", page " + page).write(out);
			List<Thing> types = this.hero == null ? List.of() : this.hero.items;
			int n = types.isEmpty() ? 0 : 1 + Math.abs(kind + page) % types.size();
			out.writeShort(n);
			for (int i = 0; i < n; ++i) {
				writeItem(out, types.get(i).id, 1);
			}
		}

		/** An item-work request, named back as received. */
		void work(byte code, DataInputStream in) throws IOException {
			String text = switch (code) {
			case -43 -> "Craft: item " + in.readUnsignedByte() + " x" + in.readInt() + ", item " + in.readUnsignedByte() + " x"
					+ in.readInt() + ", the third x" + in.readInt();
			case -51 -> "Transform: " + at(in);
			case -44 -> "Forge: " + at(in) + " with " + slots(in, in.readByte());
			case 107 -> "Upgrade: " + at(in) + ", extra slot " + in.readInt() + ", with " + slots(in, in.readByte());
			case -46 -> "Socket: " + at(in) + " with " + slots(in, in.available() / 4);
			case -69 -> "Socket: auto-fill";
			case -42 -> "New stat line: " + at(in) + ", mode " + in.readByte();
			case -25 -> "Merge: " + at(in) + " into " + at(in);
			case -47 -> "Extract: " + at(in) + ", stat " + in.readByte();
			case 105 -> "Dismantle: " + at(in);
			case -50 -> "Fuse: " + pairs(in);
			case 108 -> "Salvage (" + (in.readBoolean() ? "defence" : "attack") + "): " + slots(in, in.readByte());
			case 106 -> "Raise property " + in.readByte() + ": " + at(in) + " with " + slots(in, in.readByte());
			case 13, 14 -> "Transmute " + (code == 13 ? "preview" : "accepted") + ": " + at(in) + ", recipes " + in.readInt()
					+ " and " + in.readInt();
			case -24 -> "Transmute: cancelled";
			case -35 -> "Enhance: " + at(in) + " with " + slots(in, in.readByte());
			case -41 -> "Extend: source " + in.readByte() + ", owner " + in.readInt();
			case -40 -> "Renew: " + at(in);
			case -45 -> "Keys: " + slots(in, in.readByte());
			case -86 -> "Tickets: " + slots(in, in.readByte());
			case -53 -> "Special bag: " + slots(in, in.readByte());
			case -20 -> "Offer: " + pairs(in);
			default -> "Exchange: " + pairs(in);
			};
			if (code == 14 || code == -24) {
				// the transmute runs for the minute its window names, until cancelled
				int until = code == 14 ? (int) (System.currentTimeMillis() / 1000) + 60 : 0;
				answer(code, out -> out.writeInt(until));
			}
			message(text + ".");
		}

		/** An item as a request names it: its container, then its slot. */
		String at(DataInputStream in) throws IOException {
			return item(in.readByte(), in.readInt());
		}

		String item(int container, int slot) {
			Thing t = this.hero == null ? null : this.hero.item(container, slot);
			return (t == null ? "nothing" : "item " + t.id) + " in " + (container == 0 ? "" : "container " + container + " ")
					+ "slot " + slot;
		}

		String slots(DataInputStream in, int n) throws IOException {
			List<String> items = new ArrayList<>();
			for (int i = 0; i < n; ++i) {
				items.add(item(0, in.readInt()));
			}
			return named(items);
		}

		/** A count, then that many items as container and slot. */
		String pairs(DataInputStream in) throws IOException {
			int n = in.readByte();
			List<String> items = new ArrayList<>();
			for (int i = 0; i < n; ++i) {
				items.add(at(in));
			}
			return named(items);
		}

		String named(List<String> items) {
			return items.isEmpty() ? "nothing" : String.join(", ", items);
		}

		/** An NPC's menu (op 53); the rows answer with its id. */
		void sendNpcMenu(Npc npc) throws IOException {
			reply((byte) 53, out -> {
				Text.of(npc.name).write(out);
				out.writeByte(npc.rows.size());
				for (Row row : npc.rows) {
					Text.of(row.label()).write(out);
				}
				out.writeInt(npc.id);
			});
		}

		/** Op 60 opens a client screen by kind. */
		void openScreen(int kind, Body body) throws IOException {
			this.fusing = kind == 46;
			this.focusing = kind == 130;
			reply((byte) 60, out -> {
				out.writeByte(kind);
				body.write(out);
			});
		}

		void message(String text) throws IOException {
			reply((byte) -122, out -> {
				Text.of(text).write(out);
				out.writeByte(0);
			});
		}

		/** A -123 answer: its kind, then its data. */
		void answer(byte kind, Body body) throws IOException {
			reply((byte) -123, out -> {
				out.writeByte(kind);
				body.write(out);
			});
		}

		void reply(byte op, Body body) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			body.write(data);
			data.flush();
			this.out.write(frame(op, bytes.toByteArray()));
			this.out.flush();
		}
	}

	interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	/** The client's character table (TextRenderer.CHARSET). */
	static final String CHARSET = " 0123456789+-*='\"\\/_?.,\u02cb\u02ca~\u02c0:;|<>[]{}!@#$%^&()a\u00e1\u00e0\u1ea3\u00e3\u1ea1\u00e2\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u0103\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7bcd\u0111e\u00e9\u00e8\u1ebb\u1ebd\u1eb9\u00ea\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7fghi\u00ed\u00ec\u1ec9\u0129\u1ecbjklmno\u00f3\u00f2\u1ecf\u00f5\u1ecd\u00f4\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u01a1\u1edb\u1edd\u1edf\u1ee1\u1ee3pqrstu\u00fa\u00f9\u1ee7\u0169\u1ee5\u01b0\u1ee9\u1eeb\u1eed\u1eef\u1ef1vxy\u00fd\u1ef3\u1ef7\u1ef9\u1ef5zwA\u00c1\u00c0\u1ea2\u00c3\u1ea0\u00c2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u0102\u1eae\u1eb0\u1eb2\u1eb4\u1eb6BCD\u0110E\u00c9\u00c8\u1eba\u1ebc\u1eb8\u00ca\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6FGHI\u00cd\u00cc\u1ec8\u0128\u1ecaJKLMNO\u00d3\u00d2\u1ece\u00d5\u1ecc\u00d4\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u01a0\u1eda\u1edc\u1ede\u1ee0\u1ee2PQRSTU\u00da\u00d9\u1ee6\u0168\u1ee4\u01af\u1ee8\u1eea\u1eec\u1eee\u1ef0VXY\u00dd\u1ef2\u1ef6\u1ef8\u1ef4ZW";

	/** Board text is UTF-8: table indexes are spelt out. */
	static byte[] decodeForBoard(byte[] wire) {
		if (wire[0] == 0) {
			return Arrays.copyOfRange(wire, 3, wire.length);
		}
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < wire.length; ++i) {
			text.append(CHARSET.charAt(wire[i] & 0xff));
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A unit in Unit.readState's order. */
	static void writeUnit(DataOutputStream out, Hero h) throws IOException {
		h.name.write(out);
		out.writeByte(h.team); // class
		out.writeByte(0); // direction
		out.writeByte(h.team);
		out.writeByte(0); // body
		out.writeByte(0); // head
		out.writeByte(0); // hair
		out.writeShort(h.x);
		out.writeShort(h.y);
		out.writeByte(0); // facing
		out.writeByte(0); // state
		out.writeInt(h.level);
		out.writeInt(h.hp);
		out.writeInt(100);
		out.writeInt(h.mp);
		out.writeInt(h.mp);
		out.writeLong(0L);
		out.writeLong(1000L);
		out.writeByte(0); // tier
		out.writeShort(0); // no worn items
	}

	/** A monster: its type, then Monster3.readState's order. */
	static void writeMonster(DataOutputStream out, Monster m) throws IOException {
		out.writeShort(m.type());
		out.writeShort(0); // speed
		out.writeBoolean(false); // flipped
		Text.of("").write(out); // no owner
		out.writeShort(m.type());
		out.writeShort(m.x());
		out.writeShort(m.y());
		out.writeShort(m.level());
		out.writeByte(0); // sprite
		out.writeByte(2); // state
		out.writeInt(m.hp());
		out.writeInt(m.maxHp());
		out.writeByte(m.kind());
		out.writeByte(0); // no effects
	}

	/** An item in Item.readFrom's order. */
	static void writeItem(DataOutputStream out, int id, int quantity) throws IOException {
		writeItem(out, id, 0, 0, quantity, 0);
	}

	/** A hero's item, at a price (its sell price in the bag). */
	static void writeItem(DataOutputStream out, Thing t, int price) throws IOException {
		out.writeShort(t.id);
		out.writeByte(t.container);
		out.writeShort(t.slot);
		out.writeInt(t.quantity);
		out.writeByte(t.upgrade);
		out.writeByte(1); // level
		out.writeByte(0); // bonus
		out.writeBoolean(t.locked);
		out.writeBoolean(t.bound);
		out.writeLong(t.expiry);
		out.writeLong(t.owner);
		out.writeInt(price);
		Text.of("").write(out);
		Text.of(t.properties).write(out);
		t.inscription.write(out);
		Text.of("").write(out);
	}

	static void writeItem(DataOutputStream out, int id, int container, int slot, int quantity, int price) throws IOException {
		writeItem(out, new Thing(id, container, slot, quantity), price);
	}

	/** A frame as Packet.toBytes lays it out: data over 99 bytes deflated if smaller. */
	static byte[] frame(byte op, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (data.length > 99) {
			Deflater deflater = new Deflater(9);
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (!deflater.finished()) {
				packed.write(buffer, 0, deflater.deflate(buffer));
			}
			deflater.end();
			byte[] z = packed.toByteArray();
			boolean large = z.length + 4 > 32767;
			if (large || z.length + 4 < data.length) {
				out.write(large ? -128 : -80);
				out.write(op);
				if (large) {
					out.write(z.length >> 24);
					out.write(z.length >> 16);
				}
				out.write(z.length >> 8);
				out.write(z.length);
				out.writeBytes(z);
				return out.toByteArray();
			}
		}
		out.write(op);
		out.write(data.length >> 8);
		out.write(data.length);
		out.writeBytes(data);
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && inflater.needsInput()) {
					throw new IOException("Truncated deflate data");
				}
				out.write(buffer, 0, n);
			}
		} catch (java.util.zip.DataFormatException e) {
			throw new IOException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
