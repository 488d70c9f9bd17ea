/*
 * Runs an options menu as a state machine held in state. 1 lays out the main list, 2 shows it, 3
 * and 4 set up and show the language list, 5 loads a language pack, 6 and 7 set up and show the
 * profile rows, and 8 asks to confirm a save reset. update() calls show() to build the strings and
 * enter state 1. render() draws and also advances the setup states: 1 goes to 2, 3 to 4, 6 to 7,
 * and 5 runs frame by frame until it reaches 3. init() reads KeyState to move selections and
 * change state. Taps found in render() are turned into KeyState presses, which init() then
 * consumes.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen4 extends Panel {
    /**
     * 0 before show(); init() moves 0 to 1. The states from 1 to 8 are described at the top.
     */
    private int state;
    /**
     * Screen width, copied in show(). The lists are right-aligned against it.
     */
    private int hudX;
    /**
     * Screen height, copied in show(). It is the basis of every vertical layout.
     */
    private int hudY;
    private int selectedIndex;
    private int selectedLangIndex;
    private int selectedAboutIndex;
    /**
     * Progress of the language-loading sequence, in steps of 10. It is reset to 0 once the
     * sequence reaches 100.
     */
    private int loadingAnimCounter;
    /**
     * Vertical gap between list rows. It is recomputed each time a list is entered.
     */
    private int itemSpacing;
    private int boxHeight;
    /**
     * Vertical centre of the info box drawn left of the list.
     */
    private int menuStartY;
    private int largeFontHeight;
    private int menuPadding;
    /**
     * -1 means the message bar keeps its default height. Any other value is passed to
     * MessageBar.setFixedHeight.
     */
    private int infoTextY = -1;
    /**
     * Either 0 or 3. It is added to the list x and halved for the info box.
     */
    private int menuMargin;
    private String infoText;
    private String[] menuNames;
    private String[] menuActions;
    private boolean[] menuShow;
    private boolean[] menuEnable;
    /**
     * Visible row to entry id. Its length is the number of rows shown in the main list.
     */
    private byte[] menuIndex;
    /**
     * Index 0 is the label for an enabled option, and index 1 is the label for a disabled one.
     */
    private String[] onoffString;
    private String[] aboutLabels;
    private String[] aboutText;

    public MenuScreen4() {
        super(34);
        // Starting at 10 means the first loading frame immediately hits the LoadingOverlay.init()
        // step.
        loadingAnimCounter = 10;
    }

    /**
     * Returning to this screen while the profile rows are up drops back to state 6. render() then
     * calls showAbout() again, which re-reads the saved values.
     */
    public final void onShow() {
        if (state == 7) {
            state = 6;
            TouchButtons.setButtonCodes(-3, -2);
        }
    }

    /**
     * Loads all menu strings, decides which entries are visible, computes the layout, and enters
     * state 1. The next render() therefore runs scroll().
     */
    private void show() {
        hudY = GameState.screenHeight;
        hudX = GameState.screenWidth;
        menuNames = new String[6];
        menuShow = new boolean[6];
        menuEnable = new boolean[6];
        menuActions = new String[6];
        menuNames[0] = GameState.resources.getString(28);
        menuNames[1] = GameState.resources.getString(27);
        menuNames[2] = GameState.resources.getString(31);
        menuNames[3] = GameState.resources.getString(32);
        menuNames[4] = GameState.resources.getString(34);
        menuNames[5] = GameState.resources.getString(42);
        menuActions[0] = GameState.resources.getString(222);
        menuActions[1] = GameState.resources.getString(43);
        menuActions[2] = GameState.resources.getString(44);
        menuActions[3] = GameState.resources.getString(45);
        menuActions[4] = GameState.resources.getString(46);
        menuActions[5] = GameState.resources.getString(47);
        aboutLabels = new String[3];
        aboutText = new String[3];
        aboutLabels[0] = GameState.resources.getString(268);
        aboutLabels[1] = GameState.resources.getString(273);
        aboutLabels[2] = GameState.resources.getString(274);
        int index;
        int counter;
        // Every entry starts visible and enabled. Only the visibility of entries 4 and 1 is
        // changed below.
        for (index = 0; index < 6; ++index) {
            menuShow[index] = true;
            menuEnable[index] = true;
        }

        // The language entry is dropped when sequenceA offers fewer than two choices.
        if (IdTables.sequenceA.length < 2) {
            menuShow[4] = false;
        }

        // the second entry is never listed
        menuShow[1] = false;

        // First count the visible entries, then fill menuIndex in order. With entry 1 hidden and
        // the rest shown, menuIndex becomes {0,2,3,4,5} and has length 5.
        counter = 0;

        for (index = 0; index < menuNames.length; ++index) {
            if (menuShow[index]) {
                ++counter;
            }
        }

        menuIndex = new byte[counter];
        counter = 0;

        for (int byteIndex = 0; byteIndex < menuNames.length; ++byteIndex) {
            if (menuShow[byteIndex]) {
                menuIndex[counter++] = (byte) byteIndex;
            }
        }

        onoffString = new String[2];
        onoffString[0] = GameState.resources.getString(29);
        onoffString[1] = GameState.resources.getString(30);
        GameState.panelSprite.frame = 0;
        GameState.chipSprite.frame = 0;

        largeFontHeight = GameState.resources.setTextToOne(4);
        menuPadding = GameState.resources.setTextToOne(2);
        // The list area is the screen height minus the message bar, the 53-pixel top offset, and 2
        // more pixels. Each row takes 12 pixels plus 24 overall, and the rest is split into
        // length+1 gaps. Example: with hudY 320 and a bar of 50, menuAreaH is 215. Five rows give
        // a menuH of 84, so the spacing is (215-84)/6 = 21.
        int menuAreaH = hudY - MessageBar.getDefaultHeight() - 53 - 2;
        int menuH = menuIndex.length * 12 + 24;
        itemSpacing = (menuAreaH - menuH) / (menuIndex.length + 1);

        // Cramped screens clamp the gap to 3 and the top box to 9, and pin the message bar above
        // the list. Example: with hudY 160 and a bar of 50, the spacing is -29/6 = -4. totalH is
        // then 9+84+18 = 111, so infoTextY is -4, which is raised to largeFontHeight+2.
        if (itemSpacing <= 3) {
            boxHeight = 9;
            itemSpacing = 3;
            int totalH = boxHeight + menuH + (menuIndex.length + 1) * itemSpacing;
            infoTextY = hudY - 53 - totalH;
            if (infoTextY < largeFontHeight + 2) {
                infoTextY = largeFontHeight + 2;
            }
        } else {
            boxHeight = itemSpacing;
        }

        menuStartY = (menuAreaH >> 1) + 53;
        menuMargin = 0;
        // Parsed as ((hudX-150)>>1) >= 18. The margin of 3 therefore applies from a width of 186
        // upwards.
        if (hudX - 150 >> 1 >= 18) {
            menuMargin = 3;
        }

        infoText = "";
        state = 1;
        TouchButtons.setButtonCodes(-3, -2);
    }

    /**
     * Recomputes the main list layout and enters state 2 with the first row selected. It resets
     * the fixed bar height and infoTextY first, so a pinned height from another list does not
     * carry over.
     */
    private void scroll() {
        int menuAreaH = hudY - MessageBar.getDefaultHeight() - 53 - 2;
        MessageBar.setFixedHeight(-1);
        infoTextY = -1;
        int menuH = menuIndex.length * 12 + 24;
        itemSpacing = (menuAreaH - menuH) / (menuIndex.length + 1);

        if (itemSpacing <= 3) {
            boxHeight = 9;
            itemSpacing = 3;
            int totalH = boxHeight + menuH + (menuIndex.length + 1) * itemSpacing;
            infoTextY = hudY - 53 - totalH;
            if (infoTextY < largeFontHeight + 2) {
                infoTextY = largeFontHeight + 2;
            }
        } else {
            boxHeight = itemSpacing;
        }

        selectedIndex = 0;
        if (infoTextY != -1) {
            MessageBar.setFixedHeight(infoTextY);
        }

        // An idle bar is opened as a dialog with style 2. A bar already showing only has its text
        // replaced.
        if (MessageBar.isIdle()) {
            MessageBar.showDialog(2, menuActions[menuIndex[0]]);
        } else {
            MessageBar.show(menuActions[menuIndex[0]]);
        }

        infoText = GameState.resources.getString(17);
        state = 2;
    }

    /**
     * Uses the same layout rule as the main list, with one row per sequenceA entry. infoTextY is
     * not reset here, so a roomy layout keeps whatever value is already stored.
     */
    private void showLanguage() {
        int menuAreaH = hudY - MessageBar.getDefaultHeight() - 53 - 2;
        int menuH = IdTables.sequenceA.length * 12 + 24;
        itemSpacing = (menuAreaH - menuH) / (IdTables.sequenceA.length + 1);

        if (itemSpacing <= 3) {
            boxHeight = 9;
            itemSpacing = 3;
            int totalH = boxHeight + menuH + (IdTables.sequenceA.length + 1) * itemSpacing;
            infoTextY = hudY - 53 - totalH;
            if (infoTextY < largeFontHeight + 2) {
                infoTextY = largeFontHeight + 2;
            }
        } else {
            boxHeight = itemSpacing;
        }

        // The highlight starts on the first language, not on the one currently loaded.
        selectedLangIndex = 0;
        if (infoTextY != -1) {
            MessageBar.setFixedHeight(infoTextY);
        }

        if (MessageBar.isIdle()) {
            MessageBar.showDialog(2, GameState.resources.getString(46));
        } else {
            MessageBar.show(GameState.resources.getString(46));
        }

        infoText = GameState.resources.getString(34);
        state = 4;
    }

    /**
     * Rows are 150×12 and right-aligned at hudX-150+margin, starting 12 pixels below the top box.
     * The selected row is filled and outlined two pixels outside itself. Other rows get the chip
     * sprite and a plain outline.
     */
    private void drawLanguage(Graphics g) {
        int drawX = hudX - 150 + menuMargin;
        int drawY = 53 + boxHeight + 4 + 8;

        for (int i = 0; i < IdTables.sequenceA.length; ++i) {
            if (i == selectedLangIndex) {
                g.setColor(HudPainter.blendColors(16089387, 16777215));
                g.fillRect(drawX, drawY, 150, 12);
                g.setColor(0);
                g.drawRect(drawX - 2, drawY - 2, 153, 15);
            } else {
                GameState.chipSprite.frame = 0;
                GameState.chipSprite.drawFrame(g, 3, drawX + 75, drawY, 0, 0, 0);
                g.setColor(0);
                g.drawRect(drawX, drawY, 150, 12);
            }

            // sequenceA holds 1-based language numbers. Value 1 names string 35, and the same
            // value minus 1 is the pack index that loading uses.
            String name = GameState.resources.getString(35 + IdTables.sequenceA[i] - 1);
            GameState.resources.drawText(4, 3, g, name, drawX + 2, drawY + 6, 6);
            // Tapping the selected row in touch state 2 becomes key 5 for init(), which confirms
            // it. Tapping another row only selects it. The touch is cleared so no later row sees
            // it too.
            if (TapRegion.hitTest(drawX, drawY, 150, 12)) {
                if (i == selectedLangIndex) {
                    if (TapRegion.touchState == 2) {
                        KeyState.pressed[5] = true;
                    }
                } else {
                    selectedLangIndex = i;
                }
                TapRegion.clearTouch();
            }

            drawY += itemSpacing + 12;
        }

        // After the loop drawY is one gap past the last row, so removing the gap leaves the bottom
        // edge of the last row. The down arrow sits 4 pixels below it, and the up arrow 4 pixels
        // above the first row.
        drawY -= itemSpacing;
        int btnX = drawX + 75;
        if (selectedLangIndex > 0) {
            HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, btnX, 53 + boxHeight + 8, 0, -1, 8);
        }

        if (selectedLangIndex < IdTables.sequenceA.length - 1) {
            HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, btnX, drawY + 4, 0, 1, 8);
        }

    }

    /**
     * Lays out three profile rows, each 12+menuPadding+1 pixels tall with four gaps. It then loads
     * the player name, the difficulty label and the birth date from SaveData, and enters state 7.
     * Example: a menuPadding of 10 gives a menuH of 3×23+24 = 93.
     */
    private void showAbout() {
        int menuAreaH = hudY - MessageBar.getDefaultHeight() - 53 - 2;
        int menuH = 3 * (12 + menuPadding + 1) + 24;
        itemSpacing = (menuAreaH - menuH) / 4;

        if (itemSpacing <= 3) {
            boxHeight = 9;
            itemSpacing = 3;
            infoTextY = hudY - 53 - boxHeight - (menuH + 4 * itemSpacing);
            if (infoTextY < largeFontHeight + 2) {
                infoTextY = largeFontHeight + 2;
            }
        } else {
            boxHeight = itemSpacing;
        }

        selectedAboutIndex = 0;
        if (infoTextY != -1) {
            MessageBar.setFixedHeight(infoTextY);
        }

        if (MessageBar.isIdle()) {
            MessageBar.showDialog(2, GameState.resources.getString(45));
        } else {
            MessageBar.show(GameState.resources.getString(45));
        }

        aboutText[0] = SaveData.readString(SaveData.playerName);
        // A stored difficulty of 0 shows string 266. Any other value shows string 267.
        aboutText[1] = SaveData.readByte(SaveData.difficulty) == 0 ? GameState.resources.getString(266) : GameState.resources.getString(267);

        // The third row joins the two bytes and the short as month/day/year with no zero padding.
        short year = SaveData.readShort(SaveData.birthYear);
        byte month = SaveData.readByte(SaveData.birthMonth);
        byte day = SaveData.readByte(SaveData.birthDay);
        aboutText[2] = new StringBuffer().append(month).append("/").append(day).append("/").append(year).toString();
        infoText = GameState.resources.getString(33);
        state = 7;
    }

    /**
     * Each profile row shows its label inside the box and its value in font 2 under the row,
     * anchored near the right screen edge. The row step therefore includes menuPadding.
     */
    private void drawAbout(Graphics g) {
        int drawX = hudX - 150 + menuMargin;
        int drawY = 53 + boxHeight + 4 + 8;

        for (int row = 0; row < 3; ++row) {
            if (row == selectedAboutIndex) {
                g.setColor(HudPainter.blendColors(16089387, 16777215));
                g.fillRect(drawX, drawY, 150, 12);
                g.setColor(0);
                g.drawRect(drawX - 2, drawY - 2, 153, 15);
            } else {
                GameState.chipSprite.frame = 0;
                GameState.chipSprite.drawFrame(g, 3, drawX + 75, drawY, 0, 0, 0);
                g.setColor(0);
                g.drawRect(drawX, drawY, 150, 12);
            }

            GameState.resources.drawText(4, 3, g, aboutLabels[row], drawX + 2, drawY + 6, 6);
            GameState.resources.drawText(2, 1, g, aboutText[row], hudX - 3, drawY + 12 + 3, 12);
            if (TapRegion.hitTest(drawX, drawY, 150, 12)) {
                if (row == selectedAboutIndex) {
                    if (TapRegion.touchState == 2) {
                        KeyState.pressed[5] = true;
                    }
                } else {
                    selectedAboutIndex = row;
                }
                TapRegion.clearTouch();
            }

            drawY += itemSpacing + 12 + menuPadding;
        }

        // Same bottom-edge adjustment as the language list, plus the padding and one pixel added
        // to each row.
        drawY -= itemSpacing;
        drawY += menuPadding + 1;
        int btnX = drawX + 75;
        if (selectedAboutIndex > 0) {
            HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, btnX, 53 + boxHeight + 8, 0, -1, 8);
        }

        // 2 is the index of the last of the three rows.
        if (selectedAboutIndex < 2) {
            HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, btnX, drawY + 4, 0, 1, 8);
        }

    }

    /**
     * Confirming a profile row hands it to Options: row 0 sets state 0, row 1 sets 2, and row 2
     * sets 4. It then switches to scene 5 with record index 21, leaving state at 7 for onShow() to
     * handle.
     */
    private void scrollLanguage() {
        switch (selectedAboutIndex) {
            case 0:
                Options.state = 0;
                break;
            case 1:
                Options.state = 2;
                break;
            case 2:
                Options.state = 4;
                break;
            default:
                break;
        }

        Options.recordIndex = 21;
        SceneManager.game.switchTo(5, false, false);
    }

    /**
     * Runs once per render() call and spreads the work over frames. At 10 it starts the overlay,
     * at 40 it loads the chosen pack, and at 70 it re-reads every string and saves the choice.
     * When the counter reaches 100, it resets to 0 and goes to state 3. Starting from 0, that
     * takes ten frames.
     */
    private void loading(Graphics g) {
        if (loadingAnimCounter == 10) {
            LoadingOverlay.init();
            LoadingOverlay.setMessage(null);
        }

        if (loadingAnimCounter == 40) {
            // The pack index is the 1-based sequenceA value minus 1, which matches the comparison
            // made in init().
            GameState.resources.loadPack(IdTables.sequenceA[selectedLangIndex] - 1);
            LoadingOverlay.setMessage(GameState.resources.getString(230));
        }

        if (loadingAnimCounter == 70) {
            // Uses the same string ids as show(), so every label is fetched from the newly loaded
            // pack.
            menuNames[0] = GameState.resources.getString(28);
            menuNames[1] = GameState.resources.getString(27);
            menuNames[2] = GameState.resources.getString(31);
            menuNames[3] = GameState.resources.getString(32);
            menuNames[4] = GameState.resources.getString(34);
            menuNames[5] = GameState.resources.getString(42);
            menuActions[0] = GameState.resources.getString(222);
            menuActions[1] = GameState.resources.getString(43);
            menuActions[2] = GameState.resources.getString(44);
            menuActions[3] = GameState.resources.getString(45);
            menuActions[4] = GameState.resources.getString(46);
            menuActions[5] = GameState.resources.getString(47);
            aboutLabels[0] = GameState.resources.getString(268);
            aboutLabels[1] = GameState.resources.getString(273);
            aboutLabels[2] = GameState.resources.getString(274);
            onoffString[0] = GameState.resources.getString(29);
            onoffString[1] = GameState.resources.getString(30);
            // The new languageIndex is written to the savedLanguage slot with languageChosen set to 1,
            // then saved.
            SaveData.writeByte(SaveData.savedLanguage, GameState.resources.languageIndex);
            SaveData.writeByte(SaveData.languageChosen, 1);
            SaveData.syncRecordStore(true);
        }

        LoadingOverlay.drawProgress(g, loadingAnimCounter);
        loadingAnimCounter += 10;
        if (loadingAnimCounter >= 100) {
            loadingAnimCounter = 0;
            state = 3;
        }

    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
    }

    public final void onExit() {
    }

    public final void render(Graphics g) {
        int x;
        // While loading, only the overlay is drawn. The HUD, info box, message bar and touch
        // buttons are skipped.
        if (state != 5) {
            HudPainter.drawLevelScreen(g);
            // The info box is 72×40 and centred on x, to the left of the list column.
            x = hudX - 150 - 36 - (menuMargin >> 1);
            GameState.panelSprite.drawFrame(g, 2, x, menuStartY - 20, 0, 0, 0);
            g.setColor(0);
            g.drawRect(x - 36, menuStartY - 20, 72, 40);
            GameState.resources.drawText(4, 3, g, infoText, x, menuStartY, 3);
        }

        // scroll() switches to state 2, so the list below is drawn in this same call.
        if (state == 1) {
            scroll();
        }

        // In state 8 the list stays visible behind the confirm dialog, but the state==2 check
        // below ignores taps on it.
        if (state == 2 || state == 8) {
            x = hudX - 150 + menuMargin;
            int y = 53 + boxHeight + 4 + 8;

            for (int i = 0; i < menuIndex.length; ++i) {
                String label;
                if (i == selectedIndex) {
                    g.setColor(HudPainter.blendColors(16089387, 16777215));
                    g.fillRect(x, y, 150, 12);
                    g.setColor(0);
                    g.drawRect(x - 2, y - 2, 153, 15);
                } else {
                    GameState.chipSprite.frame = 0;
                    GameState.chipSprite.drawFrame(g, 3, x + 75, y, 0, 0, 0);
                    g.setColor(0);
                    g.drawRect(x, y, 150, 12);
                }

                label = menuNames[menuIndex[i]];
                // Entries 0 to 2 get an on/off suffix. Entry 2 uses the inverse of
                // instructionsOff, so a stored 1 shows onoffString[1].
                if (menuIndex[i] == 0) {
                    label = new StringBuffer().append(label).append(onoffString[GameState.soundEnabled ? 0 : 1]).toString();
                }

                if (menuIndex[i] == 1) {
                    label = new StringBuffer().append(label).append(onoffString[GameState.vibrationEnabled ? 0 : 1]).toString();
                }

                if (menuIndex[i] == 2) {
                    label = new StringBuffer().append(label).append(onoffString[SaveData.saveBuffer[SaveData.instructionsOff] == 1 ? 1 : 0]).toString();
                }

                GameState.resources.drawText(4, 3, g, label, x + 2, y + 6, 6);
                if (state == 2 && TapRegion.hitTest(x, y, 150, 12)) {
                    if (i == selectedIndex) {
                        if (TapRegion.touchState == 2) {
                            KeyState.pressed[5] = true;
                        }
                    } else {
                        selectedIndex = i;
                        // Selecting by tap also updates the help text, as the arrow keys do in
                        // init().
                        MessageBar.show(menuActions[menuIndex[selectedIndex]]);
                    }

                    TapRegion.clearTouch();
                }

                y += itemSpacing + 12;
            }

            int bottomY = y - itemSpacing;
            x += 75;
            if (selectedIndex > 0) {
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, x, 53 + boxHeight + 8, 0, -1, 8);
            }

            if (selectedIndex < menuIndex.length - 1) {
                HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, x, bottomY + 4, 0, 1, 8);
            }
        }

        // showLanguage() and showAbout() set states 4 and 7, so their lists are drawn in the same
        // call.
        if (state == 3) {
            showLanguage();
        }

        if (state == 4) {
            drawLanguage(g);
        }

        if (state == 6) {
            showAbout();
        }

        if (state == 7) {
            drawAbout(g);
        }

        if (state == 5) {
            loading(g);
        }

        if (state != 5) {
            MessageBar.tick();
            MessageBar.paint(g);
            TouchButtons.paint(g);
        }

        // A tap on the left half of the dialog's bottom 20 pixels becomes key 6, which confirms. A
        // tap on the right half becomes key 7, which cancels. Both keys are handled in init() case
        // 8.
        if (state == 8) {
            HudPainter.drawDialogBox(g, GameState.resources.getString(253), GameState.resources.getString(223), GameState.resources.getString(224));
            if (TapRegion.hitTest(GameState.screenWidth - HudPainter.getDialogWidth() >> 1, HudPainter.getDialogBottom() - 20, HudPainter.getDialogWidth() >> 1, 20)) {
                if (TapRegion.touchState == 2) {
                    KeyState.pressed[6] = true;
                }

                TapRegion.clearTouch();
            }

            if (TapRegion.hitTest(GameState.screenWidth >> 1, HudPainter.getDialogBottom() - 20, HudPainter.getDialogWidth() >> 1, 20)) {
                if (TapRegion.touchState == 2) {
                    KeyState.pressed[7] = true;
                }

                TapRegion.clearTouch();
            }
        }

    }

    public final void update() {
        show();
    }

    /**
     * Handles keys for the current state. States 1, 3, 5 and 6 ignore input because render() moves
     * them on.
     */
    public final void init() {
        switch (state) {
            case 0:
                state = 1;
                break;
            case 1:
            case 3:
            case 5:
            case 6:
            default:
                break;
            case 2:
                // Down moves one row and clamps at the last row. It plays sound 23 when already at
                // the bottom and sound 19 otherwise.
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (selectedIndex == menuIndex.length - 1) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }

                    ++selectedIndex;
                    if (selectedIndex >= menuIndex.length - 1) {
                        selectedIndex = menuIndex.length - 1;
                    }

                    MessageBar.show(menuActions[menuIndex[selectedIndex]]);
                    KeyState.clear();
                }

                // Up mirrors down, clamping at row 0.
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (selectedIndex == 0) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }

                    --selectedIndex;
                    if (selectedIndex <= 0) {
                        selectedIndex = 0;
                    }

                    MessageBar.show(menuActions[menuIndex[selectedIndex]]);
                    KeyState.clear();
                }

                // Keys 6, 5 and 13 confirm, and the action depends on the entry id under the
                // selected row.
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    switch (menuIndex[selectedIndex]) {
                        case 0:
                            if (menuEnable[menuIndex[selectedIndex]]) {
                                GameState.soundEnabled = !GameState.soundEnabled;
                            }

                            if (GameState.soundEnabled) {
                                // A sound chosen by MathUtil.randomRange(0, 1) plays as a sample
                                // once sound is on. Turning sound off stops playback.
                                SoundManager.playSound(0 + MathUtil.randomRange(0, 1));
                            } else {
                                SoundManager.stopSound();
                            }
                            break;
                        case 1:
                            if (menuEnable[menuIndex[selectedIndex]]) {
                                GameState.vibrationEnabled = !GameState.vibrationEnabled;
                            }

                            SoundManager.playSound(16);
                            break;
                        case 2:
                            if (menuEnable[menuIndex[selectedIndex]]) {
                                // The instructions flag flips between 0 and 1 and is written to
                                // the record store at once. The sound and vibration toggles are
                                // not saved here.
                                SaveData.saveBuffer[SaveData.instructionsOff] = (byte) (1 - SaveData.saveBuffer[SaveData.instructionsOff]);
                                SaveData.syncRecordStore(true);
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        case 3:
                            if (menuEnable[menuIndex[selectedIndex]]) {
                                // State 6 makes the next render() call showAbout().
                                state = 6;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        case 4:
                            if (menuEnable[menuIndex[selectedIndex]]) {
                                state = 3;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        case 5:
                            if (menuEnable[menuIndex[selectedIndex]]) {
                                // State 8 shows the reset confirmation dialog.
                                state = 8;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        default:
                            break;
                    }

                    KeyState.clear();
                }

                // Back resets the message bar and leaves the screen through goBack(false).
                if (KeyState.pressed[7]) {
                    MessageBar.reset();
                    SceneManager.game.goBack(false);
                    KeyState.clear();
                }
                break;
            case 4:
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (selectedLangIndex == IdTables.sequenceA.length - 1) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }

                    ++selectedLangIndex;
                    if (selectedLangIndex >= IdTables.sequenceA.length - 1) {
                        selectedLangIndex = IdTables.sequenceA.length - 1;
                    }

                    KeyState.clear();
                }

                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (selectedLangIndex == 0) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }

                    --selectedLangIndex;
                    if (selectedLangIndex <= 0) {
                        selectedLangIndex = 0;
                    }

                    KeyState.clear();
                }

                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    SoundManager.playSound(16);
                    // only reload when a different language was picked
                    if (GameState.resources.languageIndex != IdTables.sequenceA[selectedLangIndex] - 1) {
                        state = 5;
                    }

                    KeyState.clear();
                }

                if (KeyState.pressed[7]) {
                    // State 1 makes render() call scroll() again, which rebuilds the main list
                    // with its first row selected.
                    state = 1;
                    KeyState.clear();
                }
                break;
            case 7:
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (selectedAboutIndex == 2) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }

                    ++selectedAboutIndex;
                    if (selectedAboutIndex >= 2) {
                        selectedAboutIndex = 2;
                    }

                    KeyState.clear();
                }

                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (selectedAboutIndex == 0) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }

                    --selectedAboutIndex;
                    if (selectedAboutIndex <= 0) {
                        selectedAboutIndex = 0;
                    }

                    KeyState.clear();
                }

                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    SoundManager.playSound(16);
                    // Leaves for another scene while state stays 7. onShow() turns that into 6
                    // when the screen returns.
                    scrollLanguage();
                    KeyState.clear();
                }

                if (KeyState.pressed[7]) {
                    state = 1;
                    KeyState.clear();
                }
                break;
            case 8:
                if (KeyState.pressed[7]) {
                    state = 1;
                    KeyState.clear();
                }

                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    // Confirming resets the save data, stores it, and returns to the main list.
                    SaveData.resetSave(false);
                    SaveData.syncRecordStore(true);
                    state = 1;
                    KeyState.clear();
                }
        }

    }
}
