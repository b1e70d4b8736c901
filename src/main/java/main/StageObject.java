/*
 * Drives one scripted stage object per frame. The constructor turns the spawn id into a behavior
 * number, a starting health and an optional SeparationForce through three tables indexed by id, so
 * id must lie in 0 to 23. onUpdate dispatches on the behavior number to a small state machine for
 * each behavior, then always runs physics, drawing and the hit cooldown. strike sets wasHit and
 * lowers health, and onDeath sets activated; the state machines poll those two flags to switch to
 * hit or destruction poses. States change mostly through setState, which also clears the per-state
 * hit fields.
 */
package main;

/** A stage object: vehicles, props, breakables, doors, crushers and barricades (see World.STAGES). */
public final class StageObject extends Fighter {
    /**
     * Set by strike and cleared when the hit pose finishes; behaviors 1 to 3 use it to show a hit
     * reaction.
     */
    private boolean wasHit;
    /**
     * Set by onDeath; behaviors 1, 2, 3 and 8 poll it to start their destruction or final states.
     */
    private boolean activated;
    /**
     * The side passed into strike; playDeath uses pose 2 when it is 0 and the caller's alternate
     * pose otherwise.
     */
    private int attackSide;

    @Override
    public final boolean canBeTargeted() { return false; }

    /**
     * Taken from behaviorIds by spawn id and selects the onUpdate case; value 0 reaches the
     * default case, which has no per-frame logic.
     */
    private int behaviorId;
    /**
     * The constructor's item argument. playDeath drops item types 1 to 10, and behaviors 10 and 11
     * pick their pose and direction from whether it is zero.
     */
    private int variant;
    /**
     * Indexed by spawn id, like healthTable and spawnOffsets; all three tables hold 24 entries.
     */
    private static final int[] behaviorIds = {
        11, 10, 0, 2, 3, 4, 1, 5, 5, 1, 1, 1, 6, 1, 2, 7, 0, 0, 2, 0, 6, 8, 8, 0};

    private static final int[] healthTable = {
        999999, 999999, 999999, 100, 1200, 999999, 10, 999999, 999999, 100,
        100, 100, 999999, 100, 500, 999999, 999999, 999999, 100, 999999,
        999999, 1500, 1500, 999999};

    /**
     * Entity spawned by behavior 4 and held while it fades and moves; cleared when that behavior
     * ends or the object is removed.
     */
    private Fighter linkedEntity;
    /**
     * Reset to 0 when behaviors 4, 6 and 11 enter the states that count with it.
     */
    private int tickCount;
    /**
     * Set to 6 by strike and decremented on each update. Once it drops below 0, the link key and
     * the link id become -1, so the attacker's code is kept until the seventh following update.
     */
    private int hitCooldown;

    /**
     * A null row means no SeparationForce. Otherwise the three values form the Vec3 that is passed
     * along with pos.
     */
    private static final int[][] spawnOffsets = {
        null, null, null,
        {0x36000, 0x10000, 0x20000},
        {0x20000, 0x10000, 0x20000},
        null, {0x20000, 0x10000, 0x20000},
        null, null,
        {0x20000, 0x10000, 0x20000},
        {0x20000, 0x10000, 0x20000},
        {0x10000, 0x10000, 0x30000},
        null,
        {0x20000, 0x10000, 0x20000},
        {0x36000, 0x10000, 0x20000},
        null,
        {0x20000, 0x10000, 0x20000},
        {0x20000, 0x10000, 0x20000},
        {0x20000, 0x8000, 0x20000},
        null, null, null, null, null};

