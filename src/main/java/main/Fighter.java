package main;

/**
 * Base class for the game's fighters. Holds the common state: position and
 * velocity in fixed point, health, facing, state, sprite, simple AI movement
 * and combat hooks.
 *
 * Concrete subclasses implement {@link #onUpdate()}, {@link #checkHits()},
 * {@link #strike} and {@link #canBeTargeted()}.
 */
public abstract class Fighter {

	/** How far a thrown fighter lands from where it was held (entries 0 and 2, see {@link #runState}). */
	public static final int THROW_SHIFTS[] = { 352256, 32768, 319488 };
	/** Score awarded per kind (index = kind - 4). */
	private static final int COST_TABLE[] = { 100, 150, 200, 150, 200, 300, 1000, 1500, 2000, 2500, 2500, 3000, 10000, 5000 };

	/** Plays a sound once. */
	protected static void playSound(int soundId) {
		Sound.play(soundId, 1);
	}

	/** Returns true while the state id lies in the active range 1..22. */
	public final boolean isActiveState() {
		return state > 0 && state < 23;
	}

	/** Per-frame update. */
	public abstract void onUpdate();

	/** The hit checks of the frame, after every fighter's onUpdate. */
	public abstract void checkHits();

	/**
	 * Receives an incoming attack.
	 *
	 * @param attacker the source fighter
	 * @param linkCode link identifier used to avoid repeated hits
	 * @param type hit type (see {@link #takeHit})
	 * @param facing direction of the impact
	 * @param damage hit strength
	 */
	public abstract void strike(Fighter attacker, int linkCode, int type, int facing, int damage);

	/** Whether this fighter can currently be selected as a target. */
	public abstract boolean canBeTargeted();

	/** Called when this fighter's health has dropped to zero. */
	public abstract void onDeath();

	/** Frees what the fighter holds, once it is taken off the stage. */
	public abstract void onRemoved();

	/** Adds the fighter's sprites to the render list, every frame. */
	public abstract void onEnter();

	/**
	 * Requests a state transition through the concrete fighter's state machine.
	 *
	 * @param state the target state id
	 */
	public abstract void setState(int state);

	// ---- position & motion (fixed point unless noted) ----
	protected int kind, team, flags;
	private int cost;
	protected int state, ticks;
	public Vec3 pos;
	protected Vec3 velocity, drift;
	protected int facing, weight, step;
	protected int health, shownHealth, stunTimer, cooldown, timer;
	protected int freezeTimer;
	protected Actor sprite;
	protected int frame, pose, frameIndex;
	protected boolean animDone;
	protected int stopTimer;
	protected int hitType;
	protected int actionState;
	/** Damage held back until the hurt animation applies it. */
	protected int storedDamage;

	/** Identity of the outgoing hit. */
	protected int linkKey;
	protected int linkId;
	protected int initFacing;
	protected boolean attacking;
	protected SeparationForce shadow;
	protected Fighter target;
	protected boolean grabbed;
	protected int pendingHit;
	private int hitKind;

	// ---- AI ----
	protected FixedPoint offset;
	protected FixedPoint goal;
	protected Vec3 lastPos;
	protected int maxDx, maxDy;
	protected int invulnTimer;
	protected int stillCounter;

	/** Escape direction chosen when stuck, used by {@link #aimAtTarget(Fighter)}. */
	private int dirMode;

	protected int stunned;
	protected int ageCounter;
	/** AI requests checked once per frame by {@link #updateTimers()}. */
	protected int commandFlags;

	public String label;

	protected int chargeLimit;
	protected int soundId;

	/**
	 * @param kind entity kind id
	 * @param team allegiance value
	 */
	public Fighter(int kind, int team,int x, int y, int z, int facing, int weight) {
		this.kind = kind;
		this.team = team;
		flags = 1;
		state = 0;
		pos = new Vec3( x, y, z);
		velocity = new Vec3( 0, 0, 0);
		drift = new Vec3( 0, 0, 0);
		this.facing = facing;
		this.weight = weight;
		health = 10;
		step = 10;
		stunTimer = 0;
		cooldown = 0;
		timer = 0;
		freezeTimer = 0;
		sprite = null;
		frame = 0;
		frameIndex = 0;
		animDone = false;
		pose=0;
		stopTimer = 0;
		hitType = 0;
		actionState = 0;
		storedDamage = 0;
		linkKey = 0;
		initFacing = 0;
		linkId = 0;
		attacking = false;
		shadow = null;
		target = null;
		grabbed = false;
		pendingHit = 0;
		offset = new FixedPoint();
		goal = new FixedPoint(x, y);
		lastPos = new Vec3( x, y, z);
		invulnTimer = 0;
		stillCounter = 0;
		dirMode = 0;
		stunned = 0;
		ageCounter = 0;
		chargeLimit = 1000;
		soundId = 57;
		// Only kinds 4..17 have a cost (index kind - 4); every other kind is worth 0. Kinds 4..9
		// get team and difficulty bonuses, e.g. kind 5, team 2, difficulty 2 gives 150 + 200 + 300
		// = 650.
		if (kind >= 4 && this.kind <= 17) {
			cost = COST_TABLE[this.kind - 4];
			if (this.kind <= 9) {
				if (this.team == 1) {
					cost += 100;
				} else if (this.team == 2) {
					cost += 200;
				}
				if (World.difficulty == 2) {
					cost += 300;
				}
			}
		}
	}

	public static void pauseGame() {
		World.pause();
	}

	public static void resumeGame() {
		World.resume();
	}

	// ---- movement helpers ----
	/** Places this fighter just outside the screen and aims it at a point inside. */
	public final void retreat() {
		World.scriptMode = 2;
		timer = 16;
		if (World.stage != 7) {
			// Starts 196608 (48 << 12) past the screen edge and aims 409600 inward.
			pos.x = World.cameraX - World.halfWidth - 196608;
			pos.y = 819200;
			facing = 0;
			goal.set(pos.x + 409600, pos.y);
		} else {
			pos.x = World.cameraX + World.halfWidth + 196608;
			pos.y = 819200;
			facing = 1;
			goal.set(pos.x - 409600, pos.y);
		}
		pos.z = 0;
	}

	/** Sets a movement goal and switches to state 2. */
	public final void setGoal(int x, int y) {
		goal.set(x, y);
		setState(2);
	}

