/*
 * Static helpers shared across the game. They cover server-adjusted clock readings
 * (System.currentTimeMillis() plus timeOffset), text formatting of durations, dates and numbers
 * with unit words from Strings, integer 2D geometry on Point, randomness from one shared Random,
 * and blocking socket work for server requests and reachability probes. A reversible text encoding
 * keyed by Analytics.salt pairs encodeText with decodeText. loadServerList parses the server list
 * text into Game's serverGroups, currentServer and defaultServer, and isPortOpen reloads it part
 * way through its retries to pick up a changed host for the current server id. FileHandles are
 * memoised in one static cache, and most later public methods only forward to the helpers above
 * them.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.zip.Inflater;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PixmapIO;
import locale.Strings;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application.ApplicationType;

public class Util
{
	/**
	 * Added to the device clock by every server-time reading here (isNowBetween, getWeekdayIndex,
	 * secondsUntil, getServerTime, currentTimeSeconds); with the default zero those readings equal
	 * the device clock.
	 */
	public static long timeOffset = 0L;
	/**
	 * The one generator behind randomBoolean and randomInt, and so behind every random helper
	 * built on them.
	 */
	private static Random random  = new Random();
	/**
	 * Maps "external" or "internal" plus a path to its FileHandle; the prefix keeps an external
	 * and an internal handle for the same name apart. Entries are never removed.
	 */
	private static Hashtable cache = new Hashtable();
	
	public static int timeoutMillis = 30000;
	
	/**
	 * Runs four teardown steps in order inside one try. An exception from any step skips the ones
	 * after it and is dropped, so a failing Icons.release() leaves the analytics session unflushed
	 * and the connection open.
	 */
	public static void shutdown()
	{
		try
		{
			LoadingScreen.suppressExit = true;
			Icons.release();
			Analytics.getSession().flush();
			Connection.disconnect();
		}
		catch (Exception exception)
		{
		}
	}
	
	/**
	 * Creates or overwrites the file at pathName with all of data. Failures are logged through
	 * logException rather than thrown, so callers cannot tell whether the write happened.
	 */
	public static void writeFile(String pathName, byte[] data)
	{
        FileOutputStream stream = null;
        try
        {
	        stream = new FileOutputStream(pathName);
	        stream.write(data);
        }
        catch (Exception exception)
        {
            logException(exception);
        }
        finally
        {
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch (Exception exception)
            {
                logException(exception);
            }
        }
	}
	
	/**
	 * Both offsets are seconds after the start of the current day, read from server time in the
	 * default time zone, and both bounds are inclusive. For example, startOffset 3600 and
	 * endOffset 7200 give true from 01:00:00 to 02:00:00. An endOffset below startOffset gives a
	 * window that never holds, and offsets past 86400 reach into the next day.
	 */
	public static boolean isNowBetween( int startOffset, int endOffset )
	{
		Calendar iniTime = Calendar.getInstance();
		iniTime.setTimeInMillis( System.currentTimeMillis() + timeOffset );
		iniTime.set( Calendar.HOUR_OF_DAY, 0 );
		iniTime.set( Calendar.MINUTE, 0 );
		iniTime.set( Calendar.SECOND, 0 );
		// The long cast before multiplying keeps offsets of many days from overflowing int
		// arithmetic.
		iniTime.setTimeInMillis( iniTime.getTimeInMillis() + (long)startOffset * 1000L );
		
		Calendar endTime = Calendar.getInstance();
		endTime.setTimeInMillis( System.currentTimeMillis() + timeOffset );
		endTime.set( Calendar.HOUR_OF_DAY, 0 );
		endTime.set( Calendar.MINUTE, 0 );
		endTime.set( Calendar.SECOND, 0 );
		endTime.setTimeInMillis( endTime.getTimeInMillis() + (long)endOffset * 1000L );
		
		long curTime = System.currentTimeMillis() + timeOffset;
		return iniTime.getTimeInMillis() <= curTime && curTime <= endTime.getTimeInMillis();
	}
	
	/**
	 * An interrupt ends the wait early and is swallowed, so the caller simply continues.
	 */
	public static void sleep(long timeoutMillis)
	{
		try
		{
			Thread.sleep(timeoutMillis);
		}
		catch (Exception exception)
		{
		}
	}
	
	/**
	 * Reverses encodeText. '#' turns back into line breaks so Base64Coder.decodeLines sees its
	 * lines, each byte is shifted down by the key length, every occurrence of the key is removed
	 * from the UTF-8 text, and what remains is Base64-decoded. Any failure, including null input
	 * or text that is not valid Base64, yields null rather than an exception.
	 */
	public static String decodeText(String encodedText)
	{
		String text = null;
		try
		{
			String key = Analytics.salt;
			encodedText = encodedText.replaceAll("#", "\n");
			byte[] arrayData = Base64Coder.decodeLines(encodedText);
			for(int i = 0; i < arrayData.length; i++)
				arrayData[i] -= key.length();
			text = new String(arrayData, "UTF-8");
			text = text.replaceAll(key, "");
			text = Base64Coder.decodeString(text);
			// Runs after decoding too, so any '#' in the decoded plain text comes back as a line
			// break.
			text = text.replaceAll("#", "\n");
		}
		catch (Exception e) { text = null; }
		return text;
	}
	
	/**
	 * Splits on the delimiter as literal text, unlike String.split, which takes a regex and drops
	 * trailing empties; every empty segment is kept here. For example, "a,,b," split on "," gives
	 * "a", "", "b" and "". Input without the delimiter comes back as a one-element array.
	 */
	public static String[] splitString(String input, String delimiter)
	{
		Vector vSegments = new Vector();
		String remaining = input;
		int pos;
		while ((pos = remaining.indexOf(delimiter)) >= 0) 
		{
			vSegments.addElement(remaining.substring(0, pos));
			// Cutting past the delimiter makes the next indexOf search start after the match just
			// found.
			remaining = remaining.substring(pos + delimiter.length());
		}
		vSegments.addElement(remaining);
		
		String[] segments = new String[vSegments.size()];
		vSegments.toArray(segments);
		
		return segments;
	}
	
	/**
	 * Renders the raw timestamp, without timeOffset, as "yyyy-MM-dd HH:mm:ss" in the default time
	 * zone. Calendar's MONTH is zero-based, hence the plus one.
	 */
	public static String formatDateTime(long timestamp)
	{
		String text = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(timestamp));
		text = calendar.get(Calendar.YEAR) + "-" + pad2(calendar.get(Calendar.MONTH) + 1) + "-" + pad2(calendar.get(Calendar.DAY_OF_MONTH)) + " " + pad2(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + pad2(calendar.get(Calendar.MINUTE)) + ":" + pad2(calendar.get(Calendar.SECOND));
		return text;
	}
	
	/**
	 * Writes the bitmap's pixmap as a PNG to the external path that DrawUtil.buildBinPath builds
	 * from name. It then reads name back through Storage, writes it again through Storage, and
	 * returns its length. Any exception makes the result 0, so 0 also signals failure.
	 */
	public static int saveResource(String name, Bitmap bitmap)
	{
		int size = 0;

		try
		{
            String filepath = DrawUtil.buildBinPath(name);
            PixmapIO.writePNG(getExternalTexture(filepath), bitmap.pixmap);

            byte[] buffer = Storage.readBytes(name);
            size = buffer.length;
            Storage.writeFile(name, buffer);

		}
		catch (Exception exception)
		{}
		return size;
	}
	
	/**
	 * True only while the screen manager's current screen is a MapScreen or a subclass of it; a
	 * null current screen gives false.
	 */
	public static boolean isGameScreen()
	{
		return Game.getInstance().screenManager.current instanceof MapScreen;
	}
	
	/**
	 * Base64-encodes the text and puts the key in front. It then takes the UTF-8 bytes, adds the
	 * key length to each one (wrapping within the byte range), Base64-encodes those bytes in lines
	 * and joins the lines with '#' so the result is a single line. decodeText undoes these steps
	 * in reverse order. Null comes back on failure.
	 */
	public static String encodeText(String plainText)
	{
		String encodedText = null;
		try
		{
			String key = Analytics.salt;
			plainText = key + Base64Coder.encodeString(plainText);
			byte[] arrayData = plainText.getBytes("UTF-8");
			for(int i = 0; i < arrayData.length; i++)
				arrayData[i] += key.length();
			encodedText = Base64Coder.encodeLines(arrayData).replaceAll("\n", "#");
		}
		catch (Exception e) { encodedText = null; }
		return encodedText;
	}
	
	/**
	 * Returns the same FileHandle for repeated calls with one path; the handle only names the
	 * external file and does not check that it exists.
	 */
	public static FileHandle getExternalTexture(String fileNoExt)
	{
		String key = "external" + fileNoExt;
		if (cache.get(key) != null)
			return (FileHandle)cache.get(key);
		FileHandle asset = Gdx.files.external(fileNoExt);
		cache.put(key, asset);
		return asset;
	}

	/**
	 * Turns Calendar's Sunday-first DAY_OF_WEEK, read from server time, into a Monday-first index
	 * from 0 to 6, so Monday is 0 and Sunday is 6.
	 */
	public static int getWeekdayIndex()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( System.currentTimeMillis() + Util.timeOffset );
		int index = 0;
		switch ( calendar.get( Calendar.DAY_OF_WEEK ) )
		{
		case Calendar.SUNDAY:
			index = 6;
			break;
		case Calendar.MONDAY:
			index = 0;
			break;
		case Calendar.TUESDAY:
			index = 1;
			break;
		case Calendar.WEDNESDAY:
			index = 2;
			break;
		case Calendar.THURSDAY:
			index = 3;
			break;
		case Calendar.FRIDAY:
			index = 4;
			break;
		case Calendar.SATURDAY:
			index = 5;
			break;
		}
		return index;
	}
	
	/**
	 * Splits seconds into days, hours, minutes and seconds and shows the two largest levels:
	 * "1d1h" for days, "1h2'" for hours, otherwise "mm:ss". For example, 3725 gives m 62 and 5
	 * seconds, then h 1 and m 2, so "1h2'". 125 gives "02:05". 90000 gives 1500 minutes, then 25
	 * hours, then "1d1h". Each level carries upward only when strictly over its limit.
	 */
	public static String formatDuration(int duration)
	{
		String text = "";
		int m = 0, h = 0, d = 0;
		if (duration > 60)
		{
			m = duration / 60;
			duration = duration % 60;
		} else {
			m = 0;
		}

		if (m > 60)
		{
			h = m / 60;
			m = m % 60;
		} else {
			h = 0;
		}

		if (h > 24)
		{
			d = h / 24;
			h = h % 24;
		} else {
			d = 0;
		}
		
		if (d > 0)
		{
			text = d + "";
			text += "d";
			text += h;
			text += "h";
		} else if (h > 0)
		{
			text = h + "";
			text += "h";
			text += m;
			text += "'";
		} else {
			// Pads minutes and the remaining seconds to two digits; ("" + "0") is just "0".
			text = (m > 9 ? "" : "" + "0") + m + ":";
			text += duration > 9 ? duration + "" : "0" + duration;
		}
		return text;
	}

	/** The same text for a time given in milliseconds. */
	public static String formatDuration(long millis)
	{
		return formatDuration((int) (millis / 1000L));
	}
	
	/**
	 * Picks the largest unit that millis reaches and shows its truncated count with the unit word
	 * from Strings.timeUnits. Indexes 0 to 5 go months, weeks, days, hours, minutes, seconds, and
	 * a month is taken as 30 days. For example, ten days is 864000000 ms, which is at least a
	 * week, so the text is "1 " plus timeUnits[1].
	 */
	public static String formatElapsed(long millis)
	{
		String text = null;
		long weeks, months, days, hours;
		if (millis >= 2592000000L)
		{
			months = millis / 2592000000L;
			text = months + " " + Strings.timeUnits[0];
		}
		else if (millis >= 604800000L)
		{
			weeks = millis / 604800000L;
			text = weeks + " " + Strings.timeUnits[1];
		}
		else if (millis >= 86400000L)
		{
			days = millis / 86400000L;
			text = days + " " + Strings.timeUnits[2];
		}
		else if (millis >= 3600000L)
		{
			hours = millis / 3600000L;
			text = hours + " " + Strings.timeUnits[3];
		}
		else
		{
			if (millis < 60000L)
				text = millis / 1000L + " " + Strings.timeUnits[5];
			else
			{
				long min = millis / 60000L;
				text = min + " " + Strings.timeUnits[4];
			}
		}
		return text;
	}
	
	/**
	 * Walks back from the end past whitespace. The index++ turns the last kept position into the
	 * exclusive end for substring, so all-whitespace or empty text gives "". Leading whitespace is
	 * kept.
	 */
	public static String trimTrailing(String text)
	{
		int index;
		for (index = text.length() - 1; index >= 0 && Character.isWhitespace(text.charAt(index)); index--)
		{
		}
		index++;
		return text.substring(0, index);
	}
	
	public static String formatIntWithSeparators(int number)
	{
		return groupDigits(String.valueOf(number));
	}
	
	public static String formatLongWithSeparators(long number)
	{
		return groupDigits(String.valueOf(number));
	}
	
	/**
	 * Text that does not parse as a long comes back untouched. Otherwise the sign is set aside and
	 * digits are copied right to left. A '.' goes after each digit that sits a positive multiple
	 * of three places from the last digit. For example, "-1234567" gets dots after '4' and '1' and
	 * gives "-1.234.567".
	 */
	public static String groupDigits(String numberText)
	{
		try
		{
			Long.parseLong(numberText);
		} catch (Exception e)
		{
			return numberText;
		}
		String sign = "";
		if (numberText.charAt(0) == '-')
		{
			sign = "-";
			numberText = numberText.substring(1);
		}

		String result = "";
		for (int i = numberText.length() - 1; i >= 0; i--)
		{
			result = (numberText.length() - 1 - i) % 3 == 0 && numberText.length() - 1 - i > 0 ? numberText.charAt(i) + "." + result : numberText.charAt(i) + result;
		}
		return sign + result;
	}
	
	/**
	 * Same breakdown and thresholds as formatDuration, but days, hours and minutes carry the unit
	 * words from Strings; the seconds case still reads "mm:ss".
	 */
	public static String formatDurationLong(int duration)
	{
		String text = "";
		int m = 0, h = 0, d = 0;
		if (duration > 60)
		{
			m = duration / 60;
			duration = duration % 60;
		} else {
			m = 0;
		}

		if (m > 60)
		{
			h = m / 60;
			m = m % 60;
		} else {
			h = 0;
		}

		if (h > 24)
		{
			d = h / 24;
			h = h % 24;
		} else {
			d = 0;
		}
		
		if (d > 0)
		{
			text = d + "";
			text += " " + Strings.dayUnit;
			text += h;
			text += " " + Strings.hourUnit;
		} else if (h > 0)
		{
			text = h + "";
			text += " " + Strings.hourUnitShort;
			text += m;
			text += " " + Strings.minuteUnit;
		} else {
			text = (m > 9 ? "" : "" + "0") + m + ":";
			text += duration > 9 ? duration + "" : "0" + duration;
		}
		return text;
	}
	
	/**
	 * Renders the raw timestamp, without timeOffset, as "dd/MM/yyyy HHhmm'" in the default time
	 * zone, every field but the year padded to two digits.
	 */
	public static String formatDateSlash(long millis)
	{
		String text = null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(millis));
		text = pad2(cal.get(Calendar.DAY_OF_MONTH)) + "/" + pad2(cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + " " + pad2(cal.get(Calendar.HOUR_OF_DAY)) + "h" + pad2(cal.get(Calendar.MINUTE)) + "'";
		return text;
	}
	
	public static int absDiff( int lhs, int rhs )
	{
		return abs( lhs - rhs );
	}

	/**
	 * Chebyshev distance, the larger of the two axis gaps: (0,0) to (3,5) gives 5.
	 */
	public static int chebyshevDistance(int x1, int y1, int x2, int y2)
	{
		int dx = absDiff(x1, x2);
		int dy = absDiff(y1, y2);
		return dx > dy ? dx : dy;
	}

	public static int chebyshevDistancePoints(Point a, Point b)
	{
		return chebyshevDistance(a.x, a.y, b.x, b.y);
	}

	/**
	 * Straight-line distance truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
	 */
	public static int euclideanDistance(int x1, int y1, int x2, int y2)
	{
		return (int) Math.sqrt(abs((x1 - x2) * (x1 - x2)) + abs((y1 - y2) * (y1 - y2)));
	}

	/**
	 * Codes 1 to 7 map to fixed signed multiples of 90, and any other code gives 0. -360 is a
	 * separate value from 0 here, as it is in negateAngle and mirrorTransform.
	 */
	public static short angleFromCode(byte code)
	{
		switch (code)
		{
			case 1:
				return -180;
			case 2:
				return -90;
			case 3:
				return -270;
			case 4:
				return 180;
			case 5:
				return 90;
			case 6:
				return 270;
			case 7:
				return -360;
		}
		return 0;
	}

	/**
	 * Sends one request to Game's login host and port and returns the reply bytes, or null on any
	 * failure. The length byte keeps only the low eight bits of the UTF-8 length. The reply starts
	 * with a four-byte big-endian length read by readInt, followed by that many bytes. Connecting
	 * waits at most 3000 ms, and no read timeout is set. Every stream and the socket are closed in
	 * finally.
	 */
	public static byte[] requestServerData(String request)
	{
        InputStream in = null;
        Socket socket = null;
        DataInputStream dataIn = null;
        OutputStream out = null;
        try
        {
            socket = new Socket();
            in = null;
            socket.connect(new InetSocketAddress(Game.getInstance().loginHost, Game.getInstance().loginPort), 3000);
            in = socket.getInputStream();
            dataIn = new DataInputStream(in);
            out = socket.getOutputStream();

            // one length byte followed by the request text
            byte[] data = request.getBytes("UTF-8");
            byte len[] = new byte[1];
            len[0] = (byte) data.length;
            out.write(len);
            out.write(data);
            out.flush();

            int size = dataIn.readInt();
            if (size < 0)
                throw new IOException("Invalid response length: " + size);
            // The starting capacity is capped at one chunk, so a large announced size is not
            // allocated up front; the buffer grows as data arrives.
            ByteArrayOutputStream recv = new ByteArrayOutputStream(Math.min(size, 3072));
            byte[] chunk = new byte[3072];

            int remainLen;
            int available;
            while (size > 0)
            {
                // Each read asks for at most one 3072-byte chunk and, below, for no more than
                // available() reports, so read returns without waiting on bytes not yet received.
                remainLen = size - 3072 > 0 ? 3072 : size;
                available = dataIn.available();

                // With nothing buffered the loop sleeps 1 ms and polls again, with no overall
                // limit on how long it keeps waiting.
                if (available == 0)
                    sleep(1);
                else
                {
                    if (remainLen > available)
                        remainLen = available;
                    int count = dataIn.read(chunk, 0, remainLen);
                    if (count < 0)
                        throw new IOException("Connection closed before response was complete");
                    recv.write(chunk, 0, count);
                    size -= count;
                }
            }
            return recv.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        } finally {
            try
            {
                if (in != null)
                    in.close();
                if (dataIn != null)
                    dataIn.close();
                if (out != null)
                    out.close();
                if (socket != null)
                    socket.close();
            } catch (Exception e)
            {
            }
        }
	}
	
	/**
	 * Formats seconds as "h:mm" from one hour, "m:ss" from one minute and "00:ss" below that;
	 * negative input gives "0". For example, 3900 leaves 300 after the hour, which divided by 60
	 * is 5, so "1:05". 125 gives "2:05" and 7 gives "00:07".
	 */
	public static String formatClock(int seconds)
	{
		String text = "0";
		int h, m, s;
		if (seconds >= 3600)
		{
			h = seconds / 3600;
			m = seconds % 3600;
			if (m > 60)
			{
				m /= 60;
			}
			text = m == 0 ? h + ":" + "00" : h + ":" + (m < 10 ? "0" + m : Integer.valueOf(m));
		} else if (seconds >= 60)
		{
			m = seconds / 60;
			s = seconds % 60;
			text = s == 0 ? m + ":" + "00" : m + ":" + (s < 10 ? "0" + s : Integer.valueOf(s));
		} else
		{
			if (seconds >= 0)
			{
				s = seconds % 60;
				text = "00:" + (s < 10 ? "0" + s : Integer.valueOf(s));
			}
		}
		return text;
	}
	
	/**
	 * Only the desktop platform probes the chosen game server. Every other platform reports true.
	 */
	public static boolean isNetworkReachable()
    {
        // || short-circuits, so the probe and its retries of up to several seconds run only on the
        // desktop.
        return Gdx.app.getType() != ApplicationType.Desktop || checkHostReachable(Game.getInstance().serverHost, Game.getInstance().serverPort, 1);
    }

	/**
	 * Gives a worded duration with unit names from Strings. Over a day it shows days, hours and
	 * minutes; from one hour, hours and minutes; from one minute, minutes and seconds; otherwise
	 * seconds. A zero lower part is left out. For example, 5400 gives h 1 with 1800 left, which
	 * over 60 becomes 30, so "1 " hourUnitShort " 30 " minuteUnit. Negative input reads as zero
	 * seconds.
	 */
	public static String formatDurationText(int duration)
	{
		String text = "";
		int m = 0, h = 0, d = 0;
		if (duration > 86400)
		{
			d = duration / 86400;
			duration = duration % 86400;
			h = duration / 3600;
			m = duration % 3600;
			if (m > 60)
			{
				m /= 60;
			}
			text = (m == 0 ? d + Strings.dayUnitShort + h + " " + Strings.hourUnitShort : d + Strings.dayUnitShort + h + " " + Strings.hourUnitShort + " " + m + " " + Strings.minuteUnit);
		} else if (duration >= 3600)
		{
			h = duration / 3600;
			m = duration % 3600;
			if (m > 60)
			{
				m /= 60;
			}
			text = (m == 0 ? h + " " + Strings.hourUnitShort : h + " " + Strings.hourUnitShort + " " + m + " " + Strings.minuteUnit);
		} else if (duration >= 60)
		{
			m = duration / 60;
			duration = duration % 60;
			text = (duration == 0 ? m + " " + Strings.minuteUnit : m + " " + Strings.minuteUnit + " " + duration + " " + Strings.secondUnit);
		} else if (duration >= 0)
		{
			duration = duration % 60;
			text = duration + " " + Strings.secondUnit;
		} else
		{
			text = "0 " + Strings.secondUnit;
		}
		return text;
	}
	
	/**
	 * Reads the server list text for the current mode from Game's dataDir and rebuilds Game's
	 * serverGroups, currentServer and defaultServer from it. It returns false when the text read
	 * is null or empty or when any step throws; fields already assigned then keep their new
	 * values. Blocks are split on "id=", and each block's first line is the group label. Each
	 * later line reads name=id:host:port:flag with an optional note and preferred flag after
	 * further colons, and the name may carry a group before a colon.
	 */
	private static boolean loadServerList()
	{
		Vector servers = new Vector();
		try
		{
			String filePath = "";
			if (Game.testMode && !Analytics.isOffline())
			{
				filePath = Game.getInstance().dataDir + "servertestip.txt";
			} else
			{
				filePath = Game.getInstance().dataDir + "serverlistip.txt";
			}
			String content = Storage.readText(filePath);
			if (content != null && content.length() != 0)
			{
				// Cleared so that, when no entry is marked preferred, the fallback after the loop
				// picks the last entry of the last group.
				Game.getInstance().currentServer = null;
				int i = 0;
				// Spaces right around '=' are dropped first so "name = ..." and "name=..." parse
				// alike. Splitting on "id=" also consumes those letters, and text before the first
				// "id=" forms a block too when it is not blank.
				String[] arrayServer = content.replaceAll(" =", "=").replaceAll("= ", "=").split("id=");
				byte valid = 1;
				for (i = 0; i < arrayServer.length; i++)
				{
					if (arrayServer[i].trim().length() > 0)
					{
						// Entries are separated by "\r\n" only; a block with bare "\n" line ends
						// stays a single line, which is taken as the label.
						String[] arrayLines = arrayServer[i].trim().split("\r\n");
						ItemGroup serverGroup = new ItemGroup();
						serverGroup.label = arrayLines[0];
						Vector entries = new Vector();
						for (int j = 1; j < arrayLines.length; j++)
						{
							if (arrayLines[j].trim().length() > 0)
							{
								String[] pieces = arrayLines[j].split("=");
								String[] arrayGroup = pieces[0].split(":");
								String[] fields = pieces[1].split(":");
								// Set for every entry line before the hidden-group check, so after
								// parsing these hold the host and port of the last entry line in
								// the text.
								Game.getInstance().serverHost = fields[1];
								Game.getInstance().serverPort = Integer.parseInt(fields[2]);
								ServerEntry serverItem = new ServerEntry();
								if (arrayGroup.length > 1)
									serverItem.group = arrayGroup[0];
								serverItem.name = arrayGroup.length > 1 ? arrayGroup[1] : pieces[0];
								// Entries whose group, upper-cased, equals Strings.hiddenGroup are
								// skipped entirely.
								if (!serverItem.group.toUpperCase().equals(Strings.hiddenGroup))
								{
									serverItem.id = Short.parseShort(fields[0]);
									serverItem.host = fields[1];
									serverItem.port = Short.parseShort(fields[2]);
									serverItem.flag = Short.parseShort(fields[3]);
									if (fields.length > 4)
									{
										serverItem.note = fields[4];
									}
									if (fields.length > 5)
									{
										serverItem.preferred = Boolean.parseBoolean(fields[5]);
									}
									// Id 101 becomes the default server and is kept out of the
									// list. valid records only the last listed entry and carries
									// over into later blocks, so a block is added when its last
									// non-hidden entry, or the previous one, was not 101.
									if (serverItem.id == 101)
									{
										Game.getInstance().defaultServer = serverItem;
										valid = 0;
									} else
									{
										entries.add(serverItem);
										valid = 1;
									}
								}
							}
						}
						if (valid != 0)
						{
							serverGroup.items = new ServerEntry[entries.size()];
							for (int j = 0; j < entries.size(); j++)
							{
								serverGroup.items[j] = (ServerEntry) entries.get(j);
								// A later preferred entry overwrites an earlier one, so the last
								// preferred entry in text order wins.
								if (serverGroup.items[j].preferred)
								{
									Game.getInstance().currentServer = serverGroup.items[j];
								}
							}
							servers.add(serverGroup);
						}
					}
				}
				Game.getInstance().serverGroups = new ItemGroup[servers.size()];
				for (i = 0; i < servers.size(); i++)
				{
					Game.getInstance().serverGroups[i] = (ItemGroup) servers.get(i);
				}
				if (Game.getInstance().currentServer == null)
				{
					// Throws when no group was built or the last group is empty; the catch then
					// returns false.
					ItemGroup lastGroup = Game.getInstance().serverGroups[Game.getInstance().serverGroups.length - 1];
					Game.getInstance().currentServer = 
							lastGroup.items[lastGroup.items.length - 1];
				}
			} else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Euclidean distance in doubles, used by rotatedPoint, interpolatePoint, segment projection
	 * and moveToward.
	 */
	private static double computeDistance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt(Math.abs((x1 - x2) * (x1 - x2)) + Math.abs((y1 - y2) * (y1 - y2)));
	}

	/**
	 * Inflates zlib data in 4096-byte steps. When the bytes are not a complete zlib stream, the
	 * original array is returned unchanged, so callers may pass data that was never compressed.
	 * That happens when the inflater asks for more input or a dictionary, or when inflate throws.
	 */
	public static byte[] inflate(byte[] input)
	{
		Inflater decompressor = new Inflater();
		decompressor.setInput(input);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try
		{
			while (!decompressor.finished())
			{
				int count = decompressor.inflate(buf);
				if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary()))
					return input;
				bos.write(buf, 0, count);
			}
		} catch (Exception e)
		{
			return input;
		} finally
		{
			try {
				bos.close();
			} catch (Exception exception) {
				
			}
		}
		return bos.toByteArray();
	}
	
	/**
	 * The device clock plus timeOffset, in milliseconds.
	 */
	public static long getServerTime()
	{
		return System.currentTimeMillis() + Util.timeOffset;
	}
	
	/**
	 * Names without a '/' are looked up under "resource/". The cache key uses the name as passed,
	 * so "a.png" and "resource/a.png" are two entries for the same file.
	 */
	public static FileHandle getInternalTexture(String fileName)
	{
		String key = "internal" + fileName;
		if ( !fileName.contains( "/" ) )
			fileName = "resource/" + fileName;
		if ( cache.get( key ) != null )
			return (FileHandle)cache.get( key );
		FileHandle asset = Gdx.files.internal( fileName );
		cache.put( key, asset );
		return asset;
	}
	
	/**
	 * Turns target around origin by angle degrees, keeping its distance. The angle is brought into
	 * 0..359, and the bearing of target is taken with asin in whole degrees. The offset between
	 * target and the point that bearing rebuilds is added back after turning. For example, origin
	 * (0,0) and target (0,-10) give distance 10 and bearing 0. With angle 90 the final bearing is
	 * 90, so the result is (0 - sin 90 * 10, 0 - cos 90 * 10), that is (-10, 0).
	 */
	public static ShortPoint rotatedPoint(Point origin, Point target, int angle)
	{
		int normalizedAngle = angle % 360;
		if (normalizedAngle < 0)
		{
			normalizedAngle += 360;
		}
		ShortPoint result = new ShortPoint(0, 0);
		double distance = computeDistance((double)origin.x, (double)origin.y, (double)target.x, (double)target.y);
		// asin covers only -90 to 90 degrees, so for a target with greater y than origin the
		// rebuilt point lies on the other side; deltaX and deltaY carry that difference into the
		// final position.
		int baseAngle = (int) Math.toDegrees(Math.asin(((double)origin.x - (double)target.x) / distance));
		result.x = (short)((double)origin.x - Math.sin(Math.toRadians((double)baseAngle)) * distance);
		result.y = (short)((double)origin.y - Math.cos(Math.toRadians((double)baseAngle)) * distance);
		int deltaX = target.x - result.x;
		int deltaY = target.y - result.y;
		int finalAngle = (baseAngle + normalizedAngle) % 360;
		result.x = (short)((double)(origin.x + deltaX) - Math.sin(Math.toRadians((double)finalAngle)) * distance);
		result.y = (short)((double)(origin.y + deltaY) - Math.cos(Math.toRadians((double)finalAngle)) * distance);
		return result;
	}
	
	/**
	 * Probes through isPortOpen, which may change Game's serverHost and currentServer while
	 * retrying.
	 */
	public static boolean isServerReachable()
	{
		return isPortOpen(Game.getInstance().serverHost, Game.getInstance().serverPort, 1);
	}
	
	/**
	 * steps acts as a distance: the offset p1 - p0 is divided by distance / steps, which moves p0
	 * steps units toward p1. For example, p0 (0,0), p1 (10,0) and steps 3 give distance 10, step
	 * distance 3.33 and the point (3,0).
	 */
	public static Point interpolatePoint(Point p0, Point p1, double steps)
	{
		double distance = computeDistance(p0.x, p0.y, p1.x, p1.y);
		double stepDistance = distance / steps;
		double interpolatedX = p0.x + (double)(p1.x - p0.x) / stepDistance;
		double interpolatedY = p0.y + (double)(p1.y - p0.y) / stepDistance;
		return Point.of((int) interpolatedX, (int) interpolatedY);
	}
	
	public static boolean isHostReachable(String host, int port)
	{
		return isPortOpen(host, port, 1);
	}
	
	/**
	 * Finds the foot of the perpendicular from point to the line through the segment. It keeps the
	 * result only inside the segment's bounding box widened by 2 on each side. line1 solves x*m +
	 * k = y at both ends for slope m and intercept k, and line2 crosses y = m*x + k with the
	 * perpendicular through point. For example, segment (0,0)-(10,10) and point (0,10) give m 1
	 * and k 0, then x + y = 10, so (5,5). A vertical segment has no slope, so solveLinear returns
	 * null and the catch gives null.
	 */
	public static Point segmentIntersection(Point point, Point segStart, Point segEnd)
	{
		try
		{
			double[] line1 = solveLinear( segStart.x, 1.0, segStart.y, segEnd.x, 1.0, segEnd.y );
			Point direction = Point.of( segEnd.x - segStart.x, segEnd.y - segStart.y );
			double[] line2 = solveLinear( line1[0], -1.0, -line1[1], direction.x, direction.y, direction.x * point.x + direction.y * point.y );
			Point intersection = Point.of( (int)line2[0], (int)line2[1] );
			int maxX = segStart.x > segEnd.x ? segStart.x : segEnd.x;
			int maxY = segStart.y > segEnd.y ? segStart.y : segEnd.y;
			int minX = segStart.x >= segEnd.x ? segEnd.x : segStart.x;
			int minY = segStart.y >= segEnd.y ? segEnd.y : segStart.y;
			if ( intersection.x >= minX - 2 && intersection.x <= maxX + 2 && intersection.y >= minY - 2 && intersection.y <= maxY + 2 )
			{
				return intersection;
			}
		}
		catch (Exception e) {}
		return null;
	}

	public static boolean isEmptyString(String s)
	{
		return s == null || s.equals("");
	}

	/** Null, empty or only whitespace. */
	public static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}
	
	/**
	 * Crosses the infinite lines through p1-p2 and p3-p4, then keeps the point only when it lies
	 * inside both segments' bounding boxes, edges included; parallel lines give null.
	 */
	public static Point findIntersection(Point p1, Point p2, Point p3, Point p4)
	{
		Point intersection = lineIntersection(p1, p2, p3, p4);
		if (intersection != null)
		{
			if (!isPointInBox(intersection.x, intersection.y, p1, p2) || !isPointInBox(intersection.x, intersection.y, p3, p4))
			{
				intersection = null;
			}
		}
		return intersection;
	}
	
	/**
	 * Tests inclusive overlap of rectangles (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4), written for x1 ≤
	 * x2, y1 ≤ y2, x3 ≤ x4 and y3 ≤ y4. The first pass asks whether the first rectangle's edges
	 * fall within the second, and the second pass asks the reverse. For example, (0,0,10,10) and
	 * (10,5,20,15) share the edge x = 10 and count as overlapping.
	 */
	public static boolean rectanglesOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		boolean xOverlap = x3 <= x1 && x1 <= x4 || x3 <= x2 && x2 <= x4 ||
		x1 <= x3 && x2 >= x4;

		boolean yOverlap = y3 <= y1 && y1 <= y4 || y3 <= y2 && y2 <= y4 ||
		y1 <= y3 && y2 >= y4;
		if (xOverlap && yOverlap)
			return true;

		xOverlap = x1 <= x3 && x3 <= x2 || x1 <= x4 && x4 <= x2 ||
		x3 <= x1 && x4 >= x2;

		yOverlap = y1 <= y3 && y3 <= y2 || y1 <= y4 && y4 <= y2 ||
		y3 <= y1 && y4 >= y2;
		return xOverlap && yOverlap;
	}
	
	/**
	 * Upper-cases the first character, lower-cases the rest, then cuts to maxLen and appends
	 * "...", so the result can be three characters longer than maxLen. str needs at least one
	 * character, since substring(0, 1) is always taken.
	 */
	public static String capitalizeTruncate(String str, int maxLen)
	{
		String result = str.substring(0, 1).toUpperCase() + str.substring(1, str.length()).toLowerCase();
		return result.length() > maxLen ? result.substring(0, maxLen) + "..." : result;
	}
	
	/**
	 * Exact thousands are shown as a grouped whole number and others as a float quotient: 5000
	 * gives "5" and 1500 gives "1.5".
	 */
	public static String formatKilo(int amount)
	{
		return amount % 1000 == 0 ? groupDigits(String.valueOf(amount / 1000)) : "" + (amount / 1000.0f);
	}
	
	/**
	 * Draws a one-pixel outline at the edges of a width by height area and a second outline one
	 * pixel inside it, in two different colours.
	 */
	public static void drawFrame(Graphics gfx, int width, int height)
	{
		gfx.setColor(8732953);
		gfx.drawRect(0, 0, width - 1, height - 1);
		gfx.setColor(6501888);
		gfx.drawRect(1, 1, width - 2 -1, height - 2 -1);
	}
	
	/**
	 * Values 0 to 9 get a leading zero, so clock and date fields stay two characters wide.
	 */
	public static String pad2(int value)
	{
		return (value < 10 ? "0" : "") + value;
	}
	
	/**
	 * Edges count as inside; this expects left ≤ right and top ≤ bottom.
	 */
	public static boolean isInsideRect(int left, int top, int right, int bottom, int px, int py)
	{
		return left <= px && px <= right && top <= py && py <= bottom;
	}
	
	/**
	 * Adds seconds to a fixed base instant and shows that instant's hour and minute in the default
	 * time zone, so the text depends on the time zone.
	 */
	public static String formatTimeOfDay(int seconds)
	{
		String text = null;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(946573200129L + seconds * 1000L));
		text = pad2(c.get(Calendar.HOUR_OF_DAY)) + ":" + pad2(c.get(Calendar.MINUTE));
		return text;
	}
	
	/**
	 * Inclusive test against the box spanned by p1 and p2 in either order on each axis; for p1
	 * (5,0) and p2 (0,10), x runs 0 to 5 and y 0 to 10.
	 */
	private static boolean isPointInBox(int px, int py, Point p1, Point p2)
	{
		return (p2.x > p1.x && p1.x <= px && px <= p2.x || p1.x >= p2.x && p1.x >= px && px >= p2.x) && (p2.y > p1.y && p1.y <= py && py <= p2.y || p1.y >= p2.y && p1.y >= py && py >= p2.y);
	}
	
	/**
	 * Gives the seconds from now until the given offset after today's midnight in server time,
	 * negative once that moment has passed; 43200 at 11:00:00 gives 3600. The millisecond
	 * difference is cast to int before dividing, so it must stay within int range, about 24 days.
	 */
	public static int secondsUntil(int seconds)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( System.currentTimeMillis() + timeOffset );
		c.set( Calendar.HOUR_OF_DAY, 0 );
		c.set( Calendar.MINUTE, 0 );
		c.set( Calendar.SECOND, 0 );
		c.setTimeInMillis( c.getTimeInMillis() + (long)seconds * 1000L );
		long curTime = System.currentTimeMillis() + timeOffset;
		return (int)( c.getTimeInMillis() - curTime ) / 1000;
	}
	
	// reverses the first 51 bytes in place; shorter arrays are left unchanged
	public static byte[] scrambleBytes(byte[] data)
	{
		if ( data != null )
		{
	        try
	        {
				int arrayLen = data.length;
                if ( arrayLen > 51 )
                    arrayLen = 51;
				byte[] copy = new byte[arrayLen];
				int i;
				for (i = 0; i < arrayLen; i++)
					copy[50 - i] = data[i];
                for ( i = 0; i < arrayLen; i++ )
                    data[i] = copy[i];
	        } catch (Exception e)
	        {}
		}
		return data;
	}
	
	/**
	 * Returns the lowercase hexadecimal MD5 of the UTF-8 bytes, 32 characters long; the check
	 * below pads bytes under 16 to two digits. A failure returns what was built so far, which is
	 * "" if the digest could not be created.
	 */
	public static String md5Hex(String raw)
	{
	    StringBuilder textBuilder = new StringBuilder();  
	    try
	    {  
	        MessageDigest md = MessageDigest.getInstance("MD5");  
	        md.update(raw.getBytes("UTF8"));
	        byte byteData[] = md.digest();  
	        for (int i = 0; i < byteData.length; i++)  
	        {
	            if ( (byteData[i] & 0xFF) < 16 )
	            	textBuilder.append("0");
	              textBuilder.append(Long.toString((byteData[i] & 0xFF) , 16));  
	        } 
	    }  
	    catch (Exception e)
	    {}

	    return textBuilder.toString();
	}
	
	/**
	 * Applies Cramer's rule to a*x + b*y = c and d*x + e*y = f. It returns {x, y}, or null when
	 * the determinant is zero and there is no single solution.
	 */
	private static double[] solveLinear(double a, double b, double c, double d, double e, double f)
	{
		double det = a * e - d * b;
		if (det != 0.0)
		{
			double x = (e * c - b * f) / det;
			double y = (a * f - d * c) / det;
			return new double[] { x, y };
		}
		return null;
	}
	
	/**
	 * With config flag 15 set, value grows by (scale + 1) / scale and the compound assignment
	 * truncates to int: with scale 2, 100 becomes 150. Without the flag value is returned as is.
	 */
	public static int scaleByLevel(int value)
	{
		if ( ConfigStore.getInstance().isFlagSet( 15 ) )
			value *= (float)( Game.getInstance().scale + 1 ) / Game.getInstance().scale;
		return value;
	}
	
	/**
	 * Returns a new array in reverse order with each x negated and y kept, so (1,2),(3,4) gives
	 * (-3,4),(-1,2). The input points are not changed.
	 */
	public static Point[] mirrorPoints(Point[] points)
	{
		int n = points.length;
		Point[] result = new Point[n];
		int idx = 0;
		for (int i = n - 1; i >= 0; i--)
		{
			Point p = new Point();
			result[idx] = p;
			p.x = (short) -points[i].x;
			p.y = points[i].y;
			idx++;
		}
		return result;
	}

	public static boolean randomBoolean() {
		return random.nextInt(2) != 0;
	}

	/**
	 * Appends every element of sources to result in order; sources itself is unchanged.
	 */
	public static void addAllElements(Vector result, Vector sources)
	{
		for (int ii = 0; ii < sources.size(); ii++)
			result.addElement(sources.elementAt(ii));
	}

	/**
	 * Gives 0 to bound - 1, and 0 for a bound of zero or below instead of the exception Random
	 * would throw.
	 */
	public static int randomInt(int bound) {
		return bound <= 0 ? 0 : random.nextInt(bound);
	}

	/**
	 * Writes the digits separated by dots, adding a leading 0 below 99: 123 gives "1.2.3", and 45
	 * becomes "045", then "0.4.5".
	 */
	public static String formatVersion(int version)
	{
		String text = "";
		text = String.valueOf(version);
		if (version < 99)
		{
			text = "0" + text;
		}
		StringBuilder textBuilder = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			if (i == 0)
				textBuilder.append(text.charAt(i));
			else
				textBuilder.append("." + text.charAt(i));
		}
		return textBuilder.toString();
	}

	/**
	 * Both bounds are inclusive, so (1, 6) gives 1 to 6. When max is below min, randomInt gets a
	 * bound of zero or less and min comes back.
	 */
	public static int randomInRange(int min, int max) {
		return max == min && max == 0 ? 0 : min + randomInt(max - min + 1);
	}

	// picks one of seven weighted slots
	public static int pickIndex(int... weights)
	{
		// Exactly the first seven weights are read; fewer than seven throw into the catch and give
		// -1. All-zero weights make total 0, randomInRange(1, 0) then returns 1 and no running
		// total reaches it, so -1 comes back as well.
		try
		{
			int total = 0;
			for (int i = 0; i < 7; i++)
			{
				total += weights[i];
			}
			// roll is drawn from 1..sum and the first slot whose running total reaches roll wins. For
			// example, weights {2,1,1,0,0,0,0} give slot 0 for roll of 1–2, slot 1 for 3 and slot 2
			// for 4.
			int roll = randomInRange(1, total);
			int runningTotal = 0;
			for (int i = 0; i < 7; i++)
			{
				runningTotal += weights[i];
				if (runningTotal >= roll)
					return i;
			}
		} catch (Exception e)
		{}
		return -1;
	}

	/**
	 * Only the first three entries can be chosen, each with equal chance; the array needs at least
	 * three.
	 */
	public static int pickRandom(int[] values)
	{
		return values[randomInt(3)];
	}

	/**
	 * Casts rays of length 10000 from origin along +y, -y, +x and -x in that order. It returns the
	 * first crossing with the segment, or null if no ray meets it.
	 */
	public static Point findFreeIntersection(Point origin, Point segStart, Point segEnd)
	{
		Point intersection = findIntersection(origin, Point.of(origin.x, origin.y + 10000), segStart, segEnd);
		if (intersection == null)
		{
			intersection = findIntersection(origin, Point.of(origin.x, origin.y - 10000), segStart, segEnd);
			if (intersection == null)
			{
				intersection = findIntersection(origin, Point.of(origin.x + 10000, origin.y), segStart, segEnd);
				if (intersection == null)
				{
					intersection = findIntersection(origin, Point.of(origin.x - 10000, origin.y), segStart, segEnd);
				}
			}
		}
		return intersection;
	}

	/**
	 * Each character is drawn uniformly from the 62 digits and ASCII letters; length 0 gives "".
	 */
	public static String randomString(int length)
	{
		StringBuilder textBuilder = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			int index = randomInt(alphabet.length());
			textBuilder.append(alphabet.charAt(index));
		}
		return textBuilder.toString();
	}

	/**
	 * Gives the crossing of the infinite lines through p1-p2 and p3-p4 by the determinant formula,
	 * truncated to int: (0,0)-(10,10) with (0,10)-(10,0) gives (5,5).
	 */
	private static Point lineIntersection(Point p1, Point p2, Point p3, Point p4)
	{
		double x1 = p1.x, x2 = p2.x, x3 = p3.x, x4 = p4.x;
		double y1 = p1.y, y2 = p2.y, y3 = p3.y, y4 = p4.y;
		double det = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		if (det == 0.0)
			return null; // lines are parallel; no intersection (or lines coincide)
		double cross1 = x1 * y2 - y1 * x2;
		double cross2 = x3 * y4 - y3 * x4;
		double px = (cross1 * (x3 - x4) - (x1 - x2) * cross2) / det;
		double py = (cross1 * (y3 - y4) - (y1 - y2) * cross2) / det;
		return Point.of((int) px, (int) py);
	}
	
	public static int abs(int value)
	{
		return value > 0 ? value : -value;
	}
	
	/**
	 * Runs rounds with timeout in seconds, growing by one after each failed round and giving up
	 * after the round at 5, so a start of 1 means five rounds. A round first tries a plain TCP
	 * connect. When that fails it sends an HTTPS HEAD request to the host's default port and
	 * counts any status from 200 to 399 as reachable.
	 */
	private static boolean checkHostReachable(String host, int port, int timeout)
	{
		while (true)
		{
			Socket socket = null;
			try
			{
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), timeout * 1000);
				socket.setSoTimeout(timeout * 1000);
				return true;
			}
			catch (Exception socketError)
			{
				// plain socket failed, fall back to an HTTPS HEAD request
				try
				{
					String urlStr = "https://" + host;
					HttpURLConnection urlc = (HttpURLConnection) new URL(urlStr).openConnection();
					urlc.setConnectTimeout(timeout * 1000);
					urlc.setReadTimeout(timeout * 1000);
					urlc.setRequestMethod("HEAD");
					int status = urlc.getResponseCode();
					urlc.disconnect();
					return status >= 200 && status <= 399;
				}
				catch (IOException httpError)
				{
				}
			}
			finally
			{
				try
				{
					// Closes the probe socket on every path, including after a successful connect.
					socket.close();
				} catch (Exception e)
				{
				}
			}
			if (timeout >= 5)
				return false;
			timeout++;
		}
	}

	/**
	 * Does nothing, so logInfo and logWarning output is dropped while log and printLine still
	 * print.
	 */
	public static void logDebug(String message)
	{
	}

	/**
	 * Returns a new array with each byte lowered by the array length taken as a byte. A length
	 * that wraps to 0, such as 256, uses 100 instead, and a 300-byte array has offset 44. Null
	 * input gives null.
	 */
	public static byte[] unshiftBytes(byte[] data)
    {
        if ( data != null )
            try
            {
                byte offset = (byte)data.length;
                if ( offset == 0 )
                    offset = 100;
                byte[] buffer = new byte[data.length];
                for ( int i = 0; i < data.length; ++i )
                    buffer[i] = (byte)( data[i] - offset );
                return buffer;
            }
            catch ( Exception exc )
            {
            }
            return null;
    }

	public static void printLine(String inputTxt)
	{	    
		System.out.println(inputTxt);		
	}
	
	/**
	 * Server time in whole seconds.
	 */
	public static int currentTimeSeconds()
	{
		return (int) ((System.currentTimeMillis() + Util.timeOffset) / 1000);
	}
	
	/**
	 * detail is not used; only the stack trace is printed.
	 */
	public static void logError(Exception ex, String detail)
	{
		ex.printStackTrace();
	}
	
	/**
	 * Rounds the quotient up when there is a remainder: 7 and 3 give 3, 6 and 3 give 2. b must not
	 * be zero.
	 */
	public static int ceilDiv(int a, int b)
	{
		return a / b + (a % b != 0 ? 1 : 0);
	}
	
	public static void logException(Exception ex)
	{	
		ex.printStackTrace();
	}
	
	
	/**
	 * Each round connects to port + 1 on host with timeout seconds, and a connect that completes
	 * returns true. After each failure timeout grows by one and the round at 6 is the last, so a
	 * start of 1 makes six rounds. After the second failed round, for a host other than
	 * "localhost", the server list is reloaded. host, port, Game's serverHost and currentServer
	 * then switch to the listed entry with the current server's id, so Game's currentServer must
	 * be set by then.
	 */
	private static boolean isPortOpen(String host, int port, int timeout)
	{
		Socket socket = null;
		while (true)
		{
			try
			{
				socket = new Socket();
				InetSocketAddress iSockAddr = new InetSocketAddress(host, port + 1);
				socket.connect(iSockAddr, 1000 * timeout);
				socket.setSoTimeout(timeout * 1000);
				if (socket.isConnected())
				{
					return true;
				}
			} catch (Exception e)
			{
			} finally
			{
				try
				{
					socket.close();
				} catch (Exception e)
				{
				}
			}
			if (timeout >= 6)
				return false;
			if (++timeout == 3 && !host.equals("localhost"))// thu lai voi host khac
			{
				short id = Game.getInstance().currentServer.id;
				if (loadServerList())
				{
					for (ItemGroup group : Game.getInstance().serverGroups)
					{
						for (ServerEntry entry : group.items)
						{
							if (entry.id == id)
							{
								host = Game.getInstance().serverHost = entry.host;
								port = entry.port;
								Game.getInstance().currentServer = entry;
								// break leaves only the inner loop; the outer loop continues
								// through later groups, and a later match with the same id would
								// win.
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the whole file into an array sized from its length; a missing file or any read error
	 * gives null.
	 */
	public static byte[] readFileBytes(String filePath)
	{
		FileInputStream input = null;
		byte[] content;
		try
		{
			File file = new File(filePath);
			if (!file.exists())
				return null;
			input = new FileInputStream(file);
			content = new byte[(int) file.length()];
			input.read(content, 0, content.length);
		} catch (Exception e)
		{
			return null;
		} finally
		{
			try
			{
				input.close();
			} catch (Exception exception)
			{
			}
		}
		return content;
	}
	
	/**
	 * With validate set, reduces angle into -359..359 and flips its sign, turning 0 into -360: 450
	 * gives -90 and 360 gives -360. Without it angle passes through unchanged.
	 */
	public static short negateAngle(boolean validate, short angle)
	{
		if ( validate )
		{
			angle %= 360;
			
			if ( angle == 0 )
				angle = -360;
			else
				angle = (short)-angle;
		}
		return angle;
	}
	
	/**
	 * Reads the entire file to measure it; a missing or unreadable file counts as 0.
	 */
	public static int fileSize(String filePath)
	{
		byte[] buffer = readFileBytes(filePath);
		return buffer != null ? buffer.length : 0;
	}
	
	/**
	 * Unpacks an ARGB value, bits 16-23 red, 8-15 green, 0-7 blue and 24-31 alpha, each scaled to
	 * 0..1. For example, 0xFF00FF00 gives opaque green.
	 */
	public static Color toColor(long rgba)
	{
		return new Color((float)((rgba & 0xff0000L) >> 16) / 255.0f,
				(float)((rgba & 0xff00L) >> 8) / 255.0f, (float)(rgba & 0xffL) / 255.0f,
				(float)((rgba & 0xff000000L) >> 24) / 255.0f);
	}
	
	public static String replaceHashWithLong(String text, long value)
	{
		// replaceAll reads its replacement as a pattern, but a number holds no '$' or '\', so it
		// goes in literally at every '#'.
		return text.replaceAll("#", "" + value);
	}
	
	public static String formatTimestamp(long timestamp)
	{
		String text = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(timestamp));
		// Renders the raw timestamp as "yyyy-MM-dd HH:mm" in the default time zone, the same as
		// formatDateTime without seconds.
		text = calendar.get(Calendar.YEAR) + "-" + pad2(calendar.get(Calendar.MONTH) + 1) + "-" + pad2(calendar.get(Calendar.DAY_OF_MONTH)) + " " + pad2(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + pad2(calendar.get(Calendar.MINUTE));
		return text;
	}
	
	public static String replaceHash(String text, String value)
	{
		// value is a replaceAll replacement, in which '$' and '\' are special, whereas format uses
		// a literal replace.
		return text.replaceAll("#", value);
	}

	public static void logError(Exception ex)
	{
		logError(ex, null);
	}

	public static void handleException(Exception ex)
	{
		logException(ex);
	}

	public static void log(String message)
	{
		printLine(message);
	}

	public static void logInfo(String message)
	{
		logDebug(message);
	}

	public static void logWarning(String message)
	{
		logDebug(message);
	}

	/** Server-adjusted time in milliseconds. */
	public static long now()
	{
		return getServerTime();
	}

	public static long currentTime()
	{
		return getServerTime();
	}

	public static long currentTimeMillis()
	{
		return getServerTime();
	}

	public static long elapsedTime()
	{
		// Returns the current server time, not a span since some earlier point.
		return getServerTime();
	}

	/** Server-adjusted time in seconds. */
	public static int getTime()
	{
		return currentTimeSeconds();
	}

	public static int toSeconds(int millis)
	{
		// Truncates toward zero: 1999 gives 1.
		return millis / 1000;
	}

	public static void throttle(int millis)
	{
		sleep(millis);
	}

	public static boolean isPaused()
	{
		// Same test as isRenderingDisabled; both read Game.isStopped().
		return Game.isStopped();
	}

	public static boolean isRenderingDisabled()
	{
		return Game.isStopped();
	}

	/** True until the downloaded resources are in place (Game.resourceState becomes 1). */
	public static boolean isLoading()
	{
		return Game.resourceState != 1;
	}

	public static boolean isOnline()
	{
		// Can block for several seconds on the desktop while isNetworkReachable probes.
		return isNetworkReachable();
	}

	public static boolean hasNetwork()
	{
		return isNetworkReachable();
	}

	/** Clears the screen to black. */
	public static void paintBlank()
	{
		com.badlogic.gdx.Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		// Clears only the colour buffer; depth and stencil contents are left as they were.
		com.badlogic.gdx.Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);
	}

	/** The palette of a sprite variant is the variant's own number. */
	public static int paletteOf(byte variant)
	{
		return variant;
	}

	public static void playSound(int slot)
	{
		UiManager manager = UiManager.getInstance();
		// slot indexes UiManager's sounds array, so it must lie within that array.
		manager.playSound(manager.sounds[slot]);
	}

	/** A file of the game's internal resources. */
	public static FileHandle getResource(String path)
	{
		return com.badlogic.gdx.Gdx.files.internal(path);
	}

	public static FileHandle locate(String path)
	{
		return getResource(path);
	}

	public static FileHandle openFile(String path)
	{
		// Opens an absolute file path with no caching and no "resource/" prefix, unlike
		// getInternalTexture.
		return com.badlogic.gdx.Gdx.files.absolute(path);
	}

	public static byte[] loadResource(String path)
	{
		// Reads the whole internal file into memory at once.
		return getResource(path).readBytes();
	}

	/**
	 * Copies in 4096-byte reads until read returns zero or less, then closes the stream, so the
	 * caller must not use it afterwards.
	 */
	public static byte[] readBytes(InputStream stream) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = stream.read(buffer)) > 0)
			bytes.write(buffer, 0, count);
		stream.close();
		return bytes.toByteArray();
	}

	public static byte[] decode(byte[] data)
	{
		// Reorders the first 51 bytes in place and returns the same array object.
		return scrambleBytes(data);
	}

	public static byte[] unpack(byte[] data)
	{
		// Uncompressed input passes through unchanged.
		return inflate(data);
	}

	public static String decodeString(String text)
	{
		return decodeText(text);
	}

	public static String encode(String text)
	{
		return encodeText(text);
	}

	public static String packName(String name)
	{
		return encodeText(name);
	}

	public static String unpackName(String text)
	{
		return decodeText(text);
	}

	public static String hashString(String text)
	{
		return md5Hex(text);
	}

	public static String[] split(String input, String delimiter)
	{
		return splitString(input, delimiter);
	}

	/** Cuts text longer than maxLen and marks the cut with "...". */
	public static String truncate(String text, int maxLen)
	{
		return text.length() > maxLen ? text.substring(0, maxLen) + "..." : text;
	}

	/** Puts value where the format has '#'. */
	public static String format(String format, String value)
	{
		return format.replace("#", value);
	}

	public static String formatText(String format, String value)
	{
		return format(format, value);
	}

	public static String formatMessage(String format, String value)
	{
		return format(format, value);
	}

	public static String formatWith(String format, String value)
	{
		return format(format, value);
	}

	public static String formatLabel(String format, String value)
	{
		return format(format, value);
	}

	public static String formatString(String format, String value)
	{
		return format(format, value);
	}

	public static String formatTemplate(String format, String value)
	{
		return format(format, value);
	}

	public static String formatInt(String format, int value)
	{
		// Groups digits before inserting: format "# gold" with 12345 gives "12.345 gold", whereas
		// formatWithValue gives "12345 gold".
		return format(format, formatIntWithSeparators(value));
	}

	public static String formatNumberLabel(String format, int value)
	{
		return format(format, formatIntWithSeparators(value));
	}

	public static String formatWithValue(String format, int value)
	{
		// Inserts the plain decimal form, with no digit grouping.
		return format(format, String.valueOf(value));
	}

	public static String formatWithMinutes(String format, long minutes)
	{
		return format(format, String.valueOf(minutes));
	}

	/** A label and its value, as "label: value ". */
	public static String formatPair(String label, String value)
	{
		return label + ": " + value + " ";
	}

	/** Digits of a number text grouped by three. */
	public static String formatText(String numberText)
	{
		return groupDigits(numberText);
	}

	public static String formatString(String numberText)
	{
		return groupDigits(numberText);
	}

	public static String formatNumber(int number)
	{
		return formatIntWithSeparators(number);
	}

	public static String formatNumber(long number)
	{
		return formatLongWithSeparators(number);
	}

	public static String formatInt(int number)
	{
		return formatIntWithSeparators(number);
	}

	public static String intToString(int number)
	{
		return formatIntWithSeparators(number);
	}

	public static String toText(int number)
	{
		return formatIntWithSeparators(number);
	}

	public static String formatGold(int amount)
	{
		return formatIntWithSeparators(amount);
	}

	public static String formatMoney(int amount)
	{
		return formatIntWithSeparators(amount);
	}

	public static String formatPrice(int amount)
	{
		return formatIntWithSeparators(amount);
	}

	public static String formatValue(int value)
	{
		return formatIntWithSeparators(value);
	}

	public static String formatLong(long number)
	{
		return formatLongWithSeparators(number);
	}

	public static String formatLongNumber(long number)
	{
		return formatLongWithSeparators(number);
	}

	public static String formatLargeNumber(long number)
	{
		return formatLongWithSeparators(number);
	}

	public static String shortNumber(int amount)
	{
		return formatKilo(amount);
	}

	public static String formatSeconds(int seconds)
	{
		return formatClock(seconds);
	}

	/**
	 * The int overload formats a duration in seconds with unit words, while the long overload
	 * formats a timestamp, so formatTime(5) and formatTime(5L) give quite different text.
	 */
	public static String formatTime(int seconds)
	{
		return formatDurationText(seconds);
	}

	public static String formatTime(long timestamp)
	{
		return formatTimestamp(timestamp);
	}

	public static String formatDate(long timestamp)
	{
		return formatDateSlash(timestamp);
	}

	/** Hundredths of a second as seconds with two decimals, for example 1234 gives "12.34". */
	public static String formatHundredths(long hundredths)
	{
		return hundredths / 100 + "." + pad2((int)(hundredths % 100));
	}

	public static int scale(int value)
	{
		return scaleByLevel(value);
	}

	public static int scaled(int value)
	{
		return scaleByLevel(value);
	}

	public static int halfOf(int value)
	{
		return value / 2;
	}

	public static boolean inRange(int value, int bound)
	{
		// True for 0 through bound - 1.
		return value >= 0 && value < bound;
	}

	public static int absolute(int value)
	{
		return abs(value);
	}

	public static int divide(int a, int b)
	{
		// Rounds up rather than truncating, as every divide alias here does.
		return ceilDiv(a, b);
	}

	public static int divCeil(int a, int b)
	{
		return ceilDiv(a, b);
	}

	public static int divideCeil(int a, int b)
	{
		return ceilDiv(a, b);
	}

	public static int divideRoundUp(int a, int b)
	{
		return ceilDiv(a, b);
	}

	public static int divideUp(int a, int b)
	{
		return ceilDiv(a, b);
	}

	public static int nextInt(int bound)
	{
		return randomInt(bound);
	}

	public static int random(int bound)
	{
		return randomInt(bound);
	}

	public static int randomIndex(int bound)
	{
		return randomInt(bound);
	}

	public static boolean nextBoolean()
	{
		return randomBoolean();
	}

	public static int randomRange(int min, int max)
	{
		return randomInRange(min, max);
	}

	public static int randomBetween(int min, int max)
	{
		return randomInRange(min, max);
	}

	public static int weightedIndex(int... weights)
	{
		return pickIndex(weights);
	}

	public static int pickOne(int[] values)
	{
		return pickRandom(values);
	}

	public static int randomChoice(int[] values)
	{
		return pickRandom(values);
	}

	/** Left, top, right and bottom of a rectangle, then the point; the edges count as inside. */
	public static boolean containsPoint(int left, int top, int right, int bottom, int px, int py)
	{
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean contains(int left, int top, int right, int bottom, int px, int py)
	{
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean inRect(int left, int top, int right, int bottom, int px, int py)
	{
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean isInside(int left, int top, int right, int bottom, int px, int py)
	{
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean intersects(int left, int top, int right, int bottom, int px, int py)
	{
		// Despite the name, a point-in-rectangle test; the eight-argument intersects compares two
		// rectangles.
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean overlaps(int left, int top, int right, int bottom, int px, int py)
	{
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean rectContains(int left, int top, int right, int bottom, int px, int py)
	{
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean rectsOverlap(int left, int top, int right, int bottom, int px, int py)
	{
		// Despite the name, a point-in-rectangle test; the eight-argument rectsOverlap compares
		// two rectangles.
		return isInsideRect(left, top, right, bottom, px, py);
	}

	public static boolean intersects(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		return rectanglesOverlap(x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		return rectanglesOverlap(x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int distance(int x1, int y1, int x2, int y2)
	{
		// Truncated straight-line distance, as in euclideanDistance.
		return euclideanDistance(x1, y1, x2, y2);
	}

	public static int distance(Point a, Point b)
	{
		return euclideanDistance(a.x, a.y, b.x, b.y);
	}

	/** rotatedPoint as a path node: an entity standing at the turned point. */
	public static CenteredActor rotatePoint(Point origin, Point target, int angle)
	{
		ShortPoint p = rotatedPoint(origin, target, angle);
		return new CenteredActor(p.x, p.y);
	}

	public static Point[] mirror(Point[] points)
	{
		return mirrorPoints(points);
	}

	public static Point projectOntoSegment(Point point, Point segStart, Point segEnd)
	{
		// Gives the foot of the perpendicular from point onto the segment's line, or null when it
		// falls outside the segment's box widened by 2.
		return segmentIntersection(point, segStart, segEnd);
	}

	public static Point findShortcut(Point origin, Point segStart, Point segEnd)
	{
		// Gives the first crossing of an axis-aligned ray from origin with the segment, trying
		// rays along +y, -y, +x and -x.
		return findFreeIntersection(origin, segStart, segEnd);
	}

	public static Point segmentHit(Point p1, Point p2, Point p3, Point p4)
	{
		return findIntersection(p1, p2, p3, p4);
	}

	/** The point that lies distance away from from, on the way to to; null when both are the same point. */
	public static Point moveToward(Point from, Point to, int distance)
	{
		double length = computeDistance(from.x, from.y, to.x, to.y);
		if (length == 0)
			return null;
		// A distance beyond the length carries past to, and a negative one moves away from it:
		// from (0,0) toward (10,0), 4 gives (4,0) and 15 gives (15,0).
		return Point.of((int)(from.x + (to.x - from.x) * distance / length), (int)(from.y + (to.y - from.y) * distance / length));
	}

	public static boolean isReachable(String host, int port)
	{
		return isHostReachable(host, port);
	}

	public static int countRows(int count, int perRow)
	{
		// Gives the number of rows needed: 10 items at 4 per row need 3.
		return ceilDiv(count, perRow);
	}

	public static int manhattanDistance(int x1, int y1, int x2, int y2)
	{
		// Sum of the axis gaps: (0,0) to (3,4) gives 7.
		return absDiff(x1, x2) + absDiff(y1, y2);
	}

	/** Both bounds are inclusive, as in randomInRange. */
	public static int randomInt(int min, int max)
	{
		return randomInRange(min, max);
	}

	/** The text of the string table's texts list at index id, or "" for an id outside it. */
	public static String getText(int id)
	{
		return id >= 0 && id < Strings.texts.length ? Strings.texts[id] : "";
	}

	/** The display name of an object type id. */
	public static String getNameById(int id)
	{
		// Puts the id at each '#' in Strings.objectNameFormat.
		return replaceHash(Strings.objectNameFormat, String.valueOf(id));
	}

	/** The frame counter as the blink period counts it: never negative. */
	public static int adjustTick(int tick)
	{
		return tick < 0 ? -tick : tick;
	}

	/** The crossing of segments a-b and c-d, or null when they do not cross. */
	public static Point segmentIntersection(Point a, Point b, Point c, Point d)
	{
		return findIntersection(a, b, c, d);
	}

	/**
	 * A sprite transform (an angle as Bitmap.rotated takes it) mirrored left to right when
	 * mirrored is set: 0 and -360 swap, and the others change sign (90 gives -90).
	 */
	public static int mirrorTransform(boolean mirrored, int transform)
	{
		if (!mirrored)
			return transform;
		if (transform == 0)
			return -360;
		if (transform == -360)
			return 0;
		return -transform;
	}

	/** A layout x in screen pixels, scaled as the other layout values are. */
	public static int toScreenX(int x)
	{
		return scaleByLevel(x);
	}
}
