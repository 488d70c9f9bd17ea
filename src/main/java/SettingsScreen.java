/*
 * Runs an options menu as a scene. update builds the entry list and sizes the panel. render draws
 * whichever screen state is current and turns taps into key presses. enter2 reads those key
 * presses to move the selection, flip the sound settings, or open a help page or a confirmation
 * dialog. The state field links render and enter2: render moves state 0 to 1 and 2 to 3 after
 * setting the soft keys, while enter2 acts only in states 1, 3, 4, 5 and 6 and sends a cancel back
 * to 0. update must run before render or enter2, because both read the labels, activeItems and the
 * sizes it sets.
 */
import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends GameScene {
    /**
     * Frame used to draw each item's label, indexed by item number 0 to 7 rather than by list
     * position. Item 0 uses 2 and the others use 3.
     */
    private static final byte[] ITEM_ICON_FRAMES = {2, 3, 3, 3, 3, 3, 3, 3};
    // itemEnabled: shown in the list, itemVisible: selectable
    private boolean[] itemEnabled, itemVisible;
    /**
     * Item numbers of the shown entries, in display order. After update this is {1, 2, 3, 4, 6,
     * 7}. selectedIndex points into this array, and enter2 switches on the number stored there.
     */
    private byte[] activeItems;
    private String[] toggleLabels;
    /**
     * Position in activeItems. enter2 keeps it between 0 and activeItems.length - 1, and update
     * does not reset it.
     */
    private int selectedIndex;
    private int screenHeight, screenWidth;
    private int menuHeight, menuWidth;
    private int itemHeight, itemGap;
    // 0/1: menu, 2/3: text page, 4-6: confirmation dialogs
    private int state;
    /**
     * Progress value passed to drawWrapped on the help page. It grows while drawWrapped returns a
     * positive value, drops to 0 otherwise, and is reset each time the page opens.
     */
    private int blinkCounter;
    private String[] itemLabels;
    private String hintText;
    private BitmapFont font;

    public SettingsScreen() {
        super(35);
    }

    public final void update() {
        // build item labels
        itemLabels = new String[8];
        itemEnabled = new boolean[8];
        itemVisible = new boolean[8];
        itemLabels[1] = GameState.resources.getString(19);
        itemLabels[2] = GameState.resources.getString(21);
        itemLabels[3] = GameState.resources.getString(20);
        itemLabels[4] = GameState.resources.getString(28);
        itemLabels[5] = GameState.resources.getString(27);
        itemLabels[6] = GameState.resources.getString(22);
        itemLabels[7] = GameState.resources.getString(177);
        for (int k = 0; k < 8; k++) {
            itemEnabled[k] = true;
            itemVisible[k] = true;
        }
        itemEnabled[5] = false; // music not available
        // Slot 0 never gets a label and stays null, so it must be left out here, before any label
        // is measured or drawn.
        itemEnabled[0] = false;
        // count active items
        int count = 0;
        // Two passes: the first counts the enabled slots so activeItems is sized exactly, and the
        // second copies their numbers. With slots 0 and 5 off, this gives six entries.
        for (int k = 0; k < itemLabels.length; k++) {
            if (itemEnabled[k]) {
                count++;
            }
        }
        activeItems = new byte[count];
        int fill = 0;
        for (byte idx = 0; idx < itemLabels.length; idx++) {
            if (itemEnabled[idx]) {
                activeItems[fill++] = idx;
            }
        }
        // layout
        screenHeight = 298;
        screenWidth = 240;
        // The value from setFlagOn(4) is used as the height of one row. Font 4 is also the font
        // used to measure and draw the labels.
        itemHeight = GameState.resources.setFlagOn(4);
        // Two thirds of the 298-pixel height is 198, which is already above the floor of 110.
        menuHeight = screenHeight * 4 / 6;
        if (menuHeight < 110) {
            menuHeight = 110;
        }
        // Space left after the rows (each row is itemHeight + 2) and a fixed 24 pixels, split into
        // one more gap than there are rows. With six rows and a row height of 14: (198 - 6 * 16 -
        // 24) / 7 = 78 / 7 = 11.
        itemGap = (menuHeight - activeItems.length * (itemHeight + 2) - 24) / (activeItems.length + 1);
        // 240 * 4 / 6 = 160, which is above the floor of 100. The loop below may widen it.
        menuWidth = screenWidth * 4 / 6;
        if (menuWidth < 100) {
            menuWidth = 100;
        }
        // toggle labels
        toggleLabels = new String[2];
        toggleLabels[0] = GameState.resources.getString(29); // "On"
        toggleLabels[1] = GameState.resources.getString(30); // "Off"
        // ensure width fits items
        for (int k = 0; k < fill; k++) {
            int textWidth;
            // Toggle rows are measured with the second toggle label appended, the same text render
            // draws when that setting is off.
            if (activeItems[k] == 4 || activeItems[k] == 5) {
                // sound effects / music
                textWidth = GameState.resources.appendText(4, new StringBuffer().append(itemLabels[activeItems[k]]).append(" ").append(toggleLabels[1]).toString());
            } else {
                textWidth = GameState.resources.appendText(4, itemLabels[activeItems[k]]);
            }
            if (menuWidth - 14 < textWidth + 2) {
                menuWidth = textWidth + 2 + 14;
            }
        }
        // Fetched only on the first update; later calls keep the same object.
        if (font == null) {
            font = (BitmapFont) GameState.resources.getResource(11);
        }
        // Help text is chosen by difficulty and language: string 130 + difficultyLevel * 3 +
        // languageIndex. For example, level 1 with language 2 reads string 135.
        hintText = GameState.resources.getString(130 + GameState.difficultyLevel * 3 + GameState.languageIndex);
        // Starting at 0 makes the next render set the menu soft keys before it draws.
        state = 0;
        SoundPlayer2.setMuted(false);
    }

    /**
     * Always false, so the scene never reports itself finished; it is left only through the
     * Engine.app calls in enter2.
     */
    public final boolean isDone() {
        return false;
    }

    public final void handleInput() {}

    public final void resume2() {
    }

    public final void exit() {
    }

    public final void render(Graphics graphics) {
        int top;
        // Centres the panel horizontally, because >> binds more loosely than -. At the 160 minimum
        // width this gives (240 - 160) / 2 = 40.
        int left = screenWidth - menuWidth >> 1;

        // States 0 and 2 last one frame each: they set the soft keys once and then fall through
        // into the matching drawing state in the same call.
        if (state == 0) {
            InputHandler.setSoftKeys(-3, -2);
            state = 1;
        }
        if (state == 1) {
            UiDrawer.fillFramedRect(graphics, left, screenHeight - menuHeight >> 1, menuWidth, menuHeight);
            // The up arrow is drawn only when there is an entry above the selection, 4 pixels
            // above the first row.
            if (selectedIndex > 0) {
                UiDrawer.drawHitButton(GameState.fontSmall, graphics, 0, screenWidth >> 1, (screenHeight - menuHeight >> 1) + 2 + itemGap + 8, 0, -1, 8);
            }
            top = (screenHeight - menuHeight >> 1) + 2 + itemGap + 8 + 4;
            graphics.setColor(12632256);
            for (int j = 0; j < activeItems.length; j++) {
                // The selected row gets a blended fill and a black outline 2 pixels outside it.
                // Other rows get the plain fill colour.
                if (selectedIndex == j) {
                    graphics.setColor(UiDrawer.blendColor(16089387, 16777215));
                    graphics.fillRect(left + 7, top, menuWidth - 14, itemHeight + 2);
                    graphics.setColor(0);
                    graphics.drawRect(left + 7 - 2, top - 2, menuWidth - 14 + 3, itemHeight + 2 + 3);
                } else {
                    graphics.setColor(12632256);
                    graphics.fillRect(left + 7, top, menuWidth - 14, itemHeight + 2);
                }
                String text = itemLabels[activeItems[j]];
                // Only the toggle rows show their current state, using the first toggle label when
                // the flag is true and the second when it is false.
                if (activeItems[j] == 4) {
                    text = new StringBuffer().append(text).append(" ").append(toggleLabels[GameState.sfxEnabled ? 0 : 1]).toString();
                }
                if (activeItems[j] == 5) {
                    text = new StringBuffer().append(text).append(" ").append(toggleLabels[GameState.musicEnabled ? 0 : 1]).toString();
                }
                GameState.resources.drawString(4, ITEM_ICON_FRAMES[activeItems[j]], graphics, text, screenWidth >> 1, top + 1, 17);
                // A tap on an unselected row only selects it. A tap on the row that is already
                // selected sets key 5, which enter2 treats as activating that row.
                if (TouchInput.isTapped(left + 7, top, menuWidth - 14, itemHeight + 2)) {
                    if (j == selectedIndex) {
                        KeyState.pressed[5] = true;
                    } else {
                        selectedIndex = j;
                    }
                    TouchInput.clear();
                }
                top += itemGap + itemHeight + 2;
            }
            // Subtracting the trailing gap gives the bottom of the last row, and the down arrow
            // sits 4 pixels below it.
            int arrowY = top - itemGap;
            arrowY += 4;
            if (selectedIndex < activeItems.length - 1) {
                UiDrawer.drawHitButton(GameState.fontSmall, graphics, 1, screenWidth >> 1, arrowY, 0, 1, 8);
            }
            InputHandler.drawSoftKeys(graphics);
        }
        if (state == 2) {
            InputHandler.setSoftKeys(-5, -2);
            blinkCounter = 0;
            state = 3;
        }
        if (state == 3) {
            UiDrawer.fillFramedRect(graphics, left, screenHeight - menuHeight >> 1, menuWidth, menuHeight);
            // The wrapped help text is drawn at 120, 149, half the screen width and height, and
            // fits within the panel size less small margins.
            if (GameState.resources.drawWrapped(2, 1, graphics, hintText, 120, 149, menuWidth - 7, menuHeight - 10, blinkCounter, true) > 0) {
                blinkCounter++;
            } else {
                blinkCounter = 0;
            }
            InputHandler.drawSoftKeys(graphics);
        }
        // All three confirmation states draw the same dialog with the same strings. Only enter2
        // tells them apart: state 4 quits, 5 goes to screen 19, and 6 sets nextScreenId to 23 and
        // goes back.
        if (state == 4 || state == 5 || state == 6) {
            UiDrawer.fillFramedRect(graphics, left, screenHeight - menuHeight >> 1, menuWidth, menuHeight);
            UiDrawer.drawDialogFrame(graphics, GameState.resources.getString(178), GameState.resources.getString(149), GameState.resources.getString(150));
            // The left half of the dialog's bottom 20-pixel strip, ending at x 120, maps to key 6,
            // which enter2 treats as confirm. The right half, starting at 120, maps to key 7,
            // which cancels.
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

    /**
     * Handles keys for the current state. States 0 and 2 have no case here, so presses arriving
     * before render has moved past them are ignored.
     */
    public final void enter2() {
        switch (state) {
            case 1:
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    // Moving down from the last entry plays sound 23 instead of 19 and clamps the
                    // index. With six entries, selectedIndex 5 becomes 6 and then goes back to 5.
                    // Moving up works the same way at 0.
                    if (selectedIndex == activeItems.length - 1) {
                        SoundPlayer2.playSound(23);
                    } else {
                        SoundPlayer2.playSound(19);
                    }
                    selectedIndex++;
                    if (selectedIndex >= activeItems.length - 1) {
                        selectedIndex = activeItems.length - 1;
                    }
                    KeyState.consume();
                }
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (selectedIndex == 0) {
                        SoundPlayer2.playSound(23);
                    } else {
                        SoundPlayer2.playSound(19);
                    }
                    selectedIndex--;
                    if (selectedIndex <= 0) {
                        selectedIndex = 0;
                    }
                    KeyState.consume();
                }
                // Keys 6, 5 and 13 all activate the selected entry. The switch is on the item
                // number stored in activeItems, not on the list position.
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    switch (activeItems[selectedIndex]) {
                        // Item 1 leaves the screen through goBack and then calls setMusic(false),
                        // the same as key 7 below.
                        case 1:
                            if (itemVisible[activeItems[selectedIndex]]) {
                                Engine.app.goBack(true);
                                SoundPlayer2.setMusic(false);
                            } else {
                                SoundPlayer2.playSound(23);
                            }
                            break;
                        // Items 2, 3 and 7 open confirmation states 6, 5 and 4, which render draws
                        // at once. Item 6 opens state 2, which render turns into the help page on
                        // the next frame.
                        case 2:
                            if (itemVisible[activeItems[selectedIndex]]) {
                                state = 6;
                                SoundPlayer2.playSound(16);
                            } else {
                                SoundPlayer2.playSound(23);
                            }
                            break;
                        case 3:
                            if (itemVisible[activeItems[selectedIndex]]) {
                                state = 5;
                                SoundPlayer2.playSound(16);
                            } else {
                                SoundPlayer2.playSound(23);
                            }
                            break;
                        case 4:
                            if (itemVisible[activeItems[selectedIndex]]) {
                                // Flips the flag that render reads to choose the label for this
                                // row.
                                GameState.sfxEnabled = GameState.sfxEnabled ? false : true;
                                SoundPlayer2.playSound(16);
                            } else {
                                SoundPlayer2.playSound(23);
                            }
                            break;
                        case 5:
                            if (itemVisible[activeItems[selectedIndex]]) {
                                GameState.musicEnabled = GameState.musicEnabled ? false : true;
                                SoundPlayer2.playSound(16);
                            } else {
                                SoundPlayer2.playSound(23);
                            }
                            break;
                        case 6:
                            if (itemVisible[activeItems[selectedIndex]]) {
                                state = 2;
                                SoundPlayer2.playSound(16);
                            } else {
                                SoundPlayer2.playSound(23);
                            }
                            break;
                        case 7:
                            if (itemVisible[activeItems[selectedIndex]]) {
                                state = 4;
                                SoundPlayer2.playSound(16);
                            } else {
                                SoundPlayer2.playSound(23);
                            }
                            break;
                    }
                    KeyState.consume();
                }
                if (KeyState.pressed[7]) {
                    Engine.app.goBack(true);
                    SoundPlayer2.setMusic(false);
                    KeyState.consume();
                }
                break;
            case 3:
                // On the help page, key 7 returns to state 0, so the next render restores the menu
                // soft keys.
                if (KeyState.pressed[7]) {
                    state = 0;
                    KeyState.consume();
                    break;
                }
                break;
            case 4:
                // In each dialog, key 7 cancels back to the menu. Key 6 or 5 confirms, which in
                // this state quits the application.
                if (KeyState.pressed[7]) {
                    state = 0;
                    KeyState.consume();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    Engine.app.quit();
                    KeyState.consume();
                    break;
                }
                break;
            case 5:
                if (KeyState.pressed[7]) {
                    state = 0;
                    KeyState.consume();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    // Confirming in state 5 moves to screen 19.
                    Engine.app.goTo(19, true, true);
                    KeyState.consume();
                    break;
                }
                break;
            case 6:
                if (KeyState.pressed[7]) {
                    state = 0;
                    KeyState.consume();
                }
                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    // Confirming in state 6 stores 23 in nextScreenId before going back.
                    GameState.nextScreenId = 23;
                    Engine.app.goBack(true);
                    KeyState.consume();
                    break;
                }
                break;
        }
    }

    public final void reset() {
    }
}
