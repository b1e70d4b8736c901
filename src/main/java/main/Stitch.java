/*
 * Boss fighter driven by a numbered state machine that onUpdate steps once per tick. setState both
 * records a state and sets up that state's goal, speeds and pose. onUpdate reads distances to the
 * hero and moves between states: repositioning (24, 25), a decision state (30), hovering (31),
 * approach paths to the hero (26 to 29, 36, 37), melee (39), projectile attacks (40 to 43) and
 * recoveries (32 to 35). States 6 to 22 go to the shared runState. Speeds and roll thresholds come
 * from the tables below, picked by team, difficulty and remaining health. Music changes as health
 * drops past fixed thresholds.
 */
package main;

public final class Stitch extends Fighter {

    /* boss stats */
    private static final int[] MAX_HEALTH = {
        20000,
        20000
    };
    /**
     * Speed tables are indexed by team. The getLaunchSpeed methods pick one per state and then
     * scale it by World.speedScale / 4096.
     */
    private static final int[] DASH_SPEED = {
        12288,
        12288,
        12288
    };
    private static final int[] FALL_SPEED = {
        12288,
        12288,
        12288
    };
    private static final int[] CHARGE_SPEED = {
        16384,
        16384,
        16384
    };
    private static final int[] PLUNGE_SPEED = {
        8192,
        8192,
        4096
    };
    private static final int[] LIFT_SPEED = {
        2457,
        2457,
        2457
    };
    private static final int[] PURSUIT_SPEED = {
        8192,
        8192,
        8192
    };
    private static final int[] LUNGE_SPEED = {
        2457,
        2457,
        6553
    };
    private static final int[] ATTACK_SPEED_Y = {
        19660,
        19660,
        19660
    };
    private static final int[] FOLLOW_SPEED = {
        9011,
        9011,
        9011
    };
    private static final int[] ATTACK_DASH_SPEED = {
        20480,
        20480,
        20480
    };
    private static final int[] ATTACK_DIVE_SPEED = {
        10240,
        10240,
        10240
    };
    /**
     * Indexed as [diffIndex][hpIndex][...]. diffIndex is 1 only when World.difficulty is 2.
     * hpIndex is 1 once health is at or below half of MAX_HEALTH. The last index is 0 for the
     * attack-roll threshold. During chained projectile attacks it is attackCount instead, which is
     * only read once health is at or below half, so the three-entry rows are the ones used.
     */
    private static final int[][][] RANGE_TABLE = {
        {
            {
                50
            },
            {
                30,
                50,
                65
            }
        },
        {
            {
                75
            },
            {
                55,
                50,
                65
            }
        }
    };
    /**
     * Percent chance that state 37 chooses the charge state 26 over repositioning. Here the second
     * index is 1 only once health is at or below MAX_HEALTH / 50, which is 400 for a maximum of
     * 20000.
     */
    private static final int[][] ENGAGE_CHANCE = {
        {
            50,
            50,
            75
        },
        {
            23,
            50,
            75
        }
    };
    /**
     * Added on top of the attack threshold in getRange(1), which makes a cumulative cut-off for
     * choosing state 36. getRange also returns it alone in state 25.
     */
    private static final int[][] HOVER_RANGE = {
        {
            35,
            55,
            65
        },
        {
            60,
            65,
            90
        }
    };
    /**
     * Returned by getRange while in state 39.
     */
    private static final int[][] IDLE_RANGE = {
        {
            50,
            50,
            50
        },
        {
            50,
            50,
            50
        }
    };
    /**
     * Indexed [diffIndex][team]. attackDamage returns it for projectile states 40 to 43, and
     * onUpdate passes that value into each Projectile it creates.
     */
    private static final int[][] ATTACK_DELAY = {
        {
            700,
            700,
            700
        },
        {
            700,
            700,
            700
        }
    };
    /**
     * Returned by attackDamage for the melee state 39, plus 100 on difficulty 2.
     */
    private static final int[][] AMBUSH_DELAY = {
        {
            1500,
            1500,
            1500
        },
        {
            1500,
            1500,
            1500
        }
    };

