/*
 * Gathers static screen-layout, menu, character and image-rectangle tables, the saved state, and
 * small helpers: a bounded random number, comma-list parsing into int or short arrays, moving and
 * overlap tests for rectangles, a descending sort, and record-store reading and writing. Saved
 * data passes through two static arrays, saveFields and restopList, which the synchronized methods
 * fill from or store to records 1 and 2 of one record store. Each record is a fixed number of
 * strings written back to back with writeUTF, so a reader must ask for the same count the writer
 * used. loadTable reads rows of GameCanvas.stringTable, which must be filled before it is called.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Static helpers and tables shared by the canvas, the actors and the player data. Never
 * instantiated.
 *
 * The table values below are not taken from any game file; they are plain placeholders that fit
 * a 240x320 screen and the way the callers read them.
 */
public class GameData {

    // ------------------------------------------------------------------ screen layout

    /**
     * One row of 12 layout values per group of screens, copied by setState into the layout
     * fields in this order:
     *   0 leftDecorX, 1 rightDecorX, 2 decorY, 3 decorFrame   (side decoration)
     *   4 menuX, 5 menuY, 6 menuWidth, 7 menuHeight           (outer panel)
     *   8 contentX, 9 contentY, 10 contentWidth, 11 contentHeight (inner content box)
     * Screens that draw an option list (rows 6, 7, 10) use menuX/menuY as the centre of the
     * animated option actor; for the main menu (row 6) menuX is also the slide distance (camY).
     */
    public static int[][] mapOffset = {
        // row 0: 74 inventory (4x2 grid of 39 px cells from menuX+10, menuY+10, below the four
        // equipment slots at y 63 and 103 and the item name at y 160)
        { 0, 0, 0, 0, 22, 165, 196, 100, 32, 175, 176, 80 },
        // row 1: 75 (no paint case)
        { 0, 0, 0, 0, 22, 50, 196, 110, 32, 60, 176, 90 },
        // row 2: 18/88 volume (gauge centred on menuX, menuY)
        { 0, 0, 0, 0, 120, 160, 160, 60, 40, 130, 160, 60 },
        // row 3: 73/86 three buttons at menuY + row * (menuHeight + 20)
        { 10, 230, 160, 0, 50, 70, 140, 40, 60, 80, 120, 20 },
        // row 4: 8 task list (9 rows of 18 px below a 19 px header), 59 server list
        { 10, 230, 160, 0, 30, 40, 180, 240, 40, 50, 160, 185 },
        // row 5: 68, and the task detail box of screen 8
        { 0, 0, 0, 0, 20, 70, 200, 180, 30, 88, 180, 125 },
        // row 6: 7 main menu (camY = menuX), 67 option list
        { 0, 0, 0, 0, 120, 150, 0, 0, 0, 0, 0, 0 },
        // row 7: 13/71 option list
        { 0, 0, 0, 0, 120, 150, 0, 0, 0, 0, 0, 0 },
        // row 8: 6 about, 22/89 help (text centred on contentX + 88)
        { 0, 0, 0, 0, 22, 40, 196, 245, 32, 70, 176, 190 },
        // row 9: 54-57/60/79 panels, one-line dialogs, sound prompt title y
        { 0, 0, 0, 0, 20, 130, 200, 60, 30, 140, 180, 40 },
        // row 10: 11 pause option list, 77/78
        { 0, 0, 0, 0, 120, 150, 0, 0, 0, 0, 0, 0 },
        // row 11: 83 record, three panels at menuY + k * (menuHeight + 30)
        { 10, 230, 160, 0, 30, 60, 180, 40, 40, 70, 160, 20 },
        // row 12: 94 task reward
        { 0, 0, 0, 0, 20, 60, 200, 200, 30, 70, 180, 180 },
        // row 13: 91 ending (drawn at fixed positions)
        { 0, 0, 0, 0, 20, 50, 200, 220, 30, 60, 180, 200 },
        // row 14: 97 ranking, 10 rows of 18 px from menuY + 26
        { 10, 230, 160, 0, 20, 45, 200, 215, 30, 55, 180, 195 }
    };

