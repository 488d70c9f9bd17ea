/*
 * Runs a timed round in which four piles of cards are laid out around the center of an 8x8 board,
 * and the player must pick the piles in order of increasing card count, either by key or by
 * tapping. Each tick, enter2 copies GameState.nextScreenId into screenId and advances a state
 * machine with these states: loading, intro screens, layout generation, slide in, play, result,
 * slide out and end. render draws whatever the current state shows and turns taps into
 * KeyState.pressed entries, which the next enter2 tick reads. update sets up the geometry and
 * starts the loading sequence that render spreads over several frames, and handleInput releases
 * what that sequence loaded.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardCanvas extends GameScene {
    /**
     * Vertical pixel gap between card rows. It is also subtracted from each arm's touch height so
     * the area ends at the bottom edge of the last card.
     */
    private int gap = 1;
    private BitmapFont frontSprite;
    private BitmapFont backSprite;
    private long lastTime;
    private long currentTime;
    private long frameDelta;
    /**
     * Milliseconds that each pile's center marker stays highlighted after a press on that unsolved
     * pile. render counts these down by frameDelta.
     */
    private long[] flashTimers = new long[4];
    private int cellWidth;
    private int cellHeight;
    private int topMargin;
    private int panelHeight;
    /**
     * With the constants in update, the center is at 120,162, which is where the four-part marker
     * is drawn and its tap targets sit.
     */
    private int centerX;
    private int centerY;
    private int cellX;
    private int cellY;
    /**
     * Smallest card y drawn in the current board frame. It is reset to the screen height 298 after
     * each frame and is used to check whether there is room above the cards for the prompt text.
     */
    private int minY;
    /**
     * Top-left corner of the 8x8 grid: 13,59 with the constants set in update.
     */
    private int gridX;
    private int gridY;
    private int cellStepX;
    private int cellStepY;
    /**
     * countLeft through placedCount are scratch values shared by the layout generator and the card
     * drawing loop, and they only mean something within one pass.
     */
    private int countLeft;
    private int pickIndex;
    private int swapTemp;
    private int drawLimit;
    private int slotIndex;
    private int cellIndex;
    private int placedCount;
    /**
     * Index of the pile being placed or drawn (0..3). While drawing, it is also the backSprite
     * page.
     */
    private int currentSprite;
    private int frameSprite;
    /**
     * Number of piles already picked in the correct order. order[0..stepIndex-1] are solved and
     * are no longer drawn.
     */
    private int stepIndex;
    /**
     * Card count of the first pile, before the counts are shuffled among the colors.
     */
    private int startSize;
    /**
     * Horizontal slide distance of the piles. It is 240 while they are off screen, is halved each
     * tick down to 1 while sliding in, and is doubled back to 240 while sliding out. A value of 1
     * gives an offset of 0.
     */
    private int slideY;
    /**
     * Set when a pile could not be fully placed. It makes state 4 generate the layout again on the
     * next tick.
     */
    private int errorFlag;
    /**
     * Number of the three larger piles that grow by the 1-card step rather than the 3-card step.
     * It must be 0..3 so that near and far piles together fill exactly lineCounts[1..3].
     */
    private int distribution;
    /**
     * bestDistance and bestValue are scratch for the selection that builds order.
     */
    private int bestDistance;
    private int bestValue;
    /**
     * Starts at 0 in update and is decremented once for each failed layout attempt.
     */
    private int retries;
    /**
     * Milliseconds accumulated in end state 2 before the screen is left.
     */
    private int waitTicks;
    /**
     * Card count of each pile, indexed by pile color 0..3.
     */
    private int[] lineCounts = new int[4];
    /**
     * Candidate slot numbers that are drawn without repetition. 24 is the number of slots in one
     * arm.
     */
    private int[] cellPool = new int[24];
    /**
     * Pile indices sorted from fewest to most cards, which is the sequence the player must press.
     */
    private int[] order = new int[4];
    /**
     * For each pile, the arm slot numbers (0..23) holding its cards. 15 is the largest count the
     * surplus budget allows.
     */
    private int[][] cellSlots = new int[4][15];
    /**
     * Owning pile of each of the 64 board cells, or -1 when empty. This stops two piles from
     * sharing a corner cell.
     */
    private int[] occupied = new int[64];
    private int[] solvedFlags = new int[4];
    private int levelValue;
    private int maxSlideY;
    /**
     * Loading progress percentage, advanced by 20 on each loading frame.
     */
    private int animStep;

    public BoardCanvas() {
        super(24);
    }

    /**
     * Resets the round and computes the board geometry, then enters loading state 0 with the slide
     * distance at its off-screen maximum.
     */
    public final void update() {
        this.maxSlideY = 240;
        this.minY = 298;
        this.gap = 1;
        int gap = this.gap;
        this.retries = 0;
        QuizScorer.startRound();
        this.slideY = maxSlideY;

        this.topMargin = 27;
        this.centerX = 240 / 2;

        // Panel height is 298 - 27 = 271, so centerY = 27 + 135 = 162.
        this.panelHeight = (298 - this.topMargin);
        this.centerY = this.topMargin + this.panelHeight / 2;

        cellWidth = 25;
        cellHeight = 25;
        this.cellStepX = this.cellWidth + 2;
        this.cellStepY = this.cellHeight + gap;

        // The grid starts four steps left of and above the center, so it is centered: 120 - 108 +
        // 1 = 13 and 162 - 104 + 1 = 59.
        this.gridX = centerX - 4 * cellStepX + 1;
        this.gridY = centerY - 4 * cellStepY + 1;
        // Seeding the clock here makes the first frameDelta in enter2 measure from setup time
        // rather than from zero.
        this.currentTime = GameState.lastFrameMs;

        for (int i = 0; i < flashTimers.length; i++) {
            this.flashTimers[i] = 0;
        }

        this.animStep = 0;

        // Zeroing both ids keeps the next enter2 in state 0, so render runs the loading sequence.
        GameState.screenId = 0;
        GameState.nextScreenId = 0;

        this.waitTicks = GameView.timerFull;
    }

    public final boolean isDone() {
        return false;
    }

    /**
     * Undoes the loading sequence in render. It drops both sprite sets, unloads their resources 21
     * and 22, and releases the same thirteen sounds that were prepared at progress 40.
     */
    public final void handleInput() {

        this.frontSprite = null;


        this.backSprite = null;
        
        GameState.resources.unload(21);
        GameState.resources.unload(22);

        SoundPlayer2.release(2);
        SoundPlayer2.release(5);
        SoundPlayer2.release(3);
        SoundPlayer2.release(4);
        SoundPlayer2.release(6);
        SoundPlayer2.release(13);
        SoundPlayer2.release(18);
        SoundPlayer2.release(15);
        SoundPlayer2.release(17);
        SoundPlayer2.release(19);
        SoundPlayer2.release(23);
        SoundPlayer2.release(21);
        SoundPlayer2.release(14);
    }

    public final void resume2() {
        InputHandler.setKeyRepeat(-1, -5);
    }

    public final void exit() {
    }

    /**
     * Draws the current state, with the title bar and countdown always drawn first. In board
     * states it also converts taps into KeyState.pressed entries, so touch input reaches enter2
     * only through this method.
     */
    public final void render(Graphics g) {
        UiDrawer.drawTitleBar(g, GameState.resources.getText(9));
        Countdown.draw(g);

        if (GameState.screenId == 23) {
            QuizScorer.startRound();
            Countdown.reset();
            GameView.setStage(3, 1);
            return;
        } else if (GameState.screenId == 0) {
            // Each loading frame does at most one heavy step, at progress 20, 40, 60 or 80, and
            // then draws the bar. Because animStep advances 20 per frame, going from 0 to 100
            // takes six frames.
            int nextProgress = this.animStep;

            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 298);

            if (nextProgress == 20) {
                // The level rule table is loaded only once, because state 4 indexes it to size the
                // piles.
                if (GameView.bodyTable == null) {
                    GameView.loadData((byte[]) GameState.resources.getResource(43));
                }
            }

            if (nextProgress == 40) {
                SoundPlayer2.prepare(2);
                SoundPlayer2.prepare(5);
                SoundPlayer2.prepare(3);
                SoundPlayer2.prepare(4);
                SoundPlayer2.prepare(6);
                SoundPlayer2.prepare(13);
                SoundPlayer2.prepare(18);
                SoundPlayer2.prepare(15);
                SoundPlayer2.prepare(17);
                SoundPlayer2.prepare(19);
                SoundPlayer2.prepare(23);
                SoundPlayer2.prepare(21);
                SoundPlayer2.prepare(14);
            }

            if (nextProgress == 60) {
                // frontSprite draws the center marker and backSprite draws the cards. Both are
                // dereferenced without checks in board states, so they must be loaded before those
                // states render.
                frontSprite = (BitmapFont) GameState.resources.getResource(21);
                frontSprite.prepareAll();
            }
            if (nextProgress == 80) {
                backSprite = (BitmapFont) GameState.resources.getResource(22);
                backSprite.prepareAll();
            }

            if (nextProgress == 100) {
                GameView.setStage(3, 1);
            }

            ProgressBar.drawProgress(g, nextProgress);
            this.animStep += 20;
        } else if (GameState.screenId == 3 || GameState.screenId == 2 || GameState.screenId == 1) {
            if (GameState.screenId == 2) {
                UiDrawer.drawCenterFrame(g);
            } else if (GameState.screenId == 1) {
                GameView.drawQuestion(g, false);
            } else {
                GameView.drawQuestion(g, GameView.timerRemaining);
            }
        } else {
            // Cards are not drawn in state 4, because the layout arrays are being rebuilt.
            // Starting the loop at stepIndex hides piles that are already solved.
            if (GameState.screenId != 4) {
                for (int pile = this.stepIndex; pile < 4; pile++) {
                    this.currentSprite = this.order[pile];
                    this.backSprite.currentPage = this.currentSprite;
                    // piles slide in from alternating sides
                    int slidingOffset;
                    // Sides alternate by position in order, not by pile color. At slideY 1 both
                    // offsets are 0.
                    if ((pile & 1) == 0) {
                        slidingOffset = 1 - this.slideY;
                    } else {
                        slidingOffset = this.slideY - 1;
                    }
                    for (int card = 0; card < this.lineCounts[this.currentSprite]; card++) {
                        this.slotIndex = this.cellSlots[this.currentSprite][card];
                        // Maps arm slot 0..23 to grid cell row*8+column: pile 0 fills rows 0-2,
                        // pile 1 columns 5-7, pile 2 rows 5-7 and pile 3 columns 0-2. The 3x3
                        // corners are therefore shared by two arms, and the central cells 27, 28,
                        // 35 and 36 belong to none. Example: slot 10 of pile 0 gives 8*1 + 3 = 11,
                        // which is row 1, column 3.
                        switch (this.currentSprite) {
                            case 0:
                                this.cellIndex = 8 * (this.slotIndex % 3) + this.slotIndex / 3;
                                break;
                            case 1:
                                this.cellIndex = this.slotIndex % 3 + 5 + 8 * (this.slotIndex / 3);
                                break;
                            case 2:
                                this.cellIndex = 40 + this.slotIndex / 3 + 8 * (this.slotIndex % 3);
                                break;
                            case 3:
                                this.cellIndex = 8 * (this.slotIndex / 3) + this.slotIndex % 3;
                                break;
                            default:
                                break;
                        }
                        this.cellX = this.gridX + this.cellIndex % 8 * this.cellStepX;
                        this.cellX += slidingOffset;
                        this.cellY = this.gridY + this.cellIndex / 8 * this.cellStepY;
                        // The frame index comes from the cell position, except below level 10,
                        // where every card uses the level value as its frame.
                        this.frameSprite = this.cellIndex % 14;
                        if (levelValue < 10) {
                            this.frameSprite = levelValue;
                        }
                        this.backSprite.drawFrameSet(g, this.frameSprite, this.cellX, this.cellY, 0, 0, 0);
                        // Tracks the topmost card so the prompt check below knows how much space
                        // remains above the board.
                        if (this.cellY < this.minY) {
                            this.minY = this.cellY;
                        }
                        if (TouchInput.isTapped(this.cellX, this.cellY, this.cellWidth, this.cellHeight)) {
                            TouchInput.clear();
                            switch (this.currentSprite) {
                                case 0:
                                    KeyState.pressed[1] = true;
                                case 1:
                                    KeyState.pressed[4] = true;
                                case 2:
                                    KeyState.pressed[2] = true;
                                case 3:
                                    KeyState.pressed[3] = true;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            // The unshared middle block of each arm is a tap target: top to key 1 (pile 0), right
            // to key 4 (pile 1), left to key 3 (pile 3), bottom to key 2 (pile 2). Clearing first
            // leaves only this key pressed. Widths subtract 2 and heights subtract the gap so each
            // area ends at the edge of its last card.
            if (TouchInput.isTapped(this.gridX + this.cellStepX * 3, this.gridY, this.cellStepX * 2 - 2, this.cellStepY * 3 - this.gap)) {
                TouchInput.clear();
                KeyState.clearAll();
                KeyState.pressed[1] = true;
            }

            if (TouchInput.isTapped(this.gridX + this.cellStepX * 5, this.gridY + this.cellStepY * 3, this.cellStepX * 3 - 2, this.cellStepY * 2 - this.gap)) {
                TouchInput.clear();
                KeyState.clearAll();
                KeyState.pressed[4] = true;
            }

            if (TouchInput.isTapped(this.gridX, this.gridY + this.cellStepY * 3, this.cellStepX * 3 - 2, this.cellStepY * 2 - this.gap)) {
                TouchInput.clear();
                KeyState.clearAll();
                KeyState.pressed[3] = true;
            }

            if (TouchInput.isTapped(this.gridX + this.cellStepX * 3, this.gridY + this.cellStepY * 5, this.cellStepX * 2 - 2, this.cellStepY * 3 - this.gap)) {
                TouchInput.clear();
                KeyState.clearAll();
                KeyState.pressed[2] = true;
            }

            // One marker part per pile. Page 4+pile is shown while that pile's flash timer is
            // positive, and the timer is reduced here by the last tick's delta on each frame
            // drawn.
            for (int colorCount = 0; colorCount < 4; colorCount++) {
                int page;
                if (this.flashTimers[colorCount] > 0L) {
                    this.flashTimers[colorCount] -= this.frameDelta;
                    page = 4 + colorCount;
                } else {
                    page = colorCount;
                }

                this.frontSprite.currentPage = page;
                this.frontSprite.drawFrameSet(g, colorCount, this.centerX, this.centerY, 0, 0, 0);
            }

            // Four 13x18 targets above, right of, below and left of the center send the same keys
            // as the matching arms.
            if (TouchInput.isTapped(this.centerX - 6, this.centerY - 23, 13, 18)) {
                TouchInput.clear();
                KeyState.pressed[1] = true;
            }

            if (TouchInput.isTapped(this.centerX + 6, this.centerY - 6, 13, 18)) {
                TouchInput.clear();
                KeyState.pressed[4] = true;
            }

            if (TouchInput.isTapped(this.centerX - 6, this.centerY + 6, 13, 18)) {
                TouchInput.clear();
                KeyState.pressed[2] = true;
            }

            if (TouchInput.isTapped(this.centerX - 23, this.centerY - 6, 13, 18)) {
                TouchInput.clear();
                KeyState.pressed[3] = true;
            }

            // The prompt is shown only while play is awaited (nextScreenId 5) and the space above
            // the topmost card exceeds twice resource length 2.
            int x = (GameState.resources.getFlag(3) << 1) + 6 + 10;
            if (this.minY - 16 > 2 * GameState.resources.getLength(2) && GameState.nextScreenId == 5) {
                GameState.resources.drawSprite(2, 1, g, GameState.resources.getText(172), (240 + x) / 2, 31, 192, 298, 0, true);
            }
            // Reset after use so the next frame measures the topmost card afresh.
            this.minY = 298;
        }
        if (GameState.screenId > 1) {
            QuizScorer.paint(g);
        }
        // State 6 follows a correct round and state 7 a wrong one, and each selects its own
        // options panel.
        if (GameState.screenId == 6) {
            UiDrawer.drawOptionsPanel(g, true);
        } else if (GameState.screenId == 7) {
            UiDrawer.drawOptionsPanel(g, false);
        }

    }

    /**
     * Advances one tick: it adopts the state requested on the last tick, runs the countdown,
     * updates frameDelta, then handles the state. KeyState is cleared at the end so each press is
     * seen by exactly one tick.
     */
    public final void enter2() {
        GameState.screenId = GameState.nextScreenId;
        if (GameState.screenId != 2) {
            // When Countdown.update() returns true, the round jumps to end state 2 from any other
            // state, overriding any state that was already requested.
            if (Countdown.update()) {
                GameState.nextScreenId = 2;
                GameState.screenId = 2;
                this.waitTicks = 0;
                InputHandler.setKeyRepeat(-5, -5);
                QuizScorer.saveLevel();
            }
            QuizScorer.tickTimer();
        }

        this.lastTime = this.currentTime;
        this.currentTime = GameState.lastFrameMs;
        this.frameDelta = this.currentTime - this.lastTime;

        switch (GameState.screenId) {
            case 2:
                // Adds GameState.startTimeMs on each tick. Once the total reaches 1500, or any key
                // is pressed, a combo of 0 finishes the level and any other combo opens screen 25.
                waitTicks = (int) (this.waitTicks + GameState.startTimeMs);
                if (this.waitTicks >= 1500 || KeyState.anyPressed()) {
                    if (GameState.combo == 0) {
                        Engine.app.finishLevel(true);
                    } else {
                        Engine.app.openScreen(25, true, true);
                    }
                }
                break;
            case 1:
                if (GameView.exitScreen()) {
                    GameState.nextScreenId = 3;
                }
                break;
            case 3:
                if (GameView.updateTimer()) {
                    GameState.nextScreenId = 4;
                }
                break;
            case 4:
                // Scales the level into the rule table: for example, level 47 gives 47*30/100 =
                // 14.
                int mappedLevel = QuizScorer.currentLevel * 30 / 100;
                this.levelValue = QuizScorer.currentLevel;

                // Clears the progress, cell owners and solved marks left from the previous layout,
                // including any partial placement from a failed attempt.
                this.stepIndex = 0;

                for (int col = 0; col < 64; col++) {
                    this.occupied[col] = -1;
                }

                for (int row = 0; row < 4; row++) {
                    this.solvedFlags[row] = 0;
                }

                // The high nibble is the first pile's size and the low nibble is the distribution,
                // so a value of 0x31 gives start size 3 and distribution 1.
                short levelRule = (short) GameView.bodyTable[mappedLevel];
                this.startSize = (levelRule >> 4) & 15;
                this.distribution = levelRule & 15;
                System.out.println("--------------");
                System.out.println("Level: " + mappedLevel);
                System.out.println("Rule: " + this.startSize + " " + this.distribution);
                System.out.println("--------------");
                System.out.println(mappedLevel + ".\tDistribution: " + this.distribution + "\tStart Size: " + this.startSize);
                // Each near pile needs at least 1 more card than the pile before it, and each far
                // pile at least 3 more. surplus is what is left under the 15-card cap. Example:
                // start size 3 and distribution 1 give a minimum of 1 + 6, surplus 15 - 10 = 5,
                // and base counts 3, 4, 7, 10.
                int min_near_card_offset = (this.distribution - 0) * 1;
                int min_far_card_offset = (3 - this.distribution) * 3;
                int surplus_cards = 15 - (this.startSize + min_near_card_offset + min_far_card_offset);
                System.out.println("surplus_cards = " + surplus_cards);
                System.out.println("min_near_card_offset = " + min_near_card_offset);
                System.out.println("min_far_card_offset = " + min_far_card_offset);
                System.out.println("");
                int lineIndex = 0;
                int[] counts = this.lineCounts;
                // lineIndex moves past pile 0, which takes startSize.
                lineIndex++;
                counts[0] = this.startSize;

                for (int near = 0; near < this.distribution; ++near) {
                    int chosenNearOffset = 0;
                    if (surplus_cards > 0) {
                        // The extra cards are capped at 1 for near piles (9 for far ones) and by
                        // the remaining surplus, which is reduced by each draw. While randomRange
                        // stays within its bounds, the last pile therefore never exceeds 15.
                        chosenNearOffset = MathUtil.randomRange(0, (surplus_cards < 1 ? surplus_cards : 1) - 1);
                        surplus_cards -= chosenNearOffset;
                    }

                    // Counts strictly increase, so all four are distinct, which the ordering
                    // selection below depends on.
                    this.lineCounts[lineIndex] = this.lineCounts[lineIndex - 1] + 1 + chosenNearOffset;
                    ++lineIndex;
                }

                for (int far = 0; far < 3 - this.distribution; ++far) {
                    int chosenFarOffset = 0;
                    if (surplus_cards > 0) {
                        chosenFarOffset = MathUtil.randomRange(0, (surplus_cards < 9 ? surplus_cards : 9) - 1);
                        surplus_cards -= chosenFarOffset;
                    }

                    this.lineCounts[lineIndex] = this.lineCounts[lineIndex - 1] + 3 + chosenFarOffset;
                    ++lineIndex;
                }
                
                // Swaps each pile's count with a randomly picked pile, so the count sizes land on
                // random colors.
                for (int pile = 0; pile < 4; ++pile) {
                    this.swapTemp = this.lineCounts[pile];
                    this.pickIndex = MathUtil.randomRange(0, 3);
                    this.lineCounts[pile] = this.lineCounts[this.pickIndex];
                    this.lineCounts[this.pickIndex] = this.swapTemp;
                }

                // order the piles by ascending card count
                this.bestDistance = 15;
                this.bestValue = 0;

                // Each rank takes the smallest count above the previous rank's count, which
                // requires counts that are distinct and in 1..15. Example: counts {7, 3, 10, 4}
                // give order 1, 3, 0, 2.
                for (int rank = 0; rank < 4; ++rank) {
                    for (int pile = 0; pile < 4; ++pile) {
                        if (this.lineCounts[pile] <= this.bestDistance && this.lineCounts[pile] > this.bestValue) {
                            this.bestDistance = this.lineCounts[pile];
                            this.pickIndex = pile;
                        }
                    }
                    this.order[rank] = this.pickIndex;

                    this.bestValue = this.bestDistance;
                    this.bestDistance = 15;
                }

                System.out.println("");

                for (int rank = 0; rank < 4; ++rank) {
                    System.out.println("int i = " + rank + ", LEASTGREATEST_VAR_CORRECT_ORDER_ARRAY(i) = " + this.order[rank]);
                }

                System.out.println("");

                this.currentSprite = 0;
                while (this.currentSprite < 4) {
                    this.placedCount = 0;
                    // Up to two cards per pile go to slots 9..14 first.
                    this.drawLimit = 2 < this.lineCounts[this.currentSprite] ? 2 : this.lineCounts[this.currentSprite];

                    // first up to two cards go to the inner slots 9..14
                    int poolIndex;
                    for (poolIndex = 0; poolIndex < 6; ++poolIndex) {
                        this.cellPool[poolIndex] = 9 + poolIndex;
                    }

                    // Draws without repetition: it picks a random position among the countLeft
                    // unused entries, then moves the last unused entry into that position. Slots
                    // 9..14 map to the arm's unshared middle block; for pile 0, slot 9 is cell 3
                    // and slot 14 is cell 20.
                    for (poolIndex = 0; poolIndex < 6; ++poolIndex) {
                        this.countLeft = 6 - poolIndex;
                        this.pickIndex = MathUtil.randomRange(0, this.countLeft - 1);
                        this.slotIndex = this.cellPool[this.pickIndex];
                        switch (this.currentSprite) {
                            case 0:
                                this.cellIndex = 8 * (this.slotIndex % 3) + this.slotIndex / 3;
                                break;
                            case 1:
                                this.cellIndex = this.slotIndex % 3 + 5 + 8 * (this.slotIndex / 3);
                                break;
                            case 2:
                                this.cellIndex = 40 + this.slotIndex / 3 + 8 * (this.slotIndex % 3);
                                break;
                            case 3:
                                this.cellIndex = 8 * (this.slotIndex / 3) + this.slotIndex % 3;
                            default:
                        }

                        // A cell already owned by another pile, or by this pile's earlier cards,
                        // is skipped without using up a card.
                        if (this.occupied[this.cellIndex] == -1) {
                            this.cellSlots[this.currentSprite][this.placedCount] = this.slotIndex;
                            this.occupied[this.cellIndex] = this.currentSprite;
                            ++this.placedCount;
                        }

                        if (this.placedCount >= this.drawLimit) {
                            break;
                        }

                        this.cellPool[this.pickIndex] = this.cellPool[this.countLeft - 1];
                    }

                    // The second phase fills up to the full count from all 24 slots, corners
                    // included.
                    this.drawLimit = this.lineCounts[this.currentSprite];
                    if (this.placedCount < this.drawLimit) {
                        for (poolIndex = 0; poolIndex < 24; ++poolIndex) {
                            this.cellPool[poolIndex] = poolIndex;
                        }

                        for (poolIndex = 0; poolIndex < 24; ++poolIndex) {
                            this.countLeft = 24 - poolIndex;
                            this.pickIndex = MathUtil.randomRange(0, this.countLeft - 1);
                            this.slotIndex = this.cellPool[this.pickIndex];
                            switch (this.currentSprite) {
                                case 0:
                                    this.cellIndex = 8 * (this.slotIndex % 3) + this.slotIndex / 3;
                                    break;
                                case 1:
                                    this.cellIndex = this.slotIndex % 3 + 5 + 8 * (this.slotIndex / 3);
                                    break;
                                case 2:
                                    this.cellIndex = 40 + this.slotIndex / 3 + 8 * (this.slotIndex % 3);
                                    break;
                                case 3:
                                    this.cellIndex = 8 * (this.slotIndex / 3) + this.slotIndex % 3;
                                    break;
                                default:
                            }

                            if (this.occupied[this.cellIndex] == -1) {
                                this.cellSlots[this.currentSprite][this.placedCount] = this.slotIndex;
                                this.occupied[this.cellIndex] = this.currentSprite;
                                ++this.placedCount;
                            }

                            if (this.placedCount >= this.drawLimit) {
                                break;
                            }

                            this.cellPool[this.pickIndex] = this.cellPool[this.countLeft - 1];
                        }

                        if (this.placedCount < this.drawLimit) {
                            String colorName = "";
                            switch (this.currentSprite) {
                                case 0:
                                    colorName = "Blue";
                                    break;
                                case 1:
                                    colorName = "Blue";
                                case 2:
                                    colorName = "Blue";
                                    break;
                                case 3:
                                    colorName = "Blue";
                                default:
                            }

                            System.out.println("error: Not enough spaces on board to draw " + colorName + " cards.\n");
                            this.errorFlag = 1;
                        }
                    }

                    this.currentSprite++;
                }

                // A failed layout keeps state 4, so generation runs again on the next tick after
                // the cell owners are reset. A successful one clears the scorer's timer and starts
                // the slide-in.
                if (this.errorFlag == 1) {
                    this.errorFlag = 0;
                    GameState.nextScreenId = 4;
                    --this.retries;
                } else {
                    QuizScorer.timeCounterMillis = 0;
                    GameState.nextScreenId = 8;
                }
                break;
            case 5:
                if (KeyState.anyPressed()) {
                    // Keys 1/10, 4/14, 2/16 and 3/12 select piles 0 to 3, checked in that priority
                    // order. Any other key leaves pressedPile at -1.
                    int pressedPile = -1;
                    int keySound;
                    
                    if (!KeyState.pressed[1] && !KeyState.pressed[10]) {
                        if (!KeyState.pressed[4] && !KeyState.pressed[14]) {
                            if (!KeyState.pressed[2] && !KeyState.pressed[16]) {
                                if (!KeyState.pressed[3] && !KeyState.pressed[12]) {
                                    keySound = 23;
                                } else {
                                    keySound = 19;
                                    pressedPile = 3;
                                }
                            } else {
                                keySound = 19;
                                pressedPile = 2;
                            }
                        } else {
                            keySound = 19;
                            pressedPile = 1;
                        }
                    } else {
                        keySound = 19;
                        pressedPile = 0;
                    }

                    // Presses on solved piles are ignored. Any other pile press flashes that
                    // pile's marker, whether it is right or wrong.
                    if (pressedPile >= 0 && this.solvedFlags[pressedPile] == 0) {
                        this.flashTimers[pressedPile] = 250L;

                        // A press is correct only if it is the next pile in order, that is, the
                        // remaining pile with the fewest cards.
                        if (this.order[this.stepIndex] == pressedPile) {
                            this.solvedFlags[pressedPile] = 1;
                            ++this.stepIndex;
                        } else {
                            QuizScorer.applyAnswer(false);
                            GameState.nextScreenId = 7;
                        }
                    }

                    if (this.stepIndex >= 4) {
                        QuizScorer.applyAnswer(true);
                        GameState.nextScreenId = 6;
                    }

                    // While paused, keys 18 and 19 force a wrong or a correct result.
                    if (GameState.paused) {
                        if (KeyState.pressed[18]) {
                            QuizScorer.applyAnswer(false);
                            GameState.nextScreenId = 7;
                        }

                        if (KeyState.pressed[19]) {
                            QuizScorer.applyAnswer(true);
                            GameState.nextScreenId = 6;
                        }
                    }

                    // Sound 23 is played only for a key that selects no pile, only when more than
                    // 15 seconds remain, and not when key 6 or 7 is pressed.
                    if (Countdown.limitSeconds - Countdown.elapsedMillis / 1000 > 15 && keySound == 23 && !KeyState.pressed[6] && !KeyState.pressed[7]) {
                        SoundPlayer2.play(keySound);
                    }
                }
                break;
            case 6:
            case 7:
                if (GameView.updateAnswerDelay()) {
                    GameState.nextScreenId = 9;
                }
                break;
            case 8:
                // Halving goes 240, 120, 60, 30, 15, 7, 3, 1. The test is for exactly 1, so the
                // slide must reach that value.
                if (this.slideY == 1) {
                    GameState.nextScreenId = 5;
                } else {
                    this.slideY >>= 1;
                }
                break;
            case 9:
                // Doubling goes 1, 2, 4 ... 256, is clamped to 240, and then a new layout is
                // generated. A slideY of 0 would never reach either end.
                if (this.slideY >= this.maxSlideY) {
                    this.slideY = this.maxSlideY;
                    GameState.nextScreenId = 4;
                } else {
                    this.slideY <<= 1;
                }
        }

        KeyState.clearAll();
    }

    /**
     * Restores key repeat, and outside the load and intro states (ids above 2) opens screen 22.
     */
    public final void reset() {
        InputHandler.setKeyRepeat(-5, -5);

        if (GameState.screenId > 2) {
            Engine.app.openScreen(22, false, false);
        }

    }
}
