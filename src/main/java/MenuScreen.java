/*
 * Hosts a Dialog whose content is resource string 230 decoded as ISO-8859-1. update opens it with
 * an index chosen from the current language, and render only paints it. init forwards touch and
 * key input to it on each call and goes back to the previous scene when Dialog.handleKey returns
 * true.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Panel {
    public MenuScreen() {
        super(42);
    }

    public final void update() {
        // Languages 2 and 3 swap their dialog index, as do 4 and 5, so language 2 opens index 3;
        // any language index outside 0..5 falls back to 0.
        int dialogIndex = 0;
        switch (GameState.resources.languageIndex) {
            case 0:
                dialogIndex = 0;
                break;
            case 1:
                dialogIndex = 1;
                break;
            case 2:
                dialogIndex = 3;
                break;
            case 3:
                dialogIndex = 2;
                break;
            case 4:
                dialogIndex = 5;
                break;
            case 5:
                dialogIndex = 4;
                break;
        }
        Dialog.open(GameState.resources.readStringEncoded(230, "ISO-8859-1"), dialogIndex);
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    public final void render(Graphics graphics) {
        Dialog.paint(graphics);
    }

    public final void init() {
        // A touchState of 2 is passed with the flag set and x moved one pixel right; every other
        // touch state is passed with the flag cleared.
        if (TapRegion.touchState != 2) {
            Dialog.handlePointer(TapRegion.touchX, TapRegion.touchY, false);
        } else {
            Dialog.handlePointer(TapRegion.touchX + 1, TapRegion.touchY, true);
        }
        // Only the first pressed key in this order sets the action, and several keys share a code;
        // with nothing pressed, or with key 18, the action stays 0.
        int action = 0;
        if (KeyState.pressed[5]) {
            action = 25;
        } else if (KeyState.pressed[6]) {
            action = 25;
        } else if (KeyState.pressed[7]) {
            action = 26;
        } else if (KeyState.pressed[3]) {
            action = 23;
        } else if (KeyState.pressed[4]) {
            action = 24;
        } else if (KeyState.pressed[1]) {
            action = 21;
        } else if (KeyState.pressed[2]) {
            action = 32;
        } else if (KeyState.pressed[10]) {
            action = 21;
        } else if (KeyState.pressed[12]) {
            action = 23;
        } else if (KeyState.pressed[13]) {
            action = 25;
        } else if (KeyState.pressed[14]) {
            action = 24;
        } else if (KeyState.pressed[16]) {
            action = 32;
        } else if (KeyState.pressed[18]) {
            action = 0;
        }
        if (Dialog.handleKey(action)) {
            SceneManager.game.goBack(true);
        }
        // Clearing the keys stops a press handled here from being seen again on the next call.
        KeyState.clear();
    }

    public final void onExit() {
    }
}
