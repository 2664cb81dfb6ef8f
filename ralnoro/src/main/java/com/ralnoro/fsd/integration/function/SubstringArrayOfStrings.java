/*
 * Implements an expression function that turns an array into an array of substrings of the same
 * length. evaluate checks the arguments, parses the start and end indices, then passes each
 * element's toString value through substringValue, which resets out-of-range indices before
 * cutting. Invalid arguments make it return null rather than throw.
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
 * Substrings the string value of each element of an array:
 *     args[0]: array of objects
 *     args[1]: start index (empty or unparsable uses 0)
 *     args[2]: end index, optional (empty or unparsable uses -1, meaning the end of the string)
 */
@FunctionOwner("jdoe")
@FunctionDescription("Takes an array of objects and returns an array of strings, substringed using the specified indices.")
@FunctionArguments({
	@FunctionArgument(name = "objArray",type = "Object[]",description = "array of objects or strings"),
	@FunctionArgument(name = "substringStartIndex",type = "Integer",description = "starting index to substring each string value [Optional]"),
	@FunctionArgument(name = "substringEndIndex",type = "Integer",description = "starting index to substring each string value [Optional]")
	})
public class SubstringArrayOfStrings extends Function {

	private static final Logger LOGGER = Logger.getLogger(SubstringArrayOfStrings.class);

	@Override
	public Object[] evaluate(final Object[] args) throws EvaluationException {
    	// Fewer than two arguments ends the call with null, so the start index must be passed even
    	// when it is empty.
    	if ((args == null) || (args.length < 2)) {
    		LOGGER.error("Not enough arguments passed to SubstringArrayOfStrings function.");
    		return null;
    	}
    	// A first argument that is not an Object array, such as a List or null, also yields null,
    	// without logging.
    	if (!(args[0] instanceof Object[])) {
    		return null;
    	}
    	int substringStart = 0;
    	int substringEnd = -1;
		if ((args.length > 1) && (args[1] != null)) {
			String intStr = args[1].toString();
			if (!intStr.trim().equals("")) {
				try {
					// Text such as "2.5" or a value beyond int range throws NumberFormatException,
					// which is logged and leaves the default 0.
					substringStart = new Integer(intStr.trim());
				}
				catch (NumberFormatException ne) {
					LOGGER.error("Cannot convert second parameter to an integer value: " + args[1].toString());
				}
			}
			else
				LOGGER.error("Second parameter is empty, using value 0.");
		}
		if ((args.length > 2) && (args[2] != null)) {
			String intStr = args[2].toString();
			if (!intStr.trim().equals("")) {
				try {
					substringEnd = new Integer(intStr.trim());
				}
				catch (NumberFormatException ne) {
					LOGGER.error("Cannot convert third parameter to an integer value: " + args[2].toString());
				}
			}
			else
				LOGGER.error("Third parameter is empty, using value -1.");
		}
		Object[] objArray = (Object[]) args[0];
		Object[] substringObjArray = new Object[objArray.length];
		for (int i=0;i<objArray.length;i++) {
			Object o = objArray[i];
			String strValue = null;
			// Null elements stay null at the same index in the result.
			if (o != null) {
				strValue = o.toString();
				strValue = substringValue(substringStart, substringEnd, strValue);
			}
			substringObjArray[i] = strValue;
		}
    	return substringObjArray;
    }

	private String substringValue(int substringStart, int substringEnd,
			String strValue) {
		int start = substringStart;
		int end = substringEnd;
		// Indices past the string length are reset, not rejected: for "ABC" with start 5 and end
		// 9, start becomes 0 and end -1, so the value comes back unchanged.
		if (start > strValue.length())
			start = 0;
		if (end > strValue.length())
			end = -1;
		// Only a positive start cuts from the left. "ABCDEF" with start 2 and end 4 gives "CD";
		// start 0 and end 3 gives "ABC"; start 0 with end 0 or negative returns the whole string.
		if (start > 0) {
			if (end < 0)
				strValue = strValue.substring(start);
			else
				strValue = strValue.substring(start, end);
		}
		else {
			if (end > 0)
				strValue = strValue.substring(0, end);
		}
		return strValue;
	}
    
    public int getArgumentCount() {
        return 3;
    }

}
