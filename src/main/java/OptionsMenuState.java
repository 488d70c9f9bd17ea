import javax.microedition.lcdui.Graphics;

/**
 * Shows saved values for 4 rows by 3 columns. The two top lines pick the row and the column;
 * focusRow says which line the arrows change.
 */
public final class OptionsMenuState extends GameScene {
	public BitmapFont arrowSprite;
	private String[] actionLabels;
	private String[] rowLabels;
	private String[] cellLabels;
	private String[] headers;
	private String title;
	private int rowIndex = 0, colIndex = 0, focusRow = 0, rowHeight;
	private int gap;
	private int footerY;
	private int[] widths;
	private int[] cellValues;

	public OptionsMenuState()
	{
		super(36);
	}

	public final void update()
	{
		this.actionLabels = new String[2];
		this.actionLabels[0] = GameState.resources.getLabel(60);
		this.actionLabels[1] = GameState.resources.getLabel(59);
		this.rowLabels = new String[4];
		this.rowLabels[0] = GameState.resources.getLabel(49);
		this.rowLabels[1] = GameState.resources.getLabel(50);
		this.rowLabels[2] = GameState.resources.getLabel(51);
		this.rowLabels[3] = GameState.resources.getLabel(52);
		this.cellLabels = new String[12];
		for (int i = 0; i < 12; i++)
		{
			this.cellLabels[i] = GameState.resources.getLabel(0 + i);
		}

		this.headers = new String[3];
		for (int j = 0; j < 3; j++)
		{
			this.headers[j] = GameState.resources.getLabel(62 + j);
		}

		this.cellValues = new int[3];

		this.title = GameState.resources.getLabel(23);

		this.widths = new int[2];
		this.widths[0] = GameState.resources.measureLabel(4, this.rowLabels[0]);
		this.widths[1] = GameState.resources.measureLabel(4, this.cellLabels[0]);

		this.rowHeight = GameState.resources.getCount(4);
		// k is the top of the header block. gap is half the space left after the message box and 5
		// rows; >> binds after the subtractions.
		int k = 53 + this.rowHeight * 5 + (this.rowHeight >> 1);
		int m = k + (298 - k - MessageBox.getMaxHeight() - this.rowHeight * 5 >> 1);
		this.gap = (298 - k - MessageBox.getMaxHeight() - this.rowHeight * 5 >> 1);
		// When the rows would run into the message box, footerY shrinks that box and gap is
		// recomputed. Otherwise footerY stays 0. For example, rowHeight 20 and max height 60 give
		// footerY 7 and gap 14.
		if (k + this.rowHeight > m)
		{
			this.footerY = (MessageBox.getMaxHeight() - (k + this.rowHeight - m) - this.rowHeight);
			this.gap = (298 - k - this.footerY - this.rowHeight * 5 >> 1);
		}

		loadCellValues();

		InputHandler.setPosition(-5, -2);
		MessageBox.setLimit(this.footerY);
		MessageBox.showMessage(2, this.actionLabels[0]);

		GameState.resources.preload(6);
		this.arrowSprite = ((BitmapFont) GameState.resources.getResource(6));
		this.arrowSprite.configureCache(0, false);

	}

	public final boolean isDone()
	{
		return false;
	}

	public final void handleInput()
	{
	}

	public final void resume2()
	{
	}

	public final void exit()
	{
	}

