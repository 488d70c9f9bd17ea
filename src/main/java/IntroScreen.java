/*
 * Paints a start screen and leaves the game on the first key press. render fills the display with
 * a vertical colour gradient and draws the background image at a quarter of the height when one is
 * set. It then draws four resource strings: one at the centre, one wrapped across the lower
 * quarter and one in each bottom corner. init polls KeyState and calls SceneManager.game.exit() on
 * any press.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends Panel {
    private Image background;

    public IntroScreen() {
        super(43);
    }

    public final void update() {
        background = null;
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    public final void onExit() {
    }

    public final void render(Graphics graphics) {
        drawGradient(graphics, GameState.screenWidth, GameState.screenHeight);
        if (background != null) {
            graphics.drawImage(background, GameState.screenWidth >> 1, GameState.screenHeight >> 2, 3);
        }
        GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(348), GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
        GameState.resources.drawWrappedText(4, 2, graphics, GameState.resources.getString(349), GameState.screenWidth >> 1, GameState.screenHeight - (GameState.screenHeight >> 2), GameState.screenWidth * 3 / 4, GameState.screenHeight >> 2, 0, false);
        GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(350), 1, GameState.screenHeight - 1, 36);
        GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(351), GameState.screenWidth - 1, GameState.screenHeight - 1, 40);
    }

    public final void init() {
        if (KeyState.anyPressed()) {
            SceneManager.game.exit();
        }
    }

    private static void drawGradient(Graphics graphics, int width, int height) {
        for (int row = 0; row < height; row++) {
            // Each colour channel gains 1 every 5 rows, with green and blue offset by 320 and 640
            // rows, so row 0 gives red 0, green 64 and blue 128.
            graphics.setColor((row / 5 << 16) + ((row + 320) / 5 << 8) + ((row + 640) / 5 << 0));
            graphics.drawLine(0, row, width, row);
        }
    }
}
