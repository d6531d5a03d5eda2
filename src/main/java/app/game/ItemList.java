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
      for(int i = 0; i < this.items.size(); ++i) {
         OptionButton button = (OptionButton)this.items.elementAt(i);
         if (button.selected) {
            return i;
         }
      }

      return -1;
   }

   /** The index of the selected entry, as the entries' handler records it. */
   public final int getSelection() {
      return this.selected;
   }

   public ItemList(int maxItems) {
      this.maxItems = maxItems;
   }

   public ItemList(int maxItems, int selected) {
      this.maxItems = maxItems;
      this.selected = selected;
   }
}
