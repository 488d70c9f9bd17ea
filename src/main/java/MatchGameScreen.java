/*
 * Runs a timed matching round. A reference arrangement of up to eight symbols is drawn in a reel,
 * and three rows sit in lanes below it: one row holds that arrangement and the other two hold
 * altered copies. update drives a phase number by copying the phase requested on the previous
 * frame into Globals.currentLevel and acting on it, and paint draws whatever that phase shows.
 * Phase 4 builds a round through shuffleSlots, nextArrangement and randomizePairs. Phase 5 reads
 * the lane choice and passes the reference row's lane to MiniGame.checkAnswer, and phases 6 and 7
 * lead back to 4.
 */
import javax.microedition.lcdui.Graphics;

public final class MatchGameScreen extends GameScreen {
    private Sprite spriteSheet;
    private int timer;
    private int level;
    /**
     * The reference arrangement: eight slots holding symbol numbers, or 12 for empty. It is drawn
     * in the reel and also as the row at topRowY, which is why choiceSide records that row's lane.
     */
    private int[] topSlots;
    private int pairCount;
    /**
     * topRowY, midRowY and bottomRowY are y positions, each equal to one of leftLane, midLane or
     * rightLane. Phase 4 gives the three rows distinct lanes.
     */
    private int topRowY;
    private int midRowY;
    private int bottomRowY;
    private int[] midSlots;
    private int[] bottomSlots;
    /**
     * The y of the lane currently selected; drawRow compares a row's y with it to pick the
     * highlight color.
     */
    private int highlightRow;
    private int swapCount;
    private int extraMoves;
    /**
     * Per-row rotation passed to drawRow; phase 4 sets all three to 5.
     */
    private int[] rowShifts;
    private int resumeMode;
    /**
     * Lane index 0, 1 or 2 holding topSlots, passed to MiniGame.checkAnswer when the player
     * confirms.
     */
    private int choiceSide;
    private int introFrame;
    private int originX;
    /**
     * The three lanes are y coordinates, not x. They are spaced highlightHeight apart, so the
     * highlight bars of adjacent lanes touch.
     */
    private int leftLane;
    private int midLane;
    private int rightLane;
    private int cellWidth;
    private int labelX;
    private int highlightHeight;
    private int borderWidth;
    private int gapY;
    private int reelX;
    private int reelY;
    /**
     * idx, pick, scratch, found, swapTmp, indexA and indexB are shared by several methods.
     * nextArrangement resets idx after randomizePairs has changed it, so any helper that calls
     * another must reset these before relying on them.
     */
    private int idx;
    private int pick;
    private int scratch;
    private int found;
    private int swapTmp;
    private int indexA;
    private int indexB;
    /**
     * Indexed by pairCount - 3, giving how many distinct symbols a round may draw from: pairCount
     * 3 gives 4 symbols and pairCount 8 gives 12.
     */
    private int[] pairSizes;
    /**
     * Each row is {first value of level + 1 it applies from, pairCount, swapCount, extraMoves},
     * ordered by the first column. Phase 4 uses the last row whose first value does not exceed
     * level + 1.
     */
    private int[][] frameTable;

