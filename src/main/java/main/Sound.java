package main;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Sound effects 0..60, one at a time, from the resource files /snd&lt;id&gt;.wav. */
public final class Sound {
	private static Player player;

	/** Plays sound id loops times; a missing or unplayable sound is skipped. */
	public static void play(int id, int loops) {
		try {
			if (player != null) {
				player.close();
				player = null;
			}
			player = Manager.createPlayer(Sound.class.getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
			player.realize();
			player.setLoopCount(loops);
			player.start();
		} catch (Throwable e) {
			player = null;
		}
	}
}
