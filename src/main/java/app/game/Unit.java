package app.game;

import java.util.Vector;

/**
 * A character on the map, the local player or another one: its look, its stats, its bag and the
 * items it wears.
 */
public class Unit extends Entity
{
	/** The local player, made on first use and kept across logins. */
	private static Unit player;
	/** Whether the route worker runs. */
	private static boolean routing;

	public int playerId;

	public Unit()
	{
	}

	public Unit(int id)
	{
		this.playerId = id;
	}

	/** The local player. getPlayer, getInstance and get (also as PlayerData, Inventory and PlayerStats) give the same object. */
	public static Unit current()
	{
		if (player == null) {
			player = new Unit();
		}
		return player;
	}

	public static Unit getPlayer()
	{
		return current();
	}

	public static Unit getInstance()
	{
		return current();
	}

	public static Unit get()
	{
		return current();
	}

	/** The worn-item layer sprite ids seen so far (Short values). */
	public static Vector knownSprites = new Vector();

	public String name = "";
	public String label;
	public int userId;
	public int saveSlot;
	/** Character class, 1 to 3; 0 before one is chosen. */
	public int tileIndex;
	public int dirIndex;
	public int team;
	public int kind1;
	public int labelWidth;
	public int bodyType;
	public int headId;
	public int hairId;
	public Vector wornItems = new Vector();

	public int ap;
	public int mp;
	public int gold;
	public int goldLeft;
	public int intellect;
	/** Membership tier, 0 to 5. */
	public int spin;
	public int skill;
	public int skillLevel;
	public int xpGain;
	public long experience;
	/** Experience needed for the next level; experience / expToLevel gives the bar. */
	public long expToLevel = 1;
	public int level = 1;
	public int hp;
	public int maxHp;
	public int maxMp;
	public int health;
	public int maxHealth;

	/** The containers findItemArray gives for container ids 0 to 5: items fills CityScreen's 6 × 9 board, slots reaches ItemTabPanel's slots[14]. */
	public Item[] items = new Item[54];
	public Item[] slots = new Item[15];
	public Item[] storage = new Item[48];
	public Item[] bag = new Item[48];
	public Item[] buffer = new Item[24];
	public Item[] equipped = new Item[36];
	/** How many of items may be used. */
	public int capacity = 48;

	public short mapX;
	public short mapY;
	public short speed = 6;
	/* the frame row the character preview is drawn from */
	public int appearance;
	public byte facingDir;
	public int moveStyle;
	public int moveMode;
	public int mode7;
	public boolean isMoving;
	public boolean visible = true;
	public boolean isPet;
	public boolean isBoss;
	public boolean flagI;
	public boolean flagJ;
	public int decor;
	public short sprite;
	public int frame;
	public int renderState;
	public Vector pathPoints = new Vector();
	public Vector editForm = new Vector();

	public MoveAction action;
	public Vector history = new Vector();
	public Ability target;
	public Cooldown order;
	public Entity primaryTarget;
	/** The mount the unit rides, if any. */
	public WorldObject activeTarget;
	public Unit nestedUnit;
	public Vector alerts = new Vector();
	/** Active effects (WorldObject). */
	public Vector effects = new Vector();
	/** The next waypoint the unit walks to; null when it stands. */
	public AnimatedSprite destination;
	private Entity currentTarget;

	/**
	 * Reads the unit in the order the server writes it: str name, b tileIndex (class), b dirIndex,
	 * b team, b bodyType, b headId, b hairId, s x, s y, b facingDir, b state, i level, i hp,
	 * i maxHp, i mp, i maxMp, l experience, l expToLevel, b spin, s n then n worn item type ids (s).
	 */
	public final void readState(Packet packet)
	{
		this.name = packet.readString();
		this.tileIndex = packet.readByte();
		this.dirIndex = packet.readByte();
		this.team = packet.readByte();
		this.bodyType = packet.readByte();
		this.headId = packet.readByte();
		this.hairId = packet.readByte();
		this.setPosition(packet.readShort(), packet.readShort());
		this.facingDir = packet.readByte();
		this.state = packet.readByte();
		this.level = packet.readInt();
		this.hp = packet.readInt();
		this.maxHp = packet.readInt();
		this.mp = packet.readInt();
		this.maxMp = packet.readInt();
		this.experience = packet.readLong();
		this.expToLevel = packet.readLong();
		this.spin = packet.readByte();
		this.wornItems.removeAllElements();
		for (short n = packet.readShort(), i = 0; i < n; ++i) {
			this.wornItems.addElement(new Item(packet.readShort()));
		}
	}