    // 12 marks an empty slot
    private void shuffleSlots(int[] slots) {
        // Every slot is cleared to 12 first, because the duplicate scan below also reads slots not
        // yet filled. Picks stay below 12, since pairSizes tops out at 12, so a cleared slot is
        // never mistaken for a symbol.
        this.idx = 0;
        while (this.idx < 8) {
            slots[this.idx] = 12;
            ++this.idx;
        }
        this.idx = 0;
        while (this.idx < this.pairCount) {
            do {
                this.found = 0;
                // Picks a symbol from 0 to pairSizes[pairCount - 3] - 1, for example 0 to 5 when
                // pairCount is 4.
                this.pick = Rand.between(0, this.pairSizes[this.pairCount - 3] - 1);
                this.scratch = 0;
                // Retries until the pick matches none of the first pairCount slots, so the filled
                // slots hold distinct symbols. This needs pairSizes[pairCount - 3] to be at least
                // pairCount, which every entry is.
                while (this.scratch < this.pairCount) {
                    if (slots[this.scratch] == this.pick) {
                        this.found = 1;
                    }
                    ++this.scratch;
                }
            } while (this.found == 1);
            slots[this.idx] = this.pick;
            ++this.idx;
        }
        // For three symbols below level 10 the filled slots are spread out. Moving slot 1 to slot
        // 4 leaves them at 0, 2 and 4, and a random pick then keeps them there (0), moves them to
        // 2, 4 and 6 (1), or to 0, 4 and 6 (2).
        if (this.pairCount == 3 && this.level < 10) {
            slots[4] = slots[1];
            slots[1] = 12;
            this.pick = Rand.between(0, 2);
            if (this.pick == 1) {
                this.idx = 2;
                while (this.idx >= 0) {
                    // Walks from the last symbol backwards so nothing is overwritten: with pick 1,
                    // slot 4 goes to 6, then 2 to 4, then 0 to 2, and each source is emptied.
                    slots[this.idx * 2 + this.pick * 2] = slots[this.idx * 2];
                    slots[this.idx * 2] = 12;
                    --this.idx;
                }
            } else if (this.pick == 2) {
                slots[6] = slots[2];
                slots[2] = 12;
                return;
            }
        } else if (this.pairCount == 4 && this.level < 31) {
            slots[4] = slots[1];
            slots[1] = 12;
            slots[6] = slots[3];
            slots[3] = 12;
            this.pick = Rand.between(0, 1);
            if (this.pick != 0) {
                this.idx = 3;
                while (this.idx >= 0) {
                    slots[this.idx * 2 + this.pick] = slots[this.idx * 2];
                    slots[this.idx * 2] = 12;
                    --this.idx;
                }
            }
        } else {
            // Otherwise the eight slots, empty ones included, are mixed by swapping each position
            // with a random one, so symbols may land anywhere.
            this.idx = 0;
            while (this.idx < 8) {
                this.pick = Rand.between(0, 7);
                this.scratch = slots[this.pick];
                slots[this.pick] = slots[this.idx];
                slots[this.idx] = this.scratch;
                ++this.idx;
            }
        }
    }

    /**
     * Fills first and second with two swapped copies of base. If both come out equal, second is
     * rebuilt from base with one random slot raised by one: 11 turns into 12 (empty) and an empty
     * 12 wraps to symbol 0. Second then differs from first in its contents and not only in their
     * order.
     */
    private void nextArrangement(int[] base, int[] first, int[] second) {
        this.randomizePairs(base, first);
        this.randomizePairs(base, second);
        if (this.sameArrangement(first, second)) {
            this.idx = 0;
            while (this.idx < 8) {
                second[this.idx] = base[this.idx];
                ++this.idx;
            }
            this.pick = Rand.between(0, 7);
            second[this.pick]++;
            if (second[this.pick] > 12) {
                second[this.pick] = 0;
            }
        }
    }

    /**
     * Returns true only when all eight slots match position by position.
     */
    private boolean sameArrangement(int[] first, int[] second) {
        this.idx = 0;
        while (this.idx < 8) {
            if (first[this.idx] != second[this.idx]) {
                return false;
            }
            ++this.idx;
        }
        return true;
    }

    // Maps a row y to its lane index: 0 for leftLane, 1 for midLane, 2 for rightLane.
    private int laneOf(int rowY) {
        // Any y other than leftLane or midLane, rightLane included, yields 2.
        return rowY == this.leftLane ? 0 : (rowY == this.midLane ? 1 : 2);
    }

