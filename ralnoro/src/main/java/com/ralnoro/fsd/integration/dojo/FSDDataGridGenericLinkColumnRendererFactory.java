/*
 * Spring component that creates the generic-link renderer when asked for its renderer id, passing
 * it the colon-split argument string.
 */
package com.ralnoro.fsd.integration.dojo;

import com.ralnoro.solutions.cpb.screendefs.DataGridColumnRenderer;
import com.ralnoro.solutions.cpb.web.datagrid.DataGridColumnRendererFactory;

import org.springframework.stereotype.Component;

@Component
public class FSDDataGridGenericLinkColumnRendererFactory implements
		DataGridColumnRendererFactory {

	@Override
	public String getRendererId() {
		return FSDDataGridGenericLinkColumnRenderer.RENDERER_ID;
	}

	@Override
	public DataGridColumnRenderer createColumnRenderer(String id,
			String gridName, String colName, String args) {

		String[] params = args.split(":");
		// Needs at least three parts, the UI definition name, the type and one name=value pair.
		// Otherwise, or for any other id, the result is null.
		if(id.equals(getRendererId()) && params.length > 2)
			return new FSDDataGridGenericLinkColumnRenderer(params);
		return null;
	}

}
