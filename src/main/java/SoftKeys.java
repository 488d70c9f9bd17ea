/*
 * Keeps the two soft-key labels as static state, draws them at fixed screen corners from a sprite
 * loaded on first use, and turns taps on them into key presses. setKeys and paint both load the
 * sprite when it is missing, so either one may be called first.
 */
import javax.microedition.lcdui.Graphics;

public final class SoftKeys {
   public static int leftKey;
   public static int rightKey;
   public static int labelX = 0;
   public static int labelY = 0;
   public static int leftY = 0;
   public static int rightY = 0;
   public static int rightX = 0;
   public static int leftX = 0;
   public static Sprite sprite;

   private static void initLayout() {
      leftY = 224;
      rightY = 223;
      rightX = 225;
      leftX = 3;
      labelX = 80;
      labelY = 23;
   }

   public static void setKeys(int left, int right) {
      if(sprite == null) {
         sprite = (Sprite)Engine.resources.loadResource(9);
         sprite.init();
      }

      initLayout();
      leftKey = left;
      rightKey = right;
   }

   public static void paint(Graphics graphics) {
      if(sprite == null) {
         sprite = (Sprite)Engine.resources.loadResource(9);
         sprite.init();
      }

      // A key value of -5 or lower hides its label; any other value picks sprite frame -key-1, so
      // -2 draws frame 1.
      if(leftKey > -5) {
         sprite.draw(graphics, -leftKey - 1, leftX, leftY, 0, 0, 0);
      }

      if(rightKey > -5) {
         sprite.draw(graphics, -rightKey - 1, rightX, rightY, 0, 0, 0);
      }

      // A tap on a shown label, in a labelX by labelY box at its screen edge, sets key 6 or key 7.
      if(Keys.wasTapped(0, leftY, labelX, labelY) && leftKey > -5) {
         KeyState.pressed[6] = true;
      }

      // The right tap box starts at x 240-80 = 160 and y 223-(23-13)/2 = 218.
      if(Keys.wasTapped(240 - labelX, rightY - (labelY - 13) / 2, labelX, labelY) && rightKey > -5) {
         KeyState.pressed[7] = true;
      }

   }
}
