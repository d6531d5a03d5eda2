/*
 * Stands in for the game server on a loopback socket so tests can drive the real client end to
 * end. The constructor starts a headless application, loads game data if no maps are loaded yet,
 * lets `Connection` connect to a one-client listener and starts a daemon thread that parses
 * incoming frames into `received`. Tests read frames with `expect` or `silent`, send packets with
 * `reply` or `served`, run UI code on the application thread through `onApp` and poll shared state
 * with `await`. The static helpers build packets in the field order the client reads and press
 * screens by dispatching made-up `ClickRegion` events. `StandIn` is a JUnit extension that runs a
 * separate server process for a whole test class instead.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.zip.Inflater;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Test peer on loopback in the server's place, with a headless application. */
final class Wire implements AutoCloseable {
	private final HeadlessApplication app;
	private final ServerSocket listener;
	private final Socket socket;
	private final OutputStream out;
	/**
	 * Only the reader thread fills this queue, and only `expect` and `silent` drain it, so a frame
	 * that either of them skips is gone for good.
	 */
	private final BlockingQueue<Packet> received = new LinkedBlockingQueue<>();

	/**
	 * The order matters: `connect` must come before `accept`, and `await` must come last. `accept`
	 * waits up to 10 seconds for the client and throws a timeout if it never dials in. The final
	 * `await` gives the client up to 5 seconds to report itself connected.
	 */
	private Wire() throws Exception {
		app = new HeadlessApplication(new ApplicationAdapter() {
		});
		// Data is read only while no map infos are loaded, so later instances in the same JVM
		// reuse what the first one read.
		if (Game.getInstance().mapInfos.length == 0) {
			Game.getInstance().readData(Storage.loadText("arr_data_game", 0));
		}
		// Port 0 lets the system pick a free port. A backlog of 1 and the loopback bind limit the
		// listener to the one local client.
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Connection.getInstance().connect("127.0.0.1", listener.getLocalPort());
		listener.setSoTimeout(10000);
		socket = listener.accept();
		out = socket.getOutputStream();
		// The thread is a daemon, so a reader blocked in `readByte` cannot keep the JVM alive
		// after the tests end.
		Thread reader = new Thread(this::readFrames);
		reader.setDaemon(true);
		reader.start();
		await(() -> Connection.getInstance().isConnected());
	}

	static Wire open() throws Exception {
		return new Wire();
	}

