/*
 * Runs one shared round countdown held in static state: start sets the mode and the length in
 * seconds, tick advances the elapsed milliseconds and reports expiry, and drawCountdown paints the
 * whole seconds left. Only mode 1 counts down in tick, while drawCountdown paints in modes 1 to 3.
 */
import javax.microedition.lcdui.Graphics;

public final class CountdownTimer
{
    /**
     * While set, tick still checks the limit but stops adding GameState.frameDelta.
     */
    public static boolean paused;
    public static boolean blinkEnabled = true;
    public static int mode;
    public static int durationSeconds;
    public static int elapsedMillis;

    public static void start(int mode, int seconds)
    {
        CountdownTimer.mode = mode;
        CountdownTimer.durationSeconds = seconds;
        elapsedMillis = 0;
    }

    public static void reset()
    {
        elapsedMillis = 0;
    }

    /**
     * Remaining seconds are taken before this call's delta is added, so the warning sounds follow
     * the previous value; 30 s with 25400 ms elapsed gives 30 - 25 = 5. Expiry is reported once
     * elapsedMillis exceeds durationSeconds * 1000, and again on each later call until start or
     * reset zeroes it.
     */
    public static boolean tick()
    {
        boolean expired = false;
        int remaining = durationSeconds - elapsedMillis / 1000;

        switch (mode)
        {
            case 1:
                if (remaining > 0)
                {
                    if (remaining == 5)
                        SoundManager.playSound(2);

                    if (remaining == 15)
                        SoundManager.playSound(5);
                }

                if (!paused)
                    elapsedMillis = (int) (elapsedMillis + GameState.frameDelta);

                if (elapsedMillis > durationSeconds * 1000)
                {
                    SoundManager.playSound(17);
                    expired = true;
                }
                break;

            default:
                break;
        }

        return expired;
    }

    public static void drawCountdown(Graphics g)
    {
        int remaining;
        int display;
        boolean alarming;
        boolean blink;

        switch (mode)
        {
            case 0:
                return;

            case 1:
            case 2:
            case 3:
                remaining = durationSeconds - elapsedMillis / 1000;
                display = remaining < 0 ? 0 : remaining;
                alarming = display <= 15;
                // At 15 seconds or less the digits hide whenever bit 512 of elapsedMillis is
                // clear: 12600 ms is hidden and 12800 ms is shown.
                blink = alarming && blinkEnabled && (elapsedMillis & 512) == 0;

                if (!blink)
                {
                    int posX = 2;
                    int posY = 28;

                    if (alarming)
                        GameState.resources.drawValue(3, 2, g, display, posX + (display < 10 ? GameState.resources.measureZeroText(3, 3) / 2 : 0), posY, 36);
                    else
                        GameState.resources.drawValue(3, 3, g, display, posX + (display < 10 ? GameState.resources.measureZeroText(3, 3) / 2 : 0), posY, 36);
                }
                break;
        }
    }
}
