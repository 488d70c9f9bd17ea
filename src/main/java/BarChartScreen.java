/*
 * Shows the end-of-round results as an animated bar chart of the four GameState.scoreSlots values,
 * then a panel that compares the previous and the new percentage score with a message and particle
 * effects. update prepares every field and appends the round to the history kept in
 * SaveData.saveBuffer. enter2 runs once per tick as a state machine that moves state from 0 to 5.
 * render draws whatever phase enter2 last copied from state, reading the counters barValue,
 * result, waitFrames and offset that enter2 steps.
 */
import javax.microedition.lcdui.Graphics;

public final class BarChartScreen extends GameScene
{

	public final void reset()
	{
	}

	/**
	 * originY is the baseline y and axisHeight the height upward. xDivisions and yDivisions divide
	 * axisWidth and axisHeight, so xDivisions must be nonzero when showXAxis or showGrid is set, and
	 * yDivisions nonzero when showYAxis or showGrid is set.
	 */
	private static void drawChart(Graphics graphics, int originX, int originY, int axisWidth, int axisHeight, boolean showXAxis, boolean showYAxis, int xDivisions, int yDivisions, int xOverhang, int yOverhang, 
			boolean showGrid, int firstXLabel, int yLabelMode, String xTitle, String yTitle, BitmapFont bitmapfont)
	{
		// The axis ends reach past the plot by xOverhang and yOverhang to leave room for the
		// arrowheads drawn below.
		int axisRight = originX + axisWidth + xOverhang;
		int axisTop = (originY - axisHeight) - yOverhang;
		if(showGrid)
		{
			graphics.setColor(0xffffff);
			// The white backing covers the plot plus a margin of two to three pixels, so the grid
			// lines sit on a plain ground.
			graphics.fillRect(originX, (originY - axisHeight) - 2, axisWidth + 3, axisHeight + 2);
			graphics.setColor(0xace5ff);
			for(int i3 = 0; i3 <= xDivisions; i3++)
			{
				// Spacing is axisWidth / xDivisions in integer division, so the last line can fall
				// short of the right edge: axisWidth 202 with 5 divisions gives 40 and puts the
				// last line at +200.
				graphics.drawLine((originX + 1) + (axisWidth / xDivisions) * i3, originY - 1, (originX + 1) + (axisWidth / xDivisions) * i3, (originY - axisHeight) - 1);
			}

			for(int j3 = 0; j3 <= yDivisions; j3++)
			{
				graphics.setColor(0xace5ff);
				graphics.drawLine(originX + 1, (originY - 1) - (axisHeight / yDivisions) * j3, (originX + axisWidth) - 1 + 1, (originY - 1) - (axisHeight / yDivisions) * j3);
				graphics.setColor(0);
				// Each call draws a zero-length line, which paints one black dot where a vertical
				// grid line crosses this row.
				for(int k3 = 0; k3 <= xDivisions; k3++)
				{
					graphics.drawLine((originX + 1) + (axisWidth / xDivisions) * k3, (originY - 1) - (axisHeight / yDivisions) * j3, (originX + 1) + (axisWidth / xDivisions) * k3, (originY - 1) - (axisHeight / yDivisions) * j3);
				}

			}

		}
		graphics.setColor(0);
		// The axes sit one pixel left of and below the plot, so content drawn from originX and up
		// to originY does not cover them.
		graphics.drawLine(originX - 1, originY + 1, originX - 1, axisTop);
		graphics.drawLine(originX - 1, originY + 1, axisRight, originY + 1);
		// Two short vertical strokes, three and five pixels tall, form the arrowhead at the right
		// end of the x axis; the horizontal strokes at axisTop + 1 and + 2 form the one at the top
		// of the y axis.
		graphics.drawLine(axisRight - 1, originY, axisRight - 1, originY + 2);
		graphics.drawLine(axisRight - 2, originY - 1, axisRight - 2, originY + 3);
		graphics.drawLine(originX - 2, axisTop + 1, originX, axisTop + 1);
		graphics.drawLine(originX - 3, axisTop + 2, originX + 1, axisTop + 2);
		graphics.setColor(0x8ea3c0);
		if(showXAxis)
		{
			for(int l3 = 0; l3 <= xDivisions; l3++)
			{
				// A 1 by 2 tick goes under each division; the labels count up from firstXLabel and
				// are skipped when it is negative.
				graphics.fillRect((originX + 1) + l3 * (axisWidth / xDivisions), originY + 3, 1, 2);
				if(firstXLabel >= 0)
				{
					GameState.resources.drawNumber(2, 1, graphics, firstXLabel + l3, (originX + 1) + l3 * (axisWidth / xDivisions), originY + 6, 17);
				}
			}

			GameState.resources.drawText(4, 1, graphics, xTitle, axisRight + 1, originY + 1, 6);
		}
		if(showYAxis)
		{
			for(int i4 = 0; i4 <= yDivisions; i4++)
			{
				// Ticks count up from the baseline, so i4 = 0 is the origin and gets no label.
				graphics.fillRect(originX - 4, (originY - 1) - i4 * (axisHeight / yDivisions), 2, 1);
				if(i4 > 0)
				{
					// yLabelMode picks the y label style: 1 draws font frames 9, 8, … going up, and 2
					// prints 20, 40, 60, ….
					if(yLabelMode == 1)
					{
						bitmapfont.drawFrameSet(graphics, 10 - i4, (originX - 4) - 1 - 7, (originY - 1) - i4 * (axisHeight / yDivisions), 0, 0, 0);
					} else
					if(yLabelMode == 2)
					{
						GameState.resources.drawNumber(2, 1, graphics, 20 + (i4 - 1) * 20, (originX - 4) - 1, originY - i4 * (axisHeight / yDivisions), 10);
					}
				}
			}

			GameState.resources.drawText(4, 1, graphics, yTitle, originX - 1, axisTop - 1, 33);
		}
	}

