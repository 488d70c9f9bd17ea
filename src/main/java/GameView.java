/*
 * Draws and drives an answer screen laid out for a 240 by 298 area: a two-needle dial, a header
 * with two counters, a question box whose text id setStage picks at random, a countdown box, and a
 * list of newly reached milestones. Per-frame updaters advance a countdown that ends by unpausing
 * Countdown, a post-answer delay, and a left/right selection cursor, and isSelected hands each
 * answer to QuizScorer for scoring. All state lives in static fields shared across calls, so
 * QuizScorer.startRound must reset the timer fields before updateTimer runs, and applyResults must
 * load GameState.bonus before drawOptions compares against it. loadData separately unpacks a
 * packed byte blob into tables through one moving cursor.
 */
import javax.microedition.lcdui.Graphics;

public final class GameView {
  /**
   * Base needle length in pixels; the three radii below are derived from it once at class load,
   * giving 11, 45 and 15 for the default 34, so changing this field later does not update them.
   */
  public static int gaugeRadius = 34;
  public static int gaugeRadiusSmall = gaugeRadius / 3;
  public static int gaugeRadiusLarge = gaugeRadius * 4 / 3;
  public static int gaugeRadiusTip = gaugeRadiusLarge / 3;
  public static int margin = 8;
  public static int topY = 30;
  public static int offsetY = 0;
  /**
   * Start value for timerRemaining; it sits just under 4000 so the first updateTimer call already
   * passes the 4000 check and plays the first tick.
   */
  public static int timerFull = 3999;
  /**
   * Milliseconds updateAnswerDelay waits before reporting done, unless a key is pressed first.
   */
  public static int answerDelay = 1000;
  public static int timerRemaining;
  public static int delayCounter;
  /**
   * Countdown step 0 to 4 used by updateTimer so each tick sound plays once per round.
   */
  public static int phase;
  /**
   * Cursor for moveSelection; -1 means not yet placed, and the next call centres it.
   */
  public static int selectedIndex;
  /**
   * Read cursor into the blob given to loadData; it is not reset there, so parsing starts wherever
   * the previous parse stopped.
   */
  public static int dataOffset = 0;
  public static byte[] headerTable;
  public static byte[] bodyTable;
  public static byte[] footerTable;
  public static short[] shortTableA;
  public static short[] shortTableB;
  public static byte[] paletteTable;
  public static byte[] iconTable;
  public static byte[][] frameTable;
  public static short[] shortTableC;
  /**
   * Text id for the question box, picked by setStage and drawn by drawQuestion.
   */
  public static int targetX;
  /**
   * Step passed to the panel drawers; drawQuestion advances it while they report more to show and
   * sets it back to 0 otherwise.
   */
  public static int scrollOffset;
  public static int[] shuffleOrder;
  public static int[][] choiceSets = {{3, 4, 5}, {7, 4, 1}, {7, 4, 1, 3}, {0, 4, 7, 5}, {0, 1, 2, 4}, {0, 1, 2, 4, 7}, {7, 4, 1, 3, 5}, {6, 4, 2, 1, 0}, {0, 4, 7, 5, 2}};
  public static int[] choiceSizes = {0, 1, 2, 5, 9};
  static {
    int[] colorTable = {176, 173, 159, 158, 170, 160, 172, 174};
  }
  public static int gaugeBaseX = 219;
  public static int gaugeEndX = 263;
  /**
   * With the defaults, (263 - 219 >> 1) + 1 = 23, the count of even values from 219 to 263 that
   * setStage can pick.
   */
  public static int gaugeHalfWidth = (gaugeEndX - gaugeBaseX >> 1) + 1;
  
  
  /**
   * Key-set selectors for moveSelection: leftKey uses keys 3/12 to step back and 4/14 to step on,
   * rightKey uses keys 1/10 and 2/16.
   */
  public static int leftKey = 0;
  public static int rightKey = 1;
  public static int animSpeed = 20;
  
