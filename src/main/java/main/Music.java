package main;

import javax.microedition.media.Player;

/**
 * Music tracks from the resource files /mus&lt;id&gt;.wav: 0 title, 1 and 5 to 12 the stages (World's table),
 * 2 the last boss, 4, 3 and 7 the boss's three phases, 13 the ending, 14 game over, 15 stage clear.
 */
public final class Music {
	private static Player player;
	/** The track playing (or stopped by hideNotify), -1 for none. */
	private static int current = -1;
	private static boolean looping;

	/** Plays track id, looping or once; a missing or unplayable track is skipped. */
	public static void play(int id, boolean loop) {
		stopAll();
		current = id;
		looping = loop;
		player = Sound.start("/mus" + id + ".wav", loop ? -1 : 1);
	}

	public static void stopAll() {
		current = -1;
		pause();
	}

	/** Stops the track but keeps it for resume(). */
	public static void pause() {
		try {
			if (player != null) {
				player.close();
			}
		} catch (Throwable e) {
		}
		player = null;
	}

	/** Starts again the track pause() stopped. */
	public static void resume() {
		if (current >= 0 && player == null) {
			play(current, looping);
		}
	}
}
