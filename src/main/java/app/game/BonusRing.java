/*
 * Animates a seven-spoke ring effect centred on the screen through stages kept in stage. Spokes
 * head to random points near the centre and shake there, then get targets on a circle of radius
 * around the centre, then radius shrinks to zero while the spokes are held in phase 2.
 * advanceFrame() runs one frame of the current stage, and cycle counts frames within a stage in
 * steps of two; paintOverlay() draws each spoke from its own position, ticks and wandering fields.
 * Nothing flies out until outside code sets launching once isReadyToLaunch() is true. Each spoke
 * then heads for its own point past the screen edge, and isFinished() becomes true when stage 4 is
 * reached.
 */
package app.game;

// Seven-spoke ring effect: the spokes gather near the centre, shake, close in on the middle, then fly off to the screen edges once launched
public final class BonusRing
extends MapObject {
    /**
     * Stage of the effect, 0 to 4; advanceFrame() switches on it and isFinished() is true only at
     * 4.
     */
    private int stage;
    /**
     * Frame counter within a stage, raised by 2 per frame and reset to 0 on each stage change.
     */
    private int cycle;
    private MovingPoint[] spokes;
    /**
     * Circle radius that stage 1 aims spokes at; it starts at 100 and stage 2 shrinks it to 0.
     */
    private int radius;
    /**
     * How far past the screen edge launched spokes aim, 20 pixels.
     */
    private int escapeEdge;
    /**
     * Set from outside to start the fly-off; stage 3 waits on it once its count reaches 30.
     */
    public boolean launching;
    /**
     * Recomputed at the top of every frame as cycle*2/30, so cycle 15 gives 1.0.
     */
    private float phase;

    public BonusRing() {
        // Starts as type 0 at the screen centre, the point the gather and circle targets are
        // measured from.
        super(0, Game.getInstance().width / 2, Game.getInstance().height / 2);
        this.cycle = 0;
        this.radius = 100;
        this.escapeEdge = 20;
        Game.getInstance();
        Game.getInstance();
        this.spokes = new MovingPoint[7];
        this.radius = 100;
        // The sprite base depends on which emitter or effect is currently active
        int frameBase = 663;
        int i = 0;
        // Emitter types are checked first, then the effect list; the second loop runs regardless,
        // so a match there overrides one found in the action queue.
        while (i < GameScreen2.getInstance().actionQueue.size()) {
            short n = ((Emitter)GameScreen2.getInstance().actionQueue.get(i)).type;
            if (n == 449) {
                frameBase = 573;
                break;
            }
            if (n == 450) {
                frameBase = 235;
                break;
            }
            ++i;
        }
        i = 0;
        while (i < GameScreen2.getInstance().effectList.size()) {
            short n = ((MapObject)GameScreen2.getInstance().effectList.get(i)).type;
            if (n == 591) {
                frameBase = 573;
                break;
            }
            if (n == 592) {
                frameBase = 235;
                break;
            }
            ++i;
        }
        i = 0;
        while (i < this.spokes.length) {
            // Spoke i is given the value i*360/7, so the seven spokes are about 51.4 apart, and a
            // random gather point within 70 pixels of the centre on each axis.
            this.spokes[i] = new MovingPoint(this, (double)i * (360.0 / (double)this.spokes.length));
            this.spokes[i].setTarget(Util.randomRange(this.x - 70, this.x + 70), Util.randomRange(this.y - 70, this.y + 70));
            // Each spoke's sprite is frameBase plus its index, so with the default base the spokes
            // use 663 to 669.
            this.spokes[i].ticks = frameBase + i;
            ++i;
        }
    }

    /**
     * All four bounds return the centre point, so the ring occupies a single point for any bounds
     * check.
     */
    @Override
    public final int getLeft() {
        return this.x;
    }

    @Override
    public final int getRight() {
        return this.x;
    }

    @Override
    public final int getTop() {
        return this.y;
    }

    @Override
    public final int getBottom() {
        return this.y;
    }

    /* the escape margin past the screen edge that the spokes start and end at */
    static int getMargin(BonusRing ring) {
        return ring.escapeEdge;
    }

    /* the ring's current radius that orbiting spokes keep to */
    static int getRadius(BonusRing ring) {
        return ring.radius;
    }

    /**
     * True in the wait between stage 3's count finishing and launching being set; paintOverlay()
     * hides spokes whose owner reports this.
     */
    public final boolean isReadyToLaunch() {
        return this.stage == 3 && this.cycle >= 30 && !this.launching;
    }

    @Override
    public final boolean isFinished() {
        return this.stage == 4;
    }

    @Override
    public final void advanceFrame() {
        this.phase = (float)(this.cycle * 2) / 30.0f;
        boolean finished = false;
        switch (this.stage) {
            case 0: {
                // Stage 0 ends in the first frame where isMoving() returns true for all seven
                // spokes after their step; one spoke reporting false keeps the stage going.
                finished = true;
                for (int i = 0; i < this.spokes.length; ++i) {
                    this.spokes[i].step();
                    if (this.spokes[i].isMoving()) continue;
                    finished = false;
                }
                if (finished) {
                    this.stage = 1;
                    this.cycle = 0;
                    return;
                }
                return;
            }
            case 1: {
                for (int i = 0; i < this.spokes.length; ++i) {
                    this.spokes[i].step();
                    // Wandering follows cycle%5>2 while cycle climbs by 2, so cycle 0, 2, 4, 6, 8
                    // gives off, off, on, off, on; painting squashes a spoke while it is on.
                    this.spokes[i].wandering = this.cycle % 5 > 2;
                    // Each frame nudges the spoke by up to 3 pixels on each axis from where step()
                    // left it, which gives the shake.
                    this.spokes[i].setPosition((int)this.spokes[i].x + Util.randomRange(-3, 3), (int)this.spokes[i].y + Util.randomRange(-3, 3));
                }
                this.cycle += 2;
                // cycle reaches 40 after 20 frames; from then on, every frame aims each spoke at
                // the circle at its own angle around the owner's centre until the completion test
                // passes.
                if (this.cycle >= 40) {
                    finished = true;
                    for (int i = 0; i < this.spokes.length; ++i) {
                        this.spokes[i].step();
                        this.spokes[i].wandering = false;
                        this.spokes[i].targetX = this.spokes[i].owner.x + (double)this.spokes[i].owner.radius * Math.cos(this.spokes[i].angle);
                        this.spokes[i].targetY = this.spokes[i].owner.y + (double)this.spokes[i].owner.radius * Math.sin(this.spokes[i].angle);
                        this.spokes[i].phase = 0;
                        if (this.spokes[i].isMoving()) continue;
                        finished = false;
                    }
                    // As in stage 0, the stage advances only when isMoving() is true for every
                    // spoke in the same frame.
                    if (finished) {
                        this.stage = 2;
                        this.cycle = 0;
                    }
                    return;
                }
                return;
            }
            case 2: {
                for (int i = 0; i < this.spokes.length; ++i) {
                    this.spokes[i].step();
                    this.spokes[i].phase = 2;
                }
                // radius falls by 4 per frame, from 100 to 48 over 13 frames; the count starts in
                // the same frame that radius reaches 50 or less.
                if (this.radius > 50) {
                    this.radius -= 4;
                }
                if (this.radius <= 50) {
                    this.cycle += 2;
                }
                // Once the count passes 40 (its 21st increment), radius drops by 2 per frame from
                // 48 to exactly 0, and the frame that finds it at 0 moves on to stage 3.
                if (this.cycle > 40) {
                    if (this.radius > 0) {
                        this.radius -= 2;
                        return;
                    }
                    this.cycle = 0;
                    this.stage = 3;
                    return;
                }
                return;
            }
            case 3: {
                // Stage 3 first counts to 30 over 15 frames while still toggling wandering; after
                // that it idles each frame until launching is set.
                if (this.cycle < 30) {
                    this.cycle += 2;
                    for (int i = 0; i < this.spokes.length; ++i) {
                        this.spokes[i].wandering = this.cycle % 5 > 2;
                    }
                    return;
                }
                if (!this.launching) return;
                finished = true;
                for (int i = 0; i < this.spokes.length; ++i) {
                    boolean drift = false;
                    MovingPoint movingPoint = this.spokes[i];
                    movingPoint.wandering = false;
                    // Only spokes still in phase 2 get a destination, and their phase is reset to
                    // 0, so each spoke is retargeted once even though this loop runs every frame.
                    if (movingPoint.phase == 2) {
                        movingPoint.phase = 0;
                        // Each index has its own fixed destination based on the screen size, e.g.
                        // spoke 0 aims at (-20, -20) past the top-left corner and spoke 1 at 20
                        // past the bottom-right.
                        switch (i) {
                            case 0: {
                                movingPoint.setTarget(-this.escapeEdge, -this.escapeEdge);
                                break;
                            }
                            case 1: {
                                movingPoint.setTarget(Game.getInstance().width + this.escapeEdge, Game.getInstance().height + this.escapeEdge);
                                break;
                            }
                            case 2: {
                                movingPoint.setTarget(Game.getInstance().width + this.escapeEdge, -this.escapeEdge);
                                break;
                            }
                            case 3: {
                                movingPoint.setTarget(-this.escapeEdge, Game.getInstance().height / 2);
                                break;
                            }
                            case 4: {
                                movingPoint.setTarget(this.escapeEdge, Game.getInstance().height + this.escapeEdge);
                                break;
                            }
                            case 5: {
                                movingPoint.setTarget(Game.getInstance().width / 2, -this.escapeEdge);
                                break;
                            }
                            case 6: {
                                movingPoint.setTarget(Game.getInstance().width / 2, Game.getInstance().height + this.escapeEdge);
                            }
                        }
                    }
                    this.spokes[i].step();
                    // Launched spokes all switch to sprite 662, whatever their earlier base was.
                    this.spokes[i].ticks = 662;
                    // A spoke counts as done once its phase reads 1; stage 4 is set in the frame
                    // where all seven do.
                    if (this.spokes[i].phase == 1) {
                        drift = true;
                    }
                    if (drift) continue;
                    finished = false;
                }
                if (!finished) return;
                this.stage = 4;
                return;
            }
        }
    }

    @Override
    public final void paintOverlay(Graphics g) {
        for (int i = 0; i < this.spokes.length; ++i) {
            MovingPoint p = this.spokes[i];
            // Spokes are not drawn while their owner is waiting to launch.
            if (p.owner.isReadyToLaunch()) continue;
            int ax = g.originX;
            int ay = g.originY;
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.clipWidth;
            int ch = g.clipHeight;
            // Origin and clip are captured before save() and put back explicitly after restore();
            // in between, the clip is widened to the whole screen so spokes outside the caller's
            // clip still draw.
            g.save();
            g.setClip(0, 0, Game.getInstance().width, Game.getInstance().height);
            if (p.wandering) {
                // Wandering spokes are drawn 1.2 times as wide and half as tall.
                g.scale(1.2f, 0.5f);
            }
            Icons.drawIcon(g, p.ticks, 0, (int)p.x, (int)p.y, 3);
            g.restore();
            p.owner.setOrigin(g, ax, ay);
            g.setClip(cx, cy, cw, ch);
        }
    }
}
