/*
 * Implements a sliding UI container that owns a list of child widgets, computes its bounds from
 * them, and shows or hides itself by animating its width and height through two steppers while
 * drawing is clipped to the shrinking region. collapse and expand choose a direction in mode10 and
 * retarget the steppers. update advances them every frame and calls setShown once a slide
 * finishes, which writes the final size and clears mode10. draw clips according to align, paints
 * every child except the last, then adds style-specific overlays such as the slot bar, cooldown
 * shading, effect icons or the HUD with target panel and mode timers. It then restores the
 * caller's clip and origin and paints the last child unclipped. savedWidth and savedHeight hold
 * the full size that a hidden or sliding panel returns to.
 */
package app.game;

import app.text.NameTranslations;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

/**
 * Relies on inherited x, y, width, height, setOrigin and drawPanelStyled; width and height are
 * shorts, so any size stored here is truncated to 16 bits.
 */
public final class LayoutPanel extends UiPainter {
	private byte align;           // alignment of the slide animation
	private byte style;           // drawing style
	private short savedWidth;     // full width while shown
	private short savedHeight;    // full height while shown
	private boolean dirty;
	private Stepper startAnchorX; // X slide interpolator
	private Stepper startAnchorY; // Y slide interpolator
	/**
	 * Any nonzero value makes isBusy true and makes isShown report the slide's direction instead
	 * of the shown flag.
	 */
	private byte mode10;          // 0=none, 1=expanding, 2=collapsing
	private Scene host;           // parent
	public Vector children = new Vector<>(); // child widgets
	/**
	 * Steady-state visibility while mode10 is 0; setShown is the method that writes it.
	 */
	private boolean shown = true;
	/**
	 * Set by expand and collapse and cleared by setShown; while set, draw keeps painting content
	 * as long as width or y is positive, even when shown is false.
	 */
	private boolean sliding = false;
	/**
	 * When true, update calls expand once the start-anchor movement has finished.
	 */
	private boolean pendingLayout;
	public boolean active;
	/**
	 * Created with whatever width the object has at field initialisation; recalculateBounds,
	 * setPosition and setShown retarget it to the saved width or to 0.
	 */
	private Stepper anchorMain = new Stepper(this, (byte) 2, this.width);
	private Stepper anchorCross = new Stepper(this, (byte) 3, this.height);
	/**
	 * Clip rectangle saved by applyClip and put back near the end of draw.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	/**
	 * Translation saved by applyClip so draw can return to it before restoring the clip.
	 */
	private int savedX;
	private int savedY;
	/**
	 * Reset to 5 while no target is selected; after a target is picked the panel counts down once
	 * per draw and skips drawing for those 5 frames.
	 */
	private int flashCounter = 0; // frames to wait before drawing the target panel
	/**
	 * Set while a style 1 or 2 panel is animating; when the slide ends it is cleared and
	 * Game.needsRedraw is set to false just once.
	 */
	private boolean flashing;
	/**
	 * Slot widgets used only by style 5 for cooldown overlays; when it is null no overlay is
	 * drawn.
	 */
	public Vector items;
	/**
	 * Read only by isBusy, where true counts as busy.
	 */
	private boolean locked;

	/**
	 * Uses align 2, so the panel slides from its bottom edge, and leaves style at 0, so draw adds
	 * no style overlay and only the children appear.
	 */
	public LayoutPanel(Scene scene, byte b) {
		this.host = scene;
		this.align = 2;
	}

	/**
	 * The int style is narrowed to a byte.
	 */
	public LayoutPanel(Scene scene, byte b, int style) {
		this.host = scene;
		this.align = b;
		this.style = (byte) style;
	}

	/**
	 * Returns null for an empty panel. The last child is special: draw paints it outside the slide
	 * clip, and update moves the whole group by its motion.
	 */
	public Widget getLastChild() {
		return this.children.size() > 0 ? (Widget) this.children.lastElement() : null;
	}

	// Apply clipping and set graphics origin for slide animations
	private void applyClip(Graphics g, int nx, int ny, int nw, int nh) {
		this.savedX = g.translateX;
		this.savedY = g.translateY;
		this.clipX = g.getClipX();
		this.clipY = g.getClipY();
		this.clipWidth = g.clipWidth;
		this.clipHeight = g.clipHeight;
		// Cap width/height at current clip bounds
		if (nw > this.clipWidth) {
			nw = this.clipWidth;
		}
		if (nh > this.clipHeight) {
			nh = this.clipHeight;
		}
		this.setOrigin(g, nx, ny);
		g.setClip(0, 0, nw, nh);
	}

