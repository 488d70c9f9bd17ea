/*
 * Plays a timed quiz round. Two 12-step dials, each holding an A and a B part, move from a start
 * to a target, and the player picks the forward distance between them from three options. init()
 * holds the per-tick logic: it adopts the requested sub-screen, ticks the countdown and runs that
 * sub-screen's step. render() draws the sub-screen and, while loading, pulls in the sprite, header
 * data and sounds over successive frames. The round builder fills roundValues, the dial fields and
 * slotValues, and the animation and answer steps then read them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Runs one quiz round. GameState.state holds the current sub-screen: 0 is loading, 1 question, 2
 * end, 3 timer, 4 builds a round, 5 animates the dial, 10 awaits an answer, 8 and 9 show the
 * answer result, 23 restarts.
 */
public final class SpinScene extends Panel {
	public int moveCount;
	public int selectedSlot;
	/**
	 * Three answer options, each packed as (A << 8) + B; render() unpacks them with >> 8 and &
	 * 255.
	 */
	public int[] slotValues;
	public int srcA;
	public int srcB;
	public int curA;
	public int curB;
	public int deltaA;
	public int deltaB;
	private int loadProgress;
	private int[] roundValues;
	/**
	 * Shake applied to the two dials with opposite signs; on the result screens its sign flips
	 * every tick.
	 */
	public int bobOffset;
	
	public int timer;
	public int targetA;
	public int targetB;
	public int sectionIndex;
	/**
	 * Static and loaded only when null, so it is reused across instances until onHide() clears it.
	 */
	public static Sprite bgSprite;

	public SpinScene()
	{
		super(20);
		slotValues = new int[3];
	}

	public final void update()
	{
		roundValues = new int[4];
		Pacer.reset();
		loadProgress = moveCount = bobOffset = 0;
		// Every entry restarts at the loading sub-screen.
		GameState.state = GameState.nextState = 0;
		this.timer = MenuScreen3.countdownStart;
	}

	public final boolean isDone()
	{
		return false;
	}

