/*
 * Drives a fighter labeled JACK through numbered states. Each frame, onUpdate measures the hero's
 * distance, runs the current state's logic, applies physics, shifts the dash afterimage trail,
 * switches stage music by health and draws. States 6 to 22 go to runState and all other states are
 * handled locally. setState resets the fighter and prepares the pose, goal and per-frame speeds
 * for the new state. getSpeedX and getSpeedY read those speeds from per-team tables, keyed by the
 * state just set, and scale them by World.speedScale. The field stunned is reused as a frame
 * counter by the sway and dash states.
 */
package main;

public final class Jack extends Fighter {

    /** 初始生命值 */
    private static final int[] ninjaHealth = new int[]{20000, 20000},
            moveStep = new int[]{10240, 8192, 8192},
            turnStep = new int[]{18432, 8192, 8192},
            /* 各状态下的横向、纵向速度 */
            chaseSpeeds = new int[]{24576, 23756, 23756},
            turnSpeeds = new int[]{22118, 21299, 21299},
            attackSpeeds = new int[]{24576, 23756, 23756},
            retreatSpeeds = new int[]{22118, 21299, 21299},
            fleeSpeeds = new int[]{35225, 23756, 23756},
            stunSpeeds = new int[]{13107, 21299, 21299};
    /**
     * swayDir flips between 0 and 1 in state 27 to choose a rightward or leftward sway. hitStage
     * counts how many stage-2 music changes have been made, from 0 to 3.
     */
    private int swayDir,            // 摇摆方向
            hitStage;                // 当前阶段
    /**
     * Static, so every Jack shares these four actors. Each constructor replaces all four, and
     * onRemoved clears all four slots.
     */
    private static Actor[] bodyParts;       // 残影. 4个
    /**
     * trail[0] holds the newest position and trail[3] the oldest; during a dash they are shifted
     * on every even value of stunned.
     */
    private Vec3[] trail;              // 残影坐标
    /**
     * The row is chosen by difficulty (row 1 when difficulty is 2) and the column by team;
     * checkHits adds another 100 at difficulty 2.
     */
    private static final int[][] approachSpeeds = new int[][]{{1400, 1400, 1400}, {1400, 1400, 1400}},
            chargeSpeeds = new int[][]{{1800, 1800, 1800}, {1800, 1800, 1800}};

