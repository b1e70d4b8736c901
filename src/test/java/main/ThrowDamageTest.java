package main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A thrown hero (hit type 6) takes the throw's damage when he lands. */
public class ThrowDamageTest {
	@Test
	public void axelThrownByMohicanLosesHealth() {
		Fighter axel = Play.game(1);
		// 40960 is 10 << 12, so the MOHICAN stands 10 px in front of Axel.
		Fighter mohican = World.spawn(10, axel.pos.x + 40960, axel.pos.y, 0, 1, 0, 0);
		Play.frames(1);
		int before = axel.health;
		// The target is set before the state, so the grab takes Axel.
		mohican.target = axel;
		mohican.setState(31); // MOHICAN's grab: hit type 10, then the throw, hit type 6
		// Stop at the first loss of health; 60 frames bound the grab and the throw.
		for (int i = 0; i < 60 && axel.health == before; i++) {
			Play.frames(1);
		}
		assertTrue("Axel's health after the throw: " + axel.health + " of " + before, axel.health < before);
	}
}