    // ------------------------------------------------------------------ menus and characters

    /** Main menu entries: the status each entry switches to; 800 is exit (always last). */
    public static int[] mainMenuItems = { 67, 97, 18, 22, 6, 73, 800 };

    /** Select slot or player index -> character code (6 characters). */
    public static byte[] playerCodes = { 0, 1, 2, 3, 4, 5 };

    /**
     * Item action menus; entries are menuText ids: 103 equip, 104 unequip, 105 sell/use,
     * 106 close, 108 detail.
     */
    public static byte[] menuUsable = { 103, 105, 108, 106 };
    /**
     * Same ids as menuUsable, but without equip.
     */
    public static byte[] menuLocked = { 105, 108, 106 };
    /**
     * Offers only unequip and close.
     */
    public static byte[] menuEquipped = { 104, 106 };

    /** The action menu shown now: one of the three above, or null. */
    public static byte[] currentMenu;

    /** Inventory page count (8 items a page). */
    public static int pageCount = 1;

    /**
     * x, y (centre) of the 6 character-select portraits, a ring around the selected character
     * drawn at (120, 130): Up/Left (slot + 1) go up the left column and across the top, Down/Right
     * back.
     */
    public static int[][] slotPositions = {
        { 40, 160 }, { 40, 90 }, { 200, 90 },
        { 200, 160 }, { 200, 230 }, { 40, 230 }
    };

    // ------------------------------------------------------------------ image regions (x, y, w, h)

    /**
     * Title labels 0-19 in /BackgHeadStr.img; [2] is also the title bar width.
     * Assumes a 96x320 image: one 96x16 label per row.
     */
    public static int[][] headerRects = {
        { 0, 0, 96, 16 }, { 0, 16, 96, 16 }, { 0, 32, 96, 16 }, { 0, 48, 96, 16 },
        { 0, 64, 96, 16 }, { 0, 80, 96, 16 }, { 0, 96, 96, 16 }, { 0, 112, 96, 16 },
        { 0, 128, 96, 16 }, { 0, 144, 96, 16 }, { 0, 160, 96, 16 }, { 0, 176, 96, 16 },
        { 0, 192, 96, 16 }, { 0, 208, 96, 16 }, { 0, 224, 96, 16 }, { 0, 240, 96, 16 },
        { 0, 256, 96, 16 }, { 0, 272, 96, 16 }, { 0, 288, 96, 16 }, { 0, 304, 96, 16 }
    };

    /**
     * Button labels 0-8 in the button image (lowerMenuImage); the inactive state lies one width to
     * the right of the active one. Assumes a 120x180 image: per row a 60x20 active label at x 0
     * and the inactive one at x 60.
     */
    public static int[][] buttonRects = {
        { 0, 0, 60, 20 }, { 0, 20, 60, 20 }, { 0, 40, 60, 20 },
        { 0, 60, 60, 20 }, { 0, 80, 60, 20 }, { 0, 100, 60, 20 },
        { 0, 120, 60, 20 }, { 0, 140, 60, 20 }, { 0, 160, 60, 20 }
    };

    /** Cursor bars in cursorBarImage. Assumes a 200x80 image: four 200x20 bars stacked. */
    public static int[][] cursorRects = {
        { 0, 0, 200, 20 }, { 0, 20, 200, 20 }, { 0, 40, 200, 20 }, { 0, 60, 200, 20 }
    };

    /** Soft-key icons 0-3 in iconSheet. Assumes a 64x16 image: four 16x16 icons side by side. */
    public static int[][] iconRects = {
        { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 }, { 48, 0, 16, 16 }
    };

    // ------------------------------------------------------------------ saved data

    /** Record store holding record 1 = main save (7 strings), record 2 = top list (10 strings). */
    private static final String STORE_NAME = "save";
    /**
     * Record ids are numbered by addRecord in a new store, 1 then 2, which is the order
     * writeStrings creates them.
     */
    private static final int MAIN_RECORD = 1;
    private static final int TOP_RECORD = 2;

