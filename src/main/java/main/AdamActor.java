/*
 * Drives an enemy fighter through numbered states: setState does the one-time setup of a state
 * (pose, speed limits, sounds), and onUpdate runs every frame, reading timers, distances and
 * animation completion to pick the next state before physics and drawing. From idle it waits,
 * leaves the screen once the stage is cleared, or hovers near the hero. When findNearestEnemy
 * returns a prey it switches to a chase and then a chained attack. checkHits lands at most one hit
 * per call and sets attackReady, which is what lets the chain go on; states 5 to 22 other than 17
 * go to the shared runState handler.
 */
package main;

public final class AdamActor extends Fighter {
   /**
    * Target chosen by findNearestEnemy in state 24; state 27 dereferences it every frame, so it
    * must be non-null there. It is cleared when the prey reaches state 14 or when this actor is
    * removed.
    */
   private Fighter prey;
   /**
    * Number of attack states entered in the current chain; state 29 zeroes it, so the first swing
    * counts as 1.
    */
   private int attackCount;
   /**
    * Set by checkHits when a swing connects and cleared on entering each attack state; a swing
    * that misses therefore ends the chain in idle.
    */
   private boolean attackReady;
   /**
    * Per-team tables indexed by this.team. Speeds are per-frame limits in the same fixed-point
    * units as positions, where 204800 is 50 << 12.
    */
   private static final int[] MAX_HEALTH = new int[]{5000, 5000, 5000};
   private static final int[] CHASE_SPEED_X = new int[]{20480, 8192, 8192};
   private static final int[] CHASE_SPEED_Y = new int[]{20480, 8192, 8192};
   private static final int[] RETREAT_SPEED_X = new int[]{40960, 11468, 11468};
   private static final int[] RETREAT_SPEED_Y = new int[]{40960, 9011, 9011};
   private static final int[] DASH_SPEED = new int[]{40960, 11468, 11468};

   /**
    * Returns the fighter with the smallest horizontal distance that is strictly beyond 16384 and
    * no farther than maxDistance. It must also be within laneHeight vertically, on the ground, not
    * fallen, have flag bit 15 set, the top flag bit clear and a bit of targetMask. While the
    * seeker is off the ground it returns null at once. 4091904 is the starting bound, and ties
    * keep the earlier actor because the comparison is strict.
    */
   public static Fighter findNearestEnemy(Fighter seeker, int targetMask, int maxDistance, int laneHeight) {
      Fighter nearest = null;
      int bestDx = 4091904;
      if(seeker.pos.z != 0) {
         return null;
      } else {
         for(int i = 0; i < World.actors.size(); ++i) {
            Fighter other = (Fighter)World.actors.elementAt(i);
            if((other.flags & -2147483648) == 0 && other.pos.z == 0 && (other.flags & '\u8000') != 0 && (other.flags & targetMask) != 0) {
               int distance;
               if((distance = seeker.distanceX(other)) < bestDx && 16384 < distance && distance <= maxDistance && seeker.distanceY(other) < laneHeight && !other.isFallen()) {
                  nearest = other;
                  bestDx = distance;
               }
            }
         }

         return nearest;
      }
   }

