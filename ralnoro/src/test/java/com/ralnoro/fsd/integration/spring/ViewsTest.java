/*
 * Renders MappingJsonView and MappingFieldView through View.render with Spring's mock request and
 * response, then checks the body, content length and content type. In the JSON tests, only the
 * list under mapList is written, and a TABLE model is written without its BindingResult entry. The
 * field-view tests check the field list written for a TABLE's rows and the empty body produced
 * when the TABLE entry is something else.
 */
package com.ralnoro.fsd.integration.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.fsd.integration.jaxb.TABLE;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.web.servlet.View;

/** Both views rendered through Spring MVC's own View.render. */
class ViewsTest {

    /**
     * The view writes into a fresh mock response for a GET of /data, and that response is returned
     * for inspection.
     */
    private static MockHttpServletResponse render(View view, Map<String, Object> model) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        view.render(model, new MockHttpServletRequest("GET", "/data"), response);
        return response;
    }

    @Test
    void jsonViewWritesOnlyTheMapList() throws Exception {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        // Zoë has a non-ASCII letter, so its UTF-8 byte count differs from its character count,
        // which gives the content-length check its point.
        row.put("name", "Zoë");
        // A null value inside the map list is kept and written as JSON null.
        row.put("missing", null);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("mapList", Arrays.asList(row));
        // Other model entries are left out when mapList is present.
        model.put("other", "dropped");

        MockHttpServletResponse response = render(new MappingJsonView(), model);
        String json = new String(response.getContentAsByteArray(), StandardCharsets.UTF_8);
        assertEquals("[{\"name\":\"Zoë\",\"missing\":null}]", json);
        assertEquals(json.getBytes(StandardCharsets.UTF_8).length, response.getContentLength());
        assertEquals("application/json; charset=utf-8", response.getContentType());
    }

    @Test
    void jsonViewWritesTheModelWithoutBindingResult() throws Exception {
        TABLE table = new TABLE();
        table.addDateTime("dueDate", new Date(0));
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("TABLE", table);
        // Spring stores the binding result under this key name, and the view must leave it out of
        // the JSON.
        model.put("org.springframework.validation.BindingResult.TABLE", new BeanPropertyBindingResult(table, "TABLE"));

        MockHttpServletResponse response = render(new MappingJsonView(), model);
        String json = response.getContentAsString(StandardCharsets.UTF_8);
        // Dates are written as ISO text with milliseconds and a +0000 offset, and unset fields of
        // a TABLE row are omitted, unlike the null kept in the map list.
        assertTrue(json.startsWith("{\"TABLE\":{\"uidata\":[{\"fieldNm\":\"TEMP.X_DUE_DATE\",\"datetimeValue\":\"1970-01-01T00:00:00.000+0000\"}]"), json);
        assertFalse(json.contains("BindingResult"), json);
        assertFalse(json.contains("label"), json);
        assertFalse(json.contains("stringValue"), json);
        assertEquals(response.getContentAsByteArray().length, response.getContentLength());
    }

    @Test
    void fieldViewWritesFieldsOfTheTable() throws Exception {
        TABLE table = new TABLE();
        table.addString("partyName", "Ann");
        // Only the row's date type reaches the output; the date value itself is not written.
        table.addDateTime("openedDate", new Date());
        table.addNumber("riskScore", 7);
        // Two string rows with the same field name become a single component field, not two.
        table.addStringRow("accountNumber", "A1", BigInteger.ONE);
        table.addStringRow("accountNumber", "A2", BigInteger.valueOf(2));

        MockHttpServletResponse response = render(new MappingFieldView(), Collections.<String, Object>singletonMap("TABLE", table));
        String body = response.getContentAsString();
        // Each plain row becomes a read-only field with its name, a type taken from its value
        // kind, and its label, while the repeated row field becomes one GenericEntityTable
        // component with quoted params.
        assertEquals("<fields>\n"
            + "  <field name=\"TEMP.X_PARTY_NAME\" type=\"string\" readonly=\"true\">\n    <label>Party Name</label>\n  </field>\n"
            + "  <field name=\"TEMP.X_OPENED_DATE\" type=\"date\" readonly=\"true\">\n    <label>Opened Date</label>\n  </field>\n"
            + "  <field name=\"TEMP.X_RISK_SCORE\" type=\"number\" readonly=\"true\">\n    <label>Risk Score</label>\n  </field>\n"
            + " <field type=\"component\" component-name=\"GenericEntityTable\" readonly=\"true\">\n    <label>Account Number</label>\n"
            + "    <param name=\"objectName\" value=\"'PARTY'\"/>\n    <param name=\"tableName\" value=\"'TEMP'\"/>\n"
            + "    <param name=\"field\" value=\"'TEMP.X_ACCOUNT_NUMBER'\"/>\n  </field>\n"
            + "</fields>", body);
        // The body is ASCII, so its character count equals the byte content length.
        assertEquals(body.length(), response.getContentLength());
        assertEquals("application/field", response.getContentType());
    }

    @Test
    void fieldViewWritesNothingWithoutATable() throws Exception {
        // A value under TABLE that is not a TABLE produces an empty body of length zero.
        MockHttpServletResponse response = render(new MappingFieldView(), Collections.<String, Object>singletonMap("TABLE", "not a table"));
        assertEquals("", response.getContentAsString());
        assertEquals(0, response.getContentLength());
    }
}
