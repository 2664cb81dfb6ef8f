/*
 * Pins how QueryString decodes, edits, clones and re-encodes parameters, and how MutableURL splits
 * a URL into protocol, host, port, path, query and fragment, edits the parts and rebuilds the
 * text.
 */
package com.ralnoro.fsd.shared.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class QueryStringAndMutableURLTest {

    @Test
    void queryStringParsesChangesAndEncodes() {
        // Repeated keys keep all values in order, + and %21 decode to a space and !, a key without
        // = gets the empty string, and a trailing # is dropped.
        QueryString query = new QueryString("a=1&b=x+y%21&a=2&flag&empty=&hash=top#");
        assertArrayEquals(new String[] {"1", "2"}, query.getParameterValues("a"));
        assertEquals("1", query.getParameter("a"));
        assertEquals("x y!", query.getParameter("b"));
        assertEquals("", query.getParameter("flag"));
        assertEquals("top", query.getParameter("hash"));
        // An encoded # stays part of the value.
        assertEquals("C#", new QueryString("lang=C%23").getParameter("lang"));

        query.addParameter("a", "3");
        query.setParameter("name", "Zoë & Co (UK)");
        query.removeParameter("flag");
        // A null value leaves no none entry in either output.
        query.setParameter("none", (Object) null);
        QueryString copy = query.clone();
        copy.removeParameter("b");

        // Spaces become %20 and ë its UTF-8 bytes, & is escaped but ! and parentheses are not; the
        // added third a is written beside the other two.
        assertEquals("a=1&a=2&a=3&b=x%20y!&empty=&hash=top&name=Zo%C3%AB%20%26%20Co%20(UK)", query.toString());
        assertEquals("a=1&a=2&a=3&b=x y!&empty=&hash=top&name=Zoë & Co (UK)", query.toUnencodedString());
        assertFalse(copy.equals(query));
        assertNull(query.getParameterValues("missing"));
    }

    @Test
    void uriComponentsRoundTripNonAsciiText() {
        String text = "grüße ~'*' 東京/?";
        String encoded = QueryString.encodeURIComponent(text);
        // The characters ~ ' * stay as they are while / and ? are escaped.
        assertEquals("gr%C3%BC%C3%9Fe%20~'*'%20%E6%9D%B1%E4%BA%AC%2F%3F", encoded);
        assertEquals(text, QueryString.decodeURIComponent(encoded));
    }

    @Test
    void mutableURLParsesChangesAndRebuilds() {
        // Surrounding spaces are trimmed and the protocol lowered; the port stays a string.
        MutableURL url = new MutableURL("  HTTPS://example.org:8443/app/view?id=7&q=a%20b#section-2 ");
        assertEquals("https", url.getProtocol());
        assertEquals("example.org", url.getHost());
        assertEquals("8443", url.getPort());
        assertEquals("/app/view", url.getPath());
        assertEquals("a b", url.getQueryString().getParameter("q"));
        assertEquals("section-2", url.getFragment());

        MutableURL copy = url.clone();
        url.setHost("intranet");
        url.setPort(null);
        url.appendToPath("/print");
        url.getQueryString().setParameter("id", "8");
        QueryString more = new QueryString("lang=de");
        url.appendToQueryString(more);
        url.setFragment(null);

        // setPort(null) and setFragment(null) drop :8443 and the #, and the base URL leaves out
        // the query.
        assertEquals("https://intranet/app/view/print", url.getBaseURL());
        assertEquals("https://intranet/app/view/print?id=8&q=a%20b&lang=de", url.toString());
        // The clone made before the edits keeps its own query string and parts.
        assertEquals("7", copy.getQueryString().getParameter("id"));
        assertEquals("https://example.org:8443/app/view?id=7&q=a%20b#section-2", copy.toString());
        url.appendToQueryString(new QueryString("a=1&a=2"));
        assertEquals("id=8&q=a%20b&lang=de&a=1&a=2", url.getQueryString().toString());

        MutableURL mail = new MutableURL("mailto:ann@example.org?subject=hi");
        // With no // after the colon, everything after it is path, query included.
        assertEquals("ann@example.org?subject=hi", mail.getPath());
        assertEquals("mailto:ann@example.org?subject=hi", mail.toString());
        // A colon inside a path starting with / is not taken as a protocol.
        assertEquals("/a/b:c", new MutableURL("/a/b:c").toString());
    }
}
