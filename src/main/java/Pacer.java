/*
 * Tracks an adjustable difficulty level through a timed run of answers. reset lazily loads a table
 * of big-endian values, reads the row for currentLevel * 3 + variant, sets level bounds, and
 * clears counters and MenuScreen3's countdown fields. tick is called once per answer. It moves a
 * scaled accumulator, then recomputes the level, the timing thresholds, the score and the rank.
 * advance runs each frame, and draw and saveState read the result. reset must run before tick,
 * because only reset loads the table.
 */
import javax.microedition.lcdui.Graphics;

public final class Pacer {
    /**
     * segmentSize is the number of levels, 0 to 99, split into thirds. scale is how many
     * accumulator units make one level.
     */
    public static int segmentSize = 100, scale = 10;
    /**
     * startOffset is subtracted from a stored test level. lowerGap and upperGap set how far the
     * level may move below and above that start in mode 0.
     */
    public static int startOffset = 5, lowerGap = 5, upperGap = 20;
    public static int range = 100;
    public static int phaseLength = 5;
    public static int downDir = -1, neutralValue = 0, upDir = 1;
    public static int accumulator;
    public static byte floorLevel, minLevel, maxLevel, level;
    public static int lowX, highX, lowY, highY;
    public static int thresholdLow, thresholdHigh;
    /**
     * Time counter compared with the thresholds in tick. It stays at -1 until set elsewhere and
     * grows in advance only while 0 or more.
     */
    public static int cursor;
    public static int stepCount;
    public static int targetDir;
    public static int minRate, maxRate;
    public static int[] rateTable = new int[3];
    public static int[] dataTable;

    
    /**
     * Starts a run: the timer is zeroed and paused until MenuScreen3.countdown finishes.
     */
    public static void reset() {
        CountdownTimer.elapsedMillis = 0;
        CountdownTimer.paused = true;
        if (dataTable == null) loadTable();

        int i;
        // Each level has three variant rows. Columns 0 to 2 hold mode-0 step sizes, 3 to 5 the
        // rate table, 6 and 7 the score rates, and 8 to 11 the threshold end points.
        lowX = lookup(i = GameState.currentLevel * 3 + GameState.variant, 8) * 1;
        highX = lookup(i, 9) * 1;
        lowY = lookup(i, 10) * 1;
        highY = lookup(i, 11) * 1;
        minRate = lookup(i, 6);
        maxRate = lookup(i, 7);
        rateTable[0] = lookup(i, 3);
        rateTable[1] = lookup(i, 4);
        rateTable[2] = lookup(i, 5);

        thresholdLow = lowX + level * (highX - lowX) / range;
        thresholdHigh = lowY + level * (highY - lowY) / range;

        accumulator = 0;
        cursor = -1;
        stepCount = 0;
        GameState.wins = 0;
        GameState.losses = 0;
        GameState.score = 0;
        if (GameState.gameMode == 0) {
            floorLevel = (byte)-startOffset;
            // A stored test level of 40 gives floorLevel 35, minLevel 30 and maxLevel 55. With no
            // tests the start is -5 and is clamped to 0 below.
            if (SaveData.saveBuffer[SaveData.testCount] > 0)
                floorLevel = (byte)(SaveData.saveBuffer[SaveData.testHistory
                        + (SaveData.saveBuffer[SaveData.testCount] * 5)
                        + GameState.currentLevel] - startOffset);
            minLevel = (byte)(floorLevel - lowerGap);
            maxLevel = (byte)(floorLevel + upperGap);
        } else {
            // In other modes the chosen third sets the range: choice 1 gives 33 to 65, choice 2
            // gives 66 to 99.
            floorLevel = (byte)((GameState.selectedChoice * segmentSize) / 3);
            minLevel = floorLevel;
            maxLevel = (byte)(((GameState.selectedChoice + 1) * segmentSize) / 3 - 1);
        }
        if (floorLevel < 0) floorLevel=0;
        if (minLevel < 0) minLevel=0;
        // (0 - 1 + 100) & 0xFF is 99, the top level.
        if (maxLevel >= segmentSize) maxLevel=(byte)((0-1 + segmentSize) & 0xFF);
        level = floorLevel;
        // A rank of 5 is what speedBand returns for a score of 0.
        GameState.rank = 5;
        MenuScreen3.remainingTime = MenuScreen3.countdownStart;
        MenuScreen3.intervalTimer = 0;
        MenuScreen3.alertLevel = 0;
    }


