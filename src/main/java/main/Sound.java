package main;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Sound effects 0..60, one at a time, from the resource files /snd&lt;id&gt;.wav. */
public final class Sound {
	private static Player player;

	/** Plays sound id loops times; a missing or unplayable sound is skipped. */
	public static void play(int id, int loops) {
		// One sound at a time: the last one is closed before the next starts, and a failed start
		// leaves no player.
		if (player != null) {
			player.close();
		}
		player = start("/snd" + id + ".wav", loops);
	}

	/** Starts the WAV resource name, played loops times (-1: for ever); null when it is missing or unplayable. */
	static Player start(String name, int loops) {
		Player p = null;
		try {
			p = Manager.createPlayer(Sound.class.getResourceAsStream(name), "audio/x-wav");
			p.realize();
			p.setLoopCount(loops);
			p.start();
			return p;
		} catch (Throwable e) {
			// Frees a player that failed after it was created.
			if (p != null) {
				p.close();
			}
			return null;
		}
	}
}
