/*
 * Runs a player-controlled fighter as a state machine driven by Input. setState enters a state
 * number and sets up that move's pose, damage, sound and score values, while onUpdate runs every
 * frame: it reads directional taps, fills a combo queue, runs the current state's logic, then
 * checks the special move and grabs before updatePhysics and draw. checkHits lands this fighter's
 * attacks on other actors and sets engaged, which opens the combo queue in onUpdate. strike takes
 * incoming hits, and onEnter adds the body sprite and a pendingHit overlay to the renderer.
 */
package main;

import javax.microedition.lcdui.Image;

/**
 * A Fighter whose states run in three groups: 1 to 19 for control, recovery and hurt, 23 to 38 for
 * attacks, and 39 to 48 for holding and throwing a grabbed target.
 */
public final class Axel extends Fighter {

    /**
     * Frame table for the overlay SpriteAnim. Row 0 is the frame set in the constructor, and rows
     * 1 to 4 are picked in onEnter by pendingHit and pose. Row 4 is drawn from images[1], the
     * others from images[0].
     */
    private static final short[][] spriteFrames = {
        {-1, -1},
        {189, 137, 16, 15, -5, -5, 0},
        {220, 140, 19, 7, 6, 0, 0},
        {222, 153, 33, 36, 15, -17, 0},
        {186, 324, 8, 15, -2, 3, 0}
    };

    /**
     * Gates the special move (state 34) at the end of onUpdate; setState sets it true and most
     * non-attack states then clear it.
     */
    private boolean canAttack;
    /**
     * Because setState writes state before copying it here, this holds the state just entered; the
     * combo queue in onUpdate switches on it to pick a follow-up.
     */
    private int lastState;
    /**
     * Follow-up state chosen during the combo window, or 0 for none; it is entered from stand,
     * move or the end of an attack.
     */
    private int queuedState;
    /**
     * Frames left in the combo window. Attack states set it to 16 or 17 (10 for 43/44); when it
     * counts down to zero, lastState is cleared so nothing more is queued.
     */
    private int stateTimer;
    /**
     * True after an attack connects (set in checkHits and states 43/44). setState clears it, so
     * the combo queue only fills once the current move has landed.
     */
    private boolean engaged;
    /**
     * Chooses the next throw from state 39: 0 gives 43, 1 gives 44, 2 gives 45. States 43 and 44
     * advance it and 45 resets it to 0.
     */
    private int throwType;
    /**
     * Tap of the direction key on the facing side this frame, recomputed at the top of onUpdate.
     */
    private boolean jumpHeld;
    /**
     * Tap of the direction key opposite the facing side. It cancels the combo queue and starts
     * states 46 and 48 from a hold.
     */
    private boolean fireHeld;
    /**
     * Double tap toward the facing side; it counts as an attack press when queueing combo steps
     * and throws.
     */
    private boolean chargeHeld;
    /**
     * Filled by sprite.getAnchor in onEnter and added to pos to place the overlay sprite.
     */
    private FixedPoint weaponAnchor;
    private SpriteAnim spriteView;
    /**
     * Index 0 is the sprite sheet from the constructor's Sprite and index 1 the shared items
     * image; onEnter switches the overlay between them.
     */
    private Image[] images = new Image[2];
    /**
     * Health the special move costs and also the health that must be exceeded to start it: 500 on
     * difficulty 0, 1000 otherwise.
     */
    private int heightLimit;
    /**
     * Makes sure the special move's health cost is taken at most once per use; entering state 34
     * clears it.
     */
    private boolean bonusGiven;
    /**
     * Value passed to awardScore when a move connects. Each attack state sets its own value, and
     * setState resets it to 0 before that.
     */
    private int moveCost;

    public Axel(Sprite sprite, int team, int x, int y, int z, int facing, int weight) {
        super(1, 0, x, y, z, facing, 0);
        // Sets flag bits; their meaning is defined in Fighter and not restated here.
        this.flags |= 0x8101;
        this.health = 10000;
        // step starts equal to health (10000).
        this.step = this.health;
        // Converts full health to the value shown on the health bar.
        this.shownHealth = World.healthToBar(this.health);
        this.sprite = new Actor(0, sprite, 32);
        // The Vec3 is the extent given to SeparationForce around pos, in the same fixed-point
        // scale where 65536 is one unit.
        this.shadow = new SeparationForce(this.pos, new Vec3(65536, 32768, 131072));
        this.frameIndex = 0;
        this.pose = 0;
        this.lastState = 0;
        this.queuedState = 0;
        this.stateTimer = 0;
        this.engaged = false;
        this.throwType = 0;
        this.weaponAnchor = new FixedPoint(0, 0);
        this.images[0] = sprite.getImage(3);
        this.images[1] = GameCanvas.itemsImage;
        this.spriteView = new SpriteAnim(0, this.images[0], spriteFrames);
        // Starts the overlay on row 0 of spriteFrames until onEnter picks a pendingHit frame.
        this.spriteView.setFrame(0);
        this.moveCost = 0;

        // Lower difficulty halves the special move's cost and threshold. For example, with
        // difficulty 0 and full health 10000, the move can start and drops health to 9500.
        if (World.difficulty == 0) {
            this.heightLimit = 500;
        } else {
            this.heightLimit = 1000;
        }

        this.label = "Axel";
    }

