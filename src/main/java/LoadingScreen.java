/*
 * Shows a notice (string 355) until pressed[6] arrives, then stores 1 under SaveData.noticeSeen,
 * syncs storage and switches to screen 3. If that byte is already 1, update sets alreadyConfirmed,
 * render draws nothing, and the first init moves on at once.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Panel
{
    public LoadingScreen()
    {
        super(45);
    }

    public void update()
    {
    	// Resource value (4, 0) serves the drawWrappedText call in render and is cleared again in
    	// onHide.
    	GameState.resources.setValue(4, 0);
    	// If the byte stored under noticeSeen is already 1, the screen is skipped:
    	// alreadyConfirmed blanks render and makes init move on.
    	if(SaveData.readByte(SaveData.noticeSeen) == 1)
        {
    		alreadyConfirmed = true;
    		return;
        }
         TouchButtons.setButtonCodes(-3, -5);	
    }

    public boolean isDone()
    {
        return false;
    }

    public void onHide()
    {
    	GameState.resources.clearValue(4, 0);
    }

    public void onShow()
    {
    }

    public void render(Graphics g)
    {
    	if(alreadyConfirmed)
    		return;
    	g.setColor(0x000000);
    	g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameState.resources.drawWrappedText(4, 0, g,  GameState.resources.getString(355), GameState.screenWidth >> 1, GameState.screenHeight >> 1,  GameState.screenWidth - 10, GameState.screenHeight - 20, 0, false);
        TouchButtons.paint(g);

    }

    public void init()
    {
    	if(KeyState.pressed[6] || alreadyConfirmed)
    	{
	        // The byte is written and synced on both paths, so the notice appears only until it is
	        // confirmed once.
	        SaveData.writeByte(SaveData.noticeSeen, 1);
	        SaveData.syncRecordStore(true);
            SceneManager.game.switchTo(3, true, true);
            KeyState.clear();
        }
    }

    public void onExit()
    {
    }
    
    private boolean alreadyConfirmed = false;

}
