/*
 * Drives one player-controlled fighter as a state machine over integer state codes. setState
 * enters a state: it resets the shared per-state fields, then picks the pose, the damage kept in
 * chargeLimit, the hit type and the sound. onUpdate runs each update: it reads Input, buffers
 * combo follow-ups in pendingState, advances the current state, and ends with updatePhysics and
 * draw. checkHits strikes actors in reach using the values setState chose, and strike routes
 * incoming hits through takeHit back into setState. Health doubles as the gauge that the special
 * state 31 spends.
 */
package main;

import javax.microedition.lcdui.Image;

public final class Blaze extends Fighter {
    /**
     * Rows are chosen by index through spriteView.setFrame. The constructor sets row 0. onEnter
     * shows rows 1 to 3 over images[0] and row 4 over images[1].
     */
    private static final short[][] frameData = {
        { -1, -1 },
        {  289, 125,  16, 15, -5,  -5, 0 },
        {  289, 119,  19,  6,  6,   0, 0 },
        {  225, 150,  33, 36, 16, -20, 0 },
        {  186, 324,   8, 15, -2,   3, 0 }
    };

    /**
     * In the shown code this only gates the special-move check near the end of onUpdate. setState
     * turns it on for every new state, and many cases then turn it off again. onUpdate also clears
     * it under flag 0x400000 or when GameCanvas.mode is neither 14 nor 5.
     */
    private boolean inputEnabled;
    /**
     * Key of the combo buffer. setState copies each entered state here. onUpdate clears it when
     * the stateTimer window runs out or when a backward double tap cancels the combo.
     */
    private int prevState;
    /**
     * Follow-up state buffered by the combo logic; 0 means none. It is consumed by
     * setState(pendingState) in states 3 and 4, and when an attack in 23–27 or 42–43 finishes its
     * animation.
     */
    private int pendingState;
    /**
     * Length of the combo window. Attack states set it to 17, 16 or 10, and it is decremented only
     * on updates where engaged is true. When the decrement reaches 0, only prevState is dropped; a
     * pendingState already buffered stays.
     */
    private int stateTimer;
    /**
     * Set once a hit lands in the current state, by checkHits and by states 42/43. setState clears
     * it, so a follow-up can only be buffered after connecting. State 4 also refuses to start
     * state 28 while it is set.
     */
    private boolean engaged;
    /**
     * Counts strikes during a hold from state 38. Value 0 leads to 42, which sets 1. Value 1 leads
     * to 43, which sets 2. Value 2 leads to finisher 44, which resets it to 0.
     */
    private int attackKind;
    /**
     * Recomputed every update from facing. fireHeld and firePressed read the direction key the
     * fighter faces; dodgeHeld reads the opposite one.
     */
    private boolean fireHeld;
    private boolean firePressed;
    private boolean dodgeHeld;
    /**
     * Reused output buffer for sprite.getAnchor in onEnter, so drawing the overlay allocates
     * nothing.
     */
    private FixedPoint weaponAnchor;
    private SpriteAnim spriteView;
    private Image[] images = new Image[2];
    /**
     * Both the minimum health for the special state 31 and the health it costs.
     */
    private int gaugeLimit;
    /**
     * Set after state 31 pays its cost, so the cost is taken once per activation even if checkHits
     * connects again later in the move. setState(31) clears it.
     */
    private boolean warned;
    /**
     * Amount passed to awardScore when a hit connects. setState zeroes it, so states that never
     * set it score 0.
     */
    private int stateDuration;

    public Blaze(Sprite sheet, int team, int x, int y, int z, int facing, int weight) {
        super(2, 0, x, y, z, facing, 0);
        flags |= 0x8101;
        health = 10000;
        // step starts equal to the initial health.
        step = health;
        shownHealth = World.healthToBar(health);

        sprite = new Actor(0, sheet, 43);
        shadow = new SeparationForce(pos, new Vec3(65536, 32768, 131072));

        frameIndex = 0;
        pose = 0;
        prevState = 0;
        pendingState = 0;
        stateTimer = 0;
        engaged = false;
        weaponAnchor = new FixedPoint(0, 0);

        images[0] = sheet.getImage(3);
        // images[1] is the shared items image, used only for overlay frame 4.
        images[1] = GameCanvas.itemsImage;
        spriteView = new SpriteAnim(0, images[0], frameData);
        spriteView.setFrame(0);

        // gauge threshold
        if (World.difficulty == 0) {
            // Example: with difficulty 0 and the starting health of 10000, state 31 is allowed
            // while health exceeds 500, and its first hit leaves 9500.
            gaugeLimit = 500;
        } else {
            gaugeLimit = 900;
        }

        label = "Blaze";
    }

