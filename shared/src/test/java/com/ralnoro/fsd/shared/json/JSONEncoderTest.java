package com.ralnoro.fsd.shared.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONEncoderTest {

    static class Point implements JSONSerializable {
        @Override
        public void encodeAsJSON(JSONEncoder encoder) throws IOException {
            encoder.encodeObjectBegin();
            encoder.encodeInteger("x", 3);
            encoder.encodeInteger("y", 4);
            encoder.encodeObjectEnd();
        }
    }

    private static String encode(Object value) throws IOException {
        JSONEncoder encoder = new JSONEncoder();
        encoder.setSurroundWithParentheses(false);
        StringWriter out = new StringWriter();
        encoder.encodeBegin(out);
        encoder.encodeObject(value);
        encoder.encodeEnd();
        return out.toString();
    }

    @Test
    void encodesMapListSerializableAndLiterals() throws IOException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("name", "say \"hi\"\n");
        map.put("list", Arrays.asList(1, "two", null));
        map.put("point", new Point());
        map.put("quoted", new JSONEncoderLiteral("it's", true));
        map.put("raw", new JSONEncoderLiteral("new Date(0)", false));
        map.put("empty", new JSONEncoderLiteral("", false));
        map.put("ints", new int[] {1, 2});

        assertEquals("{\"name\": \"say \\\"hi\\\"\\n\",\"list\": [1,\"two\",null],\"point\": {\"x\": 3,\"y\": 4},"
            + "\"quoted\": \"it\\u0027s\",\"raw\": new Date(0),\"empty\": null,\"ints\": [1,2]}", encode(map));
        assertEquals("\"a\\u0009b\"", encode("a\tb"));
        assertEquals("[1,-2]", encode(new short[] {1, -2}));
    }

    @Test
    void toJSONStringWrapsInParenthesesWithWhiteSpace() {
        assertEquals("([\n    1,\n    2\n  ]\n)", JSONEncoder.toJSONString(Arrays.asList(1, 2)));
    }

    public static class Bean {
        public String field = "f";

        public int getCount() {
            return 2;
        }

        public boolean isActive() {
            return true;
        }

        public String getBroken() {
            throw new IllegalStateException("broken");
        }

        public Bean get() {
            return null;
        }

        public Bean parent = this;
    }

    @Test
    void encodesBeanFieldsAndGettersCollectingGetterErrors() throws IOException {
        JSONEncoder encoder = new JSONEncoder();
        encoder.setSurroundWithParentheses(false);
        StringWriter out = new StringWriter();
        encoder.encodeBegin(out);
        encoder.encodeObject(new Bean());
        encoder.encodeEnd();

        String json = out.toString();
        assertEquals(true, json.startsWith("{\"field\": \"f\""), json);
        assertEquals(true, json.contains("\"count\": 2") && json.contains("\"active\": true"), json);
        assertEquals(false, json.contains("class"), json);
        assertEquals(true, json.contains("\"parent\": null"), json);
        assertEquals(2, encoder.getExceptionList().size());
    }
}
