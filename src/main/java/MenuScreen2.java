/*
 * Runs a two-phase start screen: an intro text band for a fixed number of painted frames, then a
 * choice between two options that sets GameState.soundEnabled and switches the scene. update
 * resets all state and derives the layout from the font and screen height. render paints the
 * current phase, counts elapsedTicks and maps taps to a selection or a confirm key. init advances
 * the phase and reads key flags. Most fields are static and shared; only selectedIndex belongs to
 * the instance.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends Panel {

    public static int chosenOption;
    public int selectedIndex;
    public static long elapsedTicks;
    public static int phase;
    public static int itemSpacing;
    public static int panelHeight;

    public static int titleTextId;
    public static int optionOneTextId;
    public static int optionTwoTextId;

    public MenuScreen2() {
        super(16);
    }

    public final void update() {
        chosenOption = 0;
        selectedIndex = 0;
        elapsedTicks = 0L;
        phase = 0;
        titleTextId = 222;
        optionOneTextId = 223;
        optionTwoTextId = 224;
        int lineHeight = 2 + GameState.resources.setTextToOne(2);
        itemSpacing = lineHeight + lineHeight / 2;
        // Two item spacings plus 8 - screenHeight / 120 lines; with setTextToOne(2) at 12
        // (lineHeight 14, itemSpacing 21) on a 320-high screen, that is 42 + 6 * 14 = 126.
        panelHeight = 2 * itemSpacing + (8 - GameState.screenHeight / 120) * lineHeight;
    }

    /**
     * Never reports done; the only exit in this class is the scene switch in init.
     */
    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
        TouchButtons.setButtonCodes(-5, -5);
        KeyState.clear();
    }

    public final void onShow() { }

    public final void render(Graphics to) {
        final int W = GameState.screenWidth;
        final int H = GameState.screenHeight;

        to.setColor(0);
        to.fillRect(0, 0, W, H);

        if (phase == 0) {
            int y = (H - panelHeight) / 2;
            to.setColor(16750848);
            // The band is H - 2y tall, which equals panelHeight when H - panelHeight is even and
            // is one more otherwise.
            to.fillRect(0, y, W, H - y * 2);
            to.setColor(0);
            to.drawLine(0, y + 1, W, y + 1);
            to.drawLine(0, H - y - 2, W, H - y - 2);
            GameState.resources.drawWrappedText(2, 1, to, GameState.resources.getString(220), W / 2, H / 2, 7 * W / 8, H - y * 2, 0, true);

            // elapsedTicks counts painted frames, so the timing of the phase change in init
            // depends on how often render runs.
            ++elapsedTicks;
            // Menu sprites are loaded once the intro text has been shown for a frame
            if (GameState.menuSprite == null && elapsedTicks > 1L) {
                // introSprite loads together with menuSprite, and only while menuSprite is still
                // null.
                GameState.introSprite = (Sprite) GameState.resources.getObject(37);
                GameState.introSprite.init();
                int[] frameIds = {6, 7};
                // languageIndex 1, 2 and 4 replace the default frames 6 and 7 with 4 and 5, 2 and
                // 3, or 8 and 9.
                if (GameState.resources.languageIndex == 1) {
                    frameIds[0] = 4;
                    frameIds[1] = 5;
                }
                if (GameState.resources.languageIndex == 2) {
                    frameIds[0] = 2;
                    frameIds[1] = 3;
                }
                if (GameState.resources.languageIndex == 4) {
                    frameIds[0] = 8;
                    frameIds[1] = 9;
                }
                GameState.menuSprite = (Sprite) GameState.resources.getObject(38);
                GameState.menuSprite.setPart(0, frameIds[0], frameIds[0], -1);
                GameState.menuSprite.setPart(0, frameIds[1], frameIds[1], -1);
                GameState.menuSprite.setPart(0, 0, 0, -1);
                GameState.menuSprite.setPart(0, 1, 1, -1);
            }
        } else {
            int t = (H - panelHeight) / 2;
            to.setColor(16750848);
            to.fillRect(0, t, W, panelHeight);
            to.setColor(0);
            to.drawLine(0, t + 1, W, t + 1);
            to.drawLine(0, t + panelHeight - 1 - 1, W, t + panelHeight - 1 - 1);
            int titleY = t + itemSpacing;
            GameState.resources.drawWrappedText(2, 1, to, GameState.resources.getString(titleTextId), W / 2, titleY + itemSpacing, W, panelHeight / 3, 0, true);

            int optsY = titleY + itemSpacing * 2;
            to.setColor(6710886);
            int hiY = -1;
            // The highlight bar moves down by one itemSpacing for the second option.
            if (selectedIndex == 1) {
                hiY = itemSpacing - 1;
            }
            to.fillRect(0, optsY + hiY - 1, W, itemSpacing - 2 * 2);
            GameState.resources.drawText(2, 3, to, GameState.resources.getString(optionOneTextId), W / 2, optsY, 17);
            optsY += itemSpacing;
            GameState.resources.drawText(2, 3, to, GameState.resources.getString(optionTwoTextId), W / 2, optsY, 17);

            // This box covers option one, since optsY has already advanced; tapping the unselected
            // option only selects it, while tapping the selected one in touch state 2 sets key 13,
            // which init treats as a confirm.
            if (TapRegion.hitTest(0, optsY - itemSpacing - 2, W, itemSpacing - 2 * 2)) {
                if (selectedIndex == 0) {
                    if (TapRegion.touchState == 2) {
                        KeyState.pressed[13] = true;
                    }
                } else {
                    selectedIndex = 0;
                }
                TapRegion.clearTouch();
            }
            if (TapRegion.hitTest(0, optsY - 2, W, itemSpacing - 2 * 2)) {
                if (selectedIndex == 1) {
                    if (TapRegion.touchState == 2) {
                        KeyState.pressed[13] = true;
                    }
                } else {
                    selectedIndex = 1;
                }
                TapRegion.clearTouch();
            }
            TouchButtons.paint(to);
        }
    }

    public final void init() {
        if (phase == 0) {
            // Switch from the intro text to the option list after enough ticks
            if ((elapsedTicks * 1000L) / 15L > 4000L) {
                phase = 1;
                TouchButtons.setButtonCodes(-3, -5);
                return;
            }
        } else {
            if (KeyState.pressed[5] || KeyState.pressed[13] || KeyState.pressed[6]) {
                KeyState.clear();
                // Index 1 turns sound off and index 0 turns it on; chosenOption copies the index.
                if (selectedIndex == 1) {
                    chosenOption = 1;
                } else {
                    chosenOption = 0;
                }
                if (selectedIndex == 1) {
                    GameState.soundEnabled = false;
                } else {
                    GameState.soundEnabled = true;
                }
                SceneManager.game.switchTo(4, true, false);
            }
            // With two options, every navigation key simply toggles the index; the keys are
            // cleared so one press moves the selection only once.
            if (KeyState.pressed[1] || KeyState.pressed[10] || KeyState.pressed[2] || KeyState.pressed[16]) {
                selectedIndex = (selectedIndex + 1) % 2;
                KeyState.clear();
            }
        }
    }

    public final void onExit() { }
}
