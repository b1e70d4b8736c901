import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder resources (formats: doc/formats.md) into the directory given:
 * java tools/Resources.java src/main/resources
 * Every PNG is indexed-colour and one flat colour; every sound is a few milliseconds of silence.
 */
public class Resources {
	/**
	 * Characters (sheet = kind = StageScript source; chr&lt;sheet&gt;.dat, s&lt;sheet&gt;_0..3.png, p&lt;sheet&gt;_1/_2.png):
	 * { sheet, colour, body width, body height, animations, default length in ticks, hero },
	 * { animation, length, ... } where the default is not enough (the ticks == N / frameIndex == N checks),
	 * { attack animations: the attack poses, and the thrown poses (states 16 to 19) a thrown enemy hits with },
	 * { small objects: thrown or juggled things drawn 12 x 12 instead of the body }.
	 * A hero (1) has the anchor node in every frame, and its image 3 is the held items (palette entry 1).
	 */
	static final int[][][] CHARACTERS = {
		{ { 1, 0x3070e0, 24, 56, 32, 8, 1 }, { 0, 16, 1, 16, 6, 18, 10, 14, 12, 12, 18, 18, 22, 18, 23, 14 },
			{ 2, 3, 4, 5, 6, 9, 10, 29, 30 }, {} }, // AXEL
		{ { 2, 0xe03040, 22, 56, 43, 8, 1 }, { 0, 16, 1, 16, 6, 14, 7, 14, 11, 10, 19, 18, 21, 14, 26, 18, 36, 14 },
			{ 2, 3, 4, 5, 6, 7, 21, 38, 39 }, {} }, // BLAZE
		{ { 3, 0x30a040, 26, 58, 14, 16, 0 }, {}, { 2, 3, 4, 7 }, {} }, // ADAM
		{ { 4, 0xa0a050, 24, 56, 26, 16, 0 }, {}, {}, {} }, // the ending only
		{ { 5, 0xe08020, 24, 54, 17, 16, 0 }, {}, { 1, 2, 11, 12, 13, 15 }, {} }, // MOHICAN
		{ { 6, 0xe0d030, 22, 52, 19, 16, 0 }, {}, { 3, 4, 17, 9, 11, 15, 16 }, {} }, // KUNGFU
		{ { 7, 0xc040c0, 22, 56, 16, 16, 0 }, {}, { 1, 12, 9, 10, 11, 14 }, {} }, // QUEEN
		{ { 8, 0x30c0c0, 26, 54, 20, 16, 0 }, {}, { 7, 12, 13, 14, 18, 19 }, { 15, 16, 18, 19 } }, // JUGGLER
		{ { 9, 0x805030, 24, 56, 22, 16, 0 }, {}, {}, {} }, // the ending only
		{ { 10, 0x901818, 32, 64, 19, 16, 0 }, {}, { 4, 11, 12, 14, 16, 18 }, { 18 } }, // STITCH
		{ { 11, 0x6030a0, 28, 60, 14, 16, 0 }, { 2, 12 }, { 2, 7, 8, 9, 13 }, {} }, // JACK
		{ { 12, 0xc8d8f0, 28, 60, 20, 16, 0 }, {}, { 13, 14, 15, 18, 11, 12, 17 }, {} }, // ISAO
		{ { 13, 0x206030, 28, 60, 43, 16, 0 }, { 21, 24, 31, 18, 34, 18 },
			{ 3, 4, 5, 7, 10, 21, 32, 42, 16, 27, 35, 36 }, {} }, // YAKSA
		{ { 14, 0xf080a0, 24, 58, 43, 16, 0 }, { 21, 24, 31, 18, 34, 18 },
			{ 3, 4, 5, 7, 10, 21, 32, 42, 16, 27, 35, 36 }, {} }, // ONIHIME
		{ { 15, 0x607080, 24, 56, 19, 16, 0 }, {}, {}, {} }, // the ending only
		{ { 17, 0xa08040, 28, 60, 28, 16, 0 }, {}, {}, {} } }; // the ending only

