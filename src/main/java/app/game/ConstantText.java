package app.game;

/**
 * toString builds 29 bytes, each the low byte of an unsigned-shifted constant. It decodes them
 * with the platform default charset and sets value as a side effect.
 */
final class ConstantText {
   int value;

   public final String toString() {
      byte[] bytes = new byte[29];
      bytes[0] = (byte)(-1305212728 >>> 16);
      bytes[1] = (byte)(898807971 >>> 24);
      bytes[2] = (byte)(-959138304 >>> 21);
      bytes[3] = (byte)(-898419794 >>> 12);
      bytes[4] = (byte)(-1818080043 >>> 2);
      bytes[5] = (byte)(-796224309 >>> 1);
      bytes[6] = (byte)(-1520256420 >>> 16);
      bytes[7] = (byte)(221399040 >>> 16);
      bytes[8] = (byte)(1851098842 >>> 5);
      bytes[9] = (byte)(-1795175219 >>> 1);
      bytes[10] = (byte)(-1140442420 >>> 12);
      bytes[11] = (byte)(-432117991 >>> 20);
      bytes[12] = (byte)(-157727993 >>> 14);
      bytes[13] = (byte)(-1060459380 >>> 17);
      bytes[14] = (byte)(-1688338161 >>> 23);
      bytes[15] = (byte)(1716535914 >>> 20);
      bytes[16] = (byte)(1254569074 >>> 12);
      bytes[17] = (byte)(1873765131 >>> 8);
      bytes[18] = (byte)(-660925417 >>> 15);
      bytes[19] = (byte)(1099308469 >>> 12);
      bytes[20] = (byte)(-959348554 >>> 21);
      bytes[21] = (byte)(86347823 >>> 10);
      bytes[22] = (byte)(-233133430 >>> 15);
      bytes[23] = (byte)(-1771399788 >>> 20);
      bytes[24] = (byte)(-400331195 >>> 12);
      bytes[25] = (byte)(-711559576 >>> 18);
      bytes[26] = (byte)(936406340 >>> 24);
      bytes[27] = (byte)(-1609693712 >>> 14);
      this.value = 61244676;
      bytes[28] = (byte)(61244676 >>> 13);
      return new String(bytes);
   }
}