  /**
   * Picks one of three background frames by which third of QuizScorer.levelRange value falls in
   * (below 33, below 66, or above for range 100), then draws two needles, each a kite of two
   * triangles. Angles are step * 30 - 90 degrees, so step 0 points straight up on screen and step
   * 3 points right; positions use the 1024-scaled MathUtil tables and >> 10. Example: majorStep 3
   * gives angle 0 and a black tip at (centerX + 34, centerY).
   */
  public static void drawDial(Graphics g, int centerX, int centerY, int majorStep, int minorStep, int value) {
    int state = 0;
    int lowThreshold = 1 * QuizScorer.levelRange / 3;
    int highThreshold = 2 * QuizScorer.levelRange / 3;
    if (value < lowThreshold) {
      state = 0;
    }
    else if (value < highThreshold) {
      state = 1;
    }
    else {
      state = 2;
    }
    
    switch (state) {
      case 0: 
        LoadingGameplayState.bgSprite.drawFrame(g, 0, centerX, centerY, 0, 0, 0);
        break;
      case 2: 
        LoadingGameplayState.bgSprite.drawFrame(g, 2, centerX, centerY, 0, 0, 0);
        break;
      default: 
        LoadingGameplayState.bgSprite.drawFrame(g, 1, centerX, centerY, 0, 0, 0);
    }
    int minorTipX;
    int minorTipY;
    int minorLeftX;
    int minorLeftY;
    int minorRightX;
    int minorRightY;
    int majorLeftY;

    // minorTipY briefly holds the coloured needle's angle; for angles past 6 degrees the dial
    // centre shifts one pixel right before either needle is placed.
    if ((minorTipY = minorStep * 30 - 90) > 6) {
      centerX++;
    }

    // The coloured needle reaches gaugeRadiusLarge along its angle, with side points at
    // gaugeRadiusTip 15 degrees either side; both triangles share those side points to form the
    // kite.
    minorTipX = (gaugeRadiusLarge * MathUtil.cos(minorTipY) >> 10) + centerX;
    majorLeftY = (gaugeRadiusLarge * MathUtil.sin(minorTipY) >> 10) + centerY;
    minorLeftX = (gaugeRadiusTip * MathUtil.cos(minorTipY - 15) >> 10) + centerX;
    minorLeftY = (gaugeRadiusTip * MathUtil.sin(minorTipY - 15) >> 10) + centerY;
    minorRightX = (gaugeRadiusTip * MathUtil.cos(minorTipY + 15) >> 10) + centerX;
    minorRightY = (gaugeRadiusTip * MathUtil.sin(minorTipY + 15) >> 10) + centerY;
    g.setColor(9637917);
    g.fillTriangle(centerX, centerY, minorLeftX, minorLeftY, minorRightX, minorRightY);
    g.fillTriangle(minorTipX, majorLeftY, minorLeftX, minorLeftY, minorRightX, minorRightY);
    // Variables are reused from here: minorTipX now holds the black needle's angle and minorTipY
    // its tip x.
    minorTipX = majorStep * 30 - 90;

    minorTipY = (gaugeRadius * MathUtil.cos(minorTipX) >> 10) + centerX;
    majorLeftY = (gaugeRadius * MathUtil.sin(minorTipX) >> 10) + centerY;
    // The black needle is shorter (gaugeRadius) with a wider base, its side points
    // gaugeRadiusSmall out at 30 degrees either side.
    minorLeftX = (gaugeRadiusSmall * MathUtil.cos(minorTipX - 30) >> 10) + centerX;
    minorLeftY = (gaugeRadiusSmall * MathUtil.sin(minorTipX - 30) >> 10) + centerY;
    minorRightX = (gaugeRadiusSmall * MathUtil.cos(minorTipX + 30) >> 10) + centerX;
    minorRightY = (gaugeRadiusSmall * MathUtil.sin(minorTipX + 30) >> 10) + centerY;
    g.setColor(0);
    g.fillTriangle(centerX, centerY, minorLeftX, minorLeftY, minorRightX, minorRightY);
    g.fillTriangle(minorTipY, majorLeftY, minorLeftX, minorLeftY, minorRightX, minorRightY);
  }
  
