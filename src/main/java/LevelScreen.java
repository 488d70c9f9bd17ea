/*
 * Runs a tile-recall round: tiles are shown one at a time on a grid three cells wide, then the
 * player must pick, from a row of candidate slots, the tile that appeared at a given step. update
 * resets to state 0, and render then spreads asset loading over successive frames before handing
 * off with MenuScreen3.setNextState(3, 1). init copies nextState into state, ticks the countdown,
 * and drives the states: 4 builds a round, 5 shows the tiles, 6 takes the answer, and 7 or 8 show
 * the result before returning to 4. Countdown expiry forces state 2, which leaves the screen.
 * GameState.state, nextState and several MenuScreen3 fields are shared with render.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends Panel
{
    public LevelScreen()
    {
        super(29);
    }

    public void update()
    {
        // render case 0 adds 20 per frame, so the loading stages at 20, 40, 60, 80 and 100 run on
        // consecutive frames.
        loadFrame = 0;
        GameState.state = 0;
        GameState.nextState = GameState.state;
    }

    public boolean isDone()
    {
        return false;
    }

    public void onHide()
    {
        cardSprite = null;
        GameState.assetsDirty = true;
        // Releases font 3, page 2, which loading set up at loadFrame 20.
        GameState.resources.clearValue(3, 2);
    }

    public void onShow()
    {
        TouchButtons.setButtonCodes(-1, -5);
    }

    public void render(Graphics g)
    {
        // draw common
        if(GameState.state != 0)
        {
        	HudPainter.drawHeaderBar(g, GameState.resources.getString(8));
        	CountdownTimer.drawCountdown(g);
        }
        switch(GameState.state)
        {
        case 0:
            // draw loading animation progress
        	g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            
            if(loadFrame == 20)
            {
            	GameState.resources.setValue(3, 2);
            	initLayout();
            }
            if(loadFrame == 40)
            {
            	// cardSprite is used by states 5 to 8, so this stage must finish before the round
            	// starts.
            	cardSprite = (Sprite)GameState.resources.getObject(29);
            	cardSprite.init();
            }
            if(loadFrame == 60)
            {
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
            if(loadFrame == 80)
            {
            	HudPainter.reloadLevelAssets();
            }
            // After this hand-off loadFrame keeps counting, but state has left 0, so no stage
            // repeats.
            if(loadFrame == 100)
                MenuScreen3.setNextState(3, 1);
            LoadingOverlay.drawProgress(g, loadFrame);
            loadFrame += 20;
            break;

        case 1:
            MenuScreen3.drawMain(g, false);
            break;

        case 2:
        	HudPainter.drawLoadingBox(g);
            break;

        case 3:
        	MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
        	break;

        case 5:
        	GameState.resources.drawText(3, 3, g, GameState.resources.getString(236), cardCenterX, cardCenterY, 1);
        	// Only the tile at displayIndex is drawn. Its grid cell is tilePos, column cell % 3
        	// and row cell / 3; cell 7 lands at gridX + 54, gridY + 108.
        	if(displayIndex < tileCount)
        	{
        		cardSprite.frame = tileTypes[displayIndex];
        		int x = gridX + (tilePos[displayIndex] % 3) * cardWidth;
            	int y = gridY + (tilePos[displayIndex] / 3) * cardHeight;
            	cardSprite.drawFrame(g, tiles[displayIndex], x, y, 0, 0, 0);
        	}
        	break;
        	
        case 6:
        case 7:
        case 8:
        	// States 6 to 8 share the slot row, and only state 6 draws the question text.
        	if(GameState.state == 6)
        	{
	        	// labelX and rightTextX are recomputed each frame because the width of the number
	        	// currentIndex + 1 can change.
	        	labelX = leftTextX + GameState.resources.setTextColored(2, 1, GameState.resources.getString(238));
	        	rightTextX = labelX + GameState.resources.setTextColored(3, 2, (currentIndex + 1) + "");
	        	GameState.resources.drawText(2, 1, g, GameState.resources.getString(237), barX, barY, 1);
	        	GameState.resources.drawText(2, 1, g, GameState.resources.getString(238), leftTextX, lettersY, 0);
	        	// currentIndex 0, 1 and 2 pick strings 240 to 242, and every later index shares
	        	// string 243.
	        	GameState.resources.drawText(2, 1, g, GameState.resources.getString(240 + (currentIndex >= 3 ? 3 : currentIndex)) + " " + GameState.resources.getString(239), rightTextX, lettersY, 0);
	        	GameState.resources.drawValue(3, 2, g, currentIndex + 1, labelX - 1, labelY - 1, 0);
        	}
            g.setColor(0xe7db80);
            g.fillRect(listX, listY, listWidth, listHeight);
            
            int slotPitch;
        	// tileOrientation is 2, 3 or 4, which gives a slot pitch of 59, 54 or 49.
        	if(tileOrientation < 3) slotPitch = spacing1;
        	else if(tileOrientation < 4) slotPitch = spacing2;
        	else slotPitch = spacing3;
        	
        	// Adjust tile gap and selection arrows for the number of slots
            int slotsX = (GameState.screenWidth - slotPitch * (tileOrientation - 1) - 36)/2;
        	// Adding 18 centres the arrow on a 36-pixel slot. On a 240-wide screen with 3 slots,
        	// slotsX = (240 - 108 - 36) / 2 = 48 and the first arrow sits at 66.
        	int arrowX = slotsX + 18;
            // Draw Arrows above and below the selected tile
        	HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, arrowX + MenuScreen3.selectedIndex * slotPitch, listY - 8, 0, -1, 4);
            HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, arrowX + MenuScreen3.selectedIndex * slotPitch, promptY + 8, 0, 1, 4);
            
            // Draw tiles
            for(int tile = 0; tile < tileOrientation; tile++)
            {
            	cardSprite.frame = slotTypes[tile];
            	cardSprite.drawFrame(g, slots[tile], slotsX + tile * slotPitch, cardY, 0, 0, 0);
            	// if a particular slot is tapped
            	if(TapRegion.hitTest(slotsX + tile * slotPitch, cardY, 36, 36))
            	{	
            		MenuScreen3.selectedIndex = tile;
            		// a completed tap confirms the selection
            		if(TapRegion.touchState == 2)
            			KeyState.pressed[13] = true;
            		TapRegion.clearTouch();
            	}
            }
            if(GameState.state == 7)
            	HudPainter.drawStatusOverlay(g, true);
            else if(GameState.state == 8)
            	HudPainter.drawStatusOverlay(g, false);
            break;
            
        case 23:
        	// State 23 resets the pacer and the countdown, then restarts through the same hand-off
        	// that loading uses.
        	Pacer.reset();
        	CountdownTimer.reset();
        	MenuScreen3.setNextState(3, 1);
			break;
        }
        if(GameState.state > 1)
        	Pacer.draw(g);
    }

    public void init()
    {
    	// A nextState set below only takes effect at the next call, so each new state gets a
    	// render before its init logic runs.
    	GameState.state = GameState.nextState; 
        if(GameState.state != 2)
        {
        	// Countdown expiry in any state other than 2 jumps straight to the result state,
        	// disables the touch buttons and saves the pacer. Pacer.advance still runs on that
        	// frame.
        	if(CountdownTimer.tick())
        	{
        		GameState.nextState = 2;
        		GameState.state = 2;
                timer = 0;
	    		TouchButtons.setButtonCodes(-5, -5);
	    		Pacer.saveState();
        	}
        	Pacer.advance();
        }
        switch(GameState.state)
        {
        case 1:
            if(MenuScreen3.checkExit())
                GameState.nextState = 3;
            break;

        case 2:
        	// timer is reset to 0 when state 2 is entered, replacing the countdownStart value that
        	// initLayout gave it.
        	timer += GameState.frameDelta;
        	// The result screen closes after 1500 ms or any key. gameMode 0 goes back; any other
        	// value goes to screen 25.
        	if(timer >= 1500 || KeyState.anyPressed())
        	{
	            if(GameState.gameMode == 0)
	            	SceneManager.game.goBack(true);
	            else
                    SceneManager.game.switchTo(25, true, true);
        	}
            break;
            
        case 3:
            if(MenuScreen3.countdown())
                GameState.nextState = 4;
            break;

        case 4:
        	currentLevel = Pacer.level;
        	displayIndex = 0;
        	
        	// Parameters grow with the level in four brackets
        	if(currentLevel < 10)
        	{
	        	viewTime = 900 - currentLevel * 10;
	        	tileCount = 2;
	        	orientationCount = 1 + currentLevel / 5;
	        	maxOrientation = 1;
	        	difficulty = 1 + currentLevel / 4; 
        	}
        	else if(currentLevel < 40)
        	{
	        	viewTime = 900 - (currentLevel - 10) * 10;
	        	tileCount = 3;
	        	orientationCount = 1 + (currentLevel - 10) / 10; 
	        	maxOrientation = 1 + (currentLevel - 10) / 15;
	        	difficulty = 2 + (currentLevel - 10) / 10;
        	}
        	else if(currentLevel < 70)
        	{
	        	viewTime = 800 - (currentLevel - 40) * 10;
	        	tileCount = 4;
	        	orientationCount = 2 + (currentLevel - 40)/ 10; 
	        	maxOrientation = 2 + (currentLevel - 40) / 15;
	        	difficulty = 3 + (currentLevel - 40) / 10;
        	}
        	else
        	{
	        	viewTime = 700 - (currentLevel - 70) * 10;
	        	tileCount = 5;
	        	orientationCount = 3 + (currentLevel - 70) / 10; 
	        	maxOrientation = 3 + (currentLevel - 70) / 15;
	        	difficulty = 4 + (currentLevel - 70) / 10;
        	}
        	
        	// The caps keep the slot count at 4 or fewer; with 5 tiles shown, only 4 candidate
        	// slots appear.
        	orientationCount = (orientationCount < 4) ? orientationCount : 4;
        	tileOrientation = (tileCount < 4) ? tileCount : 4;
        	difficulty = (difficulty < 5) ? difficulty : 5;
        	
        	// Pick tile id
        	MenuScreen3.shuffle(orientationCount * 4);
        	for(int i = 0; i < tileCount; i++)
        	{
        		tiles[i] = MenuScreen3.shuffleIndex[i];
        	}
        	
        	// Pick tile sprite frame
        	MenuScreen3.shuffle(4);
        	for(int i = 0; i < tileCount; i++)
        	{
        		// Each tile's frame comes from the first maxOrientation shuffled entries, so at
        		// maxOrientation 1 every tile shares one frame.
        		tileTypes[i] = MenuScreen3.shuffleIndex[MathUtil.randomRange(0, maxOrientation - 1)];
        	}
        	
        	// Pick tile position
        	if(difficulty < 5)
        	{
        		// Difficulties 1 to 4 choose a stepPatterns row between levelSteps[d-1] and
        		// levelSteps[d] - 1. Difficulty 5 instead places the tiles on random cells from 0
        		// to 8.
        		int pick = MathUtil.randomRange(MenuScreen3.levelSteps[difficulty-1], MenuScreen3.levelSteps[difficulty] - 1);
        		for(int i = 0; i < tileCount; i++)
            	{
            		tilePos[i] = MenuScreen3.stepPatterns[pick][i];
            	}
            		
        	}
        	else
        	{
        		MenuScreen3.shuffle(9);
        		for(int i = 0; i < tileCount; i++)
        		{
        			tilePos[i] = MenuScreen3.shuffleIndex[i];
        		}
        	}

        	// Choose tile that will be asked about
        	currentIndex = MathUtil.randomRange(0, tileCount - 1);
        	
        	// Place chosen tile into slots first
        	slots[0] = tiles[currentIndex];
        	slotTypes[0] = tileTypes[currentIndex];
        	
        	// Fill the rest of the slots with random tiles
        	for(int i = 1; i < tileOrientation; i++)
        	{
        		slots[i] = tiles[MathUtil.randomRange(0, tileCount - 1)];
        		slotTypes[i] = tileTypes[MathUtil.randomRange(0, tileCount - 1)];
        		for(int j = 0; j < i; j++)
        		{
        			// if already used, try another
        			if(slots[j] == slots[i] && slotTypes[j] == slotTypes[i])
        			{
        				i--;
        				break;
        			}
        		}
        	}
        	
        	// Pick random slot for the correct tile
        	chosenIndex = MathUtil.randomRange(0, tileOrientation - 1);
        	if(chosenIndex != 0)
        	{
        		tempInt[0] = slots[0];
        		tempInt[1] = slotTypes[0];
        		slots[0] = slots[chosenIndex];
        		slotTypes[0] = slotTypes[chosenIndex];
        		slots[chosenIndex] = tempInt[0];
        		slotTypes[chosenIndex] = tempInt[1];
        	}
        	GameState.nextState = 5;
            break;

        case 5:
        	// Each tile stays visible for viewTime ms of accumulated frameDelta. After the last
        	// one, selectedIndex -1 leaves no slot selected when answering starts.
        	viewCounter += GameState.frameDelta;
        	if(viewCounter > viewTime)
        	{
        		viewCounter = 0;
        		displayIndex++;
        		if(displayIndex == tileCount)
        		{
        			MenuScreen3.selectedIndex = -1;
        			GameState.nextState = 6;
        			Pacer.cursor = 0;
        		}
        		
        	}
        	break;
        	
        case 6:
        {	
        	MenuScreen3.handleSelect(MenuScreen3.leftKey, tileOrientation);
            // pressed[13] can also come from a slot tap in render.
            if(KeyState.pressed[5] || KeyState.pressed[13])
            {
	            if(MenuScreen3.checkSelected(chosenIndex))
	            	GameState.nextState = 7;
	            else
	            	GameState.nextState = 8;   
	            break;
            }
            if(KeyState.anyPressed())
            {
            	
            }
            break;
        }
        case 7:
        case 8:
        	// The result overlay stays up until tickInterval reports true, and then a new round is
        	// built in state 4.
        	if(MenuScreen3.tickInterval())
                GameState.nextState = 4;
            break;
        }
        KeyState.clear();
    }

    public void onExit()
    {
        // Leaving only switches to screen 22 once play has passed state 2; during loading or the
        // opening states nothing happens.
        if(GameState.state > 2)
        {
        	TouchButtons.setButtonCodes(-5, -5);
            SceneManager.game.switchTo(22, false, false);
        }
    }
    
    // Computes the screen layout
    private void initLayout()
    {
    	// Example on a 240x320 screen: gridX 40, gridY 80, listY 248, cardY 257, promptY 302. The
    	// 36-pixel card then sits 9 pixels inside the 54-pixel list band.
    	gridX = GameState.screenWidth / 6;
    	gridY = GameState.screenHeight / 4;
    	cardWidth = 54;
    	cardHeight = cardWidth;
    	cardCenterX = GameState.screenWidth / 2;
    	cardCenterY = GameState.screenHeight / 8;
    	barX = GameState.screenWidth / 2;
    	barY = GameState.screenHeight * 3 / 5;
    	lettersY = GameState.screenHeight / 3;
    	// lettersY2 is offset by setTextToOne(3) minus setTextToOne(2), and it becomes labelY for
    	// the number drawn in style 3.
    	lettersY2 = GameState.screenHeight / 3 - GameState.resources.setTextToOne(3) + GameState.resources.setTextToOne(2);
    	listY = GameState.screenHeight - 72;
    	promptY = listY + 54;
    	cardY = listY + 9;
    	listX = 0;
    	listHeight = 54;
    	listWidth = GameState.screenWidth;
    	spacing1 = 59;
    	spacing2 = 54;
    	spacing3 = 49;
    	if(MenuScreen3.shuffleIndex == null)
    		MenuScreen3.shuffleIndex = new int[MenuScreen3.maxCounter];
    	Pacer.reset();
    	leftTextWidth = GameState.resources.setTextColored(2, 1, GameState.resources.getString(238));
    	rightTextWidth = GameState.resources.setTextColored(2, 1, GameState.resources.getString(239) + GameState.resources.getString(240));
    	timer = MenuScreen3.countdownStart;
    	
    	// Calculate text start position
    	int textWidth = leftTextWidth + rightTextWidth + GameState.resources.setTextColored(3, 2, "2");
    	leftTextX = (GameState.screenWidth - textWidth) >> 1;

    	labelX = leftTextX + GameState.resources.setTextColored(2, 1, GameState.resources.getString(238));
    	rightTextX = labelX + GameState.resources.setTextColored(3, 2, "2");
    	labelY = lettersY2;
    }

    private int promptY;
    private int viewTime, viewCounter, listX, listY, listWidth, listHeight, spacing1, spacing2, spacing3;
    private int lettersY, lettersY2;
    private int gridX, gridY, cardHeight, cardWidth, leftTextWidth, rightTextWidth, rightTextX, leftTextX;
    private int labelX, labelY, barX, barY, cardCenterX, cardCenterY, cardY, loadFrame;
    private int timer;
    private Sprite cardSprite;
    /**
     * Slot index that holds the correct answer after the round is built.
     */
    private int chosenIndex;
    private int currentIndex, displayIndex;
    private int currentLevel;
    private int tileCount;
	/**
	 * tiles, tileTypes and tilePos hold each shown tile's id, frame and grid cell, in display
	 * order.
	 */
	private int tiles[] = new int[5];
	private int tileTypes[] = new int[5];
	private int tilePos[] = new int[5];
	private int orientationCount, maxOrientation, tileOrientation; // number of orientations
	/**
	 * Candidate slots: slot id and frame pairs, drawn left to right in states 6 to 8.
	 */
	private int slots[] = new int[5];
	private int slotTypes[] = new int[5];
	private int difficulty;
	private int tempInt[] = new int[16];

}
