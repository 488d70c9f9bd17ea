/*
 * Runs a timed puzzle round. While state is 0, render steps through loading; after that, init
 * (called each tick) drives a state machine through an intro, a countdown, round setup (4), answer
 * input (5), feedback (6 when the pick matched, 7 otherwise) and the time-up screen (2). Each
 * round picks one packed 64-bit entry from the table that loadLevel built for the current Pacer
 * level band. It shuffles which box holds the answer, the palette order and the group order, and
 * render draws the groups and the row of boxes from those fields. State changes go through
 * GameState.nextState and take effect at the start of the next init call.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene extends Panel
{

    public GameScene() { super(21); }

    /**
     * Returns to the loading state; render then raises time by 20 per frame to walk through the
     * load steps.
     */
    public void update()
    {
        time = 0;
        GameState.state = 0;
        GameState.nextState = 0;
    }

    public boolean isDone() { return false; }

    public void onHide()
    {
        // Drops the static sprite and releases resources 25 and 41, which the loading steps fetch
        // again the next time state 0 runs.
        sprite = null;

        GameState.resources.releaseObject(25);
        GameState.resources.releaseObject(41);
        GameState.assetsDirty = true;
        TouchButtons.setButtonCodes(-5, -5);
        KeyState.clear();
        TapRegion.clearTouch();
    }

    public void onShow()
    {
        TouchButtons.setButtonCodes(-1, -5);
    }

    public void render(Graphics g)
    {
        // The header bar and countdown are drawn in every state except loading.
        if(GameState.state != 0)
        {
            HudPainter.drawHeaderBar(g, GameState.resources.getString(0));
            CountdownTimer.drawCountdown(g);
        }
        switch(GameState.state)
        {
        case 0:
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // time starts at 0 and rises by 20 per frame, so each step runs on its own frame:
            // table at 20, sprite at 40, sounds at 60, assets at 80, and the hand-off to state 3
            // at 100.
            if(time == 20)
                loadLevel();
            if(time == 40)
            {
                sprite = (Sprite)GameState.resources.getObject(25);
                sprite.init();
            }
            if(time == 60)
            {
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
            if(time == 80)
                HudPainter.reloadLevelAssets();
            if(time == 100)
                MenuScreen3.setNextState(3, 1);
            LoadingOverlay.drawProgress(g, time);
            time += 20;
            break;

        case 1:
            MenuScreen3.drawMain(g, false);
            break;

        case 2:
            HudPainter.drawLoadingBox(g);
            break;

        case 3:
            MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
            break;

        case 23:
            // Resets Pacer and the countdown, then leaves by the same call that ends loading.
            Pacer.reset();
            CountdownTimer.reset();
            MenuScreen3.setNextState(3, 1);
            break;

        case 5:
        case 6:
        case 7:
            g.setColor(14020351);
            g.fillRect(0, bandTop, GameState.screenWidth, bandHeight);
            g.setColor(6858447);
            g.fillRect(0, listTop, GameState.screenWidth, rowHeight);
            GameState.resources.drawText(2, 1, g, GameState.resources.getString(251), GameState.screenWidth / 2, hintY, 1);
            // Each group draws a body frame with a cluster of up to three pieces on each side,
            // taken from its 19-bit field.
            for(int i = 0; i < count; i++)
            {
                // each group is a 19-bit field of the pattern, placed by its shuffled order
                packed = (int)(packedData[pattern] >> 2 + order[i] * 19 & 0x1fffffL);
                // Bit 9 sits between the two 9-bit halves: bits 10 to 18 feed the left cluster and
                // bits 0 to 8 the right.
                flag = packed >> 9 & 1;
                // dir is -1 when the group's flip is 1, which mirrors both the sides and the body
                // frame.
                dir = flips[i] <= 0 ? 1 : -1;
                // With count 3, group 0 goes top centre, 1 bottom left and 2 bottom right; with 2,
                // they go left and right at centre height; a single group is centred.
                if(i == 0 && count != 2)
                    groupX = centerX;
                else
                if(count - i == 1)
                    groupX = rightX;
                else
                    groupX = leftX;
                if(count < 3)
                    groupY = centerY;
                else
                if(i == 0)
                    groupY = upperY;
                else
                    groupY = lowerY;
                // Frame 21 when flag is clear; when set, 22 if dir is 1 and 20 if dir is -1.
                sprite.drawFrame(g, 21 + flag * dir, groupX, groupY, 0, 0, 0);
                bitCount = 0;
                // Counts the nonzero 3-bit fields at shifts 16, 13 and 10; drawBits then reads the
                // first bitCount fields from shift 16 onward.
                for(int b = 0; b < 9; b += 3)
                    if((packed >> 16 - b & 7) > 0)
                        bitCount++;

                baseX = groupX - spacing * dir;
                // With flag set the left cluster sits 15 px above the group and the right one 29
                // px; with flag clear both sit 22 px above.
                if(flag > 0)
                    baseY = groupY - nearOffset;
                else
                    baseY = groupY - midOffset;
                drawBits(g, 16);
                bitCount = 0;
                for(int b = 0; b < 9; b += 3)
                    if((packed >> 6 - b & 7) > 0)
                        bitCount++;

                baseX = groupX + spacing * dir;
                if(flag > 0)
                    baseY = groupY - farOffset;
                else
                    baseY = groupY - midOffset;
                drawBits(g, 6);
            }

            // Centres the boxes, each 42 px wide with a 5 px gap: for width 240 and 3 boxes, 120 -
            // 3 * 47 / 2 = 50.
            startX = GameState.screenWidth / 2 - itemCount * (itemWidth + 5) / 2;
            for(int i = 0; i < itemCount; i++)
            {
                if(i == selected)
                {
                    g.setColor(11004415);
                    g.fillRect(startX - 2, listTop, itemWidth + 4, rowHeight);
                    sprite.drawAnimation(g, startX + (itemWidth - 28) / 2, itemY, 0, 0, 0);
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, startX + itemWidth / 2, bandTop + bandHeight + 0, 0, -1, 4);
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, startX + itemWidth / 2, bandTop + 0, 0, 1, 4);
                } else
                {
                    sprite.drawFrame(g, palette[slots[i]] + theme * 4, startX + (itemWidth - 28) / 2, itemY, 0, 0, 0);
                }
                // A tap on a box selects it; touchState 2 sets key 13 so that init's confirm
                // branch handles it like a key press.
                if(TapRegion.hitTest(startX - 2, listTop, itemWidth + 4, rowHeight))
                {
                    selected = i;
                    sprite.setFrame(palette[slots[selected]] + theme * 4, true);
                    if(TapRegion.touchState == 2)
                        KeyState.pressed[13] = true;
                    TapRegion.clearTouch();
                }
                startX += itemWidth + 5;
            }

            break;
        }
        if(GameState.state == 6)
            HudPainter.drawStatusOverlay(g, true);
        else
        if(GameState.state == 7)
            HudPainter.drawStatusOverlay(g, false);
        if(GameState.state > 1)
            Pacer.draw(g);
    }

    public void init()
    {
        // Applies the transition that the previous call requested.
        GameState.state = GameState.nextState;
        if(GameState.state != 2)
        {
            // When the countdown runs out, it jumps straight to the time-up state and saves
            // Pacer's state; Pacer.advance still runs in this same call.
            if(CountdownTimer.tick())
            {
                GameState.nextState = 2;
                GameState.state = 2;
                timer = 0;
                TouchButtons.setButtonCodes(-5, -5);
                Pacer.saveState();
            }
            Pacer.advance();
        }
        switch(GameState.state)
        {
        case 1:
            if(MenuScreen3.checkExit())
                GameState.nextState = 3;
            break;

        case 2:
            timer += GameState.frameDelta;
            // The time-up screen ends after 1500 ms of frame time or on any key; gameMode 0 goes
            // back, and other modes open scene 25.
            if(timer >= 1500 || KeyState.anyPressed())
                if(GameState.gameMode == 0)
                    SceneManager.game.goBack(true);
                else
                    SceneManager.game.switchTo(25, true, true);
            break;

        case 3:
            if(MenuScreen3.countdown())
                GameState.nextState = 4;
            break;

        case 4:
            // Maps Pacer.level to one of eight bands, e.g. levels 0 to 5 give band 0 and 40 to 54
            // give band 4; the band selects a range of levelBounds.
            int level = Pacer.level < 6 ? 0 : Pacer.level < 12 ? 1 : Pacer.level < 25 ? 2 : Pacer.level < 40 ? 3 : Pacer.level < 55 ? 4 : Pacer.level < 72 ? 5 : Pacer.level < 90 ? 6 : 7;
            theme = MathUtil.randomRange(0, 4);
            // Rerolls until the pattern differs from the previous round's.
            do
                pattern = MathUtil.randomRange(0, levelBounds[level + 1] - levelBounds[level] - 1) + levelBounds[level];
            while(pattern == lastIndex);
            lastIndex = pattern;
            // Bits 59 and 60 plus 2 give the number of boxes.
            itemCount = (int)(((packedData[pattern] & 0x1800000000000000L) >> 59) + 2L);
            for(int i = 0; i < 4; i++)
            {
                slots[i] = -1;
                palette[i] = -1;
            }

            // Puts values 0 to itemCount-1 into random boxes; firstIndex is the box holding 0,
            // which shows palette[0], the same piece drawBits uses for field value 1.
            for(int i = 0; i < itemCount; i++)
            {
                do
                    pickIndex = MathUtil.randomRange(0, itemCount - 1);
                while(slots[pickIndex] >= 0);
                if(i == 0)
                    firstIndex = pickIndex;
                slots[pickIndex] = i;
            }

            pickIndex = MathUtil.randomRange(0, 3);
            // Shuffles the four palette entries so that each piece value maps to a random frame.
            for(int i = 0; i < 4; i++)
            {
                do
                    pickIndex = MathUtil.randomRange(0, 3);
                while(palette[pickIndex] >= 0);
                palette[pickIndex] = i;
            }

            // The low 2 bits give the group count; order then sends group i to field order[i].
            count = (int)(packedData[pattern] & 3L);
            for(int i = 0; i < 3; i++)
                order[i] = -1;

            for(int i = 0; i < count; i++)
            {
                do
                    slot = MathUtil.randomRange(0, count - 1);
                while(order[slot] != -1);
                order[slot] = i;
            }

            for(int i = 0; i < 3; i++)
                flips[i] = MathUtil.randomRange(0, 1);

            // Selection starts on box 1, and the animated sprite is set to that box's frame.
            selected = 1;
            sprite.setFrame(palette[slots[selected]] + theme * 4, true);
            Pacer.cursor = 0;
            GameState.nextState = 5;
            break;

        case 5:
            int soundId = -1;
            // Keys 3 and 12 move left and keys 4 and 14 move right, wrapping at both ends, e.g.
            // from box 0 to itemCount-1.
            if(KeyState.pressed[3] || KeyState.pressed[12])
            {
                soundId = 19;
                selected--;
                if(selected < 0)
                    selected = itemCount - 1;
                sprite.setFrame(palette[slots[selected]] + theme * 4, true);
            } else
            if(KeyState.pressed[4] || KeyState.pressed[14])
            {
                soundId = 19;
                selected++;
                if(selected >= itemCount)
                    selected = 0;
                sprite.setFrame(palette[slots[selected]] + theme * 4, true);
            } else
            if(KeyState.pressed[5] || KeyState.pressed[13])
            {
                // The pick is scored against firstIndex, and Pacer records the result.
                if(selected == firstIndex)
                {
                    GameState.nextState = 6;
                    Pacer.tick(true);
                } else
                {
                    GameState.nextState = 7;
                    Pacer.tick(false);
                }
            } else
            if(KeyState.anyPressed())
                soundId = 23;
            // Only sound 23 (any other key) is played here, and only while more than 15 s remain
            // and neither key 6 nor key 7 is set.
            if((long)CountdownTimer.durationSeconds - CountdownTimer.elapsedMillis / 1000L > 15L && soundId == 23 && !KeyState.pressed[6] && !KeyState.pressed[7])
                SoundManager.playSound(soundId);
            break;

        case 6:
        case 7:
            // After the feedback interval it starts a new round.
            if(MenuScreen3.tickInterval())
                GameState.nextState = 4;
            break;
        }
        KeyState.clear();
    }

    public void onExit()
    {
        // Leaving from a playing state opens scene 22; leaving during loading, the intro or
        // time-up does not.
        if(GameState.state > 2)
        {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    private void loadLevel()
    {
        // Holds at most 100 entries, so levelBounds[8] from the header must stay within that.
        packedData = new long[100];
        lastIndex = -1;
        Pacer.reset();
        byte data[] = (byte[])GameState.resources.getObject(41);
        // Entry 0 of levelBounds is 0 and each header word gives the end of a band, so band k
        // covers entries levelBounds[k] to levelBounds[k+1]-1.
        int pos = 2;
        levelBounds[0] = 0;
        // header: big-endian byte offsets per level, turned into 8-byte entry counts
        for(int i = 0; i < 8; i++)
        {
            // E.g. header bytes 0x00 0x30 give 48 bytes, which is 6 entries.
            levelBounds[i + 1] = (((data[pos] & 0xff) << 8) + (data[pos + 1] & 0xff)) / 8;
            pos += 2;
        }

        // Each entry is read as 8 big-endian bytes.
        for(int i = 0; i < levelBounds[8]; i++)
        {
            packedData[i] = 0L;
            for(int b = 0; b < 8; b++)
            {
                packedData[i] <<= 8;
                packedData[i] += data[pos] & 0xff;
                pos++;
            }

        }

        centerX = GameState.screenWidth / 2;
        leftX = GameState.screenWidth / 4;
        rightX = 3 * GameState.screenWidth / 4;
        centerY = GameState.screenHeight / 2;
        // For a height of 320: centerY = 160 and 320 / 25 = 12, so upperY = 119 and lowerY = 201.
        upperY = centerY - 26 - GameState.screenHeight / 25 - 3;
        lowerY = centerY + 26 + GameState.screenHeight / 25 + 3;
        nearOffset = 15;
        midOffset = 22;
        farOffset = 29;
        spacing = 29;
        rowHeight = 28;
        // For a height of 320: listTop = 272, bandTop = 262 and bandHeight = 48. The arrows for
        // the selected box sit at 262 and 310.
        listTop = GameState.screenHeight - (10 + rowHeight + 8 + 2);
        bandHeight = rowHeight + 20;
        bandTop = GameState.screenHeight - (10 + bandHeight);
        hintY = bandTop - GameState.resources.setTextToOne(2);
        itemWidth = 28 + 14;
        itemY = listTop + 2;
        // Seeds timer with the countdown start value; case 2 later resets it to 0.
        timer = MenuScreen3.countdownStart;
    }

    /**
     * Works on the static packed, bitCount, baseX and baseY that render sets just before each
     * call.
     */
    private static void drawBits(Graphics g, int shift)
    {
        for(int i = 0; i < bitCount; i++)
        {
            // Three pieces form a pyramid: one at x-14 raised to y-48, then x-28 and x at y-24;
            // two sit at x-28 and x; one sits at x-14.
            if(i == 0 && bitCount != 2)
                slotX = baseX - 14;
            else
            if(bitCount - i == 1)
                slotX = baseX;
            else
                slotX = baseX - 28;
            if(i == 0 && bitCount == 3)
                slotY = baseY - 48;
            else
                slotY = baseY - 24;
            // Field value v picks palette[v-1], offset by theme * 4 to select the theme's frames.
            sprite.drawFrame(g, palette[(packed >> shift - 3 * i & 7) - 1] + theme * 4, slotX, slotY, 0, 0, 0);
        }

    }

    public static Sprite sprite;
    public static int theme;
    private int count;
    private int pattern;
    private int firstIndex;
    private int itemCount;
    /**
     * Value stored in each box; the box holding 0 is the answer.
     */
    private int slots[] = new int[4];
    private int pickIndex;
    /**
     * Shuffled map from piece value to frame, shared with drawBits.
     */
    public static int palette[] = new int[4];
    private int startX;
    private int selected;
    /**
     * Start index of each level band in packedData, with the total count in entry 8.
     */
    private int levelBounds[] = new int[10];
    /**
     * Which 19-bit field of the pattern each drawn group reads.
     */
    private int order[] = new int[3];
    private int flips[] = new int[3];
    private int slot;
    /**
     * Current group's 19-bit field, static so that drawBits can read it.
     */
    public static int packed;
    private int flag;
    private int dir;
    private int groupX;
    private int groupY;
    public static int slotX;
    public static int slotY;
    public static int bitCount;
    public static int baseX;
    public static int baseY;
    private int centerX;
    private int leftX;
    private int rightX;
    private int centerY;
    private int upperY;
    private int lowerY;
    private int nearOffset;
    private int midOffset;
    private int farOffset;
    private int spacing;
    private int rowHeight;
    private int listTop;
    private int bandHeight;
    private int bandTop;
    private int hintY;
    private int itemWidth;
    private int itemY;
    private int timer;
    /**
     * Previous round's pattern, kept so that the same one is not picked twice in a row; -1 after a
     * load.
     */
    private int lastIndex;
    private long packedData[];
    public static int time;
}
