/*
 * Static helpers for dates and timestamps: the current time, fixed earliest and latest instants,
 * truncation to the day and day comparison. They also parse and format by locale-dependent styles
 * through ICU4J formatters and adjust the year width in format patterns. The parsing methods all
 * funnel into parseDate, which treats null or empty input as no date and otherwise builds a
 * formatter per call; the formatting methods likewise return null for a null date. The short-date
 * path is special: getShortDateFormatPattern reads the locale's pattern, shortenYearFormat cuts
 * its year to two digits, and getShortDateFormat wraps the result in a strict formatter used by
 * formatShortDate. The only shared state is the two lazily created boundary timestamps.
 */
package com.ralnoro.fsd.shared.util;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ralnoro.text.NLInformats;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A variety of utilities for manipulating {@link Date}s and {@link Timestamp}s.
 */
public class DateTimeUtil {
    /**
     * @return the current {@link Timestamp}. The {@link Timestamp#getNanos} will be 0.
     *         The time does not require synchronization.
     */
    public static Timestamp now() {
        // Built from the current millisecond count, so the result carries millisecond precision
        // only; each call returns a new object.
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * Created on the first call to future() and then returned to every caller. Timestamp is
     * mutable, so a change made through its setters is seen by all later callers.
     */
    private static Timestamp futureTime = null;

    /**
     * @return <pre>00:00 UTC on December 31, 9999</pre> as a Timestamp
     */
    public static Timestamp future() {
        if (null == futureTime) {
            futureTime = new Timestamp(253402214400000L);
        }
        return futureTime;
    }

    private static Timestamp pastTime = null;

    /**
     * @return <pre>00:00 UTC on January 1, 1970</pre> as a Timestamp
     */
    public static Timestamp past() {
        if (null == pastTime) {
            // Zero milliseconds is the Java epoch, the earliest instant this class offers; the
            // object is shared in the same way as futureTime.
            pastTime = new Timestamp(0);
        }
        return pastTime;
    }

    /**
     * @return today's date with time set to 0
     */
    public static Date today() {
        // The current instant is truncated in the JVM's default time zone, so "today" begins at
        // local midnight.
        return truncateToDay(new Date());
    }

    /**
     * @param date a {@link Date}
     * @return the supplied <code>date</code> as a {@link Date} that has been truncated
     *         to the day ie. with the time set to 0
     */
    public static Date truncateToDay(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so the same instant can
        // truncate to different days on machines in different zones.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds must be cleared too; otherwise 15:42:07.123 would become 00:00:00.123 and
        // compare unequal to another midnight of the same day.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * @param date The {@link Date} to compare with today's date.
     * @return <code>true</code> if the supplied <code>date</code> is before today.
     */
    public static boolean isBeforeToday(Date date) {
        // Both sides are truncated, so any earlier time today gives false, while any time on the
        // previous day, even 23:59, gives true.
        return truncateToDay(date).before(today());
    }

    /**
     * @param source a String containing an iso timestamp of the format "YYYY-MM-DD
     *            HH:MM:ss.ddd", where the date and time are delimited by a space
     *            character, and an exact number of fractional seconds are specified
     *            (either trailing zeros must be included, or any existing decimal
     *            point truncated).
     * @param locale The localization applied to determine format ie. delimiters etc.
     * @return a {@link Date}
     * @throws ParseException if <code>source</code> is not in the correct format
     */
    public static Date parseIsoTimestamp(String source, Locale locale) throws ParseException {
        // A new formatter is built on each call, so none is shared between threads. The pattern
        // needs a space between date and time and exactly three digits after the dot.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
        // Null or empty input yields null rather than a ParseException, so callers must check the
        // result for null.
        if (null != source && !"".equals(source)) {
            return fmt.parse(source);
        } else {
            return null;
        }
    }

    /**
     * Used by the two-argument short and medium overloads; parseDate(String, int, Locale) passes a
     * literal true instead, so changing this constant does not affect that overload.
     */
    private static final boolean DEFAULT_PARSE_LENIENTLY = true;

    /**
     * Parses a date in the short date format of the supplied <code>Locale</code>,
     * leniently.
     *
     * @param source The short date to be parsed
     * @param locale The locale to use to format the short date that is to be parsed.
     * @see #parseShortDate(String, Locale, boolean)
     *
     * @throws ParseException
     * @return Date that represents short date string passed in
     */
    public static Date parseShortDate(String source, Locale locale)
            throws ParseException {
        // Lenient parsing lets out-of-range field values roll over rather than fail; for example,
        // a month of 13 becomes the first month of the following year.
        return parseDate(source, DateFormat.SHORT, locale, DEFAULT_PARSE_LENIENTLY);
    }

    /**
     * Parses a date in the short date format of the supplied <code>Locale</code>.
     *
     * @param source The short date to be parsed
     * @param locale The locale to use to format the short date that is to be
     *            parsed.
     * @param lenient Specifies whether or not date parsing is to be lenient.
     * @see DateFormat#isLenient()
     * @throws ParseException
     * @return Date that represents short date string passed in
     */
    public static Date parseShortDate(String source, Locale locale, boolean lenient)
            throws ParseException {
        return parseDate(source, DateFormat.SHORT, locale, lenient);
    }

    /**
     * Parses a date in the medium date format of the supplied <code>Locale</code>,
     * leniently.
     *
     * @param source The medium date to be parsed
     * @param locale The locale to use to format the medium date that is to be parsed.
     * @throws ParseException
     * @return Date that represents medium date string passed in
     */
    public static Date parseMediumDate(String source, Locale locale)
            throws ParseException {
        // Same as parseShortDate, but with the locale's medium style.
        return parseDate(source, DateFormat.MEDIUM, locale, DEFAULT_PARSE_LENIENTLY);
    }

    /**
     * Parses a date in the medium date format of the supplied <code>Locale</code>.
     *
     * @param source The medium date to be parsed
     * @param locale The locale to use to format the medium date that is to be
     *            parsed.
     * @param lenient Specifies whether or not date parsing is to be lenient.
     * @see DateFormat#isLenient()
     * @throws ParseException
     * @return Date that represents medium date string passed in
     */
    public static Date parseMediumDate(String source, Locale locale,
            boolean lenient) throws ParseException {
        return parseDate(source, DateFormat.MEDIUM, locale, lenient);
    }

    /**
     * Parses a date using the specified date format style and {@link Locale}.
     *
     * @param source The source to be parsed.
     * @param style The format that <code>source</code> is expected to be in. One
     *            of {@link DateFormat#SHORT}, {@link DateFormat#MEDIUM},
     *            {@link DateFormat#LONG}, or {@link DateFormat#FULL}.
     * @param locale The locale to use to format the date that is to be parsed.
     * @throws ParseException if a {@link java.util.Date} cannot be created from the
     *             specified <code>source</code>.
     * @return Date object created from the <code>source</code> string that is passed in.
     *         Returns <code>null</code> if <code>source</code> is <code>null</code> or
     *         <code>""</code>.
     */
    public static Date parseDate(String source, int style, Locale locale)
            throws ParseException {
        return parseDate(source, style, locale, true);
    }

    /**
     * Parses a date using the specified date format style and {@link Locale}.
     *
     * @param source The source to be parsed.
     * @param style The format that <code>source</code> is expected to be in. One
     *            of {@link DateFormat#SHORT}, {@link DateFormat#MEDIUM},
     *            {@link DateFormat#LONG}, or {@link DateFormat#FULL}.
     * @param locale The locale to use to format the date that is to be parsed.
     * @param lenient Specifies whether or not date parsing is to be lenient.
     * @throws ParseException if a {@link java.util.Date} cannot be created from the
     *             specified <code>source</code>.
     * @return Date object created from the <code>source</code> string that is passed in.
     *         Returns <code>null</code> if <code>source</code> is <code>null</code> or
     *         <code>""</code>.
     */
    public static Date parseDate(String source, int style, Locale locale,
            boolean lenient) throws ParseException {

        if (null != source && !"".equals(source)) {
            // Leniency is set on the formatter obtained for this call before it parses anything.
            DateFormat df = DateFormat.getDateInstance(style, locale);
            df.setLenient(lenient);
            // DateFormat.parse(String) throws ParseException when no date can be read from the
            // start of the text; any text after a valid date is ignored.
            return df.parse(source);
        } else {
            return null;
        }
    }

    /**
     * @param utilDate a java.util.Date
     * @return the supplied <code>utilDate</code> converted into a java.sql.Date
     */
    public static java.sql.Date utilToSql(Date utilDate) {
        // Null in, null out, matching the formatters below.
        if (null == utilDate) {
            return null;
        }
        // The full millisecond value is carried across, so the time of day is kept; truncate with
        // truncateToDay first if only the date should remain.
        return new java.sql.Date(utilDate.getTime());
    }

    /**
     * Formats a {@link Date} according the {@link Locale}'s short format.
     *
     * @param date The {@link Date} to be formatted.
     * @param locale The {@link Locale} used to format the <code>date</code>.
     * @return {@link String} representing short-formatted <code>date</code>.
     */
    public static String formatShortDate(Date date, Locale locale) {
        if (null == date) {
            return null;
        }
        // Unlike the other formatters, the short style goes through getShortDateFormat, so the
        // year is always written with two digits whatever the locale's own pattern uses.
        return (getShortDateFormat(locale)).format(date);
    }

    /**
     * Formats a {@link Date} according the {@link Locale}'s medium format.
     *
     * @param date The {@link Date} to be formatted.
     * @param locale The {@link Locale} used to format the <code>date</code>.
     * @return {@link String} representing medium-formatted <code>date</code>.
     */
    public static String formatMediumDate(Date date, Locale locale) {
        if (null == date) {
            return null;
        }
        // Uses the locale's medium pattern unchanged, including its own year width.
        return (DateFormat.getDateInstance(DateFormat.MEDIUM, locale))
                .format(date);
    }

    /**
     * Formats a {@link Date} according the {@link Locale}'s long format.
     *
     * @param date The {@link Date} to be formatted.
     * @param locale The {@link Locale} used to format the <code>date</code>.
     * @return {@link String} representing long-formatted <code>date</code>.
     */
    public static String formatLongDate(Date date, Locale locale) {
        if (null == date) {
            return null;
        }
        return (DateFormat.getDateInstance(DateFormat.LONG, locale)).format(date);
    }

    /**
     * Formats a {@link Date} and its time according the {@link Locale}'s long format.
     *
     * @param date The {@link Date} to be formatted.
     * @param locale The {@link Locale} used to format the <code>date</code>.
     * @return {@link String} representing long-formatted <code>date</code> and time.
     */
    public static String formatDateTime(Date date, Locale locale) {
        if (null == date) {
            return null;
        }
        // The date and time parts both use the locale's long style.
        return (DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale))
                .format(date);
    }

    /**
     * Returns a non-lenient {@link SimpleDateFormat} for the short date format of the
     * input {@link Locale}, with the year shortened to two digits by
     * {@link #shortenYearFormat(String)}.
     *
     * @return the {@link SimpleDateFormat} corresponding to the specified
     *         <code>locale</code>.
     */
    public static SimpleDateFormat getShortDateFormat(Locale locale) {
        // A locale whose short pattern is "M/d/yyyy" gets "M/d/yy"; a pattern already using "yy"
        // passes through unchanged.
        String pattern = shortenYearFormat(getShortDateFormatPattern(locale));
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        // Strict mode makes parsing reject field values outside their ranges instead of rolling
        // them over; it has no effect on formatting.
        dateFormat.setLenient(false);

        return dateFormat;
    }

    /**
     * Returns a {@link String} representing a locale's short date format pattern.
     *
     * @param locale the {@link Locale} for which a short date format pattern is to be
     *            determined.
     * @return a {@link String} that represents a short date format pattern.
     */
    public static String getShortDateFormatPattern(Locale locale) {
        DateFormat result = DateFormat.getDateInstance(DateFormat.SHORT, locale);

        // Only a SimpleDateFormat exposes its pattern through toPattern; for any other DateFormat
        // subclass the pattern comes from the NLInformats lookup below.
        if (result instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) result).toPattern();
        }

