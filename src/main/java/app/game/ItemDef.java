/*
 * Plain item record, plus a tradability check on six type codes and a numeric value that types 12
 * and 10 parse from code.
 */
package app.game;

public final class ItemDef {
	public int cost;
	public int power;
	public int weight;
	public String description;
	public int count;
	public int value;
	public int rarity;
	public String code;
	public String name;
	public int level;
	public int type;

	public final boolean isTradable() {
		return this.type == 1 || this.type == 29 || this.type == 2 || this.type == 12 || this.type == 10 || this.type == 49;
	}

	/**
	 * A failed parse is logged and falls back to value, which every other type also returns.
	 */
	public final int getNumericValue() {
		try {
			if (this.type == 12 || this.type == 10) {
				return Integer.parseInt(this.code);
			}
		} catch (Exception e) {
			Util.logError(e);
		}

		return this.value;
	}
}
