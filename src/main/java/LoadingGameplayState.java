import javax.microedition.lcdui.Graphics;

/**
 * Runs one quiz round. GameState.score holds the current sub-screen: 0 is loading, 1 question, 2
 * end, 3 timer, 4 builds a round, 5 animates the dial, 10 awaits an answer, 8 and 9 show the
 * answer result, 23 restarts.
 */
public final class LoadingGameplayState extends GameScene {
	public int moveCount;
	public int selectedSlot;
	public int[] slotValues;
	public int srcA;
	public int srcB;
	public int curA;
	public int curB;
	public int deltaA;
	public int deltaB;
	private int loadProgress;
	private int[] roundValues;
	public int bobOffset;
	
	public int timer;
	public int targetA;
	public int targetB;
	public int sectionIndex;
	public static BitmapFont bgSprite;

	public LoadingGameplayState()
	{
		super(20);
		slotValues = new int[3];
	}

	/**
	 * Called when the state is entered fresh. It starts a round and returns to the loading
	 * sub-screen with progress 0.
	 */
	public final void update()
	{
		roundValues = new int[4];
		QuizScorer.startRound();
		loadProgress = moveCount = bobOffset = 0;
		GameState.score = GameState.nextScreenId = 0;
		this.timer = GameView.timerFull;
	}

	public final boolean isDone()
	{
		return false;
	}

	/**
	 * Releases everything render() loaded while score was 0. This sound list must stay equal to
	 * the one loaded at progress 75.
	 */
	public final void handleInput()
	{
		// bgSprite is static and is only fetched while null. Clearing it here makes the next load
		// fetch resource 19 again.
		bgSprite = null;
		GameState.resources.unloadResource(19);
		SoundPlayer2.releaseSound(2);
		SoundPlayer2.releaseSound(5);
		SoundPlayer2.releaseSound(3);
		SoundPlayer2.releaseSound(4);
		SoundPlayer2.releaseSound(6);
		SoundPlayer2.releaseSound(13);
		SoundPlayer2.releaseSound(18);
		SoundPlayer2.releaseSound(15);
		SoundPlayer2.releaseSound(17);
		SoundPlayer2.releaseSound(19);
		SoundPlayer2.releaseSound(23);
		SoundPlayer2.releaseSound(21);
		SoundPlayer2.releaseSound(14);
	}

	public final void resume2()
	{
		InputHandler.setPosition(-1, -5);
	}

	public final void exit()
	{
	}

