/*
 * Plays whole stages through Play, frame by frame, to check that the view only scrolls forward and
 * waits while enemies remain, that waves and bosses come and lead to the next stage, and that
 * stages 6 and 7 end in the ending. The helpers work together: fight keeps the hero alive, breaks
 * barricades and clears foes through World.clearStage before each frame, so a stage runs to its
 * end inside a bounded loop, while gap reads the far layer's position off a painted frame. Other
 * tests cover items, the police call, lost lives, game over and skipping the ending. Each test
 * starts from Play.game or Play.title, which rebuild the static game state.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The stages as World plays them (its table STAGES): maps, scrolling, waves, bosses, the next stage, stages 6 and
 * 7; items and the police call; lost lives and game over; the ending.
 */
public class StageTest {
	/**
	 * Counts fighters with bit 0x200 or 0x400 set (0x400 is what fight takes as a boss), skipping
	 * any with the top bit set, as Play.find does.
	 */
	private static int foes() {
		int n = 0;
		for (int i = 0; i < World.actors.size(); i++) {
			Fighter f = (Fighter) World.actors.elementAt(i);
			n += (f.flags & 0x600) != 0 && (f.flags & 0x80000000) == 0 ? 1 : 0;
		}
		return n;
	}

	/**
	 * One frame holding key: the hero kept healthy, every foe knocked out as World.clearStage does, every awake
	 * barricade (StageObject 21, 22 in state 2) broken. Returns whether a boss was on the stage.
	 */
	private static boolean fight(int key) {
		Fighter hero = World.findHero();
		boolean boss = false;
		// Without a hero the loop does nothing, so no boss is noted and no barricade is struck
		// that frame.
		for (int i = 0; i < World.actors.size() && hero != null; i++) {
			Fighter f = (Fighter) World.actors.elementAt(i);
			boss |= (f.flags & 0x400) != 0;
			// Struck for its whole health, a barricade breaks in one hit.
			if (f.kind == 100 && f.team > 20 && f.state == 2) {
				f.strike(hero, 0, 2, 0, f.health);
			}
		}
		if (hero != null) {
			// Topped up every frame so the run never stops on a lost life.
			hero.health = 10000;
		}
		World.clearStage();
		// Only pressed, never released here: the key stays held across calls until the test calls
		// Play.up.
		Play.down(key);
		Play.frames(1);
		return boss;
	}

	/** The screen x where the first gap of the far layer (black) begins on row 60 (above the floor, below the HUD). */
	private static int gap() {
		Image image = Image.createImage(320, 240);
		Play.canvas.paint(image.getGraphics());
		int[] px = new int[320];
		image.getRGB(px, 0, 320, 0, 60, 320, 1);
		// Moves on while the pixel is not black or the one before it is black, so it stops at the
		// first step from colour into black; black from x 0 on does not count, and 320 means no
		// step was found.
		int x = 1;
		while (x < 320 && ((px[x] & 0xffffff) != 0 || (px[x - 1] & 0xffffff) == 0)) {
			x++;
		}
		return x;
	}

	@Test
	public void aStageScrollsWaveByWaveToItsBossThenTheNextStage() {
		Play.game(1);
		assertEquals(0, World.stage);
		assertEquals("lanes", 150 << 12, World.laneTop[0]);
		assertEquals(230 << 12, World.laneBottom[0]);
		// Far tiles leave every fourth 32 px column empty; column 0 covers screen x 0 to 31, so
		// the first step into black is at 128.
		assertEquals("the far layer's gaps, every 128 px", 128, gap());
		// Camera centre runs 160 to 1440 px (1280) while the 800 px far layer's view runs 480, so
		// 256 px of camera move it 96 px and the gap at 128 lands at 32.
		World.cameraX += 256 << 12;
		Play.frames(1);
		assertEquals("scrolled 256 px: the far layer (800 of 1600 px) 96", 32, gap());
		World.cameraX -= 256 << 12;

		boolean boss = false, cleared = false;
		int camera = World.cameraX, waiting = 0, max = 0;
		for (int i = 0; i < 3000 && World.stage == 0; i++) {
			boolean left = foes() > 0;
			boss |= fight(Play.RIGHT);
			if (World.stage != 0) {
				break;
			}
			if (left && GameCanvas.mode == 14) {
				assertEquals("the view waits while enemies are left", camera, World.cameraX);
				waiting++;
			}
			assertTrue("the view only goes on", World.cameraX >= camera);
			camera = World.cameraX;
			max = Math.max(max, camera);
			// Mode 15 with stageCleared set is taken as the hero walking out.
			cleared |= World.stageCleared && GameCanvas.mode == 15;
		}
		Play.up(Play.RIGHT);
		assertTrue("waves came", waiting > 0);
		assertTrue("a boss came", boss);
		// Camera x is the view's centre, so the map's end is 1600 − 160 px; the shift binds after
		// the subtraction.
		assertEquals("scrolled to the map's end", 1600 - 160 << 12, max);
		assertTrue("cleared, the hero walked out", cleared);
		assertEquals("the next stage", 1, World.stage);
		// The new stage starts centred at 160 px, its left end, with only the hero on the list.
		assertEquals(160 << 12, World.cameraX);
		assertEquals("its hero walks in", 15, GameCanvas.mode);
		assertEquals(1, World.actors.size());
	}

