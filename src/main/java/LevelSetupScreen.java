/*
 * Runs a three-step level picker. The first step is a two-by-two grid of worlds plus a start
 * button for a random pick. The second is a list of the chosen world's three entries, gated by
 * unlock bits read from save data. The third is three choice rows that show saved records. render
 * draws each step and also does its one-time setup, moving an odd state (1, 3, 5) on to the next
 * even state (2, 4, 6); init reads the key flags in the even states and moves between steps. Touch
 * input feeds the key path: tapping the item that is already highlighted sets KeyState.pressed[5],
 * which init then treats as confirm.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelSetupScreen extends Panel {
    private int screenWidth;
    private int screenHeight;
    /**
     * Vertical gap between the two grid rows and between the second row and the start button; it
     * is at least 17.
     */
    private int cellGap;

    private int topOffset;                                       // top offset of the world grid
    private int fontHeight;                                      // measured font height (fontId=4)
    private int fixedBarHeight = -1;                             // -1 = default message bar height; else fixed height used on the world grid
    private int rowGap;                                          // vertical gap between difficulty rows

    private int listTop;                                       // Y offset of the first difficulty row
    private int centerY;                                         // center Y of the world panel on the difficulty screen
    private int itemGap;                                         // vertical gap between choice rows
    private int leftMargin;                                          // left X of the choice rows

    // 1/2: world grid, 3/4: difficulty list, 5/6: choice list
    private int state;
    /**
     * Grid cell 0 to 3 in reading order (0 and 1 on the top row, 2 and 3 on the second) or 4 for
     * the start button; on the later steps it names the world whose entries are shown.
     */
    private int selectedIndex;
    /**
     * Entry within the world, 0 to 2.
     */
    private int subIndex;
    /**
     * Highlighted choice row, 0 to 2, copied into GameState.selectedChoice when a level is
     * launched.
     */
    private int choiceIndex;
    /**
     * Cell the cursor left when it moved down onto the start button; moving up from the button
     * restores it.
     */
    private int savedIndex;
    /**
     * Set when the world and entry were picked at random, so that Back from the choice list goes
     * to the grid rather than to the entry list.
     */
    private boolean randomStart;
    private int unlockMask;                                       // unlock bits of the selected world's three entries

    /**
     * Four slots per world: slot 0 holds the world name and slots 1 to 3 hold its entry names.
     */
    private String[] labels;
    private String startLabel;
    private String[] choiceLabels;
    private String currentLabel;

    /**
     * Scene ids indexed by world * 3 + entry, passed to switchTo on confirm.
     */
    private int[] levelIds;
    private String titleText;
    /**
     * Saved record for each choice row of the current world and entry, reloaded each time state 5
     * runs.
     */
    private int[] choiceValues;
    /**
     * Saved rank byte for each choice row; together with the record it decides whether a
     * speed-band frame is drawn.
     */
    private int[] choiceCounts;
    /**
     * Set only once a level has been launched, so that onHide loads the foreground for it.
     */
    private boolean confirmed;

    public LevelSetupScreen() {
        super(33);
    }

    /**
     * Resets sprite flags and frames, loads all strings, derives the layout from the screen size
     * and fills the level table; it leaves state at 1 so that the next render sets up the grid.
     */
    public final void update() {
        int i;
        this.screenWidth = GameState.screenWidth;
        this.screenHeight = GameState.screenHeight;
        GameState.arrowSprite.frame = 0;
        GameState.panelSprite.setFlag(1, false);
        GameState.panelSprite.setFlag(4, false);
        GameState.panelSprite.setFlag(2, false);
        GameState.panelSprite.setFlag(3, false);
        GameState.chipSprite.setFlag(4, false);
        GameState.chipSprite.setFlag(2, false);
        GameState.chipSprite.setFlag(3, false);
        GameState.panelSprite.frame = 0;
        this.labels = new String[16];
        this.labels[0] = GameState.resources.getString(49);
        this.labels[4] = GameState.resources.getString(50);
        this.labels[8] = GameState.resources.getString(51);
        this.labels[12] = GameState.resources.getString(52);
        this.startLabel = GameState.resources.getString(61);
        for (i = 0; i < 4; i++) {
            int shift = i * 3;
            // Each world has three unlock bits starting at bit i*3: bit 0 for the first entry, bit
            // 1 for the second, bit 2 for the third. For i=2 the shift is 6, and the entry names
            // come from strings 6, 7 and 8.
            int worldUnlocks = (SaveData.readShort(SaveData.unlockedGames) >> shift) & 7;
            // The first entry's name is shown whatever its bit says; a locked second or third
            // entry shows string 260 instead.
            this.labels[(i * 4) + 1] = GameState.resources.getString(shift);
            if ((worldUnlocks & 2) != 0) {
                labels[(i * 4) + 2] = GameState.resources.getString(shift + 1);
            } else {
                labels[(i * 4) + 2] = GameState.resources.getString(260);
            }
            if ((worldUnlocks & 4) != 0) {
                labels[(i * 4) + 3] = GameState.resources.getString(shift + 2);
            } else {
                labels[(i * 4) + 3] = GameState.resources.getString(260);
            }
        }
        this.titleText = GameState.resources.getString(60);
        this.choiceLabels = new String[3];
        for (int ix = 0; ix < 3; ix++) {
            choiceLabels[ix] = GameState.resources.getString(62 + ix);
        }
        this.state = 1;
        this.selectedIndex = 0;
        this.subIndex = 0;
        this.choiceIndex = 0;
        // Height left under the 53-pixel header and the message bar. The grid uses two 40-pixel
        // rows and a 20-pixel start button, 100 pixels in all, and four gaps share the rest, so an
        // avail of 200 gives a gap of (200-100)/4 = 25.
        int avail = (this.screenHeight - MessageBar.getDefaultHeight()) - 53;
        this.cellGap = (avail - 100) / 4;
        // When the screen is too short, the gap is fixed at 17 and the message bar gets a fixed
        // height on the grid, via fixedBarHeight, so the bar stays visible.
        if (this.cellGap <= 17) {
            // Bar height used on the grid when the gap is pinned; 168 is the grid's 100 pixels
            // plus four 17-pixel gaps.
            this.fixedBarHeight = (this.screenHeight - 53) - 168;
            this.cellGap = 17;
            this.topOffset = 8;
        } else {
            this.topOffset = this.cellGap;
        }
        // Three 12-pixel entry rows take 36 pixels and four gaps share the rest, so an avail of
        // 200 gives a row gap of 41.
        this.rowGap = (avail - 36) / 4;
        this.listTop = rowGap;
        // Middle of the free area below the header; the world panel is centred on it on the entry
        // screen.
        this.centerY = (avail >> 1) + 53;
        this.fontHeight = GameState.resources.setTextToOne(4);
        // Space for the choice screen after the header, 5 pixels, the title line, three 40-pixel
        // rows and a further 28 pixels; (raw - 8) / 5 splits what is left into five gaps, never
        // less than 3.
        int raw = ((((this.screenHeight - 53) - 5) - this.fontHeight) - 120) - 28;
        this.itemGap = (raw - 8) / 5;
        if (this.itemGap <= 3) {
            this.itemGap = 3;
        }
        // Centres the 180-pixel-wide choice rows; a 240-pixel screen gives 30.
        this.leftMargin = (this.screenWidth - 180) >> 1;
        this.levelIds = new int[12];
        for (i = 0; i < 11; i++) {
            levelIds[i] = -1;
        }
        // Entry 0 of world 0 uses scene 8, entry 0 of world 1 (index 3) uses scene 10, and so on;
        // confirm launches a level only when its id is above 0.
        levelIds[0] = 8;
        levelIds[1] = 17;
        levelIds[2] = 18;
        levelIds[3] = 10;
        levelIds[4] = 12;
        levelIds[5] = 7;
        levelIds[6] = 9;
        levelIds[7] = 15;
        levelIds[8] = 16;
        levelIds[9] = 11;
        levelIds[10] = 13;
        levelIds[11] = 14;
        this.confirmed = false;
        // Shows the title in the message bar and sets the touch button codes used while this
        // screen is up.
        MessageBar.showDialog(2, this.titleText);
        TouchButtons.setButtonCodes(-3, -2);
    }

    public final boolean isDone() {
        return false;
    }

    /**
     * Clears the sprite flags that update set. After a confirmed launch it also keys the digit and
     * foreground sprites to the chosen world; world 0 leaves the digit sprite untouched.
     */
    public final void onHide() {
        GameState.panelSprite.clearFlag(1);
        GameState.panelSprite.clearFlag(4);
        GameState.panelSprite.clearFlag(2);
        GameState.panelSprite.clearFlag(3);
        GameState.chipSprite.clearFlag(4);
        GameState.chipSprite.clearFlag(2);
        GameState.chipSprite.clearFlag(3);
        if (this.confirmed) {
            if (GameState.currentLevel + 1 != 1) {
                GameState.digitSprite.clearFlag(1);
                GameState.digitSprite.setFlag(GameState.currentLevel + 1, false);
            }
            // The foreground is loaded from resource 14 and given flag currentLevel + 1.
            GameState.foreground = (Sprite) GameState.resources.getObject(14);
            GameState.foreground.setFlag(GameState.currentLevel + 1, false);
        }
        System.gc();
        MessageBar.reset();
    }

    public final void onShow() {
    }

    public final void render(Graphics g) {
        HudPainter.drawLevelScreen(g);
        // Grid setup: the cursor returns to cell 0 each time the grid is entered, and a pinned bar
        // height is applied when the layout needed one.
        if (this.state == 1) {
            this.selectedIndex = 0;
            if (this.fixedBarHeight != -1) {
                MessageBar.setFixedHeight(fixedBarHeight);
            }
            if (!MessageBar.isIdle()) {
                MessageBar.show(this.titleText);
            } else {
                MessageBar.showDialog(2, this.titleText);
            }
            this.state = 2;
        }
        if (this.state == 2) {
            int y = topOffset + 53;
            int i = 0;
            while (i < 4) {
                int centerX;
                // Odd cells form the right column. Centres sit 54 pixels either side of
                // mid-screen, so a 320-pixel screen puts them at x 106 and 214, and the two
                // 72-pixel cells leave a 36-pixel gap between them.
                boolean rightSide = (i & 1) != 0;
                if (rightSide) {
                    centerX = (this.screenWidth >> 1) + 36 + 18;
                } else {
                    centerX = (this.screenWidth >> 1) - 36 - 18;
                }
                // The highlighted cell is filled, framed 2 pixels outside its edge and given
                // touchable arrows: down always, up only on the second row, and a side arrow
                // pointing to the other column.
                if (i == this.selectedIndex) {
                    g.setColor(HudPainter.blendColors(16089387, 16777215));
                    g.fillRect(centerX - 36, y, 72, 40);
                    g.setColor(0);
                    g.drawRect((centerX - 36) - 2, y - 2, 75, 43);
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, centerX, (y + 40) + 6 - 1, 0, 1, 8);
                    if (i >= 2) {
                        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, centerX, y - 6, 0, -1, 8);
                    }
                    if (rightSide) {
                        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 3, (centerX - 36) - 6, y + 20, -1, 0, 8);
                    } else {
                        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 2, centerX + 36 + 6, y + 20, 1, 0, 8);
                    }
                } else {
                    // Cells that are not highlighted draw the world's panel frame i + 1.
                    GameState.panelSprite.frame = i + 1;
                    GameState.panelSprite.drawFrame(g, 2, centerX, y, 0, 0, 0);
                    g.setColor(0);
                    g.drawRect(centerX - 36, y, 71, 39);
                }
                GameState.resources.drawText(4, 3, g, this.labels[i * 4], centerX, y + (((40 - this.fontHeight) >> 1) + 1), 17);
                // The first tap on a cell moves the highlight there; a tap with touchState 2 on
                // the cell already highlighted raises the confirm key for init to handle.
                if (TapRegion.hitTest(centerX - 36, y, 72, 40)) {
                    if (!(i == this.selectedIndex)) {
                        this.selectedIndex = i;
                    } else if (TapRegion.touchState == 2) {
                        KeyState.pressed[5] = true;
                    }
                    TapRegion.clearTouch();
                }
                // A row ends after each right-hand cell, so y steps down once per pair; after the
                // loop, y is where the start button goes.
                if (rightSide) {
                    y += 40 + cellGap;
                }
                i++;
            }
            // The start button, index 4, is 108 by 20 and centred; when highlighted it gets only
            // an up arrow.
            if (this.selectedIndex == 4) {
                g.setColor(HudPainter.blendColors(16089387, 16777215));
                g.fillRect((this.screenWidth >> 1) - 54, y, 108, 20);
                g.setColor(0);
                g.drawRect(((this.screenWidth >> 1) - 54) - 2, y - 2, 111, 23);
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, this.screenWidth >> 1, y - 6, 0, -1, 8);
            } else {
                GameState.panelSprite.frame = 0;
                GameState.panelSprite.drawFrame(g, 4, this.screenWidth >> 1, y, 0, 0, 0);
                g.setColor(0);
                g.drawRect((this.screenWidth >> 1) - 54, y, 107, 19);
            }
            GameState.resources.drawText(4, 3, g, this.startLabel, this.screenWidth >> 1, y + ((20 - this.fontHeight) >> 1), 17);
            if (TapRegion.hitTest((this.screenWidth >> 1) - 54, y, 108, 20)) {
                if (!(4 == this.selectedIndex)) {
                    this.selectedIndex = 4;
                } else if (TapRegion.touchState == 2) {
                    KeyState.pressed[5] = true;
                }
                TapRegion.clearTouch();
            }
        }
        // Entry-list setup: the cursor starts on the first entry and the world's three unlock bits
        // are cached. Message 59 is shown when all three bits are set, 217 otherwise.
        if (this.state == 3) {
            this.subIndex = 0;
            this.unlockMask = (SaveData.readShort(SaveData.unlockedGames) >> (this.selectedIndex * 3)) & 7;
            GameState.panelSprite.frame = this.selectedIndex + 1;
            GameState.chipSprite.frame = this.selectedIndex + 1;
            // Gives the bar back its default height, undoing the pin used on the grid.
            if (this.fixedBarHeight != -1) {
                MessageBar.setFixedHeight(MessageBar.getDefaultHeight());
            }
            if (!MessageBar.isIdle()) {
                MessageBar.show(GameState.resources.getString((this.unlockMask & 7) == 7 ? 59 : 217));
            } else {
                MessageBar.showDialog(2, GameState.resources.getString((this.unlockMask & 7) == 7 ? 59 : 217));
            }
            this.state = 4;
        }
        if (this.state == 4) {
            // The world panel is centred in the space left of the 150-pixel list, but when that
            // space is wide it sits 4 pixels left of the list instead. On a 240-pixel screen px is
            // 45, so it becomes 240 - 150 - 40 = 50, and the panel spans 14 to 86, just before the
            // list at 90.
            int px = (this.screenWidth - 150) / 2;
            if (px >= 34) {
                px = (this.screenWidth - 150) - 36 - 4;
            }
            GameState.panelSprite.drawFrame(g, 2, px, this.centerY - 20, 0, 0, 0);
            g.setColor(0);
            g.drawRect(px - 36, this.centerY - 20, 72, 40);
            GameState.resources.drawText(4, 3, g, this.labels[this.selectedIndex * 4], px, this.centerY - (this.fontHeight >> 1), 17);
            // Entry rows are 150 by 12 and end at the right edge of the screen; the first row sits
            // listTop below the header.
            int rowX = this.screenWidth - 150;
            int rowY = listTop + 53;
            int row = 0;
            while (row < 3) {
                if (row == this.subIndex) {
                    g.setColor(HudPainter.blendColors(16089387, 16777215));
                    g.fillRect(rowX, rowY, 150, 12);
                    g.setColor(0);
                    g.drawRect(rowX - 2, rowY - 2, 153, 15);
                } else {
                    GameState.chipSprite.frame = this.selectedIndex + 1;
                    GameState.chipSprite.drawFrame(g, 3, rowX + 75, rowY, 0, 0, 0);
                    g.setColor(0);
                    g.drawRect(rowX, rowY, 150, 12);
                }
                GameState.resources.drawText(4, 3, g, this.labels[(this.selectedIndex * 4) + 1 + row], rowX + 2, rowY + 6, 6);
                // A tap moves the highlight only onto an entry whose bit in unlockMask is set; a
                // confirming tap on the highlighted row raises key 5.
                if (TapRegion.hitTest(rowX, rowY, 150, 12)) {
                    if (!(row == this.subIndex)) {
                        if ((this.unlockMask & (1 << row)) != 0) {
                            this.subIndex = row;
                        }
                    } else if (TapRegion.touchState == 2) {
                        KeyState.pressed[5] = true;
                    }
                    TapRegion.clearTouch();
                }
                rowY += rowGap + 12;
                row++;
            }
            int arrowX = rowX + 75;
            // The up arrow appears above the first row when the cursor is not on it. The down
            // arrow sits below the third row (three 12-pixel rows and two gaps down) and appears
            // only when the next entry is unlocked.
            if (this.subIndex > 0) {
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, arrowX, (53 + listTop) - 6, 0, -1, 8);
            }
            if (this.subIndex < 2) {
                if ((this.unlockMask & (1 << (this.subIndex + 1))) != 0) {
                    HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, arrowX, (((53 + listTop) + 36) + (rowGap * 2)) + 6, 0, 1, 8);
                }
            }
        }
        // Choice-list setup: fixes the world and entry to be played and loads their saved records.
        if (this.state == 5) {
            this.choiceValues = new int[3];
            this.choiceCounts = new int[3];
            if (this.selectedIndex == 4) {
                // random pick among the unlocked entries
                this.randomStart = true;
                this.currentLabel = this.startLabel;
                // A world is drawn at random, then entries are drawn until one has its unlock bit
                // set; the loop ends only if the drawn world has at least one unlocked entry.
                this.selectedIndex = MathUtil.randomRange(0, 3);
                GameState.panelSprite.frame = this.selectedIndex + 1;
                GameState.chipSprite.frame = this.selectedIndex + 1;
                int worldUnlocks = (SaveData.readShort(SaveData.unlockedGames) >> (this.selectedIndex * 3)) & 7;
                do {
                    this.subIndex = MathUtil.randomRange(0, 2);
                } while ((worldUnlocks & (1 << this.subIndex)) == 0);
            } else {
                this.randomStart = false;
                this.currentLabel = this.labels[(this.selectedIndex * 4) + 1 + this.subIndex];
                // A picked entry restarts the choice highlight at 0; a random start keeps
                // choiceIndex as it was.
                choiceIndex = 0;
            }
            int i = 0;
            while (i < 3) {
                // Records are stored 3 per entry and 9 per world, so world 1, entry 2, choice 0 is
                // slot 9 + 6 + 0 = 15. The slot is scaled by intSize for the int table and used
                // directly for the byte table.
                choiceValues[i] = SaveData.readInt(SaveData.trainingRecords + (((this.selectedIndex * 3 * 3) + (this.subIndex * 3)) + i) * SaveData.intSize);
                choiceCounts[i] = SaveData.readByte(SaveData.trainingRanks + (((this.selectedIndex * 3 * 3) + (this.subIndex * 3)) + i));
                i++;
            }
            this.state = 6;
            MessageBar.reset();
        }
        if (this.state == 6) {
            GameState.resources.drawText(4, 3, g, this.currentLabel, this.screenWidth >> 1, 53 + this.itemGap, 17);
            int lx = this.leftMargin;
            // The first row starts 10 pixels below the title line, plus another itemGap when the
            // gap is above its minimum of 3; the up arrow sits in that space, and the rows start 6
            // pixels lower.
            int y = ((53 + this.itemGap) + this.fontHeight) + 3 + 6 + 1;
            if (this.itemGap > 3) {
                y += this.itemGap;
            }
            if (this.choiceIndex > 0) {
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, this.screenWidth >> 1, y, 0, -1, 8);
            }
            y += 6;
            int i = 0;
            while (i < 3) {
                if (i == this.choiceIndex) {
                    g.setColor(HudPainter.blendColors(16089387, 16777215));
                    g.fillRect(lx, y, 72, 40);
                } else {
                    GameState.panelSprite.drawFrame(g, 2, lx + 36, y, 0, 0, 0);
                }
                // Each row is 182 pixels wide: the 72-pixel label box, a middle frame and a right
                // frame. The saved value is right-aligned 5 pixels inside the right margin, which
                // mirrors leftMargin.
                GameState.panelSprite.drawFrame(g, 3, (lx + 72) + 18 + 1, y, 0, 0, 0);
                GameState.panelSprite.drawFrame(g, 2, (lx + 72) + 36 + 36 + 2, y, 0, 0, 0);
                GameState.resources.drawText(4, 3, g, this.choiceLabels[i], lx + 36, y + ((40 - this.fontHeight) >> 1), 17);
                GameState.resources.drawValue(4, 3, g, this.choiceValues[i], (this.screenWidth - lx) - 5, y + ((40 - this.fontHeight) >> 1), 24);
                // The speed-band frame appears only once the choice has a record or a rank; its
                // frame is 5 plus the band that Pacer.speedBand returns for the record.
                if (choiceValues[i] > 0 || choiceCounts[i] > 0) {
                    GameState.digitSprite.drawFrame(g, 5 + Pacer.speedBand(choiceValues[i]), this.screenWidth >> 1, y + 20, 0, 0, 0);
                }
                g.setColor(0);
                if (i == this.choiceIndex) {
                    g.drawRect(lx - 2, y - 2, 185, 43);
                } else {
                    g.drawRect(lx, y, 182, 40);
                }
                if (TapRegion.hitTest(lx, y, 182, 40)) {
                    if (!(i == this.choiceIndex)) {
                        this.choiceIndex = i;
                    } else if (TapRegion.touchState == 2) {
                        KeyState.pressed[5] = true;
                    }
                    TapRegion.clearTouch();
                }
                y += 40 + itemGap;
                i++;
            }
            // The down arrow sits 6 pixels below the last row; subtracting itemGap cancels the gap
            // added after that row.
            int btnY = (y - itemGap) + 6;
            if (this.choiceIndex < 2) {
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, this.screenWidth >> 1, btnY, 0, 1, 8);
            }
        }
        // The message bar and touch buttons are updated and drawn last, on top of every step.
        MessageBar.tick();
        MessageBar.paint(g);
        TouchButtons.paint(g);
    }

    /**
     * Handles keys for the step on screen. Each action ends with KeyState.clear, so one press is
     * acted on only once; two indexes of pressed tested together are alternative keys for the same
     * move.
     */
    public final void init() {
        switch (this.state) {
            case 0:
                // State 0 only moves to 1, so that the next render runs the grid setup.
                this.state = 1;
                return;
            case 2:
                if (KeyState.pressed[7]) {
                    SceneManager.game.goBack(true);
                    KeyState.clear();
                }
                // Down: cells 0 to 2 move two places (cell 2 lands on the start button) and cell 3
                // moves to 4, with the cell left behind kept in savedIndex. Sound 19 plays on a
                // move and 23 when no move is possible.
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (this.selectedIndex <= 2) {
                        this.savedIndex = this.selectedIndex;
                        this.selectedIndex += 2;
                        SoundManager.playSound(19);
                    } else if (this.selectedIndex == 3) {
                        this.savedIndex = this.selectedIndex;
                        this.selectedIndex++;
                        SoundManager.playSound(19);
                    } else {
                        SoundManager.playSound(23);
                    }
                    KeyState.clear();
                }
                // Up: the start button returns to savedIndex and the second row moves up two; the
                // top row cannot move.
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (this.selectedIndex == 4) {
                        this.selectedIndex = this.savedIndex;
                        SoundManager.playSound(19);
                    } else if (this.selectedIndex > 1) {
                        this.selectedIndex -= 2;
                        SoundManager.playSound(19);
                    } else {
                        SoundManager.playSound(23);
                    }
                    KeyState.clear();
                }
                // Right works only from the left column (even index) and left only from the right
                // column; the start button ignores both.
                if (KeyState.pressed[4] || KeyState.pressed[14]) {
                    if (this.selectedIndex != 4 && (this.selectedIndex & 1) == 0) {
                        this.selectedIndex++;
                        SoundManager.playSound(19);
                    } else {
                        SoundManager.playSound(23);
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[3] || KeyState.pressed[12]) {
                    if (this.selectedIndex != 4 && (this.selectedIndex & 1) != 0) {
                        this.selectedIndex--;
                        SoundManager.playSound(19);
                    } else {
                        SoundManager.playSound(23);
                    }
                    KeyState.clear();
                }
                // Confirm goes to the random setup (state 5) from the start button and to the
                // entry-list setup (state 3) otherwise.
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    if (this.selectedIndex == 4) {
                        this.state = 5;
                    } else {
                        this.state = 3;
                    }
                    SoundManager.playSound(16);
                    KeyState.clear();
                    return;
                }
                return;
            case 4:
                if (KeyState.pressed[7]) {
                    // Back returns to the grid setup, which puts the cursor back on cell 0.
                    this.state = 1;
                    KeyState.clear();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    this.state = 5;
                    SoundManager.playSound(16);
                    KeyState.clear();
                }
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    // Down advances only when the next entry's unlock bit is set; unlockMask holds
                    // just three bits, so the cursor cannot pass entry 2.
                    if (this.subIndex < 3 && (this.unlockMask & (1 << (this.subIndex + 1))) != 0) {
                        this.subIndex++;
                        SoundManager.playSound(19);
                    } else {
                        SoundManager.playSound(23);
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    this.subIndex--;
                    if (this.subIndex < 0) {
                        this.subIndex = 0;
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }
                    KeyState.clear();
                    return;
                }
                return;
            case 6:
                if (KeyState.pressed[7]) {
                    // Back from the choices goes to the grid after a random start, and otherwise
                    // to the entry list of the same world.
                    if (this.randomStart) {
                        this.state = 1;
                    } else {
                        this.state = 3;
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    this.choiceIndex++;
                    if (this.choiceIndex >= 3) {
                        this.choiceIndex = 2;
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    this.choiceIndex--;
                    if (this.choiceIndex < 0) {
                        this.choiceIndex = 0;
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    SoundManager.playSound(16);
                    // A level launches only if the id at world * 3 + entry is above 0; world 1,
                    // entry 0 gives index 3 and scene 10. The choice is then stored in GameState,
                    // CountdownTimer.start(1, 90) runs, the scene switches, sound stops, and
                    // confirmed tells onHide to load that world's foreground.
                    if (this.levelIds[(this.selectedIndex * 3) + this.subIndex] > 0) {
                        GameState.currentLevel = this.selectedIndex;
                        GameState.variant = this.subIndex;
                        GameState.gameMode = 1;
                        GameState.selectedChoice = this.choiceIndex;
                        CountdownTimer.start(1, 90);
                        SceneManager.game.switchTo(this.levelIds[(this.selectedIndex * 3) + this.subIndex], true, true);
                        SoundManager.stopSound();
                        this.confirmed = true;
                    }
                    KeyState.clear();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void onExit() {
    }
}
