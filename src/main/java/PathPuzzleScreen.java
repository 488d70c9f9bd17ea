/*
 * Runs a memory puzzle on a 5 by 5 grid of 43 px cells: a random path that never revisits a cell
 * is generated, played back one step at a time, then entered by the player with direction keys or
 * by tapping next to the path's head. init advances the state held in GameState.state, which takes
 * GameState.nextState at the start of each call, while render draws that state and turns taps into
 * the same KeyState.pressed entries the direction keys use. Pacer.level sets the path length, how
 * many recent steps stay visible during playback and the playback speed. CountdownTimer expiry
 * moves to the result state 2 from any other state.
 */
import javax.microedition.lcdui.Graphics;

public final class PathPuzzleScreen extends Panel
{
    private int centerX;
    private int centerY;
    /**
     * Milliseconds spent in result state 2; initLevel seeds it from MenuScreen3.countdownStart and
     * timer expiry zeroes it.
     */
    private int resultTimer;
    /**
     * Milliseconds accumulated in states 5, 6 and 7, zeroed at each phase change.
     */
    private int phaseTimer;
    /**
     * Milliseconds between playback steps, set per level in state 4.
     */
    private int stepDelay;
    /**
     * Grid cell where the generated path begins; render converts it to pixels every frame.
     */
    private int startRow;
    private int startCol;
    /**
     * Pixel position of grid cell (0, 0), set in initLevel.
     */
    private int originX;
    private int originY;
    /**
     * Scratch pixel position of the cell being drawn, walked from the start cell along moveDirs on
     * each render.
     */
    private int pieceScreenX;
    private int pieceScreenY;
    /**
     * Cells already on the path, indexed [column][row]; 1 means taken, so generation never steps
     * onto a cell twice.
     */
    private int[][] visitedGrid;
    /**
     * For each step, the KeyState.pressed index that enters it: 1 up, 2 down, 3 left, 4 right.
     */
    private int[] expectedKeys;
    /**
     * For each step, the move: 1 left, 2 right, 3 up, 4 down, 0 unused. A wrong answer overwrites
     * the entry with the direction the player chose.
     */
    private int[] moveDirs;
    /**
     * Steps drawn so far during playback, or steps entered correctly during input.
     */
    private int currentStep;
    private int stepCount;
    /**
     * How many of the most recent steps stay visible during playback.
     */
    private int revealCount;
    /**
     * Generation cursor; after generation it rests on the path's last cell.
     */
    private int cursorRow;
    private int cursorCol;
    private int stepIndex;
    // bit 0: path complete, bits 1-4: free directions, bit 5: step placed
    private int flagBits;
    private Sprite pieceSprite;
    /**
     * Loading progress; render adds 20 per call in state 0 and runs one loading task at each
     * multiple of 20 up to 100.
     */
    private int introTicks;

    /**
     * Flag numbers 1 to 4 equal the direction codes in moveDirs, so hasFlag(moveDirs[i]) tests
     * whether repeating that move is still free.
     */
    private boolean hasFlag(int flag)
    {
        return (flagBits & 1 << flag) != 0;
    }

    private void setFlag(int flag)
    {
        flagBits |= 1 << flag;
    }

    private void clearFlag(int flag)
    {
        flagBits &= ~(1 << flag);
    }

    /**
     * Arrays of 9 fit the longest path, stepCount 9 from level 84 up; the grid is 5 by 5 cells.
     */
    public PathPuzzleScreen()
    {
        super(22);
        moveDirs = new int[9];
        expectedKeys = new int[9];
        visitedGrid = new int[5][5];
    }

    /**
     * Restarts the loading sequence: state 0 with introTicks back at 0.
     */
    public final void update()
    {
        introTicks = 0;
        GameState.state = 0;
        GameState.nextState = 0;
    }

    public final boolean isDone()
    {
        return false;
    }

    /**
     * Drops the piece sprite, which the loading sequence fetches again, and marks shared assets
     * for reload.
     */
    public final void onHide()
    {
        pieceSprite = null;
        GameState.assetsDirty = true;
    }

    /**
     * Shows only the left soft button with code -1; code -5 hides the right one.
     */
    public final void onShow()
    {
        TouchButtons.setButtonCodes(-1, -5);
    }

