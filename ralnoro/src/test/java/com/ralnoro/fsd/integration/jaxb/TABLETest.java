/*
 * Builds a TABLE through its add helpers, marshals it to XML with JAXB and unmarshals it back. It
 * then checks that each row keeps its value type, field name, label and row number in the order
 * the rows were added.
 */
package com.ralnoro.fsd.integration.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class TABLETest {

    @Test
    void marshalsRowsToXmlAndBack() throws Exception {
        // The 123 ms part checks that the round trip keeps milliseconds.
        Date date = new Date(1700000000123L);
        TABLE table = new TABLE();
        // A camel-case name becomes a TEMP.X_ upper-snake field name and a spaced title-case
        // label, so partyName gives TEMP.X_PARTY_NAME and Party Name.
        table.addString("partyName", "Ann & Co");
        table.addNumber("riskScore", 12.5);
        table.addDateTime("openedDate", date);
        table.addStringRow("accountId", "A-1", BigInteger.ONE);

        JAXBContext context = JAXBContext.newInstance(TABLE.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(table, xml);
        assertTrue(xml.toString().contains("<field_nm>TEMP.X_PARTY_NAME</field_nm><string_value>Ann &amp; Co</string_value>"), xml.toString());

        // Rows come back in the order they were added.
        List<TABLE.UIDATA> rows = ((TABLE) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()))).getUIDATA();
        assertEquals(4, rows.size());
        assertEquals("Ann & Co", rows.get(0).getStringValue());
        assertEquals("Party Name", rows.get(0).getLabel());
        assertEquals(new BigDecimal("12.5"), rows.get(1).getNumericValue());
        assertEquals("TEMP.X_RISK_SCORE", rows.get(1).getFieldNm());
        assertEquals(date, rows.get(2).getDatetimeValue());
        // A date row carries only its datetime value, not a string value.
        assertNull(rows.get(2).getStringValue());
        assertEquals(BigInteger.ONE, rows.get(3).getRowNo());
    }
}
