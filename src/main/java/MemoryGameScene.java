/*
 * Runs a path-memory game: a random walk of arrows over a 5x4 grid of 43 px cells is played back,
 * and the player repeats it with direction keys or by tapping around the last cell. A state number
 * in Globals.selectedIndex is copied into Globals.currentLevel at the start of each update, and
 * both update and drawFrame branch on it: 0 loads assets behind a progress bar, 1 and 3 wait for
 * transitions, 4 builds a path from Progress.difficulty, 5 and 6 show it, 7 and 8 take input, 9
 * and 10 show the result and return to 4, and 2 ends the game when TimeLimit runs out. flags,
 * moves, backMoves and visited are scratch state shared by path building, drawing and input
 * checking.
 */
import javax.microedition.lcdui.Graphics;

public final class MemoryGameScene extends GameScreen {
	/**
	 * Bits 1 to 4 are indexed by the same direction codes stored in moves, so hasFlag(moves[i])
	 * asks whether that direction is still free.
	 */
	private boolean hasFlag( int bit )
	{
		return ( flags & 1 << bit ) != 0;
	}
	private void setFlag( int bit )
	{
		flags |= 1 << bit;
	}
	private void clearFlag( int bit )
	{
		flags &= ~( 1 << bit );
	}

	public MemoryGameScene()
	{
		super( 22 );
	}
	
