/*
 * Shows an animation centred on a white screen, then switches to scene 2. update loads animation
 * object 0 and zeroes the shared frame counter; onHide drops and releases that object.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Panel {
    public Sprite animation = null;

    public static int frameCount = 0;

    public SplashScreen() {
        super(14);
    }

    public final void update() {
        this.animation = (Sprite) GameState.resources.getObject(0);
        this.animation.init();
        frameCount = 0;
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
        this.animation = null;
        GameState.resources.releaseObject(0);
        TouchButtons.setButtonCodes(-5, -5);
        KeyState.clear();
    }

    public final void onShow() {
    }

    public final void render(Graphics g) {
        int screenWidth = GameState.screenWidth;
        int screenHeight = GameState.screenHeight;

        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.animation != null) {
            this.animation.drawAnimation(g, screenWidth / 2, screenHeight / 2, 0, 0, 0);
        }
        if (this.animation != null && this.animation.isAnimationDone()) {
            frameCount++;
        }
        // The counter grows only after the animation has finished, so the switch comes on the 15th
        // such frame, when 15 * 1000 / 15 reaches 1000.
        if (frameCount * 1000 / 15 >= 1000) {
            SceneManager.game.switchTo(2, true, false);
        }
    }

    public final void init() {
    }

    public final void onExit() {
    }
}
