/*
 * Caches the current calendar fields in static variables. refresh reads them from
 * Calendar.getInstance and rebuilds dateText, so the getters and dateText only reflect the time of
 * the last refresh call. storeSeconds separately writes Globals.lastTimeMs as whole seconds to a
 * save slot.
 */
import java.util.Calendar;

public final class DateTime {
    public static String dateText;
    public static int millisPerMinute = 60000; // 1000 * 60
    public static int millisPerHour;
    public static int millisPerDay;
    public static int dayOfMonth;
    public static int year;
    public static int month;
    public static int hour12;
    public static int amPm;

    static {
        millisPerHour = millisPerMinute * 60;
        millisPerDay = millisPerHour * 24;
    }

    public DateTime() {
    }

    public static void refresh() {
        Calendar today = Calendar.getInstance();
        today.get(7); // 1..7
        dayOfMonth = today.get(5); // 1..31
        year = today.get(1);
        month = today.get(2); // 0-based
        hour12 = today.get(10); // 12-hour (0-11)
        today.get(12); // minute 0..59
        // buildDateText reads month, dayOfMonth and year, so it must run after those three are
        // set.
        dateText = buildDateText();
        amPm = today.get(9);
    }

    public static void storeSeconds() {
        // Store the current time in seconds
        SaveData.putInt(SaveData.timeSlot, (int) (Globals.lastTimeMs / 1000L));
    }

    public static int getDayOfMonth() {
        return dayOfMonth;
    }

    private static String buildDateText() {
        Object monthNames = null;
        String monthName = Globals.assets.getString(0x4D + month - 0);
        return monthName + " " + dayOfMonth + ", " + year;
    }

    public static int getMonth() {
        return month;
    }
}
