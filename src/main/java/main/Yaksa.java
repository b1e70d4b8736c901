/*
 * Runs two boss fighters, kind 13 and kind 14, as a state machine on top of Fighter. setState
 * enters a state: it zeroes velocity, looks up the nearest fighter, sets speeds, goals and pose
 * for the new state, then clears the link key and draws. onUpdate runs once per frame. It hands
 * states 5 to 22 to runState, and otherwise uses a per-kind switch that moves by maxDx/maxDy,
 * rolls World.random(100) against getLimit thresholds and chains into the next state.
 * attackDamage, getSpeedX/getSpeedY and getLimit read difficulty- and team-indexed tables, while
 * checkHits, strike and canBeTargeted handle the exchange of blows with other fighters.
 */
package main;

/** The bosses YAKSA (kind 13) and ONIHIME (kind 14). */
public final class Yaksa extends Fighter
{
    /**
     * Starting health per team, read in the constructor and as the base for the health-fraction
     * checks in getLimit and in kind 13's state 26; with two entries, team must be 0 or 1 wherever
     * it is indexed.
     */
    private static final int[] MAX_HEALTH =
    { 0x4e20, 0x4e20 };
    /**
     * The speed and movement tables below are indexed by team and read only through getSpeedX,
     * getSpeedY and state 31's entry; each value is scaled by World.speedScale before use.
     */
    private static final int[] speedXTable =
    { 0x4199, 0x5000, 0x5000 };
    private static final int[] speedYTable =
    { 0x4199, 0x2000, 0x2000 };
    private static final int[] attackXTable =
    { 0x5000, 0x5000, 0x5000 };
    private static final int[] attackYTable =
    { 0x2333, 0x2333, 0x2333 };
    private static final int[] hitXTable =
    { 0x5000, 0x5000, 0x5000 };
    private static final int[] hitYTable =
    { 0x2333, 0x2333, 0x2333 };
    private static final int[] guardXTable =
    { 0x5000, 0x5000, 0x5000 };
    private static final int[] jumpXTable =
    { 0x800, 0x2333, 0x2333 };
    private static final int[] dashXTable =
    { 0x6000, 0x5000, 0x5000 };
    private static final int[] jumpYTable =
    { 0x1800, 0x2333, 0x2333 };
    private static final int[] landXTable =
    { 0x4000, 0x5000, 0x5000 };
    private static final int[] landYTable =
    { 0x1000, 0x2000, 0x2000 };
    private static final int[] fallXTable =
    { 0xf000, 0xf000, 0xf000 };
    private static final int[] fallYTable =
    { 0, 0x2333, 0x2333 };
    private static final int[] rollXTable =
    { 0x5000, 0x5000, 0x5000 };
    /**
     * Indexed [difficulty][phase], where phase is 0 above half health and 1 otherwise; kind 13's
     * state 24 compares its roll against this to choose state 29 over 26.
     */
    private static final int[][] rangeTable =
    { { 30, 50 }, { 30, 50 } };
    /**
     * Indexed [difficulty][stance][column]; getLimit reads only column 1, for kind 13 in state 33,
     * so a higher stance here changes how often 37 is chosen over 34.
     */
    private static final int[][][] stanceRangeTable =
    { { { 25, 15 }, { 30, 30 }, { 20, 15 } },
            { { 35, 25 }, { 40, 40 }, { 30, 25 } } };
    /**
     * Kind 13's state 26 threshold per difficulty, 10 normally and 60 on difficulty 2, used as
     * getLimit's result in that state.
     */
    private static final int[] reachTable =
    { 10, 60 };
    /**
     * Kind 14 thresholds indexed [difficulty][phase]; getLimit adds recovery and startup together
     * to form the second cutoff in state 24.
     */
    private static final int[][] startupTable =
    { { 50, 25 }, { 50, 25 } };
    private static final int[][] recoveryTable =
    { { 30, 50 }, { 30, 50 } };
    private static final int[][] windupTable =
    { { 35, 60 }, { 35, 60 } };
    /**
     * Only columns 0 and 1 are reachable, because the phase index is 0 or 1.
     */
    private static final int[][] cooldownTable =
    { { 50, 50, 50 }, { 50, 50, 50 } };
    /**
     * Loaded into freezeTimer on entering state 3: 4 idle updates normally, 2 on difficulty 2.
     */
    private static final int[] hitLimitTable =
    { 4, 2 };
    /**
     * Last tick of state 32's slide-down window, 44 normally and 32 on difficulty 2.
     */
    private static final int[] comboLimitTable =
    { 44, 32 };
    /**
     * State 43 ends once the count of held updates after its animation exceeds this: 22 updates
     * normally, 6 on difficulty 2.
     */
    private static final int[] chainLimitTable =
    { 21, 5 };
    /**
     * The damage tables are indexed [difficulty][team] and picked by state in attackDamage, which
     * adds 100 on difficulty 2.
     */
    private static final int[][] damageTableA =
    { { 2000, 2000, 2000 }, { 2000, 2000, 2000 } };
    private static final int[][] damageTableB =
    { { 1200, 1200, 1200 }, { 1200, 1200, 1200 } };
    private static final int[][] damageTableC =
    { { 500, 500, 500 }, { 1000, 1000, 1000 } };
    private static final int[][] damageTableD =
    { { 2000, 2000, 2000 }, { 5000, 5000, 5000 } };
    private static final int[][] damageTableE =
    { { 1400, 1400, 1400 }, { 1400, 1400, 1400 } };
    private static final int[][] damageTableF =
    { { 900, 900, 900 }, { 900, 900, 900 } };
    private static final int[][] damageTableG =
    { { 2500, 2500, 2500 }, { 2500, 2500, 2500 } };

