/*
 * Runs a timed grid path puzzle as a state machine in GameState.score, with the next state held in
 * GameState.nextScreenId and copied over at the start of each enter2. State 0 loads data and
 * sounds over five rendered frames. State 4 builds a round from GameView.ruleTable: an arithmetic
 * sequence laid along a random walk that never revisits a cell, with every other cell given a
 * random value outside the sequence. State 8 slides the rows in, state 5 checks each move against
 * the recorded walk, states 6 and 7 show feedback, and state 9 slides the rows out before
 * returning to 4. When the countdown expires, state 2 ends the game after 1.5 s or a key press.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Path puzzle: a random walk through a grid holds an arithmetic sequence, the other cells get
 * random values that are not in it. The player follows the sequence with keys or taps.
 */
public final class PuzzleScreen5 extends GameScene {
    private int borderWidth;
    private int fullWidth;
    private int baseCellWidth;
    private int baseCellHeight;
    /**
     * This is the horizontal row offset during slide animations. State 8 halves it down to 1,
     * state 9 doubles it back up to fullWidth, and 1 counts as fully in place.
     */
    private int slideWidth;
    private int gap;
    private int headerHeight;
    private int screenWidth;
    private int gridAreaHeight;
    private int centerX;
    private int centerY;
    /**
     * These are the centre pixel of the grid area, moved back by one on even sizes, with offsetY
     * shifted below the header.
     */
    private int offsetX;
    private int offsetY;
    private int cellWidth;
    private int cellHeight;
    private int halfCellX;
    private int halfCellY;
    /**
     * Cells are placed one pixel further apart than their size, leaving a 1 px gap between
     * neighbours.
     */
    private int cellStepX;
    private int cellStepY;
    private int introFrame;
    private int hintTimer;
    private int levelIndex;
    /**
     * ruleLevel is the number of moves in the walk, taken from the top 4 bits of the rule table
     * entry, and it also sets the grid size.
     */
    private int ruleLevel;
    private int ruleValue;
    /**
     * targetValue is the upper bound for every cell value, either 99 or 199.
     */
    private int targetValue;
    private int numberCount;
    private int sign;
    private String valueLabel;
    private int startCell;
    private int columns;
    private int rows;
    private int cellCount;
    /**
     * Each cell holds -1 while empty. Since ruleLevel has only 4 bits, the grid is at most 5 by 5,
     * which fits the 25 entries.
     */
    private int[] cellValues;
    private int boardPixelWidth;
    private int boardPixelHeight;
    private int cursorX;
    private int cursorY;
    private int originX;
    private int originY;
    private int labelY;
    private int baseValue;
    private int[] sequence;
    private int failed;
    /**
     * path[k] is the cell holding sequence[k], and the player's current cell is path[pathLength].
     */
    private int[] path;
    private int pathLength;
    /**
     * moves[k] is the direction from path[k] to path[k+1]: 0 up, 1 right, 2 down, 3 left.
     */
    private int[] moves;
    /**
     * directionOrder is shuffled in place by the walk so that each direction is tried at most once
     * per step.
     */
    private int[] directionOrder;

    public PuzzleScreen5() {
        super(23);
        cellValues = new int[25];
        sequence = new int[13];
        path = new int[13];
        moves = new int[12];
        directionOrder = new int[4];
    }

    private static int columnsFor(int level) {
        // For example, level 7 gives 4 columns and level 8 gives 5.
        return 4 + level / 8;
    }

    private static int rowsFor(int level) {
        // For example, level 4 gives 3 rows, level 5 gives 4 and level 11 gives 5.
        return 3 + (level + 1) / 6;
    }

    private static int pickSpacing(int level, int rule) {
        // A large product of level and step size widens the value range; for example, 6*20 = 120
        // selects 199.
        if (level * rule > 90) return 199;
        return 99;
    }

    private static int cellIndex(int col, int row, int columns) {
        // Indices are row-major, so column 2 of row 1 in a 4-column grid is index 6.
        return row * columns + col;
    }

    // Column of a cell index.
    private static int remainderOf(int value, int divisor) {
        return value % divisor;
    }

