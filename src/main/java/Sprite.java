/*
 * Parses a packed little-endian resource of glyph sizes, frame parts, frame sets, animation
 * entries, palettes and compressed per-glyph pixels, then turns glyphs into MIDP Images and draws
 * frames, animations, numbers, strings and scrolled paragraphs with them. load must run first.
 * setPart, init or setFlag then decode pixelData into glyphImages, and drawGlyph decodes on demand
 * while pixelData is still held. The field frame is shared by every step: it picks the palette
 * page, the row of glyphImages and the spacing tweak. Text layout passes its line range and
 * measured size through static fields, so all instances share them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The public array fields are the tables load fills; the drawing methods index them directly and
 * mask bytes with 0xff to read them as unsigned.
 */
public final class Sprite {

	public int glyphCount;
	public byte glyphWidths[];
	public byte glyphHeights[];
	public byte frameCounts[];
	/**
	 * Index of each frame set's first 4-byte record in frameData; frameCounts gives how many
	 * records the set has.
	 */
	public short frameIndices[];
	public byte frameOffsetsA[];
	public byte frameOffsetsB[];
	/**
	 * Four bytes per part: glyph or frame-set index, x offset, y offset, and info bits. The low 4
	 * info bits are XORed into the flip flags, and bit 0x10 marks a nested frame set.
	 */
	public byte frameData[];
	public byte animFrameCounts[];
	public short animFrameStarts[];
	/**
	 * Five bytes per entry: frame set, duration in ticks, x offset, y offset and flip bits.
	 * animFrameStarts and animFrameCounts give each animation's first entry and its length.
	 */
	public byte animFrames[];
	/**
	 * One palette per page; decodeGlyph picks the row with frame.
	 */
	public int palettes[][];
	public int pageCount;
	/**
	 * Current page: chooses the palette, the row of glyphImages (page * glyphCount) and, below 3,
	 * the tighter spacing.
	 */
	public int frame;
	public boolean hasAlpha;
	public short encoding;//encoding format
	public int bitMask;//pixel index bit mask
	public int bitShift;
	public byte pixelData[];
	public short dataOffsets[];
	public Image glyphImages[];//[page * numChars + char]
	public int animStartFrame[] = new int[10];//animation played in each slot
	public int animElapsed[] = new int[10];//current frame of the animation
	public int animFrameIndex[] = new int[10];//ticks spent on the current frame
	public boolean animLoops[] = new boolean[10];
	/**
	 * Ring of glyphImages slot numbers plus one, so 0 marks an empty entry; drawGlyph evicts the
	 * oldest when it is non-null.
	 */
	public int imageCache[];
	public int cacheIndex;
	public int cacheSize;
	/**
	 * Static scratch buffer of 10240 ints shared by every instance; each decode overwrites it, so
	 * a glyph's width times height must fit in it.
	 */
	public static int pixelBuffer[];
	public int lineGap = 1;
	public int charSpacing = 0;
	/**
	 * Results of the latest measure, measureNumber or drawNumber call, from any instance.
	 */
	public static int maxLineWidth;
	public static int lineHeight;
	/**
	 * -1 means the whole string; wrapped drawing sets these to one line's bounds.
	 */
	public static int lineStart = -1;
	public static int lineEnd = -1;
	/**
	 * End positions of lines from wrapLines, lineCount of them, excluding the break character.
	 */
	public static int lineBreaks[] = new int[200];
	public static int lineCount;
	/**
	 * When true, drawParagraph keeps the previous lineBreaks instead of wrapping the text again.
	 */
	public static boolean drawLocked = false;