    /**
     * Half of the 0x10000 unit used for the shadow extent in the constructor.
     */
    private static final int HALF = 32768;

    /**
     * Shared by all instances; the first boss constructed fills it with the frame count of pose
     * 0x1f, and state 28 divides its horizontal travel by this count minus 2.
     */
    private static int cachedSpriteCount = -1;
    /**
     * Set when kind 14 finishes state 58 so the next state 27 keeps the flipped facing instead of
     * turning toward the target; state 27 clears it on entry.
     */
    private boolean facingFlipped;
    /**
     * Set just before entering state 27 when a kind 3 fighter is in state 33; state 27 adds 20480
     * to its vertical speed and clears it.
     */
    private boolean jumped;
    /**
     * Counts hits taken while in state 15; the seventh one pushes the boss out into state 27.
     */
    private int frameTick;
    /**
     * Counts updates up to 32 and then clears frameTick, so hits in state 15 spread further apart
     * than that never reach seven; strike resets it on each such hit.
     */
    private int secondTick;
    /**
     * Updates since the last attack started; in state 3, 160 or more sends kind 14 into the rush
     * state 45 and kind 13 into state 26.
     */
    private int idleTicks;

    public Yaksa(final Sprite resource, final int team, final int x, final int y, final int z,
            final int facing, final int weight, final int bossType)
    {
        // Kind becomes 2 for bossType 0, 14 for bossType 1, and 13 for any other value; only
        // nonzero boss types get the setup below.
        super(bossType == 0 ? 2 : (1 == bossType ? 14 : 13), team, x, y, z, facing, weight);
        if (bossType != 0)
        {
            flags |= 0x8401;
            shadow = new SeparationForce(pos, new Vec3(0x10000, HALF, 0x20000));
            // step starts equal to full health, and shownHealth is the bar value derived from the
            // same health.
            stunned = ageCounter = 0;
            health = MAX_HEALTH[this.team];
            step = health;
            shownHealth = World.healthToBar(health);
            if (1 == bossType)
            {
                sprite = new Actor(0, resource, 43);
                label = "ONIHIME";
            }
            else
            {
                sprite = new Actor(0, resource, 43);
                label = "YAKSA";
            }
            // setPose(0x1f) must come before frameCount so the cached count belongs to that pose,
            // which is the one state 28 moves through.
            if (cachedSpriteCount < 0)
            {
                setPose(0x1f);
                cachedSpriteCount = sprite.frameCount();
            }
        }
    }

