/*
 * Shows a panel that plays one ability animation: a copy of the acting unit uses the ability on a
 * Monster3 placed beside it, shown either inside an ItemListScreen or in another scene. The
 * constructor builds the copy, the monster and three buttons, then setupWindow starts a
 * MoveAction. Each tick advances that action, steps emitters, pending sprites and projectiles, and
 * rebuilds drawList sorted by Point.SORT_ORDER, which paint then draws. The static instance points
 * at the newest panel and is cleared when code 2001 closes it, while sharedPopup is static and
 * shared by every panel.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Collections;
import java.util.Vector;

public final class BattleScreen2 extends MapLayer {
	public Unit window;
	private Button[] buttons;
	private Slider[] buttonViews;
	public Vector effects;
	public Vector pendingSprites;
	public Vector projectiles;
	private Monster3 sidePanel;
	private Ability source;
	private int tickCount;
	public Vector drawList;
	/**
	 * Set by the constructor and cleared on close; tick goes through it to add the children of
	 * non-repeating emitters to pendingSprites.
	 */
	public static BattleScreen2 instance;
	/**
	 * Created once, when a panel sits in an ItemListScreen outside lite mode, and kept across
	 * panels; tick draws it in place of sidePanel until it reports finished.
	 */
	public static MapObject sharedPopup;
	/**
	 * Counts automatic replays in an ItemListScreen; tick stops replaying at 2.
	 */
	private int retryCount;

	public BattleScreen2(int x, int y, int paneX, int paneY, Scene scene, Ability source, Unit actor) {
		effects = new Vector();
		pendingSprites = new Vector();
		projectiles = new Vector();
		buttons = new Button[3];
		drawList = new Vector();
		instance = this;
		parent = scene;
		int originX = -parent.x;
		int originY = -parent.y;
		int width = Game.getInstance().screenWidth;
		int height = Game.getInstance().screenHeight;
		// The sidebar width is taken off first, so centerX is the middle of the remaining area: a
		// screen width of 800 with a sidebar of 200 gives width 600 and centerX 300.
		width -= Analytics.getInstance().sidebarWidth;
		int centerX = width / 2;
		moveTo(originX, originY);
		setSize(width, height);
		this.window = new Unit(-2147483648);
		// The copy takes the actor's look and worn items but gets 1 of 1 health, so it never shows
		// the actor's real health.
		this.window.bodyType = actor.bodyType;
		this.window.headId = actor.headId;
		this.window.tileIndex = actor.tileIndex;
		this.window.hairId = actor.hairId;
		this.window.health = 1;
		this.window.maxHealth = 1;
		this.window.wornItems.addAll(actor.wornItems);
		this.sidePanel = new Monster3(213);
		this.sidePanel.direction = 3;
		this.sidePanel.hp = 1;
		this.sidePanel.maxHp = 1;
		// The caster stands 100 left of centre and 50 below mid-height, and the monster stands 200
		// to its right on the same row, the same offset that repositionWindow keeps.
		this.window.moveTo(centerX - 100, height / 2 + 50);
		this.sidePanel.setPosition(this.window.x + 200, this.window.y);
		this.source = source;
		// Button 0 in the corner and labelled button 2 both send 2001, which closes the panel;
		// button 1 sends 2002, which replays.
		this.buttons[0] = new Button(width - 17 - Analytics.getInstance().sidebarWidth / 2, 3, 0, 0, "", scene, 2001, 52);
		this.buttons[1] = new Button(centerX - 38, height - 28, 0, 0, NameTranslations.replayLabel, scene, 2002, 7);
		this.buttons[2] = new Button(centerX + 8, height - 28, 0, 0, NameTranslations.closeLabel, scene, 2001, 7);
		this.buttons[1].setSize(40, 23);
		this.buttons[2].setSize(40, 23);
		// The views are built in the same order as the buttons, so createItems and updateSlots
		// pair them by index.
		this.buttonViews = MapLayer.createGrids(this.buttons);
		this.setupWindow(source);
		if (this.parent instanceof ItemListScreen && sharedPopup == null && !Game.isLiteMode()) {
			sharedPopup = new MapObject(460, 0, 0, 2);
		}
	}

	private void setupWindow(Ability source) {
		// A new MoveAction replaces whatever action was set, and the sound plays again on every
		// start, replays included.
		this.window.action = new MoveAction(source, this.window, this.sidePanel);
		SoundManager.getInstance().playSoundForType(this.window.tileIndex, source.typeIndex, true);
	}

	@Override
	public final void handleEvent(ClickRegion event, int x, int y) {
		switch (event.code) {
			case 2001:
				this.parent.removeWidget(this);
				instance = null;
				break;
			case 2002:
				// A replay starts only while no action is set, so clicking during a running
				// animation does not restart it.
				if (this.window.action == null) {
					this.setupWindow(this.source);
				}
				break;
			default:
		}
	}

	@Override
	public final Vector createItems() {
		Vector items = new Vector();

		for (int i = 0; i < this.buttons.length; ++i) {
			Button button;
			// Hidden or disabled buttons get no hit area.
			if ((button = this.buttons[i]) != null && !button.hidden && !button.disabled) {
				Slider view = this.buttonViews[i];
				items.addElement(view.createNodeAt(button.actionId, this));
			}
		}

		// handleEvent has no case for code 3000, so a click on this full-screen region that misses
		// every button does nothing here.
		items.addElement(new ClickRegion(3000, 0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight, null, this));
		return items;
	}

	@Override
	public final void paint(Graphics g) {
		int originX = g.translateX;
		int originY = g.translateY;
		int i;
		Entity entity;
		// Inside an ItemListScreen only drawList is painted, with no frame or buttons, and in lite
		// mode Monster3 entries are skipped.
		if (this.parent instanceof ItemListScreen) {
			for (i = 0; i < this.drawList.size(); ++i) {
				boolean liteMode = Game.isLiteMode();
				if (!liteMode || !(this.drawList.get(i) instanceof Monster3)) {
					entity = (Entity)this.drawList.get(i);
					entity.paintOverlay(g);
				}
			}
		} else {
			this.drawFrame(g);

			for (i = 0; i < this.drawList.size(); ++i) {
				entity = (Entity)this.drawList.get(i);
				entity.paintOverlay(g);
			}

			this.drawItems(g, this.buttons, originX, originY);
		}
	}

	@Override
	public final void tick() {
		// tickCount only gates the automatic replay below, which waits until more than 20 ticks
		// have passed.
		++this.tickCount;
		MapLayer.updateSlots(this.buttons, this.buttonViews);
		// drawList is rebuilt from scratch every tick, so paint sees only what this tick added.
		this.drawList.clear();
		this.window.checkStuck();
		if (this.parent instanceof ItemListScreen) {
			this.sidePanel.state = 0;
		}

		this.sidePanel.update();
		if (this.window.action == null) {
			// In an ItemListScreen, ability types 3, 8, 15 and 21 replay on their own at most
			// twice once no action is set; each restart jumps to frame 8 and steps once at once.
			if (this.parent instanceof ItemListScreen && this.retryCount < 2 && this.tickCount > 20) {
				short type;
				if ((type = this.source.typeIndex) == 3 || type == 8 || type == 15 || type == 21) {
					++this.retryCount;
					this.setupWindow(this.source);
					this.window.action.frame = 8;
					this.window.action.step(this.projectiles, this.effects);
				}
			}
		} else {
			this.window.action.step(this.projectiles, this.effects);
		}

		int i;
		// Runs backwards because emitters can be removed during the pass.
		for (i = this.effects.size() - 1; i >= 0; --i) {
			Emitter emitter;
			if ((emitter = (Emitter)this.effects.elementAt(i)) != null) {
				// When the frame reaches frameCount3 it wraps to 0 and a positive timer drops by
				// one: with frameCount3 10, frames run 1 to 9 and the tenth step wraps to 0. A
				// frameCount3 of 0 never wraps.
				byte frame = ++emitter.frame;
				int duration = emitter.frameCount3;
				if (duration > 0 && frame >= duration) {
					emitter.frame = 0;
					if (emitter.timer > 0) {
						--emitter.timer;
					}
				}

				// A sprite is built for every child part on each tick, but it is kept only when
				// the emitter frame equals that part's startFrame; facingLeft mirrors offsetX.
				for (int part = 0; part < emitter.getFrameData().children.length; ++part) {
					MapObject sprite;
					if (emitter.facingLeft) {
						sprite = new MapObject(emitter.getFrameData().children[part].effectId, emitter.x - emitter.getFrameData().children[part].offsetX, emitter.y + emitter.getFrameData().children[part].offsetY);
					} else {
						sprite = new MapObject(emitter.getFrameData().children[part].effectId, emitter.x + emitter.getFrameData().children[part].offsetX, emitter.y + emitter.getFrameData().children[part].offsetY);
					}

					sprite.hidden2 = emitter.behindTarget;
					sprite.flipped = emitter.facingLeft;
					if (emitter.frame == emitter.getFrameData().children[part].startFrame) {
						emitter.children2.addElement(sprite);
					}

					// frameCount3 grows to cover the longest part: startFrame 4 with a 6-frame
					// sprite raises it to at least 10.
					if (emitter.getFrameData().children[part].startFrame + sprite.getDef().frames.length > emitter.frameCount3) {
						emitter.frameCount3 = emitter.getFrameData().children[part].startFrame + sprite.getDef().frames.length;
					}
				}

				// Repeating emitters animate their own children and drop the finished ones; other
				// emitters hand their children to pendingSprites while timer is nonzero and then
				// clear them.
				if (emitter.repeating) {
					for (int child = emitter.children2.size() - 1; child >= 0; --child) {
						MapObject childSprite = (MapObject)emitter.children2.elementAt(child);
						childSprite.advanceFrame();
						if (childSprite.isFinished()) {
							emitter.children2.removeElement(childSprite);
						}
					}
				} else {
					if (emitter.timer != 0) {
						instance.pendingSprites.addAll(emitter.children2);
					}

					emitter.children2.clear();
				}

				if (!(this.parent instanceof ItemListScreen)) {
					short type = this.source.typeIndex;
					// Outside an ItemListScreen, ability types 30 to 36 get speedBoost 95 while
					// the current unit has effect 136; the same check sets extra on pending
					// sprites below.
					if (type >= 30 && type <= 36 && Unit.current().findEffect(136) != null) {
						emitter.speedBoost = 95;
					}
				}

				// The backward loop keeps the remaining indexes valid after this removal.
				if (emitter.isHeld()) {
					this.effects.removeElement(emitter);
				}
			}
		}

		for (i = this.pendingSprites.size() - 1; i >= 0; --i) {
			MapObject sprite = (MapObject)this.pendingSprites.get(i);
			if (!(this.parent instanceof ItemListScreen)) {
				short type = this.source.typeIndex;
				if (type >= 30 && type <= 36 && Unit.current().findEffect(136) != null) {
					sprite.extra = 95;
				}
			}

			if (sprite != null) {
				sprite.advanceFrame();
			}

			if (sprite.isFinished()) {
				this.pendingSprites.remove(sprite);
			}
		}

		// A projectile moves once per tick and is removed when tickAndSpawn returns true.
		for (i = this.projectiles.size() - 1; i >= 0; --i) {
			SteeringUnit projectile;
			(projectile = (SteeringUnit)this.projectiles.elementAt(i)).move();
			if (projectile.tickAndSpawn()) {
				this.projectiles.removeElement(projectile);
			}
		}

		// The caster is added first, then the monster or sharedPopup, then sprites, effects and
		// projectiles; the sort at the end sets the final draw order.
		this.drawList.add(this.window);
		if (this.parent instanceof ItemListScreen && sharedPopup != null) {
			if (sharedPopup.isFinished()) {
				this.drawList.add(this.sidePanel);
			} else {
				// The popup sits 200 right of and 40 above the caster, over the monster's spot,
				// and is advanced each tick whether or not it is drawn.
				sharedPopup.moveTo(this.window.x + 200, this.window.y - 40);
				this.drawList.add(sharedPopup);
			}

			sharedPopup.advanceFrame();
		} else {
			this.drawList.add(this.sidePanel);
		}

		this.drawList.addAll(this.pendingSprites);
		this.drawList.addAll(this.effects);
		this.drawList.addAll(this.projectiles);
		Collections.sort(this.drawList, Point.SORT_ORDER);
	}

	/**
	 * Keeps the monster 200 to the right of the caster, as the constructor does, and sets its
	 * typeId to 1.
	 */
	public final void repositionWindow(int x, int y) {
		this.window.moveTo(x, y);
		this.sidePanel.setPosition(this.window.x + 200, this.window.y);
		this.sidePanel.typeId = 1;
	}
}
