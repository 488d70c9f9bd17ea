/*
 * Runs the main menu as a phased scene: phase 0 loads fonts, sprites, sounds and labels one step
 * per frame behind a progress bar, phase 1 shows a greeting over the menu, phase 2 is the live
 * menu, phase 3 a string-table viewer and phase 4 a quit confirmation. updateGfx draws and also
 * turns taps into key flags in KeyState, which updateInput then reads to move the selection,
 * switch phases or ask the engine for another state. enter sizes the layout and builds menuIds,
 * the ordered list of shown entries that every other method reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuScene
  extends GameScene
{
  private int screenWidth;
  private int screenHeight;
  private int titleY;
  private int panelY;
  private int rowGap;

  public MenuScene()
  {
    super(32);
  }

  public final void enter()
  {
    // Layout is fixed for a 240×298 screen; with these values titleY is 61, panelY 106, rowGap 4,
    // panelTop 80 and rowStartY 31.
    this.screenWidth = 240;
    this.screenHeight = 298;

    this.titleY = (37 + (this.screenWidth - 216));
    this.panelY = ( 105 + 1 * (this.screenHeight / 160));
    this.rowGap = (3 + 1 * (this.screenHeight / 150));

    this.panelTop = (this.panelY - 26);
    this.rowStartY = (this.panelY + 49 - (3 + this.screenHeight / 150) - (this.panelTop + 40));

    int contentHeight = 21;

    int availableHeight = this.screenHeight - this.panelTop - contentHeight;

    // Picks the largest row count from 6 down whose two 40 px panels, gaps and 12 px rows fit
    // below panelTop: with availableHeight 197, six rows need 234, five 218, four 202 and three
    // 186, so rowsPerPage becomes 3.
    for (int rows = 6; ; rows--)
    {
      if ((40 + this.rowStartY) * 2 + rows * 12 + (rows - 1) * this.rowGap <= availableHeight)
      {
        this.rowsPerPage = rows;
        break;
      }

      // The search stops at two rows; if those still do not fit, the do-while below moves panelTop
      // and rowStartY up together one pixel per pass.
      if (rows == 2)
      {
        // shrink the panel gaps until two rows fit
        do
          this.panelTop -= 1;
        while ((40 + -- this.rowStartY) * 2 + 24 + 1 * this.rowGap > this.screenHeight - this.panelTop - contentHeight);

        this.rowsPerPage = 2;
        break;
      }
    }



    // These arrays are indexed by entry id 1 to 9; id 0 is a placeholder marked unselectable.
    // menuCommands holds the engine state each id opens, with -2 meaning the quit dialog.
    this.menuNames = new String[10];
    this.menuSelectable = new boolean[10];
    this.menuEnabled = new boolean[10];
    this.menuCommands = new int[10];

    this.menuCommands[1] = 28;
    this.menuCommands[2] = 20;
    this.menuCommands[3] = 27;
    this.menuCommands[4] = 23;
    this.menuCommands[5] = 29;
    this.menuCommands[6] = 21;

    this.menuCommands[7] = 6;
    this.menuCommands[8] = 24;
    this.menuCommands[9] = -2;

    for (int i = 0; i < this.menuNames.length; i++)
    {
      this.menuSelectable[i] = true;
      this.menuEnabled[i] = true;
    }
    this.menuSelectable[0] = false;

    try
    {
      String str;
      // Entry 5 depends on the application property URL-OPERATOR: when present it is shown only if
      // longer than five characters, when absent it stays shown, and an exception hides it.
      if ((str = ((MIDlet)GloftBRBO.getInstance()).getAppProperty("URL-OPERATOR")) != null)
      {
        this.menuSelectable[5] = str.length() > 5;
      }
    }
    catch (Exception ex)
    {
      this.menuSelectable[5] = false;
      ex.printStackTrace();
    }

    // k counts shown ids, 9 or 8 depending on entry 5, and the list can show at most k - 2 rows
    // because ids 1 and 2 take the two large panels.
    int k = 0;
    for (int i = 0; i < this.menuNames.length; i++) {
      if (this.menuSelectable[i] == true) {
        k++;
      }
    }
    this.menuIds = new byte[k];
    if (this.rowsPerPage > k - 2) { this.rowsPerPage = (k - 2);
    }

    // menuIds maps selection indexes to ids: indexes 0 and 1 are the two panels and the rest
    // follow in id order, so with entry 5 shown it is 1,2,3,4,5,6,7,8,9.
    this.menuIds[0] = 1;
    this.menuIds[1] = 2;
    int i = 2; //para passar dentro do seguinte for

    for ( byte b = 3; b < this.menuNames.length; b++) {
      if (this.menuSelectable[b] == true) {
        this.menuIds[(i++)] = b;
      }
    }

    // The tutorial byte is written as 1 when entry 5 is chosen; after that the flashing marker on
    // entry 5 is no longer loaded or drawn.
    if (SaveData.getByte(SaveData.TUTORIAL_OFFSET) == 1)
    {
      this.soundOn = false;
    }

    this.keyIndex = 0;

    // Each save slot has a five-byte record in the progress table and its fifth byte is shown as
    // the level; for slot 2 that is PROGRESS_TABLE + 14.
    this.level = SaveData.data[SaveData.PROGRESS_TABLE + SaveData.data[SaveData.CURRENT_SLOT] * 5 + 4];
    this.phase = 0;
    this.stage = 0;

    // The greeting box is only queued while GameState.soundOn is set; dismissing it in phase 1
    // clears that flag.
    if (GameState.soundOn) {
      MessageBox.showMessage(2, getMessage());
    }
    InputHandler.setSoftKeys(-3, -5);
  }

  private int panelTop;
  private int rowStartY;
  private int rowsPerPage = 2;
  private String[] menuNames;
  private boolean[] menuEnabled;
  private boolean[] menuSelectable;
  private int[] menuCommands;
  /**
   * Palette index for each label, indexed by entry id, not by selection index.
   */
  private static final byte[] menu_icons_index = { 2, 3, 3, 3, 3, 2, 3, 3, 3, 3 };
  private byte[] menuIds;
  private int selectedItem = 0;

  /**
   * selectedItem indexes menuIds, while mainSelectedItem is the highlighted screen slot: 0 and 1
   * are the panels, 2 onward the list rows.
   */
  private int mainSelectedItem;

  /**
   * Index in menuIds of the entry shown in the first list row; 2 means the list is not scrolled.
   */
  private int scrollOffset = 2;

  public final void run()
  {
  }

  public final void suspend()
  {
  }

  /**
   * Releases the caches filled during phase 0 and unloads the two intro tracks, one of which phase
   * 0 may have started.
   */
  public final void leave()
  {
    GameState.fontMenu.configureCache(0);
    GameState.fontTitle.configureCache(0);
    GameState.fontLarge = null;


    SoundPlayer2.unload(0);
    SoundPlayer2.unload(1);
  }

  /**
   * Labels are fetched again and the selection returns to the first panel with the list
   * unscrolled.
   */
  public final void resume()
  {
    this.menuNames[1] = GameState.resources.getString(14);
    this.menuNames[2] = GameState.resources.getString(15);
    this.menuNames[3] = GameState.resources.getString(16);
    this.menuNames[4] = GameState.resources.getString(23);
    this.menuNames[5] = GameState.resources.getString(180);
    this.menuNames[6] = GameState.resources.getString(17);
    this.menuNames[7] = GameState.resources.getString(18);
    this.menuNames[8] = GameState.resources.getString(22);
    this.menuNames[9] = GameState.resources.getString(177);

    GameState.fontTitle.currentPage = 0;
    GameState.fontMenu.currentPage = 0;
    this.level = SaveData.data[SaveData.PROGRESS_TABLE + SaveData.data[SaveData.CURRENT_SLOT] * 5 + 4];

    if (SaveData.getByte(SaveData.TUTORIAL_OFFSET) == 1)
    {
      this.soundOn = false;
    }
    this.selectedItem = 0;
    this.mainSelectedItem = 0;
    this.scrollOffset = 2;
    InputHandler.setSoftKeys(-3, -5);
  }

  private int keyIndex;
  private int phase;
  private int level;
  private int stage;
  private boolean soundOn = true;

  private BitmapFont cheaterSprite;
  private BitmapFont lockSprite;

  private int scrollValue;

  private long lastTime;

  private boolean holdingTap;

  private int selectedValue;

  private int step;
  private boolean cheatWarning;
  private long warningStart;

  public final void updateGfx(Graphics gfx)
  {
    // Phase 0 does one loading step per frame and returns before any menu is drawn; the bar gets
    // 10 times the next stage, reaching 100 after step 9.
    if (this.phase == 0)
    {
      switch (this.stage)
      {
        case 0:
          ProgressBar.init();
          break;
        case 1:
          GameState.medium = (BitmapFont)GameState.resources.getResource(12);
          GameState.medium.configureCache(1, false);
          break;
        case 2:
          GameState.resources.setLevel(4, 3);
          break;
        case 3:
          GameState.fontLarge = (BitmapFont)GameState.resources.getResource(15);
          GameState.fontLarge.prepareAll();
          break;
        case 4:
          GameState.fontTitle = (BitmapFont)GameState.resources.getResource(16);
          GameState.fontTitle.configureCache(0, false);
          GameState.fontTitle.currentPage = 0;
          break;
        case 5:
          GameState.fontMenu = (BitmapFont)GameState.resources.getResource(13);
          GameState.fontMenu.configureCache(0, false);
          GameState.fontMenu.currentPage = 0;
          break;
        case 6:
          SoundPlayer2.load(0);
          SoundPlayer2.load(1);

          SoundPlayer2.load(19);

          SoundPlayer2.load(23);

          SoundPlayer2.load(16);
          break;



        case 7:
          // The marker and lock sprites are loaded only when something will draw them: the marker
          // for a shown entry 5 before the tutorial byte is set, the lock when some listed entry
          // is disabled.
          if ((this.menuSelectable[5]) && (this.soundOn))
          {
            this.cheaterSprite = ((BitmapFont)GameState.resources.getResource(17));
          }
          for (int i = 0; i < this.menuIds.length; i++)
          {
            if (!this.menuEnabled[this.menuIds[i]])
            {
              this.lockSprite = ((BitmapFont)GameState.resources.getResource(18));
              break;
            }
          }
          this.stage += 1;
          ProgressBar.drawProgress(gfx, 10 * this.stage);

          return;
        case 8:
          this.menuNames[1] = GameState.resources.getString(14);
          this.menuNames[2] = GameState.resources.getString(15);
          this.menuNames[3] = GameState.resources.getString(16);
          this.menuNames[4] = GameState.resources.getString(23);
          this.menuNames[5] = GameState.resources.getString(180);
          this.menuNames[6] = GameState.resources.getString(17);
          this.menuNames[7] = GameState.resources.getString(18);
          this.menuNames[8] = GameState.resources.getString(22);
          this.menuNames[9] = GameState.resources.getString(177);

          break;
        case 9:
          // Phase 1 shows the greeting first; when no greeting was queued the menu goes live at
          // once. One of the two intro tracks starts unless one is already playing.
          this.phase = 1;
          if (!GameState.soundOn) { this.phase = 2;
          }
          if ((!SoundPlayer2.isPlaying(0)) && (!SoundPlayer2.isPlaying(1)))
          {
            SoundPlayer2.play(0 + MathUtil.randomRange(0, 1));
            break;
          }
          break;
        default:
          break;
      }

      this.stage += 1;
      ProgressBar.drawProgress(gfx, 10 * this.stage);

      return;
    }

    if ((this.phase == 2) || (this.phase == 1))
    {
      UiDrawer.drawStatusIcon(gfx);
      // The Cheater notice set by the key sequence stays for 2000 ms of lastFrameMs.
      if (this.cheatWarning)
      {
        GameState.resources.drawString(4, 1, gfx, "Cheater", 120, 298 - GameState.resources.setFlagOn(4) - 2, 17);
        if (GameState.lastFrameMs - this.warningStart > 2000L) { this.cheatWarning = false;
        }
      }
      // x is 12, which centres the 216 px panels on 240 px; top starts at panelTop and moves down
      // by 40 + rowStartY per panel.
      int x = this.screenWidth - 216 >> 1;
      int col = 0;

      int top = this.panelTop & 0xFFFFFFFF;
      // The highlighted panel gets a blended fill, a wider frame and arrow buttons; the other gets
      // the plain title frame.
      if (this.mainSelectedItem == 0)
      {
        gfx.setColor(UiDrawer.blendColor(16089387, 16777215));

        gfx.fillRect(x, top, 216, 40);

        gfx.setColor(0);
        gfx.drawRect(x - 2, top - 2, 219, 43);

        UiDrawer.drawHitButton(GameState.fontSmall, gfx, 1, this.screenWidth >> 1, top + 40 + 5, 0, 1, 8);
      }
      else
      {
        GameState.fontTitle.drawFrameSet(gfx, 0, this.screenWidth >> 1, top, 0, 0, 0);

        gfx.setColor(0);
        gfx.drawRect(x, top, 216, 40);
      }

      if (!this.menuEnabled[1])
      {
        this.lockSprite.drawFrameSet(gfx, 0, x + 1, top + 1, 0, 0, 0);
      }

      // Taps only count in phase 2: a tap on the highlighted, enabled panel sets key 5 for
      // updateInput, while a tap on the other panel moves the highlight and resets the scroll.
      if ((this.phase == 2) && (TouchInput.isTapped(x, top, 216, 40)))
      {
        TouchInput.stopTouch();
        if (this.mainSelectedItem == 0)
        {
          if (this.menuEnabled[1])
          {
            KeyState.keys[5] = true;
          }
        }
        else
        {
          this.mainSelectedItem = 0;
          this.scrollOffset = 2;
          this.selectedItem = 0;
        }

      }

      // With titleY 61 the label x works out as 99 + ((240 - 111) >> 1) = 163.
      GameState.resources.drawString(4, this.menu_icons_index[this.menuIds[1]], gfx, this.menuNames[1], titleY - 37 + 75 + (screenWidth - (titleY - 37 + 75 + (screenWidth - 216 >> 1)) >> 1), top + 20, 3);

      top += ( 40 + rowStartY);

      if (this.mainSelectedItem == 1)
      {
        gfx.setColor(UiDrawer.blendColor(16089387, 16777215));

        gfx.fillRect(x, top, 216, 40);

        gfx.setColor(0);
        gfx.drawRect(x - 2, top - 2, 219, 43);

        UiDrawer.drawHitButton(GameState.fontSmall, gfx, 0, this.screenWidth >> 1, top - 5, 0, -1, 8);

        UiDrawer.drawHitButton(GameState.fontSmall, gfx, 1, this.screenWidth >> 1, top + 40 + 5, 0, 1, 8);
      }
      else
      {
        GameState.fontTitle.drawFrameSet(gfx, 0, this.screenWidth >> 1, top, 0, 0, 0);

        gfx.setColor(0);
        gfx.drawRect(x, top, 216, 40);
      }

      if (!this.menuEnabled[2])
      {
        this.lockSprite.drawFrameSet(gfx, 0, x + 1, top + 1, 0, 0, 0);
      }

      if ((this.phase == 2) && (TouchInput.isTapped(x, top, 216, 40)))
      {
        TouchInput.stopTouch();
        if (this.mainSelectedItem == 1)
        {
          if (this.menuEnabled[2])
          {
            KeyState.keys[5] = true;
          }
        }
        else
        {
          this.mainSelectedItem = 1;
          this.scrollOffset = 2;
          this.selectedItem = 1;
        }

      }

      // This label x is 12 + (136 >> 1) + 2 = 82 and the large-font frame sits at x 180;
      // drawProgress puts the saved level at (61, 106).
      GameState.resources.drawString(4, this.menu_icons_index[this.menuIds[2]], gfx, this.menuNames[2], (this.screenWidth - 216 >> 1) + ((this.screenWidth >> 1) + (this.screenWidth >> 2) - 32 - (this.screenWidth - 216 >> 1) >> 1) + 2, top + 20, 3);

      drawProgress(gfx, this.titleY, this.panelY, this.level);

      GameState.fontLarge.drawFrameSet(gfx, 4, (this.screenWidth >> 1) + (this.screenWidth >> 2), top + 20, 0, 0, 0);

      // With the default layout the list starts at y 222 and rows sit at 222, 238 and 254, each 12
      // px high plus a 4 px gap.
      top += ( 40 + rowStartY);

      if (this.mainSelectedItem >= 2)
      {
        UiDrawer.drawHitButton(GameState.fontSmall, gfx, 0, this.screenWidth >> 1, top - 5, 0, -1, 8);
      }

      for (int i = 0; i < this.rowsPerPage; i++)
      {
        if (this.mainSelectedItem - 2 == i)
        {
          gfx.setColor(UiDrawer.blendColor(16089387, 16777215));

          gfx.fillRect(x, top, 216, 12);

          gfx.setColor(0);
          gfx.drawRect(x - 2, top - 2, 219, 15);
        } else {
          GameState.fontMenu.currentPage = 0;
          GameState.fontMenu.drawFrameSet(gfx, 2, this.screenWidth >> 1, top, 0, 0, 0);

          gfx.setColor(0);
          gfx.drawRect(x, top, 216, 12);
        }

        // Row i shows menuIds[scrollOffset + i]; col stays 0.
        if (!this.menuEnabled[this.menuIds[(this.scrollOffset + i + col)]])
        {
          this.lockSprite.drawFrameSet(gfx, 0, x + 1, top + 1, 0, 0, 0);
        }

        if ((this.phase == 2) && (TouchInput.isTapped(x, top, 216, 12)))
        {
          TouchInput.stopTouch();
          // Tapping another row moves selectedItem by the same distance the highlight moves: from
          // slot 1 with selectedItem 1, tapping row 0 gives offset 1, so both become 2.
          if ((this.mainSelectedItem - 2 == i) && (this.menuEnabled[this.menuIds[(this.scrollOffset + i + col)]]))
          {
            KeyState.keys[5] = true;
          }
          else
          {
            int offset = 2 + i - this.mainSelectedItem;
            this.selectedItem += offset;
            this.mainSelectedItem = (2 + i);
          }
        }

        // The highlighted entry 5 is drawn with palette 0 instead of its icon index.
        if ((this.mainSelectedItem - 2 == i) && (this.menuIds[(this.scrollOffset + i + col)] == 5))
        {
          GameState.resources.drawString(4, 0, gfx, this.menuNames[this.menuIds[(this.scrollOffset + i + col)]], this.screenWidth >> 1, top + 6, 3);
        }
        else
        {
          GameState.resources.drawString(4, this.menu_icons_index[this.menuIds[(this.scrollOffset + i + col)]], gfx, this.menuNames[this.menuIds[(this.scrollOffset + i + col)]], this.screenWidth >> 1, top + 6, 3);
        }

        // The marker flashes, drawn in the upper half of each 800 ms cycle of lastFrameMs.
        if ((this.menuIds[(this.scrollOffset + i + col)] == 5) && (this.soundOn) && (GameState.lastFrameMs % 800L > 400L))
        {
          this.cheaterSprite.drawFrameSet(gfx, 0, 13, top + 1, 0, 0, 0);
        }

        top += 12 + this.rowGap;
      }

      // Undoes the last row step so the down arrow sits 5 px under the last row, at y 271 by
      // default; it is hidden on the last entry.
      top -= (12 + this.rowGap);

      if ((this.mainSelectedItem >= 2) && (this.selectedItem != this.menuIds.length - 1))
      {
        UiDrawer.drawHitButton(GameState.fontSmall, gfx, 1, this.screenWidth >> 1, top + 12 + 5, 0, 1, 8);
      }
    }


    if (this.phase == 1)
    {
      MessageBox.tick();
      MessageBox.render(gfx);

      // Any tap dismisses the greeting by setting key 6 for updateInput's phase 1 check and
      // clearing GameState.soundOn.
      if (TouchInput.isTapped(0, 0, 240, 298))
      {
        KeyState.keys[6] = true;
        TouchInput.stopTouch();
        GameState.soundOn = false;
      }
    }
    if (this.phase == 4)
    {
      UiDrawer.drawDialogFrame(gfx, GameState.resources.getString(178), GameState.resources.getString(149), GameState.resources.getString(150));
      // The dialog's button row is split at x 120: a tap on the left half sets key 6, which quits
      // in updateInput, and the right half sets key 7, which returns to the menu.
      if (TouchInput.isTapped(240 - UiDrawer.getPanelWidth() >> 1, UiDrawer.getPanelHeight() - 20, UiDrawer.getPanelWidth() >> 1, 20))
      {
        KeyState.keys[6] = true;
        TouchInput.stopTouch();
      }

      if (TouchInput.isTapped(120, UiDrawer.getPanelHeight() - 20, UiDrawer.getPanelWidth() >> 1, 20))
      {
        KeyState.keys[7] = true;
        TouchInput.stopTouch();
      }
    }
    // string table viewer, reachable in cheat mode
    if (this.phase == 3)
    {
      UiDrawer.drawStatusIcon(gfx);
      GameState.resources.drawString(2, 1, gfx, "Press 1: x1;  3: x10;  7: x100", 5, 54, 20);

      GameState.resources.drawString(2, 1, gfx, new StringBuffer().append("current: x").append(this.step).toString(), this.screenWidth - 5, 54, 24);

      GameState.resources.drawString(2, 1, gfx, this.selectedValue, this.screenWidth >> 1, 45, 3);

      if (this.scrollValue < 0) { this.scrollValue = 0;
      }
      // scrollValue is clamped at 0 and passed to drawWrapped; a positive return lets it advance
      // by 2 per frame once 2000 ms have passed since lastTime, otherwise the first such frame
      // stamps lastTime and the view returns to the top 2000 ms later.
      int n = GameState.resources.drawWrapped(2, 1, gfx, GameState.resources.getString(this.selectedValue), this.screenWidth >> 1, (this.screenHeight >> 1) + 5 + GameState.resources.setFlagOn(2), this.screenWidth - 30, this.screenHeight - 53 - 42, this.scrollValue, true);

      if (n > 0)
      {
        if (GameState.lastFrameMs - this.lastTime > 2000L)
        {
          this.scrollValue += 2;
        }
      }
      else if (!this.holdingTap)
      {
        this.lastTime = GameState.lastFrameMs;
        this.holdingTap = true;
      }
      else if (GameState.lastFrameMs - this.lastTime > 2000L)
      {
        this.holdingTap = false;
        this.scrollValue = 0;
      }




      UiDrawer.drawHitButton(GameState.fontSmall, gfx, 3, 10, this.screenHeight >> 1, -1, 0, 8);

      UiDrawer.drawHitButton(GameState.fontSmall, gfx, 2, this.screenWidth - 10, this.screenHeight >> 1, 1, 0, 8);
    }


    InputHandler.drawSoftKeys(gfx);
  }

  public final boolean triggersVideoMode()
  {
    return false;
  }

  public final void updateInput()
  {
    // Handled keys are cleared after use so a press acts once; key flags set by taps in updateGfx
    // are read here the same way.
    switch (this.phase)
    {
      case 1:
        // Any key or tap ends the greeting and resets the message box before the live menu starts.
        if ((KeyState.anyPressed()) || (TouchInput.isTapped(0, 0, this.screenWidth, this.screenHeight)))
        {
          this.phase = 2;
          MessageBox.reset();
          GameState.soundOn = false;
          KeyState.clear();
          TouchInput.stopTouch();
        }
        break;

      case 2:
        // cheat key sequence
        if (KeyState.keys[Constants.sizes[this.keyIndex]] == true)
        {
          // keyIndex counts how many entries of Constants.sizes were pressed in order; any other
          // key restarts the count.
          this.keyIndex += 1;
          KeyState.clear();
        }
        else if (KeyState.anyPressed())
        {
          this.keyIndex = 0;
        }

        // A complete sequence toggles GameState.paused, writes 4095 to the UNLOCK_MASK short and
        // 15 to four bytes from UNLOCK_LEVELS, and starts the on-screen notice.
        if (this.keyIndex == Constants.sizes.length)
        {
          GameState.paused = (!GameState.paused);
          SaveData.setShort( SaveData.UNLOCK_MASK , 4095);
          for (int i = 0; i < 4; i++)
          {
            SaveData.setByte(SaveData.UNLOCK_LEVELS+1 * i, 15);
          }

          this.keyIndex = 0;
          this.cheatWarning = true;
          this.warningStart = GameState.lastFrameMs;
        }

        // With GameState.paused set, key 15 opens the string viewer at index 0 with step 1.
        if ((GameState.paused) && (KeyState.keys[15]))
        {
          this.phase = 3;
          this.step = 1;
          this.selectedValue = 0;
          InputHandler.setSoftKeys(-5, -2);
          KeyState.clear();
        }

        if ((KeyState.keys[2]) || (KeyState.keys[16]))
        {
          // With 3 rows the last visible slot is 4: pressing down there scrolls the list while
          // more entries remain, elsewhere it only moves the highlight. Sound 23 marks the end of
          // the list.
          if ((this.mainSelectedItem == 2 + 0 + this.rowsPerPage - 1) && (this.selectedItem < this.menuIds.length - 1))
          {
            this.scrollOffset += 1;
          }
          if ((this.mainSelectedItem < 2 + 0 + this.rowsPerPage - 1))
          {
            this.mainSelectedItem += 1;
          }

          if (this.selectedItem < this.menuIds.length - 1)
          {
            this.selectedItem += 1;
            SoundPlayer2.play(19);
          }
          else
          {
            SoundPlayer2.play(23);
          }
          if (!this.menuEnabled[this.menuIds[this.selectedItem]])
          {
            InputHandler.setSoftKeys(-5, -5);
          }
          else
          {
            InputHandler.setSoftKeys(-3, -5);
          }
          KeyState.clear();
        }
        //this chave "up"
        if ((KeyState.keys[1]) || (KeyState.keys[10]))
        {
          // Up mirrors down: at slot 2 with the list scrolled the list scrolls back, while at slot
          // 2 unscrolled (selectedItem 2) or at slot 1 or above 2 the highlight moves up. Slot 2
          // with selectedItem 4 gives scrollOffset one less and selectedItem 3.
          if ((this.mainSelectedItem == 2) && (this.selectedItem != 2))
          {
            this.scrollOffset -= 1;
          }
          if (((this.mainSelectedItem == 2) && (this.selectedItem == 2)) || ((this.mainSelectedItem != 2) && (this.mainSelectedItem > 0)))
          {
            this.mainSelectedItem -= 1;
          }

          if (this.selectedItem > 0)
          {
            this.selectedItem -= 1;
            SoundPlayer2.play(19);
          }
          else
          {
            SoundPlayer2.play(23);
          }

          if (!this.menuEnabled[this.menuIds[this.selectedItem]])
          {
            InputHandler.setSoftKeys(-5, -5);
          }
          else
          {
            InputHandler.setSoftKeys(-3, -5);
          }
          KeyState.clear();
        }

        if ((KeyState.keys[6]) || (KeyState.keys[5]) || (KeyState.keys[13]))
        {
          // Disabled entries only play sound 23. Entry 1 sets loading level 4,3 and passes true,
          // true to changeState; other ids pass false, false.
          if (this.menuEnabled[this.menuIds[this.selectedItem]])
          {
            SoundPlayer2.play(16);
            if (this.menuCommands[this.menuIds[this.selectedItem]] >= 0)
            {
              if (this.menuIds[this.selectedItem] == 1)
              {
                GameState.resources.setLevel(4, 3);
                Engine.current.changeState(this.menuCommands[this.menuIds[this.selectedItem]], true, true);
              }
              else
              {
                Engine.current.changeState(this.menuCommands[this.menuIds[this.selectedItem]], false, false);
              }
            }
            else if (this.menuCommands[this.menuIds[this.selectedItem]] == -2)
            {
              this.phase = 4;
            }if (this.menuIds[this.selectedItem] == 5)
            {
              // This check is separate from the command branch, so entry 5 both changes state
              // through its command and stores the tutorial byte, saves and stops all sound.
              SaveData.setByte(SaveData.TUTORIAL_OFFSET , 1);
              SaveData.saveOrLoad(true);
              SoundPlayer2.stopAll();
            }
          }
          else
          {
            SoundPlayer2.play(23);
          }
          KeyState.clear();
        }
        break;
      case 3:
        if (KeyState.keys[7])
        {
          this.phase = 2;
          InputHandler.setSoftKeys(-3, -5);
          KeyState.clear();
        }
        if ((KeyState.keys[3]) || (KeyState.keys[12]))
        {
          // Stepping wraps to the far end instead of taking a remainder: with 300 strings, 50 -
          // 100 goes to 299 and 250 + 100 goes to 0.
          this.selectedValue -= this.step;
          if (this.selectedValue < 0)
          {
            this.selectedValue = (GameState.resources.stringCount - 1);
          }
          KeyState.clear();
        }

        if (KeyState.keys[9])
        {
          this.step = 1;
          KeyState.clear();
        }
        if (KeyState.keys[11])
        {
          this.step = 10;
          KeyState.clear();
        }
        if (KeyState.keys[15])
        {
          this.step = 100;
          KeyState.clear();
        }

        if ((KeyState.keys[4]) || (KeyState.keys[14]))
        {
          this.selectedValue += this.step;
          if (this.selectedValue > GameState.resources.stringCount - 1)
          {
            this.selectedValue = 0;
          }
          KeyState.clear();
        }
        break;
      case 4:
        if (KeyState.keys[7])
        {
          this.phase = 2;
          KeyState.clear();
        }
        if ((KeyState.keys[6]) || (KeyState.keys[5]))
        {
          Engine.current.quit();
          KeyState.clear();
        }

        break;
    }
  }

  /**
   * Returns the greeting text; a random case picks a generic line from strings 199 to 202, an
   * hours-away note, a birthday note or a time-of-day line, falling back to a generic line when
   * the chosen one does not apply.
   */
  private static String getMessage()
  {
    switch (MathUtil.randomRange(0, 5))
    {
      case 0:
      case 1:
        return GameState.resources.getString(MathUtil.randomRange(199, 202));
      case 4:
        int hours;
        // Hours are whole hours between lastFrameMs in seconds and the stored LAST_PLAY_TIME; a
        // 10800 s gap gives 3, and gaps under 2 hours fall through to the generic case.
        if ((SaveData.getInt(SaveData.LAST_PLAY_TIME) != 0) &&
          (hours = ((int)(GameState.lastFrameMs / 1000L) - SaveData.getInt(SaveData.LAST_PLAY_TIME)) / 3600) > 1)
        {
          return new StringBuffer().append(GameState.resources.getString(208)).append(hours).append(GameState.resources.getString(209)).append(GameState.resources.getString(211)).toString();
        }
        // falls through to a generic greeting
      case 2:
        return GameState.resources.getString(MathUtil.randomRange(199, 202));
      case 3:
        // getMonth() + 1 is compared with the stored month; on the stored day the name is
        // inserted, and earlier in the same month the days left are added, so stored day 20 on day
        // 14 gives 6.
        if ((Clock.getDay() == SaveData.getByte(SaveData.BIRTHDAY_DAY)) && (Clock.getMonth() + 1 == SaveData.getByte(SaveData.BIRTHDAY_MONTH)))
        {
          return new StringBuffer().append(GameState.resources.getString(204)).append(SaveData.getString(1)).append(GameState.resources.getString(206)).toString();
        }

        if ((Clock.getDay() < SaveData.getByte(SaveData.BIRTHDAY_DAY)) && (Clock.getMonth() + 1 == SaveData.getByte(SaveData.BIRTHDAY_MONTH)))
        {
          return new StringBuffer().append(GameState.resources.getString(204)).append(SaveData.getString(1)).append(GameState.resources.getString(205)).append(SaveData.getByte(SaveData.BIRTHDAY_DAY) - Clock.getDay()).append(GameState.resources.getString(207)).toString();
        }

        break;
      case 5:
        String str;
        // Strings 212 and 213 get the saved name appended, and 214 is used without it; with amPm 0
        // it is chosen for hour below 6, otherwise for hour above 10.
        if (Clock.amPm == 0)
        {
          str = GameState.resources.getString(Clock.hour < 6 ? 214 : 212);
          if (Clock.hour >= 6) {
            str = new StringBuffer().append(str).append(SaveData.getString(1)).toString();
          }
        }
        else
        {
          str = GameState.resources.getString(Clock.hour > 10 ? 214 : 213);
          if (Clock.hour <= 10) {
            str = new StringBuffer().append(str).append(SaveData.getString(1)).toString();
          }
        }
        return str;
      default:
        return "";
      }
    return GameState.resources.getString(MathUtil.randomRange(199, 202));
  }

  /**
   * Draws frame 0 and frame 3 + percent / 10 at the same point, then the text; level 45 draws
   * frame 7 and the text 46%, while 0 shows 0%.
   */
  private static void drawProgress(Graphics gfx, int x, int y, int percent)
  {
    GameState.fontDigits.drawFrameSet(gfx, 0, x, y, 0, 0, 0);
    GameState.fontDigits.drawFrameSet(gfx, 3 + percent / 10, x, y, 0, 0, 0);
    GameState.resources.drawString(2, 1, gfx, new StringBuffer().append("").append(percent > 0 ? percent + 1 : 0).append("%").toString(), x, y, 17);
  }
}
