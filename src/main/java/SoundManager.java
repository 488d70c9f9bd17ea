/*
 * Keeps static tables for sound indexes 0 to 30: resource id, priority and MIME type per index.
 * With useNativePlayers, preloadSound builds one Player per index in players[]; otherwise
 * loadSingleSound keeps a single singlePlayer. playSound applies its gates (sound enabled, 300 ms
 * spacing, priority against activeIndex), then stops the current sound and records playingIndex
 * and lastPlayTime. suspendSound stores an index in queuedIndex or resumeIndex, and resumeSound
 * replays it through playSound. As a PlayerListener, an instance stops the sound at end of media.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener
{
	public static boolean useNativePlayers = false;
    public static boolean unloadLocked = false;
    /**
     * soundIds, soundPriorities, mimeTypes and players are parallel arrays of 31 entries, matching
     * the bound of 31 used in the checks below.
     */
    public static final int soundIds[] = {
        43, 44, 48, 64, 65, 49, 66, 68, 69, 70, 
        71, 72, 67, 54, 52, 53, 47, 50, 55, 45, 
        73, 51, 58, 46, 57, 59, 60, 61, 62, 63, 
        56
    };
    /**
     * A higher value wins. While index 0 (priority 10) is active, a request for index 5 (priority
     * 1) is dropped, and -1 loses to any listed priority.
     */
    public static final int soundPriorities[] = {
        10, 10, 2, -1, -1, 1, -1, -1, -1, -1, 
        -1, -1, -1, -1, -1, -1, -1, 3, -1, -1, 
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
        -1
    };
    public static int playingIndex = -1;
    public static int activeIndex = -1;
    
    public static int queuedIndex = -1;
    public static int resumeIndex = -1;
    public static long lastPlayTime = 0L;
    public static Player singlePlayer = null;
    public static Player players[] = new Player[31];
    public static String mimeTypes[] = {
        "audio/midi", "audio/midi", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", 
        "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", 
        "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", 
        "audio/midi"
    };
    public static PlayerListener listener;
    
    public static void preloadSound(int index)
    {
    	if(soundIds[index] < 0)
			return;
        try
        {
        	if(useNativePlayers)
            {
                ByteArrayInputStream stream = new ByteArrayInputStream((byte[])GameState.resources.getObject(soundIds[index]));
                // An existing Player is kept, so preloading the same index twice creates only one.
                if(players[index] == null)
                    players[index] = Manager.createPlayer(stream, mimeTypes[index]);
                stream.close();
            }
        }
        catch(Exception e)
        {
        	ColorGrid.log(8, "error when loading sound", e);
        }
    }

    public static void loadSingleSound(int index)
    {
    	if(soundIds[index] < 0)
			return;
        try
        {
        	// The previous single player is closed first, so at most one exists in this mode.
        	if(singlePlayer != null)
        	{
        		singlePlayer.close();
        		singlePlayer = null;
        	}
        	ByteArrayInputStream stream = new ByteArrayInputStream((byte[])GameState.resources.getObject(soundIds[index]));
            singlePlayer = Manager.createPlayer(stream, mimeTypes[index]);
            stream.close();
        }
        catch(Exception e)
        {
        	ColorGrid.log(8, "error when loading sound", e);
        }
    }

    public synchronized static void playSound(int soundIndex)
    {
    	if(!GameState.soundEnabled)
            return;
    	if(soundIds[soundIndex] < 0)
			return;
    	// minimum period between two sounds is 300ms
    	if(GameState.currentTime - lastPlayTime < 300L)
            return;
    	if(useNativePlayers)
        {
            if(players == null)
                return;
            if(players[soundIndex] == null)
                return;
        }
    	// The priority check only applies while activeIndex holds a valid index; after stopSound
    	// sets it to -1, any sound passes.
    	if(activeIndex >= 0 && activeIndex < 31 && soundPriorities[soundIndex] < soundPriorities[activeIndex])
            return;
        System.out.println((new StringBuffer()).append("play sound: ").append(soundIndex).toString());
        stopSound();
        // Only accepted calls move lastPlayTime. Calls at 1000 and 1200 ms drop the second, and a
        // third at 1350 ms still passes because 1350 - 1000 >= 300.
        lastPlayTime = GameState.currentTime;
        playingIndex = soundIndex;
    }
    
    // remove and free a Player
    public static void unloadSound(int index)
    {
    	// While unloadLocked is set nothing is unloaded, and unloading also stops the current
    	// sound. In single-player mode index is only bounds-checked and singlePlayer is dropped.
    	if(unloadLocked)
    		return;
    	if(index < 0 || index >= players.length)
            return;
        stopSound();
        try
        {
        	if(useNativePlayers)
        	{
        		if(players[index] != null)
                	players[index].deallocate();
        		players[index] = null;
        	}
        	else
        	{
        		if(singlePlayer != null)
        			singlePlayer.deallocate();
        		singlePlayer = null;
        	}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized static void stopSound()
    {
    	try
        {
    		if(useNativePlayers)
    		{
                if(players == null)
                    return;
                if(players[activeIndex] != null)
                {
                    players[activeIndex].stop();
                    // The shared listener reference is detached and cleared together with the
                    // Player.
                    players[activeIndex].removePlayerListener(listener);
                    listener = null;
                    players[activeIndex].close();
                }
    		}
    		else
    		{
    			if(singlePlayer != null)
    			{
    				singlePlayer.stop();
    				singlePlayer.removePlayerListener(listener);
    				listener = null;
    			}
                if(singlePlayer != null)
                	singlePlayer.close();
                singlePlayer = null;
    		}
            // Resetting activeIndex lifts the priority block in playSound.
            activeIndex = -1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isPlaying(int index)
    {
        if(index < 0 || index >= 31)
            return false;
        if(useNativePlayers)
        {
        	// State 400 is Player.STARTED in the mobile media API.
        	if(players == null || players[index] == null || players[index].getState() != 400)
        		return false;
        	return true;
        }
        else
        {
        	// In single-player mode a sound counts as playing only while singlePlayer exists and
        	// activeIndex names that index.
        	if(singlePlayer != null && activeIndex == index)
        		return true;
        	else
        		return false;
        }
    }

    public synchronized static void suspendSound(boolean saved)
    {
        // With saved true, the playing index goes to queuedIndex, and is moved to resumeIndex when
        // SceneManager reports a pending switch. With saved false, resumeIndex is only filled if
        // empty, so the earliest suspended sound is kept.
        if(saved)
        {
            // save current music index
            if(isPlaying(activeIndex))
                queuedIndex = activeIndex;
            if(SceneManager.game.hasPending())
            {
                resumeIndex = queuedIndex;
                queuedIndex = -1;
            }
            stopSound();
        } else
        {
            // save resume music index
            if(isPlaying(activeIndex))
                if(resumeIndex < 0)
                	resumeIndex = activeIndex;
            stopSound();
        }
    }

    public synchronized static void resumeSound(boolean saved)
    {
        if(saved)
        {
            // Replay goes through playSound, so all its gates apply, and the stored index is
            // cleared whether or not the sound is accepted.
            if(queuedIndex >= 0)
            {
                playSound(queuedIndex);
                queuedIndex = -1;
            }
        } else
        if(resumeIndex >= 0)
        {
            playSound(resumeIndex);
            resumeIndex = -1;
        }
    }

    public final void playerUpdate(Player player, String notify, Object data)
    {
    	// The notify string is compared case-insensitively with the standard end-of-media event
    	// name.
    	if(notify.toLowerCase().equals("endOfMedia".toLowerCase()))
        {
            stopSound();
        }
    }
    
}