    public StageObject(Sprite sheet, int id, int x, int y, int z, int facing, int weight, int item) {
        super(100, id, x, y, z, facing, weight);
        this.flags |= 0x801;
        if (id == 0 || id == 1)
            this.flags |= 0x40000000;
        this.sprite = new Actor(0, sheet, 8);
        if (spawnOffsets[id] != null)
            shadow = new SeparationForce(pos, new Vec3(spawnOffsets[id][0], spawnOffsets[id][1], spawnOffsets[id][2]));
        behaviorId = behaviorIds[id];
        // The facing argument goes to the superclass, but the object starts at facing 0 and is set
        // back to 0 on every update.
        this.facing = 0;
        wasHit = false;
        activated = false;
        health = healthTable[id];
        this.variant = item;
        hitCooldown = 0;
        linkedEntity = null;
        frame = 0;
        setPose(0);
        // The screen position lifts the sprite by its height z.
        this.sprite.setPosition(x, y - z);
        this.sprite.setLayer(getDrawLayer());
    }

    /**
     * Enters a new state after reset(). It restores hitType 2 for checkHits and zeroes
     * hitCooldown, so the next update's countdown goes negative and clears the link ids.
     */
    public final void setState(int state) {
        reset();
        hitType = 2;
        actionState = 0;
        linkId = 0;
        hitCooldown = 0;
        this.state = state;
    }

    /**
     * After the behavior switch, the shared tail below runs on every path, since each case exits
     * with a break and none returns.
     */
    public final void onUpdate() {
        behavior:
        switch (behaviorId) {
            // Starts 0x118000 left of cameraX, waits 16 ticks, slides toward the camera, shakes on
            // tick 35, and sets the 0x80000000 flag once its animation ends.
            case 11: // '\013'
                int i = variant == 0 ? 0 : 1;
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        setPose(i);
                        playSound(22);
                        pos.x = World.cameraX - 0x118000;
                        if (World.stage == 6)
                            frame = 127;
                        setState(1);
                        tickCount = 0;
                        break;

                    case 1: // '\001'
                        frameIndex = 0;
                        ticks = 0;
                        // tickCount counts 1 to 16 here, so state 2 begins on the sixteenth tick
                        // in this state.
                        tickCount++;
                        if (tickCount >= 16)
                            setState(2);
                        break;

                    case 2: // '\002'
                        // Closes a quarter of the remaining gap each tick: a gap of 0x118000
                        // shrinks by 0x46000 to 0xD2000.
                        pos.x += (World.cameraX - pos.x) / 4;
                        if (ticks <= 12 && ticks >= 6)
                            spawnDust(64, 0, -8);
                        if (ticks == 35) {
                            World.shakeHeavy();
                            playSound(23);
                        }
                        // Advances without setState, so reset() and the field clears that setState
                        // does are skipped for state 3.
                        if (ticks == 39)
                            state++;
                        break;

                    case 3: // '\003'
                        if (animDone)
                            setState(4);
                        break;

                    case 4: // '\004'
                        flags |= 0x80000000;
                        break;
                }
                break;

            // A breakable object that shows a hit pose on wasHit. Once activated, it plays a death
            // pose through playDeath with alternate pose 3 and is removed when that animation
            // ends.
            case 1: // '\001'
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        // wasHit is checked first, so a strike that also kills shows the hit pose,
                        // and state 1 handles the activation on the next tick.
                        if (wasHit) {
                            setState(1);
                            setPose(1);
                        } else if (activated) {
                            playDeath(2, 3);
                            setState(2);
                        }
                        break;

                    case 1: // '\001'
                        if (activated) {
                            playDeath(2, 3);
                            setState(2);
                        } else if (animDone || ticks > 5) {
                            setState(0);
                            setPose(0);
                            wasHit = false;
                        }
                        break;

                    case 2: // '\002'
                        if (animDone)
                            markRemoved();
                        break;
                }
                // Height drops by 0x20000 per tick and clamps at 0, whatever the state.
                if (pos.z > 0) {
                    pos.z -= 0x20000;
                    if (pos.z < 0)
                        pos.z = 0;
                }
                break;

            // Same as behavior 1, except that the alternate death pose is 2 and the height is not
            // lowered.
            case 2: // '\002'
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        if (wasHit) {
                            setState(1);
                            setPose(1);
                        } else if (activated) {
                            playDeath(2, 2);
                            setState(2);
                        }
                        break;