    /**
     * Enters a new state unless the current state is 1, 2 or 6, resetting
     * per-state attributes before the state-specific initialisation.
     */
    public final void setState(int newState) {
        // States 1, 2 and 6 cannot be interrupted here. onUpdate leaves them by first setting
        // state to -1 and then calling setState(3).
        if (state == 1 || state == 2 || state == 6) {
            return;
        }

        this.state = newState;
        // state already equals newState at this point, so lastState records the entered state, not
        // the previous one.
        this.lastState = state;
        this.queuedState = 0;
        this.engaged = false;

        // Clears the overlay anchor and offset so anchors from the previous pose are not reused.
        weaponAnchor.set(0, 0);
        offset.set(0, 0);

        moveCost = 0;
        // Default damage value passed to strike (500). Attack cases below replace it.
        chargeLimit = 500;
        reset();
        canAttack = true;
        attacking = false;

        switch (newState) {

            case 1:
                canAttack = false;
                // Entry into state 1 calls retreat(). onUpdate then clears Input each frame until
                // moveTowardGoal() reports arrival.
                retreat();
                setPose(0);
                break;

            case 2:
                canAttack = false;
                velocity.set(0, 0, 0);
                setPose(0);
                break;

            // ---- Stand / idle ----

            case 3: // Stand
                // Keeps vertical velocity so a stand entered mid-air still falls.
                velocity.set(0, 0, velocity.z);
                hitType = 0;
                actionState = 0;
                linkKey = 0;
                grabbed = false;
                throwType = 0;
                // Standing ends any hold, clears grabbed and resets throwType so the next grab
                // starts at the first throw.
                releaseLinkedTarget();
                setPose(1);
                break;

            // ---- Move ----

            case 4: // Move
                releaseLinkedTarget();
                hitType = 0;
                actionState = 0;
                throwType = 0;
                break;

            // ---- Common states ----

            case 5:
                canAttack = false;
                resetPose(24);
                break;

            case 6:
                canAttack = false;
                resetPose(27);
                break;

            case 12:
                resetPose(15);
                break;

            case 13:
                resetPose(16);
                break;

            case 14:
                canAttack = false;
                // Sets stunTimer to 32 for state 14, which onUpdate enters from state 15 when
                // health reaches 0.
                stunTimer = 32;
                playSound(47);
                resetPose(26);
                break;

            case 15:
                canAttack = false;
                // The hurt pose depends on actionState: 2 calls enterHurt and uses pose 22, 6 uses
                // pose 18, and any other value uses pose 20 and leaves the special move available.
                // Each branch calls setLinkKey and draw itself and returns, skipping the shared
                // tail.
                switch (actionState) {
                    case 2:
                        enterHurt();
                        setPose(22);
                        setLinkKey(0);
                        draw();
                        return;

                    case 6:
                        resetPose(18);
                        setLinkKey(0);
                        draw();
                        return;

                    default:
                        canAttack = true;
                        resetPose(20);
                        setLinkKey(0);
                        draw();
                        return;
                }

            case 17:
                canAttack = false;
                resetPose(17);
                break;

            case 18:
                canAttack = false;
                applyHitKnockback();
                setPose(23);
                break;

            case 19:
                canAttack = false;
                resetPose(19);
                break;

            // ---- Normal attacks ----

            case 23:
                // Attacks 23 to 28 build the ground combo. Each sets the score, the damage,
                // hitType and the combo window length, and later steps give more damage; state
                // 28's damage depends on difficulty.
                moveCost = 20;
                chargeLimit = 300;
                hitType = 1;
                stateTimer = 17;
                setPose(2);
                playSound(0);
                break;

            case 24:
                moveCost = 20;
                chargeLimit = 600;
                hitType = 1;
                stateTimer = 17;
                setPose(2);
                break;

            case 25:
                moveCost = 30;
                chargeLimit = 700;
                soundId = 59;
                hitType = 1;
                stateTimer = 17;
                setPose(3);
                break;

            case 26:
            case 27:
                moveCost = 30;
                // state already equals newState here, so 26 gets 800 and 27 gets 500.
                chargeLimit = (state == 26) ? 800 : 500;
                soundId = 59;
                hitType = 1;
                stateTimer = 16;
                setPose(4);
                break;

            case 28:
                moveCost = 40;
                chargeLimit = (World.difficulty == 0) ? 1600 : 1100;
                soundId = 60;
                hitType = 2;
                stateTimer = 16;
                setPose(5);
                break;

            case 29:
                canAttack = false;
                // The combined mask includes the 65536 bit, which strike() checks to force hit
                // level 2; onUpdate clears that bit again at tick 13 of this state.
                flags |= 131072 | 196608;
                moveCost = 50;
                chargeLimit = 800;
                soundId = 60;
                hitType = 2;
                stateTimer = 0;
                setPose(6);
                break;

            case 32:
                // timer is set to 8, and canBeTargeted returns false while timer > 0.
                timer = 8;
                moveCost = 50;
                chargeLimit = 800;
                soundId = 59;
                hitType = 1;
                stateTimer = 16;
                setPose(9);
                break;

            case 33: {
                canAttack = false;
                // State 33 only routes to another state. With no fighter in front it becomes 35.
                // Otherwise the found fighter becomes the target, and it goes to 48 if the
                // horizontal distance is under 163840 (for example 100000) or to 46 if not (for
                // example 200000). The nested setState has already run its own setLinkKey and draw
                // before the tail below runs them again.
                Fighter found = findNearestInFront(this, 1536, 262144, 81920);
                if (found == null) {
                    setState(35);
                    break;
                }
                target = found;
                if (distanceX(found) < 163840) {
                    setState(48);
                } else {
                    setState(46);
                }
                break;
            }

            case 34:
                canAttack = false;
                // A new use of the special move may take its health cost again in checkHits.
                bonusGiven = false;
                releaseLinkedTarget();
                chargeLimit = 2000;
                flags |= 16;
                velocity.x = 0;
                velocity.y = 0;
                setPose(10);
                // Fires any pending pendingHit effect before the special move.
                fireQueuedEffect();
                break;

            case 35:
                flags |= 16;
                // Moves slowly toward the facing side: +0x1000 per frame for facing 0, -0x1000 for
                // facing 1.
                velocity.x = (facing == 0) ? 0x1000 : -0x1000;
                setPose(14);
                break;

            case 36:
            case 37:
            case 38:
                // States 36, 37 and 38 are the attacks used while pendingHit is 1, 2 or higher. 38
                // sets pendingHit to 0 and calls World.spawn at this fighter's position instead of
                // setting damage. The pose runs 29, 30, 31 in the same order.
                if (newState == 36) {
                    hitType = 2;
                    moveCost = 40;
                    chargeLimit = 1800;
                    soundId = 4;
                } else if (newState == 37) {
                    hitType = 2;
                    moveCost = 40;
                    chargeLimit = 3000;
                } else {
                    pendingHit = 0;
                    moveCost = 40;
                    World.spawn(108, pos.x, pos.y, 0, facing, 0, 0);
                }
                playSound(0);
                setPose(29 + (newState - 36));
                break;

            // ---- Grab / throw ----

            case 39:
                if (target == null) {
                    setState(3);
                } else {
                    // The two hold entries differ only in the arguments to throwTarget; both use
                    // pose 7, and without a target they fall back to stand.
                    throwTarget(true, 81920);
                    setPose(7);
                }
                break;

            case 40:
                if (target == null) {
                    setState(3);
                } else {
                    throwTarget(false, 65536);
                    setPose(7);
                }
                break;

            case 41:
            case 42:
                canAttack = false;
                if (target == null) {
                    setState(3);
                } else {
                    holdTarget();
                    setPose(13);
                    playSound(41);
                }
                break;

            case 43:
            case 44:
                moveCost = 30;
                chargeLimit = 600;
                soundId = 59;
                // Moves the throw sequence on, so that the next pass through state 39 picks the
                // next throw.
                throwType = (newState == 43) ? 1 : 2;
                hitType = 4;
                stateTimer = 10;
                flags |= 16;
                setPose(8);
                break;

            case 45:
                if (target != null) {
                    // Keeps the target's own timer running for 16 frames during the final throw.
                    target.timer = 16;
                }
                moveCost = 50;
                chargeLimit = 1800;
                soundId = 59;
                hitType = 2;
                stateTimer = 0;
                throwType = 0;
                // Sets the 65536 bit that strike() uses to force hit level 2 while this throw
                // runs.
                flags |= 65536;
                setPose(9);
                break;

            case 46:
                canAttack = false;
                flags |= 65536;
                if (target == null) {
                    setState(3);
                } else {
                    moveCost = 100;
                    chargeLimit = (World.difficulty == 0) ? 3500 : 2500;
                    // Puts the target on this fighter's position facing the other way, then
                    // strikes it at once with the difficulty-based damage. onUpdate keeps copying
                    // the position for the first 10 ticks.
                    target.pos.set(pos.x, pos.y, pos.z);
                    target.facing = facing ^ 1;
                    holdTarget();
                    target.strike(this, 0, 8, facing, chargeLimit);
                    setPose(12);
                    playSound(41);
                }
                break;

            case 47:
                canAttack = false;
                hitType = 9;
                target.strike(this, 0, 9, facing, 0);
                pos.set(target.pos.x, target.pos.y, pos.z);
                target.facing = facing ^ 1;
                holdTarget();
                setPose(7);
                playSound(41);
                break;

            case 48:
                canAttack = false;
                if (target == null) {
                    setState(3);
                } else {
                    moveCost = 100;
                    chargeLimit = (World.difficulty == 0) ? 3500 : 2500;
                    // Unlike state 46, the target is turned to face the same way as this fighter.
                    target.facing = facing;
                    holdTarget();
                    target.strike(this, 0, 7, facing, chargeLimit);
                    setPose(11);
                    playSound(41);
                }
                break;

            default:
                break;
        }

        // Shared tail for all cases that break: clears the link key and redraws with the new pose.
        setLinkKey(0);
        draw();
    }

