/*
 * Loads byte ranges of bundled resource files and turns them into localized strings, fonts, images
 * or raw byte arrays. Every load goes through readPackBytes, which reads part of a file under
 * dataPacks/ using offset, length and name tables keyed by resource index. String packs are parsed
 * by readCount and readString into the strings array that getString serves, loading the current
 * language pack on first use. Objects come from preload, which fills the cache, or from getObject,
 * which returns a cached entry or builds a fresh one. The text methods keep three Sprite
 * instances, from resources 3, 4 and 2, and forward drawing and measuring to them.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DataPackCache
{
	/**
	 * Indexed by resource index and sized to ResourceKeys.resourceIndices.length on the first
	 * preload; it stays null until then, so every reader checks it first. Entries hold a Sprite,
	 * Image, byte[] or String[], depending on which method stored them.
	 */
	private Object[] cache;
	/**
	 * Strings of the loaded language pack; null until loadPack runs, which getString triggers on
	 * demand.
	 */
	private String[] strings;
	public int stringCount;

	/**
	 * Font sprites for resources 3, 4 and 2 in that order, fetched on first use by the draw and
	 * measure methods and then kept for the life of this object.
	 */
	private Sprite textA;
	private Sprite textB;
	private Sprite textC;
	/**
	 * Starts at the value that findPackIndex maps back to position 0, so the first lazy load picks
	 * the first pack listed in IdTables.sequenceA.
	 */
	public int languageIndex = IdTables.sequenceA[0] - 1;

	/**
	 * Returns exactly packLength(i) bytes, starting packOffset(i) bytes into the file. It returns
	 * null if the file is absent, ends early or any read fails, and the stream is closed in every
	 * case.
	 */
	private byte[] readPackBytes(int i)
	{
		byte[] buffer = null;
		int offset = packOffset(i);
		int length = packLength(i);
		InputStream in = getClass().getResourceAsStream("/" + packPath(i));
		try
		{
			buffer = new byte[length];
			long skipped = 0;
			while (skipped < offset)
			{
				// skip may move fewer bytes than asked, or none. When it reports none, a single
				// read shows whether the stream has ended, which fails the load, or just advances
				// one byte.
				long s = in.skip(offset - skipped);
				if (s <= 0)
				{
					if (in.read() < 0)
					{
						throw new IOException();
					}
					s = 1;
				}
				skipped += s;
			}
			int got = 0;
			while (got < buffer.length)
			{
				// read can return fewer bytes than requested, so the loop continues until the
				// buffer is full; a -1 before then means the stored length runs past the end of
				// the file.
				int r = in.read(buffer, got, buffer.length - got);
				if (r < 0)
				{
					throw new IOException();
				}
				got += r;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e) { }
		}
		return buffer;
	}

	private static int packOffset(int i)
	{
		return ResourceKeys.offsets[i];
	}

	private static int packLength(int i)
	{
		return ResourceKeys.sizes[i];
	}

	private static String packPath(int i)
	{
		return new StringBuffer().append("dataPacks/").append(ResourceKeys.resourceNames[i]).toString();
	}

	/**
	 * idx is a sequenceA value minus one, and its position j selects the pack sequenceB[j]. An
	 * unknown idx falls back to position 0 but is still stored in languageIndex. Each call parses
	 * the whole pack into a new array.
	 */
	public final void loadPack(int idx)
	{
		int i = findPackIndex(idx);
		byte[] data = readPackBytes(IdTables.sequenceB[i]);
		stringCount = readCount(data);
		String[] arr = new String[stringCount];

		for (int i2 = 0; i2 < stringCount; i2++)
		{
			arr[i2] = readString(data, i2);
		}

		// shouldCache always returns false, so this branch does not run and the parsed array is
		// held only in strings.
		if (shouldCache())
		{
			cache[IdTables.sequenceB[languageIndex]] = null;
			cache[IdTables.sequenceB[i]] = arr;
			strings = (String[])cache[IdTables.sequenceB[i]];
			System.gc();
		}
		else
		{
			strings = arr;
		}

		languageIndex = idx;
	}

	/**
	 * Linear search for the position whose sequenceA value minus one equals i. It returns 0 when
	 * nothing matches, which looks the same as a match at position 0.
	 */
	private static int findPackIndex(int i)
	{
		for (int j = 0; j < IdTables.sequenceA.length; j++)
		{
			if (IdTables.sequenceA[j] - 1 == i)
			{
				return j;
			}
		}
		return 0;
	}

	public final String getString(int idx)
	{
		if (strings == null)
		{
			loadPack(languageIndex);
		}
		return strings[idx];
	}

	/**
	 * The count is a big-endian number, data[0] bytes wide, starting at data[1]; for example,
	 * width 2 with bytes 0x01 0x2C gives 300.
	 */
	private static int readCount(byte[] data)
	{
		int result = 0;
		byte sizeByte = data[0];
		for (int i = 0; i < sizeByte; i++)
		{
			result = (result << 8) + (data[i + 1] & 0xFF);
		}
		return result;
	}

	// Layout: field width byte, string count, offset table, then zero-terminated strings.
	private static String readString(byte[] data, int idx)
	{
		// Offset table entries sit w bytes apart from byte 3, and the text area follows all count
		// entries. With w 2, count 300 and entry 5 holding 0x00 0x10, the entry is read from
		// data[13..14] and the string starts at 3 + 600 + 16 = 619.
		String result = null;
		byte sizeByte = data[0];
		int baseOff = 0;
		for (int i = 0; i < sizeByte; i++)
		{
			baseOff = (baseOff << 8) + (data[i + 1] & 0xFF);
		}
		int idxOff = 0;
		for (int i2 = 0; i2 < sizeByte; i2++)
		{
			idxOff = (idxOff << 8) + (data[i2 + 3 + idx * sizeByte] & 0xFF);
		}
		int start = 3 + baseOff * sizeByte + idxOff;
		int end = start;
		for (; data[end] != 0; end++)
		{
		}
		try
		{
			char[] chars = new char[end - start];
			for (int i3 = 0; i3 < end - start; i3++)
			{
				// Each byte becomes one char with no charset decoding; byte values 0 to 127 keep
				// the same character code.
				chars[i3] = (char)data[start + i3];
			}
			result = new String(chars);
		}
		catch (Exception e) { }
		return result;
	}

	/**
	 * Re-reads the current language's pack from the resource on every call instead of using
	 * strings, then decodes the bytes with the named charset. An unsupported encoding is caught
	 * and yields null.
	 */
	public final String readStringEncoded(int idx, String encoding)
	{
		String result = null;
		int packIdx = findPackIndex(languageIndex);
		byte[] data = readPackBytes(IdTables.sequenceB[packIdx]);
		byte sizeByte = data[0];
		int baseOff = 0;
		for (int i = 0; i < sizeByte; i++)
		{
			baseOff = (baseOff << 8) + (data[i + 1] & 0xFF);
		}
		int idxOff = 0;
		for (int i2 = 0; i2 < sizeByte; i2++)
		{
			idxOff = (idxOff << 8) + (data[i2 + 3 + idx * sizeByte] & 0xFF);
		}
		int start = 3 + baseOff * sizeByte + idxOff;
		int end = start;
		for (; data[end] != 0; end++)
		{
		}
		try
		{
			byte[] bytes = new byte[end - start];
			for (int i3 = 0; i3 < end - start; i3++)
			{
				bytes[i3] = data[start + i3];
			}
			result = new String(bytes, encoding);
		}
		catch (Exception e) { }
		return result;
	}

	/**
	 * Drops an entry that preload put in the cache; with shouldCache false, the condition holds
	 * whenever the entry exists.
	 */
	public final void releaseObject(int idx)
	{
		if (cache != null && cache[idx] != null && !shouldCache())
		{
			cache[idx] = null;
			System.gc();
		}
	}

	/**
	 * The type in ResourceKeys.counts decides what is built: 1 gives a Sprite, 2 a decoded Image,
	 * and 4 or 5 the raw bytes, all stored unconditionally. Type 3, any unlisted type and an entry
	 * already present do nothing. Types 6 and 7 read the bytes but store them only when
	 * shouldCache allows, so the bytes are discarded.
	 */
	public final void preload(int idx)
	{
		if (cache == null)
		{
			cache = new Object[ResourceKeys.resourceIndices.length];
		}
		if (cache[idx] != null)
		{
			return;
		}
		byte[] data = null;
		switch (ResourceKeys.counts[idx])
		{
		case 1:
			Sprite text = new Sprite();
			text.load(readPackBytes(idx), 0);
			cache[idx] = text;
			return;
		case 2:
			data = readPackBytes(idx);
			Image img = Image.createImage(data, 0, data.length);
			cache[idx] = img;
			return;
		case 3:
			return;
		case 4:
			data = readPackBytes(idx);
			cache[idx] = data;
			return;
		case 5:
			data = readPackBytes(idx);
			cache[idx] = data;
			return;
		case 6:
			data = readPackBytes(idx);
			if (shouldCache())
			{
				cache[idx] = data;
			}
			return;
		case 7:
			data = readPackBytes(idx);
			if (shouldCache())
			{
				cache[idx] = data;
			}
			return;
		}
		return;
	}

	/**
	 * Returns the cached entry when present. Otherwise it builds the same kinds as preload but
	 * stores them only if shouldCache allows, so without a preload each call reloads from the
	 * resource. Type 3 and unlisted types return null.
	 */
	public final Object getObject(int idx)
	{
		Object result = null;
		if (cache != null && cache[idx] != null)
		{
			result = cache[idx];
		}
		else
		{
			byte[] data = null;
			switch (ResourceKeys.counts[idx])
			{
			case 1:
				result = new Sprite();
				((Sprite)result).load(readPackBytes(idx), 0);
				if (shouldCache())
				{
					cache[idx] = result;
				}
				break;
			case 2:
				data = readPackBytes(idx);
				result = Image.createImage(data, 0, data.length);
				if (shouldCache())
				{
					cache[idx] = result;
				}
				break;
			case 4:
				result = readPackBytes(idx);
				if (shouldCache())
				{
					cache[idx] = result;
				}
				break;
			case 5:
				result = readPackBytes(idx);
				if (shouldCache())
				{
					cache[idx] = result;
				}
				break;
			case 6:
				result = readPackBytes(idx);
				if (shouldCache())
				{
					cache[idx] = result;
				}
				break;
			case 7:
				result = readPackBytes(idx);
				if (shouldCache())
				{
					cache[idx] = result;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Fixed false: loadPack and getObject never cache, and preload drops types 6 and 7.
	 */
	private static boolean shouldCache()
	{
		return false;
	}

	/**
	 * Resource 3, 4 or 2 selects the sprite, and any other idx is ignored; the sprite is fetched
	 * on first use and then kept.
	 */
	public final void setValue(int idx, int val)
	{
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			textA.setFlag(val, false);
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			textB.setFlag(val, false);
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			textC.setFlag(val, false);
		}
	}

	/**
	 * Unlike setValue, this does not load a missing sprite; the gc request runs for every idx.
	 */
	public final void clearValue(int idx, int val)
	{
		if (idx == 3)
		{
			if (textA != null)
			{
				textA.clearFlag(val);
			}
		}
		else if (idx == 4)
		{
			if (textB != null)
			{
				textB.clearFlag(val);
			}
		}
		else if (idx == 2 && textC != null)
		{
			textC.clearFlag(val);
		}
		System.gc();
	}

	/**
	 * The colour is written into the sprite's frame field and stays set after drawing, so later
	 * calls on the same sprite keep it unless they set their own.
	 */
	public final void drawText(int idx, int color, Graphics g, String text, int x, int y, int anchor)
	{
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			textA.frame = color;
			textA.drawString(g, text, x, y, anchor);
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			textB.frame = color;
			textB.drawString(g, text, x, y, anchor);
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			textC.frame = color;
			textC.drawString(g, text, x, y, anchor);
		}
	}

	public final void drawValue(int idx, int color, Graphics g, int val, int x, int y, int anchor)
	{
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			textA.frame = color;
			textA.drawNumber(g, val, x, y, anchor);
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			textB.frame = color;
			textB.drawNumber(g, val, x, y, anchor);
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			textC.frame = color;
			textC.drawNumber(g, val, x, y, anchor);
		}
	}

	public final void drawTextWrapped(int idx, int color, Graphics g, String text, int x, int y, int anchor)
	{
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			textA.frame = color;
			textA.drawStringWrapped(g, text, x, y, anchor);
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			textB.frame = color;
			textB.drawStringWrapped(g, text, x, y, anchor);
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			textC.frame = color;
			textC.drawStringWrapped(g, text, x, y, anchor);
		}
	}

	/**
	 * Returns drawParagraph's result, or -1 when idx names none of the three sprites.
	 */
	public final int drawWrappedText(int idx, int color, Graphics g, String text, int x, int y, int width, int height, int scrollY, boolean fade)
	{
		int result = -1;
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			textA.frame = color;
			result = textA.drawParagraph(g, text, x, y, width, height, scrollY, fade);
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			textB.frame = color;
			result = textB.drawParagraph(g, text, x, y, width, height, scrollY, fade);
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			textC.frame = color;
			result = textC.drawParagraph(g, text, x, y, width, height, scrollY, fade);
		}
		return result;
	}

	/**
	 * Returns countLines for text within maxWidth, or -1 for an unknown idx.
	 */
	public final int findText(int idx, String text, int maxWidth)
	{
		int result = -1;
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			result = textA.countLines(text, maxWidth);
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			result = textB.countLines(text, maxWidth);
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			result = textC.countLines(text, maxWidth);
		}
		return result;
	}

	/**
	 * Reads the width through the static Sprite.getMeasuredWidth right after measure; returns -1
	 * for an unknown idx.
	 */
	public final int setText(int idx, String text)
	{
		int result = -1;
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			textA.measure(text);
			result = Sprite.getMeasuredWidth();
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			textB.measure(text);
			result = Sprite.getMeasuredWidth();
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			textC.measure(text);
			result = Sprite.getMeasuredWidth();
		}
		return result;
	}

	public final int setTextColored(int idx, int color, String text)
	{
		int result = -1;
		if (idx == 3)
		{
			if (textA == null)
			{
				textA = (Sprite)getObject(3);
			}
			textA.frame = color;
			textA.measure(text);
			result = Sprite.getMeasuredWidth();
		}
		else if (idx == 4)
		{
			if (textB == null)
			{
				textB = (Sprite)getObject(4);
			}
			textB.frame = color;
			textB.measure(text);
			result = Sprite.getMeasuredWidth();
		}
		else if (idx == 2)
		{
			if (textC == null)
			{
				textC = (Sprite)getObject(2);
			}
			textC.frame = color;
			textC.measure(text);
			result = Sprite.getMeasuredWidth();
		}
		return result;
	}

	/**
	 * Returns the measured height of "1", or -1 when the sprite is not loaded yet, because unlike
	 * the draw methods this one does not load it.
	 */
	public final int setTextToOne(int idx)
	{
		if (idx == 3)
		{
			if (textA == null)
			{
				return -1;
			}
			textA.measure("1");
			return Sprite.getMeasuredHeight();
		}
		if (idx == 4)
		{
			if (textB == null)
			{
				return -1;
			}
			textB.measure("1");
			return Sprite.getMeasuredHeight();
		}
		if (idx == 2)
		{
			if (textC == null)
			{
				return -1;
			}
			textC.measure("1");
			return Sprite.getMeasuredHeight();
		}
		return -1;
	}

	/**
	 * Measures "0" with the given colour in frame, then restores the previous value so the drawing
	 * colour is unchanged. It returns -1 when the sprite is absent or idx is unknown.
	 */
	public final int measureZeroText(int idx, int color)
	{
		if (idx == 3)
		{
			if (textA == null)
			{
				return -1;
			}
			int old = textA.frame;
			textA.frame = color;
			textA.measure("0");
			textA.frame = old;
			return Sprite.getMeasuredWidth();
		}
		if (idx == 4)
		{
			if (textB == null)
			{
				return -1;
			}
			int old = textB.frame;
			textB.frame = color;
			textB.measure("0");
			textB.frame = old;
			return Sprite.getMeasuredWidth();
		}
		if (idx == 2)
		{
			if (textC == null)
			{
				return -1;
			}
			int old = textC.frame;
			textC.frame = color;
			textC.measure("0");
			textC.frame = old;
			return Sprite.getMeasuredWidth();
		}
		return -1;
	}

}
