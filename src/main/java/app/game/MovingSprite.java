/*
 * Slides a sprite from a start point toward a target, one fixed step per axis on each call to
 * moveTowardTarget. Each step is about a sixth of the starting distance. The owning item's sprite
 * is drawn with partial alpha. Bounds are centred horizontally on x, with y as the bottom edge.
 * When the sprite is the selected target in GameScreen2, it draws the item's name and places the
 * left button above itself. It removes itself from the effects list when its tick countdown
 * reaches 1, or when it is expiring and has reached its target.
 */
package app.game;

public final class MovingSprite extends Entity
{
    public Item owner;
    public short targetX;
    public short targetY;
    public short stepX;
    public short stepY;
    public boolean expiring;
    private byte alpha;
    private int frames[];
    private int frameIndex;
    public int ticks;
    public int stepCount;

    public MovingSprite()
    {
        alpha = 70;
        frames = new int[] {41, 42, 43};
        frameIndex = 0;
        ticks = 0;
        setSize(25, 25);
        height = 17;
    }

    @Override
    public final int getRight()
    {
        return x + width / 2;
    }

    @Override
    public final int getBottom()
    {
        return y;
    }

    @Override
    public final int getLeft()
    {
        return x - width / 2;
    }

    @Override
    public final int getTop()
    {
        return y - height;
    }

    @Override
    public final int getLayer()
    {
        return 3;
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
        if (GameScreen2.getInstance().selectedTarget != null && GameScreen2.getInstance().selectedTarget.equals(this))
        {
            String s = owner.getInfo().name;
            int j = x;
            int k = y - height - 8;
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, s, j, k, 2, -271475, -10275328);
            GameScreen2.getInstance().leftButton.setPosition(x, y - height - 20);
            GameScreen2.getInstance().leftButton.paintOverlay(g);
        }
    }

    @Override
    public final void paintOverlay(Graphics g)
    {
        int id;
        // Items 725 and 726 draw at alpha 80 instead of the initial 70.
        if ((id = owner.id) == 725 || id == 726)
            alpha = 80;
        int i = owner.getInfo().spriteId;
        int j = x;
        int k = y;
        byte byte0 = alpha;
        byte byte1 = 33;
        DrawUtil.drawFrameAlpha(g, i, 0, j, k, byte0, byte1);
        // Category 224 items also overlay an icon that cycles through frames 41, 42 and 43,
        // advancing every third game tick.
        if (owner.getInfo().category == 224)
            IconRenderer.drawIcon(g, frames[frameIndex], 0, x, y, 33);
    }

    public final void setTarget(int i, int j, int k, int l)
    {
        targetX = (short)i;
        targetY = (short)j;
        setPosition(k, l);
        // Example: from (40, 40) to target (100, 40), dx 60 gives stepX 10, and dy 0 gives stepY
        // 0, clamped to 1 so each axis always moves at least one unit.
        i = Util.abs(i - k);
        j = Util.abs(j - l);
        stepX = (short)(i /= 6);
        stepY = (short)(j /= 6);
        if (stepX <= 0)
            stepX = (short)1;
        if (stepY <= 0)
            stepY = (short)1;
    }

    public final void moveTowardTarget()
    {
        int i;
        // The countdown removes the sprite when it reaches 1, not 0, and stays at 0 once there.
        if ((i = ticks) > 0)
        {
            ticks = --i;
            if (i == 1)
                GameScreen2.getInstance().effects.remove(this);
        }
        // If the remaining distance is less than the step, the sprite snaps to the target so it
        // never overshoots. For example, x 95, target 100 and step 10 give a distance of 5, so x
        // becomes 100.
        if (x != targetX)
        {
            i = Util.abs(x - targetX);
            short word = stepX;
            if (i < word)
                x = targetX;
            else if (x > targetX)
                x -= word;
            else
                x += word;
        }
        int j;
        if ((j = y) != targetY)
        {
            j = Util.abs(y - targetY);
            short word1 = stepY;
            if (j < word1)
                y = targetY;
            else if (y > targetY)
                y -= word1;
            else
                y += word1;
        }
        // While expiring, alpha rises by 5 per call up to 100 until the target is reached, and
        // then the sprite is removed.
        if (expiring)
            if (x == targetX && y == targetY)
                GameScreen2.getInstance().effects.remove(this);
            else if ((alpha += 5) > 100)
                alpha = 100;
        if (owner != null && owner.getInfo().category == 224)
            if (Game.getInstance().tickCount % 3 == 0)
                if (++frameIndex >= frames.length)
                    frameIndex = 0;
    }
}