    // Row of a cell index.
    private static int quotientOf(int value, int divisor) {
        return value / divisor;
    }

    public final void update() {
        // With a 27 header and 5 gap, the grid area is 266 high. Its centre 133 becomes offsetY
        // 132 + 27 = 159, and offsetX becomes 119. Setting score and nextScreenId to 0 starts the
        // loading state.
        borderWidth = 5;
        fullWidth = 240;
        baseCellWidth = 40;
        baseCellHeight = 40;
        QuizScorer.startRound();
        slideWidth = fullWidth;
        gap = borderWidth;
        headerHeight = 27;
        screenWidth = 240;
        gridAreaHeight = 298 - headerHeight - gap;
        centerX = screenWidth >> 1;
        centerY = gridAreaHeight >> 1;
        offsetX = screenWidth % 2 == 0 ? centerX - 1 : centerX;
        offsetY = gridAreaHeight % 2 == 0 ? centerY - 1 : centerY;
        offsetY += headerHeight;
        cellWidth = baseCellWidth;
        cellHeight = baseCellHeight;
        halfCellX = baseCellWidth >> 1;
        halfCellY = baseCellHeight >> 1;
        cellStepX = cellWidth + 1;
        cellStepY = cellHeight + 1;
        introFrame = 0;
        GameState.score = 0;
        GameState.nextScreenId = 0;
        hintTimer = 0;
    }

    public final boolean isDone() {
        return false;
    }

    public final void handleInput() {
        // These are the thirteen sounds that render loads at introFrame 50.
        SoundPlayer2.unloadSound(2);
        SoundPlayer2.unloadSound(5);
        SoundPlayer2.unloadSound(3);
        SoundPlayer2.unloadSound(4);
        SoundPlayer2.unloadSound(6);
        SoundPlayer2.unloadSound(13);
        SoundPlayer2.unloadSound(18);
        SoundPlayer2.unloadSound(15);
        SoundPlayer2.unloadSound(17);
        SoundPlayer2.unloadSound(19);
        SoundPlayer2.unloadSound(23);
        SoundPlayer2.unloadSound(21);
        SoundPlayer2.unloadSound(14);
    }

    public final void resume2() {
        Hud.setSoftKeys(-1, -5);
    }

    public final void exit() {
    }

