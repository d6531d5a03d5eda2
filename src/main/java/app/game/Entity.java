/*
 * Abstract base for things drawn on the map: subclasses supply bounds, layer, name and painting,
 * while this class keeps direction, a state code, a frame counter and child list. States 4, 5, 6
 * and 8 count as moving; resetState leaves those alone and otherwise sets state 1 with frameCount
 * 0.
 */
package app.game;

import java.util.Comparator;
import java.util.Vector;

public abstract class Entity extends UiPainter {
    public static final Comparator DEPTH_ORDER = new DistanceComparator();
    public byte direction;
    public byte state;
    public short frameCount;
    public boolean selected;
    public boolean hidden;
    public int moveSpeed;
    public byte kind;
    public int sortOrder = 10;

    public abstract String getName();
    public abstract String getDescription();
    public abstract void paintBase(Graphics g);
    public abstract void paintOverlay(Graphics g);
    public abstract int getLeft();
    public abstract int getTop();
    public abstract int getRight();
    public abstract int getBottom();
    public abstract int getLayer();

    public Vector children = new Vector();

    public void resetState() {
        if (this.state != 4 && this.state != 5 && this.state != 8 && this.state != 6) {
            this.frameCount = 0;
            this.state = 1;
        }
    }

    public final boolean isMoving() {
        return this.state == 4 || this.state == 5 || this.state == 8 || this.state == 6;
    }

    public final int getCenterX() {
        // Midpoint of the bounds with integer division: left 10 and right 15 give 12.
        return this.getLeft() + (this.getRight() - this.getLeft()) / 2;
    }

    public final int getCenterY() {
        return this.getTop() + (this.getBottom() - this.getTop()) / 2;
    }

    public final boolean isBlocked(int x, int y) {
        // A Unit that is not the local player, or the local player while OptionsScreen3 is active
        // and a target is selected, gets true without checking the map; every other case returns
        // the negation of collisionMap.isBlocked.
        if (this instanceof Unit) {
            boolean isLocalPlayer = ((Unit)this).isLocalPlayer();
            if (!isLocalPlayer || OptionsScreen3.getInstance().active && GameScreen2.getInstance().selectedTarget != null)
                return true;
        }
        return !(GameScreen2.getInstance().collisionMap.isBlocked(x, y));
    }

    public void faceToward(Point other) {
        if (other == null)
            return;

        // Direction 2 when other lies to the right, otherwise 3, equal x included.
        this.direction = this.x < other.x ? (byte)2 : (byte)3;
    }
}
