/*
 * Runs a timed memory round: tiles appear one at a time on a three-column grid, then the player
 * picks the tile a prompt asks for from a row of choices. GameState.score serves as the current
 * state, and enter2 copies GameState.nextScreenId into it at the start of each call, so a state
 * set there takes effect on the next frame. render draws whatever that state needs. update lays
 * out the screen and starts scoring, and the intro state loads the sprite and sounds that
 * handleInput later releases. An expired Countdown forces the ending state 2 from any other state.
 */
import javax.microedition.lcdui.Graphics;

public final class ChallengeScene extends Scene{
private int startX;
private int startY;
private int tileWidth;
private int tileHeight;
private int titleX;
private int titeY;
private int infoX;
private int infoY;
private int selectionY;
private int progressY;
private int menuButtonY;
private int menuButtonBottomY;
private int iconY;
private int rectX;
private int rectY;
private int rectWidth;
private int rectHeight;
private int menuSpacingLarge;
private int menuSpacingMedium;
private int menuSpacingSmall;
private int spacing;
private int choicesX;
private int arrowX;
private BitmapFont sprite;
private int time;
/**
 * Frame and page of each choice in the bottom row; slot currentIndex holds the correct one.
 */
private int[] tileIndices = new int[5];
private int[] tileTypes = new int[5];
/**
 * Grid cell of each shown tile, read as column cell % 3 and row cell / 3.
 */
private int[] positions = new int[5];
private int index;
private int level;
/**
 * Frame and page of each tile shown in state 5, in display order.
 */
private int[] indices = new int[5];
private int[] types = new int[5];
private int[] tempQuestionType = new int[16];
/**
 * Which shown tile the question refers to; its ordinal and number are drawn in state 6.
 */
private int askedIndex;

private int maxTiles;
private int choiceCount;
private int numPieces;
private int numTypes;
private int maxIndex;

/**
 * Slot in the choice row that holds the correct answer, checked against the player's selection.
 */
private int currentIndex;
private int labelWidth;
private int valueWidth;
private int elapsedTime;
private int tileTimer;
private int valueX;
private int valueY;
private int introTime;

public ChallengeScene() {
super(29);
}

public final boolean isDone() {
return false;
}

public final void update() {
this.startX = 40;
this.startY = 74;
this.tileWidth = 54;
this.tileHeight = this.tileWidth;
this.titleX = 120;
this.titeY = 37;
this.infoX = 120;
this.infoY = 178;
this.selectionY = 99;
this.progressY = 99 - GameState.resources.getValue(3) + GameState.resources.getValue(2);
this.menuButtonY = 226;
this.menuButtonBottomY = this.menuButtonY + 54;
this.iconY = this.menuButtonY + 9;
this.rectX = 0;
this.rectY = this.menuButtonY;
this.rectWidth = 240;
this.rectHeight = 54;
this.menuSpacingLarge = 59;
this.menuSpacingMedium = 54;
this.menuSpacingSmall = 49;
// The shared shuffle buffer is allocated once with animSpeed entries and reused by every later
// round.
if(GameView.shuffleOrder == null)
{
GameView.shuffleOrder = new int[GameView.animSpeed];
}
QuizScorer.startRound();
introTime = 0;
GameState.score = 0;
GameState.nextScreenId = 0;
labelWidth = GameState.resources.measureText(2, GameState.resources.getString(163), 240) - 5;
valueWidth = GameState.resources.measureText(2, GameState.resources.getString(164), 240) + 3;
elapsedTime = GameView.timerFull;
// Centers the label, the value and one gap of font-3 height across 240 pixels, then steps past the
// label so valueX lands where the number is drawn.
valueX = (240 - labelWidth - valueWidth - GameState.resources.getHeight(3) >> 1) + labelWidth;
valueY = this.progressY;
}

public final void handleInput() {
this.sprite = null;
GameState.resources.releaseObject(29);
SoundPlayer2.unloadSound(2);
SoundPlayer2.unloadSound(5);
SoundPlayer2.unloadSound(3);
SoundPlayer2.unloadSound(4);
SoundPlayer2.unloadSound(6);
SoundPlayer2.unloadSound(13);
SoundPlayer2.unloadSound(18);
SoundPlayer2.unloadSound(15);
SoundPlayer2.unloadSound(17);
SoundPlayer2.unloadSound(19);
SoundPlayer2.unloadSound(23);
SoundPlayer2.unloadSound(21);
SoundPlayer2.unloadSound(14);
}

public final void resume2() {
InputHandler.setKeys(-1, -5);
}

public final void exit() {
}

public final void render(Graphics gfx) {
UiDrawer.drawTitleBar(gfx, GameState.resources.getString(8));
Countdown.draw(gfx);
switch (GameState.score) {

case 0:
gfx.setColor(0);
gfx.fillRect(0, 0, 240, 298);

// resources are loaded in steps while the progress bar fills
if (introTime == 25) {
		this.sprite = (BitmapFont) GameState.resources.getObject(29);
		this.sprite.prepareAll();
		}

if (introTime == 50) {
SoundPlayer2.loadSound(2);
SoundPlayer2.loadSound(5);
SoundPlayer2.loadSound(3);
SoundPlayer2.loadSound(4);
SoundPlayer2.loadSound(6);
SoundPlayer2.loadSound(13);
SoundPlayer2.loadSound(18);
SoundPlayer2.loadSound(15);
SoundPlayer2.loadSound(17);
SoundPlayer2.loadSound(19);
SoundPlayer2.loadSound(23);
SoundPlayer2.loadSound(21);
SoundPlayer2.loadSound(14);
}
if (introTime == 100) {
GameView.setStage(3, 1);
}

ProgressBar.drawProgress(gfx, introTime);

// introTime advances 25 per call. The sprite therefore loads on the second call, the sounds on the
// third, and setStage runs on the fifth, when introTime is 100.
introTime += 25;

break;
case 1:
GameView.drawQuestion(gfx, false);
break;

case 2:
UiDrawer.drawCenterFrame(gfx);
break;
case 3:
GameView.drawTimer(gfx, GameView.timerRemaining);
break;
case 6:
case 7:
case 8:
if (GameState.score == 6)
{
int labelHeight = GameState.resources.getHeight(3);
GameState.resources.drawText(2, 1, gfx, GameState.resources.getString(162),
        infoX , infoY, 1);
GameState.resources.drawText(2, 1, gfx, GameState.resources.getString(163),
        (240 - labelWidth - valueWidth - labelHeight >> 1) + 1, selectionY, 0);
// The ordinal word is string 165 plus askedIndex, capped at 168 from the fourth tile on, followed
// by string 164.
GameState.resources.drawText(2, 1, gfx,
        new StringBuffer().append(GameState.resources.getString(165 + (askedIndex >= 3 ? 3
        : askedIndex))).append(" ").append(GameState.resources.getString(164)).toString(), 
        (240 - labelWidth - valueWidth - labelHeight >> 1) + labelWidth +
        labelHeight + 1, selectionY,
         0);
GameState.resources.drawNumber(3, 2, gfx, askedIndex + 1, valueX, valueY, 0);
}

gfx.setColor(0xe7db80);
gfx.fillRect(rectX, rectY, rectWidth, rectHeight);

// Spacing shrinks as choices grow: 59 px for up to two, 54 for three and 49 for four.
if (choiceCount < 3) {
spacing = menuSpacingLarge;
} else if (choiceCount < 4) {
spacing = menuSpacingMedium;
} else {
spacing = menuSpacingSmall;
}
// Centers choiceCount icons that are 36 px wide. With three choices at spacing 54, choicesX = (240
// - 108 - 36) / 2 = 48, and the arrows sit at 66 plus the selected slot times 54.
choicesX = (240 - spacing * (choiceCount - 1) - 36) / 2;
arrowX = choicesX + 18;
UiDrawer.drawHitButton(GameState.fontSmall, gfx, 1, arrowX + GameView.selectedIndex * spacing, 
menuButtonY - 8, 
0, -1, 4);
UiDrawer.drawHitButton(GameState.fontSmall, gfx, 0, arrowX + GameView.selectedIndex * spacing, 
menuButtonBottomY + 8,
0, 1, 4);

for (int v1 = 0; v1 < choiceCount; ++v1) {
this.sprite.currentPage = this.tileTypes[v1];
this.sprite.drawFrameSet(gfx, this.tileIndices[v1], choicesX + v1 * spacing, iconY, 0, 0, 0);
// A tap on an icon selects that slot and raises key 13, which enter2 treats as a confirm in state
// 6.
if (TouchInput.isTapped(choicesX + v1 * spacing, iconY, (36), (36))) {
TouchInput.clear();
GameView.selectedIndex = v1;
KeyState.keys[13] = true;
}
}
if (GameState.score == 7) {
UiDrawer.drawOptionsPanel(gfx, true);
} else if (GameState.score == 8) {
UiDrawer.drawOptionsPanel(gfx, false);
}
break;
case 5:
GameState.resources.drawText(3, 3, gfx, GameState.resources.getString(161), this.titleX,
        titeY, 1);
// Only the tile at index is drawn. Cell 7, for example, lands at x = 40 + 1 * 54 = 94 and y = 74 +
// 2 * 54 = 182.
if (index < maxTiles) {
this.sprite.currentPage = this.types[index];
int x = startX + this.positions[index] % 3 * tileWidth;
int y = startY + this.positions[index] / 3 * tileHeight;
this.sprite.drawFrameSet(gfx, this.indices[index], x, y, 0, 0, 0);
}
break;
case 23:
QuizScorer.startRound();
Countdown.reset();
GameView.setStage(3, 1);
break;
}
if (GameState.score > 1) {
QuizScorer.paint(gfx);
}}


public final void enter2() {
GameState.score = GameState.nextScreenId;
// The ending state is left alone. In every other state an expired Countdown saves the level and
// switches to state 2 in the same call.
if (GameState.score != 2) {
if (Countdown.update()) {
GameState.nextScreenId = 2;
GameState.score = 2;
elapsedTime = 0;
InputHandler.setKeys(-5, -5);
QuizScorer.saveLevel();
}
QuizScorer.tickTimer();
}
switch (GameState.score) {
case 1:
if (GameView.exitScreen()) {
GameState.nextScreenId = 3;
}
break;
case 2:
// elapsedTime adds GameState.startTimeMs on each call. The ending waits for 1500 ms or a key
// press, then goes back when GameState.combo is 0 and opens screen 25 otherwise.
this.elapsedTime = (int) (this.elapsedTime + GameState.startTimeMs);
if (this.elapsedTime < 1500 && !KeyState.anyPressed()) {
break;
}
if (GameState.combo == 0) {
Engine.gameApp.goBack(true);
} else {
Engine.gameApp.switchTo(25, true, true);
}
break;

case 3:
if (GameView.updateTimer()) {
GameState.nextScreenId = 4;
}
break;

case 4:
this.level = QuizScorer.currentLevel;
this.index = 0;
int k2;
int c1;
// Difficulty comes from the level. Level 25 falls in the second band: 900 - 150 = 750 ms per tile,
// 3 tiles, numPieces 1 + 15/10 = 2, numTypes 1 + 15/15 = 2 and maxIndex 2 + 15/10 = 3.
if (this.level < 10) {
this.time = 900 - this.level * 10;
this.maxTiles = 2;
this.numPieces = 1 + this.level / 5;
this.numTypes = 1;
this.maxIndex = 1 + this.level / 4;

} else if (this.level < 40) {
this.time = 900 - (this.level - 10) * 10;
this.maxTiles = 3;
this.numPieces = 1 + (this.level - 10) / 10;
this.numTypes = 1 + (this.level - 10) / 15;
this.maxIndex = 2 + (this.level - 10) / 10;
} else if (this.level < 70) {
this.time = 800 - (this.level - 40) * 10;
this.maxTiles = 4;
this.numPieces = 2 + (this.level - 40) / 10;
this.numTypes = 2 + (this.level - 40) / 15;
this.maxIndex = 3 + (this.level - 40) / 10;
} else  {
this.time = 700 - (this.level - 70) * 10;
this.maxTiles = 5;
this.numPieces = 3 + (this.level - 70) / 10;
this.numTypes = 3 + (this.level - 70) / 15;
this.maxIndex = 4 + (this.level - 70) / 10;
}

if (numPieces > 4) {
numPieces = 4;
}
// Choices are capped at four, so when five tiles are shown one of them can be missing from the
// row.
choiceCount = maxTiles < 4 ? maxTiles : 4;
if (maxIndex > 5) {
maxIndex = 5;
}

// Frames come from the first maxTiles entries of a shuffle over numPieces * 4. Each page is a
// random pick among the first numTypes entries of a four-entry shuffle.
GameView.shuffle(numPieces * 4);
for (k2 = 0; k2 < maxTiles; ++k2) {
this.indices[k2] = GameView.shuffleOrder[k2];
}
GameView.shuffle(4);
for (k2 = 0; k2 < maxTiles; ++k2) {
this.types[k2] = GameView.shuffleOrder[MathUtil.randomRange(0, numTypes - 1)];
}
// At maxIndex 5 the tiles take shuffled cells of the whole 3x3 grid. Below that, a fixed layout is
// picked from the range of GameView.choiceSets that choiceSizes gives for maxIndex.
if (maxIndex >= 5) {
GameView.shuffle(9);
for (k2 = 0; k2 < maxTiles; ++k2) {
this.positions[k2] = GameView.shuffleOrder[k2];
}
} else {
c1 = MathUtil.randomRange(GameView.choiceSizes[maxIndex - 1], 
        GameView.choiceSizes[maxIndex] - 1);
for (k2 = 0; k2 < maxTiles; ++k2) {
this.positions[k2] = GameView.choiceSets[c1][k2];
}
}

this.askedIndex = MathUtil.randomRange(0, maxTiles - 1);
this.tileIndices[0] = this.indices[this.askedIndex];
this.tileTypes[0] = this.types[this.askedIndex];
// Each wrong choice draws its frame and its page separately from the shown tiles, so it can pair
// one tile's frame with another's page. A repeat of an earlier choice decrements k so that the
// slot is drawn again.
for (int k = 1; k < choiceCount; ++k) {
this.tileIndices[k] = this.indices[MathUtil.randomRange(0, maxTiles - 1)];
this.tileTypes[k] = this.types[MathUtil.randomRange(0, maxTiles - 1)];
// pick again if this choice repeats an earlier one
for (c1 = 0; c1 < k; ++c1) {
if (this.tileIndices[c1] == this.tileIndices[k] && this.tileTypes[c1] == this.tileTypes[k]) {
--k;
break;
}
}
}

// move the correct choice to a random slot
if ((c1 = MathUtil.randomRange(0, choiceCount - 1)) != 0) {
this.tempQuestionType[0] = this.tileIndices[0];
this.tempQuestionType[1] = this.tileTypes[0];
this.tileIndices[0] = this.tileIndices[c1];
this.tileTypes[0] = this.tileTypes[c1];
this.tileIndices[c1] = this.tempQuestionType[0];
this.tileTypes[c1] = this.tempQuestionType[1];
}
// When the random slot is 0 there is no swap and c1 still holds 0, so currentIndex is right in
// both cases.
this.currentIndex = c1;
GameState.nextScreenId = 5;
break;

case 5:
this.tileTimer = (int) (this.tileTimer + GameState.startTimeMs);
// Tiles advance once more than time ms have accumulated. After the last tile the selection is
// cleared and the scorer's timer is reset before choosing starts.
if (this.tileTimer > this.time) {
this.tileTimer = 0;
++this.index;
if (this.index == maxTiles) {
GameView.selectedIndex = (-1);
GameState.nextScreenId = 6;
QuizScorer.timeCounterMillis = 0;
}
}
break;

case 6:
{
// Key 5 or 13 judges the current selection. While GameState.paused is set, keys 18 and 19 apply a
// wrong or right answer directly.
GameView.moveSelection(GameView.leftKey, this.choiceCount);
if (KeyState.keys[5] || KeyState.keys[13]) {
if (GameView.isSelected(this.currentIndex)) {
GameState.nextScreenId = 7;
} else {
GameState.nextScreenId = 8;
}
} else if (KeyState.anyPressed() && GameState.paused) {
if (KeyState.keys[18]) {
QuizScorer.applyAnswer(false);
GameState.nextScreenId = 8;
}
if (KeyState.keys[19]) {
QuizScorer.applyAnswer(true);
GameState.nextScreenId = 7;
}
}
}
break;

case 7:
case 8:
// After the answer delay, state 4 builds the next round from the current QuizScorer level.
if (GameView.updateAnswerDelay()) {
GameState.nextScreenId = 4;
}
break;
}

KeyState.clear();
}

public final void reset() {
InputHandler.setKeys(-5, -5);
// From any state above 2 this also switches to screen 22.
if (GameState.score > 2) {
	Engine.gameApp.switchTo(22, false, false);
	}
}
}
