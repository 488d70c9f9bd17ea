/**
 * Describes the packed resources as tables matched by position, so resource number k reads element
 * k of each one. resourceNames gives the container an entry lives in, and spriteOffsets and
 * spriteSizes give its byte range inside that container. resourceCounts holds one further value
 * per entry. Entries that share a container sit back to back, so an entry's offset is the running
 * total of the sizes of the earlier entries with the same container name, starting at 0. Adding,
 * removing or reordering a resource means editing every table at the same position, including the
 * name list in loadNames.
 */
public interface ResourceIds {
    /**
     * Container for each resource number. A run of equal names marks the pieces of one container;
     * for example, entries 1 to 11 are the eleven pieces of SPRITES_COMMON, and entries 31 to 37
     * are the seven STRINGS pieces.
     */
    String[] resourceNames = {
        "SPRITES_GAMELOFT",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_COMMON",
        "SPRITES_BG",
        "SPRITES_BG",
        "SPRITES_BG",
        "SPRITES_MENU",
        "SPRITES_MENU",
        "SPRITES_MENU",
        "SPRITES_MENU",
        "SPRITES_CLOCK",
        "SPRITES_TILES",
        "SPRITES_LEASTGREATEST",
        "SPRITES_LEASTGREATEST",
        "SPRITES_HOCUSPOCUS",
        "SPRITES_HOCUSPOCUS",
        "SPRITES_BALANCE",
        "SPRITES_TRAVELLING",
        "SPRITES_MYSTERY",
        "SPRITES_SHAPE_REFLECTION",
        "SPRITES_ORDER",
        "SPRITES_PRINT_PRESS",

        "STRINGS",
        "STRINGS",
        "STRINGS",
        "STRINGS",
        "STRINGS",

        "STRINGS",
        "STRINGS",

        "SPRITES_INTRO",
        "SPRITES_INTRO",
        "SPRITES_GRADE",
        "SPRITES_GRADE",

        "BALANCEDB",
        "COMMON_DATA",
        // Menu sounds
        "MENU_SOUNDS",
        "MENU_SOUNDS",
        "MENU_SOUNDS",
        "MENU_SOUNDS",
        "MENU_SOUNDS",
        // Game sounds
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS",
        "COMMON_GAMESOUNDS"
    };

