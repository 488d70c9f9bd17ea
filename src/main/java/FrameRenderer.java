/*
 * Runs one frame per tick: it renders the current scene and the ColorGrid layer into the canvas
 * buffer, forces a repaint and then updates the frame clock in GameState. When the screen height
 * changes, it records the first playing sound, stops sound and marks the game suspended. The next
 * tick with the usual height restarts that sound or hands it on.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class FrameRenderer extends GameThread
{
	public Graphics graphics;
	public int pendingKey = -1;

	public FrameRenderer(Graphics g)
	{
		super(2);
		graphics = g;
	}

	public final void tick()
	{
		// The first tick only fetches the buffer graphics and draws nothing.
		if (graphics == null)
		{
			graphics = GameCanvas.getInstance().bufferGraphics();
			return;
		}

		graphics = GameCanvas.getInstance().bufferGraphics();

		if (!GameState.suspended && SceneManager.game.getCurrentSceneId() >= 0)
		{
			SceneManager.scenes[SceneManager.game.getCurrentSceneId()].render(graphics);
		}
		ColorGrid.paintGrid(graphics);

		Canvas canvas = GameCanvas.getInstance();
		canvas.repaint();
		canvas.serviceRepaints();

		Thread.yield();
		try
		{
			Thread.sleep(10L);
		}
		catch (Exception e)
		{
			ColorGrid.log(priority, "Thread sleep exception after repaint", e);
		}

		GameState.frameCount += 1L;
		GameState.previousTime = GameState.currentTime;
		GameState.currentTime = System.currentTimeMillis();

		// A gap of over 1500 ms, such as a 3 s stall, counts as zero, so frameDelta does not jump.
		if (GameState.currentTime - GameState.previousTime > 1500L)
		{
			GameState.previousTime = GameState.currentTime;
		}

		GameState.frameDelta = GameState.currentTime - GameState.previousTime;
		// Takes the display back after an interruption; setting the canvas that is already current
		// would queue a needless hide and show.
		if (GameCore.display.getCurrent() != canvas)
			GameCore.display.setCurrent(canvas);

		int curHeight = GameCanvas.getInstance().getHeight();
		// A changed screen height means the display was interrupted: pause sound until it returns.
		if (curHeight != GameState.screenHeight)
		{
			for (int i = 0; i < 31; i++)
			{
				if (SoundManager.isPlaying(i))
				{
					pendingKey = i;
					break;
				}
			}
			SoundManager.stopSound();
			GameState.suspended = true;
			return;
		}

		// The return above keeps suspended true until the height matches again; while the game is
		// paused, the sound is passed to SoundManager.resumeIndex rather than played.
		if (GameState.suspended && pendingKey >= 0)
		{
			if (!SceneManager.game.isPaused())
			{
				SoundManager.playSound(pendingKey);
				pendingKey = -1;
			}
			else
			{
				SoundManager.resumeIndex = pendingKey;
				pendingKey = -1;
			}
		}

		GameState.suspended = false;
	}
}
