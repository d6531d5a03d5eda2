/*
 * Represents a timed effect on an entity: typeId selects its data in Game2.effectInfos, and
 * startTime with duration gives the time left, where -1 means endless. The constructor may attach
 * an Emitter at the entity's position, which applyEffect advances on each call. For types 57 and
 * 62, applyEffect also keeps a companion Monster3 beside the unit and adds it to the client
 * wrapped in a Monster. draw paints the icon with a border that counts the remaining time down by
 * quarters, and getLabel formats the info label with the count or time left.
 */
package app.game;

import java.util.Vector;

public final class WorldObject extends app.game.Point {
  public int typeId;
  public Vector children;
  /**
   * Starts equal to maxTime; for type 42 it also picks the icon.
   */
  public int count;
  public int maxTime;
  public long startTime;
  public int duration;
  public Emitter effect;
  public boolean highlighted;
  public Monster3 sprite;
  /**
   * The x position used by the last draw.
   */
  private int screenX;

  public WorldObject(final int typeId, final int maxTime, final long startTime, final int duration, final Entity entity) {
    this.children = new Vector();
    this.typeId = typeId;
    this.count = maxTime;
    this.maxTime = maxTime;
    this.startTime = startTime;
    this.duration = duration;
    // An emitter is made only when info.cost is positive, minLevel is none of the listed values,
    // and the effect is neither ranged nor flagged.
    if (this.getInfo().cost > 0 && this.getInfo().minLevel != 81 && this.getInfo().minLevel != 128 && this.getInfo().minLevel != 132
        && this.getInfo().minLevel != 76 && this.getInfo().minLevel != 77 && this.getInfo().minLevel != 90 && !this.isRanged()
        && !this.isFlagged()) {
      this.effect = new Emitter(this.getInfo().cost, entity.x, entity.y, -1);
    }
  }

  public final WorldObject findChild(final int n) {
    if (this.typeId == n) {
      return this;
    }
    // Only this object and its direct children are checked, and each child must be a WorldObject
    // because of the cast.
    for (int i = 0; i < this.children.size(); i++) {
      if (((WorldObject) this.children.get(i)).typeId == n) {
        return (WorldObject) this.children.get(i);
      }
    }
    return null;
  }

  public final void applyEffect(final Entity fx) {
    if (this.effect != null) {
      this.effect.advance(fx);
    }
    // fx must be a Unit for these types because of the cast.
    if (this.typeId == 57 || this.typeId == 62) {
      final Unit current = (Unit) fx;
      // The companion is built once and then kept across calls.
      if (this.sprite == null) {
        switch (this.typeId) {
        default:
          break;
        case 57:
          this.sprite = new Monster3(217);
          break;
        case 62:
          this.sprite = new Monster3(219);
          break;
        case 64:
          this.sprite = new Monster3(220);
          break;
        }
        this.sprite.hp = 1;
        this.sprite.setPosition(this.x, this.y);
        this.sprite.moveSpeed2 = this.sprite.getInfo().speed;
        this.sprite.direction = current.facingDir;
        // Placed 35 pixels to the right when facing 3, otherwise 35 to the left.
        this.sprite.x = (short) (current.x + ((this.sprite.direction == 3) ? 35 : -35));
        this.sprite.y = this.y;
        this.sprite.attackDelay = 14;
      }
      final short x = this.sprite.x;
      this.sprite.update();
      this.sprite.spawnX = (short) fx.getCenterX();
      this.sprite.spawnY = (short) fx.getCenterY();
      // Faces 3 when update moved it to a smaller x, otherwise 2, including when it did not move.
      this.sprite.direction = (byte) ((x > this.sprite.x) ? 3 : 2);
      if (current.flagI) {
        if (current.isLocalPlayer()) {
          this.sprite.renderMode = 1;
        } else {
          this.sprite.renderMode = 2;
        }
      } else {
        this.sprite.renderMode = 0;
      }
      // Behaviour 4 pins the companion 35 pixels in front of the unit instead; a new Monster
      // carrier is then built and added on every call.
      final Monster monster = new Monster(0);
      if (this.sprite.getInfo().behavior == 4) {
        this.sprite.direction = current.facingDir;
        this.sprite.x = (short) (current.x + ((this.sprite.direction != 3) ? -35 : 35));
      }
      monster.moveTo(this.sprite.x, this.sprite.y);
      monster.projectile = this.sprite;
      Client.getInstance().addEntry(monster);
    }
  }

