/*
 * Runs a second enemy fighter as a state machine: setState sets up each state and onUpdate
 * advances it every frame. It chooses between waiting, two approach distances, a flanking move and
 * an attack using random rolls weighted by World.difficulty. The approach offsets, the goal
 * refresh phase and the last entered state and facing are static, so every instance shares them.
 * checkHits lets a swing hit only once and records the hit in wandering, which also decides where
 * the attack ends; states 5 to 22 go to the shared runState.
 */
package main;

public final class QueenActor extends Fighter {
   /**
    * True once the current attack has connected. It blocks further hits and sends the end of the
    * attack to state 28 instead of 23; entering state 29 clears it.
    */
   private boolean wandering;
   /**
    * State and facing recorded at the end of every setState. If 24 or 26, or else 25, is entered
    * again with unchanged facing, the Queen is redirected to the other approach.
    */
   private static int lastState;
   private static int lastFrame;
   /**
    * Random approach offsets from rollApproachOffset, shared by all instances.
    */
   private static int offsetX;
   private static int offsetY;
   /**
    * Phase offset for the goal refresh that runs every 14 frames; each constructor rolls it again.
    */
   private static int idleTimer;
   private static final int[] MAX_HEALTH = new int[]{2500, 5000, 7500};

   /**
    * Per-frame speed: 8192 scaled by World.speedScale / 4096, so a speedScale of 6144 gives 8192 *
    * 6144 >> 12 = 12288. The long product keeps a large scale from overflowing int.
    */
   private static int computeScaleX() {
      return 4096 != World.speedScale?(int)((long)8192 * World.speedScale >> 12):8192;
   }

   /**
    * Subtraction binds before the shift, so offsetX is (24 - random(48)) << 12; a roll of 30 gives
    * -6 << 12 = -24576.
    */
   private static void rollApproachOffset() {
      offsetX = 24 - World.random(48) << 12;
      offsetY = 40 - World.random(80) << 12;
   }

   private static int computeScaleY() {
      return 4096 != World.speedScale?(int)((long)8192 * World.speedScale >> 12):8192;
   }

   /**
    * Enter actions: stores the state, clears cooldown, calls reset and sets the pose for the
    * state, then records lastState and lastFrame and draws.
    */
   public final void setState(int newState) {
      Fighter hero = World.findHero();
      this.state = newState;
      this.cooldown = 0;
      this.reset();
      World.random(100);
      Vec3 offset;
      switch(newState) {
      case 3:
         this.velocity.set(0, 0, this.velocity.z);
         this.setPose(2);
         break;
      case 4:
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
         this.resetPose(3);
         break;
      case 14:
         this.stunTimer = 32;
         this.resetPose(7);
         break;
      case 15:
         switch(this.actionState) {
         case 2:
            this.enterHurt();
            this.setPose(6);
            // These early returns skip the shared tail of the method, so its bookkeeping is
            // repeated here.
            lastState = this.state;
            lastFrame = this.facing;
            this.draw();
            return;
         default:
            this.facing = this.initFacing;
            this.resetPose(4);
            lastState = this.state;
            lastFrame = this.facing;
            this.draw();
            return;
         }
      case 16:
         this.resetPose(14);
         break;
      case 17:
         this.actionState = 9;
         this.resetPose(9);
         break;
      case 18:
         this.applyHitKnockback();
         this.setPose(10);
         break;
      case 19:
         this.resetPose(11);
         break;
      case 20:
         this.resetPose(5);
         break;
      case 21:
      default:
         break;
      case 22:
         this.resetPose(15);
         break;
      case 23:
         this.velocity.set(0, 0, this.velocity.z);
         this.setPose(2);
         break;
      case 24:
      case 26:
         rollApproachOffset();
         // Inside the nested call lastState still holds the previous state, so the redirect to 25
         // runs its normal setup and does not bounce back.
         if(this.state == lastState && this.facing == lastFrame) {
            this.setState(25);
            break;
         }

         this.setPose(0);
         break;
      case 25:
         rollApproachOffset();
         if(this.state == lastState && this.facing == lastFrame) {
            this.setState(24);
            break;
         }

         if(hero == null) {
            this.setState(3);
            break;
         }

         // The goal comes from hero.offsetPos with an x offset of -204800 + offsetX and a y offset
         // of offsetY. Setting stunned to 60 bounds how long onUpdate keeps approaching.
         offset = hero.offsetPos(-204800 + offsetX, offsetY, 0);
         this.goal.x = offset.x;
         this.goal.y = offset.y;
         this.stunned = 60;
         this.setPose(0);
         break;
      case 27:
         this.hitType = 2;
         this.resetPose(12);
         break;
      case 28:
         this.setPose(2);
         break;
      case 29:
         if(hero == null) {
            this.setState(3);
            break;
         }

         // The attack turns into the waiting state 28 when the hero is in state 15 or 5, or when
         // the camera is more than 409600 away horizontally.
         if(hero.state == 15 || hero.state == 5 || Math.abs(World.cameraX - this.pos.x) > 409600) {
            this.setState(28);
            break;
         }

         this.hitType = 1;
         this.wandering = false;
         this.setPose(1);
      }

      lastState = this.state;
      lastFrame = this.facing;
      this.draw();
   }

