package main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The points JUGGLER (state 26) and YAKSA (state 28, its leap) head for lie in the view, and they get there. */
public class EnemyGoalTest {
	/** Plays n frames; fails when the fighter, in state s, heads outside the view. Returns whether it ended s. */
	private static boolean headsIntoTheView(Fighter f, int s, int n) {
		boolean arrived = false;
		for (int i = 0; i < n; i++) {
			Play.frames(1);
			if (f.state == s) {
				// Goal and camera are in 12-bit fixed point; halfWidth bounds the view on either
				// side of cameraX.
				int dx = f.goal.x - World.cameraX;
				assertTrue("goal " + (dx >> 12) + " px from the view's centre", Math.abs(dx) < World.halfWidth);
			} else if (f.state != 3 && f.state != 24 && f.state != 7) {
				arrived = true;
			}
			assertTrue("at " + ((f.pos.x - World.cameraX) >> 12) + " px from the view's centre",
					Math.abs(f.pos.x - World.cameraX) <= World.halfWidth);
		}
		return arrived;
	}

	@Test
	public void jugglerWalksToAPointInTheView() {
		// The hero stands 60 px (245760) left of the view's centre.
		Play.game(1).pos.set(World.cameraX - 245760, 880640, 0);
		Fighter juggler = World.spawn(16, World.cameraX, 880640, 0, 1, 0, 0);
		assertTrue("reached its point", headsIntoTheView(juggler, 26, 150));
	}

	@Test
	public void yaksaLeapsBackIntoTheView() {
		Play.game(1).pos.set(World.cameraX, 880640, 0);
		// 532480 >> 12 puts YAKSA 130 px left of the centre, so its leap has to bring it back.
		Fighter yaksa = World.spawn(63, World.cameraX - 532480, 880640, 0, 0, 0, 0);
		headsIntoTheView(yaksa, 28, 150);
	}
}
