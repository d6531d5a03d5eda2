/*
 * A character-select screen with two modes, switched by `active`. When `active` is false it
 * browses `savedSlots`, which `readSlots` fills from a packet, and `queueIndex` is the cursor.
 * When true it browses `allSlots`, built from `levelNames`, with `listIndex` as the cursor, and
 * `selectSlot` loads three icons and opens a `BattleScreen2` region. Each frame `tick` animates
 * the background, slides the labels, points `activeSlots` at the right list and steps the counters
 * `countdown`, `lockTimer` and `phase2`, which pick the selected unit's sprite; `paint` draws the
 * result. Button codes reach `handleEvent`, and the chosen slot or typed name is sent by
 * `submitSlot` or `submitName`.
 */
package app.game;

import java.io.IOException;
import java.util.Vector;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application.ApplicationType;
import res.Strings;

public final class ItemListScreen extends ScreenManager {

	/**
	 * Bounds of the lock window: `setQueueIndex` arms `lockTimer` at 34 (29 + 5). Above 29 the
	 * unit uses sprite 52, from 6 to 29 sprite 53, and from 5 to 29 `paint` shows the slot's
	 * marker.
	 */
	private static byte warmupLimit = 29;
	/**
	 * `countdown` value where the active-mode animation ends; `countdown` steps on every fifth
	 * frame, and `paint` also uses it for the icon fade (countdown / 90 * 100 percent).
	 */
	private static byte timeLimit = 90;
	/**
	 * Time of the last name check in `tick`; the check runs only when more than 5000 ms have
	 * passed since this value.
	 */
	private long lastCheckTime;
	private CacheSlot currentSlot;
	/**
	 * Raised by one each `tick` and reset to 0 on reaching `screenWidth`; `paint` draws the
	 * background twice, `screenWidth` apart, shifted left by this value.
	 */
	private int scrollOffset;
	private Vector sprites = new Vector();
	private Vector bubbles = new Vector();
	/**
	 * Filled only by `readSlots`; while `active` is false, `tick` points `activeSlots` at this
	 * list each frame.
	 */
	private Vector savedSlots = new Vector();
	/**
	 * One slot per level name, built once in the constructor; `selectSlot` points `activeSlots`
	 * here.
	 */
	private Vector allSlots = new Vector();
	/**
	 * Holds a reference to `savedSlots` or `allSlots`, not a copy, so clearing or adding through
	 * it changes that list.
	 */
	private Vector activeSlots = new Vector();
	/**
	 * Set by `handleMousePress` when the press lands inside the selected unit's bounds;
	 * `handleMouseMove` turns the unit only when this is true.
	 */
	private boolean touchHit;
	private int selectedIndex;
	private int listIndex;
	private Vector buttons = new Vector();
	private String[] lines = null;
	/**
	 * Starts at -1 and each selection resets it to 0; `tick` raises it while `active` is true, and
	 * the sprite, blink and fade in `paint` depend on its range.
	 */
	private int countdown = -1;
	private int queueIndex;
	/**
	 * -1 means idle; while above 0 it blocks clicks on regions, and `tick` counts it down.
	 */
	private int lockTimer = -1;
	private boolean active;
	private long elapsedTime;
	/**
	 * -1 is idle. `startQueued` sets it to 0 and `tick` counts it up; at 15 on touch devices it
	 * calls `submitSlot`, which sets -50, and `tick` then counts it back up to -1, where counting
	 * stops.
	 */
	private int phase2 = -1;
	private MapObject cursorSprite = new MapObject(460, 0, 0, 1);
	/**
	 * Indexed by `tileIndex`, so it covers tile values 0 to 4; `allSlots` uses 1 to 4.
	 */
	private MapObject[] markers = { new MapObject(533, 0, 0, -1), new MapObject(533, 0, 0, -1), new MapObject(538, 0, 0, -1), new MapObject(531, 0, 0, -1), new MapObject(532, 0, 0, -1) };
	private int lastTouchY = 0;
	/**
	 * Filled by `selectSlot` for the selected tile; the array index doubles as the `refCount`
	 * passed to `launchSlot` and as the click-region offset in `createItems`.
	 */
	private Ability[] icons = new Ability[3];
	private Button headerLabel;
	private Button statusLabel;
	private Button actionButton;
	private TextField inputField;
	/**
	 * Resting x of the left arrow; `tick` adds a wobble of 0 to 2 pixels based on the frame count.
	 */
	private int leftArrowX;
	private Button leftArrow;
	private int rightArrowX;
	private Button rightArrow;
	/**
	 * Panel that anchors the level name, timer text and the three icon boxes, placed 32 px apart
	 * at `highlight.y + 53`.
	 */
	private UiPainter highlight;

