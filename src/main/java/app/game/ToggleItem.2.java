package app.game;

public final class ToggleItem extends SelectableItem {
   /**
    * Starts unchecked; nothing in this class changes it.
    */
   public boolean checked;

   public ToggleItem() {
      super();
      this.checked = false;
   }
}
