/*
 * Removes the logical-delete mark from a resource in the remote repository. process points the
 * remote cursor at the resource's initial path and requires that the resource exist and be its
 * latest version. If the resource is marked deleted, the local resource records an UNDELETED
 * change, loses its deleted-by and locked-by attributes, and is written back between a checkout
 * and a checkin.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;

/**
 * Provides logic for the removal of the logically delete state of a {@link DAVResource} instance.
 * 
 */
public class UndeleteDAVResourceTransaction implements DAVTransaction {
	/** The DAV resource */
	private final DAVResource davResource;

	/**
	 * Constructor.
	 * 
	 * @param davResource the associated DAV resource
	 */
	public UndeleteDAVResourceTransaction(final DAVResource davResource) {
		this.davResource = davResource;
	}

	/**
	 * @see com.ralnoro.fsd.shared.services.content.DAVTransaction#process(com.ralnoro.services.webdav.DAVResourceInterface)
	 */
	public void process(final DAVResourceInterface remoteDAVResource) throws DAVException, RemoteException {
		final DAVResourcePath davResourcePath = davResource.getInitialPath();
		remoteDAVResource.setPath(davResourcePath.getFullPath());

		ContentServiceUtil.checkExists(davResourcePath, remoteDAVResource, true);
		ContentServiceUtil.checkModifyingLatestVersion(davResource, remoteDAVResource, davResource
				.getDAVContentService());

		// If the file is not marked deleted, nothing is checked out or written, and only the
		// refresh below runs.
		if (ContentServiceUtil.isFileDeleted(remoteDAVResource, davResource.getDAVContentService())) {
			davResource.setChange(DAVResourceChange.UNDELETED);
			davResource.setLastModifiedBy(davResource.getUserId());
			davResource.removeAttribute(davResource.getDAVContentService().getDeletedByAttributeName());
			davResource.removeAttribute(davResource.getDAVContentService().getLockedByAttributeName());
			remoteDAVResource.doCheckout();
			davResource.write(remoteDAVResource);
			remoteDAVResource.doCheckin();
		}

		davResource.refresh(remoteDAVResource);
	}
}
