/*
 * Static drawing and image helpers shared across the game. Draw calls forward to Icons or Graphics
 * and multiply sizes by the game scale where asked. Resource loaders read and decode bytes or
 * bitmaps through openResource, which drops the leading slash its callers add. Pixmap edits
 * (pixels, region copies, tiling, tint, recolor, outline, scaling) go through a shared lock that
 * pairs setBlending with each draw unless singleThreaded is set. Other helpers release bitmap
 * collections, open the on-screen or platform text input, and expose the tone vowel tables.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GfxUtil {
    /**
     * Last KeyboardPanel pushed by showDialog or showDialogOnce.
     */
    public static KeyboardPanel dialog;
    /**
     * Stops showDialogOnce from opening the platform text input again until resetDialogFlag clears
     * it.
     */
    private static boolean dialogShown;
    /**
     * When true, the pixmap helpers skip the lock and do not call setBlending, so each pixmap's
     * current blending mode applies.
     */
    public static boolean singleThreaded;
    /**
     * Five entries, one per column of toneVowels.
     */
    private static final int[] toneMarks = new int[]{768, 769, 771, 777, 803};
    private static final char[] baseVowels = new char[]{'a', 'ă', 'â', 'e', 'ê', 'i', 'y', 'o', 'ô', 'ơ', 'u', 'ư'};
    /**
     * Row i holds five toned forms of baseVowels[i]: twelve rows for the twelve base vowels and
     * five columns for the five toneMarks.
     */
    private static final char[][] toneVowels = new char[][]{{'à', 'á', 'ã', 'ả', 'ạ'}, {'ằ', 'ắ', 'ẵ', 'ẳ', 'ặ'}, {'ầ', 'ấ', 'ẫ', 'ẩ', 'ậ'}, {'è', 'é', 'ẽ', 'ẻ', 'ẹ'}, {'ề', 'ế', 'ễ', 'ể', 'ệ'}, {'ì', 'í', 'ĩ', 'ỉ', 'ị'}, {'ỳ', 'ý', 'ỹ', 'ỷ', 'ỵ'}, {'ò', 'ó', 'õ', 'ỏ', 'ọ'}, {'ồ', 'ố', 'ỗ', 'ổ', 'ộ'}, {'ờ', 'ớ', 'ỡ', 'ở', 'ợ'}, {'ù', 'ú', 'ũ', 'ủ', 'ụ'}, {'ừ', 'ứ', 'ữ', 'ử', 'ự'}};
    /**
     * Serializes every locked pixmap write in this class, so a setBlending call and the draw that
     * follows it cannot interleave with another thread's.
     */
    private static Object lock = new Object();

    public static int[] drawScaledPixels(Graphics g, int x, int y, int dx, int dy, int size) {
        // Only size is multiplied by the game scale; the other arguments are passed through
        // unchanged.
        return Icons.drawPixels(g, x, y, dx, dy, size * Game.getInstance().scale, 0, 0, 0, 0, 0, 20);
    }

    public static void drawBox(Graphics g, int x, int y, int dx, int dy, int size) {
        Icons.drawFaded(g, 208, 0, dx, dy, 90, Graphics.defaultAlpha(), 20);
    }

    public static void drawFilledBox(Graphics g, int x, int y, int dx, int dy, int angle, int color) {
        Icons.drawFaded(g, x, y, dx, dy, angle, Graphics.defaultAlpha(), 33);
    }

    /**
     * The name is used as given, because openResource strips the slash added here. Returns the
     * Util.decode result, or null with a warning if opening, reading or decoding throws. The
     * reader is closed in the finally block either way.
     */
    public static byte[] readResourceBytes(String name) {
        DataReader input = null;

        try {
            try {
                input = openResource("/" + name);
                byte[] bytes = Util.decode(input.readAvailableBytes());
                return bytes;
            } catch (Exception e) {
                Util.logWarning("not found: " + name);
            }
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                Util.logError(e);
            }

        }

        return null;
    }

    /**
     * Returns the table itself, so a caller that writes into it changes it for every user.
     */
    static char[][] getToneVowels() {
        return toneVowels;
    }

    /**
     * Releases each value as a Bitmap, skipping nulls and any entry that throws (a non-Bitmap
     * value fails the cast), then clears the table. A failure outside the loop is swallowed too.
     */
    public static void disposeAll(Hashtable table) {
        try {
            Iterator keys = table.keySet().iterator();

            while(keys.hasNext()) {
                try {
                    Bitmap bitmap = (Bitmap)table.get(keys.next());
                    if (bitmap != null) {
                        bitmap.release();
                    }
                } catch (Exception e) {
                }
            }

            table.clear();
        } catch (Exception e) {
        }

    }

    /**
     * Drops the first character, so callers must prefix a slash: "/a.png" resolves to "a.png".
     */
    public static DataReader openResource(String path) {
        path = path.substring(1);
        return new DataReader(Util.locate(path).read());
    }

    /**
     * The decoded bitmap is added to ScreenManager.allScreens. Art that does not ship (any failure)
     * gives the blank placeholder, without logging.
     */
    public static Bitmap loadTexture(String filename) {
        DataReader reader = null;

        try {
            reader = openResource("/" + filename);
            byte[] bytes = reader.readAvailableBytes();
            Util.decode(bytes);
            Bitmap bitmap = Storage.decodeBitmap(bytes);
            ScreenManager.allScreens.addElement(bitmap);

            return bitmap;
        } catch (Exception e) {
        } finally {
            // The reader is closed on success and on failure; a failed close is logged, and the
            // bitmap or placeholder is still returned.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                Util.logError(e);
            }

        }

        return Icons.EMPTY;
    }

    /**
     * Builds a bitmap of the same size. Pixels with any alpha are copied, and fully opaque ones
     * also get the tint blended over them at 0.9 alpha, so partly transparent edges keep their own
     * color. An exception returns whatever was built so far, or null if the bitmap could not be
     * created.
     */
    public static Bitmap tintImage(Bitmap source, int color) {
        Bitmap result = null;

        try {
            Pixmap pixels = source.pixmap;
            result = Storage.newBitmap(source.width, source.height);
            Color pixel = new Color();
            Color tint = new Color();
            // color is read as ARGB, while the source pixels are read as RGBA.
            Color.argb8888ToColor(tint, color);
            tint.a = 0.9F;

            for(int row = 0; row < result.height; ++row) {
                for(int col = 0; col < result.width; ++col) {
                    Color.rgba8888ToColor(pixel, pixels.getPixel(col, row));
                    if (pixel.a > 0.0F) {
                        putPixel(result, col, row, Color.rgba8888(pixel));
                        if (pixel.a == 1.0F) {
                            putPixelBlend(result, col, row, Color.rgba8888(tint), Pixmap.Blending.SourceOver);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * With outlineColor 0 the result is the source size and holds only the fill. Otherwise it
     * grows by 2 in each dimension: the outline copy is drawn at (1,0), (0,1), (1,2) and (2,1)
     * around the fill at (1,1), giving a one-pixel border above, left, below and right. The fill
     * is drawn last, so it covers the middle. A fillColor of -1 keeps the source colors.
     */
    public static Bitmap buildOutlinedImage(Bitmap source, int fillColor, int outlineColor) {
        if (outlineColor == 0) {
            Bitmap result = Storage.newBitmap(source.width, source.height);
            Bitmap fill = recolorImage(source, fillColor);
            drawImage(result.pixmap, fill.pixmap, 0, 0, Pixmap.Blending.SourceOver);
            fill.release();
            return result;
        } else {
            Bitmap result = Storage.newBitmap(source.width + 2, source.height + 2);
            Bitmap outline = recolorImage(source, outlineColor);
            Bitmap fill = recolorImage(source, fillColor);
            drawImage(result.pixmap, outline.pixmap, 1, 0, Pixmap.Blending.SourceOver);
            drawImage(result.pixmap, outline.pixmap, 0, 1, Pixmap.Blending.SourceOver);
            drawImage(result.pixmap, outline.pixmap, 1, 2, Pixmap.Blending.SourceOver);
            drawImage(result.pixmap, outline.pixmap, 2, 1, Pixmap.Blending.SourceOver);
            drawImage(result.pixmap, fill.pixmap, 1, 1, Pixmap.Blending.SourceOver);
            // The temporary recolored bitmaps are released; only the result is kept.
            outline.release();
            fill.release();
            return result;
        }
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height, int style) {
        Icons.drawFrame(g, x, y, width, height, style, 20);
    }

    public static void drawFrameAlpha(Graphics g, int x, int y, int width, int height, int style, byte anchor) {
        Icons.drawFrame(g, x, y, width, height, style, anchor);
    }

    public static void drawFadedFrame(Graphics g, int id, int transform, int x, int y, int lift, float alpha, int anchor) {
        Icons.drawFaded(g, id, 0, x, y, lift, alpha, 3);
    }

    public static void drawScaledFrame(Graphics g, int x, int y, int width, int height, int scaledW, int scaledH) {
        Icons.drawScaled(g, x, y, width, height, scaledW * Game.getInstance().scale, scaledH * Game.getInstance().scale, 0, 0, 0, 0, 20);
    }

    public static void drawTexture(Graphics g, Bitmap bitmap, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int destX, int destY) {
        drawTextureScaled(g, bitmap, 0, 0, width, 25, 0, 0, 0, 2, 2, srcH, destX, 20, false);
    }

    /**
     * Width and height are multiplied by the game scale, or by Game.getBaseScale when useBaseScale
     * is set. Source coordinates are not scaled.
     */
    public static void drawTextureScaled(Graphics g, Bitmap bitmap, int x, int y, int width, int height, int offsetX, int offsetY, int srcX, int srcY, int srcW, int srcH, int transform, int anchor, boolean useBaseScale) {
        int scale = Game.getInstance().scale;
        if (useBaseScale) {
            Game.getInstance();
            scale = Game.getBaseScale();
        }

        g.drawBitmap(bitmap, x, y, width * scale, height * scale, srcX, srcY, srcW, srcH, transform, anchor);
    }

    /**
     * Blending None makes the new pixel replace what is there instead of mixing with it. A null
     * bitmap or pixmap is ignored.
     */
    public static void putPixel(Bitmap bitmap, int x, int y, int color) {
        if (bitmap != null && bitmap.pixmap != null) {
            if (!singleThreaded) {
                synchronized(lock) {
                    bitmap.pixmap.setBlending(Pixmap.Blending.None);
                    bitmap.pixmap.drawPixel(x, y, color);
                }
            } else {
                bitmap.pixmap.drawPixel(x, y, color);
            }
        }

    }

    /**
     * Same as putPixel but with the given blending, which tintImage uses with SourceOver to lay
     * the tint over a copied pixel.
     */
    private static void putPixelBlend(Bitmap bitmap, int x, int y, int color, Pixmap.Blending mode) {
        if (bitmap != null && bitmap.pixmap != null) {
            if (!singleThreaded) {
                synchronized(lock) {
                    bitmap.pixmap.setBlending(mode);
                    bitmap.pixmap.drawPixel(x, y, color);
                }
            } else {
                bitmap.pixmap.drawPixel(x, y, color);
            }
        }

    }

    /**
     * Always pushes a new KeyboardPanel, without the current-screen check that showDialogOnce
     * makes.
     */
    public static void showDialog(TextField field, String message, String title, int inputType, int maxLength) {
        dialog = new KeyboardPanel(Game.getInstance().screenManager, field, false, false);
        Game.getInstance().screenManager.pushScreen(dialog);
    }

    /**
     * Config byte 9 picks the input. 1 opens the platform text input once until dialogShown is
     * cleared, 0 pushes an on-screen KeyboardPanel unless one is already the current screen, and
     * any other value does nothing.
     */
    public static void showDialogOnce(TextField field, String message, String title, int inputType, int maxLength, boolean password) {
        if (ConfigStore.getInstance().getByte(9) == 1) {
            if (!dialogShown) {
                dialogShown = true;
                Gdx.input.getTextInput(new ChatInputListener(field), title, message, "");
            }
        } else if (ConfigStore.getInstance().getByte(9) == 0) {
            if (Game.getInstance().screenManager.current instanceof KeyboardPanel) {
                return;
            }

            dialog = new KeyboardPanel(Game.getInstance().screenManager, field, false, true);
            Game.getInstance().screenManager.pushScreen(dialog);
            dialogShown = false;
        }

    }

    /**
     * Source width and height are trimmed to the source bounds before a scaled copy into destW by
     * destH at (destX, destY). For example, a 100-pixel-wide source with srcX 80 and srcW 40
     * copies 20 columns, still stretched to destW.
     */
    public static void drawRegion(Pixmap dst, Pixmap src, int srcX, int srcY, int srcW, int srcH, int destX, int destY, int destW, int destH, Pixmap.Blending mode) {
        if (dst != null && !dst.isDisposed() && src != null && !src.isDisposed()) {
            if (srcX + srcW > src.getWidth()) {
                srcW = src.getWidth() - srcX;
            }

            if (srcY + srcH > src.getHeight()) {
                srcH = src.getHeight() - srcY;
            }

            if (!singleThreaded) {
                synchronized(lock) {
                    dst.setBlending(mode);
                    dst.drawPixmap(src, srcX, srcY, srcW, srcH, destX, destY, destW, destH);
                }
            } else {
                dst.drawPixmap(src, srcX, srcY, srcW, srcH, destX, destY, destW, destH);
            }
        }

    }

    /**
     * Unscaled copy of the trimmed source region, with its top-left at (destX, destY) in dst.
     */
    public static void drawRegionClipped(Pixmap dst, Pixmap src, int destX, int destY, int srcX, int srcY, int srcW, int srcH, Pixmap.Blending mode) {
        if (dst != null && !dst.isDisposed() && src != null && !src.isDisposed()) {
            if (srcX + srcW > src.getWidth()) {
                srcW = src.getWidth() - srcX;
            }

            if (srcY + srcH > src.getHeight()) {
                srcH = src.getHeight() - srcY;
            }

            if (!singleThreaded) {
                synchronized(lock) {
                    dst.setBlending(mode);
                    dst.drawPixmap(src, destX, destY, srcX, srcY, srcW, srcH);
                }
            } else {
                dst.drawPixmap(src, destX, destY, srcX, srcY, srcW, srcH);
            }
        }

    }

    // tiles src vertically when width is 0, otherwise horizontally; the last tile is aligned to the end
    public static void drawTiled(Pixmap dst, Pixmap src, int x, int y, int width, int height, Pixmap.Blending mode) {
        if (dst != null && !dst.isDisposed() && src != null && !src.isDisposed()) {
            if (singleThreaded) {
                if (width == 0) {
                    // For y 0, height 50 and a 16-pixel tile, tiles land at 0, 16, 32 and then 34,
                    // the last overlapping so that it ends at 50. A height of 0 draws nothing, and
                    // a tile taller than height is drawn once, ending at y + height.
                    for(int pos = y; pos < height + y; pos += src.getHeight()) {
                        if (src.getHeight() + pos >= height + y) {
                            dst.drawPixmap(src, x, height + y - src.getHeight());
                            break;
                        }

                        dst.drawPixmap(src, x, pos);
                    }
                } else {
                    for(int pos = x; pos < width + x; pos += src.getWidth()) {
                        if (src.getWidth() + pos >= width + x) {
                            dst.drawPixmap(src, width + x - src.getWidth(), y);
                            break;
                        }

                        dst.drawPixmap(src, pos, y);
                    }
                }
            } else {
                // Same tiling as the branch above, but inside the lock and with the given blending
                // set first.
                synchronized(lock) {
                    dst.setBlending(mode);
                    if (width == 0) {
                        for(int pos = y; pos < height + y; pos += src.getHeight()) {
                            if (src.getHeight() + pos >= height + y) {
                                dst.drawPixmap(src, x, height + y - src.getHeight());
                                break;
                            }

                            dst.drawPixmap(src, x, pos);
                        }
                    } else {
                        for(int pos = x; pos < width + x; pos += src.getWidth()) {
                            if (src.getWidth() + pos >= width + x) {
                                dst.drawPixmap(src, width + x - src.getWidth(), y);
                                break;
                            }

                            dst.drawPixmap(src, pos, y);
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies the whole source unscaled, with its top-left at (x, y).
     */
    public static void drawImage(Pixmap dst, Pixmap src, int x, int y, Pixmap.Blending mode) {
        if (dst != null && !dst.isDisposed() && src != null && !src.isDisposed()) {
            if (!singleThreaded) {
                synchronized(lock) {
                    dst.setBlending(mode);
                    dst.drawPixmap(src, x, y, 0, 0, src.getWidth(), src.getHeight());
                }
            } else {
                dst.drawPixmap(src, x, y, 0, 0, src.getWidth(), src.getHeight());
            }

        }
    }

    /**
     * Same as disposeAll but for a list: releases each element, skipping nulls and failures, then
     * empties the list.
     */
    public static void disposeList(Vector textures) {
        try {
            for(int i = 0; i < textures.size(); ++i) {
                try {
                    Bitmap b;
                    if ((b = (Bitmap)textures.get(i)) != null) {
                        b.release();
                    }
                } catch (Exception e) {
                }
            }

            textures.clear();
        } catch (Exception e) {
        }

    }

    /**
     * Clears dialogShown so the platform input can open again; returns false whatever value is
     * passed.
     */
    static boolean resetDialogFlag(boolean value) {
        dialogShown = false;
        return false;
    }

    static char[] getBaseVowels() {
        return baseVowels;
    }

    /**
     * For example, name "map" with extension "png" gives basePath followed by "map.png"; no
     * separator is added after basePath.
     */
    public static String buildPath(String name, String extension) {
        return Storage.basePath + name + "." + extension;
    }

    public static String buildBinPath(String name) {
        return Storage.basePath + name + ".bin";
    }

    /**
     * Starts from Bitmap.drawRegion over the full source, and color -1 returns that unchanged.
     * Otherwise every pixel with alpha above 0 takes color's RGB but keeps its own alpha, so soft
     * edges stay soft.
     */
    private static Bitmap recolorImage(Bitmap source, int color) {
        Bitmap result = Bitmap.drawRegion(source, 0, 0, source.width, source.height, 0);
        if (color == -1) {
            return result;
        } else {
            Color target = new Color();
            Color pixel = new Color();
            Color.argb8888ToColor(target, color);

            for(int row = 0; row < result.height; ++row) {
                for(int col = 0; col < result.width; ++col) {
                    Color.rgba8888ToColor(pixel, result.pixmap.getPixel(col, row));
                    if (pixel.a > 0.0F) {
                        target.a = pixel.a;
                        putPixel(result, col, row, Color.rgba8888(target));
                    }
                }
            }

            return result;
        }
    }

    /**
     * source is released in every case, so callers must not use it afterwards. Returns null if
     * creating or drawing fails.
     */
    public static Bitmap scaleImage(Bitmap source, int newW, int newH) {
        Bitmap out = null;

        try {
            out = Storage.newBitmap(newW, newH);
            drawRegion(out.pixmap, source.pixmap, 0, 0, source.width, source.height, 0, 0, newW, newH, Pixmap.Blending.None);
        } catch (Exception e) {
            return null;
        } finally {
            source.release();
        }

        return out;
    }

    public static void drawScaledRegion(Graphics g, int x, int y, int dx, int dy, int scaledW, int scaledH) {
        Icons.drawScaled(g, x, y, dx, dy, scaledW * Game.getInstance().scale, scaledH * Game.getInstance().scale, 0, 0, 0, 0, 20);
    }

    /**
     * dx and dy are capped at the source size. The dx by dy region at the source origin is drawn
     * scaled to dstW by dstH, with its top-left at (srcX, srcY) in dst.
     */
    public static void drawRegionOffset(Pixmap dst, Pixmap src, int destX, int destY, int dx, int dy, int srcX, int srcY, int dstW, int dstH, Pixmap.Blending mode) {
        if (dst != null && !dst.isDisposed() && src != null && !src.isDisposed()) {
            if (dx > src.getWidth()) {
                dx = src.getWidth();
            }

            if (dy > src.getHeight()) {
                dy = src.getHeight();
            }

            if (!singleThreaded) {
                synchronized(lock) {
                    dst.setBlending(mode);
                    dst.drawPixmap(src, 0, 0, dx, dy, srcX, srcY, dstW, dstH);
                }
            } else {
                dst.drawPixmap(src, 0, 0, dx, dy, srcX, srcY, dstW, dstH);
            }

        }
    }

    /**
     * Returns the array itself, so changes made through it are seen by every caller.
     */
    static int[] getToneMarks() {
        return toneMarks;
    }

    /** Draws a sprite image at a percentage of its size. */
    public static void drawScaled(Graphics g, int id, int transform, int x, int y, int percent, int anchor) {
        Icons.drawSpriteScaled(g, id, transform, x, y, percent, anchor);
    }
}
