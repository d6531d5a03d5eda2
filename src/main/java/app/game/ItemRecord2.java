/*
 * Holds a record whose type is set at construction, narrowed to a byte.
 */
package app.game;

public final class ItemRecord2 {
   public byte type;
   public byte flags;
   public String title;
   public short value;

   public ItemRecord2(int type) {
      this.type = (byte)type;
   }
}
