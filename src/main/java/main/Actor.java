package main;

import javax.microedition.lcdui.Graphics;

/**
 * The on-screen instance of a Sprite sheet: which animation, frame, mirroring and screen position (20.12) it
 * shows. Sheets are shared; an Actor sets its sheet's animation before each use.
 */
public final class Actor extends Renderable {
	public int state;
	/** Written by JACK's afterimages and ISAO's dash overlay; nothing reads it. */
	public int priority;
	/** Draw mode asked for (JACK's afterimages ask 2); Sprite.paint draws every sheet in mode 0. */
	private int renderMode;
	private final Sprite sheet;
	/** Added to the y of every pose, 20.12. */
	private final int yOffset;
	/** Frame count of each of the sheet's first animations, read once. */
	private final int[] frameCounts;
	private int anim;
	private int transform;

	/**
	 * Reading each count switches the shared sheet's animation, so the sheet is left on animation
	 * animationCount - 1. That is why every user sets its own animation before drawing.
	 */
	public Actor(int yOffset, Sprite sheet, int animationCount) {
		this.yOffset = yOffset;
		this.sheet = sheet;
		this.frameCounts = new int[animationCount];
		for (int i = 0; i < animationCount; i++) {
			sheet.setAnimIndex(i);
			frameCounts[i] = sheet.getFrameCount();
		}
	}

	/** Frames in the current animation: the sum of its frames' durations. */
	public int frameCount() {
		return frameCounts[anim];
	}

	/** 0, or 0x10000 for mirrored. */
	public void setTransform(int transform) {
		this.transform = transform;
	}

	public void setRenderMode(int mode) {
		this.renderMode = mode;
	}

	public void setAnimation(int anim) {
		this.anim = anim;
	}

	/** Sets everything for the next paint: draw layer, screen position (20.12), animation, frame, transform. */
	public void setPose(int layer, int x, int y, int anim, int frame, int transform) {
		this.layer = layer;
		setPosition(x, y + yOffset);
		this.anim = anim;
		this.frame = frame;
		this.transform = transform;
	}

	/** Whether the pose shows the last frame of its animation. */
	public boolean isAnimationDone() {
		// With frameCount 12 this holds from frame 11 on. A count of 0 makes it true at once.
		return frame >= frameCount() - 1;
	}

	/** Whether a box of layer ownLayer in this pose overlaps a box of layer otherLayer in the other's pose. */
	public boolean collides(Actor other, int ownLayer, int otherLayer) {
		FixedPoint p = getPosition();
		FixedPoint q = other.getPosition();
		// Positions are cut to whole pixels (>> 12), and any nonzero transform counts as mirrored.
		return sheet.collide(p.x >> 12, p.y >> 12, anim, frame, ownLayer, transform != 0, other.sheet, q.x >> 12,
				q.y >> 12, other.anim, other.frame, otherLayer, other.transform != 0) != null;
	}

	/** Writes into out (20.12, mirrored with the pose) the offset of the frame's point under the node keyed key. */
	public void getAnchor(int key, int frame, FixedPoint out) {
		Point p = new Point();
		sheet.setAnimIndex(anim);
		sheet.fetchBounds(key, frame, p);
		out.set((transform != 0 ? -p.posX : p.posX) << 12, p.posY << 12);
	}

	/** Draws the pose on g; with flag 4 (afterimage) or 8 (stun blink) only every other frame. */
	public void paint(Graphics g) {
		// Mask 12 covers flags 4 and 8, so such poses are skipped on every odd Main.frameCount
		// tick.
		if ((flags & 12) != 0 && (Main.frameCount & 1) != 0) {
			return;
		}
		FixedPoint p = getDrawPosition();
		Sprite.graphics = g;
		Sprite.transform = transform;
		Sprite.originX = p.x >> 12;
		// This is needed on every paint because the sheet is shared with other Actors.
		sheet.setAnimIndex(anim);
		sheet.paint(p.x >> 12, p.y >> 12, frame);
	}

	/** Drops every sheet's images; Sprite.getImage loads those still drawn again. */
	public static void releaseSheets() {
		for (int j = 0; j < GameConfig.SHEETS; j++) {
			GameConfig.releaseImages(j);
		}
		System.gc();
	}
}
