import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static Image headerImage;
    public static Frame[] frames;
    public static TileLayer[] actorTemplates;
    public static short[] entryRects;
    public static int curtainOffset;
    public static int menuIndex;
    public Image backgroundImage;
    private Image cachedImage = null;
    public static Image[] digitImages;
    public boolean running = true;
    public Image barFill; // HP
    public Image barBase; // HP
    public Image barWarn; // HP
    public int barWidth;
    public Image spImage;
    public int spImageWidth;
    public Image bonusBarLeft;
    public int bonusBarWidth;
    public static Image[] numberImages;
    public Image labelImage;
    public Image comboImage;
    public static Image serverImage;
    public static Image clientImage;
    public static Image menuButtonImage;
    public Image killImage;
    public int killImageHalfWidth;
    public int killImageHeight;
    public Image coverImage;
    public static int cursorIndex;
    public static int leftSpriteType;
    public static int clientAnimationId;
    public static short[] barOffset;
    public static int battleTimer;
    public static int loadingProgress;
    public static int currentScreen;
    public static int frameParity;
    public static byte idleByte;
    public static Graphics graphics;
    public static Image[] images;
    public static byte[][][] dialogBytes;
    public static Actor bossActor;
    public static Actor arena;
    public Actor currentScene;
    public static PlayerData entities;
    public static Vector itemNames;
    public static int[] itemTextWidths;
    public static int[] itemScrollOffsets;
    public static boolean[] levelUnlocked;
    public static boolean selectionMade;
    public static int cursorIndex2;
    public Image overlayImage;
    public Image frameImage;
    public byte animFrame;
    public static byte startLevel;
    public static Image popupImage;
    public static Image panelImage;
    public static Image soundOnImage;
    public static byte[] flashLevels;
    public static boolean[] flashActive;
    public static boolean[] enabled;
    public static boolean[] flashDone;
    public static boolean[] markedDone;
    public static byte cooldownTicks;
    public static byte markTimer;
    public static byte cooldownTimer;
    public static byte selectedIndex2;
    public static byte pendingAction;
    public static boolean showingDialog;
    public static int fadeAlpha;
    public static byte slotColumn;
    public static byte defeatFlag;
    public static boolean fadingOut;
    public static boolean battleStarted;
    public static byte difficulty;
    public static boolean aiEnabled;
    public static byte aiPhase;
    public static boolean hintShown;
    public static boolean actionDialogOpen;
    public static boolean detailOpen;
    public static byte gold;
    public static boolean scrolling;
    public static int scrollX2;
    public static int scrollTarget;
    public static byte buttonMask;
    public static int[][] detailTable;
    public static int fadeSteps2;
    public static int detailScroll;
    public static boolean detailFirst;
    public static int detailHeight;
    public static int hpBarOffset;
    public static int listScroll;
    public static int listCursor;
    public static int cursorRow;
    public static boolean cheatEnabled;
    public static int messageIndex;
    public static int messageCount;
    public static boolean showCommand;
    public static int introTimer;
    public static int scrollLimit;
    public static int animFrame2;
    public static int maxLevel;
    public static int startLevel2;
    public static int slideOffset;
    public static int menuOffsetY;
    public static int autoAdvanceTimer;
    public static byte soundMode;
    public static Image overwinImage;
    public static int blurStep;
    public static Image sceneImage;
    public static Image levelNumImage;
    public static Image diguanImage;
    public static byte letterIndex;
    public final int baseX;
    public Image indicatorImage;
    public static int camY;
    public static int cursorOffset;
    public static int cameraOffset;
    public static int scrollPos;
    public static int scrollSpeed2;
    public static int mapLeft;
    public static int bottomBorderX;
    public static int borderY;
    public static int borderHeight;
    public static int panelX;
    public static int panelY;
    public static int mapMarginX;
    public static int mapMarginY;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public byte sceneMode;

    /**
     * Switches to screen i and prepares it. Most screens copy the 12 values of one
     * GameData.mapOffset row into the layout fields in a fixed order: mapLeft, bottomBorderX,
     * borderY, borderHeight, panelX, panelY, mapMarginX, mapMarginY, clipX, clipY, clipWidth,
     * clipHeight. They then set the camera and scroll values, start a fade-in and reset per-level
     * state. Ids with no case only update the id, frameParity and letterIndex.
     */
    public static void setState(int i) {
        // The previous screen id is kept in idleByte before currentScreen is overwritten. The byte
        // cast holds every id used in this switch, since all are below 128.
        idleByte = (byte) currentScreen;
        currentScreen = i;
        frameParity = 0;
        letterIndex = 0;
        switch (currentScreen) {
            case 0: // 启动动画
                for (int i2 = 0; i2 < 3; i2++) {
                    try {
                        // A logo that fails to load is only logged. Its slot in images keeps its
                        // old value, and the remaining logos still load.
                        images[i2] = Image.createImage("/logo" + i2 + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7: // 菜单界面
                for (int i2 = 0; i2 < 4; i2++) {
                    try {
                        // Loads menu_00 to menu_03 into digitImages[0..3]. A failed file is logged
                        // and leaves its slot unchanged.
                        digitImages[i2] = Image.createImage("/menu_0" + i2 + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                menuIndex = 0;
                playTrack(1, -1);// 播放音乐
                mapLeft = GameData.mapOffset[6][0];
                bottomBorderX = GameData.mapOffset[6][1];
                borderY = GameData.mapOffset[6][2];
                borderHeight = GameData.mapOffset[6][3];
                panelX = GameData.mapOffset[6][4];
                panelY = GameData.mapOffset[6][5];
                mapMarginX = GameData.mapOffset[6][6];
                mapMarginY = GameData.mapOffset[6][7];
                clipX = GameData.mapOffset[6][8];
                clipY = GameData.mapOffset[6][9];
                clipWidth = GameData.mapOffset[6][10];
                clipHeight = GameData.mapOffset[6][11];
                // camY copies panelX, so this must stay after panelX is read from row 6.
                camY = panelX;
                scrollPos = 0;
                scrollSpeed2 = 15;
                cursorOffset = 0;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                bossActor.changeMotion(2);
                resetMenuSprites();
                break;
            case 9:
                loadingProgress = 0;
                levelNumImage = loadImage("/showlevelnum.img");
                diguanImage = loadImage("/diguan.img");
                System.out.println("server_animation_id=" + leftSpriteType);
                System.out.println("cleni_animation_id=" + clientAnimationId);
                // A random value is drawn only when scrollLimit is at least 2. Otherwise
                // animFrame2 keeps its previous value.
                if (scrollLimit - 1 > 0) { // 随机数
                    animFrame2 = GameData.randomInt(0, scrollLimit - 1);
                }
                System.out.println("LODING_STR=" + animFrame2);
                break;
            case 22:
            case 6:
            case 89:
                mapLeft = GameData.mapOffset[8][0];
                bottomBorderX = GameData.mapOffset[8][1];
                borderY = GameData.mapOffset[8][2];
                borderHeight = GameData.mapOffset[8][3];
                panelX = GameData.mapOffset[8][4];
                panelY = GameData.mapOffset[8][5];
                mapMarginX = GameData.mapOffset[8][6];
                mapMarginY = GameData.mapOffset[8][7];
                clipX = GameData.mapOffset[8][8];
                clipY = GameData.mapOffset[8][9];
                clipWidth = GameData.mapOffset[8][10];
                clipHeight = GameData.mapOffset[8][11];
                if (currentScreen != 22) {
                }
                camY = 290;
                scrollPos = 0;
                scrollSpeed2 = 5;
                cursorOffset = 43;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;
            case 66:
                showCommand = false;
                break;
            case 11:
                cursorIndex2 = 0;
                arena = Actor.spawn(34, 2, 0, 0, false);
                mapLeft = GameData.mapOffset[10][0];
                bottomBorderX = GameData.mapOffset[10][1];
                borderY = GameData.mapOffset[10][2];
                borderHeight = GameData.mapOffset[10][3];
                panelX = GameData.mapOffset[10][4];
                panelY = GameData.mapOffset[10][5];
                mapMarginX = GameData.mapOffset[10][6];
                mapMarginY = GameData.mapOffset[10][7];
                clipX = GameData.mapOffset[10][8];
                clipY = GameData.mapOffset[10][9];
                clipWidth = GameData.mapOffset[10][10];
                clipHeight = GameData.mapOffset[10][11];
                pendingAction = 0;
                selectedIndex2 = 5;
                camY = 261;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed2 = 1;
                startFadeIn();
                resetLevelData();
                listScroll = 0; // 初始化滚屏索引
                listCursor = 0; // 初始化列表光标
                cursorRow = 0;
                letterIndex = 0;
                setPlayerAnim(7);
                break;
            case 13:
            case 71:
                mapLeft = GameData.mapOffset[7][0];
                bottomBorderX = GameData.mapOffset[7][1];
                borderY = GameData.mapOffset[7][2];
                borderHeight = GameData.mapOffset[7][3];
                panelX = GameData.mapOffset[7][4];
                panelY = GameData.mapOffset[7][5];
                mapMarginX = GameData.mapOffset[7][6];
                mapMarginY = GameData.mapOffset[7][7];
                clipX = GameData.mapOffset[7][8];
                clipY = GameData.mapOffset[7][9];
                clipWidth = GameData.mapOffset[7][10];
                clipHeight = GameData.mapOffset[7][11];
                refreshSelector();
                camY = 285;
                scrollPos = 0;
                scrollSpeed2 = 5;
                cursorOffset = 43;
                cameraOffset = 0;
                startFadeIn();
                setPlayerAnim(7);
                resetLevelData();
                break;

            case 18:
            case 88:
                mapLeft = GameData.mapOffset[2][0];
                bottomBorderX = GameData.mapOffset[2][1];
                borderY = GameData.mapOffset[2][2];
                borderHeight = GameData.mapOffset[2][3];
                panelX = GameData.mapOffset[2][4];
                panelY = GameData.mapOffset[2][5];
                mapMarginX = GameData.mapOffset[2][6];
                mapMarginY = GameData.mapOffset[2][7];
                clipX = GameData.mapOffset[2][8];
                clipY = GameData.mapOffset[2][9];
                clipWidth = GameData.mapOffset[2][10];
                clipHeight = GameData.mapOffset[2][11];
                camY = 0;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed2 = 4;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;

            case 54:
            case 55:
            case 56:
            case 57:
            case 60:
            case 79:
                mapLeft = GameData.mapOffset[9][0];
                bottomBorderX = GameData.mapOffset[9][1];
                borderY = GameData.mapOffset[9][2];
                borderHeight = GameData.mapOffset[9][3];
                panelX = GameData.mapOffset[9][4];
                panelY = GameData.mapOffset[9][5];
                mapMarginX = GameData.mapOffset[9][6];
                mapMarginY = GameData.mapOffset[9][7];
                clipX = GameData.mapOffset[9][8];
                clipY = GameData.mapOffset[9][9];
                clipWidth = GameData.mapOffset[9][10];
                clipHeight = GameData.mapOffset[9][11];
                resetLevelData();
                break;
            case 74:
                mapLeft = GameData.mapOffset[0][0];
                bottomBorderX = GameData.mapOffset[0][1];
                borderY = GameData.mapOffset[0][2];
                borderHeight = GameData.mapOffset[0][3];
                panelX = GameData.mapOffset[0][4];
                panelY = GameData.mapOffset[0][5];
                mapMarginX = GameData.mapOffset[0][6];
                mapMarginY = GameData.mapOffset[0][7];
                clipX = GameData.mapOffset[0][8];
                clipY = GameData.mapOffset[0][9];
                clipWidth = GameData.mapOffset[0][10];
                clipHeight = GameData.mapOffset[0][11];
                // selectedIndex2 must be a valid index into GameData.itemCategories. Screen 11
                // sets it to 5.
                entities.sortItems(GameData.itemCategories[selectedIndex2]);
                setPlayerAnim(6);
                System.gc();
                camY = 285;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed2 = 4;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;

            case 75:
                mapLeft = GameData.mapOffset[1][0];
                bottomBorderX = GameData.mapOffset[1][1];
                borderY = GameData.mapOffset[1][2];
                borderHeight = GameData.mapOffset[1][3];
                panelX = GameData.mapOffset[1][4];
                panelY = GameData.mapOffset[1][5];
                mapMarginX = GameData.mapOffset[1][6];
                mapMarginY = GameData.mapOffset[1][7];
                clipX = GameData.mapOffset[1][8];
                clipY = GameData.mapOffset[1][9];
                clipWidth = GameData.mapOffset[1][10];
                clipHeight = GameData.mapOffset[1][11];
                entities.collectTypeTwo();
                camY = 285;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed2 = 4;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;

            case 73:
            case 86:
                mapLeft = GameData.mapOffset[3][0];
                bottomBorderX = GameData.mapOffset[3][1];
                borderY = GameData.mapOffset[3][2];
                borderHeight = GameData.mapOffset[3][3];
                panelX = GameData.mapOffset[3][4];
                panelY = GameData.mapOffset[3][5];
                mapMarginX = GameData.mapOffset[3][6];
                mapMarginY = GameData.mapOffset[3][7];
                clipX = GameData.mapOffset[3][8];
                clipY = GameData.mapOffset[3][9];
                clipWidth = GameData.mapOffset[3][10];
                clipHeight = GameData.mapOffset[3][11];
                menuIndex = 0;
                camY = 260;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed2 = 1;
                cameraOffset = 0;
                // 初始化数组
                for (byte ii = 0; ii < levelUnlocked.length; ii++) {
                    levelUnlocked[ii] = false;
                }
                startFadeIn();
                resetLevelData();
                break;

            case 77:
            case 78:
                cursorIndex2 = 0;
                mapLeft = GameData.mapOffset[10][0];
                bottomBorderX = GameData.mapOffset[10][1];
                borderY = GameData.mapOffset[10][2];
                borderHeight = GameData.mapOffset[10][3];
                panelX = GameData.mapOffset[10][4];
                panelY = GameData.mapOffset[10][5];
                mapMarginX = GameData.mapOffset[10][6];
                mapMarginY = GameData.mapOffset[10][7];
                clipX = GameData.mapOffset[10][8];
                clipY = GameData.mapOffset[10][9];
                clipWidth = GameData.mapOffset[10][10];
                clipHeight = GameData.mapOffset[10][11];
                camY = 267;
                stopMusic();
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed2 = 1;
                startFadeIn();
                resetLevelData();
                listScroll = 0; // 初始化滚屏索引
                listCursor = 0; // 初始化列表光标
                cursorRow = 0;
                break;
            // Screen 70 falls through into the shared setup below. It alone sets pendingAction to
            // -1 before that common code runs.
            case 70:
                pendingAction = (byte) -1;
            case 69:
            case 80:
            case 84:
            case 85:
                // These screens load no mapOffset row, so mapLeft, the borders, the margins and
                // the clip rectangle keep whatever the previous screen set. Only panelX and panelY
                // are overridden here.
                camY = 200;
                scrollPos = 0;
                scrollSpeed2 = 4;
                cursorOffset = 43;
                cameraOffset = 0;
                panelX = 120;
                panelY = 130;
                startFadeIn();
                refreshSelector();
                setPlayerAnim(3);
                resetLevelData();
                startLevel = 0;
                break;

            case 68:
                mapLeft = GameData.mapOffset[5][0];
                bottomBorderX = GameData.mapOffset[5][1];
                borderY = GameData.mapOffset[5][2];
                borderHeight = GameData.mapOffset[5][3];
                panelX = GameData.mapOffset[5][4];
                panelY = GameData.mapOffset[5][5];
                mapMarginX = GameData.mapOffset[5][6];
                mapMarginY = GameData.mapOffset[5][7];
                clipX = GameData.mapOffset[5][8];
                clipY = GameData.mapOffset[5][9];
                clipWidth = GameData.mapOffset[5][10];
                clipHeight = GameData.mapOffset[5][11];
                camY = 280;
                scrollPos = 0;
                scrollSpeed2 = 4;
                cursorOffset = 43;
                cameraOffset = 0;
                startFadeIn();
                // This must follow the clipWidth assignment above. hpBarOffset starts one clip
                // width to the left, so clipWidth 200 gives -200.
                hpBarOffset = -clipWidth;
                resetLevelData();
                break;

            case 94:
                mapLeft = GameData.mapOffset[12][0];
                bottomBorderX = GameData.mapOffset[12][1];
                borderY = GameData.mapOffset[12][2];
                borderHeight = GameData.mapOffset[12][3];
                panelX = GameData.mapOffset[12][4];
                panelY = GameData.mapOffset[12][5];
                mapMarginX = GameData.mapOffset[12][6];
                mapMarginY = GameData.mapOffset[12][7];
                clipX = GameData.mapOffset[12][8];
                clipY = GameData.mapOffset[12][9];
                clipWidth = GameData.mapOffset[12][10];
                clipHeight = GameData.mapOffset[12][11];
                playTrack(1, -1);
                resetLevelData();
                break;
            case 95:
                playTrack(1, -1);
                break;
            case 91:
                overwinImage = null;
                mapLeft = GameData.mapOffset[13][0];
                bottomBorderX = GameData.mapOffset[13][1];
                borderY = GameData.mapOffset[13][2];
                borderHeight = GameData.mapOffset[13][3];
                panelX = GameData.mapOffset[13][4];
                panelY = GameData.mapOffset[13][5];
                mapMarginX = GameData.mapOffset[13][6];
                mapMarginY = GameData.mapOffset[13][7];
                clipX = GameData.mapOffset[13][8];
                clipY = GameData.mapOffset[13][9];
                clipWidth = GameData.mapOffset[13][10];
                clipHeight = GameData.mapOffset[13][11];
                slideOffset = -174;
                resetLevelData();
                break;
            case 100:
                soundOnImage = loadImage("/issound.img");
                break;

            case 81:
            case 90:
            case 92:
            case 93:
            case 96:
                if (currentScreen == 96) {
                    stopMusic();
                }
                if (currentScreen == 81) {
                    sceneImage = null;
                }
                introTimer = 0;
                camY = 43;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed2 = 1;
                if (scrollLimit - 1 > 0) { // 随机数
                    animFrame2 = GameData.randomInt(0, scrollLimit - 1);
                }
                startFadeIn();
                resetLevelData();
                break;
            case 83:
                mapLeft = GameData.mapOffset[11][0];
                bottomBorderX = GameData.mapOffset[11][1];
                borderY = GameData.mapOffset[11][2];
                borderHeight = GameData.mapOffset[11][3];
                panelX = GameData.mapOffset[11][4];
                panelY = GameData.mapOffset[11][5];
                mapMarginX = GameData.mapOffset[11][6];
                mapMarginY = GameData.mapOffset[11][7];
                clipX = GameData.mapOffset[11][8];
                clipY = GameData.mapOffset[11][9];
                clipWidth = GameData.mapOffset[11][10];
                clipHeight = GameData.mapOffset[11][11];
                camY = 280;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed2 = 5;
                startFadeIn();
                resetLevelData();
                break;
            case 97: // 排行榜
                mapLeft = GameData.mapOffset[14][0];
                bottomBorderX = GameData.mapOffset[14][1];
                borderY = GameData.mapOffset[14][2];
                borderHeight = GameData.mapOffset[14][3];
                panelX = GameData.mapOffset[14][4];
                panelY = GameData.mapOffset[14][5];
                mapMarginX = GameData.mapOffset[14][6];
                mapMarginY = GameData.mapOffset[14][7];
                clipX = GameData.mapOffset[14][8];
                clipY = GameData.mapOffset[14][9];
                clipWidth = GameData.mapOffset[14][10];
                clipHeight = GameData.mapOffset[14][11];
                entities.loadScores();
                camY = 280;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed2 = 5;
                startFadeIn();
                resetLevelData();
                break;
            case 98:
            {
                blurStep = 0;
            }
            break;
            case 99:
                // Both serverImage and clientImage must already be loaded here. cursorOffset
                // becomes the wider of the two, so widths 60 and 48 give 60.
                int a = serverImage.getWidth();
                int b = clientImage.getWidth();
                if (a > b) cursorOffset = a;
                else cursorOffset = b;
                menuOffsetY = 160;
                autoAdvanceTimer = 10;
                camY = 280;
                scrollPos = 0;
                cameraOffset = 0;
                scrollSpeed2 = 5;
                startFadeIn();
                resetLevelData();
                break;
            case 101:
                introTimer = 0;
                if (scrollLimit - 1 > 0) { // 随机数
                    animFrame2 = GameData.randomInt(0, scrollLimit - 1);
                }
                resetLevelData();
                overwinImage = loadImage("/overwin.img");
                break;
            // This falls through into case 8 on purpose. After measuring the list it uses the same
            // layout row 4 and camera values as screen 8.
            case 59: // 服务器端
                itemTextWidths = new int[itemNames.size()];
                itemScrollOffsets = new int[itemNames.size()];
                System.out.println("获取服务器端个数:" + itemNames.size());
                for (int i2 = 0; i2 < itemNames.size(); i2++) {
                    String s = (String) itemNames.elementAt(i2);
                    int width = 0;
                    // 累加每个字符的宽度
                    for (int j = 0; j < s.length(); j++) {
                        width += Font.getDefaultFont().charWidth(s.charAt(j));
                    }
                    // Each entry's width is the sum of its default-font character widths plus 5
                    // pixels of padding. For example, three characters 12 pixels wide give 36 + 5
                    // = 41, and an empty string gives 5. An empty itemNames gives zero-length
                    // arrays. itemScrollOffsets is only allocated here, so every offset starts at
                    // 0.
                    itemTextWidths[i2] = width + 5;
                }
                listScroll = 0; // 初始化滚屏索引
                listCursor = 0; // 初始化列表光标
                cursorRow = 0;
                // 继续使用下面 case 8 的布局
            case 8:
                mapLeft = GameData.mapOffset[4][0];
                bottomBorderX = GameData.mapOffset[4][1];
                borderY = GameData.mapOffset[4][2];
                borderHeight = GameData.mapOffset[4][3];
                panelX = GameData.mapOffset[4][4];
                panelY = GameData.mapOffset[4][5];
                mapMarginX = GameData.mapOffset[4][6];
                mapMarginY = GameData.mapOffset[4][7];
                clipX = GameData.mapOffset[4][8];
                clipY = GameData.mapOffset[4][9];
                clipWidth = GameData.mapOffset[4][10];
                clipHeight = GameData.mapOffset[4][11];
                camY = 275;
                scrollPos = 0;
                scrollSpeed2 = 8;
                cursorOffset = 43;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;
            default:
                break;
        }
        // Requests a collection after every screen change, including ids with no case, so that
        // images released above can be reclaimed.
        System.gc();
    }

    /**
     * Puts per-screen flags, timers and selections back to their start values; setState calls this
     * on nearly every screen change. difficulty restarts at 1 and scrollTarget at -1. maxLevel is
     * copied from startLevel2, so startLevel2 must be set before the screen change for it to take
     * effect.
     */
    public static void resetLevelData() {
        fadeAlpha = 0;
        fadingOut = false;
        battleStarted = false;
        buttonMask = 0;
        slotColumn = 0;
        defeatFlag = 0;
        difficulty = 1;
        aiEnabled = false;
        aiPhase = 0;
        hintShown = false;
        actionDialogOpen = false;
        gold = 0;
        GameData.selectedInfo = null;
        scrolling = false;
        detailTable = null;
        scrollX2 = 0;
        scrollTarget = -1;
        fadeSteps2 = 0;
        selectionMade = false;
        detailScroll = 0;
        detailFirst = true;
        detailHeight = 0;
        // The loop is bounded by flashLevels.length but also writes flashActive, enabled,
        // flashDone and markedDone, so those arrays must be at least as long. The byte counter
        // also limits all of them to 127 entries.
        for (byte ii = 0; ii < flashLevels.length; ii++) {
            flashLevels[ii] = 0;
            flashActive[ii] = true;
            enabled[ii] = true;
            flashDone[ii] = false;
            markedDone[ii] = false;
        }
        cooldownTimer = 0;
        cooldownTicks = 0;
        markTimer = 0;
        showingDialog = false;
        messageIndex = 0;
        messageCount = 0;
        cheatEnabled = false;
        maxLevel = startLevel2;
        soundMode = 0;
        detailOpen = false;
    }

    /**
     * 绘制选择人物菜单
     */
    public void drawCharacterSelect() {
        graphics.setColor(0x0);// 设置为背景黑色
        // Clears the whole 240x320 screen before drawing the selection text.
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);// 设置字体为白色
        graphics.drawString("选择人物", 0, 0, 0);
        graphics.drawString("server: " + leftSpriteType, 20, 100, 0);
        graphics.drawString("client: " + clientAnimationId, 20, 140, 0);
        // running is used here as the row selector. true marks the server row and false the client
        // row.
        if (running) graphics.drawString("*", 0, 100, 0);
        else graphics.drawString("*", 0, 140, 0);

        // Input is read inside the draw call, so the selection changes at most once per painted
        // frame. Both ids are clamped to 0..5, which matches the six entries of the paths table in
        // loadImages.
        if (isNewPress(1)) {
            running = true;
        } else if (isNewPress(2)) {
            running = false;
        } else if (isNewPress(4)) {
            if (running) {
                leftSpriteType--;
                if (leftSpriteType < 0) {
                    leftSpriteType = 0;
                }
            } else {
                clientAnimationId--;
                if (clientAnimationId < 0) {
                    clientAnimationId = 0;
                }
            }
        } else if (isNewPress(8)) {
            if (running) {
                leftSpriteType++;
                if (leftSpriteType >= 5) {
                    leftSpriteType = 5;
                }
            } else {
                clientAnimationId++;
                if (clientAnimationId >= 5) {
                    clientAnimationId = 5;
                }
            }
        } else if (isNewPress(1 << 20)) {
            setFlags(1 << 2);
            setState(53);
        }
    }

    /**
     * Order matters here. reset(true) runs first, then the images, dialog bytes and background are
     * dropped, and clearState runs last.
     */
    public void releaseResources2() {
        reset(true);
        this.unloadImages();
        dialogBytes = null;
        this.backgroundImage = null;
        headerImage = null;
        clearState();
    }


    /**
     * Loads the battle HUD images. Any IOException stops the whole load silently. Images read
     * before the failure stay set, while the rest keep their old values.
     */
    public void loadImages() {
        try {
            this.barFill = Image.createImage("/Hp01.img");
            this.barBase = Image.createImage("/Hp02.img");
            this.barWarn = Image.createImage("/Hp03.img");
            this.barWidth = this.barBase.getWidth();
            this.spImage = Image.createImage("/Sp.img");
            this.spImageWidth = this.spImage.getWidth();
            this.bonusBarLeft = Image.createImage("/Tp.img");
            this.bonusBarWidth = this.bonusBarLeft.getWidth();
            this.coverImage = Image.createImage("/Tp1.img");
            numberImages[0] = Image.createImage("/Num01.img");
            numberImages[1] = Image.createImage("/Num02.img");
            this.labelImage = Image.createImage("/Num03.img");
            this.comboImage = Image.createImage("/Num04.img");
            // leftSpriteType and clientAnimationId index this six-entry table, so they must stay
            // in 0..5.
            String[] paths = {"/bsx404.img", "/bsx204.img", "/bsx304.img", "/bsx504.img", "/bsx604.img", "/bsx104.img"};
            serverImage = Image.createImage(paths[leftSpriteType]);
            // clientImage is loaded only when neither flag bit 3 nor flag bit 5 is set. Otherwise
            // it keeps its previous value, which may be null.
            if (!hasFlag(1 << 3) && !hasFlag(1 << 5))
                clientImage = Image.createImage(paths[clientAnimationId]);
            menuButtonImage = Image.createImage("/menu.img");
            killImage = Image.createImage("/Killimg.img");
            // Half the width by shift, so width 75 gives 37.
            killImageHalfWidth = this.killImage.getWidth() >> 1;
            killImageHeight = this.killImage.getHeight();
        } catch (IOException iOException) {
            return;
        }
    }

    /**
     * Releases the images that loadImages sets. Cached sizes such as barWidth, spImageWidth and
     * killImageHeight keep their values.
     */
    public void unloadImages() {
        this.barFill = null;
        this.barBase = null;
        this.barWarn = null;
        this.spImage = null;
        this.bonusBarLeft = null;
        numberImages[0] = null;
        numberImages[1] = null;
        this.labelImage = null;
        this.comboImage = null;
        serverImage = null;
        clientImage = null;
        menuButtonImage = null;
        killImage = null;
        coverImage = null;
    }

    public void drawMenuButton() {
        int offset;
        if (frameParity % 2 == 0)
            offset = 1;
        else offset = 2;
        // Anchors the button to the bottom-right of the 240x320 screen with a 1 pixel margin. It
        // bobs by 1 pixel between even and odd frames. A 40x20 image lands at (199, 298) on even
        // frames and at (199, 297) on odd ones. Anchor 0 is treated as TOP|LEFT.
        graphics.drawImage(menuButtonImage, 240 - menuButtonImage.getWidth() - 1, 320 - menuButtonImage.getHeight() - 1 - offset, 0);
    }

    public void initUnits() {
        if (!hasFlag(1 << 3) && hasFlag(1 << 5)) {
        }
        actorTemplates[19].renderer = frames[19];
        // barOffset[0] is 30 + 14 = 44. barOffset[1] takes barWidth, so loadImages must have run
        // first; otherwise it is 0.
        barOffset[0] = 30 + 14;
        barOffset[1] = (short) barWidth;
    }
}