	/**
	 * Advances one straight-line step toward the current goal.
	 *
	 * @return true once the goal point is reached
	 */
	public final boolean moveTowardGoal() {
		World.scriptMode = 2;
		timer = 16;
		int delta;
		// Moves at most 10240 in x and 7372 in y per frame, and snaps to the goal within one step
		// so the equality check below can succeed.
		if (Math.abs(delta = goal.x - pos.x) <= 10240) {
			pos.x = goal.x;
		} else if (goal.x > pos.x) {
			pos.x += 10240;
			facing = 0;
		} else {
			pos.x -= 10240;
			facing = 1;
		}
		if (Math.abs(delta = goal.y - pos.y) <= 7372) {
			pos.y = goal.y;
		} else if (goal.y > pos.y) {
			pos.y += 7372;
		} else {
			pos.y -= 7372;
		}
		if (pos.x == goal.x && pos.y == goal.y) {
			return true;
		}
		return false;
	}

	/**
	 * Draws {@code spr} at this fighter's position with the given pose/frame,
	 * relative to the camera unless flag 4 is set.
	 */
	protected final void drawAt(Actor spr, int pose,int frame) {
		int drawX;
		int drawY;
		if ((flags & 4) != 0) {
			drawX = pos.x;
			drawY = pos.y - pos.z;
		} else {
			drawX = pos.x - World.cameraX + World.halfWidth;
			drawY = pos.y - pos.z - World.cameraY + World.halfHeight;
		}
		spr.setPose(getDrawLayer(), drawX, drawY, pose, frame, this.facing == 0 ? 0 : 65536);
	}

	protected void draw() {
		drawAt(sprite,pose,frameIndex);
	}

	/** Starts falling below the floor when standing on the ground. */
	public final void fallThrough() {
		if (pos.z == 0) {
			playJumpSound();
			if (state != 15 && state != 14 && state != 5) {
				freezeTimer = 10;
			}
			// A negative z sends updatePhysics into its below-the-floor branch.
			pos.z = -1;
			if (invulnTimer>0) {
				velocity.z = -16384;
			}
		}
	}

	/** Applies velocity, drag and vertical physics each frame. */
	protected void updatePhysics() {
		int target = World.healthToBar(health);
		if (shownHealth > target) {
			shownHealth--;
		} else if (shownHealth < target) {
			int delta;
			// The shown bar rises at most 8 per frame and falls 1 per frame toward the value for
			// the real health.
			if ((delta = target - shownHealth) > 8) {
				delta = 8;
			}
			shownHealth += delta;
		}
		if (World.scriptMode == 0) {
			if (stopTimer == 0) {
				pos.x += velocity.x;
				pos.y += velocity.y;
				if (World.stage == 6 && velocity.x > 0) {
					// On stage 6, rightward speed decays to 92% each frame; leftward speed is
					// kept.
					velocity.x = velocity.x * 92/100;
				}
			}
			if ((flags & 0x10000) == 0) {
				pos.x += drift.x;
				pos.y += drift.y;
			}
		} else if (World.scriptMode > 0 && GameCanvas.mode == 15) {
			if (World.stage != 6) {
				pos.x += velocity.x;
				if ((flags & 0x100) != 0) {
					clampToScreen();
				}
			}
			// In script mode, horizontal speed decays to 85% each frame.
			velocity.x = velocity.x * 85 / 100;
		}
		drift.set(0, 0, 0);
		if (stopTimer == 0) {
			if (pos.z != 0) {
				// Gravity is 16384 per frame while off the ground, and the fall speed is capped at
				// -131072.
				if ((velocity.z -= 16384) < -131072) {
					velocity.z = -131072;
				}
			}
			if (pos.z > 0) {
				pos.z += velocity.z;
				// Landing snaps to the ground and zeroes all velocity.
				if (pos.z <= 0) {
					pos.z = 0;
					velocity.x = 0;
					velocity.y = 0;
					velocity.z = 0;
				}
			} else if (pos.z < 0) {
				if (sprite != null) {
					if (World.stage == 6) {
						if (!World.frozen) {
							pos.x += 24576;
							frame = 127;
							if (state == 15) {
								if (actionState == 2) {
									if (frameIndex > 8) {
										frameIndex = 8;
									}
								} else {
									frameIndex = 0;
								}
							}
						}
					} else {
						velocity.x = 0;
						frame = 6;
					}
				}
				// On stage 6, sinking waits until the animation reaches frame 8.
				if (World.stage != 6 || (frameIndex >= 8)) {
					pos.z += velocity.z;
				}
				// Below -983040 (-240 << 12) the fighter is removed.
				if (pos.z <= -983040) {
					markRemoved();
				}
			}
		}
		int floor = World.laneTop[World.stage];
		int ceiling = World.laneBottom[World.stage];
		if (pos.y < floor) {
			if ((flags & 0x80000) == 0) {
				pos.y = floor;
				return;
			}
		} else if (pos.y > ceiling) {
			if ((flags & 0x80000) == 0) {
				pos.y = ceiling;
				return;
			}
		} else {
			// Clears bit 0x80000 (-524289 is ~0x80000) once inside the lane. While the bit is set,
			// the fighter may stay outside the lane unclamped.
			flags &= -524289;
		}
	}

	/** Keeps the fighter inside the visible screen rectangle. */
	private void clampToScreen() {
		FixedPoint clamped = new FixedPoint(pos.x + offset.x, pos.y + offset.y);
		FixedPoint before = new FixedPoint(clamped.x, clamped.y);
		int rightLimit = World.cameraX + World.halfWidth - 65536;
		int leftLimit = World.cameraX - World.halfWidth + 65536;
		int topLimit = World.cameraY - World.halfHeight + 65536;
		if (clamped.x > rightLimit) {
			clamped.x = rightLimit;
		} else if (clamped.x < leftLimit) {
			clamped.x = leftLimit;
		}
		if (clamped.y < topLimit) {
			clamped.y = topLimit;
		}
		pos.x += clamped.x - before.x;
		pos.y += clamped.y - before.y;
	}

