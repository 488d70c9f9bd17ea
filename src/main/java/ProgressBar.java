/*
 * Draws a full-screen loading display: a black background, a coloured band around the screen
 * centre with two dark frame lines, a digit-font gauge frame picked from the percentage, the
 * percentage text and an optional caption. init must run before drawProgress because it loads the
 * digit font and sets the 240x298 size used for drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private static String message;

    private static int screenHeight;

    private static int screenWidth;

    public static void setMessage(String str) {
        message = str;
    }

    public static void init() {
        message = Globals.resources.decodeGlyph(155);
        Globals.resources.selectPage(1);
        Globals.fontDigits = (BitmapFont) Globals.resources.loadFontResource(1);
        Globals.fontDigits.prepareAll();
        screenWidth = 240;
        screenHeight = 298;
    }

    public static void drawProgress(final Graphics gfx, int percent) {
        int yTop = 0, h = 0;
        gfx.setColor(0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        h = 98;
        // The band is 98 pixels high unless the font-2 height plus 4 exceeds 24; for example, a
        // 22-pixel font gives 74 + 26 = 100.
        if (24 < Globals.resources.getFontSize(2) + 4) {
            h = 74 + Globals.resources.getFontSize(2) + 4;
        }
        yTop = (screenHeight >> 1) - 24;
        gfx.setColor(16750848);
        gfx.fillRect(0, yTop, screenWidth, h);
        // Frame Bar
        gfx.setColor(0);
        gfx.drawLine(0, yTop + 1, screenWidth, yTop + 1);
        gfx.drawLine(0, (( yTop + h ) - 2), screenWidth, ( yTop + h ) - 2);

        Globals.fontDigits.drawFrameSet(gfx, 0, (screenWidth >> 1), (screenHeight >> 1), 0, 0, 0);
        // Picks frame 3 + (percent % 101) / 10, so 57 gives frame 8 and 100 gives 13.
        Globals.fontDigits.drawFrameSet(gfx, 3 + percent % 101 / 10, (screenWidth >> 1), (screenHeight >> 1), 0, 0, 0);
        final int ty = (yTop + h - 2) - Globals.resources.getFontSize(2);
        // A null caption is skipped; the percentage text is always drawn just below the centre.
        if (message != null) {
            Globals.resources.drawStyledText(2, 1, gfx, message, (screenWidth >> 1), ty, Graphics.HCENTER | Graphics.TOP);
        }
        Globals.resources.drawStyledText(2, 1, gfx, "" + percent + "%", (screenWidth >> 1), (screenHeight >> 1) + 2, Graphics.HCENTER | Graphics.TOP);
    }
}
