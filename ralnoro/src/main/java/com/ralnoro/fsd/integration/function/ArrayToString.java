/*
 * Joins the elements of an Object array into one comma-separated String, optionally cutting each
 * non-null element's text with a start and end index first. evaluate reads the array and the two
 * optional index arguments, falling back to start 0 and end -1 when they are missing, blank or not
 * integers, then passes every non-null element's text to substringValue. Null elements are written
 * as "(null)" and are never cut.
 */
package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import org.apache.log4j.Logger;

/**
 * Utility function for converting an array to a String
 * 
 * 
   <expression-function-library>
       <expression-function-class className="com.ralnoro.fsd.integration.function.ArrayToString"/>
   </expression-function-library>   
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Takes an array and returns a comma-separated String representation.")
@FunctionArguments( {
	@FunctionArgument(name = "Array", type = "Array", description = "an Array"),
	@FunctionArgument(name = "substringStartIndex", type = "Integer", description = "starting index to substring each string value [Optional]" ),
	@FunctionArgument(name = "substringEndIndex", type = "Integer", description = "starting index to substring each string value [Optional]" )
})
// -------end doc------
public class ArrayToString  extends Function {

	private static final Logger LOGGER = Logger.getLogger(ArrayToString.class);

	@Override
	public String evaluate(Object[] args)
			throws EvaluationException {

		if (args == null || args.length < 1 ) {
			LOGGER.error("Not enough arguments passed to ListToString function. List parameter required.");
			return null;  
		}

		// Only a reference-type array passes this check; a List or a primitive array such as int[]
		// gives null without a log entry.
		if ((args[0] instanceof Object[]) == false) {
			return null;
		}

		// default for substring index start and end
		int substringStart = 0;
		// An end of -1 means no end limit; substringValue treats any negative end that way.
		int substringEnd = -1;
		if( args.length > 1 && args[1] != null ) {
			String intStr = args[1].toString();
			if( !intStr.trim().equals("") ) {
				try {
					// The argument is read through toString, so both the number 3 and the text " 3
					// " give 3; text such as "3.5" logs an error and keeps 0.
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
		Object[] objArray = (Object[])args[0];
		boolean first = true;
		for( Object o : objArray ) {
			String strValue = null;
			if( o == null ) {
				strValue = "(null)";
			}
			else {
				strValue = o.toString();
				strValue = substringValue( substringStart , substringEnd , strValue );
			}
			
			// A comma goes before every element but the first, so an empty array gives "" and an
			// element that substringing empties keeps its place.
			if( !first )
				commaSeparatedValues.append(",");
			first = false;
			commaSeparatedValues.append(strValue);
		}
		return commaSeparatedValues.toString();
	}

	// Cuts strValue by the two indexes after resetting out-of-range ones: a start beyond the
	// length becomes 0 and an end beyond it becomes -1. For "abcdef", (2,-1) gives "cdef", (2,4)
	// gives "cd", (0,3) gives "abc", and (9,3) first becomes (0,3).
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
			// A start of 0 or less together with an end of 0 or less returns the string unchanged.
			if( end > 0 ) {
				strValue = strValue.substring(0, end);
			}
		}
		return strValue;
	}

	// Three matches the documented arguments; the second and third are read only when present.
	public int getArgumentCount() {
		return 3;
	}	
}
