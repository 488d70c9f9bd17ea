/*
 * Caches the current calendar day of month, year, month, 12-hour hour and AM/PM flag in static
 * fields and builds a "month day, year" text from them. refresh has to run first, since the
 * getters and dateText only return what it last stored. saveTimestamp separately writes
 * GameState.currentTime divided by 1000, as an int, into save data.
 */
import java.util.Calendar;

public final class CalendarClock {

    public static String dateText;   // formatted date string
    public static int MS_PER_MINUTE = 60000;
    public static int MS_PER_HOUR   = CalendarClock.MS_PER_MINUTE * 60;
    /**
     * 60000 * 60 * 24 = 86,400,000, which still fits in an int.
     */
    public static int MS_PER_DAY    = CalendarClock.MS_PER_HOUR * 24;

    public static int dayOfMonth;   // day of month (1-31)
    public static int year;         // year
    public static int month;        // month (0-11)
    public static int hour12;       // hour in 12-hour format (0-11)

    public static int amPm;         // AM/PM flag

    public static void refresh() {
        Calendar cal;
        // 7 = Calendar.DAY_OF_WEEK
        (cal = Calendar.getInstance()).get(7);

        // 5 = Calendar.DAY_OF_MONTH (1-31)
        dayOfMonth = cal.get(5);

        // 1 = Calendar.YEAR
        year = cal.get(1);

        // 2 = Calendar.MONTH (0-11)
        month = cal.get(2);

        // 10 = Calendar.HOUR (0-11)
        hour12 = cal.get(10);

        // 12 = Calendar.MINUTE (0-59)
        cal.get(12);

        // formatDate reads month, dayOfMonth and year, so it has to run after all three are set.
        dateText = formatDate();
        // 9 = Calendar.AM_PM (0=AM, 1=PM)
        amPm = cal.get(9);
    }

    public static void saveTimestamp() {
        SaveData.writeInt(SaveData.lastPlayedOffset, (int)(GameState.currentTime / 1000L));
    }

    public static int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Format date: "Month DayOfMonth, Year"
     */
    private static String formatDate() {
        // Month 0-11 selects resource strings 77-88; for example month 2 uses string 79, giving
        // text like "<name> 5, 2024".
        String monthName = GameState.resources.getString(77 + month - 0);
        return new StringBuffer().append(monthName).append(" ").append(dayOfMonth).append(", ").append(year).toString();
    }

    public static int getMonth() {
        return month;
    }
}
