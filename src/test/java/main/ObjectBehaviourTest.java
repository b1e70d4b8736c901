package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What each stage object behaviour (StageObject, spawned as World.spawn(100 + id, x, y, z, facing, weight, item))
 * does on the stage. Behaviours by id: 0 static prop (2), 1 breakable (6), 2 breakable (3), 3 sturdy (4), 4 door
 * (5), 5 car (7 drives, 8 stands), 6 floor traps (12, 20), 7 crusher (15), 8 barricade (21), 10 falls in (1),
 * 11 vehicle (0).
 */
public class ObjectBehaviourTest {
	private static Fighter hero;

	/** A started game on stage 0, the hero standing in the middle of the view, facing right. */
	private static void start() {
		hero = Play.game(1);
		hero.pos.x = World.cameraX;
	}

	private static Fighter object(int id, int dx, int weight, int item) {
		// Stage object ids are spawned as 100 + id, with the weight and item passed through.
		return World.spawn(100 + id, hero.pos.x + (dx << 12), hero.pos.y, 0, 0, weight, item);
	}

	/** The hero punches (FIRE taps) until the object breaks, at most n taps; returns whether it broke. */
	private static boolean punch(Fighter object, int n) {
		// Stops tapping once health reaches 0 or below, so extra taps never hit a wreck.
		for (int i = 0; i < n && object.health > 0; i++) {
			Play.tap(Play.FIRE);
		}
		return object.health <= 0;
	}

	@Test
	public void brokenObjectsDropTheirItem() {
		int[] ids = { 6, 3, 4 }; // behaviours 1, 2: broken and gone; 3: a wreck stays
		for (int i = 0; i < ids.length; i++) {
			start();
			int lives = World.lives[0];
			// Item 8 is a life, so a break shows as one more life.
			Fighter box = object(ids[i], 16, 0, 8); // item 8: a life
			assertTrue("object " + ids[i] + " broken by punches", punch(box, 40));
			Play.frames(30);
			assertEquals("object " + ids[i] + "'s life taken", lives + 1, World.lives[0]);
			// Only id 4 (behaviour 3) leaves a wreck on the stage; the others are removed.
			assertEquals("object " + ids[i] + " gone", ids[i] != 4, !World.actors.contains(box));
		}
		start();
		Fighter prop = object(2, 16, 0, 8);
		assertFalse("a prop never breaks", punch(prop, 10));
		Play.frames(30);
		// A new game starts with 3 lives and the prop gave none.
		assertEquals(3, World.lives[0]);
	}

	@Test
	public void doorLetsAMohicanIn() {
		start();
		// 409600 is 100 px ahead of the hero, who stands at the view's centre.
		Fighter door = World.spawn(105, hero.pos.x + 409600, World.laneTop[0], 0, 0, 0, 0); // on the back of the lane
		Play.frames(2);
		assertNull("shut while 100 px ahead of the view's centre (it opens within 64 px)", Play.find(5));
		// 163840 is 40 px: the door is now 60 px ahead, inside the 64.
		door.pos.x -= 163840;
		Play.frames(2);
		Fighter mohican = Play.find(5);
		assertNotNull("a MOHICAN comes out", mohican);
		assertTrue("behind the lane", mohican.pos.y < World.laneTop[0]);
		Play.frames(30);
		assertTrue("steps into the lane", mohican.pos.y >= World.laneTop[0]);
		assertFalse("the door is gone", World.actors.contains(door));
	}

	@Test
	public void carDrivesOffWhenTheViewReachesIt() {
		start();
		Fighter car = object(7, 40, 0, 0);
		Fighter parked = object(8, -40, 0, 0);
		int x = car.pos.x;
		Play.frames(2);
		assertEquals("not yet", x, car.pos.x);
		// 65536 is 16 px right of the view's centre.
		car.pos.x = x = World.cameraX + 65536;
		Play.frames(40);
		// 262144 is 64 px.
		assertTrue("drives off to the left", car.pos.x < x - 262144);
		// 163840 is the 40 px it was spawned behind the hero.
		assertEquals("id 8 stays", hero.pos.x - 163840, parked.pos.x);
	}

	@Test
	public void floorTrapsSwallowTheHeroStandingOnThem() {
		int[] ids = { 12, 20 };
		for (int i = 0; i < ids.length; i++) {
			start();
			object(ids[i], 0, 0, 0);
			int lives = World.lives[0];
			// Runs until the hero sinks below the floor or 120 frames pass.
			for (int f = 0; f < 120 && hero.pos.z == 0; f++) {
				Play.frames(1);
			}
			assertTrue("trap " + ids[i] + ": the hero falls", hero.pos.z < 0);
			Play.frames(40);
			assertNull("trap " + ids[i] + ": and is lost", World.findHero());
			assertEquals(lives - 1, World.lives[0]);
		}
	}

