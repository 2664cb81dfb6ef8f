package com.ralnoro.fsd.shared.util;

import org.apache.commons.lang.StringUtils;

/**
 * String helpers shared by the XML parser, the content service and the expression functions.
 */
public class StringUtil {

    /**
     * Returns the trimmed string, or null when it is null or holds only whitespace.
     */
    public static String trimToNull(String value) {
        return StringUtils.trimToNull(value);
    }

    /**
     * Escapes the text for use as XML element content: &amp;, &lt;, &gt;, and both quotes.
     * Null gives null.
     */
    public static String getXmlEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                case '\'': result.append("&apos;"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }
}
