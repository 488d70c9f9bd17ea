/**
 * Runs tick() in a loop, aiming for frameRate calls per second, until stopThread clears running.
 * The thread starts paused, so resumeGame must be called before any tick happens; pause and
 * resumeGame flip volatile flags that the loop reads from its own thread.
 */
public abstract class GameThread extends Thread
{
	public int priority;
	public int frameRate;
	public volatile boolean running;
	public volatile boolean paused;
	
	public GameThread(int priority)
	{
		this.priority = priority;
		running = false;
		paused = true;
		setFrameRate(15);
	}
	
	public void run()
	{
		try
		{
			running = true;
			while(running)
			{
				if(paused)
				{
					// While paused the loop keeps spinning with yield instead of sleeping.
					Thread.yield();
				}
				else
				{
					long time = System.currentTimeMillis();
					tick();
					// The frame budget is 1000 / frameRate ms, minus the tick's own time; at 15
					// fps a 20 ms tick leaves 66 - 20 = 46 ms to sleep.
					long difference =  (1000 / frameRate) - (System.currentTimeMillis() - time);
					if(difference > 0)
						Thread.sleep(difference);
				}
			}
		}
		catch(Exception e)
		{
			ColorGrid.log(priority, "error in ExampleCo thread", e);
		}
	}
	
	public abstract void tick();
	
	public void resumeGame()
	{
		paused = false;
	}
	
	public void pause()
	{
		paused = true;
	}
	
	public final void stopThread()
	{
		running = false;
	}
	
	public final void setFrameRate(int newFrameRate)
	{
		if(newFrameRate >= 0)
			frameRate = newFrameRate;
	}

}
