/*
 * Holds one message as an opcode plus either a writer for outgoing data or a reader over received
 * bytes, chosen by constructor. Write methods append to the writer, and toBytes frames the payload
 * with a header and optional deflate, then closes the packet. send and sendIfConnected hand the
 * packet to the Connection singleton, send also connecting and waiting when needed. Read methods
 * pull typed values in the order the sender wrote them, and the ones marked SneakyThrows rethrow
 * I/O errors without declaring them.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import lombok.SneakyThrows;

public final class Packet implements Cloneable {
  public byte opcode;
  public DataReader reader;
  private ByteWriter writer;

  /**
   * Outgoing packet: only write methods apply, since the reader stays null.
   */
  public Packet(final byte opcode) {
    this.reader = null;
    this.writer = null;
    this.opcode = opcode;
    this.writer = new ByteWriter();
  }

  /**
   * Incoming packet: only read methods apply, since the writer stays null.
   */
  public Packet(final byte opcode, final byte[] array) {
    this.reader = null;
    this.writer = null;
    this.opcode = opcode;
    this.reader = new DataReader(array);
  }

  /** A new outgoing packet with the given opcode. */
  public static Packet obtain(final byte opcode) {
    return new Packet(opcode);
  }

  /**
   * Same as obtain.
   */
  public static Packet create(final byte opcode) {
    return new Packet(opcode);
  }

  public static Packet createLoginPacket(final byte b) {
    final Packet p = new Packet((byte) -125);
    p.writeByte(b);
    return p;
  }

  /**
   * The argument is not written; the payload is always the single byte -128.
   */
  public static Packet createLogoutPacket(final byte b) {
    final Packet p = new Packet((byte) -124);
    p.writeByte(-128);
    return p;
  }

  public static Packet createMovePacket(final byte b) {
    final Packet p = new Packet((byte) -123);
    p.writeByte(b);
    return p;
  }

  public static Packet createChatPacket(final byte b) {
    final Packet p = new Packet((byte) -122);
    p.writeByte(b);
    return p;
  }

  /**
   * Writes the fixed byte 18 whatever b is.
   */
  public static Packet createPingPacket(final byte b) {
    final Packet p = new Packet((byte) -112);
    p.writeByte(18);
    return p;
  }

  /**
   * Writes the fixed byte 4 whatever b is.
   */
  public static Packet createRequestPacket(final byte b) {
    final Packet p = new Packet((byte) -111);
    p.writeByte(4);
    return p;
  }

  // Payloads over 99 bytes are deflated when that makes them smaller;
  // the first bytes of the frame hold the marker, opcode and length.
  public final byte[] toBytes() {
    byte[] compressed = null;
    byte[] raw = null;
    ByteArrayOutputStream stream = null;
    try {
      // Incoming packets have no writer and give null.
      if (this.writer == null) {
        return null;
      }
      this.writer.out.flush();
      raw = this.writer.buffer.toByteArray();
      stream = new ByteArrayOutputStream();
      final int origLen = raw.length;
      // Small payloads get a 3-byte header of opcode and 16-bit length, so a 10-byte payload
      // starts [opcode, 0, 10].
      if (raw.length > 99) {
        final Deflater deflater = new Deflater();
        deflater.setLevel(9);
        deflater.setInput(raw);
        deflater.finish();
        // Four placeholder bytes reserve room for a header written over them below.
        stream.write(raw, 0, 4);
        final byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
          final int bytesRead = deflater.deflate(buffer);
          stream.write(buffer, 0, bytesRead);
        }
        deflater.end();
        compressed = stream.toByteArray();
        // Large results get a 6-byte header: -128, the opcode, then the deflated length as 4
        // big-endian bytes over the placeholders.
        if (compressed.length > 32767) {
          final int adjustedLen = compressed.length - 4;
          stream.reset();
          final byte[] opcodeHeader = { -128, this.opcode };
          stream.write(opcodeHeader);
          stream.write(compressed);
          compressed = stream.toByteArray();
          compressed[2] = (byte) (adjustedLen >> 24 & 0xFF);
          compressed[3] = (byte) (adjustedLen >> 16 & 0xFF);
          compressed[4] = (byte) (adjustedLen >> 8 & 0xFF);
          compressed[5] = (byte) (adjustedLen & 0xFF);
        } else if (compressed.length < raw.length) {
          final int adjustedLen = compressed.length - 4;
          compressed[0] = -80;
          compressed[1] = this.opcode;
          compressed[2] = (byte) (adjustedLen >> 8 & 0xFF);
          compressed[3] = (byte) (adjustedLen & 0xFF);
        } else {
          stream.reset();
          final byte[] header = { this.opcode, (byte) (origLen >> 8), (byte) origLen };
          stream.write(header);
          stream.write(raw);
          compressed = stream.toByteArray();
        }
      } else {
        final byte[] header = { this.opcode, (byte) (origLen >> 8), (byte) origLen };
        stream.write(header);
        stream.write(raw);
        compressed = stream.toByteArray();
      }
      stream.close();
    } catch (final Exception ex) {
      Util.logError(ex);
      return null;
    } finally {
      // The packet is closed even on failure, so its writer is finished after one call.
      this.close();
    }
    return compressed;
  }

  public final void close() {
    if (this.reader != null) {
      this.reader.close();
    }
    if (this.writer != null) {
      this.writer.close();
    }
  }

  public final byte[] readAll() {
    return this.reader.readLengthPrefixedBytes();
  }

  /**
   * SneakyThrows lets I/O errors, such as running out of data, escape without a throws clause.
   */
  @SneakyThrows
  public final boolean readBoolean() {
    return this.reader.input.readBoolean();
  }

  @SneakyThrows
  public final byte readByte() {
    return this.reader.input.readByte();
  }

  @SneakyThrows
  public final int readInt() {
    return this.reader.input.readInt();
  }

  @SneakyThrows
  public final long readLong() {
    return this.reader.input.readLong();
  }

  @SneakyThrows
  public final short readShort() {
    return this.reader.input.readShort();
  }

  public final String readString() {
    return this.reader.readString();
  }

  @SneakyThrows
  public final int readUnsignedShort() {
    return this.reader.input.readUnsignedShort();
  }

  public final void send() {
    // Sent on the open connection; without one, queued packets are discarded and this one is sent
    // on a new connection.
    if (Connection.getInstance().isConnected()) {
      this.sendIfConnected();
      return;
    }
    Connection.getInstance().pending.clear();
    this.flushWhenConnected();
  }

  public final void sendIfConnected() {
    // The packet is closed only after a hand-off; when not connected it is neither sent nor
    // closed.
    if (Connection.getInstance().isConnected()) {
      Connection.getInstance().send(this);
      this.close();
    }
  }

  private void flushWhenConnected() {
    try {
      // Starts a connection only if none was started yet.
      if (!Connection.getInstance().started) {
        Game2.getInstance().connect();
      }
      // Wait up to 20 * 500 ms for the connection.
      int timeout = 20;
      while (timeout > 0 && !Connection.getInstance().isConnected()) {
        timeout--;
        Util.sleep(500L);
      }
    } catch (Exception e) {
      Util.logError(e);
    }
    // Sent after the wait whether or not the connection came up.
    Connection.getInstance().send(this);
    this.close();
  }

  @SneakyThrows
  public final void writeBytes(final byte[] array) {
    // Writes a 4-byte length prefix, then the bytes; an empty array writes just the prefix.
    this.writer.out.writeInt(array.length);
    this.writer.out.write(array);
  }

  public final void writeBoolean(final boolean b) throws IOException {
    this.writer.writeBool(b);
  }

  public final void writeByte(final int b) {
    this.writer.writeByte(b);
  }

  public final void writeShort(final int value) throws IOException {
    this.writer.writeShort(value);
  }

  public final void writeLong(final long value) throws IOException {
    this.writer.writeLong(value);
  }

  public final void writeInt(final int value) throws IOException {
    this.writer.writeInt(value);
  }

  public final void writeString(final String value) {
    this.writer.writeString(value);
  }

  public final void write(final int b) {
    this.writer.writeByte(b);
  }

  /**
   * Like writeInt and writeLong, but with no checked exception to declare.
   */
  @SneakyThrows
  public final void writeIndex(final int index) {
    this.writer.writeInt(index);
  }

  @SneakyThrows
  public final void writeValue(final long value) {
    this.writer.writeLong(value);
  }
}