	/**
	 * Each frame is an opcode byte, then an unsigned big-endian 16-bit length, then that many
	 * payload bytes. If the first byte is -80, the real opcode follows and the payload is
	 * deflated. For example, the bytes -80, 5, 0, 3 and three data bytes give a frame with opcode
	 * 5 whose payload is those three bytes inflated. Any `IOException` ends the loop and the
	 * thread quietly: end of stream, a closed socket or a bad deflate stream. After that no frames
	 * arrive and `expect` fails on its timeout.
	 */
	private void readFrames() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				// only -80 marks deflated data; -128 is an opcode
				byte opcode = in.readByte();
				boolean deflated = opcode == -80;
				if (deflated) {
					opcode = in.readByte();
				}
				byte[] data = new byte[in.readUnsignedShort()];
				in.readFully(data);
				received.add(new Packet(opcode, deflated ? inflate(data) : data));
			}
		} catch (IOException e) {
		}
	}

	/**
	 * The payload is inflated as a zlib stream until `finished()` reports its end. A
	 * `DataFormatException` is rethrown as an `IOException`, so a corrupt payload stops the
	 * reader. `end()` in `finally` frees the inflater's native memory on every path.
	 */
	private static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				out.write(buffer, 0, inflater.inflate(buffer));
			}
		} catch (java.util.zip.DataFormatException e) {
			throw new IOException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/** The next frame with this opcode (and first byte, if given). */
	Packet expect(int opcode, int... sub) throws InterruptedException {
		// A single 5-second deadline covers every frame skipped on the way. `Math.max(1, ...)`
		// keeps the poll timeout positive once the deadline has passed, so the last poll returns
		// null and `assertNotNull` fails.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			Packet packet = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertNotNull(packet, "no frame with opcode " + opcode);
			// Both sides are cast to byte, so callers can pass ints such as 107 or -123. A frame
			// with another opcode, or the same opcode with a different first byte, is thrown away.
			if (packet.opcode != (byte) opcode) {
				continue;
			}
			// When `sub` is given, its byte is consumed, so the returned packet reads from the
			// field after it. For example, after `expect(-123, -43)`, `readByte()` returns the
			// byte that follows -43.
			if (sub.length == 0 || packet.readByte() == (byte) sub[0]) {
				return packet;
			}
		}
	}

	/**
	 * Every frame polled here is used up. The method returns false as soon as a frame with the
	 * opcode turns up. It returns true only once 500 ms pass with no frame at all, so steady
	 * traffic of other opcodes keeps it waiting.
	 */
	boolean silent(int opcode) throws InterruptedException {
		Packet packet;
		while ((packet = received.poll(500, TimeUnit.MILLISECONDS)) != null) {
			if (packet.opcode == (byte) opcode) {
				return false;
			}
		}
		return true;
	}

	void reply(Packet packet) throws IOException {
		out.write(packet.toBytes());
		out.flush();
	}

	/**
	 * `before` is taken before sending, so a scene opened by this packet counts as a change. The
	 * wait also rejects the world itself, so falling back to the world is not mistaken for a new
	 * screen. If the packet opens nothing, `await` fails after 5 seconds.
	 */
	Scene served(Packet packet) throws Exception {
		GameScreen2 world = GameScreen2.getInstance();
		Scene before = world.current;
		reply(packet);
		await(() -> world.current != before && world.current != world);
		return world.current;
	}

	/**
	 * Only the accepted socket is closed: the client loses its connection, and the reader thread
	 * ends on its next read.
	 */
	void drop() throws IOException {
		socket.close();
	}

	/**
	 * The one-element array lets the lambda set a flag that the calling thread then polls. If
	 * `task` throws, the flag is never set and `await` fails with "timed out".
	 */
	void onApp(Runnable task) throws InterruptedException {
		boolean[] done = new boolean[1];
		app.postRunnable(() -> {
			task.run();
			done[0] = true;
		});
		await(() -> done[0]);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		await(condition, 5000);
	}

	/**
	 * The condition is checked at least once, even when `millis` is 0, and then every 20 ms. Once
	 * the deadline has passed, `assertTrue` fails with "timed out".
	 */
	static void await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20L);
		}
	}

	/**
	 * The method waits until the current scene is an instance of `type`, and only then casts it.
	 */
	static <T> T shown(Class<T> type) throws InterruptedException {
		await(() -> type.isInstance(GameScreen2.getInstance().current));
		return type.cast(GameScreen2.getInstance().current);
	}

	/** Below 32768: the server list keeps ports as shorts. */
	static int freePort() {
		// Candidates are drawn from [20000, 32000), which keeps them below 32768. Each one is
		// bound and closed again by try-with-resources, so a port that bound is left free for the
		// caller. After 100 failed attempts the method gives up with an `IllegalStateException`.
		Random random = new Random();
		for (int i = 0; i < 100; ++i) {
			int candidate = 20000 + random.nextInt(12000);
			try (ServerSocket probe = new ServerSocket(candidate, 1, InetAddress.getLoopbackAddress())) {
				return candidate;
			} catch (IOException e) {
			}
		}
		throw new IllegalStateException("no free port");
	}

	/** The stand-in server (stubs/server) as a child process for a test class. */
	static final class StandIn implements BeforeAllCallback, AfterAllCallback {
		/**
		 * The port is set in `beforeAll`, and test classes read it to point the client at the
		 * server process.
		 */
		int port;
		private HeadlessApplication app;
		private Process server;

		@Override
		public void beforeAll(ExtensionContext context) throws Exception {
			// The headless application provides the `Gdx` context that client code needs while no
			// `Wire` is open.
			app = new HeadlessApplication(new ApplicationAdapter() {
			});
			port = freePort();
			// The server runs on the same Java runtime as the tests, which runs the single source
			// file directly. Its stdout and stderr are appended to one log file.
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			server = new ProcessBuilder(java, "stubs/server/StandInServer.java", String.valueOf(port)).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in-server.log"))).start();
			// A 30-second budget covers the time the child takes to compile its source and start
			// listening. Each probe opens a short TCP connection and closes it again.
			await(() -> {
				try (Socket s = new Socket("127.0.0.1", port)) {
					return true;
				} catch (IOException e) {
					return false;
				}
			}, 30000);
		}

		@Override
		public void afterAll(ExtensionContext context) {
			// The client disconnects before the process is destroyed, and the application exits
			// last.
			Connection.disconnect();
			server.destroy();
			app.exit();
		}
	}

	/**
	 * Type `i` has id `i`, the name "Item"+i, an empty description and the given side. The same
	 * array is stored as item, stat and property types, so setting a field through `type(200)`
	 * also shows through `propertyTypes[200]`.
	 */
	static void plainTypes(int side) {
		ItemInfo[] types = new ItemInfo[1000];
		for (int i = 0; i < types.length; ++i) {
			types[i] = new ItemInfo(i);
			types[i].name = "Item" + i;
			types[i].description = "";
			types[i].side = (byte) side;
		}
		Game.getInstance().itemTypes = types;
		Game.getInstance().statTypes = types;
		Game.getInstance().propertyTypes = types;
	}

	/**
	 * The event comes from a 1×1 region at the origin with no anchor, so `screen` sees only the
	 * code.
	 */
	static void click(Callback screen, int code) {
		screen.handleEvent(new ClickRegion(code, 0, 0, 1, 1, null, screen), 0, 0);
	}

	/**
	 * Only the scene's own regions are searched, not its widgets. The anchor's row is set first,
	 * because the handler reads `selected` from the region's anchor.
	 */
	static void pick(Scene scene, int code, int row) {
		ClickRegion region = find(scene.createItems(), code);
		if (region == null) {
			throw new AssertionError("no list " + code);
		}
		region.anchor.selected = row;
		scene.handleEvent(region, 100, 0);
	}

	/** The menu acts on the row three frames later. */
	static void pick(MenuScreen2 menu, int row) {
		// Region 1001 is the menu list. Tapping it at `row` selects that row, and the three
		// `lateUpdateAll` calls let the menu act on it.
		tap(menu, 1001, row);
		for (int i = 0; i < 3; i++) {
			menu.lateUpdateAll();
		}
	}

	static void choose(Scene scene, int row) {
		// This assumes the focused widget is a `ListPanel2` whose first region holds the list
		// anchor. Otherwise the cast fails.
		ListPanel2 menu = (ListPanel2) scene.focusWidget;
		ClickRegion region = (ClickRegion) menu.createItems().firstElement();
		region.anchor.selected = row;
		menu.handleEvent(region, 0, 0);
	}

	static ClickRegion find(Vector regions, int code) {
		// The search is linear and returns the first match. It returns null when `regions` is null
		// or no region has the code.
		for (int i = 0; regions != null && i < regions.size(); ++i) {
			if (((ClickRegion) regions.elementAt(i)).code == code) {
				return (ClickRegion) regions.elementAt(i);
			}
		}
		return null;
	}

	static ClickRegion region(Scene screen, int code) {
		// `i` starts at -1, so the scene's own regions are searched before each widget in turn. A
		// code on the scene therefore wins over the same code on a widget.
		for (int i = -1; i < screen.widgets.size(); i++) {
			ClickRegion region = find((i < 0 ? screen : (Callback) screen.widgets.get(i)).createItems(), code);
			if (region != null) {
				return region;
			}
		}
		throw new AssertionError("no region " + code + " on " + screen.getClass().getSimpleName());
	}

	static void tap(Scene screen, int code) {
		ClickRegion region = region(screen, code);
		region.owner.handleEvent(region, 0, 0);
	}

	static void tap(Scene screen, int code, int row) {
		ClickRegion region = region(screen, code);
		Slider list = region.anchor;
		if (list != null) {
			// Press and release land inside row `row` along the list's axis: x when `orientation`
			// is 0, otherwise y, with the other coordinate at 1. For example, `itemSize` 30 and
			// `row` 2 give 61.
			int at = row * list.itemSize + 1;
			list.beginDrag(list.orientation == 0 ? at : 1, list.orientation == 0 ? 1 : at);
			list.handleRelease(list.orientation == 0 ? at : 1, list.orientation == 0 ? 1 : at);
		}
		region.owner.handleEvent(region, 0, 0);
	}

	static void tap(Widget widget) {
		// The widget's first region stands for the widget itself.
		ClickRegion region = (ClickRegion) widget.createItems().get(0);
		region.owner.handleEvent(region, 0, 0);
	}

	static void dropDown(ScrollList list, int row) {
		// The first tap opens the list. The cursor's row is then set and sent as event -1002, and
		// four ticks follow.
		tap(list);
		list.cursor.selected = row;
		list.handleEvent(new ClickRegion(-1002, 0, 0, 1, 1, list.cursor, list), 0, 0);
		for (int i = 0; i < 4; i++) {
			list.tick();
		}
	}

	static <T> Vector<T> widgets(Scene scene, Class<T> type) {
		Vector<T> found = new Vector<>();
		for (Object widget : scene.widgets) {
			if (type.isInstance(widget)) {
				found.add(type.cast(widget));
			}
		}
		return found;
	}

	static void type(Scene screen, String text) {
		// Only the first `TextField` among the widgets gets the text.
		for (Object widget : screen.widgets) {
			if (widget instanceof TextField) {
				((TextField) widget).setText(text);
				return;
			}
		}
		throw new AssertionError("no text field");
	}

	static Scene bar(int code) {
		GameScreen2 world = GameScreen2.getInstance();
		// Region 1001 on the world opens a bar scene, and `code` is then tapped on whatever scene
		// that is.
		tap(world, 1001);
		tap(world.current, code);
		return world.current;
	}

	static void settle(Scene screen) {
		// At most 400 frames are run, and the method fails if the scroll animation is still
		// running after them.
		for (int i = 0; i < 400 && screen.scrollAnim != null; i++) {
			screen.lateUpdateAll();
		}
		assertTrue(screen.scrollAnim == null, "still sliding");
	}

	static void sideMenu(int row) {
		// The screen is settled before the tap so the list is in place, and again after it. One
		// more frame follows.
		LevelSelectScreen menu = (LevelSelectScreen) bar(513);
		settle(menu);
		tap(menu, 1100, row);
		settle(menu);
		menu.lateUpdateAll();
	}

	static CityScreen bag() {
		GameScreen2 world = GameScreen2.getInstance();
		// Event 1068 is sent straight to the world, and the cast assumes it leaves a `CityScreen`
		// current.
		world.handleEvent(1068, null, world);
		return (CityScreen) world.current;
	}

	static ItemActionPanel cell(CityScreen screen, int cell) {
		// `board[0]` is pointed at `cell` and event 5001 is sent. The returned panel is the owner
		// of the `ContextMenu` that becomes focused.
		screen.selectItem(screen.getItemCount());
		screen.board[0].selected = cell;
		screen.handleEvent(new ClickRegion(5001, 0, 0, 1, 1, screen.board[0], screen), 0, 0);
		return ((ContextMenu) screen.focusWidget).owner;
	}

	static void press(ItemActionPanel panel, int action) {
		boolean offered = false;
		// The assertion passes if any button has the action id, so the click below hits only an
		// offered action.
		for (Button button : panel.buttons) {
			offered |= button.actionId == action;
		}
		assertTrue(offered, "no button " + action);
		click(panel, action);
	}

	static GameScreen2 world() {
		// This resets the world to a stack holding only itself, which is also current and the
		// screen manager, so a test starts with no layers open.
		GameScreen2 world = GameScreen2.getInstance();
		Game.getInstance().screenManager = world;
		world.screenStack.clear();
		world.screenStack.addElement(world);
		world.current = world;
		return world;
	}

	/** Item.readFrom's order; texts, where given, are its four strings (properties second, inscription third). */
	static void writeItem(Packet p, int id, int container, int slot, int quantity, int price, String... texts) throws IOException {
		// The values from the byte after quantity through the two longs are fixed. Missing texts
		// are written as empty strings, and texts past the fourth are ignored.
		p.writeShort(id);
		p.writeByte(container);
		p.writeShort(slot);
		p.writeInt(quantity);
		p.writeByte(0);
		p.writeByte(1);
		p.writeByte(0);
		p.writeBoolean(false);
		p.writeBoolean(false);
		p.writeLong(-1L);
		p.writeLong(-1L);
		p.writeInt(price);
		for (int i = 0; i < 4; ++i) {
			p.writeString(i < texts.length ? texts[i] : "");
		}
	}

	/** Op 65: {type, container, slot, quantity} each. */
	static void items(Wire wire, int[]... items) throws Exception {
		// The count goes out as a short, and each item is written with price 0 and no texts. At
		// least one item is needed, because the wait indexes the last one: it returns once that
		// item's slot in its container is filled.
		Packet p = new Packet((byte) 65);
		p.writeShort(items.length);
		for (int[] item : items) {
			writeItem(p, item[0], item[1], item[2], item[3], 0);
		}
		wire.reply(p);
		await(() -> Unit.current().findItemArray(items[items.length - 1][1])[items[items.length - 1][2]] != null);
	}

	/** In Unit.readState's order. */
	static void writeUnit(Packet p, String name, int x, int y) throws IOException {
		p.writeString(name);
		// Of the six bytes, only the first is 1.
		for (int i = 0; i < 6; i++) {
			p.writeByte(i == 0 ? 1 : 0);
		}
		p.writeShort(x);
		p.writeShort(y);
		p.writeByte(0);
		p.writeByte(0);
		for (int i = 0; i < 5; i++) {
			p.writeInt(100);
		}
		p.writeLong(0);
		p.writeLong(1000);
		p.writeByte(0);
		p.writeShort(0);
	}

	/** Op -127 up to its monsters: the player "walker" at x, y, past the tutorial (stage 20). */
	static Packet enterWorld(int x, int y) throws IOException {
		Packet p = new Packet((byte) -127);
		p.writeInt(7);
		writeUnit(p, "walker", x, y);
		p.writeByte(20);
		p.writeByte(0);
		p.writeShort(0);
		return p;
	}

	static Packet screen(int kind) {
		// Callers may append more fields after the kind, as the craft test does with one extra
		// byte.
		Packet p = new Packet((byte) 60);
		p.writeByte(kind);
		return p;
	}

	static Packet answer(int n) {
		Packet p = new Packet((byte) 20);
		p.writeByte(n);
		return p;
	}

	/** Op 53: the code a chosen row goes back with. */
	static Packet menu(String title, int code, String... rows) throws IOException {
		Packet p = new Packet((byte) 53);
		p.writeString(title);
		p.writeByte(rows.length);
		for (String row : rows) {
			p.writeString(row);
		}
		p.writeInt(code);
		return p;
	}

	static Item give(int slot, int id) {
		// Whatever is in the slot is overwritten. The item is returned so the caller can set
		// fields on the object the client will see.
		Item item = new Item(id);
		item.slot = slot;
		item.name = "";
		Unit.current().items[slot] = item;
		return item;
	}

	static ItemInfo type(int id) {
		return Game.getInstance().itemTypes[id];
	}

	static void confirm(int code) {
		// This assumes a `MessageDialog` is the current scene.
		click((MessageDialog) GameScreen2.getInstance().current, code);
	}

	static <T> T on(ApplicationType type, Supplier<T> task) {
		Application real = Gdx.app;
		// Inside `task`, `getType()` reports `type`, and every other call goes to the real
		// application. `finally` restores the real one even if `task` throws.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(proxy, method, args) -> method.getName().equals("getType") ? type : method.invoke(real, args));
		try {
			return task.get();
		} finally {
			Gdx.app = real;
		}
	}

	@Override
	public void close() throws Exception {
		// The application exits before the client disconnects, and the test side's socket and
		// listener close last.
		app.exit();
		Connection.disconnect();
		socket.close();
		listener.close();
	}
}