	private static void drawPercentLabel(Graphics graphics, int i, int j, int k)
	{
		// Frame 0 and then frame 3 + k / 10 of the digit font are drawn at the same point, so k
		// picks the second frame in steps of ten (k = 47 gives frame 7); the text shows k + 1 with
		// a percent sign, or 0% when k is 0 or below.
		GameState.fontDigits.drawFrameSet(graphics, 0, i, j, 0, 0, 0);
		GameState.fontDigits.drawFrameSet(graphics, 3 + k / 10, i, j, 0, 0, 0);
		GameState.resources.drawText(2, 1, graphics, (k > 0 ? "" + (k + 1) : "0") + "%", i, j, 17);
	}

	public BarChartScreen()
	{
		super(39);
	}

	public final void update()
	{
		// Rewinds the bar animation and its counters, so phase 0 starts from empty bars.
		barValue = 0;
		animStep = 1;
		state = 0;
		SoundPlayer2.playSound(30);
		maxValue = 0;
		for(int i = 0; i < 4; i++)
		{
			if(maxValue < GameState.scoreSlots[i])
			{
				maxValue = GameState.scoreSlots[i];
			}
		}

		// Scales so the tallest bar fits. Above 1000 the divisor makes it about 129 pixels high:
		// 2580 / 129 = 20, and 2580 / 20 = 129. Otherwise the axis is fixed at 1000 with a divisor
		// of 7, giving 142 pixels.
		if(maxValue > 1000)
		{
			unitScale = maxValue / 129;
		} else
		{
			maxValue = 1000;
			unitScale = 7;
		}
		borderHeight = GameState.resources.getInt(4);
		labelHeight = GameState.resources.getInt(2);
		barLabels = new String[4];
		barLabels[0] = GameState.resources.getString(53);
		barLabels[1] = GameState.resources.getString(54);
		barLabels[2] = GameState.resources.getString(55);
		barLabels[3] = GameState.resources.getString(56);
		// keep at most 8 records of history, dropping the oldest one
		if(SaveData.saveBuffer[SaveData.countOffset] < 8)
		{
			SaveData.saveBuffer[SaveData.countOffset]++;
		} else
		{
			// Records are five bytes each, and record 0 at recordOffset holds the current round.
			// When history slots 1 to 8 are all full, the 35 bytes of slots 2 to 8 move down one
			// slot, which drops slot 1 and frees slot 8.
			System.arraycopy(SaveData.saveBuffer, SaveData.recordOffset + 10, SaveData.saveBuffer, SaveData.recordOffset + 5, 35);
		}
		// Slot count receives a copy of the four bytes of record 0; its fifth byte is cleared here
		// and set to their average below.
		SaveData.saveBuffer[SaveData.recordOffset + SaveData.saveBuffer[SaveData.countOffset] * 5 + 0] = SaveData.saveBuffer[SaveData.recordOffset + 0];
		SaveData.saveBuffer[SaveData.recordOffset + SaveData.saveBuffer[SaveData.countOffset] * 5 + 1] = SaveData.saveBuffer[SaveData.recordOffset + 1];
		SaveData.saveBuffer[SaveData.recordOffset + SaveData.saveBuffer[SaveData.countOffset] * 5 + 2] = SaveData.saveBuffer[SaveData.recordOffset + 2];
		SaveData.saveBuffer[SaveData.recordOffset + SaveData.saveBuffer[SaveData.countOffset] * 5 + 3] = SaveData.saveBuffer[SaveData.recordOffset + 3];
		SaveData.saveBuffer[SaveData.recordOffset + SaveData.saveBuffer[SaveData.countOffset] * 5 + 4] = 0;
		realResult = 0;
		finalResult = 0;
		// finalResult sums the four saved bytes and realResult the four live scores; the first
		// gives the stored average, the second the total counted up under the chart.
		for(int i = 0; i < 4; i++)
		{
			finalResult += SaveData.saveBuffer[SaveData.recordOffset + i];
			realResult += GameState.scoreSlots[i];
		}

		result = 0;
		// Stores the average of the four bytes: 60, 70, 80 and 90 sum to 300 and store 75, which
		// becomes currentScore.
		SaveData.saveBuffer[SaveData.recordOffset + SaveData.saveBuffer[SaveData.countOffset] * 5 + 4] = (byte)(finalResult / 4);
		waitFrames = 0;
		currentScore = preScore = SaveData.saveBuffer[SaveData.recordOffset + SaveData.saveBuffer[SaveData.countOffset] * 5 + 4];
		// preScore is the average stored one slot earlier, or 0 for the first record, so the first
		// round is compared against zero.
		if(SaveData.saveBuffer[SaveData.countOffset] > 1)
		{
			preScore = SaveData.saveBuffer[SaveData.recordOffset + (SaveData.saveBuffer[SaveData.countOffset] - 1) * 5 + 4];
		} else
		{
			preScore = 0;
		}
		particles = new TrailEffect[5];
		sparkFrame = 0;
		offset = 0;
		for(int i = 0; i < 5; i++)
		{
			// Each of the five effects is shown once and built with kind i % 4, so indices 0 and 4
			// share a kind.
			TrailEffect.showEffect(i);
			particles[i] = new TrailEffect(i % 4, i);
		}

		// Bars are as wide as the text "1000" plus 4. The width left after four bars and 34 pixels
		// of margins is split into six gaps: a width of 30 gives (240 − 154) / 6 = 14.
		fullBarWidth = barWidth = GameState.resources.measureText(2, "1000") + 4;
		barGap = (240 - (barWidth * 4 + 14 + 6 + 14)) / 6;
		// Above 47 pixels the bar width is clamped, which leaves fullBarWidth different from
		// barWidth; render tests that difference to switch from labels under the bars to a legend.
		if(47 < barWidth)
		{
			barWidth = 47;
			barGap = 2;
		}
		// Centres the chart vertically within 298 pixels after the header, result line, legend
		// rows and the 1000 / unitScale axis with its 49-pixel overhang, then adds room for the
		// number box above the bars.
		barOffsetY = (298 - (labelHeight + 4 + borderHeight + 6 + borderHeight * 2 + (borderHeight >> 1) + (labelHeight + (labelHeight >> 1)) * 2) - (1000 / unitScale + 49)) / 2 + labelHeight + 4;
		int messageY = 298 - (borderHeight + 6 + MessageBox.getMaxHeight());
		floorHeight = borderHeight + 4 + labelHeight + 4 + 98 + 2;
		// floorY centres the floor panel between the header band and the top of the message box.
		floorY = (messageY - floorHeight >> 1) + borderHeight + 6;
		// The fonts are shared through GameState and are loaded only while the field is still
		// null.
		if(GameState.fontLarge == null)
		{
			GameState.fontLarge = (BitmapFont)GameState.resources.loadFont(15);
			GameState.fontLarge.prepareAll();
		}
		if(GameState.fontDigits == null)
		{
			GameState.fontDigits = (BitmapFont)GameState.resources.loadFont(1);
			GameState.fontDigits.prepareAll();
		}
	}

