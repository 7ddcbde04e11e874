/*
 * Checks the task mode (game mode 2, list screen 8). Pound and star page the list, and choosing a
 * locked task shows its requirement. winOnTime() runs a chosen task through its menus into a
 * fight, sets both fighters' hp and cuts the clock so the round ends on time, then returns to the
 * list. Result screen 94 means the task was won and grants its skill; 95 means it was lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TaskTest {
    @Test
    public void theListPagesALockedTaskShowsItsRequirementOneTaskIsWonAndTheNextLostOnItsLimit() throws Exception {
        Emulator.gameMode(2, 8);
        // Pound goes to the next page and star back to the previous one.
        Emulator.tap(Canvas.KEY_POUND, () -> GameCanvas.page == 1);
        Emulator.tap(Canvas.KEY_STAR, () -> GameCanvas.page == 0);
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.pageRow == 1);
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.pageRow == 2);
        Emulator.press(Emulator.FIRE); // task 3 needs task 2
        assertTrue(Main.canvas.showRequirement);
        // SOFT_RIGHT closes the requirement notice before the cursor moves up to task 1.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.tap(Emulator.UP, () -> GameCanvas.pageRow == 1);
        Emulator.tap(Emulator.UP, () -> GameCanvas.pageRow == 0);
        assertEquals("94", winOnTime(40)); // task 1 has no limits
        assertTrue(GameCanvas.playerRecord.getSkillArray()[0].isOwned());
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.pageRow == 1);
        // With 40 hp left the round is won on time, but task 2's 50 hp requirement fails, so the
        // result is 95 and skill 1 is not granted.
        assertEquals("95", winOnTime(40)); // task 2 needs 50 hp left
        assertFalse(GameCanvas.playerRecord.getSkillArray()[1].isOwned());
    }

    /** Starts the selected task, wins its round on time with the given hp and returns the result screen. */
    static String winOnTime(int hp) throws Exception {
        // The two FIREs lead to 69, then 13, and a third FIRE starts the fight, which
        // FightTest.toFight() waits for.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(69, 5000);
        Emulator.frames(10);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(13, 5000);
        Emulator.frames(10);
        Emulator.press(Emulator.FIRE);
        FightTest.toFight();
        // Own hp set to the given value and the opponent's to 30, e.g. 40 against 30, so the side
        // with more hp leads when the 2 remaining ticks run out.
        Actor.playerStats[0] = (short) hp;
        Actor.playerStats[1] = 30;
        GameCanvas.roundTicksLeft = 2;
        // Waits at most 2000 frames for either result screen.
        for (int i = 0; i < 2000 && GameCanvas.currentScreen != 94 && GameCanvas.currentScreen != 95; i++) {
            Emulator.frames(1);
        }
        // The result is read before FIRE leaves it. The return to the list (8) lets the next call
        // start from there.
        String result = "" + GameCanvas.currentScreen;
        Emulator.frames(15);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(8, 5000);
        Emulator.frames(10);
        return result;
    }
}
