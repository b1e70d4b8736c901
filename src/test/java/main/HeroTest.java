/*
 * Plays Axel and Blaze through simulated keys (tap, down, up, hold and frames of Play) and checks
 * state, position and health afterwards. The per-hero tables are indexed by hero kind 1 or 2, and
 * index 0 is unused. start begins a fresh game with one step right, mohican places a frozen
 * MOHICAN a given number of pixels ahead, and walkInto pushes the hero into it until he holds it.
 * fight runs the shared sequence for both heroes, each part on a fresh start; the other tests
 * cover weapons, the special's cost and grabs from behind.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The heroes Axel (Axel, kind 1) and Blaze (Blaze, kind 2) played through the keys on stage 0 (normal
 * difficulty), against MOHICANs (spawn code 10, 2500 health).
 */
public class HeroTest {
	/** Per hero kind 1, 2: jump kick, combo finisher, back throw, special, weapon 1 attack; special's cost. */
	private static final int[] JUMP = { 0, 29, 28 }, FINISH = { 0, 28, 26 }, THROW = { 0, 46, 45 },
			SPECIAL = { 0, 34, 31 }, WEAPON = { 0, 36, 34 }, COST = { 0, 1000, 900 };

	/** A new game; the hero takes a step (the special is allowed again from his first state change after the walk-in). */
	private static Fighter start(int kind) {
		Play.game(kind);
		// This single step is the first state change after the walk-in, and it makes the special
		// available again.
		Play.hold(Play.RIGHT, 1);
		return Play.find(kind);
	}

	/** A MOHICAN dx pixels ahead of the hero on his lane, facing him, standing still until hit. */
	private static Fighter mohican(Fighter hero, int dx) {
		Fighter m = World.spawn(10, hero.pos.x + (dx << 12), hero.pos.y, 0, 1, 0, 0);
		// A freezeTimer of 60 holds it still, so its position and health change only through the
		// hero's actions.
		m.freezeTimer = 60;
		Play.frames(1);
		return m;
	}

	/** Holds RIGHT into the enemy until the hero holds him (at most 20 frames), then 8 frames more, and lets go. */
	private static void walkInto(Fighter hero) {
		Play.down(Play.RIGHT);
		// The loop stops as soon as a target is set, or after 20 frames; the 8 frames that follow
		// still hold RIGHT.
		for (int i = 0; i < 20 && hero.target == null; i++) {
			Play.frames(1);
		}
		Play.frames(8);
		Play.up(Play.RIGHT);
		Play.frames(1);
	}

	/** Walk, combo, jump kick, grab and throw, special: each on a fresh stage. */
	private static void fight(int kind) {
		Fighter hero = start(kind);
		int x = hero.pos.x;
		Play.down(Play.RIGHT);
		Play.frames(10);
		assertEquals("walking", 4, hero.state);
		Play.up(Play.RIGHT);
		Play.frames(1);
		assertEquals("stands again", 3, hero.state);
		// The hero must cover more than 40 px (40 << 12) in 10 frames of walking.
		assertTrue("walked " + (hero.pos.x - x >> 12) + " px", hero.pos.x - x > 40 << 12);

		hero = start(kind);
		Fighter m = mohican(hero, 11);
		boolean finished = false;
		// Sixteen taps, each followed by a frame. The finisher state is checked on every frame and
		// ORed into finished, because it lasts only part of the combo.
		for (int i = 0; i < 16; i++) {
			Play.tap(Canvas.KEY_NUM5);
			Play.frames(1);
			finished |= hero.state == FINISH[kind];
		}
		assertTrue("the combo reaches its finisher", finished);
		// From 2500, the combo must take more than 1500.
		assertTrue("MOHICAN's health after the combo: " + m.health, m.health < 1000);

		hero = start(kind);
		m = mohican(hero, 60);
		x = hero.pos.x;
		Play.tap(Canvas.KEY_NUM1);
		assertEquals("jump kick", JUMP[kind], hero.state);
		Play.frames(30);
		assertEquals("landed and stands", 3, hero.state);
		// From 60 px away, the kick must carry the hero more than 60 px within 30 frames, past the
		// MOHICAN's spot.
		assertTrue("flew " + (hero.pos.x - x >> 12) + " px", hero.pos.x - x > 60 << 12);
		assertTrue("the kick hit the MOHICAN ahead", m.health < 2500);

		hero = start(kind);
		m = mohican(hero, 30);
		walkInto(hero);
		assertEquals("the hero holds the MOHICAN", m, hero.target);
		assertEquals("held in front", 12, m.state);
		// Pressing and releasing without a frame between them counts as a single tap. It is enough
		// for Axel's throw, while Blaze needs a second tap.
		Play.down(Play.LEFT); // a tap inside one frame
		Play.up(Play.LEFT);
		Play.frames(1);
		if (kind == 2) {
			Play.tap(Play.LEFT); // Blaze throws on a double tap back
		}
		assertEquals("throw", THROW[kind], hero.state);
		boolean down = false;
		for (int i = 0; i < 60; i++) {
			Play.frames(1);
			// Checked every frame for 60 frames, since state 14 or 5 may show only briefly.
			down |= m.state == 14 || m.state == 5;
		}
		assertTrue("landed, down", down);
		assertTrue("MOHICAN's health after the throw: " + m.health, m.health < 2500);
		assertTrue("landed behind the hero", m.pos.x < hero.pos.x);

		hero = start(kind);
		m = mohican(hero, 25);
		Play.tap(Canvas.KEY_NUM3);
		assertEquals("special", SPECIAL[kind], hero.state);
		Play.frames(30);
		// Starting from 10000, this gives 9000 for Axel and 9100 for Blaze.
		assertEquals("the special costs health", 10000 - COST[kind], hero.health);
		assertTrue("the special hit the MOHICAN", m.health < 2500);
	}