	public final boolean isOverlay()
	{
		return false;
	}

	public final void resume2()
	{
	}

	public final void exit()
	{
	}

	public final void render(Graphics graphics)
	{
		// The backdrop and the title strip are coloured by difficulty level.
		UiDrawer.drawBackdrop(graphics, GameState.difficultyLevel + 1);
		graphics.setColor(Palette.themeColors[GameState.difficultyLevel * 2]);
		graphics.fillRect(0, 0, 240, borderHeight + 6);
		GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(71), 120, borderHeight + 6 >> 1, 3);
		if(phase <= 1)
		{
			// With showXAxis and showGrid false, the zero xDivisions is never used as a divisor.
			drawChart(graphics, 21, 298 - barOffsetY, 202, 1000 / unitScale, false, true, 0, 5, 0, 49, false, -1, 1, "", "", GameState.fontLarge);
			for(int i = 0; i < 4; i++)
			{
				// Every bar follows the shared barValue and stops at its own score, so all four
				// rise together and the smaller ones stop first.
				barScore = barValue > GameState.scoreSlots[i] ? GameState.scoreSlots[i] : barValue;
				graphics.setColor(Palette.rankColors[i << 1]);
				barHeight = barScore / unitScale;
				barX = 21 + barGap + (barWidth + barGap) * i;
				// The bar ends at the baseline 298 − barOffsetY, plus one pixel so it meets the
				// axis line.
				barY = (298 - barOffsetY - barHeight) + 1;
				graphics.fillRect(barX, barY, barWidth, barHeight);
				graphics.setColor(0);
				graphics.drawRect(barX, barY, barWidth, barHeight);
				// Only in full-width mode is a coloured box drawn just above the bar, behind its
				// number.
				if(fullBarWidth == barWidth)
				{
					graphics.setColor(Palette.rankColors[(i << 1) + 1]);
					graphics.fillRect(barX, ((barY - labelHeight) - 2) - 1, barWidth, labelHeight + 2);
					graphics.setColor(0);
					graphics.drawRect(barX, ((barY - labelHeight) - 2) - 1, barWidth, labelHeight + 2);
				}
				GameState.resources.drawNumber(2, 1, graphics, barScore, barX + (barWidth >> 1), barY - 1, 33);
				if(fullBarWidth == barWidth)
				{
					GameState.resources.drawText(2, 1, graphics, barLabels[i], barX + (barWidth >> 1), (298 - barOffsetY) + 2, 17);
				} else
				{
					// bars too narrow for labels: draw a legend instead
					int labelX = 21 + 2 * barGap;
					if(i % 2 != 0)
					{
						labelX = 141 + 2 * barGap;
					}
					int labelY = borderHeight * 3 + 6 + (borderHeight >> 1);
					if(i > 1)
					{
						labelY += labelHeight + (labelHeight >> 1);
					}
					graphics.setColor(Palette.rankColors[i << 1]);
					graphics.fillRect(labelX, labelY, 6, labelHeight);
					graphics.setColor(0);
					graphics.drawRect(labelX, labelY, 6, labelHeight);
					GameState.resources.drawText(2, 1, graphics, barLabels[i], labelX + 7, labelY + (labelHeight >> 1), 6);
				}
			}

			// The prompt shows during the second half of each 800 period of lastFrameMs, making it
			// blink.
			if(GameState.lastFrameMs % 800L > 400L)
			{
				GameState.resources.drawBlinkText(2, 1, graphics, GameState.resources.getString(153), 120, 297, 33);
			}
			// result is the running total that enter2 counts up toward realResult.
			GameState.resources.drawText(4, 3, graphics, GameState.resources.getString(24), 101, borderHeight * 2 + 6, 17);
			GameState.resources.drawNumber(4, 2, graphics, result, 236, borderHeight * 2 + 6, 9);
			return;
		}
		// Phases 3 to 5 draw the floor panel with the previous score on the left and the counting
		// score on the right.
		if(phase == 3 || phase == 4 || phase == 5)
		{
			graphics.setColor(13816530);
			graphics.fillRect(0, floorY, 240, floorHeight);
			graphics.setColor(16359737);
			graphics.fillRect(0, floorY + 1, 240, borderHeight + 2);
			graphics.setColor(14642688);
			graphics.drawLine(0, floorY, 240, floorY);
			graphics.drawLine(0, floorY + floorHeight, 240, floorY + floorHeight);
			graphics.setColor(0xffffff);
			graphics.drawLine(0, floorY + 1, 240, floorY + 1);
			graphics.drawLine(0, (floorY + floorHeight) - 1, 240, (floorY + floorHeight) - 1);
			GameState.resources.drawText(4, 1, graphics, GameState.resources.getString(72), 120, floorY + 3, 17);
			if(phase >= 3)
			{
				drawPercentLabel(graphics, 60, floorY + (floorHeight >> 1) + 1, preScore);
			}
			if(phase >= 4)
			{
				// A rising score draws the right-hand value in the larger text style at a raised
				// y; otherwise it is drawn like the left one.
				if(preScore >= currentScore)
				{
					drawPercentLabel(graphics, 180, floorY + (floorHeight >> 1) + 1, preScore + offset);
				} else
				{
					int pcY = floorY + (floorHeight >> 1) - (borderHeight >> 1) + 2;
					int tmpPreScore = preScore + offset;
					GameState.fontDigits.drawFrameSet(graphics, 0, 180, floorY + (floorHeight >> 1), 0, 0, 0);
					GameState.fontDigits.drawFrameSet(graphics, 3 + tmpPreScore / 10, 180, floorY + (floorHeight >> 1), 0, 0, 0);
					GameState.resources.drawText(4, 1, graphics, "" + (tmpPreScore > 0 ? tmpPreScore + 1 : 0) + "%", 180, pcY, 17);
				}
			}
			if(phase >= 5)
			{
				MessageBox.tick();
			}
			MessageBox.render(graphics);
			// During phase 3 the centre frame shows only when waitFrames is a multiple of three,
			// so it flashes while waiting.
			if(phase != 3 || waitFrames % 3 == 0)
			{
				GameState.fontSmall.currentPage = 0;
				GameState.fontSmall.drawFrameSet(graphics, 2, 120, floorY + (floorHeight >> 1), 0, 0, 0);
			}
			if(GameState.lastFrameMs % 800L > 400L)
			{
				GameState.resources.drawBlinkText(2, 1, graphics, GameState.resources.getString(153), 120, (floorY + floorHeight) - 1, 33);
			}
			// Particles run only once the count-up has moved offset above zero.
			if(offset > 0)
			{
				int spawnX = ((MathUtil.random.nextInt() & 0x7fffffff) % 1801 + 0 >> 2) + 150 + 1;
				int spawnY = ((MathUtil.random.nextInt() & 0x7fffffff) % 65 + 0 >> 1) + 32 + 1;
				spawnTimer++;
				for(int i = 0; i < 5; i++)
				{
					// A finished effect restarts at a random point only when more than four ticks
					// have passed since the last restart, with a one-in-four chance of the true
					// flag. spawnTimer is shared, so at most one effect restarts per tick.
					if(particles[i].finished && spawnTimer > 4)
					{
						particles[i].start(spawnX, spawnY, (MathUtil.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
						spawnTimer = 0;
					}
					particles[i].update();
				}

				// The clip is widened to the whole 240 by 298 area before the effects are drawn.
				graphics.setClip(0, 0, 240, 298);
				// On every seventh tick showEffect is called again for each of the five effects.
				if(++sparkFrame > 6)
				{
					sparkFrame = 0;
					for(int i = 0; i < 5; i++)
					{
						TrailEffect.showEffect(i);
					}

				}
				for(int i = 0; i < 5; i++)
				{
					particles[i].render(graphics);
				}

			}
		} else
		if(phase == 2)
		{
			// Phase 2 draws the backdrop and header a second time over the first, then the summary
			// and the message box.
			UiDrawer.drawBackdrop(graphics, GameState.difficultyLevel + 1);
			graphics.setColor(Palette.themeColors[GameState.difficultyLevel * 2]);
			graphics.fillRect(0, 0, 240, borderHeight + 6);
			GameState.resources.drawText(4, 0, graphics, GameState.resources.getString(71), 120, borderHeight + 6 >> 1, 3);
			GameView.drawSummary(graphics);
			if(GameState.lastFrameMs % 800L > 400L)
			{
				GameState.resources.drawBlinkText(2, 1, graphics, GameState.resources.getString(153), 120, 298 - MessageBox.getMaxHeight() - 1, 33);
			}
			MessageBox.tick();
			MessageBox.render(graphics);
		}
	}

	public final void handleInput()
	{
	}

	public final void enter2()
	{
		// 0: bars grow, 1: chart shown, 2: summary, 3: pause, 4: percentage count-up, 5: verdict
		phase = state;
		// phase copies state before the switch, so a transition made this tick is drawn from the
		// next render on.
		switch (phase)
		{
		case 0:
			// The step grows by one each tick, so barValue climbs 1, 3, 6, 10, …. result adds
			// realResult × animStep / maxValue, so it reaches the total at about the time the bars
			// finish.
			barValue += animStep;
			animStep++;
			result += (realResult * animStep) / maxValue;
			// Either counter reaching its target, or a key press, snaps both to their final values
			// and moves to phase 1.
			if(result >= realResult || barValue >= maxValue || KeyState.isPressed())
			{
				result = realResult;
				barValue = maxValue;
				state = 1;
				SoundPlayer2.playSound(24);
				KeyState.clear();
			}
		break;

		case 1:
			if(KeyState.isPressed() || TouchInput.isTapped(0, 0, 240, 298))
			{
				// applyResults decides whether the summary of phase 2 is shown or skipped straight
				// to phase 3.
				if(GameView.applyResults())
				{
					state = 2;
				} else
				{
					state = 3;
				}
				KeyState.clear();
				TouchInput.clear();
			}
		break;

		case 2:
			if(KeyState.isPressed() || TouchInput.isTapped(0, 0, 240, 298))
			{
				MessageBox.reset();
				state = 3;
				KeyState.clear();
				TouchInput.clear();
			}
		break;

		case 3:
			// waitFrames starts at 0 from update, so without input phase 3 lasts until it passes
			// 10, about a dozen ticks.
			if(waitFrames > 10 || KeyState.isPressed() || TouchInput.isTapped(0, 0, 240, 298))
			{
				SoundPlayer2.playSound(12);
				state = 4;
				// heightHint is reused as progress from 0 to 3000 for the count-up.
				GameState.heightHint = 0;
				waitFrames = 0;
				KeyState.clear();
				TouchInput.clear();
			} else
			{
				waitFrames++;
			}
		break;

		case 4:
			// Leaves when the count has reached currentScore or on input, forcing offset to the
			// full difference.
			if(preScore + offset == currentScore || KeyState.isPressed() || TouchInput.isTapped(0, 0, 240, 298))
			{
				offset = currentScore - preScore;
				state = 5;
				waitFrames = 0;
				KeyState.clear();
				TouchInput.clear();
			} else
			{
				waitFrames++;
				// offset is progress × difference / 3000: heightHint 1500 with a difference of 14
				// gives 7. heightHint grows by startTimeMs each tick and is capped at 3000, where
				// offset equals the difference.
				offset = (GameState.heightHint * (currentScore - preScore)) / 3000;
				GameState.heightHint += GameState.startTimeMs;
				if(GameState.heightHint > 3000)
				{
					GameState.heightHint = 3000;
				}
			}
		break;

		case 5:
			// Phase 4 zeroed waitFrames, so this block runs once, on the first tick of phase 5.
			if(waitFrames == 0)
			{
				// The sound comes from the score in bands of 20, clamped to 0 to 4: 75 gives 74 /
				// 20 = 3 and sound 10.
				int result = (currentScore - 1) / 20;
				if(result < 0)
				{
					result = 0;
				} else
				if(result > 4)
				{
					result = 4;
				}
				SoundPlayer2.playSound(7 + result);
				resultIndex = GameView.pickMessage(preScore, currentScore);
				if(MessageBox.isHidden())
				{
					MessageBox.showMessage(2, GameState.resources.getString(resultIndex));
				} else
				{
					MessageBox.showText(GameState.resources.getString(resultIndex));
				}
				// The icon follows the change: up by more than 10 gives 1, up 1 to 10 gives 2,
				// down more than 5 gives 5, down 1 to 5 gives 4, unchanged gives 3.
				if(currentScore - preScore > 10)
				{
					MessageBox.setIconIndex(1);
				} else
				if(currentScore - preScore > 0)
				{
					MessageBox.setIconIndex(2);
				} else
				if(preScore - currentScore > 5)
				{
					MessageBox.setIconIndex(5);
				} else
				if(preScore - currentScore > 0)
				{
					MessageBox.setIconIndex(4);
				} else
				{
					MessageBox.setIconIndex(3);
				}
				waitFrames++;
			}
			if(KeyState.isPressed() || TouchInput.isTapped(0, 0, 240, 298))
			{
				// Input saves the buffer, including the record appended in update, and leaves the
				// screen.
				SaveData.saveOrLoad(true);
				Engine.app.goToNextScreen(true);
				KeyState.clear();
				TouchInput.clear();
			}
		break;
		}
	}

	private int barValue;
	private int animStep;
	private int barHeight;
	private int barWidth;
	private int fullBarWidth;
	private int barGap;
	private int barX;
	private int barY;
	private int floorY;
	private int floorHeight;
	private int barScore;
	private int maxValue;
	private int realResult;
	private int finalResult;
	private int unitScale;
	private int result;
	private int waitFrames;
	private int preScore;
	private int currentScore;
	/**
	 * How far the right-hand value has counted up from preScore.
	 */
	private int offset;
	private int sparkFrame;
	private int spawnTimer;
	private int resultIndex;
	private int borderHeight;
	private int labelHeight;
	private int barOffsetY;
	/**
	 * Snapshot of state taken at the start of enter2, which render reads.
	 */
	private int phase;
	private int state;
	private String barLabels[];
	private TrailEffect particles[];
}
