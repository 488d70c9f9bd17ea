/**
 * SceneManager loads scenes/screens/panels
 * 
 */
public final class SceneManager {
	
	public static GameCore game;
	/**
	 * Panels indexed by scene type. init fills only slot 0, and loadScene fills each other slot on
	 * demand.
	 */
	public static Panel scenes[];

	/**
	 * Must run before loadScene, because it allocates the array that loadScene writes into.
	 * Calling it again discards every panel loaded earlier.
	 */
	public static void init(GameCore game)
	{
		SceneManager.game = game;
		scenes = new Panel[33];
		scenes[0] = new IntroScreen2();
	}
	
	/**
	 * Builds a new panel for type and stores it at that same index, replacing any earlier one.
	 * Types outside 0 to 32 leave the array unchanged.
	 */
	public static void loadScene(int type)
	{
		switch(type)
		{
		case 0:
			scenes[0] = new IntroScreen2();
			break;
			
		case 1:
			scenes[1] = new SplashScreen();
			break;
			
		case 2:
			scenes[2] = new LanguageScreen();
			break;
		
		case 3:
			scenes[3] = new MenuScreen2();
			break;
			
		case 4:
			scenes[4] = new SplashScreen2();
			break;
			
		case 5:
			scenes[5] = new Options();
			break;
			
		case 6:
			scenes[6] = new CreditsScreen();
			break;
			
		case 7:
			scenes[7] = new SpinScene();
			break;
			
		case 8:
			scenes[8] = new GameScene();
			break;
			
		case 9:
			scenes[9] = new PathPuzzleScreen();
			break;
			
		case 10:
			scenes[10] = new ScoreScene();
			break;
			
		case 11:
			scenes[11] = new PuzzleScreen2();
			break;
			
		case 12:
			scenes[12] = new MathGameScreen();
			break;
			
		case 13:
			scenes[13] = new PuzzleScene();
			break;
			
		case 14:
			scenes[14] = new PuzzleCanvas();
			break;
			
		case 15:
			scenes[15] = new SymbolMatchScreen();
			break;
			
		case 16:
			scenes[16] = new LevelScreen();
			break;
				
		case 17:
			scenes[17] = new BattleScene();
			break;
			
		case 18:
			scenes[18] = new PuzzleScreen();
			break;
			
		case 19:
			scenes[19] = new StartMenu();
			break;
			
		case 20:
			scenes[20] = new LevelSetupScreen();
			break;	
			
		case 21:
			scenes[21] = new MenuScreen4();
			break;
			
		case 22:
			scenes[22] = new LobbyScene();
			break;
			
		case 23:
			scenes[23] = new OptionsMenu2();
			break;
			
		case 24:
			scenes[24] = new OptionsMenu();
			break;
			
		case 25:
			scenes[25] = new ResultScreen2();
			break;
			
		case 26:
			scenes[26] = new ResultScreen();
			break;
	
		case 27:
			 scenes[27] =  new StatsScreen();
			 break;
			 
		case 28:
			scenes[28] = new TutorialScreen();
			break;
			
		case 29:
			scenes[29] = new MenuScreen();
			break;
			
		case 30:
			scenes[30] = new IntroScreen();
			break;
			
		case 31:
			scenes[31] = new LoadingScreen();
			break;
			
		case 32:
			scenes[32] = new InfoScreen();
			System.out.println("Hello");
		
			// Prints a second console line only when Dialog.isEnabled returns true; the stored
			// panel is the same either way.
			boolean flag = Dialog.isEnabled();
			if(flag)
				System.out.println("Alibaba");
			break;
			
		default:
			break;
		}
		
	
		
	}
	

	
}