   /**
    * Per-frame step: forces idle on a pending freeze or a missing hero and runs enterFlaggedState.
    * States 5 to 22 go to runState and the rest to the switch, and updatePhysics and draw run
    * last.
    */
   public final void onUpdate() {
      Fighter hero = World.findHero();
      int attackRangeX = 204800;
      int attackRangeY = 20480;
      this.attacking = false;
      if(this.state != 3 && this.freezeTimer > 0) {
         this.setState(3);
      }

      if(hero == null && !this.isActiveState()) {
         this.setState(3);
      }

      enterFlaggedState(this);
      if(5 <= this.state && this.state <= 22) {
         this.runState(this.state, THROW_SHIFTS);
      } else {
         switch(this.state) {
         case 0:
            this.setState(3);
         case 3:
            // Idle: wait out the freeze timer, then start going after the hero
            this.linkKey = 0;
            this.linkId = 0;
            if(this.freezeTimer > 0) {
               --this.freezeTimer;
            } else if(hero != null) {
               this.setState(24);
            } else {
               this.freezeTimer = 10;
            }
            break;
         default:
            break;
         case 4:
            this.linkKey = 0;
            this.linkId = 0;
            break;
         case 23:
            // After 8 ticks it picks the next approach. On difficulty 2 a roll below 50 selects
            // 25, on other difficulties a roll below 30, and any other roll selects the closer
            // approach 26.
            if(ticks > 8) {
               int roll = World.random(100);
               if(2 == World.difficulty) {
                  if(roll < 50) {
                     this.setState(25);
                  } else {
                     this.setState(26);
                  }
               } else if(roll < 30) {
                  this.setState(25);
               } else {
                  this.setState(26);
               }
            }
            break;
         case 24:
            this.maxDx = computeScaleX();
            this.maxDy = computeScaleY();
            // The horizontal goal is refreshed only on frames where frameCount + idleTimer is a
            // multiple of 14. It is set 212992 + offsetX from the hero on the side the Queen is
            // on, while the vertical goal follows the hero every frame.
            if((Main.frameCount + idleTimer) % 14 == 0) {
               if(hero.pos.x < this.pos.x) {
                  this.goal.x = hero.pos.x + (212992 + offsetX);
               } else {
                  this.goal.x = hero.pos.x - (212992 + offsetX);
               }
            }

            this.goal.y = hero.pos.y + offsetY;
            moveTowardGoalStep(this);
            boolean inAttackRange = this.distanceX(hero) < attackRangeX && this.distanceY(hero) < attackRangeY;
            // It keeps approaching for up to 48 ticks unless it gets in range (dx below 204800 and
            // dy below 20480). Then, on difficulty 2, states 23, 25 and 26 each get a third of the
            // rolls; on other difficulties a roll above 85 gives 23, above 60 gives 25 and the
            // rest 26.
            if(!inAttackRange && ticks <= 48) {
               this.commandFlags = 7;
            } else {
               int roll = World.random(100);
               if(2 == World.difficulty) {
                  if(roll > 66) {
                     this.setState(23);
                  } else if(roll > 33) {
                     this.setState(25);
                  } else {
                     this.setState(26);
                  }
               } else if(roll > 85) {
                  this.setState(23);
               } else if(roll > 60) {
                  this.setState(25);
               } else {
                  this.setState(26);
               }
            }
            break;
         case 25:
            this.maxDx = computeScaleX();
            this.maxDy = computeScaleY();
            // When squaredDistance to the hero is under 1600, the Queen is pushed vertically away
            // from the hero by maxDy + 4915 before it moves.
            if(ImageLoader.squaredDistance(this.pos.x, this.pos.y, hero.pos.x, hero.pos.y) < 1600) {
               if(this.pos.y < hero.pos.y) {
                  this.pos.y -= this.maxDy + 4915;
               } else {
                  this.pos.y += this.maxDy + 4915;
               }
            }

            moveTowardGoalStep(this);
            // It keeps moving while short of the goal and while stunned is non-zero. Afterwards a
            // roll above 66 sends it idle and a roll above 33 re-enters 25 with a fresh offset,
            // which becomes 24 if facing has not changed; any other roll attacks.
            if((this.pos.x != this.goal.x || this.pos.y != this.goal.y) && this.stunned != 0) {
               this.commandFlags = 7;
            } else {
               int action = World.random(100);
               if(action > 66) {
                  this.setState(3);
               } else if(action > 33) {
                  this.setState(25);
               } else {
                  this.setState(29);
               }
            }
            break;
         case 26:
            this.maxDx = computeScaleX();
            this.maxDy = computeScaleY();
            if((Main.frameCount + idleTimer) % 14 == 0) {
               if(hero.pos.x < this.pos.x) {
                  this.goal.x = hero.pos.x + (147456 + offsetX);
               } else {
                  this.goal.x = hero.pos.x - (147456 + offsetX);
               }
            }

            this.goal.y = hero.pos.y + offsetY;
            moveTowardGoalStep(this);
            // Attacks once within 172032 horizontally, or after 64 ticks.
            if(this.distanceX(hero) < 172032 || ticks > 64) {
               this.setState(29);
            }
            break;
         case 27:
            if(this.distanceX(hero) > attackRangeX || ticks > 64) {
               this.setState(23);
            }
            break;
         case 28:
            // Waits at least 16 ticks, and for as long as the hero is in state 15 or 5, then goes
            // back to deciding in state 23.
            if(hero.state == 15 || hero.state == 5 || ticks <= 16) {
               break;
            }

            this.setState(23);
            break;
         case 29:
            // Sound 8 plays on tick 6 of the swing.
            if(6 == ticks) {
               this.playSound(8);
            }

            if(this.animDone) {
               if(!this.wandering) {
                  this.setState(23);
               } else {
                  this.setState(28);
               }
            }
         }
      }

      super.updatePhysics();
      this.draw();
   }

