package app.game;

import java.util.Vector;

public final class ItemList {
   public int maxItems;
   public int selected;
   public Vector items = new Vector();

   /**
    * Returns the first selected entry, or -1 if none. Every item must be a OptionButton.
    */
   public final int findFocusedIndex() {
      for(int var1 = 0; var1 < this.items.size(); ++var1) {
         OptionButton var2 = (OptionButton)this.items.elementAt(var1);
         if (var2.selected) {
            return var1;
         }
      }

      return -1;
   }

   /** The index of the selected entry, as the entries' handler records it. */
   public final int getSelection() {
      return this.selected;
   }

   public ItemList(int var1) {
      this.maxItems = var1;
   }

   public ItemList(int var1, int var2) {
      this.maxItems = var1;
      this.selected = var2;
   }
}
