/*
 * Reports that no file exists at a DAV path, building its text on demand from a localized bundle
 * pattern filled with that path.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.fsd.shared.services.content.i18n.ContentResources;
import com.ralnoro.services.webdav.DAVException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class DAVNoSuchFileException extends DAVException implements LocalizableDAVException 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Kept so the message can be rebuilt in whatever locale each caller asks for.
     */
    private final DAVResourcePath davResourcePath;


    public DAVNoSuchFileException(DAVResourcePath davResourcePath) 
    {
        this.davResourcePath = davResourcePath;
    }

    @Override
    public String getLocalizedMessage(Locale locale, ContentUserNameResolver userNameResolver) 
    {
        // Looks up the pattern for the given locale and fills argument {0} with the full path; the
        // name resolver is not used, and a missing key throws MissingResourceException.
        ResourceBundle bundle = ContentResources.getBundle(locale);
        Object[] args = new Object[] {davResourcePath.getFullPath()};
        String pattern = bundle.getString("contentManagement.error.fileDoesNotExist.fmt.txt");
        return MessageFormat.format(pattern, args);
    }

    @Override
    public String getMessage() 
    {
        // Default implementation generate the message for default locale
        return getLocalizedMessage(Locale.getDefault(), ContentUserNameResolver.DEFAULT);
    }
}
