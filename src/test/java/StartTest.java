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
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.mainMenuIndex == 1);
        assertEquals(1, GameCanvas.mainMenuIndex);
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == 0);
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == items - 1);
        assertEquals(items - 1, GameCanvas.mainMenuIndex);
    }
}
