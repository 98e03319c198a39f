// Stand-in for the B4A runtime: the DateTime keyword (ticks are milliseconds).
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
	private static String dateFormat = "MM/dd/yyyy";
	private static String timeFormat = "HH:mm:ss";

	public static long getNow() {
		return System.currentTimeMillis();
	}

	public static String getDateFormat() {
		return dateFormat;
	}

	/**
	 * A bad pattern throws only in Date here; B4A's setter throws at once.
	 */
	public static void setDateFormat(String pattern) {
		dateFormat = pattern;
	}

	public static String getTimeFormat() {
		return timeFormat;
	}

	public static void setTimeFormat(String pattern) {
		timeFormat = pattern;
	}

	public static String Date(long ticks) {
		return new SimpleDateFormat(dateFormat).format(new Date(ticks));
	}

	public static String Time(long ticks) {
		return new SimpleDateFormat(timeFormat).format(new Date(ticks));
	}
}
