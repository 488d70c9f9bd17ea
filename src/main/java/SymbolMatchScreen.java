/*
 * Runs a symbol-match round as a state machine on GameState.state and GameState.nextState: init()
 * advances the logic each call and render() draws whatever the current state needs. A round is
 * built in state 4, slides in (10), waits (12), drops the tiles into the tray and removes one tile
 * of a target group (5), moves the rest on (6), lets the player pick an option (7), shows the
 * result (8 or 9) and slides out (11) before state 4 runs again. State 0 loads assets across
 * successive render calls, and state 2 shows results once the countdown ends. Many int fields are
 * scratch values shared by render() and init(), so their contents only matter within one step.
 */
import javax.microedition.lcdui.Graphics;

// Symbol match: a row of symbol tiles drops into the tray, one symbol group is taken
// away, and the rest moves on. The player then picks the missing symbol from a row
// of options.
public final class SymbolMatchScreen extends Panel {
    /**
     * Tray and chute pieces: frame 0 is the chute, frame 1 a tray slot, frames 2 and 3 the left
     * and right tray ends.
     */
    private Sprite imagePanel;
    /**
     * Symbol tiles: its frame field picks the symbol row and the drawFrame index picks one of the
     * 14 frames in that row.
     */
    private Sprite choicePanel;
    private int levelIndex;
    private int waitTimer;
    private int yOffset;
    private int trayH;
    private int trayY;
    private int trayPieceX;
    private int trayPieceY;
    private int tileW;
    private int tileH;
    private int halfTileW;
    private int startY;
    private int exitY;
    private int chuteX;
    private int chuteBottomY;
    private int chuteInset;
    private int gridY;
    private int tileCount;
    /**
     * Tray slot count, fixed at the round's starting tileCount, so the tray keeps its width after
     * a tile is removed.
     */
    private int slotCount;
    private int swapIndex;
    /**
     * Scratch value for every swap and shuffle in state 4; it also holds each candidate fake
     * option code.
     */
    private int swapTemp;
    private int tileFrame;
    private int rowWidth;
    private int tileX;
    private int tileY;
    private int rowX;
    private int trayX;
    /**
     * Number of answer options, min(6, tileCount + 1), so there is always one more option than
     * starting tiles, up to six.
     */
    private int optionCount;
    private int waitTime;
    private int settledCount;
    private int groupCount;
    /**
     * Index of the group that loses one tile in state 5; answerCode is fixed from it before any
     * removal.
     */
    private int targetGroup;
    private int realOptions;
    private int fakeOptions;
    private int pickIndex;
    private int pickedGroup;
    private int optionFill;
    private int remaining;
    private int selectedOption;
    private int answerCode;
    /**
     * Position of answerCode in options after the final shuffle; state 7 compares the selection
     * against it.
     */
    private int answerOption;
    /**
     * Horizontal slide distance: halved toward 1 in state 10 and doubled up to slideMax in state
     * 11.
     */
    private int slideOffset;
    private int resultTimer;
    /**
     * Per-tile motion flag for states 5 and 6: 0 while moving, 1 once clamped at the target y.
     */
    private int[] tileDone = new int[8];
    private int[] tileYFixed = new int[8]; // 4096 = 1 pixel
    /**
     * Fall speed in pixels per 1000 units of frameDelta, set to 62 for every tile at round start.
     */
    private int[] tileSpeed = new int[8];
    private int[] groupSizes = new int[8];
    private int[] groupFrames = new int[8];
    private int[] groupRows = new int[8];
    /**
     * Shared scratch: holds shuffled symbol rows, then shuffled frames, then the non-target group
     * indices during option picking.
     */
    private int[] pool = new int[14];
    /**
     * Option codes from makeCode; the first realOptions slots come from groups on screen and the
     * rest are random, non-duplicate fakes.
     */
    private int[] options = new int[6];
    private int slideMax;
    private int rowCount;
    /**
     * True makes state 12 start the drop after waitTime; false waits for a key and shows a prompt
     * in the tray.
     */
    private boolean autoAdvance = true;
    /**
     * When set, each symbol row goes into the pool twice before shuffling, so at most two groups
     * can share a row.
     */
    private boolean pairedRows = false;
    private int startBaseY;
    private int trayBaseY;
    private int exitBaseY;
    private int gridBaseY;
    private int gap;
    private int arrowMargin;
    private int arrowSpacing;
    private int arrowBob;
    private int loadStep;

