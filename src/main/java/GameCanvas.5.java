import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * This one canvas draws every screen. paint() is both renderer and state machine, switching on
 * gameStatus once per frame.
 */
public class GameCanvas extends Canvas implements Runnable {
	// When set, paint() only shows the "press # to return" hint.
	public boolean showResumeHint = false;
	public static Animation[] animations;
	public static Animation cursorAnimation;
	public static ActorTemplate[] actorTemplates;
	public static int[] scoreTable;
	public static short[] frameData;
	public static int randomSeed;
	public static int cameraX;
	public static int loopIndex;
	public static long[] timestamps;
	public static short[] mapData;
	public static int characterLevel;
	private Image promoImage = null;
	private Font font = Font.getFont(0, 0, 8);
	public static Image[] effectImages;
	public boolean firstFrame = true;
	public int menuState;
	public Image num03Image;
	public static Image portraitImage;
	public static Image opponentPortraitImage;
	public Image backgroundImage;
	public static int tickCount;
	public static int characterId;
	public static int opponentId;
	public static int shakeOffset;
	public static int viewHeight;
	public static int stageIndex;
	public static int animationFrame;
	public static int earnedMoney;
	public static int stageBonus;
	public static int timeBonus;
	public static int hitBonus;
	public static int hitCount;
	public static int lastKey;
	public static int idleTicks;
	public static boolean bonusRound;
	public static boolean[] playersReady;
	public static int rankIndex;
	public static int loadProgress;
	public static int gameStatus;
	public static int frameCount;
	public static byte phase;
	/**
	 * This is cached from the first paint call and reused for all later frames.
	 */
	public static Graphics graphics;
	public int lastStatus;
	public int logoTimer;
	public static int endTimer;
	public static int resumeStatus;
	public static Image[] logoImages;
	public static int keyHoldTime;
	public static boolean soundOn;
	public static int roundCount;
	public static String[] strings;
	public static byte[][][] menuText;
	public static byte[][][] dialogText;
	public static int teamSize;
	public static Actor hitEffect;
	public static Actor[] starEffects;
	public static Actor flashEffect;
	public static Actor menuEffect;
	public Image lowerMenuImage;
	public Image menuHelpImage;
	public Image panelImage;
	public Actor menuActor;
	public Image allPropsBoxImage;
	public static PlayerRecord playerRecord;
	public Actor cursorActor;
	public static Actor uiActor;
	public static Actor portraitActor;
	public static Vector serverList;
	public static int[] itemWidths;
	public static int[] itemScroll;
	public static byte optionIndex;
	public static boolean[] optionFlags;
	public static boolean paused;
	public static boolean curtainActive;
	public static int inputDelay;
	public static int pauseIndex;
	public int cursorY;
	public int cursorX;
	public int blinkTimer;
	public Image userPropsBoxImage;
	public static Image smallNumberImage;
	public static Image numberImage;
	public static Image moneyImage;
	public static byte moneyWidth;
	public static Image bigNumberImage;
	public Image arrowImage;
	public byte direction;
	public static byte subMenuIndex;
	public byte modeIndex;
	public static Image propsBackImage;
	public static Image propsFrameImage;
	public static Image propsSpecialImage;
	public static Image propsWeaponImage;
	public static Image propsLineImage;
	public Image goldBorderImage;
	public Image userIconImage;
	public Image userCloudImage;
	public int iconWidth;
	public int iconHeight;
	public Image gridImage;
	public Image playerNameImage;
	public static Image soundPromptImage;
	public boolean versusMode;
	public static boolean[] keyStates;
	public static boolean[] itemUnlocked;
	public static byte confirmDelay;
	public static byte rouletteDelay;
	public static byte rouletteTicks;
	public static byte selectedCharacter;
	public static byte rouletteCharacter;
	public static boolean rouletteActive;
	public static boolean showRequirement;
	public static boolean showDetail;
	/**
	 * This is the shake countdown. paint jitters for values 1 to 8 and counts down one per frame.
	 */
	public static int shakeTicks;
	public static int pendingRequests;
	public static int detailScroll;
	/**
	 * This is set when a scrolling text page opens. The next frame measures into textHeight and
	 * clears it.
	 */
	public static boolean measureText;
	public static int textHeight;
	public static int marqueeX;
	public static int selectedIndex;
	public static int page;
	public static int pageRow;
	public static int mainMenuIndex;
	public static boolean confirmExit;
	public static int helpPage;
	public static int scrollOffset;
	public static boolean showRetryDialog;
	/**
	 * This is the step counter for the staged loading screens, raised once per frame when input is
	 * allowed.
	 */
	public static int loadStep;
	public static int settingValue;
	public static int highlightTicks;
	public static int highlightDuration;
	public static int curtainGap;
	public static int startDelay;
	public static Image versusImage;
	public static byte scrollPos;
	public static Image loadingTitleImage;
	public Image titleImage;
	public static int titleWidth;
	public static int titleHeight;
	public Image titleCloudImage;
	public Image titleGlowImage;
	public Image titleMenuImage;
	public Image mainMenuTextImage;
	public static int menuTextWidth;
	public static int menuTextHeight;
	public Image fadeImage;
	public static int fadeStep;
	public static Image anyKeyImage;
	public static byte blinkCounter;
	public static Image rankImage;
	public static Image rankFrameImage;
	public int selection;
	public static byte difficulty;
	public Image levelBackImage;
	public final int baseWidth;
	public final int baseHeight;
	public Image task1Image;
	public Image task2Image;
	public final short[] layoutTable;
	public static int slideY;
	public static int slideOutX;
	public static int slideInX;
	public static int panelOffsetY;
	public static int leftDecorX;
	public static int rightDecorX;
	public static int decorY;
	public static int decorFrame;
	public static int menuX;
	public static int menuY;
	public static int menuWidth;
	public static int menuHeight;
	public static int contentX;
	public static int contentY;
	public static int contentWidth;
	public static int contentHeight;
	public byte leftArrowTicks;
	public byte rightArrowTicks;
	public byte transitionStep;
	public Task[] characterTasks;
	private final int maxVolume;
	public static Player musicPlayer;
	public static int volume;

