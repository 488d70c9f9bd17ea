/*
 * Draws a line chart of per-series values kept in the save buffer and lets the player switch
 * between six views with left/right keys. update lays out the chart and resets state, render draws
 * it each frame, and enter2 reads keys and taps. The static GameContext.score holds the view being
 * drawn, and GameContext.nextScreenId holds the view chosen by input. View 5 overlays series 0 to
 * 3 with a legend; any other view draws its single series and tags its last point with the value.
 */
import javax.microedition.lcdui.Graphics;

public final class StatsScene extends GameScene {

    private String[] labels;
    private int introDone;
    private int barX;
    private int barY;
    private int prevX;
    private int prevY;
    private int labelWidth;
    private int firstIndex;
    private int lastIndex;
    private int visible;

    private int columnWidth;
    private int barBase;
    private int baseline;
    private int barLeft;
    private int graphHeight;
    private int barWidth;
    private int barSize;
    private int headerHeight;
    private int smallFontHeight;
    private int smallCharWidth;
    private int markerSize;
    private int markerLine;
    /**
     * Legend anchor pairs (x, y) for up to four series, laid out as a two-by-two grid below the
     * chart.
     */
    private final int[] markerPositions;

    public StatsScene() {
        super(40);
        labels = new String[6];
        markerPositions = new int[8];
    }

    public final void update() {
        // One column per point, e.g. groupCount 7 gives 240 / 8 = 30 pixels between points.
        columnWidth = 240 / (SaveData.groupCount + 1);
        barBase = 35;
        baseline = 219;
        graphHeight = (baseline - 2 * GameContext.resources.getValue(4)) - 28;
        barWidth = 3;
        barLeft = (barBase - barWidth) + 1;
        barSize = barWidth << 1;
        markerSize = 3;
        markerLine = 7;
        // Splits the space below the baseline so the second legend row sits one third lower: (298
        // - 219) / 3 = 26.
        final int delta = (298 - baseline) / 3;
        markerPositions[0] = 34;
        markerPositions[1] = baseline + 21;
        markerPositions[2] = 137;
        markerPositions[3] = baseline + 21;
        markerPositions[4] = 34;
        markerPositions[5] = baseline + 21 + delta;
        markerPositions[6] = 137;
        markerPositions[7] = baseline + 21 + delta;
        headerHeight = GameContext.resources.getValue(4);
        smallFontHeight = GameContext.resources.getValue(2);
        smallCharWidth = GameContext.resources.getIntValue(2);
        // Level 19 uses its own bar colour and soft-key pair; enter2 also picks a different exit
        // key for that level.
        if (Engine.game.getLevelId() == 19) {
            UiDrawer.barColor = 5328205;
            InputHandler.setKeys(-5, -2);
        } else {
            UiDrawer.barColor = 1079149;
            InputHandler.setKeys(-3, -5);
        }
        UiDrawer.accentColor = 6858447;
        // Both start at 5, so the scene opens on the combined view of series 0 to 3.
        GameContext.score = 5;
        GameContext.nextScreenId = 5;
        labels[0] = GameContext.resources.getResource(49);
        labels[1] = GameContext.resources.getResource(50);
        labels[2] = GameContext.resources.getResource(51);
        labels[3] = GameContext.resources.getResource(52);
        labels[4] = GameContext.resources.getResource(217);
        labels[5] = GameContext.resources.getResource(218);
        // Label width is measured so the two arrows in render sit just outside the title text;
        // enter2 measures it again whenever the view changes.
        labelWidth = GameContext.resources.measureWrapped(4, labels[GameContext.score], 240);
        // Intro state: the message box stays up and blocks navigation until introDone becomes 1.
        visible = 1;
        MessageBox.showMessage(2, GameContext.resources.getResource(142));
        introDone = 0;
    }

    public final boolean isDone() {
        return false;
    }

    public final void handleInput() {
    }

    public final void resume2() {
    }

    public final void exit() {
    }

