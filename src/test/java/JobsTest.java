/*
 * Plays the whole game end to end through GameDriver in a single headless emulator, which is
 * started once for the class. The jobs run in name order and each one picks up where the last left
 * off. job1 walks the first-run flow to the main menu (slot 19), and every later job begins from
 * slot 19 by way of GameDriver.menu. Each job also ends by going back there. The checks read the
 * current slot id, static game fields, and the screens' private fields read by reflection, so
 * running one job alone or reordering them can leave it waiting on the wrong slot.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player's jobs, each run from the program's start in the headless emulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, RIGHT = GameDriver.RIGHT,
            FIRE = GameDriver.FIRE, SOFT_LEFT = GameDriver.SOFT_LEFT, SOFT_RIGHT = GameDriver.SOFT_RIGHT;

    /**
     * Maps a training game number 0 to 11 to the slot id of its mini-game. The number is the
     * category times three plus the game's position in that category, which startTraining splits
     * with game / 3 and game % 3; game 4, for instance, is category 1, position 1, slot 12.
     */
    static final int[] LEVEL_IDS = { 8, 17, 18, 10, 12, 7, 9, 15, 16, 11, 13, 14 };

    /** Picks the game's category, the game and the first choice in the training menu. */
    static void startTraining(int game) throws Exception {
        GameDriver.menu(1);
        GameDriver.waitFor(20, 3000);
        GameDriver.waitState("state", 2);
        // pressUntilField stops once the field is at least the value, so DOWN reaches row index 2
        // and RIGHT then moves to the odd index. Game 10 gives category 3: DOWN until
        // selectedIndex is 2, then RIGHT until it is 3. Category 1 only needs RIGHT, and category
        // 0 needs no key.
        int category = game / 3;
        if (category >= 2)
            GameDriver.pressUntilField(DOWN, "selectedIndex", 2);
        if ((category & 1) != 0)
            GameDriver.pressUntilField(RIGHT, "selectedIndex", category);
        GameDriver.pressUntilField(FIRE, "state", 3);
        GameDriver.waitState("state", 4);
        // game % 3 steps subIndex to 1 and then 2 as needed, so game 5 presses DOWN twice to reach
        // the third game of its category.
        for (int i = 1; i <= game % 3; i++)
            GameDriver.pressUntilField(DOWN, "subIndex", i);
        GameDriver.pressUntilField(FIRE, "state", 5);
        GameDriver.waitState("state", 6);
        // This last FIRE takes the first choice of the training menu, and the loop stops as soon
        // as the slot is the mini-game's own.
        GameDriver.pressUntil(FIRE, LEVEL_IDS[game], 5);
    }

    /** Waits until the current mini-game is in play, past its instructions and countdown. */
    static void waitForPlay() throws Exception {
        // Polls for about 20 s of sleeps, plus the time spent pressing. State 1 is passed with
        // FIRE; states below 4 other than 1 are left to run on their own until play begins.
        for (int i = 0; i < 400 && GameState.state < 4; i++) {
            if (GameState.state == 1)
                GameDriver.press(FIRE);
            Thread.sleep(50);
        }
        assertTrue(GameState.state >= 4);
    }

    /**
     * One emulator serves every job; it is never restarted between them, which is why the jobs
     * depend on their order.
     */
    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
    }

    @Test
    public void job1FirstRunLeadsThroughTheProfileToTheMainMenu() throws Exception {
        GameDriver.waitFor(1, 15000);
        GameDriver.pressUntil(FIRE, 31, 20); // language choice
        GameDriver.screenshot("job1-notice");
        GameDriver.pressUntil(SOFT_LEFT, 3, 5); // notice acknowledged
        GameDriver.pressUntil(FIRE, 4, 30); // sound question answered
        GameDriver.pressUntil(FIRE, 5, 40); // title: with no sound device, its music takes seconds to fail
        // From here FIRE types one letter and SOFT_LEFT tries to confirm the step, so
        // Options.state tracks the profile step. After the two letters, the saved name checked
        // below must have length 2.
        GameDriver.waitState("state", 1);
        GameDriver.press(SOFT_LEFT); // an empty name is refused
        assertEquals(5, GameDriver.scene());
        assertEquals(1, Options.state);
        GameDriver.press(FIRE);
        GameDriver.press(FIRE);
        GameDriver.press(SOFT_LEFT);
        assertEquals(3, Options.state);
        GameDriver.press(FIRE);
        assertEquals(5, Options.state);
        GameDriver.press(SOFT_LEFT);
        GameDriver.waitFor(19, 3000);
        assertEquals(2, SaveData.readString(SaveData.playerName).length());
        GameDriver.screenshot("job1-main-menu");
    }

    @Test
    public void job2EveryMainMenuEntryOpensItsScreenAndReturns() throws Exception {
        // Each position is opened from the main menu and paired with the slot it must lead to, in
        // the same order.
        int[] positions = { 1, 2, 3, 4, 5, 6, 7, 8 };
        int[] slots = { 20, 27, 23, 29, 32, 21, 6, 24 };
        for (int i = 0; i < positions.length; i++) {
            GameDriver.menu(positions[i]);
            GameDriver.waitFor(slots[i], 3000);
            Thread.sleep(600);
            GameDriver.screenshot("job2-slot" + slots[i]);
            // Slots 29 and 32 are left with FIRE, and every other screen is left with SOFT_RIGHT.
            GameDriver.pressUntil(slots[i] == 29 || slots[i] == 32 ? FIRE : SOFT_RIGHT, 19, 10);
        }
    }

    @Test
    public void job3BrainTestPlaysFourGamesThenScoreBoardAndChart() throws Exception {
        GameDriver.menu(0);
        for (int step = 0; step < 4; step++) {
            // Between games the test passes through slot 28 or back through 19, so the loop waits
            // up to about 3 s for a game slot to appear.
            for (int i = 0; i < 150 && (GameDriver.scene() == 28 || GameDriver.scene() == 19); i++)
                Thread.sleep(20);
            int slot = GameDriver.scene();
            assertTrue("brain-test game slot " + slot, slot >= 7 && slot <= 18);
            assertEquals(0, GameState.gameMode);
            // currentLevel counts the brain-test step, so it must equal the loop index at each of
            // the four games.
            assertEquals(step, GameState.currentLevel);
            GameDriver.playToTheEnd(slot);
        }
        GameDriver.waitFor(26, 3000);
        Thread.sleep(1500);
        GameDriver.screenshot("job3-score-board");
        GameDriver.pressUntil(FIRE, 27, 10);
        Thread.sleep(800);
        GameDriver.screenshot("job3-brain-chart");
        GameDriver.pressUntil(SOFT_LEFT, 19, 10);
    }

    @Test
    public void job4TrainingPlaysEachGameToItsScoreBoard() throws Exception {
        // Sets the low twelve bits, one for each of the twelve games looped over below, so every
        // game can be picked in training.
        SaveData.writeShort(SaveData.unlockedGames, 0xFFF);
        for (int game = 0; game < 12; game++) {
            System.out.println("TRAINING game " + game);
            startTraining(game);
            GameDriver.waitFor(LEVEL_IDS[game], 3000);
            assertEquals(1, GameState.gameMode);
            GameDriver.playToTheEnd(LEVEL_IDS[game]);
            GameDriver.waitFor(25, 3000);
            Thread.sleep(1500);
            GameDriver.screenshot("job4-score-board-" + LEVEL_IDS[game]);
            GameDriver.pressUntil(FIRE, 19, 20);
        }
    }

    @Test
    public void job5InGameMenuResumesRestartsAndLeaves() throws Exception {
        startTraining(0);
        waitForPlay();
        GameDriver.pressUntil(SOFT_LEFT, 22, 5);
        GameDriver.screenshot("job5-in-game-menu");
        // Resuming goes back to slot 8, the slot of game 0, and play carries on in a state of 4 or
        // more.
        GameDriver.pressUntil(FIRE, 8, 5); // resume
        assertTrue(GameState.state >= 4);

        GameDriver.pressUntil(SOFT_LEFT, 22, 5);
        // Row 1 asks for a confirmation first (state 6), and the next FIRE confirms it.
        GameDriver.pressUntilField(DOWN, "selectedIndex", 1);
        GameDriver.pressUntilField(FIRE, "state", 6); // restart asks first
        GameDriver.pressUntil(FIRE, 8, 5);
        boolean countdown = false;
        // Polls for about 2 s for state 1 or 3, which shows the game has gone back to its start.
        for (int i = 0; i < 200 && !countdown; i++) {
            countdown = GameState.state == 1 || GameState.state == 3;
            Thread.sleep(10);
        }
        assertTrue("the restarted game starts over", countdown);

        waitForPlay();
        // A pause followed by a start of the MIDlet mimics an interruption such as a call.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(300);
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        GameDriver.waitFor(22, 3000); // an interruption opens the in-game menu
        GameDriver.pressUntilField(DOWN, "selectedIndex", 2);
        GameDriver.pressUntilField(FIRE, "state", 5); // main menu asks first
        GameDriver.pressUntil(FIRE, 19, 5);
    }

    @Test
    public void job6OptionsAboutAndHighScores() throws Exception {
        GameDriver.menu(6);
        GameDriver.waitFor(21, 3000);
        GameDriver.waitState("state", 2);
        boolean sound = GameState.soundEnabled;
        GameDriver.press(FIRE); // the first row switches the sound
        assertEquals(!sound, GameState.soundEnabled);
        Panel options = SceneManager.scenes[21];
        // menuIndex maps each visible row to its entry, so the cursor moves down until the
        // selected row holds entry 3, wherever that row sits.
        byte[] rows = (byte[]) GameDriver.get(options, "menuIndex");
        for (int i = 0; i < 8 && rows[GameDriver.field(options, "selectedIndex")] != 3; i++)
            GameDriver.press(DOWN);
        GameDriver.pressUntilField(FIRE, "state", 6); // the profile rows
        GameDriver.waitState("state", 7);
        int nameLength = SaveData.readString(SaveData.playerName).length();
        GameDriver.pressUntil(FIRE, 5, 5); // edit the name
        GameDriver.waitState("state", 1);
        // Each FIRE adds a letter, so the name must come back one longer once it is saved.
        GameDriver.pressUntilField(FIRE, "inputLength", nameLength + 1); // a letter is added
        GameDriver.pressUntil(SOFT_LEFT, 21, 5);
        assertEquals(nameLength + 1, SaveData.readString(SaveData.playerName).length());
        GameDriver.press(SOFT_RIGHT);
        GameDriver.waitState("state", 2);
        GameDriver.pressUntil(SOFT_RIGHT, 19, 5);

        GameDriver.menu(7); // about
        GameDriver.waitFor(6, 3000);
        assertTrue(((String) GameDriver.get(SceneManager.scenes[6], "creditsText")).indexOf("1.0.0|") >= 0);
        GameDriver.pressUntil(SOFT_RIGHT, 19, 5);

        GameDriver.menu(3); // high scores show the saved records
        GameDriver.waitFor(23, 3000);
        Thread.sleep(300);
        int[] shown = (int[]) GameDriver.get(SceneManager.scenes[23], "cellValues");
        for (int i = 0; i < 3; i++)
            assertEquals(SaveData.readInt(SaveData.trainingRecords + i * SaveData.intSize), shown[i]);
        GameDriver.screenshot("job6-high-scores");
        GameDriver.pressUntil(SOFT_RIGHT, 19, 5);
    }
}