	/**
	 * The loading sub-screen spreads its work over five frames, one step per 25 of progress: 0
	 * only draws, 25 fonts, 50 header table, 75 sounds, 100 stage.
	 */
	public final void render(final Graphics g)
	{
		int x;
		int slotW;
		if (GameState.score == 0)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 298);
			if ((loadProgress == 25) && (bgSprite == null))
			{
				bgSprite = (BitmapFont) GameState.resources.getResource(19);
				bgSprite.prepareAll();
			}
			if ((loadProgress == 50) && (GameView.headerTable == null))
			{
				GameView.loadData((byte[]) GameState.resources.getResource(43));
			}
			if (loadProgress == 75)
			{
				SoundPlayer2.loadSound(2);
				SoundPlayer2.loadSound(5);
				SoundPlayer2.loadSound(3);
				SoundPlayer2.loadSound(4);
				SoundPlayer2.loadSound(6);
				SoundPlayer2.loadSound(13);
				SoundPlayer2.loadSound(18);
				SoundPlayer2.loadSound(15);
				SoundPlayer2.loadSound(17);
				SoundPlayer2.loadSound(19);
				SoundPlayer2.loadSound(23);
				SoundPlayer2.loadSound(21);
				SoundPlayer2.loadSound(14);
			}
			if (loadProgress == 100)
			{
				GameView.setStage(3, 1);
			}
			ProgressBar.drawProgress(g, this.loadProgress);
			loadProgress += 25;
		}
		else if (GameState.score == 23)
		{
			QuizScorer.startRound();
			Countdown.reset();
			GameView.setStage(3, 1);
		}
		else
		{
			int yDial;
			slotW = GameState.resources.getCount(3) + 4;
			UiDrawer.drawConfirmPanel(g, GameState.resources.getLabel(5));
			Countdown.draw(g);
			// For 8 and 9 the first clause is already true, so this branch covers every score
			// except 1, 2 and 3.
			if (((GameState.score != 3) && (GameState.score != 2) && (GameState.score != 1)) || (GameState.score == 8) || (GameState.score == 9))
			{
				x = 168 - (slotW >> 1);
				int y = 27;
				// Midpoint between y 27 and the top of the slot row. With slotW 20, x is 158 and
				// yDial is 92.
				yDial = (x - y >> 1) + y;
				GameView.drawDial(g, 60 + this.bobOffset, yDial, this.srcA, this.srcB, QuizScorer.currentLevel);
				GameView.drawDial(g, 180 - this.bobOffset, yDial, this.curA, this.curB, QuizScorer.currentLevel);
				// Outside the result screens, the separator shows on 2 of every 6 ticks.
				if ((GameState.score == 8) || (GameState.score == 9) || ((GameState.pauseStartMs % 6L) > 3L))
				{
					GameState.fontSmall.drawFrameSet(g, 2, 116, yDial, 0, 0, 0);
				}
				if ((GameState.score == 10) || (GameState.score == 8) || (GameState.score == 9))
				{
					for (int idx = 0; idx < 3; idx++)
					{
						x = 168 + (idx * slotW) + 2;
						// A slot packs its first part in the high byte and its second part in the
						// low byte. The second part is drawn times 5.
						GameView.drawHeader(g, x, this.slotValues[idx] >> 8, (this.slotValues[idx] & 255) * 5, idx == GameView.selectedIndex);
						if (TouchInput.isTapped(24, x, 192, slotW - 2))
						{
							TouchInput.clear();
							GameView.selectedIndex = idx;
							// A tap selects the slot and fakes confirm key 13, so enter2() case 10
							// handles taps and keys alike.
							KeyState.keys[13] = true;
						}
					}
				}
				GameState.resources.drawRegion(2, 1, g, GameState.resources.getLabel(157), 120, 168 + (slotW * 3) + 24, 220, 298, 1, true);
			}
			else if (GameState.score == 2)
			{
				UiDrawer.drawCenterFrame(g);
			}
			else if (GameState.score == 1)
			{
				GameView.drawQuestion(g, false);
			}
			else
			{
				GameView.drawTimer(g, GameView.timerRemaining);
			}
			if (GameState.score == 8)
			{
				UiDrawer.drawOptionsPanel(g, true);
			}
			else if (GameState.score == 9)
			{
				UiDrawer.drawOptionsPanel(g, false);
			}
			if (GameState.score > 1)
			{
				QuizScorer.paint(g);
			}
		}
	}

	/**
	 * Sub-screen changes requested through nextScreenId take effect at the start of the next tick.
	 */
	public final void enter2()
	{
		GameState.score = GameState.nextScreenId;
		if (GameState.score != 2)
		{
			if (Countdown.update())
			{
				GameState.nextScreenId = 2;
				GameState.score = 2;
				timer = 0;
				InputHandler.setPosition(-5, -5);
				QuizScorer.saveLevel();
			}

			QuizScorer.tickTimer();
		}

		short value;
		switch (GameState.score)
		{
			case 1:
				if (GameView.exitScreen())
				{
					GameState.nextScreenId = 3;
				}
				break;
			case 2:
				// timer accumulates GameState.startTimeMs each tick. The end screen leaves after
				// 1500 or on any key.
				if (((timer = (int)(timer + GameState.startTimeMs)) >= 1500) || (KeyState.anyPressed()))
				{
					if (GameState.combo == 0)
					{
						Engine.current.resumePreviousState(true);
					}
					else
					{
						Engine.current.switchState(25, true, true);
					}
				}
				break;
			case 3:
				if (GameView.updateTimer())
				{
					GameState.nextScreenId = 4;
				}
				break;
			case 4:
				// Maps the level to a header table entry, for example level 50 gives index 4.
				this.sectionIndex = QuizScorer.currentLevel * 9 / 100;
				value = (short)GameView.headerTable[this.sectionIndex];
				// The high nibble restricts values to steps of 3 (1: target A, 2: both sources
				// too). The low nibble is how many source parts must exceed their target; 3 means
				// B stays unchanged.
				int right = value >> 4 & 0xF;
				int larger = value & 0xF;
				System.out.println(new StringBuffer().append("right ").append(right).append(" larger ").append(larger).toString());

				roundValues[0] = MathUtil.randomRange(0, 11);
				roundValues[1] = MathUtil.randomRange(0, 11);
				roundValues[2] = (roundValues[0] + MathUtil.randomRange(1, 11));
				roundValues[3] = MathUtil.randomRange(0, 11);
				if (right == 2)
				{
					roundValues[0] = (MathUtil.randomRange(0, 3) * 3);
					roundValues[1] = (MathUtil.randomRange(0, 3) * 3);
				}

				if (right >= 1)
				{
					roundValues[2] = (roundValues[0] + MathUtil.randomRange(1, 3) * 3);
				}

				if (larger == 3)
				{
					roundValues[3] = roundValues[1];
					larger = 0;
				}

				roundValues[2] %= 12;

				int realLarger = 0;

				if (roundValues[0] > roundValues[2])
				{
					realLarger++;
				}

				if (roundValues[1] > roundValues[3])
				{
					realLarger++;
				}

				// Off by one: swapping source and target A flips that one comparison. Still wrong:
				// swapping both pairs inverts both comparisons.
				if (larger != realLarger)
				{
					if (Math.abs(larger - realLarger) == 1)
					{
						GameView.swapValues(roundValues, 0, 2);
					}

					realLarger = 0;

					if (roundValues[0] > roundValues[2])
					{
						realLarger++;
					}

					if (roundValues[1] > roundValues[3])
					{
						realLarger++;
					}

					if (larger != realLarger)
					{
						GameView.swapValues(roundValues, 0, 2);
						GameView.swapValues(roundValues, 1, 3);
					}

				}

				System.out.println(new StringBuffer().append("c ").append(roundValues[0]).append(", ").append(roundValues[1]).append(", ").append(roundValues[2]).append(", ").append(roundValues[3]).toString());

				// Swapping 0/1 together with 2/3 keeps each source paired with its own target.
				if (MathUtil.randomRange(0, 1) == 0)
				{
					GameView.swapValues(roundValues, 0, 1);
					GameView.swapValues(roundValues, 2, 3);
				}

				this.srcA = (this.curA = roundValues[0]);
				this.srcB = (this.curB = roundValues[1]);
				this.targetA = roundValues[2];
				this.targetB = roundValues[3];
				this.deltaA = (this.targetA - this.srcA);
				this.deltaB = (this.targetB - this.srcB);
				// B wrapped past 12, so borrow one from A. The display start curA also advances so
				// the animation still ends on target. For example, 3:10 to 5:2 gives delta 1:4 and
				// curA 4.
				if (this.deltaB < 0)
				{
					this.deltaB += 12;

					this.deltaA -= 1;
					this.curA += 1;
				}
				if (this.deltaA < 0)
				{
					this.deltaA += 12;
				}
				System.out.println(new StringBuffer().append("A = ").append(this.srcA).append(" : ").append(this.srcB).toString());
				System.out.println(new StringBuffer().append("B = ").append(this.curA).append(" : ").append(this.curB).toString());
				System.out.println(new StringBuffer().append("D = ").append(this.deltaA).append(" : ").append(this.deltaB).toString());

				this.selectedSlot = MathUtil.randomRange(0, 2);

				this.slotValues[this.selectedSlot] = (this.deltaA << 8) + this.deltaB;

				// two wrong answers, each differing from the correct one
				int firstA;
				int firstB;
				int secondA;
				int secondB;
				if (MathUtil.randomRange(0, 1) == 0)
				{
					firstA = this.deltaA;
					firstB = this.deltaB + MathUtil.randomRange(1, 5);
					if (MathUtil.randomRange(0, 1) == 0)
					{
						secondA = firstA;
						secondB = this.deltaB + MathUtil.randomRange(6, 11);
					}
					else
					{
						secondA = this.deltaA + MathUtil.randomRange(1, 11);
						secondB = firstB;
					}
				}
				else
				{
					firstA = this.deltaA + MathUtil.randomRange(1, 5);
					firstB = this.deltaB;
					if (MathUtil.randomRange(0, 1) == 0)
					{
						secondA = firstA;
						secondB = this.deltaB + MathUtil.randomRange(1, 11);
					}
					else
					{
						secondA = this.deltaA + MathUtil.randomRange(6, 11);
						secondB = firstB;
					}
				}

				// Wrong answers fill the two slots after selectedSlot, wrapping mod 3.
				this.slotValues[((this.selectedSlot + 1) % 3)] = (firstA % 12 << 8) + firstB % 12;
				this.slotValues[((this.selectedSlot + 2) % 3)] = (secondA % 12 << 8) + secondB % 12;

				GameState.nextScreenId = 5;

				break;
			// Advances each unfinished part by one per tick, wrapping at 12, until both reach the
			// target.
			case 5:
				if ((this.targetA == this.curA) && (this.targetB == this.curB))
				{
					this.moveCount = 0;
					QuizScorer.timeCounterMillis = 0;
					GameView.selectedIndex = -1;
					GameState.nextScreenId = 10;
				}
				else
				{
					this.moveCount += 1;
					if (this.targetA != this.curA)
					{
						this.curA = (++this.curA % 12);
					}
					if (this.targetB != this.curB)
					{
						this.curB = (++this.curB % 12);
					}
				}

				break;
			case 8:
			case 9:
				// bobOffset flips sign every tick, shaking the dials. It stays 0 after a correct
				// answer and is 1 after a wrong one.
				this.bobOffset = (-this.bobOffset);
				if (GameView.updateAnswerDelay())
				{
					GameState.nextScreenId = 4;
					this.bobOffset = 0;
				}
				break;
			case 10:
				GameView.moveSelection(GameView.rightKey, 3);
				if ((KeyState.keys[5]) || (KeyState.keys[13]))
				{
					if (GameView.isSelected(this.selectedSlot))
					{
						GameState.nextScreenId = 8;
					}
					else
					{
						this.bobOffset = 1;
						GameState.nextScreenId = 9;

					}
				}

				if (GameState.paused)
				{
					if (KeyState.keys[18])
					{
						QuizScorer.applyAnswer(false);
						GameState.nextScreenId = 9;
					}

					if (KeyState.keys[19])
					{
						QuizScorer.applyAnswer(true);
						GameState.nextScreenId = 8;
					}

				}

		}

		KeyState.clear();
	}

	/**
	 * Called on app resume. Past the question screens, it switches to state 22 without destroying
	 * this one, so the round can be resumed.
	 */
	public final void reset()
	{
		InputHandler.setPosition(-5, -5);
		if (GameState.score > 2)
		{
			Engine.current.switchState(22, false, false);
		}
	}
}
