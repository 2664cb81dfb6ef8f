/*
 * Signals that another user holds a lock on a resource, and builds a localized message from a
 * bundle pattern filled with the resource's file name and the lock holder's display name.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.fsd.shared.services.content.i18n.ContentResources;
import com.ralnoro.services.webdav.DAVException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Indicates that the {@link DAVResource} has been locked by another user.
 *
 *
 */
public class DAVResourceLockedException
    extends DAVException
    implements LocalizableDAVException
{
    private static final long serialVersionUID = 1L;

    /**
     * The {@link DAVResourcePath} of the locked resource.
     */
    private final DAVResourcePath davResourcePath;

    /**
     * The user id of the lock holder.
     */
    private final String lockHolderUserId;

    public DAVResourceLockedException(DAVResourcePath davResourcePath, String lockHolderUserId) {
        this.davResourcePath = davResourcePath;
        this.lockHolderUserId = lockHolderUserId;
    }

    @Override
    public String getLocalizedMessage(Locale locale, ContentUserNameResolver userNameResolver) {
        ResourceBundle bundle = ContentResources.getBundle(locale);

        // Argument {0} is the file name, which is null for a directory path. Argument {1} is the
        // name the resolver gives for the lock holder in the requested locale.
        Object[] args = new Object[] { this.davResourcePath.getFileName(), userNameResolver.getUserName(this.lockHolderUserId, locale) };
        String pattern = bundle.getString("contentManagement.error.resourceLocked.fmt.txt");
        return MessageFormat.format(pattern, args);
    }

    @Override
    public String getMessage() {
        // Uses the JVM default locale and the default name resolver, so this message depends on
        // the host's locale settings.
        return this.getLocalizedMessage(Locale.getDefault(), ContentUserNameResolver.DEFAULT);
    }
}