    // copies source and swaps randomly chosen pairs of filled slots
    private void randomizePairs(int[] source, int[] target) {
        this.idx = 0;
        while (this.idx < 8) {
            target[this.idx] = source[this.idx];
            ++this.idx;
        }
        // Records each swap as a pair of ordinals in pairs, so later swaps can reject a pair
        // already used. This needs pairCount of at least 2 and swapCount no larger than the number
        // of possible pairs; otherwise the picking loops never end.
        int pairIndex = 0;
        int[] pairs = new int[this.swapCount * 2];
        while (pairIndex < this.swapCount) {
            int valid = 0;
            while (valid == 0) {
                valid = 1;
                // found starts at -1 so the first filled slot counted below gets ordinal 0,
                // matching the range of pick and scratch.
                this.found = -1;
                // pick and scratch are ordinals among the filled slots, not array positions; the
                // do-while keeps them different.
                this.pick = Rand.between(0, this.pairCount - 1);
                do {
                    this.scratch = Rand.between(0, this.pairCount - 1);
                } while (this.scratch == this.pick);
                // The first swap has nothing to compare against, and continue leaves the loop
                // because valid is already 1.
                if (pairIndex == 0) continue;
                for (int check = 0; check < pairIndex; check++) {
                    // A candidate is rejected only when both stored ordinals of an earlier pair
                    // fall in {pick, scratch}, that is, it is the same unordered pair. Sharing one
                    // slot with an earlier swap is allowed.
                    if (pairs[check * 2 + 0] != this.pick && pairs[check * 2 + 0] != this.scratch || pairs[check * 2 + 1] != this.pick && pairs[check * 2 + 1] != this.scratch) continue;
                    valid = 0;
                }
            }
            pairs[pairIndex * 2 + 0] = this.pick;
            pairs[pairIndex * 2 + 1] = this.scratch;
            pairIndex++;
            this.idx = 0;
            // Converts the two ordinals into array positions: with filled slots at 1, 3, 5 and 7,
            // ordinal 2 becomes position 5.
            while (this.idx < 8) {
                if (target[this.idx] != 12) {
                    ++this.found;
                    if (this.pick == this.found) {
                        this.indexA = this.idx;
                    }
                    if (this.scratch == this.found) {
                        this.indexB = this.idx;
                    }
                }
                ++this.idx;
            }
            // Swapping two filled slots keeps the set of filled positions unchanged, so the
            // ordinals of the next swap still count the same slots.
            this.swapTmp = target[this.indexA];
            target[this.indexA] = target[this.indexB];
            target[this.indexB] = this.swapTmp;
        }
    }

    /**
     * Draws one row of eight cells starting at leftX, plus a line through the cell just left of
     * leftX. A highlighted row uses orange and sprite color mode 1.
     */
    private void drawRow(Graphics g, int leftX, int rowY, int[] slots, int shift) {
        if (rowY == this.highlightRow) {
            g.setColor(0xE2723F);
            this.spriteSheet.colorMode = 1;
        } else {
            g.setColor(3688257);
            this.spriteSheet.colorMode = 0;
        }
        g.drawLine(leftX - this.cellWidth, rowY, leftX, rowY);
        this.idx = 7;
        while (this.idx >= 0) {
            // Rotates and mirrors the slot order: slot idx lands in column 7 - ((idx - shift) mod
            // 8). With shift 5, slot 5 is drawn in the rightmost column 7, slot 4 in column 0 and
            // slot 0 in column 4.
            this.scratch = this.idx >= shift ? this.idx - shift : this.idx + (8 - shift);
            if (slots[this.idx] != 12) {
                // Row symbols use sprite frames from 98 onward, frame 98 plus the symbol number.
                this.spriteSheet.drawFrame(g, slots[this.idx] + 98, leftX + (7 - this.scratch) * this.cellWidth, rowY, 0, 0, 0);
            } else {
                // An empty slot is drawn as a line across its cell, ending one pixel before the
                // next cell, so lines in neighboring empty cells do not overlap.
                g.drawLine(leftX + (7 - this.scratch) * this.cellWidth, rowY, leftX + (8 - this.scratch) * this.cellWidth - 1, rowY);
            }
            --this.idx;
        }
    }

    public MatchGameScreen() {
        super(31);
        // Each row array has eight slots, matching the fixed count of 8 used by every loop here.
        this.topSlots = new int[8];
        this.midSlots = new int[8];
        this.bottomSlots = new int[8];
        this.rowShifts = new int[3];
        this.idx = 0;
        this.pick = 0;
        this.scratch = 0;
        this.found = 0;
        this.swapTmp = 0;
        this.indexA = 0;
        this.indexB = 0;
        this.pairSizes = new int[]{4, 6, 8, 10, 10, 12};
        this.frameTable = new int[][]{{1, 3, 1, 0}, {15, 3, 1, 1}, {22, 4, 1, 0}, {29, 4, 1, 1}, {34, 4, 1, 3}, {38, 5, 2, 1}, {46, 5, 2, 3}, {47, 5, 1, 2}, {54, 6, 2, 1}, {61, 6, 2, 3}, {62, 6, 1, 3}, {70, 7, 3, 1}, {74, 7, 3, 3}, {75, 7, 2, 3}, {80, 7, 1, 3}, {85, 8, 3, 3}, {91, 8, 2, 3}, {96, 8, 1, 3}, {101, 8, 1, 3}};
    }

