package app.game;

final class Projectile {
   private double period;
   private int centerX;
   int ticks;
   private double angle;
   private float speed;
   public double y;
   public double x;
   int kind;
   private int centerY;
   final ItemListScreen owner;

   /**
    * Defaults are period 500 and speed 200; kinds 1 to 4 override them and any other kind keeps
    * the defaults. ticks starts at 1000.
    */
   public Projectile(ItemListScreen owner, int centerX, int centerY, int kind) {
      this.owner = owner;
      this.ticks = 1000;
      this.speed = 200.0F;
      this.angle = 0.0D;
      this.period = 500.0D;
      this.centerX = centerX;
      this.centerY = centerY;
      this.kind = kind;
      switch(this.kind) {
      case 1:
         this.period = 1000.0D;
         break;
      case 2:
         this.period = 800.0D;
         this.speed = 240.0F;
         break;
      case 3:
         this.period = 700.0D;
         this.speed = 180.0F;
         break;
      case 4:
         this.period = 900.0D;
         this.speed = 220.0F;
      }

   }

   // Moves along a circle around the center, one full turn every period ticks
   public final void update() {
      // Position uses the angle from the previous call, so it lags one tick. speed acts as the
      // radius.
      this.x = (double)this.centerX + (double)this.speed * Math.cos(this.angle);
      this.y = (double)this.centerY + (double)this.speed * Math.sin(this.angle);
      double tick = (double)(++this.ticks);
      double period = this.period;
      // With period 500 and tick 1125: 125 / 500 = 0.25 of a turn, which is PI / 2.
      this.angle = tick % period / period * 2.0D * Math.PI;
   }
}
