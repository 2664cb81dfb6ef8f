package com.ralnoro.fsd.shared.services.content;

import java.util.Locale;

/**
 * Interface for exceptions which provide localized versions of their messages.
 * 
 */
public interface LocalizableDAVException {
	/**
	 * Get a localized version of this exception's message.
	 * 
	 * @param locale the user's locale
	 * @param userNameResolver the user name resolver
	 * @return the localized message
	 */
	public String getLocalizedMessage(Locale locale, ContentUserNameResolver userNameResolver);
}
