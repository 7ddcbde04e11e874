import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Static members draw through graphics, which must be set before any of them is called.
 */
public class GameCanvas extends Canvas implements Runnable {
    private Image auxImage = null;
    // x position reached by the last drawNumber call
    public static int lastNumberX;
    public static Graphics graphics;
    public static boolean soundEnabled;
    public static byte[][][] texts;
    public static Inventory inventory;
    public Image iconSheet;
    public Image softKeyImage;
    public byte softKeyWidth;
    public byte softKeyHeight;
    public Image panelCornerImage;
    public Image tileImage;
    public int tileWidth;
    public int tileHeight;
    public static Image selectorImage;
    public Image slotImage;
    public static Image digitImage;
    public Image gaugeImage;
    public Image gaugePipImage;
    public byte pipWidth;
    public byte pipHeight;
    public Image frameCornerImage;
    public static boolean[] flags;
    public static byte currentHero;
    public static int mode;
    public static int scrollBase;
    public Image overlayImage;
    public final short baseValue;
    public byte leftArrowFlash;
    public byte rightArrowFlash;
    public HeroSprite[] heroSprites;
    public int[][] slotPositions;
    private final int[][] pipPositions;
    private final int pipCount;
    public static int currentTrack;
    public static Player bgmPlayer;
    public static String[] trackNames;
    public static int volume;

