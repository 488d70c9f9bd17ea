/*
 * Drives the game's screen states from one loop thread: the constructor builds the canvas,
 * renderer, sound thread and state table, and run() enters state 0 before handing over to the
 * inherited loop. switchState() and resumePreviousState() only record a pending target. update3()
 * applies that target on a later tick by tearing down or exiting the current state, then entering
 * or resuming the new one. A Vector of earlier state ids lets a state be resumed without the
 * caller knowing where it came from.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class GameController extends GameThread {
	private GameCanvas canvas;
	private RenderScreen screenRenderer;
	private SoundPlayer timerThread;
	private int currentState;
	/**
	 * -1 means no switch is waiting; update3() consumes the value and resets it.
	 */
	private int pendingState;
	private int resumeState;
	private boolean destroyCurrent;
	private boolean clearStack;
	private boolean returningToPrevious;
	/**
	 * Integer ids of states left without being destroyed, most recent last; switchState() never
	 * pushes the same id twice in a row.
	 */
	private Vector stateStack;
	/**
	 * Set by resumeApp() so that the first tick after a resume calls reset() on the current state.
	 */
	private boolean firstUpdate = false;

	public GameController()
	{
		super(1);
		this.canvas = new GameCanvas();
		DebugGrid.initGrid();

		this.screenRenderer = new RenderScreen(this.canvas.currentGraphics);
		this.timerThread = new SoundPlayer();
		Engine.createStates2(this);
		this.currentState = 0;
		this.pendingState = -1;
		this.resumeState = -1;
		this.stateStack = new Vector();

		Display.getDisplay(GloftBRBO.getInstance()).setCurrent(this.canvas);
	}

	public final void run()
	{
		try
		{
			this.timerThread.start();
			// The initial state gets its entry update() here because no switch leads into it.
			Engine.states[this.currentState].update();
			super.run();

			DebugGrid.logDebug(this.debugTag, "Terminating threads");

			// The sound thread is stopped and joined only after the loop returns, so no background
			// thread is left when the app is destroyed.
			this.timerThread.shutdown();
			this.timerThread.join();

			GloftBRBO.getInstance().destroyApp(true);
		}
		catch (Exception e)
		{
			DebugGrid.logError(1, "error in Engine Core / run()", e);
		}
	}

	public final void pauseApp()
	{
		super.pauseApp();
		this.timerThread.pause();
	}

	public final void resumeApp()
	{
		this.firstUpdate = true;
		super.resumeApp();

		this.timerThread.resume();
	}

	public final void update3()
	{
		DebugGrid.logDebug(this.debugTag, new StringBuffer().append("update(), current state = ").append(StateNames.stateLabels[this.currentState]).toString());
		if (this.firstUpdate)
		{
			Engine.states[this.currentState].reset();
			this.firstUpdate = false;
		}
		Engine.states[this.currentState].enter2();

		this.screenRenderer.update2();

		// A requested switch waits while the current state reports isDone(), and is applied on the
		// first tick where it does not.
		if ((this.pendingState >= 0) && (!Engine.states[this.currentState].isDone()))
		{
			if (this.destroyCurrent)
			{
				// A destroyed state's slot is nulled, so switchState() has to build it again
				// before it can be entered.
				Engine.states[this.currentState].handleInput();
				Engine.states[this.currentState] = null;
				this.destroyCurrent = false;
			}
			else
			{
				Engine.states[this.currentState].exit();
			}

			if (this.clearStack)
			{
				this.stateStack.removeAllElements();
				// Every other slot is released too; current is skipped because it was handled just
				// above, and pending because it is about to run.
				for (int i = 0; i < 30; i++)
				{
					if ((i != this.currentState) && (i != this.pendingState))
					{
						if (Engine.states[i] != null)
						{
							Engine.states[i].handleInput();
						}

						Engine.states[i] = null;
					}
				}
			}

			this.currentState = this.pendingState;
			this.pendingState = -1;

			// A state reached through resumePreviousState() keeps its data and gets resume2(); any
			// other target gets update() as a fresh entry.
			if (this.returningToPrevious)
			{
				Engine.states[this.currentState].resume2();
			}
			else
			{
				Engine.states[this.currentState].update();
			}
		}
	}

	public final int getCurrentState()
	{
		return this.currentState;
	}

	public final int peekPreviousState()
	{
		int previousState;
		if (!this.stateStack.isEmpty())
		{
			// Reads the top without popping it, so the stack is unchanged.
			previousState = ((Integer) this.stateStack.lastElement()).intValue();
		}
		else
		{
			previousState = -1;
		}

		return previousState;
	}

	public final synchronized void switchState(int stateId, boolean destroyCurrent, boolean clearStack)
	{
		DebugGrid.logDebug(this.debugTag, new StringBuffer().append("state_switchTo(i_state=").append(StateNames.stateLabels[stateId]).append(")").toString());
		this.clearStack = clearStack;
		// A destroyed state is not pushed, so it cannot be resumed later. Example: with stack [2]
		// and current 5, switchState(7, false, false) gives [2, 5].
		if (destroyCurrent)
		{
			this.destroyCurrent = true;
		}
		else if (peekPreviousState() != this.currentState)
		{
			Integer previousState = new Integer(this.currentState);
			this.stateStack.addElement(previousState);
		}

		// Targets are built lazily, so a slot nulled by an earlier destroy or stack clear is
		// rebuilt here.
		if (Engine.states[stateId] == null)
		{
			Engine.createState(stateId);
		}
		this.returningToPrevious = false;
		this.pendingState = stateId;
	}

	public final void resumePreviousState(boolean destroyCurrent)
	{
		DebugGrid.logDebug(this.debugTag, "state_resumePrevious()");
		if (destroyCurrent)
		{
			this.destroyCurrent = true;
		}
		// With nothing saved, state 0 becomes the target and destroyCurrent keeps the value set
		// above.
		if (this.stateStack.isEmpty())
		{
			this.pendingState = 0;
			return;
		}

		this.resumeState = ((Integer) this.stateStack.lastElement()).intValue();
		this.stateStack.removeElementAt(this.stateStack.size() - 1);

		// When the popped entry equals the current state or the new top, no switch is scheduled and
		// the destroy request is dropped.
		if ((this.resumeState == this.currentState) || (this.resumeState == peekPreviousState()))
		{
			this.destroyCurrent = false;
			this.resumeState = -1;
			return;
		}
		// Example: stack [2, 5], current 7: 5 is popped and the new top is 2; neither matches, so
		// 5 becomes pending and update3() calls its resume2().
		this.returningToPrevious = true;

		this.pendingState = this.resumeState;
		this.resumeState = -1;
	}

	public final void terminateApp()
	{
		DebugGrid.logDebug(this.debugTag, "state_terminateApp()");
		// All three indices go to -1, so no switch is pending when stopThread() is called.
		this.pendingState = (this.currentState = this.resumeState = -1);
		stopThread();
	}
}
