package app.game;

import java.util.Vector;

/**
 * An inventory item: its type (id, looked up in Game2.itemTypes), where it lies (container and
 * slot), how many, and the property text ("id,level,max;id,level,max...") its stats are read from.
 * Containers are the local player's arrays: see Unit.findItemArray.
 */
public class Item
{
	/** Type codes 0 to 10 are the equipment slots a worn item goes into. */
	private static final int EQUIPMENT_CODES = 10;

	public int id;
	public byte container;
	public int slot;
	public int quantity = 1;
	public boolean locked;
	public boolean bound;
	public byte upgradeLevel;
	public int level;
	public byte bonus;
	public int durability;
	public int charges;
	public long expiry = -1L;
	public long ownerId = -1L;
	public String name = "";
	public String properties = "";
	public String inscription = "";
	public String notes = "";
	public int price;
	public int stock = -1;
	public int grade;
	public int power;
	public byte savedState;
	public int sortKey;
	public int usage;
	public int source;
	public int cost;
	public int goldPrice;
	public int gemPrice;
	public int tokenPrice;
	public int manaPrice;
	public int foodPrice;
	public int bagPrice;
	public int costGold;
	public int costGoldLeft;
	public int costAp;
	public int costMp;
	public int costBag;
	public int maxStack;
	public boolean marked;
	public boolean fixed;
	public boolean preview;
	public boolean reserved;
	public boolean stacked;
	public boolean dirty;
	public boolean defensive;
	/** The upgrade animation playing on the item's cell, if any. */
	public MapObject effect;
	/** A sprite drawn over the item's icon, if any. */
	public MapObject overlay;

	public Item()
	{
	}

	public Item(int typeId)
	{
		this.id = typeId;
	}

	public Item(int typeId, boolean bound)
	{
		this.id = typeId;
		this.bound = bound;
	}

	public Item(int typeId, boolean bound, int quantity)
	{
		this(typeId, bound);
		this.quantity = quantity;
	}

	/**
	 * Reads the item in the order the server writes it: s id, b container, s slot, i quantity,
	 * b upgradeLevel, b level, b bonus, bool locked, bool bound, l expiry (-1 none), l ownerId
	 * (-1 none), i price, str name, str properties, str inscription, str notes.
	 */
	public final Item readFrom(Packet packet)
	{
		this.id = packet.readShort();
		this.container = packet.readByte();
		this.slot = packet.readShort();
		this.quantity = packet.readInt();
		this.upgradeLevel = packet.readByte();
		this.level = packet.readByte();
		this.bonus = packet.readByte();
		this.locked = packet.readBoolean();
		this.bound = packet.readBoolean();
		this.expiry = packet.readLong();
		this.ownerId = packet.readLong();
		this.price = packet.readInt();
		this.name = packet.readString();
		this.properties = packet.readString();
		this.inscription = packet.readString();
		this.notes = packet.readString();
		return this;
	}

	/** The type definition: Game2.itemTypes[id]. getInfo, getDef, getTemplate, getDefinition, getData, getItemType and info give the same. */
	public final ItemInfo getProperties()
	{
		return Game2.getInstance().itemTypes[this.id];
	}

	public final ItemInfo getInfo()
	{
		return this.getProperties();
	}

	public final ItemInfo getDef()
	{
		return this.getProperties();
	}

	public final ItemInfo getTemplate()
	{
		return this.getProperties();
	}

	public final ItemInfo getDefinition()
	{
		return this.getProperties();
	}

	public final ItemInfo getData()
	{
		return this.getProperties();
	}

	public final ItemInfo getItemType()
	{
		return this.getProperties();
	}

	public final ItemInfo info()
	{
		return this.getProperties();
	}

	/** The stats of the property text, one per ';'-separated part; empty when there is none. */
	public final ItemStack[] getStats()
	{
		if (this.properties == null || this.properties.length() == 0) {
			return new ItemStack[0];
		}
		String[] parts = Util.split(this.properties, ";");
		ItemStack[] stats = new ItemStack[parts.length];
		for (int i = 0; i < parts.length; ++i) {
			stats[i] = new ItemStack(parts[i]);
		}
		return stats;
	}

	public final ItemStack[] getAttributes()
	{
		return this.getStats();
	}

	public final ItemStack[] getStacks()
	{
		return this.getStats();
	}

	/** Joins stats back into property text: the inverse of getStats. */
	public static String encodeStats(Vector stats)
	{
		String text = "";
		for (int i = 0; i < stats.size(); ++i) {
			if (i > 0) {
				text = text + ";";
			}
			text = text + ((ItemStack)stats.elementAt(i)).joinValues();
		}
		return text;
	}

