/*
 * Three separate checks of media through a running game. The tinted image sets are freed when a
 * fighter is disposed and loaded again by the next render. Music's current track survives hiding
 * and showing the canvas but not stopAll. Vibration requests are recorded by wrapping the
 * MicroEmulator device in a dynamic proxy. Reflection reads Music.current and sets Main.instance.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Images released and drawn again, sounds and music, vibration. */
public class MediaTest {
	@Test
	public void releasedImagesAreLoadedAgainInTheirColouring() {
		// 409600 is 100 << 12, so the hero stands 100 px left of the view's centre and the tinted
		// MOHICAN stands on it.
		Play.game(1).pos.set(World.cameraX - 409600, 880640, 0);
		Fighter tinted = World.spawn(30, World.cameraX, 880640, 0, 1, 0, 0); // MOHICAN, colouring 1
		Fighter other = World.spawn(10, World.cameraX + 409600, 880640, 0, 1, 0, 0);
		Play.frames(1);
		Image screen = Image.createImage(World.viewWidth, World.viewHeight);
		World.render(screen.getGraphics());
		// The tinted MOHICAN's sheet is loaded by the render.
		assertNotNull(GameConfig.tintedImageSets[5][0]);
		other.markRemoved(); // dropped next frame: Fighter.dispose releases every sheet's images
		Play.frames(1);
		assertNull(GameConfig.tintedImageSets[5][0]);
		World.render(screen.getGraphics());
		assertNotNull(GameConfig.tintedImageSets[5][0]);
		int[] pixel = new int[1];
		// World to screen: subtract the camera, add half the view and shift right by 12 for
		// pixels; 40960 samples 10 px above the feet.
		screen.getRGB(pixel, 0, 1, tinted.pos.x - World.cameraX + World.halfWidth >> 12,
				tinted.pos.y - World.cameraY + World.halfHeight - 40960 >> 12, 1, 1);
		// From 0xe08020 to 0x8020e0, each channel takes the next channel's value: red gets green's
		// 80, green gets blue's 20 and blue gets red's e0.
		assertEquals("MOHICAN 0xe08020 in colouring 1", 0x8020e0, pixel[0] & 0xffffff);
	}

	@Test
	public void musicStoppedWhileHiddenResumesItsTrackAndStopAllForgetsIt() throws Exception {
		Play.game(1);
		Field current = Music.class.getDeclaredField("current");
		current.setAccessible(true);
		int track = current.getInt(null); // the stage's track
		Play.canvas.hideNotify(); // a call comes in: Music.pause
		Play.canvas.showNotify(); // back: Music.resume
		assertEquals(track, current.getInt(null));
		// stopAll clears the remembered track, so the following resume leaves current at -1.
		Music.stopAll();
		Music.resume();
		assertEquals("nothing to resume", -1, current.getInt(null));
	}

	/**
	 * Static and shared, filled only by the recording proxy; only the vibration test reads it.
	 */
	private static StringBuffer vibrations = new StringBuffer();

	/** The device, recording the vibrations asked of it. */
	private static Device recording(final Device device) {
		return (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
				new InvocationHandler() {
					// Every call is forwarded to the real device; vibrate's first argument is also
					// appended, followed by a space.
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("vibrate")) {
							vibrations.append(args[0]).append(' ');
						}
						return method.invoke(device, args);
					}
				});
	}

	@Test
	public void vibrationFollowsItsOption() throws Exception {
		Play.title();
		Field instance = Main.class.getDeclaredField("instance"); // set by Main.startGame, which starts the frame thread
		instance.setAccessible(true);
		// No frame thread is started here, so a fresh Main is stored directly, and the finally
		// block sets it back to null.
		instance.set(null, new Main());
		Device device = DeviceFactory.getDevice();
		// The proxy replaces the device until the finally block puts the real one back.
		DeviceFactory.setDevice(recording(device));
		try {
			Play.tap(-7); // title: EXIT, then down to VIBRATION
			Play.tap(Play.DOWN);
			Play.tap(Play.DOWN);
			Play.tap(Play.DOWN);
			Play.tap(Play.RIGHT); // off: no vibration
			Play.tap(Play.RIGHT); // on: a short one
			// Switching the option off asks for nothing; switching it on asks for a single 100.
			assertEquals("100 ", vibrations.toString());
			Play.start(1);
			Play.tap(Canvas.KEY_NUM7); // police call: a long one
			assertEquals("100 300 ", vibrations.toString());
			Play.title();
			// Clearing the options turns vibration off, so the next police call spends the bomb
			// without vibrating.
			GameCanvas.options = 0;
			Play.start(1);
			Play.tap(Canvas.KEY_NUM7);
			assertEquals(0, World.bombs[0]); // called, without vibrating
			assertEquals("100 300 ", vibrations.toString());
		} finally {
			DeviceFactory.setDevice(device);
			instance.set(null, null);
		}
	}
}
