/*
 * Collects big-endian primitives and strings in an in-memory byte buffer through a
 * DataOutputStream, then passes the bytes to Storage under a file path. The no-argument
 * constructor creates both the buffer and the stream. The other constructor wraps a stream the
 * caller supplies and leaves buffer null. After saveTo the stream and buffer fields are nulled, so
 * the writer cannot be written to again.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ByteWriter {
    public ByteArrayOutputStream buffer = null;
    DataOutputStream out = null;

    public ByteWriter() {
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    /**
     * Storage receives the bytes before anything is closed, and failures from the write or the
     * closes are logged instead of thrown.
     */
    public final void saveTo(String filePath) {
        try {
            Storage.write(filePath, buffer.toByteArray());
            OutputStream out = this.out;
            if (out != null) {
                out.close();
                this.out = null;
            }
            if (buffer != null) {
                buffer.close();
                buffer = null;
            }
        } catch (Exception e) {
            app.game.Util.logException(e);
        }
    }

    public final void close() {
        try {
            if (out != null) {
                out.close();
            }
            if (buffer != null) {
                buffer.close();
            }
        } catch (Exception e) {
            app.game.Util.logException(e);
        }
    }

    public final void writeBool(boolean value) throws IOException {
        out.writeBoolean(value);
    }

    /**
     * Checked IOExceptions leave this method unchecked through rethrow, so callers need no throws
     * clause.
     */
    public final void writeByte(int value) {
        try {
            out.writeByte(value);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    public final void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    public final void writeShort(int value) throws IOException {
        out.writeShort(value);
    }

    /**
     * A string of 1 to 255 chars is written as a length byte followed by one byte per char, each
     * byte being that char's index in TextRenderer.CHARSET; chars missing from the set become
     * index 0. An empty or longer string writes a 0 marker byte followed by writeUTF. Example:
     * "abc" takes 4 bytes.
     */
    public final void writeString(String value) {
        try {
            if (value.length() > 0 && value.length() <= 255) {
                out.writeByte(value.length());
                for (int i = 0; i < value.length(); i++) {
                    int charIndex = app.game.TextRenderer.CHARSET.indexOf(value.charAt(i));
                    if (charIndex < 0) {
                        charIndex = 0;
                    }
                    out.writeByte(charIndex);
                }
            } else {
                out.writeByte(0);
                out.writeUTF(value);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public ByteWriter(DataOutputStream out) {
        this.out = out;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as is; the return type
        // lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
