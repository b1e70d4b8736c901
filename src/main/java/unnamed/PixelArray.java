package unnamed;

/** The palette (PLTE entries, 0xRRGGBB) of an indexed-colour PNG. */
public final class PixelArray {
	private final int[] colours;

	public PixelArray(int size) {
		colours = new int[size];
	}

	public int size() {
		return colours.length;
	}

	public int getPixel(int i) {
		return colours[i];
	}

	public void setPixel(int i, int rgb) {
		colours[i] = rgb;
	}
}
