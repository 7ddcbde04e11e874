/*
 * Holds one player's saved state (a base power number, item cards, skill units, wins, losses and a
 * score list) and moves it between the GameData save fields and in-memory Vectors. load rebuilds
 * the cards and skills from seven save fields. refreshText flattens them back into comma-separated
 * text and writes that text on a background thread. items and skills are the working lists, and
 * itemArray and skillArray are array snapshots of them that the bonus getters read, so every
 * change to either list must be followed by its rebuild method. Scores are IntRecord rows kept in
 * step with GameData.restopList and persisted through GameData.
 */
import java.util.Calendar;
import java.util.Vector;

public class PlayerData {
    /**
     * Starts at 0, is set from save field 0 or to 100 by load, and is raised by removeItem and
     * activateSkill; refreshText writes it as powerText.
     */
    private int basePower;
    private Vector items;
    private Vector skills;
    /**
     * IntRecord rows; loadScores and refreshScores replace this Vector rather than clearing it.
     */
    private Vector scores = new Vector();
    private short[] itemIds;
    private short[] itemLinks;
    private short[] itemExtras;
    private short[] skillIds;
    public static byte NONE = -1;
    public static byte KIND_PRIMARY = 0;
    public static byte KIND_SECONDARY = 1;
    public static byte KIND_TERTIARY = 2;
    /**
     * Array copy of items, rebuilt by rebuildItemArray; it stays null until the first rebuild,
     * which the bonus getters check for.
     */
    private UnitCard[] itemArray;
    private Unit[] skillArray;
    /**
     * Indexes into items of kind-2 cards, in ascending order; they only match items until the list
     * is next reordered or shrunk.
     */
    private int[] typeTwoIndexes;
    private int wins;
    private int losses;
    private int winRate;

    /**
     * Shared by every instance; row id-1 gives the two slot numbers passed to a new UnitCard, so
     * load must build it before any addItem call.
     */
    public static int[][] slotRanges;
    public String powerText;
    public String itemText;
    public String linkedText;
    public String extraText;
    public String skillText;

    public PlayerData(){
       // basePower is still 0 here, so powerText starts as "0".
       powerText = new StringBuffer(String.valueOf(basePower)).toString();
       itemText = "";
       linkedText = "";
       extraText = "";
       skillText = "";
    }

    /**
     * Gives each of count rows a pair of consecutive numbers, stepping by two: start 0, count 3
     * gives {0,1}, {2,3}, {4,5}.
     */
    public static int[][] buildRanges(int start, int count) {
        int[][] ranges = new int[count][2];
        int offset = 0;
        for (int idx = 0; idx < count; idx++) {
            ranges[idx][0] = start + offset;
            ranges[idx][1] = start + offset + 1;
            offset += 2;
        }
        return ranges;
    }

    /**
     * Returns true only when saved strings were read and every field parsed; both the exception
     * path and the no-save path return false but still leave a built skill array.
     */
    public boolean load() {
        // Starts from an empty card list, so calling load again does not keep cards from an
        // earlier load.
        items = new Vector();
        boolean result;
        // slotRanges and the skill list must exist before cards are added and skills applied
        // below.
        slotRanges = buildRanges(0, Actor.specialCount);
        initSkills();
        if (GameData.readSaveStrings() != null) {
            try {
                // Fields 0 to 6 are, in order, base power, item ids, linked ids, extras, owned
                // skill ids, wins and losses, the same order refreshText writes.
                basePower = Integer.parseInt(GameData.saveFields[0]);
                String itemIdsText = GameData.saveFields[1];
                String itemLinksText = GameData.saveFields[2];
                String itemExtrasText = GameData.saveFields[3];
                String skillIdsText = GameData.saveFields[4];
                // An empty id list means no cards; the three item lists are parallel, so entry idx
                // of each describes one card.
                if (!"".equals(itemIdsText)) {
                    itemIds = GameData.parseShorts(itemIdsText);
                    itemLinks = GameData.parseShorts(itemLinksText);
                    itemExtras = GameData.parseShorts(itemExtrasText);

                    for (int idx = 0; idx < itemIds.length; idx++) {
                        addItem(itemIds[idx], itemLinks[idx], itemExtras[idx], true);
                    }
                    rebuildItemArray();
                }
                if (!"".equals(skillIdsText)) {
                    skillIds = GameData.parseShorts(skillIdsText);
                }
                if (!"".equals(GameData.saveFields[5])) {
                    setWins(Integer.parseInt(GameData.saveFields[5]));
                }
                if (!"".equals(GameData.saveFields[6])) {
                    setLosses(Integer.parseInt(GameData.saveFields[6]));

                }
                applySkills();
                return true;
            } catch (Exception e) {
                applySkills();
                result = false;
            }
        } else {
            String itemIdsText = GameData.saveFields[1];
            String itemLinksText = GameData.saveFields[2];
            String itemExtrasText = GameData.saveFields[3];
            String skillIdsText = GameData.saveFields[4];
            itemIds = GameData.parseShorts(itemIdsText);
            itemLinks = GameData.parseShorts(itemLinksText);
            itemExtras = GameData.parseShorts(itemExtrasText);
            basePower = 100;

            for (int idx = 0; idx < itemIds.length; idx++) {
                addItem(itemIds[idx], itemLinks[idx], itemExtras[idx], true);
            }
            rebuildItemArray();
            if (!"".equals(skillIdsText)) {
                skillIds = GameData.parseShorts(skillIdsText);
            }
            applySkills();
            result = false;
        }

        return result;
    }

