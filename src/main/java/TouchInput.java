/**
 * Hit-tests the latest touch against rectangles: isTapped reports a hit only while state is 2,
 * with the point strictly inside the bounds, and at least 100 ms after the previous reported hit;
 * stopTouch clears the touch.
 */
public final class TouchInput
{
  public static int state = 0;
  public static int touchX = -1;
  public static int touchY = -1;
  private static long lastTapTime = 0L;

  public static boolean isTapped(int x, int y, int width, int height)
  {
    if ((width <= 0) || (height <= 0))
    {
      return false;
    }
    if ((state == 2) && (touchX > x) && (touchY > y) && (touchX < x + width) && (touchY < y + height))
    {
      if (GameState.lastFrameMs - lastTapTime < 100L) { return false;
      }
      lastTapTime = GameState.lastFrameMs;
      return true;
    }

    return false;
  }

  public static void stopTouch()
  {
    state = 0;
    touchX = -1;
    touchY = -1;
  }
}
