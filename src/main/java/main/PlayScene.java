package main;

import javax.microedition.lcdui.Image;

public final class PlayScene extends Fighter {
    private static final short[][] frameData = {
        { -1, -1 },
        {  289, 125,  16, 15, -5,  -5, 0 },
        {  289, 119,  19,  6,  6,   0, 0 },
        {  225, 150,  33, 36, 16, -20, 0 },
        {  186, 324,   8, 15, -2,   3, 0 }
    };

    private boolean inputEnabled;
    private int prevState;
    private int pendingState;
    private int stateTimer;
    private boolean attacking2;
    private int attackKind;
    private boolean fireHeld;
    private boolean firePressed;
    private boolean dodgeHeld;
    private FixedPoint cameraOffset;
    private SpriteAnim spriteView;
    private Image[] images = new Image[2];
    private int gaugeLimit;
    private boolean warned;
    private int stateDuration;

    public PlayScene(Sprite sheet, int facing, int x, int y, int w, int h, int depth) {
        super(2, 0, x, y, w, h, 0);
        flags |= 0x8101;
        health = 10000;
        step = health;
        shownHealth = Game.scaleHealth(health);

        sprite = new Actor(0, sheet, 43);
        shadow = new SeparationForce(pos, new Vec3(65536, 32768, 131072));

        frameIndex = 0;
        animId = 0;
        prevState = 0;
        pendingState = 0;
        stateTimer = 0;
        attacking2 = false;
        cameraOffset = new FixedPoint(0, 0);

        images[0] = sheet.getImage(3);
        images[1] = GameCanvas.fallbackImage;
        spriteView = new SpriteAnim(0, images[0], frameData);
        spriteView.setFrame(0);

        // gauge threshold
        if (Game.difficulty == 0) {
            gaugeLimit = 500;
        } else {
            gaugeLimit = 900;
        }

        label = "Blaze";
    }