	public final boolean isLocalPlayer()
	{
		return this == player;
	}

	public final int getExpLevel()
	{
		return this.level;
	}

	/** The container with the given id: 0 items, 1 slots (worn), 2 storage, 3 bag, 4 buffer, 5 equipped. */
	public final Item[] findItemArray(int container)
	{
		switch (container) {
			case 0:
				return this.items;
			case 1:
				return this.slots;
			case 2:
				return this.storage;
			case 3:
				return this.bag;
			case 4:
				return this.buffer;
			case 5:
				return this.equipped;
			default:
				return null;
		}
	}

	public final Item[] getContainer(int container)
	{
		return this.findItemArray(container);
	}

	/** How many of the item type the unit carries in items. */
	public final int countItem(int typeId)
	{
		int count = 0;
		for (int i = 0; i < this.items.length; ++i) {
			if (this.items[i] != null && this.items[i].id == typeId) {
				count += this.items[i].quantity;
			}
		}
		return count;
	}

	/** The first item of the type in items, or null. */
	public final Item findItemById(int typeId)
	{
		for (int i = 0; i < this.items.length; ++i) {
			if (this.items[i] != null && this.items[i].id == typeId) {
				return this.items[i];
			}
		}
		return null;
	}

	/** {container, slot} of the first item of the type in items, or null. */
	public final int[] findItemSlot(int typeId)
	{
		Item item = this.findItemById(typeId);
		return item == null ? null : new int[] { item.container, item.slot };
	}

	public final int countEmptySlots()
	{
		int count = 0;
		for (int i = 0; i < this.capacity && i < this.items.length; ++i) {
			if (this.items[i] == null) {
				count++;
			}
		}
		return count;
	}

	/** The armour the unit wears (worn slot 1). */
	public final Item findArmor()
	{
		return this.slots[1];
	}

	/** The item the tutorial points at: the first usable one in items. */
	public final Item getTutorialItem()
	{
		for (int i = 0; i < this.items.length; ++i) {
			if (this.items[i] != null && this.items[i].isUsable()) {
				return this.items[i];
			}
		}
		return null;
	}

	/** The active effect of the type, or null. */
	public final WorldObject findEffect(int typeId)
	{
		for (int i = 0; i < this.effects.size(); ++i) {
			WorldObject effect = (WorldObject)this.effects.elementAt(i);
			if (effect.typeId == typeId) {
				return effect;
			}
		}
		return null;
	}

	/** width scaled by the experience bar: experience of expToLevel. */
	public final int scaleDamage(int width)
	{
		return this.expToLevel <= 0 ? 0 : (int)(width * Math.min(this.experience, this.expToLevel) / this.expToLevel);
	}

	/** width scaled by the health bar: hp of maxHp. */
	public final int scaleHealth(int width)
	{
		return this.maxHp <= 0 ? 0 : width * Math.min(this.hp, this.maxHp) / this.maxHp;
	}

	/** Walks to (x, y) on the current level: the route is found by PathManager's worker. */
	public final void requestMove(int x, int y)
	{
		PathManager.refreshCache(Client.getInstance().levelId, x, y);
	}

	/**
	 * One tick of walking: the first tick starts PathManager's route worker; then the unit steps,
	 * at most speed on each axis, toward the first point of the route it found, and drops the
	 * point once there.
	 */
	public final void walk()
	{
		if (!routing) {
			routing = true;
			PathManager.start2();
		}
		Vector route = PathManager.getPendingRoutes();
		if (route.isEmpty()) {
			return;
		}
		Point next = (Point)route.firstElement();
		this.trackSpeed(next.x, next.y, true);
		this.setPosition(this.x + Math.max(-this.speed, Math.min(this.speed, next.x - this.x)),
				this.y + Math.max(-this.speed, Math.min(this.speed, next.y - this.y)));
		if (this.x == next.x && this.y == next.y) {
			route.removeElementAt(0);
		}
	}

