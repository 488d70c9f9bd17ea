/*
 * Draws a black loading screen and does one loading step per render call, advancing stage by 10
 * after each frame. Stage 0 resets timing fields and sets up the shared resource cache and loading
 * overlay; stages 10 to 90 load data, fetch sprites into GameState, check the save and show a
 * dialog; from stage 100 on it switches to scene 1. Calling update() sets stage back to 0, which
 * restarts the sequence.
 */
import javax.microedition.lcdui.Graphics;

public final class IntroScreen2 extends Panel {
    public int stage;

    public IntroScreen2() {
        super(13);
    }

    public final void init() {
    }

    public final void render(Graphics graphics) {
        int screenWidth = GameState.screenWidth;
        int screenHeight = GameState.screenHeight;

        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Loading is spread over several frames, one step per stage value
        if (stage == 0) {
            initGameState();

            // The cache is created only when absent, so a restart from stage 0 reuses whatever it
            // already holds.
            if (GameState.resources == null) {
                GameState.resources = new DataPackCache();
            }

            LoadingOverlay.init();
            LoadingOverlay.setMessage(null);
        }

        if (stage == 10) {
            GameState.resources.setValue(2, 1);
        }

        if (stage == 20) {
            GameState.resources.setValue(4, 1);
        }

        if (stage == 40) {
            // Background and chip sprites are fetched only while still null, whereas the row
            // sprite at stage 50 is fetched again on every pass.
            if (GameState.background == null) {
                GameState.background = (Sprite) GameState.resources.getObject(12);
                GameState.background.setFlag(1, false);
            }

            if (GameState.chipSprite == null) {
                GameState.chipSprite = (Sprite) GameState.resources.getObject(15);
                GameState.chipSprite.init();
            }
        }

        if (stage == 50) {
            GameState.rowSprite = (Sprite) GameState.resources.getObject(13);
            GameState.rowSprite.setFlag(1, false);
        }

        // When syncRecordStore(false) reports failure, the save is reset instead.
        if (stage == 60 && !SaveData.syncRecordStore(false)) {
            SaveData.resetSave(true);
        }

        if (stage == 70) {
            GameState.arrowSprite = (Sprite) GameState.resources.getObject(6);
            GameState.arrowSprite.init();
        }

        if (stage == 90) {
            Dialog.show(GloftBRBO.getInstance(), GameCore.display, 240, 260);
        }

        // Because the test is >=, switchTo(1, true, true) is called again on every frame drawn
        // after stage 100.
        if (stage >= 100) {
            SceneManager.game.switchTo(1, true, true);
        }

        if (stage >= 10) {
            LoadingOverlay.drawProgress(graphics, stage);
        }

        // Stages 30 and 80 match no branch, so those frames only draw the progress bar.
        stage += 10;
    }

    public final void onShow() {
    }

    public final void update() {
        stage = 0;
    }

    public final void onExit() {
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
        ColorGrid.clearMessage();
    }

    /**
     * Sets mode and last row and column to -1, the time limit to 5, and restarts the clock from
     * now with no elapsed time.
     */
    private static void initGameState() {
        GameState.gameMode = -1;
        GameState.lastRow = -1;
        GameState.lastCol = -1;
        GameState.timeLimit = 5;
        GameState.startTime = System.currentTimeMillis();
        GameState.elapsedTime = 0L;
    }
}
