/*
 * Runs the game as a MIDlet. The first start shows a World screen, and later starts create a
 * GameCanvas, make it current and launch a thread that updates it at a fixed rate until stop is
 * called. Static fields share the running instance, the frame counter and the shake counter with
 * other code. Once stop ends the loop, music is stopped and the MIDlet reports itself destroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {
    private static Main instance = null;
    private static int frameDelay = 62;
    public static int frameCount;
    public static int shakeTicks;
    public static GameCanvas canvas;
    private static boolean running = false;
    public static int startCount = 0;

    /**
     * Polls the clock and updates once at least frameDelay ms have passed. The delay is 62 ms, or
     * 248 ms while shakeTicks is positive, so a 3-tick shake spans about 744 ms.
     */
    public void run() {
        long lastTime = System.currentTimeMillis();
        running = false;
        canvas.init();
        try {
            while (!running) {
                long now = System.currentTimeMillis();
                long delta = now - lastTime;
                if (shakeTicks > 0) {
                    frameDelay = 4 * 62;
                } else {
                    frameDelay = 62;
                }
                if (delta >= frameDelay) {
                    // Moves lastTime to now, so any time beyond frameDelay is dropped rather than
                    // carried into the next frame.
                    lastTime += delta;
                    canvas.update();
                    if (shakeTicks > 0) {
                        shakeTicks--;
                    }
                    frameCount++;
                }
                Thread.yield();
            }
            Music.stopAll();
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrateShort() {
        // Vibrates only after startGame has stored the instance and while bit 1 of the options is
        // set.
        if (instance != null && (GameCanvas.options & 1) > 0) {
            Display.getDisplay(instance).vibrate(100);
        }
    }

    public static void vibrateLong() {
        if (instance != null && (GameCanvas.options & 1) > 0) {
            Display.getDisplay(instance).vibrate(300);
        }
    }

    protected void startApp() {
        if (startCount == 0) {
            new World(this).show();
            startCount++;
        } else {
            startGame();
        }
    }

    public static void stop() {
        running = true;
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void onStop() {
    }

    /**
     * Once a canvas exists, a later call only calls showNotify, so repeated starts do not launch
     * another update thread.
     */
    public void startGame() {
        if (canvas == null) {
            Main self = this;
            canvas = new GameCanvas();
            Main.instance = self;
            frameCount = 0;
            shakeTicks = 0;
            Input.reset();
            Display.getDisplay(self).setCurrent(canvas);
            Thread th = new Thread(self);
            th.start();
        } else {
            canvas.showNotify();
        }
    }

    public void stopGame() {
        onStop();
    }

    public void resumeGame() {
        startGame();
    }
}
