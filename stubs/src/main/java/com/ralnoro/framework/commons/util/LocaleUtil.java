/* Stand-in for the platform's LocaleUtil (the maker's framework cannot be had). */
package com.ralnoro.framework.commons.util;

import java.util.Locale;

public class LocaleUtil {

    /** Turns "en", "en_US" or "en_US_variant" into a Locale. */
    public static Locale getLocaleFromString(String localeString) {
        String[] parts = localeString.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }
}
