/*
 * Runs a symbol-memory minigame as a scene whose phase is the number in Globals.score. enter2
 * advances the phase once per tick by copying Globals.nextScreenId, and render draws whichever
 * phase is current. update returns the scene to phase 0, where render loads the symbol font and
 * sounds; handleInput releases them. Each round builds a grid of symbol indices and a bar of
 * candidate symbols (phase 4), slides them in (5), takes one pick per cell (6, 7), shows the
 * result (8, 9) and slides out (10) before the next round. A countdown runs in every phase but 2
 * and ends the game through phase 2.
 */
import javax.microedition.lcdui.Graphics;

public final class BrickGameState extends GameScene
{
	private BitmapFont font;
	private int cursor;
	private int timer;
	private int colorBase;
	private int offset;
	private int maxOffset;
	private int margin;
	private int rows;
	private int cols;
	private int[] symbols = new int[6];
	private int count;
	private int[] grid = new int[0x0C];
	private int selected;
	private int progress;
	private int frame;
	private int cellWidth;
	private int cellHeight;

	public BrickGameState() {
		super(26);
	}

	public final void update()
        {
		// 240 is the full slide distance: phase 5 halves offset down to 1 and phase 10 doubles it
		// back, so starting here puts the rows and the symbol bar a screen width off to the sides.
		maxOffset = 240;
		margin = 10;

		QuizScorer.startRound();

		offset = maxOffset;
		cellWidth = 26;
		cellHeight = 26;
		frame = 0;

		// nextScreenId is cleared too, because enter2 copies it into score on every tick and would
		// otherwise restore an old phase.
		Globals.score = 0;
		Globals.nextScreenId = 0;

		timer = GameView.timerFull;
	}

	public final boolean isDone() {
		return false;
	}

	/**
	 * Pairs with phase 0 of render: it drops the font, releases resource 0x14 it came from and
	 * passes SoundPlayer2.play the same thirteen ids that were preloaded.
	 */
	public final void handleInput() {
		font = null;

		Globals.resources.release(0x14);

		SoundPlayer2.play(2);
		SoundPlayer2.play(5);
		SoundPlayer2.play(3);
		SoundPlayer2.play(4);
		SoundPlayer2.play(6);
		SoundPlayer2.play(13);
		SoundPlayer2.play(18);
		SoundPlayer2.play(15);
		SoundPlayer2.play(17);
		SoundPlayer2.play(19);
		SoundPlayer2.play(23);
		SoundPlayer2.play(21);
		SoundPlayer2.play(14);
	}

	public final void resume2()
        {
		InputHandler.setKeys(-1, -5);
	}

	public final void exit()
        {
	}