    public Jack(Sprite spriteSheet, int team, int x, int y, int z, int facing, int weight) {
        // Starting health is read from ninjaHealth[team], and that table has two entries, so team
        // must be 0 or 1.
        super(11, team, x, y, z, facing, weight);

        flags |= 0x8401;
        sprite = new Actor(0, spriteSheet, 0x0e);          // 角色实体
        // The array is allocated only once, but the loop below still overwrites its four entries
        // with actors built from this sprite sheet.
        if (bodyParts == null) {
            bodyParts = new Actor[4];
        }
        this.trail = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            bodyParts[i] = new Actor(0, spriteSheet, 0x0e);
            this.trail[i] = new Vec3(0, 0, 0);
            bodyParts[i].setFlags(4);
            // The transform is 65536 (mirrored) when facing is non-zero, the same rule draw uses.
            bodyParts[i].setTransform(0 == this.facing ? 0 : 65536);
            bodyParts[i].setRenderMode(0x02);
            bodyParts[i].priority = 383;
        }
        this.shadow = new SeparationForce(this.pos, new Vec3(65536, 32768, 131072));
        this.stunned = 0;
        this.swayDir = 0; // 初始摇摆方向
        this.ageCounter = 0;
        this.hitStage = 0;  // 初始阶段
        this.attacking = false;
        this.health = ninjaHealth[this.team];
        // step and shownHealth both start from the full starting health.
        this.step = this.health;
        this.shownHealth = World.healthToBar(this.health);
        this.label = "JACK";
    }

    /** 帧动画 */
    public final void onUpdate() {
        // The hero may be null; in that case hDis and vDis stay 0.
        final Fighter fighter = World.findHero();      // 获取主角
        int hDis = 0, vDis = 0;
        if (fighter == null) {              // 如果主角不在
            // With no hero, the fighter drops back to idle unless it is in state 23 or an active
            // state.
            if (this.state != 23 && !this.isActiveState()) {
                this.setState(3);
            }
        } else {
            hDis = this.distanceX(fighter);        // 比较距离
            vDis = this.distanceY(fighter);
        }

        /* 针对各种状态处理 */
        this.attacking = false;
        // A pending freezeTimer forces the idle state (except in state 23), where the timer counts
        // down before the next approach.
        if (this.state != 3 && this.freezeTimer > 0 && this.state != 23) {
            this.setState(3);
        }
        stateSwitch:
        {
            // States 6 to 22 are handled entirely by runState with THROW_SHIFTS; only states
            // outside that range reach the switch below.
            if (5 < this.state && this.state <= 22) {
                this.runState(this.state, THROW_SHIFTS);
                break stateSwitch;
            }

            switch (this.state) {
                // Cases 0 and 3 use a plain break, which leaves only the switch, so they go on to
                // the idle code after it; every other case leaves the whole block.
                case 0:
                    if ((this.flags & 0x8000000) != 0) {
                        this.setState(23);
                        break stateSwitch;
                    }
                    this.setState(3);
                    break;

                case 3:
                    break;

                case 4:
                    this.linkKey = 0;
                    this.linkId = 0;                // 未关联
                    break stateSwitch;

                case 5:
                    if (this.animDone) {
                        // When the animation ends, the fighter dashes (state 32) if the hero is
                        // within 245760 horizontally and 40960 vertically; otherwise it idles.
                        if (fighter != null && 245760 > hDis && 40960 > vDis) {
                            this.setState(32);
                        } else {
                            this.setState(3);
                        }
                    }
                    break stateSwitch;

                case 23:
                    if ((this.flags & 0x8000000) == 0) {
                        this.setState(3);
                    }
                    break stateSwitch;

                case 25:
                    // The held direction keys move the fighter: 8192 raises y, 32768 lowers y,
                    // 4096 lowers x and 16384 raises x.
                    if (Input.isHeld(8192)) {
                        this.pos.y += this.getSpeedY();
                    } else if (Input.isHeld(32768)) {
                        this.pos.y -= this.getSpeedY();
                    }

                    if (Input.isHeld(4096)) {
                        this.pos.x -= this.getSpeedX();
                    } else if (Input.isHeld(16384)) {
                        this.pos.x += this.getSpeedX();
                    }

                    // The checks run in priority order: hero flag set gives an attack; too close
                    // horizontally gives a back-off; not facing the hero gives a dash; no key held
                    // gives a sway; away from the player gives a reposition.
                    if ((fighter.flags & 0x20000) != 0) {
                        this.setState(31);
                    } else if (409600 > hDis) {
                        this.setState(29);
                    } else if (!isFacing(fighter)) {         // 面对主角
                        this.setState(32);
                    } else if (!isDirectionHeld()) {
                        this.setState(27);
                    } else if (!this.isNearPlayer()) {
                        this.setState(30);
                    }
                    break stateSwitch;

                case 27:
                    // State 27 counts stunned down from 30 to 0, then reloads 30 and flips
                    // swayDir. Each frame moves 5461 in x. While stunned is above 15, y rises when
                    // swayDir is 0 and falls when it is 1; at 15 or below this reverses, giving an
                    // arc of about 14 frames one way and 16 the other.
                    if (this.stunned > 0) {
                        this.stunned--;
                    } else {
                        this.stunned = 0x1e;    // 转向
                        this.swayDir = this.swayDir ^ 0x01;
                    }

                    // Facing toward the hero is refreshed only every fourth tick.
                    if ((this.ticks & 0x03) == 0) { // 面对主角
                        this.facing = this.isLeftOf(fighter);
                    }

                    if (this.swayDir == 0) {
                        this.pos.x += 5461;

                        if (15 >= this.stunned) {
                            this.pos.y -= 5461;
                        } else {
                            this.pos.y += 5461;
                        }
                    } else {
                        this.pos.x -= 5461;

                        if (15 < this.stunned) {
                            this.pos.y -= 5461;
                        } else {
                            this.pos.y += 5461;
                        }
                    }

                    // The last branch does not break, so the 120-tick check and the key checks
                    // below can still change the state again in the same frame. For example, with
                    // starting health 20000, a close hero triggers an attack while health is above
                    // 10000 and a dash otherwise.
                    if (409600 > hDis) {
                        this.setState(29);
                        break stateSwitch;
                    } else if ((fighter.flags & 0x20000) != 0) {
                        this.setState(31);
                        break stateSwitch;
                    } else if (204800 > hDis && 40960 > vDis) {
                        if (ninjaHealth[this.team] / 2 < this.health) {          // 血量大于一半
                            this.setState(31);
                        } else {
                            this.setState(32);
                        }
                    }

                    // Whenever ticks is a multiple of 120, the fighter switches to state 28 to
                    // open distance.
                    if (this.ticks % 120 == 0) {
                        this.setState(28);
                        break stateSwitch;
                    }

                    if (isDirectionHeld()) {
                        this.setState(25);
                        break stateSwitch;
                    } else if (!this.isNearPlayer()) {
                        this.setState(30);
                    }
                    break stateSwitch;

                case 28:  // 拉开距离
                    // The goal is 204800 from the hero on the fighter's current side and 40960
                    // below the hero's y. For example, hero x 1000000 and own x 1300000 give goal
                    // x 1204800.
                    if (fighter.pos.x < this.pos.x) {
                        this.goal.x = fighter.pos.x + 204800;
                    } else {
                        this.goal.x = fighter.pos.x - 204800;
                    }
                    this.goal.y = fighter.pos.y - 40960;

                    this.moveTowardTarget(0);
                    // Arriving within 20480 of the goal starts an attack; otherwise the fighter
                    // gives up and idles once ticks passes 60.
                    if (this.isWithin(20480, 20480)) {
                        this.setState(31);
                        break stateSwitch;
                    } else if (this.ticks - 60 > 0) {
                        this.setState(3);
                    }
                    break stateSwitch;

                case 29:
                    if ((this.ageCounter & 3) == 0) {
                        this.facing = this.isLeftOf(fighter);
                    }

                    // State 29 backs away: it steps away from the hero in x every frame, and in y
                    // only while the vertical gap is under 81920.
                    if (this.pos.x < fighter.pos.x) {
                        this.pos.x -= this.getSpeedX();
                    } else {
                        this.pos.x += this.getSpeedX();
                    }

                    if (81920 > vDis) {
                        if (this.pos.y < fighter.pos.y) {
                            this.pos.y -= this.getSpeedY();
                        } else {
                            this.pos.y += this.getSpeedY();
                        }
                    }

                    // The fighter attacks only if the hero is within 286720 horizontally, within
                    // 40960 vertically and not fallen.
                    if (286720 > hDis && 40960 > vDis && !fighter.isFallen()) {
                        this.setState(31);
                        break stateSwitch;
                    } else if (!this.isNearPlayer()) {
                        this.setState(30);
                        break stateSwitch;
                    } else if (30 < this.ticks) {
                        this.setState(3);
                    }
                    break stateSwitch;

                case 30:
                    // State 30 heads for the goal set in setState: 655360 right of the left edge,
                    // at the top or bottom of the lane.
                    this.moveTowardTarget(0);
                    if (286720 > hDis && 40960 > vDis && !fighter.isFallen()) {
                        this.setState(31);
                        break stateSwitch;
                    } else if (this.isWithin(0, 0)) {
                        this.setState(3);
                    }

                    // timer is set to 3 every frame in this state, and canBeTargeted refuses while
                    // timer is positive.
                    this.timer = 3;
                    break stateSwitch;

                // 状态31:攻击
                case 31:
                    if (this.animDone) {                         // 播放完成
                        this.setState(29);
                    }
                    break stateSwitch;

                // 状态32:冲刺攻击
                case 32:
                    // The dash waits 5 ticks. Then stunned counts up from 0. While it is below 27
                    // (26 frames), the fighter moves by the per-frame maxDx and maxDy fixed in
                    // setState and spawns dust. When it passes 35, the fighter returns to idle.
                    if (5 < this.ticks) {
                        this.stunned++;
                        this.stopTimer++;

                        if (this.stunned - 27 < 0) {
                            this.spawnDust(0x1e, 0, 0);
                            this.pos.x += this.maxDx;
                            this.pos.y += this.maxDy;
                        }

                        if (this.stunned - 35 > 0) {
                            this.setState(3);
                        }
                    }
                    break stateSwitch;

                default:
                    break stateSwitch;
            }

            // 状态0、3: 待机
            this.linkKey = 0;
            // Only state 3 and state 0 without the flag get here. Links and velocity are cleared
            // so that an idle fighter does not drift.
            this.linkId = 0;
            this.velocity.set(0, 0, 0);

            // Once freezeTimer reaches zero, a present hero starts the approach (state 25); with
            // no hero, the timer is re-armed for 10 frames.
            if (this.freezeTimer > 0) {
                this.freezeTimer--;         // 冻结时间自减
            } else if (fighter != null) {
                this.setState(25);
            } else {
                this.freezeTimer = 0x0a;    // 主角不在, 冻结
            }
        }

        // Physics runs before the trail update, so the trail records the position after this
        // frame's movement.
        super.updatePhysics();
        // 移动残影
        if (this.state == 32 && this.stunned % 2 == 0) {
            int i = 3;
            for (; i > 0; i--) {
                this.trail[i].copyFrom(this.trail[i - 1]);
            }
            this.trail[0].copyFrom(this.pos);
        }

        // On stage 2, tracks change once each: track 3 at once, track 2 at health 13000 or less,
        // and track 5 at 3000 or less. Advancing hitStage prevents repeats.
        if (World.stage == 2) {
            if (this.hitStage == 0) {
                Music.play(3, true);
                this.hitStage++;
            } else if (this.hitStage == 1) {
                if (this.health <= 13000) {
                    Music.play(2, true);
                    this.hitStage++;
                }
            } else if (this.hitStage == 2) {
                if (this.health <= 3000) {
                    Music.play(5, true);
                    this.hitStage++;
                }
            }
        }
        this.draw();
    }

    public final void checkHits() {
        // Example: in state 31 at difficulty 2 for team 0, scaleInc is 1400 + 100 = 1500. States
        // other than 31 and 32 use 1000.
        int selRow = 2 == World.difficulty ? 1 : 0,
                scaleInc = 0;
        switch (this.state) {
            case 31:
                scaleInc = approachSpeeds[selRow][this.team] + (2 == World.difficulty ? 100 : 0);
                break;
            case 32:
                scaleInc = chargeSpeeds[selRow][this.team] + (2 == World.difficulty ? 100 : 0);
                break;
            default:
                scaleInc = 1000;
                break;
        }

        this.tryAttackHit(scaleInc, 0);
    }

    public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
        // takeHit returns the state to enter; zero or less leaves the current state unchanged.
        final int l = takeHit(attacker, linkCode, type, facing, damage); // 接受伤害
        if (l > 0) {
            this.setState(l);
        }
    }

    public final void onDeath() {
        // actionState 2 makes setState(15) take the enterHurt branch with pose 6.
        if (this.canStopMoving()) {
            this.actionState = 2;
            this.setState(15);
        }
    }

    public final void onEnter() {
        Renderable.addObject(this.sprite);
        // Afterimages are submitted for rendering only once the dash has run past 5 ticks, the
        // same point at which it starts moving.
        if (this.state - 32 == 0 && this.ticks - 5 > 0) {
            for (int i = 0; i < 4; i++) {
                Renderable.addObject(bodyParts[i]);
            }
        }
    }

    public final void onRemoved() {
        this.dispose();
        // The static afterimage slots are cleared for every Jack, not just for this one.
        for (int i = 0; i < 4; i++) {
            if (bodyParts[i] != null) {
                bodyParts[i] = null;
            }
        }
    }

    public final boolean canBeTargeted() {
        // The fighter cannot be targeted while timer is positive or while grabbed. In state 15 it
        // can be targeted only while actionState is 1.
        if (this.timer > 0 || this.grabbed) {
            return false;
        }

        switch (this.state) {
            default:
                return false;

            case 3:
            case 4:
            case 7:
            case 25:
            case 27:
            case 28:
            case 29:
            case 31:
                return true;

            case 15:
                return this.actionState == 1;
        }
    }

    protected final void draw() {
        super.draw();
        for (int i = 0; i < 4; i++) {
            // Screen x is world x minus the camera plus half the screen width. Screen y also
            // subtracts z, so raised points draw higher.
            int j = this.trail[i].x - World.cameraX + World.halfWidth;
            int k = this.trail[i].y - this.trail[i].z - World.cameraY + World.halfHeight;
            // Afterimages sit on layers 1 to 4 below the fighter's layer when maxDy is zero or
            // more, and 1 to 4 above it when maxDy is negative.
            int l = this.maxDy >= 0 ? -i - 1 : i + 1;
            bodyParts[i].setPose(this.getDrawLayer() + l, j, k, 2, 4, 0 == this.facing ? 0 : 65536);
        }
    }

    private void moveTowardTarget(int i) {

        int j = 0,
                k = 0;
        Fighter fighter = World.findHero();
        if (this.stunned > 0) {
            this.stunned--;
        }
        // Besides stepping toward the goal, this decrements stunned and refreshes facing every
        // fourth call.
        this.ageCounter++;

        // 面对主角
        if ((this.ageCounter & 3) == 0) {
            this.facing = this.isLeftOf(fighter);
        }
        // Each axis moves toward the goal, clamped to plus or minus maxDx or maxDy. For example, a
        // gap of 30000 with maxDx 8192 moves 8192 this frame.
        if ((j = this.goal.x - this.pos.x) > this.maxDx) {
            j = this.maxDx;
        } else if (j < -this.maxDx) {
            j = -this.maxDx;
        }

        if ((k = this.goal.y - this.pos.y) > this.maxDy) {
            k = this.maxDy;
        } else if (k < -this.maxDy) {
            k = -this.maxDy;
        }

        this.pos.x += j;
        this.pos.y += k;
    }

    /**
     * 切状态
     */
    public final void setState(int s) {
        // This is the fixed x goal for state 30, 655360 right of World.leftEdge.
        int goalX = World.leftEdge + 655360;
        Fighter fighter = World.findHero();
        // Distances and side are measured before reset, so cases 31 and 32 can turn toward the
        // hero.
        int dis_y = 0, left = 0;        // 纵向距离, 主角方位
        if (fighter != null) {
            this.distanceX(fighter);
            dis_y = this.distanceY(fighter);
            left = this.isLeftOf(fighter);
        }


        this.reset();
        // state is assigned before the switch, so getSpeedX and getSpeedY below return the new
        // state's speeds.
        this.state = s;
        this.soundId = 4;
        switch (s) {   /* 转场动画设置 */
            case 3:
            case 4:
                this.setPose(0);
                break;

            case 5:
                this.resetPose(11);
                break;

            case 7:
                Fighter.aimAtHero(this);
                this.setPose(0);
                break;

            case 12:
            case 13:
                this.resetPose(3);
                break;

            case 14:
                this.stunTimer = 0x20;
                this.resetPose(10);
                break;

            case 15:
                switch (this.actionState) {
                    case 2:
                        this.enterHurt();
                        this.setPose(0x06);
                        break;

                    default:
                        this.facing = this.initFacing;
                        this.resetPose(0x05);
                        break;
                }
                break;

            case 16:
                this.resetPose(13);
                break;

            case 17:
                this.actionState = 9;
                this.resetPose(0x07);
                break;

            case 18:
                this.applyHitKnockback();
                this.setPose(0x08);
                break;

            case 19:
                this.resetPose(0x09);
                break;

            case 23:
                this.setPose(4);
                break;

            case 24:
                // States 24, 30 and 32 read fighter.pos, so they need a hero to be present. State
                // 24 gets no x speed because getSpeedX has no entry for it.
                this.maxDx = this.getSpeedX();
                this.maxDy = this.getSpeedY();
                this.goal.set(fighter.pos.x, fighter.pos.y);
                this.setPose(0);
                break;

            case 25:
                // stunned is seeded with a random count here.
                this.maxDx = 1;
                this.stunned = 15 + World.random(15);
                this.setPose(0);
                break;

            case 27:
                // stunned 30 starts a full sway cycle for state 27.
                this.stunned = 0x1e;
                this.goal.x = this.pos.x - 163840;
                this.goal.y = this.pos.y;
                this.setPose(0);
                break;

            // 状态28:拉开距离
            case 28:
                this.maxDx = this.getSpeedX();
                this.maxDy = this.getSpeedY();
                this.setPose(0);
                break;

            case 29:
                this.setPose(0);
                break;

            case 30:
                this.maxDx = this.getSpeedX();
                this.maxDy = this.getSpeedY();
                this.goal.x = goalX;
                // The target lane edge is the top when the fighter is above the hero and the
                // bottom otherwise.
                if (this.pos.y < fighter.pos.y) {
                    this.goal.y = this.getLaneTop();
                } else {
                    this.goal.y = this.getLaneBottom();
                }
                this.setPose(0);
                break;

            // 状态31:攻击
            case 31:
                // The attack faces the hero using the side measured before reset.
                this.facing = left;
                this.hitType = 2;
                this.setPose(2);
                break;

            // 状态32:冲刺攻击
            case 32:
                this.stunned = 0;
                this.goal.x = fighter.pos.x;
                this.maxDx = this.getSpeedX();
                this.facing = 0;
                // The horizontal speed is negated and facing set to 1 when isLeftOf returned
                // non-zero.
                if (left != 0) {
                    this.maxDx = -this.maxDx;
                    this.facing = 1;
                }
                this.maxDy = 0;
                // When the vertical gap exceeds 40960, k is the time to cover the horizontal gap
                // in 12-bit fixed point, so maxDy lets y arrive together with x. Example: dx
                // 245760 at speed 35225 gives k 28577; dy 81920 then gives 11741 per frame, which
                // is under the cap of 23756.
                if (40960 < dis_y) {
                    int k = (int) (((long) Math.abs(fighter.pos.x - this.pos.x) << 12) / this.getSpeedX());
                    this.maxDy = k == 0 ? fighter.pos.y - this.pos.y : (int) ((long) (fighter.pos.y - this.pos.y) << 12) / k;
                    if (this.getSpeedY() < Math.abs(this.maxDy)) {
                        this.maxDy = this.getSpeedY() * (this.maxDy < 0 ? -1 : 1);
                    }
                }
                // All four trail slots start at the current position, so the afterimages begin
                // stacked on the fighter.
                for (int l = 0; l < 4; l++) {
                    this.trail[l].copyFrom(this.pos);
                }

                this.hitType = 2;
                this.setPose(2);
                break;

            default:
                break;
        }
    }

    private static boolean isDirectionHeld() {
        return Input.isHeld(8192)
                || Input.isHeld(32768)
                || Input.isHeld(4096)
                || Input.isHeld(16384);
    }

    /**
     * Speeds are looked up per state and per team; states not listed get 0. speedScale 4096 means
     * unscaled, so 10240 at scale 2048 becomes 5120. The long multiply keeps the product from
     * overflowing.
     */
    private int getSpeedX() {
        int velocity = 0;
        switch (this.state) {
            default:
                break;
            case 25:
            case 27:
            case 29:
                velocity = moveStep[this.team];
                break;
            case 28:
                velocity = chaseSpeeds[this.team];
                break;
            case 30:
                velocity = attackSpeeds[this.team];
                break;
            case 32:
                velocity = fleeSpeeds[this.team];
                break;
        }
        if (4096 != World.speedScale) {
            velocity = (int) ((long) velocity * World.speedScale >> 12);
        }

        return velocity;
    }

    /**
     * This mirrors getSpeedX but also covers state 24.
     */
    private int getSpeedY() {
        int velocity = 0;
        switch (this.state) {
            case 24:
            case 25:
            case 27:
            case 29:
                velocity = turnStep[this.team];
                break;

            case 28:
                velocity = turnSpeeds[this.team];
                break;

            case 30:
                velocity = retreatSpeeds[this.team];
                break;

            case 32:
                velocity = stunSpeeds[this.team];
                break;

            default:
                break;
        }

        if (4096 != World.speedScale) {
            velocity = (int) ((long) velocity * World.speedScale >> 12);
        }

        return velocity;
    }
}