	@Test
	public void crusherHitsTheHeroUnderIt() {
		start();
		Fighter crusher = object(15, 0, 0, 0);
		int health = hero.health;
		for (int f = 0; f < 120 && hero.health == health; f++) {
			Play.frames(1);
		}
		assertEquals("slammed", health - 2500, hero.health);
		assertEquals(15, hero.state);
		assertTrue(World.actors.contains(crusher));
	}

	@Test
	public void barricadeWakesOnceItsWaveIsDoneAndThenBreaks() {
		start();
		// The weight argument carries the wave the barricade waits for.
		Fighter waiting = object(21, 100, 5, 0); // waits for wave 5 (World.isWaveLocked(5))
		Play.frames(5);
		assertEquals("dormant", 0, waiting.pose);
		waiting.markRemoved();
		Play.frames(1);
		Fighter barricade = object(21, -60, 0, 0); // wave 0: long done; it bars the way left (stage 7 scrolls so)
		Play.frames(2);
		assertEquals("awake", 1, barricade.pose);
		assertTrue("the hero stops a moment", World.haltTimer > 0);
		// With no striking fighter the 5000 damage is not taken.
		barricade.strike(null, 0, 2, 0, 5000);
		assertEquals("no hit without a fighter", 1500, barricade.health);
		Play.frames(30);
		// 40 px right of the barricade and 16 px down, where it cannot push him back.
		hero.pos.set(barricade.pos.x + 163840, barricade.pos.y + 65536, 0); // its line keeps him 16 px off here
		Play.tap(Play.LEFT);
		assertTrue("broken by punches", punch(barricade, 40));
		Play.frames(30);
		assertFalse("gone", World.actors.contains(barricade));
	}

	/**
	 * Played to the ending by a bot who walks on (left on stage 7) and knocks out every foe he may hit and every
	 * barricade once awake, his health and lives kept up: the stages place every behaviour at least once.
	 */
	@Test
	public void theStagesPlaceEveryBehaviour() {
		// Object id (held in team) to behaviour, for ids 0 to 23, the same ids as the obj sheets.
		int[] behaviourOfId = { 11, 10, 0, 2, 3, 4, 1, 5, 5, 1, 1, 1, 6, 1, 2, 7, 0, 0, 2, 0, 6, 8, 8, 0 };
		// Indexed by behaviour 0 to 11; behaviour 9 is never asserted.
		boolean[] placed = new boolean[12];
		Play.game(1);
		int key = Play.LEFT;
		// 20000 frames bound the run if the ending, mode 18, is never reached.
		for (int i = 0; i < 20000 && GameCanvas.mode != 18; i++) {
			Fighter hero = World.findHero();
			// Lives and health are topped up each frame so the bot cannot lose.
			World.lives[0] = 3;
			if (hero != null) {
				hero.health = 10000;
			}
			int way = World.stage == 7 ? Play.LEFT : Play.RIGHT;
			// The held key changes only when the direction does, released before the new one is
			// pressed.
			if (key != way) {
				Play.up(key);
				Play.down(key = way);
			}
			for (int k = 0; k < World.actors.size() && hero != null; k++) {
				Fighter f = (Fighter) World.actors.elementAt(k);
				boolean object = f.kind == 100;
				if (object) {
					placed[behaviourOfId[f.team]] = true;
				}
				if (f.health > 0 && f.timer <= 0 && (f.flags & 0x8080000) == 0
						&& ((f.flags & 0x600) != 0 || object && behaviourOfId[f.team] == 8 && f.state == 2)) {
					// Damage equal to its full health knocks the target out in one blow.
					f.strike(hero, 0, 2, hero.isLeftOf(f), f.health);
				}
			}
			Play.frames(1);
		}
		assertEquals("the ending", 18, GameCanvas.mode);
		int[] behaviours = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11 };
		for (int i = 0; i < behaviours.length; i++) {
			assertTrue("behaviour " + behaviours[i] + " placed", placed[behaviours[i]]);
		}
	}

	@Test
	public void objectsThatComeInAndGo() {
		start();
		// 60 px ahead of the hero and 100 px above the floor.
		Fighter falling = World.spawn(101, hero.pos.x + 245760, hero.pos.y, 409600, 0, 0, 0);
		int before = World.actors.size();
		for (int f = 0; f < 20 && falling.pos.z > 0; f++) {
			Play.frames(1);
		}
		assertEquals("lands", 0, falling.pos.z);
		Play.frames(20);
		assertFalse("gone", World.actors.contains(falling));
		assertTrue("after scattering objects", World.actors.size() > before);

		start();
		Fighter van = object(0, 0, 0, 0);
		Play.frames(2);
		// It enters from the left, beyond the view's left edge.
		assertTrue("comes in from the left", van.pos.x < World.leftEdge);
		Play.frames(40);
		// Within 16 px of the view's centre.
		assertTrue("drives to the view's centre", Math.abs(van.pos.x - World.cameraX) < 65536);
		Play.frames(30);
		assertFalse("and is gone", World.actors.contains(van));
	}
}
