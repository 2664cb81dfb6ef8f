/*
 * Renders the TABLE stored under the model key "TABLE" as a text document of read-only field
 * definitions. renderMergedOutputModel builds the whole text with getTable before writing, so the
 * content length can be set first. getTable walks the UIDATA list in order and emits at most one
 * element per entry.
 */
package com.ralnoro.fsd.integration.spring;

import com.ralnoro.fsd.integration.jaxb.TABLE;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.view.AbstractView;

public class MappingFieldView extends AbstractView {

	private final Logger log = Logger.getLogger(MappingFieldView.class);

	private static final String CONTENT_TYPE = "application/field";

	public MappingFieldView() {
		setContentType(CONTENT_TYPE);
	}

	@Override
	protected void renderMergedOutputModel(Map<String, Object> map,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Object table = map.get("TABLE");
		// Any other model value, or none at all, gives an empty body of length 0, and nothing is
		// written.
		String output = (table instanceof TABLE) ? getTable((TABLE) table) : "";
		response.setContentType(CONTENT_TYPE);
		response.setContentLength(output.length());
		if (log.isDebugEnabled()) {
			log.debug("Content-Type: " + CONTENT_TYPE);
			log.debug("Content-Length: " + output.length());
		}
		if ((table != null) && (table instanceof TABLE))
			response.getWriter().write(output);
	}

	public String getTable(TABLE table) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<fields>\n");
		for (TABLE.UIDATA data : table.getUIDATA()) {
			// An entry with row 1 stands for a whole table column and becomes one
			// GenericEntityTable component that references its field name. Entries with any other
			// row number produce nothing, so only row 1 of each column is rendered.
			if ((data.getRowNo() != null) && (data.getRowNo().intValue() == 1)) {
				buffer.append(" <field type=\"component\" component-name=\"GenericEntityTable\" readonly=\"true\">\n");
				buffer.append("    <label>" + data.getLabel() + "</label>\n");
				buffer.append("    <param name=\"objectName\" value=\"'PARTY'\"/>\n");
				buffer.append("    <param name=\"tableName\" value=\"'TEMP'\"/>\n");
				buffer.append("    <param name=\"field\" value=\"'" + data.getFieldNm() + "'\"/>\n");
				buffer.append("  </field>\n");
			}
			else if (data.getRowNo() == null) {
				if (data.getStringValue() != null) {
					buffer.append("  <field name=\"" + data.getFieldNm() + "\" type=\"string\" readonly=\"true\">\n");
					buffer.append("    <label>" + data.getLabel() + "</label>\n");
					buffer.append("  </field>\n");
				}
				else if (data.getDatetimeValue() != null) {
					buffer.append("  <field name=\"" + data.getFieldNm() + "\" type=\"date\" readonly=\"true\">\n");
					buffer.append("    <label>" + data.getLabel() + "</label>\n");
					buffer.append("  </field>\n");
				}
				else if (data.getNumericValue() != null) {
					buffer.append("  <field name=\"" + data.getFieldNm() + "\" type=\"number\" readonly=\"true\">\n");
					buffer.append("    <label>" + data.getLabel() + "</label>\n");
					buffer.append("  </field>\n");
				}
			}
		}
		buffer.append("</fields>");
		return buffer.toString();
	}

}
