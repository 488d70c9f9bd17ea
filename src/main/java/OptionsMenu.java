/*
 * Shows a browser over 12 text entries grouped into four tabs of three, plus a fifth page
 * (activeTab 4) with a single scrolling text. update builds the labels and detail strings and
 * measures the widths that render uses as tap areas. init turns keys into changes of focusArea,
 * activeTab and activeTabOption, and render draws the two selector rows with arrows on the focused
 * one and turns taps into focus changes. The entry shown is always activeTab * 3 +
 * activeTabOption.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsMenu extends Panel
{

    public OptionsMenu() { super(35); }

    public void update()
    {
        tabLabels = new String[4];
        tabLabels[0] = GameState.resources.getString(49);
        tabLabels[1] = GameState.resources.getString(50);
        tabLabels[2] = GameState.resources.getString(51);
        tabLabels[3] = GameState.resources.getString(52);
        itemNames = new String[12];
        itemDetails = new String[12];
        // Each entry's detail is four lines built from its seven-string block at 130 + i * 7:
        // string 0, then strings 1 and 3 joined, then 4 and 6 joined, then the shared string 214.
        for(int i = 0; i < 12; i++)
        {
            itemNames[i] = GameState.resources.getString(i + 0);
            String ability[] = new String[2];
            ability[0] = GameState.resources.getString(130 + i * 7 + 1);
            ability[1] = GameState.resources.getString(130 + i * 7 + 4);
            ability[0] = ability[0] + GameState.resources.getString(130 + i * 7 + 3);
            ability[1] = ability[1] + GameState.resources.getString(130 + i * 7 + 6);
            itemDetails[i] = GameState.resources.getString(130 + i * 7) + "\n" + ability[0] + "\n" + ability[1];
            itemDetails[i] = itemDetails[i] + "\n" + GameState.resources.getString(214);
        }

        title = GameState.resources.getString(22);
        labelWidths = new int[2];
        // These widths set the tap areas and arrow positions for the two rows in render, so they
        // must match the shown labels.
        labelWidths[0] = GameState.resources.setText(4, tabLabels[0]);
        labelWidths[1] = GameState.resources.setText(4, itemNames[0]);
        itemHeight = GameState.resources.setTextToOne(4);
        TouchButtons.setButtonCodes(-5, -2);
        GameState.resources.preload(6);
        arrow = (Sprite)GameState.resources.getObject(6);
        arrow.setFlag(0, false);
    }

    public boolean isDone() { return false; }

    public void onHide() { }

    public void onShow() { }

    public void render(Graphics g)
    {
        int y = 0;
        HudPainter.drawBackgroundFrame(g, 1);
        g.setColor(5328205);
        g.fillRect(0, 0, GameState.screenWidth, itemHeight + 6);
        GameState.resources.drawText(4, 0, g, title, GameState.screenWidth >> 1, 6 + itemHeight >> 1, 3);
        // Page 4 shows only string 355 with side arrows; the two selector rows are not drawn.
        if(activeTab == 4)
        {
            // scrollPos advances one step per frame while the call returns a positive value and
            // restarts at 0 otherwise.
            if(GameState.resources.drawWrappedText(2, 1, g, GameState.resources.getString(355), GameState.screenWidth >> 1, y + (GameState.screenHeight - y - 10 >> 1), GameState.screenWidth - 15, GameState.screenHeight - y - 10, scrollPos, true) > 0)
                scrollPos++;
            else
                scrollPos = 0;
            HudPainter.drawAndTouchButton(arrow, g, 3, 15, GameState.screenHeight >> 1, -1, 0, 8);
            HudPainter.drawAndTouchButton(arrow, g, 2, GameState.screenWidth - 15, GameState.screenHeight >> 1, 1, 0, 8);
            TouchButtons.paint(g);
            return;
        }
        // Rows follow the header bar: for itemHeight 16 the tab row is at 38, the entry row at 62
        // and the details start at 94.
        y += 6 + itemHeight + itemHeight;
        GameState.resources.drawText(4, 1, g, GameState.resources.getString(58), GameState.screenWidth >> 3, y, 20);
        // The focused row's value is drawn with style 3; the other row uses style 1.
        GameState.resources.drawText(4, focusArea != 0 ? 1 : 3, g, tabLabels[activeTab], GameState.screenWidth - (GameState.screenWidth >> 3), y, 24);
        // The tap area is the right-aligned label, ending one eighth of the width from the right
        // edge.
        if(TapRegion.hitTest(GameState.screenWidth - (GameState.screenWidth >> 3) - labelWidths[0], y, labelWidths[0], itemHeight))
        {
            TapRegion.clearTouch();
            focusArea = 0;
        }
        if(focusArea == 0)
        {
            HudPainter.drawAndTouchButton(arrow, g, 3, GameState.screenWidth - (GameState.screenWidth >> 3) - labelWidths[0] - 2, y + (itemHeight >> 1), -1, 0, 8);
            HudPainter.drawAndTouchButton(arrow, g, 2, GameState.screenWidth - (GameState.screenWidth >> 3) + 2, y + (itemHeight >> 1), 1, 0, 8);
        }
        y += itemHeight + (itemHeight >> 1);
        GameState.resources.drawText(4, 1, g, GameState.resources.getString(57), GameState.screenWidth >> 3, y, 20);
        GameState.resources.drawText(4, focusArea != 1 ? 1 : 3, g, itemNames[activeTab * 3 + activeTabOption], GameState.screenWidth - (GameState.screenWidth >> 3), y, 24);
        if(TapRegion.hitTest(GameState.screenWidth - (GameState.screenWidth >> 3) - labelWidths[1], y, labelWidths[1], itemHeight))
        {
            TapRegion.clearTouch();
            focusArea = 1;
        }
        if(focusArea == 1)
        {
            HudPainter.drawAndTouchButton(arrow, g, 3, GameState.screenWidth - (GameState.screenWidth >> 3) - labelWidths[1] - 2, y + (itemHeight >> 1), -1, 0, 8);
            HudPainter.drawAndTouchButton(arrow, g, 2, GameState.screenWidth - (GameState.screenWidth >> 3) + 2, y + (itemHeight >> 1), 1, 0, 8);
        }
        y += 2 * itemHeight;
        if(GameState.resources.drawWrappedText(2, 1, g, itemDetails[activeTab * 3 + activeTabOption], GameState.screenWidth >> 1, y + (GameState.screenHeight - y - 10 >> 1), GameState.screenWidth - 15, GameState.screenHeight - y - 10, scrollPos, true) > 0)
            scrollPos++;
        else
            scrollPos = 0;
        TouchButtons.paint(g);
    }

    public void init()
    {
        // Keys 1 and 2 switch focus between the tab row and the entry row.
        if(KeyState.pressed[2] || KeyState.pressed[1])
        {
            focusArea++;
            focusArea %= 2;
            KeyState.clear();
        }
        if(KeyState.pressed[3])
        {
            // Left from page 4 returns to tab 3. On the tab row it steps back a tab, wrapping from
            // 0 to page 4 and resetting the entry to 0; on the entry row it cycles 0 to 2.
            if(activeTab == 4)
                activeTab = 3;
            else
            if(focusArea == 0)
            {
                activeTab--;
                if(activeTab < 0)
                    activeTab = 4;
                activeTabOption = 0;
            } else
            {
                activeTabOption--;
                if(activeTabOption < 0)
                    activeTabOption = 2;
            }
            // Widths are measured again after each change, except on page 4, which has no rows.
            if(activeTab != 4)
            {
                labelWidths[0] = GameState.resources.setTextColored(4, 3, tabLabels[activeTab]);
                labelWidths[1] = GameState.resources.setTextColored(4, 3, itemNames[activeTab * 3 + activeTabOption]);
            }
            KeyState.clear();
        }
        if(KeyState.pressed[4])
        {
            // Right from page 4 wraps to tab 0; otherwise it mirrors the left-key branch.
            if(activeTab == 4)
                activeTab = 0;
            else
            if(focusArea == 0)
            {
                activeTab++;
                if(activeTab > 4)
                    activeTab = 0;
                activeTabOption = 0;
            } else
            {
                activeTabOption++;
                if(activeTabOption > 2)
                    activeTabOption = 0;
            }
            if(activeTab != 4)
            {
                labelWidths[0] = GameState.resources.setTextColored(4, 3, tabLabels[activeTab]);
                labelWidths[1] = GameState.resources.setTextColored(4, 3, itemNames[activeTab * 3 + activeTabOption]);
            }
            KeyState.clear();
        }
        // Key 7 leaves the menu.
        if(KeyState.pressed[7])
            SceneManager.game.goBack(true);
    }

    public void onExit() { }

    private int[] labelWidths;
    private int activeTabOption = 0;
    private int activeTab = 0;
    private int focusArea = 0;
    private String tabLabels[];
    private String itemNames[];
    private String itemDetails[];
    private String title;
    private int itemHeight;
    private int scrollPos;
    public Sprite arrow;
}