    public int drawHelpText(Graphics g, int x, int y, int page, int width) {
        int lineY = y;
        // All text goes through the static graphics, not g. Pages not listed draw nothing and
        // return y.
        if (page == 0) {
            // Page 0 is texts 22 to 36. Each line starts 15 px below the y returned for the
            // previous one.
            for (byte line = 0; line < 15; line++) {
                lineY = drawText(texts[22 + line], graphics, x, lineY, width, 0, 16777215);
                lineY += 15;
            }
            return lineY;
        }
        if (page == 1) {
            lineY = drawText(texts[37], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(texts[38], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(texts[39], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(texts[40], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(texts[41], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            drawText(texts[42], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[43], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[44], graphics, x, lineY, width, 0, 16777215);
        } else if (page == 100) {
            lineY = drawText(texts[45], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
        } else if (page == 2) {
            // Lines alternate between 65535, cyan, and 16777215, white.
            lineY = drawText(texts[46], graphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(texts[47], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[48], graphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(texts[49], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[50], graphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(texts[51], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[52], graphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(texts[53], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[54], graphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(texts[55], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[56], graphics, x, lineY, width, 0, 65535);
            lineY += 15;
            lineY = drawText(texts[57], graphics, x, lineY, width, 0, 16777215);
            lineY += 12;
        }
        return lineY;
    }

    public void drawScrollBar(Graphics g, int x, int y, int height, int index, int count) {
        g.setColor(6842472);
        g.drawLine(x, y, x, y + height);
        g.setColor(7171704);
        g.drawLine(x + 1, y, x + 1, y + height);
        g.setColor(2404619);
        // The thumb is height/count long and sits index thumbs down: height 100, count 3, index 2
        // draws y+66 to y+99. count must not be zero or the division throws ArithmeticException.
        g.drawLine(x, y + index * (height / count), x, y + index * (height / count) + height / count);
        g.setColor(2396177);
        g.drawLine(x + 1, y + index * (height / count), x + 1, y + index * (height / count) + height / count);
    }

    public void drawDecoration(Graphics g, int x, int y, int width) {}

    /**
     * Here x is the inner left edge, unlike in drawPanel. The frame reaches 14 px left of x and 8
     * px past x+width, and its bottom band is shifted 6 px left.
     */
    public void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(1644825);
        g.fillRect(x, y + 11, width, height - 11);
        g.setColor(3289650);
        g.fillRect(x, y + 5, width, 1);
        g.setColor(9211020);
        g.fillRect(x, y + 6, width, 1);
        g.setColor(3092271);
        g.fillRect(x, y + 7, width, 1);
        g.setColor(5592405);
        g.fillRect(x, y + 8, width, 1);
        g.setColor(1644825);
        g.fillRect(x, y + 9, width, 2);
        g.setColor(1644825);
        g.fillRect(x - 6, y + height, width, 2);
        g.setColor(5592405);
        g.fillRect(x - 6, y + height + 2, width, 1);
        g.setColor(3092271);
        g.fillRect(x - 6, y + height + 3, width, 1);
        g.setColor(9211020);
        g.fillRect(x - 6, y + height + 4, width, 1);
        g.setColor(3289650);
        g.fillRect(x - 6, y + height + 5, width, 1);
        g.setColor(3289650);
        g.fillRect(x - 14, y + 11, 1, height - 11);
        g.setColor(9211020);
        g.fillRect(x - 13, y + 11, 1, height - 11);
        g.setColor(3092271);
        g.fillRect(x - 12, y + 11, 1, height - 11);
        g.setColor(5592405);
        g.fillRect(x - 11, y + 11, 1, height - 11);
        g.setColor(2039583);
        g.fillRect(x - 10, y + 11, 1, height - 11);
        g.setColor(1644825);
        g.fillRect(x - 9, y + 11, 9, height - 11);
        g.setColor(1644825);
        g.fillRect(x + width, y + 11, 3, height - 11);
        g.setColor(1776411);
        g.fillRect(x + width + 3, y + 11, 1, height - 11);
        g.setColor(5592405);
        g.fillRect(x + width + 4, y + 11, 1, height - 11);
        g.setColor(3092271);
        g.fillRect(x + width + 5, y + 11, 1, height - 11);
        g.setColor(9211020);
        g.fillRect(x + width + 6, y + 11, 1, height - 11);
        g.setColor(3289650);
        g.fillRect(x + width + 7, y + 11, 1, height - 11);
        // Anchor 24 is RIGHT|TOP, so this 14x11 corner ends at x over the left border. Transform 3
        // rotates by 180 degrees, reusing the top corners for the bottom ones.
        drawRegion(frameCornerImage, 0, 0, 14, 11, 0, x, y, 24);
        drawRegion(frameCornerImage, 14, 0, 8, 8, 0, x + width, y + 5, 20);
        drawRegion(frameCornerImage, 0, 0, 14, 11, 3, x + width - 6, y + height, 20);
        drawRegion(frameCornerImage, 14, 0, 8, 8, 3, x - 6, y + height - 2, 24);
    }

    public void drawPanel(Graphics g, int x, int y, int width, int height, int style) {
        // x moves to the inner left edge. The left border fills the 14 px from the caller's x and
        // the right border ends 8 px past innerWidth, so the panel covers exactly x to x+width-1.
        // For example, width 100 gives innerWidth 78.
        x += 14;
        int innerWidth = width - 10 - 12;
        int fillColor = 7697781;
        g.setColor(fillColor);
        g.fillRect(x, y + 11, innerWidth, height - 11);
        g.setColor(3289650);
        g.fillRect(x, y + 5, innerWidth, 1);
        g.setColor(9211020);
        g.fillRect(x, y + 6, innerWidth, 1);
        g.setColor(3092271);
        g.fillRect(x, y + 7, innerWidth, 1);
        g.setColor(5592405);
        g.fillRect(x, y + 8, innerWidth, 1);
        g.setColor(fillColor);
        g.fillRect(x, y + 9, innerWidth, 2);
        g.setColor(fillColor);
        g.fillRect(x - 6, y + height, innerWidth, 2);
        g.setColor(5592405);
        g.fillRect(x - 6, y + height + 2, innerWidth, 1);
        g.setColor(3092271);
        g.fillRect(x - 6, y + height + 3, innerWidth, 1);
        g.setColor(9211020);
        g.fillRect(x - 6, y + height + 4, innerWidth, 1);
        g.setColor(3289650);
        g.fillRect(x - 6, y + height + 5, innerWidth, 1);
        g.setColor(3289650);
        g.fillRect(x - 14, y + 11, 1, height - 11);
        g.setColor(9211020);
        g.fillRect(x - 13, y + 11, 1, height - 11);
        g.setColor(3092271);
        g.fillRect(x - 12, y + 11, 1, height - 11);
        g.setColor(5592405);
        g.fillRect(x - 11, y + 11, 1, height - 11);
        g.setColor(fillColor);
        g.fillRect(x - 10, y + 11, 1, height - 11);
        g.setColor(fillColor);
        g.fillRect(x - 9, y + 11, 9, height - 11);
        g.setColor(fillColor);
        g.fillRect(x + innerWidth, y + 11, 3, height - 11);
        g.setColor(fillColor);
        g.fillRect(x + innerWidth + 3, y + 11, 1, height - 11);
        g.setColor(5592405);
        g.fillRect(x + innerWidth + 4, y + 11, 1, height - 11);
        g.setColor(3092271);
        g.fillRect(x + innerWidth + 5, y + 11, 1, height - 11);
        g.setColor(9211020);
        g.fillRect(x + innerWidth + 6, y + 11, 1, height - 11);
        g.setColor(3289650);
        g.fillRect(x + innerWidth + 7, y + 11, 1, height - 11);
        drawRegion(panelCornerImage, 0, 0, 14, 11, 0, x, y, 24);
        drawRegion(panelCornerImage, 14, 0, 8, 8, 0, x + innerWidth, y + 5, 20);
        drawRegion(panelCornerImage, 0, 0, 14, 11, 3, x + innerWidth - 6, y + height, 20);
        drawRegion(panelCornerImage, 14, 0, 8, 8, 3, x - 6, y + height - 2, 24);
    }

    public void drawBoxBackground(Graphics g, int x, int y, int width, int height) {}

    // Fills the box by repeating the tile image, then draws its border
    public void drawTiledBox(Graphics g, int x, int y, int width, int height) {
        if (width <= tileWidth && height <= tileHeight) {
            drawRegion(tileImage, 0, 0, width, height, 0, x, y, 0);
        } else if (width <= tileWidth && height > tileHeight) {
            int unused = 0;
            byte row;
            // Full tiles come first, then a partial tile for the remainder: height 50 with 16-px
            // tiles gives rows at y, y+16 and y+32 and a 2-px strip at y+48.
            for (row = 0; row < height / tileHeight; row++) {
                drawRegion(tileImage, 0, 0, width, tileHeight, 0, x, y + row * tileHeight, 0);
            }
            if (height % tileHeight > 0) {
                drawRegion(tileImage, 0, 0, width, height % tileHeight, 0, x, y + row * tileHeight, 0);
            }
        } else if (width > tileWidth && height <= tileHeight) {
            int unused = 0;
            byte column;
            for (column = 0; column < width / tileWidth; column++) {
                drawRegion(tileImage, 0, 0, tileWidth, height, 0, x + column * tileWidth, y, 0);
            }
            if (width % tileWidth > 0) {
                drawRegion(tileImage, 0, 0, width % tileWidth, height, 0, x + column * tileWidth, y, 0);
            }
        } else if (width > tileWidth && height > tileHeight) {
            int unused = 0;
            byte row = 0;
            byte column;
            for (column = 0; column < width / tileWidth; column++) {
                for (row = 0; row < height / tileHeight; row++) {
                    drawRegion(tileImage, 0, 0, tileWidth, tileHeight, 0, x + column * tileWidth, y + row * tileHeight, 0);
                }
            }
            // After the loops, column equals width/tileWidth and row equals height/tileHeight.
            // These values place the right remainder column and its corner.
            if (width % tileWidth > 0) {
                for (row = 0; row < height / tileHeight; row++) {
                    drawRegion(tileImage, 0, 0, width % tileWidth, tileHeight, 0, x + column * tileWidth, y + row * tileHeight, 0);
                }
                drawRegion(tileImage, 0, 0, width % tileWidth, height % tileHeight, 0, x + column * tileWidth, y + row * tileHeight, 0);
            }
            // row still holds height/tileHeight from the loops above, so this strip lands under
            // the last full row.
            if (height % tileHeight > 0) {
                byte lastColumn;
                for (lastColumn = 0; lastColumn < width / tileWidth; lastColumn++) {
                    drawRegion(tileImage, 0, 0, tileWidth, height % tileHeight, 0, x + lastColumn * tileWidth, y + row * tileHeight, 0);
                }
                drawRegion(tileImage, 0, 0, width % tileWidth, height % tileHeight, 0, x + lastColumn * tileWidth, y + row * tileHeight, 0);
            }
        }
        drawBoxBorder(g, x, y, width, height);
    }

    public void drawBoxBorder(Graphics g, int x, int y, int width, int height) {
        g.setColor(1776411);
        g.drawRect(x, y, width, height);
        g.setColor(9868694);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
    }

    // Bar with left/right arrows and a "current/total" counter in the middle
    public void drawSelector(Graphics g, int x, int y, int width, int current, int total, boolean showArrows) {
        g.setColor(3881527);
        // The bar fills the space between the two 30-px arrow pieces.
        g.fillRect(x + 30 - 1, y, width - 60 + 1, 15);
        g.setColor(4671303);
        g.fillRect(x + 30, y + 1, width - 60, 13);
        // A flash count shows the highlighted arrow for that many draws, counting down once per
        // draw.
        if (leftArrowFlash > 0) {
            drawRegion(selectorImage, 0, 24, 30, 15, 0, x, y, 0);
            leftArrowFlash--;
        } else {
            drawRegion(selectorImage, 0, 9, 30, 15, 0, x, y, 0);
        }
        if (rightArrowFlash > 0) {
            // Transform 2 mirrors the left arrow piece, and anchor RIGHT|TOP makes it end at
            // x+width.
            drawRegion(selectorImage, 0, 24, 30, 15, 2, x + width, y, 24);
            rightArrowFlash--;
        } else {
            drawRegion(selectorImage, 0, 9, 30, 15, 2, x + width, y, 24);
        }
        if (showArrows) {
            drawRegion(selectorImage, 0, 0, 10, 9, 0, x + 15, y + 3, 0);
            drawRegion(selectorImage, 10, 0, 9, 9, 0, x + width - 15, y + 3, 24);
        }
        // current is zero-based and shown one-based, ending 3 px left of centre. The separator
        // sits at centre-2 and the total starts at centre+5, all taken from the lower half of the
        // digit image.
        drawNumber(digitImage, current + 1, digitImage.getHeight() / 2, digitImage.getHeight() / 2, x + (width >> 1) - 3, y + 5, 1, 1, g);
        drawRegion(selectorImage, 19, 2, 5, 5, 0, x + (width >> 1) - 2, y + 5, 0);
        drawNumber(digitImage, total, digitImage.getHeight() / 2, digitImage.getHeight() / 2, x + (width >> 1) + 5, y + 5, 1, 0, g);
    }

    /**
     * Draws a number from a strip of ten digit glyphs. Alignment 0 draws
     * rightwards from x, 1 leftwards ending at x, 2 centred on x.
     */
    public static int drawNumber(Image image, int value, int srcY, int height, int x, int y, int spacing, int align, Graphics g) {
        // The strip holds ten equal glyphs for 0 to 9, so a 60-px wide image gives 6-px digits.
        // With spacing 1, value 205 drawn with align 0 from x=10 puts digits at 10, 17 and 24 and
        // returns 31.
        int digitWidth = image.getWidth() / 10;
        int clipHeight = height;
        String text = Integer.toString(value);
        if (align == 0) {
            for (int i = 0; i < text.length(); i++) {
                // Subtracting 48, the character code of '0', turns the character into its glyph
                // index 0 to 9.
                int digit = text.charAt(i) - 48;
                g.setClip(x, y, digitWidth, clipHeight);
                // The clip exposes one digitWidth cell. The whole strip is drawn shifted left by
                // digit*digitWidth so only that glyph lands in the cell, and y - srcY selects the
                // glyph row.
                g.drawImage(image, x + -digit * digitWidth, y - srcY, 0);
                x += digitWidth + spacing;
            }
        } else if (align == 1) {
            // Digits go from last to first, so the last digit ends at x.
            for (int i = text.length() - 1; i >= 0; i--) {
                int left = x - digitWidth;
                int digit = text.charAt(i) - 48;
                g.setClip(left, y, digitWidth, clipHeight);
                g.drawImage(image, left + -digit * digitWidth, y - srcY, 0);
                x = left - spacing;
            }
        } else if (align == 2) {
            // Centring counts only glyph widths, not spacing: three 6-px digits start at x-9.
            x -= text.length() * digitWidth / 2;
            for (int i = 0; i < text.length(); i++) {
                int digit = text.charAt(i) - 48;
                g.setClip(x, y, digitWidth, clipHeight);
                g.drawImage(image, x + -digit * digitWidth, y - srcY, 0);
                x += digitWidth + spacing;
            }
        }
        lastNumberX = x;
        // The clip is restored to the full 240x320 screen, so a clip the caller had set is lost.
        g.setClip(0, 0, 240, 320);
        return x;
    }

    private void drawSoftKey(int icon, boolean left, int offsetY, int offsetX) {
        // An icon of -1 draws no key.
        if (icon != -1) {
            byte halfWidth = (byte) (softKeyWidth >> 1);
            byte halfHeight = (byte) (softKeyHeight >> 1);
            // The key image holds the left and right halves side by side, and only its top half is
            // drawn. 239 and 319 are the last pixel column and row of the 240x320 screen.
            drawRegion(softKeyImage, left ? 0 : (int) halfWidth, 0, halfWidth, halfHeight, 0, left ? 1 + offsetX : 239 - halfWidth - offsetX, 319 - halfHeight + offsetY, 0);
            // Anchor 3 centres the icon in the key piece. Each iconRects entry is x, y, width and
            // height in iconSheet.
            drawRegion(iconSheet, Tables.iconRects[icon][0], Tables.iconRects[icon][1], Tables.iconRects[icon][2], Tables.iconRects[icon][3], 0,
                    left ? 1 + offsetX + (halfWidth >> 1) : 239 - (halfWidth >> 1) - offsetX, 319 - (halfHeight >> 1) + offsetY, 3);
        }
    }

    private void drawSoftKeys(Graphics g, byte leftIcon, byte rightIcon, int offsetY, int offsetX) {
        drawSoftKey(leftIcon, true, offsetY, offsetX);
        drawSoftKey(rightIcon, false, offsetY, offsetX);
    }

    // Draws the current hero and the items it has equipped in their slots
    private void drawEquipment(Graphics g) {
        g.drawImage(slotImage, slotPositions[0][0], slotPositions[0][1] - getScrollOffset(), 0);
        g.drawImage(slotImage, slotPositions[1][0], slotPositions[1][1] - getScrollOffset(), 0);
        g.drawImage(slotImage, slotPositions[2][0], slotPositions[2][1] - getScrollOffset(), 0);
        g.drawImage(slotImage, slotPositions[3][0], slotPositions[3][1] - getScrollOffset(), 0);
        // Slot 0 holds the hero sprite, and the body item is drawn over it.
        heroSprites[Tables.heroIds[currentHero]].draw(slotPositions[0][0], slotPositions[0][1] - getScrollOffset(), 0);
        // With no equipped items, only the slots and the hero are drawn.
        if (inventory.getEquipped() != null) {
            for (int i = 0; i < inventory.getEquipped().length; i++) {
                // Only items owned by the current hero are shown. Hand items with side 0 go to
                // slot 2 and all others to slot 3.
                if (Tables.heroIds[currentHero] == inventory.getEquipped()[i].getOwnerId()) {
                    if (inventory.getEquipped()[i].getSlot() == Inventory.SLOT_BODY) {
                        inventory.getEquipped()[i].draw(slotPositions[0][0], slotPositions[0][1] - getScrollOffset(), 0);
                    } else if (inventory.getEquipped()[i].getSlot() == Inventory.SLOT_WEAPON) {
                        inventory.getEquipped()[i].draw(slotPositions[1][0], slotPositions[1][1] - getScrollOffset(), 0);
                    } else if (inventory.getEquipped()[i].getSlot() == Inventory.SLOT_HAND) {
                        if (inventory.getEquipped()[i].getSide() == 0) {
                            inventory.getEquipped()[i].draw(slotPositions[2][0], slotPositions[2][1] - getScrollOffset(), 0);
                        } else {
                            inventory.getEquipped()[i].draw(slotPositions[3][0], slotPositions[3][1] - getScrollOffset(), 0);
                        }
                    }
                }
            }
            return;
        }
    }

    public void drawGauge(Graphics g, int x, int y, int filled) {
        g.drawImage(gaugeImage, x, y, 3);
        for (byte i = 0; i < pipCount; i++) {
            // Frame pipPositions.length of gaugePipImage is the empty pip, so the strip holds
            // pipPositions.length + 1 frames and every pip is first drawn empty. Pips go at their
            // stored positions, not offset by x and y.
            drawRegion(gaugePipImage, pipWidth * pipPositions.length, 0, pipWidth, pipHeight, 0, pipPositions[i][0], pipPositions[i][1], 3);
        }
        for (byte i = 0; i < filled; i++) {
            // Filled pip i uses frame length-1-i, so with 5 positions the first uses frame 4 and
            // the fifth uses frame 0. filled must not exceed pipPositions.length.
            drawRegion(gaugePipImage, pipWidth * (pipPositions.length - 1 - i), 0, pipWidth, pipHeight, 0, pipPositions[i][0], pipPositions[i][1], 3);
        }
    }

    private void drawBox(Graphics g, int x, int y, int width, int height, int style, boolean bordered) {
        // The background is inset by 2 and 3 px and the inner border by 4 px. bordered adds an
        // outer dark and light rectangle and a dark line 2 px above the bottom.
        drawBoxBackground(g, x + 2, y + 3, width - 3, height - 5);
        drawBoxBorder(g, x + 4, y + 4, width - 7, height - 7);
        if (bordered) {
            g.setColor(0);
            g.drawRect(x, y, width, height);
            g.setColor(11045423);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(0);
            g.drawLine(x, y + height - 2, x + width, y + height - 2);
            int unused = 0;
        }
    }

    public static void setVolume(int level) {
        if (soundEnabled) {
            // VolumeControl takes 0 to 100, so levels 0 to 7 map to 0 to 98.
            int scaledLevel = level * 14;
            try {
                System.out.println(new StringBuffer("vol=").append(scaledLevel).toString());
                ((VolumeControl) ((Controllable) bgmPlayer).getControl("VolumeControl")).setLevel(scaledLevel);
            } catch (Exception e) {
                logError(new StringBuffer("setVolume=").append(scaledLevel).toString(), e);
            }
        }
    }

    public static void playMusic(int track, int loopCount) {
        if (soundEnabled && track >= 0) {
            try {
                // Asking for the track that is already current does nothing, so this can be called
                // repeatedly.
                if (currentTrack != track) {
                    stopMusic();
                    String unused = "";
                    currentTrack = track;
                    String path = new StringBuffer(String.valueOf(trackNames[track])).append(".mid").toString();
                    bgmPlayer = Manager.createPlayer("".getClass().getResourceAsStream(path), "audio/midi");
                    // The player is realized before setVolume because controls are not available
                    // from an unrealized player.
                    bgmPlayer.realize();
                    currentTrack = track;
                    setVolume(volume);
                    bgmPlayer.setLoopCount(loopCount);
                    bgmPlayer.start();
                }
            } catch (Exception e) {
                logError(new StringBuffer("PlayerEXception=").append(track).toString(), e);
            }
        }
    }

    public static void stopMusic() {
        // This is cleared first so the next playMusic call always creates a new player.
        currentTrack = -1;
        try {
            if (bgmPlayer != null) {
                bgmPlayer.stop();
                // close releases the player's resources. The reference is then dropped and gc run
                // to reclaim its memory.
                bgmPlayer.close();
                bgmPlayer = null;
                System.gc();
            }
        } catch (Exception e) {
            logError(new StringBuffer("PlayerEXception=").append(currentTrack).toString(), e);
        }
    }

    private static void updateState(boolean enabled) {}

    public static void playSound(byte id, int loopCount) {}

    public static void stopSound() {}

    public static byte readSignedByte(DataInputStream stream) throws Exception {
        int unused = 0;
        return (byte) stream.readByte();
    }

    public static byte readUnsignedByte(DataInputStream stream) throws Exception {
        int unused = 0;
        return (byte) (stream.readByte() & 0xff);
    }

    public static int readUnsignedShort(DataInputStream stream) throws Exception {
        int unused = 0;
        // Big-endian: bytes 0x01 0x02 give 258, and the range is 0 to 65535.
        return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
    }

    public static short readShort(DataInputStream stream) throws Exception {
        int unused = 0;
        // The high byte keeps its sign, giving -32768 to 32767: bytes 0xFF 0xFE give -2.
        return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
    }

    public static int readInt(DataInputStream stream) throws Exception {
        int unused = 0;
        // The four bytes are read big-endian, the same order as DataInputStream.readInt.
        return (stream.readByte() & 0xff) << 24 | (stream.readByte() & 0xff) << 16 | (stream.readByte() & 0xff) << 8
                | stream.readByte() & 0xff;
    }

    // Returns the number of bytes read, or -1 on a bad buffer or read error
    public static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) throws Exception {
        if (buffer == null) {
            return -1;
        }
        if (offset + length > buffer.length) {
            return -1;
        }
        int count = 0;
        while (count < length) {
            try {
                // If a read fails, bytes already stored stay in the buffer but the result is still
                // -1. A length of 0 returns 0.
                buffer[offset + count] = stream.readByte();
                count++;
            } catch (Exception e) {
                return -1;
            }
        }
        return count;
    }

    /**
     * This draws through the static graphics, not a passed Graphics. Any exception, such as a
     * source region outside the image, is swallowed and nothing is drawn.
     */
    public static void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        try {
            graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        } catch (Exception e) {
            int unused = 0;
        }
    }

    public static void logError(String where, Exception e) {
        // The error is painted in red at the top left of the shared graphics as well as printed.
        graphics.setColor(16711680);
        graphics.drawString(where, 10, 10, 20);
        graphics.drawString(e.toString(), 0, 50, 20);
        System.out.println(new StringBuffer("Catch Exception in: ").append(where).toString());
        e.printStackTrace();
    }

    public static Image loadImage(String path) {
        Image image = null;
        try {
            // On failure the image stays null and null is returned.
            image = Image.createImage(path);
        } catch (Exception e) {}
        return image;
    }

    public static void resetClip() {
        graphics.setClip(0, 0, 240, 320);
    }
}
