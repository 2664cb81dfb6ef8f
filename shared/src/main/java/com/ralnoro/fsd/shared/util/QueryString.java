/*
 * Holds a URL query's parameters in insertion order: it parses a raw query string into name/value
 * pairs and writes them back out with JavaScript-compatible value encoding. Each map value is a
 * single String, or a String array once a name repeats through addParameter, and getParameter,
 * getParameterValues and getString all branch on that shape. The constructor decodes values with
 * decodeURIComponent before storing them, and toString encodes them again through
 * encodeURIComponent, which uses unescapeIfNecessary. setParameter replaces any earlier values,
 * clone copies the map, and equals and hashCode compare each name's values by content.
 */
package com.ralnoro.fsd.shared.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * A class representing the query parameters of a URL.
 * Calls to getParameter, setParameter, addParameter, etc. directly manipulate the internal param (name,value) pairs.
 * You may arbitrarily add and remove any params without affecting the rest of the URL.
 * 
 */
public class QueryString implements Cloneable
{
    /**
     * Values are either String or String[]; any other type stored through getParamMap would break
     * the casts in getParameter and getString.
     */
    private Map<String, Object> paramMap = new LinkedHashMap<String, Object>();
    
    public QueryString()
    {
    }
    
    public Map<String, Object> getParamMap()
    {
        // The live map is returned, not a copy, so changes made through it affect this QueryString
        // directly.
        return paramMap;
    }
    
    /**
     * Create a QueryString from a query string, typically the original query string for a URL.
     * The input query string will be parsed into name, value pairs.
     * If the same name/param is present multiple times, all the values are stored.
     * @param queryString a query string, such as the result of calling request.getQueryString()
     */
    public QueryString(String queryString)
    {
        if (queryString != null)
        {
            // Only values are URL-decoded; names are stored exactly as they appear. A pair with no
            // '=' or nothing after it gets the value "", so "a=1&a=2&b" gives a mapped to
            // ["1","2"] and b mapped to "".
            String[] nameValuePairs = queryString.split("&");
            for (String nameValuePair : nameValuePairs)
            {
                int equalPos = nameValuePair.indexOf('=');
                if (equalPos >= 0)
                {
                    String name = nameValuePair.substring(0, equalPos);
                    String value;
                    if (equalPos + 1 < nameValuePair.length())
                    {
                        value = nameValuePair.substring(equalPos + 1);
                        // trim the trailing # if needed, before decoding, so an encoded %23 stays.
                        if (StringUtils.isNotBlank(value) && value.endsWith("#"))
                            value = value.substring(0, value.length() - 1);
                        // URLDecoder also turns '+' into a space and throws
                        // IllegalArgumentException on malformed % sequences such as "%G1".
                        value = QueryString.decodeURIComponent(value);
                    }
                    else
                    {
                        value = "";
                    }
                    addParameter(name, value);
                }
                else
                {
                    addParameter(nameValuePair, "");
                }
            }
        }
    }
    
    public void setParameter(String name, String value)
    {
        // Replaces any earlier value for the name, including an array built by addParameter, with
        // a single String.
        paramMap.put(name, value);
    }
    /**
     * Set the parameter from an object, calls {@link Object#toString()} to convert the value to a String value.
     * @param name
     * @param value
     */
    public void setParameter(String name, Object value)
    {
        // The cast to String picks the String overload and avoids recursion into this method; null
        // is stored as a null value, which getString skips.
        setParameter(name, value == null ? (String) null : value.toString());
    }
    
    public boolean hasParameter(String name)
    {
        return paramMap.containsKey(name);
    }
    
