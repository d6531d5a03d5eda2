/*
 * Holds an item type's id, type code, subtype, name and value; the constructor stores only the id,
 * narrowed to a short.
 */
package app.game;

public final class ItemInfo2 {
   public short itemId;
   public byte type;
   public byte subtype;
   public String name;
   public short value;

   public ItemInfo2(int id) {
      this.itemId = (short)id;
   }

   /**
    * True only for the sixteen type codes listed; any other code gives false.
    */
   public final boolean isTradeable() {
      try {
         if (this.type != 4 && this.type != 14 && this.type != 15 && this.type != 5 && this.type != 7 && this.type != 8 && this.type != 6 && this.type != 9 && this.type != 10 && this.type != 12 && this.type != 13 && this.type != 16 && this.type != 17 && this.type != 19 && this.type != 20 && this.type != 21) {
            return false;
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }
}
