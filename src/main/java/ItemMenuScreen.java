/*
 * Runs a menu screen with two large boxes on top and a scrolling list of entries below, where each
 * entry opens another screen or a quit prompt. initialize() computes the layout and the list of
 * shown entries. paintFrame() first loads assets one stage per frame, then draws the menu and
 * turns select presses into focus moves or into KeyState.pressed[5]. update() reads keys to move
 * focus, activate entries, confirm quitting, follow Sequence.keys and drive a string viewer. Both
 * methods share optionState, focusRow, selectedIndex and visibleStart, and optionState decides
 * which branch of each runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ItemMenuScreen extends GameScreen
{
    // loading step while optionState is 0
    private int stage = 0;
    private int canvasWidth;
    private int canvasHeight;
    private String[] productNames;
    // screen opened by each menu entry, -2 asks before quitting
    private int[] actions;
    private boolean[] enabledFlags;
    private boolean[] itemUnlocked;
    // font palette used for each entry's label
    private static final byte[] itemKinds = {2, 3, 3, 3, 3, 2, 3, 3, 3, 3};
    // menu entries that are shown, in display order
    private byte[] enabledIndices;
    /**
     * Position in enabledIndices of the focused entry; while focus is in the list it equals
     * visibleStart + focusRow - 2.
     */
    private int selectedIndex = 0;
    /**
     * 0 and 1 are the two large boxes holding entries 1 and 2; 2 and above is list row focusRow -
     * 2, counted from the top of the visible window.
     */
    private int focusRow;
    /**
     * Position in enabledIndices of the first list row; the up-key logic keeps it at 2 or above,
     * since positions 0 and 1 belong to the boxes.
     */
    private int visibleStart = 2;
    /**
     * Number of list rows drawn at once, fixed by initialize().
     */
    private int numCount = 2;
    private int itemX;
    private int itemY;
    /**
     * Vertical gap between list rows.
     */
    private int numGap;
    private int boxY;
    /**
     * Vertical gap after each 40-pixel box.
     */
    private int boxSpacing;
    /**
     * How many keys of Sequence.keys have been matched in a row.
     */
    private int roundIndex;
    /**
     * 0 loading, 1 menu under the message box, 2 menu taking input, 3 string viewer, 4 quit
     * confirmation.
     */
    private int optionState;
    private int progressPercent;
    /**
     * Cleared once SaveData.MUSIC_OPTION reads 1; while set, a blinking sprite is drawn beside
     * entry 5.
     */
    private boolean vip = true;
    private Sprite sparkSprite;
    private Sprite lockSprite;
    /**
     * Viewer scroll state: pixel offset, start of the current 2-second wait, and whether the
     * end-of-text pause is running.
     */
    private int scrollOffset;
    private long scrollWaitStart;
    private boolean holding;
    /**
     * String index shown by the viewer and how far one left or right press moves it.
     */
    private int digitIndex;
    private int step;
    /**
     * Shows the "Cheater" text for 2 seconds after the sequence is completed.
     */
    private boolean cheatVisible;
    private long cheatShownAt;

    public ItemMenuScreen()
    {
        super(32);
    }

    public final void initialize()
    {
        // At this size the layout gives itemX 61, itemY 106, numGap 4, boxY 80 and boxSpacing 31.
        canvasWidth = 240;
        canvasHeight = 238;
        itemX = canvasWidth - 216 + 37;
        itemY = 105 + canvasHeight / 160;
        numGap = 3 + canvasHeight / 150;
        boxY = itemY - 26;
        boxSpacing = itemY + 49 - (3 + canvasHeight / 150) - (boxY + 40);

        // fit as many list rows (at most 6, at least 2) as the remaining height allows
        int available = canvasHeight - boxY - 21;
        int rows = 6;
        while (true)
        {
            // Needed height is two boxes with their gaps, plus 12 pixels per row, plus rows - 1
            // gaps. Here even 2 rows need 142 + 24 + 4 = 170 against 137 available, so the
            // fallback below runs.
            if ((40 + boxSpacing) * 2 + rows * 12 + (rows - 1) * numGap <= available)
            {
                numCount = rows;
                break;
            }
            if (rows != 2)
            {
                rows--;
                continue;
            }
            // two rows still do not fit: tighten the layout until they do
            do
            {
                // Each pass gains one pixel by raising the boxes and saves two by shrinking both
                // gaps. The 33-pixel shortfall closes after 11 passes, at boxY 69 and boxSpacing
                // 20, with 148 needed and 148 available.
                available = canvasHeight - --boxY - 21;
            } while ((40 + --boxSpacing) * 2 + 24 + numGap > available);
            numCount = 2;
            break;
        }

        productNames = new String[10];
        enabledFlags = new boolean[10];
        itemUnlocked = new boolean[10];
        actions = new int[10];

        // Slot 0 keeps action 0, but entry 0 is hidden below, so it never reaches enabledIndices.
        actions[1] = 28;
        actions[2] = 20;
        actions[3] = 27;
        actions[4] = 23;
        actions[5] = 29;
        actions[6] = 21;
        actions[7] = 6;
        actions[8] = 24;
        actions[9] = -2;

        for (int i = 0; i < productNames.length; i++)
        {
            enabledFlags[i] = true;
            itemUnlocked[i] = true;
        }

        enabledFlags[0] = false;

        // Entry 5 is shown only when the URL-OPERATOR app property is longer than five characters;
        // a missing property or a failed lookup hides it.
        try {
            String appProperty = ((MIDlet) GloftBRBO.getMidlet()).getAppProperty("URL-OPERATOR");
            if (appProperty != null)
                enabledFlags[5] = appProperty.length() > 5;
            else
                enabledFlags[5] = false;
        } catch (Exception e)
        {
            enabledFlags[5] = false;
            e.printStackTrace();
        }

        // Entries 1 to 9 are on except possibly 5, so count is 8 or 9.
        int count = 0;
        for (int i = 0; i < productNames.length; i++)
        {
            if (enabledFlags[i])
                count++;
        }

        enabledIndices = new byte[count];

        // The first two shown entries sit in the boxes, so the list window can never hold more
        // than count - 2 rows.
        if (numCount > count - 2)
            numCount = count - 2;

        // The boxes always take entries 1 and 2; the loop adds the remaining enabled entries from
        // 3 upward in order. With entry 5 hidden the result is 1,2,3,4,6,7,8,9.
        enabledIndices[0] = 1;
        enabledIndices[1] = 2;
        int next = 2;
        for (byte item = 3; item < productNames.length; item++)
        {
            if (enabledFlags[item])
                enabledIndices[next++] = item;
        }

        if (SaveData.readInt(SaveData.MUSIC_OPTION) == 1)
        {
            this.vip = false;
        }

        this.roundIndex = 0;
        // levelTable holds five values per slot, and this reads the fifth one for the current
        // slot; slot 2 reads BASE_INDEX + 14.
        this.progressPercent = SaveData.levelTable[SaveData.BASE_INDEX + SaveData.levelTable[SaveData.SLOT_INDEX] * 5 + 4];
        this.optionState = 0;
        this.stage = 0;

        // The message box is filled only while GameState.running; loading stage 9 then enters
        // state 1 so it is shown over the menu.
        if (GameState.running)
        {
            MessageBox.showWithIcon(2, buildStatusText());
        }
        SoftKeys.setKeys(-3, -5);
    }

    public final boolean isBusy()
    {
        return false;
    }

    /**
     * Drops the fonts and sounds that loading stages 3 to 6 acquired, so the next visit reloads
     * them.
     */
    public final void releaseResources()
    {
        GameState.fontScore.setFrame(0);
        GameState.fontMenu.setFrame(0);
        GameState.fontLarge = null;
        SoundManager.unloadSound(0);
        SoundManager.unloadSound(1);
    }

    /**
     * Refreshes labels, progress and the vip flag, and puts focus back on the first box.
     * optionState and stage are left as they are, so loading does not repeat.
     */
    public final void onShow()
    {
        this.productNames[1] = GameState.assets.getString(14);
        this.productNames[2] = GameState.assets.getString(15);
        this.productNames[3] = GameState.assets.getString(16);
        this.productNames[4] = GameState.assets.getString(23);
        this.productNames[5] = GameState.assets.getString(206);
        this.productNames[6] = GameState.assets.getString(17);
        this.productNames[7] = GameState.assets.getString(18);
        this.productNames[8] = GameState.assets.getString(22);
        this.productNames[9] = GameState.assets.getString(203);

        GameState.fontMenu.frame = 0;
        GameState.fontScore.frame = 0;

        this.progressPercent = SaveData.levelTable[SaveData.BASE_INDEX + SaveData.levelTable[SaveData.SLOT_INDEX] * 5 + 4];

        if (SaveData.readInt(SaveData.MUSIC_OPTION) == 1)
        {
            this.vip = false;
        }

        this.selectedIndex = 0;
        this.focusRow = 0;
        this.visibleStart = 2;

        SoftKeys.setKeys(-3, -5);
    }

    public final void paintFrame(Graphics g)
    {
        // One loading stage per frame lets the progress bar redraw between heavy loads; after the
        // increment it shows stage * 10, reaching 100 once stage 9 has run.
        if (optionState == 0)
        {
            switch (this.stage)
            {
                case 0:
                    ProgressScreen.load();
                    break;
                case 1:
                    GameState.mainCanvas.selectPalette(1);
                    break;
                case 2:
                    GameState.assets.loadGroup(4, 3);
                    break;
                case 3:
                    GameState.fontLarge = (Sprite) GameState.assets.getObject(15);
                    GameState.fontLarge.reset();
                    break;
                case 4:
                    GameState.fontMenu = (Sprite) GameState.assets.getObject(16);
                    GameState.fontMenu.play(0, false);
                    GameState.fontMenu.frame = 0;
                    break;
                case 5:
                    GameState.fontScore = (Sprite) GameState.assets.getObject(13);
                    GameState.fontScore.play(0, false);
                    GameState.fontScore.frame = 0;
                    break;
                case 6:
                    SoundManager.loadSound(0);
                    SoundManager.loadSound(1);
                    SoundManager.loadSound(19);
                    SoundManager.loadSound(23);
                    SoundManager.loadSound(16);
                    break;
                case 7:
                    // The spark sprite is fetched only when entry 5 is shown and vip is set, the
                    // same pair of conditions checked before it is drawn.
                    if (enabledFlags[5] && this.vip)
                    {
                        this.sparkSprite = (Sprite) GameState.assets.getObject(17);
                    }
                    // the lock sprite is only needed when some shown entry is locked
                    for (int i = 0; i < enabledIndices.length; i++)
                    {
                        if (!itemUnlocked[enabledIndices[i]])
                        {
                            this.lockSprite = (Sprite) GameState.assets.getObject(18);
                            break;
                        }
                    }
                    break;
                case 8:
                    this.productNames[1] = GameState.assets.getString(14);
                    this.productNames[2] = GameState.assets.getString(15);
                    this.productNames[3] = GameState.assets.getString(16);
                    this.productNames[4] = GameState.assets.getString(23);
                    this.productNames[5] = GameState.assets.getString(206);
                    this.productNames[6] = GameState.assets.getString(17);
                    this.productNames[7] = GameState.assets.getString(18);
                    this.productNames[8] = GameState.assets.getString(22);
                    this.productNames[9] = GameState.assets.getString(203);
                    break;
                case 9:
                    // Stage 9 leaves loading: state 1 when the message box was filled in
                    // initialize(), otherwise straight to input in state 2.
                    this.optionState = 1;

                    if (!GameState.running)
                        this.optionState = 2;

                    if (!SoundManager.isReady(0) && !SoundManager.isReady(1))
                    {
                        SoundManager.playSound(0 + Rand.range(0, 1));
                    }
                    break;
                default:
                    break;
            }
            this.stage++;
            ProgressScreen.drawProgress(g, stage * 10);
            return;
        }

        if (optionState == 2 || optionState == 1)
        {
            ScreenPainter.drawModeInfo(g);

            if (cheatVisible)
            {
                GameState.assets.drawText(4, 1, g, "Cheater", 120, 238 - GameState.assets.stringWidth(4) - 2, 17);

                if (GameState.lastTimeMs - cheatShownAt > 2000L)
                {
                    cheatVisible = false;
                }
            }

            // Centres the 216-wide boxes: (240 - 216) >> 1 gives x 12.
            int boxX = canvasWidth - 216 >> 1;
            int rowY = boxY;
            boolean selectTaken = false;

            // A focused box gets a blended fill, an outer frame and a down arrow under it; an
            // unfocused one draws the menu sprite with a plain frame.
            if (focusRow == 0)
            {
                g.setColor(ScreenPainter.blendColors(0x00F5812B, 0x00FFFFFF));
                g.fillRect(boxX, rowY, 216, 40);
                g.setColor(0);
                g.drawRect(boxX - 2, rowY - 2, 219, 43);
                ScreenPainter.drawButtonSprite(GameState.fontSmall, g, 1, canvasWidth >> 1, rowY + 40 + 5, 0, 1, 8);
            }
            else
            {
                GameState.fontMenu.draw(g, 0, canvasWidth >> 1, rowY, 0, 0, 0);
                g.setColor(0);
                g.drawRect(boxX, rowY, 216, 40);
            }
            if (!itemUnlocked[1])
                this.lockSprite.draw(g, 0, boxX + 1, rowY + 1, 0, 0, 0);

            // A select press on the focused box activates it; on any other box it moves focus
            // there and resets the list window.
            if (optionState == 2 && Keys.selectPressed())
            {
                if (focusRow == 0)
                {
                    if (itemUnlocked[1])
                    {
                        // Setting pressed[5] hands activation to update(), which treats key 5 as
                        // activation; selectTaken keeps later boxes and rows from acting on the
                        // same press this frame.
                        KeyState.pressed[5] = selectTaken = true;
                    }
                }
                else
                {
                    focusRow = 0;
                    visibleStart = 2;
                    selectedIndex = 0;
                }
            }

            // Centres the label between x 99 and the right edge: 99 + ((240 - 111) >> 1) = 163 at
            // this width.
            int labelX = itemX - 37 + 75 + (canvasWidth - (itemX - 37 + 75 + (canvasWidth - 216 >> 1)) >> 1);
            GameState.assets.drawText(4, itemKinds[enabledIndices[1]], g, productNames[1], labelX, rowY + 20, 3);

            rowY += 40 + boxSpacing;
            if (focusRow == 1)
            {
                g.setColor(ScreenPainter.blendColors(0x00F5812B, 0x00FFFFFF));
                g.fillRect(boxX, rowY, 216, 40);
                g.setColor(0);
                g.drawRect(boxX - 2, rowY - 2, 219, 43);
                // The second box is between the first box and the list, so it shows arrows both up
                // and down.
                ScreenPainter.drawButtonSprite(GameState.fontSmall, g, 0, canvasWidth >> 1, rowY - 5, 0, -1, 8);
                ScreenPainter.drawButtonSprite(GameState.fontSmall, g, 1, canvasWidth >> 1, rowY + 40 + 5, 0, 1, 8);
            }
            else
            {
                GameState.fontMenu.draw(g, 0, canvasWidth >> 1, rowY, 0, 0, 0);
                g.setColor(0);
                g.drawRect(boxX, rowY, 216, 40);
            }
            if (!itemUnlocked[2])
                this.lockSprite.draw(g, 0, boxX + 1, rowY + 1, 0, 0, 0);

            if (optionState == 2 && !selectTaken && Keys.selectPressed())
            {
                if (focusRow == 1)
                {
                    if (itemUnlocked[2])
                    {
                        KeyState.pressed[5] = selectTaken = true;
                    }
                }
                else
                {
                    focusRow = 1;
                    visibleStart = 2;
                    selectedIndex = 1;
                }
            }

            // Centres the label in the space left of the picture drawn at three quarters of the
            // width: 12 + (136 >> 1) + 2 = 82.
            int secondLabelX = (canvasWidth - 216 >> 1) + ((canvasWidth >> 1) + (canvasWidth >> 2) - 32 - (canvasWidth - 216 >> 1) >> 1) + 2;
            GameState.assets.drawText(4, itemKinds[enabledIndices[2]], g, productNames[2], secondLabelX, rowY + 20, 3);
            // The percent is drawn at a position taken from itemY rather than rowY, so it does not
            // follow the box when the layout shrinks.
            drawPercent(g, itemX, itemY - 15, progressPercent);
            GameState.fontLarge.draw(g, 4, (canvasWidth >> 1) + (canvasWidth >> 2), rowY + 20, 0, 0, 0);

            rowY += 40 + boxSpacing;
            if (focusRow >= 2)
            {
                ScreenPainter.drawButtonSprite(GameState.fontSmall, g, 0, canvasWidth >> 1, rowY - 5, 0, -1, 8);
            }
            for (int i = 0; i < numCount; ++i)
            {
                // Maps window row i to an entry number through the scroll position.
                int item = enabledIndices[visibleStart + i + 0];
                if (focusRow - 2 == i)
                {
                    g.setColor(ScreenPainter.blendColors(0x00F5812B, 0x00FFFFFF));
                    g.fillRect(boxX, rowY, 216, 12);
                    g.setColor(0);
                    g.drawRect(boxX - 2, rowY - 2, 219, 15);
                }
                else
                {
                    GameState.fontScore.frame = 0;
                    GameState.fontScore.draw(g, 2, canvasWidth >> 1, rowY, 0, 0, 0);
                    g.setColor(0);
                    g.drawRect(boxX, rowY, 216, 12);
                }
                if (!itemUnlocked[item])
                {
                    this.lockSprite.draw(g, 0, boxX + 1, rowY + 1, 0, 0, 0);
                }
                if (optionState == 2 && !selectTaken && Keys.selectPressed())
                {
                    if (focusRow - 2 == i && itemUnlocked[item])
                    {
                        KeyState.pressed[5] = selectTaken = true;
                    }
                    else
                    {
                        // Moves focus to row i and shifts selectedIndex by the same rows: with
                        // focusRow 2, selectedIndex 4 and i 1, selectedIndex becomes 5 and
                        // focusRow 3.
                        selectedIndex += 2 + i - focusRow;
                        focusRow = 2 + i;
                    }
                }
                // The focused entry 5 is drawn with palette 0 instead of its itemKinds palette.
                if (focusRow - 2 == i && item == 5)
                {
                    GameState.assets.drawText(4, 0, g, productNames[item], canvasWidth >> 1, rowY + 6, 3);
                }
                else
                {
                    GameState.assets.drawText(4, itemKinds[item], g, productNames[item], canvasWidth >> 1, rowY + 6, 3);
                }
                // lastTimeMs % 800 > 400 shows the spark for the second half of every 800 ms,
                // making it blink.
                if (item == 5 && this.vip && GameState.lastTimeMs % 800L > 400L)
                {
                    sparkSprite.draw(g, 0, 13, rowY + 1, 0, 0, 0);
                }
                rowY += 12 + numGap;
            }
            // Undoes the last step so rowY is again the top of the last row; the down arrow is
            // hidden once the last entry is selected.
            rowY -= 12 + numGap;
            if (focusRow >= 2 && selectedIndex != enabledIndices.length - 1)
            {
                ScreenPainter.drawButtonSprite(GameState.fontSmall, g, 1, canvasWidth >> 1, rowY + 12 + 5, 0, 1, 8);
            }
        }
        // The message box is drawn over the menu; a select press marks key 6 and clears
        // GameState.running.
        if (optionState == 1)
        {
            MessageBox.updateAnimation();
            MessageBox.drawPanel(g);
            if (Keys.selectPressed())
            {
                KeyState.pressed[6] = true;
                GameState.running = false;
            }
        }
        if (optionState == 4)
        {
            ScreenPainter.drawResultDialog(g, GameState.assets.getString(204), GameState.assets.getString(174), GameState.assets.getString(175));
            if (Keys.selectPressed())
            {
                KeyState.pressed[6] = true;
            }
            if (Keys.selectPressed())
            {
                KeyState.pressed[7] = true;
            }
        }
        if (optionState == 3)
        {
            // string viewer unlocked by the cheat code
            ScreenPainter.drawModeInfo(g);
            GameState.assets.drawText(2, 1, g, "Press 1: x1;  3: x10;  7: x100", 5, 54, 20);
            GameState.assets.drawText(2, 1, g, "current: x" + step, canvasWidth - 5, 54, 24);
            GameState.assets.drawNumber(2, 1, g, digitIndex, canvasWidth >> 1, 45, 3);
            // Clamps the offset so the text never starts above its area.
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            }
            // While drawScrollText returns a positive value, the offset grows by 2 per frame once
            // 2 seconds have passed since scrollWaitStart. Otherwise holding starts a 2-second
            // pause, after which the offset returns to 0.
            if (GameState.assets.drawScrollText(2, 1, g, GameState.assets.getString(digitIndex), canvasWidth >> 1,
                    (canvasHeight >> 1) + 5 + GameState.assets.stringWidth(2), canvasWidth - 30, canvasHeight - 53 - 42,
                    scrollOffset, true) > 0)
            {
                if (GameState.lastTimeMs - scrollWaitStart > 2000L)
                {
                    scrollOffset += 2;
                }
            }
            else if (!holding)
            {
                scrollWaitStart = GameState.lastTimeMs;
                holding = true;
            }
            else if (GameState.lastTimeMs - scrollWaitStart > 2000L)
            {
                holding = false;
                scrollOffset = 0;
            }
            ScreenPainter.drawButtonSprite(GameState.fontSmall, g, 3, 10, canvasHeight >> 1, -1, 0, 8);
            ScreenPainter.drawButtonSprite(GameState.fontSmall, g, 2, canvasWidth - 10, canvasHeight >> 1, 1, 0, 8);
        }
        SoftKeys.paint(g);
    }

    /**
     * Reacts to the keys gathered for this frame according to optionState; branches that end with
     * break clear them at the end, while early returns leave them set.
     */
    public final void update()
    {
        switch (this.optionState)
        {
            case 1:
                // Any key or a select press dismisses the message box and starts normal input.
                if (!KeyState.anyPressed() && !Keys.selectPressed())
                {
                    return;
                }
                optionState = 2;
                MessageBox.reset();
                GameState.running = false;
                break;

            case 2:
                // A key matching the next one in Sequence.keys advances roundIndex; any other key
                // restarts the match.
                if (KeyState.pressed[Sequence.keys[roundIndex]])
                {
                    roundIndex++;
                    // Clearing keeps the matched key from also moving focus or activating an entry
                    // further down.
                    KeyState.clear();
                } else if (KeyState.anyPressed())
                {
                    roundIndex = 0;
                }

                // the whole key sequence was entered
                if (roundIndex == Sequence.keys.length)
                {
                    // Each completion toggles GameState.paused, so completing the sequence again
                    // turns viewer access off. It also writes the unlock values and shows the
                    // text.
                    GameState.paused = !GameState.paused;
                    SaveData.writeFlags(SaveData.UNLOCK_MASK, 4095);
                    for (int i = 0; i < 4; i++)
                    {
                        SaveData.writeInt(SaveData.BASE_KEY + i, 15);
                    }
                    roundIndex = 0;
                    cheatVisible = true;
                    cheatShownAt = GameState.lastTimeMs;
                }

                // Clearing here stops the same key 15 press from setting step to 100 in the
                // viewer's next update.
                if (GameState.paused && KeyState.pressed[15])
                {
                    optionState = 3;
                    step = 1;
                    digitIndex = 0;
                    SoftKeys.setKeys(-5, -2);
                    KeyState.clear();
                }

                if (KeyState.pressed[2] || KeyState.pressed[16])
                {
                    // On the last visible row the window scrolls instead of focus moving. With 2
                    // rows, focusRow 3 and selectedIndex 3, the window moves to start at 3 and
                    // selectedIndex becomes 4.
                    if (focusRow == numCount + 2 + 0 - 1 && selectedIndex < enabledIndices.length - 1)
                    {
                        visibleStart++;
                    }
                    if (focusRow < numCount + 2 + 0 - 1)
                    {
                        focusRow++;
                    }

                    if (selectedIndex < enabledIndices.length - 1)
                    {
                        selectedIndex++;
                        SoundManager.playSound(19);
                    } else
                    {
                        SoundManager.playSound(23);
                    }
                    // The soft keys show whether the newly selected entry can be activated.
                    if (!itemUnlocked[enabledIndices[selectedIndex]])
                    {
                        SoftKeys.setKeys(-5, -5);
                    } else
                    {
                        SoftKeys.setKeys(-3, -5);
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[1] || KeyState.pressed[10])
                {
                    // At the top list row the window scrolls up while entries lie above it; only
                    // when it already starts at 2 does focus move on to box 1.
                    if (focusRow == 2 && selectedIndex != 2)
                    {
                        visibleStart--;
                    }

                    if (focusRow == 2 && selectedIndex == 2 || focusRow != 2 && focusRow > 0)
                    {
                        focusRow--;
                    }

                    if (selectedIndex > 0)
                    {
                        selectedIndex--;
                        SoundManager.playSound(19);
                    } else
                    {
                        SoundManager.playSound(23);
                    }
                    if (!itemUnlocked[enabledIndices[selectedIndex]])
                    {
                        SoftKeys.setKeys(-5, -5);
                    } else
                    {
                        SoftKeys.setKeys(-3, -5);
                    }
                    KeyState.clear();
                }
                // Keys 5, 6 and 13 activate the selected entry, including key 5 set by paintFrame.
                if (!KeyState.pressed[6] && !KeyState.pressed[5] && !KeyState.pressed[13])
                {
                    return;
                }
                if (itemUnlocked[enabledIndices[selectedIndex]])
                {
                    SoundManager.playSound(16);
                    // A non-negative action opens that screen; -2 switches to the quit
                    // confirmation.
                    if (actions[enabledIndices[selectedIndex]] >= 0)
                    {
                        if (enabledIndices[selectedIndex] == 1)
                        {
                            // Entry 1 reloads asset group 4 before its screen opens, and it is the
                            // only entry opened with both flags true.
                            GameState.assets.loadGroup(4, 3);
                            GameMidlet.app.openScreen(actions[enabledIndices[selectedIndex]], true, true);
                        } else
                        {
                            GameMidlet.app.openScreen(actions[enabledIndices[selectedIndex]], false, false);
                        }
                    } else if (actions[enabledIndices[selectedIndex]] == -2)
                    {
                        optionState = 4;
                    }

                    // Activating entry 5 stores MUSIC_OPTION as 1, so vip is cleared the next time
                    // initialize() or onShow() runs, and current sound stops.
                    if (enabledIndices[selectedIndex] == 5)
                    {
                        SaveData.writeInt(SaveData.MUSIC_OPTION, 1);
                        SaveData.flag(true);
                        SoundManager.stopSound();
                    }

                } else
                {
                    // A locked entry only plays the error sound.
                    SoundManager.playSound(23);
                }

                KeyState.clear();
                return;

            case 3:
                // Key 7 leaves the viewer and restores the menu soft keys.
                if (KeyState.pressed[7])
                {
                    optionState = 2;
                    SoftKeys.setKeys(-3, -5);
                    KeyState.clear();
                }
                if (KeyState.pressed[3] || KeyState.pressed[12])
                {
                    // Going below 0 jumps to the last string, not by wrap-around: with 250
                    // strings, index 5 and step 10 gives 249.
                    digitIndex -= step;
                    if (digitIndex < 0)
                    {
                        digitIndex = GameState.assets.stringCount - 1;
                    }
                    KeyState.clear();
                }

                if (KeyState.pressed[9])
                {
                    step = 1;
                    KeyState.clear();
                }
                if (KeyState.pressed[11])
                {
                    step = 10;
                    KeyState.clear();
                }
                if (KeyState.pressed[15])
                {
                    step = 100;
                    KeyState.clear();
                }

                if (!KeyState.pressed[4] && !KeyState.pressed[14])
                {
                    return;
                }
                // Going past the last string restarts at 0, for example 245 + 10 with 250 strings
                // gives 0.
                digitIndex += step;
                if (digitIndex > GameState.assets.stringCount - 1)
                {
                    digitIndex = 0;
                }
                break;

            case 4:
                // Key 7 without key 6 cancels the quit; key 6 or 5 quits the app.
                if (KeyState.pressed[7] && !KeyState.pressed[6])
                {
                    optionState = 2;
                    KeyState.clear();
                }
                if (!KeyState.pressed[6] && !KeyState.pressed[5])
                {
                    return;
                }
                GameMidlet.app.quit();
                break;
            default:
                return;

        }
        // Only branches that end with break reach this clear; each return path skips it.
        KeyState.clear();
    }

    /**
     * Draws the sprite frame for the tens digit, 3 + percent / 10, so 47 uses frame 7, then the
     * percent text at the same point.
     */
    private static void drawPercent(Graphics graphics, int x, int y, int percent)
    {
        GameState.fontHud.draw(graphics, 0, x, y, 0, 0, 0);
        GameState.fontHud.draw(graphics, 3 + percent / 10, x, y, 0, 0, 0);
        GameState.assets.drawText(2, 1, graphics,
                "" + (percent > 0 ? percent + 1 : 0) + "%",
                x, y, 17);
    }

    /**
     * Picks one of several message texts at random for the message box shown when the screen
     * opens.
     */
    private static String buildStatusText()
    {
        switch (Rand.range(0, 5))
        {
            case 0:
            case 1:
                break;
            case 4:
                if (SaveData.readLong(SaveData.START_TIME_KEY) != 0)
                {
                    // The stored start time is in seconds on the lastTimeMs clock, so their
                    // difference is the elapsed time in seconds.
                    int total = (int) (GameState.lastTimeMs / 1000L - SaveData.readLong(SaveData.START_TIME_KEY));
                    int hours = total / 3600;
                    // More than one hour means at least two full hours: 7300 seconds gives 2 and
                    // the time message.
                    if (hours > 1)
                    {
                        return GameState.assets.getString(234) + hours
                                + GameState.assets.getString(235) + GameState.assets.getString(237);
                    }
                }
            // Case 4 without a long enough stored time falls through to this random message.
            case 2:
                return GameState.assets.getString(Rand.range(225, 228));
            case 3:
                // Compares today with the stored day and month; getMonth() is zero-based here, so
                // 1 is added.
                if (DateTime.getDayOfMonth() == SaveData.readInt(SaveData.DAY_KEY)
                        && DateTime.getMonth() + 1 == SaveData.readInt(SaveData.MONTH_KEY))
                {
                    return GameState.assets.getString(230) + SaveData.readString(1)
                            + GameState.assets.getString(232);
                }
                // Earlier in the stored month the message counts the days left: stored day 20 and
                // today 15 give 5.
                if (DateTime.getDayOfMonth() < SaveData.readInt(SaveData.DAY_KEY)
                        && DateTime.getMonth() + 1 == SaveData.readInt(SaveData.MONTH_KEY))
                {
                    return GameState.assets.getString(230) + SaveData.readString(1)
                            + GameState.assets.getString(231)
                            + (SaveData.readInt(SaveData.DAY_KEY) - DateTime.getDayOfMonth())
                            + GameState.assets.getString(233);
                }
                break;
            case 5:
            {
                String result;
                // amPm 0 with hour12 below 6 gives string 240 without the name; otherwise string
                // 238 plus the name. For amPm 1, hour12 above 10 gives 240; otherwise 239 plus the
                // name.
                if (DateTime.amPm == 0)
                {
                    result = GameState.assets.getString(DateTime.hour12 < 6 ? 240 : 238);
                    if (DateTime.hour12 >= 6)
                    {
                        result = result + SaveData.readString(1);
                    }
                } else
                {
                    result = GameState.assets.getString(DateTime.hour12 > 10 ? 240 : 239);
                    if (DateTime.hour12 <= 10)
                    {
                        result = result + SaveData.readString(1);
                    }
                }
                return result;
            }
            // Any value outside 0 to 5 yields an empty string.
            default:
                return "";
        }
        // Cases 0 and 1, and case 3 when no date matches, end here with a random message.
        return GameState.assets.getString(Rand.range(225, 228));
    }

    public final void onHide()
    {
    }
}
