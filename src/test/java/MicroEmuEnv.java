/*
 * Sets up MicroEmulator's device and an in-memory record store for tests that drive the game core
 * without launching a MIDlet. init builds an EmulatorContext whose display component, input
 * method, device display and font manager are fixed instances. It wraps that context in Common and
 * applies the same memory RMS and 240 by 260 resizable device that GameDriver passes on the
 * command line.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Installs MicroEmulator's headless device and an in-memory RMS, without starting a MIDlet. */
public final class MicroEmuEnv {
    private static Common common;

    public static synchronized void init() {
        // synchronized together with this check means that repeated calls from several test
        // classes build the context and Common only once.
        if (common != null)
            return;
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            // The device display is handed this same context, so it is backed by the other
            // instances above.
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Class.getResourceAsStream resolves names against this class, which sits in the
            // default package, so relative names are looked up from the classpath root.
            public InputStream getResourceAsStream(String name) {
                return MicroEmuEnv.class.getResourceAsStream(name);
            }

            // Returning false answers every platform request as not handled.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("240");
        params.add("260");
        // The device entry uses DeviceImpl.DEFAULT_LOCATION, and the device class is J2SEDevice,
        // set up with the parameters listed above.
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
    }
}
