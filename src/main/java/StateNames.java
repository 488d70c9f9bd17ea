/**
 * Holds three constant tables, read through static fields. Two are name lists and one is a flag
 * list; the interface has no methods.
 */
public interface StateNames {
    /**
     * Only indices 8, 11 and 12 are true.
     */
    public static boolean noLiveCall[] = {false, false, false, false, false, false, false, false, true, false, false, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Has 43 entries. From index 13 onward, it names the same screens, in the same order, as
     * stateName lists from its first entry, so className[i + 13] pairs with stateName[i].
     */
    public static String className[] = {"GLoftMIDlet", "GLoftCore", "GLoftGfx", "GLoftSnd", "CStates", "GLoftCanvas", "CKey", "CPointer", "CSound", "CRms", "ASprite", "GLoftPlayer", "module SaveLoad", "CStart", "CGameloftLogo", "CSelectLanguage", "CSoundQuestion", "CSplash", "CUserInfo", "CAbout", "CMiniGameClock", "CMiniGameBalance", "CMiniGameTravelling", "CMiniGameTroutRoute", "CMiniGameLeastGreatest", "CMiniGameMath", "CMiniGameTiles", "CMiniGameShapeReflection", "CMiniGameHocusPocus", "CMiniGameOrder", "CMiniGameMysteryRule", "CMiniGamePrintPress", "CMAinMenu", "CTrainingMenu", "COptionsMenu", "CIGMenu", "CHighScore", "CHelp", "CScoreBoard_FreeTraining", "CScoreBoard_BrainTest", "CBrainChart", "CNextGame", "CIGPstate"};
    /**
     * Has 30 entries, one for each of className's entries from index 13 to its end.
     */
    public static String stateName[] = {"CStart state", "CGameloftLogo state", "CSelectLanguage state", "CSoundQuestion state", "CSplash state", "CUserInfo state", "CAbout state", "CMiniGameClock", "CMiniGameBalance", "CMiniGameTravelling", "CMiniGameTroutRoute", "CMiniGameLeastGreatest", "CMiniGameMath", "CMiniGameTiles", "CMiniGameShapeReflection", "CMiniGameHocusPocus", "CMiniGameOrder", "CMiniGameMysteryRule", "CMiniGamePrintPress", "CMainMenu", "CTrainingMenu", "COptionsMenu", "CIGMenu", "CHighScore", "CHelp", "CScoreBoard_FreeTraining", "CScoreBoard_BrainTest", "CBrainChart", "CNextGame", "CIGPstate"};
}
