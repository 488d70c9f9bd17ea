/*
 * Caches the current calendar date and builds a "month day, year" string from month names held in
 * text resources. It also stores the frame clock in whole seconds in save data.
 */
import java.util.Calendar;

public final class Clock {
    public static String dateText;
    public static int msPerMinute = 60000;
    public static int msPerHour = Clock.msPerMinute * 60;
    public static int msPerDay = Clock.msPerHour * 24;
    public static int day;
    public static int year;
    public static int month;
    public static int hour;
    public static int amPm;

    public static void refreshDate() {
        Calendar calendar;
        (calendar = Calendar.getInstance()).get(7);
        Clock.day = calendar.get(5);
        Clock.year = calendar.get(1);
        Clock.month = calendar.get(2);
        Clock.hour = calendar.get(10);
        calendar.get(12);
        // formatDate reads month, day and year, so it must come after they are assigned.
        Clock.dateText = formatDate();
        Clock.amPm = calendar.get(9);
    }

    public static void saveTime() {
        SaveData.setInt(SaveData.TIME_OFFSET, (int) (GameState.lastFrameMs / 1000L));
    }

    public static int getDay() {
        return day;
    }

    private static String formatDate() {
        Object placeholder = null;
        String monthName = GameState.resources.getText(77 + month - 0);

        String result;
        return result = new StringBuffer().append(monthName).append(" ").append(day).append(", ").append(year).toString();
    }
    
    public static int getMonth() {
        return month;
    }
}
