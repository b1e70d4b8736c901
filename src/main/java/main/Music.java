package main;

/** SKELETON (session coordinator): music tracks; body by the World helper. */
public final class Music {
	public static void play(int id, boolean loop) {
	}

	public static void stopAll() {
	}
}
