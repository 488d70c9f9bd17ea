/*
 * A memory puzzle panel. A row of up to six candidate cards sits on a middle bar, a grid of card
 * indices is shown above it, and the player rebuilds that grid below it one cell at a time by
 * choosing cards. init is the per-tick state machine: it copies GameState.nextState into
 * GameState.state and acts on it. render draws whatever that state shows and, in state 0, also
 * performs staged loading. Both share the card ids, layout, step and scroll offset, and update
 * puts the panel back into loading state 0.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleScene extends Panel {

	/**
	 * Sprite frame ids of the candidate cards. Only the first count entries are used, and count
	 * never exceeds six.
	 */
	private int[] cardIds = new int[6];
	/**
	 * Card index into cardIds for each grid cell, row by row. A 3 by 4 grid uses all 12 entries.
	 */
	private int[] layout = new int[12];
	private int rows;
	private int cols;
	private int baseIndex;
	private int range;
	private int count;
	private int selected;
	/**
	 * Number of grid cells already rebuilt correctly, which is also the index of the cell being
	 * asked for.
	 */
	private int step;
	private int cellWidth;
	private int cellHeight;
	/**
	 * Horizontal slide of the board. A value of 1 means at rest and maxOffset means off screen;
	 * state 5 halves it and state 10 doubles it.
	 */
	private int scrollOffset;
	private int maxOffset;
	private int timer;
	private Sprite spriteSheet;
	private int frame;

	private int topMargin;
	
	/**
	 * Rewinds to loading state 0 with frame 0, so the next renders repeat the staged loading.
	 */
	public final void update()
	{
		frame = 0;
		GameState.state = 0;
		GameState.nextState = 0;
	}


	public boolean isDone()
	{
	
		
		return false;
		
	}

	public void onHide()
	{
		// Drops the sheet and flags shared assets for reload; state 0 fetches the sheet again at
		// frame 40.
		spriteSheet = null;
		GameState.assetsDirty = true;
	}

	public void onShow()
	{
		TouchButtons.setButtonCodes(-1, -5);
		
	}
	
	public PuzzleScene() {
		super(26);
	}

	/**
	 * Runs at loading frame 20. Starting scrollOffset at the screen width places the board fully
	 * off screen, so state 5 can slide it in.
	 */
	private void setupBoard() {
		maxOffset = GameState.screenWidth;
		topMargin = 10;
		Pacer.reset();
		scrollOffset = ( maxOffset);
		cellWidth = 26;
		cellHeight = 26;
		timer = MenuScreen3.countdownStart;
		
	}

	public final void render(Graphics g) {
		// Half the middle bar height; the two grids are placed relative to this and to half the
		// grid height.
		int spaceY = (cellHeight + 4) >> 1;
		int offsetY = (rows * cellHeight) >> 1;
		int topY =  (((GameState.screenHeight - 27) >> 1) - spaceY) >> 1 ;
		topY -= 3;
		int startX;
		int y;
		boolean showBorder;
		// Grid borders appear only in states 6 to 9, while the board is at rest or showing a
		// result.
		showBorder = GameState.state == 6 || GameState.state == 7 || GameState.state == 8 || GameState.state == 9;
		if (GameState.state != 0) 
		{
			HudPainter.drawHeaderBar(g, GameState.resources.getString(10));
			CountdownTimer.drawCountdown(g);
		}
		// State 23 restarts both timers and hands back to the countdown menu without drawing the
		// board.
		if (GameState.state == 23) 
		{
			Pacer.reset();
			CountdownTimer.reset();
			MenuScreen3.setNextState( 3, 1);
			return;
		}
		if (GameState.state == 0) 
		{
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			// Each render adds 20 to frame, which spreads loading over several renders: board
			// setup at 20, sprite sheet at 40, sounds and level assets at 60, and the switch to
			// state 3 at 100.
			if (frame == 20) 
				setupBoard();
			
			if (frame == 40) 
			{
				spriteSheet = (Sprite)GameState.resources.getObject(20);
				spriteSheet.init();
			}
			if (frame == 60) 
			{
				SoundManager.preloadSound(2);
				SoundManager.preloadSound(5);
				SoundManager.preloadSound(3);
				SoundManager.preloadSound(4);
				SoundManager.preloadSound(6);
				SoundManager.preloadSound(13);
				SoundManager.preloadSound(18);
				SoundManager.preloadSound(15);
				SoundManager.preloadSound(17);
				SoundManager.preloadSound(19);
				SoundManager.preloadSound(23);
				SoundManager.preloadSound(21);
				SoundManager.preloadSound(14);
			}
			if (frame == 60)
				HudPainter.reloadLevelAssets();
			
			if (frame == 100)
				MenuScreen3.setNextState( 3, 1);
			
			LoadingOverlay.drawProgress(g, frame);
			frame += 20;
		} 
		else if (GameState.state == 3 || GameState.state == 2 || GameState.state == 1)
		{
			// States 1 to 3 draw shared screens instead of the board. State 2 is also where init
			// waits after the countdown runs out.
			if (GameState.state == 2) 
				HudPainter.drawLoadingBox(g);
			
			else if (GameState.state == 1) 
				MenuScreen3.drawMain(g, false);
			
			else
				MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
			
		}else
		{
			g.setColor(HudPainter.barColor);
			g.fillRect( 0,(GameState.screenHeight - 27 >> 1) - spaceY + 27 - topMargin, GameState.screenWidth, cellHeight + 4);
			int tileIndex = 0;
			
			// pattern to memorize, above the middle bar
			y = 27 + topY - offsetY - topMargin;
			// Centres the grid. For example, a width of 240 with 4 columns of 26 gives startX =
			// 120 - 52 = 68.
			startX = GameState.screenWidth / 2 - ((cols * cellWidth) >> 1);
			if(showBorder)
			{
				g.setColor(HudPainter.barColor);	
				g.drawRect(startX - 1, y - 1, 1 + (cols * cellWidth), 1 + (rows * cellHeight));
				
			}
			for (int r = 0; r < rows; r++) 
			{
				int x = startX;
				
				int tilt;
				// Even rows shift by 1 - scrollOffset and odd rows by scrollOffset - 1, so rows
				// slide in from alternate sides and line up once the offset reaches 1. For
				// example, an offset of 120 moves even rows 119 pixels left.
				if((r & 1) == 0)
					tilt = 1 - scrollOffset;
				else
					tilt = -1 +scrollOffset;
				
				
			
				for (int c = 0; c < cols; c++) 
				{
						// layout gives the candidate index for the cell, and cardIds turns that
						// index into a sprite frame.
						spriteSheet.drawFrame(g, cardIds[layout[tileIndex++]], x + tilt, y, 0, 0, 0);
						x += cellWidth;
				}
				
				y += cellHeight;
			}
			y = (((GameState.screenHeight - 27 >> 1) - spaceY) + 27 + 2) - topMargin;
			// Centres count cards with 2-pixel gaps. For example, 3 cards of 26 span 78 + 4 = 82
			// pixels, so startX is half the screen minus 41.
			startX = GameState.screenWidth / 2 - ((count * cellWidth) + (2 * (count - 1)) >> 1);
			
			// The candidate row moves with the board: it enters from the left in states 4 and 5
			// and leaves to the right in state 10.
			if (GameState.state == 5 || GameState.state == 4) 
			{
				startX += 1 - scrollOffset;
			}
			else if (GameState.state == 10)
			{
				startX += scrollOffset - 1;
			}
			int realX = startX;
			for (int i = 0; i < count; i++) 
			{
				if (i == selected && GameState.state != 10 && GameState.state != 5) 
				{
					
					g.setColor(0x3EEF2E);
					g.fillRect(realX - 2, y - 2, cellWidth + 4, cellHeight + 4);
					HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, realX + (cellWidth >> 1), y + cellHeight + 2 + 10 , 0, -1, 8);
					HudPainter.drawAndTouchButton( GameState.arrowSprite, g, 1, realX + ((cellWidth) >> 1), (y - 2) - 10, 0, 1, 8);
			
				}
				spriteSheet.drawFrame(g, cardIds[i], realX, y, 0, 0, 0);
				// Tapping a card selects it. When touchState is 2, the tap also sets key 13, so
				// the next init confirms the choice exactly as a key press would.
				if(TapRegion.hitTest(realX - 2, y - 2, cellWidth + 4, cellHeight + 4))
				{
					selected = i;
					if(TapRegion.touchState == 0x2)
						KeyState.pressed[13] = true;
					
					TapRegion.clearTouch();
						
				}
				realX += cellWidth + 2;
			}
			if(GameState.state != 10 && GameState.state != 5)
			{
				HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 2, GameState.screenWidth - 17, (27 + (GameState.screenHeight  -27>> 1) - topMargin), -1, 0, 8);
				HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 3,17, (27 + (GameState.screenHeight  -27>> 1) - topMargin), 1, 0, 8);
			}

			
			int n = 0;
			// answer grid, below the middle bar
			y = (((GameState.screenHeight - 27 >> 1) + spaceY) + 27 + topY - offsetY - topMargin + 5) ;
			startX = GameState.screenWidth / 2 - ((cols * cellWidth) >> 1);
			if(showBorder)
			{
				g.setColor(HudPainter.barColor);	
				g.drawRect(startX - 1, y - 1, 1 + (cols * cellWidth), 1 + (rows * cellHeight));
				
			}

			for (int r = 0; r < rows; r++) 
			{
				int x = startX;
				int tilt;
				
				if((r & 1) == 0)
					tilt = 1 - scrollOffset;
				else
					tilt = -1 + scrollOffset;

				for (int c = 0; c < cols; c++) 
				{
					// Cells before step show the confirmed cards, the cell at step is the green
					// question mark, and later cells form a grey checkerboard based on the parity
					// of row and column.
					if (n < step)
					{
						spriteSheet.drawFrame(g, cardIds[layout[n]], x + tilt, y, 0, 0, 0);
					} else if (n == step) 
					{
						g.setColor(0x3EEF2E);
						g.fillRect(x + tilt, y, cellWidth, cellHeight);
						GameState.resources.drawText(3, 0, g, "?", x + (cellWidth >> 1) + tilt, y + (cellHeight >> 1), 3);
						} else 
						{
							if(((r ^ c ) & 1) != 0)
								g.setColor(0xD7D7D7);
							else
								g.setColor(0xB7B7B7);
							
							g.fillRect(x + tilt, y, cellWidth, cellHeight);
						}
					n++;
					x += cellWidth;
				}
				y += cellHeight;
			}
			y += cellHeight;
			GameState.resources.drawText(2, 1, g, GameState.resources.getString(246), GameState.screenWidth / 2, y - 2, 3);
		}
		
		if (GameState.state > 1) 
		{
			Pacer.draw(g);
		}
		// State 8 draws the overlay with true after a completed grid, and state 9 draws it with
		// false after a wrong card, matching the states chosen in init case 7.
		if (GameState.state == 8) 
		{
			HudPainter.drawStatusOverlay(g, true);
			return;
		}
		else if (GameState.state == 9) 
		{
			HudPainter.drawStatusOverlay(g, false);
		}
	}

	
	/**
	 * Takes the state requested on the last tick, checks the countdown and handles that state. It
	 * then clears key input so each press is acted on only once.
	 */
	public final void init() {
		GameState.state = GameState.nextState;
		if (GameState.state != 2) {
			// When the countdown reports true, play stops. State 2 then waits for 1500 ms of
			// frameDelta or a key press before leaving the panel.
			if (CountdownTimer.tick()) {
				GameState.nextState = 2;
				GameState.state = 2;
				timer = 0;
				TouchButtons.setButtonCodes(-5, -5);
				Pacer.saveState();
			}
			Pacer.advance();
		}
		switch (GameState.state) {
			case 2:
				timer = (int)(timer + GameState.frameDelta);
				if ((timer < 1500 && !KeyState.anyPressed())) {
					break;
				}
				// gameMode 0 goes back to the previous scene; any other mode switches to scene 25.
				if (GameState.gameMode == 0) {
					SceneManager.game.goBack(true);
				} else
					SceneManager.game.switchTo(25, true, true);
				break;
			case 4:
				// build a new pattern sized by the current level
				int rawLevel = Pacer.level << 12;
				int ranged = rawLevel / 21557;
				int level = ranged + 1;
				int tier = level / 3;

				if (tier < 5) {
					rows = 2;
					cols = 1 + tier;
					count = 2 + tier;
				} else if (tier < 7)
				{
					rows = 3;
					cols = tier - 2;
					count = 6;
				}

				// category cycles the card family as the level rises. For example, ranged 5 gives
				// 5 + 1 + 0 = 6, which is category 0, while ranged 1 gives category 1. A random
				// coin then chooses one of two frame ranges for that family.
				int adjusted = ranged + ((ranged < 2) ? 0 : (1 + (ranged - 1 >> 4)));
				int category = adjusted % 3;
				if (MathUtil.randomRange(0, 1) != 0)
				{
					if (category == 0) 
					{
						baseIndex = 0;
						range = 16;
					} else if (category == 1) 
					{
						baseIndex = 124;
						range = 23 - 1;
					} else 
					{
						baseIndex = 101;
						range = 24 - 1;
					}
				} else {
					if (category == 0) 
					{
						baseIndex = 16;
						range = 32 - 1;
					} else if (category == 1) 
					{
						baseIndex = 73;
						range = 29 - 1;
					} else 
					{
						baseIndex = 47;
						range = 27 - 1;
					}
				}

				// Picks count frames spread across range. Each pick starts stride further on, adds
				// a random offset below stride and wraps within range; for example, range 16 and
				// count 2 give stride 8. A pick that equals an earlier one is undone by stepping d
				// and i back, then retried.
				int stride = range / count;
				
				for (int i = MathUtil.randomRange(0, range - 1), d = 0; d < count; i += stride) 
				{
					cardIds[d] = baseIndex + (i + MathUtil.randomRange(0, stride - 1)) % range;
					d++;
					for (int j = 0; j < d - 1; j++) {
						if (cardIds[j] != cardIds[d - 1]) {
							continue;
						}
						d--;
						i -= stride;
						break;
					}
				}

				int cells = cols * rows;
				for (int idx = 0; idx < cells; idx++) 
				{
					layout[idx] = -1;
				}

				// Card d is placed in a window starting d * slot cells after a random start k,
				// wrapping around the grid; for example, 4 cells and 2 cards give slot 2. Cells
				// still at -1 then receive random card indices, and random swaps mix the order.
				int slot = cells / count;
				for (int k = MathUtil.randomRange(0, cells - 1), d = 0; d < count; k += slot, d++) 
				{
					layout[(k + MathUtil.randomRange(0, slot - 1)) % cells] = d;
				}

				for (int m = 0; m < cells; m++) 
				{
					if (layout[m] < 0)
						layout[m] = MathUtil.randomRange(0, count - 1);
				}
				for (int n = 0; n < cells; n++) 
				{
					if (MathUtil.randomRange(0, 1) != 0) 
					{
						int swapIndex = MathUtil.randomRange(1, cells - 1);
						int temp = layout[swapIndex];
						layout[swapIndex] = layout[n];
						layout[n] = temp;
					}
				}
				selected = 0;
				step = 0;
				GameState.nextState = 5;
				break;
			case 5:
				// Slides in by halving the offset from the screen width until it reaches 1, for
				// example 240, 120, 60, 30, 15, 7, 3, 1.
				if (scrollOffset == 1) 
				{
					Pacer.cursor = 0;
					GameState.nextState = 6;
					break;
				}
				scrollOffset >>= 1;
				break;
			case 6:
				if (KeyState.anyPressed()) {
					int arrowSound = -1;
					// Keys 4/14 and 3/12 move to the next and previous candidate, wrapping at both
					// ends. Keys 5/13 confirm the choice through state 7.
					if (KeyState.pressed[4] || KeyState.pressed[14]) 
					{
						arrowSound = 19;
						selected++;
						if (selected >= count) 
						{
							selected = 0;
						}

					} else if (KeyState.pressed[3] || KeyState.pressed[12]) 
					{
						arrowSound = 19;
						selected--;
						if (selected < 0) 
						{
							selected = count - 1;
						}
					} else if (KeyState.pressed[5] || KeyState.pressed[13]) 
					{
						GameState.nextState = 7;
					}
					long timeRemaining = CountdownTimer.durationSeconds - CountdownTimer.elapsedMillis / 1000;
					if (timeRemaining > 15 && arrowSound == 23 && !KeyState.pressed[6] && !KeyState.pressed[7]) 
					{
						SoundManager.playSound(arrowSound);
					}
				}
				break;
			case 7:
				// The chosen candidate must match the card index stored at cell step. One wrong
				// choice ends the round as a failure, and matching all cols * rows cells ends it
				// as a success.
				if (layout[step] != selected) 
				{
					Pacer.tick(false);
					GameState.nextState = 9;
				} else 
				{
					if (++step < (cols * rows)) 
					{
						GameState.nextState = 6;
						SoundManager.playSound(19);
					} else {
						Pacer.tick(true);
						GameState.nextState = 8;

					}
				}
				break;
			case 8:
			case 9:
				if (MenuScreen3.tickInterval()) 
				{
					GameState.nextState = 10;
				}
				break;
			case 10:
				// Slides out by doubling the offset until it reaches the screen width, for example
				// 1, 2, 4 up to 256 for a width of 240. It then clamps the offset, so the next
				// pattern slides in from the edge.
				if (scrollOffset >= maxOffset) 
				{
					scrollOffset = maxOffset;
					GameState.nextState = 4;
				} else {
					scrollOffset <<= 1;
				}
				break;
			case 1:
				if (MenuScreen3.checkExit()) {
					GameState.nextState = 3;
				}
				break;
			case 3:
				if (MenuScreen3.countdown()) {
					GameState.nextState = 4;
					break;
				}
			}
		
		KeyState.clear();
	}

	public final void onExit() {
		// Only states past 2 switch to scene 22 when the panel is left.
		if (GameState.state > 2) {
			TouchButtons.setButtonCodes(-5, -5);
			SceneManager.game.switchTo(22, false, false);
		}
	}
}
