/*
 * Sorts abilities by their type's value, then iconId, then id, all ascending, by subtracting the
 * ints.
 */
package app.game;

import java.util.Comparator;

final class ItemComparator implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      Ability first = (Ability)o1;
      Ability second = (Ability)o2;
      return first.getType().value == second.getType().value ? (first.getType().iconId == second.getType().iconId ? first.getType().id - second.getType().id : first.getType().iconId - second.getType().iconId) : first.getType().value - second.getType().value;
   }
}
