/*
 * Turns the first argument into an encoded URI parameter value by handing it to
 * QueryString.encodeURIComponent, after checking that an argument was given and that it is
 * non-empty.
 */
package com.ralnoro.fsd.integration.function;

import com.ralnoro.fsd.shared.util.QueryString;
import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import org.apache.log4j.Logger;

/**
 * Returns a URI-encoded string for a specified string expected to be a value of a URI parameter
 * 
 * 
 * 
   <expression-function-library>
       <expression-function-class className="com.ralnoro.fsd.integration.function.EncodeUriComponent"/>
   </expression-function-library>   
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Returns a URI-encoded string for a specified string expected to be a value of a URI parameter.")
@FunctionArguments( {
	@FunctionArgument(name = "uriComponent", type = "String", description = "value of a URI parameter to be encoded.")
})
// -------end doc------
public class EncodeUriComponent extends Function {
	private static final Logger LOGGER = Logger.getLogger(EncodeUriComponent.class);

	@Override
	public String evaluate(Object[] args)

			throws EvaluationException {

		// Missing arguments are logged and give null.
		if (args == null || args.length < 1 ) {
			LOGGER.error("Not enough arguments passed to CreateXMLTextElement function. Tag name and text value are required.");
			return null;  
		}

		// The argument must already be a String; other types are not converted to text, and the
		// cast fails for them.
		String uriComponent = (String)args[0];

		// Null and the empty string both give null, not an empty encoded string, so callers must
		// handle null.
		if( uriComponent == null || uriComponent.length() == 0 ) {
			LOGGER.error("Argument 'uriComponent' can not be empty.");
			return null;			
		}
		
		return QueryString.encodeURIComponent(uriComponent);
	}

	// One argument: the value to encode.
	public int getArgumentCount() {
		return 1;
	}	
}