  public final void draw(final Graphics graphics, final int screenX, final int n, int icon, final boolean b) {
    try {
      if (this.getInfo().type == 42) {
        // Type 42 icons follow the count: 200 or more, 100 to 199, or 75 to 99; below 75 the given
        // icon stays.
        if (this.count >= 200) {
          icon = 501;
        } else if (this.count >= 100) {
          icon = 564;
        } else if (this.count >= 75) {
          icon = 563;
        }
      }
      // With b true the given x is used as is; otherwise half the width is added before converting
      // to screen space.
      this.screenX = (b ? screenX : Util.toScreenX(screenX + Analytics.getInstance().width / 2));
      final int filter;
      if (this.typeId == 145 && Unit.current().slots[10] != null) {
        // The table covers tiers 10 to 21; any other tier throws, which is logged and leaves the
        // object undrawn.
        filter = new int[] { -2, -159, -5, -20, 0, 25, 70, 71, -112, -107, -71, -60 }[Unit.current().slots[10].getTemplate().tier - 10];
      } else {
        filter = 0;
      }
      if (filter != 0) {
        graphics.setColorFilter(filter);
        Icons.draw(graphics, icon, 0, this.screenX, n, 20);
        graphics.resetColorFilter();
      } else {
        Icons.draw(graphics, icon, 0, this.screenX, n, 20);
      }
      // The remaining time is drawn as a border that shrinks one side per quarter.
      final int n2 = this.duration - (int) (Util.now() - this.startTime);
      int duration = this.duration / 4;
      if (duration == 0) {
        duration = 1;
      }
      // Endless effects get the icon but no border.
      if (this.duration == -1) {
        return;
      }
      if (n2 <= duration * 3) {
        if (n2 > duration * 2) {
          int min = (n2 - duration * 2) * 14 / duration;
          if (min > 14) {
            min = 14;
          }
          Icons.draw(graphics, 315, -360, this.screenX, n, 20);
          Icons.draw(graphics, 315, 90, this.screenX, n + 13, 20);
          if (min > 0) {
            Icons.drawRegion(graphics, 315, 0, this.screenX + 13, n + (14 - min), 1 * Game2.getInstance().scale, min * Game2.getInstance().scale, 0, 14 - min, 1, min, 20);
          }
        } else if (n2 > duration) {
          int min = (n2 - duration) * 14 / duration;
          if (min > 14) {
            min = 14;
          }
          Icons.draw(graphics, 315, -360, this.screenX, n, 20);
          if (min > 0) {
            Icons.drawRegion(graphics, 315, 90, this.screenX, n + 13, min * Game2.getInstance().scale, 1 * Game2.getInstance().scale, 0, 14 - min, 1, min, 20);
          }
        } else {
          // In the last quarter only the shrinking side is drawn, and nothing once time runs out.
          int min = n2 * 14 / duration;
          if (min > 14) {
            min = 14;
          }
          if (min > 0) {
            Icons.drawRegion(graphics, 315, -360, this.screenX, n, 1 * Game2.getInstance().scale, min * Game2.getInstance().scale, 0, 0, 1, min, 20);
          }
        }
      } else {
        // Above three quarters, three sides are full and the fourth shrinks; min is capped at 14,
        // so time beyond duration shows a full border.
        int min = (n2 - duration * 3) * 14 / duration;
        if (min > 14) {
          min = 14;
        }
        Icons.draw(graphics, 315, -360, this.screenX, n, 20);
        if (min > 0) {
          Icons.drawRegion(graphics, 315, -270, this.screenX + (14 - min), n, min * Game2.getInstance().scale, 1 * Game2.getInstance().scale, 0, 0, 1, min, 20);
        }
        Icons.draw(graphics, 315, 90, this.screenX, n + 13, 20);
        Icons.draw(graphics, 315, 0, this.screenX + 13, n, 20);
      }
    } catch (final Exception ex) {
      Util.logError(ex);
    }
  }

  /**
   * True for the ids in the listed groups, false for all others.
   */
  public final boolean isCombatType() {
    if (this.typeId == 35 || this.typeId == 36 || this.typeId == 38 || this.typeId == 55 || this.typeId == 73 || this.typeId == 76
        || this.typeId == 109 || this.typeId == 132 || this.typeId == 146) {
      return true;
    }
    switch (this.typeId) {
    case 8:
    case 9:
    case 10:
    case 11:
    case 12: {
      return true;
    }
    default: {
      switch (this.typeId) {
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 154: {
        return true;
      }
      default: {
        switch (this.typeId) {
        case 103:
        case 104:
        case 105: {
          return true;
        }
        default: {
          return false;
        }
        }
      }
      }
    }
    }
  }

  public final String getLabel() {
    String s = "";
    if (this.typeId == 113) {
      // Counts down in steps of 200 Util.now units, never below 1; maxTime 50 after 3000 units
      // gives 50 - 15 = 35.
      int n = (int) (this.maxTime - (Util.now() - this.startTime) / 200L);
      if (n <= 0) {
        n = 1;
      }
      s = Util.formatInt(this.getInfo().label, n);
    } else if (this.typeId == 67) {
      // Type 67 formats the count with formatNumber; other types use its plain decimal text.
      s = Util.formatText(this.getInfo().label, Util.formatNumber(this.count));
    } else {
      s = Util.formatText(this.getInfo().label, this.count + "");
    }
    return s;
  }

  public final ItemData2 getInfo() {
    // typeId must be a valid index into effectInfos.
    return Game2.getInstance().effectInfos[this.typeId];
  }

  /** Whether the effect still runs: endless (duration -1) or started less than duration ago. */
  public final boolean isVisible() {
    return this.duration == -1 || this.getElapsed() < this.duration;
  }

  public final int getElapsed() {
    return (int) (Util.now() - this.startTime);
  }

  /**
   * Decided only by info minLevel; ranged effects get no emitter in the constructor.
   */
  public final boolean isRanged() {
    return this.getInfo().minLevel == 117 || this.getInfo().minLevel == 118 || this.getInfo().minLevel == 92 || this.getInfo().minLevel == 93 || this.getInfo().minLevel == 94
        || this.getInfo().minLevel == 95 || this.getInfo().minLevel == 101 || this.getInfo().minLevel == 102 || this.getInfo().minLevel == 103;
  }

  public final boolean isTeleport() {
    return this.typeId == 102 || this.typeId == 136;
  }

  public final boolean isFlagged() {
    return this.getInfo().minLevel == 78;
  }

  public final boolean needsRedraw() {
    return this.typeId == 153 || this.getInfo().minLevel == 129;
  }
}
