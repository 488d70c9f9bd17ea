/*
 * Runs a puzzle screen as a level machine. update copies GameState.selectedIndex into
 * GameState.currentLevel, runs one step of that level and clears key state, and render draws
 * whatever the level shows. Level 0 is a paced loading sequence driven from render. Level 4 builds
 * a puzzle of two counters and three packed answer codes, level 5 steps the counter toward its
 * target, level 10 waits for a choice, and levels 8 and 9 show the result before returning to
 * level 4. A countdown timeout forces level 2, which leaves the screen through GameMidlet.manager.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardState extends GameScreen {

	// game state
	public int originX = 0;
	/**
	 * originX and originY hold the start pair drawn by the first counter, currentX and currentY
	 * the pair the second counter animates, and deltaX and deltaY the correct answer code.
	 */
	public int originY = 0;
	public int currentX = 0;
	public int currentY = 0;
	public int deltaX = 0;
	public int deltaY = 0;
	public int stepCount = 0;
	/**
	 * Shifts the two counters apart horizontally; only the wrong-answer path in level 10 sets it
	 * to 1, and levels 8 and 9 negate it every update.
	 */
	public int shakeOffset = 0;
	public int sampleIndex = 0;
	public int timer = 0;
	
    /**
     * Three answer codes, each packed as x << 8 plus y; moveIndex is the slot holding the correct
     * one.
     */
    public int moveCodes[] = new int[3];
    public int moveIndex = 0;
	
    // state variables
    public int targetX = 0;
    public int targetY = 0;
    
	// instance data
	private int[] rollValues;
	/**
	 * Advances by 25 per rendered frame in level 0; the loads are keyed to the exact values 25, 50
	 * and 75, so reset must restart it from 0.
	 */
	private int introTick = 0;

	
	// static loaded sprite
    public static Sprite loadedAsset = null;
	
    public BoardState() {
    	super(20);
    }

	/**
	 * Also puts the level and selected index back to 0, so every entry replays the loading intro.
	 */
	public void reset() {
		// allocate the random roll values
		this.rollValues = new int[4];

		MenuState.open();
		
		// reset game state
		this.stepCount = 0;
		this.shakeOffset = 0;
		this.introTick = 0;
		
		// reset level selection
		GameState.currentLevel = 0;
		GameState.selectedIndex = GameState.currentLevel;
		this.timer = Screens.introDelay;
    }
    
	public boolean isPaused() {
        return false;
    }

    /**
     * Unloads exactly the sounds loaded at intro tick 75 and the asset loaded at tick 25, so the
     * two lists must be kept in step.
     */
    public void release() {
    	// release local assets
    	loadedAsset = null;
    	GameState.assets.releaseAsset(19);
    	
		// free unused assets
    	SoundManager.unloadSound(2);
    	SoundManager.unloadSound(5);
		SoundManager.unloadSound(3);
    	SoundManager.unloadSound(4);
    	SoundManager.unloadSound(6);
    	SoundManager.unloadSound(13);
    	SoundManager.unloadSound(18);
    	SoundManager.unloadSound(15);
    	SoundManager.unloadSound(17);
    	SoundManager.unloadSound(19);
    	SoundManager.unloadSound(23);
    	SoundManager.unloadSound(21);
    	SoundManager.unloadSound(14);
    }

	public void clearOverlay() {
        SoftKeys.setKeys(-1, -5);
	}
    
	public void render(Graphics g) {
		// level: intro
		if(GameState.currentLevel == 0) {
			// Blanks the screen and does one loading step per frame, then at tick 100 moves to
			// screen 3; the progress bar gets the tick value before it advances.
			int w = 240;
			int h = 238;
			g.setColor(0);
			g.fillRect(0, 0, w, h);

			// loadedAsset is static, so it survives a new BoardState; the null check stops the
			// sprite being loaded twice, and release clears it.
			if(this.introTick == 25 && loadedAsset == null) {
				loadedAsset = (Sprite)GameState.assets.loadAsset(19);
				loadedAsset.load();
			}
			if(this.introTick == 50 && Screens.mapData == null) {
				Screens.setMapData((byte[])GameState.assets.loadAsset(41));
			}
			
			// tick 3: load all the sounds the game will need
			if(this.introTick == 75) {
				SoundManager.loadSound(2);
				SoundManager.loadSound(5);
				SoundManager.loadSound(3);
		    	SoundManager.loadSound(4);
		    	SoundManager.loadSound(6);
		    	SoundManager.loadSound(13);
		    	SoundManager.loadSound(18);
		    	SoundManager.loadSound(15);
		    	SoundManager.loadSound(17);
		    	SoundManager.loadSound(19);
		    	SoundManager.loadSound(23);
		    	SoundManager.loadSound(21);
		    	SoundManager.loadSound(14);
			}

			// end of sequence
			if(this.introTick == 100) {
				Screens.setScreen(3, 1);
			}
			
			// draw progress bar
			ProgressScreen.drawProgress(g, this.introTick);
			this.introTick += 25;
			
		// level 23: reset and leave to screen 3
		} else if(GameState.currentLevel == 23) {
			// Level 23 is handled here in render, not in update: it reopens the menu, resets the
			// countdown and moves to screen 3.
			MenuState.open();
			CountdownTimer.reset();
			Screens.setScreen(3, 1);
		
		// level: game
		} else {
			// get text height
			int fontHeight = GameState.assets.getInt(3);
			// With a font height of 16, rowHeight is 20, remaining is 122, spaceY is 47 and the
			// counters sit at y 74; the slots start at y 134, 154 and 174, and the hint text sits
			// at y 211.
			int rowHeight = fontHeight + 4;
			
			// draw header bar
			ScreenPainter.drawHeaderBar(g, GameState.assets.getString(5));
			CountdownTimer.draw(g);
			
			// draw the board for every level except 1, 2 and 3
			if((GameState.currentLevel != 3 && GameState.currentLevel != 2 && GameState.currentLevel != 1) || GameState.currentLevel == 8 || GameState.currentLevel == 9) {
				int remaining = 132 - (rowHeight >> 1);
				int spaceY = (remaining - 27) >> 1;
				int posX = 60;
				int posY = 27 + (spaceY);

				// draw state
				Screens.drawCounter(g, posX + this.shakeOffset, posY + 2, this.originX, this.originY, MenuState.menuSize);
				// The first counter is drawn at x 60 plus shakeOffset and the second at x 180
				// minus it, so a shake moves them in opposite directions.
				posX += (120 - this.shakeOffset);
				Screens.drawCounter(g, posX, posY + 2, this.currentX, this.currentY, MenuState.menuSize);

				// prompt boxes
				if((GameState.currentLevel == 8 || GameState.currentLevel == 9) || GameState.pauseTimeMs % 6 > 3) {
					// Outside the result levels the prompt blinks, drawn only when pauseTimeMs
					// modulo 6 is 4 or 5.
					GameState.fontSmall.drawAt(g, 2, 116, posY, 0, 0, 0);
				}
				
				// draw answer slots
				if(GameState.currentLevel == 10 || GameState.currentLevel == 8 || GameState.currentLevel == 9) {
					// Each slot unpacks its code: the high byte is passed as is and the low byte
					// times 5, so the code (1 << 8) + 6 is drawn with 1 and 30.
					for(int i = 0; i < 3; i++) {
						// draw slots
						Screens.drawSlot(g, 132 + (i * rowHeight) + 2, moveCodes[i] >> 8, ((moveCodes[i] & 0xff) * 5), (i == Screens.selectedSlot));
						
						// Touching a slot selects it and sets key 13, which update treats like key
						// 5 to confirm the choice in level 10.
						if(Keys.isPressed(24, 132 + (i * rowHeight) + 2, 192, rowHeight - 2)) {
							Screens.selectedSlot = i;
							KeyState.pressed[13] = true;
						}
					}
				}
				GameState.assets.drawText(2, 1, g, GameState.assets.getString(183), 120, 132 + rowHeight * 3 + 19, 220, 238, 1, true);
				
			// level 2
			} else if(GameState.currentLevel == 2) {
				ScreenPainter.drawMessageBox(g);

			// level 1
			} else if(GameState.currentLevel == 1) {
				Screens.drawScreen(g, false);
				
			// level 3
			} else {
				Screens.drawScreen(g, Screens.defaultScreen);
			}
			
			// status panel
			if(GameState.currentLevel == 8) {
				ScreenPainter.drawStatusPanel(g, true);
			} else if(GameState.currentLevel == 9) {
				ScreenPainter.drawStatusPanel(g, false);
			}
			
			// draw menu overlay
			if(GameState.currentLevel > 1) {
				MenuState.renderMenu(g);
			}
		}
	}

	public void update() {
		// selectedIndex is the requested level; a level chosen during this update runs, and
		// renders, only from the next update on. Keys are cleared after the switch, so each press
		// acts for one update.
		GameState.currentLevel = GameState.selectedIndex;

		// skip if level 2
        if(GameState.currentLevel != 2) {
        	// check for timeout
			if(CountdownTimer.tick()) {
				// On timeout the level jumps to 2 at once, with timer zeroed so level 2 counts its
				// 1500 ms from this frame.
				GameState.selectedIndex = 2;
				GameState.currentLevel = GameState.selectedIndex;
				
				this.timer = 0;
				SoftKeys.setKeys(-5, -5);
				MenuState.hideMenu();
			}
			MenuState.updateMenu();
		}
        
		// level
		switch(GameState.currentLevel) {
			// level: intro
			case 0:
				break;

			// level 1
			case 1:
				if(Screens.isIntroDone()) {
					GameState.selectedIndex = 3;
				}
				break;

			// level 2: time ran out
			case 2:
				// check for elapsed time or key press
				this.timer = (int)(this.timer + GameState.elapsedMs);
				// Level 2 ends after 1500 ms of accumulated elapsed time or on any key; with no
				// score the manager pops back, otherwise it switches to state 25 as a cleared
				// switch that also empties the stack.
				if(this.timer >= 1500 || KeyState.anyKeyPressed()) {
					if(GameState.score == 0) {
						GameMidlet.manager.popState(true);
					} else {
						GameMidlet.manager.switchTo(25, true, true);
					}
				}
				break;

			// level 3
			case 3:
				if(Screens.isTransitionDone()) {
					GameState.selectedIndex = 4;
				}
				break;

			// level: build a new puzzle
			case 4:
			{
				// menuSize is scaled by 9/100 to pick a map byte, so 500 gives index 45. Its high
				// nibble (state1) constrains the rolls, and its low nibble (code2) is how many of
				// the two pairs must have start above target. Byte 0x21 gives state1 2 and code2
				// 1; sign extension from the cast does not touch the masked nibbles.
				this.sampleIndex = MenuState.menuSize * 9 / 100;

				int i = (short)Screens.mapData[this.sampleIndex];

				int state1 = (i >> 4) & 0xf;
				int code2 = (i & 0xf);
				
				this.rollValues[0] = Rand.nextInt(0, 11);
				this.rollValues[1] = Rand.nextInt(0, 11);
				this.rollValues[2] = Rand.nextInt(1, 11) + this.rollValues[0];
				this.rollValues[3] = Rand.nextInt(0, 11);

				// state1 2 limits both start values to multiples of 3, and any state1 of 1 or more
				// puts the target x a multiple of 3 past the start x before the modulo.
				if(state1 == 2) {
					this.rollValues[0] = Rand.nextInt(0, 3) * 3;
					this.rollValues[1] = Rand.nextInt(0, 3) * 3;
				}

				if(state1 >= 1) {
					this.rollValues[2] = Rand.nextInt(1, 3) * 3 + this.rollValues[0];
				}

				// code2 3 forces equal y values and is then treated as 0, since equal values never
				// count as greater.
				if(code2 == 3) {
					this.rollValues[3] = this.rollValues[1];
					code2 = 0;
				}

				this.rollValues[2] = this.rollValues[2] % 12;

				// check counts the pairs whose start exceeds their target; swapping x start and
				// target flips the x comparison, and if the count still misses, both pairs are
				// swapped. Rolls 2, 5, 9, 5 with code2 1 give check 0; the x swap makes them 9, 5,
				// 2, 5 and check 1.
				int check = 0;
				if(this.rollValues[0] > this.rollValues[2]) {
					check++;
				}
				if(this.rollValues[1] > this.rollValues[3]) {
					check++;
				}
				if(code2 != check) {
					int diff = Math.abs((code2 - check));
					if(diff == 1) {
						Screens.swap(this.rollValues, 0, 2);
					}

					check = 0;
					if(this.rollValues[0] > this.rollValues[2]) {
						check++;
					}
					if(this.rollValues[1] > this.rollValues[3]) {
						check++;
					}
					if(code2 != check) {
						Screens.swap(this.rollValues, 0, 2);
						Screens.swap(this.rollValues, 1, 3);
					}
				}

				// Exchanging the x and y roles of both pairs leaves the count just computed
				// unchanged.
				if(Rand.nextInt(0, 1) == 0) {
					Screens.swap(this.rollValues, 0, 1);
					Screens.swap(this.rollValues, 2, 3);
				}
				
				this.originX = this.currentX = this.rollValues[0];
				this.originY = this.currentY = this.rollValues[1];
				this.targetX = this.rollValues[2];
				this.targetY = this.rollValues[3];

				// The answer is the per-axis distance modulo 12 with a borrow: when y wraps, 12 is
				// added to deltaY, one is taken from deltaX, and currentX starts one step ahead.
				// Start (5, 9) and target (7, 3) give deltaY 6, deltaX 1 and currentX 6.
				this.deltaX = (this.targetX - this.originX);
				this.deltaY = (this.targetY - this.originY);
				if(this.deltaY < 0) {
					this.deltaY += 12;
					this.deltaX--;
					
					this.currentX = (this.currentX + 1) % 12;
				}

				if(this.deltaX < 0) {
					this.deltaX += 12;
				}
				
				// The correct code goes into a random slot, and the two decoys fill the next two
				// slots cyclically.
				this.moveIndex = Rand.nextInt(0, 2);
				this.moveCodes[this.moveIndex] = (this.deltaX << 8) + this.deltaY;
				
				// two wrong answers for the other slots
				int decoyX1;
				// Each decoy changes one axis of the answer by a non-zero offset below 12 before
				// the modulo. While Rand.nextInt stays within its bounds, neither decoy equals the
				// answer, and the split offset ranges keep the two decoys apart.
				int decoyY1;
				int decoyX2;
				int decoyY2;
				if(Rand.nextInt(0, 1) == 0) {
					decoyX1 = this.deltaX;
					decoyY1 = this.deltaY + Rand.nextInt(1, 5);
					
					if(Rand.nextInt(0, 1) == 0) {
						decoyX2 = decoyX1;
						decoyY2 = this.deltaY + Rand.nextInt(6, 11);
					} else {
						decoyX2 = this.deltaX + Rand.nextInt(1, 11);
						decoyY2 = decoyY1;
					}
				} else {
					decoyX1 = this.deltaX + Rand.nextInt(1, 5);
					decoyY1 = this.deltaY;
					if(Rand.nextInt(0, 1) == 0) {
						decoyX2 = decoyX1;
						decoyY2 = this.deltaY + Rand.nextInt(1, 11);
					} else {
						decoyX2 = this.deltaX + Rand.nextInt(6, 11);
						decoyY2 = decoyY1;
					}
				}

				this.moveCodes[(this.moveIndex + 1) % 3] = (((decoyX1 % 12) << 8) + (decoyY1 % 12));
				this.moveCodes[(this.moveIndex + 2) % 3] = (((decoyX2 % 12) << 8) + (decoyY2 % 12));

				GameState.selectedIndex = 5;
				break;
			}

			// level: animate the counter to its target
			case 5:
				// Each update moves every unmatched axis one step forward modulo 12; once both
				// match, the slot selection is cleared and level 10 waits for input.
				if(this.targetX == this.currentX && this.targetY == this.currentY) {
					this.stepCount = 0;
					MenuState.menuStep = 0;
					
					Screens.selectedSlot = -1;
					GameState.selectedIndex = 10;
				
				} else {
					this.stepCount++;
					if(this.targetX != this.currentX) {
						this.currentX = ++this.currentX % 12;
					}

					if(this.targetY != this.currentY) {
						this.currentY = ++this.currentY % 12;
					}
				}
				break;
				
			// level: results (correct)
			// level: results (wrong)
			case 8:
			case 9:
				// Negating the offset every update makes the counters jitter; when
				// Screens.advanceFrame reports done, a new puzzle is built with no offset.
				this.shakeOffset = -this.shakeOffset;
				if(Screens.advanceFrame()) {
					GameState.selectedIndex = 4;
					this.shakeOffset = 0;
				}
				break;

			// level: input
			case 10:
			{
				Screens.sortTiles(Screens.tileOrder, 3);
				
				// handle key presses
				if(KeyState.pressed[5] || KeyState.pressed[13]) {
					// Key 5 or 13 confirms; Screens.isValidMove judges the choice against
					// moveIndex and picks level 8 or 9.
					if(Screens.isValidMove(this.moveIndex)) {
						GameState.selectedIndex = 8;
					} else {
						this.shakeOffset = 1;
						GameState.selectedIndex = 9;
					}
				}
				
				// handle menu selections
				if(GameState.paused) {
					// While paused, keys 18 and 19 pick level 9 or 8 directly; they are checked
					// after the confirm keys, so they win within the same update.
					if(KeyState.pressed[18]) {
						MenuState.setMusic(false);
						GameState.selectedIndex = 9;
					}

					if(KeyState.pressed[19]) {
						MenuState.setMusic(true);
						GameState.selectedIndex = 8;
					}

				}
				break;
			}
		}

		// clear input
		KeyState.clearAll();
	}

	/**
	 * GameManager calls this after a resume; past level 2 it switches to state 22 with no clear
	 * flags, so this screen is pushed on the stack and kept.
	 */
	public void exitState() {
		// initialize soft keys
        SoftKeys.setKeys(-5, -5);
        if(GameState.currentLevel > 2) {
            GameMidlet.manager.switchTo(22, false, false);
        }
	}
    
	
}
