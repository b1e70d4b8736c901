package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every resource the game's tables name exists and loads (the files tools/Resources.java writes). */
public class ResourcesTest {
	/** The character sheets (kinds and the ending's sources) and the animations each must have. */
	private static final int[] SHEETS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17 };
	/**
	 * Parallel to SHEETS: the animation count each sheet is loaded with.
	 */
	private static final int[] ANIMATIONS = { 32, 43, 14, 26, 17, 19, 16, 20, 22, 19, 14, 20, 43, 43, 19, 28 };

	@BeforeClass
	public static void setUp() {
		Emulator.start();
		new Main(); // a current MIDlet: Image.createImage(name) looks the name up through its class
		// Sets up the renderables before any Actor is made.
		Renderable.init(0);
	}

	private static Actor actor(int kind, int animations) {
		Sprite sheet = World.loadSprite("/" + World.spriteDataPaths[kind], GameConfig.imageSets[kind]);
		return new Actor(0, sheet, animations);
	}

	/** Asserts animation pairs[i] of the actor lasts at least pairs[i + 1] layers. */
	private static void atLeast(Actor actor, int... pairs) {
		// Pairs are (animation, least frame count); an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			actor.setAnimation(pairs[i]);
			assertTrue("animation " + pairs[i], actor.frameCount() >= pairs[i + 1]);
		}
	}

	@Test
	public void sheetsLoadLongEnough() {
		for (int i = 0; i < SHEETS.length; i++) {
			actor(SHEETS[i], ANIMATIONS[i]);
		}
		for (int id = 0; id < 24; id++) {
			// Object sheets obj0 to obj23, each with 8 animations.
			new Actor(0, World.loadSprite("/obj" + id + ".dat", GameConfig.imageSets[0]), 8);
		}
		// Axel: back attack, special, throws, knocked down, thrown; Blaze the same; MOHICAN's dash, fall, throw
		atLeast(actor(1, 32), 6, 17, 10, 13, 12, 12, 18, 17, 22, 18, 23, 13, 9, 8, 11, 7);
		atLeast(actor(2, 43), 6, 14, 7, 13, 21, 13, 19, 18, 26, 17, 36, 13, 11, 10);
		atLeast(actor(5, 17), 1, 8, 8, 14, 12, 13, 13, 8);
		atLeast(actor(13, 43), 21, 24, 31, 17);
		// an attack pose hits a body standing close by, a standing pose does not
		Actor axel = actor(1, 32), mohican = actor(5, 17);
		// The MOHICAN stands 30 px right of Axel on the same line.
		mohican.setPose(0, 130 << 12, 200 << 12, 0, 0, 0);
		// Animation 2 at frame 7 is an attack pose; animation 1 at frame 0 below is a standing
		// one.
		axel.setPose(0, 100 << 12, 200 << 12, 2, 7, 0);
		assertTrue(axel.collides(mohican, 1, 0));
		axel.setPose(0, 100 << 12, 200 << 12, 1, 0, 0);
		assertFalse(axel.collides(mohican, 1, 0));
	}

	@Test
	public void mapsLoadAsLongAsTheStages() throws Exception {
		Field stages = World.class.getDeclaredField("STAGES");
		stages.setAccessible(true);
		Field mapLayers = TileMap.class.getDeclaredField("frames");
		mapLayers.setAccessible(true);
		for (int n = 0; n < 8; n++) {
			World.loadScene(n);
			MapLayer[] layers = (MapLayer[]) mapLayers.get(World.background);
			assertEquals(2, layers.length);
			// The stage's width in STAGES must equal layer 1's columns times its tile width.
			assertEquals(((int[][][]) stages.get(null))[n][0][0], layers[1].columns * layers[1].tileWidth);
		}
		// Frees the last stage so later tests start without it.
		World.unloadScene();
	}

	private static Image image(String name, int width, int height) {
		Image image = ImageLoader.loadImage(name);
		assertNotNull(name, image);
		assertTrue(name, image.getWidth() >= width && image.getHeight() >= height);
		return image;
	}

	@Test
	public void imagesLoad() throws Exception {
		image("ui", 85, 347);
		image("items", 194, 339);
		for (int n = 0; n < 8; n++) {
			image("stage" + n + "_0", 64, 32);
			image("stage" + n + "_1", 64, 32);
		}
		for (int i = 0; i < 4; i++) {
			image(GameConfig.imageNames[0][i], 96, 64);
		}
		for (int k = 0; k < SHEETS.length; k++) {
			int j = SHEETS[k];
			for (int i = 0; i < 4; i++) {
				image(GameConfig.imageNames[j][i], 22, 52);
				assertNotNull(ImageLoader.blendImages(GameConfig.imageNames[j][i], GameConfig.tintData[j][i]));
				assertNotNull(ImageLoader.blendImages(GameConfig.imageNames[j][i], GameConfig.paletteData[j][i]));
			}
		}
		held("s1_3", Axel.class, "spriteFrames");
		held("s2_3", Blaze.class, "frameData");
	}

	/** The held-items image covers every region the hero's table cuts from it ({sx, sy, w, h, ...} rows). */
	private static void held(String name, Class<?> hero, String table) throws Exception {
		Field field = hero.getDeclaredField(table);
		field.setAccessible(true);
		int width = 0, height = 0;
		for (short[] row : (short[][]) field.get(null)) {
			// Rows with a negative source x cut nothing and are skipped.
			if (row[0] >= 0) {
				width = Math.max(width, row[0] + row[2]);
				height = Math.max(height, row[1] + row[3]);
			}
		}
		image(name, width, height);
	}

	private static void wav(String name) throws Exception {
		InputStream in = World.openResource(World.class, name);
		assertNotNull(name, in);
		byte[] head = new byte[4];
		new DataInputStream(in).readFully(head);
		in.close();
		// A WAV file begins with the four bytes RIFF.
		assertEquals(name, "RIFF", new String(head, "US-ASCII"));
	}

	@Test
	public void soundsExist() throws Exception {
		// Sounds 0 to 60 and tracks 0 to 15, bounds included.
		for (int id = 0; id <= 60; id++) {
			wav("/snd" + id + ".wav");
		}
		for (int id = 0; id <= 15; id++) {
			wav("/mus" + id + ".wav");
		}
	}
}
