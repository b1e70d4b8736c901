package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The MIDlet: its start and frame loop, the title's choices, pausing and resuming. */
public class GameTest {
	/** Waits (at most 5 s) until Main's frame thread has counted past n frames; returns the count. */
	private static int waitFrames(int n) throws InterruptedException {
		// 100 polls of 50 ms each make at most 5 s.
		for (int i = 0; i < 100 && Main.frameCount <= n; i++) {
			Thread.sleep(50);
		}
		return Main.frameCount;
	}

	@Test
	public void midletStartsOnTheTitleRunsItsFramesAndExits() throws Exception {
		Emulator.start();
		// Cleared so startApp builds a new canvas rather than reusing one set by Play.
		Main.canvas = null; // a fresh MIDlet (other tests set these statics through Play)
		Main.startCount = 0;
		Main midlet = new Main();
		midlet.startApp(); // World -> startGame -> the canvas and the frame thread
		try {
			GameCanvas canvas = Main.canvas;
			assertNotNull(canvas);
			assertTrue("the frame loop runs", waitFrames(5) > 5);
			assertEquals("init: the title", 6, GameCanvas.mode);

			canvas.keyPressed(-7); // right soft key: EXIT, then choose it
			canvas.keyReleased(-7);
			// The loop has to see EXIT selected before the fire key chooses it.
			waitFrames(Main.frameCount + 2);
			canvas.keyPressed(Canvas.KEY_NUM5);
			canvas.keyReleased(Canvas.KEY_NUM5);
			int count = waitFrames(Main.frameCount + 4);
			// If the count still holds after 300 ms, the frame thread has stopped.
			Thread.sleep(300);
			assertEquals("the loop has ended", count, Main.frameCount);
		} finally {
			// Stops the frame thread even when an assertion fails, so it does not run into later
			// tests.
			Main.stop();
		}
	}

	@Test
	public void titleChoosesTheHeroTheLevelAndVibrationThenStarts() {
		Play.title();
		assertEquals(6, GameCanvas.mode);
		Play.tap(Play.UP);
		Play.tap(Play.UP); // from START up to LEVEL
		Play.tap(Play.LEFT);
		assertEquals("NORMAL -> EASY", 0, World.difficulty);
		Play.tap(Play.LEFT);
		assertEquals("EASY -> HARD", 2, World.difficulty);
		// The level choice wraps: RIGHT from HARD gives EASY again.
		Play.tap(Play.RIGHT);
		Play.tap(Play.UP);
		Play.tap(Play.RIGHT); // HERO: Blaze
		Play.tap(Play.UP);
		Play.tap(Play.UP);
		// The menu wraps from top to bottom.
		Play.tap(Play.UP); // round by EXIT and START to VIBRATION
		Play.tap(Play.FIRE);
		// Bit 0 of options holds vibration.
		assertEquals("vibration off", 0, GameCanvas.options & 1);
		assertEquals(0, World.difficulty);
		assertEquals("still the title", 6, GameCanvas.mode);
		Play.tap(Play.DOWN);
		Play.tap(Play.FIRE); // START
		assertEquals("the hero walks in", 15, GameCanvas.mode);
		Play.frames(40);
		assertEquals(14, GameCanvas.mode);
		Fighter blaze = Play.find(2);
		assertNotNull("Blaze", blaze);
		assertNull("no Axel", Play.find(1));
		// 3686 / 4096 ≈ 0.9 of normal speed.
		assertEquals("easy: enemies slower", 3686, World.speedScale);
		blaze.health = 700; // above the special's cost on easy (500), below normal's (900)
		Play.tap(Canvas.KEY_NUM3);
		assertEquals("her special, right after the walk-in", 31, blaze.state);
	}

	@Test
	public void pausingTheMidletStopsTheGameAndStartingResumesIt() {
		Fighter axel = Play.game(1);
		Main midlet = new Main();
		midlet.pauseApp(); // -> GameCanvas.hideNotify
		int x = axel.pos.x;
		Play.down(Play.RIGHT);
		Play.frames(10);
		assertEquals("paused: nothing moves", x, axel.pos.x);
		midlet.startApp(); // -> startGame -> GameCanvas.showNotify
		// One frame with RIGHT still held from before the pause.
		Play.frames(1);
		assertEquals("the keys held over the pause are forgotten", x, axel.pos.x);
		Play.down(Play.RIGHT);
		Play.frames(10);
		Play.up(Play.RIGHT);
		assertTrue("resumed", axel.pos.x > x);
	}
}