   public final void onEnter() {
      Renderable.addObject(this.sprite);
   }

   /**
    * Health by team is 2500, 5000 or 7500. The offsets and idleTimer are rolled again here and,
    * being static, affect every Queen.
    */
   public QueenActor(Sprite sheet, int team, int x, int y, int z, int facing, int weight) {
      super(7, team, x, y, z, facing, weight);
      this.flags |= 33281;
      this.sprite = new Actor(0, sheet, 16);
      this.shadow = new SeparationForce(this.pos, new Vec3(131072, 131072, 131072));
      this.maxDx = computeScaleX();
      this.maxDy = computeScaleY();
      this.wandering = false;
      this.health = MAX_HEALTH[this.team];
      rollApproachOffset();
      idleTimer = World.random(14);
      this.step = this.health;
      this.shownHealth = World.healthToBar(this.health);
      this.label = "QUEEN";
   }

   /**
    * Hit power is 800, or 900 on difficulty 2. Once a hit lands during state 29, wandering is set,
    * so the same swing cannot hit again.
    */
   public final void checkHits() {
      boolean hit = false;
      if(!this.wandering) {
         hit = this.tryAttackHit((2 == World.difficulty?100:0) + 800, 0);
      }

      if(hit && this.state == 29) {
         this.wandering = true;
      }

   }

   public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage) {
      int nextState;
      if((nextState = this.takeHit(attacker, linkCode, type, facing, damage)) > 0) {
         this.setState(nextState);
      }

   }

   /**
    * Targetable only when timer is at or below 0 and the Queen is not grabbed, and then only in
    * the listed states, or in state 15 when actionState is 1.
    */
   public final boolean canBeTargeted() {
      if(this.timer <= 0 && !this.grabbed) {
         switch(this.state) {
         case 3:
         case 4:
         case 9:
         case 10:
         case 11:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 28:
         case 29:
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
    * Enters the death slide only when canStopMoving allows it.
    */
   public final void onDeath() {
      if(this.canStopMoving()) {
         this.actionState = 2;
         this.setState(15);
      }

   }

   public final void onRemoved() {
      this.dispose();
   }
}
