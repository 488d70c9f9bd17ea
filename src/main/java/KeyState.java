/**
 * Keys held since the last clear, by index: 1 up, 2 down, 3 left, 4 right, 5 fire, 6 left soft
 * key, 7 right soft key, 8 to 17 the digits 0 to 9, 18 star, 19 pound. GameCanvas sets and clears
 * the flags; panels read them and then call clear.
 */
public final class KeyState {
    public static boolean[] pressed = new boolean[20];

    public static void clear() {
        for (int i = 0; i < pressed.length; i++)
            pressed[i] = false;
    }

    public static boolean anyPressed() {
        for (int i = 1; i < pressed.length; i++)
            if (pressed[i])
                return true;
        return false;
    }

    /** The index of a device key code, or -1 for a key the game does not use. */
    public static int keyIndex(int keyCode) {
        if (keyCode <= -1 && keyCode >= -7)
            return -keyCode;
        if (keyCode >= 48 && keyCode <= 57)
            return keyCode - 40;
        if (keyCode == 42)
            return 18;
        if (keyCode == 35)
            return 19;
        return -1;
    }
}
