package app.game;

import java.util.Comparator;
import java.util.Vector;

public class ItemGroup2 {
   /**
    * One shared instance, created in the static block.
    */
   public static final Comparator BY_NAME;
   public String label;
   public int id;
   public String name;
   public int level;
   public Vector children;

   /**
    * level stays 0 and children null.
    */
   public ItemGroup2(int kind, String name) {
      super();
      this.id = kind;
      this.name = name;
   }

   public ItemGroup2(int kind, String name, int value) {
      super();
      this.id = kind;
      this.name = name;
      this.level = value;
   }

   // The given kind is ignored; entries with children are always of kind 1.
   public ItemGroup2(int ignoredKind, String name, Vector children) {
      super();
      this.id = 1;
      this.name = name;
      this.children = children;
   }

   static {
      BY_NAME = new NameComparator();
   }
}
