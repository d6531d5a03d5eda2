package app.game;

import java.util.Comparator;

final class NameComparator implements Comparator {
   /**
    * Accepts only ItemGroup2 and is case-sensitive. A null name throws on the left side.
    */
   public final int compare(Object first, Object second) {
      ItemGroup2 left = (ItemGroup2)first;
      ItemGroup2 right = (ItemGroup2)second;
      return left.name.compareTo(right.name);
   }
}
