/*
 * Drives a mover that drops from above the screen onto a unit, pauses there, then lifts back off
 * and marks itself finished. The constructor picks a rest height and, by type, a speed cap and
 * three emitters: one for falling, one for rising and one for resting. Each update call advances a
 * small state machine. State 2 with direction 0 eases down to the rest height, state 0 holds while
 * a phase counter runs out and toggles the owner's isMoving, and state 2 with direction 1 eases up
 * to -100. After that step, update plays a one-shot sound and advances the emitter that matches
 * whether the mover is in flight or at rest.
 */
package app.game;

public final class Mover extends Entity {
    private int velocity;
    /**
     * Built lazily while at rest and dropped whenever y leaves restY, so each landing gets a fresh
     * shadow at the current x.
     */
    private Emitter shadow;
    public boolean finished;
    /**
     * Each sound flag makes its sound play at most once per mover.
     */
    private boolean risePlayed;
    private boolean fallPlayed;
    private boolean landPlayed;
    /**
     * Starting value of phase; the hold thresholds in update are offsets from it, which are 30 and
     * 10 with the default 40.
     */
    private int maxPhase = 40;
    /**
     * Counts down once per update; after 201 calls it drops below zero and finished is set
     * whatever the state.
     */
    private int lifeTimer = 200;
    public int index;
    private int variant;
    public Unit owner;
    /**
     * Height the mover settles at; comparing y with it chooses between the in-flight and at-rest
     * effects.
     */
    private int restY;
    /**
     * Goal of the current glide: restY on the way down, then -100 after landing, so the same
     * easing code lifts the mover off.
     */
    private int targetY;
    private int phase;
    /**
     * Upper bound on pixels moved per update, set by type.
     */
    private int maxStep;
    private Emitter riseAnim;
    private Emitter fallAnim;
    private Emitter restAnim;

    /**
     * Starts the mover at y = -50 above the host, in state 2 with direction 0, so the first
     * updates descend.
     */
    public Mover(int idx, Unit host, int type) {
        host.visible = true;
        this.index = idx;
        this.variant = type;
        this.owner = host;
        host.clearTarget();
        this.setPosition(host.x, -50);
        this.state = 2;
        this.direction = 0;
        Rect tile = Unit.findTile(host.x, host.y);
        // index 1 rests on the tile found under the host, if any
        int baseY = (tile != null && this.index == 1 ? tile.y : host.y) - 1;
        // Example: with no tile and host.y 150, restY is 149, which is also the first targetY.
        this.restY = baseY;
        this.targetY = this.restY;
        this.phase = this.maxPhase;

        // Each type sets its own step cap and emitter IDs; only type 3 uses a different emitter
        // for falling than for rising.
        switch (type) {
            case 1:
                this.maxStep = 22;
                this.riseAnim = new Emitter(369, 0, 0, -1);
                this.fallAnim = new Emitter(369, 0, 0, -1);
                this.restAnim = new Emitter(370, 0, 0, -1);
                break;
            case 2:
                this.maxStep = 26;
                this.riseAnim = new Emitter(367, 0, 0, -1);
                this.fallAnim = new Emitter(367, 0, 0, -1);
                this.restAnim = new Emitter(368, 0, 0, -1);
                break;
            case 3:
                this.maxStep = 28;
                this.riseAnim = new Emitter(363, 0, 0, -1);
                this.fallAnim = new Emitter(373, 0, 0, -1);
                this.restAnim = new Emitter(364, 0, 0, -1);
                break;
            case 4:
                this.maxStep = 20;
                this.riseAnim = new Emitter(361, 0, 0, -1);
                this.fallAnim = new Emitter(361, 0, 0, -1);
                this.restAnim = new Emitter(362, 0, 0, -1);
                break;
            case 5:
                this.maxStep = 24;
                this.riseAnim = new Emitter(371, 0, 0, -1);
                this.fallAnim = new Emitter(371, 0, 0, -1);
                this.restAnim = new Emitter(372, 0, 0, -1);
                break;
            case 6:
                this.maxStep = 18;
                this.riseAnim = new Emitter(365, 0, 0, -1);
                this.fallAnim = new Emitter(365, 0, 0, -1);
                this.restAnim = new Emitter(366, 0, 0, -1);
                break;
            case 7:
                this.maxStep = 26;
                this.riseAnim = new Emitter(359, 0, 0, -1);
                this.fallAnim = new Emitter(359, 0, 0, -1);
                this.restAnim = new Emitter(360, 0, 0, -1);
                break;
        }

        Emitter rise = this.riseAnim;
        Emitter fall = this.fallAnim;
        this.restAnim.behindTarget = true;
        fall.behindTarget = true;
        rise.behindTarget = true;
        if (host.isLocalPlayer()) {
            OptionsScreen3.getInstance().setActive(false);
            GameScreen2.getInstance().setLevel(500);
        }
    }

    /**
     * True only when this mover is the first element of the game screen's entity list; this
     * decides whether movers of other owners get half-volume sounds.
     */
    private boolean isFront() {
        return GameScreen2.getInstance().entities.size() > 0
                && ((Mover) GameScreen2.getInstance().entities.firstElement()).equals(this);
    }

    @Override
    public final int getRight() {
        return this.x + this.width / 2;
    }

    @Override
    public final int getBottom() {
        return this.y + this.height / 2;
    }

    @Override
    public final int getLeft() {
        return this.x - this.width / 2;
    }

    @Override
    public final int getTop() {
        return this.y - this.height / 2;
    }