	@Test
	public void axelWalksCombosJumpsThrowsAndSpecials() {
		fight(1);
	}

	@Test
	public void blazeFightsAndTakesUsesAndDropsAWeapon() {
		fight(2);
		Fighter hero = start(2);
		// Item 3 lies 30 px ahead. A pendingHit of 1 then means weapon 1 is in hand.
		World.spawnItem(3, hero.pos.x + (30 << 12), hero.pos.y, 0, 2);
		Play.frames(12);
		Play.hold(Play.RIGHT, 10);
		assertEquals("took weapon 1 walking over it", 1, hero.pendingHit);
		Fighter m = mohican(hero, 11);
		Play.tap(Canvas.KEY_NUM5);
		assertEquals("weapon attack", WEAPON[2], hero.state);
		Play.frames(20);
		assertTrue("MOHICAN's health after the weapon: " + m.health, m.health <= 0);
		// DOWN is held for three frames; releasing it drops the weapon.
		Play.hold(Play.DOWN, 3); // pressed and released at a person's pace
		Play.frames(1);
		assertEquals("dropped on releasing DOWN", 0, hero.pendingHit);
		Play.hold(Play.RIGHT, 10);
		Play.down(Play.LEFT);
		// Walking back left over the dropped weapon, the test waits at most 30 frames for it to be
		// picked up again.
		for (int i = 0; i < 30 && hero.pendingHit == 0; i++) {
			Play.frames(1);
		}
		Play.up(Play.LEFT);
		assertEquals("the dropped weapon lay on the ground and is taken again", 1, hero.pendingHit);
	}

	@Test
	public void specialIsRefusedAtItsCostAndCostsHealthOnceOnlyWhenItHits() {
		for (int kind = 1; kind <= 2; kind++) {
			Fighter hero = start(kind);
			// With health exactly at the cost the special is refused, so only health above the
			// cost allows it.
			hero.health = COST[kind];
			Play.tap(Canvas.KEY_NUM3);
			assertEquals("refused with health at the cost", 3, hero.state);
			assertEquals(COST[kind], hero.health);

			hero.health = 10000;
			Play.tap(Canvas.KEY_NUM3);
			assertEquals(SPECIAL[kind], hero.state);
			Play.frames(30);
			assertEquals("no one hit, no cost", 10000, hero.health);

			// The two MOHICANs stand at 20 and 25 px. Both are hit by one special, and its cost is
			// taken only once.
			Fighter a = mohican(hero, 20);
			Fighter b = mohican(hero, 25);
			Play.tap(Canvas.KEY_NUM3);
			Play.frames(30);
			assertTrue("both hit", a.health < 2500 && b.health < 2500);
			assertEquals("paid once", 10000 - COST[kind], hero.health);
		}
	}

	@Test
	public void weaponHitsHarderIsNotSwappedWithHandsFullAndIsLostWhenHit() {
		Fighter hero = start(1);
		World.spawnItem(3, hero.pos.x, hero.pos.y, 0, 2);
		Play.frames(15);
		assertEquals(1, hero.pendingHit);
		// Item 4 lies at the hero's feet, but he already holds weapon 1, so it stays on the
		// ground.
		World.spawnItem(4, hero.pos.x, hero.pos.y, 0, 2);
		Play.frames(15);
		assertEquals("weapon 2 left on the ground with hands full", 1, hero.pendingHit);

		Fighter m = mohican(hero, 11);
		Play.tap(Canvas.KEY_NUM5);
		assertEquals(WEAPON[1], hero.state);
		Play.frames(10);
		// A weapon blow of 1800 brings 2500 down to 700, where a punch of 300 would leave 2200.
		assertTrue("weapon 1 takes 1800 (a punch 300): " + m.health, m.health <= 700);
		assertEquals("kept after use", 1, hero.pendingHit);

		Play.frames(20);
		// The attack gets 20 frames to finish. Then a type 1 hit of 500, with the MOHICAN as
		// attacker, makes him drop the weapon.
		hero.strike(m, 0, 1, 1, 500);
		assertEquals("dropped when hit", 0, hero.pendingHit);
	}

	@Test
	public void grabFromBehindVaultsOverAndLetsGoOnDown() {
		// Per hero kind: the state for holding from behind, for the vault, and for holding in
		// front after it.
		int[] back = { 0, 40, 39 }, vault = { 0, 42, 41 }, front = { 0, 39, 38 };
		for (int kind = 1; kind <= 2; kind++) {
			Fighter hero = start(kind);
			Fighter m = mohican(hero, 11);
			Play.frames(5);
			assertEquals("no grab standing next to him", null, hero.target);

			hero = start(kind);
			m = mohican(hero, 30);
			// Facing 0 turns the MOHICAN away, so walkInto reaches his back.
			m.facing = 0;
			walkInto(hero);
			assertEquals("held from behind", back[kind], hero.state);
			assertEquals(13, m.state);
			Play.tap(Play.UP);
			assertEquals("vault", vault[kind], hero.state);
			Play.frames(20);
			assertEquals("over him, holding him in front", front[kind], hero.state);
			assertEquals(1, hero.facing);
			assertTrue(hero.pos.x > m.pos.x);
			Play.tap(Play.DOWN);
			assertEquals("let go", 3, hero.state);
			assertEquals(null, hero.target);
			Play.frames(2);
			// Two frames after the release, the MOHICAN has left both held states, 12 and 13.
			assertTrue("free again: " + m.state, m.state != 12 && m.state != 13);
		}
	}
}