    /**
     * Main save: 0 base power, 1 card ids, 2 card links (the character wearing each card, -1 none),
     * 3 card extras (comma lists), 4 skill ids, 5 wins, 6 losses. Starts with the new-game values,
     * which stay when no save can be read: items 1, 2 and 3 (a weapon, a hand item, a body item),
     * none equipped.
     */
    public static String[] saveFields = { "100", "1,2,3", "-1,-1,-1", "-1,-1,-1", "", "0", "0" };

    /** Top list: 10 IntRecord strings, "-1" for an empty place. */
    public static String[] restopList = { "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1" };

    // ------------------------------------------------------------------ helpers

    private static final Random rng = new Random();

    /** A uniform int in [min, max], both included; min when max <= min. */
    public static int randomRange(int min, int max) {
        // Guards the divisor below: for max = min - 1 the range size max - min + 1 would be zero.
        if (max <= min) {
            return min;
        }
        // >>> 1 clears the sign bit, so the remainder is never negative. For randomRange(3, 5) the
        // value is taken mod 3 and 3 is added, giving 3, 4 or 5.
        return min + (rng.nextInt() >>> 1) % (max - min + 1);
    }

    /** Row i is the parsed string-table row firstRow + i, for count rows. */
    public static short[][] loadTable(int firstRow, int count) {
        // Rows may differ in length because parseShorts returns one array per string; a null
        // string gives a null row.
        short[][] table = new short[count][];
        for (int i = 0; i < count; i++) {
            table[i] = parseShorts(GameCanvas.stringTable[firstRow + i]);
        }
        return table;
    }

