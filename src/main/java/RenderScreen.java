/*
 * Draws one frame per update2 call: it renders the current state and the debug grid, forces the
 * canvas to repaint, then updates frame timing in GameState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RenderScreen extends GameThread {

    public Graphics graphics;

    public RenderScreen(Graphics g) {
        super(2);
        graphics = g;
    }

    public final void update2() {
        DebugGrid.logDebug(threadId, "update()");

        // With no graphics yet, this call only fetches them from the canvas, and drawing starts on
        // the next call.
        if (graphics == null) {
            graphics = GameCanvas.getInstance().currentGraphics;
        } else {
            if (Engine.app.getCurrentIndex() >= 0) {
                Engine.states[Engine.app.getCurrentIndex()].render(graphics);
            }
            DebugGrid.paintGrid(graphics);
            Canvas cv = GameCanvas.getInstance();
            cv.repaint();
            cv.serviceRepaints();
            GameState.pauseStartMs++;
            GameState.lastTickMs = GameState.lastFrameMs;
            GameState.lastFrameMs = System.currentTimeMillis();
            // startTimeMs gets the gap between the last two frames.
            GameState.startTimeMs = GameState.lastFrameMs - GameState.lastTickMs;
        }
    }
}
