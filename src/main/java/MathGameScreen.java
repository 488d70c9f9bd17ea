/*
 * Runs a timed arithmetic quiz screen. It builds an equation of the form first op second = result,
 * covers one of its four parts with a box, and asks the player to pick the missing part from four
 * choices. init() is a per-frame state machine keyed on GameState.state. Each pass adopts
 * GameState.nextState, so a transition set during one frame takes effect on the next. render()
 * draws for the current state. In state 0 it also does the staged loading that calls initLayout
 * and relayoutPanel, and in the choice states it turns touches into a selection and a confirm key.
 * The two methods share the equation, candidate, slide and layout fields. The states run from 3
 * (countdown) to 4 (build an equation), 5 (slide in), 6 (choose), 7 or 8 (verdict) and 9 (slide
 * out), then back to 4, until the countdown timer forces state 2.
 */
import javax.microedition.lcdui.Graphics;

public final class MathGameScreen extends Panel {

    /**
     * The equation is firstValue, operatorIndex, secondValue, resultValue. operatorIndex indexes
     * operatorLabels, where 0 is +, 1 is -, 2 is * and 3 is /.
     */
    private int firstValue;
    private int operatorIndex;
    private int secondValue;
    private int resultValue;
    /**
     * Which part is hidden: 0 is the first value, 1 the operator, 2 the second value and 3 the
     * result, the same order that valueAt uses.
     */
    private int hiddenItem;
    
    /**
     * Copies of the equation that render and valueAt read, set together at the end of building an
     * equation.
     */
    private int firstDisplay;
    private int operatorDisplay;
    private int secondDisplay;
    private int resultDisplay;
    /**
     * The hidden part as render uses it. It picks the box position and whether the choices are
     * operator labels (1) or numbers.
     */
    private int puzzleMode;
    /**
     * Pacer.level * 8 / 100. For example, level 30 gives 2. Values 0 to 7 each select a set of
     * generators.
     */
    private int difficultyLevel;
    /**
     * Horizontal shift of the equation bar. render negates it in state 5, so the bar enters from
     * the left, and uses it as is in state 9, so the bar leaves to the right.
     */
    private int slideOffset;
    /**
     * Accumulates GameState.frameDelta while in state 2 and ends that state at 1500.
     */
    private int elapsedTime;
    /**
     * Four numeric choices, shown when the hidden part is a number. The correct one sits at
     * answerIndex.
     */
    private int[] candidateValues   = new int[4];
    /**
     * Index of the correct choice. When the operator is hidden, it equals the operator index,
     * since the choices are then the four labels in order.
     */
    private int answerIndex;
    
    /**
     * patternKind chooses how a, b and c are generated. patternVariant chooses the low1/high1
     * range that some kinds draw from.
     */
    private int patternKind;
    private int patternVariant;
    /**
     * Layout values set by initLayout and relayoutPanel. The five x positions are centres spaced
     * two digit widths apart around the screen centre.
     */
    private int centerY;
    private int digitWidth;
    private int barHeight;
    private int barBorder;
    private int firstX;
    private int secondX;
    private int thirdX;
    private int equalsX;
    private int resultX;
    private int boxHeight;
    private int boxWidth;
    
    /**
     * Geometry of the four-cell choice panel, drawn below the equation bar.
     */
    private int panelY;
    private int panelHeight;
    private int cellWidth;
    private int gridLeft;
    private int gridTextX;
    private int gridTextY;
    /**
     * Cached GameState.screenWidth, used as the slide distance.
     */
    private int screenWidth;
    
    private String[] operatorLabels = new String[4];
    /**
     * Loading progress in state 0. It grows by 20 per rendered frame, so each loading step falls
     * on its own frame.
     */
    private int frameCounter;

    /**
     * Maps a hidden-part index to its displayed value for building the candidates. Index 1 returns
     * the operator index, and it is not used that way because operator puzzles skip the candidate
     * step. Indices outside 0 to 3 yield 0.
     */
    private int valueAt(int index) {
        switch (index) {
            case 0:  return firstDisplay;
            case 1:  return operatorDisplay;
            case 2:  return secondDisplay;
            case 3:  return resultDisplay;
            default: return 0;
        }
    }

    public MathGameScreen() {
        super(25);
    }

    /**
     * Restarts the screen from loading: state 0 with frameCounter 0 makes render run the whole
     * staged load again.
     */
    public final void update() {
        frameCounter = 0;
        GameState.state = 0;
        GameState.nextState = 0;
    }

    /**
     * Always reports not finished. The screen is left through SceneManager calls instead.
     */
    public final boolean isDone() {
        return false;
    }

