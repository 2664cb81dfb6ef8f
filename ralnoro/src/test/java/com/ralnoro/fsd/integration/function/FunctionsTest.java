/*
 * Tests each expression function the way the host runs it: loaded from the function package by
 * simple name, handed the test's UIContext, then evaluated. The cases cover plain values, null
 * elements and index, end or size arguments given as strings or numbers. They also cover the error
 * paths: too few arguments, a first argument of the wrong type, unparsable numbers and empty
 * strings.
 */
package com.ralnoro.fsd.integration.function;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.UIContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Each function as the expression host runs it: created from its class name, handed the context,
 * then evaluated.
 */
class FunctionsTest {

    /**
     * JUnit Jupiter creates a new instance for each test method, so each test starts with a fresh
     * context, while repeated calls within one test share it.
     */
    private final UIContext context = new UIContext("case");

    /**
     * The class is loaded and instantiated on every call, so each call runs a new function
     * instance.
     */
    private Object call(String simpleName, Object... args) throws Exception {
        Function function = (Function) Class.forName("com.ralnoro.fsd.integration.function." + simpleName)
            .getDeclaredConstructor().newInstance();
        function.setContext(context);
        return function.evaluate(args);
    }

    @Test
    void arrayToString() throws Exception {
        // A null element is written as (null), a null second argument is accepted, and elements
        // are joined with commas.
        assertEquals("abc,de,(null)", call("ArrayToString", new Object[] {"abc", "de", null}, null));
        // The start index 1, given as a string, drops one leading character from each element: abc
        // gives bc and de gives e.
        assertEquals("bc,e", call("ArrayToString", new Object[] {"abc", "de"}, "1", " "));
        // An index at or past an element's end gives an empty string for that element, so ab and
        // gh become empty and cdef becomes ef.
        assertEquals(",ef,", call("ArrayToString", new Object[] {"ab", "cdef", "gh"}, "2"));
    }

    @Test
    void listToString() throws Exception {
        // With an empty second argument and 2 as the third, each element keeps its first two
        // characters: abc gives ab and cde gives cd.
        assertEquals("ab,cd", call("ListToString", Arrays.asList("abc", "cde"), "", "2"));
        // Non-string elements use their string form, and without index arguments they stay whole.
        assertEquals("1,(null)", call("ListToString", Arrays.asList(1, null)));
        assertEquals(",ef,", call("ListToString", Arrays.asList("ab", "cdef", "gh"), "2"));
    }

    @Test
    void substringArrayOfStrings() throws Exception {
        // Bounds 2 and 4 take the characters at positions two and three, so abcdef gives cd, a
        // null element stays null, and xyz, shorter than the end, gives z.
        assertArrayEquals(new Object[] {"cd", null, "z"}, (Object[]) call("SubstringArrayOfStrings", new Object[] {"abcdef", null, "xyz"}, 2, 4));
    }

    @Test
    void getFieldArrayFromMapList() throws Exception {
        Map<String, Object> first = new HashMap<String, Object>();
        first.put("ID", 7);
        List<Map<String, Object>> mapList = Arrays.asList(first, null, Collections.<String, Object>emptyMap());
        // A null map or a map without the key gives null at the same position in the result.
        assertArrayEquals(new Object[] {7, null, null}, (Object[]) call("GetFieldArrayFromMapList", mapList, "ID"));
    }

    @Test
    void notContainedInListString() throws Exception {
        // Both strings are split on commas without trimming, and items of the first string that
        // are absent from the second are kept with their duplicates, so ' c' survives even though
        // 'c' is excluded.
        assertEquals(Arrays.asList("a", " c", "a"), call("NotContainedInListString", "a,b, c,a", "b,c"));
    }

    @Test
    void createArrayList() throws Exception {
        // The count comes first and the value is repeated that many times.
        assertEquals(Arrays.asList("Active", "Active", "Active"), call("CreateArrayList", 3, "Active"));
    }

    @Test
    void getEmptyDatastoreList() throws Exception {
        assertEquals(Collections.emptyList(), call("GetEmptyDatastoreList"));
    }

