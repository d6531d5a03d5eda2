/*
 * Wraps a DataInputStream and reads byte arrays and strings from it in three length-prefixed
 * formats. readBytesInto and readByteAsShort declare IOException. The other read methods pass
 * failures through sneakyThrow, so callers get the original checked exception without declaring
 * it.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class DataReader {
    public DataInputStream input;

    public DataReader(DataInputStream stream) {
        input = stream;
    }

    public final void close() {
        try {
            if (input != null)
                input.close();
        } catch (Exception ex) {
        }
    }

    public final byte[] readLengthPrefixedBytes() {
        try {
            return readBytes(input.readInt());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // grows the buffer only as far as data actually arrives
    private byte[] readBytes(int length) throws IOException {
        if (length < 0)
            throw new IOException("Invalid length: " + length);
        // The buffer starts at no more than 8192 bytes and doubles toward length only as bytes
        // arrive. A large length with little data behind it therefore fails with EOFException
        // before much is allocated. For length 20000 the buffer goes 8192, 16384, 20000; a length
        // of 0 returns an empty array.
        byte[] data = new byte[Math.min(length, 8192)];
        int filled = 0;
        while (filled < length) {
            if (filled == data.length)
                data = Arrays.copyOf(data, (int) Math.min((long) length, (long) data.length * 2));
            int n = input.read(data, filled, data.length - filled);
            if (n < 0)
                throw new EOFException();
            filled += n;
        }
        return data;
    }

    public final byte[] readBytesInto(byte[] buffer, int offset, int length) throws IOException {
        input.readFully(buffer, offset, length);
        return buffer;
    }

    public final byte[] readAvailableBytes() {
        try {
            // available() counts bytes readable without blocking. For a reader built from a byte
            // array that is all remaining bytes; other streams may report fewer.
            byte[] data = new byte[input.available()];
            input.readFully(data);
            return data;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final String readString() {
        try {
            // A nonzero first byte is a character count, and each following byte indexes
            // TextRenderer.CHARSET. A zero first byte means a writeUTF string follows instead.
            short length = (short) input.readUnsignedByte();
            if (length == 0)
                return input.readUTF();

            String result = "";
            for (int i = 0; i < length; i++)
                result += TextRenderer.CHARSET.charAt(input.readUnsignedByte());

            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** A modified-UTF-8 string after a 16-bit length, as DataOutputStream.writeUTF writes it. */
    public final String readText() {
        try {
            return input.readUTF();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** UTF-8 bytes after a 32-bit length. */
    public final String readUtf8() {
        return new String(readLengthPrefixedBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    public DataReader(InputStream inputStream) {
        input = null;
        input = new DataInputStream(inputStream);
    }

    public final short readByteAsShort() throws IOException {
        return (short) input.readUnsignedByte();
    }

    public DataReader(byte[] data) {
        input = null;
        input = new DataInputStream(new ByteArrayInputStream(data));
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException and the cast is erased, so the
        // original throwable propagates unchanged. The return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