    /* combat state */
    private int attackCount;
    /**
     * Set when each projectile is fired: true if the boss's y is at least the hero's. setState(34)
     * uses it to pick the sign of the vertical drift.
     */
    private boolean isAbove;
    /**
     * Music stage: 0 before the first track starts, 1 before the 13000-health change, 2 before the
     * 4000-health change, 3 when all changes are done.
     */
    private int phase;
    /**
     * Cleared on entering a projectile attack. It is set again when state 24 reaches its goal or
     * when a same-kind fighter strikes during recovery. While it is false, setPose swaps poses and
     * state 37 never re-engages.
     */
    private boolean aggressive;
    /**
     * Static, so each new Stitch replaces it for all instances. Every projectile is created with
     * the context of the most recently constructed boss.
     */
    private static Sprite gameContext;

    public Stitch(Sprite context, int team, int x, int y,
                     int z, int facing, int weight) {
        super(10, team, x, y, z, facing, weight);
        flags |= 0x8401;
        sprite = new Actor(0, context, 18);
        shadow = new SeparationForce(pos, new Vec3(0x20000, 0x20000, 0x20000));
        stunned = 0;
        ageCounter = 0;
        phase = 0;
        attacking = false;
        aggressive = true;
        gameContext = context;
        // Health, step and the shown bar all start from the per-team maximum. The health checks
        // below compare against MAX_HEALTH[team] / 2.
        health = MAX_HEALTH[this.team];
        step = health;
        shownHealth = World.healthToBar(health);
        label = "STITCH";
    }

