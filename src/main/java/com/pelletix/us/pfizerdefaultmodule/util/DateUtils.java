package com.pelletix.us.pfizerdefaultmodule.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date utility functions.
 */
@SuppressWarnings("PMD")
public class DateUtils {
    private static final String LOG_TAG = "com.pelletix.us.pfizerdefaultmodule.e.a";

    /**
     * @return current time millis.
     */
    public static long getNowMillis() {
        return getNowCalendar().getTimeInMillis();
    }

    /***
     * @param fmt     format string for pattern
     * @param dateval milliseconds
     * @return pattern formatted string
     */
    public static String formatDate(String fmt, long dateval) {
        // Returns an empty string for a zero timestamp and for any formatting failure, such as an
        // invalid pattern, so callers never receive null.
        try {
            if (dateval != 0) {
                Date date = new Date(dateval);
                SimpleDateFormat format = new SimpleDateFormat(fmt, Locale.getDefault());
                return format.format(dateval);
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * @param dateInMillis milliseconds
     * @return calender from millis
     */
    public static Calendar getCalendar(long dateInMillis) {
        // Built in the device's default locale and time zone, so every day and month boundary
        // below is the local one.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(dateInMillis);
        calendar.setTimeZone(TimeZone.getDefault());
        return calendar;
    }

    /**
     * @param sTime first date milliseconds
     * @param eTime second date milliseconds
     * @return true is same day, false otherwise
     */
    public static boolean isSameDay(long sTime, long eTime) {
        // Only fresh Calendar instances are needed here; their current time is overwritten on the
        // next lines.
        Calendar s = getNowCalendar();
        Calendar e = getNowCalendar();
        s.setTime(new Date(sTime));
        e.setTime(new Date(eTime));
        // Compares year and day-of-year in the default time zone, so 23:59 and 00:01 local time on
        // consecutive dates count as different days.
        return (s.get(Calendar.YEAR) == e.get(Calendar.YEAR) &&
                s.get(Calendar.DAY_OF_YEAR) == e.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * @param sTime    first date milliseconds
     * @param eTime    second date milliseconds
     * @param targTime target date
     * @return true if the targetTime is between sTime and eTime
     */
    public static boolean isWithinRange(long targTime, long sTime, long eTime) {
        // Bounds are exclusive and may come in either order: with sTime 10 and eTime 20, or sTime
        // 20 and eTime 10, only targets 11 through 19 return true.
        if (sTime > eTime) {
            return !(targTime >= sTime || targTime <= eTime);
        } else {
            return !(targTime <= sTime || targTime >= eTime);
        }
    }

    /**
     * @param dateInMillis milliseconds
     * @return start of day milliseconds
     */
    public static long startOfDay(long dateInMillis) {
        Calendar cal = getNowCalendar();
        cal.setTimeInMillis(dateInMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * @param dateInMillis milliseconds
     * @return end of day milliseconds
     */
    public static long endOfDay(long dateInMillis) {
        Calendar cal = getNowCalendar();
        cal.setTimeInMillis(dateInMillis);
        // Sets the last millisecond of the local day, 23:59:59.999, so a range from startOfDay to
        // here covers the whole day.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * @return current time in calendar object
     */
    public static Calendar getNowCalendar() {
        return getCalendar(System.currentTimeMillis());
    }

    /**
     * @param t1 first date milliseconds
     * @param t2 second date milliseconds
     * @return true if t2 is after t1
     */
    public static boolean isAfter(long t1, long t2) {
        Date d1 = new Date(t1);
        Date d2 = new Date(t2);
        return d2.after(d1);
    }

    /**
     * @param t1 first date milliseconds
     * @param t2 second date milliseconds
     * @return -1 if t1 is on an earlier day than t2, 0 if on the same day, 1 otherwise.
     */
    public static int compareDays(long t1, long t2) {
        Calendar s = getNowCalendar();
        Calendar e = getNowCalendar();
        s.setTime(new Date(t1));
        e.setTime(new Date(t2));
        // Year is compared first because day-of-year restarts at 1 each January.
        if (s.get(Calendar.YEAR) < e.get(Calendar.YEAR)) {
            return -1;
        } else if (s.get(Calendar.YEAR) == e.get(Calendar.YEAR)) {
            if (s.get(Calendar.DAY_OF_YEAR) < e.get(Calendar.DAY_OF_YEAR)) {
                return -1;
            } else if (s.get(Calendar.DAY_OF_YEAR) == e.get(Calendar.DAY_OF_YEAR)) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * @return current time millis.
     */
    public static long getCurrentMillis() {
        // Gives the same instant as getNowMillis; only the way the calendar is built differs.
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * @param dateInMillis milliseconds
     * @return start of month milliseconds.
     */
    public static long startOfMonth(long dateInMillis) {

        Calendar cal = getNowCalendar();
        cal.setTimeInMillis(dateInMillis);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return startOfDay(cal.getTimeInMillis());
    }


    /**
     * @param t1 first date milliseconds
     * @param t2 second date milliseconds
     * @return -1 if t1 is before t2, 0 if t1 == t2, 1 otherwise.
     */
    public static int compareMillis(long t1, long t2) {

        if (t1 < t2)
            return -1;
        else if (t1 == t2)
            return 0;
        else
            return 1;
    }

    /**
     * @param dateInMillis milliseconds
     * @return month end milliseconds
     */
    public static long endOfMonth(long dateInMillis) {
        Calendar cal = getNowCalendar();
        cal.setTimeInMillis(dateInMillis);
        // getActualMaximum gives the real length of this month, e.g. 28 or 29 for February and 30
        // for April.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return endOfDay(cal.getTimeInMillis());
    }


    /**
     * @param t1 first date milliseconds
     * @param t2 second date milliseconds
     * @return true if t1 is one day before t2
     */
    public static boolean isDayBefore(long t1, long t2) {
        Date d1 = new Date(t1);
        Date d2 = new Date(t2);
        // Measured in elapsed time, not calendar days. convert truncates toward zero, so this is
        // true only when t2 is at least 24 and under 48 hours after t1. A 30 hour gap gives -30 h,
        // which truncates to -1 day.
        long diff = d1.getTime() - d2.getTime();
        long numDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        return numDays == -1;
    }

    /**
     * @param t1 first date milliseconds
     * @return true if t1 is same day today
     */
    public static boolean isToday(long t1) {
        return isSameDay(t1, getNowMillis());
    }

    /**
     * @param t1 first date milliseconds
     * @return true if t1 is yesterday
     */
    public static boolean isYesterday(long t1) {
        // True when t1 falls on the local calendar day before today.
        Calendar c = getNowCalendar();
        c.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(t1, c.getTimeInMillis());
    }

    /**
     * @param sTime first date milliseconds
     * @param eTime second date milliseconds
     * @return true if eTime is same month
     */
    public static boolean isSameMonth(long sTime, long eTime) {
        Calendar s = getNowCalendar();
        s.setTimeInMillis(sTime);
        Calendar e = getNowCalendar();
        e.setTimeInMillis(eTime);
        return (s.get(Calendar.YEAR) == e.get(Calendar.YEAR) &&
                s.get(Calendar.MONTH) == e.get(Calendar.MONTH));
    }

    /**
     * @param t1 first date milliseconds
     * @return t1+1
     */
    public static long nextDay(long t1) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t1);
        // Calendar arithmetic rolls into the next month or year and keeps the local wall-clock
        // time, so across a daylight-saving change the gap is not exactly 24 hours.
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        return calendar.getTimeInMillis();
    }

    /**
     * @param t1 first date milliseconds
     * @return t1+2
     */
    public static long dayAfterTomorrow(long t1) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t1);
        c.add(Calendar.DAY_OF_YEAR, 2);

        return c.getTimeInMillis();
    }

    /**
     * @param t1 first date milliseconds
     * @return t1+7
     */
    public static long plusOneWeek(long t1) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t1);
        // DATE is the day of the month; adding 7 carries into the following month or year as
        // needed.
        c.add(Calendar.DATE, 7);

        return c.getTimeInMillis();
    }

    /**
     * @param t1 first date milliseconds
     * @return t1+14
     */
    public static long plusTwoWeeks(long t1) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t1);
        c.add(Calendar.DATE, 14);

        return c.getTimeInMillis();
    }
}
