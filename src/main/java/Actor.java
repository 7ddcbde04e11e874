/*
 * Runs every on-screen entity of a two-fighter battle game from one class, with the behaviour
 * picked by typeId: fighters are types 0 to 5, projectiles 6 to 11, effects 18 and dialogue
 * portraits 22, plus a few screen helpers. Actors live in GameCanvas's entity pool. spawn or
 * attach binds one to a slot, update runs its per-tick behaviour through updateState, render draws
 * it and then advances its animation, and release or detach frees the slot. Positions and
 * velocities are 8.8 fixed point, so posX >> 8 is a pixel. Fighters share static state with each
 * other and with GameCanvas: playerOne and playerTwo, the playerStats array, the AI input flags
 * and the scratch rectangles bounds and prevBounds, which getHitBox overwrites on almost every
 * call. loadLevel, then initPlayer, then initPlayerStats must fill the static tables before any
 * fighter's update reads them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
   /**
    * The fighter on the left side, set by becomeP1. addCharge, canAct, consumeStamina, regenEnergy
    * and applyDamage compare actors against it to pick the left-hand entries of playerStats, and
    * updateEnemyAi uses it as the AI's target.
    */
   public static Actor playerOne = null;
   /**
    * The fighter on the right side, set by becomeP2. Only this actor runs the AI in updateEnemyAi.
    */
   public static Actor playerTwo = null;
   /**
    * Counter that reset sets back to 50 and that update advances once per tick while not frozen.
    */
   public int lifeTicks = 50;
   public static int baseLayer = 15;
   /**
    * Pixel distance within which another owner's projectile makes isTargeted report this actor as
    * threatened; loadAiTables reads it from string row 771.
    */
   public static int detectRange;
   /**
    * Pool slot index, -1 while the actor is free. attach refuses an actor whose slot is 0 or more,
    * and update does nothing while it is -1.
    */
   public int slot;
   /**
    * Index of the level entry this actor was built from. It selects the record in
    * GameCanvas.tileValues, the rectangle in entryRects for getHitBox kind 2, and the entryValues
    * element that gets bit 1024 when the actor is released with marking.
    */
   public int itemIndex;
   /**
    * While above zero, detach refuses to free the slot.
    */
   public int lockTimer;
   /**
    * Sprite template taken from GameCanvas.actorTemplates by typeId. Its tables supply frame keys,
    * motion lengths, per-motion velocities and per-frame hit boxes.
    */
   public TileLayer sheet;
   /**
    * Current animation index into the sheet tables. Change it through setMotion so that counters
    * and velocities are reloaded together.
    */
   public int motion;
   /**
    * Motion saved when a chain step ended or a spin began, so the next chain step, or the end of
    * the spin, can continue from it.
    */
   public int lastMotion;
   /**
    * True while the window to continue a chain attack is open after a chain motion connected; it
    * closes once transitionTimer reaches transitionFrames.
    */
   public boolean inTransition;
   public int transitionTimer;
   /**
    * Frame values read from the level record by loadFromBytes.
    */
   public short[] frames;
   public boolean mirrorY;
   public boolean mirrorX;
   public short[] buffer = new short[4];
   public short[] cachedBox = new short[4];
   /**
    * Behaviour state. For fighters it indexes stateFlags and drives the large switch in
    * updateBehavior; projectile types 8 and 10 use it to pick their update branch.
    */
   public int state;
   /**
    * Position in 8.8 fixed point: shifting right by 8 gives pixels, and pixel values are shifted
    * left by 8 before they are stored.
    */
   public int posX;
   public int posY;
   /**
    * Per-tick velocity and acceleration, also in 8.8; loadMotionData refills them from the sheet
    * on every setMotion.
    */
   public int velX;
   public int velY;
   public int accelX;
   public int accelY;
   /**
    * Vertical position at the end of the last fighter update.
    */
   public int lastY;
   /**
    * Draw-order layer. Fighters start at 12, projectiles and effects at 15 and other spawned
    * actors at 10; an attacking fighter is raised to 14 and its opponent set to 13.
    */
   public int renderLayer;
   /**
    * Selects behaviour in initState, updateState and render; -1 means the actor has no behaviour.
    */
   public int typeId;
   public int startFrame;
   /**
    * Lifecycle bits read by update: while bit 16384 is clear the actor runs normally, and the
    * exact values 16386 and 16387 release it, without and with marking its level entry.
    */
   public int statusFlags;
   /**
    * Animation and lifetime options: bit 16 holds the last frame when a motion ends, bit 1024
    * marks the level entry on detach, and bit 16384 makes render release the actor once its motion
    * is done.
    */
   public int actionFlags;
   public short[] scratch = new short[2];
   /**
    * Ticks spent on the current frame; advanceFrame increments it only while it is not negative,
    * so a negative value holds the frame.
    */
   public int frameTick;
   /**
    * Number of ticks the current frame lasts, taken from the low five bits of its key.
    */
   public int frameLength;
   /**
    * Sprite frame currently shown; it is also the row used for hit boxes and damage lookups.
    */
   public int frameId;
   /**
    * Position within the current motion's key list; it becomes -1 after a looping motion ends.
    */
   public int frameCounter;
   /**
    * Set when the current motion runs past its last frame and cleared only by setMotion or
    * forceMotion, so state code can poll it on later ticks.
    */
   public boolean animDone;
   /**
    * True only on a tick where the frame changed.
    */
   public boolean frameEnded;
   public int palette;
   /**
    * Row of the current script's group data that holds this actor's keyframes for updateTimeline.
    */
   public int timelineIndex;
   /**
    * Keyframe that updateTimeline is on; it moves one step at a time toward the script frame.
    */
   public int keyIndex = 0;
   public int spareCounter;
   /**
    * While true, updateTimeline returns at once; a keyframe that starts a cutscene sets it.
    */
   public static boolean cutscenePlaying = false;
   public static int hitRange = 40;
   private short[] hitboxCache = new short[4];
   private short[] hitboxBuffer = new short[4];
   private int resetCounter;
   public static short[] bounds = new short[4];
   public static short[] prevBounds = new short[4];
   public static short[] scratchRect = new short[4];
   /**
    * Ticks since the last setMotion, counted only while not frozen. Hit schedules, hit effects and
    * background tints fire on the tick where it equals a table value.
    */
   private int ageTicks;
   /**
    * spawn sets -1. Type 6 motions 6 and 7 treat 0 as a single play and release themselves when
    * the animation ends.
    */
   public int loopCount;
   public short[] ranges = new short[4];
   private int startX;
   private int startY;
   /**
    * True outside the pre-fight dialogue; enterEntry clears it while the portraits play and
    * updateSlide restores it after the last line.
    */
   public static boolean autoControl = true;
   /**
    * Parity of turnCounter on which the left portrait speaks.
    */
   public static int firstSpeaker = 0;
   /**
    * Dialogue line from 0 to 3; after four lines the dialogue ends.
    */
   public static int turnCounter;
   /**
    * True while a portrait slides in; render draws the text only after it clears.
    */
   public static boolean pendingTurn;
   /**
    * Horizontal pixel position of the sliding portrait.
    */
   public static int entryX;
   /**
    * Set once the type 16 actor's motion 17 has finished, so its next motion can start as soon as
    * player one is idle.
    */
   public static boolean waitingForRelease;
   public static boolean resultPending = true;
   /** Key bits of the other phone in a network game, in the layout of GameCanvas.keyStateBits. */
   public static int remoteKeys;
   /** Stage of the task being fought (task id less 1, or less 11 for the second row). */
   public static int curSingleStageId;
   /**
    * Shared per-round values for both sides, 25 entries allocated by initPlayer: 0 and 1 hit
    * points, 4 and 5 reserve counts spent by moves, 6 and 7 charge toward the next reserve, 13 and
    * 14 energy, 15 and 16 knockout counts, 8 round ticks, 9 screen, 11 and 12 scroll, 19 to 21
    * background tint or -1, 23 curtain height and 24 frozen.
    */
   public static short[] playerStats;
   /**
    * Starting hit points, from string row 1.
    */
   public static int maxHp;
   /**
    * Cap on the reserve counts in playerStats 4 and 5.
    */
   public static int maxReserve;
   /**
    * Cap on energy in playerStats 13 and 14, and the value energy refills to after it runs out.
    */
   public static int maxEnergy;
   public static int mapCount;
   /**
    * Charge needed in playerStats 6 or 7 to gain one reserve.
    */
   public static int chargePerReserve;
   /**
    * Round length; loadLevel multiplies the string value by 12.
    */
   public static int roundTicks;
   /**
    * Charge the defender gains from each damaging hit.
    */
   public static int rewardStep;
   /**
    * Charge added when most attacks start.
    */
   public static int rewardMain;
   /**
    * Charge the attacker gains from each damaging hit.
    */
   public static int rewardExtra;
   /**
    * Two rows of four, row 0 for player one and row 1 for player two. Column 0 adds to damage
    * dealt, column 1 subtracts from damage taken, and columns 2 and 3 give the period and amount
    * of extra charge regeneration.
    */
   public static short[][] statModifiers;
   /**
    * Per-stage rows of four, copied into statModifiers row 1 for the current arcade stage.
    */
   public static short[][] levelStats;
   /**
    * Count read from string row 0. The per-fighter tables are sized by it and indexed by typeId.
    */
   public static int stageCount;
   /**
    * Two values: the period in frames and the charge added each period.
    */
   public static short[] regenData;
   /**
    * Two values: the period in frames and the energy added each period.
    */
   public static short[] energyRegen;
   /**
    * Per fighter type, entries made of a motion id followed by groups of tick, red, green and
    * blue; applied once after each landed hit.
    */
   public static short[][][] wallData;
   /**
    * Same layout as wallData, but applied on every tick.
    */
   public static short[][][] hazardData;
   /**
    * Pixels that pushBack shoves a grounded target.
    */
   public static int pushDistance;
   /**
    * Number of ticks the chain-attack window stays open.
    */
   public static int transitionFrames;
   /**
    * Per fighter type, the motions whose hit launches the opponent by setting its flag 64 before
    * takeHit runs.
    */
   public static short[][] blockingMotions;
   /**
    * Per fighter type, triples of motion, age tick and the effect motion spawned at the fighter's
    * position.
    */
   public static short[][] hitSchedule;
   public static int globalTick = 0;
   /**
    * Two distance bands per fighter type, each a minimum and an exclusive maximum in pixels, used
    * to pick the AI zone.
    */
   public static short[][] zoneRanges;
   /**
    * Per fighter type, six AI action tables indexed by situation plus zone times three. Each table
    * holds three equal blocks of rows, one per difficulty.
    */
   public static short[][][][] enemyTables;
   /**
    * Minimum and maximum ticks of an AI pause.
    */
   public static short[] aiDelayRange;
   /**
    * AI level from 0 to 2; it selects a block of rows in enemyTables and an entry of evadeChance.
    */
   public static int difficulty = 0;
   /**
    * Per difficulty, the percentage threshold for an AI evasive step.
    */
   public static short[] evadeChance;
   public static short[][] attackFrames;
   /**
    * Two rows per fighter type: row type*2 gives melee damage and row type*2+1 projectile damage,
    * each as pairs of frame id and damage.
    */
   public static short[][] damageTable;
   /**
    * Per fighter type, triples of motion, age tick and effect motion, used by applyHitAt.
    */
   public static short[][] hitFrames;
   /**
    * Set by a landed hit so that updateSpecialHits applies the wallData tint once.
    */
   public static boolean pendingSpawn = false;
   /**
    * 0 for player one, 1 for player two and 2 for every other actor; render uses it to select the
    * renderer.
    */
   public int controlMode;
   /**
    * Behaviour bits, replaced from stateFlags on most state changes. Bits 1 and 2 lock X and Y
    * movement, 4 reverses X velocity in setMotion, 8 is read by shouldEvade, the AI and draw
    * order, 16 and 128 send takeHit to its energy branch, 32 keeps facing, 64 airborne, 256
    * untouchable, 512 no body pushing, 1024 chain step connected, 4096 no melee check, 16384
    * spinning, 65536 clashable, 131072 projectile threat.
    */
   public int flags;
   /**
    * Default flags for each fighter state, indexed by state and loaded with
    * setFlags(stateFlags[state]).
    */
   public static final int[] stateFlags = new int[]{
      0, 0, 0, 33, 32, 36, 32, 32, 32, 32,
      32, 32, 32, 16, 128, 128, 800, 800, 262240, 262240,
      288, 262144, 262144, 262144, 0, 0, 4352, 256, 40, 40,
      40, 32, 32, 48, 8192, 262240, 256, 262240, 32, 0,
      4128, 40, 4136, 4136, 4128, 104, 4128, 4136, 4136, 4136,
      40, 40, 40, 40, 104, 104, 40, 4136, 4136, 4136,
      40, 40, 40, 40, 40, 40, 40, 40, 40, 40};
   /**
    * Per fighter type, the frame ids a spin shows, one per tick.
    */
   public static short[][] rotationFrames;
   /**
    * Next entry in the spin's rotationFrames row.
    */
   public int spinIndex;
   /**
    * Allows one air action: it is cleared when a spin or an air attack starts and restored when
    * the fighter is back on the ground.
    */
   public boolean canCombo = true;
   public static int levelId = 0;
   /**
    * Ticks counted so far and the target count for the current AI hold or pause, both set by
    * setRandomDelay.
    */
   public static int aiDelayCount;
   public static int aiDelayLimit;
   /**
    * AI mode bits shared by all actors: 1 holds a move key, 2 pauses, 4 plays a combo, 8 closes in
    * before a tap, and 16 waits for state 7 before a tap.
    */
   public static int controlFlags;
   /**
    * Key held on each tick while AI mode 1 lasts.
    */
   public static int aiMoveKey;
   /**
    * Step reached in comboData.
    */
   public static int comboIndex;
   /**
    * Copy of the AI table row that started a combo: weight, first action, then pairs of chance and
    * action.
    */
   public short[] comboData;
   /**
    * Set by isTargeted.
    */
   public static boolean blocked = false;
   /**
    * Pixel point where the last hit landed, filled by computeHitPoint; hit effects spawn there.
    */
   public static short[] hitPoint = new short[2];
   /**
    * Per side, whether a new projectile may be fired: spawnChild clears the entry and releaseOwner
    * sets it again.
    */
   public static boolean[] projectileReady;
   /**
    * Slot of the actor that fired this projectile.
    */
   public int ownerSlot;
   /**
    * Motion a projectile switches to on impact or clash.
    */
   public int attackMotion;
   /**
    * 0 while a projectile is active; -99 when a clash cancels it, which makes its next update
    * release it.
    */
   public int phase = 0;
   public static boolean dialogOpen = false;
   /**
    * Hit-stop: while true, fighters and projectiles skip their updates and only effect motions 8
    * and 11 animate.
    */
   public static boolean frozen = false;
   public static Actor activeActor;
   public static boolean[] slotUsed;
   /**
    * Skill rows loaded by loadSkills, five per skill, read by startSequence motion 0.
    */
   public static short[][] skillTable;
   /**
    * Slot layout that startSequence loads from skillTable: the number of slots, per-slot values,
    * the spacing in pixels across the background and the selected slot.
    */
   public static int slotCount = 4;
   public static short[] slotCosts = new short[]{10, 20, 30, 40, 50};
   public static short[] slotTimers;
   public static short[] extraCosts = new short[]{10, 20};
   public static int slotSpacing;
   public static int currentSlot = 0;
   public static short[] skillDamage = new short[]{5, 5, 5, 5};
   public static short[] skillRange;
   public static final byte[] emptyBytes = new byte[0];
   /**
    * Values from string rows 342 and 343, set by loadSkills.
    */
   public static int baseHp = 100;
   public static int baseEnergy = 40;
   /**
    * Selects the five-row group in skillTable and the three-row group in animFrames.
    */
   public static int skillIndex = 0;
   public static short[] skillCost;
   /**
    * Sum of skillDamage after startSequence motion 0.
    */
   public static int totalShare;
   /**
    * Screen-shake tables, one for each fighter type from 0 to 5; each row holds a motion, a frame
    * counter and the shake ticks.
    */
   public static short[][] eventsOnStart;
   public static short[][] eventsOnAction;
   public static short[][] eventsOnHit;
   public static short[][] eventsOnDeath;
   public static short[][] eventsOnFinish;
   public static short[][] eventsOnRetreat;
   /**
    * Three rows per entry: burst costs, burst data and a duration range.
    */
   public static short[][] animFrames;
   public static int subTimer;
   public static short[] burstCost = new short[]{5, 5};
   /**
    * Burst values set up by startSequence motion 1.
    */
   public static int burstDuration;
   public static int burstTimer;
   public static int burstTotal;
   public static short[] burstResult;
   public static short[] burstData;
   public static short[][] specialTable;
   public static short[][] extraTable;
   public static int extraCount;
   public static int specialCount;

   /**
    * A new actor starts free, with slot -1, so attach will accept it.
    */
   public Actor() {
      this.slot = -1;
   }

   /**
    * Binds a free actor to slotIndex. When item is 0 or more it loads type, motion, position and
    * frames from the level record at tileValues[item]; a negative item leaves typeId at -1, so
    * initType does nothing. Returns false and changes nothing if the actor already holds a slot.
    * The slot is stored last, after loading.
    */
   public boolean attach(int slotIndex, int item) {
      if(this.slot >= 0) {
         return false;
      } else {
         this.itemIndex = item;
         // reset must run first, because it clears sheet and frames, which loadFromBytes then
         // sets.
         this.reset();
         if(item >= 0) {
            this.loadFromBytes(GameCanvas.tileFlags, GameCanvas.tileValues[item]);
         } else {
            this.typeId = -1;
         }

         this.slot = slotIndex;
         return true;
      }
   }

   /**
    * Tries to free the slot. Mirroring and the sheet are cleared even when it then refuses: it
    * returns false if the actor holds no slot, if lockTimer is running, or if status bit 32 is
    * set. The entry is marked before the status check, so an actor with actionFlags bit 1024 and
    * status 32 marks its entry but keeps its slot.
    */
   public boolean detach() {
      this.mirrorX = false;
      this.mirrorY = false;
      if(this.sheet != null) {
         this.sheet = null;
      }

      if(this.slot < 0) {
         return false;
      } else if(this.lockTimer > 0) {
         return false;
      } else {
         if((this.actionFlags & 1024) != 0) {
            GameCanvas.entryValues[this.itemIndex] |= 1024;
         }

         if(this.hasStatus(32)) {
            return false;
         } else {
            this.slot = -1;
            return true;
         }
      }
   }

   /**
    * True only when every bit of mask is set. The mask is first cut to its low 30 bits, so the top
    * two bits never take part, and a zero mask always gives true.
    */
   public boolean hasStatus(int mask) {
      mask &= 1073741823;
      return (this.statusFlags & mask) == mask;
   }

   /**
    * Takes a pooled actor from GameCanvas.spawnEntity and places it at the 8.8 position x, y.
    * sheet must be set before changeMotion, which reads it, and changeMotion must run before
    * initType, because setupState and initEffect branch on motion and may replace renderLayer 10.
    * With frame -1 no motion is set here. Returns the actor so the caller can fill in ownerSlot
    * and similar fields.
    */
   public static Actor spawn(int type, int frame, int x, int y, boolean mirror) {
      Actor actor = GameCanvas.spawnEntity(-1, true);
      actor.posX = x;
      actor.posY = y;
      if(frame != -1) {
         actor.startFrame = frame;
      }

      actor.typeId = type;
      actor.sheet = GameCanvas.actorTemplates[type];
      actor.mirrorX = mirror;
      actor.renderLayer = 10;
      actor.loopCount = -1;
      if(frame != -1) {
         actor.changeMotion(frame);
      }

      actor.initType(-1);
      return actor;
   }

   /**
    * Returns the slot to the pool; with markEntry the level entry also gets bit 1024, as in
    * detach.
    */
   public void release(boolean markEntry) {
      GameCanvas.releaseEntity(this.slot);
      if(markEntry) {
         GameCanvas.entryValues[this.itemIndex] |= 1024;
      }

   }

   /**
    * Clears physics, flags, timers and the sheet for reuse, and always returns true. motion,
    * position and state are left as they were; callers set them afterwards.
    */
   public boolean reset() {
      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.renderLayer = -1;
      this.palette = 0;
      this.lockTimer = 0;
      this.statusFlags = 0;
      this.actionFlags = 0;
      this.resetCounter = 0;
      this.lifeTicks = 50;
      this.frames = null;
      this.sheet = null;
      return true;
   }

   /**
    * Fills box with a rectangle as left, top, right, bottom in pixels and returns it. Kind 2
    * copies the level entry's rectangle unchanged. Kind 0 (body) and kind 1 (attack) take the
    * first or second four of the current frame's eight values in sheet.extraData, relative to the
    * actor, then mirror them and move them to the pixel position. If an exception is thrown, box
    * keeps what it held at that point.
    */
   public short[] getHitBox(int kind, short[] box) {
      int offset = this.frameId << 3;

      try {
         if(kind == 2) {
            System.arraycopy(GameCanvas.entryRects, this.itemIndex << 2, box, 0, 4);
         } else {
            System.arraycopy(this.sheet.extraData, offset + (kind == 0?0:4), box, 0, 4);
            // Mirroring negates and swaps the edges so left stays below right: [-5, y, 12, y]
            // becomes [-12, y, 5, y].
            if(this.mirrorX) {
               short left = box[0];
               box[0] = (short)(-box[2]);
               box[2] = (short)(-left);
            }

            if(this.mirrorY) {
               short top = box[1];
               box[1] = (short)(-box[3]);
               box[3] = (short)(-top);
            }

            // The shift keeps the width, so a frame box with left equal to right still has equal
            // edges afterwards; callers test bounds[0] != bounds[2] to tell whether the frame
            // carries an attack box.
            GameData.offsetRect(box, this.posX >> 8, this.posY >> 8);
         }
      } catch (Exception error) {
      }

      return box;
   }

   public short getCharge(int index) {
      return (short)0;
   }

   public int getFlags(int mask) {
      return this.flags & mask;
   }

   /**
    * Forced setMotion: restarts the motion even when it is already playing.
    */
   public void changeMotion(int newMotion) {
      this.setMotion(newMotion, true);
   }

   /**
    * Restarts newMotion from its first frame but, unlike setMotion, keeps the current velocities
    * and ageTicks.
    */
   public void forceMotion(int newMotion) {
      this.animDone = false;
      this.motion = newMotion;
      this.frameCounter = 0;
      this.frameTick = 0;
      this.loadFrame();
   }

   /**
    * Starts newMotion unless it is already playing and force is false; in that case the running
    * animation continues, which is why states pass false when a held key must not restart a walk
    * each tick. Starting resets the frame counters, loads the first frame, reloads the velocities
    * and zeroes ageTicks.
    */
   public void setMotion(int newMotion, boolean force) {
      if(newMotion == -1) {
         System.out.println("Unnnnnnnnnnnnnndefinedddddddddddddd");
      }

      if(newMotion != this.motion || force) {
         this.animDone = false;
         this.motion = newMotion;
         this.frameCounter = 0;
         this.frameTick = 0;
         this.loadFrame();
         this.loadMotionData();
         this.ageTicks = 0;
         // Flag 4 reverses the freshly loaded horizontal motion, on top of the mirroring that
         // loadMotionData has already applied.
         if(this.hasFlag(4)) {
            this.velX = -this.velX;
            this.accelX = -this.accelX;
         }

      }
   }

   /**
    * sheet.extras[motion] picks a row of four in sheet.boxes holding velocity X, velocity Y,
    * acceleration X and acceleration Y. Horizontal values are negated for a mirrored actor, so a
    * row of 512, 0, -32, 0 gives velX -512 and accelX 32 when mirrorX is set.
    */
   public void loadMotionData() {
      byte boxIndex = this.sheet.extras[this.motion];
      this.accelY = 0;
      this.velY = 0;
      this.velY = this.sheet.boxes[(boxIndex << 2) + 1];
      this.accelY = this.sheet.boxes[(boxIndex << 2) + 3];
      this.velX = 0;
      this.accelX = 0;
      this.velX = this.sheet.boxes[boxIndex << 2];
      if(this.mirrorX) {
         this.velX = -this.velX;
      }

      this.accelX = this.sheet.boxes[(boxIndex << 2) + 2];
      if(this.mirrorX) {
         this.accelX = -this.accelX;
      }

   }

   /**
    * Once the motion has finished, pins frameCounter to the motion's length.
    */
   public void updateFrameTimer() {
      if(this.animDone) {
         this.frameCounter = this.sheet.lengths[this.motion];
      }

   }

   public void restartMotion() {
      this.forceMotion(this.motion);
   }

   public int getFrameLength() {
      return this.sheet.lengths[this.motion];
   }

   /**
    * True only on a tick where a frame just changed, the motion has not yet finished and
    * frameCounter is within margin of the frame count; with length 8 and margin 2 that means
    * counters 6 and 7.
    */
   public boolean isNearEnd(int margin) {
      return !this.animDone && this.frameEnded && this.frameCounter >= this.getFrameLength() - margin;
   }

   /**
    * Counts one tick on the current frame and moves to the next frame once frameLength ticks have
    * passed. Returns the frame id, or 0 on the tick the motion ends.
    */
   public int advanceFrame() {
      if(this.frameTick >= 0) {
         ++this.frameTick;
      }

      this.frameEnded = false;
      if(this.frameTick < this.frameLength) {
         return this.frameId;
      } else {
         this.frameEnded = true;
         ++this.frameCounter;

         try {
            // At the end, a motion without actionFlags bit 16 sets the counter to -1 and returns
            // without resetting frameTick, so on the next call the counter becomes 0 and the
            // motion loops from its first frame while animDone stays true. With bit 16 the counter
            // is stepped back, so every later call ends again on the last frame and the pose
            // holds.
            if(this.frameCounter >= this.sheet.lengths[this.motion]) {
               if((this.actionFlags & 16) == 0) {
                  this.frameCounter = -1;
               } else {
                  --this.frameCounter;
               }

               this.animDone = true;
               return 0;
            }
         } catch (Exception error) {
         }

         // Reached only on a normal frame change, so on the ending tick the last frame stays on
         // screen.
         this.frameTick = 0;
         this.loadFrame();
         return this.frameId;
      }
   }

   // Each key packs the frame id in the upper bits and its duration in the low 5 bits.
   private void loadFrame() {
      // Two bytes form the key, the second read unsigned: bytes 1 and 69 give 256 + 69 = 325, so
      // frameId is 10 and frameLength is 5.
      int key = (this.sheet.keys[this.motion][this.frameCounter << 1] << 8) + (this.sheet.keys[this.motion][(this.frameCounter << 1) + 1] & 255);
      this.frameId = key >> 5;
      this.frameLength = key & 31;
   }

   /**
    * Draws the actor for the current tick and then advances its animation, so the image drawn is
    * the frame chosen on the previous tick. Screen-anchored types are first placed relative to the
    * scroll, fighters get a shadow under the sprite, and the dialogue actor adds its portrait and
    * text.
    */
   public void render(Graphics g) {
      // Type 17 is not drawn at all on screen 76.
      if(GameCanvas.currentScreen != 76 || this.typeId != 17) {
         if(this.typeId == 24) {
            if(this == GameCanvas.leftFace) {
               // + binds tighter than <<, so this is (scrollX + 15) << 8: the face stays 15 pixels
               // from the view's left edge whatever the scroll.
               this.posX = GameCanvas.scrollX + 15 << 8;
            } else if(this == GameCanvas.rightFace) {
               this.posX = GameCanvas.scrollX + 225 << 8;
            }
         }

         if(this.typeId == 16) {
            this.posX = GameCanvas.scrollX + 120 << 8;
         }

         try {
            int spriteFrame;
            // An actor with actionFlags bit 16384 is released instead of drawn once its motion is
            // done.
            if(this.animDone && (this.actionFlags & 16384) != 0) {
               GameCanvas.releaseEntity(this.slot);
               return;
            }

            // When both sides use the same fighter type, player one draws with its own
            // GameCanvas.frames entry and player two with playerTwoFrame; the shared sheet's
            // renderer is switched before each draw.
            if(this.controlMode == 0) {
               if(GameCanvas.leftSpriteType == GameCanvas.rightSpriteType) {
                  this.sheet.renderer = GameCanvas.frames[this.typeId];
               }
            } else if(this.controlMode == 1 && GameCanvas.leftSpriteType == GameCanvas.rightSpriteType) {
               this.sheet.renderer = GameCanvas.playerTwoFrame;
            }

            // Type 38 is never drawn.
            if(this.typeId != 38) {
               if(isPlayerType(this.typeId)) {
                  this.drawShadow();
               }

               // Moves the frame index into the skin chosen for each player.
               spriteFrame = getSpriteOffset(this, this.frameId);
               if(this.typeId == 22 && this.motion == 1) {
                  // Even turns go to the left portrait when firstSpeaker is 0 and to the right one
                  // when it is 1. The portrait's bottom sits 18 pixels above y 320.
                  if(turnCounter % 2 == firstSpeaker) {
                     GameCanvas.graphics.drawImage(GameCanvas.leftPortrait, entryX, 320 - GameCanvas.leftPortrait.getHeight() - 18, 0);
                  } else {
                     GameCanvas.graphics.drawImage(GameCanvas.rightPortrait, entryX, 320 - GameCanvas.rightPortrait.getHeight() - 18, 0);
                  }
               }

               // Screens 11, 78 and 77 draw at the raw pixel position; all other screens subtract
               // the scroll and add cameraBias.
               if(GameCanvas.currentScreen != 11 && GameCanvas.currentScreen != 78 && GameCanvas.currentScreen != 77) {
                  this.sheet.draw(this.palette, spriteFrame, (this.posX >> 8) - GameCanvas.scrollX, (this.posY >> 8) - GameCanvas.scrollY + GameCanvas.cameraBias, this.mirrorX, this.mirrorY);
               } else {
                  this.sheet.draw(this.palette, spriteFrame, this.posX >> 8, this.posY >> 8, this.mirrorX, this.mirrorY);
               }

               g.setClip(0, 0, 240, Layout.viewHeight);
               boolean animate = true;
               GameCanvas.hasFlag(16);
               if(animate) {
                  // During hit-stop only the effect motions that end it keep animating; otherwise
                  // frames advance only once GameCanvas reports its fade complete.
                  if(frozen) {
                     if(this.typeId == 18 && this.motion == 8 || this.typeId == 18 && this.motion == 11) {
                        this.advanceFrame();
                     }
                  } else if(GameCanvas.fadeComplete()) {
                     this.advanceFrame();
                  }
               }

               if(this.typeId == 22 && this.motion == 1 && !pendingTurn) {
                  // Four lines per pairing of left and right fighter type: with stageCount 6, left
                  // 1, right 2 and turn 3 the index is 24 + 24 + 8 + 3 = 59.
                  int textIndex = 24 + (GameCanvas.leftSpriteType * 4 * stageCount + GameCanvas.rightSpriteType * 4) + turnCounter;
                  GameCanvas.drawText(GameCanvas.battleText[textIndex], GameCanvas.graphics, 30, (this.posY >> 8) - 35, 180, 0, 16777215);
               }
            }
         } catch (Exception error) {
            // A drawing error is printed and the frame skipped; the actor stays alive.
            error.printStackTrace();
         }

      }
   }

   /**
    * Plays this actor's scripted keyframes from GameCanvas.groupData. Each call first walks
    * keyIndex toward the key for GameCanvas.scriptFrame, then places the actor toward the next
    * key. frameClock runs three times as fast as scriptFrame, so key frames are multiplied by 3
    * for the timing.
    */
   public void updateTimeline() {
      if(cutscenePlaying) {
         return;
      }

      // Each keyframe takes 8 bytes; the position is interpolated between the current key and the next.
      byte[] keys = GameCanvas.groupData[GameCanvas.currentScript][this.timelineIndex];
      int keyCount = keys.length / 8;
      int offset;
      while(true) {
         offset = this.keyIndex * 8;
         byte keyFlags = keys[offset + 7];
         // On the key's own frame, actions fire only on ticks where frameClock is a multiple of 3.
         // Byte 7 bit 4 releases the actor and marks its entry, a byte 2 of 0 or more starts a
         // cutscene through state 16, and otherwise byte 1 becomes the new motion, with byte 7 bit
         // 1 giving the mirroring.
         if(GameCanvas.scriptFrame == (keys[offset + 0] & 255)) {
            if(GameCanvas.frameClock % 3 == 0) {
               if((keyFlags & 4) != 0) {
                  GameCanvas.releaseEntity(this.slot);
                  GameCanvas.entryValues[this.itemIndex] |= 1024;
                  return;
               }

               if(keys[offset + 2] >= 0) {
                  cutscenePlaying = true;
                  GameCanvas.setState(16);
                  GameCanvas.transitionStep = 0;
                  return;
               }

               int nextMotion = keys[offset + 1] & 255;
               this.mirrorX = (keyFlags & 1) == 1;
               this.changeMotion(nextMotion);
            }
            break;
         }

         // Stops searching when the script is past the last key or lies between this key and the
         // next.
         if(GameCanvas.scriptFrame > (keys[keys.length - 8 + 0] & 255) || GameCanvas.scriptFrame > (keys[offset + 0] & 255) && GameCanvas.scriptFrame < (keys[offset + 0 + 8] & 255)) {
            break;
         }

         // The script went backwards, so step back one key; before key 0 the index is clamped and
         // nothing is placed this tick.
         if(GameCanvas.scriptFrame < (keys[offset + 0] & 255)) {
            --this.keyIndex;
            if(this.keyIndex < 0) {
               this.keyIndex = 0;
               return;
            }
            continue;
         }

         if(GameCanvas.scriptFrame >= (keys[offset + 0 + 8] & 255)) {
            ++this.keyIndex;
         }
      }

      // The last key has no successor, so the position is left as it is.
      if(this.keyIndex < keyCount - 1) {
         short fromX = GameCanvas.makeShort(keys[offset + 3], keys[offset + 3 + 1]);
         short fromY = GameCanvas.makeShort(keys[offset + 5], keys[offset + 5 + 1]);
         short toX = GameCanvas.makeShort(keys[offset + 3 + 8], keys[offset + 3 + 8 + 1]);
         short toY = GameCanvas.makeShort(keys[offset + 5 + 8], keys[offset + 5 + 8 + 1]);
         // Example: keys at script frames 2 (x 10) and 6 (x 50) with frameClock 12 give span 12
         // and elapsed 6, so x = 10 + 40 * 6 / 12 = 30 and posX becomes 30 << 8; the shift applies
         // to the whole sum.
         int span = ((keys[offset + 0 + 8] & 255) - (keys[offset + 0] & 255)) * 3;
         int elapsed = GameCanvas.frameClock - (keys[offset + 0] & 255) * 3;
         this.posX = fromX + (toX - fromX) * elapsed / span << 8;
         this.posY = fromY + (toY - fromY) * elapsed / span << 8;
      }

   }

   /**
    * Per-tick entry point for a bound actor; a free actor with slot -1 is skipped. Normal actors
    * age and run their type behaviour, while an actor whose statusFlags is exactly 16386 or 16387
    * is released instead. updateSpecialHits runs last, so a hit landed during this update's
    * behaviour is tinted in the same tick.
    */
   public void update() {
      if(this.slot == -1) {
         return;
      }

      if((this.statusFlags & 16384) == 0) {
         if(!frozen) {
            ++this.ageTicks;
            ++this.lifeTicks;
         }

         this.updateState();
      } else if(this.statusFlags == 16386) {
         this.release(false);
      } else if(this.statusFlags == 16387) {
         this.release(true);
      }

      this.updateSpecialHits();
   }

   /**
    * Applies the sprite and the per-type start state after spawn or attach; typeId -1 skips both.
    * The argument is not read.
    */
   public void initType(int unusedArg) {
      if(this.typeId != -1) {
         this.applySprite();
         this.initState();
      }

   }

   public static void clearStatics() {
   }

   /**
    * Only types below GameCanvas.resourceCount get a renderer from GameCanvas.frames; the others
    * keep the sheet's own.
    */
   public void applySprite() {
      if(this.typeId < GameCanvas.resourceCount) {
         this.sheet.renderer = GameCanvas.frames[this.typeId];
      }

   }

   /**
    * Every type starts with controlMode 2 and no flags; becomeP1 and becomeP2 set the player modes
    * later.
    */
   private void initState() {
      this.controlMode = 2;
      this.clearFlags();
      switch(this.typeId) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         this.resetState();
         break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
         this.setupState();
         break;
      case 16:
         this.setWait();
         break;
      case 17:
         this.lockAction();
         break;
      case 18:
         this.initEffect();
         break;
      case 19:
         this.setActive();
         break;
      case 22:
         this.enterEntry();
         break;
      case 24:
         this.onVisionTick();
         break;
      case 38:
         this.startSequence();
         break;
      default:
         break;
      }

   }

   /**
    * Fighters (0 to 5), projectiles (6 to 11) and type 19 stand still while frozen. Effects,
    * dialogue and the other helpers keep running, which is how effect 8 can end the freeze.
    */
   private void updateState() {
      switch(this.typeId) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         if(!frozen) {
            this.updateBehavior();
         }
         break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
         if(!frozen) {
            this.updateByType();
         }
         break;
      case 16:
         this.updateWaitRelease();
         break;
      case 17:
         this.updateReturn();
         break;
      case 18:
         this.updateEffect();
         break;
      case 19:
         if(!frozen) {
            this.idle();
         }
         break;
      case 22:
         this.updateSlide();
         break;
      case 24:
         this.onRelease();
         break;
      case 38:
         this.updateIdle();
         break;
      default:
         break;
      }

   }

   public void onVisionTick() {
   }

   public void onRelease() {
   }

   public void onCollide() {
   }

   public void onStep() {
   }

   /**
    * Sets up the pre-fight dialogue actor. Dialogue is shown only between different fighter types;
    * with the same type on both sides AI control is restored and the actor released at once. The
    * actor sits at the view centre, at y 320 in pixels.
    */
   public void enterEntry() {
      if(GameCanvas.leftSpriteType != GameCanvas.rightSpriteType) {
         autoControl = false;
         this.renderLayer = 15;
         this.posX = 120 + GameCanvas.scrollX << 8;
         this.posY = 81920;
         turnCounter = 0;
         int left = GameCanvas.leftSpriteType;
         int right = GameCanvas.rightSpriteType;
         // These pairs are exactly those where the left type id is greater than the right, for ids
         // up to 5; they make the right portrait speak first.
         if(left == 1 && right == 0 || left == 2 && right == 0 || left == 2 && right == 1 || left == 3 && right == 0
               || left == 3 && right == 1 || left == 3 && right == 2 || left == 4 && right == 0
               || left == 4 && right == 1 || left == 4 && right == 2 || left == 4 && right == 3
               || left == 5 && right == 0 || left == 5 && right == 1 || left == 5 && right == 2
               || left == 5 && right == 3 || left == 5 && right == 4) {
            firstSpeaker = 1;
         } else {
            firstSpeaker = 0;
         }

         pendingTurn = false;
      } else {
         autoControl = true;
         GameCanvas.releaseEntity(this.slot);
      }

   }

   /**
    * Motion 0 is the gap between lines. When it ends, motion 1 starts and the next portrait begins
    * just off-screen on its own side. In motion 1 the portrait slides 40 pixels a tick until it
    * rests 10 pixels from its edge: a 100-pixel-wide left portrait goes -100, -60, -20 and is then
    * clamped to 10.
    */
   public void updateSlide() {
      switch(this.motion) {
      case 0:
         if(this.animDone) {
            this.setMotion(1, true);
            pendingTurn = true;
            if(turnCounter % 2 == firstSpeaker) {
               entryX = 0 - GameCanvas.leftPortrait.getWidth();
            } else {
               entryX = 240;
            }
         }
         break;
      case 1:
         if(pendingTurn) {
            if(turnCounter % 2 == firstSpeaker) {
               entryX += 40;
               if(entryX >= 10) {
                  entryX = 10;
                  pendingTurn = false;
               }
            } else {
               entryX -= 40;
               if(entryX <= 240 - GameCanvas.rightPortrait.getWidth() - 10) {
                  entryX = 240 - GameCanvas.rightPortrait.getWidth() - 10;
                  pendingTurn = false;
               }
            }
         }

         // Key 1048576 or 512 moves to the next line, even mid-slide; after the fourth line AI
         // control returns and the actor is freed.
         if(GameCanvas.isKeyPressed(1048576) || GameCanvas.isKeyPressed(512)) {
            ++turnCounter;
            if(turnCounter < 4) {
               this.setMotion(0, true);
            } else {
               autoControl = true;
               GameCanvas.releaseEntity(this.slot);
            }
         }
         break;
      default:
         break;
      }

   }

   public static void initBattleUi() {
   }

   public static void initMenu() {
   }

   public static void initShop() {
   }

   public static void initHud() {
   }

   /**
    * Type 16 starts at layer 11 with no wait pending.
    */
   public void setWait() {
      this.renderLayer = 11;
      waitingForRelease = false;
   }

   /**
    * In motion 17 the flag is checked before it is set, so at least one tick passes after the
    * animation ends. The next motion then starts once player one is in state 0: motion 18 if the
    * stage is done, or else column 2 of the event script row for the current event and left
    * fighter type.
    */
   public void updateWaitRelease() {
      switch(this.motion) {
      case 17:
         if(waitingForRelease && playerOne.state == 0) {
            waitingForRelease = false;
            if(GameCanvas.stageDone) {
               this.setMotion(18, true);
            } else {
               this.setMotion(GameCanvas.eventScript[GameCanvas.eventIndex + GameCanvas.leftSpriteType * GameCanvas.eventCount][2], true);
            }
         }

         if(this.animDone) {
            waitingForRelease = true;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Type 17 holds its last frame when a motion ends, through actionFlags bit 16.
    */
   public void lockAction() {
      this.actionFlags |= 16;
   }

   /**
    * Motions 0 to 5 lead into motion 6; when that ends the actor is released and GameCanvas goes
    * to state 10.
    */
   public void updateReturn() {
      switch(this.motion) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         if(this.animDone) {
            this.setMotion(6, true);
         }
         break;
      case 6:
         if(this.animDone) {
            GameCanvas.releaseEntity(this.slot);
            GameCanvas.setState(10);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Resets playerStats for a new round. It writes into the array that initPlayer allocates, so
    * initPlayer must have run first. Hit points start full, reserves and charge empty, energy at
    * maxEnergy and the tint at -1, and both projectile entries are ready. Entries 2 and 3 are also
    * set to maxHp.
    */
   public static void initPlayerStats() {
      maxHp = Integer.parseInt(GameCanvas.stringTable[1]);
      playerStats[0] = (short)maxHp;
      playerStats[1] = (short)maxHp;
      playerStats[2] = (short)maxHp;
      playerStats[3] = (short)maxHp;
      playerStats[4] = 0;
      playerStats[5] = 0;
      playerStats[6] = 0;
      playerStats[7] = 0;
      playerStats[8] = (short)roundTicks;
      // The screen entry starts at 10, the screen on which updateBehavior runs its round logic;
      // syncStats overwrites it later.
      playerStats[9] = 10;
      playerStats[11] = (short)GameCanvas.scrollX;
      playerStats[12] = (short)GameCanvas.scrollY;
      playerStats[13] = (short)maxEnergy;
      playerStats[14] = (short)maxEnergy;
      playerStats[19] = -1;
      playerStats[20] = -1;
      playerStats[21] = -1;
      GameCanvas.roundTicksLeft = roundTicks;
      GameCanvas.bgDirty = false;
      pendingSpawn = false;
      projectileReady = new boolean[2];
      frozen = false;
      projectileReady[0] = true;
      projectileReady[1] = true;
      GameCanvas.resetCombo();
      GameCanvas.flashPending = new boolean[2];
      GameCanvas.roundDecided = false;
      GameCanvas.endPoseDone = new boolean[2];
      GameCanvas.phaseState = -1;
      GameCanvas.leftFill = 0;
      GameCanvas.rightFill = 0;
   }

   /**
    * Needs stageCount, so loadLevel calls it last.
    */
   public static void loadStageTable() {
      levelStats = GameData.loadTable(2, stageCount);
   }

   /**
    * Builds statModifiers: row 0 from the current player's record and row 1 from levelStats for
    * GameCanvas.arcadeStage. When GameCanvas flag 16 or 1 is set both rows stay zero, so damage
    * rests on skill values alone and no extra regeneration runs.
    */
   public static void loadEnemyStats() {
      statModifiers = new short[2][4];
      if(!GameCanvas.hasFlag(16) && !GameCanvas.hasFlag(1)) {
         statModifiers[0][0] = (short)GameCanvas.playerRecord.getAttackBonus(GameCanvas.currentPlayer);
         statModifiers[0][1] = (short)GameCanvas.playerRecord.getBodyBonus(GameCanvas.currentPlayer);
         statModifiers[0][2] = (short)GameCanvas.playerRecord.getMinFrame(GameCanvas.currentPlayer);
         statModifiers[0][3] = (short)GameCanvas.playerRecord.getAngerBonus(GameCanvas.currentPlayer);
         statModifiers[1][0] = levelStats[GameCanvas.arcadeStage][0];
         statModifiers[1][1] = levelStats[GameCanvas.arcadeStage][1];
         statModifiers[1][2] = levelStats[GameCanvas.arcadeStage][2];
         statModifiers[1][3] = levelStats[GameCanvas.arcadeStage][3];
      }
   }

   /**
    * Starts a match: loads the modifiers, allocates a fresh 25-entry playerStats (dropping any
    * earlier values), clears entry 10 and both knockout counts, and resets combo and scores.
    */
   public static void initPlayer() {
      loadEnemyStats();
      playerStats = new short[25];
      GameCanvas.noBonus = false;
      playerStats[10] = 0;
      playerStats[15] = 0;
      playerStats[16] = 0;
      GameCanvas.maxCombo = 0;
      GameCanvas.resetScores();
   }

   /**
    * Copies live GameCanvas values into playerStats; the tint entries hold -1 unless a tint is
    * pending.
    */
   public static void syncStats() {
      playerStats[11] = (short)GameCanvas.scrollX;
      playerStats[12] = (short)GameCanvas.scrollY;
      playerStats[8] = (short)GameCanvas.roundTicksLeft;
      playerStats[9] = (short)GameCanvas.currentScreen;
      playerStats[23] = (short)GameCanvas.curtainHeight;
      if(frozen) {
         playerStats[24] = 1;
      } else {
         playerStats[24] = 0;
      }

      if(GameCanvas.bgDirty) {
         playerStats[19] = (short)GameCanvas.bgRed;
         playerStats[20] = (short)GameCanvas.bgGreen;
         playerStats[21] = (short)GameCanvas.bgBlue;
      } else {
         playerStats[19] = -1;
         playerStats[20] = -1;
         playerStats[21] = -1;
      }

   }

   /**
    * Reads all battle tuning from fixed rows of GameCanvas.stringTable. stageCount comes first
    * because every table size depends on it. A malformed number makes parseInt throw, and
    * loadLevel passes the exception on.
    */
   public static void loadLevel() throws Exception {
      stageCount = Integer.parseInt(GameCanvas.stringTable[0]);
      maxHp = Integer.parseInt(GameCanvas.stringTable[1]);
      maxReserve = Integer.parseInt(GameCanvas.stringTable[8]);
      maxEnergy = Integer.parseInt(GameCanvas.stringTable[9]);
      mapCount = Integer.parseInt(GameCanvas.stringTable[10]);
      regenData = GameData.parseShorts(GameCanvas.stringTable[11]);
      energyRegen = GameData.parseShorts(GameCanvas.stringTable[12]);
      chargePerReserve = Integer.parseInt(GameCanvas.stringTable[13]);
      roundTicks = Integer.parseInt(GameCanvas.stringTable[14]) * 12;
      rewardStep = Integer.parseInt(GameCanvas.stringTable[15]);
      rewardMain = Integer.parseInt(GameCanvas.stringTable[16]);
      rewardExtra = Integer.parseInt(GameCanvas.stringTable[17]);
      wallData = new short[stageCount][][];
      hazardData = new short[stageCount][][];
      // Column 0 of each count row says how many rows that stage takes, and the stages follow one
      // another from row 85 (walls) and row 135 (hazards). Counts of 3 and 2 put stage 0 on rows
      // 85 to 87 and stage 1 on rows 88 and 89.
      short[][] wallCounts = GameData.loadTable(73, stageCount);
      short[][] hazardCounts = GameData.loadTable(79, stageCount);
      int row = 85;

      int stage;
      for(stage = 0; stage < stageCount; ++stage) {
         wallData[stage] = GameData.loadTable(row, wallCounts[stage][0]);
         row += wallCounts[stage][0];
      }

      row = 135;

      for(stage = 0; stage < stageCount; ++stage) {
         hazardData[stage] = GameData.loadTable(row, hazardCounts[stage][0]);
         row += hazardCounts[stage][0];
      }

      rotationFrames = GameData.loadTable(61, stageCount);
      pushDistance = Integer.parseInt(GameCanvas.stringTable[18]);
      transitionFrames = Integer.parseInt(GameCanvas.stringTable[19]);
      blockingMotions = GameData.loadTable(67, stageCount);
      // The loaders below also read stageCount or fixed rows; loadStageTable runs last so
      // levelStats exists before initPlayer calls loadEnemyStats.
      loadSpecialTables();
      hitFrames = GameData.loadTable(167, stageCount);
      damageTable = GameData.loadTable(173, stageCount * 2);
      int fadeCount = Integer.parseInt(GameCanvas.stringTable[32]);
      GameCanvas.fadeSteps = GameData.loadTable(33, fadeCount);
      GameCanvas.fadeColors = GameData.loadTable(47, fadeCount);
      attackFrames = GameData.loadTable(20, stageCount * 2);
      loadAiTables();
      GameCanvas.loadEvents();
      loadSkills();
      loadBonus();
      loadTables();
      loadHitSchedule();
      loadStageTable();
   }

   public static void loadHitSchedule() {
      hitSchedule = GameData.loadTable(185, stageCount);
   }

   /**
    * Spawns an effect when the fighter has spent exactly the scheduled number of ticks in a listed
    * motion. setMotion zeroes ageTicks and only equality is tested, so each row fires once per run
    * of its motion, and only the first matching row is used.
    */
   public void triggerScheduled() {
      short[] schedule = hitSchedule[this.typeId];
      if(schedule == null) {
         return;
      } else {
         for(int entry = 0; entry < schedule.length / 3; ++entry) {
            if(schedule[entry * 3 + 0] == this.motion && this.ageTicks == schedule[entry * 3 + 1]) {
               spawn(18, schedule[entry * 3 + 2], this.posX, this.posY, this.mirrorX);
               return;
            }
         }

      }
   }

   /**
    * Returns a new image with added alpha. Pixels whose top byte is zero are copied unchanged; the
    * others get alphaPercent of 255 (50 gives 127) shifted into the top byte and added to the
    * pixel. The source array is not changed.
    */
   public static Image tintImage(int[] pixels, int width, int height, int alphaPercent) {
      int length = pixels.length;
      int[] tinted = new int[length];
      int alpha = alphaPercent * 255 / 100;

      for(int index = 0; index < length; ++index) {
         if(pixels[index] >> 24 == 0) {
            tinted[index] = pixels[index];
         } else {
            tinted[index] = (alpha << 24) + pixels[index];
         }
      }

      return Image.createRGBImage(tinted, width, height, true);
   }

   /**
    * Reads AI tuning: the pause range, the detection range, three evade thresholds from rows 772
    * to 774 and two zone rows per fighter type from row 775. The action tables follow, six per
    * type, each a count row followed by count * 3 rows, one block per difficulty; a count of 4
    * loads 12 rows and moves the next count row 13 rows on.
    */
   public static void loadAiTables() {
      aiDelayRange = GameData.parseShorts(GameCanvas.stringTable[770]);
      detectRange = Integer.parseInt(GameCanvas.stringTable[771]);
      zoneRanges = GameData.loadTable(775, stageCount * 2);
      evadeChance = new short[3];

      for(int level = 0; level < 3; ++level) {
         evadeChance[level] = (short)Integer.parseInt(GameCanvas.stringTable[772 + level]);
      }

      int row = 775 + stageCount * 2;
      enemyTables = new short[stageCount][6][][];

      for(int stage = 0; stage < stageCount; ++stage) {
         for(int table = 0; table < 6; ++table) {
            int rows = Integer.parseInt(GameCanvas.stringTable[row]) * 3;
            enemyTables[stage][table] = GameData.loadTable(row + 1, rows);
            row += rows + 1;
         }
      }

   }

   public boolean canUse(int skill) {
      return true;
   }

   /**
    * Melee damage for the current frame: row typeId * 2 of damageTable is searched for a pair
    * whose frame id equals frameId. Returns 0 when no pair matches or the round is already
    * decided.
    */
   public int getSkillDamageA() {
      if(GameCanvas.roundDecided) {
         return 0;
      } else {
         int type = this.typeId - 0;

         for(int index = 0; index < damageTable[type * 2].length; index += 2) {
            if(this.frameId == damageTable[type * 2][index]) {
               return damageTable[type * 2][index + 1];
            }
         }

         return 0;
      }
   }

   /**
    * Projectile damage: the same search, but in row type * 2 + 1 of the firing fighter, found
    * through ownerSlot, and matched against the projectile's own frame.
    */
   public int getSkillDamageB() {
      if(GameCanvas.roundDecided) {
         return 0;
      } else {
         int type = GameCanvas.sprites[this.ownerSlot].typeId - 0;

         for(int index = 0; index < damageTable[type * 2 + 1].length; index += 2) {
            if(this.frameId == damageTable[type * 2 + 1][index]) {
               return damageTable[type * 2 + 1][index + 1];
            }
         }

         return 0;
      }
   }

   /**
    * Spawns hit effects at hitPoint, so computeHitPoint must have run first. A hitFrames row
    * matching the motion and the current age tick adds its own effect plus effect 4; otherwise the
    * default effect 3 is used. Sound 0 plays in both cases.
    */
   public void applyHitAt() {
      int type = this.typeId - 0;

      for(int entry = 0; entry < hitFrames[type].length / 3; ++entry) {
         short hitMotion = hitFrames[type][entry * 3];
         short hitTick = hitFrames[type][entry * 3 + 1];
         short effect = hitFrames[type][entry * 3 + 2];
         if(this.motion == hitMotion && this.ageTicks == hitTick) {
            spawn(18, effect, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
            spawn(18, 4, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
            GameCanvas.playSound((byte)0, 1);
            return;
         }
      }

      spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
      GameCanvas.playSound((byte)0, 1);
   }

   /**
    * Only fighters tint the background: the wallData tint after a landed hit, carried by
    * pendingSpawn from updateBehavior to this call in the same update, and the hazardData tint on
    * every tick.
    */
   public void updateSpecialHits() {
      if(isPlayerType(this.typeId)) {
         if(pendingSpawn) {
            this.applyHitRegions(wallData);
            pendingSpawn = false;
         }

         this.applyHitRegions(hazardData);
      }
   }

   /**
    * Finds an entry of this fighter's table whose first value is the current motion, then a group
    * of tick, red, green and blue whose tick equals ageTicks. The entry [35, 2, 255, 0, 0, 6, 0,
    * 0, 0] holds two groups and sets 255, 0, 0 on tick 2 of motion 35. The first match sets
    * GameCanvas's background colour and bgDirty, then stops.
    */
   public void applyHitRegions(short[][][] regions) {
      int type = this.typeId - 0;

      for(int entry = 0; entry < regions[type].length; ++entry) {
         if(regions[type][entry][0] == this.motion) {
            for(int color = 0; color < (regions[type][entry].length - 1) / 4; ++color) {
               if(this.ageTicks == regions[type][entry][1 + color * 4]) {
                  GameCanvas.bgDirty = true;
                  GameCanvas.bgRed = regions[type][entry][2 + color * 4];
                  GameCanvas.bgGreen = regions[type][entry][3 + color * 4];
                  GameCanvas.bgBlue = regions[type][entry][4 + color * 4];
                  return;
               }
            }
         }
      }

   }

   /**
    * Motion 26 is the pose updateBehavior gives the winner of a round, and 27 the pose it gives
    * the loser.
    */
   public static boolean isInWinPose(Actor actor) {
      if(actor.motion == 26) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isInLosePose(Actor actor) {
      if(actor.motion == 27) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Plays motion 33 from its start.
    */
   public static void startIntro(Actor actor) {
      actor.setMotion(33, true);
   }

   /**
    * First attack: each type has its own state (40, 45, 50, 55, 60 or 66) and motion, gets that
    * state's default flags and earns rewardMain charge, except type 5, which earns none. Types 0
    * and 4 fire a projectile in this state, so they start only while their side's projectile is
    * available.
    */
   public void startAttackA() {
      switch(this.typeId) {
      case 0:
         if(this.canFire(this) && this.canUse(0)) {
            this.state = 40;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(35, true);
            this.addCharge(rewardMain);
         }
         break;
      case 1:
         this.state = 45;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(36, true);
         this.addCharge(rewardMain);
         break;
      case 2:
         this.state = 50;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(36, true);
         this.addCharge(rewardMain);
         break;
      case 3:
         this.state = 55;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(35, true);
         this.addCharge(rewardMain);
         break;
      case 4:
         if(this.canFire(this)) {
            this.state = 60;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(35, true);
            this.addCharge(rewardMain);
         }
         break;
      case 5:
         this.state = 66;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(35, true);
      }

   }

   /**
    * Second attack, states 41, 46, 51, 56, 61 and 65. Type 1 fires a projectile in state 46, so it
    * needs canFire; the other types start unconditionally.
    */
   public void startAttackB() {
      switch(this.typeId) {
      case 0:
         if(this.canUse(0)) {
            this.state = 41;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(36, true);
            this.addCharge(rewardMain);
         }
         break;
      case 1:
         if(this.canFire(this)) {
            this.state = 46;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(35, true);
            this.addCharge(rewardMain);
         }
         break;
      case 2:
         this.state = 51;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(35, true);
         this.addCharge(rewardMain);
         break;
      case 3:
         this.state = 56;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(39, true);
         this.addCharge(rewardMain);
         break;
      case 4:
         this.state = 61;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(36, true);
         this.addCharge(rewardMain);
         break;
      case 5:
         this.state = 65;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(36, true);
         this.addCharge(rewardMain);
      }

   }

   /**
    * Air attack started from the air-action check in updateBehavior; every type uses state 11 with
    * its own motion. Types other than 0 replace the flags and add flag 8. Type 0 keeps its current
    * flags, needs its projectile, and gives up its remaining air action.
    */
   public void startDash() {
      switch(this.typeId) {
      case 0:
         if(this.canFire(this)) {
            this.state = 11;
            this.setMotion(41, true);
            this.canCombo = false;
         }
         break;
      case 1:
         this.state = 11;
         this.setFlags(stateFlags[this.state]);
         this.addFlag(8);
         this.setMotion(36, true);
         break;
      case 2:
         this.state = 11;
         this.setFlags(stateFlags[this.state]);
         this.addFlag(8);
         this.setMotion(38, true);
         break;
      case 3:
         this.state = 11;
         this.setFlags(stateFlags[this.state]);
         this.addFlag(8);
         this.setMotion(35, true);
         break;
      case 4:
         if(this.canFire(this)) {
            this.state = 11;
            this.setFlags(stateFlags[this.state]);
            this.addFlag(8);
            this.setMotion(37, true);
         }
         break;
      case 5:
         this.state = 11;
         this.setFlags(stateFlags[this.state]);
         this.addFlag(8);
         this.setMotion(35, true);
      }

   }

   /**
    * Move bound to key 16384. Each type has its own state from 42 to 67, and the move costs one
    * reserve through consumeStamina; updateBehavior checks canAct before calling it.
    */
   public void startJump() {
      switch(this.typeId) {
      case 0:
         this.state = 42;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(43, true);
         this.consumeStamina();
         break;
      case 1:
         this.state = 47;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(45, true);
         this.consumeStamina();
         break;
      case 2:
         this.state = 52;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(40, true);
         this.consumeStamina();
         break;
      case 3:
         this.state = 57;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(41, true);
         this.consumeStamina();
         break;
      case 4:
         this.state = 62;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(39, true);
         this.consumeStamina();
         break;
      case 5:
         this.state = 67;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(41, true);
         this.consumeStamina();
      }

   }

   /**
    * Move bound to key 32768, costing one reserve. Type 0 fires projectiles in state 44, so it
    * also needs canFire.
    */
   public void startSpecial() {
      switch(this.typeId) {
      case 0:
         if(this.canFire(this)) {
            this.state = 44;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(55, true);
            this.consumeStamina();
         }
         break;
      case 1:
         this.state = 48;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(48, true);
         this.consumeStamina();
         break;
      case 2:
         this.state = 54;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(56, true);
         this.consumeStamina();
         break;
      case 3:
         this.state = 58;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(46, true);
         this.consumeStamina();
         break;
      case 4:
         this.state = 64;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(47, true);
         this.consumeStamina();
         break;
      case 5:
         dialogOpen = false;
         this.state = 68;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(43, true);
         this.consumeStamina();
      }

   }

   /**
    * Move bound to key 16, costing one reserve; states run from 43 to 69.
    */
   public void startPower() {
      switch(this.typeId) {
      case 0:
         this.state = 43;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(46, true);
         this.consumeStamina();
         break;
      case 1:
         this.state = 49;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(39, true);
         this.consumeStamina();
         break;
      case 2:
         this.state = 53;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(44, true);
         this.consumeStamina();
         break;
      case 3:
         this.state = 59;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(51, true);
         this.consumeStamina();
         break;
      case 4:
         this.state = 63;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(43, true);
         this.consumeStamina();
         break;
      case 5:
         this.state = 69;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(46, true);
         this.consumeStamina();
      }

   }

   /**
    * Fighter start: layer 12, no flags, and one air action available.
    */
   public void resetState() {
      this.renderLayer = 12;
      this.flags = 0;
      this.spinIndex = 0;
      this.inTransition = false;
      this.canCombo = true;
   }

   /**
    * Makes this actor player one. In normal play GameCanvas places it on the left; when GameCanvas
    * flag 1, 8 or 32 is set it is only put in state 0.
    */
   public void becomeP1() {
      playerOne = this;
      this.controlMode = 0;
      if(!GameCanvas.hasFlag(1) && !GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
         GameCanvas.setPlayerLeft();
      } else {
         this.state = 0;
      }

   }

   /**
    * Same for player two; it also clears any AI mode left from earlier.
    */
   public void becomeP2() {
      playerTwo = this;
      this.controlMode = 1;
      if(!GameCanvas.hasFlag(1) && !GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
         GameCanvas.setPlayerRight();
      } else {
         this.state = 0;
      }

      this.clearControlFlags();
   }

   /**
    * Replaces all behaviour bits with value rather than adding to them.
    */
   public void setFlags(int value) {
      this.clearFlags();
      this.addFlag(value);
   }

   public void addFlag(int mask) {
      this.flags |= mask;
   }

   /**
    * True when any bit of mask is set, unlike hasStatus, which needs all of them.
    */
   public boolean hasFlag(int mask) {
      return (this.flags & mask) != 0?true:false;
   }

   public void clearFlag(int mask) {
      this.flags &= ~mask;
   }

   public void clearFlags() {
      this.flags = 0;
   }

   /**
    * Adds regenData[1] charge every regenData[0] frames, plus the side's own bonus from
    * statModifiers columns 2 and 3 when both are non-zero; testing column 2 first keeps the modulo
    * away from zero. With a period of 30 and an amount of 2, the bonus lands on frames 0, 30, 60
    * and so on.
    */
   public void regenCharge() {
      if(GameCanvas.frameCount % regenData[0] == 0) {
         this.addCharge(regenData[1]);
      }

      if(this == playerOne) {
         if(statModifiers[0][2] != 0 && statModifiers[0][3] != 0 && GameCanvas.frameCount % statModifiers[0][2] == 0) {
            this.addCharge(statModifiers[0][3]);
         }
      } else if(statModifiers[1][2] != 0 && statModifiers[1][3] != 0 && GameCanvas.frameCount % statModifiers[1][2] == 0) {
         this.addCharge(statModifiers[1][3]);
      }

   }

   /**
    * Every energyRegen[0] frames, adds energyRegen[1] to the side's energy, capped at maxEnergy.
    */
   public void regenEnergy() {
      if(GameCanvas.frameCount % energyRegen[0] == 0) {
         int statIndex;
         if(this == playerOne) {
            statIndex = 13;
         } else {
            statIndex = 14;
         }

         playerStats[statIndex] += energyRegen[1];
         if(playerStats[statIndex] > maxEnergy) {
            playerStats[statIndex] = (short)maxEnergy;
         }
      }

   }

   /**
    * Whether a move that costs a reserve may start: always when GameCanvas flag 2 is set,
    * otherwise only for a player whose reserve count is above zero.
    */
   public boolean canAct() {
      if(GameCanvas.hasFlag(2)) {
         return true;
      } else {
         if(this == playerOne) {
            if(playerStats[4] > 0) {
               return true;
            }
         } else if(this == playerTwo && playerStats[5] > 0) {
            return true;
         }

         return false;
      }
   }

   /**
    * Spends one reserve of the player's side and flashes its bar, never going below 0; skipped
    * entirely when GameCanvas flag 1 or 128 is set.
    */
   public void consumeStamina() {
      if(!GameCanvas.hasFlag(1) && !GameCanvas.hasFlag(128)) {
         if(this == playerOne) {
            --playerStats[4];
            GameCanvas.flashPending[0] = true;
            if(playerStats[4] < 0) {
               playerStats[4] = 0;
            }
         } else if(this == playerTwo) {
            --playerStats[5];
            GameCanvas.flashPending[1] = true;
            if(playerStats[5] < 0) {
               playerStats[5] = 0;
            }
         }

      }
   }

   /**
    * Adds to the side's charge while the charge is below chargePerReserve and reserves are below
    * maxReserve. Once the charge reaches the threshold it becomes one more reserve and restarts at
    * 0: with a threshold of 100, charge 95 plus 10 gives 105, so the reserve rises by one and the
    * charge and bar fill reset. At maxReserve nothing is added. Any actor other than playerOne
    * counts as the right side.
    */
   public void addCharge(int amount) {
      if(this == playerOne) {
         if(playerStats[6] < chargePerReserve && playerStats[4] < maxReserve) {
            playerStats[6] += amount;
         }

         if(playerStats[6] >= chargePerReserve) {
            if(playerStats[4] < maxReserve) {
               ++playerStats[4];
               GameCanvas.flashPending[0] = true;
            }

            playerStats[6] = 0;
            GameCanvas.leftFill = 0;
         }
      } else {
         if(playerStats[7] < chargePerReserve && playerStats[5] < maxReserve) {
            playerStats[7] += amount;
         }

         if(playerStats[7] >= chargePerReserve) {
            if(playerStats[5] < maxReserve) {
               ++playerStats[5];
               GameCanvas.flashPending[1] = true;
            }

            playerStats[7] = 0;
            GameCanvas.rightFill = 0;
         }
      }

   }

   /**
    * Called on the defender after damage: the defender gains rewardStep and the attacker
    * rewardExtra.
    */
   public void giveReward(Actor attacker) {
      this.addCharge(rewardStep);
      attacker.addCharge(rewardExtra);
   }

   /**
    * One tick of a fighter. It first settles end-of-round poses and the entrance walk. Then, on
    * screen 10 only, it regenerates charge and energy, lets the AI inject input, and runs the
    * state switch that turns input into states and motions. After that it handles screen shake,
    * the air spin, the melee hit check, movement and ground contact, the camera and body pushing,
    * facing and draw order, and finally the scheduled effects.
    */
   public void updateBehavior() {
      Actor opponent;
      if(this == playerOne) {
         // Only player one handles phaseState 3 and 4: from idle it takes win pose 26 or lose pose
         // 27, holding the last frame, and once that finishes both sides' end poses count as done.
         if(GameCanvas.roundDecided && GameCanvas.phaseState == 3) {
            if(this.state == 0) {
               this.state = 26;
               this.setFlags(stateFlags[playerOne.state]);
               this.setMotion(26, true);
               this.actionFlags |= 16;
            }

            if(this.animDone && this.state == 26) {
               GameCanvas.endPoseDone[0] = true;
               GameCanvas.endPoseDone[1] = true;
               return;
            }
         } else if(GameCanvas.roundDecided && GameCanvas.phaseState == 4) {
            if(this.state == 0) {
               this.state = 27;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(27, true);
               this.actionFlags |= 16;
            }

            if(this.animDone && this.state == 27) {
               GameCanvas.endPoseDone[0] = true;
               GameCanvas.endPoseDone[1] = true;
               return;
            }
         }

         // onKilled sets phaseState 0 when player one scores the knockout and 1 when the other
         // side does. Player one marks its end pose done once it is in state 26. Under phaseState
         // 1 it waits until it lies in state 23 with its animation over, player two idle and no
         // fade running, then puts player two in the win pose; if both are already idle, both
         // poses are set at once.
         if(GameCanvas.roundDecided && GameCanvas.currentScreen == 10) {
            if(GameCanvas.phaseState == 0) {
               if(this.state == 26) {
                  GameCanvas.endPoseDone[0] = true;
               }
            } else if(GameCanvas.phaseState == 1) {
               if(this.state == 23 && this.animDone && playerTwo.state == 0 && !GameCanvas.fadeActive) {
                  GameCanvas.endPoseDone[0] = true;
                  playerTwo.state = 26;
                  playerTwo.setFlags(stateFlags[playerTwo.state]);
                  playerTwo.setMotion(26, true);
                  playerTwo.actionFlags |= 16;
               } else if(playerTwo.state == 0 && this.state == 0) {
                  GameCanvas.endPoseDone[0] = true;
                  playerTwo.state = 26;
                  playerTwo.setFlags(stateFlags[playerTwo.state]);
                  playerTwo.setMotion(26, true);
                  playerTwo.actionFlags |= 16;
                  this.state = 27;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(27, true);
               }
            } else if(GameCanvas.phaseState == 2 && this.state == 27 && this.animDone) {
               GameCanvas.endPoseDone[0] = true;
            }
         }

         opponent = playerTwo;
         // State 39 is the entrance. Type 0 moves until it passes GameCanvas.leftBound, then turns
         // round and goes idle; other types go idle when their motion ends. Position is integrated
         // here and the rest of the update is skipped, so no collision or camera work runs yet.
         if(this.state == 39) {
            switch(this.typeId) {
            case 0:
               if(this.posX < GameCanvas.leftBound << 8) {
                  this.posX = GameCanvas.leftBound << 8;
                  this.state = 0;
                  this.setFlags(stateFlags[this.state]);
                  this.mirrorX = !this.mirrorX;
                  playerOne.setMotion(0, true);
                  GameCanvas.fightersReady[0] = true;
               }
               break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
               if(this.animDone && this.motion != 0) {
                  playerOne.setMotion(0, true);
                  GameCanvas.fightersReady[0] = true;
                  this.state = 0;
                  this.setFlags(stateFlags[this.state]);
               }
               break;
            default:
               break;
            }

            this.posX += this.velX;
            this.posY += this.velY;
            return;
         }
      } else {
         // Mirror of player one's block with the sides swapped.
         if(GameCanvas.roundDecided && GameCanvas.currentScreen == 10) {
            if(GameCanvas.phaseState == 1) {
               if(this.state == 26) {
                  GameCanvas.endPoseDone[1] = true;
               }
            } else if(GameCanvas.phaseState == 0) {
               if(this.state == 23 && this.animDone && playerOne.state == 0 && !GameCanvas.fadeActive) {
                  GameCanvas.endPoseDone[1] = true;
                  playerOne.state = 26;
                  playerOne.setFlags(stateFlags[playerOne.state]);
                  playerOne.setMotion(26, true);
                  playerOne.actionFlags |= 16;
               } else if(playerOne.state == 0 && this.state == 0) {
                  GameCanvas.endPoseDone[1] = true;
                  playerOne.state = 26;
                  playerOne.setFlags(stateFlags[playerOne.state]);
                  playerOne.setMotion(26, true);
                  playerOne.actionFlags |= 16;
                  this.state = 27;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(27, true);
               }
            } else if(GameCanvas.phaseState == 2 && this.state == 27 && this.animDone) {
               GameCanvas.endPoseDone[1] = true;
            }
         }

         opponent = playerOne;
         if(this.state == 39) {
            switch(this.typeId) {
            case 0:
               if(this.posX > GameCanvas.rightBound << 8) {
                  this.posX = GameCanvas.rightBound << 8;
                  this.state = 0;
                  this.setFlags(stateFlags[this.state]);
                  this.mirrorX = !this.mirrorX;
                  playerTwo.setMotion(0, true);
                  GameCanvas.fightersReady[1] = true;
               }
               break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
               if(this.animDone && this.motion != 0) {
                  playerTwo.setMotion(0, true);
                  GameCanvas.fightersReady[1] = true;
                  this.state = 0;
                  this.setFlags(stateFlags[this.state]);
               }
               break;
            default:
               break;
            }

            this.posX += this.velX;
            this.posY += this.velY;
            return;
         }
      }

      // Everything below runs only on screen 10.
      if(GameCanvas.currentScreen != 10) {
         return;
      }

      this.regenCharge();
      this.regenEnergy();
      // The AI injects its keys before the state switch reads them, so its choice takes effect in
      // this same tick; GameCanvas flag 1 turns the AI off.
      if(!GameCanvas.hasFlag(1)) {
         this.updateEnemyAi();
      }

      // The chain window lasts transitionFrames ticks. With 8, a chain step that connected and
      // finished can be followed within 8 ticks; after that the next press starts the chain again
      // from motion 28.
      if(this.inTransition) {
         ++this.transitionTimer;
         if(this.transitionTimer >= transitionFrames) {
            this.inTransition = false;
         }
      }

      // posY 71680 is the ground line (280 in 8.8 fixed point).
      switch(this.state) {
      case 0:
      case 13:
      case 36:
         // phaseState 2 puts an idle fighter straight into lose pose 27.
         if(GameCanvas.phaseState == 2) {
            this.state = 27;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(27, true);
         }

         // Input is tested in a fixed priority, and the nesting below reads inside out, so the
         // innermost tests come last. First come double taps of 8 or 1024 and of 4 or 256 (states
         // 16 or 17), then taps or holds of 4 or 256 and of 8 or 1024 (states 1, 2 or 13), then 1
         // or 64 (state 3), 128 and 32 (states 4 and 5), 512 or 1048576 (chain state 28), and
         // finally the single-move keys.
         if(!GameCanvas.isDoubleTapped(this, 8) && !GameCanvas.isDoubleTapped(this, 1024)) {
            if(!GameCanvas.isDoubleTapped(this, 4) && !GameCanvas.isDoubleTapped(this, 256)) {
               if(!GameCanvas.isTapped(this, 4) && !GameCanvas.isDown(this, 4) && !GameCanvas.isTapped(this, 256) && !GameCanvas.isDown(this, 256)) {
                  if(!GameCanvas.isTapped(this, 8) && !GameCanvas.isDown(this, 8) && !GameCanvas.isTapped(this, 1024) && !GameCanvas.isDown(this, 1024)) {
                     if(!GameCanvas.isTapped(this, 1) && !GameCanvas.isTapped(this, 64) && !GameCanvas.isDown(this, 1) && !GameCanvas.isDown(this, 64)) {
                        if(!GameCanvas.isTapped(this, 128) && !GameCanvas.isDown(this, 128)) {
                           if(!GameCanvas.isTapped(this, 32) && !GameCanvas.isDown(this, 32)) {
                              if(!GameCanvas.isTapped(this, 512) && !GameCanvas.isTapped(this, 1048576)) {
                                 // Key 4096 needs a reserve: state 25 with effect 7, costing one
                                 // reserve.
                                 if(GameCanvas.isTapped(this, 4096)) {
                                    if(!this.canAct()) {
                                       break;
                                    }

                                    this.state = 25;
                                    this.setFlags(stateFlags[this.state]);
                                    this.setMotion(25, true);
                                    spawn(18, 7, this.posX, this.posY, this.mirrorX);
                                    this.consumeStamina();
                                    break;
                                 }

                                 if(GameCanvas.isTapped(this, 2048)) {
                                    this.startAttackA();
                                    break;
                                 }

                                 if(GameCanvas.isTapped(this, 8192)) {
                                    this.startAttackB();
                                    break;
                                 }

                                 if(GameCanvas.isTapped(this, 16384)) {
                                    if(!this.canAct()) {
                                       break;
                                    }

                                    this.startJump();
                                    break;
                                 }

                                 if(GameCanvas.isTapped(this, 16)) {
                                    if(!this.canAct()) {
                                       break;
                                    }

                                    this.startPower();
                                    break;
                                 }

                                 if(GameCanvas.isTapped(this, 32768)) {
                                    if(!this.canAct()) {
                                       break;
                                    }

                                    this.startSpecial();
                                    break;
                                 }

                                 // With no key pressed, states 13 and 36 settle back to idle,
                                 // while state 0 stays as it is.
                                 if(this.state != 13 && this.state != 36) {
                                    break;
                                 }

                                 this.state = 0;
                                 this.setFlags(stateFlags[this.state]);
                                 // false keeps an idle motion that is already playing instead of
                                 // restarting it.
                                 this.setMotion(0, false);
                                 break;
                              }

                              // Chain attack: a fresh press starts at motion 28, and inside the
                              // window the motion after lastMotion plays. When the window is open
                              // and lastMotion is 31, no new motion is set.
                              if(!this.inTransition) {
                                 this.setMotion(28, true);
                              } else if(this.lastMotion != 31) {
                                 this.setMotion(this.lastMotion + 1, true);
                              }

                              this.state = 28;
                              this.setFlags(stateFlags[this.state]);
                              break;
                           }

                           // Keys 128 and 32 choose state 4 or 5 from mirrorX in opposite senses;
                           // both play motion 3.
                           if(!this.mirrorX) {
                              this.state = 5;
                           } else {
                              this.state = 4;
                           }

                           this.setFlags(stateFlags[this.state]);
                           this.setMotion(3, true);
                           break;
                        }

                        if(this.mirrorX) {
                           this.state = 5;
                        } else {
                           this.state = 4;
                        }

                        this.setFlags(stateFlags[this.state]);
                        this.setMotion(3, true);
                        break;
                     }

                     this.state = 3;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(3, true);
                     break;
                  }

                  // Which of states 1 and 2 a key gives depends on mirrorX, so the same key gives
                  // state 1 on one side of the opponent and state 2 on the other. Only the state 2
                  // path checks shouldEvade, switching to state 13 and motion 9 when a threat is
                  // coming.
                  if(this.mirrorX) {
                     if(this.shouldEvade(opponent)) {
                        this.state = 13;
                        this.setFlags(stateFlags[this.state]);
                        this.setMotion(9, false);
                        break;
                     }

                     this.state = 2;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(2, true);
                     break;
                  }

                  this.state = 1;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(1, true);
                  break;
               }

               if(!this.mirrorX) {
                  if(this.shouldEvade(opponent)) {
                     this.state = 13;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(9, false);
                     break;
                  }

                  this.state = 2;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(2, true);
                  break;
               }

               this.state = 1;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(1, true);
               break;
            }

            // The double tap picks state 16 or 17 from mirrorX and spawns effect 10, mirrored to
            // match.
            if(!this.mirrorX) {
               this.state = 17;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(14, true);
            } else {
               this.state = 16;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(13, true);
            }

            spawn(18, 10, this.posX, this.posY, true);
            break;
         }

         if(!this.mirrorX) {
            this.state = 16;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(13, true);
         } else {
            this.state = 17;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(14, true);
         }

         spawn(18, 10, this.posX, this.posY, false);
         break;
      // Moving: the same keys as idle, except that the attack keys are tested before the move
      // keys; releasing everything returns to idle. Motions use false so a held key keeps the walk
      // cycle running.
      case 1:
      case 2:
         if(!GameCanvas.isTapped(this, 1) && !GameCanvas.isTapped(this, 64)) {
            if(GameCanvas.isTapped(this, 128)) {
               if(this.mirrorX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               }

               this.setFlags(stateFlags[this.state]);
               this.setMotion(3, true);
               break;
            }

            if(GameCanvas.isTapped(this, 32)) {
               if(!this.mirrorX) {
                  this.state = 5;
               } else {
                  this.state = 4;
               }

               this.setFlags(stateFlags[this.state]);
               this.setMotion(3, true);
               break;
            }

            if(!GameCanvas.isTapped(this, 512) && !GameCanvas.isTapped(this, 1048576)) {
               if(GameCanvas.isTapped(this, 4096)) {
                  if(!this.canAct()) {
                     break;
                  }

                  this.state = 25;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(25, true);
                  spawn(18, 7, this.posX, this.posY, this.mirrorX);
                  this.consumeStamina();
                  break;
               }

               if(GameCanvas.isTapped(this, 2048)) {
                  this.startAttackA();
                  break;
               }

               if(GameCanvas.isTapped(this, 8192)) {
                  this.startAttackB();
                  break;
               }

               if(GameCanvas.isTapped(this, 16384)) {
                  if(!this.canAct()) {
                     break;
                  }

                  this.startJump();
                  break;
               }

               if(GameCanvas.isTapped(this, 16)) {
                  if(!this.canAct()) {
                     break;
                  }

                  this.startPower();
                  break;
               }

               if(GameCanvas.isTapped(this, 32768)) {
                  if(!this.canAct()) {
                     break;
                  }

                  this.startSpecial();
                  break;
               }

               if(!GameCanvas.isTapped(this, 4) && !GameCanvas.isDown(this, 4) && !GameCanvas.isTapped(this, 256) && !GameCanvas.isDown(this, 256)) {
                  if(!GameCanvas.isTapped(this, 8) && !GameCanvas.isDown(this, 8) && !GameCanvas.isTapped(this, 1024) && !GameCanvas.isDown(this, 1024)) {
                     this.state = 0;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(0, true);
                     break;
                  }

                  if(this.mirrorX) {
                     if(this.shouldEvade(opponent)) {
                        this.state = 13;
                        this.setFlags(stateFlags[this.state]);
                        this.setMotion(9, false);
                        break;
                     }

                     this.state = 2;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(2, false);
                     break;
                  }

                  this.state = 1;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(1, false);
                  break;
               }

               if(!this.mirrorX) {
                  if(this.shouldEvade(opponent)) {
                     this.state = 13;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(9, false);
                     break;
                  }

                  this.state = 2;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(2, false);
                  break;
               }

               this.state = 1;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(1, false);
               break;
            }

            if(!this.inTransition) {
               this.setMotion(28, true);
            } else if(this.lastMotion != 31) {
               this.setMotion(this.lastMotion + 1, true);
            }

            this.state = 28;
            this.setFlags(stateFlags[this.state]);
            break;
         }

         this.state = 3;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(3, true);
         break;
      // States 3 to 5 lead into the airborne sequence: states 6 to 9 play motions 4 to 7 with flag
      // 64 set, until state 9 touches the ground and lands in state 10. State 5 mirrors the launch
      // effect.
      case 3:
      case 4:
         if(this.animDone) {
            this.state = 6;
            this.addFlag(64);
            this.setMotion(4, true);
            spawn(18, 10, this.posX, this.posY, this.mirrorX);
         }
         break;
      case 5:
         if(this.animDone) {
            this.state = 6;
            this.addFlag(64);
            this.setMotion(4, true);
            spawn(18, 10, this.posX, this.posY, !this.mirrorX);
         }
         break;
      case 6:
         if(this.animDone) {
            this.state = 7;
            this.setMotion(5, true);
         }
         break;
      case 7:
         if(this.animDone) {
            this.state = 8;
            this.setMotion(6, true);
         }
         break;
      case 8:
         if(this.animDone) {
            this.state = 9;
            this.setMotion(7, true);
         }
         break;
      case 9:
         // Landing needs posY to equal 71680 exactly; the ground clamp later in this method sets
         // it to that value once the fighter reaches it.
         if(this.posY == 71680) {
            this.state = 10;
            this.clearFlag(64);
            this.setMotion(8, true);
         }
         break;
      case 10:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
            spawn(18, 9, this.posX, this.posY, this.mirrorX);
         }
         break;
      // State 11, the air attack from startDash, differs by type. Type 0 fires at the end of its
      // motion and passes through states 12, 32 and 31 to land. Types 1 to 4 step through
      // consecutive motions up to a type-specific last one, then end in state 8 or in the landing
      // chain through state 32; type 5 goes to state 8 when its motion ends.
      case 11:
         switch(this.typeId) {
         case 0:
            if(this.animDone) {
               // spawnChild reads the static bounds, so the attack box must be fetched into it
               // just before.
               this.getHitBox(1, bounds);
               this.spawnChild(this, 6, 3);
               this.state = 12;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(42, true);
            }
            break;
         case 1:
         case 3:
            if(this.animDone) {
               if(this.motion < 37) {
                  this.setMotion(this.motion + 1, true);
               } else {
                  this.canCombo = false;
                  this.state = 8;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(6, true);
               }
            }
            break;
         case 2:
            if(this.animDone) {
               if(this.motion < 39) {
                  this.setMotion(this.motion + 1, true);
               } else {
                  this.canCombo = false;
                  this.state = 32;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(65, true);
               }
            }

            if(this.motion == 39) {
               // Flag 4096 keeps the melee check from also hitting with this frame, since the
               // projectile carries the hit. A left edge different from the right edge means the
               // frame has an attack box.
               this.addFlag(4096);
               this.getHitBox(1, bounds);
               if(bounds[0] != bounds[2]) {
                  this.spawnChild(this, 8, 9);
               }
            }
            break;
         case 4:
            if(this.animDone) {
               if(this.motion < 38) {
                  this.setMotion(this.motion + 1, true);
               } else {
                  this.canCombo = false;
                  this.state = 32;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(52, true);
               }
            }

            if(this.motion == 38) {
               this.addFlag(4096);
               this.getHitBox(1, bounds);
               if(bounds[0] != bounds[2]) {
                  this.spawnChild(this, 10, 1);
               }
            }
            break;
         case 5:
            if(this.animDone) {
               this.canCombo = false;
               this.state = 8;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(6, true);
            }
            break;
         default:
            break;
         }
         break;
      case 12:
         if(this.animDone) {
            this.state = 32;
            this.setMotion(58, true);
         }
         break;
      case 14:
         if(this.animDone) {
            this.state = 15;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(11, true);
         }
         break;
      case 15:
         if(this.posY == 71680) {
            this.state = 10;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(8, true);
         }
         break;
      case 16:
      case 17:
         // A chain press can cancel the dash; setMotion clears animDone, so the end check below
         // does not undo it in the same tick.
         if(GameCanvas.isTapped(this, 512) || GameCanvas.isTapped(this, 1048576)) {
            if(!this.inTransition) {
               this.setMotion(28, true);
            } else if(this.lastMotion != 31) {
               this.setMotion(this.lastMotion + 1, true);
            }

            this.state = 28;
            this.setFlags(stateFlags[this.state]);
         }

         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }
         break;
      // Knockdown chain: states 18, 35 and 37 play motions 17, 18 and 20, then state 19 plays
      // motion 19 and waits for the ground. State 20 plays motion 21 and then either stays down in
      // state 23, when the round is decided and this side has no hit points left, or gets up
      // through state 36, which takes input like idle.
      case 18:
         if(this.animDone) {
            this.state = 35;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(18, true);
         }
         break;
      case 19:
         if(this.posY == 71680) {
            this.state = 20;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(21, true);
            spawn(18, 9, this.posX, this.posY, this.mirrorX);
         }
         break;
      case 20:
         if(this.animDone) {
            int statIndex;
            if(this == playerOne) {
               statIndex = 0;
            } else {
               statIndex = 1;
            }

            if(GameCanvas.roundDecided && playerStats[statIndex] <= 0) {
               this.state = 23;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(22, true);
               break;
            }

            this.state = 36;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(23, true);
            GameCanvas.resetCombo();
         }
         break;
      // Hit-stun states 21 and 22 return to idle when the reaction ends, clearing the combo count.
      case 21:
      case 22:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
            GameCanvas.resetCombo();
         }
         break;
      case 24:
         // State 24 lasts while key 512 is held and 1048576 is not tapped.
         if(GameCanvas.isDown(this, 512) && !GameCanvas.isTapped(this, 1048576)) {
            break;
         }

         this.state = 0;
         this.setFlags(stateFlags[this.state]);
         this.setMotion(0, true);
         break;
      case 25:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }
         break;
      // End of a chain step. Flag 1024, added when the step connected, opens the window for the
      // next step, except after motion 31; a held move key leads straight into moving.
      case 28:
         if(this.animDone) {
            if(this.hasFlag(1024)) {
               this.transitionTimer = 0;
               if(this.motion == 31) {
                  this.inTransition = false;
               } else {
                  this.inTransition = true;
               }

               this.lastMotion = this.motion;
               if(!GameCanvas.isTapped(this, 4) && !GameCanvas.isDown(this, 4) && !GameCanvas.isTapped(this, 256) && !GameCanvas.isDown(this, 256)) {
                  if(!GameCanvas.isTapped(this, 8) && !GameCanvas.isDown(this, 8) && !GameCanvas.isTapped(this, 1024) && !GameCanvas.isDown(this, 1024)) {
                     this.state = 0;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(0, true);
                     break;
                  }

                  if(this.mirrorX) {
                     if(this.shouldEvade(opponent)) {
                        this.state = 13;
                        this.setFlags(stateFlags[this.state]);
                        this.setMotion(9, false);
                        break;
                     }

                     this.state = 2;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(2, true);
                     break;
                  }

                  this.state = 1;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(1, true);
                  break;
               }

               if(!this.mirrorX) {
                  if(this.shouldEvade(opponent)) {
                     this.state = 13;
                     this.setFlags(stateFlags[this.state]);
                     this.setMotion(9, false);
                     break;
                  }

                  this.state = 2;
                  this.setFlags(stateFlags[this.state]);
                  this.setMotion(2, true);
                  break;
               }

               this.state = 1;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(1, true);
               break;
            }

            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
            this.inTransition = false;
         }
         break;
      case 31:
         if(this.posY == 71680) {
            this.state = 10;
            this.clearFlag(64);
            this.setMotion(8, true);
         }
         break;
      // Per-type landing motion for the air attacks, after which state 31 waits for the ground.
      case 32:
         if(this.animDone) {
            switch(this.typeId) {
            case 0:
               this.state = 31;
               this.setMotion(57, true);
               break;
            case 2:
               this.state = 31;
               this.setMotion(64, true);
               break;
            case 4:
               this.state = 31;
               this.setMotion(51, true);
               break;
            default:
               break;
            }
         }
         break;
      case 33:
      case 34:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }
         break;
      case 35:
         if(this.animDone) {
            this.state = 37;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(20, true);
         }
         break;
      case 37:
         if(this.animDone) {
            this.state = 19;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(19, true);
         }
         break;
      // From here on, each type-specific move state either ends with its motion or steps through
      // consecutive motions up to a fixed last one, calling triggerHit or spawning projectiles on
      // particular motions. Some endings go to state 8, the last part of the airborne sequence,
      // instead of idle.
      case 40:
         switch(this.motion) {
         case 35:
            if(this.animDone) {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }

            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 6, 0);
            }
            break;
         default:
            break;
         }
         break;
      case 41:
         if(this.animDone) {
            if(this.motion < 40) {
               this.setMotion(this.motion + 1, true);
               break;
            }

            this.canCombo = false;
            this.state = 8;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(6, true);
         }
         break;
      case 42:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 45) {
               this.setMotion(this.motion + 1, true);
            } else if(this.hasFlag(64)) {
               this.state = 8;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(6, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 43) {
            this.triggerHit();
         }
         break;
      case 43:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 54) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 8;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(6, true);
            }
         }

         if(this.motion == 53) {
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               // Type 0's second move fires two type 6 projectiles from the same point. The second
               // is raised by its own body height, and a loopCount of 0 makes each one vanish
               // after a single play.
               Actor first = spawn(6, 6, bounds[0] << 8, bounds[1] << 8, this.mirrorX);
               first.ownerSlot = this.slot;
               first.loopCount = 0;
               Actor second = spawn(6, 7, bounds[0] << 8, bounds[1] << 8, this.mirrorX);
               second.ownerSlot = this.slot;
               second.loopCount = 0;
               second.getHitBox(0, bounds);
               // Operator order gives (bounds[3] - bounds[1]) << 8, the body height in 8.8.
               second.posY -= bounds[3] - bounds[1] << 8;
            }
            break;
         }

         if(this.motion == 46) {
            this.triggerHit();
         }
         break;
      case 44:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 56) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 56) {
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 6, 6);
               Actor second = spawn(6, 7, bounds[0] << 8, bounds[1] << 8, this.mirrorX);
               second.ownerSlot = this.slot;
               second.getHitBox(0, bounds);
               second.posY -= bounds[3] - bounds[1] << 8;
            }
            break;
         }

         if(this.motion == 55) {
            this.triggerHit();
         }
         break;
      case 45:
      case 55:
         if(this.animDone) {
            if(this.motion < 38) {
               this.setMotion(this.motion + 1, true);
               break;
            }

            if(this.posY < 71680) {
               this.posY = 71680;
            }

            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }
         break;
      case 46:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }

         this.getHitBox(1, bounds);
         if(bounds[0] != bounds[2]) {
            this.spawnChild(this, 7, 0);
         }
         break;
      case 47:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 47) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 45) {
            this.triggerHit();
         }
         break;
      case 48:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 51) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 8;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(6, true);
            }
         }

         if(this.motion == 48) {
            this.triggerHit();
         }
         break;
      case 49:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 44) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         } else if(this.motion == 39) {
            this.triggerHit();
         }

         // Type 1's power move sets flag 512 on motions 40 to 43, which turns off body pushing in
         // resolveCollision.
         if(this.motion > 39 && this.motion < 44) {
            this.addFlag(512);
         }
         break;
      case 50:
         if(this.animDone) {
            if(this.motion < 37) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 36) {
            this.addFlag(4096);
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 8, 8);
            }
         }
         break;
      case 51:
         if(this.animDone) {
            this.clearFlag(4096);
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }

         this.getHitBox(1, bounds);
         if(bounds[0] != bounds[2]) {
            this.spawnChild(this, 8, 0);
         }
         break;
      case 52:
         if(this.animDone) {
            if(this.motion < 43) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 40) {
            this.triggerHit();
         }

         if(this.motion == 43) {
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 8, 12);
            }
         }
         break;
      case 53:
         if(this.animDone) {
            if(this.motion < 55) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.canCombo = false;
               this.state = 8;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(6, true);
            }
         }

         if(this.motion == 44) {
            this.triggerHit();
            break;
         }

         if(this.motion == 46) {
            this.addFlag(4096);
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 8, 0);
            }
            break;
         }

         if(this.motion == 49) {
            this.addFlag(4096);
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 8, 8);
            }
            break;
         }

         if(this.motion != 53 && this.motion != 55) {
            if(this.motion == 50) {
               this.addFlag(64);
            }
            break;
         }

         this.addFlag(4096);
         this.getHitBox(1, bounds);
         if(bounds[0] != bounds[2]) {
            this.spawnChild(this, 8, 9);
         }
         break;
      case 54:
         if(this.animDone) {
            if(this.motion < 63) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 56) {
            this.triggerHit();
            break;
         }

         this.getHitBox(1, bounds);
         if(bounds[0] != bounds[2]) {
            this.spawnChild(this, 8, 7);
         }
         break;
      case 56:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }
         break;
      case 57:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 45) {
               this.setMotion(this.motion + 1, true);
               break;
            }

            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
            break;
         }

         if(this.motion == 41) {
            this.triggerHit();
         }
         break;
      case 58:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 50) {
               this.setMotion(this.motion + 1, true);
               break;
            }

            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
            break;
         }

         if(this.motion == 46) {
            this.triggerHit();
         }
         break;
      case 59:
         if(this.animDone) {
            this.clearFlag(4096);
            if(this.motion < 57) {
               this.setMotion(this.motion + 1, true);
               break;
            }

            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
            break;
         }

         if(this.motion == 51) {
            this.triggerHit();
         }
         break;
      case 60:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }

         if(this.motion == 35) {
            this.addFlag(4096);
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 10, 0);
            }
         }
         break;
      case 61:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }
         break;
      case 62:
         if(this.animDone) {
            if(this.motion < 42) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.canCombo = false;
               this.state = 8;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(6, true);
            }
         }

         if(this.motion == 39) {
            this.triggerHit();
         }
         break;
      case 63:
         if(this.animDone) {
            if(this.motion < 46) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 43) {
            this.triggerHit();
            break;
         }

         if(this.motion == 45) {
            this.addFlag(4096);
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 10, 3);
            }
         }
         break;
      case 64:
         if(this.animDone) {
            if(this.motion < 50) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 47) {
            this.triggerHit();
         }
         break;
      case 65:
         if(this.animDone) {
            if(this.motion < 40) {
               this.setMotion(this.motion + 1, true);
               break;
            }

            this.canCombo = false;
            this.state = 8;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(6, true);
         }
         break;
      case 66:
         if(this.animDone) {
            this.state = 0;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(0, true);
         }
         break;
      case 67:
         if(this.animDone) {
            if(this.motion < 42) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 41) {
            this.triggerHit();
         }

         if(this.motion == 42) {
            this.addFlag(4096);
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               // Type 5 adds GameData.randomRange(0, 1) to motion 1 for its type 11 projectile.
               this.spawnChild(this, 11, 1 + GameData.randomRange(0, 1));
            }
         }
         break;
      case 68:
         if(this.animDone) {
            if(this.motion < 45) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 43) {
            this.triggerHit();
         }
         break;
      case 69:
         if(this.animDone) {
            if(this.motion < 52) {
               this.setMotion(this.motion + 1, true);
            } else {
               this.state = 0;
               this.setFlags(stateFlags[this.state]);
               this.setMotion(0, true);
            }
         }

         if(this.motion == 46) {
            this.triggerHit();
         }

         if(this.motion == 52) {
            this.addFlag(4096);
            this.getHitBox(1, bounds);
            if(bounds[0] != bounds[2]) {
               this.spawnChild(this, 11, 1 + GameData.randomRange(0, 1));
            }
         }
         break;
      default:
         break;
      }

      // Screen shake starts only when none is running. The row for the current motion and frame
      // counter sets its length, and if several rows match, the last one wins.
      if(GameCanvas.shakeTicks == 0) {
         switch(this.typeId) {
         case 0:
            for(byte entry = 0; entry < eventsOnStart.length; ++entry) {
               if(this.motion == eventsOnStart[entry][0] && this.frameCounter == eventsOnStart[entry][1]) {
                  GameCanvas.shakeTicks = eventsOnStart[entry][2];
               }
            }
            break;
         case 1:
            for(byte entry = 0; entry < eventsOnAction.length; ++entry) {
               if(this.motion == eventsOnAction[entry][0] && this.frameCounter == eventsOnAction[entry][1]) {
                  GameCanvas.shakeTicks = eventsOnAction[entry][2];
               }
            }
            break;
         case 2:
            for(byte entry = 0; entry < eventsOnHit.length; ++entry) {
               if(this.motion == eventsOnHit[entry][0] && this.frameCounter == eventsOnHit[entry][1]) {
                  GameCanvas.shakeTicks = eventsOnHit[entry][2];
               }
            }
            break;
         case 3:
            for(byte entry = 0; entry < eventsOnDeath.length; ++entry) {
               if(this.motion == eventsOnDeath[entry][0] && this.frameCounter == eventsOnDeath[entry][1]) {
                  GameCanvas.shakeTicks = eventsOnDeath[entry][2];
               }
            }
            break;
         case 4:
            for(byte entry = 0; entry < eventsOnFinish.length; ++entry) {
               if(this.motion == eventsOnFinish[entry][0] && this.frameCounter == eventsOnFinish[entry][1]) {
                  GameCanvas.shakeTicks = eventsOnFinish[entry][2];
               }
            }
            break;
         case 5:
            for(byte entry = 0; entry < eventsOnRetreat.length; ++entry) {
               if(this.motion == eventsOnRetreat[entry][0] && this.frameCounter == eventsOnRetreat[entry][1]) {
                  GameCanvas.shakeTicks = eventsOnRetreat[entry][2];
               }
            }
            break;
         default:
            break;
         }
      }

      // Air actions run only while airborne, outside flag 262144 and in air states 6 to 9 or 31. A
      // chain press starts one spin per air time; key 2048 starts the air attack while canCombo
      // allows it.
      if(this.hasFlag(64) && !this.hasFlag(262144) && (this.state == 6 || this.state == 7 || this.state == 8 || this.state == 9 || this.state == 31)) {
         if(!GameCanvas.isTapped(this, 512) && !GameCanvas.isTapped(this, 1048576) || !this.canCombo) {
            if(GameCanvas.isTapped(this, 2048) && this.canCombo) {
               this.startDash();
            } else if(GameCanvas.isTapped(this, 16384)) {
            }
         } else if(!this.hasFlag(32768)) {
            this.addFlag(16384);
            this.addFlag(8);
            this.canCombo = false;
            this.spinIndex = 0;
            this.lastMotion = this.motion;
            // The spin sets motion directly, bypassing setMotion, so velocities and the animation
            // counters stay as they were.
            this.motion = 34;
         }
      }

      // Each spin tick shows the next frame from rotationFrames, so a row of 6 frames spins for 6
      // ticks. At the end the saved motion returns, and flag 32768 blocks another spin until
      // setFlags replaces the flags at the next state change.
      if(this.hasFlag(16384)) {
         this.frameId = rotationFrames[this.getTypeIndex()][this.spinIndex];
         ++this.spinIndex;
         if(this.spinIndex >= rotationFrames[this.getTypeIndex()].length) {
            this.motion = this.lastMotion;
            this.spinIndex = 0;
            this.addFlag(32768);
            this.clearFlag(16384);
         }
      }

      // Normal fights, with GameCanvas flags 8 and 32 clear, run the melee check. overlapsOther
      // puts this fighter's attack box in prevBounds, so computeHitPoint can use it next with the
      // opponent's body box in bounds.
      if(!GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
         opponent.getHitBox(0, bounds);
         if(this.overlapsOther(bounds) && !this.hasFlag(4096)) {
            this.computeHitPoint(prevBounds, bounds);
            // The opponent's flags decide the outcome: 256 ignores the hit, 128 shows a guard
            // effect and sound, 16 sends the hit to the energy branch of takeHit, and an opponent
            // that is already airborne is knocked down.
            if(!opponent.hasFlag(256)) {
               if(opponent.hasFlag(128)) {
                  spawn(18, 5, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                  GameCanvas.playSound((byte)2, 1);
               } else if(opponent.hasFlag(16)) {
                  opponent.takeHit(this, prevBounds, bounds);
               } else if(!opponent.hasFlag(64)) {
                  this.applyHitAt();

                  // A grounded opponent is launched when the attacking motion is in
                  // blockingMotions, because flag 64 makes takeHit choose the knockdown state.
                  for(int index = 0; index < blockingMotions[this.typeId].length; ++index) {
                     if(blockingMotions[this.typeId][index] == this.motion) {
                        opponent.addFlag(64);
                        break;
                     }
                  }

                  opponent.takeHit(this, prevBounds, bounds);
                  pendingSpawn = true;
               } else {
                  this.applyHitAt();
                  opponent.takeHit(this, prevBounds, bounds);
                  pendingSpawn = true;
               }

               // A chain step that connects earns flag 1024, which state 28 checks when the step
               // ends.
               if(this.state == 28) {
                  this.addFlag(1024);
               }

               this.pushBack(this);
            }
         }

         // Movement: flag 1 freezes X and flag 2 freezes Y, but acceleration is added either way.
         // With flag 16 the fighter moves only while the opponent's attack box still overlaps its
         // body, and otherwise the camera does not follow.
         boolean scrollCamera = true;
         if(!this.hasFlag(1)) {
            if(this.hasFlag(16)) {
               this.getHitBox(0, bounds);
               if(opponent.overlapsOther(bounds)) {
                  this.posX += this.velX;
               } else {
                  scrollCamera = false;
               }
            } else {
               this.posX += this.velX;
            }
         }

         if(!this.hasFlag(2)) {
            this.posY += this.velY;
         }

         this.velX += this.accelX;
         this.velY += this.accelY;
         // Anything above the ground counts as airborne. Reaching the ground clears that, except
         // during state 19, and restores the air action: posY 71000 with velY 1000 reaches 72000,
         // is treated as landed and is clamped to 71680.
         if(this.posY < 71680) {
            this.addFlag(64);
         } else if(this.state != 19) {
            this.clearFlag(64);
            this.canCombo = true;
         }

         if(this.posY > 71680) {
            this.posY = 71680;
         }

         if(scrollCamera) {
            this.adjustCamera(opponent);
         }
      } else {
         // In GameCanvas modes 8 and 32 there is no melee check and no opponent to face: state 2
         // turns round into state 1, state 17 into state 16, and acceleration is added only on
         // axes that are free.
         if(this.state == 2) {
            this.mirrorX = !this.mirrorX;
            this.state = 1;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(1, true);
         } else if(this.state == 17) {
            this.mirrorX = !this.mirrorX;
            this.state = 16;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(13, true);
         }

         if(!this.hasFlag(1)) {
            this.posX += this.velX;
            this.velX += this.accelX;
         }

         if(!this.hasFlag(2)) {
            this.posY += this.velY;
            this.velY += this.accelY;
         }

         if(this.posY < 71680) {
            this.addFlag(64);
         } else if(this.state != 19) {
            this.clearFlag(64);
            this.canCombo = true;
         }

         if(this.posY > 71680) {
            this.posY = 71680;
         }

         this.adjustCamera(opponent);
      }

      this.resolveCollision(opponent);
      // Faces the opponent after pushing, unless flag 32 keeps the current facing.
      if(!GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32) && !this.hasFlag(32)) {
         if(this.posX < opponent.posX) {
            this.mirrorX = false;
         } else {
            this.mirrorX = true;
         }
      }

      this.lastY = this.posY;
      // An attacking or spinning fighter is drawn over its opponent.
      if((this.hasFlag(8) || this.hasFlag(16384)) && !GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
         this.renderLayer = 14;
         if(this == playerOne) {
            playerTwo.renderLayer = 13;
         } else {
            playerOne.renderLayer = 13;
         }
      }

      this.triggerScheduled();
   }

   /**
    * Replaces the shared AI mode with mask.
    */
   public void setControl(int mask) {
      this.clearControlFlags();
      this.addControl(mask);
   }

   public void addControl(int mask) {
      controlFlags |= mask;
   }

   public boolean hasControl(int mask) {
      if((controlFlags & mask) != 0) {
         return true;
      }
      return false;
   }

   public void clearControl(int mask) {
      controlFlags &= ~mask;
   }

   public void clearControlFlags() {
      controlFlags = 0;
   }

   /**
    * Fakes input for player two each tick while GameCanvas flag 16 is clear. Pending presses are
    * cleared first. Then the active modes run in priority: the evasive step, getting up from state
    * 20, and modes 8, 16, 4, 2 and 1. Only with no mode running and the fighter idle is a new
    * action drawn from the tables. Each branch injects at most a few keys and returns.
    */
   public void updateEnemyAi() {
      if(this == playerTwo && !GameCanvas.hasFlag(16)) {
         GameCanvas.clearPressFlags();
         int enemyType = GameCanvas.rightSpriteType;
         // Distance in pixels picks the zone: with bands [0, 60) and [60, 240), a distance of 80
         // is zone 1, and a distance in neither band counts as zone 0.
         int distance = Math.abs(playerOne.posX - this.posX) >> 8;
         int zone = 0;

         for(int candidate = 0; candidate < 2; ++candidate) {
            if(zoneRanges[enemyType * 2 + candidate][0] <= distance && zoneRanges[enemyType * 2 + candidate][1] > distance) {
               zone = candidate;
               break;
            }
         }

         int situation;
         // Situation 1 when a hostile projectile is near, 0 when player one has flag 8, and 2
         // otherwise.
         if(this.isTargeted()) {
            situation = 1;
         } else if(playerOne.hasFlag(8)) {
            situation = 0;
         } else {
            situation = 2;
         }

         short[][] table = enemyTables[enemyType][situation + zone * 3];
         int chosen = 0;
         int roll = GameData.randomRange(0, 99);
         // Weighted draw over this difficulty's block. With 12 rows and difficulty 1 the block is
         // rows 4 to 7; weights 30, 30, 20, 20 and a roll of 65 give running sums 30, 60, 80, so
         // row 6 and entry 2 are chosen.
         int rowsPerLevel = table.length / 3;
         int total = 0;

         for(int row = difficulty * rowsPerLevel; row < difficulty * rowsPerLevel + rowsPerLevel; ++row) {
            total += table[row][0];
            if(total >= roll) {
               chosen = row;
               break;
            }
         }

         int entry = chosen - difficulty * rowsPerLevel;
         // Evasive step, only in zone 0 while standing or moving: it holds key 4 when left of
         // player one and 8 otherwise, the reverse of action 10, for 10 to 25 ticks.
         if(this.shouldEvade(playerOne) && zone == 0 && (this.state == 0 || this.state == 1 || this.state == 2) && GameData.randomRange(0, 100) <= evadeChance[difficulty]) {
            if(this.posX < playerOne.posX) {
               GameCanvas.addDown(4);
               aiMoveKey = 4;
            } else {
               GameCanvas.addDown(8);
               aiMoveKey = 8;
            }

            this.setRandomDelay(10, 25);
            this.setControl(1);
            return;
         }

         // In state 20 the same key is held for a fixed 10 ticks.
         if(this.state == 20) {
            if(this.posX < playerOne.posX) {
               GameCanvas.addDown(4);
               aiMoveKey = 4;
            } else {
               GameCanvas.addDown(8);
               aiMoveKey = 8;
            }

            this.setRandomDelay(10, 10);
            this.setControl(1);
            return;
         }

         if(this.hasFlag(262144)) {
            this.clearControlFlags();
         }

         // Mode 8: once within 2560 in 8.8, that is 10 pixels, tap 512 and end the mode; landing
         // in state 10 also ends it.
         if(this.hasControl(8)) {
            if(Math.abs(playerOne.posX - this.posX) <= 2560) {
               GameCanvas.addTap(512);
               this.clearControlFlags();
            }

            if(this.state == 10) {
               this.clearControlFlags();
            }
            return;
         }

         // Mode 16: tap 2048 once the fighter reaches state 7.
         if(this.hasControl(16)) {
            if(this.state == 7) {
               GameCanvas.addTap(2048);
               this.clearControlFlags();
            }

            if(this.state == 10) {
               this.clearControlFlags();
            }
            return;
         }

         // Mode 4 plays the combo only while player one has flag 262144 or 16, one step each time
         // this fighter is idle. Step i reads its chance at comboData[2 + 2i] and its action at [3
         // + 2i]: the row [20, 0, 80, 1, 50, 30] has two steps, the first tapping 1 << 5 = 32 on a
         // roll up to 80. A failed roll ends the mode.
         if(this.hasControl(4)) {
            if(!playerOne.hasFlag(262144) && !playerOne.hasFlag(16)) {
               this.clearControl(4);
               return;
            }

            if(comboIndex < (this.comboData.length - 2) / 2 && this.state == 0) {
               if(GameData.randomRange(0, 100) <= this.comboData[1 + comboIndex * 2 + 1]) {
                  short action = this.comboData[1 + (comboIndex * 2 + 2)];
                  if(action < 10) {
                     GameCanvas.addTap(1 << 4 + action);
                  } else {
                     switch(action) {
                     case 30:
                        GameCanvas.addTap(16384);
                        break;
                     default:
                        break;
                     }
                  }

                  ++comboIndex;
                  return;
               }

               this.clearControl(4);
            }
            return;
         }

         // Mode 2 waits out aiDelayLimit ticks; mode 1 holds aiMoveKey for that many ticks.
         if(this.hasControl(2)) {
            if(aiDelayCount >= aiDelayLimit) {
               this.clearControl(2);
               return;
            }

            ++aiDelayCount;
            return;
         }

         if(this.hasControl(1)) {
            if(aiDelayCount >= aiDelayLimit) {
               this.clearControl(1);
               return;
            }

            GameCanvas.addDown(aiMoveKey);
            ++aiDelayCount;
            return;
         }

         if(this.state == 0) {
            try {
               // Actions below 10 tap key 1 << (4 + action), so 0 gives 16, 1 gives 32 and 4 gives
               // 256; the rest of the row then becomes a combo.
               if(table[entry][1] < 10) {
                  GameCanvas.addTap(1 << 4 + table[entry][1]);
                  if(table[entry].length > 1) {
                     this.comboData = new short[table[entry].length];
                     System.arraycopy(table[entry], 0, this.comboData, 0, table[entry].length);
                     comboIndex = 0;
                     this.inTransition = false;
                     this.setControl(4);
                  }
                  return;
               }

               // Actions 10 to 14 act relative to player one's side and 20 to 24 do the same with
               // the keys swapped; 30 and 40 tap 16384 and 32768, and 50 pauses for a random time
               // from aiDelayRange. Columns 2 and 3 of a hold action give its random tick range.
               switch(table[entry][1]) {
               case 10:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addDown(8);
                     aiMoveKey = 8;
                  } else {
                     GameCanvas.addDown(4);
                     aiMoveKey = 4;
                  }

                  this.setRandomDelay(table[entry][2], table[entry][3]);
                  this.setControl(1);
                  return;
               case 11:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addDoubleTap(8);
                     return;
                  }

                  GameCanvas.addDoubleTap(4);
                  return;
               case 12:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addTap(128);
                     return;
                  }

                  GameCanvas.addTap(32);
                  return;
               case 13:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addTap(128);
                  } else {
                     GameCanvas.addTap(32);
                  }

                  this.setControl(8);
                  return;
               case 14:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addTap(128);
                  } else {
                     GameCanvas.addTap(32);
                  }

                  this.setControl(16);
                  return;
               case 20:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addDown(4);
                     aiMoveKey = 4;
                  } else {
                     GameCanvas.addDown(8);
                     aiMoveKey = 8;
                  }

                  this.setRandomDelay(table[entry][2], table[entry][3]);
                  this.setControl(1);
                  return;
               case 21:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addDoubleTap(4);
                     return;
                  }

                  GameCanvas.addDoubleTap(8);
                  return;
               case 22:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addTap(32);
                     return;
                  }

                  GameCanvas.addTap(128);
                  return;
               case 23:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addTap(32);
                  } else {
                     GameCanvas.addTap(128);
                  }

                  this.setControl(8);
                  return;
               case 24:
                  if(this.posX < playerOne.posX) {
                     GameCanvas.addTap(32);
                  } else {
                     GameCanvas.addTap(128);
                  }

                  this.setControl(16);
                  return;
               case 30:
                  GameCanvas.addTap(16384);
                  return;
               case 40:
                  GameCanvas.addTap(32768);
                  return;
               case 50:
                  this.setRandomDelay(aiDelayRange[0], aiDelayRange[1]);
                  this.setControl(2);
                  return;
               default:
                  return;
               }
            } catch (Exception error) {
               return;
            }
         }
         return;
      }
   }

   /**
    * Restarts the AI tick count with a new limit from GameData.randomRange(min, max).
    */
   public void setRandomDelay(int min, int max) {
      aiDelayCount = 0;
      aiDelayLimit = GameData.randomRange(min, max);
   }

   /**
    * Walks GameCanvas's linked sprite list from spriteHead through spriteNext and reports a
    * projectile (flag 131072) fired by another actor within detectRange pixels. The next index is
    * read before the actor is examined.
    */
   public boolean isTargeted() {
      blocked = false;
      short next = 0;
      int index = GameCanvas.spriteHead;

      while(index >= 0) {
         next = GameCanvas.spriteNext[index];
         Actor other = GameCanvas.sprites[index];
         if(other.hasFlag(131072) && other.ownerSlot != this.slot && Math.abs(other.posX - this.posX) >> 8 <= detectRange) {
            blocked = true;
            return true;
         }

         index = next;
      }

      return false;
   }

   /**
    * Always false in GameCanvas modes 8 and 32. Otherwise true when target has flag 8 or is inside
    * a chain window, or when any foreign projectile moves toward this actor as judged from where
    * its owner stands: owner to the right with negative velX, or owner to the left with positive
    * velX.
    */
   public boolean shouldEvade(Actor target) {
      if(!GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
         if(!target.hasFlag(8) && !target.inTransition) {
            short next = 0;
            int index = GameCanvas.spriteHead;

            while(index >= 0) {
               next = GameCanvas.spriteNext[index];
               Actor other = GameCanvas.sprites[index];
               if(other.hasFlag(131072) && this.slot != other.ownerSlot) {
                  if(GameCanvas.sprites[other.ownerSlot].posX > this.posX && other.velX < 0) {
                     return true;
                  }

                  if(GameCanvas.sprites[other.ownerSlot].posX < this.posX && other.velX > 0) {
                     return true;
                  }
               }

               index = next;
            }

            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Starts hit-stop for a special move when the current frame's attack box has no edge on the
    * fighter's own pixel position. Effect 8 at the box corner freezes play until it ends (see
    * initEffect and updateEffect), effect 11 appears at the view centre at y 160, and animDone is
    * forced so the move state advances next tick.
    */
   public void triggerHit() {
      this.getHitBox(1, bounds);
      if(bounds[0] != this.posX >> 8 && bounds[1] != this.posY >> 8 && bounds[2] != this.posX >> 8 && bounds[3] != this.posY >> 8) {
         spawn(18, 8, bounds[0] << 8, bounds[1] << 8, this.mirrorX);
         spawn(18, 11, GameCanvas.scrollX + 120 << 8, 40960, this.mirrorX);
         frozen = true;
         this.animDone = true;
         GameCanvas.playSound((byte)1, 1);
         if(!GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
            if(this == playerOne) {
               GameCanvas.leftFace.onStep();
            } else {
               GameCanvas.rightFace.onStep();
            }
         }
      }

   }

   /**
    * Applies a hit from attacker, which may be a fighter or a projectile. Without flag 16 or 128
    * the fighter reacts: knockdown state 18 when airborne, facing the attacker or the projectile's
    * owner; otherwise hit stun alternating between states 21 and 22 on repeated hits. The hit is
    * then registered and damage applied. With either flag, only energy is lost.
    */
   public void takeHit(Actor attacker, short[] attackBox, short[] targetBox) {
      if(!this.hasFlag(16) && !this.hasFlag(128)) {
         if(this.hasFlag(64)) {
            this.state = 18;
            this.setFlags(stateFlags[this.state]);
            if(isPlayerType(attacker.typeId)) {
               if(attacker.posX < this.posX) {
                  this.mirrorX = true;
               } else {
                  this.mirrorX = false;
               }
            } else if(GameCanvas.sprites[attacker.ownerSlot].posX < this.posX) {
               this.mirrorX = true;
            } else {
               this.mirrorX = false;
            }

            this.setMotion(17, true);
         } else if(this.state == 21) {
            this.state = 22;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(16, true);
         } else if(this.state == 22) {
            this.state = 21;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(15, true);
         } else {
            this.state = 21;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(15, true);
         }

         GameCanvas.registerHit(this);
         this.applyDamage(attacker);
      } else {
         // Energy branch: computes the attacker's hit point, then takes skill damage from
         // playerStats 13 or 14. Actors other than the two players return here unchanged.
         attacker.computeHitPoint(attackBox, targetBox);
         int statIndex;
         if(this == playerOne) {
            statIndex = 13;
         } else {
            if(this != playerTwo) {
               return;
            }

            statIndex = 14;
         }

         if(isPlayerType(attacker.typeId)) {
            playerStats[statIndex] -= attacker.getSkillDamageA();
         } else {
            playerStats[statIndex] -= attacker.getSkillDamageB();
         }

         // Flag 16 breaks when energy reaches 0: state 34 with motion 12 and effect 6, and energy
         // refills to maxEnergy. Otherwise effect 5 and sound 2 play.
         if(playerStats[statIndex] <= 0 && this.hasFlag(16)) {
            this.state = 34;
            this.setFlags(stateFlags[this.state]);
            this.setMotion(12, true);
            spawn(18, 6, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
            playerStats[statIndex] = (short)maxEnergy;
         } else {
            spawn(18, 5, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
            GameCanvas.playSound((byte)2, 1);
         }
      }

   }

   /**
    * X is the midpoint of the attacker's leading edge and the target's facing edge, and Y is the
    * middle of the attack box. An unmirrored attack box [100, 50, 140, 70] against a target whose
    * left edge is 130 gives (140 + 130) >> 1 = 135 and y 60.
    */
   public void computeHitPoint(short[] attackBox, short[] targetBox) {
      if(this.mirrorX) {
         hitPoint[0] = (short)(attackBox[0] + targetBox[2] >> 1);
      } else {
         hitPoint[0] = (short)(attackBox[2] + targetBox[0] >> 1);
      }

      hitPoint[1] = (short)(attackBox[1] + attackBox[3] >> 1);
   }

   /**
    * Knocks a grounded target pushDistance pixels away from the direction it faces without leaving
    * the background; some states of types 1, 2 and 5 push nothing. With pushDistance 6 and the
    * body's left edge at 3, the target moves back 6 and then forward 3, ending at edge 0.
    */
   public void pushBack(Actor target) {
      switch(this.typeId) {
      case 1:
         if(this.state == 49) {
            return;
         }
         break;
      case 2:
         if(this.state == 53 || this.state == 52) {
            return;
         }
         break;
      case 5:
         if(this.state == 69 || this.state == 67 || this.state == 68) {
            return;
         }
         break;
      default:
         break;
      }

      if(!target.hasFlag(64)) {
         target.getHitBox(0, bounds);
         if(!target.mirrorX) {
            target.posX -= pushDistance << 8;
            bounds[0] -= pushDistance;
            if(bounds[0] < 0) {
               target.posX += 0 - bounds[0] << 8;
            }
         } else {
            target.posX += pushDistance << 8;
            bounds[2] += pushDistance;
            if(bounds[2] > GameCanvas.backgroundWidth) {
               target.posX -= bounds[2] - GameCanvas.backgroundWidth << 8;
            }
         }

      }
   }

   /**
    * Reduces hit points; skipped in GameCanvas modes 2 and 256. Damage is the attacker's column 0
    * modifier minus the defender's column 1 plus the move's skill damage, and at least 1: attack
    * 5, body 8 and skill 10 give 7. Reaching 0 clamps the hit points and calls onKilled. Every
    * damaging hit then pays charge through giveReward.
    */
   public void applyDamage(Actor attacker) {
      if(!GameCanvas.hasFlag(2) && !GameCanvas.hasFlag(256)) {
         if(this == playerOne) {
            GameCanvas.leftFace.onCollide();
            int base = statModifiers[1][0] - statModifiers[0][1];
            int damage;
            if(isPlayerType(attacker.typeId)) {
               damage = base + attacker.getSkillDamageA();
            } else {
               damage = base + attacker.getSkillDamageB();
            }

            if(damage <= 0) {
               damage = 1;
            }

            playerStats[0] -= damage;
            if(playerStats[0] <= 0) {
               playerStats[0] = 0;
               this.onKilled(attacker);
            }
         } else if(this == playerTwo) {
            GameCanvas.rightFace.onCollide();
            int base = statModifiers[0][0] - statModifiers[1][1];
            int damage;
            if(isPlayerType(attacker.typeId)) {
               damage = base + attacker.getSkillDamageA();
            } else {
               damage = base + attacker.getSkillDamageB();
            }

            if(damage <= 0) {
               damage = 1;
            }

            playerStats[1] -= damage;
            if(playerStats[1] <= 0) {
               playerStats[1] = 0;
               this.onKilled(attacker);
            }
         }

         this.giveReward(attacker);
      }

   }

   /**
    * Knocks the loser down facing its attacker. The first time in a round, and only when
    * Link.client is false, it credits the side whose fighter or projectile scored: phaseState 0
    * and playerStats 15 for player one, phaseState 1 and playerStats 16 for the other side. It
    * then starts GameCanvas's knockout.
    */
   public void onKilled(Actor attacker) {
      this.state = 18;
      this.setFlags(stateFlags[this.state]);
      if(isPlayerType(attacker.typeId)) {
         if(attacker.posX < this.posX) {
            this.mirrorX = true;
         } else {
            this.mirrorX = false;
         }
      } else if(GameCanvas.sprites[attacker.ownerSlot].posX < this.posX) {
         this.mirrorX = true;
      } else {
         this.mirrorX = false;
      }

      this.setMotion(17, true);
      if(!GameCanvas.roundDecided && !Link.client) {
         if(isPlayerType(attacker.typeId)) {
            if(attacker == playerOne) {
               GameCanvas.phaseState = 0;
               ++playerStats[15];
            } else {
               GameCanvas.phaseState = 1;
               ++playerStats[16];
            }
         } else if(GameCanvas.sprites[attacker.ownerSlot] == playerOne) {
            GameCanvas.phaseState = 0;
            ++playerStats[15];
         } else {
            GameCanvas.phaseState = 1;
            ++playerStats[16];
         }

         GameCanvas.startKnockOut();
      }

   }

   public int getTypeIndex() {
      return this.typeId - 0;
   }

   /**
    * Each fighter sheet holds several skins of a fixed frame count; player one's frames are offset
    * by GameCanvas.menuIndex skins and player two's by playerTwoSkin. Type 2 frame 5 with skin 1
    * is 5 + 120 = 125. Other actors use frame unchanged.
    */
   public static int getSpriteOffset(Actor actor, int frame) {
      int framesPerSkin = 0;
      switch(actor.typeId) {
      case 0:
         framesPerSkin = 111;
         break;
      case 1:
         framesPerSkin = 108;
         break;
      case 2:
         framesPerSkin = 120;
         break;
      case 3:
         framesPerSkin = 112;
         break;
      case 4:
         framesPerSkin = 116;
         break;
      case 5:
         framesPerSkin = 99;
         break;
      default:
         break;
      }

      if(actor == playerOne) {
         return frame + framesPerSkin * GameCanvas.menuIndex;
      } else {
         return actor == playerTwo?frame + framesPerSkin * GameCanvas.playerTwoSkin:frame;
      }
   }

   /**
    * Draws a black ellipse under the fighter, centred on its body box at y 278, that shrinks as
    * the fighter rises. For a 50-pixel body at ground level, posY 280 pixels, (278 - 280) >> 3 is
    * -1, giving width 51 and height 9; at 198 pixels the width is 40 and the height is raised to
    * the floor of 6. The minimum width is 40 on the ground and 8 in the air.
    */
   public void drawShadow() {
      this.getHitBox(0, bounds);
      int width = Math.abs(bounds[2] - bounds[0]) - (278 - (this.posY >> 8) >> 3);
      if(this.posY >= 71680) {
         if(width < 40) {
            width = 40;
         }
      } else if(width < 8) {
         width = 8;
      }

      int height = 8 - (278 - (this.posY >> 8) >> 3);
      if(height < 6) {
         height = 6;
      }

      GameCanvas.graphics.setColor(0);
      GameCanvas.graphics.fillArc(bounds[0] - GameCanvas.scrollX + (Math.abs(bounds[2] - bounds[0]) - width) / 2, 278 - height / 2, width, height, 0, 360);
   }

   public static boolean isPlayerType(int type) {
      return type >= 0 && type <= 5;
   }

   /**
    * Scrolls the view when a moving fighter comes within 80 pixels of the edge it moves toward, by
    * its velocity in pixels, keeping scrollX between 0 and backgroundWidth - 240. The opponent is
    * then pulled back into view by scrolling the other way, and this fighter is shifted if that
    * leaves it outside.
    */
   public void adjustCamera(Actor other) {
      if(this.velX < 0) {
         this.getHitBox(0, bounds);
         if((this.posX >> 8) - GameCanvas.scrollX < 80) {
            GameCanvas.scrollX += this.velX >> 8;
            if(bounds[0] < 0) {
               this.posX += 0 - bounds[0] << 8;
               GameCanvas.scrollX = 0;
            } else if(GameCanvas.scrollX < 0) {
               GameCanvas.scrollX = 0;
            }

            if(!GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
               other.getHitBox(0, prevBounds);
               if(prevBounds[2] > GameCanvas.scrollX + 240) {
                  int overflow = prevBounds[2] - (GameCanvas.scrollX + 240);
                  GameCanvas.scrollX += overflow;
                  if(bounds[0] < GameCanvas.scrollX) {
                     this.posX += GameCanvas.scrollX - bounds[0] << 8;
                  }
               }
            }
         }
      } else if(this.velX > 0) {
         this.getHitBox(0, bounds);
         if((this.posX >> 8) - (GameCanvas.scrollX + 240) > -80) {
            GameCanvas.scrollX += this.velX >> 8;
            if(bounds[2] > GameCanvas.backgroundWidth) {
               this.posX -= bounds[2] - GameCanvas.backgroundWidth << 8;
               GameCanvas.scrollX = GameCanvas.backgroundWidth - 240;
            } else if(GameCanvas.scrollX + 240 > GameCanvas.backgroundWidth) {
               GameCanvas.scrollX = GameCanvas.backgroundWidth - 240;
            }

            if(!GameCanvas.hasFlag(8) && !GameCanvas.hasFlag(32)) {
               other.getHitBox(0, prevBounds);
               if(prevBounds[0] < GameCanvas.scrollX) {
                  int overflow = GameCanvas.scrollX - prevBounds[0];
                  GameCanvas.scrollX -= overflow;
                  if(bounds[2] > GameCanvas.scrollX + 240) {
                     this.posX -= overflow << 8;
                  }
               }
            }
         }
      }

   }

   /**
    * Shoves other right by the overlap of this body (prevBounds) with other's body (bounds), both
    * filled by resolveCollision. If other would pass backgroundWidth, it stops at the edge and
    * this fighter gives way by the rest: bodies at 100 to 140 and 130 to 170 with a width of 175
    * move other 5 right and this fighter 5 left.
    */
   public void pushRight(Actor other) {
      int overlap = prevBounds[2] - bounds[0];
      if(bounds[2] + overlap > GameCanvas.backgroundWidth) {
         other.posX += GameCanvas.backgroundWidth - bounds[2] << 8;
         this.posX -= bounds[2] + overlap - GameCanvas.backgroundWidth << 8;
      } else {
         other.posX += overlap << 8;
      }

   }

   /**
    * Mirror of pushRight, toward x 0.
    */
   public void pushLeft(Actor other) {
      int overlap = bounds[2] - prevBounds[0];
      if(bounds[0] - overlap < 0) {
         other.posX -= bounds[0] << 8;
         this.posX += Math.abs(bounds[0] - overlap << 8);
      } else {
         other.posX -= overlap << 8;
      }

   }

   /**
    * Keeps the two fighters' bodies from overlapping, then keeps this fighter inside the 240-pixel
    * view. A moving fighter pushes the other in its direction of travel; a still one steps away by
    * the overlap, toward the side its centre lies on. With equal centres it nudges by 2 pixels and
    * tries again.
    */
   public void resolveCollision(Actor other) {
      if(GameCanvas.hasFlag(8) || GameCanvas.hasFlag(32)) {
         if(this.hasFlag(256) && GameCanvas.roundDecided) {
            return;
         }

         int index = GameCanvas.spriteHead;
         this.getHitBox(0, bounds);
         short next;
         for(; index >= 0; index = next) {
            next = GameCanvas.spriteNext[index];
            Actor sprite = GameCanvas.sprites[index];
         }
      } else {
         // Flag 512 on either fighter turns pushing off.
         if(this.hasFlag(512) || other.hasFlag(512)) {
            return;
         }

         other.getHitBox(0, bounds);
         if(this.overlapsRect(bounds)) {
            this.getHitBox(0, prevBounds);
            if(this.velX < 0) {
               if(this.posX > other.posX) {
                  this.pushLeft(other);
               } else {
                  this.pushRight(other);
               }
            } else if(this.velX > 0) {
               if(this.posX < other.posX) {
                  this.pushRight(other);
               } else {
                  this.pushLeft(other);
               }
            } else if(this.centerX(prevBounds) < this.centerX(bounds)) {
               int overlap = prevBounds[2] - bounds[0];
               if(prevBounds[0] - overlap < 0) {
                  other.posX -= prevBounds[0] - overlap << 8;
                  this.posX -= prevBounds[0] << 8;
               } else {
                  this.posX -= overlap << 8;
               }
            } else if(this.centerX(prevBounds) > this.centerX(bounds)) {
               int overlap = bounds[2] - prevBounds[0];
               if(prevBounds[2] + overlap > GameCanvas.backgroundWidth) {
                  this.posX += GameCanvas.backgroundWidth - prevBounds[2] << 8;
                  other.posX -= prevBounds[2] + overlap - GameCanvas.backgroundWidth << 8;
               } else {
                  this.posX += overlap << 8;
               }
            } else {
               if(prevBounds[0] == 0) {
                  other.posX += 512;
               } else if(bounds[0] == 0) {
                  this.posX += 512;
               } else if(prevBounds[2] == GameCanvas.backgroundWidth) {
                  other.posX -= 512;
               } else if(bounds[2] == 0) {
                  this.posX -= 512;
               } else {
                  this.posX -= 512;
               }

               this.resolveCollision(other);
            }
         }
      }

      // Whatever happened above, the body is clamped into the view last.
      this.getHitBox(0, bounds);
      if(bounds[0] < GameCanvas.scrollX) {
         this.posX += GameCanvas.scrollX - bounds[0] << 8;
      }

      if(bounds[2] > GameCanvas.scrollX + 240) {
         this.posX -= bounds[2] - (GameCanvas.scrollX + 240) << 8;
      }

   }

   /**
    * Midpoint of a box's left and right edges: [10, 0, 30, 0] gives 20.
    */
   public int centerX(short[] box) {
      return (box[2] - box[0] >> 1) + box[0];
   }

   /**
    * True for a player whose projectile entry is available; false for any other actor.
    */
   public boolean canFire(Actor actor) {
      return actor == playerOne && projectileReady[0]?true:actor == playerTwo && projectileReady[1];
   }

   /**
    * Spawns a projectile of type at the corner of the static bounds, which the caller has just
    * filled with its attack box. It records owner's slot and marks owner's side as having a
    * projectile out; any owner other than player one counts as the right side.
    */
   public Actor spawnChild(Actor owner, int type, int frame) {
      Actor child = spawn(type, frame, bounds[0] << 8, bounds[1] << 8, this.mirrorX);
      child.ownerSlot = owner.slot;
      if(owner == playerOne) {
         projectileReady[0] = false;
      } else {
         projectileReady[1] = false;
      }

      return child;
   }

   /**
    * Makes the owning side's projectile available again; any owner other than player one counts as
    * player two.
    */
   public void releaseOwner(Actor child) {
      if(GameCanvas.sprites[child.ownerSlot] == playerOne) {
         projectileReady[0] = true;
      } else {
         projectileReady[1] = true;
      }

   }

   /**
    * Sets a projectile's flags and impact motion from its type and starting motion, at layer 15.
    * 196608 is 131072 plus 65536: a projectile that both counts as a threat and can clash with
    * others. Types 8 and 10 also pick their update branch through state.
    */
   public void setupState() {
      this.renderLayer = 15;
      switch(this.typeId) {
      case 6:
         switch(this.motion) {
         case 0:
         case 1:
            this.attackMotion = 2;
            this.setFlags(196608);
            break;
         case 3:
            this.attackMotion = 5;
            this.setFlags(196608);
            break;
         case 6:
         case 7:
            this.setFlags(131072);
            break;
         default:
            break;
         }

         this.phase = 0;
         break;
      case 7:
         this.setFlags(196608);
         this.phase = 0;
         break;
      case 8:
         this.setFlags(196608);
         switch(this.motion) {
         case 0:
            this.attackMotion = 6;
            this.state = 0;
            return;
         case 7:
         case 8:
         case 9:
            this.attackMotion = 11;
            this.state = 1;
            return;
         case 12:
            this.setFlags(131072);
            this.state = 2;
            return;
         default:
            return;
         }
      case 9:
         if(this.motion == 0) {
            this.setFlags(196608);
         } else {
            this.setFlags(131072);
         }

         this.phase = 0;
         break;
      case 10:
         switch(this.motion) {
         case 0:
         case 1:
            this.setFlags(196608);
            this.attackMotion = 2;
            this.state = 0;
            break;
         case 3:
         case 4:
            this.setFlags(131072);
            this.state = 1;
            break;
         default:
            break;
         }

         this.phase = 0;
         break;
      case 11:
         this.setFlags(131072);
         this.phase = 0;
         break;
      default:
         break;
      }

   }

   /**
    * Type 6 projectile. While phase is 0 it scans every actor each tick: an opposing fighter whose
    * body meets the attack box is hit, and a clashable projectile it touches cancels both. Phase
    * -99 releases it and frees the owner's projectile.
    */
   public void updateMove1() {
      if(this.phase == 0) {
         switch(this.motion) {
         case 0:
            if(this.animDone) {
               this.setMotion(1, false);
            }
            break;
         case 1:
         case 3:
         case 4: {
            short next;
            for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
               next = GameCanvas.spriteNext[index];
               Actor other = GameCanvas.sprites[index];
               // On a hit the target is launched unless it has flag 16; a flag 16 target goes to
               // state 33 with the guard sound instead.
               if(isPlayerType(other.typeId)) {
                  if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                     other.getHitBox(0, bounds);
                     if(this.overlapsOther(bounds)) {
                        if(!other.hasFlag(16)) {
                           other.addFlag(64);
                        }

                        this.computeHitPoint(prevBounds, bounds);
                        spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                        other.takeHit(this, prevBounds, bounds);
                        this.setMotion(2, true);
                        if(other.hasFlag(16)) {
                           other.state = 33;
                           other.setFlags(stateFlags[other.state]);
                           other.setMotion(32, false);
                           GameCanvas.playSound((byte)2, 1);
                        } else {
                           GameCanvas.playSound((byte)0, 1);
                        }
                     }
                  }
               } else if(other.hasFlag(65536) && other != this) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     this.phase = -99;
                     other.phase = -99;
                  }
               }
            }

            // Motion 1 ends once its attack box has fully left the view on the side it travels
            // toward.
            if(this.motion == 1) {
               this.getHitBox(1, bounds);
               if(this.mirrorX) {
                  if(bounds[2] < GameCanvas.scrollX) {
                     this.releaseOwner(this);
                     GameCanvas.releaseEntity(this.slot);
                  }
                  break;
               }

               if(bounds[0] > GameCanvas.scrollX + 240) {
                  this.releaseOwner(this);
                  GameCanvas.releaseEntity(this.slot);
               }
               break;
            }

            if(this.motion == 4 && this.posY >= 71680) {
               this.setMotion(5, true);
            }
            break;
         }
         case 2:
         case 5:
            if(this.animDone) {
               this.releaseOwner(this);
               GameCanvas.releaseEntity(this.slot);
            }
            break;
         case 6:
         // Motions 6 and 7 keep hitting without switching to an impact motion and do not cancel
         // themselves on a clash.
         case 7: {
            short next;
            for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
               next = GameCanvas.spriteNext[index];
               Actor other = GameCanvas.sprites[index];
               if(isPlayerType(other.typeId)) {
                  if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                     other.getHitBox(0, bounds);
                     if(this.overlapsOther(bounds)) {
                        if(!other.hasFlag(16)) {
                           other.addFlag(64);
                        }

                        this.computeHitPoint(prevBounds, bounds);
                        spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                        other.takeHit(this, prevBounds, bounds);
                        if(other.hasFlag(16)) {
                           other.state = 33;
                           other.setFlags(stateFlags[other.state]);
                           other.setMotion(32, false);
                           GameCanvas.playSound((byte)2, 1);
                        } else {
                           GameCanvas.playSound((byte)0, 1);
                        }
                     }
                  }
               } else if(other.hasFlag(65536)) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     System.out.println("\u653b\u51fb\u653b\u51fb\u653b\u51fb");
                     other.phase = -99;
                  }
               }
            }

            this.getHitBox(1, bounds);
            if(this.mirrorX) {
               if(bounds[2] < GameCanvas.scrollX) {
                  this.releaseOwner(this);
                  GameCanvas.releaseEntity(this.slot);
               }
            } else if(bounds[0] > GameCanvas.scrollX + 240) {
               this.releaseOwner(this);
               GameCanvas.releaseEntity(this.slot);
            }

            if(this.animDone && this.loopCount == 0) {
               GameCanvas.releaseEntity(this.slot);
            }
            break;
         }
         default:
            break;
         }

         if(this.motion != 6 && this.motion != 7) {
            if(this.motion == 3) {
               if(this.posX < GameCanvas.scrollX << 8 || this.posX > GameCanvas.scrollX + 240 << 8) {
                  this.releaseOwner(this);
                  GameCanvas.releaseEntity(this.slot);
               }

               this.posX += this.velX;
               this.posY += this.velY;
            } else {
               this.posX += this.velX;
               this.posY += this.velY;
            }
         } else {
            // Motions 6 and 7 move only after playing once, and only when loopCount is not 0.
            if(this.animDone && this.loopCount != 0) {
               this.posX += this.velX;
               this.posY += this.velY;
            }

            if(this.motion == 6) {
            }
         }
      } else if(this.phase == -99) {
         this.releaseOwner(this);
         GameCanvas.releaseEntity(this.slot);
      }

   }

   /**
    * Type 7 travels horizontally and releases itself, freeing its owner's projectile, on the first
    * fighter hit or on leaving the view.
    */
   public void updateMove2() {
      if(this.phase == 0) {
         short next;
         for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
            next = GameCanvas.spriteNext[index];
            Actor other = GameCanvas.sprites[index];
            if(isPlayerType(other.typeId)) {
               if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     if(!other.hasFlag(16)) {
                        other.addFlag(64);
                     }

                     this.computeHitPoint(prevBounds, bounds);
                     spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                     other.takeHit(this, prevBounds, bounds);
                     if(other.hasFlag(16)) {
                        other.state = 33;
                        other.setFlags(stateFlags[other.state]);
                        other.setMotion(32, false);
                        GameCanvas.playSound((byte)2, 1);
                     } else {
                        GameCanvas.playSound((byte)0, 1);
                     }

                     this.releaseOwner(this);
                     GameCanvas.releaseEntity(this.slot);
                  }
               }
            } else if(other.hasFlag(65536) && other != this) {
               other.getHitBox(0, bounds);
               if(this.overlapsOther(bounds)) {
                  this.phase = -99;
                  other.phase = -99;
               }
            }
         }

         this.posX += this.velX;
         if(this.posX >= GameCanvas.scrollX << 8 && this.posX <= GameCanvas.scrollX + 240 << 8) {
            return;
         }

         this.releaseOwner(this);
         GameCanvas.releaseEntity(this.slot);
         return;
      }

      if(this.phase == -99) {
         this.releaseOwner(this);
         GameCanvas.releaseEntity(this.slot);
      }

   }

   /**
    * Type 8 is driven by state: state 0 plays motions 0 to 5 and then releases, state 1 falls and
    * plays motion 10 on the ground, and state 2 releases when its motion ends. Hit scans stop once
    * the motion equals attackMotion, and a clash with another owner's projectile switches both to
    * their attackMotion.
    */
   public void updateMove3() {
      switch(this.state) {
      case 0:
         switch(this.motion) {
         case 0:
            if(this.animDone) {
               this.setMotion(1, true);
            }
            break;
         case 1:
            if(this.animDone) {
               this.setMotion(2, true);
            }
            break;
         case 2:
            if(this.animDone) {
               this.setMotion(3, true);
            }
            break;
         case 3:
            if(this.animDone) {
               this.setMotion(4, true);
            }
            break;
         case 4:
            if(this.animDone) {
               this.setMotion(5, true);
            }
            break;
         case 5:
         case 6:
            if(this.animDone) {
               GameCanvas.releaseEntity(this.slot);
               return;
            }
            break;
         default:
            break;
         }

         if(this.motion != this.attackMotion) {
            short next;
            for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
               next = GameCanvas.spriteNext[index];
               Actor other = GameCanvas.sprites[index];
               if(isPlayerType(other.typeId)) {
                  if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                     other.getHitBox(0, bounds);
                     if(this.overlapsOther(bounds)) {
                        this.computeHitPoint(prevBounds, bounds);
                        spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                        // A flag 16 target takes the hit first and goes to state 33; otherwise,
                        // since the motion is now 5, the target is launched and hit.
                        if(other.hasFlag(16)) {
                           other.takeHit(this, prevBounds, bounds);
                        }

                        this.setMotion(5, false);
                        if(other.hasFlag(16)) {
                           other.state = 33;
                           other.setFlags(stateFlags[other.state]);
                           other.setMotion(32, false);
                        } else if(this.motion == 5) {
                           other.addFlag(64);
                           other.takeHit(this, prevBounds, bounds);
                        }
                     }
                  }
               } else if(other.hasFlag(65536) && other != this && other.ownerSlot != this.ownerSlot && this.motion != 5) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     other.setMotion(other.attackMotion, true);
                     this.setMotion(this.attackMotion, true);
                  }
               }
            }
         }
         break;
      case 1:
         switch(this.motion) {
         case 10:
         case 11:
            if(this.animDone) {
               GameCanvas.releaseEntity(this.slot);
               return;
            }
            break;
         default:
            break;
         }

         if(this.posY >= 71680 && this.motion != 10) {
            this.setMotion(10, true);
         }

         if(this.motion != this.attackMotion) {
            short next;
            for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
               next = GameCanvas.spriteNext[index];
               Actor other = GameCanvas.sprites[index];
               if(isPlayerType(other.typeId)) {
                  if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                     other.getHitBox(0, bounds);
                     if(this.overlapsOther(bounds)) {
                        this.computeHitPoint(prevBounds, bounds);
                        spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                        if(other.hasFlag(16)) {
                           other.takeHit(this, prevBounds, bounds);
                        }

                        this.setMotion(10, false);
                        if(other.hasFlag(16)) {
                           other.state = 33;
                           other.setFlags(stateFlags[other.state]);
                           other.setMotion(32, false);
                        } else if(this.motion == 10) {
                           other.addFlag(64);
                           other.takeHit(this, prevBounds, bounds);
                        }
                     }
                  }
               } else if(other.hasFlag(65536) && other != this && other.ownerSlot != this.ownerSlot && this.motion != 5) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     other.setMotion(other.attackMotion, true);
                     this.setMotion(this.attackMotion, true);
                  }
               }
            }
         }
         break;
      case 2: {
         if(this.animDone) {
            GameCanvas.releaseEntity(this.slot);
            return;
         }

         short next;
         for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
            next = GameCanvas.spriteNext[index];
            Actor other = GameCanvas.sprites[index];
            if(isPlayerType(other.typeId)) {
               if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     if(!other.hasFlag(16)) {
                        other.addFlag(64);
                        other.takeHit(this, prevBounds, bounds);
                     }

                     if(other.hasFlag(16)) {
                        other.state = 33;
                        other.setFlags(stateFlags[other.state]);
                        other.setMotion(32, false);
                     }
                  }
               }
            } else if(other.hasFlag(65536) && other != this && other.ownerSlot != this.ownerSlot) {
               other.getHitBox(0, bounds);
               if(this.overlapsOther(bounds)) {
                  other.setMotion(other.attackMotion, true);
               }
            }
         }
         break;
      }
      default:
         break;
      }

      // After its state branch, type 8 moves, is released once posX leaves the view, and never
      // goes below the ground line.
      this.posX += this.velX;
      this.posY += this.velY;
      if(this.posX < GameCanvas.scrollX << 8 || this.posX > GameCanvas.scrollX + 240 << 8) {
         GameCanvas.releaseEntity(this.slot);
      }

      if(this.posY >= 71680) {
         this.posY = 71680;
      }

   }

   /**
    * Type 9: motion 0 is used up by its first hit, while motion 1 passes through. On a clash the
    * other projectile is cancelled, and this one only when it is clashable itself.
    */
   public void updateMove4() {
      if(this.phase == 0) {
         switch(this.motion) {
         case 0:
         case 1: {
            short next;
            for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
               next = GameCanvas.spriteNext[index];
               Actor other = GameCanvas.sprites[index];
               if(isPlayerType(other.typeId)) {
                  if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                     other.getHitBox(0, bounds);
                     if(this.overlapsOther(bounds)) {
                        if(!other.hasFlag(16)) {
                           other.addFlag(64);
                        }

                        this.computeHitPoint(prevBounds, bounds);
                        spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                        other.takeHit(this, prevBounds, bounds);
                        if(other.hasFlag(16)) {
                           other.state = 33;
                           other.setFlags(stateFlags[other.state]);
                           other.setMotion(32, false);
                           GameCanvas.playSound((byte)2, 1);
                        } else {
                           GameCanvas.playSound((byte)0, 1);
                        }

                        if(this.motion == 0) {
                           this.releaseOwner(this);
                           GameCanvas.releaseEntity(this.slot);
                        }
                     }
                  }
               } else if(other.hasFlag(65536) && other != this) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     if(this.hasFlag(65536)) {
                        this.phase = -99;
                     }

                     other.phase = -99;
                  }
               }
            }
            break;
         }
         default:
            break;
         }

         this.posX += this.velX;
         if(this.posX < GameCanvas.scrollX << 8 || this.posX > GameCanvas.scrollX + 240 << 8) {
            this.releaseOwner(this);
            GameCanvas.releaseEntity(this.slot);
         }
      } else if(this.phase == -99) {
         this.releaseOwner(this);
         GameCanvas.releaseEntity(this.slot);
      }

   }

   /**
    * Type 10, by state: in state 0 the first hit switches to attackMotion and the projectile is
    * released when that ends; in state 1 it keeps hitting and cancels the clashable projectiles it
    * touches. Motion 3 leads into motion 4, and touching the ground outside motion 2 clamps it and
    * switches to attackMotion.
    */
   public void updateMove5() {
      if(this.phase == 0) {
         switch(this.state) {
         case 0:
            if(this.motion != this.attackMotion) {
               short next;
               for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
                  next = GameCanvas.spriteNext[index];
                  Actor other = GameCanvas.sprites[index];
                  if(isPlayerType(other.typeId)) {
                     if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                        other.getHitBox(0, bounds);
                        if(this.overlapsOther(bounds)) {
                           this.computeHitPoint(prevBounds, bounds);
                           spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                           if(other.hasFlag(16)) {
                              other.state = 33;
                              other.setFlags(stateFlags[other.state]);
                              other.setMotion(32, false);
                              GameCanvas.playSound((byte)2, 1);
                           } else {
                              GameCanvas.playSound((byte)0, 1);
                              other.addFlag(64);
                              other.takeHit(this, prevBounds, bounds);
                           }

                           this.setMotion(this.attackMotion, true);
                        }
                     }
                  } else if(other.hasFlag(65536) && other != this) {
                     other.getHitBox(0, bounds);
                     if(this.overlapsOther(bounds)) {
                        this.phase = -99;
                        other.phase = -99;
                     }
                  }
               }
               break;
            }

            if(this.animDone) {
               this.releaseOwner(this);
               GameCanvas.releaseEntity(this.slot);
            }
            break;
         case 1: {
            short next;
            for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
               next = GameCanvas.spriteNext[index];
               Actor other = GameCanvas.sprites[index];
               if(isPlayerType(other.typeId)) {
                  if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                     other.getHitBox(0, bounds);
                     if(this.overlapsOther(bounds)) {
                        this.computeHitPoint(prevBounds, bounds);
                        spawn(18, 3, hitPoint[0] << 8, hitPoint[1] << 8, this.mirrorX);
                        if(!other.hasFlag(16)) {
                           other.addFlag(64);
                        }

                        other.takeHit(this, prevBounds, bounds);
                        if(other.hasFlag(16)) {
                           other.state = 33;
                           other.setFlags(stateFlags[other.state]);
                           other.setMotion(32, false);
                           GameCanvas.playSound((byte)2, 1);
                        } else {
                           GameCanvas.playSound((byte)0, 1);
                        }
                     }
                  }
               } else if(other.hasFlag(65536)) {
                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     other.phase = -99;
                  }
               }
            }
            break;
         }
         default:
            break;
         }

         this.posX += this.velX;
         this.posY += this.velY;
         if(this.motion == 3 && this.animDone) {
            this.setMotion(4, true);
         }

         if(this.posX < GameCanvas.scrollX << 8 || this.posX > GameCanvas.scrollX + 240 << 8) {
            this.releaseOwner(this);
            GameCanvas.releaseEntity(this.slot);
         }

         if(this.motion != 2 && this.posY >= 71680) {
            this.posY = 71680;
            this.setMotion(this.attackMotion, true);
         }
      } else if(this.phase == -99) {
         this.releaseOwner(this);
         GameCanvas.releaseEntity(this.slot);
      }

   }

   /**
    * Type 11 hits the opposing fighters it overlaps, clashes with clashable projectiles and is
    * released when its animation ends.
    */
   public void updateMove6() {
      if(this.phase == 0) {
         short next;
         for(int index = GameCanvas.spriteHead; index >= 0; index = next) {
            next = GameCanvas.spriteNext[index];
            Actor other = GameCanvas.sprites[index];
            if(isPlayerType(other.typeId)) {
               if(other.slot != this.ownerSlot && !other.hasFlag(256)) {
                  if(!other.hasFlag(16)) {
                     other.addFlag(64);
                  }

                  other.getHitBox(0, bounds);
                  if(this.overlapsOther(bounds)) {
                     if(!other.hasFlag(16)) {
                        other.addFlag(64);
                     }

                     other.takeHit(this, prevBounds, bounds);
                  }
               }
            } else if(other.hasFlag(65536) && other != this) {
               other.getHitBox(0, bounds);
               if(this.overlapsOther(bounds)) {
                  this.phase = -99;
                  other.phase = -99;
               }
            }
         }

         if(this.animDone) {
            GameCanvas.releaseEntity(this.slot);
         }

         this.posX += this.velX;
         this.posY += this.velY;
      } else if(this.phase == -99) {
         this.releaseOwner(this);
         GameCanvas.releaseEntity(this.slot);
      }

   }

   /**
    * Each projectile type from 6 to 11 has its own update.
    */
   public void updateByType() {
      switch(this.typeId) {
      case 6:
         this.updateMove1();
         break;
      case 7:
         this.updateMove2();
         break;
      case 8:
         this.updateMove3();
         break;
      case 9:
         this.updateMove4();
         break;
      case 10:
         this.updateMove5();
         break;
      case 11:
         this.updateMove6();
         break;
      default:
         break;
      }

   }

   /**
    * Effect 8 starts hit-stop and effect 11 is drawn at layer 11; updateEffect ends the stop when
    * effect 8 finishes.
    */
   public void initEffect() {
      this.renderLayer = 15;
      switch(this.motion) {
      case 8:
         frozen = true;
         break;
      case 11:
         this.renderLayer = 11;
         break;
      default:
         break;
      }

   }

   /**
    * Effects release themselves when their motion ends.
    */
   public void updateEffect() {
      switch(this.motion) {
      case 8:
         if(this.animDone) {
            GameCanvas.releaseEntity(this.slot);
            frozen = false;
         }
         break;
      default:
         if(this.animDone) {
            GameCanvas.releaseEntity(this.slot);
         }
         break;
      }

   }

   public void setActive() {
      activeActor = this;
   }

   public void idle() {
   }

   /**
    * Five string rows per skill from row 344, with base values from rows 342 and 343.
    */
   public static void loadSkills() {
      int skillCount = Integer.parseInt(GameCanvas.stringTable[341]);
      baseHp = Integer.parseInt(GameCanvas.stringTable[342]);
      baseEnergy = Integer.parseInt(GameCanvas.stringTable[343]);
      skillTable = GameData.loadTable(344, skillCount * 5);
   }

   /**
    * Each shake table is a count row followed by its rows.
    */
   public static void loadTables() {
      eventsOnStart = GameData.loadTable(2492, Integer.parseInt(GameCanvas.stringTable[2491]));
      eventsOnAction = GameData.loadTable(2495, Integer.parseInt(GameCanvas.stringTable[2494]));
      eventsOnHit = GameData.loadTable(2498, Integer.parseInt(GameCanvas.stringTable[2497]));
      eventsOnDeath = GameData.loadTable(2501, Integer.parseInt(GameCanvas.stringTable[2500]));
      eventsOnFinish = GameData.loadTable(2505, Integer.parseInt(GameCanvas.stringTable[2504]));
      eventsOnRetreat = GameData.loadTable(2508, Integer.parseInt(GameCanvas.stringTable[2507]));
   }

   /**
    * Three rows per entry from row 395, with the count in row 394.
    */
   public static void loadBonus() {
      animFrames = GameData.loadTable(395, Integer.parseInt(GameCanvas.stringTable[394]) * 3);
   }

   /**
    * Type 38 start. Motion 0 loads the slot layout of skill skillIndex: slot count, costs copied
    * into slotCosts (whose fixed length of 5 limits the row), extra costs, four damage shares and
    * the range row. Slots are spread evenly, so a 480-pixel background with 4 slots gives a
    * spacing of 96. Motion 1 loads burst costs, burst data and a random duration from the
    * animFrames rows.
    */
   public void startSequence() {
      this.renderLayer = 15;
      switch(this.motion) {
      case 0:
         slotCount = skillTable[skillIndex * 5 + 0][0];
         System.arraycopy(skillTable[skillIndex * 5 + 1], 0, slotCosts, 0, skillTable[skillIndex * 5 + 1].length);
         extraCosts = skillTable[skillIndex * 5 + 2];
         System.arraycopy(skillTable[skillIndex * 5 + 3], 0, skillDamage, 0, 4);
         skillRange = skillTable[skillIndex * 5 + 4];
         slotUsed = new boolean[slotCount];
         slotTimers = new short[slotCount];
         slotSpacing = GameCanvas.backgroundWidth / (slotCount + 1);
         skillCost = new short[4];
         GameCanvas.holdCount = 0;

         // holdCount, and then totalShare, become the sum of the four loaded damage shares.
         for(int index = 0; index < skillDamage.length; ++index) {
            GameCanvas.holdCount += skillDamage[index];
         }

         totalShare = GameCanvas.holdCount;
         GameCanvas.idleHook();
         break;
      case 1: {
         subTimer = 0;
         GameCanvas.onReset();
         System.arraycopy(animFrames[skillIndex * 3 + 0], 0, burstCost, 0, 2);
         GameCanvas.holdCount = 0;

         for(int index = 0; index < burstCost.length; ++index) {
            GameCanvas.holdCount += burstCost[index];
         }

         burstTotal = GameCanvas.holdCount;
         short[] durationRange = animFrames[skillIndex * 3 + 2];
         burstDuration = GameData.randomRange(durationRange[0], durationRange[1]);
         burstTimer = 0;
         burstResult = new short[2];
         burstData = animFrames[skillIndex * 3 + 1];
         break;
      }
      default:
         break;
      }
   }

   public void updateIdle() {
      if(!GameCanvas.roundDecided && GameCanvas.currentScreen == 10) {
         switch(this.motion) {
         default:
            return;
         }
      }
   }

   /**
    * Builds the actor from a level record at offset: 2 skipped bytes, type, motion, 4 bytes of
    * mirror bits (bit 1 for X, bit 2 for Y), layer, a byte holding twice the frame count, X and Y
    * as 16-bit values, 8 skipped bytes and then the frame values; a count byte of 6 reads 3
    * values. Positions are stored in 8.8 and also kept as startX and startY.
    */
   public void loadFromBytes(byte[] data, int offset) {
      offset += 2;
      this.typeId = data[offset++];
      this.motion = data[offset++];
      int mirrorBits = GameCanvas.readBigEndian(data, offset, 4, true);
      offset += 4;
      this.mirrorX = (mirrorBits & 1) != 0;
      this.mirrorY = (mirrorBits & 2) != 0;
      this.renderLayer = data[offset++];
      int frameCount = data[offset++] >> 1;
      this.frames = new short[frameCount];
      this.posX = GameCanvas.readBigEndian(data, offset, 2, true) << 8;
      this.startX = this.posX;
      offset += 2;
      this.posY = GameCanvas.readBigEndian(data, offset, 2, true) << 8;
      this.startY = this.posY;
      offset += 2;
      offset += 8;
      if(frameCount > 0) {
         for(int index = 0; index < frameCount; ++index) {
            this.frames[index] = (short)GameCanvas.readBigEndian(data, offset, 2, true);
            offset += 2;
         }
      }

      this.sheet = GameCanvas.actorTemplates[this.typeId];
      this.setMotion(this.motion, true);
   }

   /**
    * Tests this actor's body against box. A box with both zero width and zero height never
    * overlaps, and edges that only touch do not count. This actor's body box is left in prevBounds
    * for the caller.
    */
   private boolean overlapsRect(short[] box) {
      if(box[0] == box[2] && box[1] == box[3]) {
         return false;
      } else {
         this.getHitBox(0, prevBounds);
         return prevBounds[0] == prevBounds[2] && prevBounds[1] == prevBounds[3]?false:(prevBounds[0] < box[2] && prevBounds[1] < box[3] && prevBounds[2] > box[0] && prevBounds[3] > box[1]?true:false);
      }
   }

   /**
    * The same test with this actor's attack box, which is also left in prevBounds; the hit code
    * passes it on to computeHitPoint and takeHit.
    */
   private boolean overlapsOther(short[] box) {
      if(box[0] == box[2] && box[1] == box[3]) {
         return false;
      } else {
         this.getHitBox(1, prevBounds);
         return prevBounds[0] == prevBounds[2] && prevBounds[1] == prevBounds[3]?false:(prevBounds[0] < box[2] && prevBounds[1] < box[3] && prevBounds[2] > box[0] && prevBounds[3] > box[1]?true:false);
      }
   }

   /**
    * Counts come from rows 191 and 221, and each is followed by its rows.
    */
   public static void loadSpecialTables() {
      specialCount = Integer.parseInt(GameCanvas.stringTable[191]);
      specialTable = GameData.loadTable(192, specialCount);
      extraCount = Integer.parseInt(GameCanvas.stringTable[221]);
      extraTable = GameData.loadTable(222, extraCount);
   }
}
