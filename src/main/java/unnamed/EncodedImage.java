package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A PNG file kept as bytes, with its palette (PLTE chunk) open to change: toImage() writes the palette back
 * into the PLTE chunk, fixes the chunk's CRC and decodes the result. A PNG without PLTE has an empty palette.
 */
public final class EncodedImage {
	private static final int[] crcTable = new int[256];
	private byte[] data;
	/** Offset of the PLTE chunk's data in data, 0 when there is none. */
	private int paletteAt;
	private PixelArray palette;

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			crcTable[n] = c;
		}
	}

	public static EncodedImage decode(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		EncodedImage image = new EncodedImage();
		byte[] data = image.data = out.toByteArray();
		image.palette = new PixelArray(0);
		// chunks follow the 8-byte signature: length, type, data, CRC
		for (int at = 8; at + 8 <= data.length; at += 12 + readInt(data, at)) {
			if (data[at + 4] == 'P' && data[at + 5] == 'L' && data[at + 6] == 'T' && data[at + 7] == 'E') {
				image.paletteAt = at + 8;
				image.palette = new PixelArray(readInt(data, at) / 3);
				for (int i = 0; i < image.palette.size(); i++) {
					int p = image.paletteAt + 3 * i;
					image.palette.setPixel(i, (data[p] & 0xff) << 16 | (data[p + 1] & 0xff) << 8 | data[p + 2] & 0xff);
				}
			}
		}
		return image;
	}

	public PixelArray getPixels() {
		return palette;
	}

	public void setPixels(PixelArray pixels) {
		palette = pixels;
	}

	public Image toImage() {
		if (paletteAt > 0) {
			for (int i = 0; i < palette.size(); i++) {
				int p = paletteAt + 3 * i;
				data[p] = (byte) (palette.getPixel(i) >> 16);
				data[p + 1] = (byte) (palette.getPixel(i) >> 8);
				data[p + 2] = (byte) palette.getPixel(i);
			}
			int end = paletteAt + 3 * palette.size();
			int crc = -1;
			for (int p = paletteAt - 4; p < end; p++) {
				crc = crcTable[(crc ^ data[p]) & 0xff] ^ (crc >>> 8);
			}
			crc = ~crc;
			data[end] = (byte) (crc >> 24);
			data[end + 1] = (byte) (crc >> 16);
			data[end + 2] = (byte) (crc >> 8);
			data[end + 3] = (byte) crc;
		}
		return Image.createImage(data, 0, data.length);
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | b[at + 3] & 0xff;
	}
}
