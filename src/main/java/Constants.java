/**
 * Holds one shared integer array, reachable as Constants.sizes.
 */
public interface Constants {

   /**
    * Five entries, indices 0 to 4; the first two are equal.
    */
   public static final int sizes[] = {9, 9, 11, 14, 17};


}
