/*
 * Draws a menu overlay on top of the scene at SceneManager.scenes[game.previousScreenId()]: a centered
 * panel of rows, a scrollable help page and yes/no confirmation dialogs. update builds the labels
 * and layout and must run before render or init, since both read enabledItems and the sizes it
 * computes, and it needs GameState.resources loaded. render draws whatever the state field
 * selects and turns taps into KeyState flags; init reads those flags and keys to move the
 * selection, toggle sound settings and switch state. The two communicate only through state,
 * selectedIndex and KeyState, so a tap seen in render is acted on when init next runs.
 */
import javax.microedition.lcdui.Graphics;

public final class LobbyScene extends Panel {

    private int screenHeight, screenWidth;
    /**
     * Vertical gap between rows, also left above the first row and below the last.
     */
    private int itemSpacing;
    private int panelWidth, panelHeight;
    private int itemHeight;
    /**
     * Scroll position passed to drawWrappedText in state 3; reset to 0 on entering the help view
     * and whenever the text reports nothing further to show.
     */
    private int scrollCount;
    /**
     * Index into enabledItems, not into menuLabels; init keeps it within 0 to enabledItems.length
     * - 1.
     */
    private int selectedIndex;
    // 0-1: menu list, 2-3: help text, 4-6: confirmation dialogs.
    private int state;
    private String bodyText;
    private String[] menuLabels;
    private Sprite menuFont;
    /**
     * Font kind per menu slot, indexed by slot number like menuLabels; a highlighted row of kind 2
     * is drawn with kind 0 instead.
     */
    private static final byte[] menuFontKinds = {2, 3, 3, 3, 3, 3, 3, 3};
    /**
     * Decides which slots get a row at all.
     */
    private boolean[] menuEnabled;
    /**
     * Decides whether confirming a shown row performs its action or only plays sound 23.
     */
    private boolean[] menuAvailable;
    /**
     * Slot numbers of the enabled entries in ascending order; the row index selects a slot through
     * this array.
     */
    private byte[] enabledItems;
    /**
     * Index 0 is shown while a sound setting is on, index 1 while it is off.
     */
    private String[] toggleLabels;
    /**
     * Time of the previous render, used to notice gaps of more than a second between frames.
     */
    private long lastFrameTime = 0L;
    private long flashStartTime = 0L;
    /**
     * Set when a background redraw is scheduled; cleared once it has run.
     */
    private boolean flashPending = false;
    /**
     * Request for a background redraw, turned into a timed flash by the next render.
     */
    private boolean repaintPending = false;

    public LobbyScene() {
        super(35);
    }

