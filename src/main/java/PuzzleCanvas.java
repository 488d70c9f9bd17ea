/*
 * Runs a timed puzzle round: a small grid of packed cells (group in the high nibble, direction
 * digit in the low nibble) is shown next to an indicator for one of four flip or rotation
 * transforms, and the player picks which of three boards is that transform of it. init steps a
 * state machine through GameState.nextState. In state 4 it builds the problem with generateBoard,
 * derives the correct answer with transformBoard, and builds two distinct wrong answers with
 * fillBoard. render loads assets over successive calls in state 0, then draws the boards and turns
 * taps into selections. The generation helpers share scratch fields such as loopIndex, swapTemp
 * and permutation, so no helper may run inside another helper's loop that still needs those
 * values.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleCanvas extends Panel
{
	/**
	 * Sprite sheet fetched at loading frame 40 and dropped in onHide. Before drawing a cell, its
	 * frame field is set to the cell's group and the cell's digit is passed to drawFrame.
	 */
	private Sprite sprites;

	/**
	 * Taken from Pacer.level each time a puzzle is built; it chooses the pattern course and sets
	 * how hard the wrong answers are.
	 */
	private int puzzleLevel;

	/**
	 * Value 0..3 used three ways: as the transformBoard mode that builds the answer, as the
	 * indicator image variant + 6, and to pick the key, hint and menu positions.
	 */
	private int variant;

	// 레벨에 맞게 생성된 문제 보드
	private int[] solution = new int[25];

	// 렌더링용 보드 (무작위 방향 + 정답)
	private int[] board = new int[25];

	// 오답 보드 1
	private int[] wrongBoard1 = new int[25];

	// 오답 보드 2
	private int[] wrongBoard2 = new int[25];

	// 격자 크기
	private int gridSize;

	/**
	 * Top-left corner of the problem board, copied from one keyX/keyY pair chosen by variant.
	 */
	private int originX;
	private int originY;
	private int drawX;
	private int drawY;
	/**
	 * Slot of the correct board among buttonX1..buttonX3. The choiceX2 and choiceX3 fields hold
	 * the wrong boards' slots, which are picked so the three never coincide.
	 */
	private int choiceX;
	private int choiceY;
	private int choiceX2;
	private int choiceY2;
	private int choiceX3;
	private int choiceY3;
	/**
	 * Centering offset for grids smaller than 4x4. render recomputes it on every call because
	 * bumpCell reuses this field as a cell index.
	 */
	private int gridOffset;
	private int digitTemp;
	/**
	 * Left edge of the highlighted slot; the up and down arrows are drawn two cells in from it.
	 */
	private int promptX;
	/**
	 * Top-left corner where the correct board is shown after an answer, in states 6 and 7.
	 */
	private int keypadX;
	private int keypadY;
	/**
	 * Time summed from GameState.frameDelta in state 2. layoutBoard seeds it from
	 * MenuScreen3.countdownStart, and the time-up path sets it to 0.
	 */
	private int elapsed;
	/**
	 * Index of the chosen pattern in MenuScreen3.rowData. It is kept apart from patternIndex
	 * because swapRegions overwrites patternIndex.
	 */
	private int puzzleId;
	/**
	 * Slot 0..2 holding the correct board, compared with the player's selection.
	 */
	private int choiceIndex;
	/**
	 * Loading step for state 0. It grows by 20 per render, so it hits exactly 20, 40, 60, 80 and
	 * 100.
	 */
	private int frame;
	private int centerX;
	private int cellSize;
	private int topY;
	private int buttonX1;
	private int buttonX2;
	private int buttonX3;
	private int bottomY;
	/**
	 * Problem-board origin for each variant.
	 */
	private int keyX1;
	private int keyY1;
	private int keyX2;
	private int keyY2;
	private int keyX3;
	private int keyY3;
	private int keyX4;
	private int keyY4;
	/**
	 * Correct-board origin for each variant, used after an answer.
	 */
	private int hintX1;
	private int hintY1;
	private int hintX2;
	private int hintY2;
	private int hintX3;
	private int hintY3;
	private int hintX4;
	private int hintY4;
	/**
	 * Highlight marker position for each variant while choosing.
	 */
	private int menuX1;
	private int menuY1;
	private int menuX2;
	private int menuY2;
	private int menuX3;
	private int menuY3;
	private int menuX4;
	private int menuY4;
	/**
	 * Scratch counters shared by every generation and drawing helper; each helper resets the ones
	 * it uses before its loop starts.
	 */
	private int loopIndex = 0;
	private int rowIndex = 0;
	private int swapTemp = 0;
	private int swapA = 0;
	private int patternIndex = 0;
	private int tableIndex = 0;
	// 그룹 순서 테이블 (셔플용)
	private int[] permutation = { 0, 1, 2, 3, 4 };

	/*
	 레벨/코스/확률 테이블
	 [0] = 시작 레벨
	 [1] = 코스
	 [2] = 확률 기본값
	 [3] = 레벨당 확률 감소
	 */
	private int[][] patternTable = { { 1, 0, 50, 3 }, { 11, 1, 42, 3 }, { 26, 2, 36, 2 }, { 41, 3, 30, 2 }, { 56, 4, 24, 2 }, { 71, 5, 18, 2 }, { 86, 6, 10, 1 }, { 101, 6, 0, 0 } };

	/**
	 * Picks a random pattern from the level's course, renames its groups at random, and stores it
	 * in board under a random transform. wrongBoard1 serves as the transform target, so this must
	 * run before fillBoard fills wrongBoard1. Once the course is found, the level parameter is
	 * overwritten with the course number.
	 */
	private void generateBoard(int[] board, int level)
	{
		// 이 레벨에 해당하는 코스 찾기
		tableIndex = 0;
		while (tableIndex < patternTable.length - 1)
		{
			// A row applies when the next row's start level exceeds level + 1. For example, level
			// 9 gives course 0 (11 > 10), while level 10 fails that test and the next row gives
			// course 1.
			if (patternTable[tableIndex + 1][0] > level + 1)
			{
				level = patternTable[tableIndex][1];
				break;
			}
			++tableIndex;
		}

		// 코스 범위에서 무작위 패턴 선택
		patternIndex = MathUtil.randomRange(MenuScreen3.trailerBytes[level], MenuScreen3.trailerBytes[level + 1] - 1);
		// The pattern is kept in puzzleId because patternIndex is scratch for swapRegions.
		puzzleId = patternIndex;

		// 패턴 길이로 격자 크기 결정
		switch (MenuScreen3.rowData[patternIndex].length)
		{
		// Pattern lengths must be 4, 9 or 16; any other length leaves gridSize at the previous
		// puzzle's value.
		case 4:
		{
			gridSize = 2;
			break;
		}
		case 9:
		{
			gridSize = 3;
			break;
		}
		case 16:
		{
			gridSize = 4;
			break;
		}
		}

		// 그룹 코드 테이블 초기화
		loopIndex = 0;
		while (loopIndex < 5)
		{
			permutation[loopIndex] = loopIndex;
			++loopIndex;
		}

		// 그룹 교환
		loopIndex = 0;
		while (loopIndex < 5)
		{
			// Each slot is swapped with a random slot, so permutation stays an ordering of 0..4
			// and distinct groups stay distinct.
			swapTemp = MathUtil.randomRange(0, 4);
			swapA = permutation[loopIndex];
			permutation[loopIndex] = permutation[swapTemp];
			permutation[swapTemp] = swapA;
			++loopIndex;
		}

		// 격자 채우기
		loopIndex = 0;
		while (loopIndex < gridSize * gridSize)
		{
			// Each cell keeps its digit and has its group renamed through permutation. For
			// example, stored group 1 with permutation[1] = 3 becomes packCell(3, digit).
			board[loopIndex] = packCell(permutation[getGroup(MenuScreen3.rowData[puzzleId][loopIndex])], getDigit(MenuScreen3.rowData[puzzleId][loopIndex]));
			++loopIndex;
		}

		// 격자 변환
		transformBoard(board, wrongBoard1, gridSize, MathUtil.randomRange(0, 3));

		// 격자 재복사
		loopIndex = 0;
		// The transform was written to wrongBoard1 because rotateBoard cannot work in place;
		// copying it back leaves the final problem in board.
		while (loopIndex < gridSize * gridSize)
		{
			board[loopIndex] = wrongBoard1[loopIndex];
			++loopIndex;
		}
	}

	/**
	 * Copies src into dst, then applies mode; the combined modes 2 and 3 rotate first. Any mode
	 * outside 0..3, such as the 4 that scrambleBoard can pass, leaves a plain copy. Modes 2 and 3
	 * rebuild dst from src, so the two arrays must be different.
	 */
	private void transformBoard(int[] src, int[] dst, int size, int mode)
	{
		// 격자 작업용 복사
		loopIndex = 0;
		while (loopIndex < size * size)
		{
			dst[loopIndex] = src[loopIndex];
			++loopIndex;
		}

		// 변환 계산
		switch (mode)
		{
		// 상하 반전
		case 0:
		{
			flipColumns(dst, size);
			break;
		}
		// 좌우 반전
		case 1:
		{
			flipRows(dst, size);
			break;
		}
		// 회전 후 좌우 반전
		case 2:
		{
			// The rotation reads only src and overwrites every cell of the copy made above.
			rotateBoard(src, dst, size);
			flipRows(dst, size);
			break;
		}
		// 회전 후 상하 반전
		case 3:
		{
			rotateBoard(src, dst, size);
			flipColumns(dst, size);
			break;
		}
		}
	}

	/**
	 * Builds in work a board that differs from board and, when reference is non-null, also from
	 * reference. It first makes up to three tries using group swaps or random transforms. A valid
	 * try is kept with probability (100 - maxOps)%; otherwise it bumps one digit of a fresh copy,
	 * or two below level 10, until the result is valid.
	 */
	private void fillBoard(int[] board, int[] work, int[] reference, int size, int level)
	{

		// 레벨별 확률 값
		int maxOps = 0;

		// 레벨/코스/확률 테이블 검색
		tableIndex = 0;
		while (tableIndex < patternTable.length - 1)
		{
			if (patternTable[tableIndex + 1][0] > level + 1)
			{
				// 레벨과 코스 테이블에서 확률 값 가져오기
				maxOps = patternTable[tableIndex][2] - (level - patternTable[tableIndex][0]) * patternTable[tableIndex][3];
				break;
			}
			++tableIndex;
		}

		// 사용된 그룹 표시 초기화
		loopIndex = 0;
		while (loopIndex < 5)
		{
			permutation[loopIndex] = -1;
			++loopIndex;
		}

		// 보드에 있는 그룹 표시
		loopIndex = 0;
		while (loopIndex < size * size)
		{
			permutation[getGroup(board[loopIndex])] = getGroup(board[loopIndex]);
			++loopIndex;
		}

		// 사용된 그룹 수 세기
		swapTemp = 0;
		loopIndex = 0;
		while (loopIndex < 5)
		{
			if (permutation[loopIndex] != -1)
				++swapTemp;
			++loopIndex;
		}

		// 영역 카운트 결정
		int groupCount = swapTemp;
		// 시도 횟수
		int n = 0;

		// At most three tries; the loop stops early as soon as work is valid.
		do
		{
			loopIndex = 0;

			// 격자 복사
			while (loopIndex < size * size)
			{
				work[loopIndex] = board[loopIndex];
				++loopIndex;
			}

			// With maxOps 15 the threshold is (100 - 15) / 2 = 42, so 58 of 100 rolls swap groups.
			// A single-group board always takes the transform branch, since it has nothing to
			// swap.
			if (groupCount != 1 && MathUtil.randomRange(0, 99) >= (100 - maxOps) / 2)
			{
				// 영역 교환
				swapRegions(work, size);
			}
			else
			{
				// 무작위 변환
				scrambleBoard(board, work, size);
			}
		}
		while (++n < 3 && !isValid(board, work, reference, size));

		// 다른 보드가 나왔으면 확률에 따라 그대로 사용
		if (isValid(board, work, reference, size) && MathUtil.randomRange(0, 99) >= maxOps)
			return;

		// Reached when no try was valid or when the roll fell below maxOps; with maxOps 15, a
		// valid try is replaced 15% of the time. This loop ends only when a bump yields a valid
		// board, so board needs at least one cell whose digit is not 5.
		do
		{
			// 격자 재복사
			loopIndex = 0;
			while (loopIndex < size * size)
			{
				work[loopIndex] = board[loopIndex];
				++loopIndex;
			}

			// 격자 조정 - 첫 번째 셀
			bumpCell(work, size);

			// 레벨 제한
			if (level < 10)
			{
				// 격자 조정 - 두 번째 셀
				bumpCell(work, size);
			}
		}
		while (!isValid(board, work, reference, size));
	}

	/**
	 * Mirrors left-right in place by reversing each row, then swaps digits 1 and 2 and digits 3
	 * and 4 so the arrows follow the mirror. In an odd-sized grid the middle column stays put
	 * because only size / 2 swaps are made per row.
	 */
	private void flipRows(int[] board, int size)
	{
		rowIndex = 0;

		// 격자 순서 교환
		while (rowIndex < size)
		{
			loopIndex = 0;

			// 격자 교환
			while (loopIndex < size / 2)
			{
				swapTemp = board[rowIndex * size + loopIndex];
				board[rowIndex * size + loopIndex] = board[rowIndex * size + size - loopIndex - 1];
				board[rowIndex * size + size - loopIndex - 1] = swapTemp;
				++loopIndex;
			}
			++rowIndex;
		}

		// 방향 값 좌우 대응
		loopIndex = 0;
		while (loopIndex < size * size)
		{
			switch (getDigit(board[loopIndex]))
			{
			case 0:
			{
				// Masking with 0xF0 keeps the group bits and clears the old digit before the new
				// one is ORed in; digit 0 is written back unchanged.
				board[loopIndex] = 0 | board[loopIndex] & 0xF0;
				break;
			}
			case 1:
			{
				board[loopIndex] = 2 | board[loopIndex] & 0xF0;
				break;
			}
			case 2:
			{
				board[loopIndex] = 1 | board[loopIndex] & 0xF0;
				break;
			}
			case 3:
			{
				board[loopIndex] = 4 | board[loopIndex] & 0xF0;
				break;
			}
			case 4:
			{
				board[loopIndex] = 3 | board[loopIndex] & 0xF0;
				break;
			}
			}
			++loopIndex;
		}
	}

	/**
	 * Flips top-bottom in place by swapping row r with row size - 1 - r in every column, then
	 * swaps digits 1 and 3 and digits 2 and 4. Digits 0 and 5 and all groups are left alone.
	 */
	private void flipColumns(int[] board, int size)
	{
		loopIndex = 0;

		while (loopIndex < size)
		{
			// 격자 열 교환
			rowIndex = 0;

			while (rowIndex < size / 2)
			{
				swapTemp = board[rowIndex * size + loopIndex];
				board[rowIndex * size + loopIndex] = board[(size - 1 - rowIndex) * size + loopIndex];
				board[(size - 1 - rowIndex) * size + loopIndex] = swapTemp;
				++rowIndex;
			}
			++loopIndex;
		}

		// 방향 값 상하 대응
		loopIndex = 0;
		while (loopIndex < size * size)
		{
			switch (getDigit(board[loopIndex]))
			{
			case 0:
			{
				board[loopIndex] = 0 | board[loopIndex] & 0xF0;
				break;
			}
			case 1:
			{
				board[loopIndex] = 3 | board[loopIndex] & 0xF0;
				break;
			}
			case 2:
			{
				board[loopIndex] = 4 | board[loopIndex] & 0xF0;
				break;
			}
			case 3:
			{
				board[loopIndex] = 1 | board[loopIndex] & 0xF0;
				break;
			}
			case 4:
			{
				board[loopIndex] = 2 | board[loopIndex] & 0xF0;
				break;
			}
			}
			++loopIndex;
		}
	}

	/**
	 * Writes a clockwise quarter turn of src into dst: the cell at row r, column c moves to row c,
	 * column size - 1 - r. For example, in a 3x3 grid index 0 lands at index 2. It then turns the
	 * directions too: 1→3, 3→4, 4→2, 2→1.
	 */
	private void rotateBoard(int[] src, int[] dst, int size)
	{
		rowIndex = 0;

		while (rowIndex < size)
		{
			loopIndex = 0;

			while (loopIndex < size)
			{
				// 시계 방향 90도 회전
				dst[loopIndex * size + size - 1 - rowIndex] = src[rowIndex * size + loopIndex];
				++loopIndex;
			}
			++rowIndex;
		}

		// 방향 값 회전 대응
		loopIndex = 0;
		while (loopIndex < size * size)
		{
			switch (getDigit(dst[loopIndex]))
			{
			case 0:
			{
				dst[loopIndex] = 0 | dst[loopIndex] & 0xF0;
				break;
			}
			case 1:
			{
				dst[loopIndex] = 3 | dst[loopIndex] & 0xF0;
				break;
			}
			case 2:
			{
				dst[loopIndex] = 1 | dst[loopIndex] & 0xF0;
				break;
			}
			case 3:
			{
				dst[loopIndex] = 4 | dst[loopIndex] & 0xF0;
				break;
			}
			case 4:
			{
				dst[loopIndex] = 2 | dst[loopIndex] & 0xF0;
				break;
			}
			}
			++loopIndex;
		}
	}

	/**
	 * True when every cell matches in both digit and group, except cells whose digit in the first
	 * argument is 5, which match anything. For example, board cell 0x15 counts as a match for
	 * other cell 0x32.
	 */
	private boolean isCompatible(int[] board, int[] other, int size)
	{
		loopIndex = 0;

		// 숫자 5 셀은 비교하지 않음
		while (loopIndex < size * size)
		{
			if ((getDigit(board[loopIndex]) != getDigit(other[loopIndex]) || getGroup(board[loopIndex]) != getGroup(other[loopIndex])) && getDigit(board[loopIndex]) != 5)
			{
				return false;
			}
			++loopIndex;
		}
		return true;
	}

	/**
	 * Group is stored in bits 4-7. Groups used here must be 0..4 because permutation is indexed by
	 * group.
	 */
	private static int getGroup(int cell)
	{
		return (cell & 0xF0) >> 4;
	}

	private static int getDigit(int cell)
	{
		return cell & 0xF;
	}

	/**
	 * Example: group 2 with digit 3 gives 0x23 = 35, and getGroup and getDigit recover 2 and 3.
	 * The digit must be below 16.
	 */
	private static int packCell(int group, int digit)
	{
		return group << 4 | digit;
	}

	/**
	 * Adds one to the digit of a random cell. Cells with digit 5 are skipped by scanning forward
	 * and wrapping to index 0, so the scan never ends if every cell is 5. A digit of 4 becomes 5,
	 * after which that cell is ignored in comparisons against this board.
	 */
	private void bumpCell(int[] board, int size)
	{
		// 무작위 셀 선택
		gridOffset = MathUtil.randomRange(0, size * size - 1);

		// 숫자 5 셀 건너뛰기
		while (getDigit(board[gridOffset]) == 5)
		{
			++gridOffset;
			if (gridOffset >= size * size)
			{
				gridOffset = 0;
			}
		}

		digitTemp = getDigit(board[gridOffset]);

		// 다음 값으로 (0~5 순환)
		if (++digitTemp >= 6)
		{
			digitTemp = 0;
		}
		board[gridOffset] = (board[gridOffset] & 0xF0) | digitTemp;
	}

	/**
	 * Exchanges two group codes present on the board, leaving digits and positions as they are.
	 * For example, every group-1 cell becomes group 3 and every group-3 cell becomes group 1.
	 * Groups missing from the board keep -1 in permutation, but no cell refers to them, so
	 * packCell never receives -1.
	 */
	private void swapRegions(int[] board, int size)
	{
		loopIndex = 0;

		// 그룹 초기화
		while (loopIndex < 5)
		{
			permutation[loopIndex] = -1;
			++loopIndex;
		}

		// 보드에 있는 그룹 표시
		loopIndex = 0;
		while (loopIndex < size * size)
		{
			permutation[getGroup(board[loopIndex])] = getGroup(board[loopIndex]);
			++loopIndex;
		}

		// 사용된 그룹 수 세기
		swapTemp = 0;
		loopIndex = 0;
		while (loopIndex < 5)
		{
			if (permutation[loopIndex] != -1)
				++swapTemp;
			++loopIndex;
		}

		if (swapTemp > 1)
		{

			// 무작위 그룹 두 개 선택
			swapA = MathUtil.randomRange(0, 4);
			// Draws again until it hits a present group; this ends because at least two groups are
			// present.
			while (permutation[swapA] == -1)
			{
				swapA = MathUtil.randomRange(0, 4);
			}

			patternIndex = MathUtil.randomRange(0, 4);
			while (permutation[patternIndex] == -1 || patternIndex == swapA)
			{
				patternIndex = MathUtil.randomRange(0, 4);
			}

			// 두 그룹 교환
			swapTemp = permutation[swapA];
			permutation[swapA] = permutation[patternIndex];
			permutation[patternIndex] = swapTemp;

			// 격자 재변환
			loopIndex = 0;
			while (loopIndex < gridSize * gridSize)
			{
				board[loopIndex] = packCell(permutation[getGroup(board[loopIndex])], getDigit(board[loopIndex]));
				++loopIndex;
			}
		}
	}

	/**
	 * Mode 4 matches no case in transformBoard, so that roll leaves work as an unchanged copy,
	 * which isValid then rejects.
	 */
	private void scrambleBoard(int[] board, int[] work, int size)
	{
		// 무작위 변환 (4이면 복사만)
		transformBoard(board, work, size, MathUtil.randomRange(0, 4));
	}

	/**
	 * True only when work differs from board and, if reference is given, also from reference. Each
	 * check passes board or reference first to isCompatible, so their digit-5 cells are ignored.
	 */
	private boolean isValid(int[] board, int[] work, int[] reference, int size)
	{
		int n = 0;

		// 보드와 다르고, 참조 보드가 있으면 그것과도 달라야 함
		if ((n = isCompatible(board, work, size) ? 0 : 1) != 0 && reference != null)
		{
			n = isCompatible(reference, work, size) ? 0 : 1;
		}
		return n != 0;
	}

	/**
	 * Draws the cells in row-major order, with index i at column i % gridSize and row i /
	 * gridSize. For example, index 5 in a 3x3 grid with 13-pixel cells lands at (left + 26, top +
	 * 13).
	 */
	private void drawBoard(Graphics graphics, int[] board, int left, int top)
	{
		loopIndex = 0;

		// 격자 그리기
		while (loopIndex < gridSize * gridSize)
		{
			// 그룹으로 프레임 선택
			sprites.frame = PuzzleCanvas.getGroup(board[loopIndex]);
			// 격자 위치 계산
			drawX = loopIndex % gridSize * cellSize + left;
			drawY = loopIndex / gridSize * cellSize + top;
			// 격자 출력
			sprites.drawFrame(graphics, PuzzleCanvas.getDigit(board[loopIndex]), drawX, drawY, 0, 0, 0);
			++loopIndex;
		}
	}

	public PuzzleCanvas()
	{
		super(27);
	}

	public final void onShow()
	{
		TouchButtons.setButtonCodes(-1, -5);
	}

	public final boolean isDone()
	{
		return false;
	}

	public final void onHide()
	{
		this.sprites = null;
		GameState.assetsDirty = true;
	}

	/**
	 * Returns to state 0 with frame 0, so the following renders replay the whole loading sequence,
	 * starting with the layout.
	 */
	public final void update()
	{
		frame = 0;
		GameState.state = 0;
		GameState.nextState = 0;
	}

	/**
	 * Draws by GameState.state: 0 runs the staged loading, 1, 2 and 3 use MenuScreen3 and
	 * HudPainter screens, and any other state draws the puzzle. State 23 instead resets Pacer and
	 * CountdownTimer and requests state 3.
	 */
	public final void render(Graphics graphics)
	{
		// 상태 확인
		if (GameState.state != 0)
		{
			HudPainter.drawHeaderBar(graphics, GameState.resources.getString(11));
			CountdownTimer.drawCountdown(graphics);
		}
		if (GameState.state == 23)
		{
			Pacer.reset();
			CountdownTimer.reset();
			MenuScreen3.setNextState(3, 1);
			return;
		}
		// 상태 검사 - 로딩 상태
		if (GameState.state == 0)
		{
			// 검은색
			graphics.setColor(0);
			// 캔버스 사각 그리기
			graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			// 프레임 검사 - 20
			if (frame == 20)
				layoutBoard();
			// The pattern data must be loaded before init's state 4 calls generateBoard, which
			// indexes trailerBytes and rowData. The layout at frame 20 likewise comes before any
			// board positions are used.
			if (frame == 40)
			{
				// 스프라이트 가져오기
				sprites = (Sprite) GameState.resources.getObject(28);
				// 스프라이트 데이터 초기화
				sprites.init();
				// 데이터 검사
				if (MenuScreen3.trailerBytes == null || MenuScreen3.rowData == null)
				{
					// 패턴 데이터 로드
					MenuScreen3.load((byte[]) GameState.resources.getObject(42));
				}
			}
			// 프레임 60 - 사운드 미리 로드
			if (frame == 60)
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
			if (frame == 80)
			{
				HudPainter.reloadLevelAssets();
			}
			// 100프레임 - 다음 상태로
			if (frame == 100)
				MenuScreen3.setNextState(3, 1);
			// 로딩 진행 표시
			LoadingOverlay.drawProgress(graphics, frame);
			// Frame 0 only draws the progress bar; each later step runs on the render after the
			// previous step.
			frame += 20;
		}
		// 상태 검사 - 플레이 상태
		else if (GameState.state != 3 && GameState.state != 2 && GameState.state != 1)
		{
			// 격자 크기별 중앙 정렬 오프셋
			switch (gridSize)
			{
			// A 4x4 grid fills the 52-pixel box. A 3x3 grid (39 pixels) is shifted 6 and a 2x2
			// grid (26 pixels) is shifted 13, which centers both.
			case 2:
			{
				gridOffset = cellSize;
				break;
			}
			case 3:
			{
				gridOffset = cellSize / 2;
				break;
			}
			case 4:
			{
				gridOffset = 0;
				break;
			}
			}

			// 문제 보드 그리기
			loopIndex = 0;
			while (loopIndex < gridSize * gridSize)
			{
				// The problem board is drawn from solution at the variant's key position.
				sprites.frame = PuzzleCanvas.getGroup(solution[loopIndex]);
				// 격자 좌표 계산
				drawX = loopIndex % gridSize * cellSize + originX + gridOffset;
				drawY = loopIndex / gridSize * cellSize + originY + gridOffset;
				sprites.drawFrame(graphics, PuzzleCanvas.getDigit(solution[loopIndex]), drawX, drawY, 0, 0, 0);
				++loopIndex;
			}
			drawX = centerX;
			drawY = topY;
			// 방향 표시 그리기
			sprites.drawFrame(graphics, variant + 6, drawX, drawY, 0, 0, 0);
			// While choosing, marker image 12 is drawn at the menu position that belongs to the
			// same variant as the key and hint pair init picked.
			if (GameState.state == 5)
			{
				switch (variant)
				{
				case 0:
				{
					drawX = menuX2;
					drawY = menuY2;
					break;
				}
				case 1:
				{
					drawX = menuX1;
					drawY = menuY1;
					break;
				}
				case 2:
				{
					drawX = menuX3;
					drawY = menuY3;
					break;
				}
				case 3:
				{
					drawX = menuX4;
					drawY = menuY4;
					break;
				}
				}
				sprites.frame = 3;
				sprites.drawFrame(graphics, 12, drawX, drawY, 0, 0, 0);
			}
			// 정답/오답 상태
			else if (GameState.state == 6 || GameState.state == 7)
			{
				// 정답 보드 그리기
				drawBoard(graphics, board, keypadX + gridOffset, keypadY + gridOffset);
			}
			// 선택지 영역 배경
			graphics.setColor(13625054);
			graphics.fillRect(0, bottomY - 2, GameState.screenWidth, cellSize * 4 + 4);
			// 첫 번째 선택지 터치
			if (TapRegion.hitTest(buttonX1, bottomY - 1, cellSize * 4 + 4, cellSize * 4 + 3))
			{
				// A tap inside a slot's box highlights that slot. If TapRegion.touchState is 2, it
				// also sets KeyState.pressed[13], which init's state 5 treats as a confirm. The
				// touch is then cleared.
				MenuScreen3.selectedIndex = 0;
				if (TapRegion.touchState == 2)
					KeyState.pressed[13] = true;
				TapRegion.clearTouch();
			}
			// 두 번째 선택지 터치
			if (TapRegion.hitTest(buttonX2, bottomY - 1, cellSize * 4 + 4, cellSize * 4 + 3))
			{
				MenuScreen3.selectedIndex = 1;
				if (TapRegion.touchState == 2)
					KeyState.pressed[13] = true;
				TapRegion.clearTouch();
			}
			// 세 번째 선택지 터치
			if (TapRegion.hitTest(buttonX3, bottomY - 1, cellSize * 4 + 4, cellSize * 4 + 3))
			{
				MenuScreen3.selectedIndex = 2;
				if (TapRegion.touchState == 2)
					KeyState.pressed[13] = true;
				TapRegion.clearTouch();
			}
			// 정답 보드
			drawBoard(graphics, board, choiceX + gridOffset, choiceY + gridOffset);
			// 오답 보드 1
			drawBoard(graphics, wrongBoard1, choiceX2 + gridOffset, choiceY2 + gridOffset);
			// 오답 보드 2
			drawBoard(graphics, wrongBoard2, choiceX3 + gridOffset, choiceY3 + gridOffset);
			// A centered label drawn above the choice strip, a sixteenth of the screen height plus
			// 5 pixels up.
			GameState.resources.drawText(2, 1, graphics, GameState.resources.getString(249), GameState.screenWidth / 2, bottomY - GameState.screenHeight / 16 - 5, 1);
			// 선택 위치 위아래 버튼 그리기
			drawX = promptX + cellSize * 2;
			drawY = bottomY;
			// The arrows sit above and below the highlighted slot, each offset by a thirty-second
			// of the screen height.
			HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 1, drawX, drawY - GameState.screenHeight / 32 - 2, 0, -2, 8);
			HudPainter.drawAndTouchButton(GameState.arrowSprite, graphics, 0, drawX, drawY + cellSize * 4 + GameState.screenHeight / 32 + 2, 0, 2, 8);
		}
		else if (GameState.state == 2)
		{
			HudPainter.drawLoadingBox(graphics);
		}
		else if (GameState.state == 1)
		{
			MenuScreen3.drawMain(graphics, false);
		}
		else
		{
			MenuScreen3.drawCounter(graphics, MenuScreen3.remainingTime);
		}
		if (GameState.state > 1)
		{
			Pacer.draw(graphics);
		}
		// 정답
		if (GameState.state == 6)
		{
			HudPainter.drawStatusOverlay(graphics, true);
			return;
		}
		// 오답
		if (GameState.state == 7)
		{
			HudPainter.drawStatusOverlay(graphics, false);
		}
	}

	/**
	 * Per-update state machine. It copies nextState into state, checks the countdown outside state
	 * 2, runs the current state's step, and then calls KeyState.clear() after the step has read
	 * the keys, including a press set by a tap in render.
	 */
	public final void init()
	{
		// 다음 상태 적용
		GameState.state = GameState.nextState;
		if (GameState.state != 2)
		{
			// 제한 시간 검사
			if (CountdownTimer.tick())
			{
				// When the timer reports expiry, the round switches to state 2 within this same
				// call and elapsed starts again from 0.
				GameState.nextState = 2;
				GameState.state = 2;
				elapsed = 0;
				TouchButtons.setButtonCodes(-5, -5);
				Pacer.saveState();
			}
			Pacer.advance();
		}
		switch (GameState.state)
		{
		case 1:
		{
			if (MenuScreen3.checkExit())
			{
				GameState.nextState = 3;
			}
			break;
		}
		case 2:
		{
			elapsed += GameState.frameDelta;
			// 1.5초 경과 또는 키 입력 시 종료
			if (elapsed < 1500 && !KeyState.anyPressed())
				break;
			if (GameState.gameMode == 0)
			{
				SceneManager.game.goBack(true);
				break;
			}
			SceneManager.game.switchTo(25, true, true);
			break;
		}
		case 3:
		{
			if (MenuScreen3.countdown())
			{
				GameState.nextState = 4;
			}
			break;
		}
		// 새 문제 생성
		case 4:
		{
			// Order matters here. generateBoard fills solution and uses wrongBoard1 as scratch.
			// transformBoard then derives the answer from solution using the same variant the
			// indicator shows. Only after that does fillBoard build the wrong boards from board.
			puzzleLevel = Pacer.level;
			// 방향 무작위 선택
			variant = MathUtil.randomRange(0, 3);
			// 이 레벨에 맞는 문제 보드 생성
			generateBoard(solution, puzzleLevel);
			switch (variant)
			{
			case 0:
			{
				originX = keyX2;
				originY = keyY2;
				keypadX = hintX2;
				keypadY = hintY2;
				break;
			}
			case 1:
			{
				originX = keyX1;
				originY = keyY1;
				keypadX = hintX1;
				keypadY = hintY1;
				break;
			}
			case 2:
			{
				originX = keyX3;
				originY = keyY3;
				keypadX = hintX3;
				keypadY = hintY3;
				break;
			}
			case 3:
			{
				originX = keyX4;
				originY = keyY4;
				keypadX = hintX4;
				keypadY = hintY4;
				break;
			}
			}
			// 정답 보드 = 문제 보드 변환
			transformBoard(solution, board, gridSize, variant);
			// 정답 위치 무작위 선택
			switch (MathUtil.randomRange(0, 2))
			{
			case 0:
			{
				choiceX = buttonX1;
				choiceIndex = 0;
				break;
			}
			case 1:
			{
				choiceX = buttonX2;
				choiceIndex = 1;
				break;
			}
			case 2:
			{
				choiceX = buttonX3;
				choiceIndex = 2;
				break;
			}
			}
			choiceY = bottomY;
			// 오답 보드 1 생성
			fillBoard(board, wrongBoard1, null, gridSize, puzzleLevel);
			// The wrong boards take the two free slots in order: an answer at buttonX1 leaves X2
			// and X3, an answer at buttonX2 leaves X1 and X3, and an answer at buttonX3 leaves X1
			// and X2.
			choiceX2 = buttonX1;
			if (choiceX2 == choiceX)
			{
				choiceX2 = buttonX2;
			}
			choiceY2 = bottomY;
			// 오답 보드 2 생성
			fillBoard(board, wrongBoard2, wrongBoard1, gridSize, puzzleLevel);
			choiceX3 = buttonX2;
			if (choiceX3 == choiceX || choiceX3 == choiceX2)
			{
				choiceX3 = buttonX3;
			}
			choiceY3 = bottomY;
			// The highlight starts on the middle slot, matching selectedIndex 1.
			promptX = buttonX2;
			MenuScreen3.selectedIndex = 1;
			Pacer.cursor = 0;
			GameState.nextState = 5;
			break;
		}
		// 선택 상태
		case 5:
		{
			if (KeyState.anyPressed())
			{
				// handleSelect moves MenuScreen3.selectedIndex across three slots, and promptX
				// follows so the arrows track the selection.
				MenuScreen3.handleSelect(MenuScreen3.leftKey, 3);
				switch (MenuScreen3.selectedIndex)
				{
				case 0:
				{
					promptX = buttonX1;
					break;
				}
				case 1:
				{
					promptX = buttonX2;
					break;
				}
				case 2:
				{
					promptX = buttonX3;
					break;
				}
				}
				// 확인 키 또는 터치 선택
				if (KeyState.pressed[5] || KeyState.pressed[13])
				{
					// The answer is right when the selection equals choiceIndex, the slot where
					// board was placed.
					if (MenuScreen3.checkSelected(choiceIndex))
					{
						// 정답
						GameState.nextState = 6;
					}
					else
					{
						// 오답
						GameState.nextState = 7;
					}
				}
			}
			break;
		}
		// 상태 - 정답/오답
		case 6:
		case 7:
		{
			// Once the result interval ends, state 4 builds a fresh puzzle at the current
			// Pacer.level.
			if (MenuScreen3.tickInterval())
			{
				// 다음 문제
				GameState.nextState = 4;
			}
			break;
		}
		}
		KeyState.clear();
	}

	public final void onExit()
	{
		// Switches to scene 22 only once play has moved past state 2; in earlier states nothing
		// happens.
		if (GameState.state > 2)
		{
			TouchButtons.setButtonCodes(-5, -5);
			SceneManager.game.switchTo(22, false, false);
		}
	}

	/**
	 * Computes every position from the screen size using 13-pixel cells. On a 240x320 screen the
	 * gap is (240 - 156) / 4 = 21, the slots start at 21, 94 and 167 and are 52 wide each, bottomY
	 * is 240 and topY is 110. It also resets Pacer, seeds elapsed and clears puzzleId.
	 */
	private void layoutBoard()
	{
		centerX = GameState.screenWidth / 2;
		cellSize = 13;
		topY = GameState.screenHeight / 3 + 4;
		// 선택지 x 위치
		buttonX1 = (GameState.screenWidth - cellSize * 4 * 3) / 4;
		buttonX2 = buttonX1 + cellSize * 4 + buttonX1;
		buttonX3 = buttonX2 + cellSize * 4 + buttonX1;
		// 선택지 y 위치
		bottomY = GameState.screenHeight * 3 / 4;
		// 방향별 문제 보드 위치
		keyX1 = centerX - cellSize * 4 - 5;
		keyY1 = topY - cellSize * 2;
		keyX2 = centerX - cellSize * 2;
		keyY2 = topY - cellSize * 4 - 5;
		keyX3 = centerX - cellSize * 4 - 4;
		keyY3 = topY + 4;
		keyX4 = keyX3;
		keyY4 = topY - cellSize * 4 - 4;
		// 방향별 정답 보드 위치
		hintX1 = centerX + 7;
		hintY1 = topY - cellSize * 2;
		hintX2 = centerX - cellSize * 2;
		hintY2 = topY + 7;
		hintX3 = centerX + 5;
		hintY3 = topY - cellSize * 4 - 5;
		hintX4 = hintX3;
		hintY4 = topY + 5;
		// 방향별 표시 위치
		menuX1 = centerX + 25;
		menuY1 = topY - 10;
		menuX2 = centerX - 5;
		menuY2 = topY + 20;
		menuX3 = centerX + 20;
		menuY3 = topY - 25;
		menuX4 = centerX + 20;
		menuY4 = topY + 15;
		Pacer.reset();
		elapsed = MenuScreen3.countdownStart;
		puzzleId = -1;
	}
}
