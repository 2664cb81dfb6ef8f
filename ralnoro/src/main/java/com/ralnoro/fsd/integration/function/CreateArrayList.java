/*
 * Builds a list that repeats one string a given number of times. evaluate reads the size from the
 * first argument's text and the value from the second argument's text, then adds that value once
 * per position.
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

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Creates an ArrayList of the specified size and  each element initialized by the second argument.
 * 
 * 
 * 
   <expression-function-library>
       <expression-function-class className="com.ralnoro.fsd.integration.function.CreateArrayList"/>
   </expression-function-library>   
 * 
 * 
 */
//doc
@FunctionOwner("owner_b")
@FunctionDescription("Creates ArrayList of size specified by the first argument and  each element initialized by the second argument.")
@FunctionArguments( {
	@FunctionArgument(name = "arraySize", type = "Integer", description = "specifies the size of the ArrayList."),
	@FunctionArgument(name = "intialValue", type = "String", description = "initial value for array elements.")
})
@FunctionExamples( {
	@FunctionExample( description = "create an ArrayList of specified size and intialize it with intial values.",
			code = "<set-value   name=\"X_PARTY_GEN_TABLE.STATUS\"  value=\"CreateArrayList(10, 'Active')\"/>")
})
// -------end doc------
public class CreateArrayList extends Function {
	private static final Logger LOGGER = Logger.getLogger(CreateArrayList.class);

	@Override
	public ArrayList<String> evaluate(Object[] args)

			throws EvaluationException {

		// Fewer than two arguments are logged and give null rather than an empty list.
		if (args == null || args.length < 2 ) {
			LOGGER.error("Not enough arguments passed to CreateArrayList function. Size and initial value required.");
			return null;  
		}
		
		String strSize = args[0].toString();
		// Every element is this one string, so a number such as 5 given as the second argument
		// becomes "5".
		String value  = args[1].toString();

		int size = 0;	
			
		if( strSize != null) {
			if(!strSize.trim().equals("")) {
				try {
					// Leading and trailing spaces are trimmed first; text that is not an integer,
					// such as "ten" or "2.5", is logged and leaves size at 0, which yields an
					// empty list.
					size = new Integer( strSize.trim() );
				}
				catch( NumberFormatException ne ) {
					LOGGER.error("Cannot convert first parameter to an integer value: "+ args[0].toString());
				}
			}
			else {
				LOGGER.error("First parameter is empty, using value 0.");				
			}
		}
		
		ArrayList<String> values = new ArrayList<String>(size);		
		if( size > 0) {
			// Counting from 1 to size adds exactly size copies: CreateArrayList(3, 'Active') gives
			// [Active, Active, Active], all the same String instance.
			for(int i = 1; i <= size; i++) {
				values.add(value);
			}			
		}

		return values;
	}

	public int getArgumentCount() {
		return 2;
	}	
}
