package main;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game state every fighter reads, the stage table, the spawner and the per-frame driver of the stage
 * (GameCanvas runs update() and render() in the screen modes 14, 15, 16 and 17).
 */
public final class World {
	/** Stage number 0..7. */
	public static int stage;
	/** 0 easy, 1 normal, 2 hard. */
	public static int difficulty = 1;
	/** View centre, 20.12. */
	public static int cameraX, cameraY;
	/**
	 * These are 160 and 120 px in 20.12, half the view.
	 */
	public static final int halfWidth = 655360, halfHeight = 491520;
	/** View size in pixels. */
	public static final int viewWidth = 320, viewHeight = 240;
	/** Left and right edge of the view, 20.12. */
	public static int leftEdge, rightEdge;
	/** Walkable lane per stage, 20.12. */
	public static int[] laneTop = new int[8], laneBottom = new int[8];
	/** 0 normal play, greater while a scripted walk runs (the walking fighter sets it to 2 each frame). */
	public static int scriptMode;
	/** True while the police call runs: enemies stand still. */
	public static boolean frozen;
	/** The hero stands still while it runs (the police call). */
	public static int haltTimer;
	/** Enemy speed factor, 20.12 (by difficulty). */
	public static int speedScale = 4096;
	/** While above zero the hero drops the weapon he holds (set when a stage is cleared). */
	public static int dropFlushTimer;
	/** Every fighter on the stage. */
	public static Vector actors = new Vector();
	/** The regular enemies on the stage: the fighters flagged 0x200 (not the bosses 0x400, not the objects). */
	public static Vector enemies = new Vector();
	/** The hero's side: 0 the player's hero, 1 Adam. */
	public static Fighter[] targetSlots = new Fighter[2];
	public static Vector effects = new Vector();
	public static Vector projectiles = new Vector();
	public static int score;
	/** Lives left besides the one playing. */
	public static int[] lives = { 3 };
	/** Police calls left. */
	public static int[] bombs = { 1 };
	public static boolean stageCleared;
	/** The map on screen (the stage's, or the ending's). */
	public static TileMap background;
	/**
	 * Sheet file of each kind 1..17 (a kind is StageScript's source index): "chr&lt;kind&gt;.dat". Its images are
	 * GameConfig's sheet of that index. The stage objects have a sheet file per id, "obj&lt;id&gt;.dat", all drawing
	 * from GameConfig's sheet 0.
	 */
	public static final String[] spriteDataPaths = new String[18];
	/** The enemy whose health bar the HUD shows (the last one damaged), null for none. */
	public static Fighter shownEnemy;

