/*
 * Plays the practice mode (game mode 0, screen 80) through its three tutorial steps. Each step
 * must ignore an unrelated key ('5') and advance only on its own key, and the exit in the pause
 * menu must lead back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest {
    @Test
    public void eachTutorialStepWaitsForItsOwnKeyAndTheExitLeadsBackToTheMainMenu() throws Exception {
        Emulator.gameMode(0, 80);
        Emulator.press(Emulator.FIRE); // chooses the fighter; no step may take it
        Emulator.waitForScreen(10, 30000);
        // Practice puts the same fighter type on both sides.
        assertEquals(GameCanvas.leftSpriteType, GameCanvas.rightSpriteType);
        int[] keys = { Emulator.FIRE, '1', '*' }; // the steps of strings.txt rows 239..241
        for (int step = 0; step < keys.length; step++) {
            stepShown();
            // eventIndex must still equal step after the wrong key, and step + 1 after the right
            // one.
            Emulator.press('5'); // a key no step names
            assertEquals(step, GameCanvas.eventIndex);
            stepShown();
            Emulator.press(keys[step]);
            assertEquals(step + 1, GameCanvas.eventIndex);
        }
        // Finishing the last step marks the stage done; SOFT_RIGHT then opens the pause menu (11).
        assertTrue(GameCanvas.stageDone);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(11, 2000);
        Emulator.frames(15);
        Emulator.tap(Emulator.LEFT, () -> GameCanvas.pauseIndex == 3); // the last entry: exit
        Emulator.press(Emulator.FIRE);
        Emulator.frames(5);
        Emulator.press(Emulator.FIRE); // yes
        Emulator.waitForScreen(7, 20000);
    }

    /** Waits until the step is shown (motion 17 hides it) and player one stands, as steps need. */
    static void stepShown() throws Exception {
        // Waits at most 100 frames; pressing keys earlier could hit a hidden step or a fighter
        // that is not standing.
        for (int i = 0; i < 100 && (GameCanvas.eventActor.motion == 17 || Actor.playerOne.state != 0); i++) {
            Emulator.frames(1);
        }
    }
}
