/*
 * A map monster whose bounds, starting hp and animation come from the tile spec GameScreen2 holds
 * for its typeId. Each tick, the spec's height decides what it keeps: a repeating Emitter (height
 * 0 or more) or a Monster3 whose position it follows (height below -1). paintOverlay draws the
 * projectile, else the emitter, else the plain sprite, with tint or alpha changes from GameScreen2
 * state. Specs with width 11 make the monster vanish for random pauses between emitter cycles.
 */
package app.game;

public final class Monster extends Entity {
   public short typeId;
   public byte variant;
   public int hp;
   public Emitter effect;
   public Monster3 projectile;
   public short spawnX;
   public short spawnY;
   private int cooldown;

   /**
    * Half of spec.x lies on each side of x; x 100 with spec.x 31 gives 85..115, odd widths losing
    * a pixel to integer division.
    */
   @Override
   public final int getRight() {
      return this.x + this.getSpec().x / 2;
   }

   @Override
   public final int getBottom() {
      return this.y;
   }

   @Override
   public final int getLeft() {
      return this.x - this.getSpec().x / 2;
   }

   @Override
   public final int getTop() {
      return this.y - this.getSpec().y;
   }

   @Override
   public final int getLayer() {
      // hp starts at the spec's layer value in the constructor.
      return this.hp;
   }

   @Override
   public final String getName() {
      return null;
   }

   @Override
   public final String getDescription() {
      return null;
   }

   @Override
   public final void paintBase(Graphics g) {
   }

   @Override
   public final void paintOverlay(Graphics g) {
      long now = System.currentTimeMillis();
      // While the GameScreen2 timer is running, specs with layer above 5 are not drawn at all, and
      // the rest are tinted.
      if (GameScreen2.getInstance().expireTime > now && Game.instance().screenManager instanceof GameScreen2) {
         if (this.getSpec().layer > 5) {
            return;
         }

         g.setTint(0.3F, 0.0F);
      } else if (GameScreen2.getInstance().getCurrentTemplate().kind == 15) {
         if (this.typeId == 328) {
            // Type 328 in kind-15 templates is drawn only when facing is past 80, and it skips the
            // cooldown and effect paths.
            if (GameScreen2.getInstance().facing > 80) {
               Icons.drawSprite(g, this.typeId, Util.paletteOf(this.variant), this.x, this.y, this.getSpec().x, this.getSpec().y, 33);
            }

            return;
         }

         if (GameScreen2.getInstance().facing > 20) {
            // Integer division: facing 45 gives 45 / 20 * 30 = 60.
            g.setAlpha(GameScreen2.getInstance().facing / 20 * 30);
         }
      }

      // While cooldown is positive nothing is drawn, so the pauses set in tick show as gaps.
      if (this.cooldown <= 0) {
         if (this.projectile != null) {
            this.projectile.paintOverlay(g);
         } else if (this.effect != null) {
            this.effect.paintOverlay(g);
         } else {
            Icons.drawSprite(g, this.typeId, Util.paletteOf(this.variant), this.x, this.y, this.getSpec().x, this.getSpec().y, 33);
         }

         // Restores the drawing state changed by the tint or alpha branches above.
         if (GameScreen2.getInstance().expireTime > now || GameScreen2.getInstance().getCurrentTemplate().kind == 15 && GameScreen2.getInstance().facing > 20) {
            g.resetAlpha();
         }

      }
   }

   public Monster(int typeId) {
      this.typeId = (short)typeId;
      // Needs a spec for typeId; if getSpec returns null, this throws a NullPointerException.
      this.hp = this.getSpec().layer;
   }

   public final Tile getSpec() {
      Tile spec = null;

      // Returns null when the shape table is absent or typeId is out of its range, since any
      // exception is swallowed.
      try {
         if (GameScreen2.getInstance().tileShapes != null) {
            spec = GameScreen2.getInstance().tileShapes[this.typeId];
         }
      } catch (Exception e) {
      }

      return spec;
   }

   public final void tick() {
      try {
         short specHeight = this.getSpec().height;
         // A height of 0 or more is an Emitter id; below -1, its negation is a Monster3 type; -1
         // selects neither.
         if (specHeight >= 0) {
            if (this.effect == null) {
               this.effect = new Emitter(this.getSpec().height, this.x, this.y, -1);
               this.effect.facingLeft = this.variant == 7;
               this.effect.repeating = true;
            }
         } else if (this.getSpec().height < -1) {
            if (this.projectile == null) {
               this.projectile = new Monster3(-this.getSpec().height);
               this.projectile.hp = 1;
               this.projectile.canAct = false;
               this.projectile.moveTo(this.x, this.y);
               // The monster takes the projectile's size, and later ticks copy the projectile's
               // position.
               this.setSize(this.projectile.getInfo().width, this.projectile.getInfo().height);
               this.projectile.moveSpeed2 = this.projectile.getInfo().speed;
               this.projectile.direction = (byte)(Util.randomBoolean() ? 2 : 3);
            } else {
               this.setPosition(this.projectile.x, this.projectile.y);
            }
         }

         if (this.effect != null) {
            if (this.cooldown > 0) {
               --this.cooldown;
               return;
            }

            this.effect.tickSpawn();
            // At the start of an emitter cycle, width-11 specs pause for randomRange(10, 250)
            // ticks unless randomInt(10) returns 0.
            if (this.effect.frame == 0 && this.getSpec().width == 11 && this.cooldown == 0 && Util.randomInt(10) != 0) {
               this.cooldown = Util.randomRange(10, 250);
            }

            this.width = this.effect.width;
            this.height = this.effect.height;
            if (this.effect.isHeld()) {
               // A held emitter is dropped; the next tick rebuilds it because height is still 0 or
               // more.
               this.effect = null;
            }
         }
      } catch (Exception e) {
      }

   }
}
