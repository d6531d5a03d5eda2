package app.game;

import java.util.Comparator;

final class NameComparator implements Comparator {
   /**
    * Orders ItemGroup2 by name, or the entries of a SearchListDialog (String[]) by element 0, the
    * shown name; case-sensitive. A null name throws on the left side.
    */
   public final int compare(Object first, Object second) {
      if (first instanceof String[]) {
         return ((String[])first)[0].compareTo(((String[])second)[0]);
      }
      ItemGroup2 left = (ItemGroup2)first;
      ItemGroup2 right = (ItemGroup2)second;
      return left.name.compareTo(right.name);
   }
}