	/**
	 * Creates the labels with the event codes that `handleEvent` dispatches (4000 header, 2008
	 * status, 2009 action, 2005 and 2006 arrows), the level slots, the highlight panel and four
	 * animated projectiles.
	 */
	public ItemListScreen() {
		this.setSize(Game.getInstance().screenWidth, Game.getInstance().screenHeight);
		headerLabel = this.newLabel(5, Game.getInstance().screenHeight - 23, "", this, 4000, 15);
		headerLabel.setSize(58, 20);
		statusLabel = this.newLabel(Game.getInstance().screenWidth - headerLabel.width - 5, headerLabel.y, "", this, 2008, -8);
		statusLabel.setSize(headerLabel.width, headerLabel.height);
		actionButton = this.newLabel(Game.getInstance().screenWidth / 2 - 28, headerLabel.y, Strings.item08, this, 2009, -8);
		actionButton.setSize(headerLabel.width, headerLabel.height);
		inputField = this.newInputField(Game.getInstance().screenWidth / 2 - 60, this.height - 46, 122, Strings.item11, this, 0);
		inputField.maxLength = 12;
		leftArrowX = Game.getInstance().screenWidth / 2 - 85;
		leftArrow = this.newLabel(leftArrowX, Game.getInstance().screenHeight - 110, "", this, 2005, -91);
		leftArrow.rotation = -360;
		rightArrowX = Game.getInstance().screenWidth / 2 + 62;
		rightArrow = this.newLabel(rightArrowX, Game.getInstance().screenHeight - 110, "", this, 2006, -91);
		// `tileIndex` is index + 1 so it matches the cases in `selectSlot` and the `markers`
		// entries; `team` is the raw index that `submitName` sends.
		allSlots.clear();
		int index = 0;

		while (index < levelNames().length) {
			final CacheSlot slot = new CacheSlot(this, null);
			slot.primary = new Unit();
			slot.primary.tileIndex = (byte) (index + 1);
			slot.primary.name = levelNames()[index];
			slot.primary.team = (byte) index;
			slot.primary.maxMp = 1;
			slot.primary.xpGain = 1;
			slot.primary.mode7 = 0;
			allSlots.add(slot);
			++index;
		}

		// client
		Client.getInstance().setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Client.getInstance().startBackgroundTask();
		SaveScreen.saved = true;

		Analytics.current();

		highlight = new UiPainter();
		highlight.setSize(110, 58);
		// Clamped so the panel stays on short screens; for example, a screen height of 200 gives
		// 100 - 108 = -8, so the panel sits at 10.
		int top = Game.getInstance().screenHeight / 2 - 108;
		if (top < 10) {
			top = 10;
		}
		highlight.setPosition(Game.getInstance().screenWidth / 2 - highlight.width / 2 + 14, top);
		buttons = new Vector();
		buttons.addElement(new Projectile(this, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 70, 1));
		buttons.addElement(new Projectile(this, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 70, 2));
		buttons.addElement(new Projectile(this, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 70, 3));
		buttons.addElement(new Projectile(this, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 70, 4));
		// Runs each projectile through 20 updates so they have already moved away from their start
		// point when the first frame paints.
		for (int n = 0; n < buttons.size(); ++n) {
			for (int step = 0; step < 20; ++step) {
				((Projectile) buttons.get(n)).update();
			}
		}
	}

	/**
	 * `refCount` selects which of the three icons the new region uses. Value 1, which `selectSlot`
	 * passes, also restarts `countdown` and `elapsedTime`. `icons[refCount]` must already be set
	 * by `selectSlot`.
	 */
	private void launchSlot(final int refCount, final CacheSlot slot) {
		if (refCount == 1) {
			this.countdown = 0;
			this.elapsedTime = 0L;
		}
		slot.refCount = refCount;
		(slot.region = new BattleScreen2(-this.x, -this.y, this.width, this.height, this, this.icons[refCount].copy(), slot.primary)).repositionWindow(slot.primary.x, slot.primary.y);
	}

	/**
	 * Switches to `allSlots` and splits the level name into lines no wider than the panel plus 10,
	 * for `paint`. Icons are loaded and a region opened only when `active` is true and the list is
	 * non-empty.
	 */
	private void selectSlot(final int listIndex) {
		this.countdown = 0;
		this.listIndex = listIndex;
		this.selectedIndex = listIndex;
		this.activeSlots = this.allSlots;
		this.lines = TextRenderer.splitIntoTwoLines(TextRenderer.largeFont, levelNames()[listIndex], this.highlight.width + 10);
		if (this.activeSlots != null && this.activeSlots.size() > 0 && this.active) {
			final CacheSlot slot = (CacheSlot) this.activeSlots.elementAt(listIndex);
			if (slot != null && slot.primary != null) {
				switch (slot.primary.tileIndex) {
				case 1: {
					this.icons[0] = Game.getInstance().sprites[699].copy();
					this.icons[1] = Game.getInstance().sprites[713].copy();
					this.icons[2] = Game.getInstance().sprites[743].copy();
					break;
				}
				case 2: {
					this.icons[0] = Game.getInstance().sprites[755].copy();
					this.icons[1] = Game.getInstance().sprites[771].copy();
					this.icons[2] = Game.getInstance().sprites[777].copy();
					break;
				}
				case 3: {
					this.icons[0] = Game.getInstance().sprites[811].copy();
					this.icons[1] = Game.getInstance().sprites[823].copy();
					this.icons[2] = Game.getInstance().sprites[844].copy();
					break;
				}
				case 4: {
					this.icons[0] = Game.getInstance().sprites[867].copy();
					this.icons[1] = Game.getInstance().sprites[879].copy();
					this.icons[2] = Game.getInstance().sprites[911].copy();
					break;
				}
				}
				this.launchSlot(1, slot);
			}
		}
	}

