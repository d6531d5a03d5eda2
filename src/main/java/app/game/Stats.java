/*
 * Per-entry record of weight, rank, tier, flags, positions, text and visibility. The accessors
 * pick horizontal values depending on whether the game runs right to left.
 */
package app.game;

final public class Stats {

	public short weight;
	public byte rank;
	public byte tier;
	public byte flags;
	public short minX;
	public short minY;

	public short leftX;
	public short rightX;

	public String label;
	public String hint;
	public int count;
	public boolean visible;

	public final short getRightX() {
		return Game.isRightToLeft() == false ? leftX : rightX;
	}

	public final short getLeftX() {
		return Game.isRightToLeft() == false ? rightX : (short) 0;
	}

	public Stats(int offset) {
		// The constructor argument is stored as the weight, narrowed to a short.
		this.weight = (short) offset;
	}
}