    @Override
    public final int getLayer() {
        return 6;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getDescription() {
        return null;
    }

    @Override
    public final void paintBase(Graphics g) {
    }

    @Override
    public final void paintOverlay(Graphics g) {
    }

    public final void update() {
        --this.lifeTimer;
        if (this.lifeTimer < 0) {
            this.finished = true;
        }

        switch (this.state) {
            case 0:
                this.direction = 1;
                // Index 0 holds for exactly maxPhase updates: at phase 30 it releases the owner
                // and resets the screen, and at 0 it starts rising.
                if (this.index == 0) {
                    --this.phase;
                    int releasePhase = this.maxPhase - 10;
                    if (this.phase == releasePhase) {
                        this.owner.isMoving = false;
                        if (this.owner.isLocalPlayer()) {
                            GameScreen2.getInstance().reset();
                        }
                    }

                    if (this.phase == 0) {
                        this.state = 2;
                    }
                } else if (this.owner.x == this.x - 25
                        && this.owner.y == this.y + 1) {
                    --this.phase;
                    if (this.phase == this.maxPhase - 30) {
                        this.owner.isMoving = true;
                    }

                    if (this.phase == 0) {
                        this.state = 2;
                    }
                } else {
                    // While the owner is elsewhere, phase stops at maxPhase - 11 and passes
                    // maxPhase - 10 just once, so trackSpeed is requested a single time. With
                    // maxPhase 40, phase 30 triggers the call and the count then settles at 29.
                    if (this.phase > this.maxPhase - 11) {
                        --this.phase;
                    }

                    if (this.phase == this.maxPhase - 10) {
                        this.owner.trackSpeed((short) (this.x - 25), (short) (this.y + 1), true);
                    }
                }
                break;
            case 2:
                if (this.direction == 0) {
                    // Moves a quarter of the remaining distance, capped at maxStep. Example: y -50
                    // and targetY 149 give 199 >> 2 = 49, capped to 22 for type 1, so y becomes
                    // -28.
                    this.velocity = this.targetY - this.y >> 2;
                    if (this.velocity > this.maxStep) {
                        this.velocity = this.maxStep;
                    }

                    this.y = (short) (this.y + this.velocity);
                    // The clamp keeps y from overshooting, so the distance here never goes
                    // negative.
                    if (this.y > this.targetY) {
                        this.y = (short) this.targetY;
                    }

                    if (this.index == 0) {
                        this.owner.isMoving = true;
                    }

                    // A distance under 4 shifts to 0, so arrival is declared up to 3 pixels short;
                    // the setPosition call below snaps y onto targetY.
                    if (this.velocity == 0) {
                        if (this.owner.isLocalPlayer()) {
                            switch (this.variant) {
                                case 1:
                                    GameScreen2.getInstance().frameIndex = 25;
                                    break;
                                case 2:
                                    GameScreen2.getInstance().frameIndex = 15;
                                    break;
                                case 3:
                                    GameScreen2.getInstance().frameIndex = 20;
                                    break;
                                case 4:
                                    GameScreen2.getInstance().frameIndex = 25;
                                    break;
                                case 5:
                                    GameScreen2.getInstance().frameIndex = 35;
                                    break;
                                case 6:
                                default:
                                    break;
                                case 7:
                                    GameScreen2.getInstance().frameIndex = 15;
                            }
                        }

                        this.state = 0;
                        this.setPosition(this.x, this.targetY);
                        this.phase = this.maxPhase;
                        this.targetY = -100;
                    }
                } else if (this.direction == 1) {
                    // The rising distance is negative, and the arithmetic shift rounds toward
                    // negative infinity, so the step stays at least -1 until y is exactly -100;
                    // only then does velocity reach 0 and the mover finish.
                    this.velocity = this.targetY - this.y >> 2;
                    if (this.velocity < -this.maxStep) {
                        this.velocity = -this.maxStep;
                    }

                    this.y = (short) (this.y + this.velocity);
                    if (this.velocity == 0) {
                        this.state = 6;
                        this.finished = true;
                    }
                }
        }

        // Off restY the flight emitter for the current direction runs; on restY the rest emitter
        // and the shadow run.
        if (this.y != this.restY) {
            if (this.direction == 1) {
                if (!this.risePlayed) {
                    this.risePlayed = true;
                    // The owner's local player hears the sound at full volume, other movers'
                    // sounds play at half volume only when this mover is front, and otherwise they
                    // are silent; the flag is set in every case.
                    if (this.owner.isLocalPlayer()) {
                        SoundManager.getInstance().playSound39(1.0F);
                    } else if (this.isFront()) {
                        SoundManager.getInstance().playSound39(0.5F);
                    }
                }

                this.riseAnim.advance(this);
            } else {
                if (!this.fallPlayed) {
                    this.fallPlayed = true;
                    if (this.owner.isLocalPlayer()) {
                        SoundManager.getInstance().playSound38(1.0F);
                    } else if (this.isFront()) {
                        SoundManager.getInstance().playSound38(0.5F);
                    }
                }

                this.fallAnim.advance(this);
            }

            this.shadow = null;
        } else {
            if (!this.landPlayed) {
                this.landPlayed = true;
                if (this.owner.isLocalPlayer()) {
                    SoundManager.getInstance().playSound40(1.0F);
                } else if (this.isFront()) {
                    SoundManager.getInstance().playSound40(0.5F);
                }
            }

            this.restAnim.advance(this);
            if (this.shadow == null) {
                this.shadow = new Emitter(358, this.x, this.restY, 1);
            }

            // The shadow spawns only while it is not held.
            if (!this.shadow.isHeld()) {
                this.shadow.tickSpawn();
            }
        }

    }
}
