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
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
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

    public static void screenshot(String name) throws Exception {
        BufferedImage shot = (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext()
                .getDisplayComponent().getDisplayImage()).getImage();
        new File("target/screens").mkdirs();
        ImageIO.write(shot, "png", new File("target/screens/" + name + ".png"));
    }
}
