/*
 * Static date and time helpers that parse and format Zulu-pattern timestamps and other patterns,
 * count days, find a 21:00 cutoff instant, build relative "x ago" or "in x" phrases from string
 * resources, and make range, age and recency checks. Most methods create a fresh SimpleDateFormat
 * or Calendar on each call, so calls share no mutable state. "Now" comes from
 * Calendar.getInstance, System.currentTimeMillis or the helper module's getNowMillis, depending on
 * the method. getRelativeTimeString relies on minutesSince and getCurrentDate, and formatCutoffIso
 * and isSameCutoffDay both go through getCutoffMillis.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final String TAG = "com.pelletix.us.QuittersCircle.Utils.x";

    /**
     * Reads the current instant in epoch milliseconds from a Calendar in the default zone and
     * locale.
     */
    public static long getCurrentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Maps offset to a bound: 1 gives the current date and time with the year set to 0, 2 gives
     * the moment 56 days from now at 23:59:59.999 local time, and any other value gives the
     * current instant; isDateInValidRange builds similar bounds itself.
     */
    public static long getRelativeDateMillis(int offset) {
        Date date = new Date();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(date);

        switch (offset) {
            // Earliest possible date (year 0)
            case 1:
                currentDate.set(Calendar.YEAR, 0);
                break;
            //Adding 56 days, end of day
            case 2:
                currentDate.add(Calendar.DAY_OF_YEAR, 56);
                // Each time field is set to its maximum so the upper bound takes in the whole 56th
                // day and not just the current time of that day.
                currentDate.set(Calendar.HOUR_OF_DAY, 23);
                currentDate.set(Calendar.MINUTE, 59);
                currentDate.set(Calendar.SECOND, 59);
                currentDate.set((Calendar.MILLISECOND), 999);
                break;
            // current date
            default:
                //do nothing
                break;
        }

        return currentDate.getTime().getTime();
    }
    
    /**
     * Both instants are first snapped by the helper module's startOfDay and endOfDay, so only
     * their calendar days matter. The difference is divided by 86,400,000 ms per day, and integer
     * division drops any partial day. If maxTime is earlier than minTime the result is zero or
     * negative.
     */
    public static long daysBetween(long minTime, long maxTime) {

        Calendar minCal = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowCalendar();
        minCal.setTimeInMillis(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.startOfDay(minTime));
        Calendar maxCal = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowCalendar();
        maxCal.setTimeInMillis(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.endOfDay(maxTime));

        long days = (maxCal.getTimeInMillis() - minCal.getTimeInMillis()) / 86400000L;
        return days;
    }

    /**
     * Parses text such as 2020-01-02T03:04:05.678Z, reading the fields as UTC; because
     * parseWithPattern swallows every exception, a bad input returns 0 instead of throwing.
     */
    public static long parseUtcTimestamp(final String date) {
        final String ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        return parseWithPattern(ZULU_PATTERN, date);
    }

    /**
     * Parses date with the caller's pattern, with US names and the GMT zone, and returns epoch
     * milliseconds. Any exception, including a null date or an invalid pattern, leaves the result
     * at 0.
     */
    public static long parseWithPattern(String pattern, String date) {
        final String ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        long timestamp = 0;
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat(pattern, Locale.US);
            inFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The returned value comes from formatting the parsed instant with the Zulu pattern in
            // the default zone and parsing that text back with the same formatter, not from parsed
            // directly.
            SimpleDateFormat outputFormat = new SimpleDateFormat(ZULU_PATTERN, Locale.getDefault());

            Date parsed = inFormat.parse(date);
            String outputText = outputFormat.format(parsed);
            Date parsedDate = outputFormat.parse(outputText);
            timestamp = parsedDate.getTime();
        } catch (Exception e) {
        }

        return timestamp;
    }

    /**
     * Formats as month/day/year in the default zone and locale; if formatting throws, the literal
     * "xx" is returned.
     */
    public static String formatShortDate(long date) {
        try {
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            return format.format(new Date(date));
        } catch (Exception e) {
        }

        return "xx";
    }



    /**
     * Builds a phrase such as "about 3 hours" plus a suffix resource: timestamps later than now
     * take date_util_suffix_after, and all others take date_util_suffix. minutesSince gives the
     * absolute gap in whole minutes, and fixed minute bands pick the wording. Counts use int
     * division before Math.round, so they truncate: 179 minutes falls in the 90–1439 band and 179
     * / 60 gives 2, producing prefix_about, 2, unit_hours.
     */
    public static String getRelativeTimeString(long timestamp, Context context) {
        long currentTimeMillis = getCurrentDate().getTime();
        int differenceInMinutes;
        String text = null;

        // Only a timestamp strictly after now counts as future; an equal timestamp takes the past
        // branch, where a 0-minute gap returns the just-now text.
        if (currentTimeMillis < timestamp) {

            differenceInMinutes = minutesSince(timestamp);

            // Gaps of 0 and 1 minute return straight away with their own wording and skip the
            // shared suffix step at the end.
            if (differenceInMinutes == 0) {
                return context.getResources().getString(R.string.date_util_just_now);
            } else if (differenceInMinutes == 1) {
                return "1 " + context.getResources().getString(R.string.date_util_unit_minute) + " " + context.getResources().getString(R.string.date_util_suffix_after);
            } else if (differenceInMinutes >= 2 && differenceInMinutes <= 44) {
                text = differenceInMinutes + " " + context.getResources().getString(R.string.date_util_unit_minutes);
            } else if (differenceInMinutes >= 45 && differenceInMinutes <= 89) {
                text = context.getResources().getString(R.string.date_util_prefix_about) + " " + context.getResources().getString(R.string.date_util_term_an) + " " + context.getResources().getString(R.string.date_util_unit_hour);
            } else if (differenceInMinutes >= 90 && differenceInMinutes <= 1439) { // from 1.5 hours up to 24 hours
                text = context.getResources().getString(R.string.date_util_prefix_about) + " " + Math.round(differenceInMinutes / 60) + " " + context.getResources().getString(R.string.date_util_unit_hours);
            } else if (differenceInMinutes >= 1440 && differenceInMinutes <= 2519) { // from 1 day to 1,75 day
                text = "1 " + context.getResources().getString(R.string.date_util_unit_day);
            } else if (differenceInMinutes >= 2520 && differenceInMinutes <= 43199) { // from 1,75 days to 30 days
                // Days are 1440 minutes here; for example, 5000 / 1440 truncates to 3 days.
                text = Math.round(differenceInMinutes / 1440) + " " + context.getResources().getString(R.string.date_util_unit_days);
            } else if (differenceInMinutes >= 43200 && differenceInMinutes <= 86399) { // from 30 days to 59 days
                text = context.getResources().getString(R.string.date_util_prefix_about) + " "
                        + context.getResources().getString(R.string.date_util_term_a) + " "
                        + context.getResources().getString(R.string.date_util_unit_month);
            } else if (differenceInMinutes >= 86400 && differenceInMinutes <= 525599) { // from 2 months to 12 months
                // A month is counted as 43,200 minutes (30 days); 100,000 minutes gives 100000 /
                // 43200 = 2 months.
                text = Math.round(differenceInMinutes / 43200) + " " + context.getResources().getString(R.string.date_util_unit_months);
            } else if (differenceInMinutes >= 525600 && differenceInMinutes <= 655199) { // from 12 months up to 15months
                text = context.getResources().getString(R.string.date_util_prefix_about) + " "
                        + context.getResources().getString(R.string.date_util_term_a) + " "
                        + context.getResources().getString(R.string.date_util_unit_year);
            } else if (differenceInMinutes >= 655200 && differenceInMinutes <= 914399) { // from 15 months up to 21 months
                text = context.getResources().getString(R.string.date_util_prefix_over) + " "
                        + context.getResources().getString(R.string.date_util_term_a) + " "
                        + context.getResources().getString(R.string.date_util_unit_year);
            } else if (differenceInMinutes >= 914400 && differenceInMinutes <= 1051199) { //From 21 months up to 24 months
                // This band writes a fixed count of 2 instead of computing one.
                text = context.getResources().getString(R.string.date_util_prefix_almost) + " 2 "
                        + context.getResources().getString(R.string.date_util_unit_years);
            } else { // from 24 months on..
                // A year is counted as 525,600 minutes (365 days); 1,100,000 minutes gives 2
                // years.
                text = context.getResources().getString(R.string.date_util_prefix_about) + " " + Math.round(differenceInMinutes / 525600) + " " +
                        context.getResources().getString(R.string.date_util_unit_years);
            }

            return text + " " + context.getResources().getString(R.string.date_util_suffix_after);

        } else {

            // Same bands and wording as the future branch; only the suffix resource added at the
            // end differs.
            differenceInMinutes = minutesSince(timestamp);

            if (differenceInMinutes == 0) {
                return context.getResources().getString(R.string.date_util_just_now);
            } else if (differenceInMinutes == 1) {
                return "1 " + context.getResources().getString(R.string.date_util_unit_minute) + " " + context.getResources().getString(R.string.date_util_suffix);
            } else if (differenceInMinutes >= 2 && differenceInMinutes <= 44) {
                text = differenceInMinutes + " " + context.getResources().getString(R.string.date_util_unit_minutes);
            } else if (differenceInMinutes >= 45 && differenceInMinutes <= 89) {
                text = context.getResources().getString(R.string.date_util_prefix_about) + " " + context.getResources().getString(R.string.date_util_term_an) + " " + context.getResources().getString(R.string.date_util_unit_hour);
            } else if (differenceInMinutes >= 90 && differenceInMinutes <= 1439) { // from 1.5 hours up to 24 hours
                text = context.getResources().getString(R.string.date_util_prefix_about) + " " + Math.round(differenceInMinutes / 60) + " " + context.getResources().getString(R.string.date_util_unit_hours);
            } else if (differenceInMinutes >= 1440 && differenceInMinutes <= 2519) { // from 1 day to 1,75 day
                text = "1 " + context.getResources().getString(R.string.date_util_unit_day);
            } else if (differenceInMinutes >= 2520 && differenceInMinutes <= 43199) { // from 1,75 days to 30 days
                text = Math.round(differenceInMinutes / 1440) + " " + context.getResources().getString(R.string.date_util_unit_days);
            } else if (differenceInMinutes >= 43200 && differenceInMinutes <= 86399) { // from 30 days to 59 days
                text = context.getResources().getString(R.string.date_util_prefix_about) + " "
                        + context.getResources().getString(R.string.date_util_term_a) + " "
                        + context.getResources().getString(R.string.date_util_unit_month);
            } else if (differenceInMinutes >= 86400 && differenceInMinutes <= 525599) { // from 2 months to 12 months
                text = Math.round(differenceInMinutes / 43200) + " " + context.getResources().getString(R.string.date_util_unit_months);
            } else if (differenceInMinutes >= 525600 && differenceInMinutes <= 655199) { // from 12 months up to 15months
                text = context.getResources().getString(R.string.date_util_prefix_about) + " "
                        + context.getResources().getString(R.string.date_util_term_a) + " "
                        + context.getResources().getString(R.string.date_util_unit_year);
            } else if (differenceInMinutes >= 655200 && differenceInMinutes <= 914399) { // from 15 months up to 21 months
                text = context.getResources().getString(R.string.date_util_prefix_over) + " "
                        + context.getResources().getString(R.string.date_util_term_a) + " "
                        + context.getResources().getString(R.string.date_util_unit_year);
            } else if (differenceInMinutes >= 914400 && differenceInMinutes <= 1051199) { //From 21 months up to 24 months
                text = context.getResources().getString(R.string.date_util_prefix_almost) + " 2 "
                        + context.getResources().getString(R.string.date_util_unit_years);
            } else { // from 24 months on..
                text = context.getResources().getString(R.string.date_util_prefix_about) + " " + Math.round(differenceInMinutes / 525600) + " " +
                        context.getResources().getString(R.string.date_util_unit_years);
            }

            return text + " " + context.getResources().getString(R.string.date_util_suffix);
        }
    }

    /**
     * Formats the instant with any SimpleDateFormat pattern in the default locale and zone; an
     * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException, which
     * is not caught here.
     */
    public static String formatDate(long date,String pattern){
        DateFormat df=new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        String dateStr = df.format(cal.getTime());
        return dateStr;
    }

    /**
     * monthOfYear is zero-based as Calendar.set expects, so 0 is January. Only year, month and day
     * are set, so the selected date keeps the current time of day, as do both bounds. The bounds
     * match getRelativeDateMillis for year 0 and 56 days ahead, but the upper bound here is not
     * moved to the end of its day.
     */
    public static boolean isDateInValidRange(int year, int monthOfYear, int dayOfMonth){

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, monthOfYear, dayOfMonth);

        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 0);

        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DAY_OF_YEAR, 56);

        if ((selectedDate.before(maxDate) || selectedDate.equals(maxDate)) && (selectedDate.after(minDate) || selectedDate.equals(minDate))) {
            return true;
        }
        return false;
    }

    /**
     * Writes the Zulu pattern in GMT with US symbols, so parseUtcTimestamp reads the text back to
     * the same instant; for example, 0 gives 1970-01-01T00:00:00.000Z.
     */
    public static String formatIsoTimestampUtc(long date){
        SimpleDateFormat isoUtcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoUtcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr = isoUtcDateFormat.format(new Date(date));
        return dateStr;
    }

    /**
     * Turns text with a full month name, day and year into yyyy-MM-dd. The month name must match
     * the default locale, and a ParseException goes to the caller.
     */
    public static String toIsoDate(String date) throws ParseException {
        SimpleDateFormat formatterIn = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        SimpleDateFormat formatterOut = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatterOut.format(formatterIn.parse(date));
    }

    private static Date getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    /**
     * Unlike parseUtcTimestamp, this formatter keeps the default zone, so the trailing Z is
     * matched only as literal text and the fields are read as local time. When parsing fails the
     * result stays 0.
     */
    public static long parseIsoTimestamp(final String iso) {
        final String ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        final SimpleDateFormat dateFormat = new SimpleDateFormat(ZULU_PATTERN, Locale.getDefault());

        long timestamp = 0;
        try {
            timestamp = dateFormat.parse(iso).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Formats the cutoff from getCutoffMillis with the Zulu pattern but in the default zone, so
     * the digits show local wall-clock time despite the trailing Z.
     */
    public static String formatCutoffIso(long date) {
        final String ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        SimpleDateFormat isoUtcDateFormat = new SimpleDateFormat(ZULU_PATTERN, Locale.getDefault());
        String dateStr = isoUtcDateFormat.format(new Date(getCutoffMillis(date)));

        return dateStr;
    }

    /**
     * Returns the latest 21:00:00.000 local time at or before date. An hour before 21 moves the
     * day back one: 10:00 on the 5th gives 21:00 on the 4th, while 21:00 or 22:30 on the 5th gives
     * 21:00 on the 5th. If the format-and-parse round trip fails, result keeps the Date built from
     * date.
     */
    public static long getCutoffMillis(long date){
        final String ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat isoUtcDateFormat = new SimpleDateFormat(ZULU_PATTERN, Locale.getDefault());
        Date result = new Date(date);
        String dateStr = isoUtcDateFormat.format(result);
        try {
            result = new SimpleDateFormat(ZULU_PATTERN, Locale.getDefault()).parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(result);
        if(calendar.get(Calendar.HOUR_OF_DAY)<21){
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }


    /**
     * Parses a birth date written with a full month name, day and year, and returns true when the
     * calendar-year difference from now is 13 through 17. Only years are compared, so anyone born
     * in year Y counts as 13 on every day of year Y+13. If parsing fails, birthDate stays at now,
     * age is 0 and the result is false.
     */
    public static boolean isTeenAge(String date){

        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        Date birthDate = new Date();

        try {
            birthDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long localTime = birthDate.getTime();

        Calendar currentCalendar = Calendar.getInstance();
        Calendar userCalendar = Calendar.getInstance();
        userCalendar.setTimeInMillis(localTime);
        int userYear = userCalendar.get(Calendar.YEAR);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int age = currentYear - userYear;



        return !(age >= 18 ) && (age >= 13);

    }

    /**
     * Gives the absolute gap between now and timestamp in minutes, truncated at each division, so
     * 119 seconds gives 1. The long is widened to float for Math.round(float), which returns an
     * int.
     */
    private static int minutesSince(long timestamp) {
        Date date = getCurrentDate();
        long differenceInMillis = Math.abs(date.getTime() - timestamp);

        // seconds
        long differenceInSeconds = differenceInMillis / 1000;

        // minutes
        long differenceInMinutes = differenceInSeconds / 60;

        return Math.round(differenceInMinutes);
    }

    /**
     * Writes the same Zulu-looking text as formatIsoTimestampUtc but in the default zone, so the
     * digits are local time.
     */
    public static String formatIsoTimestampLocal(long date) {
        final String ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat isoLocalDateFormat = new SimpleDateFormat(ZULU_PATTERN, Locale.getDefault());
        String dateStr = isoLocalDateFormat.format(new Date(date));
        return dateStr;
    }

    /**
     * Reads an "EEE, dd MMM yyyy HH:mm:ss z" string with US day and month names and rewrites it as
     * UTC Zulu text. Input that cannot be parsed becomes 0 and so comes out as the epoch's text.
     */
    public static String convertRfcDateToIso(String date) {
        return formatIsoTimestampUtc(parseWithPattern("EEE, dd MMM yyyy HH:mm:ss z", date));
    }

    /**
     * The comparison needs an exact millisecond match, so date must itself come from
     * getCutoffMillis for the same cutoff to return true.
     */
    public static boolean isSameCutoffDay(long date) {

        // Most recent 9pm cutoff before now
        long mSelectedDate = getCutoffMillis(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis());

        return date == mSelectedDate;

    }

    /**
     * Formats the month abbreviation, day and time, choosing 24-hour H:mm or 12-hour h:mm with
     * AM/PM from AppUtils.is24HourFormat on the application instance.
     */
    public static String formatMessageTime(long time){
        Calendar t =  com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getCalendar(time);
        SimpleDateFormat dateFormat;
        if(AppUtils.is24HourFormat(QCApplication.getInstance())){
            dateFormat = new SimpleDateFormat("MMM d 'at' H:mm", Locale.getDefault());
        }else{
            dateFormat = new SimpleDateFormat("MMM d 'at' h:mm a", Locale.getDefault());
        }
        return dateFormat.format(t.getTime());
    }

    /**
     * Elapsed whole days are truncated, so 9 days and 23 hours counts as 9 and returns false. A
     * future date gives a negative count and also returns false.
     */
    public static boolean isOlderThanTenDays(long date){

        long currentDate = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis();

        // Get difference date in days
        int days = (int) ((currentDate - date) / 86400000L);

        if(days>=10){
            return true;
        }
        return false;
    }

    /**
     * Both sides go through startOfDay, so an earlier time today is not in the past; only instants
     * on days before today return true.
     */
    public static boolean isInPast(long timeInMillis){
        Date d = new Date(timeInMillis);
        return com.pelletix.us.pfizerdefaultmodule.util.DateUtils.startOfDay(d.getTime())-com.pelletix.us.pfizerdefaultmodule.util.DateUtils.startOfDay(System.currentTimeMillis())<0;
    }

    /**
     * Uses US month abbreviations, and the pattern puts a space before the comma in the output.
     */
    public static String formatDisplayDate(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd , yyyy", Locale.US);
        String dateStr = dateFormat.format(new Date(date));
        return dateStr;
    }

    /**
     * @param date
     * @return date time in milliseconds of the previous day
     */
    public static long getPreviousDayMillis(long date){

        // Calendar.add on DATE keeps the wall-clock time, so across a daylight-saving change the
        // result can be 23 or 25 hours earlier instead of 24.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.add(Calendar.DATE, -1);

        return calendar.getTimeInMillis();

    }
}
