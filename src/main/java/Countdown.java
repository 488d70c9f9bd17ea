/*
 * Keeps a level time limit in static fields: start sets the mode and the limit in seconds and
 * zeroes the elapsed time, update advances the clock and reports expiry, and draw shows the
 * remaining whole seconds. Only mode 1 advances the clock, while draw shows the count in modes 1,
 * 2 and 3.
 */
import javax.microedition.lcdui.Graphics;

public final class Countdown
{
  public static boolean enabled = true;

  public static int mode = 0;

  public static int limitSeconds = 0;
  public static int elapsedMillis = 0;

  public static boolean paused = false;

  public static void start(int mode, int limit)
  {
    Countdown.mode = mode;
    limitSeconds = limit;
    elapsedMillis = 0;
  }

  public static void reset()
  {
    elapsedMillis = 0;
  }

  /**
   * Expiry needs elapsedMillis strictly above limitSeconds*1000, so a 60 s limit ends after 60000
   * ms, and sound 17 plays then. Remaining seconds use integer division, so 45999 ms into a 60 s
   * limit leaves 15.
   */
  public static boolean update()
  {
    int remaining = limitSeconds - elapsedMillis / 1000;
    switch (mode)
    {
      default:
        break;
      case 1:
        if (remaining > 0)
        {
          if (remaining == 5)
          {
            SoundPlayer2.play(2);
          }
          if (remaining == 15)
          {
            SoundPlayer2.play(5);
          }
        }
        if (!paused) { elapsedMillis += GameState.startTimeMs;
        }
        if (elapsedMillis > limitSeconds * 1000)
        {
          SoundPlayer2.play(17);
          return true;
        }
        break;
    }

    return false;
  }

  public static void draw(Graphics gfx)
  {
    switch (mode)
    {
      case 0:
        break;
      case 1:
      case 2:
      case 3:
        boolean blinking = false;
        int remaining = limitSeconds - elapsedMillis / 1000 & 0xFFFFFFFF;
        if (remaining < 0) { remaining = 0;
        }
        boolean blink = false;
        // In the last 15 seconds the digits switch palette and, when enabled, are hidden while bit
        // 0x200 of elapsedMillis is clear, so they flash in 512 ms halves.
        if (remaining <= 15)
        {
          blink = true;
          if ((enabled) && ((elapsedMillis & 0x200) == 0))
          {
            blinking = true;
          }

        }

        if (!blinking)
        {
          if (blink)
          {
            GameState.resources.drawString(3, 2, gfx, remaining, 2 + (remaining < 10 ? GameState.resources.getFlagCount(3) / 2 : 0), 28, 36);
          }
          else
          {
            GameState.resources.drawString(3, 3, gfx, remaining, 2 + (remaining < 10 ? GameState.resources.getFlagCount(3) / 2 : 0), 28, 36);
          }
        }

        break;
    }
  }
}