	/**
	 * Arms the lock countdown in `tick` and moves both cursors together, so `paint` and the click
	 * handlers see the new slot.
	 */
	private void setQueueIndex(final int queueIndex) {
		this.lockTimer = warmupLimit + 5;
		this.selectedIndex = queueIndex;
		this.queueIndex = queueIndex;
	}

	/**
	 * The touch and non-touch builds use different name sets; `allSlots` takes its size from this
	 * at construction.
	 */
	private static String[] levelNames() {
		return Game.isTouch() ? Strings.nameSetA : Strings.nameSetB;
	}

	/**
	 * In active mode this drops back to browsing. Otherwise it shows a dialog, requests exit and
	 * sets an analytics countdown of 50, which `paint` lowers once per frame until it calls
	 * `exit`.
	 */
	private void togglePlay() {
		if (this.active) {
			this.active = false;
			SoundManager.getInstance().stopSound36();
			SoundManager.getInstance().playSound12();
			BattleScreen2.instance = null;
		}
		else {
			this.showTextDialog(Strings.item18).widgets.clear();
			SaveScreen.exitRequested = true;
			Analytics.current().countdown = 50;
			SoundManager.getInstance().stopSound36();
		}
	}

	/**
	 * `queueIndex` must point inside `savedSlots`. Setting `phase2` to 0 starts the send sequence
	 * that `tick` drives.
	 */
	private void startQueued() {
		this.currentSlot = (CacheSlot) this.savedSlots.get(this.queueIndex);
		this.phase2 = 0;
		SoundManager.getInstance().playSound16();
		SoundManager.getInstance().playSound37();
	}

	@Override
	public final void handleEvent(final int n, final Object o, final Callback callback) {
		// While the send sequence runs (`phase2` 0 or above), every button event is ignored.
		if (this.phase2 >= 0) {
			return;
		}
		switch (n) {
		case 2005: {
			SoundManager.getInstance().playSound16();
			this.countdown = 0;
			this.elapsedTime = 0L;
			if (this.active) {
				// Wraps to the end; for example, with 4 slots, index 0 becomes -1 and then 3.
				--this.listIndex;
				if (this.listIndex < 0) {
					this.listIndex = this.activeSlots.size() - 1;
				}
				this.selectSlot(this.listIndex);
			}
			else {
				--this.queueIndex;
				if (this.queueIndex < 0) {
					this.queueIndex = this.activeSlots.size() - 1;
				}
				this.setQueueIndex(this.queueIndex);
			}
			((CacheSlot) this.activeSlots.get(this.selectedIndex)).primary.direction = 3;
			SoundManager.getInstance().playSoundSafe(this.active);
			break;
		}
		case 2006: {
			SoundManager.getInstance().playSound16();
			this.countdown = 0;
			this.elapsedTime = 0L;
			if (this.active) {
				++this.listIndex;
				if (this.listIndex >= this.activeSlots.size()) {
					this.listIndex = 0;
				}
				this.selectSlot(this.listIndex);
			}
			else {
				++this.queueIndex;
				if (this.queueIndex >= this.activeSlots.size()) {
					this.queueIndex = 0;
				}
				this.setQueueIndex(this.queueIndex);
			}
			((CacheSlot) this.activeSlots.get(this.selectedIndex)).primary.direction = 2;
			((CacheSlot) this.activeSlots.get(this.selectedIndex)).lastUsed = 0L;
			SoundManager.getInstance().playSoundSafe(this.active);
			break;
		}
		case 2008: {
			if (this.active) {
				this.submitName();
				break;
			}
			// With three or more saved slots the status button starts the queued one; otherwise it
			// enters active mode on a random level.
			if (this.savedSlots.size() >= 3) {
				this.startQueued();
				break;
			}
			this.countdown = 0;
			this.elapsedTime = 0L;
			this.lockTimer = -1;
			this.phase2 = -1;
			this.active = true;
			this.selectSlot(Util.randomInt(this.allSlots.size()));
			SoundManager.getInstance().playSoundSafe(this.active);
			SoundManager.getInstance().playSound12();
			return;
		}
		case 2009: {
			this.startQueued();
			break;
		}
		case 4000: {
			this.togglePlay();
			break;
		}
		}
	}

	@Override
	public final void handleSimpleEvent(final int n, final Object o) {
	}

