/*
 * Generates a JavaScript renderer that replaces each cell's content with a plain link to
 * CPBGenericViewer.do for a fixed UI definition. Arguments are the UI definition name, an FSD
 * type, then name=value URL parameters. The value of the pair at argument index 2 names the row
 * column holding the entity id. The server-side getFSDPrefix is applied once to that id, and other
 * values are literals or UIContext lookups.
 */
package com.ralnoro.fsd.integration.dojo;

import com.ralnoro.solutions.cpb.runtime.UIContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

class FSDDataGridGenericLinkColumnRenderer extends AbstractFSDDataGridRenderer {

	public static final String RENDERER_ID = "fcs_genericLinkRenderer";
	
	private String uiDefinitionName;
	private String fsdType;
	private String idKey;
	private Map<String, String> pairs;
	
	public FSDDataGridGenericLinkColumnRenderer(String ... args) {
		super(args);
	}

	@Override
	protected void init(String ... args) {
		pairs = new HashMap<String, String>();
		this.uiDefinitionName = args[0];
		this.fsdType = args[1];
		
		for(int i = 2; i < args.length; i++)
		{
			String[] pair = args[i].split("=");
			// If argument 2 is not a valid pair, idKey stays null, and no parameter receives the
			// prefix.
			if(pair.length == 2)
			{
				String nameKey = pair[0];
				String valueKey = pair[1];
				pairs.put(nameKey, valueKey);
				
				// the first name=value pair carries the entity id
				if(i == 2)
					this.idKey = valueKey;
			}
		}
	} 

	@Override
	public String getId() {
		return RENDERER_ID;
	}

	@Override
	public String getJavaScriptFunction(UIContext uiContext) {
	
		String functionName = getFunctionName(uiContext);
		
		StringBuilder sb = new StringBuilder();
		sb.append("function ").append(functionName).append("(rowData, data, node, options) {\n");

		StringBuilder parameters = new StringBuilder();

		for(String nameKey : this.pairs.keySet())
		{
			// Uses the same character substitution as function names, so the key can serve as a
			// JavaScript variable name.
			String variable = nameKey.replaceAll("[^_$A-Za-z0-9]", "_");
			
			String valueKey = pairs.get(nameKey);
			// For example "id=ENTITY_ID" with type "ALT" emits var id = 'ALT-' +
			// rowData['ENTITY_ID'] and appends "&id=" with that variable encoded. Any later pair
			// naming the same column is treated the same way.
			if(valueKey.equals(this.idKey))
			{
				sb.append("   var " + variable + " = '" + getFSDPrefix(this.fsdType) + "' + rowData['" + valueKey + "'];\n");
				parameters.append("&" + nameKey + "=' + encodeURIComponent(" + variable + ") + '");
			}
			else if(valueKey.startsWith("'") && valueKey.endsWith("'"))
			{
				parameters.append("&" + nameKey + "=' + encodeURIComponent('" + valueKey.substring(1, valueKey.length()-1) + "') + '");
			}
			else
			{
				Object value = uiContext.getValue(valueKey);
				if(value != null)
					parameters.append("&" + nameKey + "=' + encodeURIComponent('" + StringEscapeUtils.escapeJavaScript(value.toString()) + "') + '");
			}
		}
	
		sb.append("   var url = 'CPBGenericViewer.do?uiDefinitionName=" + this.uiDefinitionName).append(parameters).append("';\n");
		
		// link text is added as a text node so cell data is never parsed as HTML
		sb.append("   var a = document.createElement('a');\n");
		sb.append("   a.href = url;\n");
		sb.append("   a.appendChild(document.createTextNode(data));\n");
		// Existing cell content is cleared so the link is the only child.
		sb.append("   node.innerHTML = '';\n");
		sb.append("   node.appendChild(a);\n");
		
		sb.append("}");

		return sb.toString();
	}
}