    @Test
    void createXMLTextElement() throws Exception {
        // All five special characters are escaped, and null text gives an empty element.
        assertEquals("<note>a &lt;b&gt; &amp; &quot;c&quot; &apos;d&apos;</note>", call("CreateXMLTextElement", "note", "a <b> & \"c\" 'd'"));
        assertEquals("<empty></empty>", call("CreateXMLTextElement", "empty", null));
    }

    @Test
    void encodeUriComponent() throws Exception {
        // A space becomes %20 and & becomes %26, ! is left as it is, and é is written as its two
        // UTF-8 bytes.
        assertEquals("a%20b%26c!%C3%A9", call("EncodeUriComponent", "a b&c!é"));
    }

    @Test
    void convertDateToTimeValueString() throws Exception {
        assertEquals("1000", call("ConvertDateToTimeValueString", new Date(1000)));
        // A value that is not a Date comes back unchanged.
        assertEquals("not a date", call("ConvertDateToTimeValueString", "not a date"));
    }

    @Test
    void convertUTCDateStringToIsoFormat() throws Exception {
        // A four-digit offset without a colon gets one inserted, while offsets that already have a
        // colon, and Z, are left as they are.
        assertEquals("2020-01-01T10:00:00-04:00", call("ConvertUTCDateStringToIsoFormat", "2020-01-01T10:00:00-0400"));
        assertEquals("2020-01-01T10:00:00+02:30", call("ConvertUTCDateStringToIsoFormat", "2020-01-01T10:00:00+02:30"));
        assertEquals("2020-01-01T10:00:00Z", call("ConvertUTCDateStringToIsoFormat", "2020-01-01T10:00:00Z"));
    }

    @Test
    void setFieldValue() throws Exception {
        // Returns true when the stored value changes and false when it is the same, and setting
        // null over a set value counts as a change.
        assertEquals(true, call("SetFieldValue", "X_ITEM.NAME", "pen"));
        assertEquals("pen", context.getValue("X_ITEM.NAME"));
        assertEquals(false, call("SetFieldValue", "X_ITEM.NAME", "pen"));
        assertEquals(true, call("SetFieldValue", "X_ITEM.NAME", null));
    }

    @Test
    void errorPaths() throws Exception {
        // too few arguments
        assertNull(call("ArrayToString"));
        assertNull(call("ListToString"));
        assertNull(call("SubstringArrayOfStrings", new Object[] {"a"}));
        assertNull(call("GetFieldArrayFromMapList", Collections.emptyList()));
        assertNull(call("NotContainedInListString", "a"));
        assertNull(call("CreateArrayList", 2));
        assertNull(call("CreateXMLTextElement", "tag"));
        assertNull(call("EncodeUriComponent"));
        // This case is in the too-few group, but a second date also makes evaluate return null, so
        // this function accepts exactly one argument.
        assertNull(call("ConvertDateToTimeValueString", new Date(), new Date()));
        assertNull(call("ConvertUTCDateStringToIsoFormat"));
        // SetFieldValue reports a short argument list with false rather than null.
        assertEquals(false, call("SetFieldValue", "X_ITEM.NAME"));
        // a first argument of the wrong type
        assertNull(call("ArrayToString", Arrays.asList("a")));
        assertNull(call("ListToString", new Object[] {"a"}));
        assertNull(call("SubstringArrayOfStrings", "abc", 1));
        assertNull(call("GetFieldArrayFromMapList", new Object[0], "ID"));
        assertNull(call("NotContainedInListString", 1, "a"));
        // The tag is not type-checked, so an Integer tag fails its cast to String instead of
        // returning null.
        assertThrows(ClassCastException.class, () -> call("CreateXMLTextElement", 5, "text"));
        // an empty or unparsable index or size keeps the default
        assertEquals("abc", call("ArrayToString", new Object[] {"abc"}, "x", ""));
        assertArrayEquals(new Object[] {"abc"}, (Object[]) call("SubstringArrayOfStrings", new Object[] {"abc"}, " ", "y"));
        // A size that is not a number gives an empty list rather than null.
        assertEquals(Collections.emptyList(), call("CreateArrayList", "many", "v"));
        assertEquals(Collections.emptyList(), call("CreateArrayList", " ", "v"));
        // an empty tag name or URI component
        assertNull(call("CreateXMLTextElement", "", "text"));
        assertNull(call("EncodeUriComponent", ""));
    }
}
