/*
 * Models one monster on the client. readState fills it from a server packet, update is meant to
 * run once per game tick, and paintBase and paintOverlay draw its labels and sprite. Its static
 * data comes from getInfo, which picks a LevelData row by typeId, kind3 and the current map's
 * wave, so most methods read that row again on every call. Movement keeps the monster inside a
 * square of side twice the info range around spawnX/spawnY: updateAi picks targets,
 * moveTowardTarget steps to them, walkPatrol plays the short sway that attack starts, and update
 * clamps the result. Status effects live in components and become per-tick flags, a tick divisor
 * and an AI block before the state machine runs, and when the sixth animation row sums above zero,
 * drawing and skills go through a Unit held in ownerEntity.
 */
package app.game;

import app.text.Resources;
import java.util.Vector;

public final class Monster3 extends Entity
{
    /**
     * Index into Game2's monsterData. getInfo and every size, speed and animation lookup depend on
     * it, so it must be set before setSize or getInfo is used.
     */
    public short typeId;
    /**
     * Set by attack to whether the monster stands right of its target; walkPatrol reads it to
     * choose which sway pattern to play.
     */
    public boolean facingRight;
    /**
     * Rank byte from the packet. It picks the label and bar layout in paintBase and the hue in
     * paintOverlay, and the value 8 makes getInfo use one of two shared data rows.
     */
    public byte kind3;
    /**
     * Current health. paintBase and paintOverlay draw nothing at exactly 0, and update sends a
     * stopped monster to state 4 once it is at or below 0.
     */
    public int hp;
    /**
     * Denominator for scaleByLevel; 0 gives a full bar instead of a division.
     */
    public int maxHp;
    /**
     * Pixels moved per axis per moveTowardTarget call, copied from the info speed in readState.
     */
    public byte moveSpeed2;
    public short walkCounter = 0;
    /**
     * Signed per-call x offset of the walkPatrol sway, changed by 2 or by 1 on each call.
     */
    public short walkStep = 0;
    public short walkLimit = 100;
    /**
     * x where attack began; the last phase of walkPatrol ends exactly there.
     */
    public short startX;
    /**
     * Sway phase 0 to 2; 3 means the sway is finished and walkPatrol then does nothing.
     */
    public short walkPhase = 0;
    /**
     * MovingSprite objects held on this monster; update hands them to the client's effects once
     * the state is 4 or 5.
     */
    public Vector attachedList = new Vector();
    /**
     * WorldObject status effects. update maps their typeIds to flags and applies each one,
     * paintBase shows the visible ones as icons, and readState appends to this list.
     */
    public Vector components = new Vector();
    public byte spriteBytes;
    public boolean isDefeated;
    /**
     * Short read from the packet that isNearPlayer compares with the player's experience level.
     */
    public int lastHitTime;
    /**
     * True until the first idle-state tick, which then forces an immediate chooseIdleState.
     */
    public boolean isIdle = true;
    public boolean flipped;
    public boolean isSnapping;
    /**
     * When non-empty, paintBase draws it with an owner suffix and reserves label space for it.
     */
    public String displayName;
    /**
     * Last accepted position, rewritten by setPosition, clampPosition and the box clamp in update.
     */
    public short prevX;
    public short prevY;
    /**
     * Counts down in update; reaching 0 calls resetAttackState.
     */
    public int deathTimer;
    /**
     * Unit body created by update when sumFrameData is positive. While it is set, the monster is
     * not free, is drawn through this unit and attacks with skills instead of projectiles.
     */
    public Unit ownerEntity;
    /**
     * While positive, the monster is not drawn; on the tick it drops to 1 the monster returns to
     * state 0.
     */
    public int cooldown;
    /**
     * While positive, the monster is not drawn. It is set to 20 when the monster jumps beside a
     * target or onto a tile, and update shows a second effect when it reaches 10.
     */
    public int attackDelay;
    /**
     * Gates the box clamp at the start of update.
     */
    public boolean canAct;
    /**
     * Row picked for state 3 when the info has more than four rows; -1 means none is chosen yet.
     */
    public byte animIndex;
    public Unit targetEntity;
    public boolean isAttacking;
    /**
     * Point that updateAi walks toward; update clamps it into the same box as x and y.
     */
    public short targetX;
    public short targetY;
    /**
     * Label drawn last by paintBase; update moves it to the monster's top centre until its update
     * returns true.
     */
    public TextLabel platformRef;
    /**
     * One-shot request for snapToGround on the next update.
     */
    public boolean hasPendingMove;
    /**
     * Counts down from above 1 to 0; a value of exactly 1 makes resetAttackState do nothing.
     */
    public int hitStunFrames;
    /**
     * Index into the info frames that paintOverlay draws, taken from the current animation row.
     */
    public byte animFrame;
    /**
     * Centre of the roaming box. getMinX to getMaxY and the targets chosen by updateAi are
     * measured from it.
     */
    public short spawnX;
    public short spawnY;
    /**
     * Divisor for how often the AI and animation run: 1 normally, 2 to 4 under slowing effects,
     * and 0 means every tick.
     */
    public int tickRate;
    /**
     * These flags, together with isDefeated, isAttacking and isSnapping, are cleared at the start
     * of each update and set again from components, so they hold only for the current tick.
     */
    public boolean isBurning;
    public boolean isFrozen;
    public boolean isStunned;
    public boolean isPoisoned;
    public boolean isEnraged;
    /**
     * The value 2 hides the monster in both painters, and 1 draws its sprite at alpha 40.
     */
    public int renderMode;
    /**
     * While positive, updateAi skips target choice and movement.
     */
    public int statusTimer;
    /**
     * Per-tick x push added in state 1; prevY2 is added only for moveType 3.
     */
    public int prevX2;
    public int prevY2;
    /**
     * While positive, updateAi only counts it down; attack sets it to 100 for monsters with a unit
     * body.
     */
    public int idleTimer;
    /**
     * Enables the tile scan in updateAi that shortens a new target.
     */
    public boolean facingSet;
    /**
     * Integer.MIN_VALUE marks it as not yet computed; the first update sets it once.
     */
    public int anchorY;
    /* the knock-back push a hit gives: x by its strength away from the attacker, y by 1 */
    public int dirXDelta;
    public int dirYDelta;

    public Monster3(final int typeId)
    {
        this.animIndex = -1;
        this.isIdle = true;
        this.facingSet = true;
        this.canAct = true;
        this.anchorY = Integer.MIN_VALUE;
        // typeId is stored before setSize because getInfo indexes monsterData with it, and anchorY
        // starts at the sentinel so the first update computes it.
        this.typeId = (short) typeId;
        this.setSize(this.getInfo().width, this.getInfo().height);
    }

