package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage objects (StageObject) are drawn where they stand, in the pose they show, and do not move what they check. */
public class StageObjectTest {
	@Test
	public void objectOutOfTheHerosLaneIsPlacedAndAnimates() {
		Fighter axel = Play.game(1);
		// The hero stands on the lane's top edge and the box on its bottom edge, so the box is
		// outside the hero's lane.
		axel.pos.set(World.cameraX, World.laneTop[0], 0);
		// 163840 is 40 << 12, so the box stands 40 px right of the view's centre.
		Fighter box = World.spawn(106, World.cameraX + 163840, World.laneBottom[0], 0, 0, 0, 0);
		int cameraX = World.cameraX;
		// Holding right scrolls the view, so the screen-position check below only passes if the
		// sprite follows the camera as it moves.
		Play.hold(Play.RIGHT, 8);
		assertTrue("the camera scrolls", World.cameraX > cameraX);
		box.strike(axel, 0, 2, 0, 0); // hit: its pose 1
		Play.frames(3);
		FixedPoint p = box.sprite.getPosition();
		// Screen position is world position minus the camera plus half the screen, so the view's
		// centre maps to the middle of the screen.
		assertEquals("screen x", box.pos.x - World.cameraX + World.halfWidth, p.x);
		assertEquals("screen y", box.pos.y - World.cameraY + World.halfHeight, p.y);
		assertEquals("animation frame", box.frameIndex, box.sprite.frame);
		assertEquals("shown pose", 1, box.pose);
	}

	/** How far the hero slides, knocked down in the lanes a crusher checks (200 to 230 px). */
	private static int knockedDown(Fighter axel) {
		// 880640 is 215 << 12, so the hero stands at 215 px, inside the 200 to 230 px lanes the
		// crusher checks.
		axel.pos.set(World.cameraX + 163840, 880640, 0);
		int x = axel.pos.x;
		axel.strike(null, 0, 2, 1, 0);
		Play.frames(30);
		int slid = x - axel.pos.x;
		// These frames let each call start from a standing hero, so the two slides below can be
		// compared.
		Play.frames(60); // back on his feet
		return slid;
	}

	@Test
	public void crushersHitCheckDoesNotMoveTheHero() {
		Fighter axel = Play.game(1);
		int alone = knockedDown(axel);
		// 614400 is 150 << 12, so the crusher stands 150 px right of the view's centre.
		World.spawn(115, World.cameraX + 614400, 880640, 0, 0, 0, 0); // a crusher, out of reach
		// The slide must be the same as without the crusher, so the crusher's hit check must leave
		// the hero where it found him.
		assertEquals("slid (20.12)", alone, knockedDown(axel));
	}
}
