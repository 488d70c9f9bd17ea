import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The game thread: owns the canvas, the frame renderer and the sound task, and each tick runs the
 * current panel, then any pending switch or back between the SceneManager slots.
 */
public final class GameCore extends GameThread {

	public static Display display;
	public boolean started = false;

	private GameCanvas canvas;
	private FrameRenderer renderer;
	private SoundStarter sound;

	private int current;
	private int next;

	private boolean destroyPending;
	private boolean clearStack;
	private boolean returning;
	private boolean resumePending = false;

	private Vector stack;

	public GameCore() {
		super(1);
		canvas = new GameCanvas();
		ColorGrid.initGrid();
		renderer = new FrameRenderer(canvas.bufferGraphics());
		sound = new SoundStarter();
		SceneManager.init(this);

		current = 0;
		next = -1;

		stack = new Vector();
		display = Display.getDisplay(GloftBRBO.getInstance());
		display.setCurrent(canvas);
	}

	public void start() {
		started = true;
		super.start();
	}

	/**
	 * Slot 0 is entered before the loop starts. The app is destroyed once the loop returns.
	 */
	public void run() {
		try {
			SceneManager.scenes[current].update();
			super.run();

			GloftBRBO.getInstance().destroyApp(true);
		} catch (Exception e) {
			ColorGrid.log(1, "error in core run()", e);
		}
	}

	/** Un-pauses, and makes the next tick call onExit on the current panel before its step. */
	public void resumeGame() {
		resumePending = true;
		super.resumeGame();
	}

	public void tick() {
		if (resumePending) {
			SceneManager.scenes[current].onExit();
			resumePending = false;
		}

		SceneManager.scenes[current].init();
		sound.tick();
		renderer.tick();

		if (next >= 0 && !SceneManager.scenes[current].isDone()) {
			if (destroyPending) {
				SceneManager.scenes[current].onHide();
				SceneManager.scenes[current] = null;
				destroyPending = false;
			}

			if (clearStack) {
				stack.removeAllElements();
				for (int i = 0; i < SceneManager.scenes.length; i++) {
					if (i != current && i != next) {
						if (SceneManager.scenes[i] != null) {
							SceneManager.scenes[i].onHide();
						}
						SceneManager.scenes[i] = null;
					}
				}
			}

			current = next;
			next = -1;

			// A panel reached through goBack keeps its data; any other target is entered anew.
			if (returning) {
				SceneManager.scenes[current].onShow();
			} else {
				SceneManager.scenes[current].update();
			}
		}
	}

	public int getCurrentSceneId() {
		return current;
	}

	/** The top of the back stack, or -1 when it is empty. */
	public int previousScreenId() {
		if (!stack.isEmpty()) {
			return ((Integer) stack.lastElement()).intValue();
		}
		return -1;
	}

	public boolean hasPending() {
		return next >= 0;
	}

	public boolean isPaused() {
		return paused;
	}

	public synchronized void switchTo(int id, boolean destroyCurrent, boolean clear) {
		clearStack = clear;
		// A destroyed panel is freed on the switch instead of being pushed, and the current slot
		// is never pushed twice in a row.
		if (destroyCurrent) {
			destroyPending = true;
		} else if (previousScreenId() != current) {
			stack.addElement(new Integer(current));
		}

		if (SceneManager.scenes[id] == null) {
			SceneManager.loadScene(id);
		}
		returning = false;
		next = id;
	}

	public void goBack(boolean destroyCurrent) {
		if (destroyCurrent) {
			destroyPending = true;
		}

		// With nothing to go back to, the loader starts over.
		if (stack.isEmpty()) {
			if (SceneManager.scenes[0] == null) {
				SceneManager.loadScene(0);
			}
			returning = false;
			next = 0;
			return;
		}

		int previous = ((Integer) stack.lastElement()).intValue();
		stack.removeElementAt(stack.size() - 1);
		// If the popped entry is the current slot, or the entry below is the same slot, no switch
		// happens and the current panel is kept.
		if (previous == current || previous == previousScreenId()) {
			destroyPending = false;
			return;
		}

		returning = true;
		next = previous;
	}

	/** Ends the loop; safe to call again from destroyApp. */
	public void exit() {
		next = -1;
		current = -1;

		stopThread();
	}
}