  /**
   * The topY parameter hides the field of the same name. showStatus adds an accent bar 192 wide
   * from x 24 with hit buttons at x 8 and 232, both centred in a bar two pixels shorter than the
   * font-3 line plus 4. The two numbers are drawn at topY + 1 + offsetY and their labels one
   * font-3 line lower.
   */
  public static void drawHeader(Graphics g, int topY, int phaseCounter, int timeCost, boolean showStatus) {
    int boxHeight = 4 + GameState.resources.getFontHeight( 3);
    if (showStatus) {
      g.setColor(UiDrawer.accentColor);
      g.fillRect(24, topY, 192, boxHeight - 2);
      UiDrawer.drawHitButton(GameState.fontSmall, g, 2, 8, topY + (boxHeight - 2) / 2, -2, 0, 8);
      UiDrawer.drawHitButton(GameState.fontSmall, g, 3, 232, topY + (boxHeight - 2) / 2, 2, 0, 8);
    }

    GameState.resources.drawString(4, 3, g,  GameState.resources.getText( 215), 60, topY + 1 + offsetY + GameState.resources.getFontHeight(3), 36);
    GameState.resources.drawString(4, 3, g,  GameState.resources.getText( 216), 185, topY + 1 + offsetY + GameState.resources.getFontHeight(3), 40);
    GameState.resources.drawNumber(3, 3, g, phaseCounter, 55, topY + 1 + offsetY, 24);
    GameState.resources.drawNumber(3, 3, g, timeCost, 153, topY + 1 + offsetY, 24);
  }
  
  /**
   * Centres an unset cursor at (count - 1) / 2, so item 2 of 5 or 1 of 4, then on a key press
   * steps it by one within the chosen key set and wraps it. The wrap adds count before the modulo
   * so a step below 0 lands on the last item: from 0 with count 5, -1 becomes (-1 + 5) % 5 = 4.
   */
  public static boolean moveSelection(int key, int count) {
    if (selectedIndex == -1) {
      selectedIndex = (count - 1) / 2;
    }
    if (KeyState.anyPressed()) {
      if (key == leftKey && (KeyState.keys[3] || KeyState.keys[12]) || key == rightKey && (KeyState.keys[1] || KeyState.keys[10])) {
        selectedIndex--;
      }
      else if (key == leftKey && (KeyState.keys[4] || KeyState.keys[14]) || key == rightKey && (KeyState.keys[2] || KeyState.keys[16])) {
        selectedIndex++;
      }
      selectedIndex = (selectedIndex + count) % count;
      // Sound 23 plays only when the widthHint check passes, keys 5, 13 and 6 are up, and none of
      // the current set's direction keys is down, so it answers a press of some other key.
      if (GameState.widthHint - GameState.heightHint / 1000 > 15 && !KeyState.keys[5] && !KeyState.keys[13] && !KeyState.keys[6] && (key == leftKey && !KeyState.keys[3] && !KeyState.keys[12] && !KeyState.keys[4] && !KeyState.keys[14] || key == rightKey && !KeyState.keys[1] && !KeyState.keys[10] && !KeyState.keys[2] && !KeyState.keys[16])) {
        SoundPlayer2.play(23);
      }
    }
    return false;
  }
  
  /**
   * Each call scores an answer through QuizScorer.applyAnswer, so calling it twice for one answer
   * counts that answer twice.
   */
  public static boolean isSelected(int index) {
    boolean selected;
    QuizScorer.applyAnswer(selected = selectedIndex == index);
    return selected;
  }
  
  /**
   * The outline is inset one pixel and spans width - 2 pixels, leaving a one-pixel band of fill
   * colour around it.
   */
  private static void drawBox(Graphics g, int x, int y, int width, int height) {
    g.setColor(15663103);
    g.fillRect(x, y, width, height);
    g.setColor(3394764);
    g.drawRect(x + 1, y + 1, width - 3, height - 3);
  }

  /**
   * Subtracts the frame time in GameState.startTimeMs and returns true once the countdown ends.
   * The else-if chain advances at most one phase per call, so each tick sound plays once even on a
   * long frame; a timer already at or below 0 still walks through the remaining phases first.
   * Example: phase 1 with -50 left moves to phase 2, 3, then 4 over three calls and finishes on
   * the fourth.
   */
  public static boolean updateTimer() {
    timerRemaining = (int)(timerRemaining - GameState.startTimeMs);
    if (timerRemaining <= 4000 && phase == 0) {
      SoundPlayer2.play(21);
      phase = 1;
    }
    else if (timerRemaining <= 3000 && phase == 1) {
      SoundPlayer2.play(21);
      phase = 2;
    }
    else if (timerRemaining <= 2000 && phase == 2) {
      SoundPlayer2.play(21);
      phase = 3;
    }
    else if (timerRemaining <= 1000 && phase == 3) {
      SoundPlayer2.play(14);
      phase = 4;
    }
    else if (timerRemaining <= 0) {
      timerRemaining = 0;
      phase = 0;
      Countdown.paused = false;
      return true;
    }
    return false;
  }
  
