/*
 * Converts between timestamp strings, epoch milliseconds and display text, mostly in the device's
 * default time zone. parseTimestamp tries a fixed list of shared patterns in order, and
 * timestampToMillis maps any failure to 0. The day helpers move a Calendar to local midnight or to
 * the end of the day, and dayDistance counts local calendar days through julianDay.
 * getHumanReadableTimeString picks seconds, minutes, hours, days or a formatted date by the size
 * of the gap; it takes unit words from plural resources and dates from formatDate. The
 * getFormattedDate overloads chain from milliseconds to a Calendar to a SimpleDateFormat built on
 * each call.
 */
package com.mellavo.eesylib.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mellavo.eesylib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static final String TAG = "TimeUtils";
    /**
     * Julian day for "1970-01-01".
     */
    private static final int EPOCH_JULIAN_DAY = 2440588;

    /**
     * The FLAG constants are DateUtils bit sets for formatDate; FLAG_LONG_TIME and
     * FLAG_SHORT_DATE_TIME have identical values.
     */
    public static final int FLAG_LONG_TIME = DateUtils.FORMAT_SHOW_TIME |
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR |
            DateUtils.FORMAT_ABBREV_ALL;

    public static final int FLAG_SHORT_TIME = DateUtils.FORMAT_SHOW_TIME;

    public static final int FLAG_SHORT_DATE = DateUtils.FORMAT_SHOW_DATE |
            DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL;

    public static final int FLAG_SHORT_DATE_TIME = DateUtils.FORMAT_SHOW_TIME |
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR |
            DateUtils.FORMAT_ABBREV_ALL;

    /**
     * Order matters: parseTimestamp returns the first pattern that parses, and DateFormat.parse
     * may stop before the end of the text. Patterns without a zone read times in the default zone,
     * and the patterns with day or month names use Locale.US so English names parse on any device
     * locale. SimpleDateFormat is not thread-safe and these instances are shared, so parse calls
     * must not run on several threads at once.
     */
    private static final SimpleDateFormat[] ACCEPTED_DATE_FORMATS = {
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()),
            inUtc(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault()),
            new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault()),
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault()),
            new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()),
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US),
            new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US),
            new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault())
    };

    /**
     * A quoted 'Z' in a pattern carries no zone information, so that pattern is pinned to UTC for
     * the trailing Z to mean UTC.
     */
    private static SimpleDateFormat inUtc(SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Convenience method to convert ISO timestamp to milliseconds.
     * @param iso8601String ISO timestamp. (eg. 2016-01-01T19:56:31+00:00
     * @return long value of resolved timestamp
     */
    public static long timestampToMillis(String iso8601String) {

        // Null or empty text gives 0, and so does unparseable text, so a result of 0 cannot be
        // told apart from the epoch itself.
        if (TextUtils.isEmpty(iso8601String))
            return 0L;

        Date date = parseTimestamp(iso8601String);
        long timeMillis = date != null ? date.getTime(): 0L;

        return timeMillis;
    }

    public static Date parseTimestamp(String iso8601String) {

        for (SimpleDateFormat dFormat: ACCEPTED_DATE_FORMATS) {

            try {

                // Any exception, whether a parse failure or not, just moves on to the next
                // pattern; the method returns null after all patterns fail.
                Date date = dFormat.parse(iso8601String);
                return date;

            } catch(Exception e) {
                // suppress this error.
            }
        }

        return null;
    }

    /**
     * Compute the number of days between start and end, relative to the
     * current timezone.
     * @param start is the timestamp in UTC milliseconds from the epoch.
     * @param end is the timestamp in UTC milliseconds from the epoch.
     * @return the difference between {@code start} and {@code end} expressed
     *         as a number of days.
     */
    private static int dayDistance(final long start, final long end) {

        final TimeZone timeZone = TimeZone.getDefault();

        // Counts local date changes, not elapsed 24-hour blocks: from 23:00 to 00:30 the next day
        // is 1.
        final int result = julianDay(timeZone, end)
                - julianDay(timeZone, start);
        return result;
    }

    /**
     * Compute the Julian day number of a particular date. The Julian day
     * number is the (integer) number of days since -4713-11-24 12:00:00
     * GMT. This function assumes that there are exactly 86400 seconds in
     * any day, which is not completely true, but is good enough.
     * @param timeZone is the time zone to compute the date in.
     * @param date is the time point to convert to a Julian day
     *        number in the given timezone
     * @return the Julian day.
     */
    private static int julianDay(final TimeZone timeZone, final long date) {

        // The offset shifts UTC into local wall time before the integer division by one day.
        // Example: in UTC+8, 72,000,000 ms (20:00 UTC on the epoch day) gives
        // (72,000,000+28,800,000)/86,400,000 = 1, so day 2440589.
        final int julianDay = (int) ((date + timeZone.getOffset(date))
                / DateUtils.DAY_IN_MILLIS) + EPOCH_JULIAN_DAY;
        return julianDay;
    }

    public static int getMonth(long millis){

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        // Zero-based, so January is 0; the default zone is used.
        return cal.get(Calendar.MONTH);
    }

    public static long getNthDayInMillis(long millis, int nthDay){

        return getNthDay(millis, nthDay).getTimeInMillis();
    }

    private static Calendar getNthDay(long millis, int nthDay){

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adding after truncation gives local midnight of the nth day. The add rolls over months
        // and years, and negative values go back: Jan 31 plus 1 gives Feb 1 00:00.
        cal.add(Calendar.DAY_OF_MONTH, nthDay);
        return cal;
    }

    public static long getStartOfDay(long millis){
        // Midnight of the same local day; paired with getEndOfDay, this gives inclusive bounds for
        // that day.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    public static long getEndOfDay(long millis){

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        // The last millisecond, 23:59:59.999, so an inclusive check on the end covers every moment
        // of the day.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime().getTime();
    }

    public static boolean isSessionOnGoing(long startTime, long endTime){
        long timeNow = System.currentTimeMillis();
        // Both bounds are inclusive.
        return (timeNow >= startTime && timeNow <= endTime);
    }

    public static String getHumanReadableTimeString(Context context, long startMillis, long endMillis){

        final long MILLIS_PER_MINUTE = DateUtils.MINUTE_IN_MILLIS;
        final long MILLIS_PER_HOUR = DateUtils.HOUR_IN_MILLIS;
        final long MILLIS_PER_DAY = DateUtils.DAY_IN_MILLIS;
        final long MILLIS_PER_WEEK = DateUtils.WEEK_IN_MILLIS;

        int count;
        String quantityString;
        // abs makes the argument order irrelevant to the unit choice.
        long diff = Math.abs(endMillis - startMillis);
        if (diff < MILLIS_PER_MINUTE) {
            // Counts truncate: 59,999 ms shows 59 seconds, and 90 seconds falls into the minute
            // branch with count 1.
            count = (int)(diff/DateUtils.SECOND_IN_MILLIS);
            quantityString = context.getResources().getQuantityString(R.plurals.sec, count);
        } else if (diff < MILLIS_PER_HOUR) {
            count = (int)(diff/MILLIS_PER_MINUTE);
            quantityString = context.getResources().getQuantityString(R.plurals.min, count);
        } else if (diff < MILLIS_PER_DAY) {
            count = (int)(diff/MILLIS_PER_HOUR);
            quantityString = context.getResources().getQuantityString(R.plurals.hour, count);
        } else {
            // Gaps of a week or more become a date rather than a count. startMillis is passed as
            // both ends of the range, so only the start date shows, with its year added only when
            // the two years differ.
            if (diff >= MILLIS_PER_WEEK) {

                Calendar startCal = new GregorianCalendar(Locale.getDefault());
                startCal.setTimeInMillis(startMillis);

                Calendar endCal = new GregorianCalendar(Locale.getDefault());
                endCal.setTimeInMillis(endMillis);

                int flag = FLAG_SHORT_DATE;
                int startYear = startCal.get(Calendar.YEAR);
                int endYear = endCal.get(Calendar.YEAR);

                if (startYear != endYear) {
                    flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_ALL;
                }

                return formatDate(context, startMillis, startMillis, flag);
            }

            // For gaps between one day and one week, calendar days are counted in the local zone,
            // which can exceed the 24-hour count: 23:00 Monday to 01:00 Wednesday is 26 hours but
            // gives 2.
            count = Math.abs(dayDistance(startMillis, endMillis));
            quantityString = context.getResources().getQuantityString(R.plurals.day, count);
        }
        // String.format fills count into the format specifier of the chosen plural string.
        return String.format(quantityString, count);
    }

    public static String formatDate(Context context, long startMillis,
                                    long endMillis, int flags) {

        // A fresh builder is made on each call because formatDateRange writes into the Formatter
        // it is given, and reusing one would pile up text.
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder);
        String date = DateUtils.formatDateRange(context, formatter,
                startMillis, endMillis, flags).toString();

        return date;
    }

    public static String getFormattedDate(long milliseconds, String dateFormat) {

        // Null zones mean the default zone is used throughout.
        String result = getFormattedDate(milliseconds, null, null, dateFormat);

        return result;
    }

    public static String getFormattedDate(long milliseconds, TimeZone currentTimeZone,
                                          TimeZone newTimeZone, String format) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);

        if (currentTimeZone != null) {
            cal.setTimeZone(currentTimeZone);
        }

        return getFormattedDate(cal, newTimeZone, format);
    }

    public static String getFormattedDate(Calendar date,TimeZone newTimeZone, String format) {

        if (date == null)
            return null;

        // The pattern uses the default locale, and an invalid pattern throws
        // IllegalArgumentException. A null newTimeZone keeps the default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        if (newTimeZone != null) {
            sdf.setTimeZone(newTimeZone);
        }

        String result = sdf.format(date.getTime());
        return result;
    }
}
