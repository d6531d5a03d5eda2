package app.game;

import com.badlogic.gdx.Gdx;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Inflater;

/**
 * The game server connection, one shared instance. ConnectTask2 opens the socket, a PacketSenderTask
 * thread writes the queued frames and a QueueWorker thread reads frames, laid out as
 * Packet.toBytes writes them, and hands each packet to the listener.
 */
public final class Connection {
	/** Above 0 while a connection is being opened. */
	public static int state;
	/** Counted down once a frame by GameScreen. */
	public static int pendingCount;
	private static Connection instance;

	Connection2 connection;
	ByteWriter writer;
	DataReader reader;
	final Object lock = new Object();
	/** Frames waiting for the sender thread. */
	final Vector pending = new Vector();
	volatile boolean running;
	/** Set once connect has been called, cleared when the connection closes. */
	volatile boolean started;
	/** Set when a frame is queued; the sender clears it before it drains the queue. */
	volatile boolean flushing;
	/** Set while the connection is being opened. */
	volatile boolean waiting;
	/** Cleared when the connection is closed while it is still being opened. */
	volatile boolean enabled;
	private volatile boolean connected;
	/** Set when the last close came from the connection's own reader or writer: a drop, not asked for. */
	volatile boolean dropped;
	long bytesSent;
	Thread readThread;
	Thread writeThread;
	/** Started by ConnectTask2 once the handshake is queued; reports the connection to the listener. */
	Thread session;
	Listener listener;

	private Connection() {
	}

	public static Connection getInstance() {
		if (instance == null) {
			instance = new Connection();
			instance.listener = new PacketDispatcher();
		}
		return instance;
	}

	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * Opens a connection on new threads. A connection that is open or being opened is closed first,
	 * and its threads are given up to two seconds to end.
	 */
	public void connect(String host, int port) {
		Thread oldReader;
		Thread oldWriter;
		synchronized (this) {
			this.close();
			oldReader = this.readThread;
			oldWriter = this.writeThread;
		}
		try {
			if (oldReader != null) {
				oldReader.join(2000L);
			}
			if (oldWriter != null) {
				oldWriter.join(2000L);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			this.started = true;
			this.running = true;
			this.enabled = true;
			this.waiting = true;
			this.bytesSent = 0;
			this.pending.clear();
			state = 1;
			this.session = new Thread(new Runnable() {
				@Override
				public void run() {
					Connection.this.connected = true;
					state = 0;
					final Listener listener = Connection.this.listener;
					post(new Runnable() {
						@Override
						public void run() {
							listener.onConnect();
						}
					});
				}
			});
			this.readThread = new QueueWorker(this);
			this.writeThread = new Thread(new PacketSenderTask(this));
			this.readThread.start();
			this.writeThread.start();
			new Thread(new ConnectTask2(this, host, port)).start();
		}
	}

	/**
	 * Closes the connection; the listener hears of it as a disconnect when it was open, as an error
	 * when it failed while being opened.
	 */
	public static void disconnect() {
		getInstance().close();
	}

	synchronized void close() {
		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
		if (!this.started) {
			return;
		}
		boolean wasConnected = this.connected;
		boolean failed = !wasConnected && this.enabled;
		this.dropped = Thread.currentThread() == this.readThread || Thread.currentThread() == this.writeThread;
		this.started = false;
		this.running = false;
		this.enabled = false;
		this.connected = false;
		this.waiting = false;
		state = 0;
		this.reader = null;
		this.writer = null;
		this.pending.clear();
		synchronized (this.lock) {
			this.lock.notifyAll();
		}
		final Listener listener = this.listener;
		if (wasConnected) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onDisconnect();
				}
			});
		} else if (failed) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onError();
				}
			});
		}
	}

	/** Runs the task on the application's thread, or at once when there is no application. */
	private static void post(Runnable task) {
		if (Gdx.app == null) {
			task.run();
		} else {
			Gdx.app.postRunnable(task);
		}
	}

	/** Queues the packet's frame for the sender thread. */
	public void send(Packet packet) {
		byte[] frame = packet.toBytes();
		if (frame == null || !this.running) {
			return;
		}
		synchronized (this.lock) {
			this.pending.addElement(frame);
			this.flushing = true;
			this.lock.notifyAll();
		}
	}

	static void sendIdentity(Connection client, String identity) {
		Packet packet = new Packet((byte) -114);
		packet.writeString(identity);
		client.send(packet);
	}

	public void sendPosition(short x, short y) {
		this.sendPoint((byte) 1, x, y);
	}

	public void sendPositionAlt(short x, short y) {
		this.sendPoint((byte) 2, x, y);
	}

	public void sendDeltaX(int dx) {
		this.sendStep((byte) 3, dx);
	}

	public void sendDeltaXAlt(int dx) {
		this.sendStep((byte) 4, dx);
	}

	public void sendDeltaY(int dy) {
		this.sendStep((byte) 6, dy);
	}

	public void sendDeltaYAlt(int dy) {
		this.sendStep((byte) 8, dy);
	}

	/** Aims the ability of the given level at a unit. */
	public void setTargetId(int level, int targetId) {
		this.sendTarget((byte) 9, level, targetId);
	}

	/** Aims the ability of the given level at a monster or object, or at nothing with -1. */
	public void setTargetFlag(int level, int targetId) {
		this.sendTarget((byte) 13, level, targetId);
	}

	private void sendPoint(byte opcode, short x, short y) {
		try {
			Packet packet = new Packet(opcode);
			packet.writeShort(x);
			packet.writeShort(y);
			this.send(packet);
		} catch (IOException e) {
			Util.logError(e);
		}
	}

	private void sendStep(byte opcode, int delta) {
		Packet packet = new Packet(opcode);
		packet.writeByte(delta);
		this.send(packet);
	}

	private void sendTarget(byte opcode, int level, int targetId) {
		try {
			Packet packet = new Packet(opcode);
			packet.writeByte(level);
			packet.writeInt(targetId);
			this.send(packet);
		} catch (IOException e) {
			Util.logError(e);
		}
	}

	/**
	 * Reads one frame and hands its packet to the owner's listener: at once when direct, else on the
	 * application's thread. A frame is [opcode][16-bit length][data], or for deflated data
	 * [-80][opcode][16-bit length] or [-128][opcode][32-bit length].
	 */
	static void dispatchRead(Connection owner, DataReader in, boolean direct) throws IOException {
		byte first = in.input.readByte();
		byte opcode = first;
		int length;
		boolean deflated = first == -80 || first == -128;
		if (deflated) {
			opcode = in.input.readByte();
			length = first == -80 ? in.input.readUnsignedShort() : in.input.readInt();
		} else {
			length = in.input.readUnsignedShort();
		}
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		byte[] data = new byte[length];
		in.input.readFully(data);
		if (deflated) {
			data = inflate(data);
		}
		Packet packet = new Packet(opcode, data);
		final Listener listener = owner.listener;
		if (direct) {
			listener.onPacket(packet);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onPacket(packet);
				}
			});
		}
	}

	private static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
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