  /**
   * Accumulates frame time and reports done after answerDelay ms or on any key press, whichever
   * comes first; the counter resets only when it reports done.
   */
  public static boolean updateAnswerDelay() {
    delayCounter = (int)(delayCounter + GameState.startTimeMs);
    if (delayCounter < answerDelay && !KeyState.anyPressed()) {
      return false;
    }
    delayCounter = 0;
    return true;
  }
  
  /**
   * Raises the stored play count of every slot 0 to 3 when GameState.combo is 0, or of the
   * difficultyLevel slot alone otherwise, and returns whether any count just reached a milestone.
   * Counts stop at 15. GameState.bonus is read before any bits are set, so drawOptions can tell
   * milestones reached in this call from earlier ones.
   */
  public static boolean applyResults() {
    boolean answered = false;
    int startSlot;
    int endSlot;
    if (GameState.combo == 0) {
      startSlot = 0;
      endSlot = 3;
    }
    else {
      startSlot = endSlot = GameState.difficultyLevel;
    }
    GameState.bonus = SaveData.getShort(SaveData.bonusFlagsIndex);
    for (int slot = startSlot; slot < endSlot + 1; slot++) {
      int index;
      int value;
      if ((value = SaveData.getByte(index = SaveData.playCountOffset + slot)) < 15) {
        value++;
      }
      SaveData.setByte(index, value);
      // Milestones are counts of exactly 5 and 10, each reached once since counts only rise; the
      // bit index is slot * 3 + value / 5, e.g. slot 2 reaching 10 sets bit 8, so bits stay within
      // 1 to 11.
      if (value == 5 || value == 10) {
        GameState.roundCount = 0 + slot * 3 + value / 5;
        int bits = SaveData.getShort(SaveData.bonusFlagsIndex) | 1 << GameState.roundCount;
        SaveData.setShort(SaveData.bonusFlagsIndex, bits);
        MessageBox.showMessage(2, GameState.resources.getText( 183));
        answered = true;
      }
    }
    // One save covers every slot updated above.
    SaveData.saveOrLoad(true);
    return answered;
  }
  
  /**
   * Whole seconds round down, so 3999 ms shows 3 and 1001 shows 1; from 1000 down a text replaces
   * the number. The point (120, 149) is the middle of the 80 by 80 box.
   */
  public static void drawTimer(Graphics g, int remainingMs) {
    g.setClip(0, 0, 240, 298);
    g.setColor(16777215);
    g.fillRect(80, 109, 80, 80);
    g.setColor(0);
    g.drawRect(80, 109, 79, 79);
    if (remainingMs <= 1000) {
      GameState.resources.drawString(3, 2, g,  GameState.resources.getText( 73), 120, 145 + 4, 3);
    }
    else {
      GameState.resources.drawNumber(3, 1, g, remainingMs / 1000, 120, 145 + 4, 3);
    }
  }
  
  /**
   * Any key or a tap anywhere on the 240 by 298 area closes the screen; key and touch state are
   * cleared so the same press does not also act on the next screen.
   */
  public static boolean exitScreen() {
    MessageBox.tick();
    if (KeyState.anyPressed() || TouchInput.isTapped(0, 0, 240, 298)) {
      MessageBox.reset();
      InputHandler.setSoftKeys(-1, -5);
      KeyState.reset();
      TouchInput.clear();
      return true;
    }
    return false;
  }
  
