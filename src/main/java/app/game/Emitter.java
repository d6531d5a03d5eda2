/*
 * Plays a layered effect by spawning child MapObjects from the frame data of its type in
 * Game.effectDefs. Each tick raises frame, and every child whose startFrame equals it is created
 * at the emitter position plus its offset, mirrored when facingLeft is set. frameCount3 grows to
 * the end of the longest child, so it becomes the cycle length. timer counts the remaining cycles:
 * -1 loops, a positive value drops by one per finished cycle, and 0 marks the emitter as held,
 * which stops painting. advance follows an entity and registers children with GameScreen2,
 * tickSpawn either keeps its children or hands them off, and tickRemove keeps and prunes them
 * locally.
 */
package app.game;

import java.util.Vector;

public final class Emitter extends Entity
{
    public short type;
    public boolean mirrored;
    /**
     * -1 loops forever, a positive value is the number of cycles left, and 0 means done.
     */
    public byte timer;
    public Vector children2;
    /**
     * Cycle length in frames, learned while ticking as the largest startFrame plus child frame
     * count seen so far.
     */
    public int frameCount3;
    public int offsetX;
    public int speedBoost;
    /**
     * Starts at -1 so that the first increment gives frame 0.
     */
    public byte frame;
    public boolean facingLeft;
    public boolean behindTarget;
    public boolean repeating;

    /**
     * Plays a single cycle. Type 114 also plays sound 65 unless the UiManager is disposed.
     */
    public Emitter(final int type, final int x, final int y)
    {
        this.timer = -1;
        this.frame = -1;
        this.children2 = new Vector();
        this.init(type, x, y, 1);
        if (type == 114)
        {
            final UiManager instance = UiManager.getInstance();
            if (!instance.disposed)
            {
                instance.playSound(instance.sounds[65]);
            }
        }
    }

    private void init(final int type, final int x, final int y, final int timer)
    {
        this.timer = (byte) timer;
        this.type = (short) type;
        this.setPosition(x, y);
        this.frameCount3 = 0;
    }