    /**
     * Enters stateId and prepares its movement. this.state is assigned before anything else, so
     * getSpeedX, getSpeedY, getLimit and attackDamage called here already see the new state.
     * Nested calls (33, 51, 56) run their own setLinkKey and draw before this call finishes.
     */
    public final void setState(final int stateId)
    {
        Fighter targetActor = null;
        // While the world is frozen the call does nothing, and the previous state stays in place.
        if (World.frozen)
        {
            return;
        }
        this.state = stateId;
        reset();
        velocity.set(0, 0, 0);
        targetActor = World.findNearestFighter();
        // The roll is taken every time, but only state 33 uses it, as its branch cutoff.
        int rand = World.random(100);
        int left = 0;
        if (targetActor != null)
        {
            left = isLeftOf(targetActor);
        }
        int centerX = World.cameraX;
        switch (this.state)
        {
        case 3:
            velocity.set(0, 0, 0);
            // Sets how many idle updates state 3 waits before it picks a new action; see
            // hitLimitTable.
            freezeTimer = hitLimitTable[2 == World.difficulty ? 1 : 0];
            setPose(0);
            break;
        case 4:
            setPose(1);
            break;
        case 5:
            resetPose(22);
            break;
        case 12:
            resetPose(0x0e);
            break;
        case 13:
            resetPose(0x0f);
            break;
        case 14:
            stunTimer = 32;
            resetPose(0x17);
            break;
        case 15:
            // actionState 2 is the death path set by onDeath; it enters the hurt handling with
            // pose 0x13 instead of resetting the pose.
            if (actionState == 1)
            {
                resetPose(0x11);
            }
            else if (actionState == 2)
            {
                enterHurt();
                setPose(0x13);
            }
            else
            {
                resetPose(0x1a);
            }
            break;
        case 16:
            resetPose(0x1b);
            break;
        case 17:
            resetPose(0x10);
            break;
        case 18:
            applyHitKnockback();
            setPose(0x24);
            break;
        case 19:
            resetPose(0x23);
            break;
        case 20:
            resetPose(0x0e);
            break;
        case 23:
            setPose(0);
            break;
        case 24:
            // For kind 14 this is compared against ticks to end the wait, and for kind 13 it is
            // counted down once per update until it reaches zero.
            stunned = 15 + World.random(15);
            setPose(0x1d);
            break;
        case 25:
            stunned = World.random(12) + 12;
            maxDx = getSpeedX();
            maxDy = getSpeedY();
            setPose(1);
            break;
        case 26:
            if (kind == 14)
            {
                facing = left;
                // Covers the gap to the target in eleven steps, clamped to the state's speed.
                // Example at speedScale 4096: a dx of 200000 gives 18181, below 20480 and kept; a
                // dx of 300000 gives 27272, which is clamped to 20480.
                maxDx = (targetActor.pos.x - pos.x) / 11;
                if (getSpeedX() < Math.abs(maxDx))
                {
                    maxDx = getSpeedX() * (maxDx >= 0 ? 1 : -1);
                }
                maxDy = (targetActor.pos.y - pos.y) / 11;
                if (getSpeedY() < Math.abs(maxDy))
                {
                    maxDy = getSpeedY() * (maxDy >= 0 ? 1 : -1);
                }
                setPose(0x22);
            }
            else if (kind == 13)
            {
                facing = left;
                // Aims 122880 to one side of the target; dividing by 14 matches the fourteen
                // updates (ticks 3 to 16) in which kind 13's state 26 moves.
                goal.x = targetActor.pos.x + 122880 * (left == 0 ? -1 : 1);
                goal.y = targetActor.pos.y;
                maxDx = (goal.x - pos.x) / 14;
                maxDy = (goal.y - pos.y) / 14;
                setPose(0x1f);
            }
            break;
        case 27:
            // Kind 13 always turns toward the target here; kind 14 keeps its facing once, after
            // state 58 set facingFlipped.
            if (kind == 13 || !facingFlipped)
            {
                facing = left;
            }
            facingFlipped = false;
            velocity.x = getSpeedX() * (left == 0 ? -1 : 1);
            // The vertical sign points toward the target's y; jumped adds 20480 to the speed for
            // this one entry.
            velocity.y = (getSpeedY() + (jumped ? 20480 : 0))
                    * (pos.y < targetActor.pos.y ? 1 : -1);
            jumped = false;
            setPose(0x21);
            break;
        case 28:
            // Picks a point 102400 past the camera center on the side opposite the boss, then
            // spreads the distance over the cached pose frame count minus 2.
            goal.x = centerX + 102400 * (pos.x < centerX ? 1 : -1);
            maxDx = (goal.x - pos.x) / (cachedSpriteCount - 2);
            setPose(0x1f);
            break;
        case 29:
            goal.x = targetActor.pos.x + 532480
                    * (left == 0 ? -1 : 1);
            goal.y = targetActor.pos.y;
            maxDx = (goal.x - pos.x) / 14;
            maxDy = (goal.y - pos.y) / 14;
            setPose(0x1f);
            break;
        case 30:
            // Clears bit 0x8000000, the same bit that states 0 and 23 test to decide whether to
            // hold in state 23.
            flags &= 0xf7ffffff;
            facing = 1;
            stunned = 0;
            maxDx = getSpeedX();
            setPose(0x21);
            break;
        case 31:
            maxDx = landXTable[team];
            maxDy = landYTable[team];
            setPose(1);
            break;
        case 32:
            idleTicks = 0;
            maxDx = getSpeedX() * (left == 0 ? 1 : -1);
            maxDy = 0;
            facing = left;
            hitType = 2;
            setPose(7);
            break;
        case 33:
            idleTicks = 0;
            // Since this.state is already 33, getLimit reads its state-33 threshold; the boss
            // never stays in 33 and goes on to 37 or 34.
            setState(getLimit(0) > rand ? 37 : 34);
            break;
        case 34:
            facing = left;
            hitType = 1;
            setPose(4);
            break;
        case 37:
            hitType = 1;
            setPose(3);
            break;
        case 38:
            idleTicks = 0;
            hitType = 1;
            setPose(5);
            break;
        case 39:
            idleTicks = 0;
            facing = left;
            velocity.x = getSpeedX() * (facing == 0 ? 1 : -1);
            velocity.y = getSpeedY() * (pos.y < targetActor.pos.y ? 1 : -1);
            hitType = 2;
            setPose(0x20);
            break;
        case 42:
            maxDx = getSpeedX() * (facing == 0 ? -1 : 1);
            hitType = 2;
            playSound(46);
            setPose(0x15);
            break;
        case 43:
            idleTicks = 0;
            facing = left;
            maxDx = (targetActor.pos.x - pos.x) / 14;
            maxDy = (targetActor.pos.y - pos.y) / 14;
            stunned = 0;
            flags |= 0x100000;
            setPose(0x2a);
            break;
        case 45:
            facing = left;
            goal.x = targetActor.pos.x + 122880
                    * (left == 0 ? -1 : 1);
            goal.y = targetActor.pos.y;
            maxDx = (goal.x - pos.x) / 14;
            maxDy = (goal.y - pos.y) / 14;
            setPose(0x1f);
            break;
        case 51:
            // A grab needs a held target; without one the boss falls back to idle.
            if (target == null)
            {
                setState(3);
                break;
            }
            // Snaps the boss onto the target and turns the target to face it, then applies strike
            // type 10.
            pos.set(target.pos.x, target.pos.y, pos.z);
            target.facing = facing ^ 1;
            holdTarget();
            target.strike(this, 0, 10, facing, attackDamage());
            setPose(12);
            playSound(45);
            break;
        case 56:
            idleTicks = 0;
            if (target == null)
            {
                setState(3);
                break;
            }
            // The reverse of state 51: the target is pulled onto the boss's position and faces the
            // same way before strike type 9.
            target.pos.set(pos.x, pos.y, pos.z);
            target.facing = facing;
            holdTarget();
            target.strike(this, 0, 9, facing, attackDamage());
            setPose(8);
            playSound(46);
            break;
        case 58:
            idleTicks = 0;
            hitType = 7;
            // Uses the current linkKey; setLinkKey(0) at the end of setState runs only after this
            // strike.
            target.strike(this, linkKey, 7, facing, attackDamage());
            target.timer = 16;
            setPose(10);
            playSound(46);
            break;
        default:
        }
        // Runs for every entered state, including those redirected by nested calls, so the link
        // key never carries over into a new state.
        setLinkKey(0);
        draw();
    }

