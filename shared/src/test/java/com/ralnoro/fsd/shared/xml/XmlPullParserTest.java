/*
 * Parses a small library document with the framework's pull parser and checks the node tree it
 * builds, lookup of nodes by id, and the markers and exceptions for bad input. LibraryParser gives
 * each tag an element parser; a parser that makes a node adds it to the container on top of the
 * node stack, pushes it, parses its children and pops it, so child parsers reach their parent
 * through peekNode. reset gives each parse a fresh Library, and ids from one parse are not found
 * in the next.
 */
package com.ralnoro.fsd.shared.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;

import org.junit.jupiter.api.Test;

/**
 * A library's own parser, as a caller of the framework writes it: library > shelf > book > title,
 * and ref elements that point at a book by id.
 */
class XmlPullParserTest {

    /**
     * The root container: its children are the books, whatever shelf held them, and refs gathers
     * the nodes that ref elements resolved. It has no id.
     */
    static class Library extends AbstractXmlNodeContainer<XmlNode> {
        final List<XmlNode> refs = new ArrayList<XmlNode>();

        @Override
        public String getId() {
            return null;
        }
    }

    /**
     * year stays null when the attribute is missing or blank; title is filled in later by the
     * title parser.
     */
    static class Book extends AbstractXmlNodeContainer<XmlNode> {
        final String id;
        final Integer year;
        String title;