    public final void setState(int newPose) {
        if (this.pose != 1 && this.pose != 2 && this.pose != 6) {
            this.pose = newPose;
            reset();
            prevState = this.pose;
            pendingState = 0;
            attacking2 = false;
            stateDuration = 0;
            damage = 500;
            cameraOffset.set(0, 0);
            knockOffset.set(0, 0);
            inputEnabled = true;
            launched = false;
            switch (newPose) {
                case 1:
                    inputEnabled = false;
                    startEntrance();
                    setAnimation(1);
                    break;
                case 2:
                    inputEnabled = false;
                    velocity.set(0, 0, 0);
                    setAnimation(1);
                    break;
                case 3:
                    velocity.set(0, 0, velocity.z);
                    hitType = 0;
                    lastHitType = 0;
                    hitForce = 0;
                    guarded = false;
                    attackKind = 0;
                    releaseGrab();
                    setAnimation(0);
                    break;
                case 4:
                    releaseGrab();
                    hitType = 0;
                    lastHitType = 0;
                    attackKind = 0;
                    break;
                case 5:
                    inputEnabled = false;
                    setReaction(22);
                    break;
                case 6:
                    inputEnabled = false;
                case 37:
                    setReaction(28);
                    break;
                case 12:
                    setReaction(14);
                    break;
                case 13:
                    setReaction(15);
                    break;
                case 14:
                    inputEnabled = false;
                    blinkTimer = 32;
                    playSound(51);
                    setReaction(25);
                    break;
                case 15:
                    inputEnabled = false;
                    switch (lastHitType) {
                        case 2:
                            startKnockdown();
                            setAnimation(19);
                            setHitActive(0);
                            updateBounds();
                            return;
                        case 6:
                            setReaction(26);
                            setHitActive(0);
                            updateBounds();
                            return;
                        default:
                            inputEnabled = true;
                            setReaction(17);
                            setHitActive(0);
                            updateBounds();
                            return;
                    }
                case 17:
                    inputEnabled = false;
                    setReaction(16);
                    break;
                case 18:
                    inputEnabled = false;
                    startStagger();
                    setAnimation(36);
                    break;
                case 19:
                    inputEnabled = false;
                    setReaction(35);
                    break;
                case 23:
                    stateDuration = 20;
                    damage = 200;
                    hitType = 1;
                    stateTimer = 17;
                    setAnimation(2);
                    playSound(0);
                    break;
                case 24:
                    hitType = 1;
                    damage = 400;
                    stateDuration = 20;
                    stateTimer = 17;
                    setAnimation(2);
                    playSound(0);
                    break;
                case 25:
                    stateDuration = 30;
                    damage = 300;
                    hitSound = 59;
                    hitType = 1;
                    stateTimer = 17;
                    setAnimation(3);
                    break;
                case 26:
                    stateDuration = 40;
                    hitSound = 60;
                    damage = 800;
                    hitType = 1;
                    stateTimer = 16;
                    setAnimation(4);
                    playSound(46);
                    break;
                case 27:
                    stateDuration = 40;
                    hitSound = 59;
                    damage = 800;
                    hitType = 1;
                    lockTimer = 5;
                    stateTimer = 16;
                    setAnimation(5);
                    break;
                case 28:
                    inputEnabled = false;
                    flags |= 0x30000;
                    stateDuration = 30;
                    damage = 1600;
                    hitSound = 60;
                    hitType = 2;
                    stateTimer = 0;
                    setAnimation(6);
                    break;
                case 29:
                    inputEnabled = false;
                    flags |= 0x10000;
                    stateDuration = 50;
                    hitSound = 57;
                    stateTimer = 0;
                    setAnimation(7);
                    playSound(46);
                    break;
                case 30:
                    {
                        inputEnabled = false;
                        Fighter target;
                        if ((target = findGrabTarget(this, 1536, 262144, 81920)) == null) {
                            setState(32);
                            break;
                        }
                        grabTarget = target;
                        if (distanceTo(target) < 163840) {
                            setState(47);
                            break;
                        }
                        setState(45);
                        break;
                    }
                case 31:
                    inputEnabled = false;
                    warned = false;
                    releaseGrab();
                    damage = 2000;
                    flags |= 0x10;
                    setReaction(21);
                    dropWeapon();
                    break;
                case 32:
                    flags |= 0x10;
                    velocity.x = facing == 0 ? 4096 : -4096;
                    setAnimation(24);
                    playSound(46);
                    break;
                case 33:
                    inputEnabled = false;
                    velocity.x = 0;
                    pos.z = 0;
                    setAnimation(31);
                    lockTimer = 10;
                    playSound(46);
                    break;
                case 34:
                    stateDuration = 40;
                    damage = 2500;
                    hitType = 2;
                    hitSound = 4;
                    playSound(0);
                    setAnimation(38);
                    break;
                case 35:
                    stateDuration = 40;
                    damage = 3200;
                    hitType = 2;
                    playSound(0);
                    setAnimation(39);
                    break;
                case 36:
                    {
                        weapon = 0;
                        Game.spawnObject(108, pos.x, pos.y, 0, facing, 0, 0);
                        playSound(0);
                        setAnimation(40);
                        break;
                    }
                case 38:
                    if (grabTarget == null) {
                        setState(3);
                        break;
                    }
                    attachTarget(true, 81920);
                    setAnimation(9);
                    break;
                case 39:
                    if (grabTarget == null) {
                        setState(3);
                        break;
                    }
                    attachTarget(false, 81920);
                    setAnimation(9);
                    break;
                case 40:
                case 41:
                    inputEnabled = false;
                    if (grabTarget == null) {
                        setState(3);
                        break;
                    }
                    alignWithTarget();
                    setAnimation(12);
                    playSound(45);
                    break;
                case 42:
                case 43:
                    stateDuration = 30;
                    damage = 500;
                    hitSound = 59;
                    if (newPose == 42) {
                        attackKind = 1;
                    } else {
                        attackKind = 2;
                    }
                    hitType = 4;
                    stateTimer = 10;
                    flags |= 0x10;
                    setAnimation(13);
                    break;
                case 44:
                    if (grabTarget != null) {
                        grabTarget.lockTimer = 16;
                    }
                    stateDuration = 50;
                    hitSound = 59;
                    damage = 1600;
                    flags |= 0x10;
                    hitType = 2;
                    stateTimer = 0;
                    attackKind = 0;
                    setAnimation(11);
                    playSound(46);
                    break;
                case 45:
                    inputEnabled = false;
                    if (grabTarget == null) {
                        setState(3);
                        break;
                    }
                    grabTarget.pos.set(pos.x, pos.y, pos.z);
                    alignWithTarget();
                    grabTarget.facing = facing;
                    stateDuration = 100;
                    gainPower(stateDuration);
                    damage = Game.difficulty == 0 ? 3000 : 2000;
                    grabTarget.takeHit(this, 0, 9, facing, damage);
                    grabTarget.lockTimer = 8;
                    setAnimation(8);
                    playSound(46);
                    break;
                case 46:
                    inputEnabled = false;
                    if (grabTarget == null) {
                        setState(3);
                        break;
                    }
                    hitType = 9;
                    grabTarget.takeHit(this, 0, 9, facing, 0);
                    pos.set(grabTarget.pos.x, grabTarget.pos.y, pos.z);
                    grabTarget.facing = facing ^ 1;
                    alignWithTarget();
                    setAnimation(9);
                    playSound(46);
                    break;
                case 47:
                    inputEnabled = false;
                    if (grabTarget == null) {
                        setState(3);
                        break;
                    }
                    grabTarget.facing = facing;
                    alignWithTarget();
                    stateDuration = 100;
                    damage = Game.difficulty == 0 ? 3200 : 2200;
                    grabTarget.takeHit(this, 0, 7, facing, damage);
                    setAnimation(10);
                    playSound(46);
                    break;
                default:
                    break;
            }
            setHitActive(0);
            updateBounds();
            return;
        }
    }

