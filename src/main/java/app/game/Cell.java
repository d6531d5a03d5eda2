/*
 * Small record of a kind code, stored narrowed to a byte, and a width.
 */
package app.game;

final public class Cell {

	public byte kind;
	public short width;

	public Cell(int kind) {
		this.kind = (byte) kind;
	}
}
