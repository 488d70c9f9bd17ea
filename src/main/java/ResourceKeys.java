/**
 * Describes 74 resource slots through parallel arrays that share one index: slot k lives in the
 * pack named resourceNames[k], starts at offsets[k] inside that pack, spans sizes[k] and carries
 * counts[k]. Slots of one pack are contiguous, so each pack's offsets begin at 0 and each next
 * offset is the previous offset plus the previous size. Every array must keep exactly 74 entries
 * in the same order, because adding or removing a slot in one array without the others shifts
 * every later slot onto another slot's data. All tables are interface constants, filled once when
 * the interface initializes.
 */
public interface ResourceKeys {
    /**
     * One pack name per slot, repeated once for each slot stored in that pack; SPRITES_COMMON
     * covers slots 1 to 11 and COMMON_GAMESOUNDS the last 26 slots, 48 to 73.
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

        "SPRITES_INTRO",
        "SPRITES_INTRO",
        "SPRITES_GRADE",
        "SPRITES_GRADE",

        "BALANCEDB",
        "COMMON_DATA",
        "MENU_SOUNDS",
        "MENU_SOUNDS",
        "MENU_SOUNDS",
        "MENU_SOUNDS",
        "MENU_SOUNDS",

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
     * Identity mapping from slot to slot number, 0 through 73, so its length matches the other
     * tables.
     */
    int[] resourceIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
        21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
        38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54,
        55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71,
        72, 73};

    /**
     * Built by initOffsets during interface initialization; it reads no other field, so its place
     * among the declarations does not matter.
     */
    int[] offsets = initOffsets();

    static int[] initOffsets() {
        // Position of each slot inside its own pack, restarting at 0 whenever the pack name
        // changes: the 11 SPRITES_COMMON slots run 0 to 10 and the six STRINGS slots 0 to 5.
        int[] entryIndices = new int[]{
                0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                0, 1, 2,
                0, 1, 2, 3,
                0,
                0,
                0, 1,
                0, 1,
                0,
                0,
                0,
                0,
                0,
                0,
                0, 1, 2, 3, 4, 5,
                0, 1,
                0, 1,
                0,
                0,
                0, 1, 2, 3, 4,
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23, 24, 25};

        // Start offset per slot, restarting at 0 for each pack; within a pack offsets[k] =
        // offsets[k-1] + sizes[k-1], so for SPRITES_COMMON 0 + 15267 = 15267, 15267 + 7022 = 22289
        // and 22289 + 9975 = 32264. A pack with a single slot, such as SPRITES_CLOCK, starts at 0.
        return new int[]{0, 0, 15267, 22289, 32264, 41051, 44659, 44894, 50107, 71609, 72133, 72443,
            0, 74211, 81869,
            0, 21963, 23513, 23978,
            0,
            0,
            0, 420,
            0, 1187,
            0,
            0,
            0,
            0,
            0,
            0,
            0, 12622, 26354, 39568, 52685, 66418,
            0, 30394,
            0, 4529,
            0,

            0, 0, 9146, 15830, 18240, 19756, 0,
            39704, 119068, 128702, 132520, 140320, 144522, 149002, 160286, 161531, 171445, 173577, 190595, 199777, 209807,
            221509, 237181, 246931, 256751, 271285, 284287, 297567, 313959, 334855, 355241, 405023
        };
    }

    /**
     * Length of each slot's data, aligned with offsets; offsets[k] + sizes[k] equals the next
     * offset in the same pack, and the last COMMON_GAMESOUNDS slot ends at 405023 + 6128 = 411151.
     * Changing one size means recomputing every later offset of that pack.
     */
    int[] sizes = {17188, 15267, 7022, 9975, 8787, 3608, 235, 5213, 21502, 524, 310, 1002,
        74211, 7658, 644,
        21963, 1550, 465, 290,
        6183,
        35878,
        420, 8988,
        1187, 9000,
        20119,
        9503,
        10279,
        1353,
        18496,
        20320,
        12622, 13732, 13214, 13117, 13733,
        12831, 30394,
        73207, 4529,
        5387,

        778, 1710, 9146, 6684, 2410, 1516, 6854,
        39704,
        79364, 9634, 3818, 7800, 4202, 4480, 11284, 1245, 9914, 2132, 17018, 9182, 10030, 11702, 15672,
        9750, 9820, 14534, 13002, 13280, 16392, 20896, 20386, 49782, 6128
    };

    /**
     * Per-slot count aligned with the other tables: every STRINGS slot holds 3, every MENU_SOUNDS
     * and COMMON_GAMESOUNDS slot 4, BALANCEDB 7, COMMON_DATA 6, slot 10 holds 5 and every other
     * sprite slot 1.
     */
    int[] counts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 1,
        1, 1, 1,
        1, 1, 1, 1,
        1,
        1,
        1, 1,
        1, 1,
        1,
        1,
        1,
        1,
        1,
        1,
        3, 3, 3, 3, 3, 3,
        1, 1,
        1, 1,
        7,

        6, 4, 4, 4, 4, 4,
        4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};


    /**
     * Evaluated once during interface initialization, after the tables above.
     */
    boolean stringsReady = checkStrings();

    /**
     * Returns true on every call, so stringsReady is always true.
     */
    static boolean checkStrings() {
        // Entry label per slot in the same order as resourceNames: LOGO is slot 0, the language
        // codes EN to BR fill the STRINGS slots 31 to 36, and the SOUND_ labels fill the sound
        // slots 43 to 73.
        String[] names = {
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
                "EN",
                "FR",
                "DE",
                "IT",
                "SP",
                "BR",
                "SPLASH_TOP",
                "SPLASH_BOTTOM",
                "LETTERGRADE",
                "CIRCLESTAR",
                "BALANCEDB",
                "MINI",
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
                "SOUND_BRAIN_GROW",
                "SOUND_BRAIN_RANK1",
                "SOUND_BRAIN_RANK2",
                "SOUND_BRAIN_RANK3",
                "SOUND_BRAIN_RANK4",
                "SOUND_BRAIN_RANK5",
                "SOUND_INPUTSOUND"
        };
        return true;
    }

}
