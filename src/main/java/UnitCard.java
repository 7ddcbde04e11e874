/*
 * Holds one unit card's stats, sprite region and buff values, and draws it on MIDP Graphics
 * through GameCanvas helpers. Both constructors set the same fields: tier is mapped to a text
 * index, and when the card is linked, kind gives iconSet and linked gives linkedNameIndex. The
 * extra value is kept only for kind 0. drawFrame draws a background and then the unit's sprite,
 * and drawLinkMark, drawDetails and drawSlots all begin with it. drawDetails and drawSlots then
 * stack text rows below the sprite by moving a y offset, and each returns the result of its last
 * drawText.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A unit card built either from a raw stats array or as a copy of another card. For the buff
 * bytes, tier, linked, tierNameIndex, iconSet, linkedNameIndex and extra, -1 means none.
 */
public class UnitCard {
    
    /**
     * drawFrame picks the sprite sheet from kind 3, 0 or 1, and the constructors pick iconSet from
     * the same values; any other kind draws only the background.
     */
    private byte kind;
    /**
     * An owner of -1 makes both constructors fill all three slots with -1. drawSlots prints this
     * value when show is false.
     */
    private int owner;
    /**
     * Both constructors clamp a negative amount to 0, and no setter exists, so a negative value is
     * never stored.
     */
    private int amount;         // how many does it have
    /**
     * drawSlots compares slots[1] and slots[2] with card ids, and no drawing code here reads
     * slots[0]. getSlots hands out this array itself, so a caller that writes to it changes the
     * card.
     */
    private int [] slots = new int[3];
    /**
     * Copied by both constructors and exposed by getBonus; none of the drawing code here reads it.
     */
    private byte bonus = -1;
    
    /**
     * drawDetails draws a row for attack, body, anger, wide attack and barrage only when the byte
     * is not -1.
     */
    private byte buffedAttackPower = -1;
    private byte buffedAnger = -1;
    private byte buffedBody = -1;
    /**
     * Read only inside the anger row of drawDetails, where it is shown divided by 12 with one
     * decimal.
     */
    private byte buffedAngerFrames = -1;
    private byte buffedWideAttack = -1;
    private byte buffedBarrage = -1;
    /**
     * getBuffedHealing overwrites -1 with 0 in this field, so a copy made through the copy
     * constructor holds 0 instead of -1.
     */
    private byte buffedHealing = -1;
    
    /**
     * Used as an index into GameCanvas.menuText for the name line in both panels.
     */
    private int group;
    /**
     * Also a menuText index; its text is the wrapped block at the end of drawDetails and in the
     * middle of drawSlots.
     */
    private int unitType;
    /**
     * drawSlots compares it with this card's slot values to decide whether a slot is filled.
     */
    private int id;
    /**
     * bounds[2] and bounds[3] also size the filled rectangles behind the frame in drawDetails and
     * drawSlots.
     */
    private int [] bounds = new int[4];    // sprite region in the kind's sheet: x, y, width, height
    private int tierNameIndex = -1;      // text index of the tier name
    private byte iconSet = -1;
    /**
     * Values 0 to 5 map to text indexes 116 to 121, which is 116 plus the tier; any other value
     * gives -1.
     */
    private byte tier = -1;
    /**
     * Values 0 to 5 map to linkedNameIndex 116 to 121 in the same way; -1 leaves iconSet and
     * linkedNameIndex unset at construction.
     */
    private int linked = -1;
    private int linkedNameIndex = -1;  // text index of the linked tier name
    /**
     * Stays -1 unless kind is 0 at construction; setExtra can change it later whatever the kind.
     */
    private int extra = -1;
    
