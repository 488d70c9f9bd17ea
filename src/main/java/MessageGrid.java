/*
 * Keeps a 20 by 20 grid of coloured cells sized from the current display, and paints each filled
 * cell plus an optional green-on-black message strip. logMessage separately prints category-tagged
 * lines to the console. reset must run before paint, since reset allocates the arrays that paint
 * reads.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MessageGrid
{
	private static int[] cellColors;
	private static boolean[] cellFilled;
	private static int cellWidth;
	private static int cellHeight;
	private static String message = null;

	public static final void reset()
	{
		cellColors = new int[20 * 20];
		cellFilled = new boolean[20 * 20];
		for (int i = 0; i < 20 * 20; i++)
		{
			cellColors[i] = 0xffffff;
			cellFilled[i] = false;
		}
	
		Displayable d = DisplayHolder.getCurrent();
		// Each cell leaves a 2-pixel gap inside a 2-pixel border; a 240-wide display gives 236 /
		// 20 - 2 = 9, so column 1 starts at 1 * 11 + 2 = 13.
		cellWidth = (d.getWidth() - 4) / 20 - 2;
		cellHeight = (d.getHeight() - 4) / 20 - 2;
	}

	public static final void logMessage(int i, String s, Exception e)
	{
		// A negative category skips the enabled check and is printed with the "???:" prefix.
		if (i >= 0 && !Debug.enabled[i])
			return;
		String s1;
		if (i >= 0 && i < Debug.names.length)
			s1 = (new StringBuffer()).append(Debug.names[i]).append(": ").append(s).toString();
		else
			s1 = (new StringBuffer()).append("???: ").append(s).toString();
		System.out.println(s1);
		if (e != null)
			e.printStackTrace();
	}

	public static final void clearMessage()
	{
		message = null;
	}

	public static final void paint(Graphics g)
	{
		for (int i = 0; i < 400; i++)
			if (cellFilled[i])
			{
				g.setColor(cellColors[i]);
				g.fillRect((i % 20) * (cellWidth + 2) + 2, (i / 20) * (cellHeight + 2) + 2, cellWidth, cellHeight);
			}

		if (message != null)
		{
			g.setClip(0, 0, 240, 238);
			g.setColor(0);
			g.fillRect(0, cellHeight + 1, 240, 23);
			g.setColor(0xff00);
			g.drawString(message, 5, cellHeight + 5, 0);
		}
	}

	public MessageGrid()
	{
	}
}
