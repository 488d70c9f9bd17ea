/*
 * Static drawing helpers for bars, panels, dialogs and charts, all reading shared state in Globals
 * such as the resource loader, fonts, difficultyLevel and frame timers. Some helpers double as
 * touch input: drawHitButton turns a tap into a KeyInput flag, so touch and keys feed the same
 * handling. The public static fields carry results between calls: the title and header bars set
 * barColor and accentColor, drawChartAxes records chartRight and chartTop, and drawOptionsPanel
 * loads background once and reuses it.
 */
import javax.microedition.lcdui.Graphics;

public final class UiDrawer {
    public static int barColor = 0;
    public static int accentColor = 0;
    public static int chartRight = 0;
    public static int chartTop = 0;
    public static SpriteSheet background = null;

    /**
     * The sprite is nudged by offset horizontally and compactX vertically whenever pauseStartMs
     * shares a bit with the mask compactY; with compactY 4 it moves on frames where bit 2 is set.
     * Tap areas stay on the unshifted centre, and only buttonIds 0 to 3 have one; each sets a key
     * flag (1, 2, 4 or 3) and clears the touch so it is not seen twice.
     */
    public static void drawHitButton(SpriteSheet font, Graphics graphics, int buttonId, int centerX, int centerY, int offset, int compactX, int compactY) {
        if ((Globals.pauseStartMs & compactY) != 0L) {
            font.drawFrameSet(graphics, buttonId, centerX + offset, centerY + compactX, 0, 0, 0);
        } else {
            font.drawFrameSet(graphics, buttonId, centerX, centerY, 0, 0, 0);
        }
        switch (buttonId) {
        case 0:
            if (TouchInput.isTapped(centerX - 12 - 1, centerY - 8 - 4, 28, 14)) {
                KeyInput.keys[1] = true;
                TouchInput.clear();
            }
            break;
        case 1:
            if (TouchInput.isTapped(centerX - 12 - 1, centerY - 3, 28, 14)) {
                KeyInput.keys[2] = true;
                TouchInput.clear();
            }
            break;
        case 2:
            if (TouchInput.isTapped(centerX - 3, centerY - 6 - 3, 20, 18)) {
                KeyInput.keys[4] = true;
                TouchInput.clear();
            }
            break;
        case 3:
            if (TouchInput.isTapped(centerX - 8 - 8, centerY - 6 - 3, 20, 18)) {
                KeyInput.keys[3] = true;
                TouchInput.clear();
            }
            break;
        }
    }

