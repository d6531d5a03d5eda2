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
   /* A monster type's data as Monster3.getInfo() reads it from Game.monsterData. */
   public String name;
   public short category;
   public byte typeCode;
   public byte behavior;
   /* how the monster wanders: 3 stays in place, 6 plays state animations, 9 and 11 never roam */
   public byte moveType;
   /* how far from its spawn point the monster may wander */
   public short range;
   public short width;
   public short height;
   public byte speed;
   /* per state, the frame indexes of its animation */
   public byte[][] animations;
   public SpriteFrame[] frames;
   /* the projectile types a ranged attack picks from, and the matching effect types */
   public short[] bulletIds = new short[0];
   public short[] bulletEffectIds = new short[0];
   /* where a projectile leaves the monster, or null for its centre */
   public Slot2 attackOffset;
   /* the target marker's frame and its y offset */
   public short j;
   public short g;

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