	/**
	 * The stages. Row 0: { map length px, lane top px, lane bottom px, music }; then the waves in the order met:
	 * { distance scrolled px, spawn codes... }; the last wave, at the end of the scroll, holds the boss. A wave
	 * comes when the camera has scrolled that far and no enemy or boss is left; the camera stands still while
	 * enemies are left; the stage is cleared when every wave has come and no enemy or boss is left. Spawn codes (see
	 * spawn): team * 20 + kind * 2 for MOHICAN 5, KUNGFU 6, QUEEN 7, JUGGLER 8; 60 STITCH, 61 JACK, 62 ISAO, 63 YAKSA,
	 * 64 ONIHIME; 100 + id a stage object (StageObject id), plus 1000 * n when it drops item n (see spawnItem).
	 * Objects (spawnWave places them): 0 a vehicle that drives in and rams, 1 falls in and scatters ids 6, 2 16 17
	 * 19 23 props, 3 6 9 10 11 13 14 18 breakables, 4 a sturdy one (3000 points), 5 a door on the back wall a
	 * MOHICAN comes out of (stage 1: StageObject waits on laneTop[1]), 7 a parked car that drives off as the camera
	 * passes, 12 and 20 floors that give way (on stage 6 their fall is off the ride), 15 a crusher over the front
	 * of the lane (stage 5: StageObject hits on laneBottom[5]), 21 and 22 barricades: their slanted wall keeps
	 * everyone on the side the hero comes from when the stage scrolls leftward (stage 7), lets the enemies squeeze
	 * through, and breaks once its wave is beaten. Id 8 is the hero's (his weapon 3, Axel state 38).
	 * Stage 6 is a ride: one screen (it does not scroll, its waves come one after the other), its scenery goes by,
	 * and whoever falls off is carried away (Fighter.updatePhysics). Stage 7 scrolls leftward and ends the game:
	 * the fall of a boss there (but YAKSA's and ONIHIME's) knocks out the rest (Fighter.takeDamage), so STITCH and
	 * ISAO, who both have stage 7 cases, come together last. JACK is stage 2's boss (his music there).
	 */
	private static final int[][][] STAGES = {
		{ { 1600, 150, 230, 1 }, { 40, 1109, 102 }, { 120, 10, 10 }, { 300, 107 }, { 400, 10, 12, 6110 },
			{ 700, 12, 12, 10, 2113 }, { 900, 3104 }, { 1000, 10, 10, 12 }, { 1280, 60 } },
		{ { 1920, 150, 230, 5 }, { 100, 10, 14, 105 }, { 400, 14, 12, 3103 }, { 700, 105, 116 },
			{ 800, 30, 14, 34 }, { 1200, 32, 34, 10, 8111 }, { 1600, 63, 64 } },
		{ { 1920, 144, 226, 6 }, { 100, 16, 10, 117 }, { 500, 16, 14, 12, 4114 }, { 700, 120 }, { 900, 36, 30 },
			{ 1300, 16, 16, 34, 7118 }, { 1600, 61 } },
		{ { 1920, 150, 230, 8 }, { 60, 100 }, { 100, 30, 32 }, { 500, 34, 36, 5109 }, { 800, 119, 10104 },
			{ 1000, 50, 52 }, { 1400, 36, 14, 16 }, { 1600, 62 } },
		{ { 2240, 156, 232, 9 }, { 100, 32, 52, 6113 }, { 400, 112 }, { 600, 54, 36, 123 }, { 900, 120 },
			{ 1100, 50, 50, 56 }, { 1500, 56, 34, 9106 }, { 1920, 60 } },
		{ { 2240, 150, 230, 10 }, { 100, 52, 54, 115 }, { 600, 56, 56, 1103 }, { 900, 115 }, { 1100, 50, 52, 54 },
			{ 1500, 36, 56, 16, 9111 }, { 1920, 63, 64 } },
		{ { 320, 160, 224, 11 }, { 0, 100 }, { 0, 50, 52, 120 }, { 0, 101 }, { 0, 54, 56, 6110 },
			{ 0, 50, 36, 16 }, { 0, 61 } },
		{ { 2240, 150, 230, 12 }, { 100, 50, 52, 121 }, { 500, 63, 64 }, { 700, 54, 56, 122, 7114 },
			{ 1100, 50, 36, 16, 10106 }, { 1500, 52, 54, 56 }, { 1920, 60, 62 } } };
	/** speedScale by difficulty. */
	private static final int[] SPEEDS = { 3686, 4096, 4506 };
	/** Name of each kind (the ending's labels). */
	private static final String[] NAMES = { "", "AXEL", "BLAZE", "ADAM", "???", "MOHICAN", "KUNGFU", "QUEEN",
			"JUGGLER", "???", "STITCH", "JACK", "ISAO", "YAKSA", "ONIHIME", "???", "???", "???" };
	/** Colour of each item 1..10 (see spawnItem). */
	private static final int[] ITEM_COLORS = { 0, 0xc0c0c0, 0xffd700, 0x8080ff, 0xa0a0a0, 0x806040, 0xff3030,
			0xffa040, 0x40ff40, 0x4040ff, 0xff40ff };

	private static Main midlet;
	private static Random rnd = new Random();
	private static int heroKind = 1;
	private static int mapLength;
	private static Image[] mapImages;
	private static Sprite[][] sheets = new Sprite[18][3];
	private static Sprite[] objectSheets = new Sprite[24];
	private static Vector items = new Vector();
	/** Next wave of the stage table. */
	private static int wave;
	/** Enemies and bosses (fighters flagged 0x600) on the stage at the start of the frame. */
	private static int foes;
	private static int clearTimer, respawnTimer, bossTimer, bombTimer, shakeTimer, shakeSize, flashTimer;
	private static int shownEnemyTimer;
	/**
	 * Frames of stage play. Stage 6's far layer (its own view centre, in its pixels) goes by with it 6 px a frame,
	 * as whoever falls off the ride does (Fighter.updatePhysics), and every 128 px (the placeholder's pattern) over.
	 */
	private static int ticks;
	private static boolean gameOver;

	static {
		for (int s = 0; s < STAGES.length; s++) {
			// Pixels are converted to 20.12, so 150 px becomes 614400.
			laneTop[s] = STAGES[s][0][1] << 12;
			laneBottom[s] = STAGES[s][0][2] << 12;
		}
		for (int k = 0; k < spriteDataPaths.length; k++) {
			spriteDataPaths[k] = "chr" + k + ".dat";
		}
	}

