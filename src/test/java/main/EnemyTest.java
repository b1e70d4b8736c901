package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each enemy class, spawned beside the hero in a started game (World.spawn with the codes World.spawn documents),
 * hurts him sooner or later, and hit by him until its health is gone it goes through its death states and leaves
 * World.actors.
 */
@RunWith(Parameterized.class)
public class EnemyTest {
	@Parameters(name = "{0}")
	public static Object[][] enemies() {
		return new Object[][] { { "MOHICAN", 10 }, { "KUNGFU", 12 }, { "QUEEN", 14 }, { "JUGGLER", 16 },
				{ "STITCH", 60 }, { "JACK", 61 }, { "ISAO", 62 }, { "YAKSA", 63 }, { "ONIHIME", 64 } };
	}

	private final String name;
	private final int code;

	public EnemyTest(String name, int code) {
		this.name = name;
		this.code = code;
	}

	@Test
	public void hurtsTheHeroAndCanBeBeaten() {
		Fighter hero = Play.game(1);
		hero.pos.x = World.cameraX;
		Play.tap(Play.LEFT); // his back to the enemy: JACK only dashes at a hero who turns away from him
		// 245760 = 60 << 12: 60 px to the hero's right.
		Fighter enemy = World.spawn(code, hero.pos.x + 245760, hero.pos.y, 0, 1, 0, 0);
		assertEquals(name, enemy.label);
		int health = hero.health;
		// The enemy has up to 4000 frames to land its first blow.
		for (int i = 0; i < 4000 && hero.health == health; i++) {
			Play.frames(1);
		}
		assertTrue(name + " never hurt the hero", hero.health < health);

		hero.health = 10000; // he lives on while he beats the enemy
		for (int i = 0; i < 3000 && World.actors.contains(enemy); i++) {
			// A type-2 blow of 3000 lands every 40 frames while the enemy lives. After that,
			// frames run until its death states end and it leaves World.actors, or until 3000
			// frames pass.
			if (enemy.health > 0 && i % 40 == 0) {
				enemy.strike(hero, 0, 2, hero.isLeftOf(enemy), 3000);
			}
			Play.frames(1);
		}
		assertTrue(name + "'s health " + enemy.health, enemy.health <= 0);
		assertFalse(name + " still on the stage, state " + enemy.state, World.actors.contains(enemy));
	}
}
