/*
 * Drives one emulated game session through the main menu's own screens by pressing keys and
 * reading the game's static fields. The tests run in name order because they share that session:
 * open() answers the sound prompt only when the menu is not already showing, each test but the
 * last returns to the menu with back(), and the last one ends the MIDlet, so nothing can run after
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's own screens, the phone's pause and leaving; the last test ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuScreensTest {
    /** Reaches the main menu (sound off at the prompt), moves the cursor to the entry and opens it. */
    static void open(int screen) throws Exception {
        Emulator.start();
        // On the first call the game is still starting; on later calls the previous test has
        // already left it on the main menu (7).
        if (GameCanvas.currentScreen != 7) {
            Emulator.waitForScreen(100, 20000);
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.waitForScreen(7, 20000);
        }
        // Screen 7 means staying on the menu itself. Otherwise the cursor moves down one entry at
        // a time, and each tap waits until the index really changes, until the entry under it
        // opens the wanted screen.
        while (screen != 7 && GameData.mainMenuItems[GameCanvas.mainMenuIndex] != screen) {
            int index = GameCanvas.mainMenuIndex;
            Emulator.tap(Emulator.DOWN, () -> GameCanvas.mainMenuIndex != index);
        }
        if (screen != 7) {
            Emulator.press(Emulator.FIRE);
            Emulator.waitForScreen(screen, 3000);
        }
    }

    /** Waits up to 3 s of frames for the condition, then lets the frame that met it finish. */
    static void until(BooleanSupplier done) throws Exception {
        // The second wait makes sure the frame in which the condition became true has completed,
        // so anything that frame sets after the check is visible.
        Emulator.await(done, 3000 / 80, 3000);
        int frame = GameCanvas.frameCount;
        Emulator.await(() -> GameCanvas.frameCount != frame, 3000 / 80, 3000);
    }

    static void back() throws Exception {
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(7, 3000);
    }

    @Test
    public void a_volumeUpTurnsSoundOnAndStartsTheMenuTrackDownStopsAtZero() throws Exception {
        open(18);
        assertEquals(false, GameCanvas.soundEnabled);
        // Sound was declined at the prompt, so raising the volume from 0 to 1 is what switches it
        // on. One more frame lets the menu track (1) start.
        Emulator.tap(Emulator.UP, () -> GameCanvas.volume == 1);
        until(() -> true);
        assertEquals(true, GameCanvas.soundEnabled);
        assertEquals(1, GameCanvas.currentTrack);
        assertTrue(GameCanvas.bgmPlayer.getControl("VolumeControl") != null);
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.volume == 0);
        // A second DOWN at volume 0 must leave it at 0, not go below.
        Emulator.press(Emulator.DOWN);
        assertEquals(0, GameCanvas.volume);
        back();
    }

    @Test
    public void b_helpLeftOnTheFirstPageOnlyClampsAPageChangeResetsTheScroll() throws Exception {
        open(22);
        // With the scroll at 15, LEFT on page 0 changes neither the page nor the scroll. RIGHT to
        // page 1 then resets the scroll to 0.
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.scrollOffset == 15);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, GameCanvas.helpPage);
        assertEquals(15, GameCanvas.scrollOffset);
        Emulator.tap(Emulator.RIGHT, () -> GameCanvas.helpPage == 1);
        assertEquals(0, GameCanvas.scrollOffset);
        back();
    }

    @Test
    public void c_aboutScrollsTheCreditsDownAndUp() throws Exception {
        open(6);
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.scrollOffset == 15);
        Emulator.tap(Emulator.UP, () -> GameCanvas.scrollOffset == 0);
        back();
    }

    @Test
    public void d_thePhonesPauseStopsTheMusicAndResumeWaitsForPound() throws Exception {
        open(7);
        assertEquals(1, GameCanvas.currentTrack);
        // pauseApp releases the music player. After startApp the resume hint swallows keys, so
        // DOWN leaves the cursor unchanged until pound clears the hint.
        Main.instance.pauseApp();
        assertEquals(null, GameCanvas.bgmPlayer);
        Main.instance.startApp();
        until(() -> Main.canvas.showResumeHint);
        assertTrue(Main.canvas.showResumeHint);
        int index = GameCanvas.mainMenuIndex;
        Emulator.press(Emulator.DOWN);
        assertEquals(index, GameCanvas.mainMenuIndex);
        Emulator.press(Canvas.KEY_POUND);
        assertEquals(false, Main.canvas.showResumeHint);
        assertEquals(7, GameCanvas.currentScreen);
    }

    @Test
    public void e_exitAsksThenTheClosingOverlaysLeftSoftKeyRequestsTheUrlAndEndsTheMidlet() throws Exception {
        open(7);
        // The first SOFT_RIGHT asks to exit, the second cancels, and the third asks again.
        // SOFT_LEFT then confirms and shows the promo overlay.
        Emulator.tap(Emulator.SOFT_RIGHT, () -> GameCanvas.confirmExit);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(false, GameCanvas.confirmExit);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(true, Main.showPromo);
        // Holding SOFT_LEFT on the overlay for 30 frames ends the MIDlet: the canvas is dropped
        // and the game is marked stopped.
        Emulator.key(Emulator.SOFT_LEFT, true);
        Emulator.frames(30);
        assertEquals(null, Main.canvas);
        assertEquals(true, GameCanvas.stopped);
    }
}