    public final void onUpdate() {
        // One roll per tick, from World.random(100). The decision states compare it against
        // getRange thresholds, so a roll of 40 with a threshold of 50 picks the attack branch.
        int threatRoll = World.random(100);
        Fighter fighter = null;
        int targetDistX = 0;
        int targetDistY = 0;
        fighter = World.findHero();
        // With no hero the distances stay 0, and the boss is sent to idle unless isActiveState
        // holds.
        if (fighter == null) {
            if (!isActiveState()) {
                setState(3);
            }
        } else {
            targetDistX = distanceX(fighter);
            targetDistY = distanceY(fighter);
        }
        attacking = false;
        // Any positive freezeTimer pulls the boss back to idle from any other state. State 3 then
        // counts the timer down before acting.
        if (state != 3 && freezeTimer > 0) {
            setState(3);
        }
        if (5 < state && state <= 22) {
            runState(state, THROW_SHIFTS);
        } else {
            switch (state) {
                default:
                    break;

                // Without flag 0x8000000 the boss switches to idle and, because there is no break,
                // runs the idle branch in this same tick.
                case 0:
                    if ((flags & 0x8000000) != 0) {
                        setState(23);
                        break;
                    }
                    setState(3);
                    // falls through to the idle handling

                case 3:
                    linkKey = 0;
                    linkId = 0;
                    velocity.set(0, 0, 0);
                    // While freezeTimer is positive the boss waits one tick per count. At zero it
                    // starts repositioning if a hero exists; otherwise it waits another 10 ticks
                    // before checking again.
                    if (freezeTimer > 0) {
                        freezeTimer--;
                    } else {
                        if (fighter != null) {
                            setState(24);
                        } else {
                            freezeTimer = 10;
                        }
                    }
                    break;

                case 4:
                    linkKey = 0;
                    linkId = 0;
                    break;

                case 5:
                    // After the animation ends, a hero within 0x14000 horizontally and 0xa000
                    // vertically triggers melee; otherwise the boss returns to idle.
                    if (animDone)
                        if (0x14000 > targetDistX && 0xa000 > targetDistY) {
                            setState(39);
                        } else {
                            setState(3);
                        }
                    break;

                case 23:
                    if ((flags & 0x8000000) == 0) {
                        setState(3);
                    }
                    break;

                case 24:
                    Fighter.moveTowardGoalStep(this);
                    // Reaching the goal chosen in setState(24) makes the boss aggressive again and
                    // moves on to centring vertically.
                    if (isWithin(0, 0)) {
                        aggressive = true;
                        setState(25);
                    }
                    break;

                case 25:
                    Fighter.moveTowardGoalStep(this);
                    // Only an exact match with the lane-centre goal ends this state. A close hero
                    // then gets melee, and anything else goes to the decision state 30.
                    if (pos.y == goal.y) {
                        if (0x3c000 > targetDistX && 0x5000 > targetDistY) {
                            setState(39);
                        } else {
                            setState(30);
                        }
                    } else {
                        commandFlags = 7;
                    }
                    break;

                case 26:
                case 27:
                case 28:
                    // Goal is 0x96000 to the hero's side on the boss's side and 0xa000 toward
                    // lower y. It is recomputed every tick so it tracks the hero.
                    goal.x = fighter.pos.x + 0x96000 * (isLeftOf(fighter) == 0 ? -1 : 1);
                    goal.y = fighter.pos.y - 0xa000;
                    Fighter.moveTowardGoalStep(this);
                    if (!isNearPlayer()) {
                        setState(24);
                    } else if (0xa000 > Math.abs(goal.x - pos.x) && 0xb000 > targetDistY && fighter.pos.y >= pos.y) {
                        setState(40 + (state - 26));
                    }
                    break;

                case 29:
                    goal.x = fighter.pos.x + 0x50000 * (isLeftOf(fighter) == 0 ? -1 : 1);
                    goal.y = fighter.pos.y + 0x1e000;
                    Fighter.moveTowardGoalStep(this);
                    // Approaching from below is dropped if the hero is within 0x1e000 of either
                    // lane edge. If the goal is also reached in the same tick, the later
                    // setState(41) wins.
                    if (0x1e000 > getLaneBottom() - fighter.pos.y || 0x1e000 > fighter.pos.y - getLaneTop()) {
                        setState(24);
                    }
                    if (isWithin(0, 0)) {
                        setState(41);
                    }
                    break;

                case 30:
                    if (0x3c000 > targetDistX) {
                        setState(39);
                    } else {
                        // stunned was set to 0 to 23 on entry, so the boss waits that many ticks
                        // before rolling. Example: easy difficulty, health above half: roll below
                        // 50 picks a projectile approach, below 85 picks 36, and otherwise it
                        // hovers (31).
                        if (stunned > 0) {
                            stunned--;
                        } else if (getRange(0) > threatRoll) {
                            // Above half health only approach states 26 and 28 are chosen. At or
                            // below half, 27 joins them with equal weight.
                            if (MAX_HEALTH[team] / 2 < health) {
                                setState(World.random(2) == 0 ? 26 : 28);
                            } else {
                                int roll = World.random(3);
                                setState(roll == 0 ? 26 : 1 == roll ? 27 : 28);
                            }
                        } else if (getRange(1) > threatRoll) {
                            setState(36);
                        } else {
                            setState(31);
                        }
                    }
                    break;

                case 31:
                    // Facing is refreshed only every fourth tick of ageCounter.
                    if ((ageCounter & 3) == 0) {
                        facing = isLeftOf(fighter);
                    }
                    // Vertical hover moves pos directly. Each time stunned runs out it is reset to
                    // 16 to 31 and maxDy flips sign, so the boss oscillates up and down.
                    pos.y += maxDy;
                    if (stunned > 0) {
                        stunned--;
                    } else {
                        stunned = World.random(16) + 16;
                        maxDy = getLaunchSpeedY() * (maxDy < 0 ? 1 : -1);
                    }
                    // The melee switch does not end this branch. A roll further down in the same
                    // tick can replace it with another state.
                    if (0x3c000 > targetDistX && 0xa000 > targetDistY) {
                        setState(39);
                    }
                    // Parses as ((ticks % 16) << 1) == 0, so the boss rolls only on ticks that are
                    // multiples of 16. It leaves early if the roll changed the state; otherwise it
                    // times out to repositioning after 80 ticks.
                    if (ticks % 16 << 1 == 0) {
                        if (getRange(0) > threatRoll) {
                            if (MAX_HEALTH[team] / 2 < health) {
                                if (World.random(2) == 0) {
                                    setState(26);
                                } else {
                                    setState(42);
                                }
                            } else {
                                switch (World.random(3)) {
                                    case 0:
                                        setState(26);
                                        break;

                                    case 1:
                                        setState(27);
                                        break;

                                    case 2:
                                        setState(42);
                                        break;
                                }
                            }
                        } else if (getRange(1) > threatRoll) {
                            setState(36);
                        }
                        if (31 != state) {
                            break;
                        }
                    }
                    if (0x50 < ticks) {
                        setState(24);
                    }
                    break;

                case 32:
                case 33:
                case 34:
                    // Recovery drift starts after 10 ticks. Below half health, a standing hero in
                    // range cuts the recovery short into state 36; otherwise the boss idles after
                    // 48 ticks.
                    if (0xa < ticks) {
                        pos.y += maxDy;
                    }
                    if (MAX_HEALTH[team] / 2 > health && !fighter.isFallen() && 0x96000 > targetDistX && 0xa000 > targetDistY) {
                        setState(36);
                    } else if (0x30 < ticks) {
                        setState(3);
                    } else {
                        commandFlags = 7;
                    }
                    break;

                case 35:
                    Fighter.moveTowardGoalStep(this);
                    if (0x78 < ticks) {
                        setState(24);
                    }
                    commandFlags = 7;
                    break;

                case 36:
                    // Goal is 0x46000 from the hero on the boss's current side, on the hero's row.
                    if (pos.x < fighter.pos.x) {
                        goal.x = fighter.pos.x - 0x46000;
                    } else {
                        goal.x = fighter.pos.x + 0x46000;
                    }
                    goal.y = fighter.pos.y;
                    Fighter.moveTowardGoalStep(this);
                    if (0x50000 > targetDistX && 0x5000 > targetDistY) {
                        // stunned was set to 16 to 48 on entry and is not decremented in this
                        // branch.
                        setState(39);
                    } else if (!isNearPlayer() || stunned == 0) {
                        setState(3);
                    }
                    break;

                case 37:
                    // Free drift using the speeds from setState(37). After 30 ticks the boss
                    // re-evaluates; if it is not aggressive and at middle distance, it keeps
                    // drifting.
                    pos.x += maxDx;
                    pos.y += maxDy;
                    if (0x1e < ticks) {
                        Fighter player = fighter;
                        Stitch boss = this;
                        int chance = World.random(100);
                        int dist = boss.distanceX(player);
                        int distY = boss.distanceY(player);
                        int diffIndex = 2 == World.difficulty ? 1 : 0;
                        int hpIndex = MAX_HEALTH[boss.team] / 50 < boss.health ? 0 : 1;
                        // A close hero gets pursuit. A hero beyond 0xc8000 restarts this drift,
                        // which re-rolls the vertical direction in setState.
                        if (0x64000 > dist && 0x5000 > distY) {
                            boss.setState(36);
                        } else if (0xc8000 < dist) {
                            boss.setState(37);
                        } else if (boss.aggressive) {
                            // Flanking from below (state 29) needs 0x1e000 of clearance from both
                            // lane edges and more than 0x96000 between the hero and the screen
                            // edge on the side the approach uses.
                            if (0x1e000 < getLaneBottom() - player.pos.y && 0x1e000 < player.pos.y - getLaneTop()) {
                                if (boss.isLeftOf(player) == 0) {
                                    if (0x96000 < player.pos.x - World.leftEdge) {
                                        boss.setState(29);
                                        break;
                                    }
                                } else if (0x96000 < World.rightEdge - player.pos.x) {
                                    boss.setState(29);
                                    break;
                                }
                            }
                            // Example: normal difficulty with health above 400 gives a threshold
                            // of 50, so about half the rolls charge.
                            if (ENGAGE_CHANCE[diffIndex][hpIndex] > chance) {
                                boss.setState(26);
                            } else {
                                boss.setState(24);
                            }
                        }
                    }
                    break;

                case 39:
                    if (animDone) {
                        setState(24);
                    }
                    break;

                case 40:
                case 41:
                case 42:
                case 43:
                    if (MAX_HEALTH[team] / 2 > health && !fighter.isFallen() && 0x96000 > targetDistX && 0xa000 > targetDistY) {
                        setState(36);
                    } else {
                        // One projectile is spawned on tick 5 of the attack. Its type index is
                        // state - 40, so 40 to 43 give types 0 to 3. The shot counter and isAbove
                        // are updated at the same moment.
                        if (ticks - 5 == 0) {
                            attackCount++;
                            boolean above = pos.y >= fighter.pos.y;
                            isAbove = above;
                            World.projectiles.addElement(new Projectile(gameContext, this, 18, 18,
                                    state - 40, attackDamage()));
                        }
                        if (animDone) {
                            // attackCount < 3 is tested before getRange, so getRange only indexes
                            // RANGE_TABLE with 1 or 2. Chained shots restart at state 40.
                            // Otherwise recovery is 32 + (state - 40), so 43 leads to 35.
                            if (MAX_HEALTH[team] / 2 > health && attackCount < 3 && getRange(0) > threatRoll) {
                                setState(40);
                            } else {
                                setState(32 + (state - 40));
                            }
                        }
                    }
                    break;
            }
        }

        // Physics runs after the state logic in every state, and draw comes last.
        super.updatePhysics();
        // Stage 7 keeps track 2 for all three music steps; other stages play 4, then 3, then 7.
        boolean flag = World.stage == 7;
        switch (phase) {
            case 0:
                Music.play(flag ? 2 : 4, true);
                phase++;
                break;

            case 1:
                if (health <= 13000) {
                    Music.play(flag ? 2 : 3, true);
                    phase++;
                }
                break;

            case 2:
                if (health <= 4000) {
                    Music.play(flag ? 2 : 7, true);
                    phase++;
                }
                break;
        }
        draw();
    }