	public final void render(Graphics g)
        {
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		int i4 = 0;
		int i5 = 0;

		// With 26-pixel cells, item_h is (26 + 4) >> 1 = 15, half the bar height; half_size_area
		// is 26 for two rows; screen_position is ((135 - 15) >> 1) - 3 = 57, because the shift
		// binds after the subtraction.
		int item_h = (cellHeight + 4) >> 1;
		int half_size_area = rows * cellHeight >> 1;
		int screen_position = (135 - item_h >> 1) - 3;

		// Phases 6 to 9 also outline both grids.
		boolean flag = (Globals.score == 6) || (Globals.score == 7) || (Globals.score == 8) || (Globals.score == 9);

		UiDrawer.drawTitleBar(g, Globals.resources.getString(0x0A));

		if (Globals.score == 0x17) {
			QuizScorer.startRound();

			Countdown.reset();

			GameView.setStage(3, 1);

			return;
		}

		Countdown.draw(g);

		// frame grows by 25 per call, so the font loads on the second call, the sounds on the
		// third and the stage changes on the fifth, at frame 100.
		if (Globals.score == 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 298);
			if (frame == 25) {
				font = (BitmapFont)Globals.resources.getFont(0x14);
				font.prepareAll();
			}

			if (frame == 50) {
				SoundPlayer2.preload(2);
				SoundPlayer2.preload(5);
				SoundPlayer2.preload(3);
				SoundPlayer2.preload(4);
				SoundPlayer2.preload(6);
				SoundPlayer2.preload(13);
				SoundPlayer2.preload(18);
				SoundPlayer2.preload(15);
				SoundPlayer2.preload(17);
				SoundPlayer2.preload(19);
				SoundPlayer2.preload(23);
				SoundPlayer2.preload(21);
				SoundPlayer2.preload(14);
			}

			if (frame == 100) {
				GameView.setStage(3, 1);
			}

			ProgressBar.drawProgress(g, frame);

			frame += 25;
		} else if ((Globals.score == 3) || (Globals.score == 2) || (Globals.score == 1)) {
			if (Globals.score == 2) {
				UiDrawer.drawCenterFrame(g);
			} else if (Globals.score == 1) {
				GameView.drawQuestion(g, false);
			} else
				GameView.drawTimer(g, GameView.timerRemaining);
		}
		else {
			g.setColor(UiDrawer.barColor);
			g.fillRect(0, 162 - item_h - margin, 240, cellHeight + 4);

			// For two rows the pattern top is 57 + 27 - 26 - 10 = 48; k centres the columns on the
			// 240-pixel width, e.g. 120 - 78 / 2 = 81 for three columns.
			int j = screen_position + 27 - half_size_area - margin;

			int k = 120 - (cols * cellWidth >> 1);

			if (flag) {
				g.setColor(UiDrawer.barColor);
				g.drawRect(k - 1, j - 1, cols * cellWidth + 1, rows * cellHeight + 1);
			}

			// pattern to memorize; even and odd rows slide in from opposite sides
			for (int n = 0; n < rows; n++) {
				int i4n = k;
				// Even rows shift by 1 - offset and odd rows by offset - 1, so both sit exactly in
				// place once offset reaches 1.
				int i5n = ((n & 0x1) == 0) ? 1 - offset : offset - 1;

				for (int i6 = 0; i6 < cols; i6++) {
					// grid holds indices into symbols, and i1 walks the cells in row-major order,
					// the same order the answer grid and phase 7 use.
					font.drawFrameSet(g, symbols[grid[(i1++)]], i4n + i5n, j, 0, 0, 0);

					i4n += cellWidth;
				}
				j += cellHeight;
			}

			int i6 = 162 - item_h + 2 - margin;

			// Centres count cells with 2-pixel gaps: four symbols span 4 * 26 + 3 * 2 = 110
			// pixels, starting at 120 - 55 = 65; the bar then slides with offset in phases 4, 5
			// and 10.
			int i3n = 120 - (count * cellWidth + (count - 1) * 2 >> 1);

			if ((Globals.score == 5) || (Globals.score == 4)) {
				i3n++;

				i3n -= offset;
			} else if (Globals.score == 10) {
				i3n--;

				i3n += offset;
			}
			int i4n = i3n;
			// selectable symbols bar
			for (int n = 0; n < count; n++) {
				if ((n == selected) && (Globals.score != 10) && (Globals.score != 5)) {
					g.setColor(4124462);
					g.fillRect(i4n - 2, i6 - 2, cellWidth + 4, cellHeight + 4);
					UiDrawer.drawHitButton(Globals.fontSmall, g, 0, i4n + (cellWidth >> 1), i6 + cellHeight + 2 + 10, 0, -1, 8);

					UiDrawer.drawHitButton(Globals.fontSmall, g, 1, i4n + (cellWidth >> 1), i6 - 2 - 10, 0, 1, 8);
				}

				font.drawFrameSet(g, symbols[n], i4n, i6, 0, 0, 0);

				// A tap selects that symbol and sets key 0x0D, the flag phase 6 of enter2 reads as
				// confirm.
				if (TouchInput.isTapped(i4n - 2, i6 - 2, cellWidth + 4, cellHeight + 4))
				{
					TouchInput.clear();

					selected = n;

					KeyState.pressed[0x0D] = true;
				}

				i4n += cellWidth + 2;
			}

                        if ((Globals.score != 0x0A) && (Globals.score != 5))
			{
				UiDrawer.drawHitButton(Globals.fontSmall, g, 2, 231, 162 - margin, -1, 0, 8);

				UiDrawer.drawHitButton(Globals.fontSmall, g, 3, 9, 162 - margin, 1, 0, 8);
			}

			int n = 0;

			// For two rows this is 162 + 15 + 57 - 26 - 10 + 5 = 203, below the symbol bar.
			i4n = 162 + item_h + screen_position - half_size_area - margin + 5;

			j = 120 - (cols * cellWidth >> 1);

			if (flag) {
				g.setColor(UiDrawer.barColor);
				g.drawRect(j - 1, i4n - 1, cols * cellWidth + 1, rows * cellHeight + 1);
			}

			// player's answer grid: entered symbols, the current "?" cell, then empty cells
			for (int i5n = 0; i5n < rows; i5n++) {
				i6 = j;
				int i3nn = ((i5n & 0x1) == 0) ? 1 - offset : offset - 1;

				for (i4 = 0; i4 < cols; i4++) {
					// Cells before progress were matched in phase 7 and show the pattern's symbol;
					// the cell at progress is the one asked; later cells form a checkerboard by
					// the parity of column xor row.
					if (n < progress) {
						font.drawFrameSet(g, symbols[grid[n]], i6 + i3nn, i4n, 0, 0, 0);
					}
					else if (n == progress) {
						g.setColor(4124462);
						g.fillRect(i6 + i3nn, i4n, cellWidth, cellHeight);

						Globals.resources.drawLabel(3, 0, g, "?", i6 + (cellWidth >> 1) + i3nn, i4n + (cellHeight >> 1), 3);
					}
					else {
						if (((i4 ^ i5n) & 0x1) != 0)
							g.setColor(14145495);
						else
							g.setColor(12040119);
						g.fillRect(i6 + i3nn, i4n, cellWidth, cellHeight);
					}
					n++;

					i6 += cellWidth;
				}

				i4n += cellHeight;
			}

			i4n += cellHeight;

			Globals.resources.drawLabel(2, 1, g, Globals.resources.getString(0xAB), 120, i4n - 2, 3);
		}

