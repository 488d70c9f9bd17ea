/*
 * Runs one timed puzzle session: a staged loader, then repeated rounds where a three-row grid
 * pairs each left cell with a right cell under rules taken from a per-level feature byte, and the
 * player picks the hidden bottom-right cell from three choices. update() puts the state and tick
 * counter back to 0, so render() restarts the loader, which spreads asset loading over several
 * calls. init() copies GameState.nextState into GameState.state and then acts on it, while
 * render() draws whatever that state is. State 4 fills the six-slot cell arrays (0 to 2 left
 * column, 3 to 5 right column) and the three choice arrays that render() reads. Setting nextState
 * is the only way to change state from here, so a change shows in render only after the next
 * init() call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A puzzle grid of three rows by two columns in which the right column follows the left by the
 * level's rules, with the last right cell hidden and three choices below. Runs a state machine
 * kept in GameState: 0 loading, 1 and 3 stage screens, 2 ending, 4 building a puzzle, 5 choosing,
 * 6 and 7 after a right or wrong pick.
 */
public final class BattleScene
extends Panel {
    /**
     * Frame sheet loaded from resource 27 at tick 40 of loading and dropped in onHide(); its frame
     * field is set to a color index before each drawFrame call.
     */
    private Sprite sprite;
    /**
     * 1 when any of pairShapeColors, flag1 or flag0 is 1; gates every shape, pattern and mark
     * draw.
     */
    private int hasExtras;
    /**
     * 1 when any of pairDigitColors, transformDigits or shiftDigits is 1; gates every digit draw.
     */
    private int hasBonus;
    /**
     * This field and the five after it each hold one bit (0 or 1) of the level byte read in state
     * 4; bits 3 and 7 are not read.
     */
    private int pairDigitColors;
    private int shiftDigits;
    private int transformDigits;
    private int pairShapeColors;
    private int flag0;
    private int flag1;
    /**
     * Shape frames 10 to 12; slots 0 to 2 are the left rows and slots 3 to 5 copy them, so a row's
     * two shapes always match.
     */
    private int[] shapeFrames = new int[6];
    /**
     * Color indexes taken from grid rows 2 and 3; slot i and slot i + 3 form one row's left and
     * right color.
     */
    private int[] shapeColors = new int[6];
    /**
     * Pattern frames already offset by 13 or 28 for the row's shape, unlike the raw values in
     * choicePatterns before the final offset loop of state 4.
     */
    private int[] patternFrames = new int[6];
    private int[] markFrames = new int[6];
    private int[] digitFrames = new int[6];
    /**
     * Color indexes taken from grid rows 0 and 1, paired the same way as shapeColors.
     */
    private int[] digitColors = new int[6];
    /**
     * Codes 0 to 3 mapped to a sprite transform in render(); the left column stays 0, and slots 3
     * to 5 share one code when transformDigits is set.
     */
    private int[] digitTransforms = new int[6];
    /**
     * Choice arrays describe the three options; slot 0 holds the right answer until the swap at
     * the end of state 4 moves it to slot choice.
     */
    private int[] choicePatterns = new int[3];
    private int[] choiceMarks = new int[6];
    private int[] choiceShapes = new int[3];
    private int[] choiceShapeColors = new int[3];
    private int[] choiceTransforms = new int[3];
    private int[] choiceDigitColors = new int[3];
    private int[] choiceDigits = new int[3];
    /**
     * Four color pairs, each color 0 to 4: rows 0 and 1 feed the digit colors, rows 2 and 3 the
     * shape colors; column 0 is the left cell's color, column 1 the right cell's.
     */
    private int[][] grid = new int[4][2];
    /**
     * Snapshot of the right answer's digit color, digit and transform, used to swap it into its
     * final slot.
     */
    private int[] savedDigitAttrs = new int[3];
    /**
     * Snapshot of the right answer's shape color, shape, pattern and mark for the same swap.
     */
    private int[] savedShapeAttrs = new int[4];
    /**
     * Highlighted choice 0 to 2; reset to 1 at the start of each round.
     */
    private int cursor;
    /**
     * Index of the right choice after the swap; state 5 compares the cursor with it.
     */
    private int choice;
    /**
     * Milliseconds spent in the ending state, compared with 1500.
     */
    private int timer;
    /**
     * This field and the position fields after it are set once by layout() at tick 20 of loading,
     * before anything reads them.
     */
    private int screenWidth;
    private int centerX;
    private int labelX;
    private int rightLabelX;
    private int rowY;
    private int rowY2;
    private int stripY;
    private int barHeight;
    private int bottomY;
    private int leftX;
    private int rightX;
    private int topY;
    private int rowSpacing;
    private int centerTextX;
    private int btnX;
    private int btnY;
    private int arrowTopY;
    private int arrowBottomY;
    private int arrowX;
    private int selX;
    private int selY;
    private int selLabelX;
    private int selLabelY;
    private int colSpacing;
    private int panelHeight;
    /**
     * Loading progress; rises by 20 on each render in state 0 and picks which loading step runs.
     */
    private int tick;

    public BattleScene() {
        super(30);
    }

    @Override
    public final void update() {
        // Restarting from state 0 with tick 0 makes the next render calls repeat the whole staged
        // load, layout included.
        this.tick = 0;
        GameState.state = 0;
        GameState.nextState = 0;
    }

    @Override
    public final boolean isDone() {
        return false;
    }

    @Override
    public final void onHide() {
        // The sprite is fetched again at tick 40 of the loading state, so the loader must run
        // again before the grid can be drawn.
        this.sprite = null;
        GameState.assetsDirty = true;
    }

    @Override
    public final void onShow() {
        // The same call with (-5, -5) is made when the countdown runs out and in onExit().
        TouchButtons.setButtonCodes(-1, -5);
    }

    @Override
    public final void render(Graphics graphics) {
        // The header bar and countdown are drawn in every state except loading.
        if (GameState.state != 0) {
            HudPainter.drawHeaderBar(graphics, GameState.resources.getString(1));
            CountdownTimer.drawCountdown(graphics);
        }
        // State 23 resets the pacer and countdown, makes the same MenuScreen3.setNextState(3, 1)
        // call the loader makes, and returns before drawing anything else.
        if (GameState.state == 23) {
            Pacer.reset();
            CountdownTimer.reset();
            MenuScreen3.setNextState(3, 1);
            return;
        }
        // Loading runs one step per call: tick 20 layout, 40 sprite and level bytes, 60 sounds, 80
        // level assets, 100 hand-off. Layout must come first, because every draw position comes
        // from it.
        if (GameState.state == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            if (this.tick == 20) {
                this.layout();
            }
            if (this.tick == 40) {
                this.sprite = (Sprite)GameState.resources.getObject(27);
                this.sprite.init();
                // The level bytes are loaded once and kept; state 4 indexes them by level, so they
                // must exist before any puzzle is built.
                if (MenuScreen3.paletteBytes == null) {
                    MenuScreen3.load((byte[])GameState.resources.getObject(42));
                }
            }
            if (this.tick == 60) {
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
            if (this.tick == 80) {
                HudPainter.reloadLevelAssets();
            }
            if (this.tick == 100) {
                MenuScreen3.setNextState(3, 1);
            }
            // The progress bar is drawn with the tick value before it is raised by 20.
            LoadingOverlay.drawProgress(graphics, this.tick);
            this.tick += 20;
        } else if (GameState.state != 3 && GameState.state != 2 && GameState.state != 1) {
            graphics.setColor(14020351);
            graphics.fillRect(0, this.stripY, this.screenWidth, this.barHeight);
            // Each row i sits at topY + i * rowSpacing: left cell at leftX, frame 43 between the
            // columns, right cell at rightX.
            for (int i = 0; i < 3; ++i) {
                int x = this.leftX;
                int y = this.topY + i * this.rowSpacing;
                // The shape is drawn in its color, then pattern overlays win over marks when both
                // flag1 and flag0 are set.
                if (this.hasExtras == 1) {
                    this.sprite.frame = this.shapeColors[i];
                    this.sprite.drawFrame(graphics, this.shapeFrames[i], x, y, 0, 0, 0);
                    if (this.flag1 == 1) {
                        this.sprite.drawFrame(graphics, this.patternFrames[i], x, y, 0, 0, 0);
                    } else if (this.flag0 == 1) {
                        this.sprite.drawFrame(graphics, this.markFrames[i], x, y, 0, 0, 0);
                    }
                }
                if (this.hasBonus == 1) {
                    this.sprite.frame = this.digitColors[i];
                    this.sprite.drawFrame(graphics, this.digitFrames[i], this.labelX, this.rowY + i * this.rowSpacing, 0, 0, 0);
                }
                this.sprite.frame = 0;
                this.sprite.drawFrame(graphics, 43, this.centerTextX, this.rowY2 + i * this.rowSpacing, 0, 0, 0);
                int rightColX = this.rightX;
                // the last cell stays hidden until the answer is shown
                if (i == 2 && GameState.state != 6 && GameState.state != 7) {
                    if (i == 2) {
                        GameState.resources.drawText(3, 2, graphics, "?", this.btnX, this.btnY, 0);
                    }
                    continue;
                }
                // In the result states slot 5 takes the attributes of choice, the right answer's
                // index, so the revealed cell always shows the correct answer whichever option was
                // picked.
                if (i == 2 && (GameState.state == 6 || GameState.state == 7)) {
                    this.patternFrames[5] = this.choicePatterns[this.choice];
                    this.digitTransforms[5] = this.choiceTransforms[this.choice];
                    this.markFrames[5] = this.choiceMarks[this.choice];
                    this.digitFrames[5] = this.choiceDigits[this.choice];
                    this.shapeFrames[5] = this.choiceShapes[this.choice];
                    this.shapeColors[5] = this.choiceShapeColors[this.choice];
                    this.digitColors[5] = this.choiceDigitColors[this.choice];
                }
                if (this.hasExtras == 1) {
                    this.sprite.frame = this.shapeColors[i + 3];
                    this.sprite.drawFrame(graphics, this.shapeFrames[i + 3], rightColX, y, 0, 0, 0);
                    if (this.flag1 == 1) {
                        this.sprite.drawFrame(graphics, this.patternFrames[i + 3], rightColX, y, 0, 0, 0);
                    } else if (this.flag0 == 1) {
                        this.sprite.drawFrame(graphics, this.markFrames[i + 3], rightColX, y, 0, 0, 0);
                    }
                }
                // Right-column digits are skipped unless digit features are on this round.
                if (this.hasBonus != 1) continue;
                this.sprite.frame = this.digitColors[i + 3];
                int transform = 0;
                int offsetX = 0;
                int offsetY = 0;
                // Code 0 keeps transform 0 with no offset; codes 1 to 3 pick a sprite transform
                // and shift the drawn position by a few pixels. Case 3 needs no break as the last
                // case.
                switch (this.digitTransforms[i + 3]) {
                    case 1: {
                        transform = 4;
                        offsetX = -1;
                        offsetY = 1;
                        break;
                    }
                    case 2: {
                        transform = 3;
                        offsetX = 3;
                        offsetY = 2;
                        break;
                    }
                    case 3: {
                        transform = 7;
                        offsetX = 1;
                        offsetY = 3;
                    }
                }
                // rightLabelX holds the right column's x position (rightX + 17).
                this.sprite.drawFrame(graphics, this.digitFrames[i + 3], this.rightLabelX + offsetX, this.rowY + offsetY + i * this.rowSpacing, transform, 0, 0);
            }
            // The choice strip appears only while choosing and while showing a result.
            switch (GameState.state) {
                case 5: 
                case 6: 
                case 7: {
                    graphics.setColor(0);
                    GameState.resources.drawText(2, 1, graphics, GameState.resources.getString(248), this.centerX, this.bottomY + 8, 1);
                    // Both arrows follow the highlighted column: x = arrowX + cursor * colSpacing.
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 1, this.arrowX + this.cursor * this.colSpacing, this.arrowTopY, 0, -1, 4);
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 0, this.arrowX + this.cursor * this.colSpacing, this.arrowBottomY, 0, 1, 4);
                    for (int i = 0; i < 3; ++i) {
                        // Each choice has a 49 by 49 tap box starting 7 pixels above and left of
                        // its cell; a tap moves the cursor, and touchState 2 raises key 13, which
                        // state 5 treats as confirm.
                        if (TapRegion.hitTest(this.selX + i * this.colSpacing - 7, this.selY - 7, 49, 49)) {
                            this.cursor = i;
                            if (TapRegion.touchState == 2) {
                                KeyState.pressed[13] = true;
                            }
                            TapRegion.clearTouch();
                        }
                        // Choices are drawn with the same layering as grid cells, shifted right by
                        // colSpacing per slot.
                        if (this.hasExtras == 1) {
                            this.sprite.frame = this.choiceShapeColors[i];
                            this.sprite.drawFrame(graphics, this.choiceShapes[i], this.selX + i * this.colSpacing, this.selY, 0, 0, 0);
                            if (this.flag1 == 1) {
                                this.sprite.drawFrame(graphics, this.choicePatterns[i], this.selX + i * this.colSpacing, this.selY, 0, 0, 0);
                            } else if (this.flag0 == 1) {
                                this.sprite.drawFrame(graphics, this.choiceMarks[i], this.selX + i * this.colSpacing, this.selY, 0, 0, 0);
                            }
                        }
                        if (this.hasBonus == 1) {
                            this.sprite.frame = this.choiceDigitColors[i];
                            int transform = 0;
                            int offsetX = 0;
                            int offsetY = 0;
                            switch (this.choiceTransforms[i]) {
                                case 1: {
                                    transform = 4;
                                    offsetX = -1;
                                    offsetY = 1;
                                    break;
                                }
                                case 2: {
                                    transform = 3;
                                    offsetX = 3;
                                    offsetY = 2;
                                    break;
                                }
                                case 3: {
                                    transform = 7;
                                    offsetX = 1;
                                    offsetY = 3;
                                }
                            }
                            this.sprite.drawFrame(graphics, this.choiceDigits[i], this.selLabelX + offsetX + i * this.colSpacing, this.selLabelY + offsetY, transform, 0, 0);
                        }
                        // State 6 draws the overlay with true and state 7 with false, matching the
                        // right or wrong pick decided in state 5.
                        switch (GameState.state) {
                            case 6: {
                                HudPainter.drawStatusOverlay(graphics, true);
                                break;
                            }
                            case 7: {
                                HudPainter.drawStatusOverlay(graphics, false);
                            }
                        }
                    }
                    break;
                }
            }
        } else if (GameState.state == 2) {
            HudPainter.drawLoadingBox(graphics);
        } else if (GameState.state == 1) {
            MenuScreen3.drawMain(graphics, false);
        } else {
            MenuScreen3.drawMain(graphics, MenuScreen3.lastResult);
        }
        // The pacer is drawn in every state above 1.
        if (GameState.state > 1) {
            Pacer.draw(graphics);
        }
    }

    @Override
    public final void init() {
        // Changes made to nextState below only reach render() after the next call, once this line
        // copies them.
        GameState.state = GameState.nextState;
        // Outside the ending the countdown is checked on each call; when it runs out, both state
        // and nextState become 2 so the switch below runs the ending on this same call, with timer
        // zeroed.
        if (GameState.state != 2) {
            if (CountdownTimer.tick()) {
                GameState.nextState = 2;
                GameState.state = 2;
                this.timer = 0;
                TouchButtons.setButtonCodes(-5, -5);
                Pacer.saveState();
            }
            Pacer.advance();
        }
        switch (GameState.state) {
            case 1: {
                // The stage screen moves on to state 3 once MenuScreen3.checkExit() returns true.
                if (MenuScreen3.checkExit()) {
                    GameState.nextState = 3;
                }
                break;
            }
            case 2: {
                // Leaves after 1500 ms or on any key. gameMode 0 goes back, and any other
                // value goes to scene 25.
                this.timer = (int)(this.timer + GameState.frameDelta);
                // Each call adds frameDelta; with a delta of 50 the threshold is reached on the
                // 30th call.
                if (this.timer < 1500 && !KeyState.anyPressed()) {
                    break;
                }
                if (GameState.gameMode == 0) {
                    SceneManager.game.goBack(true);
                    break;
                }
                SceneManager.game.switchTo(25, true, true);
                break;
            }
            case 3: {
                // When the stage countdown ends, the next call builds the first puzzle.
                if (MenuScreen3.countdown()) {
                    GameState.nextState = 4;
                    break;
                }
                break;
            }
            case 4: {
                // Integer math gives one level byte per five levels: level 7 gives 140 / 100 = 1,
                // level 12 gives 2.
                int levelIndex = Pacer.level * 20 / 100;
                this.cursor = 1;
                // Defaults: the right column copies the left and all choices copy row 2's old
                // values, so features left off this round add no differences.
                for (int i = 0; i < 3; ++i) {
                    this.patternFrames[i + 3] = this.patternFrames[i];
                    this.markFrames[i + 3] = this.markFrames[i];
                    this.digitTransforms[i + 3] = 0;
                    this.digitFrames[i + 3] = this.digitFrames[i];
                    this.choiceMarks[i] = this.markFrames[2];
                    this.choicePatterns[i] = this.patternFrames[2];
                    this.choiceDigits[i] = this.digitFrames[2];
                    this.choiceTransforms[i] = 0;
                }
                // each bit of the level byte enables one puzzle feature
                byte bits = MenuScreen3.paletteBytes[levelIndex];
                // Each bit is shifted down and masked with 1, so a negative byte still gives 0 or
                // 1. For a byte of 18 (bits 4 and 1), shiftDigits and flag1 are 1 and both
                // hasBonus and hasExtras become 1.
                this.pairDigitColors = bits >> 6 & 1;
                this.transformDigits = bits >> 5 & 1;
                this.shiftDigits = bits >> 4 & 1;
                this.pairShapeColors = bits >> 2 & 1;
                this.flag1 = bits >> 1 & 1;
                this.flag0 = bits >> 0 & 1;
                this.hasBonus = this.pairDigitColors | this.transformDigits | this.shiftDigits;
                this.hasExtras = this.pairShapeColors | this.flag1 | this.flag0;
                if (this.hasBonus == 1) {
                    // Digit rule: right = left + shift. With shift s from 1 to 5 the span is 10 -
                    // s, so both columns stay within 0 to 9: s = 3 gives left 0 to 6 and right 3
                    // to 9, or, on the other coin, left 3 to 9 and right 0 to 6.
                    int base = 0;
                    int span = 10;
                    int shift = 0;
                    if (this.shiftDigits == 1) {
                        shift = MathUtil.randomRange(1, 5);
                        span = 10 - shift;
                        if (MathUtil.randomRange(0, 1) == 0) {
                            base = shift;
                            shift = -shift;
                        }
                    }
                    // The three left digits must differ; on a repeat, i is stepped back so the
                    // same row is drawn again. The span is at least 5, so this ends.
                    for (int i = 0; i < 3; ++i) {
                        this.digitFrames[i] = MathUtil.randomRange(0, span - 1) + base;
                        this.digitFrames[i + 3] = this.digitFrames[i] + shift;
                        for (int prev = 0; prev < i; ++prev) {
                            if (this.digitFrames[prev] == this.digitFrames[i]) {
                                --i;
                                break;
                            }
                        }
                    }
                    // The hidden cell's digit is the right answer's digit.
                    this.choiceDigits[0] = this.digitFrames[5];
                    // One transform code from 1 to 3 applies to every right digit, so the rule is
                    // to turn the left digit the same way.
                    if (this.transformDigits == 1) {
                        int transform = MathUtil.randomRange(1, 3);
                        for (int i = 3; i < 6; ++i) {
                            this.digitTransforms[i] = transform;
                        }
                        this.choiceTransforms[0] = transform;
                    }
                }
                if (this.hasExtras == 1) {
                    // Right shapes copy the left ones; row 2 is redrawn until it differs from rows
                    // 0 and 1, though rows 0 and 1 may still match each other.
                    for (int i = 0; i < 3; ++i) {
                        this.shapeFrames[i] = MathUtil.randomRange(0, 2) + 10;
                        this.shapeFrames[i + 3] = this.shapeFrames[i];
                        if (i != 2 || this.shapeFrames[2] != this.shapeFrames[0] && this.shapeFrames[2] != this.shapeFrames[1]) continue;
                        --i;
                    }
                    // When neither digits nor shape colors vary this round, the three rows are
                    // redrawn with three different shapes, which with values 10 to 12 uses each
                    // shape once.
                    if (this.hasBonus == 0 && this.pairShapeColors == 0) {
                        for (int i = 0; i < 3; ++i) {
                            this.shapeFrames[i + 3] = this.shapeFrames[i] = MathUtil.randomRange(0, 2) + 10;
                            for (int prev = 0; prev < i; ++prev) {
                                if (this.shapeFrames[prev] != this.shapeFrames[i]) continue;
                                --i;
                                break;
                            }
                        }
                    }
                    // Every choice gets the right shape, and no wrong-choice change below touches
                    // choiceShapes.
                    for (int i = 0; i < 3; ++i) {
                        this.choiceShapes[i] = this.shapeFrames[2];
                    }
                    if (this.flag0 == 1) {
                        // Two different categories are picked, then each becomes a mark frame in
                        // its own range: 0 gives 0 to 3, 1 gives 4 to 9, 2 gives 10 to 13, 3 gives
                        // 14. So the two marks always come from different ranges.
                        int firstMark = MathUtil.randomRange(0, 3);
                        int secondMark = MathUtil.randomRange(0, 3);
                        while (secondMark == firstMark) {
                            secondMark = MathUtil.randomRange(0, 3);
                        }
                        for (int i = 0; i < 2; ++i) {
                            int mark = i == 0 ? firstMark : secondMark;
                            switch (mark) {
                                case 0: {
                                    mark = MathUtil.randomRange(0, 3);
                                    break;
                                }
                                case 1: {
                                    mark = MathUtil.randomRange(4, 9);
                                    break;
                                }
                                case 2: {
                                    mark = MathUtil.randomRange(10, 13);
                                    break;
                                }
                                case 3: {
                                    mark = 14;
                                }
                            }
                            if (i == 0) {
                                firstMark = mark;
                                continue;
                            }
                            secondMark = mark;
                        }
                        // With patterns on, the right column keeps the left mark and the answer
                        // uses the first mark; otherwise the right column and answer use the
                        // second.
                        if (this.flag1 == 0) {
                            this.choiceMarks[0] = secondMark;
                        } else {
                            this.choiceMarks[0] = firstMark;
                        }
                        for (int i = 0; i < 3; ++i) {
                            // Shapes 10 and 11 add 13 and shape 12 adds 28, so mark 5 on shape 11
                            // is frame 18. choiceMarks stays raw until the offset loop near the
                            // end of this state.
                            this.markFrames[i] = firstMark + (this.shapeFrames[i] - 10 < 2 ? 13 : 28);
                            if (this.flag1 != 1) {
                                this.markFrames[i + 3] = secondMark + (this.shapeFrames[i] - 10 < 2 ? 13 : 28);
                                continue;
                            }
                            this.markFrames[i + 3] = this.markFrames[i];
                        }
                    }
                    if (this.flag1 == 1) {
                        // The group start is 3g + g % 2 and its size is 4, except 2 for group 1:
                        // the ranges are 0 to 3, 4 to 5, 7 to 10 and 10 to 13. The left and right
                        // patterns are two different values from one range.
                        int group = MathUtil.randomRange(0, 3);
                        int groupStart = 3 * group + group % 2;
                        int groupSize = group == 1 ? 2 : 4;
                        int firstPattern = MathUtil.randomRange(groupStart, groupStart + groupSize - 1);
                        int secondPattern = MathUtil.randomRange(groupStart, groupStart + groupSize - 1);
                        while (firstPattern == secondPattern) {
                            secondPattern = MathUtil.randomRange(groupStart, groupStart + groupSize - 1);
                        }
                        for (int i = 0; i < 3; ++i) {
                            this.patternFrames[i] = firstPattern;
                            this.patternFrames[i + 3] = secondPattern;
                        }
                        // The answer pattern is stored raw here; the neighbor switch for wrong
                        // choices relies on the raw value, and the offset is added later.
                        this.choicePatterns[0] = secondPattern;
                        for (int i = 0; i < 3; ++i) {
                            this.patternFrames[i] = this.patternFrames[i] + (this.shapeFrames[i] - 10 < 2 ? 13 : 28);
                            this.patternFrames[i + 3] = this.patternFrames[i + 3] + (this.shapeFrames[i] - 10 < 2 ? 13 : 28);
                        }
                    }
                }
                // Colors are 0 to 4; rows 1 and 3 are redrawn until their left color differs from
                // row 0 and row 2, so the two pairs feeding one kind of cell begin with different
                // colors.
                for (int i = 0; i < 4; ++i) {
                    this.grid[i][0] = MathUtil.randomRange(0, 4);
                    this.grid[i][1] = MathUtil.randomRange(0, 4);
                    if (i == 1 && this.grid[1][0] == this.grid[0][0] || i == 3 && this.grid[3][0] == this.grid[2][0]) {
                        --i;
                    }
                }
                if (this.hasBonus == 1) {
                    // With paired colors, rows 0 and 1 show pairs 0 and 1 and row 2 repeats one of
                    // them, so the hidden color follows from its left color; without them, every
                    // digit shares one color.
                    if (this.pairDigitColors == 1) {
                        this.digitColors[0] = this.grid[0][0];
                        this.digitColors[3] = this.grid[0][1];
                        this.digitColors[1] = this.grid[1][0];
                        this.digitColors[4] = this.grid[1][1];
                        int pick = MathUtil.randomRange(0, 1);
                        this.digitColors[2] = this.grid[pick][0];
                        this.digitColors[5] = this.grid[pick][1];
                    } else {
                        this.digitColors[0] = this.grid[0][0];
                        this.digitColors[3] = this.grid[0][0];
                        this.digitColors[1] = this.grid[0][0];
                        this.digitColors[4] = this.grid[0][0];
                        this.digitColors[2] = this.grid[0][0];
                        this.digitColors[5] = this.grid[0][0];
                    }
                    this.choiceDigitColors[0] = this.digitColors[5];
                }
                if (this.hasExtras == 1) {
                    // Same scheme for shapes, drawing from grid rows 2 and 3.
                    if (this.pairShapeColors == 1) {
                        this.shapeColors[0] = this.grid[2][0];
                        this.shapeColors[3] = this.grid[2][1];
                        this.shapeColors[1] = this.grid[3][0];
                        this.shapeColors[4] = this.grid[3][1];
                        int pick = MathUtil.randomRange(0, 1) + 2;
                        this.shapeColors[2] = this.grid[pick][0];
                        this.shapeColors[5] = this.grid[pick][1];
                    } else {
                        this.shapeColors[0] = this.grid[2][0];
                        this.shapeColors[3] = this.grid[2][0];
                        this.shapeColors[1] = this.grid[2][0];
                        this.shapeColors[4] = this.grid[2][0];
                        this.shapeColors[2] = this.grid[2][0];
                        this.shapeColors[5] = this.grid[2][0];
                    }
                    this.choiceShapeColors[0] = this.shapeColors[5];
                }
                // Both wrong choices start as exact copies of the right answer and get one change
                // each below.
                for (int i = 1; i < 3; ++i) {
                    this.choicePatterns[i] = this.choicePatterns[0];
                    this.choiceTransforms[i] = this.choiceTransforms[0];
                    this.choiceMarks[i] = this.choiceMarks[0];
                    this.choiceDigits[i] = this.choiceDigits[0];
                    this.choiceShapeColors[i] = this.choiceShapeColors[0];
                    this.choiceDigitColors[i] = this.choiceDigitColors[0];
                }
                // make the two wrong choices differ from the right one in one attribute each
                int digitChanged = 0;
                int shapeChanged = 0;
                for (int i = 1; i < 3; ++i) {
                    int previousMark = this.choiceMarks[i];
                    int kind = MathUtil.randomRange(0, 5);
                    if (kind == 2 && digitChanged != 0) {
                        kind = 0;
                    } else if (kind == 4 && shapeChanged != 0) {
                        kind = 3;
                    }
                    switch (kind) {
                        case 0: {
                            // The digit color is redrawn when paired digit colors are on or a
                            // transform change has already happened; it may land on the same
                            // color, which the duplicate check below catches.
                            if (this.pairDigitColors != 1 && digitChanged == 0) break;
                            this.choiceDigitColors[i] = MathUtil.randomRange(0, 3);
                            break;
                        }
                        case 1: {
                            if (this.shiftDigits != 1) break;
                            this.choiceDigits[i] = MathUtil.randomRange(0, 9);
                            break;
                        }
                        case 2: {
                            // A transform is drawn until its sum with the right one is odd: a
                            // right code of 2 gives 1 or 3, and 0 also gives 1 or 3.
                            if (this.transformDigits != 1 || digitChanged != 0) break;
                            digitChanged = 1;
                            int transform;
                            while (((transform = MathUtil.randomRange(0, 3)) + this.choiceTransforms[0]) % 2 == 0) {
                            }
                            this.choiceTransforms[i] = transform;
                            break;
                        }
                        case 3: {
                            if (this.pairShapeColors != 1 && shapeChanged == 0) break;
                            this.choiceShapeColors[i] = MathUtil.randomRange(0, 3);
                            break;
                        }
                        case 4: {
                            if (this.flag1 != 1 || shapeChanged != 0) break;
                            shapeChanged = 1;
                            int step = MathUtil.randomRange(0, 1);
                            // Picks a neighbor in the same pattern range: 0, 6 and 10 go up by 1
                            // or 3; 1, 2, 7, 8, 11 and 12 move 1 either way; 3, 9 and 13 go down
                            // by 1 or 3; 4 and 5 swap.
                            switch (this.choicePatterns[0]) {
                                case 0: 
                                case 6: 
                                case 10: {
                                    this.choicePatterns[i] = this.choicePatterns[0] + 1 + step * 2;
                                    break;
                                }
                                case 1: 
                                case 2: 
                                case 7: 
                                case 8: 
                                case 11: 
                                case 12: {
                                    this.choicePatterns[i] = this.choicePatterns[0] - 1 + step * 2;
                                    break;
                                }
                                case 3: 
                                case 9: 
                                case 13: {
                                    this.choicePatterns[i] = this.choicePatterns[0] - 1 - step * 2;
                                    break;
                                }
                                case 4: {
                                    this.choicePatterns[i] = this.choicePatterns[0] + 1;
                                    break;
                                }
                                case 5: {
                                    this.choicePatterns[i] = this.choicePatterns[0] - 1;
                                }
                            }
                            break;
                        }
                        case 5: {
                            // Only with marks on and patterns off. The mark jumps to another
                            // range: on a coin of 1, 0 to 3 add 4, 4 to 9 become 10, and the rest
                            // subtract 4; otherwise 0 to 3 add 10, 4 to 9 become 0, and the rest
                            // subtract 10. Mark 14 gives 10 or 4.
                            if (this.flag0 != 1 || this.flag1 == 1) break;
                            if (MathUtil.randomRange(0, 1) == 1) {
                                if (this.choiceMarks[0] < 4) {
                                    this.choiceMarks[i] += 4;
                                    break;
                                }
                                if (this.choiceMarks[0] <= 9) {
                                    this.choiceMarks[i] = 10;
                                    break;
                                }
                                this.choiceMarks[i] -= 4;
                                break;
                            }
                            if (this.choiceMarks[0] < 4) {
                                this.choiceMarks[i] += 10;
                                break;
                            }
                            if (this.choiceMarks[0] <= 9) {
                                this.choiceMarks[i] = 0;
                                break;
                            }
                            this.choiceMarks[i] -= 10;
                        }
                    }
                    // If this choice matches an earlier one, the right answer included, in all
                    // seven attributes, its mark is restored and i is stepped back to try another
                    // change.
                    for (int prev = 0; prev < i; ++prev) {
                        if (this.choiceDigitColors[prev] == this.choiceDigitColors[i] && this.choiceDigits[prev] == this.choiceDigits[i] && this.choiceTransforms[prev] == this.choiceTransforms[i] && this.choiceShapeColors[prev] == this.choiceShapeColors[i] && this.choiceShapes[prev] == this.choiceShapes[i] && this.choicePatterns[prev] == this.choicePatterns[i] && this.choiceMarks[prev] == this.choiceMarks[i]) {
                            this.choiceMarks[i] = previousMark;
                            --i;
                            break;
                        }
                    }
                }
                // Adds the same shape offset as the grid (shape below 12 adds 13, otherwise 28),
                // now that the raw values are no longer needed.
                for (int i = 0; i < 3; ++i) {
                    if (this.choiceShapes[i] < 12) {
                        this.choicePatterns[i] = this.choicePatterns[i] + 13;
                        this.choiceMarks[i] = this.choiceMarks[i] + 13;
                    } else {
                        this.choicePatterns[i] = this.choicePatterns[i] + 28;
                        this.choiceMarks[i] = this.choiceMarks[i] + 28;
                    }
                }
                this.savedDigitAttrs[0] = this.choiceDigitColors[0];
                this.savedDigitAttrs[1] = this.choiceDigits[0];
                this.savedDigitAttrs[2] = this.choiceTransforms[0];
                this.savedShapeAttrs[0] = this.choiceShapeColors[0];
                this.savedShapeAttrs[1] = this.choiceShapes[0];
                this.savedShapeAttrs[2] = this.choicePatterns[0];
                this.savedShapeAttrs[3] = this.choiceMarks[0];
                // move the right answer to a random slot
                int answer = MathUtil.randomRange(0, 2);
                this.choice = answer;
                if (answer != 0) {
                    this.choicePatterns[0] = this.choicePatterns[answer];
                    this.choiceTransforms[0] = this.choiceTransforms[answer];
                    this.choiceMarks[0] = this.choiceMarks[answer];
                    this.choiceDigits[0] = this.choiceDigits[answer];
                    this.choiceShapes[0] = this.choiceShapes[answer];
                    this.choiceShapeColors[0] = this.choiceShapeColors[answer];
                    this.choiceDigitColors[0] = this.choiceDigitColors[answer];
                    this.choicePatterns[answer] = this.savedShapeAttrs[2];
                    this.choiceTransforms[answer] = this.savedDigitAttrs[2];
                    this.choiceMarks[answer] = this.savedShapeAttrs[3];
                    this.choiceDigits[answer] = this.savedDigitAttrs[1];
                    this.choiceShapes[answer] = this.savedShapeAttrs[1];
                    this.choiceShapeColors[answer] = this.savedShapeAttrs[0];
                    this.choiceDigitColors[answer] = this.savedDigitAttrs[0];
                }
                Pacer.cursor = 0;
                GameState.nextState = 5;
                break;
            }
            case 5: {
                // Left (keys 3 or 12) and right (4 or 14) wrap the cursor between 0 and 2. Confirm
                // (5 or 13) reports right or wrong through Pacer.tick and goes to state 6 or 7.
                int sound = -1;
                if (KeyState.pressed[3] || KeyState.pressed[12]) {
                    sound = 19;
                    if (--this.cursor < 0) {
                        this.cursor = 2;
                    }
                } else if (KeyState.pressed[4] || KeyState.pressed[14]) {
                    sound = 19;
                    if (++this.cursor > 2) {
                        this.cursor = 0;
                    }
                } else if (KeyState.pressed[5] || KeyState.pressed[13]) {
                    if (this.choice == this.cursor) {
                        Pacer.tick(true);
                        GameState.nextState = 6;
                    } else {
                        Pacer.tick(false);
                        GameState.nextState = 7;
                    }
                } else if (KeyState.anyPressed()) {
                    sound = 23;
                }
                // Only sound 23 (any other key) passes this check, and only while more than 15
                // seconds remain and neither key 6 nor key 7 is held.
                if (CountdownTimer.durationSeconds - CountdownTimer.elapsedMillis / 1000 > 15 && sound == 23 && (!KeyState.pressed[6] && !KeyState.pressed[7])) {
                    SoundManager.playSound(sound);
                }
                break;
            }
            case 6: 
            case 7: {
                // After the result pause the next call builds a new puzzle.
                if (MenuScreen3.tickInterval()) {
                    GameState.nextState = 4;
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
        // Clearing keys on each call makes every press act only once.
        KeyState.clear();
    }

    @Override
    public final void onExit() {
        // Leaving during play (any state above 2) switches to scene 22; leaving during loading,
        // stage 1 or the ending does nothing.
        if (GameState.state > 2) {
            TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }

    // computes the on-screen positions of the grid and the choice strip
    private void layout() {
        // On a 240 by 320 screen: leftX 43, rightX 163, and topY (240 - 27 - 156 + 15) / 2 = 36,
        // which is kept at 27 or more.
        this.rowSpacing = 52;
        this.leftX = GameState.screenWidth / 4 - 17;
        this.rightX = 3 * GameState.screenWidth / 4 - 17;
        this.topY = (3 * GameState.screenHeight / 4 - 27 - 3 * this.rowSpacing + 15) / 2;
        if (this.topY < 27) {
            this.topY = 27;
        }
        this.centerTextX = GameState.screenWidth / 2 - 19;
        // The "?" for the hidden cell goes 8 pixels into the bottom-right cell.
        this.btnX = this.rightX + 8;
        this.btnY = this.topY + 2 * this.rowSpacing + 8;
        this.screenWidth = GameState.screenWidth;
        this.centerX = GameState.screenWidth / 2;
        this.labelX = this.leftX + 17;
        this.rightLabelX = this.rightX + 17;
        this.rowY = this.topY + 17;
        this.rowY2 = this.rowY;
        this.barHeight = 75;
        // The strip is 75 high and sits above a line of text whose height comes from
        // setTextToOne(2), with 2 pixels to spare.
        this.stripY = GameState.screenHeight - this.barHeight - GameState.resources.setTextToOne(2) - 2;
        this.bottomY = this.stripY - GameState.resources.setTextToOne(2) - (GameState.screenHeight / 16 - 7);
        this.arrowTopY = this.stripY + 1;
        // stripY - arrowTopY is -1, so the bottom arrow sits at stripY + 74.
        this.arrowBottomY = this.stripY + this.barHeight + (this.stripY - this.arrowTopY);
        this.arrowX = GameState.screenWidth / 4;
        this.selX = GameState.screenWidth / 4 - 17;
        this.selY = this.stripY + 17 + 3;
        this.selLabelX = this.selX + 17;
        this.selLabelY = this.selY + 17;
        // With a width of 240, choices sit at x 43, 103 and 163, so the outer two line up with the
        // grid's columns.
        this.colSpacing = GameState.screenWidth / 4;
        this.panelHeight = 54;
        Pacer.reset();
        // timer starts at MenuScreen3.countdownStart here, and state 2 resets it to 0 before counting.
        this.timer = MenuScreen3.countdownStart;
    }
}