    /**
     * Value for the current attack state, taken from ATTACK_DELAY or AMBUSH_DELAY, plus 100 on
     * difficulty 2. Example: hard, team 0, state 41 gives 700 + 100 = 800. Any other state gives
     * 1000.
     */
    private int attackDamage() {
        switch (state) {
            case 40:
            case 41:
            case 42:
            case 43:
                int difficulty = 2 == World.difficulty ? 1 : 0;
                return ATTACK_DELAY[difficulty][team] + (2 != World.difficulty ? 0 : 100);

            case 39:
                int difficulty1 = 2 == World.difficulty ? 1 : 0;
                return AMBUSH_DELAY[difficulty1][team] + (2 == World.difficulty ? 100 : 0);
        }
        return 1000;
    }

    public final void checkHits() {
        tryAttackHit(attackDamage(), 0);
    }

    public final void strike(Fighter fighter, int linkCode, int type,
                             int facing, int damage) {
        // Hits on a boss with no health left are ignored.
        if (health <= 0) {
            return;
        }
        // A fighter of the same kind hitting the boss during recovery states 32 to 35 is struck
        // back with all-zero arguments instead of the boss taking damage. The boss also returns to
        // idle as aggressive.
        if (fighter != null && 32 <= state && state <= 35
                && fighter.kind == kind) {
            aggressive = true;
            fighter.strike(this, 0, 0, 0, 0);
            setState(3);
        } else {
            int l1;
            // takeHit returns a follow-up state; only positive results change the state.
            if ((l1 = takeHit(fighter, linkCode, type, facing, damage)) > 0) {
                setState(l1);
                return;
            }
        }
    }