	/**
	 * Reads sections in fixed order, each led by a 16-bit count: glyph sizes, frame parts, frame
	 * sets, animation entries, animation sets, then palettes, encoding and pixel data if there are
	 * glyphs. Any exception, such as reading past the array end, returns at once and leaves the
	 * fields partly filled.
	 */
	public final void load(byte fontData[],int offset){
		try{
			collectGarbage();
			int pos=offset;
			// The two bytes at offset are skipped unread.
			pos++;
			pos++;
			int flags = fontData[pos++]&0xff;
			flags += (fontData[pos++]&0xff)<<8;
			flags += (fontData[pos++]&0xff)<<16;
			flags += (fontData[pos++]&0xff)<<24;
			glyphCount = fontData[pos++]&0xff;
			glyphCount += (fontData[pos++]&0xff)<<8;
			if(glyphCount>0 ){
				glyphWidths = new byte[glyphCount];
				glyphHeights = new byte[glyphCount];
				for(int i=0;i<glyphCount;i++ ){
					glyphWidths[i] = fontData[pos++];
					glyphHeights[i] = fontData[pos++];
				}
			}
			
			int frameDataLen = fontData[pos++]&0xff;
			frameDataLen += (fontData[pos++]&0xff)<<8;
			if(frameDataLen>0 ){
				// The count is in 4-byte parts, so 3 parts copy 12 bytes.
				frameData = new byte[frameDataLen<<2];
				System.arraycopy( fontData,pos,frameData,0,frameData.length);
				pos+=frameData.length;
			}

			int frameSetCount = fontData[pos++]&0xff;
			frameSetCount += (fontData[pos++]&0xff)<<8;
			if(frameSetCount>0 ){
				frameCounts = new byte[frameSetCount];
				frameIndices = new short[frameSetCount];
				for(int i=0;i<frameSetCount;i++ ){
					frameCounts[i] = fontData[pos++];
					// The byte between the part count and the 16-bit start index is skipped.
					pos++;
					frameIndices[i] = (short)((fontData[pos++]&0xff)+((fontData[pos++]&0xff)<<8));
				}
				
				// Flag 0x1000 clear adds table A and flag 0x2000 set adds table B, each 4 bytes
				// per frame set; the stream position depends on both bits.
				if((flags&0x1000)!=0x1000){
					int offsetLenA = frameSetCount<<2;
					frameOffsetsA = new byte[offsetLenA];
					for(int i=0;i<offsetLenA;i++){
						frameOffsetsA[i] = fontData[pos++];
					}
				}

				if((flags&0x2000)==0x2000){
					int offsetLenB = frameSetCount<<2;
					frameOffsetsB = new byte[offsetLenB];
					for(int i=0;i<offsetLenB;i++ )
						frameOffsetsB[i] = fontData[pos++];
				}
			}

			int animCount = fontData[pos++]&0xff;
			animCount += (fontData[pos++]&0xff)<<8;
			if(animCount>0 ){
				animFrames = new byte[animCount*5];
				System.arraycopy( fontData,pos,animFrames,0,animFrames.length);
				pos+=animFrames.length;
			}
			
			int animFrameSetCount = fontData[pos++]&0xff;
			animFrameSetCount += (fontData[pos++]&0xff)<<8;
			if(animFrameSetCount>0 ){
				animFrameCounts = new byte[animFrameSetCount];
				animFrameStarts = new short[animFrameSetCount];
				for(int i=0;i<animFrameSetCount;i++ ){
					animFrameCounts[i] = fontData[pos++];
					pos++;
					animFrameStarts[i] = (short)((fontData[pos++]&0xff)+((fontData[pos++]&0xff)<<8));
				}
			}

			
			// Without glyphs there are no palettes or pixels to read, so the remaining fields stay
			// unset.
			if(glyphCount <= 0)
			{collectGarbage(); return;}

			short paletteFormat = (short)(((fontData[pos++]&0xff)+((fontData[pos++]&0xff)<<8)));
			pageCount = fontData[pos++]&0xff;
			// A size byte of 0 stands for 256, which one byte cannot hold.
			int palSize = fontData[pos++]&0xff;
			if(palSize == 0)
				palSize = 256;
			// Only the first pageCount rows are created; the rest stay null, and decodeGlyph
			// returns null while frame points at one of them.
			palettes = new int[16][];
			for(int p =0; p< pageCount;p++){
				palettes[p] = new int[palSize];
				
				if(paletteFormat == -30584){
					// ARGB8888: 4 bytes per color, check alpha
					for(int c = 0;c<palSize;c++){
						int argb;
						// hasAlpha is only ever set here, never cleared: one translucent colour on
						// any page marks the whole font.
						if(((argb = (fontData[pos++] & 0xff)+((fontData[pos++] & 0xff)<<8)+((fontData[pos++] & 0xff)<<16)+((fontData[pos++] & 0xff)<<24)) & ~0xffffff ) != 0xff000000 ) // has actual alpha bits
							hasAlpha = true;
						palettes[p][c]  = argb;
					}
				} else if(paletteFormat == 17476){
					// ARGB4444: 2 bytes per color → expand to ARGB8888
					for(int c = 0;c<palSize;c++){
						int packed;
						if(((packed = (fontData[pos++] & 0xff)+((fontData[pos++] & 0xff)<<8)) & 0xf000 ) != 0xf000 ) // alpha nibble != full
							hasAlpha = true;
						// expand R4→R8, G4→G8, B4→B8, A4→A8
						int r = (packed >> 8) & 0xf;
						int g = (packed >> 4) & 0xf;
						int b = packed & 0xf;
						int a = (packed >> 12) & 0xf;
						// Each nibble is copied into both halves of its byte. The value 0xF84C
						// gives a=F, r=8, g=4, b=C and so the colour 0xFF8844CC.
						palettes[p][c]  = (a << 28) | (a << 24) | (r << 20) | (r << 16) | (g << 12) | (g << 8) | (b << 4) | b;
					}
				} else if(paletteFormat == 21781){
					// RGB555: 2 bytes per color, top bit=alpha
					for(int c = 0;c<palSize;c++){
						int packed;
						// With the top bit clear, the colour keeps its RGB but gets alpha 0. The
						// value 0x7FFF gives 0x00F8F8F8, while 0xFFFF gives 0xFFF8F8F8.
						if(((packed = (fontData[pos++] & 0xff)+((fontData[pos++] & 0xff)<<8)) & 0x8000 ) != 0x8000 ){
							hasAlpha = true;
							palettes[p][c]  = (packed & 0x7c00) << 9 | (packed & 0x03e0) << 6 | (packed & 0x001f) << 3;
						}
						else
							palettes[p][c]  = 0xff000000 | (packed & 0x7c00) << 9 | (packed & 0x03e0) << 6 | (packed & 0x001f) << 3;
					}
				} else if(paletteFormat == 25861){
					// RGB565: 2 bytes per color, 0xF81F = transparent (magenta key)
					for(int c = 0;c<palSize;c++){
						int packed;
						// Only the exact key value turns transparent; any other value gets full
						// alpha, so 0xFFFF becomes 0xFFF8FCF8.
						if(((packed = (fontData[pos++] & 0xff)+((fontData[pos++] & 0xff)<<8)) ) != 0xf81f ) {
							palettes[p][c]  = 0xff000000 | (packed & 0xf800) << 8 | (packed & 0x07e0) << 5 | (packed & 0x001f) << 3;
						}
						else {
							hasAlpha = true;
							palettes[p][c]  = (packed & 0xf800) << 8 | (packed & 0x07e0) << 5 | (packed & 0x001f) << 3;
						}
						
					}
				}
			}
			
			encoding = (short)((fontData[pos++] & 0xff)+((fontData[pos++] & 0xff)<<8));
			if(encoding == 25840 ){
				// run-length: the low bits index the palette, the high bits hold the run
				int i = palSize-1;
				bitMask = 1;
				bitShift = 0;
				while(i != 0 ){
					i >>= 1;
					bitMask <<= 1;
					bitShift++;
				}
				bitMask--;
			}
			
			if(glyphCount >0 ){
				dataOffsets = new short[glyphCount];

				// The first pass only sums the lengths, so pixelData can be allocated once; the
				// second pass copies. Offsets are 16-bit and read unsigned, so the sum must stay
				// within 65535.
				int dataLen = 0;
				int otherTemp = pos;
				for(int i=0;i<glyphCount;i++ ){
					int l = (fontData[otherTemp++]&0xff)+((fontData[otherTemp++]&0xff)<<8);
					dataOffsets[i] = (short)dataLen;
					otherTemp+=l;
					dataLen+=l;
				}
				pixelData = new byte[dataLen];
				for(int i=0;i<glyphCount;i++ ){
					int l = (fontData[pos++]&0xff)+((fontData[pos++]&0xff)<<8);
					System.arraycopy( fontData, pos ,pixelData,dataOffsets[i]&0xffff,l);
					pos+=l;
				}
			}
			collectGarbage();
			return;
		}
		catch(Exception e){
			return;
		}
	}

