/*
 * Drives a fighter that picks its own actions and throws projectiles, as a per-tick state machine
 * built on Fighter. onUpdate takes one World.random(100) roll and the distances to the nearest
 * fighter each tick, and compares the roll with per-difficulty, per-team percentages from
 * getThreshold. setState runs each state's entry setup, and states 5 to 22 are handed to Fighter's
 * shared runState. Team 2 (altRoute) patrols in state 29 and throws in 36 and 37; other teams
 * patrol in 27 and throw in 34 and 35. A second Actor, the aura, is shown only in pose 0, and
 * setPose, updateTimers and draw keep it in step with the sprite.
 */
package main;

public final class JugglerPlayer extends Fighter {

	/**
	 * Indexed by team, 0 to 2; the other per-team tables here have the same three columns.
	 */
	private static final int[] MAX_HEALTH = new int[] { 2500, 5000, 5000 };

	/**
	 * Speeds in 12-bit fixed point (8192 is 2.0), scaled by World.speedScale in getVelocityX and
	 * getVelocityY.
	 */
	private static final int[] horizontalSpeed = new int[] { 8192, 9420, 10240 };

	private static final int[] verticalSpeed = new int[] { 8192, 9420, 10240 };

	private static final int[] strongHorizontalSpeed = new int[] { 19660, 20480, 21299 };

	private static final int[] strongVerticalSpeed = new int[] { 9011, 10240, 10649 };

	private static final int[] diveHorizontalSpeed = new int[] { 15564, 15564, 16384 };

	private static final int[] diveVerticalSpeed = new int[] { 4915, 6144, 7372 };

	/**
	 * Indexed [mode][team][juggleCount], where mode is 1 only on difficulty 2. Values are
	 * percentages compared with the per-tick roll, and team 2's row is all zero.
	 */
	private static final int[][][] hitRegions = {
			{ new int[] { 40, 50, 50 }, new int[] { 65, 50, 50 }, new int[3] },
			{ new int[] { 40, 50, 50 }, new int[] { 65, 50, 50 }, new int[3] } };

	/**
	 * Added to the first hitRegions value to form the second threshold in state 27: 40+20 gives
	 * 60.
	 */
	private static final int[][] bonusRange = { new int[] { 20, 45, 0 }, new int[] { 20, 45, 0 } };

	private static final int[] throwRange = new int[] { 75, 75 };

	private static final int[][] catchRange = { new int[] { 60, 50, 50 }, new int[] { 60, 50, 50 } };

	private static final int[][] catchWindow = { new int[] { 25, 25, 25 }, new int[] { 25, 25, 25 } };

	/**
	 * Throws already chained in the current burst, 0 to 2; it is set back to 0 when a burst ends.
	 */
	private int juggleCount;

	/**
	 * True only for team 2; it selects states 29, 36 and 37 instead of 27, 34 and 35.
	 */
	private boolean altRoute;

	/**
	 * Sprite sheet shared by all instances and set by the most recent constructor; spawnProjectile
	 * builds every projectile from it.
	 */
	private static Sprite context;

	private Actor aura;

	private int auraFrame;

	/**
	 * 0 or 1; selects aura animation 15 or 16, projectile frame 18 or 19, and the trickOffsets
	 * damage column.
	 */
	private int auraVariant;

	private boolean auraVisible;

	private static final int[][] offsetTable = { new int[] { 300, 300, 300 }, new int[] { 300, 300, 300 } };

	private static final int[][][] trickOffsets = {
			{ new int[] { 700, 500 }, new int[] { 700, 500 }, new int[] { 700, 500 } },
			{ new int[] { 700, 500 }, new int[] { 700, 500 }, new int[] { 700, 500 } } };

	/**
	 * Initial health comes from MAX_HEALTH by team and also seeds step and the bar value, so team
	 * must be 0 to 2 for these lookups.
	 */
	public JugglerPlayer(final Sprite sheet, final int team, 
			final int x, final int y, final int z, 
			final int facing, final int weight) {
		super(8, team, x, y, z, facing, weight);
		this.flags |= 0x8201;
		this.sprite = new Actor(0, sheet, 18);
		this.shadow = new SeparationForce(this.pos, new Vec3(65536 << 1, 65536 << 1, 65536 << 1));
		this.stunned = 0;
		this.juggleCount = 0;
		this.ageCounter = 0;
		this.attacking = false;
		this.lastPos = new Vec3(this.pos.x, this.pos.y, this.pos.z);
		this.stillCounter = 0;
		this.altRoute = (team == 2);
		JugglerPlayer.context = sheet;
		this.auraVisible = true;
		this.auraVariant = (World.random(2) == 0) ? 0 : 1;
		this.aura = new Actor(0, sheet, 18);
		this.health = JugglerPlayer.MAX_HEALTH[this.team];
		this.step = this.health;
		this.shownHealth = World.healthToBar(this.health);
		this.label = "JUGGLER";
	}

