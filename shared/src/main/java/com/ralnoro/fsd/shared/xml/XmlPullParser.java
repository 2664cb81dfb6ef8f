package com.ralnoro.fsd.shared.xml;

import com.ralnoro.fsd.shared.util.ObjectStack;
import com.ralnoro.fsd.shared.util.StringUtil;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * This class is responsible for feeding StartElement events to
 * XmlElementParser instances from a Reader or InputStream. It keeps
 * track of the last XML event (some parsers need 'line/col'
 * information), and it also stores and provides access to XML node
 * references (as referenced by an ID). It also collects the error and
 * warning markers produced while parsing.
 */
public abstract class XmlPullParser
{
    private String fileName;
    private final Map<String, QName> tempMapForAttributeValidation = new HashMap<String, QName>(10);
    private final XMLInputFactory factory = XMLInputFactory.newInstance();
    private final ObjectStack<XmlNode> nodeStack = new ObjectStack<XmlNode>();
    private final Map<String, XmlNode> nodeByIdMap = new HashMap<String, XmlNode>();
    private XMLEventReader eventReader;
    private List<XmlMarker> errorMarkerList = new ArrayList<XmlMarker>();
    private List<XmlMarker> warningMarkerList = new ArrayList<XmlMarker>();
    private XmlElementParser activeElementParser = null;
    private int depth = 0;
    private XMLEvent lastXMLEvent;

