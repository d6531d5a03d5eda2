/*
 * Runs a self-playing level view. The constructor builds a strip of background tiles and, for the
 * first instance only, parses the level stream into tile shapes, sprite frames with obstacle
 * polygons, level bounds and scene objects held in static vectors. Each tick moves a focus actor
 * and a camera back and forth, rebuilds the list of objects near the camera, and shifts layered
 * objects by fractions of the camera offset for parallax. Paint draws those visible objects offset
 * by the camera until an analytics countdown reaches zero. Confirming the dialog shown by
 * initScreen stops analytics.
 */
package app.game;

import java.util.Collections;
import java.util.Vector;

public class LevelScreen extends ScreenManager {
	/**
	 * Level size in map units, read from the map stream and shared by every instance; tick uses it
	 * to bound the focus and the camera window.
	 */
	private static int levelWidth;
	private static int levelHeight;
	/**
	 * Top-left corner of the camera; paint translates by its negation, tick sets X from its own
	 * sweep and Y from the window around the focus.
	 */
	private static int cameraX;
	private static int cameraY;
	/**
	 * Far edges of the camera rectangle, always the origin plus the screen size, read by the next
	 * tick's visibility test.
	 */
	private static int cameraRight;
	private static int cameraBottom;
	private static Entity focus;
	/**
	 * Direction flags for the two back-and-forth sweeps in tick, flipped when a sweep reaches
	 * either end.
	 */
	private static boolean focusReversing;
	private static boolean cameraReversing;
	/**
	 * Rebuilt on every tick from sceneObjects, holding only objects near the camera, and sorted
	 * before paint reads it.
	 */
	private static Vector visibleObjects;
	/**
	 * Static, so the parsed map outlives any one instance; a non-empty list makes later
	 * constructors skip parsing.
	 */
	public static Vector sceneObjects;
	private Monster2[] tiles;
	private final String title;

	/**
	 * Builds a closed axis-aligned rectangle of five points, the fifth repeating the first so the
	 * outline ends where it starts.
	 */
	private static Polygon makeRectangle(final int left, final int top, final int right, final int bottom) {
		final Polygon p = new Polygon();
		(p.points = new Point[5])[0] = Point.of(left, top);
		p.points[1] = Point.of(right, top);
		p.points[2] = Point.of(right, bottom);
		p.points[3] = Point.of(left, bottom);
		p.points[4] = Point.of(left, top);
		return p;
	}

	@Override
	public void handleEvent(final int id, final Object data, final Callback source) {
	}

	@Override
	public void handleSimpleEvent(final int event, final Object data) {
	}

	@Override
	public void handleEvent(final ClickRegion clickRegion, final int x, final int y) {
		// 2002 is the code initScreen passes to the confirm dialog, so a click on that region
		// stops analytics.
		if (clickRegion.code == 2002) {
			Analytics.current();
			Analytics.stop();
		}
	}

