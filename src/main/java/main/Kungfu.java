/*
 * Drives one enemy fighter's AI, one tick at a time. onUpdate reads where the hero is and draws a
 * single 0–99 roll per tick. States 5–22 go to the shared runState logic. Other states run their
 * own movement and attack steps, and transitions are chosen by comparing the roll to percentage
 * thresholds from lookupRange. setState does the entry work for each state, such as poses, speeds,
 * velocities, goals and timers. avoidOtherUnit uses the engaged flag so that two nearby units of
 * kind 6 take different roles.
 */
package main;

import java.util.Enumeration;

public final class Kungfu extends Fighter {
   /**
    * Per-team tables are indexed by this.team. Speeds use fixed point with 4096 as one unit, as
    * the World.speedScale scaling in horizontalSpeed shows.
    */
   private static final int[] MAX_HEALTH;
   private static final int[] approachSpeeds;
   private static final int[] recoverSpeeds;
   private static final int[] dropSpeeds;
   private static final int[] climbSpeeds;
   /**
    * Two-level tables: the first index is 1 only when World.difficulty is 2, and the second is
    * team. Values are percentages that callers compare against the 0–99 roll.
    */
   private static final int[][] enemyRanges = new int[][]{{20, 35, 45}, {30, 30, 30}};
   private static final int[][] rangeSteps = new int[][]{{25, 30, 40}, {25, 30, 40}};
   private static final int[][] rangeBonus = new int[][]{{35, 30, 20}, {35, 30, 20}};
   private static final int[][] spawnDistances = new int[][]{{25, 40, 55}, {30, 30, 30}};
   private static final int[][] dangerWeights = new int[][]{{80, 80, 80}, {80, 80, 80}};
   /**
    * The extra innermost index holds two values: element 0 is the base chance used in state 25,
    * and element 1 is the follow-up chance used in state 32.
    */
   private static final int[][][] zoneRanges = new int[][][]{new int[][]{new int[]{15, 33}, new int[]{25, 33}, new int[]{30, 33}}, new int[][]{new int[]{40, 33}, new int[]{40, 33}, new int[]{40, 33}}};
   /**
    * Distances in whole units; state 24 shifts them left by 12 before comparing them with
    * fixed-point gaps.
    */
   private int rearReach = 60;
   private int frontReach = 10;
   private int rearOffset = 90;
   private int frontOffset = 20;
   private int actionDelay = 2;
   private int jitterX;
   private int jitterY;
   /**
    * Set when avoidOtherUnit commits this unit to a role. setState clears it on entering any state
    * except 27 and 29, so it lasts only while those run.
    */
   private boolean engaged;
   private int shotCount;
   private static final int[][][] fireIntervals;
   private static final int[][] missileIntervals;

   static {
      MAX_HEALTH = new int[]{5000, 5000, 7500};
      approachSpeeds = new int[]{11468, 13926, 15564};
      recoverSpeeds = new int[]{11468, 13926, 15564};
      dropSpeeds = new int[]{13107, 15564, 17203};
      climbSpeeds = new int[]{9011, 10649, 12288};
      int[][] unusedRows = new int[][]{new int[]{33, 33, 33}, new int[]{30, 30, 30}};
      int[] unusedRow = new int[]{33, 33, 33};
      fireIntervals = new int[][][]{new int[][]{new int[]{1000, 1000}, new int[]{1000, 1000}, new int[]{1000, 1000}}, new int[][]{new int[]{1000, 1000}, new int[]{1000, 1000}, new int[]{1000, 1000}}};
      missileIntervals = new int[][]{new int[]{800, 800, 800}, new int[]{800, 800, 800}};
   }

