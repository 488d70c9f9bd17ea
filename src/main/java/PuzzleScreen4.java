/*
 * Runs a picture-transform quiz: a tile board is shown next to a centre marker picked by the same
 * random corner that picks the transform, and the player chooses which of three boards in the
 * bottom row is the result. GameState.score holds the current phase and GameState.nextScreenId the
 * pending one; enter2 copies the pending phase in and advances it, and render draws by the same
 * phase (loading splash, question and timer, puzzle building, waiting for a choice, right or
 * wrong, exit). A puzzle is built in phase 4 by buildPuzzle, transformBoard and two carvePuzzle
 * calls. These helpers share the index, row, colorCount, colorPermutation and patternBuffer fields
 * as scratch, so they run one after another and never interleave.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen4 extends GameScene {
   /**
    * Loaded at splash step 25 and dropped in handleInput; every cell draw sets currentPage first,
    * since each cell may use a different page.
    */
   private BitmapFont tileSprite;
   /**
    * Second wrong option, which carvePuzzle makes differ from both targetBoard and patternBuffer.
    */
   private int[] altBoard = new int[25];
   // Each cell packs a sprite page in the high nibble and a frame in the low nibble.
   private int[] boardCells = new int[25];
   private int boardX;
   private int boardY;
   private int buttonY;
   private int centerX;
   private int centerY;
   private int choiceIndex;
   private int choiceRowY;
   private int choiceX;
   private int cellSize;
   /**
    * Five-entry scratch, one slot per page 0..4: buildPuzzle shuffles it as a permutation, while
    * carvePuzzle and reassignColors use it as a presence map with -1 for absent pages.
    */
   private int[] colorPermutation = new int[]{0, 1, 2, 3, 4};
   /**
    * Random 0..3 for each puzzle; it is both the transformBoard mode that turns boardCells into
    * targetBoard and the key for the board, preview and hint positions and for the centre frame 6
    * + corner.
    */
   private int corner;
   private int drawX;
   private int drawY;
   private int elapsedTime;
   private int firstOptionX;
   private int gridSize;
   /**
    * Shared loop counter for nearly every method; each method resets it on entry, and no caller
    * keeps a value in it across a call.
    */
   private int index = 0;
   private int levelIndex;
   private int levelNumber = 0;
   // Rows: first level of the tier, icon tier, base chance, chance decrease per level.
   private int[][] levelTable = new int[][]{{1, 0, 50, 3}, {11, 1, 42, 3}, {26, 2, 36, 2}, {41, 3, 30, 2}, {56, 4, 24, 2}, {71, 5, 18, 2}, {86, 6, 10, 1}, {101, 6, 0, 0}};
   private int leftBoardX;
   private int leftBoardY;
   private int newValue;
   private int offset;
   /**
    * Scratch output of transformBoard inside buildPuzzle, then overwritten in phase 4 as the first
    * wrong option.
    */
   private int patternBuffer[] = new int[25];
   private int previewX;
   private int previewY;
   private int rightBoardX;
   private int rightBoardY;
   private int row = 0;
   private int secondOptionX;
   private int selectorX;
   /**
    * Advances 0, 25, 50, 75, 100, one step per render during phase 0.
    */
   private int splashProgress;
   /**
    * boardCells after the corner transform: the correct option, also shown at the preview spot
    * once the player has answered.
    */
   private int targetBoard[] = new int[25];
   private int thirdOptionX;
   private int tierIndex = 0;
   private int variant;
   private int boardXOption1;
   private int boardYOption1;
   private int boardXOption0;
   private int boardYOption0;
   private int boardXOption2;
   private int boardYOption2;
   private int boardXOption3;
   private int boardYOption3;
   private int previewXOption1;
   private int previewYOption1;
   private int previewXOption0;
   private int previewYOption0;
   private int previewXOption2;
   private int previewYOption2;
   private int previewXOption3;
   private int previewYOption3;
   private int colorCount = 0;
   private int swapTemp = 0;
   private int hintY1;
   private int hintX0;
   private int hintY0;
   private int hintX2;
   private int hintY2;
   private int hintX3;
   private int hintY3;
   private int hintX1;

   /**
    * Picks a random source picture for the level's tier, shuffles its pages and applies a random
    * transform, writing gridSize * gridSize cells. The tier search stops at the first row whose
    * next row starts beyond level + 1, so level 9 tests 11 > 10 and uses tier 0, while level 10
    * fails 11 > 11 and moves on to tier 1. The parameter is then reused to hold the icon tier; if
    * no row stops the search, level keeps its passed value.
    */
   private void buildPuzzle(int[] cells, int level) {
      this.tierIndex = 0;

      while(this.tierIndex < this.levelTable.length - 1) {
         if (this.levelTable[this.tierIndex + 1][0] > level + 1) {
            level = this.levelTable[this.tierIndex][1];
            break;
         }

         ++this.tierIndex;
      }

      // The picture index lies between the tier's iconTable entry and one below the next tier's
      // entry, and it selects a frameTable entry.
      this.levelNumber = MathUtil.randomRange(QuizEngine.iconTable[level], QuizEngine.iconTable[level + 1] - 1);
      this.levelIndex = this.levelNumber;
      // A picture of 4, 9 or 16 cells gives a side of 2, 3 or 4; any other length leaves gridSize
      // as the previous puzzle set it.
      switch(QuizEngine.frameTable[this.levelNumber].length) {
      case 4:
         this.gridSize = 2;
         break;
      case 9:
         this.gridSize = 3;
         break;
      case 16:
         this.gridSize = 4;
      }

      for(this.index = 0; this.index < 5; ++this.index) {
         this.colorPermutation[this.index] = this.index;
      }

      // Swaps each slot with a random slot; colorCount serves here only as the random index and
      // swapTemp as the swap temporary.
      for(this.index = 0; this.index < 5; ++this.index) {
         this.colorCount = MathUtil.randomRange(0, 4);
         this.swapTemp = this.colorPermutation[this.index];
         this.colorPermutation[this.index] = this.colorPermutation[this.colorCount];
         this.colorPermutation[this.colorCount] = this.swapTemp;
      }

      for(this.index = 0; this.index < this.gridSize * this.gridSize; ++this.index) {
         // Each cell's page goes through the shuffled permutation and its frame is kept, so the
         // layout of frames stays while the pages change.
         cells[this.index] = packNibbles(this.colorPermutation[getUpperNibble(QuizEngine.frameTable[this.levelIndex][this.index])], getLowerNibble(QuizEngine.frameTable[this.levelIndex][this.index]));
      }

      // Writes to patternBuffer and copies back because transformBoard needs two separate arrays:
      // rotateBoardInto reads src while it writes dst.
      this.transformBoard(cells, this.patternBuffer, this.gridSize, MathUtil.randomRange(0, 3));

      for(this.index = 0; this.index < this.gridSize * this.gridSize; ++this.index) {
         cells[this.index] = this.patternBuffer[this.index];
      }

   }

   /**
    * Copies src into dst, then transforms dst; each move also remaps frames 1 to 4 and leaves
    * frame 0 and frames 5 and up alone. Mode 0 flips top to bottom, 1 flips left to right, 2 turns
    * a quarter clockwise and then flips left to right, and 3 turns and then flips top to bottom.
    * Any other mode, such as 4 from randomizeBoard, leaves the plain copy.
    */
   private void transformBoard(int[] src, int[] dst, int size, int mode) {
      for(this.index = 0; this.index < size * size; ++this.index) {
         dst[this.index] = src[this.index];
      }

      switch(mode) {
      case 0:
         this.rotateBoard(dst, size);
         break;
      case 1:
         this.mirrorBoard(dst, size);
         break;
      case 2:
         this.rotateBoardInto(src, dst, size);
         this.mirrorBoard(dst, size);
         break;
      case 3:
         this.rotateBoardInto(src, dst, size);
         this.rotateBoard(dst, size);
      }

   }

   /**
    * Fills dst with a wrong answer built from src: first a page swap or a random transform, then,
    * if that is still not distinct or a roll under fieldChance hits, single frame changes until it
    * is distinct. Distinct means differing from src and, when targets is non-null, from targets
    * too.
    */
   private void carvePuzzle(int[] src, int[] dst, int[] targets, int size, int level) {
      int fieldChance = 0;
      this.tierIndex = 0;

      while(this.tierIndex < this.levelTable.length - 1) {
         if (this.levelTable[this.tierIndex + 1][0] > level + 1) {
            // Worked example: level 12 stops at the row starting at 11 (26 > 13) and gives 42 -
            // (12 - 11) * 3 = 39. If no row stops the search, fieldChance stays 0.
            fieldChance = this.levelTable[this.tierIndex][2] - (level - this.levelTable[this.tierIndex][0]) * this.levelTable[this.tierIndex][3];
            break;
         }

         ++this.tierIndex;
      }

      for(this.index = 0; this.index < 5; ++this.index) {
         this.colorPermutation[this.index] = -1;
      }

      // Marks each page that appears in src.
      for(this.index = 0; this.index < size * size; ++this.index) {
         this.colorPermutation[getUpperNibble(src[this.index])] = getUpperNibble(src[this.index]);
      }

      this.colorCount = 0;

      for(this.index = 0; this.index < 5; ++this.index) {
         if (this.colorPermutation[this.index] != -1) {
            ++this.colorCount;
         }
      }

      // Counts the distinct pages in src, which the loop below copies into dst.
      int usedColors = this.colorCount;
      int attempts = 0;

      // The loop reads usedColors instead of colorCount because reassignColors and the flip
      // helpers reuse colorCount as scratch.
      do {
         for(this.index = 0; this.index < size * size; ++this.index) {
            dst[this.index] = src[this.index];
         }

         // With a single page a swap cannot change anything, so only transforms are tried. With
         // fieldChance 39 the threshold is (100 - 39) / 2 = 30, so rolls 30..99, 70 in 100, swap
         // pages.
         if (usedColors != 1 && MathUtil.randomRange(0, 99) >= (100 - fieldChance) / 2) {
            this.reassignColors(dst, size);
         } else {
            this.randomizeBoard(src, dst, size);
         }

         // At most three tries; the loop stops early once dst is distinct, but it can end after
         // three tries with dst still equal to src.
         ++attempts;
      } while(attempts < 3 && !this.matchesTargets(src, dst, targets, size));

      // Each pass starts again from a fresh copy of src, so changes never pile up: dst ends up
      // with one mutated cell, or two mutations below level 10. A roll under fieldChance replaces
      // even a distinct result from the first stage.
      if (!this.matchesTargets(src, dst, targets, size) || MathUtil.randomRange(0, 99) < fieldChance) {
         do {
            for(this.index = 0; this.index < size * size; ++this.index) {
               dst[this.index] = src[this.index];
            }

            this.mutateCell(dst, size);
            if (level < 10) {
               this.mutateCell(dst, size);
            }
         } while(!this.matchesTargets(src, dst, targets, size));

      }
   }

   /**
    * Reverses each row in place, then swaps frame 1 with 2 and frame 3 with 4. colorCount is only
    * the swap temporary. For size 3, size / 2 is 1, so the middle column stays put.
    */
   private void mirrorBoard(int[] board, int size) {
      for(this.row = 0; this.row < size; ++this.row) {
         for(this.index = 0; this.index < size / 2; ++this.index) {
            this.colorCount = board[this.row * size + this.index];
            board[this.row * size + this.index] = board[this.row * size + size - this.index - 1];
            board[this.row * size + size - this.index - 1] = this.colorCount;
         }
      }

      for(this.index = 0; this.index < size * size; ++this.index) {
         switch(getLowerNibble(board[this.index])) {
         case 0:
            // Masking with 240 keeps the page nibble while the frame nibble is replaced.
            board[this.index] = 0 | board[this.index] & 240;
            break;
         case 1:
            board[this.index] = 2 | board[this.index] & 240;
            break;
         case 2:
            board[this.index] = 1 | board[this.index] & 240;
            break;
         case 3:
            board[this.index] = 4 | board[this.index] & 240;
            break;
         case 4:
            board[this.index] = 3 | board[this.index] & 240;
         }
      }

   }

   /**
    * Reverses each column in place, moving row r to row size - 1 - r (for size 4, rows 0 and 3 and
    * rows 1 and 2 trade places), then swaps frame 1 with 3 and frame 2 with 4.
    */
   private void rotateBoard(int[] board, int size) {
      for(this.index = 0; this.index < size; ++this.index) {
         for(this.row = 0; this.row < size / 2; ++this.row) {
            this.colorCount = board[this.row * size + this.index];
            board[this.row * size + this.index] = board[(size - 1 - this.row) * size + this.index];
            board[(size - 1 - this.row) * size + this.index] = this.colorCount;
         }
      }

      for(this.index = 0; this.index < size * size; ++this.index) {
         switch(getLowerNibble(board[this.index])) {
         case 0:
            board[this.index] = 0 | board[this.index] & 240;
            break;
         case 1:
            board[this.index] = 3 | board[this.index] & 240;
            break;
         case 2:
            board[this.index] = 4 | board[this.index] & 240;
            break;
         case 3:
            board[this.index] = 1 | board[this.index] & 240;
            break;
         case 4:
            board[this.index] = 2 | board[this.index] & 240;
         }
      }

   }

   /**
    * Sends src row r, column c to dst row c, column size - 1 - r, a clockwise quarter turn in
    * drawBoard's row-major layout. For a 2x2 board, src index 0 goes to dst index 1 and src index
    * 2 to dst index 0. Frames then map 1 to 3, 3 to 4, 4 to 2 and 2 to 1.
    */
   private void rotateBoardInto(int[] src, int[] dst, int size) {
      for(this.row = 0; this.row < size; ++this.row) {
         for(this.index = 0; this.index < size; ++this.index) {
            dst[this.index * size + size - 1 - this.row] = src[this.row * size + this.index];
         }
      }

      for(this.index = 0; this.index < size * size; ++this.index) {
         switch(getLowerNibble(dst[this.index])) {
         case 0:
            dst[this.index] = 0 | dst[this.index] & 240;
            break;
         case 1:
            dst[this.index] = 3 | dst[this.index] & 240;
            break;
         case 2:
            dst[this.index] = 1 | dst[this.index] & 240;
            break;
         case 3:
            dst[this.index] = 4 | dst[this.index] & 240;
            break;
         case 4:
            dst[this.index] = 2 | dst[this.index] & 240;
         }
      }

   }

   // Cells of boardA whose frame is 5 match anything.
   private boolean boardsMatch(int[] boardA, int[] boardB, int size) {
      // Returns false at the first cell where page or frame differ; only boardA's frame is checked
      // for the wildcard, so argument order matters, and matchesTargets passes src or targets as
      // boardA.
      for(this.index = 0; this.index < size * size; ++this.index) {
         if ((getLowerNibble(boardA[this.index]) != getLowerNibble(boardB[this.index]) || getUpperNibble(boardA[this.index]) != getUpperNibble(boardB[this.index])) && getLowerNibble(boardA[this.index]) != 5) {
            return false;
         }
      }

      return true;
   }

   /**
    * For example 35 gives page 2 and, through getLowerNibble, frame 3; packNibbles(2, 3) gives 35
    * back.
    */
   private static int getUpperNibble(int b) {
      return (b & 240) >> 4;
   }

   private static int getLowerNibble(int b) {
      return b & 15;
   }

   /**
    * Nothing is masked, so both values must be under 16 to come back out of the getters unchanged.
    */
   private static int packNibbles(int a, int b) {
      return a << 4 | b;
   }

   /**
    * Picks a random cell, walks forward past cells whose frame is 5 (wrapping to index 0), and
    * steps that cell's frame by one, with 6 or more wrapping to 0; so 4 becomes 5, and a frame-5
    * cell is never chosen. At least one cell must have a frame other than 5, or the walk does not
    * stop. offset is shared with render, which sets it again each frame before using it.
    */
   private void mutateCell(int[] board, int size) {
      this.offset = MathUtil.randomRange(0, size * size - 1);

      while(getLowerNibble(board[this.offset]) == 5) {
         ++this.offset;
         if (this.offset >= size * size) {
            this.offset = 0;
         }
      }

      this.newValue = getLowerNibble(board[this.offset]);
      if (++this.newValue >= 6) {
         this.newValue = 0;
      }

      board[this.offset] = board[this.offset] & 240 | this.newValue;
   }

   /**
    * With two or more pages present, picks two different present pages at random (swapTemp and
    * levelNumber) and exchanges them on every cell. If pages 1 and 3 are present, every 1 becomes
    * 3 and every 3 becomes 1, with frames unchanged. With one page the board is left as it is.
    */
   private void reassignColors(int[] board, int size) {
      for(this.index = 0; this.index < 5; ++this.index) {
         this.colorPermutation[this.index] = -1;
      }

      for(this.index = 0; this.index < size * size; ++this.index) {
         this.colorPermutation[getUpperNibble(board[this.index])] = getUpperNibble(board[this.index]);
      }

      this.colorCount = 0;

      for(this.index = 0; this.index < 5; ++this.index) {
         if (this.colorPermutation[this.index] != -1) {
            ++this.colorCount;
         }
      }

      if (this.colorCount > 1) {
         this.swapTemp = MathUtil.randomRange(0, 4);

         while(this.colorPermutation[this.swapTemp] == -1) {
            this.swapTemp = MathUtil.randomRange(0, 4);
         }

         this.levelNumber = MathUtil.randomRange(0, 4);

         while(this.colorPermutation[this.levelNumber] == -1 || this.levelNumber == this.swapTemp) {
            this.levelNumber = MathUtil.randomRange(0, 4);
         }

         this.colorCount = this.colorPermutation[this.swapTemp];
         this.colorPermutation[this.swapTemp] = this.colorPermutation[this.levelNumber];
         this.colorPermutation[this.levelNumber] = this.colorCount;

         // The bound comes from the gridSize field rather than size; carvePuzzle is only called
         // with gridSize, so both agree.
         for(this.index = 0; this.index < this.gridSize * this.gridSize; ++this.index) {
            board[this.index] = packNibbles(this.colorPermutation[getUpperNibble(board[this.index])], getLowerNibble(board[this.index]));
         }

      }
   }

   /**
    * Mode 4 matches no transformBoard case, so one outcome in five is an untransformed copy.
    */
   private void randomizeBoard(int[] src, int[] dst, int size) {
      this.transformBoard(src, dst, size, MathUtil.randomRange(0, 4));
   }

   /**
    * True means other is usable as a wrong answer: it differs from board and, when targets is
    * given, also from targets.
    */
   private boolean matchesTargets(int[] board, int[] other, int[] targets, int size) {
      boolean result = false;
      result = !this.boardsMatch(board, other, size);
      if (result && targets != null) {
         result = !this.boardsMatch(targets, other, size);
      }

      return result;
   }

   /**
    * Lays out cells row-major, column index % gridSize and row index / gridSize; callers add the
    * centring offset to the origin.
    */
   private void drawBoard(Graphics g, int[] board, int originX, int originY) {
      for(this.index = 0; this.index < this.gridSize * this.gridSize; ++this.index) {
         this.tileSprite.currentPage = getUpperNibble(board[this.index]);
         this.drawX = this.index % this.gridSize * this.cellSize + originX;
         this.drawY = this.index / this.gridSize * this.cellSize + originY;
         this.tileSprite.drawFrameSet(g, getLowerNibble(board[this.index]), this.drawX, this.drawY, 0, 0, 0);
      }

   }

   public PuzzleScreen4() {
      super(27);
   }

   /**
    * Sets the layout: firstOptionX = (240 - 156) / 4 = 21, giving three 52-pixel slots at x 21, 94
    * and 167 with equal 21-pixel gaps on the 240-pixel width. It then resets to phase 0 with a
    * full timer.
    */
   public final void update() {
      this.centerX = 120;
      this.cellSize = 13;
      this.centerY = 103;
      this.firstOptionX = (240 - this.cellSize * 4 * 3) / 4;
      this.secondOptionX = this.firstOptionX + this.cellSize * 4 + this.firstOptionX;
      this.thirdOptionX = this.secondOptionX + this.cellSize * 4 + this.firstOptionX;
      this.buttonY = 223;
      // Each corner puts board and preview on opposite sides of the centre (120, 103): corner 1
      // puts the board left at x 63 and the preview right at x 127, corner 0 puts the board above
      // at y 46 and the preview below at y 110, and corners 2 and 3 use the opposite diagonals.
      this.boardXOption1 = this.centerX - this.cellSize * 4 - 5;
      this.boardYOption1 = this.centerY - this.cellSize * 2;
      this.boardXOption0 = this.centerX - this.cellSize * 2;
      this.boardYOption0 = this.centerY - this.cellSize * 4 - 5;
      this.boardXOption2 = this.centerX - this.cellSize * 4 - 4;
      this.boardYOption2 = this.centerY + 4;
      this.boardXOption3 = this.boardXOption2;
      this.boardYOption3 = this.centerY - this.cellSize * 4 - 4;
      this.previewXOption1 = this.centerX + 7;
      this.previewYOption1 = this.centerY - this.cellSize * 2;
      this.previewXOption0 = this.centerX - this.cellSize * 2;
      this.previewYOption0 = this.centerY + 7;
      this.previewXOption2 = this.centerX + 5;
      this.previewYOption2 = this.centerY - this.cellSize * 4 - 5;
      this.previewXOption3 = this.previewXOption2;
      this.previewYOption3 = this.centerY + 5;
      this.hintX1 = this.centerX + 25;
      this.hintY1 = this.centerY - 10;
      this.hintX0 = this.centerX - 5;
      this.hintY0 = this.centerY + 20;
      this.hintX2 = this.centerX + 20;
      this.hintY2 = this.centerY - 25;
      this.hintX3 = this.centerX + 20;
      this.hintY3 = this.centerY + 15;
      QuizScorer.startRound();
      this.splashProgress = 0;
      GameState.score = 0;
      GameState.nextScreenId = 0;
      this.elapsedTime = QuizEngine.timerFull;
      this.levelIndex = -1;
   }

   /**
    * Always false; phases 2 and the reset path call GameController for scene changes instead.
    */
   public final boolean isDone() {
      return false;
   }

   /**
    * Drops the sprite and releases resource 28 plus the same thirteen asset ids that render loads
    * at splash step 75.
    */
   public final void handleInput() {
      this.tileSprite = null;
      GameState.resources.unload(28);
      AssetCache.release(2);
      AssetCache.release(5);
      AssetCache.release(3);
      AssetCache.release(4);
      AssetCache.release(6);
      AssetCache.release(13);
      AssetCache.release(18);
      AssetCache.release(15);
      AssetCache.release(17);
      AssetCache.release(19);
      AssetCache.release(23);
      AssetCache.release(21);
      AssetCache.release(14);
   }

   public final void resume2() {
      SoftKeys.setLabels(-1, -5);
   }

   public final void exit() {
   }

   public final void render(Graphics g) {
      Painter.drawTitle(g, GameState.resources.getString(11));
      PauseOverlay.draw(g);
      // Phase 23 restarts the round and returns before any other drawing.
      if (GameState.score == 23) {
         QuizScorer.startRound();
         PauseOverlay.reset();
         QuizEngine.setStage(3, 1);
         return;
      } else if (GameState.score == 0) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 298);
         // Loading is spread one step per frame: the sprite at 25, the quiz data at 50 only if a
         // table is missing, the assets at 75 and the stage change at 100.
         if (this.splashProgress == 25) {
            this.tileSprite = (BitmapFont)GameState.resources.load(28);
            this.tileSprite.prepareAll();
         }

         if (this.splashProgress == 50 && (QuizEngine.iconTable == null || QuizEngine.frameTable == null)) {
            byte[] data = (byte[])GameState.resources.load(43);
            QuizEngine.loadData(data);
         }

         if (this.splashProgress == 75) {
            AssetCache.load(2);
            AssetCache.load(5);
            AssetCache.load(3);
            AssetCache.load(4);
            AssetCache.load(6);
            AssetCache.load(13);
            AssetCache.load(18);
            AssetCache.load(15);
            AssetCache.load(17);
            AssetCache.load(19);
            AssetCache.load(23);
            AssetCache.load(21);
            AssetCache.load(14);
         }

         if (this.splashProgress == 100) {
            QuizEngine.setStage(3, 1);
         }

         LoadingScreen.drawProgress(g, this.splashProgress);
         this.splashProgress += 25;
      } else if (GameState.score != 3 && GameState.score != 2 && GameState.score != 1) {
         // Centres a smaller grid in the 52-pixel slot: 2x2 is 26 pixels, so offset 13; 3x3 is 39
         // pixels, so 13 / 2 rounds down to 6; 4x4 fills the slot.
         switch(this.gridSize) {
         case 2:
            this.offset = this.cellSize;
            break;
         case 3:
            this.offset = this.cellSize / 2;
            break;
         case 4:
            this.offset = 0;
         }

         for(this.index = 0; this.index < this.gridSize * this.gridSize; ++this.index) {
            this.tileSprite.currentPage = getUpperNibble(this.boardCells[this.index]);
            this.drawX = this.index % this.gridSize * this.cellSize + this.boardX + this.offset;
            this.drawY = this.index / this.gridSize * this.cellSize + this.boardY + this.offset;
            this.tileSprite.drawFrameSet(g, getLowerNibble(this.boardCells[this.index]), this.drawX, this.drawY, 0, 0, 0);
         }

         this.drawX = this.centerX;
         this.drawY = this.centerY;
         // The centre marker uses frame 6 + corner, so each corner value has its own frame.
         this.tileSprite.drawFrameSet(g, this.corner + 6, this.drawX, this.drawY, 0, 0, 0);
         // While waiting in phase 5, the hint frame 12 of page 3 sits at the corner's spot; after
         // an answer (phases 6 and 7) the correct board shows at the preview spot instead.
         if (GameState.score == 5) {
            switch(this.corner) {
            case 0:
               this.drawX = this.hintX0;
               this.drawY = this.hintY0;
               break;
            case 1:
               this.drawX = this.hintX1;
               this.drawY = this.hintY1;
               break;
            case 2:
               this.drawX = this.hintX2;
               this.drawY = this.hintY2;
               break;
            case 3:
               this.drawX = this.hintX3;
               this.drawY = this.hintY3;
            }

            this.tileSprite.currentPage = 3;
            this.tileSprite.drawFrameSet(g, 12, this.drawX, this.drawY, 0, 0, 0);
         } else if (GameState.score == 6 || GameState.score == 7) {
            this.drawBoard(g, this.targetBoard, this.previewX + this.offset, this.previewY + this.offset);
         }

         g.setColor(13625054);
         g.fillRect(0, this.buttonY - 2, 240, this.cellSize * 4 + 4);
         // A touch in a slot (56 by 55 pixels from buttonY - 1) sets selectedIndex and raises key
         // 13, which phase 5 in enter2 treats as a confirm.
         if (TouchInput.isPressedIn(this.firstOptionX, this.buttonY - 1, this.cellSize * 4 + 4, this.cellSize * 4 + 3)) {
            TouchInput.clear();
            QuizEngine.selectedIndex = 0;
            KeyInput.pressed[13] = true;
         }

         if (TouchInput.isPressedIn(this.secondOptionX, this.buttonY - 1, this.cellSize * 4 + 4, this.cellSize * 4 + 3)) {
            TouchInput.clear();
            QuizEngine.selectedIndex = 1;
            KeyInput.pressed[13] = true;
         }

         if (TouchInput.isPressedIn(this.thirdOptionX, this.buttonY - 1, this.cellSize * 4 + 4, this.cellSize * 4 + 3)) {
            TouchInput.clear();
            QuizEngine.selectedIndex = 2;
            KeyInput.pressed[13] = true;
         }

         // The three options share the row: the correct board at choiceX and the two wrong ones at
         // leftBoardX and rightBoardX.
         this.drawBoard(g, this.targetBoard, this.choiceX + this.offset, this.choiceRowY + this.offset);
         this.drawBoard(g, this.patternBuffer, this.leftBoardX + this.offset, this.leftBoardY + this.offset);
         this.drawBoard(g, this.altBoard, this.rightBoardX + this.offset, this.rightBoardY + this.offset);
         GameState.resources.drawText(2, 1, g, GameState.resources.getString(174), 120, this.buttonY - 18 - 5, 1);
         // The arrows sit above and below the selected slot, centred at selectorX + 26.
         this.drawX = this.selectorX + this.cellSize * 2;
         this.drawY = this.buttonY;
         Painter.drawArrow(GameState.fontSmall, g, 1, this.drawX, this.drawY - 9 - 2, 0, -2, 8);
         Painter.drawArrow(GameState.fontSmall, g, 0, this.drawX, this.drawY + this.cellSize * 4 + 9 + 2, 0, 2, 8);
      } else if (GameState.score == 2) {
         Painter.drawExitScreen(g);
      } else if (GameState.score == 1) {
         QuizEngine.drawQuestion(g, false);
      } else {
         QuizEngine.drawQuestion(g, QuizEngine.timerRemaining);
      }

      if (GameState.score > 1) {
         QuizScorer.paint(g);
      }

      if (GameState.score == 6) {
         Painter.drawResult(g, true);
      } else if (GameState.score == 7) {
         Painter.drawResult(g, false);
      }

   }

   /**
    * Copies the pending phase in first, so a phase set during this call takes effect on the next
    * one. When PauseOverlay.update returns true, the exit phase 2 starts at once and the level is
    * saved.
    */
   public final void enter2() {
      GameState.score = GameState.nextScreenId;
      if (GameState.score != 2) {
         if (PauseOverlay.update()) {
            GameState.nextScreenId = 2;
            GameState.score = 2;
            this.elapsedTime = 0;
            SoftKeys.setLabels(-5, -5);
            QuizScorer.saveLevel();
         }

         QuizScorer.tickTimer();
      }

      switch(GameState.score) {
      case 1:
         if (QuizEngine.exitScreen()) {
            GameState.nextScreenId = 3;
         }
         break;
      case 2:
         // Adds GameState.startTimeMs on each call; after 1500 or any key it shows the menu if
         // combo is 0, otherwise it changes to scene 25.
         this.elapsedTime = (int)((long)this.elapsedTime + GameState.startTimeMs);
         if (this.elapsedTime >= 1500 || KeyInput.anyPressed()) {
            if (GameState.combo == 0) {
               GameController.instance.showMenu(true);
            } else {
               GameController.instance.changeScene(25, true, true);
            }
         }
         break;
      case 3:
         if (QuizEngine.updateTimer()) {
            GameState.nextScreenId = 4;
         }
         break;
      case 4:
         // Order matters: buildPuzzle runs first because it uses patternBuffer as scratch,
         // targetBoard must exist before either carve, and the first wrong board must exist before
         // the second, which is compared against it.
         this.variant = QuizScorer.currentLevel;
         this.corner = MathUtil.randomRange(0, 3);
         this.buildPuzzle(this.boardCells, this.variant);
         switch(this.corner) {
         case 0:
            this.boardX = this.boardXOption0;
            this.boardY = this.boardYOption0;
            this.previewX = this.previewXOption0;
            this.previewY = this.previewYOption0;
            break;
         case 1:
            this.boardX = this.boardXOption1;
            this.boardY = this.boardYOption1;
            this.previewX = this.previewXOption1;
            this.previewY = this.previewYOption1;
            break;
         case 2:
            this.boardX = this.boardXOption2;
            this.boardY = this.boardYOption2;
            this.previewX = this.previewXOption2;
            this.previewY = this.previewYOption2;
            break;
         case 3:
            this.boardX = this.boardXOption3;
            this.boardY = this.boardYOption3;
            this.previewX = this.previewXOption3;
            this.previewY = this.previewYOption3;
         }

         this.transformBoard(this.boardCells, this.targetBoard, this.gridSize, this.corner);
         switch(MathUtil.randomRange(0, 2)) {
         case 0:
            this.choiceX = this.firstOptionX;
            this.choiceIndex = 0;
            break;
         case 1:
            this.choiceX = this.secondOptionX;
            this.choiceIndex = 1;
            break;
         case 2:
            this.choiceX = this.thirdOptionX;
            this.choiceIndex = 2;
         }

         this.choiceRowY = this.buttonY;
         this.carvePuzzle(this.targetBoard, this.patternBuffer, null, this.gridSize, this.variant);
         // Slots for the wrong boards: choiceIndex 0 gives left 94 and right 167, 1 gives 21 and
         // 167, and 2 gives 21 and 94, so the three boards always fill three different slots.
         this.leftBoardX = this.firstOptionX;
         if (this.leftBoardX == this.choiceX) {
            this.leftBoardX = this.secondOptionX;
         }

         this.leftBoardY = this.buttonY;
         this.carvePuzzle(this.targetBoard, this.altBoard, this.patternBuffer, this.gridSize, this.variant);
         this.rightBoardX = this.secondOptionX;
         if (this.rightBoardX == this.choiceX || this.rightBoardX == this.leftBoardX) {
            this.rightBoardX = this.thirdOptionX;
         }

         this.rightBoardY = this.buttonY;
         // The selector starts on the middle slot, matching selectedIndex 1.
         this.selectorX = this.secondOptionX;
         QuizEngine.selectedIndex = 1;
         QuizScorer.timeCounterMillis = 0;
         GameState.nextScreenId = 5;
         break;
      case 5:
         if (KeyInput.anyPressed()) {
            QuizEngine.moveSelection(QuizEngine.leftKey, 3);
            switch(QuizEngine.selectedIndex) {
            case 0:
               this.selectorX = this.firstOptionX;
               break;
            case 1:
               this.selectorX = this.secondOptionX;
               break;
            case 2:
               this.selectorX = this.thirdOptionX;
            }

            // Key 5 or 13 confirms: the correct slot leads to phase 6, any other slot to phase 7.
            if (KeyInput.pressed[5] || KeyInput.pressed[13]) {
               if (QuizEngine.isSelected(this.choiceIndex)) {
                  GameState.nextScreenId = 6;
               } else {
                  GameState.nextScreenId = 7;
               }
            }

            // When GameState.paused is set, key 18 forces a wrong answer and key 19 a right one,
            // each recorded through applyAnswer.
            if (GameState.paused) {
               if (KeyInput.pressed[18]) {
                  QuizScorer.applyAnswer(false);
                  GameState.nextScreenId = 7;
               }

               if (KeyInput.pressed[19]) {
                  QuizScorer.applyAnswer(true);
                  GameState.nextScreenId = 6;
               }
            }
         }
         break;
      case 6:
      case 7:
         // When the answer delay ends, phase 4 builds the next puzzle.
         if (QuizEngine.updateAnswerDelay()) {
            GameState.nextScreenId = 4;
         }
      }

      // Clearing here consumes every press, including the one a touch raised in render, so each
      // press counts once.
      KeyInput.clear();
   }

   /**
    * From any phase above 2, leaving switches to scene 22.
    */
   public final void reset() {
      SoftKeys.setLabels(-5, -5);
      if (GameState.score > 2) {
         GameController.instance.changeScene(22, false, false);
      }

   }
}
