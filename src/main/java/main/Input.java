package main;

/** SKELETON (session coordinator): key state over the bit masks the fighters pass; bodies by the World helper. */
public final class Input {
	public static boolean isPressed(int mask) {
		return false;
	}

	public static boolean isHeld(int mask) {
		return false;
	}

	public static boolean isTapped(int mask) {
		return false;
	}

	public static boolean isDoubleTapped(int mask) {
		return false;
	}

	public static boolean isReleased(int mask) {
		return false;
	}

	public static void clear() {
	}

	public static void reset() {
	}
}
