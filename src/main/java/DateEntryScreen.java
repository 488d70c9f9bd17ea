/*
 * Runs a multi-step profile setup: a name typed on an on-screen letter keypad, then a two-way
 * choice, then a month/day/year date, each stored through SaveData. A static screenState drives
 * the flow. handleInput's even states (0, 2, 4) load strings and saved values, and its odd states
 * (1, 3, 5) react to keys, while paint draws the odd states from the same static fields. Hits
 * reported by Keys.wasPressed(x, y, w, h) inside paint become KeyState flags that handleInput reads. When
 * the saved profile is complete and exitAction is -1, nothing is drawn and handleInput opens
 * screen 19.
 */
import javax.microedition.lcdui.Graphics;

public final class DateEntryScreen extends GameScreen {
    /**
     * Keypad row 0..3 during name entry, with 4 meaning the button row below the keypad; state 3
     * reuses it as the selected option, 0 or 1.
     */
    public static int rowIndex = 0;
    /**
     * Keypad column 0..8; on row 4 only 0 (left button, deletes) or 1 (right button, commits).
     */
    public static int colIndex = 0;
    /**
     * Character count of inputBuffer, kept in step with it by every append and delete; the select
     * handler caps it at 6.
     */
    public static int inputLength = 0;
    /**
     * The eight date digits in MMDDYYYY order: 0-1 month, 2-3 day, 4-7 year.
     */
    public static int[] digits = new int[8];
    /**
     * Which of the eight digits is being edited, 0..7.
     */
    public static int fieldIndex = 0;
    /**
     * Set to 1 when the right button on the keypad's lower row is chosen; the next state-1 update
     * then stores the name as if the commit key had been pressed.
     */
    public static int commitPending = 0;
    /**
     * Texts fetched from GameState.assets by the setup states and drawn by paint; they stay null
     * until those states run.
     */
    public static String title;
    public static String leftLabel;
    public static String rightLabel;
    public static String promptLine;
    public static String hintLine;
    public static String dateLabel;
    /**
     * Layout sizes computed in initLayout from font metrics and read by paint.
     */
    public static int boxHeight = 0;
    public static int boxWidth = 0;
    public static int inputBoxHeight = 0;
    public static int inputBoxWidth = 0;
    public static int gapSize = 0;
    public static int centerY = 0;
    public static int labelOffsetX = 0;
    public static int rowSpacing = 0;
    public static int dateRowWidth = 0;
    public static int topY = 0;
    public static int verticalGap = 0;
    public static StringBuffer inputBuffer;
    /**
     * -1 runs the full sequence. At 0 or more, each committed step closes the screen, and the back
     * key closes it only when the value is above 0.
     */
    public static int exitAction = -1;
    // Letters and digits of the on-screen keypad, 4 rows of 9
    public static final String[] keyLabels;
    /**
     * Days per month, indexed by month - 1; February's entry is never read, since clampField
     * handles month 2 separately.
     */
    public static final byte[] daysInMonth;
    /**
     * True when the saved profile needs no input; paint then draws only the black fill, and
     * handleInput opens screen 19.
     */
    public boolean dateValid;
    public Sprite panel;
    /**
     * Current step: -1 before the first layout, then 0..5 as handled in handleInput; static, so it
     * survives new instances.
     */
    public static int screenState;

