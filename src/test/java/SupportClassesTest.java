/*
 * Exercises the shared input, text and graphics helpers on lcdui. It checks key codes against key
 * indexes, the canvas's repeat-press window, per-language string packs, resource slot loading, and
 * sprite frames, animation and run-length palette decoding.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shared support classes every screen meets: keys, string packs, sprites and resources. */
public class SupportClassesTest {

    @BeforeClass
    public static void emulator() {
        MicroEmuEnv.init();
    }

    @Test
    public void keyCodesMapToTheGameKeyIndexes() {
        // Negative codes map to the index of their magnitude, digits '0'..'9' map to 8..17, '*'
        // maps to 18 and '#' to 19, and any other code, such as -8 or 'A', gives -1.
        assertEquals(1, KeyState.keyIndex(-1)); // up
        assertEquals(5, KeyState.keyIndex(-5)); // fire
        assertEquals(7, KeyState.keyIndex(-7)); // right soft key
        assertEquals(8, KeyState.keyIndex('0'));
        assertEquals(17, KeyState.keyIndex('9'));
        assertEquals(18, KeyState.keyIndex('*'));
        assertEquals(19, KeyState.keyIndex('#'));
        assertEquals(-1, KeyState.keyIndex(-8));
        assertEquals(-1, KeyState.keyIndex('A'));
    }

    @Test
    public void canvasHoldsAKeyUntilReleaseAndDropsAFastSecondPress() {
        GameCanvas canvas = new GameCanvas();
        KeyState.clear();
        // Time comes from GameState.currentTime rather than the clock, so the 100 ms window is
        // tested exactly. The '5' press at 10000 sets index 13 (8 + 5).
        GameState.currentTime = 10000L;
        canvas.keyPressed('5');
        assertTrue(KeyState.pressed[13]);
        assertTrue(KeyState.anyPressed());
        canvas.keyReleased('5');
        assertFalse(KeyState.anyPressed());
        GameState.currentTime += 50L; // within 100 ms of the last press
        canvas.keyPressed(-6);
        // The -6 press at 10050 is dropped, and the one at 10150, 150 ms after the accepted press,
        // sets index 6.
        assertFalse(KeyState.pressed[6]);
        GameState.currentTime += 100L;
        canvas.keyPressed(-6);
        assertTrue(KeyState.pressed[6]);
        KeyState.clear();
        assertFalse(KeyState.anyPressed());
    }

    @Test
    public void stringPacksReadEveryEntryOfTheChosenLanguage() {
        DataPackCache cache = new DataPackCache();
        // Each of the six languages must report its own index and more than 355 entries, so index
        // 355 is in range. Reading entry 230 as ISO-8859-1 must match the default read.
        for (int language = 0; language < 6; language++) {
            cache.loadPack(language);
            assertEquals(language, cache.languageIndex);
            assertTrue(cache.stringCount > 355);
            assertEquals("#0", cache.getString(0));
            assertEquals("#355", cache.getString(355));
            assertEquals(cache.getString(230), cache.readStringEncoded(230, "ISO-8859-1"));
        }
        // This check runs on the pack the loop left loaded, language 5.
        assertTrue(cache.getString(221).indexOf("x.x.x") >= 0);
    }

    @Test
    public void everyResourceSlotLoads() {
        DataPackCache cache = new DataPackCache();
        for (int i = 0; i < ResourceKeys.resourceIndices.length; i++) {
            Object o = cache.getObject(i);
            // counts[i] picks the expected kind: 1 is a Sprite, 3 is no object, and any other
            // count is a raw byte array exactly sizes[i] long.
            switch (ResourceKeys.counts[i]) {
            case 1:
                assertTrue("slot " + i, o instanceof Sprite);
                break;
            case 3:
                assertNull("slot " + i, o);
                break;
            default:
                assertEquals("slot " + i, ResourceKeys.sizes[i], ((byte[]) o).length);
            }
        }
    }

    @Test
    public void spritesDrawFramesAndFinishTheirAnimation() {
        Sprite sprite = (Sprite) new DataPackCache().getObject(0);
        Image screen = Image.createImage(240, 260);
        sprite.init();
        sprite.drawFrame(screen.getGraphics(), 3, 10, 10, 0, 0, 0);
        // A non-looping start must finish within 300 draws, while the looping start below must
        // still be running after 300.
        sprite.setFrame(0, false);
        assertFalse(sprite.isAnimationDone());
        for (int i = 0; i < 300 && !sprite.isAnimationDone(); i++)
            sprite.drawAnimation(screen.getGraphics(), 0, 0, 0, 0, 0);
        assertTrue(sprite.isAnimationDone());
        sprite.setFrame(0, true);
        for (int i = 0; i < 300; i++)
            sprite.drawAnimation(screen.getGraphics(), 0, 0, 0, 0, 0);
        assertFalse(sprite.isAnimationDone());
    }
    @Test
    public void runLengthGlyphsKeepTheirRunsWithASixteenColourPalette() {
        // one 4x1 glyph, one frame, ARGB8888 palette of 16 colours, run-length pixels
        byte[] head = { 0, 0, 0, 0x10, 0, 0, 1, 0, 4, 1, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0,
                (byte) 0x88, (byte) 0x88, 1, 16 };
        // This leaves room for the header, 16 palette entries of four bytes each, and the six
        // pixel bytes.
        byte[] data = new byte[head.length + 64 + 6];
        System.arraycopy(head, 0, data, 0, head.length);
        // Entry c gets c * 16 in its first byte and 0xff in its fourth, so colours 3 and 5 read
        // back as 0x30 and 0x50 once alpha is masked off.
        for (int c = 0; c < 16; c++) {
            data[head.length + c * 4] = (byte) (c * 16);
            data[head.length + c * 4 + 3] = (byte) 0xff;
        }
        int pos = head.length + 64;
        byte[] tail = { (byte) 0xf0, 0x64, 2, 0, 0x23, 0x05 }; // colour 3 three times, then colour 5
        System.arraycopy(tail, 0, data, pos, tail.length);
        Sprite sprite = new Sprite();
        sprite.load(data, 0);
        sprite.init();
        Image screen = Image.createImage(4, 1);
        sprite.drawFrame(screen.getGraphics(), 0, 0, 0, 0, 0, 0);
        int[] rgb = new int[4];
        screen.getRGB(rgb, 0, 4, 0, 0, 4, 1);
        assertEquals(0x30, rgb[0] & 0xffffff);
        assertEquals(0x30, rgb[2] & 0xffffff);
        assertEquals(0x50, rgb[3] & 0xffffff);
    }
}
