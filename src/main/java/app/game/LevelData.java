package app.game;

public final class LevelData {
   public short[][] levelGrid;
   public EntryHolder[] spawns;
   public Slot2 sprite;
   public short spawnX;
   public short spawnY;
   public short exitX;
   public short exitY;
   public String title;
   public String description;
   public short typeId;
   public short goldReward;
   public byte tileset;
   public byte background;
   public byte musicId;
   public short difficulty;
   public short unlockLevel;
   public short timeLimit;
   public int[] minValues;
   public int[] maxValues;

   public LevelData(int typeId) {
      this.typeId = (short)typeId;
   }

   /**
    * Both strings hold comma-separated integers. A bad number stops parsing silently. The array
    * already allocated keeps zeros for the rest, and maxValues stays unset if minValues failed.
    * The two arrays may differ in length.
    */
   public final void parseRanges(String minText, String maxText) {
      try {
         String[] parts = Util.split(minText, ",");
         this.minValues = new int[parts.length];

         for(int i = 0; i < parts.length; ++i) {
            this.minValues[i] = Integer.parseInt(parts[i]);
         }

         parts = Util.split(maxText, ",");
         this.maxValues = new int[parts.length];

         for(int i = 0; i < parts.length; ++i) {
            this.maxValues[i] = Integer.parseInt(parts[i]);
         }
      } catch (Exception ignored) {
      }

   }
}
