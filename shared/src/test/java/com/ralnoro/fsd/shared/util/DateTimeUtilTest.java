/*
 * Pins DateTimeUtil's short-date parsing and formatting, its year-width pattern rewriting, day
 * truncation, time moving and timestamp parsing to exact values in the US and German locales.
 * Expected dates are built in the default time zone.
 */
package com.ralnoro.fsd.shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DateTimeUtilTest {

    private static Date date(int year, int month, int day, int hour, int minute, int second, int millis) {
        // Calendar months count from zero, so the helper takes 1 to 12 and subtracts one; March is
        // passed as 3.
        Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    @Test
    void parsesAndFormatsShortDates() throws ParseException {
        Date pi = date(2024, 3, 14, 0, 0, 0, 0);
        assertEquals(pi, DateTimeUtil.parseShortDate("3/14/24", Locale.US));
        assertEquals(pi, DateTimeUtil.parseShortDate("14.03.24", Locale.GERMANY, false));
        assertEquals("3/14/24", DateTimeUtil.formatShortDate(pi, Locale.US));
        assertEquals("14.03.24", DateTimeUtil.formatShortDate(pi, Locale.GERMANY));
        // Month 13 and day 45 must be refused, so the returned format does not roll them over.
        assertThrows(ParseException.class, () -> DateTimeUtil.getShortDateFormat(Locale.US).parse("13/45/24"));
        assertThrows(ParseException.class, () -> DateTimeUtil.parseShortDate("soon", Locale.US));
        // An empty string gives null rather than an exception.
        assertNull(DateTimeUtil.parseShortDate("", Locale.US));
    }

    @Test
    void rewritesTheYearWidthOfPatterns() {
        // Shortening turns any run of y into yy; widening turns y or yy into yyyy, leaves five y
        // letters alone and leaves a pattern without a year unchanged.
        assertEquals("dd.MM.yy", DateTimeUtil.shortenYearFormat("dd.MM.yyyy"));
        assertEquals("yy/M/d", DateTimeUtil.shortenYearFormat("y/M/d"));
        assertEquals("M/d/yy", DateTimeUtil.shortenYearFormat("M/d/yy"));
        assertEquals("M/d/yyyy", DateTimeUtil.widenYearFormat("M/d/yy"));
        assertEquals("yyyy-MM-dd", DateTimeUtil.widenYearFormat("y-MM-dd"));
        assertEquals("d.M.yyyyy", DateTimeUtil.widenYearFormat("d.M.yyyyy"));
        assertEquals("HH:mm", DateTimeUtil.widenYearFormat("HH:mm"));
    }

    @Test
    void truncatesMovesAndParsesTimestamps() throws ParseException {
        Date afternoon = date(2024, 3, 14, 15, 42, 7, 123);
        assertEquals(date(2024, 3, 14, 0, 0, 0, 0), DateTimeUtil.truncateToDay(afternoon));
        // Hour, minute and second are replaced while milliseconds stay: 15:42:07.123 becomes
        // 08:30:00.123 on the same day.
        assertEquals(date(2024, 3, 14, 8, 30, 0, 123), DateTimeUtil.moveDate(afternoon, Locale.US, 8, 30, 0));
        // This overload takes epoch milliseconds; hour 24 rolls into the next day, giving midnight
        // of the 15th with .123 kept.
        assertEquals(date(2024, 3, 15, 0, 0, 0, 123), DateTimeUtil.moveDate(afternoon.getTime(), Locale.US, 24, 0, 0));
        assertEquals(date(2024, 3, 14, 10, 15, 30, 250), DateTimeUtil.parseIsoTimestamp("2024-03-14 10:15:30.250", Locale.US));
        // Only a space between date and time is accepted; the T form fails.
        assertThrows(ParseException.class, () -> DateTimeUtil.parseIsoTimestamp("2024-03-14T10:15:30", Locale.US));
    }
}
