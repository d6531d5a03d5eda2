package app.game;

import java.util.Comparator;

/**
 * Comparator ordering list entries by their pathfinder score.
 *
 */
final class ValueComparator implements Comparator {
	@Override
	public int compare(Object obj1, Object obj2) {
		ListEntry node1 = (ListEntry) obj1;
		ListEntry node2 = (ListEntry) obj2;

		// A lower Pathfinder score sorts first. Scores are recomputed on every comparison.
		int score1 = Pathfinder.score(owner, node1.key);
		int score2 = Pathfinder.score(owner, node2.key);

		return score1 - score2;
	}

	final Pathfinder owner;

	ValueComparator(Pathfinder a) {
		owner = a;
	}
}
