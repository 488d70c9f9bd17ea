/*
 * Draws the shared screen parts: header bars, a level text dialog, loading and status boxes, a
 * pulsing color, and a chart with axes and labels. It also turns taps on drawn controls into flags
 * in KeyState.pressed, clearing the touch after each hit. Layout comes from GameState: screen
 * size, current level, resources and sprites. Static fields carry state between calls: the bar
 * colors last chosen by the header methods, the chart edges from the last drawChart, and a
 * backdrop sprite loaded on first use. reloadLevelAssets replaces the level background and
 * foreground sprites and leaves chipSprite null.
 */
import javax.microedition.lcdui.Graphics;

public final class HudPainter {

    /**
     * Both are taken from Palette.colorsPrimary by drawHeaderBar and drawHeaderText, and keep
     * their previous values on level 5.
     */
    public static int barColor;
    public static int barAccentColor;
    /**
     * Left set after each drawChart call: the x-axis right end and the y-axis top end.
     */
    public static int graphRight;
    public static int graphBottom;

    /**
     * Loaded from resource 5 on the first drawStatusOverlay call and reused by later calls.
     */
    public static Sprite backdropSprite;

    public static void drawAndTouchButton(Sprite sprite, Graphics g, int code, int x, int y, int flickerX, int flickerY, int flickerMask) {
        // When frameCount shares any bit with flickerMask, the sprite is drawn shifted by the
        // flicker offsets; a mask of 4 gives four plain frames, then four shifted ones.
        if ((GameState.frameCount & flickerMask) != 0) {
            sprite.drawFrame(g, code, x + flickerX, y + flickerY, 0, 0, 0);
        } else {
            sprite.drawFrame(g, code, x, y, 0, 0, 0);
        }

        // Codes 0 to 3 each map a tap in touch state 2 or 3, inside a box around (x, y), to one
        // key flag, and the touch is cleared right after; any other code is only drawn.
        switch (code) {
            case 0:
                if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                    // This box spans x - 13 to x + 15 and y - 12 to y + 2, so it lies mostly above
                    // the anchor; code 1's box starts 9 pixels lower.
                    if (TapRegion.hitTest(x - 12 - 1, y - 8 - 4, 28, 14)) {
                        KeyState.pressed[1] = true;
                        TapRegion.clearTouch();
                        break;
                    }
                }
                break;
            case 1:
                if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                    if (TapRegion.hitTest(x - 12 - 1, y - 3, 28, 14)) {
                        KeyState.pressed[2] = true;
                        TapRegion.clearTouch();
                        break;
                    }
                }
                break;
            case 2:
                if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                    // Codes 2 and 3 use larger 40 by 28 boxes: code 2 reaches right of x (x - 3 to
                    // x + 37), code 3 left of it (x - 36 to x + 4).
                    if (TapRegion.hitTest(x - 3, y - 6 - 3 - 5, 40, 28)) {
                        KeyState.pressed[4] = true;
                        TapRegion.clearTouch();
                    }
                }
                break;
            case 3:
                if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                    if (TapRegion.hitTest(x - 8 - 8 - 20, y - 6 - 3 - 5, 40, 28)) {
                        KeyState.pressed[3] = true;
                        TapRegion.clearTouch();
                    }
                }
                break;
        }
    }

    /**
     * Fills the screen black, draws the text band and a scrolling box of level texts. Returns true
     * only when drawWrappedText returns a positive value for this scrollOffset.
     */
    public static boolean drawDialog(Graphics g, int scrollOffset) {
        boolean result = false;
        int screenW = GameState.screenWidth;
        int screenH = GameState.screenHeight;
        // dialogH is the height of the scrolling text box, and dialogY becomes the band height,
        // dialogH plus five times setTextToOne(2); with screenH 320 and a value of 12, that is 140
        // and 200, so the band top is (320 - 200) / 2 = 60.
        int dialogH = screenH / 2 - 20;
        int dialogY = dialogH;
        dialogY += GameState.resources.setTextToOne(2) * 5;
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        int top = (screenH - dialogY) / 2;
        g.setColor(16750848);
        g.fillRect(0, top, screenW, dialogY);
        g.setColor(0);
        g.drawLine(0, top + 1, screenW, top + 1);
        g.drawLine(0, top + dialogY - 2, screenW, top + dialogY - 2);
        // The prompt is drawn when frameCount % 8 is 5, 6 or 7, so it shows for three frames in
        // every eight.
        if ((GameState.frameCount % 8L) > 4L) {
            String msg = GameState.resources.getString(228);
            GameState.resources.drawText(2, 3, g, msg, screenW / 2, top + dialogY + 4, 17);
        }
        int y = top + GameState.resources.setTextToOne(2);
        // The header uses string 49 + currentLevel, and the next line uses string currentLevel * 3
        // + variant.
        String chapterHeader = GameState.resources.getString(49 + GameState.currentLevel);
        GameState.resources.drawText(2, 1, g, chapterHeader, screenW / 2, y, 17);
        y += GameState.resources.setTextToOne(2) + 2;
        String mainText = GameState.resources.getString(GameState.currentLevel * 3 + GameState.variant);
        GameState.resources.drawText(4, 1, g, mainText, screenW / 2, y, 17);
        y += GameState.resources.setTextToOne(2) + 2;
        String[] tips = {"", ""};
        // Info strings come in blocks of seven per level and variant, starting at 130: the block
        // start, then offsets 1 and 3 joined into one line and offsets 4 and 6 into another; level
        // 1, variant 2 uses 165, 166 + 168 and 169 + 171.
        tips[0] = GameState.resources.getString((GameState.currentLevel * 3 + GameState.variant) * 7 + 130 + 1);
        tips[1] = GameState.resources.getString((GameState.currentLevel * 3 + GameState.variant) * 7 + 130 + 4);
        tips[0] += GameState.resources.getString((GameState.currentLevel * 3 + GameState.variant) * 7 + 130 + 3);
        tips[1] += GameState.resources.getString((GameState.currentLevel * 3 + GameState.variant) * 7 + 130 + 6);
        String combined;
        // mainText is reused for the block's first string; the earlier string in it has already
        // been drawn.
        mainText = GameState.resources.getString((GameState.currentLevel * 3 + GameState.variant) * 7 + 130);
        combined = mainText + "\n" + tips[0] + "\n" + tips[1];
        String infoText = combined + "\n" + GameState.resources.getString(214);
        // The wrapped box is centred dialogH / 2 below y, is the screen's width and dialogH tall,
        // and scrolls by scrollOffset.
        if (GameState.resources.drawWrappedText(2, 1, g, infoText, screenW / 2, y + (dialogH / 2), screenW, dialogH, scrollOffset, true) > 0) {
            result = true;
        }
        return result;
    }

    public static void drawHeaderBar(Graphics g, String headerText) {
        // Level 5 keeps whatever frames and bar colours were set last. Other levels read palette
        // entries 2*level and 2*level+1, so Palette.colorsPrimary needs 2*level+2 entries.
        if (GameState.currentLevel != 5) {
            GameState.background.frame = GameState.currentLevel + 1;
            GameState.foreground.frame = GameState.currentLevel + 1;
            barColor = Palette.colorsPrimary[GameState.currentLevel * 2];
            barAccentColor = Palette.colorsPrimary[GameState.currentLevel * 2 + 1];
        }

        GameState.background.drawFrame(g, 0, GameState.screenWidth / 2, GameState.screenHeight / 2, 0, 0, 0);

        // barWidth is twice measureZeroText(3, 3) plus 6; the left block is 28 pixels tall, the
        // rest of the bar 16, and string 74 is centred in the block.
        int barWidth = GameState.resources.measureZeroText(3, 3) * 2 + 6;
        GameState.foreground.drawFrame(g, 0, barWidth, 0, 0, 0, 0);
        g.setColor(barColor);
        g.fillRect(0, 0, barWidth, 28);
        g.fillRect(barWidth, 0, GameState.screenWidth - barWidth, 16);
        GameState.resources.drawText(2, 0, g, GameState.resources.getString(74), barWidth >> 1, 3, 3);
        // The header text starts barWidth + 10 + screenWidth / 30 - 6, e.g. barWidth + 12 on a
        // 240-wide screen, and is centred vertically in the 16-pixel strip.
        int textX = barWidth + 10 + (GameState.screenWidth / 30 - 6);
        GameState.resources.drawText(4, 0, g, headerText, textX, (16 - GameState.resources.setTextToOne(4)) >> 1, 0);

        if (GameState.showKeypad) {
            String[] keys = {"*", "0", "#"};
            g.setColor(0);
            for (int i = 0; i < 3; i++) {
                int w = 15;
                int h = 15;
                // Boxes are placed from the right edge: i = 0 sits at screenWidth - 16 and each
                // next box sits 15 pixels further left; labels are read reversed, so the row reads
                // *, 0, # from left to right.
                g.drawRect(GameState.screenWidth - w * (i + 1) - 1, 21, w, h);
                GameState.resources.drawText(4, 1, g, keys[2 - i], GameState.screenWidth - w * (i + 1) - 1 + (w >> 1), 21 + 2, 17);
                // Only hitTest decides a press here, and touchState is not checked; KeyState.clear
                // runs first, so the tapped box's flag (18 for #, 8 for 0, 19 for *) is the only
                // one set.
                if (TapRegion.hitTest(GameState.screenWidth - w * (i + 1) - 1, 21, w, h)) {
                    switch (i) {
                        case 0:
                            KeyState.clear();
                            KeyState.pressed[18] = true;
                            break;
                        case 1:
                            KeyState.clear();
                            KeyState.pressed[8] = true;
                            break;
                        case 2:
                            KeyState.clear();
                            KeyState.pressed[19] = true;
                            break;
                    }
                    TapRegion.clearTouch();
                }
            }
        }
    }

    /**
     * Draws the same bar as drawHeaderBar, without the background frame and keypad boxes; the two
     * layouts match only while both are changed together.
     */
    public static void drawHeaderText(Graphics g, String headerText) {
        if (GameState.currentLevel != 5) {
            GameState.background.frame = GameState.currentLevel + 1;
            GameState.foreground.frame = GameState.currentLevel + 1;
            barColor = Palette.colorsPrimary[GameState.currentLevel * 2];
            barAccentColor = Palette.colorsPrimary[GameState.currentLevel * 2 + 1];
        }

        int barWidth = GameState.resources.measureZeroText(3, 3) * 2 + 6;
        GameState.foreground.drawFrame(g, 0, barWidth, 0, 0, 0, 0);
        g.setColor(barColor);
        g.fillRect(0, 0, barWidth, 28);
        g.fillRect(barWidth, 0, GameState.screenWidth - barWidth, 16);
        GameState.resources.drawText(2, 0, g, GameState.resources.getString(74), barWidth >> 1, 3, 3);
        int textX = barWidth + 10 + (GameState.screenWidth / 30 - 6);
        GameState.resources.drawText(4, 0, g, headerText, textX, (16 - GameState.resources.setTextToOne(4)) >> 1, 0);
    }

    public static void drawLoadingBox(Graphics g) {
        int boxHalfW = GameState.resources.findText(3, GameState.resources.getString(75), GameState.screenWidth);
        g.setColor(16777215);
        // The box is centred on the screen, 2 * boxHalfW - 1 wide and 2 * setTextToOne(3) - 1
        // tall; the outline below reuses the exact fill rectangle.
        g.fillRect(GameState.screenWidth / 2 - boxHalfW, GameState.screenHeight / 2 - GameState.resources.setTextToOne(3), (boxHalfW << 1) - 1, (GameState.resources.setTextToOne(3) << 1) - 1);
        g.setColor(0);
        g.drawRect(GameState.screenWidth / 2 - boxHalfW, GameState.screenHeight / 2 - GameState.resources.setTextToOne(3), (boxHalfW << 1) - 1, (GameState.resources.setTextToOne(3) << 1) - 1);
        GameState.resources.drawText(3, 2, g, GameState.resources.getString(75), GameState.screenWidth / 2, GameState.screenHeight / 2, 3);
        TouchButtons.setButtonCodes(-5, -5);
    }

    public static void drawStatusOverlay(Graphics g, boolean showContinuePrompt) {
        int screenW = GameState.screenWidth;
        int screenH = GameState.screenHeight;
        int cx = screenW / 2;
        int cy = screenH / 2;

        if (backdropSprite == null) {
            backdropSprite = (Sprite) GameState.resources.getObject(5);
            // init runs once, right after loading; later calls skip this block.
            backdropSprite.init();
        }

        if (showContinuePrompt) {
            backdropSprite.drawFrame(g, 1, cx, cy - 19, 0, 0, 0);
            int dir = Pacer.targetDir;
            int resets = Pacer.stepCount;
            // hasReset holds when stepCount is a positive multiple of phaseLength, e.g. 6 with
            // phaseLength 3; the resets > 0 test comes first, so phaseLength is only used as a
            // divisor once a step has been counted, and must then be nonzero.
            boolean hasReset = (resets > 0 && (resets % Pacer.phaseLength == 0));
            int lines = 0;
            if (dir != Pacer.neutralValue) lines++;
            if (hasReset) lines++;

            // The panel gets one line per active message and spans 100 pixels from cx - 50; the
            // outline is 99 wide because drawRect covers width + 1 pixels.
            if (lines > 0) {
                int panelH = lines * GameState.resources.setTextToOne(2) + 1;
                int px = cx - 40 - 8 - 2;
                int py = cy + 1;
                g.setColor(16777215);
                g.fillRect(px, py, 100, panelH);
                g.setColor(0);
                g.drawRect(px, py, 99, panelH);
                py++;
                if (dir == Pacer.downDir) {
                    String msg = GameState.resources.getString(128);
                    GameState.resources.drawText(2, 1, g, msg, cx, py, 17);
                    py += GameState.resources.setTextToOne(2);
                } else if (dir == Pacer.upDir) {
                    String msg = GameState.resources.getString(127);
                    GameState.resources.drawText(2, 1, g, msg, cx, py, 17);
                    py += GameState.resources.setTextToOne(2);
                }
                if (hasReset) {
                    String msg = "" + resets + " " + GameState.resources.getString(129);
                    GameState.resources.drawText(2, 1, g, msg, cx, py, 17);
                }
            }
        } else {
            // Without the prompt, frame 0 is drawn one pixel higher than frame 1 would be.
            backdropSprite.drawFrame(g, 0, cx, cy - 20, 0, 0, 0);
        }
    }

    public static int blendColors(int fromColor, int toColor) {
        // Blend weight rises from 0 to 64 and falls back again as the clock runs
        int factor = (int) ((GameState.currentTime >> 3) % 128L);
        // factor never exceeds 64, so the result is at most an even mix and never toColor alone;
        // currentTime 800 gives 800 >> 3 = 100, 100 % 128 = 100, folded to 28.
        if (factor > 64) factor = 128 - factor;
        int r1 = (fromColor & 0xFF0000) >> 16;
        int g1 = (fromColor & 0x00FF00) >> 8;
        int b1 = (fromColor & 0x0000FF) >> 0;
        int r2 = (toColor & 0xFF0000) >> 16;
        int g2 = (toColor & 0x00FF00) >> 8;
        int b2 = (toColor & 0x0000FF) >> 0;
        // Each channel is weighted out of 128 and shifted back, so it stays within 0 to 255; red
        // 255 against 0 at factor 64 gives (255 * 64) >> 7 = 127.
        int r = (r1 * (128 - factor) + r2 * factor) >> 7;
        int g = (g1 * (128 - factor) + g2 * factor) >> 7;
        int b = (b1 * (128 - factor) + b2 * factor) >> 7;
        return (r << 16) | (g << 8) | (b << 0);
    }

    public static void drawLevelScreen(Graphics g) {
        int iconIndex = 0;
        // languageIndex 1, 2 and 4 select chip frames 11, 12 and 13; any other value uses frame 0.
        if (GameState.resources.languageIndex == 1) iconIndex = 11;
        if (GameState.resources.languageIndex == 2) iconIndex = 12;
        if (GameState.resources.languageIndex == 4) iconIndex = 13;

        GameState.background.frame = 1;
        GameState.background.drawFrame(g, 0, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 0, 0, 0);
        GameState.chipSprite.drawFrame(g, iconIndex, 0, 0, 0, 0, 0);
        CalendarClock.refresh();
        GameState.resources.drawText(2, 3, g, CalendarClock.dateText, GameState.screenWidth - 4, 45, 10);
    }

    public static void drawBackgroundFrame(Graphics g, int frame) {
        GameState.background.frame = frame;
        GameState.background.drawFrame(g, 0, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 0, 0, 0);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(15663103);
        g.fillRect(x, y, w, h);
        g.setColor(3394764);
        // drawRect spans width + 1 pixels, so this outline runs from x + 1 to x + w - 2 and leaves
        // a 1-pixel fill border on each side.
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public static void drawDialogBox(Graphics g, String title, String message1, String message2) {
        int dialogH = GameState.screenHeight * 4 / 6;
        int dialogW = GameState.screenWidth * 4 / 6;
        // Both sizes are 4/6 of the screen, with minimums of 110 high and 100 wide; a 128 by 128
        // screen gets 100 by 110 at x 14, y 9, and screens below the minimums get a negative x or
        // y.
        if (dialogH < 110) dialogH = 110;
        if (dialogW < 100) dialogW = 100;

        int x = (GameState.screenWidth - dialogW) >> 1;
        int y = (GameState.screenHeight - dialogH) >> 1;
        drawPanel(g, x, y, dialogW, dialogH);
        GameState.resources.drawText(4, 3, g, title, GameState.screenWidth >> 1, y + dialogH / 3, 17);
        // The two messages sit near the left and right edges, 4 pixels above the panel's lower
        // edge.
        GameState.resources.drawText(2, 1, g, message1, x + 3, y + dialogH - 4, 36);
        GameState.resources.drawText(2, 1, g, message2, x + dialogW - 4, y + dialogH - 4, 40);
    }

    /**
     * Applies drawDialogBox's width rule; the two agree only while changed together.
     */
    public static int getDialogWidth() {
        int w = GameState.screenWidth * 4 / 6;
        if (w < 100) w = 100;
        return w;
    }

    /**
     * Returns the y just below the dialog panel by drawDialogBox's height rule, e.g. 9 + 110 = 119
     * on a 128-high screen.
     */
    public static int getDialogBottom() {
        int h = GameState.screenHeight * 4 / 6;
        if (h < 110) h = 110;
        int y = (GameState.screenHeight - h) >> 1;
        return y + h;
    }

    public static void drawChart(Graphics g, int originX, int originY, int axisWidth, int axisHeight, boolean showXAxis, boolean showYAxis, int xDivisions, int yDivisions, int xOverhang, int yOverhang, boolean showGrid, int firstXLabel, int yLabelMode, String xTitle, String yTitle) {
        // originY is the bottom of the plot and y grows downward, so graphBottom is the top end of
        // the y axis, axisHeight + yOverhang above originY.
        graphRight = originX + axisWidth + xOverhang;
        graphBottom = originY - axisHeight - yOverhang;

        if (showGrid) {
            g.setColor(16777215);
            // xDivisions and yDivisions must be nonzero whenever the grid or an axis is drawn,
            // since every step divides by them.
            g.fillRect(originX, originY - axisHeight - 2, axisWidth + 3, axisHeight + 2);
            g.setColor(11331071);
            for (int i = 0; i <= xDivisions; i++) {
                int py = originY - 1;
                int py2 = originY - axisHeight - 1;
                int px = originX + 1 + (axisWidth / xDivisions * i);
                g.drawLine(px, py, px, py2);
            }
            for (int j = 0; j <= yDivisions; j++) {
                int px = originX + 1;
                int px2 = originX + axisWidth;
                int py = originY - 1 - (axisHeight / yDivisions * j);
                g.setColor(11331071);
                g.drawLine(px, py, px2, py);

                g.setColor(0);
                // After each horizontal grid line, one black pixel marks every crossing on it.
                for (int i = 0; i <= xDivisions; i++) {
                    int px3 = originX + 1 + (axisWidth / xDivisions * i);
                    int py3 = originY - 1 - (axisHeight / yDivisions * j);
                    g.drawLine(px3, py3, px3, py3);
                }
            }
        }

        g.setColor(0);
        g.drawLine(originX - 1, originY + 1, originX - 1, graphBottom);
        g.drawLine(originX - 1, originY + 1, graphRight, originY + 1);
        // These short lines form arrow tips at the x axis's right end and the y axis's top.
        g.drawLine(graphRight - 1, originY, graphRight - 1, originY + 2);
        g.drawLine(graphRight - 2, originY - 1, graphRight - 2, originY + 3);
        g.drawLine(originX - 2, graphBottom + 1, originX, graphBottom + 1);
        g.drawLine(originX - 3, graphBottom + 2, originX + 1, graphBottom + 2);
        g.setColor(9348032);

        if (showXAxis) {
            for (int i = 0; i <= xDivisions; i++) {
                g.fillRect(originX + 1 + i * (axisWidth / xDivisions), originY + 3, 1, 2);
                // A negative firstXLabel suppresses the numbers; otherwise tick i is labelled
                // firstXLabel + i.
                if (firstXLabel >= 0) {
                    GameState.resources.drawValue(2, 1, g, firstXLabel + i, originX + 1 + i * (axisWidth / xDivisions), originY + 6, 17);
                }
            }
            GameState.resources.drawText(4, 1, g, xTitle, graphRight + 1, originY + 1, 6);
        }

        if (showYAxis) {
            for (int i = 0; i <= yDivisions; i++) {
                g.fillRect(originX - 4, originY - 1 - i * (axisHeight / yDivisions), 2, 1);
                // The origin tick has no label; mode 1 draws chip frames 9, 8, 7 and so on upward,
                // mode 2 draws 20, 40, 60 and so on, and any other mode draws ticks only.
                if (i > 0) {
                    if (yLabelMode == 1) {
                        GameState.chipSprite.drawFrame(g, 10 - i, originX - 4 - 1 - 7, originY - 1 - i * (axisHeight / yDivisions), 0, 0, 0);
                    } else if (yLabelMode == 2) {
                        GameState.resources.drawValue(2, 1, g, 20 + (i - 1) * 20, originX - 4 - 1, originY - i * (axisHeight / yDivisions), 10);
                    }
                }
            }
            GameState.resources.drawText(4, 1, g, yTitle, originX - 1, graphBottom - 1, 33);
        }
    }


    public static void reloadLevelAssets() {
        GameState.panelSprite.clearFlag(0);
        GameState.rowSprite.clearFlag(0);
        // chipSprite stays null after this method; drawLevelScreen and drawChart's yLabelMode 1
        // dereference it, so it must be set again before they run.
        GameState.chipSprite = null;
        SoundManager.unloadSound(0);
        SoundManager.unloadSound(1);
        GameState.resources.clearValue(4, 3);
        // The old sprites are released before System.gc and before the replacements load, so their
        // memory can be reclaimed first.
        GameState.background = null;
        GameState.foreground = null;
        System.gc();
        GameState.background = (Sprite) GameState.resources.getObject(12);
        // The flag index currentLevel + 1 is the same number the header methods use as the sprite
        // frame.
        GameState.background.setFlag(GameState.currentLevel + 1, false);
        GameState.foreground = (Sprite) GameState.resources.getObject(14);
        GameState.foreground.setFlag(GameState.currentLevel + 1, false);
    }
}
