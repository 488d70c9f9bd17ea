import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scoring of the Math, Least/greatest and Clock training games: each is answered once right and
 * once wrong with the keys, as a player would, and the Pacer counters are checked.
 */
public class MathLeastGreatestClockTest {

    @BeforeClass
    public static void boot() {
        CoreHarness.boot();
    }

    /** Ticks until the game stays in the state where it waits for an answer. */
    static void waitAnswer(int state) {
        for (int i = 0; i < 500 && (GameState.state != state || GameState.nextState != state); i++)
            CoreHarness.ticks(1);
        assertEquals(state, GameState.nextState);
    }

    /** Moves the choice cursor with the key until it is on the entry. */
    static void select(int entry, int key) {
        for (int i = 0; i < 5 && MenuScreen3.selectedIndex != entry; i++)
            CoreHarness.press(key);
        assertEquals(entry, MenuScreen3.selectedIndex);
    }

    /** A quick right answer lifts the level 1 above the section's floor; a wrong one takes it back. */
    static void assertRight() {
        assertEquals(1, GameState.wins);
        assertEquals(0, GameState.losses);
        assertEquals(Pacer.floorLevel + 1, Pacer.level);
        assertTrue(GameState.score > 0);
    }

    static void assertWrong(int scoreBefore) {
        assertEquals(1, GameState.wins);
        assertEquals(1, GameState.losses);
        assertEquals(Pacer.floorLevel, Pacer.level);
        assertTrue(GameState.score < scoreBefore);
    }

    /** The choice the math game counts right, checked to complete the shown equation. */
    static int mathAnswer(Panel math) throws Exception {
        int answer = GameDriver.field(math, "answerIndex"), mode = GameDriver.field(math, "puzzleMode");
        int a = GameDriver.field(math, "firstDisplay"), op = GameDriver.field(math, "operatorDisplay");
        int b = GameDriver.field(math, "secondDisplay"), c = GameDriver.field(math, "resultDisplay");
        assertEquals(c, op == 0 ? a + b : op == 1 ? a - b : op == 2 ? a * b : a / b);
        int[] choices = (int[]) GameDriver.get(math, "candidateValues");
        assertEquals(new int[] { a, op, b, c }[mode], mode == 1 ? answer : choices[answer]); // 1: operator
        return answer;
    }

    @Test
    public void mathCountsTheChoiceThatCompletesTheEquation() throws Exception {
        Panel math = CoreHarness.startTraining(1, 1, 12, 0);
        waitAnswer(6);
        select(mathAnswer(math), 4); // right moves the cursor along the four choices
        CoreHarness.press(5);
        assertEquals(7, GameState.nextState); // shown right
        assertRight();

        int score = GameState.score;
        waitAnswer(6);
        select((mathAnswer(math) + 1) % 4, 3);
        CoreHarness.press(5);
        assertEquals(8, GameState.nextState); // shown wrong
        assertWrong(score);
    }

    @Test
    public void mathSometimesHidesTheOperator() throws Exception {
        Panel math = CoreHarness.startTraining(1, 1, 12, 0);
        boolean hidden = false;
        for (int i = 0; i < 200 && !hidden; i++) {
            waitAnswer(6);
            hidden = GameDriver.field(math, "puzzleMode") == 1;
            mathAnswer(math);
            GameState.nextState = 4; // the next equation
        }
        assertTrue(hidden);
    }

    @Test
    public void leastGreatestScoresOnlyAllFourShapesInAscendingOrder() throws Exception {
        int[] keys = { 1, 4, 2, 3 }; // shape 0 top: up, 1 right, 2 bottom: down, 3 left
        Panel puzzle = CoreHarness.startTraining(3, 0, 11, 0);
        waitAnswer(5);
        int[] order = (int[]) GameDriver.get(puzzle, "clearOrder");
        int[] counts = (int[]) GameDriver.get(puzzle, "slotCounts");
        for (int i = 0; i < 4; i++) {
            if (i > 0)
                assertTrue("fewest tiles first", counts[order[i - 1]] < counts[order[i]]);
            assertEquals("no score before the last shape", 0, GameState.wins);
            CoreHarness.press(keys[order[i]]);
        }
        assertEquals(6, GameState.nextState); // shown right
        assertRight();

        int score = GameState.score;
        waitAnswer(5);
        order = (int[]) GameDriver.get(puzzle, "clearOrder");
        CoreHarness.press(keys[order[1]]); // the second smallest first ends the round
        assertEquals(7, GameState.nextState); // shown wrong
        assertWrong(score);
    }

    /** The slot the clock counts right, checked to hold the time from the left dial to the right. */
    static int clockAnswer(SpinScene clock) {
        int right = clock.slotValues[clock.selectedSlot]; // hours in the high byte, 5-minute steps low
        int passed = ((clock.targetA - clock.srcA) * 12 + clock.targetB - clock.srcB + 144) % 144;
        assertEquals(passed, (right >> 8) * 12 + (right & 255));
        return clock.selectedSlot;
    }

    @Test
    public void clockCountsTheTimeBetweenTheTwoDials() throws Exception {
        // the top section: both hands of the left dial are ahead of the right one's, so the minutes
        // wrap and borrow an hour
        SpinScene clock = (SpinScene) CoreHarness.startTraining(1, 2, 7, 2);
        waitAnswer(10);
        select(clockAnswer(clock), 2); // down moves the cursor along the three choices
        CoreHarness.press(5);
        assertEquals(8, GameState.nextState); // shown right
        assertRight();

        int score = GameState.score;
        waitAnswer(10);
        select((clockAnswer(clock) + 1) % 3, 1);
        CoreHarness.press(5);
        assertEquals(9, GameState.nextState); // shown wrong, the dials shake
        assertWrong(score);
    }
}