    /**
     * Returns false and leaves scores empty when the top list cannot be loaded.
     */
    public boolean loadScores() {
        scores = new Vector();
        if (GameData.loadTopList()) {
            for (byte idx = 0; idx < GameData.restopList.length; idx++) {
                // The string "-1" marks an empty top-list slot; every other entry is parsed into
                // ints and wrapped as one IntRecord.
                if (!"-1".equals(GameData.restopList[idx])) {
                    System.out.println(new StringBuffer("Common.TDRESTOPLIST[i]=").append(GameData.restopList[idx]).toString());
                    int[] values = GameData.parseInts(GameData.restopList[idx]);
                    scores.addElement(new IntRecord(values));
                }
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Reduces scores to the records picked by GameData.selectTop, copies them into restopList and
     * persists that list.
     */
    public void refreshScores() {
        if (scores != null) {
            int[] scoreValues = new int[scores.size()];

            for (byte idx = 0; idx < scores.size(); idx++) {
                scoreValues[idx] = ((IntRecord) scores.elementAt(idx)).getScore();
            }

            // Records whose score equals one of the selected scores move from scores into selected,
            // in the order of topScores.
            int[] topScores = GameData.selectTop(scoreValues, 2);
            Vector selected = new Vector();
            for (byte idx = 0; idx < topScores.length; idx++) {
                for (byte idx2 = 0; idx2 < scores.size(); idx2++) {
                    IntRecord record = (IntRecord) scores.elementAt(idx2);
                    if (record.getScore() == topScores[idx]) {
                        selected.addElement(record);
                        scores.removeElementAt(idx2);
                    }
                }
            }
            // Only the first ten selected records are written, to slots 0 to 9; restopList slots
            // past the selected count keep their old text.
            for (byte idx = 0; idx < selected.size(); idx++) {
                IntRecord record = (IntRecord) selected.elementAt(idx);
                if (record.serialize() != null && idx < 10) {
                    GameData.restopList[idx] = record.serialize();
                }
            }
            scores = selected;
        }

        // Runs even when scores is null, so the current restopList is persisted either way.
        GameData.persistTopList();
    }

    /**
     * Scores of zero or less are ignored; otherwise a seven-int row (year, month, day, hour,
     * minute, score, type) is added and the list is refreshed and saved.
     */
    public void recordScore(int score, int type) {
        if (score <= 0) {
            return;
        }
        Calendar instance = Calendar.getInstance();
        // Calendar field numbers 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
        // MINUTE; MONTH counts from 0, so one is added to give 1 to 12.
        int year = instance.get(1);
        int month = instance.get(2) + 1;
        int day = instance.get(5);
        int hour = instance.get(11);
        int minute = instance.get(12);
        int[] values = new int[7];
        values[0] = year;
        values[1] = month;
        values[2] = day;
        values[3] = hour;
        values[4] = minute;
        values[5] = score;
        values[6] = type;

        scores.addElement(new IntRecord(values));
        System.out.println(new StringBuffer("保存的分数=").append(values[5]).toString());
        refreshScores();
    }

    /**
     * Copies items into a new array in list order; callers run this after each change to items so
     * the getters that read itemArray see it.
     */
    public void rebuildItemArray() {
        itemArray = null;
        itemArray = new UnitCard[getItems().size()];

        for (int idx = 0; idx < itemArray.length; idx++) {
            itemArray[idx] = (UnitCard) getItems().elementAt(idx);
        }

        System.gc();
    }

    public Vector getItems() {
        return items;
    }

    public void addItem(int id, int linked, int extra, boolean flag) {

        // id is 1-based: it picks row id-1 of slotRanges and Actor.specialTable, so slotRanges
        // must already be built (load does this first) and id must lie between 1 and
        // Actor.specialCount.
        items.addElement(new UnitCard(id, slotRanges[id - 1][0], slotRanges[id - 1][1], Actor.specialTable[id - 1], linked, extra));
    }

    /**
     * Stores a new UnitCard built from card, not card itself.
     */
    public void addItemCopy(UnitCard card) {
        items.addElement(new UnitCard(card));
        rebuildItemArray();
    }

    /**
     * Adds the removed card's amount to basePower before dropping it; for example, base 100 and an
     * amount of 30 leaves 130.
     */
    public void removeItem(int idx) {
        UnitCard card = (UnitCard) items.elementAt(idx);
        basePower = basePower + card.getAmount();
        items.removeElementAt(idx);
        rebuildItemArray();
    }

    /**
     * Unlinks any card already linked to id in the same slot first, then links the card at idx;
     * slot 3 gives KIND_PRIMARY, 1 gives KIND_SECONDARY, and 0 gives KIND_TERTIARY and also stores
     * extra.
     */
    public void equipItem(int id, byte slot, int idx, byte extra) {
        unequipItem(id, slot, idx, extra);
        UnitCard card = (UnitCard) items.elementAt(idx);
        if (slot == 3) {
            card.setLinked(id);
            card.setIconSet(KIND_PRIMARY);
        } else if (slot == 1) {
            card.setLinked(id);
            card.setIconSet(KIND_SECONDARY);
        } else if (slot == 0) {
            card.setLinked(id);
            card.setExtra(extra);
            card.setIconSet(KIND_TERTIARY);
        } else {
            System.out.println("装备卷轴？");
        }
        rebuildItemArray();
    }

    /**
     * Clears the first card linked to id whose kind equals slot, and for slot 0 only when its
     * extra also matches, then stops; idx is not used.
     */
    public void unequipItem(int id, byte slot, int idx, byte extra) {
        for (int idx2 = 0; idx2 < items.size(); idx2++) {
            UnitCard card = (UnitCard) items.elementAt(idx2);
            if (card.getLinked() == id) {
                if (card.getKind() == slot) {
                    if (slot != 0) {
                        card.setLinked(PlayerData.NONE);
                        card.setIconSet(PlayerData.NONE);
                        return;
                    } else if (card.getExtra() == extra) {
                        card.setLinked(PlayerData.NONE);
                        card.setIconSet(PlayerData.NONE);

                        return;
                    }
                }
            }
        }

    }

    /**
     * Resets the card's link, icon set and extra all to NONE.
     */
    public void clearSlot(int idx) {
        UnitCard card = (UnitCard) items.elementAt(idx);
        card.setLinked(PlayerData.NONE);
        card.setIconSet(PlayerData.NONE);
        card.setExtra(PlayerData.NONE);
        rebuildItemArray();
    }

    public UnitCard[] getItemArray() {
        return itemArray;
    }

    /**
     * Returns the bonus of the last KIND_PRIMARY card of kind 3 linked to the player code, or 0
     * when none matches.
     */
    public int getStyle(int code) {
        int style = 0;
        if (getItemArray() != null) {
            for (int idx = 0; idx < getItemArray().length; idx++) {
                if (GameData.playerCodes[code] == getItemArray()[idx].getLinked() && getItemArray()[idx].getIconSet() == KIND_PRIMARY &&
                        getItemArray()[idx].getKind() == 3) {
                    style = getItemArray()[idx].getBonus();
                }
            }
        }
        System.out.println(new StringBuffer("装备样式=").append(style).toString());
        return style;
    }

    /**
     * Sums the buffed attack power of every card linked to the player code with one of the three
     * icon sets, skipping values of -1; cards with icon set NONE add nothing.
     */
    public int getAttackBonus(int code) {
        int bonus = 0;
        if (getItemArray() != null) {
            for (int idx = 0; idx < getItemArray().length; idx++) {
                if (GameData.playerCodes[code] == getItemArray()[idx].getLinked()) {
                    if (getItemArray()[idx].getIconSet() == KIND_PRIMARY) {
                        if (getItemArray()[idx].getBuffedAttackPower() != -1) {
                            bonus = bonus + getItemArray()[idx].getBuffedAttackPower();
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_SECONDARY) {
                        if (getItemArray()[idx].getBuffedAttackPower() != -1) {
                            bonus = bonus + getItemArray()[idx].getBuffedAttackPower();
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_TERTIARY) {
                        if (getItemArray()[idx].getExtra() == 0) {
                            if (getItemArray()[idx].getBuffedAttackPower() != -1) {
                                bonus = bonus + getItemArray()[idx].getBuffedAttackPower();
                            }
                        } else if (getItemArray()[idx].getBuffedAttackPower() != -1) {
                            bonus = bonus + getItemArray()[idx].getBuffedAttackPower();
                        }
                    }
                }
            }
        }
        System.out.println(new StringBuffer("攻击加成：").append(bonus).toString());
        return bonus;
    }

    /**
     * Unlike the attack and body sums, this keeps the anger value of the last matching card
     * instead of adding them, and the byte is widened to int on return.
     */
    public int getAngerBonus(int code) {
        byte bonus = 0;
        if (getItemArray() != null) {
            for (int idx = 0; idx < getItemArray().length; idx++) {
                if (GameData.playerCodes[code] == getItemArray()[idx].getLinked()) {
                    if (getItemArray()[idx].getIconSet() == KIND_PRIMARY) {
                        if (getItemArray()[idx].getBuffedAnger() != -1) {
                            bonus = getItemArray()[idx].getBuffedAnger();
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_SECONDARY) {
                        if (getItemArray()[idx].getBuffedAnger() != -1) {
                            bonus = getItemArray()[idx].getBuffedAnger();
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_TERTIARY) {
                        if (getItemArray()[idx].getExtra() == 0) {
                            if (getItemArray()[idx].getBuffedAnger() != -1) {
                                bonus = getItemArray()[idx].getBuffedAnger();
                            }
                        } else if (getItemArray()[idx].getBuffedAnger() != -1) {
                            bonus = getItemArray()[idx].getBuffedAnger();
                        }
                    }
                }
            }
        }
        System.out.println(new StringBuffer("怒气加成：").append(bonus).toString());
        return bonus;
    }

    /**
     * Gathers the anger frame counts of the linked cards, skipping -1, and returns the smallest,
     * or 0 when none qualify: frames 12, 8 and 15 return 8.
     */
    public int getMinFrame(int code) {
        int frame = 0;
        Vector frames = new Vector();
        if (getItemArray() != null) {
            for (int idx = 0; idx < getItemArray().length; idx++) {
                if (GameData.playerCodes[code] == getItemArray()[idx].getLinked()) {
                    if (getItemArray()[idx].getIconSet() == KIND_PRIMARY) {
                        if (getItemArray()[idx].getBuffedAngerFrames() != -1) {
                            // Counts are stored as strings here and parsed back to ints below
                            // before sorting.
                            frames.addElement(new StringBuffer(String.valueOf(getItemArray()[idx].getBuffedAngerFrames())).toString());
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_SECONDARY) {
                        if (getItemArray()[idx].getBuffedAngerFrames() != -1) {
                            frames.addElement(new StringBuffer(String.valueOf(getItemArray()[idx].getBuffedAngerFrames())).toString());
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_TERTIARY) {
                        if (getItemArray()[idx].getExtra() == 0) {
                            if (getItemArray()[idx].getBuffedAngerFrames() != -1) {
                                frames.addElement(new StringBuffer(String.valueOf(getItemArray()[idx].getBuffedAngerFrames())).toString());
                            }
                        } else if (getItemArray()[idx].getBuffedAngerFrames() != -1) {
                            frames.addElement(new StringBuffer(String.valueOf(getItemArray()[idx].getBuffedAngerFrames())).toString());
                        }
                    }
                }
            }
        }

        if (frames != null) {
            int[] values = new int[frames.size()];

            for (int idx = 0; idx < frames.size(); idx++) {
                values[idx] = Integer.parseInt((String) frames.elementAt(idx));
            }

            // ascending bubble sort; the smallest frame count ends up first
            for (int outer = 0; outer < values.length; outer++) {
                for (int inner = 0; inner < values.length - outer - 1; inner++) {
                    if (values[inner] > values[inner + 1]) {
                        int temp = values[inner];
                        values[inner] = values[inner + 1];
                        values[inner + 1] = temp;
                    }
                }
            }
            if (values != null && values.length > 0) {
                frame = values[0];
            }
        }
        System.out.println(new StringBuffer("怒气帧数：").append(frame).toString());
        return frame;
    }

    /**
     * Sums buffed body values from the linked cards, with the same matching and -1 skipping as the
     * attack sum.
     */
    public int getBodyBonus(int code) {
        int bonus = 0;
        if (getItemArray() != null) {
            for (int idx = 0; idx < getItemArray().length; idx++) {
                if (GameData.playerCodes[code] == getItemArray()[idx].getLinked()) {
                    if (getItemArray()[idx].getIconSet() == KIND_PRIMARY) {
                        if (getItemArray()[idx].getBuffedBody() != -1) {
                            bonus = bonus + getItemArray()[idx].getBuffedBody();
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_SECONDARY) {
                        if (getItemArray()[idx].getBuffedBody() != -1) {
                            bonus = bonus + getItemArray()[idx].getBuffedBody();
                        }
                    } else if (getItemArray()[idx].getIconSet() == KIND_TERTIARY) {
                        if (getItemArray()[idx].getExtra() == 0) {
                            if (getItemArray()[idx].getBuffedBody() != -1) {
                                bonus = bonus + getItemArray()[idx].getBuffedBody();
                            }
                        } else if (getItemArray()[idx].getBuffedBody() != -1) {
                            bonus = bonus + getItemArray()[idx].getBuffedBody();
                        }
                    }
                }
            }
        }
        System.out.println(new StringBuffer("体力加成：").append(bonus).toString());
        return bonus;
    }

    /**
     * Synchronized so the rebuild of the text fields and the background write, which locks the
     * same object, never run at once.
     */
    public synchronized void refreshText() {
        powerText = new StringBuffer(String.valueOf(basePower)).toString();
        itemText = "";
        linkedText = "";
        extraText = "";
        skillText = "";
        if (getItemArray() != null) {
            for (int idx = 0; idx < getItemArray().length; idx++) {
                // Builds three parallel comma-separated lists, one entry per card in itemArray
                // order: card id, linked id and extra.
                itemText = new StringBuffer(String.valueOf(itemText)).append(getItemArray()[idx].getId()).append(",").toString();
                linkedText = new StringBuffer(String.valueOf(linkedText)).append(getItemArray()[idx].getLinked()).append(",").toString();
                extraText = new StringBuffer(String.valueOf(extraText)).append(getItemArray()[idx].getExtra()).append(",").toString();
            }
            // Drops the trailing comma, so ids 4 and 7 become "4,7"; with no cards the text stays
            // empty.
            if (itemText.length() > 0) {
                itemText = itemText.substring(0, itemText.length() - 1);
            }

            if (linkedText.length() > 0) {
                linkedText = linkedText.substring(0, linkedText.length() - 1);
            }

            if (extraText.length() > 0) {
                extraText = extraText.substring(0, extraText.length() - 1);
            }

            // Only owned skills are listed; this list is built only when itemArray is not null,
            // and otherwise skillText stays empty.
            if (getSkillArray() != null) {
                for (int idx = 0; idx < getSkillArray().length; idx++) {
                    if (getSkillArray()[idx].isOwned()) {
                        skillText = new StringBuffer(String.valueOf(skillText)).append(getSkillArray()[idx].getId()).append(",").toString();
                    }
                }
            }

            if (skillText.length() > 0) {
                skillText = skillText.substring(0, skillText.length() - 1);
            }
        }

        // The write runs on its own thread so the caller does not wait on storage; it reads the
        // text fields when it runs, not when it is started, holding the same lock as the rebuild
        // above, so a write sees whole lists and writes do not overlap.
        new Thread() {
            public final PlayerData outer;
            {
                outer = PlayerData.this;
            }

            public void run() {
                synchronized (outer) {
                    // The seven strings follow the save field order that load reads back.
                    PlayerData.saveUser(new String[]{outer.powerText, outer.itemText, outer.linkedText, outer.extraText, outer.skillText,
                            new StringBuffer(String.valueOf(outer.getWins())).toString(),
                            new StringBuffer(String.valueOf(outer.getLosses())).toString()});
                }
            }
        }.start();
    }

    /**
     * Passes the fields to GameData.writeSave and then logs to the console.
     */
    public static void saveUser(String[] fields) {
        GameData.writeSave(fields);
        System.out.println("SaveUser");
    }

    public int[][] findItemSlots(int[] codes) {
        // Always three rows of {index of the last item whose id equals the code or -1, code};
        // codes may hold at most three entries, and unused rows stay {0, 0}.
        int[][] slots = new int[3][2];
        for (byte idx = 0; idx < codes.length; idx++) {
            slots[idx][0] = -1;
            slots[idx][1] = codes[idx];

            for (int idx2 = 0; idx2 < items.size(); idx2++) {
                if (((UnitCard) items.elementAt(idx2)).getId() == codes[idx]) {
                    slots[idx][0] = idx2;
                }
            }
        }


        return slots;
    }

    /**
     * Counts kind-2 cards first to size the array exactly, then fills it with their item indexes
     * in a second pass.
     */
    public void collectTypeTwo() {
        int count = 0;

        for (int idx = 0; idx < items.size(); idx++) {
            if (((UnitCard) items.elementAt(idx)).getKind() == 2) {
                count++;
            }
        }

        typeTwoIndexes = new int[count];
        int fill = 0;

        for (int idx = 0; idx < items.size(); idx++) {
            if (((UnitCard) items.elementAt(idx)).getKind() == 2) {
                typeTwoIndexes[fill] = idx;
                fill++;
            }
        }
    }

    /**
     * Reorders items into groups: linked cards, unlinked cards of the given tier, then kind 1,
     * kind 0, kind 3, kind 2 and any other kind; each card goes to its first matching group and
     * keeps its relative order.
     */
    public void sortItems(int tier) {
        Vector group0 = new Vector();
        Vector group1 = new Vector();
        Vector group2 = new Vector();
        Vector group3 = new Vector();
        Vector group4 = new Vector();
        Vector group5 = new Vector();
        Vector group6 = new Vector();

        for (int idx = 0; idx < items.size(); idx++) {
            UnitCard card = (UnitCard) items.elementAt(idx);
            if (card.getLinked() != PlayerData.NONE) {
                group0.addElement(card);
            } else if (card.getTier() == tier) {
                group1.addElement(card);
            } else if (card.getKind() == 3) {
                group2.addElement(card);
            } else if (card.getKind() == 1) {
                group3.addElement(card);
            } else if (card.getKind() == 0) {
                group4.addElement(card);
            } else if (card.getKind() == 2) {
                group5.addElement(card);
            } else {
                group6.addElement(card);
            }
        }

        // The cards are now held only by the group Vectors until they are added back below.
        items.removeAllElements();

        for (int idx = 0; idx < group0.size(); idx++) {
            items.addElement((UnitCard) group0.elementAt(idx));
        }

        for (int idx = 0; idx < group1.size(); idx++) {
            items.addElement((UnitCard) group1.elementAt(idx));
        }

        for (int idx = 0; idx < group3.size(); idx++) {
            items.addElement((UnitCard) group3.elementAt(idx));
        }

        for (int idx = 0; idx < group4.size(); idx++) {
            items.addElement((UnitCard) group4.elementAt(idx));
        }

        for (int idx = 0; idx < group2.size(); idx++) {
            items.addElement((UnitCard) group2.elementAt(idx));
        }

        for (int idx = 0; idx < group5.size(); idx++) {
            items.addElement((UnitCard) group5.elementAt(idx));
        }

        for (int idx = 0; idx < group6.size(); idx++) {
            items.addElement((UnitCard) group6.elementAt(idx));
        }

        rebuildItemArray();
    }

    /**
     * Creates one Unit per entry of Actor.extraTable, with its list index as id, then gives each
     * unit consecutive text indexes.
     */
    private void initSkills() {
        skills = new Vector();

        for (int idx = 0; idx < Actor.extraCount; idx++) {
            skills.addElement(new Unit(idx, Actor.extraTable[idx]));
        }

        int code = 57;

        // hand out consecutive indexes starting at 58
        for (int idx2 = 0; idx2 < skills.size(); idx2++) {
            Unit unit = (Unit) skills.elementAt(idx2);
            code++;
            unit.setNameIndex(code);
            code++;
            unit.setTitleIndex(code);

            // Quantity picks how many slots (1 to 4) get an index; for example, a first unit with
            // quantity 2 gets name 58, title 59 and slots 60 and 61, and the next unit starts at
            // 62. Any other quantity gets no slots.
            if (unit.getQuantity() == 1) {
                code++;
                unit.setSlotA(code);
            } else if (unit.getQuantity() == 2) {
                code++;
                unit.setSlotA(code);
                code++;
                unit.setSlotB(code);
            } else if (unit.getQuantity() == 3) {
                code++;
                unit.setSlotA(code);
                code++;
                unit.setSlotB(code);
                code++;
                unit.setSlotC(code);
            } else if (unit.getQuantity() == 4) {
                code++;
                unit.setSlotA(code);
                code++;
                unit.setSlotB(code);
                code++;
                unit.setSlotC(code);
                code++;
                unit.setSlotD(code);
            }
        }
    }

    /**
     * Marks each unit whose id is in skillIds as owned, then recomputes availability and snapshots
     * the list; with no saved ids nothing is marked.
     */
    private void applySkills() {
        if (skillIds != null) {
            for (int idx = 0; idx < skillIds.length; idx++) {
                for (int idx2 = 0; idx2 < skills.size(); idx2++) {
                    Unit unit = (Unit) skills.elementAt(idx2);
                    if (unit.getId() == skillIds[idx]) {
                        unit.setOwned(true);
                    }
                }
            }
        }


        // Runs only after every saved id has been marked, so each unit's check against the whole
        // list sees all owned units.
        for (int idx = 0; idx < skills.size(); idx++) {
            ((Unit) skills.elementAt(idx)).updateAvailability(skills);
        }

        rebuildSkillArray();
    }

    /**
     * Copies skills into a new array in list order, as rebuildItemArray does for cards.
     */
    public void rebuildSkillArray() {
        skillArray = null;
        skillArray = new Unit[skills.size()];

        for (int idx = 0; idx < skillArray.length; idx++) {
            skillArray[idx] = (Unit) skills.elementAt(idx);
        }

        System.gc();
    }

    /**
     * Every unit with the given id is activated; afterwards availability is recomputed for all
     * units, both arrays are rebuilt and refreshText saves the new state.
     */
    public void activateSkill(int id) {
        for (int idx = 0; idx < skills.size(); idx++) {
            Unit unit = (Unit) skills.elementAt(idx);
            if (unit.getId() == id) {
                unit.setOwned(true);
                // Completing a task gives its reward card (the sub entry) and adds its order value
                // to basePower.
                addItemCopy(unit.getSubEntry());
                basePower += unit.getOrder();
                unit.updateSelection();
            }
        }

        for (int idx = 0; idx < skills.size(); idx++) {
            ((Unit) skills.elementAt(idx)).updateAvailability(skills);
        }

        rebuildSkillArray();
        rebuildItemArray();
        refreshText();
    }

    public Unit[] getSkillArray() {
        return skillArray;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    /**
     * Integer percentage rounded down: 3 wins and 1 loss give 300 / 4 = 75; with no games it
     * returns 0 rather than dividing by zero.
     */
    public int getWinRate() {
        if (wins + losses > 0) {
            winRate = wins * 100 / (wins + losses);
        } else {
            winRate = 0;
        }

        return winRate;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    /**
     * Returns the live Vector, so changes made by callers affect what refreshScores later ranks.
     */
    public Vector getScores() {
        return scores;
    }
}
