/*
 * Shows an end-of-round results screen: a win/loss statistics bar, a score that counts up, a rank
 * badge, then optional badge and text pages before switching to another scene. update loads
 * strings, sprites and sounds, sizes the layout, and writes the score and rank to SaveData when
 * the score reaches the stored record for the current slot; onHide releases those sprites and nine
 * sounds. init drives a state machine: each call copies nextPhase into phase and runs that phase's
 * timers, sounds and input checks, while render draws whatever the current phase needs. Phases 0
 * to 4 share the results layout, phase 6 shows badges, and phases 7 and 5 show a scrolling text
 * page.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen2 extends Panel
{
    private String title;
    private int fontHeight;
    /**
     * Copied from nextPhase at the start of each init call, so render sees a phase change only
     * after the following init.
     */
    private int phase;
    private int nextPhase;
    private long timer;
    private int shownValue;
    private int step;
    private int winPercent;
    private Sprite circleStarSprite;
    private Sprite letterGradeSprite;
    private boolean waiting;
    private long startTime;
    /**
     * Stays -1 unless update finds a new record, in which case it holds the speed band of the
     * record being replaced.
     */
    private int recordRank = -1;
    private int stage;
    private int counter;
    private int barHeight;
    private int rowGap;
    private int barWidth;

    private int scrollStep;

    public ResultScreen2()
    {
        super(38);
    }

    public final void onHide()
    {
        circleStarSprite = null;
        letterGradeSprite = null;
        SoundManager.unloadSound(24);
        SoundManager.unloadSound(30);
        SoundManager.unloadSound(22);
        SoundManager.unloadSound(25);
        SoundManager.unloadSound(26);
        SoundManager.unloadSound(27);
        SoundManager.unloadSound(28);
        SoundManager.unloadSound(29);
        SoundManager.unloadSound(12);
    }

    public final void onExit()
    {
    }

    public final void update()
    {
        title = GameState.resources.getString(25);
        circleStarSprite = (Sprite)GameState.resources.getObject(40);
        letterGradeSprite = (Sprite)GameState.resources.getObject(39);
        fontHeight = GameState.resources.setTextToOne(4);

        // With fontHeight 10 the bar is 70 high with 10-pixel row gaps.
        barHeight = fontHeight * 7;
        rowGap = fontHeight;
        // shrink the statistics bar when the screen leaves too little room below it
        int freeSpace = GameState.screenHeight - barHeight - fontHeight - 6 - MessageBar.getDefaultHeight() - fontHeight - 2;
        if (freeSpace < 65)
        {
            // Compact layout: with fontHeight 10, barHeight becomes 10*9/2+1 = 46 and rowGap 5.
            barHeight = fontHeight * 9 / 2 + 1;
            rowGap = fontHeight >> 1;
        }

        // timer is also phase 0's delay counter, so it must start at zero here.
        timer = 0L;
        shownValue = 0;
        step = 1;
        // A negative score is raised to zero so the count-up and the record check below work from
        // zero or more.
        if (GameState.score < 0)
            GameState.score = 0;

        winPercent = 0;
        if (GameState.wins + GameState.losses > 0)
            winPercent = GameState.wins * 100 / (GameState.wins + GameState.losses);

        // Each world holds 3 stages of 3 levels. World 1, stage 2, level 0 gives slot 9+6+0 = 15,
        // scaled by intSize for the int and used directly for the rank byte. This assumes stage
        // and level indices below 3.
        if (GameState.score >= SaveData.readInt(
                SaveData.trainingRecords + SaveData.intSize * (
                GameState.currentLevel * 3 * 3 +
                GameState.variant * 3 +
                GameState.selectedChoice)))
        {
            // Uses >= above, so an equal score also counts as a record and overwrites the stored
            // rank.
            recordRank = Pacer.speedBand(SaveData.readInt(
                SaveData.trainingRecords + SaveData.intSize * (
                    GameState.currentLevel * 3 * 3 +
                    GameState.variant * 3 +
                    GameState.selectedChoice)));

            SaveData.writeInt(
                SaveData.trainingRecords +
                        SaveData.intSize * (
                                GameState.currentLevel * 3 * 3 +
                                GameState.variant * 3 +
                                GameState.selectedChoice),
                        GameState.score);

            SaveData.writeByte(SaveData.trainingRanks +
                (GameState.currentLevel * 3 * 3 +
                 GameState.variant * 3 +
                 GameState.selectedChoice),
                     GameState.rank);

            // Flushes the updated record and rank to persistent storage right away.
            SaveData.syncRecordStore(true);
        }

        String s = GameState.resources.getString(69);
        // Width of the score label text, used in render for the line under the label.
        barWidth = GameState.resources.setText(3, s);
        stage = 0;
        counter = 0;

        SoundManager.preloadSound(24);
        SoundManager.preloadSound(30);
        SoundManager.preloadSound(22);
        SoundManager.preloadSound(25);
        SoundManager.preloadSound(26);
        SoundManager.preloadSound(27);
        SoundManager.preloadSound(28);
        SoundManager.preloadSound(29);
        SoundManager.preloadSound(12);
    }

    public final void render(Graphics g)
    {
        int barTop;
        int firstRowY;
        int secondRowY;
        int thirdRowY;

        if (phase <= 4)
        {
            HudPainter.drawBackgroundFrame(g, GameState.currentLevel + 1);
            g.setColor(Palette.colorsPrimary[GameState.currentLevel * 2]);
            g.fillRect(0, 0, GameState.screenWidth, fontHeight + 6);
            GameState.resources.drawText(4, 0, g, title, GameState.screenWidth >> 1, fontHeight + 6 >> 1, 3);

            // Starts the bar half a line below the title strip; with fontHeight 10 that is 16+5 =
            // 21, giving rows at 31, 51 and 71.
            barTop = fontHeight + 6 + (fontHeight >> 1);
            g.setColor(Palette.colorsPrimary[GameState.currentLevel * 2 + 1]);
            g.fillRect(0, barTop, GameState.screenWidth, barHeight);
            g.setColor(0xffffff);
            g.fillRect(0, barTop + 1, GameState.screenWidth, 1);
            g.fillRect(0, barTop + barHeight - 2, GameState.screenWidth, 1);

            firstRowY = barTop + rowGap;
            // Labels sit 15 pixels left of the quarter-width mark; the matching values are drawn
            // at three-quarter width.
            GameState.resources.drawText(4, 0, g, GameState.resources.getString(66), (GameState.screenWidth >> 1) - (GameState.screenWidth >> 2) - 15, firstRowY, 0);

            secondRowY = firstRowY + rowGap + fontHeight;
            GameState.resources.drawText(4, 0, g, GameState.resources.getString(67), (GameState.screenWidth >> 1) - (GameState.screenWidth >> 2) - 15, secondRowY, 0);

            thirdRowY = secondRowY + rowGap + fontHeight;
            GameState.resources.drawText(4, 0, g, GameState.resources.getString(68), (GameState.screenWidth >> 1) - (GameState.screenWidth >> 2) - 15, thirdRowY, 0);

            GameState.resources.drawValue(4, 3, g, GameState.wins, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2), firstRowY, 24);
            GameState.resources.drawValue(4, 3, g, GameState.losses, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2), secondRowY, 24);
            GameState.resources.drawValue(4, 3, g, winPercent, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2), thirdRowY, 24);
            GameState.resources.drawText(4, 3, g, "%", (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2) + 1, thirdRowY, 0);

            int barBottom = barTop + barHeight;
            int freeHeight = GameState.screenHeight - (MessageBar.getDefaultHeight() + barBottom);
            // Vertical middle of the space between the statistics bar and the message bar; the
            // score and rank badge are centred on it.
            int centerY = barBottom + (freeHeight >> 1);

            if (phase >= 1)
            {
                GameState.resources.drawText(3, 1, g, GameState.resources.getString(69), GameState.screenWidth >> 2, centerY - (fontHeight >> 1), 33);
                // shownValue is the animated count from phase 1, not the final score until that
                // phase ends.
                GameState.resources.drawValue(3, 2, g, shownValue, GameState.screenWidth >> 2, centerY + (fontHeight >> 1), 17);
                g.setColor(Palette.colorsPrimary[GameState.currentLevel * 2]);
                // One-pixel line under the score label, centred on the quarter-width mark.
                g.fillRect((GameState.screenWidth >> 2) - (barWidth >> 1), centerY, barWidth, 1);
            }

            // While waiting is true (the first second of phase 2), the badge stays hidden.
            if (phase >= 2 && !waiting)
            {
                // Rank 0 shows circle-star frame 1 alone; any other rank shows circle-star frame 0
                // with letter-grade frame rank-1.
                if (GameState.rank == 0)
                {
                    circleStarSprite.frame = 1;
                    circleStarSprite.drawFrame(g, 1, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2), centerY, 0, 0, 0);
                }
                else
                {
                    circleStarSprite.frame = 0;
                    circleStarSprite.drawFrame(g, 0, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2), centerY, 0, 0, 0);
                    letterGradeSprite.drawFrame(g, GameState.rank - 1, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2), centerY, 0, 0, 0);
                }
            }
        }
        else if (phase == 5 || phase == 7)
        {
            HudPainter.drawBackgroundFrame(g, GameState.currentLevel + 1);
            g.setColor(Palette.colorsPrimary[GameState.currentLevel * 2]);
            g.fillRect(0, 0, GameState.screenWidth, fontHeight + 6);
            GameState.resources.drawText(4, 0, g, title, GameState.screenWidth >> 1, fontHeight + 6 >> 1, 3);
            HudPainter.drawPanel(g, 10, fontHeight * 3,
                    GameState.screenWidth - 20,
                    GameState.screenHeight - fontHeight * 4 - MessageBar.getDefaultHeight() - 5);

            int panelHeight = GameState.screenHeight - fontHeight * 4 - MessageBar.getDefaultHeight();
            // Draws the text page at string index MenuScreen3.cursorX inside the panel, starting
            // at scrollStep.
            if (GameState.resources.drawWrappedText(2, 1, g,
                    GameState.resources.getString(MenuScreen3.cursorX),
                    GameState.screenWidth >> 1,
                    fontHeight * 3 + (panelHeight >> 1),
                    GameState.screenWidth - 20,
                    GameState.screenHeight - fontHeight * 4 - MessageBar.getDefaultHeight() - 5,
                    scrollStep, true) > 0)
            {
                // Any other phase leaves scrollStep untouched.
                scrollStep++;
            }
            else
            {
                scrollStep = 0;
            }
        }
        else if (phase == 6)
        {
            HudPainter.drawBackgroundFrame(g, GameState.currentLevel + 1);
            g.setColor(Palette.colorsPrimary[GameState.currentLevel * 2]);
            g.fillRect(0, 0, GameState.screenWidth, fontHeight + 6);
            GameState.resources.drawText(4, 0, g, title, GameState.screenWidth >> 1, fontHeight + 6 >> 1, 3);
            MenuScreen3.drawBadges(g);
        }

        MessageBar.tick();
        MessageBar.paint(g);
        // Blinks the prompt: shown only in the second half of each 800 ms cycle, and from phase 3
        // on, which includes phases 5 to 7.
        if (phase >= 3 && GameState.currentTime % 800L > 400L)
        {
            String s = GameState.resources.getString(228);
            GameState.resources.drawTextWrapped(2, 1, g, s, GameState.screenWidth >> 1, GameState.screenHeight - MessageBar.getDefaultHeight() - 1, 33);
        }
    }

    public final void init()
    {
        phase = nextPhase;
        switch (phase)
        {
            case 0:
                timer += GameState.frameDelta;
                // Holds the statistics alone for just over two seconds; the count-up sound plays
                // only when there is a score to count.
                if (timer > 2000L)
                {
                    timer = 0L;
                    nextPhase = 1;
                    if (GameState.score > 0)
                        SoundManager.playSound(30);
                }
                break;
            case 1:
                // The step grows each call, so after n calls shownValue is n(n+1)/2; a score of
                // 100 is reached on the 14th call (105) and then clamped to 100.
                shownValue += step;
                step++;
                // Any key skips the animation straight to the final score.
                if (shownValue >= GameState.score || KeyState.anyPressed())
                {
                    SoundManager.stopSound();
                    shownValue = GameState.score;
                    nextPhase = 2;
                    SoundManager.playSound(24);
                    startTime = GameState.currentTime;
                    waiting = true;
                    // Clears input so the skip key is not seen again by later phases.
                    KeyState.clear();
                    return;
                }
                break;
            case 2:
                if (waiting)
                {
                    // One-second pause after the count-up before the rank badge appears.
                    if (GameState.currentTime - startTime > 1000L)
                    {
                        waiting = false;
                        return;
                    }
                }
                else
                {
                    // Stage 0 plays its sound once, stage 1 waits one second and plays a sound
                    // chosen by rank, and stage 2, reached only when recordRank exceeds the rank,
                    // waits another second and plays sound 12.
                    if (stage == 0)
                    {
                        SoundManager.playSound(22);
                        stage = 1;
                    }
                    else if (stage == 1)
                    {
                        counter += GameState.frameDelta;
                        if (counter >= 1000)
                        {
                            stage = 2;
                            // With recordRank still at -1, any non-negative rank skips stage 2 and
                            // its sound.
                            if (recordRank <= GameState.rank)
                                stage = 3;

                            counter = 0;
                            // Ranks 4 and 5 share a sound; rank values outside 0 to 5 play none.
                            switch (GameState.rank)
                            {
                                case 0:
                                    SoundManager.playSound(29);
                                    break;
                                case 1:
                                    SoundManager.playSound(28);
                                    break;
                                case 2:
                                    SoundManager.playSound(27);
                                    break;
                                case 3:
                                    SoundManager.playSound(26);
                                    break;
                                case 4:
                                case 5:
                                    SoundManager.playSound(25);
                                    break;
                            }
                        }
                    }
                    else if (stage == 2)
                    {
                        counter += GameState.frameDelta;
                        if (counter >= 1000)
                        {
                            stage = 3;
                            SoundManager.playSound(12);
                        }
                    }

                    // timer was reset when phase 0 ended and is untouched in phase 1, so this
                    // measures time since the badge appeared; phase 3 follows once stage 3 is
                    // reached and more than two seconds have passed.
                    timer += GameState.frameDelta;
                    if (stage >= 3 && timer > 2000L)
                    {
                        timer = 0L;
                        nextPhase = 3;
                    }
                }
                break;
            case 3:
                // timer is zero on entry because phase 2 reset it; the increment and nextPhase
                // make the dialog open only once.
                if (timer == 0L)
                {
                    MessageBar.showDialog(1, "");
                    timer++;
                    nextPhase = 4;
                    return;
                }
                break;
            case 4:
                if (KeyState.anyPressed() || TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight))
                {
                    // On a key or a tap anywhere: new badges lead to phase 6; otherwise a saved
                    // flag equal to 1 switches to scene 19 directly and any other value leads to
                    // the text page in phase 7.
                    if (MenuScreen3.awardBadges())
                        nextPhase = 6;
                    else if (SaveData.saveBuffer[SaveData.instructionsOff] == 1)
                        SceneManager.game.switchTo(19, true, true);
                    else
                        nextPhase = 7;

                    // Input is cleared after each transition so the same press does not also
                    // advance the next phase.
                    KeyState.clear();
                    TapRegion.clearTouch();
                    return;
                }
                break;
            case 5:
                if (KeyState.anyPressed() || TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight))
                {
                    SceneManager.game.switchTo(19, true, true);
                    KeyState.clear();
                    TapRegion.clearTouch();
                    return;
                }
                break;
            case 6:
                if (KeyState.anyPressed() || TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight))
                {
                    if (SaveData.saveBuffer[SaveData.instructionsOff] == 1)
                        SceneManager.game.switchTo(19, true, true);
                    else
                        nextPhase = 7;

                    KeyState.clear();
                    TapRegion.clearTouch();
                    return;
                }
                break;
            case 7:
                // Shows the string after the page text in the message bar, restarts scrolling and
                // moves to phase 5, which renders the page and waits for input.
                MessageBar.show(GameState.resources.getString(MenuScreen3.cursorX + 1));
                scrollStep = 0;
                nextPhase = 5;
                break;
        }
    }

    public final void onShow()
    {
    }

    public final boolean isDone()
    {
        // Always false, so this screen ends only through its own scene switch to 19.
        return false;
    }
}
