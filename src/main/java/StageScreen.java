/*
 * Runs a timed picking round as a state machine: update copies Game.selectedIndex into
 * Game.currentLevel and acts on it, and paint draws for the same state. init decodes a level table
 * from asset 40. State 0 reloads the sprite and sounds over a few frames. State 4 picks a random
 * level from the difficulty bucket that matches the answer count and shuffles its slots and items.
 * In state 5 the player moves a highlight over the slots and confirms; states 6 and 7 show the
 * right or wrong result and then loop back to state 4. When the Countdown expires, play jumps to
 * state 2, which ends on the menu or on screen 25 depending on the score.
 */
import javax.microedition.lcdui.Graphics;

public final class StageScreen extends Screen {

    public StageScreen() {
        super(21);
    }

    private int itemCount;

    /**
     * Row of levelData used for the current round; state 4 chooses it and never lets it equal
     * lastLevel, the previous round's row.
     */
    private int levelIndex;

    private int lastLevel;

    /**
     * One packed 64-bit record per level: bits 0–1 hold the item count, each item has a 19-bit
     * field starting at bit 2, and bits 59–60 hold the slot count minus 2.
     */
    private long[] levelData;

    /**
     * Cumulative start indices into levelData: bucket b covers levelBounds[b] through
     * levelBounds[b + 1] - 1, and levelBounds[8] is the number of records.
     */
    private int[] levelBounds = new int[10];

    private int slotCount;

    /**
     * Slot position that received rank 0 in the shuffle; confirming on this slot counts as a right
     * answer.
     */
    private int firstSlot;

    private int selectedSlot;

    private int slotPick;

    private int slotX;

    /**
     * Maps each slot position to its shuffled rank, with -1 for positions not in use.
     */
    private int[] slotOrder = new int[4];

    /**
     * Random permutation of 0..3; slotFrames[slotOrder[i]] + frameBase * 4 picks the sprite frame
     * or animation for slot i.
     */
    public static int[] slotFrames = new int[4];

    public static int bitsValue;

    private int[] itemTypes = new int[3];

    /**
     * Per-item 0 or 1; a value of 1 mirrors the item by making direction -1.
     */
    private int[] itemFlags = new int[3];

    public static int frameBase;

    private int itemIndex;

    public static int bitCount;

    public static int bitTotal;

    public static int progress;

    public static int labelX;

    public static int labelY;

    private int direction;

    private int itemX;

    private int itemY;

    public static int fadeStep; // 加载进度，每帧 +25

    private int timer;

    public static Sprite cursorSprite;

    private int centerX;

    private int bitFlag;

    private int leftX;

    private int leftY;

    private int rightX;

    private int rightY;

    private int startY;

    private int flagOffsetLeft;

    private int labelOffset;

    private int flagOffsetRight;

    private int labelSpacing;

    private int textY;

    private int barHeight;

    private int slotY;

    private int infoPanelY;

    private int infoPanelHeight;

    private int selectionY;

    private int slotWidth;