	public final void moveTo(int x, int y)
	{
		this.setPosition(x, y);
	}

	public final void stopMoving()
	{
		PathManager.stop();
		this.destination = null;
		this.isMoving = false;
	}

	public final boolean hasQueuedWork()
	{
		return PathManager.hasQueued() || this.destination != null;
	}

	/** Whether y lies within one speed step of the unit's height. */
	public final boolean isNearEdge(int y)
	{
		return Math.abs(y - this.y) <= this.speed;
	}

	public final Entity findTarget()
	{
		return this.currentTarget;
	}

	public final boolean hasPlayerTarget()
	{
		return this.currentTarget instanceof Unit;
	}

	public final void clearTarget()
	{
		this.currentTarget = null;
		this.primaryTarget = null;
	}

	public final void startAttack(Entity target)
	{
		this.currentTarget = target;
		this.faceToward(target);
		this.state = 3;
		this.frameCount = 0;
	}

	/** A hit by the ability on target: the local player's hits count toward its xp gain. */
	public final void reportHit(Entity target, Ability ability)
	{
		this.primaryTarget = target;
		if (this.isLocalPlayer()) {
			this.xpGain++;
		}
	}

	public final boolean usesRanged()
	{
		return this.target != null && this.target.range > 100;
	}

	public final boolean isImmobile()
	{
		return this.order != null || this.state == 7;
	}

	/** Asleep: the state in which the unit neither moves nor acts. */
	public final boolean isSleeping()
	{
		return this.state == 7;
	}

	/** Held by an attack order that runs its course before the unit acts again. */
	public final boolean isControlled()
	{
		return this.order != null;
	}

	/** Hidden from the others: no target marker is drawn over it. */
	public final boolean isLocked()
	{
		return !this.visible;
	}

	/** height scaled by the mana bar: mp of maxMp. */
	public final int clampRatio(int height)
	{
		return this.maxMp <= 0 ? 0 : height * Math.min(this.mp, this.maxMp) / this.maxMp;
	}

	/** The preview's walk cycle: the frame steps 0..5, one step per 4 calls. */
	public final void advanceAnim()
	{
		this.frameCount++;
		this.frame = this.frameCount / 4 % 6;
	}

	/** An amount shown on a counter, with thousands grouped. */
	public static String formatDuration(long value)
	{
		return Util.formatLongNumber(value);
	}

	/** The layer sprite ids of the unit wearing the given items: body, head, hair, then each item. */
	public final Vector getEquipmentLook(Item[] worn)
	{
		Vector layers = new Vector();
		layers.addElement(Short.valueOf((short)this.bodyType));
		layers.addElement(Short.valueOf((short)this.headId));
		layers.addElement(Short.valueOf((short)this.hairId));
		for (int i = 0; i < worn.length; ++i) {
			if (worn[i] != null && worn[i].getProperties() != null) {
				layers.addElement(Short.valueOf(worn[i].getProperties().spriteId));
			}
		}
		return layers;
	}

	public final void drawCharacter(Graphics g, int x, int y, Vector layers, int frameX, int frameY, boolean flipped, boolean shadow)
	{
		this.drawSprites(g, x, y, layers, frameX, frameY, flipped, shadow);
	}

	/** The unit's name, centred on x above the character preview. */
	public final void drawCharacterLabel(Graphics g, int x, int y)
	{
		TextRenderer.drawString(TextRenderer.titleFont, g, this.name, x, y, 2, -1, -16777216);
	}

	/** Back to standing, with no action running. */
	public final void resetAnimation()
	{
		this.action = null;
		this.frame = 0;
		this.frameCount = 0;
		this.state = 1;
	}

	public final void markDirty()
	{
		this.renderState = this.state;
	}

