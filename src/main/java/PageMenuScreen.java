/*
 * Runs a three-step level picker: a two-by-two world grid plus a random button, then a list of
 * three stages, then three difficulty rows showing saved scores and medals, and finally starts the
 * chosen level screen. enter() builds the labels and layout from the save's unlock bits and the
 * screen size. The state field is shared by paint() and update(): odd states are one-shot setup
 * steps that paint() runs and advances to the following even state, which paint() draws and
 * update() drives from key input. leave() releases the sprite frames and, once a level has been
 * started, loads that world's assets.
 */
import javax.microedition.lcdui.Graphics;

public final class PageMenuScreen extends Screen
{

    public PageMenuScreen()
    {
        super(33);
    }

    public final boolean isOverlay()
    {
        return false;
    }

    public final void enter()
    {
        screenWidth = 240;
        screenHeight = 238;
        Globals.arrowSprite.palette = 0;
        // Each frame loaded here is unloaded in leave(), so the two lists must be kept in step.
        Globals.buttonSprite.loadFrame(1, false);
        Globals.buttonSprite.loadFrame(4, false);
        Globals.buttonSprite.loadFrame(2, false);
        Globals.buttonSprite.loadFrame(3, false);
        Globals.barSprite.loadFrame(4, false);
        Globals.barSprite.loadFrame(2, false);
        Globals.barSprite.loadFrame(3, false);
        Globals.buttonSprite.palette = 0;
        // Four slots per world: slot world*4 holds the world title and slots world*4+1 to
        // world*4+3 hold its three stage names; paint() indexes labels the same way.
        labels = new String[4 * 4];
        labels[0] = Globals.resources.getString(49);
        labels[4] = Globals.resources.getString(50);
        labels[8] = Globals.resources.getString(51);
        labels[12] = Globals.resources.getString(52);
        randomLabel = Globals.resources.getString(61);
        for(int world = 0; world < 4; world++)
        {
            int unlocked;
            // The unlock value packs three bits per world, bit n being stage n of that world; for
            // world 1 the shift is 3 and the mask 7 keeps save bits 3 to 5 as stage bits 0 to 2.
            if(((unlocked = SaveData.readByte(SaveData.unlockSlot) >> world * 3 & 7) & 1) != 0)
                ;
            // The first stage of each world always gets its name, while later stages show string
            // 210 in its place until their unlock bit is set.
            labels[world * 4 + 1] = Globals.resources.getString(world * 3 + 0);
            if((unlocked & 2) != 0)
                labels[world * 4 + 2] = Globals.resources.getString(world * 3 + 0 + 1);
            else
                labels[world * 4 + 2] = Globals.resources.getString(210);
            if((unlocked & 4) != 0)
                labels[world * 4 + 3] = Globals.resources.getString(world * 3 + 0 + 2);
            else
                labels[world * 4 + 3] = Globals.resources.getString(210);
        }

        hintText = Globals.resources.getString(60);
        difficultyNames = new String[3];
        for(int i = 0; i < difficultyNames.length; i++)
            difficultyNames[i] = Globals.resources.getString(62 + i);

        // State 1 makes the next paint() show the hint and set up world selection.
        state = 1;
        selectedWorld = 0;
        selectedStage = 0;
        selectedDifficulty = 0;
        // Space left for content below y 53, where paint() starts drawing, once the message box's
        // default height is taken off.
        int available = screenHeight - MessageBox.defaultHeight() - 53;
        // The world grid needs 100 pixels (two 40-pixel rows plus the 20-pixel random button), and
        // the rest is split into four gaps.
        rowGap = (available - 100) / 4;
        // When the gaps would be 17 or less, they are fixed at 17 and the box is forced to
        // 238-53-168 = 17 pixels in state 1, where 168 is the grid's 100 plus four 17-pixel gaps.
        if(rowGap <= 17)
        {
            forcedBoxHeight = screenHeight - 53 - 168;
            rowGap = 17;
            topMargin = 8;
        } else
        {
            topMargin = rowGap;
        }
        // Three 12-pixel stage rows take 36 pixels; the rest gives four equal gaps, the first of
        // which is the list's top margin.
        itemGap = (available - 36) / 4;
        listTop = itemGap;
        // Vertical middle of the content area, used to center the world preview beside the stage
        // list.
        previewY = (available >> 1) + 53;
        fontHeight = Globals.resources.fontHeight(4);
        // Splits the height left after the title, three 40-pixel difficulty rows and fixed margins
        // into five spaces, and keeps each at least 3 pixels.
        rowSpacing = (screenHeight - 53 - 5 - fontHeight - 120 - 28 - 8) / 5;
        if(rowSpacing <= 3)
            rowSpacing = 3;
        // Centers the 180-pixel difficulty rows: (240-180)>>1 = 30.
        leftX = screenWidth - 180 >> 1;
        // Maps world*3+stage to the screen id passed to Game.instance.changeScreen; update() only
        // starts a level when the entry is above zero. For example world 1, stage 2 is index 5,
        // screen 7.
        levelIds = new int[12];
        for(int i = 0; i < 11; i++)
            levelIds[i] = -1;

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
        // Set once a level is launched, so that leave() knows to load that world's assets.
        started = false;
        MessageBox.showWithIcon(2, hintText);
        SoftKeys.setKeys(-3, -2);
    }

