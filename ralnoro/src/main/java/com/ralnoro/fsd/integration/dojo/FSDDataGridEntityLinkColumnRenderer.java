/*
 * Generates a JavaScript renderer that turns each non-empty grid cell into a link to ViewObject.do
 * for an entity whose id is a type prefix plus a row column. init reads colon-separated arguments:
 * object type, FSD type spec, ssc key, id column, then name=value URL parameters. Values named by
 * bracketed specs are read per row in the browser. Other values are looked up in the UIContext
 * when the script is generated. The click handler calls a redirect function chosen by the current
 * UI definition type, or else navigates the window directly.
 */
package com.ralnoro.fsd.integration.dojo;

import com.ralnoro.solutions.cpb.runtime.UIContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.WordUtils;

class FSDDataGridEntityLinkColumnRenderer extends AbstractFSDDataGridRenderer {

	public static final String RENDERER_ID = "fcs_entityLinkRenderer";

	private String ecmType;
	private String fsdType;
	private String sscKey;
	private String idKey;
	
	private Map<String, String> pairs;

	public FSDDataGridEntityLinkColumnRenderer(String ... args) {
		super(args);
	}

	@Override
	protected void init(String ... args) {
		// The factory only builds this renderer with at least four arguments; fewer would throw
		// ArrayIndexOutOfBoundsException here.
		this.ecmType = args[0].trim();
		this.fsdType = args[1].trim();
		this.sscKey = args[2].trim();
		this.idKey = args[3].trim();

		pairs = new HashMap<String, String>();
		for(int i = 4; i < args.length; i++)
		{
			// Entries such as "a=" or "a=b=c" do not split into exactly two parts and are dropped.
			// A repeated name keeps its last value. HashMap order means parameter order in the URL
			// is not fixed.
			String[] pair = args[i].split("=");
			if(pair.length == 2)
			{
				String nameKey = pair[0];
				String valueKey = pair[1];
				pairs.put(nameKey, valueKey);
			}
		}
	} 

	@Override
	public String getId() {
		return RENDERER_ID;
	}

	/**
	 * For example "CASE" gives "Case.redirect" and "report" gives "Reports.redirect". Any other
	 * type gives null, which makes the link navigate directly.
	 */
	private String createRedirectFunction(String uidef)
	{
		String redirectFunction = null;
		if("case".equalsIgnoreCase(uidef) || "incident".equalsIgnoreCase(uidef) || "party".equalsIgnoreCase(uidef))
		{
			redirectFunction = WordUtils.capitalizeFully(uidef);
		}
		else if("report".equalsIgnoreCase(uidef))
		{
			redirectFunction = "Reports";
		}
		else if("efile".equalsIgnoreCase(uidef))
		{
			redirectFunction = "EFiling";
		}

		if(redirectFunction != null)
			redirectFunction = redirectFunction + ".redirect";
		
		return redirectFunction;
	}

