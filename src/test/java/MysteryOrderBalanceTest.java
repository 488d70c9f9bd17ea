import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scoring rules of Mystery rule (slot 17), Order (slot 16) and Balance (slot 8), each played
 * from training with one right and one wrong pick through the game's own keys.
 */
public class MysteryOrderBalanceTest {

    @BeforeClass
    public static void boot() {
        CoreHarness.boot();
    }

    /** Ticks at least once (a state set by a pick applies on the next tick), pressing fire on the
     *  instructions, until the game is in the state. */
    static void await(int state) {
        int i = 0;
        do {
            if (GameState.state == 1)
                CoreHarness.press(5);
            else
                CoreHarness.ticks(1);
        } while (++i < 3000 && GameState.state != state);
        assertEquals(state, GameState.state);
    }

    /** The screen's cursor field, or for a null screen the shared MenuScreen3.selectedIndex. */
    static int cursor(Object screen, String name) throws Exception {
        return screen == null ? MenuScreen3.selectedIndex : GameDriver.field(screen, name);
    }

    /** Presses right until the cursor is on the slot, then fire. */
    static void pick(Object screen, String name, int slot) throws Exception {
        for (int i = 0; i < 5 && cursor(screen, name) != slot; i++)
            CoreHarness.press(4);
        assertEquals(slot, cursor(screen, name));
        CoreHarness.press(5);
    }

    /** A right pick: the right-answer state, one win, level 0 to 1 and points scored. */
    static int assertRight(int rightState) {
        assertEquals(rightState, GameState.nextState);
        assertEquals(1, GameState.wins);
        assertEquals(0, GameState.losses);
        assertEquals(1, Pacer.level);
        assertTrue(GameState.score > 0);
        return GameState.score;
    }

    /** A wrong pick after it: the wrong-answer state, one loss, level and points back down. */
    static void assertWrong(int wrongState, int scoreBefore) {
        assertEquals(wrongState, GameState.nextState);
        assertEquals(1, GameState.wins);
        assertEquals(1, GameState.losses);
        assertEquals(0, Pacer.level);
        assertTrue(GameState.score < scoreBefore);
    }

    static final String[] CELL = { "digitFrames", "digitColors", "digitTransforms", "shapeFrames", "shapeColors", "patternFrames", "markFrames" };
    static final String[] CHOICE = { "choiceDigits", "choiceDigitColors", "choiceTransforms", "choiceShapes", "choiceShapeColors", "choicePatterns", "choiceMarks" };

    @Test
    public void mysteryRuleScoresThePickShowingTheHiddenCell() throws Exception {
        Panel s = CoreHarness.startTraining(0, 1, 17, 0);
        await(5);
        int answer = GameDriver.field(s, "choice"), patterns = GameDriver.field(s, "flag1");
        // every attribute drawn in the hidden cell matches the choice the game counts as right
        boolean[] drawn = { true, true, true, true, true, patterns == 1, patterns == 0 && GameDriver.field(s, "flag0") == 1 };
        for (int k = 0; k < CELL.length; k++)
            if (drawn[k] && GameDriver.field(s, k < 3 ? "hasBonus" : "hasExtras") == 1)
                assertEquals(CHOICE[k], ((int[]) GameDriver.get(s, CELL[k]))[5], ((int[]) GameDriver.get(s, CHOICE[k]))[answer]);
        pick(s, "cursor", answer);
        int score = assertRight(6);
        await(5);
        pick(s, "cursor", (GameDriver.field(s, "choice") + 1) % 3);
        assertWrong(7, score);
    }

    @Test
    public void orderScoresTheSlotHoldingTheAskedTile() throws Exception {
        Panel s = CoreHarness.startTraining(2, 2, 16, 0);
        await(6);
        CoreHarness.ticks(1); // the first selection step puts the cursor on the middle slot
        int answer = GameDriver.field(s, "chosenIndex"), asked = GameDriver.field(s, "currentIndex");
        assertEquals(((int[]) GameDriver.get(s, "tiles"))[asked], ((int[]) GameDriver.get(s, "slots"))[answer]);
        assertEquals(((int[]) GameDriver.get(s, "tileTypes"))[asked], ((int[]) GameDriver.get(s, "slotTypes"))[answer]);
        pick(null, null, answer);
        int score = assertRight(7);
        await(6);
        CoreHarness.ticks(1);
        pick(null, null, (GameDriver.field(s, "chosenIndex") + 1) % GameDriver.field(s, "tileOrientation"));
        assertWrong(8, score);
    }

    @Test
    public void balanceScoresTheFirstRankedBox() throws Exception {
        Panel s = CoreHarness.startTraining(0, 0, 8, 0);
        await(5);
        pick(s, "selected", GameDriver.field(s, "firstIndex"));
        int score = assertRight(6);
        await(5);
        pick(s, "selected", (GameDriver.field(s, "firstIndex") + 1) % GameDriver.field(s, "itemCount"));
        assertWrong(7, score);
    }
}
