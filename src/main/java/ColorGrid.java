/*
 * Keeps a 20 by 20 grid of colored cells and paints the used ones, plus a message band when a
 * message is set, onto a Graphics; log prints a line to standard output, with the exception's
 * stack trace when one is given. initGrid must run before paintGrid, because it allocates the
 * shared static arrays and sizes the cells from the canvas.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ColorGrid {

    private static int[] colors;
    private static boolean[] cellUsed;
    private static int cellWidth;
    private static int cellHeight;
    private static String message = null;

    public static final void initGrid() {
        colors = new int[400];
        cellUsed = new boolean[400];
        for (int i = 0; i < 400; i++) {
            colors[i] = 16777215;
            cellUsed[i] = false;
        }

        // 20 x 20 cells spread over the screen
        Displayable canvas = GameCanvas.getInstance();
        // Each cell leaves a 2-pixel gap and the grid a 2-pixel margin; a 240-pixel-wide canvas
        // gives (236 / 20) - 2 = 9.
        cellWidth = ((canvas.getWidth() - 4) / 20) - 2;
        cellHeight = ((canvas.getHeight() - 4) / 20) - 2;
    }

    public static final void log(int i, String s, Exception e) {
        if (i >= 0) {
            // A negative index prints the text without a class-name prefix.
            s = new StringBuffer().append(GameStrings.classNames[i]).append(": ").append(s).toString();
        }
        System.out.println(s);
        if (e != null) {
            e.printStackTrace();
        }
    }

    public static final void clearMessage() {
        message = null;
    }

    public static final void paintGrid(Graphics g) {
        for (int i = 0; i < 400; i++) {
            if (cellUsed[i]) {
                g.setColor(colors[i]);
                // Cell i sits at column i % 20 and row i / 20; with cellWidth 9, cell 21 starts at
                // x = 1 * 11 + 2 = 13.
                g.fillRect((i % 20) * (cellWidth + 2) + 2, (i / 20) * (cellHeight + 2) + 2, cellWidth, cellHeight);
            }
        }
        if (message != null) {
            final int W = GameState.screenWidth;
            final int H = GameState.screenHeight;
            g.setClip(0, 0, W, H);
            g.setColor(0);
            g.fillRect(0, cellHeight + 1, W, H / 10);
            g.setColor(65280);
            g.drawString(message, 5, cellHeight + 5, 0);
        }
    }
}