	/**
	 * After this decodeGlyph returns null, so only images already in glyphImages can still be
	 * drawn.
	 */
	private void clearGlyphData()
	{
		pixelData = null;
		dataOffsets = null;
		collectGarbage();
	}

	/**
	 * The static buffer is dropped for every instance; the next decode allocates a new one.
	 */
	private static void clearPixelBuffer()
	{
		pixelBuffer = null;
		collectGarbage();
	}

	
	//if srcPage < 0, render new images for dstPage, else copy the images of srcPage
	public final void setPart(int dstPage, int firstChar, int lastChar, int srcPage){
		// Page p's images occupy glyphImages[p*glyphCount .. p*glyphCount+glyphCount-1]; a
		// lastChar of -1 means through the final glyph.
		if(glyphCount == 0) return;
		if(lastChar == -1 ) lastChar = glyphCount-1;
		if(glyphImages == null){
			glyphImages = new Image[pageCount*glyphCount];
		}
		if(pixelBuffer == null)
			pixelBuffer = new int[10240];
		if(srcPage>=0 )
		{
			// Copying shares the same Image objects between pages; clearFlag on one page nulls
			// only that page's slots.
			for(int i=firstChar;i<=lastChar;i++)
				glyphImages[(dstPage*glyphCount)+i] = glyphImages[(srcPage*glyphCount)+i];
		}
		else
		{
			int savedPage = frame;
			// decodeGlyph takes its palette from frame, so the page is switched for the loop
			// and restored afterwards.
			frame = dstPage;
			collectGarbage();
			for(int i=firstChar;i<=lastChar;i++){
				int w = glyphWidths[i]&0xff;
				int h = glyphHeights[i]&0xff;
				if(w>0 && h>0 ){
					int pixels[];
					// decodeGlyph gives null once pixelData is gone or when the page has no
					// palette, and the slot then stays null.
					if ((pixels = decodeGlyph(i)) != null ){
						// scan for actual alpha
						boolean a = false;
						// The image is made opaque only when every pixel has alpha 0xff; one
						// translucent pixel makes it an alpha image.
						int total = w*h;
						for(int j=0;j<total;j++ ){
							if((pixels[j] & ~0xffffff ) != 0xff000000 ){
								a = true;
								break;
							}
						}
						glyphImages[(dstPage*glyphCount)+i]  = Image.createRGBImage(pixels ,w, h ,a);
					}
				} 
			}
			collectGarbage();
			frame = savedPage;
		}
		collectGarbage();
		return;
	}

	/**
	 * Renders every page, then frees the compressed data and the buffer. From then on glyphs exist
	 * only as Images, so later renders or evictions cannot decode them again.
	 */
	public final void init(){
		for(int i=0; i<pageCount;i++){
			setPart(i ,0 ,-1 ,-1);
		}
		clearGlyphData();
		clearPixelBuffer();
	}

	
	//on = true , enable the image cache, else, render pageNum
	//the pixel buffer is kept while some page is still unrendered
	public final void setFlag(int pageNum, boolean on){
		// A page past the end is clamped to the last page. The buffer is freed only when every
		// slot holds an image; a glyph with zero width or height is never filled, so then the
		// buffer is kept.
		if(!on){
			if(pageNum<pageCount)
				setPart(pageNum,0,-1,-1);
			else
				setPart(pageCount-1,0,-1,-1);
			if(glyphImages != null ){
				int l = pageCount*glyphCount;
				for(int i=0; i<l;i++ ){
					if (glyphImages[i] == null )
						return;
				}
			}
		}
		else{
			// Turning the cache on replaces glyphImages with an empty array, dropping any images
			// rendered before.
			cacheSize = 40;
			imageCache = new int[40];
			glyphImages = new Image[pageCount*glyphCount];
		}
		clearPixelBuffer();
		return;
	}

	
	//clear all images rendered for this page
	public final void clearFlag( int pageNum )
	{
		// Nulls only this page's row; drawGlyph re-decodes those glyphs later if pixelData is
		// still loaded.
		if(glyphCount == 0 || glyphImages == null )
			return;
		int lastGlyph =  glyphCount-1;
		for(int i=0;i<=lastGlyph;i++ )
			glyphImages[pageNum*glyphCount+i] = null;
		collectGarbage();
		return;
	}

	/**
	 * Uses slot 0, the only slot drawAnimation and isAnimationDone read.
	 */
	public final void setFrame( int animNum, boolean shouldLoop ){
		play( 0, animNum, shouldLoop);
	}

	/**
	 * slot must be 0 to 9, the size of the state arrays.
	 */
	public final void play( int slot, int animNum, boolean shouldLoop ){
		animStartFrame[slot] = animNum;
		animElapsed[slot] = 0;
		animFrameIndex[slot] = 0;
		animLoops[slot] = shouldLoop;
		return;
	}

