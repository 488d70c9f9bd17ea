/*
 * Shows the credits text with the app version inserted, scrolls it by itself and by keys, and
 * returns to the menu on key 7. enter builds the text and starts the timer, paint draws the text
 * and moves it using scrollOffset, startTime and waiting, and update shifts scrollOffset on key
 * presses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class CreditsScene extends GameScreen {
   private String versionText;
   private int scrollOffset;
   private int width;
   private int height;
   private long startTime;
   private boolean waiting = false;

   public CreditsScene() {
      super(19);
   }

   public final void enter() {
      this.width = 240;
      this.height = 238;
      SoftKeys.setKeys(-5, -2);
      this.versionText = Engine.resources.getString(172);
      // The five-character placeholder is cut out and replaced by the MIDlet-Version property
      // followed by "|".
      int placeholderIndex = this.versionText.indexOf("x.x.x");
      String version = ((MIDlet)GloftBRBO.getMidlet()).getAppProperty("MIDlet-Version") + "|";
      this.versionText = this.versionText.substring(0, placeholderIndex) + version + this.versionText.substring(placeholderIndex + 5, this.versionText.length());
      this.scrollOffset = 0;
      this.startTime = Engine.lastTimeMs;
   }

   public final boolean isDone() {
      return false;
   }

   public final void exit() {
      SoftKeys.setKeys(-5, -5);
      KeyState.clear();
   }

   public final void pause() {
   }

   public final void paint(Graphics graphics) {
      ScreenPainter.drawModeInfo(graphics);
      // update can push the offset below zero, so it is clamped here before drawing.
      if(this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }

      // scroll while text remains, then wait before starting over
      if(Engine.resources.drawScrollingText(2, 1, graphics, this.versionText, this.width >> 1, (this.height >> 1) + 5, this.width, this.height - 53 - 42, this.scrollOffset, true) > 0) {
         this.waiting = false;
         // The text moves by itself, 2 per paint, only once more than 2000 ms have passed since
         // startTime.
         if(Engine.lastTimeMs - this.startTime > 2000L) {
            this.scrollOffset += 2;
         }
      } else if(!this.waiting) {
         this.startTime = Engine.lastTimeMs;
         this.waiting = true;
      } else if(Engine.lastTimeMs - this.startTime > 2000L) {
         this.waiting = false;
         this.scrollOffset = 0;
      }

      SoftKeys.paint(graphics);
   }

   public final void update() {
      if(KeyState.pressed[2] || KeyState.pressed[16]) {
         // Keys 2 or 16 add 3 to the offset and keys 1 or 10 subtract 4; paint then clamps the
         // result at zero.
         this.scrollOffset += 3;
      }

      if(KeyState.pressed[1] || KeyState.pressed[10]) {
         this.scrollOffset -= 4;
      }

      if(KeyState.pressed[7]) {
         GameMidlet.instance.showMenu(true);
      }

   }

   public final void leave() {
   }
}