    /**
     * Copies only the source's base values. TierNameIndex, iconSet and linkedNameIndex are rebuilt from tier,
     * linked and kind, so a value set on the source with setIconSet is not carried over. Slots and
     * bounds are copied element by element, so the copy never shares those arrays with the source.
     */
    public UnitCard(UnitCard el){
        this.id = el.getId();
        this.group = el.getGroup();
        this.unitType = el.getUnitType();
        this.kind = el.getKind();
        this.owner = el.getOwner();
        this.amount = el.getAmount();
        if (this.amount < 0) this.amount = 0;
        // Source slots are ignored when the owner is -1.
        if (this.owner == -1) {
            this.slots[0] = -1;
            this.slots[1] = -1;
            this.slots[2] = -1;
        } else {
            this.slots[0] = el.getSlots()[0];
            this.slots[1] = el.getSlots()[1];
            this.slots[2] = el.getSlots()[2];
        }
        
        bonus = el.getBonus();
        this.buffedAttackPower = el.getBuffedAttackPower();
        this.buffedBody = el.getBuffedBody();        
        this.buffedAnger = el.getBuffedAnger();        
        this.buffedAngerFrames = el.getBuffedAngerFrames();        
        this.buffedWideAttack = el.getBuffedWideAttack();        
        this.buffedBarrage = el.getBuffedBarrage();        
        // getBuffedHealing returns int, hence the cast; it also turns the source's -1 into 0
        // before the copy sees it.
        this.buffedHealing = (byte)el.getBuffedHealing();        
        
        this.linked = el.getLinked();
        // The source's bounds field is read directly, which Java permits inside the same class.
        this.bounds[0] = el.bounds[0];
        this.bounds[1] = el.bounds[1];
        this.bounds[2] = el.bounds[2];
        this.bounds[3] = el.bounds[3];
        this.tier = el.getTier();
        // For example, tier 3 gives index 119, and tier 6 or -1 gives -1.
        if (this.tier == 0) this.tierNameIndex = 116;
        else if (this.tier == 1) this.tierNameIndex = 117;
        else if (this.tier == 2) this.tierNameIndex = 118;
        else if (this.tier == 3) this.tierNameIndex = 119;
        else if (this.tier == 4) this.tierNameIndex = 120;
        else if (this.tier == 5) this.tierNameIndex = 121;
        else this.tierNameIndex = -1;
        if (linked != -1){
            // IconSet and linkedNameIndex are only set when the card is linked. Otherwise they stay
            // at -1.
            if (kind == 3) this.iconSet = PlayerData.KIND_PRIMARY;
            else if (kind == 1) this.iconSet = PlayerData.KIND_SECONDARY;
            else if (kind == 0) this.iconSet = PlayerData.KIND_TERTIARY;
            else this.iconSet = -1;
            if (this.linked == 0) this.linkedNameIndex = 116;
            else if (this.linked == 1) this.linkedNameIndex = 117;
            else if (this.linked == 2) this.linkedNameIndex = 118;
            else if (this.linked == 3) this.linkedNameIndex = 119;
            else if (this.linked == 4) this.linkedNameIndex = 120;
            else if (this.linked == 5) this.linkedNameIndex = 121;
            else this.linkedNameIndex = -1;
        }
        // For any other kind, extra keeps its default of -1.
        if (this.kind == 0)this.extra = el.getExtra();
    }
    