    static  {
    	 // All of these are static, so cursor, digits, buffer and step persist across instances of
    	 // the screen.
    	 rowIndex = 0;
         colIndex = 0;
         inputLength = 0;
         digits = new int[8];
         fieldIndex = 0;
         commitPending = 0;
         boxHeight = 0;
         boxWidth = 0;
         inputBoxHeight = 0;
         inputBoxWidth = 0;
         gapSize = 0;
         centerY = 0;
         labelOffsetX = 0;
         rowSpacing = 0;
         dateRowWidth = 0;
         topY = 0;
         verticalGap = 0;
         exitAction = -1;
         keyLabels = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
         daysInMonth = new byte[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
         DateEntryScreen.screenState = -1;
    }

    public DateEntryScreen() {
        super(18);
    }

    @Override
    public final void initLayout() {
        // The profile counts as incomplete when the name is empty, the choice is still 2, or the
        // year is still 1900; states 2 and 4 treat the same values as unset.
        this.dateValid = true;
        if (SaveData.readString(SaveData.NAME_SLOT).length() == 0 || SaveData.readByte(SaveData.CHOICE_SLOT) == 2 || SaveData.readShort(SaveData.YEAR_SLOT) == 1900) {
            this.dateValid = false;
        }
        // A pending exitAction forces the editor to show even for a complete profile.
        if (DateEntryScreen.exitAction != -1) {
            this.dateValid = false;
        }
        int largeLineHeight = 2 + GameState.assets.fontHeight(4);
        int largeFontWidth = 2 + GameState.assets.fontWidth(4);
        int smallLineHeight = 2 + GameState.assets.fontHeight(2);
        // The name box fits one large line plus a 4-pixel margin; the keypad box holds five small
        // rows, the four letter rows plus the button row, with margins.
        DateEntryScreen.boxHeight = largeLineHeight + 4;
        DateEntryScreen.boxWidth = largeLineHeight * 8 + 2;
        DateEntryScreen.inputBoxHeight = (smallLineHeight + 1) * 5 + smallLineHeight + 2;
        DateEntryScreen.inputBoxWidth = (smallLineHeight + 4) * 13 + 2;
        DateEntryScreen.gapSize = 4;
        DateEntryScreen.centerY = 109;
        DateEntryScreen.labelOffsetX = 4;
        DateEntryScreen.rowSpacing = 2;
        // Ten cells for MM/DD/YYYY, each a large glyph plus spacing; this equals paint's step of
        // largeFontWidth + 4, because largeFontWidth here already includes 2.
        DateEntryScreen.dateRowWidth = (largeFontWidth + 2) * 10;
        this.panel = (Sprite)GameState.assets.loadSprite(15);
        this.panel.reset();
        DateEntryScreen.topY = 36;
        DateEntryScreen.verticalGap = 17;
        // Only the first layout starts the flow at state 0; later layouts resume where the static
        // state left off.
        if (DateEntryScreen.screenState == -1) {
            DateEntryScreen.screenState = 0;
        }
        DateTime.refresh();
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final void enter() {
        DateEntryScreen.exitAction = -1;
        // Entering clears exitAction, the key flags and the message box; states 0 and 1 set the
        // real soft keys later.
        SoftKeys.setKeys(-5, -5);
        KeyState.clear();
        MessageBox.reset();
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void paint(final Graphics g) {
        g.setColor(0);
        // The area is always cleared first; with a valid profile this fill is all that is drawn.
        g.fillRect(0, 0, 240, 238);
        if (this.dateValid) {
            return;
        }
        final int fontHeight = GameState.assets.fontHeight(2);
        final int fontWidth = GameState.assets.fontWidth(2);
        final int largeLineHeight = 2 + GameState.assets.fontHeight(4);
        final int largeFontWidth = GameState.assets.fontWidth(4);
        ScreenPainter.drawModeInfo(g);
        switch (DateEntryScreen.screenState) {
            default: {
                break;
            }
            case 1: {
                // Vertical positions chain downward: title, then name box, then keypad, then
                // button row, each offset from the one before.
                int titleY = DateEntryScreen.topY + DateEntryScreen.verticalGap + DateEntryScreen.gapSize - 2;
                GameState.assets.drawText(4, 1, g, DateEntryScreen.title, 120, titleY, 17);
                int nameBoxY = titleY + (largeLineHeight / 2 + largeLineHeight - 3);
                g.setClip(120 - DateEntryScreen.boxWidth / 2, nameBoxY, DateEntryScreen.boxWidth, DateEntryScreen.boxHeight);
                g.setColor(3165023);
                g.drawRect(120 - DateEntryScreen.boxWidth / 2, nameBoxY, DateEntryScreen.boxWidth - 1, DateEntryScreen.boxHeight - 1);
                g.setColor(10470638);
                g.fillRect(120 - DateEntryScreen.boxWidth / 2 + 1, nameBoxY + 1, DateEntryScreen.boxWidth - 2, DateEntryScreen.boxHeight - 2);
                // The typed name is centered at x = 120, the middle of the 240-wide cleared area.
                GameState.assets.drawText(4, 1, g, DateEntryScreen.inputBuffer.toString(), 120, nameBoxY + 2, 17);
                int keypadY = nameBoxY + (DateEntryScreen.boxHeight + DateEntryScreen.gapSize - 2);
                g.setClip(120 - DateEntryScreen.inputBoxWidth / 2, keypadY, DateEntryScreen.inputBoxWidth, DateEntryScreen.inputBoxHeight);
                g.setColor(10066346);
                g.drawRect(120 - DateEntryScreen.inputBoxWidth / 2, keypadY, DateEntryScreen.inputBoxWidth - 1, DateEntryScreen.inputBoxHeight - 1);
                g.setColor(16777164);
                g.fillRect(120 - DateEntryScreen.inputBoxWidth / 2 + 1, keypadY + 1, DateEntryScreen.inputBoxWidth - 2, DateEntryScreen.inputBoxHeight - 2);
                int rowY = keypadY + (fontHeight / 2 + 2);
                int labelIndex = 0;
                // Keys are drawn in the same row-major order as keyLabels, so labelIndex equals i
                // * 9 + j, the index handleInput uses when appending.
                for (int i = 0; i < 4; ++i) {
                    // The start x puts the fifth column (j = 4) at exactly 120, centering the nine
                    // columns.
                    int keyX = 120 - 4 * (fontWidth + 4);
                    for (int j = 0; j < 9; ++j, keyX += fontWidth + 4) {
                        // The key under the cursor gets a filled highlight behind its label.
                        if (i == DateEntryScreen.rowIndex && j == DateEntryScreen.colIndex) {
                            g.setClip(keyX - fontWidth / 2 - 2, rowY, fontWidth + 4, fontHeight + 1);
                            g.setColor(10066346);
                            g.fillRect(keyX - fontWidth / 2 - 2, rowY, fontWidth + 4, fontHeight + 1);
                            if (Keys.wasPressed(keyX - fontWidth / 2 - 2, rowY, fontWidth + 4, fontHeight + 1)) {
                                KeyState.pressed[13] = true;
                            }
                        }
                        else {
                            // A hit on another key moves the cursor there and sets pressed[13],
                            // which handleInput treats like the select key pressed[5], so that
                            // character is appended on the next update.
                            if (Keys.wasPressed(keyX - fontWidth / 2 - 2, rowY, fontWidth + 4, fontHeight + 1)) {
                                DateEntryScreen.rowIndex = i;
                                DateEntryScreen.colIndex = j;
                                KeyState.pressed[13] = true;
                            }
                            g.setClip(0, 0, 240, 238);
                        }
                        GameState.assets.drawText(2, 1, g, DateEntryScreen.keyLabels[labelIndex++], keyX, rowY + 1, 17);
                    }
                    rowY += fontHeight + 1;
                }
                // The button-row highlight is as wide as the longer label. It is centered a
                // quarter of the keypad width left of 120 for column 0 or right of it for column
                // 1, matching where the labels are drawn below.
                if (DateEntryScreen.rowIndex >= 4) {
                    final int leftLength = DateEntryScreen.leftLabel.length();
                    final int rightLength = DateEntryScreen.rightLabel.length();
                    final int maxLength = (leftLength > rightLength) ? leftLength : rightLength;
                    final int buttonX = 120 - fontWidth * maxLength / 2 - 2 + ((DateEntryScreen.colIndex == 0) ? (-DateEntryScreen.inputBoxWidth / 4) : (DateEntryScreen.inputBoxWidth / 4));
                    g.setClip(buttonX, rowY, fontWidth * maxLength + 4, fontHeight + 2);
                    g.setColor(10066346);
                    g.fillRect(buttonX, rowY, fontWidth * maxLength + 4, fontHeight + 2);
                }
                // These two checks move the cursor onto the left or right button before flagging
                // select, so a single hit both picks and activates that button.
                if (Keys.wasPressed(120 - DateEntryScreen.inputBoxWidth / 2, rowY, DateEntryScreen.inputBoxWidth / 2, fontHeight + 2)) {
                    if (DateEntryScreen.colIndex == 0 && DateEntryScreen.rowIndex >= 4) {
                        KeyState.pressed[13] = true;
                    }
                    else {
                        DateEntryScreen.rowIndex = 4;
                        DateEntryScreen.colIndex = 0;
                        KeyState.pressed[13] = true;
                    }
                }
                if (Keys.wasPressed(120, rowY, DateEntryScreen.inputBoxWidth / 2, fontHeight + 2)) {
                    if (DateEntryScreen.colIndex == 1 && DateEntryScreen.rowIndex >= 4) {
                        KeyState.pressed[13] = true;
                    }
                    else {
                        DateEntryScreen.rowIndex = 4;
                        DateEntryScreen.colIndex = 1;
                        KeyState.pressed[13] = true;
                    }
                }
                g.setClip(0, 0, 240, 378);
                SoftKeys.paint(g);
                GameState.assets.drawText(2, 1, g, DateEntryScreen.leftLabel, 120 - DateEntryScreen.inputBoxWidth / 4, rowY + 1, 17);
                GameState.assets.drawText(2, 1, g, DateEntryScreen.rightLabel, 120 + DateEntryScreen.inputBoxWidth / 4, rowY + 1, 17);
                break;
            }
            case 3: {
                // The two option lines end just left of center, each beside a square box. The
                // anchors 40 and 24 are RIGHT|BOTTOM and RIGHT|TOP in MIDP Graphics, so the lines
                // sit above and below centerY.
                GameState.assets.drawText(4, 1, g, DateEntryScreen.promptLine, 120 - DateEntryScreen.labelOffsetX, DateEntryScreen.centerY - DateEntryScreen.rowSpacing, 40);
                GameState.assets.drawText(4, 1, g, DateEntryScreen.hintLine, 120 - DateEntryScreen.labelOffsetX, DateEntryScreen.centerY + DateEntryScreen.rowSpacing, 24);
                g.setColor(10066346);
                g.drawRect(120 + DateEntryScreen.labelOffsetX, DateEntryScreen.centerY - largeLineHeight - DateEntryScreen.rowSpacing, largeLineHeight - 1, largeLineHeight - 1);
                g.drawRect(120 + DateEntryScreen.labelOffsetX, DateEntryScreen.centerY + DateEntryScreen.rowSpacing, largeLineHeight - 1, largeLineHeight - 1);
                g.setColor(16777164);
                g.fillRect(120 + DateEntryScreen.labelOffsetX + 1, DateEntryScreen.centerY - largeLineHeight - DateEntryScreen.rowSpacing + 1, largeLineHeight - 2, largeLineHeight - 2);
                g.fillRect(120 + DateEntryScreen.labelOffsetX + 1, DateEntryScreen.centerY + DateEntryScreen.rowSpacing + 1, largeLineHeight - 2, largeLineHeight - 2);
                // Hits on the options pick option 0 or 1 directly.
                if (Keys.wasPressed(120 + DateEntryScreen.labelOffsetX, DateEntryScreen.centerY - largeLineHeight - DateEntryScreen.rowSpacing, largeLineHeight, largeLineHeight)) {
                    DateEntryScreen.rowIndex = 0;
                }
                if (Keys.wasPressed(120 + DateEntryScreen.labelOffsetX, DateEntryScreen.centerY + DateEntryScreen.rowSpacing, largeLineHeight, largeLineHeight)) {
                    DateEntryScreen.rowIndex = 1;
                }
                // Only the box of the option in rowIndex gets SoftKeys frame 2 as its mark.
                if (DateEntryScreen.rowIndex == 0) {
                    SoftKeys.sprite.drawFrame(g, 2, 120 + DateEntryScreen.labelOffsetX + 1, DateEntryScreen.centerY - largeLineHeight - DateEntryScreen.rowSpacing + 1, 0, 0, 0);
                    break;
                }
                SoftKeys.sprite.drawFrame(g, 2, 120 + DateEntryScreen.labelOffsetX + 1, DateEntryScreen.centerY + DateEntryScreen.rowSpacing + 1, 0, 0, 0);
                break;
            }
            case 5: {
                GameState.assets.drawText(4, 1, g, DateEntryScreen.dateLabel, 120, DateEntryScreen.centerY - largeLineHeight - 2, 3);
                // digitX starts half the row width left of 120 and moves largeFontWidth + 4 per
                // position, separators included.
                int digitX = 120 - DateEntryScreen.dateRowWidth / 2;
                final int digitY = DateEntryScreen.centerY + largeLineHeight;
                int digitIndex = 0;
                // Layout MM/DD/YYYY: positions 2 and 5 are separators
                for (int k = 0; k < 10; ++k) {
                    if (k != 2 && k != 5) {
                        g.setColor(10066346);
                        g.drawRect(digitX - largeFontWidth / 2 - 2, digitY, largeFontWidth + 3, largeLineHeight + 1);
                        // The digit being edited gets the darker fill, and the rest get the light
                        // one.
                        if (digitIndex == DateEntryScreen.fieldIndex) {
                            g.setColor(10066346);
                        }
                        else {
                            g.setColor(16777164);
                        }
                        g.fillRect(digitX - largeFontWidth / 2 - 2 + 1, digitY + 1, largeFontWidth + 2, largeLineHeight);
                        // digitIndex advances only on digit positions, so k = 3 draws digits[2],
                        // the tens of the day, and k = 6 draws digits[4], the first year digit.
                        GameState.assets.drawText(4, 1, g, DateEntryScreen.digits[digitIndex++], digitX, digitY + 1, 17);
                        if (digitIndex - 1 == DateEntryScreen.fieldIndex) {
                            // Up and down arrows frame the current field; hits on them map to
                            // pressed[1] (increase) and pressed[2] (decrease).
                            ScreenPainter.drawButtonSprite(SoftKeys.sprite, g, 5, digitX, digitY - 4, 0, -1, 8);
                            ScreenPainter.drawButtonSprite(SoftKeys.sprite, g, 4, digitX, digitY + largeLineHeight + 4, 0, 1, 8);
                            if (Keys.wasPressed(digitX - 9, digitY - 41, 30, 42)) {
                                KeyState.pressed[1] = true;
                            }
                            if (Keys.wasPressed(digitX - 9, digitY + largeLineHeight + 4, 30, 42)) {
                                KeyState.pressed[2] = true;
                            }
                        }
                        // A hit on any digit cell moves the edit cursor to it.
                        if (Keys.wasPressed(digitX - largeFontWidth / 2 - 2, digitY, largeFontWidth + 4, largeLineHeight + 2)) {
                            DateEntryScreen.fieldIndex = digitIndex - 1;
                        }
                    }
                    else {
                        GameState.assets.drawText(4, 1, g, "/", digitX, digitY + 1, 17);
                    }
                    digitX += largeFontWidth + 4;
                }
                break;
            }
        }
        // The message panel and soft keys are drawn last, over the state's content.
        MessageBox.drawPanel(g);
        SoftKeys.paint(g);
    }

    @Override
    public final void handleInput() {
        // A complete profile skips the editor, though the rest of this call still runs.
        if (this.dateValid) {
            GameMidlet.game.openScreen(19, true, true);
        }
        MessageBox.updateAnimation();
        switch (DateEntryScreen.screenState) {
            case 0: {
                // Message 212 is shown with an icon when the box is idle, and plainly otherwise.
                if (MessageBox.isIdle()) {
                    MessageBox.showWithIcon(2, GameState.assets.getString(212));
                }
                else {
                    MessageBox.show(GameState.assets.getString(212));
                }
                // The buffer is created once and refilled afterward, so re-entering state 0 starts
                // from the saved name and drops any unsaved typing.
                if (DateEntryScreen.inputBuffer == null) {
                    DateEntryScreen.inputBuffer = new StringBuffer(SaveData.readString(SaveData.NAME_SLOT));
                }
                else {
                    DateEntryScreen.inputBuffer.delete(0, DateEntryScreen.inputBuffer.length());
                    DateEntryScreen.inputBuffer.append(SaveData.readString(SaveData.NAME_SLOT));
                }
                DateEntryScreen.rowIndex = 0;
                DateEntryScreen.colIndex = 0;
                DateEntryScreen.inputLength = DateEntryScreen.inputBuffer.length();
                // The left soft key id depends on whether any text exists, the right one on
                // whether exitAction is set.
                SoftKeys.setKeys((DateEntryScreen.inputLength == 0) ? -5 : -3, (DateEntryScreen.exitAction >= 0) ? -2 : -5);
                DateEntryScreen.commitPending = 0;
                DateEntryScreen.title = GameState.assets.getString(211);
                DateEntryScreen.leftLabel = GameState.assets.getString(176);
                DateEntryScreen.rightLabel = GameState.assets.getString(213);
                DateEntryScreen.screenState = 1;
                break;
            }
            case 1: {
                // Commit happens on key 6 with a non-empty name, or on the right button flagged
                // through commitPending; the name is written before any exit.
                if ((KeyState.pressed[6] && DateEntryScreen.inputLength > 0) || DateEntryScreen.commitPending == 1) {
                    SaveData.writeString(SaveData.NAME_SLOT, DateEntryScreen.inputBuffer.toString());
                    // With exitAction set, the screen closes here, and screenState is still moved
                    // to 2 afterward.
                    if (DateEntryScreen.exitAction >= 0) {
                        GameMidlet.game.closeScreen(true);
                    }
                    DateEntryScreen.screenState = 2;
                }
                if (KeyState.pressed[7] && DateEntryScreen.exitAction >= 0) {
                    GameMidlet.game.closeScreen(true);
                }
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (--DateEntryScreen.rowIndex < 0) {
                        DateEntryScreen.rowIndex = 0;
                    }
                }
                // Moving down past row 3 lands on the button row at column 1, the commit button;
                // rowIndex never exceeds 4.
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (++DateEntryScreen.rowIndex >= 4) {
                        if (DateEntryScreen.rowIndex == 4) {
                            DateEntryScreen.colIndex = 1;
                        }
                        DateEntryScreen.rowIndex = 4;
                    }
                }
                if (KeyState.pressed[3] || KeyState.pressed[12]) {
                    if (--DateEntryScreen.colIndex < 0) {
                        DateEntryScreen.colIndex = 0;
                    }
                }
                if (KeyState.pressed[4] || KeyState.pressed[14]) {
                    // The column limit depends on the row: 8 on the keypad, 1 on the button row.
                    final int maxColumn = (DateEntryScreen.rowIndex >= 4) ? 1 : 8;
                    if (++DateEntryScreen.colIndex > maxColumn) {
                        DateEntryScreen.colIndex = maxColumn;
                    }
                }
                if (KeyState.pressed[5] || KeyState.pressed[13]) {
                    // On a key row this appends keyLabels[row * 9 + col] while fewer than 6
                    // characters exist; for example, row 2, column 8 gives index 26, the first
                    // digit label.
                    if (DateEntryScreen.rowIndex < 4) {
                        if (DateEntryScreen.inputLength < 6) {
                            DateEntryScreen.inputBuffer.append(DateEntryScreen.keyLabels[DateEntryScreen.rowIndex * 9 + DateEntryScreen.colIndex]);
                            ++DateEntryScreen.inputLength;
                        }
                    }
                    else if (DateEntryScreen.inputLength > 0) {
                        if (DateEntryScreen.colIndex == 0) {
                            --DateEntryScreen.inputLength;
                            DateEntryScreen.inputBuffer.deleteCharAt(DateEntryScreen.inputLength);
                        }
                        else {
                            DateEntryScreen.commitPending = 1;
                        }
                    }
                    // Soft keys are refreshed after each select, since the text may have become
                    // empty or non-empty.
                    SoftKeys.setKeys((DateEntryScreen.inputLength == 0) ? -5 : -3, (DateEntryScreen.exitAction >= 0) ? -2 : -5);
                    break;
                }
                break;
            }
            case 2: {
                MessageBox.show(GameState.assets.getString(221));
                SoftKeys.setKeys(-3, -2);
                DateEntryScreen.promptLine = GameState.assets.getString(216);
                DateEntryScreen.hintLine = GameState.assets.getString(217);
                // Preselects the saved choice, mapping the unset value 2 to option 0.
                DateEntryScreen.rowIndex = ((SaveData.readByte(SaveData.CHOICE_SLOT) == 2) ? 0 : SaveData.readByte(SaveData.CHOICE_SLOT));
                DateEntryScreen.screenState = 3;
                break;
            }
            case 3: {
                // Keys 5, 13 or 6 confirm and store rowIndex; key 7 backs out.
                if (!KeyState.pressed[5] && !KeyState.pressed[13] && !KeyState.pressed[6]) {
                    if (KeyState.pressed[7]) {
                        if (DateEntryScreen.exitAction > 0) {
                            GameMidlet.game.closeScreen(true);
                        }
                        else {
                            DateEntryScreen.screenState = 0;
                        }
                    }
                }
                else {
                    SaveData.writeByte(SaveData.CHOICE_SLOT, DateEntryScreen.rowIndex);
                    if (DateEntryScreen.exitAction >= 0) {
                        GameMidlet.game.closeScreen(true);
                    }
                    else {
                        DateEntryScreen.screenState = 4;
                    }
                }
                // Any direction key toggles between the two options: (0 + 1) % 2 = 1 and (1 + 1) %
                // 2 = 0. This runs after the confirm check, so a confirm stores the option chosen
                // before the toggle.
                if (KeyState.pressed[1] || KeyState.pressed[10] || KeyState.pressed[2] || KeyState.pressed[16] || KeyState.pressed[3] || KeyState.pressed[12] || KeyState.pressed[4] || KeyState.pressed[14]) {
                    DateEntryScreen.rowIndex = (DateEntryScreen.rowIndex + 1) % 2;
                    break;
                }
                break;
            }
            case 4: {
                MessageBox.show(GameState.assets.getString(219));
                SoftKeys.setKeys(-3, -2);
                DateEntryScreen.dateLabel = GameState.assets.getString(219);
                short year;
                // The unset year 1900 is shown as 1980, so the editor starts from a usable value;
                // month and day are loaded as saved.
                if ((year = SaveData.readShort(SaveData.YEAR_SLOT)) == 1900) {
                    year = 1980;
                }
                // Splits the year into digits: 1980 gives 1, 9, 8, 0.
                DateEntryScreen.digits[4] = year / 1000;
                DateEntryScreen.digits[5] = year / 100 % 10;
                DateEntryScreen.digits[6] = year / 10 % 10;
                DateEntryScreen.digits[7] = year % 10;
                final byte month;
                // Month and day become two digits each; for example, month 7 gives 0 and 7.
                DateEntryScreen.digits[0] = (month = SaveData.readByte(SaveData.MONTH_SLOT)) / 10;
                DateEntryScreen.digits[1] = month % 10;
                final byte day;
                DateEntryScreen.digits[2] = (day = SaveData.readByte(SaveData.DAY_SLOT)) / 10;
                DateEntryScreen.digits[3] = day % 10;
                DateEntryScreen.fieldIndex = 0;
                DateEntryScreen.screenState = 5;
                break;
            }
            case 5: {
                // Saves on key 6 anywhere, or on key 5 at the last year digit. The digits are
                // recombined: 0,2,2,9,2,0,0,0 gives month 2, day 29, year 2000.
                if (KeyState.pressed[6] || (DateEntryScreen.fieldIndex == 7 && KeyState.pressed[5])) {
                    final int year = DateEntryScreen.digits[4] * 1000 + DateEntryScreen.digits[5] * 100 + DateEntryScreen.digits[6] * 10 + DateEntryScreen.digits[7];
                    final int month = DateEntryScreen.digits[0] * 10 + DateEntryScreen.digits[1];
                    final int day = DateEntryScreen.digits[2] * 10 + DateEntryScreen.digits[3];
                    SaveData.writeShort(SaveData.YEAR_SLOT, year);
                    SaveData.writeByte(SaveData.MONTH_SLOT, month);
                    SaveData.writeByte(SaveData.DAY_SLOT, day);
                    if (DateEntryScreen.exitAction >= 0) {
                        GameMidlet.game.closeScreen(true);
                    }
                    else {
                        // Without exitAction the save is committed and the next screen is opened.
                        SaveData.commit(true);
                        GameMidlet.game.openScreen(19, true, true);
                    }
                }
                // Back closes the screen only when exitAction is above 0; otherwise it returns to
                // the choice step.
                if (KeyState.pressed[7]) {
                    if (DateEntryScreen.exitAction > 0) {
                        GameMidlet.game.closeScreen(true);
                    }
                    else {
                        DateEntryScreen.screenState = 2;
                    }
                }
                if (KeyState.pressed[1] || KeyState.pressed[2]) {
                    // Up (pressed[1]) adds 1 and down subtracts 1, wrapping within 0..9: 9 + 1
                    // gives (9 + 1 + 10) % 10 = 0, and 0 - 1 gives (0 - 1 + 10) % 10 = 9.
                    // clampField then repairs the month, day or year that contains the digit.
                    int step = KeyState.pressed[1] ? 1 : -1;
                    DateEntryScreen.digits[DateEntryScreen.fieldIndex] = (DateEntryScreen.digits[DateEntryScreen.fieldIndex] + step + 10) % 10;
                    this.clampField(DateEntryScreen.fieldIndex);
                }
                if (KeyState.pressed[3]) {
                    --DateEntryScreen.fieldIndex;
                    if (DateEntryScreen.fieldIndex < 0) {
                        DateEntryScreen.fieldIndex = 0;
                    }
                }
                // Key 5 also advances, so it steps through the fields and saves when pressed on
                // field 7.
                if (KeyState.pressed[4] || KeyState.pressed[5]) {
                    ++DateEntryScreen.fieldIndex;
                    if (DateEntryScreen.fieldIndex > 7) {
                        DateEntryScreen.fieldIndex = 7;
                    }
                }
                // Number keys (8..17) type a digit directly and advance the cursor
                for (int i = 8; i <= 17; ++i) {
                    if (KeyState.pressed[i]) {
                        // Only the first flagged number key is handled per update; the cursor then
                        // moves right, staying at 7 on the last field.
                        DateEntryScreen.digits[DateEntryScreen.fieldIndex] = limitDigit(DateEntryScreen.digits[DateEntryScreen.fieldIndex], 9);
                        this.clampField(DateEntryScreen.fieldIndex);
                        ++DateEntryScreen.fieldIndex;
                        if (DateEntryScreen.fieldIndex > 7) {
                            DateEntryScreen.fieldIndex = 7;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
        KeyState.clear();
    }

    // Keeps month (fields 0-1), day (2-3) and year (4-7) within valid ranges
    private void clampField(final int field) {
        // All three values are rebuilt from the digits on every call, so the clamp sees the whole
        // date, not just the edited digit.
        int year = DateEntryScreen.digits[4] * 1000 + DateEntryScreen.digits[5] * 100 + DateEntryScreen.digits[6] * 10 + DateEntryScreen.digits[7];
        final int month = DateEntryScreen.digits[0] * 10 + DateEntryScreen.digits[1];
        int day = DateEntryScreen.digits[2] * 10 + DateEntryScreen.digits[3];
        if (field < 2) {
            // Month 13..19 becomes 12 and 00 becomes 01; the day is then rechecked against the new
            // month through clampField(2).
            if (month > 12) {
                DateEntryScreen.digits[0] = 1;
                DateEntryScreen.digits[1] = 2;
            }
            else if (month <= 0) {
                DateEntryScreen.digits[0] = 0;
                DateEntryScreen.digits[1] = 1;
            }
            this.clampField(2);
            return;
        }
        if (field < 4) {
            // February uses the Gregorian leap rule: 2000 gives 29 days, while 1900 gives 28
            // because it is divisible by 100 but not by 400.
            if (month == 2) {
                final boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                final int maxDay = leapYear ? 29 : 28;
                if (day > maxDay) {
                    day = maxDay;
                }
                else if (day <= 0) {
                    day = 1;
                }
            }
            else if (day > DateEntryScreen.daysInMonth[month - 1]) {
                day = DateEntryScreen.daysInMonth[month - 1];
            }
            else if (day <= 0) {
                day = 1;
            }
            // Only the day digits are rewritten, and month and year stay as they are.
            DateEntryScreen.digits[2] = day / 10;
            DateEntryScreen.digits[3] = day % 10;
            return;
        }
        // Years are kept within 1901..2020, so 2025 becomes 2020 and 1899 becomes 1901. The day is
        // then rechecked, because a year change can turn February 29 invalid.
        if (year > 2020) {
            DateEntryScreen.digits[4] = 2;
            DateEntryScreen.digits[5] = 0;
            DateEntryScreen.digits[6] = 2;
            DateEntryScreen.digits[7] = 0;
        }
        else if (year < 1901) {
            DateEntryScreen.digits[4] = 1;
            DateEntryScreen.digits[5] = 9;
            DateEntryScreen.digits[6] = 0;
            DateEntryScreen.digits[7] = 1;
        }
        this.clampField(2);
    }

    // Returns the typed digit, or current * 10 + digit when that stays below the limit
    private static int limitDigit(final int current, final int limit) {
        // If several number keys are flagged, the highest index wins, and key index i gives digit
        // i - 8.
        int digit = 0;
        for (int i = 8; i <= 17; ++i) {
            if (KeyState.pressed[i]) {
                digit = i - 8;
            }
        }
        // With the limit of 9 that handleInput passes, a sum below 9 needs current 0, and then the
        // sum is the digit itself, so the typed digit is returned. For example, current 3 with
        // digit 5 gives 35, which is not below 9, so the result is 5.
        if (current * 10 + digit < limit) {
            digit = current * 10 + digit;
        }
        return digit;
    }

    @Override
    public final void onDestroy() {
    }
}
