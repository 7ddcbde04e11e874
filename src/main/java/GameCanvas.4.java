import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Game screen: HUD and result drawing, round flow, combo and flag bookkeeping, and scripted event steps.
public class GameCanvas extends Canvas implements Runnable {

    public static Image headerImage;
    public static final String[] resourcePaths = {
        "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b1_1",
        "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"
    };
    public static FrameSet frames[];
    public static AnimationPlayer actorTemplates[];
    public static int scrollX;
    public static int counter;
    public static long timings[];

    private Image cachedImage = null;
    public static Image spriteImages[];
    public boolean isPaused = true;
    public Image barFill;
    public Image barBase;
    public Image barWarn;
    public int barWidth;
    public Image spImage;
    public int spImageWidth;
    public Image bonusBarLeft;
    public int bonusBarWidth;
    public static Image numberImages[];
    public Image labelImage;
    public Image comboImage;
    public static Image serverImage;
    public Image killImage;
    public int killImageHalfWidth;
    public int killImageHeight;
    public Image coverImage;
    public static int leftFill;
    public static int rightFill;
    public static boolean drawing;
    public static int leftSpriteType;
    public static int clientAnimationId;
    public static short barOffset[];
    public static int barTicker;
    public static int buttonMask;
    public final int POS2[] = {
        27, 214
    };
    public static boolean flashPending[];
    public static int holdFrames;
    public static final short tileWidths[];
    public static final short tileX[];
    public static int comboState;
    public static int pose;
    public static int lastCombo;
    public static int maxCombo;
    public static int rewardPoints;
    public static int comboScore;
    public static int bonusExtra;
    public static int bonusLevelExtra;
    public static int holdCount;
    public static boolean cooldown2;
    public static int phaseState;
    public static boolean buttonPressed[];
    public static int bgRed;
    public static int bgGreen;
    public static int bgBlue;
    public static boolean bgDirty;
    public static boolean fadeActive;
    public static short fadeSteps[][];
    public static short fadeColors[][];
    public static int fadeIndex;
    public static int cursorIndex;
    public static int exitState;
    public static boolean fadeDone;
    public static int bannerX;
    public static int curtainHeight;
    public static boolean noBonus;
    public static boolean keysHeld[];
    public static int animFrame3;
    public static int choiceIndices[];
    public static boolean stageDone;
    public static int eventIndex;
    public static Actor eventActor;
    public static int flagBits;
    public static short eventScript[][];
    public static int eventCount;
    public static int currentScreen;
    public static int frameParity;
    public static byte idleByte;
    public static Graphics graphics;
    public static int actionTimer;
    public static Image images[];
    public static byte tileByte;
    public static String stringTable[];
    public static byte dialogBytes[][][];
    public static int lastSoundId;
    public static Actor actors[];
    public static Actor arena;
    public Image fightImage;
    public static PlayerData entities;
    public int fxTick;
    public static Image controlImage;
    public Image backgroundImage;
    public static Image bgImage2;
    public Image overlayImage2;
    public byte animFrame;
    public Image menuImage;
    public int animTimer;
    public static boolean flashActive[];
    public static boolean enabled[];
    public static int fadeSteps2;
    public static int listScroll;
    public Image bannerImage;
    public static byte colorMode;
    public final int baseY;
    public Image heroImage;
    public final short actionTable[];
    public static int cameraOffset;
    public static int panelY;
    public byte colorIndex;
    public int anchorPoints[][];

