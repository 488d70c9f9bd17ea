/*
 * Runs a timed number-chain puzzle on a grid. A loading sequence driven by render in state 0 lays
 * out the board and preloads assets. After that, init steps a state machine through these states:
 * generate a board (4), slide it in (8), read directional input (5), show a hit or miss (6 or 7),
 * then slide out (9) and generate again. The round ends in state 2 when CountdownTimer.tick
 * reports true. Each board hides an arithmetic sequence along a random walk of adjacent cells,
 * with unrelated filler numbers elsewhere, and the player walks it from the highlighted start
 * cell. render and init share the layout fields, the path arrays and slideOffset, and taps handled
 * in render set the KeyState flags that init reads.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreScene extends Panel
{

	/**
	 * Frame time accumulated in state 2 until it reaches 1500; cleared only by initLayout.
	 */
	private int timer;
	private int pickIndex;
	private int cellWidth;
	private int cellHeight;
	private int topOffset;
	private int bottomMargin;
	private int screenWidth;
	private int boardHeight;
	private int halfWidth;
	private int halfHeight;
	private int centerX;
	private int centerY;
	private int boardPixelWidth;
	private int boardPixelHeight;
	private int tileX;
	private int tileY;
	private int originX;
	private int originY;
	private int stepX;
	private int stepY;
	private int columns;
	private int rows;
	private int cellCount;
	/**
	 * Index into pathCells of the cell the player stands on; the next move must match
	 * pathDirections at the same index.
	 */
	private int pathStep;
	private int startCell;
	/**
	 * Horizontal slide distance: maxSlide pushes the rows off screen, 1 is the rest position where
	 * both row shifts in render become zero.
	 */
	private int slideOffset;
	/**
	 * Either -1 or +1, so the chain values step down or up by value.
	 */
	private int direction;
	private int value;
	private int maxValue;
	private int baseValue;
	private int pathLength;
	private int valueCount;
	/**
	 * Set to 1 when the random walk gets stuck, making state 4 schedule itself again for a fresh
	 * board.
	 */
	private int generateFailed;
	private int iconOffsetX;
	private int iconOffsetY;
	private int labelY;
	private int[] cellValues;
	/**
	 * Chain values in walk order; values[i] is written into the cell pathCells[i].
	 */
	private int[] values;
	private int[] pathCells;
	/**
	 * pathDirections[i] is the move from pathCells[i] to pathCells[i+1]: 0 up, 1 right, 2 down, 3
	 * left.
	 */
	private int[] pathDirections;
	/**
	 * Shuffle pool of the four directions; its first 'remaining' entries are still untried for the
	 * current cell.
	 */
	private int[] directionOrder;
	private String label;
	private int maxSlide;
	private int frameCounter;
	private int margin;
	private int tileWidthInit;
	private int tileHeightInit;

	{
		// 25 cells fits the 5 by 5 board that spanFor and paddedSpan give for path length 12;
		// values and pathCells hold 13 cells and pathDirections the 12 moves between them.
		cellValues = new int[25];
		values = new int[13];
		pathCells = new int[13];
		pathDirections = new int[12];
		directionOrder = new int[4];
	}

	/**
	 * Upper bound for chain and filler numbers; for example length 12 with maxStep 8 gives 96,
	 * over 90, so 199.
	 */
	private static int sizeFor(int length, int range)
	{
		return length * range > 90 ? 199 : 99;
	}

	/**
	 * Board columns grow by one per eight path cells: length 4 gives 4, length 12 gives 5.
	 */
	private static int spanFor(int length)
	{
		return 4 + length / 8;
	}

	/**
	 * Board rows: length 4 gives 3 + 5/6 = 3, length 11 gives 3 + 12/6 = 5.
	 */
	private static int paddedSpan(int length)
	{
		return 3 + (length + 1) / 6;
	}

	/**
	 * Row-major index; modulo and quotient below recover column and row from it.
	 */
	private static int cellIndex(int col, int row, int columnCount)
	{
		return row * columnCount + col;
	}

	private static int modulo(int dividend, int divisor)
	{
		return dividend % divisor;
	}

	private static int quotient(int dividend, int divisor)
	{
		return dividend / divisor;
	}

	public ScoreScene()
	{
		super(23);
	}

	/**
	 * Restarts loading: render sees state 0 and counts frameCounter up from 0 again.
	 */
	public final void update()
	{
		this.frameCounter = 0;
		GameState.state = 0;
		GameState.nextState = 0;
	}

	public final boolean isDone()
	{
		return false;
	}

	public final void onHide()
	{
		GameState.assetsDirty = true;
	}

	public final void onShow()
	{
		TouchButtons.setButtonCodes(-1, -5);
	}

	public final void render(Graphics g)
	{
		if (GameState.state != 0)
		{
			HudPainter.drawHeaderBar(g, GameState.resources.getString(48));
			CountdownTimer.drawCountdown(g);
		}
		// Resets Pacer and the countdown, then makes the same setNextState(3, 1) call that ends
		// loading.
		if (GameState.state == 23)
		{
			Pacer.reset();
			CountdownTimer.reset();
			MenuScreen3.setNextState(3, 1);
		}
		else
		{
			if (GameState.state == 0)
			{
				g.setColor(0);
				g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
				// Loading is spread over frames: frameCounter grows by 20 per render, so layout,
				// table, sounds and level assets each load on their own frame, and at 100 loading
				// hands over through setNextState.
				if (this.frameCounter == 20)
				{
					this.initLayout();
				}
				// The table is loaded only once; later restarts reuse it, and state 4 reads it.
				if (this.frameCounter == 40 && MenuScreen3.shortTableC == null)
				{
					MenuScreen3.load((byte[]) GameState.resources.getObject(42));
				}
				if (this.frameCounter == 60)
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
				if (this.frameCounter == 80)
				{
					HudPainter.reloadLevelAssets();
				}
				if (this.frameCounter == 100)
				{
					MenuScreen3.setNextState(3, 1);
				}
				LoadingOverlay.drawProgress(g, this.frameCounter);
				this.frameCounter = this.frameCounter + 20;
			}
			else if (GameState.state != 5 && GameState.state != 6 && GameState.state != 7 && GameState.state != 8 && GameState.state != 9)
			{
				if (GameState.state == 2)
				{
					HudPainter.drawLoadingBox(g);
				}
				else if (GameState.state == 1)
				{
					MenuScreen3.drawMain(g, false);
				}
				else if (GameState.state == 3)
				{
					MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
				}
			}
			else
			{
				// even rows slide in from one side, odd rows from the other
				int evenShift = 1 - this.slideOffset;
				int oddShift = this.slideOffset - 1;
				for (int cell = 0; cell < this.cellCount; ++cell)
				{
					int shift = (cell / this.columns & 1) == 0 ? evenShift : oddShift;
					this.tileX = this.originX + cell % this.columns * this.stepX + shift;
					this.tileY = this.originY + cell / this.columns * this.stepY;
					// A frame one pixel larger on each side, then the tile face; since stepX and
					// stepY are one more than the tile size, neighbouring frames merge into a
					// single one-pixel line.
					g.setColor(15040144);
					g.fillRect(this.tileX - 1, this.tileY - 1, this.cellWidth + 2, this.cellHeight + 2);
					g.setColor(16777215);
					g.fillRect(this.tileX, this.tileY, this.cellWidth, this.cellHeight);
				}
				g.setColor(11465646);
				// Cells already passed, pathCells[0] up to pathStep - 1, get the path colour; the
				// current cell is then drawn over in a blended colour.
				for (int step = 0; step < this.pathStep; ++step)
				{
					int visited;
					int shift = ((visited = this.pathCells[step]) / this.columns & 1) == 0 ? evenShift : oddShift;
					this.tileX = this.originX + visited % this.columns * this.stepX + shift;
					this.tileY = this.originY + visited / this.columns * this.stepY;
					g.fillRect(this.tileX, this.tileY, this.cellWidth, this.cellHeight);
				}
				int current;
				int currentShift = ((current = this.pathCells[this.pathStep]) / this.columns & 1) == 0 ? evenShift : oddShift;
				g.setColor(HudPainter.blendColors(16763904, 16711680));
				this.tileX = this.originX + current % this.columns * this.stepX + currentShift;
				this.tileY = this.originY + current / this.columns * this.stepY;
				g.fillRect(this.tileX, this.tileY, this.cellWidth, this.cellHeight);
				// Taps in four strips around the current tile set the same KeyState flags as arrow
				// keys: 1 above, 2 below, 3 left, 4 right, which state 5 in init reads as up,
				// down, left and right.
				if (TapRegion.touchState == 2 || TapRegion.touchState == 3)
				{
					if (TapRegion.hitTest(this.tileX - 5, this.tileY - this.cellHeight - 20, this.cellWidth + 10, this.cellHeight + 20))
					{
						TapRegion.clearTouch();
						KeyState.pressed[1] = true;
					}
					if (TapRegion.hitTest(this.tileX - 5, this.tileY + this.cellHeight, this.cellWidth + 10, this.cellHeight + 20))
					{
						TapRegion.clearTouch();
						KeyState.pressed[2] = true;
					}
					if (TapRegion.hitTest(this.tileX - this.cellWidth - 20, this.tileY - 5, this.cellWidth + 20, this.cellHeight + 10))
					{
						TapRegion.clearTouch();
						KeyState.pressed[3] = true;
					}
					if (TapRegion.hitTest(this.tileX + this.cellWidth, this.tileY - 5, this.cellWidth + 20, this.cellHeight + 10))
					{
						TapRegion.clearTouch();
						KeyState.pressed[4] = true;
					}
				}
				// Alternates between 0 and -1 each half second of currentTime, nudging the arrows
				// by one pixel.
				int bounce = GameState.currentTime % 1000L > 500L ? 0 : -1;
				// An arrow appears only toward a neighbour that exists: not from the top row,
				// bottom row, left column or right column.
				if (current >= this.columns)
				{
					TouchButtons.buttonSprite.drawFrame(g, 5, this.tileX + (this.cellWidth >> 1), this.tileY + 2 + bounce - 1, 0, 0, 0);
				}
				if (current < this.cellCount - this.columns)
				{
					TouchButtons.buttonSprite.drawFrame(g, 4, this.tileX + (this.cellWidth >> 1), this.tileY - 2 - bounce + this.tileHeightInit, 0, 0, 0);
				}
				if (current % this.columns != 0)
				{
					TouchButtons.buttonSprite.drawFrame(g, 6, this.tileX + 2 + bounce - 1, this.tileY + this.iconOffsetY, 0, 0, 0);
				}
				if (current % this.columns != this.columns - 1)
				{
					TouchButtons.buttonSprite.drawFrame(g, 7, this.tileX + 2 - bounce + this.cellWidth - 4, this.tileY + this.iconOffsetY, 0, 0, 0);
				}
				// Numbers are drawn last, offset by half a tile, so they sit over the fills and
				// arrows.
				for (int cell = 0; cell < this.cellCount; ++cell)
				{
					int shift = (cell / this.columns & 1) == 0 ? evenShift : oddShift;
					this.tileX = this.originX + cell % this.columns * this.stepX + shift;
					this.tileY = this.originY + cell / this.columns * this.stepY;
					GameState.resources.drawValue(4, 1, g, this.cellValues[cell], this.tileX + this.iconOffsetX, this.tileY + this.iconOffsetY, 3);
				}
				// The label moves with the odd rows; the hint below uses tileY left by the loop at
				// the last cell, so it sits half a tile below the bottom row.
				GameState.resources.drawText(4, 3, g, this.label, GameState.screenWidth / 2 + oddShift, this.labelY, 3);
				GameState.resources.drawText(2, 1, g, GameState.resources.getString(234), GameState.screenWidth / 2, this.tileY + this.cellHeight * 3 / 2 - 3, 1);
			}
			if (GameState.state > 1)
			{
				Pacer.draw(g);
			}
			if (GameState.state == 6)
			{
				HudPainter.drawStatusOverlay(g, true);
			}
			else if (GameState.state == 7)
			{
				HudPainter.drawStatusOverlay(g, false);
			}
		}
	}

	/**
	 * Runs once per tick: copies nextState into state, checks the countdown, then handles the
	 * state; branches only set nextState, so a change takes effect on the next call.
	 */
	public final void init()
	{
		GameState.state = GameState.nextState;
		// Outside state 2, a true result from the countdown ends the round at once in state 2,
		// saving Pacer first.
		if (GameState.state != 2)
		{
			if (CountdownTimer.tick())
			{
				GameState.nextState = 2;
				GameState.state = 2;
				this.generateFailed = 0;
				TouchButtons.setButtonCodes(-5, -5);
				Pacer.saveState();
			}
			Pacer.advance();
		}
		switch (GameState.state)
		{
		case 1:
			if (MenuScreen3.checkExit())
			{
				GameState.nextState = 3;
			}
			break;
		case 2:
			// Results stay until 1500 of frame time or any key; game mode 0 goes back, other modes
			// switch to scene 25.
			this.timer = (int) (this.timer + GameState.frameDelta);
			if (this.timer >= 1500 || KeyState.anyPressed())
			{
				if (GameState.gameMode == 0)
				{
					SceneManager.game.goBack(true);
				}
				else
				{
					SceneManager.game.switchTo(25, true, true);
				}
			}
			break;
		case 3:
			if (MenuScreen3.countdown())
			{
				GameState.nextState = 4;
			}
			break;
		case 4:
			{
				// Difficulty row is level * 20 / 100, so level 12 picks row 2.
				this.pickIndex = Pacer.level * 20 / 100;
				// table entry: path length in bits 12-15, step bounds in bits 8-11 and 0-7
				short entry = MenuScreen3.shortTableC[this.pickIndex];
				this.pathLength = entry >> 12 & 0xf;
				int minStep = entry >> 8 & 0xf;
				int maxStep = entry & 0xff;
				// Step 10 is never chosen: the range loses one value and picks of 10 or more move
				// up by one. For 8 to 12, picks 8 to 11 become 8, 9, 11 or 12.
				if (minStep <= 10 && maxStep >= 10)
				{
					this.value = MathUtil.randomRange(minStep, maxStep - 1);
					if (this.value >= 10)
					{
						++this.value;
					}
				}
				else
				{
					this.value = MathUtil.randomRange(minStep, maxStep);
				}
				// One more value than moves: a path of length 4 covers 5 cells.
				this.valueCount = this.pathLength + 1;
				this.maxValue = sizeFor(this.pathLength, maxStep);
				this.direction = MathUtil.randomRange(0, 1) == 0 ? -1 : 1;
				this.label = new StringBuffer().append(this.direction < 0 ? "-" : "+").append(this.value).toString();
				this.columns = spanFor(this.pathLength);
				this.rows = paddedSpan(this.pathLength);
				this.cellCount = this.columns * this.rows;
				for (int cell = 0; cell < this.cellCount; ++cell)
				{
					this.cellValues[cell] = -1;
				}
				// Board is centred on centerX and centerY; width 240 gives tiles 40, step 41, five
				// columns 205 wide and originX = 119 - 102 + 1 = 18.
				this.boardPixelWidth = this.columns * this.stepX;
				this.boardPixelHeight = this.rows * this.stepY;
				this.originX = this.centerX - (this.boardPixelWidth >> 1) + 1;
				this.originY = this.centerY - (this.boardPixelHeight >> 1) + 1;
				// Places the label halfway between the header bottom and the board top.
				this.labelY = this.topOffset + (this.originY - 1 - this.topOffset >> 1);
				int span = this.pathLength * this.value;
				// Keeps the whole chain within 0 to maxValue. Length 4 and step 7 give span 28, so
				// base is 0 to 71. Needs span at most maxValue; sizeFor ensures this when
				// pathLength * maxStep is 90 or less.
				this.baseValue = MathUtil.randomRange(0, this.maxValue - span + 1 - 1);
				// Going down, base is raised by span so the chain ends at the drawn base: base 10,
				// value 7, length 4 gives 38, 31, 24, 17, 10.
				if (this.direction == -1)
				{
					this.baseValue += span;
				}
				for (int index = 0; index < this.valueCount; ++index)
				{
					this.values[index] = this.baseValue + this.value * this.direction * index;
				}
				this.startCell = MathUtil.randomRange(0, this.cellCount - 1);
				this.pathCells[0] = this.startCell;
				this.cellValues[this.startCell] = this.values[0];
				int col = 0;
				int row = 0;
				int remaining = 4;
				int placed = 0;
				// All four directions start untried for the start cell.
				for (int dir = 0; dir < 4; ++dir)
				{
					this.directionOrder[dir] = dir;
				}
				// random walk over free cells; fails when every direction is blocked
				while (placed < this.pathLength)
				{
					if (remaining <= 0)
					{
						this.generateFailed = 1;
						break;
					}
					// Picks among untried directions and swaps the pick to the end of the pool, so
					// each direction is tried at most once per cell. Edge and occupied targets
					// still use up a try, and the pool resets to four only after a cell is placed.
					int pick = MathUtil.randomRange(0, remaining - 1);
					int dir = this.directionOrder[pick];
					--remaining;
					this.directionOrder[pick] = this.directionOrder[remaining];
					this.directionOrder[remaining] = dir;
					int fromCol = modulo(this.pathCells[placed], this.columns);
					int fromRow = quotient(this.pathCells[placed], this.columns);
					switch (dir)
					{
					case 0:
						if (fromRow == 0)
						{
							continue;
						}
						col = fromCol;
						row = fromRow - 1;
						break;
					case 1:
						if (fromCol == this.columns - 1)
						{
							continue;
						}
						col = fromCol + 1;
						row = fromRow;
						break;
					case 2:
						if (fromRow == this.rows - 1)
						{
							continue;
						}
						col = fromCol;
						row = fromRow + 1;
						break;
					case 3:
						if (fromCol == 0)
						{
							continue;
						}
						col = fromCol - 1;
						row = fromRow;
						break;
					}
					int target = cellIndex(col, row, this.columns);
					// -1 marks a free cell; the direction is stored at the source index before
					// placed advances.
					if (this.cellValues[target] == -1)
					{
						this.pathDirections[placed] = dir;
						this.pathCells[++placed] = target;
						this.cellValues[target] = this.values[placed];
						remaining = 4;
					}
				}
				int duplicate = 0;
				for (int cell = 0; cell < this.cellCount; ++cell)
				{
					if (this.cellValues[cell] == -1)
					{
						// Filler values avoid every chain value but may repeat each other; a clash
						// retries the same cell. This ends because maxValue leaves free values
						// beyond the 13 or fewer chain values.
						int candidate = MathUtil.randomRange(0, this.maxValue);
						for (int index = 0; index < this.valueCount; ++index)
						{
							if (candidate == this.values[index])
							{
								duplicate = 1;
								break;
							}
						}
						if (duplicate == 1)
						{
							duplicate = 0;
							--cell;
						}
						else
						{
							this.cellValues[cell] = candidate;
						}
					}
				}
				// A failed walk is discarded: state 4 runs again next tick and rebuilds the whole
				// board.
				if (this.generateFailed == 1)
				{
					this.generateFailed = 0;
					GameState.nextState = 4;
				}
				else
				{
					// Restarts the player at the start cell and slides the board in through state
					// 8.
					Pacer.cursor = 0;
					this.pathStep = 0;
					GameState.nextState = 8;
				}
			}
			break;
		case 5:
			{
				int current = this.pathCells[this.pathStep];
				// Only the first pressed direction in the order up, right, down, left counts. A
				// press toward the board edge is ignored with no penalty. A press against
				// pathDirections scores a miss and goes to state 7.
				if (KeyState.anyPressed())
				{
					if (!KeyState.pressed[1] && !KeyState.pressed[10])
					{
						if (!KeyState.pressed[4] && !KeyState.pressed[14])
						{
							if (!KeyState.pressed[2] && !KeyState.pressed[16])
							{
								if ((KeyState.pressed[3] || KeyState.pressed[12]) && modulo(current, this.columns) != 0)
								{
									if (this.pathDirections[this.pathStep] == 3)
									{
										++this.pathStep;
									}
									else
									{
										Pacer.tick(false);
										GameState.nextState = 7;
									}
								}
							}
							else if (quotient(current, this.columns) != this.rows - 1)
							{
								if (this.pathDirections[this.pathStep] == 2)
								{
									++this.pathStep;
								}
								else
								{
									Pacer.tick(false);
									GameState.nextState = 7;
								}
							}
						}
						else if (modulo(current, this.columns) != this.columns - 1)
						{
							if (this.pathDirections[this.pathStep] == 1)
							{
								++this.pathStep;
							}
							else
							{
								Pacer.tick(false);
								GameState.nextState = 7;
							}
						}
					}
					else if (quotient(current, this.columns) != 0)
					{
						if (this.pathDirections[this.pathStep] == 0)
						{
							++this.pathStep;
						}
						else
						{
							Pacer.tick(false);
							GameState.nextState = 7;
						}
					}
					// pathStep equal to pathLength means the last chain cell was reached, which
					// scores a hit.
					if (this.pathStep >= this.pathLength)
					{
						Pacer.tick(true);
						GameState.nextState = 6;
					}
				}
				break;
			}
		case 6:
		case 7:
			// Hit and miss both wait for tickInterval, then slide out through state 9.
			if (MenuScreen3.tickInterval())
			{
				GameState.nextState = 9;
			}
			break;
		case 8:
			// Sliding in halves the offset; from 240 it goes 120, 60, 30, 15, 7, 3, 1, then input
			// starts. Any positive start reaches exactly 1.
			if (this.slideOffset == 1)
			{
				GameState.nextState = 5;
			}
			else
			{
				this.slideOffset >>= 1;
			}
			break;
		case 9:
			// Sliding out doubles from 1 until at least maxSlide; for 240, 256 is clamped to 240
			// and state 4 builds the next board.
			if (this.slideOffset >= this.maxSlide)
			{
				this.slideOffset = this.maxSlide;
				GameState.nextState = 4;
			}
			else
			{
				this.slideOffset <<= 1;
			}
		}
		// Called after every state, including the flags set from taps in render.
		KeyState.clear();
	}

	public final void onExit()
	{
		// Only when leaving in state 3 or later are the button codes set again and scene 22
		// chosen.
		if (GameState.state > 2)
		{
			TouchButtons.setButtonCodes(-5, -5);
			SceneManager.game.switchTo(22, false, false);
		}
	}

	/**
	 * Called once at loading frame 20; derives all layout fields from the screen size.
	 */
	private void initLayout()
	{
		this.margin = 5;
		this.maxSlide = GameState.screenWidth;
		// Square tiles one sixth of the screen width.
		this.tileWidthInit = GameState.screenWidth / 6;
		this.tileHeightInit = GameState.screenWidth / 6;
		Pacer.reset();
		this.slideOffset = this.maxSlide;
		this.bottomMargin = this.margin;
		this.topOffset = 27;
		this.screenWidth = GameState.screenWidth;
		// Board area is the screen height minus a 27-pixel header and the 5-pixel bottom margin.
		this.boardHeight = GameState.screenHeight - this.topOffset - this.bottomMargin;
		this.halfWidth = this.screenWidth >> 1;
		this.halfHeight = this.boardHeight >> 1;
		// For an even size the centre is one pixel left or up of the middle; width 240 gives 119.
		this.centerX = this.screenWidth % 2 == 0 ? this.halfWidth - 1 : this.halfWidth;
		this.centerY = this.boardHeight % 2 == 0 ? this.halfHeight - 1 : this.halfHeight;
		this.centerY += this.topOffset;
		this.cellWidth = this.tileWidthInit;
		this.cellHeight = this.tileHeightInit;
		this.iconOffsetX = this.tileWidthInit >> 1;
		this.iconOffsetY = this.tileHeightInit >> 1;
		this.stepX = this.cellWidth + 1;
		this.stepY = this.cellHeight + 1;
		this.timer = 0;
	}

}