	// HUD style rendering
	private static void drawHud(Graphics g) {
		try {
			// Scene name
			if (ConfigStore.getInstance().isFlagSet(15)) {
				TextRenderer.drawTextAt(TextRenderer.dialogFont, g,
						GameScreen2.getInstance().getCurrentTemplate().title,
						Game.getInstance().screenWidth - 70, 10, 2, -6488, -10275328);
			} else {
				TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
						GameScreen2.getInstance().getCurrentTemplate().title,
						Game.getInstance().screenWidth - 50, 7, 2, -6488, -10275328);
			}

			// Takes each threshold of xpTable off the experience total while the total still
			// covers it. With a table {100, 200} and 250 experience, the first step leaves 150 at
			// level 1, and 150 < 200 stops the loop.
			long xp2 = Unit.current().experience;
			int currentLevel = 0;
			while (currentLevel < Game.getInstance().xpTable.length && xp2 >= Game.getInstance().xpTable[currentLevel]) {
				xp2 -= Game.getInstance().xpTable[currentLevel];
				currentLevel++;
			}
			// Bar geometry in scaled units, placed from half of Analytics.h; the second bar sits
			// 12 scaled units below the first.
			int xpBarX = Util.scale(Analytics.getInstance().h / 2 + 24);
			int xpBarY = Util.scale(4);
			int xpBarW = Util.scale(47);
			int xpBarH = Util.scale(8);

			// A zero or negative width skips the draw, so no empty frame is painted.
			int xpOffset = Unit.current().scaleDamage(xpBarW);
			if (xpOffset > 0) {
				GfxUtil.drawScaledFrame(g, 30, 0, xpBarX, xpBarY, xpOffset, xpBarH);
			}

			int hpW = Unit.current().scaleHealth(xpBarW);
			if (hpW > 0) {
				GfxUtil.drawScaledFrame(g, 31, 0, xpBarX, xpBarY + Util.scale(12), hpW, xpBarH);
			}

			// One-pixel corrections under flag 15: at scale 2 the vertical bar moves right by 1,
			// and at scale 4 it becomes 1 wider.
			int barDigitN = 0;
			int barDigitM = 0;
			if (ConfigStore.getInstance().isFlagSet(15)) {
				if (Game.getInstance().scale == 2) {
					barDigitN = 1;
				} else if (Game.getInstance().scale == 4) {
					barDigitM = 1;
				}
			}
			// The vertical bar grows upward. Its y is pushed down by the unfilled part: if
			// Util.scale(18) is 36 and clampRatio gives 12, the bar starts 24 below xpBarY.
			int mpBarW = Unit.current().clampRatio(Util.scale(18));
			if (mpBarW > 0) {
				GfxUtil.drawScaledFrame(g, 32, 0,
					Util.scale(Analytics.getInstance().h / 2 + 13) + barDigitN,
					xpBarY + (Util.scale(18) - mpBarW),
					Util.scale(3) + barDigitM, mpBarW);
			}

			// Both numbers are placed at the horizontal middle of the bars, one line per bar.
			TextRenderer.drawTextWithFont(TextRenderer.shadowFont, g,
					Util.formatNumber(Unit.current().xpGain), xpBarX + xpBarW / 2, xpBarY + Util.scale(4), 2, -6488,
					-10275328);

			TextRenderer.drawTextWithFont(TextRenderer.shadowFont, g,
					Util.formatNumber(Unit.current().maxHp), xpBarX + xpBarW / 2, xpBarY + Util.scale(16), 2, -6488,
					-10275328);

			// Blinking interaction indicator
			if (GameScreen2.getInstance().hasNearbyObject() && Game.getInstance().frameCount / 12 % 2 == 0) {
				GfxUtil.drawFrame(g, 45, 0,
						Util.scale(Analytics.getInstance().getBaseWidth() / 2),
						Util.scale(12), Util.scale(100));
			}

			// Connection status
			if (Connection.state > 0) {
				TextRenderer.drawTextAt(TextRenderer.dialogFont, g, NameTranslations.current.centerNotice,
						Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, 2,
						-16711681, -10275328);
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	// Draws the effect item icons in a row
	private static void drawInventory(Graphics g) {
		int effectX = 122;
		for (int i = 0; i < Unit.current().effects.size(); i++) {
			WorldObject item2 = (WorldObject) Unit.current().effects.elementAt(i);
			if (item2.typeId == 131) continue;

			ItemData2 cls2 = item2.getInfo();
			// Types 87-92 pick their frame by the unit's tile index
			Unit u2 = Unit.current();
			int frame;
			short fStype = cls2.type;
			// Types 87–92 add their offset within the range plus 6 frames per tile index above 1.
			// For type 89, maxLevel 10 and tileIndex 2 this gives 10 + 2 + 6 = 18.
			if (fStype >= 87 && fStype <= 92) {
				frame = (short) (cls2.maxLevel + fStype - 87 + (u2.tileIndex - 1) * 6);
			} else {
				frame = cls2.maxLevel;
			}
			item2.draw(g, effectX, 1, frame, false);

			// Records on each object where it was drawn.
			item2.setPosition(effectX, 1);
			effectX += 18;
		}

		GameScreen2.getInstance();
		GameScreen2.getInstance();
	}

	/**
	 * Clears the back-link before removal; bounds are recomputed even when h was not in the list.
	 */
	public void removeChild(Widget h) {
		h.layout = null;
		this.children.remove(h);
		this.recalculateBounds();
	}

	// Recompute the panel bounds from its children
	private void recalculateBounds() {
		this.height = 0;
		this.width = 0;
		this.y = 0;
		this.x = 0;
		for (int ri = 0; ri < this.children.size(); ri++) {
			Widget h3 = (Widget) this.children.elementAt(ri);
			if (ri == 0) {
				this.x = h3.x;
				this.y = h3.y;
			} else {
				if (h3.x < this.x)
					this.x = h3.x;
				if (h3.y < this.y)
					this.y = h3.y;
			}
		}
		for (int ri2 = 0; ri2 < this.children.size(); ri2++) {
			Widget h4 = (Widget) this.children.elementAt(ri2);
			if (h4.x + h4.width - this.x > this.width)
				this.width = (short) (h4.x + h4.width - this.x);
			if (h4.y + h4.height - this.y > this.height)
				this.height = (short) (h4.y + h4.height - this.y);
		}
		// These targets are provisional; the state handling below decides the final ones.
		this.anchorMain.reset(this.width);
		this.anchorCross.reset(this.height);
		this.savedWidth = this.width;
		this.savedHeight = this.height;
		// A relayout during a slide finishes it at once instead of resuming the animation.
		if (this.mode10 == 2) {
			this.setShown(false);
		} else if (this.mode10 == 1) {
			this.setShown(true);
		} else {
			// When hidden and not sliding, the panel keeps size 0 but savedWidth and savedHeight
			// keep the real extent for a later expand.
			if (this.shown) {
				this.anchorMain.reset(this.savedWidth);
			} else {
				this.height = 0;
				this.width = 0;
				this.anchorMain.reset(0);
			}
			this.anchorCross.reset(this.height);
		}
	}

	// Main render function. Selects clip bounds based on alignment and
	// slide animation state, then delegates drawing by style.
	public void draw(Graphics g) {
		// The caller's translation is kept so it can be put back as the last step of draw.
		int savedOriginX = g.translateX;
		int savedOriginY = g.translateY;

		// Apply clipping for slide animations
		if (this.anchorMain.isPending() || this.anchorCross.isPending()) {
			int clipX, clipY, clipW, clipH;
			switch (this.align) {
				// Reveals from the top-left corner at the current animated size.
				case 0: {
					clipX = this.x;
					clipY = this.y;
					clipW = this.width;
					clipH = this.height;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
				case 1: {
					// Anchored on the right edge
					clipX = this.x + this.savedWidth - this.width;
					clipY = this.y;
					clipW = this.width;
					clipH = this.height;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
				case 2: {
					// Anchored on the bottom edge
					clipX = this.x;
					clipY = this.y + this.savedHeight - this.height;
					clipW = this.width;
					clipH = this.height;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
				case 3: {
					// Anchored on the bottom-right corner
					clipX = this.x + this.savedWidth - this.width;
					clipY = this.y + this.savedHeight - this.height;
					clipW = this.width;
					clipH = this.height;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
				case 4: {
					// Full saved width with a small margin
					clipX = this.x - Util.scale(1);
					clipY = this.y;
					clipW = savedWidth + Util.scale(2);
					clipH = this.height;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
				case 5: {
					// Bottom-anchored, full saved width; only the height is animated.
					clipX = this.x;
					clipY = this.y + this.savedHeight - this.height;
					clipW = this.savedWidth;
					clipH = this.height;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
				case 6: {
					// Right-anchored, full saved height; only the width is animated.
					clipX = this.x + this.savedWidth - this.width;
					clipY = this.y;
					clipW = this.width;
					clipH = this.savedHeight;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
				case 7: {
					// Top-left anchored, full saved height; only the width is animated.
					clipX = this.x;
					clipY = this.y;
					clipW = this.width;
					clipH = this.savedHeight;
					this.applyClip(g, clipX, clipY, clipW, clipH);
					break;
				}
			}
		}

		// The content origin is the panel position plus the camera offset.
		if ((this.sliding && (this.width > 0 || this.y > 0)) || this.shown) {
			this.setOrigin(g,
					this.x + Game.getInstance().camera.x,
					this.y + Game.getInstance().camera.y);

			// Style 2: black bar behind the slot row
			if (this.style == 2) {
				// When the panel is at rest, the bar is 22 scaled units tall and appears only if
				// config byte 19 is positive. During a slide it follows the slot height minus 3
				// and appears once the animated height reaches 18.
				if (!this.anchorMain.isPending() && !this.anchorCross.isPending()) {
					if (ConfigStore.getInstance().getByte(19) > 0) {
						g.setColor(0xFF000000);
						g.fillRect(Util.scale(2), Util.scale(16),
								GameScreen2.getInstance().barSlot.width + Util.scale(2), Util.scale(22));
					}
				} else {
					this.flashing = true;
					if (this.height >= 18) {
						g.setColor(0xFF000000);
						g.fillRect(Util.scale(2), Util.scale(16),
								GameScreen2.getInstance().barSlot.width + Util.scale(2),
								GameScreen2.getInstance().barSlot.height - Util.scale(3));
					}
				}
			}

			// All children but the last; the last one is drawn after the clip is restored
			for (int i = 0; i < this.children.size() - 1; i++) {
				// With no children, size() - 1 is -1, so the loop does nothing and getLastChild
				// later returns null.
				Widget h2 = (Widget) this.children.elementAt(i);
				this.setOrigin(g, h2.getX(), h2.getY());
				h2.paint(g);
			}

			// Puts back the panel origin, because the child loop moved it.
			this.setOrigin(g,
					this.x + Game.getInstance().camera.x,
					this.y + Game.getInstance().camera.y);

			switch (this.style) {
				case 1:
					// The style 1 and 2 flash handling runs once per slide: the flag is set while
					// moving and consumed on the first settled frame.
					if (!this.anchorMain.isPending() && !this.anchorCross.isPending()) {
						if (this.flashing) {
							this.flashing = false;
							Game.getInstance().needsRedraw = false;
						}
					} else {
						this.flashing = true;
					}
					break;
				case 2:
					if (!this.anchorMain.isPending() && !this.anchorCross.isPending()) {
						if (this.flashing) {
							this.flashing = false;
							Game.getInstance().needsRedraw = false;
						}
					} else {
						this.flashing = true;
						// Minimum height for drawing the frame: 18 normally; under flag 15 it is
						// 36 at scale 1 and 26 at other scales.
						int minHeight = 18;
						if (ConfigStore.getInstance().isFlagSet(15)) {
							if (Game.getInstance().scale == 1) minHeight = 36;
							else minHeight = 26;
						}
						if (this.height >= minHeight) {
							this.drawPanelStyled(g, 0, Util.scale(-3),
									GameScreen2.getInstance().barSlot.width + Util.scale(5),
									this.height + Util.scale(3),
									0, 3, 4, 1, 1);
						}
					}
					break;
				case 5: {
					// Cooldown overlays on the item slots
					g.resetClip();
					Vector slots = this.items;
					if (slots != null) {
						Cooldown previous = null;
						for (int i = 0; i < slots.size(); i++) {
							Widget slot = (Widget) slots.elementAt(i);
							short slotSize = slot.width;
							this.setOrigin(g, slot.getX(), slot.getY());
							// Only slots whose index falls within the cooldown list and whose
							// widget is not enabled2 get an overlay.
							if (i < GameScreen2.getInstance().cooldowns.size() && !slot.enabled2) {
								// Find the cooldown of this slot's skill, else reuse the previous one
								Iterator iterator = GameScreen2.getInstance().cooldowns.iterator();
								Cooldown cooldown;
								// Leaves cooldown as the entry for skillIds[i] or, if none
								// matches, as the one used for the previous slot.
								do {
									if (!iterator.hasNext()) {
										cooldown = previous;
										break;
									}
									cooldown = (Cooldown) iterator.next();
								} while (cooldown.skillId != GameScreen2.getInstance().skillIds[i]);
								// Yields the pixels still covered. With a duration of 3000 and a
								// 30-pixel slot, one pixel stands for 100 ms, so 1250 ms left
								// gives 12.5, which is drawn as 12.
								float remaining = (int) (cooldown.endTime - Util.currentTimeMillis());
								float msPerPixel = cooldown.duration / slotSize;
								float filled;
								if (!(remaining <= 0.0F) && msPerPixel != 0.0F) {
									filled = remaining / msPerPixel;
								} else {
									// When the cooldown has expired or the rate is zero, slotSize
									// + 1 fails the range check below and no shading is drawn.
									filled = slotSize + 1;
								}
								// Skill id 30 gets no shading and no label.
								if (cooldown.skillId != 30) {
									if (filled <= slotSize && filled > 0.0F) {
										int frame = ConfigStore.getInstance().isFlagSet(15) ? 102 : 101;
										int filledPixels = (int) filled;
										// Passes slotSize - filledPixels as the source offset and
										// filledPixels as the height, so the shaded part shrinks
										// as time runs out.
										Icons.drawPartial(g, frame, 0, 0, slotSize,
												slotSize * Game.getInstance().scale,
												filledPixels * Game.getInstance().scale,
												0, slotSize - filledPixels, slotSize, filledPixels, 36);
									}
									if (cooldown.getRemaining() > 0.0F) {
										String label;
										// Above 10 seconds the label shows whole seconds, so 12345
										// ms becomes 12. Below that it shows two decimals using
										// BigDecimal rounding mode 4 (ROUND_HALF_UP), so 3.456 s
										// becomes 3.46.
										if (cooldown.getRemaining() / 1000.0F > 10.0F) {
											label = Util.formatLongNumber((long) cooldown.getRemaining() / 1000L);
										} else {
											float seconds = cooldown.getRemaining() / 1000.0F;
											label = String.valueOf(new BigDecimal(Float.toString(seconds)).setScale(2, 4));
										}
										TextRenderer.drawTextWithFont(TextRenderer.shadowFont, g, label,
												slot.width / 2, slot.height / 2, 2, -1, -16777216);
									}
								}
								// Carried forward so the next slot without a match reuses this
								// entry.
								previous = cooldown;
							}
						}
					}
					// Puts back the panel origin after the per-slot origins.
					this.setOrigin(g,
							this.x + Game.getInstance().camera.x,
							this.y + Game.getInstance().camera.y);
					break;
				}
				case 6:
					drawInventory(g);
					break;
			}
		}

		if (this.style != 2) {
			// The HUD and target panel are drawn only by a style 4 panel with align 0.
			if (this.style == 4 && this.align == 0) {
				this.setOrigin(g, 0, 0);
				drawHud(g);
				// Selected target panel
				try {
					// Example: a target is picked while flashCounter is 5. The next five draws
					// only decrement it, and the sixth draws the panel.
					if (GameScreen2.getInstance().selectedTarget != null && this.flashCounter > 0) {
						this.flashCounter--;
					} else {
						if (GameScreen2.getInstance().selectedTarget == null) {
							this.flashCounter = 5;
						}
						// Pixel corrections under flag 15: at scale 3 the frame draws at 99
						// instead of 100, and at scale 4 the vertical bar becomes 1 wider.
						int hudDigitShift = 0;
						int hudDigitVShift = 0;
						if (ConfigStore.getInstance().isFlagSet(15)) {
							if (Game.getInstance().scale == 3) hudDigitShift = 1;
							else if (Game.getInstance().scale == 4) hudDigitVShift = 1;
						}
						if (GameScreen2.getInstance().selectedTarget != null) {
							// Every piece of the target panel is placed from this x, computed from
							// the right edge of the screen.
							int monsterPanelX = Game.getInstance().screenWidth - Util.scale(186) - Util.scale(21);
							int monsterBarY = 0;
							// A Unit target shows its real bar ratios, a Monster4 that is not
							// openable shows full bars, and a Monster3 that is not a flying type
							// scales only its first bar by level.
							if (GameScreen2.getInstance().selectedTarget instanceof Unit) {
								Unit unitTarget = (Unit) GameScreen2.getInstance().selectedTarget;
								GfxUtil.drawFrame(g, 28, 0, monsterPanelX + Util.scale(21), monsterBarY, Util.scale(100 - hudDigitShift));
								GfxUtil.drawScaledFrame(g, 30, 0, monsterPanelX + Util.scale(45), monsterBarY + Util.scale(4), Util.scale(unitTarget.scaleDamage(47)), Util.scale(8));
								GfxUtil.drawScaledFrame(g, 31, 0, monsterPanelX + Util.scale(45), monsterBarY + Util.scale(16), Util.scale(unitTarget.scaleHealth(47)), Util.scale(8));
								GfxUtil.drawScaledFrame(g, 32, 0, monsterPanelX + Util.scale(34), monsterBarY + Util.scale(4), Util.scale(3) + hudDigitVShift, Util.scale(18));
								// Animated icon while the target can be attacked
								if (GameScreen2.getInstance().canAttack(unitTarget)) {
									// frameCount / 12 % 3 cycles through frames 62, 63 and 64,
									// changing every 12 frames.
									GfxUtil.drawFrame(g, Game.getInstance().frameCount / 12 % 3 + 62, 0, monsterPanelX + Util.scale(Analytics.getInstance().h / 2 + 24), monsterBarY + Util.scale(6), Util.scale(100));
								}
								TextRenderer.drawTextWithFont(TextRenderer.shadowFont, g, GameScreen2.getInstance().selectedTarget.getName(), monsterPanelX + Util.scale(69), monsterBarY + Util.scale(8), 2, -6488, -10275328);
								TextRenderer.drawTextWithFont(TextRenderer.shadowFont, g, GameScreen2.getInstance().selectedTarget.getDescription(), monsterPanelX + Util.scale(69), monsterBarY + Util.scale(20), 2, -6488, -10275328);
								GfxUtil.drawFrame(g, unitTarget.getPortraitFrame(), 0, monsterPanelX + Util.scale(96), monsterBarY + Util.scale(4), Util.scale(100));
							} else if (GameScreen2.getInstance().selectedTarget instanceof Monster4) {
								Monster4 npc = (Monster4) GameScreen2.getInstance().selectedTarget;
								if (!npc.isOpenable()) {
									GfxUtil.drawFrame(g, 28, 0, monsterPanelX + Util.scale(21), monsterBarY, Util.scale(100 - hudDigitShift));
									GfxUtil.drawScaledFrame(g, 30, 0, monsterPanelX + Util.scale(45), monsterBarY + Util.scale(4), Util.scale(47), Util.scale(8));
									GfxUtil.drawScaledFrame(g, 31, 0, monsterPanelX + Util.scale(45), monsterBarY + Util.scale(16), Util.scale(47), Util.scale(8));
									GfxUtil.drawScaledFrame(g, 32, 0, monsterPanelX + Util.scale(34), monsterBarY + Util.scale(4), Util.scale(3) + hudDigitVShift, Util.scale(18));
									TextRenderer.drawTextWithFont(TextRenderer.shadowFont, g,
											GameScreen2.getInstance().selectedTarget.getName(),
											monsterPanelX + Util.scale(69), monsterBarY + Util.scale(8), 2, -6488, -10275328);
									TextRenderer.drawText(Graphics.getFont(80), g,
											GameScreen2.getInstance().selectedTarget.getDescription(),
											monsterPanelX + Util.scale(69), monsterBarY + Util.scale(20), 2, -6488, -10275328);
									// The portrait is skipped in low detail. A 20×20 source region
									// is cut from the placement's metrics and the frame's anchor,
									// and drawn at 20 × scale, where scale gains 1 under flag 15.
									if (!Game.isLowDetail()) {
										Slot2 iconFrame = npc.getIconFrame();
										if (iconFrame != null) {
											Placement ct = (Placement) Game.getInstance().placements.get(iconFrame.id);
											int scale = Game.getInstance().scale;
											if (ConfigStore.getInstance().isFlagSet(15))
												scale++;
											Icons.drawRegion(g, iconFrame.id, 0,
													monsterPanelX + Util.scale(96), monsterBarY + Util.scale(4),
													20 * scale, 20 * scale,
													ct.height / 2 - 10 - iconFrame.anchorX,
													ct.padding - iconFrame.anchorY - 20, 20, 20, 0);
										}
									}
								}
							} else if (GameScreen2.getInstance().selectedTarget instanceof Monster3) {
								Monster3 hmon = (Monster3) GameScreen2.getInstance().selectedTarget;
								if (!hmon.isFlyingType()) {
									GfxUtil.drawFrame(g, 28, 0, monsterPanelX + Util.scale(21), monsterBarY, Util.scale(100 - hudDigitShift));
									GfxUtil.drawScaledFrame(g, 30, 0, monsterPanelX + Util.scale(45), monsterBarY + Util.scale(4), Util.scale(hmon.scaleByLevel(47)), Util.scale(8));
									GfxUtil.drawScaledFrame(g, 31, 0, monsterPanelX + Util.scale(45), monsterBarY + Util.scale(16), Util.scale(47), Util.scale(8));
									GfxUtil.drawScaledFrame(g, 32, 0, monsterPanelX + Util.scale(34), monsterBarY + Util.scale(4), Util.scale(3) + hudDigitVShift, Util.scale(18));
									if (Game.getInstance().frameCount / 12 % 2 == 0 && hmon.animIndex > 0) {
										GfxUtil.drawFrame(g, 45, 0, monsterPanelX + Util.scale(21), monsterBarY + Util.scale(12), Util.scale(100));
									}
									TextRenderer.drawTextWithFont(TextRenderer.shadowFont, g,
											GameScreen2.getInstance().selectedTarget.getName(),
											monsterPanelX + Util.scale(69), monsterBarY + Util.scale(8), 2, -6488, -10275328);
									TextRenderer.drawText(Graphics.getFont(80), g,
											GameScreen2.getInstance().selectedTarget.getDescription(),
											monsterPanelX + Util.scale(69), monsterBarY + Util.scale(20), 2, -6488, -10275328);
									if (!Game.isLowDetail()) {
										Slot2 iconFrame = hmon.getCurrentFrame();
										if (iconFrame != null) {
											Placement ct = (Placement) Game.getInstance().placements.get(iconFrame.id);
											int scale = Game.getInstance().scale;
											if (ConfigStore.getInstance().isFlagSet(15))
												scale++;
											// Portrait rotation by animation
											if (hmon.animIndex == 11)
												g.rotate(180.0f);
											else if (hmon.animIndex == 2)
												g.rotate(150.0f);
											else if (hmon.animIndex == 1)
												g.rotate(120.0f);
											else if (hmon.animIndex == 10)
												g.rotate(90.0f);
											else if (hmon.animIndex == 9)
												g.rotate(60.0f);
											Icons.drawRegion(g, iconFrame.id, 0,
													monsterPanelX + Util.scale(96), monsterBarY + Util.scale(4),
													20 * scale, 20 * scale,
													ct.height / 2 - 10 - iconFrame.anchorX,
													ct.padding - iconFrame.anchorY - 20, 20, 20, 0);
											// This list of indices must stay the same as the
											// rotation list above, or a rotation would carry over
											// into later drawing.
											if (hmon.animIndex == 11 || hmon.animIndex == 2
													|| hmon.animIndex == 1 || hmon.animIndex == 10
													|| hmon.animIndex == 9)
												g.resetRotation();
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {}

				// Skill name + cooldown
				int skillNameX = Analytics.getInstance().getBaseWidth() + 5;
				if (GameScreen2.getInstance().canUseSkill() && GameScreen2.getInstance().lastSelectedIndex != 0) {
					// With hasSkillMark set, the label shows the time elapsed since elapsedTicks
					// in whole seconds.
					if (GameScreen2.getInstance().hasSkillMark) {
						TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.elapsedLabel + Util.formatDuration((int) ((Util.currentTimeMillis() - GameScreen2.getInstance().elapsedTicks) / 1000L)), skillNameX, 63, 0, -1, -16777216);
					} else {
						// Time left in seconds: lastSelectedIndex 60000 with 15000 ms elapsed
						// gives 45.
						int sLeft = (int) ((GameScreen2.getInstance().lastSelectedIndex - (Util.currentTimeMillis() - GameScreen2.getInstance().elapsedTicks)) / 1000L);
						// In modes 19 and 20, facing values 2–6 choose a phase format; any other
						// facing falls back to the time-left label.
						if (GameScreen2.getInstance().getCurrentTemplate().mode == 19 || GameScreen2.getInstance().getCurrentTemplate().mode == 20) {
							if (GameScreen2.getInstance().facing >= 2 && GameScreen2.getInstance().facing <= 6) {
								if (GameScreen2.getInstance().facing == 2) {
									TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, Util.format(NameTranslations.current.phaseTwoFormat, Util.formatSeconds(sLeft)), skillNameX, 63, 0, -1, -16777216);
								} else if (GameScreen2.getInstance().facing == 3) {
									TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, Util.format(NameTranslations.current.phaseThreeFormat, Util.formatSeconds(sLeft)), skillNameX, 63, 0, -1, -16777216);
								} else if (GameScreen2.getInstance().facing == 4) {
									TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, Util.format(NameTranslations.current.phaseFourFormat, Util.formatSeconds(sLeft)), skillNameX, 63, 0, -1, -16777216);
								} else if (GameScreen2.getInstance().facing == 5) {
									TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, Util.format(NameTranslations.current.phaseFiveFormat, Util.formatSeconds(sLeft)), skillNameX, 63, 0, -1, -16777216);
								} else if (GameScreen2.getInstance().facing == 6) {
									TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, Util.format(NameTranslations.current.phaseSixFormat, Util.formatSeconds(sLeft)), skillNameX, 63, 0, -1, -16777216);
								}
							} else {
								TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.timeLeftLabel + Util.formatSeconds(sLeft), skillNameX, 63, 0, -1, -16777216);
							}
						} else if (GameScreen2.getInstance().getCurrentTemplate().mode == 8) {
							// In mode 8, the time-left label is used only when facing ≤ 0 on level
							// 9; otherwise the countdown label is used.
							if (GameScreen2.getInstance().facing <= 0 && GameScreen2.getInstance().levelId == 9) {
								TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.timeLeftLabel + Util.formatSeconds(sLeft), skillNameX, 63, 0, -1, -16777216);
							} else {
								TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.countdownLabel + Util.formatSeconds(sLeft), skillNameX, 63, 0, -1, -16777216);
							}
						} else if (GameScreen2.getInstance().getCurrentTemplate().mode != 6 && GameScreen2.getInstance().getCurrentTemplate().mode != 10) {
							if (sLeft > 0) {
								TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.countdownLabel + Util.formatSeconds(sLeft), skillNameX, 63, 0, -1, -16777216);
							}
						} else {
							TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.timeLeftLabel + Util.formatSeconds(sLeft), skillNameX, 63, 0, -1, -16777216);
						}
						if (GameScreen2.getInstance().getCurrentTemplate().mode == 21 && GameScreen2.getInstance().statusText != null) {
							TextRenderer.drawTextWidth(TextRenderer.bannerFont, g, "c#item" + GameScreen2.getInstance().statusText, Util.scale(Analytics.getInstance().h / 2 + 101) + 3, 21, 0, -2560, -16777216);
						}
					}
					// Mode 10 and 16 show a score, modes 17, 4 and 8 show a count from
					// borderWidth, and mode 6 shows a count from regionCount.
					if (GameScreen2.getInstance().getCurrentTemplate().mode == 10 || GameScreen2.getInstance().getCurrentTemplate().mode == 16) {
						TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.scoreLabel + Util.formatNumber(GameScreen2.getInstance().borderWidth), skillNameX, 73, 0, -1, -16777216);
					}
					if (GameScreen2.getInstance().getCurrentTemplate().mode == 17 || GameScreen2.getInstance().getCurrentTemplate().mode == 4 || GameScreen2.getInstance().getCurrentTemplate().mode == 8) {
						TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.countLabel + Util.formatNumber(GameScreen2.getInstance().borderWidth), skillNameX, 73, 0, -1, -16777216);
					} else if (GameScreen2.getInstance().getCurrentTemplate().mode == 6) {
						TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, NameTranslations.current.countLabel + Util.formatNumber(GameScreen2.getInstance().regionCount), skillNameX, 73, 0, -1, -16777216);
					}
				}

				// Latest chat entry, blinking
				if (GameScreen2.getInstance().getCurrentTemplate().mode != 21) {
					ListItem chatE4 = ChatScene.getLatestEntry();
					// Needs a positive tileIndex and a chat entry. The colour alternates: 6 of
					// every 16 frames (frameCount % 16 ≥ 10) use the other colour.
					if (Unit.current().tileIndex > 0 && chatE4 != null) {
						String chatLine = chatE4.text + NameTranslations.current.chatSeparator + Util.formatDuration(Util.toSeconds(chatE4.width));
						if (Game.getInstance().frameCount % 16 >= 10) {
							TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, chatLine, skillNameX, 53, 0, -2560, -16777216);
						} else {
							TextRenderer.drawTextWithFont(TextRenderer.bannerFont, g, chatLine, skillNameX, 53, 0, -1, -16777216);
						}
					}
				}

				// Dialogue buttons
				if (this.shown) {
					// The backing panel is 57 scaled units tall when button 3 is enabled2 and 73
					// otherwise; the four buttons are then painted in order, each at its own
					// origin.
					if (GameScreen2.getInstance().dialogueButtons[3].enabled2) {
						GameScreen2.getInstance().drawPanelStyled(g, GameScreen2.getInstance().dialogueButtons[0].x - Util.scale(5),
								GameScreen2.getInstance().dialogueButtons[0].y - Util.scale(5), Util.scale(67), Util.scale(57),
								-11, 22, 23, 1, 1);
					} else {
						GameScreen2.getInstance().drawPanelStyled(g, GameScreen2.getInstance().dialogueButtons[0].x - Util.scale(5),
								GameScreen2.getInstance().dialogueButtons[0].y - Util.scale(5), Util.scale(67), Util.scale(73),
								-11, 22, 23, 1, 1);
					}

					this.setOrigin(g, GameScreen2.getInstance().dialogueButtons[0].getX(),
							GameScreen2.getInstance().dialogueButtons[0].getY());
					GameScreen2.getInstance().dialogueButtons[0].paint(g);
					this.setOrigin(g, GameScreen2.getInstance().dialogueButtons[1].getX(),
							GameScreen2.getInstance().dialogueButtons[1].getY());
					GameScreen2.getInstance().dialogueButtons[1].paint(g);
					this.setOrigin(g, GameScreen2.getInstance().dialogueButtons[2].getX(),
							GameScreen2.getInstance().dialogueButtons[2].getY());
					GameScreen2.getInstance().dialogueButtons[2].paint(g);
					this.setOrigin(g, GameScreen2.getInstance().dialogueButtons[3].getX(),
							GameScreen2.getInstance().dialogueButtons[3].getY());
					GameScreen2.getInstance().dialogueButtons[3].paint(g);
				}
			}
		} else if (this.flashing) {
			// Style 2 clears its flash state here as well, so the redraw flag is released once the
			// slide ends.
			this.flashing = false;
			Game.getInstance().needsRedraw = false;
		}

		// Restore clip if changed
		if (this.anchorMain.isPending() || this.anchorCross.isPending()) {
			// Origin first, then clip, which undoes applyClip in reverse order.
			this.setOrigin(g, this.savedX, this.savedY);
			g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}

		// The last child is drawn outside the slide clip
		Widget last = this.getLastChild();
		if (last != null) {
			// Painted after the clip is restored, so this child stays whole during a slide.
			this.setOrigin(g, last.getX(), last.getY());
			last.paint(g);
		}

		// Restore origin to original position
		this.setOrigin(g, savedOriginX, savedOriginY);
	}

	// Add children to panel
	public void addChildren(Vector items2) {
		// items2 must not be null. Each widget gets its back-link and is appended in order, and
		// bounds are recomputed once at the end.
		for (int i = 0; i < items2.size(); i++) {
			Widget h = (Widget) items2.elementAt(i);
			h.layout = this;
			this.children.addElement(h);
		}
		this.recalculateBounds();
	}

	// Set the panel size and retarget the slide animation
	public void setPosition(short x, short y) {
		// The parameters are stored as width and height, not as a position. The state handling
		// matches recalculateBounds, but here both steppers are zeroed when hidden.
		this.width = x;
		this.height = y;
		this.anchorMain.reset(x);
		this.anchorCross.reset(y);
		this.savedWidth = x;
		this.savedHeight = y;
		if (this.mode10 == 2) {
			this.setShown(false);
		} else if (this.mode10 == 1) {
			this.setShown(true);
		} else {
			if (this.shown) {
				this.anchorMain.reset(x);
				this.anchorCross.reset(y);
			} else {
				this.anchorMain.reset(0);
				this.anchorCross.reset(0);
			}
		}
	}

	// Show or hide at once, ending any slide
	public void setShown(boolean s) {
		// Afterwards mode10 is 0, so isBusy depends only on the steppers and locked, and isShown
		// returns s.
		this.shown = s;
		this.mode10 = 0;
		this.sliding = false;
		if (s) {
			this.width = this.savedWidth;
			this.height = this.savedHeight;
			this.anchorMain.reset(this.savedWidth);
		} else {
			this.width = 0;
			this.height = 0;
			this.anchorMain.reset(0);
		}
		this.anchorCross.reset(this.height);
	}

	public boolean isShown() {
		// During a slide it reports the target: true while expanding and false while collapsing.
		return this.mode10 > 0 ? this.mode10 == 1 : this.shown;
	}

	// Per-frame update — advance slide animations, layout
	public void update() {
		// Both steppers are advanced every frame before any check uses them.
		boolean mainAnimating = this.anchorMain.advance();
		boolean crossAnimating = this.anchorCross.advance();

		// Check if open/close animation complete
		if ((mainAnimating && !this.anchorCross.isPending()) || (crossAnimating && !this.anchorMain.isPending())) {
			this.setShown(this.mode10 == 1);
		}

		// Move the whole panel along with its last child
		if (this.startAnchorX != null && this.startAnchorY != null && !this.isShown() && !this.isBusy()) {
			Widget first = this.getLastChild();
			if (first != null && !first.hasFlag(0)) {
				short fx = first.x;
				short fy = first.y;
				this.startAnchorX.advance();
				this.startAnchorY.advance();
				// The last child's motion becomes the group's. If it moves from (10,20) to
				// (14,20), every other child is shifted by (4,0).
				int ddx = first.x - fx;
				int ddy = first.y - fy;
				for (int i = 0; i < this.children.size(); i++) {
					Widget cc = (Widget) this.children.elementAt(i);
					if (!cc.equals(first))
						cc.moveTo(cc.x + ddx, cc.y + ddy);
				}
				this.recalculateBounds();
				// Once both anchors have settled they are dropped, so this block stops running
				// until new anchors are set.
				if (!this.startAnchorX.isPending() && !this.startAnchorY.isPending()) {
					this.startAnchorX = null;
					this.startAnchorY = null;
					if (this.pendingLayout)
						this.expand();
				}
			}
		}
		// Alignment 4 stacks the screen's side buttons in columns from the top right
		if (this.align == 4) {
			// Buttons start 7 scaled units below the panel's height, raised to Util.scale(24) when
			// that is below 24.
			int startY = this.height + Util.scale(7);
			if (startY < 24) startY = Util.scale(24);
			int btnX = Game.getInstance().screenWidth - Util.scale(Analytics.getInstance().h / 2 + 24);
			int buttonY = startY;
			if (GameScreen2.getInstance().primaryButton != null && GameScreen2.getInstance().canUseSkill()) {
				GameScreen2.getInstance().primaryButton.moveTo(btnX, buttonY);
				buttonY += Util.scale(24);
			}
			if (GameScreen2.getInstance().secondaryButton != null) {
				GameScreen2.getInstance().secondaryButton.moveTo(btnX, buttonY);
				buttonY += Util.scale(24);
			}
			int bottomCap = Game.getInstance().screenHeight - Util.scale(OptionsScreen3.getInstance().getScaledValue() + 67 + 40);
			int reachX = Game.getInstance().screenWidth - Util.scale(Analytics.getInstance().getSideMargin() + 24);
			for (int i = 0; i < GameScreen2.getInstance().blockedTargets.size(); i++) {
				// Wraps into a new column 24 scaled units further left when the next button would
				// pass bottomCap, and starts again from startY.
				if (Util.scale(24) + buttonY > bottomCap) {
					reachX -= Util.scale(24);
					buttonY = startY;
				}
				((Button) GameScreen2.getInstance().blockedTargets.get(i)).moveTo(reachX, buttonY);
				buttonY += Util.scale(24);
			}
		}
	}

	// Insert at the head of the children
	public void insertChild(Widget h) {
		// Put at index 0, so it is drawn first; it becomes the unclipped last child only if the
		// list was empty.
		h.layout = this;
		this.children.insertElementAt(h, 0);
		this.recalculateBounds();
	}

	// Move a child to the end of the draw order, keeping the previous last child on top
	public void moveToFront(Widget h) {
		// lastElement throws NoSuchElementException on an empty list. For [A,B,C], moveToFront(A)
		// first gives [B,C,A], then C is moved back to the end, giving [B,A,C].
		Object last = this.children.lastElement();
		this.children.removeElement(h);
		this.children.addElement(h);
		if (!h.equals(last)) {
			this.children.removeElement(last);
			this.children.addElement(last);
		}
	}

	/**
	 * The group movement in update waits for this to turn false.
	 */
	public boolean isBusy() { return this.anchorMain.isPending() || this.anchorCross.isPending() || this.mode10 > 0 || this.locked; }

	/** Collapse slide animation. */
	public void collapse() {
		// If a slide is already running, the panel snaps hidden at size 0. Otherwise the current
		// size is kept as the full size and a collapse to 0 begins.
		this.sliding = true;
		if (this.anchorMain.isPending() || this.anchorCross.isPending()) {
			this.setShown(false);
			this.width = 0;
			this.height = 0;
			this.anchorMain.reset(0);
			this.anchorCross.reset(0);
		} else {
			this.savedWidth = this.width;
			this.savedHeight = this.height;
			this.mode10 = 2;
			this.anchorMain.reset(0);
			this.anchorCross.reset(0);
		}
	}

	/** Expand slide animation. */
	public void expand() {
		// If a slide is already running, the panel snaps open at its saved size. Otherwise mode10
		// becomes 1 and both steppers target the saved size.
		this.sliding = true;
		if (this.anchorMain.isPending() || this.anchorCross.isPending()) {
			this.setShown(true);
			this.width = this.savedWidth;
			this.height = this.savedHeight;
			this.anchorMain.reset(this.savedWidth);
		} else {
			this.mode10 = 1;
			this.anchorMain.reset(this.savedWidth);
		}
		this.anchorCross.reset(this.savedHeight);
	}
}
