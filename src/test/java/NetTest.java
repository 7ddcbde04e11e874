/*
 * Tests network play between two JVMs: this one joins, and a child process running NetPeer hosts
 * on loopback. Both use one free port, passed as the net.port property. A daemon thread copies the
 * child's merged output into peerLog, and the test both waits on and asserts the child's
 * "s_gameStatus=" lines. networkMenu() is shared with NetPeer, which starts from the same main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class NetTest {
    /** From the main menu to the network menu (73, the next-to-last main menu entry) and its entry. */
    static void networkMenu(int entry, int screen) throws Exception {
        // From index 0, UP wraps to the last entry and then reaches the next-to-last one. Each tap
        // waits for its target index.
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == GameData.mainMenuItems.length - 1);
        Emulator.tap(Emulator.UP, () -> GameCanvas.mainMenuIndex == GameData.mainMenuItems.length - 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(73, 5000);
        Emulator.frames(10);
        // Entry 0 hosts and entry 1 joins; only the join needs the extra move down.
        if (entry == 1) {
            Emulator.tap(Emulator.DOWN, () -> Main.canvas.modeIndex == 1);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(screen, 5000);
        Emulator.frames(10);
    }

    /**
     * This game joins one hosted by a second game process (NetPeer) on loopback: each side's keys
     * move its own fighter, the host's pause shows 78 here, the host's hits lower this fighter's
     * hp, and the match ends on the record (83), lost here because the host won. Then, the host
     * gone, joining again ends in the error dialog (58).
     */
    @Test
    public void twoGamesFightAMatchOverTheLinkRecordItAndAJoinWithNoHostFails() throws Exception {
        String port; // a free one, so that test runs side by side on one machine don't meet
        // Port 0 makes the system pick a free port. The socket is closed at the end of the try
        // block so the peer can bind that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        System.setProperty("net.port", port);
        // Under Maven Surefire the test class path is in surefire.test.class.path. Otherwise the
        // JVM's own class path is used, so the child can load NetPeer and the game.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Dnet.port=" + port, "-cp", classPath, "NetPeer").redirectErrorStream(true).start();
        // StringBuffer is synchronized, which matters because the reader thread appends to it
        // while the test thread searches it.
        StringBuffer peerLog = new StringBuffer();
        // The loop ends when the peer's output stream closes, and read errors just end the thread.
        Thread reader = new Thread(() -> {
            try {
                BufferedReader lines = new BufferedReader(new InputStreamReader(peer.getInputStream()));
                for (String line; (line = lines.readLine()) != null;) {
                    peerLog.append(line).append('\n');
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread cannot keep this JVM alive after the test.
        reader.setDaemon(true);
        reader.start();
        try {
            Emulator.mainMenu();
            networkMenu(1, 85);
            // Waits up to 600 frames for the peer to log status 55 before pressing FIRE to join.
            for (int i = 0; i < 600 && peerLog.indexOf("s_gameStatus=55") < 0; i++) {
                Emulator.frames(1);
            }
            Emulator.press(Emulator.FIRE);
            Emulator.waitForScreen(59, 10000);
            Emulator.frames(10);
            Emulator.press(Emulator.FIRE);
            Emulator.waitForScreen(10, 60000);
            // playerOne is the host's fighter and playerTwo is this game's own.
            int hostX = Actor.playerOne.posX, ownX = Actor.playerTwo.posX;
            Emulator.key(Emulator.LEFT, true);
            Emulator.frames(15);
            Emulator.key(Emulator.LEFT, false);
            assertTrue("own fighter moved", Actor.playerTwo.posX < ownX);
            // The host's pause shows 78 here, and the fight screen (10) comes back when the host
            // resumes.
            Emulator.waitForScreen(78, 20000);
            Emulator.waitForScreen(10, 20000);
            assertTrue("host's fighter moved", Actor.playerOne.posX > hostX);
            // playerStats[1] is read as this fighter's hp; waits up to 300 frames for the host's
            // hits to lower it.
            int hp = Actor.playerStats[1];
            for (int i = 0; i < 300 && Actor.playerStats[1] == hp; i++) {
                Emulator.frames(1);
            }
            assertTrue("the host's hits lower this fighter's hp", Actor.playerStats[1] < hp);
            // This phone's clock runs out first in each round; the host still judges the rounds.
            for (int i = 0; i < 1500 && GameCanvas.currentScreen != 83; i++) {
                if (GameCanvas.currentScreen == 10) {
                    GameCanvas.roundTicksLeft = Math.min(GameCanvas.roundTicksLeft, 2);
                }
                Emulator.frames(1);
            }
            Emulator.waitForScreen(83, 1000);
            assertEquals(1, GameCanvas.playerRecord.getLosses());
            peer.waitFor();
            // The peer must have paused (77) and reached the record (83).
            assertTrue(peerLog.toString(), peerLog.indexOf("s_gameStatus=77") > 0 && peerLog.indexOf("s_gameStatus=83") > 0);
            // Both sides must end the same number of rounds. \b stops a match on longer numbers
            // such as 650, and the -1 limit keeps trailing empty pieces, so pieces minus one
            // equals the count.
            assertEquals("round ends", peerLog.toString().split("s_gameStatus=65\\b", -1).length - 1,
                    Emulator.screens.toString().split("\\b65\\b", -1).length - 1);
            Emulator.frames(10);
            // Once the host has exited, SOFT_RIGHT returns to the network menu, where FIRE opens
            // the join screen again (modeIndex is still 1). Joining then fails with the error
            // dialog 58 and sets flag 16.
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.waitForScreen(73, 5000);
            Emulator.frames(10);
            Emulator.press(Emulator.FIRE);
            Emulator.waitForScreen(85, 5000);
            Emulator.frames(10);
            Emulator.press(Emulator.FIRE);
            Emulator.waitForScreen(58, 10000);
            assertTrue(GameCanvas.hasFlag(16));
        } finally {
            // Kills the peer even when an assertion fails, so it never outlives the test.
            peer.destroy();
        }
    }
}