    public final void render(Graphics graphics)
    {
        HudPainter.drawHeaderBar(graphics, GameState.resources.getString(6));
        // Start cell in pixels: column 2, row 1 gives x 10 + 86 = 96 and y 43 + 43 = 86.
        pieceScreenX = originX + startCol * 43;
        pieceScreenY = originY + startRow * 43;

        switch (GameState.state)
        {
        case 0:
            // Loading spreads its work over six calls, one task per 20 ticks: level setup at 20,
            // piece sprite at 40, sounds at 60, level assets at 80 and the hand-off through
            // MenuScreen3.setNextState at 100.
            int stepSize = 20;
            int maxValue = 100;
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            if (introTicks == stepSize)
                initLevel();

            if (introTicks == stepSize * 2)
            {
                pieceSprite = (Sprite) GameState.resources.getObject(26);
                pieceSprite.init();
            }

            if (introTicks == stepSize * 3)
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

            if (introTicks == stepSize * 4)
            {
                HudPainter.reloadLevelAssets();
            }

            if (introTicks == maxValue)
                MenuScreen3.setNextState(3, 1);

            LoadingOverlay.drawProgress(graphics, introTicks);
            introTicks += stepSize;
            break;

        case 2:
            HudPainter.drawLoadingBox(graphics);
            break;

        case 3:
            MenuScreen3.drawCounter(graphics, MenuScreen3.remainingTime);
            break;

        case 5:
            GameState.resources.drawText(3, 3, graphics, GameState.resources.getString(244), centerX, centerY, 1);
            break;

        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
            // Frame 4 marks the start cell; each step below is drawn with frame moveDirs - 1 in
            // the cell it moves into.
            pieceSprite.drawFrame(graphics, 4, pieceScreenX, pieceScreenY, 0, 0, 0);

            // Besides currentStep, the loop also stops at an unused entry, which holds 0.
            for (stepIndex = 0; stepIndex < currentStep && moveDirs[stepIndex] != 0; stepIndex++)
            {
                switch (moveDirs[stepIndex])
                {
                case 1:
                    pieceScreenX -= 43;
                    break;
                case 2:
                    pieceScreenX += 43;
                    break;
                case 3:
                    pieceScreenY -= 43;
                    break;
                case 4:
                    pieceScreenY += 43;
                    break;
                }

                if (GameState.state == 6)
                {
                    // During playback only the last revealCount steps shown stay visible. The
                    // oldest of them uses palette page 1 unless every step is revealed.
                    if (currentStep - stepIndex <= revealCount)
                    {
                        // Example: 5 steps, revealCount 3, currentStep 5: steps 2 to 4 are drawn
                        // and step 2 gets frame 1; with revealCount 5 every step uses frame 0.
                        if (currentStep - stepIndex == revealCount && revealCount != stepCount)
                            pieceSprite.frame = 1;
                        else
                            pieceSprite.frame = 0;

                        pieceSprite.drawFrame(graphics, moveDirs[stepIndex] - 1, pieceScreenX, pieceScreenY, 0, 0, 0);
                    }
                }
                else
                {
                    pieceSprite.frame = 0;
                    pieceSprite.drawFrame(graphics, moveDirs[stepIndex] - 1, pieceScreenX, pieceScreenY, 0, 0, 0);
                }
            }

            // px and py now hold the head of the drawn path, the cell the next move starts from.
            int px = pieceScreenX;
            int py = pieceScreenY;

            // Each tap zone is 53 by 63 px, or 63 by 53 sideways, covering the neighbouring 43 px
            // cell plus 20 px beyond it and 5 px on either side.
            int markSize = 53;
            int markLen = 63;
            int gap = 20;

            // Any hit clears the touch, so one tap yields at most one direction.
            if (TapRegion.touchState == 2 || TapRegion.touchState == 3)
            {
                if (TapRegion.hitTest(px - 5, py - 43 - gap, markSize, markLen))
                {
                    TapRegion.clearTouch();
                    KeyState.pressed[1] = true;
                }

                if (TapRegion.hitTest(px - 5, py + 43, markSize, markLen))
                {
                    TapRegion.clearTouch();
                    KeyState.pressed[2] = true;
                }

                if (TapRegion.hitTest(px - 43 - gap, py - 5, markLen, markSize))
                {
                    TapRegion.clearTouch();
                    KeyState.pressed[3] = true;
                }

                if (TapRegion.hitTest(px + 43, py - 5, markLen, markSize))
                {
                    TapRegion.clearTouch();
                    KeyState.pressed[4] = true;
                }
            }

            // Arrows appear only in states 7 and 8, the states in which init reads direction keys.
            if (GameState.state == 8 || GameState.state == 7)
            {
                graphics.setColor(65280);
                HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 0, px + 21, py - 25 + 21, 0, 2, 8);
                HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 1, px + 21, py + 25 + 21, 0, -2, 8);
                HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 3, px - 25 + 21, py + 21, 2, 0, 8);
                HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 2, px + 25 + 21, py + 21, -2, 0, 8);
            }

            if (GameState.state == 7)
                GameState.resources.drawText(3, 3, graphics, GameState.resources.getString(245), centerX, centerY, 1);
            break;

        // Resets Pacer and the timer, then hands off the same way the loading sequence does at 100
        // ticks.
        case 23:
            Pacer.reset();
            CountdownTimer.reset();
            MenuScreen3.setNextState(3, 1);
        }

        // The header, countdown and, past state 1, Pacer's display are drawn over every state
        // except loading.
        if (GameState.state > 0)
        {
            HudPainter.drawHeaderText(graphics, GameState.resources.getString(6));
            CountdownTimer.drawCountdown(graphics);

            if (GameState.state > 1)
                Pacer.draw(graphics);

            if (GameState.state == 1)
                MenuScreen3.drawMain(graphics, false);

            // Passes true for state 9, reached after a fully correct entry, and false for state
            // 10, reached after a wrong key.
            if (GameState.state == 9)
                HudPainter.drawStatusOverlay(graphics, true);
            else if (GameState.state == 10)
                HudPainter.drawStatusOverlay(graphics, false);
        }
    }

    /**
     * Advances the puzzle by one call: state takes nextState, the timer and Pacer advance outside
     * state 2, then the current state's step runs. KeyState is cleared at the end so each press is
     * handled once.
     */
    public final void init()
    {
        GameState.state = GameState.nextState;

        if (GameState.state != 2)
        {
            // On expiry the state becomes 2 in this same call, so the switch below starts the
            // result wait at once.
            if (CountdownTimer.tick())
            {
                GameState.nextState = 2;
                GameState.state = 2;
                resultTimer = 0;
                TouchButtons.setButtonCodes(-5, -5);
                Pacer.saveState();
            }

            Pacer.advance();
        }

        // State 7 shows its prompt for 500 ms or until any key; a key press also falls into case 7
        // below and is checked against the first step in this call.
        if (GameState.state == 7)
        {
            phaseTimer = (int) (phaseTimer + GameState.frameDelta);

            if (phaseTimer > 500 || KeyState.anyPressed())
            {
                phaseTimer = 0;
                GameState.nextState = 8;
            }
        }

        switch (GameState.state)
        {
        case 1:
            if (MenuScreen3.checkExit())
                GameState.nextState = 3;
            break;

        case 2:
            resultTimer = (int) (resultTimer + GameState.frameDelta);

            // Waits 1500 ms or for a key press before leaving; gameMode 0 goes back, any other
            // mode opens screen 25.
            if (resultTimer < 1500 && !KeyState.anyPressed())
                break;

            if (GameState.gameMode == 0)
                SceneManager.game.goBack(true);
            else
                SceneManager.game.switchTo(25, true, true);
            break;

        case 3:
            if (MenuScreen3.countdown())
                GameState.nextState = 4;
            break;

        // Difficulty comes from Pacer.level in bands: stepCount grows from 4 to 9, revealCount
        // shrinks within each band and stepDelay shortens. Level 20 gives 5 steps, 5 shown, 380
        // ms; level 45 gives 6, 5, 420 ms; level 60 gives 7, 6, 330 ms; level 90 gives 9, 6, 200
        // ms.
        case 4:
            byte level = Pacer.level;

            if (level < 12)
            {
                stepCount = 4;
                // level / 12 is 0 below 12, so all 4 steps stay visible; level 6 gives a 480 ms
                // delay.
                revealCount = stepCount - level / 12;
                stepDelay = 600 - 20 * level;
            }
            else
            {
                if (level < 37)
                {
                    stepCount = 5;

                    // Levels 30 to 36 use fixed values: 3 steps shown, 260 ms apart.
                    if (level > 29)
                    {
                        revealCount = 3;
                        stepDelay = 260;
                    }
                    else
                    {
                        revealCount = stepCount - (level - 12) / 9;
                        stepDelay = 500 - 15 * (level - 12);
                    }
                }
                else if (level < 53)
                {
                    stepCount = 6;
                    revealCount = stepCount - (level - 37) / 6;
                    stepDelay = 500 - 10 * (level - 37);
                }
                else if (level < 69)
                {
                    stepCount = 7;
                    revealCount = stepCount - (level - 53) / 4;
                    stepDelay = 400 - 10 * (level - 53);
                }
                else if (level < 84)
                {
                    stepCount = 8;
                    revealCount = stepCount - (level - 69) / 3;
                    stepDelay = 300 - 5 * (level - 69);
                }
                else
                {
                    stepCount = 9;
                    revealCount = stepCount - (level - 84) / 2;
                    stepDelay = 200;
                }
            }

            // Generation retries until a full path of stepCount moves is built; flag 0 is set only
            // when the last step is placed.
            clearFlag(0);

            while (!hasFlag(0))
            {
                for (stepIndex = 0; stepIndex < 9; stepIndex++)
                {
                    moveDirs[stepIndex] = 0;
                    expectedKeys[stepIndex] = 0;
                }

                // Flattened loop over all 25 cells: index 7 clears [1][2].
                for (stepIndex = 0; stepIndex < 25; stepIndex++)
                    visitedGrid[stepIndex / 5][stepIndex % 5] = 0;

                // Random start cell; the cursor walks from here while startRow and startCol keep
                // the origin for drawing.
                cursorCol = MathUtil.randomRange(0, 4);
                startCol = cursorCol;
                cursorRow = MathUtil.randomRange(0, 4);
                startRow = cursorRow;
                visitedGrid[cursorCol][cursorRow] = 1;

                for (stepIndex = 0; stepIndex < stepCount; stepIndex++)
                {
                    clearFlag(5);
                    clearFlag(1);
                    clearFlag(2);
                    clearFlag(3);
                    clearFlag(4);

                    // Marks each neighbour that is on the grid and unvisited: flag 1 left, 2
                    // right, 3 up, 4 down.
                    if (cursorCol > 0 && visitedGrid[cursorCol - 1][cursorRow] == 0)
                        setFlag(1);
                    if (cursorRow > 0 && visitedGrid[cursorCol][cursorRow - 1] == 0)
                        setFlag(3);
                    if (cursorCol < 4 && visitedGrid[cursorCol + 1][cursorRow] == 0)
                        setFlag(2);
                    if (cursorRow < 4 && visitedGrid[cursorCol][cursorRow + 1] == 0)
                        setFlag(4);

                    // The previous direction is repeated when it is free and MathUtil.randomRange(0,
                    // 99) is below 30 - level / 5 (20 at level 50). Otherwise it is excluded,
                    // which forces a turn.
                    if (stepIndex > 0 && hasFlag(moveDirs[stepIndex - 1]))
                    {
                        if (MathUtil.randomRange(0, 99) < 30 - level / 5)
                        {
                            moveDirs[stepIndex] = moveDirs[stepIndex - 1];
                            expectedKeys[stepIndex] = expectedKeys[stepIndex - 1];
                            switch (moveDirs[stepIndex - 1])
                            {
                            case 1:
                                cursorCol--;
                                break;
                            case 2:
                                cursorCol++;
                                break;
                            case 3:
                                cursorRow--;
                                break;
                            case 4:
                                cursorRow++;
                                break;
                            }
                            visitedGrid[cursorCol][cursorRow] = 1;
                            if (stepIndex == stepCount - 1)
                                setFlag(0);
                            continue;
                        }

                        switch (moveDirs[stepIndex - 1])
                        {
                        case 1:
                            clearFlag(1);
                            break;
                        case 2:
                            clearFlag(2);
                            break;
                        case 3:
                            clearFlag(3);
                            break;
                        case 4:
                            clearFlag(4);
                            break;
                        }
                    }

                    // dead end: abandon this path and generate a new one
                    if (!hasFlag(1) && !hasFlag(3) && !hasFlag(2) && !hasFlag(4))
                        break;

                    // Draws random directions until a free one comes up; one exists, since the
                    // dead-end check above passed.
                    while (!hasFlag(5))
                    {
                        switch (MathUtil.randomRange(0, 3))
                        {
                        case 0:
                            if (hasFlag(1))
                            {
                                moveDirs[stepIndex] = 1;
                                // Each move stores its direction code and the key that enters it;
                                // moving left stores 1 and key 3.
                                expectedKeys[stepIndex] = 3;
                                setFlag(5);
                                cursorCol--;
                            }
                            break;

                        case 1:
                            if (hasFlag(2))
                            {
                                moveDirs[stepIndex] = 2;
                                expectedKeys[stepIndex] = 4;
                                setFlag(5);
                                cursorCol++;
                            }
                            break;

                        case 2:
                            if (hasFlag(3))
                            {
                                moveDirs[stepIndex] = 3;
                                expectedKeys[stepIndex] = 1;
                                setFlag(5);
                                cursorRow--;
                            }
                            break;

                        case 3:
                            if (hasFlag(4))
                            {
                                moveDirs[stepIndex] = 4;
                                expectedKeys[stepIndex] = 2;
                                setFlag(5);
                                cursorRow++;
                            }
                            break;
                        }

                        // Marks the cell the cursor now occupies; after a draw that hit a blocked
                        // direction it marks the current cell again.
                        visitedGrid[cursorCol][cursorRow] = 1;
                    }

                    if (stepIndex == stepCount - 1)
                        setFlag(0);
                }
            }

            // Playback starts with one step counted; phaseTimer then times the 500 ms message of
            // state 5.
            currentStep = 1;
            phaseTimer = 0;
            GameState.nextState = 5;
            phaseTimer = 0;
            break;

        case 5:
            phaseTimer = (int) (phaseTimer + GameState.frameDelta);

            if (phaseTimer > 500)
            {
                phaseTimer = 0;
                GameState.nextState = 6;
            }
            break;

        case 6:
            phaseTimer = (int) (phaseTimer + GameState.frameDelta);

            if (phaseTimer > stepDelay)
            {
                phaseTimer = 0;
                currentStep += 1;

                // After the last step has shown, currentStep restarts at 0 to count the player's
                // correct entries.
                if (currentStep > stepCount)
                {
                    currentStep = 0;
                    GameState.nextState = 7;
                    Pacer.cursor = 0;
                }
            }
            break;

        case 7:
        case 8:
            // Folds keys 16, 10, 12 and 14 into the direction indices 2, 1, 3 and 4, clearing the
            // rest so only that direction remains.
            if (KeyState.pressed[16] || KeyState.pressed[10] || KeyState.pressed[12] || KeyState.pressed[14])
            {
                if (KeyState.pressed[16])
                {
                    KeyState.clear();
                    KeyState.pressed[2] = true;
                }
                else if (KeyState.pressed[10])
                {
                    KeyState.clear();
                    KeyState.pressed[1] = true;
                }
                else if (KeyState.pressed[12])
                {
                    KeyState.clear();
                    KeyState.pressed[3] = true;
                }
                else if (KeyState.pressed[14])
                {
                    KeyState.clear();
                    KeyState.pressed[4] = true;
                }
            }

            if (KeyState.pressed[2] || KeyState.pressed[1] || KeyState.pressed[3] || KeyState.pressed[4])
            {
                // Only the key expected for the current step advances; reaching stepCount ends in
                // state 9 and reports success to Pacer.
                if (KeyState.pressed[expectedKeys[currentStep]])
                {
                    currentStep++;

                    if (currentStep >= stepCount)
                    {
                        GameState.nextState = 9;
                        Pacer.tick(true);
                        phaseTimer = 0;
                    }
                }
                else
                {
                    // The chosen direction replaces the stored move and currentStep moves past it,
                    // so render shows the wrong step; pressing key 3 (left) stores move 1.
                    if (KeyState.pressed[3])
                        moveDirs[currentStep] = 1;
                    else if (KeyState.pressed[4])
                        moveDirs[currentStep] = 2;
                    else if (KeyState.pressed[1])
                        moveDirs[currentStep] = 3;
                    else if (KeyState.pressed[2])
                        moveDirs[currentStep] = 4;
                    else
                        moveDirs[currentStep] = 0;

                    currentStep++;
                    GameState.nextState = 10;
                    Pacer.tick(false);
                    phaseTimer = 0;
                }
            }
            break;

        // After a result, MenuScreen3.tickInterval decides when state 4 builds a new path.
        case 9:
        case 10:
            if (MenuScreen3.tickInterval())
                GameState.nextState = 4;
            break;
        }

        KeyState.clear();
    }

    /**
     * From state 3 on, leaving hides both soft buttons and switches to screen 22, the id this
     * class passes to Panel.
     */
    public final void onExit()
    {
        if (GameState.state > 2)
        {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    /**
     * Run by the loading sequence at 20 ticks: sets the screen centre used for messages and the
     * grid origin, resets Pacer and seeds resultTimer.
     */
    private void initLevel()
    {
        centerX = GameState.screenWidth / 2;
        centerY = GameState.screenHeight / 2;
        originX = 10;
        originY = 43;

        Pacer.reset();
        phaseTimer = 0;
        resultTimer = MenuScreen3.countdownStart;
    }
}
