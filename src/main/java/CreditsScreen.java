/*
 * Shows a scrolling credits text with the app version spliced in. update loads string 221,
 * replaces its "x.x.x" marker with the MIDlet-Version property plus "|", and rewinds the scroll.
 * render draws the text at offset and advances it by 2 per frame while drawWrappedText still
 * returns a positive value. When that value drops to 0 or below, render waits 2000 ms and then
 * restarts from the top. init lets keys nudge the offset or leave the screen.
 */
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends Panel
{

    public CreditsScreen()
    {
        super(19);
    }

    public void update()
    {
    	screenWidth = GameState.screenWidth;
    	screenHeight = GameState.screenHeight; 
        TouchButtons.setButtonCodes(-5, -2);
        creditsText = GameState.resources.getString(221);
        int markerIndex = creditsText.indexOf("x.x.x");
        String version = GloftBRBO.getInstance().getAppProperty("MIDlet-Version") + "|";
        // markerIndex + 5 skips the five marker characters, so "A x.x.x B" becomes "A " + version
        // + "| B".
        creditsText = creditsText.substring(0, markerIndex) + version + creditsText.substring(markerIndex + 5, creditsText.length());
        offset = 0;
        // Starting the clock here holds the text still for 2000 ms before the first scroll step.
        lastScrollTime = GameState.currentTime;
    }

    public boolean isDone()
    {
        return false;
    }

    public void onHide()
    {
        TouchButtons.setButtonCodes(-5, -5);
        KeyState.clear();
    }

    public void onShow()
    {
    }

    public void render(Graphics g)
    {

        HudPainter.drawLevelScreen(g);
        // init subtracts 4 per key press, so offset can go negative and is clamped back to 0
        // before drawing.
        if(offset < 0){
			offset = 0;
		}
        
		 // draw scrolling
        if(GameState.resources.drawWrappedText(2, 1, g, creditsText, screenWidth >> 1, (screenHeight >> 1) + 5, screenWidth, screenHeight - 53 - 42, offset, true) > 0)
        {
			paused = false;
			// lastScrollTime is not refreshed while scrolling, so once the first 2000 ms have
			// passed the offset grows every frame.
			if(GameState.currentTime - lastScrollTime > 2000L)
				offset += 2; 
        }
        else
        {
            // The first frame with nothing left records the time, and later frames wait 2000 ms
            // before rewinding to offset 0.
            if(!paused)
            {
				lastScrollTime = GameState.currentTime;
				paused = true;
            }
            else
            {
				if(GameState.currentTime - lastScrollTime > 2000L)
                {
                    paused = false;
					offset = 0;
                }
            }        
        }
        TouchButtons.paint(g);
    }

    public void init()
    {
    	// pressed[2] or [16] adds 3 and pressed[1] or [10] subtracts 4, on top of the automatic
    	// scroll.
    	if(KeyState.pressed[2] ||  KeyState.pressed[16])
            offset += 3;
        if(KeyState.pressed[1] || KeyState.pressed[10])
            offset -= 4;
        if(KeyState.pressed[7])
        {
        	SceneManager.game.goBack(true);
        }
    }

    public void onExit()
    {
    }

    private int offset, screenWidth, screenHeight;
    private String creditsText;
    private long lastScrollTime;
    private boolean paused = false;
}
