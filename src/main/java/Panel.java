/*
 * Base for screens: stores an integer code given at construction and leaves all lifecycle and
 * drawing behaviour to subclasses.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Panel {
    public int code;

    public Panel(int i) {
        code = i;
    }

    public abstract void init();

    public abstract void render(Graphics g);

    public abstract void update();

    public abstract void onShow();

    public abstract void onExit();

    public abstract void onHide();

    public abstract boolean isDone();
}