    public final void onUpdate() {
        // Releases a held target in any state outside the hold and throw range 39 to 48.
        if (39 > state || state > 48) {
            releaseLinkedTarget();
        }

        // A pending freezeTimer pushes this fighter back to stand unless it is in a stand or
        // locked state. Stand then counts the timer down before any input is read.
        if (freezeTimer > 0 && state != 3 && state != 2 && state != 1 && state != 6) {
            setState(3);
        }

        // Maps the two horizontal keys to facing-relative actions: 16384 is the key that moves
        // toward +x (facing 0) and 4096 the one toward -x (facing 1).
        if (this.facing == 0) {
            jumpHeld = Input.isTapped(16384);
            chargeHeld = Input.isDoubleTapped(16384);
            fireHeld = Input.isTapped(4096);
        } else {
            jumpHeld = Input.isTapped(4096);
            chargeHeld = Input.isDoubleTapped(4096);
            fireHeld = Input.isTapped(16384);
        }

        Axel self = this;

        // Queue the follow-up state while the combo timer runs.
        if (self.engaged) {
            // A back tap clears the whole queue and closes the window.
            if (self.fireHeld) {
                self.lastState = 0;
                self.queuedState = 0;
                self.stateTimer = 0;
            } else if (self.stateTimer > 0) {
                // The window ends on the frame the counter reaches 0; inputs on that frame are not
                // queued.
                if (--self.stateTimer == 0) {
                    self.lastState = 0;
                } else {
                    switch (self.lastState) {
                        case 23:
                            // 2138112 is the sum of the attack mask 2097152 and the two vertical
                            // keys 8192 and 32768, and 40960 is the sum of those two vertical
                            // keys.
                            if (Input.isPressed(2138112) || Input.isHeld(40960) || self.chargeHeld) {
                                self.queuedState = 24;
                            }
                            break;

                        case 24:
                            // From the second hit, 8192 branches to 27, 32768 to the target check
                            // in 33, and an attack press continues to 25.
                            if (Input.isHeld(8192) || Input.isPressed(8192)) {
                                self.queuedState = 27;
                            } else if (Input.isHeld(32768) || Input.isPressed(32768)) {
                                self.queuedState = 33;
                            } else if (Input.isPressed(2097152) || self.chargeHeld) {
                                self.queuedState = 25;
                            }
                            break;

                        case 25:
                            if (Input.isPressed(2097152) || self.chargeHeld) {
                                self.queuedState = 26;
                            }
                            break;

                        case 26:
                            if (Input.isHeld(8192) || Input.isPressed(8192)) {
                                self.queuedState = 32;
                            } else if (Input.isPressed(2097152) || self.chargeHeld) {
                                self.queuedState = 28;
                            }
                            break;

                        case 27:
                            if (Input.isHeld(8192) || Input.isPressed(8192)) {
                                self.queuedState = 32;
                            }
                            break;
                    }
                }
            }
        }

        switch (state) {

            case 0:
                // On the first frame, a set 0x8000000 flag is cleared and the fighter enters state
                // 1. Otherwise it enters stand and falls through into the stand logic on the same
                // frame.
                if ((flags & 0x8000000) != 0) {
                    flags &= 0xF7FFFFFF;
                    setState(1);
                    break;
                } else {
                    setState(3);
                }

            case 3: { // Stand
                linkKey = 0;
                linkId = 0;
                // Stand checks in priority order: the freeze countdown, the world halt, the queued
                // combo step, firing a pending effect, attack, the 1 key, then movement.
                if (freezeTimer > 0) {
                    freezeTimer--;
                    break;
                }
                if (World.haltTimer > 0) {
                    break;
                }
                if (queuedState != 0) {
                    setState(queuedState);
                    break;
                }
                // A pending effect fires when the 32768 key is released.
                if (pendingHit != 0 && Input.isReleased(32768)) {
                    fireQueuedEffect();
                    break;
                }
                if (Input.isPressed(2097152)) {
                    // pendingHit selects the attack variant: 0 gives 23, 1 gives 36, 2 gives 37,
                    // and any other value gives 38.
                    if (pendingHit == 0) {
                        setState(23);
                    } else if (pendingHit == 1) {
                        setState(36);
                    } else if (pendingHit == 2) {
                        setState(37);
                    } else {
                        setState(38);
                    }
                    break;
                }
                if (Input.isPressed(1) && !engaged) {
                    setState(29);
                    break;
                }
                // 61440 is the sum of the four direction masks. Holding any of them switches
                // straight to Move without setState, so no state reset runs, and the code falls
                // through into case 4 on the same frame.
                if (Input.isHeld(61440)) {
                    state = 4; // Move
                    setPose(0);
                }
                if (state != 4) {
                    break;
                }
            }

            case 4: // Move
                // Move logic runs only at pos.z == 0; in the air this case does nothing.
                if (World.haltTimer > 0) {
                    setState(3);
                    break;
                } else if (pos.z == 0) {
                    if (queuedState != 0) {
                        setState(queuedState);
                        break;
                    }

                    // Direction tracking.
                    if (Input.isDoubleTapped(16384)) {
                        facing = 0;
                    } else if (Input.isDoubleTapped(4096)) {
                        facing = 1;
                    }

                    if (Input.isPressed(2097152)) {
                        if (pendingHit == 0) {
                            setState(23);
                        } else if (pendingHit == 1) {
                            setState(36);
                        } else if (pendingHit == 2) {
                            setState(37);
                        } else {
                            setState(38);
                        }
                        break;
                    }
                    // Unlike stand, the 1 key starts state 29 here even while engaged.
                    if (Input.isPressed(1)) {
                        setState(29);
                        break;
                    }
                    if (!Input.isHeld(61440)) {
                        setState(3);
                        break;
                    }

                    // Movement.
                    if (Input.isHeld(16384)) {
                        // Horizontal speed is 21299 per frame and vertical speed 11468, so the
                        // walk is slower along y.
                        pos.x += 21299;
                        facing = 0;
                    } else if (Input.isHeld(4096)) {
                        pos.x -= 21299;
                        facing = 1;
                    }
                    if (Input.isHeld(32768)) {
                        pos.y += 11468;
                    } else if (Input.isHeld(8192)) {
                        pos.y -= 11468;
                    }
                }
                break;

            case 1:
            case 2:
                Input.clear();
                // Input is discarded while moving to the goal. On arrival state is set to -1
                // first, because setState ignores calls while the state is 1 or 2.
                if (moveTowardGoal()) {
                    state = -1;
                    setState(3);
                }
                break;

            case 5:
                // timer is set to 10 every frame of this recovery, so canBeTargeted returns false
                // throughout it.
                timer = 10;
                if (animDone) {
                    canAttack = true;
                    stunTimer = 0;
                    setState(3);
                }
                break;

            case 6:
                if (ticks > 3) {
                    // Leaves locked state 6 after 3 ticks; the -1 write gets past setState's lock.
                    state = -1;
                    setState(3);
                }
                break;

            // ---- Pose-only states ----

            case 12:
            case 13:
            case 17:
                updateCurrentState();
                break;

            case 14:
                canAttack = false;
                updateCurrentState();
                break;

            case 15: {
                // For actionState 2 on the ground, horizontal motion stops after tick 16, and the
                // landing effects play once at tick 13.
                if (actionState == 2 && pos.z == 0) {
                    if (ticks > 16) {
                        velocity.x = 0;
                    }
                    if (ticks == 13) {
                        pauseGame();
                        playSound(5);
                        spawnTrail(-16);
                    }
                }
                else if (actionState == 6) {
                    // For actionState 6, tapping 8192 on tick 13 or 14 applies the offset and
                    // returns to stand early with a 4-frame freeze. Otherwise stored damage is
                    // taken when the animation reaches frame 16.
                    if (ticks == 13 || ticks == 14) {
                        if (Input.isTapped(8192)) {
                            pos.x += offset.x;
                            setState(3);
                            freezeTimer = 4;
                            break;
                        }
                    } else if (frameIndex == 16) {
                        takeDamage(storedDamage);
                        pauseGame();
                        playSound(5);
                        spawnTrail(Math.abs(offset.x) >> 12);
                    }
                }

                // At the end, the offset is applied for actionState 6. The fighter then goes to 14
                // if health is gone, to stand for actionState 1, or to recovery 5 for any other
                // value.
                if (animDone) {
                    if (actionState == 6) {
                        pos.x += offset.x;
                    }
                    if (health <= 0) {
                        setState(14);
                    } else if (actionState != 1) {
                        setState(5);
                    } else {
                        setState(3);
                    }
                }
                break;
            }

            case 18:
                canAttack = false;
                // Tapping 8192 on tick 7 or 8 escapes this state early.
                if ((ticks == 7 || ticks == 8) && Input.isTapped(8192)) {
                    setState(3);
                } else {
                    updateCurrentState();
                }
                break;

            case 19:
                canAttack = false;
                updateCurrentState();
                break;

            // ---- Normal attack chain ----

            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28: {
                setLinkKey(0);
                int hold = 0;
                // States 26 and 27 can cancel early at tick 4 instead of waiting for the end of
                // the animation: 26 into any queued state, 27 only into 32.
                if (state == 26 && queuedState != 0 && ticks == 4) {
                    hold = 1;
                } else if (state == 27 && queuedState == 32 && ticks == 4) {
                    hold = 1;
                }

                if (animDone || hold != 0) {
                    if (queuedState != 0) {
                        setState(queuedState);
                        break;
                    }
                    // Ending a combo without a follow-up adds recovery: 6 frames after 27 and 4
                    // after 28.
                    if (state == 27) {
                        freezeTimer = 6;
                    }
                    if (state == 28) {
                        freezeTimer = 4;
                    }
                    setState(3);
                }
                break;
            }

            case 29:
                // Ticks pause while the hit-stop timer runs.
                if (stopTimer > 0) {
                    break;
                }
                setLinkKey(0);

                if (frameIndex == 6) {
                    playSound(41);
                }
                if (ticks == 13) {
                    // At tick 13, invulnerability starts for 6 frames and the 65536 bit set on
                    // entry is cleared, so strike() stops forcing hit level 2.
                    invulnTimer = 6;
                    flags &= ~65536;
                }
                if (ticks == 14) {
                    spawnDust(10, 0, -2);
                }
                // The dash takes speed 0x6000 on frame 3 and stops once the frame index passes 15.
                if (frameIndex == 3) {
                    velocity.x = (facing == 0) ? 0x6000 : -0x6000;
                } else if (frameIndex > 15) {
                    velocity.x = 0;
                }
                if (animDone) {
                    setState(3);
                    velocity.x = 0;
                }
                break;

            case 32:
                setLinkKey(0);
                // Horizontal speed decays to 76% each frame. For example, the burst 0xF000 (61440)
                // set at tick 3 becomes 46694 on the next frame.
                velocity.x = velocity.x * 76 / 100;
                if (ticks == 3) {
                    velocity.x = (facing == 0) ? 0xF000 : -0xF000;
                } else if (ticks == 4) {
                    playSound(41);
                } else if (ticks == 7) {
                    spawnDust(12, 0, 0);
                }
                // The link key steps from 0 to 1 after tick 2 and to 2 after tick 6, and damage
                // rises to 1000 from tick 3.
                if (ticks > 6) {
                    setLinkKey(2);
                } else if (ticks > 2) {
                    hitType = 2;
                    chargeLimit = 1000;
                    setLinkKey(1);
                }
                if (animDone) {
                    velocity.x = 0;
                    setState(3);
                    freezeTimer = 10;
                }
                break;

            // ---- Special move ----

            case 34:
                canAttack = false;
                if (frameIndex == 2) {
                    playSound(41);
                }

                // Link key 0 is used before frame 8 and 1 from frame 8 on.
                if (frameIndex < 8) {
                    hitType = 2;
                    setLinkKey(0);
                } else {
                    hitType = 2;
                    setLinkKey(1);
                }

                // The fighter lunges at 0xA000 per frame on frames 6 to 11 and throws up dust on
                // frames 9 to 11.
                if (frameIndex > 5 && frameIndex < 12) {
                    velocity.x = (facing == 0) ? 0xA000 : -0xA000;
                    if (frameIndex > 8) {
                        spawnDust(0, 0, 0);
                    }
                } else {
                    velocity.x = 0;
                }

                if (animDone) {
                    velocity.x = 0;
                    setState(3);
                    freezeTimer = 4;
                }
                break;

            case 35:
                if (animDone) {
                    setState(3);
                    freezeTimer = 6;
                }
                break;

            case 36:
            case 37:
            case 38:
                setLinkKey(0);
                if (animDone) {
                    setState(3);
                    freezeTimer = 4;
                }
                break;

            // ---- Grab / throw chain ----

            case 39:
                // releaseTarget() returning true ends the hold. Each held frame sets cooldown and
                // target.timer to 2, which keeps checkHits idle and the target held.
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                cooldown = 2;
                target.timer = 2;
                // A target of kind 3 lets the player face away with a horizontal press, and it can
                // only be left by state 47, which needs an input from 2117633 (the attack, both
                // horizontal keys and the 1 key) after tick 3.
                if (target.kind == 3) {
                    if (Input.isPressed(4096)) {
                        facing = 0;
                    } else if (Input.isPressed(16384)) {
                        facing = 1;
                    }
                }
                passTarget(true);
                if (target.kind != 3) {
                    // Any other target takes a throw (picked by throwType), a turn-around via 41
                    // on 8192, the back-tap throw 46, or release on letting go of 32768, with a
                    // 9-frame freeze.
                    if (Input.isPressed(2097152) || jumpHeld || (ticks > 3 && chargeHeld)) {
                        if (throwType == 0) {
                            setState(43);
                        } else if (throwType == 1) {
                            setState(44);
                        } else {
                            setState(45);
                        }
                    } else if (Input.isPressed(8192)) {
                        setState(41);
                    } else if (fireHeld) {
                        setState(46);
                    } else if (Input.isReleased(32768)) {
                        releaseLinkedTarget();
                        setState(3);
                        freezeTimer = 9;
                    }
                } else if (ticks > 3 && Input.isPressed(2117633)) {
                    setState(47);
                }
                break;

            case 40:
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                cooldown = 2;
                target.timer = 2;
                passTarget(false);
                // The rear hold offers the back-tap throw 48, a turn-around via 42, or release
                // with a 6-frame freeze.
                if (fireHeld) {
                    setState(48);
                } else if (Input.isPressed(8192)) {
                    setState(42);
                } else if (Input.isReleased(32768)) {
                    releaseLinkedTarget();
                    setState(3);
                    freezeTimer = 6;
                }
                break;

            case 41:
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                passTarget(true);
                if (animDone) {
                    // After the turn animation, facing flips and the front hold becomes a rear
                    // hold (41 to 40).
                    facing ^= 1;
                    setState(40);
                }
                break;

            case 42:
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                passTarget(false);
                if (animDone) {
                    facing ^= 1;
                    // After the flip, the fighter steps 0x14000 away along x, matches the target's
                    // y and returns to the front hold. Facing 0 after the flip moves toward -x.
                    pos.x += (facing == 0) ? -0x14000 : 0x14000;
                    pos.y = target.pos.y;
                    setState(39);
                }
                break;

            case 43:
            case 44:
                if (releaseTarget()) {
                    setState(3);
                    break;
                }
                engaged = true;
                cooldown = 2;
                target.timer = 2;
                // The throw hit lands once at tick 2 with hit level 4. The fighter returns to the
                // front hold afterwards unless a combo step was queued.
                if (ticks == 2) {
                    target.timer = 0;
                    target.strike(this, linkKey, 4, facing, chargeLimit);
                    awardScore(moveCost);
                    playSound(57);
                    pauseGame();
                    target.spawnSpark(0, 0, 36);
                }
                if (animDone) {
                    if (queuedState != 0) {
                        setState(queuedState);
                    } else {
                        setState(39);
                    }
                }
                break;

            case 45:
                if (releaseTarget()) {
                    setState(3);
                    freezeTimer = 4;
                    break;
                }
                // The final throw lands at tick 4 with hit level 2, and its end adds an 8-frame
                // freeze.
                if (ticks == 4) {
                    target.strike(this, linkKey, 2, facing, chargeLimit);
                    awardScore(moveCost);
                    target.attacking = true;
                    playSound(59);
                    target.spawnSpark(0, 0, 36);
                    pauseGame();
                }
                if (animDone) {
                    setState(3);
                    freezeTimer = 8;
                }
                break;

            case 46:
                canAttack = false;
                // Carries the target at this fighter's position for the first 10 ticks.
                if (ticks < 10 && target != null) {
                    target.pos.copyFrom(this.pos);
                }
                if (World.stage == 6) {
                    pushTarget();
                }
                // Impact and score happen once, at tick 11 for 46 and tick 6 for 48.
                if (ticks == 11) {
                    World.heavyImpact();
                    awardScore(moveCost);
                }
                if (animDone) {
                    releaseLinkedTarget();
                    setState(3);
                }
                break;

            case 47:
                if (ticks > 5) {
                    setState(3);
                    freezeTimer = 4;
                }
                break;

            case 48:
                canAttack = false;
                if (World.stage == 6) {
                    pushTarget();
                }
                if (ticks == 6) {
                    World.heavyImpact();
                    awardScore(moveCost);
                }
                // The target follows this fighter only while it still has health.
                if (target != null && target.health > 0) {
                    target.pos.copyFrom(this.pos);
                }
                if (animDone) {
                    setState(3);
                }
                break;

            default:
                break;
        }

        // Both conditions below can block the special move after the state logic has run.
        if ((this.flags & 0x400000) != 0) {
            canAttack = false;
        }

        // The special move is only available while the screen mode is 14 or 5.
        if (GameCanvas.mode != 14 && GameCanvas.mode != 5) {
            canAttack = false;
        }

        // Start the special move when its input is given and enough health is left.
        if (canAttack && freezeTimer < 2 && health > heightLimit && Input.isPressed(32)) {
            setState(34);
        }

        // Check for grab attempt from certain states.
        if (state == 4 || state == 3 || state == 23) {
            int grab = tryGrab(81920, 81920, 0);
            if (grab == 1) {
                throwType = 0;
                setState(39);
            } else if (grab == 2) {
                throwType = 0;
                setState(40);
            }
        }

        // Shared per-frame update.
        super.updatePhysics();

        draw();
    }

