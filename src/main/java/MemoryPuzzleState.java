/*
 * Runs a timed picture-analogy quiz. A three-row board pairs each left cell with a right cell
 * changed by the same rule, the third right cell is hidden, and the player picks it from three
 * options. AppRegistry.score serves as the scene's phase: enter2 copies AppRegistry.nextScreenId
 * into it on each tick and advances the phases, while render draws what the phase shows and also
 * performs phase-0 loading. Phase 4 builds a puzzle from the level's flag byte in
 * GameView.paletteTable, phase 5 reads the choice, and phases 6 and 7 reveal the answer before
 * returning to 4.
 */
import javax.microedition.lcdui.Graphics;

public final class MemoryPuzzleState extends GameScene {

    /**
     * Sprite sheet fetched from resource 27 at loading step 25 and dropped in handleInput; every
     * board, arrow and option frame is drawn through it, with currentPage set from the cell's
     * palette value before each draw.
     */
    private BitmapFont pixelBuffer;

    // Which attributes vary in the current puzzle
    private int hasTimingSlots;
    private int hasColorSlots;
    private int colorFlag;
    private int countFlag;
    private int shapeFlag;
    private int lightFlag;
    private int timerFlag;
    private int repeatFlag;

    // Board cells: 0..2 left column, 3..5 right column
    private int figureFrames[] = new int[6];
    private int figurePalettes[] = new int[6];
    private int patternFrames[] = new int[6];
    private int markFrames[] = new int[6];
    private int numberFrames[] = new int[6];
    private int numberPalettes[] = new int[6];
    private int numberStyles[] = new int[6];

    // Answer options
    private int optionPatterns[] = new int[3];
    private int optionMarks[] = new int[6];
    private int optionFigures[] = new int[3];
    private int optionFigurePalettes[] = new int[3];
    private int optionNumberStyles[] = new int[3];
    private int optionNumberPalettes[] = new int[3];
    private int optionNumbers[] = new int[3];
    /**
     * Four random palette pairs, each [left, right]: pairs 0 and 1 feed number palettes, pairs 2
     * and 3 feed figure palettes.
     */
    private int palettePairs[][] = new int[4][2];
    /**
     * Scratch copies of option slot 0, used only while swapping it into the answer slot.
     */
    private int savedNumberOption[] = new int[3];
    private int savedFigureOption[] = new int[4];

    // Selection / timers
    private int selectedOption;
    private int answerCellIndex;
    /**
     * Milliseconds accumulated in phase 2 from AppRegistry.startTimeMs; seeded from
     * GameView.startDelay in initLayout and reset to 0 when the countdown ends.
     */
    private int elapsedTime;

    // Layout
    private int panelWidth;
    private int centerX;
    private int iconTopRowY;
    private int rightNumberX;
    private int rewardY;
    private int arrowY;
    private int bottomBarY;
    private int bottomBarHeight;
    private int promptY;
    private int iconTopY;
    private int playX0;
    private int leftMargin;
    private int laneSpacingY;
    private int arrowX;
    private int questionX;
    private int questionY;
    private int confirmHintY;
    private int confirmHintX;
    private int optionCursorX;
    private int optionX;
    private int optionY;
    private int optionNumberX;
    private int optionNumberY;
    private int optionSpacing;
    private int optionBoxSize;
    /**
     * Phase-0 loading step, advanced by 25 per rendered frame so the work is split across frames
     * at steps 25, 50, 75 and 100.
     */
    private int introPhase;

    public MemoryPuzzleState() {
        super(30);
    }

    /**
     * Sets fixed positions for the 240 by 298 canvas and resets the round. With laneSpacingY 52,
     * leftMargin = (196 - 156 + 15) / 2 = 27 in integer division, so the clamp only matters if the
     * spacing grows; questionY is then 27 + 104 + 8 = 139 and rewardY is 44.
     */
    public final void initLayout() {
        laneSpacingY = 52;
        iconTopY = 43;
        playX0 = 163;
        leftMargin = (196 - 3 * laneSpacingY + 15) / 2;
        if (leftMargin < 27) {
            leftMargin = 27;
        }
        arrowX = 101;
        questionX = playX0 + 8;
        questionY = leftMargin + 2 * laneSpacingY + 8;
        panelWidth = 240;
        centerX = 120;
        iconTopRowY = iconTopY + 17;
        rightNumberX = playX0 + 17;
        rewardY = leftMargin + 17;
        arrowY = rewardY;
        bottomBarHeight = 75;
        // The option bar sits above one line of font 2: with a font height of 16, bottomBarY = 298
        // - 75 - 16 - 2 = 205 and promptY = 205 - 16 - 11 = 178.
        bottomBarY = 298 - bottomBarHeight - AppRegistry.resources.getFontHeight(2) - 2;
        promptY = bottomBarY - AppRegistry.resources.getFontHeight(2) - 11;
        confirmHintY = bottomBarY + 1;
        // Works out to bottomBarY + 74 (279 in the example above); it is passed where confirmHintY
        // is, as the vertical position of the lower hit button.
        confirmHintX = bottomBarY + bottomBarHeight + (bottomBarY - confirmHintY);
        optionCursorX = 60;
        optionX = 43;
        // Options start 20 below the bar top and sit 60 apart, at x 43, 103 and 163; each number
        // is drawn 17 right and 17 down from its figure.
        optionY = bottomBarY + 17 + 3;
        optionNumberX = optionX + 17;
        optionNumberY = optionY + 17;
        optionSpacing = 60;
        optionBoxSize = 54;
        // Scoring restarts, and phase 0 is set through both score and nextScreenId, because enter2
        // overwrites score with nextScreenId on every tick.
        QuizScorer.startRound();
        introPhase = 0;
        AppRegistry.score = 0;
        AppRegistry.nextScreenId = 0;
        elapsedTime = GameView.startDelay;
    }

