/*
 * Test helper that boots the game once in a headless MicroEmulator thread, records each screen
 * change by polling GameCanvas.currentScreen every 5 ms, and sends key events through the
 * display's serial queue. Waits are counted in painted frames (GameCanvas.tickCount) with a stall
 * time-out, so a slow machine does not fail the tests. start must run before any other call;
 * mainMenu and gameMode build on it, and later calls reuse the running game.
 */
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Starts the MIDlet Main in headless MicroEmulator (one per test JVM; surefire forks a JVM per
 * test class) and drives the canvas through its own key methods.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Every screen the game showed, in order, as seen by polling currentScreen. */
    public static final Vector screens = new Vector();

    public static synchronized void start() throws Exception {
        // A non-null Main.canvas means the game already runs in this JVM, so a second call returns
        // at once.
        if (Main.canvas != null) {
            return;
        }
        // Set before the emulator thread starts, so AWT never tries to open a window.
        System.setProperty("java.awt.headless", "true");
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
            }
        });
        // Daemon threads let the JVM exit when the tests finish.
        emulator.setDaemon(true);
        emulator.start();
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                int last = Integer.MIN_VALUE;
                while (true) {
                    // Only changes are recorded, so a screen shown twice in a row appears once,
                    // and a screen that lasts under 5 ms can be missed.
                    if (Main.canvas != null && GameCanvas.currentScreen != last) {
                        last = GameCanvas.currentScreen;
                        screens.addElement(new Integer(last));
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        // Waits up to 20 s for the canvas. On time-out it returns without error, and the later
        // waits fail instead.
        long end = System.currentTimeMillis() + 20000;
        while (Main.canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Starts the game once: answers the sound prompt (on) and waits for the main menu. */
    public static void mainMenu() throws Exception {
        start();
        // Screen 7 already in the history means an earlier test in this JVM is past the prompt
        // (100).
        if (!screens.contains(new Integer(7))) {
            waitForScreen(100, 20000);
            press(SOFT_LEFT);
            waitForScreen(7, 20000);
        }
    }

    /** From the main menu to the game-mode menu (67) and its entry: 0 practice, 1 arcade, 2 tasks. */
    public static void gameMode(int entry, int screen) throws Exception {
        mainMenu();
        frames(10);
        press(FIRE);
        waitForScreen(67, 5000);
        frames(10);
        // Moves RIGHT one entry per tap, each tap waiting for subMenuIndex to change, so entry
        // must be a reachable index or the loop does not end.
        while (GameCanvas.subMenuIndex != entry) {
            int index = GameCanvas.subMenuIndex;
            tap(RIGHT, () -> GameCanvas.subMenuIndex != index);
        }
        press(FIRE);
        waitForScreen(screen, 5000);
        frames(10);
    }

    /**
     * Waits until the game shows the screen and has painted it twice; fails once the game has drawn
     * the time-out's worth of frames (80 ms each) without it, or no frame for the whole time-out.
     */
    public static void waitForScreen(int screen, long millis) throws Exception {
        // millis / 80 turns the time into a frame budget: 5000 ms allows 62 frames.
        if (!await(() -> GameCanvas.currentScreen == screen, (int) (millis / 80), millis)) {
            throw new AssertionError("screen " + screen + " not reached; now " + GameCanvas.currentScreen
                    + ", seen " + screens);
        }
        frames(2);
    }

    /**
     * Waits until the game has drawn the given number of frames (GameCanvas.tickCount), however
     * slow the machine; returns early once no frame has come for 3 s (a screen that draws none).
     */
    public static void frames(int count) throws Exception {
        // The condition never holds, so only the frame count or the stall ends the wait.
        await(() -> false, count, 3000);
    }

    /**
     * Waits until done holds, the game has drawn the given number of frames, or no frame has come
     * for stallMillis; returns whether done holds.
     */
    static boolean await(BooleanSupplier done, int count, long stallMillis) throws Exception {
        int last = GameCanvas.tickCount;
        long stall = System.currentTimeMillis() + stallMillis;
        while (!done.getAsBoolean() && count > 0 && System.currentTimeMillis() < stall) {
            Thread.sleep(2);
            int now = GameCanvas.tickCount;
            if (now != last) {
                // Subtracting the difference counts every frame drawn between two polls, so
                // skipped ticks are not lost. Each new frame restarts the stall clock.
                count -= now - last;
                last = now;
                stall = System.currentTimeMillis() + stallMillis;
            }
        }
        return done.getAsBoolean();
    }

    /** Presses and releases a key as the phone would: down for two frames. */
    public static void press(int code) throws Exception {
        key(code, true);
        frames(2);
        key(code, false);
        frames(1);
    }

    /** Hands a key event to the display's event thread, which also paints, as the phone does. */
    static void key(int code, boolean down) {
        // Returns at once; the key reaches the canvas later on the event thread, which is why
        // callers wait frames afterwards.
        javax.microedition.lcdui.Display.getDisplay(Main.instance).callSerially(() -> {
            if (down) {
                Main.canvas.keyPressed(code);
            } else {
                Main.canvas.keyReleased(code);
            }
        });
    }

    /** Presses a key and releases it as soon as the game has seen it (one step of a menu). */
    public static void tap(int code, BooleanSupplier seen) throws Exception {
        key(code, true);
        // Waits for up to 3000 / 80 = 37 frames or a 3 s stall, and releases the key even if seen
        // never holds.
        await(seen, 3000 / 80, 3000);
        key(code, false);
        frames(1);
    }
}
