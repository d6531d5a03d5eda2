package app.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Static front end for seven font slots. Each slot pairs a TextRenderer in instances with an
 * Assets font set in fontSets at the same index. Widths returned to callers are divided by the
 * game scale.
 */
public final class TextRenderer {
    public static String CHARSET = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&()aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstuúùủũụưứừửữựvxyýỳỷỹỵzwAÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";
    public Hashtable stringCache = new Hashtable();
    /**
     * Stays -1 until refreshFontFlags finds this slot's font set ready. Any out-of-range value
     * makes getFontSet fall back to slot 0.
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
    public static Assets[] fontSets = new Assets[7];
    /**
     * Must stay the same length as fontSets, since the static block and refreshFontFlags index
     * both arrays with one counter.
     */
    public static TextRenderer[] instances = new TextRenderer[7];
    /**
     * Shared by all renderers. Maps fontIndex, a separator and the text to the width summed during
     * the last per-character draw. Once it passes 500 entries it is emptied all at once.
     */
    public static Hashtable glyphCache = new Hashtable();
    
    static {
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
        normalFont = titleFont;
        smallFont = shadowFont;
        boldFont = headerFont;
        largeFont = bannerFont;
        buttonFont = labelFont;
        caption = titleFont;
    }
    
    /**
     * The argument is not stored, so every instance starts with fontIndex -1.
     */
    private TextRenderer(final byte b) {
    }
    
    /**
     * Always draws through slot 0's font set, whatever font is passed.
     */
    public static void drawText(final BitmapFont bitmapFont, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (!isDisabled()) {
            TextRenderer.fontSets[0].drawGlyphs(bitmapFont, n4, n5, graphics, s, n, n2, n3);
        }
    }
    
