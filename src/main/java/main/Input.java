package main;

import javax.microedition.lcdui.Canvas;

/**
 * Key state over the bit masks the fighters pass. Each phone key sets one bit:
 *
 * <pre>
 * key                    bit      use
 * LEFT  or 4             4096     walk left (double tap: face left; in a grab: strike or throw)
 * UP    or 2             8192     walk up (lane); tap: get up, throw over
 * RIGHT or 6             16384    walk right (double tap: face right; in a grab: strike or throw)
 * DOWN  or 8             32768    walk down (lane); release: drop the weapon
 * FIRE  or 5             2097152  attack; title: choose
 * 1                      1        rush attack (forward, along the ground)
 * 3                      32       special attack (costs health)
 * 7                      64       police call (bomb)
 * 9                      1024     police call (bomb)
 * #                      262144   police call (bomb); skips the ending; title: choose
 * 0                      2        (unused)
 * *                      128      (unused)
 * left soft key          524288   title: choose
 * right soft key         1048576  title: back / exit
 * </pre>
 *
 * Combined masks the fighters pass: 61440 any direction, 40960 up or down, 57344 right/up/down,
 * 45056 left/up/down, 263232 police call (7, 9, #), 2138112 attack/up/down, 2117633 attack/left/right/1.
 * Pressed: the key went down this frame. Released: it went up this frame, or last frame and nothing has read
 * it yet (a state that ends as the key goes up hands the release on); isReleased reads it once. Tapped: it went
 * up this frame after being held at most 6 frames. Double tapped: it went down this frame, 8 frames or less
 * after it last went down.
 */
public final class Input {
	/**
	 * Pairs of key code and bit; searched before ACTIONS, so a number key keeps its own bit even
	 * when the phone also reports a game action for it.
	 */
	private static final int[] KEYS = { Canvas.KEY_NUM0, 2, Canvas.KEY_NUM1, 1, Canvas.KEY_NUM2, 8192,
			Canvas.KEY_NUM3, 32, Canvas.KEY_NUM4, 4096, Canvas.KEY_NUM5, 2097152, Canvas.KEY_NUM6, 16384,
			Canvas.KEY_NUM7, 64, Canvas.KEY_NUM8, 32768, Canvas.KEY_NUM9, 1024, Canvas.KEY_STAR, 128,
			Canvas.KEY_POUND, 262144, -6, 524288, -7, 1048576 };
	private static final int[] ACTIONS = { Canvas.LEFT, 4096, Canvas.UP, 8192, Canvas.RIGHT, 16384, Canvas.DOWN,
			32768, Canvas.FIRE, 2097152 };
	/**
	 * Key events arrive on the UI thread while the frame thread reads; the lock guards held, down
	 * and up.
	 */
	private static final Object lock = new Object();
	/** Keys down now, and the keys that went down / up since the last frame (set by the key events). */
	private static int held, down, up;
	/** This frame's results. */
	private static int pressed, released, tapped, doubleTapped, lastUp;
	private static int frame;
	private static int[] lastDown = new int[32];

	/** The bit of a key code; gameAction is the Canvas game action of the code (0 if none). */
	public static int bitOf(int keyCode, int gameAction) {
		for (int i = 0; i < KEYS.length; i += 2) {
			if (KEYS[i] == keyCode) {
				return KEYS[i + 1];
			}
		}
		for (int i = 0; i < ACTIONS.length; i += 2) {
			if (ACTIONS[i] == gameAction) {
				return ACTIONS[i + 1];
			}
		}
		return 0;
	}

	public static void keyDown(int bit) {
		synchronized (lock) {
			held |= bit;
			down |= bit;
		}
	}

	public static void keyUp(int bit) {
		synchronized (lock) {
			held &= ~bit;
			up |= bit;
		}
	}

	/** Once a frame, before the game reads the keys. */
	public static void update() {
		synchronized (lock) {
			frame++;
			pressed = down;
			// A release is kept one more frame only if it happened last frame and isReleased has
			// not consumed it.
			released = up | (released & lastUp);
			lastUp = up;
			down = 0;
			up = 0;
		}
		tapped = 0;
		doubleTapped = 0;
		for (int i = 0; i < 32; i++) {
			int bit = 1 << i;
			if ((pressed & bit) != 0) {
				// Compared before lastDown is overwritten with this frame.
				if (frame - lastDown[i] <= 8) {
					doubleTapped |= bit;
				}
				lastDown[i] = frame;
			}
			// lastDown still holds the latest press, so a key held at most 6 frames counts as a
			// tap.
			if ((lastUp & bit) != 0 && frame - lastDown[i] <= 6) {
				tapped |= bit;
			}
		}
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean isHeld(int mask) {
		// Includes pressed, so a key that went down and up within one frame still reads as held
		// that frame.
		return ((held | pressed) & mask) != 0;
	}

	public static boolean isTapped(int mask) {
		return (tapped & mask) != 0;
	}

	public static boolean isDoubleTapped(int mask) {
		return (doubleTapped & mask) != 0;
	}

	public static boolean isReleased(int mask) {
		boolean result = (released & mask) != 0;
		released &= ~mask;
		return result;
	}

	/** Forgets this frame's key events (the keys held stay held). */
	public static void clear() {
		synchronized (lock) {
			down = 0;
			up = 0;
		}
		pressed = 0;
		released = 0;
		tapped = 0;
		doubleTapped = 0;
	}

	/** Forgets every key. */
	public static void reset() {
		synchronized (lock) {
			held = 0;
		}
		clear();
		for (int i = 0; i < 32; i++) {
			// -100 keeps the first press after a reset from counting as a double tap, and its
			// release as a tap.
			lastDown[i] = -100;
		}
	}
}