	@Override
	public String getJavaScriptFunction(UIContext uiContext) {
	
		String functionName = getFunctionName(uiContext);
		StringBuilder action = new StringBuilder();
		
		action.append("ViewObject.do");
		action.append("?objectType=").append(this.ecmType);
		action.append("&readOnly=false&popup=false");

		StringBuilder sb = new StringBuilder();
		sb.append("function ").append(functionName).append("(rowData, data, node, options) {\n");

		String uidef = uiContext.getUIDefinitionType().getName();
		String redirectFunction = createRedirectFunction(uidef);

		String sscValue = getValue(uiContext, sscKey);
		StringBuilder parameters = new StringBuilder();
		for(String nameKey : this.pairs.keySet())
		{
			String valueKey = pairs.get(nameKey);
			// Each fragment closes and reopens the JavaScript string literal of the url built
			// below. A pair "caseId=[ID]" becomes "&caseId=' + encodeURIComponent(rowData['ID']) +
			// '". A pair "x='abc'" inserts the literal abc. Any other value goes through getValue,
			// which falls back to the key text itself.
			if(valueKey.startsWith("'") && valueKey.endsWith("'"))
				parameters.append("&" + nameKey + "=' + encodeURIComponent('" + valueKey.substring(1, valueKey.length()-1) + "') + '");
			else if(valueKey.startsWith("[") && valueKey.endsWith("]"))
				parameters.append("&" + nameKey + "=' + encodeURIComponent(rowData['" + valueKey.trim().substring(1, valueKey.length()-1) + "']) + '");
			else
			{
				Object value = getValue(uiContext, valueKey);
				if(value != null)
					parameters.append("&" + nameKey + "=' + encodeURIComponent('" + StringEscapeUtils.escapeJavaScript(value.toString()) + "') + '");
			}
		}

		String fsdPrefix;
		// "[TYPE]" reads the type from the row, and "Alert[CAT]" reads an alert category from the
		// row. In both cases the prefix is computed in the browser by the helper emitted below.
		// Any other spec is resolved and mapped on the server.
		if((this.fsdType.startsWith("[") || this.fsdType.startsWith("Alert[")) && this.fsdType.endsWith("]")) 
		{
			if( this.fsdType.startsWith("Alert[") ) {
				String fsdString  =  "Alert" ;
				String categoryRow = this.fsdType.trim().substring("Alert[".length(),this.fsdType.length()-1);
				fsdPrefix = "' + getFSDPrefix('" + fsdString + "',rowData['" + categoryRow + "'] ) + '";
			} else {
				String fsdString  =  this.fsdType.trim().substring(1,this.fsdType.length()-1);
				fsdPrefix = "' + getFSDPrefix(rowData['" + fsdString + "']) + '";
			}

			// This helper matches the Java getFSDPrefix but also returns "MAL-" for alerts whose
			// category is MANUAL or MAL. It is declared inside the generated function.
			sb.append("function getFSDPrefix(fsdType, category) {\n" +
					"      var fsdTypeU = fsdType.toUpperCase();\t\n" +
					"      if ('ALERT' == fsdTypeU || 'ALT' == fsdTypeU) {\n" +
					"         if ( 'MANUAL' == category || 'MAL' == category ) {\n" +
					"             return 'MAL-';\n" +
					"         }\n" +
					"         else {\n" +
					"              return 'ALT-';\n" +
					"         }\n" +
					"      } else if ('RISKASSESSMENT' == fsdTypeU || 'RISK' == fsdTypeU) {\n" +
					"         return 'RAS-';\n" +
					"      } else if ('ACCOUNT' == fsdTypeU || 'ACC' == fsdTypeU) {\n" +
					"         return 'ACC-';\n" +
					"      } else if ('CUSTOMER' == fsdTypeU || 'PTY' == fsdTypeU) {\n" +
					"         return 'PTY-';\n" +
					"      } else if ('HOUSEHOLD' == fsdTypeU || 'HHD' == fsdTypeU) {\n" +
					"         return 'HHD-';\n" +
					"      } else if ('EXTERNAL' == fsdTypeU || 'EXT' == fsdTypeU) {\n" +
					"         return 'EXT-';\n" +
					"      } else if ('ASSOCIATE' == fsdTypeU || 'ASC' == fsdTypeU) {\n" +
					"         return 'ASC-';\n" +
					"      } else if ('CONDUCTOR' == fsdTypeU || 'CON' == fsdTypeU) {\n" +
					"         return 'CON-';\n" +
					"      } else if ('NOPREFIX' == fsdTypeU || 'NONE' == fsdTypeU) {\n" +
					"         return '';\n" +
					"      } else {\n" +
					"         return '';\n" +
					"      }\n" +
					"   };\n");
		}
		else 
		{
			// When the context has no value for the spec, the spec itself is used, so a literal
			// "ALT" yields "ALT-".
			String fsdString = getValue(uiContext, this.fsdType);
			fsdPrefix = getFSDPrefix(fsdString );
		}

		// Cells with empty or undefined data are left without a link.
		sb.append(" if (typeof(data) !== 'undefined' && data) {\n");
		// fsdPrefix is either a literal such as "ALT-" or a quoted call fragment. With the
		// fragment this becomes '' + getFSDPrefix(rowData['TYPE']) + '' + rowData['ID'].
		sb.append("   var entityId = '" + fsdPrefix + "' + rowData['" + this.idKey + "'];\n");
		sb.append("   var url = '").append(action).append("&id=' + encodeURIComponent(entityId) + '&ssc=' + encodeURIComponent('" + StringEscapeUtils.escapeJavaScript(sscValue) + "') + '").append(parameters).append("';\n");

		String link =
				"   var a = document.createElement('a');\n" +
				"   a.href = '#';\n" +
				"   var callback = function(e) {\n" +
				"      e.stopPropagation(); e.preventDefault();\n" ;
		// The redirect function receives the url, so the UI definition's own navigation handles it
		// instead of a full page load.
		if(redirectFunction != null)
			link += "      " + redirectFunction + "(url);\n";
		else
			link += "      window.location.href = url;\n";
		link +=
				"   };\n" +
						"   a.addEventListener('click', callback, false);\n" +
						"   a.appendChild(document.createTextNode(data));\n" +
						"   node.appendChild(a);\n";
		sb.append(link);

		sb.append(" }\n}");

		return sb.toString();
	}

	/**
	 * Returns the first element for a non-empty list. Returns the key itself when the context
	 * value is null or an empty list.
	 */
	public String getValue(UIContext uiContext, String key)
	{
		Object object = uiContext.getValue(key);
		if(object == null)
			return key;
		if(object instanceof List)
		{
			List<?> collection = (List<?>)object;
			if(collection.size() > 0)
				return collection.get(0).toString();
			return key;
		}
		return object.toString();
	}
}
