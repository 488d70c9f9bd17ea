/*
 * Checks menu rules by opening slots directly through CoreHarness and ticking them, with no
 * emulator key timing. boot opens the main menu once, and each test ends back on it or on a slot
 * the next one reopens from. The tests cover the profile's birth-date bounds, a training record
 * that is kept only until it is beaten, and the brain test's game choice with a play count above
 * 127.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the menus rest on: the profile's checks, the training records kept for high scores, and
 * the brain test's choice of games.
 */
public class MenusTest {

    @BeforeClass
    public static void boot() {
        CoreHarness.boot();
        CoreHarness.open(19, true, true);
        CoreHarness.ticks(15);
    }

    @Test
    public void aCompleteProfileSkipsTheProfileScreenAndTheBirthDateStaysValid() {
        SaveData.resetSave(true);
        Options.state = 4; // the birth date step
        CoreHarness.open(5, true, true);
        assertEquals("an empty profile is asked for", 5, CoreHarness.core.getCurrentSceneId());
        CoreHarness.ticks(1);
        // Key code 8 plus a digit types that digit, giving day 13, month 31 and year 1900 in that
        // typing order.
        int[] typed = { 1, 3, 3, 1, 1, 9, 0, 0 }; // 13 / 31 / 1900
        for (int i = 0; i < typed.length; i++)
            CoreHarness.press(8 + typed[i]);
        CoreHarness.press(6);
        // The out-of-range parts come back clamped: year 1900 is stored as 1901 and month 13 as
        // 12, while day 31 is kept.
        assertEquals(1901, SaveData.readShort(SaveData.birthYear)); // 1900 is below the range
        assertEquals(12, SaveData.readByte(SaveData.birthMonth)); // month 13 is out of range
        assertEquals(31, SaveData.readByte(SaveData.birthDay));
        CoreHarness.ticks(1);

        SaveData.writeString(SaveData.playerName, "AB");
        SaveData.writeByte(SaveData.difficulty, 0);
        CoreHarness.open(5, true, true);
        CoreHarness.ticks(1);
        assertEquals("a complete profile goes to the main menu", 19, CoreHarness.core.getCurrentSceneId());
        CoreHarness.ticks(15);
    }

    @Test
    public void aTrainingRecordIsKeptUntilBeatenAndShownInHighScores() throws Exception {
        // The cell index is level * 9 + variant * 3 + choice, so 1 * 9 + 2 * 3 + 1 gives cell 16,
        // which is then scaled by intSize.
        int cell = SaveData.trainingRecords + SaveData.intSize * (1 * 9 + 2 * 3 + 1);
        GameState.currentLevel = 1;
        GameState.variant = 2;
        GameState.selectedChoice = 1;
        GameState.gameMode = 1;
        GameState.score = 1234;
        // Opening the score board is what stores the record; the second visit with 1000 must leave
        // the stored 1234.
        CoreHarness.open(25, true, true);
        assertEquals(1234, SaveData.readInt(cell));
        GameState.score = 1000;
        CoreHarness.open(19, true, true);
        CoreHarness.open(25, true, true);
        assertEquals("a lower score keeps the record", 1234, SaveData.readInt(cell));

        CoreHarness.open(19, true, true);
        CoreHarness.ticks(15);
        CoreHarness.open(23, false, false);
        // Key 4 moves right and key 2 moves down, giving category 1 and game 2, so cellValues
        // holds that game's choices.
        CoreHarness.press(4); // category 1
        CoreHarness.press(2); // to the game row
        CoreHarness.press(4);
        CoreHarness.press(4); // game 2
        int[] shown = (int[]) GameDriver.get(SceneManager.scenes[23], "cellValues");
        assertEquals(1234, shown[1]); // choice 1
        CoreHarness.press(7);
        CoreHarness.ticks(1);
        assertEquals(19, CoreHarness.core.getCurrentSceneId());
    }

    @Test
    public void theBrainTestStillPicksItsFirstStepAfterMoreThan127Tests() {
        // Storing 200 in a Java byte wraps it to -56. The checks expect the count read as 200,
        // which gives variant 200 % 3 = 2 and slot 18.
        SaveData.saveBuffer[SaveData.testPlayCounts] = (byte) 200; // the first step's count of tests
        CoreHarness.open(28, false, false);
        CoreHarness.ticks(2);
        assertEquals(200 % 3, GameState.variant);
        assertEquals(18, CoreHarness.core.getCurrentSceneId()); // the first step's third game
    }
}
