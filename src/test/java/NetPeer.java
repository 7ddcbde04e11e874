/**
 * The other phone of NetTest, run as a second game process: it hosts a network game on loopback,
 * walks its fighter right, pauses once and resumes, then in each round walks up to the other
 * fighter, hits it and lets the time run out, and leaves once its record (83) shows.
 */
public class NetPeer {
    public static void main(String[] args) throws Exception {
        // Takes the host side: network menu entry 0 leads to screen 84, then 86 and 54. The 120 s
        // wait covers the time until the joining game connects and the fight (10) begins.
        Emulator.mainMenu();
        NetTest.networkMenu(0, 84);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(86, 15000);
        Emulator.frames(10);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(54, 5000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(10, 120000);
        // This walk to the right is what NetTest checks as the host's fighter moving.
        Emulator.key(Emulator.RIGHT, true);
        Emulator.frames(15);
        Emulator.key(Emulator.RIGHT, false);
        Emulator.frames(20);
        // The pause (77 here) is what the joining game sees as 78; the second SOFT_RIGHT resumes
        // the fight.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(77, 5000);
        Emulator.frames(30);
        Emulator.press(Emulator.SOFT_RIGHT);
        // The loop is bounded at 200 passes of 10 frames each, and it stops as soon as the record
        // (83) shows.
        for (int i = 0; i < 200 && GameCanvas.currentScreen != 83; i++) {
            if (GameCanvas.currentScreen == 10) {
                // each round: walk up to the other fighter, hit it, and let the time run out
                Emulator.key(Emulator.RIGHT, true);
                Emulator.frames(40);
                Emulator.key(Emulator.RIGHT, false);
                for (int hits = 0; hits < 10; hits++) {
                    Emulator.press(Emulator.FIRE);
                }
                // Cuts the round clock to at most 2 ticks so the round ends soon after the hits.
                // Math.min keeps a value that is already lower.
                GameCanvas.roundTicksLeft = Math.min(GameCanvas.roundTicksLeft, 2);
            }
            Emulator.frames(10);
        }
        Emulator.frames(10);
        // The explicit exit is what lets peer.waitFor() in NetTest return.
        System.exit(0);
    }
}