	public final void resetState()
	{
		textX = 120;
		textY = 119;
		gridOriginX = 10;
		gridOriginY = 43;
		Progress.reset( );
		timer = 0;
		loadTick = 0;
		// Starts in state 0, the loading state.
		Globals.currentLevel = Globals.selectedIndex = 0;
		
		waitTimer = Transition.initialTimer;
	}
	public final boolean isOver()
	{
		return false;
	}
	public final void loadAssets()
	{
		// Drops the arrow sprite and these sounds; state 0 in drawFrame fetches object 26 and
		// loads the same sound ids again.
		arrowSprite = null;

		Globals.resources.releaseObject( 26 );
		Media.unload( 2 );
		Media.unload( 5 );
		Media.unload( 3 );
		Media.unload( 4 );
		Media.unload( 6 );
		Media.unload( 13 );
		Media.unload( 18 );
		Media.unload( 15 );
		Media.unload( 17 );
		Media.unload( 19 );
		Media.unload( 23 );
		Media.unload( 21 );
		Media.unload( 14 );
	}
	public final void resetKeys()
	{
        SoftKeys.setKeys( -1, -5 );
	}
	public final void leaveScene()
	{
		SoftKeys.setKeys( -5, -5 );

		// Leaving from any state after 2 switches to scene 22, the id this class passes to its
		// superclass.
		if ( Globals.currentLevel > 2 ) {
			App.instance.switchScene( 22, false, false );
		}
	}
	public final void drawFrame( Graphics g )
	{
		Painter.drawHeaderBar( g, Globals.resources.getString( 6 ) );

		// Start cell in pixels: cells are 43 px apart from origin (10, 43), so cell (2, 1) is
		// drawn at (96, 86).
		drawX = gridOriginX + startX * 43;
		drawY = gridOriginY + startY * 43;

        switch ( Globals.currentLevel ) {
			case 0:
                g.setColor( 0x0 );
                g.fillRect( 0, 0, 240, 238 );

				// Loading is spread over frames: loadTick grows by 25 per frame, so the sprite is
				// fetched on the second frame, the sounds on the third and the transition starts
				// on the fifth, with the bar drawn at 0, 25, 50, 75 and 100.
				if ( loadTick == 25 ) {
					arrowSprite = ( AnimSprite ) Globals.resources.getObject( 26 );
					arrowSprite.init( );
				}
				if ( loadTick == 50 ) {
					Media.load( 2 );
					Media.load( 5 );
					Media.load( 3 );
					Media.load( 4 );
					Media.load( 6 );
					Media.load( 13 );
					Media.load( 18 );
					Media.load( 15 );
					Media.load( 17 );
					Media.load( 19 );
					Media.load( 23 );
					Media.load( 21 );
					Media.load( 14 );
				}
				if ( loadTick == 100 ) {
					Transition.start( 3, 1 );
				}
				
				LoadingBar.draw( g, loadTick );

				loadTick += 25;
				break;

			case 2:
				Painter.drawMessageBox( g );
				break;

			case 3:
				Transition.draw( g, Transition.visible );
				break;

			case 5:
				Globals.resources.drawText( 3, 3, g, Globals.resources.getString( 195 ), textX, textY, 1 );
				break;
									  
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				// Frame 4 marks the start cell; the loop then walks drawX and drawY along the
				// first currentStep moves, drawing arrow frame moves[index] - 1 in each cell
				// reached, and stops early at a 0 move.
				arrowSprite.drawFrame( g, 4, drawX, drawY, 0, 0, 0 );

				index = 0;
				while ( index < currentStep  &&  moves[index] != 0 ) {
					switch ( moves[index] ) {
						case 1:
							drawX -= 43;
							break;
						case 2:
							drawX += 43;
							break;
						case 3:
							drawY -= 43;
							break;
						case 4:
							drawY += 43;
							break;
					}

					// During playback only the latest visibleSteps arrows appear, the oldest of
					// them in palette 1 unless the whole path is visible; e.g. with pathLength 6,
					// visibleSteps 4 and currentStep 6, arrows 2 to 5 show and arrow 2 uses
					// palette 1.
					if ( Globals.currentLevel == 6 ) {
						if ( currentStep - index <= visibleSteps ) {
							if ( currentStep - index == visibleSteps  &&  visibleSteps != pathLength ) {
								arrowSprite.paletteIndex = 1;
							} else {
								arrowSprite.paletteIndex = 0;
							}
							arrowSprite.drawFrame( g, moves[index] - 1, drawX, drawY, 0, 0, 0 );
						}

					} else {
						arrowSprite.paletteIndex = 0;
						arrowSprite.drawFrame( g, moves[index] - 1, drawX, drawY, 0, 0, 0 );
					}

					++index;
				}

				// a pointer press in a 53x63 strip above, below, left or right of the last cell
				// sets direction key 1, 2, 3 or 4
				if ( Pointer.isPressed( drawX - 5, drawY - 63, 53, 63 ) ) { Keys.pressed[ 1 ] = true; }
				// The strips hang off the last cell reached, and the keys they set are read by the
				// next update, which compares them with backMoves.
				if ( Pointer.isPressed( drawX - 5, drawY + 43, 53, 63 ) ) { Keys.pressed[ 2 ] = true; }
				if ( Pointer.isPressed( drawX - 63, drawY - 5, 63, 53 ) ) { Keys.pressed[ 3 ] = true; }
				if ( Pointer.isPressed( drawX + 43, drawY - 5, 63, 53 ) ) { Keys.pressed[ 4 ] = true; }

				if ( Globals.currentLevel == 8  ||
					 Globals.currentLevel == 7 ) {
						g.setColor( 0x0000ff00 );
				}

				if ( Globals.currentLevel == 7 ) {
					Globals.resources.drawText( 3, 3, g, Globals.resources.getString( 196 ), textX, textY, 1 );
				}
				break;

			case 23:
				Progress.reset( );
				TimeLimit.reset();
				Transition.start( 3, 1 );
				break;

			default:
				break;
		}

		// The title bar and time limit appear in every state after loading, the progress display
		// from state 2 on.
		if ( Globals.currentLevel > 0 ) {
			Painter.drawTitleBar( g, Globals.resources.getString( 6 ) );
			TimeLimit.draw( g );

			if ( Globals.currentLevel > 1 ) {
				Progress.draw( g );
			}


			if ( Globals.currentLevel == 1 ) {
				Transition.draw( g, false );

			}
			if ( Globals.currentLevel == 9 ) {
				Painter.drawStatusPanel( g, true );
				return;
			}
			if ( Globals.currentLevel == 10 ) {
				Painter.drawStatusPanel( g, false );
			}
		}
	}

