package main;

/** A point in 20.12 fixed point. */
public final class FixedPoint {
	public int x, y;

	public FixedPoint() {
	}

	public FixedPoint(int x, int y) {
		set(x, y);
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
