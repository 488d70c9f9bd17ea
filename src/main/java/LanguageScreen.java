/*
 * Lets the player pick a language from IdTables.sequenceA, or skips the choice when one was saved
 * before or only one exists. update() prepares the state: it restores a saved choice, or computes
 * list sizes and loads the text pack of the first entry. render draws the list and turns taps into
 * selection changes or a confirm key. init reads keys, moves and clamps the selection, and on
 * confirm saves the code and flag, syncs storage and switches to scene 31. onHide loads the pack
 * of the final code.
 */
import javax.microedition.lcdui.Graphics;

public final class LanguageScreen extends Panel {
    private int selectedIndex;
    private int listHeight;
    private int rowHeight;
    private boolean confirmed;
    /**
     * Entry of sequenceA minus one, e.g. entry 3 gives code 2; this value is saved and passed to
     * loadPack.
     */
    private int languageCode;

    public LanguageScreen() {
        super(15);
    }

    public final void update() {
        this.confirmed = false;

        // A stored flag of 1 means a language was picked earlier, so the list is skipped and the
        // saved code restored.
        if (SaveData.readByte(SaveData.languageChosen) == 1) {
            this.languageCode = SaveData.readByte(SaveData.savedLanguage);

            // Finds the row whose entry maps back to the saved code; if none matches,
            // selectedIndex keeps its previous value.
            for (int languageIndex = 0; languageIndex < IdTables.sequenceA.length; ++languageIndex) {
                if (IdTables.sequenceA[languageIndex] - 1 == this.languageCode) {
                    this.selectedIndex = languageIndex;
                    break;
                }
            }

            this.confirmed = true;
        } else {
            TouchButtons.setButtonCodes(-3, -5);
            this.languageCode = IdTables.sequenceA[0] - 1;

            // With a single language there is nothing to choose, so it is confirmed at once.
            if (IdTables.sequenceA.length == 1) {
                this.languageCode = IdTables.sequenceA[0] - 1;
                this.confirmed = true;
            }

            this.rowHeight = GameState.resources.setTextToOne(2) + 2;
            // Holds n entries plus four rows: a top margin, the title, a gap and a bottom margin;
            // e.g. 3 languages with rowHeight 12 give 84 pixels.
            this.listHeight = (IdTables.sequenceA.length + 4) * this.rowHeight;
            GameState.resources.loadPack(this.languageCode);
        }
    }

    public final boolean isDone() {
        return false;
    }

    /**
     * Loads the text pack for the final code and sets both button codes back to -5.
     */
    public final void onHide() {
        GameState.resources.loadPack(this.languageCode);
        TouchButtons.setButtonCodes(-5, -5);
        KeyState.clear();
    }

    public final void onShow() {
    }

    public final void render(Graphics graphics) {
        int width = GameState.screenWidth;
        int height = GameState.screenHeight;

        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);

        if (!this.confirmed) {
            int top = (height - this.listHeight) / 2;
            graphics.setColor(0xFF9900);
            graphics.fillRect(0, top, width, this.listHeight);
            graphics.setColor(0);
            graphics.drawLine(0, top + 1, width, top + 1);
            graphics.drawLine(0, top + this.listHeight - 2, width, top + this.listHeight - 2);
            top += this.rowHeight;

            GameState.resources.drawWrappedText(2, 1, graphics, GameState.resources.getString(46),
                    width / 2, top + (this.rowHeight / 2), width, top, 0, true);
            top += this.rowHeight * 2;

            graphics.setColor(0x666666);
            // The highlight bar is filled before the names so the text is drawn over it.
            graphics.fillRect(0, top + (this.selectedIndex * this.rowHeight) - 1, width, this.rowHeight - 1);

            for (int languageIndex = 0; languageIndex < IdTables.sequenceA.length; ++languageIndex) {
                // The name's string id is 34 plus the entry, e.g. entry 3 reads string 37.
                GameState.resources.drawText(2, 3,
                        graphics, GameState.resources.getString((35 + IdTables.sequenceA[languageIndex]) - 1),
                        width / 2, top, 17);

                // Tapping a different row only moves the highlight; a tap on the highlighted row
                // with touchState 2 sets key 13, which init treats as confirm. The touch is
                // cleared so later rows in the loop do not also react to it.
                if (TapRegion.hitTest(0, top - 1, width, this.rowHeight - 1)) {
                    if (languageIndex == this.selectedIndex) {
                        if (TapRegion.touchState == 2) KeyState.pressed[13] = true;
                    } else {
                        this.selectedIndex = languageIndex;
                    }

                    TapRegion.clearTouch();
                }

                top += this.rowHeight;
            }

            TouchButtons.paint(graphics);
        }
    }

    public final void init() {
        // While confirmed, every call saves the code, sets the flag, syncs and switches to scene
        // 31 before any key handling.
        if (this.confirmed) {
            SaveData.writeByte(SaveData.savedLanguage, this.languageCode);
            SaveData.writeByte(SaveData.languageChosen, 1);
            SaveData.syncRecordStore(true);
            SceneManager.game.switchTo(31, true, false);
        }

        if (KeyState.pressed[1] || KeyState.pressed[10]) {
            --this.selectedIndex;
        }

        if (KeyState.pressed[2] || KeyState.pressed[16]) {
            ++this.selectedIndex;
        }

        // Clamping after both moves keeps the index within 0 to length-1; pressing up and down
        // together cancels out.
        if (this.selectedIndex < 0) this.selectedIndex = 0;
        if (this.selectedIndex > IdTables.sequenceA.length - 1) this.selectedIndex = IdTables.sequenceA.length - 1;

        // Keys 5, 13 and 6 confirm; key 13 can also come from a tap in render.
        if (KeyState.pressed[5] || KeyState.pressed[13] || KeyState.pressed[6]) {
            this.languageCode = IdTables.sequenceA[this.selectedIndex] - 1;
            SaveData.writeByte(SaveData.savedLanguage, this.languageCode);
            SaveData.writeByte(SaveData.languageChosen, 1);
            SaveData.syncRecordStore(true);
            SceneManager.game.switchTo(31, true, false);
        }

        // Clearing here keeps the presses read above from being handled again on the next call.
        KeyState.clear();
    }

    public final void onExit() {
    }
}