    /**
     * Runs once per frame: clears attacking, drops any linked target outside the grab states 49 to
     * 58, forces idle while a freeze is pending, and runs the per-kind state logic before physics,
     * drawing and the tick counters.
     */
    public final void onUpdate()
    {
        Fighter targetActor = null;
        if (World.frozen)
        {
            return;
        }
        attacking = false;
        if (49 > state || state > 58)
        {
            releaseLinkedTarget();
        }
        // A pending freezeTimer pulls any other state back to 3; states 3 and 23 are left alone so
        // state 3's countdown can run.
        if (state != 3 && freezeTimer > 0
                && state != 23)
        {
            setState(3);
        }
        targetActor = World.findNearestFighter();
        int left = 0;
        int distX = 0;
        int distY = 0;
        int rand = World.random(100);
        if (targetActor == null)
        {
            // With no fighter to chase, a state that isActiveState rejects goes to idle with a
            // 10-update wait; the later branches read distX and distY as 0.
            if (state != 23 && !isActiveState())
            {
                freezeTimer = 10;
                setState(3);
            }
        }
        else
        {
            left = isLeftOf(targetActor);
            distX = distanceX(targetActor);
            distY = distanceY(targetActor);
        }
        // After a state 5 animation, a target within 204800 horizontally and 122880 vertically
        // triggers the swipe state 27; otherwise the boss idles.
        if (targetActor != null && state == 5 && animDone)
        {
            if (distX < 204800 && distY < 122880)
            {
                setState(27);
            }
            else
            {
                setState(3);
            }
        }
        if (5 <= state && state <= 22)
        {
            runState(state, THROW_SHIFTS);
        }
        else if (14 == kind)
        {
            switch (state)
            {
            case 0:
                // States 0 and 23 hold while flag bit 0x8000000 is set, and that bit is cleared by
                // state 30's entry.
                if ((flags & 0x8000000) != 0)
                {
                    setState(23);
                    break;
                }
                // The fall-through runs state 3's logic in the same update; setState(3) has just
                // loaded freezeTimer, so that pass only decrements it.
                setState(3);
                // fall through to the idle handling
            case 3:
                linkKey = 0;
                linkId = 0;
                if (freezeTimer > 0)
                {
                    freezeTimer--;
                }
                else if (targetActor != null)
                {
                    if (160 <= idleTicks)
                    {
                        idleTicks = 0;
                        setState(45);
                    }
                    else
                    {
                        setState(24);
                    }
                }
                else
                {
                    freezeTimer = 10;
                }
                break;
            case 4:
                linkKey = 0;
                linkId = 0;
                break;
            case 23:
                if ((flags & 0x8000000) == 0)
                {
                    setState(3);
                }
                break;
            case 24:
                if (204800 > distX)
                {
                    setState(27);
                    break;
                }
                if (!isInView(-0x4B000))
                {
                    setState(28);
                    break;
                }
                if (isOtherActive())
                {
                    jumped = true;
                    setState(27);
                    break;
                }
                // Waits until ticks passes the wait drawn on entry, then splits one roll in three.
                // Example with diff 0 and phase 0: getLimit(0) is 30 and getLimit(1) is 30 + 50 =
                // 80, so a roll of 20 picks 31, 60 picks 43, and 90 picks 25.
                if (stunned < ticks)
                {
                    if (getLimit(0) > rand)
                    {
                        setState(31);
                    }
                    else if (getLimit(1) > rand)
                    {
                        setState(43);
                    }
                    else
                    {
                        setState(25);
                    }
                }
                break;
            case 25:
                if (isOtherActive())
                {
                    jumped = true;
                    setState(27);
                    break;
                }
                // Approaches a point 61440 beside the target, then lunges with 26 when level
                // within 81920 or swipes with 27 when not.
                goal.x = targetActor.pos.x + 61440
                        * (isLeftOf(targetActor) == 0 ? -1 : 1);
                goal.y = targetActor.pos.y;
                Fighter.moveTowardGoalStep(this);
                if (327680 > distX)
                {
                    if (81920 > distY)
                    {
                        setState(26);
                    }
                    else
                    {
                        setState(27);
                    }
                }
                break;
            case 26:
                if (2 == ticks)
                {
                    playSound(45);
                }
                // Moves by the clamped step set on entry on every update of the lunge, not only a
                // fixed tick window.
                pos.x += maxDx;
                pos.y += maxDy;
                if (animDone)
                {
                    if (102400 > distX && 40960 > distY)
                    {
                        Fighter grabTarget;
                        // The grab tries only at the end of the lunge and only when close. Kind 3
                        // fighters are never grabbed. target must be set before setState(56),
                        // because state 56's entry falls back to idle when target is null.
                        grabTarget = findTarget(81920, 40960);
                        if (grabTarget != null && grabTarget.kind != 3)
                        {
                            target = grabTarget;
                            setState(56);
                            World.pause();
                            playSound(57);
                            grabTarget.spawnSpark(0, 0, 32);
                            grabTarget.stopTimer = 10;
                            stopTimer = 10;
                            velocity.set(0, 0, 0);
                        }
                        else
                        {
                            setState(3);
                        }
                    }
                    else
                    {
                        setState(27);
                    }
                }
                break;
            case 27:
                if (2 == ticks)
                {
                    playSound(45);
                }
                if (animDone)
                {
                    setState(3);
                }
                break;
            case 28:
                if (ticks < 14)
                {
                    pos.x += maxDx;
                }
                if (animDone)
                {
                    setState(3);
                }
                break;
            case 30:
                pos.x += maxDx;
                // stunned was zeroed on entry and here counts finished animations. Because of
                // short-circuit evaluation it only increments when animDone is true. The second
                // completion switches to pose 0x1f, and the third returns the boss to idle.
                if (animDone && ++stunned == 2)
                {
                    setPose(0x1f);
                }
                if (3 == stunned && animDone)
                {
                    setState(3);
                }
                break;
            case 31:
                if (isOtherActive())
                {
                    jumped = true;
                    setState(27);
                    break;
                }
                // Aims 204800 beside the target and 122880 further away vertically, then swipes
                // with 27 when roughly level or dashes with 39 otherwise.
                goal.x = targetActor.pos.x + 204800
                        * (isLeftOf(targetActor) == 0 ? -1 : 1);
                goal.y = targetActor.pos.y + 122880
                        * (pos.y < targetActor.pos.y ? -1 : 1);
                Fighter.moveTowardGoalStep(this);
                if (450560 > distX)
                {
                    setState(81920 > distY ? 27 : 39);
                }
                break;
            case 39:
                if (8 == ticks)
                {
                    playSound(46);
                }
                if (animDone)
                {
                    setState(3);
                }
                break;
            case 43:
                if (2 == ticks)
                {
                    playSound(45);
                }
                // Moves only during the first fourteen ticks; entry set maxDx/maxDy to a
                // fourteenth of the gap to the target.
                if (14 > ticks)
                {
                    pos.x += maxDx;
                    pos.y += maxDy;
                }
                if (animDone)
                {
                    // After the animation ends, it holds the last frame, adds stop time and counts
                    // held updates in stunned until chainLimitTable is exceeded; a hit during this
                    // state can move it on to 51 through checkHits.
                    stopTimer++;
                    frameIndex = sprite.frameCount() - 1;
                    stunned++;
                    if (chainLimitTable[2 == World.difficulty ? 1 : 0] < stunned)
                    {
                        setState(3);
                    }
                }
                break;
            case 45:
                // Moves during ticks 3 through 16, fourteen updates that match the divisor of 14
                // in state 45's entry.
                if (2 < ticks && ticks < 17)
                {
                    pos.x += maxDx;
                    pos.y += maxDy;
                }
                if (animDone)
                {
                    idleTicks = 0;
                    Fighter comboTarget;
                    comboTarget = findTarget(163840, 40960);
                    // Gives up when nothing is in the 163840 by 40960 box or the find returns a
                    // kind 3 fighter; otherwise it turns, stores the target and enters the grab
                    // state 56.
                    if (comboTarget == null || comboTarget.kind == 3)
                    {
                        setState(3);
                        break;
                    }
                    facing = isLeftOf(comboTarget);
                    target = comboTarget;
                    setState(56);
                    World.pause();
                    playSound(57);
                    comboTarget.spawnSpark(0, 0, 32);
                    comboTarget.stopTimer = 10;
                    stopTimer = 10;
                    velocity.set(0, 0, 0);
                }
                break;
            case 51:
                // grabTarget(false, 81920) runs every update while the throw animation plays; at
                // its end the boss turns around and finishes with state 58.
                grabTarget(false, 81920);
                if (animDone)
                {
                    facing ^= 1;
                    setState(58);
                }
                break;
            case 56:
                if (animDone)
                {
                    releaseLinkedTarget();
                    setState(3);
                }
                break;
            case 58:
                grabTarget(true, 0);
                if (ticks == 7)
                {
                    playSound(30);
                }
                if (animDone)
                {
                    // Marks the facing flip so state 27's entry keeps it instead of turning back
                    // toward the target.
                    facingFlipped = true;
                    facing ^= 1;
                    setState(27);
                }
                break;
            default:
                break;
            }
        }
        else
        {
            switch (state)
            {
            case 0:
                if ((flags & 0x8000000) != 0)
                {
                    setState(23);
                    break;
                }
                setState(3);
                // fall through to the idle handling
            case 3:
                linkKey = 0;
                linkId = 0;
                if (freezeTimer > 0)
                {
                    freezeTimer--;
                }
                else if (targetActor != null)
                {
                    // The same idle flow as kind 14, but a long idle starts the lunge 26 instead
                    // of the rush 45.
                    if (160 <= idleTicks)
                    {
                        idleTicks = 0;
                        setState(26);
                    }
                    else
                    {
                        setState(24);
                    }
                }
                else
                {
                    freezeTimer = 10;
                }
                break;
            case 4:
                linkKey = 0;
                linkId = 0;
                break;
            case 23:
                if ((flags & 0x8000000) == 0)
                {
                    setState(3);
                }
                break;
            case 24:
                if (isOtherActive())
                {
                    jumped = true;
                    setState(27);
                    break;
                }
                // Counts down the wait drawn on entry; the other-fighter branch above returns
                // before this decrement, and the roll happens only when the count lands exactly on
                // zero.
                stunned--;
                if (204800 > distX)
                {
                    setState(27);
                }
                else if (!isInView(-0x4B000))
                {
                    setState(28);
                }
                else if (stunned == 0)
                {
                    // Example with diff 0 and health above half: the threshold is rangeTable[0][0]
                    // = 30, so a roll of 20 picks the charge 29 and 50 picks the lunge 26.
                    setState(getLimit(0) > rand ? 29 : 26);
                }
                break;
            case 25:
                goal.x = targetActor.pos.x + 61440
                        * (left == 0 ? -1 : 1);
                goal.y = targetActor.pos.y;
                Fighter.moveTowardGoalStep(this);
                if (327680 > distX)
                {
                    setState(40960 > distY ? 26 : 27);
                }
                break;
            case 26:
                if (2 == ticks)
                {
                    playSound(45);
                }
                if (2 < ticks && ticks < 17)
                {
                    pos.x += maxDx;
                    pos.y += maxDy;
                }
                if (animDone)
                {
                    // Below 70% of max health (20000 / 10 * 7 = 14000) and with a roll under
                    // reachTable (10 normally, 60 on difficulty 2), it goes to 38; otherwise to
                    // 33.
                    setState(health < MAX_HEALTH[team] / 10 * 7 && getLimit(0) > rand ? 38 : 33);
                }
                break;
            case 27:
                if (2 == ticks)
                {
                    playSound(45);
                }
                if (animDone)
                {
                    setState(3);
                }
                break;
            case 28:
                if (ticks < 14)
                {
                    pos.x += maxDx;
                }
                if (animDone)
                {
                    setState(3);
                }
                break;
            case 29:
                if (2 < ticks && ticks < 17)
                {
                    pos.x += maxDx;
                    pos.y += maxDy;
                }
                if (animDone)
                {
                    setState(32);
                }
                break;
            case 32:
                if (2 < ticks)
                {
                    pos.x += maxDx;
                    pos.y += maxDy;
                }
                // Dust trails during ticks 8 to 25 of the charge.
                if (7 < ticks && ticks < 26)
                {
                    spawnDust(24, 0, 0);
                }
                // Across this window the horizontal step shrinks by a fifth each update, for
                // example 20480, then 16384, then 13108, and frameIndex-- keeps the animation from
                // advancing.
                if (11 <= ticks && ticks <= comboLimitTable[2 == World.difficulty ? 1 : 0])
                {
                    maxDx -= maxDx / 5;
                    frameIndex--;
                }
                if (animDone)
                {
                    setState(24);
                }
                break;
            case 34:
                if (animDone)
                {
                    setState(3);
                }
                break;
            case 37:
                if (animDone)
                {
                    setState(34);
                }
                break;
            case 38:
                if (animDone)
                {
                    setState(42);
                }
                break;
            case 42:
                if (4 <= ticks && ticks < 16)
                {
                    pos.x += maxDx;
                }
                // Dust spawns while the animation is on frame 13.
                if (13 == frameIndex)
                {
                    spawnDust(0, 0, 0);
                }
                // Stepping frameIndex back during ticks 16 to 23 holds the landing frame for eight
                // updates before the animation can finish.
                if (16 <= ticks && ticks <= 23)
                {
                    frameIndex--;
                }
                if (animDone)
                {
                    setState(3);
                }
                break;
            case 49:
                // Keeps the target pinned on the boss and facing it; after tick 8 it strikes with
                // type 6 for a fixed 800 and moves to 58.
                target.timer = 2;
                target.pos.copyFrom(pos);
                target.facing = facing ^ 1;
                flags |= 0x10;
                if (ticks > 8)
                {
                    target.strike(this, linkKey, 6, facing, 800);
                    target.timer = 16;
                    setState(58);
                }
                break;
            case 58:
                if (animDone)
                {
                    setState(3);
                }
                break;
            default:
                break;
            }
        }
        // Physics and drawing run after the state logic, so positions moved by maxDx/maxDy above
        // are drawn this frame.
        super.updatePhysics();
        draw();
        idleTicks++;
        // Every 32 updates the state-15 hit count resets; strike also zeroes secondTick on each
        // hit in state 15.
        if (32 <= ++secondTick)
        {
            frameTick = 0;
            secondTick = 0;
        }
    }

