/*
 * Plays four training games through CoreHarness, each with one right answer and then one wrong
 * answer, and judges the scoring against a snapshot taken just before the answer. Each right
 * answer is reached by stepping the selection to the game's own answer field, and each wrong one
 * by moving off it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scoring rules of four training games, each played with one right and one wrong answer through
 * the game's own key handling: a right answer adds a win, raises the score and the pacing level;
 * a wrong one adds a loss and lowers both.
 */
public class TroutHocusPrintShapeTest {

    @BeforeClass
    public static void boot() {
        CoreHarness.boot();
    }

    /** Ticks until a new puzzle waits for its answer in the given state. */
    static int[] awaitAnswer(int state) {
        // The loop waits until both state and nextState equal the target, so any overlay still
        // pending from the previous answer is waited out. After 2000 ticks the assertion below
        // fails instead of hanging.
        for (int i = 0; i < 2000 && (GameState.state != state || GameState.nextState != state); i++)
            CoreHarness.ticks(1);
        assertEquals(state, GameState.state);
        // The snapshot order is wins, losses, level and score, and assertScored reads it by these
        // indexes.
        return new int[] { GameState.wins, GameState.losses, Pacer.level, GameState.score };
    }

    static void assertScored(int[] before, boolean right, int nextState) {
        assertEquals("wins", before[0] + (right ? 1 : 0), GameState.wins);
        assertEquals("losses", before[1] + (right ? 0 : 1), GameState.losses);
        // Only the direction of each change is checked, not its size.
        assertTrue("level " + before[2] + " -> " + Pacer.level, right ? Pacer.level > before[2] : Pacer.level < before[2]);
        assertTrue("score " + before[3] + " -> " + GameState.score, right ? GameState.score > before[3] : GameState.score < before[3]);
        assertEquals("the right or wrong overlay", nextState, GameState.nextState);
    }

    static int f(Panel p, String name) throws Exception {
        return GameDriver.field(p, name);
    }

    @Test
    public void troutRouteWinsOnTheWholeChainAndLosesOnAWrongTurn() throws Exception {
        Panel p = CoreHarness.startTraining(1, 0, 10, 0);
        int[] keyOf = { 1, 4, 2, 3 }; // path directions 0 up, 1 right, 2 down, 3 left
        int[] before = awaitAnswer(5);
        int[] dirs = (int[]) GameDriver.get(p, "pathDirections");
        for (int step = 0; step < f(p, "pathLength"); step++) {
            // Wins must stay 0 before each press, so a partial chain scores nothing.
            assertEquals("no score before the chain's end", 0, GameState.wins);
            CoreHarness.press(keyOf[dirs[step]]);
        }
        assertScored(before, true, 6);

        before = awaitAnswer(5);
        dirs = (int[]) GameDriver.get(p, "pathDirections");
        int cell = ((int[]) GameDriver.get(p, "pathCells"))[0], columns = f(p, "columns"), rows = f(p, "rows");
        // onBoard[d] says whether direction d from the start cell stays on the grid. For example,
        // cell 5 with 4 columns and 3 rows is row 1, column 1, so all four directions are true.
        // The loop then takes the lowest on-board direction that differs from dirs[0].
        boolean[] onBoard = { cell >= columns, cell % columns != columns - 1, cell / columns != rows - 1, cell % columns != 0 };
        int wrong = 0;
        while (wrong == dirs[0] || !onBoard[wrong])
            wrong++;
        CoreHarness.press(keyOf[wrong]);
        assertScored(before, false, 7);
        assertEquals(0, f(p, "pathStep"));
    }

    @Test
    public void hocusPocusScoresTheMissingSymbol() throws Exception {
        Panel p = CoreHarness.startTraining(2, 1, 15, 0);
        int[] before = awaitAnswer(7);
        int count = f(p, "optionCount");
        // The number of presses is the forward distance from the selection to the answer, with
        // wraparound. With 4 options, answer 1 and selection 3, (1 - 3 + 4) % 4 gives 2 presses.
        for (int i = (f(p, "answerOption") - f(p, "selectedOption") + count) % count; i > 0; i--)
            CoreHarness.press(4);
        CoreHarness.press(5);
        assertScored(before, true, 8);

        before = awaitAnswer(7);
        // If the selection is already on the answer, one press moves it off so the pick is wrong.
        if (f(p, "selectedOption") == f(p, "answerOption"))
            CoreHarness.press(4);
        CoreHarness.press(5);
        assertScored(before, false, 9);
    }

    @Test
    public void printPressScoresTheRowLikeTheTopPrint() throws Exception {
        Panel p = CoreHarness.startTraining(0, 2, 18, 0);
        int[] before = awaitAnswer(5);
        // The same distance rule applies over three choices, using the shared MenuScreen3
        // selection.
        for (int i = (f(p, "choiceIndex") - MenuScreen3.selectedIndex + 3) % 3; i > 0; i--)
            CoreHarness.press(2); // down
        CoreHarness.press(5);
        assertScored(before, true, 6);

        before = awaitAnswer(5);
        if (MenuScreen3.selectedIndex == f(p, "choiceIndex"))
            CoreHarness.press(1); // up
        CoreHarness.press(5);
        assertScored(before, false, 7);
    }

    @Test
    public void shapeReflectionScoresTheMirroredBoard() throws Exception {
        Panel p = CoreHarness.startTraining(3, 2, 14, 0);
        int[] before = awaitAnswer(5);
        for (int i = (f(p, "choiceIndex") - MenuScreen3.selectedIndex + 3) % 3; i > 0; i--)
            CoreHarness.press(4); // right
        CoreHarness.press(5);
        assertScored(before, true, 6);

        before = awaitAnswer(5);
        if (MenuScreen3.selectedIndex == f(p, "choiceIndex"))
            CoreHarness.press(3); // left
        CoreHarness.press(5);
        assertScored(before, false, 7);
    }
}