    /**
     * Leaves the current state only when it is not 1, 2 or 6. onUpdate escapes those states by
     * first writing state = -1 and then calling setState(3). The steps before the switch reset the
     * buffer, engagement, damage (500), anchors and the attacking flag, so each case sets only
     * what differs. Cases may redirect by calling setState again; that call runs its own reset,
     * setLinkKey and draw.
     */
    public final void setState(int newPose) {
        if (this.state != 1 && this.state != 2 && this.state != 6) {
            this.state = newPose;
            reset();
            // Recording the entered state here is what lets the combo buffer in onUpdate react to
            // it.
            prevState = this.state;
            pendingState = 0;
            engaged = false;
            stateDuration = 0;
            chargeLimit = 500;
            weaponAnchor.set(0, 0);
            offset.set(0, 0);
            inputEnabled = true;
            attacking = false;
            switch (newPose) {
                case 1:
                    inputEnabled = false;
                    retreat();
                    setPose(1);
                    break;
                case 2:
                    inputEnabled = false;
                    velocity.set(0, 0, 0);
                    setPose(1);
                    break;
                case 3:
                    // Clears x and y velocity but keeps the z component.
                    velocity.set(0, 0, velocity.z);
                    hitType = 0;
                    actionState = 0;
                    linkKey = 0;
                    grabbed = false;
                    attackKind = 0;
                    // Idle drops any linked target and clears the grab, link and hit bookkeeping
                    // along with attackKind.
                    releaseLinkedTarget();
                    setPose(0);
                    break;
                case 4:
                    releaseLinkedTarget();
                    hitType = 0;
                    actionState = 0;
                    attackKind = 0;
                    break;
                case 5:
                    inputEnabled = false;
                    resetPose(22);
                    break;
                // No break: state 6 turns input off, then shares resetPose(28) with state 37.
                case 6:
                    inputEnabled = false;
                case 37:
                    resetPose(28);
                    break;
                case 12:
                    resetPose(14);
                    break;
                case 13:
                    resetPose(15);
                    break;
                case 14:
                    inputEnabled = false;
                    stunTimer = 32;
                    playSound(51);
                    resetPose(25);
                    break;
                // Chooses the reaction by actionState and returns from inside the inner switch, so
                // each branch does the shared setLinkKey(0) and draw() itself. actionState 2 takes
                // the hurt path with pose 19. actionState 6 uses pose 26, whose anchor onEnter
                // stores in offset. Any other value keeps input enabled.
                case 15:
                    inputEnabled = false;
                    switch (actionState) {
                        case 2:
                            enterHurt();
                            setPose(19);
                            setLinkKey(0);
                            draw();
                            return;
                        case 6:
                            resetPose(26);
                            setLinkKey(0);
                            draw();
                            return;
                        default:
                            inputEnabled = true;
                            resetPose(17);
                            setLinkKey(0);
                            draw();
                            return;
                    }
                case 17:
                    inputEnabled = false;
                    resetPose(16);
                    break;
                case 18:
                    inputEnabled = false;
                    applyHitKnockback();
                    setPose(36);
                    break;
                case 19:
                    inputEnabled = false;
                    resetPose(35);
                    break;
                // First combo hit. A follow-up input within the window buffers state 24.
                case 23:
                    stateDuration = 20;
                    chargeLimit = 200;
                    hitType = 1;
                    stateTimer = 17;
                    setPose(2);
                    playSound(0);
                    break;
                case 24:
                    hitType = 1;
                    chargeLimit = 400;
                    stateDuration = 20;
                    stateTimer = 17;
                    setPose(2);
                    playSound(0);
                    break;
                case 25:
                    stateDuration = 30;
                    chargeLimit = 300;
                    soundId = 59;
                    hitType = 1;
                    stateTimer = 17;
                    setPose(3);
                    break;
                // Starts with damage 800. onUpdate raises it to 1400 on difficulty 0 or 1000
                // otherwise, and switches hitType to 2, once the frame passes 3.
                case 26:
                    stateDuration = 40;
                    soundId = 60;
                    chargeLimit = 800;
                    hitType = 1;
                    stateTimer = 16;
                    setPose(4);
                    playSound(46);
                    break;
                case 27:
                    stateDuration = 40;
                    soundId = 59;
                    chargeLimit = 800;
                    hitType = 1;
                    timer = 5;
                    stateTimer = 16;
                    setPose(5);
                    break;
                // Reached from idle or walking through Input.isPressed(1). The 0x10000 bit set
                // here makes strike treat incoming hits on ticks 3–13 as type 2. onUpdate clears
                // that bit at tick 12.
                case 28:
                    inputEnabled = false;
                    flags |= 0x30000;
                    stateDuration = 30;
                    chargeLimit = 1600;
                    soundId = 60;
                    hitType = 2;
                    stateTimer = 0;
                    setPose(6);
                    break;
                // Reached only through the buffer from 27, with the same 0x10000 window as state
                // 28.
                case 29:
                    inputEnabled = false;
                    flags |= 0x10000;
                    stateDuration = 50;
                    soundId = 57;
                    stateTimer = 0;
                    setPose(7);
                    playSound(46);
                    break;
                // Picks the follow-up by what is in front. If findNearestInFront finds nothing,
                // the dash 32 starts. A target closer than 163840 on x leads to 47, any other
                // target to 45. The target is stored before redirecting because 45 and 47 read it.
                case 30:
                    {
                        inputEnabled = false;
                        Fighter target;
                        if ((target = findNearestInFront(this, 1536, 262144, 81920)) == null) {
                            setState(32);
                            break;
                        }
                        this.target = target;
                        if (distanceX(target) < 163840) {
                            setState(47);
                            break;
                        }
                        setState(45);
                        break;
                    }
                // Special move. Clearing warned lets checkHits take the gaugeLimit cost on the
                // first hit, and damage 2000 applies to that hit.
                case 31:
                    inputEnabled = false;
                    warned = false;
                    releaseLinkedTarget();
                    chargeLimit = 2000;
                    flags |= 0x10;
                    resetPose(21);
                    fireQueuedEffect();
                    break;
                case 32:
                    flags |= 0x10;
                    // Positive x for facing 0, negative for facing 1.
                    velocity.x = facing == 0 ? 4096 : -4096;
                    setPose(24);
                    playSound(46);
                    break;
                // Recovery from a knockdown. x velocity and pos.z are forced to 0, and timer is
                // set to 10.
                case 33:
                    inputEnabled = false;
                    velocity.x = 0;
                    pos.z = 0;
                    setPose(31);
                    timer = 10;
                    playSound(46);
                    break;
                // States 34, 35 and 36 replace 23 as the attack when pendingHit is 1, 2 or any
                // other nonzero value.
                case 34:
                    stateDuration = 40;
                    chargeLimit = 2500;
                    hitType = 2;
                    soundId = 4;
                    playSound(0);
                    setPose(38);
                    break;
                case 35:
                    stateDuration = 40;
                    chargeLimit = 3200;
                    hitType = 2;
                    playSound(0);
                    setPose(39);
                    break;
                case 36:
                    {
                        // Clearing pendingHit removes the overlay drawn by onEnter and returns the
                        // attack input to state 23. Spawn type 108 is created at this fighter's
                        // x,y with z 0 and its facing.
                        pendingHit = 0;
                        World.spawn(108, pos.x, pos.y, 0, facing, 0, 0);
                        playSound(0);
                        setPose(40);
                        break;
                    }
                // Hold states 38 and 39 fall back to idle when no target is kept. They differ in
                // the flag passed to throwTarget here and to passTarget in onUpdate.
                case 38:
                    if (target == null) {
                        setState(3);
                        break;
                    }
                    throwTarget(true, 81920);
                    setPose(9);
                    break;
                case 39:
                    if (target == null) {
                        setState(3);
                        break;
                    }
                    throwTarget(false, 81920);
                    setPose(9);
                    break;
                case 40:
                case 41:
                    inputEnabled = false;
                    if (target == null) {
                        setState(3);
                        break;
                    }
                    holdTarget();
                    setPose(12);
                    playSound(45);
                    break;
                // 42 and 43 differ only in the attackKind they leave behind, which decides the
                // next strike from state 38.
                case 42:
                case 43:
                    stateDuration = 30;
                    chargeLimit = 500;
                    soundId = 59;
                    if (newPose == 42) {
                        attackKind = 1;
                    } else {
                        attackKind = 2;
                    }
                    hitType = 4;
                    stateTimer = 10;
                    flags |= 0x10;
                    setPose(13);
                    break;
                // Finisher of the hold. Its contact is scripted at tick 9 in onUpdate, not at
                // entry.
                case 44:
                    if (target != null) {
                        target.timer = 16;
                    }
                    stateDuration = 50;
                    soundId = 59;
                    chargeLimit = 1600;
                    flags |= 0x10;
                    hitType = 2;
                    stateTimer = 0;
                    attackKind = 0;
                    setPose(11);
                    playSound(46);
                    break;
                // Snaps the target onto this fighter, turns it the same way, and strikes at once
                // with damage 3000 on difficulty 0 or 2000 otherwise. The score of 100 is awarded
                // here, not on contact.
                case 45:
                    inputEnabled = false;
                    if (target == null) {
                        setState(3);
                        break;
                    }
                    target.pos.set(pos.x, pos.y, pos.z);
                    holdTarget();
                    target.facing = facing;
                    stateDuration = 100;
                    awardScore(stateDuration);
                    chargeLimit = World.difficulty == 0 ? 3000 : 2000;
                    target.strike(this, 0, 9, facing, chargeLimit);
                    target.timer = 8;
                    setPose(8);
                    playSound(46);
                    break;
                // A zero-damage strike of type 9. This fighter moves onto the target's x,y, and
                // the target is turned to face the opposite way.
                case 46:
                    inputEnabled = false;
                    if (target == null) {
                        setState(3);
                        break;
                    }
                    hitType = 9;
                    target.strike(this, 0, 9, facing, 0);
                    pos.set(target.pos.x, target.pos.y, pos.z);
                    target.facing = facing ^ 1;
                    holdTarget();
                    setPose(9);
                    playSound(46);
                    break;
                // Like 45 but with damage 3200 or 2200 and type 7, and the target is not moved.
                // Score and World.heavyImpact come at tick 6 in onUpdate.
                case 47:
                    inputEnabled = false;
                    if (target == null) {
                        setState(3);
                        break;
                    }
                    target.facing = facing;
                    holdTarget();
                    stateDuration = 100;
                    chargeLimit = World.difficulty == 0 ? 3200 : 2200;
                    target.strike(this, 0, 7, facing, chargeLimit);
                    setPose(10);
                    playSound(46);
                    break;
                default:
                    break;
            }
            // Runs for every case that breaks instead of returning, including the ones that
            // already redirected through setState.
            setLinkKey(0);
            draw();
            return;
        }
    }