                    case 1: // '\001'
                        if (activated) {
                            playDeath(2, 2);
                            setState(2);
                        } else if (animDone || ticks > 5) {
                            setState(0);
                            setPose(0);
                            wasHit = false;
                        }
                        break;

                    case 2: // '\002'
                        if (animDone)
                            markRemoved();
                        break;
                }
                break;

            // Unlike behaviors 1 and 2, activation goes through finishHit, which may leave the
            // state unchanged, so the check repeats on the next tick.
            case 3: // '\003'
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        if (wasHit) {
                            setState(1);
                            setPose(1);
                        } else if (activated)
                            finishHit();
                        break;

                    case 1: // '\001'
                        // On the tick the hit animation ends, activation is deferred to state 0 on
                        // the next tick.
                        if (animDone) {
                            wasHit = false;
                            setState(0);
                            setPose(0);
                        } else if (activated)
                            finishHit();
                        break;

                    case 2: // '\002'
                        // State 2 moves to state 3, which has no case, so the object stays in pose
                        // 3.
                        if (animDone) {
                            setState(3);
                            setPose(3);
                        }
                        break;
                }
                break;

            // flag gathers the end conditions checked after the switch: the spawned entity
            // reaching laneTop[1], the object passing leftEdge by 0x14000, or more than 32 ticks
            // after the animation ends.
            case 4: // '\004'
                boolean flag = false;
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        setPose(0);
                        setState(1);
                        frame = 7;
                        stunned = 0;
                        tickCount = 0;
                        break;

                    case 1: // '\001'
                        if (World.cameraX > pos.x - 0x40000) {
                            setPose(1);
                            // Spawns type 10 at y minus 0x6000 and tags it with flag 0x80000,
                            // which the end path clears.
                            linkedEntity = (Fighter) World.spawn(10, pos.x, pos.y - 0x6000, 0, 1, 0, 0);
                            linkedEntity.flags |= 0x80000;
                            linkedEntity.timer = 32;
                            setState(2);
                        }
                        break;

                    case 2: // '\002'
                        if (animDone) {
                            sprite.flags |= 1;
                            tickCount++;
                            if (tickCount > 32)
                                flag = true;
                        }
                        break;
                }
                // While the entity is alive and lacks the 0x80000000 flag, its frame and timers
                // are pinned to 6. Its alpha follows stunned, which rises by 10 per tick and is
                // capped at 256; the 26th tick reaches 260 and clamps to 256, and alpha is then
                // set to 0.
                if (linkedEntity != null && linkedEntity.health > 0
                        && (linkedEntity.flags & 0x80000000) == 0) {
                    linkedEntity.frame = 6;
                    linkedEntity.pose = 0;
                    linkedEntity.freezeTimer = 6;
                    linkedEntity.timer = 6;
                    stunned += 0xa;
                    if (stunned > 256)
                        stunned = 256;
                    if (stunned == 256)
                        linkedEntity.sprite.alpha = 0;
                    else
                        linkedEntity.sprite.alpha = stunned;
                    // Raises the entity's y by 3235 per tick until it reaches laneTop[1], which
                    // ends the behavior.
                    if (linkedEntity.pos.y < World.laneTop[1])
                        linkedEntity.pos.y += 3235;
                    else
                        flag = true;
                }
                if (pos.x < World.leftEdge - 0x14000)
                    flag = true;
                if (flag) {
                    if (linkedEntity != null) {
                        linkedEntity.frame = 0;
                        linkedEntity.sprite.alpha = 0;
                        // The mask clears only the 0x80000 bit that was set at spawn.
                        linkedEntity.flags &= 0xfff7ffff;
                        linkedEntity = null;
                    }
                    flags |= 0x80000000;
                }
                break;

            // Only team 7 is triggered. Once pos.x - 0x20000 passes cameraX, the object slides
            // left by 9102 per tick until stunned exceeds 32, and the move still applies on the
            // tick that enters state 3.
            case 5: // '\005'
                switch (state) {
                    case 0: // '\0'
                        setPose(0);
                        setState(1);
                        stunned = 0;
                        break;

                    case 1: // '\001'
                        if (team == 7)
                            if (pos.x - 0x20000 < World.cameraX) {
                                setPose(1);
                                setState(2);
                            }
                        break;

                    case 2: // '\002'
                        stunned++;
                        if (stunned > 32)
                            setState(3);
                        pos.x -= 9102;
                        break;

                    case 3: // '\003'
                        setPose(0);
                        break;
                }
                break;

            // Counts the ticks the hero spends inside a box around the object, using a smaller box
            // with no offset for team 20. Without a hero, the state machine does not advance.
            case 6: // '\006'
                Fighter fighter = World.findHero();
                boolean flag1 = false;
                int i2 = pos.x + (team == 20 ? 0 : 0x4000);
                int i3 = pos.y + (team == 20 ? 0 : 0xa000);
                int k3 = team != 20 ? 0x26000 : 0x20000;
                int i4 = team != 20 ? 0x10000 : 0x6000;
                if (fighter != null) {
                    // stunned grows only while the hero is inside the box and this object lacks
                    // flag 0x10000; flag1 records whether that held on this tick.
                    if (distanceX(fighter) <= k3 && distanceY(fighter) <= i4 && (flags & 0x10000) == 0) {
                        flag1 = true;
                        stunned++;
                    }
                    switch (state) {
                        case 0: // '\0'
                            actionState = 0;
                            this.linkKey = 0;
                            frame = 5;
                            setPose(0);
                            setState(1);
                            stunned = 0;
                            break;

                        case 1: // '\001'
                            // Team 20 fires when the hero has been inside for more than 5 ticks
                            // and is inside now. Other teams need more than 14 ticks, then more
                            // than 30 for the next stage.
                            if (team == 20) {
                                if (stunned > 5 && flag1) {
                                    setPose(1);
                                    playSound(31);
                                    World.shakeFlash();
                                    setState(4);
                                    tickCount = 0;
                                }
                            } else if (stunned > 14) {
                                setPose(1);
                                playSound(30);
                                World.shakeMedium();
                                setState(2);
                            }
                            break;

                        case 2: // '\002'
                            if (stunned > 30) {
                                setPose(3);
                                playSound(30);
                                World.shakeMedium();
                                setState(3);
                            }
                            break;

                        // The 5000 score is granted once, when the pose 3 animation ends and pose
                        // 2 replaces it; pose 2 then damages the box every tick.
                        case 3: // '\003'
                            stunned++;
                            if (pose == 3 && animDone) {
                                World.addScore(5000);
                                setPose(2);
                            }
                            if (pose == 2)
                                damageInArea(i2, i3, k3, i4);
                            break;

                        case 4: // '\004'
                            if (animDone)
                                setState(5);
                            break;

                        case 5: // '\005'
                            damageInArea(i2, i3, k3, i4);
                            tickCount++;
                            // Damage runs on nine ticks before the object returns to state 1.
                            if (tickCount > 8) {
                                playSound(31);
                                setPose(0);
                                setState(1);
                            }
                            break;
                    }
                }
                break;

            case 7: // '\007'
                // Bit 2 is cleared every tick and set again only while GameCanvas.mode is 16 in a
                // state above 0, which also freezes the state machine for that tick.
                flags &= -3;
                if (state > 0 && GameCanvas.mode == 16) {
                    flags |= 2;
                } else {
                    switch (state) {
                        case 0: // '\0'
                            actionState = 0;
                            this.linkKey = 0;
                            setPose(0);
                            setState(1);
                            stunned = 0;
                            frame = 0x79;
                            break;

                        case 1: // '\001'
                            Fighter fighter1;
                            // stunned counts the ticks with the hero within 0x78000 horizontally;
                            // ticks outside that range pause the count but do not reset it.
                            if ((fighter1 = World.findHero()) != null && distanceX(fighter1) <= 0x78000) {
                                stunned++;
                                if (stunned > 32) {
                                    setPose(1);
                                    setState(2);
                                    stunned = 0;
                                }
                            }
                            break;

                        case 2: // '\002'
                            stunned++;
                            // The wave fires on the 15th tick of state 2, and when the animation
                            // ends the cycle restarts through state 0.
                            if (stunned == 15) {
                                playSound(31);
                                World.shakeHeavy();
                                spawnWave(32, 0, -100);
                            }
                            if (animDone) {
                                setPose(0);
                                setState(0);
                            }
                            break;
                    }
                }
                break;

            // Waits for the hero to come within 0xf0000 and for the wave for weight to be
            // unlocked, then sets World.haltTimer to 24 and waits for activation. strike ignores
            // null attackers for this behavior.
            case 8: // '\b'
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        setPose(0);
                        setState(1);
                        stunned = 0;
                        frame = 7;
                        break;

                    case 1: // '\001'
                        Fighter fighter2;
                        if ((fighter2 = World.findHero()) != null && distanceX(fighter2) <= 0xf0000) {
                            boolean flag2 = !World.isWaveLocked(weight);
                            if (flag2) {
                                setPose(1);
                                setState(2);
                                World.haltTimer = 24;
                                stunned = 0;
                            }
                        }
                        break;

                    case 2: // '\002'
                        if (activated) {
                            playSound(4);
                            setPose(2);
                            setState(3);
                        }
                        break;

                    case 3: // '\003'
                        if (animDone)
                            flags |= 0x80000000;
                        break;
                }
                // Every tick, on-ground actors with any 0x700 flag bit are shifted in x by
                // ImageLoader.reflectAcrossLine for the line from (pos.x-0x30000, pos.y+0x30000)
                // to (pos.x+0x90000, pos.y-0x30000).
                for (int j = 0; j < World.actors.size(); j++) {
                    Fighter fighter3;
                    if (((fighter3 = (Fighter) World.actors.elementAt(j)).flags & 0x700) != 0 && fighter3.pos.z <= 0) {
                        int j2 = ImageLoader.reflectAcrossLine(pos.x - 0x30000, pos.y + 0x30000, pos.x + 0x90000,
                                pos.y - 0x30000, fighter3.pos.x, fighter3.pos.y, true);
                        // The else binds to the inner if, so only actors with a 0x600 bit are
                        // clamped, to ±0x8000.
                        if ((fighter3.flags & 0x600) != 0)
                            if (j2 > 0x8000)
                                j2 = 0x8000;
                            else if (j2 < -32768)
                                j2 = -32768;
                        fighter3.pos.x += j2;
                    }
                }

                break;

            // Plays pose 0 once, then sets the 0x80000000 flag.
            case 9: // '\t'
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        setPose(0);
                        setState(1);
                        break;

                    case 1: // '\001'
                        if (animDone)
                            setState(2);
                        break;

                    case 2: // '\002'
                        flags |= 0x80000000;
                        break;
                }
                break;

            // Falls in an arc, then on landing spawns rows of type 106 objects from
            // patternOffsets, one row per tick, before setting the 0x80000000 flag.
            case 10: // '\n'
                int k = variant == 0 ? 1 : 0;
                switch (state) {
                    case 0: // '\0'
                        actionState = 0;
                        this.linkKey = 0;
                        // variant 0 gives pose 1 and a rightward x speed of 8192; any other value
                        // gives pose 0 and -8192.
                        velocity.z = -24576;
                        velocity.x = k == 1 ? 8192 : -8192;
                        setPose(k);
                        setState(1);
                        break;

                    case 1: // '\001'
                        break;

                    case 2: // '\002'
                        // stunned is the row index, and each offset is shifted left 12 bits, so
                        // (-25, 33) spawns at pos.x - 102400, pos.y + 135168.
                        for (int l = 0; l < patternOffsets[stunned].length; l++)
                            World.spawn(106, pos.x + (patternOffsets[stunned][l][0] << 12),
                                pos.y + (patternOffsets[stunned][l][1] << 12), 0, 0, 0, 0);

                        // Rows 7 to 11 add a shake and a sound.
                        if (stunned > 6) {
                            World.shakeMedium();
                            playSound(25);
                        }
                        stunned++;
                        // After row 11, stunned is 12, and that null entry ends the sequence.
                        if (patternOffsets[stunned] == null) {
                            setState(3);
                            playSound(9);
                        }
                        // Labeled breaks leave the whole behavior switch.
                        break behavior;

                    case 3: // '\003'
                        flags |= 0x80000000;
                        break behavior;

                    default:
                        break behavior;
                }
                // Only the falling states reach the landing physics below
                if (pos.z > 0) {
                    // Starting from velocity.z -24576, the first step lowers z by 28672, and each
                    // later step lowers it by 4096 more.
                    velocity.z -= 4096;
                    pos.x += velocity.x;
                    pos.z += velocity.z;
                    if (pos.z > 0)
                        break;
                }
                // Reached when z was not above 0 or has just dropped to 0 or below: the object
                // lands, shakes and enters state 2 with stunned at 0.
                World.shakeHeavy();
                playSound(25);
                pos.z = 0;
                stunned = 0;
                setState(2);
                break;

            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            // Behaviors 0 and 12 to 24 have no per-frame logic of their own.
            default:
                break;
        }
        facing = 0;
        updatePhysics();
        draw();
        hitCooldown--;
        if (hitCooldown < 0) {
            this.linkKey = linkId = -1;
        }
        if ((GameCanvas.mode == 14) && isBehindView())
            markRemoved();
    }

    /**
     * Rows of (x, y) pairs in units shifted left by 12 bits: single points at (0, 33) and (0,
     * -33), symmetric pairs between them that are widest at ±107, then the centre (0, 0), ended by
     * null.
     */
    private static final int[][][] patternOffsets = {
        {
            {0, 33}
        }, {
            {-25, 33}, {25, 33}
        }, {
            {-50, 30}, {50, 30}
        }, {
            {-75, 24}, {75, 24}
        }, {
            {-95, 12}, {95, 12}
        }, {
            {-107, 0}, {107, 0}
        }, {
            {-95, -12}, {95, -12}
        }, {
            {-75, -25}, {75, -25}
        }, {
            {-50, -30}, {50, -30}
        }, {
            {-25, -33}, {25, -33}
        }, {
            {0, -33}
        }, {
            {0, 0}
        },
        null
    };

    /**
     * True when the sprites collide, neither object has the 0x80000000 flag (the target also not
     * 0x08000000), the target's timer is at most 0, its y lies in minY to maxY, and it is not this
     * object. A target whose linkId equals a nonzero linkKey is skipped, so one link hits it only
     * once; collision exceptions are printed and count as a miss.
     */
    private boolean tryLinkWith(Fighter target, int minY, int maxY) {
        if ((target.flags & 0x88000000) == 0 && (flags & 0x80000000) == 0) {
            if (target.timer <= 0 && target.pos.y >= minY && target.pos.y <= maxY && this != target) {
                if (linkKey != 0 && linkKey == target.linkId)
                    return false;
                Actor own = this.sprite;
                Actor other = target.sprite;
                // The target is drawn first, so the collision test sees the sprite state that draw
                // leaves.
                target.draw();
                boolean hit = false;
                try {
                    hit = own.collides(other, 1, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hit;
            }
            return false;
        }
        return false;
    }

    /**
     * Only behavior 7 deals hits, first to slot targets and then to enemies. Each colliding target
     * gets setLinkKey(0), then strike with this linkKey, hitType, the side from isLeftOf and 2500
     * damage, plus a spark.
     */
    public final void checkHits() {
        if (behaviorId != 7)
            return;
        // minY is the fixed value 819200 (0xC8000).
        int minY = 819200;
        int maxY = World.laneBottom[5];
        for (int i = 0; i < World.targetSlots.length; i++) {
            Fighter target;
            if ((target = World.targetSlots[i]) != null && tryLinkWith(target, minY, maxY)) {
                setLinkKey(0);
                target.strike(this, linkKey, hitType, target.isLeftOf(this), 2500);
                target.spawnSpark(0, 0, 40);
            }
        }
        for (int i = 0; i < World.enemies.size(); i++) {
            Fighter target = (Fighter) World.enemies.elementAt(i);
            if (tryLinkWith(target, minY, maxY)) {
                setLinkKey(0);
                target.strike(this, linkKey, hitType, target.isLeftOf(this), 2500);
                target.spawnSpark(0, 0, 40);
            }
        }
    }

    /**
     * Ignores null attackers for behavior 8. Otherwise it stores the link code, type and side,
     * starts the 6-tick cooldown and sets wasHit. Health floors at 0: 100 health struck for 2500
     * becomes 0, and equal damage also leaves 0. It does not set activated itself.
     */
    public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
        if (this.behaviorId == 8 && attacker == null)
            return;
        this.linkId = linkCode;
        this.actionState = type;
        this.attackSide = facing;
        hitCooldown = 6;
        wasHit = true;
        if (health < damage) {
            health = 0;
            return;
        } else {
            health -= damage;
            return;
        }
    }

    /**
     * The only place in this class where activated is set.
     */
    public final void onDeath() {
        activated = true;
    }

    /**
     * Registers the sprite for rendering unless the 0x80000000 flag is already set or there is no
     * sprite.
     */
    public final void onEnter() {
        if ((flags & 0x80000000) == 0 && sprite != null)
            Renderable.addObject(sprite);
    }

    /**
     * Disposes, then drops the reference to the behavior 4 entity.
     */
    public final void onRemoved() {
        dispose();
        if (linkedEntity != null)
            linkedEntity = null;
    }

    /**
     * Uses pose 2 when attackSide is 0 and altPose otherwise. It plays a team-specific sound, adds
     * shakes for some teams and a wave for teams 3 and 6, and drops item variants 1 to 10 at y +
     * 0x3000.
     */
    private void playDeath(int index, int altPose) {
        setPose(attackSide == 0 ? 2 : altPose);
        switch (team) {
            case 3: // '\003'
                playSound(9);
                World.shakeHeavy();
                spawnWave(0, 0, 0);
                break;

            case 6: // '\006'
                playSound(31);
                World.shakeHeavy();
                spawnWave(0, 0, 0);
                break;

            case 9: // '\t'
                playSound(29);
                break;

            case 10: // '\n'
                playSound(35);
                break;

            case 11: // '\013'
                playSound(34);
                break;

            case 13: // '\r'
                playSound(32);
                World.shakeMedium();
                break;

            case 18: // '\022'
                playSound(35);
                break;

            default:
                playSound(29);
                World.shakeMedium();
                break;
        }
        if (variant > 0 && variant < 11)
            World.spawnItem(variant, pos.x, pos.y + 0x3000, 0x20000, 3);
    }

    /**
     * Does nothing while World.isFinished() is true, so activated stays set and the caller retries
     * each tick. Otherwise it plays the death through playDeath with alternate pose 2, enters
     * state 2, adds sound 29 and adds 3000 points.
     */
    private void finishHit() {
        Object obj = null;
        if (World.isFinished())
            return;
        playDeath(2, 2);
        setState(2);
        playSound(29);
        World.addScore(3000);
    }

    /**
     * Calls fallThrough on each actor that has a 0x700 flag bit, stands at height 0 without flag
     * 0x10000, and lies within dx and dy of (x, y). Nothing happens while World.isDisabled() is
     * true.
     */
    private static void damageInArea(int x, int y, int dx, int dy) {
        if (World.isDisabled())
            return;
        for (int i = 0; i < World.actors.size(); i++) {
            Fighter fighter;
            if (((fighter = (Fighter) World.actors.elementAt(i)).flags & 0x700) == 0)
                continue;
            if (Math.abs(x - fighter.pos.x) <= dx && Math.abs(y - fighter.pos.y) <= dy
                    && fighter.pos.z == 0 && (fighter.flags & 0x10000) == 0)
                fighter.fallThrough();
        }

    }
}
