/*
 * Title screen: loads two sprite objects, draws a title and a world-specific frame set centered at
 * (120, 149), blinks a prompt and plays sound 0. A tap anywhere or any key stops the sounds and
 * switches to screen 5. handleInput drops both objects, releases them and hides the soft keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene extends Scene {
public Image image;
private BitmapFont titleSprite;
private BitmapFont titleFrames;
public int variant;

public IntroScene() {
super(17);
}

public final boolean isDone() {
return false;
}

public final void update() {
GameState.resources.loadObject(38);
GameState.resources.loadObject(39);

this.titleSprite = (BitmapFont) GameState.resources.getObject(38);
this.titleSprite.prepareAll();
this.variant = 0;
final int[] offsets = new int[2];
offsets[0] = 6;
offsets[1] = 7;

// worldIndex picks both the pages prepared on object 39 and the frame set drawn. World 1 uses
// pages 4 and 5, world 2 uses 2 and 3, and world 4 uses 8 and 9. Any other value keeps 6 and 7
// with variant 0.
if (GameState.resources.worldIndex == 1)
{
offsets[0] = 4;
offsets[1] = 5;
this.variant = 1;
}

if (GameState.resources.worldIndex == 2)
{
offsets[0] = 2;
offsets[1] = 3;
this.variant = 2;
}

if (GameState.resources.worldIndex == 4)
{
offsets[0] = 8;
offsets[1] = 9;
this.variant = 3;
}

this.titleFrames = (BitmapFont) GameState.resources.getObject(39);
this.titleFrames.renderPage(0, offsets[0], offsets[0], -1);
this.titleFrames.renderPage(0, offsets[1], offsets[1], -1);

// Pages 0 and 1 are prepared for every world as well.
this.titleFrames.renderPage(0, 0, 0, -1);
this.titleFrames.renderPage(0, 1, 1, -1);
SoundPlayer2.loadSound(0);
SoundPlayer2.playSound(0);
}



public final void handleInput() {
this.image = null;
this.titleSprite = null;
this.titleFrames = null;
GameState.resources.releaseObject(38);
GameState.resources.releaseObject(39);
InputHandler.setKeys(-5, -5);
KeyState.clear();
}

public final void resume2() {
}

public final void exit() {
}

public final void render(final Graphics gfx) {
DebugGrid.logDebug(this.stateId, "updateGfx(gfx)");
gfx.setColor(0);
gfx.fillRect(0, 0, 240, 298);

// image is public and is drawn behind the title only when something has set it.
if (this.image != null) {
gfx.drawImage(this.image, 0, 0, 0);
}

if (this.titleSprite != null && this.titleFrames != null) {
this.titleSprite.drawFrameSet(gfx, 0, 120, 149, 0, 0, 0);
this.titleFrames.drawFrameSet(gfx, this.variant, 120, 149, 0, 0, 0);
}

// The prompt shows during the second half of each 800 ms cycle, so it blinks at that period.
if (GameState.lastFrameMs % 800L > 400L) {
GameState.resources.drawLabel(2, 3, gfx, GameState.resources.getString(153), (240 >> 1), 224, 1);
}

if (TouchInput.isTapped(0, 0, 240, 298)) {
TouchInput.clear();
SoundPlayer2.stopSounds();
Engine.gameApp.switchTo(5, true, true);
}}


public final void enter2() {
if (KeyState.anyPressed()) {
SoundPlayer2.stopSounds();
Engine.gameApp.switchTo(5, true, true);
KeyState.clear();
}
}

public final void reset() {
}


}
