/*
 * Backs the game display with an off-screen image the size of GameState's screen and copies it to
 * the full-screen canvas in paint. Platform callbacks are turned into shared static state: pointer
 * events write a state code (1 press, 2 release, 3 drag) and coordinates into TapRegion, and keys
 * set or clear flags in KeyState.pressed. Hide and show notifications pause and resume the game
 * and sound through the static suspended flag. paint also replays a hide/show pair when paints
 * stop for a while, and shows a text notice instead of the buffer when the canvas height differs
 * from the expected screen height.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
{
    private Image buffer;
    private long lastPaintTime = 0L;
    private long lastKeyTime = 0L;
    /**
     * Static and checked first by both notify handlers, so repeated hides, or repeated shows, do
     * nothing until the opposite call arrives.
     */
    public static boolean suspended = false;
    /**
     * Set only by the constructor, so getInstance returns null until a canvas has been built.
     */
    private static GameCanvas instance = null;
    private long lastShowTime = 0L;

    public int hideCount = 0;

    public GameCanvas()
    {
        Graphics g = null;
        setFullScreenMode(true);
        instance = this;
        // GameState.screenWidth and screenHeight must be set before construction; the buffer keeps
        // this size for its lifetime.
        buffer = Image.createImage(GameState.screenWidth,GameState.screenHeight);
        g = buffer.getGraphics();
        // A new Graphics starts with black as its colour, so this clears the buffer to black.
        g.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
        lastPaintTime = GameState.currentTime;
    }

    public void pointerPressed(int x, int y)
    {
        TapRegion.touchState = 1;
        TapRegion.touchX = x;
        TapRegion.touchY = y;
    }

    public void pointerReleased(int x, int y)
    {
        TapRegion.touchState = 2;
        TapRegion.touchX = x;
        TapRegion.touchY = y;
    }

    public void pointerDragged(int x, int y)
    {
        TapRegion.touchState = 3;
        TapRegion.touchX = x;
        TapRegion.touchY = y;
    }

    public void keyPressed(int keyCode)
    {
        // Presses less than 100 ms after the last accepted one are dropped, which also throttles
        // keyRepeated: with a press accepted at 1000, a repeat at 1050 is ignored and one at 1120
        // is accepted.
        if(GameState.currentTime - lastKeyTime < 100L)
        {
            return;
        } else
        {
            lastKeyTime = GameState.currentTime;
            int keyIndex = KeyState.keyIndex(keyCode);
            // Codes whose index falls outside pressed, negative included, are ignored.
            if (keyIndex >= 0 && keyIndex < KeyState.pressed.length)
                KeyState.pressed[keyIndex] = true;
            return;
        }
    }

    public void keyReleased(int keyCode)
    {
        // Releases are not throttled, so a flag set by an accepted press is always cleared.
        int keyIndex = KeyState.keyIndex(keyCode);
        if (keyIndex >= 0 && keyIndex < KeyState.pressed.length)
            KeyState.pressed[keyIndex] = false;
    }

    public void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
    }

    public void showNotify()
    {
        lastShowTime = System.currentTimeMillis();

        if(!suspended)
        {
            return;
        } else
        {
            suspended = false;
            // Sound is resumed only under the same height check hideNotify uses to suspend it.
            if(getInstance().getHeight() == GameState.screenHeight)
                SoundManager.resumeSound(true);
            Thread.yield();
            if(GloftBRBO.getGame() != null)
                GloftBRBO.getGame().resumeGame();
            // Input is cleared after resuming so keys or touches from before the suspension do not
            // act on the resumed game.
            KeyState.clear();
            TapRegion.clearTouch();
            return;
        }
    }

    public void hideNotify()
    {
        // Counts every call, including ones ignored because the canvas is already suspended.
        hideCount++;
        if(suspended)
        {
            return;
        } else
        {
            suspended = true;
            if(GloftBRBO.getGame() != null)
                GloftBRBO.getGame().pause();
            if(getInstance().getHeight() == GameState.screenHeight)
                SoundManager.suspendSound(true);
            return;
        }
    }

    public void paint(Graphics g)
    {
        // a long gap between paints without a recent showNotify is treated as a missed hide/show cycle
        if(System.currentTimeMillis() - lastPaintTime > 1500L && System.currentTimeMillis() - lastShowTime > 500L)
        {
            // Forces a pause and resume; showNotify refreshes lastShowTime, so paints in the next
            // 500 ms cannot trigger this again.
            hideNotify();
            showNotify();
        }
        lastPaintTime = System.currentTimeMillis();
        if(!GameState.dataReady)
        {
            // Anchor 20 is TOP|LEFT, placing the buffer at the canvas origin.
            g.drawImage(buffer, 0, 0, 20);
            return;
        }
        if(GameState.resources == null)
            GameState.resources = new DataPackCache();
        int height = getInstance().getHeight();
        int width = getInstance().getWidth();
        // When the height matches, this method copies the back buffer to the screen. On a mismatch
        // it covers the whole canvas with a notice, then restores the caller's clip.
        if(height != GameState.screenHeight)
        {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(0, 0, width, height);
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            String s = GameState.resources.getString(353);
            GameState.resources.drawWrappedText(4, 0, g, s, width >> 1, 60, width - 40, height - 20, 0, true);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } else
        {
            g.drawImage(buffer, 0, 0, 20);
        }
    }

    public Graphics bufferGraphics()
    {
        return buffer.getGraphics();
    }

    public static GameCanvas getInstance()
    {
        return instance;
    }
}