    public final void render(Graphics g) {
        UiDrawer.drawTitleBar(g, GameState.resources.getText(48));
        Countdown.draw(g);
        // State 23 restarts the round and the countdown, then hands control to GameView.
        if (GameState.score == 23) {
            QuizScorer.startRound();
            Countdown.reset();
            GameView.setStage(3, 1);
            return;
        }
        if (GameState.score == 0) {
            // introFrame advances by 25 per drawn frame. Frame 25 loads the rule table if it is
            // missing, 50 loads the sounds, and 100 sets the stage, so loading takes five frames.
            g.setColor(0);
            g.fillRect(0, 0, 240, 298);
            if (introFrame == 25 && GameView.ruleTable == null) {
                byte[] b = (byte[]) GameState.resources.getResource(43);
                GameView.loadData(b);
            }
            if (introFrame == 50) {
                SoundPlayer2.loadSound(2);
                SoundPlayer2.loadSound(5);
                SoundPlayer2.loadSound(3);
                SoundPlayer2.loadSound(4);
                SoundPlayer2.loadSound(6);
                SoundPlayer2.loadSound(13);
                SoundPlayer2.loadSound(18);
                SoundPlayer2.loadSound(15);
                SoundPlayer2.loadSound(17);
                SoundPlayer2.loadSound(19);
                SoundPlayer2.loadSound(23);
                SoundPlayer2.loadSound(21);
                SoundPlayer2.loadSound(14);
            }
            if (introFrame == 100) {
                GameView.setStage(3, 1);
            }
            ProgressBar.drawProgress(g, introFrame);
            introFrame += 25;
        } else if (GameState.score == 5 || GameState.score == 6 || GameState.score == 7 || GameState.score == 8 || GameState.score == 9) {
            // Even rows slide in from the left, odd rows from the right.
            int evenRowShift = 1 - slideWidth;
            int oddRowShift = slideWidth - 1;
            // With slideWidth 240, even rows are drawn 239 px to the left and odd rows 239 px to
            // the right; at 1 both offsets are 0.
            int[] rowShifts = new int[]{evenRowShift, oddRowShift};
            for (int i = 0; i < cellCount; i++) {
                int curRow = i / columns;
                int curCol = i % columns;
                int rowShift = rowShifts[(curRow & 1) != 0 ? 1 : 0];
                cursorX = originX + curCol * cellStepX + rowShift;
                cursorY = originY + curRow * cellStepY;
                g.setColor(15040144);
                g.fillRect(cursorX - 1, cursorY - 1, cellWidth + 2, cellHeight + 2);
                g.setColor(16777215);
                g.fillRect(cursorX, cursorY, cellWidth, cellHeight);
            }
            g.setColor(11465646);
            // Cells already walked get one fill, and the current cell, path[pathLength], is filled
            // with the blended highlight.
            for (int i = 0; i < pathLength; i++) {
                int cell = path[i];
                int shift = rowShifts[(cell / columns & 1) != 0 ? 1 : 0];
                cursorX = originX + cell % columns * cellStepX + shift;
                cursorY = originY + cell / columns * cellStepY;
                g.fillRect(cursorX, cursorY, cellWidth, cellHeight);
            }
            int current = path[pathLength];
            int currentShift = rowShifts[(current / columns & 1) != 0 ? 1 : 0];
            g.setColor(UiDrawer.blendColor(16763904, 16711680));
            cursorX = originX + current % columns * cellStepX + currentShift;
            cursorY = originY + current / columns * cellStepY;
            g.fillRect(cursorX, cursorY, cellWidth, cellHeight);
            // A tap on the cell above, below, left or right of the current cell is turned into
            // pressed flag 1, 2, 3 or 4. enter2 then treats it exactly like the matching key.
            if (TouchInput.isTapped(cursorX, cursorY - cellHeight, cellWidth, cellHeight)) {
                TouchInput.clear();
                KeyState.pressed[1] = true;
            }
            if (TouchInput.isTapped(cursorX, cursorY + cellHeight, cellWidth, cellHeight)) {
                TouchInput.clear();
                KeyState.pressed[2] = true;
            }
            if (TouchInput.isTapped(cursorX - cellWidth, cursorY, cellWidth, cellHeight)) {
                TouchInput.clear();
                KeyState.pressed[3] = true;
            }
            if (TouchInput.isTapped(cursorX + cellWidth, cursorY, cellWidth, cellHeight)) {
                TouchInput.clear();
                KeyState.pressed[4] = true;
            }
            // bob switches between 0 and -1 every 500 ms, nudging the arrows by a pixel. Each
            // arrow is drawn only where a neighbour exists in that direction.
            int bob = GameState.lastFrameMs % 1000L > 500L ? 0 : -1;
            if (current >= columns) {
                Hud.arrowFont.drawFrameSet(g, 5, cursorX + (cellWidth >> 1), cursorY + 2 + bob - 1, 0, 0, 0);
            }
            if (current < cellCount - columns) {
                Hud.arrowFont.drawFrameSet(g, 4, cursorX + (cellWidth >> 1), cursorY - 2 - bob + baseCellHeight, 0, 0, 0);
            }
            if (current % columns != 0) {
                Hud.arrowFont.drawFrameSet(g, 6, cursorX + 2 + bob - 1, cursorY + halfCellY, 0, 0, 0);
            }
            if (current % columns != columns - 1) {
                Hud.arrowFont.drawFrameSet(g, 7, cursorX + 2 - bob + cellWidth - 4, cursorY + halfCellY, 0, 0, 0);
            }
            for (int i = 0; i < cellCount; i++) {
                int curRow = i / columns;
                int curCol = i % columns;
                int shift = rowShifts[curRow % 2];
                cursorX = originX + curCol * cellStepX + shift;
                cursorY = originY + curRow * cellStepY;
                // Values are drawn in a last pass so they sit on top of every cell fill.
                GameState.resources.drawNumber(4, 1, g, cellValues[i], cursorX + halfCellX, cursorY + halfCellY, 3);
            }
            // The step label moves with the odd rows and sits midway between the header and the
            // board's top edge.
            GameState.resources.drawText(4, 3, g, valueLabel, 120 + oddRowShift, labelY, 3);
            // After the loop, cursorY still holds the bottom row, so the hint text is placed just
            // below the board.
            GameState.resources.drawText(2, 1, g, GameState.resources.getText(159), 120, cursorY + cellHeight * 3 / 2 - 3, 1);
        } else if (GameState.score == 2) {
            UiDrawer.drawCenterFrame(g);
        } else if (GameState.score == 1) {
            GameView.drawOptions(g, false);
        } else if (GameState.score == 3) {
            GameView.drawQuestion(g, GameView.timerRemaining);
        }
        // After the drawing above, the scorer is painted from state 2 on, and states 6 and 7 add
        // the feedback panel.
        if (GameState.score > 1) {
            QuizScorer.paint(g);
        }
        if (GameState.score == 6) {
            UiDrawer.drawOptionsPanel(g, true);
        } else if (GameState.score == 7) {
            UiDrawer.drawOptionsPanel(g, false);
        }
    }

