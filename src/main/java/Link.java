/*
 * Sets up and runs a socket link between two phones on background threads. Each Link instance does
 * one step in run: listen and handshake, connect and list the address, or the joining side's
 * handshake. start then launches a reader thread that copies every incoming packet into the static
 * fields. send writes the same layout each frame (screen, keys, tap, down, dash, 25 stat shorts,
 * four positions, phase), so the writer and the reader must keep the same field order and count.
 * Any I/O failure goes through broken, which closes the link and switches the screen, and close
 * resets the shared static state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The link of a network game (flag 16) between two phones: the host listens on socket://:PORT,
 * the joining phone connects to socket://HOST:PORT (MIDlet properties Net-Host and Net-Port, else
 * the system properties net.host and net.port). After the fighters and options are exchanged,
 * each side sends one packet a frame (syncState): its screen, its keys, and the host's match
 * state; a thread reads the other side's packets.
 */
public class Link implements Runnable {
    static StreamConnectionNotifier notifier;
    static StreamConnection connection;
    static DataInputStream in;
    static DataOutputStream out;
    /** This phone joined: its fighter is player two. */
    static boolean client;
    /**
     * Stays -1 until the first packet arrives; start resets it so a new link does not see the last
     * link's screen.
     */
    static int remoteScreen = -1;
    /**
     * The reader ORs remoteTap and remoteDash, so taps from several packets accumulate. sentTap
     * and sentDash are ORed into the next packet and cleared once it is written.
     */
    static int remoteTap, remoteDown, remoteDash, sentTap, sentDash;
    /** The host's round decision (GameCanvas.phaseState), -1 while the round runs. */
    static int hostPhase = -1;
    /**
     * Its length of 25 sets how many shorts both send and the reader move, so Actor.playerStats
     * must hold at least 25 entries.
     */
    static short[] hostStats = new short[25];
    static int[] hostPos = new int[4];
    static boolean peerPaused;
    private final int step;

    private Link(int step) {
        this.step = step;
    }

    /**
     * The MIDlet property wins; the system key is lower-cased. "Port" looks up Net-Port, then
     * net.port, then falls back to def.
     */
    static String setting(String name, String def) {
        String value = Main.instance.getAppProperty("Net-" + name);
        if (value == null) {
            value = System.getProperty("net." + name.toLowerCase());
        }
        return value != null ? value : def;
    }

    /** 55: listen for the joining phone. */
    static void host() {
        // Closes any earlier link first, so the new notifier does not sit beside an old
        // connection.
        close();
        client = false;
        new Thread(new Link(55)).start();
    }

    /** 56: look for a hosted game; found, it is listed on 59, else 58. */
    static void join() {
        close();
        client = true;
        new Thread(new Link(56)).start();
    }

    /** 60: the chosen game is joined. */
    static void connect() {
        new Thread(new Link(60)).start();
    }

    public void run() {
        try {
            if (step == 55) {
                // The host reads the joiner's fighter before it sends its own fighter and flags.
                // Step 60 on the joining phone writes first and then reads, so the two sides never
                // both wait to read.
                notifier = (StreamConnectionNotifier) Connector.open("socket://:" + setting("Port", "5500"));
                open(notifier.acceptAndOpen());
                GameCanvas.rightSpriteType = in.readInt();
                out.writeInt(GameCanvas.leftSpriteType);
                out.writeInt(GameCanvas.flagBits);
                out.flush();
                start();
            } else if (step == 56) {
                String address = setting("Host", "localhost") + ":" + setting("Port", "5500");
                // Opening the connection here already opens the streams that step 60 uses for the
                // handshake, so connect only works after a successful join.
                open((StreamConnection) Connector.open("socket://" + address));
                GameCanvas.serverList = new Vector();
                GameCanvas.serverList.addElement(address);
                GameCanvas.setState(59);
            } else {
                out.writeInt(GameCanvas.rightSpriteType);
                out.flush();
                GameCanvas.leftSpriteType = in.readInt();
                GameCanvas.setFlags(in.readInt());
                start();
            }
        } catch (Exception e) {
            // Any failure, including a refused connection or a closed stream, ends in broken.
            broken();
        }
    }

