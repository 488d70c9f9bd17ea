import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scoring rules of Travelling (slot 9) and Tiles (slot 13), played through their own key handling
 * in training mode, and the shared Pacer rule for answer speed and saved progress.
 */
public class TravellingTilesPacerTest {

    @BeforeClass
    public static void boot() {
        CoreHarness.boot();
    }

    static void tickUntilState(int state) {
        for (int i = 0; i < 2000 && GameState.state != state; i++)
            CoreHarness.ticks(1);
        assertEquals(state, GameState.state);
    }

    @Test
    public void travellingRightPathRaisesLevelAndWrongTurnCountsALoss() throws Exception {
        Panel screen = CoreHarness.startTraining(2, 0, 9, 0);
        tickUntilState(7); // the path has been played back; the player repeats it
        int[] keys = (int[]) GameDriver.get(screen, "expectedKeys");
        for (int i = 0; i < GameDriver.field(screen, "stepCount"); i++)
            CoreHarness.press(keys[i]);
        // A quick right path: wins + 1; 10 tenths of a level times 150 % lifts level 0 to 1 and
        // scores 20 * 150 %.
        assertEquals(1, GameState.wins);
        assertEquals(0, GameState.losses);
        assertEquals(1, Pacer.level);
        assertEquals(30, GameState.score);
        assertEquals(9, GameState.nextState);

        tickUntilState(7); // next path
        keys = (int[]) GameDriver.get(screen, "expectedKeys");
        CoreHarness.press(keys[0] == 1 ? 2 : 1); // first turn wrong
        // losses + 1: level back to 0 and the score loses 20 + 40 * 1 / 100.
        assertEquals(1, GameState.wins);
        assertEquals(1, GameState.losses);
        assertEquals(0, Pacer.level);
        assertEquals(10, GameState.score);
        assertEquals(10, GameState.nextState);
        assertEquals(5, GameState.rank);
    }

    @Test
    public void tilesRightPatternRaisesLevelAndWrongCardCountsALoss() throws Exception {
        Panel screen = CoreHarness.startTraining(3, 1, 13, 0);
        tickUntilState(6); // pattern shown; the player picks cards in order
        int[] layout = (int[]) GameDriver.get(screen, "layout");
        int cells = GameDriver.field(screen, "rows") * GameDriver.field(screen, "cols");
        for (int step = 0; step < cells; step++) {
            for (int k = 0; k < 6 && GameDriver.field(screen, "selected") != layout[step]; k++)
                CoreHarness.press(4); // right arrow to the next card
            CoreHarness.press(5);
            CoreHarness.ticks(1); // state 7 checks the pick
        }
        assertEquals(8, GameState.nextState);
        assertEquals(1, GameState.wins);
        assertEquals(0, GameState.losses);
        assertEquals(1, Pacer.level);
        assertEquals(30, GameState.score);

        tickUntilState(6); // next pattern
        layout = (int[]) GameDriver.get(screen, "layout");
        if (GameDriver.field(screen, "selected") == layout[0])
            CoreHarness.press(4);
        CoreHarness.press(5);
        CoreHarness.ticks(1);
        assertEquals(9, GameState.nextState);
        assertEquals(1, GameState.wins);
        assertEquals(1, GameState.losses);
        assertEquals(0, Pacer.level);
        assertEquals(10, GameState.score);
        assertEquals(5, GameState.rank);
    }

    @Test
    public void pacerAnswerSpeedSetsTheClimbAndSaveStateKeepsTheTestResult() {
        GameState.gameMode = 0; // brain test: per-band step 20 at levels 0..33, floor 0, top 15
        GameState.currentLevel = 2;
        GameState.variant = 0;
        SaveData.saveBuffer[SaveData.testCount] = 0; // no earlier result
        Pacer.reset();
        Pacer.cursor = 9000; // slower than thresholdHigh (8000 ms): step and rate at 50 %
        Pacer.tick(true);
        assertEquals(1, Pacer.level);
        assertEquals(10, GameState.score);
        Pacer.cursor = 100; // faster than thresholdLow (about 3000 ms): step and rate at 150 %
        Pacer.tick(true);
        assertEquals(4, Pacer.level);
        assertEquals(40, GameState.score); // + (20 + 40 * 1 / 100) * 150 %
        Pacer.tick(false); // a wrong answer takes the full step back and 20 + 40 * 4 / 100 points
        assertEquals(2, Pacer.level);
        assertEquals(19, GameState.score);
        assertEquals(2, GameState.wins);
        assertEquals(1, GameState.losses);
        while (GameState.score < 200) { // rank bands are 200 points wide
            Pacer.cursor = 0;
            Pacer.tick(true);
        }
        assertEquals(4, GameState.rank);
        Pacer.saveState();
        assertEquals(Pacer.level, SaveData.saveBuffer[SaveData.testHistory + 2]);
        assertEquals(GameState.score, GameState.scores[2]);
    }
}