	@Override
	public final void handleEvent(final ClickRegion clickRegion, final int x, final int y) {
		// Region clicks are ignored during the send sequence and while the lock countdown is above
		// 0.
		if (this.phase2 >= 0 || this.lockTimer > 0) {
			return;
		}
		// Codes 4000 to 4002 are the icon boxes from `createItems`; subtracting 4000 gives the
		// icon index. A new region starts only if the current one has no running action.
		if (this.active && clickRegion.code >= 4000 && clickRegion.code < 4003 && Game.isTouch()) {
			final CacheSlot slot = (CacheSlot) this.activeSlots.elementAt(this.selectedIndex);
			if (slot != null && slot.primary != null && slot.region.window.action == null) {
				this.launchSlot(clickRegion.code - 4000, slot);
			}
		}
		else if (this.countdown <= 0 && clickRegion.code == 3001) {
			this.startQueued();
		}
	}

	@Override
	public final void initScreen() {
		// Behaviour follows `active`: it either leaves active mode or starts the exit countdown.
		this.togglePlay();
	}

	@Override
	public final void handleMouseMove(final int mouseY, final int n) {
		try {
			super.handleMouseMove(mouseY, n);
			// The first move after a press records the y position. Once the pointer is more than
			// 10 px away, the unit faces 2 if the pointer moved down and 3 if it moved up.
			// `handleMouseRelease` clears the start point.
			if (this.touchHit && !this.active) {
				if (this.lastTouchY == 0) {
					this.lastTouchY = mouseY;
				}
				else if (Util.abs(mouseY - this.lastTouchY) > 10) {
					final CacheSlot slot = (CacheSlot) this.activeSlots.get(this.selectedIndex);
					if (slot != null) {
						slot.primary.direction = (byte) ((this.lastTouchY < mouseY) ? 2 : 3);
					}
				}
			}
		}
		catch (Exception ex) {
		}
	}

	@Override
	public final void update() {
	}

	@Override
	public final void handleMousePress(final int x, final int y) {
		super.handleMousePress(x, y);
		try {
			final CacheSlot slot = (CacheSlot) this.activeSlots.get(this.selectedIndex);
			if (slot != null && slot.primary != null) {
				// The unit's `y` serves as the bottom edge of the hit box.
				this.touchHit = Util.isInside(slot.primary.getLeft(), slot.primary.getTop(), slot.primary.getRight(), slot.primary.y, x, y);
			}
			else {
				this.touchHit = false;
			}
		}
		catch (Exception ex) {
		}
	}

	@Override
	public final Vector createItems() {
		// Browse mode yields one 40x60 box ending at the unit's anchor; active touch mode yields
		// three 30x30 icon boxes. Non-touch active mode yields none.
		final Vector<ClickRegion> vector = new Vector<ClickRegion>();
		if (!this.active) {
			if (this.selectedIndex >= 0 && this.selectedIndex < this.activeSlots.size()) {
				final CacheSlot slot = (CacheSlot) this.activeSlots.get(this.selectedIndex);
				vector.addElement(new ClickRegion(3001, slot.primary.x - 20, slot.primary.y - 60, slot.primary.x + 20, slot.primary.y, null, this, slot));
			}
		}
		else if (this.highlight != null && Game.isTouch()) {
			for (int i = 0; i < this.icons.length; ++i) {
				final int x = this.highlight.x + 1 + i * 32;
				final int y = this.highlight.y + 53;
				vector.addElement(new ClickRegion(4000 + i, x, y, x + 30, y + 30, null, this));
			}
		}
		return vector;
	}

	@Override
	public final void handleMouseRelease(final int x, final int y) {
		super.handleMouseRelease(x, y);
		this.lastTouchY = 0;
	}