    /**
     * Stats needs at least 19 entries: 0 kind, 1 owner, 2 amount, 3-5 slots, 6 bonus, 7-13 attack,
     * body, anger, anger frames, wide attack, barrage and healing, 14-17 bounds, 18 tier.
     * The byte casts keep only the low 8 bits, so 200 becomes -56.
     */
    public UnitCard(int id, int group, int unitType, short[] stats, int linked, int extra){
        this.id = id;
        this.group = group;
        this.unitType = unitType;
        // stats holds shorts, so kind, bonus, the buffs and tier keep only the low byte, while
        // owner, amount, slots and bounds keep the full short.
        this.kind = (byte)stats[0];
        this.owner = stats[1];
        this.amount = stats[2];
        if (this.amount < 0) this.amount = 0;
        // The slot entries stats[3] to stats[5] are ignored when the owner is -1.
        if (this.owner == -1) {
            this.slots[0] = -1;
            this.slots[1] = -1;
            this.slots[2] = -1;
        } else {
            this.slots[0] = stats[3];
            this.slots[1] = stats[4];
            this.slots[2] = stats[5];
        }
        
        this.bonus = (byte)stats[6];
        this.buffedAttackPower = (byte)stats[7];
        this.buffedBody = (byte)stats[8];        
        this.buffedAnger = (byte)stats[9];        
        this.buffedAngerFrames = (byte)stats[10];        
        this.buffedWideAttack = (byte)stats[11];        
        this.buffedBarrage = (byte)stats[12];        
        this.buffedHealing = (byte)stats[13];        
        
        this.linked = linked;
        this.bounds[0] = stats[14];
        this.bounds[1] = stats[15];
        this.bounds[2] = stats[16];
        this.bounds[3] = stats[17];
        this.tier = (byte)stats[18];
        if (tier == 0) this.tierNameIndex = 116;
        else if (tier == 1) this.tierNameIndex = 117;
        else if (tier == 2) this.tierNameIndex = 118;
        else if (tier == 3) this.tierNameIndex = 119;
        else if (tier == 4) this.tierNameIndex = 120;
        else if (tier == 5) this.tierNameIndex = 121;
        else this.tierNameIndex = -1;
        // A linked card of kind 2 still gets a linkedNameIndex but an iconSet of -1; for example,
        // linked 2 gives 118.
        if (this.linked != -1){
            if (kind == 3) this.iconSet = PlayerData.KIND_PRIMARY;
            else if (kind == 1) this.iconSet = PlayerData.KIND_SECONDARY;
            else if (kind == 0) this.iconSet = PlayerData.KIND_TERTIARY;
            else this.iconSet = -1;
            if (this.linked == 0) this.linkedNameIndex = 116;
            else if (this.linked == 1) this.linkedNameIndex = 117;
            else if (this.linked == 2) this.linkedNameIndex = 118;
            else if (this.linked == 3) this.linkedNameIndex = 119;
            else if (this.linked == 4) this.linkedNameIndex = 120;
            else if (this.linked == 5) this.linkedNameIndex = 121;
            else this.linkedNameIndex = -1;
        }
        // The linked value and extra come from the parameters, not from stats; extra is kept
        // only for kind 0.
        if (this.kind == 0) this.extra = extra;
    }
    
    /**
     * Draws the frame at x, y with the given anchor, then draws imgA at anchor 0, offset by 2 and
     * 3 like the sprite, only when linked is not -1.
     */
    public void drawLinkMark(Graphics g, Image imgA, int x, int y, int anc, byte page, boolean cursor){
        drawFrame(x, y, anc);
        if (this.linked != -1) {
            g.drawImage(imgA, x+2, y+3, 0);
        }
    }
    
    /**
     * Only linkedNameIndex is recomputed here. IconSet keeps whatever it held before.
     */
    public void setLinked(int linked){
        // For example, setLinked(-1) sets linkedNameIndex to -1, and setLinked(4) sets it to 120.
        this.linked = linked;
        if (this.linked == 0) this.linkedNameIndex = 116;
        else if (this.linked == 1) this.linkedNameIndex = 117;
        else if (this.linked == 2) this.linkedNameIndex = 118;
        else if (this.linked == 3) this.linkedNameIndex = 119;
        else if (this.linked == 4) this.linkedNameIndex = 120;
        else if (this.linked == 5) this.linkedNameIndex = 121;
        else this.linkedNameIndex = -1;
    }
    