	public final void update()
	{
		Globals.currentLevel = Globals.selectedIndex;
		// The time limit runs in every state but 2; when TimeLimit.tick reports it expired, the
		// game jumps to the end state with blank soft keys and waitTimer restarted.
		if ( Globals.currentLevel != 2 ) {
			if ( TimeLimit.tick() ) {
				Globals.selectedIndex = 2;
				Globals.currentLevel = 2;
				waitTimer = 0;
				SoftKeys.setKeys( -5, -5 );
				Progress.stop();
			}
			Progress.update();
		}
		
		// State 7 lasts at most 500 ms or until a key, then input continues in state 8; the key
		// that ends it is still checked in the switch below.
		if ( Globals.currentLevel == 7 ) {
			timer += Globals.elapsedMs;
			if ( timer > 500  ||  Keys.anyPressed() ) {
				timer = 0;
				Globals.selectedIndex = 8;
			}
		}

		switch ( Globals.currentLevel ) {
			case 1:
				if ( Transition.introFinished() ) {
					Globals.selectedIndex = 3;
				}
				break;

			case 2: {
				waitTimer += Globals.elapsedMs;

				// The end state waits 1500 ms or a key, then goes back if nothing was scored and
				// to scene 25 otherwise.
				if ( waitTimer >= 1500  ||  Keys.anyPressed()  ) {
					if ( Globals.score == 0 ) {
						App.instance.goBack( true );
					} else {
						App.instance.switchScene( 25, true, true );
					}
				}
				break;
			}

			case 3:
				if ( Transition.readyFinished() ) {
					Globals.selectedIndex = 4;
				}
				break;

			case 4: {
				// Difficulty sets path length, how many trailing arrows stay visible during
				// playback and the ms per playback step; e.g. difficulty 21 gives length 5, 5 - 9
				// / 9 = 4 visible and 500 - 15 * 9 = 365 ms, and difficulty 40 gives length 6, all
				// 6 visible and 470 ms.
				int difficulty = Progress.difficulty;

				if ( difficulty < 12 ) {
					pathLength = 4;
					// Below 12, difficulty / 12 is 0, so all four steps stay visible.
					visibleSteps = pathLength - difficulty / 12;
					stepDelay = 600 - 20 * difficulty; // init step speed
				} else if ( difficulty < 37 ) {
					pathLength = 5;
					if ( difficulty > 29 ) {
						visibleSteps = 3;
						stepDelay = 260;
					} else {
						visibleSteps = pathLength - ( difficulty - 12 ) / 9;
						stepDelay = 500 - 15 * (difficulty - 12);
					}
				} else if ( difficulty < 53 ) {
					pathLength = 6;
					visibleSteps = pathLength - ( difficulty - 37 ) / 6;
					stepDelay = 500 - 10 * (difficulty - 37);
				} else if ( difficulty < 69 ) {
					pathLength = 7;
					visibleSteps = pathLength - ( difficulty - 53 ) / 4;
					stepDelay = 400 - 10 * (difficulty - 53);
				} else if ( difficulty < 84 ) {
					pathLength = 8;
					visibleSteps = pathLength - ( difficulty - 69 ) / 3;
					stepDelay = 300 - 5 * (difficulty - 69);
				} else {
					pathLength = 9;
					visibleSteps = pathLength - ( difficulty - 84 ) / 2;
					stepDelay = 200;
				}
				
				// maze generation algorithm
				clearFlag( 0 );
				// Builds a self-avoiding random walk of pathLength steps; if the walk reaches a
				// cell with no unvisited neighbour, the whole attempt is discarded and redone from
				// a new start, until bit 0 is set on the last step.
				while ( !hasFlag( 0 ) ) {
					index = 0;
					while ( index < 9 ) { // reset moves[] and backMoves[]
						moves[index] = 0;
						backMoves[index] = 0;
						++index;
					}
					index = 0;
					while ( index < 5 * 4 ) {
						visited[index / 4][index % 4] = 0; // reset visited[]
						++index;
					}
					// visited is indexed [x][y] over 5 columns and 4 rows, matching the bounds
					// used here.
					startX = cursorX = Util.random( 0, 5 - 1 ); // starting location
					startY = cursorY = Util.random( 0, 4 - 1 );
					visited[cursorX][cursorY] = 1;
					
					index = 0;
					while ( index < pathLength ) {
						clearFlag( 5 );
						clearFlag( 1 );
						clearFlag( 2 );
						clearFlag( 3 );
						clearFlag( 4 );
						// Bits 1 to 4 mark free neighbours left, right, up and down, the same
						// codes used in moves.
						if ( cursorX > 0  &&  visited[cursorX - 1][cursorY] == 0 ) {
							setFlag( 1 );
						}
						if ( cursorY > 0  &&  visited[cursorX][cursorY - 1] == 0 ) {
							setFlag( 3 );
						}
						if ( cursorX < 5 - 1  &&  visited[cursorX + 1][cursorY] == 0 ) {
							setFlag( 2 );
						}
						if ( cursorY < 4 - 1  &&  visited[cursorX][cursorY + 1] == 0 ) {
							setFlag( 4 );
						}
						
						// possibly repeat the previous move if its direction is still free
						if ( index > 0  &&  hasFlag( moves[index - 1] ) ) {
							// Keeps going straight when Util.random(0, 99) falls below 30 -
							// difficulty / 5 (below 20 at difficulty 50); otherwise the previous
							// direction is struck out so the walk must turn.
							if ( Util.random( 0,  99 ) < 30 - difficulty / 5 ) {
								moves[index] = moves[index - 1];
								backMoves[index] = backMoves[index - 1];
								switch ( moves[index - 1] ) {
									case 1:
										cursorX -= 1;
										break;
									case 2:
										cursorX += 1;
										break;
									case 3:
										cursorY -= 1;
										break;
									case 4:
										cursorY += 1;
										break;
								}
								visited[cursorX][cursorY] = 1;
								if ( index == pathLength - 1 ) {
									setFlag( 0 );
								}
								++index;
								continue;
							}
							switch ( moves[index - 1] ) {
								case 1:
									clearFlag( 1 );
									break;
								case 2:
									clearFlag( 2 );
									break;
								case 3:
									clearFlag( 3 );
									break;
								case 4:
									clearFlag( 4 );
									break;
							}
						}
						
						if ( !hasFlag( 1 )  &&  !hasFlag( 3 )  &&  !hasFlag( 2 )  &&  !hasFlag( 4 ) ) {
							break; // dead end, start over
						}

						// Draws random directions until one whose bit is set; at least one is,
						// since the dead-end check above passed.
						while ( !hasFlag( 5 ) ) {
							switch ( Util.random( 0, 4 - 1 ) ) {
								case 0:
									if ( hasFlag( 1 ) ) {
										moves[index] = 1;
										// backMoves holds the direction key for each move: key 3
										// for left, 4 for right, 1 for up and 2 for down, matching
										// the pointer strips drawn around the last cell.
										backMoves[index] = 3;
										setFlag( 5 );
										cursorX -= 1;
									}
									break;
									
								case 1:
									if ( hasFlag( 2 ) ) {
										moves[index] = 2;
										backMoves[index] = 4;
										setFlag( 5 );
										cursorX += 1;
									}
									break;
								
								case 2:
									if ( hasFlag( 3 ) ) {
										moves[index] = 3;
										backMoves[index] = 1;
										setFlag( 5 );
										cursorY -= 1;
									}
									break;
									
								case 3:
									if ( hasFlag( 4 ) ) {
										moves[index] = 4;
										backMoves[index] = 2;
										setFlag( 5 );
										cursorY += 1;
									}
									break;
							}
							// Marking here inside the retry loop does no harm, because until a
							// move is picked the cursor has not moved and its cell is already
							// marked.
							visited[cursorX][cursorY] = 1;
						}
						
						if ( index == pathLength - 1 ) {
							setFlag( 0 );
						}
						
						++index;
					}
				}

				// Playback begins with the first arrow shown; currentStep then counts the arrows
				// drawn.
				currentStep = 1; // display current length/sequence
				timer = 0;
				
				Globals.selectedIndex = 5;
				timer = 0;
				break;
			}

			case 5:
				timer += Globals.elapsedMs;
				if ( timer > 500 ) {
					timer = 0;
					Globals.selectedIndex = 6;
				}
				break;

			case 6:
				timer += Globals.elapsedMs;

				// Each stepDelay ms reveals one more arrow; after the last, currentStep goes to 0
				// and from then on counts correct inputs.
				if ( timer > stepDelay ) { // step speed
					timer = 0;
					++currentStep;

					if ( currentStep > pathLength ) {
						currentStep = 0;
						Globals.selectedIndex = 7;
						
						Progress.inputTime = 0;
					}
				}
			break;

			case 7:
			case 8: { // game mode
				if ( Keys.pressed[ 2 ]  ||  Keys.pressed[ 1 ]  ||  Keys.pressed[ 3 ]  ||  Keys.pressed[ 4 ]  ) {
					// A key matching backMoves[currentStep] advances; reaching pathLength wins the
					// round.
					if ( Keys.pressed[ backMoves[currentStep] ] ) { // DETECT CORRECT BUTTONS
						++currentStep;
						if ( currentStep >= pathLength ) {
							Globals.selectedIndex = 9;
							Progress.addResult( true );
							timer = 0;
						}
					} else {
						// A wrong key overwrites moves[currentStep] with the direction pressed and
						// extends currentStep, so drawFrame shows the player's wrong arrow after
						// the correct ones.
						if ( Keys.pressed[3] ) {
							moves[currentStep] = 1;
						} else if ( Keys.pressed[4] ) {
							moves[currentStep] = 2;
						} else if ( Keys.pressed[1] ) {
							moves[currentStep] = 3;
						} else if (  Keys.pressed[2] ) {
							moves[currentStep] = 4;
						} else {
							moves[currentStep] = 0;
						}
						++currentStep; // extra length

						Globals.selectedIndex = 10;
						Progress.addResult( false );
						timer = 0;
					}
				}

				// While paused, key 18 forces a lost round and key 19 a won one.
				if ( Globals.paused ) {
					if ( Keys.pressed[18] ) {
						Progress.addResult( false );
						Globals.selectedIndex = 10;
					}
					if ( Keys.pressed[19] ) {
						Progress.addResult( true );
						Globals.selectedIndex = 9;
					}
				}
			break; }

			case 9:
			case 10:
				// Both result states return to state 4 for a fresh path once the result transition
				// ends.
				if ( Transition.resultFinished() ) {
					Globals.selectedIndex = 4;
				}
				break;

			default:
				break;
		}

		// Keys, including those set by the pointer strips in drawFrame, are cleared once per
		// update.
		Keys.clear();
	}

	// game mode
	private AnimSprite arrowSprite;
	private int visibleSteps; // number of trailing steps shown
	private int pathLength;
	private int stepDelay; // speed
	private int currentStep; // current level (length)
	private int flags; // bit 0: path complete, bits 1-4: free directions, bit 5: move chosen
	private int cursorX, cursorY;
	private int index;
	/**
	 * Nine slots cover the longest path of 9 steps; entries hold direction codes 1 to 4, with 0
	 * for none.
	 */
	private int[] moves = new int[9];
	private int[] backMoves = new int[9];
	private int[][] visited = new int[5][4];
	private int drawX, drawY;
	private int timer;
	private int startX, startY;
	private int waitTimer;
	private int textX, textY;
	private int gridOriginX, gridOriginY;
	private int loadTick;
}
