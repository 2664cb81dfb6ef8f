package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.fsd.shared.services.content.i18n.ContentResources;
import com.ralnoro.fsd.shared.util.DateTimeUtil;
import com.ralnoro.services.webdav.DAVException;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Indicates that the {@link DAVResource} has already been modified by another user since it was checked out(or, in the case of a new resource,
 * since the user checked for the existence of the resource).
 *
 *
 */
public class DAVResourceConcurrentModificationException
    extends DAVException
    implements LocalizableDAVException
{
    private static final long serialVersionUID = 1L;

    /**
     * The {@link DAVResourcePath} of the modified resource.
     */
    private final DAVResourcePath davResourcePath;

    /**
     * The user id of the user who updated the resource while it was checked out.
     */
    private final String lastModifiedByUserId;

    /**
     * The date of the update made while the resource was checked out.
     * <br>
     * If this is unknown/can't be determined, this will be {@code null}.
     */
    private final Date lastModifiedDate;

    /**
     * The version number of the resource being updated. This can be {@code 0} if the target
     * resource didn't exist in the first place.
     */
    private final int versionNumberBeingUpdated;

    /**
     * The actual latest version number of the resource.
     */
    private final int latestVersionNumber;

    /**
     * Pass 0 for versionNumberBeingUpdated when the resource did not exist before. That value
     * selects the "target exists" message.
     */
    public DAVResourceConcurrentModificationException(DAVResourcePath davResourcePath, String lastModifiedByUserId, Date lastModifiedDate,
                                                      int versionNumberBeingUpdated, int latestVersionNumber)
    {
        this.davResourcePath = davResourcePath;
        this.lastModifiedByUserId = lastModifiedByUserId;
        this.lastModifiedDate = lastModifiedDate;
        this.versionNumberBeingUpdated = versionNumberBeingUpdated;
        this.latestVersionNumber = latestVersionNumber;
    }


    @Override
    public String getLocalizedMessage(Locale locale, ContentUserNameResolver userNameResolver) {
        ResourceBundle bundle = ContentResources.getBundle(locale);
        Object[] args;
        String pattern;
        // Checks the version first, so a zero version ignores the user and the date even when they
        // are set.
        if (this.versionNumberBeingUpdated == 0) {
            // The file didn't exist in the first place
            args = new Object[] { this.davResourcePath.getFileName() };
            pattern = bundle.getString("contentManagement.error.newFileTargetExists.fmt.txt");
        }
        else if (this.lastModifiedDate == null) {
            args = new Object[] { this.davResourcePath.getFileName(), userNameResolver.getUserName(this.lastModifiedByUserId, locale) };
            pattern = bundle.getString("contentManagement.error.resourceModifiedAlreadyWithoutDate.fmt.txt");
        }
        else {
            args = new Object[] { this.davResourcePath.getFileName(), userNameResolver.getUserName(this.lastModifiedByUserId, locale),
                                  DateTimeUtil.formatShortDate(this.lastModifiedDate, locale) };
            pattern = bundle.getString("contentManagement.error.resourceModifiedAlreadyWithDate.fmt.txt");
        }
        // The patterns are MessageFormat patterns: the file name is {0}, the user is {1} and the
        // date is {2}.
        return MessageFormat.format(pattern, args);
    }

    @Override
    public String getMessage() {
        // Uses the default JVM locale and the default name resolver, so the text matches what
        // getLocalizedMessage gives for those inputs.
        return this.getLocalizedMessage(Locale.getDefault(), ContentUserNameResolver.DEFAULT);
    }

    public int getVersionNumberBeingUpdated() {
        return this.versionNumberBeingUpdated;
    }

    public int getLatestVersionNumber() {
        return this.latestVersionNumber;
    }
}
