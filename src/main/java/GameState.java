/**
 * Holds shared program state as static fields that any class reads and writes directly: screen
 * size, sound switches, the loaded text bundle and sprites, session and score counters, and run
 * flags. LobbyScene reads currentLevel and variant to choose its help text, flips soundEnabled and
 * vibrationEnabled, and writes nextState.
 */
public final class GameState {
    public static long timeA;
    public static long timeB;
    public static long timeC;
    public static long timeD;
    public static int sessionA;
    public static int sessionB;
    public static int sessionC;
    public static int currentLevel; // Category 0 to 3; the brain test's step 0 to 5.
    public static int selectedChoice; // Choice 0 to 2 picked in the training menu.
    public static int variant; // Game 0 to 2 within the category.
    public static int gameMode = -1; // 0 brain test, 1 training.
    public static int state;
    public static int nextState;
    public static long currentTime;
    public static long previousTime;
    public static long frameDelta;
    public static long frameCount;
    public static boolean suspended;
    public static boolean dataReady;
    public static boolean assetsDirty;
    public static int score;
    public static int wins;
    public static int losses;
    public static int rank;
    public static int animTime;
    public static boolean hintPending;
    public static boolean showKeypad;
    public static boolean vibrationEnabled;
    public static int lastRow;
    public static int lastCol;
    public static int timeLimit;
    public static long startTime;
    public static long elapsedTime;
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
    public static boolean soundEnabled = false;
    public static DataPackCache resources; // Shared string and sprite data bundle.
    public static Sprite digitSprite; // Resource 1.
    public static Sprite arrowSprite; // Resource 6.
    public static Sprite background; // Resource 12.
    public static Sprite rowSprite; // Resource 13.
    public static Sprite foreground; // Resource 14.
    public static Sprite chipSprite; // Resource 15.
    public static Sprite panelSprite; // Resource 16.
    public static Sprite introSprite; // Resource 37.
    public static Sprite menuSprite; // Resource 38.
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
    public static Sprite spriteA;
    public static Sprite spriteB;
    public static int badgeBits; // Badge bits earned before the last MenuScreen3.awardBadges (drawBadges lists the new ones).
    public static int badgeIndex; // Bit index of the badge last awarded or listed by MenuScreen3.
}
