/*
 * Orders entities so that any Monster3 whose typeId equals the client's priorityTypeId comes
 * first, and the rest by Manhattan distance from Unit.current(), nearest first. Every element
 * compared must be an Entity, since both arguments are cast without a check.
 */
package app.game;

import java.util.Comparator;

/**
 * Object comparator for game entities sorted by distance to the player,
 * with entities of the priority type first.
 *
 */
final class DistanceComparator implements Comparator {

	@Override
	public int compare(Object o, Object o1) {
		Entity first = (Entity) o;
		Entity second = (Entity) o1;

		if (first instanceof Monster3 && ((Monster3) first).typeId == Client.getInstance().priorityTypeId && (!(second instanceof Monster3) || ((Monster3) second).typeId != Client.getInstance().priorityTypeId)) {
			return -1;
		}
		// When both or neither are priority monsters, neither early return fires and distance
		// decides.
		if (second instanceof Monster3 && ((Monster3) second).typeId == Client.getInstance().priorityTypeId && (!(first instanceof Monster3) || ((Monster3) first).typeId != Client.getInstance().priorityTypeId)) {
			return 1;
		}

		int i = Util.manhattanDistance(
				Unit.current().x,
				Unit.current().y, first.x, first.y);
		int j = Util.manhattanDistance(
				Unit.current().x,
				Unit.current().y, second.x, second.y);

		// For example, distances 3 and 7 give -4, so first sorts before second.
		return i - j;
	}

	DistanceComparator() {
	}
}
