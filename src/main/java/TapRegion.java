/**
 * Keeps the current touch position and state and tests them against rectangles. hitTest accepts
 * touch states 1, 2 and 3, uses exclusive edges, and refuses any hit within 100 ms of the last
 * accepted one; clearTouch resets the position to -1.
 */
public final class TapRegion
{
    public static int touchState = 0;
    public static int touchX = -1;
    public static int touchY = -1;
    private static long lastHitTime = 0L;

    public static boolean hitTest(int x, int y, int width, int height)
    {
        if ((width > 0) && (height > 0)
                && ((touchState == 2) || (touchState == 3) || (touchState == 1))
                && (touchX > x) && (touchY > y)
                && (touchX < x + width) && (touchY < y + height))
        {
            if (GameState.currentTime - lastHitTime < 100L)
                return false;

            lastHitTime = GameState.currentTime;
            return true;
        }

        return false;
    }

    public static void clearTouch()
    {
        touchState = 0;
        touchX = -1;
        touchY = -1;
    }
}