   /**
    * The unit starts at full health from MAX_HEALTH[team], so team must be 0–2. step and
    * shownHealth start from that same value.
    */
   public Kungfu(Sprite spriteSheet, int team, int x, int y, int z, int facing, int weight) {
      super(6, team, x, y, z, facing, weight);
      this.flags |= 33281;
      this.sprite = new Actor(0, spriteSheet, 19);
      this.shadow = new SeparationForce(this.pos, new Vec3(65536, 32768, 131072));
      this.stunned = 0;
      this.ageCounter = 0;
      this.jitterX = 0;
      this.jitterY = 0;
      this.attacking = false;
      this.lastPos = new Vec3(this.pos.x, this.pos.y, this.pos.z);
      this.stillCounter = 0;
      this.health = MAX_HEALTH[this.team];
      this.step = this.health;
      this.shownHealth = World.healthToBar(this.health);
      this.label = "KUNGFU";
   }

   public final void onUpdate() {
      int heroDx = 0;
      int heroDy = 0;
      Fighter hero = World.findHero();
      // Drawn once, so every decision made in this tick shares the same roll. heroDx and heroDy
      // stay 0 when there is no hero.
      int roll = World.random(100);
      if (hero == null) {
         if (!this.isActiveState()) {
            this.setState(3);
         }
      } else {
         heroDx = this.distanceX(hero);
         heroDy = this.distanceY(hero);
      }

      this.attacking = false;
      // A positive freezeTimer forces the idle state 3, where it is counted down.
      if (this.state != 3 && this.freezeTimer > 0) {
         this.setState(3);
      }

      Fighter.enterFlaggedState(this);
      int currentState = this.state;
      // States 5–22 are handled by the shared Fighter logic through runState, not by the switch
      // below.
      if (5 <= currentState && currentState <= 22) {
         this.runState(this.state, THROW_SHIFTS);
      } else {
         switch(currentState) {
         // The start state moves to idle and then falls through, so idle's step also runs in this
         // same tick.
         case 0:
            this.setState(3);
            // falls through to the idle handling
         case 3:
            this.linkKey = 0;
            this.linkId = 0;
            this.velocity.set(0, 0, this.velocity.z);
            // Idle waits for freezeTimer to reach 0, then starts approaching (24) if a hero
            // exists. With no hero it waits another 10 ticks.
            if (this.freezeTimer > 0) {
               --this.freezeTimer;
            } else if (hero != null) {
               this.setState(24);
            } else {
               this.freezeTimer = 10;
            }
            break;
         case 4:
            this.linkKey = 0;
            this.linkId = 0;
            break;
         case 23:
            // When the unit is within half a view width of cameraX on either side, it gets a
            // random freeze of 1–15 ticks.
            if (this.pos.x < World.cameraX + (World.viewWidth / 2 << 12) && this.pos.x > World.cameraX - (World.viewWidth / 2 << 12)) {
               this.freezeTimer = World.random(15) + 1;
            }
            break;
         case 24:
            // The goal sits 40 units (163840) from the hero on a side picked by isLeftOf, plus the
            // jitter of −10 to 9 units chosen on entry.
            this.goal.x = hero.pos.x + 163840 * (this.isLeftOf(hero) == 0 ? -1 : 1) + this.jitterX;
            this.goal.y = hero.pos.y + this.jitterY;
            Fighter.moveTowardGoalStep(this);
            // When avoidOtherUnit changes state, this tick's own transitions are skipped.
            if (!this.avoidOtherUnit()) {
               // Within 50 units across and 10 units vertically, the unit switches to hold (25).
               // Otherwise, every 24 ticks it may attack: state 34 needs heroDx strictly between
               // 70 and 110 units (90 ± 20), and state 31 needs heroDx strictly between 50 and 70
               // units (60 ± 10).
               if (204800 > this.distanceX(hero) && 40960 > this.distanceY(hero)) {
                  this.setState(25);
               } else {
                  if (this.ticks % 24 == 0) {
                     if (this.frontOffset << 12 > Math.abs(heroDx - (this.rearOffset << 12)) && 40960 > this.distanceY(hero) && this.lookupRange(0) > roll) {
                        this.setState(34);
                     }

                     if (this.frontReach << 12 > Math.abs(heroDx - (this.rearReach << 12)) && 40960 > this.distanceY(hero) && this.lookupRange(1) > roll) {
                        this.setState(31);
                     }
                  }

                  this.commandFlags = 7;
               }
            }
            break;
         case 25:
            this.goal.x = hero.pos.x + 204800 * (this.isLeftOf(hero) == 0 ? -1 : 1);
            this.goal.y = hero.pos.y;
            Fighter.moveTowardGoalStep(this);
            if (!this.avoidOtherUnit()) {
               // A decision is taken only once stunned reads 0; entering state 25 sets it to 1–31.
               if (this.stunned == 0) {
                  if (245760 > heroDx && 40960 > heroDy) {
                     // The cumulative thresholds come from lookupRange in state 25. For example,
                     // with normal difficulty and team 0 they are 15, 15+25=40 and 40+35=75. A
                     // roll of 0–14 gives 32, 15–39 gives 27, 40–74 gives 28, and 75–99 gives
                     // back-off (26).
                     int nextAction = this.lookupRange(0) > roll ? 32 : (this.lookupRange(1) > roll ? 27 : (this.lookupRange(2) > roll ? 28 : 26));
                     this.setState(nextAction);
                  } else {
                     this.setState(24);
                  }
               }

               this.commandFlags = 4;
            }
            break;
         case 26:
            // Back-off aims 85 units (348160) from the hero, then returns to hold once stunned
            // reads 0.
            this.goal.x = hero.pos.x + 348160 * (this.isLeftOf(hero) == 0 ? -1 : 1);
            this.goal.y = hero.pos.y;
            Fighter.moveTowardGoalStep(this);
            if (!this.avoidOtherUnit()) {
               if (this.stunned == 0) {
                  this.setState(25);
               }

               this.commandFlags = 4;
            }
            break;
         case 27:
            // Dash, lunge and jump-away share the same timing: 4 ticks of invulnTimer at tick 12
            // and two dust puffs at tick 13.
            if (this.ticks == 12) {
               this.invulnTimer = 4;
            }

            if (13 == this.ticks) {
               this.spawnDust(-3 - World.random(5), 0, 0);
               this.spawnDust(7 - World.random(5), 0, 0);
            }

            if (this.animDone) {
               this.playSound(this.actionDelay);
               this.velocity.set(0, 0, 0);
               this.facing = this.isLeftOf(hero);
               // The state is still 27 here, so lookupRange(0) returns dangerWeights (80). A gap
               // within 20 units of 90 follows up with state 34 80% of the time.
               if (this.frontOffset << 12 > Math.abs(Math.abs(hero.pos.x - this.pos.x) - (this.rearOffset << 12)) && this.lookupRange(0) > roll) {
                  this.setState(34);
               } else {
                  this.setState(3);
               }
            }
            break;
         case 28:
            if (this.ticks == 12) {
               this.invulnTimer = 4;
            }

            if (13 == this.ticks) {
               this.spawnDust(-3 - World.random(5), 0, 0);
               this.spawnDust(7 - World.random(5), 0, 0);
            }

            // The lunge moves pos directly by the maxDx and maxDy set on entry: 3 units per tick
            // across and −2 to 2 units vertically.
            this.pos.x += this.maxDx;
            this.pos.y += this.maxDy;
            if (this.animDone) {
               this.playSound(this.actionDelay);
               this.setState(31);
            }
            break;
         case 29:
            Fighter.moveTowardGoalStep(this);
            // The retreat ends only when pos exactly equals the goal, and then the unit approaches
            // again.
            if (this.goal.x == this.pos.x && this.goal.y == this.pos.y) {
               this.setState(24);
            } else {
               this.commandFlags = 6;
            }
            break;
         case 30:
            if (this.ticks == 12) {
               this.invulnTimer = 4;
            }

            if (13 == this.ticks) {
               this.spawnDust(-3 - World.random(5), 0, 0);
               this.spawnDust(7 - World.random(5), 0, 0);
            }

            if (this.animDone) {
               this.velocity.set(0, 0, 0);
               this.setState(24);
            }
            break;
         case 31:
            if (this.animDone) {
               this.velocity.set(0, 0, 0);
               this.setState(24);
            }
            break;
         case 32:
            if (this.animDone) {
               // In state 32, lookupRange(0) returns zoneRanges[..][1]. For example, that is 25
               // for normal difficulty and team 1, so a roll below 25 chains into 33.
               this.setState(this.lookupRange(0) > roll ? 33 : 26);
            }
            break;
         case 33:
            if (this.animDone) {
               this.setState(26);
            }
            break;
         case 34:
            if (this.animDone) {
               // When the animation ends, the unit jumps 50 units along its facing, then picks
               // retreat (29) or jump-away (30) with equal odds.
               this.pos.x += 204800 * (this.facing == 0 ? 1 : -1);
               this.setState(World.random(2) == 0 ? 29 : 30);
            }
            break;
         default:
            break;
         }
      }

      // Physics and drawing run after any state change made above, so the new state's velocity
      // applies in this same tick.
      super.updatePhysics();
      this.draw();
   }

