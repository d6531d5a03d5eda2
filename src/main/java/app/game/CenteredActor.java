/*
 * An entity positioned by its center: each edge getter offsets x or y by half the width or height.
 * It reports layer 2, has no name or description, and its paint methods draw nothing.
 */
package app.game;

public final class CenteredActor extends Entity
{
    public boolean enabled4;

    public CenteredActor(int x, int y)
    {
        this.enabled4 = true;
        setPosition(x, y);
    }

    public CenteredActor(int x, int y, boolean flag)
    {
        this.enabled4 = true;
        setPosition(x, y);
        // enabled4 is set true first, as in the two-argument constructor, and then replaced by the
        // caller's value.
        this.enabled4 = flag;
    }

    @Override
    public final int getRight()
    {
        // Halving truncates, so x 100 with width 31 gives right 115 and left 85.
        return this.x + this.width / 2;
    }

    @Override
    public final int getBottom()
    {
        return this.y + this.height / 2;
    }

    @Override
    public final int getLeft()
    {
        return this.x - this.width / 2;
    }

    @Override
    public final int getTop()
    {
        return this.y - this.height / 2;
    }

    @Override
    public final int getLayer()
    {
        return 2;
    }

    @Override
    public final String getName()
    {
        return null;
    }

    @Override
    public final String getDescription()
    {
        return null;
    }

    @Override
    public final void paintBase(Graphics g)
    {
    }

    @Override
    public final void paintOverlay(Graphics g)
    {
    }
}
