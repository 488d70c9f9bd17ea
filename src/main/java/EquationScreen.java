/*
 * Runs an arithmetic quiz round. Each round shows an equation with one slot hidden, and the player
 * picks the hidden value from four choices by key or by touch. The scene is driven as a state
 * machine on Game.state and Game.nextState: enter2 commits nextState into state on each tick and
 * advances timers and transitions, and render draws whatever the committed state calls for. A
 * round goes through generation (4), slide-in (5), choosing (6), right or wrong feedback (7 or 8)
 * and slide-out (9), then loops back to 4. Loading (0), intro (1) and ready (3) come first, and
 * time-up (2) ends the scene. update must run first because it computes the layout and puts the
 * scene into state 0. The sounds that render loads during loading are the ones handleInput
 * unloads.
 */
import javax.microedition.lcdui.Graphics;

public final class EquationScreen extends GameScene
{

/**
 * Picks which operand generator the state 4 branch of enter2 runs: 0 to 5 build addition pairs and
 * 6 to 8 build multiplication pairs. It is set from difficulty.
 */
private int rangeType;
/**
 * Picks the lower and upper sum or product bounds that the range-based generators use. It stays -1
 * for the rangeType choices that take no bounds.
 */
private int problemType;
private int baselineY;
private int gap;
private int rowHeight;
private int lineThickness;
private int column0X;
private int column1X;
private int column2X;
private int column3X;
private int column4X;
private int cursorHeight;
private int cursorWidth;
private int panelTop;
private int panelHeight;
private int cellWidth;
/**
 * Horizontal displacement of the equation band. It counts down from screenWidth to 0 while sliding
 * in, and grows from 0 back to screenWidth while sliding out.
 */
private int slideOffset;
private int gridLeft;
private int labelLeft;
private int labelY;
private int screenWidth;
private String operatorSymbols[];
/**
 * Grows by 25 on each drawn loading frame, and acts as the loading progress passed to
 * LoadingScreen.draw.
 */
private int frameCounter;
private int firstOperand;          // the first number in the equation.
private int operatorKind;          // the math symbol separating the two numbers.
private int secondOperand;         // the second number of the equation.
private int answer;                // the sum, difference, product or quotient.
/**
 * These four are working values during generation. They are copied into the displayed fields only
 * after the hidden slot has been chosen.
 */
private int leftOperand;
private int operatorIndex;
private int rightOperand;
private int resultValue;
/**
 * Hidden slot index, in the numbering valueAt uses: 0 first operand, 1 operator, 2 second operand,
 * 3 answer.
 */
private int answerChoice;
/**
 * Committed copy of answerChoice. render reads it to place the cursor box and to decide between
 * operator labels and number labels.
 */
private int equationType;
/**
 * Four numeric choices. The correct value sits at selectedIndex and the other three are
 * distractors that share its tens digit.
 */
private int answerOptions[];
/**
 * Index of the correct choice among the four options, not the player's cursor. The cursor is
 * SceneOverlay.selection.
 */
private int selectedIndex;
/**
 * Difficulty tier from 0 to 7, derived from ProgressTracker.progress. Each tier maps to a small
 * set of rangeType and problemType pairs.
 */
private int difficulty;
/**
 * Time accumulated from Game.frameTime while the time-up message is showing. It is zeroed when
 * time runs out.
 */
private int selectionTimer;
/**
 * Maps a hidden-slot index to the value shown in that slot, so generation can copy the correct
 * answer into answerOptions. Any index outside 0 to 3 yields 0.
 */
private int valueAt(int slot) {
    switch (slot) {
        case 0: return firstOperand;
        case 1: return operatorKind;
        case 2: return secondOperand;
        case 3: return answer;
        default: return 0;
    }
}

public EquationScreen()
{
    // The 25 passed here is the same scene id that the time-up branch of enter2 passes to
    // changeScene when playMode is not 0.
    super(25);
    answerOptions = new int[4];
    operatorSymbols = new String[4];
}

/**
 * Computes the layout from the font metrics, resets progress, and puts the scene into loading
 * state 0. All positions assume a 240-wide screen with its centre at x = 120.
 */
public final void update()
{
    frameCounter = 0;
    baselineY = 99;
    gap = Game.font.charWidth(3);
    rowHeight = 2 * Game.font.lineHeight(3);
    lineThickness = 1;
    // The five equation slots are spaced two character widths apart around x = 120. The order is
    // first operand, operator, second operand, "=", answer.
    column0X = 120 - 4 * gap;
    column1X = 120 - 2 * gap;
    column2X = 120;
    column3X = 120 + 2 * gap;
    column4X = 120 + 4 * gap;
    cursorHeight = Game.font.lineHeight(3) + 4;
    cursorWidth = 2 * Game.font.charWidth(3);
    panelTop = 198;
    panelHeight = 2 * Game.font.lineHeight(3);
    // Choice cells are square, with sides of two text lines.
    cellWidth = panelHeight;
    // Centres the row of four cells. For example, a cellWidth of 30 gives (240 - 120) / 2 = 60.
    gridLeft = (240 - cellWidth * 4) / 2;
    // labelLeft is the centre of the first cell. Adding op * cellWidth moves the label to each
    // later cell.
    labelLeft = gridLeft + cellWidth / 2;
    // Centres one text line vertically inside the choice panel.
    labelY = panelTop + (panelHeight - Game.font.lineHeight(3)) / 2;
    screenWidth = 240;
    ProgressTracker.reset();
    // Starts the band fully off-screen, so the first slide-in begins from the edge.
    slideOffset = screenWidth;
    operatorSymbols[0] = "+";
    operatorSymbols[1] = "-";
    operatorSymbols[2] = "*";
    operatorSymbols[3] = "/";
    // Setting both fields to 0 keeps enter2 from overwriting the loading state on its next commit.
    Game.state = Game.nextState = 0;
    selectionTimer = SceneOverlay.initialTimer;
    return;
}

public final boolean isDone()
{
    return false;
}

/**
 * Releases the same thirteen sound ids that the loading branch of render loads.
 */
public final void handleInput()
{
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
    return;
}

public final void resume2()
{
    InputHandler.setSoftKeys(-1, -5);
    return;
}

public final void exit()
{
    return;
}

/**
 * Draws the background and countdown, then the content for the current state. In the choosing
 * states it also hit-tests touches on the four choice cells and turns a hit into a confirm key
 * press.
 */
public final void render(Graphics g)
{
    Painter.drawBackground(g, Game.font.getString(4));
    Countdown.draw(g);
    // In state 23 the round is restarted. Progress and countdown are reset and the overlay is
    // started again. The early return skips the feedback and progress drawing below.
    if(Game.state == 23)
    {
        ProgressTracker.reset();
        Countdown.reset();
        SceneOverlay.start(3, 1);
        return;
    }
    if(Game.state == 0)
    {
        g.setColor(0);                                //..draw black bgr,
        g.fillRect(0, 0, 240, 298);
        if(frameCounter == 25)                        // load the scene's resources once the loading screen is up
        {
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
        // frameCounter goes 0, 25, 50, 75, 100. The sounds therefore load on the second loading
        // frame and the overlay starts on the fifth.
        if(frameCounter == 100)
        {
            SceneOverlay.start(3, 1);
        }
        LoadingScreen.draw(g, frameCounter);
        // The counter keeps growing after 100 for as long as the state stays 0.
        frameCounter += 25;
    } else
    if(Game.state == 3 || Game.state == 2 || Game.state == 1)
    {
        if(Game.state == 2)
        {
            Painter.drawTimeUp(g);
        } else
        if(Game.state == 1)
        {
            SceneOverlay.draw(g, false);
        } else
        if(Game.state == 3)
        {
            SceneOverlay.draw(g, SceneOverlay.showReady);
        }
    } else
    {
        // During slide-in (state 5) the offset is negated, so the band enters from the left. In
        // every other state it is drawn shifted to the right, which is off-screen at the 240 that
        // generation leaves behind.
        int slideX = slideOffset;
        if(Game.state == 5)
            slideX = -slideOffset;
        g.setColor(Painter.panelColor);
        g.fillRect(slideX, baselineY - rowHeight / 2, 240, rowHeight);
        g.setColor(0xffffff);
        g.fillRect(slideX, baselineY - rowHeight / 2, 240, lineThickness);
        g.fillRect(slideX, baselineY + rowHeight / 2 - lineThickness, 240, lineThickness);
        // Turns the hidden-slot index into an x offset from column0X. Slot 3 is bumped to 4 so
        // that the cursor skips the "=" column. For example, hiding the answer gives 2 * gap * 4 =
        // 8 * gap, which is column4X.
        int answerGap = 2 * gap * (equationType != 3 ? equationType : equationType + 1);
        int halfFont = Game.font.lineHeight(3) / 2;
        Game.font.drawText(3, 3, g, firstOperand, slideX + column0X, baselineY - halfFont, 17);
        Game.font.drawText(3, 3, g, operatorSymbols[operatorKind], slideX + column1X, baselineY - halfFont, 17);
        Game.font.drawText(3, 3, g, secondOperand, slideX + column2X, baselineY - halfFont, 17);
        Game.font.drawText(3, 3, g, "=", slideX + column3X, baselineY - halfFont, 17);
        Game.font.drawText(3, 3, g, answer, slideX + column4X, baselineY - halfFont, 17);
        g.setColor(0x383838);
        // The dark box covers the value already drawn in the hidden slot. The "?" or the revealed
        // value is then drawn on top of it.
        g.fillRect((slideX + column0X + answerGap) - cursorWidth / 2, baselineY - cursorHeight / 2, cursorWidth, cursorHeight);
        int answerX = slideX + column0X + answerGap;
        int answerY = baselineY - halfFont;
        // After the player has answered, the correct value is shown by indexing with
        // selectedIndex. That index points at the right option whatever the player picked.
        if(Game.state == 7 || Game.state == 8 || Game.state == 9)
        {
            if(equationType == 1)
            {
                Game.font.drawText(3, 3, g, operatorSymbols[selectedIndex], answerX, answerY, 17);
            } else
            {
                Game.font.drawText(3, 3, g, answerOptions[selectedIndex], answerX, answerY, 17);
            }
        } else
        {
            Game.font.drawText(3, 3, g, "?", answerX, answerY, 17);
        }
        // The choice panel, the cursor highlight and the touch targets are shown only during
        // choosing and feedback.
        if(Game.state >= 6 && Game.state <= 8)
        {
            g.setColor(Painter.panelColor);
            g.fillRect(0, panelTop, 240, panelHeight);
            g.setColor(0x383838);
            g.drawLine(0, panelTop - 1, 240, panelTop - 1);
            g.drawLine(0, panelTop + panelHeight, 240, panelTop + panelHeight);
            // Highlights the cell at the overlay's current selection. The selection is -1 right
            // after slide-in, so the highlight then sits one cell to the left of the grid.
            g.fillRect(gridLeft + cellWidth * SceneOverlay.selection, panelTop, cellWidth, panelHeight);
            Painter.drawArrow(Game.arrowSprite, g, 0, (gridLeft + cellWidth * SceneOverlay.selection + cellWidth / 2) - 0, (panelTop + panelHeight + 8) - 0 + 4, 0, 1, 4);
            Painter.drawArrow(Game.arrowSprite, g, 1, (gridLeft + cellWidth * SceneOverlay.selection + cellWidth / 2) - 0, (panelTop - 8) - 0 - 4, 0, -1, 4);
            // When the operator is hidden, the four labels are the operator symbols in index
            // order. The correct cell is then at the operator's own index.
            if(equationType == 1)
            {
                for(int op = 0; op < 4; op++)
                {
                    Game.font.drawText(3, 3, g, operatorSymbols[op], labelLeft + op * cellWidth, labelY, 17);
                    // A tap selects that cell and fakes confirm key 13. enter2 treats key 13 the
                    // same as key 5 in state 6.
                    if(TouchInput.isTapped(gridLeft + cellWidth * op, panelTop, cellWidth, panelHeight))
                    {
                        TouchInput.clear();
                        SceneOverlay.selection = op;
                        KeyState.pressed[13] = true;
                    }
                }

            } else
            {
                for(int j = 0; j < 4; j++)
                {
                    Game.font.drawText(3, 3, g, answerOptions[j], labelLeft + j * cellWidth, labelY, 17);
                    if(TouchInput.isTapped(gridLeft + cellWidth * j, panelTop, cellWidth, panelHeight))
                    {
                        TouchInput.clear();
                        SceneOverlay.selection = j;
                        KeyState.pressed[13] = true;
                    }
                }

            }
            // Hint text is centred below the panel, leaving room for the lower arrow.
            Game.font.drawText(2, 1, g, Game.font.getString(158), 240 / 2, panelTop + 8 + Game.font.lineHeight(2) + panelHeight + 2, 1);
        }
    }
    if(Game.state == 7)
    {
        Painter.drawFeedback(g, true);
    } else
    if(Game.state == 8)
    {
        Painter.drawFeedback(g, false);
    }
    // The progress display is hidden during loading and intro.
    if(Game.state > 1)
    {
        ProgressTracker.draw(g);
    }
    return;
}

/**
 * Advances the state machine once per tick. It commits nextState, checks the countdown, runs the
 * branch for the current state, and clears the keys at the end.
 */
public final void enter2()
{
    // Every branch below writes only nextState, so a transition takes effect on the following
    // tick.
    Game.state = Game.nextState;
    if(Game.state != 2)
    {
        // Running out of time forces the time-up state from any state except time-up itself. Both
        // fields are set so that the commit on the next tick keeps state 2.
        if(Countdown.isExpired())
        {
            Game.nextState = Game.state = 2;
            selectionTimer = 0;
            InputHandler.setSoftKeys(-5, -5);
            ProgressTracker.stop();
        }
        ProgressTracker.update();
    }
    switch(Game.state)
    {
        case 5:
            // Starting from 240, four steps of 60 land exactly on 0. The band is then at rest and
            // choosing begins.
            slideOffset -= 60;
            if(slideOffset <= 0)
            {
                ProgressTracker.timeCounterMillis = 0;
                // Clears the cursor before choosing and zeroes the tracker's time counter for the
                // new question.
                SceneOverlay.selection = -1;
                Game.nextState = 6;
            }
            break;

        case 7:
        case 8:
            // Both feedback states move to slide-out once the overlay reports that the feedback
            // has finished.
            if(SceneOverlay.feedbackFinished())
                Game.nextState = 9;
            break;

        case 3:
            if(SceneOverlay.readyFinished())
                Game.nextState = 4;
            break;

        case 1:
            if(SceneOverlay.introFinished())
                Game.nextState = 3;
            break;

        case 2:
            // Accumulates frame time. The scene leaves after a total of 1500 or on any key press,
            // whichever comes first.
            selectionTimer = (int)(selectionTimer + Game.frameTime);
            if(selectionTimer >= 1500 || KeyState.anyKeyPressed())
            {
                // Play mode 0 leaves the scene; any other mode changes to scene 25 again.
                if(Game.playMode == 0)
                    Engine.instance.exitScene(true);
                else
                    Engine.instance.changeScene(25, true, true);
            }
            break;

        case 9:
            // Slide-out grows the offset geometrically: 0 becomes 1, then 4, 16, 64 and 256. Once
            // it passes screenWidth the offset is clamped, and generation (state 4) follows.
            if(slideOffset >= screenWidth)
            {
                slideOffset = screenWidth;
                Game.nextState = 4;
            } else
            {
                slideOffset <<= 2;
                // A zero offset would stay zero when shifted, so it is nudged to 1 to start the
                // growth.
                if(slideOffset == 0)
                    slideOffset = 1;
            }
            break;

        case 4:
            // Maps progress to tiers 0 to 7. For example, a progress of 50 gives 400 / 100 = 4. A
            // result of 8 or more matches no case, so rangeType and problemType keep their
            // previous values.
            difficulty = (8 * ProgressTracker.progress) / 100;
            switch(difficulty)
            {
            case 0:
                switch(MathUtil.randomRange(0, 2))
                {
                case 0:
                    rangeType = 0;
                    problemType = -1;
                    break;

                case 1:
                    rangeType = 6;
                    problemType = -1;
                    break;

                case 2:
                    rangeType = 1;
                    problemType = -1;
                    break;
                }
                break;

            case 1:
                rangeType = 2;
                problemType = 0;
                break;

            case 2:
                switch(MathUtil.randomRange(0, 2))
                {
                case 0:
                    rangeType = 2;
                    problemType = 1;
                    break;

                case 1:
                    rangeType = 3;
                    problemType = 0;
                    break;

                case 2:
                    rangeType = 7;
                    problemType = 4;
                    break;
                }
                break;

            case 3:
                switch(MathUtil.randomRange(0, 3))
                {
                case 0:
                    rangeType = 2;
                    problemType = 2;
                    break;

                case 1:
                    rangeType = 3;
                    problemType = 1;
                    break;

                case 2:
                    rangeType = 7;
                    problemType = 5;
                    break;

                case 3:
                    rangeType = 4;
                    problemType = 0;
                    break;
                }
                break;

            case 4:
                switch(MathUtil.randomRange(0, 3))
                {
                case 0:
                    rangeType = 2;
                    problemType = 3;
                    break;

                case 1:
                    rangeType = 3;
                    problemType = 2;
                    break;

                case 2:
                    rangeType = 4;
                    problemType = 1;
                    break;

                case 3:
                    rangeType = 5;
                    problemType = 0;
                    break;
                }
                break;

            case 5:
                switch(MathUtil.randomRange(0, 3))
                {
                case 0:
                    rangeType = 3;
                    problemType = 3;
                    break;

                case 1:
                    rangeType = 4;
                    problemType = 2;
                    break;

                case 2:
                    rangeType = 5;
                    problemType = 1;
                    break;

                case 3:
                    rangeType = 8;
                    problemType = 6;
                    break;
                }
                break;

            case 6:
                switch(MathUtil.randomRange(0, 2))
                {
                case 0:
                    rangeType = 4;
                    problemType = 3;
                    break;

                case 1:
                    rangeType = 5;
                    problemType = 2;
                    break;

                case 2:
                    rangeType = 8;
                    problemType = 7;
                    break;
                }
                break;

            case 7:
                switch(MathUtil.randomRange(0, 1))
                {
                case 0:
                    rangeType = 5;
                    problemType = 3;
                    break;

                case 1:
                    rangeType = 8;
                    problemType = 8;
                    break;
                }
                break;
            }
            // pickedA and pickedB end up as the two operands, and possibleQuotientCount as their
            // sum or product. j is the random draw, and searchRange is the total number of valid
            // pairs that the weighted generators draw from.
            int pickedA = 0;
            int pickedB = 0;
            int possibleQuotientCount = 0;
            int choiceCount = 0;
            int searchRange = 0;
            int smallBound = -1;
            int bigBound = -1;
            int i = 0;
            int maxQuotient = 0;
            int j = 0;
            int p = 0;
            int p1 = 0;
            int p2 = 0;
            // Sets the bounds for the sum or product. The loops of the weighted addition
            // generators treat bigBound as exclusive, while the multiplication generators allow a
            // product up to bigBound.
            switch(problemType)
            {
            case 0:
                smallBound = 12;
                bigBound = 33;
                break;

            case 1:
                smallBound = 34;
                bigBound = 55;
                break;

            case 2:
                smallBound = 56;
                bigBound = 77;
                break;

            case 3:
                smallBound = 78;
                bigBound = 99;
                break;

            case 4:
                smallBound = 10;
                bigBound = 33;
                break;

            case 5:
                smallBound = 34;
                bigBound = 99;
                break;

            case 6:
                smallBound = 10;
                bigBound = 39;
                break;

            case 7:
                smallBound = 40;
                bigBound = 69;
                break;

            case 8:
                smallBound = 70;
                bigBound = 99;
                break;
            }
            switch(rangeType)
            {
            case 0:
                // Enumerates the 20 pairs with 1 <= a <= b and a + b <= 9. a = 1 pairs with b =
                // 1..8, a = 2 with 2..7, a = 3 with 3..6, and a = 4 with 4..5. For example, j = 10
                // gives a = 2, b = 4.
                j = MathUtil.randomRange(0, 19);
                if(j < 8)
                {
                    pickedA = 1;
                    pickedB = j + 1;
                } else
                if(j < 14)
                {
                    pickedA = 2;
                    pickedB = j - 8 + 2;
                } else
                if(j < 18)
                {
                    pickedA = 3;
                    pickedB = j - 14 + 3;
                } else
                {
                    pickedA = 4;
                    pickedB = j - 18 + 4;
                }
                possibleQuotientCount = pickedA + pickedB;
                break;

            case 1:
                // Enumerates the 25 single-digit pairs with b <= a and a + b >= 10. a = 9 pairs
                // with b = 1..9, and each following a down to 5 narrows the range. For example, j
                // = 17 gives a = 7, b = 4, sum 11.
                j = MathUtil.randomRange(0, 24);
                if(j < 9)
                {
                    pickedA = 9;
                    pickedB = j + 1;
                } else
                if(j < 16)
                {
                    pickedA = 8;
                    pickedB = j - 9 + 2;
                } else
                if(j < 21)
                {
                    pickedA = 7;
                    pickedB = j - 16 + 3;
                } else
                if(j < 24)
                {
                    pickedA = 6;
                    pickedB = j - 21 + 4;
                } else
                {
                    pickedA = 5;
                    pickedB = j - 24 + 5;
                }
                possibleQuotientCount = pickedA + pickedB;
                break;

            case 2:
            {
                // Each sum s is weighted by its units digit, which is the number of single-digit b
                // from 1 to s % 10 that can be subtracted without borrowing. Multiples of ten get
                // weight 0 and are never picked.
                for(p = smallBound; p < bigBound; p++)
                    searchRange += p % 10;

                // Walks the cumulative weights to the sum containing j. For bounds 12..33 with j =
                // 3: s = 12 reaches weight 2, then s = 13 reaches 5 > 3, so b = 5 - 3 = 2 and a =
                // 11.
                j = MathUtil.randomRange(0, searchRange - 1);
                int weightSum = 0;
                int sum = smallBound;
                do
                {
                    if(sum >= bigBound)
                        break;
                    weightSum += sum % 10;
                    if(j < weightSum)
                    {
                        possibleQuotientCount = sum;
                        pickedB = weightSum - j;
                        pickedA = possibleQuotientCount - pickedB;
                        break;
                    }
                    sum++;
                } while(true);
                break;
            }

            case 3:
            {
                // Each sum is weighted by 9 - s % 10, the number of b from s % 10 + 1 to 9 that
                // force a carry. Sums below 20 are excluded, so a = s - b stays at 11 or more.
                for(p1 = smallBound; p1 < bigBound; p1++) {
                    int weight = 9 - p1 % 10;
                    if(p1 - p1 % 10 > 10)
                        searchRange += weight;
                }

                j = MathUtil.randomRange(0, searchRange - 1);
                int weightSum = 0;
                int sum = smallBound;
                do
                {
                    if(sum >= bigBound)
                        break;
                    int weight = 9 - sum % 10;
                    if(sum - sum % 10 > 10)
                        weightSum += weight;
                    if(j < weightSum)
                    {
                        possibleQuotientCount = sum;
                        // weightSum - j runs from 1 to the weight, which maps b onto s % 10 +
                        // 1..9. For example, s = 21 with weightSum 17 and j = 10 gives b = 3 and a
                        // = 18, and 18 + 3 carries into 21.
                        pickedB = 10 - (weightSum - j);
                        pickedA = possibleQuotientCount - pickedB;
                        break;
                    }
                    sum++;
                } while(true);
                break;
            }

            case 4:
            {
                // Two-digit pairs need a sum of at least 20.
                int start = 20 > smallBound ? 20 : smallBound;
                for(p2 = start; p2 < bigBound; p2++)
                {
                    int half = p2 / 2;
                    int digitChoices = p2 % 10 + 1;
                    // The weight counts two-digit b from 10 up to s / 2 whose units digit is at
                    // most that of s, which means no carry. Each full tens row gives s % 10 + 1
                    // options and the last row up to half % 10 gives the rest. For s = 46: half is
                    // 23, rows 10..16 and 20..23 give 7 + 4 = 11.
                    searchRange += digitChoices * (half / 10 - 1)
                            + (digitChoices < half % 10 + 1 ? digitChoices : half % 10 + 1);
                }

                j = MathUtil.randomRange(0, searchRange - 1);
                int weightSum = 0;
                int sum = start;
                do
                {
                    if(sum >= bigBound)
                        break;
                    int half = sum / 2;
                    int digitChoices = sum % 10 + 1;
                    int weight = digitChoices * (half / 10 - 1)
                            + (digitChoices < half % 10 + 1 ? digitChoices : half % 10 + 1);
                    weightSum += weight;
                    if(j < weightSum)
                    {
                        possibleQuotientCount = sum;
                        int offset = j - (weightSum - weight);
                        // offset / digitChoices picks the tens row and offset % digitChoices picks
                        // the units digit. For s = 46, offset 8 gives b = 21 and a = 25. Since b
                        // <= half, a is never smaller than b.
                        pickedB = (offset / digitChoices + 1) * 10 + offset % digitChoices;
                        pickedA = possibleQuotientCount - pickedB;
                        break;
                    }
                    sum++;
                } while(true);
                break;
            }

            case 5:
            {
                int start = 20 > smallBound ? 20 : smallBound;
                for(p2 = start; p2 < bigBound; p2++)
                {
                    int half = p2 / 2;
                    // The carrying version of the weight: b's units digit runs from s % 10 + 1 to
                    // 9, and b stays at or below s / 2. When s % 10 is 9 the weight is 0, so the
                    // division by digitChoices below is never reached for such a sum.
                    searchRange += (9 - p2 % 10) * (half / 10 - 1)
                            + (0 > half % 10 - p2 % 10 ? 0 : half % 10 - p2 % 10);
                }

                j = MathUtil.randomRange(0, searchRange - 1);
                int weightSum = 0;
                int sum = start;
                do
                {
                    if(sum >= bigBound)
                        break;
                    int half = sum / 2;
                    int digitChoices = 9 - sum % 10;
                    int weight = digitChoices * (half / 10 - 1)
                            + (0 > half % 10 - sum % 10 ? 0 : half % 10 - sum % 10);
                    weightSum += weight;
                    if(j < weightSum)
                    {
                        possibleQuotientCount = sum;
                        int offset = j - (weightSum - weight);
                        // The units digit is shifted past s % 10 so that it forces a carry. For s
                        // = 52 (half 26, digitChoices 7), offset 9 gives tens 2 and units 2 + 2 +
                        // 1 = 5, so b = 25 and a = 27.
                        pickedB = (offset / digitChoices + 1) * 10 + offset % digitChoices + sum % 10 + 1;
                        pickedA = possibleQuotientCount - pickedB;
                        break;
                    }
                    sum++;
                } while(true);
                break;
            }

            case 6:
                // Small factor pairs whose product is a single digit, including zero and one as
                // the first factor.
                switch(MathUtil.randomRange(0, 5))
                {
                case 0:
                    pickedA = 0;
                    pickedB = MathUtil.randomRange(1, 9);
                    break;

                case 1:
                    pickedA = 1;
                    pickedB = MathUtil.randomRange(1, 9);
                    break;

                case 2:
                    pickedA = 2;
                    pickedB = 2;
                    break;

                case 3:
                    pickedA = 2;
                    pickedB = 3;
                    break;

                case 4:
                    pickedA = 2;
                    pickedB = 4;
                    break;

                case 5:
                    pickedA = 3;
                    pickedB = 3;
                    break;
                }
                possibleQuotientCount = pickedA * pickedB;
                break;

            case 7:
            {
                int factor;
                // Skips factors whose smallest partner reaching smallBound would be above 9.
                for(factor = 2; smallBound / factor > 9; factor++) {}
                for(p2 = factor; bigBound / p2 > p2; p2++)
                {
                    // For factor a, partner b runs from the larger of a and ceil(smallBound / a)
                    // up to min(9, bigBound / a). For 10..33 the factors 2, 3, 4 and 5 give 5, 6,
                    // 5 and 2 partners, so searchRange is 18.
                    int minMultiple = smallBound / p2 + (smallBound % p2 != 0 ? 1 : 0);
                    int low = p2 > minMultiple ? p2 : minMultiple;
                    int high = 9 < bigBound / p2 ? 9 : bigBound / p2;
                    searchRange += high - low + 1;
                }

                j = MathUtil.randomRange(0, searchRange - 1);
                int weightSum = 0;
                // The second pass repeats the same factor search and counts, so that j maps to the
                // same pairs the first pass counted.
                for(factor = 2; smallBound / factor > 9; factor++) {}
                p2 = factor;
                do
                {
                    if(bigBound / p2 <= p2)
                        break;
                    int minMultiple = smallBound / p2 + (smallBound % p2 != 0 ? 1 : 0);
                    int low = p2 > minMultiple ? p2 : minMultiple;
                    int high = 9 < bigBound / p2 ? 9 : bigBound / p2;
                    int count = high - low + 1;
                    weightSum += count;
                    if(j < weightSum)
                    {
                        pickedA = p2;
                        pickedB = low + (j - (weightSum - count));
                        possibleQuotientCount = pickedA * pickedB;
                        break;
                    }
                    p2++;
                } while(true);
                break;
            }

            case 8:
            {
                // A single-digit factor times a two-digit partner, with the partner from max(10,
                // ceil(smallBound / a)) to bigBound / a. For 10..39, factor 2 gives 10..19 and
                // factor 3 gives 10..13, which is 14 pairs.
                for(p1 = 2; bigBound / p1 > 9; p1++)
                {
                    int minMultiple = smallBound / p1 + (smallBound % p1 != 0 ? 1 : 0);
                    int low = 10 > minMultiple ? 10 : minMultiple;
                    int high = bigBound / p1;
                    searchRange += high - low + 1;
                }

                j = MathUtil.randomRange(0, searchRange - 1);
                int weightSum = 0;
                p1 = 2;
                do
                {
                    if(bigBound / p1 <= 9)
                        break;
                    int minMultiple = smallBound / p1 + (smallBound % p1 != 0 ? 1 : 0);
                    int low = 10 > minMultiple ? 10 : minMultiple;
                    int high = bigBound / p1;
                    int count = high - low + 1;
                    weightSum += count;
                    if(j < weightSum)
                    {
                        pickedA = p1;
                        pickedB = low + (j - (weightSum - count));
                        possibleQuotientCount = pickedA * pickedB;
                        break;
                    }
                    p1++;
                } while(true);
                break;
            }
            }
            // Addition generators become either a + b = total or total - x = y. Multiplication
            // generators become a product or a quotient, with the order of the picked pair chosen
            // at random.
            if(rangeType <= 5)
            {
                if(MathUtil.randomRange(0, 1) == 0)
                {
                    operatorIndex = 0;
                    resultValue = possibleQuotientCount;
                    if(MathUtil.randomRange(0, 1) == 0)
                    {
                        leftOperand = pickedA;
                        rightOperand = pickedB;
                    } else
                    {
                        leftOperand = pickedB;
                        rightOperand = pickedA;
                    }
                } else
                {
                    operatorIndex = 1;
                    leftOperand = possibleQuotientCount;
                    if(MathUtil.randomRange(0, 1) == 0)
                    {
                        rightOperand = pickedA;
                        resultValue = pickedB;
                    } else
                    {
                        rightOperand = pickedB;
                        resultValue = pickedA;
                    }
                }
            } else
            {
                if(MathUtil.randomRange(0, 1) == 0)
                {
                    operatorIndex = 2;
                    resultValue = possibleQuotientCount;
                    if(MathUtil.randomRange(0, 1) == 0)
                    {
                        leftOperand = pickedA;
                        rightOperand = pickedB;
                    } else
                    {
                        leftOperand = pickedB;
                        rightOperand = pickedA;
                    }
                } else
                {
                    operatorIndex = 3;
                    leftOperand = possibleQuotientCount;
                    if(MathUtil.randomRange(0, 1) == 0)
                    {
                        rightOperand = pickedA;
                        resultValue = pickedB;
                    } else
                    {
                        rightOperand = pickedB;
                        resultValue = pickedA;
                    }
                    // never divide by zero: swap the divisor with the quotient
                    if(rightOperand == 0)
                    {
                        // The only zero divisor comes from the zero-times pairs. 0 / 0 = 7 becomes
                        // 0 / 7 = 0 after the swap.
                        int rightOperandTemp = resultValue;
                        resultValue = rightOperand;
                        rightOperand = rightOperandTemp;
                    }
                }
            }
            // Writes the chosen generator and bounds to standard output. It does not affect the
            // round.
            switch(rangeType)
            {
            case 0:
                System.out.println("s + s = s");
                break;

            case 1:
                System.out.println("s + s = d");
                break;

            case 2:
                System.out.println("s + d = d");
                break;

            case 3:
                System.out.println("s + d = d");
                System.out.println("w/ carry");
                break;

            case 4:
                System.out.println("d + d = d");
                break;

            case 5:
                System.out.println("d + d = d");
                System.out.println("w/ carry");
                break;

            case 6:
                System.out.println("s * s = s");
                break;

            case 7:
                System.out.println("s * s = d");
                break;

            case 8:
                System.out.println("d * s = d");
                break;

            default:
                System.out.println("ERROR: Unrecognized Equation Type");
                break;
            }
            switch(problemType)
            {
            case 0:
                System.out.println("12dub33");
                break;

            case 1:
                System.out.println("34dub55");
                break;

            case 2:
                System.out.println("56dub77");
                break;

            case 3:
                System.out.println("78dub99");
                break;

            case 4:
                System.out.println("10dub33");
                break;

            case 5:
                System.out.println("34dub99");
                break;

            case 6:
                System.out.println("10dub39");
                break;

            case 7:
                System.out.println("40dub69");
                break;

            case 8:
                System.out.println("70dub99");
                break;

            default:
                break;
            }
            System.out.println("");
            // Chooses the hidden slot, leaving out the operator where it would not be unique. A
            // zero result fits both * and /, and a left operand of 0 is hidden itself because 0 *
            // ? = 0 has many answers.
            if(resultValue == 0)
            {
                if(MathUtil.randomRange(0, 1) == 0)
                    answerChoice = leftOperand != 0 ? 2 : 0;
                else
                    answerChoice = 3;
            } else
            if(rightOperand == 1)
            {
                // x * 1 and x / 1 give the same result, so the operator slot (1) is excluded.
                switch(MathUtil.randomRange(0, 2))
                {
                case 0:
                    answerChoice = 0;
                    break;

                case 1:
                    answerChoice = 2;
                    break;

                case 2:
                    answerChoice = 3;
                    break;
                }
            } else
            if(leftOperand == 2 && rightOperand == 2 && (operatorIndex == 0 || operatorIndex == 2))
            {
                // 2 + 2 and 2 * 2 both give 4, so the operator is never the hidden slot.
                switch(MathUtil.randomRange(0, 2))
                {
                case 0:
                    answerChoice = 0;
                    break;

                case 1:
                    answerChoice = 2;
                    break;

                case 2:
                    answerChoice = 3;
                    break;
                }
            } else
            if(leftOperand == 4 && rightOperand == 2 && (operatorIndex == 1 || operatorIndex == 3))
            {
                // 4 - 2 and 4 / 2 both give 2, so the operator is never the hidden slot.
                switch(MathUtil.randomRange(0, 2))
                {
                case 0:
                    answerChoice = 0;
                    break;

                case 1:
                    answerChoice = 2;
                    break;

                case 2:
                    answerChoice = 3;
                    break;
                }
            } else
            {
                // Any slot, including the operator, may be hidden.
                answerChoice = MathUtil.randomRange(0, 3);
            }
            // Publishes the finished equation for render in a single step.
            firstOperand = leftOperand;
            operatorKind = operatorIndex;
            secondOperand = rightOperand;
            answer = resultValue;
            equationType = answerChoice;
            if(equationType == 1)
            {
                selectedIndex = operatorKind;
            } else
            {
                // Places the correct value at a random index. The other three take the next
                // indices in order, wrapping around.
                selectedIndex = MathUtil.randomRange(0, 3);
                answerOptions[selectedIndex] = valueAt(equationType);
                // The distractors keep the tens of the correct value and shift its units by 1 to
                // 3, 4 to 6 and 7 to 9 modulo 10. Because these ranges are disjoint and never
                // reach 0, all four units digits differ. For example, 27 with shifts 2, 5 and 8
                // gives 29, 22 and 25.
                choiceCount = answerOptions[selectedIndex] / 10;
                i = answerOptions[selectedIndex] % 10;
                maxQuotient = (i + MathUtil.randomRange(1, 3)) % 10;
                answerOptions[(selectedIndex + 1) % 4] = 10 * choiceCount + maxQuotient;
                maxQuotient = (i + MathUtil.randomRange(4, 6)) % 10;
                answerOptions[(selectedIndex + 2) % 4] = 10 * choiceCount + maxQuotient;
                maxQuotient = (i + MathUtil.randomRange(7, 9)) % 10;
                answerOptions[(selectedIndex + 3) % 4] = 10 * choiceCount + maxQuotient;
            }
            // Parks the band at the edge, ready for slide-in.
            slideOffset = screenWidth;
            Game.nextState = 5;
            break;

        case 6:
            // Moves the overlay's cursor over the four cells. Key 5 or the key 13 that a tap
            // injects confirms the choice, and SceneOverlay.isCorrect decides between right (7)
            // and wrong (8).
            SceneOverlay.updateSelection(SceneOverlay.choiceLayout, 4);
            if(KeyState.pressed[5] || KeyState.pressed[13])
                if(SceneOverlay.isCorrect(selectedIndex))
                    Game.nextState = 7;
                else
                    Game.nextState = 8;
            // In debug mode, keys 18 and 19 record a wrong or right answer and jump to the
            // matching feedback. They run after the normal check, so they take priority over it.
            if(Game.debugMode)
            {
                if(KeyState.pressed[18])
                {
                    ProgressTracker.addAnswer(false);
                    Game.nextState = 8;
                }
                if(KeyState.pressed[19])
                {
                    ProgressTracker.addAnswer(true);
                    Game.nextState = 7;
                }
            }
            break;
        }
    // Clears the keys every tick, so that each press, including the key 13 injected by render, is
    // acted on at most once.
    KeyState.clear();
    return;
}

/**
 * Clears the soft keys. Past time-up, it switches to scene 22; during loading, intro or time-up it
 * does nothing else.
 */
public final void reset()
{
    InputHandler.setSoftKeys(-5, -5);
    if(Game.state > 2)
    {
        Engine.instance.changeScene(22, false, false);
        return;
    }
    return;
}



}
