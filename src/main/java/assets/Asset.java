package assets;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;

/** A file the game loads from its internal resources or external storage: a libGDX file handle. */
public class Asset extends FileHandle
{
	public Asset(FileHandle file)
	{
		super(file.path(), file.type());
	}

	public InputStream open()
	{
		return read();
	}
}
