/*
 * Shows one resource text in a modal Dialog and closes when the Dialog reports it is done.
 * update() stops any sound and opens the Dialog with string 230 in a variant chosen from the
 * current language. render() only paints it, and init() feeds touch and key input into it each
 * call, returning to the previous scene once Dialog.handleKey returns true. The Dialog is shared
 * static state, so update() has to run before init() and render() act on an opened dialog.
 */
import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends Panel {
    public InfoScreen() {
        super(42);
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
    }

    public final void onExit() {
    }

    public final void onShow() {
    }

    public final void update() {
        // Maps languageIndex to a Dialog variant. It is not the identity: index 2 gives 3, and
        // index 5 gives 4. Any index outside 0..5 keeps variant 0.
        int textVariant = 0;
        switch (GameState.resources.languageIndex) {
            case 0:
                textVariant = 0;
                break;
            case 1:
                textVariant = 1;
                break;
            case 2:
                textVariant = 3;
                break;
            case 3:
                textVariant = 2;
                break;
            case 4:
                textVariant = 5;
                break;
            case 5:
                textVariant = 4;
                break;
            default:
                break;
        }

        // Sound is stopped before the Dialog opens, so nothing keeps playing behind the text.
        String s = GameState.resources.readStringEncoded(230, "ISO-8859-1");
        SoundManager.stopSound();
        Dialog.open(s, textVariant);
    }

    public final void render(Graphics g) {
        Dialog.paint(g);
    }

    public final void init() {
        // A touch in state 2 is passed with true and x shifted by one pixel. Every other touch
        // state is passed with false.
        if (TapRegion.touchState != 2) {
            Dialog.handlePointer(TapRegion.touchX, TapRegion.touchY, false);
        } else {
            Dialog.handlePointer(TapRegion.touchX + 1, TapRegion.touchY, true);
        }

        // Only the first pressed key in this chain counts, and several keys map to the same code.
        // For example, both 5 and 13 give 25. Key 18 gives 0, which is the same as no key pressed.
        int key = 0;
        if (KeyState.pressed[5]) {
            key = 25;
        } else if (KeyState.pressed[6]) {
            key = 25;
        } else if (KeyState.pressed[7]) {
            key = 26;
        } else if (KeyState.pressed[3]) {
            key = 23;
        } else if (KeyState.pressed[4]) {
            key = 24;
        } else if (KeyState.pressed[1]) {
            key = 21;
        } else if (KeyState.pressed[2]) {
            key = 32;
        } else if (KeyState.pressed[10]) {
            key = 21;
        } else if (KeyState.pressed[12]) {
            key = 23;
        } else if (KeyState.pressed[13]) {
            key = 25;
        } else if (KeyState.pressed[14]) {
            key = 24;
        } else if (KeyState.pressed[16]) {
            key = 32;
        } else if (KeyState.pressed[18]) {
            key = 0;
        }

        // A true result from the Dialog ends the screen through goBack(true).
        if (Dialog.handleKey(key)) {
            SceneManager.game.goBack(true);
        }

        // Clearing after handling stops the same press from acting again on the next call.
        KeyState.clear();
    }
}