	@Override
	public final void paint(final Graphics graphics) {
		// The exit countdown started by `togglePlay` runs here, once per frame; at 0 the game
		// exits and nothing is drawn.
		if (Analytics.current().countdown > 0) {
			--Analytics.current().countdown;
			if (Analytics.current().countdown == 0) {
				Game.getInstance().exit();
				return;
			}
		}
		try {
			// Two copies of the background, `screenWidth` apart and shifted by `scrollOffset`,
			// cover the screen as the offset runs from 0 to `screenWidth` - 1.
			final Bitmap bitmap = (Bitmap) Analytics.images.get(1);
			graphics.drawRegion(bitmap, 0, 0, bitmap.width, bitmap.height, 0, 0 - this.scrollOffset, 0, Game.getInstance().screenWidth * Game.getInstance().scale, Game.getInstance().screenHeight * Game.getInstance().scale, 0);
			graphics.drawRegion(bitmap, 0, 0, bitmap.width, bitmap.height, 0, Game.getInstance().screenWidth - this.scrollOffset, 0, Game.getInstance().screenWidth * Game.getInstance().scale, Game.getInstance().screenHeight * Game.getInstance().scale, 0);
		}
		catch (Exception ex) {
		}
		for (int i = 0; i < this.bubbles.size(); ++i) {
			((MapObject) this.bubbles.get(i)).paintOverlay(graphics);
		}
		for (int i = 0; i < this.sprites.size(); ++i) {
			((SteeringUnit) this.sprites.get(i)).paintOverlay(graphics);
		}
		Bitmap bitmap = (Bitmap) Analytics.images.get(2);
		if (bitmap != null) {
			// Non-touch draws image 2 tinted. On iOS touch, image 9 replaces it and is drawn only
			// if present; other touch platforms draw image 2 untinted.
			if (!Game.isTouch()) {
				graphics.setTint(-150.0f);
				graphics.drawRegion(bitmap, 0, 0, bitmap.width, bitmap.height, 0, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight + 32, bitmap.width * Game.getInstance().scale / 4, bitmap.height * Game.getInstance().scale / 4, 33);
				graphics.resetTint();
			}
			else if (Gdx.app.getType() != ApplicationType.iOS || (bitmap = (Bitmap) Analytics.images.get(9)) != null) {
				graphics.drawRegion(bitmap, 0, 0, bitmap.width, bitmap.height, 0, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight + 32, bitmap.width * Game.getInstance().scale / 4, bitmap.height * Game.getInstance().scale / 4, 33);
			}
		}
		for (int i = 0; i < this.buttons.size(); ++i) {
			final Projectile projectile = (Projectile) this.buttons.get(i);
			int n = 0;
			int n2 = 0;
			Bitmap bitmap2 = null;
			// Projectile kinds 1 to 4 map to images 3 to 6, each drawn at a quarter of its size
			// times the scale.
			switch (projectile.kind) {
			case 4: {
				bitmap2 = (Bitmap) Analytics.images.get(6);
				n = bitmap2.width / 4;
				n2 = bitmap2.height / 4;
				break;
			}
			case 3: {
				bitmap2 = (Bitmap) Analytics.images.get(5);
				n = bitmap2.width / 4;
				n2 = bitmap2.height / 4;
				break;
			}
			case 2: {
				bitmap2 = (Bitmap) Analytics.images.get(4);
				n = bitmap2.width / 4;
				n2 = bitmap2.height / 4;
				break;
			}
			case 1: {
				bitmap2 = (Bitmap) Analytics.images.get(3);
				n = bitmap2.width / 4;
				n2 = bitmap2.height / 4;
				break;
			}
			}
			graphics.drawRegion(bitmap2, 0, 0, bitmap2.width, bitmap2.height, 0, (int) projectile.x, (int) projectile.y, n * Game.getInstance().scale, n2 * Game.getInstance().scale, 33);
		}
		this.cursorSprite.paintOverlay(graphics);
		if (this.selectedIndex >= 0 && this.selectedIndex < this.activeSlots.size()) {
			final int x = Game.getInstance().screenWidth / 2;
			final int y = Game.getInstance().screenHeight - 61;
			final CacheSlot slot = (CacheSlot) this.activeSlots.get(this.selectedIndex);
			// Each frame pins the selected unit, the cursor and the marker to the bottom centre;
			// `tick` also forces the unit's y.
			slot.primary.setPosition(x, y);
			this.cursorSprite.setPosition(x, y - 30);
			this.markers[slot.primary.tileIndex].setPosition(x - 1, y);
			if (slot.region != null) {
				slot.region.repositionWindow(x, y);
				slot.region.paint(graphics);
			}
			else {
				// The first frame a slot has no region only marks it loaded and draws the unit,
				// returning before the overlays and the sound flush.
				if (!slot.loaded) {
					slot.loaded = true;
					slot.primary.paintOverlay(graphics);
					return;
				}
				if (Game.isTouch()) {
					// On touch devices the unit is drawn while `phase2` is -1 to 5. Below -1, or
					// from 6 to 11, the cursor animation plays instead until it finishes. From 12
					// on, neither is drawn.
					if (this.phase2 >= -1 && this.phase2 < 6) {
						slot.primary.paintOverlay(graphics);
					}
					else if (this.phase2 < 12 && !this.cursorSprite.isFinished()) {
						this.cursorSprite.advanceFrame();
						this.cursorSprite.paintOverlay(graphics);
					}
				}
				else {
					slot.primary.paintOverlay(graphics);
				}
				// The marker copy shows only while `countdown` is 21 to 89.
				if (slot.secondary != null && !slot.secondary.isFinished() && this.countdown > 20 && this.countdown < ItemListScreen.timeLimit) {
					slot.secondary.paintOverlay(graphics);
				}
				if (this.lockTimer >= 5 && this.lockTimer <= ItemListScreen.warmupLimit && Game.isTouch()) {
					this.markers[slot.primary.tileIndex].paintOverlay(graphics);
				}
			}
			if (this.active) {
				Icons.drawIcon(graphics, 54, 0, this.highlight.x - 38, this.highlight.y - 1, 0);
				final int n3 = this.highlight.x + 5;
				final int n4 = this.highlight.y + 8;
				for (int line = 0; line < this.lines.length; ++line) {
					TextRenderer.drawString(TextRenderer.smallFont, graphics, this.lines[line], n3, n4 + line * 10, 0, -4391166, 0);
				}
				// The timer text blinks (hidden when frameCount % 16 is 8 or more) only while
				// `countdown` is 90 to 150; outside that window it stays visible.
				if (Game.isTouch() && (this.countdown < ItemListScreen.timeLimit || this.countdown > ItemListScreen.timeLimit + 60 || Game.getInstance().frameCount % 16 < 8)) {
					TextRenderer.drawString(TextRenderer.smallFont, graphics, String.valueOf(Strings.item06) + " " + Util.formatNumber(this.elapsedTime), n3, n4 + 1 + this.lines.length * 10, 0, -4391166, 0);
				}
				if (this.icons != null && Game.isTouch()) {
					// The icons fade in with `countdown`; for example, 45 / 90 gives 50 percent
					// opacity.
					graphics.setOpacityPercent((int) ((float) this.countdown / ItemListScreen.timeLimit * 100.0f));
					for (int n8 = 0; n8 < this.icons.length; ++n8) {
						final int x2 = this.highlight.x + 1 + n8 * 32;
						final int y2 = this.highlight.y + 53;
						// The box whose index equals the slot's `refCount` is drawn highlighted.
						UiPainter.drawItem(graphics, x2, y2, null, slot.refCount == n8);
						Icons.drawIcon(graphics, this.icons[n8].getFrame(slot.primary), 0, x2 + 2, y2 + 2, 0);
					}
					graphics.alpha = 1.0f;
				}
			}
			else {
				TextRenderer.drawOutlined(TextRenderer.largeFont, graphics, slot.primary.name, x, slot.primary.y - 66, 2, -1, -16777216);
				final long experience = slot.primary.experience;
				if (experience > 0L) {
					// While the unit shows sprite 53 (the lock window), the shown time climbs by
					// experience/30 per frame and stops at `experience`. For example, 3000 fills
					// in 30 frames; the right arrow resets it to 0.
					if (slot.primary.sprite == 53) {
						slot.lastUsed += experience / 30L;
						if (slot.lastUsed > experience) {
							slot.lastUsed = experience;
						}
					}
					TextRenderer.drawOutlined(TextRenderer.largeFont, graphics, String.valueOf(Strings.item04) + " " + Unit.formatDuration(slot.lastUsed), x, slot.primary.y - 76, 2, -2560, -16777216);
				}
			}
		}
		if (UiPainter.threadStarted) {
			TextRenderer.drawStyled(TextRenderer.largeFont, graphics, Strings.menuA, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - Util.scaled(52), 2, -2560, 2, 1);
		}
		SoundManager.getInstance().flush(-1);
	}