    /**
     * Rows sit at ay + 64 plus a running offset pndy that grows by 16 per text row and by 10 after
     * each separator image, so a row appears only when its value is set.
     */
    public int drawDetails(Graphics g, int ax, int ay, int width, int pos){
            g.setColor(0x136745);    
            // Two filled rectangles sit behind the frame, the outer one 2 px larger and the inner
            // one 1 px larger than the sprite, both widened by 5 and heightened by 6. They are
            // drawn first so drawFrame paints on top.
            g.fillRect(ax-2-2, ay-2+13, bounds[2] + 2*2 + 5, bounds[3] + 2*2 + 6);    
            g.setColor(0x0A462E);    
            g.fillRect(ax-1-2, ay-1+13, bounds[2] + 2 + 5, bounds[3] + 2 + 6);    
        drawFrame(ax-2, ay+13, 0);
        GameCanvas.drawText(GameCanvas.menuText[getGroup()], g, ax+59-20, ay+14, 240, 0, 0x00E271);
        GameCanvas.drawText(GameCanvas.menuText[132], g, ax+59-20, ay+28, 240, 0, 0xffd158);
        // The amount is placed after the label, assuming 12 px per character; for a 4-character
        // label it starts 48 px past ax + 37.
        GameCanvas.drawNumber(getAmount(), g, ax-2+59-20+ GameCanvas.menuText[132].length*12, ay+28, 0xffd158);
        g.drawImage(GameCanvas.propsLineImage, ax + (width >> 1) - 14, ay + 53, 17);
        // pndx stays 0 throughout, so every row starts at ax + 8.
        int pndx = 0, pndy = 0;
        
        GameCanvas.drawText(GameCanvas.menuText[133], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0x1766F5);
        pndy += 16;
        // Each buff row is the label, then menuText[140] after the label's width, then the value
        // 12 px further right.
        if (getBuffedAttackPower() != -1){
            GameCanvas.drawText(GameCanvas.menuText[122], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawText(GameCanvas.menuText[140], g, ax + 8 + pndx + GameCanvas.menuText[122].length*12, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawNumber(getBuffedAttackPower(), g, ax + 8 + pndx + GameCanvas.menuText[122].length*12+12, ay + 64 + pndy, 0xff0000);
            pndy += 16;
        }
        if (getBuffedBody() != -1){
            GameCanvas.drawText(GameCanvas.menuText[123], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawText(GameCanvas.menuText[140], g, ax + 8 + pndx + GameCanvas.menuText[123].length*12, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawNumber(getBuffedBody(), g, ax + 8 + pndx + GameCanvas.menuText[123].length*12+12, ay + 64 + pndy, 0xff0000);
            pndy += 16;
        }
        if (getBuffedAnger() != -1){
            GameCanvas.drawText(GameCanvas.menuText[124], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawText(GameCanvas.menuText[141], g, ax + 8 + pndx + GameCanvas.menuText[124].length*12, ay + 64 + pndy, 240, 0, 0xff0000);
            // txs carries the x position forward, taking the value each drawNumber returns.
            int txs = ax + 8 + pndx + GameCanvas.menuText[124].length*12+12;
            // whole part and first decimal of the value divided by 12
            txs = GameCanvas.drawNumber(getBuffedAngerFrames()/12, g, txs, ay + 64 + pndy, 0xff0000);
            // Two 6 px steps back are applied around menuText[143].
            txs -= 6;
            GameCanvas.drawText(GameCanvas.menuText[143], g, txs, ay + 64 + pndy, 240, 0, 0xff0000);
            txs -= 6;
            // With 30 frames, the first number is 30 / 12 = 2 and this one is (300 / 12) % 10 = 25
            // % 10 = 5.
            txs = GameCanvas.drawNumber((getBuffedAngerFrames()*10/12) % 10, g, txs+GameCanvas.menuText[143].length*12,
                                                ay + 64 + pndy, 0xff0000);
            GameCanvas.drawText(GameCanvas.menuText[142], g, txs, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawText(GameCanvas.menuText[140], g, txs+GameCanvas.menuText[142].length*12,
                                                ay + 64 + pndy, 240, 0, 0xff0000);
            // The anger value sits after the combined widths of menuText[140] and menuText[142],
            // at 12 px per character.
            txs = GameCanvas.drawNumber(getBuffedAnger(), g, txs+(GameCanvas.menuText[140].length+
                    GameCanvas.menuText[142].length)*12, ay + 64 + pndy, 0xff0000);
            // This block uses two rows, the second one for menuText[144].
            pndy += 16;
            GameCanvas.drawText(GameCanvas.menuText[144], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0x55577F);
            pndy += 16;
        }
        if (getBuffedWideAttack() != -1){
            GameCanvas.drawText(GameCanvas.menuText[125], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawText(GameCanvas.menuText[140], g, ax + 8 + pndx + GameCanvas.menuText[125].length*12, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawNumber(getBuffedWideAttack(), g, ax + 8 + pndx + GameCanvas.menuText[125].length*12+12, ay + 64 + pndy, 0xff0000);
            pndy += 16;
        }
        if (getBuffedBarrage() != -1){
            GameCanvas.drawText(GameCanvas.menuText[126], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawText(GameCanvas.menuText[140], g, ax + 8 + pndx + GameCanvas.menuText[126].length*12, ay + 64 + pndy, 240, 0, 0xff0000);
            GameCanvas.drawNumber(getBuffedBarrage(), g, ax + 8 + pndx + GameCanvas.menuText[126].length*12+12, ay + 64 + pndy, 0xff0000);
            pndy += 16;
        }
            // This separator follows the last buff row drawn, or the heading when no buff is set.
            g.drawImage(GameCanvas.propsLineImage, ax + (width >> 1) - 14, ay + 64 + pndy, 17);
        pndy += 10;

        GameCanvas.drawText(GameCanvas.menuText[134], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0x1766F5);
        pndy += 16;
        pndx = 0;
        // A tier of -1 skips the name row and draws only menuText[136] in white.
        if (getTier() != -1){
            // The tier matching pos is drawn white with menuText[136]. Other tiers are drawn grey
            // with menuText[135]. Tier must be 0 to 5 here so that tierNameIndex is a real index.
            if (getTier() != pos){
                GameCanvas.drawText(GameCanvas.menuText[tierNameIndex], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0x767575);
                GameCanvas.drawText(GameCanvas.menuText[128], g, ax + 8 + pndx + GameCanvas.menuText[tierNameIndex].length*12, ay + 64 + pndy, 240, 0, 0x767575);
                pndy += 16;
                GameCanvas.drawText(GameCanvas.menuText[135], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0x767575);
                pndy += 16;
            } else {
                GameCanvas.drawText(GameCanvas.menuText[tierNameIndex], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xFFFFFF);
                GameCanvas.drawText(GameCanvas.menuText[128], g, ax + 8 + pndx + GameCanvas.menuText[tierNameIndex].length*12, ay + 64 + pndy, 240, 0, 0xFFFFFF);
                pndy += 16;
                GameCanvas.drawText(GameCanvas.menuText[136], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xFFFFFF);
                pndy += 16;
            }            
        } else {
            GameCanvas.drawText(GameCanvas.menuText[136], g, ax + 8 + pndx, ay + 64 + pndy, 240, 0, 0xFFFFFF);
            pndy += 16;
        }
        
        // This separator sits below the tier rows, whichever branch drew them.
        g.drawImage(GameCanvas.propsLineImage, ax + (width >> 1) - 14, ay + 64 + pndy, 17);

        pndy += 10;
        // The heading uses a wrap width of width - 25, unlike the fixed 240 used by the rows above
        // it.
        GameCanvas.drawText(GameCanvas.menuText[130], g, ax + 8 + pndx, ay + 64 + pndy, width - 25, 0, 0x1766F5);
        pndy += 16;
        // The description starts at ax, 8 px left of the heading above it.
        pndx = 0;
        // Returns the result of the last drawText, which the caller keeps as textHeight.
        return GameCanvas.drawText(GameCanvas.menuText[getUnitType()], g, ax + pndx, ay + 64 + pndy, width - 25, 0, 0xFFD158);
    }
    
    /**
     * Each of sd[1] and sd[2] holds an index into sp, or -1, followed by a value that chooses
     * placeholder text when the slot is empty.
     */
    public int drawSlots(Graphics g, int[][] sd, UnitCard[] sp, int ax, int ay, int width, boolean show){
        g.setColor(0x136745);    
        // These rectangles match those in drawDetails but without the extra 5 and 6.
        g.fillRect(ax-2-2, ay-2+13, bounds[2] + 2*2, bounds[3] + 2*2);    
        g.setColor(0x0A462E);    
        g.fillRect(ax-1-2, ay-1+13, bounds[2] + 2, bounds[3] + 2);    

        drawFrame(ax-2, ay+13, 0);
        GameCanvas.drawText(GameCanvas.menuText[getGroup()], g, ax+59-20, ay+14, 240, 0, 0x00E271);
        // show chooses between the amount under menuText[132] and the owner under menuText[131] on
        // the second line.
        if (show){
            GameCanvas.drawText(GameCanvas.menuText[132], g, ax+59-20, ay+28, 240, 0, 0xffd158);
            GameCanvas.drawNumber(getAmount(), g, ax-2+59-20+ GameCanvas.menuText[132].length*12, ay+28, 0xffd158);
        } else {
            GameCanvas.drawText(GameCanvas.menuText[131], g, ax+59-20, ay+28, 240, 0, 0xffd158);
            GameCanvas.drawNumber(getOwner(), g, ax-2+59-20+ GameCanvas.menuText[131].length*12, ay+28, 0xffd158);            
        }
        g.drawImage(GameCanvas.propsLineImage, ax + (width >> 1) - 14, ay + 53, 17);
        int pndx = 0, pndy = 0;

        GameCanvas.drawText(GameCanvas.menuText[130], g, ax + 8 + pndx, ay + 64 + pndy, width - 25, 0, 0x1766F5);
        pndy += 16;
        pndx = 0;
        // from here pndy holds the absolute y returned by the text drawing
        pndy = GameCanvas.drawText(GameCanvas.menuText[getUnitType()], g, ax + pndx, ay + 64 + pndy, width - 25, 0, 0xFFD158);

            // pndy is absolute here, so the separator goes 16 px below the end of the description.
            g.drawImage(GameCanvas.propsLineImage, ax + (width >> 1) - 14, pndy+16, 17);
        // The next heading starts 29 px below the description, 13 px under the separator.
        pndy += 16 + 13;
        GameCanvas.drawText(GameCanvas.menuText[129], g, ax + 5, pndy, 240, 0, 0x1766F5);
        pndy += 16;
        // Sd[1][0] is checked for -1 before it indexes sp. Reordering the test would index sp with
        // -1. A slot counts as filled only when that card's id equals this card's slot value.
        if (sd[1][0] != -1 && sp[sd[1][0]].getId() == getSlots()[1]){
            GameCanvas.drawText(GameCanvas.menuText[sp[sd[1][0]].getGroup()], g, ax + 5, pndy, 240, 0, 0xFFFFFF);
            GameCanvas.drawText(GameCanvas.menuText[137], g, ax + width - 20 -12-10, pndy, 240, 0, 0xFFFFFF);
        } else {
            // An empty slot shows menuText[(sd[1][1] - 1) * 2] in grey; for example, sd[1][1] = 3
            // gives index 4.
            GameCanvas.drawText(GameCanvas.menuText[0 + (sd[1][1]-1)*2], g, ax + 5, pndy, 240, 0, 0x666666);
            GameCanvas.drawText(GameCanvas.menuText[138], g, ax + width - 20 -12-10, pndy, 240, 0, 0x666666);
        }
        pndy += 16;
        // Same check for the second slot row; the && keeps sp from being indexed with -1.
        if (sd[2][0] != -1 && sp[sd[2][0]].getId() == getSlots()[2]){
            GameCanvas.drawText(GameCanvas.menuText[sp[sd[2][0]].getGroup()], g, ax + 5, pndy, 240, 0, 0xFFFFFF);
            GameCanvas.drawText(GameCanvas.menuText[137], g, ax + width - 20 -12-10, pndy, 240, 0, 0xFFFFFF);
        } else {
            GameCanvas.drawText(GameCanvas.menuText[0 + (sd[2][1]-1)*2], g, ax + 5, pndy, 240, 0, 0x666666);
            GameCanvas.drawText(GameCanvas.menuText[138], g, ax + width - 20 -12-10, pndy, 240, 0, 0x666666);
        }
        pndy += 16;
        // The last row lists this card itself, always marked with menuText[137] in white.
        GameCanvas.drawText(GameCanvas.menuText[getGroup()], g, ax + 5, pndy, 240, 0, 0xFFFFFF);
        return GameCanvas.drawText(GameCanvas.menuText[137], g, ax + width - 20 -12-10, pndy, 240, 0, 0xFFFFFF);
    }
    
    public byte getIconSet(){
        return iconSet;
    }
    
    public void setIconSet(byte iconSet){
        this.iconSet = iconSet;
    }
    
    // get unit tier
    public byte getTier(){
        return this.tier;
    }
    
    public byte getBonus(){
        return this.bonus;
    }
    
    /**
     * The internal array is returned, not a copy.
     */
    public int[] getSlots(){
        return this.slots;
    }
    
    public byte getBuffedAnger(){
        return this.buffedAnger;
    }
    
    public byte getBuffedBarrage(){
        return this.buffedBarrage;
    }
    
    public byte getBuffedAttackPower(){
        return this.buffedAttackPower;
    }
    
    public byte getKind(){
        return this.kind;
    }

    public byte getBuffedWideAttack(){
        return this.buffedWideAttack;
    }
    
    // get card's owner
    public int getOwner(){
        return this.owner;
    }   
    
    public byte getBuffedBody(){
        return this.buffedBody;
    }
    
    // get amount
    public int getAmount(){
        return this.amount;
    }
    
    // get anger frames
    public byte getBuffedAngerFrames(){
        return this.buffedAngerFrames;
    }
    
    public int getUnitType(){
        return this.unitType;
    }
    
    public int getGroup(){
        return this.group;
    }
    
    // get card id
    public int getId(){
        return this.id;
    }
    
    // get card linked number
    public int getLinked(){
        return this.linked;
    }
    
    public int getLinkedNameIndex(){
        return this.linkedNameIndex;
    }
    
    public int getExtra(){
        return extra;
    }
    
    public void setExtra(int d){
        // No kind check here, unlike the constructors.
        extra = d;
    }

    public int getBuffedHealing() {
        // The field itself is rewritten, so after the first call the stored value is 0, not -1.
        if (buffedHealing == -1) buffedHealing = 0;
        return buffedHealing;
    }
    
    // frame first, then the unit's sprite from the sheet of its kind
    public void drawFrame(int x, int y, int anchor){
        // The background is drawn at its full image size. The sprite is offset 2 px right and 3 px
        // down, and its sheet depends on kind.
        GameCanvas.drawRegion(GameCanvas.propsBackImage, 0, 0, GameCanvas.propsBackImage.getWidth(), GameCanvas.propsBackImage.getHeight(), 0, x, y, anchor);
        if (getKind() == 3){
            GameCanvas.drawRegion(GameCanvas.propsFrameImage, bounds[0], bounds[1],
                    bounds[2], bounds[3], 0, x+2, y+3, anchor);
        } else if (getKind() == 0) {
            GameCanvas.drawRegion(GameCanvas.propsSpecialImage, bounds[0], bounds[1],
                    bounds[2], bounds[3], 0, x+2, y+3, anchor);
        } else if (getKind() == 1){
            GameCanvas.drawRegion(GameCanvas.propsWeaponImage, bounds[0], bounds[1],
                    bounds[2], bounds[3], 0, x+2, y+3, anchor);            
        }
    }

};
