/*
 * Runs a settings menu as a small state machine: render both draws the screen and moves it between
 * states, while enter2 reacts to the key flags in KeyState. Entering a list (states 1, 3 and 6)
 * lays out its rows to fit above the message box, shows a hint and switches to the matching
 * drawing state (2, 4 and 7). Taps caught while drawing either move the selection or set
 * KeyState.pressed[5], which the next enter2 call treats as confirm. The main list toggles flags,
 * opens the language list or the profile fields, or raises a reset confirmation (state 8). A
 * language change runs as state 5 over several frames and then returns to the language list.
 */
import javax.microedition.lcdui.Graphics;

public final class SettingsScreen2 extends GameScene {
    /**
     * Screen step. 1, 3 and 6 lay out the main, language and profile lists; 2, 4 and 7 draw those
     * lists and take input; 5 switches language; 8 shows the reset dialog over the main list.
     */
    private int state;
    private int screenWidth;
    private int screenHeight;
    /**
     * Vertical gap between rows, recomputed each time a list is entered and never below 3.
     */
    private int itemSpacing;
    /**
     * Space above the first row: equal to itemSpacing when rows fit, or 9 when the list is
     * crowded.
     */
    private int topPadding;
    /**
     * Vertical middle of the area between the 53-pixel header and the message box, used to place
     * the title.
     */
    private int panelY;
    private int lineHeight;
    /**
     * Height of font 2, added under each profile row to leave room for its value text.
     */
    private int barX;
    /**
     * Stays -1 until a crowded layout computes a lower limit for the message box. Once set it is
     * never reset, so every later layout passes it to MessageBox.setLimit.
     */
    private int bottomBarY;
    /**
     * Horizontal inset added to the rows' x position.
     */
    private int topBarY;
    private int selectedOption;
    private int selectedLevel;
    private int selectedField;
    /**
     * Frame counter for state 5, advanced by 10 per frame. Starting at 10 makes the first frame of
     * the first switch reset the overlay.
     */
    private int transitionStep;
    private String title;
    private String[] labels;
    private String[] hints;
    private boolean[] visible;
    private boolean[] editable;
    /**
     * Maps each displayed row to its index in labels and hints, so hidden entries leave no gap.
     */
    private byte[] visibleItems;
    /**
     * Suffixes appended to toggle rows; index 0 is shown when sound effects are on.
     */
    private String[] values;
    private String[] subLabels;
    private String[] subValues;
    
    public SettingsScreen2() {
        super(34);
        this.bottomBarY = -1;
        this.transitionStep = 10;
    }
    
