package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility function for converting an ArrayList of objects into a String containing comma-separated values.
 * 
 * <p>Add the following stanza to all uip files that require use of this function:</p> 
 * 
   <pre>
   &lt;expression-function-library&gt;
       &lt;expression-function-class className="com.ralnoro.fsd.integration.function.ListToString"/&gt;
   &lt;/expression-function-library&gt;   
   </pre>
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Takes a list and returns a comma-separated String representation.")
@FunctionArguments( {
	@FunctionArgument(name = "List", type = "List", description = "an ArrayList."),
	@FunctionArgument(name = "substringStartIndex", type = "Integer", description = "starting index to substring each string value [Optional]" ),
	@FunctionArgument(name = "substringEndIndex", type = "Integer", description = "starting index to substring each string value [Optional]" )
})
// -------end doc------
public class ListToString extends Function {
	private static final Logger LOGGER = Logger.getLogger(ListToString.class);

	// Same behaviour as ArrayToString, except that the first argument must be a List.
	@Override
	public String evaluate(Object[] args)

			throws EvaluationException {

		if (args == null || args.length < 1 ) {
			LOGGER.error("Not enough arguments passed to ListToString function. List parameter required.");
			return null;  
		}

		if ((args[0] instanceof List) == false) {
			return null;
		}

		// default for substring index start and end
		int substringStart = 0;
		// -1 means no end index. Invalid or empty values keep the defaults, 0 and -1.
		int substringEnd = -1;
		if( args.length > 1 && args[1] != null ) {
			String intStr = args[1].toString();
			if( !intStr.trim().equals("") ) {
				try {
					substringStart = new Integer( intStr.trim() );
				}
				catch( NumberFormatException ne ) {
					LOGGER.error("Cannot convert second parameter to an integer value: "+args[1].toString());
				}
			}
			else {
				LOGGER.error("Second parameter is empty, using value 0.");				
			}
		}
		if( args.length > 2 && args[2] != null ) {
			String intStr = args[2].toString();
			if( !intStr.trim().equals("") ) {
				try {
					substringEnd = new Integer( intStr.trim() );
				}
				catch( NumberFormatException ne ) {
					LOGGER.error("Cannot convert third parameter to an integer value: "+args[2].toString());
				}
			}
			else {
				LOGGER.error("Second parameter is empty, using value -1.");				
			}
		}

		StringBuffer commaSeparatedValues = new StringBuffer();
		List list = (List)args[0];
		boolean first = true;
		for( Object o : list ) {
			String strValue = null;
			if( o == null ) {
				strValue = "(null)";
			}
			else {
				strValue = o.toString();
				strValue = substringValue( substringStart , substringEnd , strValue );
			}
			
			// The separator goes before every element but the first. An empty list gives "",
			// and null elements appear as "(null)".
			if( !first )
				commaSeparatedValues.append(",");
			first = false;
			commaSeparatedValues.append(strValue);
		}
		return commaSeparatedValues.toString();
	}

	// Out-of-range indexes are reset, not rejected. For "abcdef" with start 0 and end 3 the result
	// is "abc"; with end 10 the string is left whole.
	private String substringValue(int substringStart, int substringEnd,
			String strValue) {
		// validate the substring index values, correct if needed
		int start = substringStart;
		int end = substringEnd;
		if( start > strValue.length() ) {
			start = 0;
		}
		if( end > strValue.length() ) {
			end = -1;
		}
		// substring string as requested
		if( start > 0 ) {
			if( end < 0 ) {
				// no end value, use full string
				strValue = strValue.substring(start);
			}
			else {
				strValue = strValue.substring(start, end);
			}
		}
		else {
			if( end > 0 ) {
				strValue = strValue.substring(0, end);
			}
		}
		return strValue;
	}

	public int getArgumentCount() {
		return 3;
	}	
}
