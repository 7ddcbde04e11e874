import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetTest {
    /** The network menu is an entry of the main menu; joining with no game hosted ends in 58. */
    @Test
    public void joiningWhenNoGameIsHostedEndsInTheErrorDialog() throws Exception {
        System.setProperty("net.port", "5599"); // nothing listens here
        Emulator.mainMenu();
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == GameData.mainMenuItems.length - 1);
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == GameData.mainMenuItems.length - 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(73, 5000);
        Emulator.frames(10);
        Emulator.tap(Emulator.DOWN, () -> Main.canvas.modeIndex == 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(85, 5000);
        Emulator.frames(10);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(58, 10000);
        String seen = Emulator.screens.toString();
        assertTrue(seen, seen.endsWith("73, 85, 87, 56, 58]") && GameCanvas.hasFlag(16));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(73, 5000);
    }
}
