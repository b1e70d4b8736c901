package main;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots MicroEmulator's J2SE implementation of the MIDP API inside a plain JVM test, without a window or a
 * MIDlet, so that Image.createImage (from bytes or from a resource on the class path), mutable images and
 * their Graphics work. Call {@code Emulator.start()} first in any test that touches javax.microedition.lcdui
 * (e.g. in a @BeforeClass); it is cheap to call again. It does what org.microemu.app.Headless does, less
 * the MIDlet: a headless EmulatorContext and a J2SEDevice read from the default device.xml, set as the device.
 * The test JVM keeps running AWT threads afterwards; JUnit runners (surefire, JUnitCore) exit it anyway.
 */
public final class Emulator {
	private static boolean started;

	public static synchronized void start() {
		// Later calls return here, so the device is set only once per JVM. synchronized keeps
		// parallel callers from both passing this check.
		if (started) {
			return;
		}
		// This must be set before any AWT class loads, because AWT reads it only once.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			// The display receives the context that is still being built; it is complete before
			// anything asks for it.
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				// Class.getResourceAsStream resolves names with a leading '/' from the class path
				// root and others from package main.
				return Emulator.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				// No URL is ever opened.
				return false;
			}
		};
		try {
			DeviceFactory.setDevice(DeviceImpl.create(context, Emulator.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION,
					J2SEDevice.class));
		} catch (IOException e) {
			// Unchecked, so callers need no throws clause.
			throw new IllegalStateException(e.toString());
		}
		// Set only after the device is in place, so a failed start is tried again on the next
		// call.
		started = true;
	}
}