	public World(Main main) {
		midlet = main;
	}

	public void show() {
		midlet.startGame();
	}

	public static int random(int n) {
		// An n of 0 or less gives 0 instead of the exception nextInt throws.
		return n > 0 ? rnd.nextInt(n) : 0;
	}

	/** Width of the health bar in pixels: 100 for the heroes' full 10000. */
	public static int healthToBar(int health) {
		// 10000 gives 100, 250 gives 2, and 0 or less gives 0.
		return health > 0 ? health / 100 : 0;
	}

	public static Fighter findHero() {
		Fighter hero = targetSlots[0];
		// Flag 0x80000000 marks a fighter for removal, and a marked hero counts as missing.
		return hero != null && (hero.flags & 0x80000000) == 0 ? hero : null;
	}

	public static boolean isHeroMissing() {
		return findHero() == null;
	}

	/** The fighter of the hero's side (hero or Adam) nearest the view centre, null if none. */
	public static Fighter findNearestFighter() {
		Fighter best = null;
		for (int i = 0; i < targetSlots.length; i++) {
			Fighter f = targetSlots[i];
			if (f != null && (f.flags & 0x80000000) == 0
					&& (best == null || Math.abs(f.pos.x - cameraX) < Math.abs(best.pos.x - cameraX))) {
				best = f;
			}
		}
		return best;
	}

	/** Hit stop: the next frame lasts four times longer (Main counts shakeTicks down once right after this frame). */
	public static void pause() {
		Main.shakeTicks = 2;
	}

	public static void resume() {
		Main.shakeTicks = 0;
	}

	public static void shakeHeavy() {
		shakeTimer = 12;
		shakeSize = 4;
		Main.vibrateShort();
	}

	public static void shakeMedium() {
		shakeTimer = 8;
		shakeSize = 2;
	}

	public static void shakeFlash() {
		flashTimer = 2;
		shakeTimer = 8;
		shakeSize = 3;
	}

	/** A throw's slam. */
	public static void heavyImpact() {
		shakeTimer = 6;
		shakeSize = 3;
		pause();
		Main.vibrateShort();
	}

	/** The special attack's hit. */
	public static void specialImpact() {
		flashTimer = 1;
		pause();
	}

	/** Whether the police call can start now (the caller has checked mode, bombs and key). */
	public static boolean specialReady() {
		Fighter hero = findHero();
		return bombTimer == 0 && scriptMode == 0 && hero != null && hero.health > 0;
	}

	/**
	 * Builds a fighter and adds it to actors. Codes 0..59: kind = (code % 20) / 2, team = code / 20; 60..64:
	 * kind = code - 50 (the bosses 10..14), team 0; 100 + id: the stage object StageObject id, dropping item b.
	 * a is the fighter's weight.
	 */
	public static Fighter spawn(int code, int x, int y, int z, int facing, int a, int b) {
		Fighter f;
		if (code >= 100) {
			int id = code - 100;
			// Object ids must be below 24, which means codes 100 to 123.
			if (objectSheets[id] == null) {
				objectSheets[id] = loadSprite("/obj" + id + ".dat", GameConfig.imageSets[0]);
			}
			f = new StageObject(objectSheets[id], id, x, y, z, facing, a, b);
		} else {
			// Code 34 is kind 7, team 1; code 56 is kind 8, team 2; code 60 is kind 10. Kinds with
			// no case (4, 9) return null and add nothing.
			int kind = code < 60 ? code % 20 / 2 : code - 50;
			int team = code < 60 ? code / 20 : 0;
			// A sheet is loaded once per kind and colouring and kept until clearActors.
			if (sheets[kind][team] == null) {
				Image[] images = team == 1 ? GameConfig.tintedImageSets[kind]
						: team == 2 ? GameConfig.paletteImageSets[kind] : GameConfig.imageSets[kind];
				sheets[kind][team] = loadSprite("/" + spriteDataPaths[kind], images);
			}
			Sprite sheet = sheets[kind][team];
			switch (kind) {
			case 1:
				f = new Axel(sheet, team, x, y, z, facing, a);
				break;
			case 2:
				f = new Blaze(sheet, team, x, y, z, facing, a);
				break;
			case 3:
				f = new AdamActor(sheet, team, x, y, z, facing, a);
				break;
			case 5:
				f = new Mohican(sheet, team, x, y, z, facing, a);
				break;
			case 6:
				f = new Kungfu(sheet, team, x, y, z, facing, a);
				break;
			case 7:
				f = new QueenActor(sheet, team, x, y, z, facing, a);
				break;
			case 8:
				f = new JugglerPlayer(sheet, team, x, y, z, facing, a);
				break;
			case 10:
				f = new Stitch(sheet, team, x, y, z, facing, a);
				break;
			case 11:
				f = new Jack(sheet, team, x, y, z, facing, a);
				break;
			case 12:
				f = new Isao(sheet, team, x, y, z, facing, a);
				break;
			case 13:
				f = new Yaksa(sheet, team, x, y, z, facing, a, 2);
				break;
			case 14:
				f = new Yaksa(sheet, team, x, y, z, facing, a, 1);
				break;
			default:
				return null;
			}
		}
		actors.addElement(f);
		return f;
	}