    private static void open(StreamConnection c) throws Exception {
        connection = c;
        in = c.openDataInputStream();
        out = c.openDataOutputStream();
    }

    /** Both sides know the fight: the reader starts and the fight loads. */
    private static void start() {
        remoteScreen = -1;
        // The reader blocks in readInt and loops until the stream fails. When close shuts the
        // streams, the read throws and calls broken.
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        int screen = in.readInt();
                        // Set only on the change into screen 77, so a run of pause packets counts
                        // once; the reader never clears it.
                        peerPaused |= screen == 77 && remoteScreen != 77;
                        remoteScreen = screen;
                        Actor.remoteKeys = in.readInt();
                        remoteTap |= in.readInt();
                        remoteDown = in.readInt();
                        remoteDash |= in.readInt();
                        for (int i = 0; i < hostStats.length; i++) {
                            hostStats[i] = in.readShort();
                        }
                        for (int i = 0; i < hostPos.length; i++) {
                            hostPos[i] = in.readInt();
                        }
                        hostPhase = in.readInt();
                    }
                } catch (Exception e) {
                    broken();
                }
            }
        }).start();
        // Both handshakes end here, so each phone switches to screen 9 only after the fighters and
        // flags are known.
        GameCanvas.setState(9);
    }

    /** One packet of this frame to the other side. */
    static void send() {
        try {
            out.writeInt(GameCanvas.currentScreen);
            out.writeInt(GameCanvas.keyStateBits);
            // Sends the pending sentTap together with this frame's taps, then clears the pending
            // bits so each tap goes out once.
            out.writeInt(sentTap | GameCanvas.tapKeys[0]);
            out.writeInt(GameCanvas.downKeys[0]);
            out.writeInt(sentDash | GameCanvas.dashKeys[0]);
            sentTap = sentDash = 0;
            for (int i = 0; i < hostStats.length; i++) {
                // Each side sends its own Actor.playerStats; the count is hostStats.length so that
                // it matches the reader's loop.
                out.writeShort(Actor.playerStats[i]);
            }
            Actor[] fighters = { Actor.playerOne, Actor.playerTwo };
            for (int i = 0; i < 2; i++) {
                // A missing fighter is sent as 0, so the packet keeps its fixed four position
                // ints.
                out.writeInt(fighters[i] != null ? fighters[i].posX : 0);
                out.writeInt(fighters[i] != null ? fighters[i].posY : 0);
            }
            out.writeInt(GameCanvas.phaseState);
            out.flush();
        } catch (Exception e) {
            broken();
        }
    }

    /** A link that breaks during a network game, not after its end (81, 83), ends in the error dialog. */
    static void broken() {
        // Acts only while a link exists and the screen is not 81 or 83, or on search screen 56
        // even with no link.
        if ((connection != null || notifier != null) && GameCanvas.currentScreen != 81 && GameCanvas.currentScreen != 83
                || GameCanvas.currentScreen == 56) {
            // close runs first, so a second broken call from the other thread finds no link and
            // does nothing unless the screen is 56.
            close();
            // after the fight has released the menus, they load again (81) before the dialog
            GameCanvas.setState(GameCanvas.currentScreen < 54 || GameCanvas.currentScreen > 60 ? 81 : 58);
        }
    }

    static void close() {
        try {
            if (connection != null) {
                // The streams are closed before the connection. An exception skips the remaining
                // closes, but the fields below are still cleared.
                in.close();
                out.close();
                connection.close();
            }
            if (notifier != null) {
                notifier.close();
            }
        } catch (Exception e) {
        }
        connection = null;
        notifier = null;
        out = null;
        client = false;
    }
}
