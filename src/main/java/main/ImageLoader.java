/*
 * Loads PNG resources from the jar as Images or as editable pixel data, and supplies integer math
 * on 12-bit fixed-point values, where 4096 stands for 1.0. Both loaders append a missing ".png"
 * and a leading slash, so "hero" becomes "/hero.png". They report failures as null after printing
 * them.
 */
package main;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import unnamed.EncodedImage;
import unnamed.PixelArray;

public final class ImageLoader {

	private static Class objectClass;

	public static Image loadImage(final String path) {
		String file = path;
		if (!file.endsWith(".png")) {
			file = new StringBuffer(String.valueOf(file)).append(".png").toString();
		}
		final String resourcePath = new StringBuffer("/").append(file).toString();
		Image image = null;
		try {
			image = Image.createImage(resourcePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public static EncodedImage loadImageData(final String path) {
		String file = path;
		if (!file.endsWith(".png")) {
			file = new StringBuffer(String.valueOf(file)).append(".png").toString();
		}
		final String resourcePath = new StringBuffer("/").append(file).toString();
		EncodedImage result = null;
		try {
			Class cls;
			InputStream stream;
			if ((cls = ImageLoader.objectClass) == null) {
				try {
					cls = Class.forName("java.lang.Object");
				} catch (ClassNotFoundException e2) {
					throw new NoClassDefFoundError(e2.getMessage());
				}
				ImageLoader.objectClass = cls;
			}
			result = EncodedImage.decode(stream = World.openResource(cls, resourcePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Image loadImageNoCache(final String path) {
		final Image image = loadImage(path);
		System.gc();
		return image;
	}

	/**
	 * Overwrites the first image's pixels with the second's, index by index, for as many pixels as
	 * the first image holds. A failed load leaves null here, so getPixels throws
	 * NullPointerException to the caller.
	 */
	public static Image blendImages(final String path1, final String path2) {
		final EncodedImage first = loadImageData(path1);
		final EncodedImage second = loadImageData(path2);
		final PixelArray pixels1 = first.getPixels();
		final PixelArray pixels2 = second.getPixels();
		for (int i = 0; i < pixels1.size(); ++i) {
			pixels1.setPixel(i, pixels2.getPixel(i));
		}
		first.setPixels(pixels1);
		System.gc();
		return first.toImage();
	}

	/**
	 * loadImage catches its own load errors, so this catch only sees errors such as a null path
	 * element. Such an error stops the loop and leaves the later slots null.
	 */
	public static Image[] loadImages(final String[] paths) {
		int length;
		final Image[] images = new Image[length = paths.length];
		try {
			for (int i = 0; i < length; ++i) {
				images[i] = loadImage(paths[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}

	public static Image[] blendImageArrays(final String[] firstPaths, final String[] secondPaths) {
		int length;
		final Image[] images = new Image[length = firstPaths.length];
		try {
			for (int i = 0; i < length; ++i) {
				images[i] = blendImages(firstPaths[i], secondPaths[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}

	public static void releaseImages(final Image[] images) {
		if (images != null) {
			for (int i = 0; i < images.length; ++i) {
				if (images[i] != null) {
					images[i] = null;
				}
			}
		}
	}

	public static void releaseImageGrid(final Image[][] images) {
		if (images != null) {
			for (int i = 0; i < images.length; ++i) {
				if (images[i] != null) {
					for (int j = 0; j < images[i].length; ++j) {
						if (images[i][j] != null) {
							images[i][j] = null;
						}
					}
					images[i] = null;
				}
			}
		}
	}

	/**
	 * Steps diff/divisor toward target, clamped to plus or minus maxStep unless maxStep is 0, and
	 * snaps to target when closer than 1024. Example: 0 toward 40960 with divisor 4 and maxStep
	 * 8192 gives a step of 10240, clamped to 8192.
	 */
	public static int approach(final int current, final int target, final int divisor, final int maxStep) {
		int diff = target - current;
		if (Math.abs(diff) < 1024) {
			return target;
		}
		int step = diff / divisor;
		if (maxStep != 0) {
			if (step > maxStep) {
				step = maxStep;
			} else if (step < -maxStep) {
				step = -maxStep;
			}
		}
		return current + step;
	}

	/**
	 * Approximates x*y>>12 by dropping four bits from each factor first; 4096*4096 gives
	 * 256*256>>4 = 4096.
	 */
	private static int scaleProduct(final int x, final int y) {
		return (x >> 4) * (y >> 4) >> 4;
	}

	/**
	 * Approximates (x<<12)/y; 2048 over 4096 gives 2048/32<<5 = 2048. Returns 0 for y from 0 to
	 * 127, where the shifted divisor would be 0.
	 */
	private static int scaleQuotient(final int x, final int y) {
		if (y >> 7 == 0) {
			return 0;
		}
		return x / (y >> 7) << 5;
	}

	/**
	 * Computes x*y>>12 by shift-and-add over the bits of |y|, with no 64-bit intermediate, then
	 * restores the sign from the XOR of the sign bits. Example: 8192*6144 (2.0*1.5): bit 11 adds
	 * 8192, which is shifted once to 4096; bit 12 then adds 8192, giving 12288 (3.0).
	 */
	public static int multiplyFixed(final int x, final int y) {
		final boolean negative = ((x ^ y) & Integer.MIN_VALUE) != 0x0;
		int result = 0;
		int absX = (x < 0) ? (-x) : x;
		int absY = (y < 0) ? (-y) : y;
		// low 12 bits of the multiplier: add, then shift the partial result right
		for (int i = 0; i < 3; ++i) {
			result += (absY & 0x1) * absX;
			absY >>= 1;
			result >>= 1;
			result += (absY & 0x1) * absX;
			absY >>= 1;
			result >>= 1;
			result += (absY & 0x1) * absX;
			absY >>= 1;
			result >>= 1;
			result += (absY & 0x1) * absX;
			absY >>= 1;
			result >>= 1;
		}
		// Bits 12 to 29, three per pass: the result no longer shifts, and absX doubles instead, 18
		// times in all before bit 30 is added.
		for (int i = 0; i < 6; ++i) {
			result += (absY & 0x1) * absX;
			absY >>= 1;
			result += (absY & 0x1) * (absX <<= 1);
			absY >>= 1;
			result += (absY & 0x1) * (absX <<= 1);
			absY >>= 1;
			absX <<= 1;
		}
		final int product = result + (absY & 0x1) * absX;
		if (negative) {
			return -product;
		}
		return product;
	}

	/**
	 * Fractions are dropped before squaring, so the result is in whole units: (0,0) to
	 * (12288,16384) gives 3*3+4*4 = 25.
	 */
	public static int squaredDistance(final int x1, final int y1, final int x2, final int y2) {
		final int dx = Math.abs(x1 - x2) >> 12;
		final int dy = Math.abs(y1 - y2) >> 12;
		return dx * dx + dy * dy;
	}

	/**
	 * Sorts the endpoints by x and tests two things: the point lies in the segment's bounding box,
	 * and it is on the side chosen by positive. The side test is a cross product with each term
	 * shifted right 8, needing >= 0 if positive and <= 0 otherwise. On success it returns the
	 * line's x at py minus px, computed from the unsorted endpoints; otherwise it returns 0.
	 */
	public static int reflectAcrossLine(final int x1, final int y1, final int x2, final int y2, final int px,
			final int py, final boolean positive) {
		final int sign = positive ? 0 : 1;
		final int cy = py;
		final int cx = px;
		final int cy2 = y2;
		final int cx2 = x2;
		final int cy1 = y1;
		final int cx1 = x1;
		int x2Cur = cx2;
		int y2Cur = cy2;
		int x1Cur = cx1;
		int y1Cur = cy1;
		if (x1Cur > x2Cur) {
			final int tmpX = x1Cur;
			x1Cur = x2Cur;
			x2Cur = tmpX;
			final int tmpY = y1Cur;
			y1Cur = y2Cur;
			y2Cur = tmpY;
		}
		final int startX = x1Cur;
		final int minY = Math.min(y1Cur, y2Cur);
		final int spanX = x2Cur - x1Cur;
		final int spanY = Math.abs(y2Cur - y1Cur);
		final int dx = cx - startX;
		final int dy = cy - minY;
		final int y1Off = y1Cur - minY;
		final int dxLine = x2Cur - startX;
		final int y2Off = y2Cur - minY;
		final boolean inside = dx >= 0 && dx <= spanX && dy >= 0 && dy <= spanY && (sign != 0
				? ((dx >> 8) * (y2Off - y1Off >> 8) - (dxLine >> 8) * (dy - y1Off >> 8) <= 0)
				: ((dx >> 8) * (y2Off - y1Off >> 8) - (dxLine >> 8) * (dy - y1Off >> 8) >= 0));
		if (inside) {
			final int absDx = Math.abs(x2 - x1);
			final int absDy = Math.abs(y2 - y1);
			int offset;
			// Example: segment (0,0)-(40960,40960), point (8192,24576), positive false. The cross
			// term 32*160-160*96 = -10240 passes, the fraction is 2432, the offset 24320, and the
			// result 16128.
			if (y1 <= y2) {
				offset = scaleProduct(scaleQuotient(py - y1, absDy), absDx);
			} else {
				offset = scaleProduct(scaleQuotient(y1 - py, absDy), absDx);
			}
			return x1 + offset - px;
		}
		return 0;
	}
}
