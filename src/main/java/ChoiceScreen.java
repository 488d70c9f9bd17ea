import javax.microedition.lcdui.Graphics;

/**
 * Choice screen - shows intro delay then button options.
 */
public final class ChoiceScreen extends GameScene {

	public int selectedIndex;     // 0 or 1 - which option is highlighted
	public static int stage;            // 0 = waiting, 1 = showing buttons
	public static int selectedOption;   // Final result: 0 or 1
	public static long frameCount;      // Frame counter for timing

	// String resource IDs
	public static int optionKeyA;
	public static int optionKeyB;
	public static int optionKeyC;
	public static int blockHeight;      // Total height of option box
	public static int itemSpacing;      // Height per menu item

	public ChoiceScreen() {
		super(16);
	}

	@Override
	public void exit() {
		// Restores the soft key offset that becomes -3, -5 when stage 1 starts.
		SoftKeys.setOffset(-5, -5);
		KeyInput.clearKeys();
	}

	@Override
	public void render(Graphics gfx) {
		DebugGrid.logDebug(this.stateId, "updateGfx(gfx)");

		// Black background
		gfx.setColor(0);
		gfx.fillRect(0, 0, 240, 298);

		if (stage == 0) {
			// Stage 0: waiting / intro display
			int centerY = (298 - blockHeight) / 2;
			gfx.setColor(16750848);  // Orange color
			// This height equals blockHeight, or is one more when 298 - blockHeight is odd.
			gfx.fillRect(0, centerY, 240, 298 - centerY * 2);
			gfx.setColor(0);
			gfx.drawLine(0, centerY + 1, 240, centerY + 1);
			gfx.drawLine(0, 298 - centerY - 2, 240, 298 - centerY - 2);

			// Show intro text
			Globals.resources.drawItem(
				2, 1, gfx,
				Globals.resources.getString(146),
				120, 149,
				210, 298 - centerY * 2, 0, true);

			// The intro timer counts rendered frames, not calls to enter2.
			frameCount++;
			// Returning here skips SoftKeys.render, so no soft keys show during the intro.
			return;
		} else {
			// Stage 1: show selection boxes
			int centerY = (298 - blockHeight) / 2;
			gfx.setColor(16750848);  // Orange color
			gfx.fillRect(0, centerY, 240, blockHeight);
			gfx.setColor(0);
			gfx.drawLine(0, centerY + 1, 240, centerY + 1);
			gfx.drawLine(0, centerY + blockHeight - 2, 240, centerY + blockHeight - 2);

			// Title text
			int y = centerY + itemSpacing;
			Globals.resources.drawItem(
				2, 1, gfx,
				Globals.resources.getString(optionKeyA),
				120, y + itemSpacing,
				240, blockHeight / 3, 0, true);
			y += itemSpacing * 2;

			// Selected box highlight
			gfx.setColor(6710886);
			// Option 0 is highlighted from two pixels above its text; option 1 from one spacing
			// lower.
			int highlightOffset = -1;
			if (selectedIndex == 1) {
				highlightOffset = itemSpacing - 1;
			}
			gfx.fillRect(0, y + highlightOffset - 1, 240, itemSpacing - 4);

			// Option 0
			Globals.resources.drawItem(
				2, 3, gfx,
				Globals.resources.getString(optionKeyB),
				120, y, 17);
			y += itemSpacing;

			// Option 1
			Globals.resources.drawItem(
				2, 3, gfx,
				Globals.resources.getString(optionKeyC),
				120, y, 17);

			// Tap areas
			if (TouchInput.isTapped(0, y - itemSpacing - 2, 240, itemSpacing - 4)) {
				TouchInput.clear();
				// Tapping the highlighted row confirms through key 13. Tapping the other row only
				// moves the highlight.
				if (selectedIndex == 0) {
					KeyInput.keys[13] = true;
				} else {
					selectedIndex = 0;
				}
			}
			if (TouchInput.isTapped(0, y - 2, 240, itemSpacing - 4)) {
				TouchInput.clear();
				if (selectedIndex == 1) {
					KeyInput.keys[13] = true;
				} else {
					selectedIndex = 1;
				}
			}
		}
		SoftKeys.render(gfx);
	}

	@Override
	public void update() {
		// Resets every field, putting the screen back in stage 0 with option 0 highlighted.
		selectedOption = 0;
		selectedIndex = 0;
		frameCount = 0L;
		stage = 0;
		optionKeyA = 148;
		optionKeyB = 149;
		optionKeyC = 150;
		int lineHeight = 2 + Globals.resources.getFontHeight(2);
		// A 12-pixel font gives lines of 14, a spacing of 21 and a block of 126.
		itemSpacing = lineHeight + lineHeight / 2;
		blockHeight = 2 * itemSpacing + 6 * lineHeight;
	}

	@Override
	public void reset() {}  // No-op

	public boolean isDone() {
		return false;
	}

	public void resume2() {}  // No-op

	public void enter2() {  // Input handling
		if (stage == 0) {
			// Stage 0: wait for timer, then transition to stage 1
			if (frameCount * 1000L / 15L > 4000L) {
				stage = 1;
				SoftKeys.setOffset(-3, -5);
				return;
			}
		} else {
			// Stage 1: handle button and item selection
			if (KeyInput.keys[5] || KeyInput.keys[13] || KeyInput.keys[6]) {
				KeyInput.clearKeys();
				if (selectedIndex == 1) {
					selectedOption = 1;
				} else {
					selectedOption = 0;
				}
				DebugGrid.logDebug(this.stateId, "Selected option = " + selectedOption);
				// Option 1 turns sound effects off and option 0 turns them on, before scene 4
				// follows.
				if (selectedIndex == 1) {
					Globals.sfxEnabled = false;
				} else {
					Globals.sfxEnabled = true;
				}
				GameApp.app.switchTo(4, true, false);
			}
			// Toggle selected index
			if (KeyInput.keys[1] || KeyInput.keys[10] || KeyInput.keys[2] || KeyInput.keys[16]) {
				selectedIndex = (selectedIndex + 1) % 2;
				KeyInput.clearKeys();
			}
		}
	}

	public void pause() {}  // No-op
}
