package app.game;

// Drag-bar that makes a floating window movable.
public final class BoundedFollower extends Slider {

    public PopupMenu target;

    // The constructor arguments other than the size are not used.
    public BoundedFollower(byte b, int ox, int oy, int w, int h, int id, int mode) {
        // The slider always has exactly one item of size 1.
        super((byte) 0, 0, 0, w, h, 1, 1);
    }

    /** Clamp the window's drag-delta so it can't run off
        any edge of the play area. */
    public final void scrollBy(int dx, int dy) {
        int newX = dx + target.x;
        int newY = dy + target.y;

        // At least 50 pixels of the window stay inside the play area on each side, e.g. a window
        // 200 wide cannot go left of -150.
        if (newX < 50 - target.width) newX = 50 - target.width;
        if (newX > Game.getInstance().worldWidth - 50) {
            newX = Game.getInstance().worldWidth - 50;
        }
        if (newY < 50 - target.height) newY = 50 - target.height;
        if (newY > Game.getInstance().worldHeight - 50) {
            newY = Game.getInstance().worldHeight - 50;
        }

        target.setPosition(newX, newY);

        // Keep near the top of the screen unless the window has a footer
        if (!target.hasFooter && target.y < -10) {
            target.y = -10;
        }
    }


}
