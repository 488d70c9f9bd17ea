/*
 * Drives a bottom-of-screen message panel as a state machine in static fields: showMessage picks
 * text and icon and starts phase 1, tick advances the animation each frame, and render draws it.
 * Phase 0 is hidden, phase 1 slides the panel up, phase 2 slides the icon in, and phase 3 draws
 * scrolling text. showMessage must run before showText, because only it sets the screen size.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox {

    private static int textHeight;

    private static int h_dont_measure_this = -1;
    private static int phase = 0;

    private static String text;
    private static int iconIndex;
    private static int scrollPos;
    private static int fadeOffset;
    private static int pauseTicks;

    private static BitmapFont messageIcon;

    private static int screenWidth;
    private static int screenHeight;

    /**
     * True puts the icon on the left and the text in the 124-pixel column beside it (240 - 101 -
     * 15); false drops the icon and uses the full width.
     */
    private static boolean fits = true;

    public static boolean isHidden() {
        if (phase == 0) return true;
        return false;
    }

    public static void showText(String text2) {
        fits = true;

        // Any active height limit also forces the full-width layout.
        if (screenWidth - 101 < GameState.resources.measureText(2, text2, (screenWidth - 101) - 12 - 3) || h_dont_measure_this > 0) {
            fits = false;
        }

        if (h_dont_measure_this > 0)
            textHeight = h_dont_measure_this;
        else
            textHeight = getMaxHeight();

        text = text2;
    }

    public static void showMessage(int mode, String text2) { // mode: 1 shows a random hint, otherwise text2
        screenWidth = 240;
        screenHeight = 298;

        fits = true;
        if (h_dont_measure_this > 0) fits = false;

        loadIcon();
        textHeight = 64;

        if (h_dont_measure_this > 0) textHeight = h_dont_measure_this;

        int screenMode = mode;

        BitmapFont.layoutLocked = false;

        // GENERIC MESSAGE
        if (screenMode != 1) {
            text = text2;
            if (screenWidth - 101 < GameState.resources.measureText(2, text2, (screenWidth - 101) - 12 - 3)) fits = false;
            iconIndex = 0;
            fadeOffset = 101;
            scrollPos = textHeight;
        // HINT MESSAGE
        } else { int timerIndex = GameState.timeLeft;

            // Each timeLeft value owns three consecutive strings, e.g. timeLeft 2 gives base 115
            // plus the Rand.range(0, 2) offset.
            int hintIndex = 109 + (3 * timerIndex) + Rand.range(0, 2);
            text = GameState.resources.getString(hintIndex);

            if (timerIndex == 0) {
                iconIndex = 1;

            } else if (timerIndex == 1 || timerIndex == 2) {
                iconIndex = 2;

            } else {
                // This reduces to timerIndex, so timeLeft 4 shows icon 4.
                iconIndex = 3 + timerIndex - 3;
            }

        }

        fadeOffset = 101;
        scrollPos = textHeight;

        // Only a hidden or finished box restarts at phase 1; in phases 1 and 2 the phase is left
        // unchanged.
        switch (phase) {
        case 0:
            phase = 1;
            return;
        case 3:
            phase = 1;
            return;
        case 1:
        case 2:
        }
    }

    // Reset the message box.
    public static void reset() {
        fadeOffset = 101;
        scrollPos = textHeight;
        phase = 0;
        fits = true;
        h_dont_measure_this = -1;
    }

    public static void tick() {
        if (phase != 0) {
            switch(phase) {
            case 1:
                // Any positive start halves down to 1, e.g. 64, 32, 16, 8, 4, 2, 1.
                if (scrollPos == 1) {
                    phase = 2;
                } else
                    scrollPos >>= 1;
                break;

            case 2:
                // 101 halves to 50, 25, 12, 6, 3, 1, so render moves the icon's x from -102 to -2.
                if (fadeOffset == 1) {
                    phase = 3;
                } else
                    fadeOffset >>= 1;
                break;
            default:
                break;
            }
        }
    }

    public static void render(Graphics g) {
        int maxWidth, centerX;

        if (phase != 0) {
            g.setColor(0);
            if (phase >= 1) {
                try {
                    GameState.fontMenu.currentPage = 1;
                    // The panel top is screenHeight - (textHeight + 1 - scrollPos): 297 at the
                    // start and 234 once scrollPos is 1, with height 64.
                    GameState.fontMenu.drawFrameSet(g, 1, screenWidth>>1, screenHeight - ((textHeight + 1) - scrollPos), 0, 0, 0);

                } catch (Exception err) {
                    err.printStackTrace();

                }

                g.drawLine(0, screenHeight - ((textHeight + 1) - scrollPos), screenWidth, screenHeight - ((textHeight + 1) - scrollPos));
            }
            if (phase >= 2) {

                if (fits) {
                    messageIcon.drawFrameSet(g, iconIndex, -102 + (101 - fadeOffset), screenHeight - textHeight, 0, 0, 0);
                    g.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
                }

            }

            g.drawLine(0, screenHeight - ((textHeight + 1) - scrollPos), screenWidth, screenHeight - ((textHeight + 1) - scrollPos));

            if (phase == 3) {
                BitmapFont.layoutLocked = false;

                maxWidth = 0;

                if (fits) {
                    maxWidth = (screenWidth - 101) - 12 - 3;
                    centerX = 101 + (maxWidth >> 1);
                } else {
                    maxWidth = screenWidth;
                    centerX = screenWidth >> 1;
                }

                // At height 64 the text centres at y 298 - (63 >> 1) = 267 in a box 62 high, with
                // centerX 101 + 62 = 163 in the icon layout. pauseTicks counts consecutive frames
                // that returned a positive value and is passed back in.
                int drawingState = GameState.resources.drawScrollingText(2, 1, g, text, centerX, screenHeight - ((screenHeight - (screenHeight - textHeight + 1)) >> 1), maxWidth, screenHeight - (screenHeight - (textHeight - 2)), pauseTicks, true);
                if (drawingState > 0) {
                    pauseTicks++;
                } else
                    pauseTicks = 0;
            }
        }
    }

    private static void loadIcon() {
        // The icon loads once; after a failure it stays null and the next showMessage tries again.
        if (messageIcon == null) {
            try {
                messageIcon = (BitmapFont) GameState.resources.loadResource(8);
                messageIcon.init();

            } catch (Exception err) {
                err.printStackTrace();

            }
        }
    }


    public static int getMaxHeight() {
        return 64;
    }

    /**
     * Limits below 64 become the panel height on the next showMessage or showText and force full
     * width; larger limits clear it.
     */
    public static void setLimit(int limit) {
        if (getMaxHeight() > limit) {
            h_dont_measure_this = limit;
        } else {
            h_dont_measure_this = -1;
            fits = true;
        }
    }


    public static void setIconIndex(int index) {
    	iconIndex = index;
    }
}
