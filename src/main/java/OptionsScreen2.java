/*
 * Shows a timed notice first, then a two-item choice whose result sets GameState.soundEnabled
 * before switching to screen 4. In the notice phase, paint counts frames and update ends the phase
 * by converting that count to milliseconds. In phase 1, paint turns touches into selection changes
 * or a key-13 confirm, which update then acts on. Every field except selected is static, and load
 * sets them all again.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen2 extends GameScreen
{
    public int selected;
    public static int gap;
    public static int panelHeight;
    public static long elapsedTicks;
    public static int phase;
    public static int chosenOption;
    public static int titleKey;
    public static int item1Key;
    public static int item2Key;

    public OptionsScreen2()
    {
		super(16);
    }

    public void load()
    {
        chosenOption = 0;
        selected = 0;
        elapsedTicks = 0L;
        phase = 0;
        titleKey = 173;
        item1Key = 174;
        item2Key = 175;
        // Example: a font height of 14 gives lineHeight 16, gap 24 and panelHeight 2 * 24 + 7 * 16
        // = 160, centred at panelTop (238 - 160) / 2 = 39.
        int lineHeight = 2 + GameState.assets.getHeight(2);
        gap = lineHeight + lineHeight / 2;
        panelHeight = 2 * gap + 7 * lineHeight;
    }

    public boolean isOverlay()
    {
        return false;
    }

    public void onEnter()
    {
        SoftKeys.setKeys(-5, -5);
        KeyState.clear();
    }

    public void onExit()
    {
    }

    public void onResume()
    {
    }

    public void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 238);
        int panelTop;
        if(phase == 0)
        {
            panelTop = (238 - panelHeight) / 2;
            g.setColor(0xff9900);
            g.fillRect(0, panelTop, 240, 238 - 2 * panelTop);
            g.setColor(0);
            g.drawLine(0, panelTop + 1, 240, panelTop + 1);
            g.drawLine(0, (238 - panelTop) - 2, 240, (238 - panelTop) - 2);
            GameState.assets.drawTextBox(2, 1, g, GameState.assets.getString(171), 120, 119, 210, 238 - 2 * panelTop, 0, true);
            // The frame count advances here in paint, so the notice lasts as long as it takes
            // paint to run the required number of times.
            elapsedTicks++;
            return;
        }
        panelTop = (238 - panelHeight) / 2;
        g.setColor(0xff9900);
        g.fillRect(0, panelTop, 240, panelHeight);
        g.setColor(0);
        g.drawLine(0, panelTop + 1, 240, panelTop + 1);
        g.drawLine(0, (panelTop + panelHeight) - 2, 240, (panelTop + panelHeight) - 2);
        int cursorY = panelTop + gap;
        GameState.assets.drawTextBox(2, 1, g, GameState.assets.getString(titleKey), 120, cursorY + gap, 240, panelHeight / 3, 0, true);
        cursorY += 2 * gap;
        g.setColor(0x666666);
        // The highlight sits at cursorY - 2 for item 0 and at cursorY + gap - 2 for item 1,
        // matching the two touch areas tested below.
        int j = -1;
        if(selected == 1)
            j = gap - 1;
        g.fillRect(0, (cursorY + j) - 1, 240, gap - 4);
        GameState.assets.drawText(2, 3, g, GameState.assets.getString(item1Key), 120, cursorY, 17);
        cursorY += gap;
        GameState.assets.drawText(2, 3, g, GameState.assets.getString(item2Key), 120, cursorY, 17);
        // Touching the highlighted row confirms through key 13; touching the other row only
        // selects it.
        if(Keys.isPressed(0, cursorY - gap - 2, 240, gap - 4))
            if(selected == 0)
                KeyState.keys[13] = true;
            else
                selected = 0;
        // The key-13 test stops a confirm on the first row from also selecting the second row in
        // the same frame.
        if(Keys.isPressed(0, cursorY - 2, 240, gap - 4) && !KeyState.keys[13])
            if(selected == 1)
                KeyState.keys[13] = true;
            else
                selected = 1;
        SoftKeys.paint(g);
    }

    public void update()
    {
        if(phase == 0)
        {
            // Treats 12 frames as one second: 1000 * 49 / 12 = 4083, so the choice appears on
            // frame 49.
            if((1000L * elapsedTicks) / 12L > 4000L)
            {
                phase = 1;
                SoftKeys.setKeys(-3, -5);
            }
            return;
        }
        if(KeyState.keys[5] || KeyState.keys[13] || KeyState.keys[6])
        {
            KeyState.clear();
            if(selected == 1)
                chosenOption = 1;
            else
                chosenOption = 0;
            (new StringBuffer()).append("Selected option = ").append(chosenOption).toString();
            // Item 1 turns sound off and item 0 turns it on.
            if(selected == 1)
                GameState.soundEnabled = false;
            else
                GameState.soundEnabled = true;
            GameMidlet.manager.changeScreen(4, true, false);
        }
        if(KeyState.keys[1] || KeyState.keys[10] || KeyState.keys[2] || KeyState.keys[16])
        {
            selected = (selected + 1) % 2;
            KeyState.clear();
        }
    }
}
