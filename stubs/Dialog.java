import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the external "more games" promotion component, which is not part of this program.
 * It offers its two items unlocked, shows the text it is opened with on a plain screen, and
 * reports itself finished on the select or back key, so the promotion screens can run.
 */
public final class Dialog {
    private static String text = "";

    public static void show(MIDlet midlet, Display display, int width, int height) {
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean hasFirstItem() {
        return true;
    }

    public static boolean hasSecondItem() {
        return true;
    }

    public static boolean isFirstLocked() {
        return false;
    }

    public static boolean isSecondLocked() {
        return false;
    }

    public static void open(String s, int variant) {
        text = s == null ? "" : s;
    }

    public static void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(text, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public static void handlePointer(int x, int y, boolean released) {
    }

    /** Key 25 is select and 26 is back: either closes the component. */
    public static boolean handleKey(int key) {
        return key == 25 || key == 26;
    }
}