    public final void update() {
        if (38 > pose || pose > 47) {
            releaseGrab();
        }
        if (recovery > 0 && pose != 3 && pose != 2 && pose != 1 && pose != 6) {
            setState(3);
        }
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
        if (attacking2) {
            if (dodgeHeld) {
                prevState = 0;
                pendingState = 0;
                stateTimer = 0;
            } else if (stateTimer > 0) {
                if (--stateTimer == 0) {
                    prevState = 0;
                } else {
                    switch (prevState) {
                        case 23:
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
        switch (pose) {
            case 0:
                if ((flags & 0x8000000) != 0) {
                    flags &= 0xf7ffffff;
                    setState(1);
                    break;
                }
                setState(3);
            case 3:
                hitForce = 0;
                hitLift = 0;
                if (recovery > 0) {
                    recovery--;
                    break;
                }
                if (Game.freezeTimer > 0) {
                    break;
                }
                if (pendingState != 0) {
                    setState(pendingState);
                    break;
                }
                if (weapon != 0 && Input.isReleased(32768)) {
                    dropWeapon();
                    break;
                }
                if (Input.isPressed(2097152)) {
                    if (weapon == 0) {
                        setState(23);
                        break;
                    }
                    if (weapon == 1) {
                        setState(34);
                        break;
                    }
                    if (weapon == 2) {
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
                    pose = 4;
                    setAnimation(1);
                }
                if (pose != 4) {
                    break;
                }
            case 4:
                if (Game.freezeTimer > 0) {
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
                            if (weapon == 0) {
                                setState(23);
                            } else if (weapon == 1) {
                                setState(34);
                            } else if (weapon == 2) {
                                setState(35);
                            } else {
                                setState(36);
                            }
                        } else if (Input.isPressed(1) && !attacking2) {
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
            case 1:
            case 2:
                Input.clear();
                if (entranceDone()) {
                    pose = -1;
                    setState(3);
                }
                break;
            case 5:
                lockTimer = 10;
                if (animDone) {
                    inputEnabled = true;
                    blinkTimer = 0;
                    setState(3);
                }
                break;
            case 6:
                if (stateTicks > 3) {
                    pose = -1;
                    setState(3);
                }
                break;
            case 12:
            case 13:
            case 17:
                updateHurt();
                break;
            case 14:
                inputEnabled = false;
                updateHurt();
                break;
            case 15:
                if (lastHitType == 2 && pos.z == 0) {
                    if (stateTicks > 16) {
                        velocity.x = 0;
                    }
                    if (stateTicks == 13) {
                        hitFlash();
                        playSound(5);
                        shakeCamera(-16);
                    }
                } else if (lastHitType == 6) {
                    if ((stateTicks == 13 || stateTicks == 14) && Input.isDoubleTapped(8192)) {
                        pos.x += knockOffset.x;
                        setState(33);
                        break;
                    }
                    if (frameIndex == 16) {
                        applyDamage(pendingDamage);
                        hitFlash();
                        playSound(5);
                        shakeCamera(Math.abs(knockOffset.x) >> 12);
                    }
                }
                if (animDone) {
                    if (lastHitType == 6) {
                        pos.x += knockOffset.x;
                    }
                    if (health <= 0) {
                        setState(14);
                        break;
                    }
                    if (lastHitType != 1) {
                        setState(5);
                        break;
                    }
                    setState(3);
                }
                break;
            case 18:
                inputEnabled = false;
                if (stateTicks != 8 && stateTicks != 9 || !Input.isDoubleTapped(8192)) {
                    updateHurt();
                    break;
                }
                setState(33);
                break;
            case 19:
                inputEnabled = false;
                updateHurt();
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                {
                    int active = 0;
                    if (pose == 25 && frameIndex > 2) {
                        active = 1;
                    } else if (pose == 26 && frameIndex > 3) {
                        hitType = 2;
                        damage = Game.difficulty == 0 ? 1400 : 1000;
                        active = 1;
                    } else if (pose == 27 && frameIndex > 5) {
                        hitType = 2;
                        active = 1;
                    }
                    setHitActive(active);
                    if (animDone) {
                        if (pendingState != 0) {
                            setState(pendingState);
                            break;
                        }
                        if (pose == 26) {
                            recovery = 4;
                        }
                        setState(3);
                    }
                    break;
                }
            case 28:
                if (hitStop <= 0) {
                    setHitActive(0);
                    if (frameIndex == 6) {
                        playSound(45);
                    }
                    if (stateTicks == 12) {
                        trailTimer = 8;
                        flags &= ~0x10000;
                    }
                    if (stateTicks == 13) {
                        spawnEffect(10, 0, 0);
                    }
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
                if (hitStop <= 0) {
                    setHitActive(0);
                    hitType = 1;
                    damage = 500;
                    if (stateTicks == 12) {
                        trailTimer = 8;
                        flags &= ~0x10000;
                    }
                    if (frameIndex > 7) {
                        spawnEffect(24, 0, 0);
                    }
                    setHitActive(frameIndex);
                    if (frameIndex > 7) {
                        damage = 1000;
                        hitType = 2;
                    } else if (frameIndex == 1) {
                        damage = 1000;
                        hitType = 2;
                    }
                    velocity.x = velocity.x * 81 / 100;
                    if (frameIndex == 1) {
                        velocity.x = this.facing == 0 ? 110592 : -110592;
                    }
                    if (animDone) {
                        setState(3);
                        recovery = 6;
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
                setHitActive(0);
                if (frameIndex > 4 && frameIndex < 12) {
                    velocity.x = this.facing == 0 ? -12288 : 12288;
                } else {
                    velocity.x = 0;
                }
                if (animDone) {
                    setState(3);
                    recovery = 4;
                }
                break;
            case 32:
                if (animDone) {
                    setState(3);
                    recovery = 10;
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
                setHitActive(0);
                if (animDone) {
                    setState(3);
                    recovery = 4;
                }
                break;
            case 37:
                inputEnabled = false;
                if (stateTicks > 3) {
                    setState(3);
                    recovery = 4;
                }
                break;
            case 38:
                if (grabBroken()) {
                    setState(3);
                    break;
                }
                grabLock = 2;
                grabTarget.lockTimer = 2;
                if (grabTarget.category == 3) {
                    if (Input.isPressed(4096)) {
                        this.facing = 0;
                    } else if (Input.isPressed(16384)) {
                        this.facing = 1;
                    }
                }
                holdTarget(true);
                if (grabTarget.category == 3) {
                    if (stateTicks > 3 && Input.isPressed(2117633)) {
                        setState(46);
                    }
                    break;
                }
                if (!Input.isPressed(2097152) && !fireHeld && (stateTicks <= 3 || !firePressed)) {
                    if (Input.isPressed(8192)) {
                        setState(40);
                        break;
                    }
                    if (dodgeHeld) {
                        setState(45);
                        break;
                    }
                    if (Input.isReleased(32768)) {
                        releaseGrab();
                        setState(3);
                        recovery = 9;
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
            case 39:
                if (grabBroken()) {
                    setState(3);
                    break;
                }
                grabLock = 2;
                grabTarget.lockTimer = 2;
                holdTarget(false);
                if (dodgeHeld) {
                    setState(47);
                    break;
                }
                if (Input.isPressed(8192)) {
                    setState(41);
                    break;
                }
                if (Input.isReleased(32768)) {
                    releaseGrab();
                    setState(3);
                    recovery = 6;
                }
                break;
            case 40:
                inputEnabled = false;
                if (grabBroken()) {
                    setState(3);
                    break;
                }
                holdTarget(true);
                if (animDone) {
                    this.facing ^= 1;
                    setState(39);
                }
                break;
            case 41:
                inputEnabled = false;
                if (grabBroken()) {
                    setState(3);
                    break;
                }
                holdTarget(false);
                if (animDone) {
                    this.facing ^= 1;
                    pos.x += this.facing == 0 ? -81920 : 81920;
                    pos.y = grabTarget.pos.y;
                    setState(38);
                }
                break;
            case 42:
            case 43:
                if (grabBroken()) {
                    setState(3);
                    break;
                }
                attacking2 = true;
                grabLock = 2;
                grabTarget.lockTimer = 2;
                if (stateTicks == 2) {
                    grabTarget.lockTimer = 0;
                    grabTarget.takeHit(this, hitForce, 4, this.facing, damage);
                    gainPower(stateDuration);
                    playSound(57);
                    hitFlash();
                    grabTarget.spawnHitSpark(0, 0, 48);
                }
                if (animDone) {
                    if (pendingState != 0) {
                        setState(pendingState);
                        break;
                    }
                    setState(38);
                }
                break;
            case 44:
                if (stateTicks == 9 && grabTarget != null) {
                    grabTarget.takeHit(this, hitForce, 2, this.facing, damage);
                    gainPower(stateDuration);
                    grabTarget.launched = true;
                    playSound(hitSound);
                    grabTarget.spawnHitSpark(0, 0, 50);
                    endHold();
                }
                if (animDone) {
                    setState(3);
                    recovery = 8;
                }
                break;
            case 45:
                inputEnabled = false;
                if (Game.mode == 6) {
                    clampToStage();
                }
                if (animDone) {
                    releaseGrab();
                    setState(3);
                }
                break;
            case 46:
                if (stateTicks > 5) {
                    setState(3);
                    recovery = 4;
                }
                break;
            case 47:
                inputEnabled = false;
                if (Game.mode == 6) {
                    clampToStage();
                }
                if (stateTicks == 6) {
                    Game.triggerImpact();
                    gainPower(stateDuration);
                }
                if (grabTarget != null && grabTarget.health > 0) {
                    grabTarget.pos.copyFrom(pos);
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
        if (inputEnabled && recovery < 2 && health > gaugeLimit && Input.isPressed(32)) {
            setState(31);
        }
        if (pose == 4 || pose == 3 || pose == 23) {
            int grab;
            if ((grab = detectGrab(81920, 81920, 0)) == 1) {
                attackKind = 0;
                setState(38);
            } else if (grab == 2) {
                attackKind = 0;
                setState(39);
            }
        }
        super.updateMotion();
        updateBounds();
    }

    public final void draw() {
        Renderable.addObject(sprite);
        switch (animId) {
            case 0:
            case 1:
            case 40:
                if (weapon != 0) {
                    sprite.place(2020793310, frameIndex, cameraOffset);
                    if (spriteView != null) {
                        if (weapon == 1) {
                            spriteView.setImage(images[0]);
                            spriteView.flip = facing == 0 ? 0 : 65536;
                            if (animId == 0) {
                                spriteView.setFrame(1);
                            } else {
                                spriteView.setFrame(2);
                            }
                        } else if (weapon == 2) {
                            spriteView.setImage(images[0]);
                            spriteView.setFrame(3);
                            if (animId == 0) {
                                spriteView.flip = facing == 0 ? 65536 : 0;
                            } else {
                                spriteView.flip = facing == 0 ? 0 : 65536;
                            }
                        } else {
                            spriteView.setImage(images[1]);
                            spriteView.setFrame(4);
                            spriteView.flip = facing == 0 ? 65536 : 0;
                        }
                        spriteView.setPosition(pos.x + cameraOffset.x, pos.y + cameraOffset.y, pos.z);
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
                sprite.place(2020793310, frameIndex, knockOffset);
                break;
            default:
                break;
        }
    }

    public final void checkAttacks() {
        int range = 81920;
        int soundPlayed = 0;
        if (pose == 31) {
            range = 196608;
        } else if (pose == 29 || pose == 27) {
            range = 98304;
        }
        if (grabLock == 0) {
            updateBounds();
            for (int index = 0; index < Game.actors.size(); index++) {
                Fighter target;
                if (((target = (Fighter) Game.actors.elementAt(index)).flags & 0xe00) != 0 && inRange(target, range)) {
                    gainPower(stateDuration);
                    if (pose == 31) {
                        if (!warned) {
                            warned = true;
                            if (health > gaugeLimit) {
                                health -= gaugeLimit;
                            }
                        }
                        target.takeHit(this, hitForce, hitType, directionTo(target), damage);
                        target.spawnHitSpark(0, 0, 48);
                        target.spawnBurst(5, 5, 48, 1);
                        spawnHitSpark(3, 3, 48);
                        spawnBurst(32, 0, 48, 0);
                        Game.triggerSuperFlash();
                        attacking2 = false;
                        hitStop = 3;
                        return;
                    }
                    int pause = 1;
                    if (soundPlayed == 0) {
                        playSound(hitSound);
                        soundPlayed = 1;
                    }
                    if (pose == 27) {
                        if (stateTicks < 6) {
                            target.takeHit(this, hitForce, hitType, this.facing, damage);
                            spawnHitSpark(40, 0, 16);
                        } else {
                            target.takeHit(this, hitForce, hitType, this.facing == 0 ? 1 : 0, damage);
                            spawnHitSpark(-40, 0, 16);
                        }
                    } else {
                        target.takeHit(this, hitForce, hitType, this.facing, damage);
                        target.spawnHitSpark(0, 0, 48);
                    }
                    attacking2 = true;
                    hitFlash();
                    if (pose == 29 && stateTicks < 4) {
                        pause = 0;
                    } else if (pose == 34) {
                        pause = 0;
                    }
                    if (pause != 0 && hitStop == 0) {
                        hitStop = 2;
                    }
                }
            }
            return;
        }
    }

    @Override
    public final void takeHit(Fighter attacker, int force, int type, int direction, int amount) {
        if (amount != 0) {
            dropWeapon();
        }
        if ((flags & 0x10000) != 0 && stateTicks > 2 && stateTicks < 14) {
            type = 2;
        }
        int reaction;
        if ((reaction = computeHitReaction(attacker, force, type, direction, amount)) > 0) {
            setState(reaction);
        }
    }

    public final boolean canBeGrabbed() {
        if (lockTimer <= 0 && !guarded) {
            switch (pose) {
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

    public final void handleHit() {
        if (wasHit() && pose != 15) {
            if (lastHitType == 6) {
                pos.x += knockOffset.x;
            }
            setState(15);
        }
    }

    public final void dispose() {
        releaseResources();
        if (spriteView != null) {
            spriteView = null;
        }
        cameraOffset = null;
        images = null;
        knockOffset = null;
    }

}
