/*
 * Drives the game's screens as a state machine over GameMidlet.states, on the GameThread loop.
 * Each tick runs the current state's update, then ticks the sound overlay and resource loader,
 * then applies any transition that switchTo or popState queued in nextState. A stack of state
 * indices records where popState returns to. Flags set by each request decide whether the old
 * state is released, whether other states are freed, and whether the new state is reset or only
 * has its overlay cleared.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class GameManager extends GameThread {

	private DisplayHolder canvas;
	private ResourceLoader resourceLoader;
	private SoundPlayerTask overlay;
	
	private int currentState;
	private int nextState;
	private int previousState;

	private boolean popPending;
	private boolean clearStack;
	private boolean restoring;
	
	private Vector stateStack;
	private boolean pendingExit = false;

	public GameManager() {
        super(1);

		// create canvas and resource manager
		this.canvas = new DisplayHolder();
		MessageGrid.reset();
		this.resourceLoader = new ResourceLoader(this.canvas.getCanvas());
		this.overlay = new SoundPlayerTask();
		
		// initialize state machine
		GameMidlet.register(this);
		
		// State 0 is current from the start; nextState -1 means no transition is pending.
		this.currentState = 0;
		this.nextState = -1;
		this.previousState = -1;

		// create the state stack and show MIDlet
		this.stateStack = new Vector();
        Display.getDisplay(GloftBRBO.getInstance()).setCurrent(this.canvas);
	}

	public void run() {
		try { 
			// The first state is reset before the loop starts, and the application is destroyed
			// once the loop returns; any exception is logged.
			GameMidlet.states[this.currentState].reset();
	        super.run();
	        
			GloftBRBO.getInstance().destroyApp(true);
		} catch(Exception ex) {  
			MessageGrid.logMessage(1, "error in Gloft Core / run()", ex);
		}	
	}
	
    public void pause() {
    	// pause background thread
        super.pause();
    }

    public void resume() {
    	// A resume only sets a flag; the next tick calls the current state's exitState on the game
    	// thread, before its update.
    	this.pendingExit = true;
    	
    	// resume background thread
        super.resume();
    }

    public void tick() {
    	

        if(this.pendingExit) {
        	GameMidlet.states[this.currentState].exitState();
        	this.pendingExit = false;
        }
        	
        // update state
    	GameMidlet.states[this.currentState].update();
        this.overlay.tick();
        this.resourceLoader.update();
        
        // handle task switching
        if(this.nextState >= 0 && !GameMidlet.states[this.currentState].isPaused()) {
        	// Reached only when a transition is pending and the current state is not paused, after
        	// that state has already updated this tick; a discarded state is released and its slot
        	// emptied first.
        	if(this.popPending) {
        		GameMidlet.states[this.currentState].release();
        		GameMidlet.states[this.currentState] = null;
        		this.popPending = false;
        	}
    		
    		if(this.clearStack) {
        	    this.stateStack.removeAllElements();
    			// A clearing switch empties the stack and releases every state slot from 0 to 30
    			// except the outgoing and incoming ones.
    			for(int i = 0; i < 31; i++) {
    	    		if(i != this.currentState && i != this.nextState) {
    	        		if(GameMidlet.states[i] != null) {
    	        			GameMidlet.states[i].release();
    	        		}
    	        		GameMidlet.states[i] = null;
    	        	}
    	        }
    		}

    		this.currentState = this.nextState;
        	this.nextState = -1;
        	
        	// A state restored by popState keeps its data and only has its overlay cleared; a
        	// state entered through switchTo is reset.
        	if(this.restoring) {
        		GameMidlet.states[this.currentState].clearOverlay();
        	} else {
            	GameMidlet.states[this.currentState].reset();
        	}
        }
    }
    
    public int getCurrentState() {
        return this.currentState;
    }

    public int peekPreviousState() {
        int i;
        
        if(!this.stateStack.isEmpty()) { 
            i = ((Integer)this.stateStack.lastElement()).intValue();
        } else {
            i = -1;
        }
        return i;
    }
    
    /**
     * isCleared discards the current state instead of pushing it; otherwise the state is pushed
     * unless it is already on top, so repeated switches from one state add one entry. The target
     * is created on demand, and doClear is stored on every call.
     */
    public synchronized void switchTo(int i, boolean isCleared, boolean doClear) {
        Integer integer;
        this.clearStack = doClear;
        if(isCleared) {
            this.popPending = true;
        } else if(this.peekPreviousState() != this.currentState) {
            integer = new Integer(this.currentState);
            this.stateStack.addElement(integer);
        }
        
        if(GameMidlet.states[i] == null) {
        	GameMidlet.createState(i);
        }
        this.restoring = false;
        this.nextState = i;
    }

    /**
     * With an empty stack the fallback is state 0, and a popPending set here still releases the
     * current state.
     */
    public void popState(boolean isCleared) {
    	if(isCleared) {
    		this.popPending = true;
    	}
	
    	// check if the state stack is empty
        if(this.stateStack.isEmpty()) {
            this.nextState = 0;
            return;
        }

        // restore the state on top of the stack
        this.previousState = ((Integer)this.stateStack.lastElement()).intValue();
        this.stateStack.removeElementAt(this.stateStack.size() - 1);
        // If the popped entry is the current state, or the entry below is the same state, no switch
        // happens and the current state is kept instead of released.
        if(this.previousState == this.currentState || this.previousState == this.peekPreviousState()) {
        	// duplicate entry: stay in the current state
        	this.popPending = false;
        	this.previousState = -1;
        	return;
        }

        this.restoring = true;
        this.nextState = this.previousState;
        this.previousState = -1;
    }

    /**
     * Marks every state index as none and stops the thread loop.
     */
    public void reset() {
    	this.nextState = -1;
        this.currentState = -1;
        this.previousState = -1;
        
        stop();
    }
}
