/*
 * A point tied to a BonusRing that enters from just outside a random screen edge. While phase is 0
 * it eases toward a target, and while phase is 2 it circles the ring at the ring's radius. Margin
 * and radius are read through BonusRing accessors, and progress holds the orbit position as a
 * fraction of a full turn.
 */
package app.game;

final class MovingPoint {
    double x;
    double y;
    double targetX;
    double targetY;
    private double originX;
    private double originY;
    private double progress;
    private double speed;
    double angle;
    int phase;
    boolean wandering;
    int ticks;
    final BonusRing owner;

    public MovingPoint(BonusRing m, double angle) {
        owner = m;
        speed = 2D;
        this.angle = angle;
        // An angle of 90 gives progress 0.25, a quarter turn.
        progress = angle / 360D;
        // Half the time the point starts above or below the screen at a random x, otherwise left
        // or right of it at a random y.
        if (Util.randomBoolean()) {
            int width = Util.randomInt(Game2.getInstance().screenWidth);
            int height;
            if (Util.randomBoolean())
                height = -BonusRing.getMargin(m);
            else
                height = Game2.getInstance().screenHeight + BonusRing.getMargin(m);
            setPosition(width, height);
        } else {
            int width;
            if (Util.randomBoolean())
                width = -BonusRing.getMargin(m);
            else
                width = Game2.getInstance().screenWidth + BonusRing.getMargin(m);
            setPosition(width, Util.randomInt(Game2.getInstance().screenHeight));
        }
    }

    public final void setTarget(int tx, int ty) {
        targetX = tx;
        targetY = ty;
    }

    public final boolean isMoving() {
        // The differences are truncated to int, so arrival means both axes are under one unit from
        // the target. Arrival sets phase 1 even when phase was 2.
        if (Util.abs((int) (targetX - x)) <= 0 && Util.abs((int) (targetY - y)) <= 0)
            phase = 1;
        return phase == 0;
    }

    public final void step() {
        if (isMoving()) {
            // Each step closes a third of the remaining gap; from 0 toward 90: 30, 50, 63.3.
            x += (targetX - x) / 3D;
            y += (targetY - y) / 3D;
        } else if (phase == 2) {
            // circle around the owner
            speed = BonusRing.getRadius(owner) > 50 ? 0.05000000074505806D : 0.019999999552965164D;
            angle = progress * 2D * Math.PI;
            x = owner.x + BonusRing.getRadius(owner) * Math.cos(angle);
            y = owner.y + BonusRing.getRadius(owner) * Math.sin(angle);
            progress += speed;
            if (progress > 1D)
                progress = 0.0D;
            angle = progress * 2D * Math.PI;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // The origin is taken from the first call, and again later while the stored origin x is
        // still 0.
        if (originX == 0D) {
            originX = x;
            originY = y;
        }
    }
}
