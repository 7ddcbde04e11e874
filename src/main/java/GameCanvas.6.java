import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvas extends Canvas implements Runnable {
    public static String[] stringTable;
    public static byte[][][] dialogBytes;
    public static Image numberDigitImage01;
    public final byte[] letterWidths;
    public final short[] actionTable;
    public final short[] frameSpeeds;

    public static Image[] digitImages;
    public Image heroImage;
    public Image bgImage;
    public Image backBuffer;
    public Actor currentScene;
    public Image menuImage;
    public short titleWidth;
    public Image arrowImage;
    public Image bannerImage;
    public Image cursorBarImage;
    public static Actor menuOverlayActor;
    public short scrollSpeed;
    public static Image cursorImage;
    public Image gridImage;
    public Image propsBoxImage;
    public Actor enemySprite;
    public static Actor[] backgroundActors;
    public static PlayerData entities;
    public static Actor bossActor;
    public static Actor arena;

    public static TileLayer[] actorTemplates;
    public static Image frameBorder;
    public static Actor bossSprite;
    public Image fightImage;
    public Image headerStrImage;
    public Image barImage;
    public static int currentScreen;
    public static byte colorMode;
    public static boolean slideIn;
    public static int inputMask;
    public Image listImage;
    public static Image bgImage2;
    public static int scrollSpeed2;
    public Image goldBoxImage;
    public Image grayBoxImage;
    public int barHeight2;
    public static byte selectedIndex2;
    public static boolean fadingOut;
    public static int keyStateBits;
    public static Image controlImage;
    public Image bannerImage2;
    public Image chooseLevelBack;
    public Image cloudImage;
    public Image dialogBox;
    public static short[] indexTable;

    public static int scrollPos;
    public static int camY;
    public static int borderHeight;
    public static int scrollLimit;
    public static Image bigNumberImage;
    public static Image menuDecorImage;
    public static int listItemHeight;
    public static int listItemWidth;
    public Image overlayImage2;
    public byte animFrame;
    public int optionBoxWidth;
    public int optionBoxHeight;

    public static boolean transitionOut;
    public static int cursorOffset;
    public static int frameCounter;
    public static int cameraOffset;
    public Image buttonIcons;
    public byte buttonHeight;
    public byte buttonWidth;
    public Image buttonBase;
    public static Image overlayImage;
    public Image optionVoiceImage;
    public static Image frameImage2;
    public byte optionVoiceHeight;
    public int bgOffsetY;
    public static byte letterIndex;
    public boolean pointerDownPrev;
    public int bgOffsetX;
    public int grayBoxWidth;
    public int grayBoxHeight;
    public boolean pointerDown;
    public static boolean exitRequested;
    public static boolean[] enabled;
    public static int fadeSteps2;
    public int barWidth3;
    public Image propLineImage;
    public static int frameTick;
    public short titleX;
    public static short slideOffset;
    public static int actionTimer;
    public short titleY;
    public int goldBoxWidth;
    public int cameraMinX;
    public int cameraX;
    public static Image frameBorder2;
    public int cameraMinY;
    public static Image backgroundImage;
    public Image selectBackImage;

    private void loadResources() {
        this.loadDigitFont();

        Image tileImage = loadImage("/menubackground.img");

        backBuffer = Image.createImage(240, 320);

        Graphics g = backBuffer.getGraphics();

        // tile the menu background over the whole screen buffer
        for (byte i = 0; i < (240 / tileImage.getWidth() + 1); i++)
            for (byte j = 0; j < (320 / tileImage.getHeight() + 1); j++)
                g.drawImage(tileImage, 0 + i * tileImage.getWidth(), 0 + j * tileImage.getHeight(), 0);

        tileImage = null;

        fightImage = loadImage("/Loginbar.img");
        titleX = 0;
        titleY = 79;
        titleWidth = 240;
        scrollSpeed = 245;
        barImage = loadImage("/BackgTOP.img");
        barWidth3 = barImage.getWidth();
        barHeight2 = barImage.getHeight();
        headerStrImage = loadImage("/BackgHeadStr.img");
        buttonIcons = loadImage("/CommdStr.img");
        buttonBase = loadImage("/CommdBack.img");
        // The byte casts assume images narrower and shorter than 128 px.
        buttonWidth = (byte) buttonBase.getWidth();
        buttonHeight = (byte) buttonBase.getHeight();
        controlImage = loadImage("/PropsCommd.img");
        // Images that are already loaded are kept across calls. Only their sizes are read again.
        if (this.overlayImage2 == null) {
            this.overlayImage2 = loadImage("/optionbox.img");
        }

        this.optionBoxWidth = this.overlayImage2.getWidth();
        this.optionBoxHeight = this.overlayImage2.getHeight();
        if (this.optionVoiceImage == null) {
            this.optionVoiceImage = loadImage("/optionvoice.img");
        }

        // optionvoice is treated as 8 equal frames laid side by side.
        this.animFrame = (byte) (this.optionVoiceImage.getWidth() / 8);
        this.optionVoiceHeight = (byte) this.optionVoiceImage.getHeight();
        if (this.goldBoxImage == null) {
            this.goldBoxImage = loadImage("/BOX_Gold_brink.img");
        }

        this.goldBoxWidth = this.goldBoxImage.getWidth();
        this.bgOffsetX = this.goldBoxImage.getHeight();
        if (this.grayBoxImage == null) {
            this.grayBoxImage = loadImage("/MenuGrayBox.img");
        }

        this.grayBoxWidth = this.grayBoxImage.getWidth();

        this.grayBoxHeight = this.grayBoxImage.getHeight();

        bgImage2 = loadImage("/Smallnumber.img");

        for (byte i = 0; i < actionTable.length; i++)
            actionTable[i] = 245;
    }

    public void openRecords() {
        // Loads once. Scores are loaded even if the main record is missing or damaged; that case
        // is only logged.
        if (entities == null) {
            entities = new PlayerData();
            if (!entities.load()) {
                System.out.println("记录损坏或空记录");
            }

            entities.loadScores();
        }

    }

    public void releaseResources() {
        if (menuOverlayActor != null) {
            // Slots are freed before the references are dropped. Every element of backgroundActors
            // must be non-null.
            freeSlot(menuOverlayActor.slot);
        }

        menuOverlayActor = null;
        if (this.enemySprite != null) {
            freeSlot(this.enemySprite.slot);
        }

        this.enemySprite = null;
        actorTemplates[20].renderer = null;
        actorTemplates[21].renderer = null;
        menuImage = null;
        arrowImage = null;
        cursorBarImage = null;
        overlayImage = null;
        frameImage2 = null;
        frameBorder = null;
        cursorImage = null;
        gridImage = null;
        propLineImage = null;
        backgroundImage = null;
        bannerImage2 = null;

        bigNumberImage = null;
        menuDecorImage = null;
        clearState();
        if (bossActor != null) {
            freeSlot(bossActor.slot);
        }

        if (backgroundActors != null) {
            for (byte i = 0; i < backgroundActors.length; i++) {
                freeSlot(backgroundActors[i].slot);
            }
        }

        if (arena != null) {
            freeSlot(arena.slot);
        }

        if (currentScene != null) {
            freeSlot(currentScene.slot);
        }

        if (bossSprite != null) {
            freeSlot(bossSprite.slot);
        }


        propsBoxImage = null;
        heroImage = null;
        bgImage = null;
        selectBackImage = null;
        cloudImage = null;
        bannerImage = null;
        listImage = null;
        dialogBox = null;
        numberDigitImage01 = null;
        // Runs after all image references are cleared, so the heap can be reclaimed before the
        // next screen loads.
        System.gc();
        System.out.println("释放资源");
    }

    public static void startFadeIn() {
        exitRequested = true;
        transitionOut = false;
    }

    public static void startFadeOut() {
        exitRequested = false;
        transitionOut = true;
    }

    public static void clearTransitions() {
        exitRequested = false;
        transitionOut = false;
        fadingOut = false;
    }


    public static void queueMode(int mask) {
        inputMask = mask;
        fadingOut = true;
    }

    private boolean isIdle() {
        return !exitRequested && !transitionOut && !fadingOut;
    }

    // advances the current screen transition; switches to the given mode once fully faded out
    private void updateTransition(int mode) {
        if (fadeSteps2 > 0) {
            // Small shake: the sign alternates with the remaining count, so an even start such as
            // 4 gives +1, -1, +1, -1 and nets 0, while an odd start such as 3 nets -1.
            scrollPos += fadeSteps2 % 2 == 0 ? 1 : -1;
            --fadeSteps2;
        }

        if (transitionOut) {
            // Doubles plus 2 each frame, so from 0 it goes 2, 6, 14, 30 and reaches cursorOffset
            // in a few frames before being clamped.
            cameraOffset += cameraOffset + 2;
            if (cameraOffset > cursorOffset) {
                cameraOffset = cursorOffset;
                clearTransitions();
            }
        } else if (exitRequested) {
            // Grows geometrically (s = 2s + speed), then clamps to camY and hands over to the
            // transitionOut phase.
            scrollPos += scrollPos + scrollSpeed2;
            if (scrollPos > camY) {
                scrollPos = camY;
                startFadeOut();
            }
        } else if (fadingOut) {
            // cameraOffset must reach 0 before scrollPos starts falling, so the two retreat one
            // after the other.
            cameraOffset -= 20;
            if (cameraOffset <= 0) {
                cameraOffset = 0;
            }

            if (cameraOffset == 0) {
                scrollPos -= 40;
                // The -20 floor is the point where the new state is entered; it fires on the first
                // frame at or below it.
                if (scrollPos <= -20) {
                    scrollPos = -20;
                    System.out.println("gotomode=" + mode);
                    setState(mode);
                }
            }
        }

    }

    public int getScrollRemaining() {
        // Zero once the scroll has reached camY; larger while the screen is still sliding in,
        // which pushes dependent drawing upward.
        return camY - scrollPos;
    }


    private void drawDialog(Graphics g, int str, int index) {
        // Nothing is drawn and the slide does not advance unless both the text data and the box
        // image are loaded.
        if (dialogBytes != null && dialogBox != null) {
            g.drawImage(dialogBox, 1, 265 + slideOffset, 0);
            // 16777215 is 0xFFFFFF, white text. The row index is str + index, so it must stay
            // inside dialogBytes.
            drawDigitRows(dialogBytes[str + index], g, 8, 276 + slideOffset, dialogBox.getWidth() - 14, 0, 16777215);
            updateSlide();
        }

    }

    private void updateSlide() {
        // Sliding in takes two frames (30, then clamped at 55). Sliding out then steps 55, 35, 15,
        // 0 and stays at 0.
        if (slideIn) {
            slideOffset += 30;
            if (slideOffset >= 55) {
                slideOffset = 55;
                slideIn = false;
            }
        } else {
            slideOffset -= 20;
            if (slideOffset <= 0) {
                slideOffset = 0;
            }
        }

    }

    private void drawMenuScene(Graphics g, int originX, int originY, int selected) {


        // Horizontal wrap: when fewer than 240 px remain to the image's right edge, the tail is
        // drawn first and the head is drawn right after it at x = width - cameraX.
        if (cameraX <= digitImages[0].getWidth() - 240) {
            g.drawRegion(digitImages[0], cameraX, 0, 240, digitImages[0].getHeight(), 0, 0, 0, 0);
        } else {
            g.drawRegion(digitImages[0], cameraX, 0, digitImages[0].getWidth() - cameraX, digitImages[0].getHeight(), 0, 0, 0, 0);
            g.drawRegion(digitImages[0], 0, 0, 240, 320, 0, digitImages[0].getWidth() - cameraX, 0, 0);
        }

        cameraX += 8;
        if (cameraX >= digitImages[0].getWidth()) {
            cameraX = 0;
        }

        g.drawImage(digitImages[3], 120, 200, 17);
        // The clip is three rows tall: the previous, selected and next entries. The neighbours
        // wrap around at both ends of menuEntries.
        g.setClip(120 - listImage.getWidth() / 2, 235 - listItemHeight, listItemWidth, 3 * listItemHeight);

        if (selected == 0) {
            drawRegion(listImage, 0, (GameData.menuEntries.length - 1) * listItemHeight, listItemWidth, listItemHeight, 0, 120 - listImage.getWidth() / 2, 235 - listItemHeight, 20);
        } else {
            drawRegion(listImage, 0, (selected - 1) * listItemHeight, listItemWidth, listItemHeight, 0, 120 - listImage.getWidth() / 2, 235 - listItemHeight, 20);
        }

        drawRegion(listImage, 0, selected * listItemHeight, listItemWidth, listItemHeight, 0, 120 - listImage.getWidth() / 2, 235, 20);

        if (selected == GameData.menuEntries.length - 1) {
            drawRegion(listImage, 0, 0, listItemWidth, listItemHeight, 0, 120 - listImage.getWidth() / 2, 235 + listItemHeight, 20);
        } else {
            drawRegion(listImage, 0, (selected + 1) * listItemHeight, listItemWidth, listItemHeight, 0, 120 - listImage.getWidth() / 2, 235 + listItemHeight, 20);
        }

        g.setClip(0, 0, 240, 320);
        g.drawRegion(digitImages[1], 0, 0, digitImages[1].getWidth(), digitImages[1].getHeight(), Sprite.TRANS_MIRROR_ROT180, this.cameraMinX, 0, 0);
        g.drawRegion(digitImages[1], 0, 0, digitImages[1].getWidth(), digitImages[1].getHeight(), Sprite.TRANS_ROT180, this.cameraMinX + digitImages[1].getWidth(), 0, 0);
        this.cameraMinX += 12;
        // Once the pair of strips has moved past 2 * width - 240, it restarts off-screen at -2 *
        // width, 12 px per frame.
        if (this.cameraMinX > 2 * digitImages[1].getWidth() - 240) {
            this.cameraMinX = -2 * digitImages[1].getWidth();
        }

        g.drawImage(digitImages[1], this.cameraMinY, 320 - digitImages[1].getHeight(), 20);
        g.drawRegion(digitImages[1], 0, 0, digitImages[1].getWidth(), digitImages[1].getHeight(), Sprite.TRANS_MIRROR, this.cameraMinY + digitImages[1].getWidth(), 320 - digitImages[1].getHeight(), 0);
        // cameraMinY is used as the x position of the bottom strip, not as a y coordinate.
        this.cameraMinY += 12;
        if (this.cameraMinY > 2 * digitImages[1].getWidth() - 240) {
            this.cameraMinY = -2 * digitImages[1].getWidth();
        }

        g.drawRegion(digitImages[2], 0, 0, digitImages[2].getWidth(), digitImages[2].getHeight(), 0, 120 - digitImages[2].getWidth() / 2, 65, 0);
    }


    private static void resetMenuSprites() {
        colorMode = 0;
        // bossActor and backgroundActors must already exist.
        bossActor.restartMotion();

        for (byte i = 0; i < backgroundActors.length; i++) {
            backgroundActors[i].restartMotion();
        }

        slideIn = true;
        slideOffset = 0;
    }

    private void showMenu(boolean primary) {
        letterIndex = 0;
        arena.restartMotion();
        // Motion 2 is used for the primary menu, motion 8 otherwise.
        arena.changeMotion(primary ? 2 : 8);
        slideIn = true;
        slideOffset = 0;
    }

    public static void setPlayerAnim(int anim) {
        arena.changeMotion(anim);
    }

    public void drawPlayer(Graphics g) {
        arena.posX = 120 << 8;
        // Shift binds looser than minus, so this is (111 - remaining) << 8, the same 8.8
        // fixed-point form as posX (120 << 8 = 30720).
        arena.posY = 111 - getScrollRemaining() << 8;
        arena.render(g);
    }


    private void drawSlideScene(Graphics g, int x, int y, byte letter) {
        if (this.isIdle()) {
            pointerDown = true;
            // Edge detection: only the first idle frame after a transition restarts animation 2
            // and puts the dialog at its full 55 offset.
            if (pointerDownPrev != pointerDown) {
                setPlayerAnim(2);
                slideOffset = 55;
            }

            pointerDownPrev = pointerDown;
            arena.posX = x << 8;
            arena.posY = y << 8;
            arena.render(g);
            arena.updateFrameTimer();
            this.drawLetterBar(g, letter);
            // letterIndex advances once per frame while the motion is within 3 of its end, so it
            // can step more than once per cycle.
            if (arena.isNearEnd(3)) {
                ++letterIndex;
            }

            // Screens 71, 13 and 11 show the slide scene without the dialog.
            if (currentScreen != 71 && currentScreen != 13 && currentScreen != 11) {
                this.drawDialog(g, 197, letter);
            }
        } else {
            arena.posX = x << 8;
            arena.posY = y << 8;
            arena.render(g);
            pointerDown = false;
            pointerDownPrev = false;
        }

    }

    private void drawLetterBar(Graphics g, byte letter) {
        // Centres each letter's clip on the centre of the last entry: with a last width of 100 and
        // a current width of 40 the clip spans 113 to 153, centred at 133 = 83 + 50. letterIndex
        // must stay below letterWidths.length.
        g.setClip(83 + (letterWidths[letterWidths.length - 1] >> 1) - (letterWidths[letterIndex] >> 1), 229, letterWidths[letterIndex], GameData.letterRects[letter][3]);
        this.drawButton(g, letter, 83, 229, 0, true);
        g.setClip(0, 0, 240, 320);
    }

    private void drawTitleBanner(Graphics g, int height) {
        if (currentScreen == 91) {
            g.drawImage(chooseLevelBack, 120, 8 - getScrollRemaining() + 83, 17);
            int top = 8 + chooseLevelBack.getHeight() - getScrollRemaining();
            g.setColor(16711680);
            // The middle band is the height left between the top and bottom caps. It is filled
            // with 55-px slices taken from y = 84 of the same image.
            g.setClip(120 - (chooseLevelBack.getWidth() >> 1), top, chooseLevelBack.getWidth(), height - chooseLevelBack.getHeight() * 2);

            for (byte row = 0; row < (height - chooseLevelBack.getHeight() * 2) / 55 + 1; ++row) {
                this.drawRegion(chooseLevelBack, 0, 84, chooseLevelBack.getWidth(), 55, 0, 120, top, 17);
            }

            g.setClip(0, 0, 240, 320);
            // Transform 1 is TRANS_MIRROR_ROT180, a vertical flip, so the top cap is reused as the
            // bottom cap. Anchor 33 aligns its bottom edge with the band's end.
            this.drawRegion(chooseLevelBack, 0, 0, chooseLevelBack.getWidth(), chooseLevelBack.getHeight(), 1, 120, 8 + height - getScrollRemaining() + 68, 33);
        } else {
            g.drawImage(chooseLevelBack, 120, 8 - getScrollRemaining(), 17);
            int top = 8 + chooseLevelBack.getHeight() - getScrollRemaining();
            g.setColor(16711680);
            g.setClip(120 - (chooseLevelBack.getWidth() >> 1), top, chooseLevelBack.getWidth(), height - chooseLevelBack.getHeight() * 2);

            for (byte row = 0; row < (height - chooseLevelBack.getHeight() * 2) / 55 + 1; ++row) {
                this.drawRegion(chooseLevelBack, 0, 84, chooseLevelBack.getWidth(), 55, 0, 120, top, 17);
            }

            g.setClip(0, 0, 240, 320);
            this.drawRegion(chooseLevelBack, 0, 0, chooseLevelBack.getWidth(), chooseLevelBack.getHeight(), 1, 120, 8 + height - getScrollRemaining(), 33);
        }
    }

    /**
     * Builds a symmetric frame from one half of heroImage plus its mirror (transform 2). leftHalf
     * also draws bgImage, anchored bottom-right.
     */
    private void drawHeroFrame(Graphics g, int x, int y, boolean leftHalf) {
        if (leftHalf) {
            g.drawImage(bgImage, x + 1, y + heroImage.getHeight(), 40);
            this.drawRegion(heroImage, 0, 0, heroImage.getWidth() >> 1, heroImage.getHeight(), 0, x, y, 20);
            this.drawRegion(heroImage, 0, 0, heroImage.getWidth() >> 1, heroImage.getHeight(), 2, x + (heroImage.getWidth() >> 1), y, 20);
        } else {
            this.drawRegion(heroImage, heroImage.getWidth() >> 1, 0, heroImage.getWidth() >> 1, heroImage.getHeight(), 2, x, y, 20);
            this.drawRegion(heroImage, heroImage.getWidth() >> 1, 0, heroImage.getWidth() >> 1, heroImage.getHeight(), 0, x + (heroImage.getWidth() >> 1), y, 20);
        }

    }
}