    public final void onEnter()
    {
        // Registers the boss's sprite with the renderer.
        Renderable.addObject(sprite);
    }

    /**
     * Picks damage by current state. Table entries get +100 on difficulty 2, while fixed returns
     * skip that bonus. Example: state 42, team 1, difficulty 2 gives damageTableD[1][1] = 5000 +
     * 100 = 5100; on another difficulty, team 0 gives 2000.
     */
    private int attackDamage()
    {
        int diff = 2 == World.difficulty ? 1 : 0;
        int base = 0;
        switch (state)
        {
        case 32:
        case 40:
            base = damageTableA[diff][team];
            break;
        case 33:
        case 34:
            base = damageTableB[diff][team];
            break;
        case 35:
            return 200;
        case 36:
            return 200;
        case 37:
            return 500;
        case 38:
            base = damageTableC[diff][team];
            break;
        case 39:
            base = damageTableF[diff][team];
            break;
        case 42:
            base = damageTableD[diff][team];
            break;
        case 43:
        case 58:
            base = damageTableE[diff][team];
            break;
        case 53:
            return 500;
        case 54:
            return 500;
        case 55:
            return 1000;
        case 56:
            base = damageTableG[diff][team];
            break;
        default:
            break;
        }
        return base + (2 == World.difficulty ? 100 : 0);
    }