	/** Flushes queued drops, checks the special input and clamps to the screen. */
	public final void checkSpecialStates() {
		if (World.scriptMode > 0) {
			return;
		}
		if (World.dropFlushTimer > 0) {
			hitKind = 0;
			fireQueuedEffect();
		}
		if (GameCanvas.mode == 14 && World.bombs[0] > 0 && Input.isPressed(263232) && World.specialReady()) {
			setState(3);
			return;
		}
		clampToScreen();
	}

	/**
	 * Common per-frame timer tick for all fighters: cooldowns, animation
	 * advance, horizontal clamping and AI requests.
	 */
	public void updateTimers() {
		// Clears bits 0x10000000 and 0x20000000 (-805306369 is ~0x30000000), so those requests
		// last one frame unless they are set again.
		flags &= -805306369;
		// While stopTimer runs, all other timers and the animation are held.
		if (stopTimer > 0) {
			stopTimer--;
		} else {
			if (stunTimer > 0) {
				stunTimer--;
			}
			if (cooldown > 0) {
				cooldown--;
			}
			if (timer > 0) {
				timer--;
			}
			if (invulnTimer > 0) {
				invulnTimer--;
			}
			++ticks;
			if (sprite != null) {
				if (stunTimer > 0) {
					sprite.flags |= 8;
				} else {
					sprite.flags &= -9;
				}
				if ((flags & 2) == 0) {
					// animDone is true only on the frame the animation wraps back to 0.
					if (++frameIndex >= sprite.frameCount()) {
						frameIndex = 0;
						animDone = true;
					} else {
						animDone = false;
					}
				}
			}
		}
		if (World.scriptMode > 0) {
			return;
		}
		// Keeps the fighter within 901120 (220 << 12) of the camera on either side.
		if ((flags & 0x600) != 0 && (flags & 0x48000004) == 0) {
			if (pos.x > (World.cameraX + 901120)) {
				pos.x = World.cameraX + 901120;
			} else if (pos.x < (World.cameraX - 901120)) {
				pos.x = World.cameraX - 901120;
			}
		}
		boolean handled = false;
		if ((commandFlags & 2) != 0) {
			// stuck check: no movement for more than 20 frames picks an escape direction
			boolean stuck = false;
			if (pos.x == lastPos.x && pos.y == lastPos.y) {
				stillCounter++;
			} else {
				stillCounter = 0;
			}
			// The stuck check fires after 21 frames without movement. If the fighter is off its
			// goal horizontally it escapes vertically, toward the lane center; otherwise it picks
			// a random horizontal direction.
			if (stillCounter - 20 > 0) {
				int dx;
				if ((dx = goal.x - pos.x) != 0) {
					if (pos.y - getLaneCenter() > 0) {
						dirMode = 0;
					} else {
						dirMode = 1;
					}
				} else if (World.random(2) > 0) {
					dirMode = 2;
				} else {
					dirMode = 3;
				}
				stuck = true;
			}
			if (stuck) {
				this.setState(8);
				handled=true;
			}
		}
		if (!handled) {
			// Returns to state 7 after more than 120 ticks in the move.
			if ((commandFlags & 1) != 0 && ticks - 120 > 0) {
				this.setState(7);
				handled=true;
			}
			if (!handled&&(commandFlags & 4) != 0&&!isInView(0)) {
				this.setState(7);
				handled=true;
			}
		}
		lastPos.copyFrom(pos);
		// Requests are cleared every frame. States 7 and 8 set them again in runState, so a
		// request only holds while its state keeps asking.
		commandFlags = 0;
		if (health <= 0) {
			onDeath();
		}
	}

