/*
 * Checks the fight rules by calling Fighter's methods directly rather than through keys: what each
 * hit type returns and when its damage lands, which kills score, a last-stage boss's fall, enemies
 * holding off while the hero is lost, attacks landing only during play, the dash choices of
 * KUNGFU, STITCH, JACK and ISAO, and shadow separation. Every test but the separation one calls
 * start() first, because spawn and swing read the static hero that start sets. Positions are in
 * 1/4096-pixel units, so `dx << 12` turns pixels into position units.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the enemies' fights rest on: Fighter.takeHit, takeDamage, a boss's death, tryAttackHit, the
 * enemies' ranges and dashes, and the shadows' separation.
 */
public class FighterRulesTest {
	/**
	 * Set by start(), or directly in the walk-in test; it must be assigned before spawn or swing
	 * runs.
	 */
	private static Fighter hero;

	/** A started game on stage 0, the hero standing in the middle of the view. */
	private static void start() {
		hero = Play.game(1);
		hero.pos.x = World.cameraX;
	}

	private static Fighter spawn(int code) {
		// 245760 is 60 << 12, so the enemy stands 60 px right of the hero on his lane, with facing
		// 1.
		return World.spawn(code, hero.pos.x + 245760, hero.pos.y, 0, 1, 0, 0);
	}

	@Test
	public void hitTypesDamageAtOnceLaterOrGrab() {
		start();
		Fighter mohican = spawn(10);
		int health = mohican.health;
		// Type 0 returns 0 and leaves health untouched; the later types each return their own
		// state number.
		assertEquals("type 0: nothing", 0, mohican.takeHit(hero, 0, 0, 0, 500));
		assertEquals(health, mohican.health);
		assertEquals("type 2: knocked down", 15, mohican.takeHit(hero, 0, 2, 0, 500));
		assertEquals("type 2 hurts at once", health - 500, mohican.health);
		// Type 10 sets grabbed; the flag is cleared by hand so that type 11 also starts from a
		// fighter who is not held.
		assertEquals("type 10: grabbed from the front", 12, mohican.takeHit(hero, 0, 10, 0, 0));
		assertTrue(mohican.grabbed);
		mohican.grabbed = false;
		assertEquals("type 11: grabbed from behind", 13, mohican.takeHit(hero, 0, 11, 0, 0));
		assertTrue(mohican.grabbed);

		int heroHealth = hero.health;
		// Roles swap here: the MOHICAN throws the hero, and type 6 keeps the 700 in storedDamage
		// instead of taking it from health.
		assertEquals("type 6: thrown", 15, hero.takeHit(mohican, 0, 6, 0, 700));
		assertEquals("type 6 hurts only on landing", heroHealth, hero.health);
		assertEquals(700, hero.storedDamage);
		assertFalse("a throw lets go", hero.grabbed);

		mohican.strike(hero, 0, 8, 0, 800); // thrown by the hero: state 16, hurt on landing (tick 11)
		assertEquals(16, mohican.state);
		assertEquals(health - 500, mohican.health);
		// Twelve frames pass the landing tick 11, so the stored 800 joins the earlier 500 for a
		// total of 2500 - 1300.
		for (int i = 0; i < 12; i++) {
			Play.frames(1);
		}
		assertEquals("thrown enemy's landing", health - 1300, mohican.health);

		Fighter waiting = spawn(62);
		waiting.flags |= 0x8000000; // a boss waiting to come in
		assertEquals("a waiting boss takes no hit", 0, waiting.takeHit(hero, 0, 2, 0, 500));
		// Taking damage equal to its whole health leaves it at 0, and from then on takeHit refuses
		// with 0.
		mohican.takeDamage(mohican.health);
		assertEquals("the dead take no hit", 0, mohican.takeHit(hero, 0, 2, 0, 500));
	}

	@Test
	public void onlyAKillByAFighterScores() {
		start();
		Fighter mohican = spawn(10);
		int score = World.score;
		// Damage of -2500 still ends at health 0, yet the score stays where it was.
		mohican.takeDamage(-mohican.health);
		assertEquals("negative damage kills", 0, mohican.health);
		assertEquals("but scores nothing", score, World.score);
		spawn(10).strike(null, 0, 2, 0, 2500); // no attacker (police call, a stage cleared): no score either
		assertEquals(score, World.score);
		spawn(10).strike(hero, 0, 2, 0, 2500);
		assertEquals("a MOHICAN knocked out by the hero", score + 150, World.score);
	}

	@Test
	public void aBossKnocksOutTheEnemiesLeftOnlyOnTheLastStage() {
		start();
		Fighter isao = spawn(62);
		Fighter mohican = spawn(10);
		// Damage equal to its full health knocks ISAO out; on stage 0 the MOHICAN keeps its 2500.
		isao.strike(hero, 0, 2, 0, isao.health);
		assertEquals("stage 0: the others fight on", 2500, mohican.health);
		// The stage is set directly to 7. A falling YAKSA leaves the MOHICAN alone, but a falling
		// ISAO knocks it out.
		World.stage = 7;
		Fighter yaksa = spawn(63);
		yaksa.strike(hero, 0, 2, 0, yaksa.health);
		assertEquals("YAKSA and ONIHIME are no last boss", 2500, mohican.health);
		isao = spawn(62);
		isao.strike(hero, 0, 2, 0, isao.health);
		assertTrue("stage 7: the boss's fall knocks out the rest", mohican.health <= 0);
	}

