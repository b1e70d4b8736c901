/*
 * Builds a tiny sprite sheet in memory, byte by byte, and checks through Actor how animation
 * ticks, anchor points, mirroring, attack and body boxes, piece offsets and painting come out of
 * it. setUp loads the bytes once into the shared sheet and gives it a single 8 x 8 red image, so
 * every Actor made here draws from the same two animations. The map and palette tests instead
 * write small .amb and .png files beside the test classes and load them back by name through
 * TileMap and ImageLoader. Renderable's pool and draw list are static, so tests that change them
 * put them back.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sheets, maps and palettes built here byte by byte, in the layouts of doc/formats.md. */
public class SpriteTest {
	/**
	 * Node key written into animation 0's first frame and into animation 1, and looked up again by
	 * getAnchor; it only has to match on both sides.
	 */
	private static final int ANCHOR = 2020793310;
	private static Sprite sheet;
	/**
	 * Kept so a second Sprite can be loaded from the same bytes later, since the stream read in
	 * setUp is used up.
	 */
	private static byte[] sheetBytes;

	@BeforeClass
	public static void setUp() throws IOException {
		Emulator.start();
		Renderable.init(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1); // parts: one BoundsPart, image 0, region 0,0 4x8
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(0);
		shorts(out, 0, 0, 4, 8);
		// Animation 0 lasts 3 + 2 = 5 ticks: ticks 0 to 2 show the first frame and 3 to 4 the
		// second, which holds the attack box, so tests use frame 3 to attack and frame 0 to stand.
		out.writeByte(2); // animations
		out.writeByte(2); // animation 0: frame of 3 ticks drawing the part, body box only
		out.writeByte(3);
		out.writeByte(1);
		node(out, ANCHOR, 4, 0, -8, 0);
		out.writeByte(1);
		box(out, 0, -4, -8, 8, 8);
		out.writeByte(2); // then 2 ticks, the part under a SpriteGroup; body and attack box
		out.writeByte(1);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(1);
		// The group piece draws no part itself (-1); the node written next is nested under it and
		// draws the part.
		out.writeByte(6);
		shorts(out, 0, 0);
		out.writeByte(-1);
		out.writeByte(1);
		node(out, 0, 4, 0, -8, 0);
		out.writeByte(0);
		out.writeByte(2);
		box(out, 0, -4, -8, 8, 8);
		box(out, 1, 4, -6, 6, 4);
		out.writeByte(1); // animation 1: one frame of 4 ticks, an anchor point at (10, -5)
		out.writeByte(4);
		out.writeByte(1);
		node(out, ANCHOR, 3, 10, -5, -1);
		out.writeByte(0);
		sheetBytes = bytes.toByteArray();
		sheet = new Sprite();
		sheet.load(new DataInputStream(new ByteArrayInputStream(sheetBytes)));
		// Every part draws from image 0, this 8 x 8 red square; the 4 x 8 region the part cuts is
		// its left half, all red.
		Image image = Image.createImage(8, 8);
		Graphics g = image.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 8, 8);
		sheet.setImages(new Image[] { image });
	}

	private static void shorts(DataOutputStream out, int... values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			out.writeShort(values[i]);
		}
	}

	/** A PieceGroup node holding one Piece of the given type, without children. */
	private static void node(DataOutputStream out, int key, int type, int x, int y, int part) throws IOException {
		out.writeInt(key);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(type);
		shorts(out, x, y);
		out.writeByte(part);
		out.writeByte(0);
	}

	private static void box(DataOutputStream out, int layer, int left, int top, int width, int height) throws IOException {
		out.writeByte(layer);
		shorts(out, left, top, width, height);
	}

	/**
	 * An Actor on animation 0 at (x, 100) px, positions in 20.12 fixed point (x << 12); transform
	 * 0x10000 gives the mirrored pose.
	 */
	private static Actor at(int x, int frame, int transform) {
		Actor actor = new Actor(0, sheet, 2);
		actor.setPose(0, x << 12, 100 << 12, 0, frame, transform);
		return actor;
	}

	@Test
	public void animationsAndAnchors() {
		Actor actor = at(0, 3, 0);
		assertEquals(5, actor.frameCount());
		// Frame 3 is the fourth tick of five, so the animation is not done; frame 4, the last
		// tick, is.
		assertFalse(actor.isAnimationDone());
		actor.setPose(0, 0, 0, 0, 4, 0);
		assertTrue(actor.isAnimationDone());
		actor.setAnimation(1);
		assertEquals(4, actor.frameCount());
		FixedPoint p = new FixedPoint();
		actor.getAnchor(ANCHOR, 0, p);
		assertEquals(10 << 12, p.x);
		assertEquals(-5 << 12, p.y);
		// Mirroring flips the anchor's x about the actor's origin: 10 becomes -10.
		actor.setTransform(0x10000);
		actor.getAnchor(ANCHOR, 0, p);
		assertEquals(-10 << 12, p.x);
	}

	@Test
	public void attackBoxesHitBodyBoxes() {
		// Attacker at 100 in frame 3: attack box x 104 to 110, y 94 to 98; a standing target at
		// 108 has its body at x 104 to 112, y 92 to 100, so they overlap. At 120 the body starts
		// at 116, past 110.
		assertTrue(at(100, 3, 0).collides(at(108, 0, 0), 1, 0));
		assertFalse(at(100, 3, 0).collides(at(120, 0, 0), 1, 0));
		// Frame 0 carries no layer 1 box, so nothing can hit.
		assertFalse(at(100, 0, 0).collides(at(108, 0, 0), 1, 0));
		// Mirrored, the attack box spans x 90 to 96: it reaches a body at 92 (88 to 96) but not
		// one at 108 (104 to 112).
		assertTrue(at(100, 3, 0x10000).collides(at(92, 0, 0), 1, 0));
		assertFalse(at(100, 3, 0x10000).collides(at(108, 0, 0), 1, 0));
	}

	@Test
	public void piecesDrawAtTheirOffsetAndEveryPieceRegisteredPaints() {
		Actor actor = at(0, 0, 0);
		// Piece index 1 adds pool entry 1 to the draw position: 0 + 5 px = 5 << 12. The pool is
		// static, so the entry is zeroed again right after.
		actor.setPieceIndex(1);
		Renderable.setPoolPosition(1, new FixedPoint(5 << 12, 0));
		assertEquals(5 << 12, actor.getDrawPosition().x);
		Renderable.setPoolPosition(1, new FixedPoint(0, 0));

		final int[] painted = { 0 };
		Piece piece = new Piece(sheet) {
			public void update() {
				painted[0]++;
			}
		};
		// From an empty registry, registering the same piece twice yields two updates, and loading
		// another Sprite in between leaves both in place.
		EntityTable.resetRegistry();
		EntityTable.register(piece);
		EntityTable.register(piece);
		new Sprite().load(new DataInputStream(new ByteArrayInputStream(sheetBytes))); // a sheet loaded meanwhile
		EntityTable.updateAll();
		assertEquals(2, painted[0]);
	}

	@Test
	public void paintsThePartMirrored() {
		Image screen = Image.createImage(40, 40);
		Graphics g = screen.getGraphics();
		Actor actor = new Actor(0, sheet, 2);
		// At (20, 20) the first frame draws the 4 x 8 part at offset (0, -8): red over x 20 to 23,
		// y 12 to 19, so x 21 is red and x 17 keeps the white of a fresh image.
		actor.setPose(0, 20 << 12, 20 << 12, 0, 0, 0);
		actor.paint(g);
		assertEquals(0xff0000, rgb(screen, 21, 15) & 0xffffff);
		assertEquals(0xffffff, rgb(screen, 17, 15) & 0xffffff);
		// Repainted white so the mirrored draw is checked on its own.
		g.setColor(0xffffff);
		g.fillRect(0, 0, 40, 40);
		// Frame 3 mirrored puts the part at x 16 to 19: now 17 is red and 21 white.
		actor.setPose(0, 20 << 12, 20 << 12, 0, 3, 0x10000);
		actor.paint(g);
		assertEquals(0xff0000, rgb(screen, 17, 15) & 0xffffff);
		assertEquals(0xffffff, rgb(screen, 21, 15) & 0xffffff);
	}

	private static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0];
	}

	/** The directory of the test classes, which is on the class path. */
	private static File classPath(String name) throws Exception {
		return new File(new File(SpriteTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), name);
	}

	@Test
	public void mapLoadsAndDrawsItsTiles() throws Exception {
		// Written where classPath points, so TileMap can find "test_map" by name.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(classPath("test_map.amb")));
		out.writeByte(1); // one layer of 2 x 1 cells of 16 x 8 pixels, no records
		shorts(out, 2, 1);
		out.writeByte(16);
		out.writeByte(8);
		out.writeShort(0);
		out.writeByte(0); // cell (0, 0): tile 1
		shorts(out, 1, 1);
		out.writeByte(0); // cell (0, 1): tile 0, nothing
		shorts(out, 1, 0);
		out.close();
		// Tile 1 is the right 16 x 8 half, green; the left half, tile 0, stays white, and a cell
		// of tile 0 draws nothing.
		Image tiles = Image.createImage(32, 8);
		Graphics g = tiles.getGraphics();
		g.setColor(0x00ff00);
		g.fillRect(16, 0, 16, 8);
		TileMap map = new TileMap("test_map", new Image[] { tiles }, new int[] { 0 }, new int[] { 0 }, 0);
		// the view's centre at half the view (the map's left edge), then a pixel short of it: the map stays put
		for (int x = 160; x >= 159; x--) {
			// A centre of 160 px puts the map's left edge at screen x 0 for a 320 px view; at 159
			// the drawing must come out the same.
			map.moveAll(x << 12, 120 << 12);
			// The draw list is static: cleared before to drop earlier entries, and after so this
			// map's sprites do not reach other tests.
			Renderable.clearAll();
			map.updateSprites();
			Image screen = Image.createImage(40, 20);
			Renderable.drawAll(screen.getGraphics());
			Renderable.clearAll();
			// Screen x 5 lies in cell 0 (tile 1, green), x 20 in cell 1 (tile 0, undrawn), and y
			// 12 below the 8 px tile.
			assertEquals("view at " + x, 0x00ff00, rgb(screen, 5, 5) & 0xffffff);
			assertEquals(0xffffff, rgb(screen, 20, 5) & 0xffffff);
			assertEquals("a tile 8 px high", 0xffffff, rgb(screen, 5, 12) & 0xffffff);
		}
	}

	/** A 2 x 1 indexed-colour PNG whose pixels are palette entries 0 and 1. */
	private static void png(String name, int first, int second) throws Exception {
		byte[] r = { (byte) (first >> 16), (byte) (second >> 16) };
		byte[] g = { (byte) (first >> 8), (byte) (second >> 8) };
		byte[] b = { (byte) first, (byte) second };
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 2, r, g, b));
		// Pixel 0 keeps the raster's initial index 0; only pixel 1 is set to entry 1.
		image.getRaster().setSample(1, 0, 0, 1);
		ImageIO.write(image, "png", classPath(name + ".png"));
	}

	@Test
	public void paletteSwap() throws Exception {
		png("test_a", 0x102030, 0x405060);
		png("test_b", 0xff0000, 0x0000ff);
		// The result takes test_a's indices with test_b's colours at those entries, so neither of
		// test_a's own colours may show.
		Image image = ImageLoader.blendImages("test_a", "test_b");
		assertEquals(0xff0000, rgb(image, 0, 0) & 0xffffff);
		assertEquals(0x0000ff, rgb(image, 1, 0) & 0xffffff);
	}
}