    public final void onDeath() {
        // State 15 with actionState 2 makes setState call enterHurt and use pose 8.
        if (canStopMoving()) {
            actionState = 2;
            setState(15);
        }
    }

    public final void onEnter() {
        Renderable.addObject(sprite);
    }

    public final void onRemoved() {
        dispose();
    }

    /**
     * Targetable only with timer at or below zero and not grabbed. Attack states 39 to 43, 25, 34
     * and 35 are excluded. State 15 counts only while actionState is 1.
     */
    public final boolean canBeTargeted() {
        if (timer <= 0 && !grabbed) {
            switch (state) {
                case 3:
                case 4:
                case 24:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 36:
                case 37:
                case 38:
                    return true;

                case 15:
                    return actionState == 1;
            }
        }
        return false;
    }

    public final void setPose(int i) {
        // While not aggressive, poses 0 and 2 are shifted to 1 and 3, so the states that follow a
        // projectile attack show the alternate poses.
        if (!aggressive) {
            switch (i) {
                default:
                    break;

                case 2:
                case 0:
                    i++;
                    break;
            }
        }
        super.setPose(i);
    }

    public final void setState(int i) {
        int newState = i;
        Stitch boss = this;
        // Midpoint of a span 0x140000 wide starting at World.leftEdge.
        int center = World.leftEdge + 0xa0000;
        Fighter player = World.findHero();
        int leftOf = 0;
        if (player != null) {
            leftOf = boss.isLeftOf(player);
            boss.distanceX(player);
            boss.distanceY(player);
        }

        // The state is stored before the speeds are read, so getLaunchSpeedX and getLaunchSpeedY
        // in the cases below use the new state's tables.
        boss.state = newState;
        boss.reset();
        switch (newState) {
            case 3:
            case 4:
                boss.setPose(0);
                break;

            case 5:
                boss.resetPose(10);
                break;

            case 12:
            case 13:
                boss.resetPose(5);
                break;

            case 14:
                boss.stunTimer = 32;
                boss.resetPose(17);
                break;

            case 15:
                switch (boss.actionState) {
                    case 2:
                        boss.enterHurt();
                        boss.setPose(8);
                        break;

                    default:
                        boss.facing = boss.initFacing;
                        boss.resetPose(6);
                        break;
                }
                break;

            case 16:
                boss.resetPose(16);
                break;

            case 17:
                boss.actionState = 9;
                boss.resetPose(11);
                break;

            case 18:
                boss.applyHitKnockback();
                boss.setPose(12);
                break;

            case 19:
                boss.resetPose(14);
                break;

            case 20:
                boss.resetPose(7);
                break;

            case 23:
                boss.resetPose(2);
                break;

            case 24:
                boss.maxDx = boss.getLaunchSpeedX();
                boss.maxDy = boss.getLaunchSpeedY();
                // The goal is placed 0x32000 inside the end of the span opposite the boss's half,
                // so repositioning crosses the screen. The lane edge chosen is the one on the
                // boss's side of the hero.
                if (boss.pos.x < center) {
                    boss.goal.x = World.leftEdge + 0x140000 - 0x32000;
                } else {
                    boss.goal.x = World.leftEdge + 0x32000;
                }
                if (boss.pos.y < player.pos.y) {
                    boss.goal.y = getLaneTop();
                } else {
                    boss.goal.y = getLaneBottom();
                }
                boss.setPose(0);
                break;

            case 25:
                boss.maxDx = boss.getLaunchSpeedX();
                boss.maxDy = boss.getLaunchSpeedY();
                boss.goal.y = getLaneCenter();
                boss.setPose(0);
                break;

            case 26:
            case 27:
            case 28:
                boss.attackCount = 0;
                // Horizontal speed here also comes from getLaunchSpeedY, which gives PLUNGE_SPEED
                // for these states. The shot counter restarts for each new approach.
                boss.maxDx = boss.getLaunchSpeedY();
                boss.maxDy = boss.getLaunchSpeedY();
                boss.setPose(0);
                break;

            case 29:
                boss.maxDx = boss.getLaunchSpeedX();
                boss.maxDy = boss.getLaunchSpeedY();
                boss.setPose(0);
                break;

            case 30:
                // Number of ticks state 30 waits before rolling.
                boss.stunned = World.random(24);
                boss.setPose(0);
                break;

            case 31:
                boss.stunned = World.random(16) + 16;
                if (World.random(2) == 0) {
                    boss.maxDy = boss.getLaunchSpeedY();
                } else {
                    boss.maxDy = -boss.getLaunchSpeedY();
                }
                boss.setPose(0);
                break;

            case 32:
            case 33:
                boss.maxDy = -boss.getLaunchSpeedY();
                boss.setPose(1);
                break;

            case 34:
                // Fixed speed of 2048 whose sign depends on where the last projectile was fired
                // from, unlike the table speeds in the other cases.
                boss.maxDy = boss.isAbove ? -2048 : 2048;
                boss.setPose(1);
                break;

            case 36:
                boss.stunned = 16 + World.random(33);
                boss.maxDx = boss.getLaunchSpeedX();
                boss.maxDy = boss.getLaunchSpeedY();
                boss.setPose(0);
                break;

            case 37:
                // Horizontal direction comes from isLeftOf and vertical direction from a coin
                // flip. State 38 below uses the opposite horizontal sign.
                boss.maxDx = boss.getLaunchSpeedX() * (leftOf == 0 ? 1 : -1);
                boss.maxDy = boss.getLaunchSpeedY() * (World.random(2) == 0 ? 1 : -1);
                boss.setPose(0);
                break;

            case 38:
                boss.maxDx = boss.getLaunchSpeedX() * (leftOf == 0 ? -1 : 1);
                boss.setPose(0);
                break;

            case 39:
                boss.soundId = 60;
                boss.hitType = 2;
                boss.setPose(4);
                break;

            case 40:
            case 41:
            case 42:
            case 43:
                // Entering any projectile attack clears aggressive, so the setPose(15) call that
                // follows is already subject to the pose shift.
                boss.playSound(0);
                boss.aggressive = false;
                boss.hitType = 2;
                boss.setPose(15);
                break;
        }
    }

