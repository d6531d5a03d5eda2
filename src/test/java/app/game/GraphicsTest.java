/*
 * Tests the Graphics context under a headless libGDX app with no GL. It covers clip bookkeeping
 * under translations, text widths against the game scale, save and restore of alpha, and the scale
 * chosen for a small display. The app starts once for the class and exits after it. Each test
 * resets the scale to 1 and makes a new context.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The drawing context without GL. */
class GraphicsTest {

	private static HeadlessApplication app;
	private Graphics g;

	@BeforeAll
	static void startLibgdx() {
		app = new HeadlessApplication(new ApplicationAdapter() {
		}, new HeadlessApplicationConfiguration());
	}

	@AfterAll
	static void stopLibgdx() {
		app.exit();
	}

	@BeforeEach
	void newContext() {
		Game.getInstance().scale = 1;
		g = new Graphics(null);
	}

	@Test
	void panelDrawnInsideAWidgetKeepsItsClipRelativeToTheOrigin() {
		g.translate(40, 30);
		g.setClip(0, 0, 100, 50);
		g.setColor(0xFF112233);
		g.fillRect(0, 0, 100, 50);
		g.drawRect(2, 2, 96, 20);
		assertEquals(0, g.getClipX());
		assertEquals(0, g.getClipY());

		// a child 10 units further in
		g.translate(10, 10);
		assertEquals(-10, g.getClipX());
		assertEquals(-10, g.getClipY());

		// only the overlap is kept
		g.clipRect(0, 0, 80, 80);
		assertEquals(0, g.getClipX());
		assertEquals(0, g.getClipY());
		assertEquals(80, g.clipWidth);
		assertEquals(40, g.clipHeight);
		assertTrue(g.clipping, "the new clip waits for the next draw");

		g.clipRect(200, 0, 10, 10);
		assertEquals(0, g.clipWidth);

		// The empty clip sits at local x 200, which is 250 on the screen; with origin 5 it reads
		// 245, and with no translation 250.
		g.setOrigin(5, 6);
		assertEquals(245, g.getClipX());
		g.resetTranslation();
		assertEquals(250, g.getClipX());
		assertTrue(g.isUnclipped(), "nothing reaches the scissor stack without GL");
	}

	@Test
	void textWidthsGrowWithTheGameScale() {
		int one = Graphics.measureString(0, "Hello");
		assertTrue(one > 0);
		assertTrue(Graphics.measureString(0, "Hello world") > Graphics.measureString(0, "Helloworld"));
		Game.getInstance().scale = 2;
		int two = Graphics.measureString(0, "Hello");
		// Allows one unit of rounding either way.
		assertTrue(Math.abs(two - 2 * one) <= 1, "device width doubles at scale 2: " + one + " -> " + two);
		assertTrue(Graphics.measureString(30, "Hello") > two);
		// in game units
		assertTrue(Math.abs(TextRenderer.getTextWidth(TextRenderer.titleFont, "Hello") - one) <= 1);
	}

	@Test
	void savedStateComesBackAfterTransformedDrawing() {
		// Alpha is set on a 0..100 scale and read back on 0..1, so 40 comes back as 0.4.
		g.setAlpha(40);
		g.save();
		g.setAlpha(70);
		g.rotate(90.0f);
		g.scale(1.2f, 0.5f);
		g.restore();
		assertEquals(0.4f, Graphics.getAlpha(), 0.0001f);
		// A restore with no save left gives full alpha on this fresh context.
		g.restore();
		assertEquals(1.0f, g.alpha, 0.0001f);
		g.setGlyphAlpha(0x80FFFFFF);
		// The glyph colour's top byte, 0x80, becomes the alpha of the current colour.
		assertEquals(0x80, Graphics.currentColor() >>> 24);
	}

	@Test
	void theSmallerScaleFlagOnASmallDisplayKeepsScaleOne() {
		// The flag is saved and put back in finally, because ConfigStore is shared with later
		// tests.
		boolean smaller = ConfigStore.getInstance().isFlagSet(15);
		try {
			ConfigStore.getInstance().setFlag(15, true);
			// the headless display is below 640x480
			new MainScreen();
			assertEquals(1, Game.getInstance().scale);
			assertEquals(1, Game.getInstance().baseScale);
		} finally {
			ConfigStore.getInstance().setFlag(15, smaller);
			Game.getInstance().scale = 1;
		}
	}
}