    public void drawBars() {
    	drawing = true;
        if (!hasFlag(8) && !hasFlag(32))
        {
            actorTemplates[19].draw(0, 0, 120, 75, false, false);            
            graphics.setClip(barOffset[0], 33, barWidth, barBase.getHeight());
            graphics.drawImage(barBase, 44, 33, 0);
            // Health is scaled to the bar width. Example: barWidth 60, health 50, baseDamage 100
            // gives a 30 px fill at hpX = 74. The left bar is anchored at its right end and
            // empties from the left.
            int hpWidth = (Actor.playerStats[0] * barWidth) / Actor.baseDamage;
            int hpX = 44 + (barWidth - hpWidth);
            graphics.setClip(hpX, 33, hpWidth, barFill.getHeight());
            // Below the width of the warning image, the fill blinks by alternating images on even
            // and odd frameParity.
            if (hpWidth < barWarn.getWidth()) {
                if (frameParity % 2 == 0) {
                    graphics.drawImage(barWarn, hpX, 33, 0);
                } else {
                    graphics.drawImage(barFill, 44, 33, 0);
                }
            } else {
                graphics.drawImage(barFill, 44, 33, 0);
            }            
            // barOffset[0] trails hpX by one pixel per frame. The base image shows through the gap
            // as a draining strip. The ticker reaches 1 at once, so the step happens on every
            // call.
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
            
            graphics.setClip(137, 33, barOffset[1], barBase.getHeight());
            graphics.drawRegion(barBase, 0, 0, barBase.getWidth(), barBase.getHeight(), Sprite.TRANS_MIRROR, 137, 33, 0);
            int p2Width = (Actor.playerStats[1] * barWidth) / Actor.baseDamage;
            int p2X = 137;
            graphics.setClip(p2X, 33, p2Width, barFill.getHeight());
            if (p2Width < barWarn.getWidth()) {
                if (frameParity % 2 == 0) {
                    graphics.drawRegion(barWarn, 0, 0, barWarn.getWidth(), barWarn.getHeight(), Sprite.TRANS_MIRROR, p2X, 33, 0);
                } else {
                    graphics.drawRegion(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(), Sprite.TRANS_MIRROR, 137, 33, 0);
                }
            } else {
                graphics.drawRegion(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(), Sprite.TRANS_MIRROR, 137, 33, 0);
            }
            // The right bar grows rightward from x=137. Its lag width barOffset[1] shrinks one
            // pixel per frame toward the real width.
            if (barOffset[1] > p2Width) {
                buttonMask++;
                if (buttonMask >= 1) {
                    barOffset[1]--;
                    buttonMask = 0;
                }
            } else {
                barOffset[1] = (short)p2Width;
            }
            
            int gauge1Width = (Actor.playerStats[13] * spImageWidth) / Actor.maxEnergy;
            graphics.setClip(44 + (spImageWidth - gauge1Width), 43, gauge1Width, spImage.getHeight());
            graphics.drawImage(spImage, 44, 43, 0);
            int gauge2Width = (Actor.playerStats[14] * spImageWidth) / Actor.maxEnergy;
            graphics.setClip(137, 43, gauge2Width, spImage.getHeight());
            graphics.drawRegion(spImage, 0, 0, spImage.getWidth(), spImage.getHeight(), Sprite.TRANS_MIRROR, 137, 43, 0);           
        }
        // playerStats[8] counts 12 ticks per displayed unit. A spacing of -4 overlaps the centred
        // digits.
        drawNumber(labelImage, Actor.playerStats[8]/12, 122, 20, -4, 2, graphics);
        if (Actor.autoControl)
        {
            actorTemplates[19].draw(0, 2, 120, 318, false, false);            
            // The denominators are stageCount - 1 and stageCount - 2, so stageCount must exceed 2
            // here or the division throws.
            int leftBonusWidth = (Actor.playerStats[6] * bonusBarWidth) / (Actor.stageCount - 1);
            int sf = leftBonusWidth;
            graphics.setClip(47, 303, leftBonusWidth, bonusBarLeft.getHeight());
            graphics.drawImage(bonusBarLeft, 44, 303, 0);
            
            int rightBonusWidth = (Actor.playerStats[7] * bonusBarWidth) / (Actor.stageCount - 2);
            int sf2 = rightBonusWidth;            
            graphics.setClip(132 + bonusBarWidth - rightBonusWidth - 4, 303, rightBonusWidth, bonusBarLeft.getHeight());
            graphics.drawRegion(bonusBarLeft, 0, 0, bonusBarLeft.getWidth(), bonusBarLeft.getHeight(), Sprite.TRANS_MIRROR, 128, 303, 0);
            graphics.setClip(0, 0, 240, 320);
            
            // The covers grow one pixel per frame toward the bonus widths and are never shrunk
            // here.
            if (leftFill < sf)
            {
                leftFill++;
            }
            graphics.setClip(47, 303, leftFill, coverImage.getHeight());
            graphics.drawImage(coverImage, 44, 303, 0);
            if (rightFill < sf2)
            {
                rightFill++;
            }
            graphics.setClip(132 + bonusBarWidth - rightFill - 4, 303, rightFill, coverImage.getHeight());
            graphics.drawRegion(coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), Sprite.TRANS_MIRROR, 128, 303, 0);
            graphics.setClip(0, 0, 240, 320);

            drawMeters(graphics);
            if (hasFlag(512))
            {
                int x0 = 69;
                int y0 = 37;
                int shift = 0;
                
                drawScaledNumber(bgImage2, Actor.playerStats[0], (bgImage2.getHeight() / 2), (bgImage2.getHeight() / 2), x0 + (shift >> 1) -3, y0, 1, 1, graphics);
                drawRegion(controlImage, 19, 2, 5, 5, 0, x0 + (shift >> 1) - 2, y0, 0);
                drawScaledNumber(bgImage2, Actor.baseDamage, (bgImage2.getHeight() / 2), (bgImage2.getHeight() / 2), x0 + (shift >> 1) + 5, y0, 1, 0, graphics);

            }            
            // Player one's win markers use tile slots 0 and 1, and player two's use slots 2 and 3.
            // Two wins end the match elsewhere.
            for (int i = 0; i < Actor.playerStats[15]; i++)
            {
                actorTemplates[19].draw(0, 1, tileX[i], tileWidths[i], false, false);
            }
            for (int j = 0; j < Actor.playerStats[16]; j++)
            {
                actorTemplates[19].draw(0, 1, tileX[j + 2], tileWidths[j + 2], false, false);
            }
             
            Image nums = null;
            // A pending flash shows the alternate digit image for one frame, then clears.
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
    
    public void drawMeters(Graphics graphics)
    {
        // Anchor 33 is HCENTER|BOTTOM. The image holds two halves side by side, and the second
        // half is overlaid once a side's count reaches zero.
        drawRegion(killImage, 0, 0, killImageHalfWidth, killImageHeight, 0, POS2[0], 311, 33);
        drawRegion(killImage, 0, 0, killImageHalfWidth, killImageHeight, 0, POS2[1], 311, 33);
        int i = 0;
        int j = 0;
        if (Actor.playerStats[4] <= 0)
        {
            i = (Actor.playerStats[6] * killImageHeight) / Actor.stageCount - 1;
            graphics.setClip(POS2[0] - (killImageHalfWidth >> 1), 311 - killImageHeight, killImageHalfWidth, killImageHeight - i);
            drawRegion(killImage, killImageHalfWidth, 0, killImageHalfWidth, killImageHeight, 0, POS2[0], 311, 33);
            graphics.setClip(0, 0, 240, 320);
        }
        if (Actor.playerStats[5] <= 0)
        {
            j = (Actor.playerStats[7] * killImageHeight) / Actor.stageCount - 2;
            graphics.setClip(POS2[1] - (killImageHalfWidth >> 1), 311 - killImageHeight, killImageHalfWidth, killImageHeight - j);
            drawRegion(killImage, killImageHalfWidth, 0, killImageHalfWidth, killImageHeight, 0, POS2[1], 311, 33);
            graphics.setClip(0, 0, 240, 320);
        }
    }        
    
    public static void resetCombo()
    {
        Actor.playerStats[22] = 0;
        pose = 4;
        if (comboState == 2)
        {
            // Only a chain owned by player two adds to comboScore, as the triangular number of its
            // length. Example: a 4-hit chain adds 4*5/2 = 10.
            comboScore += (lastCombo + 1) * lastCombo / 2;
        }
        lastCombo = 0;
        comboState = 0;
    }
    
    /**
     * comboState 0 means no chain, 1 a chain by player one, 2 a chain by player two. The counter
     * in playerStats[22] grows only while the same side keeps hitting. A hit by the other side
     * takes over the chain without changing the count.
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
        
        // maxCombo records only player two's chains.
        if (actor == Actor.playerTwo)
        {
            if (Actor.playerStats[22] > maxCombo)
            {
                maxCombo = Actor.playerStats[22];
            }
        }
    }
    
    public void drawCombo()
    {
        // The combo readout appears from 2 hits on. The banner sits at bannerX, just right of the
        // number drawn here.
        if (Actor.playerStats[22] > 1)
        {
            drawNumber(comboImage, Actor.playerStats[22], 10, 75, 0, 0, graphics);
            actorTemplates[19].draw(0, pose, bannerX, 70, false, false);
            // The pose flips between 3 and 4 on frames where the count changed, and settles on 3
            // once it holds.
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
        bonusExtra = 0;
        bonusLevelExtra = 0;
    }
    
    public void drawResults()
    {
        renderSprites(graphics);
        drawBars();
        graphics.drawImage(serverImage, 30, 55, 0);
        actorTemplates[22].frameSet = frames[22];
        actorTemplates[22].draw(0, 3, 120, 278, false, false);        

        drawNumber(numberImages[0], maxCombo, 200, 186, 1, 1, graphics);
        drawNumber(numberImages[0], bonusExtra, 200, 206, 1, 1, graphics);
        drawNumber(numberImages[0], bonusLevelExtra, 200, 226, 1, 1, graphics);
        drawNumber(numberImages[0], rewardPoints, 200, 256, 1, 1, graphics);
        drawMenuBar(graphics, (byte) 0, (byte) -1, 0);
        // Stage 5 is the last. Otherwise the next stage comes from choiceIndices, so that array
        // needs entries up to index 5.
        if (isNewPress(65536) || isNewPress(1048576) || isNewPress(512))
        {
            if (animFrame3 == 5)
            {
                // A score is recorded only with flag 4 set and positive points.
                if (hasFlag(4) && rewardPoints > 0)
                {
                    entities.recordScore(rewardPoints, leftSpriteType);
                }
                setState(101);
                System.out.println("通关");
            }
            else
            {
                animFrame3++;
                releaseResources2();
                clientAnimationId = choiceIndices[animFrame3];
                setState(9);
                System.out.println("进入下一关");
            }
        }
    }
        
    public void tickRound()
    {
        updateInput();
        // Both buttons held together, outside a fade, abandon the round into state 65 and settle
        // the combo first.
        if (buttonPressed[0] && buttonPressed[1] && !fadeActive)
        {
            resetCombo();
            setState(65);
            actionTimer = 0;
        }
        if (GameCanvas.fadeActive)
        {
            updateFade();
        }
    }
    
    public void checkPhase()
    {
        switch (GameCanvas.phaseState)
        {
        case 0:
            if (Actor.isCasting(Actor.playerOne) && Actor.playerOne.animDone)
            {
                // Positions are 8.8 fixed point. Addition binds tighter than <<, so this is (120 +
                // scrollX) << 8. 0x9600 is 150 << 8.
                Actor.spawn(17, 7, 120 + scrollX << 8, 0x9600, false);
                Actor.musicOn = false;
                // Only a player one win adds bonuses. Example: goldCost minus playerStats[8] of
                // 240 is 20 units, giving 500 - 100 = 400.
                bonusExtra += 500 - (Actor.goldCost - Actor.playerStats[8]) / 12 * 5;
                bonusLevelExtra += Actor.playerStats[0];
                showRoundResult(2, 1);
            }
            break;
        
        case 1:
            if (Actor.isCasting(Actor.playerTwo) && Actor.playerTwo.animDone)
            {
                Actor.spawn(17, 9, 120 + scrollX << 8, 0x9600, false);
                Actor.musicOn = false;
                showRoundResult(3, 1);
            }
            break;
        
        case 2:
            if (Actor.isGuarding(Actor.playerTwo) && Actor.playerTwo.animDone && Actor.isGuarding(Actor.playerOne) && Actor.playerOne.animDone)
            {
                Actor.spawn(17, 8, 120 + scrollX << 8, 0x9600, false);
                Actor.musicOn = false;
            }
            break;
        
        case 3:
            if (Actor.isCasting(Actor.playerOne) && Actor.playerOne.animDone)
            {
                Actor.spawn(17, 7, 120 + scrollX << 8, 0x9600, false);
                Actor.musicOn = false;
            }
            break;
        
        case 4:
            if (Actor.isGuarding(Actor.playerOne) && Actor.playerOne.animDone)
            {
                Actor.spawn(17, 9, 120 + scrollX << 8, 0x9600, false);
                Actor.musicOn = false;
            }
            break;
        }
    }
    
    public void updateInput()
    {
        if (hasFlag(8))
        {
            // In the flag 8 and flag 32 modes the countdown is holdCount units of 12 ticks.
            GameCanvas.holdFrames = GameCanvas.holdCount * 12;
            Actor.initMenu();
            if (GameCanvas.holdCount <= 0)
            {
                Actor.initBattleUi();
            }
            return;
        }
        if (hasFlag(32))
        {
            GameCanvas.holdFrames = GameCanvas.holdCount * 12;
            Actor.initHud();
            if (GameCanvas.holdCount <= 0)
            {
                Actor.initShop();
            }
            return;
        }
        // The round timer runs down only on screen 10, with flags 2 and 64 clear and cooldown2
        // unset.
        if (!hasFlag(2) && !GameCanvas.cooldown2 && !hasFlag(64) && currentScreen == 10)
        {
            GameCanvas.holdFrames--;
            if (holdFrames <= 0)
            {
                GameCanvas.holdFrames = 0;
                // Equal health is a draw with no bonus. The branches below therefore see only
                // strict wins.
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
                // Setting cooldown2 stops the countdown from firing again until it is cleared.
                GameCanvas.cooldown2 = true;
            }
            return;
        }
    }
    
    public static void startRound()
    {
        // Sets cooldown2 so the round timer stays stopped while the opening fade runs.
        GameCanvas.cooldown2 = true;
        GameCanvas.fadeActive = true;
        resetRound();
    }
    
    public void clearBackground()
    {
        // When playerStats[19] is -1 no repaint happens, even if the background is dirty.
        if (Actor.playerStats[19] != -1 && GameCanvas.bgDirty)
        {
            graphics.setColor(bgRed, bgGreen, bgBlue);
            graphics.fillRect(0, 0, 240, 320);
            GameCanvas.bgDirty = false;
        }
    }
    
    public static void resetRound()
    {
        fadeIndex = 0;
        cursorIndex = 0;
        exitState = 0;
        fadeDone = true;
    }
    
    public static boolean fadeComplete()
    {
        if (fadeActive)
        {
            return fadeDone;
        }
        return true;
    }

    /**
     * Each fadeSteps row is {frames per pass, passes}, paired with the colour in the same
     * fadeColors row. fadeDone is true only on the call that closes a pass. Example: {3,2} takes 9
     * calls: 3 counting calls and a closing call per pass, then one call to move to the next row.
     */
    public static void updateFade()
    {
        if (fadeIndex < GameCanvas.fadeSteps.length)
        {
            if (exitState < fadeSteps[fadeIndex][1])
            {
                if (cursorIndex < fadeSteps[fadeIndex][0])
                {
                    cursorIndex++;
                    fadeDone = false;
                }
                else
                {
                    fadeDone = true;
                    cursorIndex = 0;
                    exitState++;
                }
            }
            else
            {
                fadeIndex++;
                cursorIndex = 0;
                exitState = 0;
                // Past the last row the fade ends here, so the colour lookup below never reads
                // fadeColors at fadeIndex == fadeSteps.length.
                if (fadeIndex >= fadeSteps.length)
                {
                    fadeActive = false;
                    fadeDone = true;
                }
            }
        }
        // Marks the background dirty on every fading frame so clearBackground repaints with the
        // new colour.
        if (fadeActive)
        {
            GameCanvas.bgDirty = true;
            bgRed = fadeColors[fadeIndex][0];
            bgGreen = fadeColors[fadeIndex][1];
            bgBlue = fadeColors[fadeIndex][2];
        }
    }
    
    /**
     * Draws value with a strip image holding the digits 0 to 9 side by side. Each digit is clipped
     * to one cell and the strip is shifted left by digit times the cell width. Example: a 100 px
     * strip gives 10 px cells, so digit 7 at x=50 draws the strip at x=-20 and the clip shows only
     * cell 7. Align 0 runs right from x, 1 ends at x, 2 centres on x.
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
        // Leaves bannerX just past the last digit drawn, so a caller can place a label beside the
        // number. The clip is then reset to the full 240x320 screen.
        bannerX = x;
        graphics.setClip(0, 0, 240, 320);
    }

    public void initCurtain()
    {
        // 160 is half the 320 px height, so the top and bottom bands start out covering the
        // screen.
        curtainHeight = 160;
        GameCanvas.keysHeld = new boolean[2];
    }
    
    public void updateCurtain()
    {
        if (curtainHeight <= 0)
        {
            setState(62);
            return;
        }
        // Each band loses 15 px plus twice frameParity per call. From 160, at 15 px per call, 11
        // calls bring it to zero or below, then the next call changes state.
        curtainHeight -= (15 + frameParity * 2);
    }

    public void drawCurtain()
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, curtainHeight);
        graphics.fillRect(0, 320 - curtainHeight, 240, curtainHeight);
    }
    
    /**
     * Returns false only when player two has two wins, outside the flag 8, 32 and 16 modes.
     */
    public boolean canContinue()
    {
        if (!hasFlag(8) && !hasFlag(32) && (Actor.playerStats[15] >= 2 || Actor.playerStats[16] >= 2) && !hasFlag(16))
        {
            short p1Wins = Actor.playerStats[15];
            if (Actor.playerStats[16] >= 2)
            {
                return false;
            }
        }
        return true;
    }
    
    public void finishStage()
    {
        // The bands grow 15 px per call until each reaches 320, so the outcome is decided only
        // behind a fully black screen.
        if (curtainHeight >= 320)
        {
            if (!hasFlag(8) && !hasFlag(32))
            {
                if (!GameCanvas.noBonus)
                {
                    Actor.playerStats[10]++;
                }
                // Below two wins on both sides the match goes on. The time bonus is 99 minus the
                // elapsed units.
                if (Actor.playerStats[15] < 2 && Actor.playerStats[16] < 2)
                {
                    System.out.println((new StringBuffer("time_bonus=")).append(Actor.playerStats[8] / 12).toString());
                    System.out.println((new StringBuffer("hp_bonus=")).append(Actor.playerStats[0]).toString());
                    short hpBonus = Actor.playerStats[0] >= 0 ? Actor.playerStats[0] : 0;
                    System.out.println((new StringBuffer("lianji_bonus=")).append(GameCanvas.maxCombo).toString());
                    int []results = new int[4];
                    results[0] = 99 - Actor.playerStats[8] / 12;
                    results[1] = hpBonus;
                    results[2] = GameCanvas.maxCombo;
                    int[] scores = results;
                    if (hasFlag(512))
                    {
                        if (GameCanvas.phaseState == 0 && entities.getSkillArray()[GameCanvas.listScroll].meetsRequirements(scores))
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
                        resetGame();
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
                        if (Actor.playerStats[15] >= 2)
                        {
                            entities.setWins(entities.getWins() + 1);
                        }
                        else if (Actor.playerStats[16] >= 2)
                        {
                            entities.setLosses(entities.getLosses() + 1);
                        }
                        entities.refreshText();
                    }
                    else
                    {
                        if (Actor.playerStats[15] >= 2)
                        {
                            if (animFrame3 == 5)
                            {
                                setState(101);
                                System.out.println("通关");
                            }
                            else
                            {
                                animFrame3++;
                                releaseResources2();
                                clientAnimationId = choiceIndices[animFrame3];
                                setState(9);
                                System.out.println("进入下一关");
                            }
                        }
                        short p2Wins = Actor.playerStats[16];
                    }
                }

            }
            else
            {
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

    public static void setPlayerLeft()
    {
        Actor.playerOne.state = 39;
        switch (Actor.playerOne.typeId)
        {
        case 0:
            // Character 0 starts 110 px past the right screen edge, in 8.8 fixed point.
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
        Actor.startStun(Actor.playerOne);
    }
    
    public static void setPlayerRight()
    {
        Actor.playerTwo.state = 39;
        switch (Actor.playerTwo.typeId)
        {
        case 0:
            // Character 0 starts 110 px left of the screen's left edge.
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
        Actor.startStun(Actor.playerTwo);
    }
    
    /**
     * Replaces all flags, where addFlag only adds bits.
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
    
    public static void initEvents()
    {
        actorTemplates[16].frameSet = frames[16];
        eventIndex = 0;
        addFlag(2);
        stageDone = false;
        // Each character owns eventCount consecutive script rows. Example: eventCount 5,
        // leftSpriteType 2, eventIndex 1 reads row 11.
        short[] step = eventScript[eventIndex + leftSpriteType * eventCount];
        if (step[0] == 0)
        {
            // 30720 is 120 << 8, the horizontal screen centre in the 8.8 fixed-point positions
            // used here.
            eventActor = Actor.spawn(16, step[2], 0, 30720, false);
        }
        else
        {
            eventActor = Actor.spawn(16, step[2], 0, 30720, false);
        }
        // Both sides' reserve counts are refilled to healthCap for the event sequence.
        Actor.playerStats[4] = (short)Actor.healthCap;
        Actor.playerStats[5] = (short)Actor.healthCap;
    }
    
    public static void loadEvents()
    {
        eventCount = Integer.parseInt(stringTable[238]);
        // The table holds eventCount rows per character, so leftSpriteType must stay below
        // Actor.characterCount.
        eventScript = GameData.loadShortTable(239, eventCount * Actor.characterCount);
    }
    
    public static void processEvents()
    {
        if (!stageDone)
        {
            short[] step = GameCanvas.eventScript[GameCanvas.eventIndex + GameCanvas.leftSpriteType * GameCanvas.eventCount];
            // Motion 17 is set by advanceEvent. Input is ignored until the event actor leaves it.
            if (eventActor.motion == 17)
            {
                return;
            }
            if (step[0] == 0)
            {
                // Input steps count only while player one is in state 0.
                if (Actor.playerOne.state != 0)
                {
                    return;
                }
                if (step[1] == 30)
                {
                    if (isHeld(Actor.playerOne, 16384))
                    {
                        advanceEvent();
                    }
                }
                else if (step[1] == 40)
                {
                    if (isHeld(Actor.playerOne, 32768))
                    {
                        advanceEvent();
                    }
                }
                // key bit is 1 << (4 + step[1])
                else if (isHeld(Actor.playerOne, 1 << 4 + step[1]))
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
            else if (step.length > 3)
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
    
    /**
     * Every advance puts the event actor into motion 17, which pauses processing and hides the
     * dialog. stageDone is set after the last of eventCount steps.
     */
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

        // Anchor 24 is RIGHT|TOP and 20 is LEFT|TOP, and transform 2 is Sprite.TRANS_MIRROR. The
        // header and its mirrored copy meet at x=120.
        drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 0, 120, 123, 24);
        drawRegion(headerImage, 0, 0, headerImage.getWidth(), headerImage.getHeight(), 2, 120, 123, 20);
        if (!stageDone)
        {
            // After the last step eventIndex equals eventCount, so dialogBytes is read at that
            // index too. 16776960 is 0xFFFF00.
            drawDigitRows(dialogBytes[0 + eventIndex], graphics, 120, (eventActor.posY >> 8) + 10, 144, 2, 16776960);
        }
        else
        {
            drawDigitRows(dialogBytes[0 + eventIndex], graphics, 120, (eventActor.posY >> 8) + 10, 144, 2, 16776960);
        }
    }
}