    public final void update() {
        // Slot 0 keeps a null label; it is disabled below, so it never gets a row.
        menuLabels = new String[8];
        menuEnabled = new boolean[8];
        menuAvailable = new boolean[8];
        menuLabels[1] = GameState.resources.getString(19);
        menuLabels[2] = GameState.resources.getString(21);
        menuLabels[3] = GameState.resources.getString(20);
        menuLabels[4] = GameState.resources.getString(28);
        menuLabels[5] = GameState.resources.getString(27);
        menuLabels[6] = GameState.resources.getString(22);
        menuLabels[7] = GameState.resources.getString(252);

        for (int i = 0; i < 8; i++) {
            menuEnabled[i] = true;
            menuAvailable[i] = true;
        }

        // Slots 0 and 5 are the only disabled ones, so enabledItems becomes {1, 2, 3, 4, 6, 7} and
        // the menu shows six rows.
        menuEnabled[5] = false;
        menuEnabled[0] = false;

        int i;
        int enabledCount = 0;
        // First pass counts the enabled slots so the byte array can be sized exactly; the second
        // pass fills it.
        for (i = 0; i < menuLabels.length; i++) {
            if (menuEnabled[i]) {
                ++enabledCount;
            }
        }

        enabledItems = new byte[enabledCount];
        i = 0;

        for (byte k = 0; k < menuLabels.length; ++k) {
            if (menuEnabled[k]) {
                enabledItems[i++] = k;
            }
        }

        // The screen size is copied here, so later changes in GameState take effect only when
        // update runs again.
        this.screenHeight = GameState.screenHeight;
        this.screenWidth = GameState.screenWidth;
        // The value returned for font 4, the font used to measure and draw the labels, serves as
        // the row text height.
        this.itemHeight = GameState.resources.setTextToOne(4);
        // Two thirds of the screen height with integer division, at least 110: 260 * 4 / 6 = 173.
        this.panelHeight = this.screenHeight * 4 / 6;

        if (this.panelHeight < 110) {
            this.panelHeight = 110;
        }

        // Spreads the height left after the rows (each itemHeight + 2) and 24 fixed pixels over
        // one more gap than there are rows; with panelHeight 173, six rows and itemHeight 12 this
        // gives (173 - 84 - 24) / 7 = 9, and a taller font can drive it to zero or below.
        this.itemSpacing = (this.panelHeight - enabledItems.length * (this.itemHeight + 2) - 24) / (enabledItems.length + 1);
        // Two thirds of the screen width, at least 100: 240 * 4 / 6 = 160.
        this.panelWidth = this.screenWidth * 4 / 6;

        if (this.panelWidth < 100) {
            this.panelWidth = 100;
        }

        toggleLabels = new String[2];
        toggleLabels[0] = GameState.resources.getString(29);
        toggleLabels[1] = GameState.resources.getString(30);

        // Widen the panel so the longest label fits.
        for (int item = 0; item < i; item++) {
            int labelWidth;
            // i still equals enabledCount from the fill loop, so every row is measured; toggle
            // rows are measured with toggleLabels[1] appended, the longer form the panel must fit.
            if (enabledItems[item] == 4 || enabledItems[item] == 5) {
                labelWidth = GameState.resources.setText(4, new StringBuffer().append(menuLabels[enabledItems[item]]).append(" ").append(toggleLabels[1]).toString());
            } else {
                labelWidth = GameState.resources.setText(4, menuLabels[enabledItems[item]]);
            }

            // The usable width is panelWidth - 14 (7 pixels of margin per side); a label needing
            // more than that minus 2 widens the panel to label + 16.
            if (this.panelWidth - 14 < labelWidth + 2) {
                this.panelWidth = labelWidth + 2 + 14;
            }
        }

        // Fetched only on the first update; later calls reuse the cached sprite.
        if (menuFont == null) {
            menuFont = (Sprite)GameState.resources.getObject(11);
        }

        this.bodyText = GameState.resources.getString(130 + (GameState.currentLevel * 3 + GameState.variant) * 3);
        String[] extraLines = new String[2];
        // Each extra line joins two strings from one seven-string block.
        extraLines[0] = GameState.resources.getString(130 + (GameState.currentLevel * 3 + GameState.variant) * 7 + 1);

        extraLines[1] = GameState.resources.getString(130 + (GameState.currentLevel * 3 + GameState.variant) * 7 + 4);
        extraLines[0] = new StringBuffer().append(extraLines[0]).append(GameState.resources.getString(130 + (GameState.currentLevel * 3 + GameState.variant) * 7 + 3)).toString();
        extraLines[1] = new StringBuffer().append(extraLines[1]).append(GameState.resources.getString(130 + (GameState.currentLevel * 3 + GameState.variant) * 7 + 6)).toString();
        // The block base is 130 + (currentLevel * 3 + variant) * 7; with currentLevel 1 and variant
        // 2 the base is 165, so the text is string 165, then 166 joined with 168, then 169 joined
        // with 171, one per line.
        this.bodyText = new StringBuffer().append(GameState.resources.getString(130 + (GameState.currentLevel * 3 + GameState.variant) * 7)).append("\n").append(extraLines[0]).append("\n").append(extraLines[1]).toString();
        // String 214 is always appended as the final line.
        this.bodyText = new StringBuffer().append(this.bodyText).append("\n").append(GameState.resources.getString(214)).toString();
        // Every update reopens the list view; selectedIndex is not reset, so the previous
        // highlight is kept.
        this.state = 0;
        Thread.yield();

        try {
            // Pauses 50 ms; an interruption is printed and otherwise ignored.
            Thread.sleep(50L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        SoundManager.suspendSound(false);
        // Makes the first render after update schedule a redraw of the scene behind the panel.
        repaintPending = true;
    }

    public final boolean isDone() {
        return false;
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    public final void render(Graphics graphics) {
        // A gap of more than one second since the previous frame is treated as the overlay being
        // shown afresh, so the background redraw is scheduled again.
        if (System.currentTimeMillis() - this.lastFrameTime > 1000L) {
            repaintPending = true;
        }

        this.lastFrameTime = System.currentTimeMillis();
        if (repaintPending) {
            repaintPending = false;
            // The redraw is delayed by at least 10 ms from this moment.
            this.flashStartTime = System.currentTimeMillis();
            flashPending = true;
        }

        // Redraw the underlying scene once, shortly after the overlay appears.
        if (flashPending && System.currentTimeMillis() - this.flashStartTime > 10L) {
            // Skipped when no scene is current (index -1) or its slot is empty; the flag is
            // cleared in both cases, so each request redraws at most once.
            if (SceneManager.game.previousScreenId() > -1 && SceneManager.scenes[SceneManager.game.previousScreenId()] != null) {
                SceneManager.scenes[SceneManager.game.previousScreenId()].render(graphics);
            }

            flashPending = false;
        }

        // Centers the panel horizontally: (240 - 160) >> 1 = 40.
        int offsetX = (screenWidth - panelWidth) >> 1;
        // State 0 lasts no time: it installs the list's soft-key codes and falls through to state
        // 1 in the same call.
        if (state == 0) {
            TouchButtons.setButtonCodes(-3, -2);
            state = 1;
        }

        if (state == 1) {
            HudPainter.drawPanel(graphics, offsetX, (screenHeight - panelHeight) >> 1, panelWidth, panelHeight);
            // The up arrow appears only when a row exists above the selection.
            if (selectedIndex > 0) {
                HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 0, screenWidth >> 1, ((screenHeight - panelHeight) >> 1) + 2 + itemSpacing + 8, 0, -1, 8);
            }

            // The first row starts one gap plus 14 pixels below the panel top, 4 pixels under the
            // up arrow's position.
            int drawY = ((screenHeight - panelHeight) >> 1) + 2 + itemSpacing + 8 + 4;

            graphics.setColor(12632256);
            for (int item = 0; item < enabledItems.length; item++) {
                // The selected row gets a blended fill and a black outline 2 pixels outside the
                // fill on every side.
                if (selectedIndex == item) {
                    graphics.setColor(HudPainter.blendColors(16089387, 16777215));
                    graphics.fillRect(offsetX + 7, drawY, panelWidth - 14, itemHeight + 2);
                    graphics.setColor(0);
                    graphics.drawRect(offsetX + 7 - 2, drawY - 2, panelWidth - 14 + 3, itemHeight + 2 + 3);
                } else {
                    graphics.setColor(12632256);
                    graphics.fillRect(offsetX + 7, drawY, panelWidth - 14, itemHeight + 2);
                }

                String itemLabel = menuLabels[enabledItems[item]];
                // Toggle rows show toggleLabels[0] while the setting is on and toggleLabels[1]
                // while it is off, so the text follows init's flips on the next frame.
                if (enabledItems[item] == 4) {
                    itemLabel = new StringBuffer().append(itemLabel).append(" ").append(toggleLabels[GameState.soundEnabled ? 0 : 1]).toString();
                }

                if (enabledItems[item] == 5) {
                    itemLabel = new StringBuffer().append(itemLabel).append(" ").append(toggleLabels[GameState.vibrationEnabled ? 0 : 1]).toString();
                }

                if (selectedIndex == item && menuFontKinds[enabledItems[item]] == 2) {
                    GameState.resources.drawText(4, 0, graphics, itemLabel, screenWidth >> 1, drawY + 1, 17);
                } else {
                    GameState.resources.drawText(4, menuFontKinds[enabledItems[item]], graphics, itemLabel, screenWidth >> 1, drawY + 1, 17);
                }

                // A touch inside a row selects it; with touchState 2 it also raises key 5, which
                // init treats as confirm, and the touch is then cleared.
                if (TapRegion.hitTest(offsetX + 7, drawY, panelWidth - 14, itemHeight + 2)) {
                    if (TapRegion.touchState == 2) {
                        KeyState.pressed[5] = true;
                    }

                    selectedIndex = item;
                    TapRegion.clearTouch();
                }

                drawY += itemSpacing + itemHeight + 2;
            }

            // Removes the gap added after the last row and leaves 4 pixels before the down arrow.
            drawY -= itemSpacing;
            drawY += 4;
            if (selectedIndex < enabledItems.length - 1) {
                HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 1, screenWidth >> 1, drawY, 0, 1, 8);
            }

            TouchButtons.paint(graphics);
        }

        // State 2 lasts one frame: it switches the soft keys, repaints the scene over the list to
        // erase it, rewinds the scroll and moves to the help view.
        if (state == 2) {
            TouchButtons.setButtonCodes(-5, -2);
            SceneManager.scenes[SceneManager.game.previousScreenId()].render(graphics);
            scrollCount = 0;
            state = 3;
        }

        if (state == 3) {
            HudPainter.drawPanel(graphics, offsetX, (screenHeight - panelHeight) >> 1, panelWidth, panelHeight);
            // Advances the scroll by one each frame while drawWrappedText returns a positive value
            // and rewinds to the top once it returns zero or less.
            if (GameState.resources.drawWrappedText(2, 1, graphics, this.bodyText, GameState.screenWidth >> 1, GameState.screenHeight >> 1, panelWidth - 7, panelHeight - 10, scrollCount, true) > 0) {
                scrollCount++;
            } else {
                scrollCount = 0;
            }

            TouchButtons.paint(graphics);
        }

        // The three confirmation states share one dialog built from strings 253, 223 and 224; only
        // init's handling of the answer differs between them.
        if (state == 4 || state == 5 || state == 6) {
            HudPainter.drawPanel(graphics, offsetX, (screenHeight - panelHeight) >> 1, panelWidth, panelHeight);
            HudPainter.drawDialogBox(graphics, GameState.resources.getString(253), GameState.resources.getString(223), GameState.resources.getString(224));
            // The left half of the dialog's bottom 20-pixel strip maps to key 6, which init treats
            // as yes; since shift binds looser than minus, x is (screenWidth - dialogWidth) >> 1.
            if (TapRegion.hitTest(GameState.screenWidth - HudPainter.getDialogWidth() >> 1, HudPainter.getDialogBottom() - 20, HudPainter.getDialogWidth() >> 1, 20)) {
                if (TapRegion.touchState == 2) {
                    KeyState.pressed[6] = true;
                }

                TapRegion.clearTouch();
            }

            // The right half, starting at screen center, maps to key 7, which init treats as no.
            if (TapRegion.hitTest(GameState.screenWidth >> 1, HudPainter.getDialogBottom() - 20, HudPainter.getDialogWidth() >> 1, 20)) {
                if (TapRegion.touchState == 2) {
                    KeyState.pressed[7] = true;
                }

                TapRegion.clearTouch();
            }
        }
    }

    public final void init() {
        // States 0 and 2 need no input here because render advances them by itself.
        switch (state) {
            case 0:
            default:
                break;
            case 1:
                // Keys 2 or 16 move down; on the last row sound 23 plays and the clamp keeps the
                // selection in place, otherwise sound 19 plays.
                if (KeyState.pressed[2] || KeyState.pressed[16]) {
                    if (selectedIndex == enabledItems.length - 1) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }

                    selectedIndex++;
                    if (selectedIndex >= enabledItems.length - 1) {
                        selectedIndex = enabledItems.length - 1;
                    }

                    KeyState.clear();
                }

                // Keys 1 or 10 move up with the same edge rule, clamped at row 0.
                if (KeyState.pressed[1] || KeyState.pressed[10]) {
                    if (selectedIndex == 0) {
                        SoundManager.playSound(23);
                    } else {
                        SoundManager.playSound(19);
                    }
                    selectedIndex--;
                    if (selectedIndex <= 0) {
                        selectedIndex = 0;
                    }

                    KeyState.clear();
                }

                // The action depends on the slot number behind the row, not on the row index.
                if (KeyState.pressed[6] || KeyState.pressed[5] || KeyState.pressed[13]) {
                    switch (enabledItems[selectedIndex]) {
                        default:
                            break;
                        // Slot 1 closes the overlay through goBack(true) and resumes sound.
                        case 1:
                            if (menuAvailable[enabledItems[selectedIndex]]) {
                                SceneManager.game.goBack(true);
                                SoundManager.resumeSound(false);
                            } else {
                                SoundManager.playSound(23);
                            }

                            break;
                        case 2:
                            // Slot 2 opens the dialog whose yes sets nextState to 23 before
                            // transitioning.
                            if (menuAvailable[enabledItems[selectedIndex]]) {
                                state = 6;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        case 6:
                            if (menuAvailable[enabledItems[selectedIndex]]) {
                                // Slot 6 goes to state 2, which next frame clears the list and
                                // shows the help text.
                                state = 2;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        case 4:
                            if (menuAvailable[enabledItems[selectedIndex]]) {
                                // Only the flag flips; the row label picks up the new value on the
                                // next render.
                                GameState.soundEnabled = !GameState.soundEnabled;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        case 5:
                            if (menuAvailable[enabledItems[selectedIndex]]) {
                                GameState.vibrationEnabled = !GameState.vibrationEnabled;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                        case 3:
                            if (menuAvailable[enabledItems[selectedIndex]]) {
                                // Slot 3 opens the dialog whose yes starts scene 19.
                                state = 5;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }

                            break;
                        case 7:
                            if (menuAvailable[enabledItems[selectedIndex]]) {
                                // Slot 7 opens the dialog whose yes calls exit.
                                state = 4;
                                SoundManager.playSound(16);
                            } else {
                                SoundManager.playSound(23);
                            }
                            break;
                    }

                    KeyState.clear();
                }

                // Key 7 in the list closes the overlay exactly like slot 1.
                if (KeyState.pressed[7]) {
                    SceneManager.game.goBack(true);
                    SoundManager.resumeSound(false);
                    KeyState.clear();
                    return;
                }
                break;
            case 3:
                if (KeyState.pressed[7]) {
                    // Returning to state 0 makes the next render reinstall the list's soft keys.
                    state = 0;
                    KeyState.clear();
                    return;
                }
                break;
            case 4:
                // In every dialog key 7 means no and returns to the list.
                if (KeyState.pressed[7]) {
                    state = 0;
                    KeyState.clear();
                }

                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    // Key 6 or 5 means yes.
                    SceneManager.game.exit();
                    KeyState.clear();
                    return;
                }
                break;
            case 5:
                if (KeyState.pressed[7]) {
                    state = 0;
                    KeyState.clear();
                }

                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    SceneManager.game.switchTo(19, true, true);
                    KeyState.clear();
                    // resumeIndex is set to -1 after the new scene has been started.
                    SoundManager.resumeIndex = -1;
                    return;
                }
                break;
            case 6:
                if (KeyState.pressed[7]) {
                    state = 0;
                    KeyState.clear();
                }

                if (KeyState.pressed[6] || KeyState.pressed[5]) {
                    // nextState is written before goBack(true), so code running during the
                    // transition already sees 23.
                    GameState.nextState = 23;
                    SceneManager.game.goBack(true);
                    KeyState.clear();
                    return;
                }
                break;
        }
    }

    public final void onExit() {
        // Schedules a background redraw for the next time the overlay renders.
        repaintPending = true;
    }
}