		if (Globals.score > 1) {
			QuizScorer.paint(g);
		}

		// Phase 8 follows applyAnswer(true) and phase 9 follows applyAnswer(false).
		if (Globals.score == 8)
			UiDrawer.drawOptionsPanel(g, true);
		else if (Globals.score == 9)
			UiDrawer.drawOptionsPanel(g, false);
	}

	public final void enter2()
        {
		// Phase changes chosen on the previous tick take effect here, so a handler that sets
		// nextScreenId only changes the phase on the next call.
		Globals.score = Globals.nextScreenId;

		// When the countdown reports true the scene jumps to phase 2 at once, with timer cleared
		// so that phase waits from zero.
		if (Globals.score != 2) {
			if (Countdown.update()) {
				Globals.nextScreenId = 2;
				Globals.score = 2;

				timer = 0;

				InputHandler.setKeys(-5, -5);

				QuizScorer.saveLevel();
			}

			QuizScorer.tickTimer();
		}

		switch (Globals.score) {
                case 1:
                    if (GameView.exitScreen()) {
                        Globals.nextScreenId = 3;
                    }
                    break;
                case 2:
                    // Phase 2 waits 1500 ms or any input, then ends the game in gameMode 0 or
                    // switches to scene 25.
                    timer = (int) (timer + Globals.deltaTime);
                    if (timer < 1500 && !KeyState.hasInput()) {
                        break;
                    }
                    if (Globals.gameMode == 0) {
                        Engine.controller.endGame(true);
                        break;
                    }
                    Engine.controller.switchState(25, true, true);
                    break;
                case 3:
                    if (GameView.updateTimer()) {
                        Globals.nextScreenId = 4;
                    }
                    break;
                case 4:
                    // build a new round: grid size and symbol set depend on the level
                    int i = ((QuizScorer.currentLevel << 12) / 21557);
                    int j = i + 1;
                    int k = j / 3;
                    if (k < 5) {
                        rows = 2;
                        cols = (k + 1);
                        count = (k + 2);
                    } else if (k < 7) {
                        rows = 3;
                        cols = (k - 2);
                        count = 6;
                    }

                    // i1 % 3 picks one of three symbol ranges and the coin flip one of two pairs
                    // for each; cursor is the first value and colorBase the range length.
                    int i1 = i + (i < 2 ? 0 : 1 + (i - 1 >> 4));
                    k = i1 % 3;

                    if (MathUtil.randomRange(0, 1) != 0) {
                        if (k == 0) {
                            cursor = 0;
                            colorBase = 16;
                        } else if (k == 1) {
                            cursor = 124;
                            colorBase = 22;
                        } else {
                            cursor = 101;
                            colorBase = 23;
                        }
                    } else if (k == 0) {
                        cursor = 16;
                        colorBase = 31;
                    } else if (k == 1) {
                        cursor = 73;
                        colorBase = 28;
                    } else {
                        cursor = 47;
                        colorBase = 26;
                    }
                    // Each symbol takes one random value from its own stride of width colorBase /
                    // count, starting at random l and wrapping modulo colorBase; for colorBase 16
                    // and count 4 with l = 14, the first stride yields 14, 15, 0 or 1.
                    k = colorBase / count;
                    int l = MathUtil.randomRange(0, colorBase - 1);
                    for (int i2 = 0; i2 < count; i2++) {
                        symbols[i2] = (cursor + (l + MathUtil.randomRange(0, k - 1)) % colorBase);

                        l += k;
                        // retry on duplicate symbol
                        for (int i4 = 0; i4 < i2; i4++) {
                            if (symbols[i4] == symbols[i2]) {
                                // Stepping i2 and l back makes the outer loop redraw the same slot
                                // from the same stride.
                                i2--;
                                l -= k;
                                break;
                            }
                        }
                    }
                    int i3 = cols * rows;
                    for (int i2 = 0; i2 < i3; i2++) {
                        grid[i2] = -1;
                    }
                    // Placing each symbol index once in its own stride of width i3 / count puts
                    // every symbol in the grid at least once; cells still -1 get random symbols.
                    k = i3 / count;
                    l = MathUtil.randomRange(0, i3 - 1);
                    for (int i5 = 0; i5 < count; i5++) {
                        grid[((l + MathUtil.randomRange(0, k - 1)) % i3)] = i5;
                        l += k;
                    }
                    for (int i2 = 0; i2 < i3; i2++) {
                        if (grid[i2] < 0) {
                            grid[i2] = MathUtil.randomRange(0, count - 1);
                        }
                    }
                    // Swaps only exchange cells, so every symbol placed above stays in the grid.
                    for (int i2 = 0; i2 < i3; i2++) {
                        if (MathUtil.randomRange(0, 1) != 0) {
                            k = MathUtil.randomRange(1, i3 - 1);
                            l = grid[k];
                            grid[k] = grid[i2];
                            grid[i2] = l;
                        }
                    }

                    selected = 0;
                    progress = 0;

                    Globals.nextScreenId = 5;
                    break;
                case 5:
                    // Halving 240 gives 120, 60, 30, 15, 7, 3, 1, so the slide-in takes seven
                    // ticks; the answer timer is cleared when play starts.
                    if (offset == 1) {
                        QuizScorer.timeCounterMillis = 0;

                        Globals.nextScreenId = 6;
                    } else {
                        offset >>= 1;
                    }

                    break;
                case 7:
                    // selected and grid cells are both indices into symbols; a wrong pick ends the
                    // round without advancing progress.
                    if (grid[progress] != selected) {
                        QuizScorer.applyAnswer(false);

                        Globals.nextScreenId = 9;
                    } else if (++progress >= cols * rows) {
                        QuizScorer.applyAnswer(true);

                        Globals.nextScreenId = 8;
                    } else {
                        Globals.nextScreenId = 6;

                        SoundPlayer2.trigger(19);
                    }

                    break;
                case 9:
                case 0x08:
                    if (GameView.updateAnswerDelay()) {
                        Globals.nextScreenId = 0x0A;
                    }
                    break;
                case 10:
                    // Doubling from 1 first reaches 256; it is clamped to 240 so the next round
                    // slides in from the same distance update set.
                    if (offset >= maxOffset) {
                        offset = maxOffset;

                        Globals.nextScreenId = 4;
                    } else {
                        offset <<= 1;
                    }

                    break;
                case 6:
                    if (KeyState.hasInput()) {
                        int keySound = -1;

                        // Keys 4 and 0x0E move right, 3 and 0x0C move left, wrapping at both ends;
                        // 5 and 0x0D confirm.
                        if ((KeyState.pressed[4]) || (KeyState.pressed[0x0E])) {
                            keySound = 19;
                            if (++selected >= count) {
                                selected = 0;
                            }

                        }
                        else if ((KeyState.pressed[3]) || (KeyState.pressed[0x0C])) {
                            keySound = 19;
                            if (--selected < 0) {
                                selected = (count - 1);
                            }

                        }
                        else if ((KeyState.pressed[5]) || (KeyState.pressed[0x0D])) {
                            Globals.nextScreenId = 7;
                        }

                        // While Globals.paused is set, keys 0x12 and 0x13 score the grid wrong or
                        // right without checking cells.
                        if (Globals.paused) {
                            if (KeyState.pressed[0x12]) {
                                QuizScorer.applyAnswer(false);

                                Globals.nextScreenId = 9;
                            }

                            if (KeyState.pressed[0x13]) {
                                QuizScorer.applyAnswer(true);

                                Globals.nextScreenId = 8;
                            }

                        }

                        if ((Countdown.limitSeconds - Countdown.elapsedMillis / 1000 > 15) && (keySound == 23)
                                && (!KeyState.pressed[6]) && (!KeyState.pressed[7])) {
                            SoundPlayer2.trigger(keySound);
                        }
                    }

                    break;
		}

		KeyState.update();
	}

	public final void reset() {
		// Only phases above 2 leave for scene 22; during loading, the question intro or the end
		// phase the scene stays.
		InputHandler.setKeys(-5, -5);
		if (Globals.score > 2)
			Engine.controller.switchState(22, false, false);
	}
}