   public final void checkHits() {
      // Picks the hit interval for the current attack; states other than 31–34 keep 1000. Hard
      // difficulty uses row 1 and also adds 100. The column is 0 for states 32 and 34 and 1 for
      // state 33.
      int hardMode = 2 == World.difficulty ? 1 : 0;
      byte hitParam = 0;
      int interval = 1000;
      int baseInterval;
      switch(this.state) {
      case 31:
         baseInterval = missileIntervals[hardMode][this.team];
         interval = baseInterval + (2 == World.difficulty ? 100 : 0);
         break;
      case 32:
      case 33:
      case 34:
         baseInterval = fireIntervals[hardMode][this.team][34 == this.state ? 0 : this.state - 32];
         interval = baseInterval + (2 == World.difficulty ? 100 : 0);
      }

      // shotCount counts successful hits only while in state 32.
      if (this.tryAttackHit(interval, hitParam) && this.state == 32) {
         ++this.shotCount;
      }

   }

   public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
      int reaction;
      // takeHit returns the reaction state to enter; zero or a negative value leaves the state
      // unchanged.
      if ((reaction = this.takeHit(attacker, linkCode, type, facing, damage)) > 0) {
         this.setState(reaction);
      }

   }

   public final void onDeath() {
      // Setting actionState 2 before entering state 15 makes setState take the hurt branch with
      // pose 10.
      if (this.canStopMoving()) {
         this.actionState = 2;
         this.setState(15);
      }

   }

   public final void onEnter() {
      Renderable.addObject(this.sprite);
   }

   public final void onRemoved() {
      this.dispose();
   }

   public final boolean canBeTargeted() {
      // The unit can be targeted only when timer is not running and it is not grabbed. State 15
      // counts only while actionState is 1; otherwise it falls to the false default.
      if (this.timer > 0 || this.grabbed) {
         return false;
      } else {
         switch(this.state) {
         case 3:
         case 4:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 29:
            return true;
         case 15:
            if (this.actionState == 1) {
               return true;
            }
         default:
            return false;
         }
      }
   }

   public final void setState(int newState) {
      // heroSide is read before the state changes and stays 0 without a hero. edgeX is 160 units
      // past World.leftEdge.
      int heroSide = 0;
      Fighter hero = World.findHero();
      if (hero != null) {
         heroSide = this.isLeftOf(hero);
      }

      int edgeX = World.leftEdge + 655360;
      this.state = newState;
      // reset runs before the entry work below, so speeds and poses set here are not overwritten
      // by it.
      this.reset();
      if (newState != 27 && newState != 29) {
         this.engaged = false;
      }

      switch(newState) {
      // Idle zeroes horizontal motion, gives a 2-tick freeze, and falls through to set pose 0.
      case 3:
         this.velocity.set(0, 0, this.velocity.z);
         this.freezeTimer = 2;
      case 4:
      case 23:
         this.setPose(0);
         break;
      case 5:
         this.resetPose(8);
         break;
      case 7:
         Fighter.aimAtHero(this);
         this.setPose(0);
         break;
      case 8:
         Fighter.aimAtTarget(this);
         this.setPose(0);
         break;
      case 9:
         Fighter.applySlideRecoil(this);
         this.setPose(0);
         break;
      case 10:
         Fighter.applyJumpRecoil(this);
         this.setPose(0);
         break;
      case 11:
         Fighter.applyFallRecoil(this);
         this.setPose(0);
         break;
      case 12:
      case 13:
         this.resetPose(12);
         break;
      case 14:
         this.stunTimer = 32;
         this.resetPose(6);
         break;
      case 15:
         // Both branches return, which skips any work after the switch.
         switch(this.actionState) {
         case 2:
            this.enterHurt();
            this.setPose(10);
            return;
         default:
            this.facing = this.initFacing;
            this.resetPose(5);
            return;
         }
      case 16:
         this.resetPose(16);
         break;
      case 17:
         this.actionState = 9;
         this.resetPose(9);
         break;
      case 18:
         this.applyHitKnockback();
         this.setPose(11);
         break;
      case 19:
         this.resetPose(15);
         break;
      case 20:
         this.resetPose(14);
         break;
      case 21:
      default:
         return;
      case 22:
         this.resetPose(18);
         return;
      case 24:
         // Speeds are read after this.state is assigned, so they match the new state.
         this.maxDx = this.horizontalSpeed();
         this.maxDy = this.verticalSpeed();
         // The random offset is −10 to 9 units, in fixed point.
         this.jitterX = World.random(20) - 10 << 12;
         this.jitterY = World.random(20) - 10 << 12;
         this.setPose(0);
         break;
      case 25:
         this.maxDx = this.horizontalSpeed();
         this.maxDy = this.verticalSpeed();
         this.stunned = World.random(31) + 1;
         this.setPose(0);
         break;
      case 26:
         this.maxDx = this.horizontalSpeed();
         this.maxDy = this.verticalSpeed();
         this.stunned = World.random(16) + 16;
         this.setPose(0);
         break;
      case 27:
         this.playSound(0);
         // The dash starts toward the hero at 37236 per tick, about 9 units, with no vertical
         // motion.
         if (hero.pos.x < this.pos.x) {
            this.velocity.x = -37236;
         } else {
            this.velocity.x = 37236;
         }

         this.velocity.y = 0;
         this.setPose(2);
         break;
      case 28:
         this.playSound(0);
         this.maxDx = 12288 * (heroSide == 0 ? -1 : 1);
         this.maxDy = 2 - World.random(5) << 12;
         this.setPose(2);
         break;
      case 29:
         this.maxDx = this.horizontalSpeed();
         this.maxDy = this.verticalSpeed();
         // The goal is within 50 units of edgeX; the sign comes from which side of the hero the
         // unit is on.
         this.goal.x = edgeX + (World.random(50) << 12) * (this.isLeftOf(hero) == 0 ? 1 : -1);
         this.goal.y = this.pos.y;
         this.setPose(0);
         break;
      case 30:
         if (hero.pos.x < this.pos.x) {
            // The target point lies 0–49 units inside the camera half-width on the side away from
            // the hero. Dividing by 11 makes the unit cover the gap in about 11 ticks if the
            // velocity holds.
            this.velocity.x = (World.cameraX + (World.viewWidth / 2 << 12) - (World.random(50) << 12) - this.pos.x) / 11;
            this.setPose(2);
         } else {
            this.velocity.x = (World.cameraX - (World.viewWidth / 2 << 12) + (World.random(50) << 12) - this.pos.x) / 11;
            this.setPose(2);
         }
         break;
      case 31:
         // The unit moves 5 units per tick (20480), with the sign set by isLeftOf, and turns to
         // face the hero.
         this.velocity.x = 20480 * (this.isLeftOf(hero) == 0 ? 1 : -1);
         this.hitType = 2;
         this.facing = this.isLeftOf(hero);
         this.playSound(0);
         this.setPose(3);
         break;
      case 32:
         // Entering state 32 resets shotCount, then falls through to the setup it shares with
         // state 33.
         this.shotCount = 0;
      case 33:
         this.playSound(0);
         this.playSound(0);
         this.hitType = 1;
         this.setPose(4);
         break;
      case 34:
         this.hitType = 2;
         this.setPose(17);
      }

   }

   /**
    * Scans World.actors for the first other unit of kind 6 within 50 units across and 30 units
    * (122880) vertically. It then casts that unit to Kungfu, which passes kind 6 to its
    * superclass. If the other unit is engaged, this one toggles between retreat and approach.
    * Otherwise it takes the opposite role (retreat if the other is dashing, dash if not) and marks
    * itself engaged. It returns true when it has changed state.
    */
   private boolean avoidOtherUnit() {
      if (this.engaged) {
         return false;
      } else {
         boolean changed = false;
         Enumeration fighters = World.actors.elements();

         while(fighters.hasMoreElements()) {
            Fighter other;
            if ((other = (Fighter)fighters.nextElement()) != this && other.kind == 6 && 204800 > this.distanceX(other) && 122880 > this.distanceY(other)) {
               Kungfu otherUnit;
               if ((otherUnit = (Kungfu)other).engaged) {
                  if (this.state == 29) {
                     this.setState(24);
                     changed = true;
                  } else {
                     this.setState(29);
                     changed = true;
                  }
               } else {
                  if (otherUnit.state == 27) {
                     this.setState(29);
                  } else {
                     this.setState(27);
                  }

                  // This is set after setState, so setState's clearing cannot undo it.
                  this.engaged = true;
                  changed = true;
               }
               break;
            }
         }

         return changed;
      }
   }

   /**
    * Returns 0 while World.frozen is set. States 24–26 use approachSpeeds and state 29 uses
    * dropSpeeds; all other states get 0.
    */
   private int horizontalSpeed() {
      Object unusedRef = null;
      if (World.frozen) {
         return 0;
      }
      int speed = 0;
      switch(this.state) {
      case 24:
      case 25:
      case 26:
         speed = approachSpeeds[this.team];
         break;
      case 29:
         speed = dropSpeeds[this.team];
      case 27:
      default:
         break;
      case 28:
      }

      if (4096 != World.speedScale) {
         // The long product keeps the multiply from overflowing. For example, a speedScale of 2048
         // halves 11468 to 5734.
         speed = (int)((long)speed * World.speedScale >> 12);
      }

      return speed;
   }

   /**
    * Follows the same state mapping as horizontalSpeed, using recoverSpeeds and climbSpeeds.
    */
   private int verticalSpeed() {
      int speed = 0;
      switch(this.state) {
      case 24:
      case 25:
      case 26:
         speed = recoverSpeeds[this.team];
         break;
      case 29:
         speed = climbSpeeds[this.team];
      case 27:
      default:
         break;
      case 28:
      }

      if (4096 != World.speedScale) {
         speed = (int)((long)speed * World.speedScale >> 12);
      }

      return speed;
   }

   /**
    * Returns a 0–100 threshold for the current state and index. States without an entry return 0,
    * so a roll of 0 or more never passes.
    */
   private int lookupRange(int index) {
      int range = 0;
      int hardMode = 2 == World.difficulty ? 1 : 0;
      switch(this.state) {
      case 24:
         range = index == 0 ? spawnDistances[hardMode][this.team] : enemyRanges[hardMode][this.team];
         break;
      case 25:
         // Index 1 and index 2 add rangeSteps and then rangeBonus to the base, which gives the
         // cumulative cut-offs used in state 25.
         range = index == 0 ? zoneRanges[hardMode][this.team][0] : (1 == index ? zoneRanges[hardMode][this.team][0] + rangeSteps[hardMode][this.team] : zoneRanges[hardMode][this.team][0] + rangeSteps[hardMode][this.team] + rangeBonus[hardMode][this.team]);
         break;
      case 27:
         range = dangerWeights[hardMode][this.team];
         break;
      case 32:
         range = zoneRanges[hardMode][this.team][1];
      case 28:
      default:
         break;
      case 33:
      }

      return range;
   }
}
