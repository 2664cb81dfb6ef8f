/*
 * Base class for data-grid column renderers that each emit a named JavaScript cell-rendering
 * function. The constructor keeps the raw arguments and hands them to the subclass's init hook.
 * getFunctionName builds the JavaScript function name from the renderer id and those arguments.
 * getFSDPrefix maps an entity type to the prefix placed in front of entity ids.
 */
package com.ralnoro.fsd.integration.dojo;

import com.ralnoro.solutions.cpb.runtime.UIContext;
import com.ralnoro.solutions.cpb.screendefs.DataGridColumnRenderer;

public abstract class AbstractFSDDataGridRenderer implements DataGridColumnRenderer {

	final String[] args;

	public AbstractFSDDataGridRenderer(String ... args) {
		this.args = args;
		// init runs inside the superclass constructor, before subclass field initializers, so a
		// subclass field given a value at its declaration would overwrite what init set.
		init(args);
	} 

	protected String[] getArgs() {
		return args;
	}
	
	protected abstract void init(String ... args); 

	/**
	 * 
	 * @return a unique identifier for the type of renderer that shall be returned 
	 * from {@link com.ralnoro.solutions.cpb.web.datagrid.DataGridColumnRendererFactory#getRendererId()}
	 */
	public abstract String getId(); 

	public String getFunctionName(UIContext uiContext)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getId());
		for(String arg : args)
			sb.append("_").append(arg);
		// For example, id "fcs_genericLinkRenderer" with arguments "Case" and "id=ID" gives
		// "fcs_genericLinkRenderer_Case_id_ID". Columns with identical arguments get the same
		// name.
		return sb.toString().replaceAll("[^_$A-Za-z0-9]", "_");
	}

	// Maps an FSD entity type (long or short name) to its id prefix; unknown types get no prefix.
	protected String getFSDPrefix(String fsdType) {
		String fsdPrefix;
		// Matching ignores case, and a null type matches nothing, so it yields "".
		if ("Alert".equalsIgnoreCase( fsdType ) || "ALT".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "ALT-";
		}
		else if ("RiskAssessment".equalsIgnoreCase( fsdType ) || "RISK".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "RAS-";
		}
		else if ("Account".equalsIgnoreCase( fsdType ) || "ACC".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "ACC-";
		}
		else if ("Customer".equalsIgnoreCase( fsdType ) || "PTY".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "PTY-";
		}
		else if ("Household".equalsIgnoreCase( fsdType ) || "HHD".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "HHD-";
		}
		else if ("External".equalsIgnoreCase( fsdType ) || "EXT".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "EXT-";
		}
		else if ("Associate".equalsIgnoreCase( fsdType ) || "ASC".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "ASC-";
		}
		else if ("Conductor".equalsIgnoreCase( fsdType ) || "CON".equalsIgnoreCase( fsdType) )
		{
			fsdPrefix = "CON-";
		}
		else
			fsdPrefix = "";
		
		return fsdPrefix;
	}
}
