/*
 * Parses an XML library stanza and loads each named function class by reflection through its
 * no-argument constructor. Each function gets the same UIContext and is stored under its simple
 * class name. main then runs six calls through call, which prints each result and expands object
 * arrays with Arrays.toString. Every function receives the context at load time, before any
 * evaluate call, and the last line reads back the field that SetFieldValue wrote into that shared
 * context.
 */
package com.ralnoro.examples;

import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.UIContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the expression host's part: loads the function classes that a library stanza names, hands
 * each the UI context and evaluates a few calls with plain Java values.
 */
public class ExpressionHostExample {

    /**
     * Each expression-function-class element names a fully qualified class, and its simple name
     * becomes the map key, so two classes with the same simple name would replace one another.
     */
    private static final String STANZA =
        "<expression-function-library>"
        + "<expression-function-class className=\"com.ralnoro.fsd.integration.function.ListToString\"/>"
        + "<expression-function-class className=\"com.ralnoro.fsd.integration.function.ArrayToString\"/>"
        + "<expression-function-class className=\"com.ralnoro.fsd.integration.function.ConvertDateToTimeValueString\"/>"
        + "<expression-function-class className=\"com.ralnoro.fsd.integration.function.GetFieldArrayFromMapList\"/>"
        + "<expression-function-class className=\"com.ralnoro.fsd.integration.function.CreateXMLTextElement\"/>"
        + "<expression-function-class className=\"com.ralnoro.fsd.integration.function.SetFieldValue\"/>"
        + "</expression-function-library>";

    public static void main(String[] args) throws Exception {
        UIContext context = new UIContext("case");
        Map<String, Function> functions = new HashMap<String, Function>();
        // getElementsByTagName returns the elements in document order, so the functions load in
        // the order listed.
        NodeList classes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(STANZA.getBytes(StandardCharsets.UTF_8)))
            .getElementsByTagName("expression-function-class");
        for (int i = 0; i < classes.getLength(); i++) {
            // Class.forName throws if a named class cannot be found, and the cast below throws if
            // the class is not a Function; either one ends main.
            Class<?> type = Class.forName(((Element) classes.item(i)).getAttribute("className"));
            // getDeclaredConstructor with no arguments requires a no-argument constructor,
            // otherwise NoSuchMethodException is thrown.
            Function function = (Function) type.getDeclaredConstructor().newInstance();
            function.setContext(context);
            functions.put(type.getSimpleName(), function);
        }

        Map<String, Object> party = new HashMap<String, Object>();
        party.put("NAME", "Ann");
        // The arguments reach evaluate as one plain Object array, here the list followed by the
        // int bounds 0 and 3.
        call(functions, "ListToString", Arrays.asList("alpha", "beta", "gamma"), 0, 3);
        call(functions, "ArrayToString", new Object[] {"x1", "y2", null}, 1);
        // 86400000 ms is one day after the epoch, which makes the printed time value easy to
        // check.
        call(functions, "ConvertDateToTimeValueString", new Date(86400000L));
        call(functions, "GetFieldArrayFromMapList", Collections.singletonList(party), "NAME");
        // The text holds an ampersand and angle brackets, which come back escaped as entities
        // inside the element.
        call(functions, "CreateXMLTextElement", "comment", "Fish & <chips>");
        call(functions, "SetFieldValue", "PARTY.NAME", "Ann");
        // Reads the value that SetFieldValue stored, which shows that the function wrote to the
        // context handed over at load time.
        System.out.println("PARTY.NAME in the context = " + context.getValue("PARTY.NAME"));
    }

    private static void call(Map<String, Function> functions, String name, Object... args) throws Exception {
        // A name that is not in the map gives null from get and a NullPointerException here.
        Object result = functions.get(name).evaluate(args);
        // Object arrays are printed element by element, and any other result, lists included, is
        // printed with its own toString.
        System.out.println(name + " -> " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
    }
}
