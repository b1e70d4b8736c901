package main;

/**
 * A thrown object: the JUGGLER's juggled objects (JugglerPlayer.spawnProjectile, states 34..37) and STITCH's
 * weapon (Stitch, states 40..43). It lives in {@link World#projectiles}, not in World.actors: nothing targets it.
 * World.update calls {@link #update()} every frame, then {@link #onEnter()} while it flies, and drops it once
 * update() returns false.
 * <ul>
 * <li>It starts on its thrower, facing the thrower's way, and loops animation {@code anim} of the thrower's
 * sheet.</li>
 * <li>It flies for {@code life} ticks along the thrower's facing, aimed at the lane depth of the nearest fighter
 * of {@link World#targetSlots}; {@code kind} (0..3) picks the speed, 1 and 3 (the JUGGLER's long throws) faster.</li>
 * <li>It hits the hero and Adam with the thrower's damage and hit type 2 (knock down), its layer-1 boxes against
 * their layer-0 boxes (Fighter.tryAttackHit).</li>
 * <li>A boss's weapon (thrower flagged 0x400: STITCH) flies back to its thrower after its flight or its hit, and
 * on reaching it offers itself with {@code thrower.strike(this, 0, 0, facing, 0)} (Stitch.strike takes its weapon
 * again). Any other projectile is gone at the end of its flight or on its first hit.</li>
 * </ul>
 */
public final class Projectile extends Fighter {

	/** Horizontal speed per kind, 20.12 per frame (8 px, or 10 px for the long throws 1 and 3). */
	private static final int[] SPEED = { 32768, 40960, 32768, 40960 };

	private final Fighter owner;
	private final int damage;
	private final int life;
	private final int speed;
	/** Flies back to the thrower after the flight (boss weapons). */
	private final boolean returns;

	/**
	 * @param sheet the thrower's sprite sheet
	 * @param owner the thrower
	 * @param anim the animation showing the projectile
	 * @param life ticks of the outward flight
	 * @param kind the throw, 0..3 (picks the speed)
	 * @param damage damage per hit
	 */
	public Projectile(Sprite sheet, Fighter owner, int anim, int life, int kind, int damage) {
		super(owner.kind, owner.team, owner.pos.x, owner.pos.y, owner.pos.z, owner.facing, 0);
		this.owner = owner;
		this.damage = damage;
		this.life = life;
		this.returns = (owner.flags & 0x400) != 0;
		int s = SPEED[kind];
		// speedScale is 20.12 with 4096 as 1.0; e.g. 6144 turns 32768 into 49152 (12 px). The long
		// keeps the product from overflowing.
		if (4096 != World.speedScale) {
			s = (int) ((long) s * World.speedScale >> 12);
		}
		this.speed = s;
		flags = 1 | 0x10;
		hitType = 2;
		sprite = new Actor(0, sheet, anim + 1);
		setPose(anim);
		velocity.x = facing == 0 ? speed : -speed;
		Fighter aim = null;
		for (int i = 0; i < World.targetSlots.length; i++) {
			Fighter f = World.targetSlots[i];
			// Fighters flagged 0x80000000, the flag that ends update(), are not aimed at; the
			// nearest along x wins.
			if (f != null && (f.flags & 0x80000000) == 0 && (aim == null || distanceX(f) < distanceX(aim))) {
				aim = f;
			}
		}
		if (aim != null) {
			int dx = distanceX(aim);
			// Flooring dx at speed keeps the division off zero and limits how steep a near target
			// can make the path.
			if (dx < speed) {
				dx = speed;
			}
			// Depth speed that reaches the target's lane as the throw reaches its x: 4 px off over
			// 20 px at 8 px a frame gives 6553, and it is then held to half the speed.
			int vy = (int) ((long) (aim.pos.y - pos.y) * speed / dx);
			if (vy > speed / 2) {
				vy = speed / 2;
			} else if (vy < -speed / 2) {
				vy = -speed / 2;
			}
			velocity.y = vy;
		}
		state = 1;
		draw();
	}

	/**
	 * One frame: animation, movement, hits.
	 *
	 * @return false once the projectile is gone
	 */
	public boolean update() {
		if ((flags & 0x80000000) == 0) {
			updateTimers();
			onUpdate();
			// onUpdate can end the projectile; no hits are checked after that.
			if ((flags & 0x80000000) == 0) {
				checkHits();
			}
		}
		return (flags & 0x80000000) == 0;
	}

	/** Moves: state 1 the outward flight, state 2 the way back to the thrower. */
	public void onUpdate() {
		if (!World.frozen) {
			if (state == 1) {
				pos.x += velocity.x;
				pos.y += velocity.y;
				// setState zeroes ticks, so the way back has no time limit: it ends at the thrower
				// or when the thrower is gone.
				if (ticks >= life) {
					if (returns) {
						setState(2);
					} else {
						markRemoved();
						return;
					}
				}
			} else if (state == 2) {
				if ((owner.flags & 0x80000000) != 0) {
					markRemoved();
					return;
				}
				int dx = owner.pos.x - pos.x;
				int dy = owner.pos.y - pos.y;
				if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
					// A thrower in an active state doesn't take it back; the weapon just vanishes.
					if (!owner.isActiveState()) {
						owner.strike(this, 0, 0, facing, 0);
					}
					markRemoved();
					return;
				}
				facing = dx < 0 ? 1 : 0;
				pos.x += dx > speed ? speed : dx < -speed ? -speed : dx;
				pos.y += dy > speed / 2 ? speed / 2 : dy < -speed / 2 ? -speed / 2 : dy;
			}
		}
		draw();
	}

	/** Hits the hero and Adam as the throwers' own attacks do. */
	public void checkHits() {
		// Only an outward hit turns it back; on the way home it can still hit but keeps returning.
		if (tryAttackHit(damage, 0) && state == 1) {
			if (returns) {
				setState(2);
			} else {
				markRemoved();
			}
		}
	}

	/** Caught by its thrower (Stitch.strike) or struck: gone. */
	public void strike(Fighter attacker, int linkCode, int damageType, int facing, int moveId) {
		markRemoved();
	}

	public boolean canBeTargeted() {
		return false;
	}

	public void onDeath() {
		markRemoved();
	}

	/** Holds no sheet of its own (the thrower's is shared): nothing to free. */
	public void onRemoved() {
	}

	public void onEnter() {
		Renderable.addObject(sprite);
	}

	public void setState(int newState) {
		state = newState;
		ticks = 0;
	}
}
