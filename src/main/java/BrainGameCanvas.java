/*
 * Runs a canvas game loop on its own thread. Each frame reads the keys, sends numbered messages to
 * the screen state at the head of a 32-slot circular queue (handled in ScreenManager and
 * ScreenHandlers), then flushes the drawing. Almost all state is public static, and the handlers
 * read and write it directly. Resources load one step per call through loadNextResource, which
 * cuts byte ranges out of packed files using per-id group, offset and length tables. The remaining
 * helpers cover HUD and dialog drawing, an adaptive difficulty level with scoring, puzzle board
 * generators, a 488-byte save buffer kept in a record store, and sound through one Player.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Built with super(false), so keyPressed and keyReleased are still delivered and feed the key
 * fields. run drives the frames, and render turns them into queue messages.
 */
public final class BrainGameCanvas
  extends GameCanvas
  implements Runnable
{
  /**
   * Both handler objects are created lazily on the first render call, not in the constructor.
   */
  public static ScreenManager gameScreen;
  public static ScreenHandlers handlers;
  
  /**
   * Load cursor. loadNextResource handles step loadProgress and then increments it. loadTotal is
   * fixed at step 0 as the sum of the six group counts.
   */
  public static int loadProgress;
  public static int loadTotal;
  /**
   * The count for the third sprite group. It is placed after countA and countB in the load order,
   * before the raw payload slots.
   */
  public static int extraCount;
  /**
   * Holds two ints per sprite, like groupAData and groupBData: the resource id at 2*i and the
   * buildImages argument at 2*i+1. A negative id leaves that sprite slot null.
   */
  public static int[] groupCData;
  public static GameConfig[] groupCSprites;
  public static int countA;
  public static int[] groupAData;
  public static GameConfig[] groupASprites;
  public static int countB;
  public static int[] groupBData;
  public static GameConfig[] groupBSprites;
  public static int countP;
  /**
   * Holds one resource id per slot. Payload group B loads after payload group A, and each raw byte
   * array is stored at the same index in payloadObjsB.
   */
  public static int[] payloadIntsB;
  public static Object[] payloadObjsB;
  public static int countS;
  /**
   * Holds resource ids for payload group A. Its slots 0, 1 and 2 are parsed specially by
   * loadNextResource into strings, shortTable and the board data tables. Any later slot is stored
   * raw in payloadObjsA.
   */
  public static int[] payloadIntsA;
  public static Object[] payloadObjsA;
  /**
   * Text table indexed by fixed ids throughout this class, such as 150 for the blinking prompt and
   * 152 for the loading label. It is filled from payload slot 0.
   */
  public static String[] strings;
  /**
   * Unsigned 16-bit values parsed from payload slot 1. Entries 1 and 2 locate the per-state
   * difficulty records read by setupLevel and advanceBalance, and entries 3 to 10 are scaling
   * percentages.
   */
  public static int[] shortTable;
  /**
   * Shared scratch ints read at fixed indices. For example, the board code keeps the side length
   * at 102 and the chosen board at 121, and normalizeDate keeps date digits at 3 to 10.
   */
  public static int[] vars;
  public static long[] longTable;
  public static String[] stringTable;
  /**
   * Set by clearResources. While it is true, drawLoading shows a percentage computed from the load
   * cursor.
   */
  public static boolean resourcesReady;
  public static int countC;
  public static int[] extraInts;
  public static Object[] extraObjs;
  /**
   * Priority per sound id. playSound refuses to cut off a playing sound with a strictly lower
   * priority.
   */
  public static int[] soundPriorities;
  public static int panelColor;
  public static int highlightColor;
  public static int graphX;
  public static int graphY;
  /**
   * timerMode selects behaviour in advanceRoundIntro and drawTimerDigits, timerLimit is in seconds
   * and timerElapsed is in milliseconds.
   */
  public static int timerMode;
  public static int timerLimit;
  public static int timerElapsed;
  /**
   * While true, advanceRoundIntro stops adding frame time to timerElapsed. setupLevel sets it, and
   * tickTimer clears it when its countdown ends.
   */
  public static boolean pauseFlag;
  
  /* Prompt for Levels */
  public static int promptState = 0;
  /**
   * promptState runs 0 (idle), 1 (panel sliding), 2 (icon sliding), 3 (text shown). promptLift and
   * promptTimer are halved each tick until they reach 1, so they also act as animation offsets.
   */
  public static int promptType = 0;
  public static int promptTimer = 32;
  public static int promptLift = 37;
  public static String promptText;
  public static int promptIcon;
  public static int promptFrame;
  public static int promptTick;
  
  /**
   * Cursor model for handleDpadMenu. menuFlags bit 0 makes the ends wrap, bit 1 treats the items
   * as a two-column grid, and 0 means a list that skips items whose bit in menuMask is clear.
   */
  public static int menuFlags;
  public static int menuSize;
  public static int menuCursor;
  public static int menuPrev;
  public static int menuMask;
  
  /**
   * balanceLevel is a difficulty level from 0 to 99, clamped between balanceLow and balanceHigh.
   * balanceDelta collects answer deltas in tenths of a level on top of balanceMin.
   */
  public static int balanceDelta;
  public static byte balanceMin;
  public static byte balanceLow;
  public static byte balanceHigh;
  public static byte balanceLevel;
  /**
   * Endpoints for curLo and curHi, the answer-time thresholds that are interpolated by
   * balanceLevel. holdTimer counts milliseconds and stays idle at -1.
   */
  public static int rangeMaxA;
  public static int rangeMaxB;
  public static int rangeMinB;
  public static int rangeMinA;
  public static int curLo;
  public static int curHi;
  public static int holdTimer;
  public static int streak;
  public static int moveDir;
  public static int scaleVal;
  public static int baseVal;
  /**
   * Per-third deltas used in place of the shortTable row when gameMode is not 0. balanceLevel/34
   * picks the entry, 0 to 2.
   */
  public static int[] tierValues = new int[3];
  
  /**
   * Filled from Calendar by loadDate. month is zero-based, and hour12 together with amPmVal gives
   * the 12-hour time.
   */
  public static int day;
  public static int year;
  public static int month;
  public static int hour12;
  public static int amPmVal;
  public static int digitAccum;
  
  /**
   * Loop counters and temporaries shared by all the board methods. A helper called mid-loop resets
   * idx or loopIdx, so each caller reinitialises them after such a call.
   */
  public static int idx = 0;
  public static int rowIdx = 0;
  public static int tmp = 0;
  public static int tmp2 = 0;
  public static int pickIdx = 0;
  /**
   * Colour mapping with five entries. buildBoard shuffles it to recolour a board, while
   * shuffleBoard and mutateColors reuse it as a set of colours present, with -1 meaning absent.
   */
  public static int[] permutation = { 0, 1, 2, 3, 4 };
  /**
   * Rows are read as {first level, board tier, base probability, probability drop per level}. For
   * level 30 the scan stops at row {26,2,36,2}, because the next row starts at 41, which is above
   * 31. That gives tier 2 and probability 36-(30-26)*2 = 28.
   */
  public static int[][] spawnTable = { { 1, 0, 50, 3 }, { 11, 1, 42, 3 }, { 26, 2, 36, 2 }, { 41, 3, 30, 2 }, { 56, 4, 24, 2 },
    { 71, 5, 18, 2 }, { 86, 6, 10, 1 }, { 101, 6, 0, 0 } };
  public static int loopIdx = 0;
  public static int rndA = 0;
  public static int rndB = 0;
  public static int flagA = 0;
  public static int swapTmp = 0;
  public static int swapPosA = 0;
  public static int swapPosB = 0;
  /**
   * Exclusive upper bounds for the random values placed by fillBoard, indexed by vars[10]-3. The
   * largest value is 12, so a random value never equals the empty marker 12.
   */
  public static int[] sizeTable = { 4, 6, 8, 10, 10, 12 };
  public static int[][] levelTable = { { 1, 3, 1, 0 }, { 15, 3, 1, 1 }, { 22, 4, 1, 0 }, { 29, 4, 1, 1 }, { 34, 4, 1, 3 }, { 38, 5, 2, 1 },
    { 46, 5, 2, 3 }, { 47, 5, 1, 2 }, { 54, 6, 2, 1 }, { 61, 6, 2, 3 }, { 62, 6, 1, 3 }, { 70, 7, 3, 1 }, { 74, 7, 3, 3 },
    { 75, 7, 2, 3 }, { 80, 7, 1, 3 }, { 85, 8, 3, 3 }, { 91, 8, 2, 3 }, { 96, 8, 1, 3 }, { 101, 8, 1, 3 } };
  /**
   * Soft-key hint frames for drawNavHints. Values -1 to -4 select a sprite frame and -5 hides the
   * hint. navState records which of the two navigation keys checkNav saw.
   */
  public static int pendingX;
  public static int pendingY;
  public static int navState;
  /**
   * Save buffer written to the record store as one record. Offsets seen here: string at 1, day and
   * month bytes at 17 and 16, saved levels from 391, unlock flags short at 441, counters at 444 to
   * 447, and the save time int at 448.
   */
  public static byte[] saveData = new byte[488];
  /**
   * timeLeft is the countdown in milliseconds driven by tickTimer, and stage records which warning
   * sounds have already played. waitTimer and waiting belong to tickWait.
   */
  public static int timeLeft;
  public static int waitTimer;
  public static boolean waiting;
  public static int stage;
  public static int selectedBtn;
  /**
   * Read cursor shared by readBytes, readShorts and loadDataTables. Each read advances it, so a
   * table file is parsed correctly only when it starts at the file's first byte.
   */
  public static int readPos = 0;
  
  public static byte[] alphaBytes;
  public static byte[] betaBytes;
  public static byte[] gammaBytes;
  public static short[] alphaShorts;
  public static short[] betaShorts;
  public static byte[] deltaBytes;
  /**
   * Board k of tier t lies between boardIndexTable[t] and boardIndexTable[t+1]-1 in boardTable.
   * Each board is a flat array of 4, 9 or 16 packed cells.
   */
  public static byte[] boardIndexTable;
  public static byte[][] boardTable;
  public static short[] dataShortRead;
  /**
   * Wrapped-text paging state for drawLevelMenu. The frame advances each call while text remains
   * and returns to 0 once drawWrappedString reports nothing left.
   */
  public static int helpTextId;
  public static int helpTextFrame;
  public static int[] order;
  public static int[][] shapeTable = { { 3, 4, 5 }, { 7, 4, 1 }, { 7, 4, 1, 3 }, { 0, 4, 7, 5 }, { 0, 1, 2, 4 }, { 0, 1, 2, 4, 7 },
    { 7, 4, 1, 3, 5 }, { 6, 4, 2, 1, 0 }, { 0, 4, 7, 5, 2 } };
  public static int[] stepTable = { 0, 1, 2, 5, 9 };
  public static int subTick;
  /**
   * Sine values scaled by 1024 at 5-degree steps from 0 to 90 degrees. sineScaled folds any angle
   * onto this quarter, and callers shift the products right by 10 to undo the scale.
   */
  public static int[] sineTable = { 0, 89, 178, 265, 350, 433, 512, 587, 658, 724, 784, 839, 887, 928, 962, 989, 1008, 1020, 1024 };
  static String dateString;
  public static Graphics graphics;
  /**
   * Bit 0 keeps the run loop going, and its presence makes a second run call act as the loader.
   * Bit 1 is set while the canvas is hidden and makes render do nothing.
   */
  public static int flagsSet;
  /**
   * frameDelta is the clamped length of the last frame in milliseconds, and every timer here adds
   * it. frameCount drives the blinking in drawSprite.
   */
  public static long lastTime;
  public static long nowTime;
  public static long frameDelta;
  public static int frameCount;
  
  /************************************** KEYSTATES ***********************************/
  public static int queueHead;
  /**
   * queueHead points at the current state in eventList and queueTail at the next free slot, both
   * modulo 32. One slot stays empty so that a full queue can be told from an empty one.
   */
  public static int queueTail;
  public static int queueCount;
  public static boolean redrawFlag;
  public static boolean reloadFlag;
  public static int[] eventList;
  /**
   * queuePending tells render to step the head back onto a state that queueFront inserted.
   * queueSkip makes render clear the leaving slot and not re-enter the next state.
   */
  public static boolean queuePending;
  public static boolean queueSkip;
  /**
   * keyDown and keyUp collect flags from key events between frames. render copies keyDown into
   * keyState and clears both, so keyState covers only keys pressed since the previous frame.
   */
  public static int keyMask;
  public static int keyDown;
  public static int keyUp;
  public static int keyLast;
  public static int keyCount;
  public static int keyState;
  /**
   * The repeat copy of the held key. updateKeys sets it after the key has been held for more than
   * four frames.
   */
  public static int keyState2;
  public static int holdKey;
  public static int hintCounter;
  public static int nextScreen;
  public static int gameMode;
  public static int levelIndex;
  public static int subLevel;
  public static int subMode;
  public static int timerSlot;
  public static int[] scoreTable = new int[4];
  public static int moveCount;
  public static int missCount;
  public static int scoreSum;
  public static int rankIndex;
  public static boolean firstRun = true;
  public static int unlockBit;
  public static int unlockFlags;
  
  private static Player midiPlayer;
  /**
   * Sound data arrays indexed by sound id. releaseAssets fills this array at the end of a load
   * pass, and disposeSound clears it.
   */
  static Object[] soundBank;
  /**
   * Id of the sound last started on midiPlayer. It is -1 when none has been started since the last
   * disposeSound.
   */
  private static int currentSound = -1;
  /**
   * Set only when pauseSound stops a running player, so resumeMusic restarts just what a hide
   * interrupted.
   */
  private static boolean soundHeld = false;
  public static Random random = new Random();
  /**
   * Despite the name, this holds the in-memory copy of the resource file currently open in
   * loadResource. soundOffset is the read position inside it, and currentGroup is the group it
   * came from.
   */
  public static InputStream soundInput;
  public static int currentGroup;
  public static int soundOffset;
  public static boolean soundEnabled = true;
  public static String notifyLog = "";
  
  static
  {
    int[] idList = { 173, 170, 156, 155, 167, 157, 169, 171 };
    int[] colorList = { 18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210 };
  }
  
  /**
   * Maps a resource id to its file group. Ids in one group name the same file in spriteFileName,
   * for example 12 to 14 all give group 2 and the same name. Ids outside 0 to 74 give -1.
   */
  public static final int spriteGroup(int idx)
  {
    int[] lut = {0,1,1,1,1,1,1,1,1,1,1,1,2,2,2,3,3,3,3,3,3,3,4,5,6,6,7,7,8,9,10,11,12,13,14,14,14,14,14,14,15,16,16,17,18,
      19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,19,20,20,20,21,22,23};
      if (idx >= 0 && idx < lut.length) return lut[idx];
      return -1;
  }
  
  
  /**
   * Returns the packed file, under the jar root, that holds a resource id. Ids 72 to 74 build
   * names ending in 1 to 3 from idx-71, and an unknown id gives an empty name.
   */
  public static final String spriteFileName(int idx)
  {
    switch (idx)
    {
    case 12: 
    case 13: 
    case 14: 
      return "SPRITES_BG";
    case 0: 
      return "SPRITES_GAMELOFT";
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
    case 10: 
    case 11: 
      return "SPRITES_COMMON";
    case 72: 
    case 73: 
    case 74: 
      return "IGP_" + (idx - 71);
    case 15: 
    case 16: 
    case 17: 
    case 18: 
    case 19: 
    case 20: 
    case 21: 
      return "SPRITES_MENU";
    case 22: 
      return "SPRITES_CLOCK";
    case 28: 
      return "SPRITES_BALANCE";
    case 24: 
    case 25: 
      return "SPRITES_LEASTGREATEST";
    case 26: 
    case 27: 
      return "SPRITES_HOCUSPOCUS";
    case 29: 
      return "SPRITES_TRAVELLING";
    case 30: 
      return "SPRITES_MYSTERY";
    case 31: 
      return "SPRITES_SHAPE_REFLECTION";
    case 32: 
      return "SPRITES_ORDER";
    case 43: 
      return "BALANCEDB";
    case 34: 
    case 35: 
    case 36: 
    case 37: 
    case 38: 
    case 39: 
      return "STRINGS";
    case 33: 
      return "SPRITES_PRINT_PRESS";
    case 45: 
    case 46: 
    case 47: 
    case 48: 
    case 49: 
    case 50: 
    case 51: 
    case 52: 
    case 53: 
    case 54: 
    case 55: 
    case 56: 
    case 57: 
    case 58: 
    case 59: 
    case 60: 
    case 61: 
    case 62: 
    case 63: 
    case 64: 
    case 65: 
    case 66: 
    case 67: 
    case 68: 
      return "COMMON_GAMESOUNDS";
    case 40: 
      return "SPRITES_INTRO";
    case 41: 
    case 42: 
      return "SPRITES_GRADE";
    case 69: 
    case 70: 
    case 71: 
      return "SPRITES_IGP";
    case 23: 
      return "SPRITES_TILES";
    case 44: 
      return "COMMON_DATA";
    }
    return "";
  }
  
  /**
   * Byte length of each resource id's chunk inside its group file, indexed the same way as
   * spriteOffsets.
   */
  public static final int[] spriteLengths = { 
		  6492,3676,6665,2460,1258,196,1665,1056,7282,242,310,554,20838,1366,342,5809,680,225,9134,63,1516,222,1608,7573,286,2604,378,2616,6344,1830,3155,631,3892,5636,12502,13505,
		  13070,13112,13512,12633,20654,1491,1446,778,1710,777,537,277,87,188,123,123,154,125,2132,227,272,339,165,165,176,63,1516,204,193,173,245,
		  636,222,2854,2756,1329,2312,4234,3132 
  };

  
  /**
   * Returns -1 for an id outside the table. loadResource uses the result directly as an array
   * size.
   */
  public static final int spriteLength(int idx)
  {
    if (idx >= 0 && idx < spriteLengths.length) {
        return spriteLengths[idx];
    }
    return -1;
  }
  
  /**
   * Start of each id's chunk within its group file. The values are running sums of the lengths of
   * earlier ids in the same group. For example, id 2 starts at 3676, the length of id 1, and id 3
   * starts at 3676+6665 = 10341. The first id of each group starts at 0.
   */
  public static final int[] spriteOffsets = { 
		  0,0,3676,10341,12801,14059,14255,15920,16976,24258,24500,24810,
		  0,20838,22204,0,5809,6489,6714,15848,15911,17427,
		  0,0,0,286,0,378,0,0,0,0,0,0,0,
		  12502,26007,39077,52189,65701,0,0,1491,0,0,0,
		  777,1314,1591,1678,1866,1989,2112,2266,2391,4523,4750,5022,5361,5526,5691,5867,5930,7446,7650,7843,8016,8261,8897,
		  0,2854,5610,0,0,0
 };
  
  public static final int spriteOffset(int idx)
  {
     if(idx >= 0 && idx < spriteOffsets.length)
     {
    	return spriteOffsets[idx];
     }
     return -1;
  }
  
  /**
   * Frees the third sprite group, payload group B, the text tables and the sound data, then zeroes
   * every load count so the next pass starts from a clean cursor. Group A and B sprite arrays are
   * left in place. loadNextResource reallocates a group's array only when its count is positive,
   * so those sprites survive a pass that doesn't request them.
   */
  public static final void clearResources()
  {
    int i = 0;
    // Dropping each sprite's image data, not only the array, frees the pixels even if a sprite
    // object is still referenced elsewhere.
    while ((groupCSprites != null) && (i < groupCSprites.length))
    {
      if (groupCSprites[i] != null) {
        groupCSprites[i].imageData = null;
      }
      i++;
    }
    groupCSprites = null;
    groupCData = null;
    payloadObjsB = null;
    payloadIntsB = null;
    
    clearTextTables();
    
    // The player is stopped first and only then disposed, which also drops soundBank. The sound
    // data is reloaded into extraObjs on the next pass.
    stopSound();
    disposeSound();
    
    countC = 0;
    extraObjs = null;
    soundPriorities = null;
    System.gc();
    
    loadProgress = 0;
    countA = 0;
    countB = 0;
    extraCount = 0;
    countS = 0;
    countP = 0;
    countC = 0;
    resourcesReady = true;
  }
  
  public static final void clearTextTables()
  {
    vars = null;
    longTable = null;
    stringTable = null;
  }
  
  /**
   * Performs one load step and returns true when the pass is complete. The step index is laid out
   * in order: group A, B and C sprites first, then payload A, payload B and extra raw slots. For
   * example, with countA=2, countB=1, extraCount=0 and countS=3, steps 0 to 2 are sprites and step
   * 3 is payload slot 0. A negative loadProgress loads nothing but still counts up.
   */
  public static final boolean loadNextResource()
  {
    if (loadProgress >= 0)
    {
      // Step 0 sizes every destination array once, so the counts must be set before the first call
      // of a pass.
      if (loadProgress == 0)
      {
        loadTotal = (countA + countB + extraCount + countS + countP + countC);
        if (countA > 0) {
          groupASprites = new GameConfig[countA];
        }
        if (countB > 0) {
          groupBSprites = new GameConfig[countB];
        }
        if (extraCount > 0) {
          groupCSprites = new GameConfig[extraCount];
        }
        if (countS > 0) {
          payloadObjsA = new Object[countS];
        }
        if (countP > 0) {
          payloadObjsB = new Object[countP];
        }
        if (countC > 0) {
          extraObjs = new Object[countC];
        }
      }
      // The final step closes the cached file after reading. Earlier steps pass false, which keeps
      // the read position in soundOffset.
      boolean lastItem = loadProgress == loadTotal - 1;
      int index = loadProgress;
      if (index < countA + countB + extraCount)
      {
        int tmpIdx;
        int[] tmpData;
        GameConfig[] tmpSprites;
        if (index < countA)
        {
          tmpIdx = index;
          tmpData = groupAData;
          tmpSprites = groupASprites;
        }
        else if (index < countA + countB)
        {
          tmpIdx = index - countA;
          tmpData = groupBData;
          tmpSprites = groupBSprites;
        }
        else
        {
          tmpIdx = index - countA - countB;
          tmpData = groupCData;
          tmpSprites = groupCSprites;
        }
        // Each sprite uses two ints: the resource id, then the argument passed to buildImages.
        int tempFile = tmpData[(tmpIdx << 1)];
        if (tempFile >= 0)
        {
          tmpSprites[tmpIdx] = new GameConfig(
            loadResource(tempFile, lastItem), 0);
          if ((tempFile == 3) || (tempFile == 2) || (tempFile == 2))
          {
            tmpSprites[tmpIdx].buildImages(tmpData[((tmpIdx << 1) + 1)], 
              true);
          }
          else
          {
            tmpSprites[tmpIdx].buildImages(tmpData[((tmpIdx << 1) + 1)], 
              false);
          }
        }
        // Runs once, right after the last sprite of the three groups is built.
        if (index == countA + countB + extraCount - 1)
        {
      	  GameConfig.finishLoading();
        }
      }
      else if (index < loadTotal)
      {
        int slot = index - countA - countB - extraCount;
        int tmpIdx;
        int[] tmpData;
        Object[] tmpObjs;
        if (slot < countS)
        {
          tmpIdx = slot;
          tmpData = payloadIntsA;
          tmpObjs = payloadObjsA;
        }
        else if (slot < countS + countP)
        {
          tmpIdx = slot - countS;
          tmpData = payloadIntsB;
          tmpObjs = payloadObjsB;
        }
        else
        {
          tmpIdx = slot - countS - countP;
          tmpData = extraInts;
          tmpObjs = extraObjs;
        }
        int tempFile = tmpData[tmpIdx];
        // Slot 0 of payload A is a string table: a header count followed by readStringEntry
        // lookups for each index.
        if ((slot < countS) && (tmpIdx == 0))
        {
          byte[] tempImage = loadResource(tempFile, lastItem);
          int count = readHeaderInt(tempImage);
          strings = new String[count];
          int i = 0;
          while (i < count)
          {
            strings[i] = readStringEntry(tempImage, i);
            i++;
          }
        }
        else if ((slot < countS) && (tmpIdx == 1))
        {
          byte[] tempImage = loadResource(tempFile, lastItem);
          int length = tempImage.length;
          shortTable = new int[length >> 1];
          int i = 0;
          while (i < length)
          {
            // Big-endian 16-bit values, so the byte pair 0x01, 0x2C becomes 300. An odd final byte
            // would be read past the end, so the file length has to be even.
            shortTable[(i >> 1)] = 
              ((tempImage[i] & 0xFF) << 8) + (tempImage[(i + 1)] & 0xFF);
            i += 2;
          }
        }
        else if ((slot < countS) && (tmpIdx == 2))
        {
          // The data-table file is always read with closeAfter set to true, whatever its position
          // in the pass.
          byte[] tempImage = loadResource(tempFile, true);
          loadDataTables(tempImage);
        }
        else
        {
          tmpObjs[tmpIdx] = loadResource(tempFile, lastItem);
        }
      }
    }
    // Advances even for skipped or negative steps. Once the cursor reaches loadTotal,
    // releaseAssets moves the extra slots into soundBank.
    loadProgress += 1;
    if (loadProgress >= loadTotal)
    {
      releaseAssets();
      return true;
    }
    return false;
  }
  
  /**
   * Draws on a fixed 128 by 160 screen. Progress frames are chosen as 3 plus percentage/10, so 47
   * percent uses frame 7 over the base frame 0. Text is drawn only once the font sprite and, for
   * the label, strings[152] exist.
   */
  public static final void drawLoadingBar(Graphics g, int percentage)
  {
    int x = 0;
    int y = 0;
    int w = 128;
    int h = 160;
    g.setClip(0, 0, 128, 160);
    g.setColor(0);
    g.fillRect(x, y, w, h);
    x = 0;
    y = 70;
    w = 128;
    h = 47;
    g.setColor(16750848);
    g.fillRect(x, y, w, h);
    g.setColor(0);
    g.drawLine(0, 71, 128, 71);
    g.drawLine(0, 115, 128, 115);
    if (groupASprites != null)
    {
      int addedWidth = 0;
      int addedHeight = 0;
      if (groupASprites[0] != null)
      {
        groupASprites[0].paintFrame(g, 0, 64, 80, addedWidth, addedHeight, 0);
        groupASprites[0].paintFrame(g, 3 + percentage / 10, 64, 80, addedWidth, 
          addedHeight, 0);
      }
      if (groupASprites[1] != null)
      {
        groupASprites[1].setPalette(1);
        groupASprites[1].drawString(g, "" + percentage + "%", 64, 83, 
          17);
      }
      if ((groupASprites[1] != null) && (strings != null) && 
        (strings[152] != null))
      {
        groupASprites[1].setPalette(1);
        groupASprites[1].drawString(g, strings[152], 64, 108, 3);
      }
    }
  }
  
  /**
   * With loadTotal not yet known, the divisor falls back to loadProgress+4. For example, progress
   * 2 gives 2*100/6 = 33 percent, and the result is capped at 100.
   */
  public static final void drawLoading(Graphics g)
  {
    if (resourcesReady)
    {
    	int divisor = loadTotal;
    	if (divisor <= 0)
    		divisor = loadProgress + 4;
    	int percentage = loadProgress * 100 / divisor;
      drawLoadingBar(g, percentage > 100 ? 100 : percentage);
    }
    else if ((getPendingKind() == 28) && (getLastKind() == 11)) {
      drawLoadingBar(g, loadProgress);
    }
  }

  
  /**
   * Game states 14 and above, and states followed by 26, get a 20-pixel left tab with strings[71]
   * and left-aligned text after it. Every other state gets the text centred at x=64.
   */
  public static final void drawHeaderText(Graphics g, String text)
  {
    int imgWidth = 0;
    groupASprites[1].setPalette(0);
    groupASprites[1].setPalette(0);
    groupBSprites[0].paintFrame(g, 0, 64, 80, 0, 0, 0);
    // eventList[queueHead] is the current state, and the slot after it is the next queued state.
    if ((eventList[queueHead] >= 14) || (eventList[((queueHead + 1) % 32)] == 26))
    {
      imgWidth = 20;
      groupBSprites[2].paintModule(g, 2, 20, 0, 0);
    }
    g.setColor(panelColor);
    g.fillRect(0, 0, imgWidth - 1, 16);
    if ((eventList[queueHead] >= 14) || ((eventList[queueHead] == 9) && (ScreenManager.soundMuted)))
    {
      g.drawLine(imgWidth - 1, 0, imgWidth - 1, 14);
      g.drawLine(imgWidth, 0, imgWidth, 13);
    }
    g.fillRect(imgWidth, 0, 128 - imgWidth, 10);
    if ((eventList[queueHead] >= 14) || (eventList[((queueHead + 1) % 32)] == 26))
    {
      groupASprites[1].drawString(g, strings[71], 
        imgWidth >> 1, 1, 17);
    }
    int anchor = 0;
    int textX = 5 + imgWidth;
    if ((eventList[queueHead] < 14) && (eventList[((queueHead + 1) % 32)] != 26))
    {
      anchor = 1;
      textX = 64;
    }
    groupASprites[1].drawString(g, text, textX, 
      2, anchor);
  }
  
  /**
   * On frames where frameCount&blinkMask is nonzero, the sprite is drawn shifted by (dx,dy),
   * unless tickWait is running. With mask 8 it alternates every 8 frames, about 0.66 s at the 83
   * ms frame pace.
   */
  public static final void drawSprite(GameConfig sprite, int frame, int x, int y, int dx, int dy, int blinkMask)
  {
    if (((frameCount & blinkMask) != 0) && (!waiting)) {
      sprite.paintFrame(graphics, frame, x + dx, 
        y + dy, 0, 0, 0);
    } else {
      sprite.paintFrame(graphics, frame, x, y, 0, 0, 0);
    }
  }
  
  /**
   * The position depends on the current state. State 17 falls through into state 21's case and
   * ends at (94,39). When enabled, a white box one line high per message lists the answer-speed
   * direction and, on every fifth streak, the streak count.
   */
  public static final void drawPanel(boolean enabled)
  {
    graphics.setClip(0, 0, 128, 160);
    int x = 64;
    int y = 80;
    int h = 0;
    switch (eventList[queueHead])
    {
    case 14: 
    case 15: 
    case 25: 
      y = 127;
      break;
    case 17: 
      x = 94;
    case 21: 
      y = 39;
      break;
    }
    if (enabled)
    {
      groupASprites[3].paintFrame(graphics, 1, x, y - 11, 0, 0, 0);
      
      int dir = moveDir;
      int combo = streak;
      // Shown only on streak multiples of 5. A streak of 7 adds no line, and 10 shows "10 " plus
      // strings[126].
      boolean showStreak = (combo > 0) && (combo % 5 == 0);
      if (dir != 0) {
        h++;
      }
      if (showStreak) {
    	  h++;
      }
      if (h > 0)
      {
        graphics.setColor(16777215);
        y++;
        graphics.fillRect(x - 24 - 8 - 2, y, 68, 
          h * 7 + 1);
        graphics.setColor(0);
        graphics.drawRect(x - 24 - 8 - 2, y, 67, 
          h * 7 + 1);
        groupASprites[1].setPalette(1);
        y++;
        if (dir == -1)
        {
          groupASprites[1].drawString(graphics, strings[125], x, 
            y, 17);
          y += 7;
        } 
        else if (dir == 1)
        {
          groupASprites[1].drawString(graphics, strings[124], x, 
            y, 17);
          y += 7;
        }
        if (showStreak)
        {
          String langStr = "" + combo;
          langStr = langStr + " ";
          langStr = langStr + strings[126];
          groupASprites[1].drawString(graphics, langStr, x, y, 17);
        }
        return;
      }
    }
    else
    {
      groupASprites[3].paintFrame(graphics, 0, x, y - 11, 0, 0, 0);
      return;
    }
    
  }
  
  /**
   * The white box is sized from the half-sizes measured for strings[72] and centred on screen.
   * setPending(-5,-5) hides both soft-key hints.
   */
  public static final void drawPauseDialog()
  {
    graphics.setClip(0, 0, 128, 160);
    groupASprites[2].setPalette(2);
    groupASprites[2].measureString(strings[72]);
    graphics.setColor(16777215);
    graphics.fillRect(64 - GameConfig.textHalfWidth, 80 - GameConfig.textHalfHeight, 
      GameConfig.textHalfWidth << 1, GameConfig.textHalfHeight << 1);
    graphics.setColor(0);
    graphics.drawRect(64 - GameConfig.textHalfWidth, 80 - GameConfig.textHalfHeight, 
      (GameConfig.textHalfWidth << 1) - 1, (GameConfig.textHalfHeight << 1) - 1);
    groupASprites[2].drawString(graphics, strings[72], 64, 80, 3);
    setPending(-5, -5);
  }
  
  /**
   * A triangle wave over time: ms>>3 mod 128 climbs to 64 and falls back, about once per 1024 ms.
   * Each channel is mixed as (a*(128-alpha)+b*alpha)>>7, so colorB reaches at most half. At alpha
   * 64, red 200 and red 0 give (12800+0)>>7 = 100.
   */
  public static final int blendColor(int colorA, int colorB)
  {
    int alpha = (int)((System.currentTimeMillis() >> 3) % 128L);
    if (alpha > 64) {
      alpha = 128 - alpha;
    }
    int color = (((colorA & 0xFF0000) >> 16) * (128 - alpha) + 
      ((colorB & 0xFF0000) >> 16) * alpha >> 7) << 16 | 
      (((colorA & 0xFF00) >> 8) * (128 - alpha) + 
      ((colorB & 0xFF00) >> 8) * alpha >> 7) << 8 | 
      (((colorA & 0xFF) >> 0) * (128 - alpha) + 
      ((colorB & 0xFF) >> 0) * alpha >> 7);
    return color;
  }
  
  /**
   * Draws axes with arrowheads at (graphX,graphY), with optional grid, ticks and labels. Tick
   * spacing uses integer division, so w=100 with xDiv=3 spaces ticks 33 pixels apart. xDiv and
   * yDiv must be nonzero whenever they are used.
   */
  public static final void drawGraph(int x, int y, int w, int h, boolean xInterval, boolean yInterval, int xDiv, int yDiv, int x2, int y2, boolean ghosting, int startY, int smallNum, String xTxt, String yTxt)
  {
    graphX = (x + w + x2 - 4);
    graphY = (y - h - y2);
    // The grid fills a white area, draws light lines and then puts black dots at every crossing.
    if (ghosting)
    {
      graphics.setColor(-1);
      graphics.fillRect(x, y - h - 2, w + 3, h + 2);
      graphics.setColor(11331071);
      int i = 0;
      while (i <= xDiv)
      {
        graphics.drawLine(x + 1 + w / xDiv * i, y - 1, 
          x + 1 + w / xDiv * i, y - h - 1);
        i++;
      }
      i = 0;
      while (i <= yDiv)
      {
        graphics.setColor(11331071);
        graphics.drawLine(x + 1, y - 1 - h / yDiv * i, 
          x + w, y - 1 - h / yDiv * i);
        graphics.setColor(0);
        int j = 0;
        while (j <= xDiv)
        {
          graphics.drawLine(x + 1 + w / xDiv * j, 
            y - 1 - h / yDiv * i, x + 1 + w / xDiv * j, 
            y - 1 - h / yDiv * i);
          j++;
        }
        i++;
      }
    }
    graphics.setColor(0);
    graphics.drawLine(x - 1, y + 1, x - 1, graphY);
    graphics.drawLine(x - 1, y + 1, graphX, y + 1);
    graphics.drawLine(graphX - 1, y, graphX - 1, y + 2);
    graphics.drawLine(graphX - 2, y - 1, graphX - 2, y + 3);
    graphics.drawLine(x - 2, graphY + 1, x, graphY + 1);
    graphics.drawLine(x - 3, graphY + 2, x + 1, graphY + 2);
    graphics.setColor(9348032);
    if (xInterval)
    {
      groupASprites[1].setPalette(1);
      int i = 0;
      while (i <= xDiv)
      {
        graphics.fillRect(x + 1 + i * (w / xDiv), y + 3, 
          1, 2);
        if (startY >= 0) {
          groupASprites[1].drawNumber(graphics, startY + i, x + 1 + i * (w / xDiv), y + 
            3 + 3, 17);
        }
        i++;
      }
      groupASprites[1].setPalette(1);
      groupASprites[1].drawString(graphics, xTxt, graphX + 1, y + 1, 6);
    }
    if (yInterval)
    {
      groupASprites[1].setPalette(1);
      int i = 0;
      while (i <= yDiv)
      {
        graphics.fillRect(x - 4, y - 1 - i * (h / yDiv), 
          2, 1);
        if (i > 0)
        {
          // smallNum 1 labels y ticks with third-group frames 10-i. smallNum 2 labels them 20, 40,
          // 60, and so on. Any other value leaves the y ticks unlabelled.
          if (smallNum == 1) {
            groupCSprites[0].paintFrame(graphics, 10 - i, x - 4 - 
              1 - 4, y - 1 - i * (h / yDiv), 0, 0, 
              0);
          }
          else if (smallNum == 2) {
            groupASprites[1].drawNumber(graphics, 20 + (i - 1) * 20, 
              x - 4 - 1, y - i * (h / yDiv), 
              10);
          }
        }
        i++;
      }
      groupASprites[1].drawString(graphics, yTxt, x - 1, 
        graphY - 1, 33);
    }
  }
  
  /**
   * Each call repaints the instruction screen and waits 200 ms. It returns true while the wrapped
   * text at page frame still has more, so the caller advances helpTextFrame. The strings come from
   * levelIndex and subLevel: level names at 46+levelIndex and instructions at
   * 127+levelIndex*3+subLevel.
   */
  public static final boolean drawTimedPrompt(int frame)
  {
    int maxTime = 200;
    
    int minInfo = 34;
    int minTap = 48;
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    
    int color = 16750848;
    
    graphics.setColor(color);
    graphics.fillRect(0, 20, 128, 119);
    graphics.setColor(0);
    graphics.drawLine(0, 21, 128, 21);
    graphics.drawLine(0, 137, 128, 137);
    
    groupASprites[1].setPalette(0);
    drawBlinkingText(groupASprites[1], 64, 140, 17);
    groupASprites[1].setPalette(1);
    groupASprites[1].drawWrappedString(graphics, 
      strings[151]+strings[46+levelIndex],
      64,minInfo,128,21, 0, true);
    
    GameConfig.textCached = false;
    groupASprites[1].drawString(graphics, 
      strings[levelIndex*3+subLevel+0],
      64,minTap,17);
    
    //Time has to pass for little while to show the instruction
    long t = System.currentTimeMillis();
    long t1 = System.currentTimeMillis();
    // This loop blocks the game thread, so each frame that calls this method lasts at least 200
    // ms.
    while (t1 <= t + maxTime)
    {
      t1 = System.currentTimeMillis();
    }
    int cnt = groupASprites[1].drawWrappedString(graphics, 
      strings[127+levelIndex*3+subLevel],
      64,97,128,70, frame, true);
    
    if (cnt > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Only mode 1 is advanced by advanceRoundIntro, while drawTimerDigits also draws modes 2 and 3.
   */
  public static final void startRound(int mode, int sec)
  {
    timerMode = mode;
    timerLimit = sec;
    timerElapsed = 0;
  }
  
  /**
   * Returns true on the frame where the elapsed time passes timerLimit seconds, and plays sound 2
   * then. The remaining seconds are rounded down from the elapsed milliseconds, so with a limit of
   * 60 and 45500 ms elapsed, 15 remain and sound 1 plays.
   */
  public static final boolean advanceRoundIntro()
  {
    int remaining = timerLimit - timerElapsed / 1000;
    switch (timerMode)
    {
    case 1: 
      if (remaining <= 5) {
        playSound(0);
      } else if (remaining <= 15) {
        playSound(1);
      }
      if (!pauseFlag) {
        timerElapsed = ((int)(timerElapsed + frameDelta));
      }
      if (timerElapsed > timerLimit * 1000)
      {
        playSound(2);
        return true;
      }
      break;
    }
    return false;
  }
  /**
   * Shows the remaining seconds as two digit frames, 16 plus each digit, so 37 uses frames 19 and
   * 23 and the count has to stay below 100. At 15 seconds or fewer the digits switch palette and
   * blink off whenever bit 0x200 of the elapsed milliseconds is clear.
   */
  public static final void drawTimerDigits()
  {
    switch (timerMode)
    {
    case 1: 
    case 2:
    case 3:
    {
      int seconds = timerLimit - timerElapsed / 1000;
      if (seconds < 0) {
        seconds = 0;
      }
      int alpha = 0;
      if (seconds <= 15)
      {
        groupASprites[2].setPalette(2);
        if ((timerElapsed & 0x200) == 0) {
          alpha = 1;
        }
      }
      else
      {
        groupASprites[2].setPalette(0);
      }
      if (alpha == 0)
      {
        int seconds10 = seconds / 10;
        int seconds1 = seconds % 10;
        groupASprites[2].paintFrame(graphics, 16 + seconds10, 2, 7, 0, 0, 
          0);
        groupASprites[2].paintFrame(graphics, 16 + seconds1, 10, 7, 0, 0, 
          0);
      }
      break; } default: 
      
    }
  }
  
  public static final boolean isPlaying() {
	  if(promptState == 0)
		  return true;
	  return false;
  }
  
  /**
   * Type 1 shows a grade message picked at random from the three at 106+3*rankIndex. Its icon is 1
   * for rank 0, 2 for ranks 1 and 2, and the rank itself above that, so rank 4 gives icon 4. Other
   * types show levelInfo with icon 0. An animation already running keeps its stage and only
   * changes its text.
   */
  public static final void startGame(int gameMode, String levelInfo)
  {
    promptType = gameMode;
    promptFrame = 0;
    GameConfig.textCached = false;
    if (promptType == 1)
    {
      int idx = 106 + 3 * rankIndex + ((random.nextInt() & 0xFF) % 3);
      promptText = strings[idx];
      if (rankIndex == 0) {
        promptIcon = 1;
      } else if ((rankIndex == 1) || (rankIndex == 2)) {
        promptIcon = 2;
      } else {
        promptIcon = 3 + rankIndex - 3;
      }
    }
    else
    {
      promptText = levelInfo;
      promptIcon = 0;
    }
    switch (promptState)
    {
    case 0: 
      promptState = 1;
    }
  }
  
  /**
   * Restores the start values the halving in tickPrompt counts down from.
   */
  public static final void resetPrompt()
  {
    promptTimer = 32;
    promptLift = 37;
    promptState = 0;
  }
  
  /**
   * Halves promptLift (37, 18, 9, 4, 2, 1) and then promptTimer (32, 16, 8, 4, 2, 1), one step per
   * call, then stays in stage 3 until resetPrompt. Each stage change happens on its own call,
   * without halving on that call.
   */
  public static final void tickPrompt()
  {
    if (promptState == 0) {
      return;
    }
    switch (promptState)
    {
    case 1: 
      if (promptLift == 1)
      {
        promptState = 2;
        return;
      }
      promptLift >>= 1;
      break;
    case 2: 
      if (promptTimer == 1)
      {
        promptState = 3;
        return;
      }
      promptTimer >>= 1;
    }
  }
  
  /**
   * The panel rises from y=160 to y=124 as promptLift falls from 37 to 1. The icon moves from
   * x=-31 to x=0 as promptTimer falls from 32 to 1. Stage 3 then pages the text, advancing one
   * page every five calls and restarting from page 0 after the last.
   */
  public static final void drawPromptSprites()
  {
    if (promptState == 0) {
      return;
    }
    if (promptState >= 1) {
      groupBSprites[1].paintFrame(graphics, 1, 64, 
        160 - (37 - promptLift), 0, 0, 0);
    }
    if (promptState >= 2) {
      groupASprites[5].paintFrame(graphics, promptIcon, -80 + (81 - 
        promptTimer), 124, 0, 0, 0);
    }
    if (promptState == 3)
    {
      groupASprites[1].setPalette(1);
      int n = groupASprites[1].drawWrappedString(graphics, promptText, 87, 
        142, 77, 36, promptFrame, true);
      if (n > 0)
      {
        if (promptTick % 5 == 0)
        {
          promptTick = 0;
          promptFrame += 1;
        }
        promptTick += 1;
        return;
      }
      promptFrame = 0;
    }
  }

  public static final void setCursor(int flags, int size, int start, int mask)
  {
    menuFlags = flags;
    menuSize = size;
    menuCursor = start;
    menuMask = mask;
  }
  
  /**
   * Moves menuCursor on digit or mapped keys and plays a move or blocked sound. It returns true
   * only for the select flags 0x40020 (the 5 key or codes 5 and 20). The 2 key or code 1 moves
   * back one item, or one row in grid mode, and the 8 key or code 2 moves forward.
   */
  public static final boolean handleDpadMenu()
  {
    if ((keyState | keyState2) != 0)
    {
      int start = menuCursor;
      boolean moved = false;
      if ((keyState & 0x4004) != 0)
      {
        moved = true;
        // List mode steps over items whose menuMask bit is clear. With size 5, mask 0b10110 and
        // cursor 2, moving forward passes 3 and stops at 4. Finding no enabled item restores the
        // start and counts as no move.
        if (menuFlags == 0) {
          do
          {
            if (--menuCursor < 0)
            {
              menuCursor = start;
              moved = false;
              break;
            }
          } while ((1 << menuCursor & menuMask) == 0);

        } else {
          menuCursor -= 1;
        }
        // In grid mode a second step moves a whole row. The exception is leaving the last item
        // when menuPrev is the item just before it, where one step returns there.
        if (((menuFlags & 0x2) != 0) && 
          ((start != menuSize - 1) || (menuPrev != 
          menuCursor))) {
          menuCursor -= 1;
        }
      }
      else if ((keyState & 0x20100) != 0)
      {
        moved = true;
        if (menuFlags == 0) {
          do
          {
            if (++menuCursor >= menuSize)
            {
              menuCursor = start;
              moved = false;
              break;
            }
          } while ((1 << menuCursor & menuMask) == 0);

        } else {
          menuCursor += 1;
        }
        if ((menuFlags & 0x2) != 0) {
          menuCursor += 1;
        }
      }
      else if (((keyState & 0x8010) != 0) && 
        (((keyState & 0x10) == 0) || (menuFlags == 2)))
      {
        moved = true;
        if (((menuFlags & 0x2) != 0) && ((menuCursor & 
          0x1) == 0)) {
          if ((menuFlags & 0x1) != 0) {
            menuCursor += 1;
          } else {
            moved = false;
          }
        }
        else if (menuFlags == 0) {
          do
          {
            if (--menuCursor < 0)
            {
              menuCursor = start;
              moved = false;
              break;
            }
          } while ((1 << menuCursor & menuMask) == 0);

        } else {
          menuCursor -= 1;
        }
      }
      else if (((keyState & 0x10040) != 0) && 
        (((keyState & 0x40) == 0) || (menuFlags == 2)))
      {
        moved = true;
        if ((menuFlags & 0x2) != 0)
        {
          if ((menuCursor & 0x1) != 0)
          {
            if ((menuFlags & 0x1) != 0) {
              menuCursor -= 1;
            } else {
              moved = false;
            }
          }
          else if (menuCursor == 4) {
            moved = false;
          } else {
            menuCursor += 1;
          }
        }
        else if (menuFlags == 0) {
          do
          {
            if (++menuCursor >= menuSize)
            {
              menuCursor = start;
              moved = false;
              break;
            }
          } while ((1 << menuCursor & menuMask) == 0);

        } else {
          menuCursor += 1;
        }
      }
      else if ((keyState & 0x40020) != 0)
      {
        return true;
      }
      // Past either end, bit 0 wraps to the other end. Without it the cursor is clamped, and
      // landing on 6 or -2 is counted as no move.
      if (menuCursor >= menuSize)
      {
        if ((menuFlags & 0x1) != 0)
        {
          menuCursor = 0;
          moved = true;
        }
        else
        {
          if (menuCursor == 6) {
            moved = false;
          }
          menuCursor = (menuSize - 1);
        }
      }
      else if (menuCursor < 0)
      {
        if ((menuFlags & 0x1) != 0)
        {
          menuCursor = (menuSize - 1);
          moved = true;
        }
        else
        {
          if (menuCursor == -2) {
            moved = false;
          }
          menuCursor = 0;
        }
      }
      if (ScreenManager.soundMuted)
      {
        // muted: the menu sounds are still played, briefly lifting the mute
        ScreenManager.soundMuted = false;
        if (moved) {
          playSound(11);
        } else if ((navState == 0) && (keyState2 == 0)) {
          playSound(12);
        }
        ScreenManager.soundMuted = true;
      }
      else if (moved)
      {
        playSound(1);
      }
      else if ((navState == 0) && (keyState2 == 0))
      {
        playSound(2);
      }
      // menuPrev keeps the item last left, which the grid rule above reads.
      if (start != menuCursor) {
        menuPrev = start;
      }
    }
    return false;
  }
  
  /**
   * Picks one of six cases at random. Cases 0, 1 and 2 give a general line from 229 to 232. Case 4
   * reports hours since the save time at 448 when there are more than one, otherwise it falls into
   * case 2. Case 3 tests today against the saved day and month, and case 5 greets by hour.
   */
  public static final String getHintText()
  {
    switch (randomRange(0, 5))
    {
    case 0: 
    case 1: 
      return strings[randomRange(229, 232)];
    case 4: 
      if (readInt(448) != 0)
      {
    	int seconds = (int)(System.currentTimeMillis() / 1000L) - readInt(448);
        int hours = seconds / 3600;
        if (hours > 1) {
          return strings[238] + hours + strings[239] + 
          strings[241];
        }
      }
    case 2: 
      return strings[randomRange(229, 232)];
    case 3: 
      // Calendar months are zero-based, hence month+1 against the saved month byte. With saved day
      // 14 in the current month and today the 10th, 11 < 14 holds and the line reports 14-10 = 4.
      // Other dates fall to the general line.
      if ((byte)day == readByte(17) && (byte)month + 1 == readByte(16)) {
          return strings[234] + readString(1) + strings[236];
      }
      if ((byte)day + 1 < readByte(17) && (byte)month + 1 == readByte(16)) {
    	  return strings[234] + readString(1) + strings[235] + (readByte(17) - day) + strings[237];
      }
      break;
    // Morning before 6 o'clock and evening after 10 o'clock use strings[244] with no name. Other
    // hours add the stored name to 242 (morning) or 243 (afternoon).
    case 5: String message;
      if (amPmVal == 0)
      {
        message = strings[hour12 < 6 ? 244 : 242];
        if (hour12 >= 6) {
            message += readString(1);
        }
      }
      else
      {
        message = strings[hour12 > 10 ? 244 : 243];
        if (hour12 <= 10) {
            message += readString(1);
        }
      }
      return message;
    default:
      return "";
    }
    return strings[randomRange(229, 232)];
  }
  
  /**
   * Loads the difficulty record for the current game state and resets round counters. The record
   * starts at r = 3 + shortTable[1] + shortTable[2]*(state-14). With shortTable[1]=8,
   * shortTable[2]=12 and state 16 that is 35, so rangeMaxA is shortTable[43]. The current state
   * must be 14 or above for r to land inside the records.
   */
  public static final void setupLevel()
  {
    timerElapsed = 0;
    pauseFlag = true;
    int r = 3 + shortTable[1] + shortTable[2] * (eventList[queueHead] - 14);
    rangeMaxA = shortTable[(r + 8)];
    rangeMaxB = shortTable[(r + 9)];
    rangeMinB = shortTable[(r + 10)];
    rangeMinA = shortTable[(r + 11)];
    scaleVal = shortTable[(r + 6)];
    baseVal = shortTable[(r + 7)];
    tierValues[0] = shortTable[(r + 3)];
    tierValues[1] = shortTable[(r + 4)];
    tierValues[2] = shortTable[(r + 5)];
    curLo = (rangeMaxA + balanceLevel * (rangeMaxB - 
      rangeMaxA) / 100);
    curHi = (rangeMinB + balanceLevel * (rangeMinA - 
      rangeMinB) / 100);
    balanceDelta = 0;
    holdTimer = (-1);
    streak = 0;
    moveCount = 0;
    missCount = 0;
    scoreSum = 0;
    // Mode 0 starts five levels below the saved level for slot saveData[436] and allows from five
    // below that up to twenty above. Otherwise subMode picks a third: subMode 1 gives a minimum of
    // 33 and a maximum of 65.
    if (gameMode == 0)
    {
      balanceMin = -5;
      if (saveData[436] > 0) {
        balanceMin = 
          (byte)(saveData[(391 + saveData[436] * 5 + levelIndex)] - 5);
      }
      balanceLow = (byte)(balanceMin - 5);
      balanceHigh = (byte)(balanceMin + 20);
    }
    else
    {
      balanceMin = (byte)(subMode * 100 / 3);
      balanceLow = balanceMin;
      balanceHigh = (byte)((subMode + 1) * 100 / 3 - 1);
    }
    if (balanceMin < 0) {
      balanceMin = 0;
    }
    if (balanceLow < 0) {
      balanceLow = 0;
    }
    if (balanceHigh >= 100) {
      balanceHigh = 99;
    }
    balanceLevel = balanceMin;
    rankIndex = 5;
    // 3999 is already under the first warning threshold of tickTimer, so its first call plays the
    // first countdown sound.
    timeLeft = 3999;
    waitTimer = 0;
    stage = 0;
  }
  
  /**
   * First clamps to -127..100 so the byte cast cannot wrap, then to the balanceLow..balanceHigh
   * window.
   */
  public static final void clampValue(int value)
  {
    if (value > 100) {
      value = 100;
    }
    if (value < -127) {
      value = -127;
    }
    balanceLevel = ((byte)value);
    if (balanceLevel < balanceLow) {
      balanceLevel = balanceLow;
      return;
    }
    if (balanceLevel > balanceHigh) {
      balanceLevel = balanceHigh;
    }
  }
  
  /**
   * Scores one answer and moves the level by delta, counted in tenths of a level. A fast answer
   * (holdTimer below curLo) scales delta by shortTable[3] percent, and a slow one (above curHi) by
   * shortTable[4]. Streaks of 5, 10 and 15 or more scale it again by shortTable[5], [6] and [7].
   */
  public static final void advanceBalance(boolean correct)
  {
    int delta;
    if (correct)
    {
      if (gameMode == 0)
      {
        // The base delta depends on which third of 0..99 the level sits in. The same three record
        // fields are subtracted on a wrong answer.
        if (balanceLevel <= 33) {
          delta = 0 + shortTable[(3 + shortTable[1] + shortTable[2] * (eventList[queueHead] - 
            14) + 0)];
        } else if (balanceLevel <= 66) {
          delta = 0 + shortTable[(3 + shortTable[1] + shortTable[2] * (eventList[queueHead] - 
            14) + 1)];
        } else {
          delta = 0 + shortTable[(3 + shortTable[1] + shortTable[2] * (eventList[queueHead] - 
            14) + 2)];
        }
      }
      else {
        delta = 0 + tierValues[(balanceLevel / 34)];
      }
      int toneId = -1;
      int weight;
      // holdTimer is -1 between questions, so an answer arriving while it is idle counts as fast.
      if (holdTimer < curLo)
      {
        moveDir = 1;
        delta = shortTable[3] * delta / 100;
        weight = shortTable[9];
        // Every answer sound here is skipped once 15 seconds or fewer remain, the range in which
        // advanceRoundIntro plays its countdown sounds.
        if (timerLimit - timerElapsed / 1000 > 15)
        {
          stopSound();
          toneId = 7;
        }
      }
      else if (holdTimer > curHi)
      {
        moveDir = -1;
        delta = shortTable[4] * delta / 100;
        weight = shortTable[10];
      }
      else
      {
        moveDir = 0;
        weight = 100;
        if (timerLimit - timerElapsed / 1000 > 15) {
          toneId = 6;
        }
      }
      streak += 1;
      if (streak >= 5)
      {
        if (streak < 10) {
          delta = shortTable[5] * delta / 100;
        } else if (streak < 15) {
          delta = shortTable[6] * delta / 100;
        } else {
          delta = shortTable[7] * delta / 100;
        }
      }
      
      int remainingTime = timerLimit - timerElapsed / 1000;
      if ((remainingTime > 15) && (streak % 5 == 0) && 
        (timerLimit - timerElapsed / 1000 > 15)) {
        // Streaks 5, 10 and 15 play tones 8, 9 and 10. Any later multiple of 5 keeps tone 10.
        toneId = 8 + 
          (streak > 15 ? 2 : 
          streak / 5 - 1);
      }
      if (toneId >= 0) {
        playSound(toneId);
      }
      moveCount += 1;
      // Points are interpolated from scaleVal at level 0 towards baseVal at level 100, then
      // weighted by answer speed. With scaleVal 10, baseVal 30, level 50 and weight 120, that
      // gives 20*120/100 = 24.
      scoreSum += (scaleVal + (baseVal - scaleVal) * balanceLevel / 
        100) * weight / 100;
    }
    else
    {
      if (gameMode == 0)
      {
        if (balanceLevel <= 33) {
          delta = 0 - shortTable[(3 + shortTable[1] + shortTable[2] * (eventList[queueHead] - 
            14) + 0)];
        } else if (balanceLevel <= 66) {
          delta = 0 - shortTable[(3 + shortTable[1] + shortTable[2] * (eventList[queueHead] - 
            14) + 1)];
        } else {
          delta = 0 - shortTable[(3 + shortTable[1] + shortTable[2] * (eventList[queueHead] - 
            14) + 2)];
        }
      }
      else {
        delta = 0 - tierValues[(balanceLevel / 34)];
      }
      missCount += 1;
      streak = 0;
      
      // A miss removes the full unweighted points, and the score never goes below 0.
      scoreSum -= scaleVal + (baseVal - scaleVal) * balanceLevel / 
        100;
      if (scoreSum < 0) {
        scoreSum = 0;
      }
      if (timerLimit - timerElapsed / 1000 > 15) {
        playSound(5);
      }
    }
    balanceDelta += delta;
    // Two correct answers of +25 leave balanceDelta at 50, so the level becomes balanceMin+5. The
    // thresholds are then recomputed for the new level.
    clampValue(balanceMin + balanceDelta / 10);
    curLo = (rangeMaxA + balanceLevel * (rangeMaxB - rangeMaxA) / 100);
    curHi = (rangeMinB + balanceLevel * (rangeMinA - rangeMinB) / 100);
    
    holdTimer = -1;
    
    rankIndex = rankFromScore(scoreSum);
  }
  
  /**
   * Bands of 200 points, with 0 as the best rank. For example, 650 gives rank 2 and anything under
   * 200 gives rank 5.
   */
  public static final int rankFromScore(int score)
  {
    if (score >= 1000) {
      return 0;
    }
    if (score >= 800) {
      return 1;
    }
    if (score >= 600) {
      return 2;
    }
    if (score >= 400) {
      return 3;
    }
    if (score >= 200) {
      return 4;
    }
    return 5;
  }
  
  /**
   * Accumulates answer time only while a question is armed. During hints, the code-6 navigation
   * key inserts state 26 ahead of the current state.
   */
  public static final void tickMoves()
  {
    if (holdTimer >= 0) {
      holdTimer = ((int)(holdTimer + frameDelta));
    }
    if ((hintCounter > 0) && (checkNav()) && 
      (navState == 2)) {
      queueFront(26);
    }
  }
  
  /**
   * Shows level+1 at the right edge with strings[176] placed to its left. The gap is taken from
   * the platform font width of the number.
   */
  public static final void drawBalanceHud()
  {
    groupASprites[1].setPalette(0);
    
    String str = "" + (balanceLevel + 1);
    int w = graphics.getFont().stringWidth(str);
    
    str = "" + (balanceLevel + 1);
    
    groupASprites[1].drawString(graphics, str, 127, 5, 10);
    groupASprites[1].drawString(graphics, strings[176], 128 - w - 2, 5, 10);
    if (!ScreenManager.soundMuted) {
      drawNavHints();
    }
  }
  
  /**
   * Only mode 0 stores its progress: the level at 391+levelIndex and the round score in
   * scoreTable.
   */
  public static final void saveBalance()
  {
    if (gameMode == 0)
    {
      saveData[(391 + levelIndex)] = balanceLevel;
      scoreTable[levelIndex] = scoreSum;
    }
  }
  
  public static final void loadDate()
  {
    Calendar cal = Calendar.getInstance();
    // Field numbers 5, 1, 2, 10 and 9 are Calendar's day of month, year, month, 12-hour hour and
    // AM_PM.
    day = cal.get(5);
    year = cal.get(1);
    month = cal.get(2);
    hour12 = cal.get(10);
    dateString = formatDate();
    amPmVal = cal.get(9);
  }
  
  public static final void saveTime()
  {
    writeInt(448, (int)(System.currentTimeMillis() / 1000L));
  }
  
  /**
   * Builds "<strings[74+month]> d, yyyy". strings must already be loaded, since the month index is
   * zero-based into it.
   */
  public static final String formatDate()
  {
    String dateStr = "";
    dateStr = strings[(74 + month - 0)];
    dateStr = dateStr + " ";
    dateStr = dateStr + day;
    dateStr = dateStr + ", ";
    dateStr = dateStr + year;
    return dateStr;
  }
  
  public static final void setAuxSlot(int idx) {
    digitAccum = idx;
  }
  
  /**
   * The digit keys 0 to 9 map to flag bits 0 to 9, and the lowest pressed digit is used. It is
   * appended to digitAccum, but a result at or above max restarts at the digit alone. With 3
   * stored and max 32, pressing 5 gives 35, which is reset to 5. Returns -1 when no digit is
   * pressed.
   */
  public static final int pickDigit(int max)
  {
    int key = 1;
    int i = 0;
    while (i < 10)
    {
      if ((keyState & key) != 0)
      {
        digitAccum = (digitAccum * 10 + i);
        if (digitAccum >= max) {
          digitAccum = i;
        }
        return digitAccum;
      }
      key <<= 1;
      
      i++;
    }
    return -1;
  }
  
  /**
   * vars[3..4] hold the month digits, vars[5..6] the day and vars[7..10] the year. field 0 or 1
   * clamps the month to 1..12, field 2 or 3 clamps the day, and higher values clamp the year. The
   * month and year paths end by rechecking the day.
   */
  public static final void normalizeDate(int field)
  {
    int y = vars[7] * 1000 + vars[8] * 100 + vars[9] * 10 + vars[10];
    int m = vars[3] * 10 + vars[4];
    int d = vars[5] * 10 + vars[6];
    if (field < 2)
    {
      if (m > 12)
      {
        vars[3] = 1;
        vars[4] = 2;
      }
      else if (m <= 0)
      {
        vars[3] = 0;
        vars[4] = 1;
      }
      normalizeDate(2);
      return;
    }
    if (field < 4)
    {
      if (m == 2)
      {
        int maxd = 28;
        // Gregorian leap rule: a year divisible by 100 but not by 400 gets 28 days in February.
        if (((y % 4 == 0) && (y % 100 != 0)) || (y % 400 == 0)) {
          maxd = 29;
        }
        if (d > maxd) {
          d = maxd;
        } else if (d <= 0) {
          d = 1;
        }
      }
      else if (d > ScreenManager.daysInMonth[(m - 1)])
      {
        d = ScreenManager.daysInMonth[(m - 1)];
      }
      else if (d <= 0)
      {
        d = 1;
      }
      vars[5] = (d / 10);
      vars[6] = (d % 10);
      return;
    }
    if (y > 2020)
    {
      vars[7] = 2;
      vars[8] = 0;
      vars[9] = 2;
      vars[10] = 0;
    }
    else if (y < 1901)
    {
      vars[7] = 1;
      vars[8] = 9;
      vars[9] = 0;
      vars[10] = 1;
    }
    normalizeDate(2);
  }
  
  /**
   * Shows pct+1 percent, with 0 shown as 0, and the progress frame 3+(pct+1)/10. So pct 49 draws
   * frame 8 and "50%".
   */
  public static final void drawPercent(int x, int y, int pct)
  {
    groupASprites[0].paintFrame(graphics, 0, x, y, 0, 0, 0);
    groupASprites[0].paintFrame(graphics, 3 + (pct + 1) / 10, x, y, 0, 0, 
      0);
    groupASprites[1].setPalette(1);
    groupASprites[1].drawString(graphics, "" + (pct > 0 ? pct + 1 : 0) + "%", x, 
      y + 3, 17);
  }
  
  /**
   * Builds a random puzzle into dst at dstOff. It picks a board of the tier that spawnTable gives
   * for tier, recolours it with a shuffled colour permutation, and applies one of the four
   * transforms. dst must also hold the scratch area at index 52, which is up to 16 cells.
   */
  public static final void buildBoard(int[] dst, int dstOff, int tier)
  {
    int level = tier;
    loopIdx = 0;
    while (loopIdx < spawnTable.length - 1)
    {
      if (spawnTable[(loopIdx + 1)][0] > level + 1)
      {
        level = spawnTable[loopIdx][1];
        break;
      }
      loopIdx += 1;
    }
    pickIdx = randomRange(boardIndexTable[level], 
      boardIndexTable[(level + 1)] - 1);
    vars[121] = pickIdx;
    
    // The stored length picks the side: 4, 9 or 16 cells give 2, 3 or 4. Every later board loop
    // reads the side from vars[102].
    switch (boardTable[pickIdx].length)
    {
    case 4: 
      vars[102] = 2;
      break;
    case 9: 
      vars[102] = 3;
      break;
    case 16: 
     vars[102] = 4;
      break;
    }
    for (idx = 0; idx < 5; idx += 1) {
      permutation[idx] = idx;
    }
    for (idx = 0; idx < 5; idx += 1)
    {
      tmp = (random.nextInt() & 0xFFFF) % 5;
      tmp2 = permutation[idx];
      permutation[idx] = permutation[tmp];
      permutation[tmp] = tmp2;
    }
    idx = 0;
    while (idx < vars[102] * vars[102])
    {
      dst[(dstOff + idx)] = packCell(permutation[getCellColor(boardTable[vars[121]][idx])], 
        getCellShape(boardTable[vars[121]][idx]));
      idx += 1;
    }
    // The transform copies the board to 52 and works there, because rotateBoard needs its source
    // left intact. The result is then copied back.
    fillBoardRow(dst, dstOff, 52, vars[102], (random.nextInt() & 0xFFFF) % 4);
    idx = 0;
    while (idx < vars[102] * vars[102])
    {
      dst[(dstOff + idx)] = dst[(52 + idx)];
      idx += 1;
    }
  }
  
  /**
   * Copies a size-by-size board from srcOff to dstOff and transforms the copy in place. op 0
   * mirrors it, 1 flips it, 2 rotates it clockwise and flips it, and 3 rotates it and mirrors it.
   * Rotation reads the untouched source block, so the two offsets must not overlap.
   */
  public static final void fillBoardRow(int[] src, int srcOff, int dstOff, int size, int op)
  {
    idx = 0;
    while (idx < size * size)
    {
      src[(dstOff + idx)] = src[(srcOff + idx)];
      idx += 1;
    }
    switch (op)
    {
    case 0: 
      mirrorBoard(src, dstOff, size);
      break;
    case 1: 
      flipBoard(src, dstOff, size);
      break;
    case 2: 
      rotateBoard(src, srcOff, dstOff, size);
      flipBoard(src, dstOff, size);
      break;
    case 3: 
      rotateBoard(src, srcOff, dstOff, size);
      mirrorBoard(src, dstOff, size);
    }
  }
  
  /**
   * Writes to dstOff a board that differs from srcOff and, unless prevOff is -1, from prevOff. Up
   * to three tries use a colour swap or a whole-board transform. Then, with chance prob or when
   * still not valid, it falls back to single-cell shape changes until valid. At level 30, prob 28
   * means a colour swap when the roll is 36 or more, which is 64 percent.
   */
  public static final void shuffleBoard(int[] data, int srcOff, int dstOff, int prevOff, int size, int level)
  {
    int prob = 0;
    loopIdx = 0;
    while (loopIdx < spawnTable.length - 1)
    {
      if (spawnTable[(loopIdx + 1)][0] > level + 1)
      {
        prob = spawnTable[loopIdx][2] - 
          (level - spawnTable[loopIdx][0]) * spawnTable[loopIdx][3];
        break;
      }
      loopIdx += 1;
    }
    idx = 0;
    while (idx < 5) {
      permutation[idx] = -1;
      idx += 1;
    }
    idx = 0;
    while (idx < size * size)
    {
      permutation[getCellColor(data[(srcOff + idx)])] = 
        getCellColor(data[(srcOff + idx)]);
      idx += 1;
    }
    tmp = 0;
    idx = 0;
    while (idx < 5) {
      if (permutation[idx] != -1) {
        tmp += 1;
      }
      idx += 1;
    }
    // Counts the colours present. A single-colour board cannot be changed by swapping colours, so
    // it always takes the transform branch.
    int colorCount = tmp;
    
    int attempts = 0;
    do
    {
      idx = 0;
      while (idx < size * size)
      {
        data[(dstOff + idx)] = data[(srcOff + idx)];
        idx += 1;
      }
      if ((colorCount != 1) && 
        ((random.nextInt() & 0xFFFF) % 100 >= (100 - prob) / 2))
      {
        mutateColors(data, dstOff, size);
      }
      else
      {
        scrambleBoard(data, srcOff, dstOff, size);
      }
    } while ((++attempts < 3) && (!isValidBoard(data, srcOff, dstOff, prevOff, size)));
    // A valid transformed board is kept unless the 0..99 roll is below prob.
    if ((isValidBoard(data, srcOff, dstOff, prevOff, size)) && (
      (random.nextInt() & 0xFFFF) % 100 >= prob)) {
      return;
    }
    do
    {
      idx = 0;
      while (idx < size * size)
      {
        data[(dstOff + idx)] = data[(srcOff + idx)];
        idx += 1;
      }
      mutateCell(data, dstOff, size);
      // Below level 10, two cells change, giving a larger difference.
      if (level < 10) {
        mutateCell(data, dstOff, size);
      }
    } while (!isValidBoard(data, srcOff, dstOff, prevOff, size));
  }
  
  /**
   * Reverses each row, then relabels the shapes 1 to 2 and 3 to 4 and back, so shapes follow the
   * flip. Shape 0 and any shape over 4 keep their label.
   */
  public static final void flipBoard(int[] data, int off, int size)
  {
    for (rowIdx = 0; rowIdx < size; rowIdx += 1) {
      for (idx = 0; idx < size / 2; idx += 1)
      {
        tmp = data[(off + rowIdx * size + idx)];
        data[(off + rowIdx * size + idx)] = 
          data[(off + rowIdx * size + size - idx - 1)];
        data[(off + rowIdx * size + size - idx - 1)] = tmp;
      }
    }
    idx = 0;
    while (idx < size * size)
    {
      switch (getCellShape(data[(off + idx)]))
      {
      case 0: 
        data[(off + idx)] = (0x0 | data[(off + idx)] & 0xF0);
        break;
      case 1: 
        data[(off + idx)] = (0x2 | data[(off + idx)] & 0xF0);
        break;
      case 2: 
        data[(off + idx)] = (0x1 | data[(off + idx)] & 0xF0);
        break;
      case 3: 
        data[(off + idx)] = (0x4 | data[(off + idx)] & 0xF0);
        break;
      case 4: 
        data[(off + idx)] = (0x3 | data[(off + idx)] & 0xF0);
      }
      idx += 1;
    }
  }
  
  /**
   * Reverses each column, turning the board upside down, and relabels shapes 1 to 3 and 2 to 4 and
   * back.
   */
  public static final void mirrorBoard(int[] data, int off, int size)
  {
    for (idx = 0; idx < size; idx += 1) {
      for (rowIdx = 0; rowIdx < size / 2; rowIdx += 1)
      {
        tmp = data[(off + rowIdx * size + idx)];
        data[(off + rowIdx * size + idx)] = 
          data[(off + (size - 1 - rowIdx) * size + idx)];
        data[(off + (size - 1 - rowIdx) * size + idx)] = tmp;
      }
    }
    idx = 0;
    while (idx < size * size)
    {
      switch (getCellShape(data[(off + idx)]))
      {
      case 0: 
        data[(off + idx)] = (0x0 | data[(off + idx)] & 0xF0);
        break;
      case 1: 
        data[(off + idx)] = (0x3 | data[(off + idx)] & 0xF0);
        break;
      case 2: 
        data[(off + idx)] = (0x4 | data[(off + idx)] & 0xF0);
        break;
      case 3: 
        data[(off + idx)] = (0x1 | data[(off + idx)] & 0xF0);
        break;
      case 4: 
        data[(off + idx)] = (0x2 | data[(off + idx)] & 0xF0);
      }
      idx += 1;
    }
  }  
  
  /**
   * Rotates clockwise: the cell at row r, column c moves to row c, column size-1-r. A 2 by 2 block
   * [a b; c d] becomes [c a; d b]. Shapes are relabelled 1 to 3, 3 to 4, 4 to 2 and 2 to 1.
   */
  public static final void rotateBoard(int[] src, int srcOff, int dstOff, int size)
  {
    for (rowIdx = 0; rowIdx < size; rowIdx += 1) {
      for (idx = 0; idx < size; idx += 1) {
        src[(dstOff + idx * size + size - 1 - rowIdx)] = 
          src[(srcOff + rowIdx * size + idx)];
      }
    }
    idx = 0;
    while (idx < size * size)
    {
      switch (getCellShape(src[(dstOff + idx)]))
      {
      case 0: 
        src[(dstOff + idx)] = (0x0 | src[(dstOff + idx)] & 0xF0);
        break;
      case 1: 
        src[(dstOff + idx)] = (0x3 | src[(dstOff + idx)] & 0xF0);
        break;
      case 2: 
        src[(dstOff + idx)] = (0x1 | src[(dstOff + idx)] & 0xF0);
        break;
      case 3: 
        src[(dstOff + idx)] = (0x4 | src[(dstOff + idx)] & 0xF0);
        break;
      case 4: 
        src[(dstOff + idx)] = (0x2 | src[(dstOff + idx)] & 0xF0);
      }
      idx += 1;
    }
  }
  
  /**
   * Compares two boards cell by cell. A cell whose first-board shape is 5 matches anything.
   */
  public static final boolean boardsMatch(int[] data, int off1, int off2, int size)
  {
    idx = 0;
    while (idx < size * size)
    {
      if (((getCellShape(data[(off1 + idx)]) != getCellShape(data[(off2 + idx)])) || 
        (getCellColor(data[(off1 + idx)]) != getCellColor(data[(off2 + idx)]))) && 
        (getCellShape(data[(off1 + idx)]) != 5)) {
        return false;
      }
      idx += 1;
    }
    return true;
  }
  
  /**
   * A cell packs its colour in bits 4 to 7 and its shape in bits 0 to 3, so colour 3 with shape 2
   * is 0x32.
   */
  public static final int getCellColor(int cell)
  {
    return (cell & 0xF0) >> 4;
  }
  
  public static final int getCellShape(int cell)
  {
    return cell & 0xF;
  }
  
  public static final int packCell(int color, int shape)
  {
    return color << 4 | shape;
  }
  
  /**
   * Starting at a random cell, walks forward with wraparound to the first cell whose shape is not
   * 5, and changes that cell's shape to the next one, from 5 back to 0. A board made only of
   * shape-5 cells would keep this walk going forever.
   */
  public static final void mutateCell(int[] data, int off, int size)
  {
    vars[113] = ((random.nextInt() & 0xFFFF) % (size * size));
    while (getCellShape(data[(off + vars[113])]) == 5)
    {
    vars[113] += 1;
      if (vars[113] >= size * size) {
        vars[113] = 0;
      }
    }
    vars[114] = 
      getCellShape(data[(off + vars[113])]);
    vars[114] += 1;
    if (vars[114] >= 6) {
      vars[114] = 0;
    }
    data[(off + vars[113])] = 
      (data[(off + vars[113])] & 0xF0 | vars[114]);
  }
  
  /**
   * Swaps two different colours that occur on the board across all cells. It does nothing when
   * fewer than two colours appear. The rewrite covers vars[102] squared cells, not size squared.
   */
  public static final void mutateColors(int[] data, int off, int size)
  {
    idx = 0;
    while (idx < 5)
    {
      permutation[idx] = -1;
      idx += 1;
    }
    idx = 0;
    while (idx < size * size)
    {
      permutation[getCellColor(data[(off + idx)])] = getCellColor(data[(off + idx)]);
      idx += 1;
    }
    tmp = 0;
    idx = 0;
    while (idx < 5)
    {
      if (permutation[idx] != -1) {
        tmp += 1;
      }
      idx += 1;
    }
    if (tmp > 1) {
      tmp2 = ((random.nextInt() & 0xFFFF) % 5);
      // Both picks are retried until they hit a colour that is present, and the second until it
      // also differs from the first.
      while (permutation[tmp2] == -1) {
        tmp2 = ((random.nextInt() & 0xFFFF) % 5);
      }
      pickIdx = ((random.nextInt() & 0xFFFF) % 5);
      while ((permutation[pickIdx] == -1) || (pickIdx == tmp2)) {
        pickIdx = ((random.nextInt() & 0xFFFF) % 5);
      }
      tmp = permutation[tmp2];
      permutation[tmp2] = permutation[pickIdx];
      permutation[pickIdx] = tmp;
      idx = 0;
      while (idx < vars[102] * vars[102])
      {
        data[(off + idx)] = packCell(permutation[getCellColor(data[(off + idx)])], 
          getCellShape(data[(off + idx)]));
        idx += 1;
      }
    }
  }
  
  public static final void scrambleBoard(int[] data, int srcOff, int dstOff, int size)
  {
    fillBoardRow(data, srcOff, dstOff, size, (random.nextInt() & 0xFFFF) % 4);
  }
  
  /**
   * True when the new board differs from the source and, unless scratchOff is -1, from that board
   * too. Both comparisons treat shape 5 in the first board as matching anything.
   */
  public static final boolean isValidBoard(int[] data, int srcOff, int dstOff, int scratchOff, int size)
  {
    boolean valid = 
      !boardsMatch(data, srcOff, dstOff, size);
    if ((valid) && (scratchOff != -1)) {
      valid = !boardsMatch(data, scratchOff, dstOff, size);
    }
    return valid;
  }
  
  /**
   * Lays the cells out on a 6-pixel grid. The palette is set from each cell's colour before its
   * shape frame is drawn.
   */
  public static final void drawBoard(int[] board, int off, int x, int y)
  {
    idx = 0;
    while (idx < vars[102] * vars[102])
    {
      groupCSprites[0].setPalette(getCellColor(board[(off + idx)]));
      vars[105] = (idx % vars[102] * 6 + x);
      vars[106] = (idx / vars[102] * 6 + y);
      groupCSprites[0].paintFrame(graphics, getCellShape(board[(off + idx)]), 
    		  vars[105], vars[106], 0, 0, 0);
      idx += 1;
    }
  }
  
  /**
   * Fills an 8-slot row in which 12 marks an empty slot. It places vars[10] distinct random values
   * below sizeTable[vars[10]-3] and then spreads them out. Unfilled slots still hold 12, which is
   * never drawn, so the duplicate check may scan all vars[10] slots. vars[10] must lie between 3
   * and 8.
   */
  public static final void fillBoard(int[] data, int off)
  {
    loopIdx = 0;
    while (loopIdx < 8)
    {
      data[(off + loopIdx)] = 12;
      loopIdx += 1;
    }
    loopIdx = 0;
    while (loopIdx < vars[10])
    {
      do
      {
        flagA = 0;
        rndA = ((random.nextInt() & 0xFFFF) % 
          sizeTable[(vars[10] - 3)]);
        rndB = 0;
        while (rndB < vars[10])
        {
          if (data[(off + rndB)] == rndA) {
            flagA = 1;
          }
          rndB += 1;
        }
      } while (flagA == 1);
      data[(off + loopIdx)] = rndA;
      
      loopIdx += 1;
    }
    // Three values start at slots 0, 2 and 4. A roll of 1 shifts them to 2, 4 and 6, and a roll of
    // 2 moves the third to give 0, 4 and 6.
    if ((vars[10] == 3) && (vars[1] < 10))
    {
      data[(off + 4)] = data[(off + 1)];
      data[(off + 1)] = 12;
      rndA = ((random.nextInt() & 0xFFFF) % 3);
      if (rndA == 1)
      {
        loopIdx = 2;
        while (loopIdx >= 0)
        {
          data[(off + loopIdx * 2 + rndA * 2)] = 
            data[(off + loopIdx * 2)];
          data[(off + loopIdx * 2)] = 12;
          loopIdx -= 1;
        }
      }
      else if (rndA == 2)
      {
        data[(off + 6)] = data[(off + 2)];
        data[(off + 2)] = 12;
      }
    }
    else if ((vars[10] == 4) && (vars[1] < 31))
    {
      data[(off + 4)] = data[(off + 1)];
      data[(off + 1)] = 12;
      data[(off + 6)] = data[(off + 3)];
      data[(off + 3)] = 12;
      rndA = ((random.nextInt() & 0xFFFF) % 2);
      if (rndA != 0)
      {
        loopIdx = 3;
        while (loopIdx >= 0)
        {
          data[(off + loopIdx * 2 + rndA)] = 
            data[(off + loopIdx * 2)];
          data[(off + loopIdx * 2)] = 12;
          loopIdx -= 1;
        }
      }
    }
    else
    {
      // In every other case, eight random swaps scatter the values and the empty slots over the
      // whole row.
      loopIdx = 0;
      while (loopIdx < 8)
      {
        rndA = ((random.nextInt() & 0xFFFF) % 8);
        rndB = data[(off + rndA)];
        data[(off + rndA)] = data[(off + loopIdx)];
        data[(off + loopIdx)] = rndB;
        loopIdx += 1;
      }
    }
  }
  
  /**
   * Builds two variants b and c from row a with placeTiles. If they come out equal, c is rebuilt
   * from a with one random slot raised by 1, where a value above 12 becomes 0. So 11 turns into
   * the empty marker and 12 turns into 0.
   */
  public static final void makeVariant(int[] data, int a, int b, int c)
  {
    placeTiles(data, a, b);
    placeTiles(data, a, c);
    if (boardEquals(data, b, c))
    {
      loopIdx = 0;
      while (loopIdx < 8)
      {
        data[(c + loopIdx)] = data[(a + loopIdx)];
        loopIdx += 1;
      }
      rndA = ((random.nextInt() & 0xFFFF) % 8);
      data[(c + rndA)] += 1;
      if (data[(c + rndA)] > 12) {
        data[(c + rndA)] = 0;
      }
    }
  }
  
  public static final boolean boardEquals(int[] data, int off1, int off2)
  {
    loopIdx = 0;
    while (loopIdx < 8)
    {
      if (data[(off1 + loopIdx)] != data[(off2 + loopIdx)]) {
        return false;
      }
      loopIdx += 1;
    }
    return true;
  }
  
  /**
   * Copies row src to dst and makes vars[32] swaps there, each between two different filled slots.
   * No unordered pair is used twice. Filled slots are counted by rank, so ranks 1 and 2 in
   * [5,12,7,12,3,...] mean positions 2 and 4. Needs at least two filled slots and no more swaps
   * than their pair count, or the retry loop never ends.
   */
  public static final void placeTiles(int[] data, int src, int dst)
  {
    loopIdx = 0;
    while (loopIdx < 8)
    {
      data[(dst + loopIdx)] = data[(src + loopIdx)];
      loopIdx += 1;
    }
    int n = 0;
    
    int[] pairs = new int[vars[32] * 2];
    while (n < vars[32])
    {
      boolean accepted = false;
      while (!accepted)
      {
        accepted = true;
        flagA = -1;
        rndA = ((random.nextInt() & 0xFFFF) % vars[10]);
        do
        {
          rndB = ((random.nextInt() & 0xFFFF) % vars[10]);
        } while (rndB == rndA);
        if (n != 0)
        {
          int i = 0;
          while (i < n)
          {
            if (((pairs[(i * 2 + 0)] == rndA) || 
              (pairs[(i * 2 + 0)] == rndB)) && 
              ((pairs[(i * 2 + 1)] == rndA) || 
              (pairs[(i * 2 + 1)] == rndB))) {
              accepted = false;
            }
            i++;
          }
        }
      }
      pairs[(n * 2 + 0)] = rndA;
      pairs[(n * 2 + 1)] = rndB;
      n += 1;
      loopIdx = 0;
      while (loopIdx < 8)
      {
        if (data[(dst + loopIdx)] != 12)
        {
          flagA += 1;
          if (rndA == flagA) {
            swapPosA = loopIdx;
          }
          if (rndB == flagA) {
            swapPosB = loopIdx;
          }
        }
        loopIdx += 1;
      }
      swapTmp = data[(dst + swapPosA)];
      data[(dst + swapPosA)] = data[(dst + swapPosB)];
      data[(dst + swapPosB)] = swapTmp;
    }
  }
  
  /**
   * Draws one row highlighted when y equals vars[30], with a lead-in line left of x. Slot k is
   * shown at position (k-offset) mod 8, counted from the right. With offset 3, slot 3 lands at
   * x+91 and slot 2 at x. Empty slots are drawn as a line across their 13-pixel cell.
   */
  public static final void drawRow(int x, int y, int[] board, int off, int offset)
  {
    if (y == vars[30])
    {
      graphics.setColor(14840383);
      groupCSprites[0].setPalette(1);
    }
    else
    {
      graphics.setColor(3688257);
      groupCSprites[0].setPalette(0);
    }
    graphics.drawLine(x - 13, y, x, y);
    for (loopIdx = 7; loopIdx >= 0; loopIdx -= 1)
    {
      rndB = (loopIdx >= offset ? loopIdx - offset : loopIdx + (8 - offset));
      if (board[(off + loopIdx)] != 12) {
        groupCSprites[0].paintFrame(graphics, board[(off + loopIdx)] + 98, x + (7 - 
          rndB) * 13, y, 0, 
          0, 0);
      } else {
        graphics.drawLine(x + (7 - rndB) * 13, y, x + (8 - rndB) * 
          13 - 1, y);
      }
    }
  }
  
  /**
   * Sets the hint frames that drawNavHints draws and clears the last navigation key.
   */
  public static final void setPending(int ax, int ay)
  {
    pendingX = ax;
    pendingY = ay;
    navState = 0;
  }
  
  public static final int getNav()
  {
    return navState;
  }
  
  /**
   * Records which navigation flag is down this frame: 0x1000 (code 7) gives 1 and 0x2000 (code 6)
   * gives 2. Any other frame sets it to 0.
   */
  public static final boolean checkNav()
  {
    if ((keyState | keyState2) != 0)
    {
      if ((keyState & 0x1000) != 0)
      {
        navState = 1;
        return true;
      }
      if ((keyState & 0x2000) != 0)
      {
        navState = 2;
        return true;
      }
    }
    navState = 0;
    return false;
  }
  
  /**
   * Values -1 to -4 draw frames 0 to 3, pendingX at the right corner and pendingY at the left.
   * Anything else draws nothing.
   */
  public static final void drawNavHints()
  {
    groupASprites[1].setPalette(1);
    if ((pendingX < 0) && (pendingX > -5)) {
      groupASprites[6].paintFrame(graphics, -pendingX - 1, 
        120, 152, 0, 0, 0);
    }
    if (pendingY >= 0) {
      return;
    }
    if (pendingY > -5) {
      groupASprites[6].paintFrame(graphics, -pendingY - 1, 0, 152, 0, 0, 0);
    }
  }
  
  /**
   * Picks a face frame from t in thirds, then draws each hand as a diamond of two triangles. The
   * long hand is 18 pixels with sides 6 pixels out at ±15 degrees. The short hand is 14 pixels
   * with sides 4 pixels out at ±30 degrees. A position of 0 points up because of the -90 degree
   * offset, and 3 points right, putting the long tip at x+18.
   */
  public static final void drawClock(int x, int y, int shortHand, int longHand, int t)
  {
    int face = 0;
    if (t < 33) {
      face = 0;
    } else if (t < 66) {
      face = 1;
    } else {
      face = 2;
    }
    switch (face)
    {
    case 0: 
      groupCSprites[0].paintFrame(graphics, 0, x, y, 0, 0, 0);
      break;
    case 2: 
      groupCSprites[0].paintFrame(graphics, 2, x, y, 0, 0, 0);
      break;
    default: 
      groupCSprites[0].paintFrame(graphics, 1, x, y, 0, 0, 0);
    }
    int angle = longHand * 30 - 90;
    if (angle > 6) {
      x++;
    }
    int BIG = 18;
    int SMALL = 6;
    // Mode 1 of sineScaled gives the cosine for x and mode 0 the sine for y. Shifting right by 10
    // removes the 1024 scale.
    int hx = x + (BIG * sineScaled(1, 
      angle) >> 10);
    int hy = y + (BIG * sineScaled(0, 
      angle) >> 10);
    int lhx = x + (SMALL * sineScaled(1, 
      angle - 15) >> 10);
    int lhy = y + (SMALL * sineScaled(0, 
      angle - 15) >> 10);
    int rhx = x + (SMALL * sineScaled(1, 
      angle + 15) >> 10);
    int rhy = y + (SMALL * sineScaled(0, 
      angle + 15) >> 10);
    
    graphics.setColor(9637917);
    graphics.fillTriangle(x, y, lhx, lhy, rhx, rhy);
    graphics.fillTriangle(hx, hy, lhx, lhy, rhx, rhy);
    
    angle = shortHand * 30 - 90;
    
    hx = x + (14 * sineScaled(1, angle) >> 10);
    hy = y + (14 * sineScaled(0, angle) >> 10);
    angle -= 30;
    lhx = x + (4 * sineScaled(1, angle) >> 10);
    lhy = y + (4 * sineScaled(0, angle) >> 10);
    angle += 60;
    rhx = x + (4 * sineScaled(1, angle) >> 10);
    rhy = y + (4 * sineScaled(0, angle) >> 10);
    graphics.setColor(0);
    graphics.fillTriangle(x, y, lhx, lhy, rhx, rhy);
    graphics.fillTriangle(hx, hy, lhx, lhy, rhx, rhy);
  }
  
  /**
   * With hideTabs true, a highlight bar and two arrows are drawn that shift outwards every 8
   * frames. The two numbers always sit beside strings[245] and strings[246].
   */
  public static final void drawYesNo(int x, int y, int selYes, int selNo, boolean hideTabs)
  {
    if (hideTabs)
    {
      graphics.setColor(highlightColor);
      graphics.fillRect(12, y, 102, 11);
      drawSprite(groupASprites[4], 2, 7, y + 5, -2, 0, 
    		  8);
      drawSprite(groupASprites[4], 3, 119, y + 5, 2, 0, 
    		  8);
    }
    groupASprites[2].setPalette(1);
    groupASprites[2].drawString(graphics, strings[245], 59, y + 1, 24);
    groupASprites[2].drawString(graphics, strings[246], 97, y + 1, 24);
    groupASprites[2].setPalette(3);
    groupASprites[2].drawNumber(graphics, selYes, 43, y + 1, 24);
    groupASprites[2].drawNumber(graphics, selNo, 74, y + 1, 24);
  }
  
  /**
   * Moves selectedBtn with wraparound: (selectedBtn+maxPick)%maxPick turns -1 into maxPick-1. It
   * starts in the middle, at (maxPick-1)/2, so 4 choices start at 1. aXis 0 uses the sideways keys
   * and 1 the up and down keys. It always returns false, so selection is read through
   * isMenuChoice.
   */
  public static final boolean handleMenuPick(int aXis, int maxPick)
  {
    if (selectedBtn == -1) {
      selectedBtn = ((maxPick - 1) / 2);
    }
    if ((keyState | keyState2) != 0)
    {
      if (((aXis == 0) && ((keyState & 0x8010) != 0)) || (
        (aXis == 1) && ((keyState & 0x4004) != 0))) {
        selectedBtn -= 1;
      } else if (((aXis == 0) && ((keyState & 0x10040) != 0)) || (
        (aXis == 1) && ((keyState & 0x20100) != 0))) {
        selectedBtn += 1;
      }
      selectedBtn = ((selectedBtn + maxPick) % maxPick);
      if (timerLimit - timerElapsed / 1000 > 15) {
        // Sound 12 is kept for keys that neither move, select nor navigate, and only while more
        // than 15 seconds remain.
        if (
          (((keyState & 0x40020) == 0) && 
          (getNav() == 0) && (
          ((aXis == 0) && ((keyState & 0x8010) == 0) && (
          (keyState & 0x10040) == 0)) || (
          (aXis == 1) && ((keyState & 0x4004) == 0) && ((keyState & 0x20100) == 0))))) {
          playSound(12);
        }
      }
    }
    return false;
  }
  
  /**
   * Answering scores right away: advanceBalance runs with the result, so each call counts as one
   * answer.
   */
  public static final boolean isMenuChoice(int n)
  {
    boolean correct = selectedBtn == n;
    advanceBalance(correct);
    return correct;
  }
  
  public static final void drawBox(int x, int y, int w, int h)
  {
    graphics.setColor(15663103);
    graphics.fillRect(x, y, w, h);
    graphics.setColor(3394764);
    graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
  }
  
  /**
   * Adds frame time to subTick, and once it reaches 60 ms takes the latest frameDelta off
   * timeLeft. At 83 ms frames, every frame removes 83. Thresholds at 4000, 3000, 2000 and 1000
   * play one warning each, and only one branch runs per call. It returns true after stage 4 once
   * time has run out, resetting the countdown and clearing pauseFlag.
   */
  public static final boolean tickTimer()
  {
    subTick = ((int)(subTick + frameDelta));
    if (subTick >= 60)
    {
      timeLeft = ((int)(timeLeft - frameDelta));
      subTick = 0;
    }
    if ((timeLeft <= 4000) && (stage == 0))
    {
      stopSound();
      
      playSound(3);
      stage = 1;
    }
    else if ((timeLeft <= 3000) && (stage == 1))
    {
      stopSound();
      
      playSound(3);
      stage = 2;
    }
    else if ((timeLeft <= 2000) && (stage == 2))
    {
      stopSound();
      
      playSound(3);
      stage = 3;
    }
    else if ((timeLeft <= 1000) && (stage == 3))
    {
      playSound(4);
      stage = 4;
    }
    else if (timeLeft <= 0)
    {
      subTick = 0;
      timeLeft = 0;
      stage = 0;
      pauseFlag = false;
      return true;
    }
    return false;
  }
  
  /**
   * Ends after 1000 ms in total or on any key, then returns true and resets for the next wait.
   * While it is running, drawSprite draws without its blink offset.
   */
  public static final boolean tickWait()
  {
    waiting = true;
    
    waitTimer = ((int)(waitTimer + frameDelta));
    if ((waitTimer < 1000) && ((keyState | keyState2) == 0)) {
      return false;
    }
    waitTimer = 0;
    waiting = false;
    
    return true;
  }
  
  /**
   * Mode 0 counts a finished session for all four levels, and other modes only for levelIndex.
   * Each counter at 444+i stops at 15. Reaching 5 or 10 sets bit i*3+count/5 in the short at 441,
   * so level 2 reaching 10 sets bit 8, and opens the prompt with strings[213]. unlockFlags keeps
   * the value from before this call, which drawUnlocks relies on.
   */
  public static final boolean checkUnlocks()
  {
    boolean unlocked = false;
    int first;
    int max;
    if (gameMode == 0)
    {
      first = 0;
      max = 3;
    }
    else
    {
      first = max = levelIndex;
    }
    unlockFlags = readShort(441);
    for (int i = first; i < max + 1; i++)
    {
      int idx = 444 + i;
      int count = readByte(idx);
      if (count < 15) {
        count++;
      }
      writeByte(idx, count);
      if ((count == 5) || (count == 10))
      {
        unlockBit = (0 + i * 3 + count / 5);
        writeShort(441, readShort(441) | 1 << unlockBit);
        startGame(0, strings[213]);
        unlocked = true;
      }
    }
    // The updated counters are written to the record store immediately, together with a new save
    // time.
    saveGame(true);
    return unlocked;
  }
  
  /**
   * Values up to 1000 show strings[70] instead of a number. Larger values show whole thousands, so
   * 4500 shows 4. In state 23 a heading is added.
   */
  public static final void drawNumberBox(int n)
  {
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.fillRect(40, 58, 48, 44);
    graphics.setColor(0);
    graphics.drawRect(40, 58, 47, 43);
    if (n <= 1000)
    {
      groupASprites[2].setPalette(2);
      groupASprites[2].drawString(graphics, strings[70], 64, 
        80, 3);
      groupASprites[1].setPalette(1);
    }
    else
    {
      groupASprites[1].setPalette(1);
      groupASprites[1].drawNumber(graphics, n / 1000, 64, 
        80, 3);
    }
    if (eventList[queueHead] == 23)
    {
      groupASprites[1].setPalette(1);
      groupASprites[1].drawString(graphics, strings[169], 64, 18, 
        1);
    }
  }
  
  /**
   * Advances the prompt animation. Any key cancels it, sets the right hint to hidden and the left
   * to frame 0, and returns true.
   */
  public static final boolean handleBackKey()
  {
    tickPrompt();
    if ((keyState | keyState2) != 0)
    {
      resetPrompt();
      setPending(-5, -1);
      return true;
    }
    return false;
  }
  
  /**
   * Mode 0 shows the timed instruction screen and pages it through helpTextFrame. Other modes page
   * strings[helpTextId] inside a box. Unless hideTabs is set, the prompt animation and the
   * blinking line are drawn as well.
   */
  public static final void drawLevelMenu(boolean hideTabs)
  {
    if (gameMode == 0)
    {
      if (drawTimedPrompt(helpTextFrame))
      {
        helpTextFrame += 1;
        return;
      }
      helpTextFrame = 0;
      return;
    }
    drawBox(8, 30, 112, 77);
    groupASprites[1].setPalette(1);
    GameConfig.textCached = false;
    if (groupASprites[1].drawWrappedString(graphics, strings[helpTextId], 64, 
      68, 105, 70, helpTextFrame, true) > 0)
    {
      helpTextFrame += 1;
    }
    else
    {
      helpTextFrame = 0;
    }
    if (!hideTabs)
    {
      drawPromptSprites();
      groupASprites[1].setPalette(1);
      drawBlinkingText(groupASprites[1], 64, 123, 33);
    }
  }
  
  /**
   * Lists unlocks earned by the last checkUnlocks. A level whose counter sits at 5 or 10 and whose
   * bit was clear in the earlier unlockFlags has its name, strings[unlockBit], drawn 10 pixels
   * below the previous one.
   */
  public static final void drawUnlocks()
  {
    groupASprites[1].setPalette(1);
    groupASprites[1].drawString(graphics, strings[211], 64, 20, 17);
    groupASprites[1].setPalette(1);
    groupASprites[1].drawString(graphics, strings[212], 64, 33, 17);
    groupASprites[1].setPalette(1);
    int y = 55;
    for (int i = 0; i < 4; i++)
    {
      byte count = readByte(444 + i);
      if ((count == 5) || (count == 10))
      {
        unlockBit = (0 + i * 3 + count / 5);
        if ((unlockFlags & 1 << unlockBit) == 0)
        {
          groupASprites[1].drawString(graphics, strings[(0 + unlockBit)], 
            64, y, 17);
          y += 10;
        }
      }
    }
  }
  
  /**
   * Reads the sections of the data file in a fixed order from readPos. Each of the 124 boards is
   * stored as a length byte followed by that many cell bytes. A different section order or board
   * count in the file would misalign every later read.
   */
  public static final void loadDataTables(byte[] data)
  {
    alphaBytes = readBytes(data, 9);
    betaBytes = readBytes(data, 30);
    gammaBytes = readBytes(data, 21);
    alphaShorts = readShorts(data, 47);
    betaShorts = readShorts(data, 7);
    deltaBytes = readBytes(data, 20);
    
    boardTable = new byte[124][];
    for (int i = 0; i < 124; i++)
    {
      // The length byte is signed, which holds for the 4, 9 and 16 cell sizes read back in
      // buildBoard.
      byte len = data[(BrainGameCanvas.readPos++)];
      boardTable[i] = readBytes(data, len);
    }
    boardIndexTable = readBytes(data, 8);
    dataShortRead = readShorts(data, 20);
  }
  
  /**
   * Copies count bytes starting at readPos and advances it. Reading past the end of data throws.
   */
  public static final byte[] readBytes(byte[] data, int count)
  {
    byte[] values = new byte[count];
    System.arraycopy(data, readPos, values, 0, count);
    readPos += count;
    return values;
  }
  
  public static final short[] readShorts(byte[] data, int count)
  {
    short[] values = new short[count];
    for (int i = 0; i < count; i++) {
      values[i] = readShortValue(data, i * 2 + readPos);
    }
    readPos += count * 2;
    return values;
  }
  
  /**
   * Big-endian, sign-extended to short, so 0xFF 0xFE reads as -2. The save-buffer helpers below
   * are little-endian instead.
   */
  public static final short readShortValue(byte[] data, int off)
  {
    return (short)((data[off] & 0xFF) << 8 | 
      data[(off + 1)] & 0xFF);
  }
  
  /**
   * When save byte 443 is 1, goes straight to whenEz and shows only the left hint. Otherwise it
   * goes to whenNotEz with a random help text, 255+2k for k in 0..22, which gives the odd ids 255
   * to 299. Modes other than 0 also start the prompt with strings[233].
   */
  public static final void openScreen(int whenEz, int whenNotEz)
  {
    if (saveData[443] == 1)
    {
      nextScreen = whenEz;
      setPending(-5, -1);
      return;
    }
    nextScreen = whenNotEz;
    helpTextId = (255 + (randomRange(0, 22) << 1));
    helpTextFrame = 0;
    if (gameMode != 0) {
      startGame(0, strings[233]);
    }
    setPending(-5, -5);
  }
  
  public static final void swap(int[] arr, int a, int b)
  {
    int tmp = arr[a];
    arr[a] = arr[b];
    arr[b] = tmp;
  }
  
  /**
   * Fills order[0..count-1] with 0 to count-1, then swaps each position with a random one. order
   * has 20 slots, so count must not exceed 20.
   */
  public static final void shuffleOrder(int count)
  {
    for (int i = 0; i < count; i += 1) {
      order[i] = i;
    }
    for (int i = 0; i < count; i += 1)
    {
      swap(order, i, randomRange(0, count - 1));
    }
  }
  
  /**
   * Draws vars[53] items around the base point vars[54], vars[55]. The first sits 7 pixels left of
   * it unless there are exactly 2, the last sits on the base x, and the rest sit 14 pixels left.
   * For item i, a 3-bit field of vars[46] at shift base-3i picks the vars[12..] entry, offset by
   * vars[1]*4.
   */
  public static final void drawLives(int base)
  {
    for (int i = 0; i < vars[53]; i++)
    {
      if ((i == 0) && (vars[53] != 2)) {
        vars[51] = (vars[54] - 7);
      } else if (vars[53] - i == 1) {
        vars[51] = vars[54];
      } else {
        vars[51] = (vars[54] - 14);
      }
      if ((i == 0) && (vars[53] == 3)) {
        vars[52] = (vars[55] - 22);
      } else {
        vars[52] = (vars[55] - 11);
      }
      groupCSprites[0].paintFrame(graphics, vars[12 + (vars[46] >> 
        base - 3 * i & 0x7) - 1] + vars[1] * 4, vars[51], vars[52], 0, 0, 0);
    }
  }
  
  /**
   * Returns a value from 88 to 105 chosen by the result. A lead of up to 5 gives 96 or 97, a
   * larger lead 98 or 99, and a tie 94 or 95. When behind, a 1-in-3 roll gives 100+wrong/20,
   * capped at 105. Otherwise the value is 88+2*((wrong-correct-1)/5) plus 0 or 1, so 3 correct
   * against 10 wrong gives 90 or 91.
   */
  public static final int randomTier(int correct, int wrong)
  {
    if (correct > wrong)
    {
      int diff = correct - wrong;
      return (diff <= 5 ? 96 : 98) + ((random.nextInt() & 0x7FFFFFFF) % 2 + 0);
    }
    if (correct == wrong) {
      return 94 + ((random.nextInt() & 0x7FFFFFFF) % 2 + 0);
    }
    if ((random.nextInt() & 0x7FFFFFFF) % 3 + 0 == 0)
    {
      if (wrong < 99) {
        return 100 + wrong / 20;
      }
      return 105;
    }
    int diff = (wrong - correct - 1) / 5;
    return 88 + diff * 2 + ((random.nextInt() & 
      0x7FFFFFFF) % 2 + 0);
  }
  
  /**
   * Inclusive on both ends. Masking the sign bit keeps the remainder non-negative. max must be at
   * least min, or the divisor is zero or negative.
   */
  public static final int randomRange(int min, int max)
  {
    int val = (random.nextInt() & 0x7FFFFFFF) % (max - min + 1) + min;
    return val;
  }
  
  /**
   * Returns sin (mode 0) or cos (mode 1) times 1024 for angles from -360 to 720, folded onto the
   * table's first quarter. For cos 120, the angle folds to 60 with the sign flipped, and 90-60=30
   * reads entry 6 to give -512. Angles that are not multiples of 5 round down to the entry below.
   */
  public static final int sineScaled(int mode, int degrees)
  {
    int positive = 1;
    if (degrees < 0) {
      degrees += 360;
    }
    if (degrees > 360) {
      degrees -= 360;
    }
    if (degrees >= 180)
    {
      degrees -= 180;
      positive = -1;
    }
    if (degrees > 90)
    {
      degrees = 180 - degrees;
      if (mode == 1) {
        positive *= -1;
      }
    }
    if (mode == 1) {
      degrees = 90 - degrees;
    }
    return positive * sineTable[(degrees / 5)];
  }
  
  /**
   * A reset also rewrites the header fields. Every call zeroes bytes 21 to 487 and writes the
   * starting unlock flags, but keeps bytes 0 to 20.
   */
  public static final void initSave(boolean reset)
  {
    if (reset)
    {
      writeByte(18, 1);
      writeString(7, "");
      writeByte(13, 2);
      writeShort(14, 1900);
      writeByte(16, 1);
      writeByte(17, 1);
    }
    for (int i = 21; i < 488; i++) {
      saveData[i] = 0;
    }
    writeShort(441, 585);
  }
  
  public static final void writeByte(int idx, int val)
  {
    saveData[idx] = ((byte)val);
  }
  
  public static final byte readByte(int idx)
  {
    return saveData[idx];
  }
  
  /**
   * Little-endian: low byte first. readShort reverses this and sign-extends, so 0xFFFF reads back
   * as -1.
   */
  public static final void writeShort(int idx, int val)
  {
    saveData[idx] = ((byte)(val & 0xFF));
    saveData[(idx + 1)] = ((byte)(val >> 8 & 0xFF));
  }
  
  public static final short readShort(int idx)
  {
    return (short)((saveData[idx] & 0xFF) + ((saveData[(idx + 1)] & 
      0xFF) << 8));
  }
  
  public static final void writeInt(int idx, int val)
  {
    saveData[idx] = ((byte)(val & 0xFF));
    saveData[(idx + 1)] = ((byte)(val >> 8 & 0xFF));
    saveData[(idx + 2)] = ((byte)(val >> 16 & 0xFF));
    saveData[(idx + 3)] = ((byte)(val >> 24 & 0xFF));
  }
  
  public static final int readInt(int idx)
  {
    return (saveData[idx] & 0xFF) + ((saveData[(idx + 1)] & 0xFF) << 8) + ((saveData[(idx + 2)] & 
      0xFF) << 16) + ((saveData[(idx + 3)] & 0xFF) << 24);
  }
  
  /**
   * Stores exactly six bytes, each character minus 32, padded with 0. A space becomes 0, so
   * readString stops at it, and 'A' is stored as 33.
   */
  public static final void writeString(int idx, String str)
  {
    for (int i = 0; i < 6; i++)
    {
      if (i >= str.length()) {
        writeByte(idx, 0);
      } else {
        writeByte(idx, str.charAt(i) - ' ');
      }
      idx += 1;
    }
  }
  
  public static final String readString(int idx)
  {
    String val = "";
    int i = 0;
    while ((i < 6) && (readByte(idx) != 0))
    {
      val = val + (char)(readByte(idx) + 32);
      
      i += 1;
      idx += 1;
    }
    return val;
  }
  
  /**
   * The buffer lives in record 1 of the store. With an empty store, a load returns false, which
   * makes initGame write defaults, and a save adds the first record. A save stamps the time at 448
   * before writing. Any exception closes the store and returns false.
   */
  public static final boolean saveGame(boolean toSave)
  {
    RecordStore store = null;
    try
    {
      store = 
        RecordStore.openRecordStore("/brain.sav", true);
      if (store.getNumRecords() <= 0)
      {
        if (!toSave)
        {
          store.closeRecordStore();
          return false;
        }
        store.addRecord(saveData, 0, 488);
      }
      else
      {
        if (toSave)
        {
          saveTime();
          store.setRecord(1, saveData, 0, 488);
        }
        else
        {
          store.getRecord(1, saveData, 0);
        }
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception closeEx) {}
      }
      return false;
    }
    return true;
  }
  
  /**
   * disposeSound clears soundBank, so the new bank from the last load slots is installed only
   * after it runs.
   */
  static final void releaseAssets()
  {
    disposeSound();
    soundBank = extraObjs;
    extraObjs = null;
    System.gc();
  }
  
  /**
   * 400 is the Player STARTED state. The flag makes resumeMusic restart only a player that this
   * method stopped.
   */
  static final void pauseSound()
  {
    if ((soundEnabled) && (midiPlayer != null) && 
      (midiPlayer.getState() == 400)) {
      try
      {
        midiPlayer.stop();
        soundHeld = true;
      }
      catch (Exception e) {}
    }
  }
  
  static final void resumeMusic()
  {
    if ((soundHeld) && (soundEnabled) && (midiPlayer != null)) {
      try
      {
        midiPlayer.start();
        soundHeld = false;
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Creates a new Player for every sound from soundBank[soundIdx]. Nothing plays when sound is off
   * or muted, when a higher-priority sound is running, or when the same sound is still running.
   */
  static final void playSound(int soundIdx)
  {
    if ((soundIdx < 0) || (!soundEnabled) || (ScreenManager.soundMuted)) {
      return;
    }
    // a playing sound is only interrupted by one of at least equal priority
    if ((midiPlayer != null) && (currentSound >= 0) && 
      (midiPlayer.getState() == 400) && 
      (soundPriorities[soundIdx] < soundPriorities[currentSound])) {
      return;
    }
    if ((midiPlayer != null) && (soundIdx == currentSound) && 
      (midiPlayer.getState() == 400)) {
      return;
    }
    if (midiPlayer != null) {
      stopSound();
    }
    currentSound = soundIdx;
    try
    {
      byte[] soundData = (byte[])soundBank[currentSound];
      // "RIFF" header marks a wave file, anything else is played as MIDI
      if ((soundData[0] == 82) && (soundData[1] == 73) && (soundData[2] == 70) && (soundData[3] == 70)) {
        midiPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData), 
          "audio/x-wav");
      } else {
        midiPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData), 
          "audio/midi");
      }
      midiPlayer.prefetch();
      midiPlayer.realize();
      midiPlayer.start();
      System.out.println("Current Sound Playing: " + currentSound);
      Thread.yield();
    }
    catch (Exception e) {}
  }

  /**
   * Stops a running player, releases a prefetched one (state 300), then closes it. Leaving
   * midiPlayer null lets the next playSound start fresh.
   */
  static final void stopSound()
  {
    try
    {
      if (midiPlayer == null) {
        return;
      }
      if (midiPlayer.getState() == 400) {
        midiPlayer.stop();
      }
      if (midiPlayer.getState() == 300) {
        midiPlayer.deallocate();
      }
      midiPlayer.close();
      midiPlayer = null;
    }
    catch (Exception e) {}
  }
  
  /**
   * Unlike stopSound, this also forgets the current sound id and the sound data. Each release step
   * has its own try block, so a failure in one still lets the later ones run.
   */
  static final void disposeSound()
  {
    currentSound = -1;
    soundBank = null;
    if (midiPlayer == null) {
      return;
    }
    try
    {
      midiPlayer.stop();
    }
    catch (Exception e) {}
    try
    {
      midiPlayer.deallocate();
    }
    catch (Exception e) {}
    try
    {
      midiPlayer.close();
    }
    catch (Exception e) {}
    midiPlayer = null;
    System.gc();
  }
  
  static final void clearPlayer()
  {
    midiPlayer = null;
  }
  
  /**
   * Resets the queue and input, loads the save, or creates defaults when there is none, and queues
   * state 3. Because state 3 is pushed with loading, the queue becomes 1, 0, 3, and state 1 runs
   * first.
   */
  public static final void initGame()
  {
    gameMode = -1;
    subLevel = -1;
    subMode = -1;
    levelIndex = 5;
    ScreenManager.selectedGame = 5;
    queueHead = 0;
    queueTail = 0;
    queueCount = 0;
    redrawFlag = false;
    reloadFlag = true;
    eventList = new int[32];
    order = new int[20];
    for (int i = 0; i < 32; i++) {
      eventList[i] = -1;
    }
    nowTime = System.currentTimeMillis();
    frameCount = 0;
    holdKey = 0;
    if (!saveGame(false)) {
      initSave(true);
    }
    pushState(3, true);
  }
  
  /**
   * A key still held has keyLast set. After more than four frames, keyState2 repeats it every
   * frame until keyReleased clears keyLast.
   */
  public static final void updateKeys(int pressed)
  {
    keyState = pressed;
    if (keyLast != -1)
    {
      // a key held for more than four frames starts repeating
      keyCount++;
      if (keyCount > 4)
      {
        keyState2 = keyLast;
        return;
      }
      keyState2 = 0;
      return;
    }
    keyCount = 0;
    keyState2 = 0;
  }
  
  /**
   * Appends a state. With withLoad, any state other than 0 or 1 is preceded by states 1 and 0, so
   * a load sequence runs before it. Returns false when the ring is full, with 31 entries at most.
   */
  public static final boolean pushState(int state, boolean withLoad)
  {
    if ((state != 0) && (state != 1) && (withLoad))
    {
      if (!pushState(1, true)) {
        return false;
      }
      if (!pushState(0, true)) {
        return false;
      }
    }
    if ((queueTail + 1 & 0x1F) == queueHead) {
      return false;
    }
    eventList[queueTail] = state;
    queueTail = (queueTail + 1) & 0x1F;
    queueCount++;
    return true;
  }
  
  /**
   * Writes the state into the slot before the head. render then moves the head back onto it and
   * enters it, leaving the current state queued after it to resume later.
   */
  public static final boolean queueFront(int state)
  {
    if ((queueTail + 1 & 0x1F) == queueHead) {
      return false;
    }
    queuePending = true;
    eventList[((queueHead + 32 - 1) % 32)] = state;
    queueCount++;
    return true;
  }
  
  /**
   * On the next render the current state receives message 3, its slot is cleared and the head
   * advances. The state that follows is not sent message 0.
   */
  public static final void dropState()
  {
    redrawFlag = true;
    queueSkip = true;
  }
  
  /**
   * Keeps only the current state: anything queued after it is dropped.
   */
  public static final void truncateQueue()
  {
    queueTail = ((queueHead + 1) % 32);
    queueCount = 1;
  }
  
  /**
   * Walks backwards from the slot before the head and returns the nearest state other than 0 or 1,
   * or -1 if none is found.
   */
  public static final int getLastKind()
  {
    int i = queueHead + 32 - 1 & 0x1F;
    int left = 32;
    while (left-- > 0)
    {
      if ((eventList[i] != 0) && (eventList[i] != 1)) {
        return eventList[i];
      }
      i = i + 32 - 1 & 0x1F;
    }
    return -1;
  }
  
  /**
   * Walks forwards from the slot after the head to the tail and returns the first state other than
   * 0 or 1, or -1 if none is found.
   */
  public static final int getPendingKind()
  {
    if (queueHead != queueTail) {
      for (int i = queueHead + 1 & 0x1F; i != queueTail; i = i + 1 & 0x1F) {
        if ((eventList[i] != 0) && (eventList[i] != 1)) {
          return eventList[i];
        }
      }
    }
    return -1;
  }
  
  /**
   * Flags the current state to leave on this frame. Returns false only when head equals tail,
   * meaning the queue is empty.
   */
  public static final boolean advanceState()
  {
    if (queueHead != queueTail)
    {
      redrawFlag = true;
      return true;
    }
    return false;
  }
  
  /**
   * Routes a message to the handler for the current state. States without a handler, including the
   * -1 of an empty slot, ignore it.
   */
  public static final void dispatchEvent(int message)
  {
    int state = eventList[queueHead];
    if (state == 0) {
      ScreenManager.handleState0(message);
      return;
    }
    if (state == 1) {
      ScreenManager.handleState1(message);
      return;
    }
    if (state == 2) {
      ScreenManager.handleState2(message);
      return;
    }
    if (state == 28) {
      ScreenManager.handleState28(message);
      return;
    }
    if (state == 3) {
      ScreenManager.handleState3(message);
      return;
    }
    if (state == 4) {
      ScreenManager.handleState4(message);
      return;
    }
    if (state == 5) {
      ScreenManager.handleState5(message);
      return;
    }
    if (state == 26) {
      ScreenManager.handleState26(message);
      return;
    }
    if (state == 6) {
      ScreenManager.handleState6(message);
      return;
    }
    if (state == 7) {
      ScreenManager.handleState7(message);
      return;
    }
    if (state == 10) {
      ScreenManager.handleState10(message);
      return;
    }
    if (state == 11) {
      ScreenManager.handleState11(message);
      return;
    }
    if (state == 12) {
      ScreenManager.handleState12(message);
      return;
    }
    if (state == 13) {
      ScreenManager.handleState13(message);
      return;
    }
    if (state == 19) {
      ScreenHandlers.handleState19(message);
      return;
    }
    if (state == 16) {
      ScreenHandlers.handleState16(message);
      return;
    }
    if (state == 24) {
      ScreenHandlers.handleState24(message);
      return;
    }
    if (state == 22) {
      ScreenHandlers.handleState22(message);
      return;
    }
    if (state == 18) {
      ScreenHandlers.handleState18(message);
      return;
    }
    if (state == 14) {
      ScreenHandlers.handleState14(message);
      return;
    }
    if (state == 23) {
      ScreenHandlers.handleState23(message);
      return;
    }
    if (state == 25) {
      ScreenHandlers.handleState25(message);
      return;
    }
    if (state == 15) {
      ScreenHandlers.handleState15(message);
      return;
    }
    if (state == 20) {
      ScreenHandlers.handleState20(message);
      return;
    }
    if (state == 17) {
      ScreenHandlers.handleState17(message);
      return;
    }
    if (state == 21) {
      ScreenHandlers.handleState21(message);
      return;
    }
    if (state == 9) {
      ScreenManager.handleState9(message);
      return;
    }
    if (state == 8) {
      ScreenManager.handleState8(message);
      return;
    }
    if (state == 27) {
      ScreenManager.handleState27(message);
      return;
    }
    if (state == 30) {
      ScreenManager.handleState30(message);
      return;
    }
    if (state == 29) {
      ScreenManager.handleState29(message);
      return;
    }
    if (state == 50) {
      ScreenManager.handleState50(message);
      return;
    }
    if (state == 51) {
      ScreenManager.handleState51(message);
      return;
    }
  }
  
  /**
   * Per frame: latch the keys, send message 0 if the state was just entered, then messages 1 and
   * 2. Next comes a pending front insert, and finally, if the state is leaving, message 3 and a
   * head advance. A hidden canvas skips the whole frame.
   */
  public static final void render(Graphics g)
  {
    if (gameScreen == null) {
      gameScreen = new ScreenManager();
    }
    if (handlers == null) {
      handlers = new ScreenHandlers();
    }
    if ((flagsSet & 0x2) != 0) {
      return;
    }
    graphics = g;
    updateKeys(keyDown);
    keyUp = 0;
    keyDown = 0;
    if (reloadFlag)
    {
      dispatchEvent(0);
      GameConfig.textCached = false;
      reloadFlag = false;
    }
    dispatchEvent(1);
    dispatchEvent(2);
    // The inserted state becomes current and gets message 0 on the next frame.
    if (queuePending)
    {
      queuePending = false;
      queueHead = ((queueHead + 32 - 1) % 32);
      reloadFlag = true;
    }
    if (redrawFlag)
    {
      dispatchEvent(3);
      redrawFlag = false;
      if (!queueSkip) {
        reloadFlag = true;
      } else {
        eventList[queueHead] = -1;
      }
      queueSkip = false;
      if (queueHead != queueTail)
      {
        queueHead = ((queueHead + 1) % 32);
        queueCount--;
      }
    }
    frameCount++;
  }
  
  /**
   * Draws strings[150] only during the second half of each 800 ms.
   */
  public static void drawBlinkingText(GameConfig sprite, int x, int y, int alignment) {
	  if(System.currentTimeMillis() % 800L > 400L)
		  sprite.drawString(graphics, strings[150], x, y, alignment);
  }
  
  public BrainGameCanvas()
  {
    super(false);
    
    setFullScreenMode(true);
    
    initGame();
    System.gc();
  }
  
  /**
   * The first run call becomes the frame loop, paced at about 83 ms per frame, with frame gaps
   * over 300 ms or negative counted as 100. A later run call, made while the loop flag is set,
   * loads every remaining resource instead. When the loop flag is cleared the app closes itself.
   */
  public final void run()
  {
    if ((flagsSet & 0x1) != 0)
    {
      while ((loadTotal >= 0) && (loadProgress < loadTotal))
      {
        loadNextResource();
        Thread.yield();
      }
      return;
    }
    flagsSet |= 1;
    while ((flagsSet & 0x1) != 0)
    {
      lastTime = nowTime;
      nowTime = System.currentTimeMillis();
      frameDelta = (nowTime - lastTime);
      if ((frameDelta > 300L) || (frameDelta < 0L)) {
        frameDelta = 100L;
      }
      if ((flagsSet & 0x2) == 0)
      {
        render(getGraphics());
        flushGraphics();
      }
      try
      {
        if ((frameDelta < 83L) && (frameDelta >= 0L)) {
          Thread.sleep(83L - frameDelta);
        }
      }
      catch (Exception e)
      {
        System.out.println("cGame: run: Thread Sleep Exception");
      }
    }
    clearPlayer();
    Display.getDisplay(GloftBRBO.instance).setCurrent(null);
    GloftBRBO.instance.destroyApp(true);
  }
  
  /**
   * Left empty because all drawing goes through render and flushGraphics on the game thread.
   */
  public final void paint(Graphics g) {}
  
  /**
   * Clears the hidden bit and all key state so no key stays stuck. It resumes music for states 4
   * to 11, for 27 over one of those, and for 30, then sends message 6 to the current state.
   */
  public final void showNotify()
  {
    flagsSet &= 0xFFFFFFFD;
    ScreenManager.resetFlag = true;
    if ((keyDown | keyUp | keyLast | keyCount | keyState | keyState2) != 0)
    {
      keyState2 = (keyState = keyCount = keyLast = keyUp = keyDown = 0);
    }
    if (((eventList[queueHead] >= 4) && (eventList[queueHead] <= 11)) || ((eventList[queueHead] == 27) && 
      (eventList[((queueHead + 1) % 32)] >= 4) && 
      (eventList[((queueHead + 1) % 32)] <= 11)) || 
      (eventList[queueHead] == 30)) {
      resumeMusic();
    }
    dispatchEvent(6);
    notifyLog = notifyLog + "SN:";
  }
  
  /**
   * During game states 14 to 25 with hintCounter above 1, inserts state 26 in front. Music is
   * paused for the same states showNotify resumes, and any other sound is stopped. Then rendering
   * is suspended.
   */
  public final void hideNotify()
  {
    if ((eventList[queueHead] >= 14) && (eventList[queueHead] <= 25) && 
      (hintCounter > 1)) {
      queueFront(26);
    }
    if (((eventList[queueHead] >= 4) && (eventList[queueHead] <= 11)) || ((eventList[queueHead] == 27) && 
      (eventList[((queueHead + 1) % 32)] >= 4) && 
      (eventList[((queueHead + 1) % 32)] <= 11)) || 
      (eventList[queueHead] == 30)) {
      pauseSound();
    } else {
      stopSound();
    }
    flagsSet |= 2;
    if ((eventList[queueHead] == 26) && 
      (eventList[((queueHead + 32 - 1) % 32)] != 27)) {
      menuCursor = 0;
    }
    if ((eventList[queueHead] == 50) && (vars != null)) {
      vars[0] = 0;
    }
    notifyLog = notifyLog + "HN:";
  }
  
  /**
   * keyDown collects every key pressed since the last frame, and keyLast marks the held key for
   * repeat.
   */
  protected final void keyPressed(int code)
  {
    int flag = keyToFlag(code);
    keyDown |= flag;
    keyLast = flag;
  }
  
  protected final void keyReleased(int code)
  {
    int flag = keyToFlag(code);
    keyUp |= flag;
    keyLast = -1;
  }
  
  /**
   * Sign is ignored. The digit keys 0 to 9 (codes 48 to 57) map to bits 0 to 9, '*' maps to 2048
   * and '#' to 1024. Other codes listed here map to single bits from 4096 upwards, and unknown
   * codes give 0.
   */
  protected final int keyToFlag(int n)
  {
    if (n < 0) {
      n = -n;
    }
    switch (n)
    {
    case 48: 
      return 1;
    case 49: 
      return 2;
    case 50: 
      return 4;
    case 51: 
      return 8;
    case 52: 
      return 16;
    case 53: 
      return 32;
    case 54: 
      return 64;
    case 55: 
      return 128;
    case 56: 
      return 256;
    case 57: 
      return 512;
    case 42: 
      return 2048;
    case 35: 
      return 1024;
    case 1: 
      return 16384;
    case 6: 
      return 8192;
    case 2: 
      return 131072;
    case 5: 
    case 20: 
      return 262144;
    case 8: 
      return 524288;
    case 3: 
      return 32768;
    case 4: 
      return 65536;
    case 7: 
      return 4096;
    case 11: 
      return 1048576;
    }
    return 0;
  }
  
  public static final void closeSoundInput()
  {
    try
    {
      soundInput.close();
    }
    catch (Exception e) {}
    soundInput = null;
    soundOffset = 0;
  }
  
  /**
   * Table layout: byte 0 is the width w, the next w bytes are the entry count, then w bytes per
   * entry offset, then zero-terminated strings. Offsets are read from byte 3, which fits w=2. With
   * 10 entries, entry 4's offset is at bytes 11 and 12, and its text starts at that offset plus
   * 23. A null table returns the already loaded string.
   */
  public static final String readStringEntry(byte[] data, int entry)
  {
    if (data == null) {
      return strings[entry];
    }
    byte len = data[0];
    int start = 0;
    for (int i = 0; i < len; i++) {
      start = (start << 8) + (data[(i + 1)] & 0xFF);
    }
    int off = 0;
    for (int i = 0; i < len; i++) {
      off = (off << 8) + (data[(i + 3 + entry * len)] & 0xFF);
    }
    int begin = off + (start * len + 3);
    int end = begin;
    while (data[end] != 0) {
      end++;
    }
    String str = null;
    try
    {
      char[] chars = new char[end - begin];
      for (int i = 0; i < end - begin; i++) {
        chars[i] = ((char)data[(begin + i)]);
      }
      str = new String(chars);
    }
    catch (Exception e) {}
    return str;
  }
  
  /**
   * Reads the big-endian count stored after the width byte. With width 2 and bytes 0x00 0x98, that
   * is 152.
   */
  public static final int readHeaderInt(byte[] data)
  {
    byte len = data[0];
    int val = 0;
    for (int i = 0; i < len; i++) {
      val = (val << 8) + (data[(i + 1)] & 0xFF);
    }
    return val;
  }
  
  /**
   * Returns a copy of resource id's chunk. The whole group file is read into memory, the stream is
   * skipped to the chunk's offset, and length bytes are read. The cached stream is cleared after
   * every read, so the next call reopens the file and restarts at offset 0. A negative skip or a
   * failed read returns null.
   */
  public static final byte[] loadResource(int id, boolean closeAfter)
  {
    int group = spriteGroup(id);
    int offset = spriteOffset(id);
    int length = spriteLength(id);
    // Switching to another group closes whatever stream belongs to the previous one.
    if (currentGroup != group)
    {
      if (soundInput != null) {
        closeSoundInput();
      }
      currentGroup = group;
    }
    if (soundInput == null)
    {
      try
      {
        soundInput = 
          GloftBRBO.instance.getClass().getResourceAsStream(
          "/" + spriteFileName(id));
        
        // available() is taken as the file size, and the loop reads until that many bytes arrive
        // or the stream ends.
        byte[] bytes = new byte[soundInput.available()];
        int got = 0;
        while (got < bytes.length)
        {
          int n = soundInput.read(bytes, got, bytes.length - got);
          if (n < 0) {
            break;
          }
          got += n;
        }
        soundInput.close();
        System.gc();
        soundInput = new ByteArrayInputStream(bytes);
        System.gc();
      }
      catch (Exception e) {}
      soundInput.mark(0);
      soundOffset = 0;
    }
    int skip = offset - soundOffset;
    if (skip >= 0)
    {
      try
      {
        soundInput.skip(skip);
        byte[] chunk = new byte[length];
        soundInput.read(chunk, 0, length);
        if (closeAfter)
        {
          closeSoundInput();
        }
        else
        {
          // A chunk that was not the last one records the position after it, so a later skip in
          // the same stream would be relative to that point.
          soundOffset += skip + length;
        }
        soundInput = null;
        return chunk;
      }
      catch (Exception e) {}
    }
    System.out.println("OFFSET IS NEGATIVE!!!!!!!!!!!!");
    return null;
  }
}