    /**
     * Add a query parameter (name, value pair).
     * If the name/parameter is already present, you will have a second parameter with the same name,value.
     * Multiple name/value pairs with the same name may be added as a query by repeated calls to addParameter with the same name and different values.
     * @param name
     * @param value
     */
    public void addParameter(String name, String value)
    {
        // put returns the previous value, so the first addition for a name stays a plain String. A
        // second addition turns it into a two-element array, and each further addition copies the
        // array into one that is one element longer, e.g. adding "3" to ["1","2"] gives
        // ["1","2","3"].
        Object existingValue = paramMap.put(name, value);
        // A previous null value counts as absent, so the new value simply replaces it.
        if (existingValue != null)
        {
            if (existingValue.getClass().isArray())
            {
                String[] oldArray = (String[]) existingValue;
                String[] newArray = new String[oldArray.length + 1];
                System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
                newArray[oldArray.length] = value;
                paramMap.put(name, newArray);
            }
            else
            {
                String[] newArray = new String[] { (String) existingValue, value };
                paramMap.put(name, newArray);
            }
            
        }
    }
    
    public void removeParameter(String name)
    {
        paramMap.remove(name);
    }

    
    /**
     * @param name
     * @return the value of the parameter with the given name.
     * If multiple params have the same name, only one value is returned.
     * To retrieve all values including duplicates, use {@link #getParameterValues(String)}
     * @see javax.servlet.ServletRequest#getParameter(String)
     */
    public String getParameter(String name)
    {
        Object value = paramMap.get(name);
        if (value == null)
            return null;
        if (value.getClass().isArray())
        {
            // With repeated names, the first value added is returned.
            return ((String[]) value)[0];
        }
        else
        {
            return (String) value;
        }
    }
    
    /**
     * @param name
     * @return All values of parameter with the given name, in the order they appear in the query string.
     * @see javax.servlet.ServletRequest#getParameterValues(String)
     */
    public String[] getParameterValues(String name)
    {
        Object value = paramMap.get(name);
        if (value == null)
            return null;
        if (value.getClass().isArray())
        {
            // The stored array itself is returned, so writing into it changes this QueryString.
            return (String[]) value;
        }
        else
        {
            return new String[] { (String) value };
        }
    }
    /**
     * @return this QueryString as a query string, without a leading ?
     * The query string is an unencoded version, the values are not escaped using {@link #encodeURIComponent(String)}
     */
    public String toUnencodedString()
    {
        return getString(false);
    }
    
    /**
     * @return this QueryString as a query string, without a leading ?
     */
    @Override
    public String toString()
    {
        return getString(true);
    }
    
