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
        // While the canvas is hidden, requestedSound stays set, so the request plays once the
        // canvas is shown again.
        if (GameCanvas.hidden) return;

        if (SoundPlayer2.requestedSound >= 0) {
            SoundPlayer2.currentSound = SoundPlayer2.requestedSound;

            try {
                // multiPlayer reuses the stored player for that sound and rewinds it. Otherwise a
                // new player is built from the sound's resource bytes on every play. Volume is
                // fixed at 60 on VolumeControl's 0-100 scale.
                if (SoundPlayer2.multiPlayer) {
                    ((VolumeControl)((Controllable) SoundPlayer2.players[SoundPlayer2.requestedSound]).getControl("VolumeControl")).setLevel(60);
                    SoundPlayer2.players[SoundPlayer2.requestedSound].setMediaTime(0L);
                    SoundPlayer2.players[SoundPlayer2.requestedSound].start();
                } else {
                    if (SoundPlayer2.singlePlayer != null) SoundPlayer2.singlePlayer.close();
                    SoundPlayer2.singlePlayer = Manager.createPlayer(new ByteArrayInputStream((byte[]) GameState.resources.loadResource(SoundPlayer2.soundIds[SoundPlayer2.requestedSound])), SoundPlayer2.mimeTypes[SoundPlayer2.requestedSound]);
                    SoundPlayer2.singlePlayer.realize();
                    SoundPlayer2.singlePlayer.prefetch();
                    ((VolumeControl)((Controllable) SoundPlayer2.singlePlayer).getControl("VolumeControl")).setLevel(60);
                    SoundPlayer2.singlePlayer.setMediaTime(0L);
                    SoundPlayer2.singlePlayer.start();
                }
            } catch (Exception err) {
                DebugGrid.logError(this.logLevel, "error in update sound", err);
            }

            // The request is cleared even after an error, so a failing sound is not retried every
            // tick.
            SoundPlayer2.requestedSound = -1;
        }

    }
}
