/*
 * Moves a projectile-like entity along one of many sprite-type-specific patterns, spawns sibling
 * units into a shared list, queues Emitters at its target and paints itself with an optional
 * trail. configure, run from either constructor, derives movePattern from the sprite table entry
 * and builds waypoints, queued pathNodes and child SteeringUnits. Each tick() replays one queued
 * node or steps toward the waypoint (else the target), recording free steps in path. checkArrival
 * and tryAcquireTarget then test arrival, clear a reached waypoint so later steps aim at target,
 * and queue at most one Emitter per unit via fired. paintBase draws from path, startPoint and the
 * per-bearing offsets computeStep derives, with angles in whole degrees from the integer tables.
 */
package app.game;

import java.util.Vector;

public final class SteeringUnit extends Entity {

	public static byte[] frameSequence = {0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1};
	public static int[] stepOffsets = {0, 15, 37, 52, 75, 105, 127, 142, 165, 195, 217, 232, 255, 285, 307, 322, 345, 370};
	public static int[] directionMap = {0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 3, 4, 5, 5, 5, 1};
	// sine of 0..90 degrees, scaled by 1000
	public static int[] sinTable = {0, 17, 34, 52, 69, 87, 104, 121, 139, 156, 173, 190, 207, 224, 241, 258, 275, 292, 309,
			325, 342, 358, 374, 390, 406, 422, 438, 453, 469, 484, 499, 515, 529, 544, 559, 573, 587, 601, 615, 629,
			642, 656, 669, 681, 694, 707, 719, 731, 743, 754, 766, 777, 788, 798, 809, 819, 829, 838, 848, 857, 866,
			874, 882, 891, 898, 906, 913, 920, 927, 933, 939, 945, 951, 956, 961, 965, 970, 974, 978, 981, 984, 987,
			990, 992, 994, 996, 997, 998, 999, 999, 1000};
	// cosine of 0..90 degrees, scaled by 1000
	public static int[] cosTable = {1000, 999, 999, 998, 997, 996, 994, 992, 990, 987, 984, 981, 978, 974, 970, 965, 961, 956,
			951, 945, 939, 933, 927, 920, 913, 906, 898, 891, 882, 874, 866, 857, 848, 838, 829, 819, 809, 798, 788,
			777, 766, 754, 743, 731, 719, 707, 694, 681, 669, 656, 642, 629, 615, 601, 587, 573, 559, 544, 529, 515,
			500, 484, 469, 453, 438, 422, 406, 390, 374, 358, 342, 325, 309, 292, 275, 258, 241, 224, 207, 190, 173,
			156, 139, 121, 104, 87, 69, 52, 34, 17, 0};
	// tangent of 0..90 degrees, scaled by 1000
	public static int[] tanTable = {0, 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324,
			344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809,
			839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600,
			1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010,
			4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289, Integer.MAX_VALUE};
	
	/**
	 * Index into Game's spriteTable; getSpriteInfo resets it to 0 when out of range, and specific
	 * values (63/65/66, 78, 79/81/82) change drawing rotation, layer and hitFlag.
	 */
	public short spriteType;
	/**
	 * Entity the unit finally steers toward; several patterns replace it during configure, so it
	 * may be a fresh Unit or CenteredActor rather than the caller's target.
	 */
	public Entity target;
	/**
	 * Intermediate aim: while non-null, movement and arrival tests use it instead of target, and
	 * tryAcquireTarget clears it on arrival so later steps head for target.
	 */
	private Entity waypoint;
	/**
	 * Caller's original target, kept for type 17's arrival ring even after target has been
	 * replaced.
	 */
	private Entity anchor;
	/**
	 * Current direction in degrees for patterns -1 and -2, turned at most 15 degrees per step by
	 * angleToward.
	 */
	private int heading;
	/**
	 * Position before the latest move; tick copies x and y here first, so the crossing test and
	 * the paint angle both use the last step.
	 */
	private int originX;
	private int originY;
	/**
	 * Passed to each Emitter; only values above zero allow firing, so children built with -1 never
	 * fire.
	 */
	private int range;
	/**
	 * When 1, emitters aim at the target centre and are marked mirrored; otherwise they use the
	 * target's x and top y.
	 */
	private int mode9;
	public int movePattern;
	public int facing;
	public int lastFacing;
	
	/**
	 * Latched arrival result; once true, tryAcquireTarget returns it at once, except that reaching
	 * a waypoint resets it to false.
	 */
	private boolean arrived;
	/**
	 * Set on children created by another unit; it blocks them from spawning children of their own
	 * and from most firing paths.
	 */
	private boolean spawned;
	/**
	 * Node replayed by the latest advancePosition, or null; hasPendingPoint reads it to hold back
	 * firing and painting.
	 */
	private CenteredActor pendingPoint;
	/**
	 * Speed bonus added in advancePosition; patterns 2 and 3 raise it by 1 per tick and curve
	 * kinds by tileCount, both capped at 50.
	 */
	private int waitTicks;
	/**
	 * Horizontal offset added to the aim point's x wherever the unit aims, tests hits or places
	 * emitters; pattern 3's children keep their random spread here.
	 */
	private int timer;
	/**
	 * Shared list that receives every child SteeringUnit created in configure or on arrival.
	 */
	private Vector sinkList;
	/**
	 * List that receives Emitters when the aimed entity is not a Unit.
	 */
	private Vector projectileList;
	public int speed;
	/**
	 * Ticks taken so far; dummy Unit targets are unreachable for the first 20, patterns 6 and 7
	 * stay hidden before 2, and curve kinds pin their first step to startPoint and draw toward
	 * path at this index.
	 */
	public int stepCount;
	/**
	 * Countdown used as the arrival test: while positive, each tryAcquireTarget call decrements it
	 * and reports a hit when it reaches 0.
	 */
	public int delayTicks;
	/**
	 * Set to 1 when sprite types 79, 81 or 82 fire in the curve overlap branch; nothing in this
	 * class clears it.
	 */
	public int hitFlag;
	/**
	 * Launch position; curve kinds anchor their head relative to it, and computeStep measures
	 * bearings toward it.
	 */
	public Point startPoint;
	/**
	 * Resting position: type 21 draws its unit here once its waypoint is cleared, and types 19 and
	 * 20 pick idle frames while standing on it.
	 */
	public Point homePoint;
	/**
	 * Guarantees at most one Emitter per unit across tryAcquireTarget and checkArrival.
	 */
	private boolean fired;
	/**
	 * Current column in the primary tiles; starting at -1 means the first tick shows frame 0, and
	 * pattern 13's children keep a random fixed frame.
	 */
	private byte frameIndex = -1;
	/**
	 * Frame counter for type 24's trail icon, bumped on each paint that has secondary tiles; the
	 * icon draws only while it is below the tile row's length.
	 */
	private byte trailFrame = -1;
	/**
	 * Spin accumulator advanced by the sprite's spin each tick; used as the drawing angle for
	 * solid sprites and solid trails.
	 */
	private int angleDeg;

	/**
	 * Positions, newest last, that the trail and curve tails are drawn from; configure seeds it
	 * with the start plus all queued nodes, and each free step appends one.
	 */
	private Vector path;
	/**
	 * Queue of positions replayed one per tick before free steering starts; entries that repeat
	 * the current position act as idle delays.
	 */
	private Vector pathNodes;
	/**
	 * Type 11 idle queue swapped into pathNodes when the unit reaches its waypoint, holding it
	 * there for that many ticks.
	 */
	private Vector backupPath;
	/**
	 * Unit whose sprites are drawn for types 19, 20 and 21 and whose edit data gives type 24 its
	 * head offsets.
	 */
	public Unit unit;
	/**
	 * Actor that curve kinds measure against and pattern 25 rides above; curve-kind setup at the
	 * end of configure runs only when it is non-null.
	 */
	public Unit playerTarget;
	
	/**
	 * Builds a unit tied to a drawn Unit and a player; its spawned argument is not forwarded, so
	 * configure sees false and this unit may spawn children. previousPattern keeps types 1 and 8
	 * from repeating the last pattern.
	 */
	public SteeringUnit(int type, int startX, int startY, Entity target, int range, int mode9, 
			boolean spawned, Vector sinkList, Vector nodeList, Unit unit, Unit playerTarget, int previousPattern) {
		// The lists must exist before configure, which fills them.
		path = new Vector();
		pathNodes = new Vector();
		backupPath = new Vector();
		angleDeg = 0;
		this.unit = unit;
		this.playerTarget = playerTarget;
		configure(type, startX, startY, target, range, mode9, false, sinkList, nodeList, previousPattern);
	}
	
	/**
	 * Builds a unit with no drawn Unit or player and previousPattern 0; configure uses this form
	 * for children, passing spawned true.
	 */
	public SteeringUnit(int type, int x, int y, Entity target, int range, int mode9, boolean spawned, Vector sinkList, Vector nodeList) {
		path = new Vector();
		pathNodes = new Vector();
		backupPath = new Vector();
		angleDeg = 0;
		configure(type, x, y, target, range, mode9, spawned, sinkList, nodeList, 0);
	}
	
