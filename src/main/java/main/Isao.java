/*
 * Runs an enemy fighter as a state machine. onUpdate runs once per frame: it handles the current
 * state number, then applies physics and draws. setState enters a state by resetting and choosing
 * a pose, and may also set speeds, goals or spawns. Patrol (25) chooses between a dash wind-up (30
 * then 32), a flight across the stage (34) and repositioning (24), with odds read from tables
 * split by health. A second actor supplies the contact shape during dashes, and a grab records the
 * grabber in thrower so a timed counter can strike it back.
 */
package main;

public final class Isao extends Fighter {
    // --- Stats ---
    private static final int[] MAX_HEALTH = {30000, 20000};
    /**
     * Per-team speeds use 12 fractional bits, as the >> 12 scaling shows. getMoveSpeedX reads the
     * forward and turn rows, and getMoveSpeed reads the lateral and brake rows.
     */
    private static final int[] forwardSpeeds = {0x3800, 0x3800, 0x3800};
    private static final int[] lateralSpeeds = {0x3800, 0x3800, 0x3800};
    private static final int[] turnSpeeds = {0x5CCC, 0x5CCC, 0x5CCC};
    private static final int[] brakeSpeeds = {0x2666, 0x2666, 0x2666};

    // --- Ações / IA ---
    private static final int[][][] damageTable /* [difficulty][type][health] */ = {
            {
                    {0, 50},
                    {0, 50},
                    {0, 50}
            },
            {
                    {0, 50},
                    {0, 50},
                    {0, 50}
            }
    };
    /**
     * Both tables are indexed as [difficulty index][team][health level], where level 0 means
     * health above half of MAX_HEALTH. getTableValue reads thresholdTable for the fly-or-dash
     * choice and damageTable for the late patrol choice.
     */
    private static final int[][][] thresholdTable /* [difficulty][type][health] */ = {
            {
                    {100, 50},
                    {100, 50},
                    {100, 50}
            },
            {
                    {100, 50},
                    {100, 50},
                    {100, 50}
            }
    };

    // --- Runtime state ---
    private int aloneFrames;
    /**
     * attackCombo counts dash hits and is cleared only on entering state 29. bounceCount counts
     * dashes re-aimed after reaching the side limit without a hit, and setState(30) clears it.
     */
    private int attackCombo;
    /**
     * patrolFrames is the tick count after which patrol stops approaching. aloneFrames counts
     * consecutive frames in which World.enemies is empty.
     */
    private int patrolFrames;
    private boolean hitLanded;
    private int bounceCount;
    /**
     * frameSet and dashFrameIndex choose what drawAt shows for dashSprite; updateTimers advances
     * and wraps the index.
     */
    private int frameSet;
    private int dashFrameIndex;
    private Actor dashSprite;
    /**
     * thrower holds the attacker whose strike put Isao into states 16 to 19; it is kept until
     * counterThrower hits it back.
     */
    private Fighter thrower;

    // --- Free runtime tunables ---

    private static final int[][] jumpCosts /* [difficulty][type] */ = {
            {1200, 1200, 1200},
            {2500, 2500, 2500}
    };
    /**
     * Values are indexed [difficulty index][team] and chosen by getActionCost from the current
     * state. Index 1 is used only when World.difficulty is 2.
     */
    private static final int[][] attackCosts /* [difficulty][type] */ = {
            {1500, 1500, 1500},
            {2200, 2200, 2200}
    };
    private static final int[][] idleCosts /* [difficulty][type] */ = {
            {1000, 1000, 1000},
            {1800, 1800, 1800}
    };

    // --- Ctor ---
    public Isao(Sprite sheet, int team, int x, int y, int z, int facing, int weight) {
        // team selects a row in every stat table. MAX_HEALTH has only two entries, so only teams 0
        // and 1 can be constructed.
        super(12, team, x, y, z, facing, weight);

        // Flags & sombra
        flags |= 0x8401;
        sprite = new Actor(0, sheet, 20);
        shadow = new SeparationForce(pos, new Vec3(0x20000, 0x20000, 0x20000));

        // Estado inicial
        stunned = 0;
        ageCounter = 0;
        aloneFrames = 0;
        attackCombo = 0;

        // Sub-sprite de ataque
        dashSprite = new Actor(0, sheet, 20);
        dashSprite.priority = 480;
        attacking = false;

        // Status
        health = MAX_HEALTH[this.team];
        step = health;
        shownHealth = World.healthToBar(health);

        label = "ISAO";
    }

