/*
 * Shows a two-row options picker: the first row cycles through four entries, the second through
 * three values that belong to the current entry, and a wrapped hint for the chosen value fills the
 * lower area. init must run before paint or update, because it fills the label, hint and width
 * arrays that both of them index. update moves focus and indices from key presses and refreshes
 * the cached label widths. paint draws both rows, lets a pointer tap move focus, and keeps the
 * counter for the hint text. The value and hint for a pair both come from index menuIndex * 3 +
 * valueIndex.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Screen {

    public OptionsScreen() {
        super(35);
    }

    private String[] menuLabels;

    /**
     * Selected entry of the first row, kept in 0..3 by the wrap in update.
     */
    private int menuIndex = 0;

    private String[] valueLabels;

    /**
     * Position within the current entry's three values, 0..2; it is reset to 0 whenever menuIndex
     * changes.
     */
    private int valueIndex = 0;

    /**
     * Row that takes left/right input and is drawn with style 3: 0 for the entry row, 1 for the
     * value row.
     */
    private int focusRow = 0;

    private String title;

    private String[] valueHints;

    private int rowHeight;

    /**
     * Cached pixel widths of the shown entry label [0] and value label [1]; paint uses them for
     * the tap boxes and to place the left arrow.
     */
    private int[] valueWidths;

    /**
     * Passed into drawWrapped each frame; it grows by one while drawWrapped returns a positive
     * result and drops to 0 otherwise.
     */
    private int repeatCount;

    public Sprite arrowSprite;

    public final void init() {
        menuLabels = new String[4];
        menuLabels[0] = Game.assets.text(49);
        menuLabels[1] = Game.assets.text(50);
        menuLabels[2] = Game.assets.text(51);
        menuLabels[3] = Game.assets.text(52);
        // Twelve slots cover four entries times three values; the largest index used, 3 * 3 + 2 =
        // 11, is the last slot.
        valueLabels = new String[12];
        valueHints = new String[12];
        for (int i = 0; i < 12; i++) {
            valueLabels[i] = Game.assets.text(i + 0);
            // Each hint joins two consecutive texts starting at 130 + i * 3, so i = 2 uses texts
            // 136 and 137; the third text of each group of three is not read here.
            valueHints[i] = Game.assets.text((i * 3) + 130);
            StringBuffer sb = new StringBuffer();
            sb = sb.append(valueHints[i]);
            sb = sb.append(Game.assets.text((i * 3) + 130 + 1));
            valueHints[i] = sb.toString();
        }
        title = Game.assets.text(22);
        valueWidths = new int[2];
        valueWidths[0] = Game.assets.stringWidth(4, menuLabels[0]);
        valueWidths[1] = Game.assets.stringWidth(4, valueLabels[0]);
        rowHeight = Game.assets.fontHeight(4);
        SoftKeys.setKeys(-5, -2);
        Game.assets.load(6);
        arrowSprite = (Sprite) Game.assets.get(6);
        arrowSprite.setAction(0, false);
    }

    public final boolean isBusy() {
        return false;
    }

    public final void enter() {
    }

    public final void leave() {
    }

    public final void paint(Graphics g) {
        Ui.drawFrame(g, 1);
        g.setColor(5328205);
        // The title band is rowHeight + 6 pixels tall, and the title is centred vertically in it
        // using half that height.
        g.fillRect(0, 0, 240, rowHeight + 6);
        Game.assets.drawString(4, 0, g, title, 120, rowHeight + 6 >> 1, 3);
        int y = rowHeight + 6 + rowHeight;
        Game.assets.drawString(4, 1, g, Game.assets.text(58), 30, y, 20);
        Game.assets.drawString(4, focusRow == 0 ? 3 : 1, g, menuLabels[menuIndex], 210, y, 24);
        // A tap on a value label moves focus to that row; the hit box extends valueWidths to the
        // left of the right-aligned anchor at x = 210.
        if (Pointer.hit(210 - valueWidths[0], y, valueWidths[0], rowHeight)) {
            focusRow = 0;
        }
        if (focusRow == 0) {
            // The left arrow sits 2 px left of the label's left edge and the right arrow 2 px
            // right of the anchor at 210, both centred on the row.
            Ui.drawButtonSprite(arrowSprite, g, 3, 210 - valueWidths[0] - 2, y + (rowHeight >> 1), -1, 0, 8);
            Ui.drawButtonSprite(arrowSprite, g, 2, 212, y + (rowHeight >> 1), 1, 0, 8);
        }
        y += rowHeight + (rowHeight >> 1);
        Game.assets.drawString(4, 1, g, Game.assets.text(57), 30, y, 20);
        Game.assets.drawString(4, focusRow == 1 ? 3 : 1, g, valueLabels[(menuIndex * 3) + valueIndex], 210, y, 24);
        if (Pointer.hit(210 - valueWidths[1], y, valueWidths[1], rowHeight)) {
            focusRow = 1;
        }
        if (focusRow == 1) {
            Ui.drawButtonSprite(arrowSprite, g, 3, 210 - valueWidths[1] - 2, y + (rowHeight >> 1), -1, 0, 8);
            Ui.drawButtonSprite(arrowSprite, g, 2, 212, y + (rowHeight >> 1), 1, 0, 8);
        }
        y += 2 * rowHeight;
        // 说明文字临时改用半个字高的行距，画完恢复
        int _oldRow = Game.assets.lineSpacing(2);
        int _oldH = Game.assets.fontHeight(2);
        Game.assets.setLineSpacing(2, _oldH >> 1);
        // The hint box runs from the current y to 10 px above y = 238, centred at x = 120 with
        // width 225; its vertical anchor is the middle of that span.
        if (Game.assets.drawWrapped(2, 1, g, valueHints[(menuIndex * 3) + valueIndex], 120, y + (238 - y - 10 >> 1), 225, 238 - y - 10, repeatCount, true) > 0) {
            repeatCount += 1;
        } else {
            repeatCount = 0;
        }
        Game.assets.setLineSpacing(2, _oldRow);
        SoftKeys.paint(g);
    }

    public final void update() {
        if (Keys.pressed[2] || Keys.pressed[1]) {
            // Keys 1 and 2 both toggle focus; with two rows, adding one and taking mod 2 switches
            // 0 to 1 and 1 to 0.
            focusRow++;
            focusRow %= 2;
            Keys.clear();
        }
        if (Keys.pressed[3]) {
            if (focusRow == 0) {
                // Stepping back from entry 0 wraps to 3; valueIndex returns to 0 so menuIndex * 3
                // + valueIndex stays inside the new entry's group of three.
                if (--menuIndex < 0) {
                    menuIndex = 3;
                }
                valueIndex = 0;
            } else if (--valueIndex < 0) {
                valueIndex = 2;
            }
            // Both widths are recomputed after any change so that the tap boxes and arrows in
            // paint follow the labels now shown.
            valueWidths[0] = Game.assets.textWidth(4, 3, menuLabels[menuIndex]);
            valueWidths[1] = Game.assets.textWidth(4, 3, valueLabels[(menuIndex * 3) + valueIndex]);
            Keys.clear();
        }
        if (Keys.pressed[4]) {
            if (focusRow == 0) {
                if (++menuIndex > 3) {
                    menuIndex = 0;
                }
                valueIndex = 0;
            } else if (++valueIndex > 2) {
                valueIndex = 0;
            }
            valueWidths[0] = Game.assets.textWidth(4, 3, menuLabels[menuIndex]);
            valueWidths[1] = Game.assets.textWidth(4, 3, valueLabels[(menuIndex * 3) + valueIndex]);
            Keys.clear();
        }
        if (Keys.pressed[7]) {
            // Key 7 leaves this screen for the menu.
            GameMidlet.instance.returnToMenu(true);
        }
    }

    public final void exit() {
    }
}