	/** A unit that stands still while its state says it moves is put back to standing. */
	public final void checkStuck()
	{
		if (this.isMoving() && !this.isMoving) {
			this.resetAnimation();
		}
	}

	/** Keeps the unit's pace toward (x, y): it moves when more than a step away. */
	public final void trackSpeed(short x, short y, boolean face)
	{
		this.isMoving = Math.abs(x - this.x) > this.speed || Math.abs(y - this.y) > this.speed;
		if (face && x != this.x) {
			this.facingDir = (byte)(x < this.x ? 3 : 2);
		}
	}

	/** The nearest free point around p, within radius, or null when p itself is free. */
	public final Point spreadAway(Point p, int radius, boolean vertical)
	{
		if (!this.isBlocked(p.x, p.y)) {
			return null;
		}
		for (int d = 1; d <= radius; ++d) {
			if (!this.isBlocked(p.x + d, p.y)) return Point.of(p.x + d, p.y);
			if (!this.isBlocked(p.x - d, p.y)) return Point.of(p.x - d, p.y);
			if (vertical && !this.isBlocked(p.x, p.y - d)) return Point.of(p.x, p.y - d);
			if (vertical && !this.isBlocked(p.x, p.y + d)) return Point.of(p.x, p.y + d);
		}
		return null;
	}

	/** The platform tile under (x, y) on the current map, or null. */
	public static Rect findTile(int x, int y)
	{
		return GameScreen2.getInstance().collisionMap.findTile(x, y);
	}

	/** The worn items' layer sprite ids, body first, in drawing order. */
	public final Vector buildActionList()
	{
		Vector layers = new Vector();
		layers.addElement(Short.valueOf((short)this.bodyType));
		layers.addElement(Short.valueOf((short)this.headId));
		layers.addElement(Short.valueOf((short)this.hairId));
		for (int i = 0; i < this.wornItems.size(); ++i) {
			Item item = (Item)this.wornItems.elementAt(i);
			if (item.getProperties() == null) {
				continue;
			}
			Short id = Short.valueOf(item.getProperties().spriteId);
			layers.addElement(id);
			if (!knownSprites.contains(id)) {
				knownSprites.addElement(id);
			}
		}
		return layers;
	}

	/** Draws each layer sprite (Short ids) at (x, y), feet at y, with the frame given. */
	public final void drawLayers(Graphics g, int x, int y, Vector layers, int frameX, int frameY, boolean flipped)
	{
		for (int i = 0; i < layers.size(); ++i) {
			Icons.drawFrame(g, ((Short)layers.elementAt(i)).shortValue(), flipped ? -360 : 0, x, y, frameX + frameY, 33);
		}
	}

	public final void drawSprites(Graphics g, int x, int y, Vector layers, int frameX, int frameY, boolean flipped, boolean shadow)
	{
		this.drawLayers(g, x, y, layers, frameX, frameY, flipped);
	}

	public final void paintWithParts(Graphics g, int x, int y, Vector layers, int sprite, int frame, boolean shown)
	{
		if (shown) {
			this.drawLayers(g, x, y, layers, sprite, frame, this.facingDir == 3);
		}
	}

	/** The frame of the unit's portrait: one per class. */
	public final int getPortraitFrame()
	{
		return 100 + this.tileIndex;
	}

	public final int getDepth()
	{
		return this.y;
	}

	public String getName()
	{
		return this.name;
	}

	public String getDescription()
	{
		return this.label != null ? this.label : this.name;
	}

	public void paintBase(Graphics g)
	{
		this.paintWithParts(g, this.x, this.y, this.buildActionList(), this.sprite, this.frame, this.visible);
		this.drawCharacterLabel(g, this.x, this.getTop());
	}

	public void paintOverlay(Graphics g)
	{
	}

	/** The unit's box: 24 wide, 60 high, standing on (x, y). */
	public int getLeft()
	{
		return this.x - 12;
	}

	public int getTop()
	{
		return this.y - 60;
	}

	public int getRight()
	{
		return this.x + 12;
	}

	public int getBottom()
	{
		return this.y;
	}

	public int getLayer()
	{
		return this.y;
	}
}
