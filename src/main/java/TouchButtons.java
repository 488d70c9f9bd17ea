/*
 * Lays out, draws and hit-tests the two soft buttons in the bottom corners. setButtonCodes picks
 * each button's sprite frame, loading the shared sprite on first use and recomputing the layout;
 * paint draws the visible buttons and turns taps on them into key presses.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Two on-screen soft buttons; a tap on the left one sets KeyState.pressed[6] and on the right one
 * keys[7].
 */
public final class TouchButtons
{
    public static int rightY;
    public static int buttonHeight;
    public static int buttonWidth;
    public static int leftX;
    public static int rightX;
    public static int leftY;
    public static int rightCode;
    public static int layoutButtons;
    public static Sprite buttonSprite;

    private static void computeLayout()
    {
        int screenWidth = GameState.screenWidth;
        int screenHeight = GameState.screenHeight;
        leftY = (screenHeight - 1 - 13);
        rightY = (screenHeight - 1 - 13);
        rightX = (screenWidth - 1 - 2 - 12);
        leftX = 3;
        buttonWidth = screenWidth / 3;
        buttonHeight = 23;
    }

    /**
     * A code of -5 or lower hides a button; code c draws frame -c - 1, so -1 gives frame 0 and -3
     * gives frame 2.
     */
    public static void setButtonCodes(int left, int right)
    {
        if (buttonSprite == null)
        {
            buttonSprite = (Sprite) GameState.resources.getObject(9);
            buttonSprite.init();
        }

        computeLayout();
        layoutButtons = left;
        rightCode = right;
        TapRegion.clearTouch();
    }

    public static void paint(Graphics g)
    {
        if (buttonSprite == null)
        {
            buttonSprite = (Sprite) GameState.resources.getObject(9);
            buttonSprite.init();
        }

        if (layoutButtons > -5)
            buttonSprite.drawFrame(g, -layoutButtons - 1, leftX, leftY, 0, 0, 0);

        if (rightCode > -5)
            buttonSprite.drawFrame(g, -rightCode - 1, rightX, rightY, 0, 0, 0);

        // The left zone spans the left third of the width from leftY; the right zone is the right
        // third, starting 5 px above rightY. A hit presses the key only when touchState is 2, but
        // any hit clears the touch.
        if (TapRegion.hitTest(0, leftY, buttonWidth, buttonHeight) && layoutButtons > -5)
        {
            if (TapRegion.touchState == 2)
                KeyState.pressed[6] = true;

            TapRegion.clearTouch();
        }

        if (TapRegion.hitTest(GameState.screenWidth - buttonWidth, rightY - (buttonHeight - 13) / 2, buttonWidth, buttonHeight) && rightCode > -5)
        {
            if (TapRegion.touchState == 2)
                KeyState.pressed[7] = true;

            TapRegion.clearTouch();
        }
    }
}
