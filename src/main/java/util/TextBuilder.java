package util;

import com.badlogic.gdx.utils.StringBuilder;

/** libGDX's StringBuilder, with add(String) for append(String). */
public class TextBuilder extends StringBuilder
{
	public TextBuilder()
	{
	}

	public TextBuilder(int capacity)
	{
		super(capacity);
	}

	public TextBuilder add(String text)
	{
		append(text);
		return this;
	}
}