	public static String encodeProperties(Vector stats)
	{
		return encodeStats(stats);
	}

	public static String joinProperties(Vector stats)
	{
		return encodeStats(stats);
	}

	public static String joinDescriptions(Vector stats)
	{
		return encodeStats(stats);
	}

	public static String buildDescription(Vector stats)
	{
		return encodeStats(stats);
	}

	public static String merge(Vector stats)
	{
		return encodeStats(stats);
	}

	public static String combine(Vector stats)
	{
		return encodeStats(stats);
	}

	/** The first stat in stats whose type (values[0]) is typeId, or null. */
	public final ItemStack findStat(Vector stats, int typeId)
	{
		for (int i = 0; i < stats.size(); ++i) {
			ItemStack stat = (ItemStack)stats.elementAt(i);
			if (stat.values[0] == typeId) {
				return stat;
			}
		}
		return null;
	}

	/**
	 * The bonus raises the level of every stat by bonus percent, plus extra: level 20 with
	 * bonus 10 becomes 22.
	 */
	public final void applyBonus(int extra)
	{
		ItemStack[] stats = this.getStats();
		Vector scaled = new Vector();
		for (int i = 0; i < stats.length; ++i) {
			if (stats[i].values[1] > 0) {
				stats[i].addLevel(stats[i].values[1] * this.bonus / 100 + extra);
			}
			scaled.addElement(stats[i]);
		}
		this.properties = encodeStats(scaled);
	}

	public final Item copy()
	{
		Item item = new Item(this.id, this.bound, this.quantity);
		item.container = this.container;
		item.slot = this.slot;
		item.locked = this.locked;
		item.upgradeLevel = this.upgradeLevel;
		item.level = this.level;
		item.bonus = this.bonus;
		item.durability = this.durability;
		item.charges = this.charges;
		item.expiry = this.expiry;
		item.ownerId = this.ownerId;
		item.name = this.name;
		item.properties = this.properties;
		item.inscription = this.inscription;
		item.notes = this.notes;
		item.price = this.price;
		item.grade = this.grade;
		item.power = this.power;
		return item;
	}

	public final Item duplicate()
	{
		return this.copy();
	}

	/** Item types that move the holder at once: the teleport types of WorldObject.isTeleport. */
	public static boolean isTeleportItem(int typeId)
	{
		return typeId == 102 || typeId == 136;
	}

	public final Item createCopy()
	{
		return this.copy();
	}

	/** One of the stack as an item of its own; the stack keeps its count. */
	public final Item split()
	{
		Item one = this.copy();
		one.quantity = 1;
		return one;
	}

	public final int getCount()
	{
		return this.quantity;
	}

	public final int getQuantity()
	{
		return this.quantity;
	}

	public final int getStackCount()
	{
		return this.quantity;
	}

	public final int stackCount()
	{
		return this.quantity;
	}

	public final int getValue()
	{
		return this.quantity;
	}

	public final int getWeight()
	{
		return this.quantity;
	}

	public final void setCount(int count)
	{
		this.quantity = count;
	}

	public final int getLevel()
	{
		return this.level;
	}

	public final void setLevel(int level)
	{
		this.level = level;
	}

	public final int getUpgradeLevel()
	{
		return this.upgradeLevel;
	}

	public final String levelText()
	{
		return "+" + this.level;
	}

	public final String getUpgradeLabel()
	{
		return "+" + this.upgradeLevel;
	}

	public final int getDurability()
	{
		return this.durability;
	}

	public final int getCharges()
	{
		return this.charges;
	}

	public final void setState(int state)
	{
		this.savedState = (byte)state;
	}

	public final int getPrice()
	{
		return this.price;
	}

	public final int getUnitPrice()
	{
		return this.price;
	}

	public final int unitPrice()
	{
		return this.price;
	}

	public final int getBuyPrice()
	{
		return this.getProperties().cost;
	}

	/** Items sell back for a quarter of their buy price. */
	public final int getSellPrice()
	{
		return this.getProperties().cost / 4;
	}

	public final int getSellValue()
	{
		return this.getSellPrice() * this.quantity;
	}

	/** The level required to wear the item. */
	public final int getPlayerLevel()
	{
		return this.getProperties().requiredLevel;
	}

	public final int getIcon()
	{
		return this.getProperties().iconId;
	}

	/** The shown name: the item's own name when it has one, else its type's. */
	public final String getDisplayName()
	{
		return this.isUnnamed() ? this.getProperties().name : this.name;
	}