	/**
	 * Drops item type at a world position: 1 and 2 score, 3 to 5 the weapons, 6 and 7 food, 8 a life, 9 a police
	 * call, 10 Adam (the effects of Fighter.applyEffect). dir 0 flies right, 1 left, anything else drops in place.
	 * The hero takes it by walking over it.
	 */
	public static void spawnItem(int type, int x, int y, int z, int dir) {
		Item item = new Item();
		item.type = type;
		item.x = x;
		item.y = y;
		item.z = z;
		// Items move 2 px a frame sideways and 4 px up at first; updateItems takes off 1 px a
		// frame.
		item.vx = dir == 0 ? 8192 : dir == 1 ? -8192 : 0;
		item.vz = 16384;
		items.addElement(item);
	}

	/** Brings in Adam (kind 3): x from the back edge of the view; he joins the hero's side. */
	public static void spawnAlly(int kind, int x, int y, int z) {
		if (targetSlots[1] != null) {
			return;
		}
		// Code kind * 2 is that kind in team 0. On stage 7 the back edge is the right one.
		targetSlots[1] = spawn(kind * 2, stage == 7 ? rightEdge - x : leftEdge + x, y, z, stage == 7 ? 1 : 0, 0, 0);
	}

	public static void addScore(int amount) {
		score += amount;
		// The score is held to eight digits.
		if (score > 99999999) {
			score = 99999999;
		}
	}

	/** The hero cannot be targeted: scripted walk, police call, or not in play. */
	public static boolean isBusy() {
		return scriptMode > 0 || bombTimer > 0 || GameCanvas.mode != 14;
	}

	/** Nobody grabs: police call or scripted walk. */
	public static boolean isGrabLocked() {
		return frozen || scriptMode > 0;
	}

	/** No new projectiles, no hazard swallows anyone: police call, not in play, or stage cleared. */
	public static boolean isDisabled() {
		return frozen || GameCanvas.mode != 14 || stageCleared;
	}

	/**
	 * Whether lock n of the stage is still on: wave n (row n of the stage table) has not come yet or enemies of
	 * it are left. A barricade (StageObject behaviour 8) spawned with weight n wakes once it is off.
	 */
	public static boolean isWaveLocked(int n) {
		// wave is the next row to come, so wave <= n means row n has not come yet.
		return wave <= n || foes > 0;
	}

	/** The stage is won or the game is lost: enemies stop changing state. */
	public static boolean isFinished() {
		return gameOver || stageCleared;
	}

	public static void onActorDamaged(Fighter f) {
		shownEnemy = f;
		shownEnemyTimer = 90;
	}

	/** The last stage's boss is down. */
	public static void bossDefeated() {
		shakeFlash();
		Main.vibrateLong();
	}

	/** Knocks out every enemy and boss left. */
	public static void clearStage() {
		for (int i = 0; i < actors.size(); i++) {
			Fighter f = (Fighter) actors.elementAt(i);
			if ((f.flags & 0x600) != 0 && (f.flags & 0x80000000) == 0 && f.health > 0) {
				// The damage equals the health left.
				f.strike(null, 0, 2, f.pos.x < cameraX ? 1 : 0, f.health);
			}
		}
	}

	/**
	 * Opens a resource of the game ("/" is added in front when missing). It is looked up through the game's own
	 * classes whatever class c is: the callers pass java.lang.Object, whose loader on a Java 9+ VM (MicroEmulator)
	 * sees only the JDK's own module, not the MIDlet's jar.
	 */
	public static InputStream openResource(Class c, String name) {
		return World.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}

