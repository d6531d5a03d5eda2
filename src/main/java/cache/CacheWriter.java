package cache;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

/** Writes a cached picture to a file, as PNG through libGDX's PixmapIO. */
public final class CacheWriter
{
	private CacheWriter()
	{
	}

	public static void write(FileHandle file, Pixmap pixmap)
	{
		PixmapIO.writePNG(file, pixmap);
	}
}
