/*
 * Runs a three-step profile setup screen: a player name typed on an on-screen letter grid, a
 * choice between two difficulty options, and a month/day/year date, each saved through SaveData.
 * update computes the layout and decides whether the profile is already complete. init is the
 * per-frame step: it reads KeyState, moves the shared static state machine forward and writes
 * results. render draws the current step and turns taps into row, col or digitIndex changes, or
 * into KeyState presses that the next init consumes. All cursor and input fields are static, so a
 * later visit resumes the last state, and init clears KeyState at the end of every call.
 */
import javax.microedition.lcdui.Graphics;

public final class Options extends Panel {

    private static final byte STATE_NAME_INIT = 0;
    private static final byte STATE_NAME_ENTRY = 1;
    private static final byte STATE_DIFFICULTY_INIT = 2;
    private static final byte STATE_DIFFICULTY = 3;
    private static final byte STATE_DATE_ENTRY = 4;
    private static final byte STATE_DATE_ENTRY2 = 5;
    /**
     * Nine columns per grid row; COL_END_MARKER - 1 (8) is both the rightmost column the cursor
     * may reach and the column whose tap area is widened by 20 pixels.
     */
    private static final int COL_END_MARKER = 9;
    private static final int DATE_BTN_MARGIN = 4;

    private static final int FONT_LARGE = 4;
    private static final int FONT_MEDIUM = 2;
    /**
     * Once inputLength reaches 6, selecting a letter does nothing.
     */
    private static final int MAX_NAME_LENGTH = 6;

