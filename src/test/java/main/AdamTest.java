/*
 * Tests the ally Adam, brought by item 10, through the running game loop: each test starts stage
 * 1, drops the item under the hero and plays frames until he picks it up, then finds Adam as the
 * actor of kind 3. One test checks that Adam joins the hero's side and strikes a spawned enemy
 * last. The other checks that he comes only once, takes no blows from the hero, and leaves and can
 * come back once the stage is cleared.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Adam (AdamActor, kind 3), brought by item 10 (Fighter.applyEffect(10) -> World.spawnAlly), on the hero's side. */
public class AdamTest {
	private static Fighter start() {
		return Play.game(1);
	}

	/** Drops item 10 at the hero's feet and lets him take it. */
	private static void callAdam(Fighter hero) {
		World.spawnItem(10, hero.pos.x, hero.pos.y, 0, 2);
		Play.frames(15);
	}

	private static int adams() {
		int n = 0;
		for (int i = 0; i < World.actors.size(); i++) {
			Fighter f = (Fighter) World.actors.elementAt(i);
			// Counts kind-3 actors but skips any with the sign bit 0x80000000 set, so a second
			// Adam carrying that bit would not raise the count.
			n += f.kind == 3 && (f.flags & 0x80000000) == 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void itemTenBringsAdamWhoFightsAnEnemy() {
		Fighter hero = start();
		callAdam(hero);
		Fighter adam = Play.find(3);
		assertNotNull("Adam came", adam);
		assertEquals("in the hero's side's second slot", adam, World.targetSlots[1]);
		assertTrue("hero side", (adam.flags & 0x100) != 0);
		// Positions are in 1/4096 px, so 100 << 12 spawns the enemy 100 px to the hero's right.
		Fighter m = World.spawn(10, hero.pos.x + (100 << 12), hero.pos.y, 0, 1, 0, 0);
		// Plays at most 1000 frames, stopping early once the high 16 bits of linkId read 3, Adam's
		// kind.
		for (int i = 0; i < 1000 && m.linkId >> 16 != 3; i++) {
			Play.frames(1);
		}
		assertEquals("the MOHICAN's last blow came from Adam (link key kind bits)", 3, m.linkId >> 16);
		assertEquals("Adam is still there", adam, Play.find(3));
	}

	@Test
	public void adamComesOnceIsNotHitByTheHeroAndLeavesWhenTheStageIsCleared() {
		Fighter hero = start();
		callAdam(hero);
		callAdam(hero);
		assertEquals("a second item 10 brings no second Adam", 1, adams());

		Fighter adam = Play.find(3);
		adam.pos.set(hero.pos.x + (11 << 12), hero.pos.y, 0);
		for (int i = 0; i < 10; i++) {
			Play.tap(Canvas.KEY_NUM5);
			Play.frames(1);
		}
		assertEquals("the hero's blows pass Adam by", 5000, adam.health);
		assertEquals("and Adam's the hero", 10000, hero.health);

		World.stageCleared = true;
		Play.frames(30);
		assertNull("Adam walked off", Play.find(3));
		assertNull(World.targetSlots[1]);
		World.stageCleared = false;
		callAdam(hero);
		assertEquals("item 10 brings him again", 1, adams());
	}
}
