/*
 * Date and time helpers for display labels and backup file names. dateToDisplayString relies on
 * isToday and isYesterday, both measured against the current clock. getBackupSuffix and
 * getCalendarFromBackupSuffix share the pattern yyyyMMdd-kkmm, so a suffix written by one is read
 * back by the other.
 */
package ch.e250.android.travelmapmaker.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateHelpers {

	/**
	 * Converts a calendar instance to a human readable date format to display in the view. If it is
	 * yesterday, it displays yesterday, if today, it displays "Today", otherwise the date is formated
	 * "%weekday%, %month% %dateofday%"
	 * 
	 * @param calendar
	 *            Calendar object
	 * @return String Date formated according to the rules mentioned above
	 */
	@SuppressLint("SimpleDateFormat")
	public static String dateToDisplayString(Calendar calendar) {
		String formattedDate = "";

		if (DateHelpers.isToday(calendar)) {
			formattedDate = "Today";
		} else if (DateHelpers.isYesterday(calendar)) {
			formattedDate = "Yesterday";
		} else {
			// Full weekday name, short month and two-digit day in the default locale; setCalendar
			// makes the formatter use the calendar's own time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd", Locale.getDefault());
			sdf.setCalendar(calendar);
			formattedDate = sdf.format(calendar.getTime());
		}
		return formattedDate;
	}

	/**
	 * Checks if a given calendar object is today
	 * 
	 * @param c1
	 *            Calendar object to check
	 * @return boolean True if it is today
	 */
	public static boolean isToday(Calendar c1) {
		Calendar today = new GregorianCalendar();

		// DAY_OF_YEAR alone would match the same day in different years, so YEAR and ERA must
		// match too; each calendar reads its fields in its own time zone.
		if (today.get(Calendar.ERA) == c1.get(Calendar.ERA) && today.get(Calendar.YEAR) == c1.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == c1.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if a given calendar object is yesterday
	 * 
	 * @param c1
	 *            Calendar object to check
	 * @return boolean True if it is yesterday
	 */
	public static boolean isYesterday(Calendar c1) {
		Calendar yesterday = new GregorianCalendar();
		yesterday.setTimeInMillis(c1.getTimeInMillis());
		// Moves a copy one day forward and asks whether that lands on today. Adding through the
		// calendar rolls months and years, so the last day of a year plus one day becomes day 1 of
		// the next year and still matches.
		yesterday.add(Calendar.DAY_OF_MONTH, 1);

		if (isToday(yesterday)) {
			return true;
		}
		return false;
	}

	/**
	 * Formats a time in milliseconds to a Calender
	 * 
	 * @param time
	 *            Time as long in milliseconds
	 * @return Calendar calendar object with provided time
	 */
	public static Calendar timeToCalendar(long time) {
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(time);
		return date;
	}

	/**
	 * Converts a calendar instance to a string representation of the time.
	 * 
	 * @param selectedDate
	 *            Calendar object
	 * @return String Date formatted as a string representation of the time (ie. HH:mm)
	 */
	public static String timeToDisplayString(Calendar selectedDate) {
		return addLeadingZero(selectedDate.get(Calendar.HOUR_OF_DAY)) + ":" + addLeadingZero(selectedDate.get(Calendar.MINUTE));
	}

	/**
	 * Helper method to add a leading zero to all numbers less than 10
	 * 
	 * @param number
	 * @return String
	 */
	private static String addLeadingZero(int number) {
		String suffix = "" + number;

		// Only one-character strings are padded: 7 becomes 07, while 12 and -5 pass through
		// unchanged.
		if (suffix.length() == 1) {
			suffix = "0" + suffix;
		}

		return suffix;
	}

	/**
	 * Returns the current Date as string suffix for backup File export
	 * 
	 * @return String suffix of current date
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getBackupSuffix() {
		Date dateNow = new Date();
		// kk is the hour counted 1 to 24, so a time just after midnight is written with hour 24,
		// for example 2405 for five past midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-kkmm", Locale.getDefault());
		String dateString = formatter.format(Long.valueOf(dateNow.getTime()));
		return dateString;
	}

	/**
	 * Returns a Calendar object from a suffix string
	 * 
	 * @param suffix
	 *            String of a backup file
	 * @return Calendar date extracted out of suffix
	 */
	@SuppressLint("SimpleDateFormat")
	public static Calendar getCalendarFromBackupSuffix(String suffix) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-kkmm", Locale.getDefault());
		// Stays the current time if parsing fails, so an unreadable suffix yields a calendar for
		// now rather than an error.
		Date date = new Date();

		try {
			date = formatter.parse(suffix);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		return calendar;
	}
}