  /**
   * Sets the field topY to 29 in both modes. When GameState.combo is 0 only the confirm panel is
   * drawn. Otherwise the box is 224 by 203 at the defaults, and the wrapped text is centred at y =
   * 29 + (258 - 58) / 2 = 129 in an area shrunk by one character width and one line height.
   */
  public static void drawQuestion(Graphics g, boolean showHint) {
    topY = 29;
    if (GameState.combo == 0) {
      if (UiDrawer.drawConfirmPanel(g, scrollOffset)) {
        scrollOffset++;
        return;
      }
      scrollOffset = 0;
      return;
    }


    drawBox(g, margin, topY, 240 - 2 * margin, 298 - topY - 66);
    BitmapFont.layoutLocked = false;
    if (GameState.resources.drawWrappedString(2, 1, g,  GameState.resources.getText( targetX), 120, topY + (258 - topY * 2) / 2, 240 - 2 * margin -  GameState.resources.getCharWidth( 2), 258 - topY - 66 -  GameState.resources.getFontHeight( 2), scrollOffset, true) > 0) {
      scrollOffset++;
    }
    else {
      scrollOffset = 0;
    }
    if (!showHint) {
      MessageBox.render(g);
      // pauseStartMs % 8 values 5 to 7 show the prompt, so it blinks on three of every eight
      // counts.
      if (GameState.pauseStartMs % 8L > 4L) {
        GameState.resources.drawString(2, 1, g,  GameState.resources.getText( 153), 120, 227, 33);
      }
    }
  }
  
  /**
   * Centres the block vertically: the shift applies to the whole difference, so the start y gains
   * half of what remains after the top line, the message box height and seven rows of 1.5 line
   * heights. Example with line height 10 and message height 40: y = 16 + (298 - 56 - 105) / 2 =
   * 84.
   */
  public static void drawOptions(Graphics g) {
    int lineHeight = GameState.resources.getFontHeight(4);
    int y = 6 + lineHeight;
    y += 298 - (y + MessageBox.getMaxHeight()) - 7 * (lineHeight + (lineHeight >> 1)) >> 1;
    GameState.resources.drawString(4, 3, g,  GameState.resources.getText( 181), 120, y, 17);
    GameState.resources.drawString(2, 1, g,  GameState.resources.getText( 182), 120, y + lineHeight + (lineHeight >> 1), 17);


    int rowY = y + 4 * lineHeight;
    for (int slot = 0; slot < 4; slot++) {
      int index;
      byte value;
      // A slot is listed only when its count is exactly 5 or 10 and the matching bit is clear in
      // the copy applyResults read before setting bits, that is when that call reached the
      // milestone; its text id equals the bit index.
      if ((value = SaveData.getByte(index = SaveData.playCountOffset + slot)) == 5 || value == 10) {
        GameState.roundCount = 0 + slot * 3 + value / 5;
        if ((GameState.bonus & 1 << GameState.roundCount) == 0) {
          GameState.resources.drawString(4, 1, g,  GameState.resources.getText( 0 + GameState.roundCount), 120, rowY, 17);
          rowY += 3 * lineHeight / 2;
        }
      }
    }
  }

  /**
   * Unpacks fixed-order sections: byte tables of 9, 30 and 21, then 47 and 7 big-endian shorts, 20
   * bytes, 124 frames each prefixed by a length byte, 8 bytes and 20 shorts. Every helper advances
   * dataOffset, so the order of these calls must match the blob layout.
   */
  public static void loadData(byte[] data) {
    headerTable = readBytes(data, 9);
    bodyTable = readBytes(data, 30);
    footerTable = readBytes(data, 21);
    shortTableA = readShorts(data, 47);
    shortTableB = readShorts(data, 7);
    paletteTable = readBytes(data, 20);
    frameTable = new byte[124][];
    for (int i = 0; i < 124; i++) {
      // The length byte is signed, so a frame holds 0 to 127 bytes; a value with the top bit set
      // gives a negative size and the array allocation throws.
      byte size = data[dataOffset++];
      frameTable[i] = readBytes(data, size);
    }
    iconTable = readBytes(data, 8);
    shortTableC = readShorts(data, 20);
  }

  private static byte[] readBytes(byte[] data, int count) {
    byte[] bytes = new byte[count];
    System.arraycopy(data, dataOffset, bytes, 0, count);
    dataOffset += count;
    return bytes;
  }

  /**
   * Reads count big-endian shorts from the cursor, then moves the cursor by 2 * count.
   */
  private static short[] readShorts(byte[] data, int count) {
    short[] shorts = new short[count];
    for (int j = 0; j < count; j++) {
      shorts[j] = readShort(data, j * 2 + dataOffset);
    }
    dataOffset += count * 2;
    return shorts;
  }

  /**
   * Joins two bytes high byte first; the cast back to short keeps the sign, so 0x01 0x02 gives 258
   * and 0xFF 0xFE gives -2.
   */
  private static short readShort(byte[] data, int index) {
    return (short) ((data[index] & 0xFF) << 8 | data[index + 1] & 0xFF);
  }
  