	@Test
	public void enemiesWaitWhileALostHeroComesBack() {
		start();
		int[] codes = { 10, 12, 14, 16, 10, 12, 14, 16 };
		for (int i = 0; i < codes.length; i++) {
			// The offsets (i * 30 - 100) << 12 run from -100 to 110 px in steps of 30, and i % 2
			// alternates the facing between 0 and 1.
			World.spawn(codes[i], hero.pos.x + ((i * 30 - 100) << 12), hero.pos.y, 0, i % 2, 0, 0);
		}
		hero.strike(null, 0, 2, 0, hero.health);
		boolean away = false;
		// The loop ends once the hero has been missing for at least one frame and the mode is back
		// at 14, or after 300 frames.
		for (int i = 0; i < 300 && (!away || GameCanvas.mode != 14); i++) {
			Play.frames(1); // throws if an enemy reaches for the missing hero
			away |= World.findHero() == null;
		}
		assertTrue("the hero was lost", away);
		assertEquals("and is back in play", 14, GameCanvas.mode);
		// One life was spent on the way back.
		assertEquals(2, World.lives[0]);
	}

	@Test
	public void enemiesHitOnlyWhileTheGameIsPlayed() {
		Play.title();
		// No frame runs after newGame, so the first swing happens while the mode is still 15.
		World.newGame(1); // the hero walks in: screen mode 15
		hero = World.findHero();
		Fighter mohican = World.spawn(10, hero.pos.x, hero.pos.y, 0, 1, 0, 0);
		int health = hero.health;
		assertFalse("walk-in", swing(mohican));
		assertEquals(health, hero.health);
		Play.frames(40);
		assertEquals(14, GameCanvas.mode);
		assertTrue("played", swing(mohican));
		// Only the swing during play lands, and it takes exactly the 1000 passed to tryAttackHit.
		assertEquals(health - 1000, hero.health);
	}

	@Test
	public void kungfuDashesInFromItsRange() {
		start();
		Fighter kungfu = spawn(12);
		for (int i = 0; i < 2400 && kungfu.state != 34; i++) { // it rests (state 3) and comes on again (24)
			// The KUNGFU is put back at 90 px every frame so that its own movement cannot carry it
			// out of range.
			kungfu.pos.set(hero.pos.x + 368640 + (i & 1) * 4096, hero.pos.y, 0); // 90 px away: it dashes (34)
			Play.frames(1);
		}
		assertEquals(34, kungfu.state);
	}

	@Test
	public void stitchWanderingTurnsBackWhenItsTimeIsUp() {
		start();
		Fighter stitch = World.spawn(60, hero.pos.x + 614400, hero.pos.y, 0, 1, 0, 0);
		// With stunned at 0 and ticks at 1, the next frame's update finds its wandering time over.
		stitch.setState(31);
		stitch.stunned = 0;
		stitch.ticks = 1;
		int dy = stitch.maxDy;
		Play.frames(1);
		assertEquals(31, stitch.state);
		assertEquals(-dy, stitch.maxDy);
	}

	@Test
	public void jackAndIsaoDashAtAHeroRightAboveOrBelowThem() {
		start();
		// 81920 is 20 px, so JACK starts straight above the hero; a positive maxDy moves him
		// toward the hero's larger y.
		Fighter jack = World.spawn(61, hero.pos.x, hero.pos.y - 81920, 0, 1, 0, 0);
		jack.setState(32);
		assertTrue("down at him", jack.maxDy > 0);
		Fighter isao = World.spawn(62, hero.pos.x, hero.pos.y - 81920, 0, 1, 0, 0);
		isao.setState(32);
		assertTrue(isao.maxDy > 0);
		isao.pos.x = World.leftEdge + 81920; // left of the middle, the hero a hair to his right
		hero.pos.x = isao.pos.x + 1;
		// The hero is one position unit (1/4096 px) to ISAO's right, and both speeds come out
		// positive.
		isao.setState(34);
		assertTrue(isao.maxDx > 0 && isao.maxDy > 0);
	}

	@Test
	public void aShadowStandsOnAnotherJustBelowItOrIsPushedAside() {
		Vec3 size = new Vec3(65536, 32768, 131072);
		// The top shadow sits 2 px right of and 5 px above the bottom one; at 20 px above, it is
		// pushed 10 px (40960) aside instead.
		SeparationForce top = new SeparationForce(new Vec3(8192, 0, 20480), size);
		SeparationForce bottom = new SeparationForce(new Vec3(0, 0, 0), size);
		Vec3 gap = top.separate(bottom, false);
		assertEquals("5 px above it", 20480, gap.z);
		assertEquals(0, gap.x);
		top.position.z = 81920;
		gap = top.separate(bottom, false);
		assertEquals(0, gap.z);
		assertEquals("20 px above: pushed aside", 40960, gap.x);
	}

	/** MOHICAN 20 px before the hero, facing him, on an attack frame of his dash: tryAttackHit's answer. */
	private static boolean swing(Fighter mohican) {
		mohican.pos.set(hero.pos.x + 81920, hero.pos.y, 0);
		// State 29 at frame 12 is drawn once before tryAttackHit checks the hit.
		mohican.setState(29);
		mohican.frameIndex = 12;
		mohican.draw();
		return mohican.tryAttackHit(1000, 0);
	}
}
