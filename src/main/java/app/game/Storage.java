package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The game's saved data: named records (bytes, strings, flags, numbers), downloaded files and
 * images, all in one folder of the user's home directory. A record name without an extension is
 * kept as name + ".bin". Reading a name that is no record falls back to a file of that path, then
 * to the program's resources; names starting with http:// or https:// are downloaded.
 */
public class Storage {
	/** The save folder, relative to the user's home directory. */
	public static final String basePath = ".gamedata/";
	/** The save folder as an absolute path, ending with the separator. */
	public static final String directory = System.getProperty("user.home") + File.separator + basePath;

	private static FileHandle record(String name) {
		String last = name.substring(name.lastIndexOf('/') + 1);
		return Gdx.files.external(basePath + (last.indexOf('.') >= 0 ? name : name + ".bin"));
	}

	private static boolean isUrl(String name) {
		return name.startsWith("http://") || name.startsWith("https://");
	}

	public static boolean exists(String name) {
		return record(name).exists();
	}

	/** The bytes under the name: a record, a file, a resource or a download; null if none. */
	public static byte[] readBytes(String name) {
		try {
			if (isUrl(name))
				return fetch(name);
			FileHandle f = record(name);
			if (f.exists())
				return f.readBytes();
			f = Gdx.files.local(name);
			if (f.exists())
				return f.readBytes();
			f = Gdx.files.internal(name);
			if (f.exists())
				return f.readBytes();
		} catch (Exception e) {
			Util.logError(e);
		}
		return null;
	}

	public static void writeBytes(String name, byte[] data) {
		try {
			record(name).writeBytes(data, false);
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public static void write(String name, byte[] data) {
		writeBytes(name, data);
	}

	public static void writeFile(String name, byte[] data) {
		writeBytes(name, data);
	}

	public static byte[] load(String name) {
		return readBytes(name);
	}

	public static void save(String name, byte[] data) {
		writeBytes(name, data);
	}

	/** Saves data as name.extension, for example a sound as "sound3.mp3". */
	public static void save(String name, byte[] data, String extension) {
		writeBytes(name + "." + extension, data);
	}

	public static String getString(String name) {
		byte[] data = readBytes(name);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static String getValue(String name) {
		return getString(name);
	}

	public static String read(String name) {
		return getString(name);
	}

	public static String readText(String name) {
		return getString(name);
	}

	/**
	 * The text of a file or resource; an address is downloaded, giving up after the given number
	 * of seconds. Null when there is nothing to read.
	 */
	public static String loadText(String name, int timeoutSeconds) {
		byte[] data = isUrl(name) ? download(name, timeoutSeconds * 1000) : readBytes(name);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static void putString(String name, String value) {
		writeBytes(name, value.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean getBoolean(String name) {
		byte[] data = readBytes(name);
		return data != null && data.length > 0 && data[0] == 1;
	}

	public static void putBoolean(String name, boolean value) {
		writeBytes(name, new byte[] {(byte) (value ? 1 : 0)});
	}

	public static void save(String name, boolean value) {
		putBoolean(name, value);
	}

	public static void setFlag(String name, boolean value) {
		putBoolean(name, value);
	}

	/** Records a file's length under the name, four bytes high first. */
	public static void saveLength(String name, int length) {
		writeBytes(name, new byte[] {(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length});
	}

	public static void saveCheck(String name, int length) {
		saveLength(name, length);
	}

	/** A reader over the record's bytes, or null when there is no such record. */
	public static DataReader open(String name) {
		byte[] data = readBytes(name);
		return data == null ? null : new DataReader(new DataInputStream(new ByteArrayInputStream(data)));
	}

	public static DataReader openData(String name) {
		return open(name);
	}

	/**
	 * The key bindings saved as shorts under "arr_keys"; until some are saved, the defaults the
	 * key settings restore: the arrow keys for the four moves, then Y T R E W Q A S D F for the ten
	 * action slots.
	 */
	public static short[] loadKeyCodes() {
		byte[] data = readBytes("arr_keys");
		if (data == null || data.length < 2)
			return new short[] { Keys.UP, Keys.DOWN, Keys.LEFT, Keys.RIGHT, Keys.Y, Keys.T, Keys.R, Keys.E, Keys.W,
					Keys.Q, Keys.A, Keys.S, Keys.D, Keys.F };
		short[] codes = new short[data.length / 2];
		for (int i = 0; i < codes.length; i++)
			codes[i] = (short) ((data[2 * i] << 8) | (data[2 * i + 1] & 0xFF));
		return codes;
	}

	public static short[] readKeyCodes() {
		return loadKeyCodes();
	}

	public static void delete(String name) {
		try {
			record(name).delete();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/** Deletes every saved file whose name starts with the prefix. */
	public static void clear(String prefix) {
		try {
			for (FileHandle f : Gdx.files.external(basePath).list())
				if (f.name().startsWith(prefix))
					f.delete();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public static void clearAll() {
		clear("");
	}

	public static void clearData() {
		clear("");
	}

	public static void reset() {
		clear("");
	}

	/** Downloads the address; null on any failure. */
	public static byte[] fetch(String url) {
		return download(url, 15000);
	}

	public static byte[] loadBytes(String url) {
		return fetch(url);
	}

	private static byte[] download(String url, int timeoutMillis) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeoutMillis);
			c.setReadTimeout(timeoutMillis);
			try {
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				try (InputStream in = c.getInputStream()) {
					return in.readAllBytes();
				}
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unpacks a zip archive into the save folder. Files already there are kept unless replace is
	 * set.
	 */
	public static void extractFile(byte[] archive, boolean replace) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.isDirectory() || entry.getName().contains(".."))
					continue;
				FileHandle f = Gdx.files.external(basePath + entry.getName());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				zip.transferTo(out);
				if (replace || !f.exists())
					f.writeBytes(out.toByteArray(), false);
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public static void importData(byte[] archive, boolean replace) {
		extractFile(archive, replace);
	}

	public static Bitmap decodeBitmap(byte[] data) {
		return data == null ? null : Bitmap.fromBytes(data, 0, data.length);
	}

	public static Bitmap decodeImage(byte[] data) {
		return decodeBitmap(data);
	}

	public static Bitmap newBitmap(int width, int height) {
		return Bitmap.create(width, height);
	}

	public static Bitmap loadBitmap(String name) {
		return decodeBitmap(readBytes(name));
	}

	public static Bitmap loadImage(String name) {
		return loadBitmap(name);
	}

	/** Keeps the image from being released as unused: it counts as used now. */
	public static void lock(Bitmap bitmap) {
		refresh(bitmap);
	}

	public static void refresh(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.lastUsed = System.currentTimeMillis();
	}

	/** Releases the image's pixels and texture. */
	public static void unlock(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.release();
	}

	public static void discard(Bitmap bitmap) {
		unlock(bitmap);
	}

	public static void dispose(Bitmap bitmap) {
		unlock(bitmap);
	}
}