    /**
     * Never reports completion; the scene is left through the Engine.instance calls in enter2 and
     * reset.
     */
    public final boolean isDone() {
        return false;
    }

    /**
     * Releases what phase 0 acquired: the sprite sheet (resource 27) and the same 13 sounds loaded
     * at step 75, so the load and unload lists must be kept in step.
     */
    public final void handleInput() {
        pixelBuffer = null;
        AppRegistry.resources.freeResource(27);
        SoundPlayer2.unload(2);
        SoundPlayer2.unload(5);
        SoundPlayer2.unload(3);
        SoundPlayer2.unload(4);
        SoundPlayer2.unload(6);
        SoundPlayer2.unload(13);
        SoundPlayer2.unload(18);
        SoundPlayer2.unload(15);
        SoundPlayer2.unload(17);
        SoundPlayer2.unload(19);
        SoundPlayer2.unload(23);
        SoundPlayer2.unload(21);
        SoundPlayer2.unload(14);
    }

    /**
     * Sets the soft keys while the scene is shown; reset switches both to -5.
     */
    public final void resume2() {
        InputHandler.setSoftKeys(-1, -5);
    }

    public final void exit() {
    }

    /**
     * Draws one frame for the phase in AppRegistry.score. Besides drawing, it performs phase-0
     * loading and the phase-23 restart, and it turns option taps into presses of key 13.
     */
    public final void render(Graphics graphics) {
        UiDrawer.drawConfirmPanel(graphics, AppRegistry.resources.getText(1));
        Countdown.draw(graphics);
        // Phase 23 restarts the round: scoring and the countdown are reset and stage (3, 1) is
        // set, without drawing the board.
        if (AppRegistry.score == 23) {
            QuizScorer.startRound();
            Countdown.reset();
            GameView.setStage(3, 1);

            return;
        }

        // Phase 0 loads over five frames on a black screen: the sprite sheet at step 25, the level
        // table at 50, the sounds at 75, and stage (3, 1) at 100, while the progress bar shows the
        // step.
        if (AppRegistry.score == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 298);
            if (introPhase == 25) {
                pixelBuffer = (BitmapFont) AppRegistry.resources.getResource(27);
                pixelBuffer.prepareAll();
            }
            // The null check keeps the level table from being parsed again when the scene is
            // re-entered.
            if (introPhase == 50 && GameView.paletteTable == null) {
                byte raw[] = (byte[]) AppRegistry.resources.getResource(43);
                GameView.loadData(raw);
            }
            if (introPhase == 75) {
                SoundPlayer2.load(2);
                SoundPlayer2.load(5);
                SoundPlayer2.load(3);
                SoundPlayer2.load(4);
                SoundPlayer2.load(6);
                SoundPlayer2.load(13);
                SoundPlayer2.load(18);
                SoundPlayer2.load(15);
                SoundPlayer2.load(17);
                SoundPlayer2.load(19);
                SoundPlayer2.load(23);
                SoundPlayer2.load(21);
                SoundPlayer2.load(14);
            }
            if (introPhase == 100) {
                GameView.setStage(3, 1);
            }
            ProgressBar.drawProgress(graphics, introPhase);
            introPhase += 25;

            return;
        }
        // Phases 1 to 3 show the question screen instead of the board: phase 2 (time up) the
        // centre frame, phase 1 the question with visibility false, and phase 3 with
        // GameView.questionVisible.
        if (AppRegistry.score == 3 || AppRegistry.score == 2 || AppRegistry.score == 1) {
            if (AppRegistry.score == 2) {
                UiDrawer.drawCenterFrame(graphics);
            } else if (AppRegistry.score == 1) {
                GameView.drawQuestion(graphics, false);
            } else {
                GameView.drawQuestion(graphics, GameView.questionVisible);
            }
        } else {
            // Every other phase draws the board: a light-blue option bar, then for each of three
            // rows the left cell, the arrow (frame 43, page 0) and the right cell.
            graphics.setColor(0xD5EEFF);
            graphics.fillRect(0, bottomBarY, panelWidth, bottomBarHeight);
            for (int row = 0; row < 3; row++) {
                // The local named y holds the first coordinate passed to drawFrameSet, the same
                // argument slot that takes arrowX. The local x holds the row's second coordinate,
                // leftMargin plus 52 per row.
                int y = iconTopY;
                int x = leftMargin + (row * laneSpacingY);
                if (hasTimingSlots == 1) {
                    pixelBuffer.currentPage = figurePalettes[row];
                    // A figure cell is the base figure plus at most one overlay on the same page:
                    // the pattern when repeatFlag is set, otherwise the mark when timerFlag is
                    // set.
                    pixelBuffer.drawFrameSet(graphics, figureFrames[row], y, x, 0, 0, 0);
                    if (repeatFlag == 1) {
                        pixelBuffer.drawFrameSet(graphics, patternFrames[row], y, x, 0, 0, 0);
                    } else if (timerFlag == 1) {
                        pixelBuffer.drawFrameSet(graphics, markFrames[row], y, x, 0, 0, 0);
                    }
                }
                if (hasColorSlots == 1) {
                    pixelBuffer.currentPage = numberPalettes[row];
                    pixelBuffer.drawFrameSet(graphics, numberFrames[row], iconTopRowY, rewardY + (row * laneSpacingY), 0, 0, 0);
                }
                // Page 0 is restored so the arrow does not take the palette left by the cells.
                pixelBuffer.currentPage = 0;
                pixelBuffer.drawFrameSet(graphics, 43, arrowX, arrowY + (row * laneSpacingY), 0, 0, 0);
                y = playX0;
                // The third right cell stays a question mark until the answer is revealed in phase
                // 6 or 7.
                if (row == 2 && AppRegistry.score != 6 && AppRegistry.score != 7) {
                    if (row == 2) {
                        AppRegistry.resources.drawText(3, 2, graphics, "?", questionX, questionY, 0);
                    }
                }
                else {
                    // Reveal the correct answer in the missing cell
                    if (row == 2 && (AppRegistry.score == 6 || AppRegistry.score == 7)) {
                        // The option at answerCellIndex is the correct one, and its pattern and
                        // mark already carry the +13 or +28 offset, so copying it fills cell 5 in
                        // the same form as the other cells.
                        patternFrames[5] = optionPatterns[answerCellIndex];
                        numberStyles[5] = optionNumberStyles[answerCellIndex];
                        markFrames[5] = optionMarks[answerCellIndex];
                        numberFrames[5] = optionNumbers[answerCellIndex];
                        figureFrames[5] = optionFigures[answerCellIndex];
                        figurePalettes[5] = optionFigurePalettes[answerCellIndex];
                        numberPalettes[5] = optionNumberPalettes[answerCellIndex];
                    }
                    if (hasTimingSlots == 1) {
                        pixelBuffer.currentPage = figurePalettes[row + 3];
                        pixelBuffer.drawFrameSet(graphics, figureFrames[row + 3], y, x, 0, 0, 0);
                        if (repeatFlag == 1) {
                            pixelBuffer.drawFrameSet(graphics, patternFrames[row + 3], y, x, 0, 0, 0);
                        } else if (timerFlag == 1) {
                            pixelBuffer.drawFrameSet(graphics, markFrames[row + 3], y, x, 0, 0, 0);
                        }
                    }
                    if (hasColorSlots == 1) {
                        pixelBuffer.currentPage = numberPalettes[row + 3];
                        int offsetX = 0;
                        int offsetY = 0;
                        int flags = 0;
                        // Style 0 draws plainly. Style 1 uses flags 4 shifted (-1, +1), style 2
                        // flags 3 shifted (+3, +2), and style 3 flags 7 shifted (+1, +3). Only
                        // right cells carry a style; left numbers always use flags 0.
                        switch (numberStyles[row + 3]) {
                            case 1:
                                flags = 4;
                                offsetX = -1;
                                offsetY = 1;
                                break;

                            case 2:
                                flags = 3;
                                offsetX = 3;
                                offsetY = 2;
                                break;

                            case 3:
                                flags = 7;
                                offsetX = 1;
                                offsetY = 3;
                                break;
                        }
                        pixelBuffer.drawFrameSet(graphics, numberFrames[row + 3], rightNumberX + offsetX, rewardY + offsetY + (row * laneSpacingY), flags, 0, 0);
                    }
                }
            }

            // Phases 5 to 7 add the prompt, two hit buttons at the cursor's x (one at
            // confirmHintY, one at confirmHintX) and the three option cells.
            switch (AppRegistry.score) {
                case 5:
                case 6:
                case 7:
                    graphics.setColor(0);
                    AppRegistry.resources.drawText(2, 1, graphics, AppRegistry.resources.getText(173), centerX, promptY + 2, 1);
                    // With selectedOption 2, both buttons are drawn at x = 60 + 2 * 60 = 180.
                    UiDrawer.drawHitButton(
                        AppRegistry.fontSmall, graphics, 1, optionCursorX + (selectedOption * optionSpacing),
                        confirmHintY, 0, -1, 4
                    );
                    UiDrawer.drawHitButton(
                        AppRegistry.fontSmall, graphics, 0, optionCursorX + (selectedOption * optionSpacing),
                        confirmHintX, 0, 1, 4
                    );
                    for (int option = 0; option < 3; option++) {
                        // A tap in the 49 by 49 box that starts 7 pixels above and left of an
                        // option's frame selects that option and marks key 13 pressed, which phase
                        // 5 handles as a confirm.
                        if (TouchInput.isTapped((optionX + (option * optionSpacing)) - 7, optionY - 7, 49, 49)) {
                            TouchInput.clear();
                            selectedOption = option;
                            Keys.pressed[13] = true;
                        }
                        if (hasTimingSlots == 1) {
                            pixelBuffer.currentPage = optionFigurePalettes[option];
                            pixelBuffer.drawFrameSet(graphics, optionFigures[option], optionX + (option * optionSpacing), optionY, 0, 0, 0);
                            if (repeatFlag == 1) {
                                pixelBuffer.drawFrameSet(graphics, optionPatterns[option], optionX + (option * optionSpacing), optionY, 0, 0, 0);
                            } else if (timerFlag == 1) {
                                pixelBuffer.drawFrameSet(graphics, optionMarks[option], optionX + (option * optionSpacing), optionY, 0, 0, 0);
                            }
                        }
                        if (hasColorSlots == 1) {
                            pixelBuffer.currentPage = optionNumberPalettes[option];
                            int flags = 0;
                            int offsetX = 0;
                            int offsetY = 0;
                            switch (optionNumberStyles[option]) {
                                case 1:
                                    flags = 4;
                                    offsetX = -1;
                                    offsetY = 1;
                                    break;

                                case 2:
                                    flags = 3;
                                    offsetX = 3;
                                    offsetY = 2;
                                    break;

                                case 3:
                                    flags = 7;
                                    offsetX = 1;
                                    offsetY = 3;
                                    break;
                            }
                            pixelBuffer.drawFrameSet(graphics, optionNumbers[option], optionNumberX + offsetX + (option * optionSpacing), optionNumberY + offsetY, flags, 0, 0);
                        }
                        // Phase 6 draws the options panel with true and phase 7 with false,
                        // matching the right and wrong outcomes set in enter2.
                        if (AppRegistry.score == 6) {
                            UiDrawer.drawOptionsPanel(graphics, true);
                        } else if (AppRegistry.score == 7) {
                            UiDrawer.drawOptionsPanel(graphics, false);
                        }
                    }

                    break;
            }
        }
        // Scores are painted in every phase above 1; phase 0 has already returned.
        if (AppRegistry.score > 1 ) {
            QuizScorer.paint(graphics);
        }
    }

    /**
     * Runs once per tick. It first makes nextScreenId the current phase, so a phase chosen during
     * one tick takes effect on the next. Outside phase 2 it advances the countdown, and when time
     * runs out it forces phase 2 and saves the level.
     */
    public final void enter2() {
        AppRegistry.score = AppRegistry.nextScreenId;
        if (AppRegistry.score != 2) {
            if (Countdown.update()) {
                AppRegistry.nextScreenId = 2;
                AppRegistry.score = 2;
                elapsedTime = 0;
                InputHandler.setSoftKeys(-5, -5);
                QuizScorer.saveLevel();
            }
            // The scorer's timer ticks on every tick outside phase 2, including the tick on which
            // time ran out.
            QuizScorer.tickTimer();
        }
        switch (AppRegistry.score) {
            case 1:
                // Phase 1 waits for GameView.exitScreen to report true, then moves to phase 3.
                if (GameView.exitScreen()) {
                    AppRegistry.nextScreenId = 3;
                }

                break;

            case 2:
                // Phase 2 waits up to 1500 ms or for any key; at 50 ms per tick that is 30 ticks.
                // It then moves to the next game when combo is 0, or to state 25 otherwise.
                elapsedTime += AppRegistry.startTimeMs;
                if (elapsedTime >= 1500 || Keys.anyPressed()) {
                   if (AppRegistry.combo == 0) {
                       Engine.instance.nextGame(true);
                   } else {
                       Engine.instance.setState(25, true, true);
                   }
                }
                break;

            case 3:
                // Phase 3 shows the question until GameView.updateTimer reports true; phase 4 then
                // builds a puzzle.
                if (GameView.updateTimer()) {
                    AppRegistry.nextScreenId = 4;
                }

                break;

            case 4:
                // Phase 4 builds the whole puzzle in one tick. The table index is 20 percent of
                // the current level, truncated: level 37 gives 740 / 100 = 7.
                int level = (QuizScorer.currentLevel * 20) / 100;
                selectedOption = 1;
                // Sets defaults before randomising: right cells copy the left attributes with no
                // number style, and every option copies cell 2. Layers whose flag stays off keep
                // these values.
                for (int i = 0; i < 3; i++) {
                    patternFrames[i + 3] = patternFrames[i];
                    markFrames[i + 3] = markFrames[i];
                    numberStyles[i + 3] = 0;
                    numberFrames[i + 3] = numberFrames[i];
                    optionMarks[i] = markFrames[2];
                    optionPatterns[i] = patternFrames[2];
                    optionNumbers[i] = numberFrames[2];
                    optionNumberStyles[i] = 0;
                }

                // Each level byte selects which attributes differ between the columns
                byte settings = GameView.paletteTable[level];
                // Bit 6 is colorFlag, bit 5 shapeFlag, bit 4 countFlag, bit 2 lightFlag, bit 1
                // repeatFlag and bit 0 timerFlag. For example, 0x52 sets colorFlag, countFlag and
                // repeatFlag, so both layers are shown.
                colorFlag = (settings >> 6) & 1;
                shapeFlag = (settings >> 5) & 1;
                countFlag = (settings >> 4) & 1;
                lightFlag = (settings >> 2) & 1;
                repeatFlag = (settings >> 1) & 1;
                timerFlag = (settings >> 0) & 1;
                hasColorSlots = colorFlag | shapeFlag | countFlag;
                hasTimingSlots = lightFlag | repeatFlag | timerFlag;
                // With countFlag, the right number is the left number plus a signed shift, and the
                // left range narrows so both stay within 0 to 9. Shift 3 gives range 7: either
                // left from 0 to 6 with right = left + 3, or base 3 with left from 3 to 9 and
                // right = left - 3.
                if (hasColorSlots == 1) {
                    int base = 0;
                    int range = 10;
                    int shift = 0;
                    if (countFlag == 1) {
                        shift = MathUtil.randomRange(1, 5);
                        range = 10 - shift;
                        if (MathUtil.randomRange(0, 1) == 0) {
                            base = shift;
                            shift = -shift;
                        }
                    }
                    // Left numbers must be distinct; a clash decrements i and breaks, so that row
                    // is drawn again.
                    for (int i = 0; i < 3; i++) {
                        numberFrames[i] = MathUtil.randomRange(0, range - 1) + base;
                        numberFrames[i + 3] = numberFrames[i] + shift;
                        for (int prev = 0; prev < i; prev++) {
                            if (numberFrames[prev] == numberFrames[i]) {
                                i--;

                                break;
                            }
                        }

                    }

                    // Option 0 starts as the correct answer, hidden cell 5.
                    optionNumbers[0] = numberFrames[5];
                    // shapeFlag gives every right number and the correct option one shared style
                    // from 1 to 3, while left numbers keep style 0.
                    if (shapeFlag == 1) {
                        int style = MathUtil.randomRange(1, 3);
                        for (int i = 3; i < 6; i++) {
                            numberStyles[i] = style;
                        }

                        optionNumberStyles[0] = style;
                    }
                }
                // Figures are frames 10 to 12, and each right cell repeats its left one. Row 2's
                // figure must differ from rows 0 and 1, so the hidden cell's figure is not
                // repeated in another row.
                if (hasTimingSlots == 1) {
                    for (int i = 0; i < 3; i++) {
                        figureFrames[i] = MathUtil.randomRange(0, 2) + 10;
                        figureFrames[i + 3] = figureFrames[i];
                        if (i == 2) {
                            if (figureFrames[2] == figureFrames[0] || figureFrames[2] == figureFrames[1]) {
                                i--;
                            }
                        }
                    }

                    // When neither the number layer nor lightFlag tells rows apart, all three
                    // figures are drawn again until they are pairwise distinct.
                    if (hasColorSlots == 0 && lightFlag == 0) {
                        for (int i = 0; i < 3; i++) {
                            figureFrames[i + 3] = figureFrames[i] = MathUtil.randomRange(0, 2) + 10;
                            for (int prev = 0; prev < i; prev++) {
                                if (figureFrames[prev] == figureFrames[i]) {
                                    i--;

                                    break;
                                }
                            }

                        }

                    }
                    // All options share the hidden cell's figure, so they differ only in the other
                    // attributes.
                    for (int i = 0; i < 3; i++) {
                        optionFigures[i] = figureFrames[2];
                    }

                    // Two different categories are picked, and each becomes a mark in its range:
                    // category 0 gives 0 to 3, 1 gives 4 to 9, 2 gives 10 to 13, and 3 gives
                    // exactly 14.
                    if (timerFlag == 1) {
                        int firstMark = MathUtil.randomRange(0, 3);
                        int secondMark;
                        while ((secondMark = MathUtil.randomRange(0, 3)) == firstMark) {
                        }
                        for (int pass = 0; pass < 2; pass++) {
                            int mark = (pass == 0) ? firstMark : secondMark;
                            switch (mark) {
                                case 0:
                                    mark = MathUtil.randomRange(0, 3);
                                    break;

                                case 1:
                                    mark = MathUtil.randomRange(4, 9);
                                    break;

                                case 2:
                                    mark = MathUtil.randomRange(10, 13);
                                    break;

                                case 3:
                                    mark = 14;
                                    break;
                            }
                            if (pass == 0) {
                                firstMark = mark;
                            } else {
                                secondMark = mark;
                            }
                        }

                        // The correct option's mark is the right column's mark: the second one, or
                        // the first when repeatFlag makes both columns share it.
                        if (repeatFlag == 0) {
                            optionMarks[0] = secondMark;
                        } else {
                            optionMarks[0] = firstMark;
                        }
                        for (int i = 0; i < 3; i++) {
                            // Offsets are 13 for figures 10 and 11 and 28 for figure 12, so mark 5
                            // on figure 12 becomes frame 33. The right cell uses its row's left
                            // figure, which is the same figure.
                            markFrames[i] = firstMark + ((figureFrames[i] - 10 < 2) ? 13 : 28);
                            if (repeatFlag != 1) {
                                markFrames[i + 3] = secondMark + ((figureFrames[i] - 10 < 2) ? 13 : 28);
                            } else {
                                markFrames[i + 3] = markFrames[i];
                            }
                        }

                    }
                    // Pattern pairs come from one of four groups: group * 3 + group % 2 gives
                    // starts 0, 4, 6 and 10, with sizes 4, 2, 4 and 4. Left and right cells take
                    // two different patterns from one group; option 0 keeps the raw right pattern
                    // until the offset loop below.
                    if (repeatFlag == 1) {
                        int group = MathUtil.randomRange(0, 3);
                        int groupStart = (group * 3) + (group % 2);
                        int groupSize = (group == 1) ? 2 : 4;
                        int firstPattern = MathUtil.randomRange(groupStart, (groupStart + groupSize) - 1);
                        int secondPattern;
                        do {
                            secondPattern = MathUtil.randomRange(groupStart, (groupStart + groupSize) - 1);
                        } while (firstPattern == secondPattern);
                        for (int i = 0; i < 3; i++) {
                            patternFrames[i] = firstPattern;
                            patternFrames[i + 3] = secondPattern;
                        }

                        optionPatterns[0] = secondPattern;
                        for (int i = 0; i < 3; i++) {
                            patternFrames[i] += (figureFrames[i] - 10 < 2) ? 13 : 28;
                            patternFrames[i + 3] += (figureFrames[i] - 10 < 2) ? 13 : 28;
                        }

                    }
                }
                // Palettes come from 0 to 4. Pair 1's first palette must differ from pair 0's, and
                // pair 3's from pair 2's, so under a colour or light rule rows 0 and 1 start from
                // different palettes.
                for (int i = 0; i < 4; i++) {
                    palettePairs[i][0] = MathUtil.randomRange(0, 4);
                    palettePairs[i][1] = MathUtil.randomRange(0, 4);
                    if (i == 1 && palettePairs[1][0] == palettePairs[0][0]
                            || i == 3 && palettePairs[3][0] == palettePairs[2][0]) {
                        i--;
                    }
                }

                if (hasColorSlots == 1) {
                    // With colorFlag, rows 0 and 1 use pairs 0 and 1, and row 2 repeats one of
                    // them at random, so the hidden right palette can be inferred from a matching
                    // left one. Otherwise all six cells use pair 0's first palette.
                    if (colorFlag == 1) {
                        numberPalettes[0] = palettePairs[0][0];
                        numberPalettes[3] = palettePairs[0][1];
                        numberPalettes[1] = palettePairs[1][0];
                        numberPalettes[4] = palettePairs[1][1];
                        int pair = MathUtil.randomRange(0, 1);
                        numberPalettes[2] = palettePairs[pair][0];
                        numberPalettes[5] = palettePairs[pair][1];
                    } else {
                        numberPalettes[0] = palettePairs[0][0];
                        numberPalettes[3] = palettePairs[0][0];
                        numberPalettes[1] = palettePairs[0][0];
                        numberPalettes[4] = palettePairs[0][0];
                        numberPalettes[2] = palettePairs[0][0];
                        numberPalettes[5] = palettePairs[0][0];
                    }
                    optionNumberPalettes[0] = numberPalettes[5];
                }
                if (hasTimingSlots == 1) {
                    // lightFlag applies the same scheme to figure palettes, using pairs 2 and 3.
                    if (lightFlag == 1) {
                        figurePalettes[0] = palettePairs[2][0];
                        figurePalettes[3] = palettePairs[2][1];
                        figurePalettes[1] = palettePairs[3][0];
                        figurePalettes[4] = palettePairs[3][1];
                        int pair = MathUtil.randomRange(0, 1) + 2;
                        figurePalettes[2] = palettePairs[pair][0];
                        figurePalettes[5] = palettePairs[pair][1];
                    } else {
                        figurePalettes[0] = palettePairs[2][0];
                        figurePalettes[3] = palettePairs[2][0];
                        figurePalettes[1] = palettePairs[2][0];
                        figurePalettes[4] = palettePairs[2][0];
                        figurePalettes[2] = palettePairs[2][0];
                        figurePalettes[5] = palettePairs[2][0];
                    }
                    optionFigurePalettes[0] = figurePalettes[5];
                }
                // Options 1 and 2 begin as copies of the correct option 0 before being altered.
                for (int i = 1; i < 3; i++) {
                    optionPatterns[i] = optionPatterns[0];
                    optionNumberStyles[i] = optionNumberStyles[0];
                    optionMarks[i] = optionMarks[0];
                    optionNumbers[i] = optionNumbers[0];
                    optionFigurePalettes[i] = optionFigurePalettes[0];
                    optionNumberPalettes[i] = optionNumberPalettes[0];
                }

                // Turn options 1 and 2 into distinct wrong answers
                boolean styleChanged = false;
                boolean patternChanged = false;
                // Each wrong option gets one random change: 0 number palette, 1 number, 2 style, 3
                // figure palette, 4 pattern, 5 mark. A change applies only when its flag is on.
                // Style and pattern changes happen at most once across both options; a repeated
                // roll falls back to change 0 or 3.
                for (int option = 1; option < 3; option++) {
                    // Change 5 edits the mark relative to its current value, so the mark is saved
                    // and restored before a retry to keep shifts from piling up.
                    int previousMark = optionMarks[option];
                    int change;
                    change = MathUtil.randomRange(0, 5);
                    if (change == 2 && styleChanged) {
                        change = 0;
                    } else {
                        if (change == 4 && patternChanged) {
                            change = 3;
                        }
                    }
                    switch (change) {
                        case 0:
                            // Once a style change has happened, this recolour also applies without
                            // colorFlag.
                            if (colorFlag != 0 || styleChanged) {
                                optionNumberPalettes[option] = MathUtil.randomRange(0, 3);
                            }

                            break;

                        case 1:
                            if (countFlag != 0) {
                                optionNumbers[option] = MathUtil.randomRange(0, 9);
                            }

                            break;

                        case 2:
                            if (shapeFlag != 0 && !styleChanged) {
                                styleChanged = true;
                                int style;

                                // The new style must differ in parity from the correct one: with
                                // correct style 2 only 1 or 3 is accepted, and with style 1 only 0
                                // or 2.
                                while (((style = MathUtil.randomRange(0, 3)) + optionNumberStyles[0]) % 2 == 0) {
                                }
                                optionNumberStyles[option] = style;
                            }
                            break;

                        case 3:
                            // As in case 0, a figure recolour is also allowed once a pattern
                            // change has happened.
                            if (lightFlag != 0 || patternChanged) {
                                optionFigurePalettes[option] = MathUtil.randomRange(0, 3);
                            }
                            break;

                        case 4:
                            if (repeatFlag != 0 && !patternChanged) {
                                patternChanged = true;
                                int direction;
                                direction = MathUtil.randomRange(0, 1);
                                // Moves the raw pattern to a neighbour inside its group. Group
                                // starts 0, 6 and 10 go up by 1 or 3, group ends 3, 9 and 13 go
                                // down by 1 or 3, middle patterns move by 1 either way, and 4 and
                                // 5 swap. Pattern 7, for example, becomes 6 or 8.
                                switch (optionPatterns[0]) {
                                    case 0:
                                    case 6:
                                    case 10:
                                        optionPatterns[option] = optionPatterns[0] + (direction * 2) + 1;
                                        break;

                                    case 1:
                                    case 2:
                                    case 7:
                                    case 8:
                                    case 11:
                                    case 12:
                                        optionPatterns[option] = (optionPatterns[0] + (direction * 2)) - 1;
                                        break;

                                    case 3:
                                    case 9:
                                    case 13:
                                        optionPatterns[option] = (optionPatterns[0] - (direction * 2)) - 1;
                                        break;

                                    case 4:
                                        optionPatterns[option] = optionPatterns[0] + 1;
                                        break;

                                    case 5:
                                        optionPatterns[option] = optionPatterns[0] - 1;
                                        break;
                                }
                            }

                            break;

                        case 5:
                            // Moves the mark to another category. With coin 1, 0 to 3 rises by 4,
                            // 4 to 9 becomes 10, and 10 to 14 drops by 4; with coin 0, 0 to 3
                            // rises by 10, 4 to 9 becomes 0, and 10 to 14 drops by 10. Mark 14
                            // becomes 10 or 4. This is skipped under repeatFlag, where the mark is
                            // not drawn.
                            if (timerFlag != 0 && repeatFlag != 1) {
                                int coin;
                                coin = MathUtil.randomRange(0, 1);
                                if (1 == coin) {
                                    if (optionMarks[0] < 4) {
                                        optionMarks[option] += 4;
                                    } else if (optionMarks[0] <= 9) {
                                        optionMarks[option] = 10;
                                    } else {
                                        optionMarks[option] -= 4;
                                    }
                                } else if (optionMarks[0] < 4) {
                                    optionMarks[option] += 10;
                                } else if (optionMarks[0] <= 9) {
                                    optionMarks[option] = 0;
                                } else {
                                    optionMarks[option] -= 10;
                                }
                            }
                            break;
                    }
                    // An option equal to an earlier one in all seven attributes is rolled again:
                    // its mark is restored and option is decremented. A roll whose flag is off
                    // leaves the option equal to option 0, so it is retried.
                    for (int prev = 0; prev < option; prev++) {
                        if (optionNumberPalettes[prev] == optionNumberPalettes[option] && optionNumbers[prev] == optionNumbers[option] &&
                            optionNumberStyles[prev] == optionNumberStyles[option] && optionFigurePalettes[prev] == optionFigurePalettes[option] &&
                            optionFigures[prev] == optionFigures[option] && optionPatterns[prev] == optionPatterns[option] &&
                            optionMarks[prev] == optionMarks[option]) {
                            optionMarks[option] = previousMark;
                            option--;

                            break;
                        }
                    }

                }

                // Adds the figure-based offset the board cells received (13 for figures 10 and 11,
                // 28 for figure 12), so options and cells use the same frame numbering.
                for (int i = 0; i < 3; i++) {
                    if (optionFigures[i] < 12) {
                        optionPatterns[i] += 13;
                        optionMarks[i] += 13;
                    } else {
                        optionPatterns[i] += 28;
                        optionMarks[i] += 28;
                    }
                }

                // Swap the correct option into a random slot
                savedNumberOption[0] = optionNumberPalettes[0];
                savedNumberOption[1] = optionNumbers[0];
                savedNumberOption[2] = optionNumberStyles[0];
                savedFigureOption[0] = optionFigurePalettes[0];
                savedFigureOption[1] = optionFigures[0];
                savedFigureOption[2] = optionPatterns[0];
                savedFigureOption[3] = optionMarks[0];
                // answer is the slot the correct option lands in; slot 0 and that slot exchange
                // all seven attributes through the saved copies. Answer 2, for example, puts the
                // correct option in the rightmost slot.
                int answer = MathUtil.randomRange(0, 2);
                answerCellIndex = answer;
                if (answer != 0) {
                    optionPatterns[0] = optionPatterns[answer];
                    optionNumberStyles[0] = optionNumberStyles[answer];
                    optionMarks[0] = optionMarks[answer];
                    optionNumbers[0] = optionNumbers[answer];
                    optionFigures[0] = optionFigures[answer];
                    optionFigurePalettes[0] = optionFigurePalettes[answer];
                    optionNumberPalettes[0] = optionNumberPalettes[answer];
                    optionPatterns[answer] = savedFigureOption[2];
                    optionNumberStyles[answer] = savedNumberOption[2];
                    optionMarks[answer] = savedFigureOption[3];
                    optionNumbers[answer] = savedNumberOption[1];
                    optionFigures[answer] = savedFigureOption[1];
                    optionFigurePalettes[answer] = savedFigureOption[0];
                    optionNumberPalettes[answer] = savedNumberOption[0];
                }
                // Resets the scorer's answer timer and moves to phase 5 to wait for input.
                QuizScorer.timeCounterMillis = 0;
                AppRegistry.nextScreenId = 5;

                break;

            case 5:
                // Keys 3 and 12 move the cursor left and keys 4 and 14 move it right, wrapping
                // within 0 to 2. Key 5 or 13 confirms: the cursor is compared with
                // answerCellIndex, and the phase becomes 6 if they match or 7 if not.
                int sound = -1;
                if (Keys.pressed[3] || Keys.pressed[12]) {
                    sound = 19;
                    if (--selectedOption < 0) {
                        selectedOption = 2;
                    }
                } else if (Keys.pressed[4] || Keys.pressed[14]) {
                    sound = 19;
                    if (++selectedOption > 2) {
                        selectedOption = 0;
                    }
                } else if (Keys.pressed[5] || Keys.pressed[13]) {
                    if (answerCellIndex == selectedOption) {
                        QuizScorer.applyAnswer(true);
                        AppRegistry.nextScreenId = 6;
                    } else {
                        QuizScorer.applyAnswer(false);
                        AppRegistry.nextScreenId = 7;
                    }
                } else if (Keys.anyPressed()) {
                    sound = 23;
                }
                // While paused, keys 18 and 19 force a wrong or a right answer. They are checked
                // after the normal keys, so their phase choice wins.
                if (AppRegistry.paused) {
                    if (Keys.pressed[18]) {
                        QuizScorer.applyAnswer(false);
                        AppRegistry.nextScreenId = 7;
                    }
                    if (Keys.pressed[19]) {
                        QuizScorer.applyAnswer(true);
                        AppRegistry.nextScreenId = 6;
                    }
                }
                // Only sound 23 is played here, and only while more than 15 seconds remain and
                // keys 6 and 7 are not pressed. With limitSeconds 60 and 50000 ms elapsed, 60 - 50
                // = 10 remain, so it stays silent.
                if (Countdown.limitSeconds - Countdown.elapsedMillis / 1000 > 15) {
                    if (sound == 23 && !Keys.pressed[6] && !Keys.pressed[7]) {
                        SoundPlayer2.play(sound);
                    }
                }

                break;

            case 6:
            case 7:
                // Phases 6 and 7 keep the reveal on screen until GameView.updateAnswerDelay
                // reports true; phase 4 then builds the next puzzle.
                if (GameView.updateAnswerDelay()) {
                    AppRegistry.nextScreenId = 4;
                }

                break;
        }
        // Key presses are cleared at the end of every tick, so each press is handled on one tick
        // only.
        Keys.clear();
    }

    /**
     * Sets both soft keys to -5; from phase 3 onward, the scene hands over to state 22.
     */
    public final void reset() {
        InputHandler.setSoftKeys(-5, -5);
        if (AppRegistry.score > 2) {
            Engine.instance.setState(22, false, false);
        }
    }
}
