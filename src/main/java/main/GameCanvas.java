package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MIDP canvas (full screen 320x240) and the screens. Screen modes (mode):
 * 0 starting; 6 title; 14 stage play (attacks count); 15 scripted walk (the hero walks in at a stage's start or
 * after a lost life, and out when the stage is cleared); 16 a life lost, the next hero about to come; 17 game
 * over (back to the title); 18 the ending (StageScript, back to the title). Main's frame thread calls init()
 * once and update() every frame; hideNotify() stops the game until showNotify().
 */
public final class GameCanvas extends Canvas {
	public static final int width = 320, height = 240, centerX = 160;
	/** Screen mode (see above). */
	public static int mode;
	/** Bit 1: vibration on. */
	public static int options = 1;
	/** "ui.png" (the ending's label at 40,337 45x10) and "items.png" (the heroes' held weapon 3). */
	public static Image uiImage, itemsImage;
	/** Set by the ending: reload the UI images, and forget the keys, before the title. */
	public static boolean refreshRequested, resetRequested;

	/** MIDP Sprite transform mirrored horizontally, for each transform 0..7. */
	private static final int[] MIRRORED = { 2, 3, 0, 1, 5, 4, 7, 6 };
	/**
	 * Indexed by World.difficulty, which the title keeps in 0..2.
	 */
	private static final String[] LEVELS = { "EASY", "NORMAL", "HARD" };
	private static boolean paused;
	/** Frames in the current mode. */
	private static int timer;
	private static int menuItem;
	/**
	 * 1 or 2; the title shows 1 as AXEL and 2 as BLAZE.
	 */
	private static int heroKind = 1;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public void init() {
		Renderable.init(0);
		loadImages();
		setScreen(6);
	}

	private static void loadImages() {
		if (uiImage == null) {
			uiImage = ImageLoader.loadImage("ui");
		}
		if (itemsImage == null) {
			itemsImage = ImageLoader.loadImage("items");
		}
	}

	/** One frame of the current screen, then paints it. */
	public void update() {
		if (paused) {
			return;
		}
		Input.update();
		// Requests from the ending are served here, on the frame thread, after the keys are read;
		// the reset also drops this frame's presses.
		if (refreshRequested) {
			refreshRequested = false;
			loadImages();
		}
		if (resetRequested) {
			resetRequested = false;
			Input.reset();
		}
		timer++;
		switch (mode) {
		case 6:
			updateTitle();
			break;
		case 14:
		case 15:
		case 16:
			World.update();
			break;
		case 17:
			World.update();
			// Leaves after 120 frames; a choose press counts only after 30, so the screen always
			// shows at least 30 frames.
			if (timer > 120 || timer > 30 && Input.isPressed(2097152 | 262144 | 524288)) {
				setScreen(6);
			}
			break;
		case 18:
			StageScript.update();
			break;
		default:
			break;
		}
		repaint();
		// Waits for paint to finish, so the next update never runs while a frame is still being
		// drawn.
		serviceRepaints();
	}

	private void updateTitle() {
		if (Input.isPressed(8192)) {
			// Five items; adding 4 moves up one and wraps 0 round to 4.
			menuItem = (menuItem + 4) % 5;
			Sound.play(1, 1);
		} else if (Input.isPressed(32768)) {
			menuItem = (menuItem + 1) % 5;
			Sound.play(1, 1);
		} else if (Input.isPressed(1048576)) {
			// The right soft key only moves to EXIT; choosing it still takes a choose key.
			menuItem = 4;
		}
		boolean choose = Input.isPressed(2097152 | 262144 | 524288);
		// Right or a choose key steps forward, left steps back, so every item can be changed with
		// either.
		int step = Input.isPressed(16384) || choose ? 1 : Input.isPressed(4096) ? -1 : 0;
		switch (menuItem) {
		case 0:
			if (step != 0) {
				// Toggles between 1 and 2.
				heroKind = 3 - heroKind;
			}
			break;
		case 1:
			if (step != 0) {
				// The +3 keeps the sum non-negative: 0 stepped back gives (0 - 1 + 3) % 3 = 2.
				World.difficulty = (World.difficulty + step + 3) % 3;
			}
			break;
		case 2:
			if (step != 0) {
				options ^= 1;
				Main.vibrateShort();
			}
			break;
		case 3:
			if (choose) {
				Sound.play(2, 1);
				World.newGame(heroKind);
			}
			break;
		default:
			if (choose) {
				Main.stop();
			}
			break;
		}
	}

	public void hideNotify() {
		paused = true;
		Music.pause();
	}

	public void showNotify() {
		// Keys held when the canvas was hidden are forgotten, so none stays held without a
		// release.
		if (paused) {
			paused = false;
			Input.reset();
			Music.resume();
		}
	}

	protected void keyPressed(int keyCode) {
		Input.keyDown(Input.bitOf(keyCode, gameAction(keyCode)));
	}

