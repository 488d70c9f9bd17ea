/*
 * Supports a timed choice minigame with static helpers: it draws option rows and a clock dial,
 * moves a wrapping selection from key presses, and passes each answer to Pacer.tick through
 * checkSelected. It also runs a countdown with one sound cue per 1000 units, paces steps with
 * tickInterval, awards badges from per-category play counts in SaveData, and picks random text ids
 * that drawMain scrolls through. All state is static and shared. Pacer.reset refills
 * remainingTime, intervalTimer and alertLevel, and awardBadges must run before drawBadges. load
 * parses a packed byte array by moving dataOffset forward.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen3 {
    /**
     * drawMain overwrites both on every call: headerHeight becomes 29 and margin is recomputed
     * from the width of the current text.
     */
    public static int margin = 8, headerHeight = 30;
    public static int yOffset = 0;
    /**
     * Pacer.reset copies countdownStart into remainingTime. At 3999 it is already under the first
     * 4000 cue, so the first countdown call sounds it. lapInterval is the threshold tickInterval
     * compares against.
     */
    public static int countdownStart = 3999, lapInterval = 1000;
    /**
     * handleSelect treats selectedIndex == -1 as unset and replaces it with the middle entry.
     */
    public static int remainingTime, intervalTimer, alertLevel, selectedIndex;
    /**
     * Read position in the array given to load. Every readBytes and readShorts call advances it,
     * and load starts wherever it currently points.
     */
    public static int dataOffset = 0;
    public static byte[] headerBytes, offsetBytes, flagBytes;
    public static short[] shortTableA, shortTableB;
    public static byte[] paletteBytes, trailerBytes;
    public static byte[][] rowData;
    public static short[] shortTableC;
    /**
     * cursorX is the string id that drawMain shows. cursorY is the scroll step passed to the text
     * drawing and reset to 0 when the text is done.
     */
    public static int cursorX, cursorY;
    public static boolean lastResult; // BattleScene passes it to drawMain in state 3; nothing sets it.
    /**
     * shuffleIndex is not allocated in this class. shuffle needs it to hold at least as many
     * entries as its count.
     */
    public static int[] shuffleIndex;
    public static int[][] stepPatterns = {
        new int[] { 3,  4,  5},
        new int[] { 7,  4,  1},
        new int[] { 7,  4,  1,  3},
        new int[] { 0,  4,  7,  5},
        new int[] { 0,  1,  2,  4,},
        new int[] { 0,  1,  2,  4,  7},
        new int[] { 7,  4,  1,  3,  5},
        new int[] { 6,  4,  2,  1,  0},
        new int[] { 0,  4,  7,  5,  2},
    };
    public static int levelSteps[] = {0, 1, 2, 5, 9};
    public static int gameMin = 301, gameMax = 345;
    /**
     * Subtraction binds before the shift: ((345 - 301) >> 1) + 1 = 23, the count of values from
     * 301 to 345 in steps of 2.
     */
    public static int midPoint = (gameMax - gameMin >> 1) + 1;
    /**
     * These pick the key set handleSelect reads. With leftKey, codes 3 and 12 step back and 4 and
     * 14 step forward. With rightKey, codes 1 and 10 step back and 2 and 16 step forward.
     */
    public static int leftKey = 0, rightKey = 1;
    public static int maxCounter = 20;


    /**
     * Draws one row with a label and value on each side of the centre. When sel is set, it first
     * fills a highlight bar and draws tappable arrows just outside it. With screenWidth 240 the
     * bar starts at 24 and is 192 wide, the left arrow sits at 120 - 96 - 2 - 14 = 8 and the right
     * arrow at 232.
     */
    public static void drawOption(Graphics g,int y,int a,int b,boolean sel) {
        int w = GameState.screenWidth / 2, lineHeight = GameState.resources.setTextToOne(3) + 4;
        if (sel) {
            g.setColor(HudPainter.barAccentColor);
            g.fillRect(GameState.screenWidth / 10, y,
                    GameState.screenWidth * 4 / 5, lineHeight - 2);
            HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 2,
                    w - GameState.screenWidth * 2 / 5 - 2 - 14,
                    y + (lineHeight - 2) / 2, -2, 0, 8);
            HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 3,
                    w + GameState.screenWidth * 2 / 5 + 2 + 14,
                    y + (lineHeight - 2) / 2, 2, 0, 8);
        }
        // The labels sit one text height below the values, which are drawn at y + 1 + yOffset.
        GameState.resources.drawText(4, 3, g,
                GameState.resources.getString(291),
                w - GameState.screenWidth / 4 - 0,
                y + 1 + yOffset + GameState.resources.setTextToOne(3), 36);
        GameState.resources.drawText(4, 3, g,
                GameState.resources.getString(292),
                w + GameState.screenWidth / 4 + 5,
                y + 1 + yOffset + GameState.resources.setTextToOne(3), 40);
        GameState.resources.drawValue(3, 3, g, a,
                w - GameState.screenWidth / 4 - 0 - 5, y + 1 + yOffset, 24);
        GameState.resources.drawValue(3, 3, g, b,
                w + GameState.screenWidth / 4 - 5 - 22, y + 1 + yOffset, 24);
    }


    /**
     * Only a press changes the selection. The result is always false, and the outcome is the
     * updated selectedIndex.
     */
    public static boolean handleSelect(int axis,int optionCount) {
        // The first call starts at the middle entry: optionCount = 5 gives 2.
        if (selectedIndex == -1) selectedIndex = (optionCount - 1) / 2;
        if (KeyState.anyPressed()) {
            if ((((axis == leftKey) && (KeyState.pressed[3] || KeyState.pressed[12])) ||
                    ((axis == rightKey) && (KeyState.pressed[1] || KeyState.pressed[10]))))
                selectedIndex--;
            else if ((((axis == leftKey) && (KeyState.pressed[4] || KeyState.pressed[14])) ||
                    ((axis == rightKey) && (KeyState.pressed[2] || KeyState.pressed[16]))))
                selectedIndex++;
            // Adding optionCount before the modulo wraps -1 to optionCount - 1 and optionCount to 0;
            // optionCount must be positive.
            selectedIndex = (selectedIndex + optionCount) % optionCount;
            // Click sound 23 plays only while more than 15 seconds remain, and only for a press
            // that is none of keys 5, 13 or 6 and none of the current axis's four movement keys.
            if ((((CountdownTimer.durationSeconds - (CountdownTimer.elapsedMillis / 1000)) > 15) &&
                    (!KeyState.pressed[5] && !KeyState.pressed[13] && !KeyState.pressed[6] &&
                            (((axis == leftKey) && !KeyState.pressed[3] && !KeyState.pressed[12] &&
                                    !KeyState.pressed[4] && !KeyState.pressed[14]) ||
                                    ((axis == rightKey) && !KeyState.pressed[1] && !KeyState.pressed[10] &&
                                            !KeyState.pressed[2] && !KeyState.pressed[16])))))
                SoundManager.playSound(23);
        }
        return false;
    }


    /**
     * Each call reports the answer to Pacer.tick before returning. Calling it twice for one answer
     * therefore scores it twice.
     */
    public static boolean checkSelected(int answerIndex) {
        Pacer.tick(selectedIndex == answerIndex);
        return selectedIndex == answerIndex;
    }


    /**
     * The outline is inset one pixel, and width - 3 keeps its right and bottom edges inside the
     * filled area.
     */
    private static void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xeeffff);
        g.fillRect(x, y, width, height);
        g.setColor(0x33cccc);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }


    /**
     * Subtracts the frame time and plays at most one cue per call. Cues sound as alertLevel climbs
     * 0 to 4 at 4000, 3000, 2000 and 1000, with sound 14 for the last one. Only after level 4 does
     * remainingTime <= 0 end the countdown. If a large frame skips several thresholds, the
     * remaining cues follow on the next calls.
     */
    public static boolean countdown() {
        remainingTime = (int)(remainingTime - GameState.frameDelta);
        if ((remainingTime <= 4000) && (alertLevel == 0)) {
            SoundManager.playSound(21);
            alertLevel = 1;
        } else if ((remainingTime <= 3000) && (alertLevel == 1)) {
            SoundManager.playSound(21);
            alertLevel = 2;
        } else if ((remainingTime <= 2000) && (alertLevel == 2)) {
            SoundManager.playSound(21);
            alertLevel = 3;
        } else if ((remainingTime <= 1000) && (alertLevel == 3)) {
            SoundManager.playSound(14);
            alertLevel = 4;
        } else if (remainingTime <= 0) {
            // Clamps a negative overshoot to 0 and sets alertLevel back to 0 so the next countdown
            // starts its cues again.
            remainingTime = 0;
            alertLevel = 0;
            // Unpauses CountdownTimer, which Pacer.reset left paused.
            CountdownTimer.paused = false;
            return true;
        }
        return false;
    }


    /**
     * Returns true once the accumulated frame time reaches lapInterval, or at once on any key
     * press. Either way the timer restarts.
     */
    public static boolean tickInterval() {
        intervalTimer = (int)(intervalTimer + GameState.frameDelta);
        if ((intervalTimer >= lapInterval) ||
            (KeyState.anyPressed())) {
            // Setting the timer to 0 rather than subtracting lapInterval drops any overshoot. A
            // frame that brings it to 1040 starts the next lap at 0.
            intervalTimer = 0;
            return true;
        }
        return false;
    }


    /**
     * Raises the play count of one or more categories and unlocks a badge when a count reaches
     * exactly 5 or 10. Each badge shows a dialog, and the save is synced once at the end. Returns
     * whether any badge was awarded.
     */
    public static boolean awardBadges() {
        boolean awarded = false;
        int first = 0, last = 0;
        // Mode 0 counts a play for all four categories, 0 to 3. Other modes count only the current
        // level.
        if (GameState.gameMode == 0) {
            first = 0;
            last = 3;
        } else first = last = GameState.currentLevel;
        // badgeBits takes the bits before this call's updates, which lets drawBadges list only
        // the new ones.
        GameState.badgeBits =
                SaveData.readShort(SaveData.unlockedGames);
        for (int i = first; i < last + 1; i++) {
            int offset;
            int count;
            // The count stops at 15, so later plays keep it there and never hit 5 or 10 again.
            if ((count = SaveData.readByte(offset = SaveData.categoryPlayCounts + i)) < 0xf) count++;
            SaveData.writeByte(offset, count);
            if ((count == 5) || (count == 10)) {
                // Three bit slots per category. Category 2 reaching 10 gives 2 * 3 + 10 / 5 = 8,
                // which is bit 256 in the unlocked mask.
                GameState.badgeIndex =
                        (0 + (i * 3)) + (count / 5);
                int bits = 1 <<
                        GameState.badgeIndex;
                bits = SaveData.readShort(SaveData.unlockedGames) | bits;
                SaveData.writeShort(SaveData.unlockedGames, bits);
                MessageBar.showDialog(2,
                        GameState.resources.getString(259));
                awarded = true;
            }
        }
        SaveData.syncRecordStore(true);
        return awarded;
    }


    /**
     * Draws an 80-pixel square centred on screen. The outline size 79 keeps it on the filled
     * pixels.
     */
    public static void drawCounter(Graphics g, int i) {
        int w = GameState.screenWidth / 2, h = GameState.screenHeight / 2;
        g.setColor(0xffffff);
        g.fillRect(w - 40, h - 40, 80, 80);
        g.setColor(0);
        g.drawRect(w - 40, h - 40, 79, 79);
        // Values of 1000 or less show text 73. Above that, the value is shown in whole thousands:
        // 2500 shows 2.
        if (i <= 1000) {
            GameState.resources.drawText(3, 2,
                    g, GameState.resources.getString(73),
                    w, h, 3);
            return;
        }
        GameState.resources.drawValue(3, 1,
                g, i / 1000, w, h, 3);
    }


    /**
     * Ends the current screen on any key or a tap anywhere on the screen.
     */
    public static boolean checkExit() {
        MessageBar.tick();
        if (KeyState.anyPressed() ||
                (TapRegion.hitTest(
                        0, 0,
                        GameState.screenWidth, GameState.screenHeight)) ) {
            // Input and touch state are cleared before returning true, so the same press is not
            // seen again by the next screen.
            MessageBar.reset();
            TouchButtons.setButtonCodes(-1, -5);
            KeyState.clear();
            TapRegion.clearTouch();
            return true;
        }
        return false;
    }


    /**
     * In mode 0 it advances a dialog one step per call until drawDialog reports it is done.
     * Otherwise it draws a box sized to the text of cursorX and scrolls it, restarting at step 0
     * when drawWrappedText returns 0 or less.
     */
    public static void drawMain(Graphics g,boolean cont) {
        headerHeight = 29;
        if (GameState.gameMode == 0) {
            if (HudPainter.drawDialog(g, cursorY)) {
                cursorY++;
                return;
            }

            cursorY = 0;
            return;
        }

        // Centres the box on the text width from findText. With screenWidth 240 and a result of
        // 200, margin is (240 - 200) / 2 - 2 = 18.
        margin = (GameState.screenWidth -
                GameState.resources.findText(2, GameState.resources.getString(cursorX),
                        GameState.screenWidth - 16)) / 2 - 2;
        // The box height stops above the bottom 66 pixels plus one text line and 9 pixels, which
        // leaves room for the prompt drawn at screenHeight - 66 - 5.
        drawBox(g, margin, headerHeight,
                GameState.screenWidth - (margin * 2),
                GameState.screenHeight - headerHeight - 66 -
                (GameState.resources.setTextToOne(2)) - 9);
        Sprite.drawLocked = false;
        if (GameState.resources.drawWrappedText(2, 1,
                g, GameState.resources.getString(cursorX), GameState.screenWidth / 2,
                         headerHeight+(GameState.screenHeight - 40 - (headerHeight * 2))/ 2,
                GameState.screenWidth - (margin * 2) - (GameState.resources.measureZeroText(2, 1)),
                GameState.screenHeight - 40 - headerHeight - 66 - (GameState.resources.setTextToOne(2))
                                        - 9 - (GameState.resources.setTextToOne(2)),
                                        cursorY, true) > 0) cursorY++;
        else cursorY = 0;
        // With cont false, the message bar is painted and prompt 228 blinks.
        if (!cont) {
            MessageBar.paint(g);
            // The prompt is visible on frames whose count mod 8 is 5, 6 or 7.
            if ((GameState.frameCount % 8) > 4) {
                String s = null;
                s = GameState.resources.getString(228);
                GameState.resources.drawText(2, 1,
                        g, s, GameState.screenWidth / 2,
                        GameState.screenHeight - 66 - 5, 33);
            }
        }
    }


    /**
     * Lists, under a title and subtitle, the badges whose bits were not set in the badgeBits
     * snapshot taken by awardBadges.
     */
    public static void drawBadges(Graphics g) {
        int h = GameState.resources.setTextToOne(4);
        // Vertically centres a block of seven rows, each one and a half text heights, between the
        // header and the message bar. With h = 10, y = 16 + (screenHeight - (bar + 16) - 105) / 2.
        int y = h + 6 + (GameState.screenHeight -
                (MessageBar.getDefaultHeight() + h + 6) - 7 * (h + (h >> 1))
                >> 1);
        GameState.resources.drawText(4, 3, g,
                GameState.resources.getString(257),
                GameState.screenWidth >> 1, y, 17);
        GameState.resources.drawText(2, 1, g,
                GameState.resources.getString(258),
                GameState.screenWidth >> 1, y + h + (h >> 1), 17);
        // The list starts four text heights lower, below the subtitle drawn at one and a half
        // heights.
        y += (h * 4);
        for (int i = 0; i < 4; i++) {
            byte count;
            // This uses the same 5-or-10 rule and index formula as awardBadges, so the index
            // matches the bit set there. The badge's text id equals its index.
            if (((count = SaveData.readByte(SaveData.categoryPlayCounts + i)) == 5) || (count == 10)) {
                GameState.badgeIndex =
                        (0 + (i * 3)) + (count / 5);
                if ((GameState.badgeBits & (1 <<
                        GameState.badgeIndex)) == 0) {
                    GameState.resources.drawText(4, 1, g,
                            GameState.resources.getString(0 + GameState.badgeIndex),
                            GameState.screenWidth / 2, y, 17);
                    y += 3 * h / 2;
                }
            }
        }
    }


    /**
     * The layout is read in order: 9, 30 and 21 bytes, 47 and 7 shorts, 20 bytes, then 124
     * length-prefixed rows, 8 bytes and 20 shorts. Reordering any read shifts every later one.
     */
    public static void load(byte byte1[]) {
        headerBytes = readBytes(byte1, 9);
        offsetBytes = readBytes(byte1, 30);
        flagBytes = readBytes(byte1, 21);
        shortTableA = readShorts(byte1, 47);
        shortTableB = readShorts(byte1, 7);
        paletteBytes = readBytes(byte1, 20);
        rowData = new byte[124][];

        for (int i = 0; i < 124; i++) {
            // Each row length is a signed byte, so a row can hold at most 127 bytes.
            int j = byte1[dataOffset++];
            rowData[i] = readBytes(byte1, j);
        }

        trailerBytes = readBytes(byte1, 8);
        shortTableC = readShorts(byte1, 20);
    }

    private static byte[] readBytes(byte[] byte1, int i) {
        byte abyte0[] = new byte[i];
        System.arraycopy(byte1, dataOffset, abyte0, 0, i);
        dataOffset += i;
        return abyte0;
    }

    /**
     * Each short is read at dataOffset + j * 2 while dataOffset stays put, and it moves past all
     * of them afterwards.
     */
    private static short[] readShorts(byte[] byte1, int i) {
        short aword0[] = new short[i];
        for (int j = 0; j < i; j++) aword0[j] =
                readShort(byte1, j * 2 + dataOffset);
        dataOffset += (i * 2);
        return aword0;
    }

    private static short readShort(byte[] byte1, int i) {
        // Big-endian, then narrowed to a signed short: bytes 0x01, 0x02 give 258, and 0xFF, 0xFF
        // give -1.
        return (short)((0xff & byte1[i]) << 8 | 0xff & byte1[i + 1]);
    }


    public static void setNextState(int i,int j) {
        // With the instructions off it goes straight to state i. Otherwise a random text is
        // picked and scrolling restarts.
        if (SaveData.saveBuffer[SaveData.instructionsOff] == 1) {
            GameState.nextState = i;
            TouchButtons.setButtonCodes(-1, -5);
        } else {
            GameState.nextState = j;
            // The text id is gameMin plus an even offset. If randomRange returns 0 to 22, cursorX
            // is one of 301, 303 and so on up to 345.
            cursorX = gameMin +
                    (MathUtil.randomRange(0, midPoint - 1) << 1);
            cursorY = 0;
            if (GameState.gameMode!=0)
                MessageBar.showDialog(2, GameState.resources.getString(279));
            TouchButtons.setButtonCodes(-5, -5);
        }
    }

    public static void swap(int[] arr,int i,int j) {
        int i2=arr[i];
        arr[i]=arr[j];
        arr[j]=i2;
    }

    /**
     * Fills 0 to i - 1 in order, then swaps each position with a random one. The result is always
     * a permutation of those values.
     */
    public static void shuffle(int i) {
        for (int j = 0; j < i; j++) shuffleIndex[j] = j;
        for (int k = 0; k < i; k++) {
            int l = MathUtil.randomRange(0, i - 1);
            swap(shuffleIndex, k, l);
        }
    }

    /**
     * Picks a reaction text id from a comparison of i with j. i > j gives 99 plus a random value,
     * or 101 plus it when i - j exceeds 5. i == j gives 97 plus it. Otherwise, when randomRange(0,
     * 2) is 0, j below 99 gives 103 + j / 20, so j = 45 gives 105, and other j gives 108. In the
     * remaining case, i = 3 and j = 10 give k = 6 and 91 + 2 + a random value.
     */
    public static int pickReaction(int i,int j) {
        if (i > j) {
            int l = 99;
            if (i - j > 5) l = 101;
            return l + MathUtil.randomRange(0, 1);
        }
        if (i == j) return 97 + MathUtil.randomRange(0, 1);
        else if (MathUtil.randomRange(0, 2) == 0) {
            if (j < 99) return 103 + j / 20;
            else return 108;
        } else {
            int k = j - i - 1;
            return 91 + (k / 5) * 2 + MathUtil.randomRange(0, 1);
        }
    }

    static {
        int ai[] = { 251, 248, 234, 233, 245, 235, 247, 249 };
    }
    /**
     * The three derived radii are computed once at class initialisation, so changing gaugeRadius
     * later leaves them as they were.
     */
    public static int gaugeRadius = 34;
    public static int gaugeRadiusSmall = gaugeRadius / 3; // Needle sizes follow the base radius: 34 / 3 = 11, 34 * 4 / 3 = 45, 45 / 3 = 15.
    public static int gaugeRadiusLarge = gaugeRadius * 4 / 3;
    public static int gaugeRadiusTip = gaugeRadiusLarge / 3;
    /**
     * Draws a clock dial for SpinScene: the background frame follows which third of Pacer.range
     * value falls in. Each needle is a kite of two triangles at angle step * 30 - 90 degrees, so
     * step 0 points up and 12 steps make a full turn.
     */
    public static void drawDial(Graphics g, int centerX, int centerY, int majorStep, int minorStep, int value) {
        int state = 0;
        // With Pacer.range 100 the thresholds are 33 and 66, so values 0 to 32 use frame 0, 33 to
        // 65 frame 1 and 66 and up frame 2.
        int lowThreshold = 1 * Pacer.range / 3;
        int highThreshold = 2 * Pacer.range / 3;
        if (value < lowThreshold) state = 0;
        else if (value < highThreshold) state = 1;
        else state = 2;
        switch (state) {
            case 0: SpinScene.bgSprite.drawFrame(g, 0, centerX, centerY, 0, 0, 0); break;
            case 2: SpinScene.bgSprite.drawFrame(g, 2, centerX, centerY, 0, 0, 0); break;
            default: SpinScene.bgSprite.drawFrame(g, 1, centerX, centerY, 0, 0, 0);
        }
        int minorTipX, minorTipY, minorLeftX, minorLeftY, minorRightX, minorRightY, majorLeftY;
        // minorTipY here holds the long needle's angle in degrees, and majorLeftY holds its tip y.
        // Steps 4 and up give an angle above 6, which moves centerX one pixel right for both
        // needles.
        if ((minorTipY = minorStep * 30 - 90) > 6) centerX++;
        // Sine and cosine results are shifted right by 10, so they act as fixed point with 1024 as
        // 1. Step 0 is -90 degrees and puts the tip 45 pixels above the centre.
        minorTipX = (gaugeRadiusLarge * MathUtil.cos(minorTipY) >> 10) + centerX;
        majorLeftY = (gaugeRadiusLarge * MathUtil.sin(minorTipY) >> 10) + centerY;
        minorLeftX = (gaugeRadiusTip * MathUtil.cos(minorTipY - 15) >> 10) + centerX;
        minorLeftY = (gaugeRadiusTip * MathUtil.sin(minorTipY - 15) >> 10) + centerY;
        minorRightX = (gaugeRadiusTip * MathUtil.cos(minorTipY + 15) >> 10) + centerX;
        minorRightY = (gaugeRadiusTip * MathUtil.sin(minorTipY + 15) >> 10) + centerY;
        g.setColor(9637917);
        // The first triangle joins the centre to two side points at the tip radius, 15 degrees
        // either side. The second joins those points to the far tip.
        g.fillTriangle(centerX, centerY, minorLeftX, minorLeftY, minorRightX, minorRightY);
        g.fillTriangle(minorTipX, majorLeftY, minorLeftX, minorLeftY, minorRightX, minorRightY);
        // Variables are reused here: minorTipX now holds the short needle angle, and minorTipY its
        // tip x.
        minorTipX = majorStep * 30 - 90;
        minorTipY = (gaugeRadius * MathUtil.cos(minorTipX) >> 10) + centerX;
        majorLeftY = (gaugeRadius * MathUtil.sin(minorTipX) >> 10) + centerY;
        // The short needle's side points are 30 degrees either side at radius gaugeRadiusSmall. It
        // is drawn last, so it lies over the long one.
        minorLeftX = (gaugeRadiusSmall * MathUtil.cos(minorTipX - 30) >> 10) + centerX;
        minorLeftY = (gaugeRadiusSmall * MathUtil.sin(minorTipX - 30) >> 10) + centerY;
        minorRightX = (gaugeRadiusSmall * MathUtil.cos(minorTipX + 30) >> 10) + centerX;
        minorRightY = (gaugeRadiusSmall * MathUtil.sin(minorTipX + 30) >> 10) + centerY;
        g.setColor(0);
        g.fillTriangle(centerX, centerY, minorLeftX, minorLeftY, minorRightX, minorRightY);
        g.fillTriangle(minorTipY, majorLeftY, minorLeftX, minorLeftY, minorRightX, minorRightY);
    }
}
