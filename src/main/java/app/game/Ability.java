package app.game;

import java.util.Comparator;

/**
 * copy() is a shallow clone. On failure it logs and returns null.
 */
public final class Ability implements Cloneable {
    public static final Comparator COMPARATOR = new ItemComparator();
    public int level;
    public short attack;
    public short typeIndex;
    public byte stack;
    public short cost;
    public short range;
    public int delay;
    public short baseFrame;
    public short maxCount;
    public byte count;
    public long lastTime;
    public String effects;
    public long readyTime;
    public boolean flagA;
    public boolean flagB;

    public final Ability copy() {
        try {
            return (Ability)super.clone();
        } catch (Exception e) {
            Util.logError(e);
            return null;
        }
    }

    /**
     * Types 30..36 pick a frame by tile: spriteId + (tileIndex - 1) * 7, so tileIndex 3 gives
     * spriteId + 14.
     */
    public final short getFrame(Unit unit) {
        if (this.getType().id >= 30 && this.getType().id <= 36) {
            int tile = unit.tileIndex - 1;
            return (short)((int)this.getType().spriteId + tile * 7);
        } else if (this.getType().id == 8 || this.getType().id == 3 || this.getType().id == 15 || this.getType().id == 21) {
            // For these types a positive stack selects spriteId + stack - 1; a stack of 0 or less
            // is added unchanged.
            return (short)(this.stack > 0 ? (int)this.getType().spriteId + this.stack - 1 : (int)this.getType().spriteId + this.stack);
        } else {
            return this.getType().spriteId;
        }
    }

    public final boolean canUse(Unit unit, boolean flag) {
        // Units that are not the local player can always use it. The local player needs the timer
        // to have elapsed and maxHp at least range.
        return !unit.isLocalPlayer() || this.readyTime < Util.now() && unit.maxHp >= this.range;
    }

    public final Object clone() {
        return this.copy();
    }

    public final ItemInfo getType() {
        // typeIndex must be a valid index into Game.itemInfos.
        return Game.getInstance().itemInfos[this.typeIndex];
    }

    public final boolean matchesAttack(Unit unit) {
        return this.getType().value == 0 || unit.kind1 == this.getType().id || unit.labelWidth == this.getType().id;
    }

    public final boolean isMelee() {
        return this.getType().level == 5;
    }

    public final boolean isPassive() {
        return this.getType().level < 5 || this.getType().level == 6;
    }

    public final boolean isFlying() {
        return this.getType().level == 1;
    }

    public final void startTimer() {
        // Types 30..36 recharge faster while effect 136 is active
        if (this.typeIndex >= 30 && this.typeIndex <= 36 && Unit.current().findEffect(136) != null) {
            // Delay cut to 80 percent: a delay of 1000 gives 800.
            this.readyTime = Util.now() + (long)(this.delay * 80 / 100);
        } else {
            this.readyTime = Util.now() + (long)this.delay;
        }
    }

    public final float remainingTime() {
        // Negative once the ability is ready.
        return (float)(this.readyTime - Util.now());
    }

    public final ItemStack[] parseEffects() {
        // Null, not an empty array, when there are no effects. Each ';'-separated part becomes one
        // ItemStack.
        if (this.effects != null && this.effects.length() > 0) {
            String[] parts = Util.split(this.effects, ";");
            ItemStack[] stacks = new ItemStack[parts.length];

            for(int index = 0; index < parts.length; ++index) {
                stacks[index] = new ItemStack(parts[index]);
            }

            return stacks;
        } else {
            return null;
        }
    }

    public final boolean isSpecial() {
        return this.typeIndex == 11 || this.typeIndex == 9;
    }

    public final boolean isFixed() {
        return this.typeIndex == 5;
    }
}
