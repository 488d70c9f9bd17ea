/*
 * Ties the MIDlet lifecycle to one shared GameCore. The constructor records the instance and
 * creates the game, and the start, pause and destroy callbacks forward to it before telling the
 * platform.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GloftBRBO extends MIDlet {

	private static GameCore game;
	private static GloftBRBO instance;
	 
	public GloftBRBO()
	{
		instance = this;
		game = new GameCore();
	

	}
	
	public static GameCore getGame(){
		return game;
	}
		
	public static GloftBRBO getInstance()
	{
		return instance;
		
	}
	
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		game.exit();
		
		notifyDestroyed();
	}

	public final void pauseApp() {
		game.pause();
		
		notifyPaused();
	}

	public final void startApp() throws MIDletStateChangeException
	{
		game.resumeGame();
		
		// startApp also runs after each pause, so start is called only while the game has not
		// started yet.
		if (!game.started)
			game.start();
	}

}