	/**
	 * This runs one frame: screen shake, transition hooks, the current screen's drawing and input,
	 * and the frame counter. Soft keys are released last.
	 */
	public void paint(Graphics g) {
		if (showResumeHint) {
			g.setColor(0);
			g.drawRect(0, 0, 240, 320);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.drawString("\u6309#\u952e\u8fd4\u56de\u6e38\u620f", 120, 160, 0x10 | 1);
			return;
		}
		// Only the first Graphics handed to paint is cached. Most screens draw through the cache
		// and a few draw to g, so a clip or translation set on one reaches the other only if they
		// are the same object.
		if (graphics == null) {
			graphics = g;
		}
		try {
			// screen shake: jitter the origin while ticks remain
			if (shakeTicks > 0) {
				// Each translate adds to the cached graphics object's origin. Counting down from
				// 8, the x offsets are -2, +2, -2, +2, +1, -1, +1, -1 and the y offsets are -2,
				// +2, -2, +2, -1, +1, -1, +1. Both sum to zero, so the origin ends where it began.
				// Start the count at an even value no higher than 8. An odd start such as 7 leaves
				// x at +2 when it runs out, and values above 8 only count down through the default
				// branch.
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
			hasMode(16);
			// Transition hook. Leaving the wait screens 77 and 78 or the pause menu 11 frees the
			// menu effect's actor type. It restarts the opponent track unless the new status is
			// 88, 89 or the loading screen 81.
			if (lastStatus != gameStatus) {
				if (lastStatus == 78 || lastStatus == 77 || lastStatus == 11) {
					releaseActorType(menuEffect.typeId);
					if (gameStatus != 88 && gameStatus != 89 && gameStatus != 81) {
						playSound(4 + opponentId, -1);
					}
					if (lastStatus == 88 || gameStatus == 89) {
						stopMusic();
					}
				}
				System.out.println(new StringBuffer("s_gameStatus=").append(gameStatus).toString());
			}
			// This is recorded before the switch. A status changed inside a screen this frame
			// therefore shows up as a transition on the next paint.
			lastStatus = gameStatus;
			screens: switch (gameStatus) {
			case -1000:
				drawStartup();
				break;
			case 0:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				logoTimer++;
				// Each of the three logos shows for 30 frames. At 90, the sound prompt (100)
				// follows.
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
				setGameStatus(100);
				loadMenuResources();
				logoTimer = 0;
				break;
			case 1:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.drawString("\u4efb\u610f\u952e\u5f00\u59cb", 120, 160, 17);
				if (anyKeyPressed()) {
					setGameStatus(7);
				}
				break;
			case 5:
				if (isKeyPressed(1048576)) {
					stopMusic();
					exitGame();
				}
				break;
			case 6: {
				drawMenuBackground(graphics);
				drawTitleFrame(graphics, 275);
				graphics.setClip(contentX, contentY - slideY + panelOffsetY - 8, contentWidth, contentHeight);
				int startY = contentY;
				// Nothing is drawn on the measuring frame. textHeight is set to a fixed 360
				// instead of being measured.
				if (!measureText) {
					g.setColor(16777215);
					for (int line = 0; line < aboutLines.length; line++) {
						g.setFont(font);
						g.drawString(aboutLines[line], contentX + 88,
								contentY + 25 * line - scrollOffset - slideY + panelOffsetY - 8, 1 | 0x10);
					}
				} else {
					textHeight = 360;
					measureText = false;
				}
				graphics.setClip(0, 0, 240, 320);
				int maxScroll = 0;
				if (textHeight - contentY - contentHeight > 0) {
					// Each scroll step is 15 px. For example, 360 - 60 - 180 = 120 gives maxScroll
					// 9.
					maxScroll = (textHeight - contentY - contentHeight) / 15 + 1;
					drawScrollBar(graphics, contentX + contentWidth, contentY - slideY + panelOffsetY,
							contentHeight - 15, scrollPos, maxScroll + 1);
				}
				drawTitleBar(graphics, (byte) 5, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (isKeyPressed(131072)) {
						switchGameStatus(7);
						break;
					}
					if (!isKeyPressed(1) && !isKeyPressed(64)) {
						if (!isKeyPressed(2) && !isKeyPressed(4096)) {
							break;
						}
						// scrollOffset is clamped to the overflow height and scrollPos to
						// maxScroll separately, so the bar and the text can stop on different
						// presses.
						scrollOffset += 15;
						scrollPos++;
						if (textHeight - contentY - contentHeight > 0) {
							if (scrollOffset > textHeight - contentY - contentHeight) {
								scrollOffset = textHeight - contentY - contentHeight;
							}
						} else {
							scrollOffset = 0;
						}
						if (scrollPos > maxScroll + 0) {
							scrollPos = (byte) (maxScroll + 0);
						}
						break;
					}
					scrollOffset -= 15;
					scrollPos--;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					if (scrollPos < 0) {
						scrollPos = 0;
					}
				}
				break;
			}
			case 7:
				drawMainMenu(graphics, menuX - getMenuOffset(), menuY, mainMenuIndex);
				if (Main.showPromo) {
					g.setColor(0);
					g.fillRect(0, 0, 240, 320);
					g.drawImage(promoImage, 120, 160, 3);
					g.setColor(16777215);
					g.setFont(font);
					g.drawString("\u786e\u5b9a", 5, 320 - font.getHeight() - 5, 20);
					g.drawString("\u9000\u51fa", 235, 320 - font.getHeight() - 5, 24);
					if (isKeyPressed(65536)) {
						Main.showPromo = false;
						new Thread() {
							public void run() {
								try {
									((MIDlet) Main.instance)
											.platformRequest("http://portal.example/channel.do?url=http://games.example/wap/s.do?j=3channel");
								} catch (Exception e) {
								}
							}
						}.start();
						exitGame();
					} else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(131072)) {
						exitGame();
					}
					clearKeys();
					// Returning here skips frameCount++ and the soft-key release at the end of
					// paint. clearKeys handles the input instead.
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
						// above, and every choice there calls exitGame.
						Main.showPromo = true;
						stopMusic();
					}
					// This consumes the keys so the menu handling below does not act on the same
					// press.
					clearKeys();
				} else {
					drawSoftKeys(graphics, (byte) 0, (byte) 3, 0);
				}
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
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
								switchGameStatus(GameData.mainMenuItems[mainMenuIndex]);
								playEffect((byte) 1, 1);
								break;
							}
							confirmExit = true;
							break;
						}
						mainMenuIndex++;
						if (mainMenuIndex > GameData.mainMenuItems.length - 1) {
							mainMenuIndex = 0;
						}
						onMainMenuMoved();
						playEffect((byte) 0, 1);
						break;
					}
					mainMenuIndex--;
					if (mainMenuIndex < 0) {
						mainMenuIndex = GameData.mainMenuItems.length - 1;
					}
					onMainMenuMoved();
					playEffect((byte) 0, 1);
				}
				break;
			case 8: {
				drawMenuBackground(graphics);
				drawTitleFrame(graphics, 293);
				drawText(menuText[147], graphics, contentX + 22, contentY + 4 - slideY + panelOffsetY, 240, 0, 4169091);
				drawText(menuText[149], graphics, contentX + 119, contentY + 4 - slideY + panelOffsetY, 240, 0, 4169091);
				// There are nine tasks per page. With 20 tasks, pageCount is 3 and lastPageRows is
				// 2. With exactly 18, the remainder is 0, so pageCount stays 2 and the last page
				// keeps 9 rows.
				int pageCount = playerRecord.getTasks().length / 9;
				int lastPageRows = 9;
				if (playerRecord.getTasks().length % 9 != 0) {
					pageCount++;
					lastPageRows = playerRecord.getTasks().length % 9;
				}
				// selectedIndex is derived afresh each frame from page and row, for example page
				// 1, row 3 gives 12.
				selectedIndex = pageRow + page * 9;
				int rowHeight = 18;
				for (int row = 0; row < 9; row++) {
					if (row + page * 9 < playerRecord.getTasks().length) {
						drawListCursor(graphics, contentX + 3 + 4 - 10, contentY + 19 + row * rowHeight - slideY + panelOffsetY,
								false);
						playerRecord.getTasks()[row + page * 9].drawEntry(graphics, contentX + 3 + 4,
								contentY + 3 + 19 + row * rowHeight - slideY + panelOffsetY, false);
					}
					if (row == pageRow) {
						drawListCursor(graphics, contentX + 3 + 4 - 10, contentY + 19 + row * rowHeight - slideY + panelOffsetY,
								true);
					}
				}
				drawPageIndicator(graphics, contentX - 2, contentY + contentHeight + 19 + 9 - slideY + panelOffsetY, 158,
						page, pageCount, true);
				drawTitleBar(graphics, (byte) 9, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				if (showRequirement) {
					// lists the tasks that must be finished first
					int boxX = 23;
					int boxY = 114;
					int boxWidth = 195;
					int boxHeight = 79;
					int lines = 1;
					// Without a second requirement, the box loses one 12 px line.
					if (playerRecord.getTasks()[selectedIndex].getSecondRequiredId() == -1) {
						boxHeight -= 12;
					}
					drawDialog(graphics, boxX, boxY, boxWidth, boxHeight);
					byte textX = (byte) (boxX + 14);
					boxY += 11;
					drawText(menuText[161], graphics, textX, boxY, 240, 0, 16777215);
					if (playerRecord.getTasks()[selectedIndex].getRequiredId() != -1) {
						for (int t = 0; t < playerRecord.getTasks().length; t++) {
							if (playerRecord.getTasks()[t].getId() == playerRecord.getTasks()[selectedIndex]
									.getRequiredId()) {
								drawText(menuText[playerRecord.getTasks()[t].getNameId()], graphics, textX, boxY + 15,
										240, 0, 16711680);
								lines++;
							}
						}
					}
					if (playerRecord.getTasks()[selectedIndex].getSecondRequiredId() != -1) {
						for (int t = 0; t < playerRecord.getTasks().length; t++) {
							if (playerRecord.getTasks()[t].getId() == playerRecord.getTasks()[selectedIndex]
									.getSecondRequiredId()) {
								drawText(menuText[playerRecord.getTasks()[t].getNameId()], graphics, textX, boxY + 30,
										240, 0, 16711680);
								lines++;
							}
						}
					}
					// lines counts the header plus each requirement name found, so the closing
					// text lands below them. With one name it sits at boxY + 30.
					drawText(menuText[162], graphics, textX, boxY + lines * 15, 240, 0, 16777215);
					if (isKeyPressed(131072)) {
						showRequirement = false;
					}
					// Clearing here keeps the list navigation below from also reacting to this
					// press.
					clearKeys();
				} else if (showDetail) {
					int outerX = GameData.layouts[5][4];
					int outerY = GameData.layouts[5][5];
					int outerWidth = GameData.layouts[5][6];
					int outerHeight = GameData.layouts[5][7];
					int innerX = GameData.layouts[5][8];
					int innerY = GameData.layouts[5][9] - 8;
					int innerWidth = GameData.layouts[5][10];
					int innerHeight = GameData.layouts[5][11] + 16;
					drawPanel(graphics, outerX, outerY - 10, outerWidth, outerHeight + 10, 0);
					drawContentBox(graphics, innerX, innerY, innerWidth, innerHeight);
					drawText(menuText[163], graphics, innerX + 6, innerY + 8, 240, 0, 16777215);
					drawHighlight(graphics, innerX + 4, innerY + 23, innerWidth - 8, 104);
					graphics.setClip(innerX + 4 + 2, innerY + 23 + 2, innerWidth - 8 - 4, 100);
					// The first frame after opening keeps the height returned by drawDescription;
					// later frames only draw.
					if (measureText) {
						measureText = false;
						textHeight = playerRecord.getTasks()[selectedIndex].drawDescription(graphics, innerX + 4 + 4,
								innerY + 23 + 4 - detailScroll, innerWidth - 8 - 6);
					} else {
						playerRecord.getTasks()[selectedIndex].drawDescription(graphics, innerX + 4 + 4,
								innerY + 23 + 4 - detailScroll, innerWidth - 8 - 6);
					}
					graphics.setClip(0, 0, 240, 320);
					int maxScroll = 0;
					// 80 is the scrollable window here, and maxScroll counts 15 px steps. For
					// example, textHeight 300 with innerY + 25 at 100 gives 120 / 15 + 1 = 9.
					if (textHeight - (innerY + 23 + 2) - 80 > 0) {
						maxScroll = (textHeight - (innerY + 23 + 2) - 80) / 15 + 1;
						drawScrollBar(graphics, innerX + 4 + 2 + innerWidth - 8 - 8, innerY + 23 + 2, 96, scrollPos,
								maxScroll + 1);
					}
					drawText(menuText[165], graphics, innerX + 4 + 10, innerY + 42 + 64 + 39, 240, 0, 16777215);
					drawHighlight(graphics, innerX + 4 + 91, innerY + 42 + 64 + 29, 34, 34);
					playerRecord.getTasks()[selectedIndex].drawIcon(graphics, 0, innerX + 4 + 91,
							innerY + 42 + 64 + 29 - 2);
					drawHighlight(graphics, innerX, innerY + innerHeight + 6, innerWidth, 20);
					graphics.setClip(innerX + 2, innerY + innerHeight + 6, innerWidth - 3, 20);
					int textWidth = playerRecord.getTasks()[selectedIndex].drawRewardText(graphics, 0,
							innerX + 3 - marqueeX, innerY + innerHeight + 6 + 4);
					graphics.setClip(0, 0, 240, 320);
					// scroll the reward line as a marquee when it is wider than the box
					if (textWidth > innerWidth) {
						marqueeX += 4;
						// Once the text has fully scrolled past, it restarts from -innerWidth. For
						// example, width 300 in a 150 box runs marqueeX from -150 in steps of 4
						// until it passes 300.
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
								scrollPos++;
								if (scrollPos > maxScroll) {
									scrollPos = (byte) maxScroll;
								}
							}
						} else {
							detailScroll -= 15;
							if (detailScroll < 0) {
								detailScroll = 0;
							}
							scrollPos--;
							if (scrollPos < 0) {
								scrollPos = 0;
							}
						}
					} else {
						opponentId = -1;
						// Task mode 2 selects mode 32; mode 1 and any other value select mode 8.
						if (playerRecord.getTasks()[selectedIndex].getMode() == 1) {
							setMode(8);
						} else if (playerRecord.getTasks()[selectedIndex].getMode() == 2) {
							setMode(32);
						} else {
							setMode(8);
						}
						resetModes();
						setMode(512);
						// Task ids map to stage ids in two ranges: ids of 11 and up subtract 11,
						// lower ids subtract 1. For example, id 13 gives 2 and id 4 gives 3.
						if (playerRecord.getTasks()[selectedIndex].getId() >= 11) {
							Actor.curSingleStageId = playerRecord.getTasks()[selectedIndex].getId() - 11;
						} else {
							Actor.curSingleStageId = playerRecord.getTasks()[selectedIndex].getId() - 1;
						}
						System.out.println(new StringBuffer("CActor.cur_single_stage_id=").append(Actor.curSingleStageId)
								.toString());
						switchGameStatus(69);
						showDetail = false;
					}
					// This is cleared for the same reason as the requirement box: the list handler
					// below must see no keys on this frame.
					clearKeys();
				}
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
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
									// Arriving on the last page resets the row so it cannot point
									// past lastPageRows. Pressing right on the last page
									// overshoots to pageCount and is clamped back without that
									// reset.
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
									switchGameStatus(67);
								}
								break;
							}
							pageRow++;
							if (page == pageCount - 1) {
								// On the last page the row stops at lastPageRows - 1; on other
								// pages it stops at 8.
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
					if (playerRecord.getTasks()[selectedIndex].isUnlocked()) {
						showDetail = true;
						// The marquee starts one box width left of zero, so the reward text enters
						// from the right edge.
						marqueeX = -GameData.layouts[5][10];
						detailScroll = 0;
						measureText = true;
						textHeight = 0;
						scrollPos = 0;
						break;
					}
					showRequirement = true;
				}
				break;
			}
			case 9: {
				// Preparation and the music stop happen once, while loadProgress is still 0.
				if (loadProgress == 0) {
					prepareLoading();
					stopMusic();
				}
				loadNextStep();
				drawLoadingBackground(graphics);
				drawProgressBar(graphics, 85, 232, loadProgress, true);
				if (hasMode(4)) {
					int offsetY = 0;
					drawImageRegion(rankFrameImage, 0, 0, 27, 37, 0, 73, 45 + offsetY, 0);
					// Rank emblems sit in 33 px cells; for example, rankIndex 2 starts at x 66.
					drawImageRegion(rankImage, 0 + rankIndex * 33, 0, 33, 30, 0, 102, 47 + offsetY, 0);
					drawImageRegion(rankFrameImage, 27, 0, 27, 37, 0, 137, 45 + offsetY, 0);
				}
				drawLoadingTip();
				break;
			}
			case 10:
				updateTimers();
				// Actors advance only on due frames and logic only on its turn, while drawing runs
				// every frame.
				if (isFrameDue()) {
					if (isLogicTurn()) {
						updateLogic();
					}
					Actor.updateAll();
				}
				drawGameScene(g);
				drawHud();
				drawEffects();
				checkRoundEnd();
				syncState();
				break;
			case 11: {
				drawPauseBackground(graphics);
				// targets and labels are parallel arrays, so pauseIndex picks from both. The entry
				// 800 opens the exit confirmation instead of a screen.
				int[] targets = { resumeStatus, 88, 89, 800 };
				byte[] labels = { 8, 4, 5, 3 };
				drawOptionList(graphics, menuX, menuY - getMenuOffset(), labels[pauseIndex]);
				drawTitleBar(graphics, (byte) 17, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				if (confirmExit) {
					drawDialog(graphics, GameData.layouts[9][4], GameData.layouts[9][5], GameData.layouts[9][6],
							GameData.layouts[9][7]);
					drawText(dialogText[59], graphics, 120, GameData.layouts[9][5] + 19, GameData.layouts[9][6], 2,
							16777215);
					if (isKeyPressed(131072)) {
						confirmExit = false;
					} else if (isKeyPressed(1048576) || isKeyPressed(512) || isKeyPressed(65536)) {
						stopMusic();
						confirmExit = false;
						// Quitting from mode 4 banks earnedMoney for the character before the
						// loading screen 81.
						if (hasMode(4) && earnedMoney > 0) {
							playerRecord.addMoney(earnedMoney, characterId);
						}
						switchGameStatus(81);
					}
					// The keys are cleared so the pause menu handler below ignores the press that
					// answered the dialog.
					clearKeys();
				}
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					// Resuming restarts a track: the opponent's in mode 4, or the player's in
					// modes 1, 8 and 32.
					if (isKeyPressed(131072)) {
						if (hasMode(4)) {
							playSound(4 + opponentId, -1);
						} else if (hasMode(1) || hasMode(32) || hasMode(8)) {
							playSound(4 + characterId, -1);
						}
						releaseActorType(menuEffect.typeId);
						setGameStatus(resumeStatus);
						break;
					}
					if (!isKeyPressed(4) && !isKeyPressed(256)) {
						if (!isKeyPressed(8) && !isKeyPressed(1024)) {
							if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
								break;
							}
							if (targets[pauseIndex] != 800) {
								if (targets[pauseIndex] == resumeStatus) {
									if (hasMode(4)) {
										playSound(4 + opponentId, -1);
									} else if (hasMode(1) || hasMode(32) || hasMode(8)) {
										playSound(4 + characterId, -1);
									}
								}
								releaseActorType(menuEffect.typeId);
								setGameStatus(targets[pauseIndex]);
								break;
							}
							confirmExit = true;
							break;
						}
						pauseIndex++;
						// Wrapping around does not restart the highlight; only a step within the
						// list does.
						if (pauseIndex > targets.length - 1) {
							pauseIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						startSlide(false);
						break;
					}
					pauseIndex--;
					if (pauseIndex < 0) {
						pauseIndex = targets.length - 1;
					} else {
						highlightTicks = highlightDuration;
					}
					startSlide(true);
				}
				break;
			}
			case 13: {
				drawMenuBackground(graphics);
				int[] targets = { 9, 74 };
				byte[] labels = { 6, 7 };
				drawOptionList(graphics, menuX, menuY - getMenuOffset(), labels[subMenuIndex]);
				drawTitleBar(graphics, (byte) 2, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (!isKeyPressed(4) && !isKeyPressed(256)) {
						if (!isKeyPressed(8) && !isKeyPressed(1024)) {
							if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
								if (isKeyPressed(131072)) {
									switchGameStatus(69);
								}
								break;
							}
							versusMode = false;
							if (targets[subMenuIndex] == 9) {
								characterLevel = playerRecord.getCharacterLevel(selectedCharacter);
							}
							switchGameStatus(targets[subMenuIndex]);
							playEffect((byte) 1, 1);
							break;
						}
						subMenuIndex++;
						if (subMenuIndex > targets.length - 1) {
							subMenuIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						startSlide(false);
						playEffect((byte) 0, 1);
						break;
					}
					subMenuIndex--;
					if (subMenuIndex < 0) {
						subMenuIndex = (byte) (targets.length - 1);
					} else {
						highlightTicks = highlightDuration;
					}
					startSlide(true);
					playEffect((byte) 0, 1);
				}
				break;
			}
			case 18:
			case 88:
				if (gameStatus == 88) {
					drawPauseBackground(graphics);
				} else {
					drawLoadingBackground(graphics);
				}
				drawVolume(graphics, menuX - slideY + panelOffsetY, menuY, volume);
				drawTitleBar(graphics, (byte) 7, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (gameStatus == 88) {
					syncState();
				}
				if (canHandleInput()) {
					if (isKeyPressed(131072)) {
						if (gameStatus == 88) {
							switchGameStatus(11);
							clearKeys();
							break;
						}
						switchGameStatus(7);
						break;
					}
					if (!isKeyPressed(2) && !isKeyPressed(4096)) {
						if (!isKeyPressed(1) && !isKeyPressed(64)) {
							break;
						}
						// Raising the volume while sound is off turns sound on first. In both
						// paths playSound runs before the clamp to maxVolume.
						if (!soundOn) {
							soundOn = true;
							volume++;
							if (gameStatus == 18) {
								playSound(1, -1);
							}
							if (volume > maxVolume) {
								volume = maxVolume;
							}
							// From the in-game copy of this screen (88), only the stored volume
							// changes; setVolume is not called.
							if (gameStatus != 88) {
								setVolume(volume);
							}
							break;
						}
						volume++;
						if (gameStatus == 18) {
							playSound(1, -1);
						}
						if (volume > maxVolume) {
							volume = maxVolume;
						}
						if (gameStatus != 88) {
							setVolume(volume);
						}
						break;
					}
					volume--;
					if (volume < 0) {
						volume = 0;
					}
					if (gameStatus != 88) {
						setVolume(volume);
					}
				}
				break;
			case 22:
			case 89: {
				if (gameStatus == 89) {
					drawPauseBackground(graphics);
				} else {
					drawMenuBackground(graphics);
				}
				drawTitleFrame(graphics, 293);
				// Page 2 reuses the title of page 1, since both read dialogText[19].
				if (helpPage == 2) {
					drawText(dialogText[18 + helpPage - 1], graphics, contentX + (contentWidth >> 1),
							menuY + 9 - slideY + panelOffsetY, contentWidth, 2, 16711680);
				} else {
					drawText(dialogText[18 + helpPage], graphics, contentX + (contentWidth >> 1),
							menuY + 9 - slideY + panelOffsetY, contentWidth, 2, 16711680);
				}
				graphics.setClip(contentX, contentY - slideY + panelOffsetY, contentWidth, contentHeight);
				if (measureText) {
					// drawn off screen only to measure the page height
					textHeight = drawHelpText(graphics, contentX + 4 + 240, contentY + 2 - scrollOffset, helpPage,
							contentWidth - 8 - 8);
					measureText = false;
				} else {
					drawHelpText(graphics, contentX + 4, contentY + 2 - scrollOffset - slideY + panelOffsetY, helpPage,
							contentWidth - 8 - 8);
				}
				graphics.setClip(0, 0, 240, 320);
				int maxScroll = 0;
				// The scroll bar appears only when the measured page is taller than the content
				// box.
				if (textHeight - contentY - contentHeight > 0) {
					maxScroll = (textHeight - contentY - contentHeight) / 15 + 1;
					if (helpPage == 0) {
						drawScrollBar(graphics, contentX + contentWidth - 8, contentY - slideY + panelOffsetY,
								contentHeight, scrollPos, maxScroll + 1);
					} else {
						drawScrollBar(graphics, contentX + contentWidth - 8, contentY - slideY + panelOffsetY,
								contentHeight - 4, scrollPos, maxScroll + 1);
					}
				}
				drawPageIndicator(graphics, contentX + (contentWidth >> 1) - (contentWidth - 30 >> 1),
						contentY + contentHeight + 5 - slideY + panelOffsetY, contentWidth - 30, helpPage, 3, false);
				drawTitleBar(graphics, (byte) 6, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, slideOutX - slideInX);
				if (gameStatus == 89) {
					syncState();
				}
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (isKeyPressed(131072)) {
						if (gameStatus == 89) {
							switchGameStatus(11);
							clearKeys();
							break;
						}
						switchGameStatus(7);
						break;
					}
					if (!isKeyPressed(1) && !isKeyPressed(64)) {
						if (!isKeyPressed(2) && !isKeyPressed(4096)) {
							if (!isKeyPressed(4) && !isKeyPressed(256)) {
								if (!isKeyPressed(8) && !isKeyPressed(1024)) {
									break;
								}
								// Pages run 0 to 2. A page change remeasures the text and resets
								// the scroll. Pressing at either end only clamps.
								helpPage++;
								if (helpPage > 2) {
									helpPage = 2;
									break;
								}
								measureText = true;
								scrollOffset = 0;
								scrollPos = 0;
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
							scrollPos = 0;
							leftArrowTicks = 2;
							break;
						}
						scrollOffset += 15;
						scrollPos++;
						if (textHeight - contentY - contentHeight > 0) {
							if (scrollOffset > textHeight - contentY - contentHeight) {
								scrollOffset = textHeight - contentY - contentHeight;
							}
						} else {
							scrollOffset = 0;
						}
						if (scrollPos > maxScroll) {
							scrollPos = (byte) maxScroll;
						}
						break;
					}
					scrollOffset -= 15;
					scrollPos--;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					if (scrollPos < 0) {
						scrollPos = 0;
					}
				}
				break;
			}
			case 46:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.drawString("\u79fb\u52a8LOGO", 120, 160, 17);
				// This moves on once frameCount passes 40, so it depends on frames that reach the
				// counter.
				if (frameCount > 40) {
					setGameStatus(0);
				}
				break;
			case 52:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				if (isKeyPressed(131072)) {
					setGameStatus(98);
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
				g.drawString(new StringBuffer("ai\u7ea7\u522b").append(Actor.aiLevel).toString(), 0, 100, 0);
				g.drawString("0.\u6559\u5b66\u6a21\u5f0f", 0, 120, 0);
				g.drawString("2.\u6728\u6876\u5173", 0, 140, 0);
				g.drawString("8.\u9ec4\u91d1\u8d3c\u5173", 0, 160, 0);
				g.drawString("\u8fd4\u56de", 0, 300, 0);
				if (hasMode(2)) {
					g.drawString("GOD mod", 80, 300, 0);
				}
				if (isKeyPressed(32)) {
					setMode(16);
					setGameStatus(54);
					return;
				}
				if (isKeyPressed(128)) {
					setMode(16);
					setGameStatus(56);
					return;
				}
				if (isKeyPressed(2048)) {
					setGameStatus(9);
					return;
				}
				if (isKeyPressed(8192)) {
					// This key toggles mode 2, shown by the text at the bottom of the screen.
					if (hasMode(2)) {
						clearMode(2);
						return;
					}
					setMode(2);
					return;
				}
				if (isKeyPressed(65536)) {
					setGameStatus(52);
					return;
				}
				if (isKeyPressed(4)) {
					// aiLevel cycles through 0 to 2 in both directions.
					Actor.aiLevel--;
					if (Actor.aiLevel < 0) {
						Actor.aiLevel = 2;
					}
					return;
				}
				if (isKeyPressed(8)) {
					Actor.aiLevel++;
					if (Actor.aiLevel == 3) {
						Actor.aiLevel = 0;
					}
					return;
				}
				if (isKeyPressed(16)) {
					setMode(1);
					setGameStatus(9);
					return;
				}
				if (isKeyPressed(64)) {
					opponentId = -1;
					setMode(8);
					setGameStatus(9);
					return;
				}
				if (isKeyPressed(4096)) {
					opponentId = -1;
					setMode(32);
					setGameStatus(9);
				}
				return;
			case 54: {
				drawMenuBackground(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[177], graphics, menuX + (menuWidth >> 1), menuY + (menuHeight >> 1) - 6, menuWidth, 2,
						16777215);
				drawTitleBar(graphics, (byte) 14, 0);
				drawSoftKeys(graphics, (byte) 0, (byte) -1, 0);
				if (anyKeyPressed()) {
					setGameStatus(55);
				}
				break;
			}
			case 55: {
				drawMenuBackground(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				// menuText[178] to [180] rotate on frameCount, one step per counted frame.
				drawText(menuText[178 + frameCount % 3], graphics, menuX + (menuWidth >> 1) - 24,
						menuY + (menuHeight >> 1) - 6, menuWidth, 0, 16777215);
				drawTitleBar(graphics, (byte) 14, 0);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, 0);
				if (isKeyPressed(131072)) {
					setGameStatus(73);
				}
				break;
			}
			case 56: {
				drawMenuBackground(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[178 + frameCount % 3], graphics, menuX + (menuWidth >> 1) - 24,
						menuY + (menuHeight >> 1) - 6, menuWidth, 0, 16777215);
				drawTitleBar(graphics, (byte) 14, 0);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, 0);
				if (isKeyPressed(131072)) {
					setGameStatus(73);
				}
				break;
			}
			case 57: {
				drawMenuBackground(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[177], graphics, menuX + (menuWidth >> 1), menuY + (menuHeight >> 1) - 6, menuWidth, 2,
						16777215);
				drawTitleBar(graphics, (byte) 14, 0);
				drawSoftKeys(graphics, (byte) 2, (byte) 2, 0);
				if (anyKeyPressed()) {
					setGameStatus(60);
				}
				break;
			}
			case 58: {
				drawMenuBackground(graphics);
				drawPanel(graphics, GameData.layouts[9][4], GameData.layouts[9][5], GameData.layouts[9][6],
						GameData.layouts[9][7], 0);
				drawText(dialogText[16], graphics, 120, GameData.layouts[9][5] + 14, GameData.layouts[9][6], 2,
						16777215);
				drawTitleBar(graphics, (byte) 15, 0);
				drawSoftKeys(graphics, (byte) 0, (byte) 0, 0);
				if (anyKeyPressed()) {
					setGameStatus(73);
				}
				break;
			}
			case 59: {
				drawMenuBackground(graphics);
				drawSideDecor(graphics, leftDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawSideDecor(graphics, rightDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawPanel(graphics, menuX, menuY - slideY + panelOffsetY, menuWidth, menuHeight, 0);
				drawContentBox(graphics, contentX, contentY - slideY + panelOffsetY, contentWidth, contentHeight);
				int pageCount = serverList.size() / 4;
				int rowsOnLastPage = 4;
				if (serverList.size() % 4 != 0) {
					pageCount++;
					int remainder = serverList.size() % 4;
				}
				selectedIndex = pageRow + page * 4;
				// Rows are one default-font line plus 2 px.
				int rowHeight = Font.getDefaultFont().getHeight() + 2;
				for (int row = 0; row < 4; row++) {
					if (row == pageRow) {
						drawHighlight(graphics, contentX + 4, contentY + 19 + row * rowHeight - slideY + panelOffsetY,
								contentWidth - 8, rowHeight);
						// long names scroll inside the highlighted row
						if (itemWidths[row] > contentWidth - 8 - 4) {
							// The selected row's name scrolls 3 px per frame and restarts at
							// -contentWidth - 12 once it passes the text width.
							itemScroll[row] += 3;
							if (itemScroll[row] > itemWidths[row]) {
								itemScroll[row] = -contentWidth - 8 - 4;
							}
						}
					}
					g.setColor(12572160);
					if (row + page * 4 < serverList.size()) {
						graphics.setClip(contentX + 4 + 2, contentY + 2 + 19 + row * rowHeight - slideY + panelOffsetY,
								contentWidth - 8 - 4, rowHeight - 4);
						graphics.drawString((String) serverList.elementAt(row + page * 4),
								contentX + 3 + 4 - itemScroll[row],
								contentY + 3 + 19 + row * rowHeight - slideY + panelOffsetY, 0);
						graphics.setClip(0, 0, 240, 320);
					}
				}
				drawPageIndicator(graphics, contentX - 2, contentY + contentHeight + 9 - slideY + panelOffsetY, 158, page,
						pageCount, true);
				drawTitleBar(graphics, (byte) 16, 0);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, 0);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (isKeyPressed(131072)) {
						setGameStatus(73);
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
									// Any cursor move resets every row's scroll, then starts the
									// selected one from the same negative offset.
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
					setGameStatus(57);
				}
				break;
			}
			case 60: {
				drawMenuBackground(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[178 + frameCount % 3], graphics, menuX + (menuWidth >> 1) - 24,
						menuY + (menuHeight >> 1) - 6, menuWidth, 0, 16777215);
				drawTitleBar(graphics, (byte) 14, 0);
				drawSoftKeys(graphics, (byte) -1, (byte) -1, 0);
				break;
			}
			case 61:
				versusImage = null;
				updateTimers();
				playSound(4 + opponentId, -1);
				drawGameScene(g);
				drawEffects();
				if (isFrameDue()) {
					updateIntro();
				}
				checkIntroDone();
				Actor.updateAll();
				syncState();
				break;
			case 62:
				updateTimers();
				drawGameScene(g);
				if (isFrameDue()) {
					updateLogic();
				}
				drawEffects();
				checkRoundEnd();
				// Once both players are ready: in mode 4, with stageFlags[10] at 0 and no bonus
				// round, actor 22 appears and the screen waits in 63. Otherwise the intro actor
				// spawns straight away and play goes to 64.
				if (playersReady[0] && playersReady[1]) {
					if (hasMode(4) && Actor.stageFlags[10] == 0 && !bonusRound) {
						// Actor positions are scaled by 256. Because + binds tighter than <<, (120
						// + cameraX) << 8 shifts the sum, so cameraX 0 gives 30720. 38400 is 150
						// << 8 on the same scale.
						Actor.create(22, 0, 120 + cameraX << 8, 38400, false);
						setGameStatus(63);
					} else {
						// stageFlags[10] picks a pair of intro variants, and a pending bonus round
						// takes the odd member. For example, a flag of 1 gives 2, or 3 with a
						// bonus round. bonusRound is consumed here.
						int introType = 0 + Actor.stageFlags[10] * 2;
						if (bonusRound) {
							bonusRound = false;
							introType++;
						}
						Actor.create(17, introType, 120 + cameraX << 8, 38400, false);
						setGameStatus(64);
					}
				}
				Actor.updateAll();
				syncState();
				break;
			case 63:
				drawGameScene(g);
				updateLogic();
				drawEffects();
				if (Actor.introDone) {
					// This uses the same variant pick as the non-bonus path and always takes the
					// even member.
					Actor.create(17, 0 + Actor.stageFlags[10] * 2, 120 + cameraX << 8, 38400, false);
					setGameStatus(64);
				}
				break;
			case 64:
				updateTimers();
				drawGameScene(g);
				if (isFrameDue()) {
					updateLogic();
				}
				drawEffects();
				updateBattle();
				checkRoundEnd();
				if (hasMode(8)) {
					updateTeam();
				}
				Actor.updateAll();
				syncState();
				break;
			case 65:
				updateTimers();
				if (isFrameDue()) {
					updateLogic();
				}
				drawGameScene(g);
				drawEffects();
				if (isFrameDue()) {
					endTimer++;
					if (Actor.stageCleared) {
						onStageWon();
					}
					// endTimer counts only due frames, so the next screen follows after 60 of
					// them.
					if (endTimer / 60 > 0) {
						idleTicks = 0;
						if (hasMode(4)) {
							// In mode 4, a stageFlags[15] of 2 or more adds the three bonuses to
							// earnedMoney and goes to the reward screen 76.
							if (Actor.stageFlags[15] >= 2) {
								earnedMoney += stageBonus + timeBonus + hitBonus;
								setGameStatus(76);
							} else {
								setGameStatus(66);
							}
						} else {
							setGameStatus(66);
						}
					}
				}
				Actor.updateAll();
				syncState();
				break;
			case 66:
				updateTimers();
				if (isFrameDue()) {
					updateLogic();
				}
				drawGameScene(g);
				drawEffects();
				if (isFrameDue()) {
					if (hasNextStage()) {
						loadNextStage();
					} else {
						showRetryDialog = true;
					}
				}
				if (showRetryDialog) {
					drawPanel(graphics, GameData.layouts[9][4], GameData.layouts[9][5], GameData.layouts[9][6],
							GameData.layouts[9][7] + 15, 0);
					drawText(menuText[168], graphics, 120, GameData.layouts[9][5] + 20, GameData.layouts[9][6], 2,
							16777215);
					drawText(menuText[169], graphics, 120, GameData.layouts[9][5] + 20 + 15, GameData.layouts[9][6], 2,
							16777215);
					drawSoftKeys(graphics, (byte) 0, (byte) 2, 0);
					if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
						if (isKeyPressed(131072)) {
							// Leaving from here banks earnedMoney in mode 4 before loading screen
							// 81.
							if (hasMode(4) && earnedMoney > 0) {
								playerRecord.addMoney(earnedMoney, characterId);
							}
							setGameStatus(81);
						}
					} else {
						// Retrying clears players, actors, scores, effects and the stage, drops
						// earnedMoney, and replays the intro (61).
						resetPlayers();
						Actor.resetAll();
						resetScores();
						resetEffects();
						resetStage();
						earnedMoney = 0;
						setGameStatus(61);
					}
				}
				updateStageEnd();
				Actor.updateAll();
				syncState();
				break;
			case 67: {
				drawMenuBackground(graphics);
				byte[] modes = new byte[3];
				modes[1] = 1;
				modes[2] = 2;
				byte[] menuModes = modes;
				drawOptionList(graphics, menuX, menuY - getMenuOffset(), menuModes[subMenuIndex]);
				drawTitleBar(graphics, (byte) 0, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (!isKeyPressed(4) && !isKeyPressed(64)) {
						if (!isKeyPressed(8) && !isKeyPressed(4096)) {
							if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
								if (isKeyPressed(131072)) {
									switchGameStatus(7);
								}
								break;
							}
							if (menuModes[subMenuIndex] == 2) {
								switchGameStatus(8);
							} else if (menuModes[subMenuIndex] == 1) {
								switchGameStatus(70);
							} else if (menuModes[subMenuIndex] == 0) {
								switchGameStatus(80);
							}
							playEffect((byte) 1, 1);
							break;
						}
						subMenuIndex++;
						if (subMenuIndex > menuModes.length - 1) {
							subMenuIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						playEffect((byte) 0, 1);
						startSlide(false);
						break;
					}
					subMenuIndex--;
					if (subMenuIndex < 0) {
						subMenuIndex = (byte) (menuModes.length - 1);
					} else {
						highlightTicks = highlightDuration;
					}
					playEffect((byte) 0, 1);
					startSlide(true);
				}
				break;
			}
			case 68:
			case 69:
			case 80:
			case 84:
			case 85:
				drawMenuBackground(graphics);
				rouletteCharacter = -1;
				// A selectedCharacter of -1 leaves characterId as it was.
				if (selectedCharacter != -1) {
					characterId = GameData.characterIds[selectedCharacter];
				}
				if (gameStatus == 80) {
					setMode(1);
					// Mode 80 sets the opponent to the player's own character.
					opponentId = characterId;
					drawCharacterSelect(graphics, menuX, menuY - getMenuOffset(), selectedCharacter, rouletteCharacter, 9);
				} else if (gameStatus == 84) {
					drawCharacterSelect(graphics, menuX, menuY - getMenuOffset(), selectedCharacter, rouletteCharacter, 86);
				} else if (gameStatus == 85) {
					opponentId = GameData.characterIds[selectedCharacter];
					drawCharacterSelect(graphics, menuX, menuY - getMenuOffset(), selectedCharacter, rouletteCharacter, 87);
				} else {
					if (hasMode(512)) {
						// In mode 512 the opponent is drawn again on every frame this screen is
						// painted, not once per visit.
						opponentId = GameData.random(0, 5);
					}
					drawCharacterSelect(graphics, menuX, menuY - getMenuOffset(), selectedCharacter, rouletteCharacter, 13);
				}
				drawSelectFrame(graphics);
				drawCharacterInfo(graphics, GameData.characterIds[selectedCharacter]);
				drawTitleBar(graphics, (byte) 1, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				// While the count runs down, the roulette takes a new random pick on every even
				// tick. At zero, rouletteDelay starts at 8. The input below waits while
				// rouletteActive is set.
				if (rouletteActive && rouletteTicks > 0) {
					if (rouletteTicks % 2 == 0) {
						rouletteCharacter = (byte) GameData.random(0, 5);
					}
					rouletteTicks--;
					if (rouletteTicks == 0) {
						rouletteDelay = 8;
					}
				}
				updateInputDelay(inputDelay);
				if (canHandleInput() && !rouletteActive) {
					if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
						if (!isKeyPressed(1) && !isKeyPressed(64) && !isKeyPressed(4) && !isKeyPressed(256)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096) && !isKeyPressed(8) && !isKeyPressed(1024)) {
								if (isKeyPressed(131072)) {
									if (gameStatus == 80) {
										switchGameStatus(67);
										break;
									}
									if (gameStatus == 84) {
										switchGameStatus(73);
										break;
									}
									if (gameStatus == 85) {
										switchGameStatus(73);
										break;
									}
									System.out.println();
									switchGameStatus(8);
								}
								break;
							}
							selectedCharacter--;
							if (selectedCharacter < 0) {
								selectedCharacter = 5;
							}
							onCharacterChanged();
							break;
						}
						// The six characters wrap around in both directions.
						selectedCharacter++;
						if (selectedCharacter > 5) {
							selectedCharacter = 0;
						}
						onCharacterChanged();
						break;
					}
					// Confirming does not leave the screen here. It arms the roulette with
					// confirmDelay 8.
					confirmDelay = 8;
					rouletteActive = true;
				}
				break;
			case 70:
				drawMenuBackground(graphics);
				drawCharacterSelect(graphics, menuX, menuY - getMenuOffset(), selectedCharacter, rouletteCharacter, 71);
				if (selectedCharacter != -1) {
					characterId = GameData.characterIds[selectedCharacter];
				}
				if (rouletteCharacter != -1) {
					opponentId = GameData.characterIds[rouletteCharacter];
				}
				drawSelectFrame(graphics);
				drawCharacterInfo(graphics, GameData.characterIds[selectedCharacter]);
				drawTitleBar(graphics, (byte) 1, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				if (rouletteActive && rouletteTicks > 0) {
					if (rouletteTicks % 2 == 0) {
						rouletteCharacter = (byte) GameData.random(0, 5);
					}
					rouletteTicks--;
					if (rouletteTicks == 0) {
						rouletteDelay = 8;
					}
				}
				updateInputDelay(inputDelay);
				if (canHandleInput() && !rouletteActive) {
					if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
						if (!isKeyPressed(1) && !isKeyPressed(64) && !isKeyPressed(4) && !isKeyPressed(256)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096) && !isKeyPressed(8) && !isKeyPressed(1024)) {
								if (isKeyPressed(131072)) {
									switchGameStatus(67);
								}
								break;
							}
							selectedCharacter--;
							if (selectedCharacter < 0) {
								selectedCharacter = 5;
							}
							onCharacterChanged();
							break;
						}
						selectedCharacter++;
						if (selectedCharacter > 5) {
							selectedCharacter = 0;
						}
						onCharacterChanged();
						break;
					}
					confirmDelay = 8;
					rouletteActive = true;
				}
				break;
			case 71: {
				drawMenuBackground(graphics);
				int[] targets = { 9, 74 };
				byte[] labels = { 6, 7 };
				drawOptionList(graphics, menuX, menuY - getMenuOffset(), labels[subMenuIndex]);
				drawTitleBar(graphics, (byte) 2, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (!isKeyPressed(4) && !isKeyPressed(256)) {
						if (!isKeyPressed(8) && !isKeyPressed(1024)) {
							if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
								if (isKeyPressed(131072)) {
									switchGameStatus(70);
								}
								break;
							}
							versusMode = true;
							if (targets[subMenuIndex] == 9) {
								setMode(4);
								characterLevel = playerRecord.getCharacterLevel(selectedCharacter);
							}
							switchGameStatus(targets[subMenuIndex]);
							playEffect((byte) 1, 1);
							break;
						}
						subMenuIndex++;
						if (subMenuIndex > targets.length - 1) {
							subMenuIndex = 0;
						} else {
							highlightTicks = highlightDuration;
						}
						startSlide(false);
						playEffect((byte) 0, 1);
						break;
					}
					subMenuIndex--;
					if (subMenuIndex < 0) {
						subMenuIndex = (byte) (targets.length - 1);
					} else {
						highlightTicks = highlightDuration;
					}
					startSlide(true);
					playEffect((byte) 0, 1);
				}
				break;
			}
			case 73: {
				drawMenuBackground(graphics);
				drawSideDecor(graphics, leftDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawSideDecor(graphics, rightDecorX, decorY - slideY + panelOffsetY, decorFrame);
				byte[] modes = new byte[3];
				modes[1] = 1;
				modes[2] = 2;
				byte[] menuModes = modes;
				for (byte row = 0; row < menuModes.length; row++) {
					drawMenuButton(graphics, menuX, menuY + row * (menuHeight + 20) - slideY + panelOffsetY, menuWidth,
							menuHeight, highlightTicks, modeIndex == row);
					drawModeLabel(graphics, menuModes[row], menuX + (menuWidth >> 1),
							menuY + (menuHeight >> 1) - 9 + row * (menuHeight + 20) - slideY + panelOffsetY, 17,
							modeIndex == row);
				}
				drawTitleBar(graphics, (byte) 11, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (!isKeyPressed(1048576) && !isKeyPressed(512) && !isKeyPressed(65536)) {
						if (!isKeyPressed(1) && !isKeyPressed(64)) {
							if (!isKeyPressed(2) && !isKeyPressed(4096)) {
								if (isKeyPressed(131072)) {
									switchGameStatus(67);
								}
								break;
							}
							// This list clamps at both ends instead of wrapping.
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
						switchGameStatus(84);
						break;
					}
					if (modeIndex == 1) {
						switchGameStatus(85);
						break;
					}
					if (modeIndex == 2) {
						switchGameStatus(83);
					}
				}
				break;
			}
			case 74:
				drawMenuBackground(graphics);
				drawOnlineMenu(g);
				break;
			case 76:
				updateRewardScreen();
				break;
			case 77: {
				drawMenuBackground(graphics);
				drawPanel(graphics, GameData.layouts[9][4], GameData.layouts[9][5], GameData.layouts[9][6],
						GameData.layouts[9][7], 0);
				drawText(dialogText[14], graphics, 120, GameData.layouts[9][5] + 19, GameData.layouts[9][6], 2,
						16777215);
				syncState();
				break;
			}
			case 78: {
				drawMenuBackground(graphics);
				drawPanel(graphics, GameData.layouts[9][4], GameData.layouts[9][5], GameData.layouts[9][6],
						GameData.layouts[9][7], 0);
				drawText(dialogText[14], graphics, 120, GameData.layouts[9][5] + 19, GameData.layouts[9][6], 2,
						16777215);
				if (hasBit(Actor.remoteKeys, 131072)) {
					setGameStatus(resumeStatus);
				}
				syncState();
				break;
			}
			case 79: {
				drawMenuBackground(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[181], graphics, menuX + (menuWidth >> 1), menuY + (menuHeight >> 1) - 6, menuWidth, 2,
						16777215);
				drawTitleBar(graphics, (byte) 14, 0);
				drawSoftKeys(graphics, (byte) -1, (byte) -1, 0);
				updateWaitScreen();
				break;
			}
			case 81:
			case 92:
			case 93:
			case 96:
				// staged resource loading, one step per frame
				drawLoadingBackground(graphics);
				drawProgressBar(graphics, 85, 232, loadStep, true);
				if (gameStatus != 96) {
					drawLoadingTip();
				}
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					loadStep++;
					// Each numbered step runs on the frame loadStep reaches it. Unlisted numbers
					// are empty frames that only move the progress bar. At 100 the screen routes
					// on by status. Loads check for null first, so passing through again reuses
					// the images already held.
					switch (loadStep) {
					case 25:
						if (menuEffect != null) {
							releaseActorType(menuEffect.typeId);
						}
						rankIndex = 0;
						earnedMoney = 0;
						break;
					case 26:
						releaseGameResources();
						if (portraitImage != null) {
							portraitImage = null;
						}
						if (portraitActor != null && portraitActor.typeId != -1) {
							releaseActorType(portraitActor.typeId);
						}
						portraitActor = null;
						break;
					case 27:
						if (titleImage == null) {
							titleImage = loadImage("/title.img");
						}
						titleWidth = titleImage.getWidth();
						titleHeight = titleImage.getHeight();
						if (titleCloudImage == null) {
							titleCloudImage = loadImage("/Title_Cloud.img");
						}
						if (titleGlowImage == null) {
							titleGlowImage = loadImage("/Title_guang.img");
						}
						if (mainMenuTextImage == null) {
							mainMenuTextImage = loadImage("/mainmenustr.img");
						}
						menuTextWidth = mainMenuTextImage.getWidth();
						// The strip holds one text row per main menu entry, so a row is the image
						// height divided by the entry count. For example, 120 px over 6 entries
						// gives 20 px.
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
						moneyWidth = (byte) moneyImage.getWidth();
						bigNumberImage = loadImage("/bignumber.img");
						break;
					case 51:
						if (userIconImage == null) {
							userIconImage = loadImage("/chooseusericon.img");
						}
						// One icon is taken as half the image width; for example, 64 gives 32.
						iconWidth = userIconImage.getWidth() >> 1;
						iconHeight = userIconImage.getHeight();
						if (userCloudImage == null) {
							userCloudImage = loadImage("/chooseusercloud.img");
						}
						if (playerNameImage == null) {
							playerNameImage = loadImage("/chooseplayname.img");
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
						if (allPropsBoxImage == null) {
							allPropsBoxImage = loadImage("/AllPropsBox.img");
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
					// This step must follow step 61. It wires the animations loaded there into
					// their templates before any Actor.create below uses them. A failure in step
					// 61 is only logged, so this step still runs.
					case 62:
						actorTemplates[20].animation = animations[20];
						actorTemplates[21].animation = animations[21];
						actorTemplates[33].animation = animations[33];
						actorTemplates[34].animation = animations[34];
						actorTemplates[24].animation = animations[24];
						cursorActor = Actor.create(20, 0, 0, 0, false);
						hitEffect = Actor.create(33, 1, 0, 0, false);
						if (starEffects == null) {
							starEffects = new Actor[4];
						}
						for (byte slot = 0; slot < starEffects.length; slot++) {
							starEffects[slot] = Actor.create(33, 3 + slot, 0, 0, false);
						}
						flashEffect = Actor.create(33, 7, 0, 0, false);
						menuEffect = Actor.create(34, 2, 0, 0, false);
						menuActor = Actor.create(24, 2, 0, 0, false);
						break;
					case 63:
						uiActor = Actor.create(21, 0, 0, 0, false);
						break;
					case 71: {
						// Task ids are 1-based, so each task reads row id - 1 of taskData and
						// stageRewards. Slots are not filled in id order: id 16 goes to slot 1 and
						// id 10 to slot 0.
						initTaskSlots();
						int firstId = 16;
						characterTasks[1] = new Task(firstId, PlayerRecord.taskData[firstId - 1][0],
								PlayerRecord.taskData[firstId - 1][1], Actor.stageRewards[firstId - 1], 3, -1);
						int secondId = 10;
						characterTasks[0] = new Task(secondId, PlayerRecord.taskData[secondId - 1][0],
								PlayerRecord.taskData[secondId - 1][1], Actor.stageRewards[secondId - 1], 4, -1);
						int thirdId = 1;
						characterTasks[3] = new Task(thirdId, PlayerRecord.taskData[thirdId - 1][0],
								PlayerRecord.taskData[thirdId - 1][1], Actor.stageRewards[thirdId - 1], 2, -1);
						int fourthId = 7;
						characterTasks[2] = new Task(fourthId, PlayerRecord.taskData[fourthId - 1][0],
								PlayerRecord.taskData[fourthId - 1][1], Actor.stageRewards[fourthId - 1], 0, -1);
						int fifthId = 4;
						characterTasks[4] = new Task(fifthId, PlayerRecord.taskData[fifthId - 1][0],
								PlayerRecord.taskData[fifthId - 1][1], Actor.stageRewards[fifthId - 1], 5, -1);
						int sixthId = 13;
						characterTasks[5] = new Task(sixthId, PlayerRecord.taskData[sixthId - 1][0],
								PlayerRecord.taskData[sixthId - 1][1], Actor.stageRewards[sixthId - 1], 1, -1);
						break;
					}
					case 100:
						if (gameStatus == 92) {
							switchGameStatus(94);
							break;
						}
						if (gameStatus == 93) {
							switchGameStatus(95);
							break;
						}
						if (gameStatus == 96) {
							setGameStatus(7);
							break;
						}
						switchGameStatus(7);
						break;
					default:
						break;
					}
					// Status 96 also does its own work at steps 1, 3 and 5, after the shared
					// switch. At step 100 it reaches 7 through setGameStatus rather than
					// switchGameStatus.
					if (gameStatus == 96) {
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
				if (isFrameDue()) {
					updateLogic();
				}
				drawGameScene(g);
				drawEffects();
				g.setColor(0);
				drawPanel(graphics, GameData.layouts[9][4], GameData.layouts[9][5], GameData.layouts[9][6],
						GameData.layouts[9][7], 0);
				drawText(menuText[171], graphics, 120, GameData.layouts[9][5] + 19, GameData.layouts[9][6], 2, 16777215);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, 0);
				if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
					if (isKeyPressed(131072)) {
						setGameStatus(81);
					}
				} else {
					resetPlayers();
					Actor.resetAll();
					resetScores();
					resetEffects();
					resetStage();
					setGameStatus(61);
				}
				Actor.updateAll();
				syncState();
				break;
			}
			case 83: {
				drawMenuBackground(graphics);
				drawSideDecor(graphics, leftDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawSideDecor(graphics, rightDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawPanel(graphics, menuX, menuY - slideY + panelOffsetY, menuWidth, menuHeight, 0);
				int offset = 0;
				drawText(menuText[183], graphics, menuX + 17, menuY + 13 - slideY + panelOffsetY, menuWidth, 0, 16777215);
				int winsEndX = drawNumber(playerRecord.getWinCount(), graphics, menuX + 17 + menuText[183].length * 12,
						menuY + 13 - slideY + panelOffsetY, 16711680);
				drawText(menuText[185], graphics, winsEndX, menuY + 13 - slideY + panelOffsetY, menuWidth, 0, 16777215);
				drawPanel(graphics, menuX, menuY + menuHeight + 30 - slideY + panelOffsetY, menuWidth, menuHeight, 0);
				drawText(menuText[184], graphics, menuX + 17, menuY + menuHeight + 30 + 13 - slideY + panelOffsetY,
						menuWidth, 0, 16777215);
				int playsEndX = drawNumber(playerRecord.getPlayCount(), graphics,
						menuX + 17 + menuText[184].length * 12, menuY + menuHeight + 30 + 13 - slideY + panelOffsetY,
						16711680);
				drawText(menuText[185], graphics, playsEndX, menuY + menuHeight + 30 + 13 - slideY + panelOffsetY,
						menuWidth, 0, 16777215);
				drawPanel(graphics, menuX, menuY + 2 * menuHeight + 60 - slideY + panelOffsetY, menuWidth, menuHeight, 0);
				drawText(menuText[186], graphics, menuX + 17, menuY + 2 * menuHeight + 60 + 13 - slideY + panelOffsetY,
						menuWidth, 0, 16777215);
				int scoreEndX = drawNumber(playerRecord.getScore(), graphics, menuX + 17 + menuText[186].length * 12,
						menuY + 2 * menuHeight + 60 + 13 - slideY + panelOffsetY, 16711680);
				drawText(menuText[139], graphics, scoreEndX, menuY + 2 * menuHeight + 60 + 13 - slideY + panelOffsetY,
						menuWidth, 0, 16777215);
				drawTitleBar(graphics, (byte) 12, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput() && isKeyPressed(131072)) {
					switchGameStatus(73);
				}
				break;
			}
			case 86: {
				drawMenuBackground(graphics);
				drawSideDecor(graphics, leftDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawSideDecor(graphics, rightDecorX, decorY - slideY + panelOffsetY, decorFrame);
				int[] labelIds = { 187, 188, 189 };
				for (byte row = 0; row < labelIds.length; row++) {
					drawMenuButton(graphics, menuX, menuY + row * (menuHeight + 20) - slideY + panelOffsetY, menuWidth,
							menuHeight, highlightTicks, optionIndex == row);
					drawText(menuText[labelIds[row]], graphics, menuX + 12,
							menuY + row * (menuHeight + 20) - slideY + panelOffsetY + 14, menuWidth, 0, 16777215);
					drawText(menuText[190], graphics, menuX + 12 + 68,
							menuY + row * (menuHeight + 20) - slideY + panelOffsetY + 14, menuWidth, 0,
							optionFlags[row] ? 16711680 : 16777215);
					drawText(menuText[191], graphics, menuX + 12 + 98,
							menuY + row * (menuHeight + 20) - slideY + panelOffsetY + 14, menuWidth, 0,
							optionFlags[row] ? 16777215 : 16711680);
				}
				drawTitleBar(graphics, (byte) 13, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) 0, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
					if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
						if (!isKeyPressed(4) && !isKeyPressed(256)) {
							// Key 8 clears the row's flag and 4 or 256 sets it. Keys 1, 2 and 1024
							// move the row with clamping.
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
									switchGameStatus(84);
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
					// Confirming turns the three flags into options 128, 256 and 64 before going
					// to 54.
					setMode(16);
					if (optionFlags[0]) {
						addOption(128);
					}
					if (optionFlags[1]) {
						addOption(256);
					}
					if (optionFlags[2]) {
						addOption(64);
					}
					switchGameStatus(54);
				}
				break;
			}
			case 87:
				setMode(16);
				setGameStatus(56);
				break;
			case 90:
				drawLoadingBackground(graphics);
				drawProgressBar(graphics, 85, 232, loadStep, true);
				updateInputDelay(inputDelay);
				if (canHandleInput()) {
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
						// This jumps to 99 so the next frame reaches 100 directly.
						loadStep = 99;
						break;
					case 100:
						// strings[237] must hold a decimal integer. A parse failure ends the frame
						// in the catch below before the status changes.
						settingValue = Integer.parseInt(strings[237]);
						setGameStatus(98);
						break;
					default:
						break;
					}
					updateLoadingScreen();
				}
				break;
			case 91:
				panelOffsetY = 200;
				drawLoadingBackground(graphics);
				drawTitleFrame(graphics, 293);
				graphics.setClip(43, 56, 56, 200);
				graphics.drawImage(portraitImage, 43, 267, 36);
				graphics.setClip(0, 0, 240, 320);
				// These use the same 256 scale as the actor spawns: 33280 is 130 << 8 and 42752 is
				// 167 << 8.
				portraitActor.posX = 33280;
				portraitActor.posY = 42752;
				portraitActor.paint(graphics);
				portraitActor.flags |= 0x10;
				drawSoftKeys(graphics, (byte) 0, (byte) -1, 0);
				if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
					break;
				}
				setGameStatus(81);
				break;
			case 94: {
				drawMenuBackground(graphics);
				drawPanel(graphics, menuX, menuY, menuWidth, menuHeight, 0);
				drawText(menuText[166], graphics, 120, contentY + 8, 240, 2, 16711680);
				drawText(menuText[165], graphics, contentX + 4, contentY + 39 + 18, 240, 0, 16777215);
				playerRecord.getTasks()[selectedIndex].drawIcon(graphics, 0, contentX + 4 + 91, contentY + 29 + 18);
				drawText(menuText[playerRecord.getTasks()[selectedIndex].getReward().getNameId()], graphics, 120,
						contentY + 29 + 2 + 36 + 18 + 1, 240, 2, 4239279);
				playerRecord.getTasks()[selectedIndex].drawRewardInfo(graphics, 0, contentX + 3,
						contentY + 29 + 2 + 36 + 18 + 17, contentWidth);
				drawTitleBar(graphics, (byte) 18, 0);
				drawSoftKeys(graphics, (byte) 0, (byte) -1, 0);
				if (!isKeyPressed(1048576) && !isKeyPressed(65536) && !isKeyPressed(512)) {
					break;
				}
				// Confirming marks the task complete, then returns to the task list.
				playerRecord.completeTask(playerRecord.getTasks()[selectedIndex].getId());
				setGameStatus(8);
				break;
			}
			case 95: {
				drawMenuBackground(graphics);
				drawPanel(graphics, GameData.layouts[9][4], GameData.layouts[9][5], GameData.layouts[9][6],
						GameData.layouts[9][7], 0);
				drawText(menuText[167], graphics, 120, 156, GameData.layouts[9][6], 2, 16711680);
				drawTitleBar(graphics, (byte) 19, 0);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, 0);
				if (!isKeyPressed(1048576) && !isKeyPressed(131072) && !isKeyPressed(512)) {
					break;
				}
				setGameStatus(8);
				break;
			}
			case 97:
				drawMenuBackground(graphics);
				drawSideDecor(graphics, leftDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawSideDecor(graphics, rightDecorX, decorY - slideY + panelOffsetY, decorFrame);
				drawPanel(graphics, menuX, menuY - slideY + panelOffsetY, menuWidth, menuHeight, 0);
				for (byte row = 0; row < playerRecord.getRecords().size(); row++) {
					RecordEntry entry = (RecordEntry) playerRecord.getRecords().elementAt(row);
				}
				for (byte row = 0; row < 10; row++) {
					drawDigits(smallNumberImage, row + 1, smallNumberImage.getHeight() / 2,
							smallNumberImage.getHeight() / 2, menuX + 10,
							menuY + 24 + 2 + row * 18 - slideY + panelOffsetY, 1, 0, g);
				}
				drawTitleBar(graphics, (byte) 8, -slideOutX + slideInX);
				drawSoftKeys(graphics, (byte) -1, (byte) 2, slideOutX - slideInX);
				updateInputDelay(inputDelay);
				if (canHandleInput() && isKeyPressed(131072)) {
					switchGameStatus(7);
				}
				break;
			case 98: {
				// title fades in over the first frames
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				int[] pixels = new int[titleWidth * titleHeight];
				// Steps 0 to 4 rebuild the fade image from the title pixels at alpha 20, 40, 60,
				// 80 and 100. From step 5 on, the last image is reused. The old image is dropped
				// before each build and gc is requested after it, so only one copy is held.
				if (fadeStep == 0) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.createAlphaImage(pixels, titleWidth, titleHeight, 20);
					System.gc();
				} else if (fadeStep == 1) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.createAlphaImage(pixels, titleWidth, titleHeight, 40);
					System.gc();
				} else if (fadeStep == 2) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.createAlphaImage(pixels, titleWidth, titleHeight, 60);
					System.gc();
				} else if (fadeStep == 3) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.createAlphaImage(pixels, titleWidth, titleHeight, 80);
					System.gc();
				} else if (fadeStep == 4) {
					fadeImage = null;
					titleMenuImage.getRGB(pixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
					fadeImage = Actor.createAlphaImage(pixels, titleWidth, titleHeight, 100);
					System.gc();
				}
				graphics.drawImage(fadeImage, 120, 160, 3);
				drawTitleEffects(graphics);
				// Keys count only after step 5. The prompt shows while blinkCounter is 4 to 6 and
				// hides for 0 to 3, a seven-frame cycle.
				if (fadeStep > 5) {
					blinkCounter++;
					if (blinkCounter > 3) {
						drawImageRegion(anyKeyImage, 0, 0, anyKeyImage.getWidth(), anyKeyImage.getHeight(), 0, 120, 280,
								17);
					}
					if (blinkCounter > 6) {
						blinkCounter = 0;
					}
					if (anyKeyPressed()) {
						fadeImage = null;
						titleMenuImage = null;
						setGameStatus(7);
					}
				}
				fadeStep++;
				// The cap stops fadeStep from growing without limit while the title waits.
				if (fadeStep > 100) {
					fadeStep = 100;
				}
				break;
			}
			case 99:
				drawPauseBackground(graphics);
				if (hasMode(4)) {
					drawImageRegion(rankFrameImage, 0, 0, 27, 37, 0, 73, 45, 0);
					drawImageRegion(rankImage, 0 + rankIndex * 33, 0, 33, 30, 0, 102, 47, 0);
					drawImageRegion(rankFrameImage, 27, 0, 27, 37, 0, 137, 45, 0);
				}
				drawImageRegion(portraitImage, 0, 0, portraitImage.getWidth(), portraitImage.getHeight(), 0,
						0 - slideOutX + slideInX, 320, 36);
				drawImageRegion(opponentPortraitImage, 0, 0, opponentPortraitImage.getWidth(),
						opponentPortraitImage.getHeight(), 2,
						240 - opponentPortraitImage.getWidth() + slideOutX - slideInX, 320, 36);
				g.drawImage(versusImage, 120, 201 - slideY + panelOffsetY, 17);
				if (curtainActive) {
					// black bars close in from top and bottom
					g.setColor(0);
					// The bars close 15 px per frame, so a gap of 160 shuts in 11 frames.
					curtainGap -= 15;
					if (curtainGap < 0) {
						curtainGap = 0;
					}
					g.fillRect(0, 0, 240, 160 - curtainGap);
					g.fillRect(0, 160 + curtainGap, 240, 160);
				}
				updateInputDelay(inputDelay);
				// The start countdown runs only while no requests are pending.
				if (canHandleInput() && pendingRequests == 0) {
					startDelay--;
					if (startDelay <= 0) {
						startDelay = 0;
						switchGameStatus(61);
					}
				}
				break;
			case 100:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				drawImageRegion(soundPromptImage, 0, 0, soundPromptImage.getWidth(), 26, 0, 120, GameData.layouts[9][5],
						3);
				drawImageRegion(soundPromptImage, 0, 26, 23, 25, 0, 0, 295, 20);
				drawImageRegion(soundPromptImage, 23, 26, 19, 25, 0, 240, 295, 24);
				if (isKeyPressed(65536)) {
					// Accepting sets volume 2 and turns sound on; declining sets 0 and stops
					// music. Both go on to loading screen 96 and drop the prompt image.
					volume = 2;
					soundOn = true;
					setGameStatus(96);
					soundPromptImage = null;
					break;
				}
				if (isKeyPressed(131072)) {
					volume = 0;
					if (musicPlayer != null) {
						musicPlayer = null;
					}
					soundOn = false;
					stopMusic();
					setGameStatus(96);
					soundPromptImage = null;
				}
				break;
			case 101:
				drawLoadingBackground(graphics);
				drawProgressBar(graphics, 85, 232, loadStep, true);
				graphics.drawImage(loadingTitleImage, 120, 48, 17);
				loadStep++;
				// Every branch of this inner switch, the default included, leaves with break
				// screens. A plain break would end only the inner switch and fall into case 10000
				// below, which starts the platform request and exits the game.
				switch (loadStep) {
				case 2:
					releaseGameResources();
					System.gc();
					break screens;
				case 3:
					num03Image = loadImage("/Num03.img");
					break screens;
				case 4:
					// characterId indexes this six-entry table, so it must be 0 to 5.
					portraitImage = loadImage((new String[] { "/bsx404.img", "/bsx204.img", "/bsx304.img",
							"/bsx504.img", "/bsx604.img", "/bsx104.img" })[characterId]);
					break screens;
				case 6:
					loadActorData(25, true);
					actorTemplates[25].animation = animations[25];
					portraitActor = Actor.create(25, 0, 0, 0, false);
					// This skips ahead, so the next frame runs step 31.
					loadStep = 30;
					break screens;
				case 31:
					if (levelBackImage == null) {
						levelBackImage = loadImage("/ChooseLevelBack.img");
					}
					// The next frame runs step 61.
					loadStep = 60;
					break screens;
				case 61:
					// The next frame is step 91. Steps 91 to 99 are empty, so the screen moves on
					// at 100.
					loadStep = 90;
					break screens;
				case 100:
					setGameStatus(91);
					break screens;
				default:
					break screens;
				}
			case 10000:
				new Thread() {
					public void run() {
						try {
							((MIDlet) Main.instance)
									.platformRequest("http://portal.example/channel.do?url=http://games.example/wap/s.do?j=3channel");
						} catch (Exception e) {
						}
					}
				}.start();
				exitGame();
				break;
			default:
				break;
			}
			// Only frames that reach the end of the switch are counted. Screens that return from
			// paint early do not advance it.
			frameCount++;
		} catch (Exception e) {
			// A failing screen is only logged. The frame ends without frameCount++, but the
			// soft-key release below still runs.
			e.printStackTrace();
		}
		// soft keys are released here once the frame has consumed them
		if (isKeyPressed(65536)) {
			keyReleased(-6);
		} else if (isKeyPressed(131072)) {
			keyReleased(-7);
		}
		g.setColor(16777215);
	}
}