   /**
    * Enter actions only: records the state, calls reset, then sets the pose and movement for the
    * new state; the per-frame logic lives in onUpdate. Several cases zero only the planar velocity
    * and keep z, so a fighter in the air still falls.
    */
   public final void setState(int newState) {
      Fighter hero = World.findHero();
      this.state = newState;
      this.reset();
      switch(newState) {
      case 2:
         this.setPose(0);
         return;
      case 3:
      case 4:
         this.setPose(1);
         return;
      case 5:
         this.velocity.set(0, 0, this.velocity.z);
         this.setPose(12);
         return;
      case 7:
         aimAtHero(this);
         this.setPose(0);
         return;
      case 8:
         aimAtTarget(this);
         this.setPose(0);
         return;
      case 12:
      case 13:
         this.velocity.set(0, 0, this.velocity.z);
         this.setPose(5);
         return;
      case 14:
         this.velocity.set(0, 0, this.velocity.z);
         this.stunTimer = 32;
         this.setPose(10);
         return;
      case 15:
         this.velocity.set(0, 0, this.velocity.z);
         switch(this.actionState) {
         // actionState 2 comes from onDeath: a short slide of 16384 per frame in the initFacing
         // direction, with timer and cooldown set to 12.
         case 2:
            this.cooldown = 12;
            this.timer = 12;
            this.facing = this.initFacing;
            this.velocity.x = this.facing == 0?-16384:16384;
            this.setPose(9);
            return;
         default:
            this.facing = this.initFacing;
            this.setPose(8);
            return;
         }
      case 17:
         this.facing ^= 1;
         this.setPose(6);
         return;
      case 23:
         // Leaving the screen: x moves in the positive direction only on stage 7, and facing
         // follows the sign. onUpdate then adds maxDx and maxDy every frame until the actor is off
         // camera.
         this.maxDx = CHASE_SPEED_X[this.team] * (World.stage == 7?1:-1);
         this.facing = this.maxDx < 0?1:0;
         this.maxDy = CHASE_SPEED_Y[this.team];
         this.setPose(0);
         this.playSound(43);
         return;
      case 24:
         this.hitType = 1;
         // In state 24, onUpdate only searches for prey once ticks exceeds this value, which gives
         // a random delay starting at 16.
         this.stunned = World.random(16) + 16;
         this.setPose(1);
         return;
      case 25:
         this.maxDx = CHASE_SPEED_X[this.team];
         this.maxDy = CHASE_SPEED_Y[this.team];
         // The goal sits 204800 to the side chosen by isLeftOf, with a vertical jitter of (50 -
         // random(100)) << 12; a roll of 30 gives 20 << 12 = 81920. clampGoalY then bounds the
         // result.
         this.goal.x = hero.pos.x + 204800 * (this.isLeftOf(hero) == 0?-1:1);
         this.goal.y = hero.pos.y + (50 - World.random(100) << 12);
         this.clampGoalY();
         this.setPose(0);
         return;
      case 26:
         this.maxDx = RETREAT_SPEED_X[this.team];
         this.maxDy = RETREAT_SPEED_Y[this.team];
         this.setPose(0);
         return;
      case 27:
         this.maxDx = CHASE_SPEED_X[this.team];
         this.maxDy = CHASE_SPEED_Y[this.team];
         this.setPose(0);
         return;
      case 28:
         this.setPose(1);
         return;
      case 29:
         // Case 29 falls through into case 30 so the opening swing shares its setup. attackCount
         // is zeroed first, so it becomes 1 here and then 2, 3 and 4 in states 30 to 32.
         this.attackReady = false;
         if(this.prey != null) {
            this.facing = this.isLeftOf(this.prey);
         }

         this.attackCount = 0;
      case 30:
         this.attackReady = false;
         ++this.attackCount;
         this.hitType = 1;
         this.setPose(2);
         return;
      case 31:
         this.attackReady = false;
         this.playSound(43);
         ++this.attackCount;
         this.hitType = 1;
         // checkHits treats pose 3 as a launcher and lifts a grounded victim into the air.
         this.setPose(3);
         return;
      case 32:
         this.attackReady = false;
         ++this.attackCount;
         this.hitType = 2;
         this.setPose(4);
         return;
      case 33:
         this.playSound(43);
         this.hitType = 2;
         // Dash: x moves in the positive direction when facing is 0; onUpdate adds maxDx to x for
         // the first 16 ticks.
         this.maxDx = DASH_SPEED[this.team] * (this.facing == 0?1:-1);
         this.setPose(7);
         return;
      case 34:
         // Without a held target there is nothing to throw, so it returns to idle. Otherwise the
         // target is thrown here and onUpdate strikes it after 5 ticks.
         if(this.target == null) {
            this.setState(3);
            return;
         }

         this.facing = this.isLeftOf(hero);
         this.throwTarget(true, 106496);
         this.setPose(5);
      default:
      }
   }

