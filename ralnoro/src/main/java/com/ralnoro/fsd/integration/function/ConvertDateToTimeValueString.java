package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import java.util.Date;

/**
 * Utility function for conversion of a date to its time value string.
 * 
 * <p>Add the following stanza to all uip files that require use of this function:</p> 
 * 
   <pre>
   &lt;expression-function-library&gt;
       &lt;expression-function-class className="com.ralnoro.fsd.integration.function.ConvertDateToTimeValueString"/&gt;
   &lt;/expression-function-library&gt;   
   </pre>
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Takes a Date object and returns a string representation of the date's getTime().")
@FunctionArguments( {
	@FunctionArgument(name = "date", type = "Date", description = "a Date object")
})
// -------end doc------
public class ConvertDateToTimeValueString extends Function {

	// With anything other than exactly one argument this returns null. A value that is not a Date
	// is returned as is, without conversion.
	@Override
	public Object evaluate(Object[] args)
			throws EvaluationException {

		if (args == null || args.length != 1 ) {
			return null;  
		}

		if ((args[0] instanceof Date) == false) {
			return args[0];
		}

		// convert date to the string of its time value
		long timeValue = ((Date) args[0]).getTime();
		// The number is milliseconds since the epoch in decimal, for example "1000" for a Date one
		// second after it.
		return Long.toString(timeValue);
	}

	public int getArgumentCount() {
		return 1;
	}
}
