/*
 * Loads the startup assets one step per frame: each updateGfx call clears the screen, does the
 * work tied to the current stage, draws the progress bar and adds 10 to stage. Stage 0 resets
 * shared GameState fields and creates the AssetManager. Stages 10 to 70 set loading levels, fetch
 * fonts and load or reset the save data. From stage 100 the engine is asked to change to state 1.
 * enter sets stage back to 0, so the sequence restarts whenever the scene is entered.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScene extends GameScene
{
  public LoadingScene()
  {
    super(13);
  }

  public final void updateInput()
  {
    Logger.logDebug(this.stateId, "updateInput()");
  }

  public int stage;

  public final void run()
  {
  }

  public final void suspend()
  {
    Logger.logDebug(this.stateId, "suspend()");
  }

  public final void resume()
  {
    Logger.logDebug(this.stateId, "resume()");
  }

  public final void leave()
  {
    Logger.logDebug(this.stateId, "leave()");

    Logger.clearStatus();
  }

  public final void enter()
  {
    Logger.logDebug(this.stateId, "enter()");

    this.stage = 0;
  }

  private static void loadResources()
  {
    // Restores GameState defaults before any asset is touched; lastFrameMs is seeded with the
    // current time and pauseStartMs cleared.
    GameState.combo = -1;
    GameState.languageIndex = -1;
    GameState.fontHeight = -1;
    GameState.difficultyLevel = 5;

    GameState.lastFrameMs = System.currentTimeMillis();
    GameState.pauseStartMs = 0L;
  }

  public final boolean triggersVideoMode()
  {
    return false;
  }

  public final void updateGfx(Graphics gfx)
  {
    Logger.logDebug(this.stateId, "updateGfx(gfx)");

    gfx.setColor(0);
    gfx.fillRect(0, 0, 240, 298);




    if (this.stage == 0)
    {
      loadResources();

      if (GameState.resources == null)
      {
        GameState.resources = new AssetManager();
      }

      ProgressBar.init();
      ProgressBar.setMessage(null);

      Logger.logDebug(this.stateId, " resource manager here ");
    }

    if (this.stage == 10)
    {
      GameState.resources.setLevel(2, 1);

      Logger.logDebug(this.stateId, " font 003 small loaded ");
    }

    if (this.stage == 20)
    {

      GameState.resources.setLevel(4, 1);

      Logger.logDebug(this.stateId, " font 002 medium loaded ");
    }

    if (this.stage == 30)
    {
      Logger.logDebug(this.stateId, " font 001 big loaded ");
    }

    if (this.stage == 40)
    {
      if (GameState.medium == null)
      {
        GameState.medium = (BitmapFont)GameState.resources.getResource(12);
        GameState.medium.configureCache(1, false);
      }
      if (GameState.fontLarge == null)
      {
        GameState.fontLarge = (BitmapFont)GameState.resources.getResource(15);
        GameState.fontLarge.prepareAll();
      }
    }

    if (this.stage == 50)
    {
      GameState.fontMenu = (BitmapFont)GameState.resources.getResource(13);
      GameState.fontMenu.configureCache(1, false);

      Logger.logDebug(this.stateId, " masscot loaded ");
    }

    if (this.stage == 60)
    {
      // When reading the save fails, every record is reset so the following screens read the reset
      // values.
      if (!SaveData.saveOrLoad(false))
      {
        SaveData.resetAll(true);
        Logger.logDebug(this.stateId, "Reset the record");
      }
    }
    if (this.stage == 70)
    {
      GameState.fontSmall = (BitmapFont)GameState.resources.getResource(6);
      GameState.fontSmall.prepareAll();
    }

    // Stage 100 is reached on the eleventh call (0, 10, … 100); the bar is only drawn from stage
    // 10, after ProgressBar.init ran at stage 0.
    if (this.stage >= 100)
    {
      Engine.current.changeState(1, true, true);
    }
    if (this.stage >= 10)
    {
      ProgressBar.drawProgress(gfx, this.stage);
    }
    this.stage += 10;
  }
}
