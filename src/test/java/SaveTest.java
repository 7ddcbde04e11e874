/*
 * Checks saving in the record store. The tests run in name order and build on one another: a sees
 * the empty store's defaults, and b equips a weapon that d still expects and e takes off. c
 * records a top-list score of 890, and d expects it as the best score next to its own 700.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save data in the record store (the emulator's memory store: empty when this JVM starts). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @Test
    public void a_withNoSaveTheGameStartsFromTheDefaults() throws Exception {
        Emulator.mainMenu();
        // An empty store gives no save strings, no top list, three unlinked items and no scores.
        assertNull(GameData.readSaveStrings());
        assertFalse(GameData.loadTopList());
        assertEquals(3, GameCanvas.playerRecord.getItemArray().length);
        for (UnitCard item : GameCanvas.playerRecord.getItemArray()) {
            assertEquals(PlayerData.NONE, item.getLinked());
        }
        assertEquals(0, GameCanvas.playerRecord.getScores().size());
    }

    @Test
    public void b_aWeaponEquippedInTheEquipmentScreenIsSavedAndRaisesTheFightersAttack() throws Exception {
        Emulator.mainMenu();
        Actor.loadEnemyStats();
        // The attack before equipping, read from the first row of the stat modifiers.
        int attack = Actor.statModifiers[0][0];
        // setState jumps straight to the equipment screen (74) without going through the menus.
        GameCanvas.setState(74);
        Emulator.waitForScreen(74, 5000);
        int weapon = 0;
        // Finds the first item of kind 1, the weapon; its index is also its cursor column.
        while (GameCanvas.playerRecord.getItemArray()[weapon].getKind() != 1) {
            weapon++;
        }
        final int col = weapon;
        while (GameCanvas.cursorCol != col) {
            Emulator.tap(Emulator.RIGHT, () -> GameCanvas.cursorCol == col);
        }
        // FIRE opens the item's action menu, and a second FIRE links the item to the current
        // fighter's code.
        Emulator.tap(Emulator.FIRE, () -> GameCanvas.actionMenuOpen);
        UnitCard card = GameCanvas.playerRecord.getItemArray()[weapon];
        Emulator.tap(Emulator.FIRE, () -> card.getLinked() != PlayerData.NONE);
        assertEquals(GameData.playerCodes[GameCanvas.currentPlayer], card.getLinked());
        // Leaving the equipment screen for 13 is the step after which the new PlayerData below can
        // load the link from the store.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(13, 5000);

        Actor.loadEnemyStats();
        // The new attack is the old attack plus the card's buffed attack power.
        assertEquals(attack + card.getBuffedAttackPower(), Actor.statModifiers[0][0]);
        // What the next start reads: the saved strings, loaded into a new PlayerData.
        PlayerData saved = new PlayerData();
        assertTrue(saved.load());
        assertEquals(card.getLinked(), saved.getItemArray()[weapon].getLinked());
        assertFalse(saved.getSkillArray()[0].isOwned());
    }

    @Test
    public void c_aRunWonToTheLastStageRecordsItsMoneyFromTheRewardScreen() throws Exception {
        fightInArcade(5);
        // The reward screen reads these fields: a time bonus of 800 plus a health bonus of 90
        // gives the 890 earned money checked below.
        Actor.resultPending = false;
        Actor.playerStats[15] = 2;
        GameCanvas.timeBonus = 800;
        GameCanvas.healthBonus = 90;
        GameCanvas.setState(65);
        // From 65 the game itself moves on to the reward screen (76). FIRE there leads to 101, by
        // which time the top list holds the run.
        Emulator.waitForScreen(76, 20000);
        assertEquals(890, GameCanvas.earnedMoney);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(101, 5000);
        assertTrue(GameData.loadTopList());
        // The newest top-list row ends with the money and the fighter's sprite type, e.g.
        // ",890,<type>".
        assertTrue(GameData.restopList[0].endsWith(",890," + GameCanvas.leftSpriteType));
    }

    @Test
    public void d_leavingAnArcadeMatchBanksTheMoneyAndTheRankingListsBothWithDateAndTime() throws Exception {
        fightInArcade(0);
        Actor.loadEnemyStats();
        int attack = Actor.statModifiers[0][0]; // with b's weapon
        // The money that leaving the match must bank.
        GameCanvas.earnedMoney = 700;
        GameCanvas.setState(11);
        // Pause entry 3 is exit; the first FIRE opens the confirmation and the second answers yes.
        while (GameCanvas.pauseIndex != 3) {
            Emulator.tap(Emulator.LEFT, () -> GameCanvas.pauseIndex == 3);
        }
        Emulator.tap(Emulator.FIRE, () -> GameCanvas.confirmExit);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(7, 20000);
        Actor.loadEnemyStats();
        assertEquals("the pause kept the fighter and its weapon", attack, Actor.statModifiers[0][0]);

        // Main menu entry 1 opens the ranking (97). It holds c's 890 first and d's 700 second, and
        // each score's first value is the current year.
        Emulator.tap(Emulator.DOWN, () -> GameCanvas.mainMenuIndex == 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(97, 5000);
        assertEquals(2, GameCanvas.playerRecord.getScores().size());
        IntRecord best = (IntRecord) GameCanvas.playerRecord.getScores().elementAt(0);
        assertEquals(890, best.getScore());
        assertEquals(700, ((IntRecord) GameCanvas.playerRecord.getScores().elementAt(1)).getScore());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), best.getValues()[0]);
    }

    @Test
    public void e_anItemThatAnotherFighterWearsIsTakenOffOnceThePromptIsConfirmedWithKey5() throws Exception {
        UnitCard card = null;
        // Finds the item that b linked; all others are still unlinked from a.
        for (UnitCard item : GameCanvas.playerRecord.getItemArray()) {
            if (item.getLinked() != PlayerData.NONE) {
                card = item; // b's weapon
            }
        }
        // Switches to the other fighter (0 and 1 swap), so the weapon is worn by someone else.
        GameCanvas.currentPlayer = (byte) (GameCanvas.currentPlayer == 0 ? 1 : 0);
        GameCanvas.setState(74);
        Emulator.waitForScreen(74, 5000);
        int col = 0;
        while (GameCanvas.playerRecord.getItemArray()[col] != card) {
            col++;
        }
        final int target = col;
        while (GameCanvas.cursorCol != target) {
            Emulator.tap(Emulator.RIGHT, () -> GameCanvas.cursorCol == target);
        }
        Emulator.tap(Emulator.FIRE, () -> GameCanvas.actionMenuOpen);
        // FIRE on an item another fighter wears opens the unequip prompt; key 5 confirms it and
        // unlinks the item.
        Emulator.tap(Emulator.FIRE, () -> GameCanvas.unequipPromptOpen);
        final UnitCard worn = card;
        Emulator.tap('5', () -> worn.getLinked() == PlayerData.NONE);
        assertEquals(PlayerData.NONE, card.getLinked());
        assertFalse(GameCanvas.unequipPromptOpen);
    }

    /** Into an arcade fight at the given stage (the loader and the curtain), from a menu. */
    private static void fightInArcade(int stage) throws Exception {
        Emulator.mainMenu();
        // Sets flag 4 and the arcade stage before state 9, which runs the loader and the curtain
        // and waits for the fight's screen 61.
        GameCanvas.setFlags(4);
        GameCanvas.arcadeStage = stage;
        GameCanvas.setState(9);
        Emulator.waitForScreen(61, 20000);
    }
}
