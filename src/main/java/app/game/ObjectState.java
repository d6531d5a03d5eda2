/*
 * Value record of a position, flags and an items array, plus static global coordinates shared by
 * every instance.
 */
package app.game;

public final class ObjectState {
    public static int globalX;
    public static int globalY;
    public int x;
    public int y;
    public UnitStats[] items;
    public int flags = 0;

    public final ObjectState copy() {
        ObjectState result = new ObjectState();
        result.x = this.x;
        result.y = this.y;
        result.flags = this.flags;
        // Only the reference is copied, so the copy and its source share one items array; copyTo
        // does the same.
        result.items = this.items;
        return result;
    }

    public final ObjectState copyTo(ObjectState target) {
        target.x = this.x;
        target.y = this.y;
        target.flags = this.flags;
        target.items = this.items;
        return target;
    }

    public final boolean isSpecialId() {
        int id = this.x;
        return id == 743 || id == 744 || id == 754;
    }

    public final boolean isStateSix() {
        return this.y == 6;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }
}