	@Override
	public final void onUpdate() {
		// With no fighter found, both distances stay 0 and the fighter goes idle unless it is
		// busy; states 27 and 29 read target.pos and need one.
		Fighter other = World.findNearestFighter();
		int distX = 0;
		int distY = 0;
		final int dice = World.random(100);
		if (other == null) {
			if (!this.isActiveState()) {
				this.setState(3);
			}
		} else {
			distX = this.distanceX(other);
			distY = this.distanceY(other);
		}
		this.attacking = false;
		// A pending freezeTimer forces the idle state, where the timer is counted down.
		if (this.state != 3 && this.freezeTimer > 0) {
			this.setState(3);
		}
		Fighter.enterFlaggedState(this);
		stateDone: {
			// States 5 to 22 bypass this class's switch and use Fighter's shared runState.
			if (5 <= this.state && this.state <= 22) {
				this.runState(this.state, JugglerPlayer.THROW_SHIFTS);
			} else {
				final int roll = dice;
				final int curDistY = distY;
				final int curDistX = distX;
				final Fighter target = other;
				final JugglerPlayer self = this;
				// states 0 and 3 continue to the idle handling after the switch
				switch (this.state) {
				case 0: {
					self.setState(3);
					break;
				}
				case 3: {
					break;
				}
				case 4: {
					self.linkKey = 0;
					self.linkId = 0;
					break stateDone;
				}
				// Travels to the goal chosen on entry; on arrival team 2 switches to state 29 and
				// the others to 27.
				case 26: {
					Fighter.moveTowardGoalStep(self);
					if (self.isWithin(0, 0)) {
						if (self.altRoute) {
							self.setState(29);
						} else {
							self.setState(27);
						}
					}
					self.commandFlags = 7;
					break stateDone;
				}
				// On reaching the goal, x stays and y takes the target's y plus or minus up to 80
				// units. Every 32 ticks within 50 units horizontally (204800 = 50<<12), a 50
				// percent roll returns to 26. Every 24 ticks within 5 units vertically, the roll
				// decides: below threshold 0 throws (34); below threshold 1 throws far (35) only
				// at 100 units or more; anything else pauses (28). Example, normal difficulty,
				// team 0: a roll of 30 gives 34, a roll of 50 gives 35 or nothing, and a roll of
				// 70 gives 28.
				case 27: {
					if (self.isWithin(0, 0)) {
						self.goal.x = self.pos.x;
						self.goal.y = target.pos.y + (World.random(160) - 80 << 12);
						self.clampGoalY();
					}
					Fighter.moveTowardGoalStep(self);
					if (self.ticks % 32 == 0 && 204800 > curDistX && 50 > World.random(100)) {
						self.setState(26);
						break stateDone;
					}
					if (self.ticks % 24 == 0 && 20480 > curDistY) {
						if (self.getThreshold(0) > roll) {
							self.setState(34);
						} else if (self.getThreshold(1) > roll) {
							if (409600 <= curDistX) {
								self.setState(35);
							}
						} else {
							self.setState(28);
						}
					}
					self.commandFlags = 6;
					break stateDone;
				}
				// For the first 16 ticks facing flips every 4 ticks; after that the state waits
				// until ticks passes the random stunned value set on entry, then resumes
				// patrolling.
				case 28: {
					if (16 >= self.ticks) {
						if (self.ticks % 4 == 0) {
							self.facing ^= 1;
						}
						break stateDone;
					}
					if (self.stunned < self.ticks) {
						self.setState(self.altRoute ? 29 : 26);
					}
					break stateDone;
				}
				// Drops dust every 7 ticks. On reaching the goal it picks a new one 50 plus
				// World.random(25) units to the target's side and up to 35 units above or below
				// it. Every 24 ticks on normal difficulty: close vertically with a roll below 75
				// throws in 36; 100 or more units away with a roll below 60 throws in 37; under
				// 500 units with a roll below 25 goes to 26.
				case 29: {
					if (self.ticks % 7 == 0) {
						self.spawnDust(0, 0, 0);
					}
					Fighter.moveTowardGoalStep(self);
					if (self.isWithin(0, 0)) {
						self.goal.x = target.pos.x + (50 + World.random(25) << 12)
								* ((self.isLeftOf(target) == 0) ? -1 : 1);
						self.goal.y = target.pos.y + (35 - World.random(70) << 12);
					}
					if (self.ticks % 24 == 0) {
						if (20480 > curDistY && self.getThreshold(0) > roll) {
							self.setState(36);
							break stateDone;
						}
						if (409600 <= curDistX && self.getThreshold(1) > roll) {
							self.setState(37);
							break stateDone;
						}
						if (2048000 > curDistX && self.getThreshold(2) > roll) {
							self.setState(26);
						}
					}
					self.commandFlags = 7;
					break stateDone;
				}
				// Throws at tick 3. The first throw of a burst chains on a roll below threshold 0.
				// Later throws were entered in pose 1, switch to the throw pose at tick 4, and
				// chain until juggleCount reaches 2, so a burst holds at most three throws. Each
				// repeat's threshold reads the hitRegions entry for the current juggleCount.
				case 34: {
					if (self.ticks == 3) {
						self.spawnProjectile();
					}
					if (self.juggleCount == 0) {
						if (self.animDone) {
							if (self.getThreshold(0) > roll) {
								++self.juggleCount;
								self.setState(34);
							} else {
								self.setState(3);
							}
						}
						break stateDone;
					}
					if (5 > self.ticks) {
						if (4 == self.ticks) {
							self.setPose(3);
						}
						break stateDone;
					}
					if (self.animDone) {
						if (self.juggleCount < 2 && self.getThreshold(0) > roll) {
							++self.juggleCount;
							self.setState(34);
						} else {
							self.juggleCount = 0;
							self.setState(3);
						}
					}
					break stateDone;
				}
				case 35: {
					if (self.ticks == 3) {
						self.spawnProjectile();
					}
					if (self.animDone) {
						self.setState(3);
					}
					break stateDone;
				}
				// Always chains to three throws, then pauses in 28.
				case 36: {
					if (self.ticks == 3) {
						self.spawnProjectile();
					}
					if (self.animDone) {
						if (2 > self.juggleCount) {
							++self.juggleCount;
							self.setState(36);
						} else {
							self.juggleCount = 0;
							self.setState(28);
						}
					}
					break stateDone;
				}
				// Like 36, but each repeat also needs a roll below the catchRange entry for the
				// current juggleCount.
				case 37: {
					if (self.ticks == 3) {
						self.spawnProjectile();
					}
					if (self.animDone) {
						if (2 > self.juggleCount && self.getThreshold(0) > roll) {
							++self.juggleCount;
							self.setState(37);
						} else {
							self.juggleCount = 0;
							self.setState(28);
						}
					}
					break stateDone;
				}
				default: {
					break stateDone;
				}
				}
				// Stops horizontal motion and counts freezeTimer down one per tick, then starts
				// patrolling (29 for team 2, else 26). With no target it re-arms a 10-tick wait.
				self.linkKey = 0;
				self.linkId = 0;
				self.velocity.set(0, 0, self.velocity.z);
				if (self.freezeTimer > 0) {
					--self.freezeTimer;
				} else if (target != null) {
					if (self.altRoute) {
						self.setState(29);
					} else {
						self.setState(26);
					}
				} else {
					self.freezeTimer = 10;
				}
			}
		}
		this.updatePhysics();
		this.draw();
	}

