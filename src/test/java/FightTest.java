/*
 * Drives one arcade match end to end in a single emulator, with the tests run in name order so
 * each starts where the previous one left off. The first test gets into the fight by key presses
 * alone. The later ones write Actor.playerStats directly (as the assertions read it, 0 and 1 are
 * the fighters' hp and 15 and 16 their round wins), along with the round clock and a fighter's
 * frame, and then call the game's own methods. toFight and pause are the shared steps that bring
 * up the fight or the pause menu before each change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One arcade match in one emulator: the tests run in name order and go on from each other. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    @Test
    public void a_arcadeSelectLoadsAFightWhoseFirstRoundIsPlayedToTheNextRound() throws Exception {
        Emulator.gameMode(1, 70);
        while (GameCanvas.currentPlayer != 2) { // the fighter whose fireball e throws
            int player = GameCanvas.currentPlayer;
            // Each UP waits until currentPlayer changes, so the loop moves one fighter at a time.
            Emulator.tap(Emulator.UP, () -> GameCanvas.currentPlayer != player);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(71, 15000);
        Emulator.frames(10);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(9, 5000);
        Emulator.press(Emulator.FIRE); // harmless: nothing listens while loading
        Emulator.waitForScreen(61, 15000);
        Emulator.key(Emulator.FIRE, true); // harmless: nothing listens to the curtain
        Emulator.key(Emulator.FIRE, false);
        toFight();
        String seen = Emulator.screens.toString();
        // The expected screen path from the fighter select to the fight; endsWith tolerates the
        // menu history before it.
        assertTrue(seen, seen.endsWith("70, 71, 9, 99, 61, 62, 63, 64, 10]"));
        // The first round starts with player two at full hp.
        assertEquals(Actor.playerStats[1], Actor.maxHp);

        Emulator.key(Emulator.RIGHT, true);
        Emulator.frames(15);
        Emulator.key(Emulator.RIGHT, false);
        // Strikes until a side wins the round; the round ends once the winner stands still.
        for (int i = 0; i < 600 && GameCanvas.currentScreen == 10 && Actor.playerStats[15] + Actor.playerStats[16] == 0; i++) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitForScreen(65, 10000);
        // phaseState holds the winner as 0 or 1, so 15 + winner is the winner's count and 16 -
        // winner the loser's.
        int winner = GameCanvas.phaseState;
        assertEquals(1, Actor.playerStats[15 + winner]);
        assertEquals(0, Actor.playerStats[16 - winner]);
        Emulator.waitForScreen(66, 10000);
        Emulator.waitForScreen(61, 10000);
        assertEquals(1, Actor.playerStats[10]);
        // Exactly one round has been won in total once the next round's curtain (61) shows.
        assertEquals(1, Actor.playerStats[15] + Actor.playerStats[16]);
    }

    @Test
    public void b_theMatchGoesOnUntilOneSideHasTwoRoundsAndEndsOnlyWhenTheComputerHasThem() throws Exception {
        // Saves the real counts so the later tests continue the same match.
        short[] wins = { Actor.playerStats[15], Actor.playerStats[16] };
        short[][] cases = { { 1, 1 }, { 2, 1 }, { 1, 2 }, { 0, 2 } };
        // As asserted, canContinue stays true at 2:1, where player one has two wins, and becomes
        // false once player two has two.
        boolean[] goesOn = { true, true, false, false };
        for (int i = 0; i < cases.length; i++) {
            Actor.playerStats[15] = cases[i][0];
            Actor.playerStats[16] = cases[i][1];
            assertEquals("wins " + cases[i][0] + ":" + cases[i][1], goesOn[i], Main.canvas.canContinue());
        }
        Actor.playerStats[15] = wins[0];
        Actor.playerStats[16] = wins[1];
    }

    @Test
    public void c_aStrikeTakesItsTableDamageAndTheBlowToZeroGivesTheStrikerTheRound() throws Exception {
        toFight();
        pause();
        Emulator.tap(Emulator.LEFT, () -> GameCanvas.pauseIndex == 3); // onto exit; the next pause starts on resume
        short p1Wins = Actor.playerStats[15];
        // 10 hp minus the strike's 8 leaves 2, and the second strike takes player two through
        // zero.
        Actor.playerStats[1] = 10;
        Actor.playerOne.frameId = 1; // the strike frame: damageTable deals 8
        Actor.playerTwo.applyDamage(Actor.playerOne);
        assertEquals(2, Actor.playerStats[1]);
        assertEquals(p1Wins, Actor.playerStats[15]);
        Actor.playerTwo.applyDamage(Actor.playerOne);
        assertEquals(p1Wins + 1, Actor.playerStats[15]);
        // Player one's win shows as phaseState 0.
        assertEquals(0, GameCanvas.phaseState);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(65, 5000);
    }

    @Test
    public void d_whenTheClockRunsOutTheFighterWithMoreHpTakesTheRound() throws Exception {
        toFight(); // the third round, or the next stage after the reward screen
        GameCanvas.resumeStatus = 0; // as before any pause
        Main.instance.pauseApp(); // the phone's pause: the fight waits in the pause menu
        Main.instance.startApp();
        Emulator.waitForScreen(11, 2000);
        // Busy-waits with no time-out until the canvas sets showResumeHint.
        while (!Main.canvas.showResumeHint) {
            Thread.sleep(10);
        }
        Emulator.press(javax.microedition.lcdui.Canvas.KEY_POUND);
        Emulator.frames(20);
        short p2Wins = Actor.playerStats[16];
        // Player one has 30 hp and player two 40, with two ticks left. On resume the clock runs
        // out and player two, with more hp, takes the round (phaseState 1).
        Actor.playerStats[0] = 30;
        Actor.playerStats[1] = 40;
        GameCanvas.roundTicksLeft = 2;
        Emulator.press(Emulator.FIRE); // the pause menu's first entry: resume
        Emulator.waitForScreen(65, 5000);
        assertEquals(1, GameCanvas.phaseState);
        assertEquals(p2Wins + 1, Actor.playerStats[16]);
        assertEquals(0, GameCanvas.roundTicksLeft);
    }

    @Test
    public void e_aFireballThatMeetsAnOpenFighterHitsHimOnceAndKnocksHimDown() throws Exception {
        toFight();
        pause();
        Actor.playerStats[1] = 100;
        short[] box = new short[4];
        for (int motion : new int[] { 0, 7 }) { // a flying (state 0) and a falling (state 1) fireball
            Actor.playerTwo.clearFlags(); // neither guarding nor down
            // << 8 puts the hit-box centre on the same scale as posX and posY, so the fireball
            // starts inside player two.
            Actor.playerTwo.getHitBox(0, box);
            Actor fireball = Actor.playerOne.spawnChild(Actor.playerOne, 8, motion);
            fireball.posX = (box[0] + box[2]) / 2 << 8;
            fireball.posY = (box[1] + box[3]) / 2 << 8;
            int hp = Actor.playerStats[1];
            // One update makes the hit; the hp drop is then compared with one direct applyDamage,
            // which proves the fireball struck once.
            fireball.updateByType();
            int drop = hp - Actor.playerStats[1];
            assertEquals("knocked down", 18, Actor.playerTwo.state);
            hp = Actor.playerStats[1];
            Actor.playerTwo.applyDamage(fireball); // the damage of one hit
            assertEquals("state " + fireball.state, hp - Actor.playerStats[1], drop);
            // Frees the fireball's slot so the second case does not leave two fireballs in play.
            GameCanvas.releaseEntity(fireball.slot);
        }
    }

    /** Waits for the fight (10); FIRE advances the pre-fight dialogue (63) and the reward (76). */
    static void toFight() throws Exception {
        // At most 1000 steps. FIRE moves on from 63 and 76, and any other screen just waits a
        // frame.
        for (int i = 0; i < 1000 && GameCanvas.currentScreen != 10; i++) {
            if (GameCanvas.currentScreen == 63 || GameCanvas.currentScreen == 76) {
                Emulator.press(Emulator.FIRE);
            } else {
                Emulator.frames(1);
            }
        }
        Emulator.waitForScreen(10, 1000);
    }

    /** Opens the pause menu with the right soft key; the fight stands still behind it. */
    static void pause() throws Exception {
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(11, 2000);
        Emulator.frames(20);
    }
}