    /**
     * Returns 0 while World.frozen, and 0 for any state not listed. The scale keeps 12 fraction
     * bits: speedScale 2048 halves 20480 to 10240. The multiply is done in long so it cannot
     * overflow before the shift.
     */
    private int getLaunchSpeedX() {
        Object obj = null;
        if (World.frozen) {
            return 0;
        }
        int speed = 0;
        switch (state) {
            case 24:
            case 25:
            case 29:
                speed = ATTACK_DASH_SPEED[team];
                break;

            case 26:
            case 27:
                speed = CHARGE_SPEED[team];
                break;

            case 33:
                speed = PURSUIT_SPEED[team];
                break;

            case 36:
                speed = ATTACK_SPEED_Y[team];
                break;

            case 37:
            case 38:
                speed = DASH_SPEED[team];
                break;
        }
        if (4096 != World.speedScale) {
            speed = (int) ((long) speed * (long) World.speedScale >> 12);
        }
        return speed;
    }

    /**
     * Same per-state selection and 4096-based scaling as getLaunchSpeedX, but without the frozen
     * check. Unlisted states give 0.
     */
    private int getLaunchSpeedY() {
        int speed = 0;
        switch (state) {
            case 24:
            case 25:
            case 29:
                speed = ATTACK_DIVE_SPEED[team];
                break;

            default:
                break;

            case 26:
            case 27:
            case 28:
                speed = PLUNGE_SPEED[team];
                break;

            case 31:
            case 37:
                speed = FALL_SPEED[team];
                break;

            case 32:
                speed = LIFT_SPEED[team];
                break;

            case 33:
                speed = LUNGE_SPEED[team];
                break;

            case 36:
                speed = FOLLOW_SPEED[team];
                break;
        }
        if (4096 != World.speedScale) {
            speed = (int) ((long) speed * (long) World.speedScale >> 12);
        }
        return speed;
    }