	/**
	 * Stage objects, row = StageObject id (obj&lt;id&gt;.dat, 8 animations drawing from sheet 0):
	 * { width, height, image of sheet 0, animation length, attack animation or -1 }.
	 */
	static final int[][] OBJECTS = {
		{ 96, 40, 3, 40, -1 }, { 32, 32, 3, 16, -1 }, { 32, 48, 0, 8, -1 }, { 24, 40, 1, 8, -1 }, // 0 vehicle, 1 falls in
		{ 32, 40, 1, 8, -1 }, { 40, 64, 0, 8, -1 }, { 24, 40, 1, 8, -1 }, { 96, 40, 3, 8, -1 }, // 4 sturdy, 5 door, 7 car
		{ 96, 40, 3, 8, -1 }, { 24, 40, 1, 8, -1 }, { 24, 40, 1, 8, -1 }, { 24, 40, 1, 8, -1 }, // 8 police car
		{ 48, 16, 2, 8, -1 }, { 24, 40, 1, 8, -1 }, { 24, 40, 1, 8, -1 }, { 48, 48, 2, 20, 1 }, // 12 trap, 15 crusher
		{ 32, 48, 0, 8, -1 }, { 32, 48, 0, 8, -1 }, { 24, 40, 1, 8, -1 }, { 32, 48, 0, 8, -1 },
		{ 48, 16, 2, 8, -1 }, { 32, 64, 0, 8, -1 }, { 32, 64, 0, 8, -1 }, { 32, 48, 0, 8, -1 } }; // 20 trap, 21, 22 barricades
	/** Colours of sheet 0's images: props, breakables, hazards, vehicles. */
	static final int[] OBJECT_COLOURS = { 0x8a7a60, 0xa0682c, 0x707078, 0xd0d8e0 };

	/** Stages 0..7 (stage&lt;n&gt;.amb, stage&lt;n&gt;_0.png far, _1.png floor): { length px, lane top px, far colour, floor colour }. */
	static final int[][] STAGES = {
		{ 1600, 150, 0x304060, 0x505050 }, { 1920, 150, 0x403050, 0x605040 }, { 1920, 144, 0x205040, 0x506050 },
		{ 1920, 150, 0x503020, 0x706050 }, { 2240, 156, 0x202040, 0x404060 }, { 2240, 150, 0x402020, 0x604040 },
		{ 320, 160, 0x204050, 0x305060 }, { 2240, 150, 0x101010, 0x383838 } };

	/**
	 * TILE is in px; 8 rows of 32 px make every map 256 px tall. OBJECT is the small object's
	 * side, 12 px.
	 */
	static final int SOUNDS = 61, MUSIC = 16, TILE = 32, ROWS = 8, OBJECT = 12, ANCHOR = 2020793310;
	/** The held items' colour (palette entry 1 of every sheet; items.png). */
	static final int ITEM = 0xb0b0b0;

	static File dir;

	public static void main(String[] args) throws IOException {
		dir = new File(args[0]);
		dir.mkdirs();
		for (int[][] c : CHARACTERS) {
			int[] row = c[0];
			// The arm is w / 4 + 20 wide, e.g. AXEL's 24 gives 26, wider than the body, so each
			// image is as wide as the wider part.
			int sheet = row[0], w = row[2], h = row[3], armW = w / 4 + 20;
			for (int i = 0; i < 4; i++) {
				boolean held = row[6] == 1 && i == 3;
				// A hero's image 3 is the 308 x 339 held-items image, filled with palette entry 1
				// (ITEM).
				png("s" + sheet + "_" + i, held ? 308 : Math.max(w, armW), held ? 339 : h, row[1], held ? 1 : 0);
			}
			// Colouring 1 of AXEL's 0x3070e0 is 0x70e030; colouring 2 is 0xe03070.
			png("p" + sheet + "_1", 1, 1, rotate(row[1]), 0);
			png("p" + sheet + "_2", 1, 1, rotate(rotate(row[1])), 0);
			sheet("chr" + sheet + ".dat", row, c[1], c[2], c[3]);
		}
		int objW = 0, objH = 0;
		for (int id = 0; id < OBJECTS.length; id++) {
			int[] o = OBJECTS[id];
			objW = Math.max(objW, o[0]);
			objH = Math.max(objH, o[1]);
			// An object row becomes a sheet row of sheet 0, colour 0, hero 0, plus its image.
			// Sheet 0 makes frame() use the whole body as the attack box, with no arm.
			sheet("obj" + id + ".dat", new int[] { 0, 0, o[0], o[1], 8, o[3], 0, o[2] }, new int[0],
					o[4] < 0 ? new int[0] : new int[] { o[4] }, new int[0]);
		}
		for (int i = 0; i < 4; i++) {
			// Written after the loop because the images need the largest object, 96 x 64, to fit
			// every object's top-left region.
			png("s0_" + i, objW, objH, OBJECT_COLOURS[i], 0);
		}
		for (int n = 0; n < STAGES.length; n++) {
			map(n, STAGES[n]);
		}
		png("ui", 85, 347, 0xffd000, 0);
		png("items", 194, 339, ITEM, 0);
		for (int id = 0; id < SOUNDS; id++) {
			wav("snd" + id);
		}
		for (int id = 0; id < MUSIC; id++) {
			wav("mus" + id);
		}
	}