	@Override
	public final void checkHits() {
		this.tryAttackHit(this.attackDamage(), 0);
	}

	/**
	 * Hides the aura before the shared hit handling. A positive result from takeHit is the state
	 * to enter, and in state 29 an actionState of 1 becomes 2.
	 */
	@Override
	public final void strike(final Fighter attacker, final int linkCode, final int type, final int facing,
			final int damage) {
		this.auraVisible = false;
		final int hit = this.takeHit(attacker, linkCode, type, facing, damage);
		if (this.state == 29) {
			this.actionState = ((this.actionState == 1) ? 2 : this.actionState);
		}
		if (hit > 0) {
			this.setState(hit);
		}
	}

	@Override
	public final void onDeath() {
		if (this.canStopMoving()) {
			this.actionState = 2;
			this.setState(15);
		}
	}

	/**
	 * The aura is registered for drawing only while it is visible.
	 */
	@Override
	public final void onEnter() {
		Renderable.addObject(this.sprite);
		if (this.auraVisible) {
			Renderable.addObject(this.aura);
		}
	}

	@Override
	public final void onRemoved() {
		this.dispose();
	}

	/**
	 * Case 15 falls through to default, so it is targetable only when actionState is 1.
	 */
	@Override
	public final boolean canBeTargeted() {
		if (this.timer > 0 || this.grabbed) {
			return false;
		}
		switch (this.state) {
		case 3:
		case 4:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 22:
		case 26:
		case 27:
		case 28:
		case 29:
			return true;
		case 15: {
			if (this.actionState == 1) {
				return true;
			}
		}
		default: {
			return false;
		}
		}
	}

