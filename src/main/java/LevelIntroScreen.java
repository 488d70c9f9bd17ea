/*
 * Runs a results sequence as a small state machine: enter2 copies pendingState into state once per
 * tick and acts on it, and render draws whatever state is current. update must run first, because
 * it loads the title, icons and row height, lays out the panel, computes winPercent and may save
 * the score. The results path waits, counts the score up, pauses, plays rating sounds and then
 * waits for input. Input then leads to the options view (6), the text pages (7 then 5), or a
 * switch to screen 19. handleInput drops the icon references again.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Result screen: a title strip, three stat rows with a percentage, a counted-up score with
 * rating icons, then follow-up text pages before switching to screen 19.
 */
public final class LevelIntroScreen extends GameScene {
    private String title; // title text drawn in the header strip.
    private BitmapFont primaryIcon; // base rating icon drawn beside the score.
    private BitmapFont secondaryIcon; // overlay rating icon picked by the rating value.
    private int shownValue; // score currently displayed while counting up.
    private int valueStep; // per-tick increment, grows by 1 every tick.
    private int stepTimer; // ms elapsed in the sound sequence of state 2.
    private int panelHeight; // height of the stats panel.
    private int rowOffset; // vertical spacing between stacked result rows.
    private int barWidth; // width of the underline below the score label.
    private int winPercent; // first stat as a percentage of the first two stats.
    private int rowHeight; // line height read from the resources.
    private int blinkCount; // position passed to the scrolling text, advanced while it has more.
    private int state; // current substate of the sequence.
    /**
     * Every transition is written here rather than to state, so it takes effect at the start of
     * the next enter2 call.
     */
    private int pendingState; // substate applied on the next update.
    private int stepIndex; // sub-phase of the sound sequence in state 2.
    private long stateTimer; // generic millisecond timer used by several substates.
    private boolean waiting; // true while pausing right after the count finished.
    private long waitStart; // timestamp captured when waiting started.

    public LevelIntroScreen() {
        super(38);
    }

    public final void update() {
        title = GameState.resources.getText(25);
        primaryIcon = (BitmapFont) GameState.resources.getResource(41);
        secondaryIcon = (BitmapFont) GameState.resources.getResource(40);
        rowHeight = GameState.resources.getValue(4);
        // Roomy layout uses seven rows for the panel and one full row between stat rows; with
        // rowHeight 16 that gives panelHeight 112 and rowOffset 16.
        panelHeight = rowHeight * 7;
        rowOffset = rowHeight;
        // Fall back to compact row spacing when too little space is left below the panel.
        if (298 - panelHeight - rowHeight - 6 - BottomBar.getMaxHeight() - rowHeight - 2 < 65) {
            // Compact layout: with rowHeight 16 this gives 16*9/2+1 = 73 and a half-row offset of
            // 8. The check above would choose it when, for example, the bottom bar is 100 high:
            // 298-112-16-6-100-16-2 = 46, which is less than 65.
            panelHeight = rowHeight * 9 / 2 + 1;
            rowOffset = rowHeight >> 1;
        }
        stateTimer = 0L;
        shownValue = 0;
        valueStep = 1;
        // Clamping to zero keeps both the count-up target and any saved score non-negative.
        if (GameState.hintCount < 0) {
            GameState.hintCount = 0;
        }
        winPercent = 0;
        // The guard avoids dividing by zero when both stats are 0, in which case winPercent stays
        // 0. For example, 3 and 1 give 300/4 = 75.
        if (GameState.selectedCard + GameState.lives > 0) {
            winPercent = GameState.selectedCard * 100 / (GameState.selectedCard + GameState.lives);
        }
        // Store the score and rating for the current slot when it matches or beats the saved one.
        if (GameState.hintCount >= SaveData.getInt(SaveData.intSlotBase + SaveData.levelCount * (GameState.difficultyLevel * 3 * 3 + GameState.languageIndex * 3 + GameState.fontHeight))) {
            // The slot index is difficultyLevel*9 + languageIndex*3 + fontHeight, so 1, 2, 0 gives
            // 15. The int slot is also scaled by levelCount and the byte slot is not. Because the
            // test is >=, an equal score still overwrites the stored rating.
            SaveData.setInt(SaveData.intSlotBase + SaveData.levelCount * (GameState.difficultyLevel * 3 * 3 + GameState.languageIndex * 3 + GameState.fontHeight), GameState.hintCount);
            SaveData.setByte(SaveData.byteSlotBase + (GameState.difficultyLevel * 3 * 3 + GameState.languageIndex * 3 + GameState.fontHeight), GameState.timeLeft);
            // The record is persisted only after both setters have run, so the score and its
            // rating are stored together.
            SaveData.saveOrLoad(true);
        }
        // The label is measured with font 3, the same font render uses for it, so the underline
        // matches the text width.
        barWidth = GameState.resources.measureText(3, GameState.resources.getText(69));
        // These resets make state 2 start its sound sequence from the first sound.
        stepIndex = 0;
        stepTimer = 0;
    }