    // =======================
    // Update / Physics / AI
    // =======================
    @Override
    public final void onUpdate() {
        // While World.frozen is set, no state advances, no physics runs and nothing is drawn this
        // frame.
        if (World.frozen) {
            return;
        }

        int distX, distY, side, rAi;
        Fighter player;

        // side is -1 without a hero, otherwise the result of isLeftOf. The dash reads it again
        // when it reaches the side limit.
        side = (player = World.findHero()) != null ? isLeftOf(player) : -1;
        // One roll per frame is shared by every choice below, so each table value is compared
        // against the same number.
        rAi = World.random(100);
        distY = distX = 0;

        // Se perdeu o alvo e não está ocioso, volta para idle
        if (null != player) {
            distX = distanceX(player);
            distY = distanceY(player);
        } else if (23 != state && !isActiveState()) {
            setState(3);
        }
        attacking = false;

        // Proteção de congelamento/atordoamento
        if (3 != state && 0 < freezeTimer) {
            setState(3);
        }

        // Tratamento por estado
        if (5 < state && state <= 22 && !isIdleState(state)) {
            runState(state, THROW_SHIFTS);
        } else {
            switch (state) {
                case 0: {

                    // While flag 0x8000000 is set, Isao waits in state 23 until the flag clears;
                    // otherwise it falls back to idle.
                    if ((flags & 0x8000000) != 0) {
                        setState(23);
                        break;
                    }
                    setState(3);

                    if (6 == ticks) {
                        counterThrower();
                    }

                    break;
                }
                case 3: {

                    // Idle drops any link and stops. With a hero present it chooses summoning
                    // state 27 after more than 96 frames alone, and patrol (25) otherwise.
                    linkKey = 0;
                    linkId = 0;
                    velocity.set(0, 0, 0);
                    if (0 < freezeTimer) {
                        freezeTimer--;
                    } else if (null != player) {

                        setState(96 < aloneFrames ? 27 : 25);
                    } else {

                        // With no hero, the idle check runs again only after 10 more frames.
                        freezeTimer = 10;
                    }
                }
                break;
                case 4:

                    linkKey = 0;
                    linkId = 0;

                    break;
                case 5: {

                    if (animDone) {
                        setState(3);
                        timer = 16;
                    }

                    break;
                }
                case 16: {

                    // Each grab state counters at its own tick: 6 for state 16, 2 for state 17 and
                    // 1 for state 19. State 18 has no counter.
                    if (6 == ticks) {
                        counterThrower();
                    }

                    break;
                }
                case 17: {

                    if (2 == ticks) {
                        counterThrower();
                    }

                    break;
                }
                case 19: {

                    if (1 == ticks) {
                        counterThrower();
                    }

                    break;
                }
                case 23: {

                    if ((flags & 0x8000000) == 0) {
                        setState(3);
                    }

                    break;
                }
                case 24: {

                    // Steps toward the goal set when state 24 was entered, and returns to idle
                    // once isWithin(0, 0) holds.
                    Fighter.moveTowardGoalStep(this);

                    if (isWithin(0, 0)) {
                        setState(3);
                    }

                    break;
                }
                case 25: {

                    // Within 450560 horizontally, a roll of 50 or more with a vertical distance
                    // under 245760 starts an attack: flight (34) when the threshold exceeds the
                    // roll, else the dash wind-up (30). Otherwise Isao repositions (24). Example:
                    // above half health the threshold is 100, so a roll of 70 gives 34; at or
                    // below half it is 50, so any roll of 50 or more gives 30.
                    if (450560 > distX) {

                        setState(245760 > distY && 50 <= rAi ? (getTableValue(0)) > rAi ? 34 : 30 : 24);
                    } else {

                        // Out of range, Isao drifts vertically and re-faces the hero when the low
                        // two bits of ageCounter are zero. Each time the stunned countdown runs
                        // out, it reverses direction and restarts the countdown at 16 plus
                        // random(16).
                        pos.y += maxDy;

                        if ((ageCounter & 0x3) == 0) {
                            facing = isLeftOf(player);
                        }

                        if (stunned > 0) {
                            stunned--;
                        } else {
                            stunned = World.random(16) + 16;
                            maxDy = getMoveSpeed() * (maxDy < 0 ? 1 : -1);
                        }

                        // After patrolFrames ticks, the late choice compares damageTable against
                        // the same roll: the value is 0 above half health and 50 at or below.
                        // Example: at or below half, a roll of 30 gives 30 and a roll of 60 gives
                        // 26.
                        if (patrolFrames < ticks) {
                            setState((getTableValue(1)) > rAi ? 30 : 26);
                        } else if (!isNearPlayer()) {
                            setState(7);
                        }
                    }

                    break;
                }
                case 26: {

                    if (30 < ticks) {
                        setState(3);
                    }

                    break;
                }
                case 27: {

                    // timer rises during the 30-tick summoning pose. Afterward Isao patrols if
                    // more than 409600 away horizontally, else repositions.
                    timer++;

                    if (30 < ticks) {
                        setState(409600 < distX ? 25 : 24);
                    }

                    break;
                }
                case 28:
                case 29: {

                    // State 28 rests 30 ticks; state 29, chosen when attackCombo is 3, rests 60.
                    if ((state == 28 ? 30 : 60) < ticks) {
                        setState(3);
                    }

                    break;
                }
                case 30: {

                    if (animDone) {
                        setState(32);
                    }

                    break;
                }
                case 31: {

                    if (animDone) {
                        setState(3);
                    }

                    break;
                }
                case 32: {

                    // Each frame adds the per-frame speeds computed by setState(32).
                    pos.x += maxDx;
                    pos.y += maxDy;

                    // Ataques laterais
                    if (2 == bounceCount && stunned < ticks) {
                        setState(31);
                    } else {

                        // The reference line is 0xA0000 inside the right edge on stage 7 and
                        // inside the left edge elsewhere. The test holds once pos.x is more than
                        // hitRangeX past that line in the direction of maxDx. Example: moving left
                        // with a reference of 0x100000, it holds below 0x60000.
                        final int hitRangeX = 0xA0000;

                        // Passou da borda da tela no sentido do movimento
                        boolean cond = maxDx < 0 ? hitRangeX < (World.stage == 7 ? World.rightEdge - hitRangeX : World.leftEdge + hitRangeX) - pos.x : (World.stage == 7 ? World.rightEdge - hitRangeX : World.leftEdge + hitRangeX) - pos.x < -hitRangeX;

                        if (cond) {
                            // A hit during this pass ends the sequence in a rest. A miss re-aims
                            // through setState(32), which also clears hitLanded, and sets stunned
                            // to 16 plus random(30).
                            facing = side;

                            if (hitLanded) {
                                setState(3 == attackCombo ? 29 : 28);
                            } else {
                                bounceCount++;
                                stunned = World.random(30) + 16;
                                setState(32);
                            }
                        }

                    }

                    break;
                }
                case 34: {

                    // Movimento de voo + trilha
                    pos.x += maxDx;
                    pos.y += maxDy;

                    // Flight spawns debris every third global frame and plays a sound every fifth,
                    // with a medium shake on every frame.
                    if (Main.frameCount % 3 == 0) {
                        spawnDebris(-20, 0, 0);
                    }
                    if (Main.frameCount % 5 == 0) {
                        playSound(32);
                    }

                    World.shakeMedium();

                    final int edgeOffset = 0xA0000;
                    final int hitRangeX = 0x78000;

                    // Uses the same limit test as the dash but with a margin of 0x78000. Flight
                    // also ends after 80 ticks.
                    if (maxDx < 0 ? hitRangeX < (World.stage == 7 ? World.rightEdge - edgeOffset : World.leftEdge + edgeOffset) - pos.x : (World.stage == 7 ? World.rightEdge - edgeOffset : World.leftEdge + edgeOffset) - pos.x < -hitRangeX) {
                        setState(31);
                    }
                    if (80 < ticks) {
                        setState(31);
                    }

                    break;
                }
                case 35: {

                    // The heavy impact fires once at tick 3. From tick 4 on, three debris pieces
                    // spawn each frame until the animation ends.
                    if (3 == ticks) {
                        World.heavyImpact();
                    }

                    if (3 < ticks) {
                        spawnDebris(0, 0, 0);
                        spawnDebris(-20, 0, 0);
                        spawnDebris(20, 0, 0);
                    }

                    if (animDone) {
                        setState(3);
                    }

                    break;
                }
                default:
                    break;
            }
        }

        // Any other enemy present restarts the count that lets idle choose summoning after 96
        // frames.
        aloneFrames = World.enemies.size() > 0 ? 0 : aloneFrames + 1;
        super.updatePhysics();
        draw();
    }