	/** Colouring 1 and 2 of a character: its colour with the channels turned round. */
	static int rotate(int rgb) {
		// Colours stay within 0xffffff, so >> 16 brings in no sign bits.
		return (rgb & 0xffff) << 8 | rgb >> 16;
	}

	/** A w x h indexed-colour PNG of palette { colour, ITEM } filled with entry index. */
	static void png(String name, int w, int h, int colour, int index) throws IOException {
		byte[] r = { (byte) (colour >> 16), (byte) (ITEM >> 16) };
		byte[] g = { (byte) (colour >> 8), (byte) (ITEM >> 8) };
		byte[] b = { (byte) colour, (byte) ITEM };
		// A 1-bit, two-entry palette: index 0 is the colour, 1 is ITEM.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.getRaster().setSample(x, y, 0, index);
			}
		}
		ImageIO.write(image, "png", new File(dir, name + ".png"));
	}

	/**
	 * A sprite sheet. row: { sheet, colour, w, h, animations, default length, hero[, image] }. Parts: 0 the body,
	 * 1 the arm an attack frame shows over its attack box, 2 a small object. An attack animation holds its
	 * attack box (and arm) in its second half; a small object's animation draws only the object, with the box;
	 * a stage object (sheet 0) hits with its whole body.
	 */
	static void sheet(String name, int[] row, int[] lengths, int[] attacks, int[] objects) throws IOException {
		int w = row[2], h = row[3], image = row.length > 7 ? row[7] : 0;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)));
		out.writeByte(3);
		part(out, image, w, h);
		part(out, image, w / 4 + 20, h / 4);
		part(out, image, OBJECT, OBJECT);
		out.writeByte(row[4]);
		for (int a = 0; a < row[4]; a++) {
			int length = row[5];
			// Entries are pairs of animation and length; a later pair for the same animation wins.
			for (int i = 0; i < lengths.length; i += 2) {
				if (lengths[i] == a) {
					length = lengths[i + 1];
				}
			}
			boolean attack = has(attacks, a), object = has(objects, a);
			// An attack splits into a frame without the attack box and one with it. The second
			// frame gets the odd tick: 5 gives 2 + 3.
			if (attack && !object) {
				out.writeByte(2);
				frame(out, row, length / 2, false, false);
				frame(out, row, length - length / 2, true, false);
			} else {
				out.writeByte(1);
				frame(out, row, length, attack, object);
			}
		}
		out.close();
	}

	static boolean has(int[] list, int value) {
		for (int v : list) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	/** A BoundsPart: the w x h region at the top left of sheet image image. */
	static void part(DataOutputStream out, int image, int w, int h) throws IOException {
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(image);
		shorts(out, 0, 0, w, h);
	}

	/** One frame: the body (with the arm when attacking) or the object; the hero's anchor; its boxes. */
	static void frame(DataOutputStream out, int[] row, int duration, boolean attack, boolean object) throws IOException {
		int w = row[2], h = row[3], hero = row[6];
		// Body origin is at the feet's centre. A small object is centred at half the body's
		// height.
		int[] body = object ? new int[] { -OBJECT / 2, -h / 2 - OBJECT / 2, OBJECT, OBJECT } : new int[] { -w / 2, -h, w, h };
		int[] arm = object || row[0] == 0 ? body : new int[] { w / 4, -h * 3 / 4, w / 4 + 20, h / 4 };
		boolean drawArm = attack && arm != body;
		out.writeByte(duration);
		// One node for the body, plus the anchor node for a hero.
		out.writeByte(1 + hero);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(drawArm ? 2 : 1);
		piece(out, body[0], body[1], object ? 2 : 0);
		if (drawArm) {
			piece(out, arm[0], arm[1], 1);
		}
		if (hero == 1) {
			out.writeInt(ANCHOR);
			out.writeByte(0);
			out.writeByte(1);
			// The anchor sits at the body's right edge, half-way up; part -1 draws nothing.
			piece(out, w / 2, -h / 2, -1);
		}
		// One box for the body, two when the frame attacks.
		out.writeByte(attack ? 2 : 1);
		out.writeByte(0);
		shorts(out, body);
		if (attack) {
			out.writeByte(1);
			shorts(out, arm);
		}
	}

	/** A Piece (type 3) drawing part at x, y from the origin; part -1 draws nothing. */
	static void piece(DataOutputStream out, int x, int y, int part) throws IOException {
		out.writeByte(3);
		shorts(out, x, y);
		out.writeByte(part);
		out.writeByte(0);
	}

	static void shorts(DataOutputStream out, int... values) throws IOException {
		for (int v : values) {
			// writeShort keeps the low 16 bits, so negative offsets survive in two's complement.
			out.writeShort(v);
		}
	}

	/**
	 * Stage map n and its two tile images (tile 1 drawn, tile 0 never): layer 0 far, half the stage's length
	 * (at least 640 px: stage 6, one screen long, moves its far layer by itself), tiles with every fourth column empty; layer 1 the floor, the stage's length, tiles from the lane's top row.
	 */
	static void map(int n, int[] stage) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "stage" + n + ".amb")));
		out.writeByte(2);
		for (int layer = 0; layer < 2; layer++) {
			// Stage 6 gives max(160, 640) = 640 px, 20 columns. Stage 0 gives 800 px, 25 columns,
			// and its floor 1600 / 32 = 50.
			int columns = (layer == 0 ? Math.max(stage[0] / 2, 640) : stage[0]) / TILE;
			shorts(out, columns, ROWS);
			out.writeByte(TILE);
			out.writeByte(TILE);
			out.writeShort(0);
			for (int y = 0; y < ROWS; y++) {
				for (int x = 0; x < columns; x++) {
					// Far columns 0, 4, 8, … are empty, a gap every 128 px. The floor starts at
					// row 150 / 32 = 4, from 128 px down.
					boolean tile = layer == 0 ? x % 4 != 0 : y >= stage[1] / TILE;
					out.writeByte(0);
					shorts(out, 1, tile ? 1 : 0);
				}
			}
			// Two 32 px tiles side by side; tile 0 is never drawn, so one flat colour serves.
			png("stage" + n + "_" + layer, 2 * TILE, TILE, stage[2 + layer], 0);
		}
		out.close();
	}

	/** 5 ms of silence: 8 kHz, 8-bit, mono PCM. */
	static void wav(String name) throws IOException {
		// 40 samples at 8000 Hz last 5 ms.
		int samples = 40;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name + ".wav")));
		out.writeBytes("RIFF");
		// DataOutputStream writes big-endian and WAV is little-endian, hence reverseBytes. The
		// RIFF size is 36 header bytes plus 40 data bytes.
		out.writeInt(Integer.reverseBytes(36 + samples));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(8000));
		// Byte rate is 8000 samples of 1 byte, the same as the sample rate; block align is 1.
		out.writeInt(Integer.reverseBytes(8000));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples));
		for (int i = 0; i < samples; i++) {
			// 128 is the midpoint of unsigned 8-bit PCM, which is silence.
			out.writeByte(128);
		}
		out.close();
	}
}
