import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles sprite loading and runtime palette switching
 */
public final class PaletteSprite {
    private byte[] data;        // The sprite data (with palette embedded)
    private Image image;        // The rendered image
    private byte[][] palettes = new byte[10][];  // Array of palette color data (RGB bytes)
    private int paletteCount;   // Number of palettes loaded
    private int currentPaletteIndex; // Currently active palette
    
    // CRC32 calculation for palette data
    public long[] crcTable = new long[256];
    public int crc32Result = 0;
    
    /**
     * Creates a PaletteSprite from raw sprite data
     * @param spriteData The raw sprite data including embedded palette
     */
    public PaletteSprite(byte[] spriteData) {
        this.image = null;
        this.paletteCount = 0;
        this.currentPaletteIndex = -1;
        
        // Store the sprite data
        this.data = spriteData;
        
        // Extract and store the original palette
        byte[] originalPalette = extractPalette(spriteData);
        // Palette 0 is a copy of the embedded colours. The constructor does not apply it.
        addPalette(originalPalette);
        
        // Create the image
        this.image = Image.createImage(data, 0, data.length);
    }
    
    /**
     * Add a palette to the list of available palettes
     * @param paletteData 768 bytes of RGB palette data
     */
    public final void addPalette(byte[] paletteData) {
        // At most 10 palettes fit, and an 11th overflows the array. Each palette needs at least
        // 768 bytes.
        palettes[paletteCount] = paletteData;
        paletteCount++;
    }
    
    /**
     * Switch to a different palette by index
     * @param index The palette index to switch to
     */
    public final void selectPalette(int index) {
        // currentPaletteIndex starts at -1, so the first selection, even of index 0, is applied.
        if (index >= paletteCount || index == currentPaletteIndex) {
            return;
        }
        
        currentPaletteIndex = index;
        applyPalette();
    }
    
    /**
     * Draw the sprite at the specified position
     * @param g Graphics context
     * @param x X position
     * @param y Y position
     * @param anchor Anchor point
     */
    public final void draw(Graphics g, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }
    
    /**
     * Extracts the PLTE palette chunk from PNG sprite data
     * @param spriteData The raw PNG data
     * @return 768 bytes of RGB palette data
     */
    private static byte[] extractPalette(byte[] spriteData) {
        // Expects a PLTE chunk holding a full 256 entries. Exactly 768 bytes after the type tag
        // are read.
        int paletteStart = 0;
        
        // Search for "PLTE" marker in the PNG data
        for (int i = 0; i < spriteData.length; i++) {
            if (spriteData[i] == (byte)0x50 && // 'P'
                spriteData[i + 1] == (byte)0x4C && // 'L'
                spriteData[i + 2] == (byte)0x54 && // 'T'
                spriteData[i + 3] == (byte)0x45) { // 'E'
                paletteStart = i + 4;
                break;
            }
        }
        
        // Extract 768 bytes (256 colors * 3 bytes RGB)
        byte[] palette = new byte[768];
        System.arraycopy(spriteData, paletteStart, palette, 0, 768);
        
        return palette;
    }
    
    /**
     * Applies the currently selected palette to the sprite data
     * and updates the CRC to make the PNG valid
     */
    private void applyPalette() {
        int crcStart = 0;
        
        // Find the PLTE chunk
        for (int i = 0; i < data.length; i++) {
            if (data[i] == (byte)0x50 && // 'P'
                data[i + 1] == (byte)0x4C && // 'L'
                data[i + 2] == (byte)0x54 && // 'T'
                data[i + 3] == (byte)0x45) { // 'E'
                
                int colorStart = i + 4;
                
                // Copy the selected palette's colors
                for (int j = 0; j < 768; j++) {
                    data[colorStart + j] = (byte)(palettes[currentPaletteIndex][j] & 0xFF);
                }
                
                crcStart = i;
                break;
            }
        }
        
        // Calculate CRC on PLTE chunk (type + data)
        int chunkSize = 772; // 4 (type) + 768 (data)
        byte[] chunkData = new byte[chunkSize];
        System.arraycopy(data, crcStart, chunkData, 0, chunkSize);
        
        long checksum = crc32(chunkData, chunkData.length);
        System.arraycopy(chunkData, 0, data, crcStart, chunkSize);
        
        // Update the CRC bytes (big-endian)
        int crcOffset = crcStart + chunkSize;
        data[crcOffset + 0] = (byte)((checksum >> 24) & 0xFF);
        data[crcOffset + 1] = (byte)((checksum >> 16) & 0xFF);
        data[crcOffset + 2] = (byte)((checksum >> 8) & 0xFF);
        data[crcOffset + 3] = (byte)(checksum & 0xFF);
        
        // Recreate the image with the modified data
        image = Image.createImage(data, 0, data.length);
    }
    
    /**
     * Initialize CRC32 lookup table
     */
    private void initCrcTable() {
        for (int n = 0; n < 256; n++) {
            long c = (long) n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1L) == 1L) {
                    // Reflected CRC-32 polynomial as used by PNG. The CRC of ASCII "123456789" is
                    // 0xCBF43926.
                    c = 0xEDB88320L ^ (c >> 1);
                } else {
                    c = c >> 1;
                }
            }
            crcTable[n] = c;
        }
        // Marks the table as built, so crcUpdate fills it only once.
        crc32Result = 1;
    }
    
    /**
     * Update CRC32 with additional data
     */
    private long crcUpdate(long initialCrc, byte[] buf, int len) {
        long c = initialCrc;
        
        if (crc32Result != 1) {
            initCrcTable();
        }
        
        for (int n = 0; n < len; n++) {
            // buf[n] is sign-extended, but & 255 keeps only its low byte for the index. c stays
            // below 2^32 because the table entries do.
            c = crcTable[((int) c ^ buf[n]) & 255] ^ (c >> 8);
        }
        
        return c;
    }
    
    /**
     * Calculate CRC32 checksum
     */
    private long crc32(byte[] buf, int len) {
        return crcUpdate(0xFFFFFFFFL, buf, len) ^ 0xFFFFFFFFL;
    }
}