    public final void checkHits() {
        // Reach is 81920 for normal attacks and 196608 for the special move.
        int range = 81920;
        if (state == 34) {
            range = 196608;
        }
        // The hold states set cooldown to 2 each frame, so no hits are checked while holding.
        if (cooldown != 0) {
            return;
        }
        draw();
        for (int i = 0; i < World.actors.size(); i++) {
            Fighter other = (Fighter) World.actors.elementAt(i);
            // Skips actors with none of the 0xe00 flag bits set, or ones tryLinkWith rejects at
            // this range. Every actor that passes is struck, so one swing can hit several.
            if (((other.flags & 0xe00) == 0 || !tryLinkWith(other, range))) {
                continue;
            }
            awardScore(moveCost);

            // Special move: costs health once and picks the direction with isLeftOf.
            if (state == 34) {
                if (!bonusGiven) {
                    bonusGiven = true;
                    // The special move takes its health cost on the first actor hit, and only if
                    // health is still above the cost. For example, with health 900 and cost 1000
                    // nothing is taken.
                    if (health > heightLimit) {
                        health -= heightLimit;
                    }
                }
                // The special move sends the hit in the direction given by isLeftOf(other) rather
                // than by facing, leaves engaged false so no combo follows, and sets a 3-frame hit
                // stop.
                other.strike(this, linkKey, hitType, isLeftOf(other), chargeLimit);
                other.spawnSpark(0, 0, 48);
                other.spawnBurst(5, 5, 48, 1);
                spawnBurst(10, 5, 48, 0);
                spawnSpark(40, 0, 48);
                World.specialImpact();
                engaged = false;
                stopTimer = 3;
            }

            // Normal attacks.
            else {
                other.strike(this, linkKey, hitType, facing, chargeLimit);
                playSound(soundId);
                other.spawnSpark(0, 0, 48);
                pauseGame();
                // A landed normal hit opens the combo queue in onUpdate.
                engaged = true;

                // Brief hit stop, except in state 36.
                if (state != 36 && stopTimer == 0) {
                    stopTimer = 2;
                }
            }
        }
    }

