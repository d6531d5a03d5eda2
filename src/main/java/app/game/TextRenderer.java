/*
 * Static text drawing and measuring for seven TextRenderer instances, each paired by index with an
 * Assets font set. Instances start with fontIndex -1, which makes getFontSet use fontSets[0].
 * refreshFontFlags later gives each ready set its own index, which also selects its BitmapFont
 * through Graphics.getFont. Plain draws delegate to the font set, while the wave methods draw one
 * character at a time so that a moving run can be lifted or recoloured. Widths are divided by
 * Game.current().scale, and three cache levels hold measurements: glyphCache shared by all
 * instances, stringCache per instance, and the font sets' own caches. clearCaches empties all of
 * them.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public final class TextRenderer {
    public static String CHARSET = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&()aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstuúùủũụưứừửữựvxyýỳỷỹỵzwAÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";
    /**
     * Layouts from layoutGlyphRun keyed by fontId + "_" + text; emptied once it holds more than
     * 100 entries.
     */
    public Hashtable stringCache = new Hashtable();
    /**
     * Stays -1 until refreshFontFlags finds this instance's font set ready. Meanwhile getFontSet
     * falls back to fontSets[0], and -1 is what gets passed to Graphics.getFont.
     */
    public byte fontIndex = -1;
    public static TextRenderer titleFont;
    public static TextRenderer dialogFont;
    public static TextRenderer labelFont;
    public static TextRenderer outlineFont;
    public static TextRenderer headerFont;
    public static TextRenderer shadowFont;
    public static TextRenderer bannerFont;
    // The slots under the names callers also use for them.
    public static TextRenderer normalFont;
    public static TextRenderer smallFont;
    public static TextRenderer boldFont;
    public static TextRenderer largeFont;
    public static TextRenderer buttonFont;
    public static TextRenderer caption;
    /**
     * Parallel to instances: fontSets[i] belongs to instances[i] once refreshFontFlags sets that
     * instance's fontIndex to i.
     */
    public static Assets[] fontSets = new Assets[7];
    public static TextRenderer[] instances = new TextRenderer[7];
    /**
     * Shared by all renderers. Maps fontIndex + "_" + text (drawWavyText) or fontIndex + "#" +
     * text (drawWaveTextFull) to an ItemData whose count is the drawn width. The different
     * separators keep the two methods' entries apart, and the map is cleared outright once it
     * passes 500 entries.
     */
    public static Hashtable glyphCache = new Hashtable();
    
    static {
        // Each index 0 to 6 gets exactly one named slot; cases 5 and 6 are merely listed out of
        // order.
        for (int i = 0; i < instances.length; ++i) {
            instances[i] = new TextRenderer((byte)( -1));
            switch(i) {
                case 0:
                    titleFont = instances[i];
                    break;
                case 1:
                    dialogFont = instances[i];
                    break;
                case 2:
                    labelFont = instances[i];
                    break;
                case 3:
                    outlineFont = instances[i];
                    break;
                case 4:
                    headerFont = instances[i];
                    break;
                case 6:
                    bannerFont = instances[i];
                    break;
                case 5:
                    shadowFont = instances[i];
                    break;
            }
            fontSets[i] = new Assets(i);
        }
        // normalFont and caption both alias titleFont, so changing one instance affects every name
        // that points at it.
        normalFont = titleFont;
        smallFont = shadowFont;
        boldFont = headerFont;
        largeFont = bannerFont;
        buttonFont = labelFont;
        caption = titleFont;
    }
    
    /**
     * The argument is ignored, so fontIndex keeps its initial -1.
     */
    private TextRenderer(final byte b) {
    }
    
    /**
     * Always draws through fontSets[0], whichever BitmapFont is passed.
     */
    public static void drawText(final BitmapFont bitmapFont, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        if (!isDisabled()) {
            TextRenderer.fontSets[0].drawGlyphs(bitmapFont, color, shadow, graphics, s, x, y, anchor);
        }
    }
    
    public static void drawTextWithFont(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        if (!isDisabled()) {
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), color, shadow, graphics, s, x, y, anchor);
        }
    }
    
    /**
     * Centres s on x and draws it one character at a time. The character chosen by
     * computeCharIndex (bouncing, one step every 2 frames) goes one pixel lower in colour -1, and
     * the rest in -2560. Without a BitmapFont the font set's drawOffset draws the whole string
     * instead.
     */
    public static void drawWavyText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int n3, final int n4, final int n5, final int n6) {
        if (!isDisabled()) {
            final int highlightIndex = computeCharIndex(s, 2, 1);
            final BitmapFont font = Graphics.getFont(textRenderer.fontIndex);
            if (font != null) {
                final String cacheKey = textRenderer.fontIndex + "_" + s;
                final ItemData itemData = (ItemData)TextRenderer.glyphCache.get(cacheKey);
                // Centres on x, using the cached width when there is one so that repeat draws skip
                // measuring.
                final int left = x - ((itemData == null) ? getTextWidth(textRenderer, s) : ((int)itemData.count)) / 2;
                int currentX = 0;
                // Above scale 1, each character receives i * -1 as drawString's last argument, and
                // recentre offsets the whole run to match. For example, length 10 at scale 2 gives
                // -(10 * -1) / 4 = 2.
                final int shiftPerChar = (Game.current().scale > 1) ? -1 : 0;
                final int recentre = -(s.length() * shiftPerChar) / (Game.current().scale * 2);
                for (int charStart = 0, i = 0; i < s.length(); ++i) {
                    // Always a single character, because charStart catches up to i after each draw.
                    // Drawing one character at a time lets the highlighted one be placed on its
                    // own.
                    final String substring = s.substring(charStart, i + 1);
                    if (i == highlightIndex) {
                        graphics.drawString(textRenderer.fontIndex, font, substring, left + currentX + recentre, y + 1, 0, -1, (float)(i * shiftPerChar));
                    }
                    else {
                        graphics.drawString(textRenderer.fontIndex, font, substring, left + currentX + recentre, y, 0, -2560, (float)(i * shiftPerChar));
                    }
                    // currentX ends as the full drawn width, which is cached below so that later
                    // calls centre without measuring.
                    currentX += getTextWidth(textRenderer, substring);
                    charStart = i + 1;
                }
                if (itemData == null) {
                    final ItemData itemData2 = new ItemData(textRenderer.fontIndex, cacheKey, currentX);
                    if (TextRenderer.glyphCache.size() > 500) {
                        TextRenderer.glyphCache.clear();
                    }
                    TextRenderer.glyphCache.put(itemData2.label, itemData2);
                }
            }
            else {
                textRenderer.getFontSet().drawOffset(-2560, -1, 0, highlightIndex, graphics, s, x, y, 2);
            }
        }
    }
    
    // Always reports enabled; the session lookup only serves as a null check.
    private static boolean isDisabled() {
        try {
            Session.instance().getClass();
            // throw null raises a NullPointerException, so both the successful and the failing
            // lookup reach the catch.
            throw null;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Integer division by scale: a line height of 27 at scale 2 gives 13.
     */
    public static int getLineHeight(final TextRenderer textRenderer) {
        return textRenderer.getFontSet().lineHeight() / Game.current().scale;
    }
    
    /**
     * Measures through layoutGlyphRun with fontId -1, so sprite entries count at their own width.
     * The font set's glyphWidth is used only when no layout comes back.
     */
    public static int getStringWidth(final TextRenderer textRenderer, final String s) {
        final Assets fontSet = textRenderer.getFontSet();
        final TreeNode layoutGlyphRun = textRenderer.layoutGlyphRun(s, -1, Graphics.fontByIndex(fontSet.fontIndex));
        int width;
        if (layoutGlyphRun != null) {
            width = (int)layoutGlyphRun.weight;
        }
        else {
            width = fontSet.glyphWidth(s);
        }
        return width / Game.current().scale;
    }
    
    /**
     * Widest entry by getTextWidthNoPad; an empty array gives 0.
     */
    public static int getMaxWidth(final TextRenderer textRenderer, final String[] array) {
        int i = 0;
        int maxWidth = 0;
        while (i < array.length) {
            final int textWidthNoPad = getTextWidthNoPad(textRenderer, array[i]);
            if (textWidthNoPad > maxWidth) {
                maxWidth = textWidthNoPad;
            }
            ++i;
        }
        return maxWidth;
    }
    
    /**
     * Returns the frame-driven highlight position; framesPerStep must be nonzero. Mode
     * 0 cycles 0..len-1 and mode 1 bounces. Modes 2 and 3 do the same over len+1 positions, so
     * index len matches no character and acts as a pause. An empty string gives 0.
     */
    private static int computeCharIndex(final String s, final int framesPerStep, final int mode) {
        int positions = s.length();
        if (positions == 0) {
            return 0;
        }
        if (mode == 2 || mode == 3) {
            ++positions;
        }
        // Cycling example: length 4, framesPerStep 2 and frame 10 give 5 % 4 = 1 in mode 0, and 5
        // % 5 = 0 in mode 2.
        int index = Game.current().frame / framesPerStep % positions;
        if (mode == 1 || mode == 3) {
            // Bounce example: with length 4, framesPerStep 2 and frame 10, step 5 % 8 = 5 is in the back half,
            // so the result is 4 - 1 - 1 = 2.
            final int offset = Game.current().frame / framesPerStep % (positions * 2) % positions;
            if (Game.current().frame / framesPerStep % (positions * 2) >= positions) {
                index = positions - 1 - offset;
            }
            else {
                index = offset;
            }
        }
        return index;
    }
    
    /**
     * Wraps with the font set's wrapToVector, while wrapTextVector and wrapTextToArray use
     * wrapToLines instead.
     */
    public static Vector wrapText(final TextRenderer textRenderer, final String s, final int width) {
        return textRenderer.getFontSet().wrapToVector(s, width);
    }
    
    /**
     * period is the blink period in frames and must be nonzero. For part of each period, -1 replaces
     * the color argument.
     */
    public static void drawBlinkingText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int n4, final int color, final int n6, final int period) {
        if (!isDisabled()) {
            int shownColor;
            // With period 20, frames whose adjusted tick is 10 or more draw in -1, and the others
            // in color. The shadow passed on is always 0.
            if (Util.adjustTick(Game.current().frame % period) >= period / 2) {
                shownColor = -1;
            }
            else {
                shownColor = color;
            }
            // Always passes 2 where the other draw methods pass anchor.
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), shownColor, 0, graphics, s, x, y, 2);
        }
    }
    
    public static String[] splitIntoTwoLines(String s, final int n) {
        final Vector<String> vector = new Vector<String>();
        for (int pos = 0; pos < s.length(); ++pos) {
            if (s.charAt(pos) == ' ') {
                vector.addElement(s.substring(0, pos).trim());
                // The space stays at index 0 of the remainder. pos is reset to 0 and then
                // incremented to 1, so the same space is not split on again.
                s = s.substring(pos);
                pos = 0;
            }
        }
        vector.addElement(s.trim());
        final String[] array = new String[2];
        for (int line = 0, wordsInLine = 0, i = 0; i < vector.size(); ++i) {
            if (array[line] == null) {
                array[line] = "";
            }
            array[line] += vector.elementAt(i).toString() + " ";
            ++wordsInLine;
            if (wordsInLine == vector.size() / 2) {
                array[line] = array[line].trim();
                ++line;
                wordsInLine = 0;
                if (line >= 2) {
                    array[1] += " ";
                    line = 1;
                }
            }
        }
        return array;
    }
    
    /**
     * Example: a raw width of 40 with spaceWidth 4 at scale 2 gives (40 - 4) / 2 = 18. Only
     * strings longer than one character lose spaceWidth.
     */
    public static int measureText(final TextRenderer textRenderer, final String s) {
        final Assets fontSet = textRenderer.getFontSet();
        int width;
        if (fontSet.widthCache.get(s) != null) {
            width = (int)fontSet.widthCache.get(s);
        }
        else {
            final int stringWidth = Graphics.measureString(fontSet.fontIndex, s);
            width = stringWidth + 0;
            if (s.length() > 1) {
                width -= fontSet.spaceWidth();
            }
            if (fontSet.widthCache.size() > 1000) {
                fontSet.widthCache.clear();
            }
            // Only positive raw widths are cached, so strings measuring 0 are measured again on
            // every call. The cache is cleared once it exceeds 1000 entries.
            if (stringWidth > 0) {
                fontSet.widthCache.put(s, width);
            }
        }
        return width / Game.current().scale;
    }
    
    public static Vector wrapTextVector(final TextRenderer textRenderer, final String s, final int width) {
        return textRenderer.getFontSet().wrapToLines(s, width);
    }
    
    /**
     * Returns whatever the font set's drawLine returns, or 0 when disabled.
     */
    public static int drawTextWidth(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        return isDisabled() ? 0 : textRenderer.getFontSet().drawLine(textRenderer, Graphics.getFont(textRenderer.fontIndex), color, shadow, graphics, s, x, y, anchor);
    }
    
    /**
     * Uses the font set's measureText, not the cached static measureText above. The wave methods
     * use it for the advance of each character.
     */
    public static int getTextWidth(final TextRenderer textRenderer, final String s) {
        return textRenderer.getFontSet().measureText(s) / Game.current().scale;
    }
    
    /**
     * An in-range fontIndex selects its own set. Otherwise, including the initial -1, the result
     * is fontSets[0] while the array is non-empty.
     */
    private Assets getFontSet() {
        if (this.fontIndex >= 0 && this.fontIndex < TextRenderer.fontSets.length) {
            return TextRenderer.fontSets[this.fontIndex];
        }
        return (TextRenderer.fontSets.length > 0) ? TextRenderer.fontSets[0] : TextRenderer.fontSets[this.fontIndex];
    }
    
    public static String[] wrapTextToArray(final TextRenderer textRenderer, final String s, final int width) {
        final Vector lines = textRenderer.getFontSet().wrapToLines(s, width);
        final String[] array = new String[lines.size()];
        // copyInto throws ArrayStoreException if wrapToLines returns anything other than Strings.
        lines.copyInto(array);
        return array;
    }
    
    /**
     * Empties the shared width cache, then, per instance, its layout cache and its font set's
     * textures (each released), metric and width caches. An exception in one instance is
     * swallowed, so the remaining ones are still cleared.
     */
    public static void clearCaches() {
        TextRenderer.glyphCache.clear();
        for (int i = 0; i < TextRenderer.instances.length; ++i) {
            try {
                TextRenderer.instances[i].stringCache.clear();
                final Assets fontSet = TextRenderer.instances[i].getFontSet();
                for (String key : (Set<String>) fontSet.textures.keySet()) {
                    ((Bitmap) fontSet.textures.get(key)).release();
                }
                fontSet.textures.clear();
                fontSet.metricCache.clear();
                fontSet.widthCache.clear();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Must run again after font sets finish loading, since until then instances draw with
     * fontSets[0]. The try wraps the whole loop, so one exception silently leaves every later
     * instance unchanged.
     */
    public static void refreshFontFlags() {
        try {
            for (int i = 0; i < TextRenderer.fontSets.length; ++i) {
                if (TextRenderer.fontSets[i].isReady()) {
                    TextRenderer.instances[i].fontIndex = (byte)i;
                }
                else {
                    TextRenderer.instances[i].fontIndex = -1;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public static int drawTextNoFont(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        if (isDisabled()) {
            return 0;
        }
        // Ignores color and shadow, drawing with Graphics.fontByStyle(75) and the fixed colours -1
        // and -10275328.
        return textRenderer.getFontSet().drawLine(textRenderer, Graphics.fontByStyle(75), -1, -10275328, graphics, s, x, y, anchor);
    }
    
    /**
     * Width from the font set's glyphWidth, without the space adjustment measureText applies.
     */
    public static int getTextWidthNoPad(final TextRenderer textRenderer, final String s) {
        return textRenderer.getFontSet().glyphWidth(s) / Game.current().scale;
    }
    
    /**
     * Same wrapping as wrapText, copied element by element with a String cast.
     */
    public static String[] wrapTextArray(final TextRenderer textRenderer, final String s, final int width) {
        final Vector vector = textRenderer.getFontSet().wrapToVector(s, width);
        final String[] array = new String[vector.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (String)vector.get(i);
        }
        return array;
    }
    
    /**
     * Returns -1 without drawing when the font set already holds a texture for s. Otherwise it
     * builds a temporary bitmap, draws it at scaled device coordinates vertically centred on y,
     * and releases it.
     */
    public static int drawTextHighlight(final TextRenderer textRenderer, final Pixmap compositor, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        if (isDisabled()) {
            return 0;
        }
        final Assets fontSet = textRenderer.getFontSet();
        if (fontSet.hasTexture(s)) {
            return -1;
        }
        final int glyphWidth = fontSet.glyphWidth(s);
        final Bitmap texture = fontSet.buildTexture(glyphWidth, color, -10275328, s);
        // Coordinates are multiplied by scale to reach the pixmap's device pixels.
        DrawUtil.drawImage(compositor, texture.pixmap, x * Game.current().scale + 0, y * Game.current().scale + 0 - texture.height / 2, Pixmap.Blending.SourceOver);
        texture.release();
        return fontSet.renderWidth(glyphWidth, color, -10275328, s);
    }
    
    /**
     * Bypasses the font sets and draws directly with Graphics font 0.
     */
    public static void drawPlainText(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color) {
        if (!isDisabled()) {
            graphics.drawString(0, Graphics.getFont(0), s, x, y, anchor, color, 0.0f);
        }
    }
    
    /**
     * Passes shadow 0, unlike drawTextAt, which forwards its shadow argument.
     */
    public static void drawTextTop(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color) {
        if (!isDisabled()) {
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), color, 0, graphics, s, x, y, anchor);
        }
    }
    
    public static void drawTextAt(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        if (!isDisabled()) {
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), color, shadow, graphics, s, x, y, anchor);
        }
    }
    
    public static void drawTextEffect(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int framesPerStep, final int lift) {
        if (!isDisabled()) {
            // Highlights one character in mode 0 with no tint. Here framesPerStep is the frame step and lift
            // the vertical lift.
            drawWaveTextFull(textRenderer, graphics, s, x, y, anchor, color, -1, framesPerStep, lift, 1, 0, 0);
        }
    }
    
    public static void drawWaveTextDefault(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int n5, final int lift, final int trailLength, final int mode) {
        // n5 is not used. The highlight colour -1 and 2 frames per step are fixed, and trailLength
        // characters are lifted in the given mode.
        drawWaveTextFull(textRenderer, graphics, s, x, y, anchor, color, -1, 2, lift, trailLength, mode, 0);
    }
    
    /**
     * Draws text with trailLength characters lifted by lift and drawn in highlightColor. Their position steps
     * every framesPerStep frames in the given mode, as in computeCharIndex, and an anchor of 2 centres the text on x.
     * Tinting applies only to headerFont and outlineFont with tintMode below 2: 1 sets glyph alpha
     * from color, 0 sets it as the colour, and the colour is restored at the end.
     */
    public static void drawWaveTextFull(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int highlightColor, final int framesPerStep, final int lift, final int trailLength, final int mode, final int tintMode) {
        if (!isDisabled()) {
            // Tinting applies only to these two instances; tintMode 2 or more turns it off for
            // every renderer.
            final boolean tinted = tintMode < 2 && (textRenderer.equals(TextRenderer.headerFont) || textRenderer.equals(TextRenderer.outlineFont));
            final int headIndex = computeCharIndex(s, framesPerStep, mode);
            final BitmapFont font = Graphics.getFont(textRenderer.fontIndex);
            if (font == null) {
                // Without a BitmapFont, the full string is drawn once in color, then each trail
                // position is drawn again with drawOffset.
                textRenderer.getFontSet().drawColored(color, 0, graphics, s, x, y, anchor);
                for (int i = 0; i < trailLength; ++i) {
                    textRenderer.getFontSet().drawOffset(color, -1, 0, (mode != 0 && mode != 2) ? (headIndex + i) : (headIndex - i), graphics, s, x, y, anchor);
                }
            }
            else {
                // Trail positions run backwards from the head in modes 0 and 2, and forwards
                // otherwise. For example, head 5 with trailLength 3 gives 5, 4, 3 in mode 0 and 5,
                // 6, 7 in mode 1. Indices outside the string match nothing.
                final int[] trail = new int[trailLength];
                for (int j = 0; j < trail.length; ++j) {
                    if (mode == 0 || mode == 2) {
                        trail[j] = headIndex - j;
                    }
                    else {
                        trail[j] = headIndex + j;
                    }
                }
                final String cacheKey = textRenderer.fontIndex + "#" + s;
                final ItemData itemData = (ItemData)TextRenderer.glyphCache.get(cacheKey);
                int left;
                if (anchor == 2) {
                    // Only anchor 2 centres; any other anchor treats x as the left edge.
                    left = x - ((itemData == null) ? getTextWidth(textRenderer, s) : ((int)itemData.count)) / 2;
                }
                else {
                    left = x;
                }
                if (tinted) {
                    if (tintMode == 1) {
                        graphics.setGlyphAlpha(color);
                    }
                    else {
                        graphics.setColor(color);
                    }
                }
                int charStart = 0;
                boolean lifted = false;
                int currentX2 = 0;
                for (int k = 0; k < s.length(); ++k) {
                    final String substring = s.substring(charStart, k + 1);
                    // Once a character matches, lifted stays set. Modes 0 and 1 clear it after that
                    // character, but in modes 2 and 3 every later character is lifted as well.
                    if (!lifted) {
                        for (int l = 0; l < trail.length; ++l) {
                            if (k == trail[l]) {
                                if (tinted) {
                                    if (highlightColor == -1) {
                                        graphics.resetColor();
                                    }
                                    else {
                                        graphics.setColor(highlightColor);
                                    }
                                }
                                lifted = true;
                                break;
                            }
                        }
                    }
                    if (!lifted) {
                        graphics.drawString(textRenderer.fontIndex, font, substring, left + currentX2, y, 0, color, 0.0f);
                    }
                    else {
                        // Lifted characters move down by lift and use highlightColor as their draw
                        // colour, while the others use color.
                        graphics.drawString(textRenderer.fontIndex, font, substring, left + currentX2, y + lift, 0, highlightColor, 0.0f);
                    }
                    // Restores the base tint right after a lifted character, so in modes 0 and 1
                    // only matching characters change colour.
                    if (lifted && (mode == 0 || mode == 1)) {
                        if (tinted) {
                            if (tintMode == 1) {
                                graphics.setGlyphAlpha(color);
                            }
                            else {
                                graphics.setColor(color);
                            }
                        }
                        lifted = false;
                    }
                    currentX2 += getTextWidth(textRenderer, substring);
                    charStart = k + 1;
                }
                if (tinted) {
                    // Undoes the tint set at the start, so later draws on this Graphics are
                    // unaffected.
                    graphics.restoreColor();
                }
                // Caches the summed per-character width so the next anchor-2 call centres without
                // measuring.
                if (itemData == null) {
                    final ItemData itemData2 = new ItemData(textRenderer.fontIndex, cacheKey, currentX2);
                    if (TextRenderer.glyphCache.size() > 500) {
                        TextRenderer.glyphCache.clear();
                    }
                    TextRenderer.glyphCache.put(itemData2.label, itemData2);
                }
            }
        }
    }
    
    /**
     * Splits s into runs. Plain text is measured with font id fontId, and sprite entries come from
     * FontEntry.entries, matched on 2 to 8 lower-cased characters. weight is the sum of the run
     * widths. Results are cached per renderer under the original fontId and s, and the cache is emptied
     * once it passes 100 entries.
     */
    public final TreeNode layoutGlyphRun(final String s, int fontId, final BitmapFont bitmapFont) {
        final String cacheKey = fontId + "_" + s;
        TreeNode treeNode = (TreeNode)this.stringCache.get(cacheKey);
        if (treeNode == null) {
            treeNode = new TreeNode();
            treeNode.label = cacheKey;
            treeNode.weight = 0.0f;
            // rest holds the original-case text and lowerRest the lower-cased copy. Both are
            // cut by the same amount so their indices line up.
            String rest = s;
            String lowerRest = s.toLowerCase();
            // Scanning stops once fewer than two characters remain, or once the layout holds more
            // than 10 runs.
            for (int i = 0; i < lowerRest.length() - 1 && treeNode.children.size() <= 10; ++i) {
                // At each position, lengths 2 to 8 are tried shortest first and clamped to the end
                // of the text, so the shortest matching entry wins.
                for (int j = 2; j <= 8; ++j) {
                    int end;
                    if (i + j > rest.length()) {
                        end = rest.length();
                    }
                    else {
                        end = i + j;
                    }
                    final FontEntry fontEntry = FontEntry.find(lowerRest.substring(i, end));
                    if (fontEntry != null) {
                        final String sourceText = fontEntry.sourceText;
                        // Text before the match becomes a plain run measured with the current
                        // fontId.
                        final String before = rest.substring(0, i);
                        if (before.length() > 0) {
                            final TextMetrics textMetrics = new TextMetrics(this.fontIndex, bitmapFont, before, fontId);
                            treeNode.weight += textMetrics.width;
                            treeNode.children.add(textMetrics);
                        }
                        if (fontEntry.spriteId > 0) {
                            final TextMetrics textMetrics2 = new TextMetrics(fontEntry.spriteId, fontEntry.sprite);
                            treeNode.weight += textMetrics2.width;
                            treeNode.children.add(textMetrics2);
                        }
                        else {
                            // An entry without a sprite adds no run. It only changes fontId for
                            // the text that follows.
                            fontId = fontEntry.fontIdOverride;
                        }
                        // The text is cut by the entry's sourceText length. If a match is found at
                        // i = 3 with a sourceText of length 2, the first 3 characters become a run
                        // and scanning resumes at old index 5.
                        rest = rest.substring(sourceText.length() + i, rest.length());
                        lowerRest = lowerRest.substring(i + fontEntry.sourceText.length(), lowerRest.length());
                        // With -1, the loop's ++i restarts the scan at index 0 of the shortened
                        // text.
                        i = -1;
                        break;
                    }
                }
            }
            // Whatever follows the last match becomes the final plain run.
            if (rest.length() > 0) {
                final TextMetrics textMetrics3 = new TextMetrics(this.fontIndex, bitmapFont, rest.substring(0, rest.length()), fontId);
                treeNode.weight += textMetrics3.width;
                treeNode.children.add(textMetrics3);
            }
            if (this.stringCache.size() > 100) {
                this.stringCache.clear();
            }
            this.stringCache.put(cacheKey, treeNode);
        }
        return treeNode;
    }

    /**
     * Forwards to drawTextTop, so no shadow is drawn.
     */
    public static void drawString(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color) {
        drawTextTop(textRenderer, graphics, s, x, y, anchor, color);
    }

    /**
     * Forwards to drawTextAt with the shadow argument; drawShadowedString, drawShadowed and the
     * eight-argument drawText do the same.
     */
    public static void drawString(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        drawTextAt(textRenderer, graphics, s, x, y, anchor, color, shadow);
    }

    public static void drawShadowedString(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        drawTextAt(textRenderer, graphics, s, x, y, anchor, color, shadow);
    }

    /**
     * Draws the text in color over copies in outlineColor one unit away on each side.
     */
    public static void drawOutlined(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int outlineColor) {
        // The four offset copies are drawn first, so the main text ends up on top.
        drawTextTop(textRenderer, graphics, s, x - 1, y, anchor, outlineColor);
        drawTextTop(textRenderer, graphics, s, x + 1, y, anchor, outlineColor);
        drawTextTop(textRenderer, graphics, s, x, y - 1, anchor, outlineColor);
        drawTextTop(textRenderer, graphics, s, x, y + 1, anchor, outlineColor);
        drawTextTop(textRenderer, graphics, s, x, y, anchor, color);
    }

    /**
     * Forwards to drawTextEffect, as drawStyled, drawWrapped and the nine-argument drawTextWidth
     * also do.
     */
    public static void drawGlowText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int framesPerStep, final int lift) {
        drawTextEffect(textRenderer, graphics, s, x, y, anchor, color, framesPerStep, lift);
    }

    public static void drawStyledText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int n5, final int lift, final int trailLength, final int mode) {
        drawWaveTextDefault(textRenderer, graphics, s, x, y, anchor, color, n5, lift, trailLength, mode);
    }

    public static void drawHighlighted(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color) {
        drawPlainText(graphics, s, x, y, anchor, color);
    }

    /**
     * Wraps with wrapToLines through wrapTextToArray.
     */
    public static String[] wrap(final TextRenderer textRenderer, final String s, final int width) {
        return wrapTextToArray(textRenderer, s, width);
    }

    public static void drawShadowed(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        drawTextAt(textRenderer, graphics, s, x, y, anchor, color, shadow);
    }

    public static void drawStyled(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int framesPerStep, final int lift) {
        drawTextEffect(textRenderer, graphics, s, x, y, anchor, color, framesPerStep, lift);
    }

    public static void drawWrapped(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int framesPerStep, final int lift) {
        drawTextEffect(textRenderer, graphics, s, x, y, anchor, color, framesPerStep, lift);
    }

    /**
     * Same as getTextWidth.
     */
    public static int stringWidth(final TextRenderer textRenderer, final String s) {
        return getTextWidth(textRenderer, s);
    }

    public static void drawText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadow) {
        drawTextAt(textRenderer, graphics, s, x, y, anchor, color, shadow);
    }

    /**
     * The renderer and n are ignored: splitting is by words only.
     */
    public static String[] splitIntoTwoLines(final TextRenderer textRenderer, final String s, final int n) {
        return splitIntoTwoLines(s, n);
    }

    /**
     * Unlike the eight-argument drawTextWidth, which returns drawLine's result, this overload
     * draws the wave effect and returns nothing.
     */
    public static void drawTextWidth(final TextRenderer textRenderer, final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int framesPerStep, final int lift) {
        drawTextEffect(textRenderer, graphics, s, x, y, anchor, color, framesPerStep, lift);
    }
}
