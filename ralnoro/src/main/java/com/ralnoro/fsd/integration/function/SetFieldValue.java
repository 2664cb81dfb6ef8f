/*
 * Writes a value to a named field through the evaluation's UIContext and returns the Boolean that
 * the context reports for the write.
 */
package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionExample;
import com.ralnoro.solutions.cpb.docs.FunctionExamples;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;
import com.ralnoro.solutions.cpb.runtime.UIContext;

import org.apache.log4j.Logger;

/**
 * Sets the value of a table field. 
 * 
 */
//doc
@FunctionOwner("owner_b")
@FunctionDescription("Sets the value of a filed. Returns true if the new value is different than the existing value, false otherwise.")
@FunctionArguments( {
	@FunctionArgument(name = "fieldName", type = "String", description = "specifies the name of the field."),
	@FunctionArgument(name = "value", type = "String", description = "specifies the value for the field. Could be a String, ArrayList or null")
})
@FunctionExamples( {
	@FunctionExample( description = "Populating a table column with values from a reference table.",
			code = "<call if=\"!TEMP.INIT_FLG\" function=\"SetFieldValue('X_ITEM_LIST.ITEM_NAME', \n" +
                   "                                      GetValueList('RT_ITEM_LIST'))\"/> ")
})
// -------end doc------
public class SetFieldValue extends Function {
	private static final Logger LOGGER = Logger.getLogger(SetFieldValue.class);

	@Override
	public Boolean evaluate(Object[] args)

			throws EvaluationException {

		if (args == null || args.length < 2 ) {
			LOGGER.error("Not enough arguments passed to SetFieldValue function. Field name and value are required.");
			// Too few arguments are logged and give false, so callers cannot tell this from the
			// context returning false.
			return false;  
		}
		UIContext uiCtx = getContext();

		// The field name is taken from the argument's text, for example 'X_ITEM_LIST.ITEM_NAME'.
		String fieldName = args[0].toString();	
		// The value is passed on unchanged, whatever its type, including null or a list.
		Object fieldValue = args[1];	
			
		// No check is made on the field name here; whether the field exists and how the value is
		// stored are left to setValue.
		return  uiCtx.setValue(fieldName, fieldValue );
	}

	public int getArgumentCount() {
		return 2;
	}	
}
