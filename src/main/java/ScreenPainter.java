/*
 * Static drawing helpers for menu and level screens, mostly laid out for a 240-pixel-wide area
 * through GameState.assets and GameState.mainCanvas. drawButtonSprite also feeds input by turning
 * touches into KeyState flags. Shared state ties calls together: the header methods store the
 * themed headerColor and accentColor, drawGraph leaves its axis ends in rightEdge and bottomEdge,
 * and drawStatusPanel loads the backdrop sprite once and reuses it.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenPainter
{
	/**
	 * Set only when worldIndex is not 5, so world 5 reuses whatever colours the previous header
	 * call left.
	 */
	public static int headerColor;
	public static int accentColor;
	public static int rightEdge;
	public static int bottomEdge;
	public static Sprite backdrop;
	
	public static void drawButtonSprite(Sprite sprite, Graphics graphics, int frame, int x, int y, int pressedDx, int pressedDy, int pressedMask)
	{
		// As GameState.pauseTimeMs changes, the masked bits toggle and the sprite jumps by the
		// pressed offset, giving a pulsing button.
		if ((GameState.pauseTimeMs & pressedMask) != 0L)
			sprite.draw(graphics, frame, x + pressedDx, y + pressedDy, 0, 0, 0);
		else
			sprite.draw(graphics, frame, x, y, 0, 0, 0);
			
		// Each frame has its own touch area relative to the drawn position; frame 2 at (200, 100)
		// tests an area from (197, 86) spanning 40 by 28 and sets key 4. Other frame numbers set
		// no key.
		switch (frame)
		{
			case 0:
			if (Keys.isPressed(x - 13, y - 12, 28, 14))
				KeyState.keys[1] = true;
			return;
	
			case 1:
			if (Keys.isPressed(x - 13, y - 3, 28, 14))
				KeyState.keys[2] = true;
			return;
	
			case 2:
			if (Keys.isPressed(x - 3, y - 14, 40, 28))
				KeyState.keys[4] = true;
			break;
	
			case 3:
			if (Keys.isPressed(x - 36, y - 14, 40, 28))
				KeyState.keys[3] = true;
			return;
		}
	}
	
	public static boolean drawConfirmBox(Graphics graphics, int flags)
	{
		// The panel is 99 pixels for the description box plus five font-2 lines; with a height of
		// 14 that is 169, giving panelTop (238 - 169) / 2 = 34.
		int panelHeight = 99 + GameState.assets.getHeight(2) * 5;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 378);
		int panelTop = (238 - panelHeight) / 2;
		graphics.setColor(0xff9900);
		graphics.fillRect(0, panelTop, 240, panelHeight);
		graphics.setColor(0);
		graphics.drawLine(0, panelTop + 1, 240, panelTop + 1);
		graphics.drawLine(0, (panelTop + panelHeight) - 2, 240, (panelTop + panelHeight) - 2);
		
		// The prompt shows while the remainder is 5, 6 or 7, so it blinks on for 3 steps out of
		// every 8.
		if (GameState.pauseTimeMs % 8L > 4L)
		{
			String prompt = null;
			prompt = GameState.assets.getString(178);
			GameState.assets.drawText(2, 3, graphics, prompt, 120, (panelTop + panelHeight) + 1, 17);
		}
		
		int cursorY = panelTop + GameState.assets.getHeight(2);
		GameState.assets.drawText(2, 1, graphics, GameState.assets.getString(49 + GameState.worldIndex), 120, cursorY, 17);
		cursorY += GameState.assets.getHeight(2) + 2;
		GameState.assets.drawText(4, 1, graphics, GameState.assets.getString(GameState.worldIndex * 3 + GameState.levelIndex), 120, cursorY, 17);
		cursorY += GameState.assets.getHeight(2) + 2;
		// Two consecutive strings per level are joined from a table with three slots per level:
		// world 1 level 2 is flat level 5, which uses strings 145 and 146.
		String startDate = GameState.assets.getString(130 + (GameState.worldIndex * 3 + GameState.levelIndex) * 3);
		String endDate = startDate + GameState.assets.getString(130 + (GameState.worldIndex * 3 + GameState.levelIndex) * 3 + 1);
		int prevAlign = GameState.assets.getOffset(2);
		int lineHeight = GameState.assets.getHeight(2);
		// Font 2's offset is set to half a line for the description and restored on both return
		// paths, so later text is unaffected.
		GameState.assets.setOffset(2, lineHeight >> 1);
		int result = GameState.assets.drawTextBox(2, 1, graphics, endDate, 120, cursorY + 49, 240, 99, flags, true);
		if (result > 0)
		{
			GameState.assets.setOffset(2, prevAlign);
			return true;
		} else
		{
			GameState.assets.setOffset(2, prevAlign);
			return false;
		}
	}
	
	public static void drawHeaderBar(Graphics graphics, String title)
	{
	    if (GameState.worldIndex != 5)
	    {
	        GameState.mainCanvas.setTheme(GameState.worldIndex + 1);
	        GameState.fontTitle.frame = GameState.worldIndex + 1;
	        headerColor = ThemeColors.colors[GameState.worldIndex * 2];
	        accentColor = ThemeColors.colors[GameState.worldIndex * 2 + 1];
	    }
	    GameState.mainCanvas.drawBackdrop(graphics, 0x78, 0xbd, 3);
	    // The bar is twice font 3's width plus 6. The left block is 28 tall and the rest of the
	    // top strip is 16 tall, forming an L shape.
	    int barWidth = (GameState.assets.getWidth(3) << 1) + 6;
	    GameState.fontTitle.draw(graphics, 0, barWidth, 0, 0, 0, 0);
	    graphics.setColor(headerColor);
	    graphics.fillRect(0, 0, barWidth, 28);
	    graphics.fillRect(barWidth, 0, 240 - barWidth, 16);
	    GameState.assets.drawText(2, 0, graphics, GameState.assets.getString(74), barWidth >> 1, 3, 3);
	    // Minus binds tighter than shift, so the title's y is (16 - height) / 2, which centres it
	    // in the 16-pixel strip.
	    GameState.assets.drawText(4, 0, graphics, title, barWidth + 10 + 2, 16 - GameState.assets.getHeight(4) >> 1, 0);
	}
	
	/**
	 * Same as drawHeaderBar except that no backdrop is drawn first, so whatever is already on
	 * screen stays behind the bar.
	 */
	public static void drawTitleBar(Graphics graphics, String title)
	{
		int i = 0;
		if (GameState.worldIndex != 5)
		{
			GameState.mainCanvas.setTheme(GameState.worldIndex + 1);
			GameState.fontTitle.frame = GameState.worldIndex + 1;
			headerColor = ThemeColors.colors[GameState.worldIndex * 2];
			accentColor = ThemeColors.colors[GameState.worldIndex * 2 + 1];
		}
		int l = (GameState.assets.getWidth(3) << 1) + 6;
		GameState.fontTitle.draw(graphics, 0, l, 0, 0, 0, 0);
		graphics.setColor(headerColor);
		graphics.fillRect(0, 0, l, 28);
		graphics.fillRect(l, 0, 240 - l, 16);
		GameState.assets.drawText(2, 0, graphics, GameState.assets.getString(74), l >> 1, 3, 3);
		GameState.assets.drawText(4, 0, graphics, title, l + 10 + 2, 16 - GameState.assets.getHeight(4) >> 1, 0);
	}
	
	public static void drawMessageBox(Graphics graphics)
	{
		// The box extends the measured amount either side of x 120, and one font-3 height above
		// and below y 119.
		int i = GameState.assets.measureText(3, GameState.assets.getString(75), 240);
		graphics.setColor(0xffffff);
		graphics.fillRect(120 - i, 119 - GameState.assets.getHeight(3), (i << 1) - 1, (GameState.assets.getHeight(3) << 1) - 1);
		graphics.setColor(0);
		graphics.drawRect(120 - i, 119 - GameState.assets.getHeight(3), (i << 1) - 1, (GameState.assets.getHeight(3) << 1) - 1);
		GameState.assets.drawText(3, 2, graphics, GameState.assets.getString(75), 120, 119, 3);
		SoftKeys.setKeys(-5, -5);
	}
	
	public static void drawStatusPanel(Graphics graphics, boolean isExpanded)
	{
	    int y = 119;
	    // The sprite is fetched and loaded on first use only; later calls reuse the same sprite.
	    if (backdrop == null)
	    {
	        backdrop = (Sprite)GameState.assets.getResource(5);
	        backdrop.load();
	    }
	    if (isExpanded)
	    {
	        backdrop.draw(graphics, 1, 120, 100, 0, 0, 0);
	        int j;
	        // The count line appears when count is positive and an exact multiple of period, for
	        // example count 6 with period 3; k then sizes the white box at one line each for a
	        // non-default mode and for the count.
	        boolean flag = MenuState.count > 0 && (j = MenuState.count % MenuState.period) == 0;
	        int k = 0;
	        if (MenuState.currentMode != MenuState.defaultMode)
	            k++;
	        if (flag)
	            k++;
	        if (k > 0)
	        {
	            graphics.setColor(0xffffff);
	            y++;
	            graphics.fillRect(70, 120, 100, k * GameState.assets.getHeight(2) + 1);
	            graphics.setColor(0);
	            graphics.drawRect(70, 120, 99, k * GameState.assets.getHeight(2) + 1);
	            y++;
	            // Only modeA and modeB have text, so for another non-default mode the box still
	            // reserves a line, but any count line is drawn at y 121.
	            if (MenuState.currentMode == MenuState.modeA)
	            {
	                GameState.assets.drawText(2, 1, graphics, GameState.assets.getString(128), 120, 121, 17);
	                y = 121 + GameState.assets.getHeight(2);
	            } else
	            if (MenuState.currentMode == MenuState.modeB)
	            {
	                GameState.assets.drawText(2, 1, graphics, GameState.assets.getString(127), 120, 121, 17);
	                y = 121 + GameState.assets.getHeight(2);
	            }
	            if (flag)
	            {
	                String s = (new StringBuffer()).append("").append(MenuState.count).append(" ").append(GameState.assets.getString(129)).toString();
	                GameState.assets.drawText(2, 1, graphics, s, 120, y, 17);
	                return;
	            }
	        }
	    } else
	    {
	        backdrop.draw(graphics, 0, 120, 99, 0, 0, 0);
	    }
	}
	
	// Mixes the two colours with a weight that rises and falls over time.
	public static int blendColors(int colorA, int colorB)
	{
	    // The weight runs from 0 to 127 over every 1024 units of lastTimeMs and is folded into a
	    // triangle peaking at 64. The result swings from pure colorA to an even mix and back.
	    int weight = (int)((GameState.lastTimeMs >> 3) % 128L);
	    if (weight > 64)
	        weight = 128 - weight;
	    
	    // Addition binds tighter than the shift, so each channel is (a * (128 - weight) + b *
	    // weight) / 128; with weight 28, red 255 against 0 gives 255 * 100 >> 7 = 199.
	    int r = (((colorA & 0xff0000) >> 16) * (128 - weight) + ((colorB & 0xff0000) >> 16) * weight >> 7) << 16;
	    int g = (((colorA & 0xff00) >> 8) * (128 - weight) + ((colorB & 0xff00) >> 8) * weight >> 7) << 8;
		int b = ((colorA & 0xff) >> 0) * (128 - weight) + ((colorB & 0xff) >> 0) * weight >> 7;
        return r | g | b;
	}
	
	public static void drawModeInfo(Graphics graphics)
	{
		// Modes 1, 2 and 4 pick title frames 11, 12 and 13; any other mode draws frame 0.
		int i = 0;
		if (GameState.assets.mode == 1)
			i = 11;
		if (GameState.assets.mode == 2)
			i = 12;
		if (GameState.assets.mode == 4)
			i = 13;
		GameState.mainCanvas.setTheme(1);
		GameState.mainCanvas.drawBackdrop(graphics, 0x78, 0xbd, 3);
		GameState.fontLarge.draw(graphics, i, 0, 0, 0, 0, 0);
		DateTime.refresh();
		GameState.assets.drawText(2, 3, graphics, DateTime.dateText, 236, 45, 10);
	}
	
	public static void drawFrame(Graphics graphics, int i)
	{
		GameState.mainCanvas.setTheme(i);
		GameState.mainCanvas.drawBackdrop(graphics, 0x78, 0xbd, 3);
	}
	
	public static void drawFilledBox(Graphics graphics, int x, int y, int width, int height)
	{
		graphics.setColor(0xeeffff);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(0x33cccc);
		// drawRect covers width + 1 pixels, so the outline spans x + 1 to x + width - 2, leaving a
		// one-pixel margin inside the fill.
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
	}
	
	public static void drawResultDialog(Graphics g, String s, String s1, String s2)
	{
		drawFilledBox(g, 40, 40, 160, 158);
		GameState.assets.drawTextAlt(4, 3, g, s, 120, 92, Graphics.TOP | Graphics.HCENTER);
		GameState.assets.drawText(2, 1, g, s1, 43, 194, Graphics.BOTTOM | Graphics.LEFT);
		GameState.assets.drawText(2, 1, g, s2, 196, 194, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	public static void drawGraph(Graphics graphics, int x, int y, int width, int height, boolean showXLabels, boolean showYLabels, int xLabelCount, int yLabelCount, int xPadding, int yPadding, boolean showLines, int startX, int labelSetMode, String titleX, String titleY)
	{
	    // y is the baseline and the plot grows upward, so bottomEdge is the top end of the y axis;
	    // both edges include the padding beyond the plot.
	    rightEdge = x + width + xPadding;
	    bottomEdge = y - height - yPadding;
	    if (showLines)
	    {
	        graphics.setColor(0xffffff);
	        graphics.fillRect(x, y - height - 2, width + 3, height + 2);
	        graphics.setColor(0xace5ff);
	        // Spacing uses integer width / xLabelCount, so with width 200 and 7 labels the step is
	        // 28 and the last line falls at x + 197.
	        for (int j = 0; j <= xLabelCount; j++)
	            graphics.drawLine(x + 1 + width / xLabelCount * j, y - 1, x + 1 + width / xLabelCount * j, (y - height) - 1);
	
	        for (int k = 0; k <= yLabelCount; k++)
	        {
	            graphics.setColor(0xace5ff);
	            graphics.drawLine(x + 1, (y - 1) - height / yLabelCount * k, x + width, (y - 1) - height / yLabelCount * k);
	            graphics.setColor(0);
	            // Zero-length lines plot single black dots at every grid intersection.
	            for (int l = 0; l <= xLabelCount; l++)
	                graphics.drawLine(x + 1 + width / xLabelCount * l, (y - 1) - height / yLabelCount * k, x + 1 + width / xLabelCount * l, (y - 1) - height / yLabelCount * k);
	
	        }
	
	    }
	    graphics.setColor(0);
	    graphics.drawLine(x - 1, y + 1, x - 1, bottomEdge);
	    graphics.drawLine(x - 1, y + 1, rightEdge, y + 1);
	    // These short strokes draw small arrowheads at the right end of the x axis and the top of
	    // the y axis.
	    graphics.drawLine(rightEdge - 1, y, rightEdge - 1, y + 2);
	    graphics.drawLine(rightEdge - 2, y - 1, rightEdge - 2, y + 3);
	    graphics.drawLine(x - 2, bottomEdge + 1, x, bottomEdge + 1);
	    graphics.drawLine(x - 3, bottomEdge + 2, x + 1, bottomEdge + 2);
	    graphics.setColor(0x8ea3c0);
	    if (showXLabels)
	    {
	        for (int i1 = 0; i1 <= xLabelCount; i1++)
	        {
	            graphics.fillRect(x + 1 + i1 * (width / xLabelCount), y + 3, 1, 2);
	            // A negative startX keeps the ticks but draws no numbers.
	            if (startX >= 0)
	                GameState.assets.drawNumber(2, 1, graphics, startX + i1, x + 1 + i1 * (width / xLabelCount), y + 6, 17);
	        }
	
	        GameState.assets.drawText(4, 1, graphics, titleX, rightEdge + 1, y + 1, 6);
	    }
	    if (showYLabels)
	    {
	        for (int j1 = 0; j1 <= yLabelCount; j1++)
	        {
	            graphics.fillRect(x - 4, (y - 1) - j1 * (height / yLabelCount), 2, 1);
	            // Row 0 at the origin gets no label. Mode 1 draws fontLarge frames counting down
	            // from 9, mode 2 draws the numbers 20, 40, 60 and so on, and other modes draw
	            // nothing.
	            if (j1 > 0)
	                if (labelSetMode == 1)
	                    GameState.fontLarge.draw(graphics, 10 - j1, (x - 4) - 1 - 7, (y - 1) - j1 * (height / yLabelCount), 0, 0, 0);
	                else
	                if (labelSetMode == 2)
	                    GameState.assets.drawNumber(2, 1, graphics, 20 + (j1 - 1) * 20, (x - 4) - 1, y - j1 * (height / yLabelCount), 10);
	        }
	
	        GameState.assets.drawText(4, 1, graphics, titleY, x - 1, bottomEdge - 1, 33);
	    }
	}
	
	public ScreenPainter()
	{
	}
}
