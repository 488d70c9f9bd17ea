/*
 * Shows a selector of four column labels and, within the chosen column, three item labels, with
 * three saved values for the chosen item read through SaveData. reset loads every string, computes
 * the vertical layout and reads the first values. update moves focus between the two rows and
 * cycles the focused one with wrap-around, re-measuring labels and rereading values. render draws
 * both rows with arrows on the focused one and also handles touches on them, and key 7 leaves
 * through GameMidlet.manager.popState.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsState extends GameScreen {

	// hints for the two selectable rows
	private String[] toggleLabels;

	// sections
	private String[] columnLabels;
	/**
	 * itemLabels holds 4 columns of 3 items each, indexed as columnIndex * 3 + rowIndex.
	 */
	private String[] itemLabels;
	private String[] footerLabels;
	private String titleText;

    // values read from the saved records
    private int[] itemValues;

	// selectors
	private int columnIndex = 0;
	private int rowIndex = 0;
	/**
	 * focusRow is 0 when the column row has focus and 1 for the item row; it also picks the hint
	 * string from toggleLabels.
	 */
	private int focusRow = 0;

	// text positions
	private int lineHeight;
	private int panelHeight;
	private int spacing;
	/**
	 * Widths of the current column and item labels; they place the arrows beside each centred
	 * label and size the touch boxes.
	 */
	private int[] labelWidths;
	
	public Sprite cursorSprite = null;

    public OptionsState() {
    	super(36);
    }

	public void reset() {
		// row hints
		toggleLabels = new String[2];
		toggleLabels[0] = GameState.assets.getString(60);
		toggleLabels[1] = GameState.assets.getString(59);
		
		// sections
		columnLabels = new String[4];
		columnLabels[0] = GameState.assets.getString(49);
		columnLabels[1] = GameState.assets.getString(50);
		columnLabels[2] = GameState.assets.getString(51);
		columnLabels[3] = GameState.assets.getString(52);
		
		// items
		itemLabels = new String[12];
		for(int i = 0; i < itemLabels.length; i++) {
			itemLabels[i] = GameState.assets.getString(i + 0);	
		}
		
		// footer
		footerLabels = new String[3];
		for(int i = 0; i < footerLabels.length; i++) {
			footerLabels[i] = GameState.assets.getString(i + 62);
		}
		itemValues = new int[3];
		
		// text positions: title
		titleText = GameState.assets.getString(23);
		
		// text positions: sections
		this.labelWidths = new int[2];
		this.labelWidths[0] = GameState.assets.measureText(4, columnLabels[0]);
		this.labelWidths[1] = GameState.assets.measureText(4, itemLabels[0]);
		this.lineHeight = GameState.assets.getInt(4);
		
		// calculate row positions
		final int bottom = 238;
		// secondRow is 53 plus 5.5 line heights, and spacing is half of what remains above the
		// panel after five more lines. With lineHeight 10 and a default panel of 60, secondRow is
		// 108 and spacing 10, with no shrink. With a panel of 80, spacing is 0, so the panel
		// shrinks to 60 and spacing is recomputed as 10.
		int secondRow = 53 + (this.lineHeight * 5) + (this.lineHeight >> 1);
		int viewHeight = (bottom - secondRow - MessageBox.defaultHeight());
		int lineHeightOffset = this.lineHeight * 5;
		int listHeight = viewHeight - lineHeightOffset;
		this.spacing = listHeight >> 1;
		int listTop = secondRow + this.spacing;
		
		// shrink the panel when the list would overlap the rows above it
		if(secondRow + this.lineHeight > listTop) {
			this.panelHeight = MessageBox.defaultHeight() - ((secondRow + this.lineHeight) - listTop) - this.lineHeight;
			this.spacing = (((bottom - secondRow - this.panelHeight) - this.lineHeight * 5) >> 1);
		}
		
		// load records
		refreshValues();

		// initialize softkeys and menu
		SoftKeys.setKeys(-5, -2);
		// When no shrink was needed, panelHeight keeps its earlier value, 0 on the first reset.
		MessageBox.setForcedHeight(this.panelHeight);
		MessageBox.showWithIcon(2, toggleLabels[0]);
		
		GameState.assets.preload(6);
		this.cursorSprite = (Sprite)GameState.assets.loadAsset(6);
		this.cursorSprite.setFrame(0, false);
    }

	public boolean isPaused() {
        return false;
    }

	public void release() {
    }
    
	public void clearOverlay() {
    }
    
	public void render(Graphics g) {
		int checkHeight = 0;
		int columnLabelHeight = 0;
		
        // draw mode info
        ScreenPainter.drawModeInfo(g);

        // columns
        columnLabelHeight = 53 + this.lineHeight;
        // The focused row is drawn in style 3 instead of 1 and gets arrow sprites at (240 - width)
        // / 2 - 5 and 120 + width / 2 + 6, just outside the centred label.
        GameState.assets.drawText(4, (focusRow == 0) ? 3 : 1, g, columnLabels[columnIndex], 120, columnLabelHeight, 17);
		if(focusRow == 0) {
			ScreenPainter.drawButtonSprite(cursorSprite, g, 3, ((240 - labelWidths[0]) >> 1) - 5, columnLabelHeight + (lineHeight >> 1), -1, 0, 8);
			ScreenPainter.drawButtonSprite(cursorSprite, g, 2, 120 + (labelWidths[0] >> 1) + 6, columnLabelHeight + (lineHeight >> 1), 1, 0, 8);
		}
		
		// Touches are handled during render: a tap inside a label's centred box moves focus to
		// that row and shows its hint.
		if(Keys.isPressed((240 - labelWidths[0]) >> 1, columnLabelHeight, labelWidths[0], lineHeight)) {
			focusRow = 0;
			MessageBox.show(toggleLabels[focusRow]);
		}
		
        // labels
        checkHeight = columnLabelHeight + (lineHeight + (lineHeight >> 1));
        GameState.assets.drawText(4, (focusRow == 1) ? 3 : 1, g, itemLabels[((columnIndex * 3) + rowIndex)], 120, checkHeight, 17);
        
		if(focusRow == 1) {
			ScreenPainter.drawButtonSprite(cursorSprite, g, 3, ((240 - labelWidths[1]) >> 1) - 5, checkHeight + (lineHeight >> 1), -1, 0, 8);
			ScreenPainter.drawButtonSprite(cursorSprite, g, 2, 120 + (labelWidths[1] >> 1) + 6, checkHeight + (lineHeight >> 1), 1, 0, 8);
		}
		
		if(Keys.isPressed((240 - labelWidths[1]) >> 1, checkHeight, labelWidths[1], lineHeight)) {
			focusRow = 1;
			MessageBox.show(toggleLabels[focusRow]);
		}
		
		// record values
		checkHeight = checkHeight + (lineHeight * 2);
		GameState.assets.drawText(4, 1, g, titleText, 120, checkHeight, 17);
        
		columnLabelHeight = checkHeight + (lineHeight);
		
		columnLabelHeight += this.spacing;
		for(int i = 0; i < 3; i++) {
			int ty = columnLabelHeight;
			// Footer rows are 1.5 line heights apart in integer maths, so lineHeight 15 gives
			// offsets 0, 22 and 45.
			ty += (i * lineHeight * 3 / 2);
			GameState.assets.drawText(4, 3, g, footerLabels[i], 40, ty, 20);
		}
		
		for(int i = 0; i < 3; i++) {
			int ty = columnLabelHeight;
			ty += (i * lineHeight * 3 / 2);
			GameState.assets.drawText(4, 1, g, itemValues[i], 200, ty, 20);
		}

        // draw menu
        MessageBox.updateAnimation();
        MessageBox.drawPanel(g);
        SoftKeys.paint(g);
        return;
    }

	public void update() {
		// Keys 1 and 2 both toggle focus, since there are only two rows.
		if(KeyState.pressed[2] || KeyState.pressed[1]) {
			focusRow = ++focusRow % 2;
			MessageBox.show(toggleLabels[focusRow]);
			KeyState.clearAll();
		}
		
		// menu cycling
		if (KeyState.pressed[3]) {
			// Left on the column row wraps from 0 to 3 and resets the item to 0; on the item row
			// it wraps from 0 to 2.
			if(focusRow == 0) {
				if(--this.columnIndex < 0) {
					this.columnIndex = columnLabels.length - 1;
				}
				this.rowIndex = 0;
			} else {
				if (--this.rowIndex < 0) {
					this.rowIndex = 2;
				}
			}
            
			// Labels are re-measured after every change because the arrows and touch boxes depend
			// on their widths.
			this.labelWidths[0] = GameState.assets.measureText(4, 3, columnLabels[this.columnIndex]);
			this.labelWidths[1] = GameState.assets.measureText(4, 3, itemLabels[((this.columnIndex * 3) + this.rowIndex)]);
			refreshValues();
			KeyState.clearAll();
        }
		
        if (KeyState.pressed[4]) {
        	if(focusRow == 0) {
        		if(++this.columnIndex > columnLabels.length - 1) {
        			this.columnIndex = 0;	
        		}
        		this.rowIndex = 0;
        	} else if(++this.rowIndex > 2) {
				this.rowIndex = 0;
			}
			
            this.labelWidths[0] = GameState.assets.measureText(4, 3, columnLabels[this.columnIndex]);
			this.labelWidths[1] = GameState.assets.measureText(4, 3, itemLabels[((this.columnIndex * 3) + this.rowIndex)]);
			refreshValues();
            KeyState.clearAll();
        }

        // handle soft keys
        if(KeyState.pressed[7]) {
            // Key 7 resets the message box and pops this screen with release.
            MessageBox.reset();
            GameMidlet.manager.popState(true);
        }
    }

	public void exitState() {
        return;
    }
    
	/**
	 * Each item owns three consecutive records: column 1, row 2 is item 5, so its values come from
	 * slots 15, 16 and 17 after recordBase, each slot recordSize apart.
	 */
	private void refreshValues() {
		for(int i = 0; i < 3; i++) {
            int record = SaveData.recordBase + ((((this.columnIndex * 3) + this.rowIndex) * 3) + i) * SaveData.recordSize;
            itemValues[i] = SaveData.readRecord(record);
		}
	}

}