	/**
	 * Releases everything render() loaded while state was 0. This sound list must stay equal to
	 * the one loaded at progress 75.
	 */
	public final void onHide()
	{
		bgSprite = null;
		GameState.resources.releaseObject(19);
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

	public final void onShow()
	{
		TouchButtons.setButtonCodes(-1, -5);
	}

	public final void render(final Graphics g)
	{
		int x;
		int slotW;
		if (GameState.state == 0)
		{
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			// loadProgress rises by 25 per frame, so loading takes five frames: frame 0 only
			// draws, 25 loads the sprite, 50 loads the header bytes (once), 75 loads the sounds
			// and 100 requests the timer screen.
			if ((loadProgress == 25) && (bgSprite == null))
			{
				bgSprite = (Sprite) GameState.resources.getObject(19);
				bgSprite.init();
			}
			if ((loadProgress == 50) && (MenuScreen3.headerBytes == null))
			{
				MenuScreen3.load((byte[]) GameState.resources.getObject(42));
			}
			if (loadProgress == 75)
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
			if (loadProgress == 100)
			{
				MenuScreen3.setNextState(3, 1);
			}
			LoadingOverlay.drawProgress(g, this.loadProgress);
			loadProgress += 25;
		}
		else if (GameState.state == 23)
		{
			Pacer.reset();
			CountdownTimer.reset();
			MenuScreen3.setNextState(3, 1);
		}
		else
		{
			int yDial;
			// Option size is the value from setTextToOne(3) plus 4 pixels.
			slotW = GameState.resources.setTextToOne(3) + 4;
			HudPainter.drawHeaderBar(g, GameState.resources.getString(5));
			CountdownTimer.drawCountdown(g);
			// For 8 and 9 the first clause is already true, so this branch covers every state
			// except 1, 2 and 3.
			if (((GameState.state != 3) && (GameState.state != 2) && (GameState.state != 1)) || (GameState.state == 8) || (GameState.state == 9))
			{
				x = 168 - (slotW >> 1);
				int y = 27;
				// Shift binds looser than minus, so this is the midpoint between 27 and x: with
				// slotW 40, x is 148 and yDial is 87.
				yDial = (x - y >> 1) + y;
				MenuScreen3.drawDial(g, 60 + this.bobOffset, yDial, this.srcA, this.srcB, Pacer.level);
				// The dials take bobOffset with opposite signs, so a nonzero offset moves them in
				// opposite directions.
				MenuScreen3.drawDial(g, 180 - this.bobOffset, yDial, this.curA, this.curB, Pacer.level);
				// Outside the result screens the arrow blinks, showing only when frameCount % 6 is
				// 4 or 5.
				if ((GameState.state == 8) || (GameState.state == 9) || ((GameState.frameCount % 6L) > 3L))
				{
					GameState.arrowSprite.drawFrame(g, 2, 116, yDial, 0, 0, 0);
				}
				if ((GameState.state == 10) || (GameState.state == 8) || (GameState.state == 9))
				{
					for (int idx = 0; idx < 3; idx++)
					{
						x = 168 + (idx * slotW) + 2;
						MenuScreen3.drawOption(g, x, this.slotValues[idx] >> 8, (this.slotValues[idx] & 255) * 5, idx == MenuScreen3.selectedIndex);
						// A tap inside an option selects it and sets KeyState.pressed[13], which
						// the state-10 step reads as a confirm on the next init().
						if (TapRegion.hitTest(24, x, 192, slotW - 2))
						{
							TapRegion.clearTouch();
							MenuScreen3.selectedIndex = idx;
							KeyState.pressed[13] = true;
						}
					}
				}
				GameState.resources.drawWrappedText(2, 1, g, GameState.resources.getString(232), GameState.screenWidth / 2, 168 + (slotW * 3) + 24, 220, GameState.screenHeight, 1, true);
			}
			else if (GameState.state == 2)
			{
				HudPainter.drawLoadingBox(g);
			}
			else if (GameState.state == 1)
			{
				MenuScreen3.drawMain(g, false);
			}
			else
			{
				MenuScreen3.drawCounter(g, MenuScreen3.remainingTime);
			}
			if (GameState.state == 8)
			{
				HudPainter.drawStatusOverlay(g, true);
			}
			else if (GameState.state == 9)
			{
				HudPainter.drawStatusOverlay(g, false);
			}
			if (GameState.state > 1)
			{
				Pacer.draw(g);
			}
		}
	}

	/**
	 * Sub-screen changes requested through nextState take effect at the start of the next tick.
	 */
	public final void init()
	{
		GameState.state = GameState.nextState;
		if (GameState.state != 2)
		{
			// When the countdown runs out, the end screen starts at once and overrides any
			// requested sub-screen; timer is zeroed so the 1500 wait starts fresh.
			if (CountdownTimer.tick())
			{
				GameState.nextState = 2;
				GameState.state = 2;
				timer = 0;
				TouchButtons.setButtonCodes(-5, -5);
				Pacer.saveState();
			}

			// Pacer advances on every tick except on the end screen.
			Pacer.advance();
		}

		short value;
		switch (GameState.state)
		{
			case 1:
				if (MenuScreen3.checkExit())
				{
					GameState.nextState = 3;
				}
				break;
			case 2:
				// timer accumulates GameState.frameDelta each tick. The end screen leaves after
				// 1500 or on any key.
				if (((timer = (int)(timer + GameState.frameDelta)) >= 1500) || (KeyState.anyPressed()))
				{
					// gameMode 0 calls goBack(true); every other mode calls switchTo(25, true,
					// true).
					if (GameState.gameMode == 0)
					{
						SceneManager.game.goBack(true);
					}
					else
					{
						SceneManager.game.switchTo(25, true, true);
					}
				}
				break;
			case 3:
				if (MenuScreen3.countdown())
				{
					GameState.nextState = 4;
				}
				break;
			case 4:
				// Example: level 50 gives index 450 / 100 = 4. The high nibble (right) shapes the
				// start and target values; the low nibble (larger) is the wanted count of parts
				// whose start exceeds its target.
				this.sectionIndex = Pacer.level * 9 / 100;
				value = (short)MenuScreen3.headerBytes[this.sectionIndex];
				int right = value >> 4 & 0xF;
				int larger = value & 0xF;
				System.out.println(new StringBuffer().append("right ").append(right).append(" larger ").append(larger).toString());

				roundValues[0] = MathUtil.randomRange(0, 11);
				roundValues[1] = MathUtil.randomRange(0, 11);
				// roundValues holds start A, start B, target A and target B, in that order.
				roundValues[2] = (roundValues[0] + MathUtil.randomRange(1, 11));
				roundValues[3] = MathUtil.randomRange(0, 11);
				if (right == 2)
				{
					// right 2 keeps both starts on multiples of 3; right 1 or more makes the A
					// target a multiple-of-3 step away from start A.
					roundValues[0] = (MathUtil.randomRange(0, 3) * 3);
					roundValues[1] = (MathUtil.randomRange(0, 3) * 3);
				}

				if (right >= 1)
				{
					roundValues[2] = (roundValues[0] + MathUtil.randomRange(1, 3) * 3);
				}

				// larger 3 makes B's target equal its start, which never counts as larger, so the
				// wanted count becomes 0.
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

				// Swapping A's start and target flips A's comparison, and swapping both pairs
				// flips both unequal comparisons. Example: wanted 2, actual 1 with A already
				// larger: the first swap gives 0 and the second gives 2.
				if (larger != realLarger)
				{
					if (Math.abs(larger - realLarger) == 1)
					{
						MenuScreen3.swap(roundValues, 0, 2);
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
						MenuScreen3.swap(roundValues, 0, 2);
						MenuScreen3.swap(roundValues, 1, 3);
					}

				}

				System.out.println(new StringBuffer().append("c ").append(roundValues[0]).append(", ").append(roundValues[1]).append(", ").append(roundValues[2]).append(", ").append(roundValues[3]).toString());

				// Exchanging A and B in both start and target keeps the count of larger parts.
				if (MathUtil.randomRange(0, 1) == 0)
				{
					MenuScreen3.swap(roundValues, 0, 1);
					MenuScreen3.swap(roundValues, 2, 3);
				}

				this.srcA = (this.curA = roundValues[0]);
				this.srcB = (this.curB = roundValues[1]);
				this.targetA = roundValues[2];
				this.targetB = roundValues[3];
				this.deltaA = (this.targetA - this.srcA);
				this.deltaB = (this.targetB - this.srcB);
				// A B distance that wraps past 11 borrows one from A. Start 3:10 to target 5:2
				// gives deltaA 2 and deltaB -8, corrected to 1 and 4. curA starts at 4 because the
				// animation steps each part separately with no carry.
				if (this.deltaB < 0)
				{
					this.deltaB += 12;

					this.deltaA -= 1;
					this.curA = (this.curA + 1) % 12;
				}
				if (this.deltaA < 0)
				{
					this.deltaA += 12;
				}
				System.out.println(new StringBuffer().append("A = ").append(this.srcA).append(" : ").append(this.srcB).toString());
				System.out.println(new StringBuffer().append("B = ").append(this.curA).append(" : ").append(this.curB).toString());
				System.out.println(new StringBuffer().append("D = ").append(this.deltaA).append(" : ").append(this.deltaB).toString());

				this.selectedSlot = MathUtil.randomRange(0, 2);

				// The correct answer lands in a random slot; the two wrong ones fill the other two
				// slots in order.
				this.slotValues[this.selectedSlot] = (this.deltaA << 8) + this.deltaB;

				// two wrong answers, each differing from the correct one
				int firstA;
				int firstB;
				int secondA;
				int secondB;
				// Wrong options change one or both parts by offsets of 1–5 or 6–11. Within
				// randomRange's bounds, after % 12 they differ from the correct answer and from
				// each other.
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

				this.slotValues[((this.selectedSlot + 1) % 3)] = (firstA % 12 << 8) + firstB % 12;
				this.slotValues[((this.selectedSlot + 2) % 3)] = (secondA % 12 << 8) + secondB % 12;

				GameState.nextState = 5;

				break;
			case 5:
				// Each tick steps every unfinished part by one mod 12: in the example above curB
				// goes 10, 11, 0, 1, 2 while curA goes 4, 5.
				if ((this.targetA == this.curA) && (this.targetB == this.curB))
				{
					this.moveCount = 0;
					Pacer.cursor = 0;
					// -1 leaves no option highlighted when answering starts.
					MenuScreen3.selectedIndex = -1;
					GameState.nextState = 10;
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
				// A wrong answer set bobOffset to 1, so the dials shake each tick; after a right
				// answer it is 0 and they stay still until tickInterval() starts a new round.
				this.bobOffset = (-this.bobOffset);
				if (MenuScreen3.tickInterval())
				{
					GameState.nextState = 4;
					this.bobOffset = 0;
				}
				break;
			case 10:
				MenuScreen3.handleSelect(MenuScreen3.rightKey, 3);
				// Keys 5 and 13 confirm the option in MenuScreen3.selectedIndex against
				// selectedSlot.
				if ((KeyState.pressed[5]) || (KeyState.pressed[13]))
				{
					if (MenuScreen3.checkSelected(this.selectedSlot))
					{
						GameState.nextState = 8;
					}
					else
					{
						this.bobOffset = 1;
						GameState.nextState = 9;

					}
				}

				// While GameState.paused is set, keys 18 and 19 decide the result directly through
				// Pacer.tick().
				if (GameState.paused)
				{
					if (KeyState.pressed[18])
					{
						Pacer.tick(false);
						GameState.nextState = 9;
					}

					if (KeyState.pressed[19])
					{
						Pacer.tick(true);
						GameState.nextState = 8;
					}

				}

		}

		// Keys are cleared at the end of each tick, so a press counts only once.
		KeyState.clear();
	}

	public final void onExit()
	{
		TouchButtons.setButtonCodes(-5, -5);
		// Scene 22 is switched to only when leaving from a sub-screen above 2, and this scene is
		// not destroyed.
		if (GameState.state > 2)
		{
			SceneManager.game.switchTo(22, false, false);
		}
	}
}