    /**
     * Position k holds k, for k from 0 to 75, so a lookup through this table gives back the
     * resource number unchanged.
     */
    int[] resourceIndexes = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
        28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54,
        55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75
    };

    // byte offset of each resource within its container
    int[] spriteOffsets = buildSpriteOffsets();

    // size in bytes of each resource
    int[] spriteSizes = {
        16605,
        15267,
        7022,
        9975,
        8787,
        3608,
        235,
        5213,
        21502,
        524,
        310,
        1002,
        74211,
        7658,
        644,
        21963,
        1550,
        465,
        290,
        6183, 
        35878, 
        420, 
        8988, 1187, 9000,
        20119, 9503, 10279, 
        1353, 18496, 
        20320, 12870, 14035,
        13640, 13298, 13759, 12781, 16721,
        30394, 73207,
        4529, 5387,
        778, 1710,
        9134, 6672,
        63,
        225,
        222,777,537,277,87,
        242,123,123,154,1245,125,143,161,227,272,339,434,165,165,176,280,396,600,204,193,173,245,636,
    };

    /**
     * One value per resource, indexed like resourceNames. Most entries are 1, entry 10 is 5, the
     * STRINGS entries 31 to 37 are 3, and from 42 onward (BALANCEDB, COMMON_DATA and the sounds)
     * the value is 4.
     */
    int[] resourceCounts = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3,
        3, 3, 3, 1, 1, 1, 1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
        4, 4, 4, 4, 4
    };

    /**
     * Set once when the interface's constants are initialized, which is when loadNames runs; the
     * field holds the true it returns.
     */
    static boolean namesLoaded = loadNames();

    /**
     * Builds the offset table. subIndexes gives each entry's place among the entries that share
     * its container. An entry in place 0 starts at offset 0, and each later entry starts where the
     * one before it ended.
     */
    static int[] buildSpriteOffsets() {
        // index of each resource within its container
        int[] subIndexes = {0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1, 2, 0, 1, 2, 3, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1,
                2, 3, 4, 5, 6, 0, 1, 0, 1, 0, 0, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
                16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26};
        // Each value is the sum of the sizes of the earlier entries in the same container. For
        // example, entry 3, the third SPRITES_COMMON piece, starts at 15267 + 7022 = 22289, the
        // sizes of entries 1 and 2. Changing a size in spriteSizes means recomputing every later
        // offset in that container by hand.
        return new int[]{0, 0, 15267, 22289, 32264, 41051, 44659, 44894, 50107, 71609, 72133, 72443, 0, 74211, 81869, 0,
                21963, 23513, 23978, 0, 0, 0, 420, 0, 1187, 0, 0, 0, 0, 0, 0, 0, 12870, 26905, 40545, 53843, 67602,
                80383, 0, 30394, 0, 4529, 0, 0, 0, 9134, 15806, 15869, 16094, 0, 777, 1314, 1591, 1678, 1920, 2043,
                2166, 2320, 3565, 3690, 3833, 3994, 4221, 4493, 4832, 5266, 5431, 5596, 5772, 6052, 6448, 7048, 7252,
                7445, 7618, 7863};
    }

    /**
     * Lists a symbolic name for each resource number, in the same order as resourceNames: LOGO at
     * 0, EN at 31, BALANCEDB at 42, SOUND_TITLE at 44. It then reports true.
     */
    static boolean loadNames() {
        String[] names = {
            // images
            "LOGO",
            "BRAINCAPACITY",
            "FONT_003",
            "FONT_001",
            "FONT_002",
            "MARKS",
            "CURSOR",
            "FIREWORKS",
            "MASCOT",
            "SOFTKEY",
            "GAME_DATA",
            "MENU_NET",
            "BG001",
            "BAR",
            "HUD",
            "MENUITEMS",
            "GRADIENT",
            "IGP_NEW",
            "LOCK_ITEM",
            "CLOCK",
            "FLOORTILES",
            "ARROWS",
            "CARDTILES",
            "BOX_ARROW",
            "TILES",
            "BALANCE",
            "TRAVELLING",
            "MYSTERY",
            "SHAPE_REFLECTION",
            "ORDER",
            "PRINT_PRESS",
            // strings
            "EN",
            "FR",
            "DE",
            "IT",
            "SP",
            "PT",
            "PL",
            "SPLASH_TOP",
            "SPLASH_BOTTOM",
            "LETTERGRADE",
            "CIRCLESTAR",
            // Balance DB
            "BALANCEDB",
            // Common data
            "MINI",
            // sounds
            "SOUND_TITLE",
            "SOUND_TITLE2",
            "SOUND_INGAME_CURSOR_MOVE",
            "SOUND_INGAME_CURSOR_MOVE_INCORRECT",
            "SOUND_INGAME_SOUND_SELECTED",
            "SOUND_5SECONDS_TICKING",
            "SOUND_15SECONDS_TICKING",
            "SOUND_TIMES_UP",
            "SOUND_3_2_1",
            "SOUND_GO",
            "SOUND_INCORRECT_ANSWER",
            "SOUND_CORRECT_ANSWER",
            "SOUND_CORRECT_ANSWER_FAST",
            "SOUND_TABULATE_SCORE",
            "SOUND_TABULATED_SCORE",
            "SOUND_STAMP",
            "SOUND_STAMP_D_F",
            "SOUND_STAMP_C",
            "SOUND_STAMP_B",
            "SOUND_STAMP_A",
            "SOUND_STAMP_STAR",
            "SOUND_5INAROW",
            "SOUND_10INAROW",
            "SOUND_15INAROW",
            "SOUND_INGAME_PAUSE",
            "SOUND_BRAIN_GROW",
            "SOUND_FINAL_BRAIN",
            "SOUND_BRAIN_RANK1",
            "SOUND_BRAIN_RANK2",
            "SOUND_BRAIN_RANK3",
            "SOUND_BRAIN_RANK4",
            "SOUND_BRAIN_RANK5"
        };

        return true;
    }
}
