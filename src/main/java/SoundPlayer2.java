/*
 * Plays short MIDI sounds from resource byte arrays, indexed 0 to 30 across the parallel tables
 * soundIds, soundPriority and mimeTypes. In multiPlayer mode loadSound gives each index its own
 * prefetched Player. Otherwise one shared Player slot is used, and loadSound only fetches the
 * resource. playSound filters requests and records an accepted index in requestedSound.
 * stopSounds, isPlaying and the pause pair act on currentSound.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer2 {
public static boolean multiPlayer;
/**
 * Resource id for each sound index. Index 20 holds -1, so that sound is never loaded or played.
 */
public static final int[] soundIds = { 44, 45, 49, 65, 66, 50, 67, 71, 72, 73, 74, 75, 69, 55, 53, 54, 48, 51, 56, 46, -1, 52, 59, 47, 58, 60, 61, 62, 63, 64, 57 };
/**
 * A larger number ranks higher. Most sounds share -1.
 */
public static final int[] soundPriority = { 10, 10, 2, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
public static int requestedSound;
public static int currentSound;
public static int pendingSound;
public static long lastPlayTime;
public static Player singlePlayer;
public static Player[] players;
public static String[] mimeTypes;
static {
SoundPlayer2.multiPlayer = false;
SoundPlayer2.requestedSound = -1;
SoundPlayer2.currentSound = -1;
SoundPlayer2.pendingSound = -1;
SoundPlayer2.lastPlayTime = 0L;
SoundPlayer2.singlePlayer = null;
SoundPlayer2.players = new Player[31];
SoundPlayer2.mimeTypes = new String[] { "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi" };
}

public static void loadSound(final int n) {
if (SoundPlayer2.soundIds[n] < 0) {
return;
}
DebugGrid.logDebug(8, new StringBuffer().append("try to load sound with index = ").append(n).toString());
try {
final ByteArrayInputStream inputStream = new ByteArrayInputStream((byte[]) GameState.resources.getObject(SoundPlayer2.soundIds[n]));
if (SoundPlayer2.multiPlayer && SoundPlayer2.players[n] == null) {
SoundPlayer2.players[n] = Manager.createPlayer(inputStream, SoundPlayer2.mimeTypes[n]);
SoundPlayer2.players[n].realize();
SoundPlayer2.players[n].prefetch();
}
}
catch (Exception ex) {
DebugGrid.logError(8, "error when loading sound", ex);
}
}

public static void playSound(final int requestedSound) {
if (!GameState.sfxEnabled) {
return;
}
if (SoundPlayer2.soundIds[requestedSound] < 0) {
return;
}
// A request within 500 ms of the last accepted one is dropped.
if (GameState.lastFrameMs - SoundPlayer2.lastPlayTime < 500L) {
return;
}
if (SoundPlayer2.multiPlayer) {
if (SoundPlayer2.players == null) {
return;
}
if (SoundPlayer2.players[requestedSound] == null) {
return;
}
}
else {
// In single-player mode, nothing replaces sound 0 or 1 while it is current.
if (SoundPlayer2.currentSound == 0 || SoundPlayer2.currentSound == 1) {
return;
}
}
// A playing sound is interrupted only by an equal or higher priority. With sound 2 (priority 2)
// playing, sound 5 (priority 1) is dropped, while sound 17 (priority 3) replaces it.
if (SoundPlayer2.currentSound >= 0 && SoundPlayer2.currentSound < 31 && SoundPlayer2.soundPriority[requestedSound] < SoundPlayer2.soundPriority[SoundPlayer2.currentSound] && isPlaying(SoundPlayer2.currentSound)) {
return;
}
stopSounds();
DebugGrid.logDebug(8, new StringBuffer().append("try to play sound with index = ").append(requestedSound).toString());
SoundPlayer2.lastPlayTime = GameState.lastFrameMs;
// No Player is started here; the accepted index is only recorded.
SoundPlayer2.requestedSound = requestedSound;
}

public static void unloadSound(final int n) {
DebugGrid.logDebug(8, new StringBuffer().append("try to unload sound with index = ").append(n).toString());
if (n < 0 || n >= SoundPlayer2.players.length) {
return;
}
// Unloading stops the current sound first. In single mode it frees the shared player whatever n
// is.
stopSounds();
try {
if (SoundPlayer2.multiPlayer) {
if (SoundPlayer2.players[n] != null) {
SoundPlayer2.players[n].deallocate();
}
SoundPlayer2.players[n] = null;
}
else {
if (SoundPlayer2.singlePlayer != null) {
SoundPlayer2.singlePlayer.deallocate();
}
SoundPlayer2.singlePlayer = null;
}
}
catch (Exception ex) {
ex.printStackTrace();
}
}

public static void stopSounds() {
DebugGrid.logDebug(8, "stop sounds called");
if (SoundPlayer2.currentSound < 0 || SoundPlayer2.currentSound >= SoundPlayer2.players.length) {
return;
}
try {
if (SoundPlayer2.multiPlayer) {
if (SoundPlayer2.players == null) {
return;
}
if (SoundPlayer2.players[SoundPlayer2.currentSound] != null) {
SoundPlayer2.players[SoundPlayer2.currentSound].stop();
}
}
else {
if (SoundPlayer2.singlePlayer != null) {
SoundPlayer2.singlePlayer.stop();
}
// Closing releases the shared player entirely, so single mode keeps no player between sounds.
if (SoundPlayer2.singlePlayer != null) {
SoundPlayer2.singlePlayer.close();
}
SoundPlayer2.singlePlayer = null;
}
SoundPlayer2.currentSound = -1;
}
catch (Exception ex) {
ex.printStackTrace();
}
}

public static boolean isPlaying(final int n) {
if (n < 0 || n >= 31) {
return false;
}
if (SoundPlayer2.multiPlayer) {
// 400 is the Player.STARTED state of the Mobile Media API.
return SoundPlayer2.players != null && SoundPlayer2.players[n] != null && SoundPlayer2.players[n].getState() == 400;
}
return SoundPlayer2.singlePlayer != null && SoundPlayer2.currentSound == n && SoundPlayer2.singlePlayer.getState() == 400;
}

public static void pauseSound(final boolean b) {
if (b) {
return;
}
// pauseSound(false) remembers a sound that is still playing so that resumeSound(false) can replay
// it. A true argument makes both methods return without doing anything.
if (isPlaying(SoundPlayer2.currentSound)) {
SoundPlayer2.pendingSound = SoundPlayer2.currentSound;
}
stopSounds();
}

public static void resumeSound(final boolean b) {
if (b) {
return;
}
// The replay goes through playSound, so its gates (effects off, the 500 ms window, priority) can
// still drop it.
if (SoundPlayer2.pendingSound > 0) {
playSound(SoundPlayer2.pendingSound);
}
SoundPlayer2.pendingSound = -1;
}

}