    /**
     * Undoes the resources.setValue(3, 3) made during loading and marks assets for reload.
     */
    public final void onHide() {
        GameState.assetsDirty = true;
        GameState.resources.clearValue(3, 3);
    }

    public final void onShow() {
        TouchButtons.setButtonCodes(-1, -5);
    }

    /**
     * Draws the current state. In state 0 it also performs the loading steps, and in states 6 to 8
     * it hit-tests the choice cells. That is why it must run on every frame, not only when
     * something changes.
     */
    public final void render(Graphics g) {
        if (GameState.state != 0) {
            // Header and countdown appear in every state except loading.
            HudPainter.drawHeaderBar(g, GameState.resources.getString(4));
            CountdownTimer.drawCountdown(g);
        }
        // State 23 resets the pacer and timer, calls MenuScreen3.setNextState(3, 1) and returns
        // without drawing the rest.
        if (GameState.state == 23) {
            Pacer.reset();
            CountdownTimer.reset();
            MenuScreen3.setNextState(3, 1);
            return;
        }

        if (GameState.state == 0) {
            // loading runs in steps of 20, one step per frame
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // The layout is computed at step 20 before text set 3 is activated at step 40.
            // relayoutPanel then recomputes the metrics with that set in place.
            if (frameCounter == 20) {
                initLayout();
            }
            if (frameCounter == 40) {
                GameState.resources.setValue(3, 3);
                relayoutPanel();
            }
            if (frameCounter == 60) {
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
            if (frameCounter == 80) {
                HudPainter.reloadLevelAssets();
            }
            // At step 100 loading hands over through MenuScreen3.setNextState(3, 1). The progress
            // bar is drawn on every loading frame, including step 0, which only clears the screen.
            if (frameCounter == 100) {
                MenuScreen3.setNextState(3, 1);
            }
            LoadingOverlay.drawProgress(g, frameCounter);
            frameCounter += 20;
        } else if (GameState.state == 3 || GameState.state == 2 || GameState.state == 1) {
            if (GameState.state == 2) {
                HudPainter.drawLoadingBox(g);
            } else if (GameState.state == 1) {
                MenuScreen3.drawMain(g, false);
            } else if (GameState.state == 3) {
                MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
            }
        } else {
            // A positive offset pushes the bar right. In state 5 slideOffset falls from
            // screenWidth to 0, so the negated value moves the bar in from the left.
            int offset = slideOffset;
            if (GameState.state == 5) {
                offset = -slideOffset;
            }

            g.setColor(HudPainter.barColor);
            // The bar is two text heights tall, with a barBorder-high white line along its top and
            // bottom edges.
            g.fillRect(offset, centerY - barHeight / 2, GameState.screenWidth, barHeight);
            g.setColor(0xFFFFFF);
            g.fillRect(offset, centerY - barHeight / 2, GameState.screenWidth, barBorder);
            g.fillRect(offset, centerY + barHeight / 2 - barBorder, GameState.screenWidth, barBorder);

            // Distance from firstX to the hidden part. It is 0 for the first value, 2 digit widths
            // for the operator and 4 for the second value. Mode 3 uses 4 instead of 3, giving 8
            // digit widths, so it skips the "=" at 6 and lands on resultX.
            int gap = 2 * digitWidth * (puzzleMode == 3 ? puzzleMode + 1 : puzzleMode);
            int halfH = GameState.resources.setTextToOne(3) / 2;
            // All five parts are drawn, including the hidden one, which the grey box drawn next
            // paints over.
            GameState.resources.drawValue(3, 3, g, firstDisplay, offset + firstX, centerY - halfH, 17);
            GameState.resources.drawText(3, 3, g, operatorLabels[operatorDisplay], offset + secondX, centerY - halfH, 17);
            GameState.resources.drawValue(3, 3, g, secondDisplay, offset + thirdX, centerY - halfH, 17);
            GameState.resources.drawText(3, 3, g, "=", offset + equalsX, centerY - halfH, 17);
            GameState.resources.drawValue(3, 3, g, resultDisplay, offset + resultX, centerY - halfH, 17);

            g.setColor(0x383838);
            g.fillRect(gap + offset + firstX - boxWidth / 2, centerY - boxHeight / 2, boxWidth, boxHeight);
            int unknownX = firstX + gap + offset;
            int rowY = centerY - halfH;
            // In the verdict and slide-out states the box shows the correct choice (answerIndex),
            // not the player's pick. Otherwise it shows "?".
            if (GameState.state == 7 || GameState.state == 8 || GameState.state == 9) {
                if (puzzleMode == 1) {
                    GameState.resources.drawText(3, 3, g, operatorLabels[answerIndex], unknownX, rowY, 17);
                } else {
                    GameState.resources.drawValue(3, 3, g, candidateValues[answerIndex], unknownX, rowY, 17);
                }
            } else {
                GameState.resources.drawText(3, 3, g, "?", unknownX, rowY, 17);
            }

            if (GameState.state >= 6 && GameState.state <= 8) {
                g.setColor(HudPainter.barColor);
                g.fillRect(0, panelY, GameState.screenWidth, panelHeight);

                g.setColor(0x383838);
                g.drawLine(0, panelY - 1, GameState.screenWidth, panelY - 1);
                g.drawLine(0, panelY + panelHeight, GameState.screenWidth, panelY + panelHeight);
                // Highlights the selected cell. Its x follows MenuScreen3.selectedIndex, which
                // state 5 sets to -1 before any choice.
                g.fillRect(gridLeft + cellWidth * MenuScreen3.selectedIndex, panelY, cellWidth, panelHeight);

                // Arrow buttons sit 12 px below and above the highlighted cell's centre.
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, gridLeft + cellWidth * MenuScreen3.selectedIndex + cellWidth / 2, panelY + panelHeight + 8 + 4, 0, 1, 4);
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, gridLeft + cellWidth * MenuScreen3.selectedIndex + cellWidth / 2, panelY - 8 - 4, 0, -1, 4);

                if (puzzleMode == 1) {
                    for (int slot = 0; slot < 4; slot++) {
                        GameState.resources.drawText(3, 3, g, operatorLabels[slot], gridTextX + slot * cellWidth, gridTextY, 17);
                        // A touch inside a cell selects it. touchState 2 also sets key 13, which
                        // state 6 in init treats as confirm. The touch is cleared so no other cell
                        // reacts to it.
                        if (TapRegion.hitTest(gridLeft + cellWidth * slot, panelY, cellWidth, panelHeight)) {
                            MenuScreen3.selectedIndex = slot;
                            if (TapRegion.touchState == 2) {
                                KeyState.pressed[13] = true;
                            }
                            TapRegion.clearTouch();
                        }
                    }
                } else {
                    for (int slot = 0; slot < 4; slot++) {
                        GameState.resources.drawValue(3, 3, g, candidateValues[slot], gridTextX + slot * cellWidth, gridTextY, 17);
                        if (TapRegion.hitTest(gridLeft + cellWidth * slot, panelY, cellWidth, panelHeight)) {
                            MenuScreen3.selectedIndex = slot;
                            if (TapRegion.touchState == 2) {
                                KeyState.pressed[13] = true;
                            }
                            TapRegion.clearTouch();
                        }
                    }
                }
                // Hint string 233 sits under the panel, below the lower arrow.
                GameState.resources.drawText(2, 1, g, GameState.resources.getString(233), GameState.screenWidth / 2, panelY + 8 + GameState.resources.setTextToOne(2) + panelHeight + 2, 1);
            }
        }
        
