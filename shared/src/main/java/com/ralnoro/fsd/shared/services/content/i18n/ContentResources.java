/*
 * Loads the content message bundle for a locale from one fixed base name, with lookup and fallback
 * left to ResourceBundle.getBundle.
 */
package com.ralnoro.fsd.shared.services.content.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Wraps/manages the {@link ResourceBundle} for the content resources.
 */
public class ContentResources {

private static final String BASE_NAME = "com.ralnoro.fsd.shared.services.content.i18n.ContentResources";

public static ResourceBundle getBundle(Locale locale) {
	return ResourceBundle.getBundle(BASE_NAME, locale);
}

}
