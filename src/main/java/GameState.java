/**
 * Holds shared program state as static fields that any class reads and writes directly: screen
 * size, sound switches, the loaded text bundle and sprites, session and score counters, and run
 * flags. LobbyScene reads sessionD and levelIndex to choose its help text, flips soundTitleOn and
 * soundIngameOn, and writes sessionB.
 */
public final class GameState {
    public static long timeA;
    public static long timeB;
    public static long timeC;
    public static long timeD;
    public static int sessionA;
    public static int sessionB;
    public static int sessionC;
    public static int sessionD;
    public static int levelIndex;
    public static int stageIndex;
    /**
     * Allocated with four entries at class initialization, so valid indexes are 0 to 3.
     */
    public static int[] scores = new int[4];
    public static int scoreA;
    public static int scoreB;
    public static int scoreC;
    public static int scoreD;
    public static int scoreE;
    public static int scoreF;
    public static int screenWidth = 240; // Screen width in pixels.
    public static int screenHeight = 260; // Screen height in pixels.
    public static boolean soundOn = false;
    public static DataPackCache textBundle; // Shared string and sprite data bundle.
    public static Sprite spriteSheet;
    public static Sprite fontA;
    public static Sprite fontB;
    public static Sprite fontC;
    public static Sprite fontD;
    public static Sprite fontE;
    public static Sprite fontF;
    public static Sprite fontG;
    public static Sprite fontH;
    public static boolean soundTitleOn;
    public static boolean soundIngameOn;
    public static int cursorX;
    public static int cursorY;
    public static boolean paused = false;
    public static boolean running = true;
    public static boolean quitRequested = false;
}
