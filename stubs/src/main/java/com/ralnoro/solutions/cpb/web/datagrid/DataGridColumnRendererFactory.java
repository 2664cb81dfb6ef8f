/*
 * Stand-in for the platform data grid's renderer factory type (the maker's data grid cannot be had).
 * The grid finds factories as Spring components and asks the one whose id matches for a renderer.
 */
package com.ralnoro.solutions.cpb.web.datagrid;

import com.ralnoro.solutions.cpb.screendefs.DataGridColumnRenderer;

public interface DataGridColumnRendererFactory {

    String getRendererId();

    DataGridColumnRenderer createColumnRenderer(String id, String gridName, String colName, String args);
}