    public final void enter2() {
        // Apart from state 2, an expired countdown immediately forces the end state, resets failed
        // and saves the level. The scorer timer ticks on every tick outside state 2.
        GameState.score = GameState.nextScreenId;
        if (GameState.score != 2) {
            if (Countdown.update()) {
                GameState.nextScreenId = 2;
                GameState.score = 2;
                failed = 0;
                Hud.setSoftKeys(-5, -5);
                QuizScorer.saveLevel();
            }
            QuizScorer.tickTimer();
        }
        switch (GameState.score) {
            case 1:
                if (GameView.exitScreen()) {
                    GameState.nextScreenId = 3;
                }
                break;
            case 2:
                {
                    // hintTimer accumulates startTimeMs. After 1.5 s or any key, a combo of 0 goes
                    // back and any other combo switches to screen 25.
                    hintTimer = (int) (hintTimer + GameState.startTimeMs);
                    if (hintTimer >= 1500 || KeyState.hasInput()) {
                        if (GameState.combo == 0) {
                            Engine.app.goBack(true);
                        } else {
                            Engine.app.switchScreen(25, true, true);
                        }
                    }
                }
                break;
            case 3:
                if (GameView.isDone()) {
                    GameState.nextScreenId = 4;
                }
                break;
            case 4:
                {
                    int level = QuizScorer.currentLevel;
                    // The table row is 20% of the level, so level 12 uses row 2.
                    int s = level * 20 / 100;
                    levelIndex = s;
                    short val = GameView.ruleTable[levelIndex];
                    // An entry packs ruleLevel in bits 12-15, min in bits 8-11 and max in bits
                    // 0-7; 0x3214, for example, gives 3, 2 and 20.
                    ruleLevel = val >> 12 & 0xF;
                    int min = val >> 8 & 0xF;
                    int max = val & 255;
                    if (min <= 10 && max >= 10) {
                        // When the range spans 10, the draw covers min to max-1 and any result of
                        // 10 or more is shifted up by one. The step can then reach max but is
                        // never 10.
                        ruleValue = MathUtil.randomRange(min, max - 1);
                        if (ruleValue >= 10) {
                            ruleValue++;
                        }
                    } else {
                        ruleValue = MathUtil.randomRange(min, max);
                    }
                    System.out.println("--------------");
                    System.out.println(new StringBuffer().append("Level: ").append(levelIndex).toString());
                    System.out.println(new StringBuffer().append("Rule: ").append(ruleLevel).append(" ").append(ruleValue).toString());
                    System.out.println("--------------");
                    numberCount = ruleLevel + 1;
                    targetValue = pickSpacing(ruleLevel, max);
                    sign = MathUtil.randomRange(0, 1) == 0 ? -1 : 1;
                    valueLabel = new StringBuffer().append(sign < 0 ? "-" : "+").append(ruleValue).toString();
                    columns = columnsFor(ruleLevel);
                    rows = rowsFor(ruleLevel);
                    cellCount = columns * rows;
                    for (int i = 0; i < cellCount; i++) {
                        cellValues[i] = -1;
                    }
                    boardPixelWidth = columns * cellStepX;
                    boardPixelHeight = rows * cellStepY;
                    originX = offsetX - (boardPixelWidth >> 1) + 1;
                    originY = offsetY - (boardPixelHeight >> 1) + 1;
                    labelY = headerHeight + (originY - 1 - headerHeight >> 1);
                    // span is the distance from the first term to the last. baseValue is drawn so
                    // that an ascending sequence ends at or below targetValue, and a descending
                    // one starts span higher so it ends at 0 or above. For example, with 3 steps
                    // of 7 and target 99, the start is between 0 and 78, or between 21 and 99 when
                    // descending.
                    int span = ruleLevel * ruleValue;
                    baseValue = MathUtil.randomRange(0, targetValue - span + 1 - 1);
                    if (sign == -1) {
                        baseValue += span;
                    }
                    for (int i = 0; i < numberCount; i++) {
                        sequence[i] = baseValue + ruleValue * sign * i;
                    }
                    // The walk can start in any cell, and that cell holds the first term.
                    startCell = MathUtil.randomRange(0, cellCount - 1);
                    path[0] = startCell;
                    cellValues[startCell] = sequence[0];
                    int nextCol = 0;
                    int nextRow = 0;
                    int choices = 4;
                    int step = 0;
                    for (int dir = 0; dir < 4; dir++) {
                        directionOrder[dir] = dir;
                    }
                    // Random walk: try the directions in shuffled order, reset the choices after each step.
                    while (step < ruleLevel) {
                        if (choices <= 0) {
                            System.out.println(new StringBuffer().append("ERROR: Unable to find path at level ").append(step + 1).append(" of ").append(ruleLevel).append(",").toString());
                            failed = 1;
                            break;
                        }
                        // A direction is picked from the first choices entries and then swapped
                        // past the end, so it cannot be picked again for this step. A move off the
                        // grid or into a used cell continues with one fewer choice. When all four
                        // are used up the round is marked failed.
                        int pick = MathUtil.randomRange(0, choices - 1);
                        int direction = directionOrder[pick];
                        choices--;
                        directionOrder[pick] = directionOrder[choices];
                        directionOrder[choices] = direction;
                        int col = remainderOf(path[step], columns);
                        int row = quotientOf(path[step], columns);
                        switch (direction) {
                            case 0:
                                if (row == 0) {
                                    continue;
                                }
                                nextCol = col;
                                nextRow = row - 1;
                                break;
                            case 1:
                                if (col == columns - 1) {
                                    continue;
                                }
                                nextCol = col + 1;
                                nextRow = row;
                                break;
                            case 2:
                                if (row == rows - 1) {
                                    continue;
                                }
                                nextCol = col;
                                nextRow = row + 1;
                                break;
                            case 3:
                                if (col == 0) {
                                    continue;
                                }
                                nextCol = col - 1;
                                nextRow = row;
                                break;
                            default:
                                break;
                        }
                        int next = cellIndex(nextCol, nextRow, columns);
                        if (cellValues[next] != -1) {
                            continue;
                        }
                        // Each step records the move that reached the next cell, resets the
                        // choices and stores the next term there.
                        moves[step] = direction;
                        step++;
                        path[step] = next;
                        cellValues[next] = sequence[step];
                        choices = 4;
                    }
                    // Fill the remaining cells with random values that are not part of the sequence.
                    int duplicate = 0;
                    for (int cell = 0; cell < cellCount; cell++) {
                        if (cellValues[cell] == -1) {
                            int value = MathUtil.randomRange(0, targetValue);
                            for (int k = 0; k < numberCount; k++) {
                                if (value == sequence[k]) {
                                    duplicate = 1;
                                    break;
                                }
                            }
                            if (duplicate == 1) {
                                duplicate = 0;
                                // When the random value hits a sequence term, cell-- makes the
                                // loop retry the same cell with a fresh value.
                                cell--;
                            } else {
                                cellValues[cell] = value;
                            }
                        }
                    }
                    // A failed walk goes back to state 4, which clears the grid and builds a new
                    // round. A successful one resets the move timer and starts the slide-in.
                    if (failed == 1) {
                        failed = 0;
                        GameState.nextScreenId = 4;
                    } else {
                        QuizScorer.timeCounterMillis = 0;
                        pathLength = 0;
                        GameState.nextScreenId = 8;
                    }
                }
                break;
            case 5:
                {
                    int current = path[pathLength];
                    if (KeyState.hasInput()) {
                        // Each direction counts only when the current cell has a neighbour that
                        // way, so presses toward an edge are ignored. A direction that matches
                        // moves[pathLength] advances the path, and any other direction is a wrong
                        // answer.
                        if (KeyState.pressed[1] || KeyState.pressed[10]) {
                            int row;
                            if ((row = quotientOf(current, columns)) != 0) {
                                if (moves[pathLength] == 0) {
                                    pathLength++;
                                } else {
                                    QuizScorer.applyAnswer(false);
                                    GameState.nextScreenId = 7;
                                }
                            }
                        } else if (KeyState.pressed[4] || KeyState.pressed[14]) {
                            int col;
                            if ((col = remainderOf(current, columns)) != columns - 1) {
                                if (moves[pathLength] == 1) {
                                    pathLength++;
                                } else {
                                    QuizScorer.applyAnswer(false);
                                    GameState.nextScreenId = 7;
                                }
                            }
                        } else if (KeyState.pressed[2] || KeyState.pressed[16]) {
                            int row;
                            if ((row = quotientOf(current, columns)) != rows - 1) {
                                if (moves[pathLength] == 2) {
                                    pathLength++;
                                } else {
                                    QuizScorer.applyAnswer(false);
                                    GameState.nextScreenId = 7;
                                }
                            }
                        } else if (KeyState.pressed[3] || KeyState.pressed[12]) {
                            int col;
                            if ((col = remainderOf(current, columns)) != 0) {
                                if (moves[pathLength] == 3) {
                                    pathLength++;
                                } else {
                                    QuizScorer.applyAnswer(false);
                                    GameState.nextScreenId = 7;
                                }
                            }
                        }
                        // The round is solved once all ruleLevel recorded moves have been made.
                        if (pathLength >= ruleLevel) {
                            QuizScorer.applyAnswer(true);
                            GameState.nextScreenId = 6;
                        }
                        if (GameState.paused) {
                            // While GameState.paused is set, key 18 forces a wrong answer and key
                            // 19 a right one.
                            if (KeyState.pressed[18]) {
                                QuizScorer.applyAnswer(false);
                                GameState.nextScreenId = 7;
                            }
                            if (KeyState.pressed[19]) {
                                QuizScorer.applyAnswer(true);
                                GameState.nextScreenId = 6;
                            }
                        }
                    }
                }
                break;
            case 6:
            case 7:
                if (GameView.update()) {
                    GameState.nextScreenId = 9;
                }
                break;
            case 8:
                // Halving from 240 gives 120, 60, 30, 15, 7, 3 and 1, after which input starts on
                // the next tick.
                if (slideWidth == 1) {
                    GameState.nextScreenId = 5;
                } else {
                    slideWidth >>= 1;
                }
                break;
            case 9:
                // Doubling from 1 reaches 256 after eight ticks; it is clamped to 240 and a new
                // round is built.
                if (slideWidth >= fullWidth) {
                    slideWidth = fullWidth;
                    GameState.nextScreenId = 4;
                } else {
                    slideWidth <<= 1;
                }
                break;
        }
        // Clearing every tick means each press, including one injected by a tap, is seen by only
        // one tick.
        KeyState.clear();
    }

    public final void reset() {
        Hud.setSoftKeys(-5, -5);
        // Once play has started (any state after 2), the scene switches to screen 22.
        if (GameState.score > 2) {
            Engine.app.switchScreen(22, false, false);
        }
    }
}
