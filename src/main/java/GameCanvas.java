import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    public static String[] creditLines = {"\u5f00\u53d1\u5546\uff1a", "\u661f\u6cb3\u5a31\u4e50",
            "\u6709\u9650\u516c\u53f8", "\u4e3a\u5929\u964d\u795e\u5175",
            "\u4e4b\u6076\u6597\u5546\u7ea3(\u661f\u6cb3)", "\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba",
            "\u5ba2\u670d\u7535\u8bdd\uff1a", "010-00000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@",
            "studio.example"};
    public boolean exitNoticeShown = false;
    public static Image headerImage;
    public final int[] directionMasks = {32, 128, 2048, 8192};
    public static byte[][] dataBlocks = new byte[1][];
    public static boolean cutscenePlaying;
    public static final String[] stagePaths = {"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2",
            "/b3_1", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"};
    public static final byte[] stageTypes;
    public static final String[] resourceFiles;
    public static final byte[][] heroResources;
    public static final int resourceCount;
    public static SpriteSheet[] spriteSheets;
    public static SpriteSheet currentSheet;
    public static Effect[] effects;
    public static byte[] tileFlags;
    public static int[] tileValues;
    public static short[] mapTiles;
    public static int mapSize;
    public static Actor[] entities;
    public static short[] nextSlot;
    public static short[] prevSlot;
    public static int activeHead;
    public static int freeHead;
    public static short[] entityOrder;
    public static int nextIterSlot;
    public static int[] slotHandles;
    public static int activeCount;
    public static int cameraSpeed;
    public static boolean soundEnabled;
    public static boolean worldReady;
    public static int cameraMode;
    public static int cameraTarget;
    public static short[] scriptLengths;
    public static byte[] scriptActorCounts;
    public static short[][] scriptActorIds;
    public static byte[][][] scriptKeyframes;
    public static int currentScript;
    public static int scriptFrame;
    public static int scriptTime;
    public static int scriptOwnerId;
    public static Actor scriptOwner;
    public static boolean cutsceneReady;
    public static int lockTargetX;
    public static int lockTargetY;
    public static int scrollOffsetX;
    public static int scrollOffsetY;
    public static int boundsMinX;
    public static int boundsMaxX;
    public static int boundsMinY;
    public static int boundsMaxY;
    public static int quakeTime;
    public static int quakePower;
    public static short[] cameraRect;
    public static boolean paused;
    public static boolean quakeActive;
    public static int entityDefCount;
    public static int[] entityFlags;
    public static short[] menuOffsets;
    public static String[] dialogLines;
    public static int dialogIndex;
    public static boolean dialogOpen;
    public static int textColor;
    public static short[] entitySlots;
    public static long[] timers;
    public static short[] pathPoints;
    public static short[] waypoints;
    public static int worldTick;
    public static int forcedSpawnId;
    public static boolean levelCleared;
    public static int menuIndex;
    public static int menuItemCount;
    public static int selectedIndex;
    public int cursorX;
    public static int cursorTimer;
    public int cursorY;
    public static int score;
    public static int comboCount;
    public static Actor player;
    public static Actor targetActor;
    public Image menuBackground;
    public static int loadProgress;
    public static int loadStep;
    public static boolean needsRepaint;
    public static boolean keyLocked;
    private Image offscreenImage = null;
    private Font textFont = Font.getFont(0, 0, 8);
    public static long frameStartTime;
    public static boolean firstFrame;
    public static Image[] logoImages;
    public boolean running = true;
    public Image titleImage;
    public Image titleShadeImage;
    public Image titleLightImage;
    public int titleFrame;
    public Image pressKeyImage;
    public int pressKeyTimer;
    public Image arrowImage;
    public int arrowOffset;
    public static Image[] cursorImages;
    public Image frameImage;
    public Image panelImage;
    public static Image numberImage;
    public static Image smallNumberImage;
    public static Image iconImage;
    public Image hpBarImage;
    public int hpBarWidth;
    public int hpBarHeight;
    public Image mpBarImage;
    public static int levelIndex;
    public static int levelCount;
    public static boolean levelLoaded;
    public static int firstHero;
    public static int secondHero;
    public static short[] heroHp;
    public static int killCount;
    public static int comboTimer;
    public final int[] barPositions = {27, 214};
    public final int barTop;
    public static boolean[] heroDead;
    public static int flashTimer;
    public static int flashAlpha;
    public static final short[] softKeySizes;
    public static final short[] softKeyPositions;
    public static int spawnTimer;
    public static int waveIndex;
    public static int waveCount;
    public static int enemyCount;
    public static int enemyLimit;
    public static int bossHp;
    public static int bossMaxHp;
    public static int timeLeft;
    public static int timeLimit;
    public static boolean timeUp;
    public static int stageResult;
    public static boolean[] heroSkillReady;
    public static int skillTimer;
    public static int skillCooldown;
    public static int skillLevel;
    public static boolean skillActive;
    public static boolean skillLocked;
    public static short[][] platformRects;
    public static short[][] ladderRects;
    public static int groundY;
    public static int stageWidth;
    public static int stageHeight;
    public static boolean stageScrolling;
    public static int scrollSpeed;
    public static int scrollLimit;
    public static boolean bossAppeared;
    public static boolean[] heroSelected;
    public static int heroSelectIndex;
    public static int[] heroLevels;
    public static boolean upgradeMenuOpen;
    public static int upgradeIndex;
    public static Actor bossActor;
    public static int upgradeCost;
    public static short[][] itemRects;
    public static int itemCount;
    public static final short[] panelBounds;
    public static final short[] panelRows;
    public static int messageTimer;
    public static int messageIndex;
    public static int messageOffset;
    public static byte messageType;
    public static Graphics graphics;
    public static int drawOffsetX;
    public static int drawOffsetY;
    public int popupX;
    public int popupY;
    public final int popupWidth;
    public static int popupState;
    public static int popupTimer;
    public static Image[] popupImages;
    public static byte stateLogo;
    public static byte stateTitle;
    public static byte stateMenu;
    public static byte stateHeroSelect;
    public static byte stateLoading;
    public static byte statePlaying;
    public static int statePaused;
    public static int stateDialog;
    public static int stateWin;
    public static int stateLose;
    public static int stateHelp;
    public static int stateAbout;
    public static boolean stateChanged;
    public static SpriteSheet[] uiSheets;
    public static Image[] heroPortraits;
    public static int portraitIndex;
    public static String inputText;
    public static final Font fontSmall;
    public static final Font fontBig;
    public static short[] scriptValues;
    public static boolean[] scriptSwitches;
    public static boolean musicEnabled;
    public static byte[] heroItems;
    public static String[] menuLabels;
    public static String[] helpLines;
    public static String blankLine;
    public static String pageLabel;
    public static String[] promptTexts;
    public static int promptIndex;
    public static int promptTimer;
    public static int waitState;
    public static int waitTimer;
    public static int scrollTextY;
    public static int scrollTextHeight;
    public static int helpPage;
    public static int helpPageCount;
    public static int aboutScroll;
    public static int aboutTimer;
    private static int[] heroExp;
    private static int expTotal;
    private static int expGain;
    public static byte[] animLengths;
    public static byte[] animSpeeds;
    public static int animTick;
    public static String[] skillNames;
    public static byte[] skillCosts;
    public static byte[][][] skillFrames;
    public static byte[][][] skillHitBoxes;
    public static int pendingSkill;
    public static int activeSkill;
    public static DataInputStream dataStream;
    public static Actor focusActor;
    public static Actor[] partyActors;
    public static Actor leadActor;
    public static Actor supportActor;
    public Image shopImage;
    public Image shopItemImage;
    public short shopX;
    public short shopY;
    public short shopWidth;
    public short shopHeight;
    public final byte shopColumns;
    public final short[] shopItemX;
    public final short[] shopItemY;
    public final short[] shopItemW;
    public final short[] shopItemH;
    public Image borderImage;
    public Image tipImage;
    public Actor selectedActor;
    public Image shadowImage;
    public static Loader loader;
    public Actor hoverActor;
    public static Actor lastActor;
    public static Actor attackerActor;
    public static Vector pendingEvents;
    public static int[] eventQueue;
    public static int[] eventParams;
    public static byte eventCount;
    public static boolean[] tutorialShown;
    public static boolean tutorialActive;
    public static boolean tutorialPaused;
    public static boolean tutorialDone;
    public static int tutorialStep;
    public static int tutorialTimer;
    public Image winImage;
    public int winTimer;
    public int winFrame;
    public Image loseImage;
    public Image retryImage;
    public Image quitImage;
    public byte resultChoice;
    public byte resultFrame;
    public Image starImage;
    public int starCount;
    public int starTimer;
    public Image rankImage;
    public int rankIndex;
    public int rankTimer;
    public static Image softKeyImage;
    public Image loadingImage;
    public static Image okImage;
    public static Image backImage;
    public static Image menuImage;
    public static byte softKeyMode;
    public static Image pauseImage;
    public Image helpImage;
    public int helpX;
    public int helpY;
    public Image aboutImage;
    public byte aboutPage;
    public byte aboutPages;
    public static byte menuCursor;
    public byte optionIndex;
    public byte optionCount;
    public static Image soundOnImage;
    public static Image soundOffImage;
    public static Image hpIcon;
    public static Image mpIcon;
    public static Image goldIcon;
    public Image skillIcon;
    public Image skillFrame;
    public Image skillMask;
    public int skillIconX;
    public int skillIconY;
    public Image bossBarImage;
    public Image bossFaceImage;
    public static Image warningImage;
    public boolean warningShown;
    public static byte[] heroStars;
    public static boolean[] heroUnlocked;
    public static boolean[] heroInParty;
    public static boolean[] heroUpgraded;
    public static boolean[] heroNew;
    public static byte partyCount;
    public static byte partyCursor;
    public static byte partyPage;
    public final byte partyMax;
    public static byte itemCursor;
    public static byte itemSelected;
    public static boolean itemUsed;
    public static int itemTimer;
    public static byte shopCursor;
    public static byte shopPage;
    public static boolean shopOpen;
    public static boolean shopConfirm;
    public static byte buyAmount;
    public static boolean purchaseDone;
    public static byte purchaseResult;
    public static boolean confirmPending;
    public static boolean confirmAccepted;
    public static boolean confirmFailed;
    public static byte confirmChoice;
    public static boolean confirmShown;
    public static int confirmTimer;
    public static int confirmTarget;
    public static byte confirmType;
    public static int[][] grid;
    public static int gridRows;
    public static int gridCols;
    public static int gridCell;
    public static boolean gridVisible;
    public static int gridOffset;
    public static int bannerY;
    public static int bannerX;
    public static int bannerTimer;
    public static int bannerSpeed;
    public static int bannerTarget;
    public static boolean bannerVisible;
    public static int coinAnimX;
    public static int coinAnimY;
    public static boolean coinAnimActive;
    public static int coinCount;
    public static int coinTarget;
    public static int coinStep;
    public static int coinTimer;
    public static int coinDigits;
    public static int bonusTime;
    public static int bonusFrame;
    public static int bonusScore;
    public static Image bonusImage;
    public static byte bonusType;
    public static Image comboImage;
    public Image comboNumberImage;
    public static int comboX;
    public static int comboY;
    public Image mapImage;
    public Image mapMarkerImage;
    public Image mapPathImage;
    public Image mapLockImage;
    public static int mapCursor;
    public static int mapScroll;
    public Image mapTitleImage;
    public static int mapTimer;
    public static Image stageNameImage;
    public static byte stageNameFrame;
    public static Image clearImage;
    public static Image failImage;
    public static boolean clearShown;
    public static short clearTimer;
    public boolean dragging;
    public boolean dragged;
    public int dragX;
    public int dragY;
    public int dragTime;
    public final int[][] touchAreas;
    public final byte[] touchKeys;
    public final int touchWidth;
    public final int touchHeight;
    public static byte touchIndex;
    public final byte[] touchActions;
    public final int padX;
    public final int padY;
    public static byte padState;
    public Image padImage;
    public final int padLeft;
    public final int padTop;
    public final int padRight;
    public final int padBottom;
    public Image buttonImage;
    public Image buttonPressedImage;
    public final int buttonX;
    public final int buttonY;
    public int buttonState;
    public final short dialogX;
    public final short dialogY;
    public final short dialogWidth;
    public final short dialogHeight;
    public short textX;
    public short textY;
    public short textWidth;
    public short textHeight;
    public final byte lineSpacing;
    public final boolean[] keyStates;
    public final short[] arrowX;
    public final short[] arrowY;
    public int[] arrowFrames;
    public final short[] arrowSizes;
    public final short arrowWidth;
    public final short arrowHeight;
    public static int[] heroScores;
    public static int stageNumber;
    public byte pageIndex;
    public byte pageCount;
    public static int statAttack;
    public static int statDefense;
    public static int statSpeed;
    public static int statHp;
    public static int statMp;
    public static int statCrit;
    public static int statDodge;
    public static int statExp;
    public static int statGold;
    public static int statKills;
    public static int statCombo;
    public static int statDamage;
    public static int statHits;
    public static int statTime;
    public static int statBonus;
    public static int statRank;
    public static int statTotal;
    public byte pauseCursor;
    public byte pauseItems;
    public byte pauseFrame;
    public byte pauseTimer;
    public byte pauseMode;
    public byte pauseResult;
    public Node[] nodes;
    public int[][] nodePositions;
    public int nodeCount;
    private final int[][] nodeLinks;
    private final int nodeRadius;
    public static int currentMusic;
    public static Player musicPlayer;
    public static String[] musicFiles;
    public static int loopCount;
    private static String[] mimeTypes;
    private static String[] soundFiles;
    private static Player[] soundPlayers;
    public static byte currentSound;
    public static int soundTimer;
    public static boolean soundMuted;

    static {
        byte[] types = new byte[10];
        types[3] = 2;
        types[4] = 1;
        types[5] = 1;
        types[6] = 1;
        types[7] = 2;
        types[9] = 2;
        stageTypes = types;
        resourceFiles = new String[]{"hero01.img", "hero02.img", "hero03.img", "hero04.img", "hero05.img", "hero06.img",
                "hero01_skill.img", "hero02_skill.img", "hero03_skill.img", "hero04_skill.img", "hero05_skill.img",
                "hero06_skill.img", "chibihuoheqizi.img", "niao2.img", "hudie.img", "tongquetaidonghua.img",
                "anniu.img", "word.img", "light.img", "/Ui01.img", "xuanzhongdaoju.img", "menuhero.img", "/duihua.img",
                "/huaban.img", "lian.img", "win_hero01.img", "chuanglian.img", "dabaoshi.img", "gongnv.img",
                "shiqiu.img", "yanjiang.img", "zhuhuo.img", "shandian.img", "menuindex.img", "lowermenu.img",
                "huoyanqiege.img", "xiaobing.img", "qizi1.img"};
        // Each row lists resourceFiles indices for one hero: its own skill sheet (6 to 11) and 18,
        // light.img.
        heroResources = new byte[][]{{6, 18}, {7, 18}, {8, 18}, {9, 18}, {10, 18}, {11, 18}};
        // spriteSheets holds one entry more than resourceFiles.
        resourceCount = resourceFiles.length + 1;
        spriteSheets = new SpriteSheet[resourceCount];
        cameraSpeed = 2;
        soundEnabled = true;
        cameraMode = 0;
        cameraRect = new short[4];
        paused = false;
        quakeActive = false;
        dialogOpen = false;
        textColor = 31;
        forcedSpawnId = -1;
        levelCleared = false;
        menuIndex = 0;
        menuItemCount = 4;
        score = 0;
        comboCount = 0;
        needsRepaint = true;
        firstFrame = true;
        logoImages = new Image[4];
        cursorImages = new Image[2];
        firstHero = 0;
        secondHero = 1;
        heroHp = new short[2];
        killCount = 0;
        comboTimer = 0;
        heroDead = new boolean[2];
        flashAlpha = 64;
        softKeySizes = new short[]{17, 10, 17, 10};
        softKeyPositions = new short[]{36, 44, 205, 197};
        heroSkillReady = new boolean[2];
        skillLocked = false;
        platformRects = new short[0][];
        ladderRects = new short[0][];
        stageScrolling = false;
        bossAppeared = false;
        heroSelected = new boolean[2];
        heroSelectIndex = 0;
        heroLevels = new int[6];
        panelBounds = new short[]{20, 74, 166, 222};
        panelRows = new short[]{60, 180};
        messageTimer = 0;
        messageOffset = 0;
        drawOffsetX = 0;
        drawOffsetY = 0;
        popupImages = new Image[3];
        stateLogo = 0;
        stateTitle = 1;
        stateMenu = 2;
        stateHeroSelect = 3;
        stateLoading = 4;
        statePlaying = 5;
        statePaused = 6;
        stateDialog = 7;
        stateWin = 8;
        stateLose = 9;
        stateHelp = 10;
        stateAbout = 11;
        stateChanged = false;
        uiSheets = new SpriteSheet[3];
        heroPortraits = new Image[6];
        inputText = "";
        fontSmall = Font.getFont(0, 0, 8);
        fontBig = Font.getFont(0, 1, 16);
        scriptValues = new short[300];
        scriptSwitches = new boolean[300];
        musicEnabled = true;
        heroItems = new byte[6];
        menuLabels = new String[5];
        helpLines = new String[10];
        blankLine = "           ";
        pageLabel = "1";
        promptTexts = new String[]{"\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u540e", "\u8fde\u63a5\u6210\u529f",
                "\u8fde\u63a5\u5931\u8d25", "\u8f93\u5165\u4fe1\u606f\u6709\u8bef",
                "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f", " \u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f",
                "\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f"};
        heroExp = new int[6];
        animLengths = new byte[]{4, 3, 4, 8, 4, 4, 4, 4, 3, 3};
        pendingSkill = -1;
        activeSkill = -1;
        tutorialShown = new boolean[3];
        tutorialActive = false;
        tutorialPaused = false;
        tutorialDone = false;
        tutorialTimer = 0;
        menuCursor = 0;
        heroStars = new byte[6];
        heroUnlocked = new boolean[6];
        heroInParty = new boolean[6];
        heroUpgraded = new boolean[6];
        heroNew = new boolean[6];
        partyCount = 0;
        partyCursor = 0;
        partyPage = 0;
        itemCursor = 0;
        itemSelected = -1;
        itemUsed = false;
        itemTimer = 0;
        shopCursor = 0;
        shopPage = 0;
        shopOpen = false;
        shopConfirm = false;
        buyAmount = 1;
        purchaseDone = false;
        purchaseResult = 0;
        confirmPending = false;
        confirmAccepted = false;
        confirmFailed = false;
        confirmChoice = 0;
        confirmShown = false;
        confirmTarget = -1;
        confirmType = 0;
        grid = null;
        gridRows = 0;
        gridCols = 0;
        gridCell = 0;
        gridVisible = true;
        gridOffset = 0;
        bannerY = -50;
        bannerX = 0;
        bannerTimer = 0;
        bannerSpeed = 0;
        bannerTarget = 0;
        bannerVisible = false;
        coinAnimX = 0;
        coinAnimY = 0;
        coinCount = 0;
        coinTarget = 0;
        coinStep = 0;
        coinTimer = 0;
        coinDigits = 5;
        bonusTime = 0;
        bonusFrame = 0;
        bonusScore = 0;
        bonusType = 0;
        mapTimer = 0;
        stageNameFrame = 0;
        touchIndex = 0;
        padState = 0;
        heroScores = new int[6];
        stageNumber = 1;
        currentMusic = -1;
        musicPlayer = null;
        musicFiles = new String[]{"/game_cg", "/game_menu", "/game_win", "/game_lost", "/game_01", "/game_02", "/game_03",
                "/game_04", "/game_05", "/game_06"};
        loopCount = 2;
        mimeTypes = new String[]{"audio/x-wav", "audio/mpeg"};
        soundFiles = new String[]{"/atk.wav", "/ding.wav", "/Subatk.wav", "/MenuChoose.wav", "/OKChoose.wav"};
        soundPlayers = null;
        currentSound = -1;
        soundTimer = 0;
        soundMuted = false;
    }

    // Whether the resource is needed by one of the two selected heroes.
    public boolean usesResource(int resource) {
        for (int hero = 0; hero < heroResources.length; hero++) {
            // Only the rows of the two selected heroes are searched. Because every row lists 18,
            // light.img counts as used whatever heroes are chosen.
            if (firstHero == hero || secondHero == hero) {
                for (int j = 0; j < heroResources[hero].length; j++) {
                    if (heroResources[hero][j] == resource) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void initEntityPool() {
        // All 200 Actor objects are allocated once here and reused; spawning and releasing only
        // relink slots.
        entities = new Actor[200];
        nextSlot = new short[200];
        prevSlot = new short[200];
        entityOrder = new short[200];
        slotHandles = new int[200];
        for (int slot = 0; slot < 200; slot++) {
            entities[slot] = new Actor();
        }
        resetEntityPool();
    }

    // Puts every slot on the free list; slots without an entity id are addressed by negative handles.
    private static void resetEntityPool() {
        activeCount = 0;
        for (int slot = 0; slot < 200; slot++) {
            // Afterwards the free list runs 0, 1, ..., 199 in order and the active list is empty.
            nextSlot[slot] = (short) (slot + 1);
            prevSlot[slot] = (short) (slot - 1);
            entities[slot].slot = -1;
            entities[slot].reset();
            // Handles start at -64 and go down, so they never collide with definition ids, which
            // are non-negative. A reset restores these starting values, so handles issued before a
            // reset can match again.
            slotHandles[slot] = -slot - 64;
        }
        prevSlot[0] = -1;
        nextSlot[199] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    public static Actor spawnEntity(int id, boolean force) {
        // An empty free list (freeHead -1) means all 200 slots are in use, and the spawn returns
        // null.
        short slot = (short) freeHead;
        if (slot < 0) {
            return null;
        }
        // Since && binds tighter than ?:, this refuses a definition id that already has a slot or
        // for which hasEntityFlag(id, 8) holds, unless force is set. Negative ids and forced
        // spawns skip that test and only need bind to succeed.
        if ((id >= 0 && !force && (entitySlots[id] >= 0 || hasEntityFlag(id, 8)) ? 0 : 1) != 0 && entities[slot].bind(slot, id)) {
            if (id >= 0) {
                entitySlots[id] = slot;
            } else {
                // Entities without a definition take the slot's current handle as their id, so
                // findSlot can find them again until the slot is released.
                id = entities[slot].id = slotHandles[slot];
            }
            // The slot leaves the head of the free list and becomes the new head of the active
            // list. Both lists are doubly linked through nextSlot and prevSlot, with -1 as the end
            // marker.
            freeHead = nextSlot[slot];
            if (freeHead >= 0) {
                prevSlot[freeHead] = -1;
            }
            nextSlot[slot] = (short) activeHead;
            if (activeHead >= 0) {
                prevSlot[activeHead] = slot;
            }
            activeHead = slot;
            activeCount++;
            if (id >= 0) {
                // load runs only after the slot is linked and entitySlots points at it, so code
                // reached from load sees the entity as live.
                entities[slot].load(id);
            }
            return entities[slot];
        }
        return null;
    }

    public static Actor releaseEntity(int slot) {
        // Any exception, such as a slot of -1 or above 199, is swallowed and reported as null, the
        // same as a refused release.
        try {
            // Actors that decline release stay on the active list with their id mapping intact.
            if (!entities[slot].isReleasable()) {
                return null;
            }
            int id = entities[slot].id;
            if (id >= 0) {
                entitySlots[id] = -1;
            } else {
                // Moving the handle down by 64 retires the old one. Slot 5 goes from -69 to -133,
                // so findSlot(-69) then returns -1 while -133 & 63 still gives 5.
                slotHandles[slot] -= 64;
            }
            // Unlink from the active list, promoting the next slot to head when this one was
            // first.
            if (prevSlot[slot] >= 0) {
                nextSlot[prevSlot[slot]] = nextSlot[slot];
            } else {
                activeHead = nextSlot[slot];
            }
            if (nextSlot[slot] >= 0) {
                prevSlot[nextSlot[slot]] = prevSlot[slot];
            }
            prevSlot[slot] = -1;
            // The freed slot goes back at the head of the free list, so the next spawn reuses it
            // first.
            nextSlot[slot] = (short) freeHead;
            if (freeHead >= 0) {
                prevSlot[freeHead] = (short) slot;
            }
            freeHead = slot;
            activeCount--;
            return entities[slot];
        } catch (Exception e) {
            int ignored = 0;
            return null;
        }
    }

    public static int findSlot(int id) {
        if (id >= 0) {
            return entitySlots[id];
        }
        // Handles are -(slot + 64 + 64*k), so masking with 0x3f recovers the slot for slots below
        // 64. For slot 5, the first handle -69 gives 69 & 63 = 5. The equality check below rejects
        // a stale handle whose slot has since been reissued.
        int slot = -id & 0x3f;
        if (id == slotHandles[slot]) {
            return slot;
        }
        return -1;
    }

    public static Actor getEntity(int id) {
        int slot = findSlot(id);
        if (slot < 0) {
            // A definition id with no slot is spawned by force, which can still give null when the
            // pool is full or bind refuses. A negative handle that no longer matches gives null.
            if (id >= 0) {
                return spawnEntity(id, true);
            }
            return null;
        }
        return entities[slot];
    }

    public static void startScript() {
        // scriptIndex is cleared on every active actor first, so only actors listed in this script
        // are driven by it in updateEntities.
        for (int slot = activeHead; slot >= 0; slot = nextSlot[slot]) {
            entities[slot].scriptIndex = -1;
        }
        scriptFrame = 0;
        scriptTime = 0;
        for (int index = 0; index < scriptActorCounts[currentScript]; index++) {
            // getEntity spawns a missing definition by force, bypassing the flag 8 and
            // already-spawned checks.
            Actor actor = getEntity(scriptActorIds[currentScript][index]);
            actor.scriptIndex = index;
            actor.scriptStep = 0;
            // The current action is kept in previousAction before the script zeroes it.
            actor.previousAction = actor.action;
            actor.action = 0;
            actor.followScript();
        }
        // followScript has already run once per actor above, so the counters start at frame 1 and
        // time 3, one tick's worth of the per-tick advance in updateEntities.
        scriptFrame = 1;
        scriptTime = 3;
        if ((scriptOwner.getFlags(8) & 8) == 0) {
            cutsceneReady = true;
        }
        cutsceneReady = true;
    }

    public static void endScript() {
        currentScript = -1;
        scriptFrame = -1;
        // entitySlots is indexed by scriptOwnerId directly, so scriptOwnerId must be a valid
        // definition id when this runs. It is set to -1 below.
        short slot = entitySlots[scriptOwnerId];
        if (slot >= 0) {
            // Flag 0x40 is recorded on the owner's definition before its entity is released.
            entityFlags[scriptOwnerId] |= 0x40;
            releaseEntity(entities[slot].slot);
        }
        scriptOwnerId = -1;
        scriptOwner = null;
        cutsceneReady = false;
        cutscenePlaying = false;
        forcedSpawnId = -1;
    }

    // Jumps every actor of the running script to its last keyframe.
    public static void finishScript() {
        for (int index = 0; index < scriptActorCounts[currentScript]; index++) {
            Actor actor = getEntity(scriptActorIds[currentScript][index]);
            byte[] keyframes = scriptKeyframes[currentScript][index];
            // Keyframes are 8-byte records, and with 24 bytes the last record starts at (24 / 8 -
            // 1) * 8 = 16. Byte 1 is the action, bytes 3-4 and 5-6 the position, and byte 7 the
            // flags.
            int last = (keyframes.length / 8 - 1) * 8;
            byte flags = keyframes[last + 7];
            // Flag bit 4 removes the actor and sets 0x400 on its definition, which keeps the spawn
            // scan in updateEntities from bringing it back.
            if ((flags & 4) != 0) {
                releaseEntity(actor.slot);
                entityFlags[actor.id] |= 0x400;
            } else {
                int action = keyframes[last + 1] & 0xff;
                actor.flipped = (flags & 1) == 1;
                actor.setAction(action);
                // Positions are shifted left by 8, so actor coordinates carry 8 fractional bits; a
                // stored 100 becomes 25600.
                actor.x = readShort(keyframes[last + 3], keyframes[last + 3 + 1]) << 8;
                actor.y = readShort(keyframes[last + 5], keyframes[last + 5 + 1]) << 8;
            }
        }
        sortEntities(true);
        // endScript sets currentScript to -1, so the per-tick script advance in updateEntities
        // stops after this.
        endScript();
    }

    public static void resetBounds() {
        boundsMinX = 0;
        // Integer.MAX_VALUE leaves the upper bounds open.
        boundsMaxX = Integer.MAX_VALUE;
        boundsMinY = 0;
        boundsMaxY = Integer.MAX_VALUE;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        lockTargetX = -1;
        lockTargetY = -1;
        resetQuake();
    }

    public static void resetQuake() {
        quakeActive = false;
        quakeTime = 0;
        quakePower = 0;
    }

    public static void sortEntities(boolean force) {}

    /**
     * Returns every slot to the free list and clears script, camera and bounds state for a fresh
     * level.
     */
    public static void resetWorld() {
        worldReady = true;
        resetEntityPool();
        worldTick = 0;
        // entitySlots must hold at least entityDefCount entries. resetEntityPool leaves it
        // untouched, so it is cleared here.
        for (int id = 0; id < entityDefCount; id++) {
            entitySlots[id] = -1;
        }
        currentScript = -1;
        scriptFrame = -1;
        scriptOwnerId = -1;
        scriptOwner = null;
        cutsceneReady = false;
        Actor.resetAll();
        resetBounds();
        levelCleared = false;
        cameraRect[0] = 0;
        cameraRect[1] = 0;
        cameraRect[2] = 0;
        cameraRect[3] = 0;
        System.gc();
    }

    /**
     * One world tick: cutscene input, actor updates, script advance, then the spawn scan, and
     * sorting last.
     */
    public static void updateEntities() {
        Object ignored = null;
        if (cutscenePlaying && cutsceneReady) {
            // Key 65536 skips the cutscene: finishScript snaps actors to their final keyframe and
            // ends the script in the same tick.
            if (isKeyPressed(65536)) {
                finishScript();
            }
            updateScript();
        }
        int slot = activeHead;
        if (isKeyHeld(1)) {
            handleHeldKey();
        }
        for (; slot >= 0; slot = nextIterSlot) {
            // The successor is read before update because update may release this slot, which
            // relinks nextSlot[slot] into the free list. Entities spawned during the pass go to
            // the list head and are not visited until the next tick.
            nextIterSlot = nextSlot[slot];
            Actor actor = entities[slot];
            // Only actors listed in the current script follow it. An actor whose scriptIndex is
            // set but whose id is not in the list falls back to its normal update.
            if (cutscenePlaying && actor.scriptIndex >= 0 && cutsceneReady) {
                int found = 0;
                for (int index = 0; index < scriptActorCounts[currentScript]; index++) {
                    if (scriptActorIds[currentScript][index] == actor.id) {
                        actor.followScript();
                        found = 1;
                    }
                }
                if (found == 0) {
                    actor.update();
                }
            } else {
                actor.update();
            }
        }
        // A newly chosen script has scriptFrame -1 and is started here. After that each tick adds
        // one frame and 3 time units, so a script of length 10 ends when scriptFrame reaches 10,
        // with scriptTime at 30.
        if (currentScript >= 0) {
            if (scriptFrame < 0) {
                startScript();
            } else {
                scriptTime += 3;
                scriptFrame++;
                if (scriptFrame >= scriptLengths[currentScript]) {
                    endScript();
                }
            }
        }
        // The spawn scan covers only definitions not currently in a slot. Flag 0x10 or overlap
        // with cameraRect brings one in unless flag 4 or 0x400 is set, while forcedSpawnId needs
        // only the 0x400 test. The spawn is unforced, so spawnEntity still applies its flag 8
        // check.
        for (int id = 0; id < entityDefCount; id++) {
            int flags = entityFlags[id];
            if (entitySlots[id] < 0 && (((flags & 0x10) != 0 || Geometry.intersects(cameraRect, getEntityRect(id, Actor.bounds))) && (flags & 4) == 0 && (flags & 0x400) == 0
                    || forcedSpawnId == id && (flags & 0x400) == 0)) {
                spawnEntity(id, false);
            }
        }
        sortEntities(true);
        worldTick++;
    }
}
