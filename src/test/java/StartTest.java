/*
 * Starts a fresh emulator and checks the startup screens in order (0, 100, 96, 7), with SOFT_LEFT
 * at the sound prompt turning sound on. It then checks that a press released before any frame
 * still moves the main menu cursor once, and that UP from the first entry wraps to the last.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosSoundPromptAndTitleLoaderLeadToTheMainMenuWhoseCursorWraps() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(100, 20000);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(7, 20000);
        assertEquals("[0, 100, 96, 7]", Emulator.screens.toString());
        assertEquals(true, GameCanvas.soundEnabled);

        int items = GameData.mainMenuItems.length;
        assertEquals(0, GameCanvas.mainMenuIndex);
        // A press let go before any frame saw it still moves the cursor, once.
        Emulator.frames(15); // the menu has slid in
        // Press and release with no frame in between; the four frames that follow must move the
        // cursor exactly one step, from 0 to 1.
        Emulator.key(Emulator.DOWN, true);
        Emulator.key(Emulator.DOWN, false);
        Emulator.frames(4);
        assertEquals(1, GameCanvas.mainMenuIndex);
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == 0);
        // UP from index 0 wraps to the last entry, items - 1.
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == items - 1);
        assertEquals(items - 1, GameCanvas.mainMenuIndex);
    }
}
