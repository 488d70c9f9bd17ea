/*
 * Asks the platform to open the value of the application property URL-OPERATOR, then exits the
 * game when that value has at least five characters, or else moves to the next screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LinkScreen extends GameScene
{

	public final void reset()
	{
	}

	public LinkScreen()
	{
		super(42);
	}

	public final void update()
	{
		String url = null;
		try
		{
			url = ((MIDlet)GloftBRBO.getInstance()).getAppProperty("URL-OPERATOR");
			((MIDlet)GloftBRBO.getInstance()).platformRequest(url);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// A failed request is only logged, and a value that was already read still decides the
		// exit.
		if(url != null && url.length() >= 5)
		{
			Engine.app.exitGame();
		} else
		{
			Engine.app.goToNextScreen(true);
		}
	}

	public final boolean isOverlay()
	{
		return false;
	}

	public final void resume2()
	{
	}

	public final void exit()
	{
	}

	public final void render(Graphics graphics)
	{
	}

	public final void handleInput()
	{
	}

	public final void enter2()
	{
	}
}
