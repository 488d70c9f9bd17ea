/*
 * Runs a minigame as a state machine keyed on Globals.currentLevel, which update copies from
 * Globals.selectedIndex at the start of each call, so a state chosen during one frame takes effect
 * on the next update. State 0 loads assets over several paint calls. State 4 builds a round by
 * giving four groups distinct tile counts and scattering each group's tiles over its own edge
 * strip of an 8x8 board. States 8 and 9 slide the groups in and out by halving or doubling zoom.
 * State 5 expects the four group buttons in order of group size, smallest first, and a countdown
 * timeout moves to state 2.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayScreen extends GameScreen {

    private int scale = 1;

    private Sprite sprite;

    private Sprite altSprite;

    private long lastTime;

    private long frameTime;

    /**
     * frameTime holds Globals.lastTimeMs at the last update; elapsed is the gap between the last
     * two updates, used by paint to count button cooldowns down.
     */
    private long elapsed;

    // Remaining highlight time of each button
    private long[] cooldowns = new long[4];

    private int cellWidth;

    private int cellHeight;

    private int headerHeight;

    private int boardHeight;

    private int centerX;

    private int centerY;

    private int x;

    private int y;

    private int bottomY;

    private int originX;

    private int originY;

    private int stepX;

    private int stepY;

    /**
     * shuffleCount, pickIndex and swapTemp are scratch state for the draw-without-replacement
     * loops and the size shuffle in update.
     */
    private int shuffleCount;

    private int pickIndex;

    private int swapTemp;

    private int countLimit;

    private int cell;

    /**
     * Row-major index 0-63 into the 8x8 board (row boardPos / 8, column boardPos % 8), computed
     * from a group's cell by the same per-group mapping in paint and update.
     */
    private int boardPos;

    private int placedCount;

    private int currentGroup;

    private int tileFrame;

    /**
     * Position in order of the next group the player must pick; paint draws only the groups from
     * here on, so cleared groups disappear.
     */
    private int startIndex;

    private int baseCount;

    /**
     * Horizontal slide distance plus one: tiles shift by zoom - 1 pixels, which is 0 at zoom 1 and
     * 239 at maxZoom.
     */
    private int zoom;

    /**
     * Set to 1 when a group cannot place all its cells; update then stays in state 4 and rebuilds
     * the round.
     */
    private int failed;

    private int groupCount;

    private int minCount;

    private int previous;

    private int penalty;

    /**
     * Milliseconds spent in state 2; zeroed on timeout and compared with 1500.
     */
    private int timer;

    /**
     * Tile count of each of the four groups, at most 15 to fit a row of groupCells.
     */
    private int[] groupSizes = new int[4];

    private int[] shuffle = new int[24];

    /**
     * Group indices ordered by ascending size, which is the sequence the player must press.
     */
    private int[] order = new int[4];

    /**
     * Per group, the strip cells (0-23) it occupies; only the first groupSizes entries of each row
     * are filled.
     */
    private int[][] groupCells = new int[4][15];

    // Owner group of each board position, -1 when free
    private int[] occupied = new int[64];

    private int[] groupDone = new int[4];

    /**
     * Copied from MenuState.level each round; below 10 it is the tile frame for every tile,
     * otherwise frames vary by board position modulo 14.
     */
    private int fragmentCount;

    private int maxZoom;

    /**
     * Loading progress: advances by 20 per paint, running one loading stage at 20, 40, 60 and 80
     * and leaving at 100.
     */
    private int loadStep;

    public PlayScreen() {
        super(24);
    }

    public final void enter() {
        maxZoom = 240;
        bottomY = 238;
        scale = 1;
        int tempScale = scale;
        penalty = 0;
        MenuState.reset();
        zoom = maxZoom;
        headerHeight = 27;
        centerX = 120;
        boardHeight = bottomY - headerHeight;
        // With bottomY 238 and header 27, boardHeight is 211 and centerY is 105 + 27 = 132.
        centerY = (boardHeight / 2) + headerHeight;
        cellWidth = 25;
        cellHeight = 25;
        int cellPaddingX = 2;
        stepX = cellWidth + cellPaddingX;
        stepY = cellHeight + tempScale;
        // Centres the 8x8 grid: originX = 120 - 4 * 27 + 1 = 13 and originY = 132 - 4 * 26 + 1 =
        // 29.
        originX = (centerX - (4 * stepX)) + 1;
        originY = (centerY - (4 * stepY)) + 1;
        // Seeds frameTime so the first update's elapsed is measured from entry.
        frameTime = Globals.lastTimeMs;
        // Initialize cooldown counters
        for (int i = 0; i < 4; i++) {
            cooldowns[i] = 0L;
        }
        loadStep = 0;
        Globals.currentLevel = 0;
        Globals.selectedIndex = 0;
        timer = MinigameHelper.initialTimer;
    }

    public final boolean isDone() {
        return false;
    }

    /**
     * Frees the two sprite assets and the same thirteen sounds loaded at loadStep 40.
     */
    public final void release() {
        sprite = null;
        altSprite = null;
        Globals.assets.unload(21);
        Globals.assets.unload(22);
        // Unload sounds 2,5,3,4,6,13,18,15,17,19,23,21,14
        SoundManager.unloadSound(2);
        SoundManager.unloadSound(5);
        SoundManager.unloadSound(3);
        SoundManager.unloadSound(4);
        SoundManager.unloadSound(6);
        SoundManager.unloadSound(13);
        SoundManager.unloadSound(18);
        SoundManager.unloadSound(15);
        SoundManager.unloadSound(17);
        SoundManager.unloadSound(19);
        SoundManager.unloadSound(23);
        SoundManager.unloadSound(21);
        SoundManager.unloadSound(14);
    }

    public final void clearKeys() {
        SoftKeys.setKeys(-1, -5);
    }

    public final void paint(Graphics g) {
        ScreenPainter.drawHeaderBar(g, Globals.assets.getString(9));
        CountdownTimer.draw(g);
        // State 23 returns straight away via switchScreen(3, 1) after resetting menu and countdown
        // state.
        if (Globals.currentLevel == 23) {
            MenuState.reset();
            CountdownTimer.reset();
            MinigameHelper.switchScreen(3, 1);
            return;
        }
        if (Globals.currentLevel == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 238);
            // Layout data is loaded only when MinigameHelper holds none, so it is kept across
            // visits.
            if (loadStep == 20 && MinigameHelper.layoutData == null) {
                byte[] persistedData = (byte[]) Globals.assets.load(41);
                MinigameHelper.setLayoutData(persistedData);
            }
            if (loadStep == 40) {
                // Load sounds 2,5,3,4,6,13,18,15,17,19,23,21,14
                SoundManager.loadSound(2);
                SoundManager.loadSound(5);
                SoundManager.loadSound(3);
                SoundManager.loadSound(4);
                SoundManager.loadSound(6);
                SoundManager.loadSound(13);
                SoundManager.loadSound(18);
                SoundManager.loadSound(15);
                SoundManager.loadSound(17);
                SoundManager.loadSound(19);
                SoundManager.loadSound(23);
                SoundManager.loadSound(21);
                SoundManager.loadSound(14);
            }
            if (loadStep == 60) {
                sprite = (Sprite) Globals.assets.load(21);
                sprite.init();
            }
            if (loadStep == 80) {
                altSprite = (Sprite) Globals.assets.load(22);
                altSprite.init();
            }
            // At 100 the screen switch is requested; the progress bar is still drawn this frame
            // and loadStep moves past 100, so no stage runs twice.
            if (loadStep == 100) {
                MinigameHelper.switchScreen(3, 1);
            }
            ProgressScreen.drawProgress(g, loadStep);
            loadStep += 20;
        } else {
            if (Globals.currentLevel == 3 || Globals.currentLevel == 2 || Globals.currentLevel == 1) {
                if (Globals.currentLevel == 2) {
                    ScreenPainter.drawMessageBox(g);
                } else {
                    if (Globals.currentLevel == 1) {
                        MinigameHelper.drawIntro(g, false);
                    } else {
                        boolean introVariant = MinigameHelper.introVariant;
                        MinigameHelper.drawIntro(g, introVariant);
                    }
                }
            } else {
                // In state 4 the round is being rebuilt, so the groups are not drawn.
                if (Globals.currentLevel != 4) {
                    // Draws the groups not yet picked, in ascending size order; even stages are
                    // shifted left by zoom - 1 and odd stages right, so at zoom 240 they sit 239
                    // pixels off their slots and at zoom 1 in place.
                    for (int stage = startIndex; stage < 4; stage++) {
                        currentGroup = order[stage];
                        altSprite.variant = currentGroup;
                        int adjustX = 0;
                        if ((stage & 1) == 0) {
                            adjustX = 1 - zoom;
                        } else {
                            adjustX = zoom - 1;
                        }
                        for (int col = 0; col < groupSizes[currentGroup]; col++) {
                            cell = groupCells[currentGroup][col];
                            // Map the group's cell to a board position
                            switch (currentGroup) {
                                // Each group covers a three-wide strip on one edge: group 0 the
                                // top three rows (cell 10 gives 1 * 8 + 3 = 11, row 1 column 3),
                                // group 1 the right three columns, group 2 the bottom three rows
                                // from position 40, group 3 the left three columns; the strips
                                // overlap at the corners.
                                case 0 :
                                    boardPos = ((cell % 3) * 8) + (cell / 3);
                                    break;
                                case 1 :
                                    boardPos = (((cell / 3) * 8) + (cell % 3)) + 5;
                                    break;
                                case 2 :
                                    boardPos = ((cell % 3) * 8) + (cell / 3) + 40;
                                    break;
                                case 3 :
                                    boardPos = ((cell / 3) * 8) + (cell % 3);
                                    break;
                            }
                            int paletteIndex = boardPos;
                            // Columns step 27 pixels and rows 26; position 11 lands at x 13 + 3 *
                            // 27 = 94 plus the slide offset, y 29 + 26 = 55.
                            x = originX + ((paletteIndex % 8) * stepX);
                            x += adjustX;
                            y = originY + ((paletteIndex / 8) * stepY);
                            tileFrame = paletteIndex % 14;
                            if (fragmentCount < 10) {
                                tileFrame = fragmentCount;
                            }
                            altSprite.drawFrame(g, tileFrame, x, y, 0, 0, 0);
                            // bottomY ends up as the smallest tile y drawn, the top of the highest
                            // tile, and is restored to 238 after the hint check below.
                            if (y < bottomY) {
                                bottomY = y;
                            }
                            if (Keys.isActive()) {
                                switch (currentGroup) {
                                    case 0 :
                                        KeyState.pressed[1] = true;
                                        // fall through
                                    case 1 :
                                        KeyState.pressed[4] = true;
                                        // fall through
                                    case 2 :
                                        KeyState.pressed[2] = true;
                                        // fall through
                                    case 3 :
                                        KeyState.pressed[3] = true;
                                        break;
                                }
                            }
                        }
                    }
                }
                if (Keys.isActive()) {
                    KeyState.clear();
                    KeyState.pressed[1] = true;
                }
                if (Keys.isActive()) {
                    KeyState.clear();
                    KeyState.pressed[4] = true;
                }
                if (Keys.isActive()) {
                    KeyState.clear();
                    KeyState.pressed[3] = true;
                }
                if (Keys.isActive()) {
                    KeyState.clear();
                    KeyState.pressed[2] = true;
                }
                // The four buttons are drawn at the centre; one with cooldown left uses variant
                // btn + 4 and counts down by the last update's elapsed time, so a press shows
                // highlighted for about 250 ms.
                for (int btn = 0; btn < 4; btn++) {
                    int frame = btn;
                    if (cooldowns[btn] > 0L) {
                        cooldowns[btn] -= elapsed;
                        frame += 4;
                    }
                    sprite.variant = frame;
                    sprite.drawFrame(g, btn, centerX, centerY, 0, 0, 0);
                }
                if (Keys.isActive()) {
                    KeyState.pressed[1] = true;
                }
                if (Keys.isActive()) {
                    KeyState.pressed[4] = true;
                }
                if (Keys.isActive()) {
                    KeyState.pressed[2] = true;
                }
                if (Keys.isActive()) {
                    KeyState.pressed[3] = true;
                }
                int margin = 6 + 10;
                int extraWidth = Globals.assets.getCharWidth(3) << 1;
                int totalWidth = margin + 240 + extraWidth;
                // The hint string is drawn only in the answering state and only when the gap above
                // the highest tile, less 16, exceeds two text lines.
                if (bottomY - 16 > 2 * Globals.assets.getLineHeight(2) && Globals.selectedIndex == 5) {
                    Globals.assets.drawText(2, 1, g, Globals.assets.getString(198), totalWidth / 2, 31, 192, 238, 0, true);
                }
                bottomY = 238;
            }
        }
        if (Globals.currentLevel > 1) {
            MenuState.draw(g);
        }
        // States 6 and 7 overlay the result panel, with true for the success state.
        if (Globals.currentLevel == 6) {
            ScreenPainter.drawStatusPanel(g, true);
        } else if (Globals.currentLevel == 7) {
            ScreenPainter.drawStatusPanel(g, false);
        }
    }

    public final void update() {
        // Commits the state chosen during the previous frame; the code below reads currentLevel
        // and writes the next choice to selectedIndex.
        Globals.currentLevel = Globals.selectedIndex;
        if (Globals.currentLevel != 2) {
            // Outside state 2, an expired countdown switches to state 2 within this same update,
            // with timer zeroed for the 1500 ms wait.
            if (CountdownTimer.tick()) {
                Globals.selectedIndex = 2;
                Globals.currentLevel = 2;
                timer = 0;
                SoftKeys.setKeys(-5, -5);
                MenuState.onTimeout();
            }
            MenuState.update();
        }
        lastTime = frameTime;
        frameTime = Globals.lastTimeMs;
        elapsed = frameTime - lastTime;
        switch (Globals.currentLevel) {
            case 1 :
                if (MinigameHelper.updateIntro()) {
                    Globals.selectedIndex = 3;
                }
                break;
            case 2 :
                timer = (int) (timer + Globals.elapsedMs);
                if (timer >= 1500 || KeyState.anyPressed()) {
                    // With nothing scored the game returns to the menu, otherwise it opens screen
                    // 25.
                    if (Globals.score == 0) {
                        GameMidlet.instance.returnToMenu(true);
                    } else {
                        GameMidlet.instance.openScreen(25, true, true);
                    }
                }
                break;
            case 3 :
                if (MinigameHelper.updateInstructions()) {
                    Globals.selectedIndex = 4;
                }
                break;
            case 4 : {
                // The layout entry index is level * 30 / 100, e.g. level 50 reads entry 15; its
                // high nibble becomes the smallest group's size and its low nibble groupCount, the
                // number of following groups that grow by at least 1 rather than 3.
                int numFragments = (MenuState.level * 30) / 100;
                int layoutIndex = MenuState.level;
                fragmentCount = layoutIndex;
                startIndex = 0;
                for (int gi = 0; gi < 64; gi++) {
                    occupied[gi] = -1;
                }
                for (int hi = 0; hi < 4; hi++) {
                    groupDone[hi] = 0;
                }
                short magicNumbers = (short) MinigameHelper.layoutData[numFragments];
                baseCount = (magicNumbers >> 4) & 15;
                groupCount = magicNumbers & 15;
                int guaranteedPerGroup = 1;
                int guaranteedExtra = groupCount - 0;
                int singleMinPer = 3;
                int singleOptionalPer = 3 - groupCount;
                // Smallest possible size of the largest group: base 2 with groupCount 1 gives 2 +
                // 1 + 3 * 2 = 9, leaving remaining 6 as headroom up to 15 for random extras.
                int totalGuaranteed = baseCount + (guaranteedPerGroup * guaranteedExtra)
                        + (singleMinPer * singleOptionalPer);
                int remaining = 15 - totalGuaranteed;
                int countIdx = 0;
                int gi2 = 0;
                groupSizes[countIdx++] = baseCount;
                // Each of these groups is one tile larger than the previous plus extras; with
                // maxRange capped at 1, Rand.range is called with bounds 0 and 0.
                while (gi2 < groupCount) {
                    int fragments = 0;
                    if (remaining > 0) {
                        int maxRange = remaining < 1 ? remaining : 1;
                        int diff = maxRange - 1;
                        fragments = Rand.range(0, diff);
                        remaining -= fragments;
                    }
                    groupSizes[countIdx] = groupSizes[countIdx - 1] + 1 + fragments;
                    countIdx++;
                    gi2++;
                }
                gi2 = 0;
                // The other 3 - groupCount groups step up by 3 plus extras bounded by
                // min(remaining, 9) - 1, so before shuffling the four sizes strictly increase.
                while (gi2 < 3 - groupCount) {
                    int fragments = 0;
                    if (remaining > 0) {
                        int maxRange = remaining < 9 ? remaining : 9;
                        int diff = maxRange - 1;
                        fragments = Rand.range(0, diff);
                        remaining -= fragments;
                    }
                    groupSizes[countIdx] = groupSizes[countIdx - 1] + 3 + fragments;
                    countIdx++;
                    gi2++;
                }
                gi2 = 0;
                // Swaps each slot with a random one so that size no longer follows group index.
                while (gi2 < 4) {
                    swapTemp = groupSizes[gi2];
                    pickIndex = Rand.range(0, 3);
                    groupSizes[gi2] = groupSizes[pickIndex];
                    groupSizes[pickIndex] = swapTemp;
                    gi2++;
                }
                minCount = 15;
                previous = 0;
                // Each pass picks the smallest size above the previous pick, which relies on sizes
                // being distinct and at most 15; sizes 4, 2, 9, 6 give order 1, 0, 3, 2.
                for (int group = 0; group < 4; group++) {
                    for (int idx = 0; idx < 4; idx++) {
                        if (groupSizes[idx] <= minCount && groupSizes[idx] > previous) {
                            minCount = groupSizes[idx];
                            pickIndex = idx;
                        }
                    }
                    order[group] = pickIndex;
                    previous = minCount;
                    minCount = 15;
                }
                // Places each group's tiles on its strip, skipping board positions that an earlier
                // group already claimed at the overlapping corners.
                for (currentGroup = 0; currentGroup < 4; currentGroup++) {
                    placedCount = 0;
                    // At most two tiles go first to cells 9-14, the middle two columns of the
                    // strip for groups 0 and 2 or the middle two rows for groups 1 and 3.
                    countLimit = 2 < groupSizes[currentGroup] ? 2 : groupSizes[currentGroup];
                    // First try cells 9-14 only
                    for (int qi = 0; qi < 6; qi++) {
                        shuffle[qi] = qi + 9;
                    }
                    for (int attempts = 0; attempts < 6; attempts++) {
                        shuffleCount = 6 - attempts;
                        pickIndex = Rand.range(0, shuffleCount - 1);
                        cell = shuffle[pickIndex];
                        switch (currentGroup) {
                            case 0 :
                                boardPos = ((cell % 3) * 8) + (cell / 3);
                                break;
                            case 1 :
                                boardPos = (((cell / 3) * 8) + (cell % 3)) + 5;
                                break;
                            case 2 :
                                boardPos = ((cell % 3) * 8) + (cell / 3) + 40;
                                break;
                            case 3 :
                                boardPos = ((cell / 3) * 8) + (cell % 3);
                                break;
                        }
                        if (occupied[boardPos] == -1) {
                            groupCells[currentGroup][placedCount] = cell;
                            occupied[boardPos] = currentGroup;
                            placedCount++;
                        }
                        if (placedCount >= countLimit) {
                            break;
                        }
                        // Removes the drawn cell by moving the last live entry into its slot, so
                        // each cell is tried at most once per pass.
                        shuffle[pickIndex] = shuffle[shuffleCount - 1];
                    }
                    // If not enough, fill anywhere
                    countLimit = groupSizes[currentGroup];
                    // The second pass draws from all 24 strip cells, including ones taken in the
                    // first pass; those fail the occupied check and are skipped.
                    if (placedCount < countLimit) {
                        for (int qj = 0; qj < 24; qj++) {
                            shuffle[qj] = qj;
                        }
                        for (int anyOrder = 0; anyOrder < 24; anyOrder++) {
                            shuffleCount = 24 - anyOrder;
                            pickIndex = Rand.range(0, shuffleCount - 1);
                            cell = shuffle[pickIndex];
                            switch (currentGroup) {
                                case 0 :
                                    boardPos = ((cell % 3) * 8) + (cell / 3);
                                    break;
                                case 1 :
                                    boardPos = (((cell / 3) * 8) + (cell % 3)) + 5;
                                    break;
                                case 2 :
                                    boardPos = ((cell % 3) * 8) + (cell / 3) + 40;
                                    break;
                                case 3 :
                                    boardPos = ((cell / 3) * 8) + (cell % 3);
                                    break;
                            }
                            if (occupied[boardPos] == -1) {
                                groupCells[currentGroup][placedCount] = cell;
                                occupied[boardPos] = currentGroup;
                                placedCount++;
                            }
                            if (placedCount >= countLimit) {
                                break;
                            }
                            shuffle[pickIndex] = shuffle[shuffleCount - 1];
                        }
                        // A group still short after all 24 cells have been tried marks the round
                        // as failed.
                        if (placedCount < countLimit) {
                            failed = 1;
                        }
                    }

                }
                // A failed layout stays in state 4 so the next update rebuilds everything;
                // otherwise state 8 starts the slide-in.
                if (failed == 1) {
                    failed = 0;
                    Globals.selectedIndex = 4;
                    penalty--;
                } else {
                    MenuState.roundTicks = 0;
                    Globals.selectedIndex = 8;
                }
                break;
            }
            case 5 :
                if (KeyState.anyPressed()) {
                    int keyCode = 19;
                    int direction = -1;
                    // Keys 1, 4, 2 and 3 (or 10, 14, 16 and 12) map to groups 0-3; any other key
                    // leaves direction at -1 and selects sound 23.
                    if (KeyState.pressed[1] || KeyState.pressed[10]) {
                        keyCode = 19;
                        direction = 0;
                    } else if (KeyState.pressed[4] || KeyState.pressed[14]) {
                        keyCode = 19;
                        direction = 1;
                    } else if (KeyState.pressed[2] || KeyState.pressed[16]) {
                        keyCode = 19;
                        direction = 2;
                    } else if (KeyState.pressed[3] || KeyState.pressed[12]) {
                        keyCode = 19;
                        direction = 3;
                    } else {
                        keyCode = 23;
                    }
                    // Presses on a cleared group are ignored. The button lights for 250 ms whether
                    // the press is right or wrong; only order[startIndex], the smallest remaining
                    // group, is accepted, and anything else loses through state 7.
                    if (direction >= 0 && groupDone[direction] == 0) {
                        cooldowns[direction] = 250L;
                        if (order[startIndex] == direction) {
                            groupDone[direction] = 1;
                            startIndex++;
                        } else {
                            MenuState.setResult(false);
                            Globals.selectedIndex = 7;
                        }
                    }
                    // Clearing all four groups wins through state 6.
                    if (startIndex >= 4) {
                        MenuState.setResult(true);
                        Globals.selectedIndex = 6;
                    }
                    // While paused, keys 18 and 19 force a loss or a win.
                    if (Globals.paused) {
                        if (KeyState.pressed[18]) {
                            MenuState.setResult(false);
                            Globals.selectedIndex = 7;
                        }
                        if (KeyState.pressed[19]) {
                            MenuState.setResult(true);
                            Globals.selectedIndex = 6;
                        }
                    }
                    // Sound 23 plays only for a non-group key, while more than 15 seconds remain
                    // and keys 6 and 7 are not pressed.
                    if (CountdownTimer.limitSeconds - (CountdownTimer.elapsedMs / 1000) > 15 && keyCode == 23
                            && !KeyState.pressed[6] && !KeyState.pressed[7]) {
                        SoundManager.playSound(keyCode);
                    }
                }
                break;
            case 6 :
            case 7 :
                if (MinigameHelper.updateResult()) {
                    Globals.selectedIndex = 9;
                }
                break;
            case 8 :
                // Slide-in: zoom halves on each update, 240, 120, 60, 30, 15, 7, 3, 1, and at 1
                // state 5 starts accepting input with the tiles in place.
                if (zoom == 1) {
                    Globals.selectedIndex = 5;
                } else {
                    zoom >>= 1;
                }
                break;
            case 9 :
                // Slide-out: zoom doubles from 1 up to 256, is clamped to 240, and state 4 builds
                // a new round.
                if (zoom >= maxZoom) {
                    zoom = maxZoom;
                    Globals.selectedIndex = 4;
                } else {
                    zoom <<= 1;
                }
                break;
        }
        // Keys are cleared after every update so each press is handled once.
        KeyState.clear();
    }

    public final void shutdown() {
        SoftKeys.setKeys(-5, -5);
        // Leaving from any state above 2 opens screen 22.
        if (Globals.currentLevel > 2) {
            GameMidlet.instance.openScreen(22, false, false);
        }
    }
}
