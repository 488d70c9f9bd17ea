/*
 * Manages the two soft-key buttons at the bottom of the screen and turns taps on them into key
 * flags 6 and 7. Scenes call setKeys with a code for each side, then drawButtons draws and
 * hit-tests the buttons. Either method loads sprite object 9 the first time it is needed.
 */
import javax.microedition.lcdui.Graphics;

public final class InputHandler {
public static int leftKey;
public static int rightKey;
public static int buttonWidth;
public static int buttonHeight;
public static int leftY;
public static int rightY;
public static int rightX;
public static int leftX;
public static BitmapFont buttonSprite;
static {
InputHandler.buttonWidth = 0;
InputHandler.buttonHeight = 0;
InputHandler.leftY = 0;
InputHandler.rightY = 0;
InputHandler.rightX = 0;
InputHandler.leftX = 0;
}

private static void layout() {
InputHandler.leftY = 284;
InputHandler.rightY = 284;
InputHandler.rightX = 225;
InputHandler.leftX = 3;
InputHandler.buttonWidth = 80;
InputHandler.buttonHeight = 23;
}

/**
 * A code of -5 or lower hides that side. Other codes pick frame -code - 1, so -1 draws frame 0 and
 * -2 draws frame 1.
 */
public static void setKeys(final int leftKey, final int rightKey) {
if (InputHandler.buttonSprite == null) {
(InputHandler.buttonSprite = (BitmapFont)GameState.resources.getObject(9)).prepareAll();
}
layout();
InputHandler.leftKey = leftKey;
InputHandler.rightKey = rightKey;
TouchInput.clear();
}

public static void drawButtons(final Graphics graphics) {
if (InputHandler.buttonSprite == null) {
(InputHandler.buttonSprite = (BitmapFont)GameState.resources.getObject(9)).prepareAll();
}
if (InputHandler.leftKey > -5) {
InputHandler.buttonSprite.drawFrameSet(graphics, -InputHandler.leftKey - 1, InputHandler.leftX, InputHandler.leftY, 0, 0, 0);
}
if (InputHandler.rightKey > -5) {
InputHandler.buttonSprite.drawFrameSet(graphics, -InputHandler.rightKey - 1, InputHandler.rightX, InputHandler.rightY, 0, 0, 0);
}
// A hidden button is not tappable, and the tap is cleared so that no other hit test sees it.
if (TouchInput.isTapped(0, InputHandler.leftY, InputHandler.buttonWidth, InputHandler.buttonHeight) && InputHandler.leftKey > -5) {
TouchInput.clear();
KeyState.keys[6] = true;
}
// The right hit box spans x 160 to 240 and starts (23 - 13) / 2 = 5 pixels above rightY. The left
// box starts at x 0 and leftY with no shift.
if (TouchInput.isTapped(240 - InputHandler.buttonWidth, InputHandler.rightY - (InputHandler.buttonHeight - 13) / 2, InputHandler.buttonWidth, InputHandler.buttonHeight) && InputHandler.rightKey > -5) {
TouchInput.clear();
KeyState.keys[7] = true;
}
}


}