    public final void init() {
        levelData = new long[100];
        lastLevel = -1;
        Scoreboard.reset();
        // raw starts with two bytes that are skipped, then eight big-endian 16-bit values, then
        // levelBounds[8] records of eight bytes each.
        byte[] raw = (byte[]) Game.assets.get(40);
        int pos = 0;
        // 8 个难度分段的上界：大端 uint16，右移 3 位
        levelBounds[0] = 0;
        int pos2 = pos + 2;
        for (int i = 0; i < 8; i++) {
            // The shift applies to the whole sum, because + binds tighter than >>; for example,
            // bytes 0x00 and 0x30 give 48 >> 3 = 6.
            levelBounds[i + 1] = ((raw[pos2] & 0xFF) << 8) + (raw[pos2 + 1] & 0xFF) >> 3;
            pos2 += 2;
        }
        pos = pos2;
        // 每关 8 字节大端 long
        for (int i = 0; i < levelBounds[8]; i++) {
            levelData[i] = 0L;
            for (int j = 0; j < 8; j++) {
                int shift = 8;
                // Each new byte pushes the earlier ones up by 8 bits, so the first byte of a
                // record ends up in the top bits.
                levelData[i] <<= shift;
                levelData[i] += (raw[pos] & 0xFF);
                pos++;
            }
        }
        centerX = 120;
        leftX = 60;
        rightX = 180;
        startY = 119;
        // Layout for three items: leftY = 119 - 26 - 9 + 12 = 96 for the upper item, and rightY =
        // 119 + 26 + 9 + 20 = 174 for the lower pair.
        leftY = startY - 26 - 9 + 12;
        rightY = startY + 26 + 9 + 20;
        flagOffsetLeft = 15;
        labelOffset = 22;
        flagOffsetRight = 29;
        labelSpacing = 29;
        barHeight = 28;
        // With barHeight 28, the slot bar starts at 238 - 48 - 5 = 185, the info panel is 48 px
        // tall at y = 175, and the caption sits at y = 225.
        slotY = 238 - (10 + barHeight + 8 + 2) - 5;
        infoPanelHeight = 20 + barHeight;
        infoPanelY = 238 - (10 + infoPanelHeight) - 5;
        textY = infoPanelY + infoPanelHeight + 2;
        slotWidth = 42;
        selectionY = slotY + 2;
        fadeStep = 0;
        // Starts the state machine in state 0, the loading sequence.
        Game.currentLevel = 0;
        Game.selectedIndex = 0;
        timer = Overlay.initialTimer;
    }

    public final boolean isBusy() {
        return false;
    }

    public final void enter() {
        // Drops the cursor sprite, asset 40, and the same thirteen sounds that state 0 of paint
        // loads again.
        cursorSprite = null;
        Game.assets.release(25);
        Game.assets.release(40);
        Sound.unload(2);
        Sound.unload(5);
        Sound.unload(3);
        Sound.unload(4);
        Sound.unload(6);
        Sound.unload(13);
        Sound.unload(18);
        Sound.unload(15);
        Sound.unload(17);
        Sound.unload(19);
        Sound.unload(23);
        Sound.unload(21);
        Sound.unload(14);
        SoftKeys.setKeys(-5, -5);
        Keys.clear();
    }

    public final void leave() {
        SoftKeys.setKeys(-1, -5);
    }