    // Packs a symbol row and frame into one code.
    private static int makeCode(int symIdx, int textIdx) {
        // Each row holds 14 frames, so codes from 0 to rowCount*14-1 map one to one onto (row,
        // frame) while textIdx stays in 0..13; for example makeCode(2, 5) = 33, and rowOf(33) = 2
        // and colOf(33) = 5.
        return symIdx * 14 + textIdx;
    }

    // Converts a packed symbol/text code back into a symbol index.
    private static int rowOf(int packed) {
        return packed / 14;
    }

    // Converts a packed symbol/text code back into a text index.
    private static int colOf(int packed) {
        return packed % 14;
    }

    public SymbolMatchScreen() {
        super(28);
    }

    // Restarts loading and the state machine from the first step.
    @Override
    public final void update() {
        // Returning to state 0 makes render() run the whole loading sequence again from step 0.
        loadStep = 0;
        GameState.state = 0;
        GameState.nextState = 0;
    }

    @Override
    public final boolean isDone() {
        return false;
    }

    @Override
    public final void onHide() {
        // Drops both sprites and flags the shared assets as dirty; a later update() reloads them
        // through state 0.
        imagePanel = null;
        choicePanel = null;
        GameState.assetsDirty = true;
    }

    @Override
    public final void onShow() {
        TouchButtons.setButtonCodes(-1, -5);
    }

