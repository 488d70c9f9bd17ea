/**
 * Builds the MIDlet and its GameCore in the headless emulator without starting the game thread,
 * so a test steps GameCore.tick itself, one frame at a time.
 */
public final class CoreHarness {
    public static GameCore core;

    public static void boot() {
        MicroEmuEnv.init();
        new GloftBRBO();
        core = GloftBRBO.getGame();
        SceneManager.scenes[0].update();
        ticks(12); // the loader's steps
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++)
            core.tick();
    }

    /** Holds the key for one tick, as a player's press is seen by one step. */
    public static void press(int index) {
        KeyState.pressed[index] = true;
        core.tick();
        KeyState.pressed[index] = false;
    }

    /** Switches to the slot the way the menus do and runs its first tick. */
    public static void open(int slot, boolean destroyCurrent, boolean clearStack) {
        core.switchTo(slot, destroyCurrent, clearStack);
        core.tick();
    }

    /**
     * Starts the game in the slot as the training menu does, from the main menu that loads the
     * shared sprites and with the header sprite the training menu leaves loaded, then ticks it past
     * its instructions and countdown into play.
     */
    public static Panel startTraining(int category, int game, int slot, int choice) {
        open(19, true, true);
        ticks(15);
        GameState.currentLevel = category;
        GameState.variant = game;
        GameState.gameMode = 1;
        GameState.selectedChoice = choice; // 0 levels 0-32, 1 levels 33-65, 2 levels 66-99
        CountdownTimer.start(1, 90);
        GameState.foreground = (Sprite) GameState.resources.getObject(14);
        GameState.foreground.setFlag(category + 1, false);
        open(slot, true, true);
        for (int i = 0; i < 2000 && GameState.state < 4; i++) {
            if (GameState.state == 1)
                press(5);
            else
                ticks(1);
        }
        if (GameState.state < 4)
            throw new AssertionError("slot " + slot + " never reached play");
        return SceneManager.scenes[slot];
    }
}