    public final boolean isDone() {
        return false;
    }

    /**
     * Once these are null, render in state 2 or later needs update to run again before it draws
     * the rating icons.
     */
    public final void handleInput() {
        primaryIcon = null;
        secondaryIcon = null;
    }

    public final void resume2() {
    }

    public final void exit() {
    }

    /**
     * States 0 to 4 draw the results panel, states 5 and 7 draw a framed scrolling text page, and
     * state 6 draws the options view. The bottom bar and the blinking prompt are handled after the
     * branch, so they appear in every state.
     */
    public final void render(Graphics graphics) {
        if (state <= 4) {
            UiDrawer.drawBackdrop(graphics, GameState.difficultyLevel + 1);
            graphics.setColor(Palette.themeColors[GameState.difficultyLevel * 2]);
            graphics.fillRect(0, 0, 240, rowHeight + 6);
            GameState.resources.drawText(4, 0, graphics, title, 120, rowHeight + 6 >> 1, 3);
            // The panel starts half a row below the header strip; with rowHeight 16 that is 22 + 8
            // = 30.
            int top = rowHeight + 6 + (rowHeight >> 1);
            graphics.setColor(Palette.themeColors[GameState.difficultyLevel * 2 + 1]);
            graphics.fillRect(0, top, 240, panelHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, top + 1, 240, 1);
            graphics.fillRect(0, top + panelHeight - 2, 240, 1);
            GameState.resources.drawText(4, 0, graphics, GameState.resources.getText(66), 45, top + rowOffset, 0);
            // Consecutive stat rows are rowOffset + rowHeight apart, so each row sits one line
            // height plus the offset below the previous one.
            GameState.resources.drawText(4, 0, graphics, GameState.resources.getText(67), 45, top + 2 * rowOffset + rowHeight, 0);
            GameState.resources.drawText(4, 0, graphics, GameState.resources.getText(68), 45, top + 3 * rowOffset + 2 * rowHeight, 0);
            GameState.resources.drawNumber(4, 3, graphics, GameState.selectedCard, 180, top + rowOffset, 24);
            GameState.resources.drawNumber(4, 3, graphics, GameState.lives, 180, top + 2 * rowOffset + rowHeight, 24);
            GameState.resources.drawNumber(4, 3, graphics, winPercent, 180, top + 3 * rowOffset + 2 * rowHeight, 24);
            // The percent sign goes one pixel to the right of the x used for the number.
            GameState.resources.drawText(4, 3, graphics, "%", 181, top + 3 * rowOffset + 2 * rowHeight, 0);
            int freeSpace = 298 - (BottomBar.getMaxHeight() + panelHeight + top);
            // contentY is the middle of the gap between the panel and the bottom bar. For example,
            // with top 30, panelHeight 112 and a bar height of 100, the gap is 56 and contentY is
            // 30 + 112 + 28 = 170.
            int contentY = top + (panelHeight + (freeSpace >> 1));
            if (state >= 1) {
                GameState.resources.drawText(3, 1, graphics, GameState.resources.getText(69), 60, contentY - (rowHeight >> 1), 33);
                GameState.resources.drawNumber(3, 2, graphics, shownValue, 60, contentY + (rowHeight >> 1), 17);
                graphics.setColor(Palette.themeColors[GameState.difficultyLevel * 2]);
                graphics.fillRect(60 - (barWidth >> 1), contentY, barWidth, 1);
            }
            // The icons stay hidden during the one-second pause after counting. A rating of 0
            // draws only frame set 1 of the primary icon. Any other rating overlays secondary
            // frame timeLeft-1 on primary frame 0, so a rating of 3 uses secondary frame 2.
            if (state >= 2 && !waiting) {
                if (GameState.timeLeft == 0) {
                    primaryIcon.currentPage = 1;
                    primaryIcon.drawFrameSet(graphics, 1, 180, contentY, 0, 0, 0);
                } else {
                    primaryIcon.currentPage = 0;
                    primaryIcon.drawFrameSet(graphics, 0, 180, contentY, 0, 0, 0);
                    secondaryIcon.drawFrameSet(graphics, GameState.timeLeft - 1, 180, contentY, 0, 0, 0);
                }
            }
        } else if (state == 5 || state == 7) {
            UiDrawer.drawBackdrop(graphics, GameState.difficultyLevel + 1);
            graphics.setColor(Palette.themeColors[GameState.difficultyLevel * 2]);
            graphics.fillRect(0, 0, 240, rowHeight + 6);
            GameState.resources.drawText(4, 0, graphics, title, 120, rowHeight + 6 >> 1, 3);
            UiDrawer.fillFramedRect(graphics, 10, rowHeight * 3, 220, 298 - rowHeight * 4 - BottomBar.getMaxHeight() - 5);
            if (GameState.resources.drawScrollText(2, 1, graphics, GameState.resources.getText(GameView.targetX), 120, rowHeight * 3 + (298 - rowHeight * 4 - BottomBar.getMaxHeight() >> 1), 220, 298 - rowHeight * 4 - BottomBar.getMaxHeight() - 5, blinkCount, true) > 0) {
                blinkCount++;
            } else {
                // Whenever the scroll call returns zero or less, blinkCount falls back to 0, so
                // the text restarts from its first position.
                blinkCount = 0;
            }
        } else if (state == 6) {
            UiDrawer.drawBackdrop(graphics, GameState.difficultyLevel + 1);
            graphics.setColor(Palette.themeColors[GameState.difficultyLevel * 2]);
            graphics.fillRect(0, 0, 240, rowHeight + 6);
            GameState.resources.drawText(4, 0, graphics, title, 120, rowHeight + 6 >> 1, 3);
            GameView.drawOptions(graphics);
        }
        // The bottom bar is advanced from render, so it animates once per drawn frame whatever the
        // state.
        BottomBar.tick();
        BottomBar.render(graphics);
        // From state 3 on, the prompt is shown during the later 400 ms of each 800 ms cycle.
        if (state >= 3 && GameState.lastFrameMs % 800L > 400L) {
            GameState.resources.drawBlink(2, 1, graphics, GameState.resources.getText(153), 120, 298 - BottomBar.getMaxHeight() - 1, 33);
        }
    }

