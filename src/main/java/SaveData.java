/*
 * Holds the save game as one fixed-size byte array, at offsets computed in the static initializer,
 * with accessors for bytes, little-endian shorts and ints, and six-byte text fields.
 * syncRecordStore copies the whole array to or from record 1 of the record store named by
 * savePath. Callers change fields in memory and then save.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData
{
	public static int testSlotCount;
	public static int intSize;
	public static int textLength;
	public static int listCount;
	public static final int playerName;
	public static final int difficulty;
	public static final int birthYear;
	public static final int birthMonth;
	public static final int birthDay;
	public static final int promoVisited;
	public static final int noticeSeen;
	public static final int languageChosen;
	public static final int savedLanguage;
	public static final int progressBase;
	public static final int levelProgress;
	public static final int trainingRecords;
	public static final int testHistory;
	public static final int testCount;
	public static final int testPlayCounts;
	public static final int unlockedGames;
	public static final int instructionsOff;
	public static final int categoryPlayCounts;
	public static final int statsOffset;
	public static final int bonusOffset;
	public static final int tutorialFlags;
	public static final int lastPlayedOffset;
	public static final int checksumOffset;
	public static final int trainingRanks;
	/**
	 * Total bytes, and also the length written to and read from the store.
	 */
	public static int saveSize;
	public static byte[] saveBuffer;
	public static String savePath;

	/**
	 * Bytes below progressBase that are not listed here, such as languageChosen and savedLanguage, keep
	 * their values even on a full reset.
	 */
	public static void resetSave(boolean full)
	{
		if (full)
		{
			writeByte(promoVisited, 0);
			writeString(playerName, "");
			writeByte(difficulty, 2);
			writeShort(birthYear, 1900);
			writeByte(birthMonth, 1);
			writeByte(birthDay, 1);
		}
		// Clears every byte from progressBase to the end, including unlockedGames, which is why
		// that field is written after the loop.
		for (int i = progressBase; i < saveSize; i++)
		{
			saveBuffer[i] = 0;
		}
		writeShort(unlockedGames, 585);
	}

	public static void writeByte(int offset, int value)
	{
		saveBuffer[offset] = (byte)value;
	}

	public static byte readByte(int offset)
	{
		return saveBuffer[offset];
	}

	/**
	 * Low byte first: 1900 (0x076C) is stored as 0x6C, then 0x07.
	 */
	public static void writeShort(int offset, int value)
	{
		saveBuffer[offset] = (byte)(value & 0xff);
		saveBuffer[offset + 1] = (byte)(value >> 8 & 0xff);
	}

	public static short readShort(int offset)
	{
		// The short cast makes stored values from 32768 up come back negative.
		return (short)((saveBuffer[offset] & 0xff) + ((saveBuffer[offset + 1] & 0xff) << 8));
	}

	public static void writeInt(int offset, int value)
	{
		saveBuffer[offset] = (byte)(value & 0xff);
		saveBuffer[offset + 1] = (byte)(value >> 8 & 0xff);
		saveBuffer[offset + 2] = (byte)(value >> 16 & 0xff);
		saveBuffer[offset + 3] = (byte)(value >> 24 & 0xff);
	}

	/**
	 * Reverses writeInt, with byte 0 as the least significant.
	 */
	public static int readInt(int offset)
	{
		return (saveBuffer[offset] & 0xff) + ((saveBuffer[offset + 1] & 0xff) << 8) + ((saveBuffer[offset + 2] & 0xff) << 16) + ((saveBuffer[offset + 3] & 0xff) << 24);
	}

	/**
	 * Always writes textLength bytes: characters past six are dropped, and shorter text is padded
	 * with zeros. Each char is stored as its code minus 32, so 'A' (65) becomes 33 and a space
	 * becomes 0.
	 */
	public static void writeString(int offset, String text)
	{
		int i = 0;
		while (i < textLength)
		{
			if (i >= text.length())
			{
				writeByte(offset, 0);
			}
			else
			{
				writeByte(offset, (byte)(text.charAt(i) - ' '));
			}
			i++;
			offset++;
		}
	}

	public static String readString(int offset)
	{
		String result = "";
		int i = 0;
		// Stops at the first zero byte or after textLength bytes and adds 32 back, so a stored
		// space ends the text.
		while (i < textLength && SaveData.readByte(offset) != 0)
		{
			result = (new StringBuffer()).append(result).append((char)(SaveData.readByte(offset) + 32)).toString();
			i++;
			offset++;
		}
		return result;
	}

	/**
	 * Saving adds the record if the store is empty, and otherwise overwrites record 1 after
	 * CalendarClock.saveTimestamp runs, so the first save skips the timestamp call. Loading from
	 * an empty store returns false and leaves saveBuffer unchanged; otherwise record 1 is copied
	 * into it.
	 */
	public static boolean syncRecordStore(boolean save)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(savePath, true);
			if (rs.getNumRecords() <= 0)
			{
				if (!save)
				{
					rs.closeRecordStore();
					return false;
				}
				rs.addRecord(saveBuffer, 0, saveSize);
			}
			else if (save)
			{
				CalendarClock.saveTimestamp();
				rs.setRecord(1, saveBuffer, 0, saveSize);
			}
			else
			{
				rs.getRecord(1, saveBuffer, 0);
			}
			rs.closeRecordStore();
			return true;
		}
		catch (Exception ex)
		{
			ColorGrid.log(12, "error when save/load record", ex);
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception closeEx)
				{
				}
			}
		}

		// Failures are logged and return false.
		return false;
	}

	static
	{
		// Each offset follows the previous field's width: playerName 7, birthYear 14, progressBase
		// 22, testPlayCounts 438, unlockedGames 442, saveSize 490. Changing any width moves every later
		// field, so existing records are misread.
		testSlotCount = 9;
		intSize = 4;
		textLength = 6;
		listCount = 10;
		playerName = 1 + textLength;
		difficulty = playerName + textLength;
		birthYear = difficulty + 1;
		birthMonth = birthYear + 2;
		birthDay = birthMonth + 1;
		promoVisited = birthDay + 1;
		noticeSeen = promoVisited + 1;
		languageChosen = noticeSeen + 1;
		savedLanguage = languageChosen + 1;
		progressBase = savedLanguage + 1;
		levelProgress = progressBase + listCount;
		// Block sizes: levelProgress is 216 bytes, trainingRecords 144 and testHistory 45, five
		// bytes per test slot.
		trainingRecords = levelProgress + (textLength * 3 * 4 * 3);
		testHistory = trainingRecords + (intSize * 3 * 4 * 3);
		testCount = testHistory + (5 * testSlotCount);
		testPlayCounts = testCount + 1;
		unlockedGames = testPlayCounts + 4;
		instructionsOff = unlockedGames + 2;
		categoryPlayCounts = instructionsOff + 1;
		statsOffset = categoryPlayCounts + 1;
		bonusOffset = statsOffset + 1;
		tutorialFlags = bonusOffset + 1;
		lastPlayedOffset = tutorialFlags + 1;
		checksumOffset = lastPlayedOffset + 4;
		trainingRanks = checksumOffset + 1;
		saveSize = trainingRanks + 36;
		saveBuffer = new byte[saveSize];
		savePath = "/brain.sav";
	}
}
