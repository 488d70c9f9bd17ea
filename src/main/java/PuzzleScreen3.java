/*
 * Runs a timed card puzzle as a state machine keyed on GameState.score. Each tick, enter2 copies
 * GameState.nextScreenId into GameState.score, then advances the step for that state, and render
 * draws what that state shows. A round is built in state 4 from packed table entries and slides in
 * (10). After a wait (12), a row of cards drops while one card is taken away (5, 6), and the
 * player picks the missing card among up to six choices (7). The result states (8, 9) and a
 * slide-out (11) lead back to state 4. update sets the layout and restarts at state 0, render
 * performs the staged loading there, and handleInput releases what that loading acquired.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen3 extends GameScene {
   private BitmapFont frameSprite;
   private BitmapFont cardSprite;

   private int choiceIndex;
   private int stateTimer;
   private int topMargin;
   private int panelHeight;
   private int bottomRowY;
   private int panelCursorX;
   private int panelY;
   private int cardWidth;
   private int cardHeight;
   private int cardHalfWidth;
   private int topRowY;
   private int lowerRowY;
   private int drawX;
   private int cardLimitY;
   private int hitOffsetY;
   private int answerY;
   /**
    * Number of individual cards in the row; slotDone, slotProgress and slotSpeed are indexed by
    * card, and state 5 lowers this by one when a card is taken away.
    */
   private int groupCount;
   /**
    * Card count copied from groupCount when a round is built and not lowered afterwards, so the
    * bottom panel keeps one frame slot per card the round started with.
    */
   private int visibleCount;
   private int tempIndex;
   private int tempValue;
   private int cardType;
   private int rowWidth;
   private int cardX;
   private int cardY;
   private int rowX;
   private int gridX;
   /**
    * Number of answer choices, the smaller of 6 and groupCount + 1.
    */
   private int choiceCount;
   /**
    * Amount state 12 counts up to, adding GameState.startTimeMs each tick, before the cards drop;
    * taken from shortTableB.
    */
   private int stepDelay;
   private int doneCount;
   /**
    * Number of groups, each group being one distinct card drawn groupSizes[g] times side by side;
    * groupSizes, groupColors and groupIds are indexed by group.
    */
   private int cardTotal;
   /**
    * Group that loses one card in state 5; that group's card is the correct answer.
    */
   private int removedGroup;
   /**
    * How many choices come from the puzzle's own groups, the removed group included.
    */
   private int fixedCount;
   /**
    * Choices left over after fixedCount, filled with random card ids.
    */
   private int extraCount;
   private int randomIndex;
   private int pickedValue;
   private int pickedCount;
   private int remainingSize;
   private int selectedIndex;
   private int correctCardId;
   /**
    * Position of correctCardId inside answerChoices after the final shuffle.
    */
   private int correctIndex;
   /**
    * Horizontal slide distance; rows are offset by slideOffset - 1, so 1 means in place and 240
    * puts the row off screen.
    */
   private int slideOffset;
   private int elapsedTicks;
   /**
    * Per-card flag set to 1 once the card has reached the target row of the current drop.
    */
   private int[] slotDone = new int[8];
   // vertical positions in 12-bit fixed point
   private int[] slotProgress = new int[8];
   /**
    * Per-card fall rate; states 5 and 6 scale it by GameState.startTimeMs / 1000 and by 4096 into
    * the fixed-point position.
    */
   private int[] slotSpeed = new int[8];
   private int[] groupSizes = new int[8];
   private int[] groupIds = new int[8];
   private int[] groupColors = new int[8];
   /**
    * Scratch array reused in state 4 for the color shuffle, the 14-id shuffle and the pool of
    * other groups; 14 entries fit the id shuffle.
    */
   private int[] shuffleBuffer = new int[14];
   /**
    * Holds group indices while the puzzle choices are picked, then encoded card ids.
    */
   private int[] answerChoices = new int[6];

   private int screenWidth;
   private int colorCount;
   /**
    * Starts true and this class never changes it, so state 12 waits for stepDelay rather than a
    * key press and the prompt drawn when it is false does not appear.
    */
   private boolean instantReveal = true;
   /**
    * Starts false and this class never changes it, so state 4 uses the one-color-each shuffle.
    */
   private boolean shuffleGroups = false;
   private int leftX;
   private int centerX;
   private int rightX;
   private int answerRowY;
   private int gap;
   private int arrowMargin;
   private int arrowOffset;
   private int arrowStep;
   /**
    * Loading progress; render adds 20 per call in state 0 and runs one loading step at each of 20,
    * 40, 60, 80 and 100.
    */
   private int frameTicks;

   // card id = color * 14 + index within the color
   private static int encodeCard(int color, int index) {
      return color * 14 + index;
   }

   /**
    * Recovers the color from an id made by encodeCard; for card 31 this gives 2 and indexInGroup
    * gives 3, since 2 * 14 + 3 = 31.
    */
   private static int groupOf(int cardId) {
      return cardId / 14;
   }

   private static int indexInGroup(int cardId) {
      return cardId % 14;
   }

   public PuzzleScreen3() {
      super(28);
   }

   /**
    * Sets the fixed layout and restarts the scene at state 0. The derived rows come out as topRowY
    * 51, bottomRowY 101, lowerRowY 151, cardLimitY 76 and answerY 247; cards fall from the first
    * to the second and then to the third.
    */
   public final void update() {
      this.screenWidth = 240;
      this.colorCount = 4;
      this.centerX = 74;
      this.leftX = this.centerX - 50;
      this.rightX = this.centerX + 50;
      this.answerRowY = 220;
      this.gap = 1;
      this.arrowMargin = 15;
      this.arrowOffset = 9;
      this.arrowStep = 2;
      Session.startRound();
      this.stateTimer = 0;
      // Starts the row fully off screen so state 10 can slide it in by halving.
      this.slideOffset = this.screenWidth;
      this.topMargin = 27;
      this.cardWidth = 25;
      this.cardHeight = 25;
      this.cardHalfWidth = this.cardWidth / 2;
      this.topRowY = this.leftX + this.topMargin;
      this.bottomRowY = this.centerX + this.topMargin;
      this.panelHeight = this.cardHeight + 5;
      this.cardLimitY = this.topRowY + this.cardHeight;
      this.hitOffsetY = 3;
      this.lowerRowY = this.rightX + this.topMargin;
      this.answerY = this.answerRowY + this.topMargin;
      this.frameTicks = 0;
      // Both fields are zeroed because enter2 copies nextScreenId into score at the top of each
      // tick; leaving either set would skip the loading state.
      GameState.score = 0;
      GameState.nextScreenId = 0;
      this.elapsedTicks = StageManager.timerFull;
   }

   /**
    * The scene never ends by itself; it leaves through the Engine.app calls in enter2 and reset.
    */
   public final boolean isDone() {
      return false;
   }

   /**
    * Releases what state 0 loaded: both sprite references, resources 23 and 24, and the same
    * thirteen sounds loaded at frameTicks 60.
    */
   public final void handleInput() {
      this.frameSprite = null;
      this.cardSprite = null;
      GameState.resources.release(23);
      GameState.resources.release(24);
      Sound.unload(2);
      Sound.unload(5);
      Sound.unload(3);
      Sound.unload(4);
      Sound.unload(6);
      Sound.unload(13);
      Sound.unload(18);
      Sound.unload(15);
      Sound.unload(17);
      Sound.unload(19);
      Sound.unload(23);
      Sound.unload(21);
      Sound.unload(14);
   }

   public final void resume2() {
      SoftKeys.setLabels(-1, -5);
   }

   public final void exit() {}

   /**
    * Draws the current state and in some states also acts: state 23 restarts the round, state 0
    * performs the staged loading, and a tap on a choice selects it for enter2.
    */
   public final void render(Graphics g) {
      UiPainter.drawTitleBar(g, GameState.resources.getString(7));
      GameTimer.draw(g);
      // State 23 starts a fresh round with a reset timer and sets the stage again.
      if(GameState.score == 23) {
         Session.startRound();
         GameTimer.reset();
         StageManager.setStage(3, 1);
         return;
      } else if(GameState.score == 0) {
         g.setColor(0);
         g.fillRect(0,0,240, 298);
         // Loading is spread over render calls, one resource group per step, so no single frame
         // does all the work.
         if(this.frameTicks == 20) {
            this.frameSprite = (BitmapFont)GameState.resources.get(23);
            this.frameSprite.prepareAll();
         }

         if(this.frameTicks == 40) {
            this.cardSprite = (BitmapFont)GameState.resources.get(24);
            this.cardSprite.prepareAll();
         }

         if(this.frameTicks == 60) {
            Sound.load(2);
            Sound.load(5);
            Sound.load(3);
            Sound.load(4);
            Sound.load(6);
            Sound.load(13);
            Sound.load(18);
            Sound.load(15);
            Sound.load(17);
            Sound.load(19);
            Sound.load(23);
            Sound.load(21);
            Sound.load(14);
         }

         // When all three tables are already set, this step loads nothing.
         if(this.frameTicks == 80 && (StageManager.footerTable == null || StageManager.shortTableA == null || StageManager.shortTableB == null)) {
            byte[] data;
            StageManager.loadData(data = (byte[])GameState.resources.get(43));
         }

         // Loading ends here; frameTicks keeps rising while the state stays 0, but no later step
         // matches.
         if(this.frameTicks == 100) {
            StageManager.setStage(3, 1);
         }

         LoadingScreen.drawProgress(g, this.frameTicks);
         this.frameTicks += 20;
      } else if(GameState.score != 3 && GameState.score != 2 && GameState.score != 1) {
         g.setColor(10721872);
         // Strip behind the answer row, 2 pixels larger than a card above and below.
         g.fillRect(0, this.answerY - 2, 240, this.cardHeight + 4);
         int n;
         if(GameState.score == 12 || GameState.score == 5) {
            for(n = 0; n < this.visibleCount; ++n) {
               this.drawX = this.gridX + (this.cardWidth + this.gap) * n - this.gap;
               this.frameSprite.drawFrameSet(g, 1, this.panelCursorX, this.panelY, 0, 0, 0);
            }
         }

         // Row width for groupCount cards with gap pixels between them; with 5 cards, 4 * 1 + 5 *
         // 25 = 129, so rowX = (240 - 129) / 2 = 55.
         this.rowWidth = (this.groupCount - 1) * this.gap + this.groupCount * this.cardWidth;
         this.rowX = (240 - this.rowWidth) / 2;
         // During the slide-out (state 11) the row moves right by slideOffset - 1; in other states
         // it sits left by the same amount, so at the start of state 10 it is at 55 - 239 = -184,
         // off screen.
         if(GameState.score == 11) {
            this.rowX += this.slideOffset - 1;
         } else {
            this.rowX += 1 - this.slideOffset;
         }

         int card = 0;

         // Cards are laid out group by group, one column each, so card is the running index into
         // slotProgress.
         for(int g2 = 0; g2 < this.cardTotal; ++g2) {
            int groupSize = this.groupSizes[g2];
            int groupColor = this.groupColors[g2];
            int groupId = this.groupIds[g2];
            // The group's color selects the sprite page and its id the frame, matching encodeCard.
            this.cardSprite.currentPage = groupColor;
            this.cardType = groupId;

            for(int k = 0; k < groupSize; ++k) {
               this.cardX = this.rowX + (this.cardWidth + this.gap) * card;
               this.cardY = this.slotProgress[card] / 4096;
               // During the wait and the first drop, a card whose top is still above cardLimitY
               // gets frame set 0 drawn at cardLimitY, centred on the card less hitOffsetY.
               if((GameState.score == 12 || GameState.score == 5) && this.cardY < this.cardLimitY) {
                  this.drawX = this.cardX + this.cardHalfWidth - this.hitOffsetY;
                  this.frameSprite.drawFrameSet(g, 0, this.drawX, this.cardLimitY, 0, 0, 0);
               }

               this.cardSprite.drawFrameSet(g, this.cardType, this.cardX, this.cardY, 0, 0, 0);
               ++card;
            }
         }

         if(GameState.score != 3) {
            g.setColor(8480652);
            // Panel where the first drop stops; frame sets 2 and 3 cap its ends and one frame set
            // 1 sits behind each of visibleCount slots.
            g.fillRect(0, this.bottomRowY, 240, this.panelHeight);
            this.rowWidth = (this.visibleCount - 1) * this.gap + this.visibleCount * this.cardWidth;
            this.gridX = (240 - this.rowWidth) / 2;
            // With panelHeight 30 this offset is 0, so the frames sit on bottomRowY.
            this.panelY = this.bottomRowY + (this.panelHeight - 30) / 2;
            this.panelCursorX = this.gridX - this.gap - 1;
            this.frameSprite.drawFrameSet(g, 2, this.panelCursorX, this.panelY, 0, 0, 0);

            for(n = 0; n < this.visibleCount; ++n) {
               this.panelCursorX = this.gridX + (this.cardWidth + this.gap) * n - this.gap;
               this.frameSprite.drawFrameSet(g, 1, this.panelCursorX, this.panelY, 0, 0, 0);
            }

            this.panelCursorX = this.gridX + (this.cardWidth + this.gap) * this.visibleCount - 1;
            this.frameSprite.drawFrameSet(g, 3, this.panelCursorX, this.panelY, 0, 0, 0);
         }

         // Choices show while choosing (7), on the result (8, 9) and while sliding out (11).
         if(GameState.score == 7 || GameState.score == 8 || GameState.score == 9 || GameState.score == 11) {
            this.rowWidth = (this.choiceCount - 1) * this.gap + this.choiceCount * this.cardWidth;
            this.rowX = (240 - this.rowWidth) / 2;
            // Same slide as the card row, so in state 11 the choices leave with it.
            this.rowX += this.slideOffset - 1;

            int gap;
            for(gap = 0; gap < this.choiceCount; ++gap) {
               this.cardX = this.rowX + (this.cardWidth + this.gap) * gap;
               this.cardY = this.answerY;
               int cardId;
               int index = groupOf(cardId = this.answerChoices[gap]);
               int indexOnly = indexInGroup(cardId);
               // The highlight and the up and down hit buttons mark the selection, except during
               // the slide-out.
               if(GameState.score != 11 && gap == this.selectedIndex) {
                  g.setColor(4124462);
                  g.fillRect(this.cardX - this.gap, this.cardY - this.gap, this.cardWidth + (this.gap << 1), this.cardHeight + (this.gap << 1));
                  UiPainter.drawHitButton(GameState.fontSmall, g, 0, this.cardX + (this.cardWidth >> 1), this.cardY + this.cardHeight + this.gap + this.arrowOffset + 1, 0, this.arrowStep, 8);
                  UiPainter.drawHitButton(GameState.fontSmall, g, 1, this.cardX + (this.cardWidth >> 1), this.cardY - this.gap - this.arrowOffset - 1, 0, -this.arrowStep, 8);
               }

               this.cardSprite.currentPage = index;
               this.cardType = indexOnly;
               this.cardSprite.drawFrameSet(g, this.cardType, this.cardX, this.cardY, 0, 0, 0);
               // A tap selects the choice and sets key 13, which state 7 of enter2 treats as
               // confirm.
               if(Touch.isTapped(this.cardX - this.gap, this.cardY - this.gap, this.cardWidth + (this.gap << 1), this.cardHeight + (this.gap << 1))) {
                  Touch.clear();
                  this.selectedIndex = gap;
                  Input.keys[13] = true;
               }
            }

            // Side hit buttons appear only while the player can choose; gap is reused as their y,
            // the answer row plus half a card.
            if(GameState.score == 7) {
               gap = this.cardY + this.cardHalfWidth;
               UiPainter.drawHitButton(GameState.fontSmall, g, 2, 240 - this.arrowMargin - 1, gap, -this.arrowStep, 0, 8);
               UiPainter.drawHitButton(GameState.fontSmall, g, 3, this.arrowMargin, gap, this.arrowStep, 0, 8);
            }
         }

         if(!this.instantReveal && GameState.score == 12) {
            int px = 120;

            int py = this.bottomRowY + this.panelHeight / 2;
            GameState.resources.drawText(4, 3, g, GameState.resources.getString(153), px, py, 3);
         }

         // Label drawn 2 * arrowOffset = 18 pixels above the answer row in every puzzle state.
         GameState.resources.drawText(2, 1, g, GameState.resources.getString(160), 120, this.answerY - (this.arrowOffset << 1), 33);
      } else if(GameState.score == 2) {
         UiPainter.drawCenterFrame(g);
      } else if(GameState.score == 1) {
         StageManager.drawQuestion(g, false);
      } else {
         StageManager.drawQuestion(g, StageManager.timerRemaining);
      }

      if(GameState.score > 1) {
         Session.paint(g);
      }

      // Result panel: true for a correct answer (8), false for a wrong one (9).
      if(GameState.score == 8) {
         UiPainter.drawOptionsPanel(g, true);
      } else if(GameState.score == 9) {
         UiPainter.drawOptionsPanel(g, false);
      }

   }

   /**
    * Advances one tick: adopts the state requested last tick, handles time running out, then runs
    * that state's step. Each step requests its successor through GameState.nextScreenId, which
    * takes effect only at the next call.
    */
   public final void enter2() {
      GameState.score = GameState.nextScreenId;
      // The time-up check is skipped in state 2 so its countdown is not restarted each tick.
      if(GameState.score != 2) {
         // Both fields switch at once, so this same tick already runs the state 2 step from
         // elapsedTicks 0.
         if(GameTimer.isTimeUp()) {
            GameState.nextScreenId = 2;
            GameState.score = 2;
            this.elapsedTicks = 0;
            SoftKeys.setLabels(-5, -5);
            Session.saveLevel();
         }

         Session.tickTimer();
      }

      switch(GameState.score) {
      case 1:
         if(StageManager.exitScreen()) {
            GameState.nextScreenId = 3;
         }
         break;
      case 2:
         // Counts up by GameState.startTimeMs; at 1500 or any key the scene goes back when
         // GameState.combo is 0 and to screen 25 otherwise.
         this.elapsedTicks = (int)((long)this.elapsedTicks + GameState.startTimeMs);
         if(this.elapsedTicks >= 1500 || Input.isAnyKeyPressed()) {
            if(GameState.combo == 0) {
               Engine.app.goBack(true);
            } else {
               Engine.app.goToScreen(25, true, true);
            }
            break;
         }
         break;
      case 3:
         if(StageManager.updateTimer()) {
            GameState.nextScreenId = 4;
         }
         break;
      case 4:
         {
            // Level band: level 7 gives 7 * 20 / 100 = 1, so an entry is drawn from shortTableA
            // between footerTable[1] and footerTable[2] - 1.
            this.choiceIndex = Session.currentLevel * 20 / 100;
            int ti = MathUtil.randomRange(StageManager.footerTable[this.choiceIndex], StageManager.footerTable[this.choiceIndex + 1] - 1);
            short entry = StageManager.shortTableA[ti];

            int k;
            int rand;
            // The entry packs the card count in bits 8-11, the group count in bits 4-7 and a
            // 1-based shortTableB index in bits 0-3; 0x532 gives 5 cards, 3 groups and stepDelay
            // shortTableB[1].
            this.groupCount = entry >> 8 & 15;
            for(k = 0; k < this.groupCount; ++k) {
               this.slotSpeed[k] = 62;
            }

            this.visibleCount = this.groupCount;
            this.cardTotal = entry >> 4 & 15;
            this.stepDelay = StageManager.shortTableB[(entry & 15) - 1];
            int remaining = this.cardTotal;

            // Each group first gets one card, then each further card goes to a random group among
            // the first remaining; a group that reaches 3 is swapped out of that range, so none
            // grows past 3. Five cards in 3 groups give e.g. 2, 2, 1.
            for(k = 0; k < this.groupCount; ++k) {
               if(k < this.cardTotal) {
                  this.groupSizes[k] = 1;
               } else {
                  rand = MathUtil.randomRange(0, remaining - 1);
                  ++this.groupSizes[rand];
                  if(this.groupSizes[rand] == 3) {
                     this.tempValue = this.groupSizes[rand];
                     this.groupSizes[rand] = this.groupSizes[remaining - 1];
                     this.groupSizes[remaining - 1] = this.tempValue;
                     --remaining;
                  }
               }
            }

            // Swap shuffle over the groups, which also spreads out groups moved to the end on
            // reaching 3.
            for(k = 0; k < this.cardTotal; ++k) {
               this.tempValue = this.groupSizes[k];
               this.tempIndex = MathUtil.randomRange(0, this.cardTotal - 1);
               this.groupSizes[k] = this.groupSizes[this.tempIndex];
               this.groupSizes[this.tempIndex] = this.tempValue;
            }

            for(k = 0; k < this.cardTotal; ++k) {
               System.out.println("HOCUSPOCUS_ARRAY_GROUP_SIZES(" + k + ") = " + this.groupSizes[k]);
            }

            int l;
            int i;
            // Each color goes into the pool twice, so up to two groups can share a color.
            if(this.shuffleGroups) {
               for(k = 0; k < this.colorCount; ++k) {
                  l = k * 2;

                  for(i = 0; i < 2; ++i) {
                     this.shuffleBuffer[l + i] = k;
                  }
               }

               l = this.colorCount * 2;

               for(k = 0; k < l; ++k) {
                  this.tempValue = this.shuffleBuffer[k];
                  this.tempIndex = MathUtil.randomRange(0, l - 1);
                  this.shuffleBuffer[k] = this.shuffleBuffer[this.tempIndex];
                  this.shuffleBuffer[this.tempIndex] = this.tempValue;
               }

               for(k = 0; k < this.cardTotal; ++k) {
                  this.groupColors[k] = this.shuffleBuffer[k % l];
               }
            } else {
               // Colors come from a shuffled 0..3 in order, so with more than colorCount groups
               // every fourth group repeats a color.
               for(k = 0; k < this.colorCount; ++k) {
                  this.shuffleBuffer[k] = k;
               }

               for(k = 0; k < this.colorCount; ++k) {
                  this.tempValue = this.shuffleBuffer[k];
                  this.tempIndex = MathUtil.randomRange(0, this.colorCount - 1);
                  this.shuffleBuffer[k] = this.shuffleBuffer[this.tempIndex];
                  this.shuffleBuffer[this.tempIndex] = this.tempValue;
               }

               for(k = 0; k < this.cardTotal; ++k) {
                  this.groupColors[k] = this.shuffleBuffer[k % this.colorCount];
               }
            }

            // Ids are a shuffle of 0..13 taken in order, so up to 14 groups get distinct ids and
            // therefore distinct card ids.
            for(k = 0; k < 14; ++k) {
               this.shuffleBuffer[k] = k;
            }

            for(k = 0; k < 14; ++k) {
               this.tempValue = this.shuffleBuffer[k];
               this.tempIndex = MathUtil.randomRange(0, 13);
               this.shuffleBuffer[k] = this.shuffleBuffer[this.tempIndex];
               this.shuffleBuffer[this.tempIndex] = this.tempValue;
            }

            for(k = 0; k < this.cardTotal; ++k) {
               this.groupIds[k] = this.shuffleBuffer[k % 14];
            }

            this.removedGroup = MathUtil.randomRange(0, this.cardTotal - 1);
            this.correctCardId = encodeCard(this.groupColors[this.removedGroup], this.groupIds[this.removedGroup]);
            // Five cards give 6 choices; fixedCount becomes min(cardTotal, choiceCount - 1), so 3
            // groups give fixedCount 3 and extraCount 3, and extraCount is at least 1.
            this.choiceCount = 6 < this.groupCount + 1 ? 6 : this.groupCount + 1;

            this.fixedCount = this.cardTotal;
            if(this.fixedCount < this.choiceCount - 1) {
               this.fixedCount = this.cardTotal;
            } else {
               this.fixedCount = this.choiceCount - 1;
            }

            this.extraCount = this.choiceCount - this.fixedCount;
            k = 0;

            // Pool of every group index except the removed one, cardTotal - 1 entries.
            for(l = 0; l < this.cardTotal; ++l) {
               if(l != this.removedGroup) {
                  this.shuffleBuffer[k] = l;
                  ++k;
               }
            }

            System.out.println("HOCUSPOCUS_VAR_GROUP_WITH_REMOVED_CARD = " + this.removedGroup);
            System.out.println("HOCUSPOCUS_VAR_NUM_ANSWER_CHOICES = " + this.choiceCount);
            System.out.println("HOCUSPOCUS_VAR_NUM_ANSWER_CHOICES_FROM_PUZZLE = " + this.fixedCount);
            System.out.println("");
            System.out.println("Generating Solution: Step " + 0);
            this.randomIndex = this.pickedValue = this.pickedCount = 0;
            this.remainingSize = this.cardTotal - 1;
            System.out.println("HOCUSPOCUS_VAR_RANDOMIZE_SET_SIZE = " + this.remainingSize);

            // Draws fixedCount - 1 distinct groups without replacement: the picked slot is
            // overwritten by the last live entry and the pool shrinks by one.
            while(this.pickedCount < this.fixedCount - 1) {
               this.randomIndex = MathUtil.randomRange(0, this.remainingSize - 1);
               this.pickedValue = this.shuffleBuffer[this.randomIndex];
               this.answerChoices[this.pickedCount] = this.pickedValue;
               ++this.pickedCount;
               --this.remainingSize;
               this.shuffleBuffer[this.randomIndex] = this.shuffleBuffer[this.remainingSize];
            }

            // The removed group takes the last puzzle slot; the shuffle below hides its place.
            this.answerChoices[this.pickedCount] = this.removedGroup;

            for(k = 0; k < this.fixedCount; ++k) {
               l = this.answerChoices[k];
               i = this.groupColors[l];
               int h = this.groupIds[l];
               this.answerChoices[k] = encodeCard(i, h);
            }

            // fill the remaining choices with distinct random cards
            for(k = 0; k < this.extraCount; ++k) {
               this.tempIndex = this.fixedCount + k;
               // Draws from all colorCount * 14 = 56 card ids.
               this.tempValue = MathUtil.randomRange(0,this.colorCount * 14 - 1);
               boolean found = false;

               for(i = 0; i < this.tempIndex; ++i) {
                  if(this.answerChoices[i] == this.tempValue) {
                     found = true;
                     break;
                  }
               }

               // A repeat of any earlier choice is drawn again by undoing this k step, so all
               // choices stay distinct.
               if(found == true) {
                  --k;
               } else {
                  this.answerChoices[this.tempIndex] = this.tempValue;
               }
            }

            for(k = 0; k < this.choiceCount; ++k) {
               this.tempValue = this.answerChoices[k];
               this.tempIndex = MathUtil.randomRange(0, this.choiceCount - 1);
               this.answerChoices[k] = this.answerChoices[this.tempIndex];
               this.answerChoices[this.tempIndex] = this.tempValue;
            }

            // Choices are distinct, so exactly one slot holds the correct card.
            for(k = 0; k < this.choiceCount; ++k) {
               if(this.answerChoices[k] == this.correctCardId) {
                  this.correctIndex = k;
                  break;
               }
            }

            this.stateTimer = 0;
            // Selection starts in the middle: 6 choices give index 2.
            this.selectedIndex = (this.choiceCount - 1) / 2;

            for(k = 0; k < this.groupCount; ++k) {
               this.slotDone[k] = 0;
               // Every card starts on topRowY for the drop in state 5.
               this.slotProgress[k] = this.topRowY * 4096;
            }

            GameState.nextScreenId = 10;
            break;
         }
      case 5:
         // Moves each card toward bottomRowY; a card still moving skips the count through
         // continue, so doneCount counts landed cards.
         this.doneCount = 0;

         int g;
         int size;
         for(g = 0; g < this.groupCount; ++g) {
            if(this.slotDone[g] == 0) {
               // With startTimeMs 50 the step is 50 * 62 * 4096 / 1000 = 12697, about 3.1 pixels,
               // so the 50-pixel fall from 51 to 101 takes 17 ticks.
               this.slotProgress[g] = (int)((long)this.slotProgress[g] + GameState.startTimeMs * (long)this.slotSpeed[g] * 4096L / 1000L);
               if(this.slotProgress[g] >= this.bottomRowY * 4096) {
                  this.slotProgress[g] = this.bottomRowY * 4096;
                  this.slotDone[g] = 1;
               } else {
                  continue;
               }
            }

            ++this.doneCount;
         }

         if(this.doneCount >= this.groupCount) {
            // Cleared so state 6 starts with every card moving again.
            for(g = 0; g < this.groupCount; ++g) {
               this.slotDone[g] = 0;
            }

            // One card of removedGroup is taken away: the card count drops and either the group
            // shrinks or, holding a single card, is removed by shifting later groups down. Every
            // slot holds the same position here, so losing the last slot index changes nothing on
            // screen.
            if((size = this.groupSizes[this.removedGroup]) > 1) {
               --this.groupCount;
               --this.groupSizes[this.removedGroup];
            } else {
               --this.groupCount;
               --this.cardTotal;

               for(g = this.removedGroup; g < this.cardTotal; ++g) {
                  this.groupSizes[g] = this.groupSizes[g + 1];
                  this.groupColors[g] = this.groupColors[g + 1];
                  this.groupIds[g] = this.groupIds[g + 1];
               }
            }

            GameState.nextScreenId = 6;
         }
         break;
      case 6:
         // Second drop, from bottomRowY to lowerRowY, counted the same way.
         this.doneCount = 0;

         for(g = 0; g < this.groupCount; ++g) {
            if(this.slotDone[g] == 0) {
               this.slotProgress[g] += (int)(GameState.startTimeMs * (long)this.slotSpeed[g] * 4096L / 1000L);
               if(this.slotProgress[g] >= this.lowerRowY * 4096) {
                  this.slotProgress[g] = this.lowerRowY * 4096;
                  this.slotDone[g] = 1;
               } else {
                  continue;
               }
            }

            ++this.doneCount;
         }

         if(this.doneCount >= this.groupCount) {
            // Resets the timers used during the answer phase.
            this.stateTimer = 0;
            Session.answerTimer = 0;
            GameState.nextScreenId = 7;
         }
         break;
      case 7:
         g = -1;
         if(Input.isAnyKeyPressed()) {
            // Keys 4 and 14 raise the selection index and keys 3 and 12 lower it, wrapping: with 6
            // choices, 5 goes to 0 and 0 goes to 5.
            if(Input.keys[4] || Input.keys[14]) {
               g = 19;
               ++this.selectedIndex;
               if(this.selectedIndex >= this.choiceCount) {
                  this.selectedIndex = 0;
               }
            } else if(Input.keys[3] || Input.keys[12]) {
               g = 19;
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = this.choiceCount - 1;
               }
            } else if(Input.keys[5] || Input.keys[13]) {
               // Confirm records the result through Session.applyAnswer and requests state 8 or 9.
               if(this.selectedIndex == this.correctIndex) {
                  Session.applyAnswer(true);
                  GameState.nextScreenId = 8;
               } else {
                  Session.applyAnswer(false);
                  GameState.nextScreenId = 9;
               }
            }

            // While GameState.paused is set, key 18 records a wrong answer and key 19 a right one.
            if(GameState.paused) {
               if(Input.keys[18]) {
                  Session.applyAnswer(false);
                  GameState.nextScreenId = 9;
               }

               if(Input.keys[19]) {
                  Session.applyAnswer(true);
                  GameState.nextScreenId = 8;
               }
            }

            if(GameTimer.limitSeconds - GameTimer.elapsedMillis / 1000 > 15 && g == 23) {
               Sound.play(g);
            }
         }
         break;
      case 8:
      case 9:
         // Both result states wait for StageManager.updateAnswerDelay, then slide out.
         if(StageManager.updateAnswerDelay()) {
            GameState.nextScreenId = 11;
         }
         break;
      case 10:
         // Halving runs 240, 120, 60, 30, 15, 7, 3, 1, so the row arrives after seven halvings.
         if(this.slideOffset == 1) {
            GameState.nextScreenId = 12;
         } else {
            this.slideOffset >>= 1;
         }
         break;
      case 11:
         // Doubling runs 1 to 256; clamping to 240 leaves the offset ready for the next state 10.
         if(this.slideOffset >= this.screenWidth) {
            this.slideOffset = this.screenWidth;
            GameState.nextScreenId = 4;
         } else {
            this.slideOffset <<= 1;
         }
         break;
      case 12:
         // stateTimer counts up by startTimeMs until it reaches stepDelay, then the drop starts.
         if(this.instantReveal) {
            if(this.stateTimer < this.stepDelay) {
               this.stateTimer = (int)((long)this.stateTimer + GameState.startTimeMs);
            } else {
               this.stateTimer = 0;
               GameState.nextScreenId = 5;
            }
         } else if(Input.isAnyKeyPressed()) {
            GameState.nextScreenId = 5;
         }
      }

      // Keys are cleared each tick, so a press reaches only one step.
      Input.clearKeys();
   }

   /**
    * Clears the soft keys and, past the start states (above 2), leaves for screen 22.
    */
   public final void reset() {
      SoftKeys.setLabels(-5, -5);
      if(GameState.score > 2) {
         Engine.app.goToScreen(22, false, false);
      }
   }
}