    /**
     * Plays the short sideways sway of state 3, one step per call, ending at startX with walkPhase
     * 3. When facingRight, the steps are +2, +4, +2, 0, -2, -4, leaving x two right of startX, and
     * the next call snaps to startX. Otherwise the steps are -2, -4, -2, 0, +2, +4, +6; walkStep
     * then restarts at 0, and the following calls move to startX+3, startX+1 and then startX.
     */
    private void walkPatrol()
    {
        // The loop body runs once, because every path leaves through return or break.
        while (true)
        {
            try
            {
                // Monsters with a unit body and stationary monsters do not sway.
                if (this.ownerEntity != null || this.isStationary())
                {
                    return;
                }

                if (this.walkPhase != 3)
                {
                    if (this.facingRight)
                    {
                        if (this.walkPhase == 0)
                        {
                            short step_w = this.walkStep;
                            ++step_w;
                            ++step_w;
                            this.walkStep = step_w;
                            this.x += this.walkStep;
                            if (this.walkStep >= 4)
                            {
                                this.walkPhase = 1;
                            }
                        }
                        else if (this.walkPhase == 1)
                        {
                            this.walkStep -= 2;
                            this.x += this.walkStep;
                            if (this.walkStep < -3)
                            {
                                this.walkPhase = 2;
                            }
                        }
                        else if (this.walkPhase == 2)
                        {
                            this.walkStep++;
                            // Phase 2 lets walkStep climb by 1 per call and stops at startX
                            // instead of passing it.
                            if (this.x + this.walkStep > this.startX)
                            {
                                this.x = (short) (this.x + this.walkStep);
                            }
                            else
                            {
                                this.x = this.startX;
                                this.walkPhase = 3;
                            }
                        }
                    }
                    else if (this.walkPhase == 0)
                    {
                        this.walkStep -= 2;
                        this.x += this.walkStep;
                        if (this.walkStep <= -4)
                        {
                            this.walkPhase = 1;
                        }
                    }
                    else if (this.walkPhase == 1)
                    {
                        this.walkStep += 2;
                        this.x += this.walkStep;
                        if (this.walkStep > 4)
                        {
                            this.walkPhase = 2;
                            this.walkStep = 0;
                        }
                    }
                    else
                    {
                        if (this.walkPhase != 2)
                        {
                            break;
                        }

                        this.walkStep++;
                        if (this.x - this.walkStep > this.startX)
                        {
                            this.x = (short) (this.x - this.walkStep);
                        }
                        else
                        {
                            this.x = this.startX;
                            this.walkPhase = 3;
                        }
                    }
                }
            }
            catch (Exception ignored)
            {
            }

            return;
        }
    }

    /**
     * Chooses and follows wander targets. A positive idleTimer or statusTimer pauses it, and far
     * drift snaps the monster back to spawn. Once the monster stands on its target, a new target
     * is rolled; otherwise it steps toward the target at a rate set by moveType.
     */
    private void updateAi()
    {
        if (idleTimer > 0) idleTimer--;
        else
        {
            // A free monster more than range+30 from spawnX horizontally snaps back in x; for
            // example, spawnX 200 and range 50 trigger below x 120 or above x 280.
            if (Util.abs(this.x - this.spawnX) > this.getInfo().range + 30 && this.isFree())
                this.x = this.spawnX;

            int dy = Util.abs(this.y - this.spawnY);
            // Monsters that are not free are leashed vertically instead. For moveTypes other than
            // 3, 4 and 13, a vertical drift over 20 returns them to spawn on both axes.
            if (dy > this.getInfo().range + 30 && !this.isFree())
                this.y = this.spawnY;

            if (this.getInfo().moveType != 3 && this.getInfo().moveType != 4
                    && this.getInfo().moveType != 13 && dy > 20 && !this.isFree())
            {
                this.x = this.spawnX;
                this.y = this.spawnY;
            }

            if (this.statusTimer <= 0)
            {
                if (this.isStationary())
                {
                    this.state = 0;
                }
                else
                {
                    if (this.x == this.targetX && this.y == this.targetY)
                    {
                        try
                        {
                            // moveType 6 keeps its current animation until the last frame, then
                            // idles, and never rolls a new target here.
                            if (this.getInfo().moveType == 6)
                            {
                                if (this.frameCount >= this.getInfo().animations[this.state].length - 1)
                                {
                                    this.state = 0;
                                }
                                return;
                            }
                        }

                        catch (Exception ex)
                        {
                            // If the row lookup fails, the monster just idles.
                            this.state = 0;
                            return;
                        }

                        // Rolls of 9 or more fall to the default and keep the monster idle, so the
                        // wider bound for moveType 12 idles more often, and boss kinds always
                        // idle.
                        int roll = Util.nextInt((this.getInfo().moveType != 12) ? 10 : 15);
                        if (this.isBossKind()) roll = 9;

                        // The old targetY is saved because moveTypes other than 3 keep their
                        // height after the roll below.
                        final short targetY = this.targetY;
                        boolean stayIdle = false;
                        Label_1067:
                        {
                            // Wide-ranging moveType 3 monsters get a random point in the square
                            // spawn ± range; for example, spawnX 500 and range 100 give a targetX
                            // from 400 upward.
                            if (this.getInfo().range >= 100 && this.getInfo().moveType == 3)
                            {
                                if (roll == 9)
                                {
                                    stayIdle = true;
                                    break Label_1067;
                                }

                                this.targetX = (short) (this.spawnX - this.getInfo().range + Util.nextInt(this.getInfo().range * 2));
                                this.targetY = (short) (this.spawnY - this.getInfo().range + Util.nextInt(this.getInfo().range * 2));
                            }
                            else
                            {
                                // Rolls 0 to 8 pick a 3 by 3 grid of points spaced range apart
                                // around spawn. Rolls 0 to 2 are above, 3 to 5 level and 6 to 8
                                // below, each row running left, centre and right, so roll 4 is the
                                // spawn point itself.
                                switch (roll)
                                {
                                    case 0:
                                        this.targetX = (short) (this.spawnX - this.getInfo().range);
                                        this.targetY = (short) (this.spawnY - this.getInfo().range);
                                        break;

                                    case 1:
                                        this.targetX = this.spawnX;
                                        this.targetY = (short) (this.spawnY - this.getInfo().range);
                                        break;

                                    case 2:
                                        this.targetX = (short) (this.spawnX + this.getInfo().range);
                                        this.targetY = (short) (this.spawnY - this.getInfo().range);
                                        break;

                                    case 3:
                                        this.targetX = (short) (this.spawnX - this.getInfo().range);
                                        this.targetY = this.spawnY;
                                        break;

                                    case 4:
                                        this.targetX = this.spawnX;
                                        this.targetY = this.spawnY;
                                        break;

                                    case 5:
                                        this.targetX = (short) (this.spawnX + this.getInfo().range);
                                        this.targetY = this.spawnY;
                                        break;

                                    case 6:
                                        this.targetX = (short) (this.spawnX - this.getInfo().range);
                                        this.targetY = (short) (this.spawnY + this.getInfo().range);
                                        break;

                                    case 7:
                                        this.targetX = this.spawnX;
                                        this.targetY = (short) (this.spawnY + this.getInfo().range);
                                        break;

                                    case 8:
                                        this.targetX = (short) (this.spawnX + this.getInfo().range);
                                        this.targetY = (short) (this.spawnY + this.getInfo().range);
                                        break;

                                    default:
                                        stayIdle = true;
                                        break Label_1067;
                                }
                            }
                        }
                        // These types move horizontally only, so targetY goes back to its saved
                        // value.
                        if (this.getInfo().moveType != 3)
                        {
                            this.targetY = targetY;
                            if (this.facingSet)
                            {
                                // Walk toward the target in steps of 5 and stop in front of the first tile.
                                int posX = this.x;
                                // The scan moves in 5 px steps and stops one step short of the
                                // first tile, ending on a multiple of 5 from x. With x 100 and
                                // targetX 112 it gives 115, and a tile at 110 gives 105.
                                if (this.targetX < posX)
                                {
                                    while (true)
                                    {
                                        posX = (short) (posX - 5);
                                        if (Unit.findTile(posX, this.targetY) != null)
                                        {
                                            posX += 5;
                                            break;
                                        }
                                        if (posX <= this.targetX) break;
                                    }
                                }
                                else
                                {
                                    while (true)
                                    {
                                        posX = (short) (posX + 5);
                                        if (Unit.findTile(posX, this.targetY) != null)
                                        {
                                            posX -= 5;
                                            break;
                                        }
                                        if (posX < this.targetX) continue;
                                        break;
                                    }
                                }
                                this.targetX = (short) posX;
                            }
                        }

                        // An idle roll leaves state 0 set, so the idle case in update picks the
                        // next behaviour.
                        if (stayIdle)
                        {
                            this.state = 0;
                        }
                    }
                    else if (this.getInfo().moveType == 1 && Game2.getInstance().tick % 2 == 0
                            || this.getInfo().moveType == 5 && Game2.getInstance().tick % 3 == 0
                            || this.getInfo().moveType != 1 && this.getInfo().moveType != 5)
                    {
                        this.moveTowardTarget();
                    }
                    // tickIdle runs on every call where the target is not yet reached.
                    this.tickIdle();
                }
            }
        }
    }