    public final void render(final Graphics g) {
        if (visible == 1) {
            int regionX = 0;
            int regionY = 0;
            UiDrawer.drawBackdrop(g, 1);
            g.setColor(5328205);
            g.fillRect(0, 0, 240, headerHeight + 6);
            GameContext.resources.drawText(4, 0, g, GameContext.resources.getResource(16), 120, headerHeight + 6 >> 1, 3);
            // The title uses nextScreenId while the series use score; enter2 copies nextScreenId
            // into score at the start of each tick.
            GameContext.resources.drawText(4, 1, g, labels[GameContext.nextScreenId], 120, 27 + headerHeight / 2, 17);
            GameContext.fontSmall.currentPage = 0;
            // Left and right arrows sit 2 pixels outside each edge of the centred label.
            UiDrawer.drawHitButton(GameContext.fontSmall, g, 3, 120 - labelWidth / 2 - 2, 27 + headerHeight / 2 + headerHeight / 2, -1, 0, 8);
            UiDrawer.drawHitButton(GameContext.fontSmall, g, 2, 120 + labelWidth / 2 + 2, 27 + headerHeight / 2 + headerHeight / 2, 1, 0, 8);
            UiDrawer.drawChartAxes(g, barBase, baseline, columnWidth * (SaveData.groupCount - 2), graphHeight, true, true, SaveData.groupCount - 2, 5, 10, 10, true, 1, 2,
                    GameContext.resources.mode == 2 ? "Z" : "T", GameContext.resources.mode == 2 ? "P" : "PCT");
            // A single view draws only its own series; view 5 widens the range to series 0 through
            // 3.
            firstIndex = lastIndex = GameContext.score;
            if (GameContext.score == 5) {
                firstIndex = 0;
                lastIndex = 3;
            }
            for (int i = firstIndex; i <= lastIndex; i++) {
                g.setColor(Palette.rankColors[i << 1]);
                // Maps a value onto the graph height, offset by 2 and raised by the dot radius.
                // For example, value 48 with graphHeight 167 gives 219 - 3 - 50 * 167 / 100 = 133.
                barY = baseline - barWidth - (SaveData.saveBuffer[SaveData.seriesStart + 5 + i] + 2) * graphHeight / 100;
                // Entry j of series i is read from seriesStart + 5 * j + i, and the count of
                // points is stored at pointCount. The first dot, at j = 1, is drawn only when at
                // least one point exists.
                if (SaveData.saveBuffer[SaveData.pointCount] >= 1) {
                    g.fillArc(barLeft, barY, barSize, barSize, 0, 360);
                }
                prevX = barLeft;
                prevY = barY;
                // Each later point is joined to the one before it, and both ends of the line are
                // shifted down by barWidth to the dot centres.
                for (int j = 2; j <= SaveData.saveBuffer[SaveData.pointCount]; j++) {
                    barY = baseline - barWidth - (SaveData.saveBuffer[SaveData.seriesStart + 5 * j + i] + 2) * graphHeight / 100;
                    barX = barLeft + (j - 1) * columnWidth;
                    g.drawLine(barX, barY + barWidth, prevX, prevY + barWidth);
                    g.fillArc(barX, barY, barSize, barSize, 0, 360);
                    prevX = barX;
                    prevY = barY;
                }

                if (GameContext.score == 5) {
                    // Legend entry: a small square with a short line through it, then the series
                    // label to its right.
                    g.fillRect(markerPositions[i - firstIndex << 1] - (markerSize >> 1), markerPositions[(i - firstIndex << 1) + 1] - (markerSize >> 1), markerSize, markerSize);
                    g.fillRect(markerPositions[i - firstIndex << 1] - (markerLine >> 1), markerPositions[(i - firstIndex << 1) + 1], markerLine, 1);
                    GameContext.resources.drawText(2, 1, g, labels[0 + i - firstIndex], markerPositions[i - firstIndex << 1] + markerLine, markerPositions[(i - firstIndex << 1) + 1] + 1, 6);
                }
                // The value box is centred above the last point drawn. The clip keeps the box's
                // text inside it and is reset to the full 240 by 298 screen afterwards.
                if (SaveData.saveBuffer[SaveData.pointCount] >= 1 && GameContext.score < 5) {
                	regionX = prevX - (smallCharWidth * 3) / 2;
                	regionY = prevY - barWidth - smallFontHeight - 5;
                    g.setClip(regionX, regionY, smallCharWidth * 3, smallFontHeight + 4);
                    g.setColor(16764827);
                    g.fillRect(regionX, regionY + 1, smallCharWidth * 3, smallFontHeight + 2);
                    g.setColor(0);
                    g.drawRect(regionX, regionY, smallCharWidth * 3 - 1, smallFontHeight + 3);
                    // The stored value plus one is shown.
                    GameContext.resources.drawNumber(2, 1, g, SaveData.saveBuffer[SaveData.seriesStart + 5 * SaveData.saveBuffer[SaveData.pointCount] + i] + 1, regionX + (smallCharWidth * 3) / 2 + 1, regionY + 2, 17);
                    g.setClip(0, 0, 240, 298);
                }
            }

            if (introDone == 0) {
                MessageBox.render(g);
            }
            InputHandler.draw(g);
        }
    }

    public final void enter2() {
        GameContext.score = GameContext.nextScreenId;
        MessageBox.tick();
        if (KeyState.anyPressed()) {
            // The first key press only dismisses the intro message. It does not change the view.
            if (introDone == 0) {
                introDone = 1;
                MessageBox.reset();
                KeyState.clear();
                return;
            }
            // Sound 23 plays for other keys and 19 for navigation. Exit uses -1, which plays no
            // sound.
            int key = 23;
            if (KeyState.pressed[3] || KeyState.pressed[12]) {
                key = 19;
                // Adding 6 before the modulo wraps backwards, so view 0 goes to view 5. Forward
                // from view 5 wraps to view 0.
                GameContext.nextScreenId = (GameContext.score - 1 + 6) % 6;
            } else if (KeyState.pressed[4] || KeyState.pressed[14]) {
                key = 19;
                GameContext.nextScreenId = (GameContext.score + 1) % 6;
            } else if ((KeyState.pressed[7] && Engine.game.getLevelId() == 19) || (KeyState.pressed[6] && Engine.game.getLevelId() != 19)) {
                key = -1;
                // Hiding the scene stops render from drawing anything while the game changes
                // state.
                visible = 0;
                Engine.game.changeState(true);
            }
            if (key != -1) {
                if (Engine.game.getLevelId() == 19) {
                }
                SoundPlayer2.playEffect(key);
            }
            labelWidth = GameContext.resources.measureWrapped(4, labels[GameContext.nextScreenId], 240);
        }
        // A tap anywhere on screen also dismisses the intro, but only while the message box is
        // still shown.
        if (introDone == 0 && TouchInput.isTapped(0, 0, 240, 298) && !MessageBox.isHidden()) {
            TouchInput.clear();
            MessageBox.reset();
            introDone = 1;
            return;
        }
        KeyState.clear();
    }

    public final void reset() {
    }
}
