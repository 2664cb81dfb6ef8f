/*
 * Converts user-entered strings into typed values (numbers, booleans, timestamps, locale lists)
 * and formats typed values back into locale-aware text, mostly on top of ICU NumberFormat. Each
 * number type has two methods: an "AllowException" variant, which returns null for empty input and
 * lets the parse exception through, and a wrapper that rethrows that exception unchecked.
 * parseObject and formatObject pick among these by type. Double parsing is the strictest path: it
 * rewrites separators through replaceSeparators, which uses the per-locale cache that
 * getSeparators fills, turns on strict parsing through the reflective setParseStrict, and rejects
 * any text left unparsed. The only shared static state is that separator cache and the cached
 * strict-parsing method with its on/off flag.
 */
package com.ralnoro.fsd.shared.util;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ralnoro.framework.commons.util.LocaleUtil;
import com.ralnoro.fsd.shared.RequestContextHolder;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for parsing/formatting input string of different data types
 */
abstract public class ParsingUtil
{
    private static final Log log = LogFactory.getLog(ParsingUtil.class);
    /**
     * The characters that are NOT escaped by {@link #escape(String)}.
     * Any character not included in this string will be escaped.
     */
    public static final String UNESCAPED_CHARACTERS = "*+-./@_0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Lookup table indexed by a 4-bit value (0 to 15), used by escape to write each nibble of a
     * character as an uppercase hex digit.
     */
    private static final char[] HEX_DIGITS =

    {

    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'

    };

    /**
     * The default number of fraction digits.
     */
    public static final int DEFAULT_FRACTION_DIGITS = 2;

    /**
     * The maximum number of fraction digits we will display. This is a safety value
     * that should be approximately the limit of what a Double can reasonably hold.
     */
    public static final int DEFAULT_MAX_FRACTION_DIGITS = 15;

    /**
     * The key in the language ResourceBundle for FSD components to look up the
     * String to be used for 'True'.
     */
    public static final String TRUE_STRING_KEY = "yesno.yes.txt";

    /**
     * The key in the language ResourceBundle for FSD components to look up the
     * String to be used for 'False'.
     */
    public static final String FALSE_STRING_KEY = "yesno.no.txt";
    
    /**
     * Treats blank input as absent: null stays null, and whitespace-only text such as "   " trims
     * to length 0 and also returns null; otherwise the trimmed text is returned, e.g. " ab " gives
     * "ab".
     */
    public static String parseString(String input)
    {
        if (null == input)
        {
            return null;
        }
        else
        {
            String result = input.trim();
            if (0 == result.length())
            {
                return null;
            }
            else
            {
                return result;
            }
        }
    }
    