    public final void enter2() {
        state = pendingState;
        switch (state) {
            case 0:
                // stateTimer accumulates GameState.startTimeMs each tick, and counting starts
                // after 2 s. The counting sound plays only when there is a positive score to
                // count.
                stateTimer += GameState.startTimeMs;
                if (stateTimer > 2000L) {
                    stateTimer = 0L;
                    pendingState = 1;
                    if (GameState.hintCount > 0) {
                        SoundPlayer2.playSound(30);
                    }
                }
                break;
            case 1:
                // Because the step grows each tick, the shown values run 1, 3, 6, 10, 15, 21. With
                // hintCount 20 the sixth tick reaches 21 and is clamped down to 20.
                shownValue += valueStep;
                valueStep++;
                // Count up with a growing step; a key press skips to the final value.
                if (shownValue >= GameState.hintCount || KeyState.hasInput()) {
                    // The looping count sound is stopped before the finish sound. KeyState.clear
                    // consumes the press that skipped the count, so later states do not see it.
                    SoundPlayer2.stopSound();
                    shownValue = GameState.hintCount;
                    pendingState = 2;
                    SoundPlayer2.playSound(24);
                    waitStart = GameState.lastFrameMs;
                    waiting = true;
                    KeyState.clear();
                }
                break;
            case 2:
                if (waiting) {
                    // While waiting, the break leaves the case before stateTimer is advanced, so
                    // the 2 s timer below starts only after the pause ends.
                    if (GameState.lastFrameMs - waitStart > 1000L) {
                        waiting = false;
                        break;
                    }
                } else {
                    // Play one sound, then after a second a closing sound chosen by the rating.
                    if (stepIndex == 0) {
                        SoundPlayer2.playSound(22);
                        stepIndex = 1;
                    } else if (stepIndex == 1) {
                        // After 1 s the closing sound is chosen by rating: 0 plays 29, 1 plays 28,
                        // 2 plays 27, 3 plays 26, and 4 or 5 play 25. Any other rating plays
                        // nothing, and stepIndex 2 prevents a repeat.
                        stepTimer = (int) (stepTimer + GameState.startTimeMs);
                        if (stepTimer >= 1000 && stepIndex == 1) {
                            stepIndex = 2;
                            switch (GameState.timeLeft) {
                                case 0:
                                    SoundPlayer2.playSound(29);
                                    break;
                                case 1:
                                    SoundPlayer2.playSound(28);
                                    break;
                                case 2:
                                    SoundPlayer2.playSound(27);
                                    break;
                                case 3:
                                    SoundPlayer2.playSound(26);
                                    break;
                                case 4:
                                case 5:
                                    SoundPlayer2.playSound(25);
                                    break;
                            }
                        }
                    }
                    // This timer runs alongside the sound steps, having stayed 0 since state 0
                    // reset it. State 3 follows about one second after the closing sound, whatever
                    // stepIndex has reached.
                    stateTimer += GameState.startTimeMs;
                    if (stateTimer > 2000L) {
                        stateTimer = 0L;
                        pendingState = 3;
                    }
                }
                break;
            case 3:
                // State 2 leaves stateTimer at 0, and incrementing it here means the message is
                // shown once before moving on to state 4.
                if (stateTimer == 0L) {
                    BottomBar.showMessage(1, "");
                    stateTimer++;
                    pendingState = 4;
                }
                break;
            case 4:
                // Any key, or a tap anywhere on the 240x298 area, continues. If applyResults
                // returns true, the options view (6) follows. Otherwise a save byte of 1 at
                // activeSlot leaves for screen 19, and any other value goes to the text pages
                // through state 7.
                if (KeyState.hasInput() || TouchInput.isTapped(0, 0, 240, 298)) {
                    if (GameView.applyResults()) {
                        pendingState = 6;
                    } else if (SaveData.saveBuffer[SaveData.activeSlot] == 1) {
                        Engine.app.switchScreen(19, true, true);
                    } else {
                        pendingState = 7;
                    }
                    // Both input sources are cleared so the same press does not also count in the
                    // next state.
                    KeyState.clear();
                    TouchInput.clear();
                }
                break;
            case 5:
                if (KeyState.hasInput() || TouchInput.isTapped(0, 0, 240, 298)) {
                    Engine.app.switchScreen(19, true, true);
                    KeyState.clear();
                    TouchInput.clear();
                }
                break;
            case 6:
                if (KeyState.hasInput() || TouchInput.isTapped(0, 0, 240, 298)) {
                    if (SaveData.saveBuffer[SaveData.activeSlot] == 1) {
                        Engine.app.switchScreen(19, true, true);
                    } else {
                        pendingState = 7;
                    }
                    KeyState.clear();
                    TouchInput.clear();
                }
                break;
            case 7:
                // This is a one-tick setup: the bottom bar gets the text after entry targetX and
                // the scroll restarts. State 5 then shows page targetX and waits for input before
                // switching to screen 19.
                BottomBar.showText(GameState.resources.getText(GameView.targetX + 1));
                blinkCount = 0;
                pendingState = 5;
                break;
        }
    }

    public final void reset() {
    }
}
