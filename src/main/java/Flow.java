/*
 * Runs a three-step profile setup: a name typed from a 36-character grid, a choice between two
 * options, and a date entered as month, day and four-digit year, each written to SaveData. enter2
 * is a per-frame state machine whose even states load prompts and starting values and whose odd
 * states handle keys. render draws the current step and turns touch taps into KeyState flags that
 * enter2 then reads. All progress lives in static fields, so both methods share it and it outlives
 * any one instance. When savedIndex is 0 or more, a confirmed step pops the scene instead of
 * moving on.
 */
import javax.microedition.lcdui.Graphics;

public final class Flow extends GameScene {

	public BitmapFont headerWidget;
	public BitmapFont footerWidget;
	
	public static int selectedRow = 0;
	public static int selectedCol = 0;
	public static int inputLength = 0;
	/**
	 * Date digits in entry order: indices 0-1 are the month, 2-3 the day and 4-7 the year, so
	 * 07/15/1985 is stored as 0,7,1,5,1,9,8,5.
	 */
	public static int[] dateDigits = new int[8];
	public static int digitCursor = 0;
	/**
	 * Set to 1 when the confirm label is chosen; the name is then saved on the next call to enter2
	 * in state 1, the same path that key 6 takes.
	 */
	public static int confirmPending = 0;
	public static String promptText;
	public static String leftLabel;
	public static String rightLabel;
	public static String topPrompt;
	public static String bottomPrompt;
	public static String titleText;

	public static int inputHeight = 0;
	public static int inputWidth = 0;
	public static int pickerHeight = 0;
	public static int pickerWidth = 0;
	public static int spacing = 0;
	public static int rowY = 0;
	
	public static int colOffset = 0;
	public static int rowGap = 0;
	
	public static int columnOffset = 0;
	/**
	 * Step of the setup: 0 sets up the name, 1 is name entry, 2 sets up the choice, 3 is the
	 * choice, 4 sets up the date and 5 is date entry. It is -1 only before the first update, and
	 * because it is static a later instance resumes at the step last reached.
	 */
	public static int state = -1;
	public boolean isValid;
	public static int topMargin = 0;
	public static int contentOffset = 0;

