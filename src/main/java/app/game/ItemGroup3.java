package app.game;

public final class ItemGroup3 {
   public byte kind;
   /**
    * Java leaves this null until assigned. No array is created here.
    */
   public BoxInfo[] entries;
}
