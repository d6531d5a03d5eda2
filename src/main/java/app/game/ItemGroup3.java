package app.game;

public final class ItemGroup3 {
   public byte kind;
   /**
    * Java leaves this null until assigned. No array is created here.
    */
   public BoxInfo[] entries;
   /* An object type's animation (Game.objectDefs, MapObject.getDef()): one image part per frame. */
   public Slot2[] frames = new Slot2[0];
}
