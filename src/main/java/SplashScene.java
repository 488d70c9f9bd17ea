/*
 * Shows a splash image chosen by language with a blinking prompt, plays sound 0, and moves to
 * screen 5 on a tap or any key press. enter loads the image and sound, paint draws and checks for
 * taps, update checks the keys, and exit drops the image and clears the soft keys and key state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene extends GameScreen {
   public Image background;

   public SplashScene() {
      super(17);
   }

   public final void enter() {
      // Resource 79 is the default; language ids 1, 2 and 4 replace it with resources 81, 80 and
      // 82.
      byte[] imageData = (byte[])Engine.resources.loadResource(79);
      if(Engine.resources.languageId == 1) {
         imageData = (byte[])Engine.resources.loadResource(81);
      }

      if(Engine.resources.languageId == 2) {
         imageData = (byte[])Engine.resources.loadResource(80);
      }

      if(Engine.resources.languageId == 4) {
         imageData = (byte[])Engine.resources.loadResource(82);
      }

      this.background = Image.createImage(imageData, 0, imageData.length);
      SoundManager.loadSound(0);
      SoundManager.playSound(0);
   }

   public final boolean isDone() {
      return false;
   }

   public final void exit() {
      this.background = null;
      SoftKeys.setKeys(-5, -5);
      KeyState.clear();
   }

   public final void pause() {
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      // The screen is cleared to black first, so any area the image does not cover stays dark.
      graphics.fillRect(0, 0, 240, 378);
      if(this.background != null) {
         graphics.drawImage(this.background, 0, 0, 0);
      }

      // blinking prompt
      if(Engine.lastTimeMs % 800L > 400L) {
         Object blank = null;
         String prompt = Engine.resources.getString(178);
         Engine.resources.drawShadowText(2, 3, graphics, prompt, 120, 159, 1);
      }

      // A tap or any key stops the sound and leads to screen 5.
      if(Keys.wasTapped()) {
         SoundManager.stopSound();
         GameMidlet.instance.openScreen(5, true, true);
      }

   }

   public final void update() {
      if(KeyState.anyPressed()) {
         SoundManager.stopSound();
         GameMidlet.instance.openScreen(5, true, true);
         // Key state is cleared so that the same press is not read again on a later update.
         KeyState.clear();
      }

   }

   public final void leave() {
   }
}
