/**
 * Holds the scene registry the program shares: a static controller and a 30-slot array of scenes
 * indexed by id. init must run first, since it stores the controller and allocates the array; it
 * fills only slot 0 with a LoadingScene, leaving every other slot null until createState builds
 * it. createState maps each id to one scene class, for example 0x0D to BrickGameState.
 */
public final class Engine
{
	public static GameController controller;
	public static GameScene[] states;

	public static void init(GameController paramGameController)
	{
		DebugGrid.logDebug(4, "createStates()");

		controller = paramGameController;

		// Thirty slots cover exactly the ids 0x00 to 0x1D that createState handles.
		states = new GameScene[30];
		states[0x00] = new LoadingScene();
	}

	/**
	 * Each call replaces the slot with a fresh scene and discards any earlier one. Ids outside
	 * 0x00..0x1D are ignored.
	 */
	public static void createState(int paramInt)
	{
		// states is used without a null check, so init must have run before any call.
		switch (paramInt)
		{
			case 0x00:
				states[0x00] = new LoadingScene();
				return;
			case 0x01:
				states[0x01] = new SplashScreen();
				return;
			case 0x02:
				states[0x02] = new LanguageScreen();
				return;
			case 0x03:
				states[0x03] = new ChoiceScreen();
				return;
			case 0x04:
				states[0x04] = new SlotScene4();
				return;
			case 0x05:
				states[0x05] = new Flow();
				return;
			case 0x06:
				states[0x06] = new SlotScene6();
				return;
			case 0x07:
				states[0x07] = new LoadingGameplayState();
				return;
			case 0x08:
				states[0x08] = new PuzzleScreen();
				return;
			case 0x09:
				states[0x09] = new PuzzleScene();
				return;
			case 0x0A:
				states[0x0A] = new PuzzleScreen5();
				return;
			case 0x0B:
				states[0x0B] = new BoardCanvas();
				return;
			case 0x0C:
				states[0x0C] = new EquationScreen();
				return;
			case 0x0D:
				states[0x0D] = new BrickGameState();
				return;
			case 0x0E:
				states[0x0E] = new PuzzleScreen4();
				return;
			case 0x0F:
				states[0x0F] = new PuzzleScreen3();
				return;
			case 0x10:
				states[0x10] = new SlotScene16();
				return;
			case 0x11:
				states[0x11] = new MemoryPuzzleState();
				return;
			case 0x12:
				states[0x12] = new PuzzleScreen2();
				return;
			case 0x13:
				states[0x13] = new MenuScene();
				return;
			case 0x14:
				states[0x14] = new LevelSelectScreen();
				return;
			case 0x15:
				states[0x15] = new SettingsScreen2();
				return;
			case 0x16:
				states[0x16] = new SettingsScreen();
				return;
			case 0x17:
				states[0x17] = new OptionsMenuState();
				return;
			case 0x18:
				states[0x18] = new MenuScreen();
				return;
			case 0x19:
				states[0x19] = new LevelIntroScreen();
				return;
			case 0x1A:
				states[0x1A] = new BarChartScreen();
				return;
			case 0x1B:
				states[0x1B] = new StatsScene();
				return;
			case 0x1C:
				states[0x1C] = new CategorySelectScene();
				return;
			case 0x1D:
				states[0x1D] = new LinkScreen();
				return;
			default:
				return;
		}
	}
}