    // Solta o alvo agarrado, aplicando o golpe
    private void counterThrower() {
        // Runs only when a grabber is recorded. It strikes back with type 2 and the cost of the
        // current state, then forgets the grabber so the counter happens once. It turns around
        // unless in state 16, and starts the slam (35).
        if (null != thrower) {
            thrower.playJumpSound();
            thrower.strike(this, 0, 2, facing, getActionCost());

            thrower = null;

            if (16 != state) {
                facing ^= 1;
            }

            setState(35);
        }

    }

    // Junção de atores (quando acerta e gruda), usando sub-sprite ativo
    public final boolean tryLinkWith(Fighter o, int testMask) {
        // Outside the dash the inherited test applies. During the dash, a link needs the other
        // fighter's timer at or below 0, a vertical distance within 0x4000, a fighter other than
        // this one, and no match between a nonzero linkKey and its linkId. The contact test is
        // dashSprite against the other fighter's sprite after drawing that fighter, and a thrown
        // exception counts as no link.
        if (state != 32) {
            return super.tryLinkWith(o, testMask);
        }
        if (o.timer <= 0 && distanceY(o) <= 0x4000 && this != o) {
            if (0 != linkKey && linkKey == o.linkId) {
                return false;
            }
            Actor a1 = dashSprite,
                    a2 = o.sprite;
            o.draw();
            boolean linked = false;
            try {
                linked = a1.collides(a2, 1, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return linked;
        }
        return false;
    }

    // =======================
    // Ações / Dano
    private int getActionCost() {
        // Cost comes from the grab-counter row for states 16, 17, 19 and 35, the dash row for 32
        // and 33, and the flight row for 34, plus 100 on difficulty 2. Any other state returns
        // 1000 flat. Example: flight on difficulty 2 for team 0 gives 2500 + 100 = 2600.
        int base;
        switch (state) {
            case 16:
            case 17:
            case 19:
            case 35:
                base = idleCosts[2 == World.difficulty ? 1 : 0][team];
                break;
            case 32:
            case 33:
                base = attackCosts[2 == World.difficulty ? 1 : 0][team];
                break;
            case 34:
                base = jumpCosts[2 == World.difficulty ? 1 : 0][team];
                break;
            default:
                return 0x03E8;
        }
        return base + (2 == World.difficulty ? 100 : 0);
    }

    /**
     * hitLanded makes the dash's limit check choose a rest instead of re-aiming; only hits during
     * the dash add to attackCombo.
     */
    @Override
    public final void checkHits() {
        // Se o sub-sprite encostar, sinaliza hit e incrementa combo no avanço
        if (tryAttackHit(getActionCost(), 0)) {
            hitLanded = true;
            if (state == 32) {
                attackCombo++;
            }
        }
    }

    /**
     * takeHit picks the reaction state. A result of 16 to 19 records the attacker for the later
     * counter, and a result of 0 or less leaves the state unchanged.
     */
    @Override
    public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
        if (World.frozen) {
            return;
        }

        int s = takeHit(attacker, linkCode, type, facing, damage);
        if (isIdleState(s)) {
            thrower = attacker;
        }
        if (s > 0) {
            setState(s);
        }
    }

    /**
     * actionState 2 makes setState(15) take the hurt branch with pose 10. When canStopMoving is
     * false, no state is entered here.
     */
    @Override
    public final void onDeath() {
        if (canStopMoving()) {

            actionState = 2;

            setState(15);
        }
    }

    // =======================
    // Lifecycle hooks
    // =======================
    @Override
    public final void onEnter() {
        // dashSprite joins the render list only if Isao is already dashing when it enters.
        Renderable.addObject(sprite);
        if (state == 32) {
            Renderable.addObject(dashSprite);
        }
    }

    @Override
    public final void onRemoved() {
        dispose();

        if (null != dashSprite) {
            dashSprite = null;
        }
    }

    /**
     * Isao can be targeted only with timer at or below 0 and not grabbed, in states 3, 4, 24, 25,
     * 26, 30 and 31, and in state 15 only while actionState is 1.
     */
    public final boolean canBeTargeted() {
        if (0 >= timer && !grabbed) {
            switch (state) {
                case 3:
                case 4:
                case 24:
                case 25:
                case 26:
                case 30:
                case 31:

                    return true;
                case 15:

                    return 1 == actionState;
                default:

                    return false;
            }
        }
        return false;
    }

    public final void updateTimers() {
        super.updateTimers();
        if (null != dashSprite) {
            // Bit 0x8 of dashSprite's flags follows stunTimer: set while it is positive, cleared
            // through mask -9 otherwise. The dash frame index then advances and wraps to 0 at the
            // actor's frame count.
            if (stunTimer > 0) {
                dashSprite.flags |= 0x8;
            } else {
                dashSprite.flags &= -9;
            }

            dashFrameIndex++;
            if (dashFrameIndex >= dashSprite.frameCount()) {
                dashFrameIndex = 0;
            }
        }
    }

    /**
     * dashSprite is drawn on every draw call, after the main sprite, with the frameSet chosen when
     * the dash was aimed.
     */
    protected final void draw() {
        super.draw();

        // Draw do sub-sprite de ataque
        super.drawAt(dashSprite, frameSet, dashFrameIndex);
    }

    // =======================
    // Estados / helpers
    // =======================
    public final void setState(int next) {
        // The roll and the two distance results here are discarded; only side is kept. States 24,
        // 32, 33 and 34 read targ.pos, so entering them needs a hero.
        Fighter targ = World.findHero();
        int side = 0;
        World.random(100);

        // state is assigned before reset and before any speed lookup, so getMoveSpeedX and
        // getMoveSpeed read the new state.
        state = next;
        reset();

        if (null != targ) {
            distanceX(targ);
            distanceY(targ);
            side = isLeftOf(targ);
        }

        // midX sits 0xA0000 to the right of the left edge and decides which way Isao heads in
        // states 24 and 34.
        int midX = World.leftEdge + 0xA0000;

        switch (state) {
            case 3:
            case 4:
                setPose(0);
                return;
            case 5:
                resetPose(9);
                return;
            case 7:
                Fighter.aimAtHero(this);
                setPose(0);
                return;
            case 12:
            case 13:
                resetPose(6);
                return;
            case 14:
                stunTimer = 32;
                resetPose(8);
                return;
            case 15:
                // actionState 2, set by onDeath, takes the hurt branch; any other value restores
                // initFacing with pose 5.
                switch (actionState) {
                    case 2:
                        enterHurt();
                        setPose(10);
                        return;
                    default:
                        facing = initFacing;
                        resetPose(5);
                        return;
                }
            case 16:
                resetPose(17);
                return;
            case 17:
                actionState = 9;
                resetPose(11);
                return;
            case 18:
                applyHitKnockback();
                setPose(12);
                return;
            case 19:
                resetPose(12);
                return;
            case 20:
                resetPose(5);
                return;
            case 23:
                setPose(1);
                return;
            case 24: {
                // Repositioning aims at 270 << 12 from the left edge when left of midX, else 50 <<
                // 12. Vertically it aims at getLaneTop when pos.y is below the hero's, else
                // getLaneBottom. Speeds are 1.5 times the base, e.g. 0x3800 * 0x1800 >> 12 =
                // 0x5400.
                timer = 10;
                maxDx = getMoveSpeedX();
                maxDy = getMoveSpeed();
                int left = World.leftEdge;
                goal.x = left + ((pos.x < midX ? 270 : 50) << 12);
                goal.y = pos.y < targ.pos.y ? getLaneTop() : getLaneBottom();
                setPose(0);
                return;
            }
            case 25:
                // patrolFrames and stunned both get 16 plus random(16), and the first drift
                // direction is a coin flip.
                patrolFrames = World.random(16) + 16;
                stunned = World.random(16) + 16;
                maxDy = getMoveSpeed() * (World.random(2) == 0 ? 1 : -1);
                setPose(0);
                return;
            case 26:
            case 27: {

                // Both summon states spawn up to a cap of 1 on stage 7, 3 on difficulty 2 and 2
                // otherwise, minus the enemies already present; a result of 0 or less spawns
                // nothing. Example: difficulty 2 with one enemy spawns 2.
                int targetX = World.stage == 7 ? World.rightEdge - 0xA0000 : World.leftEdge + 0xA0000,
                        flyCount = (World.stage == 7 ? 1 : 2 == World.difficulty ? 3 : 2) -
                                World.enemies.size();
                for (int i = 0; i < flyCount; i++) {
                    // Each spawn gets y from getLaneTop plus random(100) << 12 and x 0xB4000 to
                    // either side of the reference line. The first roll picks type 10 (30 on stage
                    // 7); otherwise a second roll picks 12 or 14 (32 or 34).
                    int ty = getLaneTop() + (World.random(100) << 12),
                            tz = targetX + (0xB4000 * (World.random(2) == 0 ? 1 : -1));
                    if (World.stage != 7) {
                        World.spawn(World.random(2) == 0 ? 10 : World.random(2) == 0 ? 12 : 14, tz, ty, 0, 1, 0, 0);
                    } else {
                        World.spawn(World.random(2) == 0 ? 30 : World.random(2) == 0 ? 32 : 34, tz, ty, 0, 1, 0, 0);
                    }
                }
            }
            // continua no ataque comum
            case 28:
            case 29:
                // Only the long rest clears attackCombo; both rests and both summon states stop
                // and take pose 2.
                if (state == 29) {
                    attackCombo = 0;
                }
                playSound(55);
                velocity.set(0, 0, 0);
                setPose(2);
                return;
            case 30:
                // Clearing bounceCount here gives each wind-up a fresh count of re-aimed dashes.
                bounceCount = 0;
                velocity.set(0, 0, 0);
                setPose(3);
                return;
            case 31:
                setPose(19);
                return;
            case 32:
            case 33: {
                // Alinhamento e velocidade de aproximação
                playSound(15);

                hitLanded = false;

                facing = isLeftOf(targ);

                goal.x = targ.pos.x;
                // Horizontal speed points right when side is 0 and left otherwise.
                maxDx = getMoveSpeedX() * (side == 0 ? 1 : -1);

                // adjDist is the number of frames needed to cover the horizontal gap, in 12-bit
                // fixed point, and maxDy spreads the vertical gap over those frames so both axes
                // arrive together. Vertical speed is clamped to the brake speed, with 0x3000 more
                // allowed before clamping on difficulty 2. Example: a gap of 0x38000 at speed
                // 0x3800 gives adjDist 0x10000, so a vertical gap of 0x10000 gives maxDy 0x1000.
                int adjDist = (int) (((long) Math.abs(targ.pos.x - pos.x) << 12) / getMoveSpeedX());

                maxDy = adjDist == 0 ? targ.pos.y - pos.y : (int) ((long) (targ.pos.y - pos.y) << 12) / adjDist;
                if (getMoveSpeed() +
                        (2 == World.difficulty ? 0x0003000 : 0) <
                        Math.abs(maxDy)) {
                    maxDy = getMoveSpeed() * ((maxDy < 0 ? -1 : 1));
                }

                dashFrameIndex = 0;
                // frameSet 15 is used only when maxDy is above 0x1000, so the example above gets
                // 14.
                frameSet = 0x1000 < maxDy ? 15 : 14;

                // State 33 is stored as 32, so onUpdate handles both as the dash.
                state = 32;
                dashSprite.setFrame(dashFrameIndex);
                dashSprite.setTransform(facing == 0 ? 0 : 0x00010000);
                dashSprite.setAnimation(pose);
                hitType = 2;

                setPose(4);
                return;
            }
            case 34:
                // Flight moves horizontally toward midX. It starts only if the hero is not fallen
                // and that direction agrees with side (positive needs side 0, negative needs a
                // nonzero side); otherwise Isao repositions with state 24.
                maxDx = getMoveSpeedX() * (pos.x < midX ? 1 : -1);
                if (!targ.isFallen() && (maxDx >= 0 || side != 0) && (maxDx <= 0 || side == 0)) {
                    // Direção X (padrão se não houver)
                    maxDx = maxDx == 0 ? getMoveSpeedX() * (pos.x < midX ? 1 : -1) : maxDx;
                    // Direção Y proporcional
                    maxDy = targ.pos.y - pos.y;
                    // As in the dash, maxDy divides the vertical gap by the frame count (dx << 12)
                    // / maxDx. The guard keeps that count from being 0, and the result is then
                    // clamped to the lateral speed.
                    if (maxDy != 0 && (long) Math.abs(targ.pos.x - pos.x) << 12 >= Math.abs(maxDx)) {
                        maxDy = (int) (((long) maxDy << 12) / (((long) targ.pos.x - pos.x << 12) / maxDx));
                    }
                    // Clamp de velocidade
                    if (getMoveSpeed() < Math.abs(maxDy)) {
                        maxDy = getMoveSpeed() * (maxDy >= 0 ? 1 : -1);
                    }

                    facing = maxDx < 0 ? 1 : 0;

                    hitType = 2;

                    setPose(18);
                    return;
                }
                setState(24);
                return;
            case 35:
                hitType = 2;
                setPose(13);
                return;
            default:
                return;
        }
    }

    // =======================
    // Speeds & tables
    // =======================
    private int getMoveSpeedX() {
        // Only states 24, 32, 33 and 34 have speeds; others give 0. World.speedScale uses 12
        // fractional bits, so 0x800 halves 0x3800 to 0x1C00, and 0x1000 skips the multiply.
        int spd = 0;
        switch (state) {
            case 24:
                spd = 0x0001800 * forwardSpeeds[team] >> 12;
                break;
            case 32:
            case 33:
                spd = turnSpeeds[team];
                break;
            case 34:
                spd = forwardSpeeds[team];
                break;
            default:
                break;
        }
        return 0x1000 != World.speedScale ? (int) ((long) (spd) * World.speedScale >> 12) : spd;
    }

    /**
     * Uses the same scaling as getMoveSpeedX, reading the lateral row for states 25 and 34, 1.5
     * times it for 24, and the brake row for dashes.
     */
    private int getMoveSpeed() {
        int spd = 0;
        switch (state) {
            case 24:
                spd = 0x0001800 * lateralSpeeds[team] >> 12;
                break;
            case 25:
            case 34:
                spd = lateralSpeeds[team];
                break;
            case 32:
            case 33:
                spd = brakeSpeeds[team];
                break;
            default:
                break;
        }
        return 0x1000 != World.speedScale ? (int) ((long) (spd) * World.speedScale >> 12) : spd;
    }

    // =======================
    // Utils
    // =======================
    private static boolean isIdleState(int s) {
        // States 16 to 19 are the grab states that record a thrower and trigger a counter.
        return 0x10 <= s && s <= 0x13;
    }

    /**
     * Returns nonzero only in patrol (25). Mode 0 reads thresholdTable and any other mode reads
     * damageTable, at level 0 while health exceeds half of MAX_HEALTH. Example: team 0 at 15000 of
     * 30000 is level 1.
     */
    private int getTableValue(int mode) {
        int result = 0;
        int diff = (2 == World.difficulty) ? 1 : 0,
                level = (MAX_HEALTH[team]) / 2 < health ? 0 : 1;
        switch (state) {
            case 25:
                result = mode == 0 ? (thresholdTable[diff][team][level]) : (damageTable[diff][team][level]);
                break;
            default:
                break;
        }
        return result;
    }
}
