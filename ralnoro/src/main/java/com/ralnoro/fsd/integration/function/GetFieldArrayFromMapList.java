/*
 * Pulls one field out of every map in a list of maps and returns those values as an array in list
 * order. The array has one slot per list entry, so positions line up with the source rows.
 */
package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionArgument;
import com.ralnoro.solutions.cpb.docs.FunctionArguments;
import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility function for converting a MapList of objects into an array containing the values of a specified field name.
 * 
 * 
 * 
   <expression-function-library>
       <expression-function-class className="com.ralnoro.fsd.integration.function.GetFieldArrayFromMapList"/>
   </expression-function-library>   
 * 
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Takes a MapList and a specified property, and creates a list containing only the values of the specified property.")
@FunctionArguments( {
	@FunctionArgument(name = "entitiesMapList", type = "List<Map>", description = "an Entities MapList."),
	@FunctionArgument(name = "fieldName", type ="String", description = "name of a field in the entity maplist; the value for " +
			"this field will be retrieved from each maplist and returned as an array of just these values.")
})
// -------end doc------
public class GetFieldArrayFromMapList extends Function {
	private static final Logger LOGGER = Logger.getLogger(GetFieldArrayFromMapList.class);

	@Override
	public Object[] evaluate(Object[] args)

			throws EvaluationException {

		// Fewer than two arguments are logged and give null.
		if (args == null || args.length < 2 ) {
			LOGGER.error("Not enough arguments passed to GetFieldArrayFromMapList function.");
			return null;  
		}

		// A first argument that is not a List gives null without logging.
		if ((args[0] instanceof List) == false) {
			return null;
		}

		// The field name is used as the map key exactly as given; it is not trimmed.
		String fieldName = (String)args[1];
		// MapList retrieved from args
		List<Map<String, Object>> entitiesMapList = (List<Map<String,Object>>)args[0];
		// create list of the right length
		Object[] objArray = new Object[entitiesMapList.size()];

		for( int i = 0; i < entitiesMapList.size(); i++ ) {
			Map<String, Object> stringObjectMap = entitiesMapList.get( i );
		    // Null entries and maps without the key both leave null in that slot. For [{id=1},
		    // null, {name=x}] and field "id", the result is [1, null, null].
		    if( stringObjectMap != null ) {
		    	objArray[i] = stringObjectMap.get( fieldName );
		    }
		}
		return objArray;
	}

	public int getArgumentCount() {
		return 2;
	}	
}
