/**
 * Declares two seven-entry int arrays as interface constants, implicitly public static final.
 */
public interface LookupTables {
  int[] orderTable = {1, 2, 3, 4, 6, 5, 7};
  
  int[] codeTable = {31, 32, 33, 34, 35, 36, 37};
}
