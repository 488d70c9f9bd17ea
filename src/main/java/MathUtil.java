/*
 * Supplies one shared random source and table-based sine and cosine for whole-degree angles,
 * scaled so 1024 means 1.0; GameView multiplies by a radius and shifts right by 10 to get pixel
 * offsets.
 */
import java.util.Random;

public final class MathUtil {
  public static Random random = new Random();
  private static int angleStep = 5;
  public static int[] sinTable = {0, 89, 178, 265, 350, 433, 512, 587, 658, 724, 784, 839, 887, 928, 962, 989, 1008, 1020, 1024};

  /**
   * Inclusive at both ends; masking the sign bit keeps the remainder non-negative, so
   * randomRange(0, 2) yields 0, 1 or 2.
   */
  public static int randomRange(int min, int max) {
    return (random.nextInt() & 2147483647) % (max - min + 1) + min;
  }
  

  /**
   * Folds one turn each way into range, then into the first quadrant with a sign: -90 becomes 270,
   * then 90 with sign -1, giving -1024.
   */
  public static int sin(int angle) {
    int sign = 1;
    if (angle < 0) {
      angle += 360;
    }
    if (angle > 360) {
      angle -= 360;
    }
    if (angle >= 180) {
      angle -= 180;
      sign = -1;
    }
    if (angle > 90) {
      angle = 180 - angle;
    }
    return sign * sinTable[angle / angleStep];
  }
  
  public static int cos(int angle) {
    int sign = 1;
    if (angle < 0) {
      angle += 360;
    }
    if (angle > 360) {
      angle -= 360;
    }
    if (angle >= 180) {
      angle -= 180;
      sign = -1;
    }
    if (angle > 90) {
      angle = 180 - angle;
      sign *= -1;
    }
    return sign * sinTable[(90 - angle) / angleStep];
  }
}