    /**
     * Cursor in the name grid: rows 0..3 are letters, and row 4 is the label row, where col is 0
     * or 1. The difficulty step reuses row as the chosen option, 0 or 1.
     */
    public static int row = 0;
    public static int col = 0;
    /**
     * Kept equal to inputBuffer's length by every append and delete in init.
     */
    public static int inputLength = 0;
    /**
     * Date digits in MM DD YYYY order: indices 0-1 are the month, 2-3 the day and 4-7 the year,
     * matching the order in which the date step draws them.
     */
    public static int[] dateDigits = new int[8];
    public static int digitIndex = 0;
    /**
     * Set to 1 by selecting the right label while the name is non-empty; the next name-entry tick
     * then saves the name, just as key 6 would.
     */
    public static int deletePending = 0;
    public static String prompt;
    public static String leftLabel;
    public static String rightLabel;
    public static String topHint;
    public static String bottomHint;
    public static String dateTitle;
    public static int fieldHeight = 0;
    public static int fieldWidth = 0;
    public static int boxHeight = 0;
    public static int boxWidth = 0;
    public static int gap = 0;
    public static int baseY = 0;
    public static int halfSpacing = 0;
    public static int padding = 0;
    public static int totalWidth = 0;
    public static int topOffset = 0;
    public static int titleOffset = 0;
    public static StringBuffer inputBuffer;
    /**
     * -1 runs the full sequence. Any value of 0 or more makes confirming a step call goBack
     * instead of moving on, and forces the screen to show even when the profile is complete.
     */
    public static int recordIndex = -1;
    /**
     * 36 entries laid out as four grid rows of nine; the cell at (row, col) is charTable[row * 9 +
     * col], so row 2, col 3 gives index 21, "V".
     */
    public static final String[] charTable =
            {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    public Sprite form;
    /**
     * Month lengths indexed by month - 1; February's 29 is replaced by the leap-year rule in
     * clampField.
     */
    public static final byte[] daysInMonth = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    // Even states prepare a step (name, difficulty, date), the following odd state handles its input.
    public static int state = -1;
    // Set when the profile is already complete, so the screen forwards to scene 19.
    public boolean valid;

    public Options() {
        super(18);
    }

    public final void update() {
        // The profile counts as incomplete when the name is empty, difficulty still reads 2 or the
        // stored year is still 1900; the steps below also treat these values as unset.
        valid = true;
        if (SaveData.readString(SaveData.playerName).length() == 0 || SaveData.readByte(SaveData.difficulty) == 2 || SaveData.readShort(SaveData.birthYear) == 1900)
            valid = false;

        if (recordIndex != -1)
            valid = false;

        // Sizes come from font metrics plus a 2-pixel margin. fieldWidth is eight large character
        // heights wide, boxHeight stacks five spaced label rows plus one more, and totalWidth
        // spans ten date slots.
        final int nameCharHeight = 2 + GameState.resources.setTextToOne(FONT_LARGE);
        final int nameCharWidth = 2 + GameState.resources.measureZeroText(FONT_LARGE, 1);
        final int labelHeight = 2 + GameState.resources.setTextToOne(FONT_MEDIUM);
        final int screenHeight = GameState.screenHeight;

        fieldHeight = nameCharHeight + 4;
        fieldWidth = nameCharHeight * 8 + 2;
        boxHeight = 2 + (labelHeight + (GameState.screenHeight / 140)) * 5 + labelHeight;
        boxWidth = 2 + (labelHeight + 4) * 13;
        gap = 4;
        baseY = (screenHeight / 2) - 10;
        halfSpacing = 4;
        padding = 2;
        totalWidth = (nameCharWidth + 2) * 10;
        form = (Sprite) GameState.resources.getObject(15);
        form.init();
        topOffset = 36;
        titleOffset = 17;

        // Only the first visit starts at the name step; later visits keep whatever state the
        // static field was left in.
        if (state == -1)
            state = STATE_NAME_INIT;

        CalendarClock.refresh();
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
        // Resetting recordIndex means the next visit starts with it at -1. The key, touch and
        // message resets keep leftover input from reaching the next scene.
        recordIndex = -1;
        TouchButtons.setButtonCodes(-5, -5);
        KeyState.clear();
        MessageBar.reset();
    }

    public final void onShow() {
    }

    public final void render(Graphics graphics) {
        final int screenWidth = GameState.screenWidth;
        final int screenHeight = GameState.screenHeight;
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // A complete profile gets only the black fill, because init forwards away from this scene.
        if (valid) return;
        final int labelMediumHeight = 2 * GameState.resources.setTextToOne(FONT_MEDIUM);
        final int labelMediumWidth = 3 * GameState.resources.measureZeroText(FONT_MEDIUM, 1);
        final int nameCharHeightLocal = 2 + GameState.resources.setTextToOne(FONT_LARGE);
        final int nameCharWidthLocal = 3 * GameState.resources.measureZeroText(FONT_LARGE, 1);
        HudPainter.drawLevelScreen(graphics);

        switch (state) {
            case STATE_NAME_ENTRY: {
                int highlightX;
                int leftWidth;
                int rightWidth;
                int labelBoxWidth;
                int colIndex;

                // Vertical offsets add small terms scaled by screen height, so the layout spreads
                // on taller screens. These terms can be negative on short screens: at a height of
                // 240, 240 / 80 - 4 is -1.
                int y = topOffset + titleOffset + gap + (GameState.screenHeight / 80 - 4);
                GameState.resources.drawText(FONT_LARGE, 1, graphics, prompt, screenWidth / 2, y, 17);

                y += nameCharHeightLocal / 2 + nameCharHeightLocal + (GameState.screenHeight / 30 - 10);
                // The clip keeps the typed name inside the field box.
                graphics.setClip(screenWidth / 2 - fieldWidth / 2, y, fieldWidth, fieldHeight);
                graphics.setColor(0x304b5f);
                graphics.drawRect(screenWidth / 2 - fieldWidth / 2, y, fieldWidth - 1, fieldHeight - 1);
                graphics.setColor(0x9fc4ee);
                graphics.fillRect(screenWidth / 2 - fieldWidth / 2 + 1, y + 1, fieldWidth - 2, fieldHeight - 2);
                GameState.resources.drawText(FONT_LARGE, 1, graphics, inputBuffer.toString(), screenWidth / 2, y + 2, 17);

                y += fieldHeight + gap + (GameState.screenHeight / 60 - 5);

                graphics.setClip(screenWidth / 2 - boxWidth / 2, y, boxWidth, boxHeight + 15);
                graphics.setColor(0x9999aa);
                graphics.drawRect(screenWidth / 2 - boxWidth / 2, y, boxWidth - 1, boxHeight - 1 + 15);
                graphics.setColor(0xffffcc);
                graphics.fillRect(screenWidth / 2 - boxWidth / 2 + 1, y + 1, boxWidth - 2, boxHeight - 2 + 15);

                y += labelMediumHeight / 2 + 2;
                // The loop's own row shadows the static cursor, which is why the cursor is written
                // Options.row inside the loop. cellIndex walks charTable from 0 to 35 across the
                // four rows.
                for (int row = 0, cellIndex = 0; row < 4; row++, y += labelMediumHeight + GameState.screenHeight / 140) {
                    // The start x puts column 4, the middle of nine, at the screen centre, with
                    // columns labelMediumWidth + 4 apart.
                    int x = screenWidth / 2 - 4 * (labelMediumWidth + 4);
                    for (colIndex = 0; colIndex < COL_END_MARKER; colIndex++, x += labelMediumWidth + 4) {
                        int widthPadding = 0;
                        if (colIndex == COL_END_MARKER - 1) widthPadding = 20;

                        // Tapping the highlighted cell with touchState 2 marks key 13, which the
                        // next init treats as select; tapping any other cell also moves the cursor
                        // there. clearTouch consumes the tap so no later hit test in this frame
                        // reacts to it.
                        if (row == Options.row && colIndex == Options.col) {
                            graphics.setClip(x - labelMediumWidth / 2 - 1, y - 5, labelMediumWidth + 3, labelMediumHeight + GameState.screenHeight / 140);
                            graphics.setColor(0x9999aa);
                            graphics.fillRect(x - labelMediumWidth / 2 - 1, y - 5, labelMediumWidth + 3, labelMediumHeight + GameState.screenHeight / 140);
                            if (TapRegion.hitTest(x - labelMediumWidth / 2 - 1, y - 5, labelMediumWidth + 3 + widthPadding, labelMediumHeight + GameState.screenHeight / 140)) {
                                if (TapRegion.touchState == 2) KeyState.pressed[13] = true;
                                TapRegion.clearTouch();
                            }
                        } else {
                            if (TapRegion.hitTest(x - labelMediumWidth / 2 - 1, y - 5, labelMediumWidth + 3 + widthPadding, labelMediumHeight + 2)) {
                                Options.row = row;
                                Options.col = colIndex;
                                if (TapRegion.touchState == 2) KeyState.pressed[13] = true;
                                TapRegion.clearTouch();
                            }
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        GameState.resources.drawText(FONT_MEDIUM, 1, graphics, charTable[cellIndex++], x, y + 1, 17);
                    }
                }

                // Outside the loop, row is the static cursor again, and on the label row a
                // highlight is drawn behind the chosen label. highlightX holds the highlight's x,
                // a quarter box width left of centre for col 0 or right of it for col 1.
                // labelBoxWidth holds its width: the wider label plus 4.
                if (row >= 4) {
                    leftWidth = GameState.resources.setTextColored(FONT_MEDIUM, 1, leftLabel);
                    rightWidth = GameState.resources.setTextColored(FONT_MEDIUM, 1, rightLabel);
                    labelBoxWidth = 4 + (leftWidth > rightWidth ? leftWidth : rightWidth);
                    highlightX = screenWidth / 2 + (col == 0 ? -boxWidth / 4 : boxWidth / 4) - (labelBoxWidth - 2) / 2;
                    graphics.setClip(highlightX, y, labelBoxWidth, labelMediumHeight + 2);
                    graphics.setColor(0x9999aa);
                    graphics.fillRect(highlightX, y, labelBoxWidth, labelMediumHeight + 2);
                }

                leftWidth = GameState.resources.setTextColored(FONT_MEDIUM, 1, leftLabel);
                rightWidth = GameState.resources.setTextColored(FONT_MEDIUM, 1, rightLabel);
                labelBoxWidth = 4 + (leftWidth > rightWidth ? leftWidth : rightWidth);
                // leftTapX and the reused colIndex hold the x positions of the left and right label
                // tap areas. Tapping a label moves the cursor to row 4 with that column, and
                // touchState 2 also marks key 13, so the next init removes a letter or sets
                // deletePending.
                int leftTapX = screenWidth / 2 - (labelBoxWidth - 2) / 2 - 2 - boxWidth / 4;
                colIndex = screenWidth / 2 - (labelBoxWidth - 2) / 2 - 2 + boxWidth / 4;

                if (TapRegion.hitTest(leftTapX, y, labelBoxWidth, labelMediumHeight + 2)) {
                    if (col == 0 && row >= 4) {
                        if (TapRegion.touchState == 2) KeyState.pressed[13] = true;
                    } else {
                        col = 0;
                        row = 4;
                        if (TapRegion.touchState == 2) KeyState.pressed[13] = true;
                    }
                    TapRegion.clearTouch();
                }

                if (TapRegion.hitTest(colIndex, y, labelBoxWidth, labelMediumHeight + 2)) {
                    if (col == 1 && row >= 4) {
                        if (TapRegion.touchState == 2) KeyState.pressed[13] = true;
                    } else {
                        col = 1;
                        row = 4;
                        if (TapRegion.touchState == 2) KeyState.pressed[13] = true;
                    }
                    TapRegion.clearTouch();
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                TouchButtons.paint(graphics);
                GameState.resources.drawText(FONT_MEDIUM, 1, graphics, leftLabel, screenWidth / 2 - boxWidth / 4, y + 1, 17);
                GameState.resources.drawText(FONT_MEDIUM, 1, graphics, rightLabel, screenWidth / 2 + boxWidth / 4, y + 1, 17);
                break;
            }
            case STATE_DIFFICULTY: {
                GameState.resources.drawText(FONT_LARGE, 1, graphics, topHint, screenWidth / 2 - halfSpacing, baseY - padding - 10, 40);
                GameState.resources.drawText(FONT_LARGE, 1, graphics, bottomHint, screenWidth / 2 - halfSpacing, baseY + padding + 10, 24);
                graphics.setColor(0x9999aa);
                graphics.drawRect(screenWidth / 2 + halfSpacing, baseY - nameCharHeightLocal - padding - 10, nameCharHeightLocal - 1, nameCharHeightLocal - 1);
                graphics.drawRect(screenWidth / 2 + halfSpacing, baseY + padding + 10, nameCharHeightLocal - 1, nameCharHeightLocal - 1);
                graphics.setColor(0xffffcc);
                graphics.fillRect(screenWidth / 2 + halfSpacing + 1, baseY - nameCharHeightLocal - padding + 1 - 10, nameCharHeightLocal - 2, nameCharHeightLocal - 2);
                graphics.fillRect(screenWidth / 2 + halfSpacing + 1, baseY + padding + 1 + 10, nameCharHeightLocal - 2, nameCharHeightLocal - 2);

                // Tap areas are 20 pixels larger than the boxes. A tap only changes the selected
                // option; confirming still needs a key handled in init.
                if (TapRegion.hitTest(screenWidth / 2 + halfSpacing, baseY - nameCharHeightLocal - padding - 20, nameCharHeightLocal - 1 + 20, nameCharHeightLocal - 1 + 20)) {
                    TapRegion.clearTouch();
                    Options.row = 0;
                }

                if (TapRegion.hitTest(screenWidth / 2 + halfSpacing, baseY + padding, nameCharHeightLocal - 1 + 20, nameCharHeightLocal - 1 + 20)) {
                    TapRegion.clearTouch();
                    Options.row = 1;
                }

                // Frame 2 of the button sprite marks the selected box.
                if (Options.row == 0)
                    TouchButtons.buttonSprite.drawFrame(graphics, 2, screenWidth / 2 + halfSpacing + 1, baseY - nameCharHeightLocal - padding + 1 - 10, 0, 0, 0);
                else
                    TouchButtons.buttonSprite.drawFrame(graphics, 2, screenWidth / 2 + halfSpacing + 1, baseY + padding + 1 + 10, 0, 0, 0);
                break;
            }
            case STATE_DATE_ENTRY2: {
                GameState.resources.drawText(FONT_LARGE, 1, graphics, dateTitle, screenWidth / 2 - 45, baseY - nameCharHeightLocal - 2 - 30, 3);
                int x = screenWidth / 2 - totalWidth / 2 - 60;
                int y = baseY + nameCharHeightLocal;

                // With small fonts the digits still sit at least 12 pixels below baseY.
                if (nameCharHeightLocal < 12) {
                    y += 12 - nameCharHeightLocal;
                }

                int cellIndex = 0;
                // Ten slots are drawn, with slots 2 and 5 as "/" separators, so the eight digits
                // read MM/DD/YYYY. cellIndex counts only digit slots, so slot 3 shows
                // dateDigits[2] and slot 6 shows dateDigits[4].
                for (int i = 0; i < 10; i++) {
                    if (i != 2 && i != 5) {
                        graphics.setColor(0x9999aa);
                        graphics.drawRect(x - nameCharWidthLocal / 2 - 2, y, nameCharWidthLocal + 3, nameCharHeightLocal + 1);
                        // The active digit is filled with the border colour instead of the pale
                        // one.
                        if (cellIndex == digitIndex) graphics.setColor(0x9999aa);
                        else graphics.setColor(0xffffcc);
                        graphics.fillRect(x - nameCharWidthLocal / 2 - 2 + 1, y + 1, nameCharWidthLocal + 2, nameCharHeightLocal);
                        GameState.resources.drawValue(FONT_LARGE, 1, graphics, dateDigits[cellIndex++], x, y + 1 + (nameCharHeightLocal >> 1), 3);
                        // cellIndex was already incremented while drawing, hence the - 1 when
                        // comparing with digitIndex. The up and down buttons appear only around
                        // the active digit.
                        if (cellIndex - 1 == digitIndex) {
                            HudPainter.drawAndTouchButton(TouchButtons.buttonSprite, graphics, 5,
                                    x, y - DATE_BTN_MARGIN - 15, 0, -1, 8);

                            HudPainter.drawAndTouchButton(TouchButtons.buttonSprite, graphics, 4,
                                    x, y + nameCharHeightLocal + DATE_BTN_MARGIN + 15, 0, 1, 8);

                            // A tap above the digit marks key 1 and a tap below marks key 2; the
                            // next init turns these into +1 and -1 on that digit.
                            if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                                if (TapRegion.hitTest(x - DATE_BTN_MARGIN - 5, y - 10 - 6 - 40, 30, 42)) {
                                    TapRegion.clearTouch();
                                    KeyState.pressed[1] = true;
                                }

                                if (TapRegion.hitTest(x - DATE_BTN_MARGIN - 5, y + nameCharHeightLocal + DATE_BTN_MARGIN + 15, 30, 42)) {
                                    TapRegion.clearTouch();
                                    KeyState.pressed[2] = true;
                                }
                            }
                        }

                        // Tapping any digit box, whose tap area reaches 15 pixels above and below
                        // it, moves the cursor to that digit.
                        if (TapRegion.hitTest(((x - nameCharWidthLocal / 2) - 2 + 1) - 3, (y + 1) - 15, nameCharWidthLocal + 2 + 6, nameCharHeightLocal + 30)) {
                            TapRegion.clearTouch();
                            digitIndex = cellIndex - 1;
                        }

                    } else {
                        GameState.resources.drawText(FONT_LARGE, 1, graphics, "/", x, y + 1, 17);
                    }
                    x += nameCharWidthLocal + 8;
                }
                break;
            }
            default:
                break;
        }

        MessageBar.paint(graphics);
        TouchButtons.paint(graphics);
    }

    public final void onExit() {
    }

    public final void init() {
        if (valid) SceneManager.game.switchTo(19, true, true);

        MessageBar.tick();
        switch (state) {
            // Setup states run once: they load texts and starting values, then switch to the input
            // state. Each step's setup therefore repeats whenever init re-enters it, so backing
            // out of difficulty reloads the saved name.
            case STATE_NAME_INIT: {
                if (MessageBar.isIdle())
                    MessageBar.showDialog(2, GameState.resources.getString(262));
                else
                    MessageBar.show(GameState.resources.getString(262));
                // The buffer is created once and refilled on later visits, always starting from
                // the saved name so new letters append to it.
                if (inputBuffer == null)
                    inputBuffer = new StringBuffer(SaveData.readString(SaveData.playerName));
                else {
                    inputBuffer.delete(0, inputBuffer.length());
                    inputBuffer.append(SaveData.readString(SaveData.playerName));
                }
                Options.row = 0;
                col = 0;
                inputLength = inputBuffer.length();
                // The left soft-button code is -5 while the name is empty and -3 otherwise; the
                // right one is -2 only when recordIndex is 0 or more. The same call repeats after
                // every edit, so the buttons follow the length.
                TouchButtons.setButtonCodes(inputLength == 0 ? -5 : -3, recordIndex >= 0 ? -2 : -5);
                deletePending = 0;
                prompt = GameState.resources.getString(261);
                leftLabel = GameState.resources.getString(225);
                rightLabel = GameState.resources.getString(263);
                state = STATE_NAME_ENTRY;
                break;
            }
            case STATE_NAME_ENTRY: {
                // Key 6 with a non-empty name, or a pending confirm from the right label, saves
                // the name and moves to difficulty. When recordIndex is 0 or more, goBack is also
                // called.
                if ((KeyState.pressed[6] && inputLength > 0) || deletePending == 1) {
                    SaveData.writeString(SaveData.playerName, inputBuffer.toString());
                    if (recordIndex >= 0) SceneManager.game.goBack(true);
                    state = STATE_DIFFICULTY_INIT;
                }
                if (KeyState.pressed[7] && recordIndex >= 0) SceneManager.game.goBack(true);
                // Keys 1/10 move up and 2/16 move down. Moving down from row 3 onto the label row
                // selects col 1, while pressing down again on row 4 leaves col unchanged and
                // clamps row back to 4.
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    Options.row--;
                    if (Options.row < 0) Options.row = 0;
                }
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    Options.row++;
                    if (Options.row >= 4) {
                        if (Options.row == 4) col = 1;
                        Options.row = 4;
                    }
                }
                if (KeyState.pressed[3] || KeyState.pressed[12]) {
                    col--;
                    if (col < 0) col = 0;
                }
                // The right limit is 1 on the label row and 8 in the grid. Moving up from the
                // label row keeps col, so col 0 or 1 lands on the first or second letter column.
                if (KeyState.pressed[4] || KeyState.pressed[14]) {
                    int limit = Options.row >= 4 ? 1 : COL_END_MARKER - 1;

                    col++;
                    if (col > limit) col = limit;
                }
                // Select (key 5 or 13) in the grid appends charTable[row * 9 + col] while fewer
                // than six letters are typed. On the label row, col 0 removes the last letter and
                // col 1 sets deletePending; both actions need a non-empty name.
                if ((KeyState.pressed[5] || KeyState.pressed[13])) {
                    if (Options.row < 4) {
                        if (inputLength < MAX_NAME_LENGTH) {
                            inputBuffer.append(charTable[Options.row * COL_END_MARKER + col]);
                            inputLength++;
                        }
                    } else if (inputLength > 0) {
                        if (col == 0) {
                            inputLength--;
                            inputBuffer.deleteCharAt(inputLength);
                        } else
                            deletePending = 1;
                    }
                    TouchButtons.setButtonCodes(inputLength == 0 ? -5 : -3, recordIndex >= 0 ? -2 : -5);
                }
                break;
            }
            case STATE_DIFFICULTY_INIT: {
                MessageBar.show(GameState.resources.getString(271));
                TouchButtons.setButtonCodes(-3, -2);
                topHint = GameState.resources.getString(266);
                bottomHint = GameState.resources.getString(267);
                // A stored difficulty of 2 is shown as option 0; any other stored value is used
                // directly as the row.
                Options.row = SaveData.readByte(SaveData.difficulty) == 2 ? 0 : (int) SaveData.readByte(SaveData.difficulty);
                state = STATE_DIFFICULTY;
                break;
            }
            case STATE_DIFFICULTY: {
                // Keys 5, 13 or 6 store the option, then either call goBack when recordIndex is 0
                // or more, or go on to the date step. Key 7 returns to the name step unless
                // recordIndex is above 0.
                if (KeyState.pressed[5] || KeyState.pressed[13] || KeyState.pressed[6]) {
                    SaveData.writeByte(SaveData.difficulty, Options.row);
                    if (recordIndex >= 0) SceneManager.game.goBack(true);
                    else state = STATE_DATE_ENTRY;
                } else if (KeyState.pressed[7]) {
                    if (recordIndex > 0) SceneManager.game.goBack(true);
                    else state = STATE_NAME_INIT;
                }
                // With only two options, every arrow key in any direction just toggles row between
                // 0 and 1.
                if (((KeyState.pressed[1] || KeyState.pressed[10]) || KeyState.pressed[2]) || KeyState.pressed[16] || KeyState.pressed[3] || KeyState.pressed[12] || KeyState.pressed[4] || KeyState.pressed[14]) {
                    Options.row = (Options.row + 1) % 2;
                }
                break;
            }
            case STATE_DATE_ENTRY: {
                MessageBar.show(GameState.resources.getString(269));
                TouchButtons.setButtonCodes(-3, -2);
                dateTitle = GameState.resources.getString(269);
                short year;
                // An unset year of 1900 starts the editor at 1980.
                if ((year = SaveData.readShort(SaveData.birthYear)) == 1900) year = 1980;
                // Each value is split into decimal digits: year 1987 gives 1, 9, 8, 7 and month 7
                // gives 0, 7.
                dateDigits[4] = year / 1000;
                dateDigits[5] = year / 100 % 10;
                dateDigits[6] = year / 10 % 10;
                dateDigits[7] = year % 10;
                byte month;
                dateDigits[0] = (month = SaveData.readByte(SaveData.birthMonth)) / 10;
                dateDigits[1] = month % 10;
                byte day;
                dateDigits[2] = (day = SaveData.readByte(SaveData.birthDay)) / 10;
                dateDigits[3] = day % 10;
                Options.digitIndex = 0;
                state = STATE_DATE_ENTRY2;
                break;
            }
            case STATE_DATE_ENTRY2: {
                // Key 6, or key 5 on the last year digit, rebuilds the three numbers from the
                // digits and stores them. When recordIndex is -1, the record store is synced
                // before scene 19 is shown.
                if (((KeyState.pressed[6]) || (digitIndex == 7) && KeyState.pressed[5])) {
                    int year = dateDigits[4] * 1000 + dateDigits[5] * 100 + dateDigits[6] * 10 + dateDigits[7];
                    int month = dateDigits[0] * 10 + dateDigits[1];
                    int day = dateDigits[2] * 10 + dateDigits[3];
                    SaveData.writeShort(SaveData.birthYear, year);
                    SaveData.writeByte(SaveData.birthMonth, month);
                    SaveData.writeByte(SaveData.birthDay, day);
                    if (recordIndex >= 0) SceneManager.game.goBack(true);
                    else {
                        SaveData.syncRecordStore(true);
                        SceneManager.game.switchTo(19, true, true);
                    }
                }
                // Key 7 returns to the difficulty setup, or calls goBack when recordIndex is above
                // 0.
                if (KeyState.pressed[7]) {
                    if (recordIndex > 0) SceneManager.game.goBack(true);
                    else state = STATE_DIFFICULTY_INIT;
                }
                if (KeyState.pressed[1] || KeyState.pressed[2]) {
                    // Key 1 adds one and key 2 subtracts one, wrapping within 0..9; adding 10
                    // before the modulo turns 0 - 1 into 9 instead of -1. The field is then
                    // clamped: raising month digits 1, 1 to 1, 3 gives 13, which becomes 12.
                    int adjusted = (KeyState.pressed[1]) ? 1 : -1;
                    dateDigits[digitIndex] = ((dateDigits[digitIndex] + adjusted) + 10) % 10;
                    clampField(digitIndex);
                }

                if (KeyState.pressed[3]) {
                    digitIndex--;
                    if (digitIndex < 0) digitIndex = 0;
                }
                // Key 5 also advances the cursor, so repeated selects walk through the digits and
                // confirm on the last one.
                if (KeyState.pressed[4] || KeyState.pressed[5]) {
                    digitIndex++;
                    if (digitIndex > 7) digitIndex = 7;
                }

                // Any of keys 8..17 types digit i - 8 into the active position, clamps the field
                // and advances the cursor. It then clears KeyState and returns early, so no other
                // key is handled on that tick.
                for (int i = 8; i <= 17; i++) {
                    if (KeyState.pressed[i]) {
                        dateDigits[digitIndex] = clampDigit(dateDigits[digitIndex], 9);
                        clampField(digitIndex);
                        digitIndex++;
                        if (digitIndex > 7) digitIndex = 7;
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

    /**
     * Keeps the date digits valid after the digit at the given index changed: the month stays in 1..12,
     * the year in 1901..2020 and the day within the length of the month.
     */
    private void clampField(int j) {
        // The values are read before any digit changes. The month and year branches then recurse
        // with index 2, so the day is checked again against the new month or year.
        int year = dateDigits[4] * 1000 + dateDigits[5] * 100 + dateDigits[6] * 10 + dateDigits[7];
        int month = dateDigits[0] * 10 + dateDigits[1];
        int day = dateDigits[2] * 10 + dateDigits[3];

        if (j < 2) {
            if (month > 12) {
                dateDigits[0] = 1;
                dateDigits[1] = 2;
            } else if (month <= 0) {
                dateDigits[0] = 0;
                dateDigits[1] = 1;
            }
            clampField(2);
        } else if (j < 4) {
            if (month == 2) {
                // Leap-year rule: 2000 gives 29 and 1900 gives 28.
                int maxDay = ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) ? 29 : 28;
                if (day > maxDay) day = maxDay;
                else if (day <= 0) day = 1;
            } else if (day > daysInMonth[month - 1]) day = daysInMonth[month - 1];
            else if (day <= 0) day = 1;
            // The day is written back even when unchanged; month 4 with day 31 becomes 30 and is
            // stored as 3, 0.
            dateDigits[2] = day / 10;
            dateDigits[3] = day % 10;
        } else {
            if (year > 2020) {
                dateDigits[4] = 2;
                dateDigits[5] = 0;
                dateDigits[6] = 2;
                dateDigits[7] = 0;
            } else if (year < 1901) {
                dateDigits[4] = 1;
                dateDigits[5] = 9;
                dateDigits[6] = 0;
                dateDigits[7] = 1;
            }
            clampField(2);
        }
    }

    /**
     * Returns the digit of the pressed number key (key codes 8..17), or the previous digit followed
     * by it when that combined value stays below the cap.
     */
    private static int clampDigit(int previousDigit, int cap) {
        // With no number key pressed the digit stays 0; if several are pressed, the highest key
        // wins.
        int newDigit = 0;
        for (int i = 8; i <= 17; i++) {
            if (KeyState.pressed[i])
                newDigit = i - 8;
        }
        // With the cap of 9 used in init, previousDigit * 10 + newDigit is below 9 only when
        // previousDigit is 0, so the result is always the pressed digit.
        if (previousDigit * 10 + newDigit < cap)
            newDigit = previousDigit * 10 + newDigit;
        return newDigit;
    }
}
