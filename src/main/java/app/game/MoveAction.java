/*
 * Drives one attack or ability animation from an attacker toward a target, one frame per step()
 * call. The constructor resolves the real target, picks the animation variant, reports the target
 * over the connection for the local player and plays a sound. Each step advances frame, sets the
 * attacker's sprite, fires emitters and spawns SteeringUnit projectiles from the per-frame data,
 * and reports hits for the local player. A spawned curve or type 20 projectile becomes parent, and
 * while it runs the animation holds its last frame. When the frames run out, the attacker takes
 * its next queued action, end effects are spawned and applyMovement() pushes the target once.
 */
package app.game;

import java.util.Vector;

public final class MoveAction {
    public Ability target;
    public Unit attacker;
    public Entity targetUnit;
    public boolean shiny;
    /**
     * Starts at -1 because step() increments before reading, so the first step shows frame 0.
     */
    public int frame = -1;
    /**
     * Set by applyMovement() so the push on the target happens at most once.
     */
    private boolean resolved;
    /**
     * Set when a frame spawns a projectile; it suppresses the end-of-animation impact emitter and
     * lets applyMovement() start hit stun.
     */
    public boolean hasHit;
    /**
     * Projectile spawned by this action when it is a curve kind or its sprite type is 20; while it
     * runs, step() holds the last frame.
     */
    public SteeringUnit parent;
    public AnimationSet data;
    /**
     * Row of data.frames to play: 1 when the attacker's findTarget() returned non-null at
     * construction, otherwise 0.
     */
    public int variant;
    /**
     * movePattern of the last projectile spawned, handed to the next one this action spawns.
     */
    private int lastIndex;