    /**
     * Argument 0 gives the attack threshold and argument 1 the cumulative threshold for state 36;
     * both are used only in states 30 and 31. Other listed states return one table value whatever
     * the argument, and unlisted states, including 43, return 0. Example: hard difficulty at or
     * below half health in state 30 gives getRange(1) = 55 + 65 = 120, so every roll passes it.
     */
    private int getRange(int i) {
        int rangeIndex = 0;

        int diffIndex = 2 == World.difficulty ? 1 : 0;
        int hpIndex = MAX_HEALTH[team] / 2 < health ? 0 : 1;
        switch (state) {
            default:
                break;

            case 30:
            case 31:
                rangeIndex = 0;
                switch (i) {
                    default:
                        break;

                    case 0:
                        rangeIndex = RANGE_TABLE[diffIndex][hpIndex][0];
                        break;

                    case 1:
                        rangeIndex = RANGE_TABLE[diffIndex][hpIndex][0] + HOVER_RANGE[diffIndex][hpIndex];
                        break;
                }
                break;

            case 25:
                rangeIndex = HOVER_RANGE[diffIndex][hpIndex];
                break;

            case 39:
                rangeIndex = IDLE_RANGE[diffIndex][hpIndex];
                break;

            case 40:
            case 41:
            case 42:
                rangeIndex = RANGE_TABLE[diffIndex][hpIndex][attackCount];
                break;
        }
        return rangeIndex;
    }
}
