import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All members are static, so this class acts as a shared namespace. Any screen can overwrite a
 * field that another screen set, so a handler reads shared arrays such as
 * BrainGameCanvas.stateVars or cursorState only after its own phase 0 has reallocated them.
 */
public final class ScreenManager {

    /**
     * Set in loadLevel from BrainGameCanvas.buildBoard(). It is compared with 5, the range 7..11,
     * 14..25 and 28 to choose which sprite, background and data lists to build, and which ones
     * gcScreen frees.
     */
    public static int screenId;
    /**
     * Despite its name, this holds a level index: loadLevel phase 3 copies
     * BrainGameCanvas.levelIndex into it, and titleScreen sets it to 5. While it equals the
     * current levelIndex, loadLevel skips rebuilding the per-level background list and palettes,
     * and gcScreen keeps the grade sprites.
     */
    public static int prevScreenId;
    /**
     * Read in pairs per level. Entry 2*levelIndex becomes saveBalance and entry 2*levelIndex+1
     * becomes highlightColor, so level 2 reads entries 4 and 5.
     */
    public static int[] colorPalette = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210};
    /**
     * Counts phase-1 calls of gcScreen after phase 0 resets it to 0. The post-increment test fires
     * on the sixth call, when the value read is 5.
     */
    public static int frameCounter;
    /**
     * Starts at 1 and is only ever assigned 0, by titleScreen step 0 when some URL property
     * qualifies, so once cleared it stays 0 for the run. At 0 the main menu gains one row (9
     * instead of 8), and every row index computed as N - menuOffset shifts down by one.
     */
    public static int menuOffset = 1;
    /**
     * The last main-menu row that was acted on. initMenu receives it as the starting cursor each
     * time titleScreen step 0 rebuilds the menu, so returning to the menu keeps the previous row
     * highlighted.
     */
    public static int selectedIndex = 0;
    /**
     * Read by titleScreen phase 0 to decide whether to start sound 0. Settings sub-steps and the
     * row that opens state 51 clear it, and titleScreen step 0 sets it back to true.
     */
    public static boolean soundPlayed = true;
    /**
     * True while optionsMenuScreen is open, and false between its phase 3 and the next phase 0.
     * menuChoiceScreen and dateEntryScreen use it to choose the panel layout over the game instead
     * of the full-screen layout, to start on the current level, and to ignore cursor keys. Around
     * each playSound(13) it is briefly cleared and then set again.
     */
    public static boolean overlayActive;
    /**
     * Six row captions for optionsMenuScreen, built in phase 0 and released in phase 3. Row 3 gets
     * an on/off word appended when painted.
     */
    public static String[] labels;
    /**
     * Legend anchor points as x,y pairs, used by versionTextScreen when all series are shown.
     * Series i uses entries 2i and 2i+1, so series 1 is marked at (73,130) and series 2 at
     * (18,140).
     */
    static final int[] tileCoords = {18, 130, 73, 130, 18, 140, 73, 140};
    /**
     * Scroll position passed to drawWrappedString in settingsScreen. It rises by 1 each frame, or
     * by 5 while key mask 262176 is held, as long as the call reports remaining text, and returns
     * to 0 when the call returns 0 or less.
     */
    public static int scrollOffset;
    /**
     * Built once during class initialisation from the MIDlet-Version application property followed
     * by "|". Because this dereferences GloftBRBO.instance, that instance must already exist when
     * any member of this class is first touched. settingsScreen puts this string in place of the
     * "x.x.x" marker.
     */
    public static final String versionSuffix = new StringBuffer()
            .append(((MIDlet) GloftBRBO.instance).getAppProperty("MIDlet-Version")).append("|").toString();
    /**
     * Starting cursor for the six-row list in settingsMenuScreen step 2. It is reset to 0 when
     * that list is opened from settings row 3, and set to the chosen row in step 3.
     */
    public static int subMenuIndex;
    /**
     * Only even entries are read, through index line<<1 or bar<<1, so entries 0, 2, 4 and 6 colour
     * the four level series. Bar 2 uses entry 4.
     */
    public static int[] barColors = {44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 0};
    /**
     * Five particles, created in scoreChartScreen phase 0. While the gauge difference
     * stateVars[15] is positive, each paint spawns, updates and draws them.
     */
    public static Particle[] particles;
    /**
     * Frames since the last particle spawn. A finished particle may respawn only once this exceeds
     * 4, and resetting it to 0 inside the loop allows at most one spawn per frame.
     */
    public static int particleCounter;
    /**
     * Sum of frameDelta values in introScreen while the first page shows. Once it passes 4000 the
     * screen switches to the two-option choice.
     */
    public static int introTimer;
    /**
     * 0 while the introScreen text page shows, and 1 once the two-option choice replaces it.
     */
    public static int introDone;
    /**
     * Result of the introScreen choice: 1 when the lower option (stateVars[0] == 1) is confirmed,
     * otherwise 0. splashScreen phase 0 turns sound off when it is 1.
     */
    public static int introState;
    /**
     * String index for the question text on the second introScreen page. continueScreen and
     * levelSelectScreen set it, together with the two option indices below, before pushing states
     * 50 and 4.
     */
    public static int messageTextIndex;
    public static int hintIndex1;
    public static int hintIndex2;
    /**
     * When set, the next introScreen update moves the highlight back to option 1 and clears the
     * flag.
     */
    public static boolean resetFlag;
    /**
     * Five ints for menuChoiceScreen, distinct from the String array BrainGameCanvas.cursorState.
     * [0] is the level 0..3, [1] the sub-level 0..2, [2] the scroll position of the description,
     * [3] which of the two rows has focus (0 level, 1 sub-level), and [4] the measured width of
     * the focused caption.
     */
    public static int[] cursorState;
    /**
     * 28 captions: 0..3 are level names, 4..15 sub-level names and 16..27 descriptions. Both
     * groups of twelve are indexed by 3*level + subLevel, so level 2, sub-level 1 uses entries 11
     * and 23.
     */
    public static String[] optionLabels;
    /**
     * Same layout as cursorState, used by dateEntryScreen, except that [4] holds the caption width
     * plus 14.
     */
    public static int[] optionCursorState;
    /**
     * Sixteen captions for dateEntryScreen: four level names, then twelve sub-level names indexed
     * 4 + 3*level + subLevel.
     */
    public static String[] optionTexts;
    /**
     * Written by confirmScreen before it pops itself: 1 for saveInt 1, 2 for saveInt 2. On their
     * next update, titleScreen, optionsMenuScreen, settingsMenuScreen and igpScreen run their
     * confirmed action only for 2, then reset this to 0 so it is used once.
     */
    public static int pendingAction;
    /**
     * Body text index for confirmScreen: 175 by default, 210 when the state just below the dialog
     * is 51.
     */
    public static int confirmTextIndex;
    /**
     * The name being typed in nameEntryScreen. It is created on first use; later entries clear it
     * and refill it from save string 7, so the object is reused across visits.
     */
    public static StringBuffer inputBuffer;
    /**
     * Chooses the nameEntryScreen start step. -1 is the default (start at step 0).
     * settingsMenuScreen stores menuCursor*2 (0, 2 or 4) to open a single field for editing.
     * titleScreen stores -2 so the pendingCmd it chose survives nameEntryScreen phase 0.
     * nameEntryScreen phase 3 restores -1.
     */
    public static int nextScreen = -1;
    /**
     * 36 symbols shown as a 4 x 9 grid in nameEntryScreen. Row r, column c maps to index 9r + c,
     * so row 2, column 3 gives 21, which is "V".
     */
    public static final String[] charSet = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    /**
     * Twelve month lengths in month order, with 29 in the second entry.
     */
    public static final byte[] daysPerMonth = {
            31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    /**
     * Three image slots, one per single-image page 0..2. loadIgpImage clears all three before
     * loading the current page, so at most one is held at a time.
     */
    public static Image[] igpImages;
    /**
     * Toggled every sixth igpScreen update. The link caption is painted only while this and hasUrl
     * are both true, which makes it blink.
     */
    public static boolean blinkOn;
    public static boolean hasUrl;
    /**
     * Twelve application properties read at class initialisation. titleScreen step 0 replaces null
     * entries with "", and the values "del", "no" and "" disable an entry. Indices 0..2 are single
     * pages, 3..6 the first list page, 7..9 the second list page, and 10 and 11 two further pages.
     */
    public static final String[] urlProperties = {
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-LMNS"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-BUBA"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-NBCO"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-WH-PSOL"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-WH-MMN"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-WH-DOGZ"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-WH"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-BS-RSVE"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-BS-BBRK"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-BS"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-BRAIN"),
            ((MIDlet) GloftBRBO.instance).getAppProperty("URL-OPERATOR")
    };
    /**
     * Seven page slots built by titleScreen. Slot i holds i when page i is shown, or -1 when
     * hidden. igpScreen skips -1 slots when paging, so at least one slot must be enabled or its
     * paging loops never stop.
     */
    public static int[] menuEnabled;
    /**
     * Incremented each time titleScreen builds menuEnabled; the shown code only writes it.
     */
    public static int menuRevealCount;
    /**
     * Six icons loaded in igpScreen phase 0. Entries 0..2 belong to the first list, 3..4 to the
     * second list, and 5 to the last row of either list.
     */
    public static Image[] igpIcons;
    /**
     * Page shown at the previous igpScreen update, recorded before keys are handled.
     * restoreIgpSelection compares against it so the entry choice is reset only when the page
     * actually changed.
     */
    public static int lastIgpIndex;
    /**
     * Base index into urlProperties for the current page; adding igpSelection gives the URL
     * actually used.
     */
    public static int igpUrlIndex;
    /**
     * Entry chosen on a list page: 0..3 on page 3, 0..2 on page 4, and 0 on any other page.
     */
    public static int igpSelection;
    /**
     * First usable entry of the first list (URL indices 3..6), found in igpScreen phase 0.
     * restoreIgpSelection puts it back when the user pages back to page 3.
     */
    public static int lastSelectionA;
    /**
     * First usable entry of the second list (URL indices 7..9), restored on returning to page 4.
     */
    public static int lastSelectionB;

    /**
     * Maps a resource index from the lists built in loadLevel, or 72 + page in the image loaders,
     * to a resource name. Many indices share one name, for example 1..11 and 45..68. Indices
     * 34..39 all give STRINGS, so dataIds of 34 + save byte 20 (kept in 0..5) always names the
     * same resource. Any index outside 0..74 returns an empty string.
     */
    public static final String spriteName(int index) {
        switch(index) {
            case 0: return "SPRITES_GAMELOFT";
            case 1: return "SPRITES_COMMON";
            case 2: return "SPRITES_COMMON";
            case 3: return "SPRITES_COMMON";
            case 4: return "SPRITES_COMMON";
            case 5: return "SPRITES_COMMON";
            case 6: return "SPRITES_COMMON";
            case 7: return "SPRITES_COMMON";
            case 8: return "SPRITES_COMMON";
            case 9: return "SPRITES_COMMON";
            case 10: return "SPRITES_COMMON";
            case 11: return "SPRITES_COMMON";
            case 12: return "SPRITES_BG";
            case 13: return "SPRITES_BG";
            case 14: return "SPRITES_BG";
            case 15: return "SPRITES_MENU";
            case 16: return "SPRITES_MENU";
            case 17: return "SPRITES_MENU";
            case 18: return "SPRITES_MENU";
            case 19: return "SPRITES_MENU";
            case 20: return "SPRITES_MENU";
            case 21: return "SPRITES_MENU";
            case 22: return "SPRITES_CLOCK";
            case 23: return "SPRITES_TILES";
            case 24: return "SPRITES_LEASTGREATEST";
            case 25: return "SPRITES_LEASTGREATEST";
            case 26: return "SPRITES_HOCUSPOCUS";
            case 27: return "SPRITES_HOCUSPOCUS";
            case 28: return "SPRITES_BALANCE";
            case 29: return "SPRITES_TRAVELLING";
            case 30: return "SPRITES_MYSTERY";
            case 31: return "SPRITES_SHAPE_REFLECTION";
            case 32: return "SPRITES_ORDER";
            case 33: return "SPRITES_PRINT_PRESS";
            case 34: return "STRINGS";
            case 35: return "STRINGS";
            case 36: return "STRINGS";
            case 37: return "STRINGS";
            case 38: return "STRINGS";
            case 39: return "STRINGS";
            case 40: return "SPRITES_INTRO";
            case 41: return "SPRITES_GRADE";
            case 42: return "SPRITES_GRADE";
            case 43: return "BALANCEDB";
            case 44: return "COMMON_DATA";
            case 45: return "COMMON_GAMESOUNDS";
            case 46: return "COMMON_GAMESOUNDS";
            case 47: return "COMMON_GAMESOUNDS";
            case 48: return "COMMON_GAMESOUNDS";
            case 49: return "COMMON_GAMESOUNDS";
            case 50: return "COMMON_GAMESOUNDS";
            case 51: return "COMMON_GAMESOUNDS";
            case 52: return "COMMON_GAMESOUNDS";
            case 53: return "COMMON_GAMESOUNDS";
            case 54: return "COMMON_GAMESOUNDS";
            case 55: return "COMMON_GAMESOUNDS";
            case 56: return "COMMON_GAMESOUNDS";
            case 57: return "COMMON_GAMESOUNDS";
            case 58: return "COMMON_GAMESOUNDS";
            case 59: return "COMMON_GAMESOUNDS";
            case 60: return "COMMON_GAMESOUNDS";
            case 61: return "COMMON_GAMESOUNDS";
            case 62: return "COMMON_GAMESOUNDS";
            case 63: return "COMMON_GAMESOUNDS";
            case 64: return "COMMON_GAMESOUNDS";
            case 65: return "COMMON_GAMESOUNDS";
            case 66: return "COMMON_GAMESOUNDS";
            case 67: return "COMMON_GAMESOUNDS";
            case 68: return "COMMON_GAMESOUNDS";
            case 69: return "SPRITES_IGP";
            case 70: return "SPRITES_IGP";
            case 71: return "SPRITES_IGP";
            case 72: return "IGP_1";
            case 73: return "IGP_2";
            case 74: return "IGP_3";
            default: return "";
        }
    }

    /**
     * Resource setup for the screen returned by buildBoard, split across phases. Phase 0 fills the
     * BrainGameCanvas lists. Phase 1 loads one resource per call and calls promptType once
     * loadNextResource reports completion. Phase 2 paints the loading view. Phase 3 sets
     * grade-sprite palettes and records the level. Every list is flat pairs of a resource index
     * and a second value, with spriteCount, bgSpriteCount or commonSpriteCount giving the number
     * of pairs.
     */
    public static final void loadLevel(int phase) {
        if (phase == 0) {
            // Everything after this point branches on screenId, so the board must be built before
            // any list is chosen.
            screenId = BrainGameCanvas.buildBoard();
            // The background list is rebuilt only for screen 5, for screens 7..11, or when the
            // level differs from the one recorded by the last phase 3. A new screen on the same
            // level keeps the backgrounds already loaded; for example, level 2 recorded and screen
            // 14 requested on level 2 skips this block.
            if (screenId == 5 || prevScreenId != BrainGameCanvas.levelIndex || screenId >= 7 && screenId <= 11) {
                if (screenId == 5 || screenId >= 7 && screenId <= 11) {
                    // Screen 7 and the other fixed screens (5, 8..11) differ only in the second
                    // value for background resource 13 (1 against 31) and in the saveBalance
                    // colour.
                    if (screenId == 7) {
                        BrainGameCanvas.bgSpriteCount = 3;
                        BrainGameCanvas.bgSpriteList = new int[] {
                                12, 2,
                                13, 1,
                                14, 1
                        };
                        BrainGameCanvas.saveBalance = 5328205;
                        BrainGameCanvas.highlightColor = 6858447;
                    } else {
                        BrainGameCanvas.bgSpriteCount = 3;
                        BrainGameCanvas.bgSpriteList = new int[] {
                                12, 2,
                                13, 31,
                                14, 1
                        };
                        BrainGameCanvas.saveBalance = 16089387;
                        BrainGameCanvas.highlightColor = 6858447;
                    }
                } else if (BrainGameCanvas.levelIndex < 5) {
                    BrainGameCanvas.bgSpriteCount = 3;
                    BrainGameCanvas.bgSpriteList = new int[] {
                            12, 1 << BrainGameCanvas.levelIndex + 1,
                            13, 1 << BrainGameCanvas.levelIndex + 1,
                            14, 1 << BrainGameCanvas.levelIndex + 1
                    };
                    BrainGameCanvas.saveBalance = colorPalette[BrainGameCanvas.levelIndex << 1];
                    BrainGameCanvas.highlightColor = colorPalette[(BrainGameCanvas.levelIndex << 1) + 1];
                }
            }
            // Per-screen lists. objIds and drawRoundNumber are parallel arrays of length objCount,
            // so entry k of one pairs with entry k of the other. Cases that set no list leave the
            // previous values of those fields in place, and clampValue is only ever set to false
            // here, never back to true.
            switch(screenId) {
                case 2:
                    BrainGameCanvas.commonSpriteCount = 7;
                    BrainGameCanvas.commonSpriteList = new int[] {
                            1, 1,
                            2, 15,
                            3, 3,
                            4, 1,
                            5, 1,
                            8, 1,
                            9, 1,
                            -1, 0
                    };
                    // The first data id is 34 plus saved byte 20. levelSelectScreen and
                    // settingsMenuScreen keep that byte in 0..5, so the id stays in 34..39.
                    BrainGameCanvas.dataCount = 3;
                    BrainGameCanvas.dataIds = new int[] {
                            34 + BrainGameCanvas.getSaveByte(20), 10, 44
                    };
                    break;
                case 3:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            0, 1
                    };
                    // Screens 3, 4, 28, 29, 50 and any unlisted id clear clampValue. Every other
                    // case keeps whatever value it already had.
                    BrainGameCanvas.clampValue = false;
                    break;
                case 4:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            40, 1
                    };
                    // Arrays are sized from objCount before they are filled, so objCount must be
                    // assigned first.
                    BrainGameCanvas.objCount = 1;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 18;
                    BrainGameCanvas.drawRoundNumber[0] = 0;
                    BrainGameCanvas.clampValue = false;
                    break;
                case 5:
                    BrainGameCanvas.spriteCount = 3;
                    BrainGameCanvas.spriteList = new int[] {
                            15, 1,
                            16, 31,
                            17, 1
                    };
                    BrainGameCanvas.objCount = 4;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 18;
                    BrainGameCanvas.drawRoundNumber[0] = 3;
                    BrainGameCanvas.objIds[1] = 19;
                    BrainGameCanvas.drawRoundNumber[1] = 0;
                    BrainGameCanvas.objIds[2] = 20;
                    BrainGameCanvas.drawRoundNumber[2] = 1;
                    BrainGameCanvas.objIds[3] = 21;
                    BrainGameCanvas.drawRoundNumber[3] = 2;
                    break;
                case 7:
                    BrainGameCanvas.spriteCount = 2;
                    BrainGameCanvas.spriteList = new int[] {
                            15, 1,
                            16, 31
                    };
                    BrainGameCanvas.objCount = 2;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 19;
                    BrainGameCanvas.drawRoundNumber[0] = 0;
                    BrainGameCanvas.objIds[1] = 20;
                    BrainGameCanvas.drawRoundNumber[1] = 1;
                    break;
                case 8:
                    BrainGameCanvas.spriteCount = 2;
                    BrainGameCanvas.spriteList = new int[] {
                            15, 1,
                            16, 31
                    };
                    BrainGameCanvas.objCount = 2;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 19;
                    BrainGameCanvas.drawRoundNumber[0] = 0;
                    BrainGameCanvas.objIds[1] = 20;
                    BrainGameCanvas.drawRoundNumber[1] = 1;
                    break;
                case 9:
                    BrainGameCanvas.spriteCount = 2;
                    BrainGameCanvas.spriteList = new int[] {
                            15, 1,
                            16, 31
                    };
                    BrainGameCanvas.objCount = 2;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 19;
                    BrainGameCanvas.drawRoundNumber[0] = 0;
                    BrainGameCanvas.objIds[1] = 20;
                    BrainGameCanvas.drawRoundNumber[1] = 1;
                    break;
                case 12:
                    BrainGameCanvas.spriteCount = 2;
                    BrainGameCanvas.spriteList = new int[] {
                            41, 1,
                            42, 3
                    };
                    BrainGameCanvas.objCount = 5;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 53;
                    BrainGameCanvas.drawRoundNumber[0] = 1;
                    BrainGameCanvas.objIds[1] = 54;
                    BrainGameCanvas.drawRoundNumber[1] = 2;
                    BrainGameCanvas.objIds[2] = 55;
                    BrainGameCanvas.drawRoundNumber[2] = 3;
                    BrainGameCanvas.objIds[3] = 56;
                    BrainGameCanvas.drawRoundNumber[3] = 4;
                    BrainGameCanvas.objIds[4] = 57;
                    BrainGameCanvas.drawRoundNumber[4] = 5;
                    break;
                case 13:
                    BrainGameCanvas.spriteCount = 3;
                    BrainGameCanvas.spriteList = new int[] {
                            15, 1,
                            6, 1,
                            7, 1
                    };
                    BrainGameCanvas.objCount = 8;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    // The second allocation replaces the first with fresh arrays of the same
                    // length eight before they are filled.
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 19;
                    BrainGameCanvas.drawRoundNumber[0] = 0;
                    BrainGameCanvas.objIds[1] = 20;
                    BrainGameCanvas.drawRoundNumber[1] = 1;
                    BrainGameCanvas.objIds[2] = 53;
                    BrainGameCanvas.drawRoundNumber[2] = 1;
                    BrainGameCanvas.objIds[3] = 63;
                    BrainGameCanvas.drawRoundNumber[3] = 4;
                    BrainGameCanvas.objIds[4] = 64;
                    BrainGameCanvas.drawRoundNumber[4] = 4;
                    BrainGameCanvas.objIds[5] = 65;
                    BrainGameCanvas.drawRoundNumber[5] = 4;
                    BrainGameCanvas.objIds[6] = 66;
                    BrainGameCanvas.drawRoundNumber[6] = 4;
                    BrainGameCanvas.objIds[7] = 67;
                    BrainGameCanvas.drawRoundNumber[7] = 4;
                    break;
                case 14:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            28, 1
                    };
                    break;
                case 15:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            30, 31
                    };
                    break;
                case 16:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            33, 3
                    };
                    break;
                case 17:
                case 18:
                    // No additional setup required for these screens
                    break;
                case 19:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            22, 1
                    };
                    break;
                case 20:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            29, 3
                    };
                    break;
                case 21:
                    BrainGameCanvas.spriteCount = 2;
                    BrainGameCanvas.spriteList = new int[] {
                            26, 1,
                            27, 31
                    };
                    break;
                case 22:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            32, 15
                    };
                    break;
                case 23:
                    BrainGameCanvas.spriteCount = 2;
                    BrainGameCanvas.spriteList = new int[] {
                            24, 255,
                            25, 15
                    };
                    break;
                case 24:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            23, 1
                    };
                    break;
                case 25:
                    BrainGameCanvas.spriteCount = 1;
                    BrainGameCanvas.spriteList = new int[] {
                            31, 31
                    };
                    break;
                case 28:
                    // Screen 28 loads only the data resource chosen by saved byte 20, the same
                    // 34..39 range as screen 2.
                    BrainGameCanvas.dataCount = 1;
                    BrainGameCanvas.dataIds = new int[] {
                            34 + BrainGameCanvas.getSaveByte(20)
                    };
                    BrainGameCanvas.clampValue = false;
                    break;
                case 29:
                    BrainGameCanvas.clampValue = false;
                    break;
                case 50:
                    BrainGameCanvas.clampValue = false;
                    break;
                case 51:
                    BrainGameCanvas.spriteCount = 3;
                    BrainGameCanvas.spriteList = new int[] {
                            69, 1,
                            70, 1,
                            71, 1
                    };
                    BrainGameCanvas.objCount = 3;
                    BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                    BrainGameCanvas.objIds[0] = 19;
                    BrainGameCanvas.drawRoundNumber[0] = 0;
                    BrainGameCanvas.objIds[1] = 20;
                    BrainGameCanvas.drawRoundNumber[1] = 1;
                    BrainGameCanvas.objIds[2] = 18;
                    BrainGameCanvas.drawRoundNumber[2] = 2;
                    break;
                default:
                    BrainGameCanvas.clampValue = false;
                    break;
            }
            // Screens 14..25 are the twelve level/sub-level play screens, 14 + 3*level + subLevel.
            // All of them share this list of 14 objects, which is written after the switch and so
            // overrides anything the switch left for these ids.
            if (screenId >= 14 && screenId <= 25) {
                BrainGameCanvas.objCount = 14;
                BrainGameCanvas.objIds = new int[BrainGameCanvas.objCount];
                BrainGameCanvas.drawRoundNumber = new int[BrainGameCanvas.objCount];
                BrainGameCanvas.objIds[0] = 45;
                BrainGameCanvas.drawRoundNumber[0] = 7;
                BrainGameCanvas.objIds[1] = 46;
                BrainGameCanvas.drawRoundNumber[1] = 6;
                BrainGameCanvas.objIds[2] = 47;
                BrainGameCanvas.drawRoundNumber[2] = 8;
                BrainGameCanvas.objIds[3] = 48;
                BrainGameCanvas.drawRoundNumber[3] = 4;
                BrainGameCanvas.objIds[4] = 49;
                BrainGameCanvas.drawRoundNumber[4] = 5;
                BrainGameCanvas.objIds[5] = 50;
                BrainGameCanvas.drawRoundNumber[5] = 2;
                BrainGameCanvas.objIds[6] = 51;
                BrainGameCanvas.drawRoundNumber[6] = 2;
                BrainGameCanvas.objIds[7] = 52;
                BrainGameCanvas.drawRoundNumber[7] = 1;
                BrainGameCanvas.objIds[8] = 58;
                BrainGameCanvas.drawRoundNumber[8] = 1;
                BrainGameCanvas.objIds[9] = 59;
                BrainGameCanvas.drawRoundNumber[9] = 1;
                BrainGameCanvas.objIds[10] = 60;
                BrainGameCanvas.drawRoundNumber[10] = 1;
                BrainGameCanvas.objIds[11] = 61;
                BrainGameCanvas.drawRoundNumber[11] = 0;
                BrainGameCanvas.objIds[12] = 62;
                BrainGameCanvas.drawRoundNumber[12] = 0;
                BrainGameCanvas.objIds[13] = 68;
                BrainGameCanvas.drawRoundNumber[13] = 1;
            }
        }
        // Called once per update until the loader reports that every listed resource is loaded;
        // only then does it move on.
        if (phase == 1 && BrainGameCanvas.loadNextResource()) {
            BrainGameCanvas.promptType();
        }
        if (phase == 2) {
            // drawGraph is called with -5, -5 while the loading view is painted.
            BrainGameCanvas.drawGraph(-5, -5);
            BrainGameCanvas.paintLoading(BrainGameCanvas.graphics);
        }
        if (phase == 3) {
            // Same test as in phase 0, so palettes are set only on sprites that phase 0 rebuilt.
            // Updating prevScreenId here, and only here, means the next phase 0 compares against
            // the level whose load last completed.
            if (screenId == 5 || prevScreenId != BrainGameCanvas.levelIndex || screenId >= 7 && screenId <= 11) {
                if (screenId == 5 || screenId >= 7 && screenId <= 11) {
                    BrainGameCanvas.gradeSprites[0].setPalette(1);
                    BrainGameCanvas.gradeSprites[1].setPalette(0);
                    if (screenId == 7) {
                        BrainGameCanvas.gradeSprites[2].setPalette(0);
                    }
                } else if (BrainGameCanvas.levelIndex < 5) {
                    // Level palettes are offset by one; palette 0 is what the fixed screens give
                    // gradeSprites[1].
                    BrainGameCanvas.gradeSprites[0].setPalette(BrainGameCanvas.levelIndex + 1);
                    BrainGameCanvas.gradeSprites[2].setPalette(BrainGameCanvas.levelIndex + 1);
                    BrainGameCanvas.gradeSprites[1].setPalette(BrainGameCanvas.levelIndex + 1);
                }
                prevScreenId = BrainGameCanvas.levelIndex;
            }
            System.gc();
        }
    }

    /**
     * Frees screen resources in phase 0, then waits before calling promptType. The grade sprites
     * and background list are dropped only when screen 5 is current or the level differs from
     * prevScreenId, so a same-level change keeps them for loadLevel to reuse.
     */
    public static final void gcScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.clearResources();
            if (screenId == 5 || prevScreenId != BrainGameCanvas.levelIndex) {
                // The loop condition tests for a null array on every pass, so an already freed
                // gradeSprites array is skipped without error.
                for (int i = 0; BrainGameCanvas.gradeSprites != null && i < BrainGameCanvas.gradeSprites.length; i++) {
                    if (BrainGameCanvas.gradeSprites[i] != null) {
                        BrainGameCanvas.gradeSprites[i].imageData = null;
                    }
                }
                BrainGameCanvas.gradeSprites = null;
                BrainGameCanvas.bgSpriteList = null;
            }
            // Screen 28 also drops its advanceRoundIntro data.
            if (screenId == 28) {
                BrainGameCanvas.advanceRoundIntro = null;
            }
            System.gc();
            // Phase 1 counts from here; promptType is called on the sixth update after this reset.
            frameCounter = 0;
        }
        if (phase == 1 && frameCounter++ >= 5) {
            BrainGameCanvas.promptType();
        }
    }

    /**
     * Only phase 0 acts: it pushes state 29 with false as the second argument and calls
     * promptType.
     */
    public static final void openMainScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.pushState(29, false);
            BrainGameCanvas.promptType();
        }
    }

    /**
     * Save byte 19 marks that the first-start question was already asked. When it is 1, state 5 is
     * pushed and holdKey is set to 3, which titleScreen and settingsMenuScreen step 0 react to.
     * Otherwise the byte is set and saved at once, so the question shows only once, and states 50
     * and 4 are pushed after the intro texts 145..147 are selected.
     */
    public static final void continueScreen(int phase) {
        if (phase == 0) {
            if (BrainGameCanvas.getSaveByte(19) == 1) {
                BrainGameCanvas.pushState(5, true);
                BrainGameCanvas.holdKey = 3;
            } else {
                BrainGameCanvas.setSaveByte(19, 1);
                BrainGameCanvas.saveData(true);
                messageTextIndex = 145;
                hintIndex1 = 146;
                hintIndex2 = 147;
                BrainGameCanvas.pushState(50, true);
                BrainGameCanvas.pushState(4, true);
            }
            BrainGameCanvas.promptType();
        }
    }

    /**
     * Picks a value 0..5 kept in BrainGameCanvas.exitCounter and stored as save byte 20. When save
     * byte 19 is already 1, phase 0 starts from the saved value and shows the intro question
     * instead. On a first start it begins at 0 and shows a six-row list painted in phase 2.
     */
    public static final void levelSelectScreen(int phase) {
        if (phase == 0) {
            if (BrainGameCanvas.getSaveByte(19) == 1) {
                BrainGameCanvas.exitCounter = BrainGameCanvas.getSaveByte(20);
                messageTextIndex = 145;
                hintIndex1 = 146;
                hintIndex2 = 147;
                BrainGameCanvas.pushState(50, true);
                BrainGameCanvas.pushState(4, true);
                BrainGameCanvas.promptType();
            } else {
                BrainGameCanvas.exitCounter = 0;
                BrainGameCanvas.drawGraph(-5, -3);
            }
        }
        // Any key in keyState or keyState2 enters this block; the individual masks below pick the
        // action.
        if (phase == 1 && (BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
            // Key mask 16388 moves up one row, with a floor of 0; key mask 131328 moves down, with
            // a cap of 5. The pre-decrement means the check sees the new value, so pressing at row
            // 0 tries -1 and is put back to 0.
            if ((BrainGameCanvas.keyState & 16388) != 0 && --BrainGameCanvas.exitCounter < 0) {
                BrainGameCanvas.exitCounter = 0;
            }
            if ((BrainGameCanvas.keyState & 131328) != 0 && ++BrainGameCanvas.exitCounter > 5) {
                BrainGameCanvas.exitCounter = 5;
            }
            // Either confirm mask saves the choice as byte 20 before pushing state 28, so
            // loadLevel for screen 28 already sees it when it picks data id 34 + byte 20.
            if ((BrainGameCanvas.keyState & 8192) != 0 || (BrainGameCanvas.keyState & 262176) != 0) {
                BrainGameCanvas.setSaveByte(20, BrainGameCanvas.exitCounter);
                BrainGameCanvas.saveData(true);
                BrainGameCanvas.pushState(28, true);
                BrainGameCanvas.promptType();
            }
        }
        // The list is painted only while save byte 19 is 0, which is the path phase 0 takes when
        // it does not push the question states.
        if (phase == 2 && BrainGameCanvas.getSaveByte(19) == 0) {
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.graphics.setColor(0);
            BrainGameCanvas.graphics.fillRect(0, 0, 128, 160);
            BrainGameCanvas.graphics.setColor(16750848);
            BrainGameCanvas.graphics.fillRect(0, 36, 128, 88);
            BrainGameCanvas.graphics.setColor(0);
            BrainGameCanvas.graphics.drawLine(0, 37, 128, 37);
            BrainGameCanvas.graphics.drawLine(0, 122, 128, 122);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, BrainGameCanvas.strings[43], 64, 46, 128, 66, 0, true);
            BrainGameCanvas.graphics.setColor(6710886);
            // The highlight bar tracks exitCounter in 10-pixel steps. Row 3 gives y = 57 + 30 - 1
            // = 86, one pixel above the caption drawn at 87.
            BrainGameCanvas.graphics.fillRect(0, 57 + BrainGameCanvas.exitCounter * 10 - 1, 128, 9);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[33], 64, 57, 17);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[34], 64, 67, 17);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[35], 64, 77, 17);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[36], 64, 87, 17);
            // Rows 4 and 5 show strings 38 and 37 in that order, matching the six captions in
            // settingsMenuScreen step 2, so both lists map the same row to the same saved value.
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[38], 64, 97, 17);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[37], 64, 107, 17);
            BrainGameCanvas.drawSoftKeys();
        }
    }

    /**
     * A timed still screen. Phase 0 resets a counter, phase 1 advances it until it passes 4000 and
     * then pushes state 2, and phase 2 paints one animation frame centred on the screen.
     */
    public static final void levelProgressScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.stateVars = new int[1];
            BrainGameCanvas.stateVars[0] = 0;
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
        }
        if (phase == 1) {
            // The counter gains 1 per update; from the 68th update on it also adds frameDelta.
            // With a frameDelta of 50, the value passes 4000 after about 145 updates.
            BrainGameCanvas.stateVars[0]++;
            if (BrainGameCanvas.stateVars[0] > 67) {
                BrainGameCanvas.stateVars[0] += BrainGameCanvas.frameDelta;
            }
            if (BrainGameCanvas.stateVars[0] > 4000) {
                BrainGameCanvas.pushState(2, true);
                BrainGameCanvas.promptType();
            }
        }
        if (phase == 2) {
            BrainGameCanvas.graphics.setColor(0);
            BrainGameCanvas.graphics.fillRect(0, 0, 128, 160);
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.drawSprite[0].paintAnimFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
        }
    }

    /**
     * Start screen. Phase 0 applies the intro choice to the sound setting and starts sound 0. Any
     * key stops the sound and pushes state 5. Phase 2 paints a still frame and a blinking prompt.
     */
    public static final void splashScreen(int phase) {
        if (phase == 0) {
            // introState 1 means the lower intro option was confirmed, which switches sound off
            // before playSound is called here.
            if (introState == 1) {
                BrainGameCanvas.soundEnabled = false;
            }
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.uiSprites[1].setPalette(3);
            BrainGameCanvas.playSound(0);
            if (BrainGameCanvas.soundEnabled) {
                System.currentTimeMillis();
            }
        }
        if (phase == 1 && (BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
            BrainGameCanvas.stopSound();
            BrainGameCanvas.pushState(5, true);
            BrainGameCanvas.promptType();
        }
        if (phase == 2) {
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
            long time = System.currentTimeMillis();
            // The prompt shows while the millisecond clock modulo 800 exceeds 400. A clock ending
            // in 1250 gives 450, so the prompt is drawn; one ending in 1600 gives 0, so it is
            // hidden.
            if (time % 800L > 400L) {
                BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, BrainGameCanvas.strings[150], 64, 152, 128, 40, 0, true);
            }
        }
    }

    /**
     * Main menu, built as a chain of sub-steps in pendingCmd. Step 0 builds the main list, 1
     * handles it, 2-3 choose a level, 4-5 a sub-level, 6-7 a mode, 8 shows a one-time text, 9
     * sends an incomplete profile to profile entry, and 10 opens menu 11. Steps that build lists
     * (0, 2, 4, 6) run once and move on to the handling step. stateVars[0] is the top of the
     * scrolling window, [1] marks that the step-8 text was shown, and [2] records whether the
     * level was picked at random.
     */
    public static final void titleScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.stateVars = new int[3];
            BrainGameCanvas.cursorState = new String[13];
            // A profile is complete when save string 7 (the name) is not empty, save byte 13 is
            // not 2 and save short 14 is not 1900. Only then does the menu build directly;
            // otherwise step 9 routes to profile entry.
            if (BrainGameCanvas.getSaveString(7).length() != 0 && BrainGameCanvas.getSaveByte(13) != 2 && BrainGameCanvas.getSaveShort(14) != 1900) {
                BrainGameCanvas.pendingCmd = 0;
                // levelIndex and prevScreenId are both set to 5, so loadLevel's level-change test
                // treats the menu background as already current.
                BrainGameCanvas.levelIndex = 5;
                prevScreenId = 5;
                BrainGameCanvas.drawGraph(-5, -3);
            } else {
                BrainGameCanvas.pendingCmd = 9;
                BrainGameCanvas.drawGraph(-5, -5);
            }
            BrainGameCanvas.loadSaveData();
            System.out.println(new StringBuffer().append("isSoundPlayed:::: ").append(soundPlayed).toString());
            if (soundPlayed) {
                BrainGameCanvas.playSound(0);
            }
            if (BrainGameCanvas.soundEnabled) {
                System.currentTimeMillis();
            }
        }
        // hintCounter receives the step before the switch, so phase 2 paints the step this update
        // ran even if the step changes below.
        if (phase == 1) {
            BrainGameCanvas.hintCounter = BrainGameCanvas.pendingCmd;
            BrainGameCanvas.updateFrame();
            BrainGameCanvas.updateSoftKeys();
            switch(BrainGameCanvas.hintCounter) {
                case 0: {
                    System.out.println("Drawing Menu Items");
                    // Every null property is replaced with "" here; the later string calls on
                    // urlProperties, including isUrlUsable in igpScreen, depend on this pass
                    // having run. Any entry not marked "del" among 0..2, 10 and 11, or any other
                    // entry that is not "del", "no" or empty, clears menuOffset.
                    for (int i = 0; i < urlProperties.length; i++) {
                        if (urlProperties[i] == null) {
                            urlProperties[i] = "";
                        }
                        if (!urlProperties[i].toLowerCase().trim().equals("del")) {
                            if (i >= 0 && i <= 2 || i == 10 || i == 11) {
                                menuOffset = 0;
                            } else if (!urlProperties[i].toLowerCase().trim().equals("no") && !urlProperties[i].toLowerCase().trim().equals("")) {
                                menuOffset = 0;
                            }
                        }
                        System.out.println(new StringBuffer().append(i).append(") ").append(urlProperties[i]).toString());
                    }
                    // menuEnabled is built only when the extra menu row exists. igpScreen, reached
                    // only from that row, is the sole reader of this array.
                    if (menuOffset == 0) {
                        boolean display = false;
                        menuEnabled = new int[7];
                        for (int i = 0; i < 7; i++) {
                            menuEnabled[i] = -1;
                        }
                        // Pages 0..2 and page 6 (property 11) are hidden only by "del". Page 5
                        // (property 10) also needs a value that is not empty and not "no".
                        for (int i = 0; i <= 2; i++) {
                            if (!urlProperties[i].trim().toLowerCase().equals("del")) {
                                menuEnabled[i] = i;
                            }
                        }
                        if (!urlProperties[11].trim().toLowerCase().equals("del")) {
                            menuEnabled[6] = 6;
                        }
                        if (!urlProperties[10].trim().toLowerCase().equals("del") && !urlProperties[10].trim().toLowerCase().equals("") && !urlProperties[10].trim().toLowerCase().equals("no")) {
                            menuEnabled[5] = 5;
                        }
                        // Page 3 is a list over properties 3..6 and is shown when at least one of
                        // them is usable. Page 4 does the same over properties 7..9, with display
                        // reset in between so the two tests stay independent.
                        for (int i = 3; i <= 6; i++) {
                            if (!urlProperties[i].toLowerCase().trim().equals("del") && !urlProperties[i].trim().equals("") && !urlProperties[i].toLowerCase().trim().equals("no")) {
                                display = true;
                                break;
                            }
                        }
                        if (display) {
                            menuEnabled[3] = 3;
                            display = false;
                        }
                        menuRevealCount++;
                        for (int i = 7; i <= 9; i++) {
                            if (!urlProperties[i].toLowerCase().trim().equals("del") && !urlProperties[i].trim().equals("") && !urlProperties[i].toLowerCase().trim().equals("no")) {
                                display = true;
                                break;
                            }
                        }
                        if (display) {
                            menuEnabled[4] = 4;
                        }
                        for (int i = 0; i < 7; i++) {
                            System.out.println(new StringBuffer().append(i).append(": ").append(menuEnabled[i]).toString());
                        }
                    }
                    BrainGameCanvas.drawGraph(-5, -3);
                    // Reads byte 4 of the newest five-byte history record, which scoreChartScreen
                    // fills with the average of the four level values. With 3 records the index is
                    // 391 + 15 + 4 = 410.
                    BrainGameCanvas.timerSlot = BrainGameCanvas.saveArray[391 + BrainGameCanvas.saveArray[436] * 5 + 4];
                    if (menuOffset == 0) {
                        // Nine rows with the extra entry, eight without; 2047 is passed as the
                        // final argument in both cases.
                        BrainGameCanvas.initMenu(0, 9, selectedIndex, 2047);
                    } else {
                        BrainGameCanvas.initMenu(0, 8, selectedIndex, 2047);
                    }
                    soundPlayed = true;
                    // Row captions live at cursorState[4 + row]. With menuOffset 0, row 4 is the
                    // extra entry (index 8) and the last four captions start at index 9. With
                    // menuOffset 1 they start at index 8, which overwrites nothing because index 8
                    // was not set.
                    BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[12];
                    BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[13];
                    BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[14];
                    BrainGameCanvas.cursorState[7] = BrainGameCanvas.strings[21];
                    if (menuOffset == 0) {
                        BrainGameCanvas.cursorState[8] = BrainGameCanvas.strings[188];
                    }
                    BrainGameCanvas.cursorState[9 - menuOffset] = BrainGameCanvas.strings[15];
                    BrainGameCanvas.cursorState[10 - menuOffset] = BrainGameCanvas.strings[20];
                    BrainGameCanvas.cursorState[11 - menuOffset] = BrainGameCanvas.strings[16];
                    BrainGameCanvas.cursorState[12 - menuOffset] = BrainGameCanvas.strings[174];
                    // Placeholder caption used by step 4 for sub-levels that are still locked.
                    BrainGameCanvas.cursorState[2] = BrainGameCanvas.strings[214];
                    // Rows 0 and 1 are fixed large buttons, so the three-row scrolling window
                    // starts at row 2.
                    BrainGameCanvas.stateVars[0] = 2;
                    BrainGameCanvas.resetInput();
                    // holdKey 3 comes from continueScreen and holdKey 4 from nameEntryScreen;
                    // either one reopens menu 11 instead of waiting for input, and pendingCmd
                    // stays 0.
                    if (BrainGameCanvas.holdKey == 3 || BrainGameCanvas.holdKey == 4) {
                        BrainGameCanvas.writeMenu(11);
                        break;
                    } else if (BrainGameCanvas.firstRun && BrainGameCanvas.saveArray[443] == 0) {
                        BrainGameCanvas.pendingCmd = 8;
                        BrainGameCanvas.cursorState[3] = BrainGameCanvas.loadLevel();
                        BrainGameCanvas.stateVars[1] = 0;
                        BrainGameCanvas.firstRun = false;
                        break;
                    } else {
                        BrainGameCanvas.pendingCmd = 1;
                        break;
                    }
                }
                // Handles the main list. A pending dialog answer is consumed first. Selection acts
                // on the row index, where the rows after row 3 are shifted by menuOffset.
                case 1: {
                    int sel = BrainGameCanvas.menuCursor;
                    if (pendingAction > 0) {
                        // Row 8 - menuOffset opens the confirm dialog through writeMenu(27); a
                        // confirmed answer (2) on that row clears bit 0 of flagsSet.
                        if (pendingAction == 2 && sel == 8 - menuOffset) {
                            BrainGameCanvas.flagsSet &= ~1;
                        }
                        pendingAction = 0;
                        BrainGameCanvas.drawGraph(-5, -3);
                        break;
                    } else if (BrainGameCanvas.isSelectPressed() || BrainGameCanvas.saveInt == 2) {
                        // Rows 0 and 4, and the rows from 5 - menuOffset through 8 - menuOffset,
                        // stop the current sound before the selection sound starts.
                        if (sel == 0 || sel == 4 || sel == 5 - menuOffset || sel == 7 - menuOffset || sel == 6 - menuOffset || sel == 8 - menuOffset) {
                            BrainGameCanvas.stopSound();
                        }
                        if (sel == 4 || sel == 0) {
                            BrainGameCanvas.playSound(3);
                            // Rows 0 and 4 spin on the clock for about 500 ms after starting sound
                            // 3, holding up this update before the screen change.
                            long fadeStart = System.currentTimeMillis();
                            long now = System.currentTimeMillis();
                            while (now <= fadeStart + 500L) {
                                now = System.currentTimeMillis();
                            }
                        } else {
                            BrainGameCanvas.playSound(3);
                        }
                        // Row 0 starts a run with gameMode 0 and levelIndex -1, so the first
                        // increment in statsScreen gives level 0.
                        if (sel == 0) {
                            selectedIndex = sel;
                            BrainGameCanvas.gameMode = 0;
                            BrainGameCanvas.levelIndex = -1;
                            BrainGameCanvas.setGameParam(1, 60);
                            BrainGameCanvas.pushState(6, false);
                            BrainGameCanvas.promptType();
                            break;
                        } else if (sel == 1) {
                            selectedIndex = sel;
                            BrainGameCanvas.gameMode = 1;
                            BrainGameCanvas.pendingCmd = 2;
                            break;
                        } else if (sel == 2) {
                            selectedIndex = sel;
                            BrainGameCanvas.writeMenu(7);
                            break;
                        } else if (sel == 4 && menuOffset == 0) {
                            soundPlayed = false;
                            selectedIndex = sel;
                            BrainGameCanvas.pushState(51, true);
                            BrainGameCanvas.pushState(5, true);
                            BrainGameCanvas.promptType();
                            break;
                        } else if (sel == 5 - menuOffset) {
                            selectedIndex = sel;
                            BrainGameCanvas.writeMenu(11);
                            break;
                        } else if (sel == 7 - menuOffset) {
                            selectedIndex = sel;
                            BrainGameCanvas.writeMenu(10);
                            break;
                        } else if (sel == 6 - menuOffset) {
                            selectedIndex = sel;
                            BrainGameCanvas.writeMenu(9);
                            break;
                        } else if (sel == 3) {
                            selectedIndex = sel;
                            BrainGameCanvas.writeMenu(8);
                            break;
                        } else if (sel == 8 - menuOffset) {
                            selectedIndex = sel;
                            BrainGameCanvas.writeMenu(27);
                            break;
                        }
                    }
                    break;
                }
                // Level menu: four level names plus a fifth random entry (string 58), all rows
                // enabled.
                case 2:
                    BrainGameCanvas.initMenu(2, 5, 0, 255);
                    BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[46];
                    BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[47];
                    BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[48];
                    BrainGameCanvas.cursorState[7] = BrainGameCanvas.strings[49];
                    BrainGameCanvas.cursorState[8] = BrainGameCanvas.strings[58];
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[57]);
                    BrainGameCanvas.drawGraph(-2, -3);
                    BrainGameCanvas.pendingCmd = 3;
                    break;
                case 3: {
                    int selMode;
                    if (BrainGameCanvas.isSelectPressed() || BrainGameCanvas.saveInt == 2) {
                        BrainGameCanvas.playSound(3);
                        // Row 4 is the random entry; any other row is taken directly as the level
                        // index.
                        if ((selMode = BrainGameCanvas.menuCursor) == 4) {
                            // Masking with 65535 before % 4 keeps the level in 0..3 even when
                            // nextInt is negative.
                            BrainGameCanvas.levelIndex = (BrainGameCanvas.random.nextInt() & 65535) % 4;
                            // Save short 441 holds three unlock bits per level at bit 3*level. A
                            // value of 41 (binary 101001) gives level 0 mask 1 and level 1 mask 5,
                            // meaning sub-levels 0 and 2 are open.
                            int enabledSubLevels = BrainGameCanvas.getSaveShort(441) >> BrainGameCanvas.levelIndex * 3 & 7;
                            // Draws random sub-levels until one whose bit is set comes up. The
                            // mask must have at least one bit set, or this loop does not end.
                            do {
                                BrainGameCanvas.subLevel = (BrainGameCanvas.random.nextInt() & 65535) % 3;
                            } while ((enabledSubLevels & 1 << BrainGameCanvas.subLevel) == 0);
                            // The random path labels the sub-level with the random entry's caption
                            // and records stateVars[2] = 1, so step 7 can return to the level
                            // menu, skipping the sub-level menu.
                            BrainGameCanvas.cursorState[1] = BrainGameCanvas.strings[58];
                            BrainGameCanvas.stateVars[2] = 1;
                            BrainGameCanvas.pendingCmd = 6;
                        } else {
                            BrainGameCanvas.levelIndex = selMode;
                            BrainGameCanvas.stateVars[2] = 0;
                            BrainGameCanvas.pendingCmd = 4;
                        }
                        // Level captions sit at cursorState[4..7] at this point, so 4 + levelIndex
                        // copies the chosen level's name for later headers.
                        BrainGameCanvas.cursorState[0] = BrainGameCanvas.cursorState[4 + BrainGameCanvas.levelIndex];
                    } else if (BrainGameCanvas.saveInt == 1) {
                        BrainGameCanvas.pendingCmd = 0;
                    }
                    break;
                }
                case 4: {
                    // Same three-bit extraction as the random path. The mask is also passed to
                    // initMenu, and locked rows keep the placeholder caption.
                    int enabledSubLevels = BrainGameCanvas.getSaveShort(441) >> BrainGameCanvas.levelIndex * 3 & 7;
                    BrainGameCanvas.initMenu(0, 3, 0, enabledSubLevels);
                    BrainGameCanvas.cursorState[4] = BrainGameCanvas.cursorState[2];
                    BrainGameCanvas.cursorState[5] = BrainGameCanvas.cursorState[2];
                    BrainGameCanvas.cursorState[6] = BrainGameCanvas.cursorState[2];
                    if ((enabledSubLevels & 1) != 0) {
                        // Sub-level names are strings[3*level + k], so level 2, sub-level 1 reads
                        // string 7. This matches the play-screen id 14 + 3*level + k minus 14.
                        BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[(BrainGameCanvas.levelIndex * 3) + 0];
                    }
                    if ((enabledSubLevels & 2) != 0) {
                        BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[(BrainGameCanvas.levelIndex * 3) + 0 + 1];
                    }
                    if ((enabledSubLevels & 4) != 0) {
                        BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[(BrainGameCanvas.levelIndex * 3) + 0 + 2];
                    }
                    // Message 56 shows when all three bits are set (mask 7), and 140 when any
                    // sub-level is still locked.
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[(enabledSubLevels & 7) == 7 ? 56 : 140]);
                    BrainGameCanvas.drawGraph(-2, -3);
                    BrainGameCanvas.pendingCmd = 5;
                    break;
                }
                case 5:
                    if (BrainGameCanvas.isSelectPressed() || BrainGameCanvas.saveInt == 2) {
                        BrainGameCanvas.playSound(3);
                        // menuCursor is read as the sub-level directly, so rows map one to one to
                        // bits 0..2.
                        BrainGameCanvas.subLevel = BrainGameCanvas.menuCursor;
                        BrainGameCanvas.cursorState[1] = BrainGameCanvas.cursorState[4 + BrainGameCanvas.subLevel];
                        BrainGameCanvas.pendingCmd = 6;
                    } else if (BrainGameCanvas.saveInt == 1) {
                        BrainGameCanvas.pendingCmd = 2;
                    }
                    break;
                case 6:
                    BrainGameCanvas.initMenu(0, 3, 0, 255);
                    BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[59];
                    BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[60];
                    BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[61];
                    BrainGameCanvas.resetInput();
                    BrainGameCanvas.drawGraph(-2, -3);
                    BrainGameCanvas.pendingCmd = 7;
                    break;
                case 7:
                    if (BrainGameCanvas.isSelectPressed() || BrainGameCanvas.saveInt == 2) {
                        BrainGameCanvas.setGameParam(1, 90);
                        BrainGameCanvas.subMode = BrainGameCanvas.menuCursor;
                        // Play screens are numbered 14 + 3*level + subLevel, covering 14..25.
                        // Level 2, sub-level 1 gives 21, the same range loadLevel gives the shared
                        // object list.
                        int loadSlot = 14 + BrainGameCanvas.levelIndex * 3 + BrainGameCanvas.subLevel;
                        BrainGameCanvas.pushState(loadSlot, true);
                        BrainGameCanvas.pushState(12, true);
                        BrainGameCanvas.pushState(5, true);
                        BrainGameCanvas.promptType();
                    } else if (BrainGameCanvas.saveInt == 1) {
                        // The back step returns to the level menu when the sub-level was chosen at
                        // random, and to the sub-level menu otherwise.
                        if (BrainGameCanvas.stateVars[2] == 1) {
                            BrainGameCanvas.pendingCmd = 2;
                        } else {
                            BrainGameCanvas.pendingCmd = 4;
                        }
                    }
                    break;
                case 8:
                    // stateVars[1] makes showMessage run only once, so the text is not restarted
                    // every update.
                    if (BrainGameCanvas.stateVars[1] == 0) {
                        BrainGameCanvas.showMessage(0, BrainGameCanvas.cursorState[3]);
                        BrainGameCanvas.stateVars[1]++;
                    }
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.resetInput();
                        BrainGameCanvas.pendingCmd = 1;
                    }
                    break;
                case 9:
                    // Incomplete profile: pushes states 30 and 5, then picks the nameEntryScreen
                    // step for the first missing field: 0 for an empty name, 2 while byte 13 is 2,
                    // 4 while the year is 1900. nextScreen -2 keeps this pendingCmd through
                    // nameEntryScreen phase 0.
                    BrainGameCanvas.pushState(30, false);
                    BrainGameCanvas.pushState(5, false);
                    BrainGameCanvas.promptType();
                    if (BrainGameCanvas.getSaveString(7).length() == 0) {
                        BrainGameCanvas.pendingCmd = 0;
                    } else if (BrainGameCanvas.getSaveByte(13) == 2) {
                        BrainGameCanvas.pendingCmd = 2;
                    } else if (BrainGameCanvas.getSaveShort(14) == 1900) {
                        BrainGameCanvas.pendingCmd = 4;
                    }
                    nextScreen = -2;
                    break;
                case 10:
                    BrainGameCanvas.writeMenu(11);
                    BrainGameCanvas.pendingCmd = 3;
                    break;
                default:
                    break;
            }
        }
        // Painting is skipped while holdKey is positive and on step 9. The background frame is 11
        // when exitCounter (saved byte 20) is 1, and 0 otherwise.
        if (phase == 2 && BrainGameCanvas.holdKey <= 0) {
            if (BrainGameCanvas.hintCounter == 9) {
                return;
            }
            int itemCount = BrainGameCanvas.menuSize;
            int cursor = BrainGameCanvas.menuCursor;
            int bgFrame = BrainGameCanvas.exitCounter == 1 ? 11 : 0;
            BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, bgFrame, 0, 0, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 23, 128, 137);
            BrainGameCanvas.gradeSprites[0].paintFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.dateString, 126, 16, 24);
            switch(BrainGameCanvas.hintCounter) {
                case 0:
                case 1:
                // Main list layout: rows 0 and 1 are large buttons at y 33 and 71, and rows 2
                // onward scroll through a three-row window whose first row starts at y 109.
                case 8: {
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[4].setPalette(0);
                    int listY = 33;
                    if (cursor == 0) {
                        BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                        BrainGameCanvas.graphics.fillRect(5, 33, 118, 23);
                        BrainGameCanvas.graphics.setColor(0);
                        BrainGameCanvas.graphics.drawRect(3, 31, 121, 26);
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 64, 57, 0, 1, 8);
                    } else {
                        BrainGameCanvas.drawSprite[1].setPalette(0);
                        BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 0, 64, 33, 0, 0, 0);
                        BrainGameCanvas.graphics.setColor(0);
                        BrainGameCanvas.graphics.drawRect(5, 33, 118, 23);
                    }
                    // The label offsets for row 0 change with exitCounter values 5 and 1, and
                    // those for row 1 with 2, 4 and 5.
                    if (BrainGameCanvas.exitCounter == 5) {
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4], 64 - 12, 33 + 8, 0);
                    } else if (BrainGameCanvas.exitCounter == 1) {
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4], 64 - 14, 33 + 4, 0);
                    } else {
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4], 64 - 12, 33 + 4, 0);
                    }
                    listY += 15 + 23;
                    if (cursor == 1) {
                        BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                        BrainGameCanvas.graphics.fillRect(5, 71, 118, 23);
                        BrainGameCanvas.graphics.setColor(0);
                        BrainGameCanvas.graphics.drawRect(3, 69, 121, 26);
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 64, 69, 0, -1, 8);
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 64, 95, 0, 1, 8);
                    } else {
                        BrainGameCanvas.drawSprite[1].setPalette(0);
                        BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 0, 64, 71, 0, 0, 0);
                        BrainGameCanvas.graphics.setColor(0);
                        BrainGameCanvas.graphics.drawRect(5, 71, 118, 23);
                    }
                    int selectionInset = 0;
                    if (BrainGameCanvas.exitCounter == 2) {
                        selectionInset = 4;
                    }
                    if (BrainGameCanvas.exitCounter == 5) {
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[5], selectionInset + 64 + 32 - 20 + 1, 75, 24);
                    } else if (BrainGameCanvas.exitCounter == 4) {
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[5], selectionInset + 64 + 32 - 20 + 1 - 16, 79, 24);
                    } else {
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[5], selectionInset + 64 + 32 - 20 + 1, 79, 24);
                    }
                    BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, 4, 97, 82, 0, 0, 0);
                    BrainGameCanvas.drawScoreGauge(32, 48, BrainGameCanvas.timerSlot);
                    // Keep the cursor inside the three visible rows of the list
                    if (cursor >= 2) {
                        // Moves the window only when the cursor leaves it. With the window at 2
                        // and the cursor at 5, the start becomes 3 and rows 3..5 are shown. Rows 0
                        // and 1 leave the window unchanged.
                        if (cursor >= BrainGameCanvas.stateVars[0] + 3) {
                            BrainGameCanvas.stateVars[0] = (cursor - 3) + 1;
                        } else if (cursor < BrainGameCanvas.stateVars[0]) {
                            BrainGameCanvas.stateVars[0] = cursor;
                        }
                    }
                    listY += 23 + 15;
                    for (int item = BrainGameCanvas.stateVars[0]; item < BrainGameCanvas.stateVars[0] + 3; item++) {
                        if (cursor >= 2 && item == cursor) {
                            BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                            BrainGameCanvas.graphics.fillRect(5, listY, 118, 10);
                            BrainGameCanvas.graphics.setColor(0);
                            BrainGameCanvas.graphics.drawRect(3, (listY - 2), 121, 13);
                        } else {
                            BrainGameCanvas.graphics.setClip(5, listY, 118, 10);
                            BrainGameCanvas.gradeSprites[1].setPalette(0);
                            BrainGameCanvas.gradeSprites[1].paintFrame(BrainGameCanvas.graphics, 0, 64, listY, 0, 0, 0);
                            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                            BrainGameCanvas.graphics.setColor(0);
                            BrainGameCanvas.graphics.drawRect(5, listY, 118, 10);
                        }
                        BrainGameCanvas.uiSprites[1].setPalette(1);
                        // With the extra entry present, row 4 uses its own palette: 0 when
                        // selected, 2 otherwise. While save byte 18 is 1 an icon blinks on 4 of
                        // every 8 frames; igpScreen clears that byte when opened.
                        if (menuOffset == 0 && item == 4) {
                            if (cursor == item) {
                                BrainGameCanvas.uiSprites[1].setPalette(0);
                            } else {
                                BrainGameCanvas.uiSprites[1].setPalette(2);
                            }
                            if (BrainGameCanvas.getSaveByte(18) == 1 && BrainGameCanvas.frameCount % 8 < 4) {
                                BrainGameCanvas.drawSprite[2].paintFrame(BrainGameCanvas.graphics, 0, 8, 2 + listY + 0, 0, 0, 0);
                            }
                        }
                        // When the icon is shown, the caption is left-aligned at x 35 so it clears
                        // the icon, instead of centred at 64.
                        if (item == 4 && BrainGameCanvas.getSaveByte(18) == 1) {
                            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + item], 35, (listY + 1) + 1 + 0, 16);
                        } else {
                            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + item], 64, (listY + 1) + 1 + 0, 17);
                        }
                        if (item == 4) {
                            BrainGameCanvas.uiSprites[1].setPalette(1);
                        }
                        listY += 15;
                    }
                    // After the loop listY is 154, so the up arrow goes at y 107 above the window
                    // and the down arrow at y 150 below it. The down arrow is omitted when the
                    // cursor is on the last row.
                    if (cursor == BrainGameCanvas.stateVars[0]) {
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 64, (listY - 45) - 1 - 1, 0, -1, 8);
                        if (cursor < itemCount - 1) {
                            BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 64, (listY - 5) + 1, 0, 1, 8);
                        }
                        break;
                    }
                    if (cursor > BrainGameCanvas.stateVars[0]) {
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 64, (listY - 45) - 1 - 1, 0, -1, 8);
                        if (cursor < itemCount - 1) {
                            BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 64, (listY - 5) + 1, 0, 1, 8);
                        }
                    }
                    break;
                }
                case 2:
                // Level grid: items alternate between columns at x 30 and x 98, with rows 35
                // pixels apart starting at y 26. The last item becomes a full-width bar, at y 96
                // when there are five items.
                case 3: {
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[4].setPalette(0);
                    int currentY = 0;
                    int baseY = 26;
                    for (int item = 0; item < itemCount - 1; item++) {
                        boolean alternateStyle = (item & 1) != 0;
                        int boxX;
                        if (alternateStyle) {
                            boxX = 98;
                        } else {
                            boxX = 30;
                        }
                        if (item == cursor) {
                            BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                            BrainGameCanvas.graphics.fillRect(boxX - 24, currentY + baseY, 48, 23);
                            BrainGameCanvas.graphics.setColor(0);
                            BrainGameCanvas.graphics.drawRect((boxX - 24) - 2, (currentY + baseY) - 2, 51, 26);
                            BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, boxX, (currentY + baseY) + 23 + 1, 0, 1, 8);
                            // Items in the second grid row and below also get an up arrow. The
                            // side arrow points toward the other column: left from the right
                            // column, right from the left.
                            if (item >= 2) {
                                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, boxX, (currentY + baseY) - 1 - 1, 0, -1, 8);
                            }
                            if (alternateStyle) {
                                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 3, ((boxX - 24) - 1) - 2, currentY + baseY + 11, -1, 0, 8);
                            } else {
                                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 2, boxX + 24 + 1 + 2, currentY + baseY + 11, 1, 0, 8);
                            }
                        } else {
                            // Unselected boxes take palette item + 1, the same per-level offset
                            // used for the level backgrounds.
                            BrainGameCanvas.drawSprite[1].setPalette(item + 1);
                            BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 2, boxX, currentY + baseY, 0, 0, 0);
                            BrainGameCanvas.graphics.setColor(0);
                            BrainGameCanvas.graphics.drawRect(boxX - 24, currentY + baseY, 47, 22);
                        }
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + item], boxX, currentY + baseY + 8 + 1, 17);
                        if (alternateStyle) {
                            currentY += 35;
                        }
                    }
                    if (cursor == itemCount - 1) {
                        BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                        BrainGameCanvas.graphics.fillRect(25, currentY + baseY, 78, 11);
                        BrainGameCanvas.graphics.setColor(0);
                        BrainGameCanvas.graphics.drawRect(25 - 2, (currentY + baseY) - 2, 81, 14);
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 64, (currentY + baseY) - 1 - 1, 0, -1, 8);
                    } else {
                        BrainGameCanvas.drawSprite[1].setPalette(0);
                        BrainGameCanvas.graphics.setClip(0, currentY + baseY, 128, 11);
                        BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 1, 64, currentY + baseY, 0, 0, 0);
                        BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                        BrainGameCanvas.graphics.setColor(0);
                        BrainGameCanvas.graphics.drawRect(25 - 1, (currentY + baseY) - 1, 78, 12);
                    }
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + itemCount - 1], 64, currentY + baseY + 2, 17);
                    break;
                }
                case 4:
                case 5: {
                    // Sub-level list: a level label box on the left and three rows from y 35, 30
                    // pixels apart. The down arrow appears only if the next sub-level's unlock bit
                    // (cursor + 1) is set.
                    int subLevels = BrainGameCanvas.getSaveShort(441) >> BrainGameCanvas.levelIndex * 3 & 7;
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[4].setPalette(0);
                    int yCursor = 59;
                    BrainGameCanvas.drawSprite[1].setPalette(1 + BrainGameCanvas.levelIndex);
                    BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 2, 21, 59, 0, 0, 0);
                    BrainGameCanvas.graphics.setColor(0);
                    BrainGameCanvas.graphics.drawRect(-3, 59, 48, 23);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0], 21, 67, 17);
                    yCursor -= 24;
                    BrainGameCanvas.gradeSprites[1].setPalette(1 + BrainGameCanvas.levelIndex);
                    for (int item = 0; item < itemCount; item++) {
                        if (item == cursor) {
                            BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                            BrainGameCanvas.graphics.fillRect(50, yCursor, 79, 10);
                            BrainGameCanvas.graphics.setColor(0);
                            BrainGameCanvas.graphics.drawRect(48, yCursor - 2, 81, 13);
                        } else {
                            BrainGameCanvas.graphics.setClip(50, yCursor, 79, 10);
                            BrainGameCanvas.gradeSprites[1].paintFrame(BrainGameCanvas.graphics, 0, 91, yCursor, 0, 0, 0);
                            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                            BrainGameCanvas.graphics.setColor(0);
                            BrainGameCanvas.graphics.drawRect(50, yCursor, 81, 10);
                        }
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + item], 51, yCursor + 1 + 1, 20);
                        yCursor += 30;
                    }
                    if (cursor > 0) {
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 91, 32, 0, -1, 8);
                    }
                    if (cursor < itemCount - 1 && (subLevels & 1 << cursor + 1) != 0) {
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 91, 108, 0, 1, 8);
                    }
                    break;
                }
                case 6:
                case 7: {
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[1], 64, 33, 17);
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[4].setPalette(0);
                    // Centres the mode rows within 120 pixels below y 40. With three rows, (120 -
                    // 69 - 10) >> 1 = 20, so the rows sit at 60, 88 and 116.
                    int yPos = 40 + (120 - itemCount * 23 - (itemCount - 1) * 5 >> 1);
                    if (cursor > 0) {
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 64, yPos - 5, 0, -1, 8);
                    }
                    if (cursor < itemCount - 1) {
                        BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 64, yPos + itemCount * 23 + (itemCount - 1) * 5 + 5, 0, 1, 8);
                    }
                    for (int item = 0; item < itemCount; item++) {
                        if (item == cursor) {
                            BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                            BrainGameCanvas.graphics.fillRect(5, yPos, 48, 23);
                        } else {
                            BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 2, 29, yPos, 0, 0, 0);
                        }
                        BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 3, 64, yPos, 0, 0, 0);
                        BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 2, 99, yPos, 0, 0, 0);
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + item], 10, yPos + 8, 20);
                        // Best score and rank for level, sub-level and mode share the index
                        // 9*level + 3*subLevel + mode. Scores are 4-byte ints from offset 247 and
                        // ranks are bytes from 452. Level 1, sub-level 2, mode 0 gives index 15,
                        // so int offset 307 and byte 467.
                        int bestScore = BrainGameCanvas.getSaveInt(247 + (BrainGameCanvas.levelIndex * 3 * 3 + BrainGameCanvas.subLevel * 3 + item) * 4);
                        byte bestRank = BrainGameCanvas.getSaveByte(452 + (BrainGameCanvas.levelIndex * 3 * 3 + BrainGameCanvas.subLevel * 3 + item));
                        BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, bestScore, 118, yPos + 8, 24);
                        // The rank frame is drawn when either a score or a rank was saved; the
                        // frame itself is chosen from the score through getRank.
                        if (bestScore > 0 || bestRank > 0) {
                            BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, 5 + BrainGameCanvas.getRank(bestScore), 60, yPos + 11 - 3, 0, 0, 0);
                        }
                        BrainGameCanvas.graphics.setColor(0);
                        if (item == cursor) {
                            BrainGameCanvas.graphics.drawRect(3, yPos - 2, 121, 26);
                        } else {
                            BrainGameCanvas.graphics.drawRect(5, yPos, 118, 23);
                        }
                        yPos += 28;
                    }
                    break;
                }
                default: {
                    // Fallback list centred around y 80 with rows 14 pixels apart. The highlight
                    // top is textY + 14*cursor - 1, because 7*cursor << 1 equals 14*cursor.
                    int textY = 80 - 7 * itemCount;
                    BrainGameCanvas.graphics.setColor(65280);
                    BrainGameCanvas.graphics.fillRect(0, textY + (7 * cursor << 1) - 1, 128, 10);
                    for (int item = 0; item < itemCount; item++) {
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + item], 64, textY, 17);
                        textY += 14;
                    }
                    break;
                }
            }
            BrainGameCanvas.gradeSprites[1].setPalette(1);
            BrainGameCanvas.drawOverlay();
            BrainGameCanvas.drawSoftKeys();
        }
    }

    /**
     * Overlay menu drawn over the current game. Rows 1, 2 and 5 open the confirm dialog, and a
     * confirmed answer then acts per row. Row 3 toggles sound and row 4 opens menu 9. Row 0, or a
     * saveInt value of 1, closes the overlay through popState. overlayActive stays true for the
     * overlay's life, so the two browsing screens draw inside its panel.
     */
    public static final void optionsMenuScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.stopSound();
            BrainGameCanvas.initMenu(0, 6, 0, 255);
            labels = new String[6];
            labels[0] = BrainGameCanvas.strings[17];
            labels[1] = BrainGameCanvas.strings[19];
            labels[2] = BrainGameCanvas.strings[18];
            labels[3] = BrainGameCanvas.strings[26];
            labels[4] = BrainGameCanvas.strings[20];
            labels[5] = BrainGameCanvas.strings[174];
            overlayActive = true;
        }
        if (phase == 1) {
            BrainGameCanvas.drawGraph(-2, -3);
            BrainGameCanvas.updateSoftKeys();
            boolean submenuOpened = false;
            if (BrainGameCanvas.saveInt == 1) {
                submenuOpened = true;
            }
            int sel = BrainGameCanvas.menuCursor;
            if (pendingAction > 0) {
                if (pendingAction == 2) {
                    // Confirmed row 1 calls promptType, row 5 clears bit 0 of flagsSet, and row 2
                    // clears the state stack and pushes state 5.
                    if (sel == 1) {
                        BrainGameCanvas.promptType();
                    } else if (sel == 5) {
                        BrainGameCanvas.flagsSet &= ~1;
                    } else if (sel == 2) {
                        BrainGameCanvas.clearStateStack();
                        BrainGameCanvas.pushState(5, true);
                        BrainGameCanvas.promptType();
                    }
                    BrainGameCanvas.drawGraph(-5, -5);
                }
                pendingAction = 0;
            } else if (BrainGameCanvas.isSelectPressed() || BrainGameCanvas.saveInt == 2) {
                if (sel == 0) {
                    // Closing from row 0 plays sound 13 only when sessionSeconds exceeds
                    // timerMillis / 1000 by more than 15.
                    if (BrainGameCanvas.sessionSeconds - BrainGameCanvas.timerMillis / 1000 > 15) {
                        overlayActive = false;
                        BrainGameCanvas.playSound(13);
                    }
                    submenuOpened = true;
                } else if (sel == 2) {
                    overlayActive = false;
                    BrainGameCanvas.playSound(13);
                    overlayActive = true;
                    BrainGameCanvas.writeMenu(27);
                } else if (sel == 1) {
                    overlayActive = false;
                    BrainGameCanvas.playSound(13);
                    overlayActive = true;
                    BrainGameCanvas.writeMenu(27);
                } else if (sel == 3) {
                    // The on/off word for row 3 is taken from soundEnabled at paint time, so no
                    // caption needs updating here.
                    BrainGameCanvas.soundEnabled = !BrainGameCanvas.soundEnabled;
                    if (!BrainGameCanvas.soundEnabled) {
                        BrainGameCanvas.stopSound();
                    } else {
                        overlayActive = false;
                        BrainGameCanvas.stopSound();
                        BrainGameCanvas.playSound(13);
                        overlayActive = true;
                    }
                } else if (sel == 4) {
                    overlayActive = false;
                    BrainGameCanvas.playSound(13);
                    overlayActive = true;
                    BrainGameCanvas.writeMenu(9);
                } else if (sel == 5) {
                    overlayActive = false;
                    BrainGameCanvas.playSound(13);
                    overlayActive = true;
                    BrainGameCanvas.writeMenu(27);
                }
            }
            if (submenuOpened) {
                BrainGameCanvas.drawGraph(-5, -1);
                BrainGameCanvas.popState();
            }
        }
        if (phase == 2) {
            // Nothing is painted while buildBoard reports screen 5.
            if (BrainGameCanvas.buildBoard() == 5) {
                return;
            }
            // The header shows the play screen one slot after queueHead. Play ids 14..25 minus 14
            // index the sub-level names, so screen 21 shows string 7.
            BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[0 + BrainGameCanvas.eventList[(BrainGameCanvas.queueHead + 1) % 32] - 14]);
            BrainGameCanvas.drawHeaderText();
            BrainGameCanvas.drawTimerDigits();
            BrainGameCanvas.drawPanel(18, 26, 92, 108);
            if (!BrainGameCanvas.queueSkip) {
                BrainGameCanvas.drawSoftKeys();
            }
            int sel = BrainGameCanvas.menuCursor;
            if (sel > 0) {
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 64, 36, 0, -1, 8);
            }
            if (sel < 5) {
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 64, 127, 0, 1, 8);
            }
            BrainGameCanvas.uiSprites[1].setPalette(1);
            // Rows are 15 pixels apart starting at y 36. The selected row gets an outline and the
            // highlight colour, and the others a flat grey fill.
            for (int item = 0; item < 6; item++) {
                if (item == sel) {
                    BrainGameCanvas.graphics.setColor(0);
                    BrainGameCanvas.graphics.drawRect(26, 36 + 15 * item, 75, 14);
                    BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                } else {
                    BrainGameCanvas.graphics.setColor(12632256);
                }
                BrainGameCanvas.graphics.fillRect(28, 15 * item + 38, 72, 11);
                if (item == 3) {
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, new StringBuffer().append(labels[0 + item]).append(BrainGameCanvas.strings[BrainGameCanvas.soundEnabled ? 27 : 28]).toString(), 64, 15 * item + 40 - 0, 17);
                } else {
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, labels[0 + item], 64, 15 * item + 40 - 0, 17);
                }
            }
        }
        if (phase == 3) {
            labels = null;
            overlayActive = false;
        }
    }

    /**
     * Moves a run to its next level. The sub-level for each level rotates through a per-level play
     * counter in save bytes 437 + level. After level 3 state 13 is pushed instead of 6. Phase 1
     * only calls promptType.
     */
    public static final void statsScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.levelIndex++;
            // The counter is masked to 0..255 before % 3 and incremented after reading, so a
            // stored 5 gives sub-level 2 and leaves 6 for the next visit to that level.
            BrainGameCanvas.subLevel = (BrainGameCanvas.saveArray[437 + BrainGameCanvas.levelIndex]++ & 0xFF) % 3;
            int slot = 14 + BrainGameCanvas.levelIndex * 3 + BrainGameCanvas.subLevel;
            BrainGameCanvas.pushState(slot, true);
            if (BrainGameCanvas.levelIndex == 3) {
                BrainGameCanvas.pushState(13, true);
            } else {
                BrainGameCanvas.pushState(6, true);
            }
        }
        if (phase == 1) {
            BrainGameCanvas.promptType();
        }
    }

    /**
     * Line chart of the stored history records. Views 0..3 show one level's series with a value
     * bubble on its last point, and view 5 shows the four series together with a legend.
     * pendingCmd holds the view and starts at 5, stateVars[4] holds the caption width for the
     * arrows, and stateVars[7] gates painting.
     */
    public static final void versionTextScreen(int phase) {
        if (phase == 0) {
            // Screen 5 as the current board gives one soft-key layout and saveBalance colour; any
            // other board gives the second.
            if (BrainGameCanvas.buildBoard() == 5) {
                BrainGameCanvas.saveBalance = 5328205;
                BrainGameCanvas.drawGraph(-2, -5);
            } else {
                BrainGameCanvas.saveBalance = 1079149;
                BrainGameCanvas.drawGraph(-5, -3);
            }
            BrainGameCanvas.highlightColor = 6858447;
            BrainGameCanvas.stateVars = new int[8];
            BrainGameCanvas.cursorState = new String[13];
            BrainGameCanvas.hintCounter = 5;
            BrainGameCanvas.pendingCmd = 5;
            BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[46];
            BrainGameCanvas.cursorState[1] = BrainGameCanvas.strings[47];
            BrainGameCanvas.cursorState[2] = BrainGameCanvas.strings[48];
            BrainGameCanvas.cursorState[3] = BrainGameCanvas.strings[49];
            // Views 4 and 5 use captions 247 and 248; the other four are level names.
            BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[247];
            BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[248];
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].measureString(BrainGameCanvas.cursorState[0 + BrainGameCanvas.hintCounter]);
            BrainGameCanvas.stateVars[4] = GameConfig.textWidth;
            BrainGameCanvas.stateVars[7] = 1;
            BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[139]);
        }
        if (phase == 1) {
            BrainGameCanvas.hintCounter = BrainGameCanvas.pendingCmd;
            BrainGameCanvas.updateFrame();
            BrainGameCanvas.updateSoftKeys();
            if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                // While loadNextResource2 returns false, key presses are discarded and the view
                // does not change.
                if (!BrainGameCanvas.loadNextResource2()) {
                    BrainGameCanvas.resetInput();
                    return;
                }
                int delta = 2;
                if ((BrainGameCanvas.keyState & 32784) != 0) {
                    delta = 1;
                    // Adding 6 before % 6 keeps the result non-negative, so view 0 steps back to
                    // view 5 and view 5 steps forward to 0.
                    BrainGameCanvas.pendingCmd = (BrainGameCanvas.hintCounter - 1 + 6) % 6;
                } else if ((BrainGameCanvas.keyState & 65600) != 0) {
                    delta = 1;
                    BrainGameCanvas.pendingCmd = (BrainGameCanvas.hintCounter + 1) % 6;
                } else if (BrainGameCanvas.updateSoftKeys()) {
                    delta = -1;
                    // On board 5, saveInt 1 stops painting and pops back; on other boards, saveInt
                    // 2 pushes state 5.
                    if (BrainGameCanvas.buildBoard() == 5 && BrainGameCanvas.saveInt == 1) {
                        BrainGameCanvas.stateVars[7] = 0;
                        BrainGameCanvas.pendingCmd = 0;
                        BrainGameCanvas.popState();
                    } else if (BrainGameCanvas.buildBoard() != 5 && BrainGameCanvas.saveInt == 2) {
                        BrainGameCanvas.pushState(5, true);
                        BrainGameCanvas.promptType();
                    }
                }
                // Without a direction key or soft-key action, delta stays 2. The sound id is delta
                // on board 5 and delta - 1 elsewhere.
                if (delta != -1) {
                    if (BrainGameCanvas.buildBoard() == 5) {
                        BrainGameCanvas.playSound(delta);
                    } else {
                        BrainGameCanvas.playSound(delta - 1);
                    }
                }
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].measureString(BrainGameCanvas.cursorState[0 + BrainGameCanvas.pendingCmd]);
                BrainGameCanvas.stateVars[4] = GameConfig.textWidth;
            }
        }
        if (phase == 2 && BrainGameCanvas.stateVars[7] == 1) {
            BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[14]);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0 + BrainGameCanvas.pendingCmd], 64, 17, 17);
            BrainGameCanvas.uiSprites[4].setPalette(0);
            BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 3, (64 - BrainGameCanvas.stateVars[4] / 2) - 2, 20, -1, 0, 8);
            BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 2, 64 + BrainGameCanvas.stateVars[4] / 2 + 2, 20, 1, 0, 8);
            BrainGameCanvas.drawChartAxes(21, 110, 95, 50, true, true, 7, 5, 6, 6, true, 1, 2, "T", "PCT");
            // A single view plots only its own series; view 5 plots series 0..3.
            BrainGameCanvas.stateVars[5] = BrainGameCanvas.stateVars[6] = BrainGameCanvas.hintCounter;
            if (BrainGameCanvas.hintCounter == 5) {
                BrainGameCanvas.stateVars[5] = 0;
                BrainGameCanvas.stateVars[6] = 3;
            }
            for (int line = BrainGameCanvas.stateVars[5]; line <= BrainGameCanvas.stateVars[6]; line++) {
                BrainGameCanvas.graphics.setColor(barColors[line << 1]);
                // Values map to y = 108 - (value + 2) * 50 / 100, so 48 plots at 83. Record 1
                // starts at byte 396; record k starts at 391 + 5k.
                BrainGameCanvas.stateVars[1] = 108 - (0 + BrainGameCanvas.saveArray[396 + line] + 2) * 50 / 100;
                if (BrainGameCanvas.saveArray[436] >= 1) {
                    BrainGameCanvas.graphics.fillArc(20, BrainGameCanvas.stateVars[1], 4, 4, 0, 360);
                }
                BrainGameCanvas.stateVars[2] = 20;
                BrainGameCanvas.stateVars[3] = BrainGameCanvas.stateVars[1];
                // saveArray[436] counts stored records (at most 8). Point p sits at x = 20 + 13(p
                // - 1), so eight points span x 20..111, and each segment joins the previous point
                // kept in stateVars[2] and [3].
                for (int point = 2; point <= BrainGameCanvas.saveArray[436]; point++) {
                    BrainGameCanvas.stateVars[1] = 108 - (0 + BrainGameCanvas.saveArray[391 + 5 * point + line] + 2) * 50 / 100;
                    BrainGameCanvas.stateVars[0] = 20 + (point - 1) * 13;
                    BrainGameCanvas.graphics.drawLine(BrainGameCanvas.stateVars[0], BrainGameCanvas.stateVars[1] + 2, BrainGameCanvas.stateVars[2], BrainGameCanvas.stateVars[3] + 2);
                    BrainGameCanvas.graphics.fillArc(BrainGameCanvas.stateVars[0], BrainGameCanvas.stateVars[1], 4, 4, 0, 360);
                    BrainGameCanvas.stateVars[2] = BrainGameCanvas.stateVars[0];
                    BrainGameCanvas.stateVars[3] = BrainGameCanvas.stateVars[1];
                }
                // The legend marker and caption for series i are placed with tileCoords entry 2i.
                if (BrainGameCanvas.hintCounter == 5) {
                    BrainGameCanvas.graphics.fillRect(tileCoords[line - BrainGameCanvas.stateVars[5] << 1] - 1, tileCoords[(line - BrainGameCanvas.stateVars[5] << 1) + 1] - 1, 3, 3);
                    BrainGameCanvas.graphics.fillRect(tileCoords[line - BrainGameCanvas.stateVars[5] << 1] - 3, tileCoords[(line - BrainGameCanvas.stateVars[5] << 1) + 1], 7, 1);
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0 + line - BrainGameCanvas.stateVars[5]], tileCoords[line - BrainGameCanvas.stateVars[5] << 1] + 7, tileCoords[(line - BrainGameCanvas.stateVars[5] << 1) + 1] + 1, 6);
                }
                // In single views, a bubble above the last point shows the newest value plus one,
                // the same +1 display used by the score gauge.
                if (BrainGameCanvas.saveArray[436] >= 1 && BrainGameCanvas.hintCounter < 5) {
                    int boxX = BrainGameCanvas.stateVars[2] - 10;
                    int boxY = BrainGameCanvas.stateVars[3] - 2 - 7 - 5;
                    BrainGameCanvas.graphics.setClip(boxX, boxY, 21, 11);
                    BrainGameCanvas.graphics.setColor(16764827);
                    BrainGameCanvas.graphics.fillRect(boxX, boxY + 1, 21, 9);
                    BrainGameCanvas.graphics.setColor(0);
                    BrainGameCanvas.graphics.drawRect(boxX, boxY, 20, 10);
                    BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.saveArray[391 + 5 * BrainGameCanvas.saveArray[436] + line] + 1, boxX + 10 + 1, boxY + 2, 17);
                    BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                }
            }
            BrainGameCanvas.drawOverlay();
            BrainGameCanvas.drawSoftKeys();
        }
        if (phase == 3) {
            BrainGameCanvas.saveBalance = 16089387;
            BrainGameCanvas.highlightColor = 6858447;
        }
    }

    /**
     * Shows string 144 with the version inserted, scrolling when it does not fit, until saveInt 1
     * pops back. It writes into BrainGameCanvas.cursorState without allocating it, so the previous
     * screen's array must exist.
     */
    public static final void settingsScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.drawGraph(-2, -5);
            BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[144];
            // String 144 must contain "x.x.x"; indexOf would otherwise return -1 and substring(0,
            // -1) would throw. The marker's five characters are replaced, keeping the text on both
            // sides.
            int versionTagIndex = BrainGameCanvas.cursorState[0].indexOf("x.x.x");
            scrollOffset = 0;
            BrainGameCanvas.cursorState[0] = new StringBuffer().append(BrainGameCanvas.cursorState[0].substring(0, versionTagIndex)).append(versionSuffix).append(BrainGameCanvas.cursorState[0].substring(versionTagIndex + 5, BrainGameCanvas.cursorState[0].length())).toString();
        }
        if (phase == 1) {
            BrainGameCanvas.updateSoftKeys();
            if (BrainGameCanvas.saveInt == 1) {
                BrainGameCanvas.pendingCmd = 0;
                BrainGameCanvas.popState();
            }
        }
        if (phase == 2) {
            int bgFrame = BrainGameCanvas.exitCounter == 1 ? 11 : 0;
            BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, bgFrame, 0, 0, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 23, 128, 137);
            BrainGameCanvas.gradeSprites[0].paintFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.dateString, 126, 16, 24);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            // A positive return means text remains past the current offset, so scrolling
            // continues; otherwise it restarts from the top.
            if (BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0], 64, 88, 128, 116, scrollOffset, true) > 0) {
                scrollOffset++;
                if (((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) & 262176) != 0) {
                    scrollOffset += 4;
                }
            } else {
                scrollOffset = 0;
            }
            BrainGameCanvas.drawSoftKeys();
        }
    }

    /**
     * Settings menu built from sub-steps. Step 0 builds five rows and 1 handles them. Steps 2-3
     * pick the saved 0..5 value (byte 20), and choosing a new one reloads through state 28. Steps
     * 4-5 show the profile and pick a field to edit. Step 6 leaves for profile entry with
     * nextScreen set to that field.
     */
    public static final void settingsMenuScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.stateVars = new int[3];
            BrainGameCanvas.cursorState = new String[13];
            BrainGameCanvas.pendingCmd = 0;
        }
        if (phase == 1) {
            BrainGameCanvas.hintCounter = BrainGameCanvas.pendingCmd;
            BrainGameCanvas.updateFrame();
            BrainGameCanvas.updateSoftKeys();
            switch(BrainGameCanvas.hintCounter) {
                case 0:
                    BrainGameCanvas.initMenu(0, 5, 0, 255);
                    // Row captions append string 27 or 28. Row 0 shows 27 when sound is on, and
                    // row 1 shows 27 when save byte 443 is 0.
                    BrainGameCanvas.cursorState[4] = new StringBuffer().append(BrainGameCanvas.strings[26]).append(BrainGameCanvas.strings[BrainGameCanvas.soundEnabled ? 27 : 28]).toString();
                    BrainGameCanvas.cursorState[5] = new StringBuffer().append(BrainGameCanvas.strings[29]).append(BrainGameCanvas.strings[BrainGameCanvas.saveArray[443] == 0 ? 27 : 28]).toString();
                    BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[30];
                    BrainGameCanvas.cursorState[7] = BrainGameCanvas.strings[32];
                    BrainGameCanvas.cursorState[8] = BrainGameCanvas.strings[39];
                    BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[15];
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[145]);
                    BrainGameCanvas.drawGraph(-2, -3);
                    // holdKey 3 (from continueScreen) opens the value list, and holdKey 4 (from
                    // nameEntryScreen) reopens the profile view. Either is reset to 0 so it acts
                    // once.
                    if (BrainGameCanvas.holdKey == 3) {
                        BrainGameCanvas.pendingCmd = 2;
                        BrainGameCanvas.holdKey = 0;
                        break;
                    }
                    if (BrainGameCanvas.holdKey == 4) {
                        BrainGameCanvas.pendingCmd = 4;
                        BrainGameCanvas.holdKey = 0;
                        break;
                    }
                    BrainGameCanvas.pendingCmd = 1;
                    break;
                case 1: {
                    if (BrainGameCanvas.saveInt == 1) {
                        BrainGameCanvas.pendingCmd = 0;
                        BrainGameCanvas.popState();
                    }
                    int sel = BrainGameCanvas.menuCursor;
                    if (pendingAction > 0) {
                        BrainGameCanvas.drawGraph(-2, -3);
                        // Row 4 opens the confirm dialog; a confirmed answer then calls
                        // resetProgress(false).
                        if (pendingAction == 2 && sel == 4) {
                            BrainGameCanvas.resetProgress(false);
                        }
                        pendingAction = 0;
                    }
                    if (BrainGameCanvas.isSelectPressed() || BrainGameCanvas.saveInt == 2) {
                        if (sel == 0) {
                            BrainGameCanvas.soundEnabled = !BrainGameCanvas.soundEnabled;
                            if (BrainGameCanvas.soundEnabled) {
                                BrainGameCanvas.playSound(3);
                            } else {
                                BrainGameCanvas.stopSound();
                            }
                            BrainGameCanvas.cursorState[4] = new StringBuffer().append(BrainGameCanvas.strings[26]).append(BrainGameCanvas.strings[BrainGameCanvas.soundEnabled ? 27 : 28]).toString();
                        } else if (sel == 1) {
                            // 1 - x flips save byte 443 between 0 and 1; saveData is not called in
                            // this step.
                            BrainGameCanvas.saveArray[443] = (byte) (1 - BrainGameCanvas.saveArray[443]);
                            BrainGameCanvas.cursorState[5] = new StringBuffer().append(BrainGameCanvas.strings[29]).append(BrainGameCanvas.strings[BrainGameCanvas.saveArray[443] == 0 ? 27 : 28]).toString();
                        } else if (sel == 2) {
                            BrainGameCanvas.playSound(3);
                            BrainGameCanvas.pendingCmd = 4;
                        } else if (sel == 3) {
                            BrainGameCanvas.playSound(3);
                            subMenuIndex = 0;
                            BrainGameCanvas.pendingCmd = 2;
                        } else if (sel == 4) {
                            BrainGameCanvas.playSound(3);
                            BrainGameCanvas.writeMenu(27);
                        }
                    }
                    // Each row has its own hint (strings 145, 41, 42, 43, 44). The equality check
                    // makes showMessage run only when the row changes, not every frame.
                    if (sel == 0) {
                        if (!BrainGameCanvas.hintText.equals(BrainGameCanvas.strings[145])) {
                            BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[145]);
                        }
                        break;
                    }
                    if (sel == 1) {
                        if (!BrainGameCanvas.hintText.equals(BrainGameCanvas.strings[41])) {
                            BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[41]);
                        }
                        break;
                    }
                    if (sel == 2) {
                        if (!BrainGameCanvas.hintText.equals(BrainGameCanvas.strings[42])) {
                            BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[42]);
                        }
                        break;
                    }
                    if (sel == 3) {
                        if (!BrainGameCanvas.hintText.equals(BrainGameCanvas.strings[43])) {
                            BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[43]);
                        }
                        break;
                    }
                    if (sel == 4 && !BrainGameCanvas.hintText.equals(BrainGameCanvas.strings[44])) {
                        BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[44]);
                    }
                    break;
                }
                case 2:
                    soundPlayed = false;
                    // Same six captions in the same order as levelSelectScreen's list, with the
                    // cursor starting at subMenuIndex.
                    BrainGameCanvas.initMenu(0, 6, subMenuIndex, 255);
                    BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[33];
                    BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[34];
                    BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[35];
                    BrainGameCanvas.cursorState[7] = BrainGameCanvas.strings[36];
                    BrainGameCanvas.cursorState[8] = BrainGameCanvas.strings[38];
                    BrainGameCanvas.cursorState[9] = BrainGameCanvas.strings[37];
                    BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[32];
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[43]);
                    BrainGameCanvas.drawGraph(-2, -3);
                    BrainGameCanvas.pendingCmd = 3;
                    break;
                case 3: {
                    if (BrainGameCanvas.saveInt == 1) {
                        BrainGameCanvas.pendingCmd = 0;
                    }
                    if (!BrainGameCanvas.isSelectPressed() && BrainGameCanvas.saveInt != 2) {
                        break;
                    }
                    int sel = BrainGameCanvas.menuCursor;
                    subMenuIndex = BrainGameCanvas.menuCursor;
                    // Only a different choice saves byte 20 and rebuilds the stack with state 28.
                    // Choosing the current value does nothing more, and the step stays 3.
                    if (BrainGameCanvas.exitCounter != 0 + sel) {
                        BrainGameCanvas.exitCounter = 0 + sel;
                        BrainGameCanvas.setSaveByte(20, BrainGameCanvas.exitCounter);
                        BrainGameCanvas.saveData(true);
                        BrainGameCanvas.clearStateStack();
                        BrainGameCanvas.pushState(28, true);
                        BrainGameCanvas.promptType();
                    }
                    break;
                }
                case 4: {
                    soundPlayed = false;
                    BrainGameCanvas.initMenu(0, 3, 0, 255);
                    BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[222];
                    BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[227];
                    BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[228];
                    BrainGameCanvas.cursorState[7] = BrainGameCanvas.strings[224];
                    BrainGameCanvas.cursorState[8] = BrainGameCanvas.getSaveString(7);
                    // Save byte 13 value 0 shows string 220 and any other value string 221,
                    // matching the two options in nameEntryScreen step 2.
                    BrainGameCanvas.cursorState[9] = BrainGameCanvas.getSaveByte(13) == 0 ? BrainGameCanvas.strings[220] : BrainGameCanvas.strings[221];
                    short year = BrainGameCanvas.getSaveShort(14);
                    byte month = BrainGameCanvas.getSaveByte(16);
                    byte day = BrainGameCanvas.getSaveByte(17);
                    // Built as month/day/year from save bytes 16, 17 and short 14, without zero
                    // padding, for example 3/5/1992.
                    BrainGameCanvas.cursorState[10] = new StringBuffer().append(month).append("/").append(day).append("/").append(year).toString();
                    BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[31];
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[42]);
                    BrainGameCanvas.drawGraph(-2, -3);
                    BrainGameCanvas.pendingCmd = 5;
                    break;
                }
                case 5:
                    if (BrainGameCanvas.saveInt == 1) {
                        BrainGameCanvas.pendingCmd = 0;
                    }
                    if (!BrainGameCanvas.isSelectPressed() && BrainGameCanvas.saveInt != 2) {
                        break;
                    }
                    BrainGameCanvas.playSound(3);
                    // Rows 0, 1 and 2 become nextScreen 0, 2 and 4, the nameEntryScreen steps that
                    // edit the name, the byte-13 choice and the date.
                    nextScreen = BrainGameCanvas.menuCursor * 2;
                    BrainGameCanvas.pendingCmd = 6;
                    break;
                case 6:
                    // Clears the stack before pushing 30 and 5, the same pair titleScreen step 9
                    // pushes to reach profile entry.
                    BrainGameCanvas.clearStateStack();
                    BrainGameCanvas.pushState(30, false);
                    BrainGameCanvas.pushState(5, false);
                    BrainGameCanvas.promptType();
                    break;
                default:
                    break;
            }
        }
        // Painting waits for an update where the step did not change, so a freshly built step is
        // never painted with the previous step's layout.
        if (phase == 2 && BrainGameCanvas.hintCounter == BrainGameCanvas.pendingCmd) {
            if (BrainGameCanvas.hintCounter == 6) {
                return;
            }
            int bgFrame = BrainGameCanvas.exitCounter == 1 ? 11 : 0;
            BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, bgFrame, 0, 0, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 23, 128, 137);
            BrainGameCanvas.gradeSprites[0].paintFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.dateString, 126, 16, 24);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[4].setPalette(0);
            int rowY = 53;
            BrainGameCanvas.drawSprite[1].setPalette(0);
            BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 2, 21, 53, 0, 0, 0);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0], 22, 64, 3);
            BrainGameCanvas.graphics.setColor(0);
            BrainGameCanvas.graphics.drawRect(-3, 53, 48, 23);
            rowY -= 16;
            if (BrainGameCanvas.menuCursor > 0) {
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 0, 91, 37, 0, -1, 8);
            }
            BrainGameCanvas.gradeSprites[1].setPalette(0);
            for (int item = 0; item < BrainGameCanvas.menuSize; item++) {
                if (item == BrainGameCanvas.menuCursor) {
                    BrainGameCanvas.graphics.setColor(BrainGameCanvas.blendColor(16089387, 16777215));
                    BrainGameCanvas.graphics.fillRect(49, rowY, 4736, 10);
                    BrainGameCanvas.graphics.setColor(0);
                    BrainGameCanvas.graphics.drawRect(47, rowY - 2, 83, 13);
                } else {
                    BrainGameCanvas.graphics.setClip(49, rowY, 80, 10);
                    BrainGameCanvas.gradeSprites[1].paintFrame(BrainGameCanvas.graphics, 0, 86, rowY, 0, 0, 0);
                    BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                    BrainGameCanvas.graphics.setColor(0);
                    BrainGameCanvas.graphics.drawRect(48, rowY, 80, 10);
                }
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4 + item], 50, rowY + 1 + 1, 20);
                // The profile view adds a value line under each row from cursorState[8 + row], and
                // rows move 24 pixels instead of 14. Three rows sit at 37, 61 and 85.
                if (BrainGameCanvas.hintCounter == 4 || BrainGameCanvas.hintCounter == 5) {
                    rowY += 10;
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[8 + item], 125, rowY + 3, 24);
                }
                rowY += 14;
            }
            if (BrainGameCanvas.menuCursor < BrainGameCanvas.menuSize - 1) {
                rowY -= 5;
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 1, 91, rowY + 1, 0, 1, 8);
            }
            BrainGameCanvas.gradeSprites[1].setPalette(1);
            BrainGameCanvas.drawOverlay();
            BrainGameCanvas.drawSoftKeys();
        }
    }

    /**
     * Result sequence after a round. Step 0 pauses, 1 counts the score up, 2 plays rank sounds,
     * and 3 shows a message and waits for it. Step 4 branches to unlock info (6), a prompt text (7
     * then 5), or promptType directly. Phase 3 clears the game selection fields to -1.
     */
    public static final void levelResultScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.stateVars = new int[7];
            BrainGameCanvas.stateVars[0] = 0;
            BrainGameCanvas.stateVars[2] = 0;
            BrainGameCanvas.stateVars[3] = 1;
            if (BrainGameCanvas.scoreSum < 0) {
                BrainGameCanvas.scoreSum = 0;
            }
            BrainGameCanvas.stateVars[1] = 0;
            if (BrainGameCanvas.moveCount + BrainGameCanvas.missCount > 0) {
                // Hit rate as a whole percent, guarded against zero attempts; 18 hits and 6 misses
                // give 75.
                BrainGameCanvas.stateVars[1] = (100 * BrainGameCanvas.moveCount) / (BrainGameCanvas.moveCount + BrainGameCanvas.missCount);
            }
            BrainGameCanvas.uiSprites[2].measureString(BrainGameCanvas.strings[66]);
            BrainGameCanvas.stateVars[4] = GameConfig.textWidth;
            BrainGameCanvas.pendingCmd = 0;
            BrainGameCanvas.stateVars[5] = 0;
            BrainGameCanvas.stateVars[6] = 0;
            // A score equal to the stored best also rewrites it, together with the current rank,
            // so a tie stores the latest rank. The index 9*level + 3*subLevel + subMode matches
            // the layout titleScreen reads.
            if (BrainGameCanvas.scoreSum >= BrainGameCanvas.getSaveInt(247 + 4 * (((BrainGameCanvas.levelIndex * 3 * 3) + (BrainGameCanvas.subLevel * 3)) + BrainGameCanvas.subMode))) {
                BrainGameCanvas.setSaveInt(247 + 4 * (((BrainGameCanvas.levelIndex * 3 * 3) + (BrainGameCanvas.subLevel * 3)) + BrainGameCanvas.subMode), BrainGameCanvas.scoreSum);
                BrainGameCanvas.setSaveByte(452 + ((BrainGameCanvas.levelIndex * 3 * 3) + (BrainGameCanvas.subLevel * 3) + BrainGameCanvas.subMode), BrainGameCanvas.rankIndex);
                BrainGameCanvas.saveData(true);
            }
        }
        if (phase == 1) {
            BrainGameCanvas.hintCounter = BrainGameCanvas.pendingCmd;
            BrainGameCanvas.updateFrame();
            switch(BrainGameCanvas.hintCounter) {
                case 0:
                    // Steps 0 and 2 wait until their frameDelta total passes 2000, then reset
                    // stateVars[0] for the next wait.
                    BrainGameCanvas.stateVars[0] += BrainGameCanvas.frameDelta;
                    if (BrainGameCanvas.stateVars[0] > 2000) {
                        BrainGameCanvas.stateVars[0] = 0;
                        BrainGameCanvas.pendingCmd = 1;
                    }
                    break;
                case 1:
                    // The displayed score rises by 1, 2, 3 and so on, reaching k(k+1)/2 after k
                    // updates; 1000 is passed on the 45th. Any key jumps straight to the final
                    // score.
                    BrainGameCanvas.stateVars[2] += BrainGameCanvas.stateVars[3];
                    BrainGameCanvas.stateVars[3]++;
                    if (BrainGameCanvas.stateVars[2] >= BrainGameCanvas.scoreSum || (BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.stateVars[2] = BrainGameCanvas.scoreSum;
                        BrainGameCanvas.pendingCmd = 2;
                        BrainGameCanvas.playSound(0);
                    }
                    break;
                case 2:
                    // stateVars[5] runs 0 -> 1 -> 2 so sound 1 plays once and the rank sound plays
                    // once, 1000 of frameDelta later.
                    if (BrainGameCanvas.stateVars[5] == 0) {
                        BrainGameCanvas.playSound(1);
                        BrainGameCanvas.stateVars[5] = 1;
                    } else if (BrainGameCanvas.stateVars[5] == 1) {
                        BrainGameCanvas.stateVars[6] += BrainGameCanvas.frameDelta;
                        if (BrainGameCanvas.stateVars[6] >= 1000 && BrainGameCanvas.stateVars[5] == 1) {
                            BrainGameCanvas.stateVars[5] = 2;
                            // Ranks 0-1 play sound 4, ranks 2-3 sound 3, ranks 4-5 sound 2, and
                            // any other rank plays nothing.
                            switch(BrainGameCanvas.rankIndex) {
                                case 0:
                                case 1:
                                    BrainGameCanvas.playSound(4);
                                    break;
                                case 2:
                                case 3:
                                    BrainGameCanvas.playSound(3);
                                    break;
                                case 4:
                                case 5:
                                    BrainGameCanvas.playSound(2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    BrainGameCanvas.stateVars[0] += BrainGameCanvas.frameDelta;
                    if (BrainGameCanvas.stateVars[0] > 2000) {
                        BrainGameCanvas.stateVars[0] = 0;
                        BrainGameCanvas.pendingCmd = 3;
                    }
                    break;
                case 3:
                    if (BrainGameCanvas.stateVars[0] == 0) {
                        BrainGameCanvas.showMessage(1, null);
                        BrainGameCanvas.stateVars[0]++;
                        break;
                    }
                    // BrainGameCanvas.menuEnabled is a separate canvas field from this class's
                    // array; step 4 is reached once it equals 3.
                    if (BrainGameCanvas.menuEnabled == 3) {
                        BrainGameCanvas.pendingCmd = 4;
                    }
                    break;
                case 4:
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        if (BrainGameCanvas.hasNewUnlock()) {
                            BrainGameCanvas.pendingCmd = 6;
                            break;
                        }
                        // While save byte 443 is 1 (the setting settingsMenuScreen row 1 toggles)
                        // the prompt text of step 7 is skipped.
                        if (BrainGameCanvas.saveArray[443] == 1) {
                            BrainGameCanvas.promptType();
                            break;
                        }
                        BrainGameCanvas.pendingCmd = 7;
                    }
                    break;
                case 5:
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.promptType();
                    }
                    break;
                case 6:
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.pendingCmd = 7;
                    }
                    break;
                case 7:
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[BrainGameCanvas.promptBase + 1]);
                    BrainGameCanvas.promptCursor = 0;
                    BrainGameCanvas.pendingCmd = 5;
                    break;
                default:
                    break;
            }
        }
        if (phase == 2) {
            // Steps 0..4 show the result panel, with the score from step 1 and the rank badge from
            // step 2. Steps 5 and 7 show the percentage view and step 6 the unlock info.
            if (BrainGameCanvas.hintCounter <= 4) {
                BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[23]);
                BrainGameCanvas.graphics.setColor(BrainGameCanvas.highlightColor);
                BrainGameCanvas.graphics.fillRect(0, 24, 128, 49);
                BrainGameCanvas.graphics.setColor(16777215);
                BrainGameCanvas.graphics.fillRect(0, 25, 128, 1);
                BrainGameCanvas.graphics.fillRect(0, 71, 128, 1);
                BrainGameCanvas.uiSprites[1].setPalette(0);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[63], 17, 31, 0);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[64], 17, 45, 0);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[65], 17, 59, 0);
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.moveCount, 96, 31, 24);
                BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.missCount, 96, 45, 24);
                BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.stateVars[1], 96, 59, 24);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, "%", 97, 59, 0);
                if (BrainGameCanvas.hintCounter >= 1) {
                    BrainGameCanvas.uiSprites[2].setPalette(2);
                    BrainGameCanvas.uiSprites[2].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[66], 32, 85, 17);
                    BrainGameCanvas.uiSprites[2].setPalette(2);
                    BrainGameCanvas.uiSprites[2].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.stateVars[2], 32, 98, 17);
                    BrainGameCanvas.graphics.setColor(BrainGameCanvas.saveBalance);
                    // Underline under the score caption, centred on x 32 and as wide as the
                    // caption measured in phase 0.
                    BrainGameCanvas.graphics.fillRect(32 - (BrainGameCanvas.stateVars[4] >> 1), 96, BrainGameCanvas.stateVars[4], 1);
                }
                if (BrainGameCanvas.hintCounter >= 2) {
                    // Rank 0 uses frame 1 alone; higher ranks draw frame 0 with rank frame
                    // rankIndex - 1 on top.
                    if (BrainGameCanvas.rankIndex == 0) {
                        BrainGameCanvas.drawSprite[1].setPalette(1);
                        BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 1, 96, 96, 0, 0, 0);
                    } else {
                        BrainGameCanvas.drawSprite[1].setPalette(0);
                        BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 0, 96, 96, 0, 0, 0);
                        BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, BrainGameCanvas.rankIndex - 1, 96, 96, 0, 0, 0);
                    }
                }
            } else if (BrainGameCanvas.hintCounter != 5 && BrainGameCanvas.hintCounter != 7) {
                if (BrainGameCanvas.hintCounter == 6) {
                    BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[213]);
                    BrainGameCanvas.drawUnlockInfo();
                }
            } else {
                BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[24]);
                BrainGameCanvas.drawPercent(true);
            }
            BrainGameCanvas.drawOverlay();
            if (BrainGameCanvas.hintCounter >= 3) {
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.drawContinuePrompt(BrainGameCanvas.uiSprites[1], 64, 123, 33);
            }
        }
        if (phase == 3) {
            BrainGameCanvas.gameMode = -1;
            BrainGameCanvas.levelIndex = -1;
            BrainGameCanvas.subLevel = -1;
            BrainGameCanvas.subMode = -1;
            BrainGameCanvas.resetInput();
        }
    }

    /**
     * End-of-session summary. It appends the current four level values to the history, counts up a
     * bar chart of scoreTable, optionally shows unlocks, then animates a gauge from the previous
     * average to the new one and picks a reaction. Any key skips each animation; the final key
     * saves and pushes state 7. stateVars[13] is the new average, [14] the previous one and [15]
     * the animated gain.
     */
    public static final void scoreChartScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.stateVars = new int[41];
            BrainGameCanvas.cursorState = new String[4];
            BrainGameCanvas.stateVars[0] = 0;
            BrainGameCanvas.stateVars[1] = 1;
            BrainGameCanvas.pendingCmd = 0;
            BrainGameCanvas.stateVars[2] = 0;
            BrainGameCanvas.stateVars[3] = 0;
            BrainGameCanvas.stateVars[4] = 0;
            for (int i = 0; i < 4; i++) {
                if (BrainGameCanvas.stateVars[4] < BrainGameCanvas.scoreTable[i]) {
                    BrainGameCanvas.stateVars[4] = BrainGameCanvas.scoreTable[i];
                }
            }
            // Bar scale in score units per pixel. A top score of 3900 gives 50, so the tallest bar
            // is 78 pixels; scores up to 1000 use 12, so 1000 draws as 83 pixels.
            if (BrainGameCanvas.stateVars[4] > 1000) {
                BrainGameCanvas.stateVars[9] = BrainGameCanvas.stateVars[4] / 78;
            } else {
                BrainGameCanvas.stateVars[4] = 1000;
                BrainGameCanvas.stateVars[9] = 12;
            }
            BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[50];
            BrainGameCanvas.cursorState[1] = BrainGameCanvas.strings[51];
            BrainGameCanvas.cursorState[2] = BrainGameCanvas.strings[52];
            BrainGameCanvas.cursorState[3] = BrainGameCanvas.strings[53];
            // History keeps up to 8 five-byte records at 391 + 5k for k = 1..8. When full, the
            // 35-byte copy shifts records 2..8 down into 1..7, and the new record then reuses slot
            // 8.
            if (BrainGameCanvas.saveArray[436] < 8) {
                BrainGameCanvas.saveArray[436]++;
            } else {
                System.arraycopy(BrainGameCanvas.saveArray, 391 + 10, BrainGameCanvas.saveArray, 391 + 5, 35);
            }
            // Bytes 391..394 hold the current level values. They are copied into the newest
            // record, and byte 4 receives their average; 40, 60, 50 and 30 give 45.
            BrainGameCanvas.saveArray[391 + (BrainGameCanvas.saveArray[436] * 5) + 0] = BrainGameCanvas.saveArray[391];
            BrainGameCanvas.saveArray[391 + (BrainGameCanvas.saveArray[436] * 5) + 1] = BrainGameCanvas.saveArray[391 + 1];
            BrainGameCanvas.saveArray[391 + (BrainGameCanvas.saveArray[436] * 5) + 2] = BrainGameCanvas.saveArray[391 + 2];
            BrainGameCanvas.saveArray[391 + (BrainGameCanvas.saveArray[436] * 5) + 3] = BrainGameCanvas.saveArray[391 + 3];
            BrainGameCanvas.saveArray[391 + (BrainGameCanvas.saveArray[436] * 5) + 4] = 0;
            BrainGameCanvas.stateVars[17] = 0;
            BrainGameCanvas.stateVars[18] = 0;
            for (int i = 0; i < 4; i++) {
                BrainGameCanvas.stateVars[18] += BrainGameCanvas.saveArray[391 + i];
                BrainGameCanvas.stateVars[17] += BrainGameCanvas.scoreTable[i];
            }
            BrainGameCanvas.stateVars[16] = 0;
            BrainGameCanvas.saveArray[391 + (BrainGameCanvas.saveArray[436] * 5) + 4] = (byte) (BrainGameCanvas.stateVars[18] / 4);
            BrainGameCanvas.stateVars[10] = 0;
            BrainGameCanvas.stateVars[14] = BrainGameCanvas.stateVars[13] = BrainGameCanvas.saveArray[391 + (BrainGameCanvas.saveArray[436] * 5) + 4];
            // With only one record there is no earlier average, so the gauge starts from 0.
            if (BrainGameCanvas.saveArray[436] > 1) {
                BrainGameCanvas.stateVars[14] = BrainGameCanvas.saveArray[391 + ((BrainGameCanvas.saveArray[436] - 1) * 5) + 4];
            } else {
                BrainGameCanvas.stateVars[14] = 0;
            }
            particles = new Particle[5];
            BrainGameCanvas.stateVars[39] = 0;
            for (int i = 0; i < 5; i++) {
                BrainGameCanvas.drawSprite[1].buildCache(i, 0, true);
                particles[i] = new Particle(i % 4, i);
            }
        }
        if (phase == 1) {
            BrainGameCanvas.hintCounter = BrainGameCanvas.pendingCmd;
            switch(BrainGameCanvas.hintCounter) {
                case 0:
                    BrainGameCanvas.stateVars[0] += BrainGameCanvas.stateVars[1];
                    BrainGameCanvas.stateVars[1]++;
                    // Bars grow by 1, 2, 3 and so on per update, while the running total in
                    // stateVars[16] grows in proportion to the same step relative to the chart
                    // maximum. Either one reaching its end, or any key, snaps both to their final
                    // values.
                    BrainGameCanvas.stateVars[16] += (BrainGameCanvas.stateVars[17] * BrainGameCanvas.stateVars[1]) / BrainGameCanvas.stateVars[4];
                    if (BrainGameCanvas.stateVars[16] >= BrainGameCanvas.stateVars[17] || BrainGameCanvas.stateVars[0] >= BrainGameCanvas.stateVars[4] || (BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.stateVars[16] = BrainGameCanvas.stateVars[17];
                        BrainGameCanvas.stateVars[0] = BrainGameCanvas.stateVars[4];
                        BrainGameCanvas.pendingCmd = 1;
                        BrainGameCanvas.playSound(2);
                    }
                    break;
                case 1:
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        if (BrainGameCanvas.hasNewUnlock()) {
                            BrainGameCanvas.pendingCmd = 2;
                            break;
                        }
                        BrainGameCanvas.pendingCmd = 3;
                    }
                    break;
                case 2:
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.pendingCmd = 3;
                    }
                    break;
                case 3:
                    // Pause of eleven updates before the gauge starts, with timerMillis reset to 0
                    // for the 3000-unit animation.
                    if (BrainGameCanvas.stateVars[10] > 10 || (BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.pendingCmd = 4;
                        BrainGameCanvas.timerMillis = 0;
                        BrainGameCanvas.stateVars[10] = 0;
                        break;
                    }
                    BrainGameCanvas.stateVars[10]++;
                    break;
                case 4:
                    if (BrainGameCanvas.stateVars[14] + BrainGameCanvas.stateVars[15] == BrainGameCanvas.stateVars[13] || (BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.stateVars[15] = BrainGameCanvas.stateVars[13] - BrainGameCanvas.stateVars[14];
                        BrainGameCanvas.pendingCmd = 5;
                        BrainGameCanvas.stateVars[10] = 0;
                        break;
                    }
                    BrainGameCanvas.stateVars[10]++;
                    // Gain shown = full difference * elapsed / 3000, so a difference of 12 at 1500
                    // shows 6. A key or reaching the target sets the exact difference.
                    BrainGameCanvas.stateVars[15] = (BrainGameCanvas.stateVars[13] - BrainGameCanvas.stateVars[14]) * BrainGameCanvas.timerMillis / 3000;
                    BrainGameCanvas.timerMillis += BrainGameCanvas.frameDelta;
                    if (BrainGameCanvas.timerMillis > 3000) {
                        BrainGameCanvas.timerMillis = 3000;
                    }
                    break;
                case 5:
                    BrainGameCanvas.updateFrame();
                    if (BrainGameCanvas.stateVars[10] == 0) {
                        // Sound bucket from the new average: (avg - 1) / 20 limited to 0..4, so 45
                        // plays sound 5.
                        int level = (BrainGameCanvas.stateVars[13] - 1) / 20;
                        if (level < 0) {
                            level = 0;
                        } else if (level > 4) {
                            level = 4;
                        }
                        BrainGameCanvas.playSound(3 + level);
                        BrainGameCanvas.stateVars[11] = BrainGameCanvas.getProgressText(BrainGameCanvas.stateVars[14], BrainGameCanvas.stateVars[13]);
                        BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[BrainGameCanvas.stateVars[11]]);
                        // Reaction code: a rise above 10 gives 1, a smaller rise 2, a fall above 5
                        // gives 5, a smaller fall 4, and no change 3.
                        if (BrainGameCanvas.stateVars[13] - BrainGameCanvas.stateVars[14] > 10) {
                            BrainGameCanvas.mirrorBoard = 1;
                        } else if (BrainGameCanvas.stateVars[13] - BrainGameCanvas.stateVars[14] > 0) {
                            BrainGameCanvas.mirrorBoard = 2;
                        } else if (BrainGameCanvas.stateVars[14] - BrainGameCanvas.stateVars[13] > 5) {
                            BrainGameCanvas.mirrorBoard = 5;
                        } else if (BrainGameCanvas.stateVars[14] - BrainGameCanvas.stateVars[13] > 0) {
                            BrainGameCanvas.mirrorBoard = 4;
                        } else {
                            BrainGameCanvas.mirrorBoard = 3;
                        }
                        BrainGameCanvas.stateVars[10]++;
                    }
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        BrainGameCanvas.saveData(true);
                        BrainGameCanvas.pushState(7, false);
                        BrainGameCanvas.promptType();
                    }
                    break;
                default:
                    break;
            }
        }
        if (phase == 2) {
            BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[68]);
            if (BrainGameCanvas.hintCounter <= 1) {
                BrainGameCanvas.drawChartAxes(10, 148, 111, 1000 / BrainGameCanvas.stateVars[9], false, true, 0, 5, 6, 25, false, -1, 1, "", "");
                for (int bar = 0; bar < 4; bar++) {
                    // Each bar shows the smaller of its score and the count-up value, so all bars
                    // grow together and stop at their own height.
                    BrainGameCanvas.stateVars[5] = BrainGameCanvas.stateVars[0] > BrainGameCanvas.scoreTable[bar] ? BrainGameCanvas.scoreTable[bar] : BrainGameCanvas.stateVars[0];
                    BrainGameCanvas.graphics.setColor(barColors[bar << 1]);
                    BrainGameCanvas.stateVars[8] = BrainGameCanvas.stateVars[5] / BrainGameCanvas.stateVars[9];
                    BrainGameCanvas.stateVars[6] = 13 + 27 * bar;
                    BrainGameCanvas.stateVars[7] = 149 - BrainGameCanvas.stateVars[8];
                    BrainGameCanvas.graphics.fillRect(BrainGameCanvas.stateVars[6], BrainGameCanvas.stateVars[7], 25, BrainGameCanvas.stateVars[8]);
                    BrainGameCanvas.graphics.setColor(0);
                    BrainGameCanvas.graphics.drawRect(BrainGameCanvas.stateVars[6], BrainGameCanvas.stateVars[7], 25, BrainGameCanvas.stateVars[8]);
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.stateVars[5], BrainGameCanvas.stateVars[6] + 12, BrainGameCanvas.stateVars[7] - 3, 33);
                    BrainGameCanvas.graphics.setColor(barColors[bar << 1]);
                    // Legend squares form a 2 x 2 grid: odd bars sit 54 pixels to the right, and
                    // bars 2 and 3 sit 7 pixels lower.
                    BrainGameCanvas.graphics.fillRect(24 + 54 * (bar % 2), 22 + 7 * (bar > 1 ? 1 : 0), 3, 5);
                    BrainGameCanvas.graphics.setColor(0);
                    BrainGameCanvas.graphics.drawRect(24 + 54 * (bar % 2), 22 + 7 * (bar > 1 ? 1 : 0), 3, 5);
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[bar], 30 + 54 * (bar % 2), 22 + 7 * (bar > 1 ? 1 : 0), 20);
                }
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.drawContinuePrompt(BrainGameCanvas.uiSprites[1], 64, 159, 33);
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[22], 58, 12, 17);
                BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.stateVars[16], 124, 12, 9);
            } else if (BrainGameCanvas.hintCounter != 3 && BrainGameCanvas.hintCounter != 4 && BrainGameCanvas.hintCounter != 5) {
                if (BrainGameCanvas.hintCounter == 2) {
                    BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[213]);
                    BrainGameCanvas.drawUnlockInfo();
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.drawContinuePrompt(BrainGameCanvas.uiSprites[1], 64, 139, 17);
                }
            } else {
                BrainGameCanvas.graphics.setColor(13816530);
                BrainGameCanvas.graphics.fillRect(0, 46, 128, 69);
                BrainGameCanvas.graphics.setColor(16359737);
                BrainGameCanvas.graphics.fillRect(0, 48, 128, 12);
                BrainGameCanvas.graphics.setColor(14642688);
                BrainGameCanvas.graphics.drawLine(0, 46, 128, 46);
                BrainGameCanvas.graphics.drawLine(0, 114, 128, 114);
                BrainGameCanvas.graphics.setColor(-1);
                BrainGameCanvas.graphics.drawLine(0, 47, 128, 47);
                BrainGameCanvas.graphics.drawLine(0, 113, 128, 113);
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[69], 64, 54, 3);
                if (BrainGameCanvas.hintCounter >= 3) {
                    BrainGameCanvas.drawScoreGauge(32, 80, BrainGameCanvas.stateVars[14]);
                }
                if (BrainGameCanvas.hintCounter >= 4) {
                    // When the new average is not below the old one, the second gauge is drawn by
                    // drawScoreGauge. Otherwise the frame 3 + total/10 is painted directly,
                    // labelled total + 1 percent (0 when total is 0).
                    if (BrainGameCanvas.stateVars[14] >= BrainGameCanvas.stateVars[13]) {
                        BrainGameCanvas.drawScoreGauge(96, 80, BrainGameCanvas.stateVars[14] + BrainGameCanvas.stateVars[15]);
                    } else {
                        int total = BrainGameCanvas.stateVars[14] + BrainGameCanvas.stateVars[15];
                        BrainGameCanvas.uiSprites[0].paintFrame(BrainGameCanvas.graphics, 0, 96, 80, 0, 0, 0);
                        BrainGameCanvas.uiSprites[0].paintFrame(BrainGameCanvas.graphics, 3 + total / 10, 96, 80, 0, 0, 0);
                        BrainGameCanvas.uiSprites[1].setPalette(1);
                        BrainGameCanvas.drawSprite[2].drawString(BrainGameCanvas.graphics, new StringBuffer().append("").append(total > 0 ? total + 1 : 0).append("%").toString(), 96, 79, 17);
                    }
                }
                if (BrainGameCanvas.hintCounter >= 5) {
                    BrainGameCanvas.drawOverlay();
                }
                // During the pause step the marker shows on every third update, which makes it
                // flash.
                if (BrainGameCanvas.hintCounter != 3 || BrainGameCanvas.stateVars[10] % 3 == 0) {
                    BrainGameCanvas.uiSprites[4].setPalette(0);
                    BrainGameCanvas.uiSprites[4].paintFrame(BrainGameCanvas.graphics, 2, 64, 80, 0, 0, 0);
                }
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.drawContinuePrompt(BrainGameCanvas.uiSprites[1], 64, 114, 33);
                if (BrainGameCanvas.stateVars[15] > 0) {
                    // Start points fall in x 151..601 and y 33..65. The non-negative random value
                    // is reduced with %, then shifted, then offset.
                    int particleStartX = ((BrainGameCanvas.random.nextInt() & 2147483647) % 1801 + 0 >> 2) + 150 + 1;
                    int particleStartY = ((BrainGameCanvas.random.nextInt() & 2147483647) % 65 + 0 >> 1) + 32 + 1;
                    particleCounter++;
                    for (int i = 0; i < 5; i++) {
                        // Only a finished particle respawns, and only after more than 4 frames.
                        // Resetting the counter inside the loop stops a second spawn in the same
                        // frame.
                        if (particles[i].finished && particleCounter > 4) {
                            particles[i].spawn(particleStartX, particleStartY, (BrainGameCanvas.random.nextInt() & 2147483647) % 4 + 0 == 0);
                            particleCounter = 0;
                        }
                        particles[i].update();
                    }
                    BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                    // Every seventh frame the five particle caches in drawSprite[1] are rebuilt.
                    if (++BrainGameCanvas.stateVars[39] > 6) {
                        BrainGameCanvas.stateVars[39] = 0;
                        BrainGameCanvas.random.nextInt();
                        for (int i = 0; i < 5; i++) {
                            BrainGameCanvas.drawSprite[1].buildCache(i, 0, true);
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        particles[i].paint(BrainGameCanvas.graphics);
                    }
                }
            }
        }
        if (phase == 3) {
            BrainGameCanvas.gameMode = -1;
            BrainGameCanvas.levelIndex = -1;
            BrainGameCanvas.subLevel = -1;
            BrainGameCanvas.subMode = -1;
            BrainGameCanvas.resetInput();
        }
    }

    /**
     * Two-page first-start screen. A text page shows until frameDelta adds up past 4000; after
     * that a two-option choice is shown and moved with up/down keys. The confirm masks store the
     * choice in introState and call promptType. Phase 3 restores the drawGraph layout with -5, -5.
     */
    public static final void introScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.stateVars = new int[1];
            introState = 0;
            BrainGameCanvas.stateVars[0] = 1;
            introTimer = 0;
            introDone = 0;
        }
        if (phase == 1) {
            if (resetFlag) {
                BrainGameCanvas.stateVars[0] = 1;
                resetFlag = false;
            }
            if (introDone == 0) {
                introTimer += BrainGameCanvas.frameDelta;
                if (introTimer > 4000) {
                    introDone = 1;
                    GameConfig.keyRepeat = false;
                    BrainGameCanvas.drawGraph(-5, -3);
                }
            } else if ((BrainGameCanvas.keyState & 8192) == 0 && (BrainGameCanvas.keyState & 262176) == 0) {
                if ((BrainGameCanvas.keyState & 131328) != 0 || (BrainGameCanvas.keyState & 16388) != 0) {
                    BrainGameCanvas.stateVars[0] = (BrainGameCanvas.stateVars[0] + 1) % 2;
                }
            } else {
                if (BrainGameCanvas.stateVars[0] == 1) {
                    introState = 1;
                } else {
                    introState = 0;
                }
                BrainGameCanvas.promptType();
            }
        }
        if (phase == 2) {
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.graphics.setColor(0);
            BrainGameCanvas.graphics.fillRect(0, 0, 128, 160);
            if (introDone == 0) {
                BrainGameCanvas.graphics.setColor(16750848);
                BrainGameCanvas.graphics.fillRect(0, 28, 128, 104);
                BrainGameCanvas.graphics.setColor(0);
                BrainGameCanvas.graphics.drawLine(0, 29, 128, 29);
                BrainGameCanvas.graphics.drawLine(0, 130, 128, 130);
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, BrainGameCanvas.strings[143], 64, 80, 112, 104, 0, true);
            } else {
                BrainGameCanvas.graphics.setColor(16750848);
                BrainGameCanvas.graphics.fillRect(0, 52, 128, 55);
                BrainGameCanvas.graphics.setColor(0);
                BrainGameCanvas.graphics.drawLine(0, 53, 128, 53);
                BrainGameCanvas.graphics.drawLine(0, 105, 128, 105);
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, BrainGameCanvas.strings[messageTextIndex], 64, 52 + 13, 128, 100, 0, true);
                BrainGameCanvas.graphics.setColor(6710886);
                // The highlight bar sits at y 79 behind the first option (drawn at 80) or at y 89
                // behind the second (drawn at 90).
                int highlightOffset = -1;
                if (BrainGameCanvas.stateVars[0] == 1) {
                    highlightOffset = 9;
                }
                BrainGameCanvas.graphics.fillRect(0, 80 + highlightOffset, 128, 9);
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[hintIndex1], 64, 80, 17);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[hintIndex2], 64, 80 + 10, 17);
                BrainGameCanvas.drawSoftKeys();
            }
        }
        if (phase == 3) {
            BrainGameCanvas.drawGraph(-5, -5);
        }
    }

    /**
     * Browser for level and sub-level descriptions. Left/right change the focused value with
     * wrap-around, up/down move focus between the level row and the sub-level row, and the
     * description scrolls when it does not fit. When opened over the game, keys are ignored and
     * the current level and sub-level are shown in a panel.
     */
    public static final void menuChoiceScreen(int phase) {
        if (phase == 0) {
            optionLabels = new String[28];
            cursorState = new int[5];
            BrainGameCanvas.drawGraph(-2, -5);
            // The overlay opens on the level and sub-level being played; otherwise it starts at
            // the first entry.
            if (!overlayActive) {
                cursorState[1] = 0;
                cursorState[0] = 0;
            } else {
                cursorState[0] = BrainGameCanvas.levelIndex;
                cursorState[1] = BrainGameCanvas.subLevel;
            }
            optionLabels[0] = BrainGameCanvas.strings[46];
            optionLabels[1] = BrainGameCanvas.strings[47];
            optionLabels[2] = BrainGameCanvas.strings[48];
            optionLabels[3] = BrainGameCanvas.strings[49];
            for (int i = 0; i < 12; i++) {
                // The same loop index fills sub-level names from strings 0..11 and descriptions
                // from strings 127..138, keeping both groups aligned by 3*level + subLevel.
                optionLabels[4 + i] = BrainGameCanvas.strings[0 + i];
                optionLabels[16 + i] = BrainGameCanvas.strings[127 + i];
            }
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].measureString(optionLabels[0 + cursorState[0]]);
            cursorState[4] = GameConfig.textWidth;
        }
        if (phase == 1) {
            BrainGameCanvas.updateSoftKeys();
            if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0 && !overlayActive) {
                GameConfig.keyRepeat = false;
                int delta = 2;
                if ((BrainGameCanvas.keyState & 32784) != 0) {
                    delta = 1;
                    // With focus on the level row, changing the level resets the sub-level to 0.
                    // With focus on the sub-level row, only the sub-level moves, wrapping between
                    // 0 and 2.
                    if (cursorState[3] == 0) {
                        cursorState[1] = 0;
                        if (--cursorState[0] < 0) {
                            cursorState[0] = 3;
                        }
                    } else if (--cursorState[1] < 0) {
                        cursorState[1] = 2;
                    }
                    // Any left/right change restarts the description scroll from the top.
                    cursorState[2] = 0;
                } else if ((BrainGameCanvas.keyState & 65600) != 0) {
                    delta = 1;
                    if (cursorState[3] == 0) {
                        cursorState[1] = 0;
                        if (++cursorState[0] >= 4) {
                            cursorState[0] = 0;
                        }
                    } else if (++cursorState[1] >= 3) {
                        cursorState[1] = 0;
                    }
                    cursorState[2] = 0;
                } else if ((BrainGameCanvas.keyState & 16388) != 0) {
                    delta = 1;
                    if (--cursorState[3] < 0) {
                        cursorState[3] = 1;
                    }
                } else if ((BrainGameCanvas.keyState & 131328) != 0) {
                    delta = 1;
                    if (++cursorState[3] >= 2) {
                        cursorState[3] = 0;
                    }
                }
                // Move sounds play only when no soft-key result is pending in the same update.
                if (BrainGameCanvas.saveInt == 0) {
                    BrainGameCanvas.playSound(delta);
                }
                BrainGameCanvas.uiSprites[1].setPalette(1);
                if (cursorState[3] == 0) {
                    BrainGameCanvas.uiSprites[1].measureString(optionLabels[0 + cursorState[0]]);
                } else {
                    BrainGameCanvas.uiSprites[1].measureString(optionLabels[4 + 3 * cursorState[0] + cursorState[1]]);
                }
                cursorState[4] = GameConfig.textWidth;
            }
            if (BrainGameCanvas.saveInt == 1) {
                if (!overlayActive) {
                    BrainGameCanvas.pendingCmd = 0;
                }
                BrainGameCanvas.popState();
                BrainGameCanvas.drawGraph(-5, -3);
            }
        }
        if (phase == 2) {
            if (overlayActive) {
                // The header shows the entry two places after queueHead, one deeper than
                // optionsMenuScreen reads from the same queue.
                BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[0 + BrainGameCanvas.eventList[(BrainGameCanvas.queueHead + 2) % 32] - 14]);
                BrainGameCanvas.drawHeaderText();
                BrainGameCanvas.drawTimerDigits();
                BrainGameCanvas.drawPanel(18, 26, 92, 108);
            } else {
                BrainGameCanvas.saveBalance = 5328205;
                BrainGameCanvas.highlightColor = 6858447;
                BrainGameCanvas.drawText(BrainGameCanvas.graphics, BrainGameCanvas.strings[20]);
            }
            int panelOffset;
            if (!overlayActive) {
                if (cursorState[3] == 0) {
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                } else {
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                }
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, optionLabels[0 + cursorState[0]], 114, 13, 24);
                BrainGameCanvas.uiSprites[4].setPalette(0);
                if (cursorState[3] == 0) {
                    BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 3, 112 - cursorState[4] - 1 + 2, 16, -1, 0, 8);
                    BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 2, 115, 16, 1, 0, 8);
                }
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[55], 1, 13, 20);
                if (cursorState[3] == 1) {
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                } else {
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                }
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, optionLabels[4 + 3 * cursorState[0] + cursorState[1]], 114, 23, 24);
                if (cursorState[3] == 1) {
                    BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 3, 112 - cursorState[4] - 1 + 2, 26, -1, 0, 8);
                    BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 2, 116, 26, 1, 0, 8);
                }
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[54], 1, 23, 20);
                panelOffset = 0;
                BrainGameCanvas.saveBalance = 16089387;
                BrainGameCanvas.highlightColor = 6858447;
            } else {
                panelOffset = 34;
            }
            // Each paint spins on the clock for about 100 ms before drawing the description,
            // holding up this frame.
            long drawTime = System.currentTimeMillis();
            long dt = System.currentTimeMillis();
            while (dt <= drawTime + 100L) {
                dt = System.currentTimeMillis();
            }
            BrainGameCanvas.uiSprites[1].setPalette(1);
            // Full-screen mode places the text box below the two 33-pixel header rows, centred at
            // y 96, 115 wide and 127 high; the overlay uses a box 88 by 104 at y 80. A positive
            // return means text remains, so the scroll advances.
            if (BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, optionLabels[16 + 3 * cursorState[0] + cursorState[1]], 64, 80 + (overlayActive ? 0 : (33 - panelOffset) / 2), overlayActive ? 88 : 115, overlayActive ? 104 : 160 - panelOffset - 33, cursorState[2], true) > 0) {
                cursorState[2]++;
            } else {
                cursorState[2] = 0;
            }
            BrainGameCanvas.drawSoftKeys();
        }
        if (phase == 3) {
            optionLabels = null;
            cursorState = null;
        }
    }

    /**
     * Best-score browser. It moves level and sub-level like menuChoiceScreen and lists the three
     * mode scores for the chosen pair, either full screen or inside the overlay panel. The hint
     * changes with the focused row: string 57 for the level row, 56 for the sub-level row.
     */
    public static final void dateEntryScreen(int phase) {
        if (phase == 0) {
            optionTexts = new String[16];
            optionCursorState = new int[13];
            BrainGameCanvas.drawGraph(-2, -5);
            BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[57]);
            optionCursorState[1] = 0;
            optionCursorState[0] = 0;
            optionTexts[0] = BrainGameCanvas.strings[46];
            optionTexts[1] = BrainGameCanvas.strings[47];
            optionTexts[2] = BrainGameCanvas.strings[48];
            optionTexts[3] = BrainGameCanvas.strings[49];
            for (int i = 0; i < 12; i++) {
                optionTexts[4 + i] = BrainGameCanvas.strings[0 + i];
            }
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].measureString(optionTexts[0 + optionCursorState[0]]);
            optionCursorState[4] = GameConfig.textWidth + 14;
        }
        if (phase == 1) {
            if (!overlayActive) {
                BrainGameCanvas.updateFrame();
            }
            BrainGameCanvas.updateSoftKeys();
            // Back pops the screen but the rest of this update still runs; pendingCmd is reset
            // only outside the overlay.
            if (BrainGameCanvas.saveInt == 1) {
                if (!overlayActive) {
                    BrainGameCanvas.pendingCmd = 0;
                }
                BrainGameCanvas.popState();
            }
            if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                int delta = 2;
                if ((BrainGameCanvas.keyState & 32784) != 0) {
                    delta = 1;
                    if (optionCursorState[3] == 0) {
                        optionCursorState[1] = 0;
                        if (--optionCursorState[0] < 0) {
                            optionCursorState[0] = 3;
                        }
                    } else if (--optionCursorState[1] < 0) {
                        optionCursorState[1] = 2;
                    }
                } else if ((BrainGameCanvas.keyState & 65600) != 0) {
                    delta = 1;
                    if (optionCursorState[3] == 0) {
                        optionCursorState[1] = 0;
                        if (++optionCursorState[0] >= 4) {
                            optionCursorState[0] = 0;
                        }
                    } else if (++optionCursorState[1] >= 3) {
                        optionCursorState[1] = 0;
                    }
                } else if ((BrainGameCanvas.keyState & 16388) != 0) {
                    delta = 1;
                    if (--optionCursorState[3] < 0) {
                        optionCursorState[3] = 1;
                    }
                } else if ((BrainGameCanvas.keyState & 131328) != 0) {
                    delta = 1;
                    if (++optionCursorState[3] >= 2) {
                        optionCursorState[3] = 0;
                    }
                }
                if (delta != -1 && BrainGameCanvas.saveInt == 0) {
                    BrainGameCanvas.playSound(delta);
                }
                if (optionCursorState[3] == 0) {
                    BrainGameCanvas.uiSprites[1].measureString(optionTexts[0 + optionCursorState[0]]);
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[57]);
                } else {
                    BrainGameCanvas.uiSprites[1].measureString(optionTexts[4 + 3 * optionCursorState[0] + optionCursorState[1]]);
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[56]);
                }
                optionCursorState[4] = GameConfig.textWidth + 14;
            }
        }
        if (phase == 2) {
            if (overlayActive) {
                BrainGameCanvas.drawPanel(18, 26, 92, 108);
            } else {
                int bgFrame = BrainGameCanvas.exitCounter == 1 ? 11 : 0;
                BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, bgFrame, 0, 0, 0, 0, 0);
                BrainGameCanvas.graphics.setClip(0, 23, 128, 137);
                BrainGameCanvas.gradeSprites[0].paintFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
                BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                BrainGameCanvas.uiSprites[1].setPalette(1);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.dateString, 126, 16, 24);
            }
            if (optionCursorState[3] == 0) {
                BrainGameCanvas.uiSprites[1].setPalette(1);
            } else {
                BrainGameCanvas.uiSprites[1].setPalette(1);
            }
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, optionTexts[0 + optionCursorState[0]], 64, 30, 17);
            BrainGameCanvas.uiSprites[4].setPalette(0);
            if (optionCursorState[3] == 0) {
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 3, 64 - optionCursorState[4] / 2 - 2, 33, -1, 0, 8);
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 2, 64 + optionCursorState[4] / 2 + 2, 33, 1, 0, 8);
            }
            if (optionCursorState[3] == 1) {
                BrainGameCanvas.uiSprites[1].setPalette(1);
            } else {
                BrainGameCanvas.uiSprites[1].setPalette(1);
            }
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, optionTexts[4 + 3 * optionCursorState[0] + optionCursorState[1]], 64, 40, 17);
            if (optionCursorState[3] == 1) {
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 3, 64 - optionCursorState[4] / 2 - 2, 43, -1, 0, 8);
                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[4], 2, 64 + optionCursorState[4] / 2 + 2, 43, 1, 0, 8);
            }
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[21], 64, 54, 17);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            for (int i = 0; i < 3; i++) {
                // Mode rows sit at 74 + i*21/2 with integer division, giving 74, 84 and 95.
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[59 + i], 21, 74 + i * 7 * 3 / 2, 20);
            }
            BrainGameCanvas.uiSprites[1].setPalette(1);
            for (int i = 0; i < 3; i++) {
                // Reads best scores with the same 9*level + 3*subLevel + mode index used when
                // results are saved; level 1, sub-level 2, mode 0 reads offset 307.
                BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.getSaveInt(247 + ((optionCursorState[0] * 3 + optionCursorState[1]) * 3 + i) * 4), 107, 74 + i * 7 * 3 / 2, 24);
            }
            if (!overlayActive) {
                BrainGameCanvas.gradeSprites[1].setPalette(1);
                BrainGameCanvas.drawOverlay();
            }
            BrainGameCanvas.drawSoftKeys();
        }
        if (phase == 3) {
            optionTexts = null;
            optionCursorState = null;
        }
    }

    /**
     * Profile entry in three parts, each an init step followed by an edit step: name on a letter
     * grid (0-1), a two-way choice saved in byte 13 (2-3), and a date (4-5). Started from
     * titleScreen it runs through all parts, saved on exit in phase 3. Started from settings with
     * nextScreen 0, 2 or 4, finishing one part sets holdKey 4 and calls promptType, which
     * settingsMenuScreen turns into its profile view.
     */
    public static final void nameEntryScreen(int phase) {
        if (phase == 0) {
            BrainGameCanvas.cursorState = new String[3];
            BrainGameCanvas.stateVars = new int[13];
            // nextScreen -2 leaves the step titleScreen already chose; -1 starts at the name.
            if (nextScreen >= 0) {
                BrainGameCanvas.pendingCmd = nextScreen;
            } else if (nextScreen != -2) {
                BrainGameCanvas.pendingCmd = 0;
            }
            BrainGameCanvas.loadSaveData();
        }
        if (phase == 1) {
            BrainGameCanvas.updateSoftKeys();
            BrainGameCanvas.updateFrame();
            BrainGameCanvas.hintCounter = BrainGameCanvas.pendingCmd;
            switch(BrainGameCanvas.hintCounter) {
                case 0:
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[216]);
                    if (inputBuffer == null) {
                        inputBuffer = new StringBuffer(BrainGameCanvas.getSaveString(7));
                    } else {
                        inputBuffer.delete(0, inputBuffer.length());
                        inputBuffer.append(BrainGameCanvas.getSaveString(7));
                    }
                    // stateVars[0] is the grid row (4 is the action row), [1] the column, [2] the
                    // name length and [12] the finish flag set from the action row.
                    BrainGameCanvas.stateVars[0] = 0;
                    BrainGameCanvas.stateVars[1] = 0;
                    BrainGameCanvas.stateVars[2] = inputBuffer.length();
                    // The second drawGraph argument is -5 while the name is empty and -3
                    // otherwise, and is recomputed after every edit.
                    BrainGameCanvas.drawGraph(nextScreen >= 0 ? -2 : -5, BrainGameCanvas.stateVars[2] == 0 ? -5 : -3);
                    BrainGameCanvas.stateVars[12] = 0;
                    BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[215];
                    BrainGameCanvas.cursorState[1] = BrainGameCanvas.strings[148];
                    BrainGameCanvas.cursorState[2] = BrainGameCanvas.strings[217];
                    BrainGameCanvas.pendingCmd = 1;
                    break;
                case 1:
                    // The name is accepted by saveInt 2 with at least one character, or by the
                    // finish cell on the action row; only then is save string 7 written.
                    if (BrainGameCanvas.saveInt == 2 && BrainGameCanvas.stateVars[2] > 0 || BrainGameCanvas.stateVars[12] == 1) {
                        BrainGameCanvas.setSaveString(7, inputBuffer.toString());
                        if (nextScreen >= 0) {
                            BrainGameCanvas.holdKey = 4;
                            BrainGameCanvas.promptType();
                        } else {
                            BrainGameCanvas.pendingCmd = 2;
                        }
                    } else if (BrainGameCanvas.saveInt == 1 && nextScreen >= 0) {
                        BrainGameCanvas.holdKey = 4;
                        BrainGameCanvas.promptType();
                    }
                    if ((BrainGameCanvas.keyState & 16388) != 0) {
                        if (--BrainGameCanvas.stateVars[0] < 0) {
                            BrainGameCanvas.stateVars[0] = 0;
                        }
                        break;
                    }
                    if ((BrainGameCanvas.keyState & 131328) != 0) {
                        // Moving down from grid row 3 into the action row selects column 1.
                        // Another press tries row 5 and is put back to 4 without changing the
                        // column.
                        if (++BrainGameCanvas.stateVars[0] >= 4) {
                            if (BrainGameCanvas.stateVars[0] == 4) {
                                BrainGameCanvas.stateVars[1] = 1;
                            }
                            BrainGameCanvas.stateVars[0] = 4;
                        }
                        break;
                    }
                    if ((BrainGameCanvas.keyState & 32784) != 0) {
                        if (--BrainGameCanvas.stateVars[1] < 0) {
                            BrainGameCanvas.stateVars[1] = 0;
                        }
                        break;
                    }
                    if ((BrainGameCanvas.keyState & 65600) != 0) {
                        // The action row has two cells (0 and 1), and grid rows have nine (0..8).
                        int maxColumn = BrainGameCanvas.stateVars[0] >= 4 ? 1 : 8;
                        if (++BrainGameCanvas.stateVars[1] > maxColumn) {
                            BrainGameCanvas.stateVars[1] = maxColumn;
                        }
                        break;
                    }
                    if ((BrainGameCanvas.keyState & 262176) != 0) {
                        if (BrainGameCanvas.stateVars[0] < 4) {
                            // Names are limited to six characters; the letter is charSet[9*row +
                            // col].
                            if (BrainGameCanvas.stateVars[2] < 6) {
                                inputBuffer.append(charSet[BrainGameCanvas.stateVars[0] * 9 + BrainGameCanvas.stateVars[1]]);
                                BrainGameCanvas.stateVars[2]++;
                            }
                        } else if (BrainGameCanvas.stateVars[2] > 0) {
                            // Action cell 0 deletes the last character and cell 1 sets the finish
                            // flag; neither acts on an empty name.
                            if (BrainGameCanvas.stateVars[1] == 0) {
                                BrainGameCanvas.stateVars[2]--;
                                inputBuffer.deleteCharAt(BrainGameCanvas.stateVars[2]);
                            } else {
                                BrainGameCanvas.stateVars[12] = 1;
                            }
                        }
                        BrainGameCanvas.drawGraph(nextScreen >= 0 ? -2 : -5, BrainGameCanvas.stateVars[2] == 0 ? -5 : -3);
                    }
                    break;
                case 2:
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[225]);
                    BrainGameCanvas.drawGraph(-2, -3);
                    BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[220];
                    BrainGameCanvas.cursorState[1] = BrainGameCanvas.strings[221];
                    // Byte 13 value 2 means not yet chosen and is shown as option 0.
                    BrainGameCanvas.stateVars[0] = BrainGameCanvas.getSaveByte(13) == 2 ? 0 : (int) BrainGameCanvas.getSaveByte(13);
                    BrainGameCanvas.pendingCmd = 3;
                    break;
                case 3:
                    if (BrainGameCanvas.saveInt == 2 || (BrainGameCanvas.keyState & 262176) != 0) {
                        BrainGameCanvas.setSaveByte(13, BrainGameCanvas.stateVars[0]);
                        if (nextScreen >= 0) {
                            BrainGameCanvas.holdKey = 4;
                            BrainGameCanvas.promptType();
                        } else {
                            BrainGameCanvas.pendingCmd = 4;
                        }
                    } else if (BrainGameCanvas.saveInt == 1) {
                        // Back returns to the profile view only when nextScreen is above 0;
                        // otherwise it goes back to the name step.
                        if (nextScreen > 0) {
                            BrainGameCanvas.holdKey = 4;
                            BrainGameCanvas.promptType();
                        } else {
                            BrainGameCanvas.pendingCmd = 0;
                        }
                    }
                    if ((BrainGameCanvas.keyState & 16388) == 0 && (BrainGameCanvas.keyState & 32784) == 0 && (BrainGameCanvas.keyState & 131328) == 0 && (BrainGameCanvas.keyState & 65600) == 0) {
                        break;
                    }
                    // Any of the four direction masks flips between the two options with (x + 1) &
                    // 1.
                    BrainGameCanvas.stateVars[0] = BrainGameCanvas.stateVars[0] + 1 & 1;
                    break;
                case 4: {
                    BrainGameCanvas.showMessage(0, BrainGameCanvas.strings[223]);
                    BrainGameCanvas.drawGraph(-2, -3);
                    BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[223];
                    short year = BrainGameCanvas.getSaveShort(14);
                    // An unset year (1900) is edited starting from 1980.
                    if (year == 1900) {
                        year = 1980;
                    }
                    // Date digits are kept separately as month (stateVars[3..4]), day ([5..6]) and
                    // year ([7..10]); stateVars[11] is the cursor 0..7. A year of 1985 splits into
                    // 1, 9, 8, 5.
                    BrainGameCanvas.stateVars[7] = year / 1000;
                    BrainGameCanvas.stateVars[8] = year / 100 % 10;
                    BrainGameCanvas.stateVars[9] = year / 10 % 10;
                    BrainGameCanvas.stateVars[10] = year % 10;
                    byte month = BrainGameCanvas.getSaveByte(16);
                    BrainGameCanvas.stateVars[3] = month / 10;
                    BrainGameCanvas.stateVars[4] = month % 10;
                    byte day = BrainGameCanvas.getSaveByte(17);
                    BrainGameCanvas.stateVars[5] = day / 10;
                    BrainGameCanvas.stateVars[6] = day % 10;
                    BrainGameCanvas.stateVars[11] = 0;
                    BrainGameCanvas.pendingCmd = 5;
                    break;
                }
                case 5: {
                    int[] digits = BrainGameCanvas.stateVars;
                    // The date is accepted by saveInt 2, or by key mask 262144 while the cursor is
                    // on the last digit.
                    if (BrainGameCanvas.saveInt != 2 && (digits[11] != 7 || (BrainGameCanvas.keyState & 262144) == 0)) {
                        if (BrainGameCanvas.saveInt == 1) {
                            if (nextScreen > 0) {
                                BrainGameCanvas.holdKey = 4;
                                BrainGameCanvas.promptType();
                            } else {
                                BrainGameCanvas.pendingCmd = 2;
                            }
                        }
                    } else {
                        // Digits are recombined in the same order, so 0,3 | 1,5 | 1,9,9,2 saves
                        // 3/15/1992.
                        int year = digits[7] * 1000 + digits[8] * 100 + digits[9] * 10 + digits[10];
                        int month = digits[3] * 10 + digits[4];
                        int day = digits[5] * 10 + digits[6];
                        BrainGameCanvas.setSaveShort(14, year);
                        BrainGameCanvas.setSaveByte(16, month);
                        BrainGameCanvas.setSaveByte(17, day);
                        if (nextScreen >= 0) {
                            BrainGameCanvas.holdKey = 4;
                        }
                        BrainGameCanvas.promptType();
                    }
                    if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                        // Key masks 16384 and 131072 in either key state step the current digit.
                        // Any other key moves the cursor or enters a digit.
                        if ((BrainGameCanvas.keyState & 16384) == 0 && (BrainGameCanvas.keyState2 & 16384) == 0 && (BrainGameCanvas.keyState & 131072) == 0 && (BrainGameCanvas.keyState2 & 131072) == 0) {
                            if ((BrainGameCanvas.keyState & 32768) != 0) {
                                if (--digits[11] < 0) {
                                    digits[11] = 0;
                                }
                                break;
                            }
                            if ((BrainGameCanvas.keyState & 65536) == 0 && (BrainGameCanvas.keyState & 262144) == 0) {
                                // A key within mask 1023 replaces the current digit using
                                // setDigitDefault and readDigitKey, lets normalizeDate adjust the
                                // date, and advances the cursor to at most 7.
                                if ((BrainGameCanvas.keyState & 1023) != 0) {
                                    BrainGameCanvas.setDigitDefault(digits[3 + digits[11]]);
                                    digits[3 + digits[11]] = BrainGameCanvas.readDigitKey(9);
                                    BrainGameCanvas.normalizeDate(digits[11]);
                                    if (++digits[11] > 7) {
                                        digits[11] = 7;
                                    }
                                }
                                break;
                            }
                            if (++digits[11] > 7) {
                                digits[11] = 7;
                            }
                            break;
                        }
                        boolean up = (BrainGameCanvas.keyState & 16384) != 0 || (BrainGameCanvas.keyState2 & 16384) != 0;
                        boolean down = (BrainGameCanvas.keyState & 131072) != 0 || (BrainGameCanvas.keyState2 & 131072) != 0;
                        int step;
                        if (!up) {
                            step = -1;
                        } else {
                            step = 1;
                        }
                        int slot = 3 + digits[11];
                        // Steps the digit with wrap-around; adding 10 keeps the modulo
                        // non-negative, so 0 stepped down becomes 9.
                        digits[slot] = (digits[slot] + step + 10) % 10;
                        // Keep each digit within the valid range of its date field
                        if (digits[11] == 0 && up && digits[slot] == 2) {
                            digits[slot] = 0;
                        }
                        if (digits[11] == 1) {
                            // A month of 00 stepped down becomes 09, and with tens 1 the units
                            // wrap from 3 to 0, keeping the month within 01..12.
                            if (digits[slot - 1] == 0 && down && digits[slot] == 0) {
                                digits[slot] = 9;
                            }
                            if (digits[slot - 1] == 1 && up && digits[slot] == 3) {
                                digits[slot] = 0;
                            }
                        }
                        // Day tens stepped up to 4 wraps to 0 and sets the units to 1, giving day
                        // 01.
                        if (digits[11] == 2 && up && digits[slot] == 4) {
                            digits[slot] = 0;
                            digits[slot + 1] = 1;
                        }
                        if (digits[11] == 3) {
                            // A day of 00 stepped down becomes 09, and day 32 becomes 30.
                            if (digits[slot - 1] == 0 && down && digits[slot] == 0) {
                                digits[slot] = 9;
                            }
                            if (digits[slot - 1] == 3 && up && digits[slot] == 2) {
                                digits[slot] = 0;
                            }
                        }
                        if (digits[11] == 4) {
                            // The year thousands digit jumps whole years: stepping up past 2 gives
                            // 1901 and stepping down past 1 gives 2020.
                            if (up && digits[slot] == 3) {
                                digits[slot] = 1;
                                digits[slot + 1] = 9;
                                digits[slot + 2] = 0;
                                digits[slot + 3] = 1;
                            }
                            if (down && digits[slot] == 0) {
                                digits[slot] = 2;
                                digits[slot + 1] = 0;
                                digits[slot + 2] = 2;
                                digits[slot + 3] = 0;
                            }
                        }
                        // With hundreds 0 (a 20xx year), the tens digit stepped up to 3 wraps to
                        // 0.
                        if (digits[11] == 6 && up && digits[slot] == 3 && digits[slot - 1] == 0) {
                            digits[slot] = 0;
                        }
                        // With hundreds 9 (a 19xx year), units stepped down to 0 become 9.
                        if (digits[11] == 7 && down && digits[slot] == 0 && digits[slot - 2] == 9) {
                            digits[slot] = 9;
                        }
                        BrainGameCanvas.normalizeDate(digits[11]);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (phase == 2) {
            int bgFrame = BrainGameCanvas.exitCounter == 1 ? 11 : 0;
            BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, bgFrame, 0, 0, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 23, 128, 137);
            BrainGameCanvas.gradeSprites[0].paintFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.dateString, 126, 16, 24);
            switch(BrainGameCanvas.hintCounter) {
                case 0:
                case 1: {
                    int rowY = 27;
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0], 64, 27, 17);
                    rowY += 10;
                    // The name box is clipped to 58 x 11 at (35,37), so longer text is cut at its
                    // edges.
                    BrainGameCanvas.graphics.setClip(35, 37, 58, 11);
                    BrainGameCanvas.graphics.setColor(3165023);
                    BrainGameCanvas.graphics.drawRect(35, 37, 57, 10);
                    BrainGameCanvas.graphics.setColor(10470638);
                    BrainGameCanvas.graphics.fillRect(36, 38, 56, 9);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, inputBuffer.toString(), 64, 39, 17);
                    rowY += 15;
                    BrainGameCanvas.graphics.setClip(-8, 52, 145, 54);
                    BrainGameCanvas.graphics.setColor(10066346);
                    BrainGameCanvas.graphics.drawRect(-8, 52, 144, 53);
                    BrainGameCanvas.graphics.setColor(16777164);
                    BrainGameCanvas.graphics.fillRect(-7, 53, 143, 52);
                    rowY += 5;
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    int charIndex = 0;
                    // Letter grid of 4 rows by 9 columns, 11 pixels apart from x 20 and 9 pixels
                    // apart from y 57. The cell under the cursor gets a filled background.
                    for (int row = 0; row < 4; row++) {
                        int colX = 20;
                        for (int col = 0; col < 9; col++) {
                            if (row == BrainGameCanvas.stateVars[0] && col == BrainGameCanvas.stateVars[1]) {
                                BrainGameCanvas.graphics.setClip(colX - 3 - 2, rowY, 11, 9);
                                BrainGameCanvas.graphics.setColor(10066346);
                                BrainGameCanvas.graphics.fillRect(colX - 3 - 2, rowY, 11, 9);
                            } else {
                                BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                            }
                            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, charSet[charIndex++], colX, rowY + 1, 17);
                            colX += 11;
                        }
                        rowY += 9;
                    }
                    if (BrainGameCanvas.stateVars[0] >= 4) {
                        int length = BrainGameCanvas.cursorState[1].length();
                        // The action-row highlight is sized from the length of caption 148 and
                        // centred 36 pixels left or right of x 64, depending on the column.
                        int boxX = 64 - 7 * length / 2 - 2 + (BrainGameCanvas.stateVars[1] == 0 ? -36 : 36);
                        BrainGameCanvas.graphics.setClip(boxX, rowY, 7 * length + 4, 9);
                        BrainGameCanvas.graphics.setColor(10066346);
                        BrainGameCanvas.graphics.fillRect(boxX, rowY, 7 * length + 4, 9);
                    }
                    BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[1], 28, rowY + 1, 17);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[2], 100, rowY + 1, 17);
                    break;
                }
                case 2:
                case 3:
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0], 60, 71, 40);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[1], 60, 75, 24);
                    BrainGameCanvas.graphics.setColor(10066346);
                    BrainGameCanvas.graphics.drawRect(68, 64, 6, 6);
                    BrainGameCanvas.graphics.drawRect(68, 75, 6, 6);
                    BrainGameCanvas.graphics.setColor(16777164);
                    BrainGameCanvas.graphics.fillRect(69, 65, 5, 5);
                    BrainGameCanvas.graphics.fillRect(69, 76, 5, 5);
                    // Two check boxes at y 64 and 75, with the tick frame drawn in the one
                    // matching stateVars[0].
                    if (BrainGameCanvas.stateVars[0] == 0) {
                        BrainGameCanvas.uiSprites[6].paintFrame(BrainGameCanvas.graphics, 2, 69, 65, 0, 0, 0);
                        break;
                    }
                    BrainGameCanvas.uiSprites[6].paintFrame(BrainGameCanvas.graphics, 2, 69, 76, 0, 0, 0);
                    break;
                case 4:
                case 5: {
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0], 64, 57, 3);
                    BrainGameCanvas.uiSprites[1].setPalette(1);
                    int boxX = 14;
                    int digit = 0;
                    // Ten slots from x 14, 11 pixels apart; slots 2 and 5 print "/" and do not
                    // advance the digit counter. The result reads MM/DD/YYYY, and slot 6 shows
                    // digit 4 (the year thousands).
                    for (int slot = 0; slot < 10; slot++) {
                        if (slot != 2 && slot != 5) {
                            BrainGameCanvas.graphics.setColor(10066346);
                            BrainGameCanvas.graphics.drawRect(boxX - 3 - 2, 80, 10, 8);
                            if (digit == BrainGameCanvas.stateVars[11]) {
                                BrainGameCanvas.graphics.setColor(10066346);
                            } else {
                                BrainGameCanvas.graphics.setColor(16777164);
                            }
                            BrainGameCanvas.graphics.fillRect(boxX - 3 - 2 + 1, 81, 9, 7);
                            BrainGameCanvas.uiSprites[1].drawNumber(BrainGameCanvas.graphics, BrainGameCanvas.stateVars[3 + digit++], boxX, 81, 17);
                            if (digit - 1 == BrainGameCanvas.stateVars[11]) {
                                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[6], 5, boxX, 78, 0, -1, 8);
                                BrainGameCanvas.drawArrow(BrainGameCanvas.uiSprites[6], 4, boxX, 89, 0, 1, 8);
                            }
                        } else {
                            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, "/", boxX, 81, 17);
                        }
                        boxX += 11;
                    }
                    break;
                }
                default:
                    break;
            }
            BrainGameCanvas.gradeSprites[1].setPalette(1);
            BrainGameCanvas.drawOverlay();
            BrainGameCanvas.drawSoftKeys();
        }
        if (phase == 3) {
            // Profile fields are written with setSave* as each part completes but saved to storage
            // only here, and nextScreen returns to -1 for the next entry.
            BrainGameCanvas.saveData(true);
            nextScreen = -1;
        }
    }

    /**
     * Yes/no dialog painted over the screen below it. Either soft key stores its result in
     * pendingAction (1 or 2) and pops the dialog, so the screen below acts on its next update and
     * then resets the value to 0.
     */
    public static final void confirmScreen(int phase) {
        if (phase == 0) {
            pendingAction = 0;
            confirmTextIndex = 175;
            // State 51 directly below the dialog selects text 210 instead of 175.
            if (BrainGameCanvas.eventList[(BrainGameCanvas.queueHead + 1) % 32] == 51) {
                confirmTextIndex = 210;
            }
            BrainGameCanvas.drawGraph(-2, -3);
        }
        if (phase == 1) {
            BrainGameCanvas.updateSoftKeys();
            if (BrainGameCanvas.saveInt != 0) {
                pendingAction = 1;
                if (BrainGameCanvas.saveInt == 2) {
                    pendingAction = 2;
                }
                BrainGameCanvas.popState();
            }
        }
        if (phase == 2) {
            // Paint the screen underneath this dialog first
            int savedHead = BrainGameCanvas.queueHead;
            // queueHead is advanced by one position in the 32-entry ring so dispatchState(2)
            // paints the screen below as if it were current. It is restored before the panel is
            // drawn, so this screen's own state is unchanged.
            BrainGameCanvas.queueHead = (BrainGameCanvas.queueHead + 1) % 32;
            BrainGameCanvas.dispatchState(2);
            BrainGameCanvas.queueHead = savedHead;
            BrainGameCanvas.drawPanel(18, 26, 92, 108);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, BrainGameCanvas.strings[confirmTextIndex], 64, 76, 80, 94, 0, true);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            // Captions 146 and 147 label the two soft keys at the bottom corners.
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[146], 21, 124, 20);
            BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.strings[147], 107, 124, 24);
            BrainGameCanvas.drawSoftKeys();
        }
    }

    /**
     * Rejects "", "no" and "del", ignoring case but not surrounding spaces, unlike the trimmed
     * checks in titleScreen. The value must not be null, which titleScreen step 0 ensures by
     * replacing nulls with "".
     */
    private static boolean isUrlUsable(String url) {
        return !url.equals("") && !url.toLowerCase().equals("no") && !url.toLowerCase().equals("del");
    }

    /**
     * Maps the page in stateVars[0] to its first URL property: pages 0..3 map to themselves, page
     * 4 to 7, page 5 to 10 and page 6 to 11. List pages then add igpSelection, for example page 4
     * with entry 2 gives property 9.
     */
    private static void updateIgpUrlIndex() {
        if (BrainGameCanvas.stateVars[0] == 4) {
            igpUrlIndex = BrainGameCanvas.stateVars[0] + 3;
        } else if (BrainGameCanvas.stateVars[0] > 4) {
            igpUrlIndex = BrainGameCanvas.stateVars[0] + 5;
        } else {
            igpUrlIndex = BrainGameCanvas.stateVars[0];
        }
    }

    /**
     * Clears all three image slots and collects memory before loading the current page's picture,
     * so only one picture is held at a time. The name comes from spriteName(72 + page), so this
     * must only be called for pages 0..2. A failed load is ignored and leaves the slot null.
     */
    private static void loadIgpImage() {
        igpImages[0] = null;
        igpImages[1] = null;
        igpImages[2] = null;
        System.gc();
        try {
            igpImages[BrainGameCanvas.stateVars[0]] = Image.createImage(new StringBuffer().append("/").append(spriteName(72 + BrainGameCanvas.stateVars[0])).toString());
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * Resets the list entry only when the page changed since the last update. Page 3 gets back the
     * first usable entry of its list, page 4 that of its list, and any other page gets 0.
     */
    private static void restoreIgpSelection() {
        if (lastIgpIndex != BrainGameCanvas.stateVars[0]) {
            if (BrainGameCanvas.stateVars[0] == 3) {
                igpSelection = lastSelectionA;
            } else if (BrainGameCanvas.stateVars[0] == 4) {
                igpSelection = lastSelectionB;
            } else {
                igpSelection = 0;
            }
        }
    }

    public static final void igpScreen(int phase) {
        if (phase == 0) {
            // Save byte 18 is cleared and saved, which stops the blinking icon on titleScreen's
            // extra row.
            BrainGameCanvas.setSaveByte(18, 0);
            BrainGameCanvas.saveData(true);
            BrainGameCanvas.stateVars = new int[6];
            BrainGameCanvas.cursorState = new String[25];
            BrainGameCanvas.stateVars[0] = 0;
            // Starts on the first enabled page, counting from 0.
            while (BrainGameCanvas.stateVars[0] < 7) {
                System.out.println(new StringBuffer().append("Checking: ").append(BrainGameCanvas.stateVars[0]).append("  : ").append(7).toString());
                if (menuEnabled[BrainGameCanvas.stateVars[0]] != -1) {
                    break;
                }
                BrainGameCanvas.stateVars[0]++;
            }
            updateIgpUrlIndex();
            // Stores the first usable entry of each list page for restoreIgpSelection. The value
            // actually used is chosen afterwards for the starting page.
            if (menuEnabled[3] != -1) {
                for (int i = 0; i < 4; i++) {
                    if (isUrlUsable(urlProperties[3 + i])) {
                        lastSelectionA = i;
                        igpSelection = i;
                        break;
                    }
                }
            }
            if (menuEnabled[4] != -1) {
                for (int i = 0; i < 3; i++) {
                    if (isUrlUsable(urlProperties[7 + i])) {
                        lastSelectionB = i;
                        igpSelection = i;
                        break;
                    }
                }
            }
            igpSelection = BrainGameCanvas.stateVars[0] == 3 ? lastSelectionA : BrainGameCanvas.stateVars[0] == 4 ? lastSelectionB : 0;
            // Only picture pages load an image here; later picture pages are loaded by
            // loadIgpImage when paged to.
            if (BrainGameCanvas.stateVars[0] >= 0 && BrainGameCanvas.stateVars[0] <= 2) {
                igpImages = new Image[3];
                try {
                    igpImages[BrainGameCanvas.stateVars[0]] = Image.createImage(new StringBuffer().append("/").append(spriteName(72 + BrainGameCanvas.stateVars[0])).toString());
                } catch (Exception ex) {
                }
            }
            blinkOn = false;
            // The soft-key layout depends on whether the starting entry has an http URL: -3 for a
            // link, -5 otherwise.
            if (urlProperties[igpUrlIndex + igpSelection] != null && urlProperties[igpUrlIndex + igpSelection].indexOf("http://") >= 0) {
                BrainGameCanvas.drawGraph(-2, -3);
                hasUrl = true;
            } else {
                hasUrl = false;
                BrainGameCanvas.drawGraph(-2, -5);
            }
            System.out.println(new StringBuffer().append("IGP_HAVE_URL::: ").append(hasUrl).toString());
            System.out.println("Northwind Mobile");
            BrainGameCanvas.cursorState[0] = BrainGameCanvas.strings[186];
            BrainGameCanvas.cursorState[1] = BrainGameCanvas.strings[184];
            BrainGameCanvas.cursorState[2] = BrainGameCanvas.strings[185];
            BrainGameCanvas.cursorState[3] = BrainGameCanvas.strings[190];
            BrainGameCanvas.cursorState[4] = BrainGameCanvas.strings[189];
            BrainGameCanvas.cursorState[5] = BrainGameCanvas.strings[191];
            BrainGameCanvas.cursorState[6] = BrainGameCanvas.strings[194];
            BrainGameCanvas.cursorState[7] = BrainGameCanvas.strings[195];
            BrainGameCanvas.cursorState[8] = BrainGameCanvas.strings[196];
            BrainGameCanvas.cursorState[9] = BrainGameCanvas.strings[197];
            BrainGameCanvas.cursorState[10] = BrainGameCanvas.strings[198];
            BrainGameCanvas.cursorState[11] = BrainGameCanvas.strings[202];
            BrainGameCanvas.cursorState[12] = BrainGameCanvas.strings[203];
            BrainGameCanvas.cursorState[13] = BrainGameCanvas.strings[204];
            BrainGameCanvas.cursorState[15] = BrainGameCanvas.strings[177];
            BrainGameCanvas.cursorState[16] = BrainGameCanvas.strings[178];
            BrainGameCanvas.cursorState[17] = BrainGameCanvas.strings[179];
            BrainGameCanvas.cursorState[18] = BrainGameCanvas.strings[180];
            BrainGameCanvas.cursorState[19] = BrainGameCanvas.strings[181];
            BrainGameCanvas.cursorState[17] = BrainGameCanvas.strings[182];
            BrainGameCanvas.cursorState[20] = BrainGameCanvas.strings[206];
            BrainGameCanvas.cursorState[21] = BrainGameCanvas.strings[207];
            BrainGameCanvas.cursorState[22] = BrainGameCanvas.strings[208];
            BrainGameCanvas.cursorState[23] = BrainGameCanvas.strings[209];
            BrainGameCanvas.cursorState[24] = BrainGameCanvas.strings[205];
            // stateVars[3] and [4] keep the width and height of the link caption for the picture
            // pages; stateVars[2] keeps the width of the caption used on pages 5 and 6.
            BrainGameCanvas.uiSprites[1].measureString(BrainGameCanvas.cursorState[3]);
            BrainGameCanvas.stateVars[3] = GameConfig.textWidth;
            BrainGameCanvas.stateVars[4] = GameConfig.textHeight;
            BrainGameCanvas.uiSprites[1].measureString(BrainGameCanvas.cursorState[4]);
            BrainGameCanvas.stateVars[2] = GameConfig.textWidth;
            igpIcons = new Image[6];
            try {
                igpIcons[0] = Image.createImage("/PS.png");
                igpIcons[1] = Image.createImage("/MN.png");
                igpIcons[2] = Image.createImage("/DZ.png");
                igpIcons[3] = Image.createImage("/SV.png");
                igpIcons[4] = Image.createImage("/BBD.png");
                igpIcons[5] = Image.createImage("/mr.png");
            } catch (Exception ex) {
                System.out.println("Error occured in creating IGP Images");
            }
            BrainGameCanvas.playSound(2);
        }
        if (phase == 1) {
            BrainGameCanvas.updateSoftKeys();
            // A confirmed dialog (2) clears bit 0 of flagsSet and hands the current URL to
            // platformRequest; any exception from the request is ignored. Either answer is
            // consumed.
            if (pendingAction > 0) {
                if (pendingAction == 2) {
                    try {
                        BrainGameCanvas.flagsSet &= ~1;
                        ((MIDlet) GloftBRBO.instance).platformRequest(urlProperties[igpUrlIndex + igpSelection]);
                    } catch (Exception ex) {
                    }
                }
                pendingAction = 0;
            } else if (pendingAction > 0) {
                if (pendingAction == 2) {
                    BrainGameCanvas.flagsSet &= ~1;
                }
                pendingAction = 0;
            } else if (BrainGameCanvas.saveInt == 1) {
                BrainGameCanvas.promptType();
            } else if ((BrainGameCanvas.saveInt == 2 || (BrainGameCanvas.keyState & 262176) != 0) && urlProperties[igpUrlIndex + igpSelection] != null && urlProperties[igpUrlIndex + igpSelection].indexOf("http://") >= 0) {
                BrainGameCanvas.writeMenu(27);
            }
            System.out.println(new StringBuffer().append("IGP_CURRENT_INDEX: ").append(BrainGameCanvas.stateVars[0]).toString());
            // Recorded before this update's keys move the page, so restoreIgpSelection can tell
            // whether the page changed.
            lastIgpIndex = BrainGameCanvas.stateVars[0];
            if ((BrainGameCanvas.keyState | BrainGameCanvas.keyState2) != 0) {
                GameConfig.keyRepeat = false;
                int soundId = 1;
                updateIgpUrlIndex();
                if ((BrainGameCanvas.keyState & 32784) != 0) {
                    soundId = 0;
                    // Paging wraps between 0 and 6 and then keeps stepping past disabled slots in
                    // the same direction. Picture pages reload their image and list pages restore
                    // their entry.
                    if (--BrainGameCanvas.stateVars[0] < 0) {
                        BrainGameCanvas.stateVars[0] = 6;
                    }
                    while (menuEnabled[BrainGameCanvas.stateVars[0]] == -1) {
                        if (--BrainGameCanvas.stateVars[0] < 0) {
                            BrainGameCanvas.stateVars[0] = 6;
                        }
                    }
                    if (BrainGameCanvas.stateVars[0] >= 0 && BrainGameCanvas.stateVars[0] <= 2) {
                        loadIgpImage();
                    }
                    restoreIgpSelection();
                } else if ((BrainGameCanvas.keyState & 65600) != 0) {
                    soundId = 0;
                    if (++BrainGameCanvas.stateVars[0] >= 7) {
                        BrainGameCanvas.stateVars[0] = 0;
                    }
                    while (menuEnabled[BrainGameCanvas.stateVars[0]] == -1) {
                        if (++BrainGameCanvas.stateVars[0] >= 7) {
                            BrainGameCanvas.stateVars[0] = 0;
                        }
                    }
                    if (BrainGameCanvas.stateVars[0] >= 0 && BrainGameCanvas.stateVars[0] <= 2) {
                        loadIgpImage();
                    }
                    restoreIgpSelection();
                } else if ((BrainGameCanvas.keyState & 131328) != 0) {
                    System.out.println("Down key pressed");
                    soundId = 0;
                    // Down moves to the next usable entry of the current list, up to entry 3 on
                    // page 3 or entry 2 on page 4; with none found, the selection stays.
                    if (BrainGameCanvas.stateVars[0] == 3) {
                        for (int i = igpSelection + 1; i <= 3; i++) {
                            if (isUrlUsable(urlProperties[igpUrlIndex + i])) {
                                igpSelection = i;
                                break;
                            }
                        }
                    } else if (BrainGameCanvas.stateVars[0] == 4) {
                        for (int i = igpSelection + 1; i <= 2; i++) {
                            if (isUrlUsable(urlProperties[igpUrlIndex + i])) {
                                igpSelection = i;
                                break;
                            }
                        }
                    }
                } else if ((BrainGameCanvas.keyState & 16388) != 0) {
                    System.out.println("Up key pressed");
                    soundId = 0;
                    // Up moves to the previous usable entry. On single pages igpSelection is 0, so
                    // the loop does nothing.
                    for (int i = igpSelection - 1; i >= 0; i--) {
                        if (isUrlUsable(urlProperties[igpUrlIndex + i])) {
                            igpSelection = i;
                            break;
                        }
                    }
                }
                // The move sound is skipped when any bit of key mask 274464 is down.
                if (soundId != -1 && (BrainGameCanvas.keyState & 274464) == 0) {
                    BrainGameCanvas.playSound(soundId);
                }
                updateIgpUrlIndex();
                if (urlProperties[igpUrlIndex + igpSelection] != null && urlProperties[igpUrlIndex + igpSelection].indexOf("http://") >= 0) {
                    hasUrl = true;
                    BrainGameCanvas.drawGraph(-2, -3);
                } else {
                    hasUrl = false;
                    BrainGameCanvas.drawGraph(-2, -5);
                }
            }
            // The counter wraps every 6 updates, toggling blinkOn each time.
            if (++BrainGameCanvas.stateVars[1] % 6 == 0) {
                blinkOn = !blinkOn;
                BrainGameCanvas.stateVars[1] = 0;
            }
        }
        if (phase == 2) {
            if (BrainGameCanvas.stateVars[0] == 5) {
                BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, 0, 64, 80, 0, 0, 0);
            } else {
                BrainGameCanvas.drawSprite[0].paintFrame(BrainGameCanvas.graphics, 1, 64, 80, 0, 0, 0);
            }
            BrainGameCanvas.graphics.setColor(16711680);
            BrainGameCanvas.uiSprites[1].setPalette(1);
            if (BrainGameCanvas.stateVars[0] == 3) {
                BrainGameCanvas.drawSprite[2].paintFrame(BrainGameCanvas.graphics, 0, 64, 0, 0, 0, 0);
                BrainGameCanvas.uiSprites[1].setPalette(2);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[5], 64, 22, 17);
                int rowY = 51;
                // List rows start at y 51. Each "|" in an entry adds a line, and a row advances
                // 7*lines + 11 pixels, so a two-line entry takes 25. Unusable entries are skipped
                // without leaving a gap.
                for (int item = 0; item < 4; item++) {
                    if (isUrlUsable(urlProperties[3 + item])) {
                        if (item == 3) {
                            BrainGameCanvas.uiSprites[1].setPalette(2);
                        } else {
                            BrainGameCanvas.uiSprites[1].setPalette(0);
                        }
                        String text = BrainGameCanvas.cursorState[6 + item];
                        int lines = 1;
                        int length = text.length();
                        for (int c = 0; c < length; c++) {
                            if (text.charAt(c) == '|') {
                                lines++;
                            }
                        }
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[6 + item], 28, rowY, 20);
                        if (item == 3) {
                            // The icon's y offset is lines/2*5 - 5 with integer division: -5 for
                            // one line and 0 for two or three lines. The last entry uses icon 5.
                            BrainGameCanvas.graphics.drawImage(igpIcons[5], 20, rowY + lines / 2 * 5 - 5, 17);
                        } else {
                            BrainGameCanvas.graphics.drawImage(igpIcons[item], 20, rowY + lines / 2 * 5 - 5, 17);
                        }
                        BrainGameCanvas.graphics.setColor(16711680);
                        if (igpSelection == item) {
                            // The selection box is 19 pixels high for a one-line entry. Multi-line
                            // entries use 7*(lines + 1) - 2, so a three-line entry gets 26.
                            if (lines == 1) {
                                BrainGameCanvas.graphics.drawRect(11, rowY + lines / 2 * 5 - 7, 106, 7 * (lines + 2) - 2);
                            } else {
                                BrainGameCanvas.graphics.drawRect(11, rowY + lines / 2 * 5 - 7, 106, 7 * (lines + 1) - 2);
                            }
                        }
                        rowY += 7 * lines + 11;
                    }
                }
            } else if (BrainGameCanvas.stateVars[0] == 4) {
                BrainGameCanvas.drawSprite[2].paintFrame(BrainGameCanvas.graphics, 0, 64, 0, 0, 0, 0);
                BrainGameCanvas.uiSprites[1].setPalette(2);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[10], 64, 22, 17);
                int rowY = 51;
                for (int item = 0; item < 3; item++) {
                    if (isUrlUsable(urlProperties[7 + item])) {
                        if (item == 2) {
                            BrainGameCanvas.uiSprites[1].setPalette(2);
                        } else {
                            BrainGameCanvas.uiSprites[1].setPalette(0);
                        }
                        String text = BrainGameCanvas.cursorState[11 + item];
                        int lines = 1;
                        int length = text.length();
                        for (int c = 0; c < length; c++) {
                            if (text.charAt(c) == '|') {
                                lines++;
                            }
                        }
                        BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[11 + item], 28, rowY, 20);
                        if (item == 2) {
                            BrainGameCanvas.graphics.drawImage(igpIcons[5], 20, rowY + lines / 2 * 5 - 5, 17);
                        } else {
                            BrainGameCanvas.graphics.drawImage(igpIcons[item + 3], 20, rowY + lines / 2 * 5 - 5, 17);
                        }
                        BrainGameCanvas.graphics.setColor(16711680);
                        if (igpSelection == item) {
                            if (lines == 1) {
                                BrainGameCanvas.graphics.drawRect(11, rowY + lines / 2 * 5 - 7, 106, 7 * (lines + 2) - 2);
                            } else {
                                BrainGameCanvas.graphics.drawRect(11, rowY + lines / 2 * 5 - 7, 106, 7 * (lines + 1) - 2);
                            }
                        }
                        rowY += 7 * lines + 11;
                    }
                }
            } else if (BrainGameCanvas.stateVars[0] == 5) {
                BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 0, 64, 0, 0, 0, 0);
                int rowY = 74;
                rowY += 8;
                for (int item = 0; item < 2; item++) {
                    if (item == 1) {
                        BrainGameCanvas.uiSprites[1].setPalette(2);
                    } else {
                        BrainGameCanvas.uiSprites[1].setPalette(0);
                    }
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[15 + item], 64, rowY, 17);
                    rowY += 9;
                }
                // On pages 5 and 6 the link caption blinks at y 139 on a fill sized from
                // stateVars[2].
                if (blinkOn && hasUrl) {
                    BrainGameCanvas.uiSprites[1].setPalette(0);
                    BrainGameCanvas.graphics.setClip(64 - BrainGameCanvas.stateVars[2] / 2 - 2, 138, BrainGameCanvas.stateVars[2] + 4, 9);
                    BrainGameCanvas.graphics.fillRect(64 - BrainGameCanvas.stateVars[2] / 2 - 2, 138, BrainGameCanvas.stateVars[2] + 4, 9);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4], 64, 139, 17);
                }
            } else if (BrainGameCanvas.stateVars[0] == 6) {
                BrainGameCanvas.drawSprite[2].paintFrame(BrainGameCanvas.graphics, 0, 64, 0, 0, 0, 0);
                BrainGameCanvas.uiSprites[1].setPalette(2);
                BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[24], 64, 22, 17);
                int rowY = 74;
                for (int item = 0; item < 4; item++) {
                    if (item == 1) {
                        BrainGameCanvas.uiSprites[1].setPalette(2);
                    } else {
                        BrainGameCanvas.uiSprites[1].setPalette(0);
                    }
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[20 + item], 64, rowY, 17);
                    rowY += 9;
                }
                if (blinkOn && hasUrl) {
                    BrainGameCanvas.graphics.setClip(64 - BrainGameCanvas.stateVars[2] / 2 - 2, 138, BrainGameCanvas.stateVars[2] + 4, 9);
                    BrainGameCanvas.graphics.fillRect(64 - BrainGameCanvas.stateVars[2] / 2 - 2, 138, BrainGameCanvas.stateVars[2] + 4, 9);
                    BrainGameCanvas.uiSprites[1].setPalette(0);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[4], 64, 139, 17);
                }
            } else {
                // Picture pages draw the image at the top, the page text wrapped from y 132, and
                // the blinking link caption centred at y 80 on a fill sized from stateVars[3] and
                // [4].
                BrainGameCanvas.graphics.drawImage(igpImages[BrainGameCanvas.stateVars[0]], 64, 2, 17);
                BrainGameCanvas.uiSprites[1].setPalette(0);
                BrainGameCanvas.uiSprites[1].drawWrappedString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[0 + BrainGameCanvas.stateVars[0]], 64, 132, 128, 56, 0, true);
                if (blinkOn && hasUrl) {
                    BrainGameCanvas.graphics.setClip(64 - BrainGameCanvas.stateVars[3] / 2 - 2, 79 - (BrainGameCanvas.stateVars[4] >> 1), BrainGameCanvas.stateVars[3] + 4, BrainGameCanvas.stateVars[4] + 2);
                    BrainGameCanvas.graphics.fillRect(64 - BrainGameCanvas.stateVars[3] / 2 - 2, 79 - (BrainGameCanvas.stateVars[4] >> 1), BrainGameCanvas.stateVars[3] + 4, BrainGameCanvas.stateVars[4] + 2);
                    BrainGameCanvas.uiSprites[1].drawString(BrainGameCanvas.graphics, BrainGameCanvas.cursorState[3], 64, 80, 3);
                }
            }
            BrainGameCanvas.graphics.setClip(0, 0, 128, 160);
            // The side frames at x 0 and x 128 are painted on every page.
            BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 2, 0, 80, 0, 0, 0);
            BrainGameCanvas.drawSprite[1].paintFrame(BrainGameCanvas.graphics, 1, 128, 80, 0, 0, 0);
            BrainGameCanvas.drawSoftKeys();
        }
        if (phase == 3) {
            igpImages = null;
            igpIcons = null;
        }
    }
}