    /**
     * Clamps to -127 to 100 so the byte cast cannot wrap. It then clamps into minLevel and
     * maxLevel, checking minLevel first.
     */
    private static void setLevel(int l) {
        if (l > 100) l = 100;
        if (l < -127) l = -127;
        level = (byte)l;
        if (level < minLevel) {
            level = minLevel;
            return;
        }
        if (level > maxLevel) level = maxLevel;
    }


    /**
     * A correct answer adds a step and a wrong one subtracts one. In other modes the step is
     * rateTable[level / 34]: levels 0 to 33 use entry 0, 34 to 67 entry 1, and 68 to 99 entry 2.
     */
    public static void tick(boolean up) {
        int displacement = 0, gravity = 0;
        if (up) {
            if (GameState.gameMode == 0) {
                if (level <= 33)
                    displacement = displacement +
                            lookup(GameState.currentLevel * 3 + GameState.variant, 0);
                else if (level <= 66)
                    displacement = displacement +
                            lookup(GameState.currentLevel * 3 + GameState.variant, 1);
                else
                    displacement = displacement +
                            lookup(GameState.currentLevel * 3 + GameState.variant, 2);
            } else
                displacement = displacement + rateTable[level / ((range / 3) + 1)];
            int sound = 20;
            // sound cues only play while more than 15 seconds remain
            if (cursor < thresholdLow) {
                targetDir = upDir;
                displacement = (lookupOffset(0) * displacement) / range;
                gravity = lookupOffset(6);
                if (((CountdownTimer.durationSeconds -
                        (CountdownTimer.elapsedMillis / 1000)) > 15)) {
                    SoundManager.stopSound();
                    sound = 18;
                }
            } else {
                if (cursor > thresholdHigh) {
                    targetDir = downDir;
                    displacement = (lookupOffset(1) * displacement) / range;
                    gravity = lookupOffset(7);
                } else {
                    targetDir = neutralValue;
                    gravity = range;
                    if (((CountdownTimer.durationSeconds -
                            (CountdownTimer.elapsedMillis / 1000)) > 15))
                        sound = 13;
                }
            }
            stepCount++;
            // Consecutive correct answers scale the step by percent entry 2 from the 5th to the
            // 9th, entry 3 from the 10th to the 14th, and entry 4 from the 15th on.
            if (stepCount >= phaseLength) {
                if (stepCount < (phaseLength * 2))
                    displacement = (lookupOffset(2) * displacement) / range;
                else {
                    if (stepCount < (phaseLength * 3))
                        displacement = (lookupOffset(3) * displacement) / range;
                    else
                        displacement = (lookupOffset(4) * displacement) / range;
                }
            }
            if (((CountdownTimer.durationSeconds - (CountdownTimer.elapsedMillis / 1000))
                    > 15) && ((stepCount % phaseLength) == 0) &&
                    ((CountdownTimer.durationSeconds -
                    (CountdownTimer.elapsedMillis / 1000)) > 15)) {
                sound = 3;
                if (stepCount >= (phaseLength * 2)) sound = 4;
                if (stepCount >= (phaseLength * 3)) sound = 6;
            }
            if (sound >= 0) SoundManager.playSound(sound);
            GameState.wins++;
            // With minRate 10, maxRate 30, level 50 and gravity 100, the score gains (10 + 20 * 50
            // / 100) * 100 / 100 = 20.
            GameState.score += (minRate + ((maxRate - minRate) * level) / range)
                    * gravity / range;
        } else {
            if (GameState.gameMode == 0) {
                if (level <= 33)
                    displacement = displacement - lookup(
                            GameState.currentLevel * 3 + GameState.variant, 0);
                else if (level <= 66)
                    displacement = displacement - lookup(
                            GameState.currentLevel * 3 + GameState.variant, 1);
                else
                    displacement = displacement - lookup(
                            GameState.currentLevel * 3 + GameState.variant, 2);
            } else
                displacement = displacement - rateTable[level / ((range / 3) + 1)];
            GameState.losses++;
            // A wrong answer ends the streak and takes off the unscaled rate, with the score
            // floored at 0.
            stepCount=0;
            GameState.score -= minRate + ((maxRate - minRate) * level) / range;
            if (GameState.score < 0) GameState.score = 0;
            if (((CountdownTimer.durationSeconds -
                    (CountdownTimer.elapsedMillis / 1000)) > 15)) SoundManager.playSound(15);
        }
        accumulator += displacement;
        // Division truncates toward zero: an accumulator of 25 adds 2 levels, and -15 takes 1
        // away.
        setLevel(floorLevel + accumulator / scale);
        thresholdLow = lowX + level * (highX - lowX) / range;
        thresholdHigh = lowY + level * (highY - lowY) / range;
        // Setting cursor to -1 stops advance from counting until cursor is set to 0 again.
        cursor = -1;
        GameState.rank = speedBand(GameState.score);
    }


