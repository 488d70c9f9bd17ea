/*
 * Tests GameCore's slot switching through CoreHarness, with every test driving ticks by hand on
 * one shared static core. Each test opens slots, then checks the current id, previousScreenId and
 * which SceneManager.scenes entries hold panels.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCore's scene switching: the back stack, destroying and clearing slots, and the app's end. */
public class GameCoreTest {

    /**
     * Runs once for the class, so state left by one test carries into the next.
     */
    @BeforeClass
    public static void boot() {
        CoreHarness.boot();
    }

    @Test
    public void switchBackAndClearTheStack() {
        CoreHarness.open(19, true, true);
        CoreHarness.ticks(15); // the main menu loads the shared sprites
        assertEquals(19, CoreHarness.core.getCurrentSceneId());
        assertNull("the loader was destroyed", SceneManager.scenes[0]);
        assertEquals(-1, CoreHarness.core.previousScreenId());

        // With destroyCurrent false the menu keeps its panel and is pushed, so previousScreenId
        // reports 19.
        CoreHarness.open(24, false, false);
        Panel help = SceneManager.scenes[24];
        assertEquals(19, CoreHarness.core.previousScreenId());
        CoreHarness.open(6, false, false);
        assertEquals(24, CoreHarness.core.previousScreenId());

        // goBack only queues the switch; the next tick performs it, hence hasPending is true
        // before and false after.
        CoreHarness.core.goBack(true);
        assertTrue(CoreHarness.core.hasPending());
        CoreHarness.ticks(1);
        assertFalse(CoreHarness.core.hasPending());
        assertEquals(24, CoreHarness.core.getCurrentSceneId());
        assertNull("the about screen was destroyed", SceneManager.scenes[6]);
        assertSame("going back keeps the screen", help, SceneManager.scenes[24]);

        // Clearing the stack leaves previous at -1, and destroying the rest leaves slot 20 as the
        // only filled slot.
        CoreHarness.open(20, true, true);
        assertEquals(-1, CoreHarness.core.previousScreenId());
        for (int i = 0; i < SceneManager.scenes.length; i++)
            assertEquals("slot " + i, i == 20, SceneManager.scenes[i] != null);

        // With an empty stack, going back falls to slot 0.
        CoreHarness.core.goBack(true); // nothing to go back to: the loader
        CoreHarness.ticks(1);
        assertEquals(0, CoreHarness.core.getCurrentSceneId());
    }

    @Test
    public void goingBackToTheSlotOnTopOfTheStackKeepsIt() {
        CoreHarness.open(19, true, true);
        CoreHarness.ticks(15);
        CoreHarness.open(24, false, false);
        CoreHarness.open(19, true, false); // the help screen is destroyed, the menu stays on the stack
        Panel menu = SceneManager.scenes[19];
        // The stack's top is the current slot, so going back must keep its panel, not rebuild it.
        CoreHarness.core.goBack(true);
        CoreHarness.ticks(1);
        assertEquals(19, CoreHarness.core.getCurrentSceneId());
        assertSame(menu, SceneManager.scenes[19]);
        // Leaves a cleared stack for whichever test runs next.
        CoreHarness.open(24, true, true);
    }

    @Test
    public void loadingASlotReplacesThatSlotAlone() {
        // Called without a tick; loading 26 and 29 afterwards must not replace these panels,
        // checked by identity.
        SceneManager.loadScene(27);
        SceneManager.loadScene(30);
        SceneManager.loadScene(31);
        Panel stats = SceneManager.scenes[27], intro = SceneManager.scenes[30], loading = SceneManager.scenes[31];
        SceneManager.loadScene(26);
        SceneManager.loadScene(29);
        assertSame(stats, SceneManager.scenes[27]);
        assertSame(intro, SceneManager.scenes[30]);
        assertSame(loading, SceneManager.scenes[31]);
    }

    @Test
    public void theInGameMenuDrawsTheGameUnderIt() {
        CoreHarness.open(19, true, true);
        CoreHarness.ticks(15); // the main menu loads the shared sprites
        CoreHarness.open(6, false, false);
        CoreHarness.open(22, false, false);
        assertEquals(6, CoreHarness.core.previousScreenId());
        CoreHarness.ticks(3); // LobbyScene draws slot previousScreenId() beneath itself
        CoreHarness.core.goBack(true);
        CoreHarness.ticks(1);
        assertEquals(6, CoreHarness.core.getCurrentSceneId());
    }

    @Test
    public void exitEndsTheLoopAndMayRunTwice() {
        // The second exit must not throw, and the harness is booted again since the core is
        // shared.
        CoreHarness.core.exit();
        assertEquals(-1, CoreHarness.core.getCurrentSceneId());
        assertFalse(CoreHarness.core.running);
        CoreHarness.core.exit();
        assertEquals(-1, CoreHarness.core.getCurrentSceneId());
        CoreHarness.boot();
    }
}