	public final String getName()
	{
		return this.getDisplayName();
	}

	public final boolean isUnnamed()
	{
		return this.name == null || this.name.length() == 0;
	}

	/** When the item expires (the item popup's "Expires: " line): date, hours and minutes. */
	public final String getShortText()
	{
		return Util.formatTimestamp(this.expiry);
	}

	/** When the item expires, to the second. */
	public final String getFullText()
	{
		return Util.formatDateTime(this.expiry);
	}

	/** Formats a stack count: 1500 gives "1.5k", 2000000 gives "2m". */
	public static String formatCount(int count)
	{
		if (count >= 1000000) {
			return (count % 1000000 == 0 ? String.valueOf(count / 1000000) : String.valueOf(count / 100000 / 10.0F)) + "m";
		}
		if (count >= 1000) {
			return (count % 1000 == 0 ? String.valueOf(count / 1000) : String.valueOf(count / 100 / 10.0F)) + "k";
		}
		return String.valueOf(count);
	}

	/** Draws the item's icon centred on the current origin. */
	public final void render(Graphics g)
	{
		Icons.drawIcon(g, this.getIcon(), 0, 0, 0, 3);
	}

	/**
	 * An owned item carries its owner's id (ContextMenu shows the owner line for it): the work
	 * screens take it as the piece worked on, and items without one as materials.
	 */
	public final boolean isOwned()
	{
		return this.ownerId != -1L;
	}

	/** A marked item is the one in use (its cell shows a frame). */
	public final boolean isActive()
	{
		return this.marked;
	}

	/** Ends the item's use; true when it was in use. */
	public final boolean resetState()
	{
		boolean wasActive = this.marked;
		this.marked = false;
		return wasActive;
	}

	/** Brewing materials: type 25, the items whose value fills the brewing progress. */
	public final boolean isMaterial()
	{
		return this.getProperties().typeCode == 25;
	}

	public final boolean isLocked()
	{
		return this.locked;
	}

	public final boolean isBound()
	{
		return this.bound;
	}

	public final boolean isExpired()
	{
		return this.expiry != -1L && this.expiry < System.currentTimeMillis();
	}

	public final boolean isPermanent()
	{
		return this.expiry == -1L;
	}

	public final boolean isValid()
	{
		return this.quantity > 0 && !this.isExpired();
	}

	public final boolean isAvailable()
	{
		return this.isValid() && !this.locked;
	}

	public final boolean isSelectable()
	{
		return !this.locked && !this.fixed;
	}

	public final boolean isTradeable()
	{
		return !this.bound && (this.getProperties().flags & ItemInfo.TRADEABLE) != 0;
	}

	public final boolean isSellable()
	{
		return !this.locked && this.isTradeable();
	}

	public final boolean isListable()
	{
		return this.isSellable() && this.isPermanent();
	}

	public final boolean isSplittable()
	{
		return this.quantity > 1 && !this.locked;
	}

	public final boolean showsCount()
	{
		return this.getProperties().stackable;
	}

	public final boolean isUsable()
	{
		return (this.getProperties().flags & ItemInfo.USABLE) != 0;
	}

	public final boolean opensUseScreen()
	{
		return this.isUsable() && this.getProperties().stackable && this.quantity > 1;
	}

	public final boolean hasSkillRequirement()
	{
		return this.getProperties().goldCost > 0;
	}

	public final boolean isEquippable()
	{
		int code = this.getProperties().typeCode;
		return code >= 0 && code <= EQUIPMENT_CODES;
	}

	public final boolean isWeapon()
	{
		return this.getProperties().typeCode == 0;
	}

	public final boolean isArmor()
	{
		return this.getProperties().typeCode == 1;
	}

	public final boolean isShield()
	{
		return this.getProperties().typeCode == 2;
	}

	/** Weapon and armour take a bonus on their main stat. */
	public final boolean isWeaponOrArmorBonus()
	{
		return this.isWeapon() || this.isArmor() || this.isShield();
	}

	/** A two-handed weapon: its upgrade reaches 17 instead of 16. */
	public final boolean isWide()
	{
		return this.isWeapon() && this.getProperties().kind == 1;
	}

	public final boolean isUpgradable()
	{
		return this.isEquippable() && this.upgradeLevel < (this.isWide() ? 17 : 16);
	}

	/** The socketing screen takes the base equipment and its addons: stones (32), gems (35), runes (36). */
	public final boolean isCombinable()
	{
		int code = this.getProperties().typeCode;
		return this.isEquippable() && !this.locked || code == 32 || code == 35 || code == 36;
	}