	/**
	 * Pose 0 shows the aura, mirrored by facing, and picks a new variant only when coming from
	 * another pose; every other pose hides it. hitType is set to 2 only for pose 0.
	 */
	@Override
	public final void setPose(final int newPose) {
		if (newPose == 0) {
			this.hitType = 2;
			this.auraVisible = true;
			if (this.pose != newPose) {
				this.auraVariant = ((World.random(2) == 0) ? 0 : 1);
			}
			final int auraIndex = 15 + this.auraVariant;
			this.aura.setFrame(this.frameIndex);
			this.aura.setTransform((0 == this.facing) ? 0 : 65536);
			this.aura.setAnimation(auraIndex);
		} else {
			this.auraVisible = false;
		}
		super.setPose(newPose);
	}

	/**
	 * The state and aura steps are skipped while stopTimer is positive. State 33 advances
	 * frameIndex one extra step per tick, and auraFrame wraps at the aura's frame count.
	 */
	@Override
	public final void updateTimers() {
		if (this.stopTimer <= 0) {
			switch (this.state) {
			case 26: {
				break;
			}
			case 33: {
				++this.frameIndex;
				break;
			}
			default: {
				break;
			}
			}
			if (this.auraVisible && ++this.auraFrame >= this.aura.frameCount()) {
				this.auraFrame = 0;
			}
		}
		super.updateTimers();
	}

	/**
	 * The aura's screen x is world x minus cameraX plus halfWidth, and screen y also subtracts the
	 * height z. It is posed with the fighter's frameIndex, not auraFrame.
	 */
	@Override
	protected final void draw() {
		super.draw();
		if (this.auraVisible) {
			final int screenX = this.pos.x - World.cameraX + World.halfWidth;
			final int screenY = this.pos.y - this.pos.z - World.cameraY + World.halfHeight;
			this.aura.setPose(this.getDrawLayer(), screenX, screenY, 15 + this.auraVariant, this.frameIndex,
					(0 == this.facing) ? 0 : 65536);
		}
	}

	/**
	 * States 23 to 28 use offsetTable (300), and states 34 to 37 use trickOffsets by aura variant
	 * (700 or 500). Difficulty 2 adds 100 in every state, so variant 1 in state 34 gives 600
	 * there.
	 */
	private int attackDamage() {
		final int mode = (2 == World.difficulty) ? 1 : 0;
		int offset = 0;
		if (23 <= this.state && this.state <= 28) {
			offset = JugglerPlayer.offsetTable[mode][this.team];
		} else if (34 <= this.state && this.state <= 37) {
			offset = JugglerPlayer.trickOffsets[mode][this.team][this.auraVariant];
		}
		return offset + ((2 == World.difficulty) ? 100 : 0);
	}