	public LevelScreen() {
		Analytics.start();
		this.tiles = new Monster2[100];
		int i = 0;
		while (i < this.tiles.length) {
			int tileType;
			// Tile types cycle 443, 444, 445 by index, so the 100 tiles hold 34, 33 and 33 of
			// each.
			if (i % 3 == 0) {
				tileType = 443;
			} else if (i % 3 == 1) {
				tileType = 444;
			} else {
				tileType = 445;
			}
			// The height is padded by its remainder against the row height: a screen height of 480
			// and a row height of 100 give 480 + 80 = 560.
			this.tiles[i] = new Monster2(tileType, Util.randomInt(1, 3), 0, 9, i, this.tiles.length, Game.getInstance().screenWidth, Game.getInstance().screenHeight + Game.getInstance().screenHeight % Game.getInstance().rowHeight, false);
			++i;
		}
		this.title = Util.getText(Game.getInstance().titleId);
		// Map data is shared static state, so once objects exist the stream is not read again.
		if (LevelScreen.sceneObjects.size() > 0) {
			return;
		}
		DataReader reader = null;
		try {
			reader = Storage.openData("arr_map_30");
			// With no stream the scene stays empty, so the next instance tries to load it again.
			if (reader == null) {
				return;
			}
			final int tileCount = reader.input.readUnsignedShort();
			final Tile[] tileShapes = new Tile[tileCount];
			final Vector<Polygon> polygons = new Vector<Polygon>();
			for (short tileIndex = 0; tileIndex < tileCount; ++tileIndex) {
				// The scratch vector is reused for each tile, so it is emptied first; otherwise
				// polygons from earlier tiles would join this tile's map.
				polygons.removeAllElements();
				tileShapes[tileIndex] = new Tile();
				tileShapes[tileIndex].x = reader.input.readShort();
				tileShapes[tileIndex].y = reader.input.readShort();
				tileShapes[tileIndex].layer = reader.input.readByte();
				tileShapes[tileIndex].width = reader.input.readShort();
				tileShapes[tileIndex].height = reader.input.readShort();
				final int groupCount = reader.readByteAsShort();
				for (int j = 0; j < groupCount; ++j) {
					final int polygonCount = reader.readByteAsShort();
					for (int k = 0; k < polygonCount; ++k) {
						final Polygon polygon = new Polygon();
						// The count byte holds coordinates, two per point, so a value of 8 gives 4
						// points.
						polygon.points = new Point[reader.input.readByte() / 2];
						for (int l = 0; l < polygon.points.length; ++l) {
							polygon.points[l] = new Point();
							polygon.points[l].set(reader.input.readShort(), reader.input.readShort());
							// The first point seeds the bounding box; each later point can only
							// widen it.
							if (l == 0) {
								polygon.minX = (polygon.maxX = polygon.points[l].x);
								polygon.minY = (polygon.maxY = polygon.points[l].y);
							} else {
								if (polygon.points[l].x < polygon.minX) {
									polygon.minX = polygon.points[l].x;
								}
								if (polygon.points[l].x > polygon.maxX) {
									polygon.maxX = polygon.points[l].x;
								}
								if (polygon.points[l].y < polygon.minY) {
									polygon.minY = polygon.points[l].y;
								}
								if (polygon.points[l].y > polygon.maxY) {
									polygon.maxY = polygon.points[l].y;
								}
							}
						}
						polygons.addElement(polygon);
					}
				}
				// A tile with no polygons keeps no obstacle map.
				if (polygons.size() > 0) {
					final Polygon[] obstacles = new Polygon[polygons.size()];
					for (int index = 0; index < polygons.size(); ++index) {
						obstacles[index] = polygons.elementAt(index);
					}
					tileShapes[tileIndex].obstacleMap = new ObstacleMap(obstacles);
				}
			}
			GameScreen2.getInstance().tileShapes = tileShapes;
			final int frameCount = reader.input.readUnsignedShort();
			final SpriteFrame[] spriteFrames = new SpriteFrame[frameCount];
			for (int m = 0; m < frameCount; ++m) {
				polygons.removeAllElements();
				spriteFrames[m] = new SpriteFrame();
				spriteFrames[m].sizeX = reader.input.readShort();
				spriteFrames[m].sizeY = reader.input.readShort();
				// Each frame is built from parts, each a Monster whose type id, position and
				// variant come from the stream.
				spriteFrames[m].frames = new Monster[reader.readByteAsShort()];
				for (int partIndex = 0; partIndex < spriteFrames[m].frames.length; ++partIndex) {
					spriteFrames[m].frames[partIndex] = new Monster(reader.input.readShort());
					final Monster part = spriteFrames[m].frames[partIndex];
					part.x = part.spawnX = reader.input.readShort();
					part.y = part.spawnY = reader.input.readShort();
					part.variant = reader.input.readByte();
					// The spec's obstacle polygons are copied rather than shared, because each
					// copy is moved to this part's position.
					if (part.getSpec().obstacleMap != null) {
						for (int shapeIndex = 0; shapeIndex < part.getSpec().obstacleMap.obstacles.length; ++shapeIndex) {
							final Polygon copy = part.getSpec().obstacleMap.obstacles[shapeIndex].copy();
							// Variant 7 mirrors the shape before it is offset by the part's
							// position.
							if (part.variant == 7) {
								copy.points = Util.mirror(copy.points);
							}
							// move the shape to the part's position and recompute its bounds
							for (int pointIndex = 0; pointIndex < copy.points.length; ++pointIndex) {
								copy.points[pointIndex].x += part.x;
								copy.points[pointIndex].y += part.y;
								if (pointIndex == 0) {
									copy.maxX = (copy.minX = copy.points[pointIndex].x);
									copy.maxY = (copy.minY = copy.points[pointIndex].y);
								} else {
									if (copy.points[pointIndex].x < copy.minX) {
										copy.minX = copy.points[pointIndex].x;
									}
									if (copy.points[pointIndex].x > copy.maxX) {
										copy.maxX = copy.points[pointIndex].x;
									}
									if (copy.points[pointIndex].y < copy.minY) {
										copy.minY = copy.points[pointIndex].y;
									}
									if (copy.points[pointIndex].y > copy.maxY) {
										copy.maxY = copy.points[pointIndex].y;
									}
								}
							}
							polygons.addElement(copy);
						}
					}
				}
				// The frame's own polygons follow in the same group layout as tile polygons and
				// join the part copies in one obstacle map.
				final int groupCount = reader.readByteAsShort();
				for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
					final int polygonCount = reader.readByteAsShort();
					for (int polygonIndex = 0; polygonIndex < polygonCount; ++polygonIndex) {
						final Polygon polygon = new Polygon();
						polygon.points = new Point[reader.input.readByte() / 2];
						for (int pointIndex = 0; pointIndex < polygon.points.length; ++pointIndex) {
							polygon.points[pointIndex] = new Point();
							polygon.points[pointIndex].set(reader.input.readShort(), reader.input.readShort());
							if (pointIndex == 0) {
								polygon.minX = (polygon.maxX = polygon.points[pointIndex].x);
								polygon.minY = (polygon.maxY = polygon.points[pointIndex].y);
							} else {
								if (polygon.points[pointIndex].x < polygon.minX) {
									polygon.minX = polygon.points[pointIndex].x;
								}
								if (polygon.points[pointIndex].x > polygon.maxX) {
									polygon.maxX = polygon.points[pointIndex].x;
								}
								if (polygon.points[pointIndex].y < polygon.minY) {
									polygon.minY = polygon.points[pointIndex].y;
								}
								if (polygon.points[pointIndex].y > polygon.maxY) {
									polygon.maxY = polygon.points[pointIndex].y;
								}
							}
						}
						polygons.addElement(polygon);
					}
				}
				if (polygons.size() > 0) {
					final Polygon[] obstacles = new Polygon[polygons.size()];
					for (int index = 0; index < polygons.size(); ++index) {
						obstacles[index] = polygons.elementAt(index);
					}
					spriteFrames[m].owner = new ObstacleMap(obstacles);
				}
			}
			final Vector monsters = new Vector();
			LevelScreen.levelWidth = reader.input.readShort();
			LevelScreen.levelHeight = reader.input.readShort();
			// The stream lists only the inner borders and six fixed rectangles are placed after
			// them: a stored count of 2 gives 8 entries, with stream borders at 0 and 1 and fixed
			// ones at 2 to 7.
			final int borderCount = reader.readByteAsShort() + 6;
			final Polygon[] borders = new Polygon[borderCount];
			// The last two are blocks at the top-left and top-right corners; the four before them
			// are 15-unit strips along the right, bottom, left and top edges, each reaching 50
			// units past the level.
			borders[borderCount - 1] = makeRectangle(-50, -50, 120, 65);
			borders[borderCount - 2] = makeRectangle(LevelScreen.levelWidth - 100, -50, LevelScreen.levelWidth + 50, 100);
			borders[borderCount - 3] = makeRectangle(-50, -50, LevelScreen.levelWidth + 50, 15);
			borders[borderCount - 4] = makeRectangle(-50, -50, 15, LevelScreen.levelHeight + 50);
			borders[borderCount - 5] = makeRectangle(-50, LevelScreen.levelHeight - 15, LevelScreen.levelWidth + 50, LevelScreen.levelHeight + 50);
			borders[borderCount - 6] = makeRectangle(LevelScreen.levelWidth - 15, -50, LevelScreen.levelWidth + 50, LevelScreen.levelHeight + 50);
			for (int borderIndex = 0; borderIndex < borderCount - 6; ++borderIndex) {
				(borders[borderIndex] = new Polygon()).points = new Point[reader.readByteAsShort()];
				for (int pointIndex = 0; pointIndex < borders[borderIndex].points.length; ++pointIndex) {
					borders[borderIndex].points[pointIndex] = new Point();
					borders[borderIndex].points[pointIndex].set(reader.input.readShort(), reader.input.readShort());
					if (pointIndex == 0) {
						borders[borderIndex].minX = (borders[borderIndex].maxX = borders[borderIndex].points[pointIndex].x);
						borders[borderIndex].minY = (borders[borderIndex].maxY = borders[borderIndex].points[pointIndex].y);
					} else {
						if (borders[borderIndex].points[pointIndex].x < borders[borderIndex].minX) {
							borders[borderIndex].minX = borders[borderIndex].points[pointIndex].x;
						}
						if (borders[borderIndex].points[pointIndex].x > borders[borderIndex].maxX) {
							borders[borderIndex].maxX = borders[borderIndex].points[pointIndex].x;
						}
						if (borders[borderIndex].points[pointIndex].y < borders[borderIndex].minY) {
							borders[borderIndex].minY = borders[borderIndex].points[pointIndex].y;
						}
						if (borders[borderIndex].points[pointIndex].y > borders[borderIndex].maxY) {
							borders[borderIndex].maxY = borders[borderIndex].points[pointIndex].y;
						}
					}
				}
			}
			new ObstacleMap(borders);
			final short itemCount = reader.input.readShort();
			final SelectableItem[] items = new SelectableItem[itemCount];
			final Vector selectedItems = new Vector();
			final Vector unselectedItems = new Vector();
			for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
				items[itemIndex] = new SelectableItem();
				// Each item goes into the selected or unselected list by its stored flag before
				// its points are read.
				items[itemIndex].selected = reader.input.readBoolean();
				if (items[itemIndex].selected) {
					selectedItems.add(items[itemIndex]);
				} else {
					unselectedItems.add(items[itemIndex]);
				}
				items[itemIndex].points = new Point[reader.input.readShort()];
				for (int pointIndex = 0; pointIndex < items[itemIndex].points.length; ++pointIndex) {
					items[itemIndex].points[pointIndex] = new Point();
					items[itemIndex].points[pointIndex].set(reader.input.readShort(), reader.input.readShort());
				}
			}
			final short skippedCount = reader.input.readShort();
			// These values are read only to move the stream past them.
			for (int index = 0; index < skippedCount; ++index) {
				reader.input.readShort();
			}
			LevelScreen.sceneObjects.clear();
			final short objectCount = reader.input.readShort();
			Short monsterType = null;
			// objects come in runs that share one type id
			int remaining = 0;
			for (int objectIndex = 0; objectIndex < objectCount; ++objectIndex) {
				// A zero count starts a new run: a type id, then a run length. Type 12 with length
				// 3 makes the next three objects type 12, then a new header is read; a stored
				// length of 0 still yields one object.
				if (remaining == 0) {
					monsterType = new Short(reader.input.readShort());
					remaining = reader.input.readShort();
				}
				final Monster monster = new Monster(monsterType.shortValue());
				monster.x = monster.spawnX = reader.input.readShort();
				monster.y = monster.spawnY = reader.input.readShort();
				monster.variant = reader.input.readByte();
				// Objects with a negative order, a kind below 6 or kind 11 become scene objects
				// that tick moves and paint draws; the rest go only to the local list.
				if (monster.getSpec().order < 0 || monster.getSpec().kind < 6 || monster.getSpec().kind == 11) {
					LevelScreen.sceneObjects.add(monster);
				} else {
					monsters.add(monster);
					if (monster.getSpec().kind != 9) {
						final int kind = monster.getSpec().kind;
					}
				}
				if (remaining > 0) {
					--remaining;
				}
			}
			// A focus left from an earlier parse is kept; otherwise one is created from half the
			// screen width and the level height.
			if (LevelScreen.focus == null) {
				LevelScreen.focus = new CenteredActor(Game.getInstance().screenWidth / 2, LevelScreen.levelHeight);
			}
		} catch (final Exception ex) {
		} finally {
			// Runs on every path, including the early return on empty data and a caught exception.
			if (reader != null) {
				reader.close();
			}
		}
	}

	@Override
	public void initScreen() {
		// Opens the confirm dialog with the code that handleEvent checks.
		this.showConfirmDialog(Strings.confirmText, 2002, this);
	}

	@Override
	public void update() {
	}

	@Override
	public Vector createItems() {
		return new Vector();
	}

	@Override
	public void paint(final Graphics graphics) {
		try {
			// A positive countdown drops by one on each paint; when it reaches zero the screen is
			// left and nothing is drawn for that frame.
			if (Analytics.current().countdown > 0) {
				--Analytics.current().countdown;
				if (Analytics.current().countdown == 0) {
					Game.getInstance().leaveScreen();
					return;
				}
			}
			// Shifts drawing by the negated camera position so objects paint in level coordinates,
			// then the shift is reset.
			super.translate(graphics, -LevelScreen.cameraX, -LevelScreen.cameraY);
			for (int i = 0; i < LevelScreen.visibleObjects.size(); ++i) {
				((Monster) LevelScreen.visibleObjects.get(i)).paintOverlay(graphics);
			}
			super.translate(graphics, 0, 0);
		} catch (final Exception ex) {
		}
	}

	@Override
	public void tick() {
		try {
			if (LevelScreen.focus != null) {
				if (LevelScreen.focusReversing) {
					// The focus walks one unit per tick between half a screen from each level
					// edge, flipping direction at either end.
					if (++LevelScreen.focus.x >= LevelScreen.levelWidth - Game.getInstance().screenWidth / 2) {
						LevelScreen.focusReversing = false;
					}
				} else if (--LevelScreen.focus.x <= Game.getInstance().screenWidth / 2) {
					LevelScreen.focusReversing = true;
				}
			}
			// Visibility uses the camera rectangle from the previous tick, because the camera
			// moves later in this method.
			LevelScreen.visibleObjects.clear();
			for (int i = 0; i < LevelScreen.sceneObjects.size(); ++i) {
				final Monster object = (Monster) LevelScreen.sceneObjects.get(i);
				object.tick();
				// Object bounds grow by 50 on the left, top and right, and the lower edge is y
				// plus 50, so objects just off screen still count as visible.
				if (Util.rectsOverlap(object.getLeft() - 50, object.getTop() - 50, object.getRight() + 50, object.y + 50, LevelScreen.cameraX, LevelScreen.cameraY, LevelScreen.cameraRight, LevelScreen.cameraBottom)) {
					LevelScreen.visibleObjects.addElement(object);
				}
			}
			try {
				int left = LevelScreen.focus.x - Game.getInstance().screenWidth / 2;
				// The window centers on the focus and is lifted by half its height plus an eighth
				// of the screen: with screen height 480, focus y 600 and height 40, top is 600 -
				// 240 - 20 - 60 = 280.
				int top = LevelScreen.focus.y - Game.getInstance().screenHeight / 2 - LevelScreen.focus.height / 2 - Game.getInstance().screenHeight / 8;
				int right = LevelScreen.focus.x + Game.getInstance().screenWidth / 2;
				int bottom = LevelScreen.focus.y + Game.getInstance().screenHeight / 2 - LevelScreen.focus.height / 2 - Game.getInstance().screenHeight / 8;
				if (left < 0) {
					right = Game.getInstance().screenWidth;
				}
				if (top < 0) {
					top = 0;
					bottom = Game.getInstance().screenHeight;
				}
				if (right > LevelScreen.levelWidth) {
					Game.getInstance();
				}
				// Near the level's bottom the window is pinned so its lower edge meets it.
				if (bottom > LevelScreen.levelHeight) {
					top = (short) (LevelScreen.levelHeight - Game.getInstance().screenHeight);
				}
				// the camera sweeps back and forth between 0 and 2400
				if (LevelScreen.cameraReversing) {
					// Moves 6 units per tick: from 0 it reaches 2400 after 400 ticks, turns back,
					// and is held at 0 before turning again.
					LevelScreen.cameraX -= 6;
					if (LevelScreen.cameraX <= 0) {
						LevelScreen.cameraX = 0;
						LevelScreen.cameraReversing = false;
					}
				} else {
					LevelScreen.cameraX += 6;
					if (LevelScreen.cameraX >= 2400) {
						LevelScreen.cameraReversing = true;
					}
				}
				// Only the vertical position follows the focus window; the horizontal one comes
				// from the sweep.
				LevelScreen.cameraY = top;
				LevelScreen.cameraRight = LevelScreen.cameraX + Game.getInstance().screenWidth;
				LevelScreen.cameraBottom = LevelScreen.cameraY + Game.getInstance().screenHeight;
				// parallax: each layer follows the camera at its own rate
				for (int j = 0; j < LevelScreen.sceneObjects.size(); ++j) {
					final Monster monster = (Monster) LevelScreen.sceneObjects.get(j);
					// Objects outside the layers below keep their spawn x. Multiplying before
					// dividing keeps precision: at camera x 2300, layer 7 adds 2300 * 20 / 23 =
					// 2000, so such an object moves only 300 units across the screen.
					short x = monster.spawnX;
					if (monster.getSpec().layer == 7 || (monster.getSpec().layer == 6 && monster.getSpec().kind == -1)) {
						x = (short) (monster.spawnX + LevelScreen.cameraX * 20 / 23);
					} else if (monster.getSpec().layer == 8) {
						x = (short) (monster.spawnX + LevelScreen.cameraX * 10 / 13);
					} else if (monster.getSpec().layer == 9) {
						x = (short) (monster.spawnX + LevelScreen.cameraX * 20 / 22);
					} else if (monster.getSpec().layer == 10) {
						x = (short) (monster.spawnX + LevelScreen.cameraX * 10 / 12);
					}
					// With an effect, the spec kind picks the rate instead and can override the
					// layer's choice; kinds 2 to 5 use the rates of layers 7 to 10, and effect
					// type 11 also gets the layer-10 rate.
					if (monster.effect != null) {
						if (monster.getSpec().kind == 2) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 20 / 23);
						} else if (monster.getSpec().kind == 3) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 10 / 13);
						} else if (monster.getSpec().kind == 4) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 20 / 22);
						} else if (monster.getSpec().kind == 5 || monster.effect.type == 11) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 10 / 12);
						}
						monster.effect.moveTo(x, monster.y);
					}
					// A projectile gets the same kind-based x as its spawn point, is advanced, and
					// then drives the object's size and position.
					if (monster.projectile != null) {
						if (monster.getSpec().kind == 2) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 20 / 23);
							monster.projectile.setSpawnPosition(x, monster.y);
						} else if (monster.getSpec().kind == 3) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 10 / 13);
							monster.projectile.setSpawnPosition(x, monster.y);
						} else if (monster.getSpec().kind == 4) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 20 / 22);
							monster.projectile.setSpawnPosition(x, monster.y);
						} else if (monster.getSpec().kind == 5) {
							x = (short) (monster.spawnX + LevelScreen.cameraX * 10 / 12);
							monster.projectile.setSpawnPosition(x, monster.y);
						}
						monster.projectile.update();
						monster.width = monster.projectile.width;
						monster.height = monster.projectile.height;
						// The projectile's position is copied, but the next statement resets x to
						// the computed parallax x.
						monster.set(monster.projectile.x, monster.projectile.y);
					}
					monster.x = x;
				}
			} catch (final Exception ex) {
			}
			// Sorting here means paint draws objects in the comparator's order.
			Collections.sort(LevelScreen.visibleObjects, Point.comparator);
		} catch (final Exception ex2) {
			Util.logError(ex2);
		}
	}

	@Override
	public void clearFinishedAnim() {
	}

	static {
		// Created once per class load and shared by every instance.
		LevelScreen.visibleObjects = new Vector();
		LevelScreen.sceneObjects = new Vector();
	}
}