    public final void paint(Graphics g) {
        Ui.drawHeaderBar(g, Game.assets.text(0));
        Countdown.draw(g);
        switch (Game.currentLevel) {
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 238);
                // fadeStep rises by 25 on each state-0 frame, so the sprite is fetched on the
                // second frame, the sounds on the third, and Overlay.start runs on the fifth, when
                // fadeStep is 100.
                if (fadeStep == 25) {
                    cursorSprite = (Sprite) Game.assets.get(25);
                    cursorSprite.prepare();
                }
                if (fadeStep == 50) {
                    Sound.load(2);
                    Sound.load(5);
                    Sound.load(3);
                    Sound.load(4);
                    Sound.load(6);
                    Sound.load(13);
                    Sound.load(18);
                    Sound.load(15);
                    Sound.load(17);
                    Sound.load(19);
                    Sound.load(23);
                    Sound.load(21);
                    Sound.load(14);
                }
                if (fadeStep == 100) {
                    Overlay.start(3, 1);
                }
                LoadingBar.drawProgress(g, fadeStep);
                fadeStep += 25;
                break;
            }
            case 1: {
                Overlay.drawBanner(g, false);
                break;
            }
            case 2: {
                Ui.drawMessageBox(g);
                break;
            }
            case 3: {
                Overlay.drawBanner(g, Overlay.highlight);
                break;
            }
            case 5:
            case 6:
            case 7: {
                g.setColor(14020351);
                g.fillRect(0, infoPanelY, 240, infoPanelHeight);
                g.setColor(6858447);
                g.fillRect(0, slotY, 240, barHeight);
                Game.assets.drawString(2, 1, g, Game.assets.text(202), 120, textY, 1);
                for (int i = 0; i < itemCount; i++) {
                    // 每个物件占 19 位
                    bitsValue = (int) (levelData[levelIndex] >> (itemTypes[i] * 19) + 2 & 0x1fffffL);
                    // Bit 9 is a flag: combined with direction it picks frame 20, 21 or 22 and
                    // chooses which vertical offsets the badges use.
                    bitFlag = (bitsValue >> 9) & 1;
                    direction = (itemFlags[i] > 0) ? -1 : 1;
                    // A single item is centred and two items sit at leftX and rightX; with three,
                    // item 0 is centred, item 1 sits at leftX and item 2 at rightX.
                    if (i == 0 && itemCount != 2) {
                        itemX = centerX;
                    } else {
                        if (itemCount - i == 1) {
                            itemX = rightX;
                        } else {
                            itemX = leftX;
                        }
                    }
                    // Only three items use different rows: item 0 goes up to leftY and the other
                    // two down to rightY.
                    if (itemCount < 3) {
                        itemY = startY;
                    } else {
                        if (i == 0) {
                            itemY = leftY;
                        } else {
                            itemY = rightY;
                        }
                    }
                    cursorSprite.drawFrame(g, (21 + (bitFlag * direction)),
                            itemX, itemY, 0, 0, 0);
                    // bitTotal counts the non-zero 3-bit groups in bits 10–18, giving 0 to 3, for
                    // the badge on one side of the item.
                    bitTotal = 0;
                    for (int j = 0; j < 9; j += 3) {
                        if ((((bitsValue >> (16 - j)) & 7)) > 0) {
                            bitTotal++;
                        }
                    }
                    // labelX, labelY and bitTotal are stored in public statics just before each
                    // drawBadge call, which is passed no position.
                    labelX = itemX - (labelSpacing * direction);
                    if (bitFlag > 0) {
                        labelY = itemY - flagOffsetLeft;
                    } else {
                        labelY = itemY - labelOffset;
                    }
                    Overlay.drawBadge(g, 16);
                    bitTotal = 0;
                    // The second count uses the groups in bits 0–8, for the badge on the opposite
                    // side.
                    for (int j = 0; j < 9; j += 3) {
                        if ((((bitsValue >> (6 - j)) & 7)) > 0) {
                            bitTotal++;
                        }
                    }
                    labelX = itemX + (labelSpacing * direction);
                    if (bitFlag > 0) {
                        labelY = itemY - flagOffsetRight;
                    } else {
                        labelY = itemY - labelOffset;
                    }
                    Overlay.drawBadge(g, 6);
                }
                // Centres the row of slots, each taking 47 px including its gap; three slots start
                // at 120 - 141 / 2 = 50.
                slotX = 120 - slotCount * (slotWidth + 5) / 2;
                for (int i = 0; i < slotCount; i++) {
                    if (i == selectedSlot) {
                        g.setColor(11004415);
                        g.fillRect(slotX - 2, slotY, slotWidth + 4, barHeight);
                        cursorSprite.draw(g, slotX + ((slotWidth - 28) / 2), selectionY, 0, 0, 0);
                        Ui.drawButtonSprite(Game.fontSmall, g, 0, slotX + (slotWidth / 2), infoPanelY + infoPanelHeight + 0, 0, -1, 4);
                        Ui.drawButtonSprite(Game.fontSmall, g, 1, slotX + (slotWidth / 2), infoPanelY + 0, 0, 1, 4);
                    } else {
                        cursorSprite.drawFrame(g, (slotFrames[slotOrder[i]] + (frameBase * 4)),
                                slotX + ((slotWidth - 28) / 2), selectionY, 0, 0, 0);
                    }
                    // Tapping a slot selects it and sets key 13, the confirm key that state 5 in
                    // update tests.
                    if (Pointer.hit(slotX - 2, slotY, slotWidth + 4, barHeight)) {
                        selectedSlot = i;
                        cursorSprite.setAnimation(slotFrames[slotOrder[selectedSlot]] + (frameBase * 4), true);
                        Keys.pressed[13] = true;
                    }
                    slotX += slotWidth + 5;
                }
                break;
            }
            case 23: {
                Scoreboard.reset();
                Countdown.reset();
                Overlay.start(3, 1);
                break;
            }
        }
        if (Game.currentLevel == 6) {
            Ui.drawStatusPanel(g, true);
        } else if (Game.currentLevel == 7) {
            Ui.drawStatusPanel(g, false);
        }
        if (Game.currentLevel > 1) {
            Scoreboard.draw(g);
        }
    }

    public final void update() {
        // A state written to Game.selectedIndex during this call only takes effect on the next
        // call, except the countdown jump below, which sets both values.
        Game.currentLevel = Game.selectedIndex;
        if (Game.currentLevel != 2) {
            // 倒计时结束则进入状态 2
            if (Countdown.tick()) {
                Game.selectedIndex = 2;
                Game.currentLevel = 2;
                // timer restarts here, so state 2 counts its 1500 ms from the moment time runs
                // out.
                timer = 0;
                SoftKeys.setKeys(-5, -5);
                Scoreboard.stop();
            }
            Scoreboard.update();
        }
        switch (Game.currentLevel) {
            case 0: {
                break;
            }
            case 1: {
                if (Overlay.introFinished()) {
                    Game.selectedIndex = 3;
                }
                break;
            }
            case 2: {
                // 等待 1500 毫秒或任意按键
                timer = (int) (timer + Game.elapsedMs);
                if (timer < 1500) {
                    if (!Keys.anyPressed()) {
                        break;
                    }
                }
                // A score of 0 returns to the menu; any other score shows screen 25.
                if ((Game.score == 0)) {
                    GameMidlet.instance.returnToMenu(true);
                } else {
                    GameMidlet.instance.showScreen(25, true, true);
                }
                break;
            }
            case 3: {
                if (Overlay.bannerFinished()) {
                    Game.selectedIndex = 4;
                }
                break;
            }
            case 4: {
                // 按已答题数选难度分段
                byte bucket;
                // With answered = 30, the first true test is < 40, giving bucket 3; 90 or more
                // answers give bucket 7.
                if ((Scoreboard.answered < 6)) {
                    bucket = 0;
                } else if ((Scoreboard.answered < 12)) {
                    bucket = 1;
                } else if ((Scoreboard.answered < 25)) {
                    bucket = 2;
                } else if ((Scoreboard.answered < 40)) {
                    bucket = 3;
                } else if ((Scoreboard.answered < 55)) {
                    bucket = 4;
                } else if ((Scoreboard.answered < 72)) {
                    bucket = 5;
                } else if ((Scoreboard.answered < 90)) {
                    bucket = 6;
                } else {
                    bucket = 7;
                }
                frameBase = Rand.range(0, 4);
                do {
                    // Rand.range is used with both ends inclusive, so the pick lies in
                    // levelBounds[b] .. levelBounds[b + 1] - 1; it is drawn again while it equals
                    // the previous round's level.
                    levelIndex = Rand.range(0, levelBounds[(bucket + 1)] - levelBounds[(bucket + 0)] - 1) + levelBounds[bucket + 0];
                } while (levelIndex == lastLevel);
                lastLevel = levelIndex;
                // Bits 59–60 plus 2; a value of 1 in those bits gives 3 slots.
                slotCount = (int) ((((levelData[levelIndex] & 0x1800000000000000L)) >> 59) + 2);
                for (int i = 0; i < 4; i++) {
                    slotOrder[i] = -1;
                    slotFrames[i] = -1;
                }
                // Builds a random permutation: each rank i goes to a free position, and the
                // position that gets rank 0 becomes firstSlot.
                for (int i = 0; i < slotCount; i++) {
                    do {
                        slotPick = Rand.range(0, slotCount - 1);
                    } while (slotOrder[slotPick] >= 0);
                    if (i == 0) {
                        firstSlot = slotPick;
                    }
                    slotOrder[slotPick] = i;
                }
                slotPick = Rand.range(0, 3);
                // The same shuffle over all four frame groups, giving each entry a distinct value
                // from 0..3.
                for (int i = 0; i < 4; i++) {
                    do {
                        slotPick = Rand.range(0, 3);
                    } while (slotFrames[slotPick] >= 0);
                    slotFrames[slotPick] = i;
                }
                // The low two bits give the item count, and itemTypes becomes a permutation of
                // 0..itemCount-1, so each item reads a different 19-bit field in paint.
                itemCount = (int) ((levelData[levelIndex] & 3L));
                for (int i = 0; i < 3; i++) {
                    itemTypes[i] = -1;
                }
                for (int i = 0; i < itemCount; i++) {
                    do {
                        itemIndex = Rand.range(0, itemCount - 1);
                    } while (itemTypes[itemIndex] != -1);
                    itemTypes[itemIndex] = i;
                }
                for (int i = 0; i < 3; i++) {
                    itemFlags[i] = Rand.range(0, 1);
                }
                // Selection starts on slot 1, and that slot's animation starts straight away.
                selectedSlot = 1;
                cursorSprite.setAnimation(slotFrames[slotOrder[selectedSlot]] + (frameBase * 4), true);
                Scoreboard.elapsed = 0;
                Game.selectedIndex = 5;
                break;
            }
            case 5: {
                int pressed = -1;
                // Keys 3 or 12 move left, 4 or 14 move right, and 5 or 13 confirm; movement wraps
                // around the slotCount positions.
                if (!Keys.pressed[3] && !Keys.pressed[12]) {
                    if (!Keys.pressed[4] && !Keys.pressed[14]) {
                        if (!Keys.pressed[5] && !Keys.pressed[13]) {
                            if (Keys.anyPressed()) {
                                // While Game.paused is set, key 19 records a right answer and key
                                // 18 a wrong one, jumping straight to state 6 or 7.
                                if ((Game.paused == true)) {
                                    if (Keys.pressed[18]) {
                                        Scoreboard.record(false);
                                        Game.selectedIndex = 7;
                                    }
                                    if (Keys.pressed[19]) {
                                        Scoreboard.record(true);
                                        Game.selectedIndex = 6;
                                    }
                                }
                                pressed = 23;
                            }
                        } else {
                            // 确认：选中正确格进入状态 6，否则 7
                            if (selectedSlot == firstSlot) {
                                Game.selectedIndex = 6;
                                Scoreboard.record(true);
                            } else {
                                Game.selectedIndex = 7;
                                Scoreboard.record(false);
                            }
                        }
                    } else {
                        pressed = 19;
                        if (++selectedSlot >= slotCount) {
                            selectedSlot = 0;
                        }
                        cursorSprite.setAnimation(slotFrames[slotOrder[selectedSlot]] + (frameBase * 4), true);
                    }
                } else {
                    pressed = 19;
                    if (--selectedSlot < 0) {
                        selectedSlot = slotCount - 1;
                    }
                    cursorSprite.setAnimation(slotFrames[slotOrder[selectedSlot]] + (frameBase * 4), true);
                }
                // Sound 23 plays only for an otherwise unhandled key, and only when Game.menuIndex
                // exceeds Game.menuCount / 1000 by more than 15 and neither key 6 nor key 7 is
                // down.
                if ((Game.menuIndex - Game.menuCount / 1000) > 15) {
                    if (pressed == 23) {
                        if (!Keys.pressed[6]) {
                            if (!Keys.pressed[7]) {
                                Sound.play(pressed);
                            }
                        }
                    }
                }
                break;
            }
            case 6:
            case 7: {
                // Once the right or wrong display has finished, state 4 draws the next level.
                if (Overlay.resultFinished()) {
                    Game.selectedIndex = 4;
                }
                break;
            }
        }
        // Clearing at the end makes each press act once, including the key 13 set by a tap in
        // paint.
        Keys.clear();
    }

    public final void exit() {
        SoftKeys.setKeys(-5, -5);
        // Leaving after play has reached state 3 or later shows screen 22.
        if (Game.currentLevel > 2) {
            GameMidlet.instance.showScreen(22, false, false);
        }
    }
}