    /** "3,7" gives {3, 7}; "" gives an empty array; null gives null. */
    public static short[] parseShorts(String text) {
        int[] values = parseInts(text);
        if (values == null) {
            return null;
        }
        short[] result = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            // The narrowing cast keeps the low 16 bits, so values outside -32768 to 32767 wrap.
            result[i] = (short) values[i];
        }
        return result;
    }

    /** "1,2,3" gives {1, 2, 3}; "" gives an empty array; null gives null. */
    public static int[] parseInts(String text) {
        if (text == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        // The <= lets the piece after the last comma be read; start then passes the length and the
        // loop ends. For "1,,2" the empty middle piece is skipped, giving {1, 2}, and "1," gives
        // {1}.
        while (start <= text.length()) {
            int end = text.indexOf(',', start);
            if (end < 0) {
                end = text.length();
            }
            String part = text.substring(start, end).trim();
            if (part.length() > 0) {
                parts.addElement(part);
            }
            start = end + 1;
        }
        int[] result = new int[parts.size()];
        for (int i = 0; i < result.length; i++) {
            // Pieces were trimmed, so "1, 2" parses. A piece that is not a number throws
            // NumberFormatException out of this method.
            result[i] = Integer.parseInt((String) parts.elementAt(i));
        }
        return result;
    }

    /** Moves a {left, top, right, bottom} rect by dx, dy. */
    public static void offsetRect(short[] r, int dx, int dy) {
        // The caller's array is changed in place, and each sum is cast back to short.
        r[0] = (short) (r[0] + dx);
        r[1] = (short) (r[1] + dy);
        r[2] = (short) (r[2] + dx);
        r[3] = (short) (r[3] + dy);
    }

    /** True if two {left, top, right, bottom} rects overlap; an empty rect overlaps nothing. */
    public static boolean intersects(short[] a, short[] b) {
        if (a[0] == a[2] && a[1] == a[3]) {
            return false;
        }
        if (b[0] == b[2] && b[1] == b[3]) {
            return false;
        }
        // The comparisons are strict, so rects that only share an edge do not overlap: for
        // {0,0,10,10} and {10,0,20,10} the test 10 < 10 fails.
        return a[0] < b[2] && a[1] < b[3] && a[2] > b[0] && a[3] > b[1];
    }

    /**
     * The values sorted best (highest) first, duplicates kept. The caller moves the records whose
     * score equals each value, in this order. mode is not used.
     */
    public static int[] selectTop(int[] values, int mode) {
        // Works on a copy, so the caller's array keeps its order.
        int[] sorted = new int[values.length];
        System.arraycopy(values, 0, sorted, 0, values.length);
        for (int i = 1; i < sorted.length; i++) {
            int v = sorted[i];
            int j = i - 1;
            // This insertion sort moves only strictly smaller values, so equal values keep their
            // order. {3, 9, 3} becomes {9, 3, 3}: the 9 shifts the first 3 right, and the last 3
            // stops at once because 3 < 3 is false.
            while (j >= 0 && sorted[j] < v) {
                sorted[j + 1] = sorted[j];
                j--;
            }
            sorted[j + 1] = v;
        }
        return sorted;
    }

    /**
     * Reads the main save into saveFields. Returns saveFields, or null when there is no save;
     * then saveFields keeps its values.
     */
    public static synchronized String[] readSaveStrings() {
        // Asks for exactly saveFields.length strings. A record holding fewer makes readUTF throw,
        // so the whole read returns null and the values in memory stay.
        String[] fields = readStrings(MAIN_RECORD, saveFields.length);
        if (fields == null) {
            return null;
        }
        // Copies into the existing array rather than replacing it, so every holder of saveFields
        // sees the loaded values.
        System.arraycopy(fields, 0, saveFields, 0, saveFields.length);
        return saveFields;
    }

    /** True if a top list is stored; it is then loaded into restopList. */
    public static synchronized boolean loadTopList() {
        String[] list = readStrings(TOP_RECORD, restopList.length);
        if (list == null) {
            return false;
        }
        // Copied in place for the same reason as saveFields.
        System.arraycopy(list, 0, restopList, 0, restopList.length);
        return true;
    }

    /** Stores the 7 main-save strings (called from a background thread). */
    public static synchronized void writeSave(String[] fields) {
        // Only the first min(7, fields.length) entries are replaced. A null becomes "" because
        // writeUTF cannot take null.
        for (int i = 0; i < saveFields.length && i < fields.length; i++) {
            saveFields[i] = fields[i] == null ? "" : fields[i];
        }
        // All of saveFields is written, so a shorter fields array leaves the older values in the
        // remaining places.
        writeStrings(MAIN_RECORD, saveFields);
    }

    /** Stores restopList. */
    public static synchronized void persistTopList() {
        // Writes whatever restopList holds now; the caller fills and orders it first.
        writeStrings(TOP_RECORD, restopList);
    }

    /** count writeUTF strings from record id, or null if the store or record is missing or short. */
    private static String[] readStrings(int id, int count) {
        RecordStore store = null;
        try {
            // With false, a missing store throws, and the catch below turns that into "no save"
            // instead of creating a store.
            store = RecordStore.openRecordStore(STORE_NAME, false);
            // A next id of at most id means record id was never added. A store holding only record
            // 1 has next id 2, so a request for record 2 returns null without calling getRecord.
            if (store.getNextRecordID() <= id) {
                return null;
            }
            byte[] data = store.getRecord(id);
            // The empty records that writeStrings adds come back as null here. A store whose top
            // list was written before any save therefore still reads as having no main save.
            if (data == null) {
                return null;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                result[i] = in.readUTF();
            }
            // Strings beyond count in the record are not read.
            in.close();
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block closes the store on every path, including the early null returns.
            closeStore(store);
        }
    }

    /** Writes the strings with writeUTF as record id; records 1 and 2 are created empty first. */
    private static void writeStrings(int id, String[] strings) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < strings.length; i++) {
                // A null entry is written as "", so a later read gives "" and not null.
                out.writeUTF(strings[i] == null ? "" : strings[i]);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            // true creates the store on the first write.
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // Fix the record ids: an empty record reads back as "no data".
            while (store.getNextRecordID() <= TOP_RECORD) {
                store.addRecord(null, 0, 0);
            }
            // setRecord needs the record to exist. The loop above made ids 1 and 2, so a top list
            // written before any save lands in record 2 and leaves record 1 empty.
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            // A failed write is only printed; the arrays in memory keep the new values either way.
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    /**
     * Close failures are ignored so they never override the result of the read or write.
     */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