    public final void leave()
    {
        Globals.buttonSprite.unloadFrame(1);
        Globals.buttonSprite.unloadFrame(4);
        Globals.buttonSprite.unloadFrame(2);
        Globals.buttonSprite.unloadFrame(3);
        Globals.barSprite.unloadFrame(4);
        Globals.barSprite.unloadFrame(2);
        Globals.barSprite.unloadFrame(3);
        // Globals.world was set from the selection in update() just before the screen change.
        if(started) {
            // World 0 skips the level cache load, while the world sprite frame is loaded for every
            // world.
            if(Globals.world + 1 != 1)
			{
				Globals.levelCache.load(Globals.world + 1);
            }
            Globals.worldSprite = (Sprite) Globals.resources.loadSprite(14);
            Globals.worldSprite.loadFrame(Globals.world + 1, false);
        }
        System.gc();
        MessageBox.reset();
    }

    public final void suspend()
    {
    }

    // States: 1-2 world selection, 3-4 stage selection, 5-6 difficulty selection.
    public final void paint(Graphics graphics)
    {
        ScreenPainter.drawModeInfo(graphics);
        // Setup for world selection runs once, then falls into state 2 in the same call so the
        // grid is drawn this frame.
        if(state == 1)
        {
            selectedWorld = 0;
            // Applies the shrunk box height worked out in enter() when the grid would not
            // otherwise fit.
            if(forcedBoxHeight != -1)
                MessageBox.setForcedHeight(forcedBoxHeight);
            // An idle box is opened with its icon; a box already showing only has its text
            // replaced.
            if(MessageBox.isIdle())
                MessageBox.showWithIcon(2, hintText);
            else
                MessageBox.show(hintText);
            state = 2;
        }
        if(state == 2)
        {
            int y = 53 + topMargin;
            // Worlds alternate between left and right columns, so 0 and 1 share the top row and 2
            // and 3 the bottom one; y only advances after a right-column world.
            for(int world = 0; world < 4; world++)
            {
				int rightColumn;
				int x;
				if((rightColumn = (world & 1) != 0 ? 1 : 0) != 0)
				{
					// Button centers sit 54 pixels either side of the middle (half a 72-pixel
					// button plus 18), giving x 66 and 174 on a 240-pixel screen.
					x = (screenWidth >> 1) + 36 + 18;
				}else{
					x = (screenWidth >> 1) - 36 - 18;
				}
               
                // The selected button gets a blended highlight fill, an outline 2 pixels outside,
                // and arrows for the moves update() allows: down always, up only on the bottom
                // row, and sideways toward the other column.
                if(world == selectedWorld)
                {
                    graphics.setColor(ScreenPainter.blendColors(0xf5812b, 0xffffff));
                    graphics.fillRect(x - 36, y, 72, 40);
                    graphics.setColor(0);
                    graphics.drawRect(x - 36 - 2, y - 2, 75, 43);
                    ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 1, x, y + 40 + 6 - 1, 0, 1, 8);
                    if(world >= 2)
                        ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 0, x, y - 6, 0, -1, 8);
                    if(rightColumn != 0)
                        ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 3, x - 36 - 6, y + 20, -1, 0, 8);
                    else
                        ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 2, x + 36 + 6, y + 20, 1, 0, 8);
                } else
                {
                    Globals.buttonSprite.palette = world + 1;
                    Globals.buttonSprite.drawFrame(graphics, 2, x, y, 0, 0, 0);
                    graphics.setColor(0);
                    graphics.drawRect(x - 36, y, 71, 39);
                }
                Globals.resources.drawText(4, 3, graphics, labels[world * 4], x, y + (40 - fontHeight >> 1) + 1, 17);
                // Tapping the selected button sets key 5, which update() treats as confirm;
                // tapping any other button only moves the selection.
                if(Keys.tapped(x - 36, y, 72, 40))
                    if(world == selectedWorld)
                        Input.keys[5] = true;
                    else
                        selectedWorld = world;
                if(rightColumn != 0)
                    y += 40 + rowGap;
            }

            // Index 4 is the random button, drawn centered under the grid at the y the loop left
            // after the second row.
            if(selectedWorld == 4)
            {
                graphics.setColor(ScreenPainter.blendColors(0xf5812b, 0xffffff));
                graphics.fillRect((screenWidth >> 1) - 54, y, 108, 20);
                graphics.setColor(0);
                graphics.drawRect((screenWidth >> 1) - 54 - 2, y - 2, 111, 23);
                ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 0, screenWidth >> 1, y - 6, 0, -1, 8);
            } else
            {
                Globals.buttonSprite.palette = 0;
                Globals.buttonSprite.drawFrame(graphics, 4, screenWidth >> 1, y, 0, 0, 0);
                graphics.setColor(0);
                graphics.drawRect((screenWidth >> 1) - 54, y, 107, 19);
            }
            Globals.resources.drawText(4, 3, graphics, randomLabel, screenWidth >> 1, y + (20 - fontHeight >> 1), 17);
            if(Keys.tapped((screenWidth >> 1) - 54, y, 108, 20))
                if(4 == selectedWorld)
                    Input.keys[5] = true;
                else
                    selectedWorld = 4;
        }
        if(state == 3)
        {
            selectedStage = 0;
            // Unlock bits of the chosen world, with bit n for stage n.
            stageMask = SaveData.readByte(SaveData.unlockSlot) >> selectedWorld * 3 & 7;
            Globals.buttonSprite.palette = 1 + selectedWorld;
            Globals.barSprite.palette = 1 + selectedWorld;
            // Undoes the forced height from state 1, so the box returns to its default size.
            if(forcedBoxHeight != -1)
                MessageBox.setForcedHeight(MessageBox.defaultHeight());
            // String 59 is shown when all three stages are unlocked, string 168 otherwise.
            if(MessageBox.isIdle())
                MessageBox.showWithIcon(2, Globals.resources.getString((stageMask & 7) == 7 ? 59 : 168));
            else
                MessageBox.show(Globals.resources.getString((stageMask & 7) == 7 ? 59 : 168));
            state = 4;
        }
        if(state == 4)
        {
            int previewX;
            // With width 240 the centered value is (240-150)/2 = 45, which is at least 34, so the
            // preview moves to 240-150-36-4 = 50, leaving its right edge 4 pixels left of the list
            // at x 90.
            if((previewX = (screenWidth - 150) / 2) >= 34)
                previewX = screenWidth - 150 - 36 - 4;
            Globals.buttonSprite.drawFrame(graphics, 2, previewX, previewY - 20, 0, 0, 0);
            graphics.setColor(0);
            graphics.drawRect(previewX - 36, previewY - 20, 72, 40);
            Globals.resources.drawText(4, 3, graphics, labels[selectedWorld * 4], previewX, previewY - (fontHeight >> 1), 17);
            int listX = screenWidth - 150;
            int itemY = listTop + 53;
            for(int stage = 0; stage < 3; stage++)
            {
                if(stage == selectedStage)
                {
                    graphics.setColor(ScreenPainter.blendColors(0xf5812b, 0xffffff));
                    graphics.fillRect(listX, itemY, 150, 12);
                    graphics.setColor(0);
                    graphics.drawRect(listX - 2, itemY - 2, 153, 15);
                } else
                {
                    Globals.barSprite.palette = 1 + selectedWorld;
                    Globals.barSprite.drawFrame(graphics, 3, listX + 75, itemY, 0, 0, 0);
                    graphics.setColor(0);
                    graphics.drawRect(listX, itemY, 150, 12);
                }
                Globals.resources.drawText(4, 3, graphics, labels[selectedWorld * 4 + 1 + stage], listX + 2, itemY + 6, 6);
                // A tap confirms the selected stage, or selects another stage only when its unlock
                // bit is set.
                if(Keys.tapped(listX, itemY, 150, 12))
                    if(stage == selectedStage)
                        Input.keys[5] = true;
                    else
                    if((stageMask & 1 << stage) != 0)
                        selectedStage = stage;
                itemY += itemGap + 12;
            }

            // Moves x to the middle of the 150-pixel list so the arrows are centered on it.
            listX += 75;
            if(selectedStage > 0)
                ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 0, listX, 53 + listTop - 6, 0, -1, 8);
            // The down arrow appears only when the next stage is unlocked; the third row ends at
            // listTop+36+2*itemGap, and the arrow sits 6 pixels below that.
            if(selectedStage < 2 && (stageMask & 1 << selectedStage + 1) != 0)
                ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 1, listX, 53 + listTop + 36 + 2 * itemGap + 6, 0, 1, 8);
        }
        if(state == 5)
        {
            // Setup for difficulty selection, reached from either the stage list or the random
            // button.
            scores = new int[3];
            flags = new int[3];
            // The random button picks a world, then keeps drawing stages until it gets one whose
            // unlock bit is set; after this selectedWorld and selectedStage hold real values, and
            // randomPick records where back should return.
            if(selectedWorld == 4)
            {
                randomPick = true;
                title = randomLabel;
                selectedWorld = Rand.between(0, 3);
                Globals.buttonSprite.palette = 1 + selectedWorld;
                Globals.barSprite.palette = 1 + selectedWorld;
                int mask = SaveData.readByte(SaveData.unlockSlot) >> selectedWorld * 3 & 7;
                do
                    selectedStage = Rand.between(0, 2);
                while((mask & 1 << selectedStage) == 0);
            } else
            {
                randomPick = false;
                title = labels[selectedWorld * 4 + 1 + selectedStage];
                selectedDifficulty = 0;
            }
            for(int i = 0; i < 3; i++)
            {
                // Results are stored three difficulties per stage and three stages per world, so
                // the index is world*9+stage*3+difficulty; world 2, stage 1, difficulty 0 gives
                // 21. Scores are spaced scoreSize apart, flags one apart.
                scores[i] = SaveData.readInt(SaveData.scoreSlot + (selectedWorld * 3 * 3 + selectedStage * 3 + i) * SaveData.scoreSize);
                flags[i] = SaveData.readFlag(SaveData.flagSlot + (selectedWorld * 3 * 3 + selectedStage * 3 + i));
            }

            state = 6;
            // The box is hidden while the difficulty rows are shown; states 1 and 3 show it again
            // on the way back.
            MessageBox.reset();
        }
        if(state == 6)
        {
            // The title is the stage name, or the random label after a random pick.
            Globals.resources.drawText(4, 3, graphics, title, screenWidth >> 1, 53 + rowSpacing, 17);
            int x = leftX;
            int y = 53 + rowSpacing + fontHeight + 3 + 6 + 1;
            // Extra space below the title only when the spacing was not clamped to its minimum.
            if(rowSpacing > 3)
                y += rowSpacing;
            if(selectedDifficulty > 0)
                ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 0, screenWidth >> 1, y, 0, -1, 8);
            y += 6;
            // Each row holds the difficulty name in a 72-pixel left cell, two more sprite cells to
            // its right, the saved score near the right edge and a medal in the middle.
            for(int i = 0; i < 3; i++)
            {
                if(i == selectedDifficulty)
                {
                    graphics.setColor(ScreenPainter.blendColors(0xf5812b, 0xffffff));
                    graphics.fillRect(x, y, 72, 40);
                } else
                    Globals.buttonSprite.drawFrame(graphics, 2, x + 36, y, 0, 0, 0);
                Globals.buttonSprite.drawFrame(graphics, 3, x + 72 + 18 + 1, y, 0, 0, 0);
                Globals.buttonSprite.drawFrame(graphics, 2, x + 72 + 36 + 36 + 2, y, 0, 0, 0);
                Globals.resources.drawText(4, 3, graphics, difficultyNames[i], x + 36, y + (40 - fontHeight >> 1), 17);
                // The score is placed at screenWidth - x - 5 = 240-30-5 = 205, seven pixels inside
                // the row's right edge at 212.
                Globals.resources.drawNumber(4, 3, graphics, scores[i], screenWidth - x - 5, y + (40 - fontHeight >> 1), 24);
                // A medal is shown once the row has a score or its saved flag is set;
                // MenuState.medalFrame chooses the frame from the score.
                if(scores[i] > 0 || flags[i] > 0)
                {
                    Globals.medalSprite.drawFrame(graphics, 5 + MenuState.medalFrame(scores[i]), screenWidth >> 1, y + 20, 0, 0, 0);
                }
                graphics.setColor(0);
                if(i == selectedDifficulty)
                    graphics.drawRect(x - 2, y - 2, 185, 43);
                else
                    graphics.drawRect(x, y, 182, 40);
                if(Keys.tapped(x, y, 182, 40))
                    if(i == selectedDifficulty)
                        Input.keys[5] = true;
                    else
                        selectedDifficulty = i;
                y += 40 + rowSpacing;
            }

            // Steps back over the last spacing so the down arrow sits just below the third row.
            int arrowY = y - rowSpacing;
            arrowY += 6;
            if(selectedDifficulty < 2)
                ScreenPainter.drawButtonSprite(Globals.arrowSprite, graphics, 1, screenWidth >> 1, arrowY, 0, 1, 8);
        }
        // Runs in every state, so the message box keeps animating and the soft keys stay drawn.
        MessageBox.updateAnimation();
        MessageBox.drawPanel(graphics);
        SoftKeys.paint(graphics);
    }

    public final void update()
    {
        // Only even states take input; odd states are setup steps that paint() advances, and state
        // 0 only hands over to state 1.
        switch(state)
        {
        case 0:
            state = 1;
            return;

        case 2:
            if(Input.keys[7])
            {
                Game.instance.back(true);
                Input.clear();
            }
            // Down moves to the row below: 0 to 2, 1 to 3, and 2 or 3 to the random button (4),
            // remembering the world it came from. Sound 23 marks a refused move and 19 an accepted
            // one.
            if(Input.keys[2] || Input.keys[16])
            {
                if(selectedWorld <= 2)
                {
                    previousWorld = selectedWorld;
                    selectedWorld += 2;
                    Sound.play(19);
                } else
                if(selectedWorld == 3)
                {
                    previousWorld = selectedWorld;
                    selectedWorld++;
                    Sound.play(19);
                } else
                {
                    Sound.play(23);
                }
                Input.clear();
            }
            if(Input.keys[1] || Input.keys[10])
            {
                // Up from the random button returns to the world it was entered from; from the
                // bottom row it moves up two.
                if(selectedWorld == 4)
                {
                    selectedWorld = previousWorld;
                    Sound.play(19);
                } else
                if(selectedWorld > 1)
                {
                    selectedWorld -= 2;
                    Sound.play(19);
                } else
                {
                    Sound.play(23);
                }
                Input.clear();
            }
            if(Input.keys[4] || Input.keys[14])
            {
                // Right only works from an even (left-column) world and left only from an odd one;
                // the random button refuses both.
                if(selectedWorld != 4 && (selectedWorld & 1) == 0)
                {
                    selectedWorld++;
                    Sound.play(19);
                } else
                {
                    Sound.play(23);
                }
                Input.clear();
            }
            if(Input.keys[3] || Input.keys[12])
            {
                if(selectedWorld != 4 && (selectedWorld & 1) != 0)
                {
                    selectedWorld--;
                    Sound.play(19);
                } else
                {
                    Sound.play(23);
                }
                Input.clear();
            }
            // Confirm keys lead to stage selection, or straight to difficulty selection for the
            // random button.
            if(!Input.keys[6] && !Input.keys[5] && !Input.keys[13])
                return;
            if(selectedWorld == 4)
                state = 5;
            else
                state = 3;
            Sound.play(16);
            break;

        case 4:
            if(Input.keys[7])
            {
                // Back returns to state 1, which reruns world setup and resets the selection to
                // world 0.
                state = 1;
                Input.clear();
            }
            if(Input.keys[6] || Input.keys[5] || Input.keys[13])
            {
                state = 5;
                Sound.play(16);
                Input.clear();
            }
            if(Input.keys[2] || Input.keys[16])
            {
                // Down needs the next stage's unlock bit; from stage 2 the bit tested is 8, which
                // the 3-bit mask never holds, so the move is refused.
                if(selectedStage < 3 && (stageMask & 1 << selectedStage + 1) != 0)
                {
                    selectedStage++;
                    Sound.play(19);
                } else
                {
                    Sound.play(23);
                }
                Input.clear();
            }
            if(!Input.keys[1] && !Input.keys[10])
                return;
            // Up decrements first and then clamps at 0, playing the refusal sound when it had to
            // clamp.
            if(--selectedStage < 0)
            {
                selectedStage = 0;
                Sound.play(23);
            } else
            {
                Sound.play(19);
            }
            Input.clear();
            return;

        case 6:
            if(Input.keys[7])
            {
                // Back goes to world selection after a random pick, otherwise to stage selection.
                if(randomPick)
                    state = 1;
                else
                    state = 3;
                Input.clear();
            }
            if(Input.keys[2] || Input.keys[16])
            {
                // Difficulty moves are clamped to 0 to 2.
                if(++selectedDifficulty >= 3)
                {
                    selectedDifficulty = 2;
                    Sound.play(23);
                } else
                {
                    Sound.play(19);
                }
                Input.clear();
            }
            if(Input.keys[1] || Input.keys[10])
            {
                if(--selectedDifficulty < 0)
                {
                    selectedDifficulty = 0;
                    Sound.play(23);
                } else
                {
                    Sound.play(19);
                }
                Input.clear();
            }
            if(!Input.keys[6] && !Input.keys[5] && !Input.keys[13])
                return;
            Sound.play(16);
            // Starting a level publishes the choice through Globals with mode 1, frees font 4/3,
            // stops sound and switches to the mapped screen.
            if(levelIds[selectedWorld * 3 + selectedStage] > 0)
            {
                Globals.world = selectedWorld;
                Globals.stage = selectedStage;
                Globals.mode = 1;
                Globals.difficulty = selectedDifficulty;
                Globals.resources.freeFont(4, 3);
                Counters.set(1, 99);
                Sound.stop();
                Game.instance.changeScreen(levelIds[selectedWorld * 3 + selectedStage], true, true);
                started = true;
            }
            break;

        default:
            return;
        }
        // Keys handled by a confirmed step are cleared here.
        Input.clear();
    }

    public final void resume()
    {
    }

    private int screenWidth;
    private int screenHeight;
    private int rowGap;
    private int topMargin;
    private int fontHeight;
    /**
     * -1 means the box keeps its default height; enter() sets a value when the world grid does not
     * fit.
     */
    private int forcedBoxHeight = -1;
    private int itemGap;
    private int listTop;
    private int previewY;
    private int rowSpacing;
    private int leftX;
    /**
     * Current step; 0 and 1 both lead into world selection.
     */
    private int state;
    private int selectedWorld;
    private int selectedStage;
    private int selectedDifficulty;
    /**
     * World to return to when moving up from the random button.
     */
    private int previousWorld;
    private boolean randomPick;
    /**
     * Unlock bits of the selected world, read in state 3.
     */
    private int stageMask;
    private String labels[];
    private String randomLabel;
    private String difficultyNames[];
    private String title;
    private int levelIds[];
    private String hintText;
    /**
     * Saved score and flag for each difficulty of the selected stage, filled in state 5.
     */
    private int scores[];
    private int flags[];
    private boolean started;
}