	public static StringBuffer inputBuffer;
	/**
	 * At -1 the full sequence runs. At 0 or more, update marks the profile incomplete so the steps
	 * are shown.
	 */
	public static int savedIndex = -1;
	/**
	 * 36 entries laid out as 4 rows of 9 and looked up as row * 9 + col, so row 2, col 3 gives
	 * index 21, "V".
	 */
	public static final String[] charSet = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0",
            "1",
            "2", "3", "4", "5", "6", "7", "8", "9"
        };
	
	/**
	 * Indexed by month - 1. February's entry is never read, because month 2 goes through the
	 * leap-year rule in clampField.
	 */
	public static final byte[] daysInMonth = {
			31, 29, 31, 30,
			31, 30, 31, 31,
			30, 31, 30, 31
		};

	public Flow() {
		super(18);
	}
	
	/**
	 * The stored profile counts as complete only with a non-empty name, a choice other than 2 and
	 * a year other than 1900, the values that steps 2 and 4 treat as unset. When it is complete,
	 * enter2 pushes scene 19 straight away.
	 */
	public final void update() {
		isValid = true;
		
		if(SaveData.getString(SaveData.PLAYER_NAME).length() == 0
				|| SaveData.getByte(SaveData.PLAYER_CHOICE) == 2
				|| SaveData.getShort(SaveData.DATE_YEAR) == 1900) {
			isValid = false;
		}
		
		if(savedIndex != -1) {
			isValid = false;
		}
		
		// Sizes come from fonts 4 and 2 plus two pixels of padding. For example, a small font
		// height of 10 gives smallRowHeight 12, pickerHeight 14 * 5 + 12 + 2 = 84 and pickerWidth
		// 16 * 13 + 2 = 210.
		int bigRowHeight = 2 + GameState.resources.getHeight(4);
		int bigColWidth = 2 + GameState.resources.getWidth(4);
		int smallRowHeight = 2 + GameState.resources.getHeight(2);
		inputHeight = bigRowHeight + 4;
		inputWidth = bigRowHeight * 8 + 2;
		pickerHeight = (smallRowHeight + 2) * 5 + smallRowHeight + 2;
		pickerWidth = (smallRowHeight + 4) * 13 + 2;
		spacing = 4;
		rowY = 139;
		colOffset = 4;
		rowGap = 2;
		// Spans ten date slots, two of them separators, each bigWidth + 4 wide, which equals
		// bigColWidth + 2. render centers the row by starting at 120 minus half of this.
		columnOffset = (bigColWidth + 2) * 10;
		headerWidget = (BitmapFont) GameState.resources.getResource(15);
		headerWidget.prepareAll();
		topMargin = 36;
		contentOffset = 17;
		footerWidget = (BitmapFont) GameState.resources.getResource(12);
		footerWidget.prepareAll();
		// Only the first update starts at step 0; later ones keep the step already reached.
		if(state == -1) {
			state = 0;
		}
		
		Clock.refreshDate();
	}

	public final boolean isOverlay() {
		return false;
	}

	/**
	 * Resetting savedIndex makes the next visit run the full sequence again.
	 */
	public final void cleanup() {
		savedIndex = -1;
		InputHandler.setSoftKeys(-5, -5);
		KeyState.clear();
		MessageBox.close();
	}
	
	public final void reset() {
		
	}
	
	/**
	 * Draws into a 240 by 298 area, which stays black while the profile is complete. Taps are
	 * tested while drawing: a tap on a cell or label sets KeyState.pressed[13], the number key 5,
	 * so enter2 handles touch and keys through the same select path.
	 */
	public final void render(Graphics gfx) {
		DebugGrid.logDebug(stateId, "updateGfx(gfx)");
		gfx.setClip(0, 0, 240, 298);
		gfx.setColor(0);
		gfx.fillRect(0, 0, 240, 298);
		
		if(isValid) {
			return;
		}
		
		int smallHeight = GameState.resources.getHeight(2);
		int smallWidth = GameState.resources.getWidth(2);
		int bigHeight = 2 + GameState.resources.getHeight(4);
		int bigWidth = GameState.resources.getWidth(4);

		UiDrawer.drawStatusIcon(gfx);
		switch (state) {
		case 1: {
			int y = topMargin + contentOffset + spacing - 1;
			
			GameState.resources.drawText(4, 1, gfx,
					promptText, 120,
					y, 17);
			y += bigHeight / 2 + bigHeight - 1;
			gfx.setClip(120 - inputWidth / 2, y,
					inputWidth, inputHeight);
			gfx.setColor(0x304b5f);
			gfx.drawRect(120 - inputWidth / 2, y,
					inputWidth - 1, inputHeight - 1);
			gfx.setColor(0x9fc4ee);
			gfx.fillRect(120 - inputWidth / 2 + 1,
					y + 1, inputWidth - 2, inputHeight - 2);
			GameState.resources.drawText(4, 1, gfx,
					inputBuffer.toString(), 120, y + 2, 17);
			y += inputHeight + spacing - 1;
			gfx.setClip(120 - pickerWidth / 2,
					y, pickerWidth, pickerHeight);
			gfx.setColor(0x9999aa);
			gfx.drawRect(120 - pickerWidth / 2,
					y, pickerWidth - 1, pickerHeight - 1);
			gfx.setColor(0xffffcc);
			gfx.fillRect(120 - pickerWidth / 2 + 1,
					y + 1, pickerWidth - 2, pickerHeight - 2);
			y += smallHeight / 2 + 2;
			int charIndex = 0;
			for(int row = 0; row < 4; ++row) {
				// Nine columns sit smallWidth + 4 apart, starting four steps left of center, so
				// column 4 lands at x = 120.
				int x = 120 - 4 * (smallWidth + 4);
				for(int col = 0; col < 9; ++col) {
					// A tap on the selected cell selects it. A tap elsewhere moves the selection
					// there first, so one tap both picks and types the character.
					if(row == selectedRow && col == selectedCol) {
						gfx.setClip(x - smallWidth / 2 - 2, y,
								smallWidth + 4, smallHeight + 2);
						gfx.setColor(0x9999aa);
						gfx.fillRect(x - smallWidth / 2 - 2, y,
								smallWidth + 4, smallHeight + 2);
						if(TouchInput.isTapped(x - smallWidth / 2 - 2, y, smallWidth + 4,
								smallHeight + 2)) {
                            TouchInput.clear();
				            KeyState.pressed[13] = true;
						}
					} else {
						if(TouchInput.isTapped(x - smallWidth / 2 - 2, y, smallWidth + 4,
								smallHeight + 2)) {
                            TouchInput.clear();
				            selectedRow = row;
				            selectedCol = col;
				            KeyState.pressed[13] = true;
						}
						gfx.setClip(0, 0, 240, 298);
					}
					GameState.resources.drawText(2, 1, gfx,
							charSet[charIndex++], x, y + 1, 17);
					x += smallWidth + 4;
				}
				y += smallHeight + 2;
			}
			
			// Row 4 is the label row. Its highlight is sized by the longer label and shifted a
			// quarter of the picker width left for column 0 or right for column 1, matching where
			// the labels are drawn.
			if(selectedRow >= 4) {
				int leftLen = leftLabel.length();
				int rightLen = rightLabel.length();
				int maxLen = leftLen > rightLen ? leftLen : rightLen;
				int labelX = 120 - smallWidth * maxLen / 2 - 2 + (selectedCol == 0 ? -pickerWidth / 4
						: pickerWidth / 4);
				gfx.setClip(labelX, y, smallWidth * maxLen + 4,
						smallHeight + 2);
				gfx.setColor(0x9999aa);
				gfx.fillRect(labelX, y, smallWidth * maxLen + 4,
						smallHeight + 2);
			}
			
			int maxLen = leftLabel.length();
			int rightLen = rightLabel.length();
			maxLen = maxLen > rightLen ? maxLen : rightLen;
			int leftX = 120 - smallWidth * maxLen / 2 - 2 - pickerWidth / 4;
			int rightX = 120 - smallWidth * maxLen / 2 - 2 + pickerWidth / 4;
			// A label tap works like a cell tap: on the selected label it presses select,
			// otherwise it moves the selection to row 4 at that column first.
			if(TouchInput.isTapped(leftX, y, smallWidth * maxLen + 4,
					smallHeight + 2)) {
                TouchInput.clear();
				if(selectedCol == 0 && selectedRow >= 4) {
					KeyState.pressed[13] = true;
				} else {
					selectedCol = 0;
					selectedRow = 4;
					KeyState.pressed[13] = true;
				}
			}
			if(TouchInput.isTapped(rightX, y, smallWidth * maxLen + 4,
					smallHeight + 2)) {
                TouchInput.clear();
				if(selectedCol == 1 && selectedRow >= 4) {
					KeyState.pressed[13] = true;
				} else {
					selectedCol = 1;
					selectedRow = 4;
					KeyState.pressed[13] = true;
				}
			}
			
			gfx.setClip(0, 0, 240, 298);
			InputHandler.render(gfx);
			GameState.resources.drawText(2, 1, gfx,
					leftLabel,
					120 - pickerWidth / 4, y + 1, 17);
			GameState.resources.drawText(2, 1, gfx,
					rightLabel, 120 + pickerWidth / 4,
					y + 1, 17);
			break;
		}
		case 3:
			GameState.resources.drawText(4, 1, gfx,
					topPrompt, 120 - colOffset,
					rowY - rowGap, 40);
			GameState.resources.drawText(4, 1, gfx,
					bottomPrompt, 120 - colOffset,
					rowY + rowGap, 24);
			gfx.setColor(0x9999aa);
			
			gfx.drawRect(120 + colOffset,
					rowY - bigHeight - rowGap, bigHeight - 1, bigHeight - 1);
			gfx.drawRect(120 + colOffset, rowY
					+ rowGap, bigHeight - 1, bigHeight - 1);
			gfx.setColor(0xffffcc);
			gfx.fillRect(120 + colOffset + 1, rowY
					- bigHeight - rowGap + 1, bigHeight - 2, bigHeight - 2);
			gfx.fillRect(120 + colOffset + 1, rowY
					+ rowGap + 1, bigHeight - 2, bigHeight - 2);
			// The two boxes sit right of center, above and below rowY. A tap only moves the
			// selection; confirming still needs a key.
			if(TouchInput.isTapped(120 + colOffset, rowY
					- bigHeight - rowGap, bigHeight - 1, bigHeight - 1)) {
                TouchInput.clear();
				selectedRow = 0;
			}
			if(TouchInput.isTapped(120 + colOffset, rowY
					+ rowGap, bigHeight - 1, bigHeight - 1)) {
                TouchInput.clear();
				selectedRow = 1;
			}
			if(selectedRow == 0) {
				InputHandler.arrowSprite.drawFrameSet(gfx, 2,
						120 + colOffset + 1, rowY
								- bigHeight - rowGap + 1, 0, 0, 0);
			} else {
				InputHandler.arrowSprite.drawFrameSet(gfx, 2,
						120 + colOffset + 1, rowY
								+ rowGap + 1, 0, 0, 0);
			}
			break;
		case 5: {
			GameState.resources.drawText(4, 1, gfx,
					titleText, 120, rowY
							- bigHeight - 2, 3);
			int x = 120 - columnOffset / 2;
			int y = rowY + bigHeight;
			int digit = 0;
			// Slots map to digits as 0-1 month, 3-4 day and 6-9 year, so digit trails slot by the
			// number of separators already passed.
			for(int slot = 0; slot < 10; ++slot) {
				// slots 2 and 5 hold the date separators
				if(slot != 2 && slot != 5) {
					gfx.setColor(0x9999aa);
					gfx.drawRect(x - bigWidth / 2 - 2,
							y, bigWidth + 3, bigHeight + 1);
					if(digit == digitCursor) {
						gfx.setColor(0x9999aa);
					} else {
						gfx.setColor(0xffffcc);
					}
					gfx.fillRect(x - bigWidth / 2 - 2
							+ 1, y + 1, bigWidth + 2, bigHeight);
					GameState.resources.drawNumber(4, 1, gfx,
							dateDigits[digit++], x,
							y + 1, 17);
					// digit has already advanced, so digit - 1 is the index just drawn. The arrow
					// taps set pressed[1] and pressed[2], which enter2 turns into +1 and -1 on
					// this digit.
					if(digit - 1 == digitCursor) {
						UiDrawer.drawHitButton(InputHandler.arrowSprite, gfx, 5, x,
								y - 4, 0, -1, 8);
						UiDrawer.drawHitButton(InputHandler.arrowSprite, gfx, 4, x,
								y + bigHeight + 4, 0, 1, 8);
						if(TouchInput.isTapped(x - 4, y
								- 10 - 6, 10, 12)) {
                            TouchInput.clear();
							KeyState.pressed[1] = true;
						}
						if(TouchInput.isTapped(x - 4, y
								+ bigHeight + 4, 10, 12)) {
                            TouchInput.clear();
							KeyState.pressed[2] = true;
						}
					}
					// Tapping any digit box moves the cursor to it without changing its value.
					if(TouchInput.isTapped(x - bigWidth / 2 - 2 + 1,
							y + 1, bigWidth + 2, bigHeight)) {
                        TouchInput.clear();
						digitCursor = digit - 1;
					}
				} else {
					GameState.resources.drawText(4, 1, gfx,
							"/", x, y + 1, 17);
				}
				x += bigWidth + 4;
			}
			}
		default:
			break;
		}
		
		MessageBox.render(gfx);
		InputHandler.render(gfx);
	}
	
	/**
	 * Brings the date back into range after a digit changes. Fields 0-1 keep the month within 1 to
	 * 12, fields 2-3 keep the day within that month, and fields 4-7 keep the year within 1901 to
	 * 2020. Month and year changes then re-check the day, since they can lower its limit.
	 */
	private void clampField(int field) {
		int year = 0;
		int month = 0;
		int day = 0;
		year = dateDigits[4] * 1000 + dateDigits[5] * 100 + dateDigits[6]
				* 10 + dateDigits[7];
		month = dateDigits[0] * 10 + dateDigits[1];
		day = dateDigits[2] * 10 + dateDigits[3];
		if(field < 2) {
			if(month > 12) {
				dateDigits[0] = 1;
				dateDigits[1] = 2;
			} else if(month <= 0) {
				dateDigits[0] = 0;
				dateDigits[1] = 1;
			}
			clampField(2);
		} else if(field < 4) {
			if(month == 2) {
				int maxDay = 28;
				// With this leap rule 02/30/2000 becomes 02/29/2000, since 2000 divides by 400,
				// while 02/30/2001 becomes 02/28/2001.
				if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
					maxDay = 29;
				}
				
				if(day > maxDay) {
					day = maxDay;
				} else if(day <= 0) {
					day = 1;
				}
			} else if(day > daysInMonth[month - 1]) {
				day = daysInMonth[month - 1];
			} else if(day <= 0) {
				day = 1;
			}
			dateDigits[2] = day / 10;
			dateDigits[3] = day % 10;
		} else {
			// Out-of-range years snap to the nearest bound, so 2099 becomes 2020 and 1850 becomes
			// 1901.
			if(year > 2020) {
				dateDigits[4] = 2;
				dateDigits[5] = 0;
				dateDigits[6] = 2;
				dateDigits[7] = 0;
			} else if(year < 1901) {
				dateDigits[4] = 1;
				dateDigits[5] = 9;
				dateDigits[6] = 0;
				dateDigits[7] = 1;
			}
			clampField(2);
		}
	}
	
	/**
	 * Combines the current digit with the last pressed number key, where indices 8..17 mean 0..9.
	 * The two-digit value digit * 10 + key is kept only when it is below max. With max 9, as the
	 * only caller passes, that holds only when digit is 0, so the result always equals the key;
	 * for example, digit 3 and key 7 give 7.
	 */
	private static int clampDigit(int digit, int max) {
		int anim = 0;
		
		int key = 0;
		for(key = 8; key <= 17; ++key) {
			if(KeyState.pressed[key]) {
				anim = key - 8;
			}
		}
		
		if(digit * 10 + anim < max) {
			anim = digit * 10 + anim;
		}
		
		return anim;
	}

	// per-frame input and state handling
	public final void enter2() {
		// A complete profile, with savedIndex -1, skips the setup by pushing scene 19.
		if(isValid) {
			Engine.app.pushState(19, true, true);
		}
		MessageBox.tick();
		switch (state) {
		
		case 0: {
			if(MessageBox.isHidden()) {
				MessageBox.showMessage(2, GameState.resources
						.getString(186));
			} else {
				MessageBox.showText(GameState.resources
						.getString(186));
			}
			
			// The buffer is static and reused, refilled from the saved name so that editing starts
			// from the stored value.
			if(inputBuffer == null) {
				inputBuffer = new StringBuffer(SaveData.getString(SaveData.PLAYER_NAME));
			} else {
				inputBuffer.delete(0, inputBuffer.length());
				inputBuffer.append(SaveData.getString(SaveData.PLAYER_NAME));
			}

			selectedRow = 0;
			selectedCol = 0;
			inputLength = inputBuffer.length();
			// The left soft key gets -3 only when the name has a character, matching the
			// inputLength check on key 6. The right one gets -2 only when savedIndex allows
			// popping.
			InputHandler.setSoftKeys(inputLength == 0 ? -5 : -3,
					savedIndex >= 0 ? -2 : -5);
			confirmPending = 0;
			
			promptText = GameState.resources.getString(185);
			leftLabel = GameState.resources
					.getString(151);
			rightLabel = GameState.resources.getString(187);
			state = 1;
			break;
		}
		case 1: {
			// Key 6 with a non-empty name, or a confirm chosen on the previous call, stores the
			// name and moves to the choice step.
			if((KeyState.pressed[6] && inputLength > 0)
					|| confirmPending == 1) {
				SaveData.setString(SaveData.PLAYER_NAME, inputBuffer
						.toString());
				
				if(savedIndex >= 0) {
					Engine.app.popState(true);
				}
				state = 2;
			}
			
			if(KeyState.pressed[7] && savedIndex >= 0) {
				Engine.app.popState(true);
			}
			
			// Each direction also accepts its number key: 2 is up, 8 is down, 4 is left and 6 is
			// right, by the 8..17 index mapping.
			if(KeyState.pressed[1] || KeyState.pressed[10]) {
				--selectedRow;
				if(selectedRow < 0) {
					selectedRow = 0;
				}
			}
			
			if(KeyState.pressed[2] || KeyState.pressed[16]) {
				++selectedRow;
				// Moving down from the grid onto the label row selects column 1, the confirm
				// label. Moving back up keeps the column, so it lands on column 0 or 1 of row 3.
				if(selectedRow >= 4) {
					if(selectedRow == 4) {
						selectedCol = 1;
					}
					selectedRow = 4;
				}
			}

			if(KeyState.pressed[3] || KeyState.pressed[12]) {
				--selectedCol;
				if(selectedCol < 0) {
					selectedCol = 0;
				}
			}
			
			if(KeyState.pressed[4] || KeyState.pressed[14]) {
				int maxCol = selectedRow >= 4 ? 1 : 8;
				
				++selectedCol;
				if(selectedCol > maxCol) {
					selectedCol = maxCol;
				}
			}
			
			if(KeyState.pressed[5] || KeyState.pressed[13]) {
				if(selectedRow < 4) {
					// Names are capped at 6 characters and extra presses are ignored. On the label
					// row, column 0 deletes the last character and column 1 confirms; both do
					// nothing while the name is empty.
					if(inputLength < 6) {
						inputBuffer.append(charSet[selectedRow * 9 + selectedCol]);
						++inputLength;
					}
				} else {
					if(inputLength > 0) {
						if(selectedCol == 0) {
							--inputLength;
							inputBuffer.deleteCharAt(inputLength);
						} else {
							confirmPending = 1;
						}
					}
				}
				InputHandler.setSoftKeys(inputLength == 0 ? -5 : -3,
						savedIndex >= 0 ? -2 : -5);
			}
			break;
		}
		case 2: {
			MessageBox.showText(GameState.resources
					.getString(195));
			InputHandler.setSoftKeys(-3, -2);
			topPrompt = GameState.resources.getString(190);
			bottomPrompt = GameState.resources
					.getString(191);
			// A stored choice of 2 means none has been made yet, so the first option is
			// preselected.
			selectedRow = SaveData.getByte(SaveData.PLAYER_CHOICE) == 2 ? 0
					: SaveData.getByte(SaveData.PLAYER_CHOICE);
			state = 3;
			break;
		}
		case 3: {
			if(KeyState.pressed[5] || KeyState.pressed[13] || KeyState.pressed[6]) {
				SaveData.setByte(SaveData.PLAYER_CHOICE, selectedRow);
				
				if(savedIndex >= 0) {
					Engine.app.popState(true);
				} else {
				state = 4;
				}
			} else {
				if(KeyState.pressed[7]) {
					// Back pops only when savedIndex is above 0; at 0 it returns to name entry, as
					// in the first-time flow.
					if(savedIndex > 0) {
						Engine.app.popState(true);
					} else {
						state = 0;
					}
				}
			}
			
			// With only two options, every direction key toggles the selection.
			if(KeyState.pressed[1] || KeyState.pressed[10] || KeyState.pressed[2]
					|| KeyState.pressed[16] || KeyState.pressed[3]
					|| KeyState.pressed[12] || KeyState.pressed[4]
					|| KeyState.pressed[14]) {
				selectedRow = (selectedRow + 1) % 2;
			}
			break;
		}
		case 4: {
			MessageBox.showText(GameState.resources
					.getString(193));
			InputHandler.setSoftKeys(-3, -2);
			titleText = GameState.resources
					.getString(193);

			int year;   
			year = SaveData.getShort(SaveData.DATE_YEAR);
			// A year of 1900 means none is saved, so entry starts from 1980. Values are split by
			// place value: 1980 gives 1, 9, 8, 0, and month 7 gives 0, 7.
			if(year == 1900) {
				year = 1980;
			}

			dateDigits[4] = year / 1000;
			dateDigits[5] = year / 100 % 10;
			dateDigits[6] = year / 10 % 10;
			dateDigits[7] = year % 10;
			
			int part = SaveData.getByte(SaveData.DATE_MONTH);
			
			dateDigits[0] = part / 10;
			dateDigits[1] = part % 10;
			
			part = SaveData.getByte(SaveData.DATE_DAY);
			
			dateDigits[2] = part / 10;
			dateDigits[3] = part % 10;
			digitCursor = 0;
			state = 5;
			break;
		}
		case 5: {
			// Key 6, or select on the last year digit, stores the date. Select on any other digit
			// only moves the cursor, further down.
			if(KeyState.pressed[6] || digitCursor == 7 && KeyState.pressed[5]) {
				int year = dateDigits[4] * 1000 + dateDigits[5] * 100 + dateDigits[6]
						* 10 + dateDigits[7];
				int month = dateDigits[0] * 10 + dateDigits[1];
				int day = dateDigits[2] * 10 + dateDigits[3];
				SaveData.setShort(SaveData.DATE_YEAR, year);
				SaveData.setByte(SaveData.DATE_MONTH, month);
				SaveData.setByte(SaveData.DATE_DAY, day);
				
				if(savedIndex >= 0) {
					Engine.app.popState(true);
				} else {
					SaveData.saveOrLoad(true);
					Engine.app.pushState(19, true, true);
				}
			}

			if(KeyState.pressed[7]) {
				if(savedIndex > 0) {
					Engine.app.popState(true);
				} else {
					state = 2;
				}
			}
			
			if(KeyState.pressed[1] || KeyState.pressed[2]) {
				int val = KeyState.pressed[1] ? 1 : -1;
				
				
				// Adding 10 before the modulo keeps the wrap non-negative: 0 - 1 becomes 9 and 9 +
				// 1 becomes 0. clampField then pulls the whole date back into range.
				dateDigits[digitCursor] = (dateDigits[digitCursor] + val + 10) % 10;
				clampField(digitCursor);
			}

			if(KeyState.pressed[3]) {
				--digitCursor;
				if(digitCursor < 0) {
					digitCursor = 0;
				}
			}
			
			if(KeyState.pressed[4] || KeyState.pressed[5]) {
				++digitCursor;
				if(digitCursor > 7) {
					digitCursor = 7;
				}
			}

			// number keys 8..17 enter the digits 0..9
			for(int key = 8; key <= 17; ++key) {
				// The first number key found sets the digit, clamps the date and advances the
				// cursor. It then clears the keys and returns, so no other key acts on this call.
				if(KeyState.pressed[key]) {
					dateDigits[digitCursor] = clampDigit(dateDigits[digitCursor], 9);
					clampField(digitCursor);
					++digitCursor;
					if(digitCursor > 7) {
						digitCursor = 7;
					}
					KeyState.clear();
					return;
				}
			}
			break;
		}
		default:
			break;
		}
		
		KeyState.clear();
	}
	
	public final void resume2() {
		
	}
	
	public final void exit() {
		
	}   
}
