/*
 * Runs the whole game on one MIDP Canvas. A thread calls repaint and serviceRepaints about every
 * 80 ms, and paint both advances and draws the screen named by currentScreen through one large
 * switch. setState changes that screen, mostly by copying a GameData.mapOffset layout row and
 * starting the slide transition that updateTransition and queueMode drive, while loader screens
 * fetch images, actor data and text tables one step per frame. The world is a pool of 200 Actor
 * objects in array-linked free and active lists, updated by updateEntities and drawn by
 * renderSprites in renderLayer order. Keys become bit masks that paint consumes and clears when
 * each frame ends, and nearly all state is static and shared with the other classes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * As a Runnable, run is the frame loop on the thread from startGameLoop. paint, keyPressed and
 * keyReleased are called by the MIDP implementation and share the static fields below with it.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Drawn by screen 6, one string per 25 px row from contentY, centred at contentX + 88 and
     * moved up by scrollOffset. That screen takes a fixed text height of 360 instead of measuring
     * these lines.
     */
    public static String[] creditLines = {"\u5f00\u53d1\u5546\uff1a", "\u661f\u6cb3\u5a31\u4e50",
            "\u6709\u9650\u516c\u53f8", "\u4e3a\u5929\u964d\u795e\u5175",
            "\u4e4b\u6076\u6597\u5546\u7ea3(\u661f\u6cb3)", "\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba",
            "\u5ba2\u670d\u7535\u8bdd\uff1a", "010-00000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@",
            "studio.example"};

    /**
     * Set by hideNotify. While it is true, paint only draws a black screen with one line of text
     * and returns. keyPressed ignores every key except the one keyBit maps to 32768, and that key
     * clears this flag.
     */
    public boolean showResumeHint = false;

    public static Image headerImage;

    /**
     * keyBit maps digit key n to 1 << (4 + n), so these four masks are the bits of keys 1, 3, 7
     * and 9.
     */
    public final int[] directionMasks = {32, 128, 2048, 8192};

    public static byte[][] dataBlocks = new byte[1][];

    /**
     * Together with cutsceneReady, this decides whether updateEntities drives listed actors
     * through their timelines. endScript clears it.
     */
    public static boolean cutscenePlaying;

    public static final String[] stagePaths = {"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2",
            "/b3_1", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"};

    /**
     * Filled in the static block as ten entries. Indices 3, 7 and 9 hold 2, indices 4, 5 and 6
     * hold 1, and the rest hold 0.
     */
    public static final byte[] stageTypes;

    /**
     * Indexed by actor type in loadActorData. Entry t names the sheet of type t, and the same name
     * with .dat in place of .img names its layout file. Entries without a leading slash get one
     * there.
     */
    public static final String[] resourceFiles;

    /**
     * Row h lists the resourceFiles indices that hero type h also needs. usesResource reads it, so
     * loadNextStep loads those extra actor types for the two chosen heroes.
     */
    public static final byte[][] heroResources;

    /**
     * This is one more than the 38 entries of resourceFiles, giving 39 types. The extra type 38
     * has no sheet, and loadActorData reads its layout from /actor38.dat.
     */
    public static final int resourceCount;

    /**
     * frames[t] is the Frame that loadActorData builds from type t's sheet. Callers copy it into
     * actorTemplates[t].renderer, and releaseResources clears that renderer again for types 20 and
     * 21.
     */
    public static Frame[] frames;

    /**
     * loadActorData builds this for hero types 0 to 5 from the same sheet and rectangles as
     * frames[type]. Each later hero load replaces it.
     */
    public static Frame playerTwoFrame;

    /**
     * actorTemplates[t] holds the TileLayer loaded for type t. Its draw calls in drawBars and
     * drawResults need the matching renderer set first, as initUnits and drawResults do for types
     * 19 and 22.
     */
    public static TileLayer[] actorTemplates;

    public static byte[] tileFlags;

    public static int[] tileValues;

    /**
     * Holds four shorts per definition id, in the order readFrameRect copies them. updateEntities
     * tests that rectangle against cameraRect to decide whether to spawn.
     */
    public static short[] entryRects;

    public static int mapSize;

    /**
     * The 200 Actor objects of the pool. initEntityPool allocates them once and they are reused
     * after that. Each actor's slot field holds its index here, and resetEntityPool sets it to -1.
     */
    public static Actor[] sprites;

    /**
     * Successor link of each slot. It links the free list while the slot is free and the active
     * list while it is in use, and -1 ends either list.
     */
    public static short[] spriteNext;

    /**
     * Predecessor link of each slot in whichever list holds it. -1 marks the head of a list.
     */
    public static short[] prevSlot;

    /**
     * First active slot, which is the most recently spawned one, or -1 when nothing is active.
     */
    public static int spriteHead;

    /**
     * First free slot, or -1 when all 200 slots are in use. In that case spawnEntity returns null.
     */
    public static int freeHead;

    /**
     * Draw-order links rebuilt by every renderSprites call. They are kept apart from spriteNext,
     * so sorting for drawing never changes the active list.
     */
    public static short[] sortedNext;

    public static int nextIterSlot;

    /**
     * Current negative handle of each slot, used by actors spawned with a negative id.
     * releaseEntity moves it down by 256, and resetEntityPool restores it to -slot - 256.
     */
    public static int[] slotHandles;

    /**
     * Number of active slots. spawnEntity raises it and releaseEntity lowers it.
     */
    public static int activeCount;

    public static int cameraSpeed;

    public static boolean soundEnabled;

    public static boolean worldReady;

    public static int cameraMode;

    public static int cameraTarget;

    /**
     * Number of frames in each script. updateEntities calls endScript once scriptFrame reaches
     * scriptLengths[currentScript].
     */
    public static short[] scriptLengths;

    /**
     * How many actors script s drives. scriptActorIds[s][0] to scriptActorIds[s][count - 1] are
     * their ids.
     */
    public static byte[] scriptActorCounts;

    public static short[][] scriptActorIds;

    /**
     * Keyframes of actor i in script s, as 8-byte records. finishScript reads the last record: the
     * action from byte 1, x from bytes 3 and 4, y from bytes 5 and 6, and flags from byte 7.
     */
    public static byte[][][] groupData;

    /**
     * -1 means no script is running. If this names a script while scriptFrame is still -1, the
     * next updateEntities call starts it.
     */
    public static int currentScript;

    public static int scriptFrame;

    public static int frameClock;

    /**
     * Definition id whose entity endScript releases when the script ends, after setting bit 0x40
     * in its entryValues word.
     */
    public static int scriptOwnerId;

    public static Actor scriptOwner;

    public static boolean cutsceneReady;

    /**
     * resetBounds sets both lock targets to -1.
     */
    public static int lockTargetX;

    public static int lockTargetY;

    public static int scrollOffsetX;

    public static int scrollOffsetY;

    /**
     * resetBounds sets both minimums to 0 and both maximums to Integer.MAX_VALUE.
     */
    public static int boundsMinX;

    public static int boundsMaxX;

    public static int boundsMinY;

    public static int boundsMaxY;

    /**
     * resetQuake clears this together with quakeActive and quakePower.
     */
    public static int quakeTime;

    public static int quakePower;

    /**
     * Four shorts compared with each definition's rectangle through GameData.intersects in
     * updateEntities. resetWorld sets all four to zero.
     */
    public static short[] cameraRect;

    public static boolean paused;

    public static boolean quakeActive;

    /**
     * Number of definition ids. It is the loop bound for entitySlots and entryValues in resetWorld
     * and updateEntities.
     */
    public static int entityDefCount;

    /**
     * Flag word per definition id. Bit 0x10 lets an entity spawn wherever the camera is. Bits 4
     * and 0x400 block automatic spawning. Bit 8 makes an unforced spawnEntity refuse the id, and
     * bit 0x40 is set when its script ends.
     */
    public static int[] entryValues;

    public static short[] menuOffsets;

    public static String[] dialogLines;

    public static int dialogIndex;

    public static boolean dialogOpen;

    public static int textColor;

    /**
     * Slot of each definition's live entity, or -1 when it has none. spawnEntity fills it, and
     * releaseEntity and resetWorld clear it.
     */
    public static short[] entitySlots;

    public static long[] timestamps;

    public static short[] pathPoints;

    public static short[] waypoints;

    public static int worldTick;

    /**
     * -1 means none. Otherwise updateEntities spawns this definition even when it is off camera or
     * has flag 4, as long as bit 0x400 is clear.
     */
    public static int forcedSpawnId;

    public static boolean levelCleared;

    public static int menuIndex;

    public static int menuItemCount;

    public static int selectedIndexUnused;

    public int startY;

    public static int rightBound;

    public int endY;

    public static int score;

    public static int comboCount;

    /**
     * createWalls makes both of these as type 24 actors on render layer 11, with their motions set
     * to the left and right hero types.
     */
    public static Actor leftFace;

    public static Actor rightFace;

    /**
     * The stage image read by loadBackground. drawBackground and drawPauseBackground draw it at x
     * = -scrollX.
     */
    public Image background;

    public static int backgroundWidth;

    public static int backgroundHeight;

    public static boolean needsRepaint;

    public static boolean keyLocked;

    /**
     * Loaded once in the constructor. Screen 7 draws it centred on the Main.showPromo overlay.
     */
    private Image cachedImage = null;

    /**
     * In MIDP's Font constants this is the system face, plain style, small size.
     */
    private Font font = Font.getFont(0, 0, 8);

    /**
     * Time at which the current frame started in run. The loop waits until 80 ms after it.
     */
    public static long frameStartTime;

    public static boolean firstFrame;

    /**
     * setState(7) loads these four images. drawMenuScene scrolls image 0 as the background and
     * image 1 as the top and bottom strips, and draws image 2 at y 65 and image 3 at (120, 200).
     */
    public static Image[] mainMenuImages;

    /**
     * Which row of drawCharacterSelect the left and right keys change. true means the server row.
     */
    public boolean serverRowSelected = true;

    /**
     * loadImages fills these health bar images and the widths below, and unloadImages drops them.
     * drawBars scales each fill to barWidth, spImageWidth or bonusBarWidth.
     */
    public Image barFill;

    public Image barBase;

    public Image barWarn;

    public int barWidth;

    public Image spImage;

    public int spImageWidth;

    public Image bonusBarLeft;

    public int bonusBarWidth;

    /**
     * Two digit strips. drawBars uses [1] for one frame after flashPending is set for a side, and
     * [0] otherwise.
     */
    public static Image[] numberImages;

    public Image clockDigitImage;

    public Image comboImage;

    public static Image leftPortrait;

    public static Image rightPortrait;

    public static Image menuButtonImage;

    public Image killImage;

    public int killImageHalfWidth;

    public int killImageHeight;

    public Image coverImage;

    /**
     * Widths of the cover images drawn over the bonus bars. drawBars grows each by 1 px per frame
     * toward the current bonus width.
     */
    public static int leftFill;

    public static int rightFill;

    /**
     * True while drawBars is running.
     */
    public static boolean drawing;

    /**
     * Hero types of the left and right fighters. They index the six-entry portrait tables, so they
     * must be 0 to 5 wherever those tables are read. The task path and the debug menu set
     * rightSpriteType to -1.
     */
    public static int leftSpriteType;

    public static int rightSpriteType;

    /**
     * Damage trail of the two health bars. [0] is the left edge of the left bar's visible base
     * image, and [1] is the width of the right bar's base. initUnits sets both to a full bar, and
     * drawBars moves each 1 px per frame toward the current health.
     */
    public static short[] barOffset;

    public static int barTicker;

    public static int rightBarTicker;

    /**
     * Centre x of the two kill meters that drawMeters draws at y 311.
     */
    public final int[] killMeterX = {27, 214};

    public final int bottomLimit=311;

    /**
     * Set for a side to show numberImages[1] for exactly one frame. drawBars clears it when it
     * draws that frame.
     */
    public static boolean[] flashPending;

    public static int flashTimer;

    public static int flashAlpha;

    /**
     * Win marks. Entries 0 and 1 are player one's first and second wins, and entries 2 and 3 are
     * player two's. The win counts drawn with them must therefore stay at 2 or below.
     */
    public static final short[] winMarkY;

    public static final short[] winMarkX;

    /**
     * Which fighter is on a combo: 0 for none, 1 for player one, 2 for player two. registerHit
     * sets it and resetCombo clears it.
     */
    public static int comboState;

    /**
     * Motion frame, 3 or 4, that drawCombo uses for template 19's combo banner. resetCombo sets it
     * to 4.
     */
    public static int pose;

    public static int lastCombo;

    /**
     * Longest combo counted by registerHit. It is updated only on hits by Actor.playerTwo, and
     * finishStage passes it to the task check.
     */
    public static int maxCombo;

    public static int earnedMoney;

    public static int comboScore;

    /**
     * checkPhase adds to timeBonus and healthBonus when player one wins a round. Screen 65 adds
     * both, plus comboScore, to earnedMoney, and resetScores zeroes all three.
     */
    public static int timeBonus;

    public static int healthBonus;

    /**
     * In the bonus stages (flags 8 and 32), updateRoundClock sets roundTicksLeft to holdCount * 12
     * on every tick.
     */
    public static int holdCount;

    /**
     * Set once a round has a result: by startKnockOut, by the round clock reaching 0, or from the
     * host in syncState. While it is set, the clock does not run down.
     */
    public static boolean roundDecided;

    /**
     * Result handled by checkPhase: 0 means player one wins, 1 player two wins and 2 a draw on
     * time. Cases 3 and 4 wait on player one alone, and finishStage tests for 0 and 3.
     */
    public static int phaseState;

    /**
     * One flag per fighter. When both are true and no fade is running, tickRound ends the round.
     */
    public static boolean[] endPoseDone;

    public static int bgRed;

    public static int bgGreen;

    public static int bgBlue;

    /**
     * When true, clearBackground fills the screen once with bgRed, bgGreen and bgBlue. updateFade
     * sets it on every tick of a running fade.
     */
    public static boolean bgDirty;

    public static boolean fadeActive;

    /**
     * Rows of {ticks, passes} that updateFade walks through, with one {red, green, blue} row in
     * fadeColors per step. Both arrays start empty.
     */
    public static short[][] fadeSteps;

    public static short[][] fadeColors;

    public static int fadeIndex;

    public static int fadeTick;

    public static int fadePass;

    public static boolean fadeDone;

    /**
     * The x just past the last digit drawn by the latest digit-strip drawNumber call. drawCombo
     * and drawItemTag place their next image there.
     */
    public static int bannerX;

    /**
     * Height of each black band drawn by drawCurtain. 160 covers the whole 320 px screen, and 0 or
     * less shows all of it.
     */
    public static int curtainHeight;

    /**
     * Set on a draw by time. finishStage then leaves the round counter playerStats[10] unchanged.
     */
    public static boolean noBonus;

    public static boolean[] fightersReady;

    /**
     * Arcade opponent number, 0 to 5. choiceIndices[arcadeStage] gives that opponent, and stage 5
     * ends the run at screen 101.
     */
    public static int arcadeStage;

    /**
     * Six opponent picks filled by drawFighterSelect when the roulette stops. Slot 0 gets the
     * marked one and slots 1 to 5 are drawn at random.
     */
    public static int[] choiceIndices;

    public static boolean stageDone;

    public static int eventIndex;

    public static Actor eventActor;

    /**
     * Mode bits read through hasFlag. Bit 1 runs processEvents, 2 stops the round clock, 4 records
     * earnedMoney and shows the stage number, and 8 and 32 mark the two bonus stages. Bit 16 marks
     * a Link match and 512 the task mode, while 64, 128 and 256 come from the options on screen
     * 86.
     */
    public static int flagBits;

    public static short[][] eventScript;

    public static int itemCount;

    public static final short[] panelBounds;

    public static final short[] panelRows;

    public static int messageTimer;

    public static int messageIndex;

    public static int messageOffset;

    /**
     * Screen id that was current before the latest setState call.
     */
    public static byte previousScreen;

    /**
     * paint sets this at the start of every frame that is not the resume hint. The static drawing
     * helpers draw on it, so they only work during paint.
     */
    public static Graphics graphics;

    public static int drawOffsetX;

    public static int drawOffsetY;

    /**
     * Screen id seen by the last paint. Starting it at -99 makes the first paint log the screen
     * id.
     */
    public int lastStatus=-99;

    public int logoTimer=0;

    public final int maxValue=0x0fffffff;

    public static int endTimer;

    /**
     * Screen to return to from the pause screen 11 and from the link pause screens 77 and 78.
     */
    public static int resumeStatus;

    public static Image[] logoImages;

    /**
     * The static block sets these to 0 through 11. setState and paint use plain numbers rather
     * than these fields.
     */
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

    public static Frame[] uiSheets;

    public static Image[] heroPortraits;

    public static int portraitIndex;

    public static String inputText;

    /**
     * Small plain and large bold system fonts. drawNumberSpaced uses fontSmall.
     */
    public static final Font fontSmall;

    public static final Font fontBig;

    /**
     * 300 entries each, all zero when the class loads.
     */
    public static short[] scriptValues;

    public static boolean[] scriptSwitches;

    public static boolean musicEnabled;

    public static byte[] heroItems;

    public static String[] menuLabels;

    public static String[] helpLines;

    public static String blankLine;

    public static String pageLabel;

    /**
     * Seven fixed prompt strings.
     */
    public static String[] promptTexts;

    public static int promptIndex;

    public static int promptTimer;

    public static int waitState;

    public static int waitTimer;

    public static int scrollTextY;

    public static int scrollTextHeight;

    public static int helpPageUnused;

    public static int helpPageCount;

    public static int aboutScroll;

    public static int aboutTimer;

    private static int[] heroExp;

    private static int expTotal;

    private static int expGain;

    /**
     * Ten entries, given in the static block.
     */
    public static byte[] animLengths;

    public static byte[] animSpeeds;

    public static int animTick;

    public static String[] skillNames;

    public static byte[] skillCosts;

    /**
     * Text table read from /menufont.bin by load step 28 while it is still null. Each entry is an
     * array of 12 x 12 glyphs for drawText.
     */
    public static byte[][][] menuText;

    /**
     * Text table read from /texts.bin. The constructor loads it first, through loadResources and
     * loadTexts.
     */
    public static byte[][][] texts;

    public static int pendingSkill;

    public static int activeSkill;

    public static DataInputStream dataStream;

    /**
     * Menu effect actors spawned by load step 62. resetMenuSprites restarts hitEffect and every
     * element of starEffects, so they must exist before screen 7 opens.
     */
    public static Actor hitEffect;

    public static Actor[] starEffects;

    public static Actor flashEffect;

    /**
     * Spawned by load step 62 and again by every setState(11). paint releases it when the screen
     * changes away from 11, 77 or 78. Its motion is the menu figure that setPlayerAnim changes.
     */
    public static Actor lowerMenuActor;

    public Image shopImage;

    public Image shopItemImage;

    public short shopX;

    public short shopY;

    public short shopWidth;

    public short shopHeight;

    public final byte stepSize=2;

    public final short mapNodeX[]={1,33,80,146,224,245,247};

    public final short mapNodeY[]={1,7,18,33,42,79,136};

    public final short mapLabelX[]={30,45,62,73,75,67,42};

    public final short mapLabelY[]={75,69,58,44,30,52,72};

    public Image borderImage;

    public Image tipImage;

    public Actor slotFaceActor;

    public Image propsBoxImage;

    /**
     * openRecords creates and loads this once, and it is kept for the rest of the run.
     */
    public static PlayerData playerRecord;

    /**
     * Type 20 cursor spawned by load step 62. drawInventory draws it over the selected cell.
     */
    public Actor cursorActor;

    public static Actor menuOverlayActor;

    public static Actor portraitActor;

    /**
     * Strings listed by screen 59, four per page. setState(59) sizes itemWidths and itemScroll
     * from the list's size at that moment.
     */
    public static Vector serverList;

    public static int[] itemWidths;

    public static int[] itemScroll;

    public static byte optionIndex;

    /**
     * The three yes/no choices of screen 86, which add flags 128, 256 and 64. setState(73) and
     * setState(86) clear them.
     */
    public static boolean[] optionFlags;

    public static boolean tutorialActive;

    public static boolean tutorialPaused;

    public static boolean tutorialDone;

    /**
     * Screen queued by queueMode. updateTransition switches to it once the slide-out has finished.
     */
    public static int pendingScreen;

    /**
     * Cursor of the pause menu, 0 to 3.
     */
    public static int pauseIndex;

    public Image winImage;

    public int winTimer;

    public int winFrame;

    public Image loseImage;

    public Image retryImage;

    public Image quitImage;

    public byte softKeyWidth;

    public byte softKeyHeight;


    public int starCount;

    public int starTimer;




    public static Image selectorImage;


    public static Image okImage;

    public static Image backImage;

    public static Image menuImageUnused;

    public static byte bannerOffset;

    public static Image bigNumberImage;

    public Image gaugeImage;

    public int helpX;

    public int helpY;

    public Image gaugePipImage;

    public byte aboutPage;

    public byte aboutPages;

    public static byte subMenuIndex;

    /**
     * Takes the value of subMenuIndex when the canvas is built.
     */
    public byte currentLevel=subMenuIndex;

    public byte levelStep=0;

    public static Image propsBackImage;

    public static Image propsFrameImage;

    public static Image propsSpecialImage;

    public static Image propsWeaponImage;

    public static Image propsLineImage;

    public Image goldBorderImage;

    public Image menuImage;

    public Image arrowImage;

    public int slotIconWidth;

    public int slotIconHeight;

    public Image gridImage;

    public Image cursorBarImage;

    public static Image soundPromptImage;

    public boolean versusMode;

    /**
     * One entry per fighter-select slot, 0 to 5. flashLevels ramps between 0 and 20, flashActive
     * and enabled make the picked and marked slots blink, and flashDone and markedDone record that
     * their blinking has ended. resetLevelData restores all of them.
     */
    public static byte[] flashLevels;

    public static boolean[] flashActive;

    public static boolean[] enabled;

    public static boolean[] flashDone;

    public static boolean[] markedDone;

    /**
     * Frames left of the picked slot's blink, set to 8 by a confirm. When it ends,
     * drawFighterSelect either queues the next screen or starts the roulette.
     */
    public static byte cooldownTicks;

    /**
     * Frames left of the marked slot's blink, set to 8 when the roulette ends. When it reaches 0
     * the opponents are fixed.
     */
    public static byte markTimer;

    /**
     * Frames left of the roulette, starting at 20. On each even value a new random slot is marked.
     */
    public static byte cooldownTimer;

    public final byte maxMapSteps=20;

    /**
     * Index into GameData.playerCodes of the slot under the cursor, from 0 to 5.
     */
    public static byte currentPlayer;

    /**
     * Slot marked by the roulette, or -1 before the roulette has run.
     */
    public static byte rouletteCharacter;

    /**
     * True from a confirm on a fighter-select screen until drawFighterSelect queues the next
     * screen. Input waits while it is set.
     */
    public static boolean battleStarted;

    public static int pageIndex;

    public static byte cursorCol;

    public static byte cursorRow;

    public static boolean actionMenuOpen;

    public static boolean itemInfoOpen;

    public static byte difficulty;

    public static boolean slotChoiceOpen;

    public static byte slotChoice;

    public static boolean hintShown;

    public static boolean actionDialogOpen;

    public static boolean detailOpen;

    public static byte gold;

    public static boolean scrolling;

    public static int scrollX2;

    public static int scrollTarget;

    public static byte buttonMask;

    public static int[][] detailTable;

    public static int gridRows;

    public static int gridCols;

    public static int gridCell;

    /**
     * When true, the next draw of a scrolled text stores the text's height in textHeight and
     * clears this flag.
     */
    public static boolean measureText;

    public static int textHeight;

    /**
     * Scroll position of the reward line in the task detail box. It starts one box width to the
     * left.
     */
    public static int marqueeX;

    public static int selectedIndex;

    public static int page;

    public static int pageRow;

    /**
     * Selected main menu entry. It wraps around at both ends of GameData.mainMenuItems.
     */
    public static int mainMenuIndex;

    /**
     * True while the exit question is showing on screen 7 or screen 11.
     */
    public static boolean confirmExit;

    public static int helpPage;

    public static int scrollOffset;

    public static boolean showRetryDialog;

    /**
     * Step counter of the loader screens 81, 90, 92, 93, 96 and 101, raised once per idle frame.
     */
    public static int loadStep;

    /**
     * Screen 90 reads loadingTipCount from stringTable[237]. loadingTip picks texts[60 +
     * loadingTip] for drawLoadingTip.
     */
    public static int loadingTipCount;

    public static int loadingTip;

    /**
     * highlightTicks counts down once per paint. Menu moves reset it to highlightDuration, which
     * is 5, and drawBox receives its value.
     */
    public static int highlightTicks;

    public static int highlightDuration;

    public static int levelListOffset;

    public static int curtainGap;

    public static int startDelay;

    public static Image versusImage;

    public static byte scrollIndex;

    public static Image overwinImage;

    public Image titleImage;

    public static int titleWidth;

    public static int titleHeight;

    public Image cloudImage;

    public Image glowImage;

    public Image titleMenuImage;

    public Image mainMenuTextImage;

    public static int menuTextWidth;

    public static int menuTextHeight;

    public Image fadeImage;

    /**
     * Title fade step of screen 98. Steps 0 to 4 build new tinted copies of the title, and from
     * step 6 on the key prompt blinks. The value stops growing at 100.
     */
    public static int fadeStep;

    public static Image anyKeyImage;

    /**
     * Blink counter of the title key prompt. The prompt shows on four frames out of every seven,
     * then the counter restarts at 0.
     */
    public static byte blinkCounter;

    public static Image rankImage;

    public static Image rankFrameImage;

    public static boolean clearShown;

    /**
     * Extra downward offset of the dialog box, from 0 to 55, driven by updateSlide.
     */
    public static short slideOffset;

    public boolean dragging;

    public boolean dragged;

    public int mapStep=0;

    public int slideX=-296;

    public int slideY=-418;

    public final int menuPoints[][]={{22,39},{83,96},{83,184},{22,240}};

    /**
     * Clip widths of the letter bar for each letterIndex, from 0 up to the full 84 px.
     */
    public final byte letterWidths[]={0, 2, 43, 84};

    public final int tabX=109;

    public final int touchHeight=180;

    public static byte touchIndex;

    public final byte itemOffsets[]={0, 17, 47, 71};

    public final int itemX=83;

    public final int itemY=229;

    public static byte padState;

    public Image levelBackImage;

    public final int centerX=120;

    public final int baseX=8;

    public final int footerX=55;

    public final int footerY=293;

    public Image task1Image;

    public Image task2Image;

    public final int buttonX=120;

    public final int buttonY=211;

    public int animCounter=0;

    public final short cloud1Width=248;

    public final short cloud1Height=101;

    public final short cloud2Width=349;

    public final short cloud2Height=132;

    /**云G的X坐标*/
	public short cloudX=240;

    /**云G的Y坐标*/
	public short cloudY=10;

    /**云第二的X坐标*/
	public short cloud2X=-cloud2Width;

    /**云第二的Y坐标*/
	public short cloud2Y=200;

    /**
     * Four glow strips, each with its own moving flag, position and speed level.
     */
    public final byte glowCount=4;

    public final boolean glowMoving[]=new boolean[glowCount];

    public final short glowX[]=new short[glowCount];

    public final short glowY[]=new short[glowCount];

    public int[] glowLevel = new int[glowCount];

    /**
     * The y of a glow strip for each of the four speed levels.
     */
    public final short glowLevelY[]={14,53,177,240};

    public final short maxReboundFrames=192;

    //按键回弹上限帧计数器上限
	public final short reboundStep=35;

    public static int[] heroScores;

    public static int stageNumber;

    public byte pageIndexUnused;

    public byte pageCount;

    /**
     * Scroll distance of the current screen. Content is drawn camY - scrollPos px above its place,
     * and the slide-in stops when scrollPos reaches camY.
     */
    public static int camY;

    /**
     * How far outside the screen the header and soft-key bar start before they slide in.
     * cameraOffset grows from 0 up to this value.
     */
    public static int cursorOffset;

    /**
     * Slide of the header and soft keys, from 0 (hidden by the full cursorOffset) to cursorOffset
     * (in place). Headers are drawn at -cursorOffset + cameraOffset.
     */
    public static int cameraOffset;

    /**
     * Current scroll of the screen slide. updateTransition moves it from 0 to camY when a screen
     * opens, and down to -20 when it closes.
     */
    public static int scrollPos;

    /**
     * Added on every slide-in step after scrollPos doubles. setState sets it per screen.
     */
    public static int scrollSpeed;

    /**
     * setState copies the twelve layout values below from one GameData.mapOffset row. They are two
     * decoration x values with their y and frame, then the panel rectangle, then the content
     * rectangle.
     */
    public static int mapLeft;

    public static int bottomBorderX;

    public static int borderY;

    public static int borderHeight;

    public static int menuX;

    public static int menuY;

    public static int menuWidth;

    public static int menuHeight;

    public static int contentX;

    public static int contentY;

    public static int contentWidth;

    public static int contentHeight;

    public byte pauseCursor;

    public byte pauseItems;

    public byte pauseFrame;

    public byte pauseTimer;

    public byte pauseMode;

    public byte pauseResult;

    /**
     * Six cards indexed by hero code, rebuilt by load step 71. drawEquipment draws the current
     * hero's card in the first equipment box.
     */
    public UnitCard[] characterTasks=new UnitCard[6];

    /**
     * Top-left corners of the four equipment boxes drawn by drawEquipment. The slot choice in
     * drawInventory points at boxes 2 and 3.
     */
    public int slotPositions[][]={{32,63},{170,63},{37,103},{165,103}};

    public int cardIndex=0;

    /**
     * Screen positions of the seven volume pips in drawGauge. Their count is maxVolume, the
     * highest volume.
     */
    private final int pipPositions[][]={{98,247},{80,211},{84,173},{100,146},{149,149},{166,102},{134,74}};

    private final int maxVolume=pipPositions.length;

    /**
     * Track now loaded, or -1 for none. playMusic does nothing when asked for this same track.
     */
    public static int currentTrack;

    public static Player bgmPlayer;

    /**
     * Resource names without the .mid extension, indexed by track. Stage music uses track 4 + hero
     * type.
     */
    public static String[] trackNames;

    /**
     * Music volume, from 0 to maxVolume. setVolume multiplies it by 14, so 7 gives 98 on
     * VolumeControl's scale of 0 to 100.
     */
    public static int volume;

    private static String[] mimeTypes;

    private static String[] soundFiles;

    private static Player[] soundPlayers;

    public static byte currentSound;

    public static int soundTimer;

    public static boolean soundMuted;

	public static int sortedHead;

	/**
	 * Horizontal scroll of the stage. The background is drawn at -scrollX and the screen centre is
	 * at 120 + scrollX. setupLevel centres it on the background.
	 */
	public static int scrollX;

	public static int scrollY;

	public static int bgIndex;

	/**
	 * Start x of the left fighter, 60 px in from the left edge of the view. rightBound is the
	 * matching point 60 px in from the right edge.
	 */
	public static int leftBound;

	/**
	 * run keeps looping until this is set, then calls exitApp.
	 */
	public static boolean stopped = false;

	public static int screenTimer;

	public static int fadeAlpha;

	/**
	 * Screen id that paint dispatches on. Only setState changes it.
	 */
	public static int currentScreen;

	public short blinkTimer;

	public static boolean inputLocked;

    public static Image panelImage;

	public byte menuState;

	public static boolean[] unlocked;
// 地图 步数 上限；
	public static int selection;

    public static Image overlayImage;

	
	public byte selectedSlot=-99;

	public byte slotCount=0;

	public byte hoverSlot=-99;

	public byte targetSlot=-99;

	public byte slotTimer=0;

	public byte slotPhase=0;


	/**
	 * Lowered once per waiting pass of run, not once per frame, and never below 0.
	 */
	public static int cooldown=0;

    public static int curtainOffset;

    public static int battleTimer;

    public static int loadProgress;

    public static int frameCount;

    public static byte[][][] battleText;


    public static boolean selectionMade;

    public Image frameImage;

    public byte pipWidth;

    public static Image popupImage;


    public static int menuShakeTicks;

    public static int detailScroll;

    public static int listScroll;

    public static int listCursor;

    public static int blurStep;

    public static byte letterIndex;

    public Image indicatorImage;

    public byte sceneMode;

    public static int counter;

    /**
     * Round clock in ticks. updateRoundClock counts it down once per battle frame on screen 10,
     * and the joining phone copies the host's value instead.
     */
    public static int roundTicksLeft;

    public static int eventCount;

    public static byte tileByte;

    /**
     * Rows of /strings.txt, loaded by loadStringTable. Rows 237 and 238 are read as numbers, and
     * loadEvents passes 239 to GameData.loadTable.
     */
    public static String stringTable[];

    public static int lastSoundId;

    public Image loadBarImage;

    public int fxTick;

    public static Image smallNumberImage;

    public static byte colorMode;

    public int baseY;


    public byte colorIndex;

	public static int[] scoreTable;

	public static short[] frameData;

	public static int randomSeed;

	public static int loopIndex;

	public static short[] mapData;

	public static int characterLevel;

	public int menuStateUnused;

	public Image num03Image;

    public static Image backgroundImage;

	public static int tickCount;

	public static int shakeOffset;

	public static int viewHeight;

	public static int stageIndex;

	public static int animationFrame;

	public static int hitCount;

	/**
	 * Key bit of the latest press. Together with keyHoldTime it detects a second press of the same
	 * direction.
	 */
	public static int lastKey;

	public static int idleTicks;

	public static boolean bonusRound;

	/**
	 * Set to 6 on every press and lowered once per battle frame by updateTimers. A repeat press of
	 * the same horizontal key while it is still above 0 counts as a double tap.
	 */
	public static int keyHoldTime;

	public static int roundCount;

	public static int teamSize;

	public Image lowerMenuImage;

	public Image menuHelpImage;

	public static boolean curtainActive;

	public int cursorY;

	public int cursorX;

	public int blinkTicks;

	public Image userPropsBoxImage;

	public static Image numberImage;

	public static Image moneyImage;

	public byte direction;

	public byte modeIndex;

	public static boolean[] keyStates;

	public static boolean[] itemUnlocked;

	public static boolean showRequirement;

	public static boolean showDetail;

	/**
	 * Frames of screen shake left. paint shifts the drawing origin by 1 or 2 px in a pattern
	 * chosen by this value.
	 */
	public static int shakeTicks;

	/**
	 * Screen 99 waits for this to reach 0 before counting down to the fight.
	 */
	public static int pendingRequests;

	public int baseWidth;

	public int baseHeight;

	public short[] layoutTable;

	/**
	 * Frames left of the pressed look of each selector arrow. A page move sets it to 2.
	 */
	public byte leftArrowTicks;

	public byte rightArrowTicks;

	public static byte transitionStep;



    /**
     * The menu background, tiled to 240 x 320 once in loadResources. drawBackdrop copies it to the
     * screen every frame.
     */
    public Image backBuffer;

    public short boxWidth;

    public short boxHeight;

    public static Image cursorImage;

    public static Image frameBorder;

    public static Actor bossSprite;

    public Image headerStrImage;

    public Image barImage;

    /**
     * While true, updateSlide pushes the dialog down. It is cleared when the offset reaches 55.
     */
    public static boolean slideIn;


    public Image goldBoxImage;

    public Image grayBoxImage;

    public int barImageHeight;

    /**
     * Transition flags: exitRequested runs the scroll-in, transitionOut runs the slide-in of the
     * bars, and fadingOut runs the slide-out. isIdle is true only when all three are false, and
     * the menus ignore input until then.
     */
    public static boolean fadingOut;

    /**
     * Bits of the keys that are pressed and not yet released or cleared. isKeyPressed tests this
     * word.
     */
    public static int keyStateBits;


    public Image dialogBox;

    public static short[] indexTable;

    public static Image menuDecorImage;



    public int optionBoxWidth;

    public int optionBoxHeight;


    public static boolean transitionOut;

    public static int frameCounter;

    public Image iconSheet;

    public Image softKeyImage;

    public static Image frameImage2;

    public byte pipHeight;

    public int bgOffsetY;

    public boolean sceneIdlePrev;

    public int goldBoxHeight;

    public int grayBoxWidth;

    public int grayBoxHeight;

    public boolean sceneIdle;

    public static boolean exitRequested;

    public int barImageWidth;

    public short titleX;

    public short titleY;

    public int goldBoxWidth;

    /**
     * Scroll positions of the top strip, the background and the bottom strip in drawMenuScene.
     */
    public int topStripX;

    public int menuBackX;

    public static Image frameBorder2;

    public int bottomStripX;

    public Image selectBackImage;


    public static short[] shortTable;

    public static int tickCounter;

    public static int stepCount;


    public byte subState;

    public static boolean unequipPromptOpen;

    public static byte menuCursor;

    public static int viewOffset;

    public byte lastHeader;

    public static int layoutX;

    public static int dialogX;

    public static int dialogY;

    public byte leftAnimTimer;

    public byte rightAnimTimer;

    public static int frameDelay;

    private Image auxImage = null;


    public static boolean[] flags;


    public static int mode;

    public static int scrollBase;

    public short baseValue;



    static {
        // The static initialiser only builds arrays and sets starting values. Nothing in it reads
        // a file.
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
        // Rows follow hero types 0 to 5. Each row pairs the hero's own type 6 + hero with type 18.
        heroResources = new byte[][]{{6, 18}, {7, 18}, {8, 18}, {9, 18}, {10, 18}, {11, 18}};
        // frames holds one entry more than resourceFiles.
        resourceCount = resourceFiles.length + 1;
        frames = new Frame[resourceCount];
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
        mainMenuImages = new Image[4];
        numberImages = new Image[2];
        leftSpriteType = 0;
        rightSpriteType = 1;
        barOffset = new short[2];
        barTicker = 0;
        rightBarTicker = 0;
        flashPending = new boolean[2];
        flashAlpha = 64;
        winMarkY = new short[]{17, 10, 17, 10};
        winMarkX = new short[]{36, 44, 205, 197};
        endPoseDone = new boolean[2];
        fadeActive = false;
        fadeSteps = new short[0][];
        fadeColors = new short[0][];
        fadeDone = false;
        noBonus = false;
        fightersReady = new boolean[2];
        arcadeStage = 0;
        choiceIndices = new int[6];
        panelBounds = new short[]{20, 74, 166, 222};
        panelRows = new short[]{60, 180};
        messageTimer = 0;
        messageOffset = 0;
        drawOffsetX = 0;
        drawOffsetY = 0;
        logoImages = new Image[3];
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
        uiSheets = new Frame[3];
        heroPortraits = new Image[6];
        inputText = "";
        // Font.getFont(0, 0, 8) is the system face, plain and small. Font.getFont(0, 1, 16) is
        // bold and large.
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
        optionFlags = new boolean[3];
        tutorialActive = false;
        tutorialPaused = false;
        tutorialDone = false;
        pauseIndex = 0;
        subMenuIndex = 0;
        flashLevels = new byte[6];
        flashActive = new boolean[6];
        enabled = new boolean[6];
        flashDone = new boolean[6];
        markedDone = new boolean[6];
        cooldownTicks = 0;
        markTimer = 0;
        cooldownTimer = 0;
        currentPlayer = 0;
        rouletteCharacter = -1;
        battleStarted = false;
        pageIndex = 0;
        cursorCol = 0;
        cursorRow = 0;
        actionMenuOpen = false;
        itemInfoOpen = false;
        difficulty = 1;
        slotChoiceOpen = false;
        slotChoice = 0;
        hintShown = false;
        actionDialogOpen = false;
        detailOpen = false;
        gold = 0;
        scrolling = false;
        scrollTarget = -1;
        buttonMask = 0;
        detailTable = null;
        gridRows = 0;
        gridCols = 0;
        gridCell = 0;
        measureText = true;
        textHeight = 0;
        marqueeX = -50;
        selectedIndex = 0;
        page = 0;
        pageRow = 0;
        mainMenuIndex = 0;
        confirmExit = false;
        helpPage = 0;
        scrollOffset = 0;
        loadStep = 0;
        loadingTipCount = 0;
        loadingTip = 0;
        highlightTicks = 0;
        highlightDuration = 5;
        levelListOffset = 0;
        curtainGap = 0;
        startDelay = 0;
        scrollIndex = 0;
        fadeStep = 0;
        blinkCounter = 0;
        touchIndex = 0;
        padState = 0;
        heroScores = new int[6];
        stageNumber = 1;
        currentTrack = -1;
        bgmPlayer = null;
        // Track 1 plays on the menus, and tracks 2 and 3 after a round won by player one or player
        // two. Tracks 4 to 9 are stage music, chosen as 4 + hero type.
        trackNames = new String[]{"/game_cg", "/game_menu", "/game_win", "/game_lost", "/game_01", "/game_02", "/game_03",
                "/game_04", "/game_05", "/game_06"};
        // These are the defaults. Screen 100 sets volume and soundEnabled again from the player's
        // answer.
        volume = 2;
        mimeTypes = new String[]{"audio/x-wav", "audio/mpeg"};
        soundFiles = new String[]{"/atk.wav", "/ding.wav", "/Subatk.wav", "/MenuChoose.wav", "/OKChoose.wav"};
        soundPlayers = null;
        currentSound = -1;
        soundTimer = 0;
        soundMuted = false;
    }



    // Whether the resource is needed by one of the two selected heroes.
    public boolean usesResource(int resource) {
        // Only the rows of the two chosen heroes are searched. With heroes 0 and 3, for example,
        // the types 6, 9 and 18 match.
        for (int hero = 0; hero < heroResources.length; hero++) {
            if (leftSpriteType == hero || rightSpriteType == hero) {
                for (int j = 0; j < heroResources[hero].length; j++) {
                    if (heroResources[hero][j] == resource) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * Must run before any spawn, and loadMenuResources calls it once. Every Actor is allocated
     * here up front, so spawnEntity never allocates.
     */
    public static void initEntityPool() {
        sprites = new Actor[200];
        spriteNext = new short[200];
        prevSlot = new short[200];
        sortedNext = new short[200];
        slotHandles = new int[200];
        for (int slot = 0; slot < 200; slot++) {
            sprites[slot] = new Actor();
        }
        // Links the new arrays into one free list.
        resetEntityPool();
    }



    // Puts every slot on the free list; slots without an entity id are addressed by negative handles.
    private static void resetEntityPool() {
        activeCount = 0;
        for (int slot = 0; slot < 200; slot++) {
            spriteNext[slot] = (short) (slot + 1);
            prevSlot[slot] = (short) (slot - 1);
            sprites[slot].slot = -1;
            sprites[slot].reset();
            // Handles start at -256 and go down, so they never collide with definition ids, which
            // are non-negative. A reset restores these starting values, so handles issued before a
            // reset can match again.
            slotHandles[slot] = -slot - 256;
        }
        // Slot 0 heads the free list and slot 199 ends it, so the chain runs 0, 1, ..., 199.
        prevSlot[0] = -1;
        spriteNext[199] = -1;
        spriteHead = -1;
        freeHead = 0;
    }



    /**
     * Takes the head of the free list, lets the actor attach to that slot, records the slot or
     * hands out a handle, and pushes the slot onto the active list. Returns null when the pool is
     * full, the id is refused, or attach fails.
     */
    public static Actor spawnEntity(int id, boolean force) {
        // -1 here means every slot is already in use.
        short slot = (short) freeHead;
        if (slot < 0) {
            return null;
        }
        // Since && binds tighter than ?:, this refuses a definition id that already has a slot or
        // for which hasEntityFlag(id, 8) holds, unless force is set. Negative ids and forced
        // spawns skip that test and only need attach to succeed.
        if ((id >= 0 && !force && (entitySlots[id] >= 0 || hasEntityFlag(id, 8)) ? 0 : 1) != 0 && sprites[slot].attach(slot, id)) {
            if (id >= 0) {
                // The definition now maps to its slot, so a second unforced spawn of the same id
                // is refused.
                entitySlots[id] = slot;
            } else {
                // A negative id gets the slot's current handle instead, stored in itemIndex. id
                // itself becomes that negative value, so initType below is skipped.
                id = sprites[slot].itemIndex = slotHandles[slot];
            }
            // The slot leaves the head of the free list and becomes the new head of the active
            // list. Both lists are doubly linked through spriteNext and prevSlot, with -1 as the end
            // marker.
            freeHead = spriteNext[slot];
            if (freeHead >= 0) {
                prevSlot[freeHead] = -1;
            }
            spriteNext[slot] = (short) spriteHead;
            if (spriteHead >= 0) {
                prevSlot[spriteHead] = slot;
            }
            spriteHead = slot;
            activeCount++;
            if (id >= 0) {
                sprites[slot].initType(id);
            }
            return sprites[slot];
        }
        return null;
    }



    /**
     * Moves the slot back to the free list and returns the actor, or returns null when detach
     * refuses. An index outside the pool, such as -1, throws inside the try and also gives null,
     * with nothing changed.
     */
    public static Actor releaseEntity(int slot) {
        try {
            if (!sprites[slot].detach()) {
                return null;
            }
            int id = sprites[slot].itemIndex;
            if (id >= 0) {
                entitySlots[id] = -1;
            } else {
                // Moving the handle down by 256 retires the old one. Slot 5 goes from -261 to -517,
                // so findSlot(-261) then returns -1 while -517 & 255 still gives 5.
                slotHandles[slot] -= 256;
            }
            // Unlinks the slot from the active list, moving spriteHead on when the slot was the
            // head.
            if (prevSlot[slot] >= 0) {
                spriteNext[prevSlot[slot]] = spriteNext[slot];
            } else {
                spriteHead = spriteNext[slot];
            }
            if (spriteNext[slot] >= 0) {
                prevSlot[spriteNext[slot]] = prevSlot[slot];
            }
            // Then pushes the slot onto the head of the free list, so the next spawn reuses this
            // slot first.
            prevSlot[slot] = -1;
            spriteNext[slot] = (short) freeHead;
            if (freeHead >= 0) {
                prevSlot[freeHead] = (short) slot;
            }
            freeHead = slot;
            activeCount--;
            return sprites[slot];
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * Returns the slot of a definition id or of a negative handle, or -1 when there is none.
     */
    public static int findSlot(int id) {
        if (id >= 0) {
            return entitySlots[id];
        }
        // Handles are -(slot + 256 + 256*k), so masking with 0xff recovers the slot for all 200
        // slots. For slot 5, the first handle -261 gives 261 & 255 = 5. The equality check below
        // rejects a stale handle whose slot has since been reissued.
        int slot = -id & 0xff;
        if (id == slotHandles[slot]) {
            return slot;
        }
        return -1;
    }



    /**
     * Looks the id up. A definition id with no live entity is spawned on the spot.
     */
    public static Actor getEntity(int id) {
        int slot = findSlot(id);
        if (slot < 0) {
            // A definition id with no slot is spawned by force, which can still give null when the
            // pool is full or attach refuses. A negative handle that no longer matches gives null.
            if (id >= 0) {
                return spawnEntity(id, true);
            }
            return null;
        }
        return sprites[slot];
    }



    /**
     * Binds each actor of currentScript to its timeline. updateEntities calls this when
     * currentScript is set and scriptFrame is still -1.
     */
    public static void startScript() {
        // timelineIndex is cleared on every active actor first, so only actors listed in this script
        // are driven by it in updateEntities.
        for (int slot = spriteHead; slot >= 0; slot = spriteNext[slot]) {
            sprites[slot].timelineIndex = -1;
        }
        scriptFrame = 0;
        frameClock = 0;
        // getEntity spawns any listed definition that is not alive yet, so each listed actor is
        // created before its timeline starts.
        for (int index = 0; index < scriptActorCounts[currentScript]; index++) {
            Actor actor = getEntity(scriptActorIds[currentScript][index]);
            actor.timelineIndex = index;
            actor.keyIndex = 0;
            // The current motion is kept in lastMotion before the script zeroes it.
            actor.lastMotion = actor.motion;
            actor.motion = 0;
            actor.updateTimeline();
        }
        // updateTimeline has already run once per actor above, so the counters start at frame 1 and
        // time 3, one tick's worth of the per-tick advance in updateEntities.
        scriptFrame = 1;
        frameClock = 3;
        if ((scriptOwner.getFlags(8) & 8) == 0) {
            cutsceneReady = true;
        }
        cutsceneReady = true;
    }



    /**
     * Ends the running script. It clears the script counters, releases the owner's entity if it is
     * alive, and drops the cutscene flags and any forced spawn.
     */
    public static void endScript() {
        currentScript = -1;
        scriptFrame = -1;
        short slot = entitySlots[scriptOwnerId];
        if (slot >= 0) {
            entryValues[scriptOwnerId] |= 0x40;
            releaseEntity(sprites[slot].slot);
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
            byte[] keyframes = groupData[currentScript][index];
            // Offset of the last 8-byte record. A 24-byte group, for example, gives (3 - 1) * 8 =
            // 16.
            int last = (keyframes.length / 8 - 1) * 8;
            byte flags = keyframes[last + 7];
            if ((flags & 4) != 0) {
                releaseEntity(actor.slot);
                // With 0x400 in the entry, both spawn tests in updateEntities skip this definition
                // from now on.
                entryValues[actor.itemIndex] |= 0x400;
            } else {
                int action = keyframes[last + 1] & 0xff;
                actor.mirrorX = (flags & 1) == 1;
                actor.changeMotion(action);
                // Keyframe coordinates are whole pixels. Shifting left by 8 puts them on the
                // 256-per-pixel scale of posX and posY, so x 100 becomes 25600.
                actor.posX = makeShort(keyframes[last + 3], keyframes[last + 3 + 1]) << 8;
                actor.posY = makeShort(keyframes[last + 5], keyframes[last + 5 + 1]) << 8;
            }
        }
        sortEntities(true);
        endScript();
    }



    /**
     * Opens the camera bounds to the whole plane and clears the scroll offsets, the lock targets
     * and any quake.
     */
    public static void resetBounds() {
        boundsMinX = 0;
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
     * Empties the world for a new stage or round. It resets the pool, every definition's slot, the
     * script, the Actor statics, the bounds and the camera rectangle, after first setting
     * worldReady.
     */
    public static void resetWorld() {
        worldReady = true;
        resetEntityPool();
        worldTick = 0;
        for (int id = 0; id < entityDefCount; id++) {
            entitySlots[id] = -1;
        }
        currentScript = -1;
        scriptFrame = -1;
        scriptOwnerId = -1;
        scriptOwner = null;
        cutsceneReady = false;
        Actor.clearStatics();
        resetBounds();
        levelCleared = false;
        cameraRect[0] = 0;
        cameraRect[1] = 0;
        cameraRect[2] = 0;
        cameraRect[3] = 0;
        System.gc();
    }



    public static void updateEntities() {
        // While a ready cutscene plays, the left soft key (bit 65536) jumps straight to its last
        // keyframes.
        if (cutscenePlaying && cutsceneReady) {
            if (isKeyPressed(65536)) {
                finishScript();
            }
            updateScript();
        }
        int slot = spriteHead;
        // Bit 1 is the up key in downKeys[0].
        if (isKeyHeld(1)) {
            handleHeldKey();
        }
        for (; slot >= 0; slot = nextIterSlot) {
            // The successor is read before update because update may release this slot, which
            // relinks spriteNext[slot] into the free list. Entities spawned during the pass go to
            // the list head and are not visited until the next tick.
            nextIterSlot = spriteNext[slot];
            Actor actor = sprites[slot];
            // Only actors listed in the current script follow it. An actor whose timelineIndex is
            // set but whose id is not in the list falls back to its normal update.
            if (cutscenePlaying && actor.timelineIndex >= 0 && cutsceneReady) {
                int found = 0;
                for (int index = 0; index < scriptActorCounts[currentScript]; index++) {
                    if (scriptActorIds[currentScript][index] == actor.itemIndex) {
                        actor.updateTimeline();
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
        // with frameClock at 30.
        if (currentScript >= 0) {
            if (scriptFrame < 0) {
                startScript();
            } else {
                frameClock += 3;
                scriptFrame++;
                if (scriptFrame >= scriptLengths[currentScript]) {
                    endScript();
                }
            }
        }
        // Spawn pass over every definition that has no entity. One spawns when bit 0x10 is set or
        // its rectangle meets cameraRect, provided bits 4 and 0x400 are clear. It also spawns when
        // it is forcedSpawnId and bit 0x400 is clear. spawnEntity(id, false) still refuses ids
        // that have bit 8.
        for (int id = 0; id < entityDefCount; id++) {
            int flags = entryValues[id];
            if (entitySlots[id] < 0 && (((flags & 0x10) != 0 || GameData.intersects(cameraRect, readFrameRect(id, Actor.bounds))) && (flags & 4) == 0 && (flags & 0x400) == 0
                    || forcedSpawnId == id && (flags & 0x400) == 0)) {
                spawnEntity(id, false);
            }
        }
        sortEntities(true);
        // Number of world updates since resetWorld.
        worldTick++;
    }


 
	/**
	 * Places the fighters for a new round. The shift binds looser than the minus, so a 480 px
	 * background gives scrollX (480 - 240) >> 1 = 120. leftBound is then 180 and rightBound 300,
	 * with both fighters at y 280.
	 */
	public void setupLevel() {
		scrollX=backgroundWidth-240>>1;
		scrollY=0;
		startY=280;
		endY=280;
		leftBound=scrollX+60;
		rightBound=scrollX+240-60;

		Actor.initPlayerStats();
		
		Actor actor=Actor.spawn(0+leftSpriteType, 0, leftBound<<8, startY<<8, false);
		Actor target;
		// With flag 8 or flag 32 there is no second fighter and createWalls does not run, so the
		// left fighter stands alone.
		if(!hasFlag(1 << 3) && !hasFlag(1 << 5)){
			target=Actor.spawn(0+rightSpriteType, 0, rightBound<<8,endY<<8, true);
			createWalls();
		} else {
			target=null;
		}

		if(!hasFlag(1 << 4)){
			actor.becomeP1();
			if (!hasFlag(1 << 3) && !hasFlag(1 << 5)) {
				target.becomeP2();
			}
		} else {
			// A network fight: the host's fighter (left) is player one, the joining phone's two.
			actor.becomeP1();
			target.becomeP2();
		}
		Actor.resultPending=true;
	}



	/**
	 * The two type 24 faces sit at (15, 21) and (225, 21) on layer 11. That layer is above 10, so
	 * renderSprites draws them after clearBackground.
	 */
	public void createWalls() {
		leftFace = Actor.spawn(24, leftSpriteType, 15 << 8, 21 << 8, true);
		leftFace.renderLayer = 11;
		rightFace = Actor.spawn(24, rightSpriteType, 225 << 8, 21 << 8, false);
		rightFace.renderLayer = 11;
	}


	
	/**
	 * bgIndex 0 loads /bg_1.img. On an IOException, background keeps its previous image.
	 */
	public void loadBackground() {
		try {
			background = Image.createImage("/bg_"+(bgIndex+1)+".img");
		} catch (IOException ignored) {
		}
		backgroundWidth = background.getWidth();
		backgroundHeight = background.getHeight();
	}



	public void drawBackground() {
		graphics.drawImage(background, -scrollX, 0, 0);
	}



	/**
	 * Draws the background, then every active actor with renderLayer 0 or more, in ascending layer
	 * order. Screens 11, 77 and 78 draw no actors, and type 34 is never drawn here.
	 */
	public void renderSprites(Graphics g) {
		g.setClip(0, 0, 240, 320);
		drawBackground();
		sortedHead=-1;
		int index,layer;
		
		// 按 renderLayer 升序插入排序链表
		for(index=spriteHead;index>=0;index=spriteNext[index])
		{
			// Insertion stops at the first actor whose layer is not lower, so a new actor goes
			// before others of equal layer. Because the active list runs newest first, older
			// actors of one layer are drawn first and newer ones land on top.
			layer=sprites[index].renderLayer;
			if(layer<0)
				continue;
			int cursor=sortedHead;
			int prev=-1;
			while(cursor>=0&&sprites[cursor].renderLayer<layer)
			{
				prev=cursor;
				cursor=sortedNext[cursor];
			}
			if(prev<0)
				sortedHead=index;
			else
				sortedNext[prev]=(short)index;
			sortedNext[index]=(short)cursor;
			
		}
		boolean backgroundCleared=false;
		boolean eventDrawn=false;
		while(sortedHead>=0)
		{
			graphics.setClip(0, 0, 240, 320);
			// The first actor above layer 10 triggers one clearBackground call, so a fade colour
			// can cover the stage and every actor below that layer.
			if(!backgroundCleared&&sprites[sortedHead].renderLayer>10)
			{
				backgroundCleared=true;
				clearBackground();
			}
			// With flag 1, the event banner is drawn once, just before the first actor whose
			// typeId equals either hero type.
			if(sprites[sortedHead].typeId!=34&&currentScreen!=11&&currentScreen!=78&&currentScreen!=77) {
				if (
						(
							(sprites[sortedHead].typeId==leftSpriteType||sprites[sortedHead].typeId==rightSpriteType)&&
							(!eventDrawn)&&
							hasFlag(1<<0)
						)
				) {
					drawEvent();
					eventDrawn=true;
				}
				sprites[sortedHead].render(g);
			}
			sortedHead=sortedNext[sortedHead];
		}
	
			resetClip();
		
	}



	/** 从 entryRects 读取 frame 的 src 矩形: [srcX, srcY, w, h] */
	public static short[] readFrameRect(int tileId, short[] out) {
		// out is filled in place and returned, so callers such as updateEntities can pass the
		// shared Actor.bounds buffer.
		out[0] = entryRects[tileId * 4];
		out[1] = entryRects[tileId * 4 + 1];
		out[2] = entryRects[tileId * 4 + 2];
		out[3] = entryRects[tileId * 4 + 3];
		return out;
	}


	 
	
	public static boolean isBlocked(int logoTimer,int y)
	{
		return false;
	   
	}



	//==============================♥构造函数♥====================================
	public GameCanvas() {
		// loadResources comes first because it builds backBuffer, the text tables and the shared
		// menu images that later screens draw.
		loadResources();
		setState(0);
		setFullScreenMode(true);
		if(cachedImage==null)
		{
			try {
				cachedImage=Image.createImage("/logo/"+"last"+".png");
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("退出游戏url图片加载错误！");
			}
		}
	
	}


	
	//==============≯←≮****↓ 走 启 动 游 戏 ↓****≮→≯==============
	public void startGameLoop() {
		// fadeAlpha is reset before the loop thread starts.
		fadeAlpha=0;
		new Thread(this).start();
	}


	public void exitApp() {
		Main.instance.destroyApp(true);
	}


	//==============≯←≮****↑ 走 启 动 游 戏 ↑****≮→≯==============
	
    public void run() {
        // One pass per frame: repaint, then serviceRepaints blocks until paint has run, then the
        // thread sleeps in 1 ms steps until 80 ms after the frame started. That gives about 12
        // frames a second. The second test ends the wait early if the clock goes backwards.
        while (!stopped) {
            frameStartTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            do {

				try{
					// Screens 55 and 56 add a 20 ms sleep to every waiting pass.
					if(currentScreen==55||currentScreen==56) {
						Thread.sleep(20);
					}
				}catch(InterruptedException ie){}
				try{Thread.sleep(1);}catch(InterruptedException ie){ie.printStackTrace();}
            	Thread.yield();
            	
            	
            	// cooldown drops once per waiting pass, so how fast it falls depends on how long
            	// paint took.
            	if(cooldown> 0) cooldown--;
            	if(cooldown< 0) cooldown=0;


            }while (System.currentTimeMillis() < frameStartTime + 80L
                    && System.currentTimeMillis() >= frameStartTime);
        }
        // exitApp runs on this thread once stopped is set.
        exitApp();
    }


	
	public void hideNotify() {
		showResumeHint=true;
		// Music stops in every branch. On the listed screens without flag bit 4, the current
		// screen is kept in resumeStatus before switching to state 11.
		if(
				currentScreen!=10&&
				currentScreen!=62&&
				currentScreen!=63&&
				currentScreen!=64&&
				currentScreen!=65&&
				currentScreen!=66&&
				currentScreen!=82
		) {
			stopMusic();
		} else {
			if (hasFlag(1 << 4)) {
				stopMusic();
				pauseNetworkGame();
			} else {
				stopMusic();
				resumeStatus = currentScreen;
				setState(11);
			}
		}
	}


	
	public void showNotify() {
	}



    /**
     * Switches to screen i and prepares it. Most screens copy the 12 values of one
     * GameData.mapOffset row into the layout fields in a fixed order: mapLeft, bottomBorderX,
     * borderY, borderHeight, menuX, menuY, menuWidth, menuHeight, contentX, contentY, contentWidth,
     * contentHeight. They then set the camera and scroll values, start a fade-in and reset per-level
     * state. Ids with no case only update the id, frameCount and letterIndex.
     */
    public static void setState(int i) {
        // The previous screen id is kept in previousScreen before currentScreen is overwritten.
        // The byte cast holds every id used in this switch, since all are below 128.
        previousScreen = (byte) currentScreen;
        currentScreen = i;
        // frameCount restarts at 0, so per-screen timers that read it start fresh. Examples are
        // updateCurtain and the text cycling of screens 55, 56 and 60.
        frameCount = 0;
        letterIndex = 0;
        // A battle key pressed on an earlier screen (the one that chose the fighter) is not taken
        // by the first battle tick.
        tapKeys[0] = dashKeys[0] = 0;
        switch (currentScreen) {
            case 0: // 启动动画
                // Loads logo0.png to logo2.png into logoImages. A missing file is logged and its
                // entry keeps its old value.
                for (int i2 = 0; i2 < 3; i2++) {
                    try {
                        logoImages[i2] = Image.createImage("/logo" + i2 + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7: // 菜单界面
                for (int i2 = 0; i2 < 4; i2++) {
                    try {
                        // Loads menu_00 to menu_03 into mainMenuImages[0..3]. A failed file is logged
                        // and leaves its slot unchanged.
                        mainMenuImages[i2] = Image.createImage("/menu_0" + i2 + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                menuIndex = 0;
                playMusic(1, -1);// 播放音乐
                // Row 6 of GameData.mapOffset holds the main menu layout.
                mapLeft = GameData.mapOffset[6][0];
                bottomBorderX = GameData.mapOffset[6][1];
                borderY = GameData.mapOffset[6][2];
                borderHeight = GameData.mapOffset[6][3];
                menuX = GameData.mapOffset[6][4];
                menuY = GameData.mapOffset[6][5];
                menuWidth = GameData.mapOffset[6][6];
                menuHeight = GameData.mapOffset[6][7];
                contentX = GameData.mapOffset[6][8];
                contentY = GameData.mapOffset[6][9];
                contentWidth = GameData.mapOffset[6][10];
                contentHeight = GameData.mapOffset[6][11];
                // camY copies menuX, so this must stay after menuX is read from row 6.
                camY = menuX;
                scrollPos = 0;
                scrollSpeed = 15;
                cursorOffset = 0;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                // hitEffect must already exist here. Load step 62 spawns it.
                hitEffect.changeMotion(2);
                resetMenuSprites();
                break;
            case 9:
                loadProgress = 0;
                // Stage-number images for the arcade loading screen and for screen 99.
                rankImage = loadImage("/showlevelnum.img");
                rankFrameImage = loadImage("/diguan.img");
                System.out.println("server_animation_id=" + leftSpriteType);
                System.out.println("cleni_animation_id=" + rightSpriteType);
                // A random value is drawn only when loadingTipCount is at least 2. Otherwise
                // loadingTip keeps its previous value.
                if (loadingTipCount - 1 > 0) { // 随机数
                    loadingTip = GameData.randomRange(0, loadingTipCount - 1);
                }
                System.out.println("LODING_STR=" + loadingTip);
                break;
            case 22:
            case 6:
            case 89:
                mapLeft = GameData.mapOffset[8][0];
                bottomBorderX = GameData.mapOffset[8][1];
                borderY = GameData.mapOffset[8][2];
                borderHeight = GameData.mapOffset[8][3];
                menuX = GameData.mapOffset[8][4];
                menuY = GameData.mapOffset[8][5];
                menuWidth = GameData.mapOffset[8][6];
                menuHeight = GameData.mapOffset[8][7];
                contentX = GameData.mapOffset[8][8];
                contentY = GameData.mapOffset[8][9];
                contentWidth = GameData.mapOffset[8][10];
                contentHeight = GameData.mapOffset[8][11];
                if (currentScreen != 22) {
                }
                // These three screens share row 8 but use a fixed slide distance of 290.
                camY = 290;
                scrollPos = 0;
                scrollSpeed = 5;
                cursorOffset = 43;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;
            case 66:
                showRetryDialog = false;
                break;
            case 11:
                pauseIndex = 0;
                // A new lowerMenuActor is spawned each time. paint releases it when the screen
                // changes away from 11, 77 or 78.
                lowerMenuActor = Actor.spawn(34, 2, 0, 0, false);
                mapLeft = GameData.mapOffset[10][0];
                bottomBorderX = GameData.mapOffset[10][1];
                borderY = GameData.mapOffset[10][2];
                borderHeight = GameData.mapOffset[10][3];
                menuX = GameData.mapOffset[10][4];
                menuY = GameData.mapOffset[10][5];
                menuWidth = GameData.mapOffset[10][6];
                menuHeight = GameData.mapOffset[10][7];
                contentX = GameData.mapOffset[10][8];
                contentY = GameData.mapOffset[10][9];
                contentWidth = GameData.mapOffset[10][10];
                contentHeight = GameData.mapOffset[10][11];
                rouletteCharacter = 0;
                camY = 261;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed = 1;
                startFadeIn();
                resetLevelData();
                listScroll = 0; // 初始化滚屏索引
                listCursor = 0; // 初始化列表光标
                cursorRow = 0;
                letterIndex = 0;
                setPlayerAnim(7);
                break;
            case 67:
            case 13:
            case 71:
                mapLeft = GameData.mapOffset[7][0];
                bottomBorderX = GameData.mapOffset[7][1];
                borderY = GameData.mapOffset[7][2];
                borderHeight = GameData.mapOffset[7][3];
                menuX = GameData.mapOffset[7][4];
                menuY = GameData.mapOffset[7][5];
                menuWidth = GameData.mapOffset[7][6];
                menuHeight = GameData.mapOffset[7][7];
                contentX = GameData.mapOffset[7][8];
                contentY = GameData.mapOffset[7][9];
                contentWidth = GameData.mapOffset[7][10];
                contentHeight = GameData.mapOffset[7][11];
                refreshMenuOverlay();
                camY = 285;
                scrollPos = 0;
                scrollSpeed = 5;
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
                menuX = GameData.mapOffset[2][4];
                menuY = GameData.mapOffset[2][5];
                menuWidth = GameData.mapOffset[2][6];
                menuHeight = GameData.mapOffset[2][7];
                contentX = GameData.mapOffset[2][8];
                contentY = GameData.mapOffset[2][9];
                contentWidth = GameData.mapOffset[2][10];
                contentHeight = GameData.mapOffset[2][11];
                camY = 0;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed = 4;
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
                menuX = GameData.mapOffset[9][4];
                menuY = GameData.mapOffset[9][5];
                menuWidth = GameData.mapOffset[9][6];
                menuHeight = GameData.mapOffset[9][7];
                contentX = GameData.mapOffset[9][8];
                contentY = GameData.mapOffset[9][9];
                contentWidth = GameData.mapOffset[9][10];
                contentHeight = GameData.mapOffset[9][11];
                resetLevelData();
                // After the shared row 9 layout, screens 55, 56 and 60 each make one Link call.
                // Screens 54, 57 and 79 only set the layout.
                if (i == 55) {
                    Link.host();
                } else if (i == 56) {
                    Link.join();
                } else if (i == 60) {
                    Link.connect();
                }
                break;
            case 74:
                mapLeft = GameData.mapOffset[0][0];
                bottomBorderX = GameData.mapOffset[0][1];
                borderY = GameData.mapOffset[0][2];
                borderHeight = GameData.mapOffset[0][3];
                menuX = GameData.mapOffset[0][4];
                menuY = GameData.mapOffset[0][5];
                menuWidth = GameData.mapOffset[0][6];
                menuHeight = GameData.mapOffset[0][7];
                contentX = GameData.mapOffset[0][8];
                contentY = GameData.mapOffset[0][9];
                contentWidth = GameData.mapOffset[0][10];
                contentHeight = GameData.mapOffset[0][11];
                // Passes the current hero's code to playerRecord.sortItems before the inventory
                // draws the list.
                playerRecord.sortItems(GameData.playerCodes[currentPlayer]);
                setPlayerAnim(6);
                System.gc();
                camY = 285;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed = 4;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;

            case 75:
                mapLeft = GameData.mapOffset[1][0];
                bottomBorderX = GameData.mapOffset[1][1];
                borderY = GameData.mapOffset[1][2];
                borderHeight = GameData.mapOffset[1][3];
                menuX = GameData.mapOffset[1][4];
                menuY = GameData.mapOffset[1][5];
                menuWidth = GameData.mapOffset[1][6];
                menuHeight = GameData.mapOffset[1][7];
                contentX = GameData.mapOffset[1][8];
                contentY = GameData.mapOffset[1][9];
                contentWidth = GameData.mapOffset[1][10];
                contentHeight = GameData.mapOffset[1][11];
                playerRecord.collectTypeTwo();
                camY = 285;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed = 4;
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
                menuX = GameData.mapOffset[3][4];
                menuY = GameData.mapOffset[3][5];
                menuWidth = GameData.mapOffset[3][6];
                menuHeight = GameData.mapOffset[3][7];
                contentX = GameData.mapOffset[3][8];
                contentY = GameData.mapOffset[3][9];
                contentWidth = GameData.mapOffset[3][10];
                contentHeight = GameData.mapOffset[3][11];
                // Entering the link menus closes any link that is still open.
                Link.close();
                menuIndex = 0;
                camY = 260;
                scrollPos = 0;
                cursorOffset = 43;
                scrollSpeed = 1;
                cameraOffset = 0;
                // 初始化数组
                for (byte ii = 0; ii < optionFlags.length; ii++) {
                    optionFlags[ii] = false;
                }
                startFadeIn();
                resetLevelData();
                break;

            case 77:
            case 78:
                pauseIndex = 0;
                mapLeft = GameData.mapOffset[10][0];
                bottomBorderX = GameData.mapOffset[10][1];
                borderY = GameData.mapOffset[10][2];
                borderHeight = GameData.mapOffset[10][3];
                menuX = GameData.mapOffset[10][4];
                menuY = GameData.mapOffset[10][5];
                menuWidth = GameData.mapOffset[10][6];
                menuHeight = GameData.mapOffset[10][7];
                contentX = GameData.mapOffset[10][8];
                contentY = GameData.mapOffset[10][9];
                contentWidth = GameData.mapOffset[10][10];
                contentHeight = GameData.mapOffset[10][11];
                camY = 267;
                // Music stops on the link pause screens.
                stopMusic();
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed = 1;
                startFadeIn();
                resetLevelData();
                listScroll = 0; // 初始化滚屏索引
                listCursor = 0; // 初始化列表光标
                cursorRow = 0;
                break;
            // Screen 70 falls through into the shared setup below. It alone sets rouletteCharacter
            // (no opponent drawn yet) to -1 before that common code runs.
            case 70:
                rouletteCharacter = (byte) -1;
            case 69:
            case 80:
            case 84:
            case 85:
                // These screens load no mapOffset row, so mapLeft, the borders, the margins and
                // the clip rectangle keep whatever the previous screen set. Only menuX and menuY
                // are overridden here.
                camY = 200;
                scrollPos = 0;
                scrollSpeed = 4;
                cursorOffset = 43;
                cameraOffset = 0;
                menuX = 120;
                menuY = 130;
                startFadeIn();
                refreshMenuOverlay();
                setPlayerAnim(3);
                resetLevelData();
                subMenuIndex = 0;
                break;

            case 68:
                mapLeft = GameData.mapOffset[5][0];
                bottomBorderX = GameData.mapOffset[5][1];
                borderY = GameData.mapOffset[5][2];
                borderHeight = GameData.mapOffset[5][3];
                menuX = GameData.mapOffset[5][4];
                menuY = GameData.mapOffset[5][5];
                menuWidth = GameData.mapOffset[5][6];
                menuHeight = GameData.mapOffset[5][7];
                contentX = GameData.mapOffset[5][8];
                contentY = GameData.mapOffset[5][9];
                contentWidth = GameData.mapOffset[5][10];
                contentHeight = GameData.mapOffset[5][11];
                camY = 280;
                scrollPos = 0;
                scrollSpeed = 4;
                cursorOffset = 43;
                cameraOffset = 0;
                startFadeIn();
                // This must follow the contentWidth assignment above. marqueeX starts one content
                // width to the left, so contentWidth 200 gives -200.
                marqueeX = -contentWidth;
                resetLevelData();
                break;

            case 94:
                mapLeft = GameData.mapOffset[12][0];
                bottomBorderX = GameData.mapOffset[12][1];
                borderY = GameData.mapOffset[12][2];
                borderHeight = GameData.mapOffset[12][3];
                menuX = GameData.mapOffset[12][4];
                menuY = GameData.mapOffset[12][5];
                menuWidth = GameData.mapOffset[12][6];
                menuHeight = GameData.mapOffset[12][7];
                contentX = GameData.mapOffset[12][8];
                contentY = GameData.mapOffset[12][9];
                contentWidth = GameData.mapOffset[12][10];
                contentHeight = GameData.mapOffset[12][11];
                playMusic(1, -1);
                resetLevelData();
                break;
            case 95:
                playMusic(1, -1);
                break;
            case 91:
                overwinImage = null;
                mapLeft = GameData.mapOffset[13][0];
                bottomBorderX = GameData.mapOffset[13][1];
                borderY = GameData.mapOffset[13][2];
                borderHeight = GameData.mapOffset[13][3];
                menuX = GameData.mapOffset[13][4];
                menuY = GameData.mapOffset[13][5];
                menuWidth = GameData.mapOffset[13][6];
                menuHeight = GameData.mapOffset[13][7];
                contentX = GameData.mapOffset[13][8];
                contentY = GameData.mapOffset[13][9];
                contentWidth = GameData.mapOffset[13][10];
                contentHeight = GameData.mapOffset[13][11];
                // The ending screen's level list starts 174 px up.
                levelListOffset = -174;
                resetLevelData();
                break;
            case 100:
                // Sound question screen. Only its image is loaded here.
                soundPromptImage = loadImage("/issound.img");
                break;

            case 81:
            case 90:
            case 92:
            case 93:
            case 96:
                // The title loader 96 stops the music. Screen 81 drops the any-key image, which
                // screen 96 loads again at its step 3.
                if (currentScreen == 96) {
                    stopMusic();
                }
                if (currentScreen == 81) {
                    anyKeyImage = null;
                }
                loadStep = 0;
                // The loader screens slide only 43 px.
                camY = 43;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed = 1;
                if (loadingTipCount - 1 > 0) { // 随机数
                    loadingTip = GameData.randomRange(0, loadingTipCount - 1);
                }
                startFadeIn();
                resetLevelData();
                break;
            case 83:
                mapLeft = GameData.mapOffset[11][0];
                bottomBorderX = GameData.mapOffset[11][1];
                borderY = GameData.mapOffset[11][2];
                borderHeight = GameData.mapOffset[11][3];
                menuX = GameData.mapOffset[11][4];
                menuY = GameData.mapOffset[11][5];
                menuWidth = GameData.mapOffset[11][6];
                menuHeight = GameData.mapOffset[11][7];
                contentX = GameData.mapOffset[11][8];
                contentY = GameData.mapOffset[11][9];
                contentWidth = GameData.mapOffset[11][10];
                contentHeight = GameData.mapOffset[11][11];
                camY = 280;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed = 5;
                startFadeIn();
                resetLevelData();
                break;
            case 97: // 排行榜
                mapLeft = GameData.mapOffset[14][0];
                bottomBorderX = GameData.mapOffset[14][1];
                borderY = GameData.mapOffset[14][2];
                borderHeight = GameData.mapOffset[14][3];
                menuX = GameData.mapOffset[14][4];
                menuY = GameData.mapOffset[14][5];
                menuWidth = GameData.mapOffset[14][6];
                menuHeight = GameData.mapOffset[14][7];
                contentX = GameData.mapOffset[14][8];
                contentY = GameData.mapOffset[14][9];
                contentWidth = GameData.mapOffset[14][10];
                contentHeight = GameData.mapOffset[14][11];
                playerRecord.loadScores();
                camY = 280;
                scrollPos = 0;
                cursorOffset = 43;
                cameraOffset = 0;
                scrollSpeed = 5;
                startFadeIn();
                resetLevelData();
                break;
            case 98:
            {
                blurStep = 0;
            }
            break;
            case 99:
                // Both leftPortrait and rightPortrait must already be loaded here. cursorOffset
                // becomes the wider of the two, so widths 60 and 48 give 60.
                int leftWidth = leftPortrait.getWidth();
                int rightWidth = rightPortrait.getWidth();
                if (leftWidth > rightWidth) cursorOffset = leftWidth;
                else cursorOffset = rightWidth;
                curtainGap = 160;
                startDelay = 10;
                camY = 280;
                scrollPos = 0;
                cameraOffset = 0;
                scrollSpeed = 5;
                startFadeIn();
                resetLevelData();
                break;
            case 101:
                loadStep = 0;
                if (loadingTipCount - 1 > 0) { // 随机数
                    loadingTip = GameData.randomRange(0, loadingTipCount - 1);
                }
                resetLevelData();
                // Screen 101 loads the ending banner here, and paint runs its later steps.
                overwinImage = loadImage("/overwin.img");
                break;
            case 59: // 服务器端
                // Both arrays take the list's current size, so servers added later need another
                // setState(59).
                itemWidths = new int[serverList.size()];
                itemScroll = new int[serverList.size()];
                System.out.println("获取服务器端个数:" + serverList.size());
                for (int i2 = 0; i2 < serverList.size(); i2++) {
                    String s = (String) serverList.elementAt(i2);
                    int width = 0;
                    // 累加每个字符的宽度
                    for (int j = 0; j < s.length(); j++) {
                        width += Font.getDefaultFont().charWidth(s.charAt(j));
                    }
                    // Each entry's width is the sum of its default-font character widths plus 5
                    // pixels of padding. For example, three characters 12 pixels wide give 36 + 5
                    // = 41, and an empty string gives 5. An empty serverList gives zero-length
                    // arrays. itemScroll is only allocated here, so every offset starts at
                    // 0.
                    itemWidths[i2] = width + 5;
                }
                listScroll = 0; // 初始化滚屏索引
                listCursor = 0; // 初始化列表光标
                cursorRow = 0;
                // 继续使用下面 case 8 的布局
            case 8:
                // Row 4 is shared by the task list 8 and, through the fall-through, the server
                // list 59.
                mapLeft = GameData.mapOffset[4][0];
                bottomBorderX = GameData.mapOffset[4][1];
                borderY = GameData.mapOffset[4][2];
                borderHeight = GameData.mapOffset[4][3];
                menuX = GameData.mapOffset[4][4];
                menuY = GameData.mapOffset[4][5];
                menuWidth = GameData.mapOffset[4][6];
                menuHeight = GameData.mapOffset[4][7];
                contentX = GameData.mapOffset[4][8];
                contentY = GameData.mapOffset[4][9];
                contentWidth = GameData.mapOffset[4][10];
                contentHeight = GameData.mapOffset[4][11];
                camY = 275;
                scrollPos = 0;
                scrollSpeed = 8;
                cursorOffset = 43;
                cameraOffset = 0;
                startFadeIn();
                resetLevelData();
                break;
            default:
                break;
        }
        System.gc();
    }



    /**
     * Puts per-screen flags, timers and selections back to their start values; setState calls this
     * on nearly every screen change. difficulty restarts at 1 and scrollTarget at -1.
     */
    public static void resetLevelData() {
        pageIndex = 0;
        actionMenuOpen = false;
        itemInfoOpen = false;
        buttonMask = 0;
        cursorCol = 0;
        cursorRow = 0;
        difficulty = 1;
        slotChoiceOpen = false;
        slotChoice = 0;
        hintShown = false;
        actionDialogOpen = false;
        gold = 0;
        GameData.currentMenu = null;
        scrolling = false;
        detailTable = null;
        scrollX2 = 0;
        scrollTarget = -1;
        menuShakeTicks = 0;
        selectionMade = false;
        detailScroll = 0;
        measureText = true;
        textHeight = 0;
        // All six fighter-select slots start unlit (level 0) but shown (flashActive and enabled
        // true), with no blink finished.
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
        battleStarted = false;
        helpPage = 0;
        scrollOffset = 0;
        confirmExit = false;
        // Menus open with the highlight freshly started.
        highlightTicks = highlightDuration;
        scrollIndex = 0;
        detailOpen = false;
    }



    /**
     * 绘制选择人物菜单
     */
    public void drawCharacterSelect() {
        // Screen -1000 sets both fighters' hero types directly. Up and down choose the row, and
        // left and right step that row's type within 0 to 5. Fire (bit 1 << 20) replaces all flags
        // with 4 and opens screen 53.
        graphics.setColor(0x0);// 设置为背景黑色
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);// 设置字体为白色
        graphics.drawString("选择人物", 0, 0, 0);
        graphics.drawString("server: " + leftSpriteType, 20, 100, 0);
        graphics.drawString("client: " + rightSpriteType, 20, 140, 0);
        // true marks the server row and false the client row.
        if (serverRowSelected) graphics.drawString("*", 0, 100, 0);
        else graphics.drawString("*", 0, 140, 0);

        if (isKeyPressed(1)) {
            serverRowSelected = true;
        } else if (isKeyPressed(2)) {
            serverRowSelected = false;
        } else if (isKeyPressed(4)) {
            if (serverRowSelected) {
                leftSpriteType--;
                if (leftSpriteType < 0) {
                    leftSpriteType = 0;
                }
            } else {
                rightSpriteType--;
                if (rightSpriteType < 0) {
                    rightSpriteType = 0;
                }
            }
        } else if (isKeyPressed(8)) {
            if (serverRowSelected) {
                leftSpriteType++;
                if (leftSpriteType >= 5) {
                    leftSpriteType = 5;
                }
            } else {
                rightSpriteType++;
                if (rightSpriteType >= 5) {
                    rightSpriteType = 5;
                }
            }
        } else if (isKeyPressed(1 << 20)) {
            setFlags(1 << 2);
            setState(53);
        }
    }



    /**
     * Order matters here. reset(true) runs first, then the HUD images, battleText, background and
     * headerImage are dropped, and resetWorld runs last.
     */
    public void releaseBattleResources() {
        reset(true);
        this.unloadImages();
        battleText = null;
        this.background = null;
        headerImage = null;
        resetWorld();
    }




    /**
     * Loads the HUD images of a battle. Any IOException ends the method, so images after the
     * failing file keep their previous values and the widths after it are not updated.
     */
    public void loadImages() {
        try {
            this.barFill = Image.createImage("/Hp01.img");
            this.barBase = Image.createImage("/Hp02.img");
            this.barWarn = Image.createImage("/Hp03.img");
            // barWidth is the width of the unscaled base bar. drawBars scales health into it.
            this.barWidth = this.barBase.getWidth();
            this.spImage = Image.createImage("/Sp.img");
            this.spImageWidth = this.spImage.getWidth();
            this.bonusBarLeft = Image.createImage("/Tp.img");
            this.bonusBarWidth = this.bonusBarLeft.getWidth();
            this.coverImage = Image.createImage("/Tp1.img");
            numberImages[0] = Image.createImage("/Num01.img");
            numberImages[1] = Image.createImage("/Num02.img");
            this.clockDigitImage = Image.createImage("/Num03.img");
            this.comboImage = Image.createImage("/Num04.img");
            // leftSpriteType and rightSpriteType index this six-entry table, so they must stay
            // in 0..5.
            String[] paths = {"/bsx404.img", "/bsx204.img", "/bsx304.img", "/bsx504.img", "/bsx604.img", "/bsx104.img"};
            leftPortrait = Image.createImage(paths[leftSpriteType]);
            // rightPortrait is loaded only when neither flag bit 3 nor flag bit 5 is set. Otherwise
            // it keeps its previous value, which may be null.
            if (!hasFlag(1 << 3) && !hasFlag(1 << 5))
                rightPortrait = Image.createImage(paths[rightSpriteType]);
            menuButtonImage = Image.createImage("/menu.img");
            killImage = Image.createImage("/Killimg.img");
            // killImage holds two halves side by side. drawMeters uses the left half as the frame
            // and the right half as the fill.
            killImageHalfWidth = this.killImage.getWidth() >> 1;
            killImageHeight = this.killImage.getHeight();
        } catch (IOException iOException) {
            return;
        }
    }



    /**
     * Drops the battle HUD images, including leftPortrait and rightPortrait. Screens that draw the
     * portraits need loadImages, or step 4 of screen 101, to run first.
     */
    public void unloadImages() {
        this.barFill = null;
        this.barBase = null;
        this.barWarn = null;
        this.spImage = null;
        this.bonusBarLeft = null;
        numberImages[0] = null;
        numberImages[1] = null;
        this.clockDigitImage = null;
        this.comboImage = null;
        leftPortrait = null;
        rightPortrait = null;
        menuButtonImage = null;
        killImage = null;
        coverImage = null;
    }



    /**
     * The menu button bobs between 1 and 2 px above the corner on alternate frames.
     */
    public void drawMenuButton() {
        int offset;
        if (frameCount % 2 == 0)
            offset = 1;
        else offset = 2;
        graphics.drawImage(menuButtonImage, 240 - menuButtonImage.getWidth() - 1, 320 - menuButtonImage.getHeight() - 1 - offset, 0);
    }



    /**
     * Wires template 19's renderer and starts both damage trails at a full bar. The left trail's
     * base shows from x 44, and the right trail's base has the full bar width.
     */
    public void initUnits() {
        if (!hasFlag(1 << 3) && hasFlag(1 << 5)) {
        }
        actorTemplates[19].renderer = frames[19];
        barOffset[0] = 30 + 14;
        barOffset[1] = (short) barWidth;
    }



    public void drawBars() {
    	drawing = true;
        // The bars, gauges and trails are drawn only outside the bonus stages, flags 8 and 32.
        if (!hasFlag(8) && !hasFlag(32))
        {
            actorTemplates[19].draw(0, 0, 120, 75, false, false);            
            graphics.setClip(barOffset[0], 33, barWidth, barBase.getHeight());
            graphics.drawImage(barBase, 44, 33, 0);
            // Health is scaled to the bar width. Example: barWidth 60, health 50, maxHp 100
            // gives a 30 px fill at hpX = 74. The left bar is anchored at its right end and
            // empties from the left.
            int hpWidth = (Actor.playerStats[0] * barWidth) / Actor.maxHp;
            int hpX = 44 + (barWidth - hpWidth);
            graphics.setClip(hpX, 33, hpWidth, barFill.getHeight());
            // Below the width of the warning image, the fill blinks by alternating images on even
            // and odd frameCount.
            if (hpWidth < barWarn.getWidth()) {
                if (frameCount % 2 == 0) {
                    graphics.drawImage(barWarn, hpX, 33, 0);
                } else {
                    graphics.drawImage(barFill, 44, 33, 0);
                }
            } else {
                graphics.drawImage(barFill, 44, 33, 0);
            }            
            // The base behind the fill shows from barOffset[0], so lost health stays visible as a
            // trail that shrinks 1 px per frame, since the ticker reaches 1 on every call. Healing
            // snaps the trail straight to hpX.
            if (barOffset[0] < hpX) {
                barTicker++;
                if (barTicker >= 1) {
                    barOffset[0]++;
                    barTicker = 0;
                }
            } else {
                barOffset[0] = (short)hpX;
                barTicker = 0;
            }
            
            // The right bar mirrors the left one. It is anchored at x 137 and empties from the
            // right, and its trail is the base's clip width barOffset[1].
            graphics.setClip(137, 33, barOffset[1], barBase.getHeight());
            graphics.drawRegion(barBase, 0, 0, barBase.getWidth(), barBase.getHeight(), Sprite.TRANS_MIRROR, 137, 33, 0);
            int p2Width = (Actor.playerStats[1] * barWidth) / Actor.maxHp;
            int p2X = 137;
            graphics.setClip(p2X, 33, p2Width, barFill.getHeight());
            if (p2Width < barWarn.getWidth()) {
                if (frameCount % 2 == 0) {
                    graphics.drawRegion(barWarn, 0, 0, barWarn.getWidth(), barWarn.getHeight(), Sprite.TRANS_MIRROR, p2X, 33, 0);
                } else {
                    graphics.drawRegion(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(), Sprite.TRANS_MIRROR, 137, 33, 0);
                }
            } else {
                graphics.drawRegion(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(), Sprite.TRANS_MIRROR, 137, 33, 0);
            }
            if (barOffset[1] > p2Width) {
                rightBarTicker++;
                if (rightBarTicker >= 1) {
                    barOffset[1]--;
                    rightBarTicker = 0;
                }
            } else {
                barOffset[1] = (short)p2Width;
            }
            
            // Energy gauges: playerStats[13] and playerStats[14] are scaled to spImageWidth by
            // Actor.maxEnergy and mirrored the same way as the health bars.
            int gauge1Width = (Actor.playerStats[13] * spImageWidth) / Actor.maxEnergy;
            graphics.setClip(44 + (spImageWidth - gauge1Width), 43, gauge1Width, spImage.getHeight());
            graphics.drawImage(spImage, 44, 43, 0);
            int gauge2Width = (Actor.playerStats[14] * spImageWidth) / Actor.maxEnergy;
            graphics.setClip(137, 43, gauge2Width, spImage.getHeight());
            graphics.drawRegion(spImage, 0, 0, spImage.getWidth(), spImage.getHeight(), Sprite.TRANS_MIRROR, 137, 43, 0);           
        }
        // Round clock at the top centre. playerStats[8] / 12 is drawn with align 2, centred on x
        // 122, and spacing -4 makes the digits overlap.
        drawNumber(clockDigitImage, Actor.playerStats[8]/12, 122, 20, -4, 2, graphics);
        if (Actor.autoControl)
        {
            // The lower bonus bars, kill meters and win marks appear only while Actor.autoControl
            // is set.
            actorTemplates[19].draw(0, 2, 120, 318, false, false);            
            int leftBonusWidth = (Actor.playerStats[6] * bonusBarWidth) / (Actor.stageCount - 1);
            graphics.setClip(47, 303, leftBonusWidth, bonusBarLeft.getHeight());
            graphics.drawImage(bonusBarLeft, 44, 303, 0);
            
            int rightBonusWidth = (Actor.playerStats[7] * bonusBarWidth) / (Actor.stageCount - 2);
            graphics.setClip(132 + bonusBarWidth - rightBonusWidth - 4, 303, rightBonusWidth, bonusBarLeft.getHeight());
            graphics.drawRegion(bonusBarLeft, 0, 0, bonusBarLeft.getWidth(), bonusBarLeft.getHeight(), Sprite.TRANS_MIRROR, 128, 303, 0);
            graphics.setClip(0, 0, 240, 320);
            
            if (leftFill < leftBonusWidth)
            {
                leftFill++;
            }
            graphics.setClip(47, 303, leftFill, coverImage.getHeight());
            graphics.drawImage(coverImage, 44, 303, 0);
            if (rightFill < rightBonusWidth)
            {
                rightFill++;
            }
            graphics.setClip(132 + bonusBarWidth - rightFill - 4, 303, rightFill, coverImage.getHeight());
            graphics.drawRegion(coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), Sprite.TRANS_MIRROR, 128, 303, 0);
            graphics.setClip(0, 0, 240, 320);

            drawMeters(graphics);
            // Flag 512 adds player one's health as current and maximum values above the bar,
            // around a separator glyph.
            if (hasFlag(512))
            {
                int x0 = 69;
                int y0 = 37;
                int shift = 0;
                
                drawNumber(smallNumberImage, Actor.playerStats[0], (smallNumberImage.getHeight() / 2), (smallNumberImage.getHeight() / 2), x0 + (shift >> 1) -3, y0, 1, 1, graphics);
                drawRegion(selectorImage, 19, 2, 5, 5, 0, x0 + (shift >> 1) - 2, y0, 0);
                drawNumber(smallNumberImage, Actor.maxHp, (smallNumberImage.getHeight() / 2), (smallNumberImage.getHeight() / 2), x0 + (shift >> 1) + 5, y0, 1, 0, graphics);

            }            
            for (int i = 0; i < Actor.playerStats[15]; i++)
            {
                actorTemplates[19].draw(0, 1, winMarkX[i], winMarkY[i], false, false);
            }
            for (int j = 0; j < Actor.playerStats[16]; j++)
            {
                actorTemplates[19].draw(0, 1, winMarkX[j + 2], winMarkY[j + 2], false, false);
            }
             
            Image nums = null;
            // Each side's flash request shows numberImages[1] for the one frame it is drawn, then
            // the request is cleared.
            if (flashPending[0])
            {
                nums = numberImages[1];
                flashPending[0] = false;
            }
            else
            {
                nums = numberImages[0];
            }
            drawNumber(nums, Actor.playerStats[4], 50, 288, 0, 0, graphics);
                     
            if (flashPending[1])
            {
                nums = numberImages[1];
                flashPending[1]  = false;
            }
            else
            {
                nums = numberImages[0];
            }
            drawNumber(nums, Actor.playerStats[5], 184, 288, 0, 0, graphics);
        }  
        drawCombo();
        drawing = false;
    }


    
    /**
     * Both meters first show the frame half of killImage. A side whose playerStats[4] or
     * playerStats[5] is 0 or less also gets the fill half, clipped from the top by a height taken
     * from playerStats[6] or playerStats[7].
     */
    public void drawMeters(Graphics graphics)
    {
        drawRegion(killImage, 0, 0, killImageHalfWidth, killImageHeight, 0, killMeterX[0], 311, 33);
        drawRegion(killImage, 0, 0, killImageHalfWidth, killImageHeight, 0, killMeterX[1], 311, 33);
        int leftRefill = 0;
        int rightRefill = 0;
        if (Actor.playerStats[4] <= 0)
        {
            leftRefill = (Actor.playerStats[6] * killImageHeight) / Actor.stageCount - 1;
            graphics.setClip(killMeterX[0] - (killImageHalfWidth >> 1), 311 - killImageHeight, killImageHalfWidth, killImageHeight - leftRefill);
            drawRegion(killImage, killImageHalfWidth, 0, killImageHalfWidth, killImageHeight, 0, killMeterX[0], 311, 33);
            graphics.setClip(0, 0, 240, 320);
        }
        if (Actor.playerStats[5] <= 0)
        {
            rightRefill = (Actor.playerStats[7] * killImageHeight) / Actor.stageCount - 2;
            graphics.setClip(killMeterX[1] - (killImageHalfWidth >> 1), 311 - killImageHeight, killImageHalfWidth, killImageHeight - rightRefill);
            drawRegion(killImage, killImageHalfWidth, 0, killImageHalfWidth, killImageHeight, 0, killMeterX[1], 311, 33);
            graphics.setClip(0, 0, 240, 320);
        }
    }

        
    
    /**
     * Settles a combo. Only a player two combo (comboState 2) adds to comboScore, and it adds the
     * triangular number of its length: lastCombo 4 gives 5 * 4 / 2 = 10.
     */
    public static void resetCombo()
    {
        Actor.playerStats[22] = 0;
        pose = 4;
        if (comboState == 2)
        {
            comboScore += (lastCombo + 1) * lastCombo / 2;
        }
        lastCombo = 0;
        comboState = 0;
    }


    
    /**
     * Counts a hit by actor in playerStats[22]. A hit by the same side continues the count. A hit
     * by the other side switches comboState without adding to the count or resetting it. maxCombo
     * follows player two's count.
     */
    public static void registerHit(Actor actor)
    {
        if (comboState == 0)
        {
            Actor.playerStats[22]++;
            if (actor == Actor.playerOne)
            {
                comboState = 1;
            }
            else
            {
                comboState = 2;
            }
        }
        else if (comboState == 1 && actor == Actor.playerOne || comboState == 2 && actor == Actor.playerTwo)
        {
            Actor.playerStats[22]++;
        }
        else if (actor == Actor.playerOne)
        {
            comboState = 1;
        }
        else
        {
            comboState = 2;
        }
        
        if (actor == Actor.playerTwo)
        {
            if (Actor.playerStats[22] > maxCombo)
            {
                maxCombo = Actor.playerStats[22];
            }
        }
    }


    
    /**
     * Shown from the second hit on: the count at (10, 75), then template 19's banner at bannerX,
     * the x just after the digits. The banner pose flips between 3 and 4 on each frame the count
     * has changed, and stays 3 while the count holds.
     */
    public void drawCombo()
    {
        if (Actor.playerStats[22] > 1)
        {
            drawNumber(comboImage, Actor.playerStats[22], 10, 75, 0, 0, graphics);
            actorTemplates[19].draw(0, pose, bannerX, 70, false, false);
            if (lastCombo != Actor.playerStats[22])
            {
                if (pose == 4)
                {
                	pose = 3;
                }
                else
                {
                	pose = 4;
                }
            }
            else
            {
            	pose = 3;
            }
            lastCombo = Actor.playerStats[22];
        }
    }




    public static void resetScores()
    {
        comboScore = 0;
        timeBonus = 0;
        healthBonus = 0;
    }


    
    /**
     * Screen 76 draws the round behind, the bars, the portrait and template 22's result frame,
     * then maxCombo, the two bonuses and earnedMoney, right-aligned at x 200. Any confirm key
     * leaves. After stage 5 it goes to the ending loader 101, otherwise to loader 9 for the next
     * stage, with the next opponent from choiceIndices.
     */
    public void drawResults()
    {
        renderSprites(graphics);
        drawBars();
        graphics.drawImage(leftPortrait, 30, 55, 0);
        actorTemplates[22].renderer = frames[22];
        actorTemplates[22].draw(0, 3, 120, 278, false, false);        

        drawNumber(numberImages[0], maxCombo, 200, 186, 1, 1, graphics);
        drawNumber(numberImages[0], timeBonus, 200, 206, 1, 1, graphics);
        drawNumber(numberImages[0], healthBonus, 200, 226, 1, 1, graphics);
        drawNumber(numberImages[0], earnedMoney, 200, 256, 1, 1, graphics);
        drawMenuBar(graphics, (byte) 0, (byte) -1, 0);
        if (isKeyPressed(65536) || isKeyPressed(1048576) || isKeyPressed(512))
        {
            if (arcadeStage == 5)
            {
                if (hasFlag(4) && earnedMoney > 0)
                {
                    playerRecord.recordScore(earnedMoney, leftSpriteType);
                }
                setState(101);
                System.out.println("通关");
            }
            else
            {
                arcadeStage++;
                releaseBattleResources();
                rightSpriteType = choiceIndices[arcadeStage];
                setState(9);
                System.out.println("进入下一关");
            }
        }
    }


        
    /**
     * Runs once per battle frame, after drawing: the clock, then the end-of-round check, then the
     * fade.
     */
    public void tickRound()
    {
        updateRoundClock();
        // Once both fighters have taken their end-of-round poses, outside a fade, the round goes
        // to the round-end screen 65, settling the combo first. The joining phone of a network game ends the round with the host's 65.
        if (endPoseDone[0] && endPoseDone[1] && !fadeActive && !Link.client)
        {
            resetCombo();
            setState(65);
            endTimer = 0;
        }
        if (GameCanvas.fadeActive)
        {
            updateFade();
        }
    }


    
    /**
     * Runs on screen 65 while Actor.resultPending is set. Each case waits until the named fighter
     * is in its win or lose pose with its animation done. It then spawns the type 17 result actor
     * at the screen centre with y 0x9600 and clears resultPending, so it fires once. Music 2
     * follows player one's win and music 3 player two's.
     */
    public void checkPhase()
    {
        switch (GameCanvas.phaseState)
        {
        case 0:
            if (Actor.isInWinPose(Actor.playerOne) && Actor.playerOne.animDone)
            {
                Actor.spawn(17, 7, 120 + scrollX << 8, 0x9600, false);
                Actor.resultPending = false;
                // Only a player one win adds bonuses. Example: roundTicks minus playerStats[8] of
                // 240 is 20 units, giving 500 - 100 = 400.
                timeBonus += 500 - (Actor.roundTicks - Actor.playerStats[8]) / 12 * 5;
                healthBonus += Actor.playerStats[0];
                playMusic(2, 1);
            }
            break;
        
        case 1:
            if (Actor.isInWinPose(Actor.playerTwo) && Actor.playerTwo.animDone)
            {
                Actor.spawn(17, 9, 120 + scrollX << 8, 0x9600, false);
                Actor.resultPending = false;
                playMusic(3, 1);
            }
            break;
        
        case 2:
            if (Actor.isInLosePose(Actor.playerTwo) && Actor.playerTwo.animDone && Actor.isInLosePose(Actor.playerOne) && Actor.playerOne.animDone)
            {
                Actor.spawn(17, 8, 120 + scrollX << 8, 0x9600, false);
                Actor.resultPending = false;
            }
            break;
        
        case 3:
            if (Actor.isInWinPose(Actor.playerOne) && Actor.playerOne.animDone)
            {
                Actor.spawn(17, 7, 120 + scrollX << 8, 0x9600, false);
                Actor.resultPending = false;
            }
            break;
        
        case 4:
            if (Actor.isInLosePose(Actor.playerOne) && Actor.playerOne.animDone)
            {
                Actor.spawn(17, 9, 120 + scrollX << 8, 0x9600, false);
                Actor.resultPending = false;
            }
            break;
        }
    }


    
    /**
     * In the bonus stages the clock shows holdCount, and each tick calls Actor.initMenu or
     * Actor.initHud. Once holdCount is 0 or below, Actor.initBattleUi or Actor.initShop follows.
     * Otherwise the clock runs down on screen 10, and at 0 it picks the round's result from the
     * two health values.
     */
    public void updateRoundClock()
    {
        if (hasFlag(8))
        {
            GameCanvas.roundTicksLeft = GameCanvas.holdCount * 12;
            Actor.initMenu();
            if (GameCanvas.holdCount <= 0)
            {
                Actor.initBattleUi();
            }
            return;
        }
        if (hasFlag(32))
        {
            GameCanvas.roundTicksLeft = GameCanvas.holdCount * 12;
            Actor.initHud();
            if (GameCanvas.holdCount <= 0)
            {
                Actor.initShop();
            }
            return;
        }
        // The round timer runs down only on screen 10, with flags 2 and 64 clear and roundDecided
        // unset; the joining phone of a network game takes it from the host (syncState).
        if (!hasFlag(2) && !GameCanvas.roundDecided && !hasFlag(64) && currentScreen == 10 && !Link.client)
        {
            GameCanvas.roundTicksLeft--;
            if (roundTicksLeft <= 0)
            {
                GameCanvas.roundTicksLeft = 0;
                // Equal health is a draw. Otherwise the side with more health wins, and its win
                // count, playerStats[15] or playerStats[16], goes up by one.
                if (Actor.playerStats[0] == Actor.playerStats[1])
                {
                    GameCanvas.noBonus = true;
                    GameCanvas.phaseState = 2;
                }
                else if (Actor.playerStats[0] >= Actor.playerStats[1])
                {
                    GameCanvas.phaseState = 0;
                    Actor.playerStats[15]++;
                }
                else if (Actor.playerStats[0] < Actor.playerStats[1])
                {
                    GameCanvas.phaseState = 1;
                    Actor.playerStats[16]++;
                }
                GameCanvas.fadeActive = false;
                // Setting roundDecided stops the countdown from firing again until it is cleared.
                GameCanvas.roundDecided = true;
            }
            return;
        }
    }


    
    public static void startKnockOut()
    {
        // A knock-out decides the round: roundDecided stops the round clock, and the fade starts.
        GameCanvas.roundDecided = true;
        GameCanvas.fadeActive = true;
        resetFade();
    }


    
    /**
     * Fills the screen with the fade colour once each time bgDirty is set. Nothing is filled while
     * playerStats[19] is -1.
     */
    public void clearBackground()
    {
        if (Actor.playerStats[19] != -1 && GameCanvas.bgDirty)
        {
            graphics.setColor(bgRed, bgGreen, bgBlue);
            graphics.fillRect(0, 0, 240, 320);
            GameCanvas.bgDirty = false;
        }
    }


    
    /**
     * fadeDone starts true, so fadeComplete reports a finished fade until updateFade starts
     * counting a pass.
     */
    public static void resetFade()
    {
        fadeIndex = 0;
        fadeTick = 0;
        fadePass = 0;
        fadeDone = true;
    }


    
    /**
     * True when no fade is running or the current pass has ended. The battle screens run their
     * logic only then.
     */
    public static boolean fadeComplete()
    {
        if (fadeActive)
        {
            return fadeDone;
        }
        return true;
    }



    /**
     * Walks fadeSteps. Within a row, fadeTick counts up to the row's tick count and then ends one
     * pass, and after the row's pass count the next row starts. A row {3, 2} takes 9 calls: ticks
     * 1 to 3 and a pass end, twice, then the move to the next row. Counting calls set fadeDone
     * false, and pass ends and the final step set it true.
     */
    public static void updateFade()
    {
        if (fadeIndex < GameCanvas.fadeSteps.length)
        {
            if (fadePass < fadeSteps[fadeIndex][1])
            {
                if (fadeTick < fadeSteps[fadeIndex][0])
                {
                    fadeTick++;
                    fadeDone = false;
                }
                else
                {
                    fadeDone = true;
                    fadeTick = 0;
                    fadePass++;
                }
            }
            else
            {
                fadeIndex++;
                fadeTick = 0;
                fadePass = 0;
                if (fadeIndex >= fadeSteps.length)
                {
                    fadeActive = false;
                    fadeDone = true;
                }
            }
        }
        if (fadeActive)
        {
            GameCanvas.bgDirty = true;
            bgRed = fadeColors[fadeIndex][0];
            bgGreen = fadeColors[fadeIndex][1];
            bgBlue = fadeColors[fadeIndex][2];
        }
    }


    
    /**
     * Draws value from a strip of ten digit glyphs, one cell of image width / 10 per digit. Each
     * digit is drawn by clipping to its cell and shifting the strip left by that many cells. With
     * an 80 px strip, value 37, align 0 and spacing 0, the 3 is drawn at x and the 7 at x + 8. The
     * clip is left at the full screen and bannerX at the final x.
     */
    public static void drawNumber(Image image, int value, int x, int y, int spacing, int align, Graphics graphics)
    {
        int digitWidth = image.getWidth() / 10;
        int height = image.getHeight();
        String text = Integer.toString(value);
        if (align == 0)
        {
            for (int k = 0; k < text.length(); k++)
            {
                int digit = text.charAt(k) - 48; // ASCII offset
                graphics.setClip(x, y, digitWidth, height);
                graphics.drawImage(image, x + -digit * digitWidth, y, 0);
                x += digitWidth + spacing;
            }
        }
        else if (align == 1)
        {
            for (int k = text.length() - 1; k >= 0; k--)
            {
                int left = x - digitWidth;
                int digit = text.charAt(k) - 48; // ASCII offset
                graphics.setClip(left, y, digitWidth, height);
                graphics.drawImage(image, left + -digit * digitWidth, y, 0);
                x = left - spacing;
            }
        }
        else if (align == 2)
        {
            x -= text.length() * digitWidth / 2;
            for (int k = 0; k < text.length(); k++)
            {
                int digit = text.charAt(k) - 48; // ASCII offset
                graphics.setClip(x, y, digitWidth, height);
                graphics.drawImage(image, x + -digit * digitWidth, y, 0);
                x += digitWidth + spacing;
            }
        }
        bannerX = x;
        graphics.setClip(0, 0, 240, 320);
    }



    public void initCurtain()
    {
        curtainHeight = 160;
        GameCanvas.fightersReady = new boolean[2];
        // In practice and the bonus stages the fighters stand in place with no walk-in
        // (Actor.becomeP1/P2), so nothing else would mark them ready for the round to start.
        if (hasFlag(1) || hasFlag(8) || hasFlag(32)) {
            fightersReady[0] = fightersReady[1] = true;
        }
    }


    
    public void updateCurtain()
    {
        // If updateCurtain runs on every frame from setState(61), the band heights go 145, 128,
        // 109, 88, 65, 40, 13 and then -16. Screen 62 follows on the ninth call.
        if (curtainHeight <= 0)
        {
            setState(62);
            return;
        }
        // Each band loses 15 px plus twice frameCount per call. Once it is zero or below, the
        // next call changes state.
        curtainHeight -= (15 + frameCount * 2);
    }



    /**
     * Two black bands of height curtainHeight, one from the top and one from the bottom. At 160
     * they cover the screen.
     */
    public void drawCurtain()
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, curtainHeight);
        graphics.fillRect(0, 320 - curtainHeight, 240, curtainHeight);
    }


    
    /**
     * False only outside the bonus stages and linked matches, when player two has two wins. Screen
     * 66 then shows the retry dialog instead of calling finishStage.
     */
    public boolean canContinue()
    {
        if (!hasFlag(8) && !hasFlag(32) && (Actor.playerStats[15] >= 2 || Actor.playerStats[16] >= 2) && !hasFlag(16))
        {
            if (Actor.playerStats[16] >= 2)
            {
                return false;
            }
        }
        return true;
    }


    
    /**
     * Called on every frame of screen 66 while canContinue holds. It first closes the bands 15 px
     * per frame, and once curtainHeight reaches 320 it picks the next screen.
     */
    public void finishStage()
    {
        if (curtainHeight >= 320)
        {
            if (!hasFlag(8) && !hasFlag(32))
            {
                if (!GameCanvas.noBonus)
                {
                    // The round counter playerStats[10] goes up except after a draw.
                    Actor.playerStats[10]++;
                }
                // Neither side has two wins yet, so another round follows. In task mode (flag
                // 512), a player one round win that meets the task's requirements goes to 92 and
                // anything else to 93. Outside task mode the world is rebuilt for another round
                // behind screen 61.
                if (Actor.playerStats[15] < 2 && Actor.playerStats[16] < 2)
                {
                    System.out.println((new StringBuffer("time_bonus=")).append(Actor.playerStats[8] / 12).toString());
                    System.out.println((new StringBuffer("hp_bonus=")).append(Actor.playerStats[0]).toString());
                    short hpBonus = Actor.playerStats[0] >= 0 ? Actor.playerStats[0] : 0;
                    System.out.println((new StringBuffer("lianji_bonus=")).append(GameCanvas.maxCombo).toString());
                    int []results = new int[4];
                    // Task results: the time left as 99 minus the clock, health clamped at 0, and
                    // the longest combo. The fourth entry stays 0.
                    results[0] = 99 - Actor.playerStats[8] / 12;
                    results[1] = hpBonus;
                    results[2] = GameCanvas.maxCombo;
                    if (hasFlag(512))
                    {
                        if (GameCanvas.phaseState == 0 && playerRecord.getSkillArray()[GameCanvas.selectedIndex].meetsRequirements(results))
                        {
                            setState(92);
                        }
                        else
                        {
                            setState(93);
                        }
                        stopMusic();
                    }
                    else
                    {
                        releaseResources();
                        resetWorld();
                        setupLevel();
                        initUnits();
                        initCurtain();
                        setState(61);
                    }
                }
                else
                {
                    stopMusic();
                    if (hasFlag(16))
                    {
                        // Each phone counts its own fighter's wins: the joining phone's is player two.
                        if (Actor.playerStats[Link.client ? 16 : 15] >= 2)
                        {
                            playerRecord.setWins(playerRecord.getWins() + 1);
                        }
                        else if (Actor.playerStats[Link.client ? 15 : 16] >= 2)
                        {
                            playerRecord.setLosses(playerRecord.getLosses() + 1);
                        }
                        playerRecord.refreshText();
                        setState(81);
                    }
                    else
                    {
                        if (Actor.playerStats[15] >= 2)
                        {
                            if (arcadeStage == 5)
                            {
                                setState(101);
                                System.out.println("通关");
                            }
                            else
                            {
                                arcadeStage++;
                                releaseBattleResources();
                                rightSpriteType = choiceIndices[arcadeStage];
                                setState(9);
                                System.out.println("进入下一关");
                            }
                        }
                    }
                }

            }
            else
            {
                // In the bonus stages, phaseState 3 goes to 92 and any other value to 93.
                if (phaseState == 3)
                {
                    setState(92);
                }
                else
                {
                    setState(93);
                }
                stopMusic();
            }
        }
        else
        {
            // Starting from -16, where the opening curtain stopped in the trace above, the bands
            // reach 320 after 23 calls, and the next call acts.
            curtainHeight += 15;
            return;
        }
    }


    
    public void drawBlackBars()
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, curtainHeight);
        graphics.fillRect(0, 320 - curtainHeight, 240, curtainHeight);
    }



    public static void idleHook() {
    }



    public static void onReset() {
    }



    public void onTick() {
    }



    /**
     * Starts player one's intro in state 39. Hero type 0 starts 110 px past the right edge of the
     * view, at (scrollX + 350) << 8, and is mirrored. The other hero types are only unmirrored.
     */
    public static void setPlayerLeft()
    {
        Actor.playerOne.state = 39;
        switch (Actor.playerOne.typeId)
        {
        case 0:
            Actor.playerOne.posX = scrollX + 240 + 110 << 8;
            Actor.playerOne.mirrorX = true;
            break;
        
        case 1:
            Actor.playerOne.mirrorX = false;
            break;
        
        case 2:
            Actor.playerOne.mirrorX = false;
            break;
        
        case 3:
            Actor.playerOne.mirrorX = false;
            break;
        
        case 4:
            Actor.playerOne.mirrorX = false;
            break;
        
        case 5:
            Actor.playerOne.mirrorX = false;
            break;
        }
        Actor.startIntro(Actor.playerOne);
    }


    
    /**
     * Player two's intro is the mirror of player one's. Hero 0 starts 110 px left of the view,
     * unmirrored, and every other type is mirrored.
     */
    public static void setPlayerRight()
    {
        Actor.playerTwo.state = 39;
        switch (Actor.playerTwo.typeId)
        {
        case 0:
            Actor.playerTwo.posX = scrollX - 110 << 8;
            Actor.playerTwo.mirrorX = false;
            break;
        
        case 1:
            Actor.playerTwo.mirrorX = true;
            break;
        
        case 2:
            Actor.playerTwo.mirrorX = true;
            break;
        
        case 3:
            Actor.playerTwo.mirrorX = true;
            break;
        
        case 4:
            Actor.playerTwo.mirrorX = true;
            break;
        
        case 5:
            Actor.playerTwo.mirrorX = true;
            break;
        }
        Actor.startIntro(Actor.playerTwo);
    }


    
    /**
     * Replaces every mode bit with flags.
     */
    public static void setFlags(int flags)
    {
        clearFlags();
        addFlag(flags);
    }


    
    public static void addFlag(int flag)
    {
        flagBits |= flag;
    }


    
    public static boolean hasFlag(int flag)
    {
        if ((flagBits & flag) != 0)
        {
            return true;
        }
        return false;
    }


    
    public static void clearFlag(int flag)
    {
        flagBits &= ~flag;
    }


    
    public static void clearFlags()
    {
        flagBits = 0;
    }


    
    /**
     * Prepares the event steps used with flag 1. Template 16 gets its renderer, the first row for
     * the chosen hero spawns the type 16 prompt actor at y 30720 (120 << 8), and flag 2 stops the
     * round clock.
     */
    public static void initEvents()
    {
        actorTemplates[16].renderer = frames[16];
        eventIndex = 0;
        addFlag(2);
        stageDone = false;
        // Each hero owns eventCount consecutive rows. With eventCount 5, for example, hero 2's
        // first step is row 10.
        short[] step = eventScript[eventIndex + leftSpriteType * eventCount];
        if (step[0] == 0)
        {
            eventActor = Actor.spawn(16, step[2], 0, 30720, false);
        }
        else
        {
            eventActor = Actor.spawn(16, step[2], 0, 30720, false);
        }
        // Both sides' reserve counts are refilled to maxReserve for the event sequence.
        Actor.playerStats[4] = (short)Actor.maxReserve;
        Actor.playerStats[5] = (short)Actor.maxReserve;
    }


    
    public static void loadEvents()
    {
        eventCount = Integer.parseInt(stringTable[238]);
        // The table holds eventCount rows per character, so leftSpriteType must stay below
        // Actor.stageCount.
        eventScript = GameData.loadTable(239, eventCount * Actor.stageCount);
    }


    
    /**
     * Called on each logic tick while flag 1 is set. It waits while the prompt shows motion 17
     * and, for key steps, while player one is not in state 0. Rows of kind 0 wait for a key: 30
     * means star, 40 means pound, and anything else a digit key. Other rows wait for player one to
     * reach a motion: step[1] with prompt motion step[2] when player one is left of player two,
     * otherwise step[3] with step[4] when the row has five entries.
     */
    public static void processEvents()
    {
        if (!stageDone)
        {
            short[] step = GameCanvas.eventScript[GameCanvas.eventIndex + GameCanvas.leftSpriteType * GameCanvas.eventCount];
            if (eventActor.motion == 17)
            {
                return;
            }
            if (step[0] == 0)
            {
                if (Actor.playerOne.state != 0)
                {
                    return;
                }
                if (step[1] == 30)
                {
                    if (isTapped(Actor.playerOne, 16384))
                    {
                        advanceEvent();
                    }
                }
                else if (step[1] == 40)
                {
                    if (isTapped(Actor.playerOne, 32768))
                    {
                        advanceEvent();
                    }
                }
                // key bit is 1 << (4 + step[1])
                else if (isTapped(Actor.playerOne, 1 << 4 + step[1]))
                {
                    advanceEvent();
                }
            }
            else if (Actor.playerOne.posX < Actor.playerTwo.posX)
            {
                eventActor.setMotion(step[2], false);
                if (Actor.playerOne.motion == step[1])
                {
                    advanceEvent();
                }
            }
            else if (step.length > 4)
            {
                eventActor.setMotion(step[4], false);
                if (Actor.playerOne.motion == step[3])
                {
                    advanceEvent();
                }
            }
            else if (Actor.playerOne.motion == step[1])
            {
                advanceEvent();
            }
        }
    }


    
    public static void advanceEvent()
    {
        eventIndex++;
        eventActor.setMotion(17, true);
        if (eventIndex >= eventCount)
        {
            stageDone = true;
        }
    }


    
    public static void drawEvent()
    {
        if (eventActor.motion == 17)
        {
            return;
        }

        drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 0, 120, 123, 24);
        drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 2, 120, 123, 20);
        if (!stageDone)
        {
            // After the last step eventIndex equals eventCount, so battleText is read at that
            // index too. 16776960 is 0xFFFF00.
            drawText(battleText[0 + eventIndex], graphics, 120, (eventActor.posY >> 8) + 10, 144, 2, 16776960);
        }
        else
        {
            drawText(battleText[0 + eventIndex], graphics, 120, (eventActor.posY >> 8) + 10, 144, 2, 16776960);
        }
    }



	public void paint(Graphics g) {
		if (showResumeHint) {
			g.setColor(0);
			g.drawRect(0, 0, 240, 320);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.drawString("\u6309#\u952e\u8fd4\u56de\u6e38\u620f", 120, 160, 0x10 | 1);
			return;
		}
		// Most screens draw through the static graphics and a few draw to g. The host may hand
		// paint a new Graphics each frame, so the static one is the current frame's.
		graphics = g;
		try {
			// screen shake: jitter the origin while ticks remain
			if (shakeTicks > 0) {
				switch (shakeTicks) {
				case 1:
					graphics.translate(-1, 1);
					break;
				case 2:
					graphics.translate(1, -1);
					break;
				case 3:
					graphics.translate(-1, 1);
					break;
				case 4:
					graphics.translate(1, -1);
					break;
				case 5:
					graphics.translate(2, 2);
					break;
				case 6:
					graphics.translate(-2, -2);
					break;
				case 7:
					graphics.translate(2, 2);
					break;
				case 8:
					graphics.translate(-2, -2);
					break;
				default:
					break;
				}
				shakeTicks--;
			} else {
				graphics.translate(0, 0);
			}
			if (highlightTicks > 0) {
				highlightTicks--;
			}
			tickFrame();
			hasFlag(16);
			if (lastStatus != currentScreen) {
				if (lastStatus == 78 || lastStatus == 77 || lastStatus == 11) {
					releaseEntity(lowerMenuActor.slot);
					if (currentScreen != 88 && currentScreen != 89 && currentScreen != 81) {
						playMusic(4 + rightSpriteType, -1);
					}
					if (lastStatus == 88 || currentScreen == 89) {
						stopMusic();
					}
				}
				System.out.println(new StringBuffer("s_gameStatus=").append(currentScreen).toString());
			}
			lastStatus = currentScreen;
			screens: switch (currentScreen) {
			case -1000:
				drawCharacterSelect();
				break;
			case 0:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				logoTimer++;
				if (logoTimer < 30) {
					graphics.drawImage(logoImages[0], 120, 160, 3);
					break;
				}
				if (logoTimer < 60) {
					graphics.drawImage(logoImages[1], 120, 160, 3);
					break;
				}
				if (logoTimer < 90) {
					graphics.drawImage(logoImages[2], 120, 160, 3);
					break;
				}
				setState(100);
				loadMenuResources();
				logoTimer = 0;
				break;
			case 1:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.drawString("\u4efb\u610f\u952e\u5f00\u59cb", 120, 160, 17);
				if (anyKeyPressed()) {
					setState(7);
				}
				break;
			case 5:
				if (isKeyPressed(1048576)) {
					stopMusic();
					exitApp();
				}
				break;
			case 6: {
				drawBackdrop(graphics);
				drawTitleBanner(graphics, 275);
				graphics.setClip(contentX, contentY - camY + scrollPos - 8, contentWidth, contentHeight);
				if (!measureText) {
					g.setColor(16777215);
					for (int line = 0; line < creditLines.length; line++) {
						g.setFont(font);
						g.drawString(creditLines[line], contentX + 88,
								contentY + 25 * line - scrollOffset - camY + scrollPos - 8, 1 | 0x10);
					}
				} else {
					textHeight = 360;
					measureText = false;
				}
				graphics.setClip(0, 0, 240, 320);
				int maxScroll = 0;
				if (textHeight - contentY - contentHeight > 0) {
					maxScroll = (textHeight - contentY - contentHeight) / 15 + 1;
					drawScrollBar(graphics, contentX + contentWidth, contentY - camY + scrollPos,
							contentHeight - 15, scrollIndex, maxScroll + 1);
				}
				drawScreenHeader(graphics, (byte) 5, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) -1, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (isKeyPressed(131072)) {
						queueMode(7);
						break;
					}
					if (!isKeyPressed(1) && !isKeyPressed(64)) {
						if (!isKeyPressed(2) && !isKeyPressed(4096)) {
							break;
						}
						// scrollOffset is clamped to the overflow height and scrollIndex to
						// maxScroll separately, so the bar and the text can stop on different
						// presses.
						scrollOffset += 15;
						scrollIndex++;
						if (textHeight - contentY - contentHeight > 0) {
							if (scrollOffset > textHeight - contentY - contentHeight) {
								scrollOffset = textHeight - contentY - contentHeight;
							}
						} else {
							scrollOffset = 0;
						}
						if (scrollIndex > maxScroll + 0) {
							scrollIndex = (byte) (maxScroll + 0);
						}
						break;
					}
					scrollOffset -= 15;
					scrollIndex--;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					if (scrollIndex < 0) {
						scrollIndex = 0;
					}
				}
				break;
			}
			case 7:
				drawMenuScene(graphics, menuX - getScrollRemaining(), menuY, mainMenuIndex);
				if (Main.showPromo) {
					g.setColor(0);
					g.fillRect(0, 0, 240, 320);
					g.drawImage(cachedImage, 120, 160, 3);
					g.setColor(16777215);
					g.setFont(font);
					g.drawString("\u786e\u5b9a", 5, 320 - font.getHeight() - 5, 20);
					g.drawString("\u9000\u51fa", 235, 320 - font.getHeight() - 5, 24);
					if (isKeyPressed(65536)) {
						Main.showPromo = false;
						new Thread() {
							public void run() {
								try {
									Main.instance
											.platformRequest("http://portal.example/channel.do?url=http://games.example/wap/s.do?j=3channel");
								} catch (Exception e) {
								}
							}
						}.start();
						exitApp();
					} else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(131072)) {
						exitApp();
					}
					clearKeys();
					return;
				}
				if (confirmExit) {
					g.setColor(0);
					g.fillRect(0, 0, 240, 320);
					g.setColor(16777215);
					g.setFont(font);
					g.drawString("\u662f\u5426\u786e\u8ba4\u9000\u51fa",
							120 - (font.stringWidth("\u662f\u5426\u786e\u8ba4\u9000\u51fa") >> 1), 160, 0);
					g.drawString("\u662f", 5, 320 - font.getHeight() - 5, 20);
					g.drawString("\u5426", 235, 320 - font.getHeight() - 5, 24);
					if (isKeyPressed(131072)) {
						confirmExit = false;
					} else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
						confirmExit = false;
						// Confirming does not exit at once. It raises the Main.showPromo overlay
						// above, and every choice there calls exitApp.
						Main.showPromo = true;
						stopMusic();
					}
					clearKeys();
				} else {
					drawMenuBar(graphics, (byte) 0, (byte) 3, 0);
				}
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (!isKeyPressed(1) && !isKeyPressed(256)) {
						if (!isKeyPressed(2) && !isKeyPressed(1024)) {
							if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
								if (isKeyPressed(131072)) {
									confirmExit = true;
								}
								break;
							}
							// 800 marks the exit entry of the main menu
							if (GameData.mainMenuItems[mainMenuIndex] != 800) {
								queueMode(GameData.mainMenuItems[mainMenuIndex]);
								playSound((byte) 1, 1);
								break;
							}
							confirmExit = true;
							// The press that opens the question must not answer it next frame.
							clearKeys();
							break;
						}
						mainMenuIndex++;
						if (mainMenuIndex > GameData.mainMenuItems.length - 1) {
							mainMenuIndex = 0;
						}
						resetMenuSprites();
						playSound((byte) 0, 1);
						break;
					}
					mainMenuIndex--;
					if (mainMenuIndex < 0) {
						mainMenuIndex = GameData.mainMenuItems.length - 1;
					}
					resetMenuSprites();
					playSound((byte) 0, 1);
				}
				break;
			case 8: {
				drawBackdrop(graphics);
				drawTitleBanner(graphics, 293);
				drawText(menuText[147], graphics, contentX + 22, contentY + 4 - camY + scrollPos, 240, 0, 4169091);
				drawText(menuText[149], graphics, contentX + 119, contentY + 4 - camY + scrollPos, 240, 0, 4169091);
				int pageCount = playerRecord.getSkillArray().length / 9;
				int lastPageRows = 9;
				if (playerRecord.getSkillArray().length % 9 != 0) {
					pageCount++;
					lastPageRows = playerRecord.getSkillArray().length % 9;
				}
				selectedIndex = pageRow + page * 9;
				int rowHeight = 18;
				for (int row = 0; row < 9; row++) {
					if (row + page * 9 < playerRecord.getSkillArray().length) {
						drawTaskRowFrame(graphics, contentX + 3 + 4 - 10, contentY + 19 + row * rowHeight - camY + scrollPos,
								false);
						playerRecord.getSkillArray()[row + page * 9].drawHeader(graphics, contentX + 3 + 4,
								contentY + 3 + 19 + row * rowHeight - camY + scrollPos, false);
					}
					if (row == pageRow) {
						drawTaskRowFrame(graphics, contentX + 3 + 4 - 10, contentY + 19 + row * rowHeight - camY + scrollPos,
								true);
					}
				}
				drawSelector(graphics, contentX - 2, contentY + contentHeight + 19 + 9 - camY + scrollPos, 158,
						page, pageCount, true);
				drawScreenHeader(graphics, (byte) 9, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				if (showRequirement) {
					// lists the tasks that must be finished first
					int boxX = 23;
					int boxY = 114;
					int boxWidth = 195;
					int boxHeight = 79;
					int lines = 1;
					if (playerRecord.getSkillArray()[selectedIndex].getSecondPrereq() == -1) {
						boxHeight -= 12;
					}
					drawFrame(graphics, boxX, boxY, boxWidth, boxHeight);
					byte textX = (byte) (boxX + 14);
					boxY += 11;
					drawText(menuText[161], graphics, textX, boxY, 240, 0, 16777215);
					if (playerRecord.getSkillArray()[selectedIndex].getPrereqId() != -1) {
						for (int t = 0; t < playerRecord.getSkillArray().length; t++) {
							if (playerRecord.getSkillArray()[t].getId() == playerRecord.getSkillArray()[selectedIndex]
									.getPrereqId()) {
								drawText(menuText[playerRecord.getSkillArray()[t].getTitleIndex()], graphics, textX, boxY + 15,
										240, 0, 16711680);
								lines++;
							}
						}
					}
					if (playerRecord.getSkillArray()[selectedIndex].getSecondPrereq() != -1) {
						for (int t = 0; t < playerRecord.getSkillArray().length; t++) {
							if (playerRecord.getSkillArray()[t].getId() == playerRecord.getSkillArray()[selectedIndex]
									.getSecondPrereq()) {
								drawText(menuText[playerRecord.getSkillArray()[t].getTitleIndex()], graphics, textX, boxY + 30,
										240, 0, 16711680);
								lines++;
							}
						}
					}
					drawText(menuText[162], graphics, textX, boxY + lines * 15, 240, 0, 16777215);
					if (isKeyPressed(131072)) {
						showRequirement = false;
					}
					clearKeys();
				} else if (showDetail) {
					int outerX = GameData.mapOffset[5][4];
					int outerY = GameData.mapOffset[5][5];
					int outerWidth = GameData.mapOffset[5][6];
					int outerHeight = GameData.mapOffset[5][7];
					int innerX = GameData.mapOffset[5][8];
					int innerY = GameData.mapOffset[5][9] - 8;
					int innerWidth = GameData.mapOffset[5][10];
					int innerHeight = GameData.mapOffset[5][11] + 16;
					drawPanel(graphics, outerX, outerY - 10, outerWidth, outerHeight + 10, 0);
					drawContentBox(graphics, innerX, innerY, innerWidth, innerHeight);
					drawText(menuText[163], graphics, innerX + 6, innerY + 8, 240, 0, 16777215);
					drawHighlight(graphics, innerX + 4, innerY + 23, innerWidth - 8, 104);
					graphics.setClip(innerX + 4 + 2, innerY + 23 + 2, innerWidth - 8 - 4, 100);
					// The first frame after opening keeps the height returned by drawInfo;
					// later frames only draw.
					if (measureText) {
						measureText = false;
						textHeight = playerRecord.getSkillArray()[selectedIndex].drawInfo(graphics, innerX + 4 + 4,
								innerY + 23 + 4 - detailScroll, innerWidth - 8 - 6);
					} else {
						playerRecord.getSkillArray()[selectedIndex].drawInfo(graphics, innerX + 4 + 4,
								innerY + 23 + 4 - detailScroll, innerWidth - 8 - 6);
					}
					graphics.setClip(0, 0, 240, 320);
					int maxScroll = 0;
					if (textHeight - (innerY + 23 + 2) - 80 > 0) {
						maxScroll = (textHeight - (innerY + 23 + 2) - 80) / 15 + 1;
						drawScrollBar(graphics, innerX + 4 + 2 + innerWidth - 8 - 8, innerY + 23 + 2, 96, scrollIndex,
								maxScroll + 1);
					}
					drawText(menuText[165], graphics, innerX + 4 + 10, innerY + 42 + 64 + 39, 240, 0, 16777215);
					drawHighlight(graphics, innerX + 4 + 91, innerY + 42 + 64 + 29, 34, 34);
					playerRecord.getSkillArray()[selectedIndex].drawSubEntry(graphics, 0, innerX + 4 + 91,
							innerY + 42 + 64 + 29 - 2);
					drawHighlight(graphics, innerX, innerY + innerHeight + 6, innerWidth, 20);
					graphics.setClip(innerX + 2, innerY + innerHeight + 6, innerWidth - 3, 20);
					int textWidth = playerRecord.getSkillArray()[selectedIndex].drawRewardLine(graphics, 0,
							innerX + 3 - marqueeX, innerY + innerHeight + 6 + 4);
					graphics.setClip(0, 0, 240, 320);
					// scroll the reward line as a marquee when it is wider than the box
					if (textWidth > innerWidth) {
						marqueeX += 4;
						if (marqueeX > textWidth) {
							marqueeX = -innerWidth;
						}
					} else {
						marqueeX = 0;
					}
					if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
						if (isKeyPressed(131072)) {
							showDetail = false;
						} else if (!isKeyPressed(1) && !isKeyPressed(64)) {
							if (isKeyPressed(2) || isKeyPressed(4096)) {
								if (textHeight - (innerY + 23 + 2) - 80 <= 0) {
									return;
								}
								detailScroll += 15;
								if (detailScroll > textHeight - (innerY + 23 + 2) - 80) {
									detailScroll = textHeight - (innerY + 23 + 2) - 80;
								}
								scrollIndex++;
								if (scrollIndex > maxScroll) {
									scrollIndex = (byte) maxScroll;
								}
							}
						} else {
							detailScroll -= 15;
							if (detailScroll < 0) {
								detailScroll = 0;
							}
							scrollIndex--;
							if (scrollIndex < 0) {
								scrollIndex = 0;
							}
						}
					} else {
						rightSpriteType = -1;
						if (playerRecord.getSkillArray()[selectedIndex].getCategory() == 1) {
							setFlags(8);
						} else if (playerRecord.getSkillArray()[selectedIndex].getCategory() == 2) {
							setFlags(32);
						} else {
							setFlags(8);
						}
						clearFlags();
						setFlags(512);
						if (playerRecord.getSkillArray()[selectedIndex].getId() >= 11) {
							Actor.curSingleStageId = playerRecord.getSkillArray()[selectedIndex].getId() - 11;
						} else {
							Actor.curSingleStageId = playerRecord.getSkillArray()[selectedIndex].getId() - 1;
						}
						System.out.println(new StringBuffer("CActor.cur_single_stage_id=").append(Actor.curSingleStageId)
								.toString());
						queueMode(69);
						showDetail = false;
					}
					clearKeys();
				}
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
						if (!isKeyPressed(1) && !isKeyPressed(64)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096)) {
								if (isKeyPressed(16384)) {
									page--;
									if (page < 0) {
										page = 0;
										break;
									}
									leftArrowTicks = 2;
									break;
								}
								if (isKeyPressed(32768)) {
									page++;
									if (page == pageCount - 1) {
										pageRow = 0;
									}
									if (page > pageCount - 1) {
										page = pageCount - 1;
										break;
									}
									rightArrowTicks = 2;
									break;
								}
								if (isKeyPressed(131072)) {
									queueMode(67);
								}
								break;
							}
							pageRow++;
							if (page == pageCount - 1) {
								if (pageRow > lastPageRows - 1) {
									pageRow = lastPageRows - 1;
								}
								break;
							}
							if (pageRow > 8) {
								pageRow = 8;
							}
							break;
						}
						pageRow--;
						if (pageRow < 0) {
							pageRow = 0;
						}
						break;
					}
					if (playerRecord.getSkillArray()[selectedIndex].isSelectable()) {
						showDetail = true;
						marqueeX = -GameData.mapOffset[5][10];
						detailScroll = 0;
						measureText = true;
						textHeight = 0;
						scrollIndex = 0;
						break;
					}
					showRequirement = true;
				}
				break;
			}
			case 9: {
				if (loadProgress == 0) {
					prepareLoading();
					stopMusic();
				}
				loadNextStep();
				drawLoadingBackground(graphics);
				drawMeterRow(graphics, 85, 232, loadProgress, true);
				if (hasFlag(4)) {
					int offsetY = 0;
					drawRegion(rankFrameImage, 0, 0, 27, 37, 0, 73, 45 + offsetY, 0);
					// Stage numbers sit in 33 px cells; for example, arcadeStage 2 starts at x 66.
					drawRegion(rankImage, 0 + arcadeStage * 33, 0, 33, 30, 0, 102, 47 + offsetY, 0);
					drawRegion(rankFrameImage, 27, 0, 27, 37, 0, 137, 45 + offsetY, 0);
				}
				drawLoadingTip();
				break;
			}
			case 10:
				updateTimers();
				if (fadeComplete()) {
					if (isLogicTurn()) {
						updateLogic();
					}
					Actor.syncStats();
				}
				renderSprites(g);
				drawBars();
				drawCurtain();
				tickRound();
				syncState();
				if (isKeyPressed(131072)) {
					// The right soft key pauses the fight, as the phone's pause does in hideNotify.
					stopMusic();
					if (hasFlag(16)) {
						pauseNetworkGame();
						break;
					}
					resumeStatus = currentScreen;
					setState(11);
				}
				break;
			case 11: {
				drawPauseBackground(graphics);
				int[] targets = { resumeStatus, 88, 89, 800 };
				byte[] labels = { 8, 4, 5, 3 };
				drawSlideScene(graphics, menuX, menuY - getScrollRemaining(), labels[pauseIndex]);
				drawScreenHeader(graphics, (byte) 17, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				if (confirmExit) {
					drawFrame(graphics, GameData.mapOffset[9][4], GameData.mapOffset[9][5], GameData.mapOffset[9][6],
							GameData.mapOffset[9][7]);
					drawText(texts[59], graphics, 120, GameData.mapOffset[9][5] + 19, GameData.mapOffset[9][6], 2,
							16777215);
					if (isKeyPressed(131072)) {
						confirmExit = false;
					} else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
						stopMusic();
						confirmExit = false;
						if (hasFlag(4) && earnedMoney > 0) {
							playerRecord.recordScore(earnedMoney, leftSpriteType);
						}
						queueMode(81);
					}
					clearKeys();
				}
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (isKeyPressed(131072)) {
						if (hasFlag(4)) {
							playMusic(4 + rightSpriteType, -1);
						} else if (hasFlag(1) || hasFlag(32) || hasFlag(8)) {
							playMusic(4 + leftSpriteType, -1);
						}
						releaseEntity(lowerMenuActor.slot);
						setState(resumeStatus);
						break;
					}
					if (!isKeyPressed(4) && !isKeyPressed(256)) {
						if (!isKeyPressed(8) && !isKeyPressed(1024)) {
							if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
								break;
							}
							if (targets[pauseIndex] != 800) {
								if (targets[pauseIndex] == resumeStatus) {
									if (hasFlag(4)) {
										playMusic(4 + rightSpriteType, -1);
									} else if (hasFlag(1) || hasFlag(32) || hasFlag(8)) {
										playMusic(4 + leftSpriteType, -1);
									}
								}
								releaseEntity(lowerMenuActor.slot);
								setState(targets[pauseIndex]);
								break;
							}
							confirmExit = true;
							// The press that opens the question must not answer it next frame.
							clearKeys();
							break;
						}
						pauseIndex++;
						if (pauseIndex > targets.length - 1) {
							pauseIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						showMenu(false);
						break;
					}
					pauseIndex--;
					if (pauseIndex < 0) {
						pauseIndex = targets.length - 1;
					} else {
						highlightTicks = highlightDuration;
					}
					showMenu(true);
				}
				break;
			}
			case 13: {
				drawBackdrop(graphics);
				int[] targets = { 9, 74 };
				byte[] labels = { 6, 7 };
				drawSlideScene(graphics, menuX, menuY - getScrollRemaining(), labels[subMenuIndex]);
				drawScreenHeader(graphics, (byte) 2, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (!isKeyPressed(4) && !isKeyPressed(256)) {
						if (!isKeyPressed(8) && !isKeyPressed(1024)) {
							if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
								if (isKeyPressed(131072)) {
									queueMode(69);
								}
								break;
							}
							versusMode = false;
							if (targets[subMenuIndex] == 9) {
								characterLevel = playerRecord.getStyle(currentPlayer);
							}
							queueMode(targets[subMenuIndex]);
							playSound((byte) 1, 1);
							break;
						}
						subMenuIndex++;
						if (subMenuIndex > targets.length - 1) {
							subMenuIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						showMenu(false);
						playSound((byte) 0, 1);
						break;
					}
					subMenuIndex--;
					if (subMenuIndex < 0) {
						subMenuIndex = (byte) (targets.length - 1);
					} else {
						highlightTicks = highlightDuration;
					}
					showMenu(true);
					playSound((byte) 0, 1);
				}
				break;
			}
			case 18:
			case 88:
				if (currentScreen == 88) {
					drawPauseBackground(graphics);
				} else {
					drawLoadingBackground(graphics);
				}
				drawGauge(graphics, menuX - camY + scrollPos, menuY, volume);
				drawScreenHeader(graphics, (byte) 7, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) -1, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (currentScreen == 88) {
					syncState();
				}
				if (isIdle()) {
					if (isKeyPressed(131072)) {
						if (currentScreen == 88) {
							queueMode(11);
							clearKeys();
							break;
						}
						queueMode(7);
						break;
					}
					if (!isKeyPressed(2) && !isKeyPressed(4096)) {
						if (!isKeyPressed(1) && !isKeyPressed(64)) {
							break;
						}
						if (!soundEnabled) {
							soundEnabled = true;
							volume++;
							if (currentScreen == 18) {
								playMusic(1, -1);
							}
							if (volume > maxVolume) {
								volume = maxVolume;
							}
							if (currentScreen != 88) {
								setVolume(volume);
							}
							break;
						}
						volume++;
						if (currentScreen == 18) {
							playMusic(1, -1);
						}
						if (volume > maxVolume) {
							volume = maxVolume;
						}
						if (currentScreen != 88) {
							setVolume(volume);
						}
						break;
					}
					volume--;
					if (volume < 0) {
						volume = 0;
					}
					if (currentScreen != 88) {
						setVolume(volume);
					}
				}
				break;
			case 22:
			case 89: {
				if (currentScreen == 89) {
					drawPauseBackground(graphics);
				} else {
					drawBackdrop(graphics);
				}
				drawTitleBanner(graphics, 293);
				// Page 2 reuses the title of page 1, since both read texts[19].
				if (helpPage == 2) {
					drawText(texts[18 + helpPage - 1], graphics, contentX + (contentWidth >> 1),
							menuY + 9 - camY + scrollPos, contentWidth, 2, 16711680);
				} else {
					drawText(texts[18 + helpPage], graphics, contentX + (contentWidth >> 1),
							menuY + 9 - camY + scrollPos, contentWidth, 2, 16711680);
				}
				graphics.setClip(contentX, contentY - camY + scrollPos, contentWidth, contentHeight);
				if (measureText) {
					// drawn off screen only to measure the page height
					textHeight = drawHelpText(graphics, contentX + 4 + 240, contentY + 2 - scrollOffset, helpPage,
							contentWidth - 8 - 8);
					measureText = false;
				} else {
					drawHelpText(graphics, contentX + 4, contentY + 2 - scrollOffset - camY + scrollPos, helpPage,
							contentWidth - 8 - 8);
				}
				graphics.setClip(0, 0, 240, 320);
				int maxScroll = 0;
				if (textHeight - contentY - contentHeight > 0) {
					maxScroll = (textHeight - contentY - contentHeight) / 15 + 1;
					if (helpPage == 0) {
						drawScrollBar(graphics, contentX + contentWidth - 8, contentY - camY + scrollPos,
								contentHeight, scrollIndex, maxScroll + 1);
					} else {
						drawScrollBar(graphics, contentX + contentWidth - 8, contentY - camY + scrollPos,
								contentHeight - 4, scrollIndex, maxScroll + 1);
					}
				}
				drawSelector(graphics, contentX + (contentWidth >> 1) - (contentWidth - 30 >> 1),
						contentY + contentHeight + 5 - camY + scrollPos, contentWidth - 30, helpPage, 3, false);
				drawScreenHeader(graphics, (byte) 6, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) -1, (byte) 2, cursorOffset - cameraOffset);
				if (currentScreen == 89) {
					syncState();
				}
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (isKeyPressed(131072)) {
						if (currentScreen == 89) {
							queueMode(11);
							clearKeys();
							break;
						}
						queueMode(7);
						break;
					}
					if (!isKeyPressed(1) && !isKeyPressed(64)) {
						if (!isKeyPressed(2) && !isKeyPressed(4096)) {
							if (!isKeyPressed(4) && !isKeyPressed(256)) {
								if (!isKeyPressed(8) && !isKeyPressed(1024)) {
									break;
								}
								helpPage++;
								if (helpPage > 2) {
									helpPage = 2;
									break;
								}
								measureText = true;
								scrollOffset = 0;
								scrollIndex = 0;
								rightArrowTicks = 2;
								break;
							}
							helpPage--;
							if (helpPage < 0) {
								helpPage = 0;
								break;
							}
							measureText = true;
							scrollOffset = 0;
							scrollIndex = 0;
							leftArrowTicks = 2;
							break;
						}
						scrollOffset += 15;
						scrollIndex++;
						if (textHeight - contentY - contentHeight > 0) {
							if (scrollOffset > textHeight - contentY - contentHeight) {
								scrollOffset = textHeight - contentY - contentHeight;
							}
						} else {
							scrollOffset = 0;
						}
						if (scrollIndex > maxScroll) {
							scrollIndex = (byte) maxScroll;
						}
						break;
					}
					scrollOffset -= 15;
					scrollIndex--;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					if (scrollIndex < 0) {
						scrollIndex = 0;
					}
				}
				break;
			}
			case 46:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.drawString("\u79fb\u52a8LOGO", 120, 160, 17);
				if (frameCount > 40) {
					setState(0);
				}
				break;
			case 52:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				if (isKeyPressed(131072)) {
					setState(98);
				}
				return;
			case 53:
				// debug menu
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(16777215);
				g.drawString("1.\u670d\u52a1\u5668", 0, 0, 0);
				g.drawString("3.\u5ba2\u6237\u7aef", 0, 20, 0);
				g.drawString("7.\u5355\u673a", 0, 40, 0);
				g.drawString("9.\u65e0\u654c", 0, 60, 0);
				g.drawString("\u6309\u5de6\u53f3\u8c03\u6574ai\u96be\u5ea60-2", 0, 80, 0);
				g.drawString(new StringBuffer("ai\u7ea7\u522b").append(Actor.difficulty).toString(), 0, 100, 0);
				g.drawString("0.\u6559\u5b66\u6a21\u5f0f", 0, 120, 0);
				g.drawString("2.\u6728\u6876\u5173", 0, 140, 0);
				g.drawString("8.\u9ec4\u91d1\u8d3c\u5173", 0, 160, 0);
				g.drawString("\u8fd4\u56de", 0, 300, 0);
				if (hasFlag(2)) {
					g.drawString("GOD mod", 80, 300, 0);
				}
				if (isKeyPressed(32)) {
					setFlags(16);
					setState(54);
					return;
				}
				if (isKeyPressed(128)) {
					setFlags(16);
					setState(56);
					return;
				}
				if (isKeyPressed(2048)) {
					setState(9);
					return;
				}
				if (isKeyPressed(8192)) {
					if (hasFlag(2)) {
						clearFlag(2);
						return;
					}
					setFlags(2);
					return;
				}
				if (isKeyPressed(65536)) {
					setState(52);
					return;
				}
				if (isKeyPressed(4)) {
					// Actor.difficulty cycles through 0 to 2 in both directions.
					Actor.difficulty--;
					if (Actor.difficulty < 0) {
						Actor.difficulty = 2;
					}
					return;
				}
				if (isKeyPressed(8)) {
					Actor.difficulty++;
					if (Actor.difficulty == 3) {
						Actor.difficulty = 0;
					}
					return;
				}
				if (isKeyPressed(16)) {
					setFlags(1);
					setState(9);
					return;
				}
				if (isKeyPressed(64)) {
					rightSpriteType = -1;
					setFlags(8);
					setState(9);
					return;
				}
				if (isKeyPressed(4096)) {
					rightSpriteType = -1;
					setFlags(32);
					setState(9);
				}
				return;
			case 54: {
				drawBackdrop(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[177], graphics, menuX + (menuWidth >> 1), menuY + (menuHeight >> 1) - 6, menuWidth, 2,
						16777215);
				drawScreenHeader(graphics, (byte) 14, 0);
				drawMenuBar(graphics, (byte) 0, (byte) -1, 0);
				if (anyKeyPressed()) {
					setState(55);
				}
				break;
			}
			case 55: {
				drawBackdrop(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[178 + frameCount % 3], graphics, menuX + (menuWidth >> 1) - 24,
						menuY + (menuHeight >> 1) - 6, menuWidth, 0, 16777215);
				drawScreenHeader(graphics, (byte) 14, 0);
				drawMenuBar(graphics, (byte) -1, (byte) 2, 0);
				if (isKeyPressed(131072)) {
					setState(73);
				}
				break;
			}
			case 56: {
				drawBackdrop(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[178 + frameCount % 3], graphics, menuX + (menuWidth >> 1) - 24,
						menuY + (menuHeight >> 1) - 6, menuWidth, 0, 16777215);
				drawScreenHeader(graphics, (byte) 14, 0);
				drawMenuBar(graphics, (byte) -1, (byte) 2, 0);
				if (isKeyPressed(131072)) {
					setState(73);
				}
				break;
			}
			case 57: {
				drawBackdrop(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[177], graphics, menuX + (menuWidth >> 1), menuY + (menuHeight >> 1) - 6, menuWidth, 2,
						16777215);
				drawScreenHeader(graphics, (byte) 14, 0);
				drawMenuBar(graphics, (byte) 2, (byte) 2, 0);
				if (anyKeyPressed()) {
					setState(60);
				}
				break;
			}
			case 58: {
				drawBackdrop(graphics);
				drawPanel(graphics, GameData.mapOffset[9][4], GameData.mapOffset[9][5], GameData.mapOffset[9][6],
						GameData.mapOffset[9][7], 0);
				drawText(texts[16], graphics, 120, GameData.mapOffset[9][5] + 14, GameData.mapOffset[9][6], 2,
						16777215);
				drawScreenHeader(graphics, (byte) 15, 0);
				drawMenuBar(graphics, (byte) 0, (byte) 0, 0);
				if (anyKeyPressed()) {
					setState(73);
				}
				break;
			}
			case 59: {
				drawBackdrop(graphics);
				drawDecoration(graphics, mapLeft, borderY - camY + scrollPos, borderHeight);
				drawDecoration(graphics, bottomBorderX, borderY - camY + scrollPos, borderHeight);
				drawPanel(graphics, menuX, menuY - camY + scrollPos, menuWidth, menuHeight, 0);
				drawContentBox(graphics, contentX, contentY - camY + scrollPos, contentWidth, contentHeight);
				int pageCount = serverList.size() / 4;
				if (serverList.size() % 4 != 0) {
					pageCount++;
				}
				selectedIndex = pageRow + page * 4;
				int rowHeight = Font.getDefaultFont().getHeight() + 2;
				for (int row = 0; row < 4; row++) {
					if (row == pageRow) {
						drawHighlight(graphics, contentX + 4, contentY + 19 + row * rowHeight - camY + scrollPos,
								contentWidth - 8, rowHeight);
						// long names scroll inside the highlighted row
						if (itemWidths[row] > contentWidth - 8 - 4) {
							itemScroll[row] += 3;
							if (itemScroll[row] > itemWidths[row]) {
								itemScroll[row] = -contentWidth - 8 - 4;
							}
						}
					}
					g.setColor(12572160);
					if (row + page * 4 < serverList.size()) {
						graphics.setClip(contentX + 4 + 2, contentY + 2 + 19 + row * rowHeight - camY + scrollPos,
								contentWidth - 8 - 4, rowHeight - 4);
						graphics.drawString((String) serverList.elementAt(row + page * 4),
								contentX + 3 + 4 - itemScroll[row],
								contentY + 3 + 19 + row * rowHeight - camY + scrollPos, 0);
						graphics.setClip(0, 0, 240, 320);
					}
				}
				drawSelector(graphics, contentX - 2, contentY + contentHeight + 9 - camY + scrollPos, 158, page,
						pageCount, true);
				drawScreenHeader(graphics, (byte) 16, 0);
				drawMenuBar(graphics, (byte) 0, (byte) 2, 0);
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (isKeyPressed(131072)) {
						setState(73);
						break;
					}
					if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
						if (!isKeyPressed(1) && !isKeyPressed(64)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096)) {
								if (isKeyPressed(16384)) {
									page--;
									if (page < 0) {
										page = 0;
									} else {
										leftArrowTicks = 2;
									}
									for (int k = 0; k < itemWidths.length; k++) {
										itemScroll[k] = 0;
									}
									selectedIndex = pageRow + page * 4;
									if (itemWidths[selectedIndex] > contentWidth - 8 - 4) {
										itemScroll[selectedIndex] = -contentWidth - 8 - 4;
									}
									break;
								}
								if (isKeyPressed(32768)) {
									page++;
									if (page == pageCount - 1) {
										pageRow = 0;
									}
									if (page > pageCount - 1) {
										page = pageCount - 1;
									} else {
										rightArrowTicks = 2;
									}
									for (int k = 0; k < itemWidths.length; k++) {
										itemScroll[k] = 0;
									}
									selectedIndex = pageRow + page * 4;
									if (itemWidths[selectedIndex] > contentWidth - 8 - 4) {
										itemScroll[selectedIndex] = -contentWidth - 8 - 4;
									}
								}
								break;
							}
							pageRow++;
							if (pageRow > serverList.size() - 1) {
								pageRow = (byte) (serverList.size() - 1);
							}
							for (int k = 0; k < itemWidths.length; k++) {
								itemScroll[k] = 0;
							}
							selectedIndex = pageRow + page * 4;
							if (itemWidths[selectedIndex] > contentWidth - 8 - 4) {
								itemScroll[selectedIndex] = -contentWidth - 8 - 4;
							}
							break;
						}
						pageRow--;
						if (pageRow < 0) {
							pageRow = 0;
						}
						for (int k = 0; k < itemWidths.length; k++) {
							itemScroll[k] = 0;
						}
						selectedIndex = pageRow + page * 4;
						if (itemWidths[selectedIndex] > contentWidth - 8 - 4) {
							itemScroll[selectedIndex] = -contentWidth - 8 - 4;
						}
						break;
					}
					setState(57);
				}
				break;
			}
			case 60: {
				drawBackdrop(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[178 + frameCount % 3], graphics, menuX + (menuWidth >> 1) - 24,
						menuY + (menuHeight >> 1) - 6, menuWidth, 0, 16777215);
				drawScreenHeader(graphics, (byte) 14, 0);
				drawMenuBar(graphics, (byte) -1, (byte) -1, 0);
				break;
			}
			case 61:
				versusImage = null;
				updateTimers();
				playMusic(4 + rightSpriteType, -1);
				renderSprites(g);
				drawCurtain();
				if (fadeComplete()) {
					updateCurtain();
				}
				drawCurtain();
				Actor.syncStats();
				syncState();
				break;
			case 62:
				updateTimers();
				renderSprites(g);
				if (fadeComplete()) {
					updateLogic();
				}
				drawCurtain();
				tickRound();
				// Once both players are ready: in mode 4, with playerStats[10] at 0 and no bonus
				// round, actor 22 appears and the screen waits in 63. Otherwise the intro actor
				// spawns straight away and play goes to 64.
				if (fightersReady[0] && fightersReady[1]) {
					if (hasFlag(4) && Actor.playerStats[10] == 0 && !bonusRound) {
						// Actor positions are scaled by 256. Because + binds tighter than <<, (120
						// + scrollX) << 8 shifts the sum, so scrollX 0 gives 30720. 38400 is 150
						// << 8 on the same scale.
						Actor.spawn(22, 0, 120 + scrollX << 8, 38400, false);
						setState(63);
					} else {
						// playerStats[10] picks a pair of intro variants, and a pending bonus round
						// takes the odd member. For example, a flag of 1 gives 2, or 3 with a
						// bonus round. bonusRound is consumed here.
						int introType = 0 + Actor.playerStats[10] * 2;
						if (bonusRound) {
							bonusRound = false;
							introType++;
						}
						Actor.spawn(17, introType, 120 + scrollX << 8, 38400, false);
						setState(64);
					}
				}
				Actor.syncStats();
				syncState();
				break;
			case 63:
				renderSprites(g);
				updateLogic();
				drawCurtain();
				if (Actor.autoControl) {
					Actor.spawn(17, 0 + Actor.playerStats[10] * 2, 120 + scrollX << 8, 38400, false);
					setState(64);
				}
				break;
			case 64:
				updateTimers();
				renderSprites(g);
				if (fadeComplete()) {
					updateLogic();
				}
				drawCurtain();
				updateBattle();
				tickRound();
				if (hasFlag(8)) {
					updateTeam();
				}
				Actor.syncStats();
				syncState();
				break;
			case 65:
				updateTimers();
				if (fadeComplete()) {
					updateLogic();
				}
				renderSprites(g);
				drawCurtain();
				if (fadeComplete()) {
					endTimer++;
					if (Actor.resultPending) {
						checkPhase();
					}
					if (endTimer / 60 > 0) {
						idleTicks = 0;
						if (hasFlag(4)) {
							// In mode 4, a playerStats[15] of 2 or more adds the three bonuses to
							// earnedMoney and goes to the reward screen 76.
							if (Actor.playerStats[15] >= 2) {
								earnedMoney += comboScore + timeBonus + healthBonus;
								setState(76);
							} else {
								setState(66);
							}
						} else {
							setState(66);
						}
					}
				}
				Actor.syncStats();
				syncState();
				break;
			case 66:
				updateTimers();
				if (fadeComplete()) {
					updateLogic();
				}
				renderSprites(g);
				drawCurtain();
				if (fadeComplete()) {
					if (canContinue()) {
						finishStage();
					} else {
						showRetryDialog = true;
					}
				}
				if (showRetryDialog) {
					drawPanel(graphics, GameData.mapOffset[9][4], GameData.mapOffset[9][5], GameData.mapOffset[9][6],
							GameData.mapOffset[9][7] + 15, 0);
					drawText(menuText[168], graphics, 120, GameData.mapOffset[9][5] + 20, GameData.mapOffset[9][6], 2,
							16777215);
					drawText(menuText[169], graphics, 120, GameData.mapOffset[9][5] + 20 + 15, GameData.mapOffset[9][6], 2,
							16777215);
					drawMenuBar(graphics, (byte) 0, (byte) 2, 0);
					if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
						if (isKeyPressed(131072)) {
							if (hasFlag(4) && earnedMoney > 0) {
								playerRecord.recordScore(earnedMoney, leftSpriteType);
							}
							setState(81);
						}
					} else {
						resetPlayers();
						Actor.clearStatics();
						resetScores();
						resetEffects();
						resetStage();
						earnedMoney = 0;
						setState(61);
					}
				}
				drawBlackBars();
				Actor.syncStats();
				syncState();
				break;
			case 67: {
				drawBackdrop(graphics);
				byte[] menuModes = {0, 1, 2};
				drawSlideScene(graphics, menuX, menuY - getScrollRemaining(), menuModes[subMenuIndex]);
				drawScreenHeader(graphics, (byte) 0, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (!isKeyPressed(4) && !isKeyPressed(64)) {
						if (!isKeyPressed(8) && !isKeyPressed(4096)) {
							if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
								if (isKeyPressed(131072)) {
									queueMode(7);
								}
								break;
							}
							if (menuModes[subMenuIndex] == 2) {
								queueMode(8);
							} else if (menuModes[subMenuIndex] == 1) {
								queueMode(70);
							} else if (menuModes[subMenuIndex] == 0) {
								queueMode(80);
							}
							playSound((byte) 1, 1);
							break;
						}
						subMenuIndex++;
						if (subMenuIndex > menuModes.length - 1) {
							subMenuIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						playSound((byte) 0, 1);
						showMenu(false);
						break;
					}
					subMenuIndex--;
					if (subMenuIndex < 0) {
						subMenuIndex = (byte) (menuModes.length - 1);
					} else {
						highlightTicks = highlightDuration;
					}
					playSound((byte) 0, 1);
					showMenu(true);
				}
				break;
			}
			case 68:
			case 69:
			case 80:
			case 84:
			case 85:
				drawBackdrop(graphics);
				rouletteCharacter = -1;
				// A currentPlayer of -1 leaves leftSpriteType as it was.
				if (currentPlayer != -1) {
					leftSpriteType = GameData.playerCodes[currentPlayer];
				}
				if (currentScreen == 80) {
					setFlags(1);
					rightSpriteType = leftSpriteType;
					drawFighterSelect(graphics, menuX, menuY - getScrollRemaining(), currentPlayer, rouletteCharacter, 9);
				} else if (currentScreen == 84) {
					drawFighterSelect(graphics, menuX, menuY - getScrollRemaining(), currentPlayer, rouletteCharacter, 86);
				} else if (currentScreen == 85) {
					rightSpriteType = GameData.playerCodes[currentPlayer];
					drawFighterSelect(graphics, menuX, menuY - getScrollRemaining(), currentPlayer, rouletteCharacter, 87);
				} else {
					if (hasFlag(512)) {
						rightSpriteType = GameData.randomRange(0, 5);
					}
					drawFighterSelect(graphics, menuX, menuY - getScrollRemaining(), currentPlayer, rouletteCharacter, 13);
				}
				drawMenuOverlay(graphics);
				drawCharacterInfo(graphics, GameData.playerCodes[currentPlayer]);
				drawScreenHeader(graphics, (byte) 1, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				// While the count runs down, the roulette takes a new random pick on every even
				// tick. At zero, markTimer starts at 8. The input below waits while
				// battleStarted is set.
				if (battleStarted && cooldownTimer > 0) {
					if (cooldownTimer % 2 == 0) {
						rouletteCharacter = (byte) GameData.randomRange(0, 5);
					}
					cooldownTimer--;
					if (cooldownTimer == 0) {
						markTimer = 8;
					}
				}
				updateTransition(pendingScreen);
				if (isIdle() && !battleStarted) {
					if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
						if (!isKeyPressed(1) && !isKeyPressed(64) && !isKeyPressed(4) && !isKeyPressed(256)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096) && !isKeyPressed(8) && !isKeyPressed(1024)) {
								if (isKeyPressed(131072)) {
									if (currentScreen == 80) {
										queueMode(67);
										break;
									}
									if (currentScreen == 84) {
										queueMode(73);
										break;
									}
									if (currentScreen == 85) {
										queueMode(73);
										break;
									}
									System.out.println();
									queueMode(8);
								}
								break;
							}
							currentPlayer--;
							if (currentPlayer < 0) {
								currentPlayer = 5;
							}
							refreshMenuOverlay();
							break;
						}
						currentPlayer++;
						if (currentPlayer > 5) {
							currentPlayer = 0;
						}
						refreshMenuOverlay();
						break;
					}
					// Confirming does not leave the screen here. It arms the roulette with
					// cooldownTicks 8.
					cooldownTicks = 8;
					battleStarted = true;
				}
				break;
			case 70:
				drawBackdrop(graphics);
				drawFighterSelect(graphics, menuX, menuY - getScrollRemaining(), currentPlayer, rouletteCharacter, 71);
				if (currentPlayer != -1) {
					leftSpriteType = GameData.playerCodes[currentPlayer];
				}
				if (rouletteCharacter != -1) {
					rightSpriteType = GameData.playerCodes[rouletteCharacter];
				}
				drawMenuOverlay(graphics);
				drawCharacterInfo(graphics, GameData.playerCodes[currentPlayer]);
				drawScreenHeader(graphics, (byte) 1, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				if (battleStarted && cooldownTimer > 0) {
					if (cooldownTimer % 2 == 0) {
						rouletteCharacter = (byte) GameData.randomRange(0, 5);
					}
					cooldownTimer--;
					if (cooldownTimer == 0) {
						markTimer = 8;
					}
				}
				updateTransition(pendingScreen);
				if (isIdle() && !battleStarted) {
					if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
						if (!isKeyPressed(1) && !isKeyPressed(64) && !isKeyPressed(4) && !isKeyPressed(256)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096) && !isKeyPressed(8) && !isKeyPressed(1024)) {
								if (isKeyPressed(131072)) {
									queueMode(67);
								}
								break;
							}
							currentPlayer--;
							if (currentPlayer < 0) {
								currentPlayer = 5;
							}
							refreshMenuOverlay();
							break;
						}
						currentPlayer++;
						if (currentPlayer > 5) {
							currentPlayer = 0;
						}
						refreshMenuOverlay();
						break;
					}
					cooldownTicks = 8;
					battleStarted = true;
				}
				break;
			case 71: {
				drawBackdrop(graphics);
				int[] targets = { 9, 74 };
				byte[] labels = { 6, 7 };
				drawSlideScene(graphics, menuX, menuY - getScrollRemaining(), labels[subMenuIndex]);
				drawScreenHeader(graphics, (byte) 2, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (!isKeyPressed(4) && !isKeyPressed(256)) {
						if (!isKeyPressed(8) && !isKeyPressed(1024)) {
							if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
								if (isKeyPressed(131072)) {
									queueMode(70);
								}
								break;
							}
							versusMode = true;
							if (targets[subMenuIndex] == 9) {
								setFlags(4);
								characterLevel = playerRecord.getStyle(currentPlayer);
							}
							queueMode(targets[subMenuIndex]);
							playSound((byte) 1, 1);
							break;
						}
						subMenuIndex++;
						if (subMenuIndex > targets.length - 1) {
							subMenuIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						showMenu(false);
						playSound((byte) 0, 1);
						break;
					}
					subMenuIndex--;
					if (subMenuIndex < 0) {
						subMenuIndex = (byte) (targets.length - 1);
					} else {
						highlightTicks = highlightDuration;
					}
					showMenu(true);
					playSound((byte) 0, 1);
				}
				break;
			}
			case 73: {
				drawBackdrop(graphics);
				drawDecoration(graphics, mapLeft, borderY - camY + scrollPos, borderHeight);
				drawDecoration(graphics, bottomBorderX, borderY - camY + scrollPos, borderHeight);
				byte[] menuModes = {0, 1, 2};
				for (byte row = 0; row < menuModes.length; row++) {
					drawBox(graphics, menuX, menuY + row * (menuHeight + 20) - camY + scrollPos, menuWidth,
							menuHeight, highlightTicks, modeIndex == row);
					drawButton(graphics, menuModes[row], menuX + (menuWidth >> 1),
							menuY + (menuHeight >> 1) - 9 + row * (menuHeight + 20) - camY + scrollPos, 17,
							modeIndex == row);
				}
				drawScreenHeader(graphics, (byte) 11, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
						if (!isKeyPressed(1) && !isKeyPressed(64)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096)) {
								if (isKeyPressed(131072)) {
									queueMode(67);
								}
								break;
							}
							modeIndex++;
							if (modeIndex > menuModes.length - 1) {
								modeIndex = (byte) (menuModes.length - 1);
								break;
							}
							highlightTicks = highlightDuration;
							break;
						}
						modeIndex--;
						if (modeIndex < 0) {
							modeIndex = 0;
							break;
						}
						highlightTicks = highlightDuration;
						break;
					}
					if (modeIndex == 0) {
						queueMode(84);
						break;
					}
					if (modeIndex == 1) {
						queueMode(85);
						break;
					}
					if (modeIndex == 2) {
						queueMode(83);
					}
				}
				break;
			}
			case 74:
				drawBackdrop(graphics);
				drawInventory(g);
				break;
			case 76:
				drawResults();
				break;
			case 77: {
				drawBackdrop(graphics);
				drawPanel(graphics, GameData.mapOffset[9][4], GameData.mapOffset[9][5], GameData.mapOffset[9][6],
						GameData.mapOffset[9][7], 0);
				drawText(texts[14], graphics, 120, GameData.mapOffset[9][5] + 19, GameData.mapOffset[9][6], 2,
						16777215);
				syncState();
				break;
			}
			case 78: {
				drawBackdrop(graphics);
				drawPanel(graphics, GameData.mapOffset[9][4], GameData.mapOffset[9][5], GameData.mapOffset[9][6],
						GameData.mapOffset[9][7], 0);
				drawText(texts[14], graphics, 120, GameData.mapOffset[9][5] + 19, GameData.mapOffset[9][6], 2,
						16777215);
				if (hasBit(Actor.remoteKeys, 131072)) {
					setState(resumeStatus);
				}
				syncState();
				break;
			}
			case 79: {
				drawBackdrop(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[181], graphics, menuX + (menuWidth >> 1), menuY + (menuHeight >> 1) - 6, menuWidth, 2,
						16777215);
				drawScreenHeader(graphics, (byte) 14, 0);
				drawMenuBar(graphics, (byte) -1, (byte) -1, 0);
				updateWaitScreen();
				break;
			}
			case 81:
			case 92:
			case 93:
			case 96:
				// staged resource loading, one step per frame
				drawLoadingBackground(graphics);
				drawMeterRow(graphics, 85, 232, loadStep, true);
				if (currentScreen != 96) {
					drawLoadingTip();
				}
				updateTransition(pendingScreen);
				if (isIdle()) {
					loadStep++;
					switch (loadStep) {
					case 25:
						if (lowerMenuActor != null) {
							releaseEntity(lowerMenuActor.slot);
						}
						arcadeStage = 0;
						earnedMoney = 0;
						break;
					case 26:
						releaseBattleResources();
						if (leftPortrait != null) {
							leftPortrait = null;
						}
						if (portraitActor != null && portraitActor.slot != -1) {
							releaseEntity(portraitActor.slot);
						}
						portraitActor = null;
						break;
					case 27:
						if (titleImage == null) {
							titleImage = loadImage("/title.img");
						}
						titleWidth = titleImage.getWidth();
						titleHeight = titleImage.getHeight();
						if (cloudImage == null) {
							cloudImage = loadImage("/Title_Cloud.img");
						}
						if (glowImage == null) {
							glowImage = loadImage("/Title_guang.img");
						}
						if (mainMenuTextImage == null) {
							mainMenuTextImage = loadImage("/mainmenustr.img");
						}
						menuTextWidth = mainMenuTextImage.getWidth();
						menuTextHeight = mainMenuTextImage.getHeight() / GameData.mainMenuItems.length;
						break;
					case 28:
						if (menuText == null) {
							loadMenuFont("/menufont.bin");
						}
						break;
					case 29:
						loadCommonImages(true);
						break;
					case 30:
						if (smallNumberImage == null) {
							smallNumberImage = loadImage("/Smallnumber.img");
						}
						if (numberImage == null) {
							numberImage = loadImage("/Num01.img");
						}
						break;
					case 41:
						if (propsBackImage == null) {
							propsBackImage = loadImage("/Props_back.img");
						}
						if (propsFrameImage == null) {
							propsFrameImage = loadImage("/Props_KJ.img");
						}
						if (propsSpecialImage == null) {
							propsSpecialImage = loadImage("/Props_SP.img");
						}
						if (propsWeaponImage == null) {
							propsWeaponImage = loadImage("/Props_WQ.img");
						}
						if (gridImage == null) {
							gridImage = loadImage("/wangge.img");
						}
						break;
					case 43:
						if (goldBorderImage == null) {
							goldBorderImage = loadImage("/soft_Gold_brink.img");
						}
						break;
					case 44:
						if (propsLineImage == null) {
							propsLineImage = loadImage("/kookpropsline.img");
						}
						break;
					case 45:
						if (userPropsBoxImage == null) {
							userPropsBoxImage = loadImage("/UserPropsBox.img");
						}
						break;
					case 46:
						if (moneyImage == null) {
							moneyImage = loadImage("/m_money.img");
						}
						bannerOffset = (byte) moneyImage.getWidth();
						bigNumberImage = loadImage("/bignumber.img");
						break;
					case 51:
						if (menuImage == null) {
							menuImage = loadImage("/chooseusericon.img");
						}
						slotIconWidth = menuImage.getWidth() >> 1;
						slotIconHeight = menuImage.getHeight();
						if (arrowImage == null) {
							arrowImage = loadImage("/chooseusercloud.img");
						}
						if (cursorBarImage == null) {
							cursorBarImage = loadImage("/chooseplayname.img");
						}
						break;
					case 52:
						if (levelBackImage == null) {
							levelBackImage = loadImage("/ChooseLevelBack.img");
						}
						if (task1Image == null) {
							task1Image = loadImage("/choosetask1.img");
						}
						if (task2Image == null) {
							task2Image = loadImage("/choosetask2.img");
						}
						if (menuHelpImage == null) {
							menuHelpImage = loadImage("/Menushuoming.img");
						}
						break;
					case 54:
						if (lowerMenuImage == null) {
							lowerMenuImage = loadImage("/LowerMenuStr.img");
						}
						if (propsBoxImage == null) {
							propsBoxImage = loadImage("/AllPropsBox.img");
						}
						break;
					case 61:
						try {
							loadActorData(20, true);
							loadActorData(21, true);
							loadActorData(19, true);
							loadActorData(33, true);
							loadActorData(34, true);
							loadActorData(24, true);
							break;
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					case 62:
						actorTemplates[20].renderer = frames[20];
						actorTemplates[21].renderer = frames[21];
						actorTemplates[33].renderer = frames[33];
						actorTemplates[34].renderer = frames[34];
						actorTemplates[24].renderer = frames[24];
						cursorActor = Actor.spawn(20, 0, 0, 0, false);
						hitEffect = Actor.spawn(33, 1, 0, 0, false);
						if (starEffects == null) {
							starEffects = new Actor[4];
						}
						for (byte slot = 0; slot < starEffects.length; slot++) {
							starEffects[slot] = Actor.spawn(33, 3 + slot, 0, 0, false);
						}
						flashEffect = Actor.spawn(33, 7, 0, 0, false);
						lowerMenuActor = Actor.spawn(34, 2, 0, 0, false);
						slotFaceActor = Actor.spawn(24, 2, 0, 0, false);
						break;
					case 63:
						menuOverlayActor = Actor.spawn(21, 0, 0, 0, false);
						break;
					case 71: {
						// Card ids are 1-based, so each card reads row id - 1 of PlayerData.slotRanges
						// and Actor.specialTable. Slots are not filled in id order: id 16 goes to slot 1 and
						// id 10 to slot 0.
						initTaskSlots();
						int firstId = 16;
						characterTasks[1] = new UnitCard(firstId, PlayerData.slotRanges[firstId - 1][0],
								PlayerData.slotRanges[firstId - 1][1], Actor.specialTable[firstId - 1], 3, -1);
						int secondId = 10;
						characterTasks[0] = new UnitCard(secondId, PlayerData.slotRanges[secondId - 1][0],
								PlayerData.slotRanges[secondId - 1][1], Actor.specialTable[secondId - 1], 4, -1);
						int thirdId = 1;
						characterTasks[3] = new UnitCard(thirdId, PlayerData.slotRanges[thirdId - 1][0],
								PlayerData.slotRanges[thirdId - 1][1], Actor.specialTable[thirdId - 1], 2, -1);
						int fourthId = 7;
						characterTasks[2] = new UnitCard(fourthId, PlayerData.slotRanges[fourthId - 1][0],
								PlayerData.slotRanges[fourthId - 1][1], Actor.specialTable[fourthId - 1], 0, -1);
						int fifthId = 4;
						characterTasks[4] = new UnitCard(fifthId, PlayerData.slotRanges[fifthId - 1][0],
								PlayerData.slotRanges[fifthId - 1][1], Actor.specialTable[fifthId - 1], 5, -1);
						int sixthId = 13;
						characterTasks[5] = new UnitCard(sixthId, PlayerData.slotRanges[sixthId - 1][0],
								PlayerData.slotRanges[sixthId - 1][1], Actor.specialTable[sixthId - 1], 1, -1);
						break;
					}
					case 100:
						if (currentScreen == 92) {
							queueMode(94);
							break;
						}
						if (currentScreen == 93) {
							queueMode(95);
							break;
						}
						if (currentScreen == 96) {
							setState(7);
							break;
						}
						// A network match shows its record, a broken link the error dialog, once the
						// menus are loaded again.
						if (hasFlag(16)) {
							queueMode(Link.connection != null ? 83 : 58);
							break;
						}
						queueMode(7);
						break;
					default:
						break;
					}
					// Status 96 also does its own work at steps 1, 3 and 5, after the shared
					// switch. At step 100 it reaches 7 through setState rather than
					// queueMode.
					if (currentScreen == 96) {
						if (loadStep == 1) {
							freeResources();
							if (titleMenuImage == null) {
								titleMenuImage = loadImage("/titlemenu.img");
								titleWidth = titleMenuImage.getWidth();
								titleHeight = titleMenuImage.getHeight();
							}
						} else if (loadStep == 3) {
							anyKeyImage = loadImage("/renyijian.img");
						} else if (loadStep == 5) {
							if (titleImage == null) {
								titleImage = loadImage("/title.img");
							}
							titleWidth = titleImage.getWidth();
							titleHeight = titleImage.getHeight();
						}
						updateLoadingScreen();
					}
				}
				break;
			case 82: {
				if (fadeComplete()) {
					updateLogic();
				}
				renderSprites(g);
				drawCurtain();
				g.setColor(0);
				drawPanel(graphics, GameData.mapOffset[9][4], GameData.mapOffset[9][5], GameData.mapOffset[9][6],
						GameData.mapOffset[9][7], 0);
				drawText(menuText[171], graphics, 120, GameData.mapOffset[9][5] + 19, GameData.mapOffset[9][6], 2, 16777215);
				drawMenuBar(graphics, (byte) 0, (byte) 2, 0);
				if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
					if (isKeyPressed(131072)) {
						setState(81);
					}
				} else {
					resetPlayers();
					Actor.clearStatics();
					resetScores();
					resetEffects();
					resetStage();
					setState(61);
				}
				Actor.syncStats();
				syncState();
				break;
			}
			case 83: {
				drawBackdrop(graphics);
				drawDecoration(graphics, mapLeft, borderY - camY + scrollPos, borderHeight);
				drawDecoration(graphics, bottomBorderX, borderY - camY + scrollPos, borderHeight);
				drawPanel(graphics, menuX, menuY - camY + scrollPos, menuWidth, menuHeight, 0);
				drawText(menuText[183], graphics, menuX + 17, menuY + 13 - camY + scrollPos, menuWidth, 0, 16777215);
				int winsEndX = drawNumber(playerRecord.getWins(), graphics, menuX + 17 + menuText[183].length * 12,
						menuY + 13 - camY + scrollPos, 16711680);
				drawText(menuText[185], graphics, winsEndX, menuY + 13 - camY + scrollPos, menuWidth, 0, 16777215);
				drawPanel(graphics, menuX, menuY + menuHeight + 30 - camY + scrollPos, menuWidth, menuHeight, 0);
				drawText(menuText[184], graphics, menuX + 17, menuY + menuHeight + 30 + 13 - camY + scrollPos,
						menuWidth, 0, 16777215);
				int lossesEndX = drawNumber(playerRecord.getLosses(), graphics,
						menuX + 17 + menuText[184].length * 12, menuY + menuHeight + 30 + 13 - camY + scrollPos,
						16711680);
				drawText(menuText[185], graphics, lossesEndX, menuY + menuHeight + 30 + 13 - camY + scrollPos,
						menuWidth, 0, 16777215);
				drawPanel(graphics, menuX, menuY + 2 * menuHeight + 60 - camY + scrollPos, menuWidth, menuHeight, 0);
				drawText(menuText[186], graphics, menuX + 17, menuY + 2 * menuHeight + 60 + 13 - camY + scrollPos,
						menuWidth, 0, 16777215);
				int rateEndX = drawNumber(playerRecord.getWinRate(), graphics, menuX + 17 + menuText[186].length * 12,
						menuY + 2 * menuHeight + 60 + 13 - camY + scrollPos, 16711680);
				drawText(menuText[139], graphics, rateEndX, menuY + 2 * menuHeight + 60 + 13 - camY + scrollPos,
						menuWidth, 0, 16777215);
				drawScreenHeader(graphics, (byte) 12, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) -1, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle() && isKeyPressed(131072)) {
					queueMode(73);
				}
				break;
			}
			case 86: {
				drawBackdrop(graphics);
				drawDecoration(graphics, mapLeft, borderY - camY + scrollPos, borderHeight);
				drawDecoration(graphics, bottomBorderX, borderY - camY + scrollPos, borderHeight);
				int[] labelIds = { 187, 188, 189 };
				for (byte row = 0; row < labelIds.length; row++) {
					drawBox(graphics, menuX, menuY + row * (menuHeight + 20) - camY + scrollPos, menuWidth,
							menuHeight, highlightTicks, optionIndex == row);
					drawText(menuText[labelIds[row]], graphics, menuX + 12,
							menuY + row * (menuHeight + 20) - camY + scrollPos + 14, menuWidth, 0, 16777215);
					drawText(menuText[190], graphics, menuX + 12 + 68,
							menuY + row * (menuHeight + 20) - camY + scrollPos + 14, menuWidth, 0,
							optionFlags[row] ? 16711680 : 16777215);
					drawText(menuText[191], graphics, menuX + 12 + 98,
							menuY + row * (menuHeight + 20) - camY + scrollPos + 14, menuWidth, 0,
							optionFlags[row] ? 16777215 : 16711680);
				}
				drawScreenHeader(graphics, (byte) 13, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle()) {
					if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
						if (!isKeyPressed(4) && !isKeyPressed(256)) {
							if (isKeyPressed(8)) {
								optionFlags[optionIndex] = false;
								break;
							}
							if (isKeyPressed(1)) {
								optionIndex--;
								if (optionIndex < 0) {
									optionIndex = 0;
									break;
								}
								highlightTicks = highlightDuration;
								break;
							}
							if (!isKeyPressed(2) && !isKeyPressed(1024)) {
								if (isKeyPressed(131072)) {
									queueMode(84);
								}
								break;
							}
							optionIndex++;
							if (optionIndex > labelIds.length - 1) {
								optionIndex = (byte) (labelIds.length - 1);
								break;
							}
							highlightTicks = highlightDuration;
							break;
						}
						optionFlags[optionIndex] = true;
						break;
					}
					setFlags(16);
					if (optionFlags[0]) {
						addFlag(128);
					}
					if (optionFlags[1]) {
						addFlag(256);
					}
					if (optionFlags[2]) {
						addFlag(64);
					}
					queueMode(54);
				}
				break;
			}
			case 87:
				setFlags(16);
				setState(56);
				break;
			case 90:
				drawLoadingBackground(graphics);
				drawMeterRow(graphics, 85, 232, loadStep, true);
				updateTransition(pendingScreen);
				if (isIdle()) {
					loadStep++;
					switch (loadStep) {
					case 5:
						freeResources();
						break;
					case 70:
						if (titleMenuImage == null) {
							titleMenuImage = loadImage("/titlemenu.img");
						}
						titleWidth = titleMenuImage.getWidth();
						titleHeight = titleMenuImage.getHeight();
						break;
					case 80:
						anyKeyImage = loadImage("/renyijian.img");
						break;
					case 90:
						loadStep = 99;
						break;
					case 100:
						loadingTipCount = Integer.parseInt(stringTable[237]);
						setState(98);
						break;
					default:
						break;
					}
					updateLoadingScreen();
				}
				break;
			case 91:
				scrollPos = 200;
				drawLoadingBackground(graphics);
				drawTitleBanner(graphics, 293);
				graphics.setClip(43, 56, 56, 200);
				graphics.drawImage(leftPortrait, 43, 267, 36);
				graphics.setClip(0, 0, 240, 320);
				portraitActor.posX = 33280;
				portraitActor.posY = 42752;
				portraitActor.render(graphics);
				portraitActor.flags |= 0x10;
				drawMenuBar(graphics, (byte) 0, (byte) -1, 0);
				if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
					break;
				}
				setState(81);
				break;
			case 94: {
				drawBackdrop(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[166], graphics, 120, contentY + 8, 240, 2, 16711680);
				drawText(menuText[165], graphics, contentX + 4, contentY + 39 + 18, 240, 0, 16777215);
				playerRecord.getSkillArray()[selectedIndex].drawSubEntry(graphics, 0, contentX + 4 + 91, contentY + 29 + 18);
				drawText(menuText[playerRecord.getSkillArray()[selectedIndex].getSubEntry().getGroup()], graphics, 120,
						contentY + 29 + 2 + 36 + 18 + 1, 240, 2, 4239279);
				playerRecord.getSkillArray()[selectedIndex].drawRewardType(graphics, 0, contentX + 3,
						contentY + 29 + 2 + 36 + 18 + 17, contentWidth);
				drawScreenHeader(graphics, (byte) 18, 0);
				drawMenuBar(graphics, (byte) 0, (byte) -1, 0);
				if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
					break;
				}
				playerRecord.activateSkill(playerRecord.getSkillArray()[selectedIndex].getId());
				setState(8);
				break;
			}
			case 95: {
				drawBackdrop(graphics);
				drawPanel(graphics, GameData.mapOffset[9][4], GameData.mapOffset[9][5], GameData.mapOffset[9][6],
						GameData.mapOffset[9][7], 0);
				drawText(menuText[167], graphics, 120, 156, GameData.mapOffset[9][6], 2, 16711680);
				drawScreenHeader(graphics, (byte) 19, 0);
				drawMenuBar(graphics, (byte) -1, (byte) 2, 0);
				if (!isKeyPressed(1048576) && !isKeyPressed(131072) && !isKeyPressed(512)) {
					break;
				}
				setState(8);
				break;
			}
			case 97:
				drawBackdrop(graphics);
				drawDecoration(graphics, mapLeft, borderY - camY + scrollPos, borderHeight);
				drawDecoration(graphics, bottomBorderX, borderY - camY + scrollPos, borderHeight);
				drawPanel(graphics, menuX, menuY - camY + scrollPos, menuWidth, menuHeight, 0);
				for (byte row = 0; row < playerRecord.getScores().size(); row++) {
					IntRecord entry = (IntRecord) playerRecord.getScores().elementAt(row);
					// Year, month, day, hour and minute, then the score at the right edge.
					int x = menuX + 30;
					for (int k = 0; k < 5; k++) {
						x = drawNumber(entry.getValues()[k], g, x, menuY + 24 + 2 + row * 18 - camY + scrollPos, 16777215) + 6;
					}
					drawNumberSpaced(entry.getScore(), g, menuX + menuWidth - 10, menuY + 24 + 2 + row * 18 - camY + scrollPos, 240, 1,
							16765272, 6);
				}
				for (byte row = 0; row < 10; row++) {
					drawNumber(smallNumberImage, row + 1, smallNumberImage.getHeight() / 2,
							smallNumberImage.getHeight() / 2, menuX + 10,
							menuY + 24 + 2 + row * 18 - camY + scrollPos, 1, 0, g);
				}
				drawScreenHeader(graphics, (byte) 8, -cursorOffset + cameraOffset);
				drawMenuBar(graphics, (byte) -1, (byte) 2, cursorOffset - cameraOffset);
				updateTransition(pendingScreen);
				if (isIdle() && isKeyPressed(131072)) {
					queueMode(7);
				}
				break;
			case 98: {
				// title fades in over the first frames
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				int[] pixels = new int[titleWidth * titleHeight];
				if (fadeStep == 0) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.tintImage(pixels, titleWidth, titleHeight, 20);
					System.gc();
				} else if (fadeStep == 1) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.tintImage(pixels, titleWidth, titleHeight, 40);
					System.gc();
				} else if (fadeStep == 2) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.tintImage(pixels, titleWidth, titleHeight, 60);
					System.gc();
				} else if (fadeStep == 3) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.tintImage(pixels, titleWidth, titleHeight, 80);
					System.gc();
				} else if (fadeStep == 4) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.tintImage(pixels, titleWidth, titleHeight, 100);
					System.gc();
				}
				graphics.drawImage(fadeImage, 120, 160, 3);
				drawTitleEffects(graphics);
				if (fadeStep > 5) {
					blinkCounter++;
					if (blinkCounter > 3) {
						drawRegion(anyKeyImage, 0, 0, anyKeyImage.getWidth(), anyKeyImage.getHeight(), 0, 120, 280,
								17);
					}
					if (blinkCounter > 6) {
						blinkCounter = 0;
					}
					if (anyKeyPressed()) {
						fadeImage = null;
						titleMenuImage = null;
						setState(7);
					}
				}
				fadeStep++;
				if (fadeStep > 100) {
					fadeStep = 100;
				}
				break;
			}
			case 99:
				drawPauseBackground(graphics);
				if (hasFlag(4)) {
					drawRegion(rankFrameImage, 0, 0, 27, 37, 0, 73, 45, 0);
					drawRegion(rankImage, 0 + arcadeStage * 33, 0, 33, 30, 0, 102, 47, 0);
					drawRegion(rankFrameImage, 27, 0, 27, 37, 0, 137, 45, 0);
				}
				drawRegion(leftPortrait, 0, 0, leftPortrait.getWidth(), leftPortrait.getHeight(), 0,
						0 - cursorOffset + cameraOffset, 320, 36);
				drawRegion(rightPortrait, 0, 0, rightPortrait.getWidth(),
						rightPortrait.getHeight(), 2,
						240 - rightPortrait.getWidth() + cursorOffset - cameraOffset, 320, 36);
				g.drawImage(versusImage, 120, 201 - camY + scrollPos, 17);
				if (curtainActive) {
					// black bars close in from top and bottom
					g.setColor(0);
					curtainGap -= 15;
					if (curtainGap < 0) {
						curtainGap = 0;
					}
					g.fillRect(0, 0, 240, 160 - curtainGap);
					g.fillRect(0, 160 + curtainGap, 240, 160);
				}
				updateTransition(pendingScreen);
				if (isIdle() && pendingRequests == 0) {
					startDelay--;
					if (startDelay <= 0) {
						startDelay = 0;
						queueMode(61);
					}
				}
				break;
			case 100:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				drawRegion(soundPromptImage, 0, 0, soundPromptImage.getWidth(), 26, 0, 120, GameData.mapOffset[9][5],
						3);
				drawRegion(soundPromptImage, 0, 26, 23, 25, 0, 0, 295, 20);
				drawRegion(soundPromptImage, 23, 26, 19, 25, 0, 240, 295, 24);
				if (isKeyPressed(65536)) {
					volume = 2;
					soundEnabled = true;
					setState(96);
					soundPromptImage = null;
					break;
				}
				if (isKeyPressed(131072)) {
					volume = 0;
					if (bgmPlayer != null) {
						bgmPlayer = null;
					}
					soundEnabled = false;
					stopMusic();
					setState(96);
					soundPromptImage = null;
				}
				break;
			case 101:
				drawLoadingBackground(graphics);
				drawMeterRow(graphics, 85, 232, loadStep, true);
				graphics.drawImage(overwinImage, 120, 48, 17);
				loadStep++;
				switch (loadStep) {
				case 2:
					releaseBattleResources();
					System.gc();
					break screens;
				case 3:
					num03Image = loadImage("/Num03.img");
					break screens;
				case 4:
					// leftSpriteType indexes this six-entry table, so it must be 0 to 5.
					leftPortrait = loadImage((new String[] { "/bsx404.img", "/bsx204.img", "/bsx304.img",
							"/bsx504.img", "/bsx604.img", "/bsx104.img" })[leftSpriteType]);
					break screens;
				case 6:
					loadActorData(25, true);
					actorTemplates[25].renderer = frames[25];
					portraitActor = Actor.spawn(25, 0, 0, 0, false);
					loadStep = 30;
					break screens;
				case 31:
					if (levelBackImage == null) {
						levelBackImage = loadImage("/ChooseLevelBack.img");
					}
					loadStep = 60;
					break screens;
				case 61:
					loadStep = 90;
					break screens;
				case 100:
					setState(91);
					break screens;
				default:
					break screens;
				}
			case 10000:
				new Thread() {
					public void run() {
						try {
							Main.instance
									.platformRequest("http://portal.example/channel.do?url=http://games.example/wap/s.do?j=3channel");
						} catch (Exception e) {
						}
					}
				}.start();
				exitApp();
				break;
			default:
				break;
			}
			frameCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// soft keys are released here once the frame has consumed them
		if (isKeyPressed(65536)) {
			keyReleased(-6);
		} else if (isKeyPressed(131072)) {
			keyReleased(-7);
		}
		keyStateBits &= ~releasedKeys;
		releasedKeys = 0;
		unseenKeys = 0;
		g.setColor(16777215);
	}



    private void loadResources() {
        this.loadTexts();

        Image tileImage = loadImage("/menubackground.img");

        backBuffer = Image.createImage(240, 320);

        Graphics g = backBuffer.getGraphics();

        // tile the menu background over the whole screen buffer
        for (byte i = 0; i < (240 / tileImage.getWidth() + 1); i++)
            for (byte j = 0; j < (320 / tileImage.getHeight() + 1); j++)
                g.drawImage(tileImage, 0 + i * tileImage.getWidth(), 0 + j * tileImage.getHeight(), 0);

        tileImage = null;

        loadBarImage = loadImage("/Loginbar.img");
        titleX = 0;
        titleY = 79;
        boxWidth = 240;
        boxHeight = 245;
        barImage = loadImage("/BackgTOP.img");
        barImageWidth = barImage.getWidth();
        barImageHeight = barImage.getHeight();
        headerStrImage = loadImage("/BackgHeadStr.img");
        iconSheet = loadImage("/CommdStr.img");
        softKeyImage = loadImage("/CommdBack.img");
        softKeyWidth = (byte) softKeyImage.getWidth();
        softKeyHeight = (byte) softKeyImage.getHeight();
        selectorImage = loadImage("/PropsCommd.img");
        if (this.gaugeImage == null) {
            this.gaugeImage = loadImage("/optionbox.img");
        }

        this.optionBoxWidth = this.gaugeImage.getWidth();
        this.optionBoxHeight = this.gaugeImage.getHeight();
        if (this.gaugePipImage == null) {
            this.gaugePipImage = loadImage("/optionvoice.img");
        }

        this.pipWidth = (byte) (this.gaugePipImage.getWidth() / 8);
        this.pipHeight = (byte) this.gaugePipImage.getHeight();
        if (this.goldBoxImage == null) {
            this.goldBoxImage = loadImage("/BOX_Gold_brink.img");
        }

        this.goldBoxWidth = this.goldBoxImage.getWidth();
        this.goldBoxHeight = this.goldBoxImage.getHeight();
        if (this.grayBoxImage == null) {
            this.grayBoxImage = loadImage("/MenuGrayBox.img");
        }

        this.grayBoxWidth = this.grayBoxImage.getWidth();

        this.grayBoxHeight = this.grayBoxImage.getHeight();

        smallNumberImage = loadImage("/Smallnumber.img");

        for (byte i = 0; i < glowX.length; i++)
            glowX[i] = 245;
    }



    public void openRecords() {
        if (playerRecord == null) {
            playerRecord = new PlayerData();
            if (!playerRecord.load()) {
                System.out.println("记录损坏或空记录");
            }

            playerRecord.loadScores();
        }

    }



    public void releaseResources() {
        if (menuOverlayActor != null) {
            // Slots are freed before the references are dropped. Every element of starEffects
            // must be non-null.
            releaseEntity(menuOverlayActor.slot);
        }

        menuOverlayActor = null;
        if (this.cursorActor != null) {
            releaseEntity(this.cursorActor.slot);
        }

        this.cursorActor = null;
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
        propsLineImage = null;
        backgroundImage = null;
        moneyImage = null;

        bigNumberImage = null;
        menuDecorImage = null;
        resetWorld();
        if (hitEffect != null) {
            releaseEntity(hitEffect.slot);
        }

        if (starEffects != null) {
            for (byte i = 0; i < starEffects.length; i++) {
                releaseEntity(starEffects[i].slot);
            }
        }

        if (lowerMenuActor != null) {
            releaseEntity(lowerMenuActor.slot);
        }

        if (slotFaceActor != null) {
            releaseEntity(slotFaceActor.slot);
        }

        if (bossSprite != null) {
            releaseEntity(bossSprite.slot);
        }


        propsBoxImage = null;
        task1Image = null;
        task2Image = null;
        selectBackImage = null;
        cloudImage = null;
        glowImage = null;
        mainMenuTextImage = null;
        dialogBox = null;
        numberImage = null;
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




    public static void queueMode(int screen) {
        pendingScreen = screen;
        fadingOut = true;
    }



    private boolean isIdle() {
        return !exitRequested && !transitionOut && !fadingOut;
    }



    // advances the current screen transition; switches to the given mode once fully faded out
    private void updateTransition(int mode) {
        if (menuShakeTicks > 0) {
            scrollPos += menuShakeTicks % 2 == 0 ? 1 : -1;
            --menuShakeTicks;
        }

        if (transitionOut) {
            cameraOffset += cameraOffset + 2;
            if (cameraOffset > cursorOffset) {
                cameraOffset = cursorOffset;
                clearTransitions();
            }
        } else if (exitRequested) {
            scrollPos += scrollPos + scrollSpeed;
            if (scrollPos > camY) {
                scrollPos = camY;
                startFadeOut();
            }
        } else if (fadingOut) {
            cameraOffset -= 20;
            if (cameraOffset <= 0) {
                cameraOffset = 0;
            }

            if (cameraOffset == 0) {
                scrollPos -= 40;
                if (scrollPos <= -20) {
                    scrollPos = -20;
                    System.out.println("gotomode=" + mode);
                    setState(mode);
                }
            }
        }

    }



    public int getScrollRemaining() {
        return camY - scrollPos;
    }




    private void drawDialog(Graphics g, int firstRow, int index) {
        if (menuText != null && dialogBox != null) {
            g.drawImage(dialogBox, 1, 265 + slideOffset, 0);
            // 16777215 is 0xFFFFFF, white text. The row index is firstRow + index, so it must stay
            // inside menuText.
            drawText(menuText[firstRow + index], g, 8, 276 + slideOffset, dialogBox.getWidth() - 14, 0, 16777215);
            updateSlide();
        }

    }



    private void updateSlide() {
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
        // drawn first and the head is drawn right after it at x = width - menuBackX.
        if (menuBackX <= mainMenuImages[0].getWidth() - 240) {
            g.drawRegion(mainMenuImages[0], menuBackX, 0, 240, mainMenuImages[0].getHeight(), 0, 0, 0, 0);
        } else {
            g.drawRegion(mainMenuImages[0], menuBackX, 0, mainMenuImages[0].getWidth() - menuBackX, mainMenuImages[0].getHeight(), 0, 0, 0, 0);
            g.drawRegion(mainMenuImages[0], 0, 0, 240, 320, 0, mainMenuImages[0].getWidth() - menuBackX, 0, 0);
        }

        menuBackX += 8;
        if (menuBackX >= mainMenuImages[0].getWidth()) {
            menuBackX = 0;
        }

        g.drawImage(mainMenuImages[3], 120, 200, 17);
        // The clip is three rows tall: the previous, selected and next entries. The neighbours
        // wrap around at both ends of GameData.mainMenuItems.
        g.setClip(120 - mainMenuTextImage.getWidth() / 2, 235 - menuTextHeight, menuTextWidth, 3 * menuTextHeight);

        if (selected == 0) {
            drawRegion(mainMenuTextImage, 0, (GameData.mainMenuItems.length - 1) * menuTextHeight, menuTextWidth, menuTextHeight, 0, 120 - mainMenuTextImage.getWidth() / 2, 235 - menuTextHeight, 20);
        } else {
            drawRegion(mainMenuTextImage, 0, (selected - 1) * menuTextHeight, menuTextWidth, menuTextHeight, 0, 120 - mainMenuTextImage.getWidth() / 2, 235 - menuTextHeight, 20);
        }

        drawRegion(mainMenuTextImage, 0, selected * menuTextHeight, menuTextWidth, menuTextHeight, 0, 120 - mainMenuTextImage.getWidth() / 2, 235, 20);

        if (selected == GameData.mainMenuItems.length - 1) {
            drawRegion(mainMenuTextImage, 0, 0, menuTextWidth, menuTextHeight, 0, 120 - mainMenuTextImage.getWidth() / 2, 235 + menuTextHeight, 20);
        } else {
            drawRegion(mainMenuTextImage, 0, (selected + 1) * menuTextHeight, menuTextWidth, menuTextHeight, 0, 120 - mainMenuTextImage.getWidth() / 2, 235 + menuTextHeight, 20);
        }

        g.setClip(0, 0, 240, 320);
        g.drawRegion(mainMenuImages[1], 0, 0, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight(), Sprite.TRANS_MIRROR_ROT180, this.topStripX, 0, 0);
        g.drawRegion(mainMenuImages[1], 0, 0, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight(), Sprite.TRANS_ROT180, this.topStripX + mainMenuImages[1].getWidth(), 0, 0);
        this.topStripX += 12;
        if (this.topStripX > 2 * mainMenuImages[1].getWidth() - 240) {
            this.topStripX = -2 * mainMenuImages[1].getWidth();
        }

        g.drawImage(mainMenuImages[1], this.bottomStripX, 320 - mainMenuImages[1].getHeight(), 20);
        g.drawRegion(mainMenuImages[1], 0, 0, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight(), Sprite.TRANS_MIRROR, this.bottomStripX + mainMenuImages[1].getWidth(), 320 - mainMenuImages[1].getHeight(), 0);
        this.bottomStripX += 12;
        if (this.bottomStripX > 2 * mainMenuImages[1].getWidth() - 240) {
            this.bottomStripX = -2 * mainMenuImages[1].getWidth();
        }

        g.drawRegion(mainMenuImages[2], 0, 0, mainMenuImages[2].getWidth(), mainMenuImages[2].getHeight(), 0, 120 - mainMenuImages[2].getWidth() / 2, 65, 0);
    }




    private static void resetMenuSprites() {
        colorMode = 0;
        // hitEffect and starEffects must already exist.
        hitEffect.restartMotion();

        for (byte i = 0; i < starEffects.length; i++) {
            starEffects[i].restartMotion();
        }

        slideIn = true;
        slideOffset = 0;
    }



    private void showMenu(boolean primary) {
        letterIndex = 0;
        lowerMenuActor.restartMotion();
        lowerMenuActor.changeMotion(primary ? 2 : 8);
        slideIn = true;
        slideOffset = 0;
    }



    public static void setPlayerAnim(int anim) {
        lowerMenuActor.changeMotion(anim);
    }



    public void drawPlayer(Graphics g) {
        lowerMenuActor.posX = 120 << 8;
        lowerMenuActor.posY = 111 - getScrollRemaining() << 8;
        lowerMenuActor.render(g);
    }




    private void drawSlideScene(Graphics g, int x, int y, byte letter) {
        if (this.isIdle()) {
            sceneIdle = true;
            if (sceneIdlePrev != sceneIdle) {
                setPlayerAnim(2);
                slideOffset = 55;
            }

            sceneIdlePrev = sceneIdle;
            lowerMenuActor.posX = x << 8;
            lowerMenuActor.posY = y << 8;
            lowerMenuActor.render(g);
            lowerMenuActor.updateFrameTimer();
            this.drawLetterBar(g, letter);
            // letterIndex advances once per frame while the motion is within 3 of its end, so it
            // can step more than once per cycle; it stops at the last width.
            if (lowerMenuActor.isNearEnd(3) && letterIndex < letterWidths.length - 1) {
                ++letterIndex;
            }

            if (currentScreen != 71 && currentScreen != 13 && currentScreen != 11) {
                this.drawDialog(g, 197, letter);
            }
        } else {
            lowerMenuActor.posX = x << 8;
            lowerMenuActor.posY = y << 8;
            lowerMenuActor.render(g);
            sceneIdle = false;
            sceneIdlePrev = false;
        }

    }



    private void drawLetterBar(Graphics g, byte letter) {
        g.setClip(83 + (letterWidths[letterWidths.length - 1] >> 1) - (letterWidths[letterIndex] >> 1), 229, letterWidths[letterIndex], GameData.buttonRects[letter][3]);
        this.drawButton(g, letter, 83, 229, 0, true);
        g.setClip(0, 0, 240, 320);
    }



    private void drawTitleBanner(Graphics g, int height) {
        if (currentScreen == 91) {
            g.drawImage(levelBackImage, 120, 8 - getScrollRemaining() + 83, 17);
            int top = 8 + levelBackImage.getHeight() - getScrollRemaining();
            g.setColor(16711680);
            g.setClip(120 - (levelBackImage.getWidth() >> 1), top, levelBackImage.getWidth(), height - levelBackImage.getHeight() * 2);

            for (byte row = 0; row < (height - levelBackImage.getHeight() * 2) / 55 + 1; ++row) {
                this.drawRegion(levelBackImage, 0, 84, levelBackImage.getWidth(), 55, 0, 120, top + row * 55, 17);
            }

            g.setClip(0, 0, 240, 320);
            this.drawRegion(levelBackImage, 0, 0, levelBackImage.getWidth(), levelBackImage.getHeight(), 1, 120, 8 + height - getScrollRemaining() + 68, 33);
        } else {
            g.drawImage(levelBackImage, 120, 8 - getScrollRemaining(), 17);
            int top = 8 + levelBackImage.getHeight() - getScrollRemaining();
            g.setColor(16711680);
            g.setClip(120 - (levelBackImage.getWidth() >> 1), top, levelBackImage.getWidth(), height - levelBackImage.getHeight() * 2);

            for (byte row = 0; row < (height - levelBackImage.getHeight() * 2) / 55 + 1; ++row) {
                this.drawRegion(levelBackImage, 0, 84, levelBackImage.getWidth(), 55, 0, 120, top + row * 55, 17);
            }

            g.setClip(0, 0, 240, 320);
            this.drawRegion(levelBackImage, 0, 0, levelBackImage.getWidth(), levelBackImage.getHeight(), 1, 120, 8 + height - getScrollRemaining(), 33);
        }
    }



    /**
     * Builds a symmetric frame from one half of task1Image plus its mirror (transform 2). leftHalf
     * also draws task2Image, anchored bottom-right.
     */
    private void drawTaskRowFrame(Graphics g, int x, int y, boolean leftHalf) {
        if (leftHalf) {
            g.drawImage(task2Image, x + 1, y + task1Image.getHeight(), 40);
            this.drawRegion(task1Image, 0, 0, task1Image.getWidth() >> 1, task1Image.getHeight(), 0, x, y, 20);
            this.drawRegion(task1Image, 0, 0, task1Image.getWidth() >> 1, task1Image.getHeight(), 2, x + (task1Image.getWidth() >> 1), y, 20);
        } else {
            this.drawRegion(task1Image, task1Image.getWidth() >> 1, 0, task1Image.getWidth() >> 1, task1Image.getHeight(), 2, x, y, 20);
            this.drawRegion(task1Image, task1Image.getWidth() >> 1, 0, task1Image.getWidth() >> 1, task1Image.getHeight(), 0, x + (task1Image.getWidth() >> 1), y, 20);
        }

    }



    // 背包界面：8格一页，含操作菜单、装备选位、卸下确认与详情弹窗
    private void drawInventory(Graphics gfx) {
        drawPlayer(graphics);
        drawPanel(graphics, menuX, menuY - camY + scrollPos, menuWidth, menuHeight, 1);
        if (playerRecord.getItemArray() != null) {
            GameData.pageCount = playerRecord.getItemArray().length / 8;
            if (playerRecord.getItemArray().length % 8 != 0) {
                GameData.pageCount++;
            }
            if (GameData.pageCount <= 0) {
                GameData.pageCount = 1;
            }
        } else {
            GameData.pageCount = 1;
        }
        int gridX = menuX + 10;
        int gridY = menuY + 10;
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
        drawSelector(graphics, gridX + 6, gridY + row * 39 - camY + scrollPos, 141, pageIndex, GameData.pageCount, true);
        for (byte page = 0; page < GameData.pageCount; page++) {
            for (byte r = 0; r < 2; r++) {
                for (byte c = 0; c < 4; c++) {
                    if (playerRecord.getItemArray() != null && page * 8 + r * 4 + c < playerRecord.getItemArray().length && page == pageIndex) {
                        playerRecord.getItemArray()[page * 8 + r * 4 + c]
                                .drawLinkMark(graphics, gridImage, gridX + page * 156 + c * 39 - pageIndex * 156, gridY + r * 39 - camY + scrollPos, 0, GameData.playerCodes[currentPlayer], true);
                    }
                }
            }
        }
        if (!slotChoiceOpen) {
            cursorActor.posX = gridX + 2 + 1 + cursorCol * 39 << 8;
            cursorActor.posY = gridY + 32 + 1 + 1 + cursorRow * 39 - camY + scrollPos << 8;
            cursorActor.render(gfx);
        }
        int selected = pageIndex * 8 + cursorRow * 4 + cursorCol;
        drawEquipment(graphics);
        if (playerRecord.getItemArray() != null && selected < playerRecord.getItemArray().length) {
            drawText(menuText[playerRecord.getItemArray()[selected].getGroup()], graphics, 120, 160 - camY + scrollPos, 240, 2, 57969);
        }
        drawScreenHeader(graphics, (byte) 3, -cursorOffset + cameraOffset);
        if (itemInfoOpen) {
            int boxX = dialogX;
            int boxY = dialogY - 4;
            drawFrame(graphics, boxX, boxY + 9, 195, 43);
            drawText(menuText[105], graphics, boxX + 15, boxY + 20 + 2 + 0, 240, 0, 16777215);
            drawText(menuText[playerRecord.getItemArray()[selected].getGroup()], graphics, boxX + 15 + 12 + menuText[105].length * 12, boxY + 20 + 2 + 0, 240, 0, 16765272);
            drawText(menuText[111], graphics, boxX + 15, boxY + 20 + 2 + 15, 240, 0, 16777215);
            drawItemTag(graphics, boxX + 15 + menuText[111].length * 12 + 20, boxY + 20 + 2 + 15, playerRecord.getItemArray()[selected].getAmount(), false, 0);
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset, menuShift);
            if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                if (isKeyPressed(131072)) {
                    itemInfoOpen = false;
                } else if (!isKeyPressed(4)) {
                    isKeyPressed(8);
                }
            } else {
                playerRecord.removeItem(selected);
                itemInfoOpen = false;
                actionMenuOpen = false;
            }
            clearKeys();
            return;
        }
        if (slotChoiceOpen) {
            int boxY = dialogY - 4;
            int boxW = 195;
            drawFrame(graphics, 120 - (boxW >> 1), boxY + 9, boxW, 33);
            drawText(menuText[112], graphics, 120, boxY + 20 + 6 + 0, boxW, 2, 16777215);
            cursorActor.posX = slotPositions[2 + slotChoice][0] + 4 << 8;
            cursorActor.posY = slotPositions[2 + slotChoice][1] + 31 + 4 << 8;
            cursorActor.render(gfx);
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset, menuShift);
            if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
                if (isKeyPressed(131072)) {
                    slotChoiceOpen = false;
                } else if (!isKeyPressed(4) && !isKeyPressed(256)) {
                    if (isKeyPressed(8) || isKeyPressed(1024)) {
                        slotChoice = 1;
                    }
                } else {
                    slotChoice = 0;
                }
            } else {
                playerRecord.equipItem(GameData.playerCodes[currentPlayer], playerRecord.getItemArray()[selected].getKind(), selected, slotChoice);
                slotChoiceOpen = false;
            }
            clearKeys();
            return;
        }
        if (unequipPromptOpen) {
            int boxY = dialogY - 4;
            int boxW = 175;
            int boxH = 42;
            int boxX = dialogX + 10;
            drawFrame(graphics, boxX, boxY + 9, boxW, boxH);
            drawText(menuText[113], graphics, boxX + 17 + 3, boxY + 20 + 2 + 0, boxW, 0, 16777215);
            drawText(menuText[playerRecord.getItemArray()[selected].getLinkedNameIndex()], graphics, boxX + 17 + 3 + 5 + menuText[113].length * 12, boxY + 20 + 2 + 0, boxW, 0, 16765272);
            drawText(menuText[114], graphics, boxX + 3 + 17 + 10 + (menuText[113].length + menuText[playerRecord.getItemArray()[selected].getLinkedNameIndex()].length) * 12, boxY + 20 + 2 + 0, boxW,
                    0, 16777215);
            drawText(menuText[115], graphics, boxX + (boxW >> 1), boxY + 20 + 2 + 15, boxW, 2, 16711680);
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset, menuShift);
            if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                if (isKeyPressed(131072)) {
                    unequipPromptOpen = false;
                }
            } else {
                playerRecord.clearSlot(selected);
                unequipPromptOpen = false;
            }
            clearKeys();
            return;
        }
        if (detailOpen) {
            int boxX = 37;
            int boxY = 42;
            int boxW = 172;
            int boxH = 241;
            drawFrame(graphics, boxX, boxY, boxW, boxH);
            graphics.setClip(boxX + 10, boxY + 10, boxW - 20, boxH - 20);
            if (playerRecord.getItemArray()[selected].getKind() == 2) {
                if (measureText) {
                    textHeight = playerRecord.getItemArray()[selected].drawSlots(graphics, detailTable, playerRecord.getItemArray(), boxX + 14, boxY + 14 - detailScroll, boxW, true);
                    measureText = false;
                } else {
                    playerRecord.getItemArray()[selected].drawSlots(graphics, detailTable, playerRecord.getItemArray(), boxX + 14, boxY + 14 - detailScroll, boxW, true);
                }
            } else if (measureText) {
                textHeight = playerRecord.getItemArray()[selected].drawDetails(graphics, boxX + 14, boxY + 14, boxW, GameData.playerCodes[currentPlayer]);
                measureText = false;
            } else {
                playerRecord.getItemArray()[selected].drawDetails(graphics, boxX + 14, boxY + 14 - detailScroll, boxW, GameData.playerCodes[currentPlayer]);
            }
            graphics.setClip(0, 0, 240, 320);
            drawMenuBarAt(graphics, (byte) -1, (byte) 2, cursorOffset - cameraOffset, menuShift);
            if (isKeyPressed(131072)) {
                detailOpen = false;
            } else if (!isKeyPressed(1) && !isKeyPressed(64)) {
                if (isKeyPressed(2) || isKeyPressed(4096)) {
                    // The largest scroll is textHeight - 42 - 221 + 15 = textHeight - 248. For
                    // example, a height of 300 allows 52. If the result is zero or less, the
                    // content fits and no scroll happens.
                    if (textHeight - boxY - (boxH - 20) + 15 <= 0) {
                        return;
                    }
                    detailScroll += 15;
                    if (detailScroll > textHeight - boxY - (boxH - 20) + 15) {
                        detailScroll = textHeight - boxY - (boxH - 20) + 15;
                    }
                }
            } else {
                detailScroll -= 15;
                if (detailScroll < 0) {
                    detailScroll = 0;
                }
            }
            clearKeys();
            return;
        }
        if (actionMenuOpen) {
            byte menuX = (byte) (14 + menuShift);
            int menuW = 22;
            int menuH = GameData.currentMenu.length * 15 + 24;
            int menuY = 300 - menuH - 8;
            drawFrame(graphics, menuX, menuY, menuW, menuH);
            for (byte entry = 0; entry < GameData.currentMenu.length; entry++) {
                gfx.setColor(9868694);
                gfx.drawRect(menuX - 8, menuY + entry * 18 + 12, menuW + 8, 18);
                if (menuCursor == entry) {
                    drawText(menuText[GameData.currentMenu[entry]], graphics, menuX + (menuW >> 1) - 3, menuY + entry * 18 + 15, 240, 2, 3720662);
                } else {
                    drawText(menuText[GameData.currentMenu[entry]], graphics, menuX + (menuW >> 1) - 3, menuY + entry * 18 + 15, 240, 2, 8947848);
                }
            }
            drawMenuBarAt(graphics, (byte) 0, (byte) 2, cursorOffset - cameraOffset, menuShift);
            if (!isKeyPressed(1048576) && !isKeyPressed(512)) {
                if (isKeyPressed(131072)) {
                    actionMenuOpen = false;
                } else if (!isKeyPressed(1) && !isKeyPressed(64)) {
                    if (isKeyPressed(2) || isKeyPressed(256)) {
                        menuCursor++;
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
                if (playerRecord.getItemArray()[selected].getKind() == 0) {
                    slotChoiceOpen = true;
                } else {
                    playerRecord.equipItem(GameData.playerCodes[currentPlayer], playerRecord.getItemArray()[selected].getKind(), selected, (byte) -1);
                }
                actionMenuOpen = false;
            } else if (GameData.currentMenu[menuCursor] == 104) {
                if (playerRecord.getItemArray()[selected].getLinked() == GameData.playerCodes[currentPlayer]) {
                    playerRecord.clearSlot(selected);
                } else {
                    System.out.println(new StringBuffer("\u8fd9\u4e2a\u88c5\u5907\u662f:").append(playerRecord.getItemArray()[selected].getLinked())
                            .append("\u88c5\u5907\u4e0a\u4e86").toString());
                    unequipPromptOpen = true;
                }
                actionMenuOpen = false;
            } else if (GameData.currentMenu[menuCursor] == 105) {
                itemInfoOpen = true;
                difficulty = 1;
            } else if (GameData.currentMenu[menuCursor] == 108) {
                if (playerRecord.getItemArray()[selected].getKind() == 2) {
                    detailTable = null;
                    detailTable = playerRecord.findItemSlots(playerRecord.getItemArray()[selected].getSlots());
                }
                detailOpen = true;
                detailScroll = 0;
                measureText = true;
            } else if (GameData.currentMenu[menuCursor] == 106) {
                actionMenuOpen = false;
            }
            clearKeys();
            return;
        }
        drawMenuBarAt(graphics, (byte) 1, (byte) 2, cursorOffset - cameraOffset, menuShift);
        updateTransition(pendingScreen);
        if (isIdle()) {
            if (isKeyPressed(131072)) {
                // Closing queues mode 71 when versusMode is set and mode 13 otherwise, then
                // tells the inventory it was closed.
                if (!versusMode) {
                    queueMode(13);
                } else {
                    queueMode(71);
                }
                playerRecord.refreshText();
            } else if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                if (isKeyPressed(16384)) {
                    pageIndex--;
                    if (pageIndex < 0) {
                        pageIndex = 0;
                    } else {
                        leftAnimTimer = 2;
                    }
                } else if (isKeyPressed(32768)) {
                    pageIndex++;
                    if (pageIndex > GameData.pageCount - 1) {
                        pageIndex = GameData.pageCount - 1;
                    } else {
                        rightAnimTimer = 2;
                    }
                } else if (!isKeyPressed(4) && !isKeyPressed(256)) {
                    if (!isKeyPressed(8) && !isKeyPressed(1024)) {
                        if (!isKeyPressed(1) && !isKeyPressed(64)) {
                            if (isKeyPressed(2) || isKeyPressed(4096)) {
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
                if (playerRecord.getItemArray() == null) {
                    return;
                }
                if (selected > playerRecord.getItemArray().length - 1) {
                    return;
                }
                menuCursor = 0;
                actionMenuOpen = true;
                GameData.currentMenu = null;
                if (playerRecord.getItemArray()[selected].getLinked() == PlayerData.NONE) {
                    if (playerRecord.getItemArray()[selected].getTier() == GameData.playerCodes[currentPlayer]) {
                        GameData.currentMenu = GameData.menuUsable;
                    } else if (playerRecord.getItemArray()[selected].getKind() != 1 && playerRecord.getItemArray()[selected].getKind() != 0
                            || playerRecord.getItemArray()[selected].getTier() != -1 && playerRecord.getItemArray()[selected].getTier() != GameData.playerCodes[currentPlayer]) {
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


        slotFaceActor.posX = GameData.slotPositions[slot][0] + 5 << 8;
        slotFaceActor.posY = GameData.slotPositions[slot][1] - getScrollRemaining() - 22 << 8;
        slotFaceActor.changeMotion(GameData.playerCodes[0 + slot]);
        slotFaceActor.render(gfx);
        if (selected) drawRegion(menuImage, 0, 0, slotIconWidth, slotIconHeight, 0, GameData.slotPositions[slot][0], GameData.slotPositions[slot][1] - getScrollRemaining(), 3);
        if (marked) drawRegion(menuImage, slotIconWidth, 0, slotIconWidth, slotIconHeight, 0, GameData.slotPositions[slot][0], GameData.slotPositions[slot][1] - getScrollRemaining(), 3);
    }




    private void drawSlotMarks(int slot, boolean left, boolean right) {
        if (left) {
            drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, GameData.slotPositions[slot][0] - 17, GameData.slotPositions[slot][1] + 23 - getScrollRemaining(), 3);
        }
        if (right) drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, GameData.slotPositions[slot][0] + 17, GameData.slotPositions[slot][1] + 23 - getScrollRemaining(), 3);
    }



    public static void refreshMenuOverlay() {
        menuOverlayActor.changeMotion(GameData.playerCodes[currentPlayer]);
    }



    private void drawMenuOverlay(Graphics gfx) {
        menuOverlayActor.posX = 240 << 7;
        menuOverlayActor.posY = 300 + camY - scrollPos << 8;
        menuOverlayActor.render(graphics);
    }



    private void drawNamePlate(Graphics gfx, int character) {

        drawRegion(cursorBarImage, GameData.cursorRects[character][0], GameData.cursorRects[character][1], GameData.cursorRects[character][2], GameData.cursorRects[character][3], 0, 120, 211 - getScrollRemaining(), 3);
    }



    public void drawFighterSelect(Graphics gfx, int x, int y, int index, int markIndex, int nextMode) {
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
        // reaches zero it fixes the picks: slot 0 of choiceIndices takes the marked index, and
        // slots 1 to 5 are filled at random from the list.
        if (markTimer > 0) {
            enabled[markIndex] = markTimer % 2 != 0;
            markTimer--;
            if (markTimer == 0) {
                choiceIndices[0] = markIndex;
                byte[] codes = GameData.playerCodes;
                Vector vector = new Vector();
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i] != GameData.playerCodes[choiceIndices[0]]) {
                        vector.addElement(new StringBuffer(String.valueOf(i)).toString());
                    }
                }
                // 其余5个位置从剩下的角色中随机抽取
                for (int i = 1; i < 6; i++) {
                    byte randomIdx = (byte) GameData.randomRange(0, vector.size() - 1);
                    String val = (String) vector.elementAt(randomIdx);
                    choiceIndices[i] = Integer.parseInt(val);
                    vector.removeElementAt(randomIdx);
                }
                queueMode(nextMode);
                battleStarted = false;
                markedDone[markIndex] = true;
            }
        }
        if (index < 3) {
            setPlayerAnim(4);
        } else {
            setPlayerAnim(3);
        }
        lowerMenuActor.posX = x << 8;
        lowerMenuActor.posY = y << 8;
        lowerMenuActor.render(gfx);
        drawFrameTop(gfx, x, y, index);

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
        lowerMenuActor.posX = x << 8;
        lowerMenuActor.posY = y << 8;
        lowerMenuActor.render(gfx);

    }



    public static void drawItemTag(Graphics gfx, int x, int y, int value, boolean withBanner, int color) {
        x = x - 16;
        if (withBanner) {
            drawNumber(bigNumberImage, value, (x + bannerOffset) + 2, y + 1, 2, color, gfx);
            gfx.drawImage(moneyImage, bannerX - bannerOffset, y, 0);
        } else {
            drawNumber(bigNumberImage, value, x, y + 1, 2, color, gfx);
        }
    }




    public void drawMeterRow(Graphics gfx, int x, int y, int value, boolean flag) {

        drawProgressBar(gfx, 260, 100, value);
    }



    public void drawProgressBar(Graphics gfx, int y, int width, int value) {
        int left = 120 - (width >> 1);
        int scale = 1000;
        int step = 3;
        int perTick = 100 * scale / (width / step + 1);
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
        gfx.drawImage(loadBarImage, left + 1, y, 24);
        drawRegion(loadBarImage, 0, 0, loadBarImage.getWidth(), loadBarImage.getHeight(), 2, left + width - 1, y, 20);
        int textColor = 11403008;
        int centerX = 120;
        drawText(texts[13], graphics, centerX - 15, y + 27, 240, 2, textColor);
        int endX = drawNumberSpaced(value, gfx, centerX, y + 27, 240, 2, textColor, 6);
        drawText(texts[12], graphics, endX, y + 27, 240, 2, textColor);
        drawText(texts[13], graphics, endX + 15, y + 27, 240, 2, textColor);
    }



    public void drawTick(Graphics gfx, int x, int y) {
        gfx.setColor(11009792);
        gfx.fillRect(x, y, 2, 4);
        gfx.setColor(8570624);
        gfx.fillRect(x, y + 3, 2, 1);
    }



    private void drawBackground(Graphics gfx) {
        gfx.drawImage(titleImage, 120, 160, 3);
        drawClouds(gfx);
        drawGlowStrips(gfx);

    }




    private void drawClouds(Graphics gfx) {
        drawRegion(cloudImage, 0, 0, cloud1Width, cloud1Height, 0, this.cloudX, this.cloudY, 0);
        drawRegion(cloudImage, 0, cloud1Height, cloud2Width, cloud2Height, 0, this.cloud2X, this.cloud2Y, 0);
        this.cloudX = (short) (this.cloudX - 4);
        this.cloud2X = (short) (this.cloud2X + 5);
        if (this.cloudX < -cloud1Width) {
            this.cloudX = 240;
        }
        if (this.cloud2X > 240) {
            this.cloud2X = (short) -cloud2Width;
        }
    }



    private void drawGlowStrips(Graphics gfx) {
        for (byte idx = 0; idx < glowCount; idx++) {
            int rowHeight = 35;
            // Each glow strip is its own 35 px band of glowImage.
            drawRegion(glowImage, 0, 0 + idx * rowHeight, 192, rowHeight, 0, glowX[idx], glowY[idx], 0);
        }

        // 随机启动，向左飘过屏幕后复位
        for (byte idx = 0; idx < glowCount; idx++) {
            // A resting strip starts when its roll is 1. It then picks a speed level that sets
            // its speed to 10 + 4 × level px per frame and its y from glowLevelY. It resets to x 250
            // once it has passed -192, the width of its strip.
            if (!glowMoving[idx]) {
                int roll = GameData.randomRange(0, 10);
                if (roll == 1) {
                    glowMoving[idx] = true;
                    glowLevel[idx] = GameData.randomRange(0, 3);
                }
            } else {
                glowX[idx] -= (short) (10 + glowLevel[idx] * 4);
                glowY[idx] = glowLevelY[glowLevel[idx]];
                if (glowX[idx] < -192) {
                    glowX[idx] = 250;
                    glowMoving[idx] = false;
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



    private void drawLoadingTip() {
        drawText(texts[60 + loadingTip], graphics, 24, 150, 197, 0, 16763904);
    }




    private void drawHeaderBar(Graphics gfx, byte bar, int x, int y, int width) {
        int half = width >> 1;
        gfx.drawImage(barImage, x - half, y, 24);
        gfx.setColor(4342338);
        gfx.fillRect(x - half, y, width, barImageHeight);
        gfx.setColor(1315860);
        gfx.fillRect(x - half, y + 1, width, barImageHeight - 2);
        drawRegion(barImage, 0, 0, barImageWidth, barImageHeight, 2, x + width - half, y, 20);
    }





    private void drawScreenHeader(Graphics gfx, byte header, int offsetY) {
        // Header -1 draws nothing. Any other value is remembered in lastHeader, and its header
        // width comes from the third headerRects entry.
        if (header == -1) {
            return;
        } else {
            this.lastHeader = header;

            drawHeaderBar(gfx, header, 120, 23 + offsetY, GameData.headerRects[this.lastHeader][2]);
            drawHeaderTitle(gfx, this.lastHeader, 120, 23 + offsetY, 17);
            return;
        }
    }




    public void drawButton(Graphics gfx, byte button, int x, int y, int anchor, boolean active) {


        drawRegion(lowerMenuImage, GameData.buttonRects[button][0] + (active ? 0 : GameData.buttonRects[button][2]), GameData.buttonRects[button][1], GameData.buttonRects[button][2], GameData.buttonRects[button][3], 0, x, y, anchor);
    }



    public void drawHeaderTitle(Graphics gfx, byte header, int x, int y, int anchor) {

        drawRegion(headerStrImage, GameData.headerRects[header][0], GameData.headerRects[header][1], GameData.headerRects[header][2], GameData.headerRects[header][3], 0, x, y, anchor);

    }



    private void drawMenuBar(Graphics gfx, byte left, byte right, int offsetY) {
        drawSoftKeys(gfx, left, right, offsetY, 0);
    }



    private void drawMenuBarAt(Graphics gfx, byte left, byte right, int offsetY, int offsetX) {

        drawSoftKeys(gfx, left, right, offsetY, offsetX);
    }



    public int drawHelpText(Graphics g, int x, int y, int page, int width) {
        int lineY = y;
        if (page == 0) {
            for (byte line = 0; line < 15; line++) {
                lineY = drawText(texts[22 + line], graphics, x, lineY, width, 0, 16777215);
                lineY += 15;
            }
            return lineY;
        }
        if (page == 1) {
            lineY = drawText(texts[37], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[38], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[39], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[40], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[41], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[42], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[43], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
            lineY = drawText(texts[44], graphics, x, lineY, width, 0, 16777215);
        } else if (page == 100) {
            lineY = drawText(texts[45], graphics, x, lineY, width, 0, 16777215);
            lineY += 15;
        } else if (page == 2) {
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
        g.drawLine(x, y + index * (height / count), x, y + index * (height / count) + height / count);
        g.setColor(2396177);
        g.drawLine(x + 1, y + index * (height / count), x + 1, y + index * (height / count) + height / count);
    }



    // Side decoration: frame `width` (the layout's decor frame) of menuDecorImage, centred on x and y. The image holds its
    // frames side by side; with a square height the frame count is width / height (at least 1).
    public void drawDecoration(Graphics g, int x, int y, int width) {
        if (menuDecorImage == null) {
            return;
        }
        int imageWidth = menuDecorImage.getWidth();
        int imageHeight = menuDecorImage.getHeight();
        int frames = imageHeight > 0 ? imageWidth / imageHeight : 1;
        if (frames < 1) {
            frames = 1;
        }
        int frameWidth = imageWidth / frames;
        int index = width % frames;
        if (index < 0) {
            index += frames;
        }
        drawRegion(menuDecorImage, index * frameWidth, 0, frameWidth, imageHeight, 0, x, y, 3);
    }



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
        drawRegion(goldBorderImage, 0, 0, 14, 11, 0, x, y, 24);
        drawRegion(goldBorderImage, 14, 0, 8, 8, 0, x + width, y + 5, 20);
        drawRegion(goldBorderImage, 0, 0, 14, 11, 3, x + width - 6, y + height, 20);
        drawRegion(goldBorderImage, 14, 0, 8, 8, 3, x - 6, y + height - 2, 24);
    }



    public void drawPanel(Graphics g, int x, int y, int width, int height, int style) {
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
        drawRegion(goldBoxImage, 0, 0, 14, 11, 0, x, y, 24);
        drawRegion(goldBoxImage, 14, 0, 8, 8, 0, x + innerWidth, y + 5, 20);
        drawRegion(goldBoxImage, 0, 0, 14, 11, 3, x + innerWidth - 6, y + height, 20);
        drawRegion(goldBoxImage, 14, 0, 8, 8, 3, x - 6, y + height - 2, 24);
    }



    public void drawBoxBackground(Graphics g, int x, int y, int width, int height) {}



    // Fills the box by repeating the tile image, then draws its border
    public void drawTiledBox(Graphics g, int x, int y, int width, int height) {
        if (width <= grayBoxWidth && height <= grayBoxHeight) {
            drawRegion(grayBoxImage, 0, 0, width, height, 0, x, y, 0);
        } else if (width <= grayBoxWidth && height > grayBoxHeight) {
            byte row;
            for (row = 0; row < height / grayBoxHeight; row++) {
                drawRegion(grayBoxImage, 0, 0, width, grayBoxHeight, 0, x, y + row * grayBoxHeight, 0);
            }
            if (height % grayBoxHeight > 0) {
                drawRegion(grayBoxImage, 0, 0, width, height % grayBoxHeight, 0, x, y + row * grayBoxHeight, 0);
            }
        } else if (width > grayBoxWidth && height <= grayBoxHeight) {
            byte column;
            for (column = 0; column < width / grayBoxWidth; column++) {
                drawRegion(grayBoxImage, 0, 0, grayBoxWidth, height, 0, x + column * grayBoxWidth, y, 0);
            }
            if (width % grayBoxWidth > 0) {
                drawRegion(grayBoxImage, 0, 0, width % grayBoxWidth, height, 0, x + column * grayBoxWidth, y, 0);
            }
        } else if (width > grayBoxWidth && height > grayBoxHeight) {
            byte row = 0;
            byte column;
            for (column = 0; column < width / grayBoxWidth; column++) {
                for (row = 0; row < height / grayBoxHeight; row++) {
                    drawRegion(grayBoxImage, 0, 0, grayBoxWidth, grayBoxHeight, 0, x + column * grayBoxWidth, y + row * grayBoxHeight, 0);
                }
            }
            if (width % grayBoxWidth > 0) {
                for (row = 0; row < height / grayBoxHeight; row++) {
                    drawRegion(grayBoxImage, 0, 0, width % grayBoxWidth, grayBoxHeight, 0, x + column * grayBoxWidth, y + row * grayBoxHeight, 0);
                }
                drawRegion(grayBoxImage, 0, 0, width % grayBoxWidth, height % grayBoxHeight, 0, x + column * grayBoxWidth, y + row * grayBoxHeight, 0);
            }
            if (height % grayBoxHeight > 0) {
                byte lastColumn;
                for (lastColumn = 0; lastColumn < width / grayBoxWidth; lastColumn++) {
                    drawRegion(grayBoxImage, 0, 0, grayBoxWidth, height % grayBoxHeight, 0, x + lastColumn * grayBoxWidth, y + row * grayBoxHeight, 0);
                }
                drawRegion(grayBoxImage, 0, 0, width % grayBoxWidth, height % grayBoxHeight, 0, x + lastColumn * grayBoxWidth, y + row * grayBoxHeight, 0);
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
        g.fillRect(x + 30 - 1, y, width - 60 + 1, 15);
        g.setColor(4671303);
        g.fillRect(x + 30, y + 1, width - 60, 13);
        if (leftArrowTicks > 0) {
            drawRegion(selectorImage, 0, 24, 30, 15, 0, x, y, 0);
            leftArrowTicks--;
        } else {
            drawRegion(selectorImage, 0, 9, 30, 15, 0, x, y, 0);
        }
        if (rightArrowTicks > 0) {
            drawRegion(selectorImage, 0, 24, 30, 15, 2, x + width, y, 24);
            rightArrowTicks--;
        } else {
            drawRegion(selectorImage, 0, 9, 30, 15, 2, x + width, y, 24);
        }
        if (showArrows) {
            drawRegion(selectorImage, 0, 0, 10, 9, 0, x + 15, y + 3, 0);
            drawRegion(selectorImage, 10, 0, 9, 9, 0, x + width - 15, y + 3, 24);
        }
        drawNumber(smallNumberImage, current + 1, smallNumberImage.getHeight() / 2, smallNumberImage.getHeight() / 2, x + (width >> 1) - 3, y + 5, 1, 1, g);
        drawRegion(selectorImage, 19, 2, 5, 5, 0, x + (width >> 1) - 2, y + 5, 0);
        drawNumber(smallNumberImage, total, smallNumberImage.getHeight() / 2, smallNumberImage.getHeight() / 2, x + (width >> 1) + 5, y + 5, 1, 0, g);
    }



    /**
     * Draws a number from a strip of ten digit glyphs. Alignment 0 draws
     * rightwards from x, 1 leftwards ending at x, 2 centred on x.
     */
    public static int drawNumber(Image image, int value, int srcY, int height, int x, int y, int spacing, int align, Graphics g) {
        int digitWidth = image.getWidth() / 10;
        int clipHeight = height;
        String text = Integer.toString(value);
        if (align == 0) {
            for (int i = 0; i < text.length(); i++) {
                int digit = text.charAt(i) - 48;
                g.setClip(x, y, digitWidth, clipHeight);
                g.drawImage(image, x + -digit * digitWidth, y - srcY, 0);
                x += digitWidth + spacing;
            }
        } else if (align == 1) {
            for (int i = text.length() - 1; i >= 0; i--) {
                int left = x - digitWidth;
                int digit = text.charAt(i) - 48;
                g.setClip(left, y, digitWidth, clipHeight);
                g.drawImage(image, left + -digit * digitWidth, y - srcY, 0);
                x = left - spacing;
            }
        } else if (align == 2) {
            x -= text.length() * digitWidth / 2;
            for (int i = 0; i < text.length(); i++) {
                int digit = text.charAt(i) - 48;
                g.setClip(x, y, digitWidth, clipHeight);
                g.drawImage(image, x + -digit * digitWidth, y - srcY, 0);
                x += digitWidth + spacing;
            }
        }
        bannerX = x;
        g.setClip(0, 0, 240, 320);
        return x;
    }



    private void drawSoftKey(int icon, boolean left, int offsetY, int offsetX) {
        if (icon != -1) {
            byte halfWidth = (byte) (softKeyWidth >> 1);
            byte halfHeight = (byte) (softKeyHeight >> 1);
            drawRegion(softKeyImage, left ? 0 : (int) halfWidth, 0, halfWidth, halfHeight, 0, left ? 1 + offsetX : 239 - halfWidth - offsetX, 319 - halfHeight + offsetY, 0);
            drawRegion(iconSheet, GameData.iconRects[icon][0], GameData.iconRects[icon][1], GameData.iconRects[icon][2], GameData.iconRects[icon][3], 0,
                    left ? 1 + offsetX + (halfWidth >> 1) : 239 - (halfWidth >> 1) - offsetX, 319 - (halfHeight >> 1) + offsetY, 3);
        }
    }



    private void drawSoftKeys(Graphics g, byte leftIcon, byte rightIcon, int offsetY, int offsetX) {
        drawSoftKey(leftIcon, true, offsetY, offsetX);
        drawSoftKey(rightIcon, false, offsetY, offsetX);
    }



    // Draws the current hero and the items it has equipped in their slots
    private void drawEquipment(Graphics g) {
        g.drawImage(userPropsBoxImage, slotPositions[0][0], slotPositions[0][1] - getScrollRemaining(), 0);
        g.drawImage(userPropsBoxImage, slotPositions[1][0], slotPositions[1][1] - getScrollRemaining(), 0);
        g.drawImage(userPropsBoxImage, slotPositions[2][0], slotPositions[2][1] - getScrollRemaining(), 0);
        g.drawImage(userPropsBoxImage, slotPositions[3][0], slotPositions[3][1] - getScrollRemaining(), 0);
        characterTasks[GameData.playerCodes[currentPlayer]].drawFrame(slotPositions[0][0], slotPositions[0][1] - getScrollRemaining(), 0);
        if (playerRecord.getItemArray() != null) {
            for (int i = 0; i < playerRecord.getItemArray().length; i++) {
                // Only items owned by the current hero are shown. Hand items with extra 0 go to
                // slot 2 and all others to slot 3.
                if (GameData.playerCodes[currentPlayer] == playerRecord.getItemArray()[i].getLinked()) {
                    if (playerRecord.getItemArray()[i].getIconSet() == PlayerData.KIND_PRIMARY) {
                        playerRecord.getItemArray()[i].drawFrame(slotPositions[0][0], slotPositions[0][1] - getScrollRemaining(), 0);
                    } else if (playerRecord.getItemArray()[i].getIconSet() == PlayerData.KIND_SECONDARY) {
                        playerRecord.getItemArray()[i].drawFrame(slotPositions[1][0], slotPositions[1][1] - getScrollRemaining(), 0);
                    } else if (playerRecord.getItemArray()[i].getIconSet() == PlayerData.KIND_TERTIARY) {
                        if (playerRecord.getItemArray()[i].getExtra() == 0) {
                            playerRecord.getItemArray()[i].drawFrame(slotPositions[2][0], slotPositions[2][1] - getScrollRemaining(), 0);
                        } else {
                            playerRecord.getItemArray()[i].drawFrame(slotPositions[3][0], slotPositions[3][1] - getScrollRemaining(), 0);
                        }
                    }
                }
            }
            return;
        }
    }



    public void drawGauge(Graphics g, int x, int y, int filled) {
        g.drawImage(gaugeImage, x, y, 3);
        for (byte i = 0; i < maxVolume; i++) {
            drawRegion(gaugePipImage, pipWidth * pipPositions.length, 0, pipWidth, pipHeight, 0, pipPositions[i][0], pipPositions[i][1], 3);
        }
        for (byte i = 0; i < filled; i++) {
            drawRegion(gaugePipImage, pipWidth * (pipPositions.length - 1 - i), 0, pipWidth, pipHeight, 0, pipPositions[i][0], pipPositions[i][1], 3);
        }
    }



    private void drawBox(Graphics g, int x, int y, int width, int height, int style, boolean bordered) {
        drawBoxBackground(g, x + 2, y + 3, width - 3, height - 5);
        drawBoxBorder(g, x + 4, y + 4, width - 7, height - 7);
        if (bordered) {
            g.setColor(0);
            g.drawRect(x, y, width, height);
            g.setColor(11045423);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(0);
            g.drawLine(x, y + height - 2, x + width, y + height - 2);
        }
    }



    public static void setVolume(int level) {
        if (soundEnabled) {
            int scaledLevel = level * 14;
            try {
                System.out.println(new StringBuffer("vol=").append(scaledLevel).toString());
                ((VolumeControl) bgmPlayer.getControl("VolumeControl")).setLevel(scaledLevel);
            } catch (Exception e) {
                logError(new StringBuffer("setVolume=").append(scaledLevel).toString(), e);
            }
        }
    }



    public static void playMusic(int track, int loopCount) {
        if (soundEnabled && track >= 0) {
            try {
                if (currentTrack != track) {
                    stopMusic();
                    currentTrack = track;
                    String path = new StringBuffer(String.valueOf(trackNames[track])).append(".mid").toString();
                    bgmPlayer = Manager.createPlayer("".getClass().getResourceAsStream(path), "audio/midi");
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
        currentTrack = -1;
        try {
            if (bgmPlayer != null) {
                bgmPlayer.stop();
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
        return stream.readByte();
    }



    public static int readUnsignedByte(DataInputStream stream) throws Exception {
        return stream.readByte() & 0xff;
    }



    public static int readUnsignedShort(DataInputStream stream) throws Exception {
        return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
    }



    public static short readShort(DataInputStream stream) throws Exception {
        return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
    }



    public static int readInt(DataInputStream stream) throws Exception {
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
                buffer[offset + count] = stream.readByte();
                count++;
            } catch (Exception e) {
                return -1;
            }
        }
        return count;
    }



    public static void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        try {
            graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        } catch (Exception e) {
        }
    }



    public static void logError(String where, Exception e) {
        graphics.setColor(16711680);
        graphics.drawString(where, 10, 10, 20);
        graphics.drawString(e.toString(), 0, 50, 20);
        System.out.println(new StringBuffer("Catch Exception in: ").append(where).toString());
        e.printStackTrace();
    }



    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {}
        return image;
    }



    public static void resetClip() {
        graphics.setClip(0, 0, 240, 320);
    }


    /** Per-player battle key sets, index 0 = player one (the keypad), 1 = player two (the AI). */
    public static int[] tapKeys = new int[2];
    public static int[] downKeys = new int[2];
    public static int[] dashKeys = new int[2];

    /** Turns a MIDP key code into the key bit that the screens test. */
    private int keyBit(int code) {
        if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
            return 1 << (4 + code - Canvas.KEY_NUM0);
        }
        switch (code) {
            case Canvas.KEY_STAR:
                return 16384;
            case Canvas.KEY_POUND:
                return 32768;
            case -6:
                return 65536;
            case -7:
                return 131072;
        }
        int action = 0;
        try {
            action = getGameAction(code);
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 8;
            case Canvas.FIRE:
                return 1048576;
        }
        return 0;
    }

    protected void keyPressed(int code) {
        int bit = keyBit(code);
        if (showResumeHint) {
            if (bit == 32768) {
                showResumeHint = false;
            }
            return;
        }
        keyStateBits |= bit;
        unseenKeys |= bit;
        tapKeys[0] |= bit;
        downKeys[0] |= bit;
        if ((bit == 4 || bit == 8 || bit == 256 || bit == 1024) && bit == lastKey && keyHoldTime > 0) {
            dashKeys[0] |= bit;
        }
        lastKey = bit;
        keyHoldTime = 6;
    }

    /** Keys pressed since the last frame ended, and those of them already let go again. */
    public static int unseenKeys, releasedKeys;

    protected void keyReleased(int code) {
        int bit = keyBit(code);
        // A press no frame has seen yet is let go only when the next frame ends.
        if ((unseenKeys & bit) != 0) {
            releasedKeys |= bit;
        } else {
            keyStateBits &= ~bit;
        }
        downKeys[0] &= ~bit;
    }

    public static boolean isKeyPressed(int mask) {
        return (keyStateBits & mask) != 0;
    }

    public static boolean anyKeyPressed() {
        return keyStateBits != 0;
    }

    public static void clearKeys() {
        keyStateBits = 0;
    }

    public static boolean isKeyHeld(int mask) {
        return (downKeys[0] & mask) != 0;
    }

    private static int playerIndex(Actor a) {
        return (a == Actor.playerOne) != Link.client ? 0 : 1;
    }

    public static boolean isTapped(Actor a, int mask) {
        return (tapKeys[playerIndex(a)] & mask) != 0;
    }

    public static boolean isDown(Actor a, int mask) {
        return (downKeys[playerIndex(a)] & mask) != 0;
    }

    public static boolean isDoubleTapped(Actor a, int mask) {
        return (dashKeys[playerIndex(a)] & mask) != 0;
    }

    public static void addTap(int mask) {
        tapKeys[1] |= mask;
    }

    public static void addDown(int mask) {
        downKeys[1] |= mask;
    }

    public static void addDoubleTap(int mask) {
        dashKeys[1] |= mask;
    }

    public static void clearPressFlags() {
        tapKeys[1] = 0;
        downKeys[1] = 0;
        dashKeys[1] = 0;
    }

    /**
     * Loads actor type `type`: its layout into actorTemplates[type] (a TileLayer) and, when
     * withImage is true, its sheet into frames[type] (a Frame). Every caller passes true; with
     * false only the layout is loaded (frames[type] is left as it was).
     * The callers wire frames[type] into actorTemplates[type].renderer themselves.
     *
     * Files:
     *   sheet:  resourceFiles[type], PNG bytes whatever the extension, e.g. /hero01.img;
     *           types past resourceFiles (only 38) have no sheet.
     *   layout: the same name with ".dat" in place of ".img", e.g. /hero01.dat; type 38 uses
     *           /actor38.dat.
     * Layout file, all big-endian:
     *   1. the section TileLayer.load reads (version u32, kind u16, F tiles {w,h s16}, E entries,
     *      part total, entries, M motions, box count - 1, boxes);
     *   2. u16 T, then T x {x, y, w, h} s16: the source rectangle of tile t in the sheet image.
     */
    public static void loadActorData(int type, boolean withImage) throws Exception {
        if (actorTemplates == null) {
            actorTemplates = new TileLayer[resourceCount];
        }
        if (frames == null) {
            frames = new Frame[resourceCount];
        }
        String sheetPath = null;
        String dataPath;
        if (type < resourceFiles.length) {
            sheetPath = resourceFiles[type];
            // Some entries lack the leading slash; resources are looked up from the jar root.
            if (!sheetPath.startsWith("/")) {
                sheetPath = "/" + sheetPath;
            }
            if (sheetPath.endsWith(".img")) {
                dataPath = sheetPath.substring(0, sheetPath.length() - 4) + ".dat";
            } else {
                dataPath = sheetPath + ".dat";
            }
        } else {
            dataPath = "/actor" + type + ".dat";
        }
        java.io.InputStream in = GameCanvas.class.getResourceAsStream(dataPath);
        if (in == null) {
            throw new java.io.IOException("no actor data " + dataPath);
        }
        java.io.DataInputStream dis = new java.io.DataInputStream(in);
        try {
            TileLayer layer = new TileLayer();
            layer.load(dis, type);
            int tileCount = readUnsignedShort(dis);
            short[] rects = new short[tileCount * 4];
            for (int i = 0; i < rects.length; i++) {
                rects[i] = readShort(dis);
            }
            actorTemplates[type] = layer;
            if (withImage && sheetPath != null) {
                Image sheet = loadImage(sheetPath);
                // TileLayer.draw falls back to this image (tile at source 0,0) when renderer is null.
                layer.image = sheet;
                frames[type] = new Frame(sheet, rects);
                if (type >= 0 && type <= 5) {
                    // Player two's renderer when both players picked the same hero (Actor.render).
                    // It shares player one's sheet.
                    playerTwoFrame = new Frame(sheet, rects);
                }
            }
        } finally {
            dis.close();
        }
    }

    /**
     * Text table file (/menufont.bin for menuText, /texts.bin for texts). All big-endian:
     *   u16 K              glyph count
     *   K x 18 bytes       one glyph: a 12 x 12 one-bit bitmap, rows top to bottom, 12 bits per row
     *                      packed with no padding, most significant bit first (pixel row r,
     *                      column c is bit r*12+c of the 144-bit string; bit set = draw in colour)
     *   u16 N              entry count
     *   N x { u16 L, L x u16 glyph index (< K) }
     * Entry i becomes a byte[L][] whose element j is the 18-byte glyph array of its index. Equal
     * glyphs share one array, so the drawing code must not change them. An entry with L = 0 is a
     * byte[0][] (draws nothing).
     */
    public static byte[][][] readTextTable(String path) throws Exception {
        java.io.InputStream in = GameCanvas.class.getResourceAsStream(path);
        if (in == null) {
            throw new java.io.IOException("no text table " + path);
        }
        java.io.DataInputStream dis = new java.io.DataInputStream(in);
        try {
            int glyphCount = readUnsignedShort(dis);
            byte[][] glyphs = new byte[glyphCount][18];
            for (int i = 0; i < glyphCount; i++) {
                readBytes(dis, glyphs[i], 0, 18);
            }
            int entryCount = readUnsignedShort(dis);
            byte[][][] table = new byte[entryCount][][];
            for (int i = 0; i < entryCount; i++) {
                int length = readUnsignedShort(dis);
                table[i] = new byte[length][];
                for (int j = 0; j < length; j++) {
                    table[i][j] = glyphs[readUnsignedShort(dis)];
                }
            }
            return table;
        } finally {
            dis.close();
        }
    }

    // Menu, task and item texts (the table menuText). Called at
    // load step 28 while menuText is null. On failure menuText stays null and the next pass retries.
    public static void loadMenuFont(String path) {
        try {
            menuText = readTextTable(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // System, help, loading and battle texts (the table `texts`), then the number table. Called
    // first in loadResources from the constructor, because the first loading screen already draws
    // texts[12] and texts[13].
    public static void loadTexts() {
        try {
            texts = readTextTable("/texts.bin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadStringTable("/strings.txt");
    }

    /**
     * The table of numbers (stringTable). File: ASCII text, one row per line
     * ('\n' ends a line, a '\r' before it is dropped; the last line may lack '\n'). Row i is line i:
     * a decimal integer or a comma-separated list of decimal integers, as parseInt and
     * GameData.parseShortList read them. Rows are kept as they are, with no trimming.
     */
    public static void loadStringTable(String path) {
        try {
            java.io.InputStream in = GameCanvas.class.getResourceAsStream(path);
            if (in == null) {
                throw new java.io.IOException("no string table " + path);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            int rows = 0;
            for (int i = 0; i < data.length; i++) {
                if (data[i] == '\n') {
                    rows++;
                }
            }
            if (data.length > 0 && data[data.length - 1] != '\n') {
                rows++;
            }
            String[] table = new String[rows];
            int row = 0;
            int start = 0;
            for (int i = 0; i <= data.length; i++) {
                if (i == data.length || data[i] == '\n') {
                    if (i == data.length && start == i) {
                        break;
                    }
                    int end = i;
                    if (end > start && data[end - 1] == '\r') {
                        end--;
                    }
                    table[row++] = new String(data, start, end - start);
                    start = i + 1;
                }
            }
            stringTable = table;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** Gap above the play field that TileLayer culls against; this screen has none. */
    public static final int topMargin = 0;

    /** Vertical offset that Actor.render adds to actors drawn in the world. */
    public static int cameraBias = 0;

    /** Skin index of player two's sheet (Actor.render); player one's is menuIndex. */
    public static int playerTwoSkin = 0;

    /** Ticks of paint since the canvas started. */
    public static void tickFrame() {
        tickCount++;
    }

    /** Counts down the double-tap window of the battle keys once per battle frame. */
    public static void updateTimers() {
        if (keyHoldTime > 0) {
            keyHoldTime--;
        }
    }

    /**
     * One logic tick of the battle: the tutorial events, then every live actor. The events come
     * first: they count a key only while player one stands (state 0), which the key then ends.
     */
    public void updateLogic() {
        if (hasFlag(1)) {
            processEvents();
        }
        updateEntities();
        // The one-shot battle keys of player one were seen by this tick.
        tapKeys[0] = 0;
        dashKeys[0] = 0;
    }

    /**
     * Both phones of a network game run the battle logic, each fighter driven by its own phone's
     * keys; the host judges the round (syncState). Alone, this phone runs it.
     */
    public static boolean isLogicTurn() {
        if (hasFlag(16) && Link.out != null) {
            // This phone's one-shot keys go out with the frame's packet; the other phone's drive
            // the other fighter (set 1; on the joining phone set 0 is player two's).
            Link.sentTap |= tapKeys[0];
            Link.sentDash |= dashKeys[0];
            tapKeys[1] = Link.remoteTap;
            downKeys[1] = Link.remoteDown;
            dashKeys[1] = Link.remoteDash;
            Link.remoteTap = Link.remoteDash = 0;
        }
        return true;
    }

    /**
     * Copies the canvas state into the actors' snapshot that the HUD and renderer read. In a
     * network game it sends this frame's packet; the joining phone takes the host's match state
     * (hp, wins, the clock, both fighters' places, the round's decision and end), and a pause on
     * the other side shows 78 here.
     */
    public static void syncState() {
        Actor.syncStats();
        if (!hasFlag(16) || Link.out == null) {
            return;
        }
        Link.send();
        if (Link.client && currentScreen == 10 && Link.remoteScreen == 65) {
            // The host ended the round: the joining phone ends it too, with the host's result.
            setState(65);
            endTimer = 0;
        }
        if (Link.client && currentScreen >= 65 && currentScreen <= 66 && Link.remoteScreen >= 65 && Link.remoteScreen <= 66) {
            Actor.playerStats[15] = Link.hostStats[15];
            Actor.playerStats[16] = Link.hostStats[16];
        }
        if (Link.client && currentScreen == 10 && Link.remoteScreen == 10) {
            int[] stats = { 0, 1, 15, 16 };
            for (int i = 0; i < stats.length; i++) {
                Actor.playerStats[stats[i]] = Link.hostStats[stats[i]];
            }
            Actor.playerOne.posX = Link.hostPos[0];
            Actor.playerOne.posY = Link.hostPos[1];
            Actor.playerTwo.posX = Link.hostPos[2];
            Actor.playerTwo.posY = Link.hostPos[3];
            roundTicksLeft = Link.hostStats[8];
            if (Link.hostPhase >= 0 && !roundDecided) {
                // The host decided the round (knock-out or time): the fighters take their poses.
                phaseState = Link.hostPhase;
                roundDecided = true;
            }
        }
        if (currentScreen == 77 && isKeyPressed(131072)) {
            setState(resumeStatus);
        } else if (Link.peerPaused && currentScreen != 77) {
            Link.peerPaused = false;
            resumeStatus = currentScreen;
            stopMusic();
            setState(78);
        }
    }

    /** Hook of the round-start announcer (64); nothing runs beside it. */
    public void updateBattle() {
    }

    /** Hook of the bonus stages (flag 8) while the announcer plays; nothing runs beside it. */
    public void updateTeam() {
    }

    /** Script cutscenes advance through the actors' own timelines (Actor.updateTimeline). */
    public static void updateScript() {
    }

    /** Nothing is bound to holding the up key in the world update. */
    public static void handleHeldKey() {
    }

    /** Levels drop their actors in resetWorld, which releaseBattleResources runs after this. */
    public static void reset(boolean all) {
    }

    public static boolean hasEntityFlag(int id, int mask) {
        return (entryValues[id] & mask) != 0;
    }

    public static boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }

    /** Big-endian short from two bytes (keyframe records). */
    public static short makeShort(byte high, byte low) {
        return (short) ((high << 8) | (low & 0xff));
    }

    /** Big-endian value of length bytes at offset; with signed, a short value is sign-extended. */
    public static int readBigEndian(byte[] data, int offset, int length, boolean signed) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        if (signed && length < 4) {
            int shift = 32 - length * 8;
            value = (value << shift) >> shift;
        }
        return value;
    }

    /** One-time set-up when the logos end: the number tables, the actor pool and the save data. */
    public void loadMenuResources() {
        try {
            Actor.loadLevel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initEntityPool();
        openRecords();
    }

    /** Drops the images only the start needs: the logos and the sound prompt. */
    public void freeResources() {
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = null;
        }
        soundPromptImage = null;
        System.gc();
    }

    /** Per-step hook of the title loaders (90, 96); their steps draw everything themselves. */
    public void updateLoadingScreen() {
    }

    public void initTaskSlots() {
        characterTasks = new UnitCard[6];
    }

    /** Before a battle loads: drop the menus and start the match for the chosen fighters. */
    public void prepareLoading() {
        releaseResources();
        Actor.initPlayer();
    }

    /**
     * Staged battle loader of screen 9, one step a frame up to loadProgress 100: the HUD and
     * portrait images, the stage, the actor types of both fighters, the battle texts, then the
     * level itself. At 100 the versus screen (99) follows, or the curtain (61) in the bonus
     * stages, which load no opponent portrait.
     */
    public void loadNextStep() {
        loadProgress += 10;
        try {
            switch (loadProgress) {
            case 10:
                loadImages();
                break;
            case 20:
                loadBackground();
                break;
            case 30:
                for (int type = 0; type < resourceCount; type++) {
                    if (type == leftSpriteType || type == rightSpriteType || usesResource(type) || type == 17
                            || type == 19 || type == 24 || (type == 22 && hasFlag(4)) || (type == 16 && hasFlag(1))) {
                        loadActorData(type, true);
                    }
                }
                break;
            case 40:
                battleText = readTextTable("/battletext.bin");
                if (versusImage == null) {
                    versusImage = loadImage("/versus.img");
                }
                break;
            case 50:
                setupLevel();
                initUnits();
                initCurtain();
                if (hasFlag(1)) {
                    initEvents();
                }
                break;
            case 100:
                if (hasFlag(16)) {
                    setState(79);
                } else if (hasFlag(8) || hasFlag(32)) {
                    setState(61);
                } else {
                    setState(99);
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Retry from round 1: the match stats of both players start again. */
    public void resetPlayers() {
        Actor.initPlayer();
    }

    /** Retry: the fade, flash, shake and highlight of the last round end. */
    public void resetEffects() {
        fadeActive = false;
        resetFade();
        bgDirty = false;
        shakeTicks = 0;
        highlightTicks = 0;
    }

    /** Retry: the stage is built again as for the next round. */
    public void resetStage() {
        resetWorld();
        setupLevel();
        initUnits();
        initCurtain();
        if (hasFlag(1)) {
            initEvents();
        }
    }

    /**
     * Draws one text entry: one 12 x 12 one-bit glyph per element, 12 px per cell, in the given
     * colour. A glyph holds 12 rows of glyph.length*8/12 bits, most significant bit first, with no
     * padding between rows (18 bytes = 12 bits per row). Each horizontal run of set bits is one
     * fillRect. A line holds max(1, width/12) cells; further cells wrap to lines 16 px lower.
     * align 0 starts each line at x, 2 centres each line on x, 1 makes each line end at x.
     * Returns the y of the last line drawn (y itself for a one-line or empty text); callers add
     * their own 15 or 16 px to go below it. A null text draws nothing and returns y. The glyph
     * arrays are shared between entries and are only read here.
     */
    public static int drawText(byte[][] t, Graphics g, int x, int y, int width, int align, int color) {
        if (t == null || t.length == 0) {
            return y;
        }
        g.setColor(color);
        int perLine = width / 12;
        if (perLine < 1) {
            perLine = 1;
        }
        int lineY = y;
        for (int start = 0; start < t.length; start += perLine) {
            if (start > 0) {
                lineY += 16;
            }
            int count = t.length - start;
            if (count > perLine) {
                count = perLine;
            }
            int lineX = x;
            if (align == 2) {
                lineX = x - (count * 12 >> 1);
            } else if (align == 1) {
                lineX = x - count * 12;
            }
            for (int i = 0; i < count; i++) {
                byte[] glyph = t[start + i];
                if (glyph == null || glyph.length == 0) {
                    continue;
                }
                int bitsPerRow = glyph.length * 8 / 12;
                int cellX = lineX + i * 12;
                for (int row = 0; row < 12; row++) {
                    int base = row * bitsPerRow;
                    int runStart = -1;
                    for (int col = 0; col <= bitsPerRow; col++) {
                        boolean set = false;
                        if (col < bitsPerRow) {
                            int bit = base + col;
                            set = ((glyph[bit >> 3] >> (7 - (bit & 7))) & 1) != 0;
                        }
                        if (set) {
                            if (runStart < 0) {
                                runStart = col;
                            }
                        } else if (runStart >= 0) {
                            g.fillRect(cellX + runStart, lineY + row, col - runStart, 1);
                            runStart = -1;
                        }
                    }
                }
            }
        }
        return lineY;
    }



    // A number in the caller's colour, left-aligned at x, one digit every 6 px. Returns the x just
    // past the last digit, where the callers place the next text.
    public static int drawNumber(int value, Graphics g, int x, int y, int color) {
        return drawNumberSpaced(value, g, x, y, 240, 0, color, 6);
    }



    /**
     * Draws value in decimal with the small system font, one digit centred in each spacing-px
     * cell. align 0 starts at x, 2 centres the number on x, 1 ends it at x. width is not used.
     * Returns the x after the last digit cell.
     */
    public static int drawNumberSpaced(int value, Graphics g, int x, int y, int width, int align, int color, int spacing) {
        String digits = Integer.toString(value);
        int length = digits.length();
        int startX = x;
        if (align == 2) {
            startX = x - (length * spacing >> 1);
        } else if (align == 1) {
            startX = x - length * spacing;
        }
        g.setColor(color);
        g.setFont(fontSmall);
        for (int i = 0; i < length; i++) {
            g.drawChar(digits.charAt(i), startX + i * spacing + (spacing >> 1), y, 17);
        }
        return startX + length * spacing;
    }



    // Content area of a panel: a flat grey fill, the grey box tile over it, then the two-tone
    // border.
    public void drawContentBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(3355443);
        g.fillRect(x, y, width, height);
        if (grayBoxImage != null && grayBoxWidth > 0 && grayBoxHeight > 0) {
            drawTiledBox(g, x, y, width, height);
        } else {
            drawBoxBorder(g, x, y, width, height);
        }
    }



    // Gold frame around a selected row or cell: a dark and a light gold outline, and the corners
    // of goldBoxImage (/BOX_Gold_brink.img) at the four corners, each at most half the box.
    public void drawHighlight(Graphics g, int x, int y, int width, int height) {
        g.setColor(9202206);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(16765272);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        if (goldBoxImage != null) {
            int cornerWidth = goldBoxImage.getWidth();
            int cornerHeight = goldBoxImage.getHeight();
            if (cornerWidth > width >> 1) {
                cornerWidth = width >> 1;
            }
            if (cornerHeight > height >> 1) {
                cornerHeight = height >> 1;
            }
            drawRegion(goldBoxImage, 0, 0, cornerWidth, cornerHeight, 0, x, y, 20);
            drawRegion(goldBoxImage, 0, 0, cornerWidth, cornerHeight, 2, x + width, y, 24);
            drawRegion(goldBoxImage, 0, 0, cornerWidth, cornerHeight, 1, x, y + height, 36);
            drawRegion(goldBoxImage, 0, 0, cornerWidth, cornerHeight, 3, x + width, y + height, 40);
        }
    }



    // Full-screen background of the loading, volume and ending screens: the tiled menu background
    // (backBuffer, made in the constructor), plus the title clouds and glow once step 27 has
    // loaded them.
    public void drawLoadingBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (backBuffer != null) {
            g.drawImage(backBuffer, 0, 0, 0);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (cloudImage != null) {
            drawClouds(g);
        }
        if (glowImage != null) {
            drawGlowStrips(g);
        }
    }



    // The frozen stage behind the pause, volume, help and versus screens: the stage image at the
    // current scroll, or the menu background when no stage is loaded.
    public void drawPauseBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (background != null) {
            g.drawImage(background, -scrollX, 0, 0);
        } else {
            drawBackgroundImage(g);
        }
    }



    // Moving clouds and glow strips over the title picture.
    public void drawTitleEffects(Graphics g) {
        drawClouds(g);
        drawGlowStrips(g);
    }



    // Name plate of the selected character: its bar of /chooseplayname.img (cursorBarImage,
    // rows in GameData.cursorRects). Ids without a row draw nothing.
    public void drawCharacterInfo(Graphics g, byte character) {
        if (cursorBarImage != null && character >= 0 && character < GameData.cursorRects.length) {
            drawNamePlate(g, character);
        }
    }


    /**
     * Step 29 of the menu loader: the images that the menus draw and that no other step loads.
     */
    public void loadCommonImages(boolean menuImages) {
        if (menuDecorImage == null) {
            menuDecorImage = loadImage("/menudecor.img");
        }
        if (dialogBox == null) {
            dialogBox = loadImage("/dialogbox.img");
        }
        if (headerImage == null) {
            headerImage = loadImage("/header.img");
        }
    }

    /** Network battle paused by the phone: the other side is told through the link. */
    public static void pauseNetworkGame() {
        resumeStatus = currentScreen;
        clearKeys();
        setState(77);
    }

    /** Screen 79 waits until the other side has loaded the fight too. */
    public void updateWaitScreen() {
        Link.send();
        if (Link.remoteScreen == 79 || Link.remoteScreen == 99 || Link.remoteScreen == 61) {
            setState(99);
        }
    }
}
