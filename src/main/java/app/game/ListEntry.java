package app.game;

import java.util.Comparator;
import java.util.Vector;

public final class ListEntry {
   /**
    * One shared instance, created in the static block.
    */
   public static final Comparator BY_NAME;
   public String extra;
   public int kind;
   public String name;
   public int value;
   public Vector children;

   /**
    * value stays 0 and children null.
    */
   public ListEntry(int kind, String name) {
      super();
      this.kind = kind;
      this.name = name;
   }

   public ListEntry(int kind, String name, int value) {
      super();
      this.kind = kind;
      this.name = name;
      this.value = value;
   }

   // The given kind is ignored; entries with children are always of kind 1.
   public ListEntry(int ignoredKind, String name, Vector children) {
      super();
      this.kind = 1;
      this.name = name;
      this.children = children;
   }

   static {
      BY_NAME = new NameComparator();
   }
}
