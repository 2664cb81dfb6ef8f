package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;

/**
 * Provides logic for the deletion of a {@link DAVResource} instance.
 * 
 */
public class DeleteDAVResourceTransaction implements DAVTransaction {
	/** The DAV resource */
	private final DAVResource davResource;
	/** Should the resource be permanently deleted? Otherwise we do a logical delete */
	private final boolean permanently;

	/**
	 * Constructor.
	 * 
	 * @param davResource the associated DAV resource
	 * @param permanently should the resource be permanently deleted?
	 */
	public DeleteDAVResourceTransaction(final DAVResource davResource, final boolean permanently) {
		this.davResource = davResource;
		this.permanently = permanently;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		// The initial path is used, not the current one, so the remote lookup targets where the
		// resource was loaded from.
		final DAVResourcePath davResourcePath = davResource.getInitialPath();
		remoteDAVResource.setPath(davResourcePath.getFullPath());
		ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, true);
		// Collections are not versioned, so the latest-version check applies only to files.
		if (!remoteDAVResource.isCollection()) {
			ContentServiceUtil.checkModifyingLatestVersion(davResource, remoteDAVResource, davResource
					.getDAVContentService());
		}

		final String userId = davResource.getUserId();
		// The lock check comes after the existence check so a missing path reports as missing
		// rather than as a lock problem.
		ContentServiceUtil.checkLock(remoteDAVResource, userId, davResource.getDAVContentService());

		if (permanently) {
			remoteDAVResource.delete();
		} else {
			// A logical delete is recorded as attributes written within a checkout/checkin pair;
			// the file stays on the server.
			davResource.setChange(DAVResourceChange.DELETED);
			davResource.setLastModifiedBy(davResource.getUserId());
			davResource.setDeletedBy(davResource.getUserId());

			remoteDAVResource.doCheckout();
			try {
				davResource.write(remoteDAVResource);
			} catch (final Exception e) {
				// A failed write undoes the checkout, so the resource is not left checked out.
				remoteDAVResource.doUncheckout();
				throw e;
			}
			remoteDAVResource.doCheckin();


			// Refresh pulls back server-assigned state after checkin without discarding the local
			// change set.
			davResource.refresh(remoteDAVResource);
		}
	}
}
