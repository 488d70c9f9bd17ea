/*
 * On entry, reads the URL-OPERATOR property from the MIDlet, asks the platform to open it, then
 * calls openScreen(true) or exits the game.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class UrlScreen extends GameScreen {
    public UrlScreen() { super(42); }
    public final void enter() {
        String urlStr = null;
        try {
            // If either call throws, the trace is printed and the length check below sees whatever
            // urlStr holds.
            urlStr = ((MIDlet) GloftBRBO.getMidlet()).getAppProperty("URL-OPERATOR");
            ((MIDlet) GloftBRBO.getMidlet()).platformRequest(urlStr);
        } catch (final Exception e2) {
            final Exception ex = e2;
            e2.printStackTrace();
        }
        // A null or under-five-character value such as "abcd" leads to openScreen(true); any
        // longer value exits the game, even if platformRequest threw.
        if (urlStr == null || urlStr.length() < 5) {
            GameMidlet.instance.openScreen(true);
            return;
        }
        GameMidlet.instance.exitGame();
    }
    public final void exit()               { }
    public final boolean isFinished()      { return false; }
    public final void pause()              { }
    public final void resume()             { }
    public final void paint(final Graphics g) { }
    public final void update()                { }
}