    /**
     * Parses an integer from input string using ICU, except that it throws a RuntimeException
     * instead of a ParseException.
     * 
     * @param input the input string
     * @param locale the locale in which the string is to be parsed.
     * 
     * @return an Integer object if <code>input</code> is a valid integer; 
     * otherwise null if <code>input</code> is null or an empty
     * string.
     * 
     * @throws RuntimeException if <code>input</code> is not a valid integer.
     */
    public static Integer parseInteger(String input, Locale locale) 
    {
        try
        {
            // Any failure from the parse, including the checked ParseException, is wrapped so
            // callers need no throws clause.
            return parseIntegerAllowException(input, locale);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Parses an integer from input string using ICU.
     * 
     * @param input the input string
     * @param locale the locale in which the string is to be parsed.
     * 
     * @return an Integer object if <code>input</code> is a valid integer; 
     * otherwise null if <code>input</code> is null or an empty
     * string.
     * 
     * @throws ParseException if <code>input</code> is not a valid integer.
     */
    public static Integer parseIntegerAllowException(String input, Locale locale) throws ParseException
    {
        // StringUtils.isEmpty treats null and "" alike but not "  ", so whitespace-only input goes
        // on to the formatter and fails there.
        if (StringUtils.isEmpty(input))
        {
            return null;
        }
        else
        {
        NumberFormat formatter = createIntegerFormatter(locale);
        // The formatter is integer-only, so parsing stops at the decimal separator and any later
        // text is ignored, e.g. "12.7" gives 12; a number outside the int range is refused.
        Number parsed = formatter.parse(input);
        if (parsed.doubleValue() != parsed.intValue()) throw new ParseException("Not an int: " + input, 0);
        return parsed.intValue();
        }
    }
    
    /** 
     * Creates an integer formatter using the default locale. It allows only
     * the integer portion of any number to be parsed. 
     * 
     * @return a NumberFormat that parses integers. 
     */
    public static NumberFormat createIntegerFormatter()
    {
        // The cast relies on NumberFormat.getInstance returning a DecimalFormat for the default
        // locale; the settings below make the formatter print no fraction and read only the
        // integer part.
        DecimalFormat result = (DecimalFormat) NumberFormat.getInstance();
        result.setMaximumFractionDigits(0);
        result.setDecimalSeparatorAlwaysShown(false);
        result.setParseIntegerOnly(true);
        return result;
    }
    /** 
     * Creates an integer formatter using a given locale. It allows only
     * the integer portion of any number to be parsed. 
     * 
     * @return a NumberFormat that parses integers. 
     */
    public static NumberFormat createIntegerFormatter(Locale locale)
    {
        // Same as the no-argument version but for the given locale, so grouping and decimal
        // symbols follow that locale; every integer parse and format method below builds a fresh
        // formatter here.
        DecimalFormat result = (DecimalFormat) NumberFormat.getInstance(locale);
        result.setMaximumFractionDigits(0);
        result.setDecimalSeparatorAlwaysShown(false);
        result.setParseIntegerOnly(true);
        return result;
    }
    
    /**
     * Parses a long from input string using ICU, except that it throws a RuntimeException
     * instead of a ParseException.
     * 
     * @param input the input string
     * @param locale the locale in which the string is to be parsed.
     * 
     * @return a Long object if <code>input</code> is a valid long; 
     * otherwise null if <code>input</code> is null or an empty
     * string.
     * 
     * @throws RuntimeException if <code>input</code> is not a valid Long.
     */
    public static Long parseLong(String input, Locale locale) 
    {
        try
        {
            return parseLongAllowException(input, locale);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Parses a Long from input string using ICU.
     * 
     * @param input the input string
     * @param locale the locale in which the string is to be parsed.
     * 
     * @return a Long object if <code>input</code> is a valid long; 
     * otherwise null if <code>input</code> is null or an empty
     * string.
     * 
     * @throws ParseException if <code>input</code> is not a valid Long.
     */
    public static Long parseLongAllowException(String input, Locale locale) throws ParseException
    {
        if (StringUtils.isEmpty(input))
        {
            return null;
        }
        else
        {
            NumberFormat formatter = createIntegerFormatter(locale);
            // Uses the same integer-only formatter as parseIntegerAllowException, so only the
            // digits before the decimal separator are read; a number outside the long range is refused.
            Number parsed = formatter.parse(input);
            if (parsed.doubleValue() != parsed.longValue()) throw new ParseException("Not a long: " + input, 0);
            return parsed.longValue();
        }
    }
    
    /**
     * Parses short from input string using ICU, except that it throws a RuntimeException
     * instead of a ParseException.
     * 
     * @param input the input string
     * @param locale the locale in which the string is to be parsed.
     * 
     * @return a Short object if <code>input</code> is a valid Short; 
     * otherwise null if <code>input</code> is null or an empty
     * string.
     * 
     * @throws RuntimeException if <code>input</code> is not a valid Short.
     */
    public static Short parseShort(String input, Locale locale)
    {
        try
        {
            return parseShortAllowException(input, locale);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Uses ICU to parse the short from input string.
     * @throws ParseException if <code>input</code> is not a valid Short.
     */
    public static Short parseShortAllowException(String input, Locale locale) throws ParseException
    {
        if (StringUtils.isEmpty(input))
        {
            return null;
        }
        else
        {
            NumberFormat formatter = createIntegerFormatter(locale);
            // A number outside the short range, e.g. "70000", is refused rather than narrowed.
            Number parsed = formatter.parse(input);
            if (parsed.doubleValue() != parsed.shortValue()) throw new ParseException("Not a short: " + input, 0);
            return parsed.shortValue();
        }
    }
    
    /**
     * Parses a float from input string, except that it throws a RuntimeException
     * instead of a ParseException.
     * @param input the input string.
     * @return a Float object if <code>input</code> is a valid float;
     * otherwise null if <code>input</code> is null or an empty
     * string.
     * @throws RuntimeException if <code>input</code> is not a valid float.
     */
    public static Float parseFloat(String input, Locale locale)
    {
        try
        {
            return parseFloatAllowException(input, locale);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Uses ICU to parse the float from input string.
     * @throws ParseException if <code>input</code> is not a valid float.
     */
    public static Float parseFloatAllowException(String input, Locale locale) throws ParseException
    {
        if (StringUtils.isEmpty(input))
        {
            return null;
        }
        else
        {
            // A plain number formatter with no strict mode and no separator rewriting, so any text
            // after a valid leading number is ignored.
            NumberFormat formatter = NumberFormat.getNumberInstance(locale);
            Number parsed = formatter.parse(input);
            return parsed.floatValue();
        }
    }
    
    /**
     * Returns the number of decimal digits found in the string representation
     * of a double primitive. As example, if the locale is for US, for an input of
     * "25.3", 1 is returned but for inputs of "25" or "25.", 0 is returned.
     * 
     * @return int - number of decimal digits.
     */
    public static int getDecimalDigitCount(String number, Locale locale)
    {
        // Null input gives 0. For any other input the count is the number of characters after the
        // first decimal separator, e.g. "25.3" gives 4 - 2 - 1 = 1.
        if (number != null)
        {
            String str = number.trim();
            
            // The separator comes from the given locale's formatter, so under a locale whose
            // decimal separator is ',' the string "25,3" counts 1 and "25.3" counts 0.
            DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(locale);
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            char decSep = dfs.getDecimalSeparator();
            
            int x = str.indexOf(decSep);
            if (x >= 0)
                return (str.length()-x-1);            
        }
        return 0;
    }
   
    /**
     * Characters that users type as digit grouping but which the number parser does not accept as
     * grouping; getSeparators drops any of them that equals the locale's decimal separator.
     */
    private static final String normalSeparators = " ";
    /**
     * Per-locale cache for getSeparators. It is filled lazily, from any thread, and never
     * cleared, so there is at most one entry per distinct Locale passed in.
     */
    private static final Map<Locale, String> localeToSeparators = new ConcurrentHashMap<Locale, String>();
    /**
     * Returns a String containing all the unexpected separators for the given
     * locale. Unexpected separators are the grouping separator plus those characters
     * in the normalSeparators String which are not the decimal separator of the
     * given DecimalFormat object.
     * 
     * @param locale The locale for which separators are obtained. (For use in caching)
     * 
     * @param dfs The DecimalFormatSymbols for the locale for which separators are obtained.
     * 
     * @return A String containing all unexpected separators for the locale. Can be used
     * in the straightforward way: str.indexOf(separator.charAt(index)) > -1
     */
    public static final String getSeparators(Locale locale, DecimalFormatSymbols dfs)
    {
        // The cache is keyed by locale alone, so the first DecimalFormatSymbols seen for a locale
        // decide the result for every later call with that locale.
        String result = localeToSeparators.get(locale);
        
        if (result == null)
        {
            // The grouping separator always comes first, followed by each normal separator that
            // differs from the decimal separator; for grouping ',' and decimal '.' the result is
            // ", ".
            StringBuilder sb = new StringBuilder(normalSeparators.length() + 1);
            sb.append(dfs.getGroupingSeparator());
            for (int i=0; i < normalSeparators.length(); i++)
                if (normalSeparators.charAt(i) != dfs.getDecimalSeparator())
                    sb.append(normalSeparators.charAt(i));

            result = sb.toString();
            localeToSeparators.put(locale, result);
        }

        return result;
    }
    
    // The number parsing code is narrowly focused on grouping separators only.
    // If the input contains other accepted separators, such as spaces, it cannot
    // be parsed under some circumstances. This utility function solves the problem
    // by replacing unexpected separators with the correct grouping separator of
    // the decimal format object passed in.  
    private static final String replaceSeparators(String input, NumberFormat nf, Locale locale)
    {
        if (nf instanceof DecimalFormat)
        {
            DecimalFormat df = (DecimalFormat) nf;
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();

            String separators = getSeparators(locale, dfs);
            StringBuilder sb = new StringBuilder(input.length());
            // Maps every character found in the separator set to the locale's grouping separator,
            // one character for one character, so the length never changes: with grouping ',' the
            // input "1 234.5" becomes "1,234.5".
            for (int i = 0; i < input.length(); i ++)
                sb.append(separators.indexOf(input.charAt(i)) > -1 ? dfs.getGroupingSeparator() : input.charAt(i));
            
            return sb.toString();
        }
        else
            return input;
    }
    
    // Now with exception thrown out. If you always want to handle exception,
    // use this method.
    public static Double parseDoubleAllowException(String input, Locale locale) throws NumberFormatException
    {
        if ( StringUtils.isEmpty( input ) )
        {
            return null;
        }
        else
        {
            NumberFormat formatter = NumberFormat.getNumberInstance(locale);
            // Strict mode is applied only if the reflective lookup works; otherwise the formatter
            // stays lenient, and the end-of-input check below still rejects trailing text.
            setParseStrict(formatter);
            Number parsed;
            
            try
            {
                ParsePosition position = new ParsePosition( 0 );
                // The ParsePosition form of parse reports failure through the position instead of
                // throwing a ParseException, which is why the position is checked right after.
                parsed = formatter.parse( replaceSeparators(input, formatter, locale), position );
                
                // The error index is set when nothing can be parsed, and an index short of the end
                // means text is left over, e.g. "12abc" stops at 2 of 5. Comparing against the
                // original input is valid because replaceSeparators keeps the length.
                if ( ( position.getErrorIndex() != -1 ) || ( position.getIndex() != input.length() ) )
                {
                    throw new NumberFormatException("Not a valid number");
                }
            }
            catch(ClassCastException e) {
                // Rethrown unchecked so it is not mistaken for the NumberFormatException that
                // callers catch for invalid input.
                throw new RuntimeException(e);
            }

            // Reached only when the whole input was consumed, so parsed is non-null here.
            return parsed.doubleValue();
        }
    }

    /**
     * Parses numberString and returns a double.
     * @param numberString String that should be a valid number.
     * @return A double corresponding to the string passed in.
     * @throws RuntimeException if numberString is not a valid number.
     */
    public static Double parseDouble(String numberString, Locale locale)
    {
        try
        {
            // Only NumberFormatException is converted; it is replaced by a new RuntimeException
            // with a fixed message and no cause attached.
            return parseDoubleAllowException(numberString, locale);
        }
        catch (NumberFormatException e)
        {
            throw new RuntimeException("Not a valid number");
        }
    }
            
    public static Byte parseByte(String input)
    {
        if (StringUtils.isEmpty(input))
        {
            return null;
        }
        else
        {
            // No trimming or locale handling: Byte.valueOf reads plain decimal from -128 to 127
            // and throws NumberFormatException for anything else, e.g. "128" or " 1".
            return Byte.valueOf(input);
        }
    }
    
    public static Boolean parseBoolean(String input)
    {
        if (StringUtils.isEmpty(input))
        {
            return Boolean.FALSE;
        }
        else
        {
            // Empty input means false. "on" and "off" are matched in any case, and other text
            // follows Boolean.valueOf, so only "true" in any case is true and "yes" is false.
            if ("on".equalsIgnoreCase(input))
                return Boolean.TRUE;
            else if ("off".equalsIgnoreCase(input))
                return Boolean.FALSE;
            else
                return Boolean.valueOf(input);
        }
    }
    
    public static Timestamp parseTimestamp(String input)
    {
        // Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
        // IllegalArgumentException otherwise; empty input gives null.
        return (StringUtils.isEmpty(input)) ? null : Timestamp.valueOf(input);
    }
    
    /**
     * The BigDecimal constructor keeps the scale written in the text, e.g. "1.50" has scale 2,
     * which formatBigDecimal later uses as its digit count.
     */
    public static BigDecimal parseBigDecimal(String input)
    {
        if (StringUtils.isEmpty(input))
        {
            return null;
        }
        else
        {
            // Just let it throw NumberFormatException if input is invalid
            return new BigDecimal(input);
        }
    }
    
    public static String formatShort(Short obj, Locale locale) 
    {
        if (null == obj)
        {
            return null;
        }
        NumberFormat formatter = createIntegerFormatter(locale);
        // Formats with the locale's grouping and no fraction, e.g. 1234 in a US locale gives
        // "1,234".
        return formatter.format(obj.longValue());
    }
    
    public static String formatInteger(Integer obj, Locale locale) 
    {
        if (null == obj)
        {
            return null;
        }
        NumberFormat formatter = createIntegerFormatter(locale);
        return formatter.format(obj.longValue());
    }
  
    public static String formatLong(Long obj, Locale locale)
    {
        if (null == obj)
        {
            return null;
        }
        NumberFormat formatter = createIntegerFormatter(locale);
        return formatter.format(obj.longValue());
    }
    
    public static String formatFloat(Float obj, Locale locale)
    {
        if (null == obj)
        {
            return null;
        }
        NumberFormat formatter = NumberFormat.getNumberInstance(locale);
        // Always exactly two fraction digits, rounded or padded, e.g. 3.14159f gives "3.14" and 2f
        // gives "2.00" in a US locale.
        formatter.setMinimumFractionDigits(DEFAULT_FRACTION_DIGITS);
        formatter.setMaximumFractionDigits(DEFAULT_FRACTION_DIGITS);
        return formatter.format(obj.doubleValue());
    }
    
    public static String formatDouble(Double obj, Locale locale)
    {
        if (null == obj)
        {
            return null;
        }
        return formatDouble(obj.doubleValue(), locale);
    }

    public static String formatDouble(Double obj, int fractionDigits, Locale locale)
    {
        if (null == obj)
        {
            return null;
        }
        return formatDouble(obj.doubleValue(), fractionDigits, locale);
    }


    public static String formatDouble(double obj, Locale locale)
    {
        // The default precision is DEFAULT_FRACTION_DIGITS, two fraction digits; every
        // formatDouble overload ends in the four-argument version.
        return formatDouble(obj, DEFAULT_FRACTION_DIGITS, locale);
    }

    public static String formatDouble(double obj, int fractionDigits, Locale locale)
    {
        // Setting the minimum and maximum to the same value fixes the digit count, e.g. 2.5 with 3
        // digits gives "2.500" in a US locale.
        NumberFormat formatter = NumberFormat.getNumberInstance(locale);
        formatter.setMinimumFractionDigits(fractionDigits);
        formatter.setMaximumFractionDigits(fractionDigits);
        return formatter.format(obj);
    }

    public static String formatBoolean(Boolean obj)
    {
        if (obj==null)
        {
            return null;
        }
        // Get the text to use for true and false from the ResourceBundle

        final String key;
        // Picks the resource key for the label; the request's resource bundle then supplies the
        // localized yes/no text.
        if (obj.booleanValue())
        	key = TRUE_STRING_KEY;
        else 
        	key = FALSE_STRING_KEY;

        // This needs a request context to be present for the current call; if the bundle returns
        // null, the plain "true" or "false" text is used instead.
        final String value = 
        	RequestContextHolder.getRequestContext().getResourceBundle().getString(key);
        return value == null ? obj.toString() : value;
        
    }
    
    public static String formatBigDecimal(BigDecimal input, Locale locale)
    {
        NumberFormat formatter = NumberFormat.getNumberInstance(locale);
        // The digit count comes from the value's own scale, so 1.50 prints as "1.50" and 2 prints
        // as "2" with locale grouping.
        formatter.setMinimumFractionDigits(input.scale());
        formatter.setMaximumFractionDigits(input.scale());
        return formatter.format(input);
    }
    
    public static String format(String input)
    {
        // The opposite of parseString for display: null becomes "" so that the result can be
        // concatenated directly.
        return (input == null) ? "" : input;
    }
    
    /**
     * Parse according to objectType's type
     * @param value, String
     * @param objectType, Class, only several classes are tested
     * @return Object, the concrete class is based on the given objectType
     * @throws ParseException
     */
    public static Object parseObject(String value, Class<?> objectType, Locale locale) throws ParseException
    {
        // Array types are parsed as their element type, but a single value is returned, not an
        // array.
        if(objectType.isArray()) {
            objectType = objectType.getComponentType();
        }
        // The checks go from most specific to least specific. Timestamp must be tested before Date
        // because Timestamp is a subclass of Date. Double goes through the AllowException variant,
        // so its NumberFormatException reaches the caller, while Long, Integer and Short failures
        // arrive wrapped in RuntimeException.
        if(Double.class.isAssignableFrom(objectType)) {
            return parseDoubleAllowException(value, locale);
        }
        else if(Long.class.isAssignableFrom(objectType)) {
            return parseLong(value, locale);
        }
        else if(Timestamp.class.isAssignableFrom(objectType)) {
            // Timestamps are read in an ISO form, while plain Dates use a short date form; both
            // come from DateTimeUtil.
            return DateTimeUtil.parseIsoTimestamp(value, locale);
        }
        else if(Date.class.isAssignableFrom(objectType)) {
            return DateTimeUtil.parseShortDate(value, locale);
        }
        else if(Integer.class.isAssignableFrom(objectType)) {
            return parseInteger(value, locale);
        }
        else if(Short.class.isAssignableFrom(objectType)) {
            return parseShort(value, locale);
        }
        else if(BigDecimal.class.isAssignableFrom(objectType)) {
            return parseBigDecimal(value);
        }
        else if(Boolean.class.isAssignableFrom(objectType)) {
            return parseBoolean(value);
        }
        else
            return value;
    }
    
    /**
     * Format value according to its type. We only test several classes.
     * 
     * @param value Object value to be formatted
     * @return String well formatted value of value
     */
    public static String formatObject(Object value, Locale locale) 
    {
        // Each type goes to its formatter. Doubles get two fraction digits and Longs print without
        // grouping. Timestamp is again tested before Date so that it keeps its time part, and any
        // other type falls back to toString.
        if (value instanceof Double) {
            return formatDouble((Double)value, locale);
        }
        else if (value instanceof Long) {
            return formatLong((Long) value, locale);
        }
        else if (value instanceof Timestamp) {
            return DateTimeUtil.formatDateTime((Date)value, locale);
        }
        else if (value instanceof Date) {
            return DateTimeUtil.formatShortDate((Date)value, locale);
        }
        else if (value instanceof Integer) {
            return formatInteger((Integer)value, locale);
        }
        else if (value instanceof Short) {
            return formatShort((Short)value, locale);
        }
        else if (value instanceof BigDecimal) {
            return formatBigDecimal((BigDecimal)value, locale);
        }
        else if (value instanceof Boolean) {
            return formatBoolean((Boolean)value);
        }
        else
            return (value == null) ? null : value.toString();
    }
    
    /** 
     * Emulates the JavaScript method escape, unicode escaping all characters
     * except those included in {@link ParsingUtil#UNESCAPED_CHARACTERS}.
     * 
     * @param s the String to escape.
     * @return the escaped string
     */
    public static final String escape(String s)

    {

        // Null passes through; the empty string yields "".
        if (s == null) return null;

        StringBuilder sb = new StringBuilder();

        for (int i = 0, n = s.length(); i < n; i++)

        {

            char c = s.charAt(i);

            // Characters in UNESCAPED_CHARACTERS are copied as they are; everything else is
            // escaped according to its code value.
            if (UNESCAPED_CHARACTERS.indexOf(c) != -1)

            {

                sb.append(c);

            }

            else if (c < 256)
            {

                // A char below 256 becomes % plus two hex digits of its code, e.g. a space (0x20)
                // gives "%20".
                sb.append("%");

                // The first hex digit is the high nibble and the second is the low nibble.
                sb.append(HEX_DIGITS[(c >> 4) & 0x0F]);

                sb.append(HEX_DIGITS[c & 0x0F]);

            }

            else
            {

                // A char at 256 or above becomes %u plus four hex digits, taken from the highest
                // nibble to the lowest, e.g. U+20AC gives "%u20AC".
                sb.append("%u");

                sb.append(HEX_DIGITS[(c >> 12) & 0x0F]);

                sb.append(HEX_DIGITS[(c >> 8) & 0x0F]);

                sb.append(HEX_DIGITS[(c >> 4) & 0x0F]);

                sb.append(HEX_DIGITS[c & 0x0F]);

            }

        }

        return sb.toString();

    }

    /**
     * Parse comma separated words in a String into a list of #Locale#s.
     * If rtlLocales is null or empty string, returns an empty list.
     * @param rtlLocales comma separated locales (e.g. "en,ar,iw")
     * @return a list of #Locale#s, one for each non-blank word in the comma separated list.
     */
    public static List<Locale> parseRightToLeftSupportedLocales(String rtlLocales)
    {
        // A null, empty or whitespace-only list gives an immutable empty list, so callers must not
        // add to that result.
        rtlLocales = StringUtils.trimToNull(rtlLocales);
        if (rtlLocales == null)
        {
            return Collections.emptyList();
        }
        // Blank entries between commas are skipped, so " en, ,ar" yields two locales.
        String[] locales = rtlLocales.split(",");
        List<Locale> localeList = new ArrayList<Locale>(locales.length);
        
        for (int i=0; i<locales.length; i++)
        {
            String localeStr = StringUtils.trimToNull(locales[i]);
            if (localeStr != null)
            {
                Locale locale = LocaleUtil.getLocaleFromString(localeStr);
                localeList.add(locale);
            }
        }
        return localeList;
    }
    
    /*
     * Cached reflective lookup of NumberFormat.setParseStrict(boolean).
     * Strict parsing is no longer attempted once lookup or invocation fails.
     */
    private static Method parseStrictMethod = null;
    /**
     * Starts true and is switched off permanently after the first failed lookup or invoke, so a
     * failure costs one warning and no later attempts.
     */
    private static boolean tryToUseStrictParsing = true;
    /**
     * Using reflection to set parse strict of numberFormat.
     */
    public static void setParseStrict(NumberFormat numberFormat)
    {
        // Once strict parsing is disabled, the formatter is returned untouched and parsing stays
        // lenient.
        if (tryToUseStrictParsing)
        {
            // The lookup runs only until it succeeds; after that, the cached Method is reused for
            // every formatter.
            if (parseStrictMethod == null)
            {
                try
                {
                    Class<?> cls = NumberFormat.class;
                    parseStrictMethod = cls.getMethod("setParseStrict", new Class<?>[] {boolean.class});
                    log.info("Retrieved NumberFormat.setParseStrict() method.");
                }
                catch(Exception e)
                {
                    log.warn("Could not retrieve NumberFormat.setParseStrict() method.");
                    parseStrictMethod = null;
                    // Clearing the flag here keeps later calls from repeating the failing
                    // reflective lookup.
                    tryToUseStrictParsing = false;
                }
            }
            
            if (parseStrictMethod != null)
            {
                try
                {
                    // Passes true through reflection, so the same call works whether or not the
                    // NumberFormat class has the method.
                    parseStrictMethod.invoke(numberFormat, new Object[] {Boolean.TRUE});
                }
                catch (Exception e)
                {
                    log.warn("Could not invoke NumberFormat.setParseStrict() method.", e);
                    // A failed invoke also disables strict parsing for all later calls, even
                    // though the Method itself stays cached.
                    tryToUseStrictParsing = false;
                }
            }
        }
    }
}
