package main;

/**
 * Plays the game in a test the way Main's frame thread does, one frame at a time: a GameCanvas on the title
 * screen, keys through its key events (Canvas key codes, e.g. Canvas.KEY_NUM5, or the arrows Play.RIGHT ...), frames through
 * GameCanvas.update(). Start a new game with {@code Play.game(kind)} and run frames with
 * {@code Play.frames(n)}.
 */
public final class Play {
	/** Key codes of the arrow keys (MicroEmulator's default device). */
	public static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5;
	public static GameCanvas canvas;
	private static Main midlet;

	/** A fresh game on the title screen. */
	public static void title() {
		Emulator.start();
		if (midlet == null) {
			// One Main serves every test; it is made once.
			midlet = new Main(); // a current MIDlet: Image.createImage(name) looks the name up through its class
		}
		// These statics outlive a test, so each title resets them: normal difficulty and vibration
		// on.
		World.difficulty = 1;
		GameCanvas.options = 1;
		canvas = new GameCanvas();
		// Main.canvas must point at the new canvas, since the game reaches it through Main.
		Main.canvas = canvas;
		canvas.init();
		// Clears keys still held from a previous test.
		Input.reset();
	}

	/** From the title: a new game with hero kind 1 (Axel) or 2 (Blaze), played until the hero has walked in. */
	public static void start(int kind) {
		World.newGame(kind);
		// 40 frames play the hero's walk-in.
		frames(40);
	}

	/** title() then start(kind); returns the hero. */
	public static Fighter game(int kind) {
		title();
		start(kind);
		return World.findHero();
	}

	/** n frames as Main.run plays them: an update, then the shake and frame counters. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.update();
			// The same counters Main.run advances each frame, so shakes and timers run as in play.
			if (Main.shakeTicks > 0) {
				Main.shakeTicks--;
			}
			Main.frameCount++;
		}
	}

	public static void down(int keyCode) {
		canvas.keyPressed(keyCode);
	}

	public static void up(int keyCode) {
		canvas.keyReleased(keyCode);
	}

	/** Presses and releases a key over two frames. */
	public static void tap(int keyCode) {
		// The press is seen for one update and the release for the next.
		down(keyCode);
		frames(1);
		up(keyCode);
		frames(1);
	}

	/** Holds a key for n frames. */
	public static void hold(int keyCode, int n) {
		down(keyCode);
		frames(n);
		up(keyCode);
		frames(1);
	}

	/** The first fighter on the stage of that kind, or null. */
	public static Fighter find(int kind) {
		for (int i = 0; i < World.actors.size(); i++) {
			Fighter f = (Fighter) World.actors.elementAt(i);
			// Fighters with the top flag bit set are passed over.
			if (f.kind == kind && (f.flags & 0x80000000) == 0) {
				return f;
			}
		}
		return null;
	}
}