    /**
     * Moves moveSpeed2 on each axis and clamps so the monster never passes the target; for
     * example, x 100, targetX 97 and speed 5 give 95, clamped to 97. direction becomes 3 for
     * leftward steps and 2 for rightward ones, which updateAnimation turns into the mirror flag.
     */
    private void moveTowardTarget()
    {
        if (this.x > this.targetX)
        {
            this.x = (short) (this.x - this.moveSpeed2);
            if (this.x < this.targetX) this.x = this.targetX;
            this.direction = 3;
        }
        else if (this.x < this.targetX)
        {
            this.x = (short) (this.x + this.moveSpeed2);
            if (this.x > this.targetX) this.x = this.targetX;
            this.direction = 2;
        }

        if (this.y > this.targetY)
        {
            this.y = (short) (this.y - this.moveSpeed2);
            if (this.y < this.targetY) this.y = this.targetY;
        }
        else if (this.y < this.targetY)
        {
            this.y = (short) (this.y + this.moveSpeed2);
            if (this.y > this.targetY) this.y = this.targetY;
        }
    }

    /**
     * The four bounds form the roaming box spawn ± range used by the clamp in update; for example,
     * spawnX 300 and range 40 give x limits 260 and 340.
     */
    private short getMinX()
    {
        return (short) (this.spawnX - this.getInfo().range);
    }

    private short getMaxX()
    {
        return (short) (this.spawnX + this.getInfo().range);
    }

    private short getMinY()
    {
        return (short) (this.spawnY - this.getInfo().range);
    }

    private short getMaxY()
    {
        return (short) (this.spawnY + this.getInfo().range);
    }

    /**
     * Sums the sixth animation row. A positive sum becomes an index into Game2's partSets for the
     * unit body, an empty row gives 0, and a missing row gives -1, so no body is made in either
     * case.
     */
    private int sumFrameData()
    {
        int sum = 0;

        try
        {
            for (int i = 0; i < this.getInfo().animations[5].length; i++)
            {
                sum += this.getInfo().animations[5][i];
            }
        }

        catch (Exception ignored)
        {
            sum = -1;
        }
        return sum;
    }

    /**
     * Used by canMove, together with isTypeB, to stop team 1 from moving these two types and team
     * 2 from moving the other two on map type 6.
     */
    private boolean isTypeA()
    {
        return typeId == 101 || typeId == 240;
    }

    private boolean isTypeB()
    {
        return typeId == 102 || typeId == 241;
    }

    /**
     * Moves the monster into the held state 4 and clears hitStunFrames, except while hitStunFrames
     * is exactly 1. State 4 skips animation advance, box clamping and all drawing of labels and
     * sprite.
     */
    private void resetAttackState()
    {
        if (hitStunFrames != 1)
        {
            hitStunFrames = 0;
            state = 4;
        }
    }

    /**
     * Free means not moveType 9 or 11 and no unit body. In update the x leash, the box clamp and
     * the y pinning act only on free monsters, while the y leash acts only on the others.
     */
    private boolean isFree()
    {
        return this.getInfo().moveType != 9 && this.getInfo().moveType != 11 && this.ownerEntity == null;
    }

    /**
     * Called after a state 1 push moved the monster. The else-if chain fixes at most one side per
     * call, checking left, top, right and bottom: with spawnX 200 and range 50, x 140 becomes 151
     * and y is not checked this call. The move is then undone if it lands on a tile (moveType 3
     * excepted) or the unit body is immobile, and the result becomes prevX/prevY.
     */
    private void clampPosition(final short oldX, final short oldY)
    {
        if (this.x >= this.spawnX - this.getInfo().range + 1)
        {
            if (this.y < this.spawnY - this.getInfo().range)
            {
                this.y = (short) (this.spawnY - this.getInfo().range);
            }
            else if (this.x > this.spawnX + this.getInfo().range - 1)
            {
                this.x = (short) (this.spawnX + this.getInfo().range - 1);
            }
            else if (this.y > this.spawnY + this.getInfo().range)
            {
                this.y = (short) (this.spawnY + this.getInfo().range);
            }
        }
        else
        {
            this.x = (short) (this.spawnX - this.getInfo().range + 1);
        }

        if (this.getInfo().moveType != 3 && Unit.findTile(this.x, this.y) != null)
        {
            this.x = oldX;
            this.y = oldY;
        }
        else if (this.ownerEntity != null && this.ownerEntity.isImmobile())
        {
            this.x = oldX;
            this.y = oldY;
        }
        this.prevX = this.x;
        this.prevY = this.y;
    }

    /**
     * Advances one frame per call. States 4 and 6 hold their frame, and states 1 and 5 loop row 1.
     * aiBlocked is true while an effect blocks the AI, and it turns wandering (state 2) back to
     * idle.
     */
    private void updateAnimation(final boolean aiBlocked)
    {
        try
        {
            // hidden acts as the horizontal mirror flag for paintOverlay: directions 2 and 0 and
            // every flying type draw mirrored.
            if (this.direction == 2 || this.direction == 0 || this.isFlyingType())
            {
                this.hidden = true;
            }
            else
            {
                this.hidden = false;
            }

            if (this.state != 4 && this.state != 6)
            {
                // frameCount is advanced before it is read, so after a reset to 0 the first frame
                // shown is frame 1 unless the row wraps.
                final short frameCount = ++this.frameCount;
                if (this.state == 1 || this.state == 5)
                {
                    if (frameCount >= this.getInfo().animations[1].length)
                    {
                        this.frameCount = 0;
                    }
                    this.animFrame = this.getInfo().animations[1][this.frameCount];
                }
                else
                {
                    if (aiBlocked && this.state == 2)
                    {
                        this.state = 0;
                        this.frameCount = 0;
                    }
                    // While an alternate row is playing, its length decides the wrap. At its end
                    // animIndex returns to -1, so the next play-through picks again.
                    if (this.animIndex > 0)
                    {
                        if (this.frameCount >= this.getInfo().animations[this.animIndex].length)
                        {
                            this.frameCount = 0;
                            this.animIndex = -1;
                            if (this.state == 3)
                            {
                                this.chooseIdleState();
                            }
                        }
                    }
                    else if (this.frameCount >= this.getInfo().animations[this.state].length)
                    {
                        this.frameCount = 0;
                        if (this.state == 3)
                        {
                            this.chooseIdleState();
                        }
                    }
                    // With more than four rows, state 3 plays a random row from 3 upward; for
                    // example, six rows give animIndex 3, 4 or 5.
                    if (this.state == 3 && this.getInfo().animations.length > 4)
                    {
                        if (this.animIndex == -1)
                        {
                            this.animIndex = (byte) (this.state + Util.nextInt(this.getInfo().animations.length - this.state));
                        }
                        this.animFrame = this.getInfo().animations[this.animIndex][this.frameCount];
                    }
                    else
                    {
                        this.animFrame = this.getInfo().animations[this.state][this.frameCount];
                    }
                }
            }
        }

        catch (Exception ignored)
        {
        }
    }

    /**
     * Stationary monsters and boss kinds stay in state 0; all others wander in state 2.
     */
    private void chooseIdleState()
    {
        this.state = (byte) (this.isStationary() || this.isBossKind() ? 0 : 2);
    }

    private boolean isBossKind()
    {
        return this.getInfo().moveType == 11 || this.getInfo().moveType == 9;
    }

    /**
     * While stunned, kind cycles from 0 to 19, one step per call, and restarts at 20.
     */
    private void tickIdle()
    {
        if (this.isStunned)
        {
            ++this.kind;
            if (this.kind >= 20)
            {
                this.kind = 0;
            }
        }
    }

