/**
 * Holds two fixed six-entry int sequences as shared constants.
 */
public interface IdTables {
    public static final int sequenceA[] = { 1,2,3,4,6,5 };
    public static final int sequenceB[] = { 31,32,33,34,35,36 };
}
