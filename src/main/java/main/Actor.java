package main;

import javax.microedition.lcdui.Graphics;

/** SKELETON (session coordinator): the on-screen instance of a Sprite sheet; bodies by the sprite helper. */
public final class Actor extends Renderable {
	public int state;

	public Actor(int unused, Sprite sheet, int animationCount) {
	}

	public int frameCount() {
		return 1;
	}

	public void setTransform(int transform) {
	}

	public void setAnimation(int anim) {
	}

	public void setPose(int layer, int x, int y, int anim, int frame, int transform) {
	}

	public boolean isAnimationDone() {
		return false;
	}

	public boolean collides(Actor other, int ownLayer, int otherLayer) {
		return false;
	}

	public void getAnchor(int key, int frame, FixedPoint out) {
	}

	public void paint(Graphics g) {
	}

	public static void releaseSheets() {
	}
}
