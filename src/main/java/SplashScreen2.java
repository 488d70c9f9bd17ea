/*
 * Title splash: update loads sprites 37 and 38 into GameState once, chooses language-specific
 * frames from languageIndex and requests sound 0. render draws the logo, a blinking prompt and a
 * footer line, and turns a completed tap anywhere into pressed[6]. init reacts to any key by
 * stopping the sound and switching to screen 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends Panel
{
	/**
	 * The value is fixed when the class initialises, from screenHeight at that moment; later
	 * changes to screenHeight don't move the prompt.
	 */
	public static final int logoMargin = GameState.screenHeight >> 2;
	
	public SplashScreen2()
	{
        super(17);
    }

    public void update()
    {
        if(GameState.introSprite == null || GameState.menuSprite == null)
        {
	        GameState.resources.preload(37);
	        GameState.resources.preload(38);
	        GameState.introSprite = (Sprite)GameState.resources.getObject(37);
	        GameState.introSprite.init();
	        loadingFrame = 0;
	        // languageIndex 1, 2 and 4 use frame pairs 4-5, 2-3 and 8-9; every other value keeps
	        // 6-7.
	        int[] frames = {6, 7};
	        if(GameState.resources.languageIndex == 1)
	        	frames = new int[]{4, 5};
	        if(GameState.resources.languageIndex == 2)
	        	frames = new int[]{2, 3};
	        if(GameState.resources.languageIndex == 4)
	        	frames = new int[]{8, 9};
	        GameState.menuSprite = (Sprite)GameState.resources.getObject(38);
	        GameState.menuSprite.setPart(0, frames[0], frames[0], -1);
	        GameState.menuSprite.setPart(0, frames[1], frames[1], -1);
	        GameState.menuSprite.setPart(0, 0, 0, -1);
	        GameState.menuSprite.setPart(0, 1, 1, -1);
        }
        // loadingFrame picks the menuSprite frame drawn in render and is reapplied on each update
        // for languages 1, 2 and 4, which map to 1, 2 and 3.
        if(GameState.resources.languageIndex == 1)
        	loadingFrame = 1;
        if(GameState.resources.languageIndex == 2)
        	loadingFrame = 2;
        if(GameState.resources.languageIndex == 4)
        	loadingFrame = 3;
      
		SoundManager.preloadSound(0);
        SoundManager.playSound(0);    
    }

    public boolean isDone()
    {
        return false;
    }

    public void onHide()
    {
        backgroundImage = null;
        TouchButtons.setButtonCodes(-5, -5);
        KeyState.clear();
    }

    public void onShow()
    {
    }

    public void render(Graphics g)
    {
    	int screenWidth = GameState.screenWidth;
      	int screenHeight = GameState.screenHeight;
      	
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(backgroundImage != null)
            g.drawImage(backgroundImage, 0, 0, 0);
        if(GameState.introSprite != null && GameState.menuSprite != null)
        {
	        GameState.introSprite.drawFrame(g, 0, screenWidth >> 1, (screenHeight >> 1) - 20, 0, 0, 0);
	        GameState.menuSprite.drawFrame(g, loadingFrame, screenWidth >> 1, (screenHeight >> 1) - 30, 0, 0, 0);
        }
        // The prompt shows for 400 ms out of every 800: at currentTime 1300 the remainder 500
        // shows it, and at 1700 the remainder 100 hides it.
        if(GameState.currentTime % 800L > 400L)
    		GameState.resources.drawText(2, 3, g, GameState.resources.getString(228), screenWidth / 2, screenHeight - logoMargin, 1);
	   	GameState.resources.drawText(2, 3, g, "@ 2007 ExampleCo", GameState.screenWidth / 2, (GameState.screenHeight - 5), 3);
        
        // The synthesized key press lets init handle taps and keys the same way.
        if(TapRegion.hitTest(0, 0, screenWidth, screenHeight) && TapRegion.touchState == 2)
        	KeyState.pressed[6] = true;
    }

    public void init()
    {
        if(KeyState.anyPressed())
        {
            SoundManager.stopSound();
            // The sound is stopped before leaving so it doesn't carry into screen 5.
            SceneManager.game.switchTo(5, true, true);
            KeyState.clear();
        }
    }

    public void onExit()
    {
    }

    public int loadingFrame; 
    public Image backgroundImage;
    
}
