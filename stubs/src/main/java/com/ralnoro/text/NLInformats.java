/* Stand-in for the platform's national-language formats table (the maker's library cannot be had). */
package com.ralnoro.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NLInformats {

    /** "NLDATES" gives the locale's short date pattern; other names are unknown. */
    public static String getPattern(String name, Locale locale) {
        if (!"NLDATES".equals(name)) {
            throw new IllegalArgumentException("Unknown format: " + name);
        }
        return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
    }
}