	/**
	 * Draws the current entry of slot 0, advances it one tick and returns the entry index reached.
	 */
	public final int drawAnimation(Graphics g, int x, int y, int flags, int refX, int refY ){
		return advanceAnimation( g,0, x,y,flags, refX,refY );
	}

	// True once a non-looping animation in slot 0 holds its last frame.
	public final boolean isAnimationDone(){
		int anim = animStartFrame[0];
		int idx = ( animFrameStarts[anim] + animElapsed[0] )*5;
		// Stays true while the last entry is held, because advanceAnimation leaves animFrameIndex
		// at or past the duration there and never resets it.
		return !animLoops[0] && animElapsed[0] >= (animFrameCounts[anim]&0xff)-1 && animFrameIndex[0] >= (animFrames[idx+1]&0xff);
	}

	/**
	 * The entry's offset is added when its axis is flipped and subtracted otherwise. With refX 0
	 * and offset 5, ax is -5 and the frame draws at x+5; flipped, it draws at x-5. The entry's
	 * flip bits are XORed with the caller's.
	 */
	private int advanceAnimation( Graphics g, int slot, int x, int y, int flags, int refX, int refY ){
		int idx = ( animFrameStarts[animStartFrame[slot]] + animElapsed[slot] )*5;
		int frameIdx	= animFrames[idx]&0xff;
		int ax;
		if(( flags & 1 ) != 0 )
			ax = refX + animFrames[idx+2];
		else
			ax = refX - animFrames[idx+2];
		int ay;
		if(( flags & 2 ) != 0 )
			ay = refY +animFrames[idx+3];
		else
			ay = refY -animFrames[idx+3];
		drawFrame(g,frameIdx ,x-ax ,y-ay ,flags^(animFrames[idx+4]&0xf) ,ax ,ay );

		// advance to next sub-frame
		if(++animFrameIndex[slot] >= (animFrames[idx+1]&0xff) ){
			if(++animElapsed[slot] >= (animFrameCounts[animStartFrame[slot]]&0xff) ){
				if( animLoops[slot] ){
					animFrameIndex[slot] = 0; //reset
					animElapsed[slot] = 0; //back to first frame
				} 
				else
					animElapsed[slot]--; //stay on last frame
			} 
			else
				animFrameIndex[slot]=0;
		}
		return animElapsed[slot];
	}

	public final void drawFrame( Graphics g, int frameIdx, int x, int y, int flags, int refX, int refY)
	{
		// Parts are drawn in record order, so later parts paint over earlier ones.
		int num = frameCounts[frameIdx]&0xff;
		for(int i=0; i<num;i++ )
			drawFrame( g, frameIdx, i, x,y, flags, refX, refY );
		return;
	}

	/**
	 * Draws one part. Offsets are negated on flipped axes. If info bit 0x10 is set, rdX names
	 * another frame set, drawn at the offset point with the combined flips; otherwise rdX is a
	 * glyph.
	 */
	private void drawFrame( Graphics g, int frameIdx, int step, int x, int y, int flags, int refX, int refY ){
		int idx = (frameIndices[frameIdx]+step)<<2;
		int info = frameData[idx+3]&0xff;
		int rdX	= frameData[idx+0]&0xff;
		x = ( flags&1 ) !=0 ? x-frameData[idx+1]:x+frameData[idx+1];
		if((flags&2)!=0)
			y = y-frameData[idx+2];
		else
			y += frameData[idx+2];
		if((info&0x10)==0x10){
			drawFrame(g,rdX,x,y,flags^(info&0xf),refX,refY);
			return;
		}
		// Shifting by the glyph size mirrors it around the offset point. With offset 3 and width
		// 8, the unflipped glyph covers x+3..x+11 and the flipped one covers x-11..x-3.
		if((flags&1)!=0)
			x-=glyphWidths[rdX]&0xff;
		if((flags&2)!=0)
			y-=glyphHeights[rdX]&0xff;

		drawGlyph(g,rdX,x,y,flags^(info&0xf));
	}

	
	//char index
	private void drawGlyph( Graphics g, int charIdx, int x, int y, int flags){
		int w = glyphWidths[charIdx]&0xff;
		int h = glyphHeights[charIdx]&0xff;
		if(w<=0 || h<=0)
			return;
		Image img = null;
		if(glyphImages != null )
			img =  glyphImages[frame*glyphCount+charIdx];
		// On a miss with the cache on, the oldest recorded slot is cleared before this one is
		// recorded. Without glyphImages, a new image is built on every draw and not kept.
		if(img == null ){
			int slot = frame*glyphCount+charIdx;
			if(imageCache != null )
			{
				if(imageCache[cacheIndex]>0 )
					glyphImages[imageCache[cacheIndex]-1] = null;
				imageCache[cacheIndex] = slot+1;
				cacheIndex = (cacheIndex+1)%cacheSize;
			}
			int pixels[];
			if((pixels = decodeGlyph( charIdx )) == null) return;
			// Uses the font-wide hasAlpha flag, unlike setPart, which scans each glyph's
			// pixels.
			img = Image.createRGBImage( pixels ,w, h ,hasAlpha);
			if( glyphImages != null)
				glyphImages[slot] = img;
		}
		// Bit 1 mirrors horizontally, bit 2 vertically and bit 4 rotates. The eight cases map to
		// the MIDP Sprite transforms, for example 3 to TRANS_ROT180 and 4 to TRANS_ROT90, with
		// anchor 0 as top-left; exceptions from drawRegion are ignored.
		w = img.getWidth();
		h = img.getHeight();
		try{
			if((flags & 1) != 0 ){
				if((flags & 2) != 0 ){
					if((flags & 4) != 0 )
						g.drawRegion(img ,0 ,0 ,w ,h , 6, x,y,0);
					else
						g.drawRegion(img ,0 ,0 ,w ,h , 3, x,y,0);
				} else if  ((flags & 4) != 0 )
					g.drawRegion( img, 0 ,0 ,w ,h ,7, x,y,0);
				else
					g.drawRegion( img, 0 ,0 ,w ,h ,2, x,y,0);
			} else if ((flags & 2) != 0 ){
				if ( (flags & 4) != 0 )
					g.drawRegion( img, 0 ,0 ,w ,h ,4, x,y,0);
				else
					g.drawRegion( img, 0 ,0 ,w ,h ,1, x,y,0);
			} else if ((flags & 4) != 0 )
				g.drawRegion( img, 0 ,0 ,w ,h ,5, x,y,0);
			else
				g.drawRegion( img, 0 ,0 ,w ,h ,0, x,y,0);
			
		}
		catch(Exception e) { }
		return;
	}


