/*
 * Pins ParsingUtil's locale-aware number parsing and formatting, its type-driven parseObject and
 * formatObject, boolean text taken from the request context's bundle, escaping and the parsing of
 * right-to-left locale lists. Most cases use the German locale, where a dot groups thousands and a
 * comma marks decimals.
 */
package com.ralnoro.fsd.shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.fsd.shared.BaseRequestContext;
import com.ralnoro.fsd.shared.RequestContextHolder;
import com.ralnoro.fsd.shared.RuntimeEnvironment;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class ParsingUtilTest {

    private static final Locale GERMANY = Locale.GERMANY;

    @Test
    void parsesAndFormatsNumbersInAGermanLocale() throws ParseException {
        assertEquals(1234.5, ParsingUtil.parseDouble("1.234,5", GERMANY));
        // A space is accepted as a thousands separator too.
        assertEquals(1234.5, ParsingUtil.parseDouble("1 234,5", GERMANY));
        // The fraction is dropped, not rounded: 1234.9 gives 1234.
        assertEquals(1234, ParsingUtil.parseInteger("1.234,9", GERMANY));
        assertEquals(Long.valueOf(-5), ParsingUtil.parseLongAllowException("-5", GERMANY));
        assertNull(ParsingUtil.parseIntegerAllowException("", GERMANY));
        // Doubles get two decimals, while the BigDecimal below keeps its own scale of three.
        assertEquals("1.234,50", ParsingUtil.formatDouble(1234.5, GERMANY));
        assertEquals("1.234.567", ParsingUtil.formatInteger(1234567, GERMANY));
        assertEquals("0,125", ParsingUtil.formatBigDecimal(new BigDecimal("0.125"), GERMANY));
        // Counts the digits after the comma: 25,375 has three.
        assertEquals(3, ParsingUtil.getDecimalDigitCount("25,375", GERMANY));

        // Text after the number fails the whole parse rather than being ignored.
        assertThrows(NumberFormatException.class, () -> ParsingUtil.parseDoubleAllowException("12,5abc", GERMANY));
        // Variants without AllowException wrap the failure in a RuntimeException with this fixed
        // message.
        assertEquals("Not a valid number", assertThrows(RuntimeException.class, () -> ParsingUtil.parseDouble("abc", GERMANY)).getMessage());
        assertThrows(RuntimeException.class, () -> ParsingUtil.parseInteger("x", GERMANY));
        // 70000 lies beyond the short range of -32768 to 32767.
        assertThrows(ParseException.class, () -> ParsingUtil.parseShortAllowException("70000", GERMANY));
    }

    @Test
    void parsesAndFormatsObjectsByType() throws ParseException {
        assertEquals(2.5, ParsingUtil.parseObject("2,5", Double[].class, GERMANY));
        assertEquals(Short.valueOf((short) 12), ParsingUtil.parseObject("12", Short.class, GERMANY));
        // BigDecimal equals compares scale, so 1.50 must keep both decimals; the dot is read as a
        // decimal point here despite the German locale.
        assertEquals(new BigDecimal("1.50"), ParsingUtil.parseObject("1.50", BigDecimal.class, GERMANY));
        // The text on counts as true.
        assertEquals(Boolean.TRUE, ParsingUtil.parseObject("on", Boolean.class, GERMANY));
        assertEquals("text", ParsingUtil.parseObject("text", String.class, GERMANY));
        assertEquals("1.234.567", ParsingUtil.formatObject(1234567L, GERMANY));
        assertEquals("3,00", ParsingUtil.formatObject(3.0, GERMANY));
        assertNull(ParsingUtil.formatObject(null, GERMANY));
    }

    @Test
    void formatsBooleansFromTheRequestContextBundle() {
        ResourceBundle bundle = new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return new Object[][] {{ParsingUtil.TRUE_STRING_KEY, "Ja"}, {ParsingUtil.FALSE_STRING_KEY, "Nein"}};
            }
        };
        // The RuntimeEnvironment instance is shared, so the factory is reset to null and the
        // holder cleared in finally, keeping this bundle within the try block.
        RuntimeEnvironment.getInstance().setRequestContextFactory(() -> new BaseRequestContext() {
            @Override
            public ResourceBundle getResourceBundle() {
                return bundle;
            }
        });
        RequestContextHolder.clear();
        try {
            assertEquals("Ja", ParsingUtil.formatObject(Boolean.TRUE, GERMANY));
            // formatBoolean takes no locale; its text comes from the context bundle under
            // FALSE_STRING_KEY.
            assertEquals("Nein", ParsingUtil.formatBoolean(false));
            assertNull(ParsingUtil.formatBoolean(null));
        } finally {
            RuntimeEnvironment.getInstance().setRequestContextFactory(null);
            RequestContextHolder.clear();
        }
    }

    @Test
    void escapesAndParsesLocaleLists() {
        // The expected escape uses %XX for the space and ü, %uXXXX for €, and leaves / and *
        // unchanged.
        assertEquals("a%20b/%FC%u20AC*", ParsingUtil.escape("a b/ü€*"));
        // Entries are trimmed, blank ones skipped, and an underscore splits language from country.
        assertEquals(Arrays.asList(new Locale("en"), new Locale("ar", "EG"), new Locale("iw")),
            ParsingUtil.parseRightToLeftSupportedLocales(" en, ar_EG, ,iw "));
        assertEquals(Collections.emptyList(), ParsingUtil.parseRightToLeftSupportedLocales("  "));
    }
}
