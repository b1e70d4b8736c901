package main;

/** SKELETON (session coordinator): sparks (1), bursts (2, 3), dust (4) and waves (5); body by the World helper. */
public final class Particle {
	public Particle(int type, int x, int y, int z, int index) {
	}
}