	/** Reads a sprite sheet file and gives it its images. */
	public static Sprite loadSprite(String path, Image[] images) {
		Sprite sheet = new Sprite();
		try {
			DataInputStream in = new DataInputStream(openResource(World.class, path));
			sheet.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sheet.setImages(images);
		return sheet;
	}

	/** Loads map n ("/stage&lt;n&gt;.amb", tiles "stage&lt;n&gt;_0.png" far, "stage&lt;n&gt;_1.png" floor) as background. */
	public static void loadScene(int n) {
		// The previous map's images are released before the new ones load.
		unloadScene();
		mapImages = new Image[] { ImageLoader.loadImage("stage" + n + "_0"), ImageLoader.loadImage("stage" + n + "_1") };
		// The far layer has id 0 and the floor id 2. The floor, layer 1, is the main layer, so the
		// far layer scrolls by its ratio against the floor's width.
		background = new TileMap("stage" + n, mapImages, new int[] { 0, 2 }, new int[] { 0, 0 }, 1);
	}

	public static void unloadScene() {
		if (background != null) {
			background.clearSprites();
			background = null;
		}
		ImageLoader.releaseImages(mapImages);
		mapImages = null;
	}

	/** Draws the name of kind (frame type 1 and 2: its other colourings) at screen x, y. */
	public static void drawNameLabel(Graphics g, int x, int y, int kind, int frameType) {
		g.setColor(0xffffff);
		// Colouring 1 shows as "AXEL 2".
		g.drawString(frameType == 0 ? NAMES[kind] : NAMES[kind] + " " + (frameType + 1), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Drops every fighter, effect, projectile and item, and the sheets they used. */
	public static void clearActors() {
		actors.removeAllElements();
		enemies.removeAllElements();
		effects.removeAllElements();
		projectiles.removeAllElements();
		items.removeAllElements();
		targetSlots[0] = null;
		targetSlots[1] = null;
		shownEnemy = null;
		// These are new arrays, so the sheets load again on the next spawn.
		sheets = new Sprite[18][3];
		objectSheets = new Sprite[24];
		Renderable.clearAll();
	}

	/** A new game with hero kind 1 (Axel) or 2 (Blaze), from stage 0. */
	public static void newGame(int kind) {
		heroKind = kind;
		score = 0;
		lives[0] = 3;
		bombs[0] = 1;
		gameOver = false;
		// 3686 and 4506 are about 0.9 and 1.1 in 20.12.
		speedScale = SPEEDS[difficulty];
		loadStage(0);
	}

	/** Stage s: its map and lanes, the camera at its start, the hero walking in, its music. */
	static void loadStage(int s) {
		GameCanvas.prepareScreen();
		stage = s;
		mapLength = STAGES[s][0][0] << 12;
		loadScene(s);
		if (s == 6) {
			background.setFollowing(0, false); // the far layer stops following the camera: update() moves it
		}
		cameraY = halfHeight;
		// Stage 7 starts at the right end of its map.
		cameraX = s == 7 ? mapLength - halfWidth : halfWidth;
		leftEdge = cameraX - halfWidth;
		rightEdge = cameraX + halfWidth;
		// Row 0 is the stage header, so waves start at row 1.
		wave = 1;
		clearTimer = 0;
		bossTimer = 0;
		bombTimer = 0;
		haltTimer = 0;
		frozen = false;
		stageCleared = false;
		spawnHero();
		Music.play(STAGES[s][0][3], true);
		GameCanvas.setScreen(15);
	}

	/** The hero walks in from the back edge (his state 1). */
	private static void spawnHero() {
		// The hero starts 48 px outside the back edge at y 200 px, with the same waiting flag
		// bosses get.
		Fighter hero = spawn(heroKind * 2, stage == 7 ? rightEdge + 196608 : leftEdge - 196608, 819200, 0,
				stage == 7 ? 1 : 0, 0, 0);
		hero.flags |= 0x8000000;
		targetSlots[0] = hero;
		// This is counted down each frame and the walk keeps raising it, so play resumes once the
		// walk has ended.
		scriptMode = 2;
	}

	/**
	 * One frame of the stage: timers, camera, waves, fighters, effects, items, and the stage's course. On GAME OVER
	 * (screen mode 17) the fighters stand still where they are: the enemies' states expect a hero, and their
	 * setState does nothing once World.isFinished().
	 */
	public static void update() {
		ticks++;
		if (scriptMode > 0) {
			scriptMode--;
		}
		if (haltTimer > 0) {
			haltTimer--;
		}
		if (dropFlushTimer > 0) {
			dropFlushTimer--;
		}
		if (shakeTimer > 0) {
			shakeTimer--;
		}
		if (flashTimer > 0) {
			flashTimer--;
		}
		if (shownEnemyTimer > 0 && --shownEnemyTimer == 0) {
			shownEnemy = null;
		}
		// The blast lands on the frame the 32-frame call runs out, and it also ends the freeze.
		if (bombTimer > 0 && --bombTimer == 0) {
			policeBlast();
		}
		// The enemy list and foes are rebuilt before the camera moves and fighters act. Knockouts
		// in this frame therefore count from the next frame on.
		enemies.removeAllElements();
		foes = 0;
		for (int i = 0; i < actors.size(); i++) {
			Fighter f = (Fighter) actors.elementAt(i);
			if ((f.flags & 0x80000000) == 0 && (f.flags & 0x200) != 0) {
				enemies.addElement(f);
			}
			if ((f.flags & 0x80000000) == 0 && (f.flags & 0x600) != 0) {
				foes++;
			}
		}
		if (GameCanvas.mode == 14) {
			moveCamera();
		}
		// The render list is filled anew every frame.
		Renderable.clearAll();
		if (background != null) {
			background.moveAll(cameraX, cameraY);
			if (stage == 6) {
				// Stage 6's far layer starts at 288 px and moves back 6 px a frame, wrapping every
				// 128 px. The -1 keeps its y.
				background.moveSprite(0, 1179648 - ticks * 24576 % 524288, -1);
			}
			background.updateSprites();
		}
		Fighter hero = targetSlots[0];
		for (int i = 0; i < actors.size(); i++) {
			Fighter f = (Fighter) actors.elementAt(i);
			// On GAME OVER, fighters are neither updated nor hit.
			if ((f.flags & 0x80000000) == 0 && GameCanvas.mode != 17) {
				f.updateTimers();
				f.onUpdate();
				if (f == hero) {
					f.checkSpecialStates();
				}
			}
		}
		// specialReady also needs no call already running and no scripted walk.
		if (hero != null && GameCanvas.mode == 14 && bombs[0] > 0 && Input.isPressed(263232) && specialReady()) {
			bombs[0]--;
			// The hero's halt and the enemies' freeze last as long as the call.
			bombTimer = 32;
			haltTimer = 32;
			frozen = true;
			flashTimer = 4;
			Sound.play(7, 1);
			Main.vibrateLong();
		}
		for (int i = 0; i < actors.size(); i++) {
			Fighter f = (Fighter) actors.elementAt(i);
			if ((f.flags & 0x80000000) == 0 && GameCanvas.mode != 17) {
				f.checkHits();
			}
		}
		// Removal runs after every hit check, so a fighter marked this frame leaves now. The i--
		// keeps the next element from being skipped, and the slots and HUD let go of the removed
		// fighter.
		for (int i = 0; i < actors.size(); i++) {
			Fighter f = (Fighter) actors.elementAt(i);
			if ((f.flags & 0x80000000) != 0) {
				actors.removeElementAt(i--);
				enemies.removeElement(f);
				if (targetSlots[0] == f) {
					targetSlots[0] = null;
				}
				if (targetSlots[1] == f) {
					targetSlots[1] = null;
				}
				if (shownEnemy == f) {
					shownEnemy = null;
				}
				f.onRemoved();
			} else {
				f.onEnter();
			}
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Projectile p = (Projectile) projectiles.elementAt(i);
			if (p.update()) {
				p.onEnter();
			} else {
				projectiles.removeElementAt(i--);
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle p = (Particle) effects.elementAt(i);
			if (p.update()) {
				Renderable.addObject(p);
			} else {
				effects.removeElementAt(i--);
			}
		}
		updateItems();
		runStage();
	}

	/** The camera follows the hero forward (stage 7: leftward), within the map, not while enemies or a boss are left. */
	private static void moveCamera() {
		Fighter hero = findHero();
		if (hero != null && foes == 0) {
			if (stage != 7) {
				// The camera moves only forward, never past the map's end, and at most 8 px
				// (32768) a frame.
				int to = hero.pos.x < mapLength - halfWidth ? hero.pos.x : mapLength - halfWidth;
				if (to > cameraX) {
					cameraX += to - cameraX > 32768 ? 32768 : to - cameraX;
				}
			} else {
				int to = hero.pos.x > halfWidth ? hero.pos.x : halfWidth;
				if (to < cameraX) {
					cameraX -= cameraX - to > 32768 ? 32768 : cameraX - to;
				}
			}
		}
		leftEdge = cameraX - halfWidth;
		rightEdge = cameraX + halfWidth;
	}

	/** The course of the stage: waves, boss, hero lost, stage cleared, walks in and out. */
	private static void runStage() {
		switch (GameCanvas.mode) {
		case 14: {
			Fighter hero = findHero();
			// This checks the slot rather than findHero. The slot is emptied only by the removal
			// pass, so a hero marked but still in the slot does not cost a life yet.
			if (targetSlots[0] == null) {
				if (lives[0] > 0) {
					lives[0]--;
					respawnTimer = 30;
					GameCanvas.setScreen(16);
				} else {
					gameOver = true;
					Music.play(14, false);
					GameCanvas.setScreen(17);
				}
				return;
			}
			int[][] rows = STAGES[stage];
			// This counts pixels scrolled since the start, leftward on stage 7; it is 0 at the
			// start position.
			int scrolled = stage == 7 ? mapLength - halfWidth - cameraX : cameraX - halfWidth;
			// After 48 frames every boss drops its waiting flag.
			if (bossTimer > 0 && --bossTimer == 0) {
				for (int i = 0; i < actors.size(); i++) {
					Fighter f = (Fighter) actors.elementAt(i);
					if ((f.flags & 0x400) != 0) {
						f.flags &= ~0x8000000;
					}
				}
			}
			if (wave < rows.length) {
				// At most one wave comes per frame, and only once no enemy or boss is left.
				if (scrolled >= rows[wave][0] << 12 && foes == 0) {
					spawnWave(wave++);
				}
			} else if (foes == 0 && hero != null) {
				// The first cleared frame marks the stage and plays the clear music. After 40 more
				// frames the hero walks out to 16 px inside the front edge.
				if (clearTimer++ == 0) {
					stageCleared = true;
					dropFlushTimer = 2;
					Music.play(15, false);
				} else if (clearTimer > 40) {
					hero.setGoal(stage == 7 ? leftEdge + 65536 : rightEdge - 65536, hero.pos.y);
					scriptMode = 2;
					GameCanvas.setScreen(15);
				}
			}
			break;
		}
		case 15:
			// This waits for the scripted walk to end. A walk in resumes play; a walk out loads
			// the next stage, or screen 18 after stage 7.
			if (scriptMode == 0) {
				if (!stageCleared) {
					GameCanvas.setScreen(14);
					findHero().setState(3); // he stands, as he did at the goal in mode 15, where the heroes drop the special
				} else if (stage == 7) {
					GameCanvas.setScreen(18);
				} else {
					loadStage(stage + 1);
				}
			}
			break;
		case 16:
			// The hero walks in again after 30 frames.
			if (--respawnTimer <= 0) {
				spawnHero();
				GameCanvas.setScreen(15);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Wave n of the stage: enemies come from both edges (first ahead), bosses inside the view and wait a moment
	 * (flag 0x8000000), objects (weight n, see isWaveLocked) just ahead of the view on the ground, 32 px apart
	 * (on stage 6 in view); doors and floor traps on the back of the lane (off the line y 200 px the hero walks in
	 * on after a lost life, Fighter.retreat), a crusher over the front of the lane, barricades across the middle
	 * (their wall passes 48 px beside them at their own y: the hero reaches them from in front), id 1 from above.
	 */
	private static void spawnWave(int n) {
		int[] row = STAGES[stage][n];
		int ahead = stage == 7 ? -1 : 1;
		for (int i = 1; i < row.length; i++) {
			int code = row[i];
			// This picks a random whole-pixel y over the lane with both ends included. For a
			// 150..230 px lane that is 150 + random(81).
			int y = laneTop[stage] + (random((laneBottom[stage] - laneTop[stage] >> 12) + 1) << 12);
			if (code >= 100) {
				// The thousands carry the item: 6110 is object id 10 dropping item 6.
				int id = code % 1000 - 100;
				// Objects start 24 px, plus 32 px per slot, beyond the front edge, so slot 1 is
				// 216 px from the camera centre. On stage 6 they land within 80 px of the centre.
				int x = stage == 6 ? cameraX + (random(161) - 80 << 12) : cameraX + ahead * (halfWidth + 98304 + (i << 17));
				y = id == 5 || id == 12 || id == 20 ? laneTop[stage] : id == 15 ? laneBottom[stage]
						: id > 20 ? laneTop[stage] + laneBottom[stage] >> 1 : y;
				// Id 1 starts 160 px up and falls in. The wave number is passed as the weight that
				// isWaveLocked checks.
				spawn(code % 1000, x, y, id == 1 ? 655360 : 0, 0, n, code / 1000);
			} else if (code >= 60) {
				// Bosses stand 64 px inside the front edge, facing the way the hero comes from.
				Fighter boss = spawn(code, cameraX + ahead * (halfWidth - 262144), y, 0, ahead > 0 ? 1 : 0, 0, 0);
				boss.flags |= 0x8000000;
				bossTimer = 48;
			} else {
				// Odd slots come from ahead and even ones from behind, 32 px outside the view and
				// facing into it.
				int side = i % 2 == 1 ? ahead : -ahead;
				spawn(code, cameraX + side * (halfWidth + 131072), y, 0, side > 0 ? 1 : 0, 0, 0);
			}
		}
	}

	/** The police call: every enemy in view is knocked down, a boss (flags 0x400, without 0x200) loses 2000. */
	private static void policeBlast() {
		frozen = false;
		flashTimer = 4;
		shakeHeavy();
		Fighter hero = findHero();
		for (int i = 0; i < actors.size(); i++) {
			Fighter f = (Fighter) actors.elementAt(i);
			if ((f.flags & 0x600) != 0 && (f.flags & 0x80000000) == 0 && f.isNearCamera(0, 0)) {
				// Bosses lose 2000 and the others 5000.
				f.strike(hero, 0, 2, f.pos.x < cameraX ? 1 : 0, (f.flags & 0x400) != 0 ? 2000 : 5000);
			}
		}
	}

	/** Items fall, wait, and are taken by the hero walking over them (a weapon only with empty hands). */
	private static void updateItems() {
		Fighter hero = findHero();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			item.age++;
			// The item moves while it is up or rising, and landing also stops its sideways drift.
			if (item.z > 0 || item.vz > 0) {
				item.x += item.vx;
				item.z += item.vz;
				item.vz -= 4096;
				if (item.z <= 0) {
					item.z = 0;
					item.vz = 0;
					item.vx = 0;
				}
			}
			// Items are kept on the lane.
			if (item.y < laneTop[stage]) {
				item.y = laneTop[stage];
			} else if (item.y > laneBottom[stage]) {
				item.y = laneBottom[stage];
			}
			item.layer = Fighter.drawLayerFor(item.y, 0);
			// Pickup needs the hero within 20 px across and 10 px deep, and the item older than 10
			// frames. Weapons 3 to 5 are taken only while pendingHit is 0.
			if (hero != null && item.age > 10 && item.z == 0 && hero.pos.z == 0 && hero.health > 0
					&& Math.abs(hero.pos.x - item.x) < 81920 && Math.abs(hero.pos.y - item.y) < 40960
					&& (item.type < 3 || item.type > 5 || hero.pendingHit == 0)) {
				items.removeElementAt(i--);
				Sound.play(3, 1);
				hero.applyEffect(item.type, hero.facing == 0 ? 2 : 1); // a weapon he drops flies off behind him
			} else if (item.age > 600) {
				items.removeElementAt(i--);
			} else {
				Renderable.addObject(item);
			}
		}
	}

	/** Draws the stage (the render list update() filled), shaken and flashed. */
	public static void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, viewWidth, viewHeight);
		// The offset swaps sign every frame while the shake lasts.
		int dy = shakeTimer > 0 ? ((shakeTimer & 1) != 0 ? shakeSize : -shakeSize) : 0;
		g.translate(0, dy);
		Renderable.drawAll(g);
		g.translate(0, -dy);
		if (flashTimer > 0) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, viewWidth, viewHeight);
		}
	}

	/** An item on the ground: a flat box in the item's colour. */
	static final class Item extends Renderable {
		int type, x, y, z, vx, vz, age;

		public void paint(Graphics g) {
			// The item is hidden two frames in every four.
			if (age > 540 && (age & 2) != 0) {
				return;
			}
			// The shift binds after the sum, so an item at the camera centre draws at x 160.
			int sx = x - cameraX + halfWidth >> 12;
			int sy = y - z - cameraY + halfHeight >> 12;
			g.setColor(ITEM_COLORS[type]);
			g.fillRect(sx - 6, sy - 8, 12, 8);
			g.setColor(0);
			// An 11 by 7 outline covers the same 12 by 8 pixels as the fill.
			g.drawRect(sx - 6, sy - 8, 11, 7);
		}
	}
}