	// ---- combat ----
	public boolean tryLinkWith(Fighter target, int maxHeightDiff) {
		if ((target.flags &0x88000000)!=0||(flags&0x80000000)!=0) {
			return false;
		}
		if (target.timer<=0&&this.distanceY(target)<=maxHeightDiff&&this!=target) {
			// A target that already took this exact hit (linkId from takeHit) is skipped, so one
			// attack strikes it only once.
			if (linkKey!=0&&linkKey== target.linkId) {
				return false;
			}
			Actor spriteA=sprite;
			Actor spriteB=target.sprite;
			// The target sprite is placed at its current position first, because the collision
			// test compares the sprites as drawn.
			target.draw();
			boolean canLink=false;
			try {
				canLink=spriteA.collides(spriteB,1,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return canLink;
		}
		return false;
	}

	public final Fighter findTarget(int maxDx, int maxDy) {
		if (World.isGrabLocked()) {
			return null;
		}
		if (this.target != null) {
			return null;
		}
		for (int idx = 0; idx < World.targetSlots.length; idx++) {
			Fighter candidate;
			// Slots are scanned in order and the first match is returned, not the nearest one. A
			// positive cooldown skips every candidate.
			if ((candidate = World.targetSlots[idx]) == null || (candidate.flags & 0x8000) == 0 || candidate.timer>0 || cooldown>0) {
				continue;
			}
			if (this.distanceX(candidate) >= maxDx || this.distanceY(candidate) >= maxDy) {
				continue;
			}
			if (!candidate.canBeTargeted()) {
				continue;
			}
			return candidate;
		}
		return null;
	}


	public final int tryGrab(int grabRange, int dzMin, int dzMax) {
		int grabState = 0;
		int isNearGoal = 0;
		int isFar = 0;
		if (target != null) {
			return 0;
		}
		if ((flags & 0x200000) != 0) {
			return 0;
		}
		if (freezeTimer>0) {
			return 0;
		}
		Fighter nearest;
		if ((nearest=findNearestInFront(this, 1792, grabRange, dzMin))!=null) {
			// A target facing this fighter gives grab 1 (hitType 10); a target facing away gives
			// grab 2 (hitType 11).
			if (this.facing==0&&Input.isHeld(57344)) {
				if (nearest.facing==1) {
					isNearGoal=1;
				}else if (nearest.facing==0) {
					isFar=1;
				}
			}else if (this.facing==1&&Input.isHeld(45056)) {
				if (nearest.facing==0) {
					isNearGoal=1;
				}else if (nearest.facing==1) {
					isFar=1;
				}
			}
			if (isNearGoal!=0) {
				grabState=1;
			}else if (isFar!=0) {
				grabState=2;
			}
			// Kind 3 always gets the facing grab.
			if (nearest.kind==3&&grabState==2) {
				grabState=1;
			}
			if (grabState==1) {
				hitType=10;
				target=nearest;
				return 1;
			} else if (grabState==2) {
				hitType=11;
				target=nearest;
				return 2;
			}
		}
		return 0;
	}

	public final void clearGrab() {
		grabbed = false;
	}

	public final boolean releaseTarget() {
		if (this.target == null) {
			return true;
		}
		int targetState = this.target.state;
		// The hold ends on its own once the target dies or enters state 15, 3 or 4.
		if (this.target.health <= 0 || targetState == 15 || targetState == 3 || targetState == 4) {
			target.grabbed = false;
			this.target = null;
			return true;
		}
		return false;
	}

	public void setPose(int pose) {
		frameIndex = 0;
		this.pose=pose;
		sprite.setFrame(frameIndex);
		sprite.setTransform(this.facing == 0 ? 0 : 65536);
		sprite.setAnimation(this.pose);
		animDone = false;
	}

	public final void resetPose(int pose) {
		this.velocity.x = 0;
		this.velocity.y = 0;
		setPose(pose);
	}

	/** @return the draw layer corresponding to the current lane depth */
	public final int getDrawLayer() {
		// A nonzero frame overrides the depth layer; updatePhysics sets it to 127 or 6 while below
		// the floor.
		if (frame>0) {
			return frame;
		}
		if (pos.z < 0) {
			if (World.stage == 6) {
				return 126;
			} else {
				return 6;
			}
		}
		// One layer per 4096 of depth below the lane top, offset by 8 and clamped to 8..120. For
		// example, 204800 below the top gives 50 + 8 = 58. Flag 0x10 adds one.
		int i=((pos.y - World.laneTop[World.stage])>>12)+8;
		if ((flags&0x10)!=0) {
			i++;
		}
		if (i>120) {
			i=120;
		}else if (i<8) {
			i=8;
		}
		return i;
	}

	/**
	 * Lane depth to draw layer mapping.
	 *
	 * @param y world Y position
	 * @param z altitude
	 */
	public static int drawLayerFor(int y, int z) {
		// Same depth mapping, without the frame override and the 0x10 step.
		if (z < 0) {
			if (World.stage == 6) {
				return 127;
			} else {
				return 6;
			}
		}
		int i;
		if ((i = ((y - World.laneTop[World.stage]) >> 12) + 8) > 120) {
			i = 120;
		} else if (i < 8) {
			i = 8;
		}
		return i;
	}

	// ---- queries ----
	/** @return horizontal distance to another fighter */
	public final int distanceX(Fighter other) {
		return Math.abs(pos.x - other.pos.x);
	}

	/** @return vertical (depth) distance to another fighter */
	public final int distanceY(Fighter other) {
		return Math.abs(pos.y - other.pos.y);
	}

	public final int distanceToCamera() {
		if (World.isHeroMissing()) {
			return 0;
		}
		return Math.abs(World.cameraX - pos.x);
	}

	public final int isLeftOf(Fighter other) {
		if (pos.x > other.pos.x) {
			return 1;
		}
		return 0;
	}

	public final boolean isFacing(Fighter other) {
		if (pos.x < other.pos.x) {
			if (other.facing == 1) {
				return true;
			}
			return false;
		}
		if (other.facing == 0) {
			return true;
		}
		return false;
	}

	/** @return true if knocked down or dying */
	public final boolean isFallen() {
		if ((state == 15 && actionState == 2) || state == 5 || state == 14) {
			return true;
		}
		return false;
	}

	/**
	 * @return a copy of {@link #pos} offset by the given delta, in facing's frame
	 */
	public final Vec3 offsetPos(int dx, int dy, int dz) {
		Vec3 q1 = new Vec3( pos.x, pos.y, pos.z);
		Vec3 q2 = q1;
		q1.x += this.facing == 0 ? dx : -dx;
		q2.y += dy;
		q2.z =q2.z;
		return q2;
	}

	/** @return the position from the given list with the smallest planar distance */
	public final Vec3 nearest(Vec3[] positions) {
		Vec3 nearest = positions[0];
		int nearestDist = ImageLoader.squaredDistance(pos.x, pos.y, positions[0].x, positions[0].y);
		for (int idx = 1; idx < positions.length; idx++) {
			int dist;
			if ((dist = ImageLoader.squaredDistance(pos.x, pos.y, positions[idx].x, positions[idx].y)) < nearestDist) {
				nearest = positions[idx];
				nearestDist = dist;
			}
		}
		return nearest;
	}

	/** Packs kind, state and an extra tag into {@link #linkKey} for link checks. */
	public final void setLinkKey(int tag) {
		// Kind goes in bits 16..27, state in bits 8..15 and tag+1 in the low byte. For example
		// kind 5, state 16, tag 0 gives 0x50000 + 0x1000 + 1 = 0x51001.
		linkKey = ((kind & 0xfff) << 16) + ((state & 0xff) << 8) + ((tag + 1) & 0xff);
	}

	public final void playJumpSound() {
		if (World.isHeroMissing()) {
			return;
		}
		int i = kind == 1 ? 47 : (kind == 2 || kind == 7 || kind == 14 || kind == 13) ? 51 : (flags & 0x400) != 0 ? 56 : 48;
		Sound.play(i, 1);
	}

	/**
	 * Subtracts {@code damage} from health. A negative value deals the same
	 * damage without awarding this fighter's score on the kill.
	 */
	public final void takeDamage(int damage) {
		boolean killReward = true;
		// A negative amount is the marker for "no score"; its size is still dealt.
		if (damage < 0) {
			killReward = false;
			damage = -damage;
		}
		// Damage only counts while health is positive, so the score and boss handling run once, on
		// the hit that crosses zero.
		if (health > 0) {
			health -= damage;
			if (health <= 0) {
				if (killReward) {
					int reward = this.cost;
					World.addScore(reward);
				}
				if ((flags & 0x600) != 0) {
					if ((flags & 0x400) != 0) {
						if (World.stage == 7 && this.kind != 14 && this.kind != 13) {
							World.bossDefeated();
							World.clearStage();
						}
					} else {
						playJumpSound();
					}
				}
				if (actionState != 6) {
					actionState = 2;
				}
			}
		}
		// Only a nonzero amount clears storedDamage. takeHit stores the power and then calls
		// takeDamage(0), so the held-back damage survives until runState applies it.
		if (damage != 0) {
			storedDamage = 0;
		}
		if ((flags & 0x600) != 0) {
			World.onActorDamaged(this);
		}
	}

	public final void spawnSpark(int dx, int dy, int dz) {
		if (World.frozen) {
			return;
		}
		// + binds tighter than <<, so the ±10 jitter is added before scaling by 4096.
		dx = (this.facing == 0 ? dx : -dx) + World.random(20) - 10 << 12;
		dy = dy + World.random(20) - 10 << 12;
		World.effects.addElement(new Particle(1, pos.x + dx, pos.y + dy, pos.z + (dz << 12), 0));
	}

	public final void spawnBurst(int dx, int dy, int dz, int type) {
		if (World.frozen) { return; }
		dx = (this.facing == 0 ? dx : -dx) + World.random(20) - 10 << 12;
		dy = dy + World.random(20) - 10 << 12;
		int effectType = type != 1 ? 2 : 3;
		World.effects.addElement(new Particle(effectType, pos.x + dx, pos.y + dy, pos.z + (48 << 12), 0));
	}

	public final void spawnDust(int dx, int dy, int dz) {
		dx = ((this.facing == 0 ? dx : -dx) + 4 - World.random(8) << 12);
		dy = dy + 4 - World.random(8) << 12;
		World.effects.addElement(new Particle(4, pos.x + dx, pos.y + dy, pos.z + (dz << 12), 0));
	}

	public final void spawnDebris(int dx, int dy, int dz) {
		if (World.frozen) { return; }
		dx = this.facing == 0 ? dx : -dx;
		for (int i=0;i<2;i++) {
			int offx = ((dx + 24 - World.random(48) << 12));
			int offy = 8 - World.random(16) << 12;
			World.effects.addElement(new Particle(4, pos.x + offx, pos.y + offy, pos.z, 0));
		}
	}

	public final void spawnTrail(int reach) {
		spawnDust(reach + 24, 8, 0);
		spawnDust(reach, -4, 0);
		spawnDust(reach - 24, -2, 0);
	}

	public final void spawnWave(int dx, int dy, int dz) {
		spawnTrail(dx);
		for (int i=0;i<5;i++) {
			int index=i;
			int z=dz;
			int y=0;
			int x=dx;
			int cx = this.facing == 0 ? x : -x;
			int offx=((cx+4 - World.random(8))<<12);
			int offy=((y+4 - World.random(8))<<12);
			World.effects.addElement(new Particle(5, this.pos.x + offx, this.pos.y + offy, this.pos.z+ (z<<12), index));
		}
	}

	/** @return the nearest grounded fighter in front of {@code self} matching the flag mask, within range */
	public static Fighter findNearestInFront(Fighter self, int requiredFlags, int maxDx, int maxDy) {
		int bestDx = 4091904;
		Fighter best = null;
		// Only a grounded fighter looks for targets in front.
		if (self.pos.z != 0) {
			return null;
		}
		for (int idx=0;idx<World.actors.size();idx++) {
			Fighter candidate = (Fighter) World.actors.elementAt(idx);
			if ((candidate.flags & 0x80000000)!=0||candidate.pos.z!=0||(candidate.flags&0x8000)==0||(candidate.flags&requiredFlags)==0) {
				continue;
			}
			int dx;
			// dx is measured along this fighter's facing. Only candidates more than 16384 ahead
			// and within maxDx qualify, and the closest one wins.
			if ((dx = self.facing == 0 ? candidate.pos.x - self.pos.x : self.pos.x - candidate.pos.x) < bestDx && 16384 < dx && dx <= maxDx) {
				if (self.distanceY(candidate) >= maxDy || !candidate.canBeTargeted()) {
					continue;
				}
				best = candidate;
				bestDx = dx;
			}
		}
		return best;
	}

	/** Resets common per-move runtime fields (ticks, frame, flags, sound). */
	public final void reset() {
		ticks=0;
		frameIndex=0;
		hitType=0;
		flags &=~0x170010;
		soundId=57;
	}

	/** @return true if within the camera view plus a margin */
	public final boolean isNearCamera(int mx, int my) {
		// 655360 is 160 << 12; the margins are given in whole units and scaled by 4096.
		if (Math.abs(World.cameraX - pos.x) < 655360 + (mx << 12) &&
				Math.abs(World.cameraY - pos.y) < 491520 + (my << 12)) {
			return true;
		}
		return false;
	}

	public final boolean isNearPlayer() {
		return isInView(0);
	}

	public final boolean isInView(int margin) {
		int half=655360;
		if (World.stage == 7) {
			if (Math.abs(World.rightEdge - half - pos.x) < half + margin) {	return true; }
			return false; }
		if (Math.abs(World.leftEdge + half - pos.x) < half + margin) {	return true; }
		return false;
	}

	public final boolean isBehindView() {
		if ((this.flags & 0xc0080004) != 0) {
			return false;
		}
		if (World.frozen) {
			return false;
		}
		if (World.stage == 7) {
			if (World.rightEdge + 262144 < pos.x) {	return true; }
			return false; }
		if (pos.x < World.leftEdge - 262144) {	return true; }
		return false;
	}

	public final boolean isWithin(int dx, int dy) {
		if (dx >= Math.abs(goal.x - pos.x) && dy >= Math.abs(goal.y - pos.y)) {	return true; }
		return false;
	}

	public static int getLaneTop() { return World.laneTop[World.stage]; }
	public static int getLaneBottom() { return World.laneBottom[World.stage]; }
	public static int getLaneHeight() { return World.laneBottom[World.stage] - World.laneTop[World.stage]; }
	public static int getLaneCenter() { return World.laneTop[World.stage] + (getLaneHeight()/2); }

	/** Clamps {@link #goal} vertically to the current lane bounds. */
	public final boolean clampGoalY() {
		boolean clamped = false;
		if (goal.y <= World.laneTop[World.stage]) {
			goal.y = World.laneTop[World.stage];
			clamped = true;
		} else if (goal.y >= World.laneBottom[World.stage]) {
			clamped = true;
			goal.y = World.laneBottom[World.stage];
		}
		return clamped;
	}

	// ---- AI movement setup ----
	public static void applyFallRecoil(Fighter fighter) {
		fighter.velocity.set(0, 0, fighter.velocity.z);
		fighter.maxDy = -20480;
	}

	public static void applyJumpRecoil(Fighter fighter) {
		fighter.velocity.set(0, 0, fighter.velocity.z);
		fighter.maxDx = -20480;
	}

	public static void applySlideRecoil(Fighter fighter) {
		fighter.velocity.set(0, 0, fighter.velocity.z);
		fighter.maxDy = -20480;
	}

	public static void aimAtTarget(Fighter fighter) {
		fighter.maxDx = 20480;
		fighter.maxDy = 20480;
		if (fighter.dirMode < 2) {
			fighter.goal.x = fighter.pos.x;
		} else {
			fighter.goal.y = fighter.pos.y;
		}
		if (fighter.dirMode == 0) {
			fighter.goal.y = fighter.pos.y - 204800;
		} else if (fighter.dirMode - 1 == 0) {
			fighter.goal.y = fighter.pos.y + 204800;
		} else if (fighter.dirMode - 2 == 0) {
			fighter.goal.x = fighter.pos.x - 204800;
		} else {
			fighter.goal.x = fighter.pos.x + 204800;
		}
		fighter.clampGoalY();
	}

	public static void aimAtHero(Fighter fighter) {
		fighter.maxDx = 20480;
		fighter.maxDy = 20480;
		fighter.goal.set(World.cameraX, fighter.pos.y);
	}

	// ---- hit reactions and grabs ----
	public final void applyHitKnockback() {
		pos.x += facing == 0 ? -81920 : 81920;
		velocity.x += facing == 0 ? -32768 : 32768;
		velocity.y = 0;
		actionState = 9;
		flags |= 0x10000;
	}

	public final void enterHurt() {
		flags |= 0x10000;
		cooldown = 12;
		timer = 12;
		facing = initFacing;
		velocity.x = facing == 0 ? -16384 : 16384;
	}

	/** Outside states 9..11, enters state 9 or 10 when the fighter is flagged 0x10000000 or 0x20000000. */
	public static void enterFlaggedState(Fighter fighter) {
		// If both flags are set, state 10 is requested last.
		if (9 > fighter.state || fighter.state > 11) {
			if ((fighter.flags&0x10000000)!=0) {
				fighter.setState(9);
			}
			if ((fighter.flags&0x20000000)!=0) {
				fighter.setState(10);
			}
		}
	}

	/** Stops this fighter and the grabbed target in place. */
	public final void holdTarget() {
		// While a grab is locked, neither fighter is stopped.
		if (World.isGrabLocked()) { return; }
		flags |= 0x10;
		velocity.x = 0;
		velocity.y = 0;
		target.velocity.x = 0;
		target.velocity.y = 0;
	}

	/** Moves next to the grabbed target and throws it. */
	public final void throwTarget(boolean flip, int dist) {
		int throwState = flip ? 10 : 11;
		int targetFacing = this.facing;
		if (flip) { targetFacing = targetFacing ^ 1; }
		// This fighter is put dist behind the target along its own facing, at the target's depth.
		pos.set(target.pos.x + (this.facing == 0 ? -dist : dist), target.pos.y, pos.z);
		holdTarget();
		target.facing = targetFacing;
		target.strike(this, 0, throwState, this.facing, 0);
	}

	/** Places the target in front of this fighter. */
	public final void passTarget(boolean flip) {
		if (target != null) {
			target.pos.copyFrom(pos);
			target.pos.x += facing == 0 ? 81920 : -81920;
			target.facing = facing;
			if (flip) {
				target.facing = target.facing ^ 1;
			}
		}
	}

	/** Grabs a living target and sticks this fighter to it. */
	public final void grabTarget(boolean sameFacing, int distance) {
		if (target != null && target.health > 0) {
			flags |= 0x10;
			// Same timer guard as in tryAttackHit: the held target can't be linked or targeted
			// while it stays positive.
			target.timer = 2;
			target.facing = sameFacing ? this.facing : this.facing ^ 1;
			pos.copyFrom(target.pos);
			pos.x += this.facing == 0 ? -distance : distance;
		}
	}

	/** Nudges this fighter and its target during the first frames. */
	public final void pushTarget() {
		if (target != null && facing == 1) {
			if (pos.x > 450560) {
				if (ticks < 5) {
					pos.x -= 32768;
					target.pos.x -= 32768;
				}
			}
		}
	}

	/**
	 * (random(4) - 2) << 11 gives -4096, -2048, 0 or 2048.
	 */
	public static int randomJitter() {return World.random(4) - 2 << 11;}

	// ---- per-frame processing ----
	/** Releases any held target and marks this fighter as removed. */
	public final void markRemoved() {
		releaseLinkedTarget();
		flags &= -2;
		// Clears bit 1 and sets the top bit. tryLinkWith and findNearestInFront skip fighters with
		// the top bit set.
		flags |= 0x80000000;
	}

	/** Spawns the queued drop, if any. */
	public final void fireQueuedEffect() {
		if (pendingHit == 0) {
			return;
		}
		int dir;
		if ((flags & 0x100) != 0) {
			dir = hitKind - 1;
		} else {
			dir = 1;
		}
		switch (pendingHit) {
		case 1:
			World.spawnItem(3, pos.x, pos.y, 131072, dir);
			break;
		case 2:
			World.spawnItem(4, pos.x, pos.y, 131072, dir);
			break;
		case 3:
			World.spawnItem(5, pos.x, pos.y, 131072, dir);
			break;
		default:
			break;
		}
		pendingHit = 0;
	}

	public static void awardScore(int amount) {
		World.addScore(amount);
	}

	/**
	 * Applies an item effect.
	 *
	 * @param effectId effect selector (1..10)
	 * @param hitType value stored with the queued drop for effects 3 to 5
	 */
	public final void applyEffect(int effectId, int hitType) {
		switch (effectId) {
		case 1:
			World.addScore(500);
			break;
		case 2:
			World.addScore(2000);
			break;
		case 3:
		case 4:
		case 5:
			// An unspawned drop is spawned first, so a new one never overwrites it. Effects 3..5
			// queue drops 1..3, which spawn items 3..5.
			fireQueuedEffect();
			pendingHit = effectId - 2;
			hitKind = hitType;
			break;
		case 6:
			// Full health is checked before healing, so the score bonus only comes at 10000.
			// Health is capped at 10000.
			if (this.health >= 10000) {
				World.addScore(500);
			}
			this.health = this.health + 3000;
			if (this.health > 10000) {
				this.health = 10000;
			}
			break;
		case 7:
			if (this.health >= 10000) {
				World.addScore(10000);
			}
			this.health = 10000;
			break;
		case 8:
			Sound.play(6, 1);
			// Lives and bombs are capped at 9.
			if (++World.lives[0] > 9) {
				World.lives[0] = 9;
			}
			break;
		case 9:
			if (++World.bombs[0] > 9) {
				World.bombs[0] = 9;
			}
			break;
		case 10:
			World.spawnAlly(3, 0, 983040, 0);
			break;
		default:
			break;
		}
	}

	/** Runs the common handling for the current state. */
	public final void updateCurrentState() {
		// THROW_SHIFTS supplies the displacements for states 16 and 19.
		runState(this.state, THROW_SHIFTS);
	}

	/**
	 * Common per-state handling shared by all fighters (movement, hurt and
	 * thrown states, knockdown and recovery).
	 *
	 * @param moveId the state to handle
	 * @param params displacement parameters; entries 0 and 2 are used
	 */
	public final void runState(int moveId, int[] params) {
		this.attacking = false;
		switch (moveId) {
		case 5:
			velocity.set(0, 0, velocity.z);
			if (animDone) {
				setState(3);
			}
			break;
		case 7:
			this.goal.set(World.cameraX, this.pos.y);
			moveTowardGoalStep(this);
			if (Math.abs(World.cameraX - this.pos.x) < 409600) {
				setState(3);
			} else {
				// While away from the camera, state 7 asks for the stuck check.
				commandFlags = 2;
			}
			break;
		case 8:
			moveTowardGoalStep(this);
			if (isWithin(0, 0)) {
				setState(3);
			} else {
				// State 8 asks for the 120-tick timeout while it hasn't reached its goal.
				commandFlags = 1;
			}
			break;
		case 9:
			// States 9..11 move by maxDy or maxDx every frame for 31 frames. With -20480 from a
			// recoil, that is 31 * -20480 = -634880.
			this.pos.y += maxDy;
			if (30 < ticks) {
				setState(3);
			}
			break;
		case 10:
			this.pos.x += maxDx;
			if (30 < ticks) {
				setState(11);
			}
			break;
		case 11:
			this.pos.y += maxDy;
			if (30 < ticks) {
				this.setState(3);
			}
			break;
		case 12:
		case 13:
			if (!grabbed) {
				setState(3);
				freezeTimer = 6;
			}
			break;
		case 14:
			velocity.set(0, 0, velocity.z);
			timer = 3;
			// Refreshing the timer every frame keeps a dying fighter out of link and target checks
			// until its removal at tick 22.
			if (ticks > 21) {
				markRemoved();
			}
			break;
		case 15:
			if (this.actionState == 2 && this.pos.z == 0) {
				if ((this.flags & 0x400) != 0) {
					int landTick = 11;
					if (this.kind == 12 || this.kind == 15) {
						landTick = 13;
					}
					// Heavy fighters (flag 0x400) land on tick 11, or 13 for kinds 12 and 15.
					if (ticks == landTick) {
						if (this.kind != 14 && this.kind != 13) {
							World.shakeHeavy();
						} else {
							World.shakeFlash();
							World.pause();
						}
						timer = 32;
						if (this.health <= 0) {
							if ((this.flags & 0x200) != 0 || World.enemies.size() > 1 || World.stage == 7) {
								Sound.play(5, 1);
							}
							this.spawnWave(-32, 0, 0);
						} else {
							Sound.play(5, 1);
							this.spawnTrail(-32);
						}
					}
				} else if ((this.flags & 0x200) != 0) {
					if (ticks == 12) {
						invulnTimer = 8;
						flags &= -65537;
					}
					if (ticks == 13) {
						if (this.kind == 9) {
							World.shakeMedium();
						} else {
							World.pause();
						}
						Sound.play(5, 1);
						this.spawnTrail(-16);
					}
				}
			}
			if (animDone) {
				if (this.health <= 0) {
					this.setState(14);
				} else if (this.actionState != 1) {
					this.setState(5);
				} else {
					this.setState(3);
				}
			}
			break;
		case 16:
			this.attacking = true;
			if (ticks == 9) {
				Sound.play(30, 1);
			}
			if (ticks == 11) {
				invulnTimer = 20;
				takeDamage(this.storedDamage);
				World.shakeHeavy();
				spawnWave(params[0] >> 12, 0, 0);
			}
			if (animDone) {
				// The thrown fighter is moved by params[0] along its facing once the animation
				// ends. With THROW_SHIFTS that is 352256.
				this.pos.x += this.facing == 0 ? params[0] : -params[0];
				if (this.health <= 0) {
					this.setState(14);
				} else {
					this.setState(5);
				}
			}
			break;
		case 17:
			this.attacking = true;
			if (animDone) {
				this.setState(18);
			}
			break;
		case 18:
			this.attacking = true;
			if (ticks == 12) {
				flags &= -65537;
				invulnTimer = 20;
				takeDamage(this.storedDamage);
				World.shakeMedium();
				Sound.play(5, 1);
				this.spawnWave(16, 0, 0);
			}
			if (animDone) {
				// The fighter ends state 18 facing the other way.
				this.facing ^= 1;
				if (this.health <= 0) {
					this.setState(14);
				} else {
					this.setState(5);
				}
			}
			break;
		case 19:
			this.attacking = true;
			if (ticks == 7) {
				invulnTimer = 20;
				takeDamage(this.storedDamage);
				World.shakeHeavy();
				Sound.play(5, 1);
				spawnWave(-36, 0, -8);
			}
			if (animDone) {
				// The shift follows initFacing, not the current facing.
				this.pos.x += this.initFacing == 0 ? params[2] : -params[2];
				if (this.health <= 0) {
					this.setState(14);
				} else {
					this.setState(5);
				}
			}
			break;
		case 20:
			if (animDone) {
				this.setState(12);
			}
			break;
		case 22:
			if (240 <= ticks) {
				this.setState(3);
			}
			break;
		default:
			break;
		}
	}

	public final void releaseLinkedTarget() {
		if (target != null) {
			target.grabbed = false;
			target = null;
		}
	}

	/** Advances one clamped step toward the goal position and faces the hero. */
	public static void moveTowardGoalStep(Fighter self) {
		if (World.frozen) { return; }
		if (self.stunned > 0) { self.stunned--; }
		++self.ageCounter;
		Fighter hero;
		if ((hero = World.findHero()) != null && self.ticks % 3==0) {
			// The fighter turns to face the hero only every third tick.
			self.facing = self.isLeftOf(hero);
		}
		int stepX = self.goal.x - self.pos.x;
		// maxDx and maxDy cap the step per frame; aimAtTarget and aimAtHero set them to 20480.
		if (stepX > self.maxDx) {
			stepX = self.maxDx;
		} else if (stepX < -self.maxDx) {
			stepX = -self.maxDx;
		}
		int stepY = self.goal.y - self.pos.y;
		if (stepY > self.maxDy) {
			stepY = self.maxDy;
		} else if (stepY < -self.maxDy) {
			stepY = -self.maxDy;
		}
		self.pos.x += stepX;
		self.pos.y += stepY;
	}

	// ---- attack collision ----
	/**
	 * Hits every colliding fighter in the target slots with the current attack,
	 * and while thrown, hits other fighters it collides with.
	 *
	 * @return true if a target slot fighter was touched
	 */
	public final boolean tryAttackHit(int damage, int strength) {
		boolean hit = false;
		if (GameCanvas.mode != 14) {
			return false;
		}
		if (cooldown!=0||attacking||(this.flags&0x100)!=0) {
			;
		}else {
			for (int idx = 0; idx < World.targetSlots.length; idx++) {
				Fighter candidate;
				if ((candidate = World.targetSlots[idx]) == null || !tryLinkWith(candidate, 65536)) {
					continue;
				}
				if ((this.flags & 0x100000) == 0) {
					setLinkKey(0);
					candidate.strike(this, linkKey, hitType, this.facing, damage);
					candidate.spawnSpark(0, 0, 40);
					// While the target's timer is positive, tryLinkWith and findTarget skip it, so
					// it can't be hit again for 5 frames.
					candidate.timer = 5;
					Sound.play(soundId, 1);
					World.resume();
				}
				hit = true;
			}
		}
		if (attacking&&(this.flags&0x600)!=0) {
			for (int idx = 0; idx < World.actors.size(); idx++) {
				Fighter candidate = (Fighter)World.actors.elementAt(idx);
				int side;
				if (candidate==null) {	continue; }
				if (candidate!=this&&(candidate.flags&0xe00)!=0&&tryLinkWith(candidate,131072)){
					setLinkKey(0);
					// State 16 strikes along this fighter's facing; the other thrown states strike
					// the opposite way.
					if (this.state==16) { side=this.facing; } else {side=this.facing^1; }
					candidate.strike(this,this.linkKey,2,side,2000);
					candidate.spawnSpark(0,0,32);
					// Freezes this fighter's physics and timers for 3 frames after a collision.
					this.stopTimer=3;
					Sound.play(5,1);
					World.pause();
				}
			}
		}
		return hit;
	}

	/**
	 * Stores the incoming hit, applies or holds back its damage and returns
	 * the state id to enter next.
	 *
	 * @param attacker hit source (null makes the damage award no score)
	 * @param status link id of the hit
	 * @param hp hit type, stored as {@link #actionState}
	 * @param facing attacker facing
	 * @param power hit strength
	 * @return the new state id, 0 for none
	 */
	public final int takeHit(Fighter attacker, int status, int hp, int facing, int power) {
		if (health<=0) {
			return 0;
		}
		if ((flags&0x8000000)!=0) {
			return 0;
		}
		releaseLinkedTarget();
		linkId=status;
		actionState=hp;
		// The hurt side is the opposite of the attacker's facing; enterHurt restores facing from
		// this and state 19 uses it for its final shift.
		initFacing=(facing==0?1:0);
		freezeTimer=0;
		if (attacker==null) {
			// A null attacker turns the damage negative, which takeDamage reads as "no score".
			// Held-back damage keeps the sign, so the later takeDamage(storedDamage) also awards
			// nothing.
			power=-power;
		}
		switch(hp) {
		case 0:
			return 0;
		// Types 1..3 deal damage now; types 4 and 5 go to state 20, which leads to 12.
		case 1:case 2: case 3:this.grabbed = false;
			takeDamage(power);
				return 15;
		case 4: case 5:
			takeDamage(power);
			return 20;
		case 6:this.grabbed=false;
			// Type 6 only stores the damage; it is applied later by whatever state handles it.
			this.storedDamage=power;
			return 15;
		case 7:
			this.storedDamage=power;
			this.takeDamage(0);
			return 19;
		case 8:
			this.storedDamage=power;
			this.takeDamage(0);
			return 16;
		case 9:
			this.storedDamage=power;
			this.takeDamage(0);
			return 17;
		case 10:
			this.grabbed=true;
			// Grabs deal no damage but still run takeDamage(0) for the damage notification.
			this.takeDamage(0);
			return 12;
		case 11:
			this.grabbed=true;
			this.takeDamage(0);
			return 13;
		case 12:
			this.storedDamage=power;
			this.takeDamage(0);
			return 22;
		default:
			return 0;
		}
	}

	/**
	 * Sets health to zero and releases the held target.
	 *
	 * @return false while a knockdown or thrown state still has to finish
	 */
	public final boolean canStopMoving() {
		releaseLinkedTarget();
		health=0;
		switch(state) {
		case 14: case 16:
		case 17: case 18:
		case 19:
			// False for states 14 and 16..19, and for 15 during a knockdown (actionState 2).
			return false;
		case 15:
			if (actionState!=2) {
				return true;
			}
			return false;
		default:
			return true;
		}
	}

	/** Frees the sprite sheets and the shadow. */
	public final void dispose() {
		// Both references are dropped after release, so a second call does nothing.
		if (sprite != null) { Actor.releaseSheets(); sprite = null; }
		if (shadow != null) { shadow.release(); shadow = null; }
	}

}