	/**
	 * Inverse tangent by linear search: returns the first degree whose scaled tangent reaches the
	 * ratio. Index 90 holds Integer.MAX_VALUE, so the search stops by 90 and the result lies in
	 * 0..90; a ratio of 0 gives 0.
	 */
	private static int findAngleIndex(int distance) {
		for (int i = 0; i <= 90; i++) {
			if (tanTable[i] >= distance) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Reads sine or cosine for any angle from the 0..90 quarter table by quadrant symmetry; scale
	 * is the function's sign in the second quadrant, so callers pass 1 for sine and -1 for cosine.
	 * E.g. cosine at 120: scale -1 times cosTable[60] (500) gives -500, still scaled by 1000.
	 */
	private int tableOffset(int[] table, int angle, int scale) {
		// normalizeAngle wraps only once, so angle must lie in -360..719.
		int i = normalizeAngle(angle);
		if (i >= 0 && i < 90) {
			return table[i];
		}

		if (i >= 90 && i < 180) {
			return (scale * table[180 - i]);
		}

		if (i >= 180 && i < 270) {
			return -table[i - 180];
		}

		return -(table[360 - i] * scale);
	}

	/**
	 * Shared setup for both constructors: stores the arguments, derives movePattern, builds
	 * pattern-specific waypoints and node queues and, unless spawned, the children added to
	 * sinkList. Order matters: pathNodes must be complete before path is seeded, and the
	 * curve-kind pre-run comes last.
	 */
	private void configure(int type, int startX, int startY, Entity target, int range, int mode9,
			boolean spawned, Vector sinkList, Vector nodeList, int previousPattern) {
		startPoint = Point.of(startX, startY);
		homePoint = Point.of(startX, startY);
		this.sinkList = sinkList;
		projectileList = nodeList;
		this.spawned = spawned;
		spriteType = ((short) (type));
		this.target = target;
		anchor = target;
		this.range = range;
		this.mode9 = mode9;
		originX = startX;
		originY = startY;
		// Base step length per tick comes from the sprite entry's layer value; tryAcquireTarget
		// restores it after type 11 and type 21 speed changes.
		speed = getSpriteInfo().layer;
		
		int picked;
		// At most one of the three choices is excluded, so a different pick comes up eventually;
		// other types use their type number as the pattern, so later checks on movePattern and on
		// type agree for them.
		if (getSpriteInfo().type == 1) {
			// pick a pattern different from the previous one
			do {
				picked = Util.pickOne(new int[]{0, -1, -2});
			} while (picked == previousPattern);
			movePattern = picked;
		} else if (getSpriteInfo().type == 8) {
			do {
				picked = Util.pickOne(new int[]{0, 6, 7});
			} while (picked == previousPattern);
			movePattern = picked;
		} else {
			movePattern = getSpriteInfo().type;
		}
		
		setPosition(startX, startY);
		int dx = target.x - startX;
		int dy = target.y - startY;
		// Initial bearing from start to target, 0..360 as atan2Degrees returns; patterns -1 and -2
		// test whether it lies in the 90..270 half.
		int angle = atan2Degrees(dx, dy);
		int i;

		// Pattern 25 queues 20 nodes; advancePosition replaces each with a spot 80 above the
		// player, so for 20 ticks the unit rides above the player before steering.
		if (movePattern == 25) {
			for (i = 0; i < 20; i++) {
				pathNodes.add(new CenteredActor(startX, startY, true));
			}
		} else {
			if (movePattern == 3) {
				if (!spawned) {
					// An unspawned pattern 3 unit starts tileCount to the near side of the target
					// and at least 200 above it, shifted further up by a random amount.
					originX = ((target.x > startX) ? (target.x - getSpriteInfo().tileCount) : (target.x + getSpriteInfo().tileCount));
					originY = (target.y - 200) - Util.randomInt(200);
					setPosition(this.originX, this.originY);
				}
			} else {
				// Pattern 10 aims at the real target through waypoint and leaves target as a fresh
				// Unit at the start, which becomes the aim once the waypoint is reached.
				if (movePattern == 10) {
					waypoint = target;
					this.target = new Unit();
					this.target.setPosition(startX, startY);
				} else {
					// Patterns -1 and -2 set an initial heading and a waypoint level with the
					// target, 100 above (-1) or below (-2) the start; when the target lies in the
					// 90..270 half, one offset axis is negated, the heading recomputed and the
					// waypoint moved to the other side.
					if ((movePattern == -1) || (movePattern == -2)) {
						if (dx > dy) {
							heading = atan2Degrees(dx, -dy);
						} else {
							heading = atan2Degrees(-dx, dy);
						}
						waypoint = new Unit();
						
						if (this.movePattern == -1) {
							waypoint.setPosition(target.x, (startY - 100));
							if ((angle >= 90) && (angle < 270)) {
								if (dx > dy) {
									dx = -dx;
								} else {
									dy = -dy;
								}
								heading = atan2Degrees(dx, dy);
								waypoint.setPosition(target.x, (startY + 100));
							}
						} else {
							if (this.movePattern == -2) {
								waypoint.setPosition(target.x, (startY + 100));
								if ((angle >= 90) && (angle < 270)) {
									if (dx > dy) {
										dx = -dx;
									} else {
										dy = -dy;
									}
									heading = atan2Degrees(dx, dy);
									waypoint.setPosition(target.x, (startY - 100));
								}
							}
						}
					} else {
						// Pattern 7 queues a looping route: the main loop rotates via
						// Util.rotatePoint between the start and a point offsetY to the right in
						// steps of speed degrees, then a half-turn about the midpoint between the
						// start and the first arc point is built. speed must be positive or these
						// loops never end.
						if (movePattern == 7) {
							int radius = getSpriteInfo().offsetY;
							Vector temp = new Vector();

							// The target's side flips the sweep: right side steps from 305 down to
							// 45, left side from 225 up to 485.
							if (target.x > startX) {
								for (int deg = 305; deg > 45; deg -= speed) {
									CenteredActor pt = new CenteredActor(startX, startY);
									CenteredActor origin = new CenteredActor((startX + radius), startY);
									CenteredActor spun = Util.rotatePoint(pt, origin, deg);
									pathNodes.addElement(spun);
								}

								Point pt = ((CenteredActor)pathNodes.firstElement());
								CenteredActor origin = new CenteredActor(((Util.abs((pt.x - startX)) / 2) + startX),
										((Util.abs((pt.y - startY)) / 2) + startY));
								for (int deg = 360; deg > 180; deg -= speed) {
									CenteredActor pt2 = new CenteredActor(startX, startY);
									CenteredActor spun = Util.rotatePoint(origin, pt2, deg);
									temp.add(spun);
								}

							} else {
								for (int deg = 225; deg < 485; deg += speed) {
									CenteredActor pt3 = new CenteredActor(startX, startY);
									CenteredActor o2 = new CenteredActor((startX + radius), startY);
									CenteredActor spun = Util.rotatePoint(pt3, o2, deg);
									pathNodes.addElement(spun);
								}

								Point pt = (CenteredActor)pathNodes.firstElement();
								CenteredActor origin = new CenteredActor((startX - (Util.abs((pt.x - startX)) / 2)),
										((Util.abs((pt.y - startY)) / 2) + startY));
								for (int deg = 0; deg < 180; deg += speed) {
									CenteredActor pt2 = new CenteredActor(startX, startY);
									CenteredActor spun = Util.rotatePoint(origin, pt2, deg);
									temp.add(spun);
								}

							}

							// Prepending puts the half-turn in temp ahead of the main arc, so it
							// is replayed first.
							temp.addAll(pathNodes);
							pathNodes = temp;
						} else {
							// Pattern 6 mirrors pattern 7's construction with other angle ranges
							// and an upward midpoint, with the same need for a positive speed.
							if (movePattern == 6) {
								int radius = getSpriteInfo().offsetY;
								Vector temp = new Vector();

								if (target.x > startX) {
									for (int deg = 45; deg < 305; deg += speed) {
										CenteredActor origin = new CenteredActor(startX, startY);
										CenteredActor pt = new CenteredActor((startX + radius), startY);
										CenteredActor spun = Util.rotatePoint(origin, pt, deg);
										pathNodes.addElement(spun);
									}

									Point pt = (CenteredActor)pathNodes.firstElement();
									CenteredActor origin = new CenteredActor(((Util.abs((pt.x - startX)) / 2) + startX),
											(startY - (Util.abs((pt.y - startY)) / 2)));

									for (int deg = 180; deg < 360; deg += speed) {
										CenteredActor spun = Util.rotatePoint(origin, pt, deg);
										temp.add(spun);
									}

								} else {
									for (int deg = 135; deg > -135; deg -= speed) {
										CenteredActor origin = new CenteredActor(startX, startY);
										CenteredActor pt = new CenteredActor((startX + radius), startY);
										CenteredActor spun = Util.rotatePoint(origin, pt, deg);
										pathNodes.addElement(spun);
									}

									Point pt = (CenteredActor)pathNodes.firstElement();
									CenteredActor origin = new CenteredActor((startX - (Util.abs((pt.x - startX)) / 2)),
											(startY - (Util.abs((pt.y - startY)) / 2)));

									for (int deg = 180; deg > 0; deg -= speed) {
										CenteredActor spun = Util.rotatePoint(origin, pt, deg);
										temp.add(spun);
									}

								}

								temp.addAll(pathNodes);
								pathNodes = temp;
							} else {
								// Pattern 2 first rises to a point offsetY above the start.
								if (movePattern == 2) {
									waypoint = new CenteredActor(startX, (startY - getSpriteInfo().offsetY));
								}
							}
						}
					}
				}
			}
		}
		// Spawning runs only for units that are not themselves spawned. Checks after pattern 16
		// test the sprite type, which equals movePattern except for types 1 and 8.
		Vector temp = new Vector();
		if (!spawned) {
			// Pattern 13 scatters offsetY children from the target, alternating right and left:
			// each rises to a random waypoint and then drops to a random point further out and
			// lower, with a random fixed frame; range -1 keeps them from firing.
			if (movePattern == 13) {
				int count = getSpriteInfo().offsetY;
				for (i = 0; i < count; i++) {
					Point origin = new CenteredActor(target.x, target.y);
					SteeringUnit missile = new SteeringUnit(type, origin.x, origin.y, target, -1, 0, true,
							sinkList, nodeList);
					missile.frameIndex = ((byte) Util.randomInt(getSpriteInfo().primaryTiles[0].length));
					if ((i % 2) == 0) {
						missile.waypoint = new CenteredActor((origin.x + Util.randomRange(30, 70)),
								(origin.y - Util.randomRange(30, 70)));
						missile.target = new CenteredActor((missile.waypoint.x + Util.randomRange(40, 80)),
								(missile.waypoint.y + Util.randomRange(50, 150)));
					} else {
						missile.waypoint = new CenteredActor((origin.x - Util.randomRange(30, 70)),
								(origin.y - Util.randomRange(30, 70)));
						missile.target = new CenteredActor((missile.waypoint.x - Util.randomRange(40, 80)),
								(missile.waypoint.y + Util.randomRange(50, 150)));
					}
					temp.add(missile);
				}
				this.sinkList.addAll(temp);
			} else {
				// Pattern 3 adds offsetY spawned copies, each starting above the target with a
				// random horizontal spread stored in timer, so each aims at its own offset from
				// the target.
				if (movePattern == 3) {
					for (i = 0; i < getSpriteInfo().offsetY; i++) {
						int ox = Util.randomInt(100) - 50;
						Point origin = new CenteredActor((target.x + ox), (target.y - 200 - Util.randomInt(200)));
						int offset = ((target.x > startX) ? -getSpriteInfo().tileCount : getSpriteInfo().tileCount);
						offset = (origin.x + offset);
						SteeringUnit sf = new SteeringUnit(type, offset, origin.y, target, range, mode9,
								true, sinkList, nodeList);
						sf.timer = ox;
						this.sinkList.add(sf);
					}
				} else {
					// Pattern 16 launches one child per tileCount degrees (30 when unset) toward
					// points offsetY from the start, with small random speed bonuses; this unit
					// and each child then get random counts of idle nodes at their position, so
					// they leave at staggered times.
					if (movePattern == 16) {
						if (getSpriteInfo().tileCount == 0) {
							getSpriteInfo().tileCount = 30;
						}
						for (i = 0; i < 360; i += getSpriteInfo().tileCount) {
							Point origin = new CenteredActor(startX, startY);
							CenteredActor spun = Util.rotatePoint(origin,
									new CenteredActor((origin.x + getSpriteInfo().offsetY), origin.y), i);
							SteeringUnit sf = new SteeringUnit(type, origin.x, origin.y, spun, range, mode9,
									true, sinkList, nodeList);

							sf.spawned = true;
							sf.speed += Util.randomInt(5);
							this.sinkList.add(sf);
							temp.add(sf);
						}
						int c = Util.randomRange(10, 50);
						speed += Util.randomInt(5);

						for (i = 0; i < c; i++) {
							pathNodes.add(new CenteredActor(startX, startY, false));
						}

						for (i = 0; i < temp.size(); i++) {
							c = Util.randomRange(10, 40);
							for (int j = 0; j < c; j++) {
								SteeringUnit sf = (SteeringUnit)temp.get(i);
								sf.pathNodes.add(new CenteredActor(sf.x, sf.y, false));
							}
						}

					} else {
						// Type 11 places one unit per tileCount degrees around the target,
						// skipping the fourth slot; slot 0 is this unit, the others are new
						// children starting at the start. For this and the ring types below,
						// tileCount must be positive or the loop never ends.
						if (getSpriteInfo().type == 11) {
							int count = 0;
							for (i = 0; i < 360; i += getSpriteInfo().tileCount) {
								count++;
								if (count != 4) {
									Point origin = new CenteredActor(target.x, target.y);
									Point spun = new CenteredActor(
											(origin.x + getSpriteInfo().offsetY + Util.randomInt(100)), origin.y);
									spun = Util.rotatePoint(origin, spun, i);
									if (i == 0) {
										waypoint = new CenteredActor(spun.x, spun.y);
										speed += 3;
										temp.add(this);
									} else {
										SteeringUnit sf = new SteeringUnit(type, startX, startY, target, range,
												mode9, true, sinkList, nodeList);
										sf.waypoint = new CenteredActor(spun.x, spun.y);
										sf.speed += 3;
										temp.add(sf);
										this.sinkList.add(sf);
									}
								}
							}

							int j;
							// Because j starts at i, the unit at position j gets 5 × (j + 1) idle
							// nodes: with three units, 5, 10 and 15, so they depart one after
							// another.
							for (i = 0; i < temp.size(); i++) {
								for (j = i; j < temp.size(); j++) {
									SteeringUnit sf = (SteeringUnit)temp.get(j);
									sf.playerTarget = playerTarget;
									sf.pathNodes.add(new CenteredActor(sf.x, sf.y, false));
									sf.pathNodes.add(new CenteredActor(sf.x, sf.y, false));
									sf.pathNodes.add(new CenteredActor(sf.x, sf.y, false));
									sf.pathNodes.add(new CenteredActor(sf.x, sf.y, false));
									sf.pathNodes.add(new CenteredActor(sf.x, sf.y, false));
								}
							}

							// Both loops cover every unit, so each gets 8 × size backup nodes at
							// its waypoint, e.g. 24 for three units; tryAcquireTarget swaps these
							// in when the waypoint is reached.
							for (i = 0; i < temp.size(); i++) {
								for (j = 0; j < temp.size(); j++) {
									SteeringUnit sf = (SteeringUnit)temp.get(j);
									for (int k = 0; k < 8; k++) {
										sf.backupPath.add(new CenteredActor(sf.waypoint.x, sf.waypoint.y));
									}
								}
							}

						} else {
							// Type 12 builds a ring around the target and moves this unit to slot
							// 0; each unit first heads for the real target as waypoint, then out
							// to its own ring point as target.
							if (getSpriteInfo().type == 12) {
								Point origin = new CenteredActor(target.x, target.y);
								for (i = 0; i < 360; i += getSpriteInfo().tileCount) {
									CenteredActor spun = Util.rotatePoint(origin,
											new CenteredActor((origin.x + getSpriteInfo().offsetY), origin.y), i);
									if (i == 0) {
										setPosition(originX = spun.x, originY = spun.y);
										waypoint = target;
										this.target = spun;
									} else {
										SteeringUnit sf = new SteeringUnit(type, spun.x, spun.y, target, range,
												mode9, true, sinkList, nodeList);
										sf.waypoint = target;
										sf.target = spun;
										temp.add(sf);
									}
								}

								this.sinkList.addAll(temp);
							} else {
								// Type 5 adds children at ring points around the target, each
								// aimed at the target; this unit keeps its own start.
								if (getSpriteInfo().type == 5) {
									for (i = 0; i < 360; i += getSpriteInfo().tileCount) {
										Point origin = new CenteredActor(target.x, target.y);
										Point spun = new CenteredActor((origin.x + getSpriteInfo().offsetY),
												origin.y);
										spun = Util.rotatePoint(origin, spun, i);
										this.sinkList.add(new SteeringUnit(type, spun.x, spun.y, target, range,
												mode9, true, sinkList, nodeList));
									}
								} else {
									// Type 15 adds children on a ring around the start, all aimed
									// at the start, and aims this unit there too, so the ring
									// closes inward.
									if (getSpriteInfo().type == 15) {
										CenteredActor origin = new CenteredActor(startX, startY);
										for (i = 0; i < 360; i += getSpriteInfo().tileCount) {
											Point spun = new CenteredActor((origin.x + getSpriteInfo().offsetY),
													origin.y);
											spun = Util.rotatePoint(origin, spun, i);
											this.sinkList.add(new SteeringUnit(type, spun.x, spun.y, origin,
													range, mode9, true, sinkList, nodeList));
										}

										this.target = origin;
									} else {
										// Type 23 rises offsetY straight up and arrives by
										// countdown after tileCount arrival checks rather than by
										// contact.
										if (getSpriteInfo().type == 23) {
											this.target = new CenteredActor(startX, (startY - getSpriteInfo().offsetY));
											delayTicks = getSpriteInfo().tileCount;
										} else {
											// Type 20 holds its start for 40 ticks by replaying
											// it.
											if (getSpriteInfo().type == 20) {
												for (i = 0; i < 40; i++) {
													pathNodes.add(new CenteredActor(startX, startY));
												}
											} else {
												// Type 22 defaults to radius 50 and 72-degree
												// spacing (five slots), then adds a child per slot
												// on a ring about the start, each aimed at the
												// target. The defaults are written into the shared
												// sprite entry, so later units of this type see them
												// too.
												if (getSpriteInfo().type == 22) {
													if (getSpriteInfo().offsetY == 0) {
														getSpriteInfo().offsetY = 50;
													}
													if (getSpriteInfo().tileCount == 0) {
														getSpriteInfo().tileCount = 72;
													}
													CenteredActor origin = new CenteredActor(startX, startY);
													for (i = 0; i < 360; i += getSpriteInfo().tileCount) {
														Point spun = new CenteredActor(
																(origin.x - getSpriteInfo().offsetY), origin.y);
														spun = Util.rotatePoint(origin, spun, i);
														this.sinkList.add(new SteeringUnit(type, spun.x, spun.y,
																target, range, mode9, true, sinkList, nodeList));
													}
												} else {
													// Type 21 uses the same defaults plus a 50-check
													// delay; slot 0 is this unit. Each unit takes its
													// ring point as both waypoint and homePoint and
													// shares the drawn Unit and delay.
													if (getSpriteInfo().type == 21) {
														if (getSpriteInfo().offsetY == 0) {
															getSpriteInfo().offsetY = 50;
														}
														if (getSpriteInfo().tileCount == 0) {
															getSpriteInfo().tileCount = 72;
														}
														delayTicks = 50;
														for (i = 0; i < 360; i += getSpriteInfo().tileCount) {
															CenteredActor origin = new CenteredActor(startX, startY);
															CenteredActor spun = Util.rotatePoint(origin,
																	new CenteredActor((origin.x - getSpriteInfo().offsetY),
																			origin.y), i);
															if (i == 0) {
																waypoint = spun;
																homePoint = spun;
															} else {
																SteeringUnit sf = new SteeringUnit(type, startX,
																		startY, target, range, mode9, true, sinkList,
																		nodeList);
																sf.waypoint = spun;
																sf.unit = unit;
																sf.delayTicks = delayTicks;
																sf.homePoint = spun;
																this.sinkList.add(sf);
															}
														}
													} else {
														// Type 9 fans out: this unit aims at the target, and
														// for each of offsetY steps a pair of children first
														// heads for the target rotated by plus and minus
														// tileCount × (i + 1) degrees about the start, then
														// for the real target.
														if (getSpriteInfo().type == 9) {
															CenteredActor origin = new CenteredActor(startX, startY);
															waypoint = Util.rotatePoint(origin, target, 0);
															this.target = target;

															SteeringUnit sf;
															for (i = 0; i < getSpriteInfo().offsetY; i++) {
																CenteredActor spun = Util.rotatePoint(origin, waypoint,
																		getSpriteInfo().tileCount * (i + 1));
																sf = new SteeringUnit(type, startX, startY, spun,
																		range, mode9, true, sinkList, nodeList);
																sf.waypoint = spun;
																sf.target = this.target;
																this.sinkList.add(sf);
																CenteredActor spun2 = Util.rotatePoint(origin, waypoint,
																		-getSpriteInfo().tileCount * (i + 1));
																SteeringUnit sf2 = new SteeringUnit(type, startX,
																		startY, spun2, range, mode9, true, sinkList,
																		nodeList);
																sf2.waypoint = spun2;
																sf2.target = this.target;
																this.sinkList.add(sf2);
															}
														} else {
															// Type 17 rises offsetY (200 when unset) straight
															// up; its ring is spawned on arrival in
															// tryAcquireTarget.
															if (getSpriteInfo().type == 17) {
																if (getSpriteInfo().offsetY == 0) {
																	getSpriteInfo().offsetY = 200;
																}
																this.target = new CenteredActor(startX,
																		(startY - getSpriteInfo().offsetY));
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// path starts with the start plus every queued node, so the trail can draw the planned
		// route.
		if (pathNodes.size() > 0) {
			path.add(new CenteredActor(startX, startY));
			path.addAll(pathNodes);
		}
		// Curve kinds with a player run 40 ticks ahead so path fills with head positions, take the
		// last as waypoint, then reset position, facing and counters so the real run starts at the
		// start; sprite type 81 starts at step 8.
		if ((isCurveKind()) && (playerTarget != null)) {
			for (i = 0; i < 40; i++) {
				tick();
			}
			waypoint = (Entity)path.get(path.size() - 1);
			lastFacing = facing;
			waitTicks = 0;
			facing = 0;
			stepCount = 0;
			originX = x = ((short)startX);
			originY = y = ((short)startY);
			if (type == 81) {
				stepCount = 8;
			}
		}
	}
	
	/**
	 * Offsets from startPoint where a curve kind's head is drawn, chosen by the bearing from (px,
	 * py) to startPoint, which is also stored in facing. Types 18 and 14 use fixed offsets per
	 * 10-degree band, type 24 reads them from the drawn Unit's edit data, others get zero;
	 * previousFacing only breaks ties at exactly 90 or 270.
	 */
	private int[] computeStep(int px, int py, int previousFacing) {
		int dx = startPoint.x - px;
		int dy = startPoint.y - py;
		
		// When the start is nearly level with the target and within 30 horizontally, the vertical
		// difference is dropped, which also forces offY to 0 at the end.
		if ((Util.absDiff(startPoint.y, target.getCenterY()) < 5)
				&& (Util.absDiff(startPoint.x, target.x) < 30)) {
			dy = 0;
		}
		
		int degrees = atan2Degrees(dx, dy);
		this.facing = degrees;
		int offY = 5;
		int offX = 25;
		
		// Bands are 10 degrees wide and centred on multiples of 10, with 355 and 5 bounding the 0
		// band.
		if (getSpriteInfo().type == 18) {
			if ((degrees >= 355) || (degrees < 5)) {
				offX = -60;
				offY = -2;
			} else if ((degrees >= 175) && (degrees < 185)) {
				offX = 58;
				offY = -3;
			} else if ((degrees >= 185) && (degrees < 195)) {
				offX = 59;
				offY = 9;
			} else if ((degrees >= 195) && (degrees < 205)) {
				offX = 57;
				offY = 22;
			} else if ((degrees >= 205) && (degrees < 215)) {
				offX = 55;
				offY = 30;
			} else if ((degrees >= 215) && (degrees < 225)) {
				offX = 51;
				offY = 35;
			} else if ((degrees >= 225) && (degrees < 235)) {
				offX = 48;
				offY = 39;
			} else if ((degrees >= 235) && (degrees < 245)) {
				offX = 43;
				offY = 43;
			} else if ((degrees >= 245) && (degrees < 255)) {
				offX = 39;
				offY = 46;
			} else if ((degrees >= 255) && (degrees < 265)) {
				offX = 31;
				offY = 49;
			} else if ((degrees >= 265) && (degrees < 270)) {
				offY = 51;
			} else if ((degrees >= 345) && (degrees < 355)) {
				offX = -59;
				offY = 9;
			} else if ((degrees >= 335) && (degrees < 345)) {
				offX = -57;
				offY = 22;
			} else if ((degrees >= 325) && (degrees < 335)) {
				offX = -55;
				offY = 30;
			} else if ((degrees >= 315) && (degrees < 325)) {
				offX = -51;
				offY = 35;
			} else if ((degrees >= 305) && (degrees < 315)) {
				offX = -48;
				offY = 39;
			} else if ((degrees >= 295) && (degrees < 305)) {
				offX = -43;
				offY = 43;
			} else if ((degrees >= 285) && (degrees < 295)) {
				offX = -39;
				offY = 46;
			} else if ((degrees >= 275) && (degrees < 285)) {
				offX = -31;
				offY = 49;
			} else if ((degrees > 270) && (degrees < 275)) {
				offX = -25;
				offY = 51;
			} else if ((degrees >= 5) && (degrees < 15)) {
				offX = -54;
				offY = -16;
			} else if ((degrees >= 15) && (degrees < 25)) {
				offX = -54;
				offY = -18;
			} else if ((degrees >= 25) && (degrees < 35)) {
				offX = -48;
				offY = -30;
			} else if ((degrees >= 35) && (degrees < 45)) {
				offX = -44;
				offY = -34;
			} else if ((degrees >= 45) && (degrees < 55)) {
				offX = -40;
				offY = -40;
			} else if ((degrees >= 55) && (degrees < 65)) {
				offX = -36;
				offY = -43;
			} else if ((degrees >= 65) && (degrees < 75)) {
				offX = -31;
				offY = -46;
			} else if ((degrees >= 75) && (degrees < 85)) {
				offX = -24;
				offY = -49;
			} else if ((degrees >= 85) && (degrees < 90)) {
				offX = -20;
				offY = -50;
			} else if ((degrees >= 165) && (degrees < 175)) {
				offX = 54;
				offY = -13;
			} else if ((degrees >= 155) && (degrees < 165)) {
				offX = 54;
				offY = -18;
			} else if ((degrees >= 145) && (degrees < 155)) {
				offX = 48;
				offY = -30;
			} else if ((degrees >= 135) && (degrees < 145)) {
				offX = 44;
				offY = -34;
			} else if ((degrees >= 125) && (degrees < 135)) {
				offX = 40;
				offY = -40;
			} else if ((degrees >= 115) && (degrees < 125)) {
				offX = 36;
				offY = -43;
			} else if ((degrees >= 105) && (degrees < 115)) {
				offX = 31;
				offY = -46;
			} else if ((degrees >= 95) && (degrees < 105)) {
				offX = 24;
				offY = -49;
			} else if ((degrees > 90) && (degrees < 95)) {
				offX = 20;
				offY = -50;
			} else if (degrees == 90) {
				if (previousFacing < 90) {
					degrees--;
					offX = -20;
				} else {
					degrees++;
					offX = 20;
				}
				offY = -50;
			} else if (degrees == 270) {
				if (previousFacing < 270) {
					degrees--;
					offY = 52;
					offX = -25;
				} else {
					degrees++;
					offY = 52;
				}
			} else {
				offY = 0;
				offX = 0;
			}
			int[] iArr = {offX, offY, degrees};
			offX = iArr[0];
			offY = iArr[1];
			this.facing = iArr[2];
		} else if (getSpriteInfo().type == 14) {
			if ((degrees >= 355) || (degrees < 5)) {
				offX = -58;
			} else if ((degrees >= 175) && (degrees < 185)) {
				offX = 58;
				offY = 0;
			} else if ((degrees >= 185) && (degrees < 195)) {
				offX = 59;
				offY = 10;
			} else if ((degrees >= 195) && (degrees < 205)) {
				offX = 57;
				offY = 22;
			} else if ((degrees >= 205) && (degrees < 215)) {
				offX = 53;
				offY = 32;
			} else if ((degrees >= 215) && (degrees < 225)) {
				offX = 50;
				offY = 38;
			} else if ((degrees >= 225) && (degrees < 235)) {
				offX = 46;
				offY = 43;
			} else if ((degrees >= 235) && (degrees < 245)) {
				offX = 41;
				offY = 46;
			} else if ((degrees >= 245) && (degrees < 255)) {
				offX = 37;
				offY = 49;
			} else if ((degrees >= 255) && (degrees < 265)) {
				offX = 30;
				offY = 52;
			} else if ((degrees >= 265) && (degrees < 270)) {
				offX = 25;
				offY = 52;
			} else if ((degrees >= 345) && (degrees < 355)) {
				offX = -59;
				offY = 10;
			} else if ((degrees >= 335) && (degrees < 345)) {
				offX = -57;
				offY = 22;
			} else if ((degrees >= 325) && (degrees < 335)) {
				offX = -53;
				offY = 32;
			} else if ((degrees >= 315) && (degrees < 325)) {
				offX = -50;
				offY = 38;
			} else if ((degrees >= 305) && (degrees < 315)) {
				offX = -46;
				offY = 43;
			} else if ((degrees >= 295) && (degrees < 305)) {
				offX = -41;
				offY = 46;
			} else if ((degrees >= 285) && (degrees < 295)) {
				offX = -37;
				offY = 49;
			} else if ((degrees >= 275) && (degrees < 285)) {
				offX = -30;
				offY = 52;
			} else if ((degrees > 270) && (degrees < 275)) {
				offX = -25;
				offY = 52;
			} else if ((degrees >= 5) && (degrees < 15)) {
				offX = -57;
				offY = -7;
			} else if ((degrees >= 15) && (degrees < 25)) {
				offX = -54;
				offY = -16;
			} else if ((degrees >= 25) && (degrees < 35)) {
				offX = -50;
				offY = -25;
			} else if ((degrees >= 35) && (degrees < 45)) {
				offX = -48;
				offY = -28;
			} else if ((degrees >= 45) && (degrees < 55)) {
				offX = -46;
				offY = -34;
			} else if ((degrees >= 55) && (degrees < 65)) {
				offX = -41;
				offY = -38;
			} else if ((degrees >= 65) && (degrees < 75)) {
				offX = -38;
				offY = -40;
			} else if ((degrees >= 75) && (degrees < 85)) {
				offX = -36;
				offY = -42;
			} else if ((degrees >= 85) && (degrees < 90)) {
				offX = -30;
				offY = -44;
			} else if ((degrees >= 165) && (degrees < 175)) {
				offX = 57;
				offY = -7;
			} else if ((degrees >= 155) && (degrees < 165)) {
				offX = 54;
				offY = -16;
			} else if ((degrees >= 145) && (degrees < 155)) {
				offX = 50;
				offY = -25;
			} else if ((degrees >= 135) && (degrees < 145)) {
				offX = 48;
				offY = -28;
			} else if ((degrees >= 125) && (degrees < 135)) {
				offX = 46;
				offY = -34;
			} else if ((degrees >= 115) && (degrees < 125)) {
				offX = 41;
				offY = -38;
			} else if ((degrees >= 105) && (degrees < 115)) {
				offX = 38;
				offY = -40;
			} else if ((degrees >= 95) && (degrees < 105)) {
				offX = 36;
				offY = -42;
			} else if ((degrees > 90) && (degrees < 95)) {
				offX = 30;
				offY = -44;
			} else if (degrees == 90) {
				if (previousFacing < 90) {
					degrees--;
					offX = -30;
				} else {
					degrees++;
					offX = 30;
				}
				offY = -44;
			} else if (degrees == 270) {
				if (previousFacing < 270) {
					degrees--;
					offX = -25;
				} else {
					degrees++;
					offX = 25;
				}
				offY = 52;
			} else {
				offX = 0;
				offY = 0;
			}
			int[] iArr = {offX, offY, degrees};
			offX = iArr[0];
			offY = iArr[1];
			this.facing = iArr[2];
		} else {
			// Type 24 maps the bearing to an item index: 66 for 25..155, 72 for 205..335, and 67
			// to 71 for the narrow bands near horizontal.
			if (getSpriteInfo().type == 24) {
				facing = degrees;
				if (unit != null) {
					int j;
					if ((degrees >= 25) && (degrees < 155)) {
						j = 66;
					} else {
						if ((degrees >= 205) && (degrees < 335)) {
							j = 72;
						} else {
							if ((((degrees >= 165) && (degrees < 175) || ((degrees >= 15) && (degrees < 25))))) {
								j = 68;
							} else {
								if ((((degrees >= 155) && (degrees < 165)) || ((degrees >= 5) && (degrees < 15)))) {
									j = 67;
								} else {
									if (((degrees >= 345) && (degrees < 355)) || ((degrees >= 185) && (degrees < 195))) {
										j = 70;
									} else {
										if (((degrees >= 335) && (degrees < 345)) || ((degrees >= 195) && (degrees < 205))) {
											j = 71;
										} else {
											j = 69;
										}
									}
								}
							}
						}
					}

					Vector vector = unit.editForm;
					offX = 0;
					offY = 0;
					// Scans editForm for entries with y equal to 3; if several match, the last
					// wins, and if none match the offsets stay 0. offY gains 20 with an active
					// target or 17 without, and offX is negated for bearings below 90 or from 270.
					for (int i = 0; i < vector.size(); i++) {
						ObjectState editState = (ObjectState)vector.get(i);
						if (editState.y == 3) {
							offX = editState.items[j].speed;
							offY = editState.items[j].damage;
							if (unit.activeTarget != null) {
								offY += 20;
							} else {
								offY += 17;
							}
							if ((degrees < 90) || (degrees >= 270)) {
								offX = -offX;
							}
						}
					}
				} else {
					offY = 0;
					offX = 0;
				}
			} else {
				offY = 0;
				offX = 0;
			}
		}
		if (dy == 0) {
			offY = 0;
		}
		return new int[]{offX, offY};
	}
	
	/**
	 * Wraps by a single turn, so only inputs in -360..719 end in 0..359; e.g. -15 gives 345 and
	 * 365 gives 5.
	 */
	private static int normalizeAngle(int i) {
		int i2 = i;
		return i2 < 0 ? i2 + 360 : i2 >= 360 ? i2 - 360 : i2;
	}

	/**
	 * Steering step for patterns -1 and -2: finds the bearing to (dx, dy) as atan2Degrees does
	 * (but 270 for a zero vector) and turns heading i3 toward it. It snaps straight to the bearing
	 * within 15 degrees, or when the turn is 90 or more and the aim lies within 64 units (dx² +
	 * dy² ≤ 4096).
	 */
	private int angleToward(int dx, int dy, int i3) {
		int atan2Degrees;
		if (dx != 0) {
			atan2Degrees = findAngleIndex(Math.abs((dy << 10) / dx));
			if (dy >= 0 && dx < 0) {
				atan2Degrees = 180 - atan2Degrees;
			}

			if (dy < 0 && dx < 0) {
				atan2Degrees += 180;
			}

			if (dy < 0 && dx >= 0) {
				atan2Degrees = 360 - atan2Degrees;
			}
		} else if (dy > 0) {
			atan2Degrees = 90;
		} else {
			atan2Degrees = 270;
		}

		int i5 = atan2Degrees - i3;
		if (Math.abs(i5) >= 90 && (dx * dx) + (dy * dy) <= 4096) {
			return atan2Degrees;
		}

		if (Math.abs(i5) < 15) {
			return atan2Degrees;
		}

		// turn at most 15 degrees per step
		int i6 = ((i5 >= 0) && (i5 < 180)) || (i5 < -180) ? i3 + 15 : i3 - 15;
		// The direction takes the shorter way round: a difference in 0..179 or below -180 turns
		// positive. E.g. heading 350, bearing 10: difference -340, so 350 + 15 = 365, normalized
		// to 5.
		return normalizeAngle(i6);
	}
	
	/**
	 * Leaves angles up to 90 and from 270 unchanged, and maps 91..269 to the angle minus 180
	 * written as a negative value: 100 gives -80 and 200 gives -340. paintBase passes the result
	 * to IconRenderer.drawIcon.
	 */
	private static int mirrorAngle(int i) {
		int i2;
		int i3;
		int i4 = i;
		if (i4 >= 91) {
			if (i4 >= 180) {
				i3 = i4;
				if (i3 < 270) {
					i2 = 540 - i3;
				} else {
					return i;
				}
			} else {
				i2 = 180 - i4;
			}
			
			return -i2;
		}

		return i;
	}

	/**
	 * Bearing in whole degrees from the ratio dy × 1024 / dx looked up in tanTable, then moved
	 * into the right quadrant; straight positive dy gives 90, straight negative 270, a zero vector
	 * 0. Results run 0..360, as a tiny negative dy with positive dx yields 360. E.g. dx -50, dy 0:
	 * ratio 0, index 0, and dy ≥ 0 with dx < 0 gives 180.
	 */
	public static int atan2Degrees(int dx, int dy) {
		if (dx == 0 && dy == 0) {
			return 0;
		}
		
		int result;
		if (dx != 0) {
			result = findAngleIndex(Math.abs((dy << 10) / dx));
			if (dy >= 0 && dx < 0) {
				result = 180 - result;
			}

			if (dy < 0 && dx < 0) {
				result += 180;
			}
			
			if (dy < 0 && dx >= 0) {
				result = 360 - result;
			}
		} else if (dy > 0) {
			result = 90;
		} else {
			result = 270;
		}

		return result;
	}

	/**
	 * Decides whether the unit has reached its current aim, firing and spawning arrival effects on
	 * the way. Reaching a waypoint is consumed at the end: waypoint is cleared and false returned,
	 * so only reaching target latches arrived; curve kinds return true early on a hit or when far
	 * away.
	 */
	private boolean tryAcquireTarget() {
		if (arrived) {
			return arrived;
		}
		
		// A target Unit with zero xpGain and zero maxHp cannot be reached during the first 20
		// steps.
		if ((target instanceof Unit)) {
			Unit unit = ((Unit)target);
			if ((unit.xpGain == 0) && (unit.maxHp == 0)) {
				if (stepCount < 20) {
					return false;
				}
			}
		}
		
		Entity waited = target;
		if (waypoint != null) {
			waited = waypoint;
		}
		
		if (waited == null) {
			arrived = true;
			return true;
		}

		boolean hit;
		// Type 21 must stand exactly on its waypoint; reaching it restores the base speed.
		if ((getSpriteInfo().type == 21) && (waypoint != null)) {
			hit = ((x == waypoint.x) && (y == waypoint.y));
			if (hit) {
				speed = getSpriteInfo().layer;
			}
		} else {
			// A positive delayTicks replaces contact: arrival comes when the countdown hits 0,
			// whatever the distance.
			if (delayTicks > 0) {
				delayTicks--;
				hit = delayTicks == 0;
			} else if (getSpriteInfo().type == 2 || getSpriteInfo().type == 3) {
				hit = Util.rectsOverlap(x - getSpriteInfo().tileSize, y - getSpriteInfo().tileSize,
						x + getSpriteInfo().tileSize, y + getSpriteInfo().tileSize, waited.getCenterX() + timer - 5,
						waited.y - 5, waited.getCenterX() + timer + 5, waited.y + 5);
			} else {
				hit = Util.rectsOverlap(x - getSpriteInfo().tileSize, y - getSpriteInfo().tileSize,
						x + getSpriteInfo().tileSize, y + getSpriteInfo().tileSize, waited.getCenterX() + timer - 5,
						waited.getCenterY() - 5, waited.getCenterX() + timer + 5, waited.getCenterY() + 5);
				// Curve kinds also count as arrived when the player is within 70 of the target and
				// offsetY is below 120.
				if (!hit && isCurveKind()) {
					if ((playerTarget != null) && (target != null)
							&& (Util.distance(playerTarget.getCenterX(), playerTarget.getCenterY(), target.getCenterX(),
									target.getCenterY()) < 70)
							&& (getSpriteInfo().offsetY < 120)) {
						hit = true;
					}
				}
			}
		}
		if (hit) {
			// Type 11 reaching its waypoint swaps in backupPath as its node queue, so it idles
			// there before heading for target.
			if ((getSpriteInfo().type == 11) && (waypoint != null)) {
				speed = getSpriteInfo().layer;
				pathNodes = backupPath;
			} else if (range > 0 && !hasPendingPoint() && (!spawned || getSpriteInfo().type == 11)
					&& (((getSpriteInfo().type == 10) || (getSpriteInfo().type == 12)) && (waypoint != null)
							|| (getSpriteInfo().type != 10) && (getSpriteInfo().type != 12)
									&& (getSpriteInfo().type != 17) && (getSpriteInfo().type != 15)
									&& (getSpriteInfo().type != 21) && (waypoint == null))
					&& !fired) {
				// Fires only with positive range, no pending node, not spawned (type 11 exempt)
				// and not yet fired, and either as type 10 or 12 at a waypoint or as any type
				// outside 10, 12, 15, 17 and 21 at its final target.
				Emitter emitter = new Emitter(range, waited.x + timer, waited.y);
				if (mode9 == 1) {
					emitter = new Emitter(range, (waited.getCenterX() + timer), waited.getCenterY());
					emitter.mirrored = true;
				}
				emitter.timer = (byte) timer;
				// The emitter goes into the aimed Unit's alerts when it is a Unit, otherwise into
				// projectileList.
				if ((waited instanceof Unit)) {
					((Unit)waited).alerts.add(emitter);
				} else {
					projectileList.add(emitter);
				}
				fired = true;
			}

			arrived = true;
			CenteredActor spun2;
			SteeringUnit sf;
			int angle;
			Point spun;
			// An unspawned type 4 unit bursts into a child every tileCount degrees around the
			// arrival point, each heading offsetY outward with range -1, so they never fire.
			if (getSpriteInfo().type == 4) {
				if (!spawned) {
					for (angle = 0; angle < 360; angle += getSpriteInfo().tileCount) {
						Point origin = new CenteredActor((waited.x + timer), waited.y);
						spun2 = Util.rotatePoint(origin,
								new CenteredActor((origin.x + getSpriteInfo().offsetY), origin.y), angle);
						sf = new SteeringUnit(spriteType, waited.x, waited.y, spun2, -1, 0, true, sinkList,
								projectileList);
						sinkList.add(sf);
					}
				}
			}
			// An unspawned type 17 unit spawns a ring 180 units out using the sprite type given by
			// offsetX; each child flies to its ring point, then to anchor. The angle-0 child is
			// marked spawned with range -1, the rest fire with this unit's range.
			if (getSpriteInfo().type == 17) {
				if (!spawned) {
					if (getSpriteInfo().offsetY == 0) {
						getSpriteInfo().offsetY = 200;
					}
					if (getSpriteInfo().tileCount == 0) {
						getSpriteInfo().tileCount = 30;
					}

					for (angle = 0; angle < 360; angle += getSpriteInfo().tileCount) {
						Point origin = new CenteredActor((waited.x + timer), waited.y);
						spun = new CenteredActor((origin.x + 180), origin.y);
						spun = Util.rotatePoint(origin, spun, angle);
						int range = angle == 0 ? -1 : this.range;
						sf = new SteeringUnit(getSpriteInfo().offsetX, waited.x, waited.y,
								anchor, range, 0, (angle == 0), sinkList, projectileList);
						sf.waypoint = new CenteredActor(spun.x, spun.y);
						sinkList.add(sf);
					}
				}
			}

			if (isCurveKind()) {
				return true;
			}
		} else {
			// Being more than 1000 units from the aim ends the flight; curve kinds report it
			// directly.
			if (Util.distance(x, y, waited.getCenterX(), waited.getCenterY()) > 1000) {
				if (isCurveKind()) {
					return true;
				}
				arrived = true;
			}
		}
		
		// Curve kinds reach here only without a hit and within range, for example while still
		// aiming at a waypoint; overlapping the real target then fires once, and sprite types 79,
		// 81 and 82 also set hitFlag.
		if ((isCurveKind()) && (Util.rectsOverlap(x - getSpriteInfo().tileSize, y - getSpriteInfo().tileSize,
				x + getSpriteInfo().tileSize, y + getSpriteInfo().tileSize, (target.getCenterX() + timer - 5),
				(target.getCenterY() - 5),
				(target.getCenterX() + timer + 5), (target.getCenterY() + 5))) && (range > 0) && (!hasPendingPoint())
				&& (!spawned) && (!fired)) {
			fired = true;
			Emitter emitter2 = new Emitter(range, target.x + timer, target.y);
			if (mode9 == 1) {
				emitter2 = new Emitter(range, (target.getCenterX() + timer), target.getCenterY());
				emitter2.mirrored = true;
			}
			emitter2.timer = (byte) timer;
			
			if ((target instanceof Unit)) {
				((Unit)target).alerts.add(emitter2);
			} else {
				projectileList.add(emitter2);
			}
			
			if ((spriteType == 79) || (spriteType == 81) || (spriteType == 82)) {
				hitFlag = 1;
			}
		}

		// Reaching a waypoint is not final arrival: clearing it makes the next steps aim at
		// target, and pattern 2 also aligns x with the target's x.
		if ((arrived) && (waypoint != null)) {
			waypoint = null;
			arrived = false;
			if (movePattern == 2) {
				x = target.x;
			}
		}
		return arrived;
	}

	/**
	 * True while firing and painting must wait: always for an unspawned type 13 unit, otherwise
	 * only while the node just replayed has enabled4 false.
	 */
	private boolean hasPendingPoint() {
		if ((getSpriteInfo().type != 13) || (spawned)) {
			if ((pendingPoint == null) || (pendingPoint.enabled4)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves one step: replays the next queued node if any; otherwise steps toward waypoint (or
	 * target) at speed plus waitTicks, lands on the aim if the step crossed it, and appends the
	 * new position to path. Replayed nodes are not appended.
	 */
	private void advancePosition() {
		int speed = this.speed + waitTicks;
		pendingPoint = null;
		CenteredActor pt;
		
		if (pathNodes.size() > 0) {
			pt = (CenteredActor)pathNodes.remove(0);
			pendingPoint = pt;
			// Pattern 25 spends its replayed nodes 80 above the player instead of at the node.
			if (movePattern == 25) {
				x = playerTarget.x;
				y = ((short)(playerTarget.y - 80));
			} else {
				x = pt.x;
				y = pt.y;
			}
		} else {
			// After its queue is used up, pattern 25 marks the player's action shiny on every
			// step.
			if (movePattern == 25) {
				MoveAction crun = playerTarget.action;
				if (crun != null) {
					crun.shiny = true;
				}
			}
			Entity waited = target;
			if (waypoint != null) {
				waited = waypoint;
			}
			
			if (waited != null) {
				// Straight movers step the longer axis by the full speed and the shorter by its
				// share, so both gaps close together. E.g. speed 10, dx 100, dy 40: n is 10,
				// vertical step 4, horizontal 10.
				if ((movePattern != -1) && (movePattern != -2)) {
					int dx = Util.abs(waited.getCenterX() + timer - x);
					int dy = Util.abs(waited.getCenterY() - y);
					
					// split the step between both axes; dx ends up as the vertical step
					if (dy > dx) {
						// Vertical-dominant case: dx 30, dy 120, speed 10 gives n 12, horizontal
						// step 2 and vertical step 10.
						int n = dy / speed;
						// Within one step vertically: the vertical step is speed and the
						// horizontal step becomes the vertical distance.
						if (n == 0) {
							dx = speed;
							speed = dy;
						} else {
							int stepX = dx / n;
							dx = speed;
							speed = stepX;
						}
					} else {
						int n = dx / speed;
						// When n is 0 the horizontal gap is under one step, and dx keeps the
						// horizontal distance as the vertical step.
						if (n != 0) {
							dx = dy / n;
						}
					}
					// Both steps are at least 1 so the unit never stalls; overshoot is caught by
					// the crossing test below.
					if (speed <= 0) {
						speed = 1;
					}

					if (dx <= 0) {
						dx = 1;
					}
					
					if (x > waited.getCenterX() + timer) {
						x = ((short)(x - speed));
					} else {
						if (x < waited.getCenterX() + timer) {
							x = ((short)(x + speed));
						}
					}

					if (y > waited.getCenterY()) {
						y = ((short)(y - dx));
					} else {
						if (y < waited.getCenterY()) {
							y = ((short)(y + dx));
						}
					}
					
				} else {
					// The heading turns toward the aim by at most 15 degrees, then the unit moves
					// speed along it; table values are scaled by 1000 and shifted by 10, so
					// heading 0 at speed 10 moves 9 in x (10000 >> 10).
					heading = angleToward(
									((waited.getCenterX() + timer) - x),
									(waited.getCenterY() - y),
									heading);
					int x2 = tableOffset(cosTable, heading, -1) * speed >> 10;
					int y2 = speed * tableOffset(sinTable, heading, 1) >> 10;
					x += x2;
					y = ((short)(y + y2));
				}
			}
			// If the segment from the previous position to the new one crosses a 10 × 10 box at
			// the aim, the unit is placed on the aim (x shifted by timer, top y), so a step longer
			// than the gap does not carry it past; pattern 2 on its final leg stops tileSize
			// above.
			if (Util.segmentHit(Point.of(originX,originY), Point.of(x,y), 
					Point.of((waited.getCenterX() + timer - 5), waited.getCenterY() - 5), 
					Point.of((waited.getCenterX() + timer + 5), waited.getCenterY() + 5)) != null) {
				x = ((short)(waited.x + timer));
				y = waited.y;
				if ((movePattern == 2) && (waypoint == null)) {
					y = ((short)(waited.y - getSpriteInfo().tileSize));
				}
			}
			
			// Curve kinds face from startPoint toward the aim; for the first step the position is
			// pinned to startPoint plus computeStep's head offset.
			if (isCurveKind()) {
				int dx = startPoint.x - waited.getCenterX();
				int dy = startPoint.y - waited.getCenterY();
				facing = atan2Degrees(dx, dy);
				
				if (stepCount <= 1) {
					int facing = atan2Degrees(dx, dy);
					int[] iArr2 = computeStep(x, y, facing);
					x = ((short)(startPoint.x + iArr2[0]));
					y = ((short)(startPoint.y + iArr2[1]));
				}
			}
			
			// Only free steps are recorded, so the trail follows actual movement rather than
			// replayed nodes.
			path.add(new CenteredActor(x, y, true));
		}
	}

	/**
	 * On arrival a Monster3 target is given 20 hitStunFrames.
	 */
	private void markTargetTimer() {
		if ((target instanceof Monster3)) {
			((Monster3)target).hitStunFrames = 20;
		}
	}

	/**
	 * Bounds are centred on (x, y); paintBase's setSize calls supply width and height.
	 */
	@Override
	public final int getRight() {
		return x + width / 2;
	}

	@Override
	public final int getBottom() {
		return y + height / 2;
	}

	@Override
	public final int getLeft() {
		return x - width / 2;
	}

	@Override
	public final int getTop() {
		return y - height / 2;
	}
	
	/**
	 * Sprite type 78 draws on layer 7, all others on 1.
	 */
	@Override
	public final int getLayer() {
		return (spriteType == 78) ? 7 : 1;
	}
	
	@Override
	public final String getName() {
		return null;
	}
	
	@Override
	public final String getDescription() {
		return null;
	}
	
	/**
	 * Draws the trail from path, then the body: types 19 to 21 draw their attached Unit, curve
	 * kinds and type 17 draw a head at startPoint plus computeStep's offset with a stretched tail,
	 * and the rest draw a primary tile turned along their last step. Nothing draws while paused,
	 * with preference flag 11, while a pending node holds the unit, or for patterns 6 and 7 before
	 * step 2.
	 */
	@Override
	public final void paintBase(Graphics g) {
		if (Util.isPaused()) {
			return;
		}
		
		Preferences prefs = Preferences.getInstance();
		if (prefs.isFlagSet(11)) {
			return;
		}

		if (hasPendingPoint()) {
			return;
		}
		
		if(stepCount < 2) {
			if(movePattern == 6 || movePattern == 7) {
				return;
			}
		}
		
		// Types 63, 65 and 66 draw under a 179-degree rotation that is undone at the end; no
		// return lies between the two.
		if ((spriteType == 63) || (spriteType == 65) || (spriteType == 66)) {
			g.rotate(179f);
		}

		int offsetX;
		int offsetY;
		int[] tailPos;
		boolean curveHead;
		// Curve kinds leave this labelled block by break with their head offsets set; otherwise
		// the defaults after the loop apply, so every local below is assigned either way.
		trail: {
			if ((getSpriteInfo().secondaryTiles != null) && (getSpriteInfo().secondaryTiles.length > 0)) {
				trailFrame++;
				// runOffset spaces tiles along path in units of speed: the first tile skips flags
				// + subLayer, each later one flags. E.g. flags 20, subLayer 10, speed 10: the
				// first tile falls on the fourth newest entry, then on every third.
				int runOffset = getSpriteInfo().flags + getSpriteInfo().subLayer;
				int x = this.x;
				int y = this.y;
				int tileIndex = 0;
				
				for (int i = path.size() - 1; i >= 0; i--) {
					if (runOffset > 0) {
						runOffset -= speed;
						continue;
					}
					
					// Each drawn entry uses the next row of secondaryTiles; the trail stops when
					// rows run out.
					if (tileIndex >= getSpriteInfo().secondaryTiles.length) {
						break;
					}
					
					Point start = (CenteredActor)path.get(i);
					// Segment angle from the previous drawn point, first the unit itself, to this
					// entry.
					int angle = atan2Degrees(x - start.x, y - start.y);
					if (getSpriteInfo().trailSolid) {
						angle = angleDeg;
					}
					g.overlay = true;
					short tile = getSpriteInfo().secondaryTiles[tileIndex][0];
					
					// frameIndex may be -1 before the first tick or outside this row; the column-0
					// tile then stays.
					try {
						tile = getSpriteInfo().secondaryTiles[tileIndex][frameIndex];
					} catch (Exception e) {
					}
					
					// Curve kinds and type 17 draw a single stretched tail from the head, placed
					// by the offset aimed at waypoint, toward path at stepCount, then leave the
					// block.
					if (isCurveKind() || (getSpriteInfo().type == 17)) {
						Point aim = waypoint;
						int[] iArr = computeStep(aim.x, aim.y, lastFacing);
						offsetX = iArr[0];
						offsetY = iArr[1];
						if (offsetY != 0) {
							facing = lastFacing;
						}
						
						if (getSpriteInfo().type == 24) {
							if (trailFrame < getSpriteInfo().secondaryTiles[tileIndex].length) {
								IconRenderer.drawIcon(g, getSpriteInfo().secondaryTiles[tileIndex][trailFrame],
										0, startPoint.x + offsetX, startPoint.y + offsetY, 3);
							}
							tailPos = null;
						} else {
							int distance = Util.distance(startPoint.x + offsetX, startPoint.y + offsetY,
									((CenteredActor)path.get(stepCount)).x, ((CenteredActor)path.get(stepCount)).y);
							// Sprite type 81's tail is at least 70 long.
							if (spriteType == 81) {
								if (distance < 70) {
									distance = 70;
								}
							}
							if (distance > 0) {
								tailPos = DrawUtil.drawScaledPixels(g, tile,
										facing,
										startPoint.x + offsetX,
										startPoint.y + offsetY,
										distance);
							} else {
								tailPos = null;
							}
						}
						curveHead = true;
						break trail;
					}
					
					IconRenderer.drawIcon(g, tile, mirrorAngle(angle), start.x, start.y, 3);
					g.overlay = false;
					tileIndex++;
					// runOffset is never positive here, so each drawn tile resets the spacing to
					// flags.
					if (runOffset <= 0) {
						runOffset = getSpriteInfo().flags;
					}
					x = start.x;
					y = start.y;
				}
			}
			tailPos = null;
			curveHead = false;
			offsetX = 0;
			offsetY = 0;
		}
		
		Unit currenrun;
		// Type 21 draws its Unit at half opacity at its own position while heading for its
		// waypoint, then fully at homePoint.
		if (getSpriteInfo().type == 21) {
			Vector actions = unit.buildActionList();
			currenrun = unit;
			short crun = currenrun.sprite;
			short crun2 = crun;
			if (waypoint != null) {
				g.setOpacity(50);
				unit.drawLayers(g, x, y, actions, crun, crun2, (unit.renderState == 3));
				g.alpha = 1f;
			} else {
				currenrun.drawLayers(g, homePoint.x, homePoint.y, actions, crun, crun2, 
						(currenrun.renderState == 3));
			}
		} else {
			// Types 19 and 20 alternate two frames every 4 game ticks: 150/151 when standing on
			// homePoint, 152/153 while moving, flipped when the last step went left.
			if ((getSpriteInfo().type == 19) || (getSpriteInfo().type == 20)) {
				Vector actions = unit.buildActionList();
				if ((x == homePoint.x) && (y == homePoint.y)) {
					int spin = Game.getInstance().tickCount / 4 % 2 + 150;
					currenrun = unit;
					currenrun.drawSprites(g, x, y, actions, spin, spin, (currenrun.renderState == 3), true);
				} else {
					int spin = Game.getInstance().tickCount / 4 % 2 + 152;
					currenrun = unit;
					currenrun.drawSprites(g, x, y, actions, spin, spin, ((x - originX < 0)), true);
				}
			} else {
				if ((getSpriteInfo().primaryTiles != null) && (getSpriteInfo().primaryTiles.length > 0)) {
					if ((getSpriteInfo().primaryTiles[0] != null) && (getSpriteInfo().primaryTiles[0].length > 0)) {
						// frameIndex is -1 before the first tick, so the body first appears after
						// one tick.
						if ((frameIndex >= 0) && (frameIndex < getSpriteInfo().primaryTiles[0].length)) {
							short tile = getSpriteInfo().primaryTiles[0][frameIndex];
							int dx = this.x - originX;
							int dy = this.y - originY;
							g.overlay = true;
							// Faces along the last step plus the sprite's spin; a type 11 unit
							// replaying nodes faces its target instead, and solid sprites use
							// angleDeg.
							int angle = atan2Degrees(dx, dy);
							angle += getSpriteInfo().spin;
							if ((getSpriteInfo().type == 11) && (pendingPoint != null)) {
								angle = atan2Degrees(target.x - x, target.y - y);
								angle += getSpriteInfo().spin;
							}
							if (getSpriteInfo().solid) {
								angle = angleDeg;
							}
							
							short[] size;
							// Plain sprites draw at their position; curve kinds and type 17 draw
							// only when the trail block produced a head.
							if ((!isCurveKind()) && (getSpriteInfo().type != 17)) {
								size = IconRenderer.drawIcon(g, tile, 
										mirrorAngle(angle), x, y, 3);
							} else {
								if (curveHead) {
									Unit runUnit = playerTarget;
									int flag;
									// Sets the player's state and renderState to 2 when it is left
									// of the head, else 3.
									if (runUnit.x < startPoint.x + offsetX) {
										flag = 2;
									} else {
										flag = 3;
									}
									runUnit.state = (byte) flag;
									runUnit.renderState = runUnit.state;
									// Other curve kinds draw the tail end turned 180 degrees at
									// tailPos and the head from the second primary row; type 24
									// instead draws one scaled strip from the head, as long as the
									// start-to-position distance.
									if (getSpriteInfo().type != 24) {
										if (tailPos != null) {
											IconRenderer.drawIcon(g, tile, facing + 180, tailPos[0], tailPos[1], 3);
										}
										tile = getSpriteInfo().primaryTiles[1][frameIndex];
										size = IconRenderer.drawIcon(g, tile, facing, startPoint.x + offsetX, startPoint.y + offsetY, 3);
									} else {
										DrawUtil.drawScaledPixels(g, tile, facing, startPoint.x + offsetX, startPoint.y + offsetY, Util.distance(startPoint.x, startPoint.y, x, y));
										size = null;
									}
								} else {
									size = null;
								}
							}
							g.overlay = false;
							// The drawn icon size becomes the entity size used by the bound
							// getters.
							if (size != null) {
								setSize(size[0], size[1]);
							}
						}
					}
				}
			}
		}
		if ((spriteType == 63) || (spriteType == 65) || (spriteType == 66)) {
			g.restore();
		}
	}
	
	@Override
	public final void paintOverlay(Graphics g) {
	}

	/**
	 * Sprite entry for spriteType; an out-of-range index is reset to 0 for good, so entry 0 serves
	 * as fallback. Several callers write defaults into the returned entry, which all units of that
	 * type share.
	 */
	public final MapData getSpriteInfo() {
		if ((spriteType < 0) || (spriteType >= Game.getInstance().spriteTable.length)) {
			spriteType = 0;
		}
		return Game.getInstance().spriteTable[spriteType];
	}
	
	/**
	 * Runs tryAcquireTarget, and on a hit stuns a Monster3 target and fires if nothing has fired
	 * yet. Only Unit and Monster3 targets receive this emitter, and never for type 21, while fired
	 * is set either way.
	 */
	public final boolean checkArrival() {
		boolean hit = tryAcquireTarget();
		if (hit) {
			markTargetTimer();
			if ((!fired) && (range > 0) && (!hasPendingPoint()) && (!spawned)
					&& (!fired)) {
				fired = true;
				Emitter emitter = new Emitter(range, target.x + timer, target.y);
				
				if (mode9 == 1) {
					emitter = new Emitter(range, (target.getCenterX() + timer), target.getCenterY());
					emitter.mirrored = true;
				}
				emitter.timer = (byte) timer;
				
				if (getSpriteInfo().type != 21) {
					if ((target instanceof Unit)) {
						((Unit)target).alerts.add(emitter);
					} else if ((target instanceof Monster3)) {
						projectileList.add(emitter);
					}
				}
			}
		}
		return hit;
	}

	/* one step: tick(), as the lists that hold SteeringUnits call it */
	public final void move() {
		tick();
	}

	/* true once the unit has reached its target (checkArrival), when its holder drops it */
	public final boolean tickAndSpawn() {
		return checkArrival();
	}

	/**
	 * One simulation step: curve kinds re-aim their head waypoint, then the previous position is
	 * saved, the unit moves, and spin, speed bonus and frame advance. Arrival is checked
	 * separately through checkArrival.
	 */
	public final void tick() {
		stepCount++;

		if (isCurveKind()) {
			int radius = Util.distance(startPoint.x, startPoint.y, target.getCenterX(),
					target.getCenterY());
			// The head waypoint is rebuilt while the target is 120 or more from the start or no
			// waypoint exists: radius away from startPoint toward the target, where radius is the
			// start-to-target distance raised to at least offsetY, and to 250 for a dummy Unit
			// target.
			if ((radius >= 120) || (waypoint == null)) {
				if (radius < getSpriteInfo().offsetY) {
					radius = getSpriteInfo().offsetY;
				}
				
				if (radius < 250) {
					if ((target instanceof Unit)) {
						Unit unit = ((Unit)target);
						if ((unit.xpGain == 0) && (unit.maxHp == 0)) {
							radius = 250;
						}
					}
				}
				
				int tx = target.getCenterX();
				int ty = target.getCenterY();
				
				// Long reaches (offsetY over 120) keep the aim point spread units to the side of
				// the player, 50 when the player's y differs from the target's by 3 or more, else
				// 120. E.g. player x 100, target x 150, spread 120: aim x becomes 220.
				if (getSpriteInfo().offsetY > 120) {
					int spread = 120;
					if (Util.absDiff(playerTarget.y, target.y) >= 3) {
						spread = 50;
					}
					
					if ((playerTarget.x > target.x) && (playerTarget.x - target.x < spread)) {
						tx = (short)(playerTarget.x - spread);
					} else if ((playerTarget.x < target.x)
							&& (target.x - playerTarget.x < spread)) {
						tx = (short)(playerTarget.x + spread);
					}
				}
				Point from = Point.of(tx, ty);
				Point from2 = startPoint;
				Point moved = Util.moveToward(from2, from, radius);
				if (moved != null) {
					CenteredActor point = new CenteredActor(moved.x, moved.y);
					waypoint = point;
					UiPainter cell = target;
					point.setSize(cell.width, cell.height);
				}
			}
		}

		// Previous position, for advancePosition's crossing test and paintBase's direction.
		originX = x;
		originY = y;
		advancePosition();
		angleDeg += getSpriteInfo().spin;
		
		if (angleDeg >= 360) {
			angleDeg = 0;
		}
		// Patterns 2 and 3 accelerate: each later step is one longer, up to speed + 50; waitTicks
		// rises after the move, so the first step uses plain speed.
		if ((movePattern == 2) || (movePattern == 3)) {
			waitTicks++;
			if (waitTicks > 50) {
				waitTicks = 50;
			}
		}
		
		// Curve kinds accelerate by tileCount per tick under the same cap of 50.
		if (isCurveKind()) {
			waitTicks += getSpriteInfo().tileCount;
			if (waitTicks > 50) {
				waitTicks = 50;
			}
		}
		
		if ((getSpriteInfo().primaryTiles != null) && (getSpriteInfo().primaryTiles.length > 0)
				&& (getSpriteInfo().primaryTiles[0] != null)) {
			int frames = this.getSpriteInfo().primaryTiles[0].length;
			// Pattern 13's children keep the random frame set at creation.
			if (movePattern != 13) {
				frameIndex++;
			}
			
			if (frameIndex >= frames) {
				frameIndex = 0;
			}
		}
	}

	/**
	 * Curve kinds (types 14, 18 and 24) draw their head at startPoint plus a per-bearing offset
	 * with a stretched tail, and take the special aiming and arrival paths above.
	 */
	public final boolean isCurveKind() {
		return (getSpriteInfo().type == 14)
				|| (getSpriteInfo().type == 18)
				|| (getSpriteInfo().type == 24);
	}
	
}
