/*
 * Shows the result of a test and stores it in a saved history. update takes the four
 * GameState.scores, appends a history slot to SaveData.saveBuffer, and sets up the layout, sprites
 * and particle effects. init runs a state machine from state 0 to 5, one step per call: the bars
 * grow, badges may be shown, an arrow blinks, the previous stored average animates toward the new
 * one, and a reaction message appears before the buffer is synced and the scene goes back. render
 * draws whatever state names, and in the last stages it also moves the particles. Each transition
 * is written to nextState and takes effect at the next init.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends Panel {
    /**
     * This is the shared height that all bars grow toward, in score units; each bar shows the
     * smaller of this and its own score, so the bars stop at different heights.
     */
    private int animValue;
    /**
     * This step is added to animValue on each state 0 call and rises by 1 each time, so animValue
     * runs 1, 3, 6, 10 and so on.
     */
    private int animStep;
    private int barHeight;
    private int barWidth;
    /**
     * This is the width derived from the text "1000". When barWidth is narrowed below it, render
     * moves the labels into a legend and drops the filled boxes above the bars.
     */
    private int fullBarWidth;
    private int barGap;
    private int barX;
    private int barY;
    private int panelTop;
    private int panelHeight;
    private int shownValue;
    private int maxValue;
    private int targetSum;
    private int currentSum;
    private int unitsPerPixel;
    private int displayedTotal;
    /**
     * States 3, 4 and 5 reuse this counter, as a blink timer, as a call count and as a run-once
     * flag. It is reset to 0 at each hand-over.
     */
    private int stepCounter;
    /**
     * currentValue is the previous stored average, targetValue is the new one, and deltaValue is
     * the part of the change shown so far on the right of the panel.
     */
    private int currentValue;
    private int targetValue;
    private int deltaValue;
    /**
     * particleTimer counts render calls between rounds of TrailEffect.playAnimation; spawnCounter
     * spaces out particle restarts.
     */
    private int particleTimer;
    private int spawnCounter;
    private int rankCode;
    private int lineHeight;
    private int labelHeight;
    /**
     * This is the distance from the bottom of the screen to the chart's x axis.
     */
    private int chartBottomOffset;
    /**
     * state drives both render and init; nextState holds the transition chosen in init until the
     * next call copies it.
     */
    private int state;
    private int nextState;
    private String[] labels;
    private TrailEffect[] particles;

    public ResultScreen() {
        super(39);
    }

    public final void update() {
        animValue = 0;
        animStep = 1;
        nextState = 0;
        SoundManager.playSound(30);
        maxValue = 0;
        // maxValue starts as the largest of the four scores and is the end point of the bar
        // animation.
        for (int i = 0; i < 4; i++) {
            if (maxValue < GameState.scores[i]) {
                maxValue = GameState.scores[i];
            }
        }
        // The scale is score units per pixel, and bar height is score / unitsPerPixel. Scores are
        // floored at 1000 so small results do not fill the chart. With screenHeight 320 the
        // divisor is 160 - 20 = 140, giving 1000 / 140 = 7 and a full axis of 142 pixels.
        if (maxValue > 1000) {
            unitsPerPixel = maxValue / ((GameState.screenHeight >> 1) - 20);
        } else {
            maxValue = 1000;
            unitsPerPixel = 1000 / ((GameState.screenHeight >> 1) - 20);
        }
        lineHeight = GameState.resources.setTextToOne(4);
        labelHeight = GameState.resources.setTextToOne(2);
        labels = new String[4];
        labels[0] = GameState.resources.getString(53);
        labels[1] = GameState.resources.getString(54);
        labels[2] = GameState.resources.getString(55);
        labels[3] = GameState.resources.getString(56);
        // append the current result to the history, dropping the oldest entry when full
        if (SaveData.saveBuffer[SaveData.testCount] < 8) {
            // While fewer than 8 results are stored, the count grows by one and names the new
            // slot.
            SaveData.saveBuffer[SaveData.testCount]++;
        } else {
            // History slots are 5 bytes each, at testHistory + 5 * n for n = 1..8. When all 8 are
            // used, slots 2..8 move down to 1..7 (7 * 5 = 35 bytes) and the count stays at 8, so
            // the new entry overwrites slot 8.
            System.arraycopy(SaveData.saveBuffer, SaveData.testHistory + 10, SaveData.saveBuffer, SaveData.testHistory + 5, 35);
        }
        // Copies the four current values held at testHistory + 0..3 into the newest slot. Its fifth
        // byte is cleared here and set to the average further down.
        SaveData.saveBuffer[SaveData.testHistory + SaveData.saveBuffer[SaveData.testCount] * 5 + 0] = SaveData.saveBuffer[SaveData.testHistory + 0];
        SaveData.saveBuffer[SaveData.testHistory + SaveData.saveBuffer[SaveData.testCount] * 5 + 1] = SaveData.saveBuffer[SaveData.testHistory + 1];
        SaveData.saveBuffer[SaveData.testHistory + SaveData.saveBuffer[SaveData.testCount] * 5 + 2] = SaveData.saveBuffer[SaveData.testHistory + 2];
        SaveData.saveBuffer[SaveData.testHistory + SaveData.saveBuffer[SaveData.testCount] * 5 + 3] = SaveData.saveBuffer[SaveData.testHistory + 3];
        SaveData.saveBuffer[SaveData.testHistory + SaveData.saveBuffer[SaveData.testCount] * 5 + 4] = 0;
        // currentSum averages the four bytes at testHistory + 0..3 into the fifth byte of the
        // slot. targetSum totals the four scores, which state 0 counts up to in displayedTotal.
        targetSum = 0;
        currentSum = 0;
        for (int i = 0; i < 4; i++) {
            currentSum += SaveData.saveBuffer[SaveData.testHistory + i];
            targetSum += GameState.scores[i];
        }
        displayedTotal = 0;
        SaveData.saveBuffer[SaveData.testHistory + SaveData.saveBuffer[SaveData.testCount] * 5 + 4] = (byte)(currentSum / 4);
        stepCounter = 0;
        // targetValue is the average just stored. currentValue becomes the average in the previous
        // slot, or 0 for the first result, and state 4 animates between the two.
        currentValue = targetValue = SaveData.saveBuffer[SaveData.testHistory + SaveData.saveBuffer[SaveData.testCount] * 5 + 4];
        if (SaveData.saveBuffer[SaveData.testCount] > 1) {
            currentValue = SaveData.saveBuffer[SaveData.testHistory + (SaveData.saveBuffer[SaveData.testCount] - 1) * 5 + 4];
        } else {
            currentValue = 0;
        }
        // Five particle effects are created, and playAnimation is called once for each before use.
        particles = new TrailEffect[5];
        particleTimer = 0;
        for (int i = 0; i < 5; i++) {
            TrailEffect.playAnimation(i);
            particles[i] = new TrailEffect(i % 4, i);
        }
        // Bar width is the value setText returns for "1000" plus 4. barGap splits what the four
        // bars and 34 pixels of margin leave into six parts. If that value were 30 on a 240-pixel
        // screen, barWidth is 34 and barGap is (240 - 170) / 6 = 11.
        fullBarWidth = barWidth = GameState.resources.setText(2, "1000") + 4;
        barGap = (GameState.screenWidth - (barWidth * 4 + 14 + 6 + 14)) / 6;
        // The shift binds after the subtraction, so this caps barWidth at (screenWidth - 52) / 4
        // and sets the gap to 2; on a 176-pixel screen the cap is 31.
        if (GameState.screenWidth - 52 >> 2 < barWidth) {
            barWidth = GameState.screenWidth - 52 >> 2;
            barGap = 2;
        }
        // Subtracts the stacked header and label lines and the chart height (1000 / unitsPerPixel
        // plus screenHeight / 6) from the screen height. It then halves the rest to centre the
        // block and adds labelHeight + 4 for the labels below the axis.
        chartBottomOffset = (GameState.screenHeight - (labelHeight + 4 + lineHeight + 6 + lineHeight * 2 + (lineHeight >> 1) + (labelHeight + (labelHeight >> 1)) * 2) - (1000 / unitsPerPixel + GameState.screenHeight / 6)) / 2 + labelHeight + 4;
        // Centres the panel used by states 3 to 5 in the space between the header band (lineHeight
        // + 6) and the default MessageBar height.
        int freeHeight = GameState.screenHeight - (lineHeight + 6 + MessageBar.getDefaultHeight());
        panelHeight = lineHeight + 4 + labelHeight + 4 + 98 + 2;
        this.panelTop = (freeHeight - panelHeight >> 1) + lineHeight + 6;
        // The sprites are shared through GameState and are loaded and initialised only on first
        // use, so later results reuse them.
        if (GameState.chipSprite == null) {
            GameState.chipSprite = (Sprite)GameState.resources.getObject(15);
            GameState.chipSprite.init();
        }
        if (GameState.digitSprite == null) {
            GameState.digitSprite = (Sprite)GameState.resources.getObject(1);
            GameState.digitSprite.init();
        }
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
        MessageBar.reset();
    }

    public final void onShow() {
    }

    public final void render(Graphics graphics) {
        // The background, header band and title are drawn in every state before the part that
        // depends on the state.
        HudPainter.drawBackgroundFrame(graphics, GameState.currentLevel + 1);
        graphics.setColor(Palette.colorsPrimary[GameState.currentLevel * 2]);
        graphics.fillRect(0, 0, GameState.screenWidth, lineHeight + 6);
        GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(71), GameState.screenWidth >> 1, lineHeight + 6 >> 1, 3);
        if (state <= 1) {
            // Draws axes only: no grid and no x labels, and five y ticks labelled with chipSprite
            // frames. The axis height matches the floor of 1000 units at the current scale.
            drawChart(graphics, 21, GameState.screenHeight - chartBottomOffset, GameState.screenWidth - 38, 1000 / unitsPerPixel, false, true, 0, 5, 0, GameState.screenHeight / 6, false, -1, 1, "", "", GameState.chipSprite);
            for (int i = 0; i < 4; i++) {
                shownValue = animValue > GameState.scores[i] ? GameState.scores[i] : animValue;
                graphics.setColor(Palette.colorsSecondary[i << 1]);
                barHeight = shownValue / unitsPerPixel;
                barX = 21 + barGap + (barWidth + barGap) * i;
                // The outlined bar rests on the axis line drawn at y + 1; a score of 700 at 7
                // units per pixel gives a bar 100 pixels high.
                barY = GameState.screenHeight - chartBottomOffset - barHeight + 1;
                graphics.fillRect(barX, barY, barWidth, barHeight);
                graphics.setColor(0);
                graphics.drawRect(barX, barY, barWidth, barHeight);
                if (fullBarWidth == barWidth) {
                    graphics.setColor(Palette.colorsSecondary[(i << 1) + 1]);
                    graphics.fillRect(barX, barY - labelHeight - 2 - 1, barWidth, labelHeight + 2);
                    graphics.setColor(0);
                    graphics.drawRect(barX, barY - labelHeight - 2 - 1, barWidth, labelHeight + 2);
                }
                GameState.resources.drawValue(2, 1, graphics, shownValue, barX + (barWidth >> 1), barY - 1, 33);
                if (fullBarWidth == barWidth) {
                    GameState.resources.drawText(2, 1, graphics, labels[i], barX + (barWidth >> 1), GameState.screenHeight - chartBottomOffset + 2, 17);
                } else {
                    // In the narrow layout the labels form a two-by-two legend, with odd bars in
                    // the right column and bars 2 and 3 on the second row, each beside a 6-pixel
                    // colour swatch.
                    int labelX = 21 + 2 * barGap;
                    if (i % 2 != 0) {
                        labelX = (GameState.screenWidth >> 1) + 14 + 3 + 4 + 2 * barGap;
                    }
                    int labelY = lineHeight * 3 + 6 + (lineHeight >> 1);
                    if (i > 1) {
                        labelY += labelHeight + (labelHeight >> 1);
                    }
                    graphics.setColor(Palette.colorsSecondary[i << 1]);
                    graphics.fillRect(labelX, labelY, 6, labelHeight);
                    graphics.setColor(0);
                    graphics.drawRect(labelX, labelY, 6, labelHeight);
                    GameState.resources.drawText(2, 1, graphics, labels[i], labelX + 7, labelY + (labelHeight >> 1), 6);
                }
            }
            // The prompt blinks and is visible only while currentTime % 800 is above 400.
            if (GameState.currentTime % 800L > 400L) {
                String blinkText = GameState.resources.getString(228);
                GameState.resources.drawText(2, 1, graphics, blinkText, GameState.screenWidth >> 1, GameState.screenHeight - 1, 33);
            }
            GameState.resources.drawText(4, 3, graphics, GameState.resources.getString(24), GameState.screenWidth * 2 / 5 + 5, lineHeight * 2 + 6, 17);
            GameState.resources.drawValue(4, 2, graphics, displayedTotal, GameState.screenWidth - 4, lineHeight * 2 + 6, 9);
        } else if (state != 3 && state != 4 && state != 5) {
            // State 2 shows the badges from MenuScreen3, with the blinking prompt raised above the
            // MessageBar, and keeps the bar ticking.
            if (state == 2) {
                HudPainter.drawBackgroundFrame(graphics, GameState.currentLevel + 1);
                graphics.setColor(Palette.colorsPrimary[GameState.currentLevel * 2]);
                graphics.fillRect(0, 0, GameState.screenWidth, lineHeight + 6);
                GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(71), GameState.screenWidth >> 1, lineHeight + 6 >> 1, 3);
                MenuScreen3.drawBadges(graphics);
                if (GameState.currentTime % 800L > 400L) {
                    String blinkText = GameState.resources.getString(228);
                    GameState.resources.drawText(2, 1, graphics, blinkText, GameState.screenWidth >> 1, GameState.screenHeight - MessageBar.getDefaultHeight() - 1, 33);
                }
                MessageBar.tick();
                MessageBar.paint(graphics);
            }
        } else {
            // States 3 to 5 share a panel holding a title, the previous average at the left
            // quarter and, from state 4 on, the animated new value at the right quarter.
            graphics.setColor(13816530);
            graphics.fillRect(0, panelTop, GameState.screenWidth, panelHeight);
            graphics.setColor(16359737);
            graphics.fillRect(0, panelTop + 1, GameState.screenWidth, lineHeight + 2);
            graphics.setColor(14642688);
            graphics.drawLine(0, panelTop, GameState.screenWidth, panelTop);
            graphics.drawLine(0, panelTop + panelHeight, GameState.screenWidth, panelTop + panelHeight);
            graphics.setColor(16777215);
            graphics.drawLine(0, panelTop + 1, GameState.screenWidth, panelTop + 1);
            graphics.drawLine(0, panelTop + panelHeight - 1, GameState.screenWidth, panelTop + panelHeight - 1);
            GameState.resources.drawText(4, 1, graphics, GameState.resources.getString(72), GameState.screenWidth >> 1, panelTop + 3, 17);
            if (state >= 3) {
                drawPercent(graphics, GameState.screenWidth >> 2, panelTop + (panelHeight >> 1) + 1, currentValue);
            }
            if (state >= 4) {
                // When the average did not rise, the right value uses drawPercent. When it rose,
                // it is drawn inline with the first drawText argument 4 instead of 2 and is raised
                // by about half a line.
                if (currentValue >= targetValue) {
                    drawPercent(graphics, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2), panelTop + (panelHeight >> 1) + 1, currentValue + deltaValue);
                } else {
                    int bonusX = (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2);
                    int bonusY = panelTop + (panelHeight >> 1) - (lineHeight >> 1) + 2;
                    int bonusValue = currentValue + deltaValue;
                    GameState.digitSprite.drawFrame(graphics, 0, bonusX, panelTop + (panelHeight >> 1), 0, 0, 0);
                    GameState.digitSprite.drawFrame(graphics, 3 + bonusValue / 10, bonusX, panelTop + (panelHeight >> 1), 0, 0, 0);
                    GameState.resources.drawText(4, 1, graphics, new StringBuffer().append("").append(bonusValue > 0 ? bonusValue + 1 : 0).append("%").toString(), bonusX, bonusY, 17);
                }
            }
            // The MessageBar advances only in state 5 but is painted in all of states 3 to 5.
            if (state >= 5) {
                MessageBar.tick();
            }
            MessageBar.paint(graphics);
            // In state 3 the arrow blinks, drawn only when stepCounter is a multiple of 3.
            if (state != 3 || stepCounter % 3 == 0) {
                GameState.arrowSprite.frame = 0;
                GameState.arrowSprite.drawFrame(graphics, 2, GameState.screenWidth >> 1, panelTop + (panelHeight >> 1), 0, 0, 0);
            }
            if (GameState.currentTime % 800L > 400L) {
                String blinkText = GameState.resources.getString(228);
                GameState.resources.drawText(2, 1, graphics, blinkText, GameState.screenWidth >> 1, panelTop + panelHeight - 1, 33);
            }
            // Particles run only while deltaValue is positive, that is, while an upward change is
            // shown.
            if (deltaValue > 0) {
                // Clearing the sign bit keeps each remainder non-negative, so spawnX falls in
                // 151..601 and spawnY in 33..65.
                int spawnX = ((MathUtil.random.nextInt() & 2147483647) % 1801 + 0 >> 2) + 150 + 1;
                int spawnY = ((MathUtil.random.nextInt() & 2147483647) % 65 + 0 >> 1) + 32 + 1;
                spawnCounter++;
                // A finished particle restarts only after more than 4 calls since the last
                // restart, and resetting the counter limits this to one particle per call. The
                // last argument is true about one time in four.
                for (int idx = 0; idx < 5; idx++) {
                    if (particles[idx].finished && spawnCounter > 4) {
                        particles[idx].init(spawnX, spawnY, (MathUtil.random.nextInt() & 2147483647) % 4 + 0 == 0);
                        spawnCounter = 0;
                    }
                    particles[idx].update();
                }
                // On every 7th call, playAnimation runs again for all five effects.
                if (++particleTimer > 6) {
                    particleTimer = 0;
                    for (int idx = 0; idx < 5; idx++) {
                        TrailEffect.playAnimation(idx);
                    }
                }
                for (int idx = 0; idx < 5; idx++) {
                    particles[idx].render(graphics);
                }
            }
        }
    }

    public final void init() {
        state = nextState;
        switch (state) {
            case 0:
                // With maxValue 1000 and targetSum 2000, the first call makes animStep 2 and adds
                // 2000 * 2 / 1000 = 4 to displayedTotal.
                animValue += animStep;
                animStep++;
                displayedTotal += targetSum * animStep / maxValue;
                // Any key ends the growth early. On finishing, both counters snap to their end
                // values so the chart shows the exact scores.
                if (displayedTotal < targetSum && animValue < maxValue && !KeyState.anyPressed()) {
                    break;
                }
                displayedTotal = targetSum;
                animValue = maxValue;
                nextState = 1;
                SoundManager.playSound(24);
                KeyState.clear();
                return;
            case 1:
                // Any key, or a touch anywhere on the screen, moves on; awardBadges decides
                // whether badge state 2 is shown or skipped.
                if (!KeyState.anyPressed() && !TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight)) {
                    break;
                }
                if (MenuScreen3.awardBadges()) {
                    nextState = 2;
                } else {
                    nextState = 3;
                }
                // Input is cleared at each hand-over so the same press does not also end the next
                // state.
                KeyState.clear();
                TapRegion.clearTouch();
                return;
            case 2:
                if (!KeyState.anyPressed() && !TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight)) {
                    break;
                }
                MessageBar.reset();
                nextState = 3;
                KeyState.clear();
                TapRegion.clearTouch();
                return;
            case 3:
                // Waits up to 11 calls, or less if there is a key press or touch, while the arrow
                // blinks.
                if (stepCounter <= 10 && !KeyState.anyPressed() && !TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight)) {
                    stepCounter++;
                    return;
                }
                SoundManager.playSound(12);
                nextState = 4;
                // animTime is reset so that state 4 starts its 3000-unit timeline from 0.
                GameState.animTime = 0;
                stepCounter = 0;
                KeyState.clear();
                TapRegion.clearTouch();
                return;
            case 4:
                if (currentValue + deltaValue != targetValue && !KeyState.anyPressed() && !TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight)) {
                    stepCounter++;
                    // deltaValue grows linearly with animTime up to 3000, using the time from
                    // before this call's frameDelta is added. Going from 40 to 60 at animTime 1500
                    // gives 20 * 1500 / 3000 = 10, so 50 is shown. A fall gives a negative delta,
                    // truncated toward zero.
                    deltaValue = (targetValue - currentValue) * GameState.animTime / 3000;
                    GameState.animTime = (int)(GameState.animTime + GameState.frameDelta);
                    // Once animTime is clamped at 3000, the delta reaches the full change and the
                    // equality test then ends the state; any input jumps there at once.
                    if (GameState.animTime > 3000) {
                        GameState.animTime = 3000;
                        return;
                    }
                    break;
                }
                deltaValue = targetValue - currentValue;
                nextState = 5;
                stepCounter = 0;
                KeyState.clear();
                TapRegion.clearTouch();
                return;
            case 5: {
                int level;
                // The stepCounter test makes the sound, reaction and icon happen only on the first
                // call in state 5.
                if (stepCounter == 0) {
                    // The sound level is (targetValue - 1) / 20 clamped to 0..4. An average of 45
                    // gives 44 / 20 = 2 and plays sound 9; an average of 0 gives 0, because Java
                    // integer division truncates toward zero.
                    if ((level = (targetValue - 1) / 20) < 0) {
                        level = 0;
                    } else if (level > 4) {
                        level = 4;
                    }
                    SoundManager.playSound(7 + level);
                    rankCode = MenuScreen3.pickReaction(currentValue, targetValue);
                    if (MessageBar.isIdle()) {
                        MessageBar.showDialog(2, GameState.resources.getString(rankCode));
                    } else {
                        MessageBar.show(GameState.resources.getString(rankCode));
                    }
                    // The icon follows the change: a rise over 10 gives 1, a rise of 1 to 10 gives
                    // 2, a fall over 5 gives 5, a fall of 1 to 5 gives 4, and no change gives 3.
                    if (targetValue - currentValue > 10) {
                        MessageBar.setIcon(1);
                    } else if (targetValue - currentValue > 0) {
                        MessageBar.setIcon(2);
                    } else if (currentValue - targetValue > 5) {
                        MessageBar.setIcon(5);
                    } else if (currentValue - targetValue > 0) {
                        MessageBar.setIcon(4);
                    } else {
                        MessageBar.setIcon(3);
                    }
                    stepCounter++;
                }
                if (!KeyState.anyPressed() && !TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight)) {
                    break;
                }
                // Leaving waits for input, and the buffer updated in update is synced before the
                // scene goes back.
                SaveData.syncRecordStore(true);
                SceneManager.game.goBack(true);
                KeyState.clear();
                TapRegion.clearTouch();
                break;
            }
        }
    }

    /**
     * Draws chart axes that end in small arrow marks, with an optional grid and optional tick
     * labels. The vertical axis runs from y + 1 up to y - height - topPad, and the horizontal one
     * runs to x + width + rightPad. width is divided by xDivisions and height by yDivisions
     * whenever those parts are drawn, so the counts must then be non-zero; render passes
     * xDivisions 0 with drawGrid and drawXLabels false.
     */
    private static void drawChart(Graphics graphics, int x, int y, int width, int height, boolean drawXLabels, boolean drawYLabels, int xDivisions, int yDivisions, int rightPad, int topPad, boolean drawGrid, int xLabelBase, int yLabelStyle, String xLabel, String yLabel, Sprite sprite) {
        int rightX = x + width + rightPad;
        int topY = y - height - topPad;
        // The grid is a white fill with lines at each division and single black points where rows
        // and columns cross.
        if (drawGrid) {
            graphics.setColor(16777215);
            graphics.fillRect(x, y - height - 2, width + 3, height + 2);
            graphics.setColor(11331071);
            for (int col = 0; col <= xDivisions; col++) {
                graphics.drawLine(x + 1 + width / xDivisions * col, y - 1, x + 1 + width / xDivisions * col, y - height - 1);
            }
            for (int row = 0; row <= yDivisions; row++) {
                graphics.setColor(11331071);
                graphics.drawLine(x + 1, y - 1 - height / yDivisions * row, x + width, y - 1 - height / yDivisions * row);
                graphics.setColor(0);
                for (int col = 0; col <= xDivisions; col++) {
                    graphics.drawLine(x + 1 + width / xDivisions * col, y - 1 - height / yDivisions * row, x + 1 + width / xDivisions * col, y - 1 - height / yDivisions * row);
                }
            }
        }
        graphics.setColor(0);
        graphics.drawLine(x - 1, y + 1, x - 1, topY);
        graphics.drawLine(x - 1, y + 1, rightX, y + 1);
        graphics.drawLine(rightX - 1, y, rightX - 1, y + 2);
        graphics.drawLine(rightX - 2, y - 1, rightX - 2, y + 3);
        graphics.drawLine(x - 2, topY + 1, x, topY + 1);
        graphics.drawLine(x - 3, topY + 2, x + 1, topY + 2);
        graphics.setColor(9348032);
        if (drawXLabels) {
            for (int col = 0; col <= xDivisions; col++) {
                graphics.fillRect(x + 1 + col * (width / xDivisions), y + 3, 1, 2);
                if (xLabelBase >= 0) {
                    GameState.resources.drawValue(2, 1, graphics, xLabelBase + col, x + 1 + col * (width / xDivisions), y + 6, 17);
                }
            }
            GameState.resources.drawText(4, 1, graphics, xLabel, rightX + 1, y + 1, 6);
        }
        if (drawYLabels) {
            for (int row = 0; row <= yDivisions; row++) {
                graphics.fillRect(x - 4, y - 1 - row * (height / yDivisions), 2, 1);
                if (row > 0) {
                    // Row 0 gets no label. Style 1 draws sprite frame 10 - row, so five divisions
                    // use frames 9 down to 5. Style 2 prints 20, 40 and so on up to 20 *
                    // yDivisions.
                    if (yLabelStyle == 1) {
                        sprite.drawFrame(graphics, 10 - row, x - 4 - 1 - 7, y - 1 - row * (height / yDivisions), 0, 0, 0);
                    } else if (yLabelStyle == 2) {
                        GameState.resources.drawValue(2, 1, graphics, 20 + (row - 1) * 20, x - 4 - 1, y - row * (height / yDivisions), 10);
                    }
                }
            }
            GameState.resources.drawText(4, 1, graphics, yLabel, x - 1, topY - 1, 33);
        }
    }

    /**
     * Draws sprite frames 0 and 3 + percent / 10 at the point, then the text, which shows percent
     * + 1 for positive values and 0 otherwise; 45 gives frame 7 and "46%".
     */
    private static void drawPercent(Graphics graphics, int x, int y, int percent) {
        GameState.digitSprite.drawFrame(graphics, 0, x, y, 0, 0, 0);
        GameState.digitSprite.drawFrame(graphics, 3 + percent / 10, x, y, 0, 0, 0);
        GameState.resources.drawText(2, 1, graphics, new StringBuffer().append("").append(percent > 0 ? percent + 1 : 0).append("%").toString(), x, y, 17);
    }

    public final void onExit() {
    }
}