    @Override
    public final void render(Graphics g) {
        // The header bar and countdown appear in every state except loading.
        if (GameState.state != 0) {
            HudPainter.drawHeaderBar(g, GameState.resources.getString(7));
            CountdownTimer.drawCountdown(g);
        }
        // State 23 resets the pacer and countdown and requests the same next state the loader
        // uses, then skips the rest of drawing for this call.
        if (GameState.state == 23) {
            Pacer.reset();
            CountdownTimer.reset();
            MenuScreen3.setNextState(3, 1);
            return;
        }

        if (GameState.state == 0) {
            // loading step -- one asset group per frame
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // loadStep rises by 20 per render call, so each asset group loads on its own call:
            // layout and tray sprite at 20, level tables and symbol sprite at 40, sounds at 60,
            // level assets at 80, and the state change at 100.
            if (loadStep == 20) {
                initLayout();
                imagePanel = (Sprite) GameState.resources.getObject(23);
                imagePanel.init();
            }
            if (loadStep == 40) {
                // The level tables are parsed only if any of the three is missing; state 4 reads
                // all three.
                if (MenuScreen3.flagBytes == null || MenuScreen3.shortTableA == null || MenuScreen3.shortTableB == null) {
                    MenuScreen3.load((byte[]) GameState.resources.getObject(42));
                }
                choicePanel = (Sprite) GameState.resources.getObject(24);
                choicePanel.init();
            }
            if (loadStep == 60) {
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
            if (loadStep == 80) {
                HudPainter.reloadLevelAssets();
            }
            if (loadStep == 100) {
                MenuScreen3.setNextState(3, 1);
            }
            LoadingOverlay.drawProgress(g, loadStep);
            // This runs after drawing, so step 0 only shows the empty progress bar and step 100
            // runs its code once before loadStep goes past 100.
            loadStep += 20;
        } else if (GameState.state == 3 || GameState.state == 2 || GameState.state == 1) {
            if (GameState.state == 2) {
                HudPainter.drawLoadingBox(g);
            } else if (GameState.state == 1) {
                MenuScreen3.drawMain(g, false);
            } else {
                MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
            }
        } else {
            g.setColor(0xa39a50); // band behind the option row
            // The band spans the option row plus 2 pixels above and below, matching the gridY - 2
            // and tileH + 4 values.
            g.fillRect(0, gridY - 2, GameState.screenWidth, tileH + 4);
            if (GameState.state == 12 || GameState.state == 5) {
                for (int i = 0; i < slotCount; i++) {
                    chuteX = trayX + (tileW + gap) * i - gap;
                    imagePanel.drawFrame(g, 1, trayPieceX, trayPieceY, 0, 0, 0);
                }
            }
            // Centres the remaining tiles: with 5 tiles of 25 pixels and a gap of 1, rowWidth is
            // 129, and on a 240-wide screen rowX is 55 before the slide offset.
            rowWidth = (tileCount - 1) * gap + tileCount * tileW;
            rowX = (GameState.screenWidth - rowWidth) / 2;
            // In state 11 the row moves right by slideOffset - 1, and in the other states it comes
            // from the left by the same amount, so it sits centred once slideOffset reaches 1.
            if (GameState.state == 11) {
                rowX += slideOffset - 1;
            } else {
                rowX += 1 - slideOffset;
            }
            int k = 0;
            // k counts tiles across all groups, so tile k reads tileYFixed[k] while each group
            // sets the row and frame shared by its tiles.
            for (int j = 0; j < groupCount; j++) {
                int groupSize = groupSizes[j];
                int row = groupRows[j];
                int frame = groupFrames[j];
                choicePanel.frame = row;
                tileFrame = frame;
                for (int i = 0; i < groupSize; i++) {
                    tileX = rowX + (tileW + gap) * k;
                    tileY = tileYFixed[k] / 4096;
                    // While a falling tile's top is still above chuteBottomY, a chute piece is
                    // drawn over it, centred on the tile and shifted left by chuteInset.
                    if ((GameState.state == 12 || GameState.state == 5) && tileY < chuteBottomY) {
                        chuteX = tileX + halfTileW - chuteInset;
                        imagePanel.drawFrame(g, 0, chuteX, chuteBottomY, 0, 0, 0);
                    }
                    choicePanel.drawFrame(g, tileFrame, tileX, tileY, 0, 0, 0);
                    k++;
                }
            }

            if (GameState.state != 3) {
                g.setColor(0x81678c); // tray
                g.fillRect(0, trayY, GameState.screenWidth, trayH);
                // The tray is centred from slotCount, not tileCount, so it keeps its width after a
                // tile is removed.
                rowWidth = (slotCount - 1) * gap + slotCount * tileW;
                trayX = (GameState.screenWidth - rowWidth) / 2;
                // Centres the 30-pixel tray piece vertically in the tray; with trayH = 30 the
                // offset is 0.
                trayPieceY = trayY + (trayH - 30) / 2;
                trayPieceX = trayX - gap - 1;
                imagePanel.drawFrame(g, 2, trayPieceX, trayPieceY, 0, 0, 0);
                for (int i = 0; i < slotCount; i++) {
                    trayPieceX = trayX + (tileW + gap) * i - gap;
                    imagePanel.drawFrame(g, 1, trayPieceX, trayPieceY, 0, 0, 0);
                }
                // The right end cap sits just after the last slot, mirroring the left cap at trayX
                // - gap - 1.
                trayPieceX = trayX + (tileW + gap) * slotCount - 1;
                imagePanel.drawFrame(g, 3, trayPieceX, trayPieceY, 0, 0, 0);
            }

            if (GameState.state == 7 || GameState.state == 8 || GameState.state == 9 || GameState.state == 11) { // answer options
                // Options are centred like the tile row but always slide out to the right, so in
                // state 7, where slideOffset is 1, they sit centred.
                rowWidth = (optionCount - 1) * gap + optionCount * tileW;
                rowX = (GameState.screenWidth - rowWidth) / 2;
                rowX += slideOffset - 1;
                for (int i = 0; i < optionCount; i++) {
                    tileX = rowX + (tileW + gap) * i;
                    tileY = gridY;
                    int code = options[i];
                    int row = rowOf(code);
                    int frame = colOf(code);
                    // The selected option gets a highlight rectangle one gap wider on each side
                    // and bobbing arrows above and below; it is hidden while sliding out.
                    if (GameState.state != 11 && i == selectedOption) { // selected option
                        g.setColor(0x3eef2e);
                        g.fillRect(tileX - gap, tileY - gap, tileW + (gap << 1), tileH + (gap << 1));
                        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, tileX + (tileW >> 1), tileY + tileH + gap + arrowSpacing + 1, 0, arrowBob, 8);
                        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, tileX + (tileW >> 1), tileY - gap - arrowSpacing - 1, 0, -arrowBob, 8);
                    }
                    choicePanel.frame = row;
                    tileFrame = frame;
                    choicePanel.drawFrame(g, tileFrame, tileX, tileY, 0, 0, 0);

                    // Tapping inside an option's highlight area selects it, and touch state 2 also
                    // sets key 13, which state 7 treats as confirm; the touch is then cleared so
                    // one tap acts once.
                    if (TapRegion.hitTest(tileX - gap, tileY - gap, tileW + (gap << 1), tileH + (gap << 1))) {
                        selectedOption = i;
                        if (TapRegion.touchState == 2) {
                            KeyState.pressed[13] = true;
                        }
                        TapRegion.clearTouch();
                    }
                }
                // Left and right arrows at the screen edges only appear while choosing, at the
                // height of the last option drawn.
                if (GameState.state == 7) {
                    int arrowY = tileY + halfTileW;
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 2, GameState.screenWidth - arrowMargin - 1, arrowY, -arrowBob, 0, 8);
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 3, arrowMargin, arrowY, arrowBob, 0, 8);
                }
            }

            // Prompt shown in the tray when the drop waits for a key instead of the timer.
            if (!autoAdvance && GameState.state == 12) {
                String s = null;
                s = GameState.resources.getString(0xe4);
                GameState.resources.drawText(4, 3, g, s, GameState.screenWidth / 2, trayY + (trayH / 2), 3);
            }
            GameState.resources.drawText(2, 1, g, GameState.resources.getString(0xeb), GameState.screenWidth / 2, gridY - (arrowSpacing << 1), 0x21);
        }

        if (GameState.state > 1) {
            Pacer.draw(g);
        }
        if (GameState.state == 8) {
            HudPainter.drawStatusOverlay(g, true);
        } else if (GameState.state == 9) {
            HudPainter.drawStatusOverlay(g, false);
        }
    }

    @Override
    public final void init() {
        // Requests made by writing nextState take effect here, on the next init call, so render()
        // always draws the state that was current when this call began.
        GameState.state = GameState.nextState;
        if (GameState.state != 2) {
            // Outside the results state, an expired countdown forces results at once, restarts
            // resultTimer and saves the pacer before this call's state logic runs.
            if (CountdownTimer.tick()) {
                GameState.nextState = 2;
                GameState.state = 2;
                resultTimer = 0;
                TouchButtons.setButtonCodes(-5, -5);
                Pacer.saveState();
            }
            Pacer.advance();
        }
        switch (GameState.state) {
            case 1: // title
                if (MenuScreen3.checkExit()) {
                    GameState.nextState = 3;
                }
                break;
            case 2: // results
                // Results leave after 1500 frameDelta units or on any key, going back in game mode
                // 0 and otherwise switching to screen 25.
                resultTimer = (int) (resultTimer + GameState.frameDelta);
                if (resultTimer >= 1500 || KeyState.anyPressed()) {
                    if (GameState.gameMode == 0) {
                        SceneManager.game.goBack(true);
                    } else {
                        SceneManager.game.switchTo(25, true, true);
                    }
                }
                break;
            case 3: // start countdown
                if (MenuScreen3.countdown()) {
                    GameState.nextState = 4;
                }
                break;
            case 4: {
                // set up a new round from the level tables
                levelIndex = Pacer.level * 20 / 100;
                // flagBytes holds the start of each level's range in shortTableA, so a row is
                // picked between this level's start and one before the next level's start.
                int rand = MathUtil.randomRange(MenuScreen3.flagBytes[levelIndex], MenuScreen3.flagBytes[levelIndex + 1] - 1);
                short valA = MenuScreen3.shortTableA[rand]; // tiles<<8 | groups<<4 | wait-time index
                // valA packs the tile count in bits 8 to 11 and the group count in bits 4 to 7;
                // for example 0x532 gives 5 tiles and 3 groups.
                tileCount = (valA >> 8) & 15;
                slotCount = tileCount;
                groupCount = (valA >> 4) & 15;
                // The low nibble is a 1-based index, so 0x532 reads shortTableB[1] as the wait
                // before the drop.
                waitTime = MenuScreen3.shortTableB[(valA & 15) - 1];
                for (int i = 0; i < tileCount; i++) {
                    tileSpeed[i] = 62;
                }
                int j = groupCount;
                // The first groupCount tiles give each group one tile; each extra tile goes to a
                // random group among the first j. With 5 tiles and 3 groups, sizes go [1,1,1],
                // then [2,1,1], then [3,1,1], which is swapped to [1,1,3] with j = 2.
                for (int i = 0; i < tileCount; i++) {
                    if (i < groupCount) {
                        groupSizes[i] = 1;
                    } else {
                        int other = MathUtil.randomRange(0, j - 1);
                        groupSizes[other]++;
                        // Parking a size-3 group past j caps every group at three tiles, so the
                        // table must keep tiles at most three times groups for j to stay above
                        // zero.
                        if (groupSizes[other] == 3) { // a full group is moved out of the pick range
                            swapTemp = groupSizes[other];
                            groupSizes[other] = groupSizes[j - 1];
                            groupSizes[j - 1] = swapTemp;
                            j--;
                        }
                    }
                }
                // Shuffles the group sizes so the capped groups do not all end up at the back.
                for (int i = 0; i < groupCount; i++) {
                    swapTemp = groupSizes[i];
                    swapIndex = MathUtil.randomRange(0, groupCount - 1);
                    groupSizes[i] = groupSizes[swapIndex];
                    groupSizes[swapIndex] = swapTemp;
                }
                if (pairedRows) {
                    // Each row index goes into the pool twice, and the groups take rows in
                    // shuffled order, repeating once the pool runs out.
                    for (int i = 0; i < rowCount; i++) {
                        int base = i * 2;
                        for (int v = 0; v < 2; v++) {
                            pool[base + v] = i;
                        }
                    }
                    int cnt = rowCount * 2;
                    for (int i = 0; i < cnt; i++) {
                        swapTemp = pool[i];
                        swapIndex = MathUtil.randomRange(0, cnt - 1);
                        pool[i] = pool[swapIndex];
                        pool[swapIndex] = swapTemp;
                    }
                    for (int i = 0; i < groupCount; i++) {
                        groupRows[i] = pool[i % cnt];
                    }
                } else {
                    // With the four rows shuffled once, groups past the fourth reuse rows in the
                    // same order.
                    for (int i = 0; i < rowCount; i++) {
                        pool[i] = i;
                    }
                    for (int i = 0; i < rowCount; i++) {
                        swapTemp = pool[i];
                        swapIndex = MathUtil.randomRange(0, rowCount - 1);
                        pool[i] = pool[swapIndex];
                        pool[swapIndex] = swapTemp;
                    }
                    for (int i = 0; i < groupCount; i++) {
                        groupRows[i] = pool[i % rowCount];
                    }
                }
                // Frames are shuffled over all 14, so groups up to the 14th get distinct frames
                // and therefore distinct codes, which keeps the answer unique.
                for (int i = 0; i < 14; i++) {
                    pool[i] = i;
                }
                for (int i = 0; i < 14; i++) {
                    swapTemp = pool[i];
                    swapIndex = MathUtil.randomRange(0, 13);
                    pool[i] = pool[swapIndex];
                    pool[swapIndex] = swapTemp;
                }
                for (int i = 0; i < groupCount; i++) {
                    groupFrames[i] = pool[i % 14];
                }
                targetGroup = MathUtil.randomRange(0, groupCount - 1); // the group that will be taken away
                answerCode = makeCode(groupRows[targetGroup], groupFrames[targetGroup]);
                optionCount = 6 < tileCount + 1 ? 6 : tileCount + 1;
                // At most optionCount - 1 options come from real groups; with 5 tiles and 3 groups
                // there are 6 options, 3 real and 3 fake.
                realOptions = groupCount < optionCount - 1 ? groupCount : optionCount - 1;
                fakeOptions = optionCount - realOptions;
                int m = 0;
                // Collects every group except the target so the distractors can be drawn from it
                // without repeats.
                for (int i = 0; i < groupCount; i++) {
                    if (i != targetGroup) {
                        pool[m] = i;
                        m++;
                    }
                }
                pickIndex = 0;
                pickedGroup = 0;
                optionFill = 0;
                remaining = groupCount - 1;
                // Swap-remove picking: the picked slot gets the last remaining entry, so
                // realOptions - 1 distinct non-target groups are taken, leaving the last real slot
                // for the target.
                while (optionFill < realOptions - 1) {
                    pickIndex = MathUtil.randomRange(0, remaining - 1);
                    pickedGroup = pool[pickIndex];
                    options[optionFill] = pickedGroup;
                    optionFill++;
                    remaining--;
                    pool[pickIndex] = pool[remaining];
                }
                // The target is always among the real options, so the answer is on the list before
                // shuffling.
                options[optionFill] = targetGroup;
                for (int i = 0; i < realOptions; i++) {
                    int group = options[i];
                    int row = groupRows[group];
                    int frame = groupFrames[group];
                    options[i] = makeCode(row, frame);
                }
                // Fake codes are drawn from every row and frame, and a duplicate of any earlier
                // option is retried by undoing i, so all optionCount codes end up distinct.
                for (int i = 0; i < fakeOptions; i++) {
                    swapIndex = realOptions + i;
                    swapTemp = MathUtil.randomRange(0, rowCount * 14 - 1);
                    int duplicate = 0;
                    for (int k = 0; k < swapIndex; k++) {
                        if (options[k] == swapTemp) {
                            duplicate = 1;
                            break;
                        }
                    }
                    if (duplicate == 1) {
                        i--;
                    } else {
                        options[swapIndex] = swapTemp;
                    }
                }
                // After the shuffle the answer's position is found by value, which works because
                // the codes are distinct.
                for (int i = 0; i < optionCount; i++) {
                    swapTemp = options[i];
                    swapIndex = MathUtil.randomRange(0, optionCount - 1);
                    options[i] = options[swapIndex];
                    options[swapIndex] = swapTemp;
                }
                for (int i = 0; i < optionCount; i++) {
                    if (options[i] == answerCode) {
                        answerOption = i;
                        break;
                    }
                }
                waitTimer = 0;
                // Starts on the middle option: (6 - 1) / 2 = 2.
                selectedOption = (optionCount - 1) / 2;
                for (int i = 0; i < tileCount; i++) {
                    tileDone[i] = 0;
                    // Every tile starts at startY in 4096-per-pixel fixed point, so partial pixels
                    // build up across calls.
                    this.tileYFixed[i] = startY * 4096;
                }
                GameState.nextState = 10;
                break;
            }
            case 5: // drop the tiles into the tray, then take the target group away
                settledCount = 0;
                for (int i = 0; i < tileCount; i++) {
                    if (tileDone[i] == 0) {
                        int[] ys = this.tileYFixed;
                        // Moves each unsettled tile by frameDelta * speed * 4096 / 1000; for
                        // example frameDelta 50 at speed 62 adds 12697, about 3.1 pixels. A tile
                        // that reaches trayY is clamped and flagged.
                        ys[i] = (int) (ys[i] + GameState.frameDelta * tileSpeed[i] * 4096L / 1000L);
                        if (this.tileYFixed[i] < trayY * 4096) {
                            continue;
                        }
                        this.tileYFixed[i] = trayY * 4096;
                        tileDone[i] = 1;
                    }
                    settledCount++;
                }
                // Once every tile has settled, the flags are cleared for state 6 and one tile of
                // the target group is removed.
                if (settledCount >= tileCount) {
                    for (int i = 0; i < tileCount; i++) {
                        tileDone[i] = 0;
                    }
                    // A group with more than one tile just shrinks by one, keeping its slot.
                    int r = groupSizes[targetGroup];
                    if (r > 1) {
                        tileCount--;
                        groupSizes[targetGroup]--;
                    } else {
                        // A one-tile group is dropped, and the later groups shift down one place
                        // so the sizes, rows and frames stay aligned.
                        tileCount--;
                        groupCount--;
                        for (int m = targetGroup; m < groupCount; m++) {
                            groupSizes[m] = groupSizes[m + 1];
                            groupRows[m] = groupRows[m + 1];
                            groupFrames[m] = groupFrames[m + 1];
                        }
                    }
                    GameState.nextState = 6;
                }
                break;
            case 6: // move the remaining tiles on
                settledCount = 0;
                for (int i = 0; i < tileCount; i++) {
                    if (tileDone[i] == 0) {
                        // Same fixed-point step as in the drop, now moving the remaining tiles
                        // from the tray to exitY.
                        this.tileYFixed[i] += (int) (GameState.frameDelta * tileSpeed[i] * 4096L) / 1000;
                        if (this.tileYFixed[i] < exitY * 4096) {
                            continue;
                        }
                        this.tileYFixed[i] = exitY * 4096;
                        tileDone[i] = 1;
                    }
                    settledCount++;
                }
                if (settledCount >= tileCount) {
                    waitTimer = 0;
                    // The pacer cursor is reset only once every tile has left, just before
                    // choosing begins.
                    Pacer.cursor = 0;
                    GameState.nextState = 7;
                }
                break;
            case 7: { // option selection
                int sound = -1;
                if (KeyState.anyPressed()) {
                    if (KeyState.pressed[4] || KeyState.pressed[14]) {
                        sound = 19;
                        // Right and left wrap around the option row, so 5 + 1 becomes 0 with 6
                        // options, and 0 - 1 becomes 5.
                        selectedOption++;
                        if (selectedOption >= optionCount) {
                            selectedOption = 0;
                        }
                    } else if (KeyState.pressed[3] || KeyState.pressed[12]) {
                        sound = 19;
                        selectedOption--;
                        if (selectedOption < 0) {
                            selectedOption = optionCount - 1;
                        }
                    } else if (KeyState.pressed[5] || KeyState.pressed[13]) {
                        // Confirming reports the result to the pacer and moves to the correct or
                        // wrong state.
                        if (selectedOption == answerOption) { // correct option
                            Pacer.tick(true);
                            GameState.nextState = 8;
                        } else {
                            Pacer.tick(false);
                            GameState.nextState = 9;
                        }
                    }
                    if (CountdownTimer.durationSeconds - (CountdownTimer.elapsedMillis / 1000) > 15 && sound == 23) {
                        SoundManager.playSound(sound);
                    }
                }
                break;
            }
            case 8: // correct option
            case 9: // wrong option
                // The result stays on screen until MenuScreen3's interval tick fires, then the row
                // slides out.
                if (MenuScreen3.tickInterval()) {
                    GameState.nextState = 11;
                }
                break;
            case 10: // slide the tile row in
                // Halving any positive offset reaches exactly 1, for example 240, 120, 60, 30, 15,
                // 7, 3, 1, so the slide-in always ends.
                if (slideOffset == 1) {
                    GameState.nextState = 12;
                } else {
                    slideOffset >>= 1;
                }
                break;
            case 11: // slide out, then start the next round
                // Doubling from 1 can pass slideMax, so the offset is clamped back to slideMax,
                // which is also where the next slide-in starts.
                if (slideOffset >= slideMax) {
                    slideOffset = slideMax;
                    GameState.nextState = 4;
                } else {
                    slideOffset <<= 1;
                }
                break;
            case 12: // wait before the drop
                // Time mode adds frameDelta until it reaches waitTime, then starts the drop; key
                // mode starts it on any press.
                if (autoAdvance) {
                    if (waitTimer < waitTime) {
                        waitTimer = (int) (waitTimer + GameState.frameDelta);
                    } else {
                        waitTimer = 0;
                        GameState.nextState = 5;
                    }
                } else if (KeyState.anyPressed()) {
                    GameState.nextState = 5;
                }
                break;
            default:
                break;
        }
        // Presses are cleared after each call, so a key acts in only one state step.
        KeyState.clear();
    }

    @Override
    public final void onExit() {
        // Only leaving from past the results state switches to screen 22; during loading, the
        // title and results nothing happens.
        if (GameState.state > 2) {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    // Computes the screen layout.
    private void initLayout() {
        // The slide starts one full screen width away, so the rows begin and end off screen.
        slideMax = GameState.screenWidth;
        rowCount = 4;
        trayBaseY = GameState.screenHeight / 4;
        startBaseY = trayBaseY - 50;
        exitBaseY = trayBaseY + 50;
        // Puts the option row about three quarters down; at height 320 it is 240 - (12 - 10) =
        // 238, and gridY becomes 265 after yOffset.
        gridBaseY = 3 * GameState.screenHeight / 4 - (12 - GameState.screenHeight / 32);
        gap = 1;
        arrowMargin = 15;
        arrowSpacing = GameState.screenHeight / 32;
        arrowBob = 2;
        Pacer.reset();
        waitTimer = 0;
        slideOffset = slideMax;
        // yOffset shifts every row down by 27; at height 320, startY is 57, trayY 107 and exitY
        // 157.
        yOffset = 27;
        tileW = 25;
        tileH = 25;
        halfTileW = tileW / 2;
        startY = startBaseY + yOffset;
        trayY = trayBaseY + yOffset;
        // The tray is 5 pixels taller than a tile and matches the 30-pixel tray piece centred in
        // it.
        trayH = tileH + 5;
        // Tiles get chute pieces drawn over them until their top passes one tile height below the
        // start row.
        chuteBottomY = startY + tileH;
        chuteInset = 3;
        exitY = exitBaseY + yOffset;
        gridY = gridBaseY + yOffset;
        // resultTimer gets the countdown start value here, though entering results resets it to 0.
        resultTimer = MenuScreen3.countdownStart;
    }

}
