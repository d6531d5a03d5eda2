package util;

import com.badlogic.gdx.utils.Base64Coder;

/** Base64 for text and bytes, through libGDX's Base64Coder. */
public final class Codec
{
	private Codec()
	{
	}

	public static byte[] decodeBytes(String text)
	{
		return Base64Coder.decodeLines(text);
	}

	public static String decodeText(String text)
	{
		return Base64Coder.decodeString(text);
	}

	public static String prepare(String text)
	{
		return Base64Coder.encodeString(text);
	}

	public static String encodeBytes(byte[] data)
	{
		return Base64Coder.encodeLines(data);
	}
}
