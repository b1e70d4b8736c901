package main;

/** SKELETON (session coordinator): sound effects 0..60; body by the World helper. */
public final class Sound {
	public static void play(int id, int loops) {
	}
}