    public MoveAction(Ability a, Unit atker, Entity t) {
        this.target = a;
        this.data = (AnimationSet)Game.getInstance().animationSets.get(a.typeIndex);
        this.attacker = atker;
        if (t instanceof Unit) {
            Unit u = (Unit)t;
            // A unit carrying a nestedUnit is replaced by that nested unit, so all later hits,
            // sounds and movement go to it.
            if (u.nestedUnit != null) {
                t = u.nestedUnit;
            }
        }
        this.targetUnit = t;
        this.variant = atker.findTarget() != null ? 1 : 0;
        // The outer catch discards any failure silently while the inner one logs it; only the
        // local player reports, and only for flying abilities or those with a baseFrame of 100 or
        // more.
        try {
            if (atker.isLocalPlayer()) {
                if (a.isFlying() || a.baseFrame >= 100) {
                    try {
                        if (atker.isLocalPlayer()) {
                            if (t != null) {
                                if (t instanceof Unit) {
                                    // The target's moveSpeed value is what gets sent for it,
                                    // through setTargetId for units and setTargetFlag for other
                                    // entities; a flying ability with no target sends -1.
                                    Connection.getInstance().setTargetId(a.level, t.moveSpeed);
                                } else {
                                    Connection.getInstance().setTargetFlag(a.level, t.moveSpeed);
                                }
                            } else if (a.isFlying()) {
                                Connection.getInstance().setTargetFlag(a.level, -1);
                            }
                        }
                    } catch (Exception ex) {
                        Util.logException(ex);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // At most one sound plays: from the target's side, with false, when the target is the
        // current unit, or else from the attacker's side, with true, when the attacker is the
        // current unit.
        if (t != null && t.equals(Unit.current())) {
            SoundManager.getInstance().playSoundForType(((Unit)t).tileIndex, a.typeIndex, false);
        } else if (atker.equals(Unit.current())) {
            SoundManager.getInstance().playSoundForType(Unit.current().tileIndex, a.typeIndex, true);
        }
    }

    private void applyMovement() {
        // Does nothing when there is no target or when it has already run.
        if (this.resolved || this.targetUnit == null) {
            return;
        }
        this.resolved = true;
        Monster3 m = this.targetUnit instanceof Monster3 ? (Monster3)this.targetUnit : null;
        if (this.targetUnit instanceof Monster3) {
            // Monsters with typeCode 7 get a type 13 SteeringUnit at their centre instead of
            // turning to face the attacker.
            if (m.getInfo().typeCode == 7) {
                new SteeringUnit(13, m.getCenterX(), m.getCenterY(), m, -1, 0, false, GameScreen2.getInstance().listeners, GameScreen2.getInstance().actionQueue);
            } else {
                this.targetUnit.faceToward(this.attacker);
            }
            if (m.getInfo().typeCode == 7 || !m.isStationary()) {
                // The push goes away from the attacker: with target x 100 and attacker x 140,
                // dirXDelta is -2, and dirYDelta is -1 or 1 from the same y comparison. typeCode 7
                // uses a random strength, from randomRange(5, 15) when randomInt(10) returns 0 and
                // from randomRange(1, 5) otherwise.
                int kickPow = 2;
                if (m.getInfo().typeCode == 7) {
                    kickPow = Util.randomInt(10) == 0 ? Util.randomRange(5, 15) : Util.randomRange(1, 5);
                }
                m.dirXDelta = this.targetUnit.x < this.attacker.x ? -kickPow : kickPow;
                if (this.targetUnit.y < this.attacker.y) {
                    m.dirYDelta = -1;
                } else {
                    m.dirYDelta = 1;
                }
            }
        }
        // Targets in state 3 and flying abilities skip the reset; a one-frame hit stun starts only
        // when a projectile hit and no stun is already running.
        if (this.targetUnit.state != 3 && !this.target.isFlying()) {
            this.targetUnit.resetState();
            if (this.hasHit) {
                if (m != null) {
                    if (m.hitStunFrames == 0) {
                        m.hitStunFrames = 1;
                    }
                }
            }
        }
    }

    public final void step(Vector units, Vector emitters) {
        try {
            // A moving target pushes frame to the end, so this step treats the animation as over
            // unless a running parent keeps it on the last frame.
            if (this.targetUnit != null && this.targetUnit.isMoving()) {
                this.frame = this.data.frames[this.variant].length;
            }
            // With a curve parent, the target is pushed once the parent's tickAndSpawn() reports
            // true; without one, the attacker keeps turning toward the target on every step.
            if (this.parent != null && this.parent.isCurveKind()) {
                if (this.parent.tickAndSpawn()) {
                    this.applyMovement();
                }
            } else {
                this.attacker.faceToward(this.targetUnit);
            }
            ++this.frame;
            // Past the end, a parent whose tickAndSpawn() is false clamps frame to the last index,
            // so the in-range branch below replays that frame until the parent finishes; a
            // finished type 20 parent reports the hit for the local player.
            if (this.frame >= this.data.frames[this.variant].length) {
                if (this.parent != null) {
                    if (!this.parent.tickAndSpawn()) {
                        this.frame = this.data.frames[this.variant].length - 1;
                    } else if (this.attacker.isLocalPlayer() && this.parent.getSpriteInfo().type == 20) {
                        this.attacker.reportHit(this.targetUnit, this.target);
                    }
                }
            }
            if (this.attacker.isLocalPlayer()) {
                if (this.parent != null) {
                    if (this.parent.isCurveKind()) {
                        if (this.parent.tickAndSpawn()) {
                            // A hitFlag below 2 means a curve parent's hit is not reported yet;
                            // setting it to 2 stops later steps from reporting it again.
                            if (this.parent.hitFlag < 2) {
                                this.parent.hitFlag = 2;
                                this.attacker.reportHit(this.targetUnit, this.target);
                            }
                        }
                    }
                }
            }
            // In range, the step draws and fires this frame's data and then returns; out of range,
            // the else branch ends the action.
            if (this.frame < this.data.frames[this.variant].length) {
                // The frame's left field is the attacker's sprite; shiny uses the next sprite.
                this.attacker.sprite = this.data.frames[this.variant][this.frame].left;
                if (this.shiny) {
                    this.attacker.sprite = (short)(this.attacker.sprite + 1);
                }
                try {
                    // Fixed frames trigger hit reports: frame 16 for typeIndex 11, frame 30 for
                    // typeIndex 9, and frame 10 for any fixed ability; failures there are ignored
                    // so the animation continues.
                    if (this.attacker.isLocalPlayer() && (this.frame == 16 && this.target.typeIndex == 11 || this.frame == 30 && this.target.typeIndex == 9)) {
                        this.attacker.reportHit(this.targetUnit, this.target);
                    }
                } catch (Exception ignored) {}
                try {
                    if (this.attacker.isLocalPlayer()) {
                        if (this.frame == 10 && this.target.isFixed()) {
                            this.attacker.reportHit(this.targetUnit, this.target);
                        }
                    }
                } catch (Exception ignored) {}
                if (this.target.typeIndex == 11 && this.frame == 15) {
                    this.attacker.startAttack(this.targetUnit);
                }
                // At frame 30, a typeIndex 9 move by an attacker below the target replaces the
                // attacker's order with a Cooldown and queues emitter 337 at the attacker, unless
                // the target is a Monster3 with typeId 213. For the local player it also records
                // the target and sets frameCount to 100.
                if (this.target.typeIndex == 9 && this.frame == 30 && this.attacker.y > this.targetUnit.y && (!(this.targetUnit instanceof Monster3) || ((Monster3)this.targetUnit).typeId != 213)) {
                    this.attacker.order = new Cooldown(this.attacker.target, this.targetUnit);
                    GameScreen2.getInstance().actionQueue.add(new Emitter(337, this.attacker.x, this.attacker.y, 1));
                    if (this.attacker.isLocalPlayer()) {
                        GameScreen2.getInstance().previousTarget = this.targetUnit;
                        GameScreen2.getInstance().frameCount = 100;
                    }
                }
                // Each entry starts a run of seven sprites, and a sprite inside a run is replaced
                // by the one the parent's facing selects. For sprite 68 in the run at 66, facing
                // 90 gives 66, facing 270 gives 72, facing 10 gives 67, and facing 0, 180 or 355
                // falls through to 69.
                short[] off = new short[]{59, 66, 74, 83, 114, 121, 129, 138};
                if (this.parent != null && this.parent.getSpriteInfo().type != 20) {
                    for (int i = 0; i < off.length; ++i) {
                        short s = this.attacker.sprite;
                        if (s < off[i] || s >= off[i] + 7) continue;
                        if (this.parent.facing >= 25 && this.parent.facing < 155) {
                            this.attacker.sprite = off[i];
                            break;
                        }
                        if (this.parent.facing >= 205 && this.parent.facing < 335) {
                            this.attacker.sprite = (short)(off[i] + 6);
                            break;
                        }
                        if (this.parent.facing >= 165 && this.parent.facing < 175 || this.parent.facing >= 15 && this.parent.facing < 25) {
                            this.attacker.sprite = (short)(off[i] + 2);
                            break;
                        }
                        if (this.parent.facing >= 155 && this.parent.facing < 165 || this.parent.facing >= 5 && this.parent.facing < 15) {
                            this.attacker.sprite = (short)(off[i] + 1);
                            break;
                        }
                        if (this.parent.facing >= 345 && this.parent.facing < 355 || this.parent.facing >= 185 && this.parent.facing < 195) {
                            this.attacker.sprite = (short)(off[i] + 4);
                            break;
                        }
                        if (this.parent.facing >= 335 && this.parent.facing < 345 || this.parent.facing >= 195 && this.parent.facing < 205) {
                            this.attacker.sprite = (short)(off[i] + 5);
                            break;
                        }
                        this.attacker.sprite = (short)(off[i] + 3);
                        break;
                    }
                }
                off = new short[]{59, 66, 74, 83, 114, 121, 129, 138};
                // The same mapping runs again for any parent, including type 20 ones skipped
                // above; a sprite already mapped stays in its run and maps to the same result.
                if (this.parent != null) {
                    for (int i = 0; i < off.length; ++i) {
                        short s = this.attacker.sprite;
                        if (s < off[i] || s >= off[i] + 7) continue;
                        if (this.parent.facing >= 25 && this.parent.facing < 155) {
                            this.attacker.sprite = off[i];
                            break;
                        }
                        if (this.parent.facing >= 205 && this.parent.facing < 335) {
                            this.attacker.sprite = (short)(off[i] + 6);
                            break;
                        }
                        if (this.parent.facing >= 165 && this.parent.facing < 175 || this.parent.facing >= 15 && this.parent.facing < 25) {
                            this.attacker.sprite = (short)(off[i] + 2);
                            break;
                        }
                        if (this.parent.facing >= 155 && this.parent.facing < 165 || this.parent.facing >= 5 && this.parent.facing < 15) {
                            this.attacker.sprite = (short)(off[i] + 1);
                            break;
                        }
                        if (this.parent.facing >= 345 && this.parent.facing < 355 || this.parent.facing >= 185 && this.parent.facing < 195) {
                            this.attacker.sprite = (short)(off[i] + 4);
                            break;
                        }
                        if (this.parent.facing >= 335 && this.parent.facing < 345 || this.parent.facing >= 195 && this.parent.facing < 205) {
                            this.attacker.sprite = (short)(off[i] + 5);
                            break;
                        }
                        this.attacker.sprite = (short)(off[i] + 3);
                        break;
                    }
                }
                // A positive top field is the emitter id to fire this frame; for the local player
                // when not a pet, typeIndex 11 or 5 also sets frameIndex to 15 when the current
                // screen is GameScreen2.
                if (this.data.frames[this.variant][this.frame].top > 0) {
                    if (this.attacker.isLocalPlayer() && !this.attacker.isPet) {
                        short s = this.target.typeIndex;
                        if ((s == 11 || s == 5) && GameScreen2.getInstance().current instanceof GameScreen2) {
                            GameScreen2.getInstance().frameIndex = 15;
                        }
                    }
                    int offsetX = this.data.frames[this.variant][this.frame].right;
                    int offsetY = this.data.frames[this.variant][this.frame].bottom;
                    int emitterId = this.data.frames[this.variant][this.frame].top;
                    short coid = this.target.typeIndex;
                    // For typeIndex 8, 3, 15 and 21 the emitter follows the ability's stack. Tile
                    // 4 uses a fixed id per stack and keeps the frame's id for any other stack.
                    // Other tiles use fixed ids for stack 3 on tile 3 and stack 6 on tile 2, and
                    // otherwise add stack-1, so frame id 390 at stack 3 on tile 1 becomes 392.
                    if (coid == 8 || coid == 3 || coid == 15 || coid == 21) {
                        int tile = this.attacker.tileIndex;
                        if (tile == 4) {
                            switch (this.target.stack) {
                                case 1: {
                                    emitterId = 402;
                                    break;
                                }
                                case 2: 
                                case 3: {
                                    emitterId = 400;
                                    break;
                                }
                                case 4: {
                                    emitterId = 397;
                                    break;
                                }
                                case 5: {
                                    emitterId = 403;
                                    break;
                                }
                                case 6: {
                                    emitterId = 404;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else {
                            byte stack = this.target.stack;
                            if (stack == 3 && tile == 3) {
                                emitterId = 400;
                            } else if (stack == 6 && tile == 2) {
                                emitterId = 401;
                            } else {
                                emitterId += stack - 1;
                            }
                        }
                    }
                    // With an activeTarget, three emitter ids are swapped for others, and every
                    // other emitter gets its offsets scaled by 1.54 (typeId 86 with typeIndex 18)
                    // or by 1.46, so 10 becomes 15 or 14. Ranged attackers scale by 1.18, so 20
                    // becomes 23, and emitter 427 also moves 2 in x and -4 in y.
                    if (this.attacker.activeTarget != null) {
                        if (emitterId == 427) {
                            emitterId = 431;
                        } else if (emitterId == 430) {
                            emitterId = 436;
                        } else if (emitterId == 428) {
                            emitterId = 437;
                        } else if (this.attacker.activeTarget.typeId == 86 && coid == 18) {
                            offsetX = (int)((float)offsetX + 5.4f * (float)offsetX / 10.0f);
                            offsetY = (int)((float)offsetY + 5.4f * (float)offsetY / 10.0f);
                        } else {
                            offsetX = (int)((float)offsetX + 4.6f * (float)offsetX / 10.0f);
                            offsetY = (int)((float)offsetY + 4.6f * (float)offsetY / 10.0f);
                        }
                    } else if (this.attacker.usesRanged()) {
                        offsetX = (int)((float)offsetX + 1.8f * (float)offsetX / 10.0f);
                        offsetY = (int)((float)offsetY + 1.8f * (float)offsetY / 10.0f);
                        if (emitterId == 427) {
                            offsetX += 2;
                            offsetY -= 4;
                        }
                    }
                    // facingDir 3 mirrors the x offset to the attacker's left and marks the
                    // emitter as facing left.
                    Emitter emitter = this.attacker.facingDir == 3 ? new Emitter(emitterId, this.attacker.x - offsetX, this.attacker.y + offsetY) : new Emitter(emitterId, this.attacker.x + offsetX, this.attacker.y + offsetY);
                    if (this.attacker.facingDir == 3) {
                        emitter.facingLeft = true;
                    }
                    // typeIndex 30 to 36 gets speedBoost 95 when the attacker has effect 136; the
                    // end emitter below follows the same rule.
                    if (this.target.typeIndex >= 30 && this.target.typeIndex <= 36 && this.attacker.findEffect(136) != null) {
                        emitter.speedBoost = 95;
                    }
                    emitters.add(emitter);
                }
                // A positive width field is the id of a projectile to spawn; with no target, only
                // map data types 15 and 23 spawn, and any other type returns from step() at once.
                int spawnId = this.data.frames[this.variant][this.frame].width;
                MapData mapData = Game.getInstance().mapDataTable[spawnId];
                if (this.data.frames[this.variant][this.frame].width > 0) {
                    if (this.targetUnit == null && mapData.type != 15 && mapData.type != 23) {
                        return;
                    }
                    this.hasHit = true;
                    int launchX = this.data.frames[this.variant][this.frame].height;
                    int launchY = this.data.frames[this.variant][this.frame].depth;
                    // Launch offsets come from height and depth and are scaled by 1.35 with an
                    // activeTarget, so 20 becomes 27.
                    if (this.attacker.activeTarget != null) {
                        launchX = (int)((float)launchX + 3.5f * (float)launchX / 10.0f);
                        launchY = (int)((float)launchY + 3.5f * (float)launchY / 10.0f);
                    }
                    int spawnX = this.attacker.facingDir == 3 ? this.attacker.x - launchX : this.attacker.x + launchX;
                    int spawnY = this.attacker.y + launchY;
                    int mode = this.data.mode;
                    // A missing target is replaced by a CenteredActor at the spawn point, which
                    // stays as this action's target for later frames.
                    if (this.targetUnit == null) {
                        this.targetUnit = new CenteredActor(spawnX, spawnY);
                    }
                    // The projectile gets a snapshot of the attacker in state 7 with a clone of
                    // its slots array, except for map types 21 and 24, which get the attacker
                    // itself.
                    Unit copy = new Unit();
                    copy.primaryTarget = this.attacker.primaryTarget;
                    copy.activeTarget = this.attacker.activeTarget;
                    copy.moveStyle = this.attacker.moveStyle;
                    copy.flagJ = this.attacker.flagJ;
                    copy.tileIndex = this.attacker.tileIndex;
                    copy.team = this.attacker.team;
                    copy.maxMp = 1;
                    copy.xpGain = 1;
                    copy.slots = this.attacker.slots.clone();
                    copy.direction = this.attacker.direction;
                    copy.facingDir = this.attacker.facingDir;
                    copy.state = 7;
                    if (mapData.type == 21) {
                        copy = this.attacker;
                    } else if (mapData.type == 24) {
                        copy = this.attacker;
                    }
                    SteeringUnit spawned;
                    // Modes 2 and 3 are passed on as 0 and 1, and a coin flip chooses between no
                    // effect id (-1) and data.effectId; other modes always pass data.effectId.
                    if (mode == 2 || mode == 3) {
                        mode -= 2;
                        if (Util.randomBoolean()) {
                            spawned = new SteeringUnit(this.data.frames[this.variant][this.frame].width, spawnX, spawnY, this.targetUnit, -1, mode, false, units, emitters, copy, this.attacker, this.lastIndex);
                            this.lastIndex = spawned.movePattern;
                        } else {
                            spawned = new SteeringUnit(this.data.frames[this.variant][this.frame].width, spawnX, spawnY, this.targetUnit, this.data.effectId, mode, false, units, emitters, copy, this.attacker, this.lastIndex);
                            this.lastIndex = spawned.movePattern;
                        }
                    } else {
                        spawned = new SteeringUnit(this.data.frames[this.variant][this.frame].width, spawnX, spawnY, this.targetUnit, this.data.effectId, mode, false, units, emitters, copy, this.attacker, this.lastIndex);
                        this.lastIndex = spawned.movePattern;
                    }
                    units.add(spawned);
                    // Only curve or type 20 projectiles become parent, which makes later steps
                    // wait on them.
                    if (spawned.isCurveKind() || spawned.getSpriteInfo().type == 20) {
                        this.parent = spawned;
                    }
                }
                // Because of this return, the hit report at the end runs only in a step that ends
                // the animation.
                return;
            } else {
                // The next queued action in history takes over in state 3; with none queued, the
                // attacker goes idle in state 0.
                this.attacker.action = null;
                if (this.attacker.history.size() > 0) {
                    this.attacker.action = (MoveAction)this.attacker.history.remove(0);
                    this.attacker.state = 3;
                } else if (this.attacker.isLocalPlayer() && this.attacker.action != null) {
                    this.attacker.state = 3;
                    this.attacker.markDirty();
                } else {
                    this.attacker.state = 0;
                }
                if (this.targetUnit != null) {
                    // The impact emitter fires only when no projectile was spawned; mode 1 places
                    // it at the target's centre rather than at its x and y.
                    if (this.data.effectId > 0 && !this.hasHit) {
                        Emitter emitter = new Emitter(this.data.effectId, this.targetUnit.x, this.targetUnit.y);
                        if (this.data.mode == 1) {
                            emitter = new Emitter(this.data.effectId, this.targetUnit.getCenterX(), this.targetUnit.getCenterY());
                        }
                        if (this.target.typeIndex >= 30 && this.target.typeIndex <= 36 && this.attacker.findEffect(136) != null) {
                            emitter.speedBoost = 95;
                        }
                        emitters.add(emitter);
                    }
                    if (this.data.endEffectId > 0) {
                        units.add(new SteeringUnit(this.data.endEffectId, this.targetUnit.x, this.targetUnit.y, this.targetUnit, -1, 0, false, units, emitters));
                    }
                }
                // Pushes the target unless a curve parent already did, since applyMovement() runs
                // at most once.
                this.applyMovement();
            }
        } catch (Exception ex) {
            // Any failure drops the action, stops the attacker and skips the hit report.
            this.attacker.action = null;
            this.attacker.stopMoving();
            return;
        }
        try {
            if (this.attacker.isLocalPlayer() && !this.target.isSpecial() && !this.target.isFixed() && this.target.typeIndex != 58) {
                // The local player's hit is reported here for abilities that are not special,
                // fixed or typeIndex 58, unless there is a curve parent whose hitFlag is not 1; a
                // parent's flag is then set to 2 to record the report.
                if (this.parent == null || !this.parent.isCurveKind() || this.parent.hitFlag == 1) {
                    if (this.parent != null) {
                        this.parent.hitFlag = 2;
                    }
                    this.attacker.reportHit(this.targetUnit, this.target);
                }
            }
        } catch (Exception ignored) {}
    }
}
