/*
 * Shows a line chart of the saved test results with a title bar, a selector for six views and an
 * intro message. update computes a layout scaled from a 176 by 204 px reference, loads the six
 * view labels and starts in view 5, which overlays series 0 to 3 with a legend; views 0 to 4 show
 * one series plus a box with its latest value. init dismisses the message, cycles the view left or
 * right and leaves through the soft button the previous screen selected, while render draws the
 * view held in GameState.state.
 */
import javax.microedition.lcdui.Graphics;

public final class StatsScreen extends Panel
{
    /**
     * Horizontal spacing between successive entries: the screen width divided by testSlotCount +
     * 1.
     */
    private int columnWidth;
    private int chartLeft;
    private int chartScale;
    private int chartBottom;
    private int pointX;
    private int pointY;
    private int prevX;
    private int prevY;
    private int dotSize;
    /**
     * Dot radius; points are drawn as dots chartPadding * 2 px wide.
     */
    private int chartPadding;
    private int pointLeft;
    private int selStart;
    private int selEnd;
    private int labelWidth;
    private int fontHeight;
    private int smallFontHeight;
    private int digitWidth;
    private int markerSize;
    private int tickWidth;
    /**
     * 1 once update has run; render draws nothing without it, and leaving sets it back to 0.
     */
    private int ready;
    /**
     * 0 while the intro message shows; the first key or tap sets 1 and dismisses it.
     */
    private int stage;
    /**
     * Legend anchors as (x, y) pairs for series 0 to 3, in a 2 by 2 grid at 1/7 and 4/7 of the
     * width below the chart.
     */
    private final int[] buttonPositions = new int[8];
    private String[] labels = new String[6];

    public StatsScreen()
    {
        super(40);
    }

    public final void update()
    {
        columnWidth = GameState.screenWidth / (SaveData.testSlotCount + 1);
        // Reference layout scaled to the screen: at 240 by 320, chartLeft is 22 * 240 / 176 + 5 =
        // 35 and chartBottom is 150 * 320 / 204 = 235.
        chartLeft = 22 * GameState.screenWidth / 176 + 5;
        chartBottom = 150 * GameState.screenHeight / 204;
        chartScale = chartBottom - 2 * GameState.resources.setTextToOne(4) - 28;
        chartPadding = 3;
        pointLeft = chartLeft - chartPadding + 1;
        dotSize = chartPadding << 1;
        markerSize = 3;
        tickWidth = 7;

        int gap = (GameState.screenHeight - chartBottom) / 3;
        int top = 12 + GameState.screenHeight / 30;

        buttonPositions[0] = GameState.screenWidth / 7;
        buttonPositions[1] = chartBottom + top;
        buttonPositions[2] = GameState.screenWidth * 4 / 7;
        buttonPositions[3] = chartBottom + top;
        buttonPositions[4] = GameState.screenWidth / 7;
        buttonPositions[5] = chartBottom + top + gap;
        buttonPositions[6] = GameState.screenWidth * 4 / 7;
        buttonPositions[7] = chartBottom + top + gap;

        fontHeight = GameState.resources.setTextToOne(4);
        smallFontHeight = GameState.resources.setTextToOne(2);
        digitWidth = GameState.resources.measureZeroText(2, 1);

        // Coming from screen 19 only the right soft button is shown, otherwise only the left; init
        // checks the matching key to leave.
        if (SceneManager.game.previousScreenId() == 19)
        {
            HudPainter.barColor = 5328205;
            TouchButtons.setButtonCodes(-5, -2);
        }
        else
        {
            HudPainter.barColor = 1079149;
            TouchButtons.setButtonCodes(-3, -5);
        }

        HudPainter.barAccentColor = 6858447;
        GameState.state = 5;
        GameState.nextState = 5;
        labels[0] = GameState.resources.getString(49);
        labels[1] = GameState.resources.getString(50);
        labels[2] = GameState.resources.getString(51);
        labels[3] = GameState.resources.getString(52);
        labels[4] = GameState.resources.getString(293);
        labels[5] = GameState.resources.getString(294);
        // Width of the current view's label, used to place the selector arrows on either side of
        // it.
        labelWidth = GameState.resources.findText(4, labels[GameState.state], GameState.screenWidth);
        ready = 1;
        MessageBar.showDialog(2, GameState.resources.getString(216));
        stage = 0;
    }

    public final boolean isDone()
    {
        return false;
    }

    public final void onHide()
    {
    }

    public final void onShow()
    {
    }

