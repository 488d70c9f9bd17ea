/*
 * Runs a picture-matching round with a countdown. A random row of up to eight coloured cells is
 * drawn as a stacked picture, and the player picks, by keys or by tapping, which of three
 * displayed rows matches it; the other two rows are scrambled copies. init runs per-frame logic as
 * a state machine in GameState.state and nextState: state 4 builds a round with shuffleRow and
 * then mutate, state 5 reads input, states 6 and 7 show the result before the next round, and
 * state 2 leaves the screen. render spreads asset loading over the first frames after update, then
 * draws per state. The helpers share index, pickA, pickB and counter as scratch fields.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen extends Panel {

    private int level;
    /**
     * Each row has 8 slots. A slot holds a palette value or 12 for empty. topRow is the target;
     * middleRow and bottomRow are the decoys.
     */
    private int[] topRow = new int[8];
    /**
     * The height where topRow is drawn. middleRowY and bottomRowY take the other two of the fixed
     * heights topRowY, middleY and bottomY.
     */
    private int answerY;
    private int highlightY;
    private int middleY;
    private int middleRowY;
    private int cellWidth;
    private int margin;
    private Sprite sprite;
    private int topRowY;
    private int bottomY;

    /**
     * Display rotation passed to drawRow for each of the three rows; reset to 5 every round.
     */
    private int[] rowOffsets = new int[3];
    private int columnX;

    private int index = 0;
    private int labelOffset;

    private int[] middleRow = new int[8];

    private int[] bottomRow = new int[8];
    private int frameTick;
    private int waitTimer;
    private int bottomRowY;
    private int colorCount;
    private int pickA = 0;
    private int swapCount;
    private int shuffleMode;
    private int rowHeight;
    private int labelX;
    /**
     * Position 0, 1 or 2 (top to bottom) of the matching row, compared with the player's
     * selectedIndex.
     */
    private int choiceIndex;

    private int tileX;
    private int tileY;

    private int pickB = 0;
    private int counter = 0;
    private int swapTemp = 0;
    private int posA = 0;
    private int posB = 0;
    /**
     * Palette size, indexed by colorCount - 3. For example, 3 colours draw from 4 values and 8
     * colours from 12, so values always stay below the empty marker 12.
     */
    private int[] colorCounts = {4, 6, 8, 10, 10, 12};
    /**
     * Each entry is {first level + 1 it applies from, colorCount, swapCount, shuffleMode}, listed
     * in rising threshold order.
     */
    private int[][] levelTable = {new int[]{1, 3, 1, 0}, new int[]{15, 3, 1, 1}, new int[]{22, 4, 1, 0}, new int[]{29, 4, 1, 1}, new int[]{34, 4, 1, 3}, new int[]{38, 5, 2, 1}, new int[]{46, 5, 2, 3}, new int[]{47, 5, 1, 2}, new int[]{54, 6, 2, 1}, new int[]{61, 6, 2, 3}, new int[]{62, 6, 1, 3}, new int[]{70, 7, 3, 1}, new int[]{74, 7, 3, 3}, new int[]{75, 7, 2, 3}, new int[]{80, 7, 1, 3}, new int[]{85, 8, 3, 3}, new int[]{91, 8, 2, 3}, new int[]{96, 8, 1, 3}, new int[]{101, 8, 1, 3}};

    // A cell value of 12 marks an empty slot.
    private void shuffleRow(int[] row) {
        // All slots are cleared first, so unfilled slots never match a candidate value during the
        // duplicate check.
        index = 0;
        while (index < 8) {
            row[index] = 12;
            index++;
        }

        index = 0;
        while (index < colorCount) {
            // Draws again until the value is not already in the first colorCount slots, so each
            // row holds colorCount distinct values.
            do {
                counter = 0;
                pickA = MathUtil.randomRange(0, colorCounts[colorCount - 3] - 1);
                pickB = 0;
                while (pickB < colorCount) {
                    if (row[pickB] == pickA) {
                        counter = 1;
                    }
                    pickB++;
                }
            } while (counter == 1);

            row[index] = pickA;
            index++;
        }

        // Early levels spread the cells apart, with - marking an empty slot. For 3 colours,
        // [a,b,c] becomes [a,-,c,-,b,-,-,-]. pickA 1 shifts that right by 2 to [-,-,a,-,c,-,b,-],
        // and pickA 2 moves c to slot 6 instead.
        if (colorCount == 3 && level < 10) {
            row[4] = row[1];
            row[1] = 12;
            pickA = MathUtil.randomRange(0, 2);
            if (pickA == 1) {
                index = 2;
                while (index >= 0) {
                    row[index * 2 + (pickA * 2)] = row[index * 2];
                    row[index * 2] = 12;
                    index--;
                }

            } else if (pickA == 2) {
                row[6] = row[2];
                row[2] = 12;
            }

        } else if (colorCount == 4 && level < 31) {
            // For 4 colours, [a,b,c,d] becomes [a,-,c,-,b,-,d,-], and a nonzero pickA shifts every
            // cell one slot right.
            row[4] = row[1];
            row[1] = 12;
            row[6] = row[3];
            row[3] = 12;
            pickA = MathUtil.randomRange(0, 1);
            if (pickA != 0) {
                index = 3;
                while (index >= 0) {
                    row[index * 2 + pickA] = row[index * 2];
                    row[index * 2] = 12;
                    index--;
                }

            }

        } else {
            // Otherwise each slot swaps with a random slot, scattering values and gaps over all 8
            // slots.
            index = 0;
            while (index < 8) {
                pickA = MathUtil.randomRange(0, 7);
                pickB = row[pickA];
                row[pickA] = row[index];
                row[index] = pickB;
                index++;
            }

        }

    }

    /**
     * Builds both decoys from base. If they come out identical, rowB is rebuilt as base with one
     * random slot raised by one, wrapping past 12 to 0. That changes which values rowB holds, so
     * it no longer matches rowA.
     */
    private void mutate(int[] base, int[] rowA, int[] rowB) {
        scrambleCopy(base, rowA);
        scrambleCopy(base, rowB);
        if (rowsEqual(rowA, rowB)) {
            index = 0;
            while (index < 8) {
                rowB[index] = base[index];
                index++;
            }

            pickA = MathUtil.randomRange(0, 7);
            rowB[pickA]++;
            if (rowB[pickA] > 12) {
                rowB[pickA] = 0;
            }

        }
    }


    private boolean rowsEqual(int[] left, int[] right) {
        index = 0;
        while (index < 8) {
            if (left[index] != right[index]) {
                return false;
            }

            index++;
        }

        return true;
    }

    /**
     * Copies src, then performs swapCount swaps of two different filled slots. Slots are chosen by
     * rank among the filled ones; counter starts at -1 so the first filled slot is rank 0. For
     * example, in [a,-,c,-,b,...] ranks 1 and 2 are slots 2 and 4, so c and b swap.
     */
    private void scrambleCopy(int[] src, int[] dst) {
        index = 0;
        while (index < 8) {
            dst[index] = src[index];
            index++;
        }

        int step = 0;
        int[] pairs = new int[swapCount * 2];
        while (step < swapCount) {
            boolean ok = false;
            while (!ok) {
                ok = true;
                counter = -1;
                pickA = MathUtil.randomRange(0, colorCount - 1);
                do {
                    pickB = MathUtil.randomRange(0, colorCount - 1);
                } while (pickB == pickA);

                // A pair already used, in either order, is redrawn. On the first step the continue
                // ends the retry loop at once, since ok is already true.
                if (step == 0) {
                    continue;
                }

                for (int k = 0; k < step; k++) {
                    if (pairs[k * 2 + 0] == pickA || pairs[k * 2 + 0] == pickB) {
                        if (pairs[k * 2 + 1] == pickA || pairs[k * 2 + 1] == pickB) {
                            ok = false;
                        }
                    }
                }
            }

            pairs[step * 2 + 0] = pickA;
            pairs[step * 2 + 1] = pickB;
            step++;
            index = 0;
            while (index < 8) {
                if (dst[index] != 12) {
                    counter++;
                    if (pickA == counter) {
                        posA = index;
                    }
                    if (pickB == counter) {
                        posB = index;
                    }
                }
                index++;
            }

            swapTemp = dst[posA];
            dst[posA] = dst[posB];
            dst[posB] = swapTemp;
        }

    }

    /**
     * Slot i is drawn at x + (7 - p) * cellWidth with p = (i - offset) mod 8, so the row appears
     * reversed and rotated. With offset 5, slot 5 lands at x + 7 cells and slot 4 at x. A filled
     * slot shows sprite frame value + 98; an empty one shows a line across its width.
     */
    private void drawRow(Graphics graphics, int x, int y, int[] row, int offset) {
        if (y == highlightY) {
            graphics.setColor(14840383);
            sprite.frame = 1;
        } else {
            graphics.setColor(3688257);
            sprite.frame = 0;
        }
        graphics.drawLine(x - cellWidth, y, x, y);
        index = 7;
        while (index >= 0) {
            if (index >= offset) {
                pickB = index - offset;
            } else {
                pickB = index + (8 - offset);
            }

            if (row[index] != 12) {
                sprite.drawFrame(graphics, row[index] + 98, x + (7 - pickB) * cellWidth, y, 0, 0, 0);
            } else {
                graphics.drawLine(x + (7 - pickB) * cellWidth, y, (x + ((8 - pickB) * cellWidth)) - 1, y);
            }

            index--;
        }

    }

    public PuzzleScreen() {
        super(31);
    }

    /**
     * Restarts render's loading sequence at step 0.
     */
    public final void update() {
        frameTick = 0;
        GameState.state = 0;
        GameState.nextState = 0;
    }


    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
        sprite = null;
        GameState.assetsDirty = true;
    }

    public final void onShow() {
        TouchButtons.setButtonCodes(-1, -5);
    }

    public final void render(Graphics graphics) {
        if (GameState.state != 0) {
            HudPainter.drawHeaderBar(graphics, GameState.resources.getString(2));
            CountdownTimer.drawCountdown(graphics);
        }

        if (GameState.state == 23) {
            Pacer.reset();
            CountdownTimer.reset();
            MenuScreen3.setNextState(3, 1);
            return;
        } else if (GameState.state == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // Each render in state 0 adds 20 to frameTick and runs the step that matches it:
            // layout at 20, the puzzle sprite at 40, sounds at 60, level assets at 80, and at 100
            // it hands over through MenuScreen3.setNextState.
            if (frameTick == 20) {
                layout();
            }

            if (frameTick == 40) {
                sprite = (Sprite) GameState.resources.getObject(30);
                sprite.init();
            }

            if (frameTick == 60) {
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

            if (frameTick == 80) {
                HudPainter.reloadLevelAssets();
            }

            if (frameTick == 100) {
                MenuScreen3.setNextState(3, 1);
            }

            LoadingOverlay.drawProgress(graphics, frameTick);
            frameTick += 20;
        } else {
            if (GameState.state != 3) {
                if (GameState.state != 2) {
                    if (GameState.state != 1) {
                        // Draws topRow as a picture. Each filled slot draws frame value * 8 + slot
                        // at the same point, and frame 96 goes on top.
                        sprite.frame = 0;
                        index = 0;
                        while (index < 8) {
                            if (topRow[index] != 12) {
                                sprite.drawFrame(graphics, topRow[index] * 8 + index, tileX, tileY, 0, 0, 0);
                            }

                            index++;
                        }

                        sprite.drawFrame(graphics, 96, tileX, tileY, 0, 0, 0);
                        graphics.setColor(9961204);
                        // The highlight bar behind the selected row, 9 cells wide, starting one
                        // cell left of columnX.
                        graphics.fillRect(columnX - cellWidth, highlightY - margin, cellWidth * 9, rowHeight);
                        sprite.drawFrame(graphics, 111, (GameState.screenWidth * 2) / 3, tileY + 34, 0, 0, 0);
                        HudPainter.drawAndTouchButton(GameState.arrowSprite,
                                graphics, 2, labelX, highlightY + 5, -2, 0, 8);
                        drawRow(graphics, columnX, answerY, topRow, rowOffsets[0]);
                        // Hit areas follow the fixed heights, not the drawn rows, so a tap selects
                        // by position (0 top, 1 middle, 2 bottom), the same numbering choiceIndex
                        // uses. touchState 2 also sets key 13, which confirms in state 5.
                        if (TapRegion.hitTest(columnX - cellWidth, topRowY - margin, cellWidth * 9, rowHeight)) {
                            MenuScreen3.selectedIndex = 0;
                            if (TapRegion.touchState == 2) {
                                KeyState.pressed[13] = true;
                            }

                            TapRegion.clearTouch();
                        }

                        drawRow(graphics, columnX, middleRowY, middleRow, rowOffsets[1]);
                        if (TapRegion.hitTest(columnX - cellWidth, middleY - margin, cellWidth * 9, rowHeight)) {
                            MenuScreen3.selectedIndex = 1;
                            if (TapRegion.touchState == 2) {
                                KeyState.pressed[13] = true;
                            }

                            TapRegion.clearTouch();
                        }

                        drawRow(graphics, columnX, bottomRowY, bottomRow, rowOffsets[2]);
                        if (TapRegion.hitTest(columnX - cellWidth, bottomY - margin, cellWidth * 9, rowHeight)) {
                            MenuScreen3.selectedIndex = 2;
                            if (TapRegion.touchState == 2) {
                                KeyState.pressed[13] = true;
                            }

                            TapRegion.clearTouch();
                        }

                        int tickY = 29;
                        graphics.setColor(14840383);
                        // A dashed guide: 5-pixel dashes every 7 pixels from y 29 down, through
                        // the centre of the rows' first cell.
                        for (; tickY + 5 < GameState.screenHeight; tickY += 7) {
                            graphics.drawLine(columnX + (cellWidth >> 1), tickY, columnX + (cellWidth >> 1), tickY + 5);
                        }

                        GameState.resources.drawText(2, 1, graphics, GameState.resources.getString(250), GameState.screenWidth / 2, topRowY - labelOffset, 1);
                    } else {
                        MenuScreen3.drawMain(graphics, false);
                    }
                } else {
                    HudPainter.drawLoadingBox(graphics);
                }
            } else {
                MenuScreen3.drawCounter(graphics, MenuScreen3.remainingTime);
            }
        }

        if (GameState.state == 6) {
            HudPainter.drawStatusOverlay(graphics, true);
        } else if (GameState.state == 7) {
            HudPainter.drawStatusOverlay(graphics, false);
        }

        if (GameState.state > 1) {
            Pacer.draw(graphics);
        }
    }

    /**
     * Runs one frame of logic. It adopts nextState, switches to state 2 once CountdownTimer.tick()
     * returns true, then handles the current state. Keys are cleared at the end, so each press
     * counts in one frame only.
     */
    public final void init() {
        GameState.state = GameState.nextState;
        if (GameState.state != 2) {
            if (CountdownTimer.tick()) {
                GameState.nextState = 2;
                GameState.state = 2;
                TouchButtons.setButtonCodes(-5, -5);
                Pacer.saveState();
            }

            Pacer.advance();
        }

        switch (GameState.state) {
            case 2:
                // waitTimer adds up frame time. After 1500 or any key, the screen goes back when
                // gameMode is 0 and switches to scene 25 otherwise.
                waitTimer = (int) (waitTimer + GameState.frameDelta);
                if (waitTimer >= 1500 || KeyState.anyPressed()) {
                    if (GameState.gameMode == 0) {
                        SceneManager.game.goBack(true);
                    } else {
                        SceneManager.game.switchTo(25, true, true);
                    }
                }
                break;
            case 1:
                if (MenuScreen3.checkExit()) {
                    GameState.nextState = 3;
                }
                break;
            case 3:
                if (MenuScreen3.countdown()) {
                    GameState.nextState = 4;
                }
                break;
            case 4:
                level = Pacer.level;
                index = 0;
                // Takes the last levelTable entry whose threshold is at most level + 1. For level
                // 20, 15 ≤ 21 but 22 > 21, so entry 1 gives 3 colours and 1 swap; level 100
                // reaches the last entry.
                while (index < levelTable.length - 1 && levelTable[index + 1][0] <= level + 1) {
                    index++;
                }
                colorCount = levelTable[index][1];
                swapCount = levelTable[index][2];
                shuffleMode = levelTable[index][3];
                shuffleRow(topRow);
                // Puts the matching row at a random position, recorded in choiceIndex.
                switch (MathUtil.randomRange(0, 2)) {
                    case 0:
                        answerY = topRowY;
                        choiceIndex = 0;
                        break;
                    case 1:
                        answerY = middleY;
                        choiceIndex = 1;
                        break;
                    case 2:
                        answerY = bottomY;
                        choiceIndex = 2;
                        break;
                }
                mutate(topRow, middleRow, bottomRow);
                // middleRowY and bottomRowY take the two heights not used by answerY. For example,
                // answerY = topRowY puts middleRow at middleY and bottomRow at bottomY.
                middleRowY = topRowY;
                if (middleRowY == answerY) {
                    middleRowY = middleY;
                }
                bottomRowY = middleY;
                if (bottomRowY == answerY || bottomRowY == middleRowY) {
                    bottomRowY = bottomY;
                }
                rowOffsets[0] = 5;
                rowOffsets[1] = 5;
                rowOffsets[2] = 5;
                highlightY = middleY;
                // Selection starts on the middle row, matching highlightY.
                MenuScreen3.selectedIndex = 1;
                Pacer.cursor = 0;
                GameState.nextState = 5;
                break;
            case 5:
                if (KeyState.anyPressed()) {
                    // handleSelect moves selectedIndex among the 3 rows and highlightY follows it.
                    // Key 5 or 13 then confirms.
                    MenuScreen3.handleSelect(MenuScreen3.rightKey, 3);
                    switch (MenuScreen3.selectedIndex) {
                        case 0:
                            highlightY = topRowY;
                            break;
                        case 1:
                            highlightY = middleY;
                            break;
                        case 2:
                            highlightY = bottomY;
                            break;
                    }
                    if (KeyState.pressed[5] || KeyState.pressed[13]) {
                        if (MenuScreen3.checkSelected(choiceIndex)) {
                            GameState.nextState = 6;
                        } else {
                            GameState.nextState = 7;
                        }
                    }
                }
                break;
            case 6:
            case 7:
                // Once tickInterval returns true, state 4 builds the next round.
                if (MenuScreen3.tickInterval()) {
                    GameState.nextState = 4;
                    break;
                }
                break;
        }

        KeyState.clear();
    }

    public final void onExit() {
        // Only after play has begun (state above 2) does leaving switch to scene 22.
        if (GameState.state > 2) {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    /**
     * Puts the rows at three quarters of the screen height, one row height apart. For 240×320:
     * margin 3, rowHeight 23, columnX (240 - 184 + 25) / 2 = 40, rows at 217, 240 and 263, labelX
     * 9, tileX 17, tileY 64.
     */
    private void layout() {
        cellWidth = 23;
        margin = GameState.screenHeight / 100;
        rowHeight = 20 + margin;
        labelOffset = 20;
        columnX = (((GameState.screenWidth - (8 * cellWidth)) + 20) + 5) / 2;
        topRowY = ((GameState.screenHeight * 3 / 4) - rowHeight);
        middleY = (GameState.screenHeight * 3) / 4;
        bottomY = ((GameState.screenHeight * 3) / 4) + rowHeight;
        labelX = ((columnX - cellWidth) - 7) - 1;
        tileX = ((columnX + (cellWidth >> 1)) - 34);
        tileY = (GameState.screenHeight / 5);
        Pacer.reset();
    }
}