    @Override
    public void update() {
        // Fixed screen metrics that all of the layout arithmetic below depends on.
        this.screenHeight = 298;
        this.screenWidth = 240;
        this.labels = new String[6];
        this.visible = new boolean[6];
        this.editable = new boolean[6];
        this.hints = new String[6];
        // labels and hints share indices: hints[i] is the message-box text for labels[i].
        this.labels[0] = GameState.resources.getString(28);
        this.labels[1] = GameState.resources.getString(27);
        this.labels[2] = GameState.resources.getString(31);
        this.labels[3] = GameState.resources.getString(32);
        this.labels[4] = GameState.resources.getString(34);
        this.labels[5] = GameState.resources.getString(42);
        this.hints[0] = GameState.resources.getString(148);
        this.hints[1] = GameState.resources.getString(43);
        this.hints[2] = GameState.resources.getString(44);
        this.hints[3] = GameState.resources.getString(45);
        this.hints[4] = GameState.resources.getString(46);
        this.hints[5] = GameState.resources.getString(47);
        this.subLabels = new String[3];
        this.subValues = new String[3];
        this.subLabels[0] = GameState.resources.getString(192);
        this.subLabels[1] = GameState.resources.getString(197);
        this.subLabels[2] = GameState.resources.getString(198);
        for (int i = 0; i < 6; ++i) {
            this.visible[i] = true;
            this.editable[i] = true;
        }
        // The language row is hidden unless there are at least two languages to choose from.
        if (LookupTables.orderTable.length < 2) {
            this.visible[4] = false;
        }
        // The music row is always hidden, so visibleItems never holds index 1.
        this.visible[1] = false;
        int itemCount = 0;
        // Counts the rows first so visibleItems can be sized exactly. For example, with three
        // languages the second loop fills it with {0, 2, 3, 4, 5}; with one language it fills it
        // with {0, 2, 3, 5}.
        for (int j = 0; j < this.labels.length; ++j) {
            if (this.visible[j]) {
                ++itemCount;
            }
        }
        this.visibleItems = new byte[itemCount];
        for (int j = 0, k = 0; j < this.labels.length; ++j) {
            if (this.visible[j]) {
                this.visibleItems[k++] = (byte)j;
            }
        }
        (this.values = new String[2])[0] = GameState.resources.getString(29);
        this.values[1] = GameState.resources.getString(30);
        GameState.fontTitle.offset = 0;
        GameState.fontMenu.offset = 0;
        this.lineHeight = GameState.resources.getFontHeight(4);
        this.barX = GameState.resources.getFontHeight(2);
        // The room for rows is 298 minus the message box, the 53-pixel header and a 2-pixel
        // margin, split into itemCount+1 equal gaps. For example, if getMaxHeight returned 60 with
        // 5 rows, totalHeight is 183, requiredHeight is 84 and itemSpacing is 99/6 = 16.
        int totalHeight = this.screenHeight - MessageBox.getMaxHeight() - 53 - 2;
        int requiredHeight = itemCount * 12 + 12 * 2;
        this.itemSpacing = (totalHeight - requiredHeight) / (itemCount + 1);
        // When the gaps would be 3 or less, the spacing is fixed at 3 and the message box is
        // limited to the space left below the list, but never less than one font-4 line plus 2.
        if (this.itemSpacing <= 3) {
            this.topPadding = 3 * 3;
            this.itemSpacing = 3;
            int totalItemHeight = itemCount * 12 + 12 * 2 + (itemCount + 1) * this.itemSpacing;
            this.bottomBarY = this.screenHeight - 53 - this.topPadding - totalItemHeight;
            if (this.bottomBarY < this.lineHeight + 2) {
                this.bottomBarY = this.lineHeight + 2;
            }
        }
        else {
            this.topPadding = this.itemSpacing;
        }
        // Half of the usable height below the 53-pixel header.
        this.panelY = (totalHeight >> 1) + 53;
        this.topBarY = 0;
        // The side margin is (240-150)>>1 = 45, so with this width the inset is always 3.
        if ((this.screenWidth - 150 >> 1) >= 18) {
            this.topBarY = 3;
        }
        this.title = "";
        // State 1 makes the first render lay out the main list and show its first hint.
        this.state = 1;
        InputHandler.setSoftKeys(-3, -2);
    }
    
    @Override
    public boolean isDone() {
        // Never reports completion; the screen is left only through Engine navigation in enter2.
        return false;
    }
    
    @Override
    public void handleInput() {
    }
    
    @Override
    public void resume2() {
        // Returning from the field editor goes back through state 6, so the profile values are
        // re-read from SaveData before they are drawn again.
        if (this.state == 7) {
            this.state = 6;
            InputHandler.setSoftKeys(-3, -2);
        }
    }
    
    @Override
    public void exit() {
    }
    