    /**
     * Creates a new instance of XmlPullParser
     */
    public XmlPullParser()
    {
        // Namespace awareness lets getName().getLocalPart() and getAttributeByName(QName) resolve
        // prefixed names. External entities are switched off so documents cannot pull in content
        // from outside the input.
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * Parse from Reader input
     *
     * @param xmlReader
     * @throws com.ralnoro.fsd.shared.xml.XmlParserException
     *
     */
    public void parse(final Reader xmlReader) throws XmlParserException
    {
        parse(xmlReader, null);
    }

    /**
     * Parse from Reader input and track error's with a file name.
     *
     * @param xmlReader
     * @param fileName
     * @throws com.ralnoro.fsd.shared.xml.XmlParserException
     *
     */
    public void parse(Reader xmlReader, final String fileName) throws XmlParserException
    {
        try
        {
            // Failures while creating the reader are rethrown unchecked, so they never reach
            // callers as XmlParserException.
            parse(factory.createXMLEventReader(xmlReader), fileName);
        }
        catch (XMLStreamException e)
        {
            throw new XmlParserRuntimeException(e);
        }
    }

    /**
     * Parse form an InputStream
     *
     * @param xmlInputStream
     * @throws com.ralnoro.fsd.shared.xml.XmlParserException
     *
     */
    public void parse(final InputStream xmlInputStream) throws XmlParserException
    {
        parse(xmlInputStream, null);
    }

    /**
     * Parse form an InputStream and track any errors with a file name.
     *
     * @param xmlInputStream
     * @param fileName
     * @throws com.ralnoro.fsd.shared.xml.XmlParserException
     *
     */
    public void parse(final InputStream xmlInputStream, final String fileName) throws XmlParserException
    {
        try
        {
            parse(factory.createXMLEventReader(xmlInputStream), fileName);
        }
        catch (XMLStreamException e)
        {
            throw new XmlParserRuntimeException(e);
        }
    }

    /**
     * Parse from an XMLEventReader and track any errors with a file name.
     *
     * @param eventReader
     * @param fileName
     * @throws com.ralnoro.fsd.shared.xml.XmlParserException
     *
     */
    private final void parse(XMLEventReader eventReader, final String fileName) throws XmlParserException
    {
        // Per-document state is reset before reset() and the root parser run, so subclasses start
        // from depth 0 with empty marker lists, node stack and id map.
        this.eventReader = eventReader;
        depth = 0;
        errorMarkerList.clear();
        warningMarkerList.clear();
        nodeStack.clear();
        nodeByIdMap.clear();
        this.fileName = fileName;
        reset();
        // The root is handled like any child: a one-entry map keyed by its tag name, so a document
        // with a different root element yields an UnexpectedElementXmlMarker.
        final Map<String, XmlElementParser> rootParserMap = new HashMap<String, XmlElementParser>(1);
        final XmlElementParser rootParser = getDocumentRootParser();
        rootParserMap.put(rootParser.getTagName(), rootParser);
        parseChildren(rootParserMap);
        // Post-parse validation runs before the error check, so errors it adds are included in the
        // thrown XmlParserException.
        postParseValidation(fileName);
        // Errors are collected for the whole document and thrown together at the end, rather than
        // failing on the first marker.
        if (errorMarkerList.size() > 0)
        {
            throw new XmlParserException(errorMarkerList);
        }
    }

    /**
     * Parse all children with lookup for proper parser based on the activeElementParser instance's
     * getChildrenElementParsers() results.
     */
    public final void parseChildren()
    {
        // Valid only while an element parser is active, that is from inside
        // XmlElementParser.parse(StartElement, ...); otherwise activeElementParser is null.
        parseChildren(activeElementParser.getChildrenElementParsers(this));
    }

    /**
     * Parses all children of the currently active parent document element and looks up the correct
     * XmlElementParser based on the map of expected XmlElementParser instances.
     *
     * @param expectedElementParserList map of expected XmlElementParser instances for the current element's children.
     */
    private final void parseChildren(final Map<String, XmlElementParser> expectedElementParserList)
    {
        // Records the depth of the parent element. depth is incremented on every start tag and
        // decremented on the end tag that returns from this loop, so one call consumes exactly up
        // to and including the parent's end tag.
        final int elementDepth = depth;

        while (eventReader.hasNext())
        {
            final XMLEvent xmlEvent;
            try
            {
                // Every consumed event is remembered so getLastXMLEvent() can supply a location
                // for markers raised by parsers.
                xmlEvent = lastXMLEvent = eventReader.nextEvent();
            }
            catch (XMLStreamException e)
            {
                throw new MalformedXmlException(e);
            }

            if (xmlEvent.isStartElement())
            {
                final StartElement startElement = xmlEvent.asStartElement();

                depth++;

                final String foundElementTagName = startElement.getName().getLocalPart();
                final XmlElementParser expectedElementParser = expectedElementParserList.get(foundElementTagName);

                // Matching uses only the local name, so a namespace prefix or URI does not affect
                // which parser is chosen.
                if (expectedElementParser != null)
                {
                    // The previous parser is saved and restored around the nested parse, so
                    // character events after this child go back to the enclosing element's parser.
                    final XmlElementParser lastElementParser = activeElementParser;

                    activeElementParser = expectedElementParser;
                    parseElement(startElement, expectedElementParser, elementDepth);
                    activeElementParser = lastElementParser;
                }
                else
                {
                    // Subclasses can allow unknown elements. Either way the whole unexpected
                    // subtree is consumed so parsing resumes at its next sibling.
                    if (!shouldIgnoreUnexpectedElements())
                    {
                        addErrorMarker(new UnexpectedElementXmlMarker(foundElementTagName, toTagNames(expectedElementParserList), startElement.getLocation()));
                    }
                    skip();
                }
            }
            else
            {
                if (xmlEvent.isEndElement())
                {
                    depth--;
                    return;
                }
                else
                {
                    // Text reaches only the active parser. Characters before the root element, or
                    // outside any matched element, are dropped.
                    if (xmlEvent.isCharacters())
                    {
                        if (activeElementParser != null)
                        {
                            final Characters characters = xmlEvent.asCharacters();
                            activeElementParser.parse(characters, this);
                        }
                    }
                }
            }
        }
    }

    protected abstract void postParseValidation(final String fileName);

    @SuppressWarnings({"UnusedDeclaration", "MethodMayBeStatic"})
    protected boolean shouldIgnoreUnexpectedElements()
    {
        return false;
    }

    /**
     * Parses the given document element using the supplied expectedElementParser to perform that parser
     * activity. It verifies that the expected attributes exist, and it ensures that the expectedElementParser
     * properly called both pushNode() and popNode() when necessary, as well as checking correct closure for
     * the document element that was just parsed (and its children)
     *
     * @param startElement           start event for document element to parse using expectedElementParser
     * @param expectedElementParser  parser to be used to parse the given startElement (and its children).
     * @param elementDepth           depth at which the parseElement method was called
     */
    protected void parseElement(final StartElement startElement, final XmlElementParser expectedElementParser, final int elementDepth)
    {
        // currently, the parseChildren method is golden w/r to parsing children, so a startElement parser must either not
        // call parseChildren, or it must call it exactly once. Since this parseElement is golden w/r to node stack pushes
        // and pops, we do the same sort of thing for whether or not deeper children were parsed.

        validateAttributes(startElement, expectedElementParser.getAttributes(this));

        // An element parser must leave the node stack as it found it, so every pushNode() needs a
        // matching popNode() before parse() returns.
        final int initialNodeStackSize = nodeStack.size();

        expectedElementParser.parse(startElement, this);

        if (nodeStack.size() != initialNodeStackSize)
        {
            throw new XmlParserRuntimeException(expectedElementParser + " did not popNode()" +
                    " after calling pushNode().");
        }

        // Example: a parent at depth 1 calls this with elementDepth 1 after depth rose to 2. One
        // parseChildren() call returns on this element's end tag, bringing depth back to 1. With
        // no call, depth stays 2. A second call consumes the parent's end tag, so depth falls to
        // 0.
        if (depth == elementDepth)
        {
            // did not parse children...
            return;
        }

        if (depth > elementDepth)
        {
            throw new XmlParserRuntimeException(expectedElementParser +
                    " must call parseChildren(...)");
        }

        throw new XmlParserRuntimeException(expectedElementParser +
                " called parseChildren(...) more than once");

    }

    private final void skip()
    {
        // The start tag has already raised depth. Example: an unexpected tag at depth 3 ends when
        // an end tag brings depth back to 2, skipping any nested elements.
        final int endDepth = depth - 1;
        while (eventReader.hasNext())
        {
            final XMLEvent xmlEvent;
            try
            {
                xmlEvent = lastXMLEvent = eventReader.nextEvent();
            }
            catch (XMLStreamException e)
            {
                throw new MalformedXmlException(e);
            }

            if (xmlEvent.isStartElement())
            {
                depth++;
            }
            else
            {
                if (xmlEvent.isEndElement())
                {
                    depth--;
                    if (depth == endDepth)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Validates that the element attributes are in the expected set of XmlElementParser attributes,
     * and adds an error marker if the given element contains unexpected attributes.
     *
     * @param element startElement to validate
     * @param expectedAttributes attributes that the XmlElementParser is expecting for this startElement.
     */
    private final void validateAttributes(final StartElement element, final QName[] expectedAttributes)
    {
        // The map is a reused field, so this method is not reentrant and not thread-safe.
        tempMapForAttributeValidation.clear();
        final Iterator<Attribute> iter = element.getAttributes();
        while (iter.hasNext())
        {
            final Attribute attribute = iter.next();
            // Keyed by local name, so an attribute in any namespace counts as expected if its
            // local part matches. Same-named attributes in different namespaces collapse to one
            // entry.
            tempMapForAttributeValidation.put(attribute.getName().getLocalPart(), attribute.getName());
        }
        // A null expected array means no attributes are allowed, so every attribute present is
        // reported.
        if (expectedAttributes != null)
        {
            for (final QName expected : expectedAttributes)
            {
                tempMapForAttributeValidation.remove(expected.getLocalPart());
            }
        }
        if (tempMapForAttributeValidation.size() > 0)
        {
            final QName[] unexpectedAttributes = tempMapForAttributeValidation.values().toArray(new QName[tempMapForAttributeValidation.size()]);
            addErrorMarker(new UnexpectedAttributesXmlMarker(unexpectedAttributes, expectedAttributes, element.getLocation()));
        }
    }

    /**
     * Map of child XmlElementParser instances to construct a list of element tag names
     * @param elementParsers map of XmlElemement Parser instances to turn into a String[] of tag names
     * @return String[] of XmlElement instances derived from the map given to this method.
     */
    private static String[] toTagNames(final Map<String, XmlElementParser> elementParsers)
    {
        final String[] tagNames = new String[elementParsers.size()];
        int i = 0;
        // Names come in HashMap iteration order, so the listed expected tags have no stable order.
        for (final String tagName : elementParsers.keySet())
        {
            // For example, the key item becomes "<item>".
            tagNames[i++] = '<' + tagName + '>';
        }
        return tagNames;
    }

    /**
     * Adds an error marker to the list for validation
     *
     * @param errorMarker error to add
     */
    public final void addErrorMarker(final XmlMarker errorMarker)
    {
        errorMarkerList.add(errorMarker);
    }

    public boolean hasErrors()
    {
        return errorMarkerList.size() > 0;
    }

    /**
     * Adds an warning marker to the list for validation
     *
     * @param warningMarker error to add
     */
    public final void addWarningMarker(final XmlMarker warningMarker)
    {
        warningMarkerList.add(warningMarker);
    }

    public boolean hasWarnings()
    {
        return warningMarkerList.size() > 0;
    }

    /**
     * Adds an error marker for a required attribute that is missing from the given element.
     */
    protected void addMissingRequiredAttributeErrorMarker(final QName attributeName, final StartElement element)
    {
        addErrorMarker(new MissingRequiredAttributeXmlMarker(element.getName().getLocalPart(),
                                                             attributeName.getLocalPart(),
                                                             element.getLocation()));
    }


    /**
     * Gets the given attributeName's attribute from the given StartEvent and checks
     * to make sure that it exists if attribute is required
     *
     * @param attributeName name of the Attribute to look for in the element
     * @param required      optional or requires that the attribute exists
     * @param element       element that it is required of
     * @return Attribute instance for the attributeName given if exists, null if absent.
     */
    public Attribute getAttribute(final QName attributeName, final boolean required, final StartElement element)
    {
        // Lookup is by full QName, unlike validateAttributes, which compares only local names.
        final Attribute attribute = element.getAttributeByName(attributeName);
        if (attribute == null && required)
        {
            addMissingRequiredAttributeErrorMarker(attributeName, element);
        }
        return attribute;
    }

    /**
     * Used for the string value of the given Attribute
     *
     * @param attributeName name of the attribute to look for in the given startElement event
     * @param required      attribute required or optional
     * @param element       startElement event to parse to get the attributeName attribute
     * @return String value of the given attribute or null if not supplied
     */
    public String getAttributeStringValue(final QName attributeName, final boolean required, final StartElement element)
    {
        final Attribute attribute = getAttribute(attributeName, required, element);
        return attribute == null ? null : attribute.getValue();
    }

    /**
     * Used for a boolean valued attribute
     *
     * @param attributeName name of the attribute to look for in the given startElement event
     * @param required      attribute required or optional
     * @param element       startElement event to parse to get the attributeName attribute
     * @param defaultValue  value returned if the attribute is not supplied
     * @return  boolean value of the given attribute or defaultValue if not supplied
     */
    public boolean getAttributeBooleanValue(final QName attributeName, final boolean required, final StartElement element, final boolean defaultValue)
    {
        final Attribute attribute = getAttribute(attributeName, required, element);
        // Boolean.parseBoolean returns true only for "true" ignoring case. Any other present
        // value, including "yes" or "1", gives false, not defaultValue.
        return attribute == null ? defaultValue : Boolean.parseBoolean(attribute.getValue());
    }

    /**
     * Used for an Integer valued attribute
     *
     * @param attributeName name of the attribute to look for in the given startElement event
     * @param required      attribute required or optional
     * @param element       startElement event to parse to get the attributeName attribute
     * @return  Integer value of the given attribute or null if not supplied or blank
     */
    public Integer getAttributeIntegerValue(final QName attributeName, final boolean required, final StartElement element)
    {
        final Attribute attribute = getAttribute(attributeName, required, element);
        if (attribute == null)
        {
            return null;
        }
        // A present but blank value gives null, and an error marker only when required.
        final String value = StringUtil.trimToNull(attribute.getValue());
        if (value == null)
        {
            if (required)
            {
                addMissingRequiredAttributeErrorMarker(attributeName, element);
            }
            return null;
        }
        // Non-numeric text such as "12a" throws NumberFormatException instead of adding a marker.
        return Integer.valueOf(value);
    }

    /**
     * Used for a Long valued attribute
     *
     * @param attributeName name of the attribute to look for in the given startElement event
     * @param required      attribute required or optional
     * @param element       startElement event to parse to get the attributeName attribute
     * @return  Long value of the given attribute or null if not supplied or blank
     */
    public Long getAttributeLongValue(final QName attributeName, final boolean required, final StartElement element)
    {
        final Attribute attribute = getAttribute(attributeName, required, element);
        if (attribute == null)
        {
            return null;
        }
        final String value = StringUtil.trimToNull(attribute.getValue());
        if (value == null)
        {
            if (required)
            {
                addMissingRequiredAttributeErrorMarker(attributeName, element);
            }
            return null;
        }
        // Non-numeric text throws NumberFormatException instead of adding a marker.
        return Long.valueOf(value);
    }

    /**
     * Gets access to the last XMLEvent. For instance, to get line/col
     *
     * @return last XMLEvent
     */
    public XMLEvent getLastXMLEvent()
    {
        return lastXMLEvent;
    }

    public XmlNode getNodeById(final String id)
    {
        // Only nodes already passed to pushNode() are found, so a reference to an element that
        // appears later in the document produces a BadRefXmlMarker.
        final XmlNode node = nodeByIdMap.get(id);
        if (node == null)
        {
            // couldn't find it... add an error marker
            addErrorMarker(new BadRefXmlMarker(id, getLastXMLEvent().getLocation()));
        }
        return node;
    }

    public void pushNode(final XmlNode node)
    {
        final String id = node.getId();
        if (id != null)
        {
            // With a duplicate id the later node replaces the earlier one in the map. This is only
            // a warning, so it does not make parse() throw.
            final XmlNode existing = nodeByIdMap.put(id, node);
            if (existing != null)
            {
                addWarningMarker(new DuplicateIdXmlMarker(id, getLastXMLEvent().getLocation()));
            }
        }
        // Every pushed node goes on the stack, including nodes with a null id, which are not
        // registered in the map.
        nodeStack.push(node);
    }

    public XmlNode popNode()
    {
        return nodeStack.pop();
    }

    public XmlNode peekNode()
    {
        return nodeStack.peek();
    }

    public boolean isNodeStackEmpty()
    {
        return nodeStack.size() == 0;
    }

    @SuppressWarnings({"unchecked"})
    public XmlNodeContainer<XmlNode> peekNodeContainer()
    {
        // The cast is unchecked. It fails with ClassCastException at the caller's use site if the
        // top node is not a container.
        return (XmlNodeContainer<XmlNode>) peekNode();
    }

    protected abstract XmlElementParser getDocumentRootParser();

    /**
     * Resets the parser to a default state
     */
    protected abstract void reset();

}
