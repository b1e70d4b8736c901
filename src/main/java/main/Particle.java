package main;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived effect at a world position (20.12): sparks (1), bursts (2, 3), dust (4) and waves (5), drawn as
 * flat shapes. World.update calls update() once a frame and puts it in the render list.
 */
public final class Particle extends Renderable {
	/**
	 * Visible frames per type: update() raises age before the check, so type 1 shows ages 1..4 and
	 * ends on its fifth update, and type 0 ends on its first.
	 */
	private static final int[] LIFE = { 0, 4, 6, 8, 8, 8 };
	private static final int[] COLOR = { 0, 0xffffa0, 0xff8020, 0x80c0ff, 0xa09080, 0xe0e0e0 };
	private int type, x, y, z, age;
	/** Waves: frames to wait before showing. */
	private int delay;

	public Particle(int type, int x, int y, int z, int index) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.z = z;
		// Waves appear in turn: the wave with index 3 waits 6 frames.
		this.delay = type == 5 ? index * 2 : 0;
	}

	/** @return false once the effect is over */
	public boolean update() {
		if (delay > 0) {
			delay--;
			flags |= 1;
			return true;
		}
		flags &= ~1;
		age++;
		if (type == 4) {
			z += 4096;
		}
		// Negative heights count as ground for draw order; the +1 puts the effect one layer above
		// what drawLayerFor gives for that spot.
		layer = Fighter.drawLayerFor(y, z < 0 ? 0 : z) + 1;
		return age <= LIFE[type];
	}

	public void paint(Graphics g) {
		// Camera-relative 20.12 to pixels; + binds tighter than >>, so the whole sum is shifted.
		int sx = x - World.cameraX + World.halfWidth >> 12;
		int sy = y - z - World.cameraY + World.halfHeight >> 12;
		g.setColor(COLOR[type]);
		switch (type) {
		case 1:
			g.fillRect(sx - 2 - age, sy - 2 - age, 4 + age * 2, 4 + age * 2);
			break;
		case 2:
		case 3: {
			int r = 4 + age * 3;
			g.fillArc(sx - r, sy - r, r * 2, r * 2, 0, 360);
			break;
		}
		case 4:
			g.fillRect(sx - 3, sy - 3, 6, 6);
			break;
		default: {
			int r = 4 + age * 4;
			g.drawArc(sx - r, sy - r / 2, r * 2, r, 0, 360);
			break;
		}
		}
	}
}
