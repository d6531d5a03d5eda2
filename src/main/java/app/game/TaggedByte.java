/*
 * Pairs a byte, cast from an int so 200 becomes -56, with a string tag.
 */
package app.game;

public final class TaggedByte {

   public byte value;
   public String tag;

   public TaggedByte(int n) {
      value = (byte) n;
   }
}
