package com.ralnoro.fsd.integration.function;

import com.ralnoro.fsd.shared.util.StringUtil;
import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionExample;
import com.ralnoro.solutions.cpb.docs.FunctionExamples;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import org.apache.log4j.Logger;

/**
 * Utility function for creating an XML element with text data and a specified tag name.
 * The name of the tag is the first argument and the text is the second argument.
 * 
 * <p>The function returns the a XML element with the text data inside of it.  Note that the
 * text is escaped with {@link com.ralnoro.fsd.shared.util.StringUtil#getXmlEncode}
 * 
 * 
   <expression-function-library>
       <expression-function-class className="com.ralnoro.fsd.integration.function.CreateXMLTextElement"/>
   </expression-function-library>   
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Returns a constructed XML text element.  It ensures that the text is XML-escaped.")
@FunctionArguments( {
	@FunctionArgument(name = "tagName", type = "String", description = "specifies the name of the element."),
	@FunctionArgument(name = "text", type = "String", description = "specifies the text to be used inside of the element.")
})
@FunctionExamples( {
	@FunctionExample( description = "Sending request with XML payload to a remote service.", 
			code = "C_XMLElement( 'incidentRk', INCIDENT.INCIDENT_RK )")
})
// -------end doc------
public class CreateXMLTextElement extends Function {
	private static final Logger LOGGER = Logger.getLogger(CreateXMLTextElement.class);

	// Returns null when there are fewer than two arguments or when tagName is null or empty. A
	// tagName that is not a String throws ClassCastException.
	@Override
	public String evaluate(Object[] args)

			throws EvaluationException {

		if (args == null || args.length < 2 ) {
			LOGGER.error("Not enough arguments passed to CreateXMLTextElement function. Tag name and text value are required.");
			return null;  
		}

		String result = "";
		String tagName = (String)args[0];
		// text is expected to be a String object
		Object textOb = args[1];

		if( tagName == null || tagName.length() == 0 ) {
			LOGGER.error("Argument 'tagName' can not be empty.");
			return null;			
		}
		
		// Only the text is XML-encoded; the tag name is written as given.
		result = "<" + tagName + ">";
		// Null text gives an empty element, for example "<a></a>".
		if( textOb != null ) {
			// Encode String. Note that the assumption is that this string has not been previously encoded.
			String text = textOb.toString();
			String escapedText = StringUtil.getXmlEncode( text );
			result += escapedText;
		}
		result += "</" + tagName + ">";

		return result;
	}

	public int getArgumentCount() {
		return 2;
	}	
}
