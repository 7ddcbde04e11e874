import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public static short[] shortTable;
    public static int tickCounter;
    public boolean running = true;
    public static int stepCount;
    public static int battleTimer;
    public static int inputMask;
    public static int bannerX;
    public static int[] choiceIndices; // 选人结果的角色下标
    public static Graphics graphics;
    public static int keyStateBits;
    public static int frameCounter;
    public static byte[][][] dialogText;
    public static byte[][][] digitFont;
    public static Actor arena;
    public Image bufferImage;
    public Image backBuffer;
    public Image fightImage;
    public Actor currentScene;
    public Image propsBoxImage; //道具框
    public static Inventory inventory;
    public Actor cursorActor;
    public static Actor menuOverlayActor;
    public static int modeIndex;
    public Image barImage;
    public int barWidth3;
    public int barHeight2;
    public Image headerStrImage;
    public Image titleImage;
    public static Image bannerImage2;
    public static byte bannerOffset;
    public static Image bigNumberImage;
    public byte subState;
    public Image menuImage;
    public Image arrowImage;
    public int scrollWidth;
    public int animTimer;
    public Image itemIconImage;
    public Image cursorBarImage;
    public boolean levelSelectFlag;
    public static byte[] flashLevels;
    public static boolean[] flashActive;
    public static boolean[] enabled;
    public static boolean[] flashDone;
    public static boolean[] markedDone;
    public static byte cooldownTicks;
    public static byte markTimer;
    public static byte cooldownTimer;
    public static byte currentPlayer;
    public static boolean battleStarted;
    public static int pageIndex;
    public static byte cursorCol;
    public static byte cursorRow;
    public static boolean actionMenuOpen;
    public static boolean itemInfoOpen;
    public static byte infoMode;
    public static boolean slotChoiceOpen;
    public static byte slotChoice;
    public static boolean unequipPromptOpen;
    public static boolean detailOpen;
    public static byte menuCursor;
    public static int[][] detailTable;
    public static int detailScroll;
    public static boolean detailNeedsLayout;
    public static int detailHeight;
    public static int viewOffset;
    public static int animFrame2;
    public Image frameImage;
    public Image cloudImage;
    public Image bannerImage;
    public final int baseX;
    public short cloudX;
    public short cloudY;
    public short cloud2X;
    public short cloud2Y;
    public final boolean[] pressedButtons;
    public final short[] actionTable;
    public final short[] frameSpeeds;
    public int[] lastTimes;
    public final short[] hitBoxes;
    public byte lastAction;
    public static int camY;
    public static int slideFrom;
    public static int slideTo;
    public static int scrollPos;
    public static int layoutX;
    public static int dialogX;
    public static int dialogY;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public byte leftAnimTimer;
    public byte rightAnimTimer;
    public int[][] anchorPoints;
    public static int frameDelay;

    // 背包界面：8格一页，含操作菜单、装备选位、卸下确认与详情弹窗
    private void drawInventory(Graphics gfx) {
        drawPanelBackground(graphics);
        drawPanel(graphics, panelX, panelY - camY + scrollPos, panelWidth, panelHeight, 1);
        // The page count is worked out again on every frame because using, equipping and
        // unequipping can change the list. For example, 17 items give 2 pages plus 1 for the
        // remainder, so 3. An empty or null list still gets 1 page.
        if (inventory.getItems() != null) {
            GameData.pageCount = inventory.getItems().length / 8;
            if (inventory.getItems().length % 8 != 0) {
                GameData.pageCount++;
            }
            if (GameData.pageCount <= 0) {
                GameData.pageCount = 1;
            }
        } else {
            GameData.pageCount = 1;
        }
        int gridX = panelX + 10;
        int gridY = panelY + 10;
        int menuShift = 0;
        int extraX = 0;
        int extraY = 0;
        int extraW = 0;
        byte row;
        for (row = 0; row < 2; row++) {
            for (byte col = 0; col < 4; col++) {
                graphics.drawImage(propsBoxImage, gridX + col * 39, gridY + row * 39 - camY + scrollPos, 0);
            }
        }
        drawPageIndicator(graphics, gridX + 6, gridY + row * 39 - camY + scrollPos, 141, pageIndex, GameData.pageCount, true);
        for (byte page = 0; page < GameData.pageCount; page++) {
            for (byte r = 0; r < 2; r++) {
                for (byte c = 0; c < 4; c++) {
                    // Only the current page is drawn. The page*156 and pageIndex*156 terms cancel,
                    // where 156 = 4 cells × 39 px.
                    if (inventory.getItems() != null && page * 8 + r * 4 + c < inventory.getItems().length && page == pageIndex) {
                        inventory.getItems()[page * 8 + r * 4 + c]
                                .draw(graphics, itemIconImage, gridX + page * 156 + c * 39 - pageIndex * 156, gridY + r * 39 - camY + scrollPos, 0, GameData.playerCodes[currentPlayer], true);
                    }
                }
            }
        }
        // The grid cursor is hidden while the slot choice places the same actor on a slot anchor.
        if (!slotChoiceOpen) {
            // Shift binds looser than addition, so the whole sum is converted to 8-bit fixed
            // point, not just the column term. Grid cells are 39 px apart.
            cursorActor.posX = gridX + 2 + 1 + cursorCol * 39 << 8;
            cursorActor.posY = gridY + 32 + 1 + 1 + cursorRow * 39 - camY + scrollPos << 8;
            cursorActor.render(gfx);
        }
        // This is the flat item index under the cursor. For example, page 1, row 1, column 2 gives
        // 8+4+2 = 14. It can point past the end of the list on a partly filled page.
        int selected = pageIndex * 8 + cursorRow * 4 + cursorCol;
        drawPanelOverlay(graphics);
        if (inventory.getItems() != null && selected < inventory.getItems().length) {
            drawDigitRows(dialogText[inventory.getItems()[selected].getNameIndex()], graphics, 120, 160 - camY + scrollPos, 240, 2, 57969);
        }
        drawMenuItem(graphics, (byte) 3, -slideFrom + slideTo);
        if (itemInfoOpen) {
            int boxX = dialogX;
            int boxY = dialogY - 4;
            drawDialogBox(graphics, boxX, boxY + 9, 195, 43);
            drawDigitRows(dialogText[105], graphics, boxX + 15, boxY + 20 + 2 + 0, 240, 0, 16777215);
            // The name starts 12 px per entry of the label to the right of the label.
            drawDigitRows(dialogText[inventory.getItems()[selected].getNameIndex()], graphics, boxX + 15 + 12 + dialogText[105].length * 12, boxY + 20 + 2 + 0, 240, 0, 16765272);
            drawDigitRows(dialogText[111], graphics, boxX + 15, boxY + 20 + 2 + 15, 240, 0, 16777215);
            drawItemTag(graphics, boxX + 15 + dialogText[111].length * 12 + 20, boxY + 20 + 2 + 15, inventory.getItems()[selected].getCount(), false, 0);
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, slideFrom - slideTo, menuShift);
            if (!isKeyHit(1048576) && !isKeyHit(512) && !isKeyHit(65536)) {
                if (isKeyHit(131072)) {
                    itemInfoOpen = false;
                } else if (!isKeyHit(4)) {
                    isKeyHit(8);
                }
            } else {
                inventory.useItem(selected);
                itemInfoOpen = false;
                actionMenuOpen = false;
            }
            resetKeys();
            return;
        }
        if (slotChoiceOpen) {
            int boxY = dialogY - 4;
            int boxW = 195;
            drawDialogBox(graphics, 120 - (boxW >> 1), boxY + 9, boxW, 33);
            drawDigitRows(dialogText[112], graphics, 120, boxY + 20 + 6 + 0, boxW, 2, 16777215);
            // The cursor jumps to anchor 2 or 3, depending on the slot choice. One key group sets
            // choice 0 and the other sets choice 1.
            cursorActor.posX = anchorPoints[2 + slotChoice][0] + 4 << 8;
            cursorActor.posY = anchorPoints[2 + slotChoice][1] + 31 + 4 << 8;
            cursorActor.render(gfx);
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, slideFrom - slideTo, menuShift);
            if (!isKeyHit(1048576) && !isKeyHit(512) && !isKeyHit(65536)) {
                if (isKeyHit(131072)) {
                    slotChoiceOpen = false;
                } else if (!isKeyHit(4) && !isKeyHit(256)) {
                    if (isKeyHit(8) || isKeyHit(1024)) {
                        slotChoice = 1;
                    }
                } else {
                    slotChoice = 0;
                }
            } else {
                inventory.equip(GameData.playerCodes[currentPlayer], inventory.getItems()[selected].getType(), selected, slotChoice);
                slotChoiceOpen = false;
            }
            resetKeys();
            return;
        }
        if (unequipPromptOpen) {
            int boxY = dialogY - 4;
            int boxW = 175;
            int boxH = 42;
            int boxX = dialogX + 10;
            drawDialogBox(graphics, boxX, boxY + 9, boxW, boxH);
            drawDigitRows(dialogText[113], graphics, boxX + 17 + 3, boxY + 20 + 2 + 0, boxW, 0, 16777215);
            drawDigitRows(dialogText[inventory.getItems()[selected].getOwnerNameIndex()], graphics, boxX + 17 + 3 + 5 + dialogText[113].length * 12, boxY + 20 + 2 + 0, boxW, 0, 16765272);
            drawDigitRows(dialogText[114], graphics, boxX + 3 + 17 + 10 + (dialogText[113].length + dialogText[inventory.getItems()[selected].getOwnerNameIndex()].length) * 12, boxY + 20 + 2 + 0, boxW,
                    0, 16777215);
            drawDigitRows(dialogText[115], graphics, boxX + (boxW >> 1), boxY + 20 + 2 + 15, boxW, 2, 16711680);
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, slideFrom - slideTo, menuShift);
            if (!isKeyHit(65536) && !isKeyHit(1048576) && !isKeyHit(1048576)) {
                if (isKeyHit(131072)) {
                    unequipPromptOpen = false;
                }
            } else {
                inventory.unequip(selected);
                unequipPromptOpen = false;
            }
            resetKeys();
            return;
        }
        if (detailOpen) {
            int boxX = 37;
            int boxY = 42;
            int boxW = 172;
            int boxH = 241;
            drawDialogBox(graphics, boxX, boxY, boxW, boxH);
            graphics.setClip(boxX + 10, boxY + 10, boxW - 20, boxH - 20);
            if (inventory.getItems()[selected].getType() == 2) {
                // The first frame after opening lays out the text and stores its height for the
                // scroll limit. detailScroll is 0 on that frame, so drawing without it places the
                // text in the same spot.
                if (detailNeedsLayout) {
                    detailHeight = inventory.getItems()[selected].drawDetail(graphics, detailTable, inventory.getItems(), boxX + 14, boxY + 14 - detailScroll, boxW, true);
                    detailNeedsLayout = false;
                } else {
                    inventory.getItems()[selected].drawDetail(graphics, detailTable, inventory.getItems(), boxX + 14, boxY + 14 - detailScroll, boxW, true);
                }
            } else if (detailNeedsLayout) {
                detailHeight = inventory.getItems()[selected].drawDetail(graphics, boxX + 14, boxY + 14, boxW, GameData.playerCodes[currentPlayer]);
                detailNeedsLayout = false;
            } else {
                inventory.getItems()[selected].drawDetail(graphics, boxX + 14, boxY + 14 - detailScroll, boxW, GameData.playerCodes[currentPlayer]);
            }
            // This resets the clip to the full 240×320 screen after the clipped detail text.
            graphics.setClip(0, 0, 240, 320);
            drawMenuBarAt(graphics, (byte) -1, (byte) 2, slideFrom - slideTo, menuShift);
            if (isKeyHit(131072)) {
                detailOpen = false;
            } else if (!isKeyHit(1) && !isKeyHit(64)) {
                if (isKeyHit(2) || isKeyHit(4096)) {
                    // The largest scroll is detailHeight - 42 - 221 + 15 = detailHeight - 248. For
                    // example, a height of 300 allows 52. If the result is zero or less, the
                    // content fits and no scroll happens.
                    if (detailHeight - boxY - (boxH - 20) + 15 <= 0) {
                        return;
                    }
                    detailScroll += 15;
                    if (detailScroll > detailHeight - boxY - (boxH - 20) + 15) {
                        detailScroll = detailHeight - boxY - (boxH - 20) + 15;
                    }
                }
            } else {
                detailScroll -= 15;
                if (detailScroll < 0) {
                    detailScroll = 0;
                }
            }
            resetKeys();
            return;
        }
        if (actionMenuOpen) {
            byte menuX = (byte) (14 + menuShift);
            int menuW = 22;
            int menuH = GameData.currentMenu.length * 15 + 24;
            int menuY = 300 - menuH - 8;
            drawDialogBox(graphics, menuX, menuY, menuW, menuH);
            for (byte entry = 0; entry < GameData.currentMenu.length; entry++) {
                gfx.setColor(9868694);
                gfx.drawRect(menuX - 8, menuY + entry * 18 + 12, menuW + 8, 18);
                if (menuCursor == entry) {
                    drawDigitRows(dialogText[GameData.currentMenu[entry]], graphics, menuX + (menuW >> 1) - 3, menuY + entry * 18 + 15, 240, 2, 3720662);
                } else {
                    drawDigitRows(dialogText[GameData.currentMenu[entry]], graphics, menuX + (menuW >> 1) - 3, menuY + entry * 18 + 15, 240, 2, 8947848);
                }
            }
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, slideFrom - slideTo, menuShift);
            if (!isKeyHit(1048576) && !isKeyHit(512)) {
                if (isKeyHit(131072)) {
                    actionMenuOpen = false;
                } else if (!isKeyHit(1) && !isKeyHit(64)) {
                    if (isKeyHit(2) || isKeyHit(256)) {
                        menuCursor++;
                        // The menu cursor clamps between 0 and the last entry, with no wrap.
                        if (menuCursor > GameData.currentMenu.length - 1) {
                            menuCursor = (byte) (GameData.currentMenu.length - 1);
                        }
                    }
                } else {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 0;
                    }
                }
            } else if (GameData.currentMenu[menuCursor] == 103) {
                if (inventory.getItems()[selected].getType() == 0) {
                    slotChoiceOpen = true;
                } else {
                    inventory.equip(GameData.playerCodes[currentPlayer], inventory.getItems()[selected].getType(), selected, (byte) -1);
                }
                actionMenuOpen = false;
            } else if (GameData.currentMenu[menuCursor] == 104) {
                // The current player can unequip their own item at once. Anyone else must confirm
                // through the unequip prompt.
                if (inventory.getItems()[selected].getOwner() == GameData.playerCodes[currentPlayer]) {
                    inventory.unequip(selected);
                } else {
                    // This is a console trace only; the prompt opened below is what the player
                    // sees.
                    System.out.println(new StringBuffer("\u8fd9\u4e2a\u88c5\u5907\u662f:").append(inventory.getItems()[selected].getOwner())
                            .append("\u88c5\u5907\u4e0a\u4e86").toString());
                    unequipPromptOpen = true;
                }
                actionMenuOpen = false;
            } else if (GameData.currentMenu[menuCursor] == 105) {
                itemInfoOpen = true;
                infoMode = 1;
            } else if (GameData.currentMenu[menuCursor] == 108) {
                // Type 2 items load a set table before the detail view opens. Their detail drawing
                // uses this table together with the full item list.
                if (inventory.getItems()[selected].getType() == 2) {
                    detailTable = null;
                    detailTable = inventory.getSetTable(inventory.getItems()[selected].getSetId());
                }
                detailOpen = true;
                detailScroll = 0;
                detailNeedsLayout = true;
            } else if (GameData.currentMenu[menuCursor] == 106) {
                actionMenuOpen = false;
            }
            resetKeys();
            return;
        }
        drawMenuBarAt(graphics, (byte) 1, (byte) 2, slideFrom - slideTo, menuShift);
        handleMode(modeIndex);
        if (canHandleInput()) {
            if (isKeyHit(131072)) {
                // Closing queues mode 71 when levelSelectFlag is set and mode 13 otherwise, then
                // tells the inventory it was closed.
                if (!levelSelectFlag) {
                    queueMode(13);
                } else {
                    queueMode(71);
                }
                inventory.onClose();
            } else if (!isKeyHit(65536) && !isKeyHit(1048576) && !isKeyHit(512)) {
                // The page changes clamp at the first and last page. The slide timers start only
                // when the page really changed.
                if (isKeyHit(16384)) {
                    pageIndex--;
                    if (pageIndex < 0) {
                        pageIndex = 0;
                    } else {
                        leftAnimTimer = 2;
                    }
                } else if (isKeyHit(32768)) {
                    pageIndex++;
                    if (pageIndex > GameData.pageCount - 1) {
                        pageIndex = GameData.pageCount - 1;
                    } else {
                        rightAnimTimer = 2;
                    }
                } else if (!isKeyHit(4) && !isKeyHit(256)) {
                    if (!isKeyHit(8) && !isKeyHit(1024)) {
                        if (!isKeyHit(1) && !isKeyHit(64)) {
                            if (isKeyHit(2) || isKeyHit(4096)) {
                                // Rows wrap around between 0 and 1, and the columns below wrap
                                // around between 0 and 3.
                                cursorRow++;
                                if (cursorRow > 1) {
                                    cursorRow = 0;
                                }
                            }
                        } else {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = 1;
                            }
                        }
                    } else {
                        cursorCol++;
                        if (cursorCol > 3) {
                            cursorCol = 0;
                        }
                    }
                } else {
                    cursorCol--;
                    if (cursorCol < 0) {
                        cursorCol = 3;
                    }
                }
            } else {
                // Confirming on an empty cell or a missing list does nothing, so the action menu
                // never opens on an index outside the list.
                if (inventory.getItems() == null) {
                    return;
                }
                if (selected > inventory.getItems().length - 1) {
                    return;
                }
                menuCursor = 0;
                actionMenuOpen = true;
                GameData.currentMenu = null;
                // An equipped item only gets the equipped menu. An unequipped item gets the usable
                // menu if it is meant for this player. It gets the locked menu if its type is not
                // 0 or 1, or if it is tied to another player. Any other item gets the usable menu.
                if (inventory.getItems()[selected].getOwner() == Inventory.UNEQUIPPED) {
                    if (inventory.getItems()[selected].getRequiredPlayer() == GameData.playerCodes[currentPlayer]) {
                        GameData.currentMenu = GameData.menuUsable;
                    } else if (inventory.getItems()[selected].getType() != 1 && inventory.getItems()[selected].getType() != 0
                            || inventory.getItems()[selected].getRequiredPlayer() != -1 && inventory.getItems()[selected].getRequiredPlayer() != GameData.playerCodes[currentPlayer]) {
                        GameData.currentMenu = GameData.menuLocked;
                    } else {
                        GameData.currentMenu = GameData.menuUsable;
                    }
                } else {
                    System.out.println("\u8fd9\u4e2a\u9053\u5177\u88ab\u88c5\u5907\u4e0a\u4e86,\u53ea\u53ef\u4ee5\u5378\u4e0b\uff0c\u53d6\u6d88");
                    GameData.currentMenu = GameData.menuEquipped;
                }
            }
        }
    }

    private void drawSlot(Graphics gfx, int slot, boolean selected, boolean marked, boolean done, boolean markDone) {


        // The portrait sits 5 px right of the slot and 22 px above it, converted to fixed point.
        // It also follows the current scroll.
        currentScene.posX = GameData.slotPositions[slot][0] + 5 << 8;
        currentScene.posY = GameData.slotPositions[slot][1] - getScrollRemaining() - 22 << 8;
        currentScene.changeMotion(GameData.playerCodes[0 + slot]);
        currentScene.render(gfx);
        if (selected) drawRegion(menuImage, 0, 0, scrollWidth, animTimer, 0, GameData.slotPositions[slot][0], GameData.slotPositions[slot][1] - getScrollRemaining(), 3);
        if (marked) drawRegion(menuImage, scrollWidth, 0, scrollWidth, animTimer, 0, GameData.slotPositions[slot][0], GameData.slotPositions[slot][1] - getScrollRemaining(), 3);
    }


    private void drawSlotMarks(int slot, boolean left, boolean right) {
        if (left) {
            drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, GameData.slotPositions[slot][0] - 17, GameData.slotPositions[slot][1] + 23 - getScrollRemaining(), 3);
        }
        if (right) drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, GameData.slotPositions[slot][0] + 17, GameData.slotPositions[slot][1] + 23 - getScrollRemaining(), 3);
    }

    public static void refreshSelector() {
        menuOverlayActor.changeMotion(GameData.playerCodes[currentPlayer]);
    }

    private void drawSelector(Graphics gfx) {
        // 240<<7 equals 120<<8, the centre of the 240 px screen in fixed point.
        menuOverlayActor.posX = 240 << 7;
        menuOverlayActor.posY = 300 + camY - scrollPos << 8;
        menuOverlayActor.render(graphics);
    }

    private void drawRowBackground(Graphics gfx, int r) {

        drawRegion(cursorBarImage, GameData.cursorRects[r][0], GameData.cursorRects[r][1], GameData.cursorRects[r][2], GameData.cursorRects[r][3], 0, 120, 211 - getScrollRemaining(), 3);
    }

    public void drawInventoryFrame(Graphics gfx, int x, int y, int index, int markIndex, int nextMode) {
        // Slots under the cursor or the mark rise by 6 per frame up to 20, and all others fall by
        // 6 down to 0. For example, from 0 it reaches 20 in four frames: 6, 12, 18, 20.
        for (byte idx = 0; idx < flashLevels.length; idx++) {
            if (index == idx || markIndex == idx) {
                flashLevels[idx] += 6;
                if (flashLevels[idx] >= 20) {
                    flashLevels[idx] = 20;
                }
            } else {
                flashLevels[idx] -= 6;
                if (flashLevels[idx] <= 0) {
                    flashLevels[idx] = 0;
                }
            }
        }


        // This blinks the selected slot while the cooldown runs, showing it on odd ticks. The last
        // tick seen is 1, so the slot ends up visible. At zero, modes 13, 9, 86 and 87 are queued
        // at once; any other mode starts a 20-tick cooldownTimer.
        if (cooldownTicks > 0) {
            flashActive[index] = cooldownTicks % 2 != 0;
            cooldownTicks--;
            if (cooldownTicks == 0) {
                flashDone[index] = true;

                if (nextMode != 13 && nextMode != 9 && nextMode != 86 && nextMode != 87) {
                    cooldownTimer = 20;
                } else {
                    queueMode(nextMode);
                    battleStarted = false;

                }
            }
        }
        // This works like the cooldown blink above, but for the marked slot. When the timer
        // reaches zero it fixes the picks: slot 0 of choiceIndices takes the marked code, and
        // slots 1 to 5 are filled at random from the list.
        if (markTimer > 0) {
            enabled[markIndex] = markTimer % 2 != 0;
            markTimer--;
            if (markTimer == 0) {
                choiceIndices[0] = GameData.playerCodes[markIndex];
                byte[] codes = GameData.playerCodes;
                Vector vector = new Vector();
                // This collects, as decimal strings, every index whose code differs from the
                // comparison code. The strings are parsed back to ints when drawn below.
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i] != GameData.playerCodes[choiceIndices[0]]) {
                        vector.addElement(new StringBuffer(String.valueOf(i)).toString());
                    }
                }
                // 其余5个位置从剩下的角色中随机抽取
                for (int i = 1; i < 6; i++) {
                    // The list must hold at least five indices, because each of the five draws
                    // removes the one it took. This also means no index is picked twice.
                    byte randomIdx = (byte) GameData.randomBetween(0, vector.size() - 1);
                    String val = (String) vector.elementAt(randomIdx);
                    choiceIndices[i] = Integer.parseInt(val);
                    vector.removeElementAt(randomIdx);
                }
                queueMode(nextMode);
                battleStarted = false;
                markedDone[markIndex] = true;
            }
        }
        // The three slots with index below 3 use animation 4 and the others use 3. drawFrameTop
        // then renders the same actor again on top with animation 5.
        if (index < 3) {
            setPlayerAnim(4);
        } else {
            setPlayerAnim(3);
        }
        arena.posX = x << 8;
        arena.posY = y << 8;
        arena.render(gfx);
        drawFrameTop(gfx, x, y, index);

        // All portraits are drawn before any arrows, so an arrow is never covered by a
        // neighbouring portrait. A slot is drawn only while both its blink flags are on.
        if (flashActive[0] && enabled[0]) {
            drawSlot(gfx, 0, index == 0, markIndex == 0, flashDone[0], markedDone[0]);
        }
        if (flashActive[1] && enabled[1]) {
            drawSlot(gfx, 1, index == 1, markIndex == 1, flashDone[1], markedDone[1]);
        }
        if (flashActive[2] && enabled[2]) {
            drawSlot(gfx, 2, index == 2, markIndex == 2, flashDone[2], markedDone[2]);
        }
        if (flashActive[3] && enabled[3]) {
            drawSlot(gfx, 3, index == 3, markIndex == 3, flashDone[3], markedDone[3]);
        }
        if (flashActive[4] && enabled[4]) {
            drawSlot(gfx, 4, index == 4, markIndex == 4, flashDone[4], markedDone[4]);
        }
        if (flashActive[5] && enabled[5]) {
            drawSlot(gfx, 5, index == 5, markIndex == 5, flashDone[5], markedDone[5]);
        }
        if (flashActive[0] && enabled[0]) {
            drawSlotMarks(0, index == 0, markIndex == 0);
        }
        if (flashActive[1] && enabled[1]) {
            drawSlotMarks(1, index == 1, markIndex == 1);
        }
        if (flashActive[2] && enabled[2]) {
            drawSlotMarks(2, index == 2, markIndex == 2);
        }
        if (flashActive[3] && enabled[3]) {
            drawSlotMarks(3, index == 3, markIndex == 3);
        }
        if (flashActive[4] && enabled[4]) {
            drawSlotMarks(4, index == 4, markIndex == 4);
        }
        if (flashActive[5] && enabled[5]) {
            drawSlotMarks(5, index == 5, markIndex == 5);
        }
    }

    private void drawFrameTop(Graphics gfx, int x, int y, int index) {
        setPlayerAnim(5);
        arena.posX = x << 8;
        arena.posY = y << 8;
        arena.render(gfx);

    }

    public static void drawItemTag(Graphics gfx, int x, int y, int value, boolean withBanner, int color) {
        // The tag is drawn 16 px left of x. With a banner, the number moves right by bannerOffset
        // and the banner moves left by the same amount.
        x = x - 16;
        if (withBanner) {
            drawNumber(bigNumberImage, value, (x + bannerOffset) + 2, y + 1, 2, color, gfx);
            gfx.drawImage(bannerImage2, bannerX - bannerOffset, y, 0);
        } else {
            drawNumber(bigNumberImage, value, x, y + 1, 2, color, gfx);
        }
    }


    public void drawMeterRow(Graphics gfx, int x, int y, int value, boolean flag) {

        // This always draws at y 260 with width 100. The x, y and flag arguments are not read.
        drawProgressBar(gfx, 260, 100, value);
    }

    public void drawProgressBar(Graphics gfx, int y, int width, int value) {
        int left = 120 - (width >> 1);
        int scale = 1000;
        int step = 3;
        // This is the value in thousandths that each 3 px tick stands for. With width 100 there
        // are 100/3+1 = 34 ticks, so perTick = 100000/34 = 2941. A value of 50 gives 50000/2941 =
        // 17 ticks, and 100 gives all 34, the last one at left+99.
        int perTick = 100 * scale / (width / step + 1);
        // A value of zero draws no ticks.
        int ticks = value == 0 ? 0 : value * scale / perTick;

        for (byte tick = 0; tick < ticks; tick++) {
            drawTick(gfx, left + tick * step, y + 7);
        }

        gfx.setColor(2105376);
        gfx.fillRect(left, y + 4, width, 1);
        gfx.fillRect(left, y + 13, width, 1);
        gfx.setColor(1186112);
        gfx.fillRect(left, y + 5, width, 1);
        gfx.fillRect(left, y + 12, width, 1);
        gfx.setColor(5921370);
        gfx.fillRect(left, y + 6, width, 1);
        gfx.fillRect(left, y + 11, width, 1);
        gfx.drawImage(fightImage, left + 1, y, 24);
        drawRegion(fightImage, 0, 0, fightImage.getWidth(), fightImage.getHeight(), 2, left + width - 1, y, 20);
        int textColor = 11403008;
        int centerX = 120;
        // The number is framed by two glyphs on the left and the right, and the right ones start
        // where the spaced digits end.
        drawDigitRows(digitFont[13], graphics, centerX - 15, y + 27, 240, 2, textColor);
        int endX = drawNumberSpaced(value, gfx, centerX, y + 27, 240, 2, textColor, 6);
        drawDigitRows(digitFont[12], graphics, endX, y + 27, 240, 2, textColor);
        drawDigitRows(digitFont[13], graphics, endX + 15, y + 27, 240, 2, textColor);
    }

    public void drawTick(Graphics gfx, int x, int y) {
        gfx.setColor(11009792);
        gfx.fillRect(x, y, 2, 4);
        gfx.setColor(8570624);
        gfx.fillRect(x, y + 3, 2, 1);
    }

    private void drawBackground(Graphics gfx) {
        gfx.drawImage(frameImage, 120, 160, 3);
        drawClouds(gfx);
        drawSpirits(gfx);

    }


    private void drawClouds(Graphics gfx) {
        drawRegion(cloudImage, 0, 0, 248, 101, 0, this.cloudX, this.cloudY, 0);
        drawRegion(cloudImage, 0, 101, 349, 132, 0, this.cloud2X, this.cloud2Y, 0);
        // Cloud 1 moves left 4 px per frame. It wraps to the right edge at 240 once it is fully
        // off screen, past its own width of 248. Cloud 2 moves right 5 px and comes back from
        // -349, its own width.
        this.cloudX = (short) (this.cloudX - 4);
        this.cloud2X = (short) (this.cloud2X + 5);
        if (this.cloudX < -248) {
            this.cloudX = 240;
        }
        if (this.cloud2X > 240) {
            this.cloud2X = -349;
        }
    }

    private void drawSpirits(Graphics gfx) {
        int counter = 0;

        for (byte idx = 0; idx < 4; idx++) {
            int rowHeight = 35;
            // Each sprite uses its own 35 px strip of the banner image.
            drawRegion(bannerImage, 0, 0 + idx * rowHeight, 192, rowHeight, 0, actionTable[idx], frameSpeeds[idx], 0);
        }

        // 随机启动，向左飘过屏幕后复位
        for (byte idx = 0; idx < 4; idx++) {
            // A resting sprite starts when its roll is 1. It then picks a speed level that sets
            // its speed to 10 + 4 × level px per frame and its y from hitBoxes. It resets to x 250
            // once it has passed -192, the width of its strip.
            if (!pressedButtons[idx]) {
                int roll = GameData.randomBetween(0, 10);
                if (roll == 1) {
                    pressedButtons[idx] = true;
                    lastTimes[idx] = GameData.randomBetween(0, 3);
                }
            } else {
                actionTable[idx] -= (short) (10 + lastTimes[idx] * 4);
                frameSpeeds[idx] = hitBoxes[lastTimes[idx]];
                if (actionTable[idx] < -192) {
                    actionTable[idx] = 250;
                    pressedButtons[idx] = false;
                }
            }
        }
    }

    private void drawBackdrop(Graphics gfx) {
        drawBackgroundImage(gfx);
    }

    private void drawBackgroundImage(Graphics gfx) {

        gfx.drawImage(backBuffer, 0, 0, 0);
    }

    private void drawAnimFrame() {
        drawDigitRows(digitFont[60 + animFrame2], graphics, 24, 150, 197, 0, 16763904);
    }


    private void drawHeaderBar(Graphics gfx, byte bar, int x, int y, int width) {
        int half = width >> 1;
        gfx.drawImage(barImage, x - half, y, 24);
        gfx.setColor(4342338);
        gfx.fillRect(x - half, y, width, barHeight2);
        gfx.setColor(1315860);
        gfx.fillRect(x - half, y + 1, width, barHeight2 - 2);
        // The right cap is the bar image mirrored and anchored at the right end, so the bar spans
        // the full width.
        drawRegion(barImage, 0, 0, barWidth3, barHeight2, 2, x + width - half, y, 20);
    }



    private void drawMenuItem(Graphics gfx, byte menu, int menuSelector) {
        // Menu -1 draws no header. Any other value is remembered in lastAction, and its header
        // width comes from the third headerRects entry.
        if (menu == -1) {
            return;
        } else {
            this.lastAction = menu;

            drawHeaderBar(gfx, menu, 120, 23 + menuSelector, GameData.headerRects[this.lastAction][2]);
            drawIcon(gfx, this.lastAction, 120, 23 + menuSelector, 17);
            return;
        }
    }


    public void drawButton(Graphics gfx, byte con, int x, int y, int anchor, boolean active) {


        // The two button states lie side by side in the image. The inactive state is read one
        // button width to the right.
        drawRegion(bufferImage, GameData.buttonRects[con][0] + (active ? 0 : GameData.buttonRects[con][2]), GameData.buttonRects[con][1], GameData.buttonRects[con][2], GameData.buttonRects[con][3], 0, x, y, anchor);
    }

    public void drawIcon(Graphics gfx, byte con, int x, int y, int anchor) {

        drawRegion(headerStrImage, GameData.headerRects[con][0], GameData.headerRects[con][1], GameData.headerRects[con][2], GameData.headerRects[con][3], 0, x, y, anchor);

    }

    private void drawMenuBar(Graphics gfx, byte left, byte right, int selX) {
        drawButtons(gfx, left, right, selX, 0);
    }

    private void drawMenuBarAt(Graphics gfx, byte left, byte right, int selX, int selY) {

        drawButtons(gfx, left, right, selX, selY);
    }


}