    public final void render(Graphics graphics)
    {
        if (ready == 1)
        {
            int labelIdx = 0;

            HudPainter.drawBackgroundFrame(graphics, 1);
            graphics.setColor(5328205);
            graphics.fillRect(0, 0, GameState.screenWidth, fontHeight + 6);
            GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(16), GameState.screenWidth >> 1, fontHeight + 6 >> 1, 3);

            int labelY = 27 + fontHeight / 2;

            GameState.resources.drawText(4, 1, graphics, labels[GameState.nextState], GameState.screenWidth / 2, labelY, 17);
            GameState.arrowSprite.frame = 0;
            HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 3, GameState.screenWidth / 2 - labelWidth / 2 - 2, labelY + fontHeight / 2, -1, 0, 8);
            HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 2, GameState.screenWidth / 2 + labelWidth / 2 + 4, labelY + fontHeight / 2, 1, 0, 8);

            HudPainter.drawChart(graphics, chartLeft, chartBottom, columnWidth * (SaveData.testSlotCount - 2), chartScale, true, true, SaveData.testSlotCount - 2, 5, 10, 10, true, 1, 2, GameState.resources.languageIndex == 2 ? "Z" : "T", GameState.resources.languageIndex == 2 ? "P" : "PCT");

            selStart = selEnd = GameState.state;

            int i;

            // View 5 draws series 0 to 3 with legend entries; any other view draws only its own
            // series.
            if (GameState.state == 5)
            {
                selStart = 0;
                selEnd = 3;
            }

            for (i = selStart; i <= selEnd; i++)
            {
                graphics.setColor(Palette.colorsSecondary[i << 1]);
                // saveBuffer[testCount] is the entry count. Entry idx keeps five values at
                // testHistory + 5 * idx + i, starting at idx 1. A value v is plotted (v + 2) *
                // chartScale / 100 px above the baseline less padding; v 48 with chartScale 100
                // gives 50 px.
                pointY = chartBottom - chartPadding - (0 + SaveData.saveBuffer[SaveData.testHistory + 5 + i] + 2) * chartScale / 100;

                // The first dot is drawn only when at least one entry exists; each later entry
                // adds a line back to the previous dot and a new dot.
                if (SaveData.saveBuffer[SaveData.testCount] >= 1)
                    graphics.fillArc(pointLeft, pointY, dotSize, dotSize, 0, 360);

                prevX = pointLeft;
                prevY = pointY;

                for (int idx = 2; idx <= SaveData.saveBuffer[SaveData.testCount]; idx++)
                {
                    pointY = chartBottom - chartPadding - (0 + SaveData.saveBuffer[SaveData.testHistory + 5 * idx + i] + 2) * chartScale / 100;
                    // Entry idx sits (idx - 1) columns right of the first; lines join points
                    // chartPadding below their top edges, the dots' vertical centres.
                    pointX = pointLeft + (idx - 1) * columnWidth;
                    graphics.drawLine(pointX, pointY + chartPadding, prevX, prevY + chartPadding);
                    graphics.fillArc(pointX, pointY, dotSize, dotSize, 0, 360);
                    prevX = pointX;
                    prevY = pointY;
                }

                if (GameState.state == 5)
                {
                    // Legend for series i: a small square at its anchor, a 7 px tick and the label
                    // to its right; view 5 uses labels 0 to 3.
                    graphics.fillRect(buttonPositions[i - selStart << 1] - (markerSize >> 1), buttonPositions[(i - selStart << 1) + 1] - (markerSize >> 1), markerSize, markerSize);
                    graphics.fillRect(buttonPositions[i - selStart << 1] - (tickWidth >> 1), buttonPositions[(i - selStart << 1) + 1], tickWidth, 1);
                    GameState.resources.drawText(2, 1, graphics, labels[labelIdx + i - selStart], buttonPositions[i - selStart << 1] + tickWidth, buttonPositions[(i - selStart << 1) + 1] + 1, 6);
                }

                // In a single-series view a box three digits wide is centred above the last point
                // and shows the latest stored value plus 1.
                if (SaveData.saveBuffer[SaveData.testCount] >= 1 && GameState.state < 5)
                {
                    int bx = prevX - digitWidth * 3 / 2;
                    int by = prevY - chartPadding - smallFontHeight - 4;

                    graphics.setColor(16764827);
                    graphics.fillRect(bx + 1, by + 1, digitWidth * 3, smallFontHeight + 2);
                    graphics.setColor(0);
                    graphics.drawRect(bx, by, digitWidth * 3 + 1, smallFontHeight + 3);
                    GameState.resources.drawValue(2, 1, graphics, SaveData.saveBuffer[SaveData.testHistory + 5 * SaveData.saveBuffer[SaveData.testCount] + i] + 1, bx + digitWidth * 3 / 2 + 1, by + 2, 17);
                }
            }

            if (stage == 0)
                MessageBar.paint(graphics);

            TouchButtons.paint(graphics);
        }
    }

    public final void init()
    {
        GameState.state = GameState.nextState;
        MessageBar.tick();

        // The first key press only dismisses the intro message and is consumed.
        if (KeyState.anyPressed())
        {
            if (stage == 0)
            {
                stage = 1;
                MessageBar.reset();
                KeyState.clear();
                return;
            }

            // i is the sound to play: 19 when the view changes, 23 for other keys, and -1 when
            // leaving, which plays none.
            int i = 23;

            if (KeyState.pressed[3] || KeyState.pressed[12])
            {
                i = 19;
                // Views wrap: left from 0 goes to 5, and right from 5 goes to 0.
                GameState.nextState = (GameState.state - 1 + 6) % 6;
            }
            else if (KeyState.pressed[4] || KeyState.pressed[14])
            {
                i = 19;
                GameState.nextState = (GameState.state + 1) % 6;
            }
            else if ((KeyState.pressed[7] && SceneManager.game.previousScreenId() == 19) || (KeyState.pressed[6] && SceneManager.game.previousScreenId() != 19))
            {
                // Key 7 is the right soft button and key 6 the left, matching the single button
                // update showed for each previous screen.
                i = -1;
                ready = 0;
                SceneManager.game.goBack(true);
            }

            if (i != -1)
            {
                if (SceneManager.game.previousScreenId() == 19)
                    ;

                SoundManager.playSound(i);
            }

            // Recomputed for the next view's label so the arrows follow its width.
            labelWidth = GameState.resources.findText(4, labels[GameState.nextState], GameState.screenWidth);
        }

        // A tap anywhere also dismisses the intro message, but only while MessageBar is not idle.
        if ((stage == 0) && TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight) && !MessageBar.isIdle())
        {
            TapRegion.clearTouch();
            MessageBar.reset();
            stage = 1;
            return;
        }

        KeyState.clear();
    }

    public final void onExit()
    {
    }
}