	protected void keyReleased(int keyCode) {
		Input.keyUp(Input.bitOf(keyCode, gameAction(keyCode)));
	}

	private int gameAction(int keyCode) {
		// getGameAction throws IllegalArgumentException for a code that is not a valid key; such a
		// key then maps only by its code.
		try {
			return getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	protected void paint(Graphics g) {
		// Sprites paint through Sprite.graphics, so it must be this frame's Graphics before
		// anything renders.
		Sprite.graphics = g;
		g.setClip(0, 0, width, height);
		switch (mode) {
		case 6:
			paintTitle(g);
			break;
		case 14:
		case 15:
		case 16:
		case 17:
			World.render(g);
			paintHud(g);
			if (mode == 17) {
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
				g.drawString("GAME OVER", centerX, 100, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 18:
			StageScript.render(g);
			break;
		default:
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			break;
		}
	}

	private static void paintTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffd000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString("BEAT 'EM UP", centerX, 40, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		String[] lines = { "HERO: " + (heroKind == 1 ? "AXEL" : "BLAZE"), "LEVEL: " + LEVELS[World.difficulty],
				"VIBRATION: " + ((options & 1) != 0 ? "ON" : "OFF"), "START", "EXIT" };
		for (int i = 0; i < lines.length; i++) {
			g.setColor(i == menuItem ? 0xffffff : 0x808080);
			g.drawString(i == menuItem ? "> " + lines[i] + " <" : lines[i], centerX, 100 + i * 22,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** The hero's and the last damaged enemy's name and health bar, score, lives and police calls. */
	private static void paintHud(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		if (World.targetSlots[0] != null) {
			drawHealth(g, 6, 2, World.targetSlots[0]);
		}
		if (World.shownEnemy != null) {
			drawHealth(g, 6, 26, World.shownEnemy);
		}
		g.setColor(0xffffff);
		g.drawString(String.valueOf(World.score), width - 6, 2, Graphics.TOP | Graphics.RIGHT);
		g.drawString("LIVES " + World.lives[0] + "  POLICE " + World.bombs[0], width - 6, 16,
				Graphics.TOP | Graphics.RIGHT);
	}

	/** A fighter's label and a 100-pixel bar of its shownHealth (beyond 100, a second bar over the first). */
	private static void drawHealth(Graphics g, int x, int y, Fighter f) {
		g.setColor(0xffffff);
		g.drawString(f.label == null ? "" : f.label, x, y, Graphics.TOP | Graphics.LEFT);
		int shown = f.shownHealth;
		g.setColor(0x600000);
		g.fillRect(x, y + 13, 100, 6);
		g.setColor(0xffd000);
		// Example: shown 150 draws a full yellow bar with 50 orange pixels over it; 200 or more
		// fills both.
		g.fillRect(x, y + 13, shown > 100 ? 100 : shown, 6);
		if (shown > 100) {
			g.setColor(0xff6000);
			g.fillRect(x, y + 13, shown > 200 ? 100 : shown - 100, 6);
		}
	}

	/** Enters screen mode newMode; the title drops the stage and plays its music; the ending starts over. */
	public static void setScreen(int newMode) {
		mode = newMode;
		timer = 0;
		if (newMode == 6) {
			prepareScreen();
			// The title opens on START.
			menuItem = 3;
			Music.play(0, true);
		} else if (newMode == 18) {
			StageScript.reset();
		}
	}

	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
		drawRegion(g, img, x, y, sx, sy, w, h, 0);
	}

	/**
	 * Draws the region sx, sy, w, h of img with its top left corner at x, y. transform: a MIDP Sprite transform
	 * (0..7) in the low 3 bits, and 0x10000 mirrors horizontally (Sprite.TRANS_MIRROR) on top of it.
	 */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int transform) {
		// Example: transform 0x10000 draws with MIRRORED[0] = 2, the MIDP mirror transform.
		int t = transform & 7;
		if ((transform & 0x10000) != 0) {
			t = MIRRORED[t];
		}
		g.drawRegion(img, sx, sy, w, h, t, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int rgb(int r, int g, int b) {
		// No masking: each part must be 0..255, e.g. rgb(255, 208, 0) = 0xffd000.
		return r << 16 | g << 8 | b;
	}

	/** Sprite.paint asks for draw mode 0 (plain drawing) around each sheet; MIDP draws only that way. */
	public static void setDrawMode(int m) {
	}

	/** Starts a screen's drawing in draw mode m (0, plain): the clip on the whole screen. */
	public static void beginDraw(int m) {
		Sprite.graphics.setClip(0, 0, width, height);
	}

	/** Drops the stage (fighters, effects, items, map) before another scene loads. */
	public static void prepareScreen() {
		World.clearActors();
		World.unloadScene();
		// Asks for the stage's memory back before the next scene loads its images.
		System.gc();
	}

	/** Called once per map layer while a map loads: lets the key events through. */
	public static void stepLoading() {
		// Gives the key event thread a turn during a long load.
		Thread.yield();
	}
}
