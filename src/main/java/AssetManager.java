/*
 * Loads resources from pack files by reading a byte range of a bundled resource, then turns those
 * bytes into images, raw byte arrays, bitmap fonts or a string table, chosen by a per-index type
 * code. preload fills the shared cache array and release empties it. Because canCache returns
 * false, getResource and loadStringPack never store into the cache themselves. Strings come from
 * one pack at a time, loaded lazily by getString. Three fonts, resource ids 3, 4 and 2, are
 * fetched on first use into their own fields and reused by the drawing and measuring wrappers.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AssetManager {

    /**
     * Indexed by resource index and sized to ResourceIds.resourceIndexes.length; it stays null
     * until preload first runs.
     */
    private Object[] cache;
    /**
     * Starting at orderTable[0] - 1 makes findPackIndex map the initial value to position 0.
     */
    public int currentIndex = LookupTables.orderTable[0] - 1;
    /**
     * Null until the first loadStringPack, which getString triggers on demand.
     */
    private String[] strings;
    /**
     * Fonts for resource ids 3, 4 and 2, loaded by the first wrapper that needs them and kept,
     * since getResource stores nothing.
     */
    private BitmapFont slot3;
    private BitmapFont slot4;
    private BitmapFont slot2;
    public int stringCount;

    /**
     * Returns exactly packSize(index) bytes starting packOffset(index) bytes into the named
     * resource; if the stream ends early, the tail of the array stays zero. Any exception,
     * including use of a null stream for a missing resource, is logged and yields null.
     */
    private byte[] readPack(int index) {
        int offset = packOffset(index);
        int size = packSize(index);
        InputStream is =
                getClass().getResourceAsStream("/" + packPath(index));

        try {
            byte[] data = new byte[size];
            long skipped = 0;
            // skip may return 0 before the end, so one read both advances a byte and detects end
            // of stream, which stops skipping.
            while (skipped < offset) {
                long n = is.skip(offset - skipped);
                if (n <= 0) {
                    if (is.read() < 0)
                        break;
                    n = 1;
                }
                skipped += n;
            }
            int total = 0;
            // read may return fewer bytes than asked, so this loops until size bytes arrive or the
            // stream ends.
            while (total < size) {
                int n = is.read(data, total, size - total);
                if (n < 0)
                    break;
                total += n;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            DebugGrid.logDebug(10, e.getMessage());
            DebugGrid.logDebug(10, "OFFSET IS NEGATIVE!!!!!!!!!!!!");
            return null;
        } finally {
            // A close error is ignored so the data or null still returns.
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {}
        }
    }

    private static int packOffset(int index) {
        return ResourceIds.spriteOffsets[index];
    }

    private static int packSize(int index) {
        return ResourceIds.spriteSizes[index];
    }

    private static String packPath(int index) {
        return "dataPacks/" + ResourceIds.resourceNames[index];
    }

    /**
     * Maps the pack index to its orderTable position, reads the pack that codeTable names there,
     * and decodes every entry. Since canCache returns false, the else branch runs and the array
     * lives only in strings.
     */
    public final void loadStringPack(int index) {
        int cacheSlot = findPackIndex(index);
        byte[] data = readPack(LookupTables.codeTable[cacheSlot]);
        stringCount = readCount(data);
        String[] arr = new String[stringCount];

        for (int i = 0; i < stringCount; i++)
            arr[i] = readString(data, i);

        if (canCache()) {
            cache[LookupTables.codeTable[currentIndex]] = null;
            cache[LookupTables.codeTable[cacheSlot]] = arr;
            strings = (String[]) cache[LookupTables.codeTable[cacheSlot]];
            System.gc();
        } else {
            strings = arr;
        }

        currentIndex = index;
    }

    /**
     * Returns the first position i with orderTable[i] - 1 == index; for example orderTable {3, 1}
     * maps index 0 to position 1. An index not found falls back to 0.
     */
    private static int findPackIndex(int index) {
        for (int i = 0; i < LookupTables.orderTable.length; i++)
            if (LookupTables.orderTable[i] - 1 == index)
                return i;
        return 0;
    }

    /**
     * An index outside 0..stringCount-1 throws ArrayIndexOutOfBoundsException.
     */
    public final String getString(int index) {
        if (strings == null)
            loadStringPack(currentIndex);
        return strings[index];
    }

    // the first byte gives the byte width of the big-endian count and offset fields
    private static int readCount(byte[] data) {
        byte shift = data[0];
        int count = 0;

        // Example: data starting 2, 0x01, 0x02 gives width 2 and count 0x0102 = 258.
        for (int i = 0; i < shift; i++)
            count = (count << 8) + (data[i + 1] & 0xFF);

        return count;
    }

    // strings are zero-terminated and follow the count and the offset table
    private static String readString(byte[] data, int index) {
        byte shift = data[0];
        int count = 0;

        for (int i = 0; i < shift; i++)
            count = (count << 8) + (data[i + 1] & 0xFF);

        int offset = 0;
        // Offset entry i is read from data[3 + i * shift]; with shift 2, entries sit at 3, 5, 7
        // and so on.
        for (int i = 0; i < shift; i++)
            offset = (offset << 8) + (data[i + 3 + index * shift] & 0xFF);

        // Offsets are relative to the end of the offset table: with shift 2 and count 3, string
        // data begins at 9, so offset 4 gives start 13.
        int start = offset + (count * shift + 3);
        // The end is the first zero byte at or after start, and that byte is excluded.
        int end = start;
        while (data[end] != 0) end++;

        String str = null;
        try {
            // Each byte becomes one char with no charset; bytes above 0x7F are sign-extended, so
            // 0x80 becomes char 0xFF80.
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++)
                chars[i] = (char) data[start + i];
            str = new String(chars);
        } catch (Exception e) {}

        return str;
    }

    /**
     * With canCache false, the condition reduces to the entry being present, so any preloaded
     * entry is dropped for collection.
     */
    public final void release(int index) {
        if (cache != null && cache[index] != null && !canCache()) {
            cache[index] = null;
            System.gc();
        }
    }

    /**
     * Creates the cache on the first call and leaves an already filled index alone. The type code
     * picks the decoding: 2 decodes an image, 4 and 5 keep raw bytes, 1 builds a BitmapFont, and 3
     * or any other code stores nothing.
     */
    public final void preload(int index) {

        if (cache == null)
            cache = new Object[ResourceIds.resourceIndexes.length];

        if (cache[index] != null)
            return;

        switch (ResourceIds.resourceCounts[index]) {

            case 2:
                byte[] imgData = readPack(index);
                Image img = Image.createImage(imgData, 0, imgData.length);
                cache[index] = img;
                break;

            case 3:
                break;

            case 5:
                byte[] scrData = readPack(index);
                cache[index] = scrData;
                break;

            case 4:
                byte[] tableData = readPack(index);
                cache[index] = tableData;
                break;

            case 1:
                BitmapFont font = new BitmapFont();
                font.loadFont(readPack(index), 0);
                cache[index] = font;
                break;
        }
    }

    /**
     * Returns the preloaded object if present; otherwise decodes a fresh one on every call,
     * because nothing is stored. Type code 3 or an unknown code returns null.
     */
    public final Object getResource(int index) {

        if (cache != null && cache[index] != null)
            return cache[index];

        Object result = null;

        switch (ResourceIds.resourceCounts[index]) {

            case 2:
                byte[] imgData = readPack(index);
                Image img = Image.createImage(imgData, 0, imgData.length);
                result = img;
                if (canCache()) cache[index] = result;
                break;

            case 5:
                byte[] scrData = readPack(index);
                result = scrData;
                if (canCache()) cache[index] = result;
                break;

            case 4:
                byte[] tableData = readPack(index);
                result = tableData;
                if (canCache()) cache[index] = result;
                break;

            case 1:
                BitmapFont font = new BitmapFont();
                font.loadFont(readPack(index), 0);
                result = font;
                if (canCache()) cache[index] = result;
                break;
        }

        return result;
    }

    /**
     * Constant false, which disables the storing branches in loadStringPack and getResource and
     * lets release clear entries.
     */
    private static boolean canCache() {
        return false;
    }

    /**
     * Resource ids other than 3, 4 and 2 are ignored.
     */
    public final void setLevel(int resourceId, int level) {
        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            slot3.configureCache(level, false);
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            slot4.configureCache(level, false);
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            slot2.configureCache(level, false);
        }
    }

    /**
     * currentPage is set before each draw because the font object is shared and keeps the last
     * page any caller set.
     */
    public final void drawString(int resourceId, int flag,
            Graphics g, String text, int x, int y, int align) {
        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            slot3.currentPage = flag;
            slot3.drawText(g, text, x, y, align);
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            slot4.currentPage = flag;
            slot4.drawText(g, text, x, y, align);
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            slot2.currentPage = flag;
            slot2.drawText(g, text, x, y, align);
        }
    }

    public final void drawRegion(int resourceId, int flag,
            Graphics g, int start, int end, int x, int y) {
        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            slot3.currentPage = flag;
            slot3.drawNumber(g, start, end, x, y);
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            slot4.currentPage = flag;
            slot4.drawNumber(g, start, end, x, y);
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            slot2.currentPage = flag;
            slot2.drawNumber(g, start, end, x, y);
        }
    }

    public final void drawStringAligned(int resourceId, int flag,
            Graphics g, String text, int x, int y, int align) {
        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            slot3.currentPage = flag;
            slot3.drawMultilineText(g, text, x, y, align);
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            slot4.currentPage = flag;
            slot4.drawMultilineText(g, text, x, y, align);
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            slot2.currentPage = flag;
            slot2.drawMultilineText(g, text, x, y, align);
        }
    }

    /**
     * Returns the drawWrappedText result, or -1 when the resource id is not 3, 4 or 2.
     */
    public final int drawWrapped(int resourceId, int flag,
            Graphics g, String text, int x, int y, int align,
            int lineHeight, int expandW, boolean hasSpecialParam) {
        int result = -1;

        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            slot3.currentPage = flag;
            result = slot3.drawWrappedText(g, text, x, y, align,
                    lineHeight, expandW, hasSpecialParam);
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            slot4.currentPage = flag;
            result = slot4.drawWrappedText(g, text, x, y, align,
                    lineHeight, expandW, hasSpecialParam);
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            slot2.currentPage = flag;
            result = slot2.drawWrappedText(g, text, x, y, align,
                    lineHeight, expandW, hasSpecialParam);
        }

        return result;
    }

    /**
     * Unlike the draw wrappers, this leaves currentPage as the last caller set it.
     */
    public final int measureText(int resourceId, String text, int maxWidth) {
        int result = -1;

        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            result = slot3.measureWrapped(text, maxWidth);
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            result = slot4.measureWrapped(text, maxWidth);
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            result = slot2.measureWrapped(text, maxWidth);
        }

        return result;
    }

    /**
     * The width is read from the static BitmapFont.getMaxWidth right after measureText, so the two
     * calls must stay in this order; -1 means an unknown resource id.
     */
    public final int appendText(int resourceId, String text) {
        int result = -1;

        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            slot3.measureText(text);
            result = BitmapFont.getMaxWidth();
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            slot4.measureText(text);
            result = BitmapFont.getMaxWidth();
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            slot2.measureText(text);
            result = BitmapFont.getMaxWidth();
        }

        return result;
    }

    /**
     * Same as appendText, but it sets the page first so the measurement uses that page.
     */
    public final int appendTextAt(int resourceId, int flag, String text) {
        int result = -1;

        if (resourceId == 3) {
            if (slot3 == null)
                slot3 = (BitmapFont) getResource(3);
            slot3.currentPage = flag;
            slot3.measureText(text);
            result = BitmapFont.getMaxWidth();
        } else if (resourceId == 4) {
            if (slot4 == null)
                slot4 = (BitmapFont) getResource(4);
            slot4.currentPage = flag;
            slot4.measureText(text);
            result = BitmapFont.getMaxWidth();
        } else if (resourceId == 2) {
            if (slot2 == null)
                slot2 = (BitmapFont) getResource(2);
            slot2.currentPage = flag;
            slot2.measureText(text);
            result = BitmapFont.getMaxWidth();
        }

        return result;
    }

    /**
     * Returns -1 if the font is not loaded yet, since this method does not load it; otherwise it
     * measures "1" and returns the static line height.
     */
    public final int setFlagOn(int resourceId) {
        if (resourceId == 3) {
            if (slot3 == null)
                return -1;
            slot3.measureText("1");
            return BitmapFont.getLineHeight();
        }
        if (resourceId == 4) {
            if (slot4 == null)
                return -1;
            slot4.measureText("1");
            return BitmapFont.getLineHeight();
        }
        if (resourceId == 2) {
            if (slot2 == null)
                return -1;
            slot2.measureText("1");
            return BitmapFont.getLineHeight();
        }
        return -1;
    }

    /**
     * Measures "0" and returns the static max width, with the same -1 for unloaded fonts or
     * unknown ids.
     */
    public final int setFlagOff(int resourceId) {
        if (resourceId == 3) {
            if (slot3 == null)
                return -1;
            slot3.measureText("0");
            return BitmapFont.getMaxWidth();
        }
        if (resourceId == 4) {
            if (slot4 == null)
                return -1;
            slot4.measureText("0");
            return BitmapFont.getMaxWidth();
        }
        if (resourceId == 2) {
            if (slot2 == null)
                return -1;
            slot2.measureText("0");
            return BitmapFont.getMaxWidth();
        }
        return -1;
    }
}
