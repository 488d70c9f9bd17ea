/*
 * Shows saved training records: a group row picks one of four groups, an entry row picks one of
 * three entries in that group, and the three values saved for that pair are listed below. update
 * builds the strings and the layout once. Each tick, init reads the keys to change the focus or
 * the pair and reloads the values. render draws both rows, arrows on the focused one and the
 * values, and a tap on a label moves the focus. The key at index 7 leaves through goBack, freeing
 * this panel.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsMenu2 extends Panel {
	public Sprite arrowSprite;
	private String[] actionLabels;
	private String[] rowLabels;
	private String[] cellLabels;
	private String[] headers;
	private String title;
	/**
	 * rowIndex runs 0 to 3 and colIndex 0 to 2; together they pick cellLabels[rowIndex * 3 +
	 * colIndex], so the twelve labels run group by group. focusRow is 0 for the group row and 1
	 * for the entry row.
	 */
	private int rowIndex = 0, colIndex = 0, focusRow = 0, rowHeight;
	private int gap;
	private int footerY;
	/**
	 * Pixel widths of the two shown labels, used to place the arrows and tap boxes, so they are
	 * remeasured whenever either label changes.
	 */
	private int[] widths;
	private int[] cellValues;

	public OptionsMenu2()
	{
		super(36);
	}

	public final void update()
	{
		this.actionLabels = new String[2];
		this.actionLabels[0] = GameState.resources.getString(60);
		this.actionLabels[1] = GameState.resources.getString(59);
		this.rowLabels = new String[4];
		this.rowLabels[0] = GameState.resources.getString(49);
		this.rowLabels[1] = GameState.resources.getString(50);
		this.rowLabels[2] = GameState.resources.getString(51);
		this.rowLabels[3] = GameState.resources.getString(52);
		this.cellLabels = new String[12];
		for (int i = 0; i < 12; i++)
		{
			this.cellLabels[i] = GameState.resources.getString(0 + i);
		}

		this.headers = new String[3];
		for (int j = 0; j < 3; j++)
		{
			this.headers[j] = GameState.resources.getString(62 + j);
		}

		// The three saved values of the current pair, filled by loadCellValues.
		this.cellValues = new int[3];

		this.title = GameState.resources.getString(23);

		this.widths = new int[2];
		this.widths[0] = GameState.resources.setText(4, this.rowLabels[0]);
		this.widths[1] = GameState.resources.setText(4, this.cellLabels[0]);

		this.rowHeight = GameState.resources.setTextToOne(4);
		// k is where the header block starts before the gap: 53 plus the 5.5 rows render steps
		// through above it. The gap is half the space left after k, the message bar and five more
		// rows. For example, with rowHeight 16, a 320 pixel screen and a 40 pixel bar, k is 141
		// and the gap is (320 - 141 - 40 - 80) >> 1 = 29.
		int k = 53 + this.rowHeight * 5 + (this.rowHeight >> 1);
		int m = k + (GameState.screenHeight - k - MessageBar.getDefaultHeight() - this.rowHeight * 5 >> 1);
		this.gap = (GameState.screenHeight - k - MessageBar.getDefaultHeight() - this.rowHeight * 5 >> 1);
		// When that gap is under one row, footerY takes the shortfall out of the default bar
		// height and the gap is recomputed against footerY; otherwise footerY keeps its initial 0
		// when handed to setFixedHeight.
		if (k + this.rowHeight > m)
		{
			this.footerY = (MessageBar.getDefaultHeight() - (k + this.rowHeight - m) - this.rowHeight);
			this.gap = (GameState.screenHeight - k - this.footerY - this.rowHeight * 5 >> 1);
		}

		loadCellValues();

		TouchButtons.setButtonCodes(-5, -2);
		MessageBar.setFixedHeight(this.footerY);
		MessageBar.showDialog(2, this.actionLabels[0]);

		GameState.resources.preload(6);
		this.arrowSprite = ((Sprite) GameState.resources.getObject(6));
		this.arrowSprite.setFlag(0, false);

	}

	public final boolean isDone()
	{
		return false;
	}

	public final void onHide()
	{
	}

	public final void onShow()
	{
	}

	public final void render(final Graphics g)
	{
		HudPainter.drawLevelScreen(g);

		// The vertical steps below (1.5 rows, 2 rows, then 1 row plus the gap) must add up to the
		// 5.5 rows counted into k in update.
		int y = 53 + this.rowHeight;
		GameState.resources.drawText(4, this.focusRow == 0 ? 3 : 1, g, this.rowLabels[this.rowIndex], GameState.screenWidth / 2, y, 17);
		int x;
		if (this.focusRow == 0)
		{
			// (width - w) >> 1 is the left edge of a centred label, and (width + w) >> 1 is its right
			// edge.
			x = GameState.screenWidth - this.widths[0] >> 1;
			HudPainter.drawAndTouchButton(this.arrowSprite, g, 3, x - 5, y + (this.rowHeight >> 1), -1, 0, 8);


			x = GameState.screenWidth + this.widths[0] >> 1;
			HudPainter.drawAndTouchButton(this.arrowSprite, g, 2, x + 6, y + (this.rowHeight >> 1), 1, 0, 8);
		}

		// A tap inside a label's measured box focuses that row and shows its action text; the
		// touch is cleared once taken.
		if (TapRegion.hitTest(GameState.screenWidth - this.widths[0] >> 1, y, this.widths[0], this.rowHeight))
		{
			TapRegion.clearTouch();
			this.focusRow = 0;
			MessageBar.show(this.actionLabels[this.focusRow]);
		}

		y += this.rowHeight + (this.rowHeight >> 1);
		GameState.resources.drawText(4, this.focusRow == 1 ? 3 : 1, g, this.cellLabels[(this.rowIndex * 3 + this.colIndex)], GameState.screenWidth / 2, y, 17);
		if (this.focusRow == 1)
		{
			x = GameState.screenWidth - this.widths[1] >> 1;
			HudPainter.drawAndTouchButton(this.arrowSprite, g, 3, x - 5, y + (this.rowHeight >> 1), -1, 0, 8);


			x = GameState.screenWidth + this.widths[1] >> 1;
			HudPainter.drawAndTouchButton(this.arrowSprite, g, 2, x + 6, y + (this.rowHeight >> 1), 1, 0, 8);
		}

		if (TapRegion.hitTest(GameState.screenWidth - this.widths[1] >> 1, y, this.widths[1], this.rowHeight))
		{
			TapRegion.clearTouch();
			this.focusRow = 1;
			MessageBar.show(this.actionLabels[this.focusRow]);
		}

		y += this.rowHeight * 2;
		GameState.resources.drawText(4, 1, g, this.title, GameState.screenWidth / 2, y, 17);

		y += this.rowHeight + this.gap;
		for (int i = 0; i < 3; i++)
		{
			GameState.resources.drawText(4, 3, g, this.headers[i], 40, y + i * this.rowHeight * 3 / 2, 20);
		}


		for (int j = 0; j < 3; j++)
		{
			GameState.resources.drawValue(4, 1, g, this.cellValues[j], 200, y + j * this.rowHeight * 3 / 2, 20);
		}

		MessageBar.tick();
		MessageBar.paint(g);
		TouchButtons.paint(g);
	}

	public final void init()
	{
		if ((KeyState.pressed[2]) || (KeyState.pressed[1]))
		{
			// Up and down both toggle, since there are only two rows.
			this.focusRow = (++this.focusRow % 2);
			MessageBar.show(this.actionLabels[this.focusRow]);
			KeyState.clear();
		}
		if (KeyState.pressed[3])
		{
			if (this.focusRow == 0)
			{
				if (--this.rowIndex < 0)
				{
					this.rowIndex = 3;
				}
				// Changing the group resets the entry to 0, while changing the entry wraps within
				// 0 to 2 and keeps the group; either way both labels are remeasured and the values
				// reloaded.
				this.colIndex = 0;
			}
			else if (--this.colIndex < 0)
			{
				this.colIndex = 2;
			}
			this.widths[0] = GameState.resources.setTextColored(4, 3, this.rowLabels[this.rowIndex]);
			this.widths[1] = GameState.resources.setTextColored(4, 3, this.cellLabels[(this.rowIndex * 3 + this.colIndex)]);
			loadCellValues();
			KeyState.clear();
		}
		if (KeyState.pressed[4])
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
			this.widths[0] = GameState.resources.setTextColored(4, 3, this.rowLabels[this.rowIndex]);
			this.widths[1] = GameState.resources.setTextColored(4, 3, this.cellLabels[(this.rowIndex * 3 + this.colIndex)]);
			loadCellValues();
			KeyState.clear();
		}
		if (KeyState.pressed[7])
		{
			MessageBar.reset();
			SceneManager.game.goBack(true);
		}
	}

	public final void onExit()
	{
	}

	/**
	 * Each cell stores 3 values spaced intSize apart, the records ResultScreen2 writes. For
	 * example, row 1, column 2, value 1 reads trainingRecords + 16 * intSize.
	 */
	private void loadCellValues()
	{
		for (int i = 0; i < 3; i++)
		{
			this.cellValues[i] = SaveData.readInt(SaveData.trainingRecords + ((this.rowIndex * 3 + this.colIndex) * 3 + i) * SaveData.intSize);
		}
	}
}
