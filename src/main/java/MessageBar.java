/*
 * Draws an animated message banner along the bottom of the screen, with all state kept in static
 * fields shared across the game. showDialog sets the text and icon and starts the animation. Each
 * tick call then advances it: state 1 halves slideHeight down to 1 while the banner edge rises,
 * state 2 halves scrollX down to 1 while the icon slides in from the left, and state 3 shows the
 * text. paint draws what the current state allows inside a clip limited to the banner, and reset
 * returns everything to idle.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBar {

    /**
     * When false, the text gets the full screen width instead of the space right of the icon
     * column.
     */
    private static boolean showIcon = true;
    private static Sprite iconSprite;
    private static int iconIndex;
    private static int scrollX;
    private static int slideHeight;
    private static int screenWidth;
    private static int screenHeight;
    private static int bannerHeight;
    /**
     * Values of 0 or below, including the -1 default, mean no override. A positive value replaces
     * the 64-pixel default height in show and showDialog.
     */
    private static int fixedHeight = -1;

    /**
     * 0 is idle, 1 slides the banner edge up, 2 slides the icon in, 3 shows the text; 3 is never
     * left by tick itself.
     */
    private static int state = 0;
    /**
     * Passed to drawWrappedText on each paint. It grows while that call returns a positive value
     * and drops back to 0 otherwise.
     */
    private static int scrollCounter;

    private static String message;

    public static boolean isIdle() {
        if (state == 0) {
            return true;
        }

        return false;
    }

    /**
     * Replaces the text and recomputes icon visibility and height without touching state, so a
     * running banner just shows the new text. It measures against the screenWidth cached by the
     * last showDialog.
     */
    public static void show(String text) {
        showIcon = true;
        // The icon is dropped when findText's result exceeds the room right of the 101-pixel icon
        // column, or when a fixed height is set.
        if (screenWidth - 101 < GameState.resources.findText(2, text, (screenWidth - 101) - 12 - 3) || fixedHeight > 0) {
            showIcon = false;
        }

        if (fixedHeight > 0) {
            bannerHeight = fixedHeight;
        } else {
            bannerHeight = getDefaultHeight();
        }
        MessageBar.message = text;
    }

    public static void showDialog(int type, String text) {
        int messageId;
        screenWidth = GameState.screenWidth;
        screenHeight = GameState.screenHeight;
        if (fixedHeight > 0) {
            showIcon = false;
        } else {
            showIcon = true;
        }
        loadIcon();
        bannerHeight = 64;
        if (fixedHeight > 0) {
            bannerHeight = fixedHeight;
        }
        messageId = type;
        Sprite.drawLocked = false;

        // Both animations restart from their beginning: the icon fully off-screen and slideHeight
        // at the full banner height.
        scrollX = 101;
        slideHeight = MessageBar.bannerHeight;

        if (messageId == 1) {
            // Picks one of three strings per rank. For example, rank 2 gives ids 115
            // to 117.
            messageId = (109 + (3 * GameState.rank)) + MathUtil.randomRange(0, 2);
            MessageBar.message = GameState.resources.getString(messageId);
            if (GameState.rank == 0) {
                iconIndex = 1;
            } else if (GameState.rank == 1 || GameState.rank == 2) {
                iconIndex = 2;
            } else {
                // This reduces to iconIndex = rank.
                iconIndex = 3 + GameState.rank - 3;
            }
        } else {
            MessageBar.message = text;
            if (screenWidth - 101 < GameState.resources.findText(2, text, (screenWidth - 101) - 12 - 3)) {
                showIcon = false;
            }
            iconIndex = 0;
            scrollX = 101;
            slideHeight = MessageBar.bannerHeight;
        }
        // A banner still animating (1 or 2) carries on with the new text. An idle or finished one
        // restarts at state 1.
        switch (state) {
            case 0:
                state = 1;
                return;
            case 1:
            case 2:
                return;
            case 3:
                state = 1;
                return;
            default:
                return;
        }
    }

    public static void reset() {
        scrollX = 101;
        slideHeight = bannerHeight;
        state = 0;
        showIcon = true;
        fixedHeight = -1;
    }

    /**
     * Halving reaches 1 from any positive start. For example, slideHeight 64 goes 32, 16, 8, 4, 2,
     * 1 and the next tick moves to state 2; scrollX goes 101, 50, 25, 12, 6, 3, 1.
     */
    public static void tick() {
        if (state != 0) {
            switch (state) {
                case 1:
                    if (slideHeight == 1) {
                        state = 2;
                        return;
                    } else {
                        slideHeight >>= 1;
                        return;
                    }
                case 2:
                    if (scrollX == 1) {
                        state = 3;
                        return;
                    } else {
                        scrollX >>= 1;
                        return;
                    }
            }
        }
    }

    public static void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The caller's clip is saved above and restored at the end, so other drawing is
        // unaffected.
        g.setClip(0, GameState.screenHeight - bannerHeight, GameState.screenWidth, bannerHeight);
        if (state != 0) {
            g.setColor(0);
            if (state >= 1) {
                try {
                    GameState.rowSprite.frame = 1;
                    // The edge y is screenHeight - (bannerHeight + 1 - slideHeight). At height 64
                    // it starts at screenHeight - 1 and ends at screenHeight - 64 once slideHeight
                    // is 1.
                    GameState.rowSprite.drawFrame(g, 1, screenWidth >> 1, (screenHeight - ((bannerHeight + 1) - slideHeight)), 0, 0, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                g.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
            }
            if (state >= 2 && showIcon) {
                // The x reduces to -1 - scrollX, so the icon moves from -102 to -2.
                iconSprite.drawFrame(g, iconIndex, (-102 + (101 - scrollX)), screenHeight - bannerHeight, 0, 0, 0);
                g.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
            }
            g.drawLine(0, screenHeight - ((bannerHeight + 1) - slideHeight), screenWidth, screenHeight - ((bannerHeight + 1) - slideHeight));
            if (state == 3) {
                Sprite.drawLocked = false;
                int textWidth = screenWidth;
                int textX = screenWidth >> 1;
                if (showIcon) {
                    // With the icon shown, the text is centred in the width right of the column
                    // less 15 pixels. For example, a width of 240 gives 125 pixels centred at x
                    // 163.
                    textWidth = (screenWidth - 101) - 12 - 3;
                    textX = 101 + (textWidth >> 1);
                }
                // The y reduces to screenHeight - ((bannerHeight - 1) >> 1) and the height to
                // bannerHeight - 2. At height 64 that is screenHeight - 31 and 62.
                if (GameState.resources.drawWrappedText(2, 1, g, message, textX,
                        screenHeight - ((screenHeight - ((screenHeight - bannerHeight) + 1)) >> 1), textWidth,
                        screenHeight - (screenHeight - (bannerHeight - 2)), scrollCounter, true) > 0) {
                    scrollCounter++;
                } else {
                    scrollCounter = 0;
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void loadIcon() {
        // Loaded on the first dialog and cached for all later ones.
        if (iconSprite == null) {
            try {
                iconSprite = (Sprite) GameState.resources.getObject(8);
                iconSprite.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getDefaultHeight() {
        return 64;
    }

    public static void setFixedHeight(int height) {
        // Only heights under the 64 default are kept; anything else clears the override and brings
        // the icon back. The new height takes effect at the next show or showDialog.
        if (getDefaultHeight() > height) {
            fixedHeight = height;
        } else {
            fixedHeight = -1;
            showIcon = true;
        }
    }

    public static void setIcon(int index) {
        iconIndex = index;
    }
}
