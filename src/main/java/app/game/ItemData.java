/*
 * Holds a kind byte, a label and a count narrowed to short.
 */
package app.game;

public final class ItemData {
   public byte kind;
   public String label;
   public short count;

   public ItemData(byte kind, String label, int count) {
      this.kind = kind;
      this.label = label;
      this.count = (short)count;
   }
}