    /**
     * The order of steps matters. First the target release and the forced return to idle, then
     * input sampling and the combo buffer, then the state step. After that come the special-move
     * and grab checks, so a grab found this update replaces whatever the step chose; last are
     * physics and draw.
     */
    public final void onUpdate() {
        // Outside hold states 38–47 no target stays linked.
        if (38 > state || state > 47) {
            releaseLinkedTarget();
        }
        // A freezeTimer left by an action pulls the fighter back to idle, unless it is already
        // idle or in 1, 2 or 6. Idle then counts the timer down and ignores input until it reaches
        // 0.
        if (freezeTimer > 0 && state != 3 && state != 2 && state != 1 && state != 6) {
            setState(3);
        }
        // With facing 0, key 16384 is forward, since walking moves +x on it. So fire reads forward
        // and dodge reads backward; facing 1 swaps the keys.
        if (this.facing == 0) {
            fireHeld = Input.isDoubleTapped(16384);
            firePressed = Input.isTapped(16384);
            dodgeHeld = Input.isDoubleTapped(4096);
        } else {
            fireHeld = Input.isDoubleTapped(4096);
            firePressed = Input.isTapped(4096);
            dodgeHeld = Input.isDoubleTapped(16384);
        }
        // buffer the next combo step while the combo window is open
        if (engaged) {
            // A backward double tap drops the buffered follow-up and closes the window.
            if (dodgeHeld) {
                prevState = 0;
                pendingState = 0;
                stateTimer = 0;
            } else if (stateTimer > 0) {
                // Example: after a hit in 23 the timer goes 17→16 on the next engaged update, so
                // input is read on 16 updates, from 16 down to 1. On the update where it reaches
                // 0, only prevState is cleared.
                if (--stateTimer == 0) {
                    prevState = 0;
                } else {
                    // Follow-up map: 23 goes to 24. 24 goes to 27 (key 8192), 30 (key 32768) or
                    // 25. 25 goes to 27 or 26. 27 goes to 29 (key 8192) or 26. A later qualifying
                    // input overwrites an earlier one, so the last input in the window wins.
                    switch (prevState) {
                        case 23:
                            // 2138112 is 2097152 plus 32768 plus 8192. Pressing the attack mask,
                            // holding either vertical key, or tapping forward all buffer 24.
                            if (!Input.isPressed(2138112) && !Input.isHeld(40960) && !firePressed) {
                                break;
                            }
                            pendingState = 24;
                            break;
                        case 24:
                            if (!Input.isHeld(8192) && !Input.isPressed(8192)) {
                                if (!Input.isHeld(32768) && !Input.isPressed(32768)) {
                                    if (!Input.isPressed(2097152) && !firePressed) {
                                        break;
                                    }
                                    pendingState = 25;
                                    break;
                                }
                                pendingState = 30;
                                break;
                            }
                            pendingState = 27;
                            break;
                        case 25:
                            if (!Input.isTapped(8192) && !Input.isPressed(8192)) {
                                if (!Input.isPressed(2097152) && !firePressed) {
                                    break;
                                }
                                pendingState = 26;
                                break;
                            }
                            pendingState = 27;
                            break;
                        case 27:
                            if (!Input.isTapped(8192) && !Input.isPressed(8192)) {
                                // Unlike from 25, a forward tap does not buffer 26 from 27; only
                                // the 2097152 press does.
                                if (Input.isPressed(2097152)) {
                                    pendingState = 26;
                                }
                                break;
                            }
                            pendingState = 29;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        switch (state) {
            // Initial state. Flag 0x8000000 is cleared and sends the fighter to state 1. Otherwise
            // setState(3) runs and control falls through into the idle logic on the same update.
            case 0:
                if ((flags & 0x8000000) != 0) {
                    flags &= 0xf7ffffff;
                    setState(1);
                    break;
                }
                setState(3);
            // Idle. Checks run in priority order: freeze countdown, world halt, buffered
            // follow-up, the queued effect when 32768 is released while pendingHit is set, attack,
            // key 1, then walking. 61440 is 4096|8192|16384|32768, so any direction key switches
            // to walking and falls into case 4 on the same update.
            case 3:
                linkKey = 0;
                linkId = 0;
                if (freezeTimer > 0) {
                    freezeTimer--;
                    break;
                }
                if (World.haltTimer > 0) {
                    break;
                }
                if (pendingState != 0) {
                    setState(pendingState);
                    break;
                }
                if (pendingHit != 0 && Input.isReleased(32768)) {
                    fireQueuedEffect();
                    break;
                }
                // The attack variant depends on pendingHit: 0 gives 23, 1 gives 34, 2 gives 35,
                // and any other value gives 36.
                if (Input.isPressed(2097152)) {
                    if (pendingHit == 0) {
                        setState(23);
                        break;
                    }
                    if (pendingHit == 1) {
                        setState(34);
                        break;
                    }
                    if (pendingHit == 2) {
                        setState(35);
                        break;
                    }
                    setState(36);
                    break;
                }
                if (Input.isPressed(1)) {
                    setState(28);
                    break;
                }
                if (Input.isHeld(61440)) {
                    // Assigned directly instead of through setState, so the resets in setState are
                    // skipped when switching to walking.
                    state = 4;
                    setPose(1);
                }
                if (state != 4) {
                    break;
                }
            // Walking. Input is read only while pos.z is 0. Each update moves 24576 on x and 14745
            // on y, and between opposite keys the first one tested wins. Releasing every direction
            // key returns to idle.
            case 4:
                if (World.haltTimer > 0) {
                    setState(3);
                } else if (pos.z == 0) {
                    if (pendingState != 0) {
                        setState(pendingState);
                    } else {
                        if (Input.isTapped(16384)) {
                            this.facing = 0;
                        } else if (Input.isTapped(4096)) {
                            this.facing = 1;
                        }
                        if (Input.isPressed(2097152)) {
                            if (pendingHit == 0) {
                                setState(23);
                            } else if (pendingHit == 1) {
                                setState(34);
                            } else if (pendingHit == 2) {
                                setState(35);
                            } else {
                                setState(36);
                            }
                        } else if (Input.isPressed(1) && !engaged) {
                            setState(28);
                        } else if (!Input.isHeld(61440)) {
                            setState(3);
                        } else {
                            if (Input.isHeld(16384)) {
                                pos.x += 24576;
                                this.facing = 0;
                            } else if (Input.isHeld(4096)) {
                                pos.x -= 24576;
                                this.facing = 1;
                            }
                            if (Input.isHeld(32768)) {
                                pos.y += 14745;
                            } else if (Input.isHeld(8192)) {
                                pos.y -= 14745;
                            }
                        }
                    }
                }
                break;
            // Scripted movement. Input is discarded until moveTowardGoal reports arrival. Writing
            // -1 first lets setState(3) pass its guard against states 1 and 2.
            case 1:
            case 2:
                Input.clear();
                if (moveTowardGoal()) {
                    state = -1;
                    setState(3);
                }
                break;
            case 5:
                // timer is pinned at 10 for the whole state and is not reset when the state ends.
                timer = 10;
                if (animDone) {
                    inputEnabled = true;
                    stunTimer = 0;
                    setState(3);
                }
                break;
            // Uses the same guard bypass as states 1 and 2, once more than 3 ticks have passed.
            case 6:
                if (ticks > 3) {
                    state = -1;
                    setState(3);
                }
                break;
            case 12:
            case 13:
            case 17:
                updateCurrentState();
                break;
            case 14:
                inputEnabled = false;
                updateCurrentState();
                break;
            case 15:
                // With actionState 2 and the fighter at z 0, x velocity stops after tick 16, and
                // tick 13 brings the pause, sound and trail.
                if (actionState == 2 && pos.z == 0) {
                    if (ticks > 16) {
                        velocity.x = 0;
                    }
                    if (ticks == 13) {
                        pauseGame();
                        playSound(5);
                        spawnTrail(-16);
                    }
                } else if (actionState == 6) {
                    // A double tap of 8192 on tick 13 or 14 commits offset.x and recovers through
                    // 33, skipping the damage applied at frame 16.
                    if ((ticks == 13 || ticks == 14) && Input.isDoubleTapped(8192)) {
                        pos.x += offset.x;
                        setState(33);
                        break;
                    }
                    if (frameIndex == 16) {
                        takeDamage(storedDamage);
                        pauseGame();
                        playSound(5);
                        // The trail length is |offset.x| >> 12; for example an offset of 40960
                        // gives 10.
                        spawnTrail(Math.abs(offset.x) >> 12);
                    }
                }
                // When the animation ends, offset.x from pose 26 is committed to pos.x. Then
                // health of 0 or less leads to 14, an actionState other than 1 leads to 5, and
                // actionState 1 returns straight to idle.
                if (animDone) {
                    if (actionState == 6) {
                        pos.x += offset.x;
                    }
                    if (health <= 0) {
                        setState(14);
                        break;
                    }
                    if (actionState != 1) {
                        setState(5);
                        break;
                    }
                    setState(3);
                }
                break;
            case 18:
                inputEnabled = false;
                // Same double-tap recovery as state 15, but on ticks 8 and 9.
                if (ticks != 8 && ticks != 9 || !Input.isDoubleTapped(8192)) {
                    updateCurrentState();
                    break;
                }
                setState(33);
                break;
            case 19:
                inputEnabled = false;
                updateCurrentState();
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                {
                    // Frames that pass a nonzero link key: 25 after frame 2, 26 after frame 3
                    // (also switching to type 2 and higher damage), 27 after frame 5. States 23
                    // and 24 always pass 0 here.
                    int active = 0;
                    if (state == 25 && frameIndex > 2) {
                        active = 1;
                    } else if (state == 26 && frameIndex > 3) {
                        hitType = 2;
                        chargeLimit = World.difficulty == 0 ? 1400 : 1000;
                        active = 1;
                    } else if (state == 27 && frameIndex > 5) {
                        hitType = 2;
                        active = 1;
                    }
                    setLinkKey(active);
                    // A buffered follow-up chains immediately. Otherwise the state returns to
                    // idle, and 26 adds a 4-update freeze first.
                    if (animDone) {
                        if (pendingState != 0) {
                            setState(pendingState);
                            break;
                        }
                        if (state == 26) {
                            freezeTimer = 4;
                        }
                        setState(3);
                    }
                    break;
                }
            case 28:
                // stopTimer, which checkHits sets to 2 or 3 on contact, pauses this step while
                // positive.
                if (stopTimer <= 0) {
                    setLinkKey(0);
                    if (frameIndex == 6) {
                        playSound(45);
                    }
                    if (ticks == 12) {
                        // At tick 12 the 0x10000 bit tested by strike is cleared and invulnTimer
                        // is set to 8.
                        invulnTimer = 8;
                        flags &= ~0x10000;
                    }
                    if (ticks == 13) {
                        spawnDust(10, 0, 0);
                    }
                    // Velocity loses 7 percent each update after the burst at frame 3; for example
                    // 45056 becomes 41902 one update later. It is zeroed after frame 12.
                    velocity.x = velocity.x * 93 / 100;
                    if (frameIndex == 3) {
                        velocity.x = this.facing == 0 ? 45056 : -45056;
                    } else if (frameIndex > 12) {
                        velocity.x = 0;
                    }
                    if (animDone) {
                        setState(37);
                    }
                }
                break;
            case 29:
                if (stopTimer <= 0) {
                    setLinkKey(0);
                    // Damage and type are rebuilt every update. Frame 1 and frames after 7 hit
                    // with 1000 and type 2; the others hit with 500 and type 1.
                    hitType = 1;
                    chargeLimit = 500;
                    if (ticks == 12) {
                        invulnTimer = 8;
                        flags &= ~0x10000;
                    }
                    if (frameIndex > 7) {
                        spawnDust(24, 0, 0);
                    }
                    setLinkKey(frameIndex);
                    if (frameIndex > 7) {
                        chargeLimit = 1000;
                        hitType = 2;
                    } else if (frameIndex == 1) {
                        chargeLimit = 1000;
                        hitType = 2;
                    }
                    // Velocity loses 19 percent each update; for example 110592, set at frame 1,
                    // becomes 89579 one update later.
                    velocity.x = velocity.x * 81 / 100;
                    if (frameIndex == 1) {
                        velocity.x = this.facing == 0 ? 110592 : -110592;
                    }
                    if (animDone) {
                        setState(3);
                        freezeTimer = 6;
                        velocity.x = 0;
                    }
                }
                break;
            case 31:
                inputEnabled = false;
                if (frameIndex == 2) {
                    playSound(46);
                }
                hitType = 2;
                setLinkKey(0);
                // Frames 5 to 11 slide opposite to facing at 12288; the other frames hold still.
                if (frameIndex > 4 && frameIndex < 12) {
                    velocity.x = this.facing == 0 ? -12288 : 12288;
                } else {
                    velocity.x = 0;
                }
                if (animDone) {
                    setState(3);
                    freezeTimer = 4;
                }
                break;
            case 32:
                if (animDone) {
                    setState(3);
                    freezeTimer = 10;
                }
                break;
            case 33:
                if (animDone) {
                    setState(3);
                }
                break;
            case 34:
            case 35:
            case 36:
                setLinkKey(0);
                if (animDone) {
                    setState(3);
                    freezeTimer = 4;
                }
                break;
            case 37:
                inputEnabled = false;
                if (ticks > 3) {
                    setState(3);
                    freezeTimer = 4;
                }
                break;
            // Forward hold. cooldown 2 keeps checkHits off, and target.timer 2 is renewed every
            // update. For a target of kind 3, only the facing change and the 2117633 mask after
            // tick 3 (2097152 plus keys 16384, 4096 and 1) apply, leading to 46. Otherwise an
            // attack press, a forward double tap, or a forward tap after tick 3 strikes according
            // to attackKind. Key 8192 goes to 40, a backward double tap to 45, and releasing 32768
            // lets go with a freeze of 9.
            case 38:
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                cooldown = 2;
                target.timer = 2;
                if (target.kind == 3) {
                    if (Input.isPressed(4096)) {
                        this.facing = 0;
                    } else if (Input.isPressed(16384)) {
                        this.facing = 1;
                    }
                }
                passTarget(true);
                if (target.kind == 3) {
                    if (ticks > 3 && Input.isPressed(2117633)) {
                        setState(46);
                    }
                    break;
                }
                if (!Input.isPressed(2097152) && !fireHeld && (ticks <= 3 || !firePressed)) {
                    if (Input.isPressed(8192)) {
                        setState(40);
                        break;
                    }
                    if (dodgeHeld) {
                        setState(45);
                        break;
                    }
                    if (Input.isReleased(32768)) {
                        releaseLinkedTarget();
                        setState(3);
                        freezeTimer = 9;
                    }
                    break;
                }
                if (attackKind == 0) {
                    setState(42);
                    break;
                }
                if (attackKind == 1) {
                    setState(43);
                    break;
                }
                setState(44);
                break;
            // Hold on the other side. A backward double tap goes to 47 and key 8192 to 41.
            // Releasing 32768 lets go with a freeze of 6. No strikes are offered from here.
            case 39:
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                cooldown = 2;
                target.timer = 2;
                passTarget(false);
                if (dodgeHeld) {
                    setState(47);
                    break;
                }
                if (Input.isPressed(8192)) {
                    setState(41);
                    break;
                }
                if (Input.isReleased(32768)) {
                    releaseLinkedTarget();
                    setState(3);
                    freezeTimer = 6;
                }
                break;
            // 40 ends in 39 with facing flipped.
            case 40:
                inputEnabled = false;
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                passTarget(true);
                if (animDone) {
                    this.facing ^= 1;
                    setState(39);
                }
                break;
            case 41:
                inputEnabled = false;
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                passTarget(false);
                // Ends in 38 with facing flipped, x moved 81920 behind the new facing, and y
                // matched to the target.
                if (animDone) {
                    this.facing ^= 1;
                    pos.x += this.facing == 0 ? -81920 : 81920;
                    pos.y = target.pos.y;
                    setState(38);
                }
                break;
            case 42:
            case 43:
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                engaged = true;
                cooldown = 2;
                target.timer = 2;
                // Contact is scripted at tick 2, because the cooldown keeps checkHits from
                // running. target.timer is cleared just before the strike.
                if (ticks == 2) {
                    target.timer = 0;
                    target.strike(this, linkKey, 4, this.facing, chargeLimit);
                    awardScore(stateDuration);
                    playSound(57);
                    pauseGame();
                    target.spawnSpark(0, 0, 48);
                }
                // Returns to the hold unless a follow-up was buffered.
                if (animDone) {
                    if (pendingState != 0) {
                        setState(pendingState);
                        break;
                    }
                    setState(38);
                }
                break;
            case 44:
                // Finisher contact at tick 9, guarded against a target already released.
                if (ticks == 9 && target != null) {
                    target.strike(this, linkKey, 2, this.facing, chargeLimit);
                    awardScore(stateDuration);
                    target.attacking = true;
                    playSound(soundId);
                    target.spawnSpark(0, 0, 50);
                    pauseGame();
                }
                if (animDone) {
                    setState(3);
                    freezeTimer = 8;
                }
                break;
            case 45:
                inputEnabled = false;
                // Only on stage 6 is the target pushed each update, during 45 and 47.
                if (World.stage == 6) {
                    pushTarget();
                }
                if (animDone) {
                    releaseLinkedTarget();
                    setState(3);
                }
                break;
            case 46:
                if (ticks > 5) {
                    setState(3);
                    freezeTimer = 4;
                }
                break;
            case 47:
                inputEnabled = false;
                if (World.stage == 6) {
                    pushTarget();
                }
                if (ticks == 6) {
                    World.heavyImpact();
                    awardScore(stateDuration);
                }
                // The target is carried along with this fighter while its health stays positive.
                if (target != null && target.health > 0) {
                    target.pos.copyFrom(pos);
                }
                if (animDone) {
                    setState(3);
                }
                break;
            default:
                break;
        }
        if ((flags & 0x400000) != 0) {
            inputEnabled = false;
        }
        if (GameCanvas.mode != 14 && GameCanvas.mode != 5) {
            inputEnabled = false;
        }
        // the super move costs gaugeLimit health
        if (inputEnabled && freezeTimer < 2 && health > gaugeLimit && Input.isPressed(32)) {
            setState(31);
        }
        if (state == 4 || state == 3 || state == 23) {
            int grab;
            // tryGrab result 1 starts the forward hold 38 and 2 starts 39; any other value leaves
            // the state as it is.
            if ((grab = tryGrab(81920, 81920, 0)) == 1) {
                attackKind = 0;
                setState(38);
            } else if (grab == 2) {
                attackKind = 0;
                setState(39);
            }
        }
        super.updatePhysics();
        draw();
    }

    /**
     * Draw hook. It adds the main sprite, then adds the overlay or captures an anchor, depending
     * on pose.
     */
    public final void onEnter() {
        Renderable.addObject(sprite);
        switch (pose) {
            case 0:
            case 1:
            case 40:
                // The overlay follows pendingHit. Value 1 shows frame 1 (pose 0) or frame 2 over
                // images[0]. Value 2 shows frame 3 with the scaleX choice reversed between pose 0
                // and the others. Any other value shows frame 4 from images[1]. The overlay sits
                // at pos plus the frame's anchor, on the sprite's layer.
                if (pendingHit != 0) {
                    sprite.getAnchor(2020793310, frameIndex, weaponAnchor);
                    if (spriteView != null) {
                        if (pendingHit == 1) {
                            spriteView.setImage(images[0]);
                            spriteView.scaleX = facing == 0 ? 0 : 65536;
                            if (pose == 0) {
                                spriteView.setFrame(1);
                            } else {
                                spriteView.setFrame(2);
                            }
                        } else if (pendingHit == 2) {
                            spriteView.setImage(images[0]);
                            spriteView.setFrame(3);
                            if (pose == 0) {
                                spriteView.scaleX = facing == 0 ? 65536 : 0;
                            } else {
                                spriteView.scaleX = facing == 0 ? 0 : 65536;
                            }
                        } else {
                            spriteView.setImage(images[1]);
                            spriteView.setFrame(4);
                            spriteView.scaleX = facing == 0 ? 65536 : 0;
                        }
                        spriteView.setPositionRelative(pos.x + weaponAnchor.x, pos.y + weaponAnchor.y, pos.z);
                        spriteView.layer = sprite.layer;
                        Renderable.addObject(spriteView);
                        return;
                    }
                }
                break;
            case 10:
            case 12:
            case 26:
            case 27:
                // These poses store their anchor in offset. State 15 and onDeath add offset.x to
                // pos.x when the displacement must be committed.
                sprite.getAnchor(2020793310, frameIndex, offset);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only while cooldown is 0. Reach is 81920 by default, 98304 in 27 and 29, and 196608 in
     * 31. Each actor with a flag bit in 0xe00 that tryLinkWith accepts within that reach is struck
     * and scores stateDuration.
     */
    public final void checkHits() {
        int range = 81920;
        int soundPlayed = 0;
        if (state == 31) {
            range = 196608;
        } else if (state == 29 || state == 27) {
            range = 98304;
        }
        if (cooldown == 0) {
            draw();
            for (int index = 0; index < World.actors.size(); index++) {
                Fighter target;
                if (((target = (Fighter) World.actors.elementAt(index)).flags & 0xe00) != 0 && tryLinkWith(target, range)) {
                    awardScore(stateDuration);
                    // The special strikes the first accepted target and returns, so it hits one
                    // actor per call. Its cost is taken only while health still exceeds
                    // gaugeLimit; for example 10000 becomes 9500 on difficulty 0, or 9100
                    // otherwise.
                    if (state == 31) {
                        if (!warned) {
                            warned = true;
                            if (health > gaugeLimit) {
                                health -= gaugeLimit;
                            }
                        }
                        target.strike(this, linkKey, hitType, isLeftOf(target), chargeLimit);
                        target.spawnSpark(0, 0, 48);
                        target.spawnBurst(5, 5, 48, 1);
                        spawnSpark(3, 3, 48);
                        spawnBurst(32, 0, 48, 0);
                        World.specialImpact();
                        engaged = false;
                        stopTimer = 3;
                        return;
                    }
                    int pause = 1;
                    // The hit sound plays at most once per call, even when several actors are
                    // struck.
                    if (soundPlayed == 0) {
                        playSound(soundId);
                        soundPlayed = 1;
                    }
                    if (state == 27) {
                        // Before tick 6, state 27 strikes toward facing; from tick 6 on it strikes
                        // away from it, with the spark placed on the matching side.
                        if (ticks < 6) {
                            target.strike(this, linkKey, hitType, this.facing, chargeLimit);
                            spawnSpark(40, 0, 16);
                        } else {
                            target.strike(this, linkKey, hitType, this.facing == 0 ? 1 : 0, chargeLimit);
                            spawnSpark(-40, 0, 16);
                        }
                    } else {
                        target.strike(this, linkKey, hitType, this.facing, chargeLimit);
                        target.spawnSpark(0, 0, 48);
                    }
                    engaged = true;
                    pauseGame();
                    // Hits of 29 before tick 4 and any hit of 34 do not set stopTimer, so those
                    // moves keep running. Other hits start a 2-update stop unless one is already
                    // running.
                    if (state == 29 && ticks < 4) {
                        pause = 0;
                    } else if (state == 34) {
                        pause = 0;
                    }
                    if (pause != 0 && stopTimer == 0) {
                        stopTimer = 2;
                    }
                }
            }
            return;
        }
    }

    /**
     * Nonzero damage fires the queued effect first. While bit 0x10000 is set, hits on ticks 3–13
     * become type 2. A positive reaction from takeHit becomes the new state, which setState
     * ignores while in 1, 2 or 6.
     */
    @Override
    public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
        if (damage != 0) {
            fireQueuedEffect();
        }
        if ((flags & 0x10000) != 0 && ticks > 2 && ticks < 14) {
            type = 2;
        }
        int reaction;
        if ((reaction = takeHit(attacker, linkCode, type, facing, damage)) > 0) {
            setState(reaction);
        }
    }

    /**
     * Targetable only from idle, walking or the first combo hit, and only while timer is not
     * positive and the fighter is not grabbed.
     */
    public final boolean canBeTargeted() {
        if (timer <= 0 && !grabbed) {
            switch (state) {
                case 3:
                case 4:
                case 23:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Enters state 15 only once. offset.x is committed for actionState 6 before setState(15),
     * because setState zeroes offset.
     */
    public final void onDeath() {
        if (canStopMoving() && state != 15) {
            if (actionState == 6) {
                pos.x += offset.x;
            }
            setState(15);
        }
    }

    /**
     * Releases the overlay, the anchor buffer, the image array and offset after dispose. onEnter
     * reads weaponAnchor and offset, so it must not run after this.
     */
    public final void onRemoved() {
        dispose();
        if (spriteView != null) {
            spriteView = null;
        }
        weaponAnchor = null;
        images = null;
        offset = null;
    }

}
