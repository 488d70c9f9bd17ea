/*
 * Keeps a 20-by-20 grid of colored cells plus an optional status line for painting over the
 * screen, and prints console messages gated per state. initGrid must run before paintGrid, since
 * it allocates the cell arrays and derives the cell size from the canvas.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Debug grid overlay and console logging helpers.
 */
public final class DebugGrid {

    private static int[] cellColors;
    private static boolean[] cellFilled;
    private static int cellWidth;
    private static int cellHeight;
    private static String statusText = null;

    public static final void initGrid() {
        cellColors = new int[400];
        cellFilled = new boolean[400];
        for (int i = 0; i < 400; i++) {
            cellColors[i] = 16777215;
            cellFilled[i] = false;
        }
        Displayable displayable = GameCanvas.getInstance();
        // Four pixels of margin are shared among 20 columns, each with a 2-pixel gap; a 240-wide
        // canvas gives 236 / 20 = 11, so cells are 9 wide on an 11-pixel pitch.
        cellWidth = (displayable.getWidth() - 4) / 20 - 2;
        cellHeight = (displayable.getHeight() - 4) / 20 - 2;
    }

    public static final void logDebug(int stateId, String message) {
        if (StateNames.stateFlags[stateId]) {
            String formattedMsg = String.valueOf(System.currentTimeMillis()) + "," + StateNames.classNames[stateId] + ": " + message;
            System.out.println(formattedMsg);
        }
    }

    public static final void logError(int stateId, String message, Exception exception) {
        // A negative stateId skips both the flag check and the name prefix, so the message always
        // prints.
        if (stateId >= 0 && !StateNames.stateFlags[stateId]) {
            return;
        }
        if (stateId >= 0) {
            message = StateNames.classNames[stateId] + ": " + message;
        }
        System.out.println(message);
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    public static final void clearStatus() {
        statusText = null;
    }

    public static final void paintGrid(Graphics gfx) {
        for (int i = 0; i < 400; i++) {
            if (cellFilled[i]) {
                gfx.setColor(cellColors[i]);
                // Cell i sits in column i % 20 and row i / 20; cell 23 is column 3, row 1.
                gfx.fillRect((i % 20) * (cellWidth + 2) + 2, (i / 20) * (cellHeight + 2) + 2, cellWidth, cellHeight);
            }
        }
        if (statusText != null) {
            gfx.setClip(0, 0, 240, 298);
            gfx.setColor(0);
            gfx.fillRect(0, cellHeight + 1, 240, 29);
            gfx.setColor(65280);
            gfx.drawString(statusText, 5, cellHeight + 5, 0);
        }
    }
}
