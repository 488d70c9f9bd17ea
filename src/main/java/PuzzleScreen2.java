/*
 * Runs a timed direction round on an 8x8 grid: four shapes (top, right, bottom, left) each get
 * tiles in a three-cell strip along one edge, and each guess is checked against clearOrder, the
 * shapes sorted by ascending tile count. init is the per-tick logic: it copies GameState.nextState
 * into GameState.state, ticks the countdown and steps a state machine (4 generate, 8 slide in, 5
 * pick, 6/7 result, 9 slide out, 2 time-out exit). render draws the current state, steps loading
 * in state 0 and turns touches into KeyState presses that init reads.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen2 extends Panel {

    // Gap between grid rows, proportional to screen height
    private int borderSize = GameState.screenHeight / 160;

    // Current horizontal offset of the tile rows; halves while closing, doubles while opening
    private int animScale;

    // Screen width cached as the largest offset of the tile rows
    private int maxScale;

    // Smallest y of a drawn tile this frame; reset to the screen height after drawing
    private int minTileY;

    // Height of the top margin above the play area
    private int regionTop;

    // Height of the play area below the top margin
    private int regionH;

    // Tile indices placed for each of the four shapes
    private int[][] slotLists = new int[4][15];

    // Number of tiles assigned to each shape
    private int[] slotCounts = new int[4];

    // Level value read at generation time; tiles use it as their frame while below 10
    private int progressIndex;

    // Remaining highlight time of each arrow card
    private long[] flashDuration = new long[4];

    // Shapes in the order they have to be picked
    private int[] clearOrder = new int[4];

    // collected[shapeIdx] = 1 once that shape has been picked
    private int[] collected = new int[4];

    /**
     * Both sprites are fetched at loading step 40 and dropped again in onHide.
     */
    private Sprite cardSprite;   // resource 21: arrow cards (palettes 0-3 normal, 4-7 lit)
    private Sprite tileSprite;   // resource 22: grid tiles

    // Screen layout
    private int gridLeft;
    /**
     * gridLeft/gridTop are the top-left corner of cell 0; cell n is drawn at gridLeft + (n % 8) *
     * stepX, gridTop + (n / 8) * stepY.
     */
    private int gridTop;
    /**
     * Middle of the area below regionTop; the grid is centred here, and the arrow cards sit on the
     * 2x2 centre cells (rows and columns 3-4), which belong to no strip.
     */
    private int centerX;
    private int centerY;
    /**
     * Tile size, also used as each tile's touch box.
     */
    private int keyImgW;
    private int keyImgH;

    // Loading step counter while in state 0
    private int subPhase;

    // Tile count of the first shape, read from the high nibble of the level table
    private int firstCount;

    // Number of shapes whose count grows by one step instead of three
    private int pairCount;

    // Position in clearOrder of the next shape to pick
    private int activeSlot;

    // Owner shape of each of the 64 grid cells, -1 = empty
    private int[] slot_status = new int[64];
    /**
     * Pool for drawing strip indices without repeats: 6 entries for the near-centre pass, all 24
     * for the second pass.
     */
    private int[] tempSlots = new int[24];

    private int stepX; // horizontal distance between grid cells
    private int stepY; // vertical distance between grid cells

    // Values shared between drawing and generation
    private int tempIndex;
    private int tempValue;
    private int tileIndex;
    private int tileSlot;
    private int poolSize;
    /**
     * needed is the target for the shape being generated, keysFound how many of its tiles are
     * placed so far.
     */
    private int needed;
    private int keysFound;
    private int shapeIndex;
    private int keyImgIdx;
    private int slot_screenX;
    private int slot_screenY;
    /**
     * Window (minBound, maxBound] used while sorting the shapes by tile count.
     */
    private int maxBound;
    private int minBound;

    /**
     * Times taken from GameState.currentTime in init; delta is what render subtracts from
     * flashDuration.
     */
    private long lastTime;
    private long currentTime;
    private long delta;

    /**
     * In state 2, time added up from GameState.frameDelta; the screen is left at 1500.
     */
    private int elapsed;

    /**
     * Set to 1 when some shape could not get all its tiles, which makes case 4 generate again.
     */
    private int failed;

    private int retries;

    public PuzzleScreen2() {
        super(24);
    }

    /**
     * Restarts loading: with state 0 and subPhase 0, render walks through all loading steps again.
     */
    public final void update() {
        this.subPhase = 0;
        GameState.state = 0;
        GameState.nextState = 0;
    }

    public final boolean isDone() {
        return false;
    }

    /**
     * Loading step 40 in render is what fetches the sprites again.
     */
    public final void onHide() {
        this.cardSprite = null;
        this.tileSprite = null;
        GameState.assetsDirty = true;
    }

    public final void onShow() {
        TouchButtons.setButtonCodes(-1, -5);
    }

    /**
     * Called each frame; besides drawing, it performs one loading step per call in state 0 and
     * turns touches into presses at KeyState indices 1 up, 4 right, 2 down, 3 left, the ones case
     * 5 of init reads.
     */
    public final void render(Graphics g) {
        // Header and countdown come first, so state 23 draws them too before its early return.
        if (GameState.state != 0) {
            HudPainter.drawHeaderBar(g, GameState.resources.getString(9));
            CountdownTimer.drawCountdown(g);
        }

        // State 23 draws nothing else; it resets the pacer and countdown and makes the same
        // MenuScreen3.setNextState(3, 1) call that ends loading.
        if (GameState.state == 23) {
            Pacer.reset();
            CountdownTimer.reset();
            MenuScreen3.setNextState(3, 1);
            return;
        }

        // subPhase grows by 20 per call: 0 only draws progress, 20 layout and level table, 40
        // sprites, 60 sounds, 80 HUD assets, 100 hands over to MenuScreen3. Values past 100 match
        // no step until the state leaves 0.
        if (GameState.state == 0) {
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            // Step 20: compute the layout and load the level table
            if (this.subPhase == 20) {
                // Layout has to exist before any play-field state draws or generates, so it comes
                // first.
                this.initLayout();

                // The level table is loaded once and kept in MenuScreen3 across visits.
                if (MenuScreen3.offsetBytes == null) {
                    MenuScreen3.load((byte[])GameState.resources.getObject(42));
                }
            }

            // Step 40: load sprite resources
            if (this.subPhase == 40) {
                this.cardSprite = (Sprite)GameState.resources.getObject(21);
                this.cardSprite.init();
                this.tileSprite = (Sprite)GameState.resources.getObject(22);
                this.tileSprite.init();
            }

            // Step 60: preload sounds
            if (this.subPhase == 60) {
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

            if (this.subPhase == 80) {
                HudPainter.reloadLevelAssets();
            }

            if (this.subPhase == 100) {
                MenuScreen3.setNextState(3, 1);
            }

            // Display the loading progress
            LoadingOverlay.drawProgress(g, this.subPhase);
            // Incremented after drawing, so the progress shown is the step just done.
            this.subPhase += 20;

        } else if (GameState.state != 3 && GameState.state != 2 && GameState.state != 1) {

            // Draw the tiles of the shapes not picked yet
            if (GameState.state != 4) {
                // Starting at activeSlot hides shapes already picked; the rest are visited in
                // clearOrder.
                for(int orderIdx = this.activeSlot; orderIdx < 4; ++orderIdx) {
                    this.shapeIndex = this.clearOrder[orderIdx];
                    this.tileSprite.frame = this.shapeIndex;

                    // alternate rows slide in from opposite sides
                    int flipX;
                    // With animScale 240, even positions are shifted by -239 and odd ones by +239;
                    // at animScale 1 both offsets are 0.
                    if ((orderIdx & 1) == 0) {
                        flipX = 1 - this.animScale;
                    } else {
                        flipX = this.animScale - 1;
                    }

                    for(int keyIdx = 0; keyIdx < this.slotCounts[this.shapeIndex]; keyIdx++) {

                        // tileIndex 0-23 is a place inside the shape's 3x8 strip; the switch turns
                        // it into a grid cell 0-63.
                        this.tileIndex = this.slotLists[this.shapeIndex][keyIdx];

                        // map the tile index to a grid cell inside the shape's strip (top, right, bottom, left)
                        switch (this.shapeIndex) {
                            // Top strip: row t % 3, column t / 3; e.g. t = 10 gives 8 * 1 + 3 =
                            // cell 11.
                            case 0:
                                this.tileSlot = 8 * (this.tileIndex % 3) + this.tileIndex / 3;
                                break;
                            // Right strip: row t / 3, column 5 + t % 3; t = 10 gives 24 + 1 + 5 =
                            // cell 30.
                            case 1:
                                this.tileSlot = 8 * (this.tileIndex / 3) + this.tileIndex % 3 + 5;
                                break;
                            // Bottom strip: row 5 + t % 3, column t / 3; t = 10 gives 8 + 3 + 40 =
                            // cell 51.
                            case 2:
                                this.tileSlot = 8 * (this.tileIndex % 3) + this.tileIndex / 3 + 40;
                                break;
                            // Left strip: row t / 3, column t % 3; t = 10 gives 24 + 1 = cell 25.
                            case 3:
                                this.tileSlot = 8 * (this.tileIndex / 3) + this.tileIndex % 3;
                                break;
                            default:
                                break;
                        }

                        // Cell 30 with stepX 27 lies in column 6, 162 px right of gridLeft, before
                        // the slide offset is added.
                        this.slot_screenX = this.gridLeft + this.tileSlot % 8 * this.stepX;
                        this.slot_screenX += flipX;
                        this.slot_screenY = this.gridTop + this.tileSlot / 8 * this.stepY;
                        // Image by cell, e.g. cell 30 gives image 2; while progressIndex is below
                        // 10 every tile uses image progressIndex instead.
                        this.keyImgIdx = this.tileSlot % 14;

                        if (this.progressIndex < 10) {
                            this.keyImgIdx = this.progressIndex;
                        }

                        this.tileSprite.drawFrame(g, this.keyImgIdx, this.slot_screenX, this.slot_screenY, 0, 0, 0);

                        // The topmost tile decides whether the hint text fits above the tiles.
                        if (this.slot_screenY < this.minTileY) {
                            this.minTileY = this.slot_screenY;
                        }

                        // touching a tile presses the direction of its shape
                        if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                            // The touch box is the tile's own 25x25 rectangle at its drawn, slid
                            // position.
                            if (TapRegion.hitTest(this.slot_screenX, this.slot_screenY, this.keyImgW, this.keyImgH)) {
                                TapRegion.clearTouch();
                                switch (this.shapeIndex) {
                                    case 0:
                                        KeyState.pressed[1] = true;
                                    case 1:
                                        KeyState.pressed[4] = true;
                                    case 2:
                                        KeyState.pressed[2] = true;
                                        break;
                                    case 3:
                                        break;
                                    default:
                                        continue;
                                }
                                KeyState.pressed[3] = true;
                            }
                        }
                    }
                }
            }

            // touch areas covering the four strips of the grid
            if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                // top strip
                if(TapRegion.hitTest(this.gridLeft + 3*this.stepX, this.gridTop, 2*this.stepX - 2, 3*this.stepY - this.borderSize)) {
                    // Top area: columns 3-4 of rows 0-2, the part of the top strip no side strip
                    // shares; each area is two or three cells, less 2 px in width and the border
                    // in height. Clearing first leaves only this strip's direction set.
                    TapRegion.clearTouch();
                    KeyState.clear();
                    KeyState.pressed[1] = true;
                }

                // right strip
                if(TapRegion.hitTest(this.gridLeft + 5*this.stepX, this.gridTop + 3*this.stepY, 3*this.stepX - 2, 2*this.stepY - this.borderSize)) {
                    // Right area: columns 5-7 of rows 3-4.
                    TapRegion.clearTouch();
                    KeyState.clear();
                    KeyState.pressed[4] = true;
                }

                // left strip
                if(TapRegion.hitTest(this.gridLeft, this.gridTop + 3*this.stepY, 3*this.stepX - 2, 2*this.stepY - this.borderSize)) {
                    // Left area: columns 0-2 of rows 3-4.
                    TapRegion.clearTouch();
                    KeyState.clear();
                    KeyState.pressed[3] = true;
                }

                // bottom strip
                if(TapRegion.hitTest(this.gridLeft + 3*this.stepX, this.gridTop + 5*this.stepY, 2*this.stepX - 2, 3*this.stepY - this.borderSize)) {
                    // Bottom area: columns 3-4 of rows 5-7.
                    TapRegion.clearTouch();
                    KeyState.clear();
                    KeyState.pressed[2] = true;
                }
            }

            // Draw the arrow cards, lit while their highlight time lasts
            for(int card = 0; card < 4; ++card) {
                int palette = card;
                // The highlight runs down by each tick's delta, so a card set to 250 in case 5
                // stays lit for 250 time units; any value at or below zero counts as off.
                if (this.flashDuration[card] > 0L) {
                    this.flashDuration[card] -= this.delta;
                    palette = card + 4;
                }
                // The frame field picks palette 0-3 or lit 4-7, while the card index picks the
                // image; all four are drawn at the centre point.
                this.cardSprite.frame = palette;
                this.cardSprite.drawFrame(g, card, this.centerX, this.centerY, 0, 0, 0);
            }

            // touch areas of the arrow cards (top, right, bottom, left)
            if (TapRegion.touchState == 2 || TapRegion.touchState == 3) {
                // Each card area is 13x18, offset from the centre; unlike the strip areas these
                // don't clear other presses first.
                if (TapRegion.hitTest(this.centerX - 6, this.centerY - 23, 13, 18)) {
                    TapRegion.clearTouch();
                    KeyState.pressed[1] = true;
                }
                if (TapRegion.hitTest(this.centerX + 6, this.centerY - 6, 13, 18)) {
                    TapRegion.clearTouch();
                    KeyState.pressed[4] = true;
                }
                if (TapRegion.hitTest(this.centerX - 6, this.centerY + 6, 13, 18)) {
                    TapRegion.clearTouch();
                    KeyState.pressed[2] = true;
                }
                if (TapRegion.hitTest(this.centerX - 23, this.centerY - 6, 13, 18)) {
                    TapRegion.clearTouch();
                    KeyState.pressed[3] = true;
                }
            }

            // Hint text, shown while picking if there is room above the tiles
            int textLeft = (GameState.resources.measureZeroText(3, 2) << 1) + 6 + 10;
            // Drawn only while nextState is 5 and the space above the topmost tile, less 16,
            // exceeds twice the value from setTextToOne(2).
            if (this.minTileY - 16 > 2 * GameState.resources.setTextToOne(2) && GameState.nextState == 5) {
                GameState.resources.drawWrappedText(2, 1, g, GameState.resources.getString(247), (GameState.screenWidth + textLeft) / 2, 31, GameState.screenWidth * 4 / 5, GameState.screenHeight, 0, true);
            }

            // Reset so the next frame measures its own topmost tile; with no tile drawn the full
            // screen height counts as room.
            this.minTileY = GameState.screenHeight;

        } else if (GameState.state == 2) {
            HudPainter.drawLoadingBox(g);
        } else if (GameState.state == 1) {
            MenuScreen3.drawMain(g, false);
        } else {
            // Only state 3 reaches this branch, the countdown that precedes generation.
            MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
        }

        if (GameState.state > 1) {
            Pacer.draw(g);
        }

        // State 6 (all four shapes picked in order) passes true, state 7 (a wrong pick) false.
        if (GameState.state == 6) {
            HudPainter.drawStatusOverlay(g, true);
        } else if (GameState.state == 7) {
            HudPainter.drawStatusOverlay(g, false);
        }
    }

    /**
     * Per-tick logic; render reads the state it leaves.
     */
    public final void init() {
        // Transitions mostly only set nextState and take effect at the next call; the time-out
        // below also sets state directly.
        GameState.state = GameState.nextState;

        // time out ends the game
        if (GameState.state != 2) {
            // The countdown is not ticked in state 2. On expiry the screen enters state 2 within
            // this tick, and Pacer.advance still runs once more.
            if (CountdownTimer.tick()) {
                GameState.nextState = 2;
                GameState.state = 2;
                this.elapsed = 0;
                TouchButtons.setButtonCodes(-5, -5);
                Pacer.saveState();
            }
            Pacer.advance();
        }

        // delta is the time between two calls; the first one after initLayout is measured from the
        // time seeded there.
        this.lastTime = this.currentTime;
        this.currentTime = GameState.currentTime;
        this.delta = this.currentTime - this.lastTime;

        switch (GameState.state) {

            case 1:
                if (MenuScreen3.checkExit()) {
                    GameState.nextState = 3;
                }
                break;

            case 2:
                // elapsed starts at 0 on time-out; after 1500 or any press the screen leaves,
                // going back in gameMode 0 and switching to scene 25 otherwise.
                this.elapsed = (int)((long)this.elapsed + GameState.frameDelta);
                if (this.elapsed >= 1500 || KeyState.anyPressed()) {
                    if (GameState.gameMode == 0) {
                        SceneManager.game.goBack(true);
                    } else {
                        SceneManager.game.switchTo(25, true, true);
                    }
                }
                break;

            case 3:
                if (MenuScreen3.countdown()) {
                    GameState.nextState = 4;
                }
                break;

            case 4: {
                // Generate a new round from the level table
                int levelIndex = Pacer.level * 30 / 100;

                this.progressIndex = Pacer.level;
                this.activeSlot = 0;

                // All cells start empty; a cell belongs to the first shape that claims it, so
                // strip corners shared by two shapes get only one tile.
                for (int i = 0; i < 64; i++) {
                    this.slot_status[i] = -1;
                }

                for(int i = 0; i < 4; ++i) {
                    this.collected[i] = 0;
                }

                // High nibble is the first shape's count, low nibble how many later shapes grow by
                // 1 rather than 3; the four count slots are filled only when the low nibble is at
                // most 3.
                short totalReq = (short)MenuScreen3.offsetBytes[levelIndex];
                this.firstCount = (totalReq >> 4) & 0xF;
                this.pairCount = totalReq & 0xF;
                int slotFixed = 0;
                int realPos = 0;

                // tiles left over for random extra steps, out of at most 15
                int budget = 15 - (this.firstCount + (this.pairCount - 0) * 1 + (3 - this.pairCount) * 3);
                // Example: byte 0x21 gives firstCount 2, pairCount 1 and a budget of 15 - (2 + 1 +
                // 6) = 6; with no extras the counts become 2, 3, 6, 9.
                this.slotCounts[realPos++] = this.firstCount;
                for (int i = 0; i < this.pairCount; i++) {
                    slotFixed = 0;
                    // Pair steps cap the extra at 1, so the call is randomRange(0, 0).
                    if (budget > 0) {
                        int maxSlot = budget >= 1 ? 1 : budget;
                        slotFixed = MathUtil.randomRange(0, maxSlot - 1);
                        budget -= slotFixed;
                    }
                    // Each count is the previous plus at least 1, so the counts are distinct and
                    // ascending, which the ordering below relies on.
                    this.slotCounts[realPos] = this.slotCounts[realPos - 1] + 1 + slotFixed;
                    realPos++;
                }
                for (int i = 0; i < 3 - this.pairCount; i++) {
                    slotFixed = 0;
                    if (budget > 0) {
                        // Triple steps draw an extra from randomRange(0, min(budget, 9) - 1) and
                        // spend it from the budget.
                        int maxSlot = budget >= 9 ? 9 : budget;
                        slotFixed = MathUtil.randomRange(0, maxSlot - 1);
                        budget -= slotFixed;
                    }
                    this.slotCounts[realPos] = this.slotCounts[realPos - 1] + 3 + slotFixed;
                    realPos++;
                }

                // Shuffle the counts over the shapes
                for (int i = 0; i < 4; i++) {
                    // Swapping each position with a random one gives the shapes a random
                    // assignment of the same four counts.
                    this.tempValue = this.slotCounts[i];
                    this.tempIndex = MathUtil.randomRange(0, 3);
                    this.slotCounts[i] = this.slotCounts[this.tempIndex];
                    this.slotCounts[this.tempIndex] = this.tempValue;
                }

                // Order the shapes by ascending tile count
                this.maxBound = 15;
                this.minBound = 0;
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        if (this.slotCounts[j] <= this.maxBound && this.slotCounts[j] > this.minBound) {
                            this.maxBound = this.slotCounts[j];
                            this.tempIndex = j;
                        }
                    }
                    this.clearOrder[i] = this.tempIndex;
                    this.minBound = this.maxBound;
                    this.maxBound = 15;
                }

                for(this.shapeIndex = 0; this.shapeIndex < 4; ++this.shapeIndex) {
                    this.keysFound = 0;
                    // needed is 2, or the shape's count if that is smaller.
                    this.needed = 2 < this.slotCounts[this.shapeIndex] ? 2 : this.slotCounts[this.shapeIndex];

                    // First place up to two tiles among indices 9-14 of the strip
                    for(int j = 0; j < 6; ++j) {
                        // Strip indices 9-14 are the 3x2 block nearest the centre, e.g. columns
                        // 3-4 of rows 0-2 for shape 0.
                        this.tempSlots[j] = 9 + j;
                    }
                    for(int j = 0; j < 6; ++j) {
                        // Draw from the first poolSize entries; at the end of the pass the last
                        // live entry replaces the drawn one, so no index is drawn twice.
                        this.poolSize = 6 - j;
                        this.tempIndex = MathUtil.randomRange(0, this.poolSize - 1);
                        this.tileIndex = this.tempSlots[this.tempIndex];
                        switch (this.shapeIndex) {
                            case 0:
                                this.tileSlot = 8 * (this.tileIndex % 3) + this.tileIndex / 3;
                                break;
                            case 1:
                                this.tileSlot = 8 * (this.tileIndex / 3) + this.tileIndex % 3 + 5;
                                break;
                            case 2:
                                this.tileSlot = 8 * (this.tileIndex % 3) + this.tileIndex / 3 + 40;
                                break;
                            case 3:
                                this.tileSlot = 8 * (this.tileIndex / 3) + this.tileIndex % 3;
                                break;
                            default:
                                break;
                        }

                        if (this.slot_status[this.tileSlot] == -1) {
                            this.slotLists[this.shapeIndex][this.keysFound] = this.tileIndex;
                            this.slot_status[this.tileSlot] = this.shapeIndex;
                            ++this.keysFound;
                        }

                        if (this.keysFound >= this.needed) {
                            break;
                        }

                        this.tempSlots[this.tempIndex] = this.tempSlots[this.poolSize - 1];
                    }

                    // Then place the rest anywhere in the strip
                    this.needed = this.slotCounts[this.shapeIndex];
                    if (this.keysFound < this.needed) {
                        for(int j = 0; j < 24; ++j) {
                            // All 24 indices go back into the pool; those placed in the first pass
                            // are rejected by the cell check.
                            this.tempSlots[j] = j;
                        }
                        for(int j = 0; j < 24; ++j) {
                            this.poolSize = 24 - j;
                            this.tempIndex = MathUtil.randomRange(0, this.poolSize - 1);
                            this.tileIndex = this.tempSlots[this.tempIndex];
                            switch (this.shapeIndex) {
                                case 0:
                                    this.tileSlot = 8 * (this.tileIndex % 3) + this.tileIndex / 3;
                                    break;
                                case 1:
                                    this.tileSlot = 8 * (this.tileIndex / 3) + this.tileIndex % 3 + 5;
                                    break;
                                case 2:
                                    this.tileSlot = 8 * (this.tileIndex % 3) + this.tileIndex / 3 + 40;
                                    break;
                                case 3:
                                    this.tileSlot = 8 * (this.tileIndex / 3) + this.tileIndex % 3;
                                    break;
                                default:
                                    break;
                            }

                            // Cells already owned, by this shape's first tiles or another shape's
                            // corner tiles, are skipped without counting.
                            if (this.slot_status[this.tileSlot] == -1) {
                                this.slotLists[this.shapeIndex][this.keysFound] = this.tileIndex;
                                this.slot_status[this.tileSlot] = this.shapeIndex;
                                ++this.keysFound;
                            }

                            if (this.keysFound >= this.needed) {
                                break;
                            }

                            this.tempSlots[this.tempIndex] = this.tempSlots[this.poolSize - 1];
                        }

                        // The pool ran out: the strip had fewer free cells than the count, because
                        // earlier shapes took shared corners.
                        if (this.keysFound < this.needed) {
                            this.failed = 1;
                        }
                    }
                }

                // not every tile found a free cell: generate again
                if (this.failed == 1) {
                    // nextState stays 4, so the next tick generates a whole new round with fresh
                    // random counts.
                    this.failed = 0;
                    GameState.nextState = 4;
                    --this.retries;
                    break;
                }
                // animScale is still at maxScale here, from initLayout or from state 9, so state 8
                // slides the new tiles in from the full width.
                Pacer.cursor = 0;
                GameState.nextState = 8;
                break;
            }

            case 5:
                if (KeyState.anyPressed()) {
                    // the first pressed direction is the guess (up, right, down, left)
                    int guess = -1;
                    int sound;

                    // Checked in the order up (1/10), right (4/14), down (2/16), left (3/12); when
                    // several are pressed the first match wins.
                    if(!KeyState.pressed[1] && !KeyState.pressed[10]) {
                        if(!KeyState.pressed[4] && !KeyState.pressed[14]) {
                            if(!KeyState.pressed[2] && !KeyState.pressed[16]) {
                                if(!KeyState.pressed[3] && !KeyState.pressed[12]) {
                                    sound = 23;
                                } else {
                                    sound = 19;
                                    guess = 3;
                                }
                            } else {
                                sound = 19;
                                guess = 2;
                            }
                        } else {
                            sound = 19;
                            guess = 1;
                        }
                    } else {
                        sound = 19;
                        guess = 0;
                    }

                    // a shape already picked is ignored
                    if (guess >= 0 && this.collected[guess] == 0) {
                        // Picking a shape not yet collected lights its card for 250; a right pick
                        // advances activeSlot, a wrong one calls Pacer.tick(false) and goes to
                        // state 7.
                        this.flashDuration[guess] = 250L;
                        if (this.clearOrder[this.activeSlot] == guess) {
                            this.collected[guess] = 1;
                            this.activeSlot++;
                        } else {
                            Pacer.tick(false);
                            GameState.nextState = 7;
                        }
                    }

                    // All four shapes picked in order: Pacer.tick(true) and state 6.
                    if(this.activeSlot >= 4) {
                        Pacer.tick(true);
                        GameState.nextState = 6;
                    }

                    // The sound plays only when no direction was pressed (sound 23),
                    // durationSeconds minus elapsedMillis / 1000 is above 15, and keys 6 and 7 are
                    // not pressed.
                    if (CountdownTimer.durationSeconds - CountdownTimer.elapsedMillis / 1000 > 15 && sound == 23 && !KeyState.pressed[6] && !KeyState.pressed[7]) {
                        SoundManager.playSound(sound);
                    }
                }
                break;

            case 6:
            case 7:
                // Both outcomes wait for MenuScreen3.tickInterval, then slide out through state 9.
                if (MenuScreen3.tickInterval()) {
                    GameState.nextState = 9;
                }
                break;

            // tile rows slide in
            case 8:
                // Halving from the screen width ends at 1, e.g. 240, 120, 60, 30, 15, 7, 3, 1, and
                // then picking starts.
                if (this.animScale == 1) {
                    GameState.nextState = 5;
                } else {
                    this.animScale >>= 1;
                }
                break;

            // tile rows slide out, then the next round is generated
            case 9:
                // Doubling from 1 overshoots, e.g. to 256 on a 240 px screen, so the value is
                // clamped to maxScale before the next round is generated.
                if (this.animScale >= this.maxScale) {
                    this.animScale = this.maxScale;
                    GameState.nextState = 4;
                } else {
                    this.animScale <<= 1;
                }
                break;

            default:
                break;
        }

        // Every pressed flag is cleared here, so a key or touch press is acted on in a single
        // tick.
        KeyState.clear();
    }

    /**
     * Switches to scene 22 only above state 2; in states 0-2 this does nothing.
     */
    public final void onExit() {
        if (GameState.state > 2) {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    // Compute the screen layout and reset the round state
    private void initLayout() {
        // Runs at loading step 20; besides layout it resets retries, the pacer and card
        // highlights, and sets animScale to maxScale so the first round slides in from the full
        // width.
        this.maxScale = GameState.screenWidth;
        this.minTileY = GameState.screenHeight;
        // Recomputed at each load; e.g. screen height 320 gives 2 px.
        this.borderSize = GameState.screenHeight / 160;
        int border = this.borderSize;

        this.retries = 0;

        Pacer.reset();

        this.animScale = this.maxScale;

        this.regionTop = 27;

        this.centerX = GameState.screenWidth / 2;
        this.regionH = GameState.screenHeight - this.regionTop;
        // Middle of the area below the 27 px top margin.
        this.centerY = this.regionH / 2 + this.regionTop;

        this.keyImgW = 25;
        this.keyImgH = 25;
        this.stepX = this.keyImgW + 2;
        this.stepY = this.keyImgH + border;
        // Example 240x320: border 2, stepX 27, stepY 27, centerX 120, centerY 173, gridLeft 13,
        // gridTop 66; the grid spans 216 px, four cells on each side of the centre.
        this.gridLeft = this.centerX - this.stepX * 4 + 1;
        this.gridTop = this.centerY - this.stepY * 4 + 1;

        // Seeded so the first delta in init is measured from the load, not from zero.
        this.currentTime = GameState.currentTime;

        for(int i = 0; i < 4; ++i) {
            this.flashDuration[i] = 0L;
        }

        // Starts from MenuScreen3.countdownStart; the time-out in init sets it to 0 again.
        this.elapsed = MenuScreen3.countdownStart;
    }

}
