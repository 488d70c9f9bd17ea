/*
 * Plays at most one queued sound per tick. SoundManager.currentIndex holds the request; the task
 * either restarts a preloaded player for it or builds a fresh player from the sound's asset bytes
 * and MIME type, and then clears the request.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayerTask extends GameThread
{
    public SoundPlayerTask() {
        super(3);
    }
    
    @Override
    public final void tick() {
        // While the display is hidden the request stays pending, so it plays on the first tick
        // after the display returns.
        if (DisplayHolder.hidden) {
            return;
        }
        if (SoundManager.currentIndex >= 0) {
            SoundManager.activeIndex = SoundManager.currentIndex;
            try {
                // Preloaded players are only rewound and restarted. Otherwise the single shared
                // player is closed and replaced on every request, with its volume set to 60 on the
                // 0 to 100 VolumeControl scale.
                if (SoundManager.preloaded) {
                    SoundManager.players[SoundManager.currentIndex].setMediaTime(0L);
                    SoundManager.players[SoundManager.currentIndex].start();
                } else {
                    ByteArrayInputStream stream;
                    if (SoundManager.player != null) SoundManager.player.close();
                    SoundManager.player = Manager.createPlayer(stream = new ByteArrayInputStream((byte[])Globals.assets.load(SoundManager.soundIds[SoundManager.currentIndex])), SoundManager.mimeTypes[SoundManager.currentIndex]);
                    SoundManager.player.realize();
                    SoundManager.player.prefetch();
                    ((VolumeControl) ((Controllable)SoundManager.player).getControl("VolumeControl")).setLevel(60);
                    SoundManager.player.setMediaTime(0L);
                    SoundManager.player.start();
                    SoundManager.listener = new SoundManager();
                    SoundManager.player.addPlayerListener(SoundManager.listener);
                    stream.close();
                }
            } catch (Exception e) {
                MessageGrid.logMessage(this.id, "error in update sound", e);
            }
            // The request is cleared even after an exception, so a failing sound is logged once
            // and not retried.
            SoundManager.currentIndex = -1;
        }
    }
}
