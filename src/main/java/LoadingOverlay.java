/*
 * Draws a full-screen loading display: a black background, a coloured band across the middle, a
 * progress frame from the digit sprite, the percentage and an optional message. init must run
 * first, because it sets the message, the digit sprite when absent, and the screen size that
 * drawProgress uses.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingOverlay {
    private static String message;
    private static int screenWidth;
    private static int screenHeight;

    public static void drawProgress(Graphics g, int percent) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The band is 98 pixels tall, unless font 2's height plus 4 exceeds 24; then it is 74 plus
        // that sum.
        int bodyH = 98;
        if (24 < GameState.resources.setTextToOne(2) + 4) {
            bodyH = 74 + GameState.resources.setTextToOne(2) + 4;
        }
        int yTop = (screenHeight >> 1) - 24;
        g.setColor(16750848);
        g.fillRect(0, yTop, screenWidth, bodyH);
        g.setColor(0);
        g.drawLine(0, yTop + 1, screenWidth, yTop + 1);
        g.drawLine(0, (yTop + bodyH) - 2, screenWidth, (yTop + bodyH) - 2);
        GameState.digitSprite.drawFrame(g, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
        // Percent is taken mod 101 and counted in tens, so 57 selects frame 8 and 100 selects
        // frame 13.
        GameState.digitSprite.drawFrame(g, 3 + (percent % 101) / 10, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
        int yBot = (yTop + bodyH) - 2 - GameState.resources.setTextToOne(2);
        if (message != null) {
            GameState.resources.drawText(2, 1, g, message, screenWidth >> 1, yBot, 17);
        }
        GameState.resources.drawText(2, 1, g, new StringBuffer().append("").append(percent).append("%").toString(), screenWidth >> 1, (screenHeight >> 1) + 2, 17);
    }

    public static void setMessage(String msg) {
        message = msg;
    }

    public static void init() {
        message = GameState.resources.getString(230);
        if (GameState.digitSprite == null) {
            GameState.digitSprite = (Sprite) GameState.resources.getObject(1);
            GameState.digitSprite.init();
        }
        screenWidth = GameState.screenWidth;
        screenHeight = GameState.screenHeight;
    }
}
