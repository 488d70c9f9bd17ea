/*
 * Runs a menu panel. In state 0, render() performs one loading step per frame and then draws,
 * depending on state, the menu, a status message, a string table viewer or an exit dialog. init()
 * reads KeyState on each call to move the cursor, switch scenes or change state. The two methods
 * communicate through KeyState.pressed: taps that TapRegion finds during render set the same flags
 * that keys set, and init acts on them. layout(), run at load step 1, sizes the screen, chooses
 * how many list rows fit and builds menuOrder, menuLabels and the visibility arrays; refreshMenu()
 * rebuilds them on onShow and relies on layout having created them first. The cursor state is
 * shared: menuCursor selects one of two 40-pixel blocks (0, 1) or a 12-pixel list row (2 and up),
 * currentPosition indexes menuOrder, and startMenuPos is the menuOrder index shown in the top list
 * row.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Start menu panel. state 0 runs the loading steps, 1 shows the status message, 2 is the menu, 3
 * is the string table viewer, and 4 is the dialog whose accept calls SceneManager.game.exit().
 */
public final class StartMenu
    extends Panel {
  /**
   * Index of the next loading step run by render in state 0; update() sets it back to 0, and
   * render advances it by one each frame whatever the step did.
   */
  private int loadStep = 0;
  private int width;
  private int height;
  private String[] menuLabels;
  private int[] menuActions;
  private boolean[] menuVisible;
  private boolean[] menuAvailable;
  /**
   * Text style per entry index (not per row), passed as the second argument of drawText; entries
   * 0, 5 and 6 use 2 and the rest use 3.
   */
  private static final byte[] LABEL_STYLES = {2, 3, 3, 3, 3, 2, 2, 3, 3, 3, 3};
  /**
   * Entry indices in display order: positions 0 and 1 always hold entries 1 and 2 (the two large
   * blocks), and the rest hold the visible entries from 3 to 10 in ascending order.
   */
  private byte[] menuOrder;
  /**
   * Index into menuOrder of the selected entry; while the cursor is in the list it equals
   * startMenuPos + menuCursor - 2.
   */
  private int currentPosition = 0;
  private int menuCursor;
  /**
   * startMenuPos 2 means the list is not scrolled; visibleRows is set by layout and capped at
   * menuOrder.length - 2, the number of entries after the two blocks.
   */
  private int startMenuPos = 2, visibleRows = 2;
  private int progressX, progressY, rowGap, topY, blockGap;
  private int state;
  /**
   * Byte read from the save buffer by layout and refreshMenu, then shown by drawPercent.
   */
  private int progressLevel;
  private Sprite firstBadge;
  private int firstLabelX, firstBadgeX, firstLabelAnchor;
  private Sprite secondBadge;
  private int secondLabelX, secondBadgeX, secondLabelAnchor;
  private Sprite lockSprite;
  /**
   * X where lock icons are drawn; it starts at the blocks' left edge and moves further left when a
   * locked label would come within 12 pixels of it.
   */
  private int lockX = 0;
  /**
   * Pixel offset passed to drawWrappedText in the string viewer; scrollPauseStart and scrollPaused
   * time the 2-second holds around the end of the text.
   */
  private int scrollOffset;
  private long scrollPauseStart;
  private boolean scrollPaused;
  /**
   * debugStep starts at the Java default 0, so the viewer index does not move until a step key
   * sets it.
   */
  private int debugStringIndex, debugStep;
  private boolean showCheater;
  /**
   * Together with showCheater, the "Cheater" line stays until currentTime is more than 2000 ms
   * past this time.
   */
  private long cheaterShownAt;

  public StartMenu() {
    super(32);
  }

  /**
   * Restarts loading from step 0, so the next frames redo sprites, layout and sounds before the
   * menu returns; the button codes -3, -5 are the pair init uses for an available entry.
   */
  public final void update() {
    this.state = 0;
    this.loadStep = 0;
    TouchButtons.setButtonCodes(-3, -5);
  }

  /**
   * The panel never reports itself done; it is left through SceneManager.game.switchTo or exit in
   * init.
   */
  public final boolean isDone() {
    return false;
  }

  public final void onHide() {}

  /**
   * refreshMenu writes into menuLabels and resets panelSprite and rowSprite frames, so layout and
   * load steps 4 and 5 must have run before the panel is shown.
   */
  public final void onShow() {
    this.refreshMenu();
    TouchButtons.setButtonCodes(-3, -5);
  }

  /**
   * Loading frames draw only the progress bar and return. Otherwise the menu is drawn in states 1
   * and 2, taps become KeyState flags only in state 2, then the overlays for states 1, 4 and 3
   * follow, and TouchButtons paints last.
   */
  public final void render(Graphics g) {
    if (this.state == 0) {
      // Loading runs one step per frame while the progress bar is drawn.
      switch (this.loadStep) {
        case 0:
          LoadingOverlay.init();
          break;
        case 1:
          // Sounds are released only while GameState.assetsDirty is set, and clearing the flag
          // makes later loads skip this.
          if (GameState.assetsDirty) {
            preloadSounds();
            GameState.assetsDirty = false;
          }
          // Both sprites are dropped together and System.gc() runs before layout, so their memory
          // can be reclaimed ahead of the sprites loaded in the next steps.
          if (GameState.spriteA != null || GameState.spriteB != null) {
            GameState.spriteA = null;
            GameState.spriteB = null;
          }
          System.gc();
          // layout has to run here, before step 7, because step 7 reads menuVisible and menuOrder,
          // which layout creates.
          this.layout();
          break;
        case 2:
          // Steps 2, 4 and 5 clear the old reference and call System.gc() before getObject, so the
          // previous sprite can be collected before its replacement is fetched.
          GameState.background = null;
          System.gc();
          GameState.background = (Sprite) GameState.resources.getObject(12);
          GameState.background.setFlag(1, false);
          break;
        case 3:
          GameState.resources.setValue(4, 3);
          // The chip sprite is loaded and initialised once; later loads keep the existing one.
          if (GameState.chipSprite == null) {
            GameState.chipSprite = (Sprite) GameState.resources.getObject(15);
            GameState.chipSprite.init();
          }
          break;
        case 4:
          GameState.panelSprite = null;
          System.gc();
          GameState.panelSprite = (Sprite) GameState.resources.getObject(16);
          GameState.panelSprite.setFlag(0, false);
          GameState.panelSprite.frame = 0;
          break;
        case 5:
          GameState.rowSprite = null;
          System.gc();
          GameState.rowSprite = (Sprite) GameState.resources.getObject(13);
          GameState.rowSprite.setFlag(0, false);
          GameState.rowSprite.frame = 0;
          break;
        case 6:
          // preloadSounds may have unloaded 19 and 23 in step 1, so they are loaded again here;
          // init plays 19, 23 and 16 on cursor moves and selection, and step 9 checks 0 and 1.
          SoundManager.preloadSound(0);
          SoundManager.preloadSound(1);
          SoundManager.preloadSound(19);
          SoundManager.preloadSound(23);
          SoundManager.preloadSound(16);
          break;
        case 7:
          // Badge sprites are fetched only for visible, unlocked entries 5 and 6, and render draws
          // them only under the same two conditions.
          if (this.menuVisible[5] && !Dialog.isFirstLocked()) {
            this.firstBadge = (Sprite) GameState.resources.getObject(17);
          }
          if (this.menuVisible[6] && !Dialog.isSecondLocked()) {
            this.secondBadge = (Sprite) GameState.resources.getObject(17);
          }
          // The lock sprite is loaded only when some entry in menuOrder is unavailable, the same
          // case in which render draws it.
          for (int i = 0; i < this.menuOrder.length; ++i) {
            if (!this.menuAvailable[this.menuOrder[i]]) {
              this.lockSprite = (Sprite) GameState.resources.getObject(18);
              break;
            }
          }
          break;
        // Step 8 has no case, so loading spends a frame doing nothing there.
        case 9:
          // State 1 is entered only when a hint is pending, matching layout queuing the status
          // text in that case; the start sound plays only if neither sound 0 nor 1 is already
          // playing.
          this.state = 1;
          if (!GameState.hintPending) {
            this.state = 2;
          }
          if ( (!SoundManager.isPlaying(0)) &&
              (!SoundManager.isPlaying(1))) {
            SoundManager.playSound(0 + MathUtil.randomRange(0, 1));
          }
        default:
          break;
      }
      // The counter grows after the work, so the bar shows loadStep * 10: step 0 draws 10 and step
      // 9 draws 100; from the next frame state is 1 or 2 and this block is skipped.
      this.loadStep++;
      LoadingOverlay.drawProgress(g, this.loadStep * 10);
      return;
    }
    if ( (this.state == 2) || (this.state == 1)) {
      HudPainter.drawLevelScreen(g);
      if (this.showCheater) {
        GameState.resources.drawText(4, 1, g, "Cheater",
                                     GameState.screenWidth >> 1,
                                     GameState.screenHeight -
                                     GameState.resources.setTextToOne(4) - 2,
                                     17);
        if (GameState.currentTime - this.cheaterShownAt > 2000L) {
          this.showCheater = false;
        }
      }
      // X of the 216-pixel blocks and rows, centred on screen: for a 240-pixel screen it is 12.
      int left = this.width - 216 >> 1;
      int y = this.topY;
      // The selected block gets a filled highlight, a border 2 pixels larger and a down arrow
      // below; otherwise the panel sprite frame and a plain outline are drawn.
      if (this.menuCursor == 0) {
        g.setColor(HudPainter.blendColors(16089387, 16777215));
        g.fillRect(left, y, 216, 40);
        g.setColor(0);
        g.drawRect(left - 2, y - 2, 219, 43);
        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, this.width >> 1,
                                      y + 40 + 5, 0, 1, 8);
      }
      else {
        GameState.panelSprite.drawFrame(g, 0, this.width >> 1, y, 0, 0, 0);
        g.setColor(0);
        g.drawRect(left, y, 216, 40);
      }
      // Lock icons sit at lockX, vertically centred on the 40-pixel block.
      if (!this.menuAvailable[1]) {
        this.lockSprite.drawFrame(g, 0, this.lockX, y + 20 - 7, 0, 0, 0);
      }
      if (this.state == 2) {
        // A tap on the selected block raises key 5 when the entry is available and touchState is
        // 2; a tap on the other block only moves the cursor there, scrolls the list back to its
        // top and sets currentPosition to that block's menuOrder index.
        if (TapRegion.hitTest(left, y, 216, 40)) {
          if (this.menuCursor == 0) {
            if ( (this.menuAvailable[1]) && (TapRegion.touchState == 2)) {
              KeyState.pressed[5] = true;
            }
          }
          else {
            this.menuCursor = 0;
            this.startMenuPos = 2;
            this.currentPosition = 0;
          }
          TapRegion.clearTouch();
        }
      }
      // Because progressX - 37 + 75 equals width - 141, xOff is the midpoint between width - 141
      // and the blocks' right edge: width 240 gives 99 + (129 >> 1) = 163.
      int xOff = this.progressX - 37 + 75 +
          (this.width - (this.progressX - 37 + 75 + (this.width - 216 >> 1)) >> 1);
      GameState.resources.drawText(4, LABEL_STYLES[this.menuOrder[1]], g, this.menuLabels[1],
                                   xOff, y + 20, 3);
      y += 40 + this.blockGap;
      if (this.menuCursor == 1) {
        g.setColor(HudPainter.blendColors(16089387, 16777215));
        g.fillRect(left, y, 216, 40);
        g.setColor(0);
        g.drawRect(left - 2, y - 2, 219, 43);
        // When the second block is selected it gets an up arrow above and a down arrow below.
        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, this.width >> 1,
                                      y - 5, 0, -1, 8);
        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, this.width >> 1,
                                      y + 40 + 5, 0, 1, 8);
      }
      else {
        GameState.panelSprite.drawFrame(g, 0, this.width >> 1, y, 0, 0, 0);
        g.setColor(0);
        g.drawRect(left, y, 216, 40);
      }
      if (!this.menuAvailable[2]) {
        this.lockSprite.drawFrame(g, 0, this.lockX, y + 20 - 7, 0, 0, 0);
      }
      if (this.state == 2) {
        if (TapRegion.hitTest(left, y, 216, 40)) {
          if (this.menuCursor == 1) {
            if ( (this.menuAvailable[2]) && (TapRegion.touchState == 2)) {
              KeyState.pressed[5] = true;
            }
          }
          else {
            this.menuCursor = 1;
            this.startMenuPos = 2;
            this.currentPosition = 1;
          }
          TapRegion.clearTouch();
        }
      }
      // Centres the second label between the blocks' left edge and 32 pixels before the chip at
      // three quarters of the width, plus 2: width 240 gives 12 + ((120 + 60 - 32 - 12) >> 1) + 2
      // = 82.
      int labelX = (this.width - 216 >> 1) +
          ( ( (this.width >> 1) +
             (this.width >> 2) - 32
             - (this.width - 216 >> 1) >> 1) + 2);
      GameState.resources.drawText(4, LABEL_STYLES[this.menuOrder[2]], g, this.menuLabels[2],
                                   labelX, y + 20, 3);
      StartMenu.drawPercent(g, this.progressX, this.progressY, this.progressLevel);
      GameState.chipSprite.drawFrame(g, 4, (this.width >> 1) + (this.width >> 2),
                                y + 20, 0, 0, 0);
      y += 40 + this.blockGap;
      // The up arrow shows whenever the cursor is in the list, because up from the top row either
      // scrolls back or returns to the second block.
      if (this.menuCursor >= 2) {
        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 0, this.width >> 1,
                                      y - 5, 0, -1, 8);
      }
      // Scrolling list of the remaining entries, starting at startMenuPos.
      for (int row = 0; row < this.visibleRows; ++row) {
        if (this.menuCursor - 2 == row) {
          g.setColor(HudPainter.blendColors(16089387, 16777215));
          g.fillRect(left, y, 216, 12);
          g.setColor(0);
          g.drawRect(left - 2, y - 2, 219, 15);
        }
        else {
          GameState.rowSprite.frame = 0;
          GameState.rowSprite.drawFrame(g, 2, this.width >> 1, y, 0, 0, 0);
          g.setColor(0);
          g.drawRect(left, y, 216, 12);
        }
        // The index startMenuPos + row stays inside menuOrder because visibleRows is capped at
        // menuOrder.length - 2 and init raises startMenuPos only while the bottom row is not the
        // last entry.
        if (!this.menuAvailable[this.menuOrder[this.startMenuPos + row + 0]]) {
          this.lockSprite.drawFrame(g, 0, this.lockX, y + 12 - 14 + 1,
                               0, 0, 0);
        }
        if (this.state == 2) {
          // Tapping another row moves the cursor there and shifts currentPosition by the same
          // number of rows, keeping currentPosition = startMenuPos + menuCursor - 2: from block 0
          // (position 0, start 2), tapping row 1 adds 3. Tapping the selected available row with
          // touchState 2 raises key 5.
          if (TapRegion.hitTest(left, y, 216, 12)) {
            if ( (this.menuCursor - 2 == row) &&
                (this.menuAvailable[this.menuOrder[this.startMenuPos + row + 0]])) {
              if (TapRegion.touchState == 2) {
                KeyState.pressed[5] = true;
              }
            }
            else {
              this.currentPosition += 2 + row - this.menuCursor;
              this.menuCursor = 2 + row;
            }
            TapRegion.clearTouch();
          }
        }
        // Entries 5 and 6 use the label position and anchor that layout worked out around their
        // badges; the selected one is drawn in style 0 and the others in their LABEL_STYLES value.
        if ( (this.menuCursor - 2 == row) &&
            (this.menuOrder[this.startMenuPos + row + 0] == 5)) {
          GameState.resources.drawText(4, 0, g,
                                       this.menuLabels[this.menuOrder[this.startMenuPos + row + 0]],
                                       this.firstLabelX, y + 6, this.firstLabelAnchor);
        }
        else {
          if (this.menuOrder[this.startMenuPos + row + 0] == 5) {
            GameState.resources.drawText(4, LABEL_STYLES[this.menuOrder[this.startMenuPos + row + 0]], g,
                                         this.menuLabels[this.menuOrder[this.startMenuPos + row + 0]],
                                         this.firstLabelX, y + 6, this.firstLabelAnchor);
          }
          else {
            GameState.resources.drawText(4, LABEL_STYLES[this.menuOrder[this.startMenuPos + row + 0]], g,
                                         this.menuLabels[this.menuOrder[this.startMenuPos + row + 0]],
                                         this.width >> 1, y + 6, 3);
          }
        }
        if ( (this.menuCursor - 2 == row) &&
            (this.menuOrder[this.startMenuPos + row + 0] == 6)) {
          GameState.resources.drawText(4, 0, g,
                                       this.menuLabels[this.menuOrder[this.startMenuPos + row + 0]],
                                       this.secondLabelX, y + 6, this.secondLabelAnchor);
        }
        else {
          if (this.menuOrder[this.startMenuPos + row + 0] == 6) {
            GameState.resources.drawText(4, LABEL_STYLES[this.menuOrder[this.startMenuPos + row + 0]], g,
                                         this.menuLabels[this.menuOrder[this.startMenuPos + row + 0]],
                                         this.secondLabelX, y + 6,
                                         this.secondLabelAnchor);
          }
          else {
            GameState.resources.drawText(4, LABEL_STYLES[this.menuOrder[this.startMenuPos + row + 0]], g,
                                         this.menuLabels[this.menuOrder[this.startMenuPos + row + 0]],
                                         this.width >> 1, y + 6, 3);
          }
        }
        // Badges blink: they are drawn only while currentTime % 800 is above 400, which is 399 ms
        // of every 800, and one pixel lower when their row is not selected.
        if ( (this.menuOrder[this.startMenuPos + row + 0] == 5) &&
            (!Dialog.isFirstLocked()) &&
            (GameState.currentTime % 800L > 400L)) {
          if ( (this.menuCursor - 2 == row) &&
              (this.menuOrder[this.startMenuPos + row + 0] == 5)) {
            this.firstBadge.drawFrame(g, 0, this.firstBadgeX, y, 0, 0, 0);
          }
          else {
            this.firstBadge.drawFrame(g, 0, this.firstBadgeX, y + 1, 0, 0, 0);
          }
        }
        if ( (this.menuOrder[this.startMenuPos + row + 0] == 6) &&
            (!Dialog.isSecondLocked()) &&
            (GameState.currentTime % 800L > 400L)) {
          if ( (this.menuCursor - 2 == row) &&
              (this.menuOrder[this.startMenuPos + row + 0] == 6)) {
            this.secondBadge.drawFrame(g, 0, this.secondBadgeX, y, 0, 0, 0);
          }
          else {
            this.secondBadge.drawFrame(g, 0, this.secondBadgeX, y + 1, 0, 0, 0);
          }
        }
        y += 12 + this.rowGap;
      }
      // Undoes the last row's advance so y is the top of the bottom row, and the down arrow is
      // placed below it.
      y -= 12 + this.rowGap;
      // The down arrow under the list is hidden once the last entry is selected.
      if ( (this.menuCursor >= 2) &&
          (this.currentPosition != this.menuOrder.length - 1)) {
        HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 1, this.width >> 1,
                                      y + 12 + 5, 0, 1, 8);
      }
    }
    // MessageBar advances and paints every frame; a tap anywhere clears hintPending and, with
    // touchState 2, raises key 6, which init takes as the press that leaves state 1.
    if (this.state == 1) {
      MessageBar.tick();
      MessageBar.paint(g);
      if (TapRegion.hitTest(0, 0, GameState.screenWidth, GameState.screenHeight)) {
        if (TapRegion.touchState == 2) {
          KeyState.pressed[6] = true;
        }
        TapRegion.clearTouch();
        GameState.hintPending = false;
      }
    }
    // The left half of the 20-pixel strip at the dialog's bottom raises key 6, which init treats
    // as accept and answers with exit; the right half raises key 7, which returns to the menu.
    if (this.state == 4) {
      HudPainter.drawDialogBox(g, GameState.resources.getString(253),
                               GameState.resources.getString(223),
                               GameState.resources.getString(224));
      if (TapRegion.hitTest(GameState.screenWidth - HudPainter.getDialogWidth() >> 1,
                            HudPainter.getDialogBottom() - 20,
                            HudPainter.getDialogWidth() >> 1, 20)) {
        if (TapRegion.touchState == 2) {
          KeyState.pressed[6] = true;
        }
        TapRegion.clearTouch();
      }
      if (TapRegion.hitTest(GameState.screenWidth >> 1,
                            HudPainter.getDialogBottom() - 20,
                            HudPainter.getDialogWidth() >> 1, 20)) {
        if (TapRegion.touchState == 2) {
          KeyState.pressed[7] = true;
        }
        TapRegion.clearTouch();
      }
    }
    if (this.state == 3) {
      // String table viewer.
      HudPainter.drawLevelScreen(g);
      // The hint names keys 1, 3 and 7, and init sets the steps 1, 10 and 100 from KeyState
      // indices 9, 11 and 15.
      GameState.resources.drawText(2, 1, g,
                                   "Press 1: x1;  3: x10;  7: x100", 5,
                                   54, 20);
      GameState.resources.drawText(2, 1, g,
                                   "current: x" + this.debugStep,
                                   this.width - 5, 54, 24);
      GameState.resources.drawValue(2, 1, g, this.debugStringIndex,
                                     this.width >> 1, 45, 3);
      if (this.scrollOffset < 0) {
        this.scrollOffset = 0;
      }
      // While drawWrappedText returns a positive value, the offset grows 2 pixels per frame once
      // more than 2000 ms have passed since scrollPauseStart. When it returns 0 or less, the time
      // is recorded, and 2000 ms later the offset goes back to 0 so the text restarts from the
      // top.
      if (GameState.resources.drawWrappedText(2, 1, g,
                                         GameState.resources.getString(this.debugStringIndex),
                                         this.width >> 1,
                                         (this.height >> 1) + 5 +
                                         GameState.resources.setTextToOne(2),
                                         this.width - 30,
                                         this.height - 53 - 42,
                                         this.scrollOffset, true) > 0) {
        if (GameState.currentTime - this.scrollPauseStart > 2000L) {
          this.scrollOffset += 2;
        }
      }
      else {
        if (!this.scrollPaused) {
          this.scrollPauseStart = GameState.currentTime;
          this.scrollPaused = true;
        }
        else {
          if (GameState.currentTime - this.scrollPauseStart > 2000L) {
            this.scrollPaused = false;
            this.scrollOffset = 0;
          }
        }
      }
      HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 3, 10,
                                    this.height >> 1, -1, 0, 8);
      HudPainter.drawAndTouchButton(GameState.arrowSprite, g, 2, this.width - 10,
                                    this.height >> 1, 1, 0, 8);
    }
    TouchButtons.paint(g);
  }

  /**
   * Handles input for the current state, reading flags set by keys or by render's tap handling.
   * Handled branches clear KeyState so one press acts once; in state 2 with no select key it
   * returns without a final clear.
   */
  public final void init() {
    switch (this.state) {
      case 1:
        // State 1 waits for any key or a tap; it then goes to the menu and clears the message bar,
        // hintPending, touch and keys, so the dismissing press does not also act on the menu.
        if ( (!KeyState.anyPressed()) &&
            (!TapRegion.hitTest(0, 0, this.width, this.height))) {
          return;
        }
        this.state = 2;
        MessageBar.reset();
        GameState.hintPending = false;
        KeyState.clear();
        TapRegion.clearTouch();
        return;
      case 2:
        // Down (keys 2 or 16): on the bottom list row the list scrolls when more entries follow;
        // elsewhere the cursor moves down. With 8 entries and 4 rows, cursor 5, position 5 and
        // start 2 become cursor 5, position 6 and start 3, and the bottom row then shows
        // menuOrder[6].
        if ( (KeyState.pressed[2]) || (KeyState.pressed[16])) {
          if ( (this.menuCursor == this.visibleRows + 2 + 0 - 1) &&
              (this.currentPosition < this.menuOrder.length - 1)) {
            ++this.startMenuPos;
          }
          if (this.menuCursor < this.visibleRows + 2 + 0 - 1) {
            ++this.menuCursor;
          }
          // At the last entry nothing moves, and sound 23 plays instead of 19.
          if (this.currentPosition < this.menuOrder.length - 1) {
            ++this.currentPosition;
            SoundManager.playSound(19);
          }
          else {
            SoundManager.playSound(23);
          }
          // The button codes follow the newly selected entry: -5, -5 when it is unavailable and
          // -3, -5 otherwise.
          if (!this.menuAvailable[this.menuOrder[this.currentPosition]]) {
            TouchButtons.setButtonCodes( -5, -5);
          }
          else {
            TouchButtons.setButtonCodes( -3, -5);
          }
          KeyState.clear();
          System.out.println("DOWN");
          System.out.println("startMenuPos = " + this.startMenuPos);
          System.out.println("menuCursor = " + this.menuCursor);
          System.out.println("currentPosition = " + this.currentPosition);
        }
        if ( (KeyState.pressed[1]) || (KeyState.pressed[10])) {
          // Up (keys 1 or 10): on the top list row the list scrolls back while the selection is
          // past menuOrder index 2; at index 2 the cursor leaves the list for the second block.
          // From the blocks the cursor just decreases and stops at 0.
          if ( (this.menuCursor == 2) && (this.currentPosition != 2)) {
            --this.startMenuPos;
          }
          if ( ( (this.menuCursor == 2) && (this.currentPosition == 2)) ||
              ( (this.menuCursor != 2) && (this.menuCursor > 0))) {
            --this.menuCursor;
          }
          if (this.currentPosition > 0) {
            --this.currentPosition;
            SoundManager.playSound(19);
          }
          else {
            SoundManager.playSound(23);
          }
          if (!this.menuAvailable[this.menuOrder[this.currentPosition]]) {
            TouchButtons.setButtonCodes( -5, -5);
          }
          else {
            TouchButtons.setButtonCodes( -3, -5);
          }
          KeyState.clear();
        }
        // Select (keys 6, 5 or 13) acts only on an available entry; otherwise sound 23 plays. A
        // non-negative action id goes to switchTo, with true, true and resources.setValue(4, 3)
        // for entry 1 and false, false for the others; id -2, given to entry 10, opens the exit
        // dialog.
        if ( (KeyState.pressed[6]) || (KeyState.pressed[5]) ||
            (KeyState.pressed[13])) {
          if (this.menuAvailable[this.menuOrder[this.currentPosition]]) {
            SoundManager.playSound(16);
            if (this.menuActions[this.menuOrder[this.currentPosition]] >= 0) {
              if (this.menuOrder[this.currentPosition] == 1) {
                GameState.resources.setValue(4, 3);
                SceneManager.game.switchTo(this.menuActions[this.menuOrder[
                    this.currentPosition]], true, true);
              }
              else {
                SceneManager.game.switchTo(this.menuActions[this.menuOrder[
                    this.currentPosition]], false, false);
              }
            }
            else if (this.menuActions[this.menuOrder[this.currentPosition]] == -2) {
              this.state = 4;
            }
            // Selecting entry 5 stores promoVisited as 1 and flushes the record store before
            // stopping sound.
            if (this.menuOrder[this.currentPosition] == 5) {
              SaveData.writeByte(SaveData.promoVisited, 1);
              SaveData.syncRecordStore(true);
              SoundManager.stopSound();
            }
            // The break leads to KeyState.clear() after the switch.
            break;
          }
          SoundManager.playSound(23);
        }
        else {
          // With no select key the method returns here; the up and down branches have already
          // cleared their own keys.
          return;
        }
        KeyState.clear();
        return;
      case 3:
        // Key 7 returns to the menu. Keys 3/12 step back and 4/14 step forward by debugStep,
        // jumping to the other end rather than wrapping by modulo: with 300 strings, index 5 minus
        // 10 gives 299.
        if (KeyState.pressed[7]) {
          this.state = 2;
          TouchButtons.setButtonCodes( -3, -5);
          KeyState.clear();
        }
        if ( (KeyState.pressed[3]) || (KeyState.pressed[12])) {
          this.debugStringIndex -= this.debugStep;
          if (this.debugStringIndex < 0) {
            this.debugStringIndex = GameState.resources.stringCount - 1;
          }
          KeyState.clear();
        }
        if (KeyState.pressed[9]) {
          this.debugStep = 1;
          KeyState.clear();
        }
        if (KeyState.pressed[11]) {
          this.debugStep = 10;
          KeyState.clear();
        }
        if (KeyState.pressed[15]) {
          this.debugStep = 100;
          KeyState.clear();
        }
        if ( (KeyState.pressed[4]) || (KeyState.pressed[14])) {
          this.debugStringIndex += this.debugStep;
          if (this.debugStringIndex > GameState.resources.stringCount - 1) {
            this.debugStringIndex = 0;
          }
          break;
        }
        return;
      case 4:
        // Key 7 cancels back to the menu, and keys 6 or 5 end the game through
        // SceneManager.game.exit().
        if (KeyState.pressed[7]) {
          this.state = 2;
          KeyState.clear();
        }
        if ( (KeyState.pressed[6]) || (KeyState.pressed[5])) {
          SceneManager.game.exit();
          break;
        }
        return;
      default:
        return;
    }
    KeyState.clear();
  }

  /**
   * Draws digitSprite frame 0 and then frame 3 + level / 10 at the same point, with the text level
   * + 1 percent, or 0% when level is 0 or below: level 42 uses frame 7 and prints 43%.
   */
  private static void drawPercent(Graphics g, int x, int y, int level) {
    GameState.digitSprite.drawFrame(g, 0, x, y, 0, 0, 0);
    GameState.digitSprite.drawFrame(g, 3 + level / 10, x, y, 0, 0, 0);
    GameState.resources.drawText(2, 1, g,
                                 "" + (level > 0 ? level + 1 : 0) + "%",
                                 x, y, 17);
  }

  /**
   * Switches on MathUtil.randomRange(0, 5). Cases 0 to 2, and each case whose condition fails,
   * return a string picked by randomRange(275, 278); any value outside 0 to 5 gives an empty
   * string.
   */
  private static String buildStatusText() {
    switch (MathUtil.randomRange(0, 5)) {
      case 0:
      case 1:
        return GameState.resources.getString(MathUtil.randomRange(275, 278));
      case 2:
        return GameState.resources.getString(MathUtil.randomRange(275, 278));
      case 3:
        // A matching day and month give the greeting with the player name; an earlier day in the
        // same month gives a countdown, so a birthday on the 20th seen on the 15th adds 5.
        // CalendarClock's month is compared after adding one.
        if ( (CalendarClock.getDayOfMonth() == SaveData.readByte(SaveData.birthDay)) &&
            (CalendarClock.getMonth() + 1 ==
             SaveData.readByte(SaveData.birthMonth))) {
          return GameState.resources.getString(280) +
              SaveData.readString(SaveData.playerName) + GameState.resources.getString(282);
        }
        if ( (CalendarClock.getDayOfMonth() < SaveData.readByte(SaveData.birthDay)) &&
            (CalendarClock.getMonth() + 1 ==
             SaveData.readByte(SaveData.birthMonth))) {
          return GameState.resources.getString(280) +
              SaveData.readString(SaveData.playerName) + GameState.resources.getString(281) +
              (SaveData.readByte(SaveData.birthDay) -
               CalendarClock.getDayOfMonth()) +
              GameState.resources.getString(283);
        }
        return GameState.resources.getString(MathUtil.randomRange(275, 278));
      case 4:
        // A stored value of 0 means no last-played time, so the generic text is used.
        if (SaveData.readInt(SaveData.lastPlayedOffset) == 0) {
          return GameState.resources.getString(MathUtil.randomRange(275, 278));
        }
        // currentTime in seconds minus the stored value gives whole hours, and only 2 hours or
        // more get this text: 9000 seconds give 2, while 7199 give 1 and fall back.
        int secondsSincePlay = (int) (GameState.currentTime / 1000L) -
            SaveData.readInt(SaveData.lastPlayedOffset);
        int hoursSincePlay = secondsSincePlay / 3600;
        if (hoursSincePlay <= 1) {
          return GameState.resources.getString(MathUtil.randomRange(275, 278));
        }
        return GameState.resources.getString(284) + hoursSincePlay +
            GameState.resources.getString(285) +
            GameState.resources.getString(287);
      case 5:
        String str = "";
        // With amPm 0, hour12 below 6 gives string 290 alone and 6 or later gives 288 plus the
        // player name; otherwise hour12 above 10 gives 290 and 10 or less gives 289 plus the name.
        if (CalendarClock.amPm == 0) {
          str = GameState.resources.getString(CalendarClock.hour12 < 6 ? 290 : 288);
          if (CalendarClock.hour12 >= 6)
            str += SaveData.readString(SaveData.playerName);
        }
        else {
          str = GameState.resources.getString(CalendarClock.hour12 > 10 ? 290 : 289);
          if (CalendarClock.hour12 <= 10)
            str += SaveData.readString(SaveData.playerName);
        }
        return str;
      default:
        return "";
    }
  }

  public final void onExit() {}

  /**
   * Runs at load step 1. It reads the screen size, places the progress display and the blocks,
   * chooses visibleRows, builds the entry arrays and menuOrder, places the lock icon and badge
   * labels, reads progressLevel and, when a hint is pending, queues a status text.
   */
  private void layout() {
    this.width = GameState.screenWidth;
    this.height = GameState.screenHeight;
    this.progressX = this.width - 216 + 37;
    // For height 320: progressY 107, rowGap 5, topY 81; blockGap always works out to 35 - rowGap,
    // here 30.
    this.progressY = 105 + (this.height / 160);
    this.rowGap = 3 + (this.height / 150);
    this.topY = this.progressY - 26;
    this.blockGap = ( (this.progressY + 49 - this.rowGap) - (this.topY + 40));
    // Height available from topY down to 21 pixels above the bottom of the screen.
    int reserved = this.height - this.topY - 21;
    // Fit as many list rows as possible; with two rows, shrink the gaps until they fit.
    for (int targetRows = 6; ; --targetRows) {
      // The needed height is two 40-pixel blocks with their gaps, plus n rows and n - 1 row gaps.
      // For height 320 (reserved 218), 6 rows need 237, 5 need 220 and 4 need 203, which fits, so
      // visibleRows is 4.
      int blockH = 40 + this.blockGap + 40 + this.blockGap +
          targetRows * 12 + (targetRows - 1) * this.rowGap;
      if (blockH <= reserved) {
        this.visibleRows = targetRows;
        break;
      }
      if (targetRows == 2) {
        boolean fits = false;
        // Each pass moves topY up 1 and shrinks blockGap by 1, so the space grows by 1 and the
        // need falls by 2, closing the gap by 3 per pass.
        while (!fits) {
          --this.topY;
          --this.blockGap;
          blockH = 40 + this.blockGap + 40 + this.blockGap +
              2 * 12 + (2 - 1) * this.rowGap;
          fits = blockH <= this.height - this.topY - 21;
        }
        this.visibleRows = 2;
        break;
      }
    }
    String[] labels = new String[11];
    boolean[] unlocked = new boolean[11];
    boolean[] clickable = new boolean[11];
    // Action ids per entry index, passed to switchTo by init; -2 marks the exit dialog, and entry
    // 0 keeps 0 but never enters menuOrder.
    int[] cmdIds = new int[11];
    cmdIds[1] = 28;
    cmdIds[2] = 20;
    cmdIds[3] = 27;
    cmdIds[4] = 23;
    cmdIds[5] = 29;
    cmdIds[6] = 32;
    cmdIds[7] = 21;
    cmdIds[8] = 6;
    cmdIds[9] = 24;
    cmdIds[10] = -2;
    for (int i = 0; i < labels.length; ++i) {
      // Every entry starts visible and available; only entry 0 and entries 5 and 6 can be hidden,
      // and nothing here makes an entry unavailable.
      unlocked[i] = true;
      clickable[i] = true;
    }
    unlocked[0] = false;
    unlocked[5] = Dialog.hasFirstItem();
    unlocked[6] = Dialog.hasSecondItem();
    int unlockedCount = 0;
    for (int i = 0; i < labels.length; ++i) {
      if (unlocked[i])
        ++unlockedCount;
    }
    // With neither item the order is 1, 2, 3, 4, 7, 8, 9, 10 (8 entries), and visibleRows is
    // capped at 6.
    this.menuOrder = new byte[unlockedCount];
    if (this.visibleRows > unlockedCount - 2)
      this.visibleRows = unlockedCount - 2;
    this.menuOrder[0] = 1;
    this.menuOrder[1] = 2;
    int fillPos = 2;
    for (byte i = 3; i < labels.length; ++i) {
      if (unlocked[i]) {
        this.menuOrder[fillPos++] = i;
      }
    }
    // The arrays become fields before the labels are filled in, so menuLabels ends up holding the
    // strings set below.
    this.menuLabels = labels;
    this.menuActions = cmdIds;
    this.menuVisible = unlocked;
    this.menuAvailable = clickable;
    labels[1] = GameState.resources.getString(14);
    labels[2] = GameState.resources.getString(15);
    labels[3] = GameState.resources.getString(16);
    labels[4] = GameState.resources.getString(23);
    labels[5] = GameState.resources.getString(255);
    labels[6] = GameState.resources.getString(256);
    labels[7] = GameState.resources.getString(17);
    labels[8] = GameState.resources.getString(18);
    labels[9] = GameState.resources.getString(22);
    labels[10] = GameState.resources.getString(252);
    this.lockX = this.width - 216 >> 1;
    for (int i = 0; i < this.menuOrder.length; ++i) {
      if (!this.menuAvailable[this.menuOrder[i]]) {
        // centX is the left margin of a centred label inside the block, taking setText's return as
        // the label width; for entry 2 it is the margin at the labelX used in render. Below 12 the
        // lock moves left: a margin of 8 puts it at left - 5.
        int centX = (216 -
                     GameState.resources.setText(4, labels[this.menuOrder[i]])) / 2;
        if (this.menuOrder[i] == 2) {
          centX = (this.width - 216 >> 1) +
              ( ( (this.width >> 1) +
                 (this.width >> 2) - 32
                 - (this.width - 216 >> 1) >> 1) + 2) -
              GameState.resources.setTextColored(4,
                                               LABEL_STYLES[this.menuOrder[i]],
                                               labels[this.menuOrder[i]]) / 2 -
              (this.width - 216 >> 1);
        }
        if (centX < 12) {
          this.lockX = (this.width - 216 >> 1) - (12 - centX + 1);
        }
      }
    }
    // Entries 5 and 6 default to centred labels and get new positions only when they are not
    // locked.
    this.firstLabelX = this.width >> 1;
    this.firstLabelAnchor = 3;
    this.secondLabelX = this.width >> 1;
    this.secondLabelAnchor = 3;
    if (!Dialog.isFirstLocked()) {
      this.firstBadgeX = (GameState.screenWidth - 216 >> 1) + 1;
      int centX = (216 -
                   GameState.resources.setTextColored(4, 2, labels[5])) / 2;
      // When the centred label leaves under 37 pixels for the badge and even the block's spare
      // width is under 37, the label ends at the right edge minus 1 with anchor 10 and the badge
      // sits 38 pixels before it, provided that start is at least 37 from the screen edge.
      // Otherwise the centre moves to left + 126: a 160-pixel label then spans left + 46 to left +
      // 206.
      if (centX < 37) {
        if (216 - GameState.resources.setTextColored(4, 2, labels[5]) < 37) {
          if (this.width -
              GameState.resources.setTextColored(4, 2, labels[5]) -
              (this.width - 216 >> 1) - 1 >= 37) {
            this.firstLabelX = this.width - (this.width - 216 >> 1) - 1;
            this.firstLabelAnchor = 10;
            this.firstBadgeX = this.width - (this.width - 216 >> 1) - 1 -
                GameState.resources.setTextColored(4, 2, labels[5]) - 37 - 1;
          }
        }
        else {
          this.firstLabelX = (this.width - 216 >> 1) + 89 + 37;
        }
      }
    }
    if (!Dialog.isSecondLocked()) {
      this.secondBadgeX = (GameState.screenWidth - 216 >> 1) + 1;
      int centX = (216 -
                   GameState.resources.setTextColored(4, 2, labels[6])) / 2;
      if (centX < 37) {
        if (216 - GameState.resources.setTextColored(4, 2, labels[6]) < 37) {
          if (this.width -
              GameState.resources.setTextColored(4, 2, labels[6]) -
              (this.width - 216 >> 1) - 1 >= 37) {
            this.secondLabelX = this.width - (this.width - 216 >> 1) - 1;
            this.secondLabelAnchor = 10;
            this.secondBadgeX = this.width - (this.width - 216 >> 1) - 1 -
                GameState.resources.setTextColored(4, 2, labels[6]) - 37 - 1;
          }
        }
        else {
          this.secondLabelX = (this.width - 216 >> 1) + 89 + 37;
        }
      }
    }
    // Save records here are 5 bytes each. The record is chosen by the byte at testCount, and
    // its fifth byte is read.
    this.progressLevel = SaveData.saveBuffer[SaveData.testHistory +
        SaveData.saveBuffer[SaveData.testCount] * 5 + 4];
    // The status text goes to MessageBar only when a hint is pending, the same condition that
    // makes step 9 choose state 1.
    if (GameState.hintPending) {
      MessageBar.showDialog(2, StartMenu.buildStatusText());
    }
  }

  /**
   * Called from onShow. It reloads the labels, resets sprite frames, re-reads progressLevel, puts
   * the cursor on the first block with the list at its top, and rebuilds menuOrder from the
   * current item checks; visibleRows is only lowered here, never raised.
   */
  private void refreshMenu() {
    this.menuLabels[1] = GameState.resources.getString(14);
    this.menuLabels[2] = GameState.resources.getString(15);
    this.menuLabels[3] = GameState.resources.getString(16);
    this.menuLabels[4] = GameState.resources.getString(23);
    this.menuLabels[5] = GameState.resources.getString(255);
    this.menuLabels[6] = GameState.resources.getString(256);
    this.menuLabels[7] = GameState.resources.getString(17);
    this.menuLabels[8] = GameState.resources.getString(18);
    this.menuLabels[9] = GameState.resources.getString(22);
    this.menuLabels[10] = GameState.resources.getString(252);
    GameState.panelSprite.frame = 0;
    GameState.rowSprite.frame = 0;
    this.progressLevel = SaveData.saveBuffer[SaveData.testHistory +
        SaveData.saveBuffer[SaveData.testCount] * 5 + 4];
    this.currentPosition = 0;
    this.menuCursor = 0;
    this.startMenuPos = 2;
    this.lockX = this.width - 216 >> 1;
    for (int i = 0; i < this.menuOrder.length; ++i) {
      if (!this.menuAvailable[this.menuOrder[i]]) {
        int centX = (216 -
                     GameState.resources.setText(4,
            this.menuLabels[this.menuOrder[i]])) / 2;
        if (this.menuOrder[i] == 2) {
          centX = (this.width - 216 >> 1) +
              ( ( (this.width >> 1) +
                 (this.width >> 2) - 32
                 - (this.width - 216 >> 1) >> 1) + 2) -
              GameState.resources.setTextColored(4,
                                               LABEL_STYLES[this.menuOrder[i]],
                                               this.menuLabels[this.menuOrder[i]]) / 2 -
              (this.width - 216 >> 1);
        }
        if (centX < 12) {
          this.lockX = (this.width - 216 >> 1) - (12 - centX + 1);
        }
      }
    }
    // Entries 5 and 6 follow the current item checks, and menuOrder is rebuilt with entries 1 and
    // 2 first, as in layout.
    this.menuVisible[5] = Dialog.hasFirstItem();
    this.menuVisible[6] = Dialog.hasSecondItem();
    int enabledCount = 0;
    for (int i = 0; i < this.menuLabels.length; ++i) {
      if (this.menuVisible[i])
        ++enabledCount;
    }
    this.menuOrder = new byte[enabledCount];
    if (this.visibleRows > enabledCount - 2)
      this.visibleRows = enabledCount - 2;
    this.menuOrder[0] = 1;
    this.menuOrder[1] = 2;
    int fillPos = 2;
    for (byte i = 3; i < this.menuLabels.length; ++i) {
      if (this.menuVisible[i]) {
        this.menuOrder[fillPos++] = i;
      }
    }
    // Badge label placement repeats the rules from layout for entries 5 and 6.
    this.firstLabelX = this.width >> 1;
    this.firstLabelAnchor = 3;
    this.secondLabelX = this.width >> 1;
    this.secondLabelAnchor = 3;
    if (!Dialog.isFirstLocked()) {
      this.firstBadgeX = (GameState.screenWidth - 216 >> 1) + 1;
      int centX = (216 -
                   GameState.resources.setTextColored(4, 2, this.menuLabels[5])) / 2;
      if (centX < 37) {
        if (216 - GameState.resources.setTextColored(4, 2, this.menuLabels[5]) < 37) {
          if (this.width -
              GameState.resources.setTextColored(4, 2, this.menuLabels[5]) -
              (this.width - 216 >> 1) - 1 >= 37) {
            this.firstLabelX = this.width - (this.width - 216 >> 1) - 1;
            this.firstLabelAnchor = 10;
            this.firstBadgeX = this.width - (this.width - 216 >> 1) - 1 -
                GameState.resources.setTextColored(4, 2, this.menuLabels[5]) - 37 - 1;
          }
        }
        else {
          this.firstLabelX = (this.width - 216 >> 1) + 89 + 37;
        }
      }
    }
    if (!Dialog.isSecondLocked()) {
      this.secondBadgeX = (GameState.screenWidth - 216 >> 1) + 1;
      int centX = (216 -
                   GameState.resources.setTextColored(4, 2, this.menuLabels[6])) / 2;
      if (centX < 37) {
        if (216 - GameState.resources.setTextColored(4, 2, this.menuLabels[6]) < 37) {
          if (this.width -
              GameState.resources.setTextColored(4, 2, this.menuLabels[6]) -
              (this.width - 216 >> 1) - 1 >= 37) {
            this.secondLabelX = this.width - (this.width - 216 >> 1) - 1;
            this.secondLabelAnchor = 10;
            this.secondBadgeX = this.width - (this.width - 216 >> 1) - 1 -
                GameState.resources.setTextColored(4, 2, this.menuLabels[6]) - 37 - 1;
          }
        }
        else {
          this.secondLabelX = (this.width - 216 >> 1) + 89 + 37;
        }
      }
    }
  }

  /**
   * Unloads thirteen sound ids; called from load step 1 only when assets are dirty, and step 6
   * loads 19 and 23 again.
   */
  private static void preloadSounds() {
    SoundManager.unloadSound(2);
    SoundManager.unloadSound(5);
    SoundManager.unloadSound(3);
    SoundManager.unloadSound(4);
    SoundManager.unloadSound(6);
    SoundManager.unloadSound(13);
    SoundManager.unloadSound(18);
    SoundManager.unloadSound(15);
    SoundManager.unloadSound(17);
    SoundManager.unloadSound(19);
    SoundManager.unloadSound(23);
    SoundManager.unloadSound(21);
    SoundManager.unloadSound(14);
  }
}