    /**
     * Maps a score to rank 0 (best) through 5 in bands of 200: 650 gives 2.
     */
    public static int speedBand(int z) {
        if (z >= 1000) return 0;
        if (z >= 800) return 1;
        if (z >= 600) return 2;
        if (z >= 400) return 3;
        if (z >= 200) return 4;
        return 5;
    }


    public static void advance() {
        if (cursor >= 0) cursor = (int)(cursor + GameState.frameDelta);

        // In states above 1, key 6 leaves to state 22.
        if ((GameState.state > 1) &&
            (KeyState.pressed[6])) {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    public static void draw(Graphics g) {
        // The level shows one-based. The y value centres the text in a 16-pixel top strip, using
        // setTextToOne's result as a height.
        GameState.resources.drawText(4, 0,
                g, new StringBuffer().append(GameState.resources.getString(254)).append(" ")
                        .append(level + 1).toString(), GameState.screenWidth - 2,
                (16 -
                        (GameState.resources.setTextToOne(4))) >> 1,
                8);
        TouchButtons.paint(g);
    }

    /**
     * Only mode 0 stores results. The level goes to the first five-entry history block, while
     * reset reads the block at testCount * 5.
     */
    public static void saveState() {
        if (GameState.gameMode == 0) {
            SaveData.saveBuffer[SaveData.testHistory + GameState.currentLevel] = level;
            GameState.scores[GameState.currentLevel] =
                    GameState.score;
        }
    }

    // resource 10 holds big-endian 16-bit values
    private static void loadTable() {
        // Values are unsigned, 0 to 65535. The loop needs an even byte count.
        byte[] bytes = (byte[])GameState.resources.getObject(0xa);
        int length = bytes.length;
        dataTable = new int[length >> 1];
        for (int j = 0; j < length; j += 2) {
            dataTable[j >> 1] =
                    (((0xFF & bytes[j]) << 8) +
                    (0xFF & bytes[j + 1]));
        }
    }

    // rows of dataTable[2] values follow the header and dataTable[1] further entries
    private static int lookup(int i, int j) {
        // For example, with dataTable[1] = 8 and dataTable[2] = 12, row 2 column 5 is index 3 + 8
        // + 24 + 5 = 40.
        return dataTable[3 + dataTable[1] + dataTable[2] * i + j];
    }


    /**
     * tick asks for entries up to 7, so the table must have dataTable[1] of at least 8.
     */
    private static int lookupOffset(int j) {
        return dataTable[3 + j];
    }
}
