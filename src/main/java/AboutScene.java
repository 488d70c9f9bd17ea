/*
 * Shows an about text with the app version spliced in, scrolls it upward on its own and restarts
 * it from the top. update builds the text and starts the timer, render draws it and advances the
 * scroll, enter2 applies manual scroll keys and the back key, and handleInput hides both soft keys
 * and clears pending keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AboutScene extends Scene {
private int scrollY;
private String text;
private int viewWidth;
private int viewHeight;
private long startMs;
private boolean waitingReset;
public AboutScene() {
super(19);
this.waitingReset = false;
}

public final boolean isDone() {
return false;
}

public final void update() {
this.viewWidth = 240;
this.viewHeight = 298;
InputHandler.setKeys(-5, -2);
this.text = GameState.resources.getString(147);
// The five characters of the "x.x.x" placeholder are replaced by the MIDlet-Version property
// followed by "|", so the tail of the text resumes at index + 5.
final int index = this.text.indexOf("x.x.x");
final String appProperty = new StringBuffer().append(((MIDlet) GloftBRBO.getInstance()).getAppProperty("MIDlet-Version")).append("|").toString();
this.text = new StringBuffer().append(this.text.substring(0, index)).append(appProperty).append(this.text.substring(index + 5, this.text.length())).toString();
this.scrollY = 0;
this.startMs = GameState.lastFrameMs;
}

public final void handleInput() {
InputHandler.setKeys(-5, -5);
KeyState.clear();
}

public final void resume2() {
}

public final void exit() {
}

public final void render(final Graphics graphics) {
UiDrawer.drawStatusIcon(graphics);
// Manual scrolling in enter2 can push scrollY below zero, so it is clamped before drawing.
if (this.scrollY < 0) {
this.scrollY = 0;
}
// The text box is 298 - 53 - 42 = 203 pixels high. A positive result scrolls 2 pixels per frame
// once 2000 ms have passed since startMs. Otherwise the text holds for 2000 ms before scrollY
// jumps back to 0.
if (GameState.resources.drawScroll(2, 1, graphics, this.text, this.viewWidth >> 1, (this.viewHeight >> 1) + 5, this.viewWidth, this.viewHeight - 53 - 42, this.scrollY, true) > 0) {
this.waitingReset = false;
if (GameState.lastFrameMs - this.startMs > 2000L) {
scrollY += 2; }
}
else if (!this.waitingReset) {
this.startMs = GameState.lastFrameMs;
this.waitingReset = true;
}
else if (GameState.lastFrameMs - this.startMs > 2000L) {
this.waitingReset = false;
this.scrollY = 0;
}
InputHandler.drawButtons(graphics);
}

public final void enter2() {
if (KeyState.keys[2] || KeyState.keys[16]) {
scrollY += 3;
}
if (KeyState.keys[1] || KeyState.keys[10]) {
scrollY -= 4;
}
if (KeyState.keys[7]) {
// Key 7 is the flag raised by a tap on the right soft button in InputHandler.drawButtons.
Engine.gameApp.goBack(true);
}
}

public final void reset() {
}
}