	@Test
	public void stageSixIsOneScreenStageSevenScrollsLeftToTheEnding() {
		Play.game(1);
		World.loadStage(6);
		Play.frames(50);
		assertEquals(14, GameCanvas.mode);
		int far = gap();
		Play.frames(5);
		// Stage 6 moves its far layer by itself: 5 frames at 6 px shift the gap by 30 px, compared
		// modulo the 128 px period since gaps wrap.
		assertEquals("its scenery goes by, 6 px a frame", (far + 30) % 128, gap() % 128);
		boolean boss = false;
		int waves = foes() > 0 ? 1 : 0; // its first wave came as the hero stepped in
		for (int i = 0; i < 2000 && World.stage == 6; i++) {
			int before = foes();
			boss |= fight(0);
			// A wave counts when one frame takes the foe count from 0 to more.
			waves += before == 0 && foes() > 0 ? 1 : 0;
			if (World.stage == 6) {
				// Stage 6's map is 320 px, one screen, so the centre stays at 160.
				assertEquals("one screen", 160 << 12, World.cameraX);
			}
		}
		assertTrue("a boss came", boss);
		assertEquals("its four waves of enemies one after the other", 4, waves);

		assertEquals(7, World.stage);
		assertEquals("stage 7 starts at the map's right end", 2240 - 160 << 12, World.cameraX);
		Fighter hero = World.findHero();
		assertTrue("the hero walks in from the right", hero.pos.x > World.cameraX && hero.facing == 1);
		int camera = World.cameraX;
		for (int i = 0; i < 4000 && GameCanvas.mode != 18; i++) {
			fight(Play.LEFT);
			assertTrue("the view goes left", World.cameraX <= camera);
			camera = World.cameraX;
		}
		Play.up(Play.LEFT);
		assertEquals("scrolled to the map's left end", 160 << 12, camera);
		assertEquals("after the last boss, the ending", 18, GameCanvas.mode);
	}

	@Test
	public void itemsAreTakenByWalkingOverThemAndThePoliceKnockOutTheView() {
		Fighter hero = Play.game(1);
		int[] items = { 1, 2, 8, 9, 10 };
		for (int i = 0; i < items.length; i++) {
			// Dropped on the hero, the items are taken without moving; the loop waits up to 20
			// frames for target slot 1 to fill.
			World.spawnItem(items[i], hero.pos.x, hero.pos.y, 0, 3);
		}
		for (int i = 0; i < 20 && World.targetSlots[1] == null; i++) {
			Play.frames(1);
		}
		assertEquals("score items", 2500, World.score);
		assertEquals("a life", 4, World.lives[0]);
		assertEquals("a police call", 2, World.bombs[0]);
		Fighter adam = World.targetSlots[1];
		assertNotNull("Adam is called", adam);
		assertEquals(3, adam.kind);
		assertTrue("from the back edge", adam.pos.x <= World.leftEdge + (8 << 12));
		// Adam is removed so only the three fighters spawned next take part.
		adam.markRemoved();

		// Kind 10 enemies at 60 and 200 px right of centre (half the view is 160 px, so 200 is out
		// of view), and a kind 60 boss 60 px left.
		Fighter near = World.spawn(10, World.cameraX + (60 << 12), hero.pos.y, 0, 1, 0, 0);
		Fighter boss = World.spawn(60, World.cameraX - (60 << 12), hero.pos.y, 0, 0, 0, 0);
		Fighter away = World.spawn(10, World.cameraX + (200 << 12), hero.pos.y, 0, 1, 0, 0);
		Play.frames(1);
		int x = near.pos.x;
		Play.tap(Canvas.KEY_NUM7);
		assertEquals(1, World.bombs[0]);
		assertTrue("the police are coming: all stand still", World.frozen);
		Play.frames(20);
		assertEquals(x, near.pos.x);
		assertFalse("no second call meanwhile", World.specialReady());
		Play.frames(15);
		assertFalse(World.frozen);
		assertTrue("an enemy in view is knocked out", near.health <= 0);
		// 18000 is 2000 below the boss's health before the call.
		assertEquals("a boss loses 2000", 18000, boss.health);
		assertEquals("out of view: untouched", 2500, away.health);
		World.bombs[0] = 0;
		// No calls left: tapping KEY_NUM9 must freeze nothing.
		Play.tap(Canvas.KEY_NUM9);
		assertFalse("no call without one left", World.frozen);
	}

