/* Stand-in for the platform data grid's column renderer type (the maker's data grid cannot be had). */
package com.ralnoro.solutions.cpb.screendefs;

import com.ralnoro.solutions.cpb.runtime.UIContext;

public interface DataGridColumnRenderer {

    String getFunctionName(UIContext uiContext);

    String getJavaScriptFunction(UIContext uiContext);
}
