package com.ralnoro.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class contains the methods for extracting localizable strings from a uiDefinition and converting them to
 * message keys with accompanying properties.
 */
public class UIDefinitionLocalizer
{
	/* Declare the Logger object that will be used by all the logging methods */
	private static final Logger logger = Logger.getLogger(UIDefinitionLocalizer.class);

	private final String propertyPrefix;
	private final String[] uiDefinitionPaths;

	/** Main method localizing the uiDefinition folders */
	public static void main(String[] args)
	{
		try
		{
			UIDefinitionLocalizer fcfDefinitions = new UIDefinitionLocalizer("field.fcf", "C:\\src\\d3case32\\amlcmn\\misc\\config\\uidef");
			fcfDefinitions.localize();

			UIDefinitionLocalizer amlDefinitions = new UIDefinitionLocalizer("field.aml", "C:\\src\\d3case32\\amlsrv\\misc\\config\\uidef");
			amlDefinitions.localize();
		}
		catch (Exception e)
		{
			logger.error("Error occurred while localizing.", e);
		}
	}

	/**
	 * Constructor that takes the path to the uiDefinition file or a folder containing uiDefinition files
	 * 
	 * @param prefix The prefix for generated property keys
	 * @param uiDefinitionPaths Paths to files or folders containing uiDefinition files
	 */
	public UIDefinitionLocalizer(String prefix, String... uiDefinitionPaths)
	{
		// The dot is added here, so callers pass the prefix without a trailing dot.
		this.propertyPrefix = prefix + ".";
		this.uiDefinitionPaths = uiDefinitionPaths;
	}

	/** Method responsible for starting the extraction */
	public void localize() throws Exception
	{
		for (String uiDefinitionPath : uiDefinitionPaths)
		{
			File file = new File(uiDefinitionPath);
			if (file.isDirectory())
			{

				// One properties set is shared by all XML files in a folder and is saved once
				// after the whole folder is done.
				Properties customProperties = getCustomProperties(file);
				File[] files = file.listFiles(new FilenameFilter()
				{
					@Override
					public boolean accept(File dir, String name)
					{
						return name.endsWith(".xml");
					}
				});
				for (File uiDefinitionFile : files)
				{
					if (uiDefinitionFile.isFile())
					{
						localizeFile(uiDefinitionFile, customProperties);
					}
				}
				saveCustomProperties(customProperties, file);
			}
			else
			{
				// A single file uses the custom.properties file in its parent folder.
				Properties customProperties = getCustomProperties(file.getParentFile());
				localizeFile(file, customProperties);
				saveCustomProperties(customProperties, file.getParentFile());
			}
		}
	}