	/**
	 * Sets the state and calls reset before the per-state entry setup. Cases 23 to 26, 29 and 32
	 * to 34 use the nearest fighter and so need one to exist.
	 */
	@Override
	public final void setState(final int newState) {
		final int next = newState;
		final JugglerPlayer self = this;
		final Fighter other = World.findNearestFighter();
		final int camX = World.cameraX;
		self.state = next;
		self.reset();
		switch (next) {
		case 3:
		case 4: {
			self.setPose(0);
			break;
		}
		case 5: {
			self.velocity.set(0, 0, self.velocity.z);
			self.setPose(9);
			break;
		}
		case 7: {
			Fighter.aimAtHero(self);
			self.setPose(0);
			break;
		}
		case 8: {
			Fighter.aimAtTarget(self);
			self.setPose(0);
			break;
		}
		case 9: {
			Fighter.applySlideRecoil(self);
			self.setPose(0);
			break;
		}
		case 10: {
			Fighter.applyJumpRecoil(self);
			self.setPose(0);
			break;
		}
		case 11: {
			Fighter.applyFallRecoil(self);
			self.setPose(0);
			break;
		}
		case 12:
		case 13: {
			self.velocity.set(0, 0, self.velocity.z);
			self.setPose(8);
			break;
		}
		case 14: {
			self.velocity.set(0, 0, self.velocity.z);
			self.stunTimer = 32;
			self.setPose(10);
			break;
		}
		case 15: {
			self.velocity.set(0, 0, self.velocity.z);
			switch (self.actionState) {
			case 2: {
				self.enterHurt();
				self.setPose(6);
				break;
			}
			default: {
				self.facing = self.initFacing;
				self.setPose(4);
				break;
			}
			}
			break;
		}
		case 16: {
			self.velocity.set(0, 0, self.velocity.z);
			self.setPose(14);
			break;
		}
		case 17: {
			self.velocity.set(0, 0, self.velocity.z);
			self.actionState = 9;
			self.setPose(12);
			break;
		}
		case 18: {
			self.applyHitKnockback();
			self.setPose(7);
			break;
		}
		case 19: {
			self.velocity.set(0, 0, self.velocity.z);
			self.setPose(13);
			break;
		}
		case 20: {
			self.velocity.set(0, 0, self.velocity.z);
			self.setPose(5);
			break;
		}
		case 22: {
			self.velocity.set(0, 0, self.velocity.z);
			self.setPose(17);
			break;
		}
		case 23: {
			self.maxDx = self.getVelocityX();
			self.maxDy = self.getVelocityY();
			self.goal.x = other.pos.x + 409600 * ((self.isLeftOf(other) == 0) ? -1 : 1);
			self.goal.y = other.pos.y;
			self.clampGoalY();
			self.setPose(0);
			break;
		}
		case 24: {
			self.facing = self.isLeftOf(other);
			if (40960 < self.distanceY(other)) {
				self.maxDy = self.getVelocityY() * ((self.isLeftOf(other) == 0) ? -1 : 1);
			} else {
				self.maxDy = self.getVelocityY() * ((World.random(2) == 0) ? -1 : 1);
			}
			self.setPose(0);
			break;
		}
		case 25: {
			self.facing = self.isLeftOf(other);
			self.maxDx = self.getVelocityX() * ((self.isLeftOf(other) == 0) ? 1 : -1);
			self.setPose(0);
			break;
		}
		// Goal x is 50 units right of the view's left edge (cameraX - halfWidth) when the target
		// lies right of the camera centre, otherwise 270 units. Goal y is the lane edge on the
		// fighter's own side of the target.
		case 26: {
			self.maxDx = self.getVelocityX();
			self.maxDy = self.getVelocityY();
			self.goal.x = World.cameraX - World.halfWidth
					+ (((camX < other.pos.x) ? 50 : 270) << 12);
			self.goal.y = ((self.pos.y < other.pos.y) ? self.getLaneTop() : self.getLaneBottom());
			self.clampGoalY();
			self.setPose(0);
			break;
		}
		case 27: {
			self.stunned = 0;
			self.maxDx = self.getVelocityX();
			self.maxDy = self.getVelocityY();
			self.setPose(0);
			break;
		}
		// stunned holds the random extra wait that onUpdate reads in state 28, and all velocity
		// including z is zeroed.
		case 28: {
			self.stunned = World.random(32);
			self.velocity.set(0, 0, 0);
			self.setPose(1);
			break;
		}
		case 29: {
			self.maxDx = self.getVelocityX();
			self.maxDy = self.getVelocityY();
			self.goal.x = other.pos.x + (50 + World.random(25) << 12)
					* ((self.isLeftOf(other) == 0) ? -1 : 1);
			self.goal.y = other.pos.y + (35 - World.random(70) << 12);
			self.setPose(2);
			break;
		}
		case 30: {
			self.setPose(1);
			break;
		}
		case 31: {
			self.stunned = 30;
			self.setPose(1);
			break;
		}
		case 32: {
			self.maxDx = self.getVelocityX() * ((self.isLeftOf(other) == 0) ? -1 : 1);
			self.maxDy = self.getVelocityY() * ((self.pos.y < other.pos.y) ? 1 : -1);
			self.setPose(0);
			break;
		}
		case 33: {
			self.facing = self.isLeftOf(other);
			self.setPose(0);
			break;
		}
		// The first throw of a burst turns to face the target and falls through to pose 3. Repeats
		// restart the frame in pose 1, and onUpdate switches them to pose 3 at tick 4.
		case 34: {
			if (self.juggleCount == 0) {
				self.facing = self.isLeftOf(other);
			} else {
				self.frameIndex = 0;
				self.setPose(1);
				break;
			}
		}
		case 35:
		case 36:
		case 37: {
			self.setPose(3);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Kind 0 to 3 follows states 34 to 37, frame 18 or 19 follows the aura variant, and damage is
	 * read from attackDamage at spawn time. Nothing spawns while World.isDisabled.
	 */
	private void spawnProjectile() {
		Object unused = null;
		if (World.isDisabled()) {
			return;
		}
		final int frame = 18 + this.auraVariant;
		int kind = 0;
		switch (this.state) {
		case 34: {
			kind = 0;
			break;
		}
		case 35: {
			kind = 1;
			break;
		}
		case 36: {
			kind = 2;
			break;
		}
		case 37: {
			kind = 3;
			break;
		}
		}
		World.projectiles.addElement(
				new Projectile(JugglerPlayer.context, this, frame, 18, kind, this.attackDamage()));
	}

	/**
	 * Speed by state and team, 0 for states without an entry, scaled by speedScale/4096 using long
	 * arithmetic. Example: 8192 with a speedScale of 6144 gives 12288.
	 */
	private int getVelocityX() {
		int speed = 0;
		switch (this.state) {
		case 23:
		case 25:
		case 27:
		case 29: {
			speed = JugglerPlayer.horizontalSpeed[this.team];
			break;
		}
		case 26: {
			speed = JugglerPlayer.strongHorizontalSpeed[this.team];
			break;
		}
		case 32: {
			speed = JugglerPlayer.diveHorizontalSpeed[this.team];
			break;
		}
		}
		if (4096 != World.speedScale) {
			speed = (int) ((long) speed * World.speedScale >> 12);
		}
		return speed;
	}

	/**
	 * Mirrors getVelocityX with the vertical tables; state 24 has only a vertical speed and state
	 * 25 only a horizontal one.
	 */
	private int getVelocityY() {
		int speed = 0;
		switch (this.state) {
		case 23:
		case 24:
		case 27:
		case 29: {
			speed = JugglerPlayer.verticalSpeed[this.team];
			break;
		}
		case 26: {
			speed = JugglerPlayer.strongVerticalSpeed[this.team];
			break;
		}
		case 32: {
			speed = JugglerPlayer.diveVerticalSpeed[this.team];
			break;
		}
		}
		if (4096 != World.speedScale) {
			speed = (int) ((long) speed * World.speedScale >> 12);
		}
		return speed;
	}

	/**
	 * Returns 0 while World.frozen, so every threshold-greater-than-roll test fails for a
	 * non-negative roll. In state 37 the index is ignored and the entry follows juggleCount, and
	 * in state 29 index 1 always uses catchRange's first entry.
	 */
	private int getThreshold(final int index) {
		Object unused = null;
		if (World.frozen) {
			return 0;
		}
		int threshold = 0;
		final int mode = (2 == World.difficulty) ? 1 : 0;
		switch (this.state) {
		case 27: {
			switch (index) {
			case 0: {
				threshold = JugglerPlayer.hitRegions[mode][this.team][0];
				break;
			}
			case 1: {
				threshold = JugglerPlayer.hitRegions[mode][this.team][0]
						+ JugglerPlayer.bonusRange[mode][this.team];
				break;
			}
			}
			break;
		}
		case 29: {
			switch (index) {
			case 0: {
				threshold = JugglerPlayer.throwRange[mode];
				break;
			}
			case 1: {
				threshold = JugglerPlayer.catchRange[mode][0];
				break;
			}
			case 2: {
				threshold = JugglerPlayer.catchWindow[mode][this.team];
				break;
			}
			}
			break;
		}
		case 34: {
			threshold = JugglerPlayer.hitRegions[mode][this.team][this.juggleCount];
			break;
		}
		case 37: {
			threshold = JugglerPlayer.catchRange[mode][this.juggleCount];
			break;
		}
		}
		return threshold;
	}
}
