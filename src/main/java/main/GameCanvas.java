package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** SKELETON (session coordinator): names fixed by /work/notes/contract.md; bodies by the World helper. */
public final class GameCanvas extends Canvas {
	public static final int width = 320, height = 240, centerX = 160;
	/** Screen mode: 14 play, 15 scripted walk, 6 title (see contract). */
	public static int mode;
	/** Bit 1: vibration on. */
	public static int options = 1;
	public static Image uiImage, fallbackImage;
	public static boolean refreshRequested, resetRequested;

	public void init() {
	}

	public void update() {
	}

	public void hideNotify() {
	}

	public void showNotify() {
	}

	protected void paint(Graphics g) {
	}

	public static void setScreen(int newMode) {
	}

	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
	}

	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int transform) {
	}

	public static int rgb(int r, int g, int b) {
		return r << 16 | g << 8 | b;
	}

	public static void setDrawMode(int m) {
	}

	public static void beginDraw(int m) {
	}

	public static void prepareScreen() {
	}

	public static void stepLoading() {
	}
}
