import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts GloftBRBO under MicroEmulator's Headless host in this JVM and drives it like a player. */
public final class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--rms", System.getProperty("rms", "memory"), "--quit", "--appclassloader", "system",
                "--resizableDevice", "240", "260", "--propertiesjad", "src/main/jad/GloftBRBO.jad", "GloftBRBO" });
        for (int i = 0; i < 200 && (SceneManager.game == null || display() == null); i++)
            Thread.sleep(50);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static int scene() {
        return SceneManager.game.getCurrentSceneId();
    }

    /** Waits until the current slot is id; fails after the given time. */
    public static void waitFor(int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (scene() != id) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("expected slot " + id + " but slot " + scene() + " is current");
            Thread.sleep(20);
        }
    }

    /** Holds a key long enough for a tick to read it, as a player would. */
    public static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        Thread.sleep(160);
        display().keyReleased(keyCode);
        Thread.sleep(120);
    }

    public static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(160);
        display().pointerReleased(x, y);
        Thread.sleep(120);
    }

    /** Presses the key until the slot changes to id. */
    public static void pressUntil(int keyCode, int id, int tries) throws Exception {
        for (int i = 0; i < tries && scene() != id; i++)
            press(keyCode);
        waitFor(id, 3000);
    }

    /** The value of a screen's own field, read the way a debugger would. */
    public static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static int field(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    /** Waits until the current screen's own state field has the value. */
    public static void waitState(String name, int value) throws Exception {
        for (int i = 0; i < 150 && field(SceneManager.scenes[scene()], name) != value; i++)
            Thread.sleep(20);
        if (field(SceneManager.scenes[scene()], name) != value)
            throw new AssertionError(name + " never became " + value + " in slot " + scene());
    }

    /** Presses the key until the current screen's own field reaches the value. */
    public static void pressUntilField(int keyCode, String name, int value) throws Exception {
        Panel screen = SceneManager.scenes[scene()];
        for (int i = 0; i < 10 && field(screen, name) < value; i++)
            press(keyCode);
        if (field(screen, name) < value)
            throw new AssertionError(name + " never reached " + value + " in slot " + scene());
    }

    /** Opens the main-menu entry at the given position (0 brain test, 1 training, 2 chart ...). */
    public static void menu(int position) throws Exception {
        waitFor(19, 5000);
        waitState("state", 2);
        for (int i = 0; i < 11; i++)
            press(UP);
        for (int i = 0; i < position; i++)
            press(DOWN);
        press(FIRE);
    }

    /**
     * Plays the mini-game in the slot through its instructions and countdown, then runs its clock
     * down to the last half second and waits for the game to leave the slot.
     */
    public static void playToTheEnd(int slot) throws Exception {
        waitFor(slot, 5000);
        long end = System.currentTimeMillis() + 20000;
        while (GameState.state < 4 && GameState.state != 2) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("slot " + slot + " stuck in state " + GameState.state);
            if (GameState.state == 1)
                press(FIRE);
            Thread.sleep(50);
        }
        CountdownTimer.elapsedMillis = CountdownTimer.durationSeconds * 1000 - 500;
        while (scene() == slot) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("slot " + slot + " did not end; state " + GameState.state);
            Thread.sleep(50);
        }
    }

    public static void screenshot(String name) throws Exception {
        BufferedImage shot = (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext()
                .getDisplayComponent().getDisplayImage()).getImage();
        new File("target/screens").mkdirs();
        ImageIO.write(shot, "png", new File("target/screens/" + name + ".png"));
    }
}