    @Override
    public final void resetState()
    {
        super.resetState();
    }

    /**
     * x is the horizontal centre and y the bottom edge, so the box spans width around x and height
     * above y.
     */
    @Override
    public final int getRight()
    {
        return this.x + this.width / 2;
    }

    @Override
    public final int getBottom()
    {
        return this.y;
    }

    @Override
    public final int getLeft()
    {
        return this.x - this.width / 2;
    }

    @Override
    public final int getTop()
    {
        return this.y - this.height;
    }

    /**
     * Flying types draw on layer 4, others on layer 3.
     */
    @Override
    public final int getLayer()
    {
        return this.isFlyingType() ? 4 : 3;
    }

    /**
     * The name text is the formatted hp value.
     */
    @Override
    public final String getName()
    {
        return Util.formatNumber(this.hp);
    }

    @Override
    public final String getDescription()
    {
        return this.getInfo().name;
    }

    /**
     * Nothing is drawn while rendering is disabled, renderMode is 2, attackDelay or cooldown is
     * running, or hp is exactly 0. labelHeight collects the height taken by
     * titles and bars above the sprite, so effect icons and the selection marker stack above them.
     */
    @Override
    public final void paintBase(final Graphics g)
    {
        if (!Util.isRenderingDisabled() && this.renderMode != 2 && this.attackDelay <= 0 && this.cooldown <= 0 && this.hp != 0)
        {
            // typeId 237 places its labels 12 px lower, since they are measured up from y by
            // spriteHeight.
            int spriteHeight = this.getInfo().height;
            if (this.typeId == 237) spriteHeight -= 12;
            else if (this.kind3 == 8) spriteHeight = this.getInfo().height;

            // Labels and bars are skipped for states 4 and 6 and for types 240 and 241.
            if (this.state != 4 && this.state != 6 && this.typeId != 240 && this.typeId != 241)
            {
                int rgb;
                // In hostile mode the bar always uses one colour; otherwise isNearPlayer and
                // category 5 choose among three.
                if (!Client.getInstance().isHostileMode())
                {
                    if (this.getInfo().category == 5 && !this.isNearPlayer()) rgb = -16711681;
                    else if (!this.isNearPlayer()) rgb = -9942667;
                    else rgb = -65536;
                }
                else rgb = -65536;

                int labelHeight;
                // Each branch draws its title and bar and records labelHeight, the space used
                // above the sprite; for example, ranked kinds use 35 and unranked ground monsters
                // 25.
                if (this.getInfo().moveType == 9)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, this.getInfo().name, this.x, this.y - spriteHeight - 10, 2, -1, -16777216);
                    labelHeight = 25;
                }
                else if (this.getInfo().moveType == 10)
                {
                    if (Client.getInstance().selectedTarget != null && Client.getInstance().selectedTarget.equals(this))
                    {
                        TextRenderer.drawString(TextRenderer.titleFont, g, this.getInfo().name, this.x, this.y - spriteHeight - 8, 2, -16646423, -16777216);
                        labelHeight = 23;
                    }
                    else labelHeight = 15;
                }
                else if (this.kind3 == 1)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, Resources.NameTranslations.eliteTitle, this.x, this.y - spriteHeight - 18, 2, -16742145, -16777216);
                    // Each bar is a frame rect two pixels wider and taller than the fill, drawn
                    // first, with the fill length scaled by scaleByLevel; for example, a 46 by 6
                    // frame holds a fill of up to 44 by 4, inset by one pixel.
                    g.setColor(-16777216);
                    g.fillRect(this.x - 23, this.y - spriteHeight - 9, 46, 6);
                    g.setColor(rgb);
                    g.fillRect(this.x - 22, this.y - spriteHeight - 8, this.scaleByLevel(44), 4);
                    labelHeight = 35;
                }
                else if (this.kind3 == 2)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, Resources.NameTranslations.championTitle, this.x, this.y - spriteHeight - 18, 2, -3407617, -16777216);
                    g.setColor(-16777216);
                    g.fillRect(this.x - 27, this.y - spriteHeight - 10, 54, 7);
                    g.setColor(rgb);
                    g.fillRect(this.x - 26, this.y - spriteHeight - 9, this.scaleByLevel(52), 5);
                    labelHeight = 35;
                }
                else if (this.kind3 == 3)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, this.getInfo().title, this.x, this.y - spriteHeight - 32, 2, -16712436, -16777216);
                    TextRenderer.drawString(TextRenderer.titleFont, g, this.getInfo().name, this.x, this.y - spriteHeight - 20, 2, -1, -16777216);
                    g.setColor(-16777216);
                    g.fillRect(this.x - 23, this.y - spriteHeight - 12, 46, 6);
                    g.setColor(rgb);
                    g.fillRect(this.x - 22, this.y - spriteHeight - 11, this.scaleByLevel(44), 4);
                    labelHeight = 40;
                }
                else if (this.kind3 == 7)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, this.getInfo().title, this.x, this.y - spriteHeight - 19, 2, -5113342, -16777216);
                    g.setColor(-16777216);
                    g.fillRect(this.x - 23, this.y - spriteHeight - 12, 46, 6);
                    g.setColor(rgb);
                    g.fillRect(this.x - 22, this.y - spriteHeight - 11, this.scaleByLevel(44), 4);
                    labelHeight = 35;
                }
                else if (this.kind3 == 8)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, this.getInfo().name, this.x, this.y - spriteHeight - 18, 2, -5113342, -16777216);
                    g.setColor(-16777216);
                    g.fillRect(this.x - 27, this.y - spriteHeight - 10, 54, 7);
                    g.setColor(rgb);
                    g.fillRect(this.x - 26, this.y - spriteHeight - 9, this.scaleByLevel(52), 5);
                    labelHeight = 35;
                }
                else if (this.kind3 == 9)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, Resources.NameTranslations.chiefTitle, this.x, this.y - spriteHeight - 18, 2, -603281, -16777216);
                    g.setColor(-16777216);
                    g.fillRect(this.x - 27, this.y - spriteHeight - 10, 54, 7);
                    g.setColor(rgb);
                    g.fillRect(this.x - 26, this.y - spriteHeight - 9, this.scaleByLevel(52), 5);
                    labelHeight = 35;
                }
                else if (this.kind3 == 10)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, Resources.NameTranslations.guardTitle, this.x, this.y - spriteHeight - 18, 2, -9439541, -16777216);
                    g.setColor(-16777216);
                    g.fillRect(this.x - 23, this.y - spriteHeight - 12, 46, 6);
                    g.setColor(rgb);
                    g.fillRect(this.x - 22, this.y - spriteHeight - 11, this.scaleByLevel(44), 4);
                    labelHeight = 35;
                }
                else if (this.kind3 == 11)
                {
                    TextRenderer.drawString(TextRenderer.titleFont, g, Resources.NameTranslations.rareTitle, this.x, this.y - spriteHeight - 18, 2, -16712436, -16777216);
                    g.setColor(-16777216);
                    g.fillRect(this.x - 23, this.y - spriteHeight - 12, 46, 6);
                    g.setColor(rgb);
                    g.fillRect(this.x - 22, this.y - spriteHeight - 11, this.scaleByLevel(44), 4);
                    labelHeight = 35;
                }
                else if (this.kind3 > 0)
                {
                    g.setColor(-16777216);
                    g.fillRect(this.x - 23, this.y - spriteHeight - 9, 46, 6);
                    g.setColor(rgb);
                    g.fillRect(this.x - 22, this.y - spriteHeight - 8, this.scaleByLevel(44), 4);
                    if (this.getInfo().title.length() > 0)
                    {
                        TextRenderer.drawString(TextRenderer.titleFont, g, this.getInfo().title, this.x, this.y - spriteHeight - 17, 2, -7812062, -10275328);
                        labelHeight = 33;
                    }
                    else labelHeight = 20;
                }
                else if (!this.isFlyingType())
                {
                    g.setColor(-16777216);
                    g.fillRect(this.x - 15, this.y - spriteHeight - 8, 30, 4);
                    g.setColor(rgb);
                    g.fillRect(this.x - 14, this.y - spriteHeight - 7, this.scaleByLevel(28), 2);
                    labelHeight = 25;
                }
                else labelHeight = 25;

                // An owner name sets labelHeight to 35 and raises the client's tooltip flag.
                if (this.displayName != null && this.displayName.length() > 0)
                {
                    Client.getInstance().hasPendingTooltip = true;
                    TextRenderer.drawString(TextRenderer.titleFont, g, this.displayName + Resources.NameTranslations.ownerSuffix, this.x, this.y - spriteHeight - 18, 2, -2560, -16777216);
                    labelHeight = 35;
                }

                final Vector vector = new Vector();
                for (int i = 0; i < this.components.size(); ++i)
                {
                    final WorldObject worldObject = (WorldObject) this.components.elementAt(i);
                    if (worldObject.isVisible()) vector.add(worldObject);
                }
                if (vector.size() > 0)
                {
                    // Icons are 17 px apart and centred on x; for example, three icons start at
                    // -17, so their offsets are -17, 0 and 17, each shifted 7 left for its anchor.
                    final int iconStartX = -(vector.size() - 1) * 17 / 2;
                    for (int j = 0; j < vector.size(); ++j)
                    {
                        final WorldObject worldObject2 = (WorldObject) vector.elementAt(j);
                        if (worldObject2.isVisible())
                        {
                            final short e = worldObject2.getInfo().maxLevel;
                            // Effect 76 with a duration other than 300 draws with level 545; every
                            // other effect draws with its maximum level.
                            worldObject2.draw(g, this.x + iconStartX + j * 17 - 7, this.y - spriteHeight - labelHeight - 5, (worldObject2.typeId == 76 && worldObject2.duration != 300) ? 545 : e, true);
                        }
                    }
                    // The icon row adds 16 px so the selection marker sits above it.
                    labelHeight += 16;
                }

                if (Client.getInstance().selectedTarget != null && Client.getInstance().selectedTarget.equals(this))
                {
                    // The selection marker is placed 6 px into the top of the label stack.
                    Client.getInstance().leftButton.moveTo(this.x, this.y - spriteHeight - labelHeight + 6);
                    Client.getInstance().leftButton.paintOverlay(g);
                }

                if (this.platformRef != null) this.platformRef.paint(g);
            }
        }
    }

    /**
     * Draws the sprite under the same visibility rules as paintBase. Enraged monsters draw only
     * one effect image, and monsters with a unit body draw through ownerEntity. All others draw
     * each part of the current frame, with tint, hue and flash filters set before the parts and
     * reset after them.
     */
    @Override
    public final void paintOverlay(final Graphics g)
    {
        if (!Util.isRenderingDisabled() && this.renderMode != 2 && this.attackDelay <= 0 && this.cooldown <= 0 && this.hp != 0)
        {
            if (this.isEnraged)
            {
                // The -360 argument flips the effect when hidden is set.
                IconRenderer.drawEffect(g, 437, this.hidden ? -360 : 0, this.x, this.y - 22, 3);
            }
            else
            {
                // These types force the mirror flag regardless of direction.
                if (this.typeId == 215 || this.typeId == 216) this.hidden = true;
                if (this.typeId == 217 || this.typeId == 218) this.hidden = false;
                if (this.state != 4 && this.state != 6)
                {
                    if (this.getInfo().frames == null) return;

                    // A unit body follows its action's move mode for mirroring and draws with the
                    // inverse of hidden, and the monster's own parts are then skipped.
                    if (this.ownerEntity != null)
                    {
                        if (this.typeId == 237) this.ownerEntity.isPet = true;
                        if (this.ownerEntity.action != null)
                        {
                            this.hidden = (this.ownerEntity.moveMode != 3);
                        }
                        this.ownerEntity.paintWithParts(g, this.x, this.y, this.ownerEntity.pathPoints, this.ownerEntity.sprite, this.ownerEntity.frame, !this.hidden);
                        return;
                    }

                    if (renderMode == 1)
                    {
                        g.setAlpha(40);
                    }

                    // At most one tint applies, in this order of priority; poison instead freezes
                    // the sprite on the first frame of row 1.
                    if (this.isBurning) g.setTint(-7452415);
                    else if (this.isFrozen) g.setTint(-14383350);
                    else if (this.isStunned || this.isAttacking) g.setTint(-14466309);
                    else if (this.isDefeated) g.setTint(-181445);
                    else if (this.isPoisoned) this.animFrame = this.getInfo().animations[1][0];

                    // The selected monster flashes on alternate 10-tick spans, only within 500 ms
                    // of the client's lastUpdate and while the options screen is active.
                    if (Client.getInstance().selectedTarget != null
                            && Client.getInstance().selectedTarget.equals(this)
                            && Game2.getInstance().tick / 10 % 2 == 0
                            && System.currentTimeMillis() - Client.getInstance().lastUpdate < 500 && OptionsScreen3.getInstance().active)
                    {
                        g.setFlash(1.2f, 0.5f);
                    }
                    final SpriteFrame frame = this.getInfo().frames[this.animFrame];

                    g.filtersEnabled = true;
                    // Ranked kinds get a fixed hue shift. clearFilters below runs only for these
                    // same kinds or the selected monster, which are the cases that set a hue or
                    // flash.
                    if (this.kind3 == 11) g.setHue(180.0f);
                    else if (this.kind3 == 2) g.setHue(150.0f);
                    else if (this.kind3 == 1) g.setHue(120.0f);
                    else if (this.kind3 == 10) g.setHue(90.0f);
                    else if (this.kind3 == 9) g.setHue(60.0f);

                    for (int i = 0; i < frame.parts.length; ++i)
                    {
                        final FramePart part = frame.parts[i];
                        final int imageId = part.id;

                        // typeId 237 draws its parts scaled to 76 percent, with offsets scaled to
                        // match; for example, an offsetX of 50 becomes 38.
                        if (this.typeId == 237)
                        {
                            if (this.hidden)
                            {
                                DrawUtil.drawScaled(g, imageId,
                                        part.getTransform(this.hidden),
                                        this.x - frame.parts[i].offsetX * 76 / 100,
                                        this.y + frame.parts[i].offsetY * 76 / 100,
                                        76, 33);
                            }
                            else
                            {
                                DrawUtil.drawScaled(g, imageId,
                                        part.getTransform(this.hidden),
                                        this.x + frame.parts[i].offsetX * 76 / 100,
                                        this.y + frame.parts[i].offsetY * 76 / 100,
                                        76, 33);
                            }
                        }
                        else if (this.hidden)
                        {
                            IconRenderer.drawImage(g, imageId, part.getTransform(this.hidden), this.x - frame.parts[i].offsetX, this.y + frame.parts[i].offsetY, 33);
                        }
                        else
                        {
                            IconRenderer.drawImage(g, imageId, part.getTransform(this.hidden), this.x + frame.parts[i].offsetX, this.y + frame.parts[i].offsetY, 33);
                        }
                    }
                    if (this.kind3 == 11 || this.kind3 == 2
                            || this.kind3 == 1 || this.kind3 == 10
                            || this.kind3 == 9 || (
                            Client.getInstance().selectedTarget != null && Client.getInstance().selectedTarget.equals(this)))
                    {
                        g.clearFilters();
                    }
                    // Filter state is reset for every monster so later draws are unaffected.
                    g.filtersEnabled = false;
                    g.filterScale = 1.0f;
                    g.applyFilterScale();
                    // A component of type 146 adds one extra image beside the sprite.
                    WorldObject worldObject = null;
                    for (int k = 0; k < this.components.size(); ++k)
                    {
                        worldObject = (WorldObject) this.components.get(k);
                        if (worldObject.typeId == 146) break;
                        worldObject = null;
                    }

                    if (worldObject != null)
                    {
                        IconRenderer.drawImage(g, 5765, 0, this.x + 2, this.y - 9, 33);
                    }
                }
            }
        }
    }

    // Scales a bar length by the ratio of current to maximum health, capped at the full length.
    public final int scaleByLevel(final int fullLength)
    {
        // For example, hp 30 of 120 with a full length of 44 gives 11. The long product keeps
        // large hp values from overflowing int, and negative results become 0.
        if (this.maxHp == 0) return fullLength;

        long scaled = 0L;
        try
        {
            scaled = (long) this.hp * fullLength / this.maxHp;
            if (scaled > fullLength)
            {
                scaled = fullLength;
            }
        }
        catch (Exception ignored)
        {
        }
        return (int) ((scaled >= 0L) ? scaled : 0L);
    }

    public final void readState(final Packet packet)
    {
        if (Util.nextBoolean()) this.chooseIdleState();
        // The reads below follow the packet layout in order, so a field cannot be moved without
        // changing what every later field receives.
        this.moveSpeed = packet.readShort();
        this.flipped = packet.readBoolean();
        this.displayName = packet.reader.readString();
        // typeId is read before setSize so getInfo returns this type's data.
        this.typeId = packet.readShort();
        // setPosition also moves spawn, target and prev to the received point, so the roaming box
        // centres there; Java evaluates the arguments left to right, so x is read before y.
        this.setPosition(packet.readShort(), packet.readShort());
        this.setSize(this.getInfo().width, this.getInfo().height);
        // This value is the level that isNearPlayer compares against.
        this.lastHitTime = packet.readShort();
        this.spriteBytes = packet.readByte();
        this.state = packet.readByte();
        this.hp = packet.readInt();
        this.maxHp = packet.readInt();
        this.kind3 = packet.readByte();
        // A count byte is followed by that many effect records of short, int, long and int, each
        // appended to components.
        for (byte l = packet.readByte(), b = 0; b < l; ++b)
        {
            this.components.add(new WorldObject(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
        }
        // Facing is chosen at random.
        if (Util.nextBoolean()) this.direction = 3;
        else this.direction = 2;
        this.moveSpeed2 = this.getInfo().speed;

        // Unless the monster arrives in state 4, it starts wandering, and updateAi runs once to
        // pick its first target.
        if (this.state != 4)
        {
            this.state = 2;
            this.updateAi();
        }
    }

    /**
     * Starts the state 3 sway from the current x and turns toward entity. Without a unit body, the
     * monster fires a projectile at targets over 100 away. With one, it launches a skill through a
     * MoveAction and may first jump beside the target.
     */
    public final void attack(final Entity entity)
    {
        this.state = 3;
        this.frameCount = 0;
        this.walkPhase = 0;
        this.walkCounter = 0;
        this.walkStep = 0;
        this.startX = this.x;
        this.faceToward(entity);
        if (this.ownerEntity == null)
        {
            if (Util.distance(this, entity) > 100)
            {
                // A random bullet is drawn from bulletIds. Its steering id comes from the same
                // index of bulletEffectIds only when both arrays have equal length, and zero ids
                // fall back to 83 and 445.
                int bulletId = 0, steeringId = 0;
                if (this.getInfo().bulletIds.length > 0)
                {
                    final int bulletIndex = Util.nextInt(this.getInfo().bulletIds.length);
                    bulletId = this.getInfo().bulletIds[bulletIndex];
                    if (this.getInfo().bulletIds.length == this.getInfo().bulletEffectIds.length) steeringId = this.getInfo().bulletEffectIds[bulletIndex];
                }
                if (bulletId == 0) bulletId = 83;
                if (steeringId == 0) steeringId = 445;
                int x = this.getCenterX();
                int y = this.getCenterY();
                // attackOffset places the launch point beside the monster, its x offset mirrored
                // by which side the target is on.
                if (this.getInfo().attackOffset != null)
                {
                    x = ((this.x > entity.x) ? (this.x + this.getInfo().attackOffset.offsetX) : (this.x - this.getInfo().attackOffset.offsetX));
                    y = this.y + this.getInfo().attackOffset.offsetY;
                }
                Client.getInstance().listeners.add(new SteeringUnit(bulletId, x, y, entity, steeringId, 1, false, Client.getInstance().listeners, Client.getInstance().actionQueue));
            }
            // facingRight records the side that walkPatrol sways toward.
            this.facingRight = (this.x > entity.x);
        }
        else
        {
            // idleTimer 100 pauses updateAi while the skill plays.
            this.idleTimer = 100;
            this.ownerEntity.faceToward(entity);
            // The default skill is picked by weight from the seven template ids.
            final int p = Util.weightedIndex(80, 20, 20, 20, 20, 20, 20);
            final int[] array = {506, 607, 618, 629, 640, 651, 662};

            int skillIndex = array[p];
            // On one call in ten, when bullet ids exist, a bullet id replaces the default and is
            // mapped to a template index through the first skill of type 1 with that id; without a
            // match, the bullet id itself is used.
            if (this.getInfo().bulletIds.length > 0 && this.getInfo().bulletIds[0] != 0 && Util.nextInt(10) == 0)
            {
                skillIndex = this.getInfo().bulletIds[Util.nextInt(this.getInfo().bulletIds.length)];
                for (int k = 0; k < Game2.getInstance().skills.length; ++k)
                {
                    if (Game2.getInstance().skills[k].id == skillIndex && Game2.getInstance().skills[k].type == 1)
                    {
                        skillIndex = Game2.getInstance().skills[k].templateIndex;
                        break;
                    }
                }
            }
            else if (this.ownerEntity.action == null && (Util.distance(this, entity) > 80 || Util.abs(this.y - entity.y) > 20))
            {
                Client.getInstance().effectList.add(new MapObject(460, this.x, this.y - 30, 1));
                this.attackDelay = 20;
                final short posY = entity.y;
                final short posX = entity.x;
                int i;
                if (Util.nextBoolean())
                    i = posX - Util.randomRange(20, 35);
                else i = posX + Util.randomRange(20, 35);
                final Rect tile = Unit.findTile(i, (int) posY);
                this.moveTo(i, (tile != null && Util.absDiff(tile.top, (int) posY) < 40) ? tile.top : posY);
            }
            // A new skill starts only when the unit has no action in progress.
            if (this.ownerEntity.action == null)
            {
                this.ownerEntity.target = Game2.getInstance().skills[skillIndex].createTemplate();
                this.ownerEntity.action = new MoveAction(this.ownerEntity.target, this.ownerEntity, entity);
            }
        }
    }

    /**
     * Moves the roaming box and shifts position and target by the same delta, keeping their
     * offsets; for example, moving spawnX from 100 to 130 moves x from 110 to 140.
     */
    public final void setSpawnPosition(final int newSpawnX, final int newSpawnY)
    {
        final int dx = newSpawnX - this.spawnX;
        final int dy = newSpawnY - this.spawnY;
        this.prevX = (this.spawnX = (short) newSpawnX);
        this.prevY = (this.spawnY = (short) newSpawnY);
        this.x += dx;
        this.y += dy;
        this.targetX += dx;
        this.targetY += dy;
    }

    /**
     * Ground types drop to the top of the tile under them, and setPosition then re-centres spawn
     * and target on the new point.
     */
    public final void snapToGround()
    {
        if (this.getInfo().moveType != 3 && this.getInfo().moveType != 13)
        {
            final Rect tile = Unit.findTile(this.x, this.y);
            if (tile != null) this.y = tile.top;
        }
        this.setPosition(this.x, this.y);
    }

    public final LevelData getInfo()
    {
        // On map type 15 past wave 20, the row depends only on the wave; for example, wave 45
        // gives row 223, or 243 for typeId 237. kind3 8 uses row 260 or 261, chosen by the
        // moveType of the base row.
        if (Client.getInstance().getMapInfo().type == 15 && Client.getInstance().waveLevel > 20)
        {
            return (this.typeId == 237) ? Game2.getInstance().monsterData[241 + Client.getInstance().waveLevel / 20] : Game2.getInstance().monsterData[221 + Client.getInstance().waveLevel / 20];
        }
        if (this.kind3 == 8)
        {
            return (Game2.getInstance().monsterData[this.typeId].moveType == 3) ? Game2.getInstance().monsterData[260] : Game2.getInstance().monsterData[261];
        }
        return Game2.getInstance().monsterData[this.typeId];
    }

    /**
     * Tests the same moveTypes as isBossKind.
     */
    public final boolean isBoss()
    {
        return this.getInfo().moveType == 9 || this.getInfo().moveType == 11;
    }

    /**
     * For example, at player level 20, values from 12 to 28 count as near; typeId 273 is always
     * near.
     */
    public final boolean isNearPlayer()
    {
        return this.typeId == 273 || Util.abs(Unit.current().getExpLevel() - this.lastHitTime) <= 8;
    }

    /**
     * Stationary monsters never sway or wander, and update pins them to spawn in most states.
     */
    public final boolean isStationary()
    {
        return this.getInfo().moveType == 2 || this.isFlyingType() || this.getInfo().moveType == 8;
    }

    public final int getCenterY2()
    {
        return this.y + this.height;
    }

    /**
     * Runs one tick in a fixed order: timers, box clamp, effect flags, state machine, position
     * pins, animation, unit body sync, then the one-time anchorY. Exceptions after the box clamp
     * are logged instead of thrown.
     */
    public final void update()
    {
        if (this.deathTimer > 0)
        {
            --this.deathTimer;
            if (this.deathTimer == 0)
            {
                this.resetAttackState();
            }
        }
        // hitStunFrames counts down to 0 and passes over 1 (2 goes straight to 0), so the value 1
        // that blocks resetAttackState cannot come from this countdown.
        if (this.hitStunFrames > 1)
        {
            --this.hitStunFrames;
            if (this.hitStunFrames <= 1) this.hitStunFrames = 0;
        }
        if (this.hasPendingMove)
        {
            this.hasPendingMove = false;
            this.snapToGround();
        }
        if (this.attackDelay > 0) --this.attackDelay;
        if (this.statusTimer > 0) --this.statusTimer;

        try
        {
            // For example, spawnX 300 and range 40 move an x or targetX of 250 to 260, together
            // with prevX.
            if (this.canAct && this.state != 4 && this.state != 5 && this.isFree())
            {
                if (this.x < this.getMinX() || this.targetX < this.getMinX())
                {
                    final short prevX = this.getMinX();
                    this.prevX = prevX;
                    this.targetX = prevX;
                    this.x = prevX;
                }
                if (this.x > this.getMaxX() || this.targetX > this.getMaxX())
                {
                    final short prevX2 = this.getMaxX();
                    this.prevX = prevX2;
                    this.targetX = prevX2;
                    this.x = prevX2;
                }
                if (this.y < this.getMinY() || this.targetY < this.getMinY())
                {
                    final short prevY = this.getMinY();
                    this.prevY = prevY;
                    this.targetY = prevY;
                    this.y = prevY;
                }
                if (this.y > this.getMaxY() || this.targetY > this.getMaxY())
                {
                    final short prevY2 = this.getMaxY();
                    this.prevY = prevY2;
                    this.targetY = prevY2;
                    this.y = prevY2;
                }
            }
        }
        catch (Exception ignored)
        {
        }

        try
        {
            // Flags and the tick divisor are rebuilt from scratch each tick; when several effects
            // set tickRate, the last one in the list wins.
            this.tickRate = 1;
            boolean b;
            this.isEnraged = (b = false);
            this.isSnapping = (b = b);
            this.isPoisoned = (b = b);
            this.isAttacking = (b = b);
            this.isDefeated = (b = b);
            this.isStunned = (b = b);
            this.isFrozen = (b = b);
            this.isBurning = b;

            // aiBlocked stops updateAi in states 2 and 7 and sends wandering back to idle in
            // updateAnimation.
            boolean aiBlocked = false;
            if (this.platformRef != null)
            {
                // The label follows the monster's top centre and is dropped once its update
                // returns true.
                if (this.platformRef.update(this.getCenterX(), this.y - this.height + 2))
                {
                    this.platformRef = null;
                }
            }

            for (int i = 0; i < this.components.size(); ++i)
            {
                final WorldObject worldObject = (WorldObject) this.components.elementAt(i);

                switch (worldObject.typeId)
                {
                    case 73:
                        this.tickRate = 3;
                        break;
                    case 8:
                        this.isBurning = true;
                        this.tickRate = 2;
                        break;
                    case 9:
                        this.isFrozen = true;
                        this.tickRate = 3;
                        break;
                    case 11:
                        this.isDefeated = true;
                        this.tickRate = 2;
                        break;
                    case 10:
                        this.isStunned = true;
                        this.tickRate = 4;
                        break;
                    case 38:
                        this.isAttacking = true;
                        aiBlocked = true;
                        break;
                    case 12:
                        this.isPoisoned = true;
                        aiBlocked = true;
                        break;
                    case 76:
                        this.tickRate = 2;
                        break;
                    case 109:
                    case 146:
                        this.isSnapping = true;
                        aiBlocked = true;
                        break;
                    case 35:
                    case 36:
                        aiBlocked = true;
                        break;
                    case 152:
                        this.isEnraged = true;
                        break;
                }
                worldObject.applyEffect(this);
            }

            // hp at or below 0 sends a monster that has stopped moving to state 4.
            if (this.hp <= 0 && !this.isMoving())
            {
                this.resetAttackState();
            }
            // cooldown hides the monster while it runs, and the tick it falls to 1 returns the
            // monster to idle.
            if (this.cooldown > 0 && --this.cooldown == 1)
            {
                this.state = 0;
            }
            switch (this.state)
            {
                case 0:
                {
                    // moveType 6 leaves idle only by a 1 in 300 chance per tick. Other types leave
                    // by a 1 in 80 chance or on their first idle tick, while isIdle is still true.
                    if (this.getInfo().moveType == 6)
                    {
                        if (Util.nextInt(300) == 0)
                        {
                            this.isIdle = false;
                            this.state = 2;
                            this.frameCount = 0;
                        }
                    }
                    else if (Util.nextInt(80) == 0 || this.isIdle)
                    {
                        this.isIdle = false;
                        this.chooseIdleState();
                    }
                    break;
                }
                case 7:
                {
                    // State 7 runs the same AI as state 2 and falls back to 2 once no tile is
                    // under the monster.
                    if (!aiBlocked)
                    {
                        if (this.tickRate == 0 || Game2.getInstance().tick % this.tickRate == 0)
                        {
                            this.updateAi();
                        }
                    }

                    this.prevX = (this.x = this.x);
                    this.prevY = (this.y = this.y);

                    if (Unit.findTile(this.x, this.y) == null)
                    {
                        this.state = 2;
                        break;
                    }
                    break;
                }
                case 2:
                {
                    if (!aiBlocked)
                    {
                        if (this.tickRate == 0 || Game2.getInstance().tick % this.tickRate == 0)
                        {
                            this.updateAi();
                        }
                    }

                    this.prevX = this.x;
                    this.prevY = this.y;
                    // A monster that is not free and reaches a tile switches to state 7.
                    if (!this.isFree())
                    {
                        if (Unit.findTile(this.x, this.y) != null)
                        {
                            this.state = 7;
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 3:
                {
                    this.walkPatrol();
                    break;
                }
                case 5:
                {
                    this.resetAttackState();
                    break;
                }
                case 1:
                {
                    // State 1 pushes by prevX2, plus prevY2 for moveType 3, each tick until row 1
                    // is on its last frame; boss kinds then wander and others choose an idle
                    // state.
                    final short posY3 = this.y;
                    final short posX3 = this.x;
                    if (this.getInfo().animations == null || this.frameCount >= this.getInfo().animations[1].length - 1)
                    {
                        if (this.isBossKind())
                        {
                            this.state = 2;
                        }
                        else
                        {
                            this.chooseIdleState();
                        }
                    }
                    else
                    {
                        this.x += this.prevX2;
                        if (this.getInfo().moveType == 3)
                        {
                            this.y += this.prevY2;
                        }
                    }
                    // moveType 7 always moves at least one push, stays 16 px inside the world
                    // width, and returns to idle after a single tick.
                    if (this.getInfo().moveType == 7)
                    {
                        if (posX3 == this.x)
                            this.x = (short) (this.x + this.prevX2);
                        if (this.x < 16)
                            this.x = 16;
                        else if (this.x > Client.getInstance().worldWidth - 16)
                            this.x = (short) (Client.getInstance().worldWidth - 16);
                    }
                    // Only an actual move is passed to clampPosition, which may undo it.
                    if (posX3 != this.x || posY3 != this.y)
                    {
                        this.clampPosition(posX3, posY3);
                    }
                    if (this.getInfo().moveType == 7)
                    {
                        this.state = 0;
                        break;
                    }
                    break;
                }
            }
            // Free ground types stay at spawnY in every state except 4 and 5.
            if (this.getInfo().moveType != 3 && this.getInfo().moveType != 13 && this.getInfo().moveType != 4 && this.isFree())
            {
                if (this.state != 5 && this.state != 4)
                {
                    this.prevY = (this.y = this.spawnY);
                }
            }

            // In states 4 and 5, attached sprites are retargeted to the centre and handed to the
            // client's effects; the loop runs backward because it removes as it goes.
            if (this.state == 5 || this.state == 4)
            {
                for (int j = this.attachedList.size() - 1; j >= 0; --j)
                {
                    final MovingSprite movingSprite = (MovingSprite) this.attachedList.elementAt(j);
                    movingSprite.setTarget(movingSprite.targetX, movingSprite.targetY, this.getCenterX(), this.getCenterY());
                    this.attachedList.remove(movingSprite);
                    Client.getInstance().effects.addElement(movingSprite);
                }
            }

            // Stationary monsters are pinned to spawn except while pushed, swaying or in state 5,
            // and moveType 7 is exempt.
            if (this.state != 5 && this.state != 1 && this.state != 3 && this.getInfo().moveType != 7 && this.isStationary())
            {
                this.x = this.spawnX;
                this.y = this.spawnY;
            }

            // Animation pauses under the attacking and snapping effects and otherwise follows the
            // tick divisor.
            if (!this.isAttacking && !this.isSnapping)
            {
                if (this.tickRate == 0 || Game2.getInstance().tick % this.tickRate == 0)
                {
                    this.updateAnimation(aiBlocked);
                }
            }
            // A positive sum of the sixth animation row means the monster is drawn through a unit body.
            final int sumFrameData = this.sumFrameData();
            if (sumFrameData > 0)
            {
                // The unit body is made on first need and then kept; types 75, 80 and 201 mark it
                // as a boss.
                if (this.ownerEntity == null)
                {
                    (this.ownerEntity = new Unit()).maxMp = 1;
                    this.ownerEntity.xpGain = 1;
                    this.ownerEntity.state = 0;
                    if (this.typeId == 75 || this.typeId == 80 || this.typeId == 201)
                    {
                        this.ownerEntity.isBoss = true;
                    }
                }
                final Rect tile = Unit.findTile(this.x, this.y);
                // While idleTimer is between 1 and 19 and no skill runs, a monster over a tile, or
                // more than 100 from spawnY, jumps. It shows the effect, is hidden for 20 ticks,
                // and moves onto the tile top when there is one.
                if (this.ownerEntity.action == null && this.idleTimer > 0 && (tile != null || Util.abs(this.y - this.spawnY) > 100) && this.idleTimer < 20)
                {
                    this.idleTimer = 0;
                    Client.getInstance().effectList.add(new MapObject(460, this.x, this.y - 30, 1));
                    this.attackDelay = 20;
                    if (tile != null)
                    {
                        this.moveTo(this.x, tile.top);
                    }
                }
                this.ownerEntity.moveTo(this.x, this.y);
                // The body shows idle while the AI is paused in state 2; otherwise it copies the
                // monster's state.
                if (this.idleTimer > 0 && this.state == 2)
                {
                    this.ownerEntity.state = 0;
                }
                else this.ownerEntity.state = this.state;

                // During attackDelay the body's parts are left alone and the effect repeats at the
                // midpoint. After it, the parts are rebuilt each tick from partSets at the
                // sumFrameData index.
                if (this.attackDelay > 0)
                {
                    if (this.attackDelay == 10)
                    {
                        Client.getInstance().effectList.add(new MapObject(460, this.x, this.y - 30, 1));
                    }
                }
                else
                {
                    this.ownerEntity.resetAnimation();
                    this.ownerEntity.pathPoints.clear();
                    Game2.getInstance().partSets[sumFrameData].collectItems(this.ownerEntity.pathPoints, false);
                }
                if (tile != null) this.ownerEntity.decor = 3;
            }
            // anchorY is computed once. It starts at y; for unranked ground types it becomes the
            // top of the tile 5 px up, then rises by up to 10 px while the collision map is solid
            // there.
            if (this.anchorY == Integer.MIN_VALUE)
            {
                this.anchorY = this.y;
                if (this.getInfo().moveType != 3 && this.getInfo().moveType != 13 && this.getInfo().moveType != 7 && this.getInfo().moveType != 8 && this.kind3 == 0)
                {
                    final Rect tile2 = Unit.findTile(this.x, this.y - 5);
                    if (tile2 != null) this.anchorY = tile2.top;

                    for (int i = 0; i < 10; ++i)
                    {
                        if (!Client.getInstance().collisionMap.isSolid(this.x, this.anchorY)) break;
                        --this.anchorY;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Util.logException(ex);
        }
    }

    /**
     * Returns the first part of the first frame in row 4, or null when any of that data is
     * missing.
     */
    public final FramePart getCurrentFrame()
    {
        try
        {
            return this.getInfo().frames[this.getInfo().animations[4][0]].parts[0];
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns false while moving and, on map type 6, for the two types tied to the player's team.
     * moveType 13 monsters also need the selected item's cost or the cursor frame's itemId to
     * equal typeId.
     */
    public final boolean canMove()
    {
        if (!this.isMoving() && ((Client.getInstance().getMapInfo().type != 6 || Client.getInstance().team != 1 || !this.isTypeA())) && ((Client.getInstance().getMapInfo().type != 6 || Client.getInstance().team != 2 || !this.isTypeB())))
        {
            if (this.getInfo().moveType != 13) return true;
            final SelectedItem selectedItem = Client.getInstance().getSelectedItem();
            return (selectedItem != null && selectedItem.cost == this.typeId) || (Client.getInstance().cursorFrame != null && Client.getInstance().cursorFrame.itemId == this.typeId);
        }
        return false;
    }

    /**
     * Flying types count as stationary, draw mirrored in updateAnimation, use layer 4 and get no
     * small health bar in paintBase.
     */
    public final boolean isFlyingType()
    {
        return this.getInfo().moveType == 10 || this.getInfo().moveType == 7 || this.getInfo().moveType == 13 || this.typeId == 154;
    }

    /**
     * Resets x, spawn, target and prev to one point, so the roaming box re-centres there and no
     * move is pending; both values are cast to short.
     */
    public final void setPosition(final int x, final int y)
    {
        this.prevX = (this.targetX = (this.spawnX = (this.x = (short) x)));
        this.prevY = (this.targetY = (this.spawnY = (this.y = (short) y)));
    }
}
