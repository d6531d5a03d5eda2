/*
 * Wraps a libGDX Pixmap (CPU pixels) and a lazily built Texture (its GPU copy), together with
 * their size. create, drawRegion, fromBytes and drawScaled build a new pixmap by allocating,
 * decoding bytes or copying a region, and they return null instead of throwing. rotated rebuilds a
 * pixmap pixel by pixel. getTexture uploads on first use, registers the bitmap in
 * GameScreen.textures and stamps lastUsed. toTexture uploads and then drops the pixels,
 * disposeTexture frees only the GPU copy, and release frees both; all three skip the shared
 * Icons.EMPTY bitmap.
 */
package app.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public final class Bitmap
{
	public Texture texture;
	public Pixmap pixmap;
	public int width;
	public int height;
	/**
	 * Set on every successful getTexture call from System.currentTimeMillis.
	 */
	public long lastUsed;

	/**
	 * Any exception from allocating the Pixmap is logged and null is returned, so callers must
	 * check the result.
	 */
	public static Bitmap create(int width, int height)
	{
		try
		{
			Bitmap bitmap = new Bitmap();
			bitmap.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
			bitmap.readSize();
			return bitmap;
		}
		catch (Exception exception)
		{
			Util.logError(exception);
			return null;
		}
	}

	/**
	 * Copies a width by height block starting at (sourceX, sourceY) in source to (0, 0) of a fresh
	 * pixmap. Blending is off, so alpha is copied as-is rather than composited.
	 */
	public static Bitmap drawRegion(Bitmap source, int sourceX, int sourceY, int width, int height, int unused)
	{
		try
		{
			Bitmap bitmap = new Bitmap();
			bitmap.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
			bitmap.readSize();
			DrawUtil.drawRegionClipped(bitmap.pixmap, source.pixmap, 0, 0, sourceX, sourceY, width, height, Pixmap.Blending.None);
			return bitmap;
		}
		catch (Exception exception)
		{
			Util.logError(exception);
			return null;
		}
	}

	/**
	 * Decodes an encoded image held in data from offset for length bytes, using Pixmap's byte
	 * constructor.
	 */
	public static Bitmap fromBytes(byte[] data, int offset, int length)
	{
		try
		{
			Bitmap bitmap = new Bitmap();
			bitmap.pixmap = new Pixmap(data, offset, length);
			bitmap.readSize();
			return bitmap;
		}
		catch (Exception exception)
		{
			Util.logError(exception);
			return null;
		}
	}

	/**
	 * Does the same copy as drawRegion, but reads the size after the copy and returns null on
	 * failure without logging.
	 */
	public static Bitmap drawScaled(Bitmap source, int srcX, int srcY, int width, int height, int unused)
	{
		try
		{
			Bitmap bitmap = new Bitmap();
			bitmap.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);

			DrawUtil.drawRegionClipped(bitmap.pixmap, source.pixmap, 0, 0, srcX, srcY, width, height, Pixmap.Blending.None);
			bitmap.readSize();

			return bitmap;
		}
		catch (Exception exception)
		{
			return null;
		}
	}

	// Copies source pixels into a new bitmap, rotated or mirrored by angle; other angles give null.
	public static Bitmap rotated(Bitmap source, int srcX, int srcY, int width, int height, int angle)
	{
		if (angle == 0)
		{
			Bitmap bitmap = Bitmap.create(width, height);

			DrawUtil.drawRegionClipped(bitmap.pixmap, source.pixmap, 0, 0, 0, 0, width, height, Pixmap.Blending.None);

			return bitmap;
		}
		else
		{
			Bitmap bitmap = null;

			if (angle == -360)
			{
				bitmap = Bitmap.create(width, height);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < height; sourceYIndex++)
				{
					int destX = 0;

					// Angle -360 mirrors left to right: each output row reads its source row from
					// the last column back, so with width 3, output x 0 takes source x 2.
					for (int sourceXIndex = width - 1; sourceXIndex >= 0; sourceXIndex--)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(sourceXIndex + 0, sourceYIndex + 0));
						destX++;
					}

					destY++;
				}
			}
			else if (angle == -180)
			{
				// Angle -180 mirrors top to bottom: output row 0 reads source row height - 1.
				bitmap = Bitmap.create(width, height);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < height; sourceYIndex++)
				{
					int destX = 0;

					for (int sourceXIndex = 0; sourceXIndex < width; sourceXIndex++)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(sourceXIndex + 0, height + 0 - 1 - sourceYIndex));
						destX++;
					}

					destY++;
				}
			}
			else if (angle == 180)
			{
				// Angle 180 turns the image half a turn by reversing both axes.
				bitmap = Bitmap.create(width, height);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < height; sourceYIndex++)
				{
					int destX = 0;

					for (int sourceXIndex = 0; sourceXIndex < width; sourceXIndex++)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(width + 0 - 1 - sourceXIndex, height + 0 - 1 - sourceYIndex));
						destX++;
					}

					destY++;
				}
			}
			else if (angle == 270)
			{
				// The quarter-turn cases swap the output size to height by width. Here output (x,
				// y) reads source (width-1-y, x): with a 3 by 2 source, output (0, 0) takes source
				// (2, 0), so the top-right corner ends up at the top-left.
				bitmap = Bitmap.create(height, width);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < width; sourceYIndex++)
				{
					int destX = 0;

					for (int sourceXIndex = 0; sourceXIndex < height; sourceXIndex++)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(width + 0 - 1 - sourceYIndex, sourceXIndex + 0));
						destX++;
					}

					destY++;
				}
			}
			else if (angle == -270)
			{
				// Output (x, y) reads source (width-1-y, height-1-x), a flip across the
				// anti-diagonal: with a 3 by 2 source, output (0, 0) takes source (2, 1).
				bitmap = Bitmap.create(height, width);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < width; sourceYIndex++)
				{
					int destX = 0;

					for (int sourceXIndex = 0; sourceXIndex < height; sourceXIndex++)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(width + 0 - 1 - sourceYIndex, height + 0 - 1 - sourceXIndex));
						destX++;
					}

					destY++;
				}
			}
			else if (angle == 90)
			{
				// Output (x, y) reads source (y, height-1-x): with a 3 by 2 source, output (0, 0)
				// takes source (0, 1), the bottom-left corner. This is a clockwise quarter turn.
				bitmap = Bitmap.create(height, width);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < width; sourceYIndex++)
				{
					int destX = 0;

					for (int sourceXIndex = 0; sourceXIndex < height; sourceXIndex++)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(sourceYIndex + 0, height + 0 - 1 - sourceXIndex));
						destX++;
					}

					destY++;
				}
			}
			else if (angle == -270)
			{
				bitmap = Bitmap.create(height, width);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < width; sourceYIndex++)
				{
					int destX = 0;

					for (int sourceXIndex = 0; sourceXIndex < height; sourceXIndex++)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(sourceYIndex + 0, height + 0 - 1 - sourceXIndex));
						destX++;
					}

					destY++;
				}
			}
			else if (angle == -90)
			{
				// Output (x, y) reads source (y, x), a transpose across the main diagonal.
				bitmap = Bitmap.create(height, width);
				int destY = 0;

				for (int sourceYIndex = 0; sourceYIndex < width; sourceYIndex++)
				{
					int destX = 0;

					for (int sourceXIndex = 0; sourceXIndex < height; sourceXIndex++)
					{
						DrawUtil.putPixel(bitmap, destX, destY, source.pixmap.getPixel(sourceYIndex + 0, sourceXIndex + 0));
						destX++;
					}

					destY++;
				}
			}

			return bitmap;
		}
	}

	private void readSize()
	{
		this.width = this.pixmap.getWidth();
		this.height = this.pixmap.getHeight();
	}

	/**
	 * The pixmap is disposed at once, but the texture is queued in GameScreen.disposables rather
	 * than disposed here. Any exception is swallowed.
	 */
	public final void release()
	{
		try
		{
			if (!this.equals(Icons.EMPTY))
			{
				if (this.pixmap != null)
				{
					this.pixmap.dispose();
					this.pixmap = null;
				}

				if (this.texture != null)
				{
					GameScreen.disposables.addElement(this.texture);
					this.texture = null;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void toTexture()
	{
		try
		{
			// After the upload the pixels are freed, so later reads of pixmap see null. An
			// existing texture is kept rather than replaced.
			if (!this.equals(Icons.EMPTY) && this.pixmap != null)
			{
				if (this.texture == null)
				{
					this.texture = new Texture(this.pixmap);
				}

				this.pixmap.dispose();
				this.pixmap = null;
			}
		}
		catch (Exception exception)
		{
			Util.logError(exception);
		}
	}

	public final boolean disposeTexture()
	{
		// Only a bitmap that still holds its pixmap gives up its texture, so getTexture can
		// rebuild it later from those pixels. Returns true when the texture was dropped.
		if (this.equals(Icons.EMPTY))
		{
			return false;
		}
		else if (this.pixmap == null)
		{
			return false;
		}
		else
		{
			try
			{
				this.texture.dispose();
			}
			catch (Exception e)
			{
			}

			this.texture = null;
			return true;
		}
	}

	public final Texture getTexture()
	{
		try
		{
			// Uploads on first use and registers the bitmap in GameScreen.textures; any failure
			// returns null.
			if (this.texture == null)
			{
				this.texture = new Texture(this.pixmap);
				GameScreen.textures.add(this);
			}

			this.lastUsed = System.currentTimeMillis();
			return this.texture;
		}
		catch (Exception exception)
		{
			return null;
		}
	}
}
