import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends GameThread {

    public SoundPlayer() {
        super(3);
    }

    @Override
    public final void playPending() {
        DebugGrid.logDebug(this.logLevel, "update()");
        // While the canvas is hidden, pendingIndex stays set, so the request plays once the canvas
        // is shown again.
        if (GameCanvas.hidden) return;

        if (SoundPlayer2.pendingIndex >= 0) {
            SoundPlayer2.playingIndex = SoundPlayer2.pendingIndex;

            try {
                // directPlay reuses the stored player for that sound and rewinds it. Otherwise a
                // new player is built from the sound's resource bytes on every play. Volume is
                // fixed at 60 on VolumeControl's 0-100 scale.
                if (SoundPlayer2.directPlay) {
                    ((VolumeControl)((Controllable) SoundPlayer2.players[SoundPlayer2.pendingIndex]).getControl("VolumeControl")).setLevel(60);
                    SoundPlayer2.players[SoundPlayer2.pendingIndex].setMediaTime(0L);
                    SoundPlayer2.players[SoundPlayer2.pendingIndex].start();
                } else {
                    if (SoundPlayer2.player != null) SoundPlayer2.player.close();
                    SoundPlayer2.player = Manager.createPlayer(new ByteArrayInputStream((byte[]) GameState.resources.loadResource(SoundPlayer2.sounds[SoundPlayer2.pendingIndex])), SoundPlayer2.mimeTypes[SoundPlayer2.pendingIndex]);
                    SoundPlayer2.player.realize();
                    SoundPlayer2.player.prefetch();
                    ((VolumeControl)((Controllable) SoundPlayer2.player).getControl("VolumeControl")).setLevel(60);
                    SoundPlayer2.player.setMediaTime(0L);
                    SoundPlayer2.player.start();
                }
            } catch (Exception err) {
                DebugGrid.logError(this.logLevel, "error in update sound", err);
            }

            // The request is cleared even after an error, so a failing sound is not retried every
            // tick.
            SoundPlayer2.pendingIndex = -1;
        }

    }
}
