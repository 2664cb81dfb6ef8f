package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

/**
 * Takes a UTC String date and ensures that Timezone is properly formatted for 
 * ISO date representation.  SimpleDateFormat generates a format for timezones that does not conform to ISO standard.
 * 
 * <p>Add the following stanza to all uip files that require use of this function:</p> 
 * 
   <pre>
   &lt;expression-function-library&gt;
       &lt;expression-function-class className="com.ralnoro.fsd.integration.function.ConvertUTCDateStringToIsoFormat"/&gt;
   &lt;/expression-function-library&gt;   
   </pre>
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription(" Takes a UTC Datestring (containing a timezone) and ensures that Timezone is properly formatted for ISO date representation.\n"+
" * Namely, ISO format expects timezone in format of \"-04:00\" (note the colon) rather than \"-0400\" format,\n"+
" * which is what {@link java.text.SimpleDateFormat} generates")
@FunctionArguments( {
	@FunctionArgument(name = "dateString", type = "String", description = "a String representation of a Date object")
})
// -------end doc------
public class ConvertUTCDateStringToIsoFormat extends Function {

	// Returns null unless exactly one argument is passed; a value that is not a String is returned
	// as is.
	@Override
	public Object evaluate(Object[] args)
			throws EvaluationException {

		if (args == null || args.length != 1 ) {
			return null;  
		}

		if ((args[0] instanceof String) == false) {
			return args[0];
		}

		// get the date string
		String dateString = (String) args[0];
		// check for colon in the -0400, +0230 formatted timezone 
		if ( dateString.length() > 3 && dateString.lastIndexOf(':') != ( dateString.length() - 3 ) && !dateString.endsWith("Z") ) {
			// insert colon in timezone string.
			dateString = dateString.substring(0, dateString.length()-2) + ':' + dateString.substring(dateString.length()-2);
		}
		// A colon is inserted before the last two characters unless a colon already sits exactly
		// three characters from the end or the zone is the designator "Z".
		// "2020-01-01T10:00:00-0400" becomes "...-04:00"; "2020-01-01T10:00:00Z" is kept as is.
		return dateString;
	}

	public int getArgumentCount() {
		return 1;
	}
}
