/*
 * Holds one property as comma-separated ints. values[0] indexes Game2's propertyTypes, values[1]
 * is the level, and the optional values[2] and values[3] are a max and an extra figure. The
 * describe methods feed these numbers into the type's format text through Util.format. For a few
 * type ids they scale levels by ten; for others they insert effect or item names. The constructor
 * and joinValues convert between the text and the array. Category checks classify the property,
 * and toBaseItemId and getTypeCode map between two id ranges.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Comparator;

public final class ItemStack
{
	public int[] values;

	/**
	 * Each field becomes one int, so "256,4,-1" gives {256, 4, -1}. A non-numeric field makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public ItemStack(String data)
	{
		String[] values = Util.split(data, ",");
		this.values = new int[values.length];

		for (int i = 0; i < values.length; ++i) {
			this.values[i] = Integer.parseInt(values[i]);
		}

	}

	/**
	 * Maps 406 to 413 onto 199 to 206 (each 207 lower); any other id gives -1. getTypeCode
	 * reverses this mapping.
	 */
	public static int toBaseItemId(int index)
	{
		switch (index) {
			case 406:
				return 199;
			case 407:
				return 200;
			case 408:
				return 201;
			case 409:
				return 202;
			case 410:
				return 203;
			case 411:
				return 204;
			case 412:
				return 205;
			case 413:
				return 206;
			default:
				return -1;
		}
	}

	/**
	 * Builds level 0, max -1 (none) and extra 0, so itemType 409 gives "202,0,-1,0".
	 */
	public static ItemStack createDefault(int itemType)
	{
		return new ItemStack(toBaseItemId(itemType) + ",0,-1,0");
	}

	/**
	 * Only the seven listed ids get scaled text: level and max are divided by ten, dropping the
	 * decimal for multiples of ten, so 25 gives "2.5" and 30 gives "3". Other ids return null, and
	 * callers then use the raw numbers.
	 */
	private String[] formatLevels()
	{
		String maxLevel;
		String lowLevel;
		if (this.getItemInfo().id != 344 && this.getItemInfo().id != 369 &&
				this.getItemInfo().id != 375 && this.getItemInfo().id != 267 &&
				this.getItemInfo().id != 343 && this.getItemInfo().id != 368 &&
				this.getItemInfo().id != 412) {
			return null;
		}
		else {
			lowLevel = this.values[1] / 10.0F + "";
			if (this.values[1] % 10 == 0) {
				lowLevel = this.values[1] / 10 + "";
			}

			maxLevel = this.getMaxLevel() / 10.0F + "";
			if (this.getMaxLevel() % 10 == 0) {
				maxLevel = this.getMaxLevel() / 10 + "";
			}

			return new String[]
			{ lowLevel, maxLevel };
		}
	}

	public final ItemInfo getItemInfo()
	{
		return Game2.getInstance().propertyTypes[this.values[0]];
	}

	/**
	 * Shows a "(level-max)" range when both are set and differ, otherwise the level if it is set,
	 * otherwise the max. With neither set the text is empty.
	 */
	public final String describeWithBonus(byte bonus)
	{
		String display = "";
		if (this.values[1] >= 0 && this.getMaxLevel() >= 0 &&
				this.values[1] != this.getMaxLevel()) {
			String[] levels = this.formatLevels();
			if (levels != null) {
				display = Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
						"(" + levels[0] + "-" + levels[1] + ")");
			}
			else {
				display = Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
						"(" + this.values[1] + "-" + this.getMaxLevel() + ")");
			}
		}
		else if (this.values[1] >= 0) {
			String[] levels = this.formatLevels();
			if (levels != null) {
				display = Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, levels[0]);
				// The bonus is measured on a temporary Item of definition 314 that carries this
				// stat and the bonus. After applyBonus(0) its first stat's level is shown in
				// tenths as a percent, so 35 reads "+3.5%".
				if (bonus > 0) {
					Item item = new Item(314);
					item.bonus = bonus;
					item.properties = this.joinValues();
					item.applyBonus(0);
					ItemStack property = item.getStats()[0];
					display = property.values[1] % 10 == 0 ?
							display + " (" + NameTranslations.current.bonusLabel + " +" +
									(property.values[1] / 10) + "%)" :
							display + " (" + NameTranslations.current.bonusLabel +
									" +" + (property.values[1] / 10.0F) + "%)";
				}
			}
			else {
				display = Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, this.values[1] + "");
				if (bonus > 0) {
					Item item = new Item(314);
					item.bonus = bonus;
					item.properties = this.joinValues();
					item.applyBonus(0);
					display = display + " (" + NameTranslations.current.bonusLabel +
							" +" + item.getStats()[0].values[1] + ")";
				}
			}
		}
		else if (this.getMaxLevel() >= 0) {
			display = Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, this.getMaxLevel() + "");
		}

		return display;
	}

	public final String describeEffect(int value)
	{
		if (this.values[0] == 310) {
			return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, Game2.getInstance().effectTypes[this.values[1]].name);
		}
		else if (this.getItemInfo().category == 54) {
			return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, Util.formatValue(this.values[1]));
		}
		else if (this.getItemInfo().category == 52) {
			String text = Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, this.values[1] + "");

			for (int index = 0; index < Game2.getInstance().effectTypes.length; ++index) {
				if (Game2.getInstance().effectTypes[index].ownerId == value &&
						Game2.getInstance().effectTypes[index].group == this.getItemInfo().group) {
					return text.replaceAll("@", Game2.getInstance().effectTypes[index].name);
				}
			}

			return null;
		}
		else if (this.getItemInfo().id == 98) {
			return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, this.values[1] / 100.0F + "");
		}
		else {
			String[] levels = this.formatLevels();
			return levels != null ? Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, levels[0]) :
					Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, this.values[1] + "");
		}
	}

	public final boolean meetsRequirement(boolean check)
	{
		try {
			// The fourth value must reach 17 when check is true and 16 otherwise. With fewer than
			// four values the index throws and the result is false.
			return this.values[3] >= (check ? 17 : 16);
		} catch (Exception e) {
			return false;
		}
	}

	public final String describeSource()
	{
		// A level of -1 means no specific source. Otherwise the level indexes effectTypes, and the
		// max, when present, follows the separator.
		if (this.values[1] == -1) {
			return NameTranslations.current.anySourceText;
		}
		else {
			return this.getMaxLevel() == -1 ? Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
					Game2.getInstance().effectTypes[this.values[1]].name + NameTranslations.current.sourceSuffix) : Util.format(
					Game2.getInstance().propertyTypes[this.values[0]].name, Game2.getInstance().effectTypes[this.values[1]].name +
							NameTranslations.current.sourceLevelSeparator + this.getMaxLevel());
		}
	}

	/**
	 * Adds the extra value, when present, to bonus, turns tens into levels and caps at the max.
	 * Level 5, max 8, extra 12 and bonus 30 give 5 + 42 / 10 = 9, capped to 8. With no max entry
	 * the cap is -1, so any result above -1 becomes -1.
	 */
	public final String describeCap(int bonus)
	{
		int levels = bonus;

		if (this.values.length > 3) {
			levels = bonus + this.values[3];
		}

		levels = this.values[1] + levels / 10;
		if (levels > this.getMaxLevel()) {
			levels = this.getMaxLevel();
		}

		return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, levels + "")
				.replaceAll("@", this.getMaxLevel() + "");
	}

	public final int setLevel(int newLevel)
	{
		this.values[1] = newLevel;
		return newLevel;
	}

	/**
	 * Scaled ids show a range only for id 412. Ids 436 and 427 name the item definition indexed by
	 * the level, category 55 names an effect, and other types fall back to range, level, max or an
	 * empty string.
	 */
	public final String describeStats()
	{
		String[] levels = this.formatLevels();
		if (levels != null) {
			return this.values[1] >= 0 && this.getMaxLevel() >= 0 &&
					this.values[1] != this.getMaxLevel() && this.values[0] == 412 ?
					Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
							"(" + levels[0] + "-" + levels[1] + ")") :
					Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, levels[0]);
		}
		else if (this.values[0] == 436 && this.values[1] > 0) {
			return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
					Game2.getInstance().itemDefinitions[this.values[1]].name.replaceAll(NameTranslations.current.nameTagToStrip, "").trim());
		}
		else if (this.values[0] == 427 && this.values[1] > 0) {
			return NameTranslations.current.linkedItemPrefix + " " + Game2.getInstance().itemDefinitions[this.values[1]].name;
		}
		else if (this.getItemInfo().category == 55) {
			return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, Game2.getInstance().effectTypes[this.values[1]].name);
		}
		else if (this.values[1] >= 0 && this.getMaxLevel() >= 0 &&
				this.values[1] != this.getMaxLevel()) {
			return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
					"(" + this.values[1] + "-" + this.getMaxLevel() + ")");
		}
		else if (this.values[1] >= 0) {
			return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name, this.values[1] + "");
		}
		else {
			return this.getMaxLevel() >= 0 ? Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
					this.getMaxLevel() + "") : "";
		}
	}

	public final int addLevel(int delta)
	{
		// Like setLevel and setMaxLevel, returns the value now stored; setMaxLevel needs at least
		// three values.
		return this.values[1] += delta;
	}

	public final String describeCost()
	{
		return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
				Util.formatNumber(this.values[1]) + " / " + Game2.getInstance().formatMaximum(this.getMaxLevel()));
	}

	public final int setMaxLevel(int maxLevel)
	{
		this.values[2] = maxLevel;
		return maxLevel;
	}

	public final String describeValue()
	{
		return Util.format(Game2.getInstance().propertyTypes[this.values[0]].name,
				Util.formatNumber(this.values[1])).replaceAll("@", Util.formatNumber(this.getMaxLevel()));
	}

	public final int getItemId()
	{
		return this.values[0];
	}

	public final int getLevel()
	{
		return this.values[1];
	}

	public final int getMaxLevel()
	{
		// Fewer than three values reads as -1, the same as an explicit -1, which is why callers
		// test >= 0 for a set max.
		return this.values.length < 3 ? -1 : this.values[2];
	}

	/**
	 * Reverses the constructor: {256, 4, -1} joins to "256,4,-1" with no trailing comma.
	 */
	public final String joinValues()
	{
		String joined = "";

		for (int index = 0; index < this.values.length; ++index) {
			joined = joined + this.values[index];
			if (index < this.values.length - 1) {
				joined = joined + ",";
			}
		}

		return joined;
	}

	public final int getTypeCode()
	{
		byte type = this.getItemInfo().category;
		// Although default sits mid-switch, categories 5, 6, 11, 12, 17 and 19 still match their
		// own cases. Only other categories reach default, which maps 199 to 206 onto 406 to 413,
		// else -1; each inner branch returns.
		switch (type) {
			case 3:
				return 793;
			case 4:
				return 795;
			default:
				switch (this.values[0]) {
					case 199:
						return 406;
					case 200:
						return 407;
					case 201:
						return 408;
					case 202:
						return 409;
					case 203:
						return 410;
					case 204:
						return 411;
					case 205:
						return 412;
					case 206:
						return 413;
					default:
						return -1;
				}
			case 5:
				return 797;
			case 6:
				return 798;
			case 11:
				return 794;
			case 12:
				return 796;
			case 19:
				return 792;
			case 17:
				return 791;
		}
	}

	public final int getExtraValue()
	{
		try {
			// With no fourth value the index throws and 0 is returned.
			return this.values[3];
		} catch (Exception e) {
			return 0;
		}
	}

	public final boolean isEquipment()
	{
		// Nine categories count as equipment: 3 to 7, 10, 11, 12 and 19.
		return this.getItemInfo().category == 19 ||
				this.getItemInfo().category == 3 ||
				this.getItemInfo().category == 11 ||
				this.getItemInfo().category == 4 ||
				this.getItemInfo().category == 12 ||
				this.getItemInfo().category == 5 ||
				this.getItemInfo().category == 6 ||
				this.getItemInfo().category == 7 ||
				this.getItemInfo().category == 10;
	}

	public final boolean isSpecialItem()
	{
		return this.getItemInfo().id == 349 || this.getItemInfo().id == 350 ||
				this.getItemInfo().id == 298;
	}

	public final boolean isWeaponOrArmor()
	{
		// Adds categories 8 and 17 to the equipment set.
		return this.getItemInfo().category == 8 || this.isEquipment() ||
				this.getItemInfo().category == 17;
	}

	public final int getCurrentValue()
	{
		return this.values[1];
	}

	public final int getMaxValue()
	{
		return this.getMaxLevel();
	}

	public final int getMax()
	{
		return this.getMaxLevel();
	}

	/** "(level-max)" of the type's text when both are set and differ, else the plain stats text. */
	public final String describeRange()
	{
		return this.describeStats();
	}

	/** A stat at its max level is shown highlighted. */
	public final boolean isHighlighted()
	{
		return this.getMaxLevel() >= 0 && this.values[1] >= this.getMaxLevel();
	}

	/** The stats an extraction can take out, in the order InventoryScreen4 counts them: weapon, armour, skill and equipment stats. */
	public final boolean isSelectable()
	{
		return this.isWeaponOrArmor();
	}

	public static final Comparator COMPARATOR = new LevelComparator();
	/**
	 * Both names refer to the same comparator instance.
	 */
	public static final Comparator sortOrder = COMPARATOR;
}
