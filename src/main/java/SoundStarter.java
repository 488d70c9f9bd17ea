/**
 * On each tick, if SoundManager.playingIndex holds a queued sound (0 or more), it starts that
 * sound. With native players it attaches a new SoundManager listener to that indexed player and
 * starts it; otherwise it loads the sound into the single player first. Errors are logged, then
 * the index moves to activeIndex and the queue resets to -1. Sound is stopped whenever
 * GameState.soundEnabled is false.
 */
public final class SoundStarter extends GameThread {

    public SoundStarter() {
        super(3);
    }

    public final void tick() {
        if (SoundManager.playingIndex >= 0) {
            try {
                if (SoundManager.useNativePlayers) {
                    SoundManager.listener = new SoundManager();
                    SoundManager.players[SoundManager.playingIndex].addPlayerListener(SoundManager.listener);
                    SoundManager.players[SoundManager.playingIndex].start();
                } else {
                    SoundManager.loadSingleSound(SoundManager.playingIndex);
                    SoundManager.listener = new SoundManager();
                    SoundManager.singlePlayer.addPlayerListener(SoundManager.listener);
                    SoundManager.singlePlayer.start();
                }
            } catch (Exception e) {
                ColorGrid.log(priority, "error in update sound", e);
            }
            SoundManager.activeIndex = SoundManager.playingIndex;
            SoundManager.playingIndex = -1;
        }
        if (!GameState.soundEnabled) {
            SoundManager.stopSound();
        }
    }
}