   /**
    * Per-frame step: resolves the hero distance and applies the global interrupts (no hero,
    * pending freeze, prey knocked down). It then runs the current state's logic, and updatePhysics
    * and draw always run last.
    */
   public final void onUpdate() {
      Fighter hero = World.findHero();
      int dist = 0;
      if(hero == null) {
         // Losing the hero sends the actor to idle unless it is already leaving the screen in an
         // active state 23.
         if(this.state == 23 && this.isActiveState()) {
            ;
         } else {
            this.setState(3);
         }
      } else {
         dist = this.distanceX(hero);
         this.distanceY(hero);
      }

      this.attacking = false;
      int distX = 0;
      int distY = 0;
      if(this.state == 27 && this.prey != null) {
         distX = this.distanceX(this.prey);
         distY = this.distanceY(this.prey);
         // A prey that reaches state 14 is dropped, so the chase does not continue against it.
         if(this.prey.state == 14) {
            this.prey = null;
            this.setState(3);
         }
      }

      // A pending freeze forces idle from any state except leaving (23) and idle (3) itself.
      if(this.state != 23 && this.state != 3 && this.freezeTimer > 0) {
         this.setState(3);
      }

      // State 17 is left out of this range so the dash windup in the switch below handles it.
      if(5 <= this.state && this.state <= 22 && this.state != 17) {
         this.runState(this.state, THROW_SHIFTS);
      } else {
         switch(this.state) {
         // Falls through, so the first frame after spawning already runs the idle logic.
         case 0:
            this.setState(3);
         case 3:
            // Idle: wait out the freeze timer, then patrol or leave once the stage is cleared
            this.linkKey = 0;
            this.linkId = 0;
            this.velocity.set(0, 0, this.velocity.z);
            if(this.freezeTimer > 0) {
               --this.freezeTimer;
            } else if(hero != null) {
               this.setState(World.stageCleared?23:24);
            } else {
               // No hero yet: wait another 10 frames instead of leaving idle.
               this.freezeTimer = 10;
            }
            break;
         default:
            break;
         case 2:
            if(this.moveTowardGoal()) {
               this.markRemoved();
            }
            break;
         case 4:
            this.linkKey = 0;
            this.linkId = 0;
            break;
         case 17:
            if(this.animDone) {
               this.setState(33);
            }
            break;
         case 23:
            this.timer = 99;
            this.pos.x += this.maxDx;
            this.pos.y += this.maxDy;
            // If the position after the step equals lastPos, the vertical direction is reversed.
            if(this.pos.x == this.lastPos.x && this.pos.y == this.lastPos.y) {
               this.maxDy = -this.maxDy;
            }

            // The actor is removed once isNearCamera reports it outside the view.
            if(!this.isNearCamera(0, 0)) {
               this.markRemoved();
            }
            break;
         case 24:
            if(World.stageCleared) {
               this.setState(23);
               break;
            }

            // Pose 2 plays once every 16 ticks, and pose 1 resumes when it finishes.
            if(this.ticks % 16 == 0) {
               this.setPose(2);
            }

            if(this.animDone) {
               this.setPose(1);
            }

            if(this.stunned < this.ticks) {
               // 1536 is the target mask for the search and 655360 (160 << 12) the greatest
               // horizontal range.
               this.prey = findNearestEnemy(this, 1536, 655360, this.getLaneHeight());
               if(this.prey != null) {
                  this.setState(27);
                  break;
               }
            }

            // More than 409600 (100 << 12) from the hero, the actor repositions through state 25.
            if(409600 < dist) {
               this.setState(25);
            }
            break;
         case 25:
            if(World.stageCleared) {
               this.setState(23);
               break;
            }

            this.stepTowardGoal();
            // The move ends on the exact goal or within 204800 of the hero. stepTowardGoal can
            // reach the goal exactly because its last step is clamped to the remaining distance.
            if(this.pos.x == this.goal.x && this.pos.y == this.goal.y || 204800 > dist) {
               this.setState(3);
            }
            break;
         case 27:
            if(World.stageCleared) {
               this.setState(23);
               break;
            }

            this.goal.x = this.prey.pos.x + 204800 * (this.isLeftOf(this.prey) == 0?-1:1);
            this.goal.y = this.prey.pos.y;
            this.stepTowardGoal();
            // It attacks when the horizontal gap is in (163840, 204800] and the vertical gap is
            // below 40960, which is about the goal offset from the prey.
            if(163840 < distX && 204800 >= distX && 40960 > distY) {
               this.setState(29);
            }
            break;
         case 28:
            // After 5 ticks of recovery, the chain continues into 30 only if the opening swing
            // connected.
            if(5 < this.ticks) {
               if(this.attackReady) {
                  this.setState(30);
               } else {
                  this.setState(3);
               }
            }
            break;
         case 29:
            if(this.animDone) {
               this.setState(28);
            }
            break;
         case 30:
         case 31:
         case 32:
            if(this.animDone) {
               if(this.attackReady) {
                  int nextState;
                  // Example: in 30 the count is 2, so the chain goes to 31. In 31 it is 3, so it
                  // goes to 32. In 32 it is 4, so the chain ends in idle.
                  if(4 > this.attackCount) {
                     this.state = nextState = this.state + 1;
                  } else {
                     nextState = 3;
                  }

                  this.setState(nextState);
               } else {
                  this.setState(3);
               }
            }
            break;
         case 33:
            // The dash moves only for the first 16 ticks; the rest of the animation plays in
            // place.
            if(16 > this.ticks) {
               this.pos.x += this.maxDx;
            }

            if(this.animDone) {
               this.setState(3);
            }
            break;
         case 34:
            if(5 < this.ticks) {
               // The throw resolves after 5 ticks with a type 2 strike on the held target. The
               // target is then released and the actor dashes.
               this.target.strike(this, this.linkKey, 2, this.facing, 0);
               this.target = null;
               this.setState(33);
            }
         }
      }

      super.updatePhysics();
      this.draw();
   }