    public final void initLayout() {
        this.cellWidth = 23;
        this.borderWidth = 2;
        this.highlightHeight = 20 + this.borderWidth;
        this.gapY = 20;
        // With cellWidth 23 this evaluates as (240 - 184 + 20 + 5) / 2 = 40, the x of the first
        // cell column.
        this.originX = (240 - this.cellWidth * 8 + 20 + 5) / 2;
        // With highlightHeight 22, the lanes sit at y 156, 178 and 200.
        this.leftLane = 178 - this.highlightHeight;
        this.midLane = 178;
        this.rightLane = 178 + this.highlightHeight;
        // With the values above, labelX = 40 - 23 - 8 = 9 and reelX = 40 + 11 - 34 = 17.
        this.labelX = this.originX - this.cellWidth - 7 - 1;
        this.reelX = this.originX + (this.cellWidth >> 1) - 34;
        this.reelY = 47;
        // Setting selectedIndex to 0 makes the first update enter phase 0, the loading phase that
        // paint handles.
        MenuState.reset();
        this.introFrame = 0;
        Globals.currentLevel = 0;
        Globals.selectedIndex = 0;
        this.resumeMode = MiniGame.resumeMode;
    }

    public final boolean isPersistent() {
        return false;
    }

    public final void enterScreen() {
        // Releases the sprite sheet (asset 30) and the same 13 sounds that phase 0 of paint loads,
        // in the same order.
        this.spriteSheet = null;
        Globals.assets.unload(30);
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

    public final void resetInput() {
        SoftKeys.setKeys(-1, -5);
    }

    public final void paint(Graphics g) {
        ScreenPainter.drawHeaderBar(g, Globals.assets.getText(2));
        CountdownTimer.draw(g);
        // Phase 23 resets the menu and the countdown and calls MiniGame.setPhase, returning before
        // anything else is drawn.
        if (Globals.currentLevel == 23) {
            MenuState.reset();
            CountdownTimer.reset();
            MiniGame.setPhase(3, 1);
            return;
        }
        // Phase 0 is a loading screen spread over frames, with introFrame growing by 25 per paint.
        // The sprite sheet loads on the second paint (25) and the sounds on the third (50).
        // MiniGame.setPhase is called at 100, and the progress bar is drawn from the same value.
        if (Globals.currentLevel == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 238);
            if (this.introFrame == 25) {
                this.spriteSheet = (Sprite)Globals.assets.load(30);
                this.spriteSheet.init();
            }
            if (this.introFrame == 50) {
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
            if (this.introFrame == 100) {
                MiniGame.setPhase(3, 1);
            }
            ProgressScreen.drawProgress(g, this.introFrame);
            this.introFrame += 25;
        } else if (Globals.currentLevel == 3 || Globals.currentLevel == 2 || Globals.currentLevel == 1) {
            if (Globals.currentLevel == 2) {
                ScreenPainter.drawMessageBox(g);
            } else if (Globals.currentLevel == 1) {
                MiniGame.drawPanel(g, false);
            } else {
                MiniGame.drawPanel(g, MiniGame.hintVisible);
            }
        } else {
            // Every later phase draws the round; this branch relies on spriteSheet having been
            // loaded during phase 0.
            this.spriteSheet.colorMode = 0;
            this.idx = 0;
            while (this.idx < 8) {
                if (this.topSlots[this.idx] != 12) {
                    // The reel uses one frame per symbol and position, symbol * 8 + position, so
                    // symbol 3 in slot 2 is frame 26. Frame 96 is drawn over them afterwards.
                    this.spriteSheet.drawFrame(g, this.topSlots[this.idx] * 8 + this.idx, this.reelX, this.reelY, 0, 0, 0);
                }
                ++this.idx;
            }
            this.spriteSheet.drawFrame(g, 96, this.reelX, this.reelY, 0, 0, 0);
            g.setColor(9961204);
            // The highlight bar spans nine cells, 207 pixels, from one cell left of originX, and
            // starts borderWidth above the selected lane.
            g.fillRect(this.originX - this.cellWidth, this.highlightRow - this.borderWidth, this.cellWidth * 9, this.highlightHeight);
            this.spriteSheet.drawFrame(g, 111, 160, this.reelY + 34, 0, 0, 0);
            ScreenPainter.drawButtonSprite(Globals.fontSmall, g, 2, this.labelX, this.highlightRow + 5, -2, 0, 8);
            this.drawRow(g, this.originX, this.topRowY, this.topSlots, this.rowShifts[0]);
            // A tap on a row's bar selects that row's lane. Key 13 is one of the confirm keys phase
            // 5 checks.
            if (Keys.tapped(this.originX - this.cellWidth, this.topRowY - this.borderWidth, this.cellWidth * 9, this.highlightHeight)) {
                // laneOf turns the tapped row's y back into the lane index that phase 5 maps to
                // highlightRow.
                MiniGame.selectedRow = this.laneOf(this.topRowY);
                KeyState.pressed[13] = true;
            }
            this.drawRow(g, this.originX, this.midRowY, this.midSlots, this.rowShifts[1]);
            if (Keys.tapped(this.originX - this.cellWidth, this.midRowY - this.borderWidth, this.cellWidth * 9, this.highlightHeight)) {
                MiniGame.selectedRow = this.laneOf(this.midRowY);
                KeyState.pressed[13] = true;
            }
            this.drawRow(g, this.originX, this.bottomRowY, this.bottomSlots, this.rowShifts[2]);
            if (Keys.tapped(this.originX - this.cellWidth, this.bottomRowY - this.borderWidth, this.cellWidth * 9, this.highlightHeight)) {
                MiniGame.selectedRow = this.laneOf(this.bottomRowY);
                KeyState.pressed[13] = true;
            }
            // Draws a dashed vertical line through the middle of the first column, x 51: 5-pixel
            // dashes every 7 pixels from y 29, continuing while a dash still ends above 238.
            int lineY = 29;
            g.setColor(0xE2723F);
            while (lineY + 5 < 238) {
                g.drawLine(this.originX + (this.cellWidth >> 1), lineY, this.originX + (this.cellWidth >> 1), lineY + 5);
                lineY += 7;
            }
            // Text 201 is centered at x 120, gapY above the left lane, which puts it at y 136.
            Globals.assets.drawText(2, 1, g, Globals.assets.getText(201), 120, this.leftLane - this.gapY, 1);
        }
        if (Globals.currentLevel == 6) {
            ScreenPainter.drawStatusPanel(g, true);
        } else if (Globals.currentLevel == 7) {
            ScreenPainter.drawStatusPanel(g, false);
        }
        if (Globals.currentLevel > 1) {
            MenuState.draw(g);
        }
    }

    public final void update() {
        // A phase requested through selectedIndex takes effect only here, so assignments to
        // selectedIndex below act on the next frame.
        Globals.currentLevel = Globals.selectedIndex;
        if (Globals.currentLevel != 2) {
            // When the countdown runs out outside phase 2, both phase fields are set to 2 at once,
            // so the switch below handles the end screen in this same call.
            if (CountdownTimer.tick()) {
                Globals.currentLevel = Globals.selectedIndex = 2;
                this.resumeMode = 0;
                SoftKeys.setKeys(-5, -5);
                MenuState.stop();
            }
            MenuState.update();
        }
        switch (Globals.currentLevel) {
            case 1: {
                if (MiniGame.updateIntro()) {
                    Globals.selectedIndex = 3;
                }
                break;
            }
            case 2: {
                // Accumulates elapsed time: the end screen waits 1500 ms unless a key is pressed,
                // then quits on a zero score or shows screen 25.
                this.timer = (int)((long)this.timer + Globals.elapsedMs);
                if (this.timer < 1500 && !KeyState.hasInput()) break;
                if (Globals.score == 0) {
                    GameMidlet.instance.quit(true);
                    break;
                }
                GameMidlet.instance.showScreen(25, true, true);
                break;
            }
            case 3: {
                if (!MiniGame.updateReady()) break;
                Globals.selectedIndex = 4;
                break;
            }
            case 4: {
                this.level = MenuState.level;
                this.idx = 0;
                // Finds the frameTable row for this level. With level 20, level + 1 is 21: row 15
                // qualifies and row 22 does not, giving pairCount 3 and swapCount 1. Levels past
                // 100 stay on the last row.
                while (this.idx < this.frameTable.length - 1 && this.frameTable[this.idx + 1][0] <= this.level + 1) {
                    ++this.idx;
                }
                this.pairCount = this.frameTable[this.idx][1];
                this.swapCount = this.frameTable[this.idx][2];
                this.extraMoves = this.frameTable[this.idx][3];
                // level must be set before shuffleSlots, which reads it for its spacing rules.
                this.shuffleSlots(this.topSlots);
                // The reference row goes into a random lane, and choiceSide keeps that lane's
                // index for the later call to MiniGame.checkAnswer.
                switch (Rand.between(0, 2)) {
                    case 0: {
                        this.topRowY = this.leftLane;
                        this.choiceSide = 0;
                        break;
                    }
                    case 1: {
                        this.topRowY = this.midLane;
                        this.choiceSide = 1;
                        break;
                    }
                    case 2: {
                        this.topRowY = this.rightLane;
                        this.choiceSide = 2;
                    }
                }
                this.nextArrangement(this.topSlots, this.midSlots, this.bottomSlots);
                // midRowY and bottomRowY take the remaining two lanes in top-to-bottom order: if
                // the reference sits in midLane, the copies go to leftLane and rightLane.
                this.midRowY = this.leftLane;
                if (this.midRowY == this.topRowY) {
                    this.midRowY = this.midLane;
                }
                this.bottomRowY = this.midLane;
                if (this.bottomRowY == this.topRowY || this.bottomRowY == this.midRowY) {
                    this.bottomRowY = this.rightLane;
                }
                this.rowShifts[0] = 5;
                this.rowShifts[1] = 5;
                this.rowShifts[2] = 5;
                // Each round starts with the middle lane selected, keeping highlightRow and
                // MiniGame.selectedRow in agreement.
                this.highlightRow = this.midLane;
                MiniGame.selectedRow = 1;
                MenuState.counter = 0;
                Globals.selectedIndex = 5;
                break;
            }
            case 5: {
                // Nothing happens in a frame without input. moveSelection changes
                // MiniGame.selectedRow among the three rows, and highlightRow follows it.
                if (!KeyState.hasInput()) break;
                MiniGame.moveSelection(MiniGame.inputMode, 3);
                switch (MiniGame.selectedRow) {
                    case 0: {
                        this.highlightRow = this.leftLane;
                        break;
                    }
                    case 1: {
                        this.highlightRow = this.midLane;
                        break;
                    }
                    case 2: {
                        this.highlightRow = this.rightLane;
                    }
                }
                // Key 5, or the key 13 flag that a tap sets in paint, commits the choice: phase 6
                // when checkAnswer accepts the lane, phase 7 otherwise.
                if (KeyState.pressed[5] || KeyState.pressed[13]) {
                    if (MiniGame.checkAnswer(this.choiceSide)) {
                        Globals.selectedIndex = 6;
                    } else {
                        Globals.selectedIndex = 7;
                    }
                }
                // While paused, keys 18 and 19 record a result directly: false leads to phase 7
                // and true to phase 6.
                if (!Globals.paused) break;
                if (KeyState.pressed[18]) {
                    MenuState.addResult(false);
                    Globals.selectedIndex = 7;
                }
                if (!KeyState.pressed[19]) break;
                MenuState.addResult(true);
                Globals.selectedIndex = 6;
                break;
            }
            case 6: 
            case 7: {
                // Once the result display finishes, phase 4 builds the next round.
                if (!MiniGame.updateResult()) break;
                Globals.selectedIndex = 4;
            }
        }
        // Clears key state at the end of every update, including the pressed[13] flag that paint
        // may have set.
        KeyState.clear();
    }

    public final void leaveScreen() {
        // Screen 22 is shown only when leaving from phase 3 or later.
        SoftKeys.setKeys(-5, -5);
        if (Globals.currentLevel > 2) {
            GameMidlet.instance.showScreen(22, false, false);
        }
    }
}