	@Override
	public final void tick() {
		try {
			final long now = Util.currentTimeMillis();
			// Every 5 s while `Game.retryTimer` is positive, this looks for a slot whose name
			// matches the current unit's name, ignoring case, and submits it. If the name is empty
			// and slots exist, it submits slot 0.
			if (Game.retryTimer > 0 && now - this.lastCheckTime > 5000L) {
				this.lastCheckTime = now;
				if (Unit.current().name.length() != 0 || this.activeSlots.size() <= 0) {
					for (int i = 0; i < this.activeSlots.size(); ++i) {
						if (((CacheSlot) this.activeSlots.get(i)).primary.name.toLowerCase().equals(Unit.current().name.toLowerCase())) {
							Game.retryTimer = 2;
							this.submitSlot(i);
							break;
						}
					}
				}
				else {
					Game.retryTimer = 2;
					this.submitSlot(0);
				}
			}
		}
		catch (Exception ex) {
		}
		++this.scrollOffset;
		if (this.scrollOffset == Game.getInstance().screenWidth) {
			this.scrollOffset = 0;
		}
		for (int i = 0; i < this.buttons.size(); ++i) {
			((Projectile) this.buttons.get(i)).update();
		}
		if (Game.getInstance().frameCount % 9 == 0 && Util.randomInt(2) == 0) {
			this.bubbles.add(new MapObject(Util.randomChoice(new int[] { 502, 505, 506 }), Util.randomInt(Game.getInstance().screenWidth), Util.randomInt(Game.getInstance().screenHeight)));
		}
		if (Game.getInstance().frameCount % 10 == 0 && Util.randomInt(3) == 0) {
			this.sprites.add(new SteeringUnit(78, Game.getInstance().screenWidth + Util.randomInt(Game.getInstance().screenWidth), Util.randomInt(this.height), new CenteredActor(-Util.randomInt(Game.getInstance().screenWidth), Util.randomInt(this.height)), -1, -1, false, this.sprites, new Vector()));
		}
		// Iterates backwards so removing a finished entry does not skip the next one.
		for (int i = this.bubbles.size() - 1; i >= 0; --i) {
			final MapObject bubble = (MapObject) this.bubbles.get(i);
			bubble.advanceFrame();
			--bubble.x;
			if (bubble.isFinished()) {
				this.bubbles.remove(bubble);
			}
		}
		for (int i = this.sprites.size() - 1; i >= 0; --i) {
			final SteeringUnit unit = (SteeringUnit) this.sprites.get(i);
			unit.tick();
			if (unit.tickAndSpawn()) {
				this.sprites.remove(unit);
			}
		}
		// The name field can be edited only in browse mode.
		this.inputField.setEnabled(!this.active);
		if (this.active) {
			this.actionButton.setEnabled(true);
			headerLabel.text = Strings.item13;
			statusLabel.text = Strings.item16;
			// Each label slides 50 px per tick toward its target and snaps once within 50; for
			// example, a target of 160 from 20 goes 70, 120, then snaps to 160.
			if (Util.abs(this.width / 2 + 2 - statusLabel.x) < 50) {
				statusLabel.x = (short) (this.width / 2 + 2);
			}
			else if (statusLabel.x < this.width / 2 + 2) {
				statusLabel.x += 50;
			}
			else if (statusLabel.x > this.width / 2 + 2) {
				statusLabel.x -= 50;
			}
			if (Util.abs(this.width / 2 - headerLabel.width - 2 - headerLabel.x) < 50) {
				headerLabel.x = (short) (this.width / 2 - headerLabel.width - 2);
			}
			else if (headerLabel.x < this.width / 2 - headerLabel.width - 2) {
				headerLabel.x += 50;
			}
			else if (headerLabel.x > this.width / 2 - headerLabel.width - 2) {
				headerLabel.x -= 50;
			}
		}
		else {
			headerLabel.text = Strings.item07;
			if (this.savedSlots.size() >= 3) {
				statusLabel.text = Strings.item08;
				actionButton.setEnabled(true);
			}
			else {
				statusLabel.text = Strings.item17;
				actionButton.setEnabled(this.activeSlots.isEmpty());
			}
			final int n = Analytics.current().insetWidth / 2 + 5;
			if (Util.abs(this.width - headerLabel.width - n - statusLabel.x - Analytics.current().insetWidth / 2) < 50) {
				statusLabel.x = (short) (this.width - headerLabel.width - n);
			}
			else if (statusLabel.x < this.width - headerLabel.width - n - Analytics.current().insetWidth / 2) {
				statusLabel.x += 50;
			}
			else if (statusLabel.x > this.width - headerLabel.width - n - Analytics.current().insetWidth / 2) {
				statusLabel.x -= 50;
			}
			if (Util.abs(n - headerLabel.x) < 50) {
				headerLabel.x = (short) n;
			}
			else if (headerLabel.x < n) {
				headerLabel.x += 50;
			}
			else if (headerLabel.x > n) {
				headerLabel.x -= 50;
			}
			// In browse mode every tick restores the saved list and its cursor, so the switch to
			// `allSlots` in `selectSlot` lasts only while `active` is true.
			this.selectedIndex = this.queueIndex;
			this.activeSlots = this.savedSlots;
		}
		this.leftArrow.setPosition(this.leftArrowX - Game.getInstance().frameCount / 3 % 3, this.leftArrow.y);
		this.rightArrow.setPosition(this.rightArrowX + Game.getInstance().frameCount / 3 % 3, this.rightArrow.y);
		if (this.activeSlots.size() > 1) {
			this.rightArrow.setEnabled(false);
			this.leftArrow.setEnabled(false);
		}
		else {
			this.rightArrow.setEnabled(true);
			this.leftArrow.setEnabled(true);
		}
		// Markers advance one frame per tick, plus one more on even frames.
		for (int i = 0; i < this.markers.length; ++i) {
			this.markers[i].advanceFrame();
			if (Game.getInstance().frameCount % 2 == 0) {
				this.markers[i].advanceFrame();
			}
		}
		// The counters below live on the owning screen but are updated inside this per-slot loop,
		// so with N slots they step N times on each qualifying frame.
		for (int i = 0; i < this.activeSlots.size(); ++i) {
			final CacheSlot slot = (CacheSlot) this.activeSlots.get(i);
			if (slot.region != null) {
				try {
					// Only the selected slot's region is ticked; lookup errors are ignored.
					if (slot.equals(slot.owner.activeSlots.get(slot.owner.selectedIndex))) {
						slot.region.tick();
					}
				}
				catch (Exception ex2) {
				}
			}
			if (slot.primary != null) {
				if (slot.secondary == null && Game.isTouch()) {
					(slot.secondary = slot.owner.markers[slot.primary.tileIndex].copy()).setPosition(slot.primary.x - 1, slot.primary.y);
				}
				slot.primary.advanceAnim();
				final Unit primary = slot.primary;
				primary.y = (short) (Game.getInstance().screenHeight - 61);
				// `phase2` counts up every fifth frame when it is 0 or above, or below -1; at -1
				// it stays idle.
				if (Game.getInstance().frameCount % 5 == 0 && slot.owner.countdown < Integer.MAX_VALUE && (slot.owner.phase2 >= 0 || slot.owner.phase2 < -1)) {
					final ItemListScreen owner = slot.owner;
					++owner.phase2;
				}
				if (slot.owner.phase2 >= 0) {
					if (Game.isTouch()) {
						slot.primary.sprite = 57;
						if (slot.owner.phase2 == 15) {
							slot.owner.submitSlot(slot.owner.queueIndex);
						}
					}
					else {
						slot.owner.submitSlot(slot.owner.queueIndex);
					}
				}
				else if (slot.owner.lockTimer >= 0 && Game.isTouch()) {
					if (Game.getInstance().frameCount % 5 == 0) {
						final ItemListScreen owner2 = slot.owner;
						--owner2.lockTimer;
					}
					if (slot.owner.lockTimer > ItemListScreen.warmupLimit) {
						slot.primary.sprite = 52;
					}
					else if (slot.owner.lockTimer > 5) {
						slot.primary.sprite = 53;
					}
					else if (slot.owner.lockTimer > 0) {
						SoundManager.getInstance().stopSound36();
					}
				}
				else if (slot.owner.active) {
					// Active touch phases by `countdown`: below 5 cycles sprites 0 to 5, 5 to 9
					// shows 52, and 90 or more cycles 6 to 11. In between it shows 41 and adds a
					// random amount to `elapsedTime`.
					if (slot.owner.countdown >= 0) {
						if (Game.isTouch()) {
							if (slot.owner.countdown < 5) {
								slot.primary.sprite = (short) (Game.getInstance().frameCount / 5 % 6);
							}
							else if (slot.owner.countdown < 10) {
								slot.primary.sprite = 52;
							}
							else if (slot.owner.countdown >= ItemListScreen.timeLimit) {
								slot.primary.sprite = (short) (Game.getInstance().frameCount / 5 % 6 + 6);
								SoundManager.getInstance().stopSound36();
							}
							else {
								final ItemListScreen owner3 = slot.owner;
								owner3.elapsedTime += Util.randomRange(0, 200000000);
								slot.primary.sprite = 41;
							}
						}
						else if (slot.owner.countdown < ItemListScreen.timeLimit) {
							final ItemListScreen owner4 = slot.owner;
							owner4.elapsedTime += Util.randomRange(0, 200000000);
						}
						if (Game.getInstance().frameCount % 5 == 0 && slot.owner.countdown < Integer.MAX_VALUE) {
							final ItemListScreen owner5 = slot.owner;
							++owner5.countdown;
						}
					}
				}
				else {
					// Outside every sequence the timers are held at 0, so entering active mode
					// starts from zero.
					slot.owner.elapsedTime = 0L;
					slot.owner.countdown = 0;
				}
				// The unit's path is rebuilt from its action list on every tick.
				slot.primary.pathPoints.clear();
				slot.primary.pathPoints.addAll(slot.primary.buildActionList());
			}
			if (slot.secondary != null) {
				slot.secondary.advanceFrame();
			}
		}
	}

