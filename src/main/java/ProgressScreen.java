/*
 * Draws a loading screen: a black background with an orange band holding a loading sprite, a
 * progress frame, the percentage and an optional status line. load() must run before drawing,
 * because it sets the sprite and the 240 by 238 size that drawProgress() uses; setStatus()
 * replaces the status line between draws.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressScreen
{

    private static String statusText;
    private static int screenHeight;
    private static int screenWidth;

    public static void drawProgress(Graphics graphics, int progress)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, 378);
        int boxHeight = 98;
        // The band is 98 pixels unless font 2's height plus 4 exceeds 24; a font height of 22
        // gives 74+22+4 = 100.
        if(24 < Globals.resources.fontHeight(2) + 4)
            boxHeight = 74 + Globals.resources.fontHeight(2) + 4;
        int boxY = (screenHeight >> 1) - 24;
        graphics.setColor(0xff9900);
        graphics.fillRect(0, boxY, screenWidth, boxHeight);
        graphics.setColor(0);
        graphics.drawLine(0, boxY + 1, screenWidth, boxY + 1);
        graphics.drawLine(0, (boxY + boxHeight) - 2, screenWidth, (boxY + boxHeight) - 2);
        Globals.loadingSprite.drawFrame(graphics, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
        // Picks one of eleven frames counting from 3; progress 57 gives 3+57/10 = 8, and progress
        // 100 gives frame 13.
        Globals.loadingSprite.drawFrame(graphics, 3 + progress % 101 / 10, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
        int textY = (boxY + boxHeight) - 2 - Globals.resources.fontHeight(2);
        if(statusText != null)
            Globals.resources.drawText(2, 1, graphics, statusText, screenWidth >> 1, textY, 17);
        Globals.resources.drawText(2, 1, graphics, (new StringBuffer()).append("").append(progress).append("%").toString(), screenWidth >> 1, (screenHeight >> 1) + 2, 17);
        // Pauses 50 ms after each draw; any exception is only printed.
        try
        {
            System.gc();
            Thread.sleep(50L);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void setStatus(String status)
    {
        statusText = status;
    }

    public static void load()
    {
        statusText = Globals.resources.getString(181);
        Globals.resources.preload(1);
        Globals.loadingSprite = (Sprite) Globals.resources.loadSprite(1);
        Globals.loadingSprite.prepare();
        screenWidth = 240;
        screenHeight = 238;
    }
}