   /**
    * Hit detection: with no cooldown, it scans actors that have any of the 3584 flag bits and
    * connects with the first one tryLinkWith accepts within 81920, then stops. The last strike
    * argument grows along the chain: 500 in state 29, 1000, 1500 and 2000 in states 30 to 32, and
    * 2000 for the dash.
    */
   public final void checkHits() {
      int hitRange = 81920;
      if(this.cooldown == 0) {
         this.draw();

         for(int i = 0; i < World.actors.size(); ++i) {
            Fighter other = (Fighter)World.actors.elementAt(i);
            if((other.flags & 3584) != 0 && this.tryLinkWith(other, hitRange)) {
               this.attackReady = true;
               this.setLinkKey(0);
               int linkArg = this.linkKey;
               int anim = this.hitType;
               int face = this.facing;
               AdamActor self = this;
               int bonus = 0;
               switch(self.state) {
               case 29:
                  bonus = 500;
                  break;
               case 30:
                  bonus = 1000;
                  break;
               case 31:
                  bonus = 1500;
                  break;
               case 32:
                  bonus = 2000;
                  break;
               case 33:
                  bonus = 2000;
                  break;
               default:
                  break;
               }

               other.strike(this, linkArg, anim, face, bonus);
               // The pose-3 swing of state 31 launches a grounded victim with upward velocity
               // 32768 and sets z to 1 so it counts as airborne.
               if(this.pose == 3 && other.pos.z == 0) {
                  other.velocity.z = 32768;
                  other.pos.z = 1;
               }

               other.timer = 3;
               this.playSound(this.soundId);
               other.spawnSpark(0, 0, 40);
               // Hit stop is set only when it is not already running, so repeated hits do not
               // extend it.
               if(this.stopTimer == 0) {
                  this.stopTimer = 2;
               }
               break;
            }
         }
      }

   }