    /**
     * Names are never encoded; values are encoded only when encodeValues is true. Null values are
     * skipped entirely, and each array element becomes its own name=value pair, e.g. a mapped to
     * ["1","2"] and b to "x y" gives "a=1&a=2&b=x%20y".
     */
    private String getString(boolean encodeValues)
    {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> entry : paramMap.entrySet())
        {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (value != null)
            {
                if (value.getClass().isArray())
                {
                    for (String valueStr : (String[]) value)
                    {
                        // An '&' is added only before a pair that follows one already written, so
                        // there is no leading or trailing separator.
                        if (result.length() > 0)
                        {
                            result.append('&');
                        }
                        result.append(name).append('=');
                        if (encodeValues)
                            result.append(encodeURIComponent(valueStr));
                        else
                            result.append(valueStr);
                    }
                }
                else
                {
                    if (result.length() > 0)
                    {
                        result.append('&');
                    }
                    result.append(name).append('=');
                    if (encodeValues)
                        result.append(encodeURIComponent(value.toString()));
                    else
                        result.append(value.toString());
                }
            }
        }
        return result.toString();
    }
    
    
    // Emulate how javascript encodes data.
    // In this method we mainly want to address the difference between javascript and Java,
    // javascript want to make sure that 
    // "The following characters are left unescaped: A B C D E F G H I J K L M N O P Q R S T U V W X Y Z
    // a b c d e f g h i j k l m n o p q r s t u v w x y z 0 1 2 3 4 5 6 7 8 9 - _ . ! ~ * ' ( )"
    // But Java encodes ! ' ( ) ~ into %hh format, so the sequences
    // %21 %27 %28 %29 %7E are converted back into ! ' ( ) ~, and + into %20
    public static String encodeURIComponent(String uriComponent)
    {
        try
        {
            // URLEncoder writes spaces as '+' and the characters ! ' ( ) ~ as %hh escapes; the
            // state machine below rewrites both forms, e.g. "a b!" encodes to "a+b%21" and ends as
            // "a%20b!".
            String in = URLEncoder.encode(uriComponent, "UTF-8");
            StringBuilder out = new StringBuilder(in.length());

            final int STATE_NORMAL = 0;
            final int STATE_ESCAPING_BYTE = 1;
            final int STATE_ESCAPING_BYTE_SECOND_DIGIT = 2;
            // In the normal state, characters are copied; after a '%', the next two characters are
            // collected as the hex pair of one escape.
            int state = STATE_NORMAL;

            // hh will be the 0-FF digit number
            StringBuilder hexBytes = new StringBuilder(2);
            String unescaped;
            for (int i=0; i<in.length(); i++)
            {
                char ch = in.charAt(i);
                switch(state)
                {
                case STATE_NORMAL:
                    if (ch == '%')
                    {
                        hexBytes.setLength(0);
                        state = STATE_ESCAPING_BYTE;
                    }
                    else
                    {
                        if (ch == '+') // %20 vs +: encoding a string as either "+" or "%20" is in some sense a question of which application you are talking to
                        {
                            out.append("%20");
                        }
                        else
                        {
                            out.append(ch);
                        }
                    }
                    break;
                case STATE_ESCAPING_BYTE:
                    hexBytes.append(ch);
                    state = STATE_ESCAPING_BYTE_SECOND_DIGIT;
                    break;
                case STATE_ESCAPING_BYTE_SECOND_DIGIT:
                    hexBytes.append(ch);
                    // Only the five listed pairs are turned back into their characters; every
                    // other escape is written out again unchanged as '%' plus its two digits.
                    unescaped = unescapeIfNecessary(hexBytes.toString());
                    if (unescaped == null)
                    {
                        out.append('%').append(hexBytes);
                    }
                    else
                    {
                        out.append(unescaped);
                    }
                    state = STATE_NORMAL;
                    break;
                }
            }

            return out.toString();
        }
        catch(UnsupportedEncodingException e)
        {
            // for some reason, utf-8 is not supported, then skip encoding
            return uriComponent;
        }
    }
   
   // if hexBytes is not in the hex number in the list, return null
    public static String unescapeIfNecessary(String hexBytes)
     {
         // Matches uppercase hex only, which is the case URLEncoder writes, so "7e" would return
         // null.
         if (hexBytes.equals("21"))
             return "!";
         if (hexBytes.equals("27"))
             return "'";
         if (hexBytes.equals("28"))
             return "(";
         if (hexBytes.equals("29"))
             return ")";
         if (hexBytes.equals("7E"))
             return "~";
         return null;
     }
    
    public static String decodeURIComponent(String uriComponent)
    {
        try
        {
            // '+' decodes to a space, the inverse of the form that URLEncoder writes rather than
            // the "%20" form that encodeURIComponent writes; both decode to a space here.
            return URLDecoder.decode(uriComponent, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            // for some reason, utf-8 is not supported, then skip decoding
            return uriComponent;
        }
    }
    @Override
    public QueryString clone() 
    {
        try
        {
            QueryString clone = (QueryString)super.clone();
            // The clone gets its own map, so setting or removing parameters on one copy does not
            // affect the other. Value arrays are shared, but addParameter always builds a new
            // array instead of changing a shared one.
            clone.paramMap = new LinkedHashMap<String, Object>(paramMap); 
            return clone;
        }
        catch(CloneNotSupportedException e)
        {
            return this;
        }
    }
    

    @Override
    public boolean equals(Object obj)
    {
        // Equality ignores insertion order, so "a=1&b=2" equals "b=2&a=1"; the values of each
        // name compare by content, so equal repeated parameters match.
        if(obj == null || !(obj instanceof QueryString))
            return false;
        
        QueryString qs = (QueryString)obj;
        if (!paramMap.keySet().equals(qs.paramMap.keySet()))
            return false;
        for (String name : paramMap.keySet())
            if (!Arrays.equals(getParameterValues(name), qs.getParameterValues(name)))
                return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals because both hash each name with the content of its values.
        int hash = 0;
        for (String name : paramMap.keySet())
            hash += Objects.hashCode(name) ^ Arrays.hashCode(getParameterValues(name));
        return hash;
    }
}
