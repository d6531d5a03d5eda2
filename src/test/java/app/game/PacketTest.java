/*
 * Checks how Packet frames its payload and how the reader and writer classes encode numbers,
 * strings and length-prefixed bytes. A packet's toBytes output is fed back through readFrame,
 * which reads it with Connection.dispatchRead exactly as a received frame. A short frame is the
 * opcode, a two-byte length and the plain payload. A payload of more than 99 bytes is deflated
 * only when that makes it smaller, and then the frame starts with a marker byte before the opcode.
 * The last test checks DataReader alone, on bytes written by DataOutputStream.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** Packet's framing and the ByteWriter / DataReader wire forms. */
class PacketTest {

	/**
	 * Puts a capturing listener on the shared Connection, reads one frame and returns the first
	 * packet delivered.
	 */
	private static Packet readFrame(byte[] frame) throws IOException {
		List<Packet> got = new ArrayList<>();
		Connection owner = Connection.getInstance();
		Listener saved = owner.listener;
		owner.listener = new Listener() {
			public void onPacket(Packet packet) {
				got.add(packet);
			}

			public void onConnect() {
			}

			public void onDisconnect() {
			}

			public void onError() {
			}
		};
		try {
			DataReader in = new DataReader(new ByteArrayInputStream(frame));
			Connection.dispatchRead(owner, in, true);
			// After the frame the stream must be at its end, so every length byte and payload byte
			// was used.
			assertEquals(-1, in.input.read(), "the frame is read to its end");
		} finally {
			// The old listener goes back even when the read or the assertion fails, as the
			// Connection is shared by all tests.
			owner.listener = saved;
		}
		// get(0) fails if no packet was delivered.
		return got.get(0);
	}

	@Test
	void shortPayloadIsFramedPlainAndReadsBack() throws Exception {
		Packet p = new Packet((byte) 36);
		p.writeInt(123456);
		p.writeShort(-2);
		p.writeBoolean(true);
		p.writeLong(1L << 40);
		byte[] frame = p.toBytes();
		// Payload 4 + 2 + 1 + 8 = 15 bytes, so the header is 36, 0, 15 and the frame is 3 + 15 =
		// 18.
		assertArrayEquals(new byte[] { 36, 0, 15 }, java.util.Arrays.copyOf(frame, 3));
		assertEquals(18, frame.length);

		Packet in = readFrame(frame);
		assertEquals(36, in.opcode);
		assertEquals(123456, in.readInt());
		assertEquals(-2, in.readShort());
		assertEquals(true, in.readBoolean());
		assertEquals(1L << 40, in.readLong());
	}

	@Test
	void payloadOver99BytesIsDeflatedWhenSmaller() throws Exception {
		// 1 + 60 × 2 = 121 payload bytes, over 99, of repeated shorts, which deflate to fewer
		// bytes.
		Packet p = new Packet((byte) -123);
		p.writeByte(-127);
		for (int i = 0; i < 60; ++i) {
			p.writeShort(7);
		}
		byte[] frame = p.toBytes();
		// A deflated frame puts -80 first and the opcode second; its two-byte length counts
		// everything after the first four bytes.
		assertEquals(-80, frame[0]);
		assertEquals(-123, frame[1]);
		assertEquals(frame.length - 4, ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF));

		Packet in = readFrame(frame);
		assertEquals(-123, in.opcode);
		assertEquals(-127, in.readByte());
		for (int i = 0; i < 60; ++i) {
			assertEquals(7, in.readShort());
		}
	}

	@Test
	void payloadOf99BytesOrIncompressibleStaysPlain() throws Exception {
		Packet exact = new Packet((byte) 5);
		for (int i = 0; i < 99; ++i) {
			exact.writeByte(0);
		}
		byte[] frame = exact.toBytes();
		assertEquals(5, frame[0]);
		// 99 bytes is not over the limit, so frame[0] is the opcode and the low length byte is 99.
		assertEquals(99, frame[2]);

		byte[] noise = new byte[200];
		new Random(1).nextBytes(noise);
		Packet random = new Packet((byte) 5);
		for (byte b : noise) {
			random.writeByte(b);
		}
		frame = random.toBytes();
		// 200 random bytes do not shrink when deflated, so they are sent plain with the length 0,
		// 200.
		assertArrayEquals(new byte[] { 5, 0, (byte) 200 }, java.util.Arrays.copyOf(frame, 3));
		assertArrayEquals(noise, readFrame(frame).reader.readAvailableBytes());
	}

	@Test
	void deflatedFrameOver32767BytesCarriesA32BitLength() throws Exception {
		byte[] noise = new byte[40000];
		new Random(2).nextBytes(noise);
		Packet p = new Packet((byte) 99);
		p.writeBytes(noise);
		byte[] frame = p.toBytes();
		assertEquals(-128, frame[0]);
		assertEquals(99, frame[1]);
		int length = ((frame[2] & 0xFF) << 24) | ((frame[3] & 0xFF) << 16) | ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
		assertEquals(frame.length - 6, length);

		assertArrayEquals(noise, readFrame(frame).readAll());
	}

	@Test
	void stringsUseCharacterIndexesUpTo255AndUtfOtherwise() throws Exception {
		// A 300-character string is longer than 255, so it is written in UTF form instead of as
		// character indexes.
		String longText = "x".repeat(300);
		Packet p = new Packet((byte) 1);
		p.writeString("Abc 12");
		p.writeString("");
		p.writeString(longText);
		p.writeString("a\u4e00b");
		Packet in = readFrame(p.toBytes());
		assertEquals("Abc 12", in.readString());
		assertEquals("", in.readString());
		assertEquals(longText, in.readString());
		// a character missing from the table is sent as the space
		assertEquals("a b", in.readString());

		ByteWriter w = new ByteWriter();
		w.writeString("ab");
		w.out.flush();
		byte[] bytes = w.buffer.toByteArray();
		// Bytes for "ab": the length 2, then each character's index in TextRenderer.CHARSET.
		assertArrayEquals(new byte[] { 2, (byte) TextRenderer.CHARSET.indexOf('a'), (byte) TextRenderer.CHARSET.indexOf('b') }, bytes);
	}

	@Test
	void readerTextFormsAndBadLengths() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("title");
		// "tên" is 4 bytes in UTF-8 because ê takes two, and that count is the int written before
		// the bytes.
		byte[] utf8 = "tên".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		out.writeInt(utf8.length);
		out.write(utf8);
		DataReader reader = new DataReader(bytes.toByteArray());
		// readText reads writeUTF's form, with a two-byte length; readUtf8 reads the four-byte
		// length and then the UTF-8 bytes.
		assertEquals("title", reader.readText());
		assertEquals("tên", reader.readUtf8());

		// Four 0xFF bytes read as the length -1, which throws an IOException.
		assertThrows(IOException.class, () -> new DataReader(new byte[] { -1, -1, -1, -1 }).readLengthPrefixedBytes());
		// The length 9 with only 2 bytes after it ends in EOFException, the narrower type.
		assertThrows(EOFException.class, () -> new DataReader(new byte[] { 0, 0, 0, 9, 1, 2 }).readLengthPrefixedBytes());
	}
}
