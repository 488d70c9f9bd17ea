/*
 * Runs a selection screen as a small state machine. The player picks one of four categories or a
 * random choice, then one of three entries in that category, then one of three options, and the
 * screen mapped to that category and entry is started. render handles the one-shot setup states 1,
 * 3 and 5 (showing a message or loading saved data), moves on to the interactive states 2, 4 and
 * 6, draws them, and turns taps into selection changes or a simulated press of key 5. enter2 reads
 * the keys for the interactive states and treats key 5 as confirm. update builds the captions,
 * layout and screen ids the other methods read; handleInput releases the font pages update cached
 * and, once a screen was started, loads that screen's fonts.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends GameScene {
    /**
     * Holds 0 to 6: the odd values 1, 3 and 5 are setup steps that render consumes at once, the
     * even values 2, 4 and 6 are the interactive steps, and 0 only advances to 1 in enter2.
     */
    private int   state;                 // current step of the screen

    private int  screenWidth;
    private int  screenHeight;

    private int  rowGap;                 // vertical gap between category rows
    private int  rowTop;              // top offset of the category grid

    /**
     * In the category grid, 0 and 1 form the top row and 2 and 3 the bottom row, with even values
     * in the left column; 4 is the random button below them. After a random pick it holds the
     * drawn category 0..3.
     */
    private int  categorySelected;              // selected category: 0..3, 4 = random choice
    private int  courseSelected;              // selected entry within the category (0..2)
    private int  level;             // selected option (0..2)
    private int  savedSelected;              // category to return to when leaving the random button

    private String title;                 // caption of the random-choice button
    private boolean isRandom;                // random selection mode
    private String[] labels;                 // per category: its caption, then its three entry captions
    private String[] optionLabels;               // captions of the three options
    private String levelLabel;                 // caption shown above the option list
    /**
     * Bit k set means entry k is unlocked; the three bits are read from the saved unlock short,
     * starting at bit category*3.
     */
    private int  mask;                 // unlock bits of the selected category's entries
    private String headerText;                 // message shown on the category step

    /**
     * Set to 298 - 53 - 168 = 77 only when update had to squeeze the category rows; render applies
     * it on the category step and restores the maximum height on the entry step.
     */
    private int  pendingTip = -1;             // message box height limit, -1 if none
    private int  gridGap;                 // vertical gap between entry rows
    private int  gridTop;                 // top offset of the entry list


    private int  centerY;

    private int  lineHeight;                  // font height
    private int  buttonSpacing;               // vertical gap between option rows


    private int  buttonLeft;               // left edge of the option rows
    private int[]  resultValues;                 // stored values for the three options

    /**
     * An option shows a rank icon when its value or its count is above zero.
     */
    private int[]  counts;                 // stored counts for the three options
    /**
     * Makes handleInput load the fonts for the chosen category.
     */
    private boolean navigated;                 // set once a game screen has been started
    /**
     * Indexed by category*3 + entry; only ids above 0 are started on the final confirm.
     */
    private int[] menuIds;                 // screen id per category and entry

    public LevelSelectScreen() {
        super(33);
    }

    public final void update() {
        // Fixed 240x298 layout; every y position below is offset from 53.
        screenWidth = 240;
        screenHeight = 298;
        Globals.fontSmall.currentPage = 0;
        // Caches the pages this screen draws from; handleInput clears the same pages on both
        // fonts.
        Globals.fontTitle.configureCache(1, false);
        Globals.fontTitle.configureCache(4, false);
        Globals.fontTitle.configureCache(2, false);
        Globals.fontTitle.configureCache(3, false);
        Globals.fontMenu.configureCache(4, false);
        Globals.fontMenu.configureCache(2, false);
        Globals.fontMenu.configureCache(3, false);
        Globals.fontTitle.currentPage = 0;

        // Four slots per category: slot i*4 holds the category caption and slots i*4+1 to i*4+3
        // hold its three entry captions.
        labels = new String[ 16 ];
        labels[ 0 ] = Globals.resources.decodeGlyph(49);

        labels[     4 ] = Globals.resources.decodeGlyph(50);

        labels[     8 ] = Globals.resources.decodeGlyph(51);

        labels[     12 ] = Globals.resources.decodeGlyph(52);

        title = Globals.resources.decodeGlyph(61);
        // locked entries get the placeholder caption 184
        for ( int i = 0; i < 4; i++ ) {
            // Category i owns bits i*3 to i*3+2 of the unlock short. Example: with a short of 384
            // and i = 2, 384 >> 6 = 6, so bits 1 and 2 are set and bit 0 is clear.
            int   mask = ( ( SaveData.getShort(SaveData.UNLOCK_OFFSET) >> ( i * 3 ) ) & 7 );
            if (   ( mask & 1) != 0 != false ) {
            }
            // Entry 0 gets its own caption whatever bit 0 says; the captions for category i are
            // glyphs i*3, i*3+1 and i*3+2.
            labels[ 1 + ( i * 4) ] = Globals.resources.decodeGlyph(  0 + ( i * 3 ));
            if ( ( mask & 2) != 0 ) {
                labels[ 2 + ( i * 4) ] = Globals.resources.decodeGlyph(  0 + ( i * 3 ) + 1);
            } else {
                labels[ 2 + ( i * 4) ] = Globals.resources.decodeGlyph(  184 );
            }
            if ( ( mask & 4) != 0 ) {
                labels[ 3 + ( i * 4) ] = Globals.resources.decodeGlyph(  0 + ( i * 3 ) + 2);
            } else {
                labels[ 3 + ( i * 4) ] = Globals.resources.decodeGlyph(  184 );
            }
        }

        headerText = Globals.resources.decodeGlyph(60);

        optionLabels = new String[ 3 ];
        for ( int  i = 0; i < 3; i++ ) {
            optionLabels[ i ] = Globals.resources.decodeGlyph(  62 + i );
        }
        // Starts on the first setup step with the first category, entry and option selected.
        state = 1;
        categorySelected = 0;
        courseSelected = 0;
        level = 0;

        // This is the height left once the message box's maximum height and the top 53 pixels are
        // removed. For example, 200 available gives rowGap = (200 - 100) / 4 = 25.
        int availableHeight = screenHeight - MessageBox.getMaxHeight() - 53;
        rowGap = ( availableHeight - 100 ) / 4;
        // If the rows would be 17 or fewer pixels apart, they are fixed at 17 with an 8-pixel top
        // offset, and pendingTip is set so the message box is capped on the category step.
        if ( rowGap <= 17 ) {
            pendingTip = screenHeight - 53 - 168;
            rowGap = 17;
            rowTop = 8;

        } else {
              rowTop = rowGap;
        }

        // The entry list splits the height into four gaps, so 200 available gives (200 - 36) / 4 =
        // 41; centerY is the middle of that area, here 100 + 53 = 153.
        gridGap = ( availableHeight - 36 ) / 4;
        gridTop = gridGap;
        this.centerY = ( availableHeight >> 1) + 53;
        lineHeight = Globals.resources.getFontSize(4);

        // With the constants folded this is (84 - lineHeight) / 5, so a 14-pixel font gives 14;
        // the result is clamped to at least 3.
        buttonSpacing = ( ( screenHeight - 53 - 5 - lineHeight - 120 - 28 - 8 ) / 5 );
        if ( buttonSpacing <= 3 ) {
            buttonSpacing = 3;
        }
        // Centres the 182-pixel option rows roughly: (240 - 180) / 2 = 30.
        buttonLeft = ( screenWidth - 180 ) >> 1;
        // Screen ids that enter2 passes to showScreen, looked up as menuIds[category*3 + entry].
        menuIds = new int[ 12 ];
        for ( int i = 0; i < 12 - 1; i++ ) {
            menuIds[ i ] = -1;
        }
        menuIds[ 0 ] = 8;
        menuIds[ 1 ] = 17;
        menuIds[ 2 ] = 18;
        menuIds[ 3 ] = 10;
        menuIds[ 4 ] = 12;
        menuIds[ 5 ] = 7;
        menuIds[ 6 ] = 9;
        menuIds[ 7 ] = 15;
        menuIds[ 8 ] = 16;
        menuIds[ 9 ] = 11;
        menuIds[ 10 ] = 13;
        menuIds[ 11 ] = 14;

        // Cleared so that handleInput loads no game fonts unless step 6 actually started a screen.
        navigated = false;

        MessageBox.showMessage(2, headerText);
        InputHandler.setRepeat(-3, -2);
    }

    public final boolean isDone() {
        return false;
    }

    public final void handleInput() {
        BitmapFont font = Globals.fontTitle;
        // Releases the pages update cached, first on fontTitle and then on fontMenu.
        font.clearPage(1);
        font.clearPage(4);
        font.clearPage(2);
        font.clearPage(3);
        font = Globals.fontMenu;
        font.clearPage(4);
        font.clearPage(2);
        font.clearPage(3);
        // After a start from step 6, difficultyLevel holds the chosen category, so page
        // difficultyLevel + 1 matches the category pages 1..4 used here; fontMedium is only
        // switched for categories other than 0.
        if ( navigated ) {
            if ( Globals.difficultyLevel + 1 != 1 ) {
                Globals.fontMedium.clearPage(1);
                Globals.fontMedium.configureCache(Globals.difficultyLevel + 1, false);
            }
            Globals.fontHud = (BitmapFont) Globals.resources.loadFontResource(14);
            Globals.fontHud.configureCache(Globals.difficultyLevel + 1, false);
        }
        // Requests a collection after the releases, then clears the message box for the next
        // screen.
        System.gc();
        MessageBox.reset();
    }

    public final void resume2() {
    }

    public final void exit() {
    }

    public final void render(final Graphics gfx) {
        int     x = 0;
        int     y = 0;
        int     flip = 0;
        // Each frame draws the status icon, runs any pending setup step, draws the current
        // interactive step, and finally ticks and draws the message box and input overlay.
        UiDrawer.drawStatusIcon(gfx);
        if ( state == 1 ) {
            // Entering the category step always resets the selection to the first category.
            categorySelected = 0;
            // Applies the reduced height only when update squeezed the rows.
            if ( pendingTip != -1 ) {
                MessageBox.setLimit(pendingTip);
            }
            // A hidden box is opened with the header; a visible box just has its text replaced.
            if ( MessageBox.isHidden() ) {
                MessageBox.showMessage(2, headerText);
            } else {
                MessageBox.showText(headerText);
            }
            // Setup runs once; from now on the grid is drawn.
            state = 2;
        }
        if ( state == 2 ) {
            // Tiles are 72x40 and centred on x. Odd i puts a tile in the right column (120 + 54 =
            // 174) and even i in the left (66). y only advances after a right tile, so i = 0 and 1
            // share the first row. After the loop, y sits one row lower, where the random button
            // goes.
            y = 53 + rowTop;
            for ( int i = 0; i < 4; i++ ) {
                flip = ( ( ( i & 1) != 0 ) ? 1 : 0 );
                x = ( ( flip != 0 ) ? ( ( screenWidth >> 1) + 36 + 18 ) : ( ( screenWidth >> 1) - 36 - 18 ) );
                // The selected tile gets a blended fill and an outline 2 pixels outside it. Its
                // hit buttons match the moves enter2 allows: down always, up only from the bottom
                // row, and sideways toward the other column.
                if ( i == categorySelected ) {
                    gfx.setColor(UiDrawer.blendColor(16089387, 16777215));
                    gfx.fillRect(x - 36, y, 72, 40);
                    gfx.setColor(0);
                    gfx.drawRect(x - 36 - 2, y - 2, 75, 43);
                    UiDrawer.drawHitButton(Globals.fontSmall, gfx, 1, x, ( y + 40 + 6 ) - 1, 0, 1, 8);
                    if ( i >= 2 ) {
                        UiDrawer.drawHitButton(Globals.fontSmall, gfx, 0, x, y - 6, 0, -1, 8);
                    }
                    if ( flip != 0 ) {
                        UiDrawer.drawHitButton(Globals.fontSmall, gfx, 3, ( x - 36 ) - 6, y + 20, -1, 0, 8);
                    } else {
                        UiDrawer.drawHitButton(Globals.fontSmall, gfx, 2, x + 36 + 6, y + 20, 1, 0, 8);
                    }
                } else {
                    // An unselected tile draws frame 2 from its category's own page, 1 + i.
                    Globals.fontTitle.currentPage = 1 + i;
                    Globals.fontTitle.drawFrameSet(gfx, 2, x, y, 0, 0, 0);
                    gfx.setColor(0);
                    gfx.drawRect(( x - 36 ), y, 71, 39);

                }
                // Centres the caption vertically in the 40-pixel tile.
                Globals.resources.drawStyledText(4, 3, gfx, labels[ i * 4 ], x, ( y + ( ( 40 - lineHeight ) >> 1) ) + 1, Graphics.HCENTER|Graphics.TOP);
                // The first tap on a tile selects it; a tap on the tile that is already selected
                // sets key 5, which enter2 reads as confirm.
                if ( TouchInput.isTapped(x - 36, y, 72, 40) ) {
                    if ( i == categorySelected ) {
                        KeyState.pressed[ 5 ] = true;
                    } else {
                          categorySelected = i;
                    }
                    TouchInput.clear();
                }
                if ( flip != 0 ) {
                    y += 40 + rowGap;
                }
            }
            // The random button is 108x20, centred below the grid, and highlighted by the same
            // rule; it shows only an up hit button because nothing lies below it.
            if ( categorySelected == 4 ) {
                gfx.setColor(UiDrawer.blendColor(16089387, 16777215));
                gfx.fillRect(( screenWidth >> 1) - 54, y, 108, 20);
                gfx.setColor(0);
                gfx.drawRect(( ( screenWidth >> 1) - 54 ) - 2, y - 2, 111, 23);
                UiDrawer.drawHitButton(Globals.fontSmall, gfx, 0, screenWidth >> 1, y - 6, 0, -1, 8);
            } else {
                  Globals.fontTitle.currentPage = 0;
                Globals.fontTitle.drawFrameSet(gfx, 4, screenWidth >> 1, y, 0, 0, 0);
                gfx.setColor(0);
                gfx.drawRect(( ( screenWidth >> 1) - 54 ), y, 107, 19);

            }
            Globals.resources.drawStyledText(4, 3, gfx, title, screenWidth >> 1, y + ( ( 20 - lineHeight ) >> 1), Graphics.HCENTER|Graphics.TOP);
            // Same two-tap rule as the tiles.
            if ( TouchInput.isTapped(( screenWidth >> 1) - 54, y, 108, 20) ) {
                if ( 4 == categorySelected ) {
                    KeyState.pressed[ 5 ] = true;
                } else {
                      categorySelected = 4;
                }
                TouchInput.clear();
            }
        }
        // Setup for the entry list: the selection starts at entry 0, the category's unlock bits
        // are read, and both fonts switch to the category's page.
        if ( state == 3 ) {
            courseSelected = 0;
            mask = ( ( SaveData.getShort(SaveData.UNLOCK_OFFSET) >> ( categorySelected * 3 ) ) & 7 );
            Globals.fontTitle.currentPage = 1 + categorySelected;
            Globals.fontMenu.currentPage = 1 + categorySelected;
            // Lifts the squeezed height limit, since the entry step uses the normal layout.
            if ( pendingTip != -1 ) {
                MessageBox.setLimit(MessageBox.getMaxHeight());
            }
            if ( MessageBox.isHidden() ) {
                // Shows message 59 when all three entries are unlocked and 143 otherwise.
                MessageBox.showMessage(2, Globals.resources.decodeGlyph(( ( mask & 7 ) == 7 ) ? 59 : 143));
            } else {
                MessageBox.showText(Globals.resources.decodeGlyph(( ( mask & 7 ) == 7 ) ? 59 : 143));
            }
            state = 4;
        }
        if ( state == 4 ) {
            // The category tile sits left of the list: (240 - 150) / 2 = 45 is at least 34, so x
            // becomes 240 - 150 - 40 = 50.
            x = ( screenWidth - 150 ) / 2;
            if ( x >= 34 ) {
                x = screenWidth - 150 - 36 - 4;
            }
            Globals.fontTitle.drawFrameSet(gfx, 2, x, this.centerY - 20, 0, 0, 0);
            gfx.setColor(0);
            gfx.drawRect(x - 36, this.centerY - 20, 72, 40);

            Globals.resources.drawStyledText(4, 3, gfx, labels[ categorySelected * 4 ], x, this.centerY - ( lineHeight >> 1), Graphics.HCENTER|Graphics.TOP);
            // Entry rows are 150x12 at x = 90, starting gridTop below 53 and spaced gridGap + 12
            // apart.
            x = screenWidth - 150;
            y = 53 + gridTop;
            for ( int i = 0; i < 3; i++ ) {
                if ( i == courseSelected ) {
                    gfx.setColor(UiDrawer.blendColor(16089387, 16777215));
                    gfx.fillRect(x, y, 150, 12);
                    gfx.setColor(0);
                    gfx.drawRect(x - 2, y - 2, 153, 15);

                } else {
                    Globals.fontMenu.currentPage = 1 + categorySelected;
                    Globals.fontMenu.drawFrameSet(gfx, 3, x + 75, y, 0, 0, 0);
                    gfx.setColor(0);
                    gfx.drawRect(x, y, 150, 12);

                }
                Globals.resources.drawStyledText(4, 3, gfx, labels[ ( categorySelected * 4 ) + 1 + i ], x + 2, y + 6, Graphics.LEFT|Graphics.VCENTER);
                // A tap on a locked entry changes nothing; a tap on an unlocked entry selects it,
                // and a tap on the selected entry confirms through key 5.
                if ( TouchInput.isTapped(x, y, 150, 12) ) {
                    TouchInput.clear();
                    if ( i == courseSelected ) {
                        KeyState.pressed[ 5 ] = true;
                    } else if (   ( mask & 1 << i) != 0 != false ) {
                        courseSelected = i;
                    }
                }
                y += gridGap + 12;
            }
            // Hit buttons sit at the list's centre (x + 75). The up button shows above the first
            // row unless on entry 0. The down button shows below the third row (three 12-pixel
            // rows plus two gaps), only when the next entry is unlocked.
            x += 75;
            if ( courseSelected > 0 ) {
                UiDrawer.drawHitButton(Globals.fontSmall, gfx, 0, x, ( 53 + gridTop ) - 6, 0, -1, 8);
            }
            if ( ( courseSelected < 2 ) && ( ( mask & 1 << courseSelected + 1) != 0 ) ) {
                UiDrawer.drawHitButton(Globals.fontSmall, gfx, 1, x, ( 53 + gridTop ) + 36 + ( 2 * gridGap ) + 6, 0, 1, 8);
            }
        }
        // Loads the saved data for the chosen entry; reached from the random button on step 2 or
        // from a confirm on step 4.
        if ( state == 5 ) {
            resultValues = new int[ 3 ];
            counts = new int[ 3 ];
            // A random choice draws a category and switches the fonts to its page, since step 3
            // was skipped. It then draws entries until one has its unlock bit set. The heading
            // shows the random button's caption instead of an entry name.
            if ( categorySelected == 4 ) {
                isRandom = true;
                levelLabel = title;
                categorySelected = MathUtil.randomRange(0, 3);
                Globals.fontTitle.currentPage = 1 + categorySelected;
                Globals.fontMenu.currentPage = 1 + categorySelected;
                int   unlocked = ( ( SaveData.getShort(SaveData.UNLOCK_OFFSET) >> ( categorySelected * 3 ) ) & 7 );
                do {
                    courseSelected = MathUtil.randomRange(0, 2);
                } while (   ( unlocked & 1 << courseSelected) == 0 );
            } else {
                  isRandom = false;
                levelLabel = labels[ ( categorySelected * 4 ) + 1 + courseSelected ];
                level = 0;
            }

            for ( int i = 0; i < 3; i++ ) {
                // Each of the 12 entries owns three consecutive slots, at index category*9 +
                // entry*3 + option. Example: category 2, entry 1, option 0 gives 21, so the value
                // is read at VALUES_OFFSET + 21*levelCount and the count at COUNTS_OFFSET + 21.
                resultValues[ i ] = SaveData.getInt(SaveData.VALUES_OFFSET + ( ( ( categorySelected * 3 ) * 3 + ( courseSelected * 3 ) + i ) * SaveData.levelCount));
                counts[ i ] = SaveData.getByte(SaveData.COUNTS_OFFSET + ( ( categorySelected * 3 ) * 3 + ( courseSelected * 3 ) + i ));
            }
            // Clears the message box, because the option step shows none.
            state = 6;
            MessageBox.reset();
        }
        if ( state == 6 ) {
            Globals.resources.drawStyledText(4, 3, gfx, levelLabel, screenWidth >> 1, 53 + buttonSpacing, Graphics.HCENTER|Graphics.TOP);
            x = buttonLeft;
            // Rows start 10 pixels below the heading's font height, plus one more buttonSpacing
            // when the spacing is above its minimum of 3. The up hit button sits at that y and the
            // rows begin 6 pixels lower.
            y = 53 + buttonSpacing + lineHeight + 3 + 6 + 1;
            if ( buttonSpacing > 3 ) {
                y += buttonSpacing;
            }
            if ( level > 0 ) {
                UiDrawer.drawHitButton(Globals.fontSmall, gfx, 0, screenWidth >> 1, y, 0, -1, 8);
            }
            y += 6;
            // Each row is 182x40 starting at buttonLeft. The option caption is centred in the
            // first 72 pixels, and the stored value is right-aligned 5 pixels inside the mirrored
            // margin.
            for ( int i = 0; i < 3; i++ ) {
                if ( i == level ) {
                    gfx.setColor(UiDrawer.blendColor(16089387, 16777215));
                    gfx.fillRect(x, y, 72, 40);
                } else {
                    Globals.fontTitle.drawFrameSet(gfx, 2, x + 36, y, 0, 0, 0);
                }
                Globals.fontTitle.drawFrameSet(gfx, 3, x + 72 + 18 + 1, y, 0, 0, 0);
                Globals.fontTitle.drawFrameSet(gfx, 2, x + 72 + 36 + 36 + 2, y, 0, 0, 0);
                Globals.resources.drawStyledText(4, 3, gfx, optionLabels[ i ], x + 36, ( y + ( ( 40 - lineHeight ) >> 1) ), Graphics.HCENTER|Graphics.TOP);
                Globals.resources.drawStyledText(4, 3, gfx, resultValues[ i ], ( ( screenWidth - x ) - 5 ), ( y + ( ( 40 - lineHeight ) >> 1) ), Graphics.RIGHT|Graphics.TOP);
                if ( resultValues[ i ] > 0 || counts[ i ] > 0 ) {
                    // Uses frame 5 plus the rank that QuizScorer.scoreToRank gives for the stored
                    // value.
                    Globals.fontLarge.drawFrameSet(gfx, 5 + QuizScorer.scoreToRank(resultValues[ i ]), screenWidth >> 1, y + 20, 0, 0, 0);
                }
                gfx.setColor(0);
                if ( i == level ) {
                    gfx.drawRect(x - 2, y - 2, 185, 43);
                } else {
                    gfx.drawRect(x, y, 182, 40);
                }
                // Same two-tap rule: select first, then confirm through key 5.
                if ( TouchInput.isTapped(x, y, 182, 40) ) {
                    TouchInput.clear();
                    if ( i == level ) {
                        KeyState.pressed[ 5 ] = true;
                    } else {
                        level = i;
                    }
                }
                y += 40 + buttonSpacing;
            }

            // Undoes the last spacing so y is the bottom of the third row, then puts the down hit
            // button 6 pixels lower while a later option exists.
            y -= buttonSpacing;
            y += 6;
            if ( level < 2 ) {
                UiDrawer.drawHitButton(Globals.fontSmall, gfx, 1, screenWidth >> 1, y, 0, 1, 8);
            }
        }
        // Drawn last so the message box and the input overlay stay on top of the step.
        MessageBox.tick();
        MessageBox.render(gfx);
        InputHandler.render(gfx);
    }

    public final void enter2() {
        // Only the interactive states react to keys here; the setup states 1, 3 and 5 fall to
        // default because render consumes them.
        switch ( state ) {
            case 0:
                state = 1;
                return;

            case 2:
                // Key 7 leaves the whole screen through navigateBack.
                if (   KeyState.pressed[ 7 ] != false ) {
                    Engine.app.navigateBack(true);
                    KeyState.clear();
                }
                // Down moves 0->2, 1->3, 2->4 and 3->4. The start is kept in savedSelected so that
                // going up from the random button returns there. On the random button itself the
                // move is refused with sound 23.
                if (  (   ( KeyState.pressed[ 2 ] != false ) || (   ( KeyState.pressed[ 16 ] != false ) != false ) ) != false ) {
                    if ( categorySelected <= 2 ) {
                        savedSelected = categorySelected;
                        categorySelected += 2;
                        Fx.playSound(19);
                    } else if ( categorySelected == 3 ) {
                        savedSelected = categorySelected;
                        categorySelected++;
                        Fx.playSound(19);
                    } else {
                          Fx.playSound(23);
                    }
                    KeyState.clear();
                }
                // Up goes from the random button back to savedSelected and from the bottom row up
                // two; it is refused on the top row.
                if (  (   ( KeyState.pressed[ 1 ] != false ) || (   ( KeyState.pressed[ 10 ] != false ) != false ) ) != false ) {
                    if ( categorySelected == 4 ) {
                        categorySelected = savedSelected;
                        Fx.playSound(19);
                    } else if ( categorySelected > 1 ) {
                        categorySelected -= 2;
                        Fx.playSound(19);
                    } else {
                          Fx.playSound(23);
                    }
                    KeyState.clear();
                }
                // Right works only from the left column (even index) and left only from the right
                // column; the random button allows no sideways move.
                if (  (   ( KeyState.pressed[ 4 ] != false ) || (   ( KeyState.pressed[ 14 ] != false ) != false ) ) != false ) {
                    if (  (   ( categorySelected != 4 ) && (    (  ( categorySelected & 1) == 0 ) != false ) ) != false ) {
                        categorySelected++;
                        Fx.playSound(19);
                    } else {
                          Fx.playSound(23);
                    }
                    KeyState.clear();
                }
                if (  (   ( KeyState.pressed[ 3 ] != false ) || (   ( KeyState.pressed[ 12 ] != false ) != false ) ) != false ) {
                    if (  (   ( categorySelected != 4 ) && (    (  ( categorySelected & 1) != 0 ) != false ) ) != false ) {
                        categorySelected--;
                        Fx.playSound(19);
                    } else {
                          Fx.playSound(23);
                    }
                    KeyState.clear();
                }
                // Confirm (key 6, 5 or 13) goes straight to setup step 5 for the random button and
                // to step 3 otherwise; the break reaches the KeyState.clear after the switch.
                if (  (   (  ( KeyState.pressed[ 6 ] != false ) || (   ( KeyState.pressed[ 5 ] != false ) != false ) ) || (   ( KeyState.pressed[ 13 ] != false ) != false ) ) != false ) {
                    if ( categorySelected == 4 ) {
                        state = 5;
                    } else {
                        state = 3;
                    }
                    Fx.playSound(16);
                    break;
                } else return;

            case 4:
                // Back returns to the category step, whose setup resets the selection to category
                // 0.
                if (   KeyState.pressed[ 7 ] != false ) {
                    state = 1;
                    KeyState.clear();
                }
                // Confirm loads the selected entry's data through setup step 5.
                if (  (   (  ( KeyState.pressed[ 6 ] != false ) || (   ( KeyState.pressed[ 5 ] != false ) != false ) ) || (   ( KeyState.pressed[ 13 ] != false ) != false ) ) != false ) {
                    state = 5;
                    Fx.playSound(16);
                    KeyState.clear();
                }
                if (  (   ( KeyState.pressed[ 2 ] != false ) || (   ( KeyState.pressed[ 16 ] != false ) != false ) ) != false ) {
                    // Down moves only onto an unlocked entry. At entry 2 the tested bit 3 is
                    // always clear after the & 7, so the move is refused.
                    if (  (   ( courseSelected < 3 ) && (    (  ( mask & 1 << courseSelected + 1) != 0 ) != false ) ) != false ) {
                        courseSelected++;
                        Fx.playSound(19);
                    } else {
                          Fx.playSound(23);
                    }
                    KeyState.clear();
                }
                if (  (   ( KeyState.pressed[ 1 ] != false ) || (   ( KeyState.pressed[ 10 ] != false ) != false ) ) != false ) {
                    // Up decrements and clamps at 0, playing the refusal sound there.
                    if ( --courseSelected < 0 ) {
                        courseSelected = 0;
                        Fx.playSound(23);
                    } else {
                          Fx.playSound(19);
                    }
                    KeyState.clear();
                }
                return;

            case 6:
                // Back goes to the category step after a random pick and to the entry list of the
                // chosen category otherwise.
                if (   KeyState.pressed[ 7 ] != false ) {
                    if (   isRandom != false ) {
                        state = 1;
                    } else {
                          state = 3;
                    }
                    KeyState.clear();
                }
                // Down and up move among the three options, clamped to 0..2.
                if (  (   ( KeyState.pressed[ 2 ] != false ) || (   ( KeyState.pressed[ 16 ] != false ) != false ) ) != false ) {
                    if ( ++level >= 3 ) {
                        level = 2;
                        Fx.playSound(23);
                    } else {
                          Fx.playSound(19);
                    }
                    KeyState.clear();
                }
                if (  (   ( KeyState.pressed[ 1 ] != false ) || (   ( KeyState.pressed[ 10 ] != false ) != false ) ) != false ) {
                    if ( --level < 0 ) {
                        level = 0;
                        Fx.playSound(23);
                    } else {
                          Fx.playSound(19);
                    }
                    KeyState.clear();
                }
                if (  (   (  ( KeyState.pressed[ 6 ] != false ) || (   ( KeyState.pressed[ 5 ] != false ) != false ) ) || (   ( KeyState.pressed[ 13 ] != false ) != false ) ) != false ) {
                    Fx.playSound(16);
                    // Only a positive screen id starts anything. The category, entry and option
                    // are stored in these Globals fields, saveSelection is called, a countdown
                    // starts and the mapped screen is shown; navigated then makes handleInput load
                    // its fonts.
                    if ( menuIds[ (  categorySelected * 3 ) + courseSelected ] > 0 ) {
                        Globals.difficultyLevel = categorySelected;
                        Globals.languageIndex = courseSelected;
                        Globals.combo = 1;
                        Globals.fontHeight = level;
                        Globals.resources.saveSelection(4, 3);
                        Countdown.start(1, 99);
                        Engine.app.showScreen(menuIds[ (  categorySelected * 3 ) + courseSelected ], true, true);
                        navigated = true;
                    }
                } else {
                    return;
                }
                break;

            default:
                return;
        }
        // Reached only through a break, which means after a confirm.
        KeyState.clear();
    }

    public final void reset() {
    }
}
