package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.fsd.shared.services.content.i18n.ContentResources;
import com.ralnoro.services.webdav.DAVException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Exception thrown when attempting to move or rename a file where a file with the same name already exists in the
 * target folder.
 */
public class DAVTargetFileAlreadyExistsException extends DAVException implements LocalizableDAVException {
	private static final long serialVersionUID = 1L;

	/** Original file name or path. Null if this is a new file. */
	private final DAVResourcePath originalDAVResourcePath;
	/** New file name or path. */
	private final DAVResourcePath newDAVResourcePath;
	/** Is this exception due to a deleted file being present in the target folder? */
	private final boolean targetFileDeleted;

	/**
	 * The original path may be null for a new file, but the new path is dereferenced in every
	 * branch of getLocalizedMessage, so it must not be null.
	 */
	public DAVTargetFileAlreadyExistsException(final DAVResourcePath originalDAVResourcePath,
			final DAVResourcePath newDAVResourcePath, final boolean targetFileDeleted) {
		this.originalDAVResourcePath = originalDAVResourcePath;
		this.newDAVResourcePath = newDAVResourcePath;
		this.targetFileDeleted = targetFileDeleted;
	}

	/**
	 * @see LocalizableDAVException#getLocalizedMessage(java.util.Locale, ContentUserNameResolver)
	 */
	public String getLocalizedMessage(final Locale locale, final ContentUserNameResolver userNameResolver) {
		final ResourceBundle bundle = ContentResources.getBundle(locale);
		// Four message keys cover the cross product of deleted versus live target and new versus
		// renamed file; new-file messages take one argument, rename messages take two.
		if (targetFileDeleted) {
			if (originalDAVResourcePath == null) {
				final Object[] args = { newDAVResourcePath.getFileName() };
				final String pattern = bundle.getString("contentManagement.error.newFileTargetExistsAsDeleted.fmt.txt");
				return MessageFormat.format(pattern, args);
			}
			final Object[] args = { originalDAVResourcePath.getFileName(), newDAVResourcePath.getFileName() };
			final String pattern = bundle.getString("contentManagement.error.renamedFileTargetExistsAsDeleted.fmt.txt");
			return MessageFormat.format(pattern, args);
		}
		if (originalDAVResourcePath == null) {
			final Object[] args = { newDAVResourcePath.getFileName() };
			final String pattern = bundle.getString("contentManagement.error.newFileTargetExists.fmt.txt");
			return MessageFormat.format(pattern, args);
		}
		final Object[] args = { originalDAVResourcePath.getFileName(), newDAVResourcePath.getFileName() };
		final String pattern = bundle.getString("contentManagement.error.renamedFileTargetExists.fmt.txt");
		return MessageFormat.format(pattern, args);
	}

	/**
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Uses the JVM default locale, so logs and stack traces show text that depends on the
		// server's locale rather than the user's.
		return getLocalizedMessage(Locale.getDefault(), ContentUserNameResolver.DEFAULT);
	}
}