	/** Brewing materials come in three kinds, by the type's kind. */
	public final boolean isPrimaryKind()
	{
		return this.getProperties().kind == 1;
	}

	public final boolean isSecondaryKind()
	{
		return this.getProperties().kind == 2;
	}

	public final boolean isTertiaryKind()
	{
		return this.getProperties().kind == 3;
	}

	/** The brewing bag lists its materials and the upgradable items they raise. */
	public final boolean isBrewable()
	{
		return this.isMaterial() || this.isUpgradable();
	}

	/** Whether a stat of the given type is in the property text. */
	private boolean hasStat(int statId)
	{
		ItemStack[] stats = this.getStats();
		for (int i = 0; i < stats.length; ++i) {
			if (stats[i].values[0] == statId) {
				return true;
			}
		}
		return false;
	}

	public final boolean addsStat353()
	{
		return this.hasStat(353);
	}

	public final boolean addsStat563()
	{
		return this.hasStat(563);
	}

	public final boolean addsStat565()
	{
		return this.hasStat(565);
	}

	public final boolean addsStat567()
	{
		return this.hasStat(567);
	}

	/**
	 * How many of available addons each of the stat's next levels takes: one per level up to the
	 * stat's max.
	 */
	public final int[] computeSlots(int available, int typeId)
	{
		ItemStack stat = this.findStat(toVector(this.getStats()), typeId);
		int free = stat == null ? 0 : Math.max(0, stat.getMaxLevel() - stat.values[1]);
		int[] counts = new int[Math.min(free, available)];
		for (int i = 0; i < counts.length; ++i) {
			counts[i] = i + 1;
		}
		return counts;
	}

	private static Vector toVector(ItemStack[] stats)
	{
		Vector vector = new Vector();
		for (int i = 0; i < stats.length; ++i) {
			vector.addElement(stats[i]);
		}
		return vector;
	}

	/** The work screens take equipment; each names the kind of item it works on. */
	public final boolean canRefine()
	{
		return this.isUpgradable();
	}

	/** What the new-stat-line screen (UnitMenuScreen) lists. */
	public final boolean canSocket()
	{
		return this.isUpgradable();
	}

	/** What the combine screen (CombineScreen) lists. */
	public final boolean canEnchant()
	{
		return this.isSelectable();
	}

	public final boolean canSetGem()
	{
		return this.canSocket();
	}

	public final boolean canCombine()
	{
		return this.isCombinable();
	}

	/** What the enhance screen (ItemScreen) lists. */
	public final boolean canInfuse()
	{
		return this.isTradeable();
	}

	/** What the fuse screen (InventoryScreen3) lists. */
	public final boolean canFuse()
	{
		return this.isSellable();
	}

	public final boolean canForge()
	{
		return this.isEquippable();
	}

	public final boolean canTemper()
	{
		return this.isEquippable() && this.upgradeLevel >= 10;
	}

	public final boolean canTradeIn()
	{
		return this.isTradeable() && !this.locked;
	}

	public final boolean canCollect()
	{
		return !this.locked && !this.bound;
	}

	/** What the dismantle screen (InventoryScreen5) lists. */
	public final boolean canRepair()
	{
		return this.isUsable();
	}

	public final boolean canReforge()
	{
		return this.isEquippable() && this.getStats().length > 0;
	}

	/** What the renew screen (RentalPanel) takes: a rented item, one with an expiry. */
	public final boolean canBless()
	{
		return !this.isPermanent() && !this.bound;
	}

	public final boolean canExtract()
	{
		return this.isEquippable() && this.getStats().length > 0;
	}

	public final boolean canBrew()
	{
		return this.isBrewable();
	}

	/** What the transform screen (CraftPanel) lists. */
	public final boolean canFeed()
	{
		return this.isSelectable();
	}

	public final boolean canMix()
	{
		return this.getProperties().typeCode == 35;
	}

	public final boolean canCook()
	{
		return this.getProperties().typeCode == 36;
	}

	/** Recipes 60 to 63 each take one equipment slot: weapon, armour, shield, any other. */
	public final boolean fitsRecipe60()
	{
		return this.isWeapon();
	}

	public final boolean fitsRecipe61()
	{
		return this.isArmor();
	}

	public final boolean fitsRecipe62()
	{
		return this.isShield();
	}

	public final boolean fitsRecipe63()
	{
		return this.isEquippable() && !this.isWeaponOrArmorBonus();
	}
}