	@Test
	public void aDroppedWeaponFliesBehindAndItemsFadeAway() {
		Fighter hero = Play.game(2);
		World.spawnItem(3, hero.pos.x, hero.pos.y, 0, 3);
		Play.frames(15);
		assertEquals("the knife in hand", 1, hero.pendingHit);
		// Released after 4 frames, the knife is dropped; after 40 frames he has not taken it back,
		// and after walking 6 frames left he holds it again.
		Play.hold(Play.DOWN, 4); // released: dropped
		Play.frames(40);
		assertEquals("not given back while he stands", 0, hero.pendingHit);
		Play.hold(Play.LEFT, 6);
		Play.frames(12);
		assertEquals("it lies behind him", 1, hero.pendingHit);

		World.spawnItem(1, hero.pos.x + (100 << 12), hero.pos.y, 0, 3);
		// 601 frames is one past the 600 an item lasts; walking 25 frames right over its place
		// must leave the score at 0.
		Play.frames(601);
		Play.hold(Play.RIGHT, 25);
		assertEquals("gone after 600 frames", 0, World.score);
	}

	@Test
	public void aLostHeroComesBackUntilNoLifeIsLeftThenGameOverReturnsToTheTitle() {
		Play.game(1);
		World.lives[0] = 1;
		Fighter hero = World.findHero();
		Fighter mohican = World.spawn(10, hero.pos.x + (40 << 12), hero.pos.y, 0, 1, 0, 0);
		// 20000 damage from the MOHICAN is twice the 10000 a hero starts with, on the last life.
		hero.strike(mohican, 0, 2, 0, 20000);
		for (int i = 0; i < 200 && GameCanvas.mode == 14; i++) {
			Play.frames(1);
		}
		assertEquals("a life lost", 16, GameCanvas.mode);
		assertEquals(0, World.lives[0]);
		Play.frames(80);
		hero = World.findHero();
		assertNotNull("the next hero", hero);
		assertEquals(10000, hero.health);
		assertEquals(14, GameCanvas.mode);

		assertTrue("the MOHICAN came first (in World.actors)", World.actors.indexOf(mohican) < World.actors.indexOf(hero));
		// Waits, keeping the hero healthy, until the MOHICAN's state is 24, 25, 27 or 28.
		for (int i = 0; i < 300 && (mohican.state < 24 || mohican.state > 28 || mohican.state == 26); i++) {
			hero.health = 10000;
			Play.frames(1);
		}
		hero.pos.z = -983039; // at the end of a fall (lost in his own update) while the MOHICAN comes at him
		Play.frames(1);
		assertEquals("GAME OVER", 17, GameCanvas.mode);
		assertTrue(World.isFinished());
		// 121 frames of GAME OVER lead to the title, mode 6, with the stage emptied.
		Play.frames(121);
		assertEquals("back to the title", 6, GameCanvas.mode);
		assertEquals(0, World.actors.size());
		Play.tap(Play.FIRE);
		assertEquals("a new game", 15, GameCanvas.mode);
		assertEquals(3, World.lives[0]);
		assertEquals(0, World.score);
	}

	@Test
	public void jackGettingUpWhileNoHeroIsOnTheStageWaitsAndTheNextHeroComes() {
		Play.game(1);
		World.lives[0] = 1;
		Fighter hero = World.findHero();
		// Jack 40 px ahead and the MOHICAN 30 px behind; the hero loses his last life, then Jack
		// is knocked down 20 frames later.
		Fighter jack = World.spawn(61, hero.pos.x + (40 << 12), hero.pos.y, 0, 1, 0, 0);
		Fighter mohican = World.spawn(10, hero.pos.x - (30 << 12), hero.pos.y, 0, 1, 0, 0);
		hero.strike(mohican, 0, 2, 0, 20000);
		Play.frames(20);
		jack.strike(hero, 0, 2, 0, 3000);
		// Waits until no hero is left and Jack is in state 5; the next loop waits for him to leave
		// it.
		for (int i = 0; i < 200 && (World.findHero() != null || jack.state != 5); i++) {
			Play.frames(1);
		}
		assertEquals("getting up with no hero", 5, jack.state);
		for (int i = 0; i < 200 && jack.state == 5; i++) {
			Play.frames(1);
		}
		assertEquals("as with no hero close", 3, jack.state);
		Play.frames(80);
		assertNotNull("the next hero", World.findHero());
		assertEquals(14, GameCanvas.mode);
	}

	@Test
	public void theEndingPlaysItsScenesAndReturnsToTheTitleOrIsSkippedWithPound() {
		Play.title();
		GameCanvas.setScreen(18);
		int frames = 0;
		// Counted until the ending hands back to the title; its ten scenes take over 1000 frames.
		for (; frames < 3000 && GameCanvas.mode == 18; frames++) {
			Play.frames(1);
		}
		assertEquals(6, GameCanvas.mode);
		assertTrue("ten scenes take a while: " + frames, frames > 1000);

		GameCanvas.setScreen(18);
		Play.frames(10);
		// This tap lands at frames 10 to 11, inside the first 32, and is ignored; the second,
		// about 52 frames in, reaches the title within 45 frames.
		Play.tap(Canvas.KEY_POUND);
		Play.frames(40);
		assertEquals("not in its first 32 frames", 18, GameCanvas.mode);
		Play.tap(Canvas.KEY_POUND);
		Play.frames(45);
		assertEquals("skipped", 6, GameCanvas.mode);
	}
}
