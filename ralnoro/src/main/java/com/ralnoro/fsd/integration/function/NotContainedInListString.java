/*
 * Splits two comma-separated strings and returns, in their original order, the items of the first
 * that do not appear in the second. Items are compared as exact strings through List.contains.
 */
package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Takes two comma separated List strings and returns a List of the values in the first string not contained in the second string,
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Takes two comma-separated strings, and returns a List of the values in ListString1 that are not contained in ListString2.")
@FunctionArguments( {
	@FunctionArgument(name = "ListString1", type = "String", description = "Comma-separated string containing values to check if exist in ListString2"),
	@FunctionArgument(name = "ListString2", type = "String", description = "Comma-separated string containing values used by ListString1")
})
// -------end doc------
public class NotContainedInListString extends Function {
	private static final Logger LOGGER = Logger.getLogger(NotContainedInListString.class);

	@Override
	public List<String> evaluate(Object[] args)
			throws EvaluationException {

		if (args == null || args.length < 2 ) {
			LOGGER.error("Not enough arguments passed to ListToString function. List parameter required.");
			return null;  
		}

		// Both arguments must already be Strings; anything else, including null, gives null.
		if ((args[0] instanceof String) == false || (args[1] instanceof String) == false) {
			return null;
		}
		String strList1 = (String)args[0];
		// String.split keeps leading and inner empty items but drops trailing ones, and nothing is
		// trimmed, so "a, b" yields "a" and " b"; the comparison is therefore space- and
		// case-sensitive.
		String[] strings1 = strList1.split(",");		
		List<String> list1 = Arrays.asList(strings1);

		String strList2 = (String)args[1];
		String[] strings2 = strList2.split(",");		
		List<String> list2 = Arrays.asList(strings2);


		List<String> notContainedInList = new ArrayList<String>();		
		for( String value : list1 ) {			
			// Duplicates in the first list are kept each time they miss: "a,b,c,a" against "b"
			// gives [a, c, a]. An empty first string gives [""] unless the second also has an
			// empty item.
			if( list2.contains(value) == false ) {
				notContainedInList.add(value);
			}
		}
		
		return notContainedInList;
	}

	// Cuts strValue by start and end after resetting a start past the length to 0 and an end past
	// it to -1; for "abcdef", (2,4) gives "cd" and (0,3) gives "abc".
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

	// Two arguments: the list to check and the list to check against.
	public int getArgumentCount() {
		return 2;
	}	
}