    public static void drawTextWithFont(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (!isDisabled()) {
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), n4, n5, graphics, s, n, n2, n3);
        }
    }
    
    /**
     * Moves one highlighted character back and forth across the text, one position every 2 frames.
     */
    public static void drawWavyText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (!isDisabled()) {
            final int computeCharIndex = computeCharIndex(s, 2, 1);
            final BitmapFont font = Graphics.getFont(textRenderer.fontIndex);
            if (font != null) {
                final String string = textRenderer.fontIndex + "_" + s;
                final ItemData itemData = (ItemData)TextRenderer.glyphCache.get(string);
                // Centres on n, using the cached width when there is one so that repeat draws skip
                // measuring.
                final int n7 = n - ((itemData == null) ? getTextWidth(textRenderer, s) : ((int)itemData.count)) / 2;
                int currentX = 0;
                final int secondIndex = (Game.current().scale > 1) ? -1 : 0;
                // When scale is above 1, shifts the start right by length / (2 * scale). For
                // example, 10 characters at scale 2 move 2 units. At scale 1 the shift is 0.
                final int n8 = -(s.length() * secondIndex) / (Game.current().scale * 2);
                for (int n9 = 0, i = 0; i < s.length(); ++i) {
                    // Always a single character, because n9 catches up to i after each draw.
                    // Drawing one character at a time lets the highlighted one be placed on its
                    // own.
                    final String substring = s.substring(n9, i + 1);
                    if (i == computeCharIndex) {
                        // The highlighted character sits one unit lower and gets its own colour
                        // argument.
                        graphics.drawString(textRenderer.fontIndex, font, substring, n7 + currentX + n8, n2 + 1, 0, -1, (float)(i * secondIndex));
                    }
                    else {
                        graphics.drawString(textRenderer.fontIndex, font, substring, n7 + currentX + n8, n2, 0, -2560, (float)(i * secondIndex));
                    }
                    // The sum of single-character widths can differ from the whole-string width,
                    // and this sum is what gets cached.
                    currentX += getTextWidth(textRenderer, substring);
                    n9 = i + 1;
                }
                if (itemData == null) {
                    final ItemData itemData2 = new ItemData(textRenderer.fontIndex, string, currentX);
                    if (TextRenderer.glyphCache.size() > 500) {
                        TextRenderer.glyphCache.clear();
                    }
                    TextRenderer.glyphCache.put(itemData2.label, itemData2);
                }
            }
            else {
                textRenderer.getFontSet().drawOffset(-2560, -1, 0, computeCharIndex, graphics, s, n, n2, 2);
            }
        }
    }
    
    // Always reports enabled; the session lookup only serves as a null check.
    private static boolean isDisabled() {
        try {
            Session.instance().getClass();
            throw null;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public static int getLineHeight(final TextRenderer textRenderer) {
        return textRenderer.getFontSet().lineHeight() / Game.current().scale;
    }
    
    /**
     * Uses the layout run's total weight, so sprite entries count toward the width.
     */
    public static int getStringWidth(final TextRenderer textRenderer, final String s) {
        final Assets fontSet = textRenderer.getFontSet();
        final TreeNode layoutGlyphRun = textRenderer.layoutGlyphRun(s, -1, Graphics.fontByIndex(fontSet.fontIndex));
        int n;
        if (layoutGlyphRun != null) {
            n = (int)layoutGlyphRun.weight;
        }
        else {
            n = fontSet.glyphWidth(s);
        }
        return n / Game.current().scale;
    }
    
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
     * Returns the frame-driven highlight position; n is frames per step and must be nonzero. Mode
     * 0 cycles 0..len-1 and mode 1 bounces. Modes 2 and 3 do the same over len+1 positions, so
     * index len matches no character and acts as a pause. An empty string gives 0.
     */
    private static int computeCharIndex(final String s, final int n, final int n2) {
        int n3 = s.length();
        if (n3 == 0) {
            return 0;
        }
        if (n2 == 2 || n2 == 3) {
            ++n3;
        }
        int n4 = Game.current().frame / n % n3;
        if (n2 == 1 || n2 == 3) {
            // Bounce example: with length 4, n 2 and frame 10, step 5 % 8 = 5 is in the back half,
            // so the result is 4 - 1 - 1 = 2.
            final int n5 = Game.current().frame / n % (n3 * 2) % n3;
            if (Game.current().frame / n % (n3 * 2) >= n3) {
                n4 = n3 - 1 - n5;
            }
            else {
                n4 = n5;
            }
        }
        return n4;
    }
    
    public static Vector wrapText(final TextRenderer textRenderer, final String s, final int n) {
        return textRenderer.getFontSet().wrapToVector(s, n);
    }
    
    /**
     * n7 is the blink period in frames and must be nonzero. For part of each period, -1 replaces
     * the n5 colour argument.
     */
    public static void drawBlinkingText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        if (!isDisabled()) {
            int n8;
            if (Util.adjustTick(Game.current().frame % n7) >= n7 / 2) {
                n8 = -1;
            }
            else {
                n8 = n5;
            }
            // Always passes 2 where the other draw methods pass n3.
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), n8, 0, graphics, s, n, n2, 2);
        }
    }
    
    /**
     * Breaks the text at spaces, then fills the first entry until it holds half the words (rounded
     * down) and puts the rest in the second. Consecutive spaces produce empty words. With one
     * word, the second entry stays null and the first keeps a trailing space.
     */
    public static String[] splitIntoTwoLines(String trim, final int n) {
        final Vector<String> vector = new Vector<String>();
        for (int n2 = 0; n2 < trim.length(); ++n2) {
            if (trim.charAt(n2) == ' ') {
                vector.addElement(trim.substring(0, n2).trim());
                trim = trim.substring(n2);
                n2 = 0;
            }
        }
        vector.addElement(trim.trim());
        final String[] array = new String[2];
        for (int n4 = 0, n5 = 0, i = 0; i < vector.size(); ++i) {
            if (array[n4] == null) {
                array[n4] = "";
            }
            array[n4] += vector.elementAt(i).toString() + " ";
            ++n5;
            if (n5 == vector.size() / 2) {
                array[n4] = array[n4].trim();
                ++n4;
                n5 = 0;
                // Once the second line closes, later words keep going to entry 1, and the added
                // space separates them. For example, 5 words give "w1 w2" and "w3 w4 w5 ".
                if (n4 >= 2) {
                    array[1] += " ";
                    n4 = 1;
                }
            }
        }
        return array;
    }
    
    /**
     * Cached per font set by text. Strings longer than one character lose one space width. A zero
     * width is not cached, so it is measured again next time. The cache is emptied once it passes
     * 1000 entries.
     */
    public static int measureText(final TextRenderer textRenderer, final String s) {
        final Assets fontSet = textRenderer.getFontSet();
        int n;
        if (fontSet.widthCache.get(s) != null) {
            n = (int)fontSet.widthCache.get(s);
        }
        else {
            final int stringWidth = Graphics.measureString(fontSet.fontIndex, s);
            n = stringWidth + 0;
            if (s.length() > 1) {
                n -= fontSet.spaceWidth();
            }
            if (fontSet.widthCache.size() > 1000) {
                fontSet.widthCache.clear();
            }
            if (stringWidth > 0) {
                fontSet.widthCache.put(s, n);
            }
        }
        return n / Game.current().scale;
    }
    
    public static Vector wrapTextVector(final TextRenderer textRenderer, final String s, final int n) {
        return textRenderer.getFontSet().wrapToLines(s, n);
    }
    
    public static int drawTextWidth(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        return isDisabled() ? 0 : textRenderer.getFontSet().drawLine(textRenderer, Graphics.getFont(textRenderer.fontIndex), n4, n5, graphics, s, n, n2, n3);
    }
    
    public static int getTextWidth(final TextRenderer textRenderer, final String s) {
        return textRenderer.getFontSet().measureText(s) / Game.current().scale;
    }
    
    private Assets getFontSet() {
        // The -1 of a slot whose font is not ready also lands here, and that slot then uses slot
        // 0's set.
        if (this.fontIndex >= 0 && this.fontIndex < TextRenderer.fontSets.length) {
            return TextRenderer.fontSets[this.fontIndex];
        }
        return (TextRenderer.fontSets.length > 0) ? TextRenderer.fontSets[0] : TextRenderer.fontSets[this.fontIndex];
    }
    
    public static String[] wrapTextToArray(final TextRenderer textRenderer, final String s, final int n) {
        final Vector lines = textRenderer.getFontSet().wrapToLines(s, n);
        final String[] array = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }
    
    /**
     * Each bitmap is released before its map is cleared. Slots still at -1 share slot 0's set, so
     * it can be visited more than once; the later visits find empty maps. A failure in one slot
     * does not stop the others.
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
    
    public static void refreshFontFlags() {
        try {
            // An exception ends the loop quietly, leaving the later slots with their previous
            // index.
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
    
    public static int drawTextNoFont(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (isDisabled()) {
            return 0;
        }
        // Ignores the renderer's own BitmapFont and the colour arguments, and uses a fixed style
        // and fixed colours instead.
        return textRenderer.getFontSet().drawLine(textRenderer, Graphics.fontByStyle(75), -1, -10275328, graphics, s, n, n2, n3);
    }
    
    public static int getTextWidthNoPad(final TextRenderer textRenderer, final String s) {
        return textRenderer.getFontSet().glyphWidth(s) / Game.current().scale;
    }
    
    public static String[] wrapTextArray(final TextRenderer textRenderer, final String s, final int n) {
        final Vector vector = textRenderer.getFontSet().wrapToVector(s, n);
        final String[] array = new String[vector.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (String)vector.get(i);
        }
        return array;
    }
    
    /**
     * Returns -1 without drawing when the font set already holds a texture for s. Otherwise it
     * builds a temporary bitmap, draws it at scaled device coordinates vertically centred on n2,
     * and releases it.
     */
    public static int drawTextHighlight(final TextRenderer textRenderer, final Pixmap compositor, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (isDisabled()) {
            return 0;
        }
        final Assets fontSet = textRenderer.getFontSet();
        if (fontSet.hasTexture(s)) {
            return -1;
        }
        final int glyphWidth = fontSet.glyphWidth(s);
        final Bitmap texture = fontSet.buildTexture(glyphWidth, n4, -10275328, s);
        DrawUtil.drawImage(compositor, texture.pixmap, n * Game.current().scale + 0, n2 * Game.current().scale + 0 - texture.height / 2, Pixmap.Blending.SourceOver);
        texture.release();
        return fontSet.renderWidth(glyphWidth, n4, -10275328, s);
    }
    
    public static void drawPlainText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        if (!isDisabled()) {
            graphics.drawString(0, Graphics.getFont(0), s, n, n2, n3, n4, 0.0f);
        }
    }
    
    public static void drawTextTop(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        if (!isDisabled()) {
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), n4, 0, graphics, s, n, n2, n3);
        }
    }
    
    public static void drawTextAt(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (!isDisabled()) {
            textRenderer.getFontSet().drawGlyphs(Graphics.getFont(textRenderer.fontIndex), n4, n5, graphics, s, n, n2, n3);
        }
    }
    
    public static void drawTextEffect(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (!isDisabled()) {
            // Highlights one character in mode 0 with no tint. Here n5 is the frame step and n6
            // the vertical lift.
            drawWaveTextFull(textRenderer, graphics, s, n, n2, n3, n4, -1, n5, n6, 1, 0, 0);
        }
    }
    
    public static void drawWaveTextDefault(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        // n5 is not used. The highlight colour -1 and 2 frames per step are fixed, and n7
        // characters are lifted in mode n8.
        drawWaveTextFull(textRenderer, graphics, s, n, n2, n3, n4, -1, 2, n6, n7, n8, 0);
    }
    
    /**
     * Draws text with n8 characters lifted by n7 and drawn in colour n5. Their position steps
     * every n6 frames in mode n9, as in computeCharIndex, and an n3 of 2 centres the text on n.
     * Tinting applies only to headerFont and outlineFont with tintMode below 2: 1 sets glyph alpha
     * from n4, 0 sets colour n4, and the colour is restored at the end.
     */
    public static void drawWaveTextFull(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int tintMode) {
        if (!isDisabled()) {
            final boolean b = tintMode < 2 && (textRenderer.equals(TextRenderer.headerFont) || textRenderer.equals(TextRenderer.outlineFont));
            final int computeCharIndex = computeCharIndex(s, n6, n9);
            final BitmapFont font = Graphics.getFont(textRenderer.fontIndex);
            if (font == null) {
                textRenderer.getFontSet().drawColored(n4, 0, graphics, s, n, n2, n3);
                // The trail runs backward from the head in modes 0 and 2, and forward in modes 1
                // and 3.
                for (int i = 0; i < n8; ++i) {
                    textRenderer.getFontSet().drawOffset(n4, -1, 0, (n9 != 0 && n9 != 2) ? (computeCharIndex + i) : (computeCharIndex - i), graphics, s, n, n2, n3);
                }
            }
            else {
                final int[] array = new int[n8];
                for (int j = 0; j < array.length; ++j) {
                    if (n9 == 0 || n9 == 2) {
                        array[j] = computeCharIndex - j;
                    }
                    else {
                        array[j] = computeCharIndex + j;
                    }
                }
                // The "#" separator keeps these widths apart from drawWavyText's "_" keys for the
                // same text.
                final String string = textRenderer.fontIndex + "#" + s;
                final ItemData itemData = (ItemData)TextRenderer.glyphCache.get(string);
                int n10;
                if (n3 == 2) {
                    n10 = n - ((itemData == null) ? getTextWidth(textRenderer, s) : ((int)itemData.count)) / 2;
                }
                else {
                    n10 = n;
                }
                if (b) {
                    if (tintMode == 1) {
                        graphics.setGlyphAlpha(n4);
                    }
                    else {
                        graphics.setColor(n4);
                    }
                }
                int charStart = 0;
                boolean b2 = false;
                int currentX2 = 0;
                for (int k = 0; k < s.length(); ++k) {
                    final String substring = s.substring(charStart, k + 1);
                    // Once a character matches, b2 stays set. Modes 0 and 1 clear it after that
                    // character, but in modes 2 and 3 every later character is lifted as well.
                    if (!b2) {
                        for (int l = 0; l < array.length; ++l) {
                            if (k == array[l]) {
                                if (b) {
                                    // -1 resets to the default colour instead of setting one.
                                    if (n5 == -1) {
                                        graphics.resetColor();
                                    }
                                    else {
                                        graphics.setColor(n5);
                                    }
                                }
                                b2 = true;
                                break;
                            }
                        }
                    }
                    if (!b2) {
                        graphics.drawString(textRenderer.fontIndex, font, substring, n10 + currentX2, n2, 0, n4, 0.0f);
                    }
                    else {
                        graphics.drawString(textRenderer.fontIndex, font, substring, n10 + currentX2, n2 + n7, 0, n5, 0.0f);
                    }
                    if (b2 && (n9 == 0 || n9 == 1)) {
                        if (b) {
                            if (tintMode == 1) {
                                graphics.setGlyphAlpha(n4);
                            }
                            else {
                                graphics.setColor(n4);
                            }
                        }
                        b2 = false;
                    }
                    currentX2 += getTextWidth(textRenderer, substring);
                    charStart = k + 1;
                }
                if (b) {
                    graphics.restoreColor();
                }
                if (itemData == null) {
                    final ItemData itemData2 = new ItemData(textRenderer.fontIndex, string, currentX2);
                    if (TextRenderer.glyphCache.size() > 500) {
                        TextRenderer.glyphCache.clear();
                    }
                    TextRenderer.glyphCache.put(itemData2.label, itemData2);
                }
            }
        }
    }
    
    /**
     * Splits s into runs. Plain text is measured with font id n, and sprite entries come from
     * FontEntry.entries, matched on 2 to 8 lower-cased characters. weight is the sum of the run
     * widths. Results are cached per renderer under the original n and s, and the cache is emptied
     * once it passes 100 entries.
     */
    public final TreeNode layoutGlyphRun(final String s, int n, final BitmapFont bitmapFont) {
        final String string = n + "_" + s;
        TreeNode treeNode = (TreeNode)this.stringCache.get(string);
        if (treeNode == null) {
            treeNode = new TreeNode();
            treeNode.label = string;
            treeNode.weight = 0.0f;
            // lowerCase holds the original-case text and substring the lower-cased copy. Both are
            // cut by the same amount so their indices line up.
            String lowerCase = s;
            String substring = s.toLowerCase();
            // Matching stops once more than 10 runs exist, and whatever is left becomes one plain
            // run.
            for (int i = 0; i < substring.length() - 1 && treeNode.children.size() <= 10; ++i) {
                for (int j = 2; j <= 8; ++j) {
                    int n2;
                    if (i + j > lowerCase.length()) {
                        n2 = lowerCase.length();
                    }
                    else {
                        n2 = i + j;
                    }
                    final FontEntry fontEntry = FontEntry.find(substring.substring(i, n2));
                    if (fontEntry != null) {
                        final String sourceText = fontEntry.sourceText;
                        final String substring2 = lowerCase.substring(0, i);
                        if (substring2.length() > 0) {
                            final TextMetrics textMetrics = new TextMetrics(this.fontIndex, bitmapFont, substring2, n);
                            treeNode.weight += textMetrics.width;
                            treeNode.children.add(textMetrics);
                        }
                        if (fontEntry.spriteId > 0) {
                            final TextMetrics textMetrics2 = new TextMetrics(fontEntry.spriteId, fontEntry.sprite);
                            treeNode.weight += textMetrics2.width;
                            treeNode.children.add(textMetrics2);
                        }
                        else {
                            // An entry without a sprite changes the font id used for the text that
                            // follows it.
                            n = fontEntry.fontIdOverride;
                        }
                        lowerCase = lowerCase.substring(sourceText.length() + i, lowerCase.length());
                        substring = substring.substring(i + fontEntry.sourceText.length(), substring.length());
                        // After the loop's increment, scanning restarts at 0 on the shortened
                        // text.
                        i = -1;
                        break;
                    }
                }
            }
            if (lowerCase.length() > 0) {
                final TextMetrics textMetrics3 = new TextMetrics(this.fontIndex, bitmapFont, lowerCase.substring(0, lowerCase.length()), n);
                treeNode.weight += textMetrics3.width;
                treeNode.children.add(textMetrics3);
            }
            if (this.stringCache.size() > 100) {
                this.stringCache.clear();
            }
            this.stringCache.put(string, treeNode);
        }
        return treeNode;
    }

    public static void drawString(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        drawTextTop(textRenderer, graphics, s, n, n2, n3, n4);
    }

    public static void drawString(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        drawTextAt(textRenderer, graphics, s, n, n2, n3, n4, n5);
    }

    public static void drawShadowedString(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        drawTextAt(textRenderer, graphics, s, n, n2, n3, n4, n5);
    }

    /**
     * Draws the text in colour n4 over copies in colour n5 one unit away on each side.
     */
    public static void drawOutlined(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        drawTextTop(textRenderer, graphics, s, n - 1, n2, n3, n5);
        drawTextTop(textRenderer, graphics, s, n + 1, n2, n3, n5);
        drawTextTop(textRenderer, graphics, s, n, n2 - 1, n3, n5);
        drawTextTop(textRenderer, graphics, s, n, n2 + 1, n3, n5);
        drawTextTop(textRenderer, graphics, s, n, n2, n3, n4);
    }

    public static void drawGlowText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawTextEffect(textRenderer, graphics, s, n, n2, n3, n4, n5, n6);
    }

    public static void drawStyledText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        drawWaveTextDefault(textRenderer, graphics, s, n, n2, n3, n4, n5, n6, n7, n8);
    }

    public static void drawHighlighted(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        drawPlainText(graphics, s, n, n2, n3, n4);
    }

    public static String[] wrap(final TextRenderer textRenderer, final String s, final int n) {
        return wrapTextToArray(textRenderer, s, n);
    }

    public static void drawShadowed(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        drawTextAt(textRenderer, graphics, s, n, n2, n3, n4, n5);
    }

    public static void drawStyled(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawTextEffect(textRenderer, graphics, s, n, n2, n3, n4, n5, n6);
    }

    public static void drawWrapped(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawTextEffect(textRenderer, graphics, s, n, n2, n3, n4, n5, n6);
    }

    public static int stringWidth(final TextRenderer textRenderer, final String s) {
        return getTextWidth(textRenderer, s);
    }

    public static void drawText(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        drawTextAt(textRenderer, graphics, s, n, n2, n3, n4, n5);
    }

    public static String[] splitIntoTwoLines(final TextRenderer textRenderer, final String s, final int n) {
        return splitIntoTwoLines(s, n);
    }

    public static void drawTextWidth(final TextRenderer textRenderer, final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        drawTextEffect(textRenderer, graphics, s, n, n2, n3, n4, n5, n6);
    }
}