	/**
	 * Returns the shared pixelBuffer filled with the glyph's colours from the current page's
	 * palette, row by row. The next decode overwrites it. Packed 4-, 2- and 1-bit data writes
	 * whole bytes, so a few entries past width times height may be filled too.
	 */
	private int[] decodeGlyph(int index)
	{
		if(pixelData != null && dataOffsets != null ){
			int w = glyphWidths[index]&0xff;
			int h = glyphHeights[index]&0xff;
			if(pixelBuffer == null)
				pixelBuffer = new int[10240];
			int pixels[] = pixelBuffer;
			int pal[];
			if((pal = palettes[frame]) == null ) return null;
			byte src[] = pixelData;
			int srcOff = dataOffsets[index]& 0xffff;
			int dstOff = 0;
			int total = w*h;
			if(encoding == 25840 ){
				// run-length with the palette index packed in the low bits
				while(dstOff < total ){
					int val = src[srcOff++]&0xff;
					int c = pal[val & bitMask];
					// The run field holds extra repeats: the loop writes l+1 pixels. With palSize
					// 16, the byte 0x23 gives index 3 and run 0x23>>4 = 2, so three pixels.
					int l = val>>bitShift;
					while(l-- >=0 ) pixels[dstOff++] = c;
				}
			}
			else if(encoding == 10225 ){
				// single pixels, or runs of one color
				while(dstOff < total ){
					int l;
					// A byte 0x83 followed by 0x05 gives three pixels of colour 5. A lone pixel
					// can only use palette indexes 0 to 127.
					if ((l = src[srcOff++]&0xff) > 127) {//NOTE: a run length is stored with the high bit set
						int c = pal[src[srcOff++]&0xff];
						l -= 0x80;
						while(l-- >0)
							pixels[dstOff++] = c;
					} else
						pixels[dstOff++] = pal[l];
				}
			}
			else if(encoding == 22258 ){
				// runs of literal pixels, or runs of one color
				while(dstOff < total ){
					int l;
					// A byte 0x82 followed by 0x01 0x02 gives colours 1 and 2; a byte 0x04
					// followed by 0x07 gives four pixels of colour 7.
					if ((l = src[srcOff++]&0xff) > 0x7f){//NOTE: a literal run length is stored with the high bit set
						l -= 0x80;
						while( l-- > 0 )
							pixels[dstOff++] = pal[src[srcOff++]&0xff];
					}
					else{
						int c = pal[src[srcOff++]&0xff];
						while(l-- > 0 )
							pixels[dstOff++] = c;
					}
				}
			}
			else if(encoding == 5632 ){
				// 4 bits per pixel
				while( dstOff < total ){
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>4) & 0x0f ];
					pixels[ dstOff++ ] = pal[ src[srcOff] & 0x0f ];
					srcOff++;
				}
			}
			else if(encoding == 1024 ){
				// 2 bits per pixel
				while( dstOff < total ){
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>6) & 0x03 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>4) & 0x03 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>2) & 0x03 ];
					pixels[ dstOff++ ] = pal[ src[srcOff] & 0x03 ];
					srcOff++;
				}
			}
			else if(encoding == 512 ){
				// 1 bit per pixel
				while( dstOff < total ){
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>7) & 0x01 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>6) & 0x01 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>5) & 0x01 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>4) & 0x01 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>3) & 0x01 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>2) & 0x01 ];
					pixels[ dstOff++ ] = pal[ (src[srcOff]>>1) & 0x01 ];
					pixels[ dstOff++ ] = pal[ src[srcOff] & 0x01 ];
					srcOff++;
				}
			}
			else if(encoding == 22018 ){
				// 8 bits per pixel
				while( dstOff<total )
					pixels[ dstOff++ ] = pal[ src[srcOff++]&0xff ];
			}
			return pixels;
		}
		return null;
	}

	/**
	 * Sums digit advances as drawNumber lays them out. Digit d uses part record d+0x10 of
	 * frameData directly, and the minus sign uses record 13 (bytes 0x34 and 0x35). The do-style
	 * loop makes 0 count as one digit.
	 */
	private void measureNumber(int num){
		increaseSpacing();
		maxLineWidth = 0;
		lineHeight = glyphHeights[0]&0xff;
		int totalW =  0;
		if(num < 0){
			num*=-1;
			int minus = frameData[0x34]&0xff;
			totalW =  totalW+(charSpacing+(glyphWidths[minus]&0xff)-frameData[0x35]+frameData[1]);
		}
		int i;
		while(num >= 0){
			i = num%10+'0';
			num/= 10;
			i-=0x20;
			int l = frameData[i<<2]&0xff;
			// Each advance is charSpacing + glyph width - the part's x offset + frameData[1]. The
			// extra frameData[1] after the last character is removed below.
			totalW =  totalW+(charSpacing+(glyphWidths[l]&0xff)-frameData[(i<<2)+1]+frameData[1]);
			if(num == 0) break;
		}
		if(totalW >  maxLineWidth ) maxLineWidth =  totalW;
		if(maxLineWidth>0 ) {
			maxLineWidth-=frameData[1];
		}
		decreaseSpacing();
		return;
	}

	//measure string and set lineHeight and maxLineWidth
	public final void measure(String s){
		increaseSpacing();
		maxLineWidth = 0;
		lineHeight = glyphHeights[0]&0xff;
		int totalW = 0;
		// The starting page is restored at the end, so page switches inside the text do not
		// outlast the call.
		int prevFontIdx = frame;
		int start = 0;
		int end = s.length();
		if(lineStart >= 0)
			start = lineStart;
		if(lineEnd >= 0)
			end = lineEnd;
		for(int i=start;i<end;i++ ){
			int c = 0xff&s.charAt(i);
			if(c == ' ' ) {
				totalW = totalW + charSpacing+(glyphWidths[0]&0xff)+frameData[1];
				continue;
			}
			if (c == '^'){
				if (s.charAt(i+1) == 'f'){ //embedded character code
					i+=2;
					int l = 0;
					do{
						l =  l*10+((0xff&s.charAt(i))-48);
						i++;
					}while((0xff&s.charAt(i)) !=  '^');
					c = l;
				} else {
					i++;
					// The tweak is undone under the old page before frame changes, then redone
					// under the new one, so each pair sees the same page.
					decreaseSpacing();
					frame = s.charAt(i)-'0';
					if(frame >= pageCount) frame = 0;
					increaseSpacing();
					continue;
				}
			} else if (c == '|' || c == '\n') {
				if (totalW  >  maxLineWidth ) maxLineWidth = totalW; //set the longest width
				totalW = 0;
				decreaseSpacing();
				frame = prevFontIdx; //set the font back
				increaseSpacing();
				lineHeight = lineHeight + lineGap+(glyphHeights[0]&0xff);
				continue;
			} else	if (c == '^'){
				i++;
				decreaseSpacing();
				frame = s.charAt(i)-'0';
				increaseSpacing();
			    continue;
			}
			else{
				// Characters map to frame-set indexes. Lower case lands on upper case: 'a' is
				// 0x61-0x40 = 0x21, the same as 'A' minus 0x20. Latin-1 letters from 0xC0 map to
				// 0x41, and 0xE0 first drops by 0x20 to reach the same index.
				if(c == '{'){
					c = 0x5f;
				} else if (c >= 0xbf) {
					if (c >= 0xe0) c=c-0x20;
					c -= 0xbf; c += 0x40;
				} else if (c == 0xba) {
					c = 0x60;
				} else if (c == 161) {
					c = '?';
				} else if (c >= 'a') {
					c=c-'a';
					c=c+'!';
				} else if (c >  ' ') c=c-' ';
			}
			int l = frameData[frameIndices[c]<<2]&0xff;
			totalW =  totalW +(charSpacing+(glyphWidths[l]&0xff)-frameData[(frameIndices[c]<<2)+1]+frameData[1]);
		}
		if(totalW > maxLineWidth ) maxLineWidth = totalW;
		// Removes the tracking and spacing after the last character of the widest line.
		if(maxLineWidth >0 ) maxLineWidth = maxLineWidth - frameData[1] - charSpacing;
		decreaseSpacing();
		frame = prevFontIdx;
		return;
	}

	/**
	 * Anchor bits match the MIDP Graphics constants: 8 RIGHT, 1 HCENTER, 0x20 BOTTOM and 2
	 * VCENTER. Digits are drawn right to left from the right edge, starting with the lowest digit.
	 */
	public final void drawNumber(Graphics g ,int num ,int x ,int y ,int p){
		boolean isNegative = false;
		if (num < 0){
			num *= -1;
			isNegative = true;
		}
		// Subtracting part 0's y offset makes y the top of the text.
		y = y - frameData[2];
		measureNumber(isNegative ? -num : num);
		increaseSpacing();

		// apply position flags
		if( (p & 0x2b) != 0) {
			// horizontal
			if ( (p & 8) != 0) { //x - width;
				x -= maxLineWidth; 
			} else if ((p & 1 ) != 0) { //x -= (width>>1);
				x -= (maxLineWidth>>1); 
			}
			// vertical
			if ((p & 0x20) != 0) { 
				y -= lineHeight; 
			} else if((p & 2) != 0) {
				y -= (lineHeight>>1);
			}

		}

		x = x + maxLineWidth;
		int i=0;
		while(num >= 0){
			i = num%10+'0';
			num/= 10;
			i-=0x20;
			int l = frameData[i<<2]&0xff;
			x -= (charSpacing+(glyphWidths[l]&0xff)-frameData[(i<<2)+1]+frameData[1]);
			//drawing each number
			drawFrame(g ,0 ,i ,x ,y ,0 ,0 ,0);
			if(num == 0) break;
		}
		if(isNegative){
			int l = frameData[0x34]&0xff;
			x -= (charSpacing+(glyphWidths[l]&0xff)-frameData[0x35]+frameData[1]);
			// Part 13 is the minus sign, matching the record measureNumber used.
			drawFrame(g,0,0xd,x,y,0,0,0);
		}
		decreaseSpacing();
		return;
	}
	
	/**
	 * Measures only when an anchor bit needs the size. The character handling matches measure, and
	 * each character is drawn as its frame set.
	 */
	public final void drawString(Graphics g, String s, int x, int y, int p){
		y = y - frameData[2];
		// apply position flags
		if( (p & 0x2b) != 0) {
			//get the area of the string to draw
			measure(s);
			// horizontal
			if ( (p & 8 ) !=0) //x - width;
				x -= maxLineWidth;
			else if ((p & 1)  != 0    ) //x -= (width>>1);
				x -= (maxLineWidth>>1);
			// vertical
			if ( (p & 0x20)  != 0) 
				y -= lineHeight;
			else if ((p & 2 ) != 0 ) 
				y -= (lineHeight>>1);

		}
		increaseSpacing();
		int drawX = x; int drawY = y;
		int prevFontIdx = frame;
		int i, c;
		int start = 0;
		int end = s.length();
		if(lineStart >= 0)
			start = lineStart;
		if(lineEnd >= 0)
			end = lineEnd;
		for(i=start;i<end;i++ ){
			c = 0xff&s.charAt(i);
			//add a blank space in the text
			if(c == ' '){
				drawX +=(charSpacing+(glyphWidths[0]&0xff)+frameData[1]);
				continue;
			}
			if(c == '^' ){ 
				if (s.charAt(i+1) == 'f'){//embedded character code
					i+=2;
					int l = 0;
					do{
						l = l*10+((0xff&s.charAt(i))-48);
						i++;
					}while((0xff&s.charAt(i)) !=  '^');
					c = l;
				} else {
					i++;
					decreaseSpacing();
					frame = s.charAt(i)-'0'; //get next page number
					if(frame >= pageCount) frame = 0;
					increaseSpacing();
					continue;
				}
			} else if (c == '|' || c == '\n') {//will make an enter
				drawX = x;
				drawY += lineGap+(glyphHeights[0]&0xff);
				decreaseSpacing();
				frame = prevFontIdx; //set the font back
				increaseSpacing();
				continue;
			} else	if (c == '^'){ //next char is a font page number, convert to integer
				i++;
				decreaseSpacing();
				frame =  s.charAt(i)-'0';
				increaseSpacing();
			    continue;
			} else {
				if(c == '{'){
					c = 0x5f;
				} else if (c >= 0xbf) {
					if (c >= 0xe0) c=c-0x20;
					c -= 0xbf; c += 0x40;
				} else if (c == 0xba) {
					c = 0x60;
				} else if (c == 161) {
					c = '?';
				} else if (c >= 'a') {
					c=c-'a';
					c=c+'!';
				} else if (c >  ' ') c=c-' ';
			}
			int l = frameData[frameIndices[c]<<2]&0xff;
			//drawing each character
			drawFrame(g ,c ,0 ,drawX ,drawY ,0 ,0 ,0);

			drawX +=(charSpacing+(glyphWidths[l]&0xff)-frameData[(frameIndices[c]<<2)+1]+frameData[1]);
		}
	
		decreaseSpacing();
		frame = prevFontIdx;
		return;
	}

	
	//draw text in multiple lines
	public final void drawStringWrapped(Graphics g, String s ,int x, int y ,int anchor){
		// Splits at '|' or newline, up to 100 lines. The block is shifted by the full height less
		// one line; each line then gets drawString's own anchoring. With 3 lines, gap 10 and
		// VCENTER, y moves up by 10.
		int lineNum = 0;
		int len = s.length();
		int textTable[] = new int[100]; //line end positions
		for(int pos = 0 ; pos < len;pos++ ){
			if(s.charAt(pos) == '|' || s.charAt(pos)=='\n') //enter key
			{
				textTable[lineNum++] = pos;
			}
		}
		textTable[lineNum++] = len;
		int gap = lineGap+(glyphHeights[0]&0xff);
		if((anchor & 0x20 ) != 0 ){
			y -= gap*(lineNum-1);
		} else if ((anchor & 2) != 0) {
			y -= gap*(lineNum-1)>>1;
		}
		for(int i1 = 0; i1 < lineNum;i1++ ){
			// The start skips the break character that ended the previous line.
			lineStart = i1 > 0 ? textTable[i1 - 1] + 1 : 0;
			lineEnd = textTable[i1];
			drawString(g,s,x,y+(i1*gap),anchor);
		}
		// -1 tells measure and drawString to use the whole string. These statics are shared by
		// all fonts.
		lineStart = -1;
		lineEnd = -1;
		return;
	}

	
	//measure word-wrapped text width within maxWidth without drawing
	public final int countLines(String text, int maxWidth){
		int textLen = text.length();
		int lineW = 0;
		int spW = 0;
		int widest = 0;
		for(int n = 0; n < textLen;n++ ){
			int c = text.charAt(n) & 0xff;
			if( c == ' ' ){
				spW = lineW;
				lineW += charSpacing+(glyphWidths[0]&0xff)+frameData[1];
				continue;
			}
			if ( c == '^' ){
			    if (text.charAt(n+1) == 'f'){ //embedded character code
					n+=2;
					int l = 0;
					do{
						l =  l*10+((0xff&text.charAt(n))-48);
						n++;
					}while((0xff&text.charAt(n)) !=  '^');
					c = l;
				} else {
					n++;
					continue;
				}
			} else if ( c == '|' || c == '\n' ) {
				lineW = 0;
				spW = 0;
				continue;
			} else if ( c == '^' ) {
				n++;
				continue;
			} else {
				if (c == '{') { 
					c = 0x5f;
				} else if (c >= 0xbf) {
					if ( c >= 0xe0 ) c = c - 0x20;
					c -= 0xbf; c += 0x40;
				} else if (c == 0xba) {
					c = 0x60;
				} else if (c == 161) {
					c = '?';
				} else if (c >= 'a') {
					c = c - 'a'; c += '!';
				} else if (c > ' ') c = c - ' ';
			}

			int l = frameData[frameIndices[c] << 2] & 0xff;
			lineW = lineW + ( charSpacing + ( glyphWidths[l] & 0xff )-
			frameData[( frameIndices[c] << 2 ) + 1] + frameData[1] );

			// Past maxWidth, the width before the last space is removed, so the new line carries
			// the space and the partial word. If the line had reached 40 before the space and is
			// now 70, it continues at 30.
			if( lineW > maxWidth ) {
				if( spW != 0 ){
					lineW = lineW-spW-charSpacing-frameData[1];
					spW = 0;
				}
			}
			if( widest < lineW ) widest = lineW;
			continue;
		}

		return widest;
	}

	
	//word wrapping, calc number of lines needed to display a string
	private void wrapLines(String text, int w){
		int currentLine = 0;
		int textLen = text.length();
		int spaceW = 0;
		int curW = 0;
		int lineBreakTable[] = lineBreaks;
		for(int n=0; n < textLen; n++ ){
			int c=0xff&text.charAt(n);
			if(c == ' ') {
				spaceW = curW;
				lineBreakTable[currentLine] = n;
				curW += charSpacing+(glyphWidths[0]&0xff)+frameData[1];
				continue;
			} if (c == '^'){
				if (text.charAt(n+1) == 'f'){//embedded character code
					n+=2;
					int s = 0;
					do{
						s = s*10+((0xff&text.charAt(n))-48);
						n++;
					}while((0xff&text.charAt(n)) !=  '^');
					c = s;
				} else {
					n++;
					continue;
				}
			} else if(c == '|' || c == '\n') {//will make an enter
				curW = 0;
				spaceW = 0;
				lineBreakTable[currentLine++] = n;
				continue;
			} else	if (c == '^'){
				n++;
				continue;
			} else {
				if(c == '{'){
					c = 0x5f;
				} else if (c >= 0xbf) {
					if (c >= 0xe0) c=c-0x20;
					c -= 0xbf; c += 0x40;
				} else if (c == 0xba) {
					c = 0x60;
				} else if (c == 161) {
					c = '?';
				} else if (c >= 'a') {
					c=c-'a';
					c=c+'!';
				} else if (c >  ' ') c=c-' ';
			}
			int s = frameData[frameIndices[c]<<2]&0xff;
			curW = curW +(charSpacing+(glyphWidths[s]&0xff)-frameData[(frameIndices[c]<<2)+1]+frameData[1]);
			if(curW >w) //word wrapping
			{
				if(spaceW != 0){ //break the line at the last space
					curW = curW-spaceW-charSpacing-frameData[1];
					spaceW = 0;
					currentLine++;
				}
			}
		}
		//added a last break point
		lineBreakTable[currentLine++] = textLen;
		lineCount = currentLine;
		return;
	}

	public final int drawParagraph(Graphics g, String text, int x, int y, int boxW, int boxH, int scrollY, boolean fade){
		if(drawLocked == false)
			wrapLines(text,boxW);
		int fadeMargin;
		if(fade) fadeMargin = 20;
		else fadeMargin = 0;
		// x and y are the box centre, since the box spans half its size on each side.
		int boxLeft = x-(boxW>>1);  //x = topLeft.x
		int boxTop = y-(boxH>>1); //y = topLeft.y
		int tableSize =lineCount;
		int table[] = lineBreaks;
		
		//set clipping
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		g.setClip(boxLeft, boxTop ,boxW, boxH);

		//count height
		int height = lineGap+(glyphHeights[0]&0xff);
		int len =  height*tableSize-lineGap;
		int firstHeight =  y -(boxH>>1);
		if(len >= boxH) firstHeight =  y -(boxH>>1);
		else firstHeight = y -(len>>1);

		// Text taller than the box starts at the box top. It holds still while scrollY is below
		// fadeMargin, then rises by scrollY-fadeMargin, and stops at len-boxH.
		if(len >= boxH){//if the text is bigger than the textbox
			if ( scrollY >= ( len - boxH ) + fadeMargin ) {//scrolled to the end
				firstHeight -= (len - boxH );
			} else if(scrollY >= fadeMargin){//scrolled partway
				firstHeight = firstHeight - (scrollY - fadeMargin);
			}
		}
		for ( int i = 0;i < tableSize; i++) {
			int textTopLeftY = firstHeight;
			lineStart = i > 0 ? table[i - 1] + 1 : 0;
			lineEnd = table[i];
			// A line is drawn only if some of it can fall inside the box; anchor 17 is
			// TOP|HCENTER, centring each line on x.
			if( textTopLeftY >= boxTop-height && textTopLeftY < boxTop+boxH){
				drawString(g,text,x, textTopLeftY ,17);
			}
			firstHeight += height;
		}
		lineStart = -1;
		lineEnd = -1;
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH); //set back
		if(fade == false ) {
			return len-scrollY;
		} else {
			// With len 100, boxH 60, fade on and scrollY 30, the text rises 10 and 50 is returned;
			// at scrollY 60 it stops rising and 20 is returned.
			if(len >= boxH && scrollY >= fadeMargin) 
				return len - boxH - scrollY + ( fadeMargin<<1 );
			return len - boxH;
		}
	}

	/**
	 * Balanced by decreaseSpacing before frame changes or the call returns.
	 */
	private void increaseSpacing(){
		if(frame<3){ //pages below 3 use tighter spacing
			charSpacing--;
			lineGap--;
		}
	}

	/**
	 * Adds back what increaseSpacing took, but only if frame is still below 3.
	 */
	private void decreaseSpacing(){
		if(frame<3){
			charSpacing++;
			lineGap++;
		}
	}

	/**
	 * Records free memory, requests collection, then yields up to 10 times, stopping early once
	 * free memory reads lower than the first reading.
	 */
	private static void collectGarbage(){
		long freeMem=Runtime.getRuntime().freeMemory();
		System.gc();
		for(int i=0;i<10;i++){
			Thread.yield();
			if(Runtime.getRuntime().freeMemory()<freeMem)
				return;
		}
	}

	/**
	 * Static, so it reports the latest measurement made by any instance.
	 */
	public static int getMeasuredWidth(){
		return maxLineWidth;
	}

	public static int getMeasuredHeight(){
		return lineHeight;
	}

}