    @Override
    public void render(final Graphics g) {
        int count = 0;
        // The status icon, title box and title string are drawn in every state except the language
        // switch, which owns the whole frame.
        if (this.state != 5) {
            UiDrawer.drawStatusIcon(g);
            // With the fixed width and an inset of 3, this is 240 - 150 - 36 - 1 = 53.
            final int centerX = this.screenWidth - 150 - 18 * 2 - (this.topBarY >> 1);
            GameState.fontTitle.drawText(g, 2, centerX, this.panelY - 20, 0, 0, 0);
            g.setColor(0);
            g.drawRect(centerX - 18 * 2, this.panelY - 20, 18 * 4, 20 * 2);
            GameState.resources.drawText(4, 3, g, this.title, centerX, this.panelY, 3);
        }
        if (this.state == 1) {
            // Same layout arithmetic as update, repeated so that returning from a sub-list
            // restores the main list's spacing.
            this.itemSpacing = (this.screenHeight - MessageBox.getMaxHeight() - 53 - 2 - (this.visibleItems.length * 12 + 12 * 2)) / (this.visibleItems.length + 1);
            if (this.itemSpacing <= 3) {
                this.topPadding = 3 * 3;
                this.itemSpacing = 3;
                final int totalItemHeight = this.visibleItems.length * 12 + 12 * 2 + (this.visibleItems.length + 1) * this.itemSpacing;
                this.bottomBarY = this.screenHeight - 53 - this.topPadding - totalItemHeight;
                if (this.bottomBarY < this.lineHeight + 2) {
                    this.bottomBarY = this.lineHeight + 2;
                }
            }
            else {
                this.topPadding = this.itemSpacing;
            }
            // Re-entering the main list always puts the selection back on the first row.
            this.selectedOption = 0;
            if (this.bottomBarY != -1) {
                MessageBox.setLimit(this.bottomBarY);
            }
            // A hidden box is opened with showMessage; a box already on screen only has its text
            // replaced.
            if (MessageBox.isHidden()) {
                MessageBox.showMessage(2, this.hints[this.visibleItems[0]]);
            }
            else {
                MessageBox.showText(this.hints[this.visibleItems[0]]);
            }
            this.title = GameState.resources.getString(17);
            this.state = 2;
        }
        // State 8 still draws the main list so the reset dialog appears on top of it.
        if (this.state == 2 || this.state == 8) {
            // Rows start at x = 240 - 150 + 3 = 93, are 150 wide and 12 tall, and the first begins
            // 12 pixels below the padding under the header.
            int itemX = this.screenWidth - 150 + this.topBarY;
            int itemY = 53 + this.topPadding + 4 + 8;
            for (int i = 0; i < this.visibleItems.length; ++i) {
                // The selected row gets a blended fill plus an outline 2 pixels larger on every
                // side; other rows get a plain frame.
                if (i == this.selectedOption) {
                    g.setColor(UiDrawer.blendColor(16089387, 16777215));
                    g.fillRect(itemX, itemY, 150, 12);
                    g.setColor(0);
                    g.drawRect(itemX - 2, itemY - 2, 152 + 1, 12 + 2 + 1);
                }
                else {
                    GameState.fontMenu.offset = 0;
                    GameState.fontMenu.drawText(g, 3, itemX + 150 / 2, itemY, 0, 0, 0);
                    g.setColor(0);
                    g.drawRect(itemX, itemY, 150, 12);
                }
                String text = this.labels[this.visibleItems[i]];
                // Toggle rows show their current state as a suffix. The tutorial row picks
                // values[1] when its save byte is 1, which is the reverse of the sound row's
                // order.
                if (this.visibleItems[i] == 0) {
                    text = text + this.values[GameState.sfxEnabled ? 0 : 1];
                }
                if (this.visibleItems[i] == 1) {
                    text = text + this.values[GameState.musicEnabled ? 0 : 1];
                }
                if (this.visibleItems[i] == 2) {
                    text = text + this.values[(SaveData.saveBuffer[SaveData.tutorialIndex] == 1) ? 1 : 0];
                }
                GameState.resources.drawText(4, 3, g, text, itemX + 2, itemY + 6, 6);
                // Taps are read only in state 2, so the dialog in state 8 blocks row taps. Tapping
                // another row selects it and updates the hint; tapping the selected row raises
                // pressed[5], which enter2 handles as confirm.
                if (this.state == 2 && TouchInput.isTapped(itemX, itemY, 150, 12)) {
                    if (i == this.selectedOption) {
                        KeyState.pressed[5] = true;
                    }
                    else {
                        this.selectedOption = i;
                        MessageBox.showText(this.hints[this.visibleItems[this.selectedOption]]);
                    }
                    TouchInput.clear();
                }
                itemY += this.itemSpacing + 12;
            }
            // Steps itemY back from the next row's top to just below the last row, where the lower
            // arrow is placed.
            itemY -= this.itemSpacing;
            itemX += 150 / 2;
            // An arrow is drawn only when there is a row further in that direction, centred on the
            // rows at x = 168.
            if (this.selectedOption > 0) {
                UiDrawer.drawHitButton(GameState.fontSmall, g, 0, itemX, 53 + this.topPadding + 8, 0, -1, 8);
            }
            if (this.selectedOption < this.visibleItems.length - 1) {
                UiDrawer.drawHitButton(GameState.fontSmall, g, 1, itemX, itemY + 4, 0, 1, 8);
            }
        }
        if (this.state == 3) {
            // Lays out the language list with the same arithmetic as the main list, using one row
            // per entry in orderTable.
            this.itemSpacing = (this.screenHeight - MessageBox.getMaxHeight() - 53 - 2 - (LookupTables.orderTable.length * 12 + 12 * 2)) / (LookupTables.orderTable.length + 1);
            if (this.itemSpacing <= 3) {
                this.topPadding = 3 * 3;
                this.itemSpacing = 3;
                final int totalItemHeight = LookupTables.orderTable.length * 12 + 12 * 2 + (LookupTables.orderTable.length + 1) * this.itemSpacing;
                this.bottomBarY = this.screenHeight - 53 - this.topPadding - totalItemHeight;
                if (this.bottomBarY < this.lineHeight + 2) {
                    this.bottomBarY = this.lineHeight + 2;
                }
            }
            else {
                this.topPadding = this.itemSpacing;
            }
            // The language list always opens with its first entry selected, not the language
            // currently loaded.
            this.selectedLevel = 0;
            if (this.bottomBarY != -1) {
                MessageBox.setLimit(this.bottomBarY);
            }
            if (MessageBox.isHidden()) {
                MessageBox.showMessage(2, GameState.resources.getString(46));
            }
            else {
                MessageBox.showText(GameState.resources.getString(46));
            }
            this.title = GameState.resources.getString(34);
            this.state = 4;
        }
        if (this.state == 4) {
            int itemX = this.screenWidth - 150 + this.topBarY;
            int itemY = 53 + this.topPadding + 4 + 8;
            for (int i = 0; i < LookupTables.orderTable.length; ++i) {
                if (i == this.selectedLevel) {
                    g.setColor(UiDrawer.blendColor(16089387, 16777215));
                    g.fillRect(itemX, itemY, 150, 12);
                    g.setColor(0);
                    g.drawRect(itemX - 2, itemY - 2, 152 + 1, 12 + 2 + 1);
                }
                else {
                    GameState.fontMenu.offset = 0;
                    GameState.fontMenu.drawText(g, 3, itemX + 150 / 2, itemY, 0, 0, 0);
                    g.setColor(0);
                    g.drawRect(itemX, itemY, 150, 12);
                }
                // Language names are consecutive strings from 35; orderTable holds 1-based
                // language numbers in display order.
                final String text = GameState.resources.getString(35 + LookupTables.orderTable[i] - 1);
                GameState.resources.drawText(4, 3, g, text, itemX + 2, itemY + 6, 6);
                // Unlike the main list, taps here are not tied to a state check because state 4
                // has no overlay.
                if (TouchInput.isTapped(itemX, itemY, 150, 12)) {
                    if (i == this.selectedLevel) {
                        KeyState.pressed[5] = true;
                    }
                    else {
                        this.selectedLevel = i;
                    }
                    TouchInput.clear();
                }
                itemY += this.itemSpacing + 12;
            }
            itemY -= this.itemSpacing;
            itemX += 150 / 2;
            if (this.selectedLevel > 0) {
                UiDrawer.drawHitButton(GameState.fontSmall, g, 0, itemX, 53 + this.topPadding + 8, 0, -1, 8);
            }
            if (this.selectedLevel < LookupTables.orderTable.length - 1) {
                UiDrawer.drawHitButton(GameState.fontSmall, g, 1, itemX, itemY + 4, 0, 1, 8);
            }
        }
        if (this.state == 6) {
            // Each profile row takes 12 pixels plus a font-2 line for its value and 1 spare pixel.
            // Three rows give four gaps, hence the divisor 4.
            this.itemSpacing = (this.screenHeight - MessageBox.getMaxHeight() - 53 - 2 - (3 * (12 + this.barX + 1) + 12 * 2)) / 4;
            if (this.itemSpacing <= 3) {
                this.topPadding = 3 * 3;
                this.itemSpacing = 3;
                this.bottomBarY = this.screenHeight - 53 - this.topPadding - (3 * (12 + this.barX + 1) + 12 * 2 + 4 * this.itemSpacing);
                if (this.bottomBarY < this.lineHeight + 2) {
                    this.bottomBarY = this.lineHeight + 2;
                }
            }
            else {
                this.topPadding = this.itemSpacing;
            }
            this.selectedField = 0;
            if (this.bottomBarY != -1) {
                MessageBox.setLimit(this.bottomBarY);
            }
            if (MessageBox.isHidden()) {
                MessageBox.showMessage(2, GameState.resources.getString(45));
            }
            else {
                MessageBox.showText(GameState.resources.getString(45));
            }
            // The values are read from SaveData on each entry, so edits made on another screen
            // appear after resume2.
            final String name = SaveData.getString(SaveData.NAME_OFFSET);
            this.subValues[0] = name;
            // A difficulty byte of 0 shows string 190; any other value shows 191.
            this.subValues[1] = SaveData.getByte(SaveData.DIFFICULTY_OFFSET) == 0 ? GameState.resources.getString(190) : GameState.resources.getString(191);
            final short score = SaveData.getShort(SaveData.SCORE_OFFSET);
            final byte completedOrder = SaveData.getByte(SaveData.MUSIC_OFFSET);
            final byte completionPercent = SaveData.getByte(SaveData.SOUND_OFFSET);
            // Joins the two save bytes and the score with slashes into one display string.
            this.subValues[2] = completedOrder + "/" + completionPercent + "/" + score;
            this.title = GameState.resources.getString(33);
            this.state = 7;
        }
        if (this.state == 7) {
            int itemX = this.screenWidth - 150 + this.topBarY;
            int itemY = 53 + this.topPadding + 4 + 8;
            for (int i = 0; i < 3; ++i) {
                if (i == this.selectedField) {
                    g.setColor(UiDrawer.blendColor(16089387, 16777215));
                    g.fillRect(itemX, itemY, 150, 12);
                    g.setColor(0);
                    g.drawRect(itemX - 2, itemY - 2, 152 + 1, 12 + 2 + 1);
                }
                else {
                    GameState.fontMenu.offset = 0;
                    GameState.fontMenu.drawText(g, 3, itemX + 150 / 2, itemY, 0, 0, 0);
                    g.setColor(0);
                    g.drawRect(itemX, itemY, 150, 12);
                }
                GameState.resources.drawText(4, 3, g, this.subLabels[i], itemX + 2, itemY + 6, 6);
                // The value is drawn under its row near the right edge, at x = 237, in the extra
                // line reserved by the spacing above.
                GameState.resources.drawText(2, 1, g, this.subValues[i], this.screenWidth - 3, itemY + 12 + 3, 12);
                if (TouchInput.isTapped(itemX, itemY, 150, 12)) {
                    if (i == this.selectedField) {
                        KeyState.pressed[5] = true;
                    }
                    else {
                        this.selectedField = i;
                    }
                    TouchInput.clear();
                }
                itemY += this.itemSpacing + 12;
            }
            itemY -= this.itemSpacing;
            itemX += 150 / 2;
            // Moves below the value line of the last row so the lower arrow does not cover it.
            itemY += this.barX + 1;
            if (this.selectedField > 0) {
                UiDrawer.drawHitButton(GameState.fontSmall, g, 0, itemX, 53 + this.topPadding + 8, 0, -1, 8);
            }
            if (this.selectedField < 2) {
                UiDrawer.drawHitButton(GameState.fontSmall, g, 1, itemX, itemY + 4, 0, 1, 8);
            }
        }
        // Language switch runs over several frames behind the loading overlay
        if (this.state == 5) {
            // The switch runs over ten frames: the overlay is reset at step 10, the language loads
            // at step 40 and the strings are rebuilt at step 70.
            if (this.transitionStep == 10) {
                LoadingOverlay.reset();
                LoadingOverlay.setMessage(null);
            }
            if (this.transitionStep == 40) {
                // orderTable entries are 1-based while loadLanguage takes a 0-based index.
                GameState.resources.loadLanguage(LookupTables.orderTable[this.selectedLevel] - 1);
                LoadingOverlay.setMessage(GameState.resources.getString(155));
            }
            // All cached strings are re-fetched in the new language, and the choice is written to
            // the save and persisted right away.
            if (this.transitionStep == 70) {
                this.labels[0] = GameState.resources.getString(28);
                this.labels[1] = GameState.resources.getString(27);
                this.labels[2] = GameState.resources.getString(31);
                this.labels[3] = GameState.resources.getString(32);
                this.labels[4] = GameState.resources.getString(34);
                this.labels[5] = GameState.resources.getString(42);
                this.hints[0] = GameState.resources.getString(148);
                this.hints[1] = GameState.resources.getString(43);
                this.hints[2] = GameState.resources.getString(44);
                this.hints[3] = GameState.resources.getString(45);
                this.hints[4] = GameState.resources.getString(46);
                this.hints[5] = GameState.resources.getString(47);
                this.subLabels[0] = GameState.resources.getString(192);
                this.subLabels[1] = GameState.resources.getString(197);
                this.subLabels[2] = GameState.resources.getString(198);
                this.values[0] = GameState.resources.getString(29);
                this.values[1] = GameState.resources.getString(30);
                SaveData.setByte(SaveData.LANGUAGE_OFFSET, GameState.resources.languageIndex);
                SaveData.setByte(SaveData.LANGUAGE_SET_OFFSET, 1);
                SaveData.saveOrLoad(true);
            }
            LoadingOverlay.render(g, this.transitionStep);
            this.transitionStep += 10;
            // At 100 the screen returns to state 3, which lays out the language list again with
            // the new strings. The counter then restarts at 0, so later switches take one extra
            // frame before the reset at step 10.
            if (this.transitionStep >= 100) {
                this.transitionStep = 0;
                this.state = 3;
            }
        }
        // Advances and draws the message box and the soft keys on every frame except during the
        // language switch.
        if (this.state != 5) {
            MessageBox.tick();
            MessageBox.render(g);
            InputHandler.render(g);
        }
        // The dialog is drawn last so it sits above the list and the message box.
        if (this.state == 8) {
            UiDrawer.drawDialogFrame(g, GameState.resources.getString(178), GameState.resources.getString(149), GameState.resources.getString(150));
            // Shift binds looser than minus, so the left button starts at (240 - panelWidth) >> 1.
            // It covers half the panel and raises confirm; the right half, starting at x = 120,
            // raises back.
            if (TouchInput.isTapped(240 - UiDrawer.getPanelWidth() >> 1, UiDrawer.getPanelHeight() - 20, UiDrawer.getPanelWidth() >> 1, 20)) {
                KeyState.pressed[6] = true;
                TouchInput.clear();
            }
            if (TouchInput.isTapped(120, UiDrawer.getPanelHeight() - 20, UiDrawer.getPanelWidth() >> 1, 20)) {
                KeyState.pressed[7] = true;
                TouchInput.clear();
            }
        }
    }
    