    public static boolean drawConfirmPanel(Graphics graphics, int buttonState) {
        // Panel height grows with five lines of font 2; with a 12-pixel font it is 189, so
        // panelTop is (298 - 189) / 2 = 54.
        int panelHeight = 129 + Globals.resources.getFontHeight(2) * 5;
        graphics.setClip(0, 0, 240, 298);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 298);
        int panelTop = (298 - panelHeight) / 2;
        graphics.setColor(16750848);
        graphics.fillRect(0, panelTop, 240, panelHeight);
        graphics.setColor(0);
        graphics.drawLine(0, panelTop + 1, 240, panelTop + 1);
        graphics.drawLine(0, panelTop + panelHeight - 2, 240, panelTop + panelHeight - 2);
        // The prompt blinks: it shows only when pauseStartMs % 8 is 5, 6 or 7, three ticks out of
        // eight.
        if (Globals.pauseStartMs % 8L > 4L) {
            Globals.resources.drawItem(2, 3, graphics, Globals.resources.getString(153), 120, panelTop + panelHeight + 1, 17);
        }
        int y = panelTop + Globals.resources.getFontHeight(2);
        Globals.resources.drawItem(2, 1, graphics, Globals.resources.getString(49 + Globals.difficultyLevel), 120, y, 17);
        y += 2 + Globals.resources.getFontHeight(2);
        // Text ids step by three per difficulty level, with languageIndex picking within the
        // group, so difficulty 2 and language 1 read string 7 here and 137 for the body.
        Globals.resources.drawItem(4, 1, graphics, Globals.resources.getString(Globals.difficultyLevel * 3 + Globals.languageIndex + 0), 120, y, 17);
        y += 2 + Globals.resources.getFontHeight(2);
        // The result is true only when this call with buttonState reports a value above zero.
        if (Globals.resources.drawItem(2, 1, graphics, Globals.resources.getString(Globals.difficultyLevel * 3 + Globals.languageIndex + 130), 120, y + 64, 240, 133 - 4, buttonState, true) > 0) {
            return true;
        }
        return false;
    }

    public static void drawTitleBar(Graphics graphics, String title) {
        int defaultColor = 0;
        // Difficulty 5 leaves the font pages and bar colors as the previous call set them.
        if (Globals.difficultyLevel != 5) {
            Globals.fontMedium.currentPage = Globals.difficultyLevel + 1;
            Globals.fontHud.currentPage = Globals.difficultyLevel + 1;
            barColor = Palette.themeColors[2 * Globals.difficultyLevel];
            accentColor = Palette.themeColors[2 * Globals.difficultyLevel + 1];
        }
        Globals.fontMedium.drawFrameSet(graphics, defaultColor, 120, 149, 0, 0, 0);
        // The left block is two font-3 glyphs wide plus 6; a glyph width of 8 gives 22, leaving
        // 218 for the thinner right strip.
        int buttonWidth = 6 + (Globals.resources.getFontWidth(3) << 1);
        int rightWidth = 240 - buttonWidth;
        Globals.fontHud.drawFrameSet(graphics, 0, buttonWidth, 0, 0, 0, 0);
        graphics.setColor(barColor);
        graphics.fillRect(0, 0, buttonWidth, 28);
        graphics.fillRect(buttonWidth, 0, rightWidth, 16);
        Globals.resources.drawItem(2, 0, graphics, Globals.resources.getString(74), buttonWidth >> 1, 3, 3);
        // Subtraction binds tighter than the shift, so this is (16 - fontHeight) / 2, centring the
        // title text in the 16-pixel strip.
        Globals.resources.drawItem(4, 0, graphics, title, 2 + 2 + buttonWidth + 8, 16 - Globals.resources.getFontHeight(4) >> 1, 0);
    }

    /**
     * Same layout as drawTitleBar, but without the centred backdrop frame drawn first.
     */
    public static void drawHeaderBar(Graphics graphics, String label) {
        int offset = 0;
        if (Globals.difficultyLevel != 5) {
            Globals.fontMedium.currentPage = Globals.difficultyLevel + 1;
            Globals.fontHud.currentPage = Globals.difficultyLevel + 1;
            barColor = Palette.themeColors[2 * Globals.difficultyLevel];
            accentColor = Palette.themeColors[2 * Globals.difficultyLevel + 1];
        }
        int barWidth = 6 + (Globals.resources.getFontWidth(3) << 1);
        int rightWidth = 240 - barWidth;
        Globals.fontHud.drawFrameSet(graphics, 0, barWidth, 0, 0, 0, 0);
        graphics.setColor(barColor);
        graphics.fillRect(0, 0, barWidth, 28);
        graphics.fillRect(barWidth, 0, rightWidth, 16);
        Globals.resources.drawItem(2, offset, graphics, Globals.resources.getString(74), barWidth >> 1, 3, 3);
        Globals.resources.drawItem(4, offset, graphics, label, 2 + 2 + barWidth + 8, 16 - Globals.resources.getFontHeight(4) >> 1, 0);
    }

    public static void drawCenterFrame(Graphics graphics) {
        graphics.setClip(0, 0, 240, 298);
        int promptWidth = Globals.resources.fitWidth(3, Globals.resources.getString(75), 240);
        graphics.setColor(16777215);
        // The box spans twice the fitted text width around x 120 and two font-3 lines around y
        // 149, with the fill and the outline using identical bounds.
        graphics.fillRect(120 - promptWidth, 149 - Globals.resources.getFontHeight(3), (promptWidth << 1) - 1, (Globals.resources.getFontHeight(3) << 1) - 1);
        graphics.setColor(0);
        graphics.drawRect(120 - promptWidth, 149 - Globals.resources.getFontHeight(3), (promptWidth << 1) - 1, (Globals.resources.getFontHeight(3) << 1) - 1);
        Globals.resources.drawItem(3, 2, graphics, Globals.resources.getString(75), 120, 149, 3);
        SoftKeys.setOffset(-3 - 2, -3 - 2);
    }

    public static void drawOptionsPanel(Graphics graphics, boolean expanded) {
        int panelFont = 0;
        // The sprite sheet is loaded on the first call and kept in background for later calls, for
        // both the expanded and collapsed branches.
        if (background == null) {
            background = (SpriteSheet)Globals.resources.loadFont(5);
            background.load();
        }
        graphics.setClip(0, 0, 240, 298);
        if (expanded) {
            background.drawFrameSet(graphics, 1, 120, 130, 0, 0, 0);
            int ty = 149 + 2;
            int bestWeavingLevel = Progress.status;
            // A streak message shows when streak is a positive multiple of streakStep; with a step
            // of 5, streaks 5, 10 and 15 qualify.
            boolean showSuccess = Progress.streak > 0 && Progress.streak % Progress.streakStep == 0;
            int messageCount = 0;
            // messageCount sizes the white box at one font-2 line per message; its 100-pixel width
            // from x 70 centres it on x 120.
            if (bestWeavingLevel != Progress.statusNone) {
                messageCount++;
            }
            if (showSuccess) {
                messageCount++;
            }
            if (messageCount > 0) {
                graphics.setColor(16777215);
                graphics.fillRect(70, ty - 1, 100, messageCount * Globals.resources.getFontHeight(2) + 1);
                graphics.setColor(0);
                graphics.drawRect(70, ty - 1, 99, messageCount * Globals.resources.getFontHeight(2) + 1);
                if (bestWeavingLevel == Progress.statusRecord) {
                    Globals.resources.drawItem(2, 1, graphics, Globals.resources.getString(128), 120, ty, 17);
                    ty += Globals.resources.getFontHeight(2);
                } else if (bestWeavingLevel == Progress.statusImproved) {
                    Globals.resources.drawItem(2, 1, graphics, Globals.resources.getString(127), 120, ty, 17);
                    ty += Globals.resources.getFontHeight(2);
                }
                if (showSuccess) {
                    String successMessage = "" + Progress.streak + " " + Globals.resources.getString(129);
                    Globals.resources.drawItem(2, 1, graphics, successMessage, 120, ty, 17);
                }
            }
        } else {
            background.drawFrameSet(graphics, panelFont, 120, 149 - 20, 0, 0, 0);
        }
    }

    public static int blendColor(int color1, int color2) {
        // lastFrameMs / 8 modulo 128 repeats every 1024 ms; values above 64 are folded back,
        // giving a triangle wave from 0 up to 64 and down again, so color2 never gets more than
        // half the weight. For lastFrameMs 800: 100 becomes 28, t is 100, and a red of 200 against
        // 0 gives 200 * 100 >> 7 = 156.
        long phaseTime = Globals.lastFrameMs >> 3;
        int t256 = (int)(phaseTime % 128L);
        if (t256 > 64) {
            t256 = 128 - t256;
        }
        // The weights add to 128, matching the shift right by 7. White on white gives 255 per
        // channel, and no channel can spill into the next.
        int t = 128 - t256;
        int r = ((color1 & 16711680) >> 16) * t + ((color2 & 16711680) >> 16) * t256 >> 7;
        int g = ((color1 & 65280) >> 8) * t + ((color2 & 65280) >> 8) * t256 >> 7;
        int b = ((color1 & 255) >> 0) * t + ((color2 & 255) >> 0) * t256 >> 7;
        return r << 16 | g << 8 | b;
    }

    public static void drawStatusIcon(Graphics graphics) {
        // Only masks 1, 2 and 4 pick icons 11, 12 and 13; any other mask, such as 3, keeps icon 0.
        int icon = 0;
        if (Globals.resources.selectionMask == 1) {
            icon = 11;
        }
        if (Globals.resources.selectionMask == 2) {
            icon = 12;
        }
        if (Globals.resources.selectionMask == 4) {
            icon = 13;
        }
        Globals.fontMedium.currentPage = 1;
        Globals.fontMedium.drawFrameSet(graphics, 0, 120, 149, 0, 0, 0);
        Globals.fontLarge.drawFrameSet(graphics, icon, 0, 0, 0, 0, 0);
        Clock.refreshDate();
        Globals.resources.drawItem(2, 3, graphics, Clock.dateText, 236, 45, 10);
    }

    public static void drawBackdrop(Graphics graphics, int animFrame) {
        Globals.fontMedium.currentPage = animFrame;
        Globals.fontMedium.drawFrameSet(graphics, 0, 120, 149, 0, 0, 0);
    }

    /**
     * The last two arguments act as width and height. The outline is inset by one pixel and, since
     * drawRect covers width + 1 pixels, width - 3 ends one pixel inside the fill on the far side
     * too.
     */
    public static void fillFramedRect(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.setColor(15663103);
        graphics.fillRect(x1, y1, x2, y2);
        graphics.setColor(3394764);
        graphics.drawRect(x1 + 1, y1 + 1, x2 - 3, y2 - 3);
    }

    public static void drawDialogFrame(Graphics graphics, String msg, String acceptLabel, String cancelLabel) {
        // The frame covers x 40 to 200 and y 50 to 248; the two labels sit at y 244 near its
        // bottom corners.
        fillFramedRect(graphics, 40, 50, 160, 198);
        Globals.resources.drawWrapped(4, 3, graphics, msg, 120, 116, 17);
        Globals.resources.drawItem(2, 1, graphics, acceptLabel, 43, 244, 36);
        Globals.resources.drawItem(2, 1, graphics, cancelLabel, 196, 244, 40);
    }

    /**
     * Matches the 160-pixel width of the frame in drawDialogFrame.
     */
    public static int getPanelWidth() {
        return 160;
    }

    /**
     * Equals 50 + 198, the bottom edge of the drawDialogFrame frame.
     */
    public static int getPanelHeight() {
        return 248;
    }

    public static void drawChartAxes(Graphics graphics, int originX, int originY, int width, int height, boolean drawXLabels, boolean drawYLabels, int xSteps, int ySteps, int xPadding, int yPadding, boolean drawGrid, int xOffset, int yScale, String xAxisLabel, String yAxisLabel) {
        // chartRight and chartTop stay in static fields after the call, marking where the axis
        // lines end.
        chartRight = originX + width + xPadding;
        chartTop = originY - height - yPadding;
        if (drawGrid) {
            graphics.setColor(16777215);
            graphics.fillRect(originX, originY - height - 2, width + 3, height + 2);
            graphics.setColor(11331071);
            // Spacing is width / xSteps in integer division, so xSteps and ySteps must be above
            // zero when the grid or labels are drawn; width 100 with 3 steps gives 33, putting the
            // last line at 99.
            for (int i = 0; i <= xSteps; i++) {
                graphics.drawLine(originX + 1 + width / xSteps * i, originY - 1, originX + 1 + width / xSteps * i, originY - height - 1);
            }
            for (int i = 0; i <= ySteps; i++) {
                graphics.setColor(11331071);
                graphics.drawLine(originX + 1, originY - 1 - height / ySteps * i, originX + width, originY - 1 - height / ySteps * i);
                graphics.setColor(0);
                for (int j = 0; j <= xSteps; j++) {
                    graphics.drawLine(originX + 1 + width / xSteps * j, originY - 1 - height / ySteps * i, originX + 1 + width / xSteps * j, originY - 1 - height / ySteps * i);
                }
            }
        }
        graphics.setColor(0);
        graphics.drawLine(originX - 1, originY + 1, originX - 1, chartTop);
        graphics.drawLine(originX - 1, originY + 1, chartRight, originY + 1);
        // These short lines widen step by step to form small arrowheads at the right end of the x
        // axis and the top of the y axis.
        graphics.drawLine(chartRight - 1, originY, chartRight - 1, originY + 2);
        graphics.drawLine(chartRight - 1 - 1, originY - 1, chartRight - 1 - 1, originY + 2 + 1);
        graphics.drawLine(originX - 1 - 1, chartTop + 1, originX, chartTop + 1);
        graphics.drawLine(originX - 1 - 2, chartTop + 1 + 1, originX + 1, chartTop + 1 + 1);
        graphics.setColor(9348032);
        if (drawXLabels) {
            for (int i = 0; i <= xSteps; i++) {
                graphics.fillRect(originX + 1 + i * (width / xSteps), originY + 1 + 2, 1, 2);
                // A negative xOffset keeps the tick marks but drops the numbers; otherwise tick i
                // is labelled xOffset + i.
                if (xOffset >= 0) {
                    Globals.resources.drawItem(2, 1, graphics, xOffset + i, originX + 1 + i * (width / xSteps), originY + 1 + 5, 17);
                }
            }
            Globals.resources.drawItem(4, 1, graphics, xAxisLabel, chartRight + 1, originY + 1, 6);
        }
        if (drawYLabels) {
            for (int i = 0; i <= ySteps; i++) {
                graphics.fillRect(originX - 4, originY - 1 - i * (height / ySteps), 2, 1);
                // The origin tick gets no label. With yScale 1, tick i shows frame 10 - i of
                // fontLarge; with yScale 2 it shows 20, 40, 60 and so on; other values leave ticks
                // unlabelled.
                if (i > 0) {
                    if (yScale == 1) {
                        Globals.fontLarge.drawFrameSet(graphics, 10 - i, originX - 4 - 1 - 7, originY - 1 - i * (height / ySteps), 0, 0, 0);
                    } else if (yScale == 2) {
                        Globals.resources.drawItem(2, 1, graphics, 20 + (i - 1) * 20, originX - 4 - 1, originY - i * (height / ySteps), 10);
                    }
                }
            }
            Globals.resources.drawItem(4, 1, graphics, yAxisLabel, originX - 1, chartTop - 1, 33);
        }
    }
}
