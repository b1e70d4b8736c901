package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single-image overlay (the item a hero holds) drawn at an anchor point. Each frame row is
 * {sx, sy, w, h, dx, dy, flags}: the region of the image, its top-left corner relative to the
 * anchor and its own transform (as GameCanvas.drawRegion); {-1, -1} draws nothing. The frame
 * is chosen with setFrame, the anchor placed with setPositionRelative(worldX, worldY, height).
 */
public final class SpriteAnim extends Renderable {
	private Image image;
	private final short[][] frames;
	/** 0, or 65536 to mirror the overlay horizontally (GameCanvas.drawRegion's mirror bit, as Actor.setTransform). */
	public int scaleX;

	public SpriteAnim(int unused, Image image, short[][] frames) {
		this.image = image;
		this.frames = frames;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final void paint(Graphics g) {
		short[] row = frames[frame];
		if (row[0] < 0) {
			return;
		}
		FixedPoint at = getPosition();
		int x = at.x >> 12;
		int y = (at.y >> 12) + row[5];
		if (scaleX != 0) {
			x -= row[4] + row[2];
		} else {
			x += row[4];
		}
		GameCanvas.drawRegion(g, image, x, y, row[0], row[1], row[2], row[3], row[6] | scaleX);
	}
}