  /**
   * A saved stage flag of 1 sends play straight to completedScreen. Otherwise pendingScreen is
   * queued and a new question text is picked: 219 plus an even offset 0 to 44, so one of 23 ids
   * from 219 to 263.
   */
  public static void setStage(int completedScreen, int pendingScreen) {
    if (SaveData.saveBuffer[SaveData.stageFlagIndex] == 1) {
      GameState.nextScreenId = completedScreen;
      InputHandler.setSoftKeys(-1, -5);
      return;
    }
    GameState.nextScreenId = pendingScreen;
    targetX = gaugeBaseX + (MathUtil.randomRange(0, gaugeHalfWidth - 1) << 1);
    scrollOffset = 0;
    if (GameState.combo != 0) {
      MessageBox.showMessage(2, GameState.resources.getText( 203));
    }
    InputHandler.setSoftKeys(-5, -5);
  }
  
  public static void swapValues(int[] values, int first, int second) {
    int temp = values[first];
    values[first] = values[second];
    values[second] = temp;
  }
  
  /**
   * Fills shuffleOrder with 0 to count - 1, then swaps each position with a random one;
   * shuffleOrder must already hold at least count entries.
   */
  public static void shuffle(int count) {
    for (int idx = 0; idx < count; idx++) {
      shuffleOrder[idx] = idx;
    }
    for (int idx = 0; idx < count; idx++) {
      swapValues(shuffleOrder, idx, MathUtil.randomRange(0, count - 1));
    }
  }
  
  /**
   * Draws PuzzleScreen.litCount pieces, storing each x in PuzzleScreen.stepCount and y in
   * PuzzleScreen.timer before drawing. With 3 pieces they sit at (labelX - 14, labelY - 48),
   * (labelX - 28, labelY - 24) and (labelX, labelY - 24); 2 pieces go at labelX - 28 and labelX on
   * one row; one piece at labelX - 14. Each code must be 1 to 7 since it indexes frameOrder at
   * code - 1, and setIndex * 4 offsets the frame.
   */
  public static void drawLives(Graphics g, int startBit) {
    for (int idx = 0; idx < PuzzleScreen.litCount; idx++) {
      if (idx == 0 && PuzzleScreen.litCount != 2)
        PuzzleScreen.stepCount = PuzzleScreen.labelX - 14;
      else if (PuzzleScreen.litCount - idx == 1) {
          PuzzleScreen.stepCount = PuzzleScreen.labelX;
      } else {
         PuzzleScreen.stepCount = PuzzleScreen.labelX - 28;
      }
      if (idx == 0 && PuzzleScreen.litCount == 3) {
          PuzzleScreen.timer = PuzzleScreen.labelY - 48;
      } else {
          PuzzleScreen.timer = PuzzleScreen.labelY - 24;
      }
      // Each piece is a 3-bit code, read from the high bits down.
      PuzzleScreen.sprites.drawFrame(g,  PuzzleScreen.frameOrder[ (( PuzzleScreen.pieceCode >> startBit - 3 * idx) & 0x7) - 1] +  PuzzleScreen.setIndex * 4,  PuzzleScreen.stepCount,  PuzzleScreen.timer, 0, 0, 0);
    }
  }

  /**
   * Maps a guess to a message id, with a random 0 or 1 choosing between paired texts. Above
   * target: 99/100 within 5, 101/102 beyond. Equal: 97/98. Below: one time in three 103 + target /
   * 20 when target is under 99 (target 45 gives 105), else 108; otherwise 91 plus two per
   * five-unit gap band, e.g. value 42 for target 50 gives band (8 - 1) / 5 = 1 and 93 or 94.
   */
  public static int pickMessage(int value, int target) {
    if (value > target) {
      if (value - target <= 5) {
        return 99 + MathUtil.randomRange(0, 1);
      }
      return 101 + MathUtil.randomRange(0, 1);
    }

    if (value == target) {
      return 97 + MathUtil.randomRange( 0, 1);
    }
    if (MathUtil.randomRange( 0, 2) == 0) {
      return target < 99 ? ( 103 + target / 20) : 108;
    }
    return 91 + (target - value - 1) / 5 * 2 + MathUtil.randomRange( 0, 1);
  }
}
