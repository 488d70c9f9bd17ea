/*
 * Steps through four game categories and then a closing sequence, one step per enter2 call. update
 * resets the shared counters. Each enter2 then advances GameState.difficultyLevel, picks a
 * selection for that category, adjusts the fonts and switches state through keyOrder.
 */
import javax.microedition.lcdui.Graphics;

public final class CategorySelectScene extends GameScene {

    /**
     * Target state per category and selection, indexed by difficultyLevel * 3 + languageIndex.
     */
    private int[] keyOrder;
    private int stage;

    public CategorySelectScene() {
        super(41);
    }

    public final void update() {
        keyOrder = new int[12];
        keyOrder[0] = 8;
        keyOrder[1] = 17;
        keyOrder[2] = 18;
        keyOrder[3] = 10;
        keyOrder[4] = 12;
        keyOrder[5] = 7;
        keyOrder[6] = 9;
        keyOrder[7] = 15;
        keyOrder[8] = 16;
        keyOrder[9] = 11;
        keyOrder[10] = 13;
        keyOrder[11] = 14;

        // Starting at -1 makes the first enter2 land on category 0.
        GameState.difficultyLevel = -1;
        GameState.combo = 0;

        stage = 0;
    }

    public final boolean isDone() {
        return false;
    }

    public final void handleInput() {
    }

    public final void resume2() {
    }

    public final void exit() {
    }

    public final void render(Graphics g) {
    }

    public final void enter2() {
        SoundPlayer2.play();
        GameState.difficultyLevel += 1;

        if (GameState.difficultyLevel <= 3) {
            // The saved byte is post-incremented, so repeat visits rotate through 0, 1, 2; a
            // stored 4 gives 4 % 3 = 1 and saves 5.
            GameState.languageIndex =
                    (SaveData.saveBuffer[SaveData.CATEGORY_OFFSET + GameState.difficultyLevel]++ & 0xFF) % 3;
        }

        System.out.println(" current game category = " + GameState.difficultyLevel +
                ", + game sel = " + GameState.languageIndex);

        if (GameState.difficultyLevel <= 3) {
            Countdown.start(1, 65);
            if (GameState.difficultyLevel > 0) {
                GameState.fontMedium.clearPage(GameState.difficultyLevel);
                GameState.fontMedium.configureCache(GameState.difficultyLevel + 1, false);

                GameState.fontHud.clearPage(GameState.difficultyLevel);
                GameState.fontHud.configureCache(GameState.difficultyLevel + 1, false);
            } else {
                GameState.fontHud = (BitmapFont) GameState.resources.getResource(14);
            }
            // For example, category 2 with selection 1 uses keyOrder[7], which is state 15.
            Engine.app.changeState(
                    keyOrder[(GameState.difficultyLevel * 3) + GameState.languageIndex], false, false);
        } else {
            // Past category 3, successive calls go to states 26, 27 and 19. Stage 0 undoes the
            // increment so the next call reaches 4 again, and a stage of 3 or more changes
            // nothing.
            switch (stage) {
                case 0:
                    GameState.difficultyLevel -= 1;
                    Engine.app.changeState(26, false, false);
                    break;
                case 1:
                    Engine.app.changeState(27, false, false);
                    break;
                case 2:
                    GameState.difficultyLevel = 5;
                    Engine.app.changeState(19, true, true);
                    break;
            }
            stage += 1;
        }
    }

    public final void reset() {
    }
}