	/**
	 * Setting -50 at once ends the touch send sequence and starts the idle count back to -1. The
	 * method polls every 100 ms until the game is ready, sends the slot index and shows the wait
	 * dialog. The packet is closed even on error.
	 */
	public final void submitSlot(final int i) {
		this.phase2 = -50;
		Packet packet = null;
		try {
			// wait until the game is ready to send
			while (!Game.isReady()) {
				Thread.sleep(100L);
			}
			if (Game.getInstance().needsRefresh) {
				Game.getInstance().needsRefresh = false;
				UiPainter.startImageWorker();
			}
			packet = Packet.obtain((byte) (-127));
			packet.writeByte(i);
			packet.sendIfConnected();
			this.showWaiting();
		}
		catch (Exception ex) {
			Util.logError(ex);
		}
		finally {
			if (packet != null) {
				packet.close();
			}
		}
	}

	@Override
	public final void clearFinishedAnim() {
	}

	public final void readSlots(final Packet packet) throws IOException {
		// The packet holds a count byte, then an int id and the unit state for each slot; reading
		// stops at the first slot that fails.
		final byte count = packet.reader.input.readByte();
		this.savedSlots.clear();
		if (this.activeSlots != this.allSlots) {
			this.activeSlots.clear();
		}
		for (int i = 0; i < count; ++i) {
			try {
				final CacheSlot slot = new CacheSlot(this, null);
				slot.primary = new Unit(packet.reader.input.readInt());
				slot.primary.readState(packet);
				final Unit primary = slot.primary;
				primary.y = 0;
				primary.maxMp = 1;
				primary.xpGain = 1;
				slot.primary.mode7 = 0;
				if (this.activeSlots != this.allSlots) {
					this.activeSlots.add(slot);
				}
				this.savedSlots.add(slot);
			}
			catch (Exception ex) {
				break;
			}
		}
		// `queueIndex` always resets to 0; the lock countdown is armed only if the count is
		// positive.
		if ((this.queueIndex = 0) < count) {
			this.setQueueIndex(this.queueIndex);
			SoundManager.getInstance().playSoundSafe(this.active);
		}
	}

	public final void submitName() {
		Packet packet = null;
		try {
			String trim;
			// collapse repeated spaces
			for (trim = this.inputField.getText().trim(); trim.contains("  "); trim = trim.replaceAll("  ", " ")) {
			}
			this.inputField.setText(trim);
			packet = Packet.create((byte) (-128));
			// Sends the selected slot's `team` byte ahead of the cleaned name.
			packet.writeByte(((CacheSlot) this.activeSlots.get(this.selectedIndex)).primary.team);
			packet.writeString(trim);
			packet.sendIfConnected();
			this.showWaiting();
		}
		catch (Exception ex) {
			Util.logError(ex);
		}
		finally {
			if (packet != null) {
				packet.close();
			}
		}
	}
}
