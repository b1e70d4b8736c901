package main;

import java.io.InputStream;
import java.util.Vector;

/**
 * SKELETON (session coordinator): the game state every fighter reads. Names fixed by the contract in
 * /work/notes/contract.md; bodies to be written by the World helper.
 */
public final class World {
	/** Stage number 0..7. */
	public static int stage;
	/** 0 easy, 1 normal, 2 hard. */
	public static int difficulty;
	/** View centre, 20.12. */
	public static int cameraX, cameraY;
	public static final int halfWidth = 655360, halfHeight = 491520;
	/** View size in pixels. */
	public static final int viewWidth = 320, viewHeight = 240;
	/** Left and right edge of the view, 20.12. */
	public static int leftEdge, rightEdge;
	/** Walkable lane per stage, 20.12. */
	public static int[] laneTop = new int[8], laneBottom = new int[8];
	/** 0 normal play, greater while a scripted walk runs. */
	public static int scriptMode;
	public static boolean frozen;
	public static int haltTimer;
	public static int speedScale = 4096;
	public static int dropFlushTimer;
	/** Every fighter on the stage. */
	public static Vector actors = new Vector();
	/** The fighters flagged 0x600 (enemies and bosses). */
	public static Vector enemies = new Vector();
	/** The hero's side: 0 the player's hero, 1 Adam. */
	public static Fighter[] targetSlots = new Fighter[2];
	public static Vector effects = new Vector();
	public static Vector projectiles = new Vector();
	public static int score;
	public static int[] lives = { 3 };
	public static int[] bombs = { 1 };
	public static boolean stageCleared;

	public World(Main main) {
	}

	public void show() {
	}

	public static int random(int n) {
		return 0;
	}

	public static int healthToBar(int health) {
		return 0;
	}

	public static Fighter findHero() {
		return null;
	}

	public static boolean isHeroMissing() {
		return false;
	}

	public static Fighter findNearestFighter() {
		return null;
	}

	public static void pause() {
	}

	public static void resume() {
	}

	public static void shakeHeavy() {
	}

	public static void shakeMedium() {
	}

	public static void shakeFlash() {
	}

	public static void heavyImpact() {
	}

	public static void specialImpact() {
	}

	public static boolean specialReady() {
		return false;
	}

	public static Fighter spawn(int code, int x, int y, int z, int facing, int a, int b) {
		return null;
	}

	public static void spawnItem(int type, int x, int y, int z, int dir) {
	}

	public static void spawnItemAt(int kind, int x, int y, int z) {
	}

	public static void addScore(int amount) {
	}

	public static boolean isBusy() {
		return false;
	}

	public static boolean isGrabLocked() {
		return false;
	}

	public static boolean isDisabled() {
		return false;
	}

	public static boolean isFinished() {
		return false;
	}

	public static void onActorDamaged(Fighter f) {
	}

	public static void bossDefeated() {
	}

	public static void clearStage() {
	}

	public static InputStream openResource(Class c, String name) {
		return c.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}
}
