/*
 * Describes one menu list entry built from a row of shorts. The row holds an id, a tier, two
 * prerequisite ids, a quantity, up to three sub-entry codes, an order and four digit-coded limits.
 * updateAvailability checks the prerequisites against the owned flags of other units in a Vector.
 * meetsRequirements tests four values against the limits. The drawing methods render a header, an
 * info block and reward lines from GameCanvas.menuText, and each reward comes from the sub-entry
 * that updateSelection picked at random.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Unit
{
  private byte category;
  /**
   * The four limits are set only from the digit codes in data[10] to data[13]. A limit that is
   * never set stays 0, and meetsRequirements treats 0 as passing.
   */
  private short limitOne;
  private short limitTwo;
  private short limitThree;
  private short limitFour;
  private int id;
  private int titleIndex;
  private int nameIndex;
  private byte tier;
  /**
   * Derived from tier: 152 for tier 1 or below, and 154 for tier 3.
   */
  private int color;
  private int prereqId;
  private int secondPrereq;
  /**
   * When a slot is -1, drawInfo skips it; otherwise the slot holds a menuText index.
   */
  private int slotA = -1;
  private int slotB = -1;
  private int slotC = -1;
  private int slotD = -1;
  private int quantity = 0;
  /**
   * Null when data[6] to data[8] are all -1; otherwise it has one element per code that is set.
   */
  private UnitCard[] subEntries;
  private boolean selectable;
  private int selectedIndex = 0;
  private int order;
  private int maxSubIndex;
  private boolean owned;
  public short unusedShort = 0;

  public short unusedShortL = 0;

  public short unusedShortE = 0;

  public short unusedShortR = 0;

  /**
   * data needs at least 14 values, because indexes 0 to 13 are read.
   */
  public Unit(int unused, short[] data) {
    this.category = (byte)data[0];
    this.id = data[1];
    this.tier = (byte)data[2];
    this.prereqId = data[3];
    this.secondPrereq = data[4];
    this.quantity = data[5];
    int subCount = 0;

    // Only the number of set codes is counted, and the entries are then filled from data[6]
    // onward. So the set codes are expected to come first.
    if (data[6] != -1) {
      subCount++;
    }
    if (data[7] != -1) {
      subCount++;
    }
    if (data[8] != -1) {
      subCount++;
    }
    if (subCount > 0) {
      this.subEntries = new UnitCard[subCount];
      for (byte idx = 0; idx < subCount; idx = (byte)(idx + 1)) {
        if (idx == 0) {
          // A code c reads the lookup tables at c - 1, so the codes start at 1.
          this.subEntries[idx] = new UnitCard(data[6], PlayerData.slotRanges[(data[6] - 1)][0], PlayerData.slotRanges[(data[6] - 1)][1], Actor.specialTable[(data[6] - 1)], -1, -1);
        }
        else if (idx == 1) {
          this.subEntries[idx] = new UnitCard(data[7], PlayerData.slotRanges[(data[7] - 1)][0], PlayerData.slotRanges[(data[7] - 1)][1], Actor.specialTable[(data[7] - 1)], -1, -1);
        }
        else if (idx == 2) {
          this.subEntries[idx] = new UnitCard(data[8], PlayerData.slotRanges[(data[8] - 1)][0], PlayerData.slotRanges[(data[8] - 1)][1], Actor.specialTable[(data[8] - 1)], -1, -1);
        }
      }
      this.maxSubIndex = (subCount - 1);
      // Picks the first sub-entry now that maxSubIndex is known.
      updateSelection();
    }

    this.order = data[9];

    this.owned = false;
    if (this.tier > 0)
      this.color = (152 + (this.tier - 1));
    else {
      this.color = 152;
    }

    // Each code sets at most one limit; a later code for the same limit overwrites an earlier one.
    splitCode(data[10]);
    splitCode(data[11]);
    splitCode(data[12]);
    splitCode(data[13]);
  }

  // The first digit selects which limit to set, the remaining digits give its value
  private int[] splitCode(int code)
  {
    int[] parts = new int[2];

    // Codes of 9 or less, negatives included, are ignored and leave the parts zero. For example,
    // 2150 sets limitTwo to 150, and a code starting with 5 matches no limit.
    if (code > 9) {
      String text = new StringBuffer(String.valueOf(code)).toString();

      String head = text.substring(0, 1);
      String tail = text.substring(1, text.length());

      parts[0] = Integer.parseInt(head);
      parts[1] = Integer.parseInt(tail);
      if (parts[0] == 1)
        this.limitOne = (short)parts[1];
      else if (parts[0] == 2)
        this.limitTwo = (short)parts[1];
      else if (parts[0] == 3)
        this.limitThree = (short)parts[1];
      else if (parts[0] == 4) {
        this.limitFour = (short)parts[1];
      }
    }
    return parts;
  }

  /**
   * values[0] must be at most limitOne and values[1] to values[3] at least their limits, and a
   * zero limit always passes. values needs at least four elements.
   */
  public boolean meetsRequirements(int[] values)
  {
    int count = 0;
    if (values[0] <= this.limitOne) {
      count++;
    }
    else if (this.limitOne == 0)
      count++;
    if (values[1] >= this.limitTwo) {
      count++;
    }
    else if (this.limitTwo == 0)
      count++;
    if (values[2] >= this.limitThree) {
      count++;
    }
    else if (this.limitThree == 0)
      count++;
    if (values[3] >= this.limitFour) {
      count++;
    }
    else if (this.limitFour == 0) {
      count++;
    }
    // The pass count is at most four, so only an array of exactly four values can return true. For
    // example, values 5, 10, 0, 3 against limits 4, 0, 0, 0 fail the first test, count 3 and
    // return false.
    if (count >= values.length) {
      return true;
    }
    return false;
  }

  public void updateSelection()
  {
    // Picks which sub-entry drawSubEntry, drawRewardLine, drawRewardType and getSubEntry use.
    this.selectedIndex = GameData.randomRange(0, this.maxSubIndex);
  }

  /**
   * Prerequisites are matched against other units' ids, and the matching unit must be owned. With
   * prereqId -1 and a second prerequisite set, the unit stays unselectable.
   */
  public void updateAvailability(Vector vector)
  {
    // Reset first, so a unit becomes unselectable again once its prerequisite is no longer owned.
    this.selectable = false;

    if (this.prereqId != -1) {
      for (int idx = 0; idx < vector.size(); idx++) {
        Unit other = (Unit)vector.elementAt(idx);
        if ((other.getId() == this.prereqId) && (other.isOwned())) {
          this.selectable = true;
          // With a second prerequisite set, an owned unit with that id must also be in the vector.
          if (this.secondPrereq != -1) {
            this.selectable = false;

            for (int inner = 0; inner < vector.size(); inner++) {
              Unit otherInner = (Unit)vector.elementAt(inner);
              if ((otherInner.getId() == this.secondPrereq) && (otherInner.isOwned())) {
                this.selectable = true;
              }
            }
          }
        }
      }
    }
    // Only a unit with neither prerequisite is selectable with no check at all.
    if ((this.prereqId == -1) && (this.secondPrereq == -1))
      this.selectable = true;
  }

  /**
   * Owned units draw in white with menuText 150 at x + 112. Other units draw menuText 151 there,
   * in one colour when selectable and another when not.
   */
  public void drawHeader(Graphics graphics, int x, int y, boolean highlighted)
  {
    if (this.owned) {
      GameCanvas.drawText(GameCanvas.menuText[getTitleIndex()], graphics, x, y, 240, 0, 16777215);
      GameCanvas.drawText(GameCanvas.menuText[150], graphics, x + 112, y, 240, 0, 16777215);
    }
    else if (this.selectable) {
      GameCanvas.drawText(GameCanvas.menuText[getTitleIndex()], graphics, x, y, 240, 0, 4169091);
      GameCanvas.drawText(GameCanvas.menuText[151], graphics, x + 112, y, 240, 0, 4169091);
    }
    else {
      GameCanvas.drawText(GameCanvas.menuText[getTitleIndex()], graphics, x, y, 240, 0, 7039851);
      GameCanvas.drawText(GameCanvas.menuText[151], graphics, x + 112, y, 240, 0, 7039851);
    }
  }

  /**
   * Draws the selected sub-entry's frame, or nothing when there is none.
   */
  public void drawSubEntry(Graphics graphics, int unused, int x, int y) {
    if ((this.subEntries != null) && (this.subEntries[this.selectedIndex] != null))
      this.subEntries[this.selectedIndex].drawFrame(x, y, 0);
  }

  /**
   * Stacks the name, then a label (menuText 157 to 160) and text for each slot that is set. Each
   * line goes 16 pixels below the y that a previous drawText returned. Returns the y after the
   * last text drawn.
   */
  public int drawInfo(Graphics graphics, int x, int y, int w)
  {
    int nextY = GameCanvas.drawText(GameCanvas.menuText[this.nameIndex], graphics, x, y, w, 0, 12709295);

    if (this.slotA != -1) {
      nextY += 16;
      int labelY = GameCanvas.drawText(GameCanvas.menuText[157], graphics, x, nextY, w, 0, 1533685);

      labelY += 16;
      nextY = GameCanvas.drawText(GameCanvas.menuText[this.slotA], graphics, x, labelY, w, 0, 12709295);
    }
    if (this.slotB != -1) {
      nextY += 16;
      GameCanvas.drawText(GameCanvas.menuText[158], graphics, x, nextY, w, 0, 1533685);

      nextY += 16;
      nextY = GameCanvas.drawText(GameCanvas.menuText[this.slotB], graphics, x, nextY, w, 0, 12709295);
    }
    if (this.slotC != -1) {
      nextY += 16;
      GameCanvas.drawText(GameCanvas.menuText[159], graphics, x, nextY, w, 0, 1533685);

      nextY += 16;
      nextY = GameCanvas.drawText(GameCanvas.menuText[this.slotC], graphics, x, nextY, w, 0, 12709295);
    }
    if (this.slotD != -1) {
      nextY += 16;
      GameCanvas.drawText(GameCanvas.menuText[160], graphics, x, nextY, w, 0, 1533685);

      nextY += 16;
      nextY = GameCanvas.drawText(GameCanvas.menuText[this.slotD], graphics, x, nextY, w, 0, 12709295);
    }
    return nextY;
  }

  /**
   * Draws the group and unit-type names side by side at 12 pixels per element with a 10-pixel gap,
   * and returns the total width. For example, lengths 5 and 4 give 60 + 10 + 48 = 118. With no
   * sub-entry it draws menuText 138 and returns 0.
   */
  public int drawRewardLine(Graphics graphics, int unused, int x, int y)
  {
    int width = 0;

    if (this.subEntries != null) {
      if (this.subEntries[this.selectedIndex] != null) {
        GameCanvas.drawText(GameCanvas.menuText[this.subEntries[this.selectedIndex].getGroup()], graphics, x, y, GameCanvas.menuText[this.subEntries[this.selectedIndex].getGroup()].length * 12, 0, 16742400);

        GameCanvas.drawText(GameCanvas.menuText[this.subEntries[this.selectedIndex].getUnitType()], graphics, x + 10 + GameCanvas.menuText[this.subEntries[this.selectedIndex].getGroup()].length * 12, y, GameCanvas.menuText[this.subEntries[this.selectedIndex].getUnitType()].length * 12, 0, 7039851);

        width = GameCanvas.menuText[this.subEntries[this.selectedIndex].getUnitType()].length * 12 + 10 + GameCanvas.menuText[this.subEntries[this.selectedIndex].getGroup()].length * 12;
      }
      else
      {
        GameCanvas.drawText(GameCanvas.menuText[138], graphics, x, y, 240, 0, 7039851);
      }
    }
    else {
      GameCanvas.drawText(GameCanvas.menuText[138], graphics, x, y, 240, 0, 7039851);
    }
    return width;
  }

  /**
   * Draws only the unit-type name, limited to width w, and returns its width; with no sub-entry it
   * draws menuText 138 and returns 0.
   */
  public int drawRewardType(Graphics graphics, int unused, int x, int y, int w) {
    int textWidth = 0;

    if (this.subEntries != null) {
      if (this.subEntries[this.selectedIndex] != null) {
        GameCanvas.drawText(GameCanvas.menuText[this.subEntries[this.selectedIndex].getUnitType()], graphics, x, y, w, 0, 0);

        textWidth = GameCanvas.menuText[this.subEntries[this.selectedIndex].getUnitType()].length * 12;
      }
      else
      {
        graphics.setColor(7039851);
        GameCanvas.drawText(GameCanvas.menuText[138], graphics, x, y, 240, 0, 0);
      }
    }
    else {
      graphics.setColor(7039851);
      GameCanvas.drawText(GameCanvas.menuText[138], graphics, x, y, 240, 0, 0);
    }

    return textWidth;
  }

  /**
   * When the unit has no sub-entries, subEntries is null and this throws.
   */
  public UnitCard getSubEntry()
  {
    return this.subEntries[this.selectedIndex];
  }

  public int getOrder() {
    return this.order;
  }

  public void setSlotA(int value) {
    this.slotA = value;
  }

  public void setSlotB(int value) {
    this.slotB = value;
  }

  public void setSlotC(int value) {
    this.slotC = value;
  }

  public void setSlotD(int value) {
    this.slotD = value;
  }

  public void setNameIndex(int value) {
    this.nameIndex = value;
  }

  public int getId() {
    return this.id;
  }

  public int getTitleIndex() {
    return this.titleIndex;
  }

  public void setTitleIndex(int value) {
    this.titleIndex = value;
  }

  public byte getCategory() {
    return this.category;
  }

  public int getPrereqId() {
    return this.prereqId;
  }

  public int getSecondPrereq() {
    return this.secondPrereq;
  }

  public int getQuantity() {
    return this.quantity;
  }

  public boolean isOwned() {
    return this.owned;
  }

  /**
   * The owned flag feeds other units' updateAvailability and the header colour.
   */
  public void setOwned(boolean owned)
  {
    this.owned = owned;
  }

  public boolean isSelectable()
  {
    return this.selectable;
  }
}
