/*
 * Declares the locale, resource bundle, application URL and user id that a request exposes.
 */
package com.ralnoro.fsd.shared;

import java.util.Locale;
import java.util.ResourceBundle;

public interface RequestContext {

   Locale getLocale();

   ResourceBundle getResourceBundle();

   String getApplicationURL();

   String getUserId();

}