        return NLInformats.getPattern("NLDATES", locale); //$NON-NLS-1$
    }

    /**
     * Returns a two-digit year (ie. "yy") equivalent of a {@link String} containing
     * dd/MM/yyyy-based 'y' characters. That is, yyyy, yyy, and y become yy.
     *
     * @param pattern a dd/MM/yyyy-based representation of the year in a {@link String}
     *            format pattern.
     * @return a {@link String} identical to <code>pattern</code> but with any multiple
     *         'y' characters compressed to two 'y' characters.
     */
    public static String shortenYearFormat(String pattern) {
        if (pattern == null) {
            return null;
        }

        // Only the first run of 'y' characters is examined and rewritten; any later 'y' in the
        // pattern is left as it is.
        int startIndex = pattern.indexOf("y"); //$NON-NLS-1$
        // Signal no change if this format does not have 'y' characters
        if (startIndex == -1) {
            return pattern; // no year component
        }

        // Count the consecutive 'y' characters
        int yCount = 1;
        // Counts the run that starts at startIndex; the loop stops at the first non-'y' character
        // or at the end of the pattern.
        for (int index = startIndex + 1; index < pattern.length(); index++) {
            char ch = pattern.charAt(index);
            if (ch != 'y') {
                break; // no more y's
            }
            yCount++;
        }

        // Return if we already have two 'y' characters
        if (yCount == 2) {
            // A run of exactly two needs no rewrite; runs of one, three, four or more are all
            // replaced.
            return pattern;
        }

        // Prepare the result
        StringBuilder result = new StringBuilder(pattern.length() - (yCount - 2));

        // Add any characters up to the first 'y'
        result.append(pattern.substring(0, startIndex));
        // Add constant "yy"
        result.append("yy"); //$NON-NLS-1$
        // Add any trailing characters
        startIndex += yCount;
        // Worked example: "dd.MM.yyyy" has startIndex 6 and yCount 4, so startIndex becomes 10,
        // equal to the length, nothing is appended and the result is "dd.MM.yy". For "y/M/d",
        // yCount 1 gives "yy" followed by "/M/d".
        if (startIndex < pattern.length()) {
            result.append(pattern.substring(startIndex));
        }

        return result.toString();
    }

    /**
     * Returns a four-digit year (ie. "yyyy") equivalent of a {@link String} containing
     * dd/MM/yyyy-based 'y' characters. That is, yyy, yy, and y become yyyy.
     *
     * @param pattern a dd/MM/yyyy-based representation of the year in a {@link String}
     *            format pattern.
     * @return a {@link String} identical to <code>pattern</code> but with fewer than four
     *         'y' characters expanded to four 'y' characters.
     */
    public static String widenYearFormat(String pattern) {
        if (pattern == null) {
            return null;
        }

        // As in shortenYearFormat, only the first run of 'y' characters is considered.
        int startIndex = pattern.indexOf("y"); //$NON-NLS-1$
        // Signal no change if this format does not have 'y' characters
        if (startIndex == -1) {
            return pattern; // no year component
        }

        // Look up to three more 'y' characters (four total)
        int missingCount = 3;
        // missingCount counts down from 3 for each 'y' after the first; reaching 0 means four are
        // present, so the pattern is returned unchanged. A run longer than four also returns here,
        // on its fourth 'y', and keeps its length.
        for (int index = startIndex + 1; index < pattern.length(); index++) {
            char ch = pattern.charAt(index);
            if (ch != 'y') {
                break; // no more y's
            }
            missingCount--;
            if (missingCount == 0) {
                return pattern; // no missing y's
            }
        }

        // Prepare the result
        StringBuilder result = new StringBuilder(pattern.length() + missingCount);

        // Add any characters up to the first 'y'
        result.append(pattern.substring(0, startIndex));
        // Add constant "yyyy"
        result.append("yyyy"); //$NON-NLS-1$
        // Add any trailing characters

        startIndex += (4 - missingCount);
        // startIndex skips the original run, whose length is 4 - missingCount. For "M/d/yy",
        // startIndex is 4 and one extra 'y' leaves missingCount 2, so startIndex becomes 6, equal
        // to the length, and the result is "M/d/yyyy".
        if (startIndex < pattern.length()) {
            result.append(pattern.substring(startIndex));
        }

        return result.toString();
    }

    public static Date moveDate(long time, Locale locale, int hourOfDay, int minute, int second){
    	// The millisecond value is wrapped in a Date and handled by the Date overload.
    	return moveDate(new Date(time), locale, hourOfDay, minute, second);    	
    }

    public static Date moveDate(Date date, Locale locale, int hourOfDay, int minute, int second){
    	// The Calendar uses the default time zone with the given locale, so the fields are set in
    	// local wall-clock time. Milliseconds are left untouched, unlike in truncateToDay:
    	// 10:15:30.250 moved to 8, 0, 0 becomes 08:00:00.250 on the same day.
    	Calendar cal = Calendar.getInstance(locale);
    	cal.setTime(date);
    	// A default Calendar is lenient, so out-of-range values roll over; for example, an
    	// hourOfDay of 24 gives midnight of the following day.
    	cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
    	cal.set(Calendar.MINUTE, minute);
    	cal.set(Calendar.SECOND, second);
    	return cal.getTime();
    }

}