        Book(String id, Integer year) {
            this.id = id;
            this.year = year;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    static class LibraryParser extends XmlPullParser {
        static final QName ID = new QName("id");
        static final QName YEAR = new QName("year");
        static final QName IDREF = new QName("idref");

        Library library;

        /**
         * Stores the collected text, trimmed, on the Book the book parser pushed, so it relies on
         * running inside a book.
         */
        final XmlElementParser title = new SimpleCharactersElementParser<LibraryParser>() {
            @Override
            public String getTagName() {
                return "title";
            }

            @Override
            public void handleCharacters(StringBuilder characters, LibraryParser parser) {
                ((Book) parser.peekNode()).title = characters.toString().trim();
            }
        };

        /**
         * Accepts title children and the id and year attributes; another attribute is reported as
         * invalid.
         */
        final XmlElementParser book = new AbstractXmlElementParser<LibraryParser>() {
            @Override
            public String getTagName() {
                return "book";
            }

            @Override
            protected Map<String, XmlElementParser> createChildrenElementParsers(LibraryParser parser) {
                return toMap(title);
            }

            @Override
            protected QName[] createExpectedAttributes(LibraryParser parser) {
                return toArray(ID, YEAR);
            }

            @Override
            public void parseElement(StartElement element, LibraryParser parser) {
                // A missing id yields an error marker, yet the book is still built: the bad
                // document in the second test still gives three books.
                Book node = new Book(parser.getAttributeStringValue(ID, REQUIRED_ATTRIBUTE, element),
                    parser.getAttributeIntegerValue(YEAR, OPTIONAL_ATTRIBUTE, element));
                // The book is added to the current container before it is pushed, so it lands
                // under the library; the shelf wrapper adds no node of its own.
                parser.peekNodeContainer().addChildNode(node);
                parser.pushNode(node);
                parser.parseChildren();
                // This pop matches the push once the children are done, leaving the node stack
                // empty at the end of the document.
                parser.popNode();
            }

            @Override
            public void parseCharacters(Characters characters, LibraryParser parser) {
            }
        };

        final XmlElementParser ref = new AbstractXmlElementParser<LibraryParser>() {
            @Override
            public String getTagName() {
                return "ref";
            }

            @Override
            protected Map<String, XmlElementParser> createChildrenElementParsers(LibraryParser parser) {
                return null;
            }

            @Override
            protected QName[] createExpectedAttributes(LibraryParser parser) {
                return toArray(IDREF);
            }

            @Override
            public void parseElement(StartElement element, LibraryParser parser) {
                // An unknown idref gives null plus a Bad reference error marker, so only resolved
                // targets are collected.
                XmlNode target = parser.getNodeById(parser.getAttributeStringValue(IDREF, REQUIRED_ATTRIBUTE, element));
                if (target != null) {
                    library.refs.add(target);
                }
                parser.parseChildren();
            }

            @Override
            public void parseCharacters(Characters characters, LibraryParser parser) {
            }
        };

        final XmlElementParser root = new AbstractXmlElementParser<LibraryParser>() {
            @Override
            public String getTagName() {
                return "library";
            }

            @Override
            protected Map<String, XmlElementParser> createChildrenElementParsers(LibraryParser parser) {
                // shelf only wraps the book parser, while ref sits directly under library.
                return toMap(new SimpleElementParser("shelf", book), ref);
            }

            @Override
            protected QName[] createExpectedAttributes(LibraryParser parser) {
                return null;
            }

            @Override
            public void parseElement(StartElement element, LibraryParser parser) {
                // Pushing the library makes it the container books are added to.
                parser.pushNode(library);
                parser.parseChildren();
                parser.popNode();
            }

            @Override
            public void parseCharacters(Characters characters, LibraryParser parser) {
            }
        };

        @Override
        protected XmlElementParser getDocumentRootParser() {
            return root;
        }

        @Override
        protected void reset() {
            // Runs for each parse, so refs from an earlier parse are dropped.
            library = new Library();
        }

        @Override
        protected void postParseValidation(String fileName) {
        }
    }

    @Test
    void buildsTheNodeTreeAndFindsNodesById() throws Exception {
        LibraryParser parser = new LibraryParser();
        parser.parse(new StringReader("<library><shelf><book id='b1' year='1965'><title> Dune </title></book>"
            + "<book id='b2'><title>Pride &amp; Prejudice</title></book><book id='b3' year='  '/></shelf><ref idref='b2'/></library>"), "library.xml");

        assertEquals("library.xml", parser.getFileName());
        assertFalse(parser.hasErrors() || parser.hasWarnings());
        List<XmlNode> books = parser.library.getChildren();
        assertEquals(3, books.size());
        // A year of two spaces counts as absent rather than as a bad number.
        assertNull(((Book) books.get(2)).year);
        Book dune = (Book) books.get(0);
        assertEquals("Dune", dune.title);
        assertEquals(1965, dune.year);
        assertEquals("Pride & Prejudice", ((Book) books.get(1)).title);
        assertSame(books.get(1), parser.getNodeById("b2"));
        assertEquals(List.of(books.get(1)), parser.library.refs);
        assertTrue(parser.isNodeStackEmpty());

        // b2 is unknown in this new parse, so the bad reference makes parse throw.
        assertThrows(XmlParserException.class, () -> parser.parse(new StringReader("<library><ref idref='b2'/></library>")));
        assertTrue(parser.library.refs.isEmpty());
    }

    @Test
    void collectsMarkersForBadDocuments() {
        LibraryParser parser = new LibraryParser();
        XmlParserException e = assertThrows(XmlParserException.class, () -> parser.parse(new StringReader(
            "<library>\n<magazine><issue/></magazine>\n<shelf><book id='b1' colour='red'/>\n<book/>\n<book id='b1'/></shelf>\n<ref idref='nope'/></library>")));

        List<String> descriptions = new ArrayList<String>();
        for (XmlMarker marker : e.getErrorMarkers()) {
            descriptions.add(marker.getDescription(Locale.ENGLISH));
        }
        // Parsing goes on after errors: the magazine block counts once, its issue child adds no
        // marker, and the repeated b1 is not among the errors.
        assertEquals(4, descriptions.size(), descriptions.toString());
        assertTrue(descriptions.get(0).startsWith("Unexpected element <magazine> on line 2. Expected: "), descriptions.get(0));
        assertEquals("Invalid attributes on line 3. Unexpected attributes: \"colour\". Expected: \"id\", \"year\"", descriptions.get(1));
        assertEquals("Missing required attribute \"id\" for element <book> on line 4.", descriptions.get(2));
        assertEquals("Bad reference on line 6. No element with id=\"nope\" found.", descriptions.get(3));
        assertEquals("Too many occurrences of <book> on line 3. Number of occurrences: 2. Max number of occurrences: 1.",
            new TooManyElementOccurrencesXmlMarker("book", 2, 1, e.getErrorMarkers().get(1).getLocation()).getDescription(Locale.ENGLISH));
        // A warning is recorded as well.
        assertTrue(parser.hasWarnings());
        assertEquals(3, parser.library.getChildren().size());
    }

    @Test
    void malformedXmlIsThrownAsItIsRead() {
        MalformedXmlException e = assertThrows(MalformedXmlException.class,
            () -> new LibraryParser().parse(new StringReader("<library><shelf></library>")));
        // The mismatched end tag surfaces as MalformedXmlException naming the open shelf element.
        assertTrue(e.getMessage().contains("shelf"), e.getMessage());
    }
}
