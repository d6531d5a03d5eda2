/*
 * Sorts ItemGroup2 entries in ascending order of Pathfinder.score, computed for the owning
 * Pathfinder and each entry's name, so the lowest score comes first. Scores are computed anew on
 * every comparison.
 */
package app.game;

import java.util.Comparator;

/**
 * Comparator ordering list entries by their pathfinder score.
 *
 */
final class ValueComparator implements Comparator {
	@Override
	public int compare(Object obj1, Object obj2) {
		ItemGroup2 node1 = (ItemGroup2) obj1;
		ItemGroup2 node2 = (ItemGroup2) obj2;

		int score1 = Pathfinder.score(owner, node1.name);
		int score2 = Pathfinder.score(owner, node2.name);

		return score1 - score2;
	}

	final Pathfinder owner;

	ValueComparator(Pathfinder a) {
		owner = a;
	}
}