	public final void render(final Graphics g)
	{
		UiDrawer.drawStatusIcon(g);

		int y = 53 + this.rowHeight;
		GameState.resources.drawLabel(4, this.focusRow == 0 ? 3 : 1, g, this.rowLabels[this.rowIndex], 120, y, 17);
		int x;
		if (this.focusRow == 0)
		{
			// (240 - w) >> 1 is the left edge of a centred label, and (240 + w) >> 1 is its right
			// edge.
			x = 240 - this.widths[0] >> 1;
			UiDrawer.drawHitButton(this.arrowSprite, g, 3, x - 5, y + (this.rowHeight >> 1), -1, 0, 8);


			x = 240 + this.widths[0] >> 1;
			UiDrawer.drawHitButton(this.arrowSprite, g, 2, x + 6, y + (this.rowHeight >> 1), 1, 0, 8);
		}

		if (TouchInput.isTapped(240 - this.widths[0] >> 1, y, this.widths[0], this.rowHeight))
		{
			TouchInput.clear();
			this.focusRow = 0;
			MessageBox.showText(this.actionLabels[this.focusRow]);
		}

		y += this.rowHeight + (this.rowHeight >> 1);
		// cellLabels is row-major with 3 columns per row.
		GameState.resources.drawLabel(4, this.focusRow == 1 ? 3 : 1, g, this.cellLabels[(this.rowIndex * 3 + this.colIndex)], 120, y, 17);
		if (this.focusRow == 1)
		{
			x = 240 - this.widths[1] >> 1;
			UiDrawer.drawHitButton(this.arrowSprite, g, 3, x - 5, y + (this.rowHeight >> 1), -1, 0, 8);


			x = 240 + this.widths[1] >> 1;
			UiDrawer.drawHitButton(this.arrowSprite, g, 2, x + 6, y + (this.rowHeight >> 1), 1, 0, 8);
		}

		if (TouchInput.isTapped(240 - this.widths[1] >> 1, y, this.widths[1], this.rowHeight))
		{
			TouchInput.clear();
			this.focusRow = 1;
			MessageBox.showText(this.actionLabels[this.focusRow]);
		}

		y += this.rowHeight * 2;
		GameState.resources.drawLabel(4, 1, g, this.title, 120, y, 17);

		y += this.rowHeight + this.gap;
		for (int i = 0; i < 3; i++)
		{
			GameState.resources.drawLabel(4, 3, g, this.headers[i], 40, y + i * this.rowHeight * 3 / 2, 20);
		}


		for (int j = 0; j < 3; j++)
		{
			GameState.resources.drawValue(4, 1, g, this.cellValues[j], 200, y + j * this.rowHeight * 3 / 2, 20);
		}

		MessageBox.tick();
		MessageBox.render(g);
		InputHandler.draw(g);
	}

	public final void enter2()
	{
		if ((KeyState.keys[2]) || (KeyState.keys[1]))
		{
			this.focusRow = (++this.focusRow % 2);
			MessageBox.showText(this.actionLabels[this.focusRow]);
			KeyState.clear();
		}
		if (KeyState.keys[3])
		{
			if (this.focusRow == 0)
			{
				// Changing the row resets the column to 0. Both indices wrap.
				if (--this.rowIndex < 0)
				{
					this.rowIndex = 3;
				}
				this.colIndex = 0;
			}
			else if (--this.colIndex < 0)
			{
				this.colIndex = 2;
			}
			this.widths[0] = GameState.resources.measureLabel(4, 3, this.rowLabels[this.rowIndex]);
			this.widths[1] = GameState.resources.measureLabel(4, 3, this.cellLabels[(this.rowIndex * 3 + this.colIndex)]);
			loadCellValues();
			KeyState.clear();
		}
		if (KeyState.keys[4])
		{
			if (this.focusRow == 0)
			{
				if (++this.rowIndex > 3)
				{
					this.rowIndex = 0;
				}
				this.colIndex = 0;
			}
			else if (++this.colIndex > 2)
			{
				this.colIndex = 0;
			}
			this.widths[0] = GameState.resources.measureLabel(4, 3, this.rowLabels[this.rowIndex]);
			this.widths[1] = GameState.resources.measureLabel(4, 3, this.cellLabels[(this.rowIndex * 3 + this.colIndex)]);
			loadCellValues();
			KeyState.clear();
		}
		if (KeyState.keys[7])
		{
			MessageBox.reset();
			Engine.current.resumePreviousState(true);
		}
	}

	public final void reset()
	{
	}

	/**
	 * Each cell stores 3 values spaced levelCount apart. For example, row 1, column 2, value 1
	 * reads offset + 16 * levelCount.
	 */
	private void loadCellValues()
	{
		for (int i = 0; i < 3; i++)
		{
			this.cellValues[i] = SaveData.getInt(SaveData.cellDataOffset + ((this.rowIndex * 3 + this.colIndex) * 3 + i) * SaveData.levelCount);
		}
	}
}
