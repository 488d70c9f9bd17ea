import javax.microedition.lcdui.Graphics;

public final class TutorialScreen extends Panel
{
	private int[] sequence;
	private int phase;

	public TutorialScreen()
	{
		super(41);
	}

	public final void update()
	{
		// Four steps of three variants, indexed step * 3 + variant. Step 2, variant 1 gives index
		// 7, scene 15.
		sequence = new int[12];
		sequence[0] = 8;
		sequence[1] = 17;
		sequence[2] = 18;
		sequence[3] = 10;
		sequence[4] = 12;
		sequence[5] = 7;
		sequence[6] = 9;
		sequence[7] = 15;
		sequence[8] = 16;
		sequence[9] = 11;
		sequence[10] = 13;
		sequence[11] = 14;
		// Starts at -1 so the first init lands on step 0.
		GameState.currentLevel = -1;
		GameState.gameMode = 0;
		phase = 0;
	}

	public final void render(Graphics g)
	{
	}

	public final boolean isDone()
	{
		return false;
	}

	public final void init()
	{
		SoundManager.stopSound();
		GameState.currentLevel++;

		// One counter byte per step fills the four bytes from testPlayCounts. The value before the
		// increment picks the variant, so a stored 4 gives variant 1.
		if (GameState.currentLevel <= 3)
		{
			// Cycle through the three variants of each step across play sessions.
			GameState.variant = (SaveData.saveBuffer[SaveData.testPlayCounts + GameState.currentLevel]++ & 0xFF) % 3;
		}

		if (GameState.currentLevel <= 3)
		{
			CountdownTimer.start(1, 60);
			SceneManager.game.switchTo(sequence[GameState.currentLevel * 3 + GameState.variant], false, false);
		}
		else
		{
			switch (phase)
			{
			case 0:
				// Undoes the increment so the next init lands on step 4 again for phase 1.
				GameState.currentLevel--;
				SceneManager.game.switchTo(26, false, false);
				break;
			case 1:
				SceneManager.game.switchTo(27, false, false);
				break;
			case 2:
				GameState.currentLevel = 5;
				SceneManager.game.switchTo(19, true, true);
				break;
			}
			phase++;
		}
	}

	public final void onExit()
	{
	}

	public final void onShow()
	{
	}

	public final void onHide()
	{
	}
}