    /**
     * Called to resolve the current attack. On a landed hit it adds hit-stop, pauses the world for
     * the heavy attacks 32 and 42, and turns a landed state 43 into the throw 51 when a non-kind-3
     * fighter is within 122880 by 40960.
     */
    public final void checkHits()
    {
        Yaksa actor = this;
        if (actor.tryAttackHit(actor.attackDamage(), 0))
        {
            if (actor.state != 43)
            {
                actor.stopTimer += 2;
            }
            if (actor.state == 32
                    || actor.state == 42)
            {
                playSound(30);
                World.pause();
            }
            if (actor.state == 43)
            {
                Fighter target;
                target = actor.findTarget(122880, 40960);
                if (target != null && target.kind != 3)
                {
                    // The field target is set before setState(51), whose entry needs it to snap
                    // onto the victim.
                    actor.target = target;
                    actor.target.spawnSpark(0, 0, 36);
                    World.pause();
                    actor.stopTimer = 10;
                    actor.flags |= 0x10;
                    playSound(57);
                    actor.setState(51);
                    actor.velocity.set(0, 0, 0);
                }
            }
        }
    }

    /**
     * Applies an incoming hit through takeHit, which returns the next state or zero to stay put.
     */
    public final void strike(final Fighter attacker, final int linkCode, final int type,
            final int facing, final int damage)
    {
        int nextState;
        if ((nextState = takeHit(attacker, linkCode, type, facing, damage)) > 0)
        {
            setState(nextState);
        }
        if (state == 15)
        {
            secondTick = 0;
            // The seventh hit taken in state 15, with no gap of 32 updates between hits, breaks
            // out with the swipe 27; the death path, actionState 2, never breaks out.
            if (7 <= ++frameTick)
            {
                frameTick = 0;
                if (actionState != 2)
                {
                    setState(27);
                }
            }
        }
    }

