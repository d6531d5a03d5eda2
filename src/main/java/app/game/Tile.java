/*
 * Plain record of a tile's kind, order, position, layer, size and obstacle map.
 */
package app.game;

public final class Tile {

	public ObstacleMap obstacleMap;
	public byte kind;
	public byte order;
	public short x;
	public short y;
	public byte layer;
	public short width;
	public short height;
}
