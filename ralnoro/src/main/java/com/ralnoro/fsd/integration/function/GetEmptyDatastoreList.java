/*
 * Supplies a new, empty list of String-keyed maps, the shape a datastore holds, so a datastore can
 * be started with no rows.
 */
package com.ralnoro.fsd.integration.function;

import com.ralnoro.solutions.cpb.docs.FunctionDescription;
import com.ralnoro.solutions.cpb.docs.FunctionExample;
import com.ralnoro.solutions.cpb.docs.FunctionExamples;
import com.ralnoro.solutions.cpb.docs.FunctionOwner;
import com.ralnoro.solutions.cpb.expr.function.Function;
import com.ralnoro.solutions.cpb.runtime.EvaluationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Returns an empty ListMap for datastore uses.
 * 
 */
//doc
@FunctionOwner("owner_a")
@FunctionDescription("Creates an empty ListMap for use in cases when needing to initialize a datastore to an empty value")
@FunctionExamples( {
	@FunctionExample( description = "create an empty List Map for use to initialize a datastore.",
			code = "<set name=\"TEMP.AA_ALERTS_EXPRESSION\" value=\"'C_GetEmptyDatastoreList()'\"/>\n" +
					"<datastore data=\"C_EVAL(TEMP.AA_ALERTS_EXPRESSION)\" id=\"all_alerts_store\"/>")
})
// -------end doc------
public class GetEmptyDatastoreList  extends Function {
	private static final Logger LOGGER = Logger.getLogger(GetEmptyDatastoreList.class);

	@Override
	public List<Map<String, Object>> evaluate(Object[] args)
			throws EvaluationException {

		// Arguments are ignored, and each call builds its own mutable ArrayList, so rows added
		// through one caller's list do not show up in another's.
		return new ArrayList<Map<String, Object>>();
	}

	// Reports no arguments, matching the call form C_GetEmptyDatastoreList() shown in the example.
	public int getArgumentCount() {
		return 0;
	}	
}
