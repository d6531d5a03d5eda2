package app.game;

import java.util.Comparator;

/**
 * Orders ItemStacks by level, highest first, then by type id.
 */
final class LevelComparator implements Comparator
{
	public int compare(Object first, Object second)
	{
		ItemStack left = (ItemStack)first;
		ItemStack right = (ItemStack)second;
		return left.values[1] != right.values[1] ? right.values[1] - left.values[1] : left.values[0] - right.values[0];
	}
}