    /**
     * x and y are the centre, so each edge is half the size away: width 20 at x 100 gives a right
     * edge of 110 and a left edge of 90.
     */
    @Override
    public final int getRight()
    {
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

    /**
     * The layer is the kind of this type's frame data.
     */
    @Override
    public final int getLayer()
    {
        return this.getFrameData().kind;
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
    public final void paintBase(final Graphics graphics)
    {
    }

    /**
     * Nothing is painted once the timer has reached 0.
     */
    @Override
    public final void paintOverlay(final Graphics graphics)
    {
        if (!this.isHeld())
        {
            for (int i = 0; i < this.children2.size(); ++i)
            {
                ((MapObject) this.children2.elementAt(i)).paintOverlay(graphics);
            }
        }
    }

    public final void paintChildrenAt(final Graphics graphics, final int originX, final int originY)
    {
        if (!this.isHeld())
        {
            for (int i = 0; i < this.children2.size(); ++i)
            {
                ((MapObject) this.children2.elementAt(i)).drawFrame(graphics, originX, originY);
            }
        }
    }

    /**
     * Children move by the same delta as the emitter, so their offsets are kept. All coordinates
     * are truncated to short.
     */
    public final void moveTo(final int newX, final int newY)
    {
        for (int i = 0; i < this.children2.size(); ++i)
        {
            final MapObject mapObject = (MapObject) this.children2.get(i);
            mapObject.x = (short) (mapObject.x - this.x + newX);
            mapObject.y = (short) (mapObject.y - this.y + newY);
        }
        this.x = (short) newX;
        this.y = (short) newY;
    }

    /**
     * Moves the emitter to follow entity and carries its children along by the same delta. It then
     * ages and prunes the children, spawns new ones for this frame, passes every current child to
     * GameScreen2 and re-sorts its entries.
     */
    public final void advance(final Entity entity)
    {
        int targetX = (short) (entity.x + this.offsetX);
        int targetY = entity.y;
        // Mirrored emitters anchor on the entity's centre instead of its x and y.
        if (this.mirrored)
        {
            targetX = (short) (entity.getCenterX() + this.offsetX);
            targetY = (short) entity.getCenterY();
            if (this.type == 442)
            {
                // shift to the side the target is facing
                if (entity.direction == 3)
                {
                    targetX -= 5;
                    targetX = (short) targetX;
                    // facingLeft also mirrors the offsets of spawned children and sets their
                    // flipped flag.
                    this.facingLeft = false;
                } else
                {
                    targetX += 5;
                    targetX = (short) targetX;
                    this.facingLeft = true;
                }
            }
        }
        // A stationary Unit makes type 453 bob: frameCounter / 5 % 2 adds 0 for five counter
        // values and then 1 for the next five.
        if (this.type == 453 && entity instanceof Unit && !entity.isMoving())
        {
            targetY = (short) (targetY + Game.getInstance().frameCounter / 5 % 2);
        }
        final short type = this.type;
        // Types 112 and 113 sit above the entity by its height plus 14, and 10 more for a Monster4
        // with a non-empty title. Height 40 puts them 54 above, or 64 with a title.
        if (type == 112 || type == 113)
        {
            targetY = (short) (targetY - (entity.height + 14));
            if (entity instanceof Monster4 && ((Monster4) entity).getSpriteData().title.length() > 0)
            {
                targetY -= 10;
                targetY = (short) targetY;
            }
        }
        final int dx = targetX - this.x;
        final int dy = targetY - this.y;
        this.x = (short) targetX;
        this.y = (short) targetY;
        ++this.frame;
        // Only a looping emitter (timer -1) wraps here; a counted one runs on to the end check
        // below.
        if (this.frameCount3 > 0 && this.timer == -1 && this.frame >= this.frameCount3)
        {
            this.frame = 0;
        }
        // Iterating backwards lets finished children be removed without skipping the next one.
        for (int i = this.children2.size() - 1; i >= 0; --i)
        {
            final MapObject mapObject = (MapObject) this.children2.elementAt(i);
            mapObject.x += dx;
            final MapObject mapObject2 = mapObject;
            mapObject2.y += dy;
            mapObject.advanceFrame();
            if (mapObject.isFinished())
            {
                this.children2.removeElement(mapObject);
            }
        }
        // A MapObject is built for every child on every tick but is added only on its startFrame.
        // The instance is still used to measure the cycle length.
        for (int i = 0; i < this.getFrameData().children.length; ++i)
        {
            MapObject mapObject3;
            if (this.facingLeft)
            {
                mapObject3 = new MapObject(this.getFrameData().children[i].effectId, this.x - this.getFrameData().children[i].offsetX, this.y + this.getFrameData().children[i].offsetY);
            } else
            {
                mapObject3 = new MapObject(this.getFrameData().children[i].effectId, this.x + this.getFrameData().children[i].offsetX, this.y + this.getFrameData().children[i].offsetY);
            }
            mapObject3.hidden2 = this.behindTarget;
            mapObject3.flipped = this.facingLeft;
            if (this.getFrameData().children[i].effectId == 167)
            {
                // Effect 167 takes its alpha from the entity height: height 85 gives 115 and
                // height 34 gives 40 + 15 = 55.
                mapObject3.alpha = entity.height * 100 / 85 + 15;
                mapObject3.flipped = this.facingLeft;
            }
            if (this.frame == this.getFrameData().children[i].startFrame)
            {
                this.children2.addElement(mapObject3);
            }
            if (this.getFrameData().children[i].startFrame + mapObject3.getDef().frames.length > this.frameCount3)
            {
                this.frameCount3 = this.getFrameData().children[i].startFrame + mapObject3.getDef().frames.length;
            }
        }
        // Every current child is passed to GameScreen2.addEntry on every tick, before the sort.
        for (int j = this.children2.size() - 1; j >= 0; --j)
        {
            final MapObject mapObject4 = (MapObject) this.children2.elementAt(j);
            GameScreen2.getInstance().addEntry(mapObject4);
        }
        GameScreen2.getInstance().sortEntries();
        // At the cycle end frame returns to -1 so that the next tick restarts at 0. With timer 1
        // and one child at startFrame 0 lasting 6 frames, the cycle ends on frame 6 and the timer
        // drops to 0.
        if (this.frame >= this.frameCount3)
        {
            this.frame = -1;
            if (this.timer > 0)
            {
                --this.timer;
            }
        }
    }

    public final Node getFrameData()
    {
        return Game.getInstance().effectDefs[this.type];
    }

    /**
     * Unlike advance, this wraps at the cycle end whatever the timer is, and counts the cycle
     * there.
     */
    public final void tickSpawn()
    {
        ++this.frame;
        if (this.frameCount3 > 0 && this.frame >= this.frameCount3)
        {
            this.frame = 0;
            if (this.timer > 0)
            {
                --this.timer;
            }
        }
        for (int i = 0; i < this.getFrameData().children.length; ++i)
        {
            MapObject mapObject;
            if (this.facingLeft)
            {
                mapObject = new MapObject(this.getFrameData().children[i].effectId, this.x - this.getFrameData().children[i].offsetX, this.y + this.getFrameData().children[i].offsetY);
            } else
            {
                mapObject = new MapObject(this.getFrameData().children[i].effectId, this.x + this.getFrameData().children[i].offsetX, this.y + this.getFrameData().children[i].offsetY);
            }
            mapObject.hidden2 = this.behindTarget;
            mapObject.flipped = this.facingLeft;
            // A positive speedBoost is copied into each new child's extra field.
            if (this.speedBoost > 0)
            {
                mapObject.extra = this.speedBoost;
            }
            if (this.frame == this.getFrameData().children[i].startFrame)
            {
                this.children2.addElement(mapObject);
            }
            if (this.getFrameData().children[i].startFrame + mapObject.getDef().frames.length > this.frameCount3)
            {
                this.frameCount3 = this.getFrameData().children[i].startFrame + mapObject.getDef().frames.length;
            }
        }
        // A repeating emitter keeps and ages its children. Otherwise the children go to
        // GameScreen2's effect list, unless the timer is 0, and the local list is emptied on every
        // tick, so each child is handed off on the tick it spawns.
        if (this.repeating)
        {
            for (int j = this.children2.size() - 1; j >= 0; --j)
            {
                final MapObject mapObject2 = (MapObject) this.children2.elementAt(j);
                mapObject2.advanceFrame();
                if (this.speedBoost > 0)
                {
                    mapObject2.extra = this.speedBoost;
                }
                if (mapObject2.isFinished())
                {
                    this.children2.removeElement(mapObject2);
                }
            }
        } else
        {
            if (this.timer != 0)
            {
                GameScreen2.getInstance().effectList.addAll(this.children2);
            }
            this.children2.clear();
        }
    }

    /**
     * Runs the same cycle as advance, but without following an entity or registering children with
     * GameScreen2; children are aged and pruned here.
     */
    public final void tickRemove()
    {
        ++this.frame;
        if (this.frameCount3 > 0 && this.timer == -1 && this.frame >= this.frameCount3)
        {
            this.frame = 0;
        }
        for (int i = 0; i < this.getFrameData().children.length; ++i)
        {
            MapObject mapObject;
            if (this.facingLeft)
            {
                mapObject = new MapObject(this.getFrameData().children[i].effectId, this.x - this.getFrameData().children[i].offsetX, this.y + this.getFrameData().children[i].offsetY);
            } else
            {
                mapObject = new MapObject(this.getFrameData().children[i].effectId, this.x + this.getFrameData().children[i].offsetX, this.y + this.getFrameData().children[i].offsetY);
            }
            mapObject.hidden2 = this.behindTarget;
            mapObject.flipped = this.facingLeft;
            if (this.frame == this.getFrameData().children[i].startFrame)
            {
                this.children2.addElement(mapObject);
            }
            if (this.getFrameData().children[i].startFrame + mapObject.getDef().frames.length > this.frameCount3)
            {
                this.frameCount3 = this.getFrameData().children[i].startFrame + mapObject.getDef().frames.length;
            }
        }
        for (int j = this.children2.size() - 1; j >= 0; --j)
        {
            final MapObject mapObject2 = (MapObject) this.children2.elementAt(j);
            mapObject2.advanceFrame();
            if (mapObject2.isFinished())
            {
                this.children2.removeElement(mapObject2);
            }
        }
        if (this.frame >= this.frameCount3)
        {
            this.frame = -1;
            if (this.timer > 0)
            {
                --this.timer;
            }
        }
    }

    /**
     * True once a counted emitter has used up its cycles. The ticks only lower a positive timer,
     * so a looping one (-1) never reaches 0 through them.
     */
    public final boolean isHeld()
    {
        return this.timer == 0;
    }

    public final boolean isFinished()
    {
        return this.isHeld();
    }

    /**
     * Both tick and update run tickRemove.
     */
    public final void tick()
    {
        this.tickRemove();
    }

    public final void update()
    {
        this.tickRemove();
    }

    public final void draw(final Graphics graphics)
    {
        this.paintOverlay(graphics);
    }

    public final void draw(final Graphics graphics, final int originX, final int originY)
    {
        this.paintChildrenAt(graphics, originX, originY);
    }

    public final void render(final Graphics graphics, final int originX, final int originY)
    {
        this.paintChildrenAt(graphics, originX, originY);
    }

    /**
     * repeatCount becomes the timer: -1 loops, n plays n cycles, and 0 starts out held.
     */
    public Emitter(final int type, final int x, final int y, final int repeatCount)
    {
        this.timer = -1;
        this.frame = -1;
        this.children2 = new Vector();
        this.init(type, x, y, repeatCount);
    }
}