    /**
     * Reports whether this boss can be targeted, which is allowed only from idle, walking, the
     * wait and approach states, the charge 32, state 42 from frame 16 on, and state 43 once its
     * animation has ended.
     */
    public final boolean canBeTargeted()
    {
        if (World.isBusy())
        {
            return false;
        }
        if (timer > 0 || grabbed || freezeTimer > 0)
        {
            return false;
        }
        switch (this.state)
        {
        case 43:
            // Until its animation ends, state 43 refuses; once it has ended, control falls through
            // into the accepted states.
            if (!animDone)
            {
                return false;
            }
        case 3:
        case 4:
        case 24:
        case 25:
        case 32:
        case 42:
            break;
        default:
            return false;
        }
        if (this.state == 42 && this.frameIndex < 16)
        {
            return false;
        }
        return true;
    }

    /**
     * Enters state 15 with actionState 2 only when canStopMoving allows it; in that state strike
     * will not push the boss out into 27.
     */
    public final void onDeath()
    {
        if (canStopMoving())
        {
            actionState = 2;
            setState(15);
        }
    }

    public final void onRemoved()
    {
        dispose();
    }

    /**
     * Horizontal speed for the current kind and state, 0 for any pair not listed. A
     * World.speedScale other than 4096 scales it by speedScale / 4096 through a long product to
     * avoid int overflow; for example 20480 at a scale of 2048 becomes 10240.
     */
    private int getSpeedX()
    {
        int speed = 0;
        switch (this.kind)
        {
        case 13:
            switch (this.state)
            {
            case 3:
            case 25:
                speed = speedXTable[team];
                break;
            case 26:
                speed = attackXTable[team];
                break;
            case 27:
                speed = hitXTable[team];
                break;
            case 32:
                speed = fallXTable[team];
                break;
            case 42:
                speed = rollXTable[team];
                break;
            default:
                break;
            }
            break;
        case 14:
            switch (this.state)
            {
            case 25:
            case 31:
                speed = speedXTable[team];
                break;
            case 26:
                speed = guardXTable[team];
                break;
            case 27:
            case 28:
                speed = hitXTable[team];
                break;
            case 30:
                speed = speedXTable[team];
                break;
            case 39:
                speed = dashXTable[team];
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        if (4096 != World.speedScale)
        {
            speed = (int) ((long) speed * World.speedScale >> 12);
        }
        return speed;
    }

    /**
     * Vertical counterpart of getSpeedX, with the same per-kind state lists and the same
     * speedScale scaling.
     */
    private int getSpeedY()
    {
        int speed = 0;
        switch (this.kind)
        {
        case 13:
            switch (this.state)
            {
            case 3:
            case 25:
                speed = speedYTable[team];
                break;
            case 26:
                speed = attackYTable[team];
                break;
            case 27:
                speed = hitYTable[team];
                break;
            case 32:
                speed = fallYTable[team];
                break;
            default:
                break;
            }
            break;
        case 14:
            switch (this.state)
            {
            case 25:
            case 31:
                speed = speedYTable[team];
                break;
            case 26:
                speed = jumpXTable[team];
                break;
            case 27:
                speed = hitYTable[team];
                break;
            case 39:
                speed = jumpYTable[team];
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        if (4096 != World.speedScale)
        {
            speed = (int) ((long) speed * World.speedScale >> 12);
        }
        return speed;
    }

    /**
     * Returns the percentage threshold the random roll is compared against to pick the next action in the current state.
     */
    private int getLimit(final int part)
    {
        int result = 0;
        int diff = 2 == World.difficulty ? 1 : 0;
        // phase is 0 while health is above half of max and 1 otherwise; part is ignored for kind
        // 13.
        int phase = MAX_HEALTH[team] / 2 < health ? 0 : 1;
        switch (this.kind)
        {
        case 13:
            int stance = 0;
            // Kind 13's stance is 0 above half health, 1 above 36%, and 2 otherwise. With max
            // 20000 the cutoffs are 10000 and 20000 / 100 * 36 = 7200, so health 8000 gives stance
            // 1 and 7000 gives stance 2.
            if ((stance = MAX_HEALTH[team] / 2 < health ? 0 : 1) > 0)
            {
                stance = MAX_HEALTH[team] / 100 * 36 < health ? 1 : 2;
            }
            switch (this.state)
            {
            case 24:
                result = rangeTable[diff][phase];
                break;
            case 26:
                result = reachTable[diff];
                break;
            case 33:
                result = stanceRangeTable[diff][stance][1];
                break;
            default:
                break;
            }
            break;
        case 14:
            switch (this.state)
            {
            case 24:
                switch (part)
                {
                case 0:
                    result = recoveryTable[diff][phase];
                    break;
                case 1:
                    // The second cutoff is cumulative, so in state 24 the roll's range splits into
                    // three bands instead of two overlapping ones.
                    result = recoveryTable[diff][phase]
                            + startupTable[diff][phase];
                    break;
                default:
                    break;
                }
                break;
            case 25:
                switch (part)
                {
                case 0:
                    result = startupTable[diff][phase];
                    break;
                case 1:
                    result = recoveryTable[diff][phase];
                    break;
                default:
                    break;
                }
                break;
            case 26:
                switch (part)
                {
                case 0:
                    result = windupTable[diff][phase];
                    break;
                case 1:
                    result = cooldownTable[diff][phase];
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Scans every entry of World.actors, each cast to Fighter, and reports whether any kind 3
     * fighter is in state 33; kind 14 answers with a boosted state 27 and kind 13 with state 27.
     */
    private static boolean isOtherActive()
    {
        boolean found = false;
        for (int i = 0; i < World.actors.size(); i++)
        {
            Fighter actor;
            if ((actor = (Fighter) World.actors.elementAt(i)).kind == 3
                    && actor.state == 33)
            {
                found = true;
            }
        }
        return found;
    }

}
