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
}