	private Properties getCustomProperties(File file) throws Exception
	{
		File[] propertyFile = file.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.equals("custom.properties");
			}
		});
		// Keys are sorted by keySet, keys and entrySet (which store walks), so custom.properties is
		// written in key order and diffs between runs stay small.
		Properties properties = new Properties()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Set<Object> keySet()
			{
				return Collections.unmodifiableSet(new TreeSet<Object>(super.keySet()));
			}

			@Override
			public synchronized Enumeration<Object> keys()
			{
				return Collections.enumeration(new TreeSet<Object>(super.keySet()));
			}

			@Override
			public Set<Map.Entry<Object, Object>> entrySet()
			{
				Set<Map.Entry<Object, Object>> entries = new TreeSet<Map.Entry<Object, Object>>(Comparator.comparing(entry -> entry.getKey().toString()));
				entries.addAll(super.entrySet());
				return Collections.unmodifiableSet(entries);
			}
		};
		// A folder must hold a custom.properties file, or this fails with an array index error.
		try (FileInputStream in = new FileInputStream(propertyFile[0]))
		{
			properties.load(in);
		}
		return properties;
	}

	private void saveCustomProperties(Properties properties, File file) throws Exception
	{
		String filename = new File(file, "custom.properties").getAbsolutePath();

		/* Normalize the properties into Title Case */
		for (Object key : properties.keySet())
		{
			// Every value, old or new, is passed through capitalize on each save.
			String value = WordUtils.capitalize(properties.getProperty(key.toString()));
			properties.setProperty(key.toString(), value);
		}

		try (FileOutputStream out = new FileOutputStream(filename))
		{
			properties.store(out, null);
		}
	}

	private void localizeFile(File uiDefinitionFile, Properties properties)
	{
		try
		{
			/* Get the document from the XML source */
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setValidating(false);
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			/* Resolve the uiDefinition DTD to an empty document instead of loading it */
			builder.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
				{
					// The DTD is never read, so parsing needs no network or file access for it.
					// Other entities resolve the default way.
					if (systemId.contains("uiDefinition.dtd"))
					{
						return new InputSource(new StringReader(""));
					}
					else
					{
						return null;
					}
				}
			});
			System.out.println("Parsing " + uiDefinitionFile);
			Document document = builder.parse(uiDefinitionFile);

			localizeDocument(document, properties);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// The parse drops the DOCTYPE, so it is written back here, or the rewritten file would
			// lose its DTD reference.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "uiDefinition.dtd");
			DOMSource source = new DOMSource(document);
			// The source file is overwritten in place with the localized document.
			try (FileOutputStream fos = new FileOutputStream(uiDefinitionFile.getAbsolutePath()))
			{
				StreamResult result = new StreamResult(fos);
				transformer.transform(source, result);
			}
		}
		catch (Exception e)
		{
			// A failure in one file is logged and the remaining files are still processed.
			logger.error("An unknown error occurred.", e);
		}
	}

	private void localizeDocument(Document document, Properties properties)
	{
		/* Replace the text of all <label> elements with <message> keys */
		localizeElement(document, properties, "label");

		/* Replace the text of all <errmsg> elements with <message> keys */
		localizeElement(document, properties, "errmsg");

		/* Replace the text of the <app-title> element with a <message> key */
		localizeElement(document, properties, "app-title");

		/* Replace the text of the <title> element with a <message> key */
		localizeElement(document, properties, "title");
	}

	private void localizeElement(Document document, Properties properties, String name)
	{
		NodeList labelList = document.getElementsByTagName(name);

		for (int index = 0; index < labelList.getLength(); index++)
		{
			Node labelNode = labelList.item(index);
			String labelText = sanitizeValue(labelNode.getTextContent());
			// Labels that reduce to the same key share one property, and the last label put under
			// that key wins.
			String labelKey = createKey(labelText);
			Boolean containsMessage = contains(labelNode, "message");
			// Blank labels and elements that already hold a <message> child are skipped, so
			// running the tool twice adds no second key.
			if (!labelText.trim().equals("") && !containsMessage)
			{
				// Only the first child is removed: when the label starts with a text node, that
				// text is replaced by the message, and any later children stay in place after it.
				labelNode.removeChild(labelNode.getFirstChild());
				Element messageElement = document.createElement("message");
				messageElement.setAttribute("key", labelKey);

				// If nodes remain after the removed first child, the message goes in front of them
				// so it keeps the position of the removed text.
				if (labelNode.hasChildNodes())
				{
					labelNode.insertBefore(messageElement, labelNode.getFirstChild());
					properties.put(labelKey, labelText);
				}
				else
				{
					labelNode.appendChild(messageElement);
					properties.put(labelKey, labelText);
				}
			}
		}
	}

	private boolean contains(Node node, String name)
	{
		NodeList childNodes = node.getChildNodes();
		for (int index = 0; index < childNodes.getLength(); index++)
		{
			Node child = childNodes.item(index);
			if (child.getNodeName().equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return false;
	}

	private String createKey(String label)
	{
		int lineBreak = label.indexOf("\n");
		// A newline at index 0 is not a cut point, and the whole label is used.
		String text = lineBreak > 0 ? label.substring(0, lineBreak) : label;
		// For example, with prefix "field.aml." the label "Account No." gives
		// "field.aml.account.no", since the punctuation is dropped before the spaces become dots.
		return propertyPrefix + text.trim().replaceAll("[^a-zA-Z0-9 ]+", "").replaceAll(" ", ".").toLowerCase();
	}

	private String sanitizeValue(String value)
	{
		// Leading whitespace is stripped first, so a label that starts with a line break keeps its
		// first real line rather than an empty one.
		String text = value.replaceAll("^\\s+", "");
		int lineBreak = text.indexOf("\n");
		// Only the first line is kept as the property value, and text after the first newline is
		// not stored.
		return lineBreak > 0 ? text.substring(0, lineBreak) : text;
	}
}