        // Verdict overlay: true for state 7 (correct choice), false for state 8.
        if (GameState.state == 7) {
            HudPainter.drawStatusOverlay(g, true);
        } else if (GameState.state == 8) {
            HudPainter.drawStatusOverlay(g, false);
        }

        if (GameState.state > 1) {
            Pacer.draw(g);
        }
    }

    /**
     * Runs once per frame. It adopts nextState, lets the countdown end the round, advances the
     * current state and finally clears the key flags.
     */
    public final void init() {
        // Transitions written to nextState in the previous frame take effect here.
        GameState.state = GameState.nextState;
        if (GameState.state != 2) {
            // Outside state 2, the countdown is checked first. On expiry both state and nextState
            // become 2, so the switch below already runs state 2 this frame. Pacer.advance still
            // runs on that frame.
            if (CountdownTimer.tick()) {
                GameState.nextState = 2;
                GameState.state = 2;
                elapsedTime = 0;
                TouchButtons.setButtonCodes(-5, -5);
                Pacer.saveState();
            }
            Pacer.advance();
        }

        switch (GameState.state) {
            case 1:
                if (MenuScreen3.checkExit()) {
                    GameState.nextState = 3;
                }
                break;
            case 2:
                // The end state waits 1500 units of frameDelta, or any key, then either goes back
                // (gameMode 0) or switches to screen 25.
                elapsedTime += GameState.frameDelta;
                if (elapsedTime < 1500 && !KeyState.anyPressed()) {
                    break;
                }
                if (GameState.gameMode == 0) {
                    SceneManager.game.goBack(true);
                } else {
                    SceneManager.game.switchTo(25, true, true);
                }
                break;
            case 3:
                if (MenuScreen3.countdown()) {
                    GameState.nextState = 4;
                }
                break;
            case 4:
                // build a new equation for the current difficulty
                difficultyLevel = Pacer.level * 8 / 100;
                int roll = 0;

                switch (difficultyLevel) {
                    case 0:
                        switch (roll = MathUtil.randomRange(0, 2)) {
                            case 0: patternKind = 0; patternVariant = -1; break;
                            case 1: patternKind = 6; patternVariant = -1; break;
                            case 2: patternKind = 1; patternVariant = -1; break;
                        }
                        break;
                    case 1:
                        patternKind = 2; patternVariant = 0;
                        break;
                    case 2:
                        switch (roll = MathUtil.randomRange(0, 2)) {
                            case 0: patternKind = 2; patternVariant = 1; break;
                            case 1: patternKind = 3; patternVariant = 0; break;
                            case 2: patternKind = 7; patternVariant = 4; break;
                        }
                        break;
                    case 3:
                        switch (roll = MathUtil.randomRange(0, 3)) {
                            case 0: patternKind = 2; patternVariant = 2; break;
                            case 1: patternKind = 3; patternVariant = 1; break;
                            case 2: patternKind = 7; patternVariant = 5; break;
                            case 3: patternKind = 4; patternVariant = 0; break;
                        }
                        break;
                    case 4:
                        switch (roll = MathUtil.randomRange(0, 3)) {
                            case 0: patternKind = 2; patternVariant = 3; break;
                            case 1: patternKind = 3; patternVariant = 2; break;
                            case 2: patternKind = 4; patternVariant = 1; break;
                            case 3: patternKind = 5; patternVariant = 0; break;
                        }
                        break;
                    case 5:
                        switch (roll = MathUtil.randomRange(0, 3)) {
                            case 0: patternKind = 3; patternVariant = 3; break;
                            case 1: patternKind = 4; patternVariant = 2; break;
                            case 2: patternKind = 5; patternVariant = 1; break;
                            case 3: patternKind = 8; patternVariant = 6; break;
                        }
                        break;
                    case 6:
                        switch (roll = MathUtil.randomRange(0, 2)) {
                            case 0: patternKind = 4; patternVariant = 3; break;
                            case 1: patternKind = 5; patternVariant = 2; break;
                            case 2: patternKind = 8; patternVariant = 7; break;
                        }
                        break;
                    case 7:
                        switch (roll = MathUtil.randomRange(0, 1)) {
                            case 0: patternKind = 5; patternVariant = 3; break;
                            case 1: patternKind = 8; patternVariant = 8; break;
                        }
                        break;
                }

                int a = 0, b = 0, c = 0;
                int low1 = -1, high1 = -1, tmp3 = 0, tmp4 = 0, tmp5 = 0, tmp6 = 0, sum = 0, ring = 0, innerRing = 0;

                // range of the larger operand (or product) for the variant
                switch (patternVariant) {
                    // low1 and high1 bound c for kinds 2 to 5, whose loops stop before high1. For
                    // kinds 7 and 8 they bound the product a * b inclusively.
                    case 0: low1 = 12; high1 = 33; break;
                    case 1: low1 = 34; high1 = 55; break;
                    case 2: low1 = 56; high1 = 77; break;
                    case 3: low1 = 78; high1 = 99; break;
                    case 4: low1 = 10; high1 = 33; break;
                    case 5: low1 = 34; high1 = 99; break;
                    case 6: low1 = 10; high1 = 39; break;
                    case 7: low1 = 40; high1 = 69; break;
                    case 8: low1 = 70; high1 = 99; break;
                }

                // each kind draws a weighted random a, b and c = a + b or a * b
                switch (patternKind) {
                    // Twenty equally likely outcomes cover every pair a ≤ b with a ≥ 1 and a + b ≤
                    // 9. For example, roll 8 gives 2 + 2 and roll 19 gives 4 + 5.
                    case 0:
                        c = roll = MathUtil.randomRange(0, 19);
                        if (c < 8) {
                            a = 1; b = c + 1;
                        } else if (c < 14) {
                            a = 2; b = c - 8 + 2;
                        } else if (c < 18) {
                            a = 3; b = c - 14 + 3;
                        } else {
                            a = 4; b = c - 18 + 4;
                        }
                        c = a + b;
                        break;
                    case 1:
                        // Twenty-five outcomes cover every pair of single digits with a ≥ b and a
                        // + b from 10 to 18, so the sum carries. Roll 0 gives 9 + 1 and roll 24
                        // gives 5 + 5.
                        c = roll = MathUtil.randomRange(0, 24);
                        if (c < 9) {
                            a = 9; b = c + 1;
                        } else if (c < 16) {
                            a = 8; b = c - 9 + 2;
                        } else if (c < 21) {
                            a = 7; b = c - 16 + 3;
                        } else if (c < 24) {
                            a = 6; b = c - 21 + 4;
                        } else {
                            a = 5; b = c - 24 + 5;
                        }
                        c = a + b;
                        break;
                    case 2:
                        // Each c is weighted by its units digit, and b runs from 1 up to that
                        // digit, so c - b never borrows and a + b never carries. Multiples of 10
                        // get weight 0 and are never chosen. For example, c = 12 has weight 2:
                        // ring 0 gives b = 2, a = 10, and ring 1 gives b = 1, a = 11.
                        for (sum = 0, roll = low1; roll < high1; roll++) {
                            sum += roll % 10;
                        }
                        ring = MathUtil.randomRange(0, sum - 1);
                        tmp3 = 0;
                        for (roll = low1; roll < high1; roll++) {
                            if (ring < (tmp3 += roll % 10)) {
                                c = roll; b = tmp3 - ring; a = c - b; break;
                            }
                        }
                        break;
                    case 3:
                        // Only c of 20 and above count, weighted by 9 - units digit. b runs from
                        // units digit + 1 to 9, so c - b borrows. For example, c = 21 has weight
                        // 8, and b goes from 2 (a = 19) to 9 (a = 12).
                        for (sum = 0, roll = low1; roll < high1; roll++) {
                            tmp3 = 9 - roll % 10;
                            if (roll - roll % 10 > 10) {
                                sum += tmp3;
                            }
                        }
                        ring = MathUtil.randomRange(0, sum - 1);
                        tmp3 = 0;
                        for (roll = low1; roll < high1; roll++) {
                            tmp4 = 9 - roll % 10;
                            if (roll - roll % 10 > 10) {
                                tmp3 += tmp4;
                            }
                            if (ring < tmp3) {
                                c = roll; b = 10 - (tmp3 - ring); a = c - b; break;
                            }
                        }
                        break;
                    case 4:
                        // Two-digit c from 20 up, with a two-digit b no larger than c / 2 and a
                        // units digit no larger than c's, so no borrow occurs. For c = 24: half is
                        // 12 and the units width is 5, giving weight 0 * 5 + min(5, 3) = 3. The
                        // offsets 0, 1 and 2 give b = 10, 11 and 12, with a = 14, 13 and 12.
                        for (sum = 0, roll = low1 <= 20 ? 20 : low1; roll < high1; roll++) {
                            tmp3 = roll / 2;
                            sum += (tmp4 = (roll % 10 + 1) * (tmp3 / 10 - 1)) + (roll % 10 + 1 < tmp3 % 10 + 1 ? roll % 10 + 1 : tmp3 % 10 + 1);
                        }
                        ring = MathUtil.randomRange(0, sum - 1);
                        tmp3 = 0;
                        for (roll = low1 <= 20 ? 20 : low1; roll < high1; roll++) {
                            tmp4 = roll / 2;
                            tmp5 = roll % 10 + 1;
                            tmp6 = tmp5 * (tmp4 / 10 - 1) + (tmp5 < tmp4 % 10 + 1 ? tmp5 : tmp4 % 10 + 1);
                            if (ring < (tmp3 += tmp6)) {
                                c = roll; innerRing = ring - (tmp3 - tmp6); b = (innerRing / tmp5 + 1) * 10 + innerRing % tmp5; a = c - b; break;
                            }
                        }
                        break;
                    case 5:
                        // As in kind 4, but b's units digit exceeds c's, so the subtraction
                        // borrows. A units digit of 9 gives weight 0, so the division by tmp5 = 0
                        // is never reached. For c = 31: weight 0 + max(0, 5 - 1) = 4, giving b =
                        // 12 to 15 and a = 19 to 16.
                        for (sum = 0, roll = low1 <= 20 ? 20 : low1; roll < high1; roll++) {
                            tmp3 = roll / 2;
                            sum += (tmp4 = (9 - roll % 10) * (tmp3 / 10 - 1)) + (0 > tmp3 % 10 - roll % 10 ? 0 : tmp3 % 10 - roll % 10);
                        }
                        ring = MathUtil.randomRange(0, sum - 1);
                        tmp3 = 0;
                        for (roll = low1 <= 20 ? 20 : low1; roll < high1; roll++) {
                            tmp4 = roll / 2;
                            tmp5 = 9 - roll % 10;
                            tmp6 = tmp5 * (tmp4 / 10 - 1) + (0 > tmp4 % 10 - roll % 10 ? 0 : tmp4 % 10 - roll % 10);
                            if (ring < (tmp3 += tmp6)) {
                                c = roll; innerRing = ring - (tmp3 - tmp6); b = (innerRing / tmp5 + 1) * 10 + innerRing % tmp5 + roll % 10 + 1; a = c - b; break;
                            }
                        }
                        break;
                    case 6:
                        // Six equally likely small products: 0 or 1 times a random 1 to 9, or the
                        // fixed 2 * 2, 2 * 3, 2 * 4 and 3 * 3.
                        switch (roll = MathUtil.randomRange(0, 5)) {
                            case 0: a = 0; b = MathUtil.randomRange(1, 9); break;
                            case 1: a = 1; b = MathUtil.randomRange(1, 9); break;
                            case 2: a = 2; b = 2; break;
                            case 3: a = 2; b = 3; break;
                            case 4: a = 2; b = 4; break;
                            case 5: a = 3; b = 3; break;
                        }
                        c = a * b;
                        break;
                    case 7:
                        // Counts single-digit pairs a ≤ b ≤ 9 with a product in [low1, high1],
                        // then picks one by index. For variant 4 (10 to 33): a = 2 gives b = 5 to
                        // 9, a = 3 gives b = 4 to 9, a = 4 gives b = 4 to 8, and a = 5 gives b = 5
                        // to 6, 18 pairs in all.
                        roll = 2;
                        while (low1 / roll > 9) {
                            roll++;
                        }
                        tmp3 = roll;
                        while (high1 / tmp3 > tmp3) {
                            tmp4 = low1 / tmp3 + (low1 % tmp3 == 0 ? 0 : 1);
                            tmp5 = tmp3 > tmp4 ? tmp3 : tmp4;
                            tmp6 = 9 < high1 / tmp3 ? 9 : high1 / tmp3;
                            sum += tmp6 - tmp5 + 1;
                            tmp3++;
                        }
                        ring = MathUtil.randomRange(0, sum - 1);
                        sum = 0;
                        roll = 2;
                        while (low1 / roll > 9) {
                            roll++;
                        }
                        tmp3 = roll;
                        while (high1 / tmp3 > tmp3) {
                            tmp4 = low1 / tmp3 + (low1 % tmp3 == 0 ? 0 : 1);
                            tmp5 = tmp3 > tmp4 ? tmp3 : tmp4;
                            tmp6 = 9 < high1 / tmp3 ? 9 : high1 / tmp3;
                            if (ring < (sum += tmp6 - tmp5 + 1)) {
                                a = tmp3;
                                b = tmp5 + (ring - (sum - (tmp6 - tmp5 + 1)));
                                c = a * b;
                                break;
                            }
                            tmp3++;
                        }
                        break;
                    case 8:
                        // A single-digit a times a two-digit b, with a product in [low1, high1].
                        // For variant 6 (10 to 39): a = 2 gives b = 10 to 19 and a = 3 gives b =
                        // 10 to 13. a = 4 stops the loop because 39 / 4 = 9, leaving 14 pairs.
                        ring = 0;
                        tmp3 = 2;
                        while (high1 / tmp3 > 9) {
                            tmp4 = low1 / tmp3 + (low1 % tmp3 == 0 ? 0 : 1);
                            tmp5 = 10 > tmp4 ? 10 : tmp4;
                            ring += high1 / tmp3 - tmp5 + 1;
                            tmp3++;
                        }
                        innerRing = MathUtil.randomRange(0, ring - 1);
                        ring = 0;
                        for (tmp3 = 2; high1 / tmp3 > 9; tmp3++) {
                            tmp4 = low1 / tmp3 + (low1 % tmp3 == 0 ? 0 : 1);
                            tmp5 = 10 > tmp4 ? 10 : tmp4;
                            if (innerRing < (ring += high1 / tmp3 - tmp5 + 1)) {
                                a = tmp3;
                                b = tmp5 + (innerRing - (ring - (high1 / tmp3 - tmp5 + 1)));
                                c = a * b;
                                break;
                            }
                        }
                        break;
                }

                // Kinds 0 to 5 become a + b = c or c - a = b, and kinds 6 to 8 become a * b = c or
                // c / a = b. Each time the operand order is chosen at random.
                if (patternKind <= 5) {
                    if (MathUtil.randomRange(0, 1) == 0) {
                        operatorIndex = 0;
                        resultValue = c;
                        if (MathUtil.randomRange(0, 1) == 0) {
                            firstValue = a;
                            secondValue = b;
                        } else {
                            firstValue = b;
                            secondValue = a;
                        }
                    } else {
                        operatorIndex = 1;
                        firstValue = c;
                        if (MathUtil.randomRange(0, 1) == 0) {
                            secondValue = a;
                            resultValue = b;
                        } else {
                            secondValue = b;
                            resultValue = a;
                        }
                    }
                } else if (MathUtil.randomRange(0, 1) == 0) {
                    operatorIndex = 2;
                    resultValue = c;
                    if (MathUtil.randomRange(0, 1) == 0) {
                        firstValue = a;
                        secondValue = b;
                    } else {
                        firstValue = b;
                        secondValue = a;
                    }
                } else {
                    operatorIndex = 3;
                    firstValue = c;
                    if (MathUtil.randomRange(0, 1) == 0) {
                        secondValue = a;
                        resultValue = b;
                    } else {
                        secondValue = b;
                        resultValue = a;
                    }
                    // never divide by zero
                    if (secondValue == 0) {
                        tmp3 = resultValue;
                        resultValue = secondValue;
                        secondValue = tmp3;
                    }
                }
                // With a zero result, a different operator can also make the equation true (0 * 7
                // = 0 and 0 / 7 = 0), so the operator is not hidden. A zero first value is hidden
                // as itself, otherwise the second value.
                if (resultValue == 0) {
                    if (MathUtil.randomRange(0, 1) == 0) {
                        hiddenItem = firstValue == 0 ? 0 : 2;
                    } else {
                        hiddenItem = 3;
                    }
                } else if (secondValue == 1) {
                    switch (MathUtil.randomRange(0, 2)) {
                        case 0: hiddenItem = 0; break;
                        case 1: hiddenItem = 2; break;
                        case 2: hiddenItem = 3; break;
                    }
                } else if (firstValue == 2 && secondValue == 2 && (operatorIndex == 0 || operatorIndex == 2)) {
                    switch (MathUtil.randomRange(0, 2)) {
                        case 0: hiddenItem = 0; break;
                        case 1: hiddenItem = 2; break;
                        case 2: hiddenItem = 3; break;
                    }
                } else if (firstValue == 4 && secondValue == 2 && (operatorIndex == 1 || operatorIndex == 3)) {
                    switch (MathUtil.randomRange(0, 2)) {
                        case 0: hiddenItem = 0; break;
                        case 1: hiddenItem = 2; break;
                        case 2: hiddenItem = 3; break;
                    }
                } else {
                    hiddenItem = MathUtil.randomRange(0, 3);
                }
                firstDisplay = firstValue;
                operatorDisplay = operatorIndex;
                secondDisplay = secondValue;
                resultDisplay = resultValue;
                puzzleMode = hiddenItem;
                if (puzzleMode == 1) {
                    answerIndex = operatorDisplay;
                } else {
                    // wrong choices keep the tens digit and change the units digit
                    answerIndex = MathUtil.randomRange(0, 3);
                    candidateValues[answerIndex] = valueAt(puzzleMode);
                    tmp3 = candidateValues[answerIndex] / 10;
                    tmp4 = candidateValues[answerIndex] % 10;
                    candidateValues[(answerIndex + 1) % 4] = 10 * tmp3 + (tmp4 + MathUtil.randomRange(1, 3)) % 10;
                    candidateValues[(answerIndex + 2) % 4] = 10 * tmp3 + (tmp4 + MathUtil.randomRange(4, 6)) % 10;
                    candidateValues[(answerIndex + 3) % 4] = 10 * tmp3 + (tmp4 + MathUtil.randomRange(7, 9)) % 10;
                }
                // The new equation starts one screen width away and slides in during state 5.
                slideOffset = screenWidth;
                GameState.nextState = 5;
                break;
            case 5:
                // Moves a quarter width per frame. With width 240 it reaches 180, 120, 60 and then
                // 0, where it clamps and opens the choice.
                slideOffset -= GameState.screenWidth / 4;
                if (slideOffset <= 0) {
                    slideOffset = 0;
                    Pacer.cursor = 0;
                    MenuScreen3.selectedIndex = -1;
                    GameState.nextState = 6;
                }
                break;
            case 6:
                MenuScreen3.handleSelect(MenuScreen3.leftKey, 4);
                if (KeyState.pressed[5] || KeyState.pressed[13]) {
                    // A confirm by key 5 or by key 13, including the one set by a touch in render,
                    // is judged against answerIndex.
                    if (MenuScreen3.checkSelected(answerIndex)) {
                        GameState.nextState = 7;
                    } else {
                        GameState.nextState = 8;
                    }
                }
                break;
            case 7:
            case 8:
                if (MenuScreen3.tickInterval()) {
                    GameState.nextState = 9;
                }
                break;
            case 9:
                // Slide-out grows geometrically: 0 becomes 1, then 4, 16, 64 and so on, each times
                // four. The 0 check is needed because shifting 0 would never grow. Once the offset
                // reaches screenWidth, the next equation is built.
                if (slideOffset >= screenWidth) {
                    slideOffset = screenWidth;
                    GameState.nextState = 4;
                } else {
                    slideOffset <<= 2;
                    if (slideOffset == 0) {
                        slideOffset = 1;
                    }
                }
                break;
        }
        // Key flags are consumed on every frame, so a confirm set by render counts for one init
        // pass only.
        KeyState.clear();
    }

    public final void onExit() {
        // Leaving during play, past state 2, switches to screen 22.
        if (GameState.state > 2) {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    /**
     * First layout pass, run at loading step 20. Besides the metrics, it resets the pacer, fills
     * the operator labels and seeds elapsedTime.
     */
    private void initLayout() {
        centerY = GameState.screenHeight / 3;
        digitWidth = GameState.resources.measureZeroText(3, 3);
        barHeight = 2 * GameState.resources.setTextToOne(3);
        barBorder = 1;
        // With width 240 and a digit width of 10, the centres are 80, 100, 120, 140 and 160.
        firstX = GameState.screenWidth / 2 - 4 * digitWidth;
        secondX = GameState.screenWidth / 2 - 2 * digitWidth;
        thirdX = GameState.screenWidth / 2;
        equalsX = GameState.screenWidth / 2 + 2 * digitWidth;
        resultX = GameState.screenWidth / 2 + 4 * digitWidth;
        boxHeight = GameState.resources.setTextToOne(3) + 4;
        // The box covers two digits plus 4 px, enough for any value up to 99.
        boxWidth = 2 * GameState.resources.measureZeroText(3, 3) + 4;
        panelY = GameState.screenHeight * 2 / 3;
        panelHeight = 2 * GameState.resources.setTextToOne(3);
        // Cells are square, and the four of them are centred. For example, a panel height of 24 on
        // width 240 gives gridLeft 72.
        cellWidth = panelHeight;
        gridLeft = (GameState.screenWidth - cellWidth * 4) / 2;
        gridTextX = gridLeft + cellWidth / 2;
        gridTextY = panelY + (panelHeight - GameState.resources.setTextToOne(3)) / 2;
        screenWidth = GameState.screenWidth;
        Pacer.reset();
        slideOffset = screenWidth;
        String[] ops = operatorLabels;
        ops[0] = "+";
        ops[1] = "-";
        ops[2] = "*";
        ops[3] = "/";
        elapsedTime = MenuScreen3.countdownStart;
    }

    /**
     * Repeats the metrics of initLayout once text set 3 is loaded. Pacer, labels and elapsedTime
     * stay as initLayout left them.
     */
    private void relayoutPanel() {
        centerY = GameState.screenHeight / 3;
        digitWidth = GameState.resources.measureZeroText(3, 3);
        barHeight = 2 * GameState.resources.setTextToOne(3);
        barBorder = 1;
        firstX = GameState.screenWidth / 2 - 4 * digitWidth;
        secondX = GameState.screenWidth / 2 - 2 * digitWidth;
        thirdX = GameState.screenWidth / 2;
        equalsX = GameState.screenWidth / 2 + 2 * digitWidth;
        resultX = GameState.screenWidth / 2 + 4 * digitWidth;
        boxHeight = GameState.resources.setTextToOne(3) + 4;
        boxWidth = 2 * GameState.resources.measureZeroText(3, 3) + 4;
        panelY = GameState.screenHeight * 2 / 3;
        panelHeight = 2 * GameState.resources.setTextToOne(3);
        cellWidth = panelHeight;
        gridLeft = (GameState.screenWidth - cellWidth * 4) / 2;
        gridTextX = gridLeft + cellWidth / 2;
        gridTextY = panelY + (panelHeight - GameState.resources.setTextToOne(3)) / 2;
        // Uses the cached screenWidth that initLayout sets, so initLayout must run first, as
        // loading steps 20 and 40 ensure.
        slideOffset = screenWidth;
    }
}
