package com.ralnoro.fsd.integration.dojo;

import com.ralnoro.solutions.cpb.screendefs.DataGridColumnRenderer;
import com.ralnoro.solutions.cpb.web.datagrid.DataGridColumnRendererFactory;

import org.springframework.stereotype.Component;

/**
 * DataGridColumnRendererFactory that provides a renderer to add an entity link on a datagrid
 * along with the option of passing in data or arguments
 */
@Component
public class FSDDataGridEntityLinkColumnRendererFactory implements
		DataGridColumnRendererFactory {

	@Override
	public String getRendererId() {
		return FSDDataGridEntityLinkColumnRenderer.RENDERER_ID;
	}

	@Override
	public DataGridColumnRenderer createColumnRenderer(String id,
			String gridName, String colName, String args) {

		// Args are colon-separated: ecmType:fsdType:sscKey:idKey, then optional name=value pairs.
		String[] params = args.split(":");
		// At least four parts are needed for init; otherwise, or when the id differs, null tells
		// the caller this factory does not apply.
		if(id.equals(getRendererId()) && params.length >= 4)
			return new FSDDataGridEntityLinkColumnRenderer(params);
		return null;
	}

}