    public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
        // A hit with nonzero damage fires any pending effect first.
        if (damage != 0) {
            fireQueuedEffect();
        }
        if ((flags & 65536) != 0 && ticks > 2 && ticks < 14) {
            type = 2; // Flag 65536 forces hit level 2 during ticks 3 to 13.
        }
        int newState;
        // takeHit returns the state to enter; values of 0 or below leave the current state
        // unchanged.
        if ((newState = takeHit(attacker, linkCode, type, facing, damage)) > 0) {
            setState(newState);
        }
    }

    public final void onDeath() {
        // Does nothing when canStopMoving() is false or the fighter is already in state 15.
        // Otherwise it applies the pending offset for actionState 6 and enters 15.
        if (!canStopMoving() || state == 15) {
            return;
        }
        if (actionState == 6) {
            pos.x += offset.x;
        }
        setState(15);
    }

    public final void onEnter() {
        // The body sprite is added every time; the overlay is added only for poses 0, 1 and 31
        // with a pending hit.
        Renderable.addObject(this.sprite);

        switch (pose) {
            case 0:
            case 1:
            case 31:
                if (pendingHit != 0) {
                    sprite.getAnchor(2020793310, frameIndex, this.weaponAnchor);

                    if (this.spriteView != null) {
                        // Overlay sprite chosen by pending hit type and pose.
                        if (pendingHit == 1) {
                            spriteView.setImage(images[0]);
                            // scaleX switches between 0 and 65536 with facing. For pendingHit 2 in
                            // pose 1 the mapping is the reverse of the other cases.
                            spriteView.scaleX = (facing == 0) ? 0 : 65536;
                            if (pose == 1) {
                                spriteView.setFrame(1);
                            } else {
                                spriteView.setFrame(2);
                            }
                        } else if (pendingHit == 2) {
                            spriteView.setImage(images[0]);
                            spriteView.setFrame(3);
                            if (pose == 1) {
                                spriteView.scaleX = (facing == 0) ? 65536 : 0;
                            } else {
                                spriteView.scaleX = (facing == 0) ? 0 : 65536;
                            }
                        } else {
                            spriteView.setImage(images[1]);
                            spriteView.setFrame(4);
                            spriteView.scaleX = (facing == 0) ? 65536 : 0;
                        }

                        spriteView.setPositionRelative(pos.x + weaponAnchor.x, pos.y + weaponAnchor.y, pos.z);
                        // The overlay copies the body sprite's layer so both are drawn on the same
                        // layer.
                        this.spriteView.layer = this.sprite.layer;
                        Renderable.addObject(this.spriteView);
                    }
                }
                break;

            case 11:
            case 13:
            case 18:
                // For poses 11, 13 and 18 the anchor goes into offset, which the actionState 6
                // paths later add to pos.x.
                sprite.getAnchor(2020793310, frameIndex, this.offset);
                break;
        }
    }

    /**
     * Disposes this fighter and then drops its overlay, anchors and image references.
     */
    public final void onRemoved() {
        this.dispose();
        if (spriteView != null) {
            spriteView = null;
        }
        this.weaponAnchor = null;
        this.images = null;
        this.offset = null;
    }

    public final boolean canBeTargeted() {
        Object dummy = null;

        // Not targetable while the world is busy, while timer runs or while grabbed. Otherwise
        // only stand, move and the first attack can be targeted.
        if (World.isBusy()) {
            return false;
        }
        if (timer > 0 || grabbed) {
            return false;
        }

        switch (state) {
            case 3:
            case 4:
            case 23:
                return true;

            default:
                return false;
        }
    }
}