   /**
    * Leaves damage handling to takeHit and enters the reaction state it returns; a result of zero
    * or less leaves the state unchanged.
    */
   public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
      int nextState;
      if((nextState = this.takeHit(attacker, linkCode, type, facing, damage)) > 0) {
         this.setState(nextState);
      }

   }

   /**
    * Health comes from MAX_HEALTH using the team that the superclass constructor sets, and step
    * and shownHealth start full. lastPos starts as a copy of the spawn position, and state 23
    * compares against it.
    */
   public AdamActor(Sprite sheet, int team, int x, int y, int z, int facing, int weight) {
      super(3, 0, x, y, z, facing, 0);
      this.flags |= 33025;
      this.sprite = new Actor(0, sheet, 14);
      this.shadow = new SeparationForce(this.pos, new Vec3(65536, 32768, 131072));
      this.stunned = 0;
      this.ageCounter = 0;
      this.attacking = false;
      this.lastPos = new Vec3(this.pos.x, this.pos.y, this.pos.z);
      this.stillCounter = 0;
      this.health = MAX_HEALTH[this.team];
      this.step = this.health;
      this.shownHealth = World.healthToBar(this.health);
      this.label = "ADAM";
   }

   public final void onEnter() {
      Renderable.addObject(this.sprite);
   }

   /**
    * Targetable only when timer is at or below 0 and the actor is not grabbed. Even then it must
    * be idle, hovering or chasing, or in state 15 with actionState 1; other actionStates in 15
    * fall through to false.
    */
   public final boolean canBeTargeted() {
      if(this.timer <= 0 && !this.grabbed) {
         switch(this.state) {
         case 3:
         case 4:
         case 24:
         case 25:
         case 27:
            return true;
         case 15:
            if(this.actionState == 1) {
               return true;
            }
         default:
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Starts the death slide (state 15 with actionState 2) only when canStopMoving allows it.
    */
   public final void onDeath() {
      if(this.canStopMoving()) {
         this.actionState = 2;
         this.setState(15);
      }

   }

   public final void onRemoved() {
      this.prey = null;
      this.dispose();
   }

   /**
    * Moves one frame toward goal with each axis clamped to ±maxDx and ±maxDy. With maxDx 20480 and
    * a goal 100000 ahead, x grows by 20480; with the goal 5000 ahead, x lands exactly on it. It
    * also counts down stunned and turns toward the goal every third frame while chasing, otherwise
    * toward the hero every fourth frame. It does nothing while the world is frozen.
    */
   private void stepTowardGoal() {
      Object dummy = null;
      if(!World.frozen) {
         Fighter hero = World.findHero();
         if(this.stunned > 0) {
            --this.stunned;
         }

         ++this.ageCounter;
         if(this.state == 27) {
            if(this.ageCounter % 3 == 0) {
               this.facing = this.pos.x < this.goal.x?0:1;
            }
         } else if(hero != null && (this.ageCounter & 3) == 0) {
            this.facing = this.isLeftOf(hero);
         }

         int dx = this.goal.x - this.pos.x;
         if(dx > this.maxDx) {
            dx = this.maxDx;
         } else if(dx < -this.maxDx) {
            dx = -this.maxDx;
         }

         int dy = this.goal.y - this.pos.y;
         if(dy > this.maxDy) {
            dy = this.maxDy;
         } else if(dy < -this.maxDy) {
            dy = -this.maxDy;
         }

         this.pos.x += dx;
         this.pos.y += dy;
      }
   }
}