    @Override
    public void enter2() {
        // Reads the key flags, which may come from real keys or from taps in render. Each handled
        // action clears KeyState so one press acts only once.
        switch (this.state) {
            case 0: {
                // State 0 only hands over to the main-list layout in render.
                this.state = 1;
                break;
            }
            case 2: {
                // Keys 2 and 16 move to the next row. The boundary sound 23 plays when already on
                // the last row; otherwise sound 19 plays.
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (this.selectedOption == this.visibleItems.length - 1) {
                        SoundPlayer2.play(18 + 5);
                    }
                    else {
                        SoundPlayer2.play(18 + 1);
                    }
                    ++this.selectedOption;
                    // Clamps after the increment, so moving past the end leaves the selection on
                    // the last row.
                    if (this.selectedOption >= this.visibleItems.length - 1) {
                        this.selectedOption = this.visibleItems.length - 1;
                    }
                    MessageBox.showText(this.hints[this.visibleItems[this.selectedOption]]);
                    KeyState.clear();
                }
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (this.selectedOption == 0) {
                        SoundPlayer2.play(18 + 5);
                    }
                    else {
                        SoundPlayer2.play(18 + 1);
                    }
                    --this.selectedOption;
                    if (this.selectedOption <= 0) {
                        this.selectedOption = 0;
                    }
                    MessageBox.showText(this.hints[this.visibleItems[this.selectedOption]]);
                    KeyState.clear();
                }
                // Dispatch uses the label index held in visibleItems, not the row number, so
                // hidden rows do not shift the cases.
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    switch (this.visibleItems[this.selectedOption]) {
                        case 0: {
                            // Every entry in editable is set true in update, so each toggle here
                            // takes effect.
                            if (this.editable[this.visibleItems[this.selectedOption]]) {
                                GameState.sfxEnabled = !GameState.sfxEnabled;
                            }
                            if (GameState.sfxEnabled) {
                                // When sound effects are turned on, a sound is played at once as a
                                // preview; when they are turned off, playback is stopped.
                                SoundPlayer2.play(0 + MathUtil.randomRange(0, 1));
                            }
                            else {
                                SoundPlayer2.stop();
                            }
                            break;
                        }
                        case 1: {
                            if (this.editable[this.visibleItems[this.selectedOption]]) {
                                GameState.musicEnabled = !GameState.musicEnabled;
                            }
                            SoundPlayer2.play(16);
                            break;
                        }
                        case 2: {
                            if (this.editable[this.visibleItems[this.selectedOption]]) {
                                // Flips the stored byte between 0 and 1 and saves it immediately
                                // rather than when the screen is left.
                                SaveData.saveBuffer[SaveData.tutorialIndex] = (byte)(1 - SaveData.saveBuffer[SaveData.tutorialIndex]);
                                SaveData.saveOrLoad(true);
                                SoundPlayer2.play(16);
                            }
                            else {
                                SoundPlayer2.play(18 + 5);
                            }
                            break;
                        }
                        case 3: {
                            if (this.editable[this.visibleItems[this.selectedOption]]) {
                                // State 6 is laid out by the next render, which reloads the
                                // profile values.
                                this.state = 6;
                                SoundPlayer2.play(16);
                            }
                            else {
                                SoundPlayer2.play(18 + 5);
                            }
                            break;
                        }
                        case 4: {
                            if (this.editable[this.visibleItems[this.selectedOption]]) {
                                // State 3 makes the next render lay out the language list.
                                this.state = 3;
                                SoundPlayer2.play(16);
                            }
                            else {
                                SoundPlayer2.play(18 + 5);
                            }
                            break;
                        }
                        case 5: {
                            if (this.editable[this.visibleItems[this.selectedOption]]) {
                                // State 8 keeps the main list on screen and adds the reset dialog.
                                this.state = 8;
                                SoundPlayer2.play(16);
                                break;
                            }
                            SoundPlayer2.play(18 + 5);
                            break;
                        }
                    }
                    KeyState.clear();
                }
                // Back leaves the settings screen through the engine.
                if (KeyState.pressed[7]) {
                    Engine.instance.navigate(false);
                    KeyState.clear();
                    break;
                }
                break;
            }
            case 4: {
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (this.selectedLevel == LookupTables.orderTable.length - 1) {
                        SoundPlayer2.play(18 + 5);
                    }
                    else {
                        SoundPlayer2.play(18 + 1);
                    }
                    ++this.selectedLevel;
                    // Clamped at the last language, as in the main list.
                    if (this.selectedLevel >= LookupTables.orderTable.length - 1) {
                        this.selectedLevel = LookupTables.orderTable.length - 1;
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (this.selectedLevel == 0) {
                        SoundPlayer2.play(18 + 5);
                    }
                    else {
                        SoundPlayer2.play(18 + 1);
                    }
                    --this.selectedLevel;
                    if (this.selectedLevel <= 0) {
                        this.selectedLevel = 0;
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    SoundPlayer2.play(16);
                    // Picking the language already loaded only plays the confirm sound and stays
                    // in the list.
                    if (GameState.resources.languageIndex != LookupTables.orderTable[this.selectedLevel] - 1) {
                        this.state = 5;
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[7]) {
                    // Back returns to the main list through state 1, which lays it out again and
                    // resets the selection.
                    this.state = 1;
                    KeyState.clear();
                    break;
                }
                break;
            }
            case 7: {
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (this.selectedField == 2) {
                        SoundPlayer2.play(18 + 5);
                    }
                    else {
                        SoundPlayer2.play(18 + 1);
                    }
                    ++this.selectedField;
                    if (this.selectedField >= 2) {
                        this.selectedField = 2;
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (this.selectedField == 0) {
                        SoundPlayer2.play(18 + 5);
                    }
                    else {
                        SoundPlayer2.play(18 + 1);
                    }
                    --this.selectedField;
                    if (this.selectedField <= 0) {
                        this.selectedField = 0;
                    }
                    KeyState.clear();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    SoundPlayer2.play(16);
                    // Each profile field maps to a parameter read by screen 21: the first field
                    // gives 0, the second 2 and the third 4.
                    switch (this.selectedField) {
                        case 0: {
                            Flow.param = 0;
                            break;
                        }
                        case 1: {
                            Flow.param = 2;
                            break;
                        }
                        case 2: {
                            Flow.param = 4;
                            break;
                        }
                    }
                    Flow.screenId = 21;
                    // The profile screen stays in state 7 while the other screen runs; resume2
                    // later moves it back to 6.
                    Engine.instance.navigate(5, false, false);
                    KeyState.clear();
                }
                if (KeyState.pressed[7]) {
                    this.state = 1;
                    KeyState.clear();
                    break;
                }
                break;
            }
            case 8: {
                // Cancel closes the dialog and lays out the main list again.
                if (KeyState.pressed[7]) {
                    this.state = 1;
                    KeyState.clear();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    // Confirm wipes the save data, writes it out and returns to the main list.
                    SaveData.resetAll(false);
                    SaveData.saveOrLoad(true);
                    this.state = 1;
                    KeyState.clear();
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public void reset() {
    }
}
